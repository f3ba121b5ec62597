/*
 * Drives one battle actor (a mob, or an effect sprite that reuses the same class) on top of the
 * base animation object, frame by frame. advanceLooping runs the timers, then movement (straight
 * walking or the flag-driven rules picked by updateMotion), then a handler for the current State.
 * hitTest, reached through the draw overloads, advances the base animation, projects the actor to
 * the screen into prevPosition, culls it and draws it. drawRangeIndicator and hitTestRange read
 * that prevPosition, so they are only current after the same frame's draw. moveTarget and
 * remainingMoveTime are set by the setters, moveToward and moveTo, and are consumed by updateMove,
 * updateFlaggedMove and finishMove.
 */
package game.battle;

import android.util.Log;
import android.util.SparseIntArray;

import app.config.FrameTimer;
import app.config.GameConfig;
import app.config2.VicinageManager;
import app.field.MapManager;
import app.player.AvatarAnimator;
import app.player.FieldCharacter;
import app.player.MbacAnimation;
import app.player.PlayerActor;
import app.player.SceneObject;
import app.skill.BattleState;
import app.skill.SkillData;
import app.ui.CameraManager;
import app.ui.EffectManager;
import app.ui.GaugeBar;
import app.ui.GlTextRenderer;
import app.ui.HitSprite;
import app.ui.SpriteManager;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeGraphics;
import geometry.Geometry;
import geometry.TouchPoint;
import geometry.Vector3;
import java.util.ArrayList;
import java.util.Collections;
import motion.MotionSync;
import audio.SePlayer;

/**
 * The base class's mode holds an Action ordinal, and frame counts 15 units per motion frame. Both
 * applyAction and setLoopState multiply the motion's frame count by 15 to get maxFrame.
 */
public class BattleCharacter extends MbacAnimation {

  /**
   * Only CREATE, NORMAL, LOST and SKILL1 have handlers in advanceLooping. SKILL2 to SKILL4 fall
   * through to the default case and do nothing each frame.
   */
  enum State {
    STATE_CREATE,
    STATE_NORMAL,
    STATE_LOST,
    STATE_SKILL1,
    STATE_SKILL2,
    STATE_SKILL3,
    STATE_SKILL4
  }

  /**
   * Ordinals double as mode values. applyAction indexes values() with getMode(), so mode must lie
   * in 0..4 whenever that method runs.
   */
  public enum Action {
    ATTACK,
    WALK,
    STOP,
    BOSS_DEAD,
    BOSS_ATTACK
  }

  /**
   * The two tiers pick the decay rate used by tickSpeedF and tickSpeedG: 215 and up decays at 3%,
   * 177 to 214 at 1%, and anything lower at 0.5% per tick.
   */
  private final int tierHigh = 215;
  private final int tierMid = 177;
  private final float rateHigh = 0.03f;
  private final float rateMid = 0.01f;
  private final float rateLow = 0.005f;
  BattleCharacter.State state;
  /**
   * Only x and z are read or written by the movement code, and y is ignored. setMoveTargetPoint
   * stores the caller's vector itself, so later setPosition calls write into that object.
   */
  Vector3 moveTarget;
  /**
   * Counted up by updateDelayTimer while the actor is LOST, and the fade only starts once it is
   * positive. The constructor's -1500 delays the fade by 1500 units of frame delta when LOST is
   * reached without reset(), which sets it to 0.
   */
  private float hitTimer;
  /**
   * A screen-space ring sized by depth and rangeK. It is used both for touch picking in
   * hitTestRange and for drawing in drawRangeIndicator.
   */
  private HitSprite hitSprite;
  /**
   * Time left to reach moveTarget, in frame-delta units. The movers close the gap by
   * delta/remaining each frame, so the actor arrives as this reaches zero.
   */
  private float remainingMoveTime;
  /**
   * Bit mask tested by the hasFlag* methods. Bit 8 (hasFlagH) forces the knock-down motion in
   * applyAction for every action except WALK.
   */
  private int stateFlags;
  /**
   * Movement bits: 1 keeps the facing while moving, 2 keeps the height off the ground snap, 4
   * plays attackAction on arrival when loopState is 1, 8 faces the player, and 0x10 or 0x20 align
   * the facing with the camera (see updateFlaggedMove).
   */
  private byte moveFlags;
  /**
   * Animation speed factor, applied only when GameConfig.variableAnimSpeed is nonzero. It is set
   * through setCounterValue, and a negative value plays the clip backwards.
   */
  private int speedMultiplier;
  private boolean finishSpritesOnLost;
  /**
   * Bit 8 locks turning in startAttack. Bit 512 makes hitTest skip its screen and distance
   * culling.
   */
  private int statusA;
  /**
   * While delayTime is positive and delayId is not -1, updateDelayTimer spends the delay and holds
   * the fade timer.
   */
  private int delayId;
  private float delayTime;
  private String label;
  /**
   * Keyed integers that decay toward 0 by the frame delta when GameConfig.effectDecayEnabled is 1.
   * setEffect packs two values into one entry.
   */
  private SparseIntArray effectValues;
  /**
   * Base-animation speed per 100 units of frame delta, applied in hitTest: 15 normally, 45 in
   * skill mode, and 0 once the fade starts.
   */
  private int moveSpeed;
  private float knockbackOffset;
  /**
   * Holds [current step, total steps] for applyKnockbackStep; knockbackOffset is the height above
   * the ground that the knockback ends at.
   */
  private int[] knockbackStep;
  /**
   * Activity flag. markDirty and setActive(true) set it; reset and the end-of-clip loop modes
   * clear it. Movement, picking and isTargetable only act while it is set.
   */
  private boolean attacking;
  private int hitCount;
  private int timerJ;
  private int counterId;
  private int timerK;
  private int targetY;
  /**
   * Value from 0 to 255. It feeds the special gauge and scales counterId in getDamage.
   */
  private int alpha;
  /**
   * 0 matches every pair of ids in isTargetIn.
   */
  private int targetZ;
  private int levelL;
  private int targetId;
  private int attackerId;
  private int displayId;
  /**
   * Accumulates frame delta. Each time it passes 1000, both speed values decay once and the timer
   * restarts from 0, so any excess over 1000 is dropped.
   */
  private int statTimer;
  private int speedF;
  private int speedG;
  private float speedAccumF;
  private float speedAccumG;
  private boolean paused;
  private int element;
  /**
   * setRangeK keeps this at 1 or more, but it stays 0 until that setter is first called.
   * updateRangeIndicator widens the ring by half of this value per unit.
   */
  private int rangeK;
  private boolean special;
  private GaugeBar specialBar;
  private MbacAnimation attackAreaEffect;
  /**
   * Counts up to attackTimerMax. The counter bar shows while it is above 0, and the area effect
   * shows once it reaches effectTrigger.
   */
  private int attackTimer;
  private int attackTimerMax;
  private boolean startEffectPlayed;
  private GaugeBar attackTimerBar;
  /**
   * Action ordinal switched to when a clip ends in loop mode 0 or 3, or on arrival with move bit 4
   * set. The default 2 is the STOP ordinal.
   */
  private int attackAction;
  /**
   * This field and the sound and effect fields below are overwritten by applySkillData at each
   * startAttack; the constructor values only apply before the first attack.
   */
  private int soundId;
  private int soundVolume;
  private int effectId;
  /**
   * Passed to drawFrame and negated by isShowing. markDirty sets it, and the start of the fade
   * clears it.
   */
  boolean hidden;
  private int effectDelay;
  private int soundId2;
  private int effectRadius;
  private int effectTrigger;
  private boolean skillMode;
  private int skillId;
  private int actionParam;
  /**
   * Guards doubleScale so the scale is doubled once. markDirty clears it.
   */
  private boolean doubled;
  private int id;

