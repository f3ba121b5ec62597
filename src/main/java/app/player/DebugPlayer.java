/*
 * A lazily created singleton whose only state is the recording flag. The constructor, init, stop
 * and release all set that flag to false, and nothing here ever sets it to true. The update and
 * draw hooks are empty, and handleTouch returns false so the touch passes on to the field.
 */
package app.player;

/**
 * The debug player of the field scene (debug level 1). The scene asks it whether it is recording:
 * while it records, a lost connection stops the recording instead of showing the disconnect
 * dialog. Nothing in the program starts a recording, so it draws nothing and takes no touch.
 */
public class DebugPlayer {
    private static DebugPlayer instance;

    private boolean recording;

    public static DebugPlayer getInstance() {
        // The check and the creation are not synchronized; the first call creates the instance and
        // later calls reuse it.
        if (instance == null) {
            instance = new DebugPlayer();
        }
        return instance;
    }

    private DebugPlayer() {
        this.recording = false;
    }

    public void init() {
        this.recording = false;
    }

    public void release() {
        this.stop();
    }

    public boolean isRecording() {
        return this.recording;
    }

    public void stop() {
        this.recording = false;
    }

    /** Takes no touch, so the field handles it. */
    public boolean handleTouch() {
        return false;
    }

    public void update() {
    }

    public void drawWorld() {
    }

    public void drawEffects() {
    }

    public void draw() {
    }

    public void drawMenu() {
    }

    public void drawInfo() {
    }

    public void drawCompact() {
    }
}
