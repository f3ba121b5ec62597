package app.ui2;

import app.skill.FortuneScreen;
import app.skill.PromptRegistry;

import java.io.IOException;

/**
 * The field's menu controller: takes the menu requests the screens send on the next frame, and
 * holds the windows it opens itself (the notice and the fortune).
 */
public class MainMenu extends ChatSender {
    // 1 is the field with no menu open; 4 is the menu list opened from the field.
    private static final int MENU_FIELD = 1;
    private static final int MENU_LIST = 4;

    private NoticeView notice;
    private FortuneScreen fortune;
    private boolean closed;

    public static int getNextMenuId() {
        return nextMenu;
    }

    public static void goToMain() {
        setNextMenu(MENU_FIELD);
    }

    public static void showSubMenu() {
        setNextMenu(MENU_LIST);
    }

    public static void setPage(int menu) {
        setNextMenu(menu);
    }

    public void init() {
        currentMenu = MENU_FIELD;
        nextMenu = MENU_FIELD;
        activeWindow = null;
        noticeRequested = false;
        logoutRequested = false;
        this.closed = false;
    }

    public void release() {
        closeNotice();
        closeFortune();
    }

    public void pause() {
        closeNotice();
    }

    public void refreshStatus() {
        ShortcutManager.getInstance().refreshSlotState();
    }

    public void handleShortcutRead() {
        ShortcutManager.getInstance().loadFromServer();
    }

    // Takes the requests of the last frame; the scene draws the field under every menu.
    public int getState() {
        if (logoutRequested) {
            logoutRequested = false;
            PromptRegistry.Prompt.END_GAME_DIALOG.increment();
        }
        if (windowClosed) {
            windowClosed = false;
            closeFortune();
        }
        if (noticeRequested) {
            noticeRequested = false;
            if (this.notice == null) {
                this.notice = new NoticeView(2);
                this.notice.onStart();
                this.notice.show();
            }
        }
        if (this.notice != null) {
            this.notice.update();
            if (this.notice.isClosed()) {
                closeNotice();
            }
        }
        if (nextMenu != currentMenu) {
            if (nextMenu == MENU_FIELD) {
                closeFortune();
            }
            currentMenu = nextMenu;
            this.closed = currentMenu == MENU_FIELD;
        }
        return 0;
    }

    public boolean isOnField() {
        return currentMenu == MENU_FIELD && this.notice == null && this.fortune == null;
    }

    public boolean isBusy() {
        return nextMenu != currentMenu;
    }

    public boolean isModal() {
        return !isOnField();
    }

    public boolean isChatOpen() {
        return currentMenu == 35;
    }

    public void closeAll() {
        closeNotice();
        closeFortune();
        setNextMenu(MENU_FIELD);
    }

    // True once after a menu has closed back to the field.
    public boolean consumeClose() {
        boolean wasClosed = this.closed;
        this.closed = false;
        return wasClosed;
    }

    public boolean handleTouch() {
        if (this.notice != null) {
            this.notice.handleInput();
            return true;
        }
        if (this.fortune != null) {
            return this.fortune.handleTouch();
        }
        return false;
    }

    public boolean handleFieldTap() {
        return !isOnField();
    }

    public void showFortune(int fortuneId) {
        if (this.fortune != null) {
            return;
        }
        FortuneScreen screen = new FortuneScreen();
        screen.init();
        try {
            if (!screen.loadFortune()) {
                screen.deleteFortuneFile();
                return;
            }
        } catch (IOException e) {
            screen.deleteFortuneFile();
            return;
        }
        this.fortune = screen;
    }

    // The notice and the fortune draw over the field only.
    public void drawBackground() {
    }

    public void draw() {
        if (this.notice != null) {
            this.notice.draw();
        }
    }

    public void drawForeground() {
        if (this.fortune != null) {
            this.fortune.draw();
        }
    }

    private void closeNotice() {
        if (this.notice != null) {
            // onStart takes the web view off the screen as well as the layout.
            this.notice.onStart();
            this.notice = null;
        }
    }

    private void closeFortune() {
        if (this.fortune != null) {
            this.fortune.deleteFortuneFile();
            this.fortune = null;
        }
    }
}
