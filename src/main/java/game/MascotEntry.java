package game;

import app.skill.ShopItem;

/**
 * A mascot the player owns: the item it comes from and how many are shared out.
 */
public class MascotEntry {
    private final ShopItem item = new ShopItem();
    private int shareCount;

    public MascotEntry(int itemId) {
        this.item.setItemId(itemId);
    }

    public ShopItem getItem() {
        return this.item;
    }

    public int getShareCount() {
        return this.shareCount;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }
}
