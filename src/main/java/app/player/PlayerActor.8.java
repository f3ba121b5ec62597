package app.player;

import android.util.SparseIntArray;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;

import app.renbetra.ScriptManager;
import app.config.FrameTimer;
import app.config.GameConfig;
import app.config2.FileSizeTable;
import app.field.MapManager;
import app.field.PathMover;
import app.field.RouteFinder;
import app.island.IslandManager;
import app.math.TouchPoint;
import app.math.Vector3;
import app.skill.BattleState;
import app.skill.ItemInventory;
import app.skill.PlayerProfile;
import app.skill.ShopItem;
import app.skill.SkillInfo;
import app.skill.SkillTracker;
import app.ui.BalanceDataMenu;
import app.ui.CameraManager;
import app.ui.ChatLogView;
import app.ui.DamageTextManager;
import app.ui.EffectManager;
import app.ui.StatTimer;
import audio.SePlayer;
import game.battle.BattleCharacter;
import game.battle.MobCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 플레이어 캐릭터 액터.
 * 이동, 전투(공격/스킬), 장비, 스탯을 관리하는 메인 클래스.
 */
public class PlayerActor extends SceneObject
{
    private static PlayerActor instance2;
    static private int lastTargetId          = -1;
    public static int[] redraw;
    public static final int capacity = GameConfig.MAX_CAPACITY;
    private int actionId;
    private int activeSkillId;
    private int cooldown;
    public boolean autoAttack;
    private int actionCounter;
    private boolean autoAttack2;
    private int pendingActionId;
    private Vector3 targetPosition;
    private int delay;
    private int rangeLevel;
    public float speedScale;
    public short hpStat;
    public AfterImageEmitter animation;
    public short attackStat;
    public short bodyPart;
    public short agilityStat;
    private List pendingEffects;
    public short handPart;
    public short agility;
    public short mindStat;
    public short levelStat;
    private StatTimer skillEffect;
    public short accessoryPart;
    private double idleTime;
    public short actionType;
    public int bodyType;
    public int delayBase;
    private int statusValue;
    public short accuracy;
    public short def;
    private PathMover motionController;
    public short equipSlot3;
    public short agi;
    public short equipSlot5;
    public short attackPower;
    public short critRate;
    public short equipSlot8;
    public int attackBase;
    public int ownerLevel;
    public int costBase;
    public short damageType;
    public int castTime;
    public int skillLevel;
    private int combatMode;
    private int skillId;
    private int actionId2;
    private int stateValue;
    private int castDelay;
    private int castSlot;
    int pendingSkillLevel;
    public AvatarAnimator body;
    private int actionTimer;
    private MbacAnimation animator;
    private int castColumn;
    private MbacAnimation attackPath;
    private boolean blockedFlag;
    private int mapId;
    private SparseIntArray skillLevels;
    private Vector3 nextPos;
    private TouchPoint moveVector;
    private float chargeTime;
    private int activeSkill;
    private TransformActor actionQueueRef;
    private int castState;
    private PlayerProfile animData;
    private int comboLevel;
    private int currentY;
    private SparseIntArray cooldowns;
    public boolean ignoreWalls      = false;
    private int equipIds[]                 = new int[9];
    private int cachedIds[]                = null;
    private int currentSkillId        = -1;
    private HitTracker.HitInfo lastHitInfo      = null;
    private boolean canAttack              = true;
    private boolean autoAttack3            = true;
    private int attackMode                 = 3;
    private int moveMode                   = 1;
    private int getAttackCount                   = -1;
    private boolean autoAttack4 = false;
    private int castingSkill                = -1;
    private SkillTracker dataRef = null;
    public int comboCount             = 0;
    private int comboTimer             = 0;
    public boolean chargingSkill            = false;
    public int effectMode = 0;
    private int castTimer = 0;
    private int castTimerMax = 0;
    private int attackCount = 0;
    private int delayMs = 0;
    private int delayMaxMs = 0;
    private int cooldown2 = 0;
    private int baseDuration = 0;
    private int castDuration = 0;
    SkillInfo currentSkill = null;
    int castTargetId = -1;
    private float chargeAmount = 0.0F;
    private boolean active               = true;
    public int actionType2              = -1;
    private List effectQueue     = new ArrayList();
    private boolean disconnected           = false;
    public Map attributeMap            = new HashMap();

