/*
 * Static fields hold the request. setNextMenu and its many aliases write nextMenu, and the
 * subclass that runs the menus compares it with currentMenu each frame and copies it over when
 * they differ. The constructor stores the newest subclass object as the shared instance, which
 * getInstance returns; it is null until one is made. Each instance also keeps the last shortcut
 * used, and getCurrentItem hands it out as a fresh ItemEntry.
 */
package app.ui2;

/**
 * The field's menu requests, as the screens send them: each names the menu that opens next (1 is
 * the field with no menu open, 0 closes the open menu and goes back to the field). MainMenu takes
 * the request on its next frame.
 */
public abstract class ChatCommandSender {
    /**
     * Both start at 1, the field, so the two match and no screen switch happens until a request
     * differs.
     */
    protected static int currentMenu = 1;
    protected static int nextMenu = 1;
    private static int targetId;
    private static ChatCommandSender instance;

    // Last shortcut used from the field: its kind, id and count.
    private int shortcutType;
    private int shortcutId;
    private int shortcutCount;

    protected ChatCommandSender() {
        instance = this;
    }

    public static ChatCommandSender getInstance() {
        return instance;
    }

    public static void setNextMenu(int menu) {
        // 0 is stored as 1, so a close request and a field request look the same to the reader;
        // e.g. hideChat() leaves nextMenu at 1.
        nextMenu = menu == 0 ? 1 : menu;
    }

    public static void send(int menu) {
        setNextMenu(menu);
    }

    public static void sendCommand(int menu) {
        setNextMenu(menu);
    }

    public static void changeMode(int menu) {
        setNextMenu(menu);
    }

    public static void setMode(int menu) {
        setNextMenu(menu);
    }

    public static void setChatState(int menu) {
        setNextMenu(menu);
    }

    public static void setCommandType(int menu) {
        setNextMenu(menu);
    }

    public static void openWindow(int menu) {
        setNextMenu(menu);
    }

    public static void hideChat() {
        setNextMenu(0);
    }

    // The character or entry the next menu works on.
    public static void setTargetId(int id) {
        targetId = id;
    }

    public static int getTargetId() {
        return targetId;
    }

    public static int getCurrentMenu() {
        return currentMenu;
    }

    public static int getNextMenu() {
        return nextMenu;
    }

    public void recordPosition(int type, int id, int count) {
        // Each call overwrites all three, so only the latest shortcut is kept; they read 0 until
        // the first call.
        this.shortcutType = type;
        this.shortcutId = id;
        this.shortcutCount = count;
    }

    // The last shortcut used, as the party view applies it to the member tapped.
    public static class ItemEntry {
        public final int type;
        public final int id;
        public final int count;

        ItemEntry(int type, int id, int count) {
            this.type = type;
            this.id = id;
            this.count = count;
        }
    }

    public ItemEntry getCurrentItem() {
        return new ItemEntry(this.shortcutType, this.shortcutId, this.shortcutCount);
    }

}
