/*
 * Holds static settings for the shortcut bar's menu: an icon count that other code may overwrite,
 * a plain entry holder with public fields, and the first page id, which depends on
 * GameConfig.altLayout.
 */
package app.ui2;

import app.config.GameConfig;

/**
 * The menu side of the shortcut bar: how many icons its menu row shows, the id of its first page
 * entry, and the entries that other lists hand to it.
 */
public class MenuConfig {
    // Icons in the menu row of the shortcut bar; the game settings make it 4 when the add icon is
    // on.
    public static int shortCutIconType = 3;

    /**
     * One entry for the shortcut bar, in the form of its slots: the kind (6 is an emotion), the
     * id, the count, and the file and comment the list shows.
     */
    public static class MenuItem {
        public int type;
        public int id;
        public int count;
        public String fileName;
        public String[] comments;

        /**
         * Keeps the comments array itself, so later changes the caller makes to that array show in
         * this entry.
         */
        public MenuItem(int type, int id, int count, String fileName, String[] comments) {
            this.type = type;
            this.id = id;
            this.count = count;
            this.fileName = fileName;
            this.comments = comments;
        }
    }

    /**
     * Page entries of the shortcut bar count from this id. The alternate layout keeps id 1 for
     * itself and moves the pages up by one (as the shortcut data of version 4 is read).
     */
    public static int getMenuBase() {
        // Example: altLayout 1 gives 2; 0 or any other value gives 1.
        return GameConfig.altLayout == 1 ? 2 : 1;
    }
}
