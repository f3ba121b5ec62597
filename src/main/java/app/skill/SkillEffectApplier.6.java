package app.skill;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import app.renbetra.ScriptManager;
import app.config.CrashReporter;
import audio.SePlayer;
import app.player.PlayerActor;
import app.player.SceneObject;
import app.ui.BalanceDataMenu;
import app.ui.ChatLogView;
import app.ui.DamageTextManager;
import app.ui.EffectManager;
import app.config2.VicinageManager;

import java.util.ArrayList;
import java.util.List;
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

    public void applySkillDamage2(boolean primaryFlag, boolean secondaryFlag, int delay, BattleActor actor, SceneObject targetObject, SkillData skill) {
        try {
            this.prepareSkills(skill);
            Vector messages = new Vector();
            boolean effectPending = true;
            boolean hasType40 = false;
            boolean hasType4 = false;
            boolean headerShown = false;

            // Steps are read in order, and the flags set by type 4 and type 40 only affect type 1
            // steps that come after them in the list.
            for(int index = 0; index < skill.steps.size(); ++index) {
                int targetId = ((SkillData.ScrollEvent)skill.steps.get(index)).targetId;
                int value = ((SkillData.ScrollEvent)skill.steps.get(index)).value;
                byte type = ((SkillData.ScrollEvent)skill.steps.get(index)).type;
                // Messages gather until the first header is shown. After that they go out with it
                // and the buffer is cleared.
                messages = this.collectSkillMessage((SkillData.ScrollEvent)skill.steps.get(index), messages);
                if (type == 4) {
                    hasType4 = true;
                } else if (type == 40) {
                    hasType40 = true;
                } else if (type == 1) {
                    SkillTarget info = this.getTargetInfo(skill.count, targetId, type);
                    if (info.kind == 0) {
                        continue;
                    }

                    boolean type7 = this.hasEntryOfType7(targetId, skill);
                    switch(info.kind) {
                    case 10:
                        // Pending messages go out before the first use line, so they show above
                        // the damage text. Case 11 and the heal kinds 4 and 5 skip this flush, so
                        // what they gathered is never sent.
                        if (!headerShown) {
                            this.sendAllMessages(messages);
                            messages.clear();
                            this.sendMessage(this.formatSkillUseExclamation(actor.getName()), delay, true);
                            headerShown = true;
                        }

                        this.sendMessage(this.formatDamageByFlags(info.target.getName(), value, type7, hasType40), delay, true);
                        // Kind 1 is used for damage the actor deals, 2 for damage received, and 15
                        // for other targets.
                        DamageTextManager.addCenteredText(info.target.getInstance(), value, delay, (byte)1, type7 || hasType4, hasType40);
                        BalanceDataMenu.getInstance().addDamageSimple(targetId, BalanceDataMenu.DamageKind.SKILL_DAMAGE, actor.getLimit(), false, value);
                        // Only one visual effect is started per call, however many targets are
                        // hit.
                        if (effectPending) {
                            EffectManager.getInstance().addEffectFromDataAtLevel(actor, info.source.getInstance(), info.source.getInstance(), targetId, delay);
                            effectPending = false;
                        }
                        break;
                    case 11:
                        if (!headerShown) {
                            this.sendMessage(this.formatSkillUseExclamation(actor.getName()), delay, true);
                            headerShown = true;
                        }

                        this.sendMessage(this.formatDamageToFromByFlags(info.source.getName(), info.target.getName(), value, type7, hasType40), delay, true);
                        DamageTextManager.addCenteredText(info.target.getInstance(), value, delay, (byte)2, type7 || hasType4, hasType40);
                        if (effectPending) {
                            EffectManager.getInstance().addEffectFromDataAtLevel(actor, info.source.getInstance(), info.source.getInstance(), targetId, delay);
                            effectPending = false;
                        }
                        break;
                    case 12:
                        DamageTextManager.addCenteredText(info.target.getInstance(), value, delay, (byte)15, type7 || hasType4, hasType40);
                        break;
                    default:
                        break;
                    }
                } else if (type == 0) {
                    SkillTarget info = this.getTargetInfo(skill.count, targetId, type);
                    switch(info.kind) {
                    case 0:
                    case 3:
                    default:
                        break;
                    case 1:
                        if (!headerShown) {
                            this.sendAllMessages(messages);
                            messages.clear();
                            this.sendMessage(this.formatTargetUseExclamation(info.source.getName(), actor.getName()), delay, true);
                            headerShown = true;
                        }

                        // The outer String.format gets only the already formatted text with no
                        // arguments, so a '%' left in a name would be read as a format directive.
                        this.sendMessage(String.format(String.format(ISFramework.getString("format_skill_heal_hp"), info.target.getName(), value)), delay, true);
                        // -16711936 is 0xFF00FF00 as ARGB, which is opaque green, used for heal
                        // numbers.
                        DamageTextManager.addTextAt(info.target.getInstance(), -16711936, value, delay, (byte)1);
                        BalanceDataMenu.getInstance().recordAilmentDamage(BalanceDataMenu.DamageKind.SKILL_RECOVERY, actor.getLimit(), value);
                        if (effectPending) {
                            EffectManager.getInstance().addEffectFromDataAtLevel(actor, info.source.getInstance(), info.source.getInstance(), targetId, delay);
                            effectPending = false;
                        }
                        break;
                    case 2:
                        if (!headerShown) {
                            this.sendAllMessages(messages);
                            messages.clear();
                            this.sendMessage(this.formatTargetUseExclamation(info.source.getName(), actor.getName()), delay, true);
                            headerShown = true;
                        }

                        this.sendMessage(String.format(String.format(ISFramework.getString("format_skill_heal_hp"), info.target.getName(), value)), delay, true);
                        DamageTextManager.addTextAt(info.target.getInstance(), -16711936, value, delay, (byte)1);
                        BalanceDataMenu.getInstance().recordAilmentDamage(BalanceDataMenu.DamageKind.SKILL_RECOVERY, actor.getLimit(), value);
                        if (effectPending) {
                            EffectManager.getInstance().addEffectFromDataAtLevel(actor, info.source.getInstance(), info.source.getInstance(), targetId, delay);
                            effectPending = false;
                        }
                        break;
                    case 4:
                        if (!headerShown) {
                            this.sendMessage(this.formatTargetUseExclamation(info.source.getName(), actor.getName()), delay, true);
                            headerShown = true;
                        }

                        this.sendMessage(String.format(String.format(ISFramework.getString("format_skill_heal_hp"), info.target.getName(), value)), delay, true);
                        DamageTextManager.addTextAt(info.target.getInstance(), -16711936, value, delay, (byte)1);
                        BalanceDataMenu.getInstance().recordAilmentDamage(BalanceDataMenu.DamageKind.SKILL_RECOVERY, actor.getLimit(), value);
                        if (effectPending) {
                            EffectManager.getInstance().addEffectFromDataAtLevel(actor, info.source.getInstance(), info.source.getInstance(), targetId, delay);
                            effectPending = false;
                        }
                        break;
                    case 5:
                        if (!headerShown) {
                            this.sendMessage(this.formatTargetUseExclamation(info.source.getName(), actor.getName()), delay, true);
                            headerShown = true;
                        }

                        this.sendMessage(String.format(String.format(ISFramework.getString("format_skill_heal_hp"), info.target.getName(), value)), delay, true);
                        DamageTextManager.addTextAt(info.target.getInstance(), -16711936, value, delay, (byte)1);
                        BalanceDataMenu.getInstance().recordAilmentDamage(BalanceDataMenu.DamageKind.SKILL_RECOVERY, actor.getLimit(), value);
                        if (effectPending) {
                            EffectManager.getInstance().addEffectFromDataAtLevel(actor, info.source.getInstance(), info.source.getInstance(), targetId, delay);
                            effectPending = false;
                        }
                    }
                }
            }

            // The sound plays only when some header line was shown, and only for a nonzero level.
            if (headerShown) {
                if (actor.getLevel() != 0) {
                    SePlayer.getInstance().playItem(actor, 0);
                }
            }
        } catch (Exception e) {
            // A failure anywhere stops the rest of the steps, and the report carries the skill
            // tag.
            CrashReporter.reportWithMessage(e, "skl = " + skill.tag);
        }
    }

    public void applyManaConvertSkill(boolean primaryFlag, boolean secondaryFlag, int delay, BattleActor actor, SceneObject targetObject, SkillData skill) {
        try {
            this.prepareSkills(skill);
            int level = 0;

            // The first pass finds the last type 3 value and uses it as the level. The second pass
            // needs this before any target is handled.
            for(int index = 0; index < skill.steps.size(); ++index) {
                int targetId = ((SkillData.ScrollEvent)skill.steps.get(index)).targetId;
                int value = ((SkillData.ScrollEvent)skill.steps.get(index)).value;
                if (((SkillData.ScrollEvent)skill.steps.get(index)).type == 3) {
                    level = value;
                }
            }

            boolean applied = false;
            boolean headerShown = false;

            for(int index = 0; index < skill.steps.size(); ++index) {
                int targetId = ((SkillData.ScrollEvent)skill.steps.get(index)).targetId;
                int value = ((SkillData.ScrollEvent)skill.steps.get(index)).value;
                byte type = ((SkillData.ScrollEvent)skill.steps.get(index)).type;
                if (type == 0) {
                    SkillTarget info = this.getTargetInfo(skill.count, targetId, type);
                    if (info.kind == 0) {
                        continue;
                    }

                    switch(info.kind) {
                    case 1:
                    case 2:
                        if (!headerShown) {
                            this.sendMessage(this.formatSkillUseExclamation(actor.getName()), delay, true);
                            this.sendMessage(ISFramework.getString("skill_mana_convert"), delay, true);
                            headerShown = true;
                        }

                        applied = true;
                        break;
                    case 4:
                        if (!headerShown) {
                            this.sendMessage(this.formatTargetUseExclamation(info.source.getName(), actor.getName()), delay, true);
                            this.sendMessage(ISFramework.getString("skill_mana_convert"), delay, true);
                            headerShown = true;
                        }

                        applied = true;
                        break;
                    case 5:
                    case 9:
                        applied = true;
                        break;
                    default:
                        break;
                    }

                    // Range is 1000 times the level, for levels 1 to 4. Any other level leaves
                    // range as it was. This runs once for every type 0 target with a nonzero kind.
                    switch(level) {
                    case 1:
                        actor.setRange(1000);
                        break;
                    case 2:
                        actor.setRange(2000);
                        break;
                    case 3:
                        actor.setRange(3000);
                        break;
                    case 4:
                        actor.setRange(4000);
                    }

                    // Unlike the damage handlers, the effect is started for each target, from the
                    // source to the target.
                    EffectManager.getInstance().addEffectFromDataAtLevel(actor, info.source.getInstance(), info.target.getInstance(), targetId, delay);
                }
            }

            if (applied) {
                if (actor.getLevel() != 0) {
                    SePlayer.getInstance().playItem(actor, 0);
                }
            }
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skill.tag);
        }
    }

    public void showSkillMessages(boolean primaryFlag, boolean secondaryFlag, int delay, BattleActor actor, SceneObject targetObject, SkillData skill) {
        try {
            this.prepareSkills(skill);

            for(int index = 0; index < skill.steps.size(); ++index) {
                int targetId = ((SkillData.ScrollEvent)skill.steps.get(index)).targetId;
                int value = ((SkillData.ScrollEvent)skill.steps.get(index)).value;
                byte type = ((SkillData.ScrollEvent)skill.steps.get(index)).type;
                if (type == 0) {
                    SkillTarget info = this.getTargetInfo(skill.count, targetId, type);
                    if (info.kind != 0) {
                        switch(info.kind) {
                        case 1:
                            this.sendMessage(this.formatSkillUseExclamation(actor.getName()), delay, true);
                            break;
                        case 5:
                            this.sendMessage(this.formatTargetUseExclamation(info.source.getName(), actor.getName()), delay, true);
                            break;
                        default:
                            break;
                        }

                        // An effect is started for every target, but header lines only come for
                        // kinds 1 and 5, and are sent again for each such target.
                        EffectManager.getInstance().addEffectFromDataAtLevel(actor, info.target.getInstance(), info.target.getInstance(), targetId, delay);
                    }
                }
            }

            // The sound always plays here, even when no target matched.
            SePlayer.getInstance().playItem(actor, 0);
        } catch (Exception e) {
            NativeConnection.a("skl = " + skill.tag);
        }

    }

    public void applyMultiHitSkill(boolean primaryFlag, boolean secondaryFlag, int delay, BattleActor actor, SceneObject targetObject, SkillData skill) {
        try {
            Vector messages = new Vector();
            List hitTotals = new ArrayList();
            this.prepareSkills(skill);
            // Sized at half the step count, on the reading that each hit spans at least two steps;
            // never below 1, so index 0 stays valid for a single step. A type 29 value at or past
            // this length throws and ends in the catch below.
            boolean[] effectShown = new boolean[Math.max(1, skill.steps.size() / 2)];

            for(int index = 0; index < skill.steps.size(); ++index) {
                // The first pass gathers every type 3 value in step order, one per hit. The second
                // loop reads them in that order by hitCount.
                if (((SkillData.ScrollEvent)skill.steps.get(index)).type == 3) {
                    hitTotals.add(((SkillData.ScrollEvent)skill.steps.get(index)).value);
                }
            }

            int hitIndex = 0;
            int hitCount = 0;
            boolean hasType40 = false;
            boolean hasType4 = false;

            for(int index = 0; index < skill.steps.size(); ++index) {
                int targetId = ((SkillData.ScrollEvent)skill.steps.get(index)).targetId;
                int value = ((SkillData.ScrollEvent)skill.steps.get(index)).value;
                byte type = ((SkillData.ScrollEvent)skill.steps.get(index)).type;
                messages = this.collectSkillMessage((SkillData.ScrollEvent)skill.steps.get(index), messages);
                switch(type) {
                case 4:
                    hasType4 = true;
                    break;
                case 29:
                    hitIndex = value;
                    break;
                case 40:
                    hasType40 = true;
                    break;
                case 43:
                    // Only applies when the skill's owner id matches the local player's job id, so
                    // only the local player's effect mode changes.
                    if (skill.count == PlayerActor.getInstance2().getJobId()) {
                        PlayerActor.getInstance2().effectMode = value;
                        PlayerActor.getInstance2().playEffect(true);
                    }
                }

                if (type == 1) {
                    SkillTarget info = this.getTargetInfo(skill.count, targetId, type);
                    if (info.kind == 0) {
                        continue;
                    }

                    switch(info.kind) {
                    case 10:
                        // The hit header goes out once per hit index. The flag is set further
                        // down, after the effect, so every target of the same hit after the first
                        // skips this header.
                        if (!effectShown[hitIndex]) {
                            String hitText = String.format(ISFramework.getString("skill_format_hit"), hitTotals.get(hitCount));
                            // Hit 0 goes through sendMessage at the base delay. Later hits go
                            // through sendLocalMessage, shifted by 500 per hit index. Hit 2 at
                            // delay 100, for example, is sent at 1100.
                            if (hitIndex == 0) {
                                this.sendMessage(hitText, delay, true);
                            } else {
                                this.sendLocalMessage(hitText, delay + hitIndex * 500, true);
                            }
                        }

                        for(int messageIndex = 0; messageIndex < messages.size(); ++messageIndex) {
                            if (hitIndex == 0) {
                                // Messages collected before hit 0 are sent with delay 0, not with
                                // delay, so they come out ahead of the damage line.
                                this.sendMessage((String)messages.get(messageIndex), 0, true);
                            } else {
                                this.sendLocalMessage((String)messages.get(messageIndex), delay + hitIndex * 500, true);
                            }
                        }

                        messages.clear();
                        String damageText = this.formatDamageText(info.target.getName(), value, hasType40);
                        if (hitIndex == 0) {
                            this.sendMessage(damageText, delay, true);
                        } else {
                            this.sendLocalMessage(damageText, delay + hitIndex * 500, true);
                        }

                        // Splits this hit's total across its parts. For example, a total of 3 with
                        // value 90 could give three numbers that still sum to 90, shown at delay,
                        // delay+200 and delay+400, plus hitIndex*500.
                        int[] parts = this.randomSplitDamage((Integer)hitTotals.get(hitCount), value);

                        // one floating number per split part, 200 apart
                        for(int part = 0; part < parts.length; ++part) {
                            DamageTextManager.addTextOfKind(info.target.getInstance(), parts[part], delay + part * 200 + hitIndex * 500, (byte)1, hasType4, hasType40, true);
                        }

                        BalanceDataMenu.getInstance().addDamageSimple(targetId, BalanceDataMenu.DamageKind.SKILL_DAMAGE, actor.getLimit(), false, value);
                        PlayerActor.getInstance2().comboCount = actor.getLimit();
                        // Return value is discarded.
                        ScriptManager.getInstance().getState().getControlFlag(0);
                        break;
                    case 11:
                        String damageFromText = this.formatDamageToFromText(info.source.getName(), info.target.getName(), value, hasType40);
                        if (hitIndex == 0) {
                            this.sendMessage(damageFromText, delay, true);
                        } else {
                            this.sendLocalMessage(damageFromText, delay + hitIndex * 500, true);
                        }

                        int[] receivedParts = this.randomSplitDamage((Integer)hitTotals.get(hitCount), value);

                        for(int part = 0; part < receivedParts.length; ++part) {
                            DamageTextManager.addTextOfKind(info.target.getInstance(), receivedParts[part], delay + part * 200 + hitIndex * 500, (byte)2, hasType4, hasType40, true);
                        }
                        break;
                    case 12:
                        int[] otherParts = this.randomSplitDamage((Integer)hitTotals.get(hitCount), value);

                        for(int part = 0; part < otherParts.length; ++part) {
                            DamageTextManager.addTextOfKind(info.target.getInstance(), otherParts[part], delay + part * 200 + hitIndex * 500, (byte)15, hasType4, hasType40, true);
                        }
                        break;
                    default:
                        break;
                    }

                    if (!effectShown[hitIndex]) {
                        effectShown[hitIndex] = true;
                        EffectManager.getInstance().addEffectFromDataAtLevel(actor, info.target.getInstance(), info.target.getInstance(), targetId, delay + hitIndex * 500);
                    }

                    // hitCount moves on once per type 1 step that reaches here, whatever its kind.
                    // It has to stay in step with the order of the type 3 totals gathered above,
                    // or get(hitCount) reads the wrong total or runs past the list.
                    ++hitCount;
                    // The type 4 and 40 marks apply only to the next hit. Clearing them here keeps
                    // one hit's style from carrying into the one after it.
                    hasType4 = false;
                    hasType40 = false;
                }
            }

            SePlayer.getInstance().playItem(actor, delay);
        } catch (Exception e) {
            NativeConnection.a("skl = " + skill.tag);
        }
    }

    public void applyMultiHitSkillAlt(boolean primaryFlag, boolean secondaryFlag, int delay, BattleActor actor, SceneObject targetObject, SkillData skill) {
        try {
            Vector messages = new Vector();
            this.prepareSkills(skill);
            // Same sizing rule as the 500 ms variant: half the steps, at least 1. A type 29 value
            // at or past this length throws into the catch.
            boolean[] effectShown = new boolean[Math.max(1, skill.steps.size() / 2)];
            int hitIndex = 0;
            boolean hasType4 = false;
            boolean hasType40 = false;

            for(int index = 0; index < skill.steps.size(); ++index) {
                int targetId = ((SkillData.ScrollEvent)skill.steps.get(index)).targetId;
                int value = ((SkillData.ScrollEvent)skill.steps.get(index)).value;
                byte type = ((SkillData.ScrollEvent)skill.steps.get(index)).type;
                messages = this.collectSkillMessage((SkillData.ScrollEvent)skill.steps.get(index), messages);
                switch(type) {
                case 3:
                    if (skill.count == PlayerActor.getInstance2().getJobId()) {
                        PlayerActor.getInstance2().effectMode = value;
                        PlayerActor.getInstance2().playEffect(true);
                    }
                    break;
                case 4:
                    hasType4 = true;
                    break;
                case 29:
                    hitIndex = value;
                    break;
                case 40:
                    hasType40 = true;
                }

                if (type == 1) {
                    SkillTarget info = this.getTargetInfo(skill.count, targetId, type);
                    if (info.kind == 0) {
                        continue;
                    }

                    switch(info.kind) {
                    case 10:
                        // Hits here are 700 apart rather than 500, and the damage number is a
                        // single centred figure with no split.
                        for(int messageIndex = 0; messageIndex < messages.size(); ++messageIndex) {
                            if (hitIndex == 0) {
                                this.sendMessage((String)messages.get(messageIndex), 0, true);
                            } else {
                                this.sendLocalMessage((String)messages.get(messageIndex), delay + hitIndex * 700, true);
                            }
                        }

                        messages.clear();
                        String damageText = this.formatDamageText(info.target.getName(), value, hasType40);
                        if (hitIndex == 0) {
                            this.sendMessage(damageText, delay, true);
                        } else {
                            this.sendLocalMessage(damageText, delay + hitIndex * 700, true);
                        }

                        DamageTextManager.addCenteredText(info.target.getInstance(), value, delay + hitIndex * 700, (byte)1, hasType4, hasType40);
                        BalanceDataMenu.getInstance().addDamageSimple(targetId, BalanceDataMenu.DamageKind.SKILL_DAMAGE, actor.getLimit(), false, value);
                        PlayerActor.getInstance2().comboCount = actor.getLimit();
                        ScriptManager.getInstance().getState().getControlFlag(0);
                        break;
                    case 11:
                        String damageFromText = this.formatDamageToFrom(info.source.getName(), info.target.getName(), value);
                        if (hitIndex == 0) {
                            this.sendMessage(damageFromText, delay, true);
                        } else {
                            this.sendLocalMessage(damageFromText, delay + hitIndex * 700, true);
                        }

                        DamageTextManager.addCenteredText(info.target.getInstance(), value, delay + hitIndex * 700, (byte)2, hasType4, hasType40);
                        break;
                    case 12:
                        DamageTextManager.addCenteredText(info.target.getInstance(), value, delay + hitIndex * 700, (byte)15, hasType4, hasType40);
                        break;
                    default:
                        break;
                    }

                    if (!effectShown[hitIndex]) {
                        effectShown[hitIndex] = true;
                        EffectManager.getInstance().addEffectFromDataAtLevel(actor, info.target.getInstance(), info.target.getInstance(), targetId, delay + hitIndex * 700);
                    }

                    // The type 4 and 40 marks are reset after each hit so they only affect that
                    // hit.
                    hasType4 = false;
                    hasType40 = false;
                }
            }

            SePlayer.getInstance().playItem(actor, delay);
        } catch (Exception e) {
            NativeConnection.a("skl = " + skill.tag);
        }
    }

    public void summonBoneKnight(boolean primaryFlag, boolean secondaryFlag, int delay, BattleActor actor, SceneObject targetObject, SkillData skill) {
        try {
            String knightName = ISFramework.getString("summon_bone_knight_name");
            int skillLevel = 0;

            // The last type 13 value wins and is taken as the summon's skill level, 1 to 3.
            for(int index = 0; index < skill.steps.size(); ++index) {
                if (((SkillData.ScrollEvent)skill.steps.get(index)).type == 13) {
                    skillLevel = ((SkillData.ScrollEvent)skill.steps.get(index)).value;
                }
            }

            String skillName;
            switch(skillLevel) {
            case 1:
                skillName = ISFramework.getString("summon_bone_knight_skill_lv1");
                actor.setRange(7007);
                actor.setLimit(31);
                break;
            case 2:
                skillName = ISFramework.getString("summon_bone_knight_skill_lv2");
                actor.setRange(7036);
                actor.setLimit(15);
                break;
            case 3:
                skillName = ISFramework.getString("summon_bone_knight_skill_lv3");
                actor.setRange(7008);
                actor.setLimit(13);
                break;
            default:
                // An unknown level logs a chat line and returns before range, limit, offset or
                // sound are touched.
                ChatLogView.getInstance().addMessage(8, 0, "ボーンナイトのスキルレベルが登録されていません。");
                return;
            }

            actor.setOffset(2);
            // Text kind 1 is used when the summon belongs to the local player, and 2 otherwise.
            // Chat lines and balance records are only written for the local player.
            boolean selfPlayer = VicinageManager.getInstance().hasSelfPlayer(skill.count);
            int textKind;
            if (selfPlayer) {
                textKind = 1;
            } else {
                textKind = 2;
            }

            boolean headerShown = false;

            for(int index = 0; index < skill.steps.size(); ++index) {
                int targetId = ((SkillData.ScrollEvent)skill.steps.get(index)).targetId;
                int value = ((SkillData.ScrollEvent)skill.steps.get(index)).value;
                byte type = ((SkillData.ScrollEvent)skill.steps.get(index)).type;
                if (type == 1 || type == 0) {
                    SkillTarget info = this.getTargetInfo(skill.count, targetId, type);
                    if (info.kind != 0) {
                        boolean type7 = this.hasEntryOfType7(targetId, skill);
                        boolean type40 = this.hasSkillTypeForTarget40(targetId, skill);
                        switch(info.kind) {
                        case 5:
                            if (selfPlayer) {
                                // The kind 5 heal sends its use line for every target, with no
                                // headerShown guard.
                                this.sendMessage(this.formatTargetUseExclamation(knightName, skillName), 0, true);
                                BalanceDataMenu.getInstance().recordDamageFrom(BalanceDataMenu.DamageKind.SUMMONS_SKILL_RECOVERY, actor.getLimit(), skillLevel, value);
                            }

                            DamageTextManager.addTextAt(info.target.getInstance(), -16711936, value, delay, (byte)textKind);
                            break;
                        case 11:
                            if (selfPlayer) {
                                if (!headerShown) {
                                    this.sendMessage(this.formatTargetUseExclamation(knightName, skillName), 0, true);
                                    headerShown = true;
                                }

                                this.sendMessage(this.formatDamageToFromByFlags(knightName, info.target.getName(), value, type7, type40), 0, true);
                                BalanceDataMenu.getInstance().addDamage(targetId, BalanceDataMenu.DamageKind.SUMMONS_SKILL_DAMAGE, actor.getLimit(), skillLevel, false, value);
                            }

                            DamageTextManager.addCenteredText(info.target.getInstance(), value, delay, (byte)textKind, type7, type40);
                            break;
                        case 12:
                            DamageTextManager.addCenteredText(info.target.getInstance(), value, delay, (byte)15, type7, type40);
                        }

                        EffectManager.getInstance().addEffectFromDataAtLevel(actor, info.source.getInstance(), info.target.getInstance(), targetId, delay);
                        // Every matched target is recorded for drawing, whatever its kind.
                        VicinageManager.getInstance().addDraw(skill.count, targetId, value, 0, actor.getLimit(), false);
                    }
                }
            }

            SePlayer.getInstance().playItem(actor, 0);
        } catch (Exception e) {
            NativeConnection.a("skl = " + skill.tag);
        }
    }
}
