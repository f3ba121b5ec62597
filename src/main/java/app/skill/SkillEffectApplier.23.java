package app.skill;

import app.config.CrashReporter;
import app.config2.VicinageManager;
import app.player.PlayerActor;
import app.player.SceneObject;
import app.ui.BalanceDataMenu;
import app.ui.ChatLogView;
import app.ui.DamageTextManager;
import app.ui.EffectManager;
import app.ui.FloatingText;
import audio.SePlayer;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeGraphics;
import java.util.Vector;

/**
 * Turns a skill's steps into chat messages, on-screen effects, damage text and sound. Each method
 * walks skill.steps and acts only on steps of one type. Each catches every exception, so a failing
 * step also skips the steps after it.
 */
public class SkillEffectApplier {

    /**
     * Holder for what getTargetInfo resolves for one step. Only kind, source and target are read
     * here, and a kind of 0 means the step is ignored.
     */
    private class SkillTarget {
        public int count = 0;
        public byte flags = 0;
        public int kind = 0;
        public int power = 0;
        public SceneObject source = new SceneObject();
        public SceneObject target = new SceneObject();
    }

    /**
     * Shows one effect per step of type 0 and plays one sound after the loop. Kinds 2, 3, 4 and 7
     * also post a chat line, while kind 1 only shows the effect.
     */
    public void applySkillCastOn(boolean showMessage, boolean critical, int effectLevel, BattleActor source, SceneObject sourceTarget, SkillData skill) {
        try {
            // The loaded float is scaled by 100 and truncated toward zero, so 0.376 becomes 37.
            // The same number is the sound id for playItem and the last-but-one argument of every
            // effect added below.
            int se = (int) (NativeGraphics.loadD4DMBACZip("effect.zip", "effect_" + source.getRange() + ".d4d", 0, 2.0f) * 100.0f);
            for (int i = 0; i < skill.steps.size(); i++) {
                int val = ((SkillData.ScrollEvent) skill.steps.get(i)).value;
                byte command = ((SkillData.ScrollEvent) skill.steps.get(i)).type;
                // Steps that point back at the caster itself are skipped
                if (command == 0 && skill.count != val) {
                    SkillTarget target = getTargetInfo(skill.count, val, command);
                    if (target.kind != 0) {
                        switch (target.kind) {
                            case 1:
                                EffectManager.getInstance().addEffectFromDataFull(source, target.source.getInstance(), target.target.getInstance(), null, null, val, effectLevel, se, val);
                                break;
                            case 2:
                            case 3:
                                sendMessage(String.format(ISFramework.getString("format_skill_cast_on"), target.target.getName(), source.getName()), effectLevel, true);
                                EffectManager.getInstance().addEffectFromDataFull(source, target.source.getInstance(), target.target.getInstance(), null, null, val, effectLevel, se, val);
                                break;
                            case 4:
                            case 7:
                                sendMessage(String.format(ISFramework.getString("format_skill_target_use_exclamation"), target.source.getName(), source.getName()), effectLevel, true);
                                EffectManager.getInstance().addEffectFromDataFull(source, target.source.getInstance(), target.target.getInstance(), null, null, val, effectLevel, se, val);
                                break;
                        }
                    }
                }
            }
            // Plays after every step, even when no step matched a kind.
            SePlayer.getInstance().playItem(source, se);
        } catch (Exception e) {
            // The skill tag goes into the report so a failure can be traced to the skill data that
            // caused it.
            CrashReporter.reportWithMessage(e, "skl = " + skill.tag);
        }
    }