	/**
	 * Recomputes the cast duration and extends it only upward: if the new value is shorter, the
	 * old castDuration is kept. The elapsed part (castDuration - baseDuration) is preserved, so
	 * baseDuration becomes the remaining time under the new duration.
	 */
	public void tickSkillEffect() {
		int currentDuration = castDuration;
		int duration = castDuration - baseDuration;

		if(baseDuration > 0) {
			castDuration = BattleState.getInstance().computeSkillValue(currentSkill, ownerLevel);
			if(castDuration < currentDuration) {
				castDuration = currentDuration;
			}

			// Example: old castDuration 3000 and baseDuration 1000 give 2000 elapsed; a new
			// castDuration of 5000 leaves baseDuration = 3000 remaining.
			baseDuration = castDuration - duration;
			// Nothing is redone when the extension leaves no remaining time.
			if(baseDuration > 0) {
				// 1. 기존 이펙트 제거
				int[] effectIds = new int[] {1};
				EffectManager.getInstance().removeEffectsByType(effectIds, getJobId());

				// 2. 루프 사운드 정지
				SePlayer.getInstance().stopLoop();

				// 3. 스킬 대상 설정
				setTarget(currentSkill, skillId, castTargetId);

				// Skills whose state is 1 skip the visual and sound work, except limit 7264, which
				// is always handled. The server extend call below runs in either case.
				if(currentSkill.getState() != 1 || currentSkill.getLimit() == 7264) {
					int skillCode = currentSkill.getLimit();
					// 4. 스킬의 범위 설정
					int range = BattleState.getInstance().resolveRangeFor(skillCode, currentSkill.getRange(), currentSkill.getWeight());
					Vector3 color = new Vector3(1.0F, 1.0F, 1.0F);
					boolean selfCast = false;
					// For these looping skills, a sound plays right away only when the target is
					// someone else. A self-target instead sets selfCast, which lets the effect
					// block run even when isActionAllowed rejects the code.
					if(skillCode == 7019 || skillCode == 7023 || skillCode == 7092 || skillCode == 7096 || skillCode == 9005) {
						if(castTargetId == getInstance2().getJobId())
							selfCast = true;
						else
							SePlayer.getInstance().playItem(currentSkill, 0);
					}

					if(BattleState.getInstance().isActionAllowed(skillCode) || selfCast) {
						int nSkillObjectType = 1;
						boolean justPlayer = false;
						boolean isLoop = false;
						int time = 1000;
						switch(skillCode)
						{
							case 7019:
							case 7023:
							case 9005:
								isLoop = true;
								break;
							case 7092:
							case 7096:
								// 개인 스킬
								isLoop = true;
								justPlayer = true;
								break;
							case 7075:
								// The range scales with rarity, with rarity capped at 4.
								range = currentSkill.getRange()*Math.min(currentSkill.getRarity(), 4);
								break;
							case 7264:
								int psyLv = BattleState.getInstance().getSkillValue7075();
								if(psyLv > 0)
									range = psyLv*1000;
								break;
							case 7314:
								color = new Vector3(1.5F, 1.5F, 1.5F);
								break;
							case 7343:
								time = 0;
								nSkillObjectType = 9;
								break;
						}
						if(justPlayer) {
							EffectManager.getInstance().addEffectFromData(currentSkill, position, position, 0.0F);
						} else {
							// The group effect lasts for the remaining duration plus the extra
							// time; for 7343 that extra time is 0.
							EffectManager.getInstance().addGroupEffectWithId(range, nSkillObjectType, 1, position, position, 0.0F, baseDuration+time, 1, color, getInstance2().getJobId());
						}
						if(isLoop) {
							SePlayer.getInstance().playItem(currentSkill, 0);
						} else if(baseDuration >= 200)
							SePlayer.getInstance().playLooped(53, 0, baseDuration);
					}
				}
				NativeConnection.skillExtend(castTargetId, actionId2, currentSkill.getLimit(), pendingSkillLevel);
			}
		}
	}

