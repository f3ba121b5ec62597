/*
 * Adds three one-shot flags (notice, logout, window closed) that the subclass reads and clears on
 * its next frame. It also adds the window whose text-input state the scene asks about. The static
 * openers are more aliases of setNextMenu, and clear, reset and onWindowClosed all request 0,
 * which becomes the field. The abstract methods are the per-frame and lifecycle calls that the
 * subclass supplies.
 */
package app.ui2;

/**
 * The field's menu controller as the scene holds it: the menu requests the screens send, and
 * what the scene asks of the open menu each frame. MainMenu does the work.
 */
public abstract class ChatSender extends ChatCommandSender {

    // The window of the open menu, as the scene asks about its text input.
    public interface MenuWindow {
        boolean isInputLocked();

        boolean isTextInputActive();
    }

    /**
     * Returned while no screen has set a window, so callers of getActiveWindow never receive null
     * and read both answers as false.
     */
    private static final MenuWindow NO_WINDOW = new MenuWindow() {
        public boolean isInputLocked() {
            return false;
        }

        public boolean isTextInputActive() {
            return false;
        }
    };

    protected static MenuWindow activeWindow;
    protected static boolean noticeRequested;
    protected static boolean logoutRequested;
    /**
     * Set by onWindowClosed and cleared by the next frame that reads it; a second call before that
     * frame folds into the same flag.
     */
    protected static boolean windowClosed;

    public static void sendState(int menu) {
        setNextMenu(menu);
    }

    public static void changeState(int menu) {
        setNextMenu(menu);
    }

    public static void setState(int menu) {
        setNextMenu(menu);
    }

    public static void setChatMode(int menu) {
        setNextMenu(menu);
    }

    public static void openScreen(int menu) {
        setNextMenu(menu);
    }

    public static void openMenu(int menu) {
        setNextMenu(menu);
    }

    // Closing a window goes on to the menu given.
    public static void closeWindow(int menu) {
        setNextMenu(menu);
    }

    public static void onWindowClosed() {
        windowClosed = true;
        setNextMenu(0);
    }

    public static void clear() {
        setNextMenu(0);
    }

    public static void reset() {
        setNextMenu(0);
    }

    // A tap on a character's name: chat command 17 on that character.
    public static void sendTarget(int charId) {
        // The target is stored before the request, so the frame that opens menu 17 already finds
        // the id through getTargetId.
        setTargetId(charId);
        setNextMenu(17);
    }

    public static void openNotice() {
        noticeRequested = true;
    }

    public static void logout() {
        logoutRequested = true;
    }

    public static MenuWindow getActiveWindow() {
        return activeWindow != null ? activeWindow : NO_WINDOW;
    }

    public MenuWindow getCurrentWindow() {
        return getActiveWindow();
    }

    public abstract void init();

    public abstract void release();

    public abstract void pause();

    public abstract void refreshStatus();

    public abstract int getState();

    public abstract boolean isOnField();

    public abstract boolean isBusy();

    public abstract boolean isModal();

    public abstract boolean isChatOpen();

    public abstract void closeAll();

    public abstract boolean consumeClose();

    public abstract boolean handleTouch();

    public abstract boolean handleFieldTap();

    public abstract void showFortune(int fortuneId);

    public abstract void drawBackground();

    public abstract void draw();

    public abstract void drawForeground();
}
