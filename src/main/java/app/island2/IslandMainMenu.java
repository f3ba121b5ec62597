/*
 * Keeps the island menu's window state in static fields that every instance shares. setBannerMode
 * records the window wanted, checkStateChange switches to it and tells MainMenu to show that page,
 * and update follows MainMenu when one of its screens moves to another menu by itself. The
 * MainMenu instance held here is the one that is initialised, drawn and given touches, so load
 * must run before update or draw. release frees it and returns the state to the island with no
 * window open.
 */
package app.island2;

import app.ui2.MainMenu;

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
    // The windows are the menu screens of the field, opened under the same ids.
    private final MainMenu windows = new MainMenu();

    public static int getCurrentState() {
        return currentState;
    }

    /**
     * Returns both the open window and the one asked for to 1, so a later checkStateChange opens
     * nothing until a new window is asked for; sessionMode is kept.
     */
    public static void clearSession() {
        currentState = 1;
        nextState = 1;
        sessionFlag = 0;
        overlayMode = 0;
    }

    public static int getSessionMode() {
        return sessionMode;
    }

    /** The island's own screen (its HUD) shows while no window is open over it. */
    public static boolean isSessionActive() {
        return currentState == 1;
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
        windows.init();
    }

    public void unload() {
        loaded = false;
    }

    public void release() {
        windows.release();
        unload();
        clearSession();
    }

    /** Opens the window asked for since the last frame. */
    public void checkStateChange() {
        // Only a change reaches MainMenu, so asking for the window that is already open does not
        // call setPage again.
        if (nextState != currentState) {
            currentState = nextState;
            MainMenu.setPage(currentState);
        }
    }

    /** Returns the open window; 1 means the menu has closed back to the island. */
    public int update() {
        windows.getState();
        // A screen that closes itself asks MainMenu for the next menu: the island follows it.
        if (!windows.isBusy() && MainMenu.getCurrentMenu() != currentState) {
            // Both values are set so that the next checkStateChange sees no difference and does
            // not call setPage for a page MainMenu already shows.
            currentState = nextState = MainMenu.getCurrentMenu();
        }
        // Once every window has closed while the detail screen is still in menu mode 2, that
        // screen is asked to go back to mode 0.
        if (currentState == 1 && IslandDetailScreen.getStaticMode() == 2) {
            IslandDetailScreen.setPendingMode(0);
        }
        return currentState;
    }

    public void draw() {
        windows.draw();
        windows.drawForeground();
    }

    public boolean isState6() {
        return currentState == 6;
    }

    /** The open window takes the touch; none goes on to the island. */
    public boolean handleTouch() {
        windows.handleTouch();
        return false;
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
