package app.skill;

import app.config.CrashReporter;
import app.player.FieldCharacter;
import app.player.PlayerActor;
import app.player.SceneObject;
import app.ui.BalanceDataMenu;
import app.ui.ChatLogView;
import app.ui.DamageTextManager;
import app.ui.EffectManager;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import game.battle.BattleCharacter;
import game.battle.MobCache;
import geometry.Vector3;
import java.util.Vector;
import audio.SePlayer;
import app.config2.VicinageManager;

// Handlers that apply the results of single skills: summons, command skills, phantom step,
// multi-hit attacks, heals and presto.
public class SkillEffectApplier {

    /**
     * Per-entry result returned by getTargetInfo; resultType 0 means the entry is skipped by every
     * handler.
     */
    private class TargetInfo {
        /** Source of the effect. */
        public SceneObject source = new SceneObject();
        /** Target of the effect. */
        public SceneObject target = new SceneObject();
        public int value = 0;
        /** Kind of result for the target; 0 when nothing applies. */
        public int resultType = 0;
        public int subValue = 0;
        public byte flag = 0;
    }

    /**
     * Applies a summoned skeleton's attack. The skeleton level comes from the type 13 entry and
     * picks the skill name, range and limit; each type 1 entry is then one damaged target.
     */
    public void applySummonSkeleton(boolean isHitSkill, boolean isLucky, int frame, BattleActor battleActor, SceneObject sceneObject, SkillData skillData) {
        try {
            String skelName = ISFramework.getString("summon_skeleton_name");
            int skeletonLevel = 0;
            // If several type 13 entries are present, the last one wins. With none, the level
            // stays 0 and the default branch below ends the method.
            for (int i = 0; i < skillData.skeletons.size(); i++) {
                if (((SkillData.ScrollEvent) skillData.skeletons.get(i)).type == 13) {
                    skeletonLevel = ((SkillData.ScrollEvent) skillData.skeletons.get(i)).duration;
                }
            }
            String skillNameLv;
            switch (skeletonLevel) {
                case 1 :
                    skillNameLv = ISFramework.getString("summon_skeleton_skill_lv1");
                    battleActor.setRange(5);
                    battleActor.setLimit(102);
                    break;
                case 2 :
                    skillNameLv = ISFramework.getString("summon_skeleton_skill_lv2");
                    battleActor.setRange(7009);
                    battleActor.setLimit(15);
                    break;
                case 3 :
                    skillNameLv = ISFramework.getString("summon_skeleton_skill_lv3");
                    battleActor.setRange(7003);
                    battleActor.setLimit(13);
                    break;
                default :
                    // An unknown level logs a chat notice and returns before any damage, effect or
                    // sound is applied.
                    ChatLogView.getInstance().addMessage(8, 0, "スケルトンのスキルレベルが登録されていません。");
                    return;
            }
            // Set for every valid level, after the per-level range and limit have been chosen.
            battleActor.setOffset(2);
            // Chat logs and balance records are written only when this is true; otherwise the
            // target just gets damage text in mode 2.
            boolean hasSummon = VicinageManager.getInstance().hasSelfPlayer(skillData.count);
            boolean summonLogged = false;
            for (int j = 0; j < skillData.skeletons.size(); j++) {
                int targetId = ((SkillData.ScrollEvent) skillData.skeletons.get(j)).value;
                int helperCount = ((SkillData.ScrollEvent) skillData.skeletons.get(j)).duration;
                byte skillType = ((SkillData.ScrollEvent) skillData.skeletons.get(j)).type;
                if (skillType == 1) {
                    TargetInfo targetInfo = getTargetInfo(skillData.count, targetId, skillType);
                    if (targetInfo.resultType != 0) {
                        boolean onceState = hasEntryOfType7(targetId, skillData);
                        boolean flexFlag = hasSkillTypeForTarget40(targetId, skillData);
                        switch (targetInfo.resultType) {
                            case 12 :
                                DamageTextManager.addCenteredText(targetInfo.target.getInstance(), helperCount, frame, (byte) 15, onceState, flexFlag);
                                break;
                            case 11 :
                                byte textMode;
                                if (hasSummon) {
                                    // The "uses skill" headline is logged once per cast, however
                                    // many targets are hit.
                                    if (!summonLogged) {
                                        sendMessage(formatTargetUseExclamation(skelName, skillNameLv), 0, true);
                                        summonLogged = true;
                                    }
                                    sendMessage(formatDamageToFromByFlags(skelName, targetInfo.target.getName(), helperCount, onceState, flexFlag),
                                            0, true);
                                    // This runs after setLimit above, so getLimit here is the
                                    // per-level value chosen in the switch.
                                    BalanceDataMenu.getInstance().addDamage(targetId, BalanceDataMenu.DamageKind.SUMMONS_SKILL_DAMAGE,
                                            battleActor.getLimit(), skeletonLevel, false, helperCount);
                                    textMode = (byte) 1;
                                } else {
                                    textMode = (byte) 2;
                                }
                                DamageTextManager.addCenteredText(targetInfo.target.getInstance(), helperCount, frame, textMode, onceState, flexFlag);
                                break;
                        }
                        // The effect and draw run for every resolved target, including result
                        // types the switch does not handle.
                        EffectManager.getInstance().addEffectFromDataAtLevel(battleActor, targetInfo.source.getInstance(), targetInfo.target.getInstance(), targetId, frame);
                        VicinageManager.getInstance().addDraw(skillData.count, targetId, helperCount, 0, battleActor.getLimit(), false);
                    }
                }
            }
            // The sound plays once per cast, even when no target resolved.
            SePlayer.getInstance().playItem(battleActor, 0);
        } catch (Exception e) {
            NativeConnection.a("skl = " + skillData.tag);
        }
    }

