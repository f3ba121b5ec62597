/*
 * Holds items in a Vector and groups them into six slots through slotTypes, where each row lists
 * category codes and -1 matches any item. countInSlot and itemsInSlot walk the vector and test
 * each item against one row, optionally skipping items that aren't selectable. refreshCounts
 * caches every row's count in counts. clampAmount uses the slot 0 count, which is the total number
 * of items, to limit additions once limit is reached. itemsInSlot sorts its result with
 * ItemComparator when GameConfig.sortMode is 1.
 */
package app.ui2;

import app.config.GameConfig;
import app.skill.ShopItem;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Vector;

public class ItemList {
  public String filter = "";
  /**
   * Item count at which clampAmount stops accepting amounts freely.
   */
  public int limit = 30;
  public boolean dirty = false;
  public Vector items = new Vector();
  /**
   * One cached count per slotTypes row; the values are only current right after refreshCounts.
   */
  public int[] counts = new int[6];
  public boolean ready = false;
  public static final int[][] slotTypes = { { -1 }, { 0 }, { 1 }, { 2, 7 }, { 20, 132, 36, 148, 52, 19, 147, 99, 115, 83, 131, 24, 88, 104, 120, 136 }, { 5, 6, 118, 128 } };

  private class ItemComparator
    implements Comparator
  {
    /**
     * Orders by ascending item id, then by descending slot count, refine level, attack and
     * defense, then by ascending star rating.
     */
    public int compareItems(ShopItem oneItem, ShopItem otherItem)
    {
      if (oneItem.getItemId() > otherItem.getItemId())
        return 1;
      if (oneItem.getItemId() < otherItem.getItemId())
        return -1;
      if (oneItem.getSlotNum() < otherItem.getSlotNum())
        return 1;
      if (oneItem.getSlotNum() > otherItem.getSlotNum())
        return -1;
      if (oneItem.getRefineLevel() < otherItem.getRefineLevel())
        return 1;
      if (oneItem.getRefineLevel() > otherItem.getRefineLevel())
        return -1;
      if (oneItem.getAttack() < otherItem.getAttack())
        return 1;
      if (oneItem.getAttack() > otherItem.getAttack())
        return -1;
      if (oneItem.getDefense() < otherItem.getDefense())
        return 1;
      if (oneItem.getDefense() > otherItem.getDefense())
        return -1;

      // A rating of 0 sorts after every rated item
      int oneStars = oneItem.getStarRating();
      int otherStars = otherItem.getStarRating();
      if (oneStars == 0) {
        oneStars += 100000;
      }
      if (otherStars == 0) {
        otherStars += 100000;
      }
      // Example: ratings 0 and 3 compare as 100000 and 3, so the method returns 1.
      if (oneStars > otherStars)
        return 1;
      if (oneStars < otherStars) {
        return -1;
      }

      return 0;
    }

    @Override
    public int compare(Object first, Object second)
    {
      return compareItems((ShopItem)first, (ShopItem)second);
    }
  }
  ItemList() {
  }

  public int clampAmount(ShopItem item, int newValue) {
    refreshCounts();
    // Below the limit any amount passes. At the limit, the first stack with the same id and fewer
    // than 99 caps the amount: a stack of 95 with 10 requested returns 4. With no such stack, or
    // for a non-plain item, the result is 0.
    if (counts[0] < limit)
      return newValue;
    // Inventory full: only an existing stack below 99 can take more
    if (!item.isPlainItem())
      return 0;
    Iterator myitem_iterator = items.iterator();
    int itemid = item.getItemId();
    while (myitem_iterator.hasNext()) {
      ShopItem myitem = (ShopItem)myitem_iterator.next();
      if (myitem.getItemId() == itemid && myitem.getDisplayedSlots() < 99) {
        if (myitem.getDisplayedSlots() + newValue >= 99)
          return 99 - myitem.getDisplayedSlots();
        return newValue;
      }
    }
    return 0;
  }

  public int countInSlot(int slot, int flags) {
    int count = 0;
    Iterator iterator = items.iterator();
    while (iterator.hasNext()) {
      ShopItem item = (ShopItem)iterator.next();

      // The inner break counts an item once even if it matches several codes in the row. With flag
      // bit 1 set, non-selectable items are skipped. A slot past the end of slotTypes throws an
      // index error here.
      for (int i = 0; i < slotTypes[slot].length; i++)
        if (slotTypes[slot][i] == item.getCategory() || slotTypes[slot][i] < 0)
        {
          if (((flags & 0x1) != 0) && (!item.isSelectable()))
            break;
          count++;

          break;
        }
    }
    return count;
  }

  public void refreshCounts() {
    for (int i = 0; i < slotTypes.length; i++)
      counts[i] = countInSlot(i, 0);
  }

  public Vector itemsInSlot(int slot, int flags)
  {
    Vector matching = new Vector();
    // Unlike countInSlot, a slot past the end yields an empty vector instead of an index error.
    if (slot < slotTypes.length) {
      Iterator iterator = items.iterator();
      while (iterator.hasNext()) {
        ShopItem item = (ShopItem)iterator.next();

        for (int i = 0; i < slotTypes[slot].length; i++)
          if (slotTypes[slot][i] == item.getCategory() || slotTypes[slot][i] < 0)
          {
            if (((flags & 0x1) != 0) && (!item.isSelectable()))
              break;
            matching.add(item);

            break;
          }
      }
      // Otherwise the items keep the vector's order.
      if (GameConfig.sortMode == 1)
        Collections.sort(matching, new ItemComparator());
    }
    return matching;
  }

  public int getCount(int slot) {
    // Every call recounts all six slots before reading one of them.
    refreshCounts();
    return counts[slot];
  }

  public void setFilter(String filter) {
    this.filter = filter;
  }
}
