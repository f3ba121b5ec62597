/*
 * Pairs each ShopItem with its storage slot number in an Entry, so lists and requests carry both
 * together.
 */
package k0;

import app.skill.ShopItem;

/**
 * The storage box's slots as the storage lists give them and the deposit and withdraw requests
 * take them back: each item with the slot number it stands in.
 */
public class StorageSlots {
    /**
     * A static nested class, so entries exist without any StorageSlots instance; both fields are
     * fixed at construction.
     */
    public static class Entry {
        private final int slotNo;
        private final ShopItem item;

        public Entry(int slotNo, ShopItem item) {
            this.slotNo = slotNo;
            this.item = item;
        }

        public int getSlotNo() {
            return this.slotNo;
        }

        public ShopItem getItem() {
            return this.item;
        }
    }
}
