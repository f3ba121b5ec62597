/*
 * Drives a third-person camera that orbits a look-at point above the player and loads the result
 * into OpenGL. Each frame, update() does several things in order. It zeroes the shared input
 * speeds during battles, events or locks and advances any scripted transition. It then moves the
 * look-at to the player, places the eye by pitch, yaw and zoom, pulls the eye in where terrain
 * probing finds an obstacle, and adds a quake shake last. applyView() must run after update() or
 * refresh(); it sends the live eye and look-at, or the transition's vectors while transitioning,
 * to gluLookAt. Scripts steer the rig through startTransition, endTransition, lockYaw, zoomBy and
 * the offsets kept in the game data. saveSettings and loadSettings store pitch, yaw and zoom as
 * text.
 */
package app.ui;

import android.opengl.GLU;

import com.galnenia.iruna_alpha.ISFramework;

import app.skill.BattleState;

import app.config.FrameTimer;
import app.config.GameConfig;

import app.field.MapManager;

import app.renbetra.GameData;
import app.renbetra.ScriptManager;

import app.player.PlayerActor;

import app.ui2.SettingsManager;

import geometry.TouchPoint;
import geometry.Vector3;

import terrain.HeightField;

import app.config2.FileSizeTable;

import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.microedition.khronos.opengles.GL10;

public abstract class CameraManager {

    /**
     * getPrimaryRig and getInstance both return primaryRig.
     */
    private static CameraRig primaryRig = new CameraRig();
    private static CameraRig secondaryRig = new CameraRig();

    public static CameraRig getPrimaryRig() {
        return primaryRig;
    }

    public static CameraRig getInstance() {
        return primaryRig;
    }

    public static class CameraRig {
        private static final String[] collisionMeshFiles = {"/ui/parts02.dat", "/ui/parts_icon01.dat", "/ui/parts01.dat"};
        /**
         * Public statics shared by every rig: degrees added per 32 time units to pitch and yaw.
         * update() zeroes them while input is blocked.
         */
        public static float elevationSpeed = 0.0F;
        public static float yawSpeed = 0.0F;
        /**
         * Largest increase per frame of the auto-follow yaw velocity.
         */
        public static float yawStep = 1.0F;
        /**
         * Each entry runs one collision-probe pass at that yaw offset, and the distance carries
         * from pass to pass; this array has one entry, 0.
         */
        static final int[] yawOffsets = {0};
        /**
         * Transition time left, in frame-delta units; a negative value means the transition is
         * finished.
         */
        float transitionRemaining;
        private float zoom;
        private float currentDistance;
        private boolean locked;
        private boolean endTransitionOnFinish;
        private int dpadRight;
        private boolean autoRotating;
        private HashMap extraData;
        private boolean fixedCamera;
        /**
         * Accumulates frame time for the quake, one tick per 100 units.
         */
        int quakeTimer;
        /**
         * smoothFactor and smoothRemainder always sum to 1; updateSmoothing recomputes both from
         * the frame time.
         */
        private float smoothFactor = 0.8F;
        private float smoothRemainder = 1.0F - 0.8F;
        private boolean ignoreCollision = false;
        private boolean freePitch = false;
        private int aGamePanels = 1;
        /**
         * While panRemaining is positive, update() blends the eye toward panTarget and does
         * nothing else.
         */
        Vector3 panTarget = new Vector3();
        float panRemaining = 0.0F;
        boolean transitioning = false;
        Vector3 transitionEye = new Vector3();
        Vector3 transitionLookAt = new Vector3();
        Vector3 transitionEndEye = new Vector3();
        Vector3 transitionEndLookAt = new Vector3();
        private Vector3 eye = new Vector3();
        private Vector3 lookAt = new Vector3();
        private Vector3 basePosition = new Vector3();
        private Vector3 up = new Vector3(0.0F, 1.0F, 0.0F);
        /**
         * x is pitch and y is yaw, both in degrees; the rig starts at pitch 15 and yaw 80.
         */
        private Vector3 rotation = new Vector3(15.0F, 80.0F, 0.0F);
        /**
         * Only y is used: the auto-follow yaw change in degrees per frame.
         */
        private Vector3 rotationVelocity = new Vector3(0.0F, 0.0F, 0.0F);

        /**
         * Moves the transition eye and look-at toward their end vectors by the share of the
         * remaining time this frame uses up.
         */
        private void updateTransition() {
            // Once time runs out, the rig either hands back to the live camera through
            // setTransitioning(false) or keeps showing the end vectors. In the second case
            // transitioning stays true, so applyView keeps the end view.
            if (transitionRemaining < 0.0F) {
                if (endTransitionOnFinish) {
                    setTransitioning(false);
                    endTransitionOnFinish = false;
                } else {
                    transitionEye = transitionEndEye;
                    transitionLookAt = transitionEndLookAt;
                }
                dpadRight = 0;
                return;
            }
            // The step is capped at 100 per call.
            float step = Math.min((float) FrameTimer.getFrameDelta(), 100.0F);
            float remaining = transitionRemaining;
            // Example: remaining 300 and step 50 give keep 5/6, so each vector moves 1/6 of the
            // way. When the step is at least the remaining time, keep is 0 and the vectors land on
            // the end.
            float keep = Math.min(Math.max((remaining - step) / remaining, 0.0F), 1.0F);
            float blend = 1.0F - keep;
            if ((dpadRight & 1) != 0 && !transitioning) {
                Vector3 eyeCopy = eye.clone();
                transitionEye = transitionEye.scale(keep).add(eyeCopy.scale(blend));
                Vector3 playerPosition = PlayerActor.getInstance2().getPosition().clone();
                transitionLookAt = transitionLookAt.scale(keep).add(playerPosition.scale(blend));
            } else {
                Vector3 endEye = transitionEndEye.clone();
                Vector3 endLookAt = transitionEndLookAt.clone();
                transitionEye = transitionEye.scale(keep).add(endEye.scale(blend));
                transitionLookAt = transitionLookAt.scale(keep).add(endLookAt.scale(blend));
            }
            transitionRemaining -= step;
        }

