/*
 * Runs one island pet as a per-frame state machine. The pet picks random idle, walk, turn and
 * looping-animation behaviours, walks over the island height field, and can follow the player.
 * updateFrame is the per-frame entry point: it dispatches on aiState, where 6 means "choose again
 * from the byte state through runStateAction", then advances animation, shadow, fade, screen
 * projection and the marker sprite. Walking shares targetPos, moveRemaining and transform, and
 * multi-step routines count subStep down to zero. The class also keeps working and saved copies of
 * six per-stat arrays, with snapshot, restore and change checks, scales stats from native stat
 * data, and handles the name label, touch hit tests and target-effect rendering; initialize must
 * run first because it creates the arrays, sprite, effect, random source and positions.
 */
package app.pet;

import android.os.SystemClock;
import android.util.Log;
import android.util.Pair;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeGraphics;

import app.skill.BaseUnitStats;
import app.skill.PetStatData;

import app.ui.ChatLogView;
import app.ui.DrawQueue;
import app.ui.GlTextRenderer;
import app.ui.HitSprite;

import app.island.CameraControl;
import app.island.IslandConfig;
import app.island.IslandManager;
import app.island.IslandManager2;
import app.island.PlayerSession;
import app.island.ShadowMap;

import app.config.FrameTimer;
import app.config.GameConfig;

import app.player.D4DAnimation;
import app.player.EffectTarget;
import app.player.PlayerActor;

import app.ui2.ShortcutManager;

import game.battle.BattleCharacter;

import geometry.Geometry;
import geometry.TouchPoint;
import geometry.Vector3;

import terrain.HeightField;

import java.math.BigDecimal;
import java.util.Random;

public class PetActor extends BaseUnitStats {
    /**
     * Per-frame countdown used while aiState is 0 or 2; the choose methods set it to random
     * ranges, and initialize sets it to 100.
     */
    private int idleTimer;
    /**
     * When set, the next updateFrame skips one updateFade call and then clears the flag.
     */
    private boolean skipUpdate;
    /**
     * Waypoint that moveToPosition steps toward; once transform comes within 0.1 of it, it is
     * replaced by the next path point.
     */
    private Vector3 returnPoint;
    /**
     * Walk destination on the x/z plane; updateWalk and updateMovement move transform toward it,
     * and the y component is not used for steering.
     */
    private Vector3 targetPos;
    // Projected screen position, refreshed each frame by updateFrame.
    private Vector3 screenPos = new Vector3();
    // Size offset in percent sent with the pet's status.
    private short scalePercent;
    /**
     * Marker sprite that drawHealthBar places from screenPos and drawHighlight draws.
     */
    private HitSprite spriteBatch;
    private D4DAnimation effect;
    private String nameTag;
    /**
     * Behaviour read by updateFrame: 0 idle countdown, 1 walk, 2 looping attack animation, 3
     * counted sub-step routine chosen by state, 4 turning, 5 following the player, 6 pick a new
     * action, 7 hold while the player session is active.
     */
    private int aiState;
    private int cooldown;
    private byte mood;
    private int flags;
    /**
     * Behaviour profile; runStateAction maps it to a chooser, and updateFrame case 3 uses values
     * 3, 5 and 6 to pick a routine.
     */
    private byte state;
    /**
     * Only stance 0 shows the name label and leads hitTestAt to the normal pet menu.
     */
    private int stance;
    private byte grade;
    /**
     * Added to grade times two in getTotalGrade; any nonzero value also makes needsUpdate return
     * true.
     */
    private int totalGrade;
    private boolean fadeOut;
    /**
     * Alpha written into the top byte of color while fadeOut is set; startFadeOut sets it to 255.
     */
    private int fadeAlpha;
    /**
     * When nonzero, moveByOffset skips the terrain check, a finished walk or turn returns to
     * aiState 0 instead of choosing again, and the idle countdown in aiState 0 never ends.
     */
    private int mode3;
    private Random random;
    /**
     * Steps left in the current routine; each routine counts it down, and reaching 0 leads to
     * aiState 6.
     */
    private int subStep;
    /**
     * Value carried from one ShadowMap.placeNear call to the next.
     */
    private float smoothValue;
    /**
     * Time budget left for the current walk, in FrameTimer delta units, set as distance / speed *
     * 100; zero or below means no walk is in progress.
     */
    private float moveRemaining;
    /**
     * Heading that moveTowardTarget turns toward, set by startJump as the current heading minus
     * the requested turn.
     */
    private float jumpTarget;
    /**
     * Working per-stat arrays, indexed like baseStatKeys; snapshotStats copies maxStats,
     * bonusStats and baseStats into savedStats, savedBonus and trainedStats, and
     * restoreStatsSnapshot copies them back.
     */
    private short[] maxStats;
    private short[] baseStats;
    private int[] bonusStats;
    private short[] savedStats;
    private int[] savedBonus;
    /**
     * Screen position for the name label, written by isTargetVisible and read by tryInteract.
     */
    private int respawnX;
    private int respawnY;
    /**
     * Pixel width of statName from setName2; it centres the label and widens the on-screen margin.
     */
    private int nameWidth;
    /**
     * Font size for the name label: a twenty-fourth of the screen height, set in initialize.
     */
    private int tileSize;
    /**
     * Divisor in the moveRemaining formula; setSpeed stores its argument divided by ten, and
     * initialize uses 0.2.
     */
    private float speed;
    private String petName;
    /**
     * Follow budget, set to 120000 by setTargetPosition and cancelMove and reduced by the frame
     * delta in updateMovement.
     */
    private int giveUpTimer;
    /**
     * Working counterpart of statW: snapshots copy it into statW, and updateMaxStats uses it as
     * the scaling factor.
     */
    private short maxVit;
    private short[] trainedStats;
    /**
     * Working counterpart of statX; setRemainingAgility clamps it at 0.
     */
    private short maxAgility;
    /**
     * Working counterpart of savedTrainPoints; setRemainingTrainPoints clamps it at 0.
     */
    private short maxTrainPoints;
    private short savedTrainPoints;
    private boolean selected;
    private int level;
    private final int maxTrainingSlots;
    // Keys of the six stats, in stat index order
    private String[] baseStatKeys;
    private String[] baseStatExtKeys;
    /**
     * Shared by all pets; when set and the player scene is ready, needsUpdate returns true for
     * every pet.
     */
    public static boolean globalFlag;

    /**
     * Only fills the key tables and returnPoint; transform, arrays, sprite and random source stay
     * unset until initialize.
     */
    public PetActor() {
        maxTrainingSlots = 15;
        this.smoothValue = 0.0f;
        this.returnPoint = new Vector3();
        this.baseStatKeys = new String[]{"bStr", "bInt", "bVit", "bAgi", "bDex", "bLuk"};
        this.baseStatExtKeys = new String[]{"bStrE", "bIntE", "bVitE", "bAgiE", "bDexE", "bLukE"};
    }

