package app.player;

import android.content.SharedPreferences;
import android.util.Log;

import app.config.ActivityMonitor;
import app.config.CrashReporter;
import app.config.FrameTimer;
import app.config.GameConfig;
import app.config.ReportConfig;
import app.config2.VicinageManager;
import app.field.MapManager;
import app.field.PathMover;
import app.game.GameStatus;
import app.skill.BattleState;
import app.skill.CharaNameCache;
import app.skill.CharacterStats;
import app.skill.EffectScheduler;
import app.skill.ItemInventory;
import app.skill.PlayerProfile;
import app.skill.ShopItem;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;

import game.battle.BattleCharacter;
import game.battle.MobCache;

import geometry.TouchPoint;
import geometry.Vector3;

import java.util.ArrayList;
import java.util.List;

public class PlayerActor extends SceneObject {
    private static float heightBlend = 0.2F;
    private int targetId;
    private int statusCode;
    private boolean autoMoving;
    private int petId;
    private Vector3 destination;
    public float speedScale;
    public short actionType;
    private List effectList;
    private double knockTimer;
    public short bodyPart;
    public int combatMode;
    public int castColumn;
    private int sequenceNo;
    private ArrayList allowedMotions;
    private PathMover pathMover;
    public short partType;
    private int lockState;
    private int cooldown;
    private int jobId;
    private int reservedSkillSlot;
    public BoneNode body;
    private int reservedTargetType;
    private ActionController petAnimator;
    private int reservedTargetId;
    private ActionController mountAnimator;
    private boolean reservedFlag;
    private int charaId;
    int petOffset;
    private Vector3 moveTarget;
    private TouchPoint moveVector;
    private StateNotifier stateNotifier;
    private PlayerProfile profile;
    public boolean initialized = false;
    private int[] equipIds = new int[9];
    private int[] cachedIds = null;
    private SkillQueue.PendingCast reservedSkill = null;
    private boolean enabled = true;
    private int mountId = -1;
    private char faceKey = '\0';
    public boolean knockActive = false;
    public int actionCount = 0;
    private int stepCount = 0;
    private int skillLock = 0;
    private int comboCount = 0;
    private int statusFlags = 0;
    private int hitCount = 0;
    private int missCount = 0;
    private int killCount = 0;
    CharacterStats currentSkill = null;
    private int idleTimer = 0;
    private List queuedEffects = new ArrayList<>();
    private Vector3 cachedTarget = null;
    private boolean pendingFlag = false;

    public enum MoveState {
        ATTACK,
        WALK,
        STOP
    }

