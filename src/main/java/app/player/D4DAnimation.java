/*
 * Wraps a model held by the native graphics layer under a string key, keeping its frame counter,
 * loop bounds, movement and height-easing state in Java and pushing them to native calls. The load
 * methods store the key and load the data natively, and updateFrame advances the frame within the
 * loop bounds and sends it through animTimer. draw picks one of three render calls by index.
 * moveTowardTarget and advanceRotation move the position over time on the XZ plane and in height,
 * using map surface heights. release and markDirty both clear the key, but only release finalizes
 * the native object.
 */
package app.player;

import app.renbetra.ScriptManager;
import app.config.FrameTimer;
import app.config.GameConfig;
import app.field.MapManager;
import app.ui.CameraManager;
import com.galnenia.iruna_alpha.Native.NativeGraphics;
import geometry.TouchPoint;
import geometry.Vector3;

public class D4DAnimation extends SceneObject {

    /**
     * Order matters: draw looks these up by ordinal, so index 0 renders with depth, 1 without
     * depth, and 2 with full XYZ rotation.
     */
    public enum DrawMode {
        drawFrame,
        drawFrameNoDepth,
        drawFrame_Rotation
    }

    private String objectId;
    private int frame;
    private int loopStart;
    private int frameStep;
    private int loopEnd;
    /**
     * Bit flags: 2 stops surface snapping in moveTowardTarget, 8 turns the object toward the
     * player, and 16 and 32 turn it toward the camera rig and also make checkGuildStatus return
     * true.
     */
    private byte flags;
    private float speed;  // Time remaining for movement
    /**
     * Playback direction; a negative value plays backward when animDirectionMode is non-zero, and
     * markDirty resets it to 1.
     */
    private int direction2;

    private float rotationOffset = 0.0f;
    /**
     * Index 0 is elapsed progress and index 1 is total duration for the height ease in
     * advanceRotation.
     */
    private int[] rotationProgress = {0, 0};

    /**
     * Stored by reference through setScale3 and passed as the second vector triple to every render
     * call; offset is the third triple.
     */
    private Vector3 scale2 = new Vector3();
    private Vector3 offset = new Vector3();
    /**
     * Destination on the XZ plane only; the movement code never reads or writes y.
     */
    Vector3 target = new Vector3();

    /**
     * The null check makes a repeated call a no-op, so the same key is never finalized twice.
     */
    public void release() {
        if (this.objectId != null) {
            NativeGraphics.finalizeD4D(this.objectId);
            this.objectId = null;
        }
    }

    /**
     * Each call covers frameDelta/speed of the remaining XZ gap, with the step capped at the full
     * gap. Example: 10 units left, speed 100, delta 16 gives a 1.6-unit step, and speed drops to
     * 84.
     */
    public void moveTowardTarget() {
        if (this.speed > 0.0f) {
            TouchPoint movementVec = new TouchPoint();
            movementVec.x = this.target.x - this.transform.x;
            // TouchPoint is 2D, so its y component carries the Z difference.
            movementVec.y = this.target.z - this.transform.z;

            float dist = (float)movementVec.length();
            double moveFactor = FrameTimer.getFrameDelta() / this.speed;
            float clampedMove = Math.min((float)(dist * moveFactor), dist);
            // When position already equals target, dist is 0 and the ratio is taken as 0.
            float moveRatio = dist == 0.0f ? 0.0f : clampedMove / dist;

            // speed counts down by elapsed time; once it drops to zero or below, the else branch
            // stops movement and clamps negative values to 0.
            this.speed = (float)((double)this.speed - FrameTimer.getFrameDelta());

            if (moveRatio == dist) {
                this.transform.x = this.target.x;
                this.transform.z = this.target.z;
            } else {
                this.transform.x += movementVec.x * moveRatio;
                this.transform.z += movementVec.y * moveRatio;
            }

            // When the script is being skipped, jump straight to the target
            ScriptManager scriptManager = ScriptManager.getInstance();
            if(scriptManager.isSkipping() == true) {
                this.transform.x = this.target.x;
                this.transform.z = this.target.z;
                this.speed = 0.0f;
            }

            MapManager mapManager = MapManager.getInstance();
            // Only the low byte of the map height value is tested; above 1, and with flag bit 2
            // clear, y is snapped to the ground surface.
            if (((mapManager.getHeightAt(this.transform.x, this.transform.z)) & 0x000000FF) > 1 && (this.flags & 2) == 0) {
                MapManager mapManagerInstance = MapManager.getInstance();
                this.transform.y = mapManagerInstance.getSurfaceHeight(this.transform.x, this.transform.z);
            }
        } else if (this.speed < 0.0f) {
            this.speed = 0.0f;
        }
    }

