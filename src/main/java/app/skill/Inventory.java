package app.skill;

import java.util.Vector;

/**
 * The item list that the server's item and charge-item readers rebuild: the items held, the
 * charge (shop) items, and the items picked for a pending exchange with their selection.
 */
public class Inventory {
    private static Inventory instance = new Inventory();

    private final Vector<ShopItem> items = new Vector<ShopItem>();
    private Vector<ShopItem> chargeItems = new Vector<ShopItem>();
    private final Vector<ShopItem> exchangeItems = new Vector<ShopItem>();
    private int exchangeSelection = -1;
    private int exchangeState;

    public static Inventory getInstance() {
        return instance;
    }

    /** The items of one kind, in a new list. */
    public Vector<ShopItem> getItems(int kind) {
        Vector<ShopItem> found = new Vector<ShopItem>();
        synchronized (this.items) {
            for (ShopItem item : this.items) {
                if (item.getKind() == kind) {
                    found.add(item);
                }
            }
        }
        return found;
    }

    /** The items of one kind and sub category, in a new list. */
    public Vector<ShopItem> findItems(int kind, int subCategory) {
        Vector<ShopItem> found = new Vector<ShopItem>();
        synchronized (this.items) {
            for (ShopItem item : this.items) {
                if (item.getKind() == kind && item.getSubCategory() == subCategory) {
                    found.add(item);
                }
            }
        }
        return found;
    }

    public void clearItems() {
        this.items.clear();
    }

    public void addItem(ShopItem item) {
        this.items.add(item);
    }

    /** True when an item with this item id and unique id is held. */
    public boolean containsItem(int itemId, int uniqueId) {
        synchronized (this.items) {
            for (ShopItem item : this.items) {
                if (item.getItemId() == itemId && item.getVariant() == uniqueId) {
                    return true;
                }
            }
        }
        return false;
    }

    public Vector<ShopItem> getExchangeItems() {
        return this.exchangeItems;
    }

    public int getExchangeSelection() {
        return this.exchangeSelection;
    }

    public void setExchangeSelection(int selection) {
        this.exchangeSelection = selection;
    }

    public int getExchangeState() {
        return this.exchangeState;
    }

    public void setExchangeState(int state) {
        this.exchangeState = state;
    }

    /** Drops the pending exchange. */
    public void resetExchange() {
        this.exchangeState = 0;
    }

    public void resetExchangeSelection() {
        this.exchangeSelection = -1;
    }

    public Vector<ShopItem> getChargeItems() {
        return this.chargeItems;
    }

    public void setChargeItems(Vector<ShopItem> chargeItems) {
        this.chargeItems = chargeItems;
    }

    public void clearChargeItems() {
        this.chargeItems.clear();
    }
}
