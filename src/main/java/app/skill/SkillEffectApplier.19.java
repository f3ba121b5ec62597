package app.skill;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import app.config.CrashReporter;
import app.renbetra.ScriptManager;
import app.config2.VicinageManager;
import app.player.PlayerActor;
import app.player.SceneObject;
import app.skill.SkillData.ScrollEvent;
import app.ui.BalanceDataMenu;
import app.ui.BalanceDataMenu.DamageKind;
import app.ui.ChatLogView;
import app.ui.DamageTextManager;
import app.ui.EffectManager;
import audio.SePlayer;
import game.battle.MobCache;
import game.battle.MobData;
import geometry.Vector3;
import java.util.Vector;

public class SkillEffectApplier {
    /**
     * Plays the effect of each type 0 step on its own target. For target kinds 1, 4 and 7 it also
     * logs the use line followed by the "skill_yoaregu" line. Other step types are ignored here.
     */
    public void sendPassiveSkills(boolean mobMode, boolean autoTarget, int tick, BattleActor battleActor, SceneObject mob, SkillData skillData) {
        try {
            for(int i = 0; i < skillData.steps.size(); ++i) {
                int targetId = ((ScrollEvent)skillData.steps.get(i)).value;
                int amount = ((ScrollEvent)skillData.steps.get(i)).duration;
                byte type = ((ScrollEvent)skillData.steps.get(i)).type;
                if (type == 0) {
                    SkillTarget target = this.getTargetInfo(skillData.count, targetId, type);
                    switch(target.kind) {
                        case 0:
                            break;
                        case 1:
                        case 4:
                        case 7:
                            this.sendMessage(formatSkillUseExclamation(battleActor.getName()), tick, true);
                            this.sendMessage(ISFramework.getString("skill_yoaregu"), tick, true);
                            break;
                        default:
                            break;
                    }

                    // Kind 0 means no target was resolved for this step, so no effect is placed.
                    if (target.kind != 0) {
                        EffectManager.getInstance().addEffectFromDataAtLevel(battleActor, target.target.getInstance(), target.target.getInstance(), targetId, tick);
                    }
                }
            }

            // The sound plays with time 0 on every call, even when no step resolved a target.
            SePlayer.getInstance().playItem(battleActor, 0);
        } catch (Exception e) {
            // Any exception ends the remaining steps. It is reported with the skill tag and not
            // rethrown.
            CrashReporter.reportWithMessage(e, "skl = " + skillData.tag);
        }

    }

