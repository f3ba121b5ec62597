/*
 * Plays a one-shot egg animation from the pet archive. load sets up the model and its frame range,
 * and activate starts playback. update2 then advances frames scaled by frame time, stops at the
 * last frame and keeps the egg on the terrain height.
 */
package app.pet;

import app.config.FrameTimer;
import app.island.IslandManager;
import app.player.MbacAnimation;
import com.galnenia.iruna_alpha.Native.NativeGraphics;
import geometry.Vector3;
import terrain.HeightField;

public class MobEggPet extends MbacAnimation {
    /**
     * 0 holds the current frame and 1 plays; update2 sets it back to 0 once the last frame is
     * reached.
     */
    int state = 0;
    private int growthRate = 15;

    public void reset() {
        super.update();
    }

    public int getState() {
        return this.state;
    }

    public void load(Vector3 position, int yaw, int rotation, int scale) {
        super.markDirty();
        super.loadBmpMtraZip("pet.zip", "pet/mob_egg.mbac", "pet/mob_egg.bmp", "pet/mob_egg.mtra");
        int maxFrame = NativeGraphics.getMaxFrame(this.objectId, 0);
        // Each native frame spans 15 frame units; for 10 native frames the max frame is (10 - 1) *
        // 15 = 135.
        super.setMaxFrame(((maxFrame * 100 / 100) - 1) * 15);
        super.copyPosition(position);
        super.setBoneCount(0);
        super.setFrameSpeed(15.0f);
        this.loopState = 0;
    }

    public void activate() {
        this.state = 1;
    }

    public void update2() {
        // With growthRate 15 and a frame delta of 2 the speed is 30 / 100 = 0.3 per step.
        super.setFrameSpeed((float) (((double) (this.growthRate * FrameTimer.getFrameDelta())) / 100.0d));
        if (this.state == 1) {
            super.stepFrame();
        }
        if (super.getMaxFrame() <= super.getFrame()) {
            this.state = 0;
        }
        // Keep the egg on the terrain surface
        HeightField heightField = IslandManager.getInstance().getHeightField();
        Vector3 position = this.transform;
        this.transform.y = heightField.getHeightForced(position.x, position.z, true);
    }
}
