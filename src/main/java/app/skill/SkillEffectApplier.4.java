package app.skill;

import app.config.CrashReporter;
import app.config2.VicinageManager;
import app.player.PlayerActor;
import app.player.SceneObject;
import app.ui.BalanceDataMenu;
import app.ui.DamageTextManager;
import app.ui.EffectManager;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeGraphics;
import java.util.Vector;

public class SkillEffectApplier {

    /**
     * Per-step result of getTargetInfo: kind selects which message and damage text a step
     * produces, and zero means the step has no target to show.
     */
    private class SkillTarget {
        public SceneObject source = new SceneObject();
        public SceneObject target = new SceneObject();
        public int power = 0;
        public int kind = 0;
        public int count = 0;
        public byte flags = 0;
    }

    /**
     * Shows a damage skill step by step: steps of type 1 whose target kind is 10, 11 or 12 get
     * chat messages, floating damage text and an effect on the target; all other steps only feed
     * the queued message list.
     */
    public void applySkillAttack(boolean firstFlag, boolean secondFlag, int messageType, BattleActor actor, SceneObject targetObject, SkillData skill) {
        try {
            Vector messages = new Vector();
            messages.clear();
            this.prepareSkills(skill);
            boolean hasType4 = false;
            boolean hasType40 = false;
            boolean headerSent = false;

            // hasType4 and hasType40 are set as the loop reaches those steps, so a type 1 step
            // only sees the flags of steps that come before it in the list.
            for (int index = 0; index < skill.steps.size(); ++index) {
                int value = ((SkillData.ScrollEvent) skill.steps.get(index)).value;
                int duration = ((SkillData.ScrollEvent) skill.steps.get(index)).duration;
                byte type = ((SkillData.ScrollEvent) skill.steps.get(index)).type;
                messages = this.collectSkillMessage((SkillData.ScrollEvent) skill.steps.get(index), messages);
                switch (type) {
                    case 4:
                        hasType4 = true;
                        break;
                    case 40:
                        hasType40 = true;
                }

                if (type == 1) {
                    SkillTarget info = this.getTargetInfo(skill.count, value, type);
                    if (info.kind != 0) {
                        switch (info.kind) {
                            case 10:
                                // Queued messages are flushed before the first damage line so they
                                // appear above it, and the list is cleared so the same entries are
                                // not sent twice.
                                this.sendAllMessages(messages);
                                messages.clear();
                                // headerSent keeps the "skill used" line to one per call even when
                                // several steps hit a target.
                                if (!headerSent) {
                                    this.sendMessage(this.formatSkillUseExclamation(actor.getName()), messageType, true);
                                    headerSent = true;
                                }

                                this.sendMessage(this.formatDamageText(info.target.getName(), duration, hasType40), messageType, true);
                                DamageTextManager.addCenteredText(info.target.getInstance(), duration, messageType, (byte) 1, hasType4, hasType40);
                                // Only kind 10 is recorded in the balance menu; kinds 11 and 12
                                // show text but add no damage entry.
                                BalanceDataMenu.getInstance().addDamageSimple(value, BalanceDataMenu.DamageKind.SKILL_DAMAGE, actor.getLimit(), false, duration);
                                break;
                            case 11:
                                if (!headerSent) {
                                    this.sendMessage(this.formatTargetUseExclamation(info.source.getName(), actor.getName()), messageType, true);
                                    headerSent = true;
                                }

                                this.sendMessage(this.formatDamageToFromText(info.source.getName(), info.target.getName(), duration, hasType40), messageType, true);
                                DamageTextManager.addCenteredText(info.target.getInstance(), duration, messageType, (byte) 2, hasType4, hasType40);
                                break;
                            case 12:
                                DamageTextManager.addCenteredText(info.target.getInstance(), duration, messageType, (byte) 15, hasType4, hasType40);
                                break;
                            default:
                                break;
                        }

                        // Runs for every nonzero kind, including kinds other than 10, 11 and 12
                        // that send no message.
                        EffectManager.getInstance().addEffectFromDataAtLevel(actor, info.target.getInstance(), info.target.getInstance(), value, messageType);
                    }
                }
            }

            SePlayer.getInstance().playItem(actor, messageType);
        } catch (Exception e) {
            NativeConnection.log("skl = " + skill.tag);
        }

    }

