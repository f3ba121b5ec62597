/*
 * Wraps a model held by the native graphics layer under a string key, holding a float frame
 * cursor, a motion mode and loop settings that are passed to the renderer on each draw. The load
 * methods set the key and reset the cursor. stepFrame and advanceLooping move the cursor.
 * drawFrame and the bone draws render only while the inherited dirty field is true, and a render
 * result of -2 clears it.
 */
package app.player;

import app.config.GameConfig;
import com.galnenia.iruna_alpha.Native.NativeGraphics;
import geometry.Vector3;

public class MbacAnimation extends SceneObject {

    /**
     * draw looks these up by ordinal and handles only the first two; indices 2 and 3 run
     * super.draw and nothing else.
     */
    public enum DrawMode {
        drawFrame_true,
        drawFrame_false,
        drawAvatarBone,
        drawAvatarBonePosRot
    }

    protected String objectId;
    /**
     * Motion id passed to every render call; setMotion, setAction, setMode and the BoneCount
     * accessors all read or write this field.
     */
    protected int mode;
    protected float frame;
    protected float minFrame;
    protected float frameSpeed;
    /**
     * Read by getAvatarIndex and getDrawTarget, and written by their setters.
     */
    protected int boneCount;
    /**
     * 0 makes stepFrame clamp at the ends, and any other value makes it wrap; markDirty sets it to
     * 1.
     */
    protected int loopState;
    protected int maxFrame;
    /**
     * Unboxed in advanceLooping, so it must be non-null there; markDirty sets it to false.
     */
    protected Boolean loopFlag;

    public void release() {
        if (this.objectId != null) {
            NativeGraphics.finalizeMbac(this.objectId);
            this.objectId = null;
        }
    }

    /**
     * Renders with renderFlag true; it does not advance the frame.
     */
    public void update() {
        drawFrame(true);
    }

    public void drawFrame(boolean renderFlag) {
        if (this.dirty) {
            int result = NativeGraphics.renderMbac(
                    this.objectId,
                    this.transform.x,
                    this.transform.y,
                    this.transform.z,
                    this.direction.x,
                    this.direction.y,
                    this.direction.z,
                    this.scale.x,
                    this.scale.y,
                    this.scale.z,
                    this.color,
                    this.mode,
                    this.frame,
                    renderFlag
            );

            // Only -2 clears dirty; other negative results leave drawing enabled.
            if (result < 0 && result == -2) {
                this.dirty = false;
            }
        }
    }

    /**
     * Returns 0 without rendering while dirty is false; otherwise returns the native result.
     */
    public int drawAvatarBone(String boneName, int p1, int p2, int p3, boolean renderFlag) {
        if (!this.dirty) {
            return 0;
        }
        return NativeGraphics.renderMbacAvatarBone(
                boneName, p1, p2, p3, this.color, this.mode, this.frame, renderFlag
        );
    }

    /**
     * Position is passed as floats, but direction is truncated to int, e.g. a yaw of 89.9 becomes
     * 89.
     */
    public int drawAvatarBonePosRot(String boneName, int p1, int p2, int p3, boolean renderFlag) {
        if (!this.dirty) {
            return 0;
        }
        return NativeGraphics.renderMbacPosRotAvatarBone(
                boneName,
                p1, p2, p3,
                this.color,
                this.mode,
                this.frame,
                this.transform.x, this.transform.y, this.transform.z,
                (int)this.direction.x, (int)this.direction.y, (int)this.direction.z,
                renderFlag
        );
    }

    public int getBoneCount() {
        return this.mode;
    }

    public int getAvatarIndex() {
        return this.boneCount;
    }

    public String getObjectId() {
        return this.objectId;
    }

    public float getMaxFrame() {
        return (float)this.maxFrame;
    }

    public float getFrameSpeed() {
        return this.frameSpeed;
    }

    public float getFrame() {
        return this.frame;
    }

    /**
     * Exact float equality works here because stepFrame and advanceLooping snap the cursor to
     * minFrame or maxFrame at the bounds.
     */
    public boolean isAtEnd() {
        return this.frame == this.minFrame || this.frame == (float)this.maxFrame;
    }

    /**
     * Clamped mode: frame 9.5, speed 1, max 10 gives 10, and going below 0 snaps to minFrame.
     * Looping mode: 10.5 with max 10 and min 2 gives 2. With maxFrame 0 the looping cursor never
     * wraps.
     */
    public void stepFrame() {
        this.frame += this.frameSpeed;

        if (this.loopState == 0) {
            if (this.frame > (float)this.maxFrame) {
                this.frame = (float)this.maxFrame;
            } else if (this.frame < 0.0f) {
                this.frame = this.minFrame;
            }
        } else {
            if (this.maxFrame != 0 && this.frame > (float)this.maxFrame) {
                this.frame = this.minFrame;
            }
        }
    }