        /**
         * Used in smooth-target mode to put the look-at 1.75 above the vector stored by
         * setBasePosition.
         */
        private void resetLookAtFromBase() {
            Vector3 lookAt = this.lookAt;
            Vector3 basePosition = this.basePosition;
            lookAt.x = basePosition.x;
            lookAt.y = basePosition.y + 1.75F;
            lookAt.z = basePosition.z;
        }

        /**
         * Loads identity into the selected matrix and multiplies in a look-at from the transition
         * vectors, with a fixed up of +y.
         */
        private void applyTransitionView() {
            GlTextRenderer.getGl().glMatrixMode(5888);
            GlTextRenderer.getGl().glLoadIdentity();
            GL10 gl = GlTextRenderer.getGl();
            Vector3 eye = this.transitionEye;
            float eyeX = eye.x;
            float eyeY = eye.y;
            float eyeZ = eye.z;
            Vector3 target = this.transitionLookAt;
            GLU.gluLookAt(gl, eyeX, eyeY, eyeZ, target.x, target.y, target.z, 0.0F, 1.0F, 0.0F);
        }

        /**
         * Places the eye for this frame. It applies input to pitch and yaw unless the rig is
         * locked, then probes terrain from the look-at outward to find how far back the eye can
         * sit. It then smooths that distance and writes the eye through setEye.
         */
        private void updateOrbit() {
            HeightField heightField = MapManager.getInstance().getMapData();
            boolean locked = this.locked;
            float sinYaw = 0.0F;
            if (!locked) {
                // Input speeds are per 32 time units; a 16-unit frame applies half.
                float frameScale = (float) (FrameTimer.getFrameDelta() / 32.0);
                Vector3 rotation = this.rotation;
                rotation.x += elevationSpeed * frameScale;
                // Auto-follow runs only when cameraAutoFollow is 1 and aGamePanels is 0.
                // Otherwise, yaw takes plain input with no wrap.
                if (GameConfig.cameraAutoFollow == 1 && aGamePanels == 0) {
                    float yawDelta = yawSpeed;
                    // Manual yaw input cancels auto-rotation and its velocity.
                    if (yawDelta != 0.0F) {
                        autoRotating = false;
                        this.rotationVelocity.y = 0.0F;
                        rotation.y += yawDelta * frameScale;
                    }
                    if (autoRotating) {
                        // Turn the camera towards the player's facing, limited per frame
                        float playerYaw = (PlayerActor.getInstance2().getRotation().y + 360.0F) % 360.0F;
                        float cameraYaw = this.rotation.y;
                        // Gaps over 180 degrees go the other way round. For example, player 10 and
                        // camera 350 give (10 + 360 - 350) / 30 ≈ 0.67, a positive velocity that
                        // crosses 360 rather than turning back 340 degrees.
                        if (playerYaw < cameraYaw) {
                            if (cameraYaw - playerYaw > 180.0F) {
                                float desired = (playerYaw + 360.0F - cameraYaw) / 30.0F;
                                Vector3 velocity = this.rotationVelocity;
                                float current = velocity.y;
                                float step = yawStep;
                                // Speeding up is limited to yawStep per frame, slowing down is
                                // not. From velocity 0 toward a desired 2 with yawStep 1, the
                                // velocity becomes 1.
                                if (desired - current > step) {
                                    velocity.y = current + step;
                                } else {
                                    velocity.y = desired;
                                }
                                velocity.y = Math.min(3.0F, velocity.y);
                            } else {
                                float desired = (playerYaw - cameraYaw) / 30.0F;
                                Vector3 velocity = this.rotationVelocity;
                                float current = velocity.y;
                                float step = yawStep;
                                if (current - desired > step) {
                                    velocity.y = current - step;
                                } else {
                                    velocity.y = desired;
                                }
                                velocity.y = Math.max(-3.0F, velocity.y);
                            }
                        } else if (playerYaw > cameraYaw) {
                            if (playerYaw - cameraYaw > 180.0F) {
                                float desired = -(cameraYaw + 360.0F - playerYaw) / 30.0F;
                                Vector3 velocity = this.rotationVelocity;
                                float current = velocity.y;
                                float step = yawStep;
                                if (current - desired > step) {
                                    velocity.y = current - step;
                                } else {
                                    velocity.y = desired;
                                }
                                velocity.y = Math.max(-3.0F, velocity.y);
                            } else {
                                float desired = (playerYaw - cameraYaw) / 30.0F;
                                Vector3 velocity = this.rotationVelocity;
                                float current = velocity.y;
                                float step = yawStep;
                                if (desired - current > step) {
                                    velocity.y = current + step;
                                } else {
                                    velocity.y = desired;
                                }
                                velocity.y = Math.min(3.0F, velocity.y);
                            }
                        } else {
                            // When the yaws are exactly equal, rotation stops and autoRotating is
                            // cleared.
                            this.rotationVelocity.y = 0.0F;
                            autoRotating = false;
                        }
                        this.rotation.y += this.rotationVelocity.y;
                    }
                    Vector3 normalized = this.rotation;
                    // Wraps yaw into 0..360. For example, -2 becomes 358.
                    normalized.y = (normalized.y + 360.0F) % 360.0F;
                } else {
                    rotation.y += yawSpeed * frameScale;
                }
                // Pitch stays in 12..40 degrees normally, or -80..80 with freePitch.
                if (!freePitch) {
                    Vector3 clampedMax = this.rotation;
                    clampedMax.x = Math.min(40.0F, clampedMax.x);
                    Vector3 clampedMin = this.rotation;
                    clampedMin.x = Math.max(12.0F, clampedMin.x);
                } else {
                    Vector3 clampedMax = this.rotation;
                    clampedMax.x = Math.min(80.0F, clampedMax.x);
                    Vector3 clampedMin = this.rotation;
                    clampedMin.x = Math.max(-80.0F, clampedMin.x);
                }
            }
            // 0.0174… converts degrees to radians.
            float sinPitch = (float) Math.sin(this.rotation.x * 0.017453292519943295);
            float cosPitch = (float) Math.cos(this.rotation.x * 0.017453292519943295);
            float distance = this.zoom;
            int index = 0;
            float cosYaw = 0.0F;
            while (true) {
                int[] offsets = yawOffsets;
                if (index >= offsets.length) {
                    break;
                }
                sinYaw = (float) Math.sin((this.rotation.y + offsets[index]) * 0.017453292519943295);
                cosYaw = (float) Math.cos((this.rotation.y + offsets[index]) * 0.017453292519943295);
                if (!this.locked) {
                    // When cameraBlockVoid is 1 and the player is riding and airborne, cells of
                    // value 0 stop counting as obstacles.
                    int blockVoid = GameConfig.cameraBlockVoid == 1 && PlayerActor.getInstance2().isRiding() && PlayerActor.getInstance2().isAirborne() ? 1 : 0;
                    float stepSize = 1.0F;
                    float probe = 0.1F;
                    // Probe outwards from the look-at point, halving the step near an obstacle
                    while (true) {
                        // The probe starts at 0.1 and advances by stepSize, never past distance.
                        probe = Math.min(probe + stepSize, distance);
                        Vector3 lookAt = this.lookAt;
                        // The probe height includes the full zoom - probe lift, so nearer probes
                        // are tested higher. With zoom 8, probe 2 sits 6 above the pitch line.
                        float probeY = lookAt.y + sinPitch * probe + (this.zoom - probe);
                        float horizontal = cosPitch * probe;
                        float probeX = lookAt.x - sinYaw * horizontal;
                        float probeZ = lookAt.z - horizontal * cosYaw;
                        int cell;
                        if (GameConfig.useMovableHeight == 1) {
                            cell = MapManager.getInstance().getMovableHeight(probeX, probeZ);
                        } else {
                            cell = heightField.getValueAt(probeX, probeZ);
                        }
                        // The probe backs off when it reaches distance, or when collision is on
                        // and the cell blocks. Cell 1 never blocks. Cell 0 blocks unless blockVoid
                        // is 1. Any other cell blocks when (256 - cell) * heightScale +
                        // heightOffset + 1 is at or above the probe height.
                        if (!ignoreCollision && cell != 1 && (cell == 0 || !((256 - cell) * heightField.getHeightScale() + heightField.getHeightOffset() + 1.0F < probeY))
                                && (blockVoid == 0 || cell != 0) || !(probe < distance)) {
                            // After each back-off, the step halves until it drops below 0.1. With
                            // no obstacle and distance 8, steps of 1 reach 8, then halving settles
                            // at 7.9375 when the step is 0.0625.
                            probe -= stepSize;
                            if (stepSize < 0.1F) {
                                distance = Math.min(distance, probe);
                                break;
                            }
                            stepSize /= 2.0F;
                        }
                    }
                } else {
                    // A locked rig skips the search: if the cell one unit behind the look-at is 0,
                    // the distance becomes 0.5.
                    Vector3 lookAt = this.lookAt;
                    float probeX = lookAt.x - sinYaw * 1.0F;
                    float probeZ = lookAt.z - 1.0F * cosYaw;
                    if ((GameConfig.useMovableHeight == 1 ? MapManager.getInstance().getMovableHeight(probeX, probeZ) : heightField.getValueAt(probeX, probeZ)) == 0) {
                        distance = 0.5F;
                    }
                }
                index++;
            }
            // The distance never goes below 0.3. It is then blended with the previous value. With
            // smoothFactor 0.2, a previous 8 and a new 4 give 7.2.
            float clamped = Math.max(distance, 0.3F);
            float smoothed = this.currentDistance * this.smoothRemainder + clamped * smoothFactor;
            this.currentDistance = smoothed;
            Vector3 lookAt = this.lookAt;
            // The eye rises by 0.8 of the zoom the collision took away. With zoom 8 and distance
            // 4, it rises 3.2.
            float eyeY = lookAt.y + sinPitch * smoothed + (this.zoom - smoothed) * 0.8F;
            float horizontal = cosPitch * smoothed;
            float eyeX = lookAt.x - sinYaw * horizontal;
            float eyeZ = lookAt.z - cosYaw * horizontal;
            Vector3 eye = this.eye;
            eye.y = eyeY;
            eye.x = eyeX;
            eye.z = eyeZ;
            // The eye is rebuilt from the look-at every orbit pass, so setEye's vertical offset is
            // added once per frame.
            setEye(eye);
        }

