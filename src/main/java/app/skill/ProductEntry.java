/*
 * Both values are fixed at construction and returned exactly as passed, with no range check on the
 * price.
 */
package app.skill;

/**
 * One item of the guild shop: the item's id and its price in guild points.
 */
public class ProductEntry {
    private int itemId;
    private int price;

    public ProductEntry(int itemId, int price) {
        this.itemId = itemId;
        this.price = price;
    }

    public int getItemId() {
        return this.itemId;
    }

    public int getPrice() {
        return this.price;
    }
}
