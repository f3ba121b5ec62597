/*
 * A lazily made singleton holding a page number and a dirty flag; setPage, reset and refresh all
 * mark it dirty, and only setPage and reset change the page.
 */
package app.ui2;

/**
 * The page of the status icons on the field, and whether they must be built again. GameScene
 * sets page 0 as the field loads, resets it as the field starts, and calls refresh when the
 * server reports that the player's status changed.
 */
public class StatusIconManager {
    private static StatusIconManager instance;
    private short page;
    private boolean dirty;

    public static StatusIconManager getInstance() {
        if (instance == null) {
            instance = new StatusIconManager();
        }
        return instance;
    }

    public void setPage(short page) {
        this.page = page;
        this.dirty = true;
    }

    public void reset() {
        this.page = 0;
        this.dirty = true;
    }

    public void refresh() {
        this.dirty = true;
    }
}