    /**
     * Eases transform.y toward the map surface height plus rotationOffset, moving
     * progress/duration of the remaining gap each call. The first call after setRotation moves
     * nothing because progress starts at 0. Example: setRotation(2, 10), then calls with 5: the
     * second call with a gap of 4 moves 2.
     */
    public void advanceRotation(int progress) {
        // Runs while an offset is set or a duration remains, so an offset of 0 with a duration
        // still settles y onto the bare surface.
        if (this.rotationOffset != 0.0f || (this.rotationOffset == 0.0f && this.rotationProgress[1] != 0)) {
            MapManager mapManager = MapManager.getInstance();
            float targetHeight = mapManager.getSurfaceHeight(this.transform.x, this.transform.z) + this.rotationOffset;
            // If the duration is 0, the move is treated as complete and y goes straight to the
            // target height.
            float heightDiff = this.rotationProgress[1] == 0 ? targetHeight - this.transform.y
                    : (float)(this.rotationProgress[0] * (targetHeight - this.transform.y) / (float)this.rotationProgress[1]);
            this.transform.y += heightDiff;
            this.rotationProgress[0] += progress;

            // Capping progress at the duration keeps the ratio at most 1, so y never overshoots
            // the target height.
            if (this.rotationProgress[0] > this.rotationProgress[1]) {
                this.rotationProgress[0] = this.rotationProgress[1];
            }
        }
    }

    /**
     * XOR flips exactly the bits set in flag; toggling the same bits twice restores the original
     * value.
     */
    public void toggleFlag(byte flag) {
        this.flags = (byte)(flag ^ this.flags);
    }

    /**
     * Only yaw (direction.y) is passed; the argument order is position, yaw, scale2, offset,
     * scale.
     */
    public void drawFrame() {
        NativeGraphics.renderD4D(
                this.objectId,
                this.transform.x,
                this.transform.y,
                this.transform.z,
                this.direction.y,
                this.scale2.x,
                this.scale2.y,
                this.scale2.z,
                this.offset.x,
                this.offset.y,
                this.offset.z,
                this.scale.x,
                this.scale.y,
                this.scale.z);
    }

    public void drawFrameNoDepth() {
        NativeGraphics.renderD4DNoDepth(
                this.objectId,
                this.transform.x,
                this.transform.y,
                this.transform.z,
                this.direction.y,
                this.scale2.x,
                this.scale2.y,
                this.scale2.z,
                this.offset.x,
                this.offset.y,
                this.offset.z,
                this.scale.x,
                this.scale.y,
                this.scale.z);
    }

    public void drawFrameRotXYZ() {
        NativeGraphics.renderD4DRotXYZ(
                this.objectId,
                this.transform.x,
                this.transform.y,
                this.transform.z,
                this.direction.x,
                this.direction.y,
                this.direction.z,
                this.scale2.x,
                this.scale2.y,
                this.scale2.z,
                this.offset.x,
                this.offset.y,
                this.offset.z,
                this.scale.x,
                this.scale.y,
                this.scale.z);
    }

    public int getFrameStep() {
        return this.frameStep;
    }

    public int getFrame() {
        return this.frame;
    }

    public int getLoopEnd() {
        return this.loopEnd;
    }

    /**
     * The key is set before loading, whatever the result, and the native result is returned
     * unchanged; the alpha-test query runs only in alphaTestMode 1.
     */
    public int loadFromBytes(byte[] data, String dataName) {
        this.objectId = dataName;
        int result = NativeGraphics.loadD4DByte(data, dataName);
        if (GameConfig.alphaTestMode == 1) {
            this.setAlphaTestFlag(NativeGraphics.isUseAlphaD4D(dataName));
        }
        return result;
    }

    public int loadFromZip(String zipFilePath, String dataName) {
        this.objectId = dataName;
        int result = NativeGraphics.loadD4DZip(zipFilePath, dataName);
        if (GameConfig.alphaTestMode == 1) {
            this.setAlphaTestFlag(NativeGraphics.isUseAlphaD4D(dataName));
        }
        return result;
    }

    /**
     * The key is objPath with objId appended in decimal, e.g. "fx" and 7 give "fx7", so one path
     * with different ids yields distinct keys; the alpha query uses objPath itself.
     */
    public void loadZipWithId(String zipPath, String objPath, int objId) {
        String objectIdStr = objPath + objId;
        this.objectId = objectIdStr;
        NativeGraphics.loadD4DZipWithObjectID(zipPath, objPath, objectIdStr);
        if (GameConfig.alphaTestMode == 1) {
            this.setAlphaTestFlag(NativeGraphics.isUseAlphaD4D(objPath));
        }
    }