  /**
   * Some fields are assigned twice here; the later assignment wins, and the values match. The ring
   * sprite starts at half alpha, and the actor starts in STATE_CREATE and inactive.
   */
  public BattleCharacter() {
    this.soundId = 101;
    this.soundVolume = 300;
    this.effectId = 101;
    this.effectDelay = 500;
    this.soundId2 = 102;
    this.speedMultiplier = 1;
    this.finishSpritesOnLost = false;
    this.paused = false;
    this.statTimer = 0;
    this.speedAccumF = 0;
    this.speedAccumG = 0;
    this.attackerId = 0;
    this.timerK = 0;
    this.skillMode = false;
    this.attackTimerBar = null;
    this.startEffectPlayed = false;
    this.attackAreaEffect = null;
    this.special = false;
    this.specialBar = null;
    this.skillId = -1;
    this.actionParam = 2;
    this.hitTimer = -1500.f;
    this.moveSpeed = 15;
    this.knockbackOffset = 0.0f;
    this.knockbackStep = new int[]{0, 0};
    this.attackAction = 2;
    this.targetY = 0;
    this.targetZ = 0;
    this.targetId = 0;
    this.alpha = 255;
    this.name = null;
    this.hitCount = 0;
    this.attacking = false;
    this.state = BattleCharacter.State.STATE_CREATE;
    this.moveTarget = new Vector3();
    this.hitSprite = new HitSprite();
    this.hitSprite.setAlpha(127);
    this.hitSprite.setEnabled(true);
    this.remainingMoveTime = 0;
    this.stateFlags = 0;
    this.moveFlags = 0;
    this.speedMultiplier = 1;
    this.statusA = 0;
    this.delayId = -1;
    this.delayTime = 0.f;
    this.label = "";
    this.effectValues = new SparseIntArray();
    this.skillMode = false;
    this.attackTimerMax = 0;
    this.attackTimer = 0;
    this.attackTimerBar = null;
    this.startEffectPlayed = false;
    this.special = false;
    this.specialBar = null;
    this.skillId = -1;
    this.doubled = false;
  }

  /**
   * Same rule as updateCreateState: once frame passes 240, the actor enters NORMAL with mode 2
   * (STOP) and rewinds to minFrame.
   */
  private void updateSkill1State() {
    if (this.frame > 240.f) {
      this.state = BattleCharacter.State.STATE_NORMAL;
      this.mode = 2;
      this.frame = (float) this.minFrame;
    }
  }

  /**
   * Maps this actor's action onto a shared avatar animator, where BOSS_DEAD shows as knock-down
   * and BOSS_ATTACK as critical. The knock-down motion holds loopState 1 so it does not return to
   * attackAction. Only drawAttackEffect calls this, on the player's body animator.
   */
  private void applyAction(AvatarAnimator animator) {
    BattleCharacter.Action action = BattleCharacter.Action.values()[super.getMode()];
    animator.setLoop(true);
    animator.setActionType(animator.getDefaultActionType());
    int motion;

    switch (action) {
      case ATTACK:
        motion = AvatarAnimator.MotionType.ATTACK.ordinal();
        break;
      case WALK:
        motion = AvatarAnimator.MotionType.WALK.ordinal();
        break;
      case STOP:
        motion = AvatarAnimator.MotionType.STOP.ordinal();
        break;
      case BOSS_DEAD:
        motion = AvatarAnimator.MotionType.KNOCK_DOWN.ordinal();
        break;
      case BOSS_ATTACK:
        motion = AvatarAnimator.MotionType.CRITICAL1.ordinal();
        break;
      default:
        motion = 0;
        break;
    }

    // Flag H overrides every motion except walking, so a flagged actor can still be seen moving.
    if (this.hasFlagH() && motion != AvatarAnimator.MotionType.WALK.ordinal()) {
      motion = AvatarAnimator.MotionType.KNOCK_DOWN.ordinal();
    }

    if (motion == AvatarAnimator.MotionType.KNOCK_DOWN.ordinal()) {
      this.loopState = 1;
      super.setLoopFlag(Boolean.TRUE);
    } else {
      this.loopState = 0;
      super.setLoopFlag(Boolean.FALSE);
    }

    animator.setMotion(motion);
    // The 15 units per motion frame match the step of FrameTimer delta × 15 / 100 used by
    // updateAnimation.
    super.setMaxFrame(animator.getFrameCount(motion) * 15);
  }

  /**
   * SparseIntArray.append on a key that is already present replaces its value in place, so the
   * size stays fixed and the index loop stays valid. For example, a value of 30 with a delta of 50
   * drops to -20 and is clamped to 0. Entries at 0 are skipped.
   */
  private void decayEffectValues() {
    for (int index = 0; index < this.effectValues.size(); ++index) {
      int key = this.effectValues.keyAt(index);
      int value = this.effectValues.valueAt(index);
      if (value > 0) {
        int decayed = (int) (value - FrameTimer.getFrameDelta());
        if (decayed < 0) {
          decayed = 0;
        }

        this.effectValues.append(key, decayed);
      }
    }
  }

  /**
   * Adds the tiered share of speedF to a fractional accumulator and removes whole units from
   * speedF. For example, 220 × 0.03 = 6.6 takes speedF to 214 and leaves 0.6 for the next tick.
   */
  private void tickSpeedF() {
    if (this.speedF >= tierHigh) {
      this.speedAccumF += this.speedF * rateHigh;
    } else if (this.speedF >= tierMid) {
      this.speedAccumF += this.speedF * rateMid;
    } else {
      this.speedAccumF += this.speedF * rateLow;
    }

    while (this.speedAccumF >= 1.f) {
      this.speedAccumF -= 1.f;
      this.speedF -= 1.f;
    }
  }

  /**
   * Same tiered decay as tickSpeedF, applied to speedG with its own accumulator.
   */
  private void tickSpeedG() {
    if (this.speedG >= tierHigh) {
      this.speedAccumG += this.speedG * rateHigh;
    } else if (this.speedG >= tierMid) {
      this.speedAccumG += this.speedG * rateMid;
    } else {
      this.speedAccumG += this.speedG * rateLow;
    }

    while (this.speedAccumG >= 1.f) {
      this.speedAccumG -= 1.f;
      this.speedG -= 1.f;
    }
  }

  /**
   * An inactive actor that is not in an attack clip drops to LOST and STOP, and can also finish
   * its sprites at its position. An active actor whose ATTACK clip has run out either pins the
   * last frame (loopState 4) or returns to STOP, unless it is in knock-down loop 1.
   */
  private void updateNormalState() {
    if (!this.attacking) {
      if (this.mode != BattleCharacter.Action.ATTACK.ordinal() && this.mode != BattleCharacter.Action.BOSS_ATTACK.ordinal()) {
        this.state = BattleCharacter.State.STATE_LOST;
        this.mode = BattleCharacter.Action.STOP.ordinal();
        this.frame = (float) this.minFrame;
        if (this.finishSpritesOnLost) {
          SpriteManager.getInstance().finishSpritesAt(this.transform, this.direction);
        }
      }
    } else {
      if (this.getAction() == BattleCharacter.Action.ATTACK.ordinal()) {
        if (this.frame >= (float) this.maxFrame) {
          if (this.loopState == 4) {
            this.frame = (float) this.maxFrame;
            return;
          }
          if (this.loopState != 1) {
            this.setAction(BattleCharacter.Action.STOP.ordinal());
          }
        }
      }
    }
  }

  /**
   * Sizes the ring by how near the actor is: (1 - depth) × (rangeK × 0.5 + 1) × 900 / nearPlane.
   * For example, depth 0.9 and rangeK 2 give 180 / nearPlane. The y position is flipped to
   * top-origin and shifted up by half the size. The depth is returned so hitTestRange can report
   * it.
   */
  private float updateRangeIndicator() {
    if (this.prevPosition.z < 1.f) {
      this.hitSprite.setVisible(true);
      int size = (int) ((1.f - this.prevPosition.z) * (this.rangeK * 0.5f + 1.f) * 900.f / GlTextRenderer.nearPlane);
      this.hitSprite.setPosition((int) this.prevPosition.x, GlTextRenderer.getScreenHeight() - (int) this.prevPosition.y - size / 2);
      this.hitSprite.setSize(size, size);
    } else {
      this.hitSprite.setVisible(false);
    }

    return this.prevPosition.z;
  }

  /**
   * timerK can count below zero, and the other methods only test it against 0 or less to unlock
   * turning. attackTimer stops at attackTimerMax.
   */
  private void updateTimers() {
    int delta = (int) FrameTimer.getFrameDelta();
    if (GameConfig.statDecayEnabled == 1) {
      this.statTimer += delta;
      if (this.statTimer > 1000) {
        this.tickSpeedF();
        this.tickSpeedG();
        this.statTimer = 0;
      }
    }

    if (this.timerK > 0) {
      this.timerK = (int) (this.timerK - FrameTimer.getFrameDelta());
    }

    if (this.attackTimerMax > 0) {
      this.attackTimer += FrameTimer.getFrameDelta();
      if (this.attackTimer > this.attackTimerMax) {
        this.attackTimer = this.attackTimerMax;
      }
    }
  }

  private void updateCreateState() {
    if (this.frame > 240.f) {
      this.state = BattleCharacter.State.STATE_NORMAL;
      this.mode = 2;
      this.frame = (float) this.minFrame;
    }
  }

