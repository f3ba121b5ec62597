/*
 * Models the player's shop as a growing list of ten-slot shelves, each slot pairing a cloned
 * ShopItem with a price. Any slot access creates missing shelves, so a high shelf index adds empty
 * shelves instead of failing. The item's slot count is the listed quantity, and profit sums price
 * times that count over a shelf. init clears everything, and load only makes sure shelf 0 exists.
 */
package app.ui2;

import app.skill.ShopItem;

import java.util.Vector;

/**
 * The stock of the player's own shop that ShopSellMenu edits: shelves of ten slots, each holding
 * an item with its price and the quantity put up (kept as the item's count, which the menu reads
 * back), the shop's name, whether it is open to other players, and the takings it holds.
 */
public class ShopStock {
    private static final int SLOTS_PER_SHELF = 10;

    // 1 while the shop is open to other players; the menu flips it.
    public int isPublic;
    private String shopName = "";
    private int funds;
    private final Vector<StockSlot[]> shelves = new Vector<StockSlot[]>();

    public class StockSlot {
        public ShopItem item;
        public int price;
    }

    public void init() {
        this.shelves.clear();
        this.shopName = "";
        this.funds = 0;
        this.isPublic = 0;
    }

    // The first shelf (A) stands from the start; further shelves are made as they are asked for.
    public void load() {
        shelf(0);
    }

    private StockSlot[] shelf(int index) {
        // Loops rather than adding one shelf, so asking for shelf 3 on an empty list builds
        // shelves 0 through 3; a negative index skips the loop and makes get throw.
        while (this.shelves.size() <= index) {
            StockSlot[] slots = new StockSlot[SLOTS_PER_SHELF];
            for (int i = 0; i < slots.length; i++) {
                slots[i] = new StockSlot();
            }
            this.shelves.add(slots);
        }
        return this.shelves.get(index);
    }

    public StockSlot getSlot(int shelf, int index) {
        // The slot index must be 0 to 9; the shelf index may be any non-negative number.
        return shelf(shelf)[index];
    }

    public int getStockCount(int shelf, int index) {
        StockSlot slot = getSlot(shelf, index);
        return slot.item == null ? 0 : slot.item.getDisplayedSlots();
    }

    // Puts up a copy of the item, so the bag's own count is left as it is.
    public void sellItem(int shelf, int index, ShopItem item, int price, int quantity) {
        StockSlot slot = getSlot(shelf, index);
        slot.item = item.clone();
        // Quantity is cast to short, so values past 32767 wrap: 40000 becomes -25536.
        slot.item.setSlotNum((short) quantity);
        slot.price = price;
    }

    public void listItem(int shelf, int index, int price, int quantity) {
        StockSlot slot = getSlot(shelf, index);
        // An empty slot is left unchanged, so listing needs a prior sellItem.
        if (slot.item != null) {
            slot.item.setSlotNum((short) quantity);
            slot.price = price;
        }
    }

    public void removeItem(int shelf, int index) {
        StockSlot slot = getSlot(shelf, index);
        slot.item = null;
        slot.price = 0;
    }

    /**
     * What the shelf brings when all of it sells: price times quantity over its slots. The sum is
     * kept in an int, so a total past its range reads negative, which the menu warns about.
     */
    public int getShelfProfit(int shelf) {
        int total = 0;
        for (int i = 0; i < SLOTS_PER_SHELF; i++) {
            total += getSlot(shelf, i).price * getStockCount(shelf, i);
        }
        return total;
    }

    public int getFunds() {
        return this.funds;
    }

    public String getShopName() {
        return this.shopName;
    }

    public void renameShop(String name) {
        this.shopName = name;
    }
}
