package app.skill;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import app.config2.VicinageManager;
import app.config.CrashReporter;
import app.player.FieldCharacter;
import app.player.PlayerActor;
import app.player.SceneObject;
import app.ui.BalanceDataMenu;
import app.ui.ChatLogView;
import app.ui.DamageTextManager;
import app.ui.EffectManager;
import audio.SePlayer;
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

    public void applySummonPhantomSkill(boolean flag, boolean secondFlag, int level, BattleActor actor, SceneObject source, SkillData skill) {
        try {
            String phantomName = ISFramework.getString("summon_phantom_name");
            int skillLevel = 0;

            // The skill level is carried by the entry of type 13.
            for(int index = 0; index < skill.steps.size(); ++index) {
                if (((SkillData.ScrollEvent)skill.steps.get(index)).type == 13) {
                    skillLevel = ((SkillData.ScrollEvent)skill.steps.get(index)).duration;
                }
            }

            String skillName;
            switch(skillLevel) {
                case 1:
                    skillName = ISFramework.getString("summon_phantom_skill_lv1");
                    actor.setRange(3002);
                    actor.setLimit(36);
                    break;
                case 2:
                    skillName = ISFramework.getString("summon_phantom_skill_lv2");
                    actor.setRange(2002);
                    actor.setLimit(38);
                    break;
                case 3:
                    skillName = ISFramework.getString("summon_phantom_skill_lv3");
                    actor.setRange(2001);
                    actor.setLimit(32);
                    break;
                // Any level other than 1 to 3 logs a chat message and returns before the actor's
                // offset, range or limit are changed.
                default:
                    ChatLogView.getInstance().addMessage(8, 0, "スケルトンのスキルレベルが登録されていません。");
                    return;
            }

            actor.setOffset(2);
            // Chat lines and damage records are produced only when the caster is the local player.
            // Other casters get only damage text of type 2.
            boolean ownSkill = VicinageManager.getInstance().hasSelfPlayer(skill.count);
            boolean headerSent = false;
            boolean drawAdded = false;

            for(int index = 0; index < skill.steps.size(); ++index) {
                int value = ((SkillData.ScrollEvent)skill.steps.get(index)).value;
                int amount = ((SkillData.ScrollEvent)skill.steps.get(index)).duration;
                byte type = ((SkillData.ScrollEvent)skill.steps.get(index)).type;
                if (type == 1) {
                    SkillTarget info = this.getTargetInfo(skill.count, value, type);
                    // Kind 0 means the target could not be resolved, so the step is skipped.
                    if (info.kind != 0) {
                        boolean hasType7 = this.hasEntryOfType7(value, skill);
                        boolean hasType40 = this.hasSkillTypeForTarget40(value, skill);
                        byte textType;
                        switch(info.kind) {
                            case 11:
                                if (ownSkill) {
                                    if (!headerSent) {
                                        this.sendMessage(this.formatTargetUseExclamation(phantomName, skillName), 0, true);
                                        headerSent = true;
                                    }

                                    this.sendMessage(this.formatDamageToFromByFlags(phantomName, info.target.getName(), amount, hasType7, hasType40), 0, true);
                                    // The actor's limit is set by the level switch above, so the
                                    // recorded damage carries that value, for example 36 at level
                                    // 1.
                                    BalanceDataMenu.getInstance().addDamage(value, BalanceDataMenu.DamageKind.SUMMONS_SKILL_DAMAGE, actor.getLimit(), skillLevel, false, amount);
                                    textType = 1;
                                } else {
                                    textType = 2;
                                }

                                DamageTextManager.addCenteredText(info.target.getInstance(), amount, level, textType, hasType7, hasType40);
                                break;
                            case 12:
                                DamageTextManager.addCenteredText(info.target.getInstance(), amount, level, (byte)15, hasType7, hasType40);
                                break;
                            default:
                                break;
                        }

                        EffectManager.getInstance().addEffectFromDataAtLevel(actor, info.source.getInstance(), info.target.getInstance(), value, level);
                        // The draw entry is added once per skill, using the value and amount from
                        // the first resolved target.
                        if (!drawAdded) {
                            VicinageManager.getInstance().addDraw(skill.count, value, amount, 0, actor.getLimit(), false);
                            drawAdded = true;
                        }
                    }
                }
            }

            SePlayer.getInstance().playItem(actor, 0);
        } catch (Exception e) {
            // Failures are only passed to the native log, tagged with the skill.
            NativeConnection.a("skl = " + skill.tag);
        }
    }

    public void applyExterminationSkill(boolean flag, boolean secondFlag, int level, BattleActor actor, SceneObject source, SkillData skill) {
        try {
            this.prepareSkills(skill);
            boolean found = false;
            boolean logged = false;

            for(int index = 0; index < skill.steps.size(); ++index) {
                int value = ((SkillData.ScrollEvent)skill.steps.get(index)).value;
                byte type = ((SkillData.ScrollEvent)skill.steps.get(index)).type;
                if (type == 0) {
                    SkillTarget info = this.getTargetInfo(skill.count, value, type);
                    if (info.kind != 0) {
                        switch(info.kind) {
                            case 1:
                                if (!logged) {
                                    this.sendMessage(this.formatSkillUseExclamation(actor.getName()), level, true);
                                    this.sendMessage(ISFramework.getString("command_extermination_log"), level, true);
                                    logged = true;
                                }

                                found = true;
                                break;
                            case 5:
                            case 9:
                                found = true;
                                break;
                            default:
                                break;
                        }

                        // Effects are drawn only when the actor's bonus is nonzero, but the found
                        // flag and chat messages do not depend on it.
                        if (actor.getBonus() != 0) {
                            EffectManager.getInstance().addEffectFromDataAtLevel(actor, info.source.getInstance(), info.target.getInstance(), value, level);
                        }
                    }
                }
            }

            // The sound needs at least one target of kind 1, 5 or 9 and a nonzero actor level.
            if (found && actor.getLevel() != 0) {
                SePlayer.getInstance().playItem(actor, 0);
            }
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skill.tag);
        }
    }

    public void applySkillDependence(boolean flag, boolean secondFlag, int level, BattleActor actor, SceneObject source, SkillData skill) {
        try {
            this.prepareSkills(skill);
            String dependenceMessage = "";

            for(int index = 0; index < skill.steps.size(); ++index) {
                int value = ((SkillData.ScrollEvent)skill.steps.get(index)).value;
                int amount = ((SkillData.ScrollEvent)skill.steps.get(index)).duration;
                byte type = ((SkillData.ScrollEvent)skill.steps.get(index)).type;
                switch(type) {
                    case 3:
                        // The amount is stored one-based. After the decrement, 0 to 2 pick a
                        // category name and any other value leaves it empty.
                        --amount;
                        String category;
                        switch(amount) {
                            case 0:
                                category = ISFramework.getString("buff_category_skeleton");
                                break;
                            case 1:
                                category = ISFramework.getString("buff_category_bone_knight");
                                break;
                            case 2:
                                category = ISFramework.getString("buff_category_phantom");
                                break;
                            default:
                                category = "";
                        }

                        // Only the last type-3 step decides the message. When none exists, the
                        // message stays empty and an empty line is still sent on a kind-1 target.
                        dependenceMessage = String.format(ISFramework.getString("skill_dependence"), category);
                        break;
                    case 32:
                        if (PlayerActor.getInstance2().getJobId() == value) {
                            // The amount is one-based, so it is decremented before loading. A step
                            // for a player that is not nearby is ignored.
                            PlayerActor.getInstance2().loadSummon(amount - 1);
                        } else {
                            FieldCharacter character = VicinageManager.getInstance().getPlayer(value);
                            if (character != null) {
                                character.loadSummon(amount - 1);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }

            // Summons are loaded in the first pass, before any target is processed in this one.
            boolean found = false;
            boolean logged = false;

            for(int index = 0; index < skill.steps.size(); ++index) {
                int value = ((SkillData.ScrollEvent)skill.steps.get(index)).value;
                byte type = ((SkillData.ScrollEvent)skill.steps.get(index)).type;
                if (type == 0) {
                    SkillTarget info = this.getTargetInfo(skill.count, value, type);
                    if (info.kind != 0) {
                        if (info.kind == 1) {
                            if (!logged) {
                                this.sendMessage(this.formatSkillUseExclamation(actor.getName()), level, true);
                                this.sendMessage(dependenceMessage, level, true);
                                // The shake happens once per skill, together with the first pair
                                // of log lines.
                                EffectManager.getInstance().applyDefaultShake();
                                logged = true;
                            }

                            found = true;
                        }

                        if (actor.getBonus() != 0) {
                            // Both the source and the target passed to the effect are the target
                            // object.
                            EffectManager.getInstance().addEffectFromDataAtLevel(actor, info.target.getInstance(), info.target.getInstance(), value, level);
                        }
                    }
                }
            }

            if (found && actor.getLevel() != 0) {
                SePlayer.getInstance().playItem(actor, 0);
            }
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skill.tag);
        }
    }

    public void applyFlaggedDamageSkill(boolean flag, boolean secondFlag, int level, BattleActor actor, SceneObject source, SkillData skill) {
        try {
            this.prepareSkills(skill);
            Vector messages = new Vector();
            messages.clear();
            boolean hasType40 = false;

            for(int index = 0; index < skill.steps.size(); ++index) {
                // The whole list is scanned first, so the type-40 mark applies to every hit
                // whatever its position. Type 4 is tracked inline and only affects later hits.
                if (((SkillData.ScrollEvent)skill.steps.get(index)).type == 40) {
                    hasType40 = true;
                }
            }

            boolean hasType4 = false;
            boolean messagesSent = false;
            boolean soundPlayed = false;

            for(int index = 0; index < skill.steps.size(); ++index) {
                int value = ((SkillData.ScrollEvent)skill.steps.get(index)).value;
                int amount = ((SkillData.ScrollEvent)skill.steps.get(index)).duration;
                byte type = ((SkillData.ScrollEvent)skill.steps.get(index)).type;
                // Messages are collected from every step, but only a kind-10 hit flushes them.
                // When no kind-10 hit happens, the collected text is never sent.
                messages = this.collectSkillMessage((SkillData.ScrollEvent)skill.steps.get(index), messages);
                if (type == 4) {
                    hasType4 = true;
                }

                if (type == 1) {
                    SkillTarget info = this.getTargetInfo(skill.count, value, type);
                    if (info.kind != 0) {
                        switch(info.kind) {
                            case 10:
                                if (!messagesSent) {
                                    this.sendAllMessages(messages);
                                    messages.clear();
                                    messagesSent = true;
                                }

                                this.sendMessage(this.formatDamageByFlags(info.target.getName(), amount, false, hasType40), level, true);
                                DamageTextManager.addCenteredText(info.target.getInstance(), amount, level, (byte)1, hasType4, hasType40);
                                BalanceDataMenu.getInstance().addDamageSimple(value, BalanceDataMenu.DamageKind.SKILL_DAMAGE, actor.getLimit(), false, amount);
                                break;
                            case 11:
                                if (!messagesSent) {
                                    // Kind 11 sets the same messagesSent flag without sending the
                                    // collected messages, so a later kind-10 hit will not send
                                    // them either.
                                    this.sendMessage(this.formatTargetUseExclamation(info.source.getName(), actor.getName()), level, true);
                                    messagesSent = true;
                                }

                                this.sendMessage(this.formatDamageToFromByFlags(info.source.getName(), info.target.getName(), amount, false, hasType40), level, true);
                                DamageTextManager.addCenteredText(info.target.getInstance(), amount, level, (byte)2, hasType4, hasType40);
                                break;
                            case 12:
                                DamageTextManager.addCenteredText(info.target.getInstance(), amount, level, (byte)15, hasType4, hasType40);
                                break;
                            default:
                                break;
                        }

                        if (!soundPlayed) {
                            // The sound plays at the first resolved target of any kind and passes
                            // level, unlike the other handlers, which pass 0.
                            SePlayer.getInstance().playItem(actor, level);
                            soundPlayed = true;
                        }

                        EffectManager.getInstance().addEffectFromDataAtLevel(actor, info.target.getInstance(), info.target.getInstance(), value, level);
                    }
                }
            }
        } catch (Exception e) {
            // Exceptions here are silently dropped, with no report.
            return;
        }
    }

    public void applyAttackSkill(boolean flag, boolean secondFlag, int level, BattleActor actor, SceneObject source, SkillData skill) {
        try {
            this.prepareSkills(skill);

            for(int index = 0; index < skill.steps.size(); ++index) {
                int value = ((SkillData.ScrollEvent)skill.steps.get(index)).value;
                byte type = ((SkillData.ScrollEvent)skill.steps.get(index)).type;
                if (type == 0) {
                    SkillTarget info = this.getTargetInfo(skill.count, value, type);
                    if (info.kind != 0) {
                        switch(info.kind) {
                            case 1:
                                // Unlike the other handlers, the use message is sent for every
                                // kind-1 or kind-5 target, not only the first one.
                                this.sendMessage(this.formatSkillUseExclamation(actor.getName()), level, true);
                                break;
                            case 5:
                                this.sendMessage(this.formatTargetUseExclamation(info.source.getName(), actor.getName()), level, true);
                                break;
                            default:
                                break;
                        }

                        EffectManager.getInstance().addEffectFromDataAtLevel(actor, info.target.getInstance(), info.target.getInstance(), value, level);
                    }
                }
            }

            // The sound always plays when no exception occurs, even with no targets.
            SePlayer.getInstance().playItem(actor, 0);
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skill.tag);
        }
    }

    public void applyCommandSkill(boolean flag, boolean secondFlag, int level, BattleActor actor, SceneObject source, SkillData skill) {
        try {
            this.prepareSkills(skill);
            int skillLevel = 0;

            // The skill level is carried by the entry of type 13.
            for(int index = 0; index < skill.steps.size(); ++index) {
                if (((SkillData.ScrollEvent)skill.steps.get(index)).type == 13) {
                    skillLevel = ((SkillData.ScrollEvent)skill.steps.get(index)).duration;
                }
            }

            boolean found = false;

            for(int index = 0; index < skill.steps.size(); ++index) {
                int value = ((SkillData.ScrollEvent)skill.steps.get(index)).value;
                byte type = ((SkillData.ScrollEvent)skill.steps.get(index)).type;
                // This handler does not filter by step type, so every step is resolved with its
                // own type.
                SkillTarget info = this.getTargetInfo(skill.count, value, type);
                if (info.kind != 0) {
                    switch(info.kind) {
                        case 10:
                            this.sendMessage(this.formatSkillUseExclamation(actor.getName()), level, true);
                            // skillLevel is one-based, so it is decremented for the lookup. When
                            // no type-13 entry exists, the lookup uses -1.
                            FieldCharacter character = VicinageManager.getInstance().findPlayerByIds(PlayerActor.getInstance2().getJobId(), skillLevel - 1);
                            if (character != null) {
                                // Each kind-10 target repeats both lines, because no flag limits
                                // them to one.
                                this.sendMessage(String.format(ISFramework.getString("command_skill_use_log"), character.getName(), ISFramework.getString("skill_four")), level, true);
                            }

                            found = true;
                            break;
                        case 11:
                            found = true;
                            break;
                        default:
                            break;
                    }

                    if (actor.getBonus() != 0) {
                        EffectManager.getInstance().addEffectFromDataAtLevel(actor, info.target.getInstance(), info.target.getInstance(), value, level);
                    }
                }
            }

            if (found && actor.getLevel() != 0) {
                SePlayer.getInstance().playItem(actor, 0);
            }
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skill.tag);
        }
    }

    public void applyMixedSkill(boolean flag, boolean secondFlag, int level, BattleActor actor, SceneObject source, SkillData skill) {
        try {
            this.prepareSkills(skill);
            Vector messages = new Vector();
            boolean found = false;
            boolean hasType40 = false;
            boolean logged = false;
            boolean hasType4 = false;

            for(int index = 0; index < skill.steps.size(); ++index) {
                int value = ((SkillData.ScrollEvent)skill.steps.get(index)).value;
                int amount = ((SkillData.ScrollEvent)skill.steps.get(index)).duration;
                byte type = ((SkillData.ScrollEvent)skill.steps.get(index)).type;
                // Messages gather step by step and are flushed only at the first kind-10 hit, so
                // text from steps after that hit stays unsent.
                messages = this.collectSkillMessage((SkillData.ScrollEvent)skill.steps.get(index), messages);
                if (type == 4) {
                    hasType4 = true;
                } else if (type == 40) {
                    hasType40 = true;
                } else if (type == 18) {
                    if (PlayerActor.getInstance2().getJobId() == value) {
                        PlayerActor.getInstance2().showHealEffect(amount);
                        BalanceDataMenu.getInstance().recordHeal(BalanceDataMenu.DamageKind.SKILL_RECOVERY, actor.getLimit(), amount);
                    }
                } else if (type == 1) {
                    SkillTarget info = this.getTargetInfo(skill.count, value, type);
                    if (info.kind != 0) {
                        boolean hasType7 = this.hasEntryOfType7(value, skill);
                        switch(info.kind) {
                            case 10:
                                if (!logged) {
                                    this.sendAllMessages(messages);
                                    messages.clear();
                                    this.sendMessage(this.formatSkillUseExclamation(actor.getName()), level, true);
                                    found = true;
                                    logged = true;
                                }

                                this.sendMessage(this.formatDamageByFlags(info.target.getName(), amount, hasType7, hasType40), level, true);
                                // The damage text is marked when either this target has a type-7
                                // entry or any earlier step was type 4; a type-4 step that comes
                                // after the hit does not count.
                                DamageTextManager.addCenteredText(info.target.getInstance(), amount, level, (byte)1, hasType7 || hasType4, hasType40);
                                BalanceDataMenu.getInstance().addDamageSimple(value, BalanceDataMenu.DamageKind.SKILL_DAMAGE, actor.getLimit(), false, amount);
                                break;
                            case 11:
                                if (!logged) {
                                    this.sendMessage(this.formatTargetUseExclamation(info.source.getName(), actor.getName()), level, true);
                                    found = true;
                                    logged = true;
                                }

                                this.sendMessage(this.formatDamageToFromByFlags(info.source.getName(), info.target.getName(), amount, hasType7, hasType40), level, true);
                                DamageTextManager.addCenteredText(info.target.getInstance(), amount, level, (byte)2, hasType7 || hasType4, hasType40);
                                break;
                            case 12:
                                DamageTextManager.addCenteredText(info.target.getInstance(), amount, level, (byte)15, hasType7 || hasType4, hasType40);
                                found = true;
                                break;
                            default:
                                break;
                        }

                        // The effect is played on a copy of the actor with a fixed range.
                        BattleActor effectActor = actor.copy();
                        // The copy is changed instead of the actor, so the fixed range applies
                        // only to this effect and later steps still see the actor's own range.
                        effectActor.setRange(7099);
                        EffectManager.getInstance().addEffectFromDataAtLevel(effectActor, info.source.getInstance(), info.target.getInstance(), value, level);
                    }
                } else if (type == 0) {
                    SkillTarget info = this.getTargetInfo(skill.count, value, type);
                    if (info.kind != 0) {
                        switch(info.kind) {
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 7:
                                if (!logged) {
                                    this.sendMessage(this.formatSkillUseExclamation(actor.getName()), level, true);
                                    found = true;
                                    logged = true;
                                }
                                break;
                            case 9:
                                found = true;
                                break;
                            default:
                                break;
                        }

                        if (actor.getBonus() != 0) {
                            EffectManager.getInstance().addEffectFromDataAtLevel(actor, info.source.getInstance(), info.target.getInstance(), value, level);
                        }
                    }
                } else if (type == 3) {
                    // A step whose value equals the caster's own id gets no effect here.
                    if (value != skill.count) {
                        SceneObject other = VicinageManager.getInstance().getPlayer(value);
                        if (actor.getBonus() != 0) {
                            if (other != null) {
                                EffectManager.getInstance().addEffectFromDataAtLevel(actor, other.getInstance(), other.getInstance(), value, level);
                            } else if (PlayerActor.getInstance2().getJobId() == value) {
                                EffectManager.getInstance().addEffectFromDataAtLevel(actor, PlayerActor.getInstance2().getInstance(), PlayerActor.getInstance2().getInstance(), value, level);
                            }
                        }
                    }
                }
            }

            if (found && actor.getLevel() != 0) {
                SePlayer.getInstance().playItem(actor, 0);
            }
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skill.tag);
        }
    }

    public void applyHolySpikeSkill(boolean flag, boolean secondFlag, int level, BattleActor actor, SceneObject source, SkillData skill) {
        try {
            this.prepareSkills(skill);
            Vector messages = new Vector();
            messages.clear();
            boolean hasType4 = false;
            boolean hasType40 = false;
            boolean logged = false;
            boolean soundPlayed = false;

            for(int index = 0; index < skill.steps.size(); ++index) {
                int value = ((SkillData.ScrollEvent)skill.steps.get(index)).value;
                int amount = ((SkillData.ScrollEvent)skill.steps.get(index)).duration;
                byte type = ((SkillData.ScrollEvent)skill.steps.get(index)).type;
                messages = this.collectSkillMessage((SkillData.ScrollEvent)skill.steps.get(index), messages);
                if (type == 4) {
                    hasType4 = true;
                } else if (type == 40) {
                    hasType40 = true;
                }

                if (type == 0) {
                    int kind = this.getTargetInfo(skill.count, value, type).kind;
                    if (kind != 0) {
                        if (kind == 1) {
                            if (!logged) {
                                this.sendMessage(this.formatSkillUseExclamation(actor.getName()), level, true);
                                logged = true;
                            }
                        } else if (kind != 5 && kind != 9) {
                            // Kinds other than 1, 5 and 9 skip the shared sound below, so only
                            // those target kinds can trigger the once-per-skill sound.
                            continue;
                        }

                        if (!soundPlayed) {
                            SePlayer.getInstance().playItem(actor, level);
                            soundPlayed = true;
                        }
                    }
                } else if (type == 3) {
                    // A type-3 step is resolved as if it were type 1, so its target kind comes
                    // from the same 10/11/12 range the damage handlers use.
                    SkillTarget info = this.getTargetInfo(skill.count, value, 1);
                    if (info.kind != 0) {
                        switch(info.kind) {
                            case 10:
                                this.sendAllMessages(messages);
                                messages.clear();
                                this.sendMessage(String.format(ISFramework.getString("format_skill_give_holyspikedamage"), info.target.getName(), Integer.valueOf(amount)), level, true);
                                DamageTextManager.addCenteredText(info.target.getInstance(), amount, level, (byte)1, hasType4, hasType40);
                                BalanceDataMenu.getInstance().addDamageSimple(value, BalanceDataMenu.DamageKind.SKILL_DAMAGE, actor.getLimit(), false, amount);
                                break;
                            case 11:
                                DamageTextManager.addCenteredText(info.target.getInstance(), amount, level, (byte)2, hasType4, hasType40);
                                break;
                            case 12:
                                break;
                            default:
                                // Unlisted kinds jump to the next step, skipping the effect and
                                // leaving the type-4 and type-40 flags set for later steps.
                                continue;
                        }

                        EffectManager.getInstance().addEffectFromDataAtLevel(actor, info.source.getInstance(), info.target.getInstance(), value, level);
                        // Both flags are cleared after each handled hit, so a type-4 or type-40
                        // step only marks the damage steps that follow it up to the next handled
                        // hit. For example, with steps 4, 3, 3 only the first hit is flagged.
                        hasType4 = false;
                        hasType40 = false;
                    }
                }
            }
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skill.tag);
        }
    }
}