        public boolean isFollowMode() {
            return aGamePanels == 0;
        }

        public float getCurrentDistance() {
            return currentDistance;
        }

        public boolean isLocked() {
            return locked;
        }

        public Vector3 getRotation() {
            return rotation;
        }

        public void setEndTransitionOnFinish(boolean endTransitionOnFinish) {
            this.endTransitionOnFinish = endTransitionOnFinish;
        }

        /**
         * A null or empty string leaves state unchanged. Entries without RX=, RY= or ZOOM= are
         * parsed and then ignored.
         */
        public void loadSettings(String settings) {
            if (settings != null && settings.length() != 0) {
                for (String entry : ISFramework.splitStrings(settings)) {
                    // All but digits and the minus sign are dropped and the rest is read as
                    // hundredths, matching the two decimals saveSettings writes. Example:
                    // "RY=-15.00" gives -1500, then -15.0. An entry with no digits makes parseInt
                    // throw.
                    float value = Integer.parseInt(entry.replaceAll("[^0-9-]", "")) / 100.0F;
                    if (entry.indexOf("RX=") != -1) {
                        rotation.x = value;
                    } else if (entry.indexOf("RY=") != -1) {
                        rotation.y = value;
                    } else if (entry.indexOf("ZOOM=") != -1) {
                        zoom = value;
                    }
                }
            }
        }