    public void loadFromZipLinear(String zipFilePath, String dataName) {
        this.objectId = dataName;
        NativeGraphics.loadD4DZipLinear(zipFilePath, dataName);
        if (GameConfig.alphaTestMode == 1) {
            this.setAlphaTestFlag(NativeGraphics.isUseAlphaD4D(dataName));
        }
    }

    /**
     * Sets frame to loopStart (0 when unset) and zeroes frameStep, so updateFrame stops advancing
     * until setFrameStep is called.
     */
    public void resetFrame() {
        if (this.loopStart != 0) {
            this.frame = this.loopStart;
        } else {
            this.frame = 0;
        }
        this.frameStep = 0;
    }

    public void setAlpha(int alpha1, int alpha2) {
        NativeGraphics.setAlpha(this.objectId, alpha1, alpha2);
    }

    public void setDirection(int direction) {
        this.direction2 = direction;
    }

    /**
     * Clamps only when loopEnd is set, e.g. loopEnd 30 turns 45 into 30, and pushes the frame to
     * native immediately, unlike setFrameRaw.
     */
    public void setFrame(int frame) {
        if (this.loopEnd != 0 && this.loopEnd < frame) {
            frame = this.loopEnd;
        }
        this.frame = frame;
        NativeGraphics.animTimer(this.objectId, frame);
    }

    public void setFrameStep(int step) {
        this.frameStep = step;
    }

    /**
     * Keeps the caller's vector, not a copy, so later changes to it show up in rendering.
     */
    public void setOffset(Vector3 offset) {
        this.offset = offset;
    }

    public void setScale3(Vector3 scale) {
        this.scale2 = scale;
    }

    /**
     * Restarts at loopStart (or 0) once the frame reaches loopEnd. In backward playback it
     * restarts when the frame is at or below loopEnd. It does nothing when loopEnd is 0 and does
     * not call animTimer; the next updateFrame pushes the new frame.
     */
    public void wrapFrame() {
        if (GameConfig.animDirectionMode != 0) {
            if (this.direction2 < 0) {
                if (this.loopEnd != 0 && this.frame <= this.loopEnd) {
                    if (this.loopStart != 0) {
                        this.frame = this.loopStart;
                    } else {
                        this.frame = 0;
                    }
                }
            } else {
                if (this.loopEnd != 0 && this.frame >= this.loopEnd) {
                    if (this.loopStart != 0) {
                        this.frame = this.loopStart;
                    } else {
                        this.frame = 0;
                    }
                }
            }
        } else {
            if (this.loopEnd != 0 && this.frame >= this.loopEnd) {
                if (this.loopStart != 0) {
                    this.frame = this.loopStart;
                } else {
                    this.frame = 0;
                }
            }
        }
    }

    @Override
    public void draw(int drawModeIndex) {
        super.draw(drawModeIndex);
        // values()[index] throws ArrayIndexOutOfBoundsException outside 0..2; super.draw has
        // already run by then.
        DrawMode drawMode = DrawMode.values()[drawModeIndex];
        switch (drawMode) {
            case drawFrame:
                this.drawFrame();
                break;
            case drawFrameNoDepth:
                this.drawFrameNoDepth();
                break;
            case drawFrame_Rotation:
                this.drawFrameRotXYZ();
                break;
        }
    }

    public void setFlags(byte flags) {
        this.flags = flags;
    }

    public void setTarget(float x, float z) {
        this.target.x = x;
        this.target.z = z;
    }

    /**
     * Restarts the height ease in advanceRotation from zero progress.
     */
    public void setRotation(float rotation, int duration) {
        this.rotationOffset = rotation;
        this.rotationProgress[0] = 0;
        this.rotationProgress[1] = duration;
    }

    @Override
    public boolean checkGuildStatus() {
        if ((this.flags & 0x10) != 0) return true;
        if ((this.flags & 0x20) != 0) return true;
        return false;
    }

    public void setLoopEnd(int loopEnd) {
        this.loopEnd = loopEnd;
    }

    /**
     * Converts a rate into remaining time: distance / speed * 100, e.g. 5 units at speed 50 gives
     * 10. Distance is measured now, so setTarget must come first. Zero is ignored to avoid
     * dividing by zero.
     */
    public void setSpeed(float speed) {
        if (speed == 0.0f) return;
        TouchPoint diff = new TouchPoint(this.transform.x - this.target.x, this.transform.z - this.target.z);
        this.speed = (float)((diff.length() / (double)speed) * 100.0);
    }

