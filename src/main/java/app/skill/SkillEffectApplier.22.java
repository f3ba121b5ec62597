package app.skill;

import app.config.CrashReporter;
import app.config2.VicinageManager;
import app.player.PlayerActor;
import app.player.SceneObject;
import app.ui.BalanceDataMenu;
import app.ui.DamageTextManager;
import app.ui.EffectManager;
import audio.SePlayer;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeGraphics;
import java.util.Vector;

// Applies skill effects to a battle actor: builds and sends skill messages and plays skill effects.
public class SkillEffectApplier
{
    /**
     * Walks every step once: type 1 steps carry damage, type 0 steps announce the cast, type 3
     * steps play an effect on another player. isMultipleSkill and attackType latch on the first
     * type 4 or type 40 step and stay set, so only steps after that one are affected.
     */
    public void applySkillDamage3(boolean fromEnemy, boolean unused2, int tolerance, BattleActor attacker, SceneObject target, SkillData skillData) {
        try {
            this.prepareSkills(skillData);
            Vector messages = new Vector();
            boolean playSound = false;
            boolean isMultipleSkill = false;
            int attackType = 0;
            boolean messageSent = false;

            // Messages are gathered from every step, including skipped ones, so a later first
            // announcement can flush all of them at once.
            for(int i = 0; i < skillData.steps.size(); ++i) {
                int key = ((SkillData.ScrollEvent)skillData.steps.get(i)).value;
                int weight = ((SkillData.ScrollEvent)skillData.steps.get(i)).duration;
                byte type = ((SkillData.ScrollEvent)skillData.steps.get(i)).type;
                messages = this.collectSkillMessage((SkillData.ScrollEvent)skillData.steps.get(i), messages);
                if (type == 4) {
                    isMultipleSkill = true;
                } else if (type == 40) {
                    attackType = 1;
                }

                if (type == 1) {
                    // A kind of 0 means the step resolves to no target; nothing is sent or drawn
                    // for it, and no effect is played.
                    SkillTarget skillTarget = this.getTargetInfo(skillData.count, key, type);
                    if (skillTarget.kind == 0) {
                        continue;
                    }

                    // Looked up per step, so one damage line can be flagged while another in the
                    // same skill is not.
                    boolean hasJobEntry = this.hasEntryOfType7(key, skillData);
                    switch (skillTarget.kind) {
                        case 10:
                            // The attacker's exclamation and the queued messages go out only once
                            // per call, before the first damage line, so they always come before
                            // any damage text in the log.
                            if (!messageSent) {
                                this.sendAllMessages(messages);
                                messages.clear();
                                // Flushed queued messages are sent before the exclamation, so they
                                // appear above it.
                                this.sendMessage(this.formatSkillUseExclamation(attacker.getName()), tolerance, true);
                                playSound = true;
                                messageSent = true;
                            }

                            this.sendMessage(this.formatDamageByFlags(skillTarget.target.getName(), weight, hasJobEntry, attackType != 0), tolerance, true);
                            DamageTextManager.addCenteredText(skillTarget.target.getInstance(), weight, tolerance, (byte)1, hasJobEntry || isMultipleSkill, attackType != 0);
                            // Only kind 10 records damage in the balance menu; kinds 11 and 12
                            // show text but add nothing to the tally.
                            BalanceDataMenu.getInstance().addDamageSimple(key, BalanceDataMenu.DamageKind.SKILL_DAMAGE, attacker.getLimit(), false, weight);
                            break;
                        case 11:
                            // Kind 11 announces the source using the skill on the attacker's
                            // behalf; the queued messages are not flushed here and stay in the
                            // vector.
                            if (!messageSent) {
                                this.sendMessage(this.formatTargetUseExclamation(skillTarget.source.getName(), attacker.getName()), tolerance, true);
                                playSound = true;
                                messageSent = true;
                            }

                            this.sendMessage(this.formatDamageToFromByFlags(skillTarget.source.getName(), skillTarget.target.getName(), weight, hasJobEntry, attackType != 0), tolerance, true);
                            DamageTextManager.addCenteredText(skillTarget.target.getInstance(), weight, tolerance, (byte)2, hasJobEntry || isMultipleSkill, attackType != 0);
                            break;
                        case 12:
                            DamageTextManager.addCenteredText(skillTarget.target.getInstance(), weight, tolerance, (byte)15, hasJobEntry || isMultipleSkill, attackType != 0);
                            playSound = true;
                            break;
                        default:
                            break;
                    }

                    // The copy keeps effect id 7099 off the attacker itself, so later effects in
                    // this loop still use the attacker's own settings.
                    BattleActor effectActor = attacker.copy();
                    effectActor.setEffectId(7099);
                    EffectManager.getInstance().addEffectFromDataAtLevel(effectActor, skillTarget.source.getInstance(), skillTarget.target.getInstance(), key, tolerance);
                } else if (type == 0) {
                    SkillTarget skillTarget = this.getTargetInfo(skillData.count, key, type);
                    int kind = skillTarget.kind;
                    if (kind == 0) {
                        continue;
                    }

                    // Kinds 6 and 8 neither announce nor set playSound, but still get the effect
                    // below when the attacker's range is nonzero.
                    if (kind == 1 || kind == 2 || kind == 3 || kind == 4 || kind == 5 || kind == 7) {
                        if (!messageSent) {
                            this.sendMessage(this.formatSkillUseExclamation(attacker.getName()), tolerance, true);
                            playSound = true;
                            messageSent = true;
                        }
                    } else if (kind == 9) {
                        playSound = true;
                    }

                    // A range of 0 means no effect file is drawn for this attacker.
                    if (attacker.getRange() != 0) {
                        EffectManager.getInstance().addEffectFromDataAtLevel(attacker, skillTarget.source.getInstance(), skillTarget.target.getInstance(), key, tolerance);
                    }
                } else if (type == 3 && key != skillData.count) {
                    SceneObject player = VicinageManager.getInstance().getPlayer(key);
                    if (attacker.getRange() != 0) {
                        if (player != null) {
                            EffectManager.getInstance().addEffectFromDataAtLevel(attacker, player.getInstance(), player.getInstance(), key, tolerance);
                        } else if (PlayerActor.getInstance2().getJobId() == key) {
                            EffectManager.getInstance().addEffectFromDataAtLevel(attacker, PlayerActor.getInstance2().getInstance(), PlayerActor.getInstance2().getInstance(), key, tolerance);
                        }
                    }
                }
            }

            // The sound plays once, after the loop, and only if some step announced the cast or
            // hit a target; an attacker level of 0 mutes it.
            if (playSound) {
                if (attacker.getLevel() != 0) {
                    SePlayer.getInstance().playItem(attacker, 0);
                }

                return;
            }
        } catch (Exception e) {
            // Any failure in the loop stops the remaining steps; the skill tag is reported so the
            // bad data can be found.
            CrashReporter.reportWithMessage(e, "skl = " + skillData.tag);
            return;
        }
    }