        public void setMode(int mode) {
            this.aGamePanels = mode;
        }

        /**
         * Once locked, setYaw, setYawMirrored and panToYaw return without effect, and orbit input
         * is ignored; forceYaw still moves the rig. reset and resetFor clear the lock.
         */
        public void lockYaw(int lockType, int yaw) {
            forceYaw(yaw);
            locked = true;
        }

        /**
         * The arguments map in order to start eye, end eye, start look-at and end look-at. The
         * call only prepares the vectors; update advances them only while setTransitioning(true)
         * is in effect. The look-at is first moved to the player so live-vector codes use a
         * current value.
         */
        public void startTransition(Vector3 targetA, Vector3 targetB, Vector3 targetC, Vector3 targetD, int durationInSteps) {
            setTargetPosition(PlayerActor.getInstance2().getPosition());
            Vector3 offset = new Vector3(0.0F, 0.0F, 0.0F);
            // Both adjustments shift every explicit target by half a unit on x and z: areas listed
            // under adjustScriptSetPlayerPositionArea, and a fixed camera, which wins because it
            // is applied second.
            if (FileSizeTable.containsInRanges(FileSizeTable.scriptPositionAreas, MapManager.getInstance().getAreaId())) {
                offset.x = -0.5F;
                offset.z = -0.5F;
            }
            if (fixedCamera) {
                offset.x = 0.5F;
                offset.z = 0.5F;
            }
            Vector3 offsetA = targetA.clone().add(offset);
            Vector3 offsetB = targetB.clone().add(offset);
            Vector3 offsetC = targetC.clone().add(offset);
            Vector3 offsetD = targetD.clone().add(offset);
            // -3 on every axis means "keep the start", -2 means "share the live vector", other non-positive values copy it
            float startEyeX = targetA.x;
            if (startEyeX == -3.0F && targetA.y == -3.0F && targetA.z == -3.0F && targetC.x == -3.0F && targetC.y == -3.0F && targetC.z == -3.0F) {
                float endEyeX = targetB.x;
                // The codes test only x. For example, (-2, 5, 5) still shares the live eye.
                if (!(0.0F < endEyeX) && !(endEyeX < -2.0F)) {
                    transitionEndEye = endEyeX == -2.0F ? eye : eye.clone();
                } else {
                    transitionEndEye = offsetB;
                }
                float endLookX = targetD.x;
                if (!(0.0F < endLookX) && !(endLookX < -2.0F)) {
                    transitionEndLookAt = endLookX == -2.0F ? lookAt : lookAt.clone();
                } else {
                    transitionEndLookAt = offsetD;
                }
            } else {
                if (!(0.0F < startEyeX) && !(startEyeX < -2.0F)) {
                    transitionEye = startEyeX == -2.0F ? eye : eye.clone();
                } else {
                    transitionEye = offsetA;
                }
                float endEyeX = targetB.x;
                if (!(0.0F < endEyeX) && !(endEyeX < -2.0F)) {
                    transitionEndEye = endEyeX == -2.0F ? eye : eye.clone();
                } else {
                    transitionEndEye = offsetB;
                }
                float startLookX = targetC.x;
                if (!(0.0F < startLookX) && !(startLookX < -2.0F)) {
                    transitionLookAt = startLookX == -2.0F ? lookAt : lookAt.clone();
                } else {
                    transitionLookAt = offsetC;
                }
                float endLookX = targetD.x;
                if (!(0.0F < endLookX) && !(endLookX < -2.0F)) {
                    transitionEndLookAt = endLookX == -2.0F ? lookAt : lookAt.clone();
                } else {
                    transitionEndLookAt = offsetD;
                }
            }
            // Each step is 100 time units, and updateTransition uses at most 100 per call, so a
            // duration of 3 lasts at least 3 calls.
            transitionRemaining = durationInSteps * 100;
            // Bit 1 of dpadRight is set whenever the end look-at x is negative; finishing or
            // ending the transition clears it.
            if (targetD.x < 0.0F) {
                dpadRight |= 1;
            }
        }

