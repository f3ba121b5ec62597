package app.skill;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import app.ui.BalanceDataMenu;
import app.ui.ChatLogView;
import app.ui.DamageTextManager;
import app.ui.EffectManager;
import app.config.CrashReporter;
import app.config2.VicinageManager;
import app.player.FieldCharacter;
import app.player.PlayerActor;
import app.player.SceneObject;
import skill.SkillData.ScrollEvent;
import audio.SePlayer;
import geometry.Vector3;
import java.util.Vector;

// Applies skill steps to the battle scene by spawning message text, damage text,
// effects and sound effects for each step of a parsed skill. It also owns the
// small formatting helpers used to build battle log messages.
public class SkillEffectApplier {
    public void useSummonKnightSkill(boolean z, boolean isLocalPlayerCaster, int i, BattleActor actor, SceneObject caster, SkillData skill) {
        String skillName;
        int skillNumber;
        int costMp = 0;
        try {
            String casterName = ISFramework.getString("summon_knight_colon_name");
            int skillIndex = 0;
            // Step type 13 carries the summon's skill level, type 19 its MP cost
            for (int i2 = 0; i2 < skill.steps.size(); i2++) {
                byte stepType = ((ScrollEvent) skill.steps.get(i2)).type;
                if (stepType != 13) {
                    if (stepType == 19) {
                        costMp = ((ScrollEvent) skill.steps.get(i2)).duration;
                    }
                } else {
                    skillIndex = ((ScrollEvent) skill.steps.get(i2)).duration;
                }
            }
            // The level taken from the last type-13 step picks the log name and the actor's range
            // and limit; any value outside 1 to 4 logs a chat notice and returns before any text,
            // effect or sound is produced.
            switch (skillIndex) {
                case 1:
                    skillName = ISFramework.getString("summon_knight_colon_skill_lv1");
                    actor.setRange(5);
                    actor.setLimit(13);
                    skillNumber = 1;
                    break;
                case 2:
                    skillName = ISFramework.getString("summon_knight_colon_skill_lv2");
                    actor.setRange(7012);
                    actor.setLimit(31);
                    skillNumber = 2;
                    break;
                case 3:
                    skillName = ISFramework.getString("summon_knight_colon_skill_lv3");
                    actor.setRange(5001);
                    actor.setLimit(40);
                    skillNumber = 3;
                    break;
                case 4:
                    skillName = ISFramework.getString("summon_knight_colon_skill_lv4");
                    actor.setRange(7375);
                    actor.setLimit(36);
                    skillNumber = 4;
                    break;
                default:
                    ChatLogView.getInstance().addMessage(8, 0, "ナイトコロンのスキルレベルが登録されていません。");
                    return;
            }
            actor.setOffset(2);
            boolean isLocalPlayerAlly = VicinageManager.getInstance().hasSelfPlayer(skill.count);
            // Damage text category 1 is used when the local player belongs to the skill's side, 2
            // otherwise; kind 12 always uses category 15 regardless of side.
            int damageCategory = isLocalPlayerAlly ? 1 : 2;
            // The use line and the heal line are written once per cast, even when several steps
            // hit targets; later steps only add their own damage or recovery lines.
            boolean summonAltInfoPrinted = false;
            for (int i3 = 0; i3 < skill.steps.size(); i3++) {
                int splashValue = ((ScrollEvent) skill.steps.get(i3)).value;
                int damageAmount_ = ((ScrollEvent) skill.steps.get(i3)).duration;
                byte stepType2 = ((ScrollEvent) skill.steps.get(i3)).type;
                if (stepType2 == 1 || stepType2 == 0) {
                    // Only step types 0 and 1 name a source and target; a kind of 0 from
                    // getTargetInfo means the step resolved to nothing, and the step is skipped
                    // entirely, with no text, effect or player update.
                    SkillTarget stepTarget = getTargetInfo(skill.count, splashValue, stepType2);
                    if (stepTarget.kind != 0) {
                        boolean isClumpDamage = hasEntryOfType7(splashValue, skill);
                        boolean isHitBattle = hasSkillTypeForTarget40(splashValue, skill);
                        switch (stepTarget.kind) {
                            case 5:
                                // Chat lines and balance statistics are recorded only when the
                                // local player is on the caster's side, while floating numbers and
                                // effects are shown for everyone.
                                if (isLocalPlayerAlly) {
                                    if (!summonAltInfoPrinted) {
                                        sendMessage(formatTargetUseExclamation(casterName, skillName), 0, true);
                                        sendMessage(String.format(ISFramework.getString("format_skill_heal_hp"), casterName, Integer.valueOf(damageAmount_)), 0, true);
                                        summonAltInfoPrinted = true;
                                    }
                                    BalanceDataMenu.getInstance().recordDamageFrom(BalanceDataMenu.DamageKind.SUMMONS_SKILL_RECOVERY, actor.getLevel(), skillNumber, damageAmount_);
                                }
                                // The colour argument is a packed ARGB int; -16711936 is
                                // 0xFF00FF00, opaque green, used for recovery numbers.
                                DamageTextManager.addTextAt(stepTarget.target.getInstance(), -16711936, damageAmount_, i, (byte) damageCategory);
                                break;
                            case 11:
                                if (isLocalPlayerAlly) {
                                    if (!summonAltInfoPrinted) {
                                        sendMessage(formatTargetUseExclamation(casterName, skillName), 0, true);
                                        summonAltInfoPrinted = true;
                                    }
                                    sendMessage(formatDamageToFromByFlags(casterName, stepTarget.target.getName(), damageAmount_, isClumpDamage, isHitBattle), 0, true);
                                    BalanceDataMenu.getInstance().addDamage(splashValue, BalanceDataMenu.DamageKind.SUMMONS_SKILL_DAMAGE, actor.getLevel(), skillNumber, false, damageAmount_);
                                }
                                DamageTextManager.addCenteredText(stepTarget.target.getInstance(), damageAmount_, i, (byte) damageCategory, isClumpDamage, isHitBattle);
                                break;
                            case 12:
                                DamageTextManager.addCenteredText(stepTarget.target.getInstance(), damageAmount_, i, (byte) 15, isClumpDamage, isHitBattle);
                                break;
                        }
                        EffectManager.getInstance().addEffectFromDataAtLevel(actor, stepTarget.source.getInstance(), stepTarget.target.getInstance(), splashValue, i);
                        // This runs for every resolved target step, whatever its kind, so the
                        // nearby player's state is updated even for kinds not handled by the
                        // switch above.
                        VicinageManager.getInstance().applyPlayerUpdate(skill.count, splashValue, damageAmount_, 0, actor.getLevel(), false);
                    }
                }
            }
            // The MP cost line names the local player, not the knight, because the cost is charged
            // to the summoner.
            if (costMp > 0 && isLocalPlayerAlly) {
                sendMessage(String.format(ISFramework.getString("familiar_skill_mp_cost"), PlayerActor.getInstance2().getName(), Integer.valueOf(costMp)), 0, true);
                BalanceDataMenu.getInstance().recordHeal(PlayerActor.getInstance2().getJobId(), costMp, actor.getLevel());
            }
            SePlayer.getInstance().playItem(actor, 0);
        } catch (Exception e) {
            NativeConnection.log("skl = " + skill.tag);
        }
    }

