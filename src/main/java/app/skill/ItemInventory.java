/*
 * Holds the player's items in one shared instance with five lists: the main item list, a cram list
 * that items move into and out of, a display list, a reserve list, and a list of items already
 * sent for disposal. Queries scan the main list by category bits, item id, name, instance id
 * (variant) or item flags and return new vectors, while the list getters return the live lists.
 * Stack arithmetic caps a plain stack at 99 units and counts entries against a capacity that
 * starts at 50. Use, dispose, lock and cram changes go out as requests through NativeConnection
 * after checks on battle, skill and pet state. disposeCramItems records each item it handles in
 * the disposed list, and removeDisposedFromCramList later looks items up in that list.
 */
package app.skill;

import android.os.SystemClock;

import app.config.GameConfig;
import app.island.IslandItemStorage;
import app.planter.CultivationManager;
import app.pet.PetHouse;
import app.pet.PetManager;
import app.player.PlayerActor;
import app.ui.BalanceDataMenu;
import app.ui.ChatLogView;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import app.renbetra.ScriptManager;
import app.config2.FileSizeTable;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Entries in every list are ShopItem objects, and the instance id used by the lookups is what
 * getVariant returns.
 */
public class ItemInventory {
    /**
     * Created in the static block, so getInstance returns the same object from the first call.
     */
    private static ItemInventory instance;
    /**
     * The row index is the group number used by getFilteredItems and getItemCategory, and each row
     * lists the raw category values in that group.
     */
    private static final int[][] itemTypeGroups;
    /**
     * Raw category values that getUsableItems accepts before it applies its other checks.
     */
    private static final int[] basicTypes;
    /**
     * Limit on the number of entries in items, which counts stacks and not units; addItem,
     * getRequiredSlots and isFull all compare items.size() against it.
     */
    private int capacity = 50;
    /**
     * Filled by moveToCramItems and swapWithCramItem; findItem searches this list when the
     * instance id is not in items.
     */
    private Vector cramItems;
    private Vector displayItems;
    private Vector items;
    /**
     * Uptime in milliseconds of the last disposeCramItems pass; disposeCramItems skips work within
     * 20000 ms of it, and resetInventory sets it back to 0.
     */
    private double lastLockTime;
    /**
     * Gains each item that disposeCramItems handles and is emptied only by clearLockedItems, so an
     * item handled in several passes appears several times.
     */
    private Vector lockedItems;
    private Vector reserveItems;

    static {
        instance = new ItemInventory();
        basicTypes = new int[]{0, 1, 2, 5};
        // Six groups, numbered 0 to 5. For example, raw category 7 is in group 2 and raw category
        // 148 is in group 3; group 3 holds sixteen values.
        itemTypeGroups = new int[][]{new int[]{0}, new int[]{1}, new int[]{2, 7}, new int[]{20, 132, 36, 148, 52, 19, 147, 99, 115, 83, 131, 24, 88, 104, 120, 136}, new int[]{5, 6, 118, 128}, new int[]{10}};
    }

    private ItemInventory() {
        this.items = new Vector();
        this.cramItems = new Vector();
        this.displayItems = new Vector();
        this.reserveItems = new Vector();
        this.lastLockTime = 0.0d;
        this.lockedItems = new Vector();
    }

    public static ItemInventory getInstance() {
        return instance;
    }

    /**
     * Matches a fixed set of three item ids; 9225 is also in isSpecialCode's set, so both checks
     * accept it.
     */
    private boolean isEquipmentCode(int code) {
        int[] codes = new int[]{9307, 9308, 9225};
        for (int c : codes) {
            if (code == c) {
                return true;
            }
        }
        return false;
    }

