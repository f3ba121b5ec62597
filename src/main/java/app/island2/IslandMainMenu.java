package app.island2;

/**
 * The island's menu windows (mode 2 of IslandDetailScreen): which window is open, the one asked
 * for next, and the session the menu was opened in. Screens ask for a window with setBannerMode;
 * checkStateChange opens it on the next frame.
 */
public class IslandMainMenu extends IslandMainScreen {
    // Window ids: 1 is the island with no window open.
    private static int currentState = 1;
    private static int nextState = 1;
    // 2 is an island session of one's own (see IslandDetailScreen.canNavigate).
    private static int sessionMode = 2;
    private static int sessionFlag = 0;
    private static int overlayMode = 0;
    private static boolean loaded = false;

    public static int getCurrentState() {
        return currentState;
    }

    public static void clearSession() {
        currentState = 1;
        nextState = 1;
        sessionFlag = 0;
        overlayMode = 0;
    }

    public static int getSessionMode() {
        return sessionMode;
    }

    public static boolean isSessionActive() {
        return sessionFlag != 0;
    }

    public static void setSessionFlag(int flag) {
        sessionFlag = flag;
    }

    public static void setOverlayMode(int mode) {
        overlayMode = mode;
    }

    public static void setBannerMode(int mode) {
        nextState = mode;
    }

    public void load() {
        loaded = true;
        clearSession();
    }

    public void unload() {
        loaded = false;
    }

    public void release() {
        unload();
        clearSession();
    }

    /** Opens the window asked for since the last frame. */
    public void checkStateChange() {
        if (nextState != currentState) {
            currentState = nextState;
        }
    }

    /** Returns the open window; 1 means the menu has closed back to the island. */
    public int update() {
        return currentState;
    }

    /** The windows draw themselves through the screens that open them; the menu has no layer. */
    public void draw() {
    }

    public boolean isState6() {
        return currentState == 6;
    }

    public boolean handleTouch() {
        return loaded && currentState != 1;
    }

    /** The island's data arrived: the menu shows the island window (2). */
    public void onDataLoaded() {
        sessionMode = 2;
        nextState = 2;
    }

    /** The items changed: the item window is opened again to show them. */
    public void refreshItemView() {
        if (currentState != 1) {
            nextState = currentState;
        }
    }
}
