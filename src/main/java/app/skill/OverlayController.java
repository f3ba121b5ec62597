/*
 * Keeps at most one MessageBubble: start replaces any current bubble, setProgress and hide shorten
 * or end it, tick advances it and drops it once finished, and update draws it.
 */
package app.skill;

public class OverlayController {
    private static OverlayController instance = new OverlayController();
    private MessageBubble current = null;

    private OverlayController() {
    }

    public static OverlayController getInstance() {
        return instance;
    }

    public void start(String text, int seconds) {
        // Seconds times 100, so 3 seconds becomes a duration of 300.
        int duration = seconds * 100;
        if (this.current != null) {
            // The old bubble gets zero duration before its reference is dropped.
            this.current.setDuration(0);
            this.current = null;
        }
        this.current = new MessageBubble();
        this.current.reset();
        this.current.show(text, duration);
    }

    public void setProgress(int secondsRemaining) {
        int duration = secondsRemaining * 100;
        if (this.current != null) {
            this.current.setDuration(duration);
            // A zero duration also releases the reference.
            if (duration == 0) {
                this.current = null;
            }
        }
    }

    public void hide() {
        if (this.current != null) {
            this.current.setDuration(0);
            this.current = null;
        }
    }

    public void tick() {
        if (this.current != null) {
            this.current.update();
            if (this.current.isFinished()) {
                this.current = null;
            }
        }
    }

    public void update() {
        if (this.current != null) {
            this.current.draw();
        }
    }
}
