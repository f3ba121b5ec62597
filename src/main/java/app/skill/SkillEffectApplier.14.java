package app.skill;

import app.player.FamiliarAi;
import app.player.PlayerActor;
import app.player.SceneObject;
import app.ui.BalanceDataMenu;
import app.ui.DamageTextManager;
import app.ui.EffectManager;
import app.battle.MessageWindow;
import app.ui.StatTimer;
import app.config.CrashReporter;
import game.battle.MobCache;
import app.renbetra.ScriptManager;
import audio.SePlayer;
import app.config2.VicinageManager;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import java.util.Vector;

// Applies skill results: battle log lines, damage numbers, effects and sounds.
public class SkillEffectApplier {
    /**
     * The single shared instance is created when the class loads.
     */
    private static SkillEffectApplier instance = new SkillEffectApplier();

    /**
     * These hold the source, target and kind for one step. Kind 0 means no target was resolved,
     * and callers skip it.
     */
    private class SkillTarget {
        public SceneObject source = new SceneObject();
        public SceneObject target = new SceneObject();
        public int power = 0;
        public int kind = 0;
        public int count = 0;
        public byte flags = 0;
    }

    // Instant damage: prints a result line and a center-screen number per hit.
    public void applySkillEffects2(boolean owner, boolean hit, int skillId, CharacterStats skill, SceneObject user, SkillData info) {
        try {
            Vector lines = new Vector();
            lines.clear();
            prepareSkill(info);

            // Find the skill flags that apply to any target.
            boolean flag7 = false;
            boolean flag40 = false;
            for (int i = 0; i < info.steps.size(); i++) {
                byte type = ((SkillData.ScrollEvent) info.steps.get(i)).type;
                if (type == 7) {
                    flag7 = true;
                } else if (type == 40) {
                    flag40 = true;
                }
            }

            // Perform the skill.
            boolean usedSkillName = false;
            boolean playedSound = false;
            for (int i = 0; i < info.steps.size(); i++) {
                int flags = ((SkillData.ScrollEvent) info.steps.get(i)).value;
                int power = ((SkillData.ScrollEvent) info.steps.get(i)).duration;
                byte stepType = ((SkillData.ScrollEvent) info.steps.get(i)).type;

                lines = collectSkillMessage((SkillData.ScrollEvent) info.steps.get(i), lines);
                if (stepType == 1) {
                    SkillTarget target = getTargetInfo(info.count, flags, stepType);
                    switch (target.kind) {
                        case 10:
                            if (!usedSkillName) {
                                // Lines collected so far are flushed before the skill name, so
                                // they appear above it in the log. Later lines are flushed only by
                                // sendAllMessages calls that still lie ahead. Once the name has
                                // been used, none follow in this method.
                                sendAllMessages(lines);
                                lines.clear();
                                // The skill name is announced once per call, on the first kind 10
                                // hit.
                                sendMessage(formatSkillUseExclamation(skill.getName()), skillId, true);
                                usedSkillName = true;
                            }
                            sendMessage(formatDamageByFlags(target.target.getName(), power, flag7, flag40), skillId, true);
                            DamageTextManager.addCenteredText(target.target.getInstance(), power, skillId, (byte) 1, flag7, flag40);
                            BalanceDataMenu.getInstance().addDamageSimple(flags, BalanceDataMenu.DamageKind.SKILL_DAMAGE, skill.getLimit(), flag7, power);
                            break;
                        case 11:
                            if (!usedSkillName) {
                                // For kind 11 the announcement names the source. Collected lines
                                // are not flushed here.
                                sendMessage(formatTargetUseExclamation(target.source.getName(), skill.getName()), skillId, true);
                                usedSkillName = true;
                            }
                            String text;
                            try {
                                text = formatDamageToFromByFlags(target.source.getName(), target.target.getName(), power, flag7, flag40);
                            } catch (Exception e) {
                                NativeConnection.log("skl = " + info.tag);
                                // A formatting failure ends the whole method after logging the
                                // tag. Later steps, the sound and this hit's effect are skipped,
                                // and lines already sent stay in the log.
                                return;
                            }
                            sendMessage(text, skillId, true);
                            DamageTextManager.addCenteredText(target.target.getInstance(), power, skillId, (byte) 2, flag7, flag40);
                            break;
                        case 12:
                            DamageTextManager.addCenteredText(target.target.getInstance(), power, skillId, (byte) 15, flag7, flag40);
                            break;
                    }
                    int kind = target.kind;
                    if (kind != 0) {
                        // The sound plays once per call. Effects are added for every hit with a
                        // non-zero kind.
                        if (!playedSound) {
                            SePlayer.getInstance().playItem(skill, skillId);
                            playedSound = true;
                        }
                        EffectManager.getInstance().addEffectFromDataAtLevel(skill, target.source.getInstance(), target.target.getInstance(), flags, skillId);
                    }
                }
            }
        } catch (Exception e) {
            NativeConnection.log("skl = " + info.tag);
        }
    }