	public int getMaxSp() { return currentY; }

	public short getPower() { return levelStat; }

	/**
	 * A value below 1 is treated as death: timers, motion, camera spin, session and log state are
	 * cleared, and the knock-down motion is set once. It is not restarted if it is already
	 * playing. Any positive value is stored as is, and isAlive checks it.
	 */
	public void setActionTime(int value)
    {
        if(value < 1)
        {
            chargeTime = 0.0F;
            castDelay = -1;
            combatMode = 0;
            castTimer = 0;
            if(body.motion != AvatarAnimator.Motion.KNOCK_DOWN.ordinal())
            {
                body.setAction(-1, AvatarAnimator.Motion.KNOCK_DOWN.ordinal());
                body.setFrameTime(0.0F);
            }
            getInstance2().moveTo(0.0F, 0.0F);
            CameraManager.CameraRig.elevationSpeed = 0.0F;
            CameraManager.CameraRig.yawSpeed     = 0.0F;
            SessionManager.getInstance().clearState();
            ChatLogView.getInstance().resetLogLines();
            activeSkill = 0;
            BalanceDataMenu.getInstance().onPlayerDeath();
            resetMoveState();
            if(dataRef != null)
                dataRef.stop();
        } else
        {
            activeSkill = value;
        }
    }

    public int getTargetId()
    {
        // The stored id is only valid while cachedIds exists; otherwise it is reset to -1 so a
        // stale id is never returned.
        if(getCachedIds() != null) {
            return currentSkillId;
        }
        currentSkillId = -1;
        return -1;
    }
    /**
     * Runs when a cast ends. A pending skill is sent to the server unless the native skill state
     * is 2; in that case, or with no skill, the skill state is reset and a neutral motion plays.
     * In every path, currentSkill and castTargetId are cleared at the end.
     */
    public void executeSkill() {
        int skillState = NativeConnection.getSkillState();
        if (currentSkill != null && skillState != 2) {
            int skillType = BattleState.getInstance().getActionType(currentSkill.getLimit());
            if (currentSkill.getLimit() == 7244) {
                onPointerUp(AvatarAnimator.WeaponType.CLOW.ordinal(), skillType);
            } else {
                onPointerUp(body.weaponType, skillType);
            }

            body.setFrameTime(0.f);

            if (GameConfig.ALT_SKILL_FLAG != 0 && BattleState.getInstance().isSpecialId(currentSkill.getLimit()) && BattleState.getInstance().hasTimedEffect()) {
                attackCount = getMagicLevel();
                setSkillCount(0);
            } else {
                attackCount = BattleState.getInstance().computeDuration(currentSkill, ownerLevel);
            }
            // The remaining and maximum cast timers start from the same value, so a progress
            // display starts at full.
            castTimer = castTimerMax = attackCount;
            computeAttackDelay();

            int dir = 0;
            if (currentSkill.getLimit() == 7047) {
                if (GameConfig.WEAPON_TRACE_FLAG == 1) {
                    BattleCharacter target = MobCache.getInstance().getMobById(castTargetId);

                    // Before the 7047 strike, the player is moved to a point behind the target
                    // along the mob's facing angle. The offset is the target's range plus the
                    // weapon value, or 2 when no weapon item is found.
                    if (target != null && (getAttackType(target) != 2)) {
                        // 타겟의 배후의 좌표 찾기
                        Vector3 mobPosition = target.getPosition().clone();

                        ItemInventory playerInventory = ItemInventory.getInstance();
                        ShopItem weaponData = playerInventory.findItem(getInstance2().getMainWeaponId());
                        int subValue = weaponData != null ? weaponData.getExpireTime() : 2;

                        mobPosition.x -= (target.getRangeK() + subValue) * Math.sin(Math.toRadians(target.getRotation().angle)) ;
                        mobPosition.z -= (target.getRangeK() + subValue) * Math.cos(Math.toRadians(target.getRotation().angle));

                        // 높은 지형으로는 이동하지 않음
                        if (MapManager.getInstance().getSurfaceHeight(mobPosition.x, mobPosition.z) <= 25.4f) {
                            nextPos.x = mobPosition.x;
                            nextPos.z = mobPosition.z;

                            Vector3 destPosition = position.clone();
                            moveToTarget();

                            // The move counts only if the player lands exactly on the computed
                            // point. dir is the absolute angle swept around the mob, folded into
                            // the range 0 to 180.
                            if (position.x == mobPosition.x && position.z == mobPosition.z) {
                                // 이동 전후 위치가 몹을 기준으로 이루는 각도 차이
                                int atan = (int) Math.toDegrees(Math.atan2(destPosition.x - target.getPosition().x, destPosition.z - target.getPosition().z));
                                int newAtan = (int) Math.toDegrees(Math.atan2(position.x - target.getPosition().x, position.z - target.getPosition().z));
                                int theta = Math.abs(newAtan - atan);
                                // Example: angles of 170 and -170 give a theta of 340, which folds
                                // to a dir of 20.
                                dir = theta > 180 ? 360 - theta : theta;
                                getInstance2().getPosition().y = MapManager.getInstance().getSurfaceHeight(mobPosition.x, mobPosition.z);
                                getInstance2().setDirectionAngle(target.getRotation().angle);
                            } else {
                                // 이동 실패 시 원래 위치로 복구
                                position.x = destPosition.x;
                                position.z = destPosition.z;
                            }
                        }
                    }
                }

                // When no attack skill can be resolved, -1 is returned and no request is sent.
                int skillId = resolveAttackSkill(castTargetId);
                if (skillId != -1) {
                    activeSkillId = skillId;
                    if (GameConfig.SKILL_DATA_FLAG == 1) {
                        NativeConnection.skillUseWithData(castTargetId, actionId2, skillId, pendingSkillLevel, dir);
                    } else {
                        // The getInstance call comes before the static isTrialMode check.
                        FileSizeTable.getInstance();
                        if (!FileSizeTable.isTrialMode()) {
                            NativeConnection.skillUse(castTargetId, actionId2, skillId, pendingSkillLevel);
                        } else {
                            NativeConnection.skillUseWithData(castTargetId, actionId2, skillId, pendingSkillLevel, dir);
                        }
                    }
                }
            } else if (currentSkill.getLimit() == 7379) {
                int skillId = resolveDefenseSkill(castTargetId);
                if (skillId != -1) {
                    activeSkillId = skillId;
                    NativeConnection.skillUse(castTargetId, actionId2, skillId, pendingSkillLevel);
                }
            } else if (currentSkill.getLimit() == 7318 && GameConfig.WEAPON_TRACE_FLAG == 1) {
                int skillId = resolveSkill3(castTargetId);
                if (skillId != -1) {
                    activeSkillId = skillId;
                    NativeConnection.skillUse(castTargetId, actionId2, skillId, pendingSkillLevel);
                }
            } else if (currentSkill.getLimit() == 7404 || currentSkill.getLimit() == 7405 || currentSkill.getLimit() == 7406 || currentSkill.getLimit() == 7472) {
                updateEffect();
                activeSkillId = currentSkill.getLimit();
                NativeConnection.skillUse(castTargetId, actionId2, currentSkill.getLimit(), pendingSkillLevel);
            } else if (currentSkill.getLimit() == 7204) {
                // 7204는 서버에 사용 요청을 보내지 않음
            } else if (currentSkill.getLimit() == 7480) {
                getInstance2().approachTarget(castTargetId);
                NativeConnection.skillUse(castTargetId, actionId2, currentSkill.getLimit(), pendingSkillLevel);
            } else {
                // 7210 also turns on autoAttack and posts the dual-blow chat line before it is
                // sent.
                if (currentSkill.getLimit() == 7210) {
                    ChatLogView.getInstance().addMessage(10, 0, ISFramework.getString("use_dualblow"));
                    autoAttack = true;
                }
                activeSkillId = currentSkill.getLimit();
                NativeConnection.skillUse(castTargetId, actionId2, currentSkill.getLimit(), pendingSkillLevel);
            }
        } else {
            NativeConnection.skillStateInit();
            onPointerUp(body.weaponType, AvatarAnimator.Motion._NO_USE0.ordinal());
            body.setFrameTime(0.f);
        }

        // activeSkillId is overwritten with the raw limit even when a resolved skill id was set
        // above.
        if (currentSkill != null) {
            activeSkillId = currentSkill.getLimit();
        }
        currentSkill = null;
        castTargetId = -1;

        float charge = chargeTime;
        // The charge grows by 0.03 per unit of frame delta on each cast.
        chargeTime = (float) (charge + FrameTimer.getFrameDelta() * 0.03f);
    }