  /**
   * The gauge is built on first use with a 0..255 range to show alpha. It is centred on the
   * projected point and placed H × 30 / 640 pixels below the nameplate text, which is 30 pixels on
   * a 640-pixel-high screen.
   */
  private void drawTargetStatus(Vector3 screenPos) {
    if (this.specialBar == null) {
      this.specialBar = new GaugeBar(4);
      this.specialBar.setup(4, 255);
    }

    this.specialBar.setValue(this.alpha);
    this.specialBar.updateBarWidth();
    this.specialBar.setPosition((int) (screenPos.x - this.specialBar.getRatio() / 2.f), GlTextRenderer.getScreenHeight() - (int) (screenPos.y - GlTextRenderer.getScreenHeight() * 30 / 640.0F));
    this.specialBar.drawIfVisible();
  }

  /**
   * Borrows the player's body animator to draw this actor's pose. The frame time, motion, action
   * type and loop are saved first and restored after render, so the player's own animation carries
   * on unchanged.
   */
  private void drawAttackEffect() {
    AvatarAnimator body = PlayerActor.getInstance2().body;
    float frameTime = body.getFrameTime();
    int motion = body.getMotion();
    int actionType = body.getActionType();
    boolean looping = body.isLooping();
    body.setFrameTime(super.getFrame());
    this.applyAction(body);
    body.render(this.transform, this.direction, this.scale, this.color, 0);
    body.setFrameTime(frameTime);
    body.setMotion(motion);
    body.setActionType(actionType);
    body.setLoop(looping);
  }

  /**
   * The bar's range is taken from attackTimerMax when the bar is first built, and later changes to
   * the max do not resize it.
   */
  private void drawCounterBar(Vector3 screenPos) {
    if (this.attackTimerBar == null) {
      this.attackTimerBar = new GaugeBar(3);
      this.attackTimerBar.setup(3, this.attackTimerMax);
    }

    this.attackTimerBar.setValue(this.attackTimer);
    this.attackTimerBar.updateBarWidth();
    this.attackTimerBar.setPosition((int) (screenPos.x - this.attackTimerBar.getRatio() / 2.f), GlTextRenderer.getScreenHeight() - (int) (screenPos.y - GlTextRenderer.getScreenHeight() * 30 / 640.0F));
    this.attackTimerBar.drawIfVisible();
  }

  /**
   * The area effect is loaded on first use and scaled by effectRadius across x and z. It follows
   * the actor's position and animates every frame once attackTimer reaches effectTrigger.
   */
  private void drawSkillArea() {
    if (this.attackTimer >= this.effectTrigger) {
      if (this.attackAreaEffect == null) {
        this.attackAreaEffect = new MbacAnimation();
        this.attackAreaEffect.loadMbacZipNotPass("effect.zip", "attack_area_1.d4d", 0, 4.f);
        this.attackAreaEffect.setScale(new Vector3(this.effectRadius, 2.f, this.effectRadius));
      }

      this.attackAreaEffect.copyPosition(this.transform);
      this.attackAreaEffect.advanceLooping();
      this.attackAreaEffect.update();
    }
  }

  /**
   * With hitTimer at 0, the next updateDelayTimer call makes it positive, so the fade begins on
   * the following frame.
   */
  public void reset() {
    this.attacking = false;
    this.state = BattleCharacter.State.STATE_LOST;
    this.hitTimer = 0.f;
    NativeGraphics.changeBlendMode(this.objectId, 1);
  }

  public void setTargetId(int id) {
    this.targetId = id;
  }

  /**
   * SparseIntArray.get returns 0 for a key that was never stored.
   */
  public int getEffectValue(int key) {
    return this.effectValues.get(key);
  }

  public void setSkillId(int id) {
    this.skillId = id;
  }

  public boolean isAttacking() {
    return this.attacking;
  }

  public void setLabel(String text) {
    this.label = text;
  }

  public boolean hasStatusFlag() {
    return this.special;
  }

  public void setHitCount(int count) {
    this.hitCount = count;
  }

  @Override
  public void release() {
    this.moveTarget = null;
    this.hitSprite.release();
    super.release();
  }

  public int getAlpha2() {
    return this.alpha;
  }

  public void setCounterId(int id) {
    this.counterId = id;
  }

  @Override
  public void update() {
    super.update();
  }

  public int getSpeedF() {
    return this.speedF;
  }

  public void setTargetZ(int value) {
    this.targetZ = value;
  }

  public int getSkillId() {
    return this.skillId;
  }

  public void setTargetY(int value) {
    this.targetY = value;
  }

  public String getLabel() {
    return this.label;
  }

  public void setLevelL(int level) {
    this.levelL = level;
  }

  public int getHitCount() {
    return this.hitCount;
  }

  public void setFlags(byte flags) {
    this.moveFlags = flags;
  }

  /**
   * Keeps the last two decimal digits, so 1234 gives 34. startAttack uses this value to look up
   * spawn entries, while getKind returns the full code.
   */
  public int getDisplayId() {
    return this.displayId % 100;
  }

  /**
   * Only the move target changes, not the drawn position. copyPosition calls this so that a
   * teleport leaves no pending distance.
   */
  public void setPosition(float x, float z) {
    this.moveTarget.x = x;
    this.moveTarget.z = z;
  }

  public int getTargetZ() {
    return this.targetZ;
  }

  public void setMoveTarget(float x, float z, float time) {
    this.remainingMoveTime = time;
    this.moveTarget.x = x;
    this.moveTarget.z = z;
  }

  public int getTargetY() {
    return this.targetY;
  }

  public void setMoveTargetPoint(Vector3 target) {
    this.moveTarget = target;
  }

  public int getLevelL() {
    return this.levelL;
  }

  public void setTimers(int timerK, int timerJ) {
    this.timerK = timerK;
    this.timerJ = timerJ;
  }

  public int getTimerK() {
    return this.timerK;
  }

  /**
   * Restarts the step counter at 0, so the first applyKnockbackStep call does not move the actor.
   */
  public void setKnockback(float offset, int steps) {
    this.knockbackOffset = offset;
    this.knockbackStep[0] = 0;
    this.knockbackStep[1] = steps;
  }

  public int getTimerJ() {
    return this.timerJ;
  }

  /**
   * Snaps to the start point first when squared distance over time exceeds 0.1. For example, gaps
   * of 2 and 2 over time 100 give 0.08 (no snap), while over 50 they give 0.16 (snap). A time of 0
   * with a nonzero gap gives infinity and snaps. A surface height of 25.4 or more keeps the
   * current y.
   */
  public void moveToward(float startX, float startZ, float targetX, float targetZ, float time) {
    float distX = Math.abs(targetX - this.transform.x);
    float distZ = Math.abs(targetZ - this.transform.z);
    if (0.1F < (distX * distX + distZ * distZ) / time) {
      float surface = MapManager.getInstance().getSurfaceHeight(startX, startZ);
      float height;
      if (25.4F <= surface) {
        height = this.transform.y;
      } else {
        height = surface;
      }

      super.copyPosition(new Vector3(startX, height, startZ));
    }

    this.setMoveTarget(targetX, targetZ, time);
  }

  public int getSpeedG() {
    return this.speedG;
  }

  public void setStatusA(int value) {
    this.statusA = value;
  }

  /**
   * For example, alpha 128 and counterId 1000 give (128 / 255) × 1000 = 501 after truncation.
   */
  public int getDamage() {
    return (int) ((double) this.alpha / 255.0 * (double) this.counterId);
  }

  public void setRangeK(int range) {
    this.rangeK = range < 1 ? 1 : range;
  }

  public int getStatusA() {
    return this.statusA;
  }

  public void setDisplayId(int id) {
    this.displayId = id;
  }

  public int getRangeK() {
    return this.rangeK;
  }

  /**
   * Time is distance / speed × 100. For example, a distance of 5 at speed 0.5 gives 1000.
   * moveTarget must be set before this is called. A speed of 0 leaves the previous time in place.
   */
  public void setMoveTimeBySpeed(float speed) {
    if (speed == 0.0F) {
      return;
    }

    this.remainingMoveTime = (float) (new TouchPoint(this.transform.x - this.moveTarget.x, this.transform.z - this.moveTarget.z).length() / speed * 100.0);
  }

  public int getId() {
    return this.id;
  }

  public void setId(int id) {
    this.id = id;
  }

  /**
   * A mob is dead once it has left the attacking state and entered STATE_LOST, where it fades.
   */
  public boolean isDead() {
    return this.state == BattleCharacter.State.STATE_LOST;
  }

  // The kind is the full monster code kept in displayId.
  public int getKind() {
    return this.displayId;
  }

  public void setKind(int kind) {
    this.displayId = kind;
  }

  public int getDisplayIdValue() {
    return this.displayId;
  }

  /**
   * The current value is clamped so the counter bar never starts past full.
   */
  public void setAttackTimers(int current, int max, int radius, int trigger) {
    this.attackTimerMax = max;
    this.attackTimer = Math.min(current, max);
    this.effectRadius = radius;
    this.effectTrigger = trigger;
  }

