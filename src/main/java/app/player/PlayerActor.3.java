package app.player;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;

import app.renbetra.ScriptManager;
import app.config.FrameTimer;
import app.config.GameConfig;
import app.field.MapManager;
import app.config2.VicinageManager;
import app.skill.BattleState;
import app.skill.CharacterStats;
import app.skill.GuildInfo;
import app.skill.ItemData;
import app.skill.ItemInventory;
import app.skill.ShopItem;
import app.ui.ChatLogView;
import app.ui.EffectRenderer;
import game.battle.BattleCharacter;
import game.battle.MobCache;
import geometry.TouchPoint;
import geometry.Vector3;

/**
 * Player-controlled actor. updateAutoBattle runs once per frame and drives knock-down recovery,
 * casting, attack motions, pending skill use and auto attack against a monster.
 */
public class PlayerActor extends SceneObject {
    /** Id of the skill used last; compared against combo skill ids. */
    private int activeSkillId;
    public boolean autoAttack;
    public short flags;
    public short STR;
    public short DEF;
    public short MAG;
    public short attack;
    /** Id of the skill waiting to be used (0 = none, 1 = cancel request). */
    private int combatMode;
    /** Level of the pending skill. */
    private int skillId;
    /** 1 when the pending skill targets a monster, 0 otherwise. */
    private int actionId2;
    /** Id of the monster targeted for auto attack (-1 = none). */
    private int castDelay;
    public AvatarAnimator body;
    private StateTimeline moveTimeline;
    private StateTimeline stateTimeline;
    /** Id of the player's own character. */
    private int castState;
    int actionIndex;
    private TouchPoint moveVector;
    private float chargeTime;
    private int hpValue;
    private int spValue;
    private int maxHpValue;
    private int[] equipSlots = new int[9];
    /** When false, the monster target is dropped after one attack. */
    private boolean autoAttack3 = true;
    /** Whether "cannot use" messages are shown. */
    private boolean canAttack = true;
    private int moveMode = 1;
    /** Queued attack (-1 = none). */
    private int activeSkill = -1;
    private int attackCooldown = 0;
    private int attackCooldownReset = 0;
    private int attackCooldownMax = 2000;
    /** Remaining time before a skill may be used again. */
    private int castTimerMax = 0;
    private int castTimer = 0;
    /** Remaining item use delay. */
    private int delayMs = 0;
    private int delayMaxMs = 0;
    /** Countdown before attacking the current monster target. */
    private int cooldown2 = 0;
    /** Remaining cast time of the current skill. */
    private int baseDuration = 0;
    private int castDuration = 0;
    private int actionDelay = 0;
    /** Last target an approach request was sent for. */
    private int approachTargetId = 0;
    int castAgainId = -1;
    private boolean autoBattleEnabled = true;
    private boolean disconnected = false;

    public enum MoveState {
        ATTACK,
        WALK,
        STOP
    }

