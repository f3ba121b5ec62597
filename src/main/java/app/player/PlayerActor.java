package app.player;

import android.content.SharedPreferences;
import android.util.Log;
import android.util.SparseIntArray;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeGraphics;
import com.galnenia.iruna_alpha.Native.NativeUnzip;
import game.battle.BattleCharacter;
import game.battle.MobCache;
import app.config.FrameTimer;
import app.config.GameConfig;
import app.field.MapManager;
import geometry.TouchPoint;
import geometry.Vector3;
import app.renbetra.ScriptManager;
import app.skill.BattleState;
import app.skill.CharacterStats;
import app.skill.ItemCategory;
import app.skill.ItemInventory;
import app.skill.PlayerProfile;
import app.skill.ShopItem;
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
import app.config.BotDetector;
import app.config.Logger;
import app.field.PathMover;
import app.island.IslandManager;
import app.skill.MascotManager;
import app.ui2.ShortcutManager;
import audio.SePlayer;
import app.skill.GuildInfo;
import app.skill.ItemData;
import app.ui.EffectRenderer;
import app.island.CameraControl;
import app.island.ShadowMap;
import app.skill.SkillEntry;
import app.ui.CameraManager;
import app.ui.DamageTextManager;
import app.ui2.GuildQuestMenu;
import app.ui2.SettingsManager;
import app.config.ActivityMonitor;
import app.config.CrashReporter;
import app.config.ReportConfig;
import app.skill.CharaNameCache;
import app.skill.EffectScheduler;
import app.skill.GuildMember;
import app.skill.LevelTable;
import app.config2.FileSizeTable;
import com.galnenia.iruna_alpha.SceneManager;
import app.island.IslandConnectScene;
import app.island.IslandEditScene;
import app.island.IslandInvitScene;
import app.island.IslandScene;
import app.scene.GameScene;
import app.scene.SceneMode;
import app.skill.PetStatData;
import app.skill.SkillDispatcher;
import app.ui.GlTextRenderer;
import app.ui.NpcLogWindow;
import app.field.RouteFinder;
import app.skill.SkillTracker;
import app.ui.BalanceDataMenu;

/**
 * Player-controlled actor. updateAutoBattle runs once per frame and drives knock-down recovery,
 * casting, attack motions, pending skill use and auto attack against a monster.
 */
/**
 * Player-side actor: draws the avatar or a replacement model (transform mob, summoned pet,
 * guild-battle pattern), gates skill and equipment use, and persists login and rotation data to
 * SharedPreferences.
 */
/**
 * 플레이어 캐릭터 액터.
 * 이동, 전투(공격/스킬), 장비, 스탯을 관리하는 메인 클래스.
 */
public class PlayerActor extends SceneObject {
    private static PlayerActor instance2;
    private static int missionMax = -1;
    public static int[] redraw;

