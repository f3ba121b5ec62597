/*
 * Extends IslandItem with six charge-shop int fields that are set one by one after construction,
 * each 0 until its setter runs. The constructor passes item id, position, status and quantity to
 * IslandItem unchanged.
 */
package charge;

import app.island.IslandItem;

/**
 * An item of the island's charge (paid) shop: an island item with the shop's price, icon and
 * charge data taken from the island item master.
 */
public class ChargeIslandItem extends IslandItem {
    private int icon;
    private int price;
    private int sellPrice;
    private int chargeType;
    private int category;
    private int rarity;

    public ChargeIslandItem(int itemId, int pos, byte status, short quantity) {
        // Status is a byte and quantity a short, so callers narrow wider values before passing
        // them.
        super(itemId, pos, status, quantity);
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setSellPrice(int sellPrice) {
        this.sellPrice = sellPrice;
    }

    public void setChargeType(int chargeType) {
        this.chargeType = chargeType;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setRarity(int rarity) {
        this.rarity = rarity;
    }
}
