/*
 * Eagerly created singleton holding a changed flag. refresh only sets it, and no method in this
 * class clears it.
 */
package menu;

/**
 * The item menu's list state. refresh marks the list as changed after the item list was reloaded,
 * so the menu rebuilds its rows from the inventory when it is next shown.
 */
public class ItemMenu {
    private static final ItemMenu instance = new ItemMenu();

    private boolean changed;

    public static ItemMenu getInstance() {
        return instance;
    }

    /**
     * Several calls before the next rebuild have the same effect as one.
     */
    public void refresh() {
        this.changed = true;
    }
}