    /**
     * Same shape as applySkillCastOn, but no step is skipped for pointing at the caster. Only
     * kinds 1 and 4 produce anything.
     */
    public void applySkillSurprise(boolean showMessage, boolean critical, int effectLevel, BattleActor source, SceneObject sourceTarget, SkillData skill) {
        try {
            int se = (int) (NativeGraphics.loadD4DMBACZip("effect.zip", "effect_" + source.getRange() + ".d4d", 0, 2.0f) * 100.0f);
            for (int i = 0; i < skill.steps.size(); i++) {
                int val = ((SkillData.ScrollEvent) skill.steps.get(i)).value;
                byte command = ((SkillData.ScrollEvent) skill.steps.get(i)).type;
                if (command == 0) {
                    SkillTarget target = getTargetInfo(skill.count, val, command);
                    if (target.kind != 0) {
                        switch (target.kind) {
                            case 1:
                                sendMessage(source.getName() + ISFramework.getString("skill_bikkuri"), effectLevel, true);
                                EffectManager.getInstance().addEffectFromDataFull(source, target.source.getInstance(), target.target.getInstance(), null, null, val, effectLevel, se, val);
                                break;
                            case 4:
                                sendMessage(formatTargetUseExclamation(target.source.getName(), source.getName()), effectLevel, true);
                                EffectManager.getInstance().addEffectFromDataFull(source, target.source.getInstance(), target.target.getInstance(), null, null, val, effectLevel, se, val);
                                break;
                        }
                    }
                }
            }
            SePlayer.getInstance().playItem(source, se);
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skill.tag);
        }
    }

    /**
     * Reports healing. For steps of type 0, the step's duration is the healed amount shown in chat
     * and in the floating number.
     */
    public void applySkillHeal3(boolean showMessage, boolean critical, int effectLevel, BattleActor source, SceneObject sourceTarget, SkillData skill) {
        try {
            for (int i = 0; i < skill.steps.size(); i++) {
                int val = ((SkillData.ScrollEvent) skill.steps.get(i)).value;
                int duration = ((SkillData.ScrollEvent) skill.steps.get(i)).duration;
                byte command = ((SkillData.ScrollEvent) skill.steps.get(i)).type;
                if (command == 0) {
                    SkillTarget target = getTargetInfo(skill.count, val, command);
                    if (target.kind != 0) {
                        switch (target.kind) {
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 7:
                                // Kinds 1 to 4 and 7 post the heal, show number style 1 and record
                                // it as skill recovery in the balance data.
                                sendMessage(String.format(ISFramework.getString("format_skill_cast_heal_hp"), target.source.getName()) + String.format(ISFramework.getString("format_skill_heal_hp"), target.target.getName(), Integer.valueOf(duration)), effectLevel, true);
                                DamageTextManager.addTextAt(target.target.getInstance(), -16711936, duration, effectLevel, (byte) 1);
                                BalanceDataMenu.getInstance().recordAilmentDamage(BalanceDataMenu.DamageKind.SKILL_RECOVERY, source.getLimit(), duration);
                                new FloatingText(target.target.getInstance(), ISFramework.getString("skill_rage_down_pop_up"), -16711681, 18).setVisibleAfter(false, 0).setVisibleAfter(true, effectLevel).moveWithSpeed(50, -115, 0, 0).addDelay().moveWithSpeed(0, 10, 0, 300).scaleTo(30, 0, 300).addDelay().moveWithSpeed(0, 25, 0, 300).scaleTo(18, 0, 300).addDelay().fadeTo(155.0f, 0, 500).addDelay().moveWithSpeed(0, 20, 0, 700).fadeTo(0.0f, 0, 700);
                                break;
                            // Kinds 5 and 8 show number style 2 and are not recorded in the
                            // balance data.
                            case 5:
                            case 8:
                                sendMessage(String.format(ISFramework.getString("format_skill_cast_heal_hp"), target.source.getName()) + String.format(ISFramework.getString("format_skill_heal_hp"), target.target.getName(), Integer.valueOf(duration)), effectLevel, true);
                                DamageTextManager.addTextAt(target.target.getInstance(), -16711936, duration, effectLevel, (byte) 2);
                                new FloatingText(target.target.getInstance(), ISFramework.getString("skill_rage_down_pop_up"), -16711681, 18).setVisibleAfter(false, 0).setVisibleAfter(true, effectLevel).moveWithSpeed(50, -115, 0, 0).addDelay().moveWithSpeed(0, 10, 0, 300).scaleTo(30, 0, 300).addDelay().moveWithSpeed(0, 25, 0, 300).scaleTo(18, 0, 300).addDelay().fadeTo(155.0f, 0, 500).addDelay().moveWithSpeed(0, 20, 0, 700).fadeTo(0.0f, 0, 700);
                                break;
                        }
                        // This sits outside the switch, so any nonzero kind gets the effect,
                        // including kinds that produced no text.
                        EffectManager.getInstance().addEffectFromDataAtLevel(source, target.target.getInstance(), target.target.getInstance(), val, (float) effectLevel);
                    }
                }
            }
            // The sound id here is effectLevel, unlike the loaded value used in the cast methods.
            SePlayer.getInstance().playItem(source, effectLevel);
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skill.tag);
        }
    }

    /**
     * Kind 1 announces the caster and kind 5 announces the target. Any other nonzero kind still
     * gets the effect with no message.
     */
    public void applySkillHit(boolean showMessage, boolean critical, int effectLevel, BattleActor source, SceneObject sourceTarget, SkillData skill) {
        try {
            prepareSkills(skill);
            boolean soundPlayed = false;
            for (int i = 0; i < skill.steps.size(); i++) {
                int val = ((SkillData.ScrollEvent) skill.steps.get(i)).value;
                byte command = ((SkillData.ScrollEvent) skill.steps.get(i)).type;
                if (command == 0) {
                    SkillTarget target = getTargetInfo(skill.count, val, command);
                    if (target.kind != 0) {
                        if (target.kind != 1) {
                            if (target.kind == 5) {
                                sendMessage(formatTargetUseExclamation(target.source.getName(), source.getName()), effectLevel, true);
                            }
                        } else {
                            sendMessage(formatSkillUseExclamation(source.getName()), effectLevel, true);
                        }
                        // The sound plays once, at the first matched step and before its effect. A
                        // skill with no matched step stays silent.
                        if (!soundPlayed) {
                            SePlayer.getInstance().playItem(source, 0);
                            soundPlayed = true;
                        }
                        EffectManager.getInstance().addEffectFromDataAtLevel(source, target.source.getInstance(), target.target.getInstance(), val, (float) effectLevel);
                    }
                }
            }
        } catch (Exception e) {
            // Failures here go to loadNativeLibrary with the skill tag instead of CrashReporter.
            NativeConnection.loadNativeLibrary("skl = " + skill.tag);
        }
    }

    /**
     * Like applySkillHit, but the effect is drawn on the target at both ends and the sound plays
     * after the loop.
     */
    public void applySkillSecondary(boolean showMessage, boolean critical, int effectLevel, BattleActor source, SceneObject sourceTarget, SkillData skill) {
        try {
            prepareSkills(skill);
            for (int i = 0; i < skill.steps.size(); i++) {
                int val = ((SkillData.ScrollEvent) skill.steps.get(i)).value;
                byte command = ((SkillData.ScrollEvent) skill.steps.get(i)).type;
                if (command == 0) {
                    SkillTarget target = getTargetInfo(skill.count, val, command);
                    if (target.kind != 0) {
                        if (target.kind != 1) {
                            if (target.kind == 5) {
                                sendMessage(formatTargetUseExclamation(target.source.getName(), source.getName()), effectLevel, true);
                            }
                        } else {
                            sendMessage(formatSkillUseExclamation(source.getName()), effectLevel, true);
                        }
                        // Both position arguments are the target, so the effect does not travel
                        // from the source.
                        EffectManager.getInstance().addEffectFromDataAtLevel(source, target.target.getInstance(), target.target.getInstance(), val, (float) effectLevel);
                    }
                }
            }
            // Plays even when no step matched.
            SePlayer.getInstance().playItem(source, 0);
        } catch (Exception e) {
            NativeConnection.loadNativeLibrary("skl = " + skill.tag);
        }
    }

    /**
     * Posts a fixed chat line once, then plays the sound only when at least one step counted.
     */
    public void applySkillSound(boolean showMessage, boolean critical, int effectLevel, BattleActor source, SceneObject sourceTarget, SkillData skill) {
        try {
            prepareSkills(skill);
            // Counts the steps that allow the sound. For kinds 1 to 5 and 7, only the first such
            // step counts, so the value is at most 1 from them. Every kind 9 step adds 1.
            int curstion = 0;
            boolean messageShown = false;
            for (int i = 0; i < skill.steps.size(); i++) {
                int val = ((SkillData.ScrollEvent) skill.steps.get(i)).value;
                byte command = ((SkillData.ScrollEvent) skill.steps.get(i)).type;
                if (command == 0) {
                    SkillTarget target = getTargetInfo(skill.count, val, command);
                    if (target.kind != 0) {
                        switch (target.kind) {
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 7:
                                // The chat message is shown only once per skill
                                if (!messageShown) {
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("voices_of_the_dead"));
                                    messageShown = true;
                                    curstion++;
                                    break;
                                }
                                break;
                            case 9:
                                curstion++;
                                break;
                        }
                        // Effects are skipped entirely when the caster's range is 0. The counting
                        // above still happens.
                        if (source.getRange() != 0) {
                            EffectManager.getInstance().addEffectFromDataAtLevel(source, target.source.getInstance(), target.target.getInstance(), val, (float) effectLevel);
                        }
                    }
                }
            }
            // Sound needs both a counted step and a nonzero caster level.
            if (curstion != 0) {
                if (source.getLevel() != 0) {
                    SePlayer.getInstance().playItem(source, 0);
                }
            }
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skill.tag);
        }
    }

    /**
     * Kind 1 announces the boost. Kinds 1, 5 and 9 each count toward the sound. The range and
     * level checks work as in applySkillSound.
     */
    public void applySkillBoost(boolean showMessage, boolean critical, int effectLevel, BattleActor source, SceneObject sourceTarget, SkillData skill) {
        try {
            prepareSkills(skill);
            int currcnt = 0;
            for (int i = 0; i < skill.steps.size(); i++) {
                int val = ((SkillData.ScrollEvent) skill.steps.get(i)).value;
                byte command = ((SkillData.ScrollEvent) skill.steps.get(i)).type;
                if (command == 0) {
                    SkillTarget target = getTargetInfo(skill.count, val, command);
                    if (target.kind != 0) {
                        switch (target.kind) {
                            case 1:
                                sendMessage(formatSkillUseExclamation(source.getName()), effectLevel, true);
                                sendMessage(ISFramework.getString("skill_force_boost"), effectLevel, true);
                                currcnt++;
                                break;
                            case 5:
                            case 9:
                                currcnt++;
                                break;
                        }
                        if (source.getRange() != 0) {
                            EffectManager.getInstance().addEffectFromDataAtLevel(source, target.source.getInstance(), target.target.getInstance(), val, (float) effectLevel);
                        }
                    }
                }
            }
            if (currcnt != 0) {
                if (source.getLevel() != 0) {
                    SePlayer.getInstance().playItem(source, 0);
                }
            }
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skill.tag);
        }
    }

    /**
     * Reports skill damage. A first pass reads flag steps, and a second pass shows each hit of
     * type 1.
     */
    public void applySkillUse(boolean showMessage, boolean critical, int effectLevel, BattleActor source, SceneObject sourceTarget, SkillData skill) {
        try {
            prepareSkills(skill);
            Vector dependentSkills = new Vector<>();
            dependentSkills.clear();
            boolean modDOTdmgInd = false;
            boolean specialHit = false;
            boolean limitBreakIdleExp = false;
            // The flags are gathered before any hit is shown, so a flag step placed after a hit
            // still changes that hit's text.
            for (int i = 0; i < skill.steps.size(); i++) {
                int val = ((SkillData.ScrollEvent) skill.steps.get(i)).value;
                byte command = ((SkillData.ScrollEvent) skill.steps.get(i)).type;
                switch (command) {
                    // Type 3 sets the overheat note only when the step value equals the player's
                    // job id.
                    case 3:
                        if (val == PlayerActor.getInstance2().getJobId()) {
                            limitBreakIdleExp = true;
                            break;
                        }
                        break;
                    case 4:
                        specialHit = true;
                        break;
                    case 40:
                        modDOTdmgInd = true;
                        break;
                }
            }
            boolean se = false;
            for (int i2 = 0; i2 < skill.steps.size(); i2++) {
                int val2 = ((SkillData.ScrollEvent) skill.steps.get(i2)).value;
                int value3 = ((SkillData.ScrollEvent) skill.steps.get(i2)).duration;
                byte command2 = ((SkillData.ScrollEvent) skill.steps.get(i2)).type;
                // Every step, whatever its type, may add a pending message. These are sent only
                // when a kind 10 hit arrives, then cleared so they print once.
                dependentSkills = collectSkillMessage((SkillData.ScrollEvent) skill.steps.get(i2), dependentSkills);
                if (command2 == 1) {
                    SkillTarget target = getTargetInfo(skill.count, val2, command2);
                    if (target.kind != 0) {
                        switch (target.kind) {
                            // Kind 10 is a hit by the caster: it posts the use message and damage
                            // line, shows number style 1 and records the damage. The step's
                            // duration is the damage amount.
                            case 10:
                                sendAllMessages(dependentSkills);
                                dependentSkills.clear();
                                sendMessage(String.format(ISFramework.getString("format_skill_use_skill_exclamation"), source.getName()), effectLevel, true);
                                sendMessage(formatDamageText(target.target.getName(), value3, modDOTdmgInd), effectLevel, true);
                                DamageTextManager.addCenteredText(target.target.getInstance(), value3, effectLevel, (byte) 1, specialHit, modDOTdmgInd);
                                BalanceDataMenu.getInstance().addDamageSimple(val2, BalanceDataMenu.DamageKind.SKILL_DAMAGE, source.getLimit(), false, value3);
                                // Kind 11 is a hit via another source and is not recorded in the
                                // balance data.
                                break;
                            case 11:
                                sendMessage(formatTargetUseExclamation(target.source.getName(), source.getName()), effectLevel, true);
                                sendMessage(formatDamageToFromByFlags(target.source.getName(), target.target.getName(), value3, false, modDOTdmgInd), effectLevel, true);
                                DamageTextManager.addCenteredText(target.target.getInstance(), value3, effectLevel, (byte) 2, specialHit, modDOTdmgInd);
                                break;
                            // Kind 12 shows nothing itself, but still reaches the effect and sound
                            // below.
                            case 12:
                                break;
                            // Any other kind skips the effect and the sound for this step.
                            default:
                                continue;
                        }
                        EffectManager.getInstance().addEffectFromDataAtLevel(source, target.target.getInstance(), target.target.getInstance(), val2, (float) effectLevel);
                        // The sound plays once, after the first shown effect. Its id is
                        // effectLevel.
                        if (!se) {
                            SePlayer.getInstance().playItem(source, effectLevel);
                            se = true;
                        }
                    }
                }
            }
            // Posted after all hits so it ends the chat block.
            if (limitBreakIdleExp) {
                sendMessage(ISFramework.getString("skill_limit_break_overheat"), effectLevel, true);
            }
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skill.tag);
        }
    }

    /**
     * Like applySkillUse, but the flags come from types 7 and 40. Every hit also adds a second
     * blade effect from a copy of the caster.
     */
    public void applyPoisonBlade(boolean showMessage, boolean showName, int effectLevel, BattleActor source, SceneObject sourceTarget, SkillData skill) {
        try {
            Vector dependentSkills = new Vector<>();
            dependentSkills.clear();
            prepareSkills(skill);
            boolean poisoned = false;
            boolean shieldBreak = false;
            for (int i = 0; i < skill.steps.size(); i++) {
                SkillData.ScrollEvent event = (SkillData.ScrollEvent) skill.steps.get(i);
                byte command = event.type;
                switch (command) {
                    case 7:
                        poisoned = true;
                        break;
                    case 40:
                        shieldBreak = true;
                        break;
                }
            }
            boolean messageSent = false;
            boolean se = false;
            for (int i2 = 0; i2 < skill.steps.size(); i2++) {
                int val = ((SkillData.ScrollEvent) skill.steps.get(i2)).value;
                int duration = ((SkillData.ScrollEvent) skill.steps.get(i2)).duration;
                byte command2 = ((SkillData.ScrollEvent) skill.steps.get(i2)).type;
                dependentSkills = collectSkillMessage((SkillData.ScrollEvent) skill.steps.get(i2), dependentSkills);
                if (command2 == 1) {
                    SkillTarget target = getTargetInfo(skill.count, val, command2);
                    if (target.kind != 0) {
                        switch (target.kind) {
                            case 10:
                                // The header lines are sent once per skill, at whichever of kind
                                // 10 or 11 comes first. Later hits only add their damage line.
                                if (!messageSent) {
                                    sendAllMessages(dependentSkills);
                                    dependentSkills.clear();
                                    sendMessage(formatSkillUseExclamation(source.getName()), effectLevel, true);
                                    sendMessage(ISFramework.getString("consumed_poison_blade"), effectLevel, true);
                                    messageSent = true;
                                }
                                sendMessage(formatDamageByFlags(target.target.getName(), duration, poisoned, shieldBreak), effectLevel, true);
                                DamageTextManager.addCenteredText(target.target.getInstance(), duration, effectLevel, (byte) 1, poisoned, shieldBreak);
                                BalanceDataMenu.getInstance().addDamageSimple(val, BalanceDataMenu.DamageKind.SKILL_DAMAGE, source.getLimit(), poisoned, duration);
                                // Added on every kind 10 hit, not just the first.
                                VicinageManager.getInstance().addDraw(skill.count, effectLevel, EffectScheduler.EffectType.EFFECT_VENOMA_DANCE);
                                break;
                            case 11:
                                if (!messageSent) {
                                    sendMessage(formatTargetUseExclamation(target.source.getName(), source.getName()), effectLevel, true);
                                    sendMessage(ISFramework.getString("consumed_poison_blade"), effectLevel, true);
                                    messageSent = true;
                                }
                                sendMessage(formatDamageToFromByFlags(target.source.getName(), target.target.getName(), duration, poisoned, shieldBreak), effectLevel, true);
                                DamageTextManager.addCenteredText(target.target.getInstance(), duration, effectLevel, (byte) 2, poisoned, shieldBreak);
                                break;
                            // Kind 12 shows only number style 15, with no chat line.
                            case 12:
                                DamageTextManager.addCenteredText(target.target.getInstance(), duration, effectLevel, (byte) 15, poisoned, shieldBreak);
                                break;
                        }
                        // The sound is started before the first effects, not after them.
                        if (!se) {
                            SePlayer.getInstance().playItem(source, effectLevel);
                            se = true;
                        }
                        EffectManager.getInstance().addEffectFromDataAtLevel(source, target.source.getInstance(), target.target.getInstance(), val, (float) effectLevel);
                        // A copy of the caster plays the extra blade effect 7029 as well
                        BattleActor dup = source.copy();
                        // The range is set on the copy instead of on source, which is also used
                        // for the effect just above.
                        dup.setRange(7029);
                        EffectManager.getInstance().addEffectFromDataAtLevel(dup, target.source.getInstance(), target.target.getInstance(), val, (float) effectLevel);
                    }
                }
            }
        } catch (Exception e) {
            // Failures here go to loadNativeLibrary with the skill tag instead of CrashReporter.
            NativeConnection.loadNativeLibrary("skl = " + skill.tag);
        }
    }
}