    public int getMoveSpeed()
    {
        return castState;
    }

    public short getAgility() { return agility; }

    public void resetPosition()
    {
        position.x = IslandManager.getInstance().getOffsetX();
        position.z = IslandManager.getInstance().getOffsetY();
        position.y = IslandManager.getInstance().getPrimaryImage()
            .getHeightAt(position.x, position.z);
        direction.y     = 0.0F;
        castDelay = -1;
        combatMode       = 0;
    }

    public int[] getCachedIds()
    {
        return cachedIds;
    }

    public void moveTowardDestination()
    {
        if(autoAttack2)
        {
            moveVector.x = targetPosition.x - position.x;
            moveVector.y = targetPosition.z - position.z;
            if(moveVector.x != 0.0F || moveVector.y != 0.0F)
                direction.y = 360F + (float)Math.toDegrees(Math.atan2(moveVector.x, moveVector.y));
            position.x = targetPosition.x;
            position.z = targetPosition.z;
            position.y = MapManager.getInstance()
                                        .getSurfaceHeight(position.x, position.z);
            clearPendingMove();
        }
    }

    public int getWeaponId()
    {
        return equipIds[0];
    }

    public int getDelay()
    {
        return delayBase;
    }

    /**
     * Delay cases use stat 39 as a base bonus and stat 200 as a percent modifier. A modifier of
     * -100 or less yields 1000 ms; every result is floored at 1000 ms.
     */
    public void setSkillDelay(int i) {
        // 39번, 200번 스탯 값으로 지연 시간을 계산
        int g = ScriptManager.getInstance().getState().getStatValue(39);
        int cooldown = ScriptManager.getInstance().getState().getStatValue(200);
        switch(i)
        {
            case 1:
                delayMs = 5000;
                delayMaxMs = 0;
                break;
            case 2:
                if(cooldown <= -100) {
                    delayMs = 1000;
                } else {
                    cooldown += 100;
                    // Example: g=5 and stat200=20 give (500+4000)*120/100 = 5400 ms.
                    delayMs = (g*100+4000)*cooldown/100;
                }
                delayMs = Math.max(delayMs, 1000);
                delayMaxMs = delayMs;
                break;
            case 3:
                // Case 3 only shortens the current delay and never lengthens it; case 4 only
                // raises a delay that is below 1000.
                delayMs = Math.min(delayMs, 1000);
                delayMaxMs = 4000;
                break;
            case 4:
                if(delayMs < 1000) {
                    delayMs = 1000;
                    delayMaxMs = 4000;
                }
                break;
            case 5:
                delayMs = 5000;
                delayMaxMs = 5000;
                break;
            case 6:
                if(cooldown <= -100) {
                    delayMs = 1000;
                } else {
                    cooldown += 100;
                    delayMs = (g*100+5000)*cooldown/100;
                }
                delayMs = Math.max(delayMs, 1000);
                delayMaxMs = delayMs;
                break;
        }
    }
    public int getDelayValue()
    {
        return delay;
    }