    private boolean isSpecialCode(int code) {
        int[] codes = new int[]{9305, 9306, 9225};
        for (int c : codes) {
            if (code == c) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the live vector, so changes a caller makes also show in countDisplayItemsOfId.
     */
    public Vector getDisplayItems() {
        return this.displayItems;
    }

    /**
     * Keeps items whose low four category bits equal 6 and that are not event items; for example,
     * category 22 (binary 10110) has low bits 6 and is kept.
     */
    public Vector getMaterialItems() {
        Vector result = new Vector();
        Iterator it = this.items.iterator();
        while (it.hasNext()) {
            ShopItem item = (ShopItem) it.next();
            if ((item.getCategory() & 15) == 6 && !item.isEvent()) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * An empty string for any argument means that criterion is not checked. Only slotted items the
     * player is not wearing qualify. Each requested card name is removed from the collected card
     * names once, so asking for the same card in card1 and card2 needs two copies. Items that also
     * carry cards nobody asked for go to a second list, which is returned only when no exact match
     * was found.
     */
    public Vector findItems(String itemName, String refine, String card1, String card2, String category) {
        Vector result = new Vector();
        Vector cardMixed = null;
        Iterator it = this.items.iterator();
        while (it.hasNext()) {
            ShopItem item = (ShopItem) it.next();
            if (item.hasSlots() && !PlayerActor.getInstance2().isEquipped(item.getVariant()) && (itemName.length() <= 0 || item.getItemName().equals(itemName))) {
                // The refine level is turned into text, so level 7 matches refine "+7".
                if (refine.length() <= 0 || refine.equals("+" + (int) item.getRefineLevel())) {
                    boolean cardsOnly = false;
                    if (card1.length() > 0 || card2.length() > 0) {
                        Vector cardNames = new Vector();
                        // Only nonzero slot ids are looked up; their native names are what card1
                        // and card2 are compared with.
                        for (int i = 0; i < item.getSlotNum(); i++) {
                            if (item.getSlotCards()[i] != 0) {
                                cardNames.add(NativeConnection.getItemData(item.getSlotCards()[i]).name);
                            }
                        }
                        if (card1.length() > 0) {
                            if (!cardNames.contains(card1)) {
                                continue;
                            }
                            cardNames.remove(card1);
                        }
                        if (card2.length() > 0) {
                            if (!cardNames.contains(card2)) {
                                continue;
                            }
                            cardNames.remove(card2);
                        }
                        // other cards remain besides the requested ones
                        if (cardNames.size() != 0) {
                            cardsOnly = true;
                        }
                    }
                    // The category argument is compared with the star-grade text for the item's
                    // star rating, not with a number.
                    if (category.length() <= 0 || category.equals(ScriptManager.getInstance().getState().getStarGradeText(item.getStarRating()))) {
                        if (cardsOnly) {
                            if (cardMixed == null) {
                                cardMixed = new Vector();
                            }
                            cardMixed.add(item);
                        } else {
                            result.add(item);
                        }
                    }
                }
            }
        }
        // Exact card matches take priority, and the mixed-card list is the fallback.
        if (result.size() == 0 && cardMixed != null) {
            return cardMixed;
        }
        return result;
    }

    public Vector getCramItems() {
        return this.cramItems;
    }

    /**
     * A mask of 0 or above 1048576 gives an empty result. Items must have a category in
     * basicTypes, must pass the FileSizeTable depth check, and must not be bound.
     */
    public Vector getUsableItems(int runtimeTypeMask) {
        Vector result = new Vector();
        if (runtimeTypeMask <= 1048576 && runtimeTypeMask != 0) {
            Iterator it = this.items.iterator();
            while (it.hasNext()) {
                boolean allowed;
                ShopItem item = (ShopItem) it.next();
                boolean foundBasic = false;
                for (int i = 0; i < basicTypes.length; i++) {
                    if (basicTypes[i] == item.getCategory()) {
                        foundBasic = true;
                        break;
                    }
                }
                // A non-basic category gives false. A basic category gives true when the
                // expire-time bits share a bit with the mask. Otherwise the pet and cultivation
                // checks below decide.
                if (!foundBasic || (item.getExpireTime() & runtimeTypeMask) != 0) {
                    allowed = foundBasic;
                } else if (!isEquipmentCode(item.getItemId()) || (PetManager.getInstance().getMode() == 0 && (GameConfig.petSetting != 1 || PetHouse.getInstance().getState() == -1))) {
                    allowed = isSpecialCode(item.getItemId()) && CultivationManager.getInstance().getMode() != 0;
                } else {
                    allowed = true;
                }
                if (allowed && FileSizeTable.isDepthAllowed(item.getItemId()) && !item.isBound()) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    /**
     * Adds up the displayed counts of every entry with this instance id, rather than the number of
     * entries.
     */
    public int getCountByInstanceId(int instanceId) {
        int total = 0;
        for (int i = 0; i < this.items.size(); i++) {
            ShopItem item = (ShopItem) this.items.get(i);
            if (item.getVariant() == instanceId) {
                total += item.getDisplayedSlots();
            }
        }
        return total;
    }

    public Vector getItems() {
        return this.items;
    }

    /**
     * A mask below 16 is compared with the low four category bits, so mask 2 matches categories 2,
     * 18, 34 and so on; a mask of 16 or more must equal the whole category, so 20 matches only 20.
     */
    public Vector getItemsByType(int mask) {
        Vector result = new Vector();
        Iterator it = this.items.iterator();
        if (mask < 16) {
            while (it.hasNext()) {
                ShopItem item = (ShopItem) it.next();
                if ((item.getCategory() & 15) == mask) {
                    result.add(item);
                }
            }
        } else {
            while (it.hasNext()) {
                ShopItem item2 = (ShopItem) it.next();
                if (item2.getCategory() == mask) {
                    result.add(item2);
                }
            }
        }
        return result;
    }

    public Vector getItemsByName(String name) {
        Vector result = new Vector();
        Iterator it = this.items.iterator();
        while (it.hasNext()) {
            ShopItem item = (ShopItem) it.next();
            if (item.getItemName().equals(name)) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Keeps weapon parts and multi-slot items; getSelectableItems keeps only the weapon parts.
     */
    public Vector getFlaggedItems() {
        Vector result = new Vector();
        Iterator it = this.items.iterator();
        while (it.hasNext()) {
            ShopItem item = (ShopItem) it.next();
            if (item.isWeaponPart() || item.isMultiSlot()) {
                result.add(item);
            }
        }
        return result;
    }

    public Vector getSelectableItems() {
        Vector result = new Vector();
        Iterator it = this.items.iterator();
        while (it.hasNext()) {
            ShopItem item = (ShopItem) it.next();
            if (item.isWeaponPart()) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Options 0 turns off every extra filter in getFilteredItems.
     */
    public Vector getItemsByCategory(int category) {
        return getFilteredItems(category, 0);
    }

    /**
     * A category of 7 or more gives an empty result. Category 6 takes every item, and 0 to 5 use
     * the itemTypeGroups row. Each set option bit then drops items: 1 not selectable, 2 equipped,
     * 8 updated, 4 item id already seen, 16 not sellable to an NPC, 32 not sellable, 64 bound, 128
     * special variant, 256 carrying a card with a sell value.
     */
    public Vector getFilteredItems(int category, int options) {
        Vector result = new Vector();
        if (category < 7) {
            boolean keep;
            HashMap seen = new HashMap();
            Iterator it = this.items.iterator();
            while (it.hasNext()) {
                ShopItem item = (ShopItem) it.next();
                // category 6 accepts every item type
                if (category == 6) {
                    keep = true;
                } else {
                    keep = false;
                    int[] iArr = itemTypeGroups[category];
                    for (int i = 0; i < iArr.length; i++) {
                        if (iArr[i] == item.getCategory()) {
                            keep = true;
                            break;
                        }
                    }
                }
                if (keep) {
                    if ((options & 1) != 0 && !item.isSelectable()) {
                        keep = false;
                    }
                    if ((options & 2) != 0 && PlayerActor.getInstance2().isEquipped(item.getVariant())) {
                        keep = false;
                    }
                    if ((options & 8) != 0 && item.isUpdated()) {
                        keep = false;
                    }
                    if ((options & 4) != 0 && seen.containsKey(item.getItemId())) {
                        keep = false;
                    }
                    if ((options & 16) != 0 && !item.isSellableToNpc()) {
                        keep = false;
                    }
                    if ((options & 32) != 0 && !item.isSellable()) {
                        keep = false;
                    }
                    if ((options & 64) != 0 && item.isBound()) {
                        keep = false;
                    }
                    if ((options & 128) != 0 && item.isSpecialVariant()) {
                        keep = false;
                    }
                    if ((options & 256) != 0 && hasCraftableIngredient(item)) {
                        keep = false;
                    }
                    // The id is recorded for every item that passed the category test, even if an
                    // option bit dropped it. With bit 4 set, a later entry with the same id is
                    // therefore dropped whether or not the first one was kept.
                    seen.put(item.getItemId(), Integer.valueOf(1));
                }
                if (keep) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    public int getItemCount() {
        return this.items.size();
    }

    /**
     * A plain item counts its stack size and any other item counts 1 per entry; for example, plain
     * stacks of 99 and 20 give 119.
     */
    public int countItemsOfId(int itemId) {
        int total = 0;
        for (int i = 0; i < this.items.size(); i++) {
            if (((ShopItem) this.items.get(i)).getItemId() == itemId) {
                if (((ShopItem) this.items.get(i)).isPlainItem()) {
                    total += ((ShopItem) this.items.get(i)).getSlotNum();
                } else {
                    total++;
                }
            }
        }
        return total;
    }

    /**
     * Looks the value up in the itemTypeGroups rows and returns the first group that holds it. A
     * value in no group returns 0, the same as group 0, so 148 gives 3 and 999 gives 0.
     */
    public int getItemCategory(int itemId) {
        for (int type = 0; type < itemTypeGroups.length; type++) {
            for (int i = 0; i < itemTypeGroups[type].length; i++) {
                if (itemTypeGroups[type][i] == itemId) {
                    return type;
                }
            }
        }
        return 0;
    }

    public Vector getReserveItems() {
        return this.reserveItems;
    }

    /**
     * Keeps items with ids from 70001 up to IslandItemStorage.maxIslandItemId inclusive. Bound
     * items count only once the scene is ready. An item is kept when native data has no entry for
     * it or its rank is 0.
     */
    public Vector getSpecialItems() {
        Vector result = new Vector();
        Iterator it = this.items.iterator();
        while (it.hasNext()) {
            ShopItem item = (ShopItem) it.next();
            if (item.getItemId() >= 70001 && item.getItemId() <= IslandItemStorage.maxIslandItemId && (!item.isBound() || PlayerActor.getInstance2().isSceneReady())) {
                ItemCategory info = NativeConnection.getItemData(item.getItemId());
                if (info == null || info.rank == 0) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    public List getMarkedItems() {
        List result = new ArrayList();
        Iterator it = this.items.iterator();
        while (it.hasNext()) {
            ShopItem item = (ShopItem) it.next();
            if (item.isMarked()) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Sets every entry's count to 0 and returns 0 each time.
     */
    public int clearItemStates() {
        for (int i = 0; i < this.items.size(); i++) {
            ((ShopItem) this.items.get(i)).setCount(0);
        }
        return 0;
    }

    /**
     * Returns -1 when the quantity will not fit, 0 when it fits in an existing stack, and
     * otherwise the number of new entries. pendingCount is added to the entries already held.
     * Island charge items need no slot.
     */
    public int getRequiredSlots(int itemId, int quantity, int pendingCount) {
        if (NativeConnection.checkIslandChargeItem(itemId) == 1) {
            return 0;
        }
        Vector clItems = findItemsById(itemId);
        if (clItems.size() <= 0) {
            if (this.items.size() >= getCapacity()) {
                return -1;
            }
            // Ceiling of quantity/99; for example, 150 gives 1 plus 1 for the 51 left over, so 2
            // slots.
            int slotsNeeded = quantity / 99;
            if (quantity % 99 != 0) {
                slotsNeeded++;
            }
            if (this.items.size() + slotsNeeded + pendingCount > getCapacity()) {
                return -1;
            }
            return slotsNeeded;
        }
        // The stack with the smallest displayed count is the one to top up, but the room left in
        // it is measured with getSlotNum.
        ShopItem targetStack = (ShopItem) clItems.get(0);
        for (int i = 0; i < clItems.size(); i++) {
            if (targetStack.getDisplayedSlots() > ((ShopItem) clItems.get(i)).getDisplayedSlots()) {
                targetStack = (ShopItem) clItems.get(i);
            }
        }
        if (targetStack.getSlotNum() + quantity <= 99) {
            return 0;
        }
        // Units left after filling the chosen stack to 99; for example, a stack of 60 plus 50
        // leaves 11, so 1 new slot.
        int afterFirst = quantity - (99 - targetStack.getSlotNum());
        int slotsNeeded2 = afterFirst / 99;
        if (afterFirst % 99 != 0) {
            slotsNeeded2++;
        }
        if (this.items.size() + slotsNeeded2 + pendingCount > getCapacity()) {
            return -1;
        }
        return slotsNeeded2;
    }

    /**
     * Returns -1 for an unknown item id. Stackable items follow the same steps as
     * getRequiredSlots, without the island check. A non-stackable item takes one entry per unit
     * and ignores pendingCount; for example, with capacity 50 and 48 entries, a quantity of 2
     * returns 2 and a quantity of 3 returns -1.
     */
    public int getRequiredSlotsForItem(int itemId, int quantity, int pendingCount) {
        ItemCategory itemInfo = NativeConnection.getItemData(itemId);
        if (itemInfo == null) {
            return -1;
        }
        int slotsNeeded;
        if (itemInfo.isStackable()) {
            Vector clItems = findItemsById(itemId);
            if (clItems.size() <= 0) {
                if (this.items.size() >= getCapacity()) {
                    return -1;
                }
                slotsNeeded = quantity / 99;
                if (quantity % 99 != 0) {
                    slotsNeeded++;
                }
                if (this.items.size() + slotsNeeded + pendingCount > getCapacity()) {
                    return -1;
                }
                return slotsNeeded;
            }
            ShopItem targetStack = (ShopItem) clItems.get(0);
            for (int i = 0; i < clItems.size(); i++) {
                if (targetStack.getDisplayedSlots() > ((ShopItem) clItems.get(i)).getDisplayedSlots()) {
                    targetStack = (ShopItem) clItems.get(i);
                }
            }
            if (targetStack.getSlotNum() + quantity <= 99) {
                return 0;
            }
            int afterFirst = quantity - (99 - targetStack.getSlotNum());
            slotsNeeded = afterFirst / 99;
            if (afterFirst % 99 != 0) {
                slotsNeeded++;
            }
            if (this.items.size() + slotsNeeded + pendingCount > getCapacity()) {
                return -1;
            }
            return slotsNeeded;
        }
        int afterFree = getRemainingCapacity() - quantity;
        if (afterFree >= 0) {
            return quantity;
        }
        return -1;
    }

    /**
     * The item must be found in items or the cram list, unlocked, sellable to an NPC, not updated
     * and not a special variant; a slotted item must also not be equipped.
     */
    public boolean canTradeItem(int instanceId) {
        ShopItem item = findItem(instanceId);
        return item != null && !item.isLocked() && item.isSellableToNpc() && !item.isUpdated() && !item.isSpecialVariant() && (!item.hasSlots() || !PlayerActor.getInstance2().isEquipped(instanceId));
    }

    /**
     * The search result is read as a count, then an int and a name for each entry; only an exact
     * name match returns true. Any read error ends the loop and returns false.
     */
    public boolean containsItemName(String name) {
        byte[] b = NativeConnection.searchItemName(name);
        DataInputStream d = new DataInputStream(new ByteArrayInputStream(b));
        try {
            int size = NativeConnection.readInt(d);
            for (int i = 0; i < size; i++) {
                NativeConnection.readInt(d);
                String s = NativeConnection.readString(d);
                if (name.equals(s)) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    public boolean isFull() {
        return this.items.size() >= getCapacity();
    }

    /**
     * The same multi-slot flag as isSubWeaponItem, here read the other way.
     */
    public boolean isReservedItem(ShopItem item) {
        return item.isMultiSlot();
    }

    /**
     * Only weapon parts with slots are checked; each nonzero slot card is wrapped in a new
     * ShopItem to read its sell value, and the first nonzero value returns true.
     */
    public boolean hasCraftableIngredient(ShopItem item) {
        if (item.isWeaponPart() && item.getSlotNum() != 0) {
            for (int i = 0; i < item.getSlotNum(); i++) {
                if (item.getSlotCards()[i] != 0 && new ShopItem(NativeConnection.getItemData(item.getSlotCards()[i])).getSellValue() != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    public void clearDisplayItems() {
        this.displayItems.clear();
    }

    /**
     * A plain item asks to dispose the whole stack count, and any other item asks to dispose 1;
     * the count is cast to short.
     */
    public void disposeItem(ShopItem item) {
        int slots = item.isPlainItem() ? item.getSlotNum() : 1;
        NativeConnection.ItemDispose(item.getVariant(), (short) slots);
    }

    /**
     * Bits 1, 2 and 4 of the mask add categories 19, 52 and 2, so a mask of 0 returns an empty
     * vector. Only available items are kept, and the break stops an item being added twice.
     */
    public Vector getItemsByFilter(int filterMask) {
        Vector result = new Vector();
        Vector categories = new Vector();
        if ((filterMask & 1) != 0) {
            categories.add(Integer.valueOf(19));
        }
        if ((filterMask & 2) != 0) {
            categories.add(Integer.valueOf(52));
        }
        if ((filterMask & 4) != 0) {
            categories.add(Integer.valueOf(2));
        }
        Iterator it = this.items.iterator();
        while (it.hasNext()) {
            ShopItem item = (ShopItem) it.next();
            for (int j = 0; j < categories.size(); j++) {
                if (((Integer) categories.get(j)).intValue() == item.getCategory()) {
                    if (item.isAvailable()) {
                        if (item.isBound()) {
                            // This overwrites the comment text on the shared item object itself,
                            // so the change also shows through getItems.
                            item.setComments("\u672a\u5b9f\u88c5\u306e\u30a2\u30a4\u30c6\u30e0\u3067\u3059");
                        }
                        result.add(item);
                    }
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Stores the caller's vector as is, so the caller and this class then share it.
     */
    public void setDisplayItems(Vector items) {
        this.displayItems = items;
    }

    public int getCapacity() {
        return this.capacity;
    }

    /**
     * Returns false only when the instance id is found in neither list. A non-plain item moves as
     * one entry.
     */
    public boolean moveToCramItems(int instanceId, int quantity) {
        ShopItem targetItem = findItem(instanceId);
        if (targetItem == null) {
            return false;
        }
        if (targetItem.isPlainItem()) {
            Vector clItems = findItemsById(targetItem.getItemId());
            int num = quantity;
            // one stack holds up to 99
            for (int i = clItems.size() - 1; i >= 0 && num > 0; i--) {
                for (int j = 0; j < this.cramItems.size(); j++) {
                    // If the cram list already has an entry with this instance id, that entry is
                    // replaced by the current stack and the method returns at once, without
                    // removing that stack from items.
                    if (((ShopItem) this.cramItems.get(j)).getVariant() == instanceId) {
                        this.cramItems.remove(j);
                        this.cramItems.add((ShopItem) clItems.get(i));
                        return true;
                    }
                }
                this.items.remove(clItems.get(i));
                this.cramItems.add((ShopItem) clItems.get(i));
                num -= 99;
            }
        } else {
            this.items.remove(targetItem);
            this.cramItems.add(targetItem);
        }
        return true;
    }

    /**
     * The loop compares 2 with the category on every pass, so foundBasic is true exactly when the
     * category is 2 and basicTypes is not empty.
     */
    public Vector getItemsOfTypeTwo() {
        Vector result = new Vector();
        Iterator it = this.items.iterator();
        while (it.hasNext()) {
            boolean keep;
            ShopItem item = (ShopItem) it.next();
            boolean foundBasic = false;
            for (int i = 0; i < basicTypes.length; i++) {
                if (2 == item.getCategory()) {
                    foundBasic = true;
                    break;
                }
            }
            // A category-2 item is kept only when bit 24 (value 16777216) of its expire time is
            // set.
            if (!foundBasic || (item.getExpireTime() & 16777216) != 0) {
                keep = foundBasic;
            } else {
                keep = false;
            }
            if (keep) {
                if (item.isBound()) {
                    item.setComments("\u672a\u5b9f\u88c5\u306e\u30a2\u30a4\u30c6\u30e0\u3067\u3059");
                }
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Picks the stack with the smallest displayed count and lowers its count by one, removing the
     * entry when the count would reach zero or less.
     */
    public void decrementStack(int itemId, int quantity) {
        Vector clItems = findItemsById(itemId);
        if (clItems.size() > 0) {
            ShopItem targetStack = (ShopItem) clItems.get(0);
            for (int i = 0; i < clItems.size(); i++) {
                if (targetStack.getDisplayedSlots() > ((ShopItem) clItems.get(i)).getDisplayedSlots()) {
                    targetStack = (ShopItem) clItems.get(i);
                }
            }
            if (targetStack.getSlotNum() - 1 <= 0) {
                this.items.remove(targetStack);
            } else {
                targetStack.setSlotNum((short) (targetStack.getSlotNum() - 1));
            }
        }
    }

    public Vector getEventItems() {
        Vector result = new Vector();
        Iterator it = this.items.iterator();
        while (it.hasNext()) {
            ShopItem item = (ShopItem) it.next();
            // The range is inclusive, 19900 to 19955.
            if (item.getItemId() >= 19900 && item.getItemId() <= 19955) {
                if (item.isBound()) {
                    item.setComments("\u672a\u5b9f\u88c5\u306e\u30a2\u30a4\u30c6\u30e0\u3067\u3059");
                }
                result.add(item);
            }
        }
        return result;
    }

    /**
     * The order of checks matters. A true battle check shows a message and blocks, a bound item
     * fails, and an id the notifier handles returns the notifier's enabled state. Categories 0, 1
     * and 10 need isSkillReady and set a delay of 1. The eight listed categories need isCastReady
     * and set a delay of 4. Any other category returns false.
     */
    public boolean useItem(int instanceId) {
        ShopItem item = findItem(instanceId);
        if (item == null) {
            return false;
        }
        if (BattleState.getInstance().canUseItem()) {
            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("stan_cannot_use"));
            return false;
        } else if (item.isBound()) {
            return false;
        } else {
            int category = item.getCategory();
            if (IndependentsNotifier.getInstance().tryHandle(item.getItemId())) {
                // The use request is not sent on this path; the result comes only from the
                // notifier.
                return IndependentsNotifier.getInstance().isEnabled();
            }
            if (category != 0 && category != 1 && category != 10) {
                if (category != 19 && category != 83 && category != 99 && category != 115 && category != 131 && category != 20 && category != 36 && category != 52) {
                    return false;
                }
                if (PlayerActor.getInstance2().isCastReady()) {
                    PlayerActor.getInstance2().setSkillDelay(4);
                    NativeConnection.itemUse(item.getVariant());
                    return true;
                }
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("not_change_when_skill_used"));
                return false;
            } else if (item.getItemId() == 10385 && NativeConnection.isUseBlocked()) {
                return false;
            } else {
                if (PlayerActor.getInstance2().isSkillReady()) {
                    PlayerActor.getInstance2().setSkillDelay(1);
                    NativeConnection.itemUse(item.getVariant());
                    // Only this single-use path records the use in BalanceDataMenu.
                    BalanceDataMenu.getInstance().recordItemUse(item.getItemId());
                    return true;
                }
                return false;
            }
        }
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    /**
     * Unlike useItem, this method skips the notifier and the skill-ready check on the path for
     * categories 0, 1 and 10, and sets no delay there. The battle check applies only on that path.
     * A repeatCount of zero or less returns false.
     */
    public boolean useItemRepeatedly(int instanceId, int repeatCount) {
        ShopItem targetItem = findItem(instanceId);
        if (targetItem == null) {
            return false;
        }
        if (targetItem.isBound()) {
            return false;
        }
        int category = targetItem.getCategory();
        if (category != 0 && category != 1 && category != 10) {
            if (category != 19 && category != 83 && category != 99 && category != 115 && category != 131 && category != 20 && category != 36 && category != 52) {
                return false;
            }
            if (PlayerActor.getInstance2().isCastReady()) {
                PlayerActor.getInstance2().setSkillDelay(4);
                NativeConnection.itemUse(targetItem.getVariant());
                return true;
            }
            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("not_change_when_skill_used"));
            return false;
        } else if (targetItem.getItemId() == 10385 && NativeConnection.isUseBlocked()) {
            return false;
        } else {
            boolean used = false;
            // The battle-state check runs first. If it fails, false is returned and no use
            // request is sent; otherwise the request is sent repeatCount times.
            if (BattleState.getInstance().canUseItem()) {
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("stan_cannot_use"));
                return false;
            }
            for (int i = 0; i < repeatCount; i++) {
                NativeConnection.itemUse(targetItem.getVariant());
                used = true;
            }
            return used;
        }
    }

    /**
     * Returns true without changing any list for island charge items. Unlike getRequiredSlots, it
     * takes no pendingCount. New entries get their name, comment and category from native item
     * data.
     */
    public boolean addItem(int itemId, int quantity) {
        if (NativeConnection.checkIslandChargeItem(itemId) == 1) {
            return true;
        }
        Vector clItems = findItemsById(itemId);
        if (clItems.size() <= 0) {
            if (this.items.size() >= getCapacity()) {
                return false;
            }
            int fullStacks = quantity / 99;
            // With no existing stack, quantity 250 needs 2 full stacks plus 1 partial, so 3 slots.
            // The quantity is then split into stacks of at most 99.
            int slotsNeeded = quantity % 99 != 0 ? fullStacks + 1 : fullStacks;
            if (this.items.size() + slotsNeeded > getCapacity()) {
                return false;
            }
            ItemCategory info = NativeConnection.getItemData(itemId);
            int remaining = quantity;
            do {
                int n = remaining > 99 ? 99 : remaining;
                ShopItem newItem = new ShopItem(itemId, 0, (byte) 0, (short) n);
                newItem.setComments(info.description);
                newItem.setCategory(info.type);
                newItem.setItemName(info.name);
                this.items.add(newItem);
                remaining -= n;
            } while (remaining > 0);
            return true;
        }
        // The stack with the smallest displayed count receives the units, the same choice
        // getRequiredSlots makes.
        ShopItem targetStack = (ShopItem) clItems.get(0);
        for (int i = 0; i < clItems.size(); i++) {
            if (targetStack.getDisplayedSlots() > ((ShopItem) clItems.get(i)).getDisplayedSlots()) {
                targetStack = (ShopItem) clItems.get(i);
            }
        }
        if (targetStack.getSlotNum() + quantity <= 99) {
            targetStack.setSlotNum((short) (targetStack.getSlotNum() + quantity));
            return true;
        }
        // Units left after topping up the chosen stack; for example, a stack of 90 with a quantity
        // of 200 leaves 191, which needs 2 more entries.
        int afterFirst = quantity - (99 - targetStack.getSlotNum());
        int fullStacks = afterFirst / 99;
        int slotsNeeded = afterFirst % 99 != 0 ? fullStacks + 1 : fullStacks;
        if (this.items.size() + slotsNeeded > getCapacity()) {
            return false;
        }
        // The overflow stack is built from the displayed count, while the check above used
        // getSlotNum. For example, a stack of 80 plus 50 sets the stack to 99 and adds a new stack
        // of 31. The overflow is split into stacks of at most 99 when slotsNeeded is more than 1.
        int total = targetStack.getDisplayedSlots() + quantity;
        targetStack.setSlotNum((short) 99);
        ItemCategory info = NativeConnection.getItemData(itemId);
        int remaining = total - 99;
        while (remaining > 0) {
            int n = remaining > 99 ? 99 : remaining;
            ShopItem overflow = new ShopItem(itemId, 0, (byte) 0, (short) n);
            overflow.setComments(info.description);
            overflow.setCategory(info.type);
            overflow.setItemName(info.name);
            this.items.add(overflow);
            remaining -= n;
        }
        return true;
    }

    /**
     * Acts only when the item's full name contains a fixed text. The reserve list is scanned from
     * the end; the first entry with the same item id loses one unit and is removed at zero, and
     * the method returns after that one entry.
     */
    public void consumeReserveItem(ShopItem item) {
        if (item.getFullName().contains("\u3082\u3069\u304d")) {
            for (int i = this.reserveItems.size() - 1; i >= 0; i--) {
                if (item.getItemId() == ((ShopItem) this.reserveItems.get(i)).getItemId()) {
                    ((ShopItem) this.reserveItems.get(i)).setSlotNum((short) (((ShopItem) this.reserveItems.get(i)).getSlotNum() - 1));
                    if (((ShopItem) this.reserveItems.get(i)).getSlotNum() == 0) {
                        this.reserveItems.remove(this.reserveItems.get(i));
                        return;
                    }
                    return;
                }
            }
        }
    }

    /**
     * An entry with the same instance id is updated in place through copyFrom. A new item with no
     * native data is dropped. Otherwise its stats, category, price and flags are filled from
     * native data before it is added.
     */
    public void addOrUpdateItem(ShopItem item) {
        ShopItem existing = findItem(item.getVariant());
        if (existing == null) {
            ItemCategory info = NativeConnection.getItemData(item.getItemId());
            if (info == null) {
                return;
            }
            item.setItemName(info.name);
            item.setComments(info.description);
            item.setAttackPower(info.attack);
            item.setDefensePower(info.defense);
            item.setMagicPower(info.magicAttack);
            item.setCategory(info.type);
            item.setRarity(info.rarity);
            item.setPrice(info.price);
            item.setOptionFlags(info.flags);
            // Before the scene is ready, a bound non-event item is reset to upgrade level 1 if it
            // is a weapon part, or to level 0 otherwise, with upgrade experience 0.
            if (!PlayerActor.getInstance2().isSceneReady() && item.isBound() && !item.isEvent()) {
                if (item.isWeaponPart()) {
                    item.setUpgradeLevel((short) 1);
                    item.setUpgradeExp((short) 0);
                } else {
                    item.setUpgradeLevel((short) 0);
                    item.setUpgradeExp((short) 0);
                }
            }
            // split into stacks of at most 99
            if (item.isPlainItem() && item.getSlotNum() > 99) {
                // Clones of 99 are added first and the original item, holding the remainder, is
                // added last; for example, 250 gives 99, 99 and then 52. No capacity check is made
                // here.
                while (item.getSlotNum() > 99) {
                    ShopItem stack = item.clone();
                    stack.setSlotNum((short) 99);
                    item.setSlotNum((short) (item.getSlotNum() - 99));
                    this.items.add(stack);
                }
            }
            this.items.add(item);
            return;
        }
        existing.copyFrom(item);
    }

    /**
     * Clears items, the cram list and the dispose timer; the display, reserve and disposed lists
     * are left as they are.
     */
    public void resetInventory() {
        this.lastLockTime = 0.0d;
        this.items.clear();
        this.cramItems.clear();
    }

    /**
     * The native cram list is cleared before the local one.
     */
    public void clearCramItems() {
        NativeConnection.clearCramItemList();
        this.cramItems.clear();
    }

    public void clearLockedItems() {
        this.lockedItems.clear();
    }

    /**
     * Sends a native removal for each cram entry but leaves the local cram list unchanged.
     */
    public void removeCramListItems() {
        for (int i = 0; i < this.cramItems.size(); i++) {
            NativeConnection.removeItemFromCramList(((ShopItem) this.cramItems.get(i)).getVariant());
        }
    }

    /**
     * An empty cram list neither disposes anything nor moves the timer.
     */
    public void disposeCramItems() {
        double now = SystemClock.uptimeMillis();
        // runs at most once every 20 seconds
        if (this.cramItems.size() != 0 && !(now - this.lastLockTime < 20000.0d)) {
            this.lastLockTime = now;
            for (int i = 0; i < this.cramItems.size(); i++) {
                // An item with the updated flag is unlocked and has the flag cleared around the
                // dispose request, and then the flag and lock are set again, so the dispose
                // request is sent while the item is unlocked.
                if (((ShopItem) this.cramItems.get(i)).isUpdated()) {
                    ((ShopItem) this.cramItems.get(i)).clearUpdated();
                    NativeConnection.ItemLock(((ShopItem) this.cramItems.get(i)).getVariant(), (byte) 0);
                    this.lockedItems.add((ShopItem) this.cramItems.get(i));
                    disposeItem((ShopItem) this.cramItems.get(i));
                    ((ShopItem) this.cramItems.get(i)).markUpdated();
                    NativeConnection.ItemLock(((ShopItem) this.cramItems.get(i)).getVariant(), (byte) 1);
                } else {
                    this.lockedItems.add((ShopItem) this.cramItems.get(i));
                    disposeItem((ShopItem) this.cramItems.get(i));
                }
            }
        }
    }

    /**
     * For each cram entry with this item id whose instance id is in the disposed list, a native
     * removal is sent once per matching record; neither local list is changed.
     */
    public void removeDisposedFromCramList(int itemId) {
        for (int i = 0; i < this.cramItems.size(); i++) {
            if (((ShopItem) this.cramItems.get(i)).getItemId() == itemId) {
                for (int j = 0; j < this.lockedItems.size(); j++) {
                    if (((ShopItem) this.cramItems.get(i)).getVariant() == ((ShopItem) this.lockedItems.get(j)).getVariant()) {
                        NativeConnection.removeItemFromCramList(((ShopItem) this.cramItems.get(i)).getVariant());
                    }
                }
            }
        }
    }

    /**
     * Both items must already be in their lists. Each is inserted at the other's index before the
     * originals are removed; because the original then sits just after the new entry, each new
     * entry ends up at the old position. The native change is sent after the local swap, with both
     * instance ids and displayed counts.
     */
    public void swapWithCramItem(ShopItem item, ShopItem cramItem) {
        if (item != null && cramItem != null) {
            int index = this.items.indexOf(item);
            int cramIndex = this.cramItems.indexOf(cramItem);
            if (index >= 0 && cramIndex >= 0) {
                this.cramItems.add(cramIndex, item);
                this.items.add(index, cramItem);
                this.cramItems.remove(cramItem);
                this.items.remove(item);
                NativeConnection.ItemCramChange(cramItem.getVariant(), cramItem.getDisplayedSlots(), item.getVariant(), item.getDisplayedSlots());
            }
        }
    }

    public ShopItem findInventoryItem(int instanceId) {
        for (int i = 0; i < this.items.size(); i++) {
            if (((ShopItem) this.items.get(i)).getVariant() == instanceId) {
                return (ShopItem) this.items.get(i);
            }
        }
        return null;
    }

    public ShopItem findCramItem(int instanceId) {
        for (int i = 0; i < this.cramItems.size(); i++) {
            if (((ShopItem) this.cramItems.get(i)).getVariant() == instanceId) {
                return (ShopItem) this.cramItems.get(i);
            }
        }
        return null;
    }

    /**
     * Searches the main list first, then the cram list, and returns null if neither has the id.
     */
    public ShopItem findItem(int instanceId) {
        ShopItem item = findInventoryItem(instanceId);
        if (item == null) {
            return findCramItem(instanceId);
        }
        return item;
    }

    /**
     * Keeps the list order, which the smallest-stack choice in addItem and decrementStack relies
     * on when counts are equal.
     */
    public Vector findItemsById(int itemId) {
        Vector result = new Vector();
        for (int i = 0; i < this.items.size(); i++) {
            if (((ShopItem) this.items.get(i)).getItemId() == itemId) {
                result.add((ShopItem) this.items.get(i));
            }
        }
        return result;
    }

    /**
     * Results are grouped in the order of the requested ids, and an id given twice adds its items
     * twice.
     */
    public Vector findItemsByIds(int[] itemIds) {
        Vector result = new Vector();
        for (int i = 0; i < itemIds.length; i++) {
            for (int j = 0; j < this.items.size(); j++) {
                if (((ShopItem) this.items.get(j)).getItemId() == itemIds[i]) {
                    result.add((ShopItem) this.items.get(j));
                }
            }
        }
        return result;
    }

    /**
     * Sums displayed counts for entries whose refine level equals quality.
     */
    public int countItemsOfIdAndQuality(int itemId, int quality) {
        int total = 0;
        for (int i = 0; i < this.items.size(); i++) {
            ShopItem item = (ShopItem) this.items.get(i);
            if (item.getItemId() == itemId && item.getRefineLevel() == quality) {
                total += item.getDisplayedSlots();
            }
        }
        return total;
    }

    public Vector getEventFlagItems() {
        Vector result = new Vector();
        Iterator it = this.items.iterator();
        while (it.hasNext()) {
            ShopItem item = (ShopItem) it.next();
            if (item.isEvent()) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * The result is negative when entries outnumber the capacity, which can happen after
     * setCapacity lowers it or after addOrUpdateItem adds without a check.
     */
    public int getRemainingCapacity() {
        return getCapacity() - this.items.size();
    }

    /**
     * Counts the same way as countItemsOfId, but over the display list.
     */
    public int countDisplayItemsOfId(int itemId) {
        int total = 0;
        Iterator it = this.displayItems.iterator();
        while (it.hasNext()) {
            ShopItem item = (ShopItem) it.next();
            if (item.getItemId() == itemId) {
                if (item.isPlainItem()) {
                    total += item.getSlotNum();
                    continue;
                }
                total++;
            }
        }
        return total;
    }

    // Other names that callers use for the lookups above.


    public ShopItem getItem(int instanceId) {
        return findItem(instanceId);
    }

    public Vector getItemsById(int itemId) {
        return findItemsById(itemId);
    }

    // Other names that callers use for the members above.









    /** Weapons other than the two-handed kinds can go in the sub-weapon slot. */
    public boolean isSubWeaponItem(ShopItem item) {
        // True for weapon parts that lack the multi-slot flag, the flag isReservedItem checks.
        return item.isWeaponPart() && !item.isMultiSlot();
    }
}