    public void applyTargetEffects(boolean isHealTarget, boolean isDamageTarget, int effectKind, BattleActor msgCaster, SceneObject effectCaster, SkillData skillData) {
        try {
            prepareSkills(skillData);
            boolean channelActivated = false;
            for (int i = 0; i < skillData.steps.size(); i++) {
                int value = ((ScrollEvent) skillData.steps.get(i)).value;
                int duration = ((ScrollEvent) skillData.steps.get(i)).duration;
                byte byteType = ((ScrollEvent) skillData.steps.get(i)).type;
                // Step type 3 with a positive amount is a separate damage notice aimed at the
                // local player: the player found by the step's value is named in the log and the
                // number floats over the local player.
                if (byteType != 0) {
                    if (byteType == 3 && duration > 0) {
                        FieldCharacter findPlayerById = VicinageManager.getInstance().getPlayer(value);
                        if (findPlayerById != null) {
                            ChatLogView.getInstance().addMessage(15, 0, String.format(ISFramework.getString("chivalric_damage"), findPlayerById.getName(), Integer.valueOf(duration)));
                            // -4640270 is a packed ARGB colour for this notice's floating number.
                            DamageTextManager.addText(PlayerActor.getInstance2().getInstance(), -4640270, duration, (byte) 1);
                        }
                    }
                } else {
                    SkillTarget skillTarget = getTargetInfo(skillData.count, value, byteType);
                    if (skillTarget.kind != 0) {
                        switch (skillTarget.kind) {
                            case 1:
                                sendMessage(formatSkillUseExclamation(msgCaster.getName()), effectKind, true);
                                channelActivated = true;
                                break;
                            case 5:
                                sendMessage(formatTargetUseExclamation(skillTarget.source.getName(), msgCaster.getName()), effectKind, true);
                                channelActivated = true;
                                break;
                            case 9:
                                channelActivated = true;
                                break;
                        }
                        // A range of 0 means the caster has no effect to play, so effect spawning
                        // is skipped for every step.
                        if (msgCaster.getRange() != 0) {
                            // The native state is synced before asking for the last effect
                            // position, so the lookup sees effects spawned earlier in this cast;
                            // when one is found the new effect is anchored there instead of on the
                            // target.
                            NativeConnection.sync();
                            Vector3 findLastEffectPosition = EffectManager.getInstance().findLastEffectPosition(value, msgCaster.getLevel(), 0);
                            if (findLastEffectPosition != null) {
                                EffectManager.getInstance().addEffectFromDataAtLevel(msgCaster, skillTarget.source.getInstance(), findLastEffectPosition, value, effectKind);
                            } else {
                                EffectManager.getInstance().addEffectFromDataAtLevel(msgCaster, skillTarget.source.getInstance(), skillTarget.target.getInstance(), value, effectKind);
                            }
                        }
                    }
                }
            }
            // The sound plays once after all steps, only when some step resolved to one of the
            // announced kinds and the caster has a sound id.
            if (channelActivated) {
                if (msgCaster.getSeId() != 0) {
                    SePlayer.getInstance().playItem(msgCaster, 0);
                }
            }
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skillData.tag);
        }
    }

    public void applyMultiCastEffects(boolean isBeamDamage, boolean isSplashArea, int effectSlot, BattleActor msgCaster, SceneObject effectCaster, SkillData skillData) {
        try {
            prepareSkills(skillData);
            boolean handledOverlay = false;
            for (int i = 0; i < skillData.steps.size(); i++) {
                int value = ((ScrollEvent) skillData.steps.get(i)).value;
                int duration = ((ScrollEvent) skillData.steps.get(i)).duration;
                byte byteType = ((ScrollEvent) skillData.steps.get(i)).type;
                if (byteType == 0) {
                    SkillTarget skillTarget = getTargetInfo(skillData.count, value, byteType);
                    if (skillTarget.kind != 0) {
                        switch (skillTarget.kind) {
                            case 1:
                                sendMessage(formatSkillUseExclamation(msgCaster.getName()), effectSlot, true);
                                // Kind 1 (the caster itself) gets the extra multi-cast line; kinds
                                // 5 and 9 enable the sound without a message.
                                sendMessage(ISFramework.getString("skill_multi_cast"), effectSlot, true);
                                handledOverlay = true;
                                break;
                            case 5:
                            case 9:
                                handledOverlay = true;
                                break;
                        }
                        if (msgCaster.getRange() != 0) {
                            EffectManager.getInstance().addEffectFromDataAtLevel(msgCaster, skillTarget.source.getInstance(), skillTarget.target.getInstance(), value, effectSlot);
                        }
                    }
                }
            }
            if (handledOverlay) {
                if (msgCaster.getSeId() != 0) {
                    SePlayer.getInstance().playItem(msgCaster, 0);
                }
            }
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skillData.tag);
        }
    }

    public void applySkillMessages(boolean isSendMessageTarget, boolean isBeamDamage, int effectSlot, BattleActor msgCaster, SceneObject effectCaster, SkillData skillData) {
        String skillMpHitDamage;
        try {
            for (int i = 0; i < skillData.steps.size(); i++) {
                int value = ((ScrollEvent) skillData.steps.get(i)).value;
                int duration = ((ScrollEvent) skillData.steps.get(i)).duration;
                byte byteType = ((ScrollEvent) skillData.steps.get(i)).type;
                if (byteType == 0) {
                    SkillTarget skillTarget = getTargetInfo(skillData.count, value, byteType);
                    if (skillTarget.kind != 0) {
                        switch (skillTarget.kind) {
                            case 1:
                                sendMessage(String.format(ISFramework.getString("format_skill_use_skill_exclamation"), msgCaster.getName()), effectSlot, true);
                                // Kinds 1, 4 and 7 each add the same follow-up line after naming
                                // the user.
                                skillMpHitDamage = ISFramework.getString("skill_up_hp_mp");
                                sendMessage(skillMpHitDamage, effectSlot, true);
                                break;
                            case 3:
                                sendMessage(String.format(ISFramework.getString("format_skill_cast_on"), skillTarget.target.getName(), msgCaster.getName()), effectSlot, true);
                                break;
                            case 4:
                                sendMessage(String.format(ISFramework.getString("format_skill_target_use_exclamation"), skillTarget.source.getName(), msgCaster.getName()), effectSlot, true);
                                skillMpHitDamage = ISFramework.getString("skill_up_hp_mp");
                                sendMessage(skillMpHitDamage, effectSlot, true);
                                break;
                            case 7:
                                sendMessage(String.format(ISFramework.getString("format_skill_target_use_exclamation"), skillTarget.source.getName(), msgCaster.getName()), effectSlot, true);
                                skillMpHitDamage = ISFramework.getString("skill_up_hp_mp");
                                sendMessage(skillMpHitDamage, effectSlot, true);
                                break;
                        }
                        // Unlike the other appliers, this one anchors both ends of the effect on
                        // the target and plays the sound unconditionally, using the effect slot.
                        EffectManager.getInstance().addEffectFromDataAtLevel(msgCaster, skillTarget.target.getInstance(), skillTarget.target.getInstance(), value, effectSlot);
                    }
                }
            }
            SePlayer.getInstance().playItem(msgCaster, effectSlot);
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skillData.tag);
        }
    }

    public void applyNotices(boolean isSkillNoticeTarget, boolean isAreaTarget, int effectKind, BattleActor msgCaster, SceneObject effectCaster, SkillData skillData) {
        try {
            prepareSkills(skillData);
            for (int i = 0; i < skillData.steps.size(); i++) {
                int value = ((ScrollEvent) skillData.steps.get(i)).value;
                int duration = ((ScrollEvent) skillData.steps.get(i)).duration;
                byte byteType = ((ScrollEvent) skillData.steps.get(i)).type;
                if (byteType == 0) {
                    SkillTarget skillTarget = getTargetInfo(skillData.count, value, byteType);
                    if (skillTarget.kind != 0) {
                        switch (skillTarget.kind) {
                            case 1:
                                sendMessage(formatSkillUseExclamation(msgCaster.getName()), effectKind, true);
                                break;
                            case 5:
                                sendMessage(formatTargetUseExclamation(skillTarget.source.getName(), msgCaster.getName()), effectKind, true);
                                break;
                            default:
                                break;
                        }
                        EffectManager.getInstance().addEffectFromDataAtLevel(msgCaster, skillTarget.target.getInstance(), skillTarget.target.getInstance(), value, effectKind);
                    }
                }
            }
            SePlayer.getInstance().playItem(msgCaster, 0);
        } catch (Exception e) {
            NativeConnection.log("skl = " + skillData.tag);
        }
    }

    public void applyFamiliarTargetChange(boolean isDamageTarget, boolean isAreaTarget, int effectKind, BattleActor msgCaster, SceneObject effectCaster, SkillData skillData) {
        try {
            prepareSkills(skillData);
            // Despite its name, this holds the familiar slot from the last type-13 step; 0 when
            // absent, which makes the lookup index -1.
            int byteType = 0;
            // Step type 13 carries the familiar's slot number
            for (int i = 0; i < skillData.steps.size(); i++) {
                if (((ScrollEvent) skillData.steps.get(i)).type == 13) {
                    byteType = ((ScrollEvent) skillData.steps.get(i)).duration;
                }
            }
            boolean skillIsMessage = false;
            for (int i2 = 0; i2 < skillData.steps.size(); i2++) {
                int value = ((ScrollEvent) skillData.steps.get(i2)).value;
                int duration = ((ScrollEvent) skillData.steps.get(i2)).duration;
                int byteType2 = ((ScrollEvent) skillData.steps.get(i2)).type;
                // Every step is resolved here regardless of its type, unlike the other appliers
                // that filter to type 0 first.
                SkillTarget targetInfo2 = getTargetInfo(skillData.count, value, byteType2);
                if (targetInfo2.kind != 0) {
                    switch (targetInfo2.kind) {
                        case 10:
                            sendMessage(formatSkillUseExclamation(msgCaster.getName()), effectKind, true);
                            // The familiar is looked up by the local player's job id and a
                            // zero-based slot, hence the minus one; if it is not found, only the
                            // use line is written.
                            FieldCharacter findPlayerByIds = VicinageManager.getInstance().findPlayerByIds(PlayerActor.getInstance2().getJobId(), byteType - 1);
                            if (findPlayerByIds != null) {
                                sendMessage(String.format(ISFramework.getString("change_familiar_target"), findPlayerByIds.getName(), targetInfo2.target.getName()), effectKind, true);
                            }
                            skillIsMessage = true;
                            break;
                        case 11:
                            skillIsMessage = true;
                            break;
                    }
                    if (msgCaster.getRange() != 0) {
                        EffectManager.getInstance().addEffectFromDataAtLevel(msgCaster, targetInfo2.target.getInstance(), targetInfo2.target.getInstance(), value, effectKind);
                    }
                }
            }
            if (skillIsMessage) {
                if (msgCaster.getSeId() != 0) {
                    SePlayer.getInstance().playItem(msgCaster, 0);
                }
            }
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skillData.tag);
        }
    }

    public void applyPassiveSkill(boolean isTeleportTarget, boolean isPassiveTarget, int effectKind, BattleActor msgCaster, SceneObject effectCaster, SkillData skillData) {
        try {
            prepareSkills(skillData);
            boolean channelChanged = false;
            for (int i = 0; i < skillData.steps.size(); i++) {
                int value = ((ScrollEvent) skillData.steps.get(i)).value;
                int duration = ((ScrollEvent) skillData.steps.get(i)).duration;
                byte byteType = ((ScrollEvent) skillData.steps.get(i)).type;
                if (byteType != 0) {
                    if (byteType == 3) {
                        SkillTarget skillTarget = getTargetInfo(skillData.count, value, byteType);
                        // A type-3 step resets the caster's limit, range, offset and cost before
                        // its effect is spawned; the range check that follows therefore always
                        // passes, since range was just set to a non-zero value.
                        msgCaster.setLimit(0);
                        msgCaster.setRange(7317);
                        msgCaster.setOffset(1);
                        msgCaster.setCost(1);
                        if (msgCaster.getRange() != 0) {
                            EffectManager.getInstance().addEffectFromDataAtLevel(msgCaster, skillTarget.source.getInstance(), skillTarget.target.getInstance(), value, effectKind);
                        }
                    }
                } else {
                    SkillTarget skillTarget2 = getTargetInfo(skillData.count, value, byteType);
                    if (skillTarget2.kind != 0) {
                        switch (skillTarget2.kind) {
                            case 1:
                                sendMessage(formatSkillUseExclamation(msgCaster.getName()), effectKind, true);
                                channelChanged = true;
                                break;
                            case 5:
                            case 9:
                                channelChanged = true;
                                break;
                        }
                        if (msgCaster.getRange() != 0) {
                            EffectManager.getInstance().addEffectFromDataAtLevel(msgCaster, skillTarget2.source.getInstance(), skillTarget2.target.getInstance(), value, effectKind);
                        }
                    }
                }
            }
            if (channelChanged) {
                if (msgCaster.getSeId() != 0) {
                    SePlayer.getInstance().playItem(msgCaster, 0);
                }
            }
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skillData.tag);
        }
    }

    public void applyAreaSkill(boolean isVisualTarget, boolean isClumpDamage, int effectKind, BattleActor msgCaster, SceneObject effectCaster, SkillData skillData) {
        try {
            Vector skillMessages = new Vector();
            skillMessages.clear();
            prepareSkills(skillData);
            boolean easySkillPreview = false;
            boolean heavySkillPreview = false;
            // First pass: type-7 and type-40 steps anywhere in the skill set the flags that style
            // every damage number and message, so these flags must be known before any hit is
            // drawn.
            for (int i = 0; i < skillData.steps.size(); i++) {
                byte byteType = ((ScrollEvent) skillData.steps.get(i)).type;
                if (byteType == 7) {
                    easySkillPreview = true;
                } else if (byteType == 40) {
                    heavySkillPreview = true;
                }
            }
            int damageAmount = 0;
            boolean writeSkillNotice = false;
            boolean playedSkillEffect = false;
            int partsId = 0;
            String msgAttackerName = "";
            String msgDefenderName = "";
            for (int i2 = 0; i2 < skillData.steps.size(); i2++) {
                int value = ((ScrollEvent) skillData.steps.get(i2)).value;
                int duration = ((ScrollEvent) skillData.steps.get(i2)).duration;
                byte byteType2 = ((ScrollEvent) skillData.steps.get(i2)).type;
                // Messages from each step are collected and only flushed when the first kind-1
                // notice is written; if no kind-1 step occurs, they are never sent.
                skillMessages = collectSkillMessage((ScrollEvent) skillData.steps.get(i2), skillMessages);
                SkillTarget targetInfo2 = getTargetInfo(skillData.count, value, byteType2);
                switch (targetInfo2.kind) {
                    case 0:
                        // Unresolved steps are skipped, but their messages have already been
                        // collected above.
                        continue;
                    default:
                        if (byteType2 == 0) {
                            switch (targetInfo2.kind) {
                                case 1:
                                    if (!writeSkillNotice) {
                                        sendAllMessages(skillMessages);
                                        skillMessages.clear();
                                        sendMessage(formatSkillUseExclamation(msgCaster.getName()), effectKind, true);
                                        sendMessage(ISFramework.getString("skill_hiddenarrow"), effectKind, true);
                                        writeSkillNotice = true;
                                    }
                                    break;
                                case 5:
                                    if (!writeSkillNotice) {
                                        sendMessage(formatTargetUseExclamation(targetInfo2.source.getName(), msgCaster.getName()), effectKind, true);
                                        writeSkillNotice = true;
                                    }
                                    break;
                            }
                            // The sound plays once per cast, on whichever type-0 or type-1 step
                            // comes first; on a type-1 step the effect is spawned only with that
                            // first sound.
                            if (!playedSkillEffect) {
                                SePlayer.getInstance().playItem(msgCaster, effectKind);
                                playedSkillEffect = true;
                            }
                            EffectManager.getInstance().addEffectFromDataAtLevel(msgCaster, targetInfo2.source.getInstance(), targetInfo2.target.getInstance(), value, effectKind);
                            break;
                        } else if (byteType2 == 1) {
                            switch (targetInfo2.kind) {
                                case 10:
                                    DamageTextManager.addCenteredText(targetInfo2.target.getInstance(), duration, effectKind, (byte) 1, easySkillPreview, heavySkillPreview);
                                    msgAttackerName = targetInfo2.source.getName();
                                    msgDefenderName = targetInfo2.target.getName();
                                    // Hits are summed into one total, while the names and part id
                                    // come from the last hit. For example, hits of 120 and 80 give
                                    // a single line reporting 200 against the last defender.
                                    damageAmount += duration;
                                    partsId = value;
                                    break;
                                case 11:
                                    DamageTextManager.addCenteredText(targetInfo2.target.getInstance(), duration, effectKind, (byte) 2, easySkillPreview, heavySkillPreview);
                                    msgAttackerName = targetInfo2.source.getName();
                                    msgDefenderName = targetInfo2.target.getName();
                                    damageAmount += duration;
                                    partsId = value;
                                    break;
                            }
                            if (!playedSkillEffect) {
                                EffectManager.getInstance().addEffectFromDataAtLevel(msgCaster, targetInfo2.source.getInstance(), targetInfo2.target.getInstance(), value, effectKind);
                                SePlayer.getInstance().playItem(msgCaster, effectKind);
                                playedSkillEffect = true;
                            }
                        }
                        break;
                }
            }
            if (damageAmount > 0) {
                // When the skill belongs to the local player's job id, the total goes to the
                // balance statistics and the method returns; otherwise one attacker-to-defender
                // line is written instead.
                if (skillData.count == PlayerActor.getInstance2().getJobId()) {
                    if (heavySkillPreview) {
                        sendMessage(formatCleanHitDamage(msgDefenderName, damageAmount), effectKind, true);
                    } else {
                        sendMessage(formatDamage(msgDefenderName, damageAmount), effectKind, true);
                    }
                    BalanceDataMenu.getInstance().addDamageSimple(partsId, BalanceDataMenu.DamageKind.SKILL_DAMAGE, 7412, easySkillPreview, damageAmount);
                    return;
                }
                sendMessage(formatDamageToFromByFlags(msgAttackerName, msgDefenderName, damageAmount, easySkillPreview, heavySkillPreview), effectKind, true);
            }
        } catch (Exception e) {
            NativeConnection.log("skl = " + skillData.tag);
        }
    }

    /**
     * Target data returned by getTargetInfo for a step; a kind of 0 means nothing was resolved.
     * The source and target start as fresh objects, so they are never null.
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