    public short getCritRate()
    {
        return critRate;
    }

    public int getTimeLeft()
    {
        // This is the distance from delayBase to the maximum int; a negative delayBase would
        // overflow it.
        return 0x7fffffff - delayBase;
    }

    public void setDelayMs(int i){
        // The input is in units of 100 ms, so 15 becomes 1500 ms.
        delayMs = i*100;
        delayMaxMs = delayMs;
    }

    /**
     * Resets every member to its starting state. The optional subsystems (transform, tracker) are
     * created only when their config flags are 1, and later calls to them check the same flags.
     */
    @Override
    public void markDirty() {
        // 멤버 변수 초기화
        super.markDirty();
        nextPos             = new Vector3();
        moveVector          = new TouchPoint();
        targetPosition               = new Vector3();
        equipIds[2]                  = 4001;
        setMapId(NativeConnection.getAvatarUUID());
        body                         = new AvatarAnimator();
        body.enableNetworkSync();
        animator                     = new MbacAnimation();
        chargeTime       = 0.f;
        activeSkill            = 250;
        castState               = 300;
        comboLevel             = 500;
        currentY = 300;
        autoAttack2            = false;
        speedScale                  = 1.f;
        actionId                      = 0;
        cooldown                     = 0;
        actionCounter                 = 0;
        pendingActionId               = -1;
        autoAttack                     = false;
        activeSkillId            = 0;
        comboCount                      = 0;
        if(GameConfig.TRANSFORM_FLAG == 1) {
            actionQueueRef = new TransformActor();
            actionQueueRef.init();
        }

        animation                  = new AfterImageEmitter();
        if(GameConfig.SKILL_TRACKER_FLAG == 1) {
            dataRef  = new SkillTracker();
            dataRef.start();
        }

        resetMoveState();
        getAttackCount                      = -1;
        attackPath                   = null;
        activeSkillId            = 0;
        cachedIds                   = null;
        pendingEffects               = new ArrayList();
        skillLevels           = new SparseIntArray();
        skillEffect           = new StatTimer();
        motionController                = new PathMover();
        loadEmotionIds();

        animData = new PlayerProfile();
        cooldowns              = new SparseIntArray();

        actionId                     = 0;
        cooldown                    = 0;
        actionCounter                = 0;
        delay                        = 0;
        rangeLevel                         = 0;
        hpStat                       = 0;
        attackStat                   = 0;
        bodyPart                   = 0;
        agilityStat                     = 0;
        handPart                     = 0;
        agility                     = 0;
        mindStat                     = 0;
        levelStat                     = 0;
        accessoryPart                = 0;
        actionType                    = 0;
        bodyType                   = 0;
        delayBase                   = 0;
        accuracy                    = 0;
        def                    = 0;
        equipSlot3                  = 0;
        agi                      = 0;
        equipSlot5                  = 0;
        attackPower                 = 0;
        critRate                 = 0;
        equipSlot8                   = 0;
        attackBase                  = 0;
        ownerLevel                  = 0;
        costBase                   = 0;
        damageType                    = 0;
        castTime                    = 0;
        skillLevel                    = 0;
        combatMode                 = 0;
        skillId                       = 0;
        actionId2                      = 0;
        castDelay               	= 0;
        castSlot                	= 0;
        actionTimer             	= 0;
        castColumn                  = 0;
        blockedFlag              	= false;

        // 콤보
        lastHitInfo                  = null;
        canAttack                  = true;

        autoAttack3                  = true;
        attackMode                     = 3;
        moveMode                     = 1;
        idleTime            = 0;

        effectMode                  = 0;
        statusValue                 = 0;
        chargingSkill               = false;

        if(GameConfig.RESET_TIMERS_ON_INIT == 1) {
            initStatus();
        }
    }

