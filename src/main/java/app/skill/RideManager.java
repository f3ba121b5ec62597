/*
 * A single shared instance from getInstance holds the equipment-loaded flag and the fade time;
 * isRiding reads neither of them and answers from its argument alone.
 */
package app.skill;

/**
 * The player's ride as the game scene asks after it: whether a ride id names a ride, whether the
 * ride's equipment data is in, and the fade out that runs while the ride leaves. reset clears
 * both when the field starts; advance counts the fade down by the frame's time.
 */
public class RideManager {
    private static final RideManager instance = new RideManager();
    private boolean equipDataLoaded;
    /** Time left of the fade out, in ms; 0 when none runs. */
    private int fadeTime;

    private RideManager() {
    }

    public static RideManager getInstance() {
        return instance;
    }

    public void reset() {
        this.equipDataLoaded = false;
        this.fadeTime = 0;
    }

    /** A ride id of 0 or more names a ride; -1 is on foot, as PlayerActor.dismount leaves it. */
    public boolean isRiding(int rideId) {
        return rideId >= 0;
    }

    public boolean hasEquipData() {
        return this.equipDataLoaded;
    }

    public void advance(int dt) {
        // With no fade running advance does nothing; fadeTime 50 with dt 33 leaves 17, and a
        // further 33 would give -16, which is held at 0 so isFadingOut turns false.
        if (this.fadeTime > 0) {
            this.fadeTime -= dt;
            if (this.fadeTime < 0) {
                this.fadeTime = 0;
            }
        }
    }

    public boolean isFadingOut() {
        return this.fadeTime > 0;
    }
}