  /**
   * Returns id, the same value as getId. It serves as the key for sprite finishing and skill
   * entries.
   */
  public int getTargetIdValue() {
    return this.id;
  }

  /**
   * Only an active actor can match; the id rule is the same as isTargetIn.
   */
  public boolean isTargetable(int first, int second) {
    if (this.attacking) {
      return this.targetZ == 0 || this.targetZ == first || this.targetZ == second;
    }
    return false;
  }

  public boolean hasFlagEx() {
    return (this.stateFlags & 16384) != 0;
  }

  /**
   * Loads the skill's sound and effect data, turns toward the target, and starts the attack or
   * boss-attack clip from its first frame. It then queues the swing sound, plus the hit sound and
   * effect when result is nonzero or bit 0x20 is set. It always returns effectDelay. The target is
   * looked up first as the player, then as a nearby player, then as a mob.
   */
  public int startAttack(int attackTarget, int result, int skillIndex, int attackFlags) {
    this.attackerId = attackTarget;
    SkillData skill = MobCache.getInstance().getSpawnEntry(this.displayId % 100, skillIndex);
    this.applySkillData(skill);
    // face the attack target unless turning is locked
    if (this.timerK <= 0 && attackTarget != 0 && (this.statusA & 8) == 0) {
      PlayerActor player = PlayerActor.getInstance2();
      if (attackTarget == player.getJobId()) {
        if (player.isAttackable()) {
          Vector3 targetPos = player.getPosition();
          this.direction.y = (float) Math.toDegrees(Math.atan2(targetPos.x - this.transform.x, targetPos.z - this.transform.z)) + 360.0F;
        } else {
          // A player who cannot be attacked is treated as target 0, so the sound branch below no
          // longer matches the player.
          attackTarget = 0;
        }
      } else {
        SceneObject character = VicinageManager.getInstance().getPlayer(attackTarget);
        if (character != null) {
          Vector3 targetPos = character.getPosition();
          this.direction.y = (float) Math.toDegrees(Math.atan2(targetPos.x - this.transform.x, targetPos.z - this.transform.z)) + 360.0F;
        } else {
          SceneObject mob = MobCache.getInstance().getMobById(attackTarget);
          if (mob != null) {
            Vector3 targetPos = mob.getPosition();
            this.direction.y = (float) Math.toDegrees(Math.atan2(targetPos.x - this.transform.x, targetPos.z - this.transform.z)) + 360.0F;
          }
        }
      }
    }

    // The frame is rewound below even when the action is unchanged, so a repeated attack restarts
    // its clip.
    if (skill.isBossAttack()) {
      if (this.mode != BattleCharacter.Action.BOSS_ATTACK.ordinal()) {
        this.setAction(BattleCharacter.Action.BOSS_ATTACK.ordinal());
      }
    } else if (this.mode != BattleCharacter.Action.ATTACK.ordinal()) {
      this.setAction(BattleCharacter.Action.ATTACK.ordinal());
    }

    this.setLoopState(0);
    this.frame = (float) this.minFrame;
    if (attackTarget == PlayerActor.getInstance2().getJobId()) {
      SePlayer.getInstance().enqueue(this.soundId, this.soundVolume);
      if (result == 0 && (attackFlags & 0x20) == 0) {
        return this.effectDelay;
      }
      SePlayer.getInstance().enqueue(this.soundId2, this.effectDelay);
      EffectManager.getInstance().addLayeredEffect(this.effectId, 2, 2, this.transform, PlayerActor.getInstance2().getPosition(), this.effectDelay);
    } else {
      FieldCharacter character = VicinageManager.getInstance().getPlayer(attackTarget);
      if (character != null) {
        // With the nearby-player manager inactive and the character's display bit 1 clear, nothing
        // is played at all.
        if (!VicinageManager.getInstance().isActive() && (character.getDisplayFlags() & 1) == 0) {
          return this.effectDelay;
        }
        SePlayer.getInstance().enqueue(this.soundId, this.soundVolume);
        if (result == 0 && (attackFlags & 0x20) == 0) {
          return this.effectDelay;
        }
        SePlayer.getInstance().enqueue(this.soundId2, this.effectDelay);
        // For other players, the effect also depends on BattleState's last result, while the
        // sounds do not.
        if (BattleState.getInstance().getLastResult()) {
          EffectManager.getInstance().addLayeredEffect(this.effectId, 2, 2, this.transform, character.getPosition(), this.effectDelay);
        }
      } else {
        SceneObject mob = MobCache.getInstance().getMobById(attackTarget);
        if (mob != null) {
          SePlayer.getInstance().enqueue(this.soundId, this.soundVolume);
          if (result == 0 && (attackFlags & 0x20) == 0) {
            return this.effectDelay;
          }
          SePlayer.getInstance().enqueue(this.soundId2, this.effectDelay);
          EffectManager.getInstance().addLayeredEffect(this.effectId, 2, 2, this.transform, mob.getPosition(), this.effectDelay);
        }
      }
    }

    return this.effectDelay;
  }

  public boolean hasFlagX() {
    return (this.stateFlags & 16) != 0;
  }

  public boolean hasFlagY() {
    return (this.stateFlags & 8192) != 0;
  }

  /**
   * maxFrame is read from the native object for the current mode, so this must be called after the
   * mode changes.
   */
  @Override
  public void setLoopState(int loop) {
    this.maxFrame = NativeGraphics.getMaxFrame(this.objectId, this.mode) * 15;
    this.loopState = loop;
  }

  public boolean hasFlagZ() {
    return (this.stateFlags & 4) != 0;
  }

  /**
   * The pass number is ignored. The actor is culled against a circle of searchRadius around the
   * player.
   */
  @Override
  public void draw(int pass) {
    Vector3 playerPos = PlayerActor.getInstance2().getPosition();
    this.hitTest((int) playerPos.x, (int) playerPos.z, VicinageManager.searchRadius);
  }

  public boolean isTargetIn(int first, int second) {
    return this.targetZ == 0 || this.targetZ == first || this.targetZ == second;
  }

  public boolean hasFlagB() {
    return (this.stateFlags & 4096) != 0;
  }

  public boolean hasFlagC() {
    return (this.stateFlags & 64) != 0;
  }

  public boolean isBillboard() {
    byte flags = this.moveFlags;
    if ((flags & 0x10) != 0) {
      return true;
    }
    return (flags & 0x20) != 0;
  }

  /**
   * Timers run before movement, and movement runs before the state handler. The base animation's
   * own advance happens in hitTest, not here.
   */
  @Override
  public void advanceLooping() {
    this.updateTimers();
    this.updateMotion();
    switch (this.state) {
      case STATE_NORMAL:
        this.updateNormalState();
        break;
      case STATE_LOST:
        this.updateDelayTimer();
        break;
      case STATE_CREATE:
        this.updateCreateState();
        break;
      case STATE_SKILL1:
        this.updateSkill1State();
        break;
      default:
        break;
    }

    if (GameConfig.effectDecayEnabled == 1) {
      this.decayEffectValues();
    }
  }

  public boolean hasFlagD() {
    return (this.stateFlags & 32) != 0;
  }

  @Override
  public boolean isShowing() {
    return !this.hidden;
  }

  /**
   * Despite the name, this is the per-frame draw. It advances the base animation at moveSpeed,
   * projects the actor into prevPosition, and draws it only if it is on screen, at a depth between
   * 0 and 1, and within screenRadius world units of (rawX, rawY) on x/z. It returns 1 when drawn
   * and 0 otherwise.
   */
  public int hitTest(int rawX, int rawY, int screenRadius) {
    super.setFrameSpeed((float) (this.moveSpeed * FrameTimer.getFrameDelta() / 100.0));
    super.advanceLooping();
    Geometry.projectToScreen(this.transform, this.prevPosition);

    boolean inRange;
    if ((this.getStatusA() & 512) == 0) {
      float screenX = this.prevPosition.x;
      if (0.0F < screenX && screenX < GlTextRenderer.getScreenWidth() && this.prevPosition.y < GlTextRenderer.getScreenHeight()) {
        float depth = this.prevPosition.z;
        if (0.0F < depth && depth < 1.0F) {
          float dx = (float) rawX - this.transform.x;
          float dz = (float) rawY - this.transform.z;
          inRange = dx * dx + dz * dz < screenRadius * screenRadius;
        } else {
          inRange = false;
        }
      } else {
        inRange = false;
      }
    } else {
      inRange = true;
    }

    // The area effect runs whether or not the actor itself passes the culling test.
    if (this.attackTimerMax != 0) {
      this.drawSkillArea();
    }

    if (inRange) {
      if (this.skillMode) {
        this.drawAttackEffect();
      } else {
        super.drawFrame(this.hidden);
      }

      return 1;
    }

    return 0;
  }

  public boolean hasCounter() {
    return this.targetY > 0;
  }