        public void updateSmoothing() {
            smoothRemainder = 1.0F - (smoothFactor = Math.min((float) FrameTimer.getFrameDelta() * 0.0125F, 1.0F));
        }

        public void update() {
            // The pan returns early, so input locks, transitions, orbit and quake all wait until
            // it ends.
            if (this.panRemaining > 0.0F) {
                float delta = (float) FrameTimer.getFrameDelta();
                float remaining = this.panRemaining;
                float keep = Math.min(Math.max((remaining - delta) / remaining, 0.0F), 1.0F);
                Vector3 target = panTarget.clone();
                setEye(eye = eye.scale(keep).add(target.scale(1.0F - keep)));
                this.panRemaining -= delta;
                return;
            }
            // With cameraLockMode 1, input is zeroed only in the listed cases, and pending events
            // count only outside battle. Otherwise, any battle, battle lock or pending event
            // zeroes it, unless the script is in pass-through or camera-scripted.
            if (GameConfig.cameraLockMode == 1) {
                if (!ScriptManager.getInstance().isPassThrough() && !ScriptManager.getInstance().isCameraScripted()) {
                    if (BattleState.getInstance().isInBattle() && !PlayerActor.getInstance2().canRotateCamera()) {
                        elevationSpeed = 0.0F;
                        yawSpeed = 0.0F;
                    } else if (BattleState.getInstance().isBattleLocked()) {
                        elevationSpeed = 0.0F;
                        yawSpeed = 0.0F;
                    } else if (ScriptManager.getInstance().getEventCount() != 0 && !BattleState.getInstance().isInBattle()) {
                        elevationSpeed = 0.0F;
                        yawSpeed = 0.0F;
                    }
                }
            } else if ((BattleState.getInstance().isInBattle() || BattleState.getInstance().isBattleLocked() || ScriptManager.getInstance().getEventCount() != 0)
                    && !ScriptManager.getInstance().isPassThrough() && !ScriptManager.getInstance().isCameraScripted()) {
                elevationSpeed = 0.0F;
                yawSpeed = 0.0F;
            }
            // The transition advances before the lock check. The zeroed static speeds are read by
            // updateOrbit below, and by any other rig.
            if (transitioning) {
                updateTransition();
            }
            if (locked) {
                elevationSpeed = 0.0F;
                yawSpeed = 0.0F;
            }
            GameData gameData = ScriptManager.getInstance().getGameData();
            // Smoothing must be refreshed before updateOrbit blends the distance with it.
            updateSmoothing();
            // A fixed camera keeps whatever eye and look-at other calls set; only the quake still
            // moves it.
            if (!fixedCamera) {
                setTargetPosition(PlayerActor.getInstance2().getPosition());
                updateOrbit();
            }
            // Camera shake: every 100 time units move the camera up or down by the quake amplitude
            if (gameData.quakeCounter >= 0) {
                // Frame time accumulates, and each 100 units gives one tick with the remainder
                // kept. For example, 90 + 30 ticks once and leaves 20. A call gives at most one
                // tick, however long the frame.
                int timer = (int) (quakeTimer + FrameTimer.getFrameDelta());
                quakeTimer = timer;
                if (timer >= 100) {
                    quakeTimer = timer - 100;
                    int counter = gameData.quakeCounter;
                    // Counters up to 254 count down. 255 moves to 256, and 256 goes back to 255,
                    // so those two alternate; counters above 256 count down. A counter of 0
                    // becomes -1, which ends the shake.
                    if (counter <= 254) {
                        gameData.quakeCounter = counter - 1;
                    } else {
                        int next;
                        if (counter > 255) {
                            next = counter - 1;
                        } else {
                            next = counter + 1;
                        }
                        gameData.quakeCounter = next;
                        gameData.quakeCounter = next;
                    }
                    // The amplitude is in hundredths and its sign follows the new counter's
                    // parity. Amplitude 50 gives -0.5 on counter 4 and +0.5 on counter 3. It is
                    // added to both live and transition vectors, so the shake shows in either
                    // view.
                    float amplitude = gameData.quakeAmplitude / 100.0F;
                    if (gameData.quakeCounter % 2 == 0) {
                        amplitude = -amplitude;
                    }
                    eye.y += amplitude;
                    lookAt.y += amplitude;
                    transitionEye.y += amplitude;
                    transitionLookAt.y += amplitude;
                }
            }
        }

        /**
         * Runs only the follow-and-orbit part of update, with no input locks, transition, pan or
         * quake.
         */
        public void refresh() {
            updateSmoothing();
            setTargetPosition(PlayerActor.getInstance2().getPosition());
            updateOrbit();
        }