    /**
     * Projects a point three units above the pet, and works only if it is in front of the camera
     * (z below 1) and stance is 0. It stores the label position with x moved left by half the name
     * width and y flipped to top-down screen space. It returns true when that x is within one name
     * width of the screen edges: a 100-wide name on a 1280-wide screen passes for x from -100 to
     * 1379.
     */
    private boolean isTargetVisible() {
        Vector3 projected = Geometry.project(new Vector3(this.transform.x, this.transform.y + 3.0f, this.transform.z));
        if (projected.z < 1.0f && stance == 0) {
            this.respawnX = (int) (projected.x - this.nameWidth / 2);
            this.respawnY = GlTextRenderer.getScreenHeight() - (int) projected.y;
            if (this.respawnX >= -(this.nameWidth) && this.respawnX < GlTextRenderer.getScreenWidth() + this.nameWidth) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the marker only in front of the camera. The marker is raised by half of a depth-based
     * scale, (1 - z) * 900 / nearPlane, and always drawn at 50 by 50. The depth is returned so
     * drawHighlight can skip drawing.
     */
    private float drawHealthBar() {
        if (this.screenPos.z < 1.0f) {
            this.spriteBatch.setVisible(true);
            int scale = (int) ((1.0f - this.screenPos.z) * 900.0f / GlTextRenderer.nearPlane);
            this.spriteBatch.setOffset((int) this.screenPos.x, GlTextRenderer.getScreenHeight() - (int) this.screenPos.y - scale / 2);
            this.spriteBatch.setSize(50,50);
        } else {
            this.spriteBatch.setVisible(false);
        }

        return this.screenPos.z;
    }

    private void updateWalk() {
        // An attack animation is switched to walking before any movement, so a walk never plays
        // the attack frames.
        if (this.mode == BattleCharacter.Action.ATTACK.ordinal() ||
                this.mode == BattleCharacter.Action.BOSS_ATTACK.ordinal()) {
            setAction(BattleCharacter.Action.WALK.ordinal());
        }

        // Each call moves a share of the remaining distance equal to frame delta / moveRemaining.
        // With distance 5, moveRemaining 2500 and delta 50, the ratio is 0.02, so the pet moves
        // 0.1 units and 2450 remains; the min caps the step at the whole distance.
        if (this.moveRemaining > 0.0f) {
            TouchPoint delta = new TouchPoint();
            delta.x = this.targetPos.x - this.transform.x;
            delta.y = this.targetPos.z - this.transform.z;

            // Already at the target: the walk ends without choosing a new aiState, and the next
            // call takes the moveRemaining-zero branch.
            if (delta.x == 0.0f && delta.y == 0.0f) {
                if (getMode() == BattleCharacter.Action.WALK.ordinal()) {
                    setAction(BattleCharacter.Action.STOP.ordinal());
                }
                this.moveRemaining = 0.0f;
                return;
            }

            setAction(BattleCharacter.Action.WALK.ordinal());
            // atan2(dx, dz) in degrees ranges from -180 to 180, so the stored heading lies between
            // 180 and 540.
            this.direction.y = (float)Math.toDegrees(Math.atan2(delta.x, delta.y)) + 360.0f;

            float totalDist = (float) delta.length();
            double stepRatio = FrameTimer.getFrameDelta() / this.moveRemaining;
            float moveDist = Math.min((float)(totalDist * stepRatio), totalDist);
            float moveFraction = moveDist / totalDist;

            this.moveRemaining -= FrameTimer.getFrameDelta();

            // The next position's cell must read below 25.5 with the false flag; otherwise the pet
            // stays put and aiState 6 picks a new action.
            if (IslandManager.getInstance().getPrimaryImage().getHeightForced((int)(this.transform.x + delta.x * moveFraction), (int)(this.transform.z + delta.y
                    * moveFraction), false) < 25.5f) {
                if (moveFraction == totalDist) {
                    this.transform.x = this.targetPos.x;
                    this.transform.z = this.targetPos.z;
                } else {
                    this.transform.x += delta.x * moveFraction;
                    this.transform.z += delta.y * moveFraction;
                }
                // After the step, y is re-read from the height field so the pet follows the
                // ground.
                this.transform.y = IslandManager.getInstance().getPrimaryImage().getHeightForced((int)this.transform.x, (int)this.transform.z, false);
            } else {
                this.aiState = 6;
            }
        } else {
            setAction(BattleCharacter.Action.STOP.ordinal());
            if (this.mode3 != 0) {
                this.aiState = 0;
            } else if (this.subStep == 0) {
                this.aiState = 6;
            } else {
                this.subStep -= 1;
                this.aiState = 3;
            }
        }


        // Lowers alpha by delta / 10 per walking frame, so 255 with delta 50 becomes 250. Only the
        // top byte of color changes. While alpha stays positive, the method returns early.
        if (this.fadeOut) {
            this.fadeAlpha = (int)((double)this.fadeAlpha - (double) FrameTimer.getFrameDelta() / 10.0);
            if (this.fadeAlpha > 0) {
                this.color = this.fadeAlpha << 24 | this.color & 16777215;
                return;
            }

            // Once alpha reaches zero, the fade ends only when mode3 is nonzero; the pet then goes
            // idle.
            if (this.mode3 != 0) {
                this.aiState = 0;
                this.fadeOut = false;
            }
        }
    }

    // Scales a base stat value by the given level, reduced by the penalty (in tenths of a percent)
    public static short calcScaledValue(int baseValue, int difficulty, short eventId) {
        // A negative penalty counts as zero, so the divisor below is at most 100.
        if (eventId < 0) {
            eventId = 0;
        }
        // Divides the base by 100 minus a tenth of the penalty, rounds to five decimals half up
        // (mode 4), multiplies by the difficulty and truncates. For base 50, penalty 100 and
        // difficulty 20: 50 / 90 = 0.55556, times 20 gives 11.1112, returned as 11.
        BigDecimal multiplier = new BigDecimal((float) baseValue / (100.0f - eventId / 10.0f));
        multiplier = multiplier.setScale(5, 4);
        float result = multiplier.multiply(new BigDecimal(difficulty)).floatValue();
        // Negative products are returned as 0.
        if (result < 0.0f) {
            return 0;
        }
        return (short) (int) result;
    }

    /**
     * Maps the state profile to its chooser; states outside 0 to 6 leave aiState unchanged. The
     * return value is always 0.
     */
    private int runStateAction() {
        switch (this.state) {
            case 0:
                chooseStopAction();
                break;
            case 2:
                chooseRestAction();
                break;
            case 6:
                chooseSitAction();
                break;
            case 1:
                chooseAttackIdle();
                break;
            case 5:
                chooseWanderAction();
                break;
            case 3:
                chooseGuardAction();
                break;
            case 4:
                chooseCalmAction();
                break;
            default:
                break;
        }
        return 0;
    }

    /**
     * Routine for state 5, started by chooseWanderAction with subStep 6. Step 6 sets a random
     * offset of -5 to 4 per axis, and step 5 walks until the budget runs out. Step 4 requests a
     * turn of 90 to 189 degrees, and step 3 turns 5 degrees per frame until it is done. Step 2
     * requests the opposite turn, which snaps at once and drops subStep to 0. Step 0 then hands
     * back to aiState 6. A blocked offset ends the routine early through aiState 6.
     */
    private void runSubAction() {
        switch (this.subStep) {
            case 0:
                this.aiState = 6;
                return;
            case 1:
                moveTowardTarget();
                return;
            case 2:
                startJump(-(this.random.nextInt(100) + 90));
                --this.subStep;
                moveTowardTarget();
                return;
            case 3:
                moveTowardTarget();
                return;
            case 4:
                startJump(this.random.nextInt(100) + 90);
                --this.subStep;
                return;
            case 5:
                updateWalk();
                return;
            case 6:
                moveByOffset(this.random.nextInt(10) - 5, this.random.nextInt(10) - 5);
                --this.subStep;
                return;
            default:
                return;
        }
    }

    /**
     * Routine for state 6, started by chooseSitAction with subStep 2. Step 2 requests a turn of 90
     * to 189 degrees with a random sign, step 1 turns until done, and step 0 hands back to aiState
     * 6.
     */
    private void updateSubState() {
        switch (this.subStep) {
            case 0:
                this.aiState = 6;
                return;
            case 1:
                moveTowardTarget();
                return;
            case 2:
                int jumpAngle = this.random.nextInt(100) + 90;
                // An even roll gives a positive turn, which moveTowardTarget plays 5 degrees per
                // frame; an odd roll gives a negative turn, which snaps on its first call.
                if (this.random.nextInt(10) % 2 == 0) {
                    startJump(jumpAngle);
                } else {
                    startJump(-jumpAngle);
                }

                --this.subStep;
                return;
            default:
                return;
        }
    }

    /**
     * Used for state 3 inside aiState 3: the routine ends only once subStep is 0.
     */
    private void checkIdleTimeout() {
        if (this.subStep == 0) {
            this.aiState = 6;
        }
    }

    /**
     * Roll of 0 to 999. Below 500 it loops the attack animation for 10 to 19 frames, with maxFrame
     * set to the native frame count times 15. From 500 to 699 it walks to an offset of -3 to 2 per
     * axis. Otherwise it idles with the stop action for 0 to 99 frames. In every case the
     * animation restarts from minFrame.
     */
    private void chooseAttackIdle() {
        int c = this.random.nextInt(1000);
        if (c < 500) {
            this.aiState = 2;
            if (this.mode != BattleCharacter.Action.ATTACK.ordinal()) {
                setAction(BattleCharacter.Action.ATTACK.ordinal());
                this.maxFrame = NativeGraphics.getMaxFrame(this.objectId, this.mode) * 15;
            }
            this.idleTimer = this.random.nextInt(10) + 10;
        } else if (c < 700) {
            this.aiState = 1;
            moveByOffset(this.random.nextInt(6) - 3, this.random.nextInt(6) - 3);
        } else {
            this.aiState = 0;
            if (this.mode != BattleCharacter.Action.STOP.ordinal()) {
                setAction(BattleCharacter.Action.STOP.ordinal());
            }
            this.idleTimer = this.random.nextInt(100);
        }
        this.frame = this.minFrame;
    }

    /**
     * 40% short random walk, 40% the six-step routine run by runSubAction, 20% idle for 0 to 99
     * frames.
     */
    private void chooseWanderAction() {
        int r = this.random.nextInt(1000);
        if (r < 400) {
            this.aiState = 1;
            moveByOffset(this.random.nextInt(6) - 3, this.random.nextInt(6) - 3);
        } else if (r < 800) {
            this.aiState = 3;
            this.subStep = 6;
        } else {
            this.aiState = 0;
            this.idleTimer = this.random.nextInt(100);
        }
    }

    /**
     * 10% short random walk, otherwise idle for 0 to 99 frames without changing the animation.
     */
    private void chooseRestAction() {
        if (this.random.nextInt(1000) < 100) {
            this.aiState = 1;
            moveByOffset(this.random.nextInt(6) - 3, this.random.nextInt(6) - 3);
            return;
        }

        this.aiState = 0;
        this.idleTimer = this.random.nextInt(100);
    }

    /**
     * 30% short random walk, 40% the two-step turn routine in updateSubState, 30% idle for 0 to 99
     * frames.
     */
    private void chooseSitAction() {
        int r = this.random.nextInt(1000);
        if (r < 300) {
            this.aiState = 1;
            moveByOffset(this.random.nextInt(6) - 3, this.random.nextInt(6) - 3);
        } else if (r < 700) {
            this.aiState = 3;
            this.subStep = 2;
        } else {
            this.aiState = 0;
            this.idleTimer = this.random.nextInt(100);
        }
    }

    /**
     * 30% short random walk, otherwise idle for 0 to 99 frames with the stop animation.
     */
    private void chooseStopAction() {
        if (this.random.nextInt(1000) < 300) {
            this.aiState = 1;
            moveByOffset(this.random.nextInt(6) - 3, this.random.nextInt(6) - 3);
        } else {
            this.aiState = 0;
            this.idleTimer = this.random.nextInt(100);
            if (this.mode != BattleCharacter.Action.STOP.ordinal()) {
                setAction(BattleCharacter.Action.STOP.ordinal());
            }
        }
    }

    /**
     * 90% short random walk, otherwise idle for 0 to 99 frames.
     */
    private void chooseCalmAction() {
        if (this.random.nextInt(1000) < 900) {
            this.aiState = 1;
            moveByOffset(this.random.nextInt(6) - 3, this.random.nextInt(6) - 3);
            return;
        }

        this.aiState = 0;
        this.idleTimer = this.random.nextInt(100);
    }

    /**
     * 30% short random walk, otherwise idle for 0 to 99 frames with the stop animation.
     */
    private void chooseGuardAction() {
        if (this.random.nextInt(1000) < 300) {
            this.aiState = 1;
            moveByOffset(this.random.nextInt(6) - 3, this.random.nextInt(6) - 3);
        } else {
            this.aiState = 0;
            this.idleTimer = this.random.nextInt(100);
            if (this.mode != BattleCharacter.Action.STOP.ordinal()) {
                setAction(BattleCharacter.Action.STOP.ordinal());
            }
        }
    }

    /**
     * Uses the position from IslandConfig for the current slot when it has one; otherwise it uses
     * the fixed table below, and unknown slots get (32, 32). Height is then taken with the true
     * flag.
     */
    private void placeAtSpawnPoint() {
        int slotId = IslandManager.getInstance().getSlotId();
        int x;
        int y;
        Pair<Integer, Integer> pos = IslandConfig.getSwimPosition(slotId);
        if (pos != null) {
            x = pos.first;
            y = pos.second;
        } else {
            switch (slotId) {
                case 50001: {
                    x = 32;
                    y = 5;
                    break;
                }
                case 50002: {
                    x = 12;
                    y = 100;
                    break;
                }
                case 50003: {
                    x = 50;
                    y = 86;
                    break;
                }
                case 50004: {
                    x = 39;
                    y = 119;
                    break;
                }
                case 50005: {
                    x = 75;
                    y = 115;
                    break;
                }
                case 50006: {
                    x = 124;
                    y = 64;
                    break;
                }
                case 50007: {
                    x = 58;
                    y = 16;
                    break;
                }
                case 50008: {
                    x = 124;
                    y = 64;
                    break;
                }
                case 50009: {
                    x = 43;
                    y = 93;
                    break;
                }
                case 50010: {
                    x = 64;
                    y = 113;
                    break;
                }
                case 50011: {
                    x = 55;
                    y = 59;
                    break;
                }
                case 50012: {
                    x = 69;
                    y = 121;
                    break;
                }
                case 50013: {
                    x = 100;
                    y = 100;
                    break;
                }
                case 50014: {
                    x = 44;
                    y = 92;
                    break;
                }
                case 50015: {
                    x = 64;
                    y = 100;
                    break;
                }
                case 50016: {
                    x = 90;
                    y = 104;
                    break;
                }
                case 50017: {
                    x = 63;
                    y = 10;
                    break;
                }
                case 50018: {
                    x = 64;
                    y = 116;
                    break;
                }

                case 50023: {
                    x = 66;
                    y = 118;
                    break;
                }
                case 50021: {
                    x = 63;
                    y = 27;
                    break;
                }
                case 50019: {
                    x = 64;
                    y = 84;
                    break;
                }
                case 50020: {
                    x = 64;
                    y = 100;
                    break;
                }
                default: {
                    x = 32;
                    y = 32;
                    break;
                }
            }
        }
        this.transform.x = x;
        this.transform.z = y;
        this.transform.y = IslandManager.getInstance().getPrimaryImage().getHeightForced(this.transform.x, this.transform.z, true);
    }

    public boolean isSelected() {
        return this.selected;
    }

    public short getMaxStat(int i) {
        return this.maxStats[i];
    }

    public short getBaseStat(int i) {
        return this.baseStats[i];
    }

    public int getBonusStat(int i) {
        return this.bonusStats[i];
    }

    // Turns 5 degrees per call until jumpTarget is reached, then picks the next state
    public void moveTowardTarget() {
        // Turns only downward. When jumpTarget is above the heading, the first call snaps to it.
        // From heading 400 to target 280, the turn takes 24 calls of 5 degrees.
        if (this.jumpTarget < direction.y) {
            direction.y -= 5.0f;
        } else {
            // Reaching the heading clears moveRemaining and jumpTarget, then applies the same
            // next-state rule as the end of updateWalk.
            direction.y = this.jumpTarget;
            this.moveRemaining = 0.0f;
            this.jumpTarget = 0.0f;
            if (this.mode3 != 0) {
                this.aiState = 0;
            } else if (this.subStep == 0) {
                this.aiState = 6;
            } else {
                this.subStep -= 1;
                this.aiState = 3;
            }
            return;
        }
    }

    /**
     * Restarts alpha at 255. The fade itself advances only in updateWalk, so it progresses only
     * while the pet is in a walking state.
     */
    public void startFadeOut(boolean fadeOut) {
        this.fadeOut = fadeOut;
        this.fadeAlpha = 255;
    }

    @Override
    public void release() {
        // The pet's own sprite is released before the superclass releases its share.
        this.spriteBatch.release();
        super.release();
    }

    public String getNameTag() {
        return nameTag;
    }

    @Override
    public PetActor clone() {
        // Builds a fresh, initialized pet and copies only the identity, naming, scale and
        // training-count fields. The model is loaded as pet/mob_<statU>.d4d from pet.zip. Stat
        // arrays, state and AI fields keep their initialize values.
        PetActor newPet = new PetActor();
        newPet.initialize();
        newPet.statU = this.statU;
        newPet.statX = this.statX;
        newPet.statInt = this.statInt;
        newPet.statW = this.statW;
        newPet.loadMbacZip("pet.zip", "pet/mob_" + this.statU + ".d4d",2,15f);
        newPet.statName = this.statName;
        newPet.scale.x = this.scale.x;
        newPet.scale.y = this.scale.y;
        newPet.scale.z = this.scale.z;
        newPet.statF = this.statF;
        newPet.petName = this.petName;
        // The copy is placed at the island offset, not at this pet's position.
        int respawnX = IslandManager.getInstance().getOffsetX();
        int respawnZ = IslandManager.getInstance().getOffsetY();
        newPet.transform.x = respawnX;
        newPet.transform.z = respawnZ;
        newPet.transform.y = IslandManager.getInstance().getPrimaryImage().getHeightForced((float) respawnX, (float) respawnZ, true);
        return newPet;
    }

    public int getRank() {
        return this.level;
    }

    public short getPenalty() {
        return this.statY;
    }

    public String getPetName() {
        return this.petName;
    }

    public short getRemainingPotential() {
        // Working minus saved value: maxVit 30 with statW 25 gives 5.
        return (short) (this.maxVit - this.statW);
    }

    public int[] getBonusArray() {
        return this.savedBonus;
    }

    public short getRemainingAgility() {
        return (short) (this.maxAgility - this.statX);
    }

    public short getTrainedStat(int i) {
        return this.trainedStats[i];
    }

    public short getRemainingTrainPoints() {
        return (short) (this.maxTrainPoints - this.savedTrainPoints);
    }

    public short[] getTrainedStats() {
        return this.trainedStats;
    }

    public short getStatGain(int i) {
        // Change since the last snapshot: base 12 against trained 10 gives 2.
        return (short) (this.baseStats[i] - this.trainedStats[i]);
    }

    public short getSavedAgility() {
        return this.savedTrainPoints;
    }

    public int getBonusGain(int i) {
        return this.bonusStats[i] - this.savedBonus[i];
    }

    public int getStance() {
        return this.stance;
    }

    public byte getMood() {
        return this.mood;
    }

    /**
     * Must run before any update, draw or stat method, because it creates transform, targetPos,
     * every stat array, the sprite, the effect and the random source. It also resets AI fields to
     * idle with a 100-frame countdown.
     */
    public void initialize() {
        super.markDirty();
        // Label font size follows screen height: a 720-pixel screen gives 30.
        this.tileSize = GlTextRenderer.getScreenHeight() / 24;
        this.spriteBatch = new HitSprite();
        this.spriteBatch.setAlpha(127);
        this.spriteBatch.setMirrored(true);
        float height = IslandManager.getInstance().getPrimaryImage().getHeightForced(32.0f, 32.0f, true);
        this.transform = new Vector3(32.0f, height, 32.0f);
        this.targetPos = new Vector3(32.0f, height, 32.0f);
        setAction(2);
        this.effect = new EffectTarget();
        this.effect.loadFromZip("effect.zip", "eff_target.d4d");
        this.statName = new String();
        this.trainedStats = new short[6];
        this.savedBonus = new int[6];
        this.savedStats = new short[6];
        this.baseStats = new short[6];
        this.bonusStats = new int[6];
        this.maxStats = new short[6];
        this.petName = new String();
        this.nameTag = new String();
        this.moveRemaining = 0.0f;
        this.jumpTarget = 0.0f;
        this.fadeOut = false;
        this.fadeAlpha = 0;
        this.mood = 0;
        this.mode3 = 0;
        this.random = new Random();
        this.aiState = 0;
        this.idleTimer = 100;
        this.subStep = 0;
        this.speed = 0.2f;
        this.cooldown = 0;
        this.totalGrade = 0;
        this.level = 0;
        this.skipUpdate = false;
    }

    public byte getTotalGrade() {
        // grade counts double: grade 3 with totalGrade 1 gives 7. The sum is narrowed to a byte.
        return (byte) (this.totalGrade + (this.grade << 1));
    }

    public byte getGrade() {
        return this.grade;
    }

    /**
     * Steps 0.1 units per call along a path over pathGrid toward the target cell. It returns true
     * on arrival or when no next path point exists, and false while still moving.
     */
    public boolean moveToPosition(float targetX, float targetZ, byte[][] pathGrid) {
        // Adding 0.50001 to a whole cell coordinate places the point just past the cell centre,
        // and the int casts map back to the same cell.
        Vector3 target = new Vector3(0.50001f + targetX, 0.0f, 0.50001f + targetZ);
        target.y = PlayerSession.getInstance().getHeightField().getHeightAt((int)target.x, (int)target.z);
        // Within 0.1 of the target, the pet snaps to it, stops walking and reports arrival.
        if (Vector3.distance(this.transform, target) < 0.1f) {
            this.transform = target;
            this.moveRemaining = 0.0f;
            setAction(BattleCharacter.Action.STOP.ordinal());
            return true;
        }
        Vector3 waypoint = this.returnPoint;
        // Reaching the current waypoint asks the player session for the next grid point, which is
        // offset to its cell centre as well.
        if (Vector3.distance(waypoint, this.transform) < 0.1f) {
            this.transform = waypoint;
            waypoint = PlayerSession.getInstance().findPathPoint((int)waypoint.x, (int)waypoint.z, pathGrid);
            if (waypoint == null) {
                return true;
            }
            waypoint.add(new Vector3(0.50001f, 0.0f, 0.50001f));
            this.returnPoint = waypoint;
        }
        Vector3 direction1 = new Vector3(waypoint.x - this.transform.x, 0.0f, waypoint.z - this.transform.z);
        // The direction to the waypoint is normalised, so each step has the same length.
        direction1.scale(1.0f / (float) direction1.length());

        Vector3 direction2 = new Vector3(0.0f, 0.0f, 1.0f);
        // The heading is a linear mapping of the direction's z component, clamped to -1..1: z 1
        // gives 0, z 0 gives 90, z -1 gives 180. Direction (0.6, 0.8) gives -72 + 90 = 18, and
        // negative x mirrors this to 360 minus the value.
        int direction3 = (int) (Math.max(Math.min(direction1.x * direction2.x + direction1.z * direction2.z, 1.0), -1.0) * -90.0) + 90;

        if (direction1.x < 0.0f) {
            this.direction.y = 360 - direction3;
        } else {
            this.direction.y = direction3;
        }

        Vector3 direction4 = direction1.scale(0.1f);
        this.transform.add(direction4);
        this.transform.y = PlayerSession.getInstance().getHeightField().getHeightAt((int)this.transform.x, (int)this.transform.z);
        // The walk animation is started and stepped once only when switching, so repeated calls do
        // not restart it.
        if (getMode() != BattleCharacter.Action.WALK.ordinal()) {
            setAction(BattleCharacter.Action.WALK.ordinal());
            setMinFrame(0.0f);
            setLoopState(1);
            advanceFrame(1.0f);
        }

        // Marks a walk as in progress, so code that checks moveRemaining sees the pet as moving.
        this.moveRemaining = 33.0f;
        return false;
    }

    /**
     * Sets the playback speed and steps the animation once with it.
     */
    public void advanceFrame(float speed) {
        setFrameSpeed(speed);
        stepFrame();
    }

    /** The selected pet only animates and follows the ground; its AI does not run. */
    public void updateSelected() {
        super.updateFade();
        this.screenPos = Geometry.project(this.transform);
        this.effect.setPosition(this.transform);
    }

    public void updateHeight() {
        // Re-reads ground height at the current cell with the true flag.
        this.transform.y = IslandManager.getInstance().getPrimaryImage().getHeightForced(this.transform.x, this.transform.z, true);
    }

    public void drawHighlight() {
        // Draws the marker only when the pet is in front of the camera.
        if (drawHealthBar() < 1.0f) {
            this.spriteBatch.draw();
        }
    }

    public void setScalePercent(short percent) {
        this.scalePercent = percent;
    }

    /** The level the server reports; snapshotStats makes it the shown level. */
    public void updateVit(short level) {
        this.maxVit = level;
    }

    public short getAgility() {
        return this.statX;
    }

    public short getVit() {
        return this.statW;
    }

    public void randomizePosition() {
        // State 3 uses the fixed spawn point. Other states try up to five random cells below
        // height 25.5 on a map of the main bitmap's size, using 64 when that size is zero or less.
        // If none fits, they fall back to the island offset. targetPos moves too, so no walk
        // continues from the old spot.
        if (this.state == 3) {
            placeAtSpawnPoint();
            return;
        }
        int mapSize = IslandManager.getInstance().getPrimaryImage().getMainBitmap().getSize();
        if (mapSize <= 0) {
            mapSize = 64;
        }
        for (int i = 0; i < 5; i++) {
            int randX = this.random.nextInt(mapSize);
            int randZ = this.random.nextInt(mapSize);
            if (IslandManager.getInstance().getPrimaryImage().getHeightForced((float) randX, (float) randZ, true) < 25.5f) {
                this.transform.x = (float) randX;
                this.transform.z = (float) randZ;
                this.targetPos.x = (float) randX;
                this.targetPos.z = (float) randZ;
                this.transform.y = IslandManager.getInstance().getPrimaryImage().getHeightForced((float) randX,(float) randZ, true);
                return;
            }
        }
        int respawnX = IslandManager.getInstance().getOffsetX();
        int respawnZ = IslandManager.getInstance().getOffsetY();
        float height = IslandManager.getInstance().getPrimaryImage().getHeightForced((float) respawnX, (float) respawnZ, true);
        this.transform.x = (float) respawnX;
        this.transform.z = (float) respawnZ;
        this.targetPos.x = (float) respawnX;
        this.targetPos.z = (float) respawnZ;
        this.transform.y = height;
    }

    public short getPetId() {
        return this.statU;
    }

    public void cancelMove() {
        // Only a pet that is following the player stops, by choosing a new action; the follow
        // timer is reset for next time.
        if (this.aiState == 5) {
            this.aiState = 6;
            this.giveUpTimer = 120000;
        }
    }

    public short getMaxVit() {
        return this.maxVit;
    }

    void clearName() {
        // Clears the display label and the training count together.
        this.petName = "";
        this.statF = 0;
    }

    /**
     * Sends the training-change request and then blocks the calling thread while the native island
     * state reads 1, for at most 30000 ms. A result of 0 resets state and cooldown; any other
     * result only logs.
     */
    public void restPetInIsland() {
        NativeConnection.IslandPetChangeTraining(this.statInt, '\0');
        long startTime = SystemClock.uptimeMillis();
        while (NativeConnection.getislandState() == 1) {
            if (SystemClock.uptimeMillis() - startTime > 30000L) {
                Log.e("TEST", "TimeOut!@RestPet");
                return;
            }
        }
        if (NativeConnection.getislandState() == 0) {
            setState((byte) 0);
            setCooldown(0);
            return;
        }
        Log.e("TEST", "ERR:RestPet");
    }

    public int getAiState() {
        return this.aiState;
    }

    void setPenalty(short penalty) {
        this.statY = penalty;
    }

    public short getSlot() {
        return this.statG;
    }

    public void updateSavedStats() {
        // Saved stats use statW as the scaling factor and statY as the penalty, from native base
        // data for this pet id.
        PetStatData petStat = NativeConnection.getPetStatData(this.statU);

        // Strength
        this.savedStats[0] = calcScaledValue(petStat.strength, this.statW, this.statY);
        // Intelligence
        this.savedStats[1] = calcScaledValue(petStat.intelligence, this.statW, this.statY);
        // Vitality
        this.savedStats[2] = calcScaledValue(petStat.vitality, this.statW, this.statY);
        // Agility
        this.savedStats[3] = calcScaledValue(petStat.agility, this.statW, this.statY);
        // Dexterity
        this.savedStats[4] = calcScaledValue(petStat.dexterity, this.statW, this.statY);
        // Luck
        this.savedStats[5] = calcScaledValue(petStat.luck, this.statW, this.statY);
    }

    public short getTrainingCount() {
        return this.statF;
    }

    void setTotalGrade(int value) {
        this.totalGrade = value;
    }

    public int getSavedBonus(int i) {
        return this.savedBonus[i];
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public byte getState() {
        return this.state;
    }

    void setGrade(byte grade) {
        this.grade = grade;
    }

    public int getIslandIndex() {
        return this.statInt;
    }

    void setAgility(short agility) {
        this.statX = agility;
        if (this.statX < 0) {
            this.statX = 0;
        }
    }

    public int getFlags() {
        return this.flags;
    }

    void setVit(short vit) {
        this.statW = vit;
    }

    public boolean isFlagSet() {
        // Tests bit 0 of flags.
        return (this.flags & 1) != 0;
    }

    void setPetId(short petId) {
        this.statU = petId;
    }

    public boolean hasCooldown() {
        return this.cooldown != 0;
    }

    /**
     * Sets a target relative to the current position and a time budget of distance / speed * 100:
     * an offset of (3, 4) at speed 0.2 gives 5 / 0.2 * 100 = 2500.
     */
    public void moveByOffset(int dx, int dz) {
        this.targetPos.x = this.transform.x + dx;
        this.targetPos.z = this.transform.z + dz;
        if (this.mode3 != 0) {
            // With mode3 the fixed divisor 0.2 is used, and the target height is not checked.
            this.moveRemaining = (float) (new TouchPoint(this.transform.x - this.targetPos.x, this.transform.z - this.targetPos.z).length() / 0.20000000298023224 * 100.0);
            this.aiState = 1;
            return;
        }

        HeightField terrainMap = IslandManager.getInstance().getPrimaryImage();
        // A target cell at or above 25.5 cancels the move by resetting the target to the current
        // position and choosing again.
        if (terrainMap.getHeightForced((int) this.targetPos.x, (int) this.targetPos.z, true) < 25.5f) {
            this.moveRemaining = (float)(new TouchPoint(this.transform.x - this.targetPos.x, this.transform.z - this.targetPos.z)
                    .length() / this.speed * 100.0);
            // Inside a routine, aiState is left for the routine to manage.
            if (this.subStep == 0) {
                this.aiState = 1;
            }
        } else {
            this.targetPos.x = this.transform.x;
            this.targetPos.z = this.transform.z;
            this.aiState = 6;
        }
    }

    public boolean hasStatChanges() {
        // True as soon as any base or bonus value differs from its snapshot.
        for (int i = 0; i < 6; i++) {
            if (this.trainedStats[i] != this.baseStats[i]) {
                return true;
            }
            if (this.savedBonus[i] != this.bonusStats[i]) {
                return true;
            }
        }
        return false;
    }

    public void updateMaxStats() {
        // Max stats use maxVit as the scaling factor, so after updateVit they show the scaled
        // values for the new level.
        PetStatData petStat = NativeConnection.getPetStatData(this.statU);

        // Strength
        this.maxStats[0] = calcScaledValue(petStat.strength, this.maxVit, this.statY);
        // Intelligence
        this.maxStats[1] = calcScaledValue(petStat.intelligence, this.maxVit, this.statY);
        // Vitality
        this.maxStats[2] = calcScaledValue(petStat.vitality, this.maxVit, this.statY);
        // Agility
        this.maxStats[3] = calcScaledValue(petStat.agility, this.maxVit, this.statY);
        // Dexterity
        this.maxStats[4] = calcScaledValue(petStat.dexterity, this.maxVit, this.statY);
        // Luck
        this.maxStats[5] = calcScaledValue(petStat.luck, this.maxVit, this.statY);
    }

    public boolean hasAgilityChange() {
        return this.statX != this.maxAgility;
    }

    @Override
    public boolean isShowing() {
        // Visible only when this pet id appears in GameConfig.petIds; a null list shows nothing.
        if (GameConfig.petIds == null) {
            return false;
        }
        for (int i = 0; i < GameConfig.petIds.size(); i++) {
            if (this.statU == ((Integer) GameConfig.petIds.get(i)).intValue()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Follow step for aiState 5. It walks toward targetPos with the same proportional step as
     * updateWalk and counts down giveUpTimer. It then re-aims targetPos at the player's current
     * position and recomputes the budget from the new distance.
     */
    public void updateMovement() {
        if (this.moveRemaining > 0.0f) {
            TouchPoint delta = new TouchPoint();
            delta.x = this.targetPos.x - this.transform.x;
            delta.y = this.targetPos.z - this.transform.z;

            if (delta.x == 0.0f && delta.y == 0.0f) {
                if (getMode() == BattleCharacter.Action.WALK.ordinal()) {
                    setAction(BattleCharacter.Action.STOP.ordinal());
                }
                this.moveRemaining = 0.0f;
                return;
            }

            setAction(BattleCharacter.Action.WALK.ordinal());
            this.direction.y = (float)Math.toDegrees(Math.atan2(delta.x, delta.y)) + 360.0f;

            float totalDist = (float) delta.length();
            double stepRatio = FrameTimer.getFrameDelta() / this.moveRemaining;
            float moveDist = Math.min((float)(totalDist * stepRatio), totalDist);
            float moveFraction = moveDist / totalDist;

            this.moveRemaining -= FrameTimer.getFrameDelta();
            // The next position is truncated to whole cells before the height lookups.
            float nextX = (int)(this.transform.x + delta.x * moveFraction);
            float nextZ = (int)(this.transform.z + delta.y * moveFraction);
            HeightField terrainMap = IslandManager.getInstance().getPrimaryImage();
            float terrainHeightLevelY = terrainMap.getHeightForced(nextX, nextZ, true);

            // The cell must be below 25.5 with the true flag to move at all. The second lookup,
            // with the false flag, only decides whether y is refreshed after the step.
            if (terrainHeightLevelY < 25.5f) {
                float primaryMapHeightForcedY = IslandManager.getInstance().getPrimaryImage().getHeightForced(nextX, nextZ, false);

                if (primaryMapHeightForcedY < 25.5f) {
                    if (moveFraction == totalDist) {
                        this.transform.x = this.targetPos.x;
                        this.transform.z = this.targetPos.z;
                    } else {
                        this.transform.x += delta.x * moveFraction;
                        this.transform.z += delta.y * moveFraction;
                    }
                    this.transform.y = IslandManager.getInstance().getPrimaryImage().getHeightForced((int)this.transform.x, (int)this.transform.z, false);
                } else {
                    if (moveFraction == totalDist) {
                        this.transform.x = this.targetPos.x;
                        this.transform.z = this.targetPos.z;
                    } else {
                        this.transform.x += delta.x * moveFraction;
                        this.transform.z += delta.y * moveFraction;
                    }
                }
            }
        } else if (getMode() == BattleCharacter.Action.WALK.ordinal()) {
            setAction(BattleCharacter.Action.STOP.ordinal());
            if (this.mode3 != 0) {
                this.aiState = 0;
            }

        }

        // When the follow budget runs out, the pet chooses a new action and a chat line is posted,
        // formatted with the pet's name.
        this.giveUpTimer = (int)(this.giveUpTimer - FrameTimer.getFrameDelta());
        if (this.giveUpTimer <= 0) {
            this.aiState = 6;
            ChatLogView.getInstance().addMessage(8, (int) 0, String.format(ISFramework.getString("is_givenup"), this.statName));
            return;
        }

        this.targetPos.x = PlayerActor.getInstance2().getPosition().x;
        this.targetPos.z = PlayerActor.getInstance2().getPosition().z;
        this.moveRemaining = (float) (new TouchPoint(this.transform.x - this.targetPos.x, this.transform.z - this.targetPos.z)
                .length() / this.speed * 100.0);
    }

    void setRemainingAgility(short remainingAgility) {
        this.maxAgility = remainingAgility;
        if (this.maxAgility < 0) {
            this.maxAgility = 0;
        }
    }

    public boolean hasStrengthChange() {
        return this.statW != this.maxVit;
    }

    void setMaxVit(short maxVit) {
        this.maxVit = maxVit;
    }

    public boolean hasLukChange() {
        return this.savedTrainPoints != this.maxTrainPoints;
    }

    void setRemainingTrainPoints(short remainingTrainPoints) {
        this.maxTrainPoints = remainingTrainPoints;
        if (this.maxTrainPoints < 0) {
            this.maxTrainPoints = 0;
        }
    }

    public boolean needsUpdate() {
        // True either when the shared flag is set and the player scene is ready, or when
        // totalGrade is nonzero.
        if (PetActor.globalFlag && PlayerActor.getInstance2().isSceneReady()) {
            return true;
        }
        return this.totalGrade != 0;
    }

    void setName2(String name) {
        this.statName = name;
        // Width is measured at assignment time, so the label uses the width of the current name.
        this.nameWidth = (int) GlTextRenderer.measureTextWidth(name);
    }

    public void setMood(byte mood) {
        this.mood = mood;
    }

    public void setMode(int mode) {
        this.mode3 = mode;
    }

    public void setBaseStat(short stat, int i) {
        // Base stats are kept within -100..100: 150 is stored as 100.
        if (stat > 100) {
            stat = 100;
        } else if (stat < -100) {
            stat = -100;
        }
        this.baseStats[i] = stat;
    }

    void setNameTag(String nameTag) {
        this.nameTag = nameTag;
    }

    public void setBonusStat(short stat, int i) {
        this.bonusStats[i] = stat;
    }

    public void startJump(float jumpDirection) {
        // The turn is subtracted from the current heading, so a positive value turns down 5
        // degrees per frame and a negative value snaps at once. Outside a routine, aiState 4 is
        // entered to play it.
        this.jumpTarget = direction.y - jumpDirection;
        if (this.subStep == 0) {
            this.aiState = 4;
        }
    }

    public void setTrainedStat(short stat, int i) {
        this.trainedStats[i] = stat;
    }

    void setSlot(short statG) {
        this.statG = statG;
    }

    public void setSavedBonus(short bonus, int i) {
        this.savedBonus[i] = bonus;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    void setSpeed(int speed) {
        // Takes tenths: 2 gives 0.2, the initialize default.
        this.speed = speed / 10.0f;
    }

    public void markSkipUpdate() {
        this.skipUpdate = true;
    }

    void setSavedVal(short savedTrainPoints) {
        this.savedTrainPoints = savedTrainPoints;
        if (this.savedTrainPoints < 0) {
            this.savedTrainPoints = 0;
        }
    }

    public void updateEffect() {
        ShadowMap shadowMap = ShadowMap.getInstance();
        // Passes the current transform as both the new and the old position.
        this.smoothValue = shadowMap.placeNear(this.transform, this.transform, this.smoothValue);
        this.drawHealthBar();
        this.effect.setPosition(this.transform);
    }

    @Override
    public String getName() {
        return this.statName;
    }

    public short getPowerRating() {
        // Sums the six base stats, subtracts statY, divides by 3 (truncating toward zero) and adds
        // 1. For stats summing to 70 with statY 10 this gives 21. A sum of 2 with statY 10 gives
        // -8 / 3 + 1 = -1, which is returned as 1.
        short cumulativeScore = 0;
        for (short i = 0; i < 6; i++) {
            cumulativeScore = (short) (cumulativeScore + this.baseStats[i]);
        }
        cumulativeScore = (short) ((cumulativeScore - this.statY) / 3 + 1);

        if (cumulativeScore > 0) {
            return cumulativeScore;
        }

        return 1;
    }

    /**
     * Same rating as getPowerRating, but stat k counts as boostAmount instead of its base value.
     * This previews a single stat change.
     */
    public short getPowerWithBoost(int k, int boostAmount) {
        short cumulativeScore = 0;
        for (int i = 0; i < 6; i++) {
            if (i == k) {
                cumulativeScore = (short) (cumulativeScore + boostAmount);
            } else {
                cumulativeScore = (short) (cumulativeScore + baseStats[i]);
            }
        }
        cumulativeScore = (short) ((cumulativeScore - this.statY) / 3 + 1);
        if (cumulativeScore > 0) {
            return cumulativeScore;
        }
        return 1;
    }

    void setState(byte state) {
        this.state = state;
    }

    /**
     * Starts following: targetPos and the budget come from the given x/z, aiState 5 runs
     * updateMovement, and the follow timer is set to 120000.
     */
    public void setTargetPosition(float x, float y) {
        this.targetPos.x = x;
        this.targetPos.z = y;
        this.moveRemaining = (float) (new TouchPoint(this.transform.x - this.targetPos.x, this.transform.z - this.targetPos.z)
                .length() / this.speed * 100.0);
        this.aiState = 5;
        this.giveUpTimer = 120000;
    }

    void setCooldown(int seconds) {
        this.cooldown = seconds;
    }

    public void resetPosition() {
        // Clears the name, returns to the island offset with heading 0, and resets color to -1,
        // which also ends any fade alpha.
        this.statName = "";
        int respawnX = IslandManager.getInstance().getOffsetX();
        int respawnZ = IslandManager.getInstance().getOffsetY();
        float height = IslandManager.getInstance().getPrimaryImage().getHeightForced((float)respawnX, (float)respawnZ, true);
        this.transform.x = (float) respawnX;
        this.transform.y = height;
        this.transform.z = (float) respawnZ;
        this.direction.y = 0.0f;
        setAction(2);
        this.color = -1;
    }

    void setIslandIndex(int islandIndex) {
        this.statInt = islandIndex;
    }

    /**
     * Copies the working values into their saved counterparts, so the has-change checks read false
     * afterward.
     */
    public void saveStatsSnapshot() {
        this.statW = this.maxVit;
        for (int i = 0; i < 6; i++) {
            this.savedStats[i] = this.maxStats[i];
            this.savedBonus[i] = this.bonusStats[i];
            this.trainedStats[i] = this.baseStats[i];
        }
        this.statX = this.maxAgility;
        this.savedTrainPoints = this.maxTrainPoints;
    }

    void setStance(int stance) {
        this.stance = stance;
    }

    /**
     * Copies the saved values back into the working fields, discarding edits made since the last
     * snapshot.
     */
    public void restoreStatsSnapshot() {
        this.maxVit = this.statW;
        for (int i = 0; i < 6; i++) {
            this.maxStats[i] = this.savedStats[i];
            this.bonusStats[i] = this.savedBonus[i];
            this.baseStats[i] = this.trainedStats[i];
        }
        this.maxAgility = this.statX;
        this.maxTrainPoints = this.savedTrainPoints;
    }

    void setTrainingCount(short trainingCount) {
        this.statF = trainingCount;
    }

    public void releaseSelection() {
        // Resets the superclass fade and sets the shared text color to -1.
        super.resetFade();
        GlTextRenderer.setTextColor(-1);
    }

    void setPetLabel(String petLabel) {
        this.petName = petLabel;
    }

    public void tryInteract() {
        // Draws the name label at the position computed by isTargetVisible, using the
        // screen-height-based font size.
        if (this.screenPos.z < 1.0f && this.stance == 0) {
            if (isTargetVisible()) {
                GlTextRenderer.setFontSize(this.tileSize);
                GlTextRenderer.drawText(this.statName, this.respawnX, this.respawnY);
            }
        }
    }

    public void saveReturnPoint() {
        // Stores the transform object itself, so returnPoint then moves along with the pet.
        this.returnPoint = this.transform;
    }

    public void render() {
        // Nothing is drawn while the shortcut slot's pending menu is 2.
        if (ShortcutManager.ShortcutRow.ShortcutSlot.pendingMenu == 2) {
            return;
        }
        // The target effect takes the camera eye and centre before its frame update.
        this.effect.setOffset(CameraControl.getMode().getEye());
        this.effect.setScale3(CameraControl.getMode().getCenter());
        effect.updateFrame();
        // Either hands the effect to the draw queue or draws it directly inside a matrix push and
        // pop.
        if (GameConfig.useDrawQueue == 1) {
            DrawQueue.getInstance().draw(effect);
            return;
        }
        GlTextRenderer.getGl().glPushMatrix();
        effect.drawFrame();
        GlTextRenderer.getGl().glPopMatrix();
    }

    public void snapshotStats() {
        // Commits the working values as the saved state, as saveStatsSnapshot does.
        this.statW = this.maxVit;
        for (int i = 0; i < 6; i++) {
            this.savedStats[i] = this.maxStats[i];
            this.savedBonus[i] = this.bonusStats[i];
            this.trainedStats[i] = this.baseStats[i];
        }
        this.statX = this.maxAgility;
        this.savedTrainPoints = this.maxTrainPoints;
    }

    public short getSavedStat(int i) {
        return this.savedStats[i];
    }

    /**
     * Returns statInt when the touch falls inside a square around the projected pet, or -1
     * otherwise. The square's half-size is (1 - z) * farPlane * 100, so it shrinks as the pet
     * moves away. A hit opens the pet menu chosen by stance and name, switches the camera to view
     * mode 3 on this pet and sets the pet manager's pending mode to 4.
     */
    public int hitTestAt(float x, float y) {
        if (!IslandManager2.getInstance().isInScreenArea(x, y)) {
            return -1;
        }
        Vector3 screenPos = Geometry.project(this.transform);
        // The projection's y grows upward and the touch's downward, so it is flipped.
        screenPos.y = GlTextRenderer.getScreenHeight() - screenPos.y;
        if (screenPos.z < 1.0f) {
            int size = (int)((1.0f - screenPos.z) * GlTextRenderer.farPlane * 100.0f);
            if (x > screenPos.x - size && x < screenPos.x + size) {
                if (y > screenPos.y - size && y < screenPos.y + size) {
                    ISFramework.moveTo((int) x, (int) y);
                    // The next menu state defaults to 1. An unnamed pet with stance 0 gets state 7
                    // instead of the menu.
                    PetMenuScreen.setNextState(1);

                    if (this.stance == 0) {
                        if (this.statName.length() != 0) {
                            PetMenuScreen.openPetMenu();
                        } else {
                            PetMenuScreen.setNextState(7);
                        }
                    } else {
                        PetMenuScreen.openPetMenuAlt();
                    }
                    CameraControl.getMode().setViewMode(3, this.statInt);
                    PetManager.getInstance().setPendingMode(4);
                    return this.statInt;
                }
            }
        }
        return -1;
    }

    public short[] getSavedStats() {
        return savedStats;
    }

    /**
     * One frame: run the AI step for aiState, then shadow, animation, fade, projection, marker and
     * effect position, in that order.
     */
    public void updateFrame() {
        // In island mode 1, an active player session freezes the AI in aiState 7 until the session
        // ends.
        if (GameConfig.islandMode == 1 && PlayerSession.getInstance().isActive()) {
            this.aiState = 7;
        }
        // The position before the AI step is kept so the shadow can be placed from the old to the
        // new position.
        Vector3 prevPos = this.transform.clone();
        switch (this.aiState) {
            case 0:
                // Idle countdown: when it drops below zero, the pet chooses again, except in
                // mode3.
                this.idleTimer--;
                if (this.idleTimer < 0 && this.mode3 == 0) {
                    this.aiState = 6;
                    break;
                }
                break;
            case 1:
                updateWalk();
                break;
            case 2:
                this.idleTimer--;
                // The attack frame wraps within maxFrame. A new action is chosen only after the
                // countdown ends and the next step would pass maxFrame, so the current loop
                // finishes first.
                if (this.frame > this.maxFrame) {
                    this.frame %= this.maxFrame;
                }
                if (this.idleTimer < 0 && this.frame + this.frameSpeed > this.maxFrame) {
                    runStateAction();
                    break;
                }
                break;
            case 3:
                if (this.state == 3) {
                    checkIdleTimeout();
                    break;
                } else if (this.state == 5) {
                    runSubAction();
                    break;
                } else if (this.state == 6) {
                    updateSubState();
                    break;
                }
                break;
            case 4:
                moveTowardTarget();
                break;
            case 5:
                updateMovement();
                break;
            case 6:
                // A fresh choice always clears any leftover routine step before choosing.
                this.subStep = 0;
                runStateAction();
                break;
            case 7:
                if (!PlayerSession.getInstance().isActive()) {
                    this.aiState = 6;
                    break;
                } else {
                    break;
                }
        }
        // Shadow placement runs only when shadows are enabled and the pet manager is in mode 0.
        if (GameConfig.enableShadow == 1 && PetManager.getInstance().getMode() == 0) {
            this.smoothValue = ShadowMap.getInstance().placeNear(this.transform, prevPos, this.smoothValue);
        }
        // Animation speed scales with frame time: a delta of 100 advances 15 frame units.
        advanceFrame((float) (FrameTimer.getFrameDelta() * 15.0 / 100.0));
        // A skipped fade applies to this frame only, because the flag is cleared here.
        if (!this.skipUpdate) {
            super.updateFade();
        } else {
            this.skipUpdate = false;
        }
        // The projection is refreshed after movement, so the marker and the label checks use this
        // frame's position.
        this.screenPos = Geometry.project(this.transform);
        this.drawHealthBar();

        this.effect.setPosition(this.transform);
    }
}