    // Like applySkillEffects2, but also starts the player's skill effect and plays a second effect per hit.
    public void applySkillEffectsWithCharge(boolean owner, boolean hit, int skillId, CharacterStats skill, SceneObject user, SkillData info) {
        try {
            prepareSkill(info);

            // Find the skill flags that apply to any target.
            Vector lines = new Vector();
            lines.clear();
            boolean flag7 = false;
            boolean flag40 = false;
            boolean usedSkillName = false;
            for (int i = 0; i < info.steps.size(); i++) {
                int flags = ((SkillData.ScrollEvent) info.steps.get(i)).value;
                int power = ((SkillData.ScrollEvent) info.steps.get(i)).duration;
                byte stepType = ((SkillData.ScrollEvent) info.steps.get(i)).type;

                lines = collectSkillMessage((SkillData.ScrollEvent) info.steps.get(i), lines);
                if (stepType == 4) {
                    // This method sets flag7 from type 4 steps, while applySkillEffects2 uses type
                    // 7. Flags are set as steps are read, so a flag step only affects hits that
                    // come after it in the list.
                    flag7 = true;
                } else if (stepType == 40) {
                    flag40 = true;
                }

                if (stepType == 1) {
                    SkillTarget target = getTargetInfo(info.count, flags, stepType);
                    switch (target.kind) {
                        case 10:
                            if (!usedSkillName) {
                                sendAllMessages(lines);
                                lines.clear();
                                sendMessage(formatSkillUseExclamation(skill.getName()), skillId, true);
                                // The player's skill effect timer restarts only on the first kind
                                // 10 hit. Its settings are applied after reset so that reset does
                                // not clear them.
                                StatTimer statTimer = PlayerActor.getInstance2().getSkillEffect();
                                // The player may have no active skill effect. In that case the
                                // timer step is skipped.
                                if (statTimer != null) {
                                    statTimer.reset();
                                    statTimer.setScale(0.05f);
                                    statTimer.setLimit(1000.0f);
                                    statTimer.setRate(100.0f);
                                    statTimer.setStep(100.0f);
                                    statTimer.setInterval(500);
                                    statTimer.setActive(true);
                                }
                                usedSkillName = true;
                            }
                            sendMessage(formatDamageText(target.target.getName(), power, flag40), skillId, true);
                            DamageTextManager.addCenteredText(target.target.getInstance(), power, skillId, (byte) 1, flag7, flag40);
                            // This method always passes false for the flag argument, whatever
                            // flag7 holds.
                            BalanceDataMenu.getInstance().addDamageSimple(flags, BalanceDataMenu.DamageKind.SKILL_DAMAGE, skill.getLimit(), false, power);
                            break;
                        case 11:
                            if (!usedSkillName) {
                                sendMessage(formatTargetUseExclamation(target.source.getName(), skill.getName()), skillId, true);
                                usedSkillName = true;
                            }
                            sendMessage(formatDamageToFromText(target.source.getName(), target.target.getName(), power, flag40), skillId, true);
                            DamageTextManager.addCenteredText(target.target.getInstance(), power, skillId, (byte) 2, flag7, flag40);
                            break;
                        case 12:
                            DamageTextManager.addCenteredText(target.target.getInstance(), power, skillId, (byte) 15, flag7, flag40);
                            break;
                        default:
                            // Unknown kinds skip the rest of the step, so no effect is added for
                            // them. In applySkillEffects2 an unknown non-zero kind still gets an
                            // effect.
                            continue;
                    }
                    int kind = target.kind;
                    if (kind != 0) {
                        if (skill.getRange() != 0) {
                            EffectManager.getInstance().addEffectFromDataAtLevel(skill, target.source.getInstance(), target.target.getInstance(), flags, skillId);

                            // The second effect is added only when the skill's range is non-zero,
                            // the same check that guards the first effect.
                            CharacterStats skillCopy = skill.copy();
                            // The copy carries a different range, so a second effect is added per
                            // hit. The original skill object keeps its range.
                            skillCopy.setRange(17265);
                            EffectManager.getInstance().addEffectFromDataAtLevel(skillCopy, target.source.getInstance(), target.target.getInstance(), flags, skillId);
                        }
                    }
                }
            }
            // The sound plays once after all steps, even when no step hit anything.
            SePlayer.getInstance().playItem(skill, skillId);
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + info.tag);
        }
    }

    // Buff skill: announces the skill and plays its effect on each target.
    public void applyBuffSkill(boolean owner, boolean hit, int skillId, CharacterStats skill, SceneObject user, SkillData info) {
        try {
            for (int i = 0; i < info.steps.size(); i++) {
                int flags = ((SkillData.ScrollEvent) info.steps.get(i)).value;
                int power = ((SkillData.ScrollEvent) info.steps.get(i)).duration;
                byte type = ((SkillData.ScrollEvent) info.steps.get(i)).type;
                // Only type 0 steps are buff targets. All other step types are ignored here.
                if (type != 0) {
                    continue;
                }
                SkillTarget target = getTargetInfo(info.count, flags, type);
                switch (target.kind) {
                    case 0:
                        continue;
                    case 1:
                        sendMessage(formatSkillUseExclamation(skill.getName()), skillId, true);
                        break;
                    case 5:
                        sendMessage(formatTargetUseExclamation(target.source.getName(), skill.getName()), skillId, true);
                        break;
                }
                // The effect is played with the target as both its origin and its destination.
                EffectManager.getInstance().addEffectFromDataAtLevel(skill, target.target.getInstance(), target.target.getInstance(), flags, skillId);
            }
            // The sound plays once after the loop, even when every step was skipped.
            SePlayer.getInstance().playItem(skill, 0);
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + info.tag);
        }
    }

    // Skill whose targets are looked up in the mob cache.
    public void applyMobTargetSkill(boolean owner, boolean hit, int skillId, CharacterStats skill, SceneObject user, SkillData info) {
        int i;
        boolean flag40 = false;
        // Only type 40 matters here. Each method reads its own flags from the steps.
        for (i = 0; i < info.steps.size(); i++) {
            byte type = ((SkillData.ScrollEvent) info.steps.get(i)).type;
            if (type == 40) {
                flag40 = true;
            }
        }
        // Three paths: another player's hit, another player's miss, and the owner's own use.
        if (!owner) {
            if (hit) {
                sendMessage(formatTargetUseExclamation(user.getName(), skill.getName()), skillId, true);
                for (i = 0; i < info.steps.size(); i++) {
                    int flags = ((SkillData.ScrollEvent) info.steps.get(i)).value;
                    int power = ((SkillData.ScrollEvent) info.steps.get(i)).duration;
                    byte type = ((SkillData.ScrollEvent) info.steps.get(i)).type;
                    SceneObject target = MobCache.getInstance().getMobById(flags);
                    if (target == null) {
                        // A mob missing from the cache ends the whole method, not just this step.
                        // No later step gets a line, a number, an effect or a sound.
                        return;
                    }
                    sendMessage(formatDamageToFromByFlags(user.getName(), target.getName(), power, false, flag40), skillId, true);
                    DamageTextManager.addCenteredText(target.getInstance(), power, skillId, (byte) 2, false, flag40);
                    // The effect level always comes from the first step's value, not the current
                    // step's.
                    EffectManager.getInstance().addEffectFromDataAtLevel(skill, user.getInstance(), target.getInstance(), ((SkillData.ScrollEvent) info.steps.get(0)).value, skillId);
                    // In the two non-owner paths the sound plays once per target, not once per
                    // call.
                    SePlayer.getInstance().playItem(skill, skillId);
                }
                return;
            }
            for (i = 0; i < info.steps.size(); i++) {
                int flags = ((SkillData.ScrollEvent) info.steps.get(i)).value;
                int power = ((SkillData.ScrollEvent) info.steps.get(i)).duration;
                byte type = ((SkillData.ScrollEvent) info.steps.get(i)).type;
                SceneObject target = MobCache.getInstance().getMobById(flags);
                if (target == null) {
                    return;
                }
                // A miss shows only the number style used for non-damage, with no log line.
                DamageTextManager.addCenteredText(target.getInstance(), power, skillId, (byte) 15, false, flag40);
                EffectManager.getInstance().addEffectFromDataAtLevel(skill, user.getInstance(), target.getInstance(), ((SkillData.ScrollEvent) info.steps.get(0)).value, skillId);
                SePlayer.getInstance().playItem(skill, skillId);
            }
            return;
        }
        // The owner's announcement is built inline from the name and a suffix string.
        sendMessage(skill.getName() + ISFramework.getString("skill_bikkuri"), skillId, true);
        for (i = 0; i < info.steps.size(); i++) {
            int flags = ((SkillData.ScrollEvent) info.steps.get(i)).value;
            int power = ((SkillData.ScrollEvent) info.steps.get(i)).duration;
            byte type = ((SkillData.ScrollEvent) info.steps.get(i)).type;
            switch (type) {
                case 1:
                    SceneObject target = MobCache.getInstance().getMobById(flags);
                    if (target == null) {
                        return;
                    }
                    sendMessage(formatDamageByFlags(target.getName(), power, false, flag40), skillId, true);
                    DamageTextManager.addCenteredText(target.getInstance(), power, skillId, (byte) 1, false, flag40);
                    EffectManager.getInstance().addEffectFromDataAtLevel(skill, user.getInstance(), target.getInstance(), ((SkillData.ScrollEvent) info.steps.get(0)).value, skillId);
                    SePlayer.getInstance().playItem(skill, skillId);
                    BalanceDataMenu.getInstance().addDamageSimple(flags, BalanceDataMenu.DamageKind.SKILL_DAMAGE, skill.getLimit(), false, power);
                    break;
                case 3:
                    // The returned value is not used here. The call is kept for its effect on the
                    // script state.
                    ScriptManager.getInstance().getState().getScaled12Plus12(flags);
                    MessageWindow.getInstance().showMessage(8, 0, ISFramework.getString("tyrant_edge_bunshin"), skillId);
                    break;
            }
        }
    }

    // Buff steps and heal steps; heals print a message and a green number.
    public void applySkillWithHeal(boolean owner, boolean hit, int skillId, CharacterStats skill, SceneObject user, SkillData info) {
        try {
            prepareSkill(info);

            // This is set by any announcing kind and cleared after each step, so the sound plays
            // once per such step, not once per call.
            boolean skipSePlay = false;
            for (int i = 0; i < info.steps.size(); i++) {
                int flags = ((SkillData.ScrollEvent) info.steps.get(i)).value;
                int power = ((SkillData.ScrollEvent) info.steps.get(i)).duration;
                byte type = ((SkillData.ScrollEvent) info.steps.get(i)).type;

                if (type == 0) {
                    SkillTarget target = getTargetInfo(info.count, flags, type);
                    switch (target.kind) {
                        case 0:
                            break;
                        case 1:
                            sendMessage(formatSkillUseExclamation(skill.getName()), skillId, true);
                            skipSePlay = true;
                            break;
                        case 2:
                            sendMessage(formatSkillUseExclamation(skill.getName()), skillId, true);
                            skipSePlay = true;
                            break;
                        case 5:
                            sendMessage(formatTargetUseExclamation(target.source.getName(), skill.getName()), skillId, true);
                            skipSePlay = true;
                            break;
                        case 9:
                            skipSePlay = true;
                            break;
                    }

                    if (target.kind != 0) {
                        if (skill.getRange() != 0) {
                            EffectManager.getInstance().addEffectFromDataAtLevel(skill, target.target.getInstance(), target.target.getInstance(), flags, skillId);
                        }
                    }
                } else if (type == 3) {
                    FamiliarAi familiar = VicinageManager.getInstance().findPlayerByIds(info.count, flags);
                    if (familiar != null) {
                        sendMessage(String.format(ISFramework.getString("format_skill_heal_hp"), familiar.getName(), power), skillId, true);
                        // The heal number goes to the familiar matched by count and flags. When
                        // there is no match, the step is silent.
                        DamageTextManager.addTextAt(familiar.getInstance(), -16711936, power, 200, (byte) 1);
                    }
                }
                if (skipSePlay) {
                    // A skill of level 0 never plays a sound here.
                    if (skill.getLevel() != 0) {
                        SePlayer.getInstance().playItem(skill, 0);
                    }
                    skipSePlay = false;
                }
            }
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + info.tag);
        }
    }

    // Damage, buff and player-targeted steps in one skill; the log and damage number show once.
    public void applyMixedSkill(boolean owner, boolean hit, int skillId, CharacterStats skill, SceneObject user, SkillData info) {
        try {
            prepareSkill(info);
            Vector lines = new Vector();
            boolean usedSkillName = false;
            boolean flag40 = false;
            boolean playSe = false;
            boolean flag4 = false;
            for (int i = 0; i < info.steps.size(); i++) {
                int flags = ((SkillData.ScrollEvent) info.steps.get(i)).value;
                int power = ((SkillData.ScrollEvent) info.steps.get(i)).duration;
                byte stepType = ((SkillData.ScrollEvent) info.steps.get(i)).type;

                lines = collectSkillMessage((SkillData.ScrollEvent) info.steps.get(i), lines);
                if (stepType == 4) {
                    flag4 = true;
                } else if (stepType == 40) {
                    flag40 = true;
                } else if (stepType == 1) {
                    SkillTarget target = getTargetInfo(info.count, flags, stepType);
                    if (target.kind != 0) {
                        // Critical is judged per step. It marks both the log line and the number.
                        // flag4 only marks the number.
                        boolean critical = isCriticalHit(flags, info);
                        int kind = target.kind;
                        if (kind == 10) {
                            // Only the first kind 10 hit gets a log line, a number and damage
                            // tracking. Later kind 10 hits add nothing.
                            if (!usedSkillName) {
                                sendAllMessages(lines);
                                lines.clear();
                                sendMessage(formatSkillUseExclamation(skill.getName()), skillId, true);
                                sendMessage(formatDamageByFlags(target.target.getName(), power, critical, flag40), skillId, true);
                                playSe = true;
                                DamageTextManager.addCenteredText(target.target.getInstance(), power, skillId, (byte) 1, critical || flag4, flag40);
                                if (skill.getRange() != 0) {
                                    // The first effect plays on the source alone, the second from
                                    // the source to the target.
                                    EffectManager.getInstance().addEffectFromDataAtLevel(skill, target.source.getInstance(), target.source.getInstance(), flags, skillId);
                                    EffectManager.getInstance().addEffectFromDataAtLevel(skill, target.source.getInstance(), target.target.getInstance(), flags, skillId);
                                }
                                BalanceDataMenu.getInstance().addDamageSimple(flags, BalanceDataMenu.DamageKind.SKILL_DAMAGE, skill.getLimit(), false, power);
                                usedSkillName = true;
                            }
                        } else if (kind == 11) {
                            if (skill.getRange() != 0) {
                                EffectManager.getInstance().addEffectFromDataAtLevel(skill, target.source.getInstance(), target.target.getInstance(), flags, skillId);
                            }
                            playSe = true;
                        }
                    }
                } else if (stepType == 0) {
                    SkillTarget target = getTargetInfo(info.count, flags, stepType);
                    int kind = target.kind;
                    if (kind != 0) {
                        // These kinds announce the skill at most once, shared with damage hits
                        // through usedSkillName.
                        if (kind == 1 || kind == 2 || kind == 3 || kind == 4 || kind == 5 || kind == 7) {
                            if (!usedSkillName) {
                                sendMessage(formatSkillUseExclamation(skill.getName()), skillId, true);
                                usedSkillName = true;
                                playSe = true;
                            }
                        } else if (kind == 9) {
                            playSe = true;
                        }
                        if (skill.getRange() != 0) {
                            EffectManager.getInstance().addEffectFromDataAtLevel(skill, target.source.getInstance(), target.target.getInstance(), flags, skillId);
                        }
                    }
                } else if (stepType == 3) {
                    // Only the local player's id takes this branch. Other ids get a self effect on
                    // the matching actor, if one is found.
                    if (flags == PlayerActor.getInstance2().getId()) {
                        // The step after the player's own entry holds the hit to show.
                        int next = i + 1;
                        if (next < info.steps.size()) {
                            power = ((SkillData.ScrollEvent) info.steps.get(next)).duration;
                            flags = ((SkillData.ScrollEvent) info.steps.get(next)).value;
                            stepType = ((SkillData.ScrollEvent) info.steps.get(next)).type;
                        }
                        // The player's id replaces info.count when the target is looked up.
                        SkillTarget target = getTargetInfo(PlayerActor.getInstance2().getId(), flags, stepType);
                        if (!usedSkillName) {
                            sendMessage(formatSkillUseExclamation(skill.getName()), skillId, true);
                            sendMessage(formatDamageByFlags(target.target.getName(), power, false, flag40), skillId, true);
                            DamageTextManager.addCenteredText(target.target.getInstance(), power, skillId, (byte) 1, flag4, flag40);
                            BalanceDataMenu.getInstance().addDamageSimple(flags, BalanceDataMenu.DamageKind.SKILL_DAMAGE, skill.getLimit(), false, power);
                            usedSkillName = true;
                        }
                        if (skill.getRange() != 0) {
                            EffectManager.getInstance().addEffectFromDataAtLevel(skill, target.source.getInstance(), target.source.getInstance(), flags, skillId);
                            EffectManager.getInstance().addEffectFromDataAtLevel(skill, target.source.getInstance(), target.target.getInstance(), flags, skillId);
                        }
                    } else {
                        SceneObject actor = VicinageManager.getInstance().findActorById(flags);
                        if (actor != null && skill.getRange() != 0) {
                            EffectManager.getInstance().addEffectFromDataAtLevel(skill, actor.getInstance(), actor.getInstance(), flags, skillId);
                        }
                    }
                }
            }
            // The sound plays once at the end, and only when some step requested it.
            if (playSe) {
                if (skill.getLevel() != 0) {
                    SePlayer.getInstance().playItem(skill, 0);
                }
            }
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + info.tag);
        }
    }

    // Accelerate skill: logs the acceleration for each affected target.
    public void applyAccelerateSkill(boolean owner, boolean hit, int skillId, CharacterStats skill, SceneObject user, SkillData info) {
        // The sound flag lives outside the try block but is read only inside it.
        boolean playSe = false;
        try {
            for (int i = 0; i < info.steps.size(); i++) {
                int flags = ((SkillData.ScrollEvent) info.steps.get(i)).value;
                int power = ((SkillData.ScrollEvent) info.steps.get(i)).duration;
                byte type = ((SkillData.ScrollEvent) info.steps.get(i)).type;
                if (type == 0) {
                    SkillTarget target = getTargetInfo(info.count, flags, type);
                    int kind = target.kind;
                    if (kind != 0) {
                        playSe = true;
                        // Kinds 1, 4 and 7 print the name and the acceleration line. Kinds 2 and 3
                        // print a line that names the target.
                        if (kind == 1) {
                            sendMessage(formatSkillUseExclamation(skill.getName()), skillId, true);
                            sendMessage(ISFramework.getString("skill_accelerate_log"), skillId, true);
                        } else if (kind == 2 || kind == 3) {
                            sendMessage(SkillMessages.getInstance().formatUseOnTarget(skill.getName(), target.target.getName()), skillId, true);
                        } else if (kind == 4 || kind == 7) {
                            sendMessage(formatSkillUseExclamation(skill.getName()), skillId, true);
                            sendMessage(ISFramework.getString("skill_accelerate_log"), skillId, true);
                        }
                        // Every non-zero kind gets the effect, even kinds that print no text.
                        EffectManager.getInstance().addEffectFromDataAtLevel(skill, target.target.getInstance(), target.target.getInstance(), flags, skillId);
                    }
                }
            }
            if (playSe) {
                SePlayer.getInstance().playItem(skill, 0);
            }
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + info.tag);
        }
    }

    // Like applyBuffSkill, but prepares the skill data first.
    public void applyPreparedBuffSkill(boolean owner, boolean hit, int skillId, CharacterStats skill, SceneObject user, SkillData info) {
        try {
            // The skill data is prepared before the steps are read. That is the only difference
            // from applyBuffSkill.
            prepareSkill(info);
            for (int i = 0; i < info.steps.size(); i++) {
                int flags = ((SkillData.ScrollEvent) info.steps.get(i)).value;
                int power = ((SkillData.ScrollEvent) info.steps.get(i)).duration;
                byte type = ((SkillData.ScrollEvent) info.steps.get(i)).type;
                if (type != 0) {
                    continue;
                }
                SkillTarget target = getTargetInfo(info.count, flags, type);
                switch (target.kind) {
                    case 0:
                        continue;
                    case 1:
                        sendMessage(formatSkillUseExclamation(skill.getName()), skillId, true);
                        break;
                    case 5:
                        sendMessage(formatTargetUseExclamation(target.source.getName(), skill.getName()), skillId, true);
                        break;
                }
                EffectManager.getInstance().addEffectFromDataAtLevel(skill, target.target.getInstance(), target.target.getInstance(), flags, skillId);
            }
            SePlayer.getInstance().playItem(skill, 0);
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + info.tag);
        }
    }

}
