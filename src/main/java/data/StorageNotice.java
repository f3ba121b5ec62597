/*
 * Eagerly created singleton holding one visibility flag, which starts false and which setVisible
 * overwrites.
 */
package data;

/**
 * The notice that items wait in the storage box, shown while the item list reports any.
 */
public class StorageNotice {
    private static final StorageNotice instance = new StorageNotice();

    private boolean visible;

    public static StorageNotice getInstance() {
        return instance;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