    /**
     * Each targeted step plays its effect; only the first kind 1 or kind 5 step sends an
     * announcement.
     */
    public void applySkillMessages2(boolean fromEnemy, boolean unused2, int tolerance, BattleActor attacker, SceneObject target, SkillData skillData) {
        try {
            Vector messages = new Vector();
            messages.clear();
            this.prepareSkills(skillData);
            boolean messageSent = false;
            boolean soundPlayed = false;

            for(int i = 0; i < skillData.steps.size(); ++i) {
                int key = ((SkillData.ScrollEvent)skillData.steps.get(i)).value;
                int weight = ((SkillData.ScrollEvent)skillData.steps.get(i)).duration;
                byte type = ((SkillData.ScrollEvent)skillData.steps.get(i)).type;
                messages = this.collectSkillMessage((SkillData.ScrollEvent)skillData.steps.get(i), messages);
                SkillTarget skillTarget = this.getTargetInfo(skillData.count, key, type);
                int kind = skillTarget.kind;
                if (kind == 0) {
                    continue;
                }

                if (kind == 1) {
                    if (!messageSent) {
                        this.sendAllMessages(messages);
                        messages.clear();
                        this.sendMessage(this.formatSkillUseExclamation(attacker.getName()), tolerance, true);
                        // The break-arrow line always follows the exclamation, and only once per
                        // call.
                        this.sendMessage(ISFramework.getString("skill_breakarrow"), tolerance, true);
                        messageSent = true;
                    }
                } else if (kind == 5 && !messageSent) {
                    this.sendMessage(this.formatTargetUseExclamation(skillTarget.source.getName(), attacker.getName()), tolerance, true);
                    messageSent = true;
                }

                // The sound goes out on the first targeted step, whatever its kind, and is given
                // tolerance rather than 0.
                if (!soundPlayed) {
                    SePlayer.getInstance().playItem(attacker, tolerance);
                    soundPlayed = true;
                }

                EffectManager.getInstance().addEffectFromDataAtLevel(attacker, skillTarget.source.getInstance(), skillTarget.target.getInstance(), key, tolerance);
            }

        } catch (Exception e) {
            // This path reports only the tag, not the exception.
            NativeConnection.reportError("skl = " + skillData.tag);
        }
    }

