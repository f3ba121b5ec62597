/*
 * A lazily made singleton holding one Session; callers reach it through getInstance().getSession()
 * and call start, which only sets the placement timer's state to 2.
 */
package app.ui2;

import log.PlacementTimer;

/**
 * The screenshot of the shortcut bar (its menu entry 2): starting a session arms the renderer's
 * capture, which saves the next frame drawn as a screenshot.
 */
public class CaptureController {
    private static CaptureController instance;
    private final Session session = new Session();

    public static CaptureController getInstance() {
        if (instance == null) {
            instance = new CaptureController();
        }
        return instance;
    }

    public Session getSession() {
        return this.session;
    }

    public static class Session {
        public void start() {
            PlacementTimer.setState(2);
        }
    }
}