        /**
         * Starts auto-rotation only when the shortest gap between camera and player yaw exceeds 45
         * degrees. Camera 10 and player 300 give gaps of 290 and 70, so it starts.
         */
        public void checkAutoRotate() {
            if (GameConfig.cameraAutoFollow == 1 && !autoRotating) {
                float playerYaw = (PlayerActor.getInstance2().getRotation().y + 360.0F) % 360.0F;
                float cameraYaw = rotation.y;
                if (cameraYaw > playerYaw) {
                    if (cameraYaw - playerYaw > 45.0F && playerYaw + 360.0F - cameraYaw > 45.0F) {
                        autoRotating = true;
                        return;
                    }
                } else if (cameraYaw < playerYaw && playerYaw - cameraYaw > 45.0F && cameraYaw + 360.0F - playerYaw > 45.0F) {
                    autoRotating = true;
                }
            }
        }

        /**
         * Ending a transition takes the end eye and the current transition look-at as the live
         * vectors. In smooth-target mode, the look-at is then reset above the base position.
         */
        public void setTransitioning(boolean transitioning) {
            if (!transitioning) {
                eye = transitionEndEye.clone();
                lookAt = transitionLookAt.clone();
                if (GameConfig.smoothCameraTarget == 1) {
                    resetLookAtFromBase();
                }
                endTransitionOnFinish = false;
                dpadRight = 0;
            }
            this.transitioning = transitioning;
        }

        /**
         * Moves each axis of the look-at toward the target, snapping when within 1. Otherwise x
         * and z move 1.5 and y moves 0.6 per call without overshooting. From x 0 toward 5 the
         * result is 1.5; toward 1.2 it lands on 1.2.
         */
        public void followTarget(Vector3 target) {
            float targetX = target.x;
            Vector3 lookAt = this.lookAt;
            float currentX = lookAt.x;
            float diffX = targetX - currentX;
            float targetY = target.y;
            float currentY = lookAt.y;
            float diffY = targetY - currentY;
            float targetZ = target.z;
            float currentZ = lookAt.z;
            float diffZ = targetZ - currentZ;
            if (targetX - currentX <= 1.0F && targetX - currentX >= -1.0F) {
                lookAt.x = targetX;
            } else if (0.0F > diffX) {
                float moved = lookAt.x = currentX - 1.5F;
                float latestX = target.x;
                if (0.0F < latestX - moved) {
                    lookAt.x = latestX;
                }
            } else if (0.0F < diffX) {
                float moved = lookAt.x = currentX + 1.5F;
                float latestX = target.x;
                if (0.0F > latestX - moved) {
                    lookAt.x = latestX;
                }
            }
            if (targetY - currentY <= 1.0F && targetY - currentY >= -1.0F) {
                lookAt.y = targetY;
            } else if (0.0F > diffY) {
                float moved = lookAt.y = currentY - 0.6F;
                float latestY = target.y;
                if (0.0F < latestY - moved) {
                    lookAt.y = latestY;
                }
            } else if (0.0F < diffY) {
                float moved = lookAt.y = currentY + 0.6F;
                float latestY = target.y;
                if (0.0F > latestY - moved) {
                    lookAt.y = latestY;
                }
            }
            if (targetZ - currentZ <= 1.0F && targetZ - currentZ >= -1.0F) {
                lookAt.z = targetZ;
                return;
            }
            if (0.0F > diffZ) {
                float moved = lookAt.z = currentZ - 1.5F;
                float latestZ = target.z;
                if (0.0F < latestZ - moved) {
                    lookAt.z = latestZ;
                    return;
                }
            } else if (0.0F < diffZ) {
                float moved = lookAt.z = currentZ + 1.5F;
                float latestZ = target.z;
                if (0.0F > latestZ - moved) {
                    lookAt.z = latestZ;
                }
            }
        }

        public boolean isEndTransitionOnFinish() {
            return endTransitionOnFinish;
        }

        /**
         * Divides the horizontal eye-to-look-at offset by currentDistance. After an orbit pass,
         * its length is the cosine of the pitch, about 0.97 at 15 degrees.
         */
        public TouchPoint getForwardDirection() {
            TouchPoint direction = new TouchPoint();
            Vector3 lookAt = this.lookAt;
            float lookX = lookAt.x;
            Vector3 eye = this.eye;
            float deltaX = lookX - eye.x;
            float distance = this.currentDistance;
            direction.x = deltaX / distance;
            direction.y = (lookAt.z - eye.z) / distance;
            return direction;
        }

        /**
         * The forward direction turned a quarter turn: (dz, -dx) over currentDistance.
         */
        public TouchPoint getRightDirection() {
            TouchPoint direction = new TouchPoint();
            Vector3 lookAt = this.lookAt;
            float lookZ = lookAt.z;
            Vector3 eye = this.eye;
            float deltaZ = lookZ - eye.z;
            float distance = this.currentDistance;
            direction.x = deltaZ / distance;
            direction.y = -(lookAt.x - eye.x) / distance;
            return direction;
        }

        public boolean isTransitioning() {
            return transitioning;
        }