  /**
   * Only actors within 10 units of the player get a label. The label is projected 3 units above
   * the feet, coloured by element and formatted as prefix, name and damage in brackets. The
   * counter bar and special gauge are placed under the text.
   */
  public void drawNameplate() {
    if (!(Vector3.distance(PlayerActor.getInstance2().getPosition(), this.transform) > 10.0)) {
      Vector3 screenPos = Geometry.toScreen(new Vector3(this.transform.x, this.transform.y + 3.0F, this.transform.z));
      int fontSize = GlTextRenderer.getScreenHeight() / 24;
      if (screenPos.z < 1.0F && this.name != null) {
        String prefix;
        switch (this.element) {
          // The colours are ARGB ints, for example -8355712 is 0xFF808080. Elements 0 and 7 share
          // the grey colour and the element_none string.
          case 0:
            GlTextRenderer.setColor(-8355712);
            prefix = ISFramework.getString("element_none");
            break;
          case 1:
            GlTextRenderer.setColor(-52736);
            prefix = ISFramework.getString("element_fire");
            break;
          case 2:
            GlTextRenderer.setColor(-16725766);
            prefix = ISFramework.getString("element_water");
            break;
          case 3:
            GlTextRenderer.setColor(-8193536);
            prefix = ISFramework.getString("element_wind");
            break;
          case 4:
            GlTextRenderer.setColor(-331776);
            prefix = ISFramework.getString("element_earth");
            break;
          case 5:
            GlTextRenderer.setColor(-986896);
            prefix = ISFramework.getString("element_shine");
            break;
          case 6:
            GlTextRenderer.setColor(-10223476);
            prefix = ISFramework.getString("element_dark");
            break;
          case 7:
            GlTextRenderer.setColor(-8355712);
            prefix = ISFramework.getString("element_none");
            break;
          default:
            GlTextRenderer.setColor(-8355712);
            prefix = "";
            break;
        }

        String text = prefix + this.name + "[" + this.getDamage() + "]";
        float textWidth = GlTextRenderer.measureTextWidth(text);
        GlTextRenderer.setFontSize(fontSize);
        GlTextRenderer.drawText(text, (int) (screenPos.x - textWidth / 2.0F), GlTextRenderer.getScreenHeight() - (int) screenPos.y);
        if (this.attackTimer > 0) {
          this.drawCounterBar(screenPos);
        }

        if (this.special) {
          this.drawTargetStatus(screenPos);
        }
      }
    }
  }

  public boolean hasFlagF() {
    return (this.stateFlags & 2) != 0;
  }

  /**
   * Reads the prevPosition projected by the last hitTest, so it must follow the draw in a frame.
   * It uses searchLimit, not searchRadius, as the distance cut-off.
   */
  public void drawRangeIndicator() {
    int playerX = (int) PlayerActor.getInstance2().getPosition().x;
    int playerZ = (int) PlayerActor.getInstance2().getPosition().z;
    int limit = VicinageManager.searchLimit;
    float screenX = this.prevPosition.x;
    if (0.0F < screenX && screenX < GlTextRenderer.getScreenWidth() && this.prevPosition.y < GlTextRenderer.getScreenHeight()) {
      float depth = this.prevPosition.z;
      if (0.0F < depth && depth < 1.0F) {
        float dx = (float) playerX - this.transform.x;
        float dz = (float) playerZ - this.transform.z;
        if (dx * dx + dz * dz < limit * limit) {
          this.updateRangeIndicator();
          this.hitSprite.draw();
        }
      }
    }
  }

  public boolean hasFlagG() {
    return (this.stateFlags & 1) != 0;
  }

  public boolean isPaused() {
    return this.paused;
  }

  public boolean hasFlagH() {
    return (this.stateFlags & 8) != 0;
  }

  /**
   * The per-frame fraction is min(delta / remaining, 1). For example, with remaining 400 and delta
   * 100 a quarter of the gap is covered, then a third at 300, a half at 200, and all of it at 100,
   * so arrival lands on the final frame. No step is taken during attack clips.
   */
  public void updateMove() {
    if (!this.attacking) {
      SpriteManager.getInstance().finishSprite(this.getTargetIdValue());
      return;
    }

    if (this.mode != BattleCharacter.Action.ATTACK.ordinal() && this.mode != BattleCharacter.Action.BOSS_ATTACK.ordinal()) {
      if (this.remainingMoveTime > 0.0F) {
        TouchPoint delta = new TouchPoint();
        delta.x = this.moveTarget.x - this.transform.x;
        delta.y = this.moveTarget.z - this.transform.z;
        // Zero distance would divide by zero below, so it ends the move here instead.
        if (delta.x == 0.0F && delta.y == 0.0F) {
          if (this.getAction() == BattleCharacter.Action.WALK.ordinal()) {
            this.setAction(BattleCharacter.Action.STOP.ordinal());
          }

          this.remainingMoveTime = 0.0F;
          return;
        }

        this.setAction(BattleCharacter.Action.WALK.ordinal());
        if (this.timerK <= 0) {
          this.direction.y = (float) Math.toDegrees(Math.atan2(delta.x, delta.y)) + 360.0F;
        }

        float distance = (float) delta.length();
        float ratio = Math.min((float) (distance * (FrameTimer.getFrameDelta() / this.remainingMoveTime)), distance) / distance;
        this.remainingMoveTime = (float) (this.remainingMoveTime - FrameTimer.getFrameDelta());
        if (ratio == distance) {
          this.transform.x = this.moveTarget.x;
          this.transform.z = this.moveTarget.z;
        } else {
          this.transform.x += delta.x * ratio;
          this.transform.z += delta.y * ratio;
        }

        // The surface snap applies only where the low byte of the map height is above 1.
        if ((MapManager.getInstance().getHeightAt(this.transform.x, this.transform.z) & 255) > 1) {
          this.transform.y = MapManager.getInstance().getSurfaceHeight(this.transform.x, this.transform.z);
        }
      } else if (this.getAction() == BattleCharacter.Action.WALK.ordinal()) {
        this.setAction(BattleCharacter.Action.STOP.ordinal());
      }
    }
  }

  public boolean isAttackerId(int id) {
    return this.attackerId == id;
  }

  /**
   * The list key compares by content, so a freshly built [id, skillId] list finds the entry stored
   * under equal values.
   */
  public void updateWithSkillCheck() {
    if (GameConfig.skillLogEnabled == 1) {
      SpriteManager.getInstance().clearSkillEffect(this.getTargetIdValue(), this.getSkillId());
      ArrayList<Integer> key = new ArrayList<>();
      Collections.addAll(key, new Integer[]{this.getTargetIdValue(), this.getSkillId()});
      if (MobCache.getInstance().skillEntries.containsKey(key)) {
        MobCache.SkillEntry entry = (MobCache.SkillEntry) MobCache.getInstance().skillEntries.get(key);
        int size = key.size();
        for (int index = 0; index < size; index++) {
          Log.i("devlog", key.get(index).toString());
        }
      }
    }

    super.update();
  }

  public boolean hasFlagJ() {
    return (this.stateFlags & 32768) != 0;
  }

