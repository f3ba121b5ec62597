package app.player;

import android.content.SharedPreferences;
import android.util.SparseIntArray;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeGraphics;
import com.galnenia.iruna_alpha.SceneManager;

import app.renbetra.ScriptManager;
import app.config.FrameTimer;
import app.config.GameConfig;
import app.config2.FileSizeTable;
import app.config2.VicinageManager;
import app.field.MapManager;
import app.island.IslandConnectScene;
import app.island.IslandEditScene;
import app.island.IslandInvitScene;
import app.island.IslandScene;
import app.scene.GameScene;
import app.skill.BattleState;
import app.skill.CharaNameCache;
import app.skill.CharacterStats;
import app.skill.ItemInventory;
import app.skill.MascotManager;
import app.skill.PetStatData;
import app.skill.ShopItem;
import app.skill.SkillDispatcher;
import app.ui.ChatLogView;
import app.ui.EffectManager;
import app.ui.GlTextRenderer;
import app.ui.NpcLogWindow;
import app.ui.StatTimer;
import geometry.Vector3;
import java.util.LinkedList;

/**
 * Player-side actor: draws the avatar or a replacement model (transform mob, summoned pet,
 * guild-battle pattern), gates skill and equipment use, and persists login and rotation data to
 * SharedPreferences.
 */
public class PlayerActor extends SceneObject {
    private int actionId;
    private int activeState;
    private boolean isFlying;
    private int activeSkillId;
    private int delay;
    private int rangeLevel;
    public short hpStat;
    public AfterImageEffect animation;
    public short attackStat;
    public short bodyPart;
    public short agilityStat;
    public short handPart;
    public short agility;
    public short mindStat;
    public short levelStat;
    private StatTimer skillEffect;
    public short accessoryPart;
    public short actionType;
    public int bodyType;
    public int targetId2;
    private int frameTimer;
    public short accuracy;
    public short def;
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
    private int skillCounter;
    private int itemIndex;
    private int itemCounter;
    private int castDelay;
    private int combatMode;
    int skillType;
    public AvatarAnimator body;
    private int attackTimer;
    private MbacAnimation stateAnimation;
    private int stateLevel;
    private MbacAnimation attackPath;
    private int effectId;
    int hitFlag;
    private SparseIntArray skillLevels;
    private float chargeTime;
    private int activeSkill;
    private AttackPattern actionQueueRef;
    private int castState;
    private int comboLevel;
    private int currentY;
    private SparseIntArray cooldowns;
    private int[] equipIds = new int[9];
    private int lastAnim = -1;
    private int currentSkillId = -1;
    private boolean autoAttack3 = true;
    private boolean canAttack = true;
    private int attackMode = 3;
    private int moveMode3 = 1;
    private int getAttackCount = -1;
    private boolean autoAttack4 = false;
    private int castingSkill = -1;
    private SkillDispatcher dataRef = null;
    private int comboTimer = 0;
    public int effectMode = 0;
    private int castTimer = 0;
    private int cooldown2 = 0;
    private int castDuration = 0;
    private int actionDelay = 0;
    private int animTimer = 0;
    private int autoTimer = 0;
    private int frameValue = 0;
    private int actionTimer = 0;
    private int idleTimer2 = 0;
    CharacterStats currentSkill = null;
    int castTargetId = -1;
    private LinkedList actionQueue = new LinkedList<>();
    private int pendingState = 0;
    private boolean disconnected = false;

    public void savePrevLoginInfo() {
        // When login saving is disabled, nothing is written, not even the server or world.
        if (FileSizeTable.isLoginSaveDisabled()) {
            return;
        }
        SharedPreferences sharedPreferences = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("PREV_LOGIN_AVATAR_UUID", this.getJobId());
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
            this.stateAnimation.setPosition(this.position);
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
            this.attackPath.setPosition(this.position);
            this.attackPath.setDirection(this.direction);
            this.attackPath.setFrameSpeed((float)((double)FrameTimer.getFrameDelta() * 15.0D / 100.0D));
            this.attackPath.advanceLooping();
            GlTextRenderer.getGl().glPushMatrix();
            this.attackPath.update();
            GlTextRenderer.getGl().glPopMatrix();
        } else {
            int r = this.applyBuff(this.motionId);
            this.body.renderWith(this.position, this.direction, this.scale, r, 0, true);
            int index = this.body.takeAnimationRequest();
            // -1 means no animation effect was requested this frame.
            if (index != -1) {
                EffectManager.getInstance().addLayeredEffect(index, 1, 16, this.position, this.position, 0.0F);
            }
        }

        // The attack effect is not updated while the NPC log is open or any event or script is
        // running.
        if (!NpcLogWindow.getInstance().isVisible() && !ScriptManager.getInstance().isInEvent() && !ScriptManager.getInstance().isScriptRunning() && EffectManager.getInstance().containsSkipId(this.effectId)) {
            EffectManager.getInstance().updateAttackEffect(this.effectId, this.body, this.position, this.direction);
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
        // i must be a valid DrawMode ordinal, or values()[i] throws.
        switch(DrawMode.values()[i]) {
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

    public void moveTo(Vector3 position, Vector3 direction, float rotation) {
        this.body.updateFrame();
        this.body.renderScaled(position, direction, this.scale, -1, rotation);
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

    public void moveToWithSpeed(Vector3 position, Vector3 direction, float rotation, int speed) {
        this.body.updateFrame();
        this.body.renderWithItem(position, direction, this.scale, -1, rotation, speed);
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
            int r = this.applyBuff(this.motionId);
            this.body.renderDeco(this.position, this.direction, this.scale, r, 0);
        }

    }

    public void resetAnim() {
        this.body.restartIfIdle();
    }

    public int getMp() {
        return this.activeSkill;
    }

    public int getWeaponId2() {
        return GameConfig.petPartyEnabled == 0 ? -1 : this.actionQueueRef.getWeaponIdValue();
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
        return GameConfig.petPartyEnabled == 0 ? -1 : this.actionQueueRef.getArmorIdValue();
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

    public void setDirection(int value) {
        this.delay = value;
    }

    public int getAnimState() {
        return this.body.dressId;
    }

    public int getSubWeaponId2() {
        return GameConfig.petPartyEnabled == 0 ? 0 : this.actionQueueRef.getSubWeaponIdValue();
    }

    public void setEquipStats(short a, short b, short c, short d, short e, short f, short g, short h) {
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

    public void setStatus(short hp, short mp, short str, short dex, short inte, short vit, short luk, short lv, short state, short point) {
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
                    flag = SessionManager.current().getTargetLevel();
                    level = SessionManager.current().getTargetKind();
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
                    this.setMoveDirection(0.0F, 0.0F);
                    this.resetMoveState();
                }

                // These run whenever the avatar branch was entered, even if the range check
                // failed. The shared delay and the session's pending request are cleared either
                // way.
                getInstance().setDelay(-1);
                SessionManager.current().clearPending();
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
                NativeConnection.playerMove(this.position.x, this.position.z);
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
            if (getInstance().getJobId() == targetJobId) {
                owner = getInstance();
            } else {
                owner = VicinageManager.getInstance().getPlayer(targetJobId);
            }

            SceneObject target = null;
            // The target is found by comparing skillId with job ids, so skillId acts as the
            // target's job id here. It is also stored as the effect's type key below.
            if (getInstance().getJobId() == skillId) {
                target = getInstance();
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
        NativeConnection.playerMove(this.position.x, this.position.z);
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

    public enum MoveState {
        ATTACK,
        WALK,
        STOP
    }

    public enum DrawMode {
        Draw,
        Draw_Separation,
        DrawAfterImage
    }
}
