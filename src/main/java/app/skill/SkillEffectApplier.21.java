package app.skill;

import app.renbetra.ScriptManager;
import app.config.CrashReporter;
import app.config.ReportConfig;
import app.player.PlayerActor;
import app.player.SceneObject;
import app.ui.BalanceDataMenu;
import app.ui.BalanceDataMenu.DamageKind;
import app.ui.ChatLogView;
import app.ui.DamageTextManager;
import app.ui.EffectManager;
import audio.SePlayer;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import java.util.Vector;

public class SkillEffectApplier {
    private class SkillTarget {
        public SceneObject source = new SceneObject();
        public SceneObject target = new SceneObject();
        public int power = 0;
        public int kind = 0;
        public int count = 0;
        public byte flags = 0;
    }

    public void applySkillHits(boolean isPlayer, boolean isEnemy, int index, CharacterStats actor, SceneObject target, Sequence skill) {
        try {
            Vector messages = new Vector();
            this.prepareSkills(skill);

            // One flag per effect slot, so each slot's effect plays at most once per call however
            // many hit steps share it. The size is half the step count, with a floor of 1 so an
            // empty or one-step sequence still gets a slot 0.
            boolean[] handledEffect = new boolean[Math.max(1, skill.steps.size() / 2)];
            int effectIndex = 0;
            boolean hasNumberEntry = false;
            boolean hasSkillEntry = false;

            for (int i = 0; i < skill.steps.size(); ++i) {
                int step = ((Sequence.Step) skill.steps.get(i)).value;
                int value = ((Sequence.Step) skill.steps.get(i)).duration;
                byte type = ((Sequence.Step) skill.steps.get(i)).type;

                // Messages build up across steps and are only sent when a kind-10 hit arrives. A
                // sequence with no kind-10 hit never sends the collected lines.
                messages = this.collectSkillMessage((Sequence.Step) skill.steps.get(i), messages);

                switch (type) {
                    // Type 4 and type 40 only switch flags on; nothing switches them off. From
                    // this step onward, every damage text and message in this call is styled with
                    // them.
                    case 4 -> hasNumberEntry = true;
                    case 3 -> {
                        // The effect mode only changes when the sequence's count equals the local
                        // player's job id. Other sequences leave the player's effect state as it
                        // is.
                        if (skill.count == PlayerActor.getInstance2().getJobId()) {
                            PlayerActor.getInstance2().effectMode = value;
                            PlayerActor.getInstance2().playEffect(true);
                        }
                    }
                    // Type 29 sets the effect slot for every later step in the loop, not just the
                    // next one. A step placed before it still uses the earlier slot.
                    case 29 -> effectIndex = value;
                    case 40 -> hasSkillEntry = true;
                }

                if (type == 1) {
                    SkillTarget info = this.getTargetInfo(skill.count, step, type);

                    if (info.kind != 0) {
                        switch (info.kind) {
                            case 10 -> {
                                for (int j = 0; j < messages.size(); ++j) {
                                    if (effectIndex == 0) {
                                        this.sendMessage((String) messages.get(j), 0, true);
                                    } else {
                                        // A nonzero effect slot shifts the channel by whole
                                        // thousands. For example, slot 2 with index 7 sends on
                                        // 2007, which keeps it apart from the plain index range
                                        // that slot 0 uses.
                                        this.sendLocalMessage((String) messages.get(j), effectIndex * 1000 + index, true);
                                    }
                                }
                                // The buffer is cleared before the damage line is sent, so the
                                // collected lines come before the damage text and are not sent a
                                // second time by a later kind-10 hit.
                                messages.clear();

                                String message = this.formatDamageText(info.target.getName(), value, hasSkillEntry);
                                int sound = index;
                                if (effectIndex == 0) {
                                    this.sendMessage(message, sound, true);
                                } else {
                                    this.sendLocalMessage(message, effectIndex * 1000 + sound, true);
                                }

                                byte kind = 1;
                                DamageTextManager.addCenteredText(info.target.getPosition(), value, index + effectIndex * 1000, kind, hasNumberEntry, hasSkillEntry);
                                BalanceDataMenu.getInstance().addDamageSimple(step, DamageKind.SKILL_DAMAGE, actor.getLimit(), false, value);
                                // The combo count is overwritten with the actor's limit rather
                                // than added to, so it shows the most recent kind-10 hit.
                                PlayerActor.getInstance2().comboCount = actor.getLimit();

                                ScriptManager.getInstance().getState().getFixed50(0);
                            }
                            case 11 -> {
                                String message = this.formatDamageToFromText(info.source.getName(), info.target.getName(), value, hasSkillEntry);
                                int sound = index;
                                if (effectIndex == 0) {
                                    this.sendMessage(message, sound, true);
                                } else {
                                    this.sendLocalMessage(message, effectIndex * 1000 + sound, true);
                                }

                                byte kind = 2;
                                DamageTextManager.addCenteredText(info.target.getPosition(), value, index + effectIndex * 1000, kind, hasNumberEntry, hasSkillEntry);
                            }
                            case 12 -> {
                                byte kind = 15;
                                DamageTextManager.addCenteredText(info.target.getPosition(), value, index + effectIndex * 1000, kind, hasNumberEntry, hasSkillEntry);
                            }
                        }

                        // The flag is checked after the message and damage-text work, so every hit
                        // still shows its number and log line while only the first hit in a slot
                        // starts the visual effect.
                        if (!handledEffect[effectIndex]) {
                            handledEffect[effectIndex] = true;
                            EffectManager.getInstance().addEffectFromDataAtLevel(actor, info.target.getPosition(), info.target.getPosition(), step, index + effectIndex * 1000);
                        }
                    }
                }
            }

            SePlayer.getInstance().playItem(actor, index);
        } catch (Exception e) {
            // Any exception stops the rest of the sequence. Steps already handled keep their
            // messages and effects, and only the sequence tag is passed on.
            NativeConnection.a("skl = " + skill.tag);
        }
    }