    /**
     * Area damage. Type 4, 23 and 40 steps set state that only applies to type 1 steps later in
     * the list, so the order of the steps matters.
     */
    public void applyAreaSkill2(boolean mobMode, boolean autoTarget, int tick, BattleActor battleActor, SceneObject mob, SkillData skillData) {
        try {
            this.prepareSkills(skillData);
            Vector messages = new Vector();
            messages.clear();
            boolean hasType4 = false;
            boolean hasType40 = false;
            boolean headerSent = false;
            int phantomDamage = 0;

            for(int i = 0; i < skillData.steps.size(); ++i) {
                int targetId = ((ScrollEvent)skillData.steps.get(i)).value;
                int amount = ((ScrollEvent)skillData.steps.get(i)).duration;
                byte type = ((ScrollEvent)skillData.steps.get(i)).type;
                messages = this.collectSkillMessage((ScrollEvent)skillData.steps.get(i), messages);
                switch(type) {
                    case 4:
                        hasType4 = true;
                        break;
                    case 23:
                        // The last type 23 value seen is kept. Example: phantomDamage 120 and a
                        // type 1 amount of 500 give a damage line of 380 and a separate phantom
                        // line of 120.
                        phantomDamage = amount;
                        break;
                    case 40:
                        hasType40 = true;
                }

                if (type == 1) {
                    SkillTarget target = this.getTargetInfo(skillData.count, targetId, type);
                    if (target.kind != 0) {
                        switch(target.kind) {
                            case 10:
                                // the message shows the damage without the phantom flame part, which is listed apart
                                int baseDamage = amount - phantomDamage;
                                // Queued messages are sent once, just before the first header, so
                                // they come before the damage lines. Messages collected after that
                                // point are not sent by this method.
                                if (!headerSent) {
                                    this.sendAllMessages(messages);
                                    messages.clear();
                                    this.sendMessage(formatSkillUseExclamation(battleActor.getName()), tick, true);
                                    headerSent = true;
                                }

                                this.sendMessage(formatDamageText(target.target.getName(), baseDamage, hasType40), tick, true);
                                if (phantomDamage > 0) {
                                    this.sendMessage(String.format(ISFramework.getString("format_skill_phantom_flame_damage"), phantomDamage), tick, true);
                                }

                                // The floating number shows the full amount, phantom part
                                // included, unlike the chat line.
                                DamageTextManager.addCenteredText(target.target.getInstance(), amount, tick, (byte)1, hasType4, hasType40);
                                BalanceDataMenu.getInstance().addDamageSimple(targetId, DamageKind.SKILL_DAMAGE, battleActor.getLimit(), false, amount);
                                break;
                            case 11:
                                if (!headerSent) {
                                    // The kind 11 header names the source before the actor. Queued
                                    // messages are not flushed on this path.
                                    this.sendMessage(formatTargetUseExclamation(target.source.getName(), battleActor.getName()), tick, true);
                                    headerSent = true;
                                }

                                this.sendMessage(formatDamageToFromText(target.source.getName(), target.target.getName(), amount, hasType40), tick, true);
                                DamageTextManager.addCenteredText(target.target.getInstance(), amount, tick, (byte)2, hasType4, hasType40);
                                break;
                            case 12:
                                DamageTextManager.addCenteredText(target.target.getInstance(), amount, tick, (byte)15, hasType4, hasType40);
                                break;
                            default:
                                // Unknown kinds skip the effect placement below and go straight to
                                // the next step.
                                continue;
                        }

                        // The ring of effects is placed only when the actor's range is nonzero and
                        // the target id has mob data.
                        if (battleActor.getRange() != 0) {
                            MobData mobData = MobCache.getInstance().getMobById(targetId);
                            Vector3 rotation = new Vector3(0.0F, 0.0F, 0.0F);
                            if (mobData != null) {
                                // three effects placed around the target at 0, 120 and 240 degrees, each facing inward
                                int radius = mobData.getRangeK() + 1;
                                Vector3 position = target.target.getInstance().clone();
                                rotation.y = 0.0F;
                                position.x = (float)(position.x + Math.sin(Math.toRadians(rotation.y)) * radius);
                                position.z = (float)(position.z + Math.cos(Math.toRadians(rotation.y)) * radius);
                                rotation.y += 180.0F;
                                EffectManager.getInstance().addEffectFromDataWithOffset(battleActor, target.source.getInstance(), position, rotation.clone(), targetId, tick);
                                position = target.target.getInstance().clone();
                                rotation.y = 120.0F;
                                position.x = (float)(position.x + Math.sin(Math.toRadians(rotation.y)) * radius);
                                position.z = (float)(position.z + Math.cos(Math.toRadians(rotation.y)) * radius);
                                rotation.y += 180.0F;
                                // The three effects are staggered in time at tick, tick + 300 and
                                // tick + 600.
                                EffectManager.getInstance().addEffectFromDataWithOffset(battleActor, target.source.getInstance(), position, rotation.clone(), targetId, tick + 300);
                                position = target.target.getInstance().clone();
                                rotation.y = 240.0F;
                                position.x = (float)(position.x + Math.sin(Math.toRadians(rotation.y)) * radius);
                                position.z = (float)(position.z + Math.cos(Math.toRadians(rotation.y)) * radius);
                                rotation.y += 180.0F;
                                EffectManager.getInstance().addEffectFromDataWithOffset(battleActor, target.source.getInstance(), position, rotation.clone(), targetId, tick + 600);
                            }
                        }
                    }
                }
            }

            SePlayer.getInstance().playItem(battleActor, tick);
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skillData.tag);
        }

    }

    /**
     * Damage skill that also picks up stone skin HP values for the local player from type 14 and
     * 15 steps. These are applied only after every step has been handled.
     */
    public void applySkillWithHpSync(boolean mobMode, boolean autoTarget, int tick, BattleActor battleActor, SceneObject mob, SkillData skillData) {
        try {
            this.prepareSkills(skillData);
            Vector messages = new Vector();
            boolean playSound = false;
            boolean headerSent = false;
            boolean hasType4 = false;
            boolean hasType40 = false;
            int stoneSkinHp = -1;
            int stoneSkinMaxHp = -1;

            for(int i = 0; i < skillData.steps.size(); ++i) {
                int targetId = ((ScrollEvent)skillData.steps.get(i)).value;
                int amount = ((ScrollEvent)skillData.steps.get(i)).duration;
                byte type = ((ScrollEvent)skillData.steps.get(i)).type;
                messages = this.collectSkillMessage((ScrollEvent)skillData.steps.get(i), messages);
                switch(type) {
                    case 4:
                        hasType4 = true;
                        break;
                    case 14:
                        // Only steps whose id matches the local player's job id are taken. Steps
                        // for other ids are ignored.
                        if (PlayerActor.getInstance2().getJobId() == targetId) {
                            stoneSkinHp = ((ScrollEvent)skillData.steps.get(i)).duration;
                            if (PlayerActor.getInstance2().isSceneReady()) {
                                ChatLogView.getInstance().addMessage(4, 0, "GM: stoneSkinHP: " + stoneSkinHp);
                            }
                        }
                        break;
                    case 15:
                        if (PlayerActor.getInstance2().getJobId() == targetId) {
                            stoneSkinMaxHp = ((ScrollEvent)skillData.steps.get(i)).duration;
                            if (PlayerActor.getInstance2().isSceneReady()) {
                                ChatLogView.getInstance().addMessage(4, 0, "GM: stoneSkinMaxHP: " + stoneSkinMaxHp);
                            }
                        }
                        break;
                    case 40:
                        hasType40 = true;
                }

                if (type == 1) {
                    SkillTarget target = this.getTargetInfo(skillData.count, targetId, type);
                    if (target.kind != 0) {
                        // Checked per target, so one target's flag does not carry over to another.
                        boolean hasType7 = this.hasEntryOfType7(targetId, skillData);
                        switch(target.kind) {
                            case 10:
                                if (!headerSent) {
                                    this.sendAllMessages(messages);
                                    messages.clear();
                                    this.sendMessage(formatSkillUseExclamation(battleActor.getName()), tick, true);
                                    // The sound is played only if some step sets this flag.
                                    playSound = true;
                                    headerSent = true;
                                }

                                this.sendMessage(formatDamageByFlags(target.target.getName(), amount, hasType7, hasType40), tick, true);
                                DamageTextManager.addCenteredText(target.target.getInstance(), amount, tick, (byte)1, hasType7 || hasType4, hasType40);
                                BalanceDataMenu.getInstance().addDamageSimple(targetId, DamageKind.SKILL_DAMAGE, battleActor.getLimit(), false, amount);
                                break;
                            case 11:
                                if (!headerSent) {
                                    this.sendMessage(formatTargetUseExclamation(target.source.getName(), battleActor.getName()), tick, true);
                                    playSound = true;
                                    headerSent = true;
                                }

                                this.sendMessage(formatDamageToFromByFlags(target.source.getName(), target.target.getName(), amount, hasType7, hasType40), tick, true);
                                DamageTextManager.addCenteredText(target.target.getInstance(), amount, tick, (byte)2, hasType7 || hasType4, hasType40);
                                break;
                            case 12:
                                DamageTextManager.addCenteredText(target.target.getInstance(), amount, tick, (byte)15, hasType7 || hasType4, hasType40);
                                playSound = true;
                                break;
                            default:
                                break;
                        }

                        // The range is set to 7099 on the copy rather than on battleActor, so
                        // later steps and the sound use the actor's own range.
                        BattleActor effectActor = battleActor.copy();
                        effectActor.setRange(7099);
                        EffectManager.getInstance().addEffectFromDataAtLevel(effectActor, target.source.getInstance(), target.target.getInstance(), targetId, tick);
                    }
                } else if (type == 0) {
                    SkillTarget target = this.getTargetInfo(skillData.count, targetId, type);
                    switch(target.kind) {
                        case 0:
                            break;
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 7:
                            if (!headerSent) {
                                this.sendMessage(formatSkillUseExclamation(battleActor.getName()), tick, true);
                                playSound = true;
                                headerSent = true;
                            }
                            break;
                        case 9:
                            playSound = true;
                            break;
                        default:
                            break;
                    }

                    // For type 0 steps the effect needs both a resolved target and a nonzero
                    // range.
                    if (target.kind != 0 && battleActor.getRange() != 0) {
                        EffectManager.getInstance().addEffectFromDataAtLevel(battleActor, target.source.getInstance(), target.target.getInstance(), targetId, tick);
                    }
                } else if (type == 3 && targetId != skillData.count) {
                    SceneObject player = VicinageManager.getInstance().getPlayer(targetId);
                    if (battleActor.getRange() != 0) {
                        if (player != null) {
                            EffectManager.getInstance().addEffectFromDataAtLevel(battleActor, player.getInstance(), player.getInstance(), targetId, tick);
                        } else if (PlayerActor.getInstance2().getJobId() == targetId) {
                            EffectManager.getInstance().addEffectFromDataAtLevel(battleActor, PlayerActor.getInstance2().getInstance(), PlayerActor.getInstance2().getInstance(), targetId, tick);
                        }
                    }
                }
            }

            // A level of 0 mutes the sound even when a step asked for it.
            if (playSound && battleActor.getLevel() != 0) {
                SePlayer.getInstance().playItem(battleActor, 0);
            }

            // Both values start at -1, which means not received. The size is set only when both a
            // type 14 and a type 15 step were seen. A value of 0 is accepted.
            if (stoneSkinHp >= 0 && stoneSkinMaxHp >= 0) {
                PlayerActor.getInstance2().setSize(stoneSkinHp, stoneSkinMaxHp);
            }
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skillData.tag);
        }

    }

    /**
     * Flags are collected in a separate first pass, so a type 7 or 40 step affects every hit
     * wherever it sits in the list.
     */
    public void applyDamageSkill2(boolean mobMode, boolean autoTarget, int tick, BattleActor battleActor, SceneObject mob, SkillData skillData) {
        try {
            Vector messages = new Vector();
            messages.clear();
            this.prepareSkills(skillData);
            boolean played = false;
            boolean headerSent = false;
            boolean hasType7 = false;
            boolean hasType40 = false;

            for(int i = 0; i < skillData.steps.size(); ++i) {
                byte type = ((ScrollEvent)skillData.steps.get(i)).type;
                switch(type) {
                    case 7:
                        hasType7 = true;
                        break;
                    case 40:
                        hasType40 = true;
                }
            }

            for(int i = 0; i < skillData.steps.size(); ++i) {
                int targetId = ((ScrollEvent)skillData.steps.get(i)).value;
                int amount = ((ScrollEvent)skillData.steps.get(i)).duration;
                byte type = ((ScrollEvent)skillData.steps.get(i)).type;
                messages = this.collectSkillMessage((ScrollEvent)skillData.steps.get(i), messages);
                if (type == 1) {
                    SkillTarget target = this.getTargetInfo(skillData.count, targetId, type);
                    if (target.kind != 0) {
                        switch(target.kind) {
                            case 10:
                                if (!headerSent) {
                                    this.sendAllMessages(messages);
                                    messages.clear();
                                    this.sendMessage(formatSkillUseExclamation(battleActor.getName()), tick, true);
                                    headerSent = true;
                                }

                                this.sendMessage(formatDamageByFlags(target.target.getName(), amount, hasType7, hasType40), tick, true);
                                DamageTextManager.addCenteredText(target.target.getInstance(), amount, tick, (byte)1, hasType7, hasType40);
                                // This is the only caller here that passes the type 7 flag to the
                                // balance record.
                                BalanceDataMenu.getInstance().addDamageSimple(targetId, DamageKind.SKILL_DAMAGE, battleActor.getLimit(), hasType7, amount);
                                break;
                            case 11:
                                if (!headerSent) {
                                    this.sendMessage(formatTargetUseExclamation(target.source.getName(), battleActor.getName()), tick, true);
                                    headerSent = true;
                                }

                                String text;
                                try {
                                    text = formatDamageToFromByFlags(target.source.getName(), target.target.getName(), amount, hasType7, hasType40);
                                }
                                catch (Exception ex)
                                {
                                    NativeConnection.reportError("skl = " + skillData.tag);
                                    // This return leaves the whole method, so the rest of the
                                    // steps and the final sound are skipped.
                                    return;
                                }

                                this.sendMessage(text, tick, true);

                                DamageTextManager.addCenteredText(target.target.getInstance(), amount, tick, (byte)2, hasType7, hasType40);
                                break;
                            case 12:
                                DamageTextManager.addCenteredText(target.target.getInstance(), amount, tick, (byte)15, hasType7, hasType40);
                                break;
                            default:
                                break;
                        }

                        EffectManager.getInstance().addEffectFromDataAtLevel(battleActor, target.source.getInstance(), target.target.getInstance(), targetId, tick);
                        // The sound plays at the end only if at least one target got an effect.
                        played = true;
                    }
                }
            }

            if (played) {
                SePlayer.getInstance().playItem(battleActor, tick);
            }
        } catch (Exception e) {
            // Unlike most of the other methods, errors here are sent through NativeConnection
            // without the exception itself.
            NativeConnection.reportError("skl = " + skillData.tag);
        }

    }

    /**
     * Multi-hit variant. The type 4 and 40 flags are cleared after each hit that is shown.
     */
    public void applyMultiHitSkill3(boolean mobMode, boolean autoTarget, int tick, BattleActor battleActor, SceneObject mob, SkillData skillData) {
        try {
            this.prepareSkills(skillData);
            Vector messages = new Vector();
            messages.clear();
            boolean played = false;
            boolean hasType4 = false;
            boolean headerSent = false;
            boolean hasType40 = false;

            for(int i = 0; i < skillData.steps.size(); ++i) {
                int targetId = ((ScrollEvent)skillData.steps.get(i)).value;
                int amount = ((ScrollEvent)skillData.steps.get(i)).duration;
                byte type = ((ScrollEvent)skillData.steps.get(i)).type;
                messages = this.collectSkillMessage((ScrollEvent)skillData.steps.get(i), messages);
                switch(type) {
                    case 4:
                        hasType4 = true;
                        break;
                    case 40:
                        hasType40 = true;
                }

                if (type == 1) {
                    SkillTarget target = this.getTargetInfo(skillData.count, targetId, type);
                    if (target.kind != 0) {
                        switch(target.kind) {
                            case 10:
                                if (!headerSent) {
                                    this.sendAllMessages(messages);
                                    messages.clear();
                                    this.sendMessage(formatSkillUseExclamation(battleActor.getName()), tick, true);
                                    headerSent = true;
                                }

                                this.sendMessage(formatDamageText(target.target.getName(), amount, hasType40), tick, true);
                                DamageTextManager.addCenteredText(target.target.getInstance(), amount, tick, (byte)1, hasType4, hasType40);
                                BalanceDataMenu.getInstance().addDamageSimple(targetId, DamageKind.SKILL_DAMAGE, battleActor.getLimit(), false, amount);
                                break;
                            case 11:
                                if (!headerSent) {
                                    this.sendMessage(formatTargetUseExclamation(target.source.getName(), battleActor.getName()), tick, true);
                                    headerSent = true;
                                }

                                this.sendMessage(formatDamageToFromText(target.source.getName(), target.target.getName(), amount, hasType40), tick, true);
                                DamageTextManager.addCenteredText(target.target.getInstance(), amount, tick, (byte)2, hasType4, hasType40);
                                break;
                            case 12:
                                DamageTextManager.addCenteredText(target.target.getInstance(), amount, tick, (byte)15, hasType4, hasType40);
                                break;
                            default:
                                // Unknown kinds skip the effect, the sound and the flag reset.
                                continue;
                        }

                        EffectManager.getInstance().addEffectFromDataAtLevel(battleActor, target.target.getInstance(), target.target.getInstance(), targetId, tick);
                        if (!played) {
                            // The sound plays once, on the first hit that is shown.
                            SePlayer.getInstance().playItem(battleActor, tick);
                            played = true;
                        }

                        // Clearing the flags here limits a type 4 or 40 step to the next hit that
                        // follows it.
                        hasType4 = false;
                        hasType40 = false;
                    }
                }
            }
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skillData.tag);
        }

    }

    /**
     * Debuff use. Kind 1 logs the actor's use line, and kind 5 logs the source's use on the actor.
     * Both kinds get an effect.
     */
    public void applyDebuffSkill(boolean mobMode, boolean autoTarget, int tick, BattleActor battleActor, SceneObject mob, SkillData skillData) {
        try {
            for(int i = 0; i < skillData.steps.size(); ++i) {
                int targetId = ((ScrollEvent)skillData.steps.get(i)).value;
                int amount = ((ScrollEvent)skillData.steps.get(i)).duration;
                byte type = ((ScrollEvent)skillData.steps.get(i)).type;
                if (type == 0) {
                    SkillTarget target = this.getTargetInfo(skillData.count, targetId, type);
                    switch(target.kind) {
                        case 0:
                            break;
                        case 1:
                            this.sendMessage(formatSkillUseExclamation(battleActor.getName()), tick, true);
                            break;
                        case 5:
                            this.sendMessage(formatTargetUseExclamation(target.source.getName(), battleActor.getName()), tick, true);
                            break;
                        default:
                            break;
                    }

                    if (target.kind != 0) {
                        EffectManager.getInstance().addEffectFromDataAtLevel(battleActor, target.target.getInstance(), target.target.getInstance(), targetId, tick);
                    }
                }
            }

            // As in sendPassiveSkills, the sound plays with time 0 regardless of targets.
            SePlayer.getInstance().playItem(battleActor, 0);
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skillData.tag);
        }

    }

    public void applyGroupSkill(boolean mobMode, boolean autoTarget, int tick, BattleActor battleActor, SceneObject mob, SkillData skillData) {
        try {
            Vector messages = new Vector();
            this.prepareSkills(skillData);
            // one effect per delay slot; each slot is shown 900 ticks after the previous one
            boolean[] slotShown = new boolean[Math.max(1, skillData.steps.size() / 2)];
            // The slot is set by type 29 steps and stays in force for later hits until the next
            // type 29. Example: 7 steps give 3 slots, numbered 0 to 2.
            int slot = 0;
            boolean hasType4 = false;
            boolean hasType40 = false;

            for(int i = 0; i < skillData.steps.size(); ++i) {
                int targetId = ((ScrollEvent)skillData.steps.get(i)).value;
                int amount = ((ScrollEvent)skillData.steps.get(i)).duration;
                byte type = ((ScrollEvent)skillData.steps.get(i)).type;
                messages = this.collectSkillMessage((ScrollEvent)skillData.steps.get(i), messages);
                switch(type) {
                    case 3:
                        // Type 3 changes the local player's effect mode only when the skill count
                        // equals the local player's job id.
                        if (skillData.count == PlayerActor.getInstance2().getJobId()) {
                            PlayerActor.getInstance2().effectMode = amount;
                            PlayerActor.getInstance2().playEffect(true);
                        }
                        break;
                    case 4:
                        hasType4 = true;
                        break;
                    case 29:
                        slot = amount;
                        break;
                    case 40:
                        hasType40 = true;
                        break;
                    default:
                        break;
                }

                if (type == 1) {
                    SkillTarget target = this.getTargetInfo(skillData.count, targetId, type);
                    if (target.kind != 0) {
                        switch(target.kind) {
                            case 10:
                                for(int j = 0; j < messages.size(); ++j) {
                                    if (slot == 0) {
                                        // With slot 0, queued messages are sent with time 0, not
                                        // with tick.
                                        this.sendMessage((String)messages.get(j), 0, true);
                                    } else {
                                        // Delayed slots use the local sender with time 900 * slot
                                        // + tick. Example: tick 100 and slot 2 give 1900.
                                        this.sendLocalMessage((String)messages.get(j), 900 * slot + tick, true);
                                    }
                                }

                                messages.clear();
                                String damageText = formatDamageText(target.target.getName(), amount, hasType40);
                                if (slot == 0) {
                                    this.sendMessage(damageText, tick, true);
                                } else {
                                    this.sendLocalMessage(damageText, 900 * slot + tick, true);
                                }

                                // The floating number uses the same delay as the chat line, so the
                                // two appear together.
                                DamageTextManager.addCenteredText(target.target.getInstance(), amount, 900 * slot + tick, (byte)1, hasType4, hasType40);
                                BalanceDataMenu.getInstance().addDamageSimple(targetId, DamageKind.SKILL_DAMAGE, battleActor.getLimit(), false, amount);
                                // A kind 10 hit also sets the local combo count to the actor's
                                // limit and resets the script state mode to 0.
                                PlayerActor.getInstance2().comboCount = battleActor.getLimit();
                                ScriptManager.getInstance().getState().setMode(0);
                                break;
                            case 11:
                                String damageToFromText = this.formatDamageToFromText(target.source.getName(), target.target.getName(), amount, hasType40);
                                if (slot == 0) {
                                    this.sendMessage(damageToFromText, tick, true);
                                } else {
                                    this.sendLocalMessage(damageToFromText, 900 * slot + tick, true);
                                }

                                DamageTextManager.addCenteredText(target.target.getInstance(), amount, 900 * slot + tick, (byte)2, hasType4, hasType40);
                                break;
                            case 12:
                                DamageTextManager.addCenteredText(target.target.getInstance(), amount, 900 * slot + tick, (byte)15, hasType4, hasType40);
                                break;
                            default:
                                break;
                        }

                        // Only the first hit in each slot places an effect. Later hits in the same
                        // slot show text only.
                        if (!slotShown[slot]) {
                            slotShown[slot] = true;
                            EffectManager.getInstance().addEffectFromDataAtLevel(battleActor, target.target.getInstance(), target.target.getInstance(), targetId, tick + 900 * slot);
                        }
                    }
                }
            }

            SePlayer.getInstance().playItem(battleActor, tick);
        } catch (Exception e) {
            NativeConnection.reportError("skl = " + skillData.tag);
        }

    }


    /**
     * Resolved target for one step. A kind of 0 means nothing was resolved, and callers then skip
     * both the messages and the effects.
     */
    private class SkillTarget {
        public SceneObject source = new SceneObject();
        public SceneObject target = new SceneObject();
        public int power = 0;
        public int kind = 0;
        public int count = 0;
        public byte flags = 0;
    }
}
