/*
 * A lazily made singleton with two flags: load sets loaded, start copies loaded into running, and
 * release clears both, so a start before load or after release leaves it not running.
 */
package app.ui2;

/**
 * The event banner of the field. GameScene loads it as the field starts (where the game settings
 * have banners loaded), starts it once the player is in, and releases it as the field closes; it
 * runs only between start and release, and only once it has been loaded.
 */
public class EventBanner {
    private static EventBanner instance;
    private boolean loaded;
    private boolean running;

    public static EventBanner getInstance() {
        if (instance == null) {
            instance = new EventBanner();
        }
        return instance;
    }

    public void load() {
        this.loaded = true;
    }

    public void start() {
        this.running = this.loaded;
    }

    public void release() {
        this.loaded = false;
        this.running = false;
    }
}