    public void applyBloodthrowSkill(boolean isPlayer, boolean isEnemy, int index, CharacterStats actor, SceneObject target, Sequence skill) {
        try {
            this.prepareSkills(skill);

            for (int i = 0; i < skill.steps.size(); ++i) {
                int step = ((Sequence.Step) skill.steps.get(i)).value;
                int value = ((Sequence.Step) skill.steps.get(i)).duration;
                byte type = ((Sequence.Step) skill.steps.get(i)).type;

                if (type == 0) {
                    SkillTarget info = this.getTargetInfo(skill.count, step, type);
                    if (info.kind != 0) {
                        switch (info.kind) {
                            case 1 -> {
                                this.sendMessage(this.formatSkillUseExclamation(actor.getName()), index, true);
                                this.sendMessage(ISFramework.getString("skill_bloodthrow_log_critical"), index, true);
                                this.sendMessage(ISFramework.getString("skill_bloodthrow_log_bleeding"), index, true);
                            }
                        }

                        EffectManager.getInstance().addEffectFromDataAtLevel(actor, info.target.getPosition(), info.target.getPosition(), step, index);
                    }
                }
            }

            // The sound plays with 0 instead of the caller's index, so it does not depend on the
            // slot the messages used.
            SePlayer.getInstance().playItem(actor, 0);
        } catch (Exception e) {
            NativeConnection.a("skl = " + skill.tag);
        }
    }