    /**
     * Command skill one. Every entry, whatever its type, is resolved as a target. Result 10 logs
     * the use and names the commanded player; 11 only marks that the sound should play.
     */
    public void applyCommandSkillOne(boolean isHitSkill, boolean isLucky, int frame, BattleActor battleActor, SceneObject sceneObject, SkillData skillData) {
        try {
            prepareSkills(skillData);
            int commandLevel = 0;
            // The last type 13 entry gives the command level. It stays 0 when there is none, so
            // the lookup below receives -1.
            for (int i = 0; i < skillData.skeletons.size(); i++) {
                if (((SkillData.ScrollEvent) skillData.skeletons.get(i)).type == 13) {
                    commandLevel = ((SkillData.ScrollEvent) skillData.skeletons.get(i)).duration;
                }
            }
            boolean summonFallback = false;
            for (int j = 0; j < skillData.skeletons.size(); j++) {
                int targetId = ((SkillData.ScrollEvent) skillData.skeletons.get(j)).value;
                int helperCount = ((SkillData.ScrollEvent) skillData.skeletons.get(j)).duration;
                byte skillType = ((SkillData.ScrollEvent) skillData.skeletons.get(j)).type;
                TargetInfo targetInfo = getTargetInfo(skillData.count, targetId, skillType);
                if (targetInfo.resultType != 0) {
                    switch (targetInfo.resultType) {
                        case 10 :
                            sendMessage(formatSkillUseExclamation(battleActor.getName()), frame, true);
                            FieldCharacter fieldPlayer = VicinageManager.getInstance().findPlayerByIds(
                                    PlayerActor.getInstance2().getJobId(), commandLevel - 1);
                            if (fieldPlayer != null) {
                                sendMessage(String.format(ISFramework.getString("command_skill_use_log"),
                                        fieldPlayer.getName(), ISFramework.getString("skill_one")), frame, true);
                            }
                            summonFallback = true;
                            break;
                        case 11 :
                            summonFallback = true;
                            break;
                    }
                    // The visual effect plays only when the actor's bonus is non-zero, and it is
                    // drawn from the target to itself.
                    if (battleActor.getBonus() != 0) {
                        EffectManager.getInstance().addEffectFromDataAtLevel(battleActor, targetInfo.target.getInstance(), targetInfo.target.getInstance(), targetId,
                                frame);
                    }
                }
            }
            // The sound needs both a handled result (10 or 11) and a non-zero actor level.
            if (summonFallback && battleActor.getLevel() != 0) {
                SePlayer.getInstance().playItem(battleActor, 0);
            }
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skillData.tag);
        }
    }

    /**
     * Phantom Step. The caster is moved behind each hit mob, and the mob's timers are set to last
     * 3000 ms per level plus 3000.
     */
    public void applyPhantomStep(boolean isHitSkill, boolean isLucky, int frame, BattleActor battleActor, SceneObject sceneObject, SkillData skillData) {
        try {
            Vector3 origin = new Vector3();
            Vector3 target = new Vector3();
            // Skill messages collected while scanning entries are held here until the first type
            // 10 result sends them all.
            Vector messageList = new Vector();
            messageList.clear();
            prepareSkills(skillData);
            // The level defaults to 1, unlike the other handlers, so a cast without a type 13
            // entry still gets a 6000 ms timer.
            int phantomLevel = 1;
            for (int i = 0; i < skillData.skeletons.size(); i++) {
                byte skillType = ((SkillData.ScrollEvent) skillData.skeletons.get(i)).type;
                int skillValue = ((SkillData.ScrollEvent) skillData.skeletons.get(i)).duration;
                // Type 21 holds the start point, 22 the destination and 13 the level. If the same
                // type appears more than once, the later entry overwrites the earlier one.
                if (skillType != 21) {
                    if (skillType != 22) {
                        if (skillType == 13)
                            phantomLevel = skillValue;
                    } else {
                        // Each coordinate is packed as two unsigned 16-bit halves in 1/256 units.
                        // The high half is x and the low half is z. For example, 0x0A800340 gives
                        // x = 2688/256 = 10.5 and z = 832/256 = 3.25. Masking after the shift
                        // keeps the top half unsigned even when bit 31 is set.
                        target.x = (skillValue >> 16 & 0xFFFF) / 256.0F;
                        target.z = (skillValue & 0xFFFF) / 256.0F;
                    }
                } else {
                    origin.x = (skillValue >> 16 & 0xFFFF) / 256.0F;
                    origin.z = (skillValue & 0xFFFF) / 256.0F;
                }
            }
            boolean messageDone = false;
            boolean effectPlayed = false;
            for (int j = 0; j < skillData.skeletons.size(); j++) {
                int targetId = ((SkillData.ScrollEvent) skillData.skeletons.get(j)).value;
                int helperCount = ((SkillData.ScrollEvent) skillData.skeletons.get(j)).duration;
                byte skillType = ((SkillData.ScrollEvent) skillData.skeletons.get(j)).type;
                // Every entry is offered to the collector, not only type 1 entries, so messages
                // keep the order the entries arrive in.
                messageList = collectSkillMessage((SkillData.ScrollEvent) skillData.skeletons.get(j), messageList);
                if (skillType == 1) {

                    TargetInfo targetInfo = getTargetInfo(skillData.count, targetId, skillType);
                    if (targetInfo.resultType != 0) {
                        switch (targetInfo.resultType) {
                            case 10 :
                                // The pending messages, the use headline and the skill line are
                                // sent only on the first type 10 target.
                                if (!messageDone) {
                                    sendAllMessages(messageList);
                                    messageList.clear();
                                    sendMessage(formatSkillUseExclamation(battleActor.getName()), frame, true);
                                    sendMessage(ISFramework.getString("stock_poison_blade"), frame, true);
                                    messageDone = true;
                                }
                                BattleCharacter battleCharacter = MobCache.getInstance().getMobById(targetId);
                                if (battleCharacter == null) {
                                    break;
                                }
                                // The timer equals level times 3000 plus 3000: level 1 gives 6000
                                // and level 3 gives 12000.
                                battleCharacter.setTimers(phantomLevel * 3000 + 3000, skillData.count);
                                // The player's position is saved here and put back after the move
                                // effect is queued, so the visible move comes only from the
                                // scheduled effect.
                                Vector3 savedPlayerPosition = PlayerActor.getInstance2().getPosition().clone();
                                // The destination is pulled back against the mob's facing by its
                                // rangeK plus 2, so the step ends behind the mob rather than
                                // inside it. This adjusts the shared target vector, so any later
                                // target starts from the already shifted point.
                                target.x = (float) (target.x - Math.sin(Math.toRadians(battleCharacter.getRotation().y)) * (battleCharacter.getRangeK() + 2));
                                target.z = (float) (target.z - Math.cos(Math.toRadians(battleCharacter.getRotation().y)) * (battleCharacter.getRangeK() + 2));
                                restoreSelfState(origin, target);
                                // The distance and yaw are computed after restoreSelfState has run
                                // on origin and target. atan2(dx, dz) measures yaw from the +z
                                // axis, matching the sin/cos use above.
                                float distance = (float) target.sub(origin).length();
                                float degY = (float) Math.toDegrees(Math.atan2(target.x - origin.x, target.z - origin.z));
                                // Self steps are scheduled with 600 here, while other players'
                                // steps use 500.
                                VicinageManager.getInstance().addMoveEffect(skillData.count, 600, EffectScheduler.EffectType.EFFECT_PHANTOM_STEP, origin, distance, degY, battleCharacter.getPosition(), battleActor);
                                PlayerActor.getInstance2().setPosition(savedPlayerPosition);
                                break;
                            case 11 :
                            case 12 :
                                if (!messageDone) {
                                    // For other players, the headline is logged once, naming the
                                    // source and the skill.
                                    sendMessage(formatTargetUseExclamation(targetInfo.source.getName(), battleActor.getName()), frame, true);
                                    messageDone = true;
                                }
                                BattleCharacter battleCharacterObj = MobCache.getInstance().getMobById(targetId);
                                if (battleCharacterObj != null) {
                                    FieldCharacter fieldCharacterObj = VicinageManager.getInstance().getPlayer(skillData.count);
                                    // If the caster is not a known nearby player, this target is
                                    // skipped without a timer or a move.
                                    if (fieldCharacterObj == null) {
                                        break;
                                    }
                                    battleCharacterObj.setTimers(phantomLevel * 3000 + 3000, skillData.count);
                                    Vector3 savedPosition = fieldCharacterObj.getPosition().clone();
                                    // The start height is taken from the caster, so the step stays
                                    // on the caster's level.
                                    origin.y = fieldCharacterObj.getPosition().y;
                                    target.x = (float) (target.x - Math.sin(Math.toRadians(battleCharacterObj.getRotation().y)) * (battleCharacterObj.getRangeK() + 2));
                                    target.z = (float) (target.z - Math.cos(Math.toRadians(battleCharacterObj.getRotation().y)) * (battleCharacterObj.getRangeK() + 2));
                                    // The returned position is where the move effect ends. The
                                    // caster's own position is restored straight after the effect
                                    // is queued.
                                    Vector3 lastSrcPosition = swapTargetState(fieldCharacterObj, origin, target);
                                    float stepDistance = (float) target.sub(origin).length();
                                    float stepAngle = (float) Math.toDegrees(Math.atan2(target.x - origin.x, target.z - origin.z));
                                    VicinageManager.getInstance().addMoveEffect(skillData.count, 500, EffectScheduler.EffectType.EFFECT_PHANTOM_STEP, origin, stepDistance, stepAngle, lastSrcPosition, battleActor);
                                    fieldCharacterObj.setPosition(savedPosition);
                                }
                                break;
                        }
                        // The sound plays once, on the first resolved target. Effects are still
                        // added for every target.
                        if (!effectPlayed) {
                            SePlayer.getInstance().playItem(battleActor, frame);
                            effectPlayed = true;
                        }
                        EffectManager.getInstance().addEffectFromDataAtLevel(battleActor, targetInfo.source.getInstance(), targetInfo.target.getInstance(), targetId,
                                frame);
                    }
                }
            }
        } catch (Exception e) {
            NativeConnection.a("skl = " + skillData.tag);
        }
    }

    /**
     * Multi-hit attack. The type 3 entry gives the hit count, and each type 1 target's damage is
     * shown split across that many numbers.
     */
    public void applyHitSkill(boolean isHitSkill, boolean isLucky, int frame, BattleActor battleActor, SceneObject sceneObject, SkillData skillData) {
        try {
            prepareSkills(skillData);
            Vector messageList = new Vector();
            messageList.clear();
            int hitCount = 0;
            for (int i = 0; i < skillData.skeletons.size(); i++) {
                if (((SkillData.ScrollEvent) skillData.skeletons.get(i)).type == 3) {
                    hitCount = ((SkillData.ScrollEvent) skillData.skeletons.get(i)).duration;
                }
            }
            boolean messageDone = false;
            // Type 4 and type 40 entries raise these flags for the next type 1 target only; they
            // are cleared once that target resolves. Entry order therefore decides which target
            // carries each flag.
            boolean popFlag = false;
            boolean flexFlag = false;
            boolean effectPlayed = false;
            for (int j = 0; j < skillData.skeletons.size(); j++) {
                int targetId = ((SkillData.ScrollEvent) skillData.skeletons.get(j)).value;
                int helperCount = ((SkillData.ScrollEvent) skillData.skeletons.get(j)).duration;
                byte skillType = ((SkillData.ScrollEvent) skillData.skeletons.get(j)).type;
                messageList = collectSkillMessage((SkillData.ScrollEvent) skillData.skeletons.get(j), messageList);
                if (skillType == 4) {
                    popFlag = true;
                }
                if (skillType == 40) {
                    flexFlag = true;
                }
                if (skillType == 1) {

                    TargetInfo targetInfo = getTargetInfo(skillData.count, targetId, skillType);
                    if (targetInfo.resultType != 0) {
                        switch (targetInfo.resultType) {
                            case 10 :
                                if (!messageDone) {
                                    sendMessage(formatSkillUseExclamation(battleActor.getName()), frame, true);
                                    sendMessage(String.format(ISFramework.getString("skill_format_hit"), Integer.valueOf(hitCount)), frame, true);
                                    messageDone = true;
                                }
                                sendAllMessages(messageList);
                                messageList.clear();
                                sendMessage(formatDamageText(targetInfo.target.getName(), helperCount, flexFlag), frame, true);
                                // The total is split into hitCount parts. Each part is shown 200
                                // frame units after the previous one: hit 0 at frame, hit 1 at
                                // frame+200, hit 2 at frame+400.
                                int[] splitHits = randomSplitDamage(hitCount, helperCount);
                                for (int hit = 0; hit < splitHits.length; hit++) {
                                    DamageTextManager.addTextOfKind(targetInfo.target.getInstance(), splitHits[hit], frame + hit * 200, (byte) 1, popFlag,
                                            flexFlag, true);
                                }
                                BalanceDataMenu.getInstance().addDamageSimple(targetId, BalanceDataMenu.DamageKind.SKILL_DAMAGE,
                                        battleActor.getLimit(), false, helperCount);
                                break;
                            // Result 12 shows damage numbers only, with no chat log and no balance
                            // record.
                            case 12 :
                                int[] splitHits2 = randomSplitDamage(hitCount, helperCount);
                                for (int hit = 0; hit < splitHits2.length; hit++) {
                                    DamageTextManager.addTextOfKind(targetInfo.target.getInstance(), splitHits2[hit], frame + hit * 200, (byte) 15, popFlag,
                                            flexFlag, true);
                                }
                                break;
                            case 11 :
                                if (!messageDone) {
                                    sendMessage(formatTargetUseExclamation(targetInfo.source.getName(), battleActor.getName()), frame, true);
                                    messageDone = true;
                                }
                                sendMessage(formatDamageToFromText(targetInfo.source.getName(), targetInfo.target.getName(), helperCount, flexFlag), frame,
                                        true);
                                int[] splitHits3 = randomSplitDamage(hitCount, helperCount);
                                for (int hit = 0; hit < splitHits3.length; hit++) {
                                    DamageTextManager.addTextOfKind(targetInfo.target.getInstance(), splitHits3[hit], frame + hit * 200, (byte) 2, popFlag,
                                            flexFlag, true);
                                }
                                break;
                        }
                        // The sound and the visual effect are played once per cast, on the first
                        // resolved target.
                        if (!effectPlayed) {
                            SePlayer.getInstance().playItem(battleActor, frame);
                            EffectManager.getInstance().addEffectFromDataAtLevel(battleActor, targetInfo.target.getInstance(), targetInfo.target.getInstance(), targetId,
                                    frame);
                            effectPlayed = true;
                        }
                        popFlag = false;
                        flexFlag = false;
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sweet Aroma. Type 0 entries are status results; type 3 entries with a positive value are
     * heals, logged and shown on their target.
     */
    public void applySweetAromaSkill(boolean isHitSkill, boolean isLucky, int frame, BattleActor battleActor, SceneObject sceneObject, SkillData skillData) {
        try {
            prepareSkills(skillData);
            boolean effectPlayed = false;
            for (int i = 0; i < skillData.skeletons.size(); i++) {
                int targetId = ((SkillData.ScrollEvent) skillData.skeletons.get(i)).value;
                int healDuration = ((SkillData.ScrollEvent) skillData.skeletons.get(i)).duration;
                byte skillType = ((SkillData.ScrollEvent) skillData.skeletons.get(i)).type;
                if (skillType == 0) {

                    TargetInfo targetInfo = getTargetInfo(skillData.count, targetId, skillType);
                    if (targetInfo.resultType != 0) {
                        switch (targetInfo.resultType) {
                            case 9 :
                                effectPlayed = true;
                                break;
                            case 1 :
                                sendMessage(formatSkillUseExclamation(battleActor.getName()), frame, true);
                                sendMessage(ISFramework.getString("skill_sweet_aroma"), frame, true);
                                effectPlayed = true;
                                break;
                            case 5 :
                                sendMessage(formatTargetUseExclamation(targetInfo.source.getName(), battleActor.getName()), frame, true);
                                // For another player's cast, the skill line is added only when the
                                // last battle result is true.
                                if (BattleState.getInstance().getLastResult()) {
                                    sendMessage(ISFramework.getString("skill_sweet_aroma"), frame, true);
                                }
                                effectPlayed = true;
                                break;
                        }
                        if (battleActor.getBonus() != 0) {
                            NativeConnection.D();
                            // When an earlier effect position is found for this target, the new
                            // effect is anchored there; otherwise it goes on the target itself.
                            Vector3 lastDestPosition = EffectManager.getInstance().findLastEffectPosition(targetId, battleActor.getLimit(), 0);
                            if (lastDestPosition != null) {
                                EffectManager.getInstance().addEffectFromDataAtLevel(battleActor, targetInfo.source.getInstance(), lastDestPosition,
                                        targetId, frame);
                            } else {
                                EffectManager.getInstance().addEffectFromDataAtLevel(battleActor, targetInfo.source.getInstance(), targetInfo.target.getInstance(),
                                        targetId, frame);
                            }
                        }
                    }
                } else if (skillType == 3 && healDuration > 0) {

                    FieldCharacter fieldCharacter = null;
                    String targetName;
                    // The local player is matched by job id. Other targets must be known nearby
                    // players, or the entry is skipped.
                    if (targetId == PlayerActor.getInstance2().getJobId()) {
                        targetName = PlayerActor.getInstance2().getName();
                    } else {
                        fieldCharacter = VicinageManager.getInstance().getPlayer(targetId);
                        if (fieldCharacter == null) {
                            continue;
                        }
                        targetName = fieldCharacter.getName();
                    }
                    sendMessage(String.format(ISFramework.getString("skill_log_heal"), battleActor.getName(), targetName, Integer.valueOf(healDuration)), frame,
                            true);
                    // Heals on the local player use the player's own heal effect and return before
                    // the floating text below. That path is only for other players, whose
                    // fieldCharacter is non-null at this point.
                    if (targetId == PlayerActor.getInstance2().getJobId()) {
                        if (healDuration > 0) {
                            PlayerActor.getInstance2().showHealEffect(healDuration);
                            BalanceDataMenu.getInstance().recordAilmentDamage(BalanceDataMenu.DamageKind.SKILL_RECOVERY, skillData.tag,
                                    healDuration);
                        }
                        continue;
                    }
                    // -16711936 is the ARGB int 0xFF00FF00, an opaque green.
                    DamageTextManager.addTextAt(fieldCharacter.getPosition(), -16711936, healDuration, 200, (byte) 1);
                    BalanceDataMenu.getInstance().recordAilmentDamage(BalanceDataMenu.DamageKind.SKILL_RECOVERY, skillData.tag, healDuration);
                }
            }
            // The sound needs a handled result (1, 5 or 9) and a non-zero actor level.
            if (effectPlayed && battleActor.getLevel() != 0) {
                SePlayer.getInstance().playItem(battleActor, 0);
            }
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skillData.tag);
        }
    }

    /**
     * Command skill three. It matches command skill one apart from the skill name in the log.
     */
    public void applyCommandSkillThree(boolean isHitSkill, boolean isLucky, int frame, BattleActor battleActor, SceneObject sceneObject, SkillData skillData) {
        try {
            prepareSkills(skillData);
            int commandLevel = 0;
            for (int i = 0; i < skillData.skeletons.size(); i++) {
                if (((SkillData.ScrollEvent) skillData.skeletons.get(i)).type == 13) {
                    commandLevel = ((SkillData.ScrollEvent) skillData.skeletons.get(i)).duration;
                }
            }
            boolean summonFallback = false;
            for (int j = 0; j < skillData.skeletons.size(); j++) {
                int targetId = ((SkillData.ScrollEvent) skillData.skeletons.get(j)).value;
                int helperCount = ((SkillData.ScrollEvent) skillData.skeletons.get(j)).duration;
                byte skillType = ((SkillData.ScrollEvent) skillData.skeletons.get(j)).type;
                TargetInfo targetInfo = getTargetInfo(skillData.count, targetId, skillType);
                if (targetInfo.resultType != 0) {
                    switch (targetInfo.resultType) {
                        case 10 :
                            sendMessage(formatSkillUseExclamation(battleActor.getName()), frame, true);
                            FieldCharacter fieldPlayer = VicinageManager.getInstance().findPlayerByIds(
                                    PlayerActor.getInstance2().getJobId(), commandLevel - 1);
                            if (fieldPlayer != null) {
                                sendMessage(String.format(ISFramework.getString("command_skill_use_log"),
                                        fieldPlayer.getName(), ISFramework.getString("skill_three")), frame, true);
                            }
                            summonFallback = true;
                            break;
                        case 11 :
                            summonFallback = true;
                            break;
                    }
                    if (battleActor.getBonus() != 0) {
                        EffectManager.getInstance().addEffectFromDataAtLevel(battleActor, targetInfo.target.getInstance(), targetInfo.target.getInstance(), targetId,
                                frame);
                    }
                }
            }
            if (summonFallback && battleActor.getLevel() != 0) {
                SePlayer.getInstance().playItem(battleActor, 0);
            }
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skillData.tag);
        }
    }

    /**
     * Presto. Results 1 to 5 and 7 log the use once per cast; result 9 only enables the sound.
     */
    public void applyPrestoSkill(boolean isHitSkill, boolean isLucky, int frame, BattleActor battleActor, SceneObject sceneObject, SkillData skillData) {
        try {
            prepareSkills(skillData);
            boolean messageDone = false;
            boolean effectPlayed = false;
            for (int i = 0; i < skillData.skeletons.size(); i++) {
                int targetId = ((SkillData.ScrollEvent) skillData.skeletons.get(i)).value;
                int healDuration = ((SkillData.ScrollEvent) skillData.skeletons.get(i)).duration;
                byte skillType = ((SkillData.ScrollEvent) skillData.skeletons.get(i)).type;
                if (skillType == 0) {

                    TargetInfo targetInfo = getTargetInfo(skillData.count, targetId, skillType);
                    if (targetInfo.resultType != 0) {
                        switch (targetInfo.resultType) {
                            case 1 :
                            case 2 :
                            case 3 :
                            case 4 :
                            case 5 :
                            case 7 :
                                if (!messageDone) {
                                    sendMessage(formatSkillUseExclamation(battleActor.getName()), frame, true);
                                    sendMessage(ISFramework.getString("skill_presto"), frame, true);
                                    effectPlayed = true;
                                    messageDone = true;
                                }
                                break;
                            case 9 :
                                effectPlayed = true;
                                break;
                        }
                        // Effects are added for every resolved target when the bonus is non-zero,
                        // even for result types the switch ignores.
                        if (battleActor.getBonus() != 0) {
                            EffectManager.getInstance().addEffectFromDataAtLevel(battleActor, targetInfo.source.getInstance(), targetInfo.target.getInstance(), targetId,
                                    frame);
                        }
                    }
                }
            }
            if (effectPlayed && battleActor.getLevel() != 0) {
                SePlayer.getInstance().playItem(battleActor, 0);
            }
        } catch (Exception e) {
            CrashReporter.reportWithMessage(e, "skl = " + skillData.tag);
        }
    }

}