  /**
   * The move and facing rules for billboard actors. While moving, bit 8 faces the player and bit 1
   * keeps the facing. A MotionSync snap request lands the actor on the target at once. When idle,
   * bits 8, 0x10 and 0x20 re-aim the actor every frame.
   */
  public void updateFlaggedMove() {
    if (this.attacking) {
      if (this.remainingMoveTime > 0.0F) {
        TouchPoint delta = new TouchPoint();
        float dx = delta.x = this.moveTarget.x - this.transform.x;
        float dz = delta.y = this.moveTarget.z - this.transform.z;
        byte flags = this.moveFlags;
        boolean cameraFacing = (flags & 0x10) != 0;
        if ((flags & 8) != 0) {
          Vector3 playerPos = PlayerActor.getInstance2().getPosition();
          int offsetX = (int) (this.transform.x - playerPos.x);
          int offsetZ = (int) (this.transform.z - playerPos.z);
          this.direction.y = (float) Math.toDegrees(Math.atan2(offsetX, offsetZ)) + 180.0F;
        } else if ((flags & 1) == 0) {
          this.direction.y = (float) Math.toDegrees(Math.atan2(dx, dz)) + 360.0F;
        }

        float distance = (float) delta.length();
        // Same per-frame fraction as updateMove. A zero distance gives ratio 0 instead of dividing
        // by zero, and the arrival check below then ends the move.
        float ratio = distance == 0.0F ? 0.0F : Math.min((float) (distance * (FrameTimer.getFrameDelta() / this.remainingMoveTime)), distance) / distance;
        this.remainingMoveTime = (float) (this.remainingMoveTime - FrameTimer.getFrameDelta());
        if (ratio == distance) {
          this.transform.x = this.moveTarget.x;
          this.transform.z = this.moveTarget.z;
        } else {
          this.transform.x += delta.x * ratio;
          this.transform.z += delta.y * ratio;
        }

        if (MotionSync.getInstance().isSnapRequested()) {
          this.transform.x = this.moveTarget.x;
          this.transform.z = this.moveTarget.z;
          this.remainingMoveTime = 0.0F;
        }

        if (this.transform.x == this.moveTarget.x && this.transform.z == this.moveTarget.z) {
          this.remainingMoveTime = 0.0F;
        }

        if ((MapManager.getInstance().getHeightAt(this.transform.x, this.transform.z) & 255) > 1 && (this.moveFlags & 2) == 0) {
          this.transform.y = MapManager.getInstance().getSurfaceHeight(this.transform.x, this.transform.z);
        }

        if (this.remainingMoveTime <= 0.0F && this.loopState == 1 && !cameraFacing && (this.moveFlags & 4) != 0) {
          this.setAction(this.attackAction);
        }
      } else {
        if ((this.moveFlags & 8) != 0) {
          Vector3 playerPos = PlayerActor.getInstance2().getPosition();
          int offsetX = (int) (this.transform.x - playerPos.x);
          int offsetZ = (int) (this.transform.z - playerPos.z);
          this.direction.y = (float) Math.toDegrees(Math.atan2(offsetX, offsetZ)) + 180.0F;
        }

        if ((this.moveFlags & 0x10) != 0) {
          Vector3 eye = CameraManager.getInstance().getEye();
          Vector3 lookAt = CameraManager.getInstance().getLookAt();
          // The view vector is truncated to whole units, so offsets under 1 become 0, and atan2(0,
          // 0) gives 0.
          int viewX = (int) (lookAt.x - eye.x);
          int viewZ = (int) (lookAt.z - eye.z);
          double horizontal = Math.sqrt(viewX * viewX + viewZ * viewZ);
          int viewY = (int) (lookAt.y - eye.y);
          this.direction.y = (float) Math.toDegrees(Math.atan2(viewX, viewZ));
          // Pitch is measured from the level plane. A level view (viewY 0) gives atan2(h, 0) = 90,
          // and 90 + 270 = 360.
          this.direction.x = (float) Math.toDegrees(Math.atan2(horizontal, viewY)) + 270.0F;
        }

        if ((this.moveFlags & 0x20) != 0) {
          Vector3 eye = CameraManager.getInstance().getEye();
          Vector3 lookAt = CameraManager.getInstance().getLookAt();
          int viewX = (int) (lookAt.x - eye.x);
          int viewZ = (int) (lookAt.z - eye.z);
          // The yaw is 180 degrees from the yaw that bit 0x10 sets.
          this.direction.y = (float) Math.toDegrees(Math.atan2(viewX, viewZ)) + 180.0F;
        }
      }
    }
  }

  /**
   * Returns the ring's depth on a touch hit. An inactive actor or a miss returns 1.0, the edge of
   * the 0..1 depth range that hitTest accepts.
   */
  public float hitTestRange(float touchX, float touchY) {
    if (this.attacking) {
      float depth = this.updateRangeIndicator();
      if (this.hitSprite.contains(touchX, touchY)) {
        return depth;
      }
    }

    return 1.0F;
  }

  public void applyKnockbackStep(int stepDelta) {
    // The step runs whenever an offset or a step count is set; with a total of 0 the height lands
    // on the target at once.
    if (this.knockbackOffset != 0.f || this.knockbackOffset == 0.f && this.knockbackStep[1] != 0) {
      float targetHeight = MapManager.getInstance().getSurfaceHeight(this.transform.x, this.transform.z) + this.knockbackOffset;
      float current = this.transform.y;
      int step = this.knockbackStep[0];
      int total = this.knockbackStep[1];
      // Each call moves step / total of the gap that remains. For example, from y 0 toward 4 with
      // total 4, step 1 gives 1, then step 2 gives 1 + 3 × 2 / 4 = 2.5. The step is clamped at
      // total, so the last calls land exactly on the target.
      this.transform.y = total == 0 ? targetHeight : current + (targetHeight - current) * step / total;
      this.knockbackStep[0] = step + stepDelta;
      if (this.knockbackStep[0] > total) {
        this.knockbackStep[0] = total;
      }
    }
  }

  /**
   * Returns 0 while a delay or pause holds the fade, and the running fade timer otherwise. While
   * the timer is positive, the alpha byte of color is rewritten each frame. For example, at 600 it
   * becomes 255 - 127 = 128. Speed drops to 0 and the actor is unhidden.
   */
  public float updateDelayTimer() {
    if (this.delayTime > 0.f && this.delayId != -1) {
      this.delayTime = (float) (this.delayTime - FrameTimer.getFrameDelta());
      return 0.f;
    }

    if (this.isPaused()) {
      return 0.f;
    }

    float timer = (float) (this.hitTimer + FrameTimer.getFrameDelta());
    this.hitTimer = timer;
    if (0f < timer) {
      // fade out over 1200 ms
      this.color = 255 - (int) (255.0F * timer / 1200.f) << 24 | this.color & 16777215;
      this.moveSpeed = 0;
      this.hidden = false;
    }

    return timer;
  }

  /**
   * Advances the clip by delta × 15 / 100, so a delta of 33 gives 4.95 units. At the end of the
   * clip, loop 0 switches to attackAction, 8 and 2 hold the last frame and deactivate, 3 switches
   * and deactivates, 4 pins the last frame, and 6 rewinds every call. It returns false only when
   * loop 8, 2 or 3 ends the clip.
   */
  public boolean updateAnimation() {
    if (GameConfig.variableAnimSpeed == 0) {
      float step = (float) (FrameTimer.getFrameDelta() * 15.0 / 100.0);
      float advance = 0.0F;
      if (this.frame + step >= (float) this.maxFrame) {
        int loop = this.loopState;
        if (loop == 0) {
          this.setAction(this.attackAction);
          advance = step;
        } else if (loop == 8) {
          if (this.attacking) {
            this.frame = (float) (this.maxFrame - 1);
            // A hitTimer of 2000 is already past the 1200 fade span that updateDelayTimer uses.
            this.hitTimer = 2000.f;
            this.attacking = false;
          }

          return false;
        } else if (loop == 2) {
          if (this.attacking) {
            this.frame = (float) (this.maxFrame - 1);
            this.attacking = false;
          }

          return false;
        } else if (loop == 3) {
          if (this.attacking) {
            this.setAction(this.attackAction);
            this.attacking = false;
            this.hitTimer = 0.f;
          }

          return false;
        } else if (loop == 4) {
          this.frame = (float) (this.maxFrame - 1);
        } else {
          advance = step;
        }
      } else {
        advance = step;
      }

      if (this.loopState == 6) {
        super.setFrame(this.minFrame);
      } else {
        super.setFrameSpeed(advance);
        this.frame += advance;
      }

      if (this.maxFrame != 0 && this.frame >= (float) this.maxFrame) {
        this.frame = (float) this.minFrame;
      }
    } else {
      // Variable speed path: speedMultiplier scales the step and may be negative, which plays the
      // clip backwards, with the end test mirrored against minFrame.
      float step = (float) (FrameTimer.getFrameDelta() * 15.0 / 100.0) * this.speedMultiplier;
      if (step >= 0.F) {
        if (this.frame + step >= (float) this.maxFrame) {
          int loop = this.loopState;
          if (loop == 0) {
            this.setAction(this.attackAction);
            // Resetting the multiplier to 1 plays the new action forward at normal speed.
            this.setCounterValue(1);
          } else {
            if (loop == 8) {
              if (this.attacking) {
                this.frame = (float) (this.maxFrame - 1);
                this.hitTimer = 2000.f;
                this.attacking = false;
              }

              return false;
            }

            if (loop == 2) {
              if (this.attacking) {
                this.frame = (float) (this.maxFrame - 1);
                this.attacking = false;
              }

              return false;
            }

            if (loop == 3) {
              if (this.attacking) {
                this.setAction(this.attackAction);
                this.setCounterValue(1);
                this.attacking = false;
                this.hitTimer = 0.f;
              }

              return false;
            }

            if (loop == 4) {
              this.frame = (float) (this.maxFrame - 1);
              step = 0.f;
            }
          }
        }
      } else {
        if (this.frame + step < (float) this.minFrame) {
          int loop = this.loopState;
          if (loop == 0) {
            this.setAction(this.attackAction);
            this.setCounterValue(1);
          } else {
            if (loop == 8) {
              if (this.attacking) {
                // Running backwards, the held frame is one past minFrame, mirroring maxFrame - 1
                // on the forward path.
                this.frame = (float) (this.minFrame + 1);
                this.hitTimer = 2000.f;
                this.attacking = false;
              }

              return false;
            }

            if (loop == 2) {
              if (this.attacking) {
                this.frame = (float) (this.minFrame + 1);
                this.attacking = false;
              }

              return false;
            }

            if (loop == 3) {
              if (this.attacking) {
                this.setAction(this.attackAction);
                this.setCounterValue(1);
                this.attacking = false;
                this.hitTimer = 0.f;
              }

              return false;
            }

            if (loop == 4) {
              this.frame = (float) (this.minFrame + 1);
              step = 0.f;
            }
          }
        }
      }

      if (this.loopState == 6) {
        super.setFrame(this.minFrame);
      } else {
        super.setFrameSpeed(step);
        this.frame += step;
      }

      if (step >= 0.F) {
        if (this.maxFrame != 0 && this.frame >= (float) this.maxFrame) {
          this.frame = (float) this.minFrame;
        }
      } else if (this.frame < this.minFrame) {
        this.frame = (float) this.minFrame;
      }
    }

    return true;
  }