    public int getCooldown()
    {
        return cooldown;
    }

    public short getSpeed()
    {
        return accuracy;
    }

    public short getMaxMp() { return hpStat; }

    public void setAutoAttack(boolean autoAttack)
    {
        autoAttack4 = autoAttack;
    }

    public int getCastingSkill()
    {
        return castingSkill;
    }

    public short getWalkSpeed() { return attackPower; }

    public short getSkillCost()
    {
        return bodyPart;
    }

    public void setMaxSpeed(int val)
    {
        // The value is clamped to the current maximum, currentY, which starts at 300.
        castState = val <= currentY ? val : currentY;
    }

    public int getActiveSkillId()
    {
        return activeSkillId;
    }

    public int getSubWeaponId()
    {
        return equipIds[4];
    }

    public void setMotionSpeed(int i)
    {
        body.setFaceVariant(i);
    }

    public boolean setWeaponItem(int itemId)
    {
        // Re-equipping the same item, or an item missing from the inventory, changes nothing and
        // returns false. The visible body item changes only when slot 6 is empty, because slot 6
        // overrides the body model.
        if(equipIds[0] == itemId)
            return false;

        ItemInventory inventory = ItemInventory.getInstance();
        ShopItem shopItem         = inventory.findItem(itemId);
        if(shopItem == null)
            return false;
        equipIds[0] = itemId;
        if(equipIds[6] == 0)
            body.setBodyItem(shopItem.getItemId());
        return true;
    }

