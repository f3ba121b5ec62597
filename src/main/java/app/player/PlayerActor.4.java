package app.player;

import android.util.SparseIntArray;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;

import app.config.FrameTimer;
import app.config.GameConfig;
import app.field.MapManager;
import app.field.PathMover;
import app.island.CameraControl;
import app.island.ShadowMap;
import app.skill.BattleState;
import app.skill.CharacterStats;
import app.skill.ItemInventory;
import app.skill.MascotManager;
import app.skill.ShopItem;
import app.skill.SkillEntry;
import app.ui.CameraManager;
import app.ui.ChatLogView;
import app.ui.DamageTextManager;
import app.ui.EffectManager;
import app.ui.StatTimer;
import app.ui2.GuildQuestMenu;
import app.ui2.SettingsManager;
import audio.SePlayer;
import app.renbetra.ScriptManager;
import game.battle.BattleCharacter;
import game.battle.MobCache;
import geometry.TouchPoint;
import geometry.Vector3;
import app.config2.VicinageManager;

import java.util.List;

public class PlayerActor extends SceneObject {

    public static final int capacity = GameConfig.extendedEquipFlag;
    private int activeSkillId;
    private boolean autoAttack2;
    private int activeSkillId2;
    private Vector3 targetPosition;
    public float speedScale;
    public AfterImageEmitter animation;
    public short attackStat;
    public short bodyPart;
    public short agilityStat;
    private List entries;
    public short handPart;
    public short agility;
    public short mindStat;
    public short levelStat;
    private StatTimer statTimer;
    public short accessoryPart;
    private PathMover motionController;
    private int combatMode;
    private int attackCooldown2;
    private int castDelay;
    public AvatarAnimator body;
    private Attachment mainAttachment;
    private int castColumn;
    private Attachment subAttachment;
    private SparseIntArray skillLevels;
    private TouchPoint moveVector;
    private AttackPattern actionQueueRef;
    private int comboLevel;
    private int currentY;
    private SparseIntArray cooldowns;
    // Equipment item ids by slot.
    private int[] equipIds = new int[9];

    private CompleteListener.PendingCast lastHitInfo = null;
    private int pendingTargetId = -1;
    public int nextTargetId = -1;
    public int lastEventId = -1;
    private SkillEntry cachedSkill = null;
    public int comboCount = 0;
    public boolean chargingSkill = false;
    private int castDuration = 0;
    private int actionDelay = 0;

    private int idleTicks = 0;

    private float chargeAmount = 0;
    private boolean active = true;
    private boolean inBattle = false;
    private boolean disconnected = false;

    public void updateMovement2() {
        updateAutoBattle();
        // The position from before movement is kept so the shadow map can place and slide the
        // player by this frame's step only.
        Vector3 previous = position.clone();
        updateMovement();
        if (GameConfig.shadowMode == 1) {
            chargeAmount = ShadowMap.getInstance().placeNear(position, previous, chargeAmount);
            if (active) {
                float dx = position.x - previous.x;
                float dz = position.z - previous.z;
                ShadowMap.getInstance().slideMove(position, dx, dz);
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
                position, target.getPosition(), AvatarAnimator.weaponAttackFrames[body.weaponType] - attackCooldown2);
        SePlayer.getInstance().enqueue(AvatarAnimator.weaponSoundIds[body.weaponType],
                AvatarAnimator.weaponPowers[body.weaponType]);
        // With the event flag on, the weapon effect is layered a second time along with an extra
        // effect.
        if (BattleState.getInstance().hasEventFlag()) {
            EffectManager.getInstance().addLayeredEffect(body.weaponType + 1, 2, 2, position,
                    target.getPosition(),
                    AvatarAnimator.weaponAttackFrames[body.weaponType] - attackCooldown2);
            EffectManager.getInstance().addLayeredEffect(8001, 2, 2, position, target.getPosition(), 300);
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
        moveVector.add(CameraControl.getMode().getAngle().toward(rawZ));
        moveVector.add(CameraControl.getMode().getSideAngle().toward(rawX));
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
                        int dx = (int) (position.x - mob.getPosition().x);
                        int dz = (int) (position.z - mob.getPosition().z);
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
        moveVector.add(CameraManager.getPrimaryRig().getYAxis().scale(cy));
        moveVector.add(CameraManager.getPrimaryRig().getXAxis().scale(cx));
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
            EffectManager.getInstance().addEffectFromData(skill, position, target.getPosition(), 0.0f);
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
            EffectManager.getInstance().addEffectFromData(skill, position, target.getPosition(), 0.0f);
            SePlayer.getInstance().playItem(skill, 0);
        } else {
            CharacterStats skill = NativeConnection.getSkillData(skillId);
            ChatLogView.getInstance().addMessage(10, 0, skill.getName() + ISFramework.getString("skill_bikkuri"));
            EffectManager.getInstance().addEffectFromData(skill, position, target.getPosition(), 0.0f);
            SePlayer.getInstance().playItem(skill, 0);
        }
        // This always shows whatever damage is left after any split, even when it is 0.
        DamageTextManager.addCenteredText(target.getPosition(), damage, 0, (byte) 1, primaryFlag, secondaryFlag);
    }

    // Level-up effect at the player and its sound.
    public void playLevelUpEffect() {
        EffectManager.getInstance().addLayeredEffect(90, 1, 1, position, position, 1000);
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
        position.x = MapManager.getInstance().getTouchPoint().x;
        position.z = MapManager.getInstance().getTouchPoint().y;
        position.y = MapManager.getInstance().getSurfaceHeight(position.x, position.z);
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
                    body.setExtraItem(item.getItemId());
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
                && ScriptManager.getInstance().isBlockingUi());
    }
}