    /**
     * Like applySkillAttack, but the effect is drawn from source to target with a copy of the
     * actor whose range comes from the last type 12 step, so the caller's actor is left unchanged.
     */
    public void applySkillWithEffect(boolean firstFlag, boolean secondFlag, int messageType, BattleActor actor, SceneObject targetObject, SkillData skill) {
        try {
            this.prepareSkills(skill);
            Vector messages = new Vector();
            messages.clear();
            BattleActor effectActor = actor.copy();
            // 7482 means no step of type 12 was found
            int rangeKey = 7482;
            boolean hasType4 = false;
            boolean hasType40 = false;

            int index;
            // This first pass only scans for flags and the range key, so every type 1 step in the
            // second loop sees hasType4 and hasType40 for the whole skill, not just the earlier
            // steps.
            for (index = 0; index < skill.steps.size(); ++index) {
                byte type = ((SkillData.ScrollEvent) skill.steps.get(index)).type;
                switch (type) {
                    case 4:
                        hasType4 = true;
                        break;
                    case 12:
                        // If several steps have type 12, the last one wins.
                        rangeKey = ((SkillData.ScrollEvent) skill.steps.get(index)).duration;
                        break;
                    case 40:
                        hasType40 = true;
                }
            }

            // Only the four listed keys map to a range; any other type 12 value sets range 0,
            // which suppresses the effect below, while a skill with no type 12 step gets 7023.
            if (rangeKey != 7482) {
                switch (rangeKey) {
                    case 27935:
                        effectActor.setRange(1001);
                        break;
                    case 27936:
                        effectActor.setRange(2001);
                        break;
                    case 27937:
                        effectActor.setRange(3001);
                        break;
                    case 27938:
                        effectActor.setRange(4002);
                        break;
                    default:
                        effectActor.setRange(0);
                }
            } else {
                effectActor.setRange(7023);
            }

            for (index = 0; index < skill.steps.size(); ++index) {
                int value = ((SkillData.ScrollEvent) skill.steps.get(index)).value;
                int duration = ((SkillData.ScrollEvent) skill.steps.get(index)).duration;
                byte type = ((SkillData.ScrollEvent) skill.steps.get(index)).type;
                messages = this.collectSkillMessage((SkillData.ScrollEvent) skill.steps.get(index), messages);
                if (type == 1) {
                    SkillTarget info = this.getTargetInfo(skill.count, value, type);
                    switch (info.kind) {
                        case 10:
                            this.sendAllMessages(messages);
                            messages.clear();
                            // Unlike applySkillAttack there is no headerSent guard, so the "skill
                            // used" line repeats for every kind 10 or 11 step.
                            this.sendMessage(this.formatSkillUseExclamation(actor.getName()), messageType, true);
                            this.sendMessage(this.formatDamageText(info.target.getName(), duration, hasType40), messageType, true);
                            DamageTextManager.addCenteredText(info.target.getInstance(), duration, messageType, (byte) 1, hasType4, hasType40);
                            BalanceDataMenu.getInstance().addDamageSimple(value, BalanceDataMenu.DamageKind.SKILL_DAMAGE, actor.getLimit(), false, duration);
                            break;
                        case 11:
                            this.sendMessage(this.formatTargetUseExclamation(info.source.getName(), actor.getName()), messageType, true);
                            this.sendMessage(this.formatDamageToFromText(info.source.getName(), info.target.getName(), duration, hasType40), messageType, true);
                            DamageTextManager.addCenteredText(info.target.getInstance(), duration, messageType, (byte) 2, hasType4, hasType40);
                            break;
                        case 12:
                            DamageTextManager.addCenteredText(info.target.getInstance(), duration, messageType, (byte) 15, hasType4, hasType40);
                            break;
                        default:
                            // continue skips the effect for unknown kinds, including kind 0, so
                            // only kinds 10, 11 and 12 can add an effect here.
                            continue;
                    }

                    // Range 0 comes from an unmapped type 12 key and means no visual effect is
                    // drawn.
                    if (effectActor.getRange() != 0) {
                        EffectManager.getInstance().addEffectFromDataAtLevel(effectActor, info.source.getInstance(), info.target.getInstance(), value, messageType);
                    }
                }
            }

            SePlayer.getInstance().playItem(actor, messageType);
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skill.tag);
        }

    }

    /**
     * Shows a recovery skill: type 0 steps of kind 1 heal the local player once per call, and kind
     * 5 steps show a green amount over the source object.
     */
    public void applySkillRecovery(boolean firstFlag, boolean secondFlag, int messageType, BattleActor actor, SceneObject targetObject, SkillData skill) {
        try {
            this.prepareSkills(skill);
            boolean headerSent = false;

            for (int index = 0; index < skill.steps.size(); ++index) {
                int value = ((SkillData.ScrollEvent) skill.steps.get(index)).value;
                int amount = ((SkillData.ScrollEvent) skill.steps.get(index)).duration;
                byte type = ((SkillData.ScrollEvent) skill.steps.get(index)).type;
                if (type == 0) {
                    SkillTarget info = this.getTargetInfo(skill.count, value, type);
                    if (info.kind != 0) {
                        switch (info.kind) {
                            case 1:
                                if (!headerSent) {
                                    this.sendMessage(this.formatSkillUseExclamation(actor.getName()), messageType, true);
                                    // A zero or negative amount skips the heal display and the
                                    // balance record, but still counts as the header being sent,
                                    // so later kind 1 steps add nothing.
                                    if (amount > 0) {
                                        PlayerActor.getInstance2().showHealEffect(amount);
                                        BalanceDataMenu.getInstance().recordAilmentDamage(BalanceDataMenu.DamageKind.SKILL_RECOVERY, skill.tag, amount);
                                    }
                                    headerSent = true;
                                }
                                break;
                            case 5:
                                if (amount > 0) {
                                    // -16711936 is the ARGB int 0xFF00FF00, opaque green.
                                    DamageTextManager.addTextAt(info.source.getInstance(), -16711936, amount, 200, (byte) 1);
                                    BalanceDataMenu.getInstance().recordAilmentDamage(BalanceDataMenu.DamageKind.SKILL_RECOVERY, skill.tag, amount);
                                }
                        }

                        // Effects run for every nonzero kind, but only when the actor has a
                        // nonzero range.
                        if (actor.getRange() != 0) {
                            EffectManager.getInstance().addEffectFromDataAtLevel(actor, info.source.getInstance(), info.target.getInstance(), value, messageType);
                        }
                    }
                }
            }
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skill.tag);
        }

    }

    /**
     * Every apply method except applySkillAura calls this first, so steps added by addDefaultEntry
     * are seen by all their loops.
     */
    public void prepareSkills(SkillData skill) {
        this.addDefaultEntry(skill);
    }

    /**
     * Shows a buff skill: each targeted type 0 step sends a message and puts the effect on the
     * player found by skill.count, not on the step's own target.
     */
    public void applySkillBuff(boolean firstFlag, boolean secondFlag, int messageType, BattleActor actor, SceneObject targetObject, SkillData skill) {
        try {
            this.prepareSkills(skill);
            SceneObject player = VicinageManager.getInstance().findPlayerByIds(skill.count, 0);
            boolean soundPlayed = false;

            for (int index = 0; index < skill.steps.size(); ++index) {
                int value = ((SkillData.ScrollEvent) skill.steps.get(index)).value;
                int duration = ((SkillData.ScrollEvent) skill.steps.get(index)).duration;
                byte type = ((SkillData.ScrollEvent) skill.steps.get(index)).type;
                if (type == 0) {
                    SkillTarget info = this.getTargetInfo(skill.count, value, type);
                    if (info.kind != 0) {
                        switch (info.kind) {
                            case 1:
                                this.sendMessage(this.formatSkillUseExclamation(actor.getName()), messageType, true);
                                break;
                            case 5:
                                this.sendMessage(this.formatTargetUseExclamation(info.source.getName(), actor.getName()), messageType, true);
                        }

                        // The sound plays at most once and before any effect is added, not after
                        // the loop as in the damage methods.
                        if (!soundPlayed) {
                            SePlayer.getInstance().playItem(actor, 0);
                            soundPlayed = true;
                        }

                        // If no player matches skill.count, messages and sound still go out but no
                        // effect is drawn.
                        if (player != null) {
                            EffectManager.getInstance().addEffectFromDataAtLevel(actor, player.getInstance(), player.getInstance(), value, messageType);
                        }
                    }
                }
            }
        } catch (Exception e) {
            NativeConnection.log("skl = " + skill.tag);
        }

    }

    /**
     * Aura skill: unlike the other methods this does not call prepareSkills, and the first pass
     * runs outside the try, so an error there reaches the caller instead of the crash reporter.
     */
    public void applySkillAura(boolean firstFlag, boolean secondFlag, int messageType, BattleActor actor, SceneObject targetObject, SkillData skill) {
        Vector messages = new Vector();
        boolean hasType4 = false;
        boolean hasType40 = false;

        int index;
        for (index = 0; index < skill.steps.size(); ++index) {
            int value = ((SkillData.ScrollEvent) skill.steps.get(index)).value;
            int duration = ((SkillData.ScrollEvent) skill.steps.get(index)).duration;
            byte type = ((SkillData.ScrollEvent) skill.steps.get(index)).type;
            // All messages are collected before any step is handled, so the first kind 10 step
            // flushes the whole skill's queue at once.
            messages = this.collectSkillMessage((SkillData.ScrollEvent) skill.steps.get(index), messages);
            switch (type) {
                case 4:
                    hasType4 = true;
                    break;
                case 40:
                    hasType40 = true;
            }
        }

        try {
            for (index = 0; index < skill.steps.size(); ++index) {
                int value = ((SkillData.ScrollEvent) skill.steps.get(index)).value;
                int damage = ((SkillData.ScrollEvent) skill.steps.get(index)).duration;
                damage = ((SkillData.ScrollEvent) skill.steps.get(index)).duration;
                byte type = ((SkillData.ScrollEvent) skill.steps.get(index)).type;
                // type 6 is handled as type 1 with the full damage message
                int fullMessage = 0;
                if (type == 6) {
                    type = 1;
                    fullMessage = 1;
                }

                // Unlike the other methods there is no type filter here; every step is looked up
                // and any nonzero kind produces output.
                SkillTarget info = this.getTargetInfo(skill.count, value, type);
                if (info.kind != 0) {
                    switch (info.kind) {
                        case 1:
                            this.sendMessage(this.formatSkillUseExclamation(actor.getName()), messageType, true);
                            this.sendMessage(String.format(ISFramework.getString("skill_A_aura_espada"), info.target.getName(), actor.getName()), messageType, true);
                            break;
                        case 3:
                            this.sendMessage(String.format(ISFramework.getString("format_skill_cast_on"), info.target.getName(), actor.getName()), messageType, true);
                            this.sendMessage(String.format(ISFramework.getString("skill_A_aura_espada"), info.target.getName(), actor.getName()), messageType, true);
                            break;
                        case 4:
                            this.sendMessage(this.formatTargetUseExclamation(info.source.getName(), actor.getName()), messageType, true);
                            this.sendMessage(String.format(ISFramework.getString("skill_A_aura_espada"), info.target.getName(), actor.getName()), messageType, true);
                            break;
                        case 7:
                            this.sendMessage(this.formatTargetUseExclamation(info.source.getName(), actor.getName()), messageType, true);
                            this.sendMessage(String.format(ISFramework.getString("skill_A_aura_espada"), info.target.getName(), actor.getName()), messageType, true);
                            break;
                        case 10:
                            this.sendAllMessages(messages);
                            messages.clear();
                            if (fullMessage != 0) {
                                this.sendMessage(this.formatSkillUseExclamation(actor.getName()), messageType, true);
                                this.sendMessage(this.formatDamageText(info.target.getName(), damage, hasType40), messageType, true);
                            } else {
                                this.sendMessage(String.format(ISFramework.getString("skill_A_add_aura_espada"), damage), messageType, true);
                            }

                            DamageTextManager.addCenteredText(info.target.getInstance(), damage, messageType, (byte) 1, hasType4, hasType40);
                            // Kinds 10, 11 and 12 change the caller's actor itself, so the later
                            // addDamageSimple call and the effect below use limit 201 and range
                            // 17371; the caller sees these values after return.
                            actor.setRange(17371);
                            actor.setLimit(201);
                            BalanceDataMenu.getInstance().addDamageSimple(value, BalanceDataMenu.DamageKind.SKILL_DAMAGE, actor.getLimit(), false, damage);
                            break;
                        case 11:
                            this.sendMessage(this.formatTargetUseExclamation(info.source.getName(), actor.getName()), messageType, true);
                            this.sendMessage(this.formatDamageToFromText(info.source.getName(), info.target.getName(), damage, hasType40), messageType, true);
                            DamageTextManager.addCenteredText(info.target.getInstance(), damage, messageType, (byte) 1, hasType4, hasType40);
                            actor.setRange(17371);
                            actor.setLimit(201);
                            break;
                        case 12:
                            DamageTextManager.addCenteredText(info.target.getInstance(), damage, messageType, (byte) 15, hasType4, hasType40);
                            actor.setRange(17371);
                            actor.setLimit(201);
                    }

                    // The effect is added after the switch, so for damage kinds it uses the range
                    // just set on the actor.
                    EffectManager.getInstance().addEffectFromDataAtLevel(actor, info.target.getInstance(), info.target.getInstance(), value, messageType);
                }
            }

            SePlayer.getInstance().playItem(actor, 0);
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skill.tag);
        }

    }

    /**
     * Madness skill: type 3 steps always heal the local player when the amount is positive, before
     * any target check; type 0 and 3 steps with a target then send messages.
     */
    public void applySkillMadness(boolean firstFlag, boolean secondFlag, int messageType, BattleActor actor, SceneObject targetObject, SkillData skill) {
        try {
            this.prepareSkills(skill);
            boolean anyHandled = false;

            for (int index = 0; index < skill.steps.size(); ++index) {
                int value = ((SkillData.ScrollEvent) skill.steps.get(index)).value;
                int amount = ((SkillData.ScrollEvent) skill.steps.get(index)).duration;
                byte type = ((SkillData.ScrollEvent) skill.steps.get(index)).type;
                if (type == 3) {
                    amount = ((SkillData.ScrollEvent) skill.steps.get(index)).duration;
                    if (amount > 0) {
                        PlayerActor.getInstance2().showHealEffect(amount);
                        BalanceDataMenu.getInstance().recordAilmentDamage(BalanceDataMenu.DamageKind.SKILL_RECOVERY, skill.tag, amount);
                    }
                }

                if (type == 0 || type == 3) {
                    SkillTarget info = this.getTargetInfo(skill.count, value, type);
                    if (info.kind != 0) {
                        switch (info.kind) {
                            case 1:
                                this.sendMessage(this.formatSkillUseExclamation(actor.getName()), messageType, true);
                                this.sendMessage(this.formatSkillUseExclamation(ISFramework.getString("skill_loucura_buff")), messageType, true);
                                anyHandled = true;
                                break;
                            case 5:
                                this.sendMessage(this.formatTargetUseExclamation(info.source.getName(), actor.getName()), messageType, true);
                                anyHandled = true;
                                break;
                            case 9:
                                anyHandled = true;
                        }

                        if (actor.getRange() != 0) {
                            EffectManager.getInstance().addEffectFromDataAtLevel(actor, info.target.getInstance(), info.target.getInstance(), value, messageType);
                        }
                    }
                }
            }

            // The sound plays only if some step had kind 1, 5 or 9; the heal from type 3 steps has
            // already been shown either way.
            if (!anyHandled) {
                return;
            }

            // An actor at level 0 never plays the sound.
            if (actor.getLevel() != 0) {
                SePlayer.getInstance().playItem(actor, 0);
            }
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skill.tag);
        }

    }

    /**
     * Fairy Wind: messages go out only once, from whichever of kind 1 or 4 comes first, but every
     * step with a nonzero kind adds an effect regardless of its type.
     */
    public void applySkillFairyWind(boolean firstFlag, boolean secondFlag, int messageType, BattleActor actor, SceneObject targetObject, SkillData skill) {
        try {
            Vector messages = new Vector();
            messages.clear();
            this.prepareSkills(skill);
            boolean messageSent = false;
            boolean anyEffect = false;

            for (int index = 0; index < skill.steps.size(); ++index) {
                int value = ((SkillData.ScrollEvent) skill.steps.get(index)).value;
                int duration = ((SkillData.ScrollEvent) skill.steps.get(index)).duration;
                byte type = ((SkillData.ScrollEvent) skill.steps.get(index)).type;
                messages = this.collectSkillMessage((SkillData.ScrollEvent) skill.steps.get(index), messages);
                SkillTarget info = this.getTargetInfo(skill.count, value, type);
                if (info.kind != 0) {
                    switch (info.kind) {
                        case 1:
                            if (!messageSent) {
                                // Only the kind 1 path flushes queued messages; if kind 4 comes
                                // first, the queue is never sent.
                                this.sendAllMessages(messages);
                                messages.clear();
                                this.sendMessage(this.formatSkillUseExclamation(actor.getName()), messageType, true);
                                this.sendMessage(ISFramework.getString("skill_activate_fairywind"), messageType, true);
                                messageSent = true;
                            }
                            break;
                        case 4:
                            if (!messageSent) {
                                this.sendMessage(this.formatTargetUseExclamation(info.source.getName(), actor.getName()), messageType, true);
                                this.sendMessage(ISFramework.getString("skill_activate_fairywind"), messageType, true);
                                messageSent = true;
                            }
                            break;
                        default:
                            break;
                    }

                    EffectManager.getInstance().addEffectFromDataAtLevel(actor, info.target.getInstance(), info.target.getInstance(), value, messageType);
                    anyEffect = true;
                }
            }

            // No sound plays if no step had a target.
            if (!anyEffect) {
                return;
            }

            SePlayer.getInstance().playItem(actor, messageType);
        } catch (Exception e) {
            NativeConnection.log("skl = " + skill.tag);
        }

    }

    /**
     * The effect length is read from the actor's effect file once and used both for every effect
     * and as the sound argument; for example a value of 1.5 gives 150.
     */
    public void applySkillEffect(boolean firstFlag, boolean secondFlag, int messageType, BattleActor actor, SceneObject targetObject, SkillData skill) {
        try {
            this.prepareSkills(skill);
            int effectLength = (int) (NativeGraphics.loadD4DMBACZip("effect.zip", "effect_" + actor.getRange() + ".d4d", 0, 2.0F) * 100.0F);

            for (int index = 0; index < skill.steps.size(); ++index) {
                int value = ((SkillData.ScrollEvent) skill.steps.get(index)).value;
                int duration = ((SkillData.ScrollEvent) skill.steps.get(index)).duration;
                byte type = ((SkillData.ScrollEvent) skill.steps.get(index)).type;
                if (type == 0) {
                    SkillTarget info = this.getTargetInfo(skill.count, value, type);
                    switch (info.kind) {
                        case 1:
                            // No break: kind 1 sends the message and then falls through to add the
                            // effect, as kinds 5 and 9 do.
                            this.sendMessage(actor.getName() + ISFramework.getString("skill_bikkuri"), messageType, true);
                        case 5:
                        case 9:
                            EffectManager.getInstance().addEffectFromDataFull(actor, info.source.getInstance(), info.target.getInstance(), null, null, value, messageType, effectLength, value);
                    }
                }
            }

            SePlayer.getInstance().playItem(actor, effectLength);
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skill.tag);
        }

    }

    /**
     * Heal skill: one "skill used" line per call, picked by whichever of kinds 1, 2, 4 or 5 is
     * seen first; kind 9 counts as handled without a message.
     */
    public void applySkillHeal(boolean firstFlag, boolean secondFlag, int messageType, BattleActor actor, SceneObject targetObject, SkillData skill) {
        try {
            this.prepareSkills(skill);
            boolean anyHandled = false;
            boolean messageSent = false;

            int index;
            for (index = 0; index < skill.steps.size(); ++index) {
                int value = ((SkillData.ScrollEvent) skill.steps.get(index)).value;
                int duration = ((SkillData.ScrollEvent) skill.steps.get(index)).duration;
                byte type = ((SkillData.ScrollEvent) skill.steps.get(index)).type;
                if (type == 0) {
                    SkillTarget info = this.getTargetInfo(skill.count, value, type);
                    if (info.kind != 0) {
                        switch (info.kind) {
                            case 1:
                            case 2:
                                if (!messageSent) {
                                    this.sendMessage(this.formatSkillUseExclamation(actor.getName()), messageType, true);
                                    anyHandled = true;
                                    messageSent = true;
                                }
                                break;
                            case 4:
                            case 5:
                                if (!messageSent) {
                                    this.sendMessage(this.formatTargetUseExclamation(info.source.getName(), actor.getName()), messageType, true);
                                    anyHandled = true;
                                    messageSent = true;
                                }
                                break;
                            case 9:
                                anyHandled = true;
                        }

                        // Effects run for every nonzero kind, including ones not in the switch,
                        // but only when the actor has a nonzero range.
                        if (actor.getRange() != 0) {
                            EffectManager.getInstance().addEffectFromDataAtLevel(actor, info.source.getInstance(), info.target.getInstance(), value, messageType);
                        }
                    }
                }
            }

            if (!anyHandled) {
                return;
            }

            if (actor.getLevel() != 0) {
                SePlayer.getInstance().playItem(actor, 0);
            }
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skill.tag);
        }

    }

}