  /**
   * Runs the fade, and in loop mode 3 keeps the frame advancing by hand, since updateAnimation
   * returns early in that mode once the clip ends.
   */
  public float updateAndGetDelay() {
    float delay = this.updateDelayTimer();
    if (this.loopState == 3) {
      float step = (float) (FrameTimer.getFrameDelta() * 15.0 / 100.0);
      if (GameConfig.variableAnimSpeed != 0) {
        step *= (float) this.speedMultiplier;
      }

      super.setFrameSpeed(step);
      this.frame += step;
    }

    return delay;
  }

  public void resetSpeedG() {
    this.speedG = 0;
  }

  public void setPaused(boolean value) {
    this.paused = value;
  }

  public void setFlagsMask(int flags) {
    this.stateFlags = flags;
  }

  /**
   * Completes a pending knockback and a pending move at once. It uses the same facing, height and
   * arrival-action rules as updateFlaggedMove, so an interrupted move leaves the same end state as
   * a finished one.
   */
  public void finishMove() {
    if (this.knockbackOffset != 0.f || this.knockbackOffset == 0.f && this.knockbackStep[1] != 0) {
      this.transform.y = MapManager.getInstance().getSurfaceHeight(this.transform.x, this.transform.z) + this.knockbackOffset;
      this.knockbackOffset = 0.0F;
      this.knockbackStep[0] = 0;
      this.knockbackStep[1] = 0;
    }

    if (this.remainingMoveTime > 0.0F) {
      TouchPoint delta = new TouchPoint();
      float targetX = this.moveTarget.x;
      float dx = delta.x = targetX - this.transform.x;
      float targetZ = this.moveTarget.z;
      float dz = delta.y = targetZ - this.transform.z;
      this.transform.x = targetX;
      this.transform.z = targetZ;
      byte flags = this.moveFlags;
      if ((flags & 8) != 0) {
        Vector3 playerPos = PlayerActor.getInstance2().getPosition();
        int offsetX = (int) (this.transform.x - playerPos.x);
        int offsetZ = (int) (this.transform.z - playerPos.z);
        this.direction.y = (float) Math.toDegrees(Math.atan2(offsetX, offsetZ)) + 180.0F;
      } else if ((flags & 1) == 0) {
        this.direction.y = (float) Math.toDegrees(Math.atan2(dx, dz)) + 360.0F;
      }

      this.remainingMoveTime = 0.0F;
      if (this.getAction() == BattleCharacter.Action.WALK.ordinal()) {
        this.setAction(BattleCharacter.Action.STOP.ordinal());
      }

      if ((MapManager.getInstance().getHeightAt(this.transform.x, this.transform.z) & 255) > 1 && (this.moveFlags & 2) == 0) {
        this.transform.y = MapManager.getInstance().getSurfaceHeight(this.transform.x, this.transform.z);
      }

      byte currentFlags = this.moveFlags;
      boolean cameraFacing = (currentFlags & 0x10) != 0;
      if (this.remainingMoveTime <= 0.0F && this.loopState == 1 && !cameraFacing && (currentFlags & 4) != 0) {
        this.setAction(this.attackAction);
      }
    }
  }

  /**
   * append replaces the value when the key already exists.
   */
  public void putEffectValue(int key, int value) {
    this.effectValues.append(key, value);
  }

  public void setAttacking(boolean value) {
    this.attacking = value;
  }

  public void setCounterValue(int value) {
    this.speedMultiplier = value;
  }

  /**
   * Plays effect 8001 and sound 201 once per object. The flag is private and is only cleared by
   * the constructor.
   */
  public void playStartEffect() {
    if (!this.startEffectPlayed) {
      Vector3 size = new Vector3(this.effectRadius, this.effectRadius, this.effectRadius);
      EffectManager.getInstance().addEffect(8001, this.getPosition(), size);
      SePlayer.getInstance().enqueue(201, 0);
    }

    this.startEffectPlayed = true;
  }

  /**
   * The skill's delay fields are multiplied by 100, and the effect number is translated into an
   * effect id through MobCache.
   */
  public void applySkillData(SkillData skill) {
    this.soundId = skill.soundId;
    this.soundVolume = skill.soundDelay * 100;
    this.effectId = MobCache.getInstance().getSkillId(skill.effectNo);
    this.effectDelay = skill.effectDelay * 100;
    this.soundId2 = skill.hitSoundId;
  }

  /**
   * Reuses a pooled actor as active, hidden and NORMAL. hitTimer, the attack timers, the gauges,
   * startEffectPlayed and the knockback state are left as they were.
   */
  @Override
  public void markDirty() {
    super.markDirty();
    this.targetY = 0;
    this.levelL = 0;
    this.targetZ = 0;
    this.targetId = 0;
    this.alpha = 255;
    this.name = null;
    this.hitCount = 0;
    this.attacking = true;
    this.hidden = true;
    this.moveSpeed = 15;
    this.state = BattleCharacter.State.STATE_NORMAL;
    this.stateFlags = 0;
    this.moveFlags = 0;
    this.speedMultiplier = 1;
    this.finishSpritesOnLost = false;
    this.statusA = 0;
    this.delayId = -1;
    this.delayTime = 0.f;
    this.label = "";
    this.skillMode = false;
    this.skillId = -1;
    this.doubled = false;
  }

  public void doubleScale() {
    if (this.doubled) return;
    this.doubled = true;
    this.scale.x *= 2.f;
    this.scale.y *= 2.f;
    this.scale.z *= 2.f;
  }

  /**
   * Both branches store time, so a time of 0 never holds the fade.
   */
  public void setDelay(int id, int time) {
    this.delayId = id;
    if (time == 0) {
      this.delayTime = 0.f;
    } else {
      this.delayTime = time;
    }
  }

  /**
   * XOR flips only the given bits. For example, toggling 0x10 on 0x14 leaves 0x04.
   */
  public void toggleFlag(byte flags) {
    this.moveFlags = (byte) (flags ^ this.moveFlags);
  }

  public void setStats(int alpha, int speedF, int speedG) {
    this.alpha = alpha;
    this.speedF = speedF;
    this.speedG = speedG;
  }

  /**
   * Stores the action ordinal that updateAnimation, updateFlaggedMove and finishMove switch to.
   */
  public void setAttackRange(int action) {
    this.attackAction = action;
  }

  /**
   * Skill mode triples the base animation speed and draws through the player's body in hitTest.
   */
  public void setSkillMode(boolean enabled) {
    this.skillMode = enabled;
    if (enabled) {
      this.moveSpeed = 45;
      return;
    }
    this.moveSpeed = 15;
  }

  public void setElement(int value) {
    this.element = value;
  }

  /**
   * Setting moveTarget to the new spot leaves any pending move with zero distance, so updateMove
   * stops rather than walking back.
   */
  @Override
  public void copyPosition(Vector3 position) {
    super.copyPosition(position);
    this.setPosition(position.x, position.z);
  }

  public void setSpecial(boolean value) {
    this.special = value;
  }

  /**
   * Besides the element, this makes a later drop to LOST finish the sprites at the actor's
   * position.
   */
  public void setElementOnLost(byte value) {
    this.setElement(value);
    this.finishSpritesOnLost = true;
  }

  // ---- Mob state kept for the mob cache and the server's updates ----
  private int level;
  private int hp;
  private int maxHp;
  private int size;
  private int hate;
  private int previousId;
  private boolean flagEnabled;
  private boolean fading;
  /**
   * Stored as given, so the caller's vector is shared.
   */
  private Vector3 homePosition;
  private int abnormal;
  private int abnormalId;
  private int abnormalState;
  /**
   * Time left for each abnormal bit, keyed by the bit value.
   */
  private final SparseIntArray abnormalTimes = new SparseIntArray();
  private int effectSubId;
  private float lifeTime;