    public void setLoopStart(int loopStart) {
        this.loopStart = loopStart;
    }

    /**
     * No loopEnd clamp and no native push; the value reaches native code on the next updateFrame
     * or setFrame.
     */
    public void setFrameRaw(int frame) {
        this.frame = frame;
    }

    /**
     * Yaw is atan2(dx, dz) in degrees plus 180, with the differences truncated to int. With the
     * object at (0,0) and the viewer at (0,10), dz is -10 and the yaw is 360. If several flag bits
     * are set, the later block wins.
     */
    public void updateFrame() {
        Vector3 cameraPos;

        if ((this.flags & 8) != 0) {
            cameraPos = PlayerActor.getInstance2().getPosition();
            int diffX = (int)(this.transform.x - cameraPos.x);
            int diffZ = (int)(this.transform.z - cameraPos.z);
            double angle = Math.atan2(diffX, diffZ);
            this.direction.y = (float)Math.toDegrees(angle) + 180.0f;
        }

        // Flags 16 and 32 turn the object toward the camera
        if ((this.flags & 16) != 0) {
            cameraPos = CameraManager.getPrimaryRig().getPosition();
            int diffX = (int)(this.transform.x - cameraPos.x);
            int diffZ = (int)(this.transform.z - cameraPos.z);
            double angle = Math.atan2(diffX, diffZ);
            this.direction.y = (float)Math.toDegrees(angle) + 180.0f;
        }

        if ((this.flags & 32) != 0) {
            cameraPos = CameraManager.getPrimaryRig().getPosition();
            int diffX = (int)(this.transform.x - cameraPos.x);
            int diffZ = (int)(this.transform.z - cameraPos.z);
            double angle = Math.atan2(diffX, diffZ);
            this.direction.y = (float)Math.toDegrees(angle) + 180.0f;
        }

        // Forward playback with loopEnd set steps and clamps at loopEnd, e.g. frame 28, step 5,
        // end 30 gives 30, then holds there until wrapFrame. Backward playback uses loopEnd as the
        // lower stop. With loopEnd 0 the frame moves without bound.
        if (GameConfig.animDirectionMode != 0) {
            if (this.direction2 < 0) {
                if (this.loopEnd == 0) {
                    this.frame -= this.frameStep;
                } else if (this.loopEnd < this.frame) {
                    this.frame = this.frame - this.frameStep;
                    if (this.frame < this.loopEnd) {
                        this.frame = this.loopEnd;
                    }
                }
            } else {
                if (this.loopEnd == 0) {
                    this.frame += this.frameStep;
                } else if (this.loopEnd > this.frame) {
                    this.frame = this.frame + this.frameStep;
                    if (this.frame > this.loopEnd) {
                        this.frame = this.loopEnd;
                    }
                }
            }
        } else {
            if (this.loopEnd == 0) {
                this.frame += this.frameStep;
            } else if (this.loopEnd > this.frame) {
                this.frame = this.frame + this.frameStep;
                if (this.frame > this.loopEnd) {
                    this.frame = this.loopEnd;
                }
            }
        }

        // The frame is pushed every call, even when it did not change.
        NativeGraphics.animTimer(this.objectId, this.frame);
    }

    /**
     * Resets playback, movement and direction, and drops the key without calling finalizeD4D.
     * flags, the rotation fields, target, scale2 and offset keep their values.
     */
    @Override
    public void markDirty() {
        super.markDirty();
        this.objectId = null;
        this.frame = 0;
        this.loopStart = 0;
        this.frameStep = 0;
        this.loopEnd = 0;
        this.speed = 0.0f;
        this.direction2 = 1;
    }

    // Names the sprite, map and effect code use.

    public void setTranslation(Vector3 offset) {
        setOffset(offset);
    }

    public void setColorArgb(int alpha1, int alpha2) {
        setAlpha(alpha1, alpha2);
    }

    public void copyPositionFrom(Vector3 position) {
        copyPosition(position);
    }

    public void bindPositionTo(Vector3 position) {
        bindPosition(position);
    }

    /** Shown while a model is loaded and not faded out. */
    public boolean isVisible() {
        return this.objectId != null && getAlpha() > 0;
    }

    /**
     * Same as loadFromZip, including the returned native result.
     */
    public int loadEffect(String zipFilePath, String dataName) {
        return loadFromZip(zipFilePath, dataName);
    }

    public void setStartPosition(Vector3 position) {
        copyPosition(position);
    }

    public void setLookAt(Vector3 eye) {
        faceTowards(eye);
    }

    /**
     * Only advances the animation; movement and height easing need their own calls.
     */
    public void update() {
        updateFrame();
    }
}