        /**
         * Sets zoom and distance to 8 and clears the flags. It leaves rotation, mode and
         * transition vectors as they are. The constructor calls it.
         */
        public void reset() {
            endTransitionOnFinish = false;
            zoom = 8.0F;
            currentDistance = 8.0F;
            locked = false;
            ignoreCollision = false;
            freePitch = false;
            autoRotating = false;
            extraData = new LinkedHashMap<>();
            fixedCamera = false;
        }

        /**
         * Loads identity into the selected matrix, then multiplies in a look-at from the live
         * vectors, or from the transition vectors while transitioning.
         */
        public void applyView() {
            if (transitioning) {
                applyTransitionView();
                return;
            }
            GlTextRenderer.getGl().glMatrixMode(5888);
            GlTextRenderer.getGl().glLoadIdentity();
            GL10 gl = GlTextRenderer.getGl();
            Vector3 eye = this.eye;
            float eyeX = eye.x;
            float eyeY = eye.y;
            float eyeZ = eye.z;
            Vector3 lookAt = this.lookAt;
            float lookX = lookAt.x;
            float lookY = lookAt.y;
            float lookZ = lookAt.z;
            Vector3 up = this.up;
            GLU.gluLookAt(gl, eyeX, eyeY, eyeZ, lookX, lookY, lookZ, up.x, up.y, up.z);
        }

        /**
         * The look-at sits 1.75 above the position plus both game-data offsets; a position at y 0
         * with zero offsets gives 1.75. In smooth-target mode, the point is approached through
         * followTarget instead of being set.
         */
        public void setTargetPosition(Vector3 position) {
            if (GameConfig.smoothCameraTarget == 1) {
                float targetY = position.y + 1.75F + ScriptManager.getInstance().getGameData().cameraTargetOffsetY + ScriptManager.getInstance().getGameData().cameraTargetExtraY;
                followTarget(new Vector3(position.x, targetY, position.z));
                return;
            }
            Vector3 lookAt = this.lookAt;
            lookAt.x = position.x;
            lookAt.y = position.y + 1.75F + ScriptManager.getInstance().getGameData().cameraTargetOffsetY;
            this.lookAt.y += ScriptManager.getInstance().getGameData().cameraTargetExtraY;
            this.lookAt.z = position.z;
        }

        /**
         * In smooth-target mode, the caller's vector itself is kept for resetLookAtFromBase, and
         * only x and z are copied now.
         */
        public void setBasePosition(Vector3 position) {
            if (GameConfig.smoothCameraTarget == 1) {
                this.basePosition = position;
                Vector3 lookAt = this.lookAt;
                lookAt.x = position.x;
                lookAt.z = position.z;
                return;
            }
            Vector3 lookAt = this.lookAt;
            lookAt.x = position.x;
            lookAt.y = position.y + 1.75F;
            lookAt.z = position.z;
        }

        /**
         * Stores the given vector as the eye and raises it by the eye offset. The caller's vector
         * changes too, and each call on the same vector adds the offset again.
         */
        public void setEye(Vector3 newEye) {
            eye = newEye;
            newEye.y += ScriptManager.getInstance().getGameData().cameraEyeOffsetY;
        }

        public void setIgnoreCollision(boolean ignoreCollision) {
            this.ignoreCollision = ignoreCollision;
        }

        /**
         * Aims a pan at the eye position for the new yaw at currentDistance, keeping the current
         * eye height. Locked or transitioning rigs ignore the call.
         */
        public void panToYaw(float yaw) {
            if (locked || transitioning) {
                return;
            }
            updateSmoothing();
            rotation.y = yaw;
            Vector3 target = new Vector3();
            float sinYaw = (float) Math.sin(rotation.y * 0.017453292519943295);
            float cosYaw = (float) Math.cos(rotation.y * 0.017453292519943295);
            float horizontal = (float) Math.cos(rotation.x * 0.017453292519943295) * currentDistance;
            Vector3 lookAt = this.lookAt;
            float targetX = lookAt.x - sinYaw * horizontal;
            float targetZ = lookAt.z - cosYaw * horizontal;
            target.y = eye.y;
            target.x = targetX;
            target.z = targetZ;
            panTarget = target.clone();
            panRemaining = yaw;
        }

        /**
         * Like setYaw, but the eye's x offset is added rather than subtracted, and smoothing is
         * refreshed first.
         */
        public void setYawMirrored(float yaw) {
            if (locked) {
                return;
            }
            updateSmoothing();
            Vector3 rotation = this.rotation;
            rotation.y = yaw;
            eye.y = this.lookAt.y + (float) (Math.sin(rotation.x * 0.017453292519943295) * zoom);
            double horizontal = Math.cos(this.rotation.x * 0.017453292519943295) * zoom;
            eye.x = this.lookAt.x + (float) (Math.sin(this.rotation.y * 0.017453292519943295) * horizontal);
            eye.z = this.lookAt.z - (float) (Math.cos(this.rotation.y * 0.017453292519943295) * horizontal);
            setEye(eye);
        }

        /**
         * Puts the eye at zoom distance, not the smoothed distance, with no collision check and no
         * height lift.
         */
        public void setYaw(float yaw) {
            if (locked) {
                return;
            }
            Vector3 rotation = this.rotation;
            rotation.y = yaw;
            eye.y = this.lookAt.y + (float) (Math.sin(rotation.x * 0.017453292519943295) * zoom);
            double horizontal = Math.cos(this.rotation.x * 0.017453292519943295) * zoom;
            eye.x = this.lookAt.x - (float) (Math.sin(this.rotation.y * 0.017453292519943295) * horizontal);
            eye.z = this.lookAt.z - (float) (Math.cos(this.rotation.y * 0.017453292519943295) * horizontal);
            setEye(eye);
        }

