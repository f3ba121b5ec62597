// Stand-in for the Amazon in-app purchasing SDK (com.amazon.inapp.purchasing), which no registry
// this build reaches serves; only the members the purchase code calls.
package com.amazon.inapp.purchasing;

/**
 * A product of the store; ItemType tells how it is bought.
 */
public class Item {
    public enum ItemType {
        CONSUMABLE,
        ENTITLED,
        SUBSCRIPTION
    }

    private final String sku;
    private final ItemType type;

    public Item(String sku, ItemType type) {
        this.sku = sku;
        this.type = type;
    }

    public String toString() {
        return sku + " " + type;
    }
}