    /**
     * State is reset before the null check, so a null name clears the cursor and returns 1 without
     * loading. A result of 65535 skips the alpha-test query.
     */
    public int loadMbacZip(String zipPath, String entryName, int mode, float frameSpeed) {
        this.objectId = entryName;
        this.mode = mode;
        this.frameSpeed = frameSpeed;
        this.frame = 0.0f;
        this.minFrame = 0.0f;

        if (entryName == null) {
            return 1;
        }

        int result = NativeGraphics.loadD4DMBACZip(zipPath, entryName, mode, frameSpeed);
        if (result != 65535 && GameConfig.alphaTestMode == 1) {
            this.setAlphaTestFlag(NativeGraphics.mbacUsedAlphaTest(this.objectId));
        }
        return result;
    }

    /**
     * Same steps as loadMbacZip but through the NotPass native loader.
     */
    public int loadMbacZipNotPass(String zipPath, String entryName, int mode, float frameSpeed) {
        this.objectId = entryName;
        this.mode = mode;
        this.frameSpeed = frameSpeed;
        this.frame = 0.0f;
        this.minFrame = 0.0f;

        if (entryName == null) {
            return 1;
        }

        int result = NativeGraphics.loadD4DMBACZipNotPass(zipPath, entryName, mode, frameSpeed);
        if (result != 65535 && GameConfig.alphaTestMode == 1) {
            this.setAlphaTestFlag(NativeGraphics.mbacUsedAlphaTest(this.objectId));
        }
        return result;
    }

    /**
     * The key is the plain concatenation of the three names, e.g. "a", "b", "c" give "abc", and
     * the alpha query uses that key.
     */
    public int loadBmpMtraZip(String zipPath, String s1, String s2, String s3) {
        this.objectId = s1 + s2 + s3;
        int result = NativeGraphics.loadMbackBmpMtraZip(zipPath, s1, s2, s3);
        if (result != 65535 && GameConfig.alphaTestMode == 1) {
            this.setAlphaTestFlag(NativeGraphics.mbacUsedAlphaTest(this.objectId));
        }
        return result;
    }

    public int loadBmpZip(String zipPath, String s1, String s2) {
        this.objectId = s1 + s2;
        int result = NativeGraphics.loadMbackBmpZip(zipPath, s1, s2);
        if (result != 65535 && GameConfig.alphaTestMode == 1) {
            this.setAlphaTestFlag(NativeGraphics.mbacUsedAlphaTest(this.objectId));
        }
        return result;
    }

    public void setBoneCount(int boneCount) {
        this.mode = boneCount;
    }

    public void setAvatarIndex(int index) {
        this.boneCount = index;
    }

    public void setLoopFlag(Boolean loopFlag) {
        this.loopFlag = loopFlag;
    }

    public void setMaxFrame(int maxFrame) {
        this.maxFrame = maxFrame;
    }

    public void setLoopState(int loopState) {
        this.loopState = loopState;
    }

    @Override
    public void draw(int drawModeIndex) {
        super.draw(drawModeIndex);
        DrawMode drawMode = DrawMode.values()[drawModeIndex];
        switch (drawMode) {
            case drawFrame_true:
                this.drawFrame(true);
                break;
            case drawFrame_false:
                this.drawFrame(false);
                break;
        }
    }

    public void setMinFrame(float minFrame) {
        this.minFrame = minFrame;
    }

    public void setFrameSpeed(float speed) {
        this.frameSpeed = speed;
    }

    public void setFrame(float frame) {
        this.frame = frame;
    }

    /**
     * Passing maxFrame while loopState is 0 switches mode to 2, sets loopState to 1 and restarts
     * at minFrame. A true loopFlag then overrides the restart and pins the frame at maxFrame.
     */
    public void advanceLooping() {
        this.frame = this.frame + this.frameSpeed;
        if (this.maxFrame != 0 && this.frame > (float)this.maxFrame) {
            if (this.loopState == 0) {
                this.mode = 2;
                this.loopState = 1;
                this.frame = this.minFrame;
            }
            if (this.loopFlag) {
                this.frame = (float)this.maxFrame;
            }
        }
    }

    /**
     * Drops the key without calling finalizeMbac. loopState 1 makes stepFrame wrap by default, and
     * maxFrame and boneCount keep their values.
     */
    @Override
    public void markDirty() {
        super.markDirty();
        this.objectId = null;
        this.mode = 0;
        this.frameSpeed = 0.0f;
        this.frame = 0.0f;
        this.minFrame = 0.0f;
        this.loopState = 1;
        this.loopFlag = false;
    }









    /** The motion played is the mode passed to the native renderer. */
    public void setMotion(int motion) {
        this.mode = motion;
    }

    public void setAction(int motion) {
        this.mode = motion;
    }

    /**
     * Same as loadMbacZip, including the null-name return of 1.
     */
    public int setImageData(String zipPath, String entryName, int mode, float frameSpeed) {
        return loadMbacZip(zipPath, entryName, mode, frameSpeed);
    }

    public int getMode() {
        return this.mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /** The draw target is the avatar index that drawOnBone draws against. */
    public int getDrawTarget() {
        return this.boneCount;
    }

    public void setDrawTarget(int index) {
        this.boneCount = index;
    }

    /**
     * Returns 0 while dirty is false, as drawAvatarBone does.
     */
    public int drawOnBone(String boneName, int p1, int p2, int p3, boolean renderFlag) {
        return drawAvatarBone(boneName, p1, p2, p3, renderFlag);
    }

    public void setOrigin(Vector3 origin) {
        copyPosition(origin);
    }
}