    public int getActionId()
    {
        return actionId;
    }

    public void updateActor()
    {
        updatePathVector();
        if(motionController != null &&
         RouteFinder.getInstance().isSearching() && motionController.getState() != 2) {
            moveTo(0.0F, 0.0F);
        }
        updateAutoBattle();
        updateMotion();
        if(GameConfig.TRANSFORM_FLAG == 1)	{
            actionQueueRef.update(position, direction);
        }
        // The actor fades in by a frame-scaled amount until it reaches full alpha of 255.
        if(getAlpha() < 255)  addAlpha((int)(FrameTimer.getFrameDelta() / 4.0));
        updateAfterImages();
        updateCharge();
        if(GameConfig.TIMER_DECAY_FLAG == 1) decayTimers();

        if(GameConfig.SKILL_TRACKER_FLAG == 1) {
            if(dataRef != null &&
                    castTimer <= 0 && baseDuration <= 0) {
                if(moveVector.x != 0 || moveVector.y != 0)
                    dataRef.stop();
                dataRef.update();
            }
        }
        if(skillEffect.isActive())
        {
            skillEffect.update();
        }
    }

    public short getDefense()
    {
        return equipSlot3;
    }

    public void setPose(int i)
    {
        body.setDressId(i);
    }

    /**
     * An item cannot go in slot 4 if it is already in slot 1. Slot 3 takes display priority over
     * slot 4 for the back item. Unequipping, with an id of 0, returns false even though the slot
     * is cleared.
     */
    public boolean setOffhandItem(int itemId)
    {
        if(equipIds[4] == itemId)
            return false;
        if(equipIds[1] == itemId)
            return false;


        if(itemId == 0)
        {
            equipIds[4] = 0;
            if(equipIds[3] == 0)
                body.setBackItem(0);
            else
            {
                ItemInventory inventory = ItemInventory.getInstance();
                ShopItem shopItem         = inventory.findItem(equipIds[3]);
                if(shopItem != null)
                    body.setBackItem(shopItem.getItemId());
                else
                    body.setBackItem(0);
            }
            return false;
        }
        else
        {
            ShopItem shopItem = ItemInventory.getInstance().findItem(itemId);
            if(shopItem == null)
                return false;
            equipIds[4] = itemId;
            if(equipIds[3] == 0)
                body.setBackItem(shopItem.getItemId());
            return true;
        }
    }

    public int getComboCount()
    {
        return comboTimer;
    }

    public void updateAfterImages() {
        if(animation == null) {
            return;
        }

        if(canAutoBattle()) {
            animation.spawn(body, position, direction);
        }
        animation.update();
    }

    public int getArmorId()
    {
        return equipIds[1];
    }

    public boolean isAlive()
    {
        return activeSkill > 0;
    }