    /**
     * The effect time is the loaded value times 100, so a load result of 1.5 gives 150. The same
     * value times every effect and the sound.
     */
    public void playSkillEffects3(boolean fromEnemy, boolean unused2, int tolerance, BattleActor attacker, SceneObject target, SkillData skillData) {
        try {
            this.prepareSkills(skillData);
            // Loads the effect file for the attacker's range before any step is drawn, so the
            // value exists even when no step matches.
            int effectTime = (int)(NativeGraphics.loadD4DMBACZip("effect.zip", "effect_" + attacker.getRange() + ".d4d", 0, 2.0F) * 100.0F);

            for(int i = 0; i < skillData.steps.size(); ++i) {
                int key = ((SkillData.ScrollEvent)skillData.steps.get(i)).value;
                int weight = ((SkillData.ScrollEvent)skillData.steps.get(i)).duration;
                byte type = ((SkillData.ScrollEvent)skillData.steps.get(i)).type;
                if (type == 0) {
                    SkillTarget skillTarget = this.getTargetInfo(skillData.count, key, type);
                    switch (skillTarget.kind) {
                        case 1:
                            // Kind 1 sends a message each time it appears, with no once-only
                            // guard.
                            this.sendMessage(attacker.getName() + ISFramework.getString("skill_bikkuri"), tolerance, true);
                            EffectManager.getInstance().addEffectFromDataFull(attacker, skillTarget.source.getInstance(), skillTarget.target.getInstance(), null, null, key, tolerance, effectTime, key);
                            break;
                        case 5:
                        case 9:
                            EffectManager.getInstance().addEffectFromDataFull(attacker, skillTarget.source.getInstance(), skillTarget.target.getInstance(), null, null, key, tolerance, effectTime, key);
                            break;
                        default:
                            break;
                    }
                }
            }

            // The sound plays even when no step matched.
            SePlayer.getInstance().playItem(attacker, effectTime);
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skillData.tag);
            return;
        }
    }

    public void showSkillStatus(boolean fromEnemy, boolean unused2, int tolerance, BattleActor attacker, SceneObject target, SkillData skillData) {
        try {
            this.prepareSkills(skillData);
            boolean playSound = false;
            boolean messageSent = false;

            for(int i = 0; i < skillData.steps.size(); ++i) {
                int key = ((SkillData.ScrollEvent)skillData.steps.get(i)).value;
                int weight = ((SkillData.ScrollEvent)skillData.steps.get(i)).duration;
                byte type = ((SkillData.ScrollEvent)skillData.steps.get(i)).type;
                if (type == 0) {
                    SkillTarget skillTarget = this.getTargetInfo(skillData.count, key, type);
                    // The case 0 continue skips the effect below; other unlisted kinds still get
                    // it.
                    switch (skillTarget.kind) {
                        case 0:
                            continue;
                        case 5:
                            if (!messageSent) {
                                this.sendMessage(this.formatTargetUseExclamation(skillTarget.source.getName(), attacker.getName()), tolerance, true);
                                playSound = true;
                                messageSent = true;
                            }
                            break;
                        case 9:
                            playSound = true;
                            break;
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 7:
                            if (!messageSent) {
                                this.sendMessage(this.formatSkillUseExclamation(attacker.getName()), tolerance, true);
                                playSound = true;
                                messageSent = true;
                            }
                            break;
                        default:
                            break;
                    }

                    if (attacker.getRange() != 0) {
                        EffectManager.getInstance().addEffectFromDataAtLevel(attacker, skillTarget.source.getInstance(), skillTarget.target.getInstance(), key, tolerance);
                    }
                }
            }

            if (playSound) {
                if (attacker.getLevel() != 0) {
                    SePlayer.getInstance().playItem(attacker, 0);
                }

                return;
            }
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skillData.tag);
            return;
        }
    }

    /**
     * Each kind 1 step sends the exclamation and the buff-rising line again; there is no once-only
     * guard here.
     */
    public void showSkillBuffRising(boolean fromEnemy, boolean unused2, int tolerance, BattleActor attacker, SceneObject target, SkillData skillData) {
        try {
            this.prepareSkills(skillData);
            boolean playSound = false;

            for(int i = 0; i < skillData.steps.size(); ++i) {
                int key = ((SkillData.ScrollEvent)skillData.steps.get(i)).value;
                int weight = ((SkillData.ScrollEvent)skillData.steps.get(i)).duration;
                byte type = ((SkillData.ScrollEvent)skillData.steps.get(i)).type;
                if (type == 0) {
                    SkillTarget skillTarget = this.getTargetInfo(skillData.count, key, type);
                    switch (skillTarget.kind) {
                        case 0:
                            continue;
                        case 1:
                            this.sendMessage(this.formatSkillUseExclamation(attacker.getName()), tolerance, true);
                            // The buff name is inserted into the rising format string as its only
                            // argument.
                            String buffName = ISFramework.getString("skill_buff_swordtempest");
                            this.sendMessage(String.format(ISFramework.getString("skill_buff_rising"), buffName), tolerance, true);
                            playSound = true;
                            break;
                        case 5:
                            this.sendMessage(this.formatTargetUseExclamation(skillTarget.source.getName(), attacker.getName()), tolerance, true);
                            playSound = true;
                            break;
                        case 9:
                            playSound = true;
                            break;
                        default:
                            break;
                    }

                    if (attacker.getRange() != 0) {
                        // Source and destination are both the target, so the effect plays on the
                        // target alone.
                        EffectManager.getInstance().addEffectFromDataAtLevel(attacker, skillTarget.target.getInstance(), skillTarget.target.getInstance(), key, tolerance);
                    }
                }
            }

            if (playSound) {
                if (attacker.getLevel() != 0) {
                    SePlayer.getInstance().playItem(attacker, 0);
                }

                return;
            }
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skillData.tag);
            return;
        }
    }

    /**
     * The first pass only checks whether some type 3 step names the local player's job id; the
     * second pass then shows the ailment-clear line once, after the first heal line.
     */
    public void applySkillHeal2(boolean fromEnemy, boolean unused2, int tolerance, BattleActor attacker, SceneObject target, SkillData skillData) {
        try {
            Vector messages = new Vector();
            messages.clear();
            boolean clearsAilments = false;

            int i;
            for(i = 0; i < skillData.steps.size(); ++i) {
                int key = ((SkillData.ScrollEvent)skillData.steps.get(i)).value;
                int weight = ((SkillData.ScrollEvent)skillData.steps.get(i)).duration;
                byte type = ((SkillData.ScrollEvent)skillData.steps.get(i)).type;
                // Heal steps are not read here; only the flag is set, and the effect comes from
                // the second pass.
                if (type == 3 && key == PlayerActor.getInstance2().getJobId()) {
                    clearsAilments = true;
                }
            }

            boolean messagesSent = false;

            for(i = 0; i < skillData.steps.size(); ++i) {
                int key = ((SkillData.ScrollEvent)skillData.steps.get(i)).value;
                int weight = ((SkillData.ScrollEvent)skillData.steps.get(i)).duration;
                byte type = ((SkillData.ScrollEvent)skillData.steps.get(i)).type;
                messages = this.collectSkillMessage((SkillData.ScrollEvent)skillData.steps.get(i), messages);
                if (type == 0) {
                    SkillTarget skillTarget = this.getTargetInfo(skillData.count, key, type);
                    switch (skillTarget.kind) {
                        case 0:
                            continue;
                        case 1:
                        case 4:
                        case 7:
                            if (!messagesSent) {
                                this.sendAllMessages(messages);
                                messages.clear();
                                messagesSent = true;
                            }

                            this.sendMessage(String.format(ISFramework.getString("format_skill_cast_heal_hp"), skillTarget.source.getName()) + String.format(ISFramework.getString("format_skill_heal_hp"), skillTarget.target.getName(), weight), tolerance, true);
                            // The colour value -16711936 is opaque green in ARGB.
                            DamageTextManager.addTextAt(skillTarget.target.getInstance(), -16711936, weight, tolerance, (byte)1);
                            // Every kind 1, 4 or 7 step is recorded as recovery, one entry each.
                            BalanceDataMenu.getInstance().recordAilmentDamage(BalanceDataMenu.DamageKind.SKILL_RECOVERY, attacker.getLimit(), weight);
                            if (clearsAilments) {
                                this.sendMessage(ISFramework.getString("skill_bright_heal_clear_ailments"), tolerance, true);
                                // Cleared at once so the line appears at most once per call, even
                                // when several steps heal.
                                clearsAilments = false;
                            }
                            break;
                        // These kinds show the number only, with no log line and no recovery
                        // record.
                        case 2:
                        case 3:
                        case 5:
                        case 6:
                        case 8:
                        case 9:
                            DamageTextManager.addTextAt(skillTarget.target.getInstance(), -16711936, weight, tolerance, (byte)1);
                    }

                    // Runs for every type 0 step that is not kind 0, including kinds outside both
                    // case groups.
                    EffectManager.getInstance().addEffectFromDataAtLevel(attacker, skillTarget.target.getInstance(), skillTarget.target.getInstance(), key, tolerance);
                }
            }

            // The sound plays even if no step healed.
            SePlayer.getInstance().playItem(attacker, 0);
            return;
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skillData.tag);
            return;
        }
    }

    public void playSkillDamageEffects(boolean fromEnemy, boolean unused2, int tolerance, BattleActor attacker, SceneObject target, SkillData skillData) {
        try {
            // Loaded only so the effect file is ready; the return value is not used.
            NativeGraphics.loadD4DMBACZip("effect.zip", "effect_" + attacker.getRange() + ".d4d", 0, 2.0F);
            this.prepareSkills(skillData);
            Vector messages = new Vector();
            messages.clear();
            boolean messageSent = false;
            boolean soundPlayed = false;

            for(int i = 0; i < skillData.steps.size(); ++i) {
                int key = ((SkillData.ScrollEvent)skillData.steps.get(i)).value;
                int weight = ((SkillData.ScrollEvent)skillData.steps.get(i)).duration;
                byte type = ((SkillData.ScrollEvent)skillData.steps.get(i)).type;
                messages = this.collectSkillMessage((SkillData.ScrollEvent)skillData.steps.get(i), messages);
                if (type == 1) {
                    SkillTarget skillTarget = this.getTargetInfo(skillData.count, key, type);
                    switch (skillTarget.kind) {
                        case 0:
                            continue;
                        case 10:
                            if (!messageSent) {
                                this.sendAllMessages(messages);
                                messages.clear();
                                this.sendMessage(this.formatSkillUseExclamation(attacker.getName()), tolerance, true);
                                messageSent = true;
                            }

                            this.sendMessage(this.formatDamageByFlags(skillTarget.target.getName(), weight, false, false), tolerance, true);
                            DamageTextManager.addCenteredText(skillTarget.target.getInstance(), weight, tolerance, (byte)1, false, false);
                            BalanceDataMenu.getInstance().addDamageSimple(key, BalanceDataMenu.DamageKind.SKILL_DAMAGE, attacker.getLimit(), false, weight);
                            break;
                        case 11:
                            if (!messageSent) {
                                this.sendMessage(this.formatTargetUseExclamation(skillTarget.source.getName(), attacker.getName()), tolerance, true);
                                messageSent = true;
                            }

                            this.sendMessage(this.formatDamageToFromText(skillTarget.source.getName(), skillTarget.target.getName(), weight, false), tolerance, true);
                            DamageTextManager.addCenteredText(skillTarget.target.getInstance(), weight, tolerance, (byte)2, false, false);
                            break;
                        case 12:
                            DamageTextManager.addCenteredText(skillTarget.target.getInstance(), weight, tolerance, (byte)15, false, false);
                            break;
                        default:
                            break;
                    }

                    // The sound plays once, on the first type 1 step that is not kind 0.
                    if (!soundPlayed) {
                        SePlayer.getInstance().playItem(attacker, tolerance);
                        soundPlayed = true;
                    }

                    // The damage effect is drawn at level 0, whatever the tolerance.
                    EffectManager.getInstance().addEffectFromDataAtLevel(attacker, skillTarget.source.getInstance(), skillTarget.target.getInstance(), key, 0.0F);
                    // A second effect runs from the local player to each target, not from the
                    // attacker.
                    EffectManager.getInstance().addLayeredEffect(7028, 2, 3, PlayerActor.getInstance2().getInstance(), skillTarget.target.getInstance(), 500.0F);
                }
            }

        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skillData.tag);
            return;
        }
    }

    /**
     * Queued messages are never filled here, so the flushes only send what is already in the
     * vector, which is nothing.
     */
    public void showSkillCast(boolean fromEnemy, boolean unused2, int tolerance, BattleActor attacker, SceneObject target, SkillData skillData) {
        try {
            Vector messages = new Vector();
            boolean messageSent = false;
            boolean effectShown = false;

            for(int i = 0; i < skillData.steps.size(); ++i) {
                int targetKey = ((SkillData.ScrollEvent)skillData.steps.get(i)).value;
                int weight = ((SkillData.ScrollEvent)skillData.steps.get(i)).duration;
                byte type = ((SkillData.ScrollEvent)skillData.steps.get(i)).type;
                if (type == 0) {
                    SkillTarget skillTarget = this.getTargetInfo(skillData.count, targetKey, type);
                    switch (skillTarget.kind) {
                        case 0:
                            continue;
                        case 1:
                        case 2:
                            if (!messageSent) {
                                this.sendAllMessages(messages);
                                messages.clear();
                                this.sendMessage(this.formatSkillUseExclamation(attacker.getName()), tolerance, true);
                                messageSent = true;
                            }
                            break;
                        case 4:
                        case 5:
                        case 7:
                            if (!messageSent) {
                                this.sendAllMessages(messages);
                                messages.clear();
                                this.sendMessage(this.formatTargetUseExclamation(skillTarget.source.getName(), attacker.getName()), tolerance, true);
                                messageSent = true;
                            }
                            break;
                        default:
                            break;
                    }

                    // Only the first targeted step draws an effect, and it is drawn on the source
                    // alone.
                    if (!effectShown) {
                        EffectManager.getInstance().addEffectFromDataAtLevel(attacker, skillTarget.source.getInstance(), skillTarget.source.getInstance(), targetKey, tolerance);
                        effectShown = true;
                    }
                }
            }

            // The sound plays even if no step matched.
            SePlayer.getInstance().playItem(attacker, 0);
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skillData.tag);
            return;
        }
    }

    public void applySkillDamageWithFlags(boolean fromEnemy, boolean unused2, int tolerance, BattleActor attacker, SceneObject target, SkillData skillData) {
        try {
            Vector messages = new Vector();
            messages.clear();
            String attackerName = attacker.getName();
            this.prepareSkills(skillData);
            boolean isJobSkill = false;
            boolean isSpecialSkill = false;

            int i;
            byte type;
            // The first pass sets the job and special flags before any damage line is sent, so
            // every damage line gets the same flags whatever order the steps come in.
            for(i = 0; i < skillData.steps.size(); ++i) {
                type = ((SkillData.ScrollEvent)skillData.steps.get(i)).type;
                if (type == 7) {
                    isJobSkill = true;
                } else if (type == 40) {
                    isSpecialSkill = true;
                }
            }

            boolean messageSent = false;
            boolean effectShown = false;

            for(i = 0; i < skillData.steps.size(); ++i) {
                int key = ((SkillData.ScrollEvent)skillData.steps.get(i)).value;
                int weight = ((SkillData.ScrollEvent)skillData.steps.get(i)).duration;
                type = ((SkillData.ScrollEvent)skillData.steps.get(i)).type;
                messages = this.collectSkillMessage((SkillData.ScrollEvent)skillData.steps.get(i), messages);
                if (type == 1) {
                    SkillTarget skillTarget = this.getTargetInfo(skillData.count, key, type);
                    switch (skillTarget.kind) {
                        case 0:
                            continue;
                        case 10:
                            if (!messageSent) {
                                this.sendAllMessages(messages);
                                messages.clear();
                                this.sendMessage(this.formatSkillUseExclamation(attackerName), tolerance, true);
                                messageSent = true;
                            }

                            this.sendMessage(this.formatDamageByFlags(skillTarget.target.getName(), weight, isJobSkill, isSpecialSkill), tolerance, true);
                            DamageTextManager.addCenteredText(skillTarget.target.getInstance(), weight, tolerance, (byte)1, isJobSkill, isSpecialSkill);
                            BalanceDataMenu.getInstance().addDamageSimple(key, BalanceDataMenu.DamageKind.SKILL_DAMAGE, attacker.getLimit(), isJobSkill, weight);
                            break;
                        case 11:
                            if (!messageSent) {
                                this.sendMessage(this.formatTargetUseExclamation(skillTarget.source.getName(), attackerName), tolerance, true);
                                messageSent = true;
                            }

                            this.sendMessage(this.formatDamageToFromByFlags(skillTarget.source.getName(), skillTarget.target.getName(), weight, isJobSkill, isSpecialSkill), tolerance, true);
                            DamageTextManager.addCenteredText(skillTarget.target.getInstance(), weight, tolerance, (byte)2, isJobSkill, isSpecialSkill);
                            break;
                        case 12:
                            DamageTextManager.addCenteredText(skillTarget.target.getInstance(), weight, tolerance, (byte)15, isJobSkill, isSpecialSkill);
                            break;
                        default:
                            break;
                    }

                    // The sound and effect are tied to the first damage step only; later targets
                    // get text but no effect.
                    if (!effectShown) {
                        SePlayer.getInstance().playItem(attacker, tolerance);
                        EffectManager.getInstance().addEffectFromDataAtLevel(attacker, skillTarget.source.getInstance(), skillTarget.target.getInstance(), key, tolerance);
                        effectShown = true;
                    }
                }
            }

        } catch (Exception e) {
            // This path reports only the tag, not the exception.
            NativeConnection.reportError("skl = " + skillData.tag);
        }
    }

    /**
     * One resolved step target: kind 0 means the step has no target. The constructor builds empty
     * objects, so source and target are never null on a new instance.
     */
    private class SkillTarget {
        public SceneObject source;
        public SceneObject target;
        public int power;
        public int kind;
        public int count;
        public byte flags;

        private SkillTarget() {
            this.source = new SceneObject();
            this.target = new SceneObject();
            this.power = 0;
            this.kind = 0;
            this.count = 0;
            this.flags = 0;
        }
    }
}
