package app.player;

import android.util.SparseIntArray;

import app.config.BotDetector;
import app.config.FrameTimer;
import app.config.GameConfig;
import app.config.Logger;
import app.field.MapManager;
import app.field.PathMover;
import app.island.IslandManager;
import app.skill.BattleState;
import app.skill.CharacterStats;
import app.skill.DataHandle;
import app.skill.ItemInventory;
import app.skill.MascotManager;
import app.skill.ShopItem;
import app.ui.ChatLogView;
import app.ui.EffectManager;
import app.ui2.ShortcutManager;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import app.renbetra.ScriptManager;
import game.battle.MobCache;
import geometry.TouchPoint;
import geometry.Vector3;
import audio.SePlayer;
import app.config2.VicinageManager;

import java.util.ArrayList;
import java.util.List;

public class PlayerActor extends SceneObject {
    private static int lastTargetId = -1;
    public static final int LEVEL_MARKER_ID = GameConfig.equipExtension;
    private static float lerpRate = 0.2f;

    public enum MoveState {
        ATTACK,
        WALK,
        STOP
    }

    private int activeSkillId;
    public boolean autoAttack;
    private boolean autoAttack2;
    private int activeSkillId2;
    private Vector3 targetPosition;
    public float speedScale;
    public AfterImageEmitter animation;
    public short bodyPart;
    private List actionList;
    public short actionType;
    public short attackPower;
    public short luk;
    private PathMover motionController;
    public short agi;
    public short accuracy;
    public short def;
    public short damageType;
    private int combatMode;
    private int skillId;
    private int castDelay;
    private int castSlot;
    public AvatarAnimator body;
    private int actionTimer;
    private AavCharacter animator;
    private int castColumn;
    private boolean blockedFlag;
    private int effectId;
    int hitFlag;
    private Vector3 nextPos;
    private TouchPoint moveVector;
    private AttackPattern actionQueueRef;
    private int comboLevel;
    private SparseIntArray cooldowns;
    public boolean ignoreWalls = false;
    private int[] equipIds = new int[9];
    private int[] cachedIds = null;
    private int currentSkillId = -1;
    private CompleteListener.PendingCast lastHitInfo = null;
    private boolean canAttack = true;
    private int getAttackCount = -1;
    private int castingSkill = -1;
    private DataHandle dataRef = null;
    private int castTimer = 0;
    private int attackCount = 0;
    private int delayMs = 0;
    private int baseDuration = 0;
    private int castDuration = 0;
    private float chargeAmount = 0.0f;
    public int actionType2 = -1;
    private List pendingEffects = new ArrayList<>();
    private Vector3 cachedTarget = null;
    private boolean inBattle = false;
    private boolean disconnected = false;

