package app.player;

import android.content.SharedPreferences;
import android.util.Log;
import android.util.SparseIntArray;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeGraphics;
import com.galnenia.iruna_alpha.Native.NativeUnzip;

import app.audio.SoundPlayer;
import game.battle.BattleCharacter;
import game.battle.MobCache;
import app.config.FrameTimer;
import app.config.GameConfig;
import app.field.MapManager;
import app.field.World;
import app.geometry.TouchPoint;
import app.geometry.Vector3;
import app.renbetra.ScriptManager;

import app.skill.BattleState;
import app.skill.CharacterStats;
import app.skill.ItemCategory;
import app.skill.ItemInventory;
import app.skill.PlayerProfile;
import app.skill.ShopItem;
import app.skill.SkillInfo;

import app.ui.ChatLogView;
import app.ui.EffectManager;
import app.ui.StatTimer;

import app.config2.VicinageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PlayerActor extends SceneObject {

    private static PlayerActor instance2;
    private static int missionMax = -1;
    public static int[] redraw;
    public static final int capacity = GameConfig.capacity;
    private static float blendRatio = 0.2F;
    private int cooldown;
    private int actionCounter;
    private int actionId;
    public boolean autoAttack4;
    private int actionId2;
    private boolean autoAttack2;
    private int attackCooldown2;
    private Vector3 targetPosition;
    private int skillId;
    private int skillId2;
    public float chargeTime;
    public short handPart;
    public AfterImageEmitter animation;
    public short bodyPart;
    public short accessoryPart;
    public short agility;
    private List actionList;
    public short mindStat;
    public short speedStat;
    public short levelStat;
    public short hpStat;
    private StatTimer skillEffect;
    public short attackStat;
    private double idleTime;
    public short agilityStat;
    public int bodyType;
    public int actionType;
    private int castState;
    public short courageStat;
    private ArrayList emotionIds;
    public short strengthStat;
    private World world;
    public short vitalityStat;
    public short dexterityStat;
    public short intelligenceStat;
    public short luckStat;
    public short techniqueStat;
    public short defenseStat;
    public int attackBase;
    public int castSpeed;
    public int ownerLevel;
    public short magicStat;
    public int hitFlag;
    public int attackRange;
    private int actionId3;
    private int skillLevel;
    private int castDelay;
    private int effectId;
    private int activeSkillId2;
    private int castSlot;
    int pendingSkillLevel;
    public AvatarAnimator body;
    private int actionTimer;
    private MbacAnimation attackPath;
    private int castColumn;
    private MbacAnimation animator;
    private boolean blockedFlag;
    private int activeSkillId;
    int queuedSkillLevel;
    private SparseIntArray skillLevels;
    private Vector3 nextPos;
    private TouchPoint moveVector;
    private float speedScale;
    private int delay;
    private SceneMode sceneMode;
    private int certtime;
    private PlayerProfile animData;
    private int rangeLevel;
    private int animTimer;
    private SparseIntArray cooldowns;
    public boolean ignoreWalls = false;
    private int[] equipIds = new int[9];
    private int[] cachedIds = null;
    private int lastAnim = -1;
    private int currentSkillId = -1;
    private MotionManager.UseSkillSettings lastHitInfo = null;
    private boolean autoAttack3 = true;
    private boolean canAttack = true;
    private int attackMode = 3;
    private int moveMode = 1;
    private int getAttackCount = -1;
    private boolean autoAttack = false;
    private char getTarget = '\0';
    private int pendingTargetId = -1;
    public int nextTargetId = -1;
    public int lastEventId = -1;
    private SkillInfo dataRef = null;
    public int comboCount = 0;
    private int comboTimer = 0;
    public boolean chargingSkill = false;
    public int effectMode = 0;
    private int chainCount = 0;
    private int attackCooldown = 0;
    private int attackCooldownReset = 0;
    private int attackCooldownMax = 2000;
    private int comboLevel = 0;
    private int attackCount = 0;
    private int delayMax = 0;
    private int baseDuration = 0;
    private int actionDelay = 0;
    private int cooldown2 = 0;
    private int castTime = 0;
    private int castDuration = 0;
    private int delayMs = 0;
    private int delayMaxMs = 0;
    CharacterStats currentSkill = null;
    int castTargetId = -1;
    private LinkedList actionQueue = new LinkedList<>();
    private int idleTicks = 0;
    private float chargeAmount = 0.0F;
    private boolean active = true;
    public int actionType2 = -1;
    private List pendingEffects = new ArrayList<>();
    private Vector3 cachedTarget = null;
    private boolean inBattle = false;
    private boolean disconnected = false;
    public Map attributeMap = new HashMap<>();

    private PlayerActor() {
        initialize();
    }

    public static void setSlotIds(int[] slotIds) {
        redraw = slotIds;
    }

    private int resolveAttackSkill(int mobId) {
        BattleCharacter mob = MobCache.getInstance().lookupMob(mobId);
        if (mob == null) {
            return -1;
        }

        int skillId = -1;
        int mode = 0;
        // attackModeFlag chooses whether the mode comes from getAttackType or from
        // getFacingDirection. The defense and third resolvers always use getAttackType.
        if (GameConfig.attackModeFlag == 1) {
            mode = getAttackType(mob);
        } else {
            mode = getFacingDirection(mob);
        }

        // Modes 0 and 3 share the same skill, and a mode outside 0 to 3 leaves -1.
        if (mode == 0) {
            skillId = 7047;
        } else if (mode == 1) {
            skillId = 20000;
        } else if (mode == 2) {
            skillId = 20001;
        } else if (mode == 3) {
            skillId = 7047;
        }

        PlayerActor player = PlayerActor.getInstance2();
        if (player.isSceneReady()) {
            // When the scene is ready, an explicit actionType2 of 0 to 3 replaces the mob-derived
            // mode. Any other value, including the default -1, keeps the mode result.
            if (actionType2 == 0) {
                skillId = 7047;
            } else if (actionType2 == 1) {
                skillId = 20000;
            } else if (actionType2 == 2) {
                skillId = 20001;
            } else if (actionType2 == 3) {
                skillId = 7047;
            }
        }
        return skillId;
    }

    public static boolean isInstantiated() {
        return instance2 != null;
    }

    private int resolveDefenseSkill(int mobId) {
        BattleCharacter mob = MobCache.getInstance().lookupMob(mobId);
        if (mob == null) {
            return -1;
        }

        int skillId = -1;
        int mode = getAttackType(mob);
        if (mode == 0) {
            skillId = 7379;
        } else if (mode == 1) {
            skillId = 20002;
        } else if (mode == 2) {
            skillId = 20003;
        } else if (mode == 3) {
            // Modes 2 and 3 map to the same skill here, unlike the attack and third resolvers,
            // which send mode 3 back to the mode 0 skill.
            skillId = 20003;
        }

        PlayerActor player = PlayerActor.getInstance2();
        if (player.isSceneReady()) {
            if (actionType2 == 0) {
                skillId = 7379;
            } else if (actionType2 == 1) {
                skillId = 20002;
            } else if (actionType2 == 2) {
                skillId = 20003;
            } else if (actionType2 == 3) {
                skillId = 20003;
            }
        }
        return skillId;
    }

    private int resolveSkill3(int mobId) {
        BattleCharacter mob = MobCache.getInstance().lookupMob(mobId);
        if (mob == null) {
            return -1;
        }

        int skillId = -1;
        int mode = getAttackType(mob);
        if (mode == 0) {
            skillId = 7318;
        } else if (mode == 1) {
            skillId = 20006;
        } else if (mode == 2) {
            skillId = 20007;
        } else if (mode == 3) {
            skillId = 7318;
        }

        PlayerActor player = PlayerActor.getInstance2();
        if (player.isSceneReady()) {
            if (actionType2 == 0) {
                skillId = 7318;
            } else if (actionType2 == 1) {
                skillId = 20006;
            } else if (actionType2 == 2) {
                skillId = 20007;
            } else if (actionType2 == 3) {
                skillId = 7318;
            }
        }
        return skillId;
    }

    private void startAttack(BattleCharacter target) {
        if (target == null) return;
        // A non-zero speedScale means an attack is already running; this guard keeps a second call
        // from restarting the motion and resetting the cooldown.
        if (this.speedScale != 0.0f) return;

        body.setFrameTime(0.0f);
        this.onPointerUp(body.weaponType, AvatarAnimator.MotionType.ATTACK.ordinal());
        // attackBase is scaled by 100 to get milliseconds, so attackBase 15 gives a 1500 ms
        // cooldown, or 2100 ms while blocked.
        attackCooldownMax = this.attackBase * 100;
        if (BattleState.getInstance().isBlocked()) {
            attackCooldownMax += 600;
        }
        Vector3 pos = target.getPosition();
        int dx = (int) (this.position.x - pos.x);
        int dz = (int) (this.position.z - pos.z);
        // Facing is only updated when the target is at a different integer X/Z cell; atan2(0, 0)
        // would otherwise snap the player to a fixed heading while standing on the target.
        if (dx * dx + dz * dz != 0) {
            // atan2 of (self minus target) points away from the target, so adding 180 degrees
            // turns the player to face it. Example: target straight ahead along +Z gives dx = 0,
            // dz < 0, atan2 = 180, facing = 360.
            this.direction.y = ((float) Math.toDegrees(Math.atan2(dx, dz))) + 180.0f;
        }
        // Starting speedScale at a small per-frame amount makes it non-zero, which locks out
        // further startAttack calls. Example: a 33 ms frame adds about 0.99.
        this.speedScale += (float) (0.029999999329447746d * FrameTimer.getFrameDelta());
    }

    /**
     * Saves the given mission number if it is higher than the stored highest one.
     */
    public static void saveMissionMax(int missionMax) {
        // Reading through getMissionMax loads the stored value first, so the comparison is against
        // the saved value and not the -1 placeholder.
        int mission = getMissionMax();
        if (missionMax > mission) {
            SharedPreferences settings = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("mission_max", missionMax);
            // commit writes synchronously, so missionMax is updated only after the write has been
            // attempted.
            editor.commit();
            PlayerActor.missionMax = missionMax;
        }
    }
    /**
     * Returns the stored highest mission number, or -1 if none was saved.
     */
    public static int getMissionMax() {
        // -1 marks both "not yet loaded" and "nothing saved", so with no stored value the
        // preferences are read again on every call.
        if (missionMax == -1) {
            SharedPreferences settings = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0);
            missionMax = settings.getInt("mission_max", -1);
        }
        return missionMax;
    }

    private void loadEmotionIds() {
        emotionIds = new ArrayList();
        byte[] data = NativeUnzip.getZipedFile(
            "automove.zip",
            "can_use_emotionid.dat");
        // If the data is empty, emotionIds stays as an empty list rather than null.
        if (data.length == 0) {
            Log.e("DEBUG", "data.length == 0");
            return;
        }
        String line = new String(data);
        // Lines are split on a carriage return followed by the platform line separator, so the
        // data is expected to use CRLF line endings on a platform whose separator is "\n".
        String[] lineList = line.split("\r" + System.getProperty("line.separator"));
        // the first two lines are a header
        for (int i = 2; i < lineList.length; i++) {
            // Empty lines and any line containing "//" are skipped. Other lines must hold only
            // comma-separated integers, or Integer.valueOf throws.
            if (lineList[i].length() >= 1 && !lineList[i].contains("//")) {
                String[] tmpList = lineList[i].split(",");
                for (int j = 0; j < tmpList.length; j++) {
                    emotionIds.add(Integer.valueOf(tmpList[j]));
                }
            }
        }
    }

    /**
     * Sets the stop motion and drops the first queued attack once its target is gone
     * or it is older than four seconds.
     */
    private void updatePendingQueue() {
        if (actionQueue.isEmpty()) {
            onPointerUp(AvatarAnimator.ActionType.NORMAL.ordinal(), AvatarAnimator.MotionType.STOP.ordinal());
        } else {
            onPointerUp(-1, AvatarAnimator.MotionType.STOP.ordinal());
            AttackRecord data = (AttackRecord) actionQueue.getFirst();
            // The head of the queue is kept only while its mob still exists and the entry is under
            // 4000 ms old. Only one stale entry is removed per call.
            if (MobCache.getInstance().getMobById(data.targetId) != null) {
                double diff = FrameTimer.getCurrentTimeMs() - data.timestamp;
                if (diff < 4000.0d) {
                    return;
                }
            }
            actionQueue.removeFirst();
        }
    }

    private int getAttackSector(BattleCharacter target) {
        float targetRotation = target.getDirection().y;
        float deg = (float) Math.toDegrees(Math.atan2(
            (double) (target.getPosition().x - getInstance2().getPosition().x),
            (double) (target.getPosition().z - getInstance2().getPosition().z)));
        while (targetRotation < 0.0f) {
            targetRotation += 360.0f;
        }
        while (targetRotation > 360.0f) {
            targetRotation -= 360.0f;
        }
        // This is the bearing from the player to the target, relative to the target's own
        // rotation, shifted by 180 degrees. Example: bearing 90 with rotation 0 gives 270, which
        // falls in a side sector and returns 1.
        deg = (deg - targetRotation) + 180.0f;
        while (deg < 0.0f) {
            deg += 360.0f;
        }
        while (deg > 360.0f) {
            deg -= 360.0f;
        }
        // The angle is split into four 90 degree sectors centred on 0, 90, 180 and 270. Both side
        // sectors return 1, 135 to 225 returns 2, and everything else returns 0.
        if (((deg >= 45.0f ? 1 : 0) & (deg < 135.0f ? 1 : 0)) != 0) {
            return 1;
        }
        if (((deg >= 135.0f ? 1 : 0) & (deg < 225.0f ? 1 : 0)) != 0) {
            return 2;
        }
        // Values of exactly 360 after the wrap fall through to 0, the same as values just above 0.
        return ((deg < 315.0f ? 1 : 0) & (deg >= 225.0f ? 1 : 0)) != 0 ? 1 : 0;
    }

    private int getRelativeSector(BattleCharacter target) {
        float targetRotation = target.getDirection().y;
        float currentRotation = getInstance2().getDirection().y;
        while (targetRotation < 0.0f) {
            targetRotation += 360.0f;
        }
        while (targetRotation > 360.0f) {
            targetRotation -= 360.0f;
        }
        while (currentRotation < 0.0f) {
            currentRotation += 360.0f;
        }
        while (currentRotation > 360.0f) {
            currentRotation -= 360.0f;
        }
        // This is like getAttackSector but compares the two facings instead of the bearing between
        // positions, so only the rotations matter here.
        float deg = (currentRotation - targetRotation) + 180.0f;
        while (deg < 0.0f) {
            deg += 360.0f;
        }
        while (deg > 360.0f) {
            deg -= 360.0f;
        }
        if (((deg >= 45.0f ? 1 : 0) & (deg < 135.0f ? 1 : 0)) != 0) {
            return 1;
        }
        if (((deg >= 135.0f ? 1 : 0) & (deg < 225.0f ? 1 : 0)) != 0) {
            return 2;
        }
        return ((deg >= 225.0f ? 1 : 0) & (deg < 315.0f ? 1 : 0)) != 0 ? 1 : 0;
    }

    private boolean canAutoMove() {
        boolean canMove = false;
        if (GameConfig.autoMoveFlag == 1) {
            canMove = BattleState.getInstance().hasEntryWithId7067() &&
                !(BattleState.getInstance().hasSkill27907() &&
                PlayerActor.getInstance2().getWeaponType() == 99);
            // In this branch the wait time only allows movement when entry 7067 is absent; the
            // other branch allows it regardless.
            if (!BattleState.getInstance().hasEntryWithId7067() &&
                        ScriptManager.getInstance().getWaitTime() != 0) {
                canMove = true;
            }
            if (BattleState.getInstance().hasEntryWithId7214()) {
                canMove = true;
            }
            if (GameConfig.autoMoveAllowedFlag == 1 && (
                sceneMode.getMode() == 1 ||
                sceneMode.getMode() == 2)) {
                canMove = true;
            }
        } else {
            canMove = BattleState.getInstance().hasEntryWithId7067();
            if (ScriptManager.getInstance().getWaitTime() != 0) {
                canMove = true;
            }
            if (BattleState.getInstance().hasEntryWithId7214()) {
                canMove = true;
            }
            if (GameConfig.autoMoveAllowedFlag == 1 && (
                sceneMode.getMode() == 1 ||
                sceneMode.getMode() == 2)) {
                canMove = true;
            }
        }
        // A running script overrides every earlier rule, so no auto move happens during scripts.
        if (ScriptManager.getInstance().isRunning()) {
            canMove = false;
        }
        return canMove;
    }

    public static int[] getSlotIds() {
        return redraw;
    }

    private boolean checkItemCount(int itemIdTarget, int minCount, String text) {
        ItemInventory instance = ItemInventory.getInstance();
        // Returns false whenever the count is short. A message is shown only when a non-empty
        // format text is given; a missing item category is reported only while the scene is ready.
        if (instance.countItemsOfId(itemIdTarget) < minCount) {
            ItemCategory item = NativeConnection.getItemCategory(itemIdTarget);
            if (item != null) {
                if (text.length() > 0) {
                    // text is used as a format string with the item name as its single argument.
                    ChatLogView.getInstance().addMessage(8, 0, String.format(text, new Object[]{item.name}));
                }
            } else if (getInstance2().isSceneReady()) {
                ChatLogView.getInstance().addMessage(8, 0, "アイテムデータ取得エラー： " + itemIdTarget);
            }
            return false;
        }
        return true;
    }

    private void moveToTarget() {
        float distanceX = nextPos.x - position.x;
        float distanceY = nextPos.z - position.z;
        // Dividing by the larger axis distance makes the longer axis move one unit per step and
        // the shorter axis move proportionally. Example: a 10 by 4 gap gives steps of 1 and 0.4.
        // If nextPos equals position, factor is 0 and the steps are NaN, but the loop is never
        // entered.
        float factor = Math.max(Math.abs(distanceX), Math.abs(distanceY));
        float stepX = distanceX / factor;
        float stepY = distanceY / factor;
        while (distanceX != 0.0f || distanceY != 0.0f) {
            // Compute Move Steps
            float currentX = position.x;
            float currentY = position.z;
            float moveX = 0;
            if (distanceX > 0.0f) {
                // Each step is clamped so the last one lands exactly on the remaining distance
                // rather than overshooting.
                moveX = (distanceX > stepX) ? stepX : distanceX;
            } else if (distanceX < 0.0f) {
                moveX = (distanceX < stepX) ? stepX : distanceX;
            }
            float moveY = 0;
            if (distanceY > 0.0f) {
                moveY = (distanceY > stepY) ? stepY : distanceY;
            } else if (distanceY < 0.0f) {
                moveY = (distanceY < stepY) ? stepY : distanceY;
            }
            // End: Compute Move Steps

            boolean success = tryMoveStep(moveX, moveY);
            if (!success) {
                // Couldn't move
                return;
            }
            // Compute Step Traveled
            float dx = position.x - currentX;
            float dy = position.z - currentY;
            // This stops when the player makes no progress, otherwise a blocked slide would loop
            // forever.
            if (dx == 0.0f && dy == 0.0f) {
                // No traveled
                return;
            }
            // The distance still to go is reduced by the movement that actually happened, which
            // can differ from moveX/moveY when tryMoveStep slid along only one axis.
            distanceX = distanceX - dx;
            distanceY = distanceY - dy;
            // End: Compute Step Traveled

            // trackMovement
            if (!ScriptManager.getInstance().isRunning()
                && !autoAttack2) {
                TouchPoint moveVector = new TouchPoint(position.x, position.z);
                actionList.add(moveVector);
            }
            // End: trackMovement
        }
    }

    private boolean tryMoveStep(float moveX, float moveY) {
        float nextX = position.x + moveX;
        float nextY = position.z + moveY;

        // Move to X, Y
        if (GameConfig.useCeilingHeight == 1) {
            nextPos.y = MapManager.getInstance().getCeilingHeight(nextX, nextY, 0.1f);
        } else {
            nextPos.y = MapManager.getInstance().getRampHeight(nextX, nextY, 0.1f);
        }
        // A height of 25.5 or more counts as a wall. ignoreWalls bypasses this only for the
        // diagonal move; the single-axis slides below still respect walls.
        if (nextPos.y < 25.5f || ignoreWalls) {
            position.x = nextX;
            position.z = nextY;
            // The Y position moves halfway toward the ground height each step, which smooths
            // vertical changes instead of snapping to the new height.
            position.y = position.y * 0.5f + nextPos.y * 0.5f;
            return true;
        }

        // Move along Y, keeping the current X
        if (GameConfig.useCeilingHeight == 1) {
            nextPos.y = MapManager.getInstance().getCeilingHeight(position.x, nextY, 0.1f);
        } else {
            nextPos.y = MapManager.getInstance().getRampHeight(position.x, nextY, 0.1f);
        }
        if (nextPos.y < 25.5f) {
            position.z = nextY;
            position.y = position.y * 0.5f + nextPos.y * 0.5f;
            return true;
        }

        // Move along X, keeping the current Y
        if (GameConfig.useCeilingHeight == 1) {
            nextPos.y = MapManager.getInstance().getCeilingHeight(nextX, position.z, 0.1f);
        } else {
            nextPos.y = MapManager.getInstance().getRampHeight(nextX, position.z, 0.1f);
        }
        if (nextPos.y < 25.5f) {
            position.x = nextX;
            position.y = position.y * 0.5f + nextPos.y * 0.5f;
            return true;
        }
        return false;
    }

    private class AttackRecord {
        int targetId;
        double timestamp;

        public AttackRecord(int mobId) {
            targetId = mobId;
            timestamp = FrameTimer.getCurrentTimeMs();
        }
    }

    private void updateEffect() {
        // pendingSkillLevel is used off by one as the familiar lookup id, so a level of 0 looks up
        // -1.
        int jointId = this.pendingSkillLevel - 1;
        FamiliarAi familiar =
            VicinageManager.getInstance().findPlayerByIds(getInstance2().getJobId(), jointId);
        if (familiar != null) {
            familiar.onSupportRefresh(this.currentSkill.getLimit());
        }
    }

    public enum MoveState {
        ATTACK,
        WALK,
        STOP
    }

    private char getFacing() { return getTarget; }

    private boolean canAct() {
        if (body.isAnimating()) {
            // Only these three emotion states allow acting while the body is animating; a greeting
            // is restarted if it is idle.
            if (body.isEmotionIdle()) {
                return true;
            }
            if (body.isEmotionGreeting()) {
                body.restartIfIdle();
                return true;
            }
            if (body.isEmotionTalking()) {
                return true;
            }
        }
        return false;
    }

    private void setTarget(CharacterStats target, int pendingSkillLevel, int targetId) {
        this.currentSkill = target;
        this.pendingSkillLevel = pendingSkillLevel;
        this.castTargetId = targetId;
    }

    private void computeAttackDelay() {
        // With auto battle off, both attackCooldownMax and cooldown2 keep their previous values.
        if (GameConfig.autoBattleFlag == 0) {
            return;
        }
        int state = this.currentSkill.getState();
        int atkDelay = 0;

        // Only states 1, 3 and 7 get a delay. For state 7, skill 7011 gets none, and every other
        // state leaves atkDelay at 0 before the blocked penalty.
        if (state == 1 || state == 3) {
            atkDelay = this.attackBase * 100;
        } else if (state == 7) {
            int delay = attackBase * 100;
            if (currentSkill.getLimit() != 7011) {
                atkDelay += delay;
            }
        }

        // Check Blocked
        this.attackCooldownMax = atkDelay;
        if (BattleState.getInstance().isBlocked()) {
            this.attackCooldownMax += 600;
        }
        this.cooldown2 = this.attackCooldownMax;
    }

    private void decayTimers() {
        if (ScriptManager.getInstance() == null
            || !ScriptManager.getInstance().isRunning()) {
            // Decrease Cooldowns
            for (int i = 0; i < skillLevels.size(); i++) {
                int value = skillLevels.valueAt(i);
                if (value > 0) {
                    // Cooldowns count down in frame milliseconds and are clamped at zero.
                    int newValue = (int)(value - FrameTimer.getFrameDelta());
                    if (newValue < 0) {
                        newValue = 0;
                    }
                    int key = skillLevels.keyAt(i);
                    // append on an existing key overwrites the value in place, so the size and
                    // index order stay stable while this loop runs.
                    skillLevels.append(key, newValue);
                }
            }
        }
    }

    public static PlayerActor getInstance2() {
        if (instance2 == null) {
            instance2 = new PlayerActor();
        }
        return instance2;
    }

    private boolean tryAutoTarget(int type) {
        Iterator iterator = ItemInventory.getInstance().getItems().iterator();
        while (iterator.hasNext()) {
            ShopItem item = (ShopItem)iterator.next();
            // Returns on the first inventory item matching the requested type. An unknown type
            // scans the whole list and returns false.
            switch (type) {
                case 0:
                    if (item.isBasicBody()) {
                        setWeaponItem(item.getVariant());
                        return true;
                    }
                break;
                case 1:
                    if (item.isAdditionalEquip()) {
                        setAccessory(item.getVariant());
                        return true;
                    }
                break;
                case 2:
                    if (item.isWeaponPart()) {
                        equipMainWeapon(item.getVariant());
                        return true;
                    }
                break;
                default:
                break;
            }
        }
        return false;
    }

    private void playAnimation(MoveState state) {
        animator.setBoneCount(state.ordinal());
        animator.setFrame(0.0f);
        // The native frame count is multiplied by 15 to get the animator's max frame.
        int frameMax = NativeGraphics.getMaxFrame(animator.getObjectId(), state.ordinal()) * 15;
        animator.setMaxFrame(frameMax);
    }

    private void setCastState(int castSlot, MotionManager.UseSkillSettings lastHitInfo, int actionTimer, int castColumn, boolean blockedFlag) {
        this.castSlot = castSlot;
        this.lastHitInfo = lastHitInfo;
        this.actionTimer = actionTimer;
        this.castColumn = castColumn;
        this.blockedFlag = blockedFlag;
    }

    private void castSkill(CharacterStats skill, int targetId){
        this.onPointerUp(body.weaponType, AvatarAnimator.MotionType.CASTING.ordinal());
        body.setFrameTime(0.0f);

        this.castTime = this.castDuration = BattleState.getInstance().getCastTime(skill, this.castSpeed);
        setTarget(skill, this.skillLevel, targetId);

        int castId = currentSkill.getState();
        boolean useDataEffect = true;
        // Local effects and sounds only happen for non-state-1 skills, or for skill 7264 even in
        // state 1. The cast is always sent to the server.
        if (castId != 1 || currentSkill.getLimit() == 7264) {
            int skillId = currentSkill.getLimit();
            int effectRange = BattleState.getInstance().resolveRangeFor(
                skillId,
                skill.getRange(),
                skill.getWeight());
            Vector3 scale = new Vector3(1.0f, 1.0f, 1.0f);

            boolean targetsSelf = false;
            if (skillId == 7019 ||
                skillId == 7023 ||
                skillId == 7092 ||
                skillId == 7096 ||
                skillId == 9005) {
                // For these skills, the cast sound plays at once when the target is someone else;
                // casting on self only enables the local effect block below.
                if (targetId == getInstance2().getJobId()) {
                    targetsSelf = true;
                } else {
                    SoundPlayer.getInstance().playItem(skill, 0);
                }
            }

            if (BattleState.getInstance().isActionAllowed(skillId) || targetsSelf) {
                int extraDuration = 1000;
                int effectCount;
                boolean playSound;

                switch (skillId) {
                    case 7019:
                    case 7023:
                        playSound = true;
                        effectCount = 1;
                        useDataEffect = false;
                        break;
                    case 7075:
                        int range = currentSkill.getRange();
                        int rarity = currentSkill.getRarity();
                        // The range is multiplied by rarity, capped at 4. Example: range 300 with
                        // rarity 6 gives 1200.
                        effectRange = range * Math.min(4, rarity);
                        effectCount = 1;
                        playSound = false;
                        useDataEffect = false;
                        break;
                    case 7092:
                    case 7096:
                        playSound = true;
                        effectCount = 1;
                        break;
                    case 7264:
                        int stacks = BattleState.getInstance().getStackCount();
                        if (stacks > 0) {
                            // One stack is 1000 range units. With no stacks, the value from
                            // resolveRangeFor is kept.
                            effectRange = stacks * 1000;
                        }
                        effectCount = 1;
                        playSound = false;
                        useDataEffect = false;
                        break;
                    case 7314:
                        scale = new Vector3(1.5f, 1.5f, 1.5f);
                        effectCount = 1;
                        playSound = false;
                        useDataEffect = false;
                        break;
                    case 7343:
                        effectCount = 9;
                        extraDuration = 0;
                        playSound = false;
                        useDataEffect = false;
                        break;
                    case 9005:
                        playSound = true;
                        effectCount = 1;
                        useDataEffect = false;
                        break;
                    default:
                        effectCount = 1;
                        playSound = false;
                        useDataEffect = false;
                        break;
                }

                // Only 7092 and 7096 keep useDataEffect true and use the skill's own effect data;
                // every other case uses a grouped effect with an explicit range.
                if (useDataEffect) {
                    EffectManager.getInstance().addEffectFromData(skill, this.position, this.position, 0.0f);
                } else {
                    EffectManager.getInstance().addGroupEffectWithId(
                        effectRange,
                        effectCount,
                        1,
                        this.position,
                        this.position,
                        0.0f,
                        this.castTime + extraDuration,
                        1,
                        scale,
                        getInstance2().getJobId());
                }

                if (playSound) {
                    SoundPlayer.getInstance().playItem(skill, 0);
                } else if (this.castDuration >= 200) {
                    SoundPlayer.getInstance().playLooped(53, 0, this.castDuration);
                }
            }
        }
        NativeConnection.sendSkillCast(
            this.castTargetId,
            this.castDelay,
            currentSkill.getLimit(),
            this.pendingSkillLevel);
    }

    private void updateCharge() {
        if (body.getCurrentMotionIndex() == 26) {
            this.chainCount = (int) (this.chainCount + FrameTimer.getFrameDelta());
            // Staying in motion 26 sends skill 8501 once every 6000 ms of accumulated frame time.
            // Leaving the motion resets the count.
            if (this.chainCount >= 6000) {
                NativeConnection.skillUse(getJobId(), 0, 8501, 1);
                this.chainCount = 0;
            }
        } else {
            this.chainCount = 0;
        }
    }
}
