/*
 * Adds no behaviour of its own; construction passes the master data straight to ShopItem's
 * constructor.
 */
package app.skill;

/**
 * An item built from its master data, under the name the relic menus use; the item itself
 * stands in ShopItem.
 */
public class Item3 extends ShopItem {
    public Item3(ItemCategory itemCategory) {
        super(itemCategory);
    }
}