    // Returns 1 when moved on both axes, 2 when moved along z only, 3 when moved along x only, 0 when blocked.
    private int tryMoveStep(float nextX, float nextZ, float offsetX, float offsetZ) {
        float bottomLimit;
        float topLimit;
        // The offsets shift the probed point beyond the step itself. stepTowardTarget uses them to
        // look past a blocked cell.
        float nextX2 = position.x + nextX + offsetX;
        float nextZ2 = position.z + nextZ + offsetZ;
        // A plain step with no offset accepts any floor height from 0 up to 25.5. A probing step
        // only accepts heights within step height plus 0.5 of the current y, so probing cannot
        // jump onto a much higher or lower floor.
        if (offsetX == 0.0f && offsetZ == 0.0f) {
            bottomLimit = 0.0f;
            topLimit = 25.5f;
        } else {
            topLimit = (position.y + actionQueueRef.getStepHeight()) + 0.5f;
            bottomLimit = (position.y - actionQueueRef.getStepHeight()) - 0.5f;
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
            position.x = nextX2;
            position.z = nextZ2;
            // y moves halfway toward the new floor height on each step, which smooths climbs.
            // Going from 2.0 to a floor of 3.0 gives 2.5, then 2.75 on the next step.
            position.y = (position.y * 0.5f) + (nextPos.y * 0.5f);
            return 1;
        }
        if (GameConfig.heightMode == 1) {
            nextPos.y = MapManager.getInstance().getCeilingHeight(position.x, nextZ2, 0.1f);
        } else {
            nextPos.y = MapManager.getInstance().getRampHeight(position.x, nextZ2, 0.1f);
        }
        if (nextPos.y < 25.5f && topLimit >= nextPos.y && bottomLimit <= nextPos.y) {
            position.z = nextZ2;
            position.y = (position.y * 0.5f) + (nextPos.y * 0.5f);
            return 2;
        }
        if (GameConfig.heightMode == 1) {
            nextPos.y = MapManager.getInstance().getCeilingHeight(nextX2, position.z, 0.1f);
        } else {
            nextPos.y = MapManager.getInstance().getRampHeight(nextX2, position.z, 0.1f);
        }
        if (nextPos.y < 25.5f && topLimit >= nextPos.y && bottomLimit <= nextPos.y) {
            position.x = nextX2;
            position.y = (position.y * 0.5f) + (nextPos.y * 0.5f);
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

    public boolean isAnimationFinished() {
        CompleteListener.WalkPath.PathState frame = this.body.currentFrameData();
        if (frame == null) {
            return true;
        }
        return frame.looped && frame.finished;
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
            app.ui.EffectManager.getInstance().addLayeredEffect(skill.getRange(), 1, 2, this.position, this.position, 300.0f);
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
            this.castDelay = SessionManager.getInstance().getTargetId();
        } else if (this.castTimer <= 0 && this.baseDuration <= 0 && this.combatMode == 0) {
            this.combatMode = order;
            this.skillId = transformId;
            BotDetector.getInstance().recordMove();
        } else if (this.canAttack) {
            app.ui.ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("not_reused"));
        }
        resetMoveState();
        SessionManager.getInstance().setTargetLock(false);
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
            this.targetPosition.x = this.position.x;
            this.targetPosition.z = this.position.z;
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
            if (Vector3.distance(this.targetPosition, this.position) < 0.5d) {
                SceneObject target = MobCache.getInstance().lookupMob(SessionManager.getInstance().getTargetId());
                if (target != null) {
                    this.targetPosition.x = target.getInstance().x;
                    this.targetPosition.z = target.getInstance().z;
                } else {
                    this.targetPosition.x = this.position.x;
                    this.targetPosition.z = this.position.z;
                    this.autoAttack2 = false;
                }
            }
            TouchPoint vec = this.moveVector;
            vec.x = this.targetPosition.x - this.position.x;
            vec.y = this.targetPosition.z - this.position.z;
        }
        // With no movement left, the player settles onto the terrain height. Walk animations
        // switch to stop, and an attack pose returns to stop once its frame passes hitFlag.
        if (this.moveVector.x == 0.0f && this.moveVector.y == 0.0f) {
            this.autoAttack2 = false;
            setPendingMove(0.0f, 0.0f);
            this.nextPos.y = IslandManager.getInstance().getPrimaryImage().getHeightAt(this.position.x, this.position.z);
            if (this.nextPos.y < 25.5f) {
                this.position.y = (this.position.y * 0.5f) + (this.nextPos.y * 0.5f);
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
            this.nextPos.x = this.position.x + (this.moveVector.x * tick);
            this.nextPos.z = this.position.z + (this.moveVector.y * tick);
            this.nextPos.y = IslandManager.getInstance().getPrimaryImage().getSmoothHeight(this.nextPos.x, this.nextPos.z, 0.1f);
            // This uses the same wall rule as tryMoveStep: try both axes first, then z only, then
            // x only. Only the first try honours ignoreWalls.
            if (this.nextPos.y < 25.5f || this.ignoreWalls) {
                this.position.x = this.nextPos.x;
                this.position.z = this.nextPos.z;
                this.position.y = (this.position.y * 0.5f) + (this.nextPos.y * 0.5f);
            } else {
                this.nextPos.y = IslandManager.getInstance().getPrimaryImage().getSmoothHeight(this.position.x, this.nextPos.z, 0.1f);
                if (this.nextPos.y < 25.5f) {
                    this.position.z = this.nextPos.z;
                    this.position.y = (this.position.y * 0.5f) + (this.nextPos.y * 0.5f);
                } else {
                    this.nextPos.y = IslandManager.getInstance().getPrimaryImage().getSmoothHeight(this.nextPos.x, this.position.z, 0.1f);
                    if (this.nextPos.y < 25.5f) {
                        this.position.x = this.nextPos.x;
                        this.position.y = (this.position.y * 0.5f) + (this.nextPos.y * 0.5f);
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
        float distX = this.nextPos.x - this.position.x;
        float distZ = this.nextPos.z - this.position.z;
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
            Vector3 before = new Vector3(this.position.x, this.position.y, this.position.z);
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
                distX -= this.position.x - before.x;
                distZ -= this.position.z - before.z;
                switch (moveResult) {
                    case 1:
                        // A full step after earlier blocks means a detour was taken. If the map
                        // reports the area between the two points as clear, the position goes back
                        // to the saved safe spot. Otherwise the detour is recorded as a segment.
                        // Either way the walk ends here.
                        if (blockedCount > 0) {
                            if (MapManager.getInstance().getMapData().isAreaClear((int) before.x, (int) before.z, (int) this.position.x, (int) this.position.z)) {
                                this.position = safe.clone();
                                return;
                            }
                            this.actionQueueRef.addSegment(true, before, this.position);
                            return;
                        }
                        break;
                    case 2:
                        if (blockedCount == 0) {
                            safe = this.position.clone();
                        } else if (blockedCount >= 2) {
                            this.position = safe.clone();
                            return;
                        }
                        // A cached height of -1 at the blocked axis's target cell makes the next
                        // try probe one unit further in that direction. With no distance left on
                        // that axis there is nothing to probe, so the walk stops.
                        if (MapManager.getInstance().getMapData().getCachedHeight(this.position.x + moveX + offsetX, this.position.z) == -1.0f) {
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
                            safe = this.position.clone();
                        } else if (blockedCount >= 2) {
                            this.position = safe.clone();
                            return;
                        }
                        if (MapManager.getInstance().getMapData().getCachedHeight(this.position.x, this.position.z + moveZ + offsetZ) == -1.0f) {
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
                    TouchPoint vec = new TouchPoint(this.position.x, this.position.z);
                    this.actionList.add(vec);
                }
                continue;
            }
            if (blockedCount == 0) {
                safe = this.position.clone();
            } else if (blockedCount >= 2) {
                this.position = safe.clone();
                return;
            }
            // Both axes are blocked. If the probed cell has a real cached height, the obstacle is
            // taken as final and the loop stops. Otherwise both offsets grow by one unit toward
            // the target and the step is retried.
            if (MapManager.getInstance().getMapData().getCachedHeight(this.position.x + moveX + offsetX, this.position.z + moveZ + offsetZ) != -1.0f) {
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
        SessionManager.getInstance().clearTarget();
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
}