    public static final int capacity = GameConfig.extendedEquipFlag;
    private static float blendRatio = 0.2F;
    private int cooldown;
    private int actionCounter;
    private int actionId;
    private boolean autoAttack4 = false;
    private int actionId2;
    private boolean autoAttack2;
    private int attackCooldown2;
    private Vector3 targetPosition;
    private int skillId;
    private int skillId2;
    private float chargeTime;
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
    public short actionType;
    private int castState;
    public short courageStat;
    private ArrayList emotionIds;
    public short strengthStat;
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
    private int actionTimer = 0;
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
    private int islandPoint;
    private SceneMode sceneMode;
    private int certtime;
    private PlayerProfile animData;
    private int rangeLevel;
    private int animTimer = 0;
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
    private SkillDispatcher dataRef = null;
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
    public int castTime = 0;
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
        int dx = (int) (this.transform.x - pos.x);
        int dz = (int) (this.transform.z - pos.z);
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
                SceneMode.current == 1 ||
                SceneMode.current == 2)) {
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
                SceneMode.current == 1 ||
                SceneMode.current == 2)) {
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
        float distanceX = nextPos.x - transform.x;
        float distanceY = nextPos.z - transform.z;
        // Dividing by the larger axis distance makes the longer axis move one unit per step and
        // the shorter axis move proportionally. Example: a 10 by 4 gap gives steps of 1 and 0.4.
        // If nextPos equals position, factor is 0 and the steps are NaN, but the loop is never
        // entered.
        float factor = Math.max(Math.abs(distanceX), Math.abs(distanceY));
        float stepX = distanceX / factor;
        float stepY = distanceY / factor;
        while (distanceX != 0.0f || distanceY != 0.0f) {
            // Compute Move Steps
            float currentX = transform.x;
            float currentY = transform.z;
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
            float dx = transform.x - currentX;
            float dy = transform.z - currentY;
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
                TouchPoint moveVector = new TouchPoint(transform.x, transform.z);
                actionList.add(moveVector);
            }
            // End: trackMovement
        }
    }

    private boolean tryMoveStep(float moveX, float moveY) {
        float nextX = transform.x + moveX;
        float nextY = transform.z + moveY;

        // Move to X, Y
        if (GameConfig.useCeilingHeight == 1) {
            nextPos.y = MapManager.getInstance().getCeilingHeight(nextX, nextY, 0.1f);
        } else {
            nextPos.y = MapManager.getInstance().getRampHeight(nextX, nextY, 0.1f);
        }
        // A height of 25.5 or more counts as a wall. ignoreWalls bypasses this only for the
        // diagonal move; the single-axis slides below still respect walls.
        if (nextPos.y < 25.5f || ignoreWalls) {
            transform.x = nextX;
            transform.z = nextY;
            // The Y position moves halfway toward the ground height each step, which smooths
            // vertical changes instead of snapping to the new height.
            transform.y = transform.y * 0.5f + nextPos.y * 0.5f;
            return true;
        }

        // Move along Y, keeping the current X
        if (GameConfig.useCeilingHeight == 1) {
            nextPos.y = MapManager.getInstance().getCeilingHeight(transform.x, nextY, 0.1f);
        } else {
            nextPos.y = MapManager.getInstance().getRampHeight(transform.x, nextY, 0.1f);
        }
        if (nextPos.y < 25.5f) {
            transform.z = nextY;
            transform.y = transform.y * 0.5f + nextPos.y * 0.5f;
            return true;
        }

        // Move along X, keeping the current Y
        if (GameConfig.useCeilingHeight == 1) {
            nextPos.y = MapManager.getInstance().getCeilingHeight(nextX, transform.z, 0.1f);
        } else {
            nextPos.y = MapManager.getInstance().getRampHeight(nextX, transform.z, 0.1f);
        }
        if (nextPos.y < 25.5f) {
            transform.x = nextX;
            transform.y = transform.y * 0.5f + nextPos.y * 0.5f;
            return true;
        }
        return false;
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

    private void updateEffect() {
        // pendingSkillLevel is used off by one as the familiar lookup id, so a level of 0 looks up
        // -1.
        int jointId = this.pendingSkillLevel - 1;
        FamiliarAi familiar =
            VicinageManager.getInstance().findPlayerByIds(getInstance2().getJobId(), jointId);
        if (familiar != null) {
            familiar.updateSupportTarget(this.currentSkill.getLimit());
        }
    }

    public enum MoveState {

        ATTACK, WALK, STOP;
    }

    private char getFacing() { return getTarget; }

    public boolean canAct() {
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

        this.baseDuration = this.castDuration = BattleState.getInstance().getCastTime(skill, this.castSpeed);
        setTarget(skill, skill.getRarity(), targetId);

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
                    SePlayer.getInstance().playItem(skill, 0);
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
                    EffectManager.getInstance().addEffectFromData(skill, this.transform, this.transform, 0.0f);
                } else {
                    EffectManager.getInstance().addGroupEffectWithId(
                        effectRange,
                        effectCount,
                        1,
                        this.transform,
                        this.transform,
                        0.0f,
                        this.baseDuration + extraDuration,
                        1,
                        scale,
                        getInstance2().getJobId());
                }

                if (playSound) {
                    SePlayer.getInstance().playItem(skill, 0);
                } else if (this.castDuration >= 200) {
                    SePlayer.getInstance().playLooped(53, 0, this.castDuration);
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
    private static int lastTargetId = -1;
    public static final int LEVEL_MARKER_ID = GameConfig.equipExtension;
    private static float lerpRate = 0.2f;
    public short attackPower;
    public short luk;
    private PathMover motionController;
    public short agi;
    public short accuracy;
    public short def;
    public short damageType;
    private int combatMode;
    private TransformActor actionQueueRef;
    private int castingSkill = -1;
    private int castTimer = 0;

    // Returns 1 when moved on both axes, 2 when moved along z only, 3 when moved along x only, 0 when blocked.
    private int tryMoveStep(float nextX, float nextZ, float offsetX, float offsetZ) {
        float bottomLimit;
        float topLimit;
        // The offsets shift the probed point beyond the step itself. stepTowardTarget uses them to
        // look past a blocked cell.
        float nextX2 = transform.x + nextX + offsetX;
        float nextZ2 = transform.z + nextZ + offsetZ;
        // A plain step with no offset accepts any floor height from 0 up to 25.5. A probing step
        // only accepts heights within step height plus 0.5 of the current y, so probing cannot
        // jump onto a much higher or lower floor.
        if (offsetX == 0.0f && offsetZ == 0.0f) {
            bottomLimit = 0.0f;
            topLimit = 25.5f;
        } else {
            topLimit = (transform.y + actionQueueRef.getFreeHeight()) + 0.5f;
            bottomLimit = (transform.y - actionQueueRef.getFreeHeight()) - 0.5f;
        }
        // heightMode 1 selects the ceiling height query, and any other value selects the ramp
        // height. All three tries use the same query so their results can be compared.
        if (GameConfig.heightMode == 1) {
            nextPos.y = MapManager.getInstance().getCeilingHeight(nextX2, nextZ2, 0.1f);
        } else {
            nextPos.y = MapManager.getInstance().getRampHeight(nextX2, nextZ2, 0.1f);
        }
        // Heights of 25.5 or more count as impassable. ignoreWalls skips every height check, but
        // only for the full diagonal step. The single-axis slides below still check heights.
        if (nextPos.y < 25.5f && topLimit >= nextPos.y && bottomLimit <= nextPos.y || ignoreWalls) {
            transform.x = nextX2;
            transform.z = nextZ2;
            // y moves halfway toward the new floor height on each step, which smooths climbs.
            // Going from 2.0 to a floor of 3.0 gives 2.5, then 2.75 on the next step.
            transform.y = (transform.y * 0.5f) + (nextPos.y * 0.5f);
            return 1;
        }
        if (GameConfig.heightMode == 1) {
            nextPos.y = MapManager.getInstance().getCeilingHeight(transform.x, nextZ2, 0.1f);
        } else {
            nextPos.y = MapManager.getInstance().getRampHeight(transform.x, nextZ2, 0.1f);
        }
        if (nextPos.y < 25.5f && topLimit >= nextPos.y && bottomLimit <= nextPos.y) {
            transform.z = nextZ2;
            transform.y = (transform.y * 0.5f) + (nextPos.y * 0.5f);
            return 2;
        }
        if (GameConfig.heightMode == 1) {
            nextPos.y = MapManager.getInstance().getCeilingHeight(nextX2, transform.z, 0.1f);
        } else {
            nextPos.y = MapManager.getInstance().getRampHeight(nextX2, transform.z, 0.1f);
        }
        if (nextPos.y < 25.5f && topLimit >= nextPos.y && bottomLimit <= nextPos.y) {
            transform.x = nextX2;
            transform.y = (transform.y * 0.5f) + (nextPos.y * 0.5f);
            return 3;
        }
        return 0;
    }

    private void resetMoveState() {
        this.castSlot = -1;
        this.actionTimer = -1;
        this.castColumn = -1;
        this.blockedFlag = false;
        this.lastHitInfo = null;
    }

    public void clearPathCache() {
        this.cachedIds = null;
    }

    public void setLevel(int level) {
        this.comboLevel = level;
    }

    /**
     * Advances the path follower and converts its next node into moveVector. A node whose z is -1
     * marks the end of the path, so movement is reset and stopped.
     */
    private void updatePathVector() {
        if (this.motionController.getState() == 0) {
            return;
        }
        // When attacking is not allowed, the path is reset before the update, so that update
        // starts from a cleared state.
        if (!canAttack()) {
            this.motionController.reset();
        }
        this.motionController.update();
        Vector3 next = this.motionController.nextNode(new TouchPoint(getInstance().x, getInstance().z));
        if (next.z == -1.0f) {
            this.motionController.reset();
            moveTo(0.0f, 0.0f);
        } else {
            TouchPoint vec = new TouchPoint();
            vec.x = next.x - getInstance().x;
            vec.y = next.y - getInstance().z;
            this.moveVector = vec;
        }
    }

    public void playLevelEffect() {
        SePlayer.getInstance().enqueue(AvatarAnimator.weaponEffectIds[this.body.weaponType], AvatarAnimator.weaponDamageScales[this.body.weaponType]);
    }

    public void tryAutoPotion() {
        if (GameConfig.autoMascot != 1 || MascotManager.getInstance().isHiddenAreaActive()) {
            return;
        }
        if (!ScriptManager.getInstance().isMoving() && (!ScriptManager.getInstance().isScriptRunning() || !MapManager.getInstance().isPrivateField() || MapManager.getInstance().isSafeArea())) {
            MascotManager.getInstance().tickWithPosition();
        }
    }

    public boolean hasEquipmentId(int id) {
        // Only the 9 slots of equipIds are scanned. An id of 0 matches any empty slot.
        for (int i = 0; i < 9; i++) {
            if (this.equipIds[i] == id) {
                return true;
            }
        }
        return false;
    }

    public int getHelmetId() {
        return this.equipIds[5];
    }

    public int getOrnamentId() {
        return this.equipIds[7];
    }

    public int getAccessoryId() {
        return this.equipIds[3];
    }

    public int getSubWeaponId() {
        return this.equipIds[8];
    }

    /** Inventory id worn in equipment slot 0 to 8 (the order of equipIds), or 0. */
    public int getEquipId(int slot) {
        return this.equipIds[slot];
    }

    public boolean isAnimationFinished() {
        MotionManager.MotionEntry.MotionStep frame = this.body.currentFrameData();
        if (frame == null) {
            return true;
        }
        return frame.loop && frame.walk;
    }

    /**
     * Updates main weapon slot 2. When subWeaponMode is 0, the call returns false if the item is
     * unchanged or not found. Otherwise it returns whether the id changed. A sub weapon in slot 8
     * with the same part code is shown instead of the main weapon.
     */
    public boolean equipMainWeapon(int itemId) {
        if (GameConfig.subWeaponMode == 0) {
            if (this.equipIds[2] == itemId) {
                return false;
            }
            ShopItem main = app.skill.ItemInventory.getInstance().findItem(itemId);
            if (main == null) {
                return false;
            }
            this.equipIds[2] = itemId;
            this.body.setHeadItem(main.getItemId());
            // If the body is idle in a non-normal action, the current weapon pose is replayed so
            // the new model shows at once.
            if (!this.body.isAnimating() && this.body.getActionType() != AvatarAnimator.ActionType.NORMAL.ordinal()) {
                onPointerUp(this.body.weaponType, -1);
                return true;
            }
            return true;
        }
        boolean changed = this.equipIds[2] != itemId;
        ShopItem main2 = app.skill.ItemInventory.getInstance().findItem(itemId);
        if (main2 == null) {
            return false;
        }
        // Reserved items are refused before any slot changes.
        if (app.skill.ItemInventory.getInstance().isReservedItem(main2)) {
            return false;
        }
        this.equipIds[2] = itemId;
        app.ui2.ShortcutManager.getInstance().updateSlotsState();
        if (this.equipIds[8] != 0) {
            ShopItem sub2 = app.skill.ItemInventory.getInstance().findItem(this.equipIds[8]);
            if (sub2 == null) {
                return false;
            }
            if (main2.getPartCode() == sub2.getPartCode()) {
                this.body.setHeadItem(sub2.getItemId());
                if (!this.body.isAnimating() && this.body.getActionType() != AvatarAnimator.ActionType.NORMAL.ordinal()) {
                    onPointerUp(this.body.weaponType, -1);
                    return changed;
                }
                return changed;
            }
        }
        this.body.setHeadItem(main2.getItemId());
        if (!this.body.isAnimating() && this.body.getActionType() != AvatarAnimator.ActionType.NORMAL.ordinal()) {
            onPointerUp(this.body.weaponType, -1);
            return changed;
        }
        return changed;
    }

    public boolean equipHelmet(int itemId) {
        if (this.equipIds[5] == itemId) {
            return false;
        }
        this.equipIds[5] = itemId;
        return true;
    }

    /**
     * Writes slot 7, the slot that getOrnamentId reads. Clearing with 0 restores the look of the
     * item in slot 1 and still returns false. An item already in slot 3 is refused with a chat
     * notice.
     */
    public boolean equipAccessory(int itemId) {
        if (LEVEL_MARKER_ID == 0) {
            return false;
        }
        if (this.equipIds[7] == itemId) {
            return false;
        }
        if (itemId == 0) {
            this.equipIds[7] = 0;
            ShopItem main = app.skill.ItemInventory.getInstance().findItem(this.equipIds[1]);
            if (main != null) {
                this.body.setWeaponItem(main.getItemId());
            }
            return false;
        }
        ShopItem item = app.skill.ItemInventory.getInstance().findItem(itemId);
        if (item == null) {
            return false;
        }
        if (this.equipIds[3] == itemId) {
            app.ui.ChatLogView.getInstance().addMessage(8, 0, "<" + item.getRefinedName() + ">" + ISFramework.getString("equip_now_on_acess"));
            return false;
        }
        this.body.setWeaponItem(item.getItemId());
        this.equipIds[7] = itemId;
        return true;
    }

    /**
     * When subWeaponMode is 0, any request is treated as clearing the sub weapon. Clearing
     * re-equips the main weapon so its look comes back.
     */
    public boolean equipSubWeapon(int itemId) {
        if (LEVEL_MARKER_ID == 0) {
            return false;
        }
        if (this.equipIds[8] == itemId) {
            return false;
        }
        if (GameConfig.subWeaponMode == 0) {
            itemId = 0;
        }
        if (itemId == 0) {
            this.equipIds[8] = 0;
            equipMainWeapon(this.equipIds[2]);
            return true;
        }
        ShopItem item = app.skill.ItemInventory.getInstance().findItem(itemId);
        if (item == null) {
            return false;
        }
        this.equipIds[8] = itemId;
        int mainId = this.equipIds[2];
        ShopItem main = app.skill.ItemInventory.getInstance().findItem(mainId);
        if (main == null) {
            return false;
        }
        // A sub weapon whose part code differs from the main weapon's is stored, but the main
        // weapon stays the one shown.
        if (main.getPartCode() != item.getPartCode()) {
            equipMainWeapon(mainId);
            return true;
        }
        this.body.setHeadItem(item.getItemId());
        if (!this.body.isAnimating() && this.body.getActionType() != AvatarAnimator.ActionType.NORMAL.ordinal()) {
            onPointerUp(this.body.weaponType, -1);
            return true;
        }
        return true;
    }

    /**
     * Ignite is refused during an event flag or while a cast or cooldown timer is running. The
     * chat notices appear only while canAttack is true.
     */
    public boolean tryUseIgnite() {
        if (BattleState.getInstance().hasEventFlag()) {
            if (this.canAttack) {
                app.ui.ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_cant_use"));
            }
            return false;
        } else if (this.castTimer > 0 || this.baseDuration > 0) {
            if (this.canAttack) {
                app.ui.ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("not_reused"));
            }
            return false;
        } else {
            CharacterStats skill = NativeConnection.M0(7204);
            setTarget(skill, 1, 0);
            onPointerUp(getInstance2().getWeaponType(), AvatarAnimator.MotionType.CASTING.ordinal());
            app.ui.ChatLogView.getInstance().addMessage(15, 0, ISFramework.getString("apostoria_ignite_on_log"));
            app.ui.EffectManager.getInstance().addLayeredEffect(skill.getRange(), 1, 2, this.transform, this.transform, 300.0f);
            SePlayer.getInstance().playItem(skill, 300);
            return true;
        }
    }

    public void changeTransform(int order, int transformId) {
        enterTransform(order, transformId, true);
    }

    public void stopEffect() {
        if (this.dataRef != null) {
            this.dataRef.stop();
        }
    }

    /**
     * order 1 records the current target as castDelay. Any other order starts a skill only when no
     * cast, cooldown or combat mode is active. Move state and the target lock are cleared in every
     * case that gets past the two checks at the top.
     */
    public void enterTransform(int order, int transformId, boolean playEffect) {
        if (isGuildBattle()) {
            app.ui.ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("transform_error_log"));
            return;
        }
        if (GameConfig.transformCheck == 1 && !canUseSkill(order, transformId)) {
            return;
        }
        clearSkillState();
        if (playEffect && GameConfig.stopEffectOnTransform == 1) {
            getInstance2().stopEffect();
        }
        if (order == 1) {
            BotDetector.getInstance().recordAction();
            this.castDelay = EffectTarget.getInstance3().getTargetId();
        } else if (this.castTimer <= 0 && this.baseDuration <= 0 && this.combatMode == 0) {
            this.combatMode = order;
            this.skillId = transformId;
            BotDetector.getInstance().recordMove();
        } else if (this.canAttack) {
            app.ui.ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("not_reused"));
        }
        resetMoveState();
        EffectTarget.getInstance3().setTargetLock(false);
    }

    /**
     * The movement reset runs only when a combat mode was set, so calling this repeatedly is
     * harmless.
     */
    public void clearSkillState() {
        if (this.combatMode != 0) {
            this.combatMode = 0;
            moveTo(0.0f, 0.0f);
            setPendingMove(0.0f, 0.0f);
        }
    }

    /**
     * Per-frame movement. Scripted auto attack steers toward targetPosition. Otherwise the current
     * moveVector is followed. Walk and stop animations are switched to match.
     */
    public void updateMovement() {
        // Scripted auto attack is dropped as soon as auto mode ends. The target is pinned to the
        // current spot so no further steering happens.
        if (this.autoAttack2 && !ScriptManager.getInstance().isAutoMode()) {
            this.autoAttack2 = false;
            this.targetPosition.x = this.transform.x;
            this.targetPosition.z = this.transform.z;
        }
        // While an attack-or-later motion is still settling outside scripted auto attack, all
        // movement input is cleared for this frame.
        if (!this.autoAttack2 && !this.body.isAnimating() && this.body.getMotion() >= AvatarAnimator.MotionType.ATTACK.ordinal()) {
            setMoveInput(0.0f, 0.0f);
            setPendingMove(0.0f, 0.0f);
            return;
        }
        if (this.targetPosition.x != 0.0f || this.targetPosition.z != 0.0f) {
            // Within 0.5 of the goal, the goal is refreshed to the locked mob's position. If no
            // such mob is cached, the player stops and auto attack ends.
            if (Vector3.distance(this.targetPosition, this.transform) < 0.5d) {
                SceneObject target = MobCache.getInstance().lookupMob(EffectTarget.getInstance3().getTargetId());
                if (target != null) {
                    this.targetPosition.x = target.getInstance().x;
                    this.targetPosition.z = target.getInstance().z;
                } else {
                    this.targetPosition.x = this.transform.x;
                    this.targetPosition.z = this.transform.z;
                    this.autoAttack2 = false;
                }
            }
            TouchPoint vec = this.moveVector;
            vec.x = this.targetPosition.x - this.transform.x;
            vec.y = this.targetPosition.z - this.transform.z;
        }
        // With no movement left, the player settles onto the terrain height. Walk animations
        // switch to stop, and an attack pose returns to stop once its frame passes hitFlag.
        if (this.moveVector.x == 0.0f && this.moveVector.y == 0.0f) {
            this.autoAttack2 = false;
            setPendingMove(0.0f, 0.0f);
            this.nextPos.y = IslandManager.getInstance().getPrimaryImage().getHeightAt(this.transform.x, this.transform.z);
            if (this.nextPos.y < 25.5f) {
                this.transform.y = (this.transform.y * 0.5f) + (this.nextPos.y * 0.5f);
            }
            if (this.body.getMotion() == AvatarAnimator.MotionType.WALK.ordinal() && this.body.getActionType() == AvatarAnimator.ActionType.NORMAL.ordinal()) {
                onPointerUp(-1, AvatarAnimator.MotionType.STOP.ordinal());
            }
            if (this.animator.getBoneCount() == MoveState.WALK.ordinal()) {
                this.animator.setBoneCount(MoveState.STOP.ordinal());
                this.animator.setFrame(0.0f);
            }
            if (this.animator.getBoneCount() == MoveState.ATTACK.ordinal() && this.animator.getFrame() > this.hitFlag) {
                this.animator.setBoneCount(MoveState.STOP.ordinal());
                this.animator.setFrame(0.0f);
                return;
            }
        } else if (!canAct() || this.activeSkillId2 >= 0 || isGuildBattle() || this.getAttackCount >= 0) {
            if (!this.body.isLoopFinished()) {
                this.body.restartIfIdle();
                return;
            }
            // The facing is atan2(x, y) of the move vector plus 360. For example, a vector of (1,
            // 0) gives 90 + 360 = 450 degrees.
            this.direction.y = ((float) Math.toDegrees(Math.atan2(this.moveVector.x, this.moveVector.y))) + 360.0f;
            float dx = (float) this.moveVector.length();
            // The frame delta is capped at 100 ms so a long stall cannot teleport the player.
            // Dividing by the vector length makes the step length independent of the vector size.
            // At 16 ms the step is 16 * 0.00765625 = 0.1225 units. A zero vector never reaches
            // this point, because the branch above catches it.
            float tick = (float) (Math.min(FrameTimer.getFrameDelta(), 100.0) * 0.00765625) / dx;
            this.nextPos.x = this.transform.x + (this.moveVector.x * tick);
            this.nextPos.z = this.transform.z + (this.moveVector.y * tick);
            this.nextPos.y = IslandManager.getInstance().getPrimaryImage().getSmoothHeight(this.nextPos.x, this.nextPos.z, 0.1f);
            // This uses the same wall rule as tryMoveStep: try both axes first, then z only, then
            // x only. Only the first try honours ignoreWalls.
            if (this.nextPos.y < 25.5f || this.ignoreWalls) {
                this.transform.x = this.nextPos.x;
                this.transform.z = this.nextPos.z;
                this.transform.y = (this.transform.y * 0.5f) + (this.nextPos.y * 0.5f);
            } else {
                this.nextPos.y = IslandManager.getInstance().getPrimaryImage().getSmoothHeight(this.transform.x, this.nextPos.z, 0.1f);
                if (this.nextPos.y < 25.5f) {
                    this.transform.z = this.nextPos.z;
                    this.transform.y = (this.transform.y * 0.5f) + (this.nextPos.y * 0.5f);
                } else {
                    this.nextPos.y = IslandManager.getInstance().getPrimaryImage().getSmoothHeight(this.nextPos.x, this.transform.z, 0.1f);
                    if (this.nextPos.y < 25.5f) {
                        this.transform.x = this.nextPos.x;
                        this.transform.y = (this.transform.y * 0.5f) + (this.nextPos.y * 0.5f);
                    }
                }
            }
            if (!this.body.isHoldingPose()) {
                onPointerUp(-1, AvatarAnimator.MotionType.WALK.ordinal());
            }
            this.animator.setBoneCount(MoveState.WALK.ordinal());
            return;
        }
    }

    /**
     * Walks the player from position toward nextPos in unit-sized steps, sliding along walls and
     * retrying with growing offsets when a step is blocked. Each axis step is the distance divided
     * by the larger axis distance. For a distance of (4, -2), step is 4, so each step moves (1,
     * -0.5). The loop runs until both remaining distances reach 0, or it returns early when the
     * path stays blocked.
     */
    private void stepTowardTarget() {
        float distX = this.nextPos.x - this.transform.x;
        float distZ = this.nextPos.z - this.transform.z;
        float step = Math.max(Math.abs(distX), Math.abs(distZ));
        float stepX = distX / step;
        float stepZ = distZ / step;
        // Last position reached before the first blocked or sliding step. Once blockedCount
        // reaches 2, the player is put back here instead of being left partway along a wall.
        Vector3 safe = new Vector3(0.0f, 0.0f, 0.0f);
        int blockedCount = 0;
        float offsetX = 0.0f;
        float offsetZ = 0.0f;
        while (distX != 0.0f || distZ != 0.0f) {
            Vector3 before = new Vector3(this.transform.x, this.transform.y, this.transform.z);
            float moveX = stepX;
            // Clamps each axis so the step plus the probe offset never passes the remaining
            // distance. An axis with no distance left gets no movement.
            if (distX > 0.0f && moveX + offsetX > distX) {
                moveX = distX;
            } else if (distX < 0.0f && moveX + offsetX < distX) {
                moveX = distX;
            } else if (distX == 0.0f) {
                moveX = 0.0f;
            }
            float moveZ = stepZ;
            if (distZ > 0.0f && moveZ + offsetZ > distZ) {
                moveZ = distZ;
            } else if (distZ < 0.0f && moveZ + offsetZ < distZ) {
                moveZ = distZ;
            } else if (distZ == 0.0f) {
                moveZ = 0.0f;
            }
            // The result codes come from tryMoveStep: 1 means a full step, 2 means z only, 3 means
            // x only, and 0 means fully blocked.
            int moveResult = tryMoveStep(moveX, moveZ, offsetX, offsetZ);
            if (moveResult != 0) {
                // Subtracts only the movement that actually happened, so a slide along one axis
                // leaves the other axis's distance pending.
                distX -= this.transform.x - before.x;
                distZ -= this.transform.z - before.z;
                switch (moveResult) {
                    case 1:
                        // A full step after earlier blocks means a detour was taken. If the map
                        // reports the area between the two points as clear, the position goes back
                        // to the saved safe spot. Otherwise the detour is recorded as a segment.
                        // Either way the walk ends here.
                        if (blockedCount > 0) {
                            if (MapManager.getInstance().getMapData().isAreaClear((int) before.x, (int) before.z, (int) this.transform.x, (int) this.transform.z)) {
                                this.transform = safe.clone();
                                return;
                            }
                            this.actionQueueRef.setFreeFlight(true, before, this.transform);
                            return;
                        }
                        break;
                    case 2:
                        if (blockedCount == 0) {
                            safe = this.transform.clone();
                        } else if (blockedCount >= 2) {
                            this.transform = safe.clone();
                            return;
                        }
                        // A cached height of -1 at the blocked axis's target cell makes the next
                        // try probe one unit further in that direction. With no distance left on
                        // that axis there is nothing to probe, so the walk stops.
                        if (MapManager.getInstance().getMapData().getCachedHeight(this.transform.x + moveX + offsetX, this.transform.z) == -1.0f) {
                            if (distX > 0.0f) {
                                offsetX += 1.0f;
                            } else if (distX < 0.0f) {
                                offsetX -= 1.0f;
                            } else {
                                return;
                            }
                        }
                        blockedCount++;
                        break;
                    case 3:
                        if (blockedCount == 0) {
                            safe = this.transform.clone();
                        } else if (blockedCount >= 2) {
                            this.transform = safe.clone();
                            return;
                        }
                        if (MapManager.getInstance().getMapData().getCachedHeight(this.transform.x, this.transform.z + moveZ + offsetZ) == -1.0f) {
                            if (distZ > 0.0f) {
                                offsetZ += 1.0f;
                            } else if (distZ < 0.0f) {
                                offsetZ -= 1.0f;
                            } else {
                                return;
                            }
                        }
                        blockedCount++;
                        break;
                }
                // Outside auto mode and scripted auto attack, every position reached is appended
                // to actionList as a trail point.
                if (!ScriptManager.getInstance().isAutoMode() && !this.autoAttack2) {
                    TouchPoint vec = new TouchPoint(this.transform.x, this.transform.z);
                    this.actionList.add(vec);
                }
                continue;
            }
            if (blockedCount == 0) {
                safe = this.transform.clone();
            } else if (blockedCount >= 2) {
                this.transform = safe.clone();
                return;
            }
            // Both axes are blocked. If the probed cell has a real cached height, the obstacle is
            // taken as final and the loop stops. Otherwise both offsets grow by one unit toward
            // the target and the step is retried.
            if (MapManager.getInstance().getMapData().getCachedHeight(this.transform.x + moveX + offsetX, this.transform.z + moveZ + offsetZ) != -1.0f) {
                break;
            }
            if (distX > 0.0f) {
                offsetX += 1.0f;
            } else if (distX < 0.0f) {
                offsetX -= 1.0f;
            }
            if (distZ > 0.0f) {
                offsetZ += 1.0f;
            } else if (distZ < 0.0f) {
                offsetZ -= 1.0f;
            }
            blockedCount++;
        }
    }

    public void setCooldown(int id, int cooldown) {
        this.cooldowns.put(id, cooldown);
    }

    public boolean isCasting() {
        return this.baseDuration > 0;
    }

    public boolean isSceneReady() {
        return Logger.getInstance().isEnabled();
    }

    public boolean isCastReady() {
        return this.baseDuration <= 0;
    }

    public boolean isSkillReady() {
        return this.delayMs <= 0;
    }

    public boolean hasSpecialFlag() {
        if ((getInstance2().getStatusFlags(1) & 256) != 0) {
            return true;
        }
        return (getInstance2().getStatusFlags(4) & 256) != 0;
    }

    /**
     * Returns true only when both axes are nonzero. A purely horizontal or vertical vector counts
     * as no movement here.
     */
    public boolean hasMoveVector() {
        return (this.moveVector.x == 0.0f || this.moveVector.y == 0.0f) ? false : true;
    }

    /**
     * Clears the target lock and zeroes targetPosition. A zero targetPosition is what
     * updateMovement reads as having no goal.
     */
    public void resetState() {
        this.castDelay = -1;
        this.combatMode = 0;
        getInstance2().moveTo(0.0f, 0.0f);
        this.targetPosition.z = 0.0f;
        this.targetPosition.y = 0.0f;
        this.targetPosition.x = 0.0f;
        EffectTarget.getInstance3().clearTarget();
        VicinageManager.getInstance().getDrawer().removeEffect(this.effectId);
    }

    public boolean isInvalidState() {
        if (BattleState.getInstance().hasSkill27907() && getInstance2().getWeaponType() == 99) {
            return true;
        }
        if (BattleState.getInstance().hasAnyReady()) {
            return true;
        }
        return BattleState.getInstance().isFeatureEnabled();
    }

    public short getLuk() {
        return this.luk;
    }

    public short getAgi() {
        return this.agi;
    }

    public short getDef() {
        return this.def;
    }

    public void moveToPosition(float x, float z) {
        copyPosition(new Vector3(x, MapManager.getInstance().getSurfaceHeight(x, z), z));
    }
    public short flags;
    public short STR;
    public short DEF;
    public short MAG;
    public short attack;
    private MbacAnimation moveTimeline;
    private MbacAnimation stateTimeline;
    int actionIndex;
    private int hpValue;
    private int spValue;
    private int maxHpValue;
    private int[] equipSlots = new int[9];
    /** Queued attack (-1 = none). */
    private int activeSkill = -1;
    /** The reuse time that castTimer (the time left before a skill may be used again) starts from. */
    private int castTimerMax = 0;
    /** Last target an approach request was sent for. */
    private int approachTargetId = 0;
    int castAgainId = -1;
    private boolean autoBattleEnabled = true;

    /** Per-frame update of casting, auto attack and pending skill use. */
    public void updateAutoBattle() {
        // Timer values are handed to the renderer before they are decremented, so the display
        // shows this frame's starting values.
        EffectRenderer.playEffect(baseDuration, this.castDuration, castTimer, castTimerMax, this.delayMs, delayMaxMs);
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
        // castTimer is the reuse lock checked before a pending skill. It only counts down here.
        int reuseDelay = castTimer;
        if (reuseDelay > 0 && (castTimer = (int) ((float) reuseDelay - (float) FrameTimer.getFrameDelta())) < 0) {
            castTimer = 0;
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
                executeSkill();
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
                int targetId = EffectTarget.getInstance3().getTargetId();
                // With no current target (-1), the request stays pending, and the frame ends
                // without checking any other path.
                if (-1 != targetId) {
                    // While the reuse lock is running, the request is dropped. The message appears
                    // only when canAttack allows it.
                    if (castTimer > 0) {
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
                                    targetPos = this.transform;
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
                                    FieldCharacter unit = VicinageManager.getInstance().getPlayer(targetId);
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
                            FieldCharacter unit = VicinageManager.getInstance().getPlayer(targetId);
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
                                if (GuildInfo.getInstance().getInviteList().findSlot(EffectTarget.getInstance3().getTargetId()) == null) {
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
                                targetPos = this.transform;
                                actionId2 = 0;
                            }
                            targetRadius = 0;
                        } else {
                            // A monster target must exist and be in its attacking state.
                            BattleCharacter mob = MobCache.getInstance().getMobById(targetId);
                            int selfId = GuildInfo.getInstance().getInviteList().getDefaultSlotId();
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
                            MotionManager.MotionEntry.MotionStep pathState = body.currentFrameData();
                            if (pathState != null) {
                                if (pathState.walk) {
                                    body.restartIfIdle();
                                    return;
                                }
                                if (pathState.canMove) {
                                    return;
                                }
                            }
                        }
                        Vector3 selfPos = this.transform;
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
                            Vector3 movePos = this.transform;
                            // The current position is sent to the server so the actor stops where
                            // it stands before casting.
                            NativeConnection.playerMove(movePos.x, movePos.z);
                            validate: {
                                // The MP check uses a cost scaled from the level plus the skill
                                // delay, clamped to the maximum. If MP is too low, only the
                                // message is shown, and the request is cleared below.
                                if (spValue < BattleState.getInstance().scaledValue(this.combatMode,
                                        CharacterStats.clampToMax(this.skillId + getInstance2().getSkillDelay(this.combatMode)))) {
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
                                                                                            if (!MobCache.getInstance().hasActiveMob() && getInstance2().getEquipSlot() == -1) {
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
                                                                                                int weaponType = getInstance2().getWeaponType();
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
                                                                                                FieldCharacter unit = VicinageManager.getInstance().getPlayer(EffectTarget.getInstance3().getTargetId());
                                                                                                if (unit != null && unit.isSummonUnit()) {
                                                                                                    if (unit.getOwnerId() == getInstance2().getJobId()) {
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
                                                            } else if (getInstance2().hasSpecialFlag()) {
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
                                            this.direction.y = (float) Math.toDegrees(Math.atan2(dx, dz)) + 180.0F;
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
                                                            ItemCategory itemData = NativeConnection.getItemData(requiredItem);
                                                            if (itemData != null) {
                                                                String text = String.format(ISFramework.getString("skill_cannot_use_cause_not_enough_item"),
                                                                        itemData.name);
                                                                ChatLogView.getInstance().addMessage(8, 0, text);
                                                                break validate;
                                                            }
                                                            if (getInstance2().isSceneReady()) {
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
                                CharacterStats.clampToMax(this.skillId + getInstance2().getSkillDelay(this.combatMode)))) {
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
                                        Vector3 movePos = this.transform;
                                        NativeConnection.playerMove(movePos.x, movePos.z);
                                        NativeConnection.sendTargetLock(targetId, 1, 0, 0);
                                    }
                                } else if (mob != null && mob.getTargetZ() != getInstance2().getJobId() && GameConfig.targetMode == 1 && distSq <= 256
                                        && this.castDelay != approachTargetId) {
                                    approachTargetId = mob.getLevelL();
                                    this.castDelay = mob.getLevelL();
                                    Vector3 movePos = this.transform;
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
                        MotionManager.MotionEntry.MotionStep pathState = body.currentFrameData();
                        if (pathState != null) {
                            if (pathState.walk) {
                                body.restartIfIdle();
                                return;
                            }
                            if (pathState.canMove) {
                                return;
                            }
                        }
                    }
                    int dx = (int) (this.transform.x - mob.getPosition().x);
                    int dz = (int) (this.transform.z - mob.getPosition().z);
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
                    if (ScriptManager.getInstance().getState().getStatAt(11) > -50) {
                        int reach = weaponRange + ScriptManager.getInstance().getState().getStatAt(11);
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
                                Vector3 selfPos = this.transform;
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
                                    int selfId = GuildInfo.getInstance().getInviteList().getDefaultSlotId();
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
                                            Vector3 selfPos = this.transform;
                                            NativeConnection.playerMove(selfPos.x, selfPos.z);
                                            NativeConnection.sendTargetLock(this.castDelay, 1, 0, 0);
                                        }
                                    }
                                } else if (mob.getTargetZ() != getInstance2().getJobId() && GameConfig.targetMode == 1 && distSq <= 256
                                        && this.castDelay != approachTargetId) {
                                    approachTargetId = mob.getLevelL();
                                    this.castDelay = mob.getLevelL();
                                    Vector3 selfPos = this.transform;
                                    NativeConnection.playerMove(selfPos.x, selfPos.z);
                                    NativeConnection.sendTargetLock(mob.getLevelL(), 1, 0, 0);
                                }
                                // The two autoMoveMode settings use different lock conditions.
                                // When the condition holds, the actor does not walk toward the
                                // monster.
                                if (GameConfig.autoMoveMode == 1
                                        ? !ScriptManager.getInstance().isAutoMode() && (BattleState.getInstance().isMoveLocked()
                                        && (!BattleState.getInstance().hasWeaponOverride().booleanValue() || getInstance2().getWeaponType() != 99)
                                        || !BattleState.getInstance().isMoveLocked() && ScriptManager.getInstance().getActiveCount() != 0)
                                        : (BattleState.getInstance().isMoveLocked() || ScriptManager.getInstance().getActiveCount() != 0)
                                        && !ScriptManager.getInstance().isAutoMode()) {
                                    return;
                                }
                                onPointerUp(body.weaponType, AvatarAnimator.MotionType.WALK.ordinal());
                                setPendingMove(mob.getPosition().x, mob.getPosition().z);
                            }
                            // A queued attack in range restarts the ATTACK state unless that state
                            // is already running.
                            if (activeSkill >= 0 && distSq <= rangeSq) {
                                int state = animator.getBoneCount();
                                MoveState attackState = MoveState.ATTACK;
                                if (state != attackState.ordinal() || !(animator.getFrame() < animator.getMaxFrame())) {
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
                if (!EffectTarget.getInstance3().isReady()) {
                    EffectTarget.getInstance3().sync();
                }
            }
        }
    }
    private List entries;
    private StatTimer statTimer;
    private MbacAnimation mainAttachment;
    private MbacAnimation subAttachment;
    private int currentY;
    private SkillEntry cachedSkill = null;

    public void updateMovement2() {
        updateAutoBattle();
        // The position from before movement is kept so the shadow map can place and slide the
        // player by this frame's step only.
        Vector3 previous = transform.clone();
        updateMovement();
        if (GameConfig.shadowMode == 1) {
            chargeAmount = ShadowMap.getInstance().placeNear(transform, previous, chargeAmount);
            if (active) {
                float dx = transform.x - previous.x;
                float dz = transform.z - previous.z;
                ShadowMap.getInstance().slideMove(transform, dx, dz);
            }
        }
        // The alpha is faded in by a quarter of the frame delta until it reaches 255.
        if (getAlpha() < 255) {
            addAlpha((int) (FrameTimer.getFrameDelta() / 4.0));
        }
    }

    public void toggleLogOff() {
        // The new setting is read from the player's current movable state and written back both to
        // storage, keyed per job, and to the player.
        boolean newVal = getInstance2().isCanMove();
        SettingsManager sm = SettingsManager.getInstance();
        sm.saveInt(
                SettingsManager.KEYS[28]
                        + getInstance2().getJobId(),
                newVal ? 1 : 0);
        getInstance2().setMovable(newVal ? 1 : 0);
        // Log off is shown when the stored value is 1, and log on when it is 0.
        String temp = newVal ? ISFramework.getString("log_off")
                : ISFramework.getString("log_on");
        ChatLogView.getInstance().addMessage(7, 0,
                String.format(ISFramework.getString("change_passive_skill"),
                        ISFramework.getString("auto_normal_attack"), temp));
    }

    // Main weapon item id.
    public int getWeaponId() {
        return equipIds[2];
    }

    public Boolean getControlFlag() { return body.isEmotionGreeting(); }

    public void setTargetCount(int v) { currentY = v; }

    public void sendQueuedPackets() {
        // Nothing is ticked while a skill is active or a target is held.
        if (GameConfig.autoTickFlag != 1)
            return;
        if (hasActiveSkill())
            return;
        if (hasTarget())
            return;
        MascotManager.getInstance().tickWithPose();
    }

    // Sends the equipped item ids; the extra slots are only sent when the extended layout is on.
    public void sendEquipChange() {
        int flag = GameConfig.dualWeaponMode;
        // Without the extended layout, the four extra slots are sent as 0. With it, slot 8 is sent
        // only in dual weapon mode.
        if (flag == 1) {
            if (capacity == 0) {
                int[] e = equipIds;
                NativeConnection.equipChange(e[2], e[0], e[1], e[4], e[5], 0, 0, 0, 0, flag);
            } else {
                int[] e = equipIds;
                NativeConnection.equipChange(e[2], e[0], e[1], e[4], e[5], e[3], e[6], e[7], e[8], flag);
            }
        } else {
            if (capacity == 0) {
                int[] e = equipIds;
                NativeConnection.equipChange(e[2], e[0], e[1], e[4], e[5], 0, 0, 0, 0, flag);
            } else {
                int[] e = equipIds;
                NativeConnection.equipChange(e[2], e[0], e[1], e[4], e[5], e[3], e[6], e[7], 0, flag);
            }
        }
    }

    public int getComboLevel() {
        return comboLevel;
    }

    /**
     * @return false when the guild-battle feature is off, else the action queue's busy state
     */
    public boolean isGuildBattle() {
        // This returns false when the feature is off, so actionQueueRef is only read while the
        // flag is on.
        if (GameConfig.bonusFlagA == 0) return false;
        return actionQueueRef.isBusy();
    }

    public void playHitEffect(BattleCharacter target) {
        // The effect length is the weapon's attack frames minus the cooldown left, so a later hit
        // in the cooldown gives a shorter effect.
        EffectManager.getInstance().addLayeredEffect(body.weaponType + 1, 2, 2,
                transform, target.getPosition(), AvatarAnimator.weaponAttackFrames[body.weaponType] - attackCooldown2);
        SePlayer.getInstance().enqueue(AvatarAnimator.weaponSoundIds[body.weaponType],
                AvatarAnimator.weaponPowers[body.weaponType]);
        // With the event flag on, the weapon effect is layered a second time along with an extra
        // effect.
        if (BattleState.getInstance().hasEventFlag()) {
            EffectManager.getInstance().addLayeredEffect(body.weaponType + 1, 2, 2, transform,
                    target.getPosition(),
                    AvatarAnimator.weaponAttackFrames[body.weaponType] - attackCooldown2);
            EffectManager.getInstance().addLayeredEffect(8001, 2, 2, transform, target.getPosition(), 300);
        }
    }

    public void setMoveInput(float rawX, float rawZ) {
        if (autoAttack2) {
            return;
        }
        // Any nonzero stick input drops the locked target and the pending move. A zero input
        // leaves them and only resets the vector.
        if (rawX != 0.0f || rawZ != 0.0f) {
            castDelay = -1;
            combatMode = 0;
            setPendingMove(0, 0);
        }
        // The vector is rebuilt from zero each call, so input from earlier calls never adds up.
        moveVector.x = 0.0f;
        moveVector.y = 0.0f;
        moveVector.add(CameraControl.getMode().getXZRatio().toward(rawZ));
        moveVector.add(CameraControl.getMode().getPerpRatio().toward(rawX));
    }

    public void setBodyParts(short bodyPart, short handPart) {
        setPose(bodyPart);
        setMotionSpeed(handPart);
    }

    public int getTargetCount() {
        return currentY;
    }

    public boolean isTargetExcluded() {
        if (GuildQuestMenu.getInstance().getQuestStage() >= GameConfig.questLimit)
            return false;
        return (GuildQuestMenu.getInstance().getQuestId() & 0x7FFF) != GameConfig.questLimit;
    }

    public void moveTo(float cx, float cy) {
        if (autoAttack2)
            return;
        // Only nonzero input breaks the lock and the pending move. A zero call, as from
        // resetPosition, just clears moveVector.
        if (cx != 0.0f || cy != 0.0f) {
            if (GameConfig.targetLockMode == 1) {
                if (!isInvalidState()) {
                    castDelay = -1;
                } else {
                    BattleCharacter mob = MobCache.getInstance().getMobById(castDelay);
                    if (mob == null) {
                        castDelay = -1;
                    } else if (!mob.isAttacking()) {
                        castDelay = -1;
                    } else {
                        // The distance is squared on truncated integer offsets, so it is compared
                        // against range * range and no square root is taken.
                        int dx = (int) (transform.x - mob.getPosition().x);
                        int dz = (int) (transform.z - mob.getPosition().z);
                        int d2 = dx * dx + dz * dz;
                        // The default reach of 2 is used only when the main weapon slot has no
                        // item in the inventory.
                        int range = 2;
                        ShopItem eq = ItemInventory.getInstance().findItem(equipIds[2]);
                        if (eq != null) {
                            range = eq.getExpireTime();
                            // While either battle flag is set, the weapon's reach is capped at 3
                            // before the script and mob bonuses are added.
                            if (BattleState.getInstance().hasSkillFlagOff() || BattleState.getInstance().hasEntryWithFlag()) {
                                if (range > 3)
                                    range = 3;
                            }
                        }
                        // While this script state is at or below -50 the lock is kept as is
                        if (ScriptManager.getInstance().getState().setState(11) <= -50)
                            return;
                        // The script offset may be negative, which shrinks the reach. The mob's
                        // own reach is added after it.
                        range += ScriptManager.getInstance().getState().setState(11);
                        range = range + mob.getRangeK();
                        // The final reach is clamped to 1..16, so the squared limit is between 1
                        // and 256. For example, a reach of 5 plus 2 plus 1 gives 8, which keeps
                        // the lock while d2 is at most 64.
                        if (range > 16)
                            range = 16;
                        if (range < 1)
                            range = 1;
                        // The lock is kept only while the locked mob is still attacking and within
                        // reach. Otherwise castDelay returns to -1.
                        if (d2 > range * range) {
                            castDelay = -1;
                        }
                    }
                }
            } else {
                castDelay = -1;
            }
            combatMode = 0;
            setPendingMove(0, 0);
            resetMoveState();
        }
        moveVector.x = 0.0f;
        moveVector.y = 0.0f;
        moveVector.add(CameraManager.getPrimaryRig().getForwardDirection().scale(cy));
        moveVector.add(CameraManager.getPrimaryRig().getRightDirection().scale(cx));
    }

    public void resetDelay(int code, int target, int value, int extra) {
        // The cooldown is 4000 minus the accumulated action delay, which is then cleared so it is
        // counted only once.
        attackCooldown2 = 4000 - actionDelay;
        actionDelay = 0;
    }

    public void showLevelUp() {
        ChatLogView.getInstance().addMessage(0, 0, ISFramework.getString("level_up"));
        playLevelUpEffect();
    }

    public void clearDamageLog() {
        cooldowns.clear();
    }



    public boolean hasActiveSkill() {
        return activeSkillId2 >= 0;
    }

    public void onPointerUp(int subAction, int dx) {
        idleTicks = 0;
        if (isAlive()) {
            body.setAction(subAction, dx);
        }
    }

    // Shows a hit on the target; some skills split the damage into two numbers.
    public void applyHit(int skillId, BattleCharacter target, int damage, int hitKind, boolean primaryFlag, boolean secondaryFlag) {
        // With weapon type 5, half of a normal attack is shown as a separate number. For example,
        // damage 7 shows 3 and then 4. Damage of 1 shows MISS for the first half.
        if (skillId == 0) {
            if (body.weaponType == 5) {
                int fix = damage / 2;
                if (fix == 0) {
                    DamageTextManager.addStaticText(target.getPosition(), -1, "MISS", (byte) 1);
                } else {
                    DamageTextManager.addCenteredText(target.getPosition(), fix, -600, (byte) 1, primaryFlag, secondaryFlag);
                }
                damage -= fix;
            }
            playHitEffect(target);
            playLevelEffect();
        } else if (skillId == 7007) {
            CharacterStats skill = NativeConnection.getSkillData(skillId);
            ChatLogView.getInstance().addMessage(10, 0, ISFramework.getString("double_attack"));
            // The split is the same here, but the first number uses offset 200 rather than -600.
            int half = damage / 2;
            if (half == 0) {
                DamageTextManager.addStaticText(target.getPosition(), -1, "MISS", (byte) 1);
            } else {
                DamageTextManager.addCenteredText(target.getPosition(), half, 200, (byte) 1, primaryFlag, secondaryFlag);
            }
            damage -= half;
            EffectManager.getInstance().addEffectFromData(skill, transform, target.getPosition(), 0.0f);
            SePlayer.getInstance().playItem(skill, 0);
        } else if (skillId == 7056) {
            NativeConnection.getSkillData(skillId);
            if (body.weaponType == 5) {
                int fix = damage / 2;
                if (fix == 0) {
                    DamageTextManager.addStaticText(target.getPosition(), -1, "MISS", (byte) 1);
                } else {
                    DamageTextManager.addCenteredText(target.getPosition(), fix, -600, (byte) 1, primaryFlag, secondaryFlag);
                }
                damage -= fix;
            }
        } else if (skillId == 7266) {
            CharacterStats skill = NativeConnection.getSkillData(skillId);
            ChatLogView.getInstance().addMessage(10, 0, skill.getName() + ISFramework.getString("skill_bikkuri"));
            int half = damage / 2;
            if (half == 0) {
                DamageTextManager.addStaticText(target.getPosition(), -1, "MISS", (byte) 1);
            } else {
                DamageTextManager.addCenteredText(target.getPosition(), half, 200, (byte) 1, primaryFlag, secondaryFlag);
            }
            damage -= half;
            EffectManager.getInstance().addEffectFromData(skill, transform, target.getPosition(), 0.0f);
            SePlayer.getInstance().playItem(skill, 0);
        } else {
            CharacterStats skill = NativeConnection.getSkillData(skillId);
            ChatLogView.getInstance().addMessage(10, 0, skill.getName() + ISFramework.getString("skill_bikkuri"));
            EffectManager.getInstance().addEffectFromData(skill, transform, target.getPosition(), 0.0f);
            SePlayer.getInstance().playItem(skill, 0);
        }
        // This always shows whatever damage is left after any split, even when it is 0.
        DamageTextManager.addCenteredText(target.getPosition(), damage, 0, (byte) 1, primaryFlag, secondaryFlag);
    }

    // Level-up effect at the player and its sound.
    public void playLevelUpEffect() {
        EffectManager.getInstance().addLayeredEffect(90, 1, 1, transform, transform, 1000);
        SePlayer.getInstance().enqueue(3, 600);
    }

    // Shows the disconnect notice only once.
    public void showDisconnected() {
        // The flag is never cleared here, so the notice appears once for the life of this object.
        if (disconnected) {
            return;
        }
        disconnected = true;
        ISFramework.showLongToast("通信が切れました。");
        ChatLogView.getInstance().addMessage(8, 0, "通信が切れました。通信には再起動が必要です。");
    }


    public int getDoubleComboLevel() {
        return comboLevel * 2;
    }



    public boolean isInBattle() {
        return inBattle;
    }

    // Snaps to the map's start point and stops any movement or pending attack.
    public void resetPosition() {
        transform.x = MapManager.getInstance().getTouchPoint().x;
        transform.z = MapManager.getInstance().getTouchPoint().y;
        transform.y = MapManager.getInstance().getSurfaceHeight(transform.x, transform.z);
        direction.y = MapManager.getInstance().getZoomValue();
        castDelay = -1;
        combatMode = 0;
        resetMoveState();
        targetPosition.x = targetPosition.z = 0.0f;
        // A path move is reset only when its controller is in state 1.
        if (motionController != null && motionController.getState() == 1) {
            motionController.reset();
        }
        // Calling with zero input clears the move vector without touching the cleared lock state
        // again.
        moveTo(0.0f, 0.0f);
        chargingSkill = false;
    }

    // Puts the given item's look on the avatar, chosen by the item's category.
    public void applyBuffEffect(int itemId) {
        ItemInventory inventory = ItemInventory.getInstance();
        ShopItem item = inventory.findItem(itemId);
        // For category code 3 in the low four bits, dual weapon mode shows the item in slot 8 when
        // its part code matches the given item.
        if (item.getCategory() % 0x10 == 3) {
            if (GameConfig.dualWeaponMode == 0) {
                body.setHeadItem(item.getItemId());
                return;
            }
            if (equipIds[8] == 0) {
                body.setHeadItem(item.getItemId());
                return;
            }
            ShopItem petA = inventory.findItem(equipIds[8]);
            if (petA != null) {
                if (item.getPartCode() != petA.getPartCode()) {
                    body.setHeadItem(item.getItemId());
                    return;
                }
                body.setHeadItem(petA.getItemId());
                return;
            }
        } else {
            switch (item.getCategory()) {
                case 20:
                    // Categories 20 and 36 are applied only while slot 6 or slot 7 is empty.
                    // Categories 132 and 148 always override.
                    if (equipIds[6] == 0) {
                        body.setBodyItem(item.getItemId());
                    }
                    return;
                case 36:
                    if (equipIds[7] == 0) {
                        body.setWeaponItem(item.getItemId());
                    }
                    return;
                case 52:
                    body.setShieldItem(item.getItemId());
                    return;
                case 132:
                    body.setBodyItem(item.getItemId());
                    return;
                case 148:
                    body.setWeaponItem(item.getItemId());
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Returns 0 when the skill has no entry.
     */
    public int getSkillLevel(int skill_id) {
        // A skill with no entry reads 0 because that is SparseIntArray's default.
        return skillLevels.get(skill_id);
    }

    // Returns 3 when both sector checks are on and disagree.
    public int getAttackType(BattleCharacter b) {
        // Both sector results must agree, or else 3 is returned.
        if (GameConfig.sectorCheckMode == 1) {
            int leftOr = getAttackSector(b);
            if (leftOr != getRelativeSector(b)) return 3;
            return leftOr;
        }
        if (GameConfig.sectorOnlyMode == 1) return getAttackSector(b);
        return getRelativeSector(b);
    }

    public void applyEquipState(short motion, int item, int palette, int effect, int level, int header, int extLevel,
            int unit) {
        body.applyItems(
                motion, item, palette, effect, level, header, extLevel, unit);
        // The parts are set after body.applyItems, and the action is reset last.
        equipMainWeapon(effect);
        setWeaponItem(level);
        setAccessory(header);
        setAnim(unit);
        setPose(item);
        setMotionSpeed(palette);
        body.setAction(1, 0);
    }

    public void setPendingMove(float targetX, float targetZ) {
        targetPosition.x = targetX;
        targetPosition.z = targetZ;
    }

    // Turns the after-image effect on while a cast or pending draw is active, and off once none is left.
    public void updateAutoBattle2() {
        // The emitter is made lazily, so other methods that read animation expect this to have run
        // first.
        if (animation == null) animation = new AfterImageEmitter();
        // Once enabled, the emitter stays on until all four sources are idle, and the mode chosen
        // at start is not changed.
        if (animation.isEnabled()) {
            boolean inCast = BattleState.getInstance().getCastCount() > 0
                    || BattleState.getInstance().getBase() > 0;
            if (!inCast && !BattleState.getInstance().hasPendingUnit()
                    && !VicinageManager.getInstance().getDrawer().hasPendingDraw()) {
                animation.setEnabled(false);
            }
            return;
        }
        // The reset mode follows priority: a cast gives 1, then a base value gives 2, then a
        // pending unit gives 6. A pending draw only enables the emitter.
        if (BattleState.getInstance().getCastCount() > 0) {
            animation.reset(1);
            animation.setEnabled(true);
        } else if (BattleState.getInstance().getBase() > 0) {
            animation.reset(2);
            animation.setEnabled(true);
        } else if (BattleState.getInstance().hasPendingUnit()) {
            animation.reset(6);
            animation.setEnabled(true);
        } else if (VicinageManager.getInstance().getDrawer().hasPendingDraw()) {
            animation.setEnabled(true);
        }
    }

    public float getSavedRotation() {
        // This returns -1 when no rotation has been stored.
        return ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0).getFloat("pre_rotation_key", -1.0f);
    }

    public int getMapId() {
        return body.motion;
    }

    // Returns 0/1/2 from the angle between the target's facing and the player's.
    public int getFacingDirection(BattleCharacter b) {
        float facingA = b.getDirection().y;
        float facingB = PlayerActor.getInstance2().getDirection().y;
        while (facingA < 0.0f) facingA += 360.0f;
        while (facingA > 360.0f) facingA -= 360.0f;
        while (facingB < 0.0f) facingB += 360.0f;
        while (facingB > 360.0f) facingB -= 360.0f;
        // Both facings are first wrapped into 0..360 so the difference stays within one turn. For
        // example, a target facing 90 and a player facing 270 give 270 - 90 + 180 = 360, which is
        // returned as 0.
        float angle = (facingB - facingA) + 180.0f;
        while (angle < 0.0f) angle += 360.0f;
        while (angle > 360.0f) angle -= 360.0f;
        // The result is 0 for angles from 315 to 360 and below 45, 1 for the two side quarters,
        // and 2 for 135 up to but not including 225. A value of exactly 360 falls through to 0.
        if (angle >= 45.0f & angle < 135.0f) return 1;
        if (angle >= 135.0f & angle < 225.0f) return 2;
        if (angle >= 225.0f & angle < 360.0f) return 1;
        return 0;
    }

    /** Puts the looks of the equipped items on the avatar; each slot falls back to a second item id. */
    public void applyAutoSkills() {
        if (GameConfig.dualWeaponMode == 1) {
            // When both weapons are present and share a part code, the side weapon's look wins.
            // Otherwise the main weapon's look wins.
            ShopItem side = ItemInventory.getInstance().findItem(getSubWeaponId());
            ShopItem main = ItemInventory.getInstance().findItem(getWeaponId());
            if (side != null) {
                if (main != null) {
                    if (main.getPartCode() != side.getPartCode()) {
                        body.setHeadItem(main.getItemId());
                    } else {
                        body.setHeadItem(side.getItemId());
                    }
                }
            } else if (main != null) {
                body.setHeadItem(main.getItemId());
            }
        } else {
            ShopItem main = ItemInventory.getInstance().findItem(getWeaponId());
            if (main != null) body.setHeadItem(main.getItemId());
        }
        ShopItem n = ItemInventory.getInstance().findItem(getCostumeBodyId());
        if (n != null) {
            body.setBodyItem(n.getItemId());
        } else {
            ShopItem n2 = ItemInventory.getInstance().findItem(getBodyEquipId());
            if (n2 != null) body.setBodyItem(n2.getItemId());
        }
        ShopItem n3 = ItemInventory.getInstance().findItem(getOrnamentId());
        if (n3 != null) {
            body.setWeaponItem(n3.getItemId());
        } else {
            ShopItem n4 = ItemInventory.getInstance().findItem(getOrnamentFallbackId());
            if (n4 != null) body.setWeaponItem(n4.getItemId());
        }
        ShopItem n5 = ItemInventory.getInstance().findItem(getAccessoryId());
        if (n5 != null) {
            body.setShieldItem(n5.getItemId());
        } else {
            ShopItem n6 = ItemInventory.getInstance().findItem(getArmorId());
            if (n6 != null) body.setShieldItem(n6.getItemId());
        }
    }

    public boolean canAutoBattle() {
        // Auto battle needs the emitter on and no active skill, busy queue, or pending target. It
        // is also refused on a private field while a script blocks the UI.
        if (!animation.isEnabled()) {
            return false;
        }
        if (activeSkillId2 >= 0)
            return false;
        if (isGuildBattle())
            return false;
        if (pendingTargetId >= 0)
            return false;
        return !(MapManager.getInstance().isPrivateField()
                && ScriptManager.getInstance().isBlocked());
    }
    private static float heightBlend = 0.2F;
    private int targetId;
    private int statusCode;
    private boolean autoMoving;
    private int petId;
    private Vector3 destination;
    private List effectList;
    private double knockTimer;
    private int sequenceNo;
    private ArrayList allowedMotions;
    private PathMover pathMover;
    public short partType;
    private int lockState;
    private int jobId;
    private int reservedSkillSlot;
    private int reservedTargetType;
    private MbacAnimation petAnimator;
    private int reservedTargetId;
    private MbacAnimation mountAnimator;
    private boolean reservedFlag;
    private int charaId;
    int petOffset;
    private Vector3 moveTarget;
    private PlayerProfile profile;
    public boolean initialized = false;
    private MotionManager.UseSkillSettings reservedSkill = null;
    private boolean enabled = true;
    private int mountId = -1;
    private char faceKey = '\0';
    public boolean knockActive = false;
    public int actionCount = 0;
    private int stepCount = 0;
    private int skillLock = 0;
    private int statusFlags = 0;
    private int hitCount = 0;
    private int missCount = 0;
    private int killCount = 0;
    private int idleTimer = 0;
    private List queuedEffects = new ArrayList<>();
    private boolean pendingFlag = false;

    public void updateMove() {
        if (isMovementLocked()) {
            // When movement is locked, a walking body with a weapon kind from NORMAL to THROW is
            // forced to STOP and the idle timer restarts.
            if (body.getWeaponKind() >= AvatarAnimator.ActionType.NORMAL.ordinal() && body.getWeaponKind() <= AvatarAnimator.ActionType.THROW.ordinal()
                    && body.getAction() == AvatarAnimator.MotionType.WALK.ordinal()) {
                setAction(-1, AvatarAnimator.MotionType.STOP.ordinal());
                idleTimer = 0;
                return;
            }
        } else {
            if (!autoMoving && !body.isLoopFinished() && body.getAction() >= AvatarAnimator.MotionType.ATTACK.ordinal()) {
                // While an attack motion runs and cannot be cancelled, movement is dropped. It
                // continues only when moveAttackMode is 1, moving attacks are allowed and the
                // current motion is an attack.
                if (GameConfig.moveAttackMode != 1) {
                    setMoveVector(0.0F, 0.0F);
                    setDestination(0.0F, 0.0F);
                    return;
                }
                if (!canMoveAttack() || !body.isAttackMotion()) {
                    setMoveVector(0.0F, 0.0F);
                    setDestination(0.0F, 0.0F);
                    return;
                }
                knockTimer = 0.0;
            } else {
                Vector3 dest = destination;
                if (dest.x == 0.0F && dest.z == 0.0F) {
                    knockTimer = 0.0;
                } else {
                    // Within 0.5 units the destination counts as reached. It is moved onto the
                    // selected mob if one exists. Otherwise movement stops at the current
                    // position.
                    if (Vector3.distance(dest, this.transform) < 0.5) {
                        SceneObject target = MobCache.getInstance().lookupMob(EffectTarget.getInstance3().getSelectedId());
                        if (target != null) {
                            destination.x = target.getPosition().x;
                            destination.z = target.getPosition().z;
                        } else {
                            if (autoMoving) {
                                MapManager map = MapManager.getInstance();
                                // An auto-move snaps onto its destination only when the floor
                                // height there is below 25.5.
                                if (map.getHeightOrSlope(destination.x, destination.z, false) < 25.5F) {
                                    this.transform.x = destination.x;
                                    this.transform.z = destination.z;
                                }
                            }
                            destination.x = this.transform.x;
                            destination.z = this.transform.z;
                            autoMoving = false;
                        }
                    }
                    moveVector.x = destination.x - this.transform.x;
                    moveVector.y = destination.z - this.transform.z;
                    if (!autoMoving) {
                        // 持有技能 7503 时，接近目标超过 1 秒触发闪光击退特效
                        if (lockState == 0 && BattleState.getInstance().getSkillPower(7503) > 0 && body.motion == 5) {
                            // knockTimer adds up frame time in milliseconds. The effect fires once
                            // more than 1000 ms have passed while within 14 units of the
                            // destination. The timer then restarts.
                            if ((knockTimer += FrameTimer.getFrameDelta()) > 1000.0 && Vector3.distance(destination, this.transform) < 14.0) {
                                SceneObject target = MobCache.getInstance().lookupMob(EffectTarget.getInstance3().getSelectedId());
                                if (target != null) {
                                    getMyPlayer().getPosition().clone();
                                    float distance = (float) target.getPosition().subtract(this.transform).length();
                                    float yaw = getMyPlayer().getRotation().y;
                                    knockActive = true;
                                    VicinageManager.getInstance()
                                            .addEffect(getCharaId(), 700, EffectScheduler.EffectType.EFFECT_FLASH_KNOCK, this.transform, distance - 1.0F, yaw, 0.0F,
                                            0.0F);
                                } else {
                                    knockActive = false;
                                }
                                knockTimer = 0.0;
                            }
                        } else {
                            knockTimer = 0.0;
                            knockActive = false;
                        }
                    } else {
                        knockTimer = 0.0;
                        knockActive = false;
                    }
                }
            }
            // While the drawer is busy, the whole movement and idle update is skipped for this
            // frame.
            if (!VicinageManager.getInstance().getDrawer().isBusy()) {
                if (moveVector.x == 0.0F && moveVector.y == 0.0F) {
                    int skillSlot = this.reservedSkillSlot;
                    if (skillSlot >= 0) {
                        MotionManager.UseSkillSettings cast = this.reservedSkill;
                        // A reserved skill fires only once movement has stopped and the target is
                        // in range. It is cleared either way, so it is tried only once.
                        if (cast != null && checkSkillRange(skillSlot, cast, reservedTargetType, reservedTargetId, false, reservedFlag)) {
                            performSkill(this.reservedSkillSlot, false, reservedFlag, reservedTargetType, reservedTargetId);
                        }
                        clearReservedSkill();
                        return;
                    }
                    autoMoving = false;
                    setDestination(0.0F, 0.0F);
                    moveTarget.y = MapManager.getInstance().getHeight(this.transform.x, this.transform.z);
                    // With heightSmoothMode 1, a ground height of 25.5 or more leaves y unchanged.
                    // Otherwise y moves halfway toward the ground each frame.
                    if (GameConfig.heightSmoothMode == 1) {
                        float groundHeight = moveTarget.y;
                        if (groundHeight < 25.5F) {
                            this.transform.y = this.transform.y * 0.5F + groundHeight * 0.5F;
                        }
                    } else {
                        this.transform.y = this.transform.y * 0.5F + moveTarget.y * 0.5F;
                    }
                    int action = body.getAction();
                    AvatarAnimator.MotionType stop = AvatarAnimator.MotionType.STOP;
                    if (action == stop.ordinal()) {
                        if (body.getWeaponKind() == AvatarAnimator.ActionType.NORMAL.ordinal()) {
                            if (!ScriptManager.getInstance().isScriptRunning()) {
                                int timer = (int) (idleTimer + FrameTimer.getFrameDelta());
                                idleTimer = timer;
                                if (4000 < timer) {
                                    // timer % 4 + 20 gives 20 to 23. Only 20 and 21 are played as
                                    // idle motions.
                                    int motion = timer % 4 + 20;
                                    if (motion < 22) {
                                        body.setMotion(motion);
                                        idleTimer -= 4000;
                                    }
                                    idleTimer -= 4001;
                                }
                            } else {
                                idleTimer = 0;
                            }
                        }
                    } else if (body.getWeaponKind() >= AvatarAnimator.ActionType.NORMAL.ordinal() && body.getWeaponKind() <= AvatarAnimator.ActionType.THROW.ordinal()
                            && body.getAction() == AvatarAnimator.MotionType.WALK.ordinal()) {
                        setAction(-1, stop.ordinal());
                        idleTimer = 0;
                    }
                    if (isSelf()) {
                        setStatusCode(3);
                    }
                    if (mountId >= 0) {
                        // A mount that is still walking, or whose animation has reached its last
                        // frame, is switched to STOP.
                        if (mountAnimator.getMode() == MoveState.WALK.ordinal()) {
                            setMountMotion(MoveState.STOP);
                            return;
                        }
                        if (mountAnimator.getFrame() >= mountAnimator.getMaxFrame()) {
                            setMountMotion(MoveState.STOP);
                            return;
                        }
                    }
                } else {
                    ActivityMonitor.getInstance().onMove();
                    if (!isMoveBlocked()) {
                        if (!body.isActionDone()) {
                            body.finishAction();
                            return;
                        }
                        if (!knockActive) {
                            // atan2(x, y) measures yaw from the +z axis. Adding 360 keeps the
                            // angle positive, in the range 180 to 540.
                            direction.y = (float) Math.toDegrees(Math.atan2(moveVector.x, moveVector.y)) + 360.0F;
                            float length = (float) this.moveVector.length();
                            // The frame delta is capped at 100 ms, so one step moves at most 100 ×
                            // 0.00765625 = 0.765625 units. Dividing by the vector length turns
                            // moveVector × step into that distance. For example, a length of 10
                            // and a 16 ms frame give step 0.01225, a move of 0.1225 units.
                            float step = (float) (Math.min(FrameTimer.getFrameDelta(), 100.0) * 0.00765625) / length;
                            float speedBuff;
                            if (!ScriptManager.getInstance().isMoving()) {
                                boolean specialArea = MobCache.getInstance().isSpecialArea();
                                // The -100 default stays whenever a buff reads below -100, so such
                                // a value stops movement rather than reversing it.
                                speedBuff = -100.0F;
                                float buff;
                                if (!specialArea && !ScriptManager.getInstance().isScriptRunning()) {
                                    buff = ScriptManager.getInstance().getState().getStatAt(139) + 0.0F;
                                    if (!(buff < -100.0F)) {
                                        speedBuff = buff;
                                    }
                                } else if (!MobCache.getInstance().isSpecialArea()) {
                                    // In a restricted state outside the special area, buffs are
                                    // ignored and speed is normal.
                                    speedBuff = 0.0F;
                                } else {
                                    buff = ScriptManager.getInstance().getState().getStatAt(149) + 0.0F;
                                    if (!(buff < -100.0F)) {
                                        speedBuff = buff;
                                    }
                                }
                                if (!ScriptManager.getInstance().isScriptRunning()) {
                                    step *= speedScale;
                                }
                            } else {
                                speedBuff = 0.0F;
                            }
                            // A speedBuff of -100 gives rate 0, so the player does not move. A
                            // buff of 50 gives rate 1.5, and 0 gives normal speed.
                            float rate = (speedBuff + 100.0F) / 100.0F;
                            moveTarget.x = this.transform.x + moveVector.x * step * rate;
                            moveTarget.z = this.transform.z + moveVector.y * step * rate;
                            // Interpolated movement applies only to this client's own player.
                            // Other actors use applyMove.
                            if (GameConfig.interpolatedMoveMode == 1 && isSelf()) {
                                applyMoveInterpolated();
                            } else {
                                applyMove();
                            }
                            if (GameConfig.moveAttackMode == 1) {
                                if ((!canMoveAttack() || !body.isAttackMotion()) && !body.isMoving()) {
                                    setAction(-1, AvatarAnimator.MotionType.WALK.ordinal());
                                }
                            } else if (!body.isMoving()) {
                                setAction(-1, AvatarAnimator.MotionType.WALK.ordinal());
                            }
                            if (petId > 0) {
                                petAnimator.setMode(MoveState.WALK.ordinal());
                            }
                            if (isSelf()) {
                                setStatusCode(4);
                            }
                            if (mountId >= 0) {
                                int mode = mountAnimator.getMode();
                                MoveState walk = MoveState.WALK;
                                if (mode != walk.ordinal()) {
                                    setMountMotion(walk);
                                }
                                // The mount walk animation loops by going back to frame 0 at its
                                // end.
                                if (mountAnimator.getFrame() >= mountAnimator.getMaxFrame()) {
                                    mountAnimator.setFrame(0.0F);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public PathMover getPathMover() {
        return pathMover;
    }

    public void moveNextToMob(int mobId) {
        BattleCharacter mob = MobCache.getInstance().getMobById(mobId);
        if (mob != null) {
            Vector3 mobPos = mob.getPosition().clone();
            Vector3 standPos = new Vector3();
            int size = mob.getBodySize();
            // The stand-off distance is the mob's body size, capped at 4 units.
            int offset = size > 4 ? 4 : size;
            TouchPoint delta = new TouchPoint();
            delta.x = mobPos.x - getPosition().x;
            float dz = delta.y = mobPos.z - getPosition().z;
            double hypot = Math.hypot(delta.x, dz);
            float mobX = mobPos.x;
            double dirX = delta.x / hypot;
            double dist = offset;
            // The stand point lies on the line from the mob toward this player, offset units from
            // the mob.
            standPos.x = mobX + (float) (dirX * dist);
            standPos.z = mobPos.z + (float) (delta.y / hypot * dist);
            // The move is tried only when the ground height there is 25.4 or less.
            if (MapManager.getInstance().getHeight(standPos.x, standPos.z) <= 25.4F) {
                moveTarget.x = standPos.x;
                moveTarget.z = standPos.z;
                Vector3 oldPos = this.transform.clone();
                applyMove();
                Vector3 pos = this.transform;
                // If applyMove did not land exactly on the stand point, the old x and z are
                // restored so the player does not stop halfway.
                if (pos.x == standPos.x && pos.z == standPos.z) {
                    getPosition().y = MapManager.getInstance().getHeight(standPos.x, standPos.z);
                    // Yaw is turned by 180 degrees after arrival.
                    setYaw(getRotation().y + 180.0F);
                    return;
                }
                pos.x = oldPos.x;
                pos.z = oldPos.z;
            }
        }
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean canInterrupt() {
        if (BattleState.getInstance().isLocked()) {
            return false;
        }
        if (!isControllable()) {
            return false;
        }
        if (body.isAttackMotion()) {
            return false;
        }
        if (!body.isActionDone()) {
            // While an action is still running, only motions listed in allowedMotions may be
            // interrupted.
            for (int i = 0; i < allowedMotions.size(); i++) {
                if (body.getMotionId() == ((Integer) allowedMotions.get(i)).intValue()) {
                    return true;
                }
            }
            return false;
        }
        // Once the action is done, a CASTING action can be interrupted only while motion 26 is
        // playing.
        return getCurrentAction() != AvatarAnimator.MotionType.CASTING.ordinal() || body.getMotionId() == 26;
    }

    public void loadPet() {
        if (petId >= 0) {
            // petOffset is the value returned by setImageData, times 15.
            petOffset = petAnimator.setImageData("pet.zip", "pet/mob_" + petId + ".d4d", 0, 2.0F) * 15;
            petAnimator.setMode(MoveState.STOP.ordinal());
        }
    }

    public int isEnabled() {
        return enabled ? super.isEnabled() : 0;
    }

    public void warpTo(Vector3 target) {
        moveTarget = target.clone();
        applyMove();
        Vector3 grounded = SceneObject.snapToGround(this.transform);
        Vector3 pos = this.transform;
        // Grounded x and z are written before updateCell so the cell matches the new position.
        float x = pos.x = grounded.x;
        pos.y = grounded.y;
        updateCell(x, pos.z = grounded.z);
        int myCharaId = getMyPlayer().getCharaId();
        // If the grounded position is 25.5 or higher, the saved position and, if present, the
        // saved rotation are restored. The saved position is cleared in every case.
        if (this.transform.y >= 25.5F) {
            Vector3 savedPos = BattleState.getInstance().getSavedPosition(myCharaId);
            if (savedPos != null) {
                Vector3 current = this.transform;
                current.x = savedPos.x;
                current.y = savedPos.y;
                current.z = savedPos.z;
                Vector3 savedRot = BattleState.getInstance().getSavedRotation(myCharaId);
                if (savedRot != null) {
                    direction = savedRot;
                }
            }
        }
        BattleState.getInstance().clearSavedPosition(myCharaId);
    }

    public void setProfile(PlayerProfile profile) {
        this.profile = profile;
    }

    public boolean checkSkillRange(int slot, MotionManager.UseSkillSettings cast, int targetType, int targetId, boolean checkOnly, boolean flag) {
        if (cast == null) {
            return false;
        }
        try {
            if (skillLock > 0) {
                return false;
            }
            CharacterStats skill = NativeConnection.getSkillData(cast.id);
            if (skill == null) {
                return false;
            }
            SceneObject target;
            if (targetType != 1) {
                if (targetType != 2) {
                    target = null;
                } else {
                    target = VicinageManager.getInstance().getPlayer(targetId);
                }
            } else {
                target = MobCache.getInstance().getMobById(targetId);
            }
            if (target != null) {
                lookAt(target.getPosition());
                float distance = (float) target.getPosition().subtract(transform).length();
                // Distance is truncated before the comparison. For example, 5.9 against a range of
                // 5 counts as in range.
                if ((int) distance > skill.getRange()) {
                    body.setChasing(true);
                    // lookAt has just set rotation.y, so the approach point is distance minus
                    // range along the line to the target.
                    Vector3 approach = Vector3.moveAlong(transform, direction.y, distance - skill.getRange());
                    setDestination(approach.x, approach.z);
                    // The skill is reserved, and false is returned. updateMove fires it once the
                    // approach stops.
                    reserveSkill(slot, cast, targetType, targetId, flag);
                    return false;
                }
                return true;
            }
            return false;
        } catch (Exception ex) {
            NativeConnection.sendLog("ceusir err: " + ex);
            if (ReportConfig.getDebugLevel() == 1) {
                Log.e("Motion", "ceusir err: " + ex);
            }
            return false;
        }
    }

    public void clearRotationKey() {
        // commit writes the removal synchronously.
        SharedPreferences.Editor editor = ISFramework.getInstance().getSharedPreferences("IRUNA_ALPHA", 0).edit();
        editor.remove("pre_rotation_key");
        editor.commit();
    }

    public int getCharaId() {
        return charaId;
    }

    public List getEffectList() {
        return effectList;
    }

    public void setFaceKey(char faceKey) {
        this.faceKey = faceKey;
    }

    public boolean validateEquipment(boolean fix) {
        try {
            // The log records the fix flag and each slot as id:name, id:ERROR or id:-1.
            String log = fix + " EQP_ERR:";
            int length = equipIds.length;
            // Checks run on a copy, so equipIds is not changed while scanning.
            int[] ids = new int[length];
            for (int i = 0; i < length; i++) {
                ids[i] = equipIds[i];
            }
            boolean hasError = false;
            for (int slot = 0; slot < length; slot++) {
                String entry = log + ids[slot] + ":";
                if (ids[slot] != 0) {
                    ShopItem item = ItemInventory.getInstance().getItem(ids[slot]);
                    if (item == null) {
                        // An id with no matching item is set to 0 in the copy, and that slot is
                        // later equipped as empty.
                        ids[slot] = 0;
                        log = entry + "ERROR,";
                        hasError = true;
                    } else {
                        log = entry + item.getName() + ",";
                    }
                } else {
                    // Empty slots 0 to 2 count as errors only when resetEquipSlot returns true.
                    if ((slot == 0 || slot == 1 || slot == 2) && resetEquipSlot(slot)) {
                        hasError = true;
                    }
                    log = entry + "-1,";
                }
            }
            if (hasError) {
                if (fix) {
                    // Every slot is re-equipped from the cleaned copy, then the equipment is
                    // refreshed and status 4 is sent.
                    for (int slot = 0; slot < length; slot++) {
                        int itemId = ids[slot];
                        switch (slot) {
                            case 0:
                                {
                                    equipWeapon(itemId);
                                    resetEquipSlot(0);
                                    break;
                                }
                            case 1:
                                if (!equipSubWeapon(itemId)) {
                                    resetEquipSlot(1);
                                }
                                break;
                            case 2:
                                if (!equipArmor(itemId)) {
                                    resetEquipSlot(2);
                                }
                                break;
                            case 3:
                                {
                                    equipAdditional(itemId);
                                    break;
                                }
                            case 4:
                                {
                                    equipSpecial(itemId);
                                    break;
                                }
                            case 5:
                                {
                                    equipAccessory(itemId);
                                    break;
                                }
                            case 6:
                                {
                                    equipAvatarHead(itemId);
                                    break;
                                }
                            case 7:
                                {
                                    equipAvatarBody(itemId);
                                    break;
                                }
                            case 8:
                                {
                                    equipAvatarAccessory(itemId);
                                    break;
                                }
                            default:
                                break;
                        }
                    }
                    refreshEquipment();
                    sendStatus(4);
                }
                // An error is reported, and true returned, even when fix is false and nothing was
                // changed.
                CrashReporter.reportWithMessage(new Exception(), fix + " " + log);
                return true;
            }
        } catch (Exception ex) {
            CrashReporter.reportWithMessage(ex, "EQP_ERR");
        }
        return false;
    }

    public void clearStatusFlags() {
        statusFlags = 0;
        refresh();
    }

    public int getJobId() {
        return jobId;
    }

    public String getDisplayName() {
        return CharaNameCache.getInstance().appendCharaName(super.getName(), charaId);
    }

    public void resetBody() {
        AvatarAnimator current = body;
        if (current != null) {
            current.reset();
        }
    }

    public void playMotion(int motion) {
        // In local-only mode, motions 2, 3 and 5 play local actions and other values do nothing.
        // Nothing is sent to the server.
        if (NativeConnection.isOfflineMode()) {
            if (motion != 2) {
                if (motion != 3) {
                    if (motion != 5) {
                        return;
                    }
                    playAction(AvatarAnimator.MotionType.USE_SKILL.ordinal());
                    return;
                }
                body.setAction(-1, AvatarAnimator.MotionType.KNOCK_DOWN.ordinal());
                body.setFrame(0.0F);
                return;
            }
            playAction(AvatarAnimator.MotionType.ATTACK.ordinal());
            return;
        }
        idleTimer = 0;
        Vector3 pos = this.transform;
        // The current position is sent before the motion.
        NativeConnection.playerMove(pos.x, pos.z);
        // 按体型把 0-2 换算为实际动作编号
        if (getBodyType() == 0) {
            if (motion != 0) {
                if (motion != 1) {
                    if (motion == 2) {
                        motion = 16;
                    }
                } else {
                    motion = 15;
                }
            } else {
                motion = 14;
            }
        } else if (motion != 0) {
            if (motion != 1) {
                if (motion == 2) {
                    motion = 19;
                }
            } else {
                motion = 18;
            }
        } else {
            motion = 17;
        }
        NativeConnection.sendMotion(motion);
        body.setMotion(motion);
    }
    public short equipSlot3;
    public short equipSlot5;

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
        return this.name;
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
                Vector3 ownPos = this.transform;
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
        this.actionQueueRef.setTransform(first, second);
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
                text = text + "@" + ScriptManager.getInstance().getState().getStarGradeText(item.getStarRating());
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
    private int activeState;
    private boolean isFlying;
    public int targetId2;
    private int frameTimer;
    public short critRate;
    public short equipSlot8;
    public int costBase;
    private int skillCounter;
    private int itemIndex;
    private int itemCounter;
    int skillType;
    private int attackTimer;
    private MbacAnimation stateAnimation;
    private int stateLevel;
    private int moveMode3 = 1;
    private int autoTimer = 0;
    private int frameValue = 0;
    private int idleTimer2 = 0;
    private int pendingState = 0;

    public void savePrevLoginInfo() {
        // When login saving is disabled, nothing is written, not even the server or world.
        if (FileSizeTable.isTrialMode()) {
            return;
        }
        SharedPreferences sharedPreferences = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("PREV_LOGIN_AVATAR_UUID", this.getAvatarUuid());
        // The server and world are copied from the current selection keys, with defaults -1 and 0
        // if unset.
        editor.putInt("PREV_LOGIN_SERVER", sharedPreferences.getInt("SELECT_SERVER", -1));
        editor.putInt("PREV_LOGIN_WORLD", sharedPreferences.getInt("WORLD_NUMBER", 0));
        // The island flag is written only in the field scene or one of the four island scenes. In
        // any other scene, the stored flag keeps its previous value.
        if (SceneManager.getInstance().isSceneActive(GameScene.class)) {
            editor.putBoolean("IS_PREV_LOGIN_ISLAND", false);
        } else if (SceneManager.getInstance().isSceneActive(IslandScene.class) || SceneManager.getInstance().isSceneActive(IslandEditScene.class)
                || SceneManager.getInstance().isSceneActive(IslandConnectScene.class) || SceneManager.getInstance().isSceneActive(IslandInvitScene.class)) {
            editor.putBoolean("IS_PREV_LOGIN_ISLAND", true);
        }
        // commit() writes synchronously so the values persist before the method returns.
        editor.commit();
    }

    public void draw() {
        this.body.updateFrame();
        this.updateAutoBattle2();
        // Draw priority: transform model, then guild-battle pattern, then summoned pet, and
        // otherwise the avatar. startAttack uses the same order, so decorations are drawn only for
        // the plain avatar.
        if (this.activeSkillId >= 0) {
            this.stateAnimation.setPosition(this.transform);
            this.stateAnimation.setDirection(this.direction);
            // Frame speed is the frame delta * 15 / 100; a delta of 100 gives 15.0.
            this.stateAnimation.setFrameSpeed((float)((double)FrameTimer.getFrameDelta() * 15.0D / 100.0D));
            this.stateAnimation.advanceLooping();
            // The model update is wrapped in a push/pop pair so its transforms do not leak into
            // later draws.
            GlTextRenderer.getGl().glPushMatrix();
            this.stateAnimation.update();
            GlTextRenderer.getGl().glPopMatrix();
        } else if (this.isGuildBattle() && !ScriptManager.getInstance().isMoving()) {
            this.actionQueueRef.draw();
        } else if (this.getAttackCount >= 0 && !ScriptManager.getInstance().isMoving()) {
            this.attackPath.setPosition(this.transform);
            this.attackPath.setDirection(this.direction);
            this.attackPath.setFrameSpeed((float)((double)FrameTimer.getFrameDelta() * 15.0D / 100.0D));
            this.attackPath.advanceLooping();
            GlTextRenderer.getGl().glPushMatrix();
            this.attackPath.update();
            GlTextRenderer.getGl().glPopMatrix();
        } else {
            int r = this.applyBuff(this.color);
            this.body.renderWith(this.transform, this.direction, this.scale, r, 0, true);
            int index = this.body.takeAnimationRequest();
            // -1 means no animation effect was requested this frame.
            if (index != -1) {
                EffectManager.getInstance().addLayeredEffect(index, 1, 16, this.transform, this.transform, 0.0F);
            }
        }

        // The attack effect is not updated while the NPC log is open or any event or script is
        // running.
        if (!NpcLogWindow.getInstance().isVisible() && !ScriptManager.getInstance().isInEvent() && !ScriptManager.getInstance().isScriptRunning() && EffectManager.getInstance().containsSkipId(this.effectId)) {
            EffectManager.getInstance().updateAttackEffect(this.effectId, this.body, this.transform, this.direction);
        }

    }

    public void savePreRotation() {
        // A null direction skips saving, so the stored rotation keeps its old value.
        if (this.direction != null) {
            SharedPreferences pref = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0);
            SharedPreferences.Editor editor = pref.edit();
            editor.putFloat("pre_rotation_key", this.direction.y);
            editor.commit();
        }
    }

    public int getStat(int index) {
        // Out-of-range indexes read as 0 instead of throwing.
        return index >= 0 && index < this.equipIds.length ? this.equipIds[index] : 0;
    }

    public boolean updateAction() {
        // Starts the attack motion from frame 0 on the first call; later calls advance it. It
        // returns true once the motion is near its end, with chargeTime then set to the motion
        // length.
        if (!this.body.isAttackMotion()) {
            this.attack(AvatarAnimator.MotionType.ATTACK.ordinal());
            this.body.setFrameTime(0.0F);
            return false;
        } else if (!this.body.isNearEnd()) {
            this.body.accumulateTime();
            // chargeTime is reset to 1 while the motion runs, then replaced by the full length at
            // the end.
            this.chargeTime = 1.0F;
            return false;
        } else {
            this.chargeTime = this.body.getMotionLength();
            return true;
        }
    }

    public void setPendingSkill(int target) {
        this.castTargetId = target;
    }

    public void drawAfterImageEffect() {
        if (this.animation != null && this.canAutoBattle()) {
            this.animation.drawAll();
        }

    }

    public void sendMessage(String message) {
        if (GameConfig.skillUiEnabled == 1 && !this.hasActiveSkill()) {
            if (!this.isGuildBattle()) {
                MascotManager.getInstance().sendMessage(message);
            }

        }
    }

    public int getLevelValue() {
        return this.body.hairStyle;
    }

    public boolean isAutoAttacking() {
        return this.isFlying;
    }

    public void useSelectedSkill() {
        int savedEmotion = this.body.loadSavedEmotion();
        if (savedEmotion != -1) {
            this.stopAnim();
            this.useSkill(savedEmotion, true, true);
            this.body.clearSavedEmotion();
        }

    }

    public void setSkillTarget(int target) {
        this.bodyType = target;
    }

    @Override
    public void drawPass(int i) {
        super.drawPass(i);
        // i must be a valid DrawStep ordinal, or values()[i] throws.
        switch(DrawStep.values()[i]) {
            case Draw:
                this.draw();
                break;
            case Draw_Separation:
                this.startAttack();
                break;
            case DrawAfterImage:
                this.drawAfterImageEffect();
        }

    }

    public void moveTo(Vector3 transform, Vector3 direction, float rotation) {
        this.body.updateFrame();
        this.body.renderScaled(transform, direction, this.scale, -1, rotation);
    }

    public StatTimer getSkillEffect() {
        return this.skillEffect;
    }

    public boolean isSkillReady2() {
        return this.canAttack;
    }

    public void setSkillLevel(int index, int level) {
        this.skillLevels.append(index, level);
    }

    public void setTargetId2(int value) {
        this.targetId2 = value;
    }

    public void moveToWithSpeed(Vector3 transform, Vector3 direction, float rotation, int speed) {
        this.body.updateFrame();
        this.body.renderWithItem(transform, direction, this.scale, -1, rotation, speed);
    }

    public void stopMoving() {
        this.onPointerUp(this.body.weaponType, -1);
    }

    public boolean canUseItem() {
        // When pet party is off, this is always false and actionQueueRef is never touched. The
        // getters below return -1 or 0 in that case.
        return GameConfig.petPartyEnabled == 0 ? false : this.actionQueueRef.isReady();
    }

    public int getMaxSkillSlot() {
        return this.attackMode;
    }

    public void setSpeedScale(float value) {
        this.body.setFrameTime(value);
    }

    public void tryOpenMenu() {
        if (GameConfig.skillUiEnabled == 1 && !this.hasActiveSkill() && !this.hasTarget() && !MascotManager.getInstance().isHiddenAreaActive() && !ScriptManager.getInstance().isMoving()) {
            // During a script, the menu opens only outside private fields or inside a safe area.
            if (!ScriptManager.getInstance().isScriptRunning() || !MapManager.getInstance().isPrivateField() || MapManager.getInstance().isSafeArea()) {
                if (GameConfig.useExtendedMenu == 1) {
                    MascotManager.getInstance().drawSlots();
                } else {
                    MascotManager.getInstance().applyDefaultStates();
                }

            }
        }
    }

    public void saveLastPosition() {
        this.lastAnim = this.comboLevel;
        this.currentSkillId = this.currentY;
    }

    public int getCurrentState() {
        return this.body.gender;
    }

    public int getSkillDelay(int id) {
        return this.cooldowns.get(id, 0);
    }

    public void setRotation(float value) {
        this.chargeTime = value;
    }

    public void useAttackSkill() {
        // Mana needed is currentY / 10 with integer division; currentY 95 needs castState >= 9.
        // The cast also requires castTimer to be back at 0.
        if (this.castState >= this.currentY / 10 && this.castTimer == 0) {
            this.setTarget(NativeConnection.getSkill(8503), 1, this.getJobId());
            // Skill 8503 sets both timers to 1000, the same units castSkillAt derives from power *
            // 100.
            this.castTimer = 1000;
            this.cooldown2 = 1000;
            NativeConnection.skillUse(this.getJobId(), 0, 8503, 1);
        } else if (this.castState < this.currentY / 10) {
            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("low_mp"));
        } else if (this.canAttack) {
            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_cant_use"));
        }

    }

    public void updateSkillButtons() {
        if (GameConfig.skillUiEnabled == 1) {
            // Each blocking condition disables pending skill buttons. They are enabled only when
            // none apply.
            if (this.hasActiveSkill()) {
                MascotManager.getInstance().flushPending(false);
                return;
            }

            if (this.hasTarget()) {
                MascotManager.getInstance().flushPending(false);
                return;
            }

            if (ScriptManager.getInstance().isInEvent()) {
                MascotManager.getInstance().flushPending(false);
                return;
            }

            if (ScriptManager.getInstance().isScriptRunning()) {
                MascotManager.getInstance().flushPending(false);
                return;
            }

            if (MascotManager.getInstance().isHiddenAreaActive()) {
                MascotManager.getInstance().flushPending(false);
            } else {
                MascotManager.getInstance().flushPending(true);
            }

        }
    }

    public void playEffect(boolean isMe) {
        if (GameConfig.effectEnabled != 0) {
            EffectManager.getInstance().restartEffectsOfType(this.effectId);
            if (this.effectMode == 2 && isMe) {
                // The float result of the loader is truncated to an int id.
                int iid = (int) (float) NativeGraphics.loadD4DMBACZip("effect.zip", "effect_7500.d4d", 0, 2.0F);
                EffectManager.getInstance().addTimedEffect(7500, 9, 1, this.getEffectAnchor(), new Vector3(0.5F, 0.5F, 0.5F), iid, this.effectId);
            }

        }
    }

    public int getMagicLevel() {
        return this.frameTimer;
    }

    public int getAttackRange() {
        // Action types 34 and 38 get range 3; all others get 1.
        return this.actionType != 34 && this.actionType != 38 ? 1 : 3;
    }

    public void setMovable(int value) {
        if (value == 0) {
            this.autoAttack3 = true;
        } else {
            this.autoAttack3 = false;
        }

    }

    @Override
    public boolean isShowing() {
        if (this.body == null) {
            return false;
        } else {
            return super.checkVisible(this.body.isPlaying());
        }
    }

    public void startAttack() {
        if (this.activeSkillId < 0 && !this.isGuildBattle() && this.getAttackCount < 0) {
            int r = this.applyBuff(this.color);
            this.body.renderDeco(this.transform, this.direction, this.scale, r, 0);
        }

    }

    public void resetAnim() {
        this.body.restartIfIdle();
    }

    public int getMp() {
        return this.activeSkill;
    }

    public int getWeaponId2() {
        return GameConfig.petPartyEnabled == 0 ? -1 : this.actionQueueRef.getTransformId();
    }

    public void useSkillOn(CharacterStats skillData, int count, SkillDispatcher.TargetType type) {
        if (skillData != null) {
            if (!skillData.isSecondGroup()) {
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_error_not_support"));
            } else if (count > 0 && BattleState.getInstance().getSkillValue(skillData.getLimit()) >= count) {
                // State 7 skills may target only the player.
                if (skillData.getState() == 7 && type != SkillDispatcher.TargetType.TARGET_ME) {
                    ChatLogView.getInstance().addMessage(8, 0, String.format(ISFramework.getString("skill_error_skill_target"), skillData.getName()));
                } else {
                    this.dataRef.dispatch(skillData.getLimit(), count, type);
                }
            } else {
                ChatLogView.getInstance().addMessage(8, 0, String.format(ISFramework.getString("skill_error_lack_level"), skillData.getName(), count));
            }

        }
    }

    public void stopAnim() {
        this.body.reset();
    }

    public void setSkillFlag(int value) {
        this.rangeLevel = value;
    }

    public int getAnimFrame() {
        return this.body.faceVariant;
    }

    public int getArmorId() {
        return GameConfig.petPartyEnabled == 0 ? -1 : this.actionQueueRef.getSubId();
    }

    public void setPosition(int attack, int defense, int speed, short type) {
        this.attackBase = attack;
        this.ownerLevel = defense;
        this.costBase = speed;
        this.damageType = type;
    }

    public boolean equipItem(int key) {
        if (this.isCastReady()) {
            ShopItem item = ItemInventory.getInstance().findItem(key);
            if (item != null) {
                boolean result = this.canEquip(item);
                if (result) {
                    this.sendEquipChange();
                    this.setSkillDelay(4);
                    ChatLogView.getInstance().addMessage(7, 0, "<" + item.getRefinedName() + ">" + ISFramework.getString("equiped"));
                }

                return result;
            } else {
                return false;
            }
        } else {
            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("not_change_when_skill_used"));
            return false;
        }
    }

    public void setIslandPoint(int value) {
        this.islandPoint = value;
    }

    public int getAnimState() {
        return this.body.dressId;
    }

    public int getSubWeaponId2() {
        return GameConfig.petPartyEnabled == 0 ? 0 : this.actionQueueRef.getStateIndex();
    }

    public void setBonusStats(short a, short b, short c, short d, short e, short f, short g, short h) {
        this.accuracy = a;
        this.def = b;
        this.equipSlot3 = c;
        this.agi = d;
        this.equipSlot5 = e;
        this.attackPower = f;
        this.critRate = g;
        this.equipSlot8 = h;
    }

    public boolean canEquip(ShopItem item) {
        if (this.isCastReady()) {
            int part = item.getVariant();
            // The low 4 bits of the category choose main weapon (3) or sub weapon (8). Sub weapons
            // are refused unless the extended equip option is on. Other categories must match
            // exactly.
            if (item.getCategory() % 16 == 3) {
                return this.equipMainWeapon(part);
            } else if (item.getCategory() % 16 == 8) {
                return GameConfig.equipExtended != 0 ? this.equipSubWeapon(part) : false;
            } else {
                switch(item.getCategory()) {
                    case 20:
                        return this.setWeaponItem(part);
                    case 36:
                        return this.setAccessory(part);
                    case 52:
                        return this.equipHelmet(part);
                    case 132:
                        return this.setShieldItem(part);
                    case 148:
                        return this.equipAccessory(part);
                    default:
                        return false;
                }
            }
        } else {
            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("not_change_when_skill_used"));
            return false;
        }
    }

    public void transform(int mobId) {
        if (mobId < 0) {
            this.activeSkillId = -1;
        } else {
            this.activeSkillId = mobId;
            // hitFlag is the loader's return value times 15; a return of 4 gives 60.
            this.hitFlag = this.stateAnimation.loadMbacZip("pet.zip", "pet/mob_" + mobId + ".d4d", 0, 2.0F) * 15;
            PetStatData stat = NativeConnection.getMobInfo(mobId);
            String message = String.format(ISFramework.getString("magical_transformed"), stat.name);
            ChatLogView.getInstance().addMessage(11, 0, message);
            // A fresh transform starts in the STOP state; performSkill and tryMove later switch it
            // to ATTACK.
            this.stateAnimation.setBoneCount(PlayerActor.MoveState.STOP.ordinal());
        }
    }

    public int getSkillSlot() {
        return this.moveMode3;
    }

    public void setMapId(int value) {
        this.effectId = value;
    }

    public boolean tryEquipItem(int key) {
        if (this.isCastReady()) {
            ShopItem item = ItemInventory.getInstance().findItem(key);
            if (item == null) {
                return false;
            } else {
                boolean res = false;
                // Only category%16 == 3 items are handled; everything else returns false. Both
                // part-code branches equip as sub weapon, and nothing happens with no main weapon.
                if (item.getCategory() % 16 == 3) {
                    ShopItem weapon = ItemInventory.getInstance().findItem(this.getWeaponId());
                    if (weapon != null) {
                        if (weapon.getPartCode() == item.getPartCode()) {
                            res = this.equipSubWeapon(key);
                        } else {
                            res = this.equipSubWeapon(key);
                        }
                    }
                }

                if (res) {
                    this.sendEquipChange();
                    this.setSkillDelay(4);
                    ChatLogView.getInstance().addMessage(7, 0, "<" + item.getRefinedName() + ">" + ISFramework.getString("equiped"));
                }

                return res;
            }
        } else {
            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("not_change_when_skill_used"));
            return false;
        }
    }

    public void useSkill(int skillId, boolean checkDuplicate, boolean bAttack) {
        this.performSkill(skillId, checkDuplicate, bAttack, -1, -1);
    }

    public ShopItem createItem(int key) {
        ShopItem item = new ShopItem();
        item.setDefense((short)25);
        return item;
    }

    public int getSkillId() {
        return this.currentSkill != null ? this.currentSkill.getLimit() : 0;
    }

    public void setBaseStats(short hp, short mp, short str, short dex, short inte, short vit, short luk, short lv, short state, short point) {
        this.hpStat = hp;
        this.attackStat = mp;
        this.bodyPart = str;
        this.agilityStat = dex;
        this.handPart = inte;
        this.agility = vit;
        this.mindStat = luk;
        // Level-up feedback is skipped on the first status (levelStat 0) and for an equal or lower
        // level.
        if (this.levelStat != 0 && this.levelStat < lv) {
            this.showLevelUp();
            this.showLevelUpMessage(lv);
        }

        this.levelStat = lv;
        this.level = lv;
        this.actionType = state;
        this.accessoryPart = point;
    }

    public void performSkill(int skillId, boolean checkDuplicate, boolean extraParam, int level, int flag) {
        // Only ids above zero reach this branch, while transform and draw treat an id of zero as
        // active too. So with activeSkillId == 0, drawing uses the transform model but skill use
        // falls through to the normal path.
        if (this.activeSkillId > 0) {
            // While transformed, any skill request only switches the mob model to ATTACK once and
            // sends action 3. If it is already in ATTACK, the method does nothing more.
            if (this.stateAnimation.getBoneCount() != PlayerActor.MoveState.ATTACK.ordinal()) {
                this.stateAnimation.setFrame(0.0F);
                this.stateAnimation.setBoneCount(PlayerActor.MoveState.ATTACK.ordinal());
                NativeConnection.sendAction(3);
                return;
            }
        } else {
            if (this.isGuildBattle()) {
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("transform_error_log"));
                return;
            }

            // A summoned pet replaces the avatar motion the same way: the first request switches
            // the pet to ATTACK and sends action 3, and later requests do nothing until the state
            // changes.
            if (this.getAttackCount >= 0) {
                if (this.attackPath.getBoneCount() != PlayerActor.MoveState.ATTACK.ordinal()) {
                    this.playAnimation(PlayerActor.MoveState.ATTACK);
                    NativeConnection.sendAction(3);
                    return;
                }

            } else if ((!checkDuplicate || MotionManager.getInstance().isAllowed(skillId)) && !BattleState.getInstance().canUseItem() && !this.body.isCombatAction()) {
                // If either value is -1, both are replaced from the current session, so a caller
                // cannot pass only one of them.
                if (flag == -1 || level == -1) {
                    flag = EffectTarget.getInstance3().getTargetLevel();
                    level = EffectTarget.getInstance3().getTargetKind();
                }

                MotionManager.UseSkillSettings settings = null;
                // Range settings are looked up only for kinds 1, 2 and 10. Any other kind skips
                // the range check and casts no skill, leaving only the emotion.
                if (level == 2 || level == 10 || level == 1) {
                    settings = MotionManager.getInstance().getUseSkillSettings(skillId, level);
                }

                boolean checkSkillRange;
                if (settings != null) {
                    checkSkillRange = this.checkSkillRange(skillId, settings, level, flag, checkDuplicate, extraParam);
                } else {
                    checkSkillRange = true;
                }

                if (checkSkillRange) {
                    // When settings exist, the emotion is started with extraParam forced to false,
                    // whatever the caller passed.
                    extraParam = settings != null ? false : extraParam;
                    if (this.body.startEmotion(skillId, extraParam) && settings != null) {
                        this.castSkillAt(settings, flag);
                    }

                    // Pending movement and direction are zeroed after any accepted skill, so the
                    // avatar stops in place instead of finishing a queued move.
                    this.setPendingMove(0.0F, 0.0F);
                    this.setMoveVector(0.0F, 0.0F);
                    this.resetMoveState();
                }

                // These run whenever the avatar branch was entered, even if the range check
                // failed. The shared delay and the session's pending request are cleared either
                // way.
                getInstance2().setDelay(-1);
                EffectTarget.getInstance3().clearPending();
            }
        }
    }

    public String getActionName() {
        return this.getStateName(this.actionType);
    }

    public int getPendingSkillId() {
        return this.castTargetId;
    }

    public void setDelay(int value) {
        this.castDelay = value;
    }

    public void castSkillAt(MotionManager.UseSkillSettings skillSettings, int count) {
        if (skillSettings != null) {
            CharacterStats skillData = NativeConnection.getSkill(skillSettings.id);
            if (skillData != null) {
                // Power is scaled by 100 into timer units; a power of 12 gives 1200. cooldown2
                // starts at the same value.
                this.castTimer = skillData.getPower() * 100;
                this.cooldown2 = this.castTimer;
                // The current position is sent before the skill use, so the server evaluates the
                // skill from where the player stands now.
                NativeConnection.playerMove(this.transform.x, this.transform.z);
                NativeConnection.skillUse(count, skillSettings.targetKind, skillSettings.id, skillSettings.level);
            }
        }
    }

    public boolean changeSkillEffect(int targetJobId, int skillId, int iMapId) {
        // Applying the skill id that is already shown returns true without restarting the effect.
        if (this.castingSkill == skillId) {
            return true;
        } else if (skillId <= 0) {
            return false;
        } else {
            SceneObject owner = null;
            if (getInstance2().getJobId() == targetJobId) {
                owner = getInstance2();
            } else {
                owner = VicinageManager.getInstance().getPlayer(targetJobId);
            }

            SceneObject target = null;
            // The target is found by comparing skillId with job ids, so skillId acts as the
            // target's job id here. It is also stored as the effect's type key below.
            if (getInstance2().getJobId() == skillId) {
                target = getInstance2();
            } else {
                target = VicinageManager.getInstance().getPlayer(skillId);
            }

            // The previous effect is restarted before the target is checked. A failed lookup still
            // leaves castingSkill pointing at the old id.
            EffectManager.getInstance().restartEffectsOfType(this.castingSkill);
            if (target != null) {
                this.castingSkill = skillId;
                EffectManager.getInstance().addTimedEffect(7042, 9, 1, target.getEffectAnchor(), new Vector3(0.5F, 0.5F, 0.5F), iMapId, skillId);
                return true;
            } else {
                return false;
            }
        }
    }

    public String getStateName(int state) {
        String[] sArray = FileSizeTable.jobKeys;
        // Out-of-range states above the table fall back to entry 0. A negative state is not
        // guarded and would throw.
        return sArray[sArray.length <= state ? 0 : state];
    }

    public int getWeaponType() {
        ShopItem item = ItemInventory.getInstance().findItem(this.equipIds[2]);
        return item == null ? 0 : item.getCategory();
    }

    public boolean tryMove(int actionMode) {
        // tryMove first forces any transform or pet model into ATTACK. Unlike performSkill, it
        // keeps going to send the move.
        if (this.activeSkillId > 0 && this.stateAnimation.getBoneCount() != PlayerActor.MoveState.ATTACK.ordinal()) {
            this.stateAnimation.setFrame(0.0F);
            this.stateAnimation.setBoneCount(PlayerActor.MoveState.ATTACK.ordinal());
        }

        if (this.getAttackCount >= 0 && this.attackPath.getBoneCount() != PlayerActor.MoveState.ATTACK.ordinal()) {
            this.playAnimation(PlayerActor.MoveState.ATTACK);
        }

        // pendingState is cleared even when the move is then refused.
        this.pendingState = 0;
        if (this.body.getActionType() == AvatarAnimator.ActionType.NORMAL.ordinal()) {
            // In NORMAL action type, any motion ordered after WALK blocks the move.
            if (AvatarAnimator.MotionType.WALK.ordinal() < this.body.getMotion()) {
                return false;
            }
        } else {
            if (!this.body.isAnimating()) {
                return false;
            }

            if (this.body.isEmotionIdle()) {
                return false;
            }

            if (this.body.isEmotionTalking()) {
                return false;
            }

            // A greeting emotion overrides the caller's actionMode with 2. Only greeting or waving
            // emotions allow a move outside NORMAL.
            if (this.body.isEmotionGreeting()) {
                actionMode = 2;
            } else if (!this.body.isEmotionWaving()) {
                return false;
            }
        }

        // The position is sent before the action so the server applies the action at the current
        // spot.
        NativeConnection.playerMove(this.transform.x, this.transform.z);
        NativeConnection.sendAction(actionMode);
        this.body.playEmotionAction(actionMode);
        return true;
    }

    public void attack(int i) {
        this.onPointerUp(this.body.weaponType, i);
        this.body.setFrameTime(0.0F);
        this.chargeTime += (float) (FrameTimer.getFrameDelta() * 0.029999999329447746);
    }

    public void setSkillCounter(int counter) {
        this.comboTimer = counter;
    }

    public boolean isLocked() {
        return this.autoAttack4;
    }

    public short getAttackPower() {
        return this.attackStat;
    }

    public void setAnim(int value) {
        this.body.setHairStyle(value);
    }

    public void setSize(int index, int cost) {
        this.actionId = index;
        this.activeState = cost;
    }

    public int getHp() {
        return this.castState;
    }

    public short getDefense() {
        return this.handPart;
    }

    public void summonPet(int petId) {
        // A negative id removes the pet and drops its animation; draw then falls back to the
        // avatar.
        if (petId < 0) {
            this.getAttackCount = -1;
            this.attackPath = null;
        } else {
            this.getAttackCount = petId;
            this.attackPath = new MbacAnimation();
            this.attackPath.loadMbacZip("pet.zip", "pet/summon_" + petId + ".d4d", 0, 2.0F);
            this.attackPath.setLoopFlag(true);
            this.playAnimation(PlayerActor.MoveState.STOP);
        }
    }

    public int applyBuff(int i) {
        // Any color override applies only while after-images are active and auto battle is
        // allowed.
        return this.animation != null && this.canAutoBattle() ? this.animation.getDisplayColor(i) : i;
    }

    public int getMaxMp() {
        return this.activeSkill;
    }

    public short getAgility() {
        return this.agilityStat;
    }

    public void setState(int value) {
        this.body.gender = value;
    }

    public int[] getSkillArray() {
        return this.equipIds;
    }

    public int getPosX() {
        return this.comboLevel;
    }

    public short getActionType() {
        return this.actionType;
    }

    public void setSkillCount(int value) {
        this.frameTimer = value;
    }

    @Override
    public String getName() {
        return CharaNameCache.getInstance().appendCharaNameIfEnabled(super.getName(), this.effectId);
    }

    /** Moves queued while an action runs. */
    public List getMoveBuffer() {
        return this.actionQueue;
    }

    public int getStatusIndex() {
        // Without a move buffer, the stored index is cleared, so it cannot come back when a buffer
        // reappears.
        if (this.getMoveBuffer() != null) {
            return this.lastAnim;
        } else {
            this.lastAnim = -1;
            return -1;
        }
    }

    public enum DrawStep
    {

        Draw, Draw_Separation, DrawAfterImage;
    }
    private int pendingActionId;
    public int money;
    private int statusValue;
    private int stateValue;
    private int mapId;
    private List effectQueue     = new ArrayList();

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
							EffectManager.getInstance().addEffectFromData(currentSkill, transform, transform, 0.0F);
						} else {
							// The group effect lasts for the remaining duration plus the extra
							// time; for 7343 that extra time is 0.
							EffectManager.getInstance().addGroupEffectWithId(range, nSkillObjectType, 1, transform, transform, 0.0F, baseDuration+time, 1, color, getInstance2().getJobId());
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
            if(body.motion != AvatarAnimator.MotionType.KNOCK_DOWN.ordinal())
            {
                body.setAction(-1, AvatarAnimator.MotionType.KNOCK_DOWN.ordinal());
                body.setFrameTime(0.0F);
            }
            getInstance2().moveTo(0.0F, 0.0F);
            CameraManager.CameraRig.elevationSpeed = 0.0F;
            CameraManager.CameraRig.yawSpeed     = 0.0F;
            EffectTarget.getInstance3().clearState();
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
                onPointerUp(AvatarAnimator.ActionType.CLOW.ordinal(), skillType);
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

                        mobPosition.x -= (target.getRangeK() + subValue) * Math.sin(Math.toRadians(target.getRotation().y)) ;
                        mobPosition.z -= (target.getRangeK() + subValue) * Math.cos(Math.toRadians(target.getRotation().y));

                        // 높은 지형으로는 이동하지 않음
                        if (MapManager.getInstance().getSurfaceHeight(mobPosition.x, mobPosition.z) <= 25.4f) {
                            nextPos.x = mobPosition.x;
                            nextPos.z = mobPosition.z;

                            Vector3 destPosition = transform.clone();
                            moveToTarget();

                            // The move counts only if the player lands exactly on the computed
                            // point. dir is the absolute angle swept around the mob, folded into
                            // the range 0 to 180.
                            if (transform.x == mobPosition.x && transform.z == mobPosition.z) {
                                // 이동 전후 위치가 몹을 기준으로 이루는 각도 차이
                                int atan = (int) Math.toDegrees(Math.atan2(destPosition.x - target.getPosition().x, destPosition.z - target.getPosition().z));
                                int newAtan = (int) Math.toDegrees(Math.atan2(transform.x - target.getPosition().x, transform.z - target.getPosition().z));
                                int theta = Math.abs(newAtan - atan);
                                // Example: angles of 170 and -170 give a theta of 340, which folds
                                // to a dir of 20.
                                dir = theta > 180 ? 360 - theta : theta;
                                getInstance2().getPosition().y = MapManager.getInstance().getSurfaceHeight(mobPosition.x, mobPosition.z);
                                getInstance2().setDirectionAngle(target.getRotation().y);
                            } else {
                                // 이동 실패 시 원래 위치로 복구
                                transform.x = destPosition.x;
                                transform.z = destPosition.z;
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
            onPointerUp(body.weaponType, AvatarAnimator.MotionType._NO_USE0.ordinal());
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

    public int[] getCachedIds()
    {
        return cachedIds;
    }

    public void moveTowardDestination()
    {
        if(autoAttack2)
        {
            moveVector.x = targetPosition.x - transform.x;
            moveVector.y = targetPosition.z - transform.z;
            if(moveVector.x != 0.0F || moveVector.y != 0.0F)
                direction.y = 360F + (float)Math.toDegrees(Math.atan2(moveVector.x, moveVector.y));
            transform.x = targetPosition.x;
            transform.z = targetPosition.z;
            transform.y = MapManager.getInstance()
                                        .getSurfaceHeight(transform.x, transform.z);
            clearPendingMove();
        }
    }

    public int getDelay()
    {
        return money;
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
        return islandPoint;
    }

    public short getCritRate()
    {
        return critRate;
    }

    public int getTimeLeft()
    {
        // This is the distance from money to the maximum int; a negative money would
        // overflow it.
        return 0x7fffffff - money;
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
        islandPoint                  = 0;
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
        money                   = 0;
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
        updateMovement();
        updateMotion();
        if(GameConfig.TRANSFORM_FLAG == 1)	{
            actionQueueRef.update(transform, direction);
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
            animation.spawn(body, transform, direction);
        }
        animation.update();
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
        DamageTextManager.addTextAt(transform, -16711936, hpValue, 200, (byte) 1);
    }

    public short getHitRate()
    {
        return equipSlot5;
    }

    public boolean isAttacking() { return (body.getMotion() >= AvatarAnimator.MotionType.ATTACK.ordinal()); }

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
        DamageTextManager.addTextAt(transform, -16776961, damageValue, 200, (byte) 1);
    }

    public void redraw()
    {
        // The position is saved inside a native sync lock, so the sync side does not read it while
        // it is partly written.
        NativeConnection.setSyncLock(true);
        saveLastPosition();
        NativeConnection.setSyncLock(false);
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

    // ---- Members the rest of the game reads from the local player ----

    /** The money held under the sell screen's name; the screens read money (getDelay). */
    public int gold;
    /** Spina (the money held) under the trade window's name; the window reads money. */
    public int spinaCount;
    /** Job as the status packet delivers it; onJobChanged applies it. */
    public int job;
    /** Familiars listed by the server, by id. */
    public Map familiars = new HashMap();
    private int itemUseState;
    private int exValue;
    private int nxValue;
    private int expValue;
    private int nextExpValue;
    private int jobClass;
    private int jobLevel;
    private int guildId;
    private short jobRank;
    private int lifeActorId = -1;
    private int guildIslandActorId = -1;
    private int islandPointX;
    private int islandPointY;
    private BattleCharacter lastAttacker;
    private float savedDirection = -1.0F;
    private int selectedIndex = -1;
    private boolean visible = true;
    private int weaponState;
    private int rideId = -1;
    private int upgradedItemId;
    private short animationType;
    private int npcType;
    private int pvpWins;
    private int pvpLosses;
    private char relicGlassType;
    private int startPointMode;
    private int tutorialStep;
    private SparseIntArray effectTimes = new SparseIntArray();
    private SparseIntArray skillLevelBoosts = new SparseIntArray();
    private ArrayList itemList = new ArrayList();

    /** One familiar entry from the server's familiar list. */
    public static class FamiliarInfo {
        public int typeId;
        public int level;
    }

    public boolean isGm() {
        return VicinageManager.getInstance().isGm(getName());
    }

    /** Id of the mob the target marker has locked, or -1. */
    public int getEquipSlot() {
        return EffectTarget.getInstance3().getLockedItemId();
    }

    public int getTargetIndex() {
        return EffectTarget.getInstance3().getLockedItemId();
    }

    public int getEquipSlot(int slot) {
        return getStat(slot);
    }

    public int getEquipSlotAlt() {
        return getCritRate();
    }

    public boolean isEquipped(int itemId) {
        return hasEquipmentId(itemId);
    }

    public int getPlayerId() {
        return getCharaId();
    }

    public int getCharacterId() {
        return getCharaId();
    }

    public int getId() {
        return getCharaId();
    }

    public int getActorId() {
        return getCharaId();
    }

    public int getHandle() {
        return getCharaId();
    }

    public int getAvatarUuid() {
        return this.effectId;
    }

    public int getUuid() {
        return this.effectId;
    }

    public void setAvatarUuid(int uuid) {
        setMapId(uuid);
        this.charaId = uuid;
        // getJobId's callers compare it with character ids: it is the player's own id.
        this.jobId = uuid;
    }

    /** Position used as the anchor of effects and damage numbers on the player. */
    public Vector3 getObjectId() {
        return this.transform;
    }

    public Vector3 getGraphics() {
        return this.transform;
    }

    public Vector3 getTint() {
        return this.transform;
    }

    public Vector3 getCharacter() {
        return this.transform;
    }

    public Vector3 getModel() {
        return this.transform;
    }

    public void setPos(Vector3 pos) {
        copyPosition(pos);
    }

    public void setCurrentPos(Vector3 pos) {
        copyPosition(pos);
    }

    public void teleportTo(Vector3 pos) {
        warpTo(pos);
    }

    public void applyAngles(Vector3 angles) {
        setRotation(angles);
    }

    public void setFacing(Float yaw) {
        this.direction.y = yaw.floatValue();
    }

    public void setFacing(short yaw, short pitch) {
        this.direction.y = yaw;
        this.direction.x = pitch;
    }

    public void setYaw(float yaw) {
        this.direction.y = yaw;
    }

    public void setAngle(float yaw) {
        this.direction.y = yaw;
    }

    public void lookAt(Vector3 target) {
        faceTowards(target);
    }

    /** Path follower used for map taps and for chasing another player. */
    public PathMover getAttackPlan() {
        return this.motionController;
    }

    public PathMover getAutoMover() {
        return this.motionController;
    }

    public PathMover getMoveMarker() {
        return this.motionController;
    }

    public StatTimer getStatTimer() {
        return this.skillEffect;
    }

    public void setAnimData(PlayerProfile profile) {
        this.animData = profile;
    }

    public List getItemList() {
        return this.itemList;
    }

    /** Island points: the same value setIslandPoint(int) stores. */
    public int getIslandPoint() {
        return this.islandPoint;
    }

    public void setIslandPointX(int x) {
        this.islandPointX = x;
        this.islandPoint = x;
    }

    public void setIslandPointY(int y) {
        this.islandPointY = y;
        setSkillFlag(y);
    }

    public int getLevel() {
        return this.levelStat;
    }

    public int getStr() {
        return this.bodyPart;
    }

    public int getDex() {
        return this.agilityStat;
    }

    public int getDexterity() {
        return this.agilityStat;
    }

    public int getVit() {
        return this.agility;
    }

    public void setHp(int hp) {
        setActionTime(hp);
    }

    public void setMp(int mp) {
        this.castState = mp;
    }

    public void recoverHp(int amount) {
        setHp(getHp() + amount);
        showHealEffect(amount);
    }

    public void recoverMp(int amount) {
        setMp(getMp() + amount);
    }

    public void setEx(int value) {
        this.exValue = value;
    }

    public void setNx(int value) {
        this.nxValue = value;
    }

    public void setExp(int value) {
        this.expValue = value;
    }

    public void setNextExp(int value) {
        this.nextExpValue = value;
    }

    public int getMaxExp() {
        return this.nextExpValue;
    }

    public void setJobInfo(int jobClass, int jobLevel, int guildId, short rank) {
        this.jobClass = jobClass;
        this.jobLevel = jobLevel;
        this.guildId = guildId;
        GuildInfo.getInstance().setGuildId(guildId);
        this.jobRank = rank;
    }

    public int getClassCode() {
        return this.jobClass;
    }

    public int getGuildId() {
        return this.guildId;
    }

    /** The status packet stored the job in job; jobId stays the player's own id (setAvatarUuid). */
    public void onJobChanged() {
    }

    public int getLifeActorId() {
        return this.lifeActorId;
    }

    public void setLifeActorId(int id) {
        this.lifeActorId = id;
    }

    public int getGuildIslandActorId() {
        return this.guildIslandActorId;
    }

    public void setGuildIslandActorId(int id) {
        this.guildIslandActorId = id;
    }

    public void setAttacker(BattleCharacter attacker) {
        this.lastAttacker = attacker;
    }

    public void setLastAttacker(BattleCharacter attacker) {
        this.lastAttacker = attacker;
    }

    /** 2 after a successful item use, 3 after a refused one. */
    public void setItemUseState(int state) {
        this.itemUseState = state;
    }

    public void onItemUsed() {
        this.itemUseState = 0;
        refreshEquipment();
    }

    public void setItemUpgraded(int itemId) {
        this.upgradedItemId = itemId;
    }

    public void setEffectTime(int effectId, int duration) {
        this.effectTimes.put(effectId, duration);
    }

    public void setAnimationType(short type) {
        this.animationType = type;
    }

    public void applyNpcType(int type) {
        this.npcType = type;
    }

    public void applyPvpRecord(int wins, int losses) {
        this.pvpWins = wins;
        this.pvpLosses = losses;
    }

    public void setRelicGlassType(char type) {
        this.relicGlassType = type;
    }

    public int getStartPointMode() {
        return this.startPointMode;
    }

    public void setMissionMaxNumber(int max) {
        saveMissionMax(max);
    }

    public void clearSkillLevelBoosts() {
        this.skillLevelBoosts.clear();
    }

    public void addSkillLevelBoost(int skillId, int level) {
        this.skillLevelBoosts.put(skillId, this.skillLevelBoosts.get(skillId, 0) + level);
    }

    /** Skill levels with the boosts the server announced added on top. */
    public void refreshSkillData() {
        for (int i = 0; i < this.skillLevelBoosts.size(); i++) {
            int skillId = this.skillLevelBoosts.keyAt(i);
            setSkillLevel(skillId, getSkillLevel(skillId) + this.skillLevelBoosts.valueAt(i));
        }
    }

    public void applySkillBonus() {
        refreshSkillData();
    }

    public void applyPendingBonus() {
        refreshSkillData();
        clearSkillLevelBoosts();
    }

    public int getEquipItemUuid(int slot) {
        return getStat(slot);
    }

    public int getSecondAccessoryId() {
        return this.equipIds[6];
    }

    public int getAdditionalGearId() {
        return this.equipIds[4];
    }

    public int getShieldItemId() {
        return this.equipIds[8];
    }

    public int getMainWeaponId() {
        return this.equipIds[2];
    }

    public int getBodyEquipId() {
        return this.equipIds[1];
    }

    public int getCostumeBodyId() {
        return this.equipIds[6];
    }

    public int getOrnamentFallbackId() {
        return this.equipIds[7];
    }

    /** The debug and tester switches all follow the error display that setShowErrors sets. */
    public boolean isDebug() {
        return !this.canAttack;
    }

    public boolean isDebugUser() {
        return isDebug();
    }

    public boolean isDebugLog() {
        return isDebug();
    }

    public boolean isDebugLogEnabled() {
        return isDebug();
    }

    public boolean isDebugMode() {
        return isDebug();
    }

    public boolean isDebugEnabled() {
        return isDebug();
    }

    public boolean isTester() {
        return isDebug();
    }

    public boolean isGuildLogEnabled() {
        return isDebug();
    }

    /** Value toggled by toggleLogOff; setMovable(0) makes it true. */
    public boolean isCanMove() {
        return this.autoAttack3;
    }

    public boolean isLoggedIn() {
        return this.initialized;
    }

    public boolean isOffline() {
        return this.disconnected;
    }

    public void reconnect() {
        this.disconnected = false;
    }

    public boolean canAttack() {
        return !this.body.isCombatAction() && !isCasting();
    }

    public boolean isAttackable() {
        return isAlive() && this.visible;
    }

    public boolean isControllable() {
        return isAlive() && !isLocked();
    }

    public boolean canRotateCamera() {
        return !isCasting();
    }

    public int getRideId() {
        return this.rideId;
    }

    public boolean isRiding() {
        return this.rideId >= 0;
    }

    public boolean isAirborne() {
        return this.transform.y >= 25.5F;
    }

    public void dismount() {
        this.rideId = -1;
    }

    public float getSavedDirection() {
        return this.savedDirection;
    }

    public void clearSavedDirection() {
        this.savedDirection = -1.0F;
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    public void clearTargets() {
        EffectTarget.getInstance3().stop();
        this.castTargetId = -1;
        this.pendingTargetId = -1;
    }

    public void clearEffects() {
        flushEffects();
        this.effectTimes.clear();
    }

    public void setAction(int action) {
        onPointerUp(action, -1);
    }

    public void setAction(int action, int motion) {
        onPointerUp(action, motion);
    }

    public void setAction(int action, boolean notify, boolean loop) {
        this.body.startEmotion(action, notify);
        this.body.setLoop(loop);
    }

    public void setMotion(int action, int motion) {
        this.body.setAction(action, motion);
    }

    public void setEmotion(int action, int motion) {
        this.body.setAction(action, motion);
        this.body.clearSavedEmotion();
    }

    public void setWeaponState(int state) {
        this.weaponState = state;
        this.body.setActionType(state > 0 ? this.body.weaponType : AvatarAnimator.ActionType.NORMAL.ordinal());
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        setAlpha(visible ? 255 : 0);
    }

    public void saveLoginState() {
        savePrevLoginInfo();
        savePreRotation();
    }

    public void reloadEquip(boolean send) {
        validateEquipment(true);
        if (send) {
            sendEquipChange();
        }
    }

    public void reloadAppearance() {
        this.body.reset();
        refreshEquipment();
    }

    public int getTutorialStep() {
        return this.tutorialStep;
    }

    public int getAttackCount() {
        return this.attackCount;
    }

    public int getOpMax() {
        return this.attackCooldownMax;
    }

    public String getFrameName(short frameId) {
        return getStateName(frameId);
    }

    // ---- Movement, equipment and drawing helpers ----

    private void initialize() {
        this.destination = new Vector3();
        this.moveTarget = new Vector3();
        this.allowedMotions = new ArrayList();
        this.pathMover = new PathMover();
        this.petAnimator = new MbacAnimation();
        this.mountAnimator = new MbacAnimation();
        this.stateAnimation = new MbacAnimation();
        markDirty();
    }

    /** Clears the effect timers and per-session counters that markDirty does not touch. */
    public void initStatus() {
        this.effectTimes.clear();
        this.skillLevelBoosts.clear();
        this.hitCount = 0;
        this.missCount = 0;
        this.killCount = 0;
        this.idleTimer = 0;
        this.statusFlags = 0;
    }

    public PlayerActor getMyPlayer() {
        return getInstance2();
    }

    /** True for this client's own player. */
    public boolean isSelf() {
        return this == getInstance2();
    }

    public void setDestination(float x, float z) {
        this.destination.x = x;
        this.destination.z = z;
        if (x == 0.0F && z == 0.0F) {
            this.autoMoving = false;
        }
    }

    public void setMoveVector(float x, float z) {
        this.moveVector.x = x;
        this.moveVector.y = z;
    }

    public void resetMovement() {
        setMoveVector(0.0F, 0.0F);
        setDestination(0.0F, 0.0F);
        clearReservedSkill();
        this.motionController.reset();
    }

    public void resetStance() {
        onPointerUp(AvatarAnimator.ActionType.NORMAL.ordinal(), AvatarAnimator.MotionType.STOP.ordinal());
        this.idleTimer = 0;
    }

    /**
     * Moves to moveTarget when the map lets the step through; a blocked step leaves the player
     * where it was.
     */
    public void applyMove() {
        float dx = this.moveTarget.x - this.transform.x;
        float dz = this.moveTarget.z - this.transform.z;
        if (this.ignoreWalls) {
            this.transform.x = this.moveTarget.x;
            this.transform.z = this.moveTarget.z;
        } else {
            tryMoveStep(dx, dz);
        }
        this.transform.y = this.transform.y * 0.5F + MapManager.getInstance().getHeight(this.transform.x, this.transform.z) * 0.5F;
    }

    /** applyMove with the height blended at blendRatio instead of halfway. */
    public void applyMoveInterpolated() {
        float dx = this.moveTarget.x - this.transform.x;
        float dz = this.moveTarget.z - this.transform.z;
        if (this.ignoreWalls) {
            this.transform.x = this.moveTarget.x;
            this.transform.z = this.moveTarget.z;
        } else {
            tryMoveStep(dx, dz);
        }
        float ground = MapManager.getInstance().getHeight(this.transform.x, this.transform.z);
        this.transform.y = this.transform.y * (1.0F - blendRatio) + ground * blendRatio;
    }

    public void updateCell(float x, float z) {
        NativeConnection.playerMove(x, z);
    }

    public boolean canMoveAttack() {
        return GameConfig.moveAttackMode == 1 && !isCasting();
    }

    public boolean isMovementLocked() {
        return this.lockState != 0 || isLocked();
    }

    public boolean isMoveBlocked() {
        return !isAlive() || BattleState.getInstance().isLocked();
    }

    public int getCurrentAction() {
        return this.body.getMotion();
    }

    private void reserveSkill(int slot, MotionManager.UseSkillSettings cast, int targetType, int targetId, boolean flag) {
        this.reservedSkillSlot = slot;
        this.reservedSkill = cast;
        this.reservedTargetType = targetType;
        this.reservedTargetId = targetId;
        this.reservedFlag = flag;
    }

    public void clearReservedSkill() {
        this.reservedSkillSlot = -1;
        this.reservedSkill = null;
        this.reservedTargetType = 0;
        this.reservedTargetId = -1;
        this.reservedFlag = false;
    }

    public void setMountMotion(MoveState state) {
        this.mountAnimator.setMode(state.ordinal());
        this.mountAnimator.setFrame(0.0F);
    }

    public void playAction(int motion) {
        this.body.setAction(-1, motion);
        this.body.setFrameTime(0.0F);
    }

    public boolean canRecover() {
        return isAlive();
    }

    public void stopCasting() {
        this.baseDuration = 0;
        this.castDuration = 0;
        SePlayer.getInstance().stopLoop();
        onPointerUp(this.body.weaponType, AvatarAnimator.MotionType.STOP.ordinal());
    }

    public void approachTarget(int mobId) {
        moveNextToMob(mobId);
    }

    public void loadSummon(int index) {
        summonPet(index);
    }

    public int getCurrentId() {
        return this.getAttackCount;
    }

    public boolean hasRequiredItem(int itemId, int minCount, String message) {
        return checkItemCount(itemId, minCount, message);
    }

    public int getStatusFlags(int index) {
        return (this.statusFlags >> (index * 8)) & 0xFFFF;
    }

    public int getBodyType() {
        return this.body.gender;
    }

    public void updateMotion() {
        this.body.updateFrame();
    }

    // Slot order used by validateEquipment.
    public void equipWeapon(int itemId) {
        equipMainWeapon(itemId);
    }

    public boolean equipArmor(int itemId) {
        return equipItem(itemId);
    }

    public void equipAdditional(int itemId) {
        this.equipIds[4] = itemId;
    }

    public void equipSpecial(int itemId) {
        this.equipIds[4] = itemId;
    }

    public void equipAvatarHead(int itemId) {
        equipHelmet(itemId);
    }

    public void equipAvatarBody(int itemId) {
        this.equipIds[6] = itemId;
    }

    public void equipAvatarAccessory(int itemId) {
        equipAccessory(itemId);
    }

    /** An empty main slot (0 to 2) is refilled with the default item, and true is returned. */
    public boolean resetEquipSlot(int slot) {
        if (this.equipIds[slot] == 0 && slot == 2) {
            this.equipIds[2] = 4001;
            return true;
        }
        return false;
    }

    public void refreshEquipment() {
        this.cachedIds = null;
        snapshotSlots();
    }

    public void sendStatus(int kind) {
        if (kind == 4) {
            sendEquipChange();
        }
    }

    public void refresh() {
        this.redraw();
    }

    // ---- Drawing passes named by GameScene ----

    public void drawAfterImage() {
        drawAfterImageEffect();
    }

    /** The avatar pressed flat onto the ground in black. */
    public void drawShadow() {
        if (!this.visible || !isAlive()) {
            return;
        }
        Vector3 flat = new Vector3(this.scale.x, 0.01F, this.scale.z);
        this.body.renderWithoutEffects(this.direction, flat, this.transform, 0xFF000000, this.body.getFrameTime());
    }

    public void updateCompanion() {
        MascotManager.getInstance().tickWithPosition();
    }

    public void drawCompanion() {
        MascotManager.getInstance().drawSlots();
    }

    public void drawCompanionLabel() {
        MascotManager.getInstance().flushPending(true);
    }

    /** Level as the status packet last set it (levelStat). */
    public int level;

    /** This player's id, as summons name their owner's slot. */
    public int getSlotId() {
        return getJobId();
    }

    /** Id mobs are tagged with when they are only shown to one player. */
    public int getChannelId() {
        return getJobId();
    }

    public boolean isOverlayVisible() {
        return this.visible;
    }

    public Vector3 getActor() {
        return this.transform;
    }

    public void sendChatMessage(String message) {
        sendMessage(message);
    }

    /** The emotion the body plays, as the shortcut bar names its slot. */
    public final MotionState motionState = new MotionState();

    public class MotionState {
        /** Id of the emotion entry playing, or -1. */
        public int getMotionId() {
            return body.getAnimationIndex();
        }

        /** The step of that emotion playing now; null when none plays. */
        public MotionManager.MotionEntry.MotionStep getMotion() {
            return body.currentFrameData();
        }
    }

    /** What the island screens keep of the player on entry: mode is its facing (yaw, degrees). */
    public static class StateInfo {
        public float mode;
    }

    public StateInfo getStateInfo() {
        StateInfo info = new StateInfo();
        info.mode = getRotation().y;
        return info;
    }
}