    public void applyOverClockSkill(boolean isPlayer, boolean isEnemy, int index, CharacterStats actor, SceneObject target, Sequence skill) {
        try {
            this.prepareSkills(skill);
            int overlocValue = 0;

            // This first pass must finish before any messages go out, because the branches in the
            // second pass depend on the last type-3 value in the whole sequence, not just on
            // earlier steps.
            for (int i = 0; i < skill.steps.size(); ++i) {
                int step = ((Sequence.Step) skill.steps.get(i)).value;
                int value = ((Sequence.Step) skill.steps.get(i)).duration;

                if (((Sequence.Step) skill.steps.get(i)).type == 3) {
                    overlocValue = value;
                    if (step == PlayerActor.getInstance2().getJobId()) {
                        // A negative value is clamped to 0 for the crit count only. The unclamped
                        // value is still kept in overlocValue, because the -1 and -2 branches
                        // below depend on it.
                        if (value < 0) {
                            value = 0;
                        }

                        BattleState.getInstance().setCritCount(value);
                    }
                }
            }

            boolean sent = false;
            boolean hasTarget = false;

            for (int i = 0; i < skill.steps.size(); ++i) {
                int step = ((Sequence.Step) skill.steps.get(i)).value;
                int value = ((Sequence.Step) skill.steps.get(i)).duration;
                byte type = ((Sequence.Step) skill.steps.get(i)).type;

                if (type == 0) {
                    SkillTarget info = this.getTargetInfo(skill.count, step, type);
                    if (info.kind != 0) {
                        switch (info.kind) {
                            case 1 -> {
                                if (!sent) {
                                    // -2 sends nothing but still marks the sequence as handled, so
                                    // no effect or sound plays for this sequence.
                                    if (overlocValue == -2) {
                                        sent = true;
                                        hasTarget = true;
                                    } else {
                                        String message;
                                        if (overlocValue == -1) {
                                            message = String.format(ISFramework.getString("over_clock_receive_recoil_damage_when_attacked"), value);
                                            // The -1 line goes to local channel 100 instead of the
                                            // caller's index.
                                            this.sendLocalMessage(message, 100, true);
                                            sent = true;
                                            hasTarget = true;
                                        } else if (overlocValue == 100) {
                                            message = this.formatSkillUseExclamation(actor.getName());
                                            this.sendMessage(message, index, true);
                                            EffectManager.getInstance().applyDefaultShake();
                                            sent = true;
                                        } else {
                                            message = String.format(ISFramework.getString("over_clock_receive_recoil_damage_on_attack"), value);
                                            this.sendMessage(message, index, true);
                                            // The end-of-concentration line is added when the
                                            // value is 0 or below. It cannot be -1 or -2 here
                                            // because those cases are handled above.
                                            if (overlocValue <= 0) {
                                                message = ISFramework.getString("over_clock_end_of_concentration");
                                                ChatLogView.getInstance().addMessageLevel(8, 0, message, index);
                                            }
                                            sent = true;
                                            hasTarget = true;
                                        }
                                    }
                                }
                            }
                            case 5 -> {
                                if (!sent) {
                                    if (overlocValue != 100) {
                                        sent = true;
                                        hasTarget = true;
                                    } else {
                                        String message = this.formatTargetUseExclamation(info.source.getName(), actor.getName());
                                        this.sendMessage(message, index, true);
                                        sent = true;
                                    }
                                }
                            }
                            // Kind 9 sends no message and only blocks the effect when the value is
                            // not 100.
                            case 9 -> {
                                if (overlocValue != 100) {
                                    hasTarget = true;
                                }
                            }
                        }

                        // hasTarget is shared across steps, so the sound and effect run at most
                        // once per call and only if no earlier step set it.
                        if (!hasTarget) {
                            SePlayer.getInstance().playItem(actor, 0);
                            EffectManager.getInstance().addEffectFromDataAtLevel(actor, info.target.getPosition(), info.target.getPosition(), step, index);
                            hasTarget = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            NativeConnection.a("skl = " + skill.tag);
        }
    }

    public void applySummonDemeritSkill(boolean isPlayer, boolean isEnemy, int index, CharacterStats actor, SceneObject target, Sequence skill) {
        try {
            this.prepareSkills(skill);
            boolean hasTarget = false;

            for (int i = 0; i < skill.steps.size(); ++i) {
                int step = ((Sequence.Step) skill.steps.get(i)).value;
                int value = ((Sequence.Step) skill.steps.get(i)).duration;
                byte type = ((Sequence.Step) skill.steps.get(i)).type;

                if (type == 0) {
                    SkillTarget info = this.getTargetInfo(skill.count, step, type);
                    if (info.kind != 0) {
                        switch (info.kind) {
                            case 1 -> {
                                String message = this.formatSummonSkillUse(actor.getName());
                                this.sendMessage(message, index, true);
                                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("summon_demerit1"));
                                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("summon_demerit2"));
                                hasTarget = true;
                            }
                            case 5, 9 -> hasTarget = true;
                        }

                        // The effect is skipped for a level-0 actor, but the messages above are
                        // still sent.
                        if (actor.getLevel() != 0) {
                            EffectManager.getInstance().addEffectFromDataAtLevel(actor, info.target.getPosition(), info.target.getPosition(), step, index);
                        }
                    }
                }
            }

            // The sound needs both a matched target kind and a nonzero actor status.
            if (hasTarget) {
                if (actor.getStatus() != 0) {
                    SePlayer.getInstance().playItem(actor, 0);
                }
            }
        } catch (Exception e) {
            // This method reports the exception itself rather than only the tag, unlike the
            // methods that use the native call.
            CrashReporter.reportWithMessage(e, "skl = " + skill.tag);
        }
    }

    public void applyDamageSkillWithFlags(boolean isPlayer, boolean isEnemy, int index, CharacterStats actor, SceneObject target, Sequence skill) {
        try {
            this.prepareSkills(skill);
            boolean hasFlag7 = false;
            boolean hasFinal = false;

            for (int i = 0; i < skill.steps.size(); ++i) {
                int step = ((Sequence.Step) skill.steps.get(i)).value;
                int value = ((Sequence.Step) skill.steps.get(i)).duration;
                // amount and value both read the same duration field, and amount is the one used
                // for display.
                int amount = ((Sequence.Step) skill.steps.get(i)).duration;
                byte type = ((Sequence.Step) skill.steps.get(i)).type;
                // These flags are re-checked for every step and never cleared. Once a step
                // matches, the rest of the sequence is styled with the flag.
                if (this.hasEntryOfType7(step, skill)) {
                    hasFlag7 = true;
                }

                if (this.hasSkillTypeForTarget40(step, skill)) {
                    hasFinal = true;
                }

                if (type == 6) {
                    // Type-6 steps are resolved as if they were type 1, so they reach the same
                    // 10/11/12 target kinds as ordinary hits.
                    SkillTarget info = this.getTargetInfo(skill.count, step, 1);
                    if (info.kind != 0) {
                        switch (info.kind) {
                            case 10 -> {
                                // Only type-6 kind-10 hits move the player toward the target
                                // before the messages are sent.
                                PlayerActor.getInstance2().approachTarget(step);
                                this.sendMessage(this.formatSkillUseExclamation(actor.getName()), index, true);
                                this.sendMessage(this.formatDamageByFlags(info.target.getName(), amount, hasFlag7, hasFinal), index, true);
                                DamageTextManager.addCenteredText(info.target.getPosition(), amount, index, (byte) 1, hasFlag7, hasFinal);
                                BalanceDataMenu.getInstance().addDamageSimple(step, DamageKind.SKILL_DAMAGE, actor.getLimit(), false, amount);
                            }
                            case 11 -> {
                                this.sendMessage(this.formatDamageByFlags(info.target.getName(), amount, hasFlag7, hasFinal), index, true);
                                DamageTextManager.addCenteredText(info.target.getPosition(), amount, index, (byte) 1, hasFlag7, hasFinal);
                            }
                            case 12 -> {
                                DamageTextManager.addCenteredText(info.target.getPosition(), amount, index, (byte) 1, hasFlag7, hasFinal);
                            }
                        }

                        EffectManager.getInstance().addEffectFromDataAtLevel(actor, info.target.getPosition(), info.target.getPosition(), step, index);
                    }
                } else if (type == 1) {
                    SkillTarget info = this.getTargetInfo(skill.count, step, type);
                    if (info.kind != 0) {
                        switch (info.kind) {
                            case 10 -> {
                                this.sendMessage(this.formatSkillUseExclamation(actor.getName()), index, true);
                                this.sendMessage(this.formatDamageByFlags(info.target.getName(), amount, hasFlag7, hasFinal), index, true);
                                DamageTextManager.addCenteredText(info.target.getPosition(), amount, index, (byte) 1, hasFlag7, hasFinal);
                                BalanceDataMenu.getInstance().addDamageSimple(step, DamageKind.SKILL_DAMAGE, actor.getLimit(), false, amount);
                            }
                            case 11 -> {
                                this.sendMessage(this.formatDamageByFlags(info.target.getName(), amount, hasFlag7, hasFinal), index, true);
                                DamageTextManager.addCenteredText(info.target.getPosition(), amount, index, (byte) 1, hasFlag7, hasFinal);
                            }
                            case 12 -> {
                                DamageTextManager.addCenteredText(info.target.getPosition(), amount, index, (byte) 1, hasFlag7, hasFinal);
                            }
                        }

                        EffectManager.getInstance().addEffectFromDataAtLevel(actor, info.target.getPosition(), info.target.getPosition(), step, index);
                    }
                }
            }

            SePlayer.getInstance().playItem(actor, 0);
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skill.tag);
        }
    }

    public void applyHealSkill3(boolean isPlayer, boolean isEnemy, int index, CharacterStats actor, SceneObject target, Sequence skill) {
        try {
            this.prepareSkills(skill);
            boolean announced = false;

            for(int i = 0; i < skill.steps.size(); ++i) {
                int step = ((Sequence.Step)skill.steps.get(i)).value;
                int value = ((Sequence.Step)skill.steps.get(i)).duration;
                byte type = ((Sequence.Step)skill.steps.get(i)).type;
                // In release mode 1, the local player's own type-3 entries are recorded with -1 in
                // place of a step id.
                if (ReportConfig.getReleaseMode() == 1 && type == 3 && step == PlayerActor.getInstance2().getJobId()) {
                    BalanceDataMenu.getInstance().recordTypedDamage(-1, DamageKind.SKILL_DAMAGE, actor.getLimit(), false, value);
                }

                if (type == 0) {
                    SkillTarget info = this.getTargetInfo(skill.count, step, type);
                    switch (info.kind) {
                        case 2:
                        case 3:
                            if (!announced) {
                                this.sendMessage(this.formatSkillUseExclamation(actor.getName()), index, true);
                                announced = true;
                            }

                            if (ReportConfig.getReleaseMode() == 1) {
                                if (info.kind == 4) {
                                    BalanceDataMenu.getInstance().recordAilmentDamage(DamageKind.SKILL_RECOVERY, actor.getLimit(), value);
                                }

                                // The summons recovery is recorded when the native lookup for this
                                // step returns 4, separately from the skill recovery check above
                                // it.
                                if (NativeConnection.r(step) == 4) {
                                    BalanceDataMenu.getInstance().recordAilmentDamage(DamageKind.SUMMONS_SKILL_RECOVERY, actor.getLimit(), value);
                                }
                            }

                            this.sendMessage(String.format(ISFramework.getString("format_skill_heal_hp"), info.target.getName(), value), index, true);
                            // -16711936 is opaque green as ARGB (0xFF00FF00), used for heal
                            // numbers.
                            DamageTextManager.addTextAt(info.target.getPosition(), -16711936, value, index, (byte)1);
                            break;
                        case 4:
                        case 5:
                            if (!announced) {
                                String message = this.formatTargetUseExclamation(info.source.getName(), actor.getName());
                                this.sendMessage(message, index, true);
                                announced = true;
                            }

                            this.sendMessage(String.format(ISFramework.getString("format_skill_heal_hp"), info.target.getName(), value), index, true);
                            byte textKind = 1;
                            // The same source is shown with text kind 2 when the kind is 5 and
                            // kind 1 when it is 4.
                            if (info.kind == 5) {
                                textKind = 2;
                            }

                            DamageTextManager.addTextAt(info.target.getPosition(), -16711936, value, index, textKind);
                            break;
                        case 8:
                        case 9:
                            DamageTextManager.addTextAt(info.target.getPosition(), -16711936, value, index, (byte)15);
                            break;
                        // Kind 0 skips the effect call below. Any other kind not listed still
                        // falls through to the effect without a message.
                        case 0:
                            continue;
                        default:
                            break;
                    }

                    // Heal effects run from the source position to the target position. Most other
                    // methods here use the target position for both ends.
                    EffectManager.getInstance().addEffectFromDataAtLevel(actor, info.source.getPosition(), info.target.getPosition(), step, index);
                }
            }

            SePlayer.getInstance().playItem(actor, 0);
        } catch (Exception e) {
            NativeConnection.a("skl = " + skill.tag);
        }

    }

    public void applyPoisonSkill(boolean isPlayer, boolean isEnemy, int index, CharacterStats actor, SceneObject target, Sequence skill) {
        try {
            this.prepareSkills(skill);

            for(int i = 0; i < skill.steps.size(); ++i) {
                int step = ((Sequence.Step)skill.steps.get(i)).value;
                int value = ((Sequence.Step)skill.steps.get(i)).duration;
                byte type = ((Sequence.Step)skill.steps.get(i)).type;
                if (type == 1) {
                    SkillTarget info = this.getTargetInfo(skill.count, step, type);
                    switch (info.kind) {
                        case 10:
                            String message = String.format(ISFramework.getString("format_skill_give_additional_poison_damage"), info.target.getName(), value);
                            this.sendMessage(message, index, true);
                            // Poison numbers always use channel 0 and no sound or visual effect,
                            // whatever index the caller passes.
                            DamageTextManager.addTextAt(info.target.getPosition(), -1022846, value, 0, (byte)1);
                            BalanceDataMenu.getInstance().addDamageSimple(step, DamageKind.SKILL_DAMAGE, actor.getLimit(), false, value);
                            break;
                        case 11:
                            message = String.format(ISFramework.getString("format_skill_give_additional_poison_damage_to_from"), info.source.getName(), info.target.getName(), value);
                            this.sendMessage(message, index, true);
                            DamageTextManager.addTextAt(info.target.getPosition(), -1022846, value, 0, (byte)2);
                            break;
                        case 12:
                            DamageTextManager.addTextAt(info.target.getPosition(), -1022846, value, 0, (byte)15);
                    }
                }
            }
        } catch (Exception e) {
            NativeConnection.a("skl = " + skill.tag);
        }

    }

    public void applyAttackSkill3(boolean isPlayer, boolean isEnemy, int index, CharacterStats actor, SceneObject target, Sequence skill) {
        try {
            Vector messages = new Vector();
            messages.clear();
            this.prepareSkills(skill);
            boolean hasFlag7 = false;
            boolean hasFinal = false;

            int i;
            byte type;
            // A separate first pass collects the flags so that even the first hit is styled by
            // entries that come later in the sequence.
            for(i = 0; i < skill.steps.size(); ++i) {
                type = ((Sequence.Step)skill.steps.get(i)).type;
                switch (type) {
                    case 7:
                        hasFlag7 = true;
                        break;
                    case 40:
                        hasFinal = true;
                }
            }

            boolean announced = false;
            boolean soundPlayed = false;

            for(i = 0; i < skill.steps.size(); ++i) {
                int step = ((Sequence.Step)skill.steps.get(i)).value;
                int value = ((Sequence.Step)skill.steps.get(i)).duration;
                type = ((Sequence.Step)skill.steps.get(i)).type;
                messages = this.collectSkillMessage((Sequence.Step)skill.steps.get(i), messages);
                if (type == 1) {
                    SkillTarget info = this.getTargetInfo(skill.count, step, type);
                    if (info.kind != 0) {
                        switch (info.kind) {
                            case 10:
                                if (!announced) {
                                    // Lines collected before the first kind-10 hit are sent ahead
                                    // of the use line, and only once.
                                    this.sendAllMessages(messages);
                                    messages.clear();
                                    String message = this.formatSkillUseExclamation(actor.getName());
                                    this.sendMessage(message, index, true);
                                    announced = true;
                                }

                                String damageText = this.formatDamageByFlags(info.target.getName(), value, hasFlag7, hasFinal);
                                this.sendMessage(damageText, index, true);
                                DamageTextManager.addCenteredText(info.target.getPosition(), value, index, (byte)1, hasFlag7, hasFinal);
                                // Unlike the other methods, this one passes the type-7 flag into
                                // the balance record.
                                BalanceDataMenu.getInstance().addDamageSimple(step, DamageKind.SKILL_DAMAGE, actor.getLimit(), hasFlag7, value);
                                break;
                            case 11:
                                if (!announced) {
                                    String message = this.formatTargetUseExclamation(info.source.getName(), actor.getName());
                                    this.sendMessage(message, index, true);
                                    announced = true;
                                }

                                String damageToFromText = this.formatDamageToFromByFlags(info.source.getName(), info.target.getName(), value, hasFlag7, hasFinal);
                                this.sendMessage(damageToFromText, index, true);
                                DamageTextManager.addCenteredText(info.target.getPosition(), value, index, (byte)2, hasFlag7, hasFinal);
                                break;
                            case 12:
                                DamageTextManager.addCenteredText(info.target.getPosition(), value, index, (byte)15, hasFlag7, hasFinal);
                        }

                        // The sound plays on the first matched target only, so a many-target hit
                        // does not stack sounds.
                        if (!soundPlayed) {
                            SePlayer.getInstance().playItem(actor, index);
                            soundPlayed = true;
                        }

                        EffectManager.getInstance().addEffectFromDataAtLevel(actor, info.source.getPosition(), info.target.getPosition(), step, index);
                        // The range is set between the two effect calls, so the second effect, on
                        // channel index + 600, reads the new range and the first does not. The
                        // range stays set on the actor after this method returns.
                        actor.setRange(5009);
                        EffectManager.getInstance().addEffectFromDataAtLevel(actor, info.source.getPosition(), info.target.getPosition(), step, index + 600);
                    }
                }
            }

        } catch (Exception e) {
            NativeConnection.a("skl = " + skill.tag);
        }
    }

}