        /**
         * Same placement as setYaw, but it also runs when the rig is locked.
         */
        public void forceYaw(float yaw) {
            Vector3 rotation = this.rotation;
            rotation.y = yaw;
            eye.y = this.lookAt.y + (float) (Math.sin(rotation.x * 0.017453292519943295) * zoom);
            double horizontal = Math.cos(this.rotation.x * 0.017453292519943295) * zoom;
            eye.x = this.lookAt.x - (float) (Math.sin(this.rotation.y * 0.017453292519943295) * horizontal);
            eye.z = this.lookAt.z - (float) (Math.cos(this.rotation.y * 0.017453292519943295) * horizontal);
            setEye(eye);
        }

        /**
         * Finishes a transition at once, the same way updateTransition does when time runs out.
         * The negative time keeps later updateTransition calls on that path.
         */
        public void endTransition() {
            transitionRemaining = -1.0F;
            if (endTransitionOnFinish) {
                setTransitioning(false);
                endTransitionOnFinish = false;
            } else {
                transitionEye = transitionEndEye;
                transitionLookAt = transitionEndLookAt;
            }
            dpadRight = 0;
        }

        /**
         * The amount is in 1/65536 units, so 65536 adds 1.0. The minimum is 2 with freePitch;
         * otherwise it is the configured minZoomTenths / 10 plus the bonus, or 5. The maximum is
         * 12 plus the bonus, applied last so it wins over the minimum. From zoom 8, -262144 gives
         * 4, which is raised to 5.
         */
        public void zoomBy(float amount) {
            float newZoom = zoom + amount / 65536.0F;
            zoom = newZoom;
            if (!freePitch) {
                if (GameConfig.customMinZoom == 1) {
                    zoom = Math.max(newZoom, GameConfig.minZoomTenths / 10.0F + ScriptManager.getInstance().getGameData().minZoomBonus);
                } else {
                    zoom = Math.max(newZoom, 5.0F);
                }
            } else {
                zoom = Math.max(newZoom, 2.0F);
            }
            zoom = Math.min(zoom, ScriptManager.getInstance().getGameData().maxZoomBonus + 12.0F);
        }

        /**
         * Clears the script offsets and bonuses, then zoomBy(0) re-clamps the zoom to the new
         * bounds. A zoom of 15 drops to 12.
         */
        public void resetFor(PlayerActor player) {
            setBasePosition(player.getPosition());
            ScriptManager.getInstance().getGameData().quakeCounter = 0;
            ScriptManager.getInstance().getGameData().cameraTargetOffsetY = 0.0F;
            ScriptManager.getInstance().getGameData().cameraEyeOffsetY = 0.0F;
            ScriptManager.getInstance().getGameData().cameraTargetExtraY = 0.0F;
            ScriptManager.getInstance().getGameData().maxZoomBonus = 0.0F;
            ScriptManager.getInstance().getGameData().minZoomBonus = 0.0F;
            zoomBy(0.0F);
            locked = false;
            endTransitionOnFinish = false;
        }

        /**
         * Flips aGamePanels between 0 and 1, leaves other values as they are, and stores the
         * result in settings.
         */
        public void toggleMode() {
            int mode = this.aGamePanels;
            if (mode == 1) {
                this.aGamePanels = 0;
            } else if (mode == 0) {
                this.aGamePanels = 1;
            }
            SettingsManager.getInstance().setInt(SettingsManager.KEYS[33], this.aGamePanels);
        }

        public String saveSettings() {
            String pitch = "RX=" + String.format("%.2f", Float.valueOf(rotation.x)) + "@@";
            String yaw = pitch + "RY=" + String.format("%.2f", Float.valueOf(rotation.y)) + "@@";
            return yaw + "ZOOM=" + String.format("%.2f", Float.valueOf(zoom)) + "@@";
        }

        public Vector3 getLookAt() {
            return lookAt;
        }

        public boolean isFixedCamera() {
            return fixedCamera;
        }

        public Vector3 getEye() {
            return eye;
        }

        // The names the scenes, the characters and the scripts use for the members above.
        public Vector3 getAngles() {
            return getRotation();
        }

        public Vector3 getPosition() {
            return getEye();
        }

        public Vector3 getOffset() {
            return getEye();
        }

        public Vector3 getTarget() {
            return getLookAt();
        }



        // the fog moves out with the camera's distance from its target



        public void zoom(float amount) {
            zoomBy(amount);
        }

        public boolean isEnabled() {
            return isFollowMode();
        }

        public void toggle() {
            toggleMode();
        }



        public void setTarget(Vector3 position) {
            setTargetPosition(position);
        }


        public void setOffset(Vector3 newEye) {
            setEye(newEye);
        }

        /**
         * Passing false ends a transition by taking over its vectors.
         */
        public void setPaused(boolean paused) {
            setTransitioning(paused);
        }



        public void restorePosition(String settings) {
            loadSettings(settings);
        }

        public String serializePosition() {
            return saveSettings();
        }

        private CameraRig() {
            reset();
        }
    }
}