    /** Per-frame update of casting, auto attack and pending skill use. */
    public void updateAutoBattle() {
        // Timer values are handed to the renderer before they are decremented, so the display
        // shows this frame's starting values.
        EffectRenderer.playEffect(baseDuration, this.castDuration, castTimerMax, castTimer, this.delayMs, delayMaxMs);
        int cooldown = attackCooldown;
        // A timer is reduced and clamped only while it is positive. A timer already at 0 stays at
        // 0. Example: 10 ms left with a 16 ms frame becomes -6, which is clamped to 0.
        if (cooldown > 0 && (attackCooldown = (int) ((float) cooldown - (float) FrameTimer.getFrameDelta())) < 0) {
            attackCooldown = 0;
        }
        int itemDelay = this.delayMs;
        if (itemDelay > 0 && (this.delayMs = (int) ((float) itemDelay - (float) FrameTimer.getFrameDelta())) < 0) {
            this.delayMs = 0;
        }
        // castTimerMax is the reuse lock checked before a pending skill. It only counts down here.
        int reuseDelay = castTimerMax;
        if (reuseDelay > 0 && (castTimerMax = (int) ((float) reuseDelay - (float) FrameTimer.getFrameDelta())) < 0) {
            castTimerMax = 0;
        }
        int motion = body.getMotion();
        AvatarAnimator.MotionType knockDown = AvatarAnimator.MotionType.KNOCK_DOWN;
        // Recovery from knock-down waits until the animation has finished, no script is busy, the
        // item-use pose is not active and canRecover allows it.
        if (motion == knockDown.ordinal() && !body.isAnimating() && !ScriptManager.getInstance().getState().isBusy()
                && !BattleState.getInstance().canUseItem() && canRecover()) {
            // While a monster is active, the weapon stance is kept and the auto-attack target is
            // cleared. Otherwise the actor returns to the normal stance.
            if (MobCache.getInstance().hasActiveMob()) {
                onPointerUp(body.weaponType, AvatarAnimator.MotionType.STOP.ordinal());
                body.setFrameTime(0.0F);
                this.castDelay = -1;
            } else {
                onPointerUp(AvatarAnimator.ActionType.NORMAL.ordinal(), AvatarAnimator.MotionType.STOP.ordinal());
            }
            // Recovering clears both the running motion progress and any pending skill, so neither
            // resumes after getting up.
            chargeTime = 0.0F;
            this.combatMode = 0;
        }
        // This path is taken only in the casting state with no animation running. baseDuration
        // counts down the cast, and its end triggers a queued attack.
        if (getMapId() == AvatarAnimator.MotionType.CASTING.ordinal() && !body.isAnimating()) {
            if ((baseDuration = (int) ((float) baseDuration - (float) FrameTimer.getFrameDelta())) < 0) {
                baseDuration = 0;
                // The cast is stopped on the frame the countdown goes below zero. It is not
                // stopped on the frame that reaches exactly zero.
                stopCasting();
                if (activeSkill >= 0) {
                    playAnimation(MoveState.ATTACK);
                    return;
                }
            }
        } else {
            // Leaving the casting state drops any remaining cast time.
            baseDuration = 0;
            // A nonzero chargeTime means a motion is in progress. Nothing else runs until it
            // completes. In a guild battle this path is skipped.
            if (chargeTime != 0.0F && !isGuildBattle()) {
                // The motion is complete once its progress reaches the animation length.
                if (chargeTime >= body.getMotionLength()) {
                    if (body.isAttackMotion()) {
                        chargeTime = 0.0F;
                        // Finishing an attack motion starts the attack cooldown from its maximum,
                        // 2000 ms unless changed, and records the same value as the reset point.
                        attackCooldown = attackCooldownReset = attackCooldownMax;
                        AvatarAnimator.MotionType stop = AvatarAnimator.MotionType.STOP;
                        onPointerUp(-1, stop.ordinal());
                        // After this combo skill, the sword stance is restored on top of the stop
                        // motion when a sword is equipped.
                        if (activeSkillId == 7244) {
                            int weapon = body.weaponType;
                            AvatarAnimator.ActionType sword = AvatarAnimator.ActionType.SWORD;
                            if (weapon == sword.ordinal()) {
                                onPointerUp(sword.ordinal(), stop.ordinal());
                            }
                        }
                        body.setFrameTime(0.0F);
                    } else {
                        chargeTime = 0.0F;
                        // When a non-attack motion ends with no active monster, the pending queue
                        // is processed, unless a script is busy, in which case the actor only
                        // stops.
                        if (!MobCache.getInstance().hasActiveMob()) {
                            if (ScriptManager.getInstance().getState().isBusy()) {
                                onPointerUp(-1, AvatarAnimator.MotionType.STOP.ordinal());
                            } else {
                                updatePendingQueue();
                            }
                        } else {
                            onPointerUp(-1, AvatarAnimator.MotionType.STOP.ordinal());
                        }
                        body.setFrameTime(0.0F);
                    }
                } else if (chargeTime > 0.0F) {
                    if (body.motion == AvatarAnimator.MotionType.ATTACK.ordinal() && BattleState.getInstance().hasAnyStatusTrigger()) {
                        // Progress per millisecond is 0.05 during an attack with a status trigger
                        // and 0.03 otherwise. A 16 ms frame adds 0.8 or 0.48.
                        chargeTime += (float) (FrameTimer.getFrameDelta() * (double) 0.05F);
                        body.accumulateTime();
                    } else {
                        chargeTime += (float) (FrameTimer.getFrameDelta() * (double) 0.03F);
                    }
                    if (autoAttack) {
                        AvatarAnimator animator = body;
                        // Once the animator passes 250 ms of frame time, the auto-attack flag is
                        // consumed and progress restarts from one frame's worth.
                        if (animator.frameTime > 250.0F) {
                            autoAttack = false;
                            animator.setFrameTime(0.0F);
                            chargeTime = (float) (FrameTimer.getFrameDelta() * (double) 0.03F);
                        }
                    }
                }
                // actionDelay keeps counting down during a motion. Without this, the delay would
                // be frozen until the motion ended.
                this.actionDelay = (int) ((float) this.actionDelay - (float) FrameTimer.getFrameDelta());
                return;
            }
            // While an item can be used, the knock-down pose is forced once, and the server is
            // told that the looping emotion is 0.
            if (BattleState.getInstance().canUseItem()) {
                if (body.motion != knockDown.ordinal()) {
                    body.setAction(-1, knockDown.ordinal());
                    body.setFrameTime(0.0F);
                    NativeConnection.SendLoopEmotionIDToServer(0);
                }
                // The delay is decremented on this path too, so it runs out at the same rate
                // whatever the actor is doing.
                this.actionDelay = (int) ((float) this.actionDelay - (float) FrameTimer.getFrameDelta());
                return;
            }
            int delay = this.actionDelay;
            // A positive actionDelay blocks both skill use and auto attack. The delay can go
            // negative, and any value of 0 or less lets the frame continue.
            if (delay > 0) {
                this.actionDelay = (int) ((float) delay - (float) FrameTimer.getFrameDelta());
                return;
            }
            int pendingSkill = this.combatMode;
            // Auto attack uses this reach instead of weapon range when the fixed-range state is
            // active.
            int fixedRange = 5;
            // A pending skill takes priority over auto attack. Every exit from this path below
            // sets combatMode to 0, so a rejected request is not retried on the next frame.
            if (pendingSkill != 0 && !isGuildBattle()) {
                resetMoveState();
                // A value of 1 is a cancel request. It only clears the movement state and the
                // request.
                if (this.combatMode == 1) {
                    this.combatMode = 0;
                    return;
                }
                int targetId = SessionManager.getCurrent().getTargetId();
                // With no current target (-1), the request stays pending, and the frame ends
                // without checking any other path.
                if (-1 != targetId) {
                    // While the reuse lock is running, the request is dropped. The message appears
                    // only when canAttack allows it.
                    if (castTimerMax > 0) {
                        if (canAttack) {
                            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("not_reused"));
                        }
                        this.combatMode = 0;
                        return;
                    }
                    // The skill is looked up among active buffs first, then in the general list.
                    // If neither has it, the request is dropped.
                    CharacterStats skill = BattleState.getInstance().findActiveBuff(this.combatMode);
                    if (skill == null) {
                        skill = BattleState.getInstance().findBuff(this.combatMode);
                    }
                    if (skill == null) {
                        this.combatMode = 0;
                        return;
                    }
                    // The skill's rarity is overwritten with the pending level. Checks further
                    // down, such as the range bonus for 7210, read it back.
                    skill.setRarity(this.skillId);
                    // A skill the equipped weapon cannot use is dropped and any movement toward a
                    // target is cancelled. One skill id gets a different message.
                    if (!BattleState.isLastInSequence(skill, body.weaponType)) {
                        if (skill.getLimit() != 7105) {
                            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("def_weapon"));
                        } else {
                            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_cant_exercise"));
                        }
                        this.combatMode = 0;
                        moveTo(0.0F, 0.0F);
                        setPendingMove(0.0F, 0.0F);
                        return;
                    }
                    // The target type decides which kind of target is valid. Types 1 and 3 need a
                    // monster, 7 needs self, 13 needs a summon unit, and 5, 9 and 11 need a player
                    // other than a summon. Any other type is rejected.
                    int targetType = skill.getState();
                    Vector3 targetPos;
                    int targetRadius;
                    resolveTarget: {
                        if (targetType != 1 && targetType != 3) {
                            if (targetType != 5) {
                                if (targetType == 7) {
                                    // A type 7 skill only works when the current target is the
                                    // player's own character.
                                    if (targetId != this.castState) {
                                        this.combatMode = 0;
                                        return;
                                    }
                                    skill.getLimit();
                                    targetPos = this.position;
                                    actionId2 = 0;
                                    targetRadius = 0;
                                    break resolveTarget;
                                }
                                if (targetType != 9 && targetType != 11) {
                                    if (targetType != 13) {
                                        this.combatMode = 0;
                                        return;
                                    }
                                    // A type 13 skill requires the target to be a summon unit.
                                    VicinageInfo unit = VicinageManager.getInstance().getPlayer(targetId);
                                    if (unit == null) {
                                        this.combatMode = 0;
                                        return;
                                    }
                                    if (!unit.isSummonUnit()) {
                                        this.combatMode = 0;
                                        return;
                                    }
                                    targetPos = unit.getPosition();
                                    actionId2 = 0;
                                    targetRadius = 0;
                                    break resolveTarget;
                                }
                            }
                            VicinageInfo unit = VicinageManager.getInstance().getPlayer(targetId);
                            // For player-targeting skills, a summon unit is not a valid target.
                            if (unit != null && unit.isSummonUnit()) {
                                this.combatMode = 0;
                                return;
                            }
                            if (skill.getState() == 9) {
                                // For type 9, a category of 0 requires self as the target.
                                // Category 1 requires another character who passes the hasInvite
                                // check. Other categories are not restricted here.
                                int category = BattleState.getInstance().getSkillCategory(skill.getLimit());
                                if (category != 0) {
                                    if (category == 1 && (targetId == this.castState || !GuildInfo.getInstance().hasInvite(targetId))) {
                                        this.combatMode = 0;
                                        return;
                                    }
                                } else if (targetId != this.castState) {
                                    this.combatMode = 0;
                                    return;
                                }
                            }
                            // These two skill ids refuse self as a target. 7504 also requires the
                            // target to be found in the invite list.
                            if (skill.getLimit() == 7272 && targetId == this.castState) {
                                this.combatMode = 0;
                                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_cant_use_to_self"));
                                return;
                            }
                            if (skill.getLimit() == 7504) {
                                if (targetId == this.castState) {
                                    this.combatMode = 0;
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_cant_use_to_self"));
                                    return;
                                }
                                if (GuildInfo.getInstance().getInviteList().findInvite(SessionManager.getCurrent().getTargetId()) == null) {
                                    this.combatMode = 0;
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("format_oter_not_ptmember"));
                                    return;
                                }
                            }
                            // For another player, the unit must be known nearby so its position
                            // can be used. For self, the actor's own position is used.
                            if (targetId != this.castState) {
                                if (unit == null) {
                                    this.combatMode = 0;
                                    return;
                                }
                                // skills that cannot be used on a dead player
                                int[] aliveOnlySkills = {7249, 7248, 7309, 7272, 7504};
                                int index = 0;
                                // The array holds 5 ids, matching the loop bound. Only the listed
                                // skills are refused against a knocked-back unit.
                                while (index < 5) {
                                    if (this.combatMode != aliveOnlySkills[index]) {
                                        index++;
                                        continue;
                                    }
                                    if (unit.isKnockedBack()) {
                                        ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_cant_use_when_player_is_dead"));
                                        this.combatMode = 0;
                                        return;
                                    }
                                    break;
                                }
                                targetPos = unit.getPosition();
                                actionId2 = 0;
                            } else {
                                targetPos = this.position;
                                actionId2 = 0;
                            }
                            targetRadius = 0;
                        } else {
                            // A monster target must exist and be in its attacking state.
                            BattleCharacter mob = MobCache.getInstance().getMobById(targetId);
                            int selfId = GuildInfo.getInstance().getInviteList().getSelfId();
                            if (mob == null || !mob.isAttacking()) {
                                this.combatMode = 0;
                                return;
                            }
                            int mode = GameConfig.targetMode;
                            // In target mode 0, a monster already targeted by another character is
                            // refused. In mode 1 it is refused only when getLevelL is 0. Otherwise
                            // the skill is redirected to the getLevelL id.
                            if (mode == 0) {
                                if (mob.getTargetZ() != 0 && mob.getTargetZ() != selfId) {
                                    this.combatMode = 0;
                                    return;
                                }
                            } else if (mode == 1) {
                                if (mob.getTargetZ() != 0 && mob.getTargetZ() != selfId && mob.getLevelL() == 0) {
                                    this.combatMode = 0;
                                    return;
                                }
                                if (mob.getTargetZ() != 0 && mob.getTargetZ() != selfId) {
                                    targetId = mob.getLevelL();
                                }
                            }
                            // actionId2 = 1 marks a monster target, and the approach logic further
                            // down relies on it. targetRadius adds the monster's size to the skill
                            // range.
                            actionId2 = 1;
                            targetPos = mob.getPosition();
                            targetRadius = mob.getRangeK();
                            // Some monster skills require an item or a resource before moving into
                            // range. The check here is repeated once the actor is in range.
                            int skillCode = skill.getLimit();
                            if (skillCode != 7198) {
                                if (skillCode != 7245) {
                                    if (skillCode != 7259) {
                                        if (skillCode != 7356) {
                                            if (skillCode != 7428) {
                                                switch (skillCode) {
                                                    case 7308:
                                                        if (!hasRequiredItem(18004, 1,
                                                                ISFramework.getString("skill_cannot_use_cause_not_enough_item"))) {
                                                            this.combatMode = 0;
                                                            return;
                                                        }
                                                        break;
                                                    case 7309:
                                                        if (!hasRequiredItem(18005, 1,
                                                                ISFramework.getString("skill_cannot_use_cause_not_enough_item"))) {
                                                            this.combatMode = 0;
                                                            return;
                                                        }
                                                        break;
                                                    case 7310:
                                                        {
                                                            int level = this.skillId;
                                                            // When singleItemCost is 1, one item is needed.
                                                            // Otherwise the count equals the skill level, so
                                                            // level 3 needs 3 items.
                                                            if (!hasRequiredItem(18001, GameConfig.singleItemCost == 1 ? 1 : level,
                                                                    ISFramework.getString("skill_cannot_use_cause_not_enough_item"))) {
                                                                this.combatMode = 0;
                                                                return;
                                                            }
                                                            break;
                                                        }
                                                    case 7311:
                                                        if (!hasRequiredItem(18006, 1,
                                                                ISFramework.getString("skill_cannot_use_cause_not_enough_item"))) {
                                                            this.combatMode = 0;
                                                            return;
                                                        }
                                                        break;
                                                    case 7312:
                                                        if (!hasRequiredItem(18002, 1,
                                                                ISFramework.getString("skill_cannot_use_cause_not_enough_item"))) {
                                                            this.combatMode = 0;
                                                            return;
                                                        }
                                                        break;
                                                    case 7313:
                                                        {
                                                            int level = this.skillId;
                                                            if (!hasRequiredItem(18003, GameConfig.singleItemCost == 1 ? 1 : level,
                                                                    ISFramework.getString("skill_cannot_use_cause_not_enough_item"))) {
                                                                this.combatMode = 0;
                                                                return;
                                                            }
                                                            break;
                                                        }
                                                    default:
                                                        break;
                                                }
                                            } else if (!hasRequiredItem(18008, 1,
                                                    ISFramework.getString("skill_cannot_use_cause_not_enough_item"))) {
                                                this.combatMode = 0;
                                                return;
                                            }
                                        } else {
                                            int level = this.skillId;
                                            if (!hasRequiredItem(18007, GameConfig.singleItemCost == 1 ? 1 : level,
                                                    ISFramework.getString("skill_cannot_use_cause_not_enough_item"))) {
                                                this.combatMode = 0;
                                                return;
                                            }
                                        }
                                    } else if (ScriptManager.getInstance().getState().getCloneCount() <= 0) {
                                        ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("format_skill_no_bunshin"));
                                        this.combatMode = 0;
                                        return;
                                    }
                                } else if (activeSkillId != 7135) {
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_cant_sintendouti"));
                                    this.combatMode = 0;
                                    return;
                                }
                            } else {
                                if (ScriptManager.getInstance().getState().getCloneCount() <= 0) {
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("format_skill_no_bunshin"));
                                    this.combatMode = 0;
                                    return;
                                }
                                if (BattleState.getInstance().isInDarkness()) {
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("format_skill_cannot_use_because_of_darkness"));
                                    this.combatMode = 0;
                                    return;
                                }
                            }
                        }
                    }
                    // While canAct is false, a running walk path is allowed to play out. A
                    // finished path is restarted through restartIfIdle. A blocked path, or no path
                    // at all, falls through to the range check.
                    if (!canAct()) {
                        if (body.isAnimating()) {
                            AnimationData.WalkPath.PathState pathState = body.currentFrameData();
                            if (pathState != null) {
                                if (pathState.finished) {
                                    body.restartIfIdle();
                                    return;
                                }
                                if (!pathState.blocked) {
                                    return;
                                }
                            }
                        }
                        Vector3 selfPos = this.position;
                        // Distances are truncated to whole units before squaring, so fractional
                        // offsets below 1 count as 0.
                        int dx = (int) (selfPos.x - targetPos.x);
                        int dz = (int) (selfPos.z - targetPos.z);
                        int distSq = dx * dx + dz * dz;
                        int range = skill.getSpeed();
                        int rangeSkill = skill.getLimit();
                        // Skill 7210 adds its level to the range. Skill 7253 adds the equipped
                        // weapon's value when that weapon is category 115, plus stat 11, and only
                        // when rangeBonusEnabled is 1.
                        if (rangeSkill != 7210) {
                            if (rangeSkill == 7253 && GameConfig.rangeBonusEnabled == 1) {
                                float baseRange = skill.getSpeed() + 0.0F;
                                ShopItem weaponItem = ItemInventory.getInstance().findItem(equipSlots[2]);
                                range = (int) ((weaponItem != null && weaponItem.getCategory() == 115 ? baseRange + weaponItem.getExpireTime() : baseRange)
                                        + ScriptManager.getInstance().getStatValue(11));
                            }
                        } else {
                            range += skill.getRarity();
                        }
                        // For special skills, the range is replaced by a value derived from the
                        // weapon in slot 2. This overrides any bonus added just above.
                        if (BattleState.getInstance().isSpecialSkill(skill.getLimit())) {
                            ShopItem weaponItem = ItemInventory.getInstance().findItem(equipSlots[2]);
                            if (weaponItem != null) {
                                int weaponRange = weaponItem.getExpireTime();
                                range = BattleState.getInstance().adjustSkillValue(skill.getLimit(), weaponRange);
                            }
                        }
                        // Example: range 5 with targetRadius 2 gives reach 7, so the target is in
                        // range when distSq is 49 or less.
                        int reach = range + targetRadius;
                        if (distSq <= reach * reach) {
                            Vector3 movePos = this.position;
                            // The current position is sent to the server so the actor stops where
                            // it stands before casting.
                            NativeConnection.playerMove(movePos.x, movePos.z);
                            validate: {
                                // The MP check uses a cost scaled from the level plus the skill
                                // delay, clamped to the maximum. If MP is too low, only the
                                // message is shown, and the request is cleared below.
                                if (spValue < BattleState.getInstance().scaledValue(this.combatMode,
                                        CharacterStats.clampToMax(this.skillId + getInstance().getSkillDelay(this.combatMode)))) {
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("low_mp"));
                                } else {
                                    // This block sets two values. allowedFlag decides whether the
                                    // skill may be cast. requiredItem names the missing item, or
                                    // is -1 when no item is involved. Breaking to usable gives
                                    // allowed with no item. Breaking to itemFound gives allowed
                                    // with the item kept. Breaking to itemMissing gives refused
                                    // with the item kept. Breaking to blocked, decided or rejected
                                    // gives refused with no item.
                                    int skillCode = this.combatMode;
                                    int requiredItem;
                                    int allowedFlag;
                                    resolved: {
                                        itemFound: {
                                            usable: {
                                                // Only skill 7207 falls through to the end of
                                                // usable. That path clears the auto-attack target
                                                // and sets a 5000 ms attack cooldown.
                                                if (skillCode != 7207) {
                                                    itemMissing: {
                                                        rejected: {
                                                            if (skillCode != 7208) {
                                                                if (skillCode != 7413) {
                                                                    decided: {
                                                                        blocked: {
                                                                            if (skillCode != 7414) {
                                                                                computed: {
                                                                                    faintCheck: switch (skillCode) {
                                                                                        case 7072:
                                                                                            // With revisedBalance, the clone cap depends on the
                                                                                            // skill level. Otherwise the cap is 3 active clones.
                                                                                            if (GameConfig.revisedBalance != 0
                                                                                                    ? ScriptManager.getInstance().getState().getActiveCloneCount()
                                                                                                    >= BattleState.getInstance().getCloneLimit(this.skillId)
                                                                                                    : ScriptManager.getInstance().getState().getActiveCloneCount() >= 3) {
                                                                                                break rejected;
                                                                                            }
                                                                                            break usable;
                                                                                        case 7083:
                                                                                            if (!BattleState.getInstance().hasActiveStance()) {
                                                                                                if (canAttack) {
                                                                                                    ChatLogView chat = ChatLogView.getInstance();
                                                                                                    String text = ISFramework.getString("skill_cant_use");
                                                                                                    allowedFlag = 0;
                                                                                                    chat.addMessage(8, 0, text);
                                                                                                    break decided;
                                                                                                }
                                                                                                allowedFlag = 0;
                                                                                                break decided;
                                                                                            }
                                                                                            if (this.delayMs > 0) {
                                                                                                ChatLogView.getInstance().addMessage(8, 0,
                                                                                                        ISFramework.getString("skill_cantuse_in_itemdelay"));
                                                                                                break rejected;
                                                                                            }
                                                                                            break usable;
                                                                                        case 7087:
                                                                                            if (BattleState.getInstance().isTired()) {
                                                                                                break rejected;
                                                                                            }
                                                                                            break usable;
                                                                                        case 7096:
                                                                                            if (!BattleState.getInstance().hasGuardBuff() && !BattleState.getInstance().hasEvasionBuff()) {
                                                                                                break usable;
                                                                                            }
                                                                                            break rejected;
                                                                                        case 7133:
                                                                                            if (!BattleState.getInstance().isSkillLimited(this.skillId)) {
                                                                                                break rejected;
                                                                                            }
                                                                                            break usable;
                                                                                        case 7211:
                                                                                            if (!MobCache.getInstance().hasActiveMob() && getInstance().getEquipSlot() == -1) {
                                                                                                break usable;
                                                                                            }
                                                                                            break rejected;
                                                                                        case 7214:
                                                                                            // At level 2 or higher, party fields are also
                                                                                            // allowed. At lower levels, the skill works only on
                                                                                            // normal fields, private fields and party-only
                                                                                            // areas.
                                                                                            if (skill.getRarity() >= 2
                                                                                                    ? !MapManager.getInstance().isNormalField() && !MapManager.getInstance().isPrivateField()
                                                                                                    && !MapManager.getInstance().isPartyOnlyArea()
                                                                                                    && !MapManager.getInstance().isPartyField()
                                                                                                    : !MapManager.getInstance().isNormalField() && !MapManager.getInstance().isPrivateField()
                                                                                                    && !MapManager.getInstance().isPartyOnlyArea()) {
                                                                                                break rejected;
                                                                                            }
                                                                                            break usable;
                                                                                        case 7260:
                                                                                            if (!BattleState.getInstance().hasRestriction()) {
                                                                                                break rejected;
                                                                                            }
                                                                                            break usable;
                                                                                        case 7269:
                                                                                            if (MobCache.getInstance().getMobs().size() == 0) {
                                                                                                break rejected;
                                                                                            }
                                                                                            break usable;
                                                                                        case 7315:
                                                                                            if (BattleState.getInstance().getGauge() < 85) {
                                                                                                ChatLogView.getInstance().addMessage(8, 0,
                                                                                                        String.format(ISFramework.getString("skill_cannot_use_cause_not_enough_item"),
                                                                                                        ISFramework.getString("skill_buff_swordtempest")));
                                                                                                break blocked;
                                                                                            }
                                                                                            if (BattleState.getInstance().isTired()) {
                                                                                                ChatLogView.getInstance().addMessage(8, 0,
                                                                                                        String.format(ISFramework.getString("skill_do_not_use_skill"),
                                                                                                        ISFramework.getString("buff_tired")));
                                                                                                break rejected;
                                                                                            }
                                                                                            break usable;
                                                                                        case 7317:
                                                                                            // This skill is allowed only from 15 loyalty years.
                                                                                            // computed keeps that flag, but a locked gauge
                                                                                            // refuses the skill in any case.
                                                                                            allowedFlag = BattleState.getInstance().getLoyaltyYears() < 15 ? 0 : 1;
                                                                                            if (BattleState.getInstance().isGaugeLocked()) {
                                                                                                break rejected;
                                                                                            }
                                                                                            break computed;
                                                                                        case 7320:
                                                                                            if (!BattleState.getInstance().hasGuardBuff()) {
                                                                                                break rejected;
                                                                                            }
                                                                                            break usable;
                                                                                        case 7377:
                                                                                            {
                                                                                                int weaponType = getInstance().getWeaponType();
                                                                                                // Only weapon types 19 and 115 are allowed. The
                                                                                                // result goes straight to allowedFlag through
                                                                                                // computed.
                                                                                                if (weaponType != 19 && weaponType != 115) {
                                                                                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("def_weapon"));
                                                                                                    allowedFlag = 0;
                                                                                                    break computed;
                                                                                                }
                                                                                                allowedFlag = 1;
                                                                                                break computed;
                                                                                            }
                                                                                        case 7383:
                                                                                            allowedFlag = 0;
                                                                                            if (BattleState.getInstance().getSpiritPoints() < 30) {
                                                                                                ChatLogView.getInstance().addMessage(8, 0,
                                                                                                        ISFramework.getString("skill_cant_exercise"));
                                                                                                break decided;
                                                                                            }
                                                                                            break usable;
                                                                                        case 7389:
                                                                                            allowedFlag = 0;
                                                                                            if (BattleState.getInstance().getComboCount() <= 15) {
                                                                                                ChatLogView.getInstance().addMessage(8, 0,
                                                                                                        String.format(ISFramework.getString("skill_cannot_use_cause_not_enough_item"),
                                                                                                        ISFramework.getString("buff_category_combo")));
                                                                                                break decided;
                                                                                            }
                                                                                            break usable;
                                                                                        case 7401:
                                                                                            {
                                                                                                VicinageInfo unit = VicinageManager.getInstance().getPlayer(SessionManager.getCurrent().getTargetId());
                                                                                                if (unit != null && unit.isSummonUnit()) {
                                                                                                    if (unit.getOwnerId() == getInstance().getJobId()) {
                                                                                                        break usable;
                                                                                                    }
                                                                                                    ChatLogView chat = ChatLogView.getInstance();
                                                                                                    String text = ISFramework.getString("error_others_familiar");
                                                                                                    allowedFlag = 0;
                                                                                                    chat.addMessage(8, 0, text);
                                                                                                    break decided;
                                                                                                }
                                                                                                allowedFlag = 0;
                                                                                                ChatLogView.getInstance().addMessage(8, 0,
                                                                                                        ISFramework.getString("skill_cant_exercise"));
                                                                                                break decided;
                                                                                            }
                                                                                        case 7411:
                                                                                            if (VicinageManager.getInstance().hasOwnedPlayer(getJobId())) {
                                                                                                ChatLogView.getInstance().addMessage(8, 0,
                                                                                                        ISFramework.getString("skill_summoned_monster_already"));
                                                                                                break rejected;
                                                                                            }
                                                                                            // Using the skill is refused when current HP is 25%
                                                                                            // of max or less. Example: with max 1000, HP must be
                                                                                            // above 250.
                                                                                            if (this.maxHpValue * 25 / 100 >= hpValue) {
                                                                                                ChatLogView.getInstance().addMessage(8, 0,
                                                                                                        ISFramework.getString("skill_not_enough_hp"));
                                                                                                break rejected;
                                                                                            }
                                                                                            break usable;
                                                                                        case 7426:
                                                                                            allowedFlag = 0;
                                                                                            if (!VicinageManager.getInstance().hasOwnedPlayer(getJobId())) {
                                                                                                ChatLogView.getInstance().addMessage(8, 0,
                                                                                                        ISFramework.getString("skill_summoned_monster_absent"));
                                                                                                break decided;
                                                                                            }
                                                                                            if (BattleState.getInstance().getSacrificeCount() < 1) {
                                                                                                ChatLogView.getInstance().addMessage(8, 0,
                                                                                                        ISFramework.getString("skill_sacrifice_insufficient"));
                                                                                                break decided;
                                                                                            }
                                                                                            if (BattleState.getInstance().isDependent()) {
                                                                                                ChatLogView.getInstance().addMessage(8, 0,
                                                                                                        ISFramework.getString("skill_error_dependence"));
                                                                                                break decided;
                                                                                            }
                                                                                            break usable;
                                                                                        case 7462:
                                                                                            // 7462 leaves the switch and reaches faintCheck in
                                                                                            // the same way 7381 does.
                                                                                            break;
                                                                                        case 7496:
                                                                                            allowedFlag = 0;
                                                                                            if (BattleState.getInstance().getSpiritPoints() < 50) {
                                                                                                ChatLogView.getInstance().addMessage(8, 0,
                                                                                                        ISFramework.getString("skill_cant_exercise"));
                                                                                                break decided;
                                                                                            }
                                                                                            break usable;
                                                                                        case 7498:
                                                                                            if (!BattleState.getInstance().hasActiveStance()) {
                                                                                                if (canAttack) {
                                                                                                    ChatLogView chat = ChatLogView.getInstance();
                                                                                                    String text = ISFramework.getString("skill_cant_use");
                                                                                                    allowedFlag = 0;
                                                                                                    chat.addMessage(8, 0, text);
                                                                                                    break decided;
                                                                                                }
                                                                                                allowedFlag = 0;
                                                                                                break decided;
                                                                                            }
                                                                                            allowedFlag = 0;
                                                                                            if (!BattleState.getInstance().hasStanceCharge()) {
                                                                                                if (canAttack) {
                                                                                                    ChatLogView.getInstance().addMessage(8, 0,
                                                                                                            ISFramework.getString("skill_cant_use"));
                                                                                                }
                                                                                                break decided;
                                                                                            }
                                                                                            break usable;
                                                                                        default:
                                                                                            switch (skillCode) {
                                                                                                case 7308:
                                                                                                    {
                                                                                                        ItemInventory inventory = ItemInventory.getInstance();
                                                                                                        requiredItem = 18004;
                                                                                                        // If the item count is 0 or less, the switch ends
                                                                                                        // and falls to itemMissing, so the failure message
                                                                                                        // can name requiredItem.
                                                                                                        if (inventory.countItemsOfId(18004) <= 0) {
                                                                                                            break;
                                                                                                        }
                                                                                                        break itemFound;
                                                                                                    }
                                                                                                case 7309:
                                                                                                    {
                                                                                                        ItemInventory inventory = ItemInventory.getInstance();
                                                                                                        requiredItem = 18005;
                                                                                                        if (inventory.countItemsOfId(18005) <= 0) {
                                                                                                            break;
                                                                                                        }
                                                                                                        break itemFound;
                                                                                                    }
                                                                                                case 7310:
                                                                                                    if (GameConfig.singleItemCost == 1) {
                                                                                                        ItemInventory inventory = ItemInventory.getInstance();
                                                                                                        requiredItem = 18001;
                                                                                                        if (inventory.countItemsOfId(18001) <= 0) {
                                                                                                            break;
                                                                                                        }
                                                                                                        break itemFound;
                                                                                                    }
                                                                                                    requiredItem = 18001;
                                                                                                    // Without singleItemCost, the item count must be at
                                                                                                    // least the skill level.
                                                                                                    if (ItemInventory.getInstance().countItemsOfId(18001) < this.skillId) {
                                                                                                        break;
                                                                                                    }
                                                                                                    break itemFound;
                                                                                                case 7311:
                                                                                                    {
                                                                                                        ItemInventory inventory = ItemInventory.getInstance();
                                                                                                        requiredItem = 18006;
                                                                                                        if (inventory.countItemsOfId(18006) <= 0) {
                                                                                                            break;
                                                                                                        }
                                                                                                        break itemFound;
                                                                                                    }
                                                                                                case 7312:
                                                                                                    {
                                                                                                        ItemInventory inventory = ItemInventory.getInstance();
                                                                                                        requiredItem = 18002;
                                                                                                        if (inventory.countItemsOfId(18002) <= 0) {
                                                                                                            break;
                                                                                                        }
                                                                                                        break itemFound;
                                                                                                    }
                                                                                                case 7313:
                                                                                                    if (GameConfig.singleItemCost == 1) {
                                                                                                        ItemInventory inventory = ItemInventory.getInstance();
                                                                                                        requiredItem = 18003;
                                                                                                        if (inventory.countItemsOfId(18003) <= 0) {
                                                                                                            break;
                                                                                                        }
                                                                                                        break itemFound;
                                                                                                    }
                                                                                                    requiredItem = 18003;
                                                                                                    if (ItemInventory.getInstance().countItemsOfId(18003) < this.skillId) {
                                                                                                        break;
                                                                                                    }
                                                                                                    break itemFound;
                                                                                                default:
                                                                                                    switch (skillCode) {
                                                                                                        case 7372:
                                                                                                            if (BattleState.getInstance().isTired()) {
                                                                                                                ChatLogView.getInstance().addMessage(8, 0,
                                                                                                                        String.format(ISFramework.getString("skill_do_not_use_skill"),
                                                                                                                        ISFramework.getString("buff_tired")));
                                                                                                                // Breaking here exits the inner switch and ends at
                                                                                                                // blocked, so the skill is refused with no item
                                                                                                                // reported.
                                                                                                                break;
                                                                                                            }
                                                                                                            if (BattleState.getInstance().hasMinisterium()) {
                                                                                                                ChatLogView.getInstance().addMessage(8, 0,
                                                                                                                        String.format(ISFramework.getString("skill_do_not_use_skill"),
                                                                                                                        ISFramework.getString("buff_category_ministerium")));
                                                                                                                break rejected;
                                                                                                            }
                                                                                                            break usable;
                                                                                                        case 7373:
                                                                                                            if (BattleState.getInstance().getGauge() < 85) {
                                                                                                                ChatLogView.getInstance().addMessage(8, 0,
                                                                                                                        String.format(ISFramework.getString("skill_cannot_use_cause_not_enough_item"),
                                                                                                                        ISFramework.getString("skill_buff_swordtempest")));
                                                                                                                break;
                                                                                                            }
                                                                                                            break usable;
                                                                                                        case 7374:
                                                                                                            if (BattleState.getInstance().hasRecastBuff()) {
                                                                                                                ChatLogView.getInstance().addMessage(8, 0,
                                                                                                                        String.format(ISFramework.getString("skill_do_not_use_skill"),
                                                                                                                        ISFramework.getString("buff_category_recast")));
                                                                                                                break;
                                                                                                            }
                                                                                                            break usable;
                                                                                                        case 7375:
                                                                                                            // The gauge needs 80 with revisedBalance and 85
                                                                                                            // without. The extra check then refuses anything
                                                                                                            // below 80 in both cases. Between 80 and 84 without
                                                                                                            // revisedBalance, the flag stays 0 through computed.
                                                                                                            if (GameConfig.revisedBalance != 0) {
                                                                                                                if (BattleState.getInstance().getGauge() >= 80) {
                                                                                                                    allowedFlag = 1;
                                                                                                                } else {
                                                                                                                    ChatLogView.getInstance().addMessage(8, 0,
                                                                                                                            String.format(ISFramework.getString("skill_cannot_use_cause_not_enough_item"),
                                                                                                                            ISFramework.getString("skill_buff_swordtempest")));
                                                                                                                    allowedFlag = 0;
                                                                                                                }
                                                                                                            } else if (BattleState.getInstance().getGauge() >= 85) {
                                                                                                                allowedFlag = 1;
                                                                                                            } else {
                                                                                                                ChatLogView.getInstance().addMessage(8, 0,
                                                                                                                        String.format(ISFramework.getString("skill_cannot_use_cause_not_enough_item"),
                                                                                                                        ISFramework.getString("skill_buff_swordtempest")));
                                                                                                                allowedFlag = 0;
                                                                                                            }
                                                                                                            if (BattleState.getInstance().getGauge() < 80) {
                                                                                                                ChatLogView.getInstance().addMessage(8, 0,
                                                                                                                        String.format(ISFramework.getString("skill_cannot_use_cause_not_enough_item"),
                                                                                                                        ISFramework.getString("skill_buff_swordtempest")));
                                                                                                                break;
                                                                                                            }
                                                                                                            break computed;
                                                                                                        default:
                                                                                                            switch (skillCode) {
                                                                                                                case 7379:
                                                                                                                    if (BattleState.getInstance().getBeastDrive() < 50) {
                                                                                                                        ChatLogView.getInstance().addMessage(8, 0,
                                                                                                                                ISFramework.getString("lack_bestie_trieb"));
                                                                                                                        break rejected;
                                                                                                                    }
                                                                                                                    break;
                                                                                                                case 7380:
                                                                                                                    if (BattleState.getInstance().getBeastDrive() < 15) {
                                                                                                                        ChatLogView chat = ChatLogView.getInstance();
                                                                                                                        String text = ISFramework.getString("lack_bestie_trieb");
                                                                                                                        allowedFlag = 0;
                                                                                                                        chat.addMessage(8, 0, text);
                                                                                                                        break decided;
                                                                                                                    }
                                                                                                                    break;
                                                                                                                case 7381:
                                                                                                                    break faintCheck;
                                                                                                                default:
                                                                                                                    break;
                                                                                                            }
                                                                                                            break usable;
                                                                                                    }
                                                                                                    break blocked;
                                                                                            }
                                                                                            break itemMissing;
                                                                                    }
                                                                                    // faintCheck, reached by 7381 and 7462, needs at
                                                                                    // least 30 spirit points and no faint protection.
                                                                                    allowedFlag = 0;
                                                                                    if (BattleState.getInstance().getSpiritPoints() < 30) {
                                                                                        ChatLogView.getInstance().addMessage(8, 0,
                                                                                                ISFramework.getString("skill_cant_exercise"));
                                                                                    } else {
                                                                                        if (!BattleState.getInstance().hasFaintProtect()) {
                                                                                            break usable;
                                                                                        }
                                                                                        ChatLogView.getInstance().addMessage(8, 0,
                                                                                                String.format(ISFramework.getString("skill_do_not_use_skill"),
                                                                                                ISFramework.getString("skill_faint_protect")));
                                                                                    }
                                                                                }
                                                                                break decided;
                                                                            }
                                                                            // 7414 is refused while the recast buff is active.
                                                                            if (!BattleState.getInstance().hasRecastBuff()) {
                                                                                break usable;
                                                                            }
                                                                            ChatLogView.getInstance().addMessage(8, 0,
                                                                                    String.format(ISFramework.getString("skill_do_not_use_skill"),
                                                                                    ISFramework.getString("buff_category_recast")));
                                                                        }
                                                                        allowedFlag = 0;
                                                                    }
                                                                    requiredItem = -1;
                                                                    break resolved;
                                                                }
                                                                // 7413 needs a distance of at least 6 units (distSq
                                                                // 36) unless the minimum range is ignored.
                                                                if (BattleState.getInstance().ignoresMinRange() || distSq >= 36) {
                                                                    break usable;
                                                                }
                                                                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_use_too_close"));
                                                            } else if (getInstance().hasSpecialFlag()) {
                                                                break usable;
                                                            }
                                                        }
                                                        requiredItem = -1;
                                                    }
                                                    allowedFlag = 0;
                                                    break resolved;
                                                }
                                                this.castDelay = -1;
                                                attackCooldown = 5000;
                                            }
                                            requiredItem = -1;
                                        }
                                        allowedFlag = 1;
                                    }
                                    // The skill is cast only when it is ready, allowed and not
                                    // sealed. A blocked skill shows a message instead. The actor
                                    // turns toward the target either way.
                                    if (BattleState.getInstance().isSkillReady(this.combatMode) && allowedFlag != 0
                                            && !BattleState.getInstance().isSkillSealed(this.combatMode)) {
                                        if (!BattleState.getInstance().isSkillBlocked(this.combatMode)) {
                                            if (canUseSkill(skill.getLimit(), skill.getRarity())) {
                                                castSkill(skill, targetId);
                                            }
                                        } else if (canAttack) {
                                            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_cant_use"));
                                        }
                                        if (distSq != 0) {
                                            // dx and dz point from the target to the actor, so
                                            // adding 180 degrees faces the actor toward the
                                            // target. A zero distance is skipped because it gives
                                            // no direction.
                                            this.direction.angle = (float) Math.toDegrees(Math.atan2(dx, dz)) + 180.0F;
                                        }
                                    } else {
                                        // When a skill is refused, its id picks the message. Some
                                        // ids show the generic "cannot use" text, which depends on
                                        // canAttack. Some show "cannot exercise". Item skills name
                                        // the missing item. Ids not listed show nothing.
                                        int failedSkill = skill.getLimit();
                                        cantUse: {
                                            if (failedSkill != 7199) {
                                                cantExercise: {
                                                    if (failedSkill != 7200) {
                                                        if (failedSkill != 7202 && failedSkill != 7203) {
                                                            missingItem: switch (failedSkill) {
                                                                case 7063:
                                                                case 7081:
                                                                case 7087:
                                                                case 7096:
                                                                case 7099:
                                                                case 7208:
                                                                case 7224:
                                                                case 7227:
                                                                    break cantUse;
                                                                case 7072:
                                                                    ChatLogView.getInstance().addMessage(8, 0,
                                                                            ISFramework.getString("format_skill_bunshin_cannot_use"));
                                                                    break validate;
                                                                case 7105:
                                                                case 7317:
                                                                case 7320:
                                                                    break cantExercise;
                                                                case 7211:
                                                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("cant_use_inbattle"));
                                                                    break validate;
                                                                case 7214:
                                                                    ChatLogView.getInstance().addMessage(8, 0,
                                                                            ISFramework.getString("crysta_extract_cannot"));
                                                                    break validate;
                                                                case 7269:
                                                                    ChatLogView.getInstance().addMessage(8, 0,
                                                                            ISFramework.getString("skill_cant_use_no_monster_nearby"));
                                                                    break validate;
                                                                case 7428:
                                                                    break;
                                                                default:
                                                                    switch (failedSkill) {
                                                                        case 7192:
                                                                        case 7193:
                                                                        case 7194:
                                                                        case 7195:
                                                                        case 7196:
                                                                        case 7197:
                                                                            break cantUse;
                                                                        default:
                                                                            switch (failedSkill) {
                                                                                case 7260:
                                                                                    break cantExercise;
                                                                                case 7261:
                                                                                case 7262:
                                                                                    break cantUse;
                                                                                default:
                                                                                    switch (failedSkill) {
                                                                                        case 7308:
                                                                                        case 7309:
                                                                                        case 7310:
                                                                                        case 7311:
                                                                                        case 7312:
                                                                                        case 7313:
                                                                                            break missingItem;
                                                                                        default:
                                                                                            switch (failedSkill) {
                                                                                                case 7442:
                                                                                                case 7443:
                                                                                                case 7444:
                                                                                                case 7445:
                                                                                                case 7446:
                                                                                                case 7447:
                                                                                                case 7448:
                                                                                                case 7449:
                                                                                                case 7450:
                                                                                                case 7451:
                                                                                                case 7452:
                                                                                                case 7453:
                                                                                                    break cantUse;
                                                                                                default:
                                                                                                    break validate;
                                                                                            }
                                                                                    }
                                                                            }
                                                                    }
                                                            }
                                                            // Item skills report the item by name. If there is
                                                            // no item data, the fallback message, which includes
                                                            // the raw id, appears only while the scene is ready.
                                                            ItemData itemData = NativeConnection.getItemData(requiredItem);
                                                            if (itemData != null) {
                                                                String text = String.format(ISFramework.getString("skill_cannot_use_cause_not_enough_item"),
                                                                        itemData.name);
                                                                ChatLogView.getInstance().addMessage(8, 0, text);
                                                                break validate;
                                                            }
                                                            if (getInstance().isSceneReady()) {
                                                                ChatLogView.getInstance().addMessage(8, 0,
                                                                        "\u30a2\u30a4\u30c6\u30e0\u30c7\u30fc\u30bf\u53d6\u5f97\u30a8\u30e9\u30fc\uff1a "
                                                                        + requiredItem);
                                                            }
                                                            break validate;
                                                        }
                                                        break cantUse;
                                                    }
                                                }
                                                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_cant_exercise"));
                                                break validate;
                                            }
                                        }
                                        if (canAttack) {
                                            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_cant_use"));
                                        }
                                    }
                                }
                            }
                            // Every in-range outcome, whether cast or refused, clears the request
                            // and stops movement.
                            this.combatMode = 0;
                            moveTo(0.0F, 0.0F);
                            setPendingMove(0.0F, 0.0F);
                            return;
                        }
                        // Out of range, MP is still checked before walking, so the actor does not
                        // approach for a skill it cannot pay for.
                        if (spValue < BattleState.getInstance().scaledValue(this.combatMode,
                                CharacterStats.clampToMax(this.skillId + getInstance().getSkillDelay(this.combatMode)))) {
                            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("low_mp"));
                            this.combatMode = 0;
                            return;
                        }
                        if (canUseSkill(skill.getLimit(), skill.getRarity()) && BattleState.getInstance().isSkillReady(this.combatMode)
                                && !BattleState.getInstance().isSkillSealed(this.combatMode)) {
                            // Within 16 units (distSq 256) of a monster, a target lock is sent
                            // once per target, tracked by approachTargetId. In mode 1, when
                            // another character holds the monster, the lock goes to the getLevelL
                            // id instead.
                            if (actionId2 == 1 && distSq <= 256) {
                                BattleCharacter mob = MobCache.getInstance().getMobById(targetId);
                                if (mob != null && mob.getTargetZ() == 0) {
                                    if (targetId != approachTargetId) {
                                        approachTargetId = targetId;
                                        Vector3 movePos = this.position;
                                        NativeConnection.playerMove(movePos.x, movePos.z);
                                        NativeConnection.sendTargetLock(targetId, 1, 0, 0);
                                    }
                                } else if (mob != null && mob.getTargetZ() != getInstance().getJobId() && GameConfig.targetMode == 1 && distSq <= 256
                                        && this.castDelay != approachTargetId) {
                                    approachTargetId = mob.getLevelL();
                                    this.castDelay = mob.getLevelL();
                                    Vector3 movePos = this.position;
                                    NativeConnection.playerMove(movePos.x, movePos.z);
                                    NativeConnection.sendTargetLock(mob.getLevelL(), 1, 0, 0);
                                }
                            }
                            // The actor walks toward the target, and the request stays pending so
                            // it is checked again next frame.
                            setPendingMove(targetPos.x, targetPos.z);
                            return;
                        }
                        // A skill that cannot be used out of range is dropped. Only the listed ids
                        // show a message, and the generic one depends on canAttack.
                        int failedSkill = skill.getLimit();
                        if (failedSkill != 7063 && failedSkill != 7081) {
                            if (failedSkill == 7105) {
                                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_cant_exercise"));
                                this.combatMode = 0;
                                return;
                            }
                            if (failedSkill != 7224 && failedSkill != 7227 && failedSkill != 7199) {
                                if (failedSkill == 7200) {
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_cant_exercise"));
                                    this.combatMode = 0;
                                    return;
                                }
                                if (failedSkill != 7449 && failedSkill != 7450) {
                                    switch (failedSkill) {
                                        case 7192:
                                        case 7193:
                                        case 7194:
                                        case 7195:
                                        case 7196:
                                        case 7197:
                                            break;
                                        default:
                                            switch (failedSkill) {
                                                case 7442:
                                                case 7443:
                                                case 7444:
                                                case 7445:
                                                case 7446:
                                                    break;
                                                default:
                                                    this.combatMode = 0;
                                                    return;
                                            }
                                            break;
                                    }
                                }
                            }
                        }
                        if (canAttack) {
                            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_cant_use"));
                        }
                        this.combatMode = 0;
                        return;
                    }
                }
            } else if (this.castDelay != -1 && !isGuildBattle()) {
                BattleCharacter mob = MobCache.getInstance().getMobById(this.castDelay);
                if (mob == null) {
                    this.castDelay = -1;
                    return;
                }
                if (!mob.isAttacking()) {
                    cooldown2 = 0;
                    return;
                }
                if (cooldown2 > 0 && mob.isAttacking()) {
                    cooldown2 = (int) ((float) cooldown2 - (float) FrameTimer.getFrameDelta());
                } else if (cooldown2 < 0) {
                    cooldown2 = 0;
                }
                if (!canAct()) {
                    if (body.isAnimating()) {
                        AnimationData.WalkPath.PathState pathState = body.currentFrameData();
                        if (pathState != null) {
                            if (pathState.finished) {
                                body.restartIfIdle();
                                return;
                            }
                            if (!pathState.blocked) {
                                return;
                            }
                        }
                    }
                    int dx = (int) (this.position.x - mob.getPosition().x);
                    int dz = (int) (this.position.z - mob.getPosition().z);
                    int distSq = dx * dx + dz * dz;
                    // With no weapon, the reach is 2. In darkness or under a range limit, the
                    // weapon reach is capped at 3.
                    ShopItem weaponItem = ItemInventory.getInstance().findItem(equipSlots[2]);
                    int weaponRange;
                    if (weaponItem == null) {
                        weaponRange = 2;
                    } else {
                        weaponRange = weaponItem.getExpireTime();
                        if ((BattleState.getInstance().isInDarkness() || BattleState.getInstance().isRangeLimited()) && weaponRange > 3) {
                            weaponRange = 3;
                        }
                    }
                    // A stat 11 bonus of -50 or less disables auto attack for this frame.
                    if (ScriptManager.getInstance().getState().getStatBonus(11) > -50) {
                        int reach = weaponRange + ScriptManager.getInstance().getState().getStatBonus(11);
                        // The range is clamped to 1..16. Example: weapon 2, bonus 0 and monster
                        // radius 1 give 3, so distSq must be 9 or less.
                        int attackRange = Math.min((!BattleState.getInstance().hasFixedRange() ? reach : fixedRange) + mob.getRangeK(), 16);
                        if (attackRange < 1) {
                            attackRange = 1;
                        }
                        int rangeSq = attackRange * attackRange;
                        // During the attack cooldown, the actor only positions itself. It walks
                        // into range unless canAutoMove says to stop, and otherwise halts in range
                        // unless the fixed-range state is active.
                        if (attackCooldown > 0) {
                            if (distSq > rangeSq) {
                                if (canAutoMove()) {
                                    onPointerUp(body.weaponType, AvatarAnimator.MotionType.STOP.ordinal());
                                    body.setFrameTime(0.0F);
                                    return;
                                }
                                onPointerUp(body.weaponType, AvatarAnimator.MotionType.WALK.ordinal());
                                setPendingMove(mob.getPosition().x, mob.getPosition().z);
                                return;
                            }
                            if (!BattleState.getInstance().hasFixedRange()) {
                                moveTo(0.0F, 0.0F);
                                setPendingMove(0.0F, 0.0F);
                                return;
                            }
                        } else {
                            // In range with no cooldown, the actor stops and syncs its position.
                            // If cooldown2 is still running, the attack waits.
                            if (distSq <= rangeSq) {
                                Vector3 selfPos = this.position;
                                NativeConnection.playerMove(selfPos.x, selfPos.z);
                                moveTo(0.0F, 0.0F);
                                setPendingMove(0.0F, 0.0F);
                                if (cooldown2 > 0) {
                                    return;
                                }
                                startAttack(mob);
                                // In mode 1, the attack goes to the getLevelL id when another
                                // character holds the monster.
                                if (GameConfig.targetMode == 1) {
                                    int selfId = GuildInfo.getInstance().getInviteList().getSelfId();
                                    if (mob.getTargetZ() != 0 && mob.getTargetZ() != selfId && mob.getLevelL() != 0) {
                                        NativeConnection.monsterToAttack(mob.getLevelL(), 1);
                                    } else {
                                        NativeConnection.monsterToAttack(this.castDelay, 1);
                                    }
                                } else {
                                    NativeConnection.monsterToAttack(this.castDelay, 1);
                                }
                                mob.setDelay(1, 0);
                                // With autoAttack3 off, the target is dropped after a single
                                // attack.
                                if (!autoAttack3) {
                                    this.castDelay = -1;
                                }
                                // A 4000 ms action delay follows each auto attack before another
                                // pending skill or attack.
                                this.actionDelay = 4000;
                            } else {
                                if (mob.getTargetZ() == 0) {
                                    if (distSq <= 256) {
                                        int lockTarget = this.castDelay;
                                        if (lockTarget != approachTargetId) {
                                            approachTargetId = lockTarget;
                                            Vector3 selfPos = this.position;
                                            NativeConnection.playerMove(selfPos.x, selfPos.z);
                                            NativeConnection.sendTargetLock(this.castDelay, 1, 0, 0);
                                        }
                                    }
                                } else if (mob.getTargetZ() != getInstance().getJobId() && GameConfig.targetMode == 1 && distSq <= 256
                                        && this.castDelay != approachTargetId) {
                                    approachTargetId = mob.getLevelL();
                                    this.castDelay = mob.getLevelL();
                                    Vector3 selfPos = this.position;
                                    NativeConnection.playerMove(selfPos.x, selfPos.z);
                                    NativeConnection.sendTargetLock(mob.getLevelL(), 1, 0, 0);
                                }
                                // The two autoMoveMode settings use different lock conditions.
                                // When the condition holds, the actor does not walk toward the
                                // monster.
                                if (GameConfig.autoMoveMode == 1
                                        ? !ScriptManager.getInstance().isAutoEnabled() && (BattleState.getInstance().isMoveLocked()
                                        && (!BattleState.getInstance().hasWeaponOverride().booleanValue() || getInstance().getWeaponType() != 99)
                                        || !BattleState.getInstance().isMoveLocked() && ScriptManager.getInstance().getActiveCount() != 0)
                                        : (BattleState.getInstance().isMoveLocked() || ScriptManager.getInstance().getActiveCount() != 0)
                                        && !ScriptManager.getInstance().isAutoEnabled()) {
                                    return;
                                }
                                onPointerUp(body.weaponType, AvatarAnimator.MotionType.WALK.ordinal());
                                setPendingMove(mob.getPosition().x, mob.getPosition().z);
                            }
                            // A queued attack in range restarts the ATTACK state unless that state
                            // is already running.
                            if (activeSkill >= 0 && distSq <= rangeSq) {
                                int state = stateTimeline.getState();
                                MoveState attackState = MoveState.ATTACK;
                                if (state != attackState.ordinal() || !(stateTimeline.getTime() < stateTimeline.getDuration())) {
                                    playAnimation(attackState);
                                    return;
                                }
                            }
                        }
                    }
                }
            } else if (!body.isAnimating() && body.getActionType() != AvatarAnimator.ActionType.NORMAL.ordinal()
                    && !MobCache.getInstance().hasActiveMob() && !ScriptManager.getInstance().getState().isBusy()) {
                updatePendingQueue();
                if (!SessionManager.getCurrent().isReady()) {
                    SessionManager.getCurrent().sync();
                }
            }
        }
    }
}
