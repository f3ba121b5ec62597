package app.player;

import app.config.FrameTimer;
import app.config.GameConfig;
import app.config.ReportConfig;

import app.field.MapManager;
import app.field.PathMover;

import app.skill.BattleState;
import app.skill.GuildInfo;
import app.skill.GuildMember;
import app.skill.LevelTable;
import app.skill.PlayerProfile;
import app.skill.ItemInventory;
import app.skill.ShopItem;

import app.ui.ChatLogView;
import app.ui.EffectManager;

import app.config2.FileSizeTable;
import app.config2.VicinageManager;

import audio.SePlayer;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;

import app.renbetra.ScriptManager;

import game.battle.BattleCharacter;
import game.battle.MobCache;

import geometry.TouchPoint;
import geometry.Vector3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class PlayerActor extends SceneObject {
    public static int[] redraw;
    private int activeSkillId;
    private int actionCounter;
    private boolean autoAttack2;
    public short bodyPart;
    public short accessoryPart;
    public short accuracy;
    private ArrayList emotionIds;
    public short def;
    private PathMover motionController;
    public short equipSlot3;
    public short agi;
    public short equipSlot5;
    public short attackPower;
    private int attackCooldown2;
    private int castDelay;
    public AvatarAnimator body;
    private int effectId;
    private TouchPoint moveVector;
    private TransformActor actionQueueRef;
    private PlayerProfile animData;
    private int[] cachedIds = null;

    private int currentSkillId = -1;
    private boolean autoAttack3 = true;
    // When false, failed skill checks stay silent
    private boolean canAttack = true;
    private int attackMode = 3;
    private int moveMode = 1;
    private int castingSkill = -1;
    private int chainCount = 0;
    private int attackCooldown = 0;
    private int attackCooldownReset = 0;
    private int attackCooldownMax = 2000;
    private int castTimer = 0;
    private int castTimerMax = 0;
    private int attackCount = 0;

    private int[] equipIds = new int[9];
    private LinkedList actionQueue = new LinkedList();
    public Map attributeMap = new HashMap();

    // Inner class AttackRecord (attack history record)
    private class AttackRecord {
        int targetId;     // Target entity ID
        double timestamp; // Attack time

        public AttackRecord(int id) {
            this.targetId = id;
            this.timestamp = FrameTimer.getCurrentTimeMs();
        }
    }

    /**
     * Familiar HP per subtype, held in attributeMap and used by skill 7488.
     */
    public static class Offset2 {
        public int maxHp;
        public int hp;
    }

    /**
     * Returns whether the skill may be used now, checking only the extra conditions some skill IDs
     * have; any ID not listed passes and the method returns true. Most failures also post a
     * message to chat channel 8 before returning false.
     */
    public boolean canUseSkill(int skillId, int level) {
        int maxMp = getMaxMp();
        int comboLevel = getComboLevel();
        Integer hundred = 100;
        Integer fifty = 50;
        switch (skillId) {
            case 5006:
                if (BattleState.getInstance().hasAnyPending()) {
                    ChatLogView.getInstance().addMessage(8, 0, String.format(ISFramework.getString("skill_do_not_use_skill"), ISFramework.getString("buff_category_not_revive")));
                    return false;
                }
                break;
            case 7099:
            case 7453:
                if (BattleState.getInstance().countActiveUnits() == 0) {
                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("lack_song_buff"));
                    return false;
                }
                break;
            case 7323:
                if (BattleState.getInstance().getComboPoints() < 25) {
                    ChatLogView.getInstance().addMessage(8, 0, String.format(ISFramework.getString("skill_summon_required_soul_power"), Integer.valueOf(25)));
                    return false;
                }

                if (VicinageManager.getInstance().hasOwnedPlayer(this.getJobId())) {
                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_summoned_monster_already"));
                    return false;
                }
                break;
            case 7326:
                if (!VicinageManager.getInstance().hasOwnedPlayer(this.getJobId())) {
                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_no_summoned_monster"));
                    return false;
                }
                break;
            case 7327:
                if (maxMp <= comboLevel / 4) {
                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_not_enough_hp"));
                    return false;
                }

                if (!VicinageManager.getInstance().hasOwnedPlayer(this.getJobId())) {
                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_no_summoned_monster"));
                    return false;
                }
                break;
            case 7328:
                if (BattleState.getInstance().getComboPoints() < 50) {
                    ChatLogView.getInstance().addMessage(8, 0, String.format(ISFramework.getString("skill_summon_required_soul_power"), fifty));
                    return false;
                }

                if (VicinageManager.getInstance().hasOwnedPlayer(this.getJobId())) {
                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_summoned_monster_already"));
                    return false;
                }
                break;
            case 7330:
                if (BattleState.getInstance().getComboPoints() < 100) {
                    ChatLogView.getInstance().addMessage(8, 0, String.format(ISFramework.getString("skill_summon_required_soul_power"), hundred));
                    return false;
                }

                if (VicinageManager.getInstance().hasOwnedPlayer(this.getJobId())) {
                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_summoned_monster_already"));
                    return false;
                }
                break;
            case 7332:
                boolean hasActiveEffect = EffectManager.getInstance().findEffectPosition(getInstance2().getJobId(), 7332, 0) != null;
                if (MapManager.getInstance().isSafeArea() || hasActiveEffect) {
                    // These messages are shown only when setShowErrors(0) was the last call, but
                    // the skill is refused either way.
                    if (canAttack) {
                        ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_cant_use"));
                    }

                    return false;
                }
                break;
            case 7384:
                if (EffectManager.getInstance().findEffectPosition(getInstance2().getJobId(), 7384, 0) != null) {
                    if (canAttack) {
                        String skillName = NativeConnection.getSkillData(skillId).getName();
                        ChatLogView.getInstance().addMessage(8, 0, String.format(ISFramework.getString("skill_not_multiple"), skillName));
                    }

                    return false;
                }
                break;
            case 7385:
                // The skill needs at least one of these eight buffs active; it is refused only
                // when every one of them is missing.
                if (BattleState.getInstance().findActiveBuff(9008) == null && BattleState.getInstance().findActiveBuff(5006) == null && BattleState.getInstance().findActiveBuff(7033) == null && BattleState.getInstance().findActiveBuff(7054) == null && BattleState.getInstance().findActiveBuff(7076) == null && BattleState.getInstance().findActiveBuff(7055) == null && BattleState.getInstance().findActiveBuff(7200) == null && BattleState.getInstance().findActiveBuff(7052) == null) {
                    if (canAttack) {
                        ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_cant_use"));
                    }

                    return false;
                }

                if (MobCache.getInstance().hasLiveMobs()) {
                    if (canAttack) {
                        ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_cant_use_in_combat"));
                    }

                    return false;
                }

                // Allowed only on a normal field or in a party-only area.
                if (!MapManager.getInstance().isNormalField() && !MapManager.getInstance().isPartyOnlyArea()) {
                    if (canAttack) {
                        ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("crysta_extract_cannot"));
                    }

                    return false;
                }
                break;
            case 7398:
            case 7399:
            case 7400:
            case 7476:
                if (VicinageManager.getInstance().countOwned(this.effectId) >= getInstance2().getAttackRange()) {
                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("can_not_summond"));
                    return false;
                }
                break;
            case 7402:
            case 7404:
            case 7405:
            case 7406:
            case 7472:
                // level is 1-based here, and the familiar slot looked up is level - 1.
                if (VicinageManager.getInstance().findPlayerByIds(this.effectId, level - 1) == null) {
                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("not_exist_target_familiar"));
                    return false;
                }
                break;
            case 7407:
            case 7416:
                if (VicinageManager.getInstance().countOwned(this.effectId) <= 0) {
                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_cant_exercise"));
                    return false;
                }
                break;
            case 7415:
                if (ScriptManager.getInstance().getState().getPoisonBladeCount() < 5) {
                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("lack_deadly_poison_blade"));
                    return false;
                }
                break;
            case 7418:
                if (!BattleState.getInstance().isExerciseReady()) {
                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_cant_exercise"));
                    return false;
                }

                if (BattleState.getInstance().hasFlagD0()) {
                    ChatLogView.getInstance().addMessage(8, 0, String.format(ISFramework.getString("skill_do_not_use_skill"), ISFramework.getString("buff_category_recast")));
                    return false;
                }

                if (BattleState.getInstance().hasFlagC0()) {
                    ChatLogView.getInstance().addMessage(8, 0, String.format(ISFramework.getString("skill_do_not_use_skill"), ISFramework.getString("skill_power_up")));
                    return false;
                }
                break;
            case 7419:
                if (BattleState.getInstance().hasFlagH()) {
                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_cant_exercise"));
                    return false;
                }
                break;
            case 7420:
            case 7458:
                // If the current target is someone else, the skill needs that target in the guild
                // invite list and fails with no message otherwise. If the player is targeting
                // itself, it is blocked instead while any stackable state is active.
                if (EffectTarget.getInstance3().getTargetId() != this.effectId) {
                    if (GuildInfo.getInstance().getInviteList().findById(EffectTarget.getInstance3().getTargetId()) == null) {
                        return false;
                    }
                } else if (BattleState.getInstance().hasAnyStackable()) {
                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_cant_exercise"));
                    return false;
                }
                break;
            case 7424:
                if (!VicinageManager.getInstance().hasOwnedPlayer(getJobId()) && !BattleState.getInstance().hasAnyReady()) {
                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_summoned_monster_absent"));
                    return false;
                }
                break;
            case 7425:
                if (BattleState.getInstance().getTotal() < 1) {
                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_necromance_insufficient"));
                    return false;
                }
                break;
            case 7429:
                if (getInstance2().getTargetCount() < 1000) {
                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_do_not_use_skill_mp"));
                    return false;
                }
                break;
            case 7430:
                if (BattleState.getInstance().hasFlagD0()) {
                    ChatLogView.getInstance().addMessage(8, 0, String.format(ISFramework.getString("skill_do_not_use_skill"), ISFramework.getString("buff_category_recast")));
                    return false;
                }
                break;
            case 7433:
                if (BattleState.getInstance().getLastAction() < 10) {
                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("lack_star_arts"));
                    return false;
                }
                break;
            case 7434:
                if (getInstance2().getTargetCount() < 1000) {
                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_do_not_use_skill_mp"));
                    return false;
                }
                break;
            case 7435:
            case 7441:
                int unitCount = BattleState.getInstance().countActiveUnits();
                // The cost is 1% of the combo level, truncated, plus power for each active unit.
                // For example, combo level 250, power 3 and 2 units give 2 + 6 = 8, and MP must be
                // strictly above 8. The unit count is checked after the cost is worked out, so a
                // zero count still reaches the lack_song_buff message first.
                int cost = (int) (getInstance2().getComboLevel() * 0.01F) + getInstance2().getPower() * unitCount;
                if (unitCount == 0) {
                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("lack_song_buff"));
                    return false;
                }

                if (getInstance2().getMp() <= cost) {
                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("lack_hp"));
                    return false;
                }
                break;
            case 7436:
                int unitCount2 = BattleState.getInstance().countActiveUnits();
                short vp_cost = getInstance2().getPower();
                if (unitCount2 == 0) {
                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("lack_song_buff"));
                    return false;
                }

                // MP equal to the cost is rejected as well; it has to be strictly greater.
                if (getInstance2().getMp() <= vp_cost) {
                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("lack_hp"));
                    return false;
                }
                break;
            case 7438:
                if (BattleState.getInstance().hasFlagD0()) {
                    ChatLogView.getInstance().addMessage(8, 0, String.format(ISFramework.getString("skill_do_not_use_skill"), ISFramework.getString("buff_category_recast")));
                    return false;
                }
                break;
            case 7465:
                if (BattleState.getInstance().getComboPoints() < 50) {
                    ChatLogView.getInstance().addMessage(8, 0, String.format(ISFramework.getString("skill_summon_required_soul_power"), fifty));
                    return false;
                }

                if (!VicinageManager.getInstance().hasOwnedPlayer(getJobId())) {
                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_summoned_monster_absent"));
                    return false;
                }
                break;
            case 7466:
                if (BattleState.getInstance().getComboPoints() < 100) {
                    ChatLogView.getInstance().addMessage(8, 0, String.format(ISFramework.getString("skill_summon_required_soul_power"), hundred));
                    return false;
                }
                break;
            case 7469:
                if (!BattleState.getInstance().hasFlagF()) {
                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_error_not_dependence"));
                    return false;
                }
                break;
            case 7474:
                if (BattleState.getInstance().getLevel2() < 50) {
                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("lack_leadership"));
                    return false;
                }
                break;
            case 7478:
                if (BattleState.getInstance().isTired()) {
                    ChatLogView.getInstance().addMessage(8, 0, String.format(ISFramework.getString("skill_do_not_use_skill"), ISFramework.getString("buff_tired")));
                    return false;
                }
                break;
            case 7480:
                if (BattleState.getInstance().hasTwilightRaid()) {
                    ChatLogView.getInstance().addMessage(8, 0, String.format(ISFramework.getString("skill_do_not_use_skill"), ISFramework.getString("buff_category_twilightraid")));
                    return false;
                }
                break;
            case 7483:
                if (!BattleState.getInstance().hasFlagI2()) {
                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_do_not_use_faith"));
                    return false;
                }
                break;
            case 7486:
                if (BattleState.getInstance().getCount() < 50) {
                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("lack_bestie_trieb"));
                    return false;
                }
                break;
            case 7488:
                int maxSlots = getInstance2().getAttackRange();
                boolean hasHealthyFamiliar = false;
                // Scans every slot up to the attack range and stops at the first healthy familiar.
                // Empty slots, where findPlayerByIds returns null, are skipped.
                for (int slot = 0; slot < maxSlots; ++slot) {
                    FieldCharacter familiar = VicinageManager.getInstance().findPlayerByIds(getInstance2().getJobId(), slot);
                    if (familiar != null) {
                        Integer subType = (int) familiar.getSubType();
                        Offset2 entry = (Offset2) attributeMap.get(subType);
                        // A familiar qualifies while it has more than half of its HP left
                        if (entry != null && entry.hp > Math.ceil(entry.maxHp / 2.0F)) {
                            hasHealthyFamiliar = true;
                            break;
                        }
                    }
                }
                // Unlike the other cases, this one returns its own result directly and skips the
                // final return.
                if (!hasHealthyFamiliar) {
                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_summoned_monster_absent_consume_hp"));
                }
                return hasHealthyFamiliar;
            case 7489:
                int numberOfSlot = getInstance2().getAttackRange();
                int numberOfActiveEntity = 0;
                for (int slot = 0; slot < numberOfSlot; ++slot) {
                    FieldCharacter familiar = VicinageManager.getInstance().findPlayerByIds(getInstance2().getJobId(), slot);
                    if (familiar != null) {
                        ++numberOfActiveEntity;
                    }
                }
                if (numberOfActiveEntity == 0) {
                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_summoned_monster_absent"));
                    return false;
                }
                // The cost per familiar drops by 5 for each level, and the total scales with how
                // many familiars are out. For example, level 2 with 3 familiars needs a burst
                // limit of at least (30 - 10) * 3 = 60. At level 6 or above the per-familiar term
                // is zero or negative, so this check always passes.
                if (BattleState.getInstance().getBurstLimit() >= (30 - level * 5) * numberOfActiveEntity) {
                    return true;
                }
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_do_not_use_tactics_command"));
                return false;
            case 7492:
                if (BattleState.getInstance().hasAnyReady()) {
                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_error_goma"));
                    return false;
                }
                if (!BattleState.getInstance().hasFlagF()) {
                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_error_not_dependence"));
                    return false;
                }
                if (BattleState.getInstance().getPenalty() < 1) {
                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_sacrifice_insufficient"));
                    return false;
                }
                if (BattleState.getInstance().getTotal() < 1) {
                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_necromance_insufficient"));
                    return false;
                }
                break;
            case 7493:
                // With flag I2 set, the skill is blocked only by D0. Without I2 it is always
                // refused.
                if (BattleState.getInstance().hasFlagI2()) {
                    if (BattleState.getInstance().hasFlagD0()) {
                        ChatLogView.getInstance().addMessage(8, 0, String.format(ISFramework.getString("skill_do_not_use_skill"), ISFramework.getString("buff_category_recast")));
                        return false;
                    }
                } else {
                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_do_not_use_faith"));
                    return false;
                }
                break;
            case 7506:
                if (BattleState.getInstance().getHealCount() < 50) {
                    ChatLogView.getInstance().addMessage(8, 0, String.format(ISFramework.getString("skill_do_not_use_asurarealm_value"), fifty));
                    return false;
                }
                if (BattleState.getInstance().hasAnyPaused()) {
                    ChatLogView.getInstance().addMessage(8, 0, String.format(ISFramework.getString("skill_do_not_use_skill"), ISFramework.getString("buff_category_ouka_ranman")));
                    return false;
                }
                if (getInstance2().getWeaponType() != 19) {
                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("def_weapon"));
                    return false;
                }
                break;
            case 7510:
                // checkItemCount posts its own message, so no chat line is added here.
                if (!this.checkItemCount(18009, 1, ISFramework.getString("skill_cannot_use_cause_not_enough_item"))) {
                    return false;
                }
                break;
            case 7515:
                if (getInstance2().getDelay() < 100) {
                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("zeninage_no_supina"));
                    return false;
                }
                break;
        }

        return true;
    }

    public void resetPendingSkill() {
        this.castingSkill = -1;
    }

    public int getAdjustedSpeed() {
        return LevelTable.getThreshold(this.getDirection2());
    }

    public void stopAction() {
        if (this.body != null) {
            this.body.onIdle();
        }
    }

    public void setMovePosition(float x, float z) {
        this.autoAttack2 = true;
        this.setPendingMove(x, z);
    }

    public void resetComboCount() {
        this.activeSkillId = 0;
    }

    public String getName3() {
        return this.actionType;
    }

    public int getActionCounter() {
        return this.actionCounter;
    }

    /**
     * Only mode 0 turns error messages on; any other value turns them off.
     */
    public void setShowErrors(int mode) {
        if (mode == 0) {
            this.canAttack = true;
        } else {
            this.canAttack = false;
        }

    }

    /**
     * Reports whether source appears in the static redraw table. redraw has to be assigned before
     * this is called, because the loop reads its length.
     */
    public boolean isRestrictedState(int source) {
        for (int i = 0; i < redraw.length; ++i) {
            if (source == redraw[i]) {
                return true;
            }
        }

        return false;
    }

    /**
     * Clears the lock by setting castDelay to -1, stops the motion, removes this job's type-1
     * effects and stops the looping sound, in that order.
     */
    public void cancelAction() {
        this.castDelay = -1;
        this.onPointerUp(-1, AvatarAnimator.MotionType.STOP.ordinal());
        int[] types = new int[]{1};
        EffectManager.getInstance().removeEffectsByType(types, this.getJobId());
        SePlayer.getInstance().stopLoop();
    }

    /**
     * Slot numbers 10-14 and 3 are remapped first, then checked against 0-9. Slot 3 reads from
     * slot 5, and 11 reads from slot 3, so the two do not give the same result. Anything outside
     * 0-9 after remapping, or an empty slot, returns 0.
     */
    public int getSlotAmount(int slotNum) {
        // Extended slot numbers are mapped onto the equipment slots 0-9
        switch (slotNum) {
            case 10:
                slotNum = 4;
                break;
            case 11:
                slotNum = 3;
                break;
            case 12:
                slotNum = 6;
                break;
            case 13:
                slotNum = 7;
                break;
            case 14:
                slotNum = 8;
                break;
            case 3:
                slotNum = 5;
        }

        if (slotNum >= 0 && slotNum <= 9) {
            int equipmentId = this.getStat(slotNum);
            ShopItem equipment = ItemInventory.getInstance().findItem(equipmentId);
            if (equipment == null) {
                return 0;
            } else {
                return equipment.getItemId();
            }
        } else {
            return 0;
        }
    }

    public short getDirection2() {
        return this.accessoryPart;
    }

    public void setAttackMode(int attackMode) {
        this.attackMode = attackMode;
    }

    /**
     * Records the hit, then may lock onto the target and end or keep the current motion. A null
     * target does nothing.
     */
    public void onTargetHit(BattleCharacter target) {
        if (target != null) {
            // The history is capped at 10 records; once it is full, new hits are dropped rather
            // than replacing old ones.
            if (this.actionQueue.size() < 10) {
                this.actionQueue.addLast(this.new AttackRecord(target.getTargetIdValue()));
            }

            // castDelay holds the locked target's ID. Retargeting and the motion handling below
            // run only while that ID no longer resolves to a cached mob, meaning nothing is
            // locked.
            if (MobCache.getInstance().getMobById(this.castDelay) == null) {
                Vector3 targetPos = target.getPosition();
                Vector3 ownPos = this.position;
                int dx = (int) (ownPos.x - targetPos.x);
                int dz = (int) (ownPos.z - targetPos.z);
                // The default reach is 2 when no weapon is equipped in equipment slot 2. Otherwise
                // the weapon value plus script bonus 11 is used instead.
                int range = 2;
                ShopItem weapon = ItemInventory.getInstance().findItem(this.equipIds[2]);
                if (weapon != null) {
                    range = weapon.getExpireTime() + ScriptManager.getInstance().getState().getBonus(11);
                }

                int reach = range + target.getRangeK();
                // This compares squared distances, so no square root is needed. The factor 2
                // widens the radius by about sqrt 2. For example, with reach 3 any offset with dx²
                // + dz² up to 18 is accepted. dx and dz are truncated to ints before squaring.
                // Targeting is skipped while a script is running.
                if (dx * dx + dz * dz <= reach * reach * 2 && !ScriptManager.getInstance().isRunning()) {
                    // In mode 1 the effect target follows only when autoAttack3 is set. In other
                    // modes the effect target always follows, and only the lock depends on
                    // autoAttack3.
                    if (GameConfig.targetSelectMode == 1) {
                        if (this.autoAttack3) {
                            this.castDelay = target.getTargetIdValue();
                            EffectTarget.getInstance3().setTarget(target.getTargetIdValue(), 1);
                            EffectTarget.getInstance3().setActive(false);
                        }
                    } else {
                        if (this.autoAttack3) {
                            this.castDelay = target.getTargetIdValue();
                        }

                        EffectTarget.getInstance3().setTarget(target.getTargetIdValue(), 1);
                        EffectTarget.getInstance3().setActive(false);
                    }
                }

                // In a normal action the pointer-up is sent with no motion (-1) and the method
                // ends, so the animation checks below are skipped.
                if (this.body.getActionType() == AvatarAnimator.ActionType.NORMAL.ordinal()) {
                    this.onPointerUp(this.body.weaponType, -1);
                    return;
                }

                if (this.body.isAnimating()) {
                    MotionManager.MotionEntry.MotionStep step = this.body.currentFrameData();
                    // A looping step restarts and a step that cannot move is kept. The motion is
                    // stopped only when neither applies and canAct() is false. When there is no
                    // step data, the only requirement is that canAct() is false.
                    boolean shouldStop = true;
                    if (step != null) {
                        if (step.loop) {
                            this.body.restartIfIdle();
                            shouldStop = false;
                        }

                        if (!step.canMove) {
                            shouldStop = false;
                        }
                    }

                    if (!this.canAct() && shouldStop) {
                        this.onPointerUp(this.body.weaponType, AvatarAnimator.MotionType.STOP.ordinal());
                    }
                }
            }
        }

    }

    public void resetCounters() {
        this.castTimerMax = 0;
        this.attackCount = 0;
        this.castTimer = 0;
    }

    /**
     * Returns the option flags of the item in slot 0-9, or 0 when the slot is out of range or
     * empty. Unlike getSlotAmount, no slot remapping is done here.
     */
    public int getSlotMaxValue(int slotNum) {
        if (slotNum >= 0 && slotNum <= 9) {
            int equipmentId = this.getStat(slotNum);
            ShopItem equipment = ItemInventory.getInstance().findItem(equipmentId);
            return equipment == null ? 0 : equipment.getOptionFlags();
        } else {
            return 0;
        }
    }

    public GuildMember getSummonDefinition() {
        return GuildInfo.getInstance().getMemberList().findById(this.effectId);
    }

    /**
     * Does nothing in sync mode 0. The owner ID is set before each push so every queued pair
     * carries this actor's effectId.
     */
    public void sendEffect(int first, int second) {
        if (GameConfig.effectSyncMode == 0) {
            return;
        }
        this.actionQueueRef.setOwnerId(this.effectId);
        this.actionQueueRef.push(first, second);
    }

    /**
     * In release mode 1 a negative cap is made positive. Otherwise a negative cap blocks every
     * message. Only multiples of 10 up to the cap are announced, for example 10, 20 and 30 when
     * the cap is 35. The formatted text may split into several lines, each added to channel 0.
     */
    public void showLevelUpMessage(int level) {
        int releaseVal = GameConfig.levelCap;
        if (releaseVal < 0 && ReportConfig.getReleaseMode() == 1) {
            releaseVal *= -1;
        }

        if (level <= releaseVal && level % 10 == 0) {
            String dano = ISFramework.getString("level_up_congratulate");
            String[] danoList = ISFramework.splitStrings(String.format(dano, level));

            for (int j = 0; j < danoList.length; ++j) {
                ChatLogView.getInstance().addMessage(0, 0, danoList[j]);
            }
        }

    }

    /**
     * Only sync mode 1 flushes here. Other nonzero modes push in sendEffect but are never flushed
     * by this method.
     */
    public void flushEffects() {
        if (GameConfig.effectSyncMode == 1) {
            this.actionQueueRef.flush();
        }

    }

    public String getSlotName(int slot) {
        if (slot >= 0 && slot <= 9) {
            int itemId = this.getStat(slot);
            ShopItem item = ItemInventory.getInstance().findItem(itemId);
            return item == null ? "" : item.getItemName();
        } else {
            return "";
        }
    }

    public PlayerProfile getEquipmentSet() {
        return this.animData;
    }

    /**
     * Acts only when setMovePosition set the flag. It zeroes both the pending move and the move
     * target, so calling it twice has the same effect as calling it once.
     */
    public void clearPendingMove() {
        if (this.autoAttack2) {
            this.autoAttack2 = false;
            this.setPendingMove(0.0F, 0.0F);
            this.moveTo(0.0F, 0.0F);
        }

    }

    public void setMoveMode(int moveMode) {
        this.moveMode = moveMode;
    }

    /**
     * Keeps a separate copy of the current equipment IDs, so later changes to equipIds do not
     * alter the snapshot.
     */
    public void snapshotSlots() {
        this.cachedIds = (int[]) this.equipIds.clone();
    }

    /**
     * Builds the name, refine level, cards and star option joined by '@'. An out-of-range or empty
     * slot gives "". Card slots with ID 0 are skipped.
     */
    public String getSlotDescription(int slot) {
        String text = "";
        if (slot >= 0 && slot <= 9) {
            int itemId = this.getStat(slot);
            ShopItem item = ItemInventory.getInstance().findItem(itemId);
            if (item == null) {
                return "";
            }

            text = item.getItemName();
            if (item.getRefineLevel() > 0) {
                text = text + "@+" + (int) item.getRefineLevel();
            }

            for (int i = 0; i < item.getSlotNum(); ++i) {
                if (item.getSlotCards()[i] != 0) {
                    text = text + "@" + NativeConnection.getCardData(item.getSlotCards()[i]).name;
                }
            }

            if (item.getStarRating() != 0) {
                text = text + "@" + ScriptManager.getInstance().getState().getOptionText(item.getStarRating());
            }
        }

        return text;
    }

    /**
     * Action types in zeroList always give 0. A nonzero facing value is returned as the job type.
     * With facing 0, the type comes from the odd and blocked ID lists, falling back to 0, and
     * release mode 1 shows a toast for the undefined type.
     */
    public int getJobType() {
        short actionType = this.getActionType();
        if (FileSizeTable.zeroList.contains(Integer.valueOf((int) actionType))) {
            return 0;
        } else {
            char jobType = this.getFacing();
            if (jobType == 0) {
                if (FileSizeTable.oddSlotIds.contains(Integer.valueOf((int) actionType))) {
                    return 1;
                } else if (FileSizeTable.blockedIds.contains(Integer.valueOf((int) actionType))) {
                    return 2;
                } else {
                    if (ReportConfig.getReleaseMode() == 1) {
                        ISFramework.showToast("jobTypeが定義されていません。" + actionType);
                    }

                    return 0;
                }
            } else {
                return jobType;
            }
        }
    }

}