    public boolean setAccessory(int i)
    {
        // The item is refused if it is already worn in slot 4, and a chat notice is posted. The
        // visible weapon changes only while slot 7 is empty.
        if(equipIds[1] == i)
            return false;
        ItemInventory inventory = ItemInventory.getInstance();
        ShopItem shopItem         = inventory.findItem(i);
        if(shopItem == null)
            return false;
        if(equipIds[4] == i)
        {
            ChatLogView.getInstance().addMessage(8, 0, (new StringBuilder()).append("<").append(shopItem.getRefinedName()).append(">").append(ISFramework.getString("equip_now_on_acess")).toString());
            return false;
        }
        equipIds[1] = i;
        if(equipIds[7] == 0)
            body.setWeaponItem(shopItem.getItemId());
        return true;
    }

    public void showHealEffect(int hpValue)
    {
        // -16711936 is the ARGB int for opaque green.
        DamageTextManager.addTextAt(position, -16711936, hpValue, 200, (byte) 1);
    }

    public short getHitRate()
    {
        return equipSlot5;
    }

    public boolean isAttacking() { return (body.getMotion() >= AvatarAnimator.Motion.ATTACK.ordinal()); }

    /**
     * Slot 6 overrides the body item. Clearing it restores the item from slot 0, and returns false
     * as the other clearing paths do.
     */
    public boolean setShieldItem(int itemId)
    {
        if(capacity == 0)
            return false;
        if(equipIds[6] == itemId)
            return false;
        if(itemId == 0)
        {
            equipIds[6] = 0;
            ItemInventory inventory = ItemInventory.getInstance();
            ShopItem shopItem         = inventory.findItem(equipIds[0]);
            if(shopItem != null) // 기본 무기로 바꾸기
                body.setBodyItem(shopItem.getItemId());
            return false;
        }
        else
        {
            ShopItem shopItem = ItemInventory.getInstance().findItem(itemId);
            if(shopItem == null)
                return false;
            body.setBodyItem(shopItem.getItemId());
            equipIds[6] = itemId;
            return true;
        }
    }

    public void showDamageEffect(int damageValue)
    {
        // -16776961 is the ARGB int for opaque blue.
        DamageTextManager.addTextAt(position, -16776961, damageValue, 200, (byte) 1);
    }

    public void redraw()
    {
        // The position is saved inside a native sync lock, so the sync side does not read it while
        // it is partly written.
        NativeConnection.setSyncLock(true);
        saveLastPosition();
        NativeConnection.setSyncLock(false);
    }

    public int getAccessoryId()
    {
        return equipIds[6];
    }

    public boolean hasTarget()
    {
        return getAttackCount >= 0;
    }

    /**
     * Slot 3 takes priority over slot 4 for the back item. When slot 3 is cleared, the display
     * falls back to slot 4's item, or to none.
     */
    public boolean setHelmet(int itemId)
    {
        if(capacity == 0)
            return false;
        if(equipIds[3] == itemId)
            return false;
        if(itemId == 0)
        {
            equipIds[3] = 0;
            if(equipIds[4] == 0)
                body.setBackItem(0);
            else
            {
                ItemInventory inventory = ItemInventory.getInstance();
                ShopItem shopItem         = inventory.findItem(equipIds[4]);
                if(shopItem != null)
                    body.setBackItem(shopItem.getItemId());
                else
                    body.setBackItem(0);
            }
            return false;
        }
        else
        {
            // The item is refused if it already occupies slot 7.
            if(equipIds[7] == itemId)
                return false;
            ShopItem shopItem = ItemInventory.getInstance().findItem(itemId);
            if(shopItem == null)
                return false;
            body.setBackItem(shopItem.getItemId());
            equipIds[3] = itemId;
            return true;
        }
    }

    public enum DrawMode
    {

        Draw, Draw_Separation, DrawAfterImage;
    }

    /** 대상 ID와 기록 시각 */
    private class AttackRecord
    {

        int targetId;
        double timestamp;

        public AttackRecord(int targetId)
        {
            this.targetId = targetId;
            timestamp = FrameTimer.getCurrentTimeMs();
        }
    }

    public enum MoveState {

        ATTACK, WALK, STOP;
    }

    public static class Offset2 {
        public int maxHp;
        public int hp;
    }
}