    public void updateMove() {
        if (isMovementLocked()) {
            // When movement is locked, a walking body with a weapon kind from NORMAL to THROW is
            // forced to STOP and the idle timer restarts.
            if (body.getWeaponKind() >= BoneNode.WeaponKind.NORMAL.ordinal() && body.getWeaponKind() <= BoneNode.WeaponKind.THROW.ordinal()
                    && body.getAction() == BoneNode.PlayerAction.WALK.ordinal()) {
                setAction(-1, BoneNode.PlayerAction.STOP.ordinal());
                idleTimer = 0;
                return;
            }
        } else {
            if (!autoMoving && !body.isCancelable() && body.getAction() >= BoneNode.PlayerAction.ATTACK.ordinal()) {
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
                    if (Vector3.distance(dest, this.position) < 0.5) {
                        SceneObject target = MobCache.getInstance().lookupMob(SessionManager.getCurrent().getSelectedId());
                        if (target != null) {
                            destination.x = target.getPosition().x;
                            destination.z = target.getPosition().z;
                        } else {
                            if (autoMoving) {
                                MapManager map = MapManager.getInstance();
                                // An auto-move snaps onto its destination only when the floor
                                // height there is below 25.5.
                                if (map.getFloorHeight(destination.x, destination.z, false) < 25.5F) {
                                    this.position.x = destination.x;
                                    this.position.z = destination.z;
                                }
                            }
                            destination.x = this.position.x;
                            destination.z = this.position.z;
                            autoMoving = false;
                        }
                    }
                    moveVector.x = destination.x - this.position.x;
                    moveVector.y = destination.z - this.position.z;
                    if (!autoMoving) {
                        // 持有技能 7503 时，接近目标超过 1 秒触发闪光击退特效
                        if (lockState == 0 && BattleState.getInstance().getSkillPower(7503) > 0 && body.mode == 5) {
                            // knockTimer adds up frame time in milliseconds. The effect fires once
                            // more than 1000 ms have passed while within 14 units of the
                            // destination. The timer then restarts.
                            if ((knockTimer += FrameTimer.getFrameDelta()) > 1000.0 && Vector3.distance(destination, this.position) < 14.0) {
                                SceneObject target = MobCache.getInstance().lookupMob(SessionManager.getCurrent().getSelectedId());
                                if (target != null) {
                                    getMyPlayer().getPosition().clone();
                                    float distance = (float) target.getPosition().subtract(this.position).length();
                                    float yaw = getMyPlayer().getRotation().y;
                                    knockActive = true;
                                    VicinageManager.getInstance()
                                            .addEffect(getCharaId(), 700, EffectScheduler.EffectType.EFFECT_FLASH_KNOCK, this.position, distance - 1.0F, yaw, 0.0F,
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
                        SkillQueue.PendingCast cast = this.reservedSkill;
                        // A reserved skill fires only once movement has stopped and the target is
                        // in range. It is cleared either way, so it is tried only once.
                        if (cast != null && checkSkillRange(skillSlot, cast, reservedTargetType, reservedTargetId, false, reservedFlag)) {
                            useSkill(this.reservedSkillSlot, false, reservedFlag, reservedTargetType, reservedTargetId);
                        }
                        clearReservedSkill();
                        return;
                    }
                    autoMoving = false;
                    setDestination(0.0F, 0.0F);
                    moveTarget.y = MapManager.getInstance().getHeight(this.position.x, this.position.z);
                    // With heightSmoothMode 1, a ground height of 25.5 or more leaves y unchanged.
                    // Otherwise y moves halfway toward the ground each frame.
                    if (GameConfig.heightSmoothMode == 1) {
                        float groundHeight = moveTarget.y;
                        if (groundHeight < 25.5F) {
                            this.position.y = this.position.y * 0.5F + groundHeight * 0.5F;
                        }
                    } else {
                        this.position.y = this.position.y * 0.5F + moveTarget.y * 0.5F;
                    }
                    int action = body.getAction();
                    BoneNode.PlayerAction stop = BoneNode.PlayerAction.STOP;
                    if (action == stop.ordinal()) {
                        if (body.getWeaponKind() == BoneNode.WeaponKind.NORMAL.ordinal()) {
                            if (!GameStatus.getInstance().isRestricted()) {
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
                    } else if (body.getWeaponKind() >= BoneNode.WeaponKind.NORMAL.ordinal() && body.getWeaponKind() <= BoneNode.WeaponKind.THROW.ordinal()
                            && body.getAction() == BoneNode.PlayerAction.WALK.ordinal()) {
                        setAction(-1, stop.ordinal());
                        idleTimer = 0;
                    }
                    if (isSelf()) {
                        stateNotifier.notifyState(3);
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
                            rotation.y = (float) Math.toDegrees(Math.atan2(moveVector.x, moveVector.y)) + 360.0F;
                            float length = (float) this.moveVector.length();
                            // The frame delta is capped at 100 ms, so one step moves at most 100 ×
                            // 0.00765625 = 0.765625 units. Dividing by the vector length turns
                            // moveVector × step into that distance. For example, a length of 10
                            // and a 16 ms frame give step 0.01225, a move of 0.1225 units.
                            float step = (float) (Math.min(FrameTimer.getFrameDelta(), 100.0) * 0.00765625) / length;
                            float speedBuff;
                            if (!GameStatus.getInstance().isFixedSpeed()) {
                                boolean specialArea = MobCache.getInstance().isSpecialArea();
                                // The -100 default stays whenever a buff reads below -100, so such
                                // a value stops movement rather than reversing it.
                                speedBuff = -100.0F;
                                float buff;
                                if (!specialArea && !GameStatus.getInstance().isRestricted()) {
                                    buff = GameStatus.getInstance().getStatus().getBuffValue(139) + 0.0F;
                                    if (!(buff < -100.0F)) {
                                        speedBuff = buff;
                                    }
                                } else if (!MobCache.getInstance().isSpecialArea()) {
                                    // In a restricted state outside the special area, buffs are
                                    // ignored and speed is normal.
                                    speedBuff = 0.0F;
                                } else {
                                    buff = GameStatus.getInstance().getStatus().getBuffValue(149) + 0.0F;
                                    if (!(buff < -100.0F)) {
                                        speedBuff = buff;
                                    }
                                }
                                if (!GameStatus.getInstance().isRestricted()) {
                                    step *= speedScale;
                                }
                            } else {
                                speedBuff = 0.0F;
                            }
                            // A speedBuff of -100 gives rate 0, so the player does not move. A
                            // buff of 50 gives rate 1.5, and 0 gives normal speed.
                            float rate = (speedBuff + 100.0F) / 100.0F;
                            moveTarget.x = this.position.x + moveVector.x * step * rate;
                            moveTarget.z = this.position.z + moveVector.y * step * rate;
                            // Interpolated movement applies only to this client's own player.
                            // Other actors use applyMove.
                            if (GameConfig.interpolatedMoveMode == 1 && isSelf()) {
                                applyMoveInterpolated();
                            } else {
                                applyMove();
                            }
                            if (GameConfig.moveAttackMode == 1) {
                                if ((!canMoveAttack() || !body.isAttackMotion()) && !body.isMoving()) {
                                    setAction(-1, BoneNode.PlayerAction.WALK.ordinal());
                                }
                            } else if (!body.isMoving()) {
                                setAction(-1, BoneNode.PlayerAction.WALK.ordinal());
                            }
                            if (petId > 0) {
                                petAnimator.setMode(MoveState.WALK.ordinal());
                            }
                            if (isSelf()) {
                                stateNotifier.notifyState(4);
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
                Vector3 oldPos = this.position.clone();
                applyMove();
                Vector3 pos = this.position;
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
        return getCurrentAction() != BoneNode.PlayerAction.CASTING.ordinal() || body.getMotionId() == 26;
    }

    public void loadPet() {
        if (petId >= 0) {
            // petOffset is the value returned by setImageData, times 15.
            petOffset = petAnimator.setImageData("pet.zip", "pet/mob_" + petId + ".d4d", 0, 2.0F) * 15;
            petAnimator.setMode(MoveState.STOP.ordinal());
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void warpTo(Vector3 target) {
        moveTarget = target.clone();
        applyMove();
        Vector3 grounded = SceneObject.snapToGround(this.position);
        Vector3 pos = this.position;
        // Grounded x and z are written before updateCell so the cell matches the new position.
        float x = pos.x = grounded.x;
        pos.y = grounded.y;
        updateCell(x, pos.z = grounded.z);
        int myCharaId = getMyPlayer().getCharaId();
        // If the grounded position is 25.5 or higher, the saved position and, if present, the
        // saved rotation are restored. The saved position is cleared in every case.
        if (this.position.y >= 25.5F) {
            Vector3 savedPos = BattleState.getInstance().getSavedPosition(myCharaId);
            if (savedPos != null) {
                Vector3 current = this.position;
                current.x = savedPos.x;
                current.y = savedPos.y;
                current.z = savedPos.z;
                Vector3 savedRot = BattleState.getInstance().getSavedRotation(myCharaId);
                if (savedRot != null) {
                    rotation = savedRot;
                }
            }
        }
        BattleState.getInstance().clearSavedPosition(myCharaId);
    }

    public void setProfile(PlayerProfile profile) {
        this.profile = profile;
    }

    public boolean checkSkillRange(int slot, SkillQueue.PendingCast cast, int targetType, int targetId, boolean checkOnly, boolean flag) {
        if (cast == null) {
            return false;
        }
        try {
            if (skillLock > 0) {
                return false;
            }
            CharacterStats skill = NativeConnection.getSkillData(cast.skillId);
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
                float distance = (float) target.getPosition().subtract(position).length();
                // Distance is truncated before the comparison. For example, 5.9 against a range of
                // 5 counts as in range.
                if ((int) distance > skill.getRange()) {
                    body.setChasing(true);
                    // lookAt has just set rotation.y, so the approach point is distance minus
                    // range along the line to the target.
                    Vector3 approach = Vector3.moveAlong(position, rotation.y, distance - skill.getRange());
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
                CrashReporter.report(new Exception(), fix + " " + log);
                return true;
            }
        } catch (Exception ex) {
            CrashReporter.report(ex, "EQP_ERR");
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
        return CharaNameCache.getInstance().getName(super.getKind(), charaId);
    }

    public void resetBody() {
        BoneNode current = body;
        if (current != null) {
            current.reset();
        }
    }

    public void playMotion(int motion) {
        // In local-only mode, motions 2, 3 and 5 play local actions and other values do nothing.
        // Nothing is sent to the server.
        if (GameStatus.getInstance().getStatus().isLocalOnly()) {
            if (motion != 2) {
                if (motion != 3) {
                    if (motion != 5) {
                        return;
                    }
                    playAction(BoneNode.PlayerAction.USE_SKILL.ordinal());
                    return;
                }
                body.setAction(-1, BoneNode.PlayerAction.KNOCK_DOWN.ordinal());
                body.setFrame(0.0F);
                return;
            }
            playAction(BoneNode.PlayerAction.ATTACK.ordinal());
            return;
        }
        idleTimer = 0;
        Vector3 pos = this.position;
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
}