  /** Back to a fresh mob: created, not fighting, no hate. */
  public void init() {
    this.state = BattleCharacter.State.STATE_CREATE;
    this.attacking = false;
    this.hate = 0;
    this.hp = 0;
    this.previousId = 0;
    this.lifeTime = 0.0F;
  }

  public void setStrength(int level) {
    this.level = level;
  }

  public int getLevel() {
    return this.level;
  }

  public void setMaxHp(int maxHp) {
    this.maxHp = maxHp;
  }

  public void setHp(int hp) {
    this.hp = hp;
  }

  public int getHp() {
    return this.hp;
  }

  public void setSize(int size) {
    this.size = size;
  }

  public int getBodySize() {
    return this.size;
  }

  public void setAlphaBlend(int blend) {
    NativeGraphics.changeBlendMode(this.objectId, blend);
  }

  public void setHomePosition(Vector3 position) {
    this.homePosition = position;
  }

  public Vector3 getHomePosition() {
    return this.homePosition;
  }

  /** An active mob fights; a deactivated one is lost and fades out. */
  public void setActive(boolean active) {
    // Deactivating goes through reset, so it also starts the fade.
    if (active) {
      this.attacking = true;
    } else {
      this.reset();
    }
  }

  public void setMoveSpeed(int speed) {
    this.moveSpeed = speed;
  }


  public void setFlagEnabled(boolean enabled) {
    this.flagEnabled = enabled;
  }

  /** Mobs of a flagged kind stay cached however far away they are. */
  public boolean isPersistent() {
    return this.flagEnabled;
  }

  public void setFading(boolean fading) {
    this.fading = fading;
    if (fading) {
      this.startFade(0, 8);
    } else {
      this.resetFade();
    }
  }

  public void setPreviousId(int id) {
    this.previousId = id;
  }

  /** The id the mob had before it was rekeyed; 0 when it never was. */
  public int getLinkedId() {
    return this.previousId;
  }

  public boolean isLinked() {
    return this.previousId != 0;
  }

  /** Damage from the player adds to the hate toward the player. Returns the hp left. */
  public int receiveAttack(int attackerId, int damage, int effect, int attackFlags) {
    if (damage > 0) {
      this.hp = Math.max(0, this.hp - damage);
      if (attackerId == PlayerActor.getInstance2().getJobId()) {
        this.hate += damage;
      }
    }
    this.attackerId = attackerId;
    return this.hp;
  }

  public int getHate() {
    return this.hate;
  }

  /** Hate above the mob's max hp settles the target at once. */
  public int getHateLimit() {
    return this.maxHp;
  }

  /** A lost mob has no hate left. */
  public void refreshState() {
    if (this.isDead()) {
      this.hate = 0;
    }
  }

  /** A mob that stopped fighting lets go of its target. */
  public void refreshTarget() {
    if (!this.attacking) {
      this.targetId = 0;
    }
  }

  /** A mob waiting on the server before it shows starts hostile to the player. */
  public void applyPending() {
    this.hate = Math.max(this.hate, 1);
  }

  public boolean isReleasable() {
    return !this.attacking;
  }

  public boolean isVisibleTo(int channelId, int selfId) {
    return !this.hidden && this.isTargetIn(channelId, selfId);
  }

  public boolean isSkillTarget(int id) {
    return this.targetId == id;
  }


  public float getDistanceFromPlayer() {
    return (float) Vector3.distance(PlayerActor.getInstance2().getPosition(), this.transform);
  }

  /**
   * Sets the draw target before culling around the given x/z point.
   */
  public void draw(int playerX, int playerZ, int drawMode) {
    this.setDrawTarget(drawMode);
    this.hitTest(playerX, playerZ, VicinageManager.searchRadius);
  }

  public void drawOverlay() {
    this.drawNameplate();
  }

  public void tick() {
    this.advanceLooping();
  }

  public void dispose() {
    this.release();
  }

  /** Cuts the running attack short. */
  public void interrupt() {
    this.attackTimer = 0;
    this.attackTimerMax = 0;
    this.skillMode = false;
  }


  public void setAttackTimer(float time) {
    this.attackTimer = (int) time;
  }


  // ---- Other names the callers use ----
  public Vector3 c() {
    return this.getPosition();
  }

  public Vector3 getTint() {
    return this.getPosition();
  }

  public Vector3 getGraphics() {
    return this.getPosition();
  }

  public String p() {
    return this.getName();
  }





  public int getTypeId() {
    return this.getKind();
  }


  /**
   * Packs value1 into the bits above the low byte. For example, 3 and 7 give 0x307 = 775. A value2
   * above 255 spills into value1's bits.
   */
  public void setEffect(int effect, int value1, int value2) {
    this.putEffectValue(effect, (value1 << 8) | value2);
  }

  /**
   * y is ignored, and time is taken directly as remainingMoveTime.
   */
  public void moveTo(float x, float y, float z, float rotation, int time) {
    this.setFacing(rotation);
    this.setMoveTarget(x, z, (float) time);
  }

  /** Coordinates and speed in thousandths. */
  public void moveTo(int x, int z, int direction, int speed) {
    this.setFacing((float) direction);
    // The target must be set before setMoveTimeBySpeed, which measures the distance to it. For
    // example, x 12500 becomes 12.5, and speed 500 becomes 0.5.
    this.setPosition(x / 1000.0F, z / 1000.0F);
    this.setMoveTimeBySpeed(speed / 1000.0F);
  }

  /** Scale in hundredths. */
  public void setSpawnPoint(int x, int z, int scale) {
    // The y comes from the map surface, and copyPosition also clears any pending move. For
    // example, a scale of 150 becomes 1.5.
    this.copyPosition(new Vector3((float) x, MapManager.getInstance().getSurfaceHeight((float) x, (float) z), (float) z));
    this.setScale(scale / 100.0F);
  }


  public void playMotion(byte motion) {
    this.setAction(motion);
  }


  // Abnormal states are a bit set; the server sends the time left for each bit separately.
  public void setAbnormal(int abnormal) {
    this.abnormal = abnormal;
  }

  public int getAbnormal() {
    return this.abnormal;
  }

  /**
   * Returns 0 for a bit that has no stored time.
   */
  public int getAbnormalTime(int flag) {
    return this.abnormalTimes.get(flag);
  }

  public void setAbnormalTime(int flag, int time) {
    this.abnormalTimes.put(flag, time);
  }

  public void setAbnormal(int abnormalId, int abnormalState) {
    this.abnormalId = abnormalId;
    this.abnormalState = abnormalState;
  }

  public int getAbnormalId() {
    return this.abnormalId;
  }

  public int getAbnormalState() {
    return this.abnormalState;
  }

  // ---- As a sprite (SpriteManager) ----
  public int loadSprite(String archive, String name, int mode, float speed) {
    // Restarts the age counter that updateEffect accumulates.
    this.lifeTime = 0.0F;
    return this.loadMbacZip(archive, name, mode, speed);
  }

  public boolean isAlive() {
    return !this.isDead();
  }

  public float getLifeTime() {
    return this.lifeTime;
  }

  public void updateEffect() {
    this.lifeTime += (float) FrameTimer.getFrameDelta();
    this.advanceLooping();
  }

  public void stopEffect() {
    this.reset();
  }

  public boolean isMotionPlaying() {
    return !this.isAtEnd();
  }


  public float getFacing() {
    return this.getDirection().y;
  }


  public void setEffectId(int effectId) {
    this.effectId = effectId;
  }

  public void setEffectSubId(int subId) {
    this.effectSubId = subId;
  }

  public void setBrightness(int brightness) {
    // Clamps to 0..255 and writes an opaque grey. For example, 300 gives 0xFFFFFFFF.
    int b = Math.max(0, Math.min(255, brightness));
    this.setColor(0xFF000000 | (b << 16) | (b << 8) | b);
  }


  public void setFrameTime(float frame) {
    this.setFrame(frame);
  }

  public void setVisible(boolean visible) {
    this.hidden = !visible;
  }

  public void setLayer(int layer) {
    this.setDrawTarget(layer);
  }

  /** The projected screen position of the last draw. */
  public Vector3 getBounds() {
    return this.prevPosition;
  }

  /**
   * The body size stored by setSize, scaled by the current scale.
   */
  public float getWidth() {
    return this.size * this.getScale().x;
  }

  public float getHeight() {
    return this.size * this.getScale().y;
  }

  /** The action (Action ordinal) is the animation mode. */
  public int getAction() {
    return this.getMode();
  }

  /** Camera-facing mobs move by the flagged rules, the others walk straight to the target. */
  private void updateMotion() {
    if (this.isBillboard()) {
      this.updateFlaggedMove();
    } else {
      this.updateMove();
    }
  }

}
