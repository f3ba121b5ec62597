/*
 * Runs an in-game shop screen with a buy tab, a sell tab and an optional buyback tab, each with
 * its own list and confirm pane, drawn from two sprite layouts. process runs one frame by calling
 * updateState, then draw, then handleInput. The screen is a state machine: 1 buy, 2 buy confirm, 4
 * sell, 5 sell confirm, 7 buyback, 8 buyback confirm, 0 leave. Touches and network results only
 * write nextState, and updateState applies it at the start of the next frame, building or clearing
 * the carts of the state being entered. Quantities change through adjustAmount and setAmount,
 * which pick a 99-unit stack rule or a capacity rule by GameConfig.largeStackMode, and
 * recalcTotals keeps the three totals current. The caller must create and fill pageLists before
 * open, because the buy tab reads the current page from the first frame.
 */
package app.ui2;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import app.config.GameConfig;
import app.config.ReportConfig;
import app.input.KeyInput;
import app.input.TextInput;
import app.player.PlayerActor;
import app.skill.ItemCategory;
import app.skill.ItemInventory;
import app.skill.ShopItem;
import app.ui.ChatLogView;
import app.ui.ColorPolygon;
import app.ui.GlTextRenderer;
import app.renbetra.ScriptManager;

import java.util.Vector;

/**
 * Shop widget including buy/sell tabs and multi-page support.
 */
public class ShopScreen {
    /**
     * Index 0 is the main layout (title, tabs, money, totals, enter and escape). Index 1 is the
     * sub layout, whose frames draw uses for the list row (1), the detail dialog (2), the confirm
     * pane (3), the confirm row (4) and the buyback row (5).
     */
    private static final String[] shopSsaFiles = {"/ui/shop2.dat", "/ui/shop2sub.dat"};
    /**
     * The first entry is the base image passed to loadSsaFileB for both layouts; load adds each
     * later entry to both layouts with AddBmpFile.
     */
    private static final String[] partsFiles = {"/ui/parts01.dat", "/ui/parts02.dat", "/ui/parts_icon01.dat"};
    /**
     * Frame of the main layout used for every draw and touch test on it: 1 when buyback is
     * enabled, 2 otherwise.
     */
    private static final int startFrame = GameConfig.buybackEnabled != 1 ? 2 : 1;
    /**
     * Buy line whose count the number entry edits in large-stack mode; handleInput sets it when
     * the count field is tapped, and applyPriceInput reads it.
     */
    private ShopItem inputItem;
    /**
     * While true, draw shows the detail dialog for dialogItem in place of any confirm pane, and
     * handleInput only listens for the dialog's close button.
     */
    private boolean showDialog;
    /**
     * Second-step flag of a confirm pane: the first yes sets it and a later yes commits; no clears
     * it first and only leaves the pane when it is already clear.
     */
    private boolean confirmFlag;
    /**
     * Pending message code read by updateState: 0 none, 1 the item cannot be held, 2 not enough
     * money, 3 selling would push the player's money past the int range. It returns to 0 once the
     * player closes the message.
     */
    private int errorReason;
    private String title;
    /**
     * One tick per buyback entry, kept at the length of buybackItems. It is reallocated, all
     * false, whenever that list changes size and whenever the buyback tab is entered from outside
     * its confirm pane.
     */
    private boolean[] buybackChecked;
    /**
     * Height of the title part, measured in load and used as the font size. rowSpacing is that
     * height plus 4 and spaces the text lines of the dialog and confirm panes.
     */
    private int rowHeight;
    private int rowSpacing;
    /**
     * Tab label colours: the active tab gets -1 and the inactive tabs a dimmer value.
     */
    private int buyColor;
    private int sellColor;
    private int buybackColor;
    /**
     * One Vector of ShopItem per page of goods, made by initPageLists and filled by addItemToList;
     * only the entry at page is shown, counted, bought and cleared.
     */
    private Vector pageLists;
    /**
     * Clones of the lines sold in this session, each keeping the sold count, offered back on the
     * buyback tab.
     */
    private Vector buybackItems;
    /**
     * Inventory items that can be sold, fetched from ItemInventory in load and after each finished
     * transaction; each count is the amount marked for sale.
     */
    private Vector sellItems;
    /**
     * Snapshots taken when a confirm state is entered, holding the lines with a count (or the
     * ticked buyback entries). They hold the same objects as the source lists, so zeroing a count
     * here zeroes it there as well.
     */
    private Vector confirmSellItems;
    private Vector confirmBuyItems;
    private Vector confirmBuybackItems;
    /**
     * Index into pageLists of the goods on sale; set through setPage or setParam.
     */
    private int page;
    private int shopType;
    private int selectedIndex;
    /**
     * Current screen state; only updateState changes it, by copying nextState, so a request made
     * during a frame shows from the next frame on.
     */
    private int state;
    private int nextState;
    /**
     * One-shot message flag, set each time a list tab is entered. The first refused increase there
     * shows an error and clears it; later refused increases clear the line instead of repeating
     * the message.
     */
    private boolean retryPending;
    /**
     * Item shown by the detail dialog; set together with showDialog.
     */
    private ShopItem dialogItem;
    /**
     * Text last offered to or taken from the number entry; applyPriceInput acts only on finished
     * text that differs from it, so each entry is applied once.
     */
    private String lastInput;

    private final int zeroIndex = 0;
    private final int oneIndex = 1;
    /**
     * Index 0 is the buy total over the current page, 1 the sell total, 2 the total of ticked
     * buyback entries. recalcTotals rebuilds all three, and long keeps the sums of int price times
     * count from overflowing.
     */
    private long[] totals = new long[3];
    /**
     * One box shared by the error messages, the connection wait notice (flags 1) and the
     * transaction result (flags 0); updateState tells them apart by the flags.
     */
    private DialogWidget messageBox = new DialogWidget();
    /**
     * Scrolls whichever list tab is active; confirmScroll below scrolls the confirm panes.
     */
    private ScrollPanel mainScroll = new ScrollPanel();
    private ScrollPanel confirmScroll = new ScrollPanel();

    /**
     * Adjusts buy amount maintaining container stack limits for the common mode.
     */
    private int adjustBuyAmount(ShopItem item, int delta) {
        // Returns 0 when the count may change and 1 when nothing can be added. A step below zero
        // clears the count, or returns 1 if the count is already 0.
        int newCount = item.getCount() + delta;
        if (newCount < 0) {
            if (item.getCount() == 0) {
                return 1;
            }
            item.setCount(0);
            return 0;
        }
        // Walk the page as it would look after the change, spending one free inventory slot for
        // each line that needs a new one; the walk stops once the slots run out and remaining
        // reaches -1.
        int remaining = ItemInventory.getInstance().getRemainingCapacity();
        for (int idx = 0; idx < ((Vector) pageLists.get(page)).size() && remaining >= 0; idx++) {
            ShopItem other = (ShopItem) ((Vector) pageLists.get(page)).get(idx);
            int otherCount;
            if (item.getItemId() == other.getItemId()) {
                otherCount = other.getCount() + delta;
            } else {
                otherCount = other.getCount();
            }
            if (other.isPlainItem()) {
                // A plain line needs no new slot when a partial stack is owned (owned count modulo
                // 99 is nonzero) and the cart still fits into it, or when nothing is bought.
                // Example: 40 owned and 1 in the cart makes 41, which fits, so no slot is spent;
                // none owned and 1 in the cart spends one.
                int owned = ItemInventory.getInstance().countItemsOfId(other.getItemId()) % 99;
                if ((owned != 0 || otherCount <= 0) && owned + otherCount <= 99) {
                    continue;
                }
            } else if (otherCount <= 0) {
                continue;
            }
            remaining--;
        }
        // With a slot to spare a plain line may grow to 99 in the cart; with none it may only fill
        // its owned partial stack. A slotted line may hold one only while a slot is left.
        int maxAdd;
        if (item.isPlainItem()) {
            if (remaining >= 0) {
                maxAdd = 99 - item.getCount();
            } else {
                int owned = ItemInventory.getInstance().countItemsOfId(item.getItemId()) % 99;
                if (owned != 0) {
                    maxAdd = 99 - owned - item.getCount();
                } else {
                    maxAdd = 0;
                }
            }
        } else if (remaining >= 0) {
            maxAdd = 1;
        } else {
            maxAdd = 0;
        }
        // The result is decided before the count changes. Example: no free slot, none owned, delta
        // 1: the walk ends at -1, maxAdd is 0, add is 0, and 1 is returned with the count
        // unchanged.
        int result = maxAdd != 0 ? 0 : 1;
        // The step is capped at maxAdd, so a large delta is cut down to what still fits.
        int add = delta > maxAdd ? maxAdd : delta;
        item.setCount(item.getCount() + add);
        return result;
    }

    /**
     * Adjusts buy amount clamped by the inventory capacity limit.
     */
    private int adjustAmountByStock(ShopItem item, int delta) {
        // Large-stack increment: maxAmount returns -1 when the line may not grow, which leaves the
        // count as it is and returns 1; otherwise the new count is capped at the limit.
        int limit = maxAmount(item);
        if (limit == -1) {
            return 1;
        }
        int newCount = delta + item.getCount();
        item.setCount(newCount <= limit ? newCount : limit);
        return 0;
    }

    /**
     * Recalculates the accumulated totals for buy, sell and buyback carts.
     */
    private void recalcTotals() {
        // All three totals start from zero, so the sums below replace any earlier value;
        // buybackChecked must hold an entry for each buyback item.
        long[] totals = this.totals;
        int idx = 0;
        totals[0] = 0L;
        totals[1] = 0L;
        totals[2] = 0L;
        Vector vector = (Vector) pageLists.get(page);
        for (int idx1 = 0; idx1 < vector.size(); idx1++) {
            ShopItem item = (ShopItem) vector.get(idx1);
            // The cast to long comes before the multiply, so the product of price and count cannot
            // wrap around.
            this.totals[0] += (long) item.getBuyPrice() * item.getCount();
        }
        for (int idx1 = 0; idx1 < sellItems.size(); idx1++) {
            ShopItem item = (ShopItem) sellItems.get(idx1);
            this.totals[1] += (long) item.getPrice() * item.getCount();
        }
        // Only ticked buyback entries add to totals[2].
        for (; idx < buybackItems.size(); idx++) {
            if (buybackChecked[idx]) {
                ShopItem item = (ShopItem) buybackItems.get(idx);
                this.totals[2] += (long) item.getPrice() * item.getCount();
            }
        }
    }

    /**
     * Builds the detail lines shown in the dialog for an item with slots.
     */
    private String[] buildItemDetails(ShopItem item, boolean extended) {
        // Returns eleven cells that draw lays out three to a row: name, blank, price; category,
        // slot count, first card; attack, defence, second card; star grade, trade note. extended
        // picks the plain price text instead of the buy-price text; draw passes false only on the
        // buy tab.
        short stars = item.getStarRating();
        // Two card cells, blank by default, so an item with fewer slots shows empty cells.
        String[] slots = new String[2];
        String emptyText = "";
        slots[0] = "";
        slots[1] = "";
        short slotCount = item.getSlotNum();
        // Each slot shows its card name, or the empty-slot text when the card id is 0.
        for (int idx = 0; idx < slotCount; idx++) {
            int cardId = item.getSlotCards()[idx];
            slots[idx] = cardId == 0 ? ISFramework.getString("shop_information_empty_slot") : NativeConnection.getItemData(cardId).name;
        }
        // The last cell holds the cant_trade text only for items that are not selectable.
        return new String[]{item.getRefinedName(), "",
                String.format(ISFramework.getString(extended ? "shop_information_price" : "shop_information_buyprice"),
                Integer.valueOf(item.getBuyPrice())), "[" + item.getCategoryName() + "]",
                String.format(ISFramework.getString("shop_information_slot"), Integer.valueOf(slotCount)), slots[0],
                String.format(ISFramework.getString("shop_information_atk"), Short.valueOf(item.getAttack())),
                String.format(ISFramework.getString("shop_information_def"), Short.valueOf(item.getDefense())), slots[1],
                ScriptManager.getInstance().getState().getStarGradeText(stars), !item.isSelectable() ? ISFramework.getString("cant_trade") : emptyText};
    }

    /**
     * Same eleven-cell grid as buildItemDetails, for items without slots: only the name, price,
     * category and trade note are filled, and the slot, attack, defence and star cells stay blank.
     */
    private String[] buildItemSummary(ShopItem item, boolean extended) {
        return new String[]{item.getRefinedName(), "",
                String.format(ISFramework.getString(extended ? "shop_information_price" : "shop_information_buyprice"),
                Integer.valueOf(item.getBuyPrice())), "[" + item.getCategoryName() + "]", "", "", "", "", "", "",
                item.isSelectable() ? "" : ISFramework.getString("cant_trade")};
    }

    /**
     * Large-stack limit for one buy line, or -1 when it may not grow. It walks the page spending
     * free slots for lines that have a count: a slotted line takes one, and a plain line takes one
     * per 99 units, rounded down when a partial stack is owned and up when none is.
     */
    private int maxAmount(ShopItem item) {
        int remaining = ItemInventory.getInstance().getRemainingCapacity();
        int limit = 0;
        for (int idx = 0; idx < ((Vector) pageLists.get(page)).size(); idx++) {
            ShopItem other = (ShopItem) ((Vector) pageLists.get(page)).get(idx);
            int owned = ItemInventory.getInstance().countItemsOfId(other.getItemId());
            if (other.getCount() > 0 && (remaining > 0 || owned <= 0 || other.getCount() % 99 == 0)) {
                if (!other.isPlainItem()) {
                    remaining--;
                } else {
                    remaining -= (int) (owned % 99 != 0 ? Math.floor(other.getCount() / 99.0) : Math.ceil(other.getCount() / 99.0));
                }
            }
        }
        // -1 means no change: the lines already in the cart need more slots than are free.
        if (remaining < 0) {
            return -1;
        }
        // 990 is the most a single line may hold.
        if (item.getCount() >= 990) {
            return -1;
        }
        // With no slot left over, the line may still grow into an owned partial stack, but not
        // when the cart and the owned amount end exactly on a multiple of 99.
        if (remaining == 0) {
            if (item.getCount() % 99 == 0 && ItemInventory.getInstance().countItemsOfId(item.getItemId()) % 99 == 0) {
                return -1;
            }
            if ((item.getCount() + ItemInventory.getInstance().countItemsOfId(item.getItemId())) % 99 == 0) {
                return -1;
            }
        }
        // A plain item's limit is the whole stacks already in the cart plus the free slots, times
        // 99, plus the room left in an owned partial stack.
        if (item.isPlainItem()) {
            if (ItemInventory.getInstance().getRemainingCapacity() >= 0) {
                int owned = ItemInventory.getInstance().countItemsOfId(item.getItemId());
                if (remaining >= 0) {
                    // Example: 3 free slots, 50 owned, empty cart: (0 + 3) * 99 + 49 = 346. With
                    // none owned and 100 in the cart, the walk spends 2 slots, leaving 1, and the
                    // limit is (1 + 1) * 99 + 99 = 297.
                    limit = ((int) Math.floor(item.getCount() / 99.0) + remaining) * 99;
                    int rest = owned % 99;
                    if (rest != 0 || item.getCount() % 99 != 0 && item.getCount() > 0) {
                        limit += 99 - rest;
                    }
                }
            }
            // More than ten free slots lifts the limit straight to the 990 cap.
            if (remaining > 10) {
                return 990;
            }
            return limit;
        }
        // A slotted item may go to 1 only while a slot remains.
        if (remaining <= 0) {
            return 0;
        }
        return 1;
    }

    /**
     * Common-mode setter: works like adjustBuyAmount but uses the target amount in place of count
     * plus delta. It always stores the clamped amount; it returns 0 when an allowed new value was
     * set, and 1 when the cap is 0 or the line already sat at the cap.
     */
    private int clampAmount(ShopItem item, int amount) {
        int remaining = ItemInventory.getInstance().getRemainingCapacity();
        int idx = 0;
        int maxAmount;
        while (true) {
            int size = ((Vector) pageLists.get(page)).size();
            // The default cap of 99 holds as long as the walk ends with a slot to spare.
            maxAmount = 99;
            if (idx >= size || remaining < 0) {
                break;
            }
            ShopItem other = (ShopItem) ((Vector) pageLists.get(page)).get(idx);
            int otherAmount;
            if (item.getItemId() == other.getItemId()) {
                otherAmount = amount;
            } else {
                otherAmount = other.getCount();
            }
            if (other.isPlainItem()) {
                int owned = ItemInventory.getInstance().countItemsOfId(other.getItemId()) % 99;
                // A plain line spends a slot when no partial stack is owned and it buys something,
                // or when it overflows the partial stack.
                if (owned == 0 && otherAmount > 0 || owned + otherAmount > 99) {
                    remaining--;
                }
            } else if (otherAmount > 0) {
                remaining--;
            }
            idx++;
        }
        boolean plain = item.isPlainItem();
        int result = 1;
        int zeroFlag = 0;
        if (plain) {
            // Out of slots, a plain line may only fill its owned partial stack: 99 minus the owned
            // remainder, or 0 when none is owned.
            if (remaining < 0) {
                int owned = ItemInventory.getInstance().countItemsOfId(item.getItemId()) % 99;
                if (owned != 0) {
                    maxAmount = 99 - owned;
                } else {
                    maxAmount = 0;
                }
            }
        } else if (remaining >= 0) {
            maxAmount = 1;
        } else {
            maxAmount = 0;
        }
        if (maxAmount == 0) {
            zeroFlag = 1;
        }
        // Example: cap 99, count 5, asking for 99 sets 99 and returns 0; asking for 99 again
        // returns 1, which setMaxBuyAmount reads as the line already being full.
        if (amount >= maxAmount) {
            if (maxAmount != item.getCount()) {
                result = zeroFlag;
            }
            amount = maxAmount;
        } else {
            result = zeroFlag;
        }
        item.setCount(amount);
        return result;
    }

    /**
     * Large-stack setter. Setting 0 on a line that has a count clears it at once, and lowering the
     * count is always allowed. Raising it is capped by maxAmount and refused with 1 when maxAmount
     * returns -1.
     */
    private int clampAmountStrict(ShopItem item, int amount) {
        for (int idx = 0; idx < ((Vector) pageLists.get(this.page)).size(); idx++) {
            ShopItem other = (ShopItem) ((Vector) pageLists.get(this.page)).get(idx);
            if (amount == 0 && other.getCount() > 0 && item.getItemId() == other.getItemId()) {
                item.setCount(0);
                return 0;
            }
        }
        int limit = maxAmount(item);
        // The lower target is applied before the limit check, so a full inventory never blocks a
        // reduction.
        if (item.getCount() > amount) {
            item.setCount(amount);
            return 0;
        }
        if (limit == -1) {
            return 1;
        }
        // Raising is cut to the limit. Example: limit 297 and target 500 store 297 and still
        // return 0.
        item.setCount(amount >= limit ? limit : amount);
        return 0;
    }

    /**
     * Appends an item to page index, skipping ids that NativeConnection does not know. A price of
     * 0 falls back to the item data's rank field. initPageLists must already have created that
     * page.
     */
    public void addItemToList(int itemId, int price, int index) {
        ItemCategory category = NativeConnection.getItemData(itemId);
        if (category != null) {
            ShopItem item = new ShopItem(category);
            // The item data's slot count is copied onto the shop line; hasSlots and getSlotNum
            // drive its colour and dialog.
            item.setSlotNum((short) category.slotNum);
            if (price != 0) {
                item.setBuyPrice(price);
            } else {
                item.setBuyPrice(category.rank);
            }
            ((Vector) pageLists.get(index)).add(item);
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Replaces every page with pageCount empty lists, dropping any goods added before.
     */
    public void initPageLists(int pageCount) {
        pageLists = new Vector<>();
        for (int idx = 0; idx < pageCount; idx++) {
            pageLists.add(new Vector());
        }
    }

    /**
     * Common-mode up button for the selected buy line. The count wraps: at 99, or at 1 for a
     * slotted item, the next press clears the line.
     */
    void increaseBuyAmount() {
        selectedIndex = mainScroll.getSelectedIndex();
        ShopItem item = (ShopItem) ((Vector) pageLists.get(page)).get(selectedIndex);
        if (!item.hasSlots()) {
            if (item.getCount() >= 99) {
                setAmount((ShopItem) ((Vector) pageLists.get(page)).get(selectedIndex), 0);
                return;
            }
            // A refused step shows error 1 the first time after the tab was entered and keeps the
            // count; each later refusal clears the line.
            if (adjustAmount(item, 1) != 0) {
                if (retryPending) {
                    errorReason = 1;
                    retryPending = false;
                    return;
                }
                setAmount((ShopItem) ((Vector) pageLists.get(page)).get(selectedIndex), 0);
                return;
            }
            // Affordability is checked on the updated totals. A cart total of 0 also counts as a
            // failure, so a line with no price cannot stay in the cart.
            recalcTotals();
            if (totals[0] == 0L || PlayerActor.getInstance2().money < totals[0]) {
                // The money message appears only when the very first unit is unaffordable; a later
                // unaffordable step just clears the line.
                if (item.getCount() == 1) {
                    errorReason = 2;
                }
                setAmount((ShopItem) ((Vector) pageLists.get(page)).get(selectedIndex), 0);
                return;
            }
        } else {
            // A slotted line holds at most one, so a second press clears it.
            if (item.getCount() >= 1) {
                setAmount((ShopItem) ((Vector) pageLists.get(page)).get(selectedIndex), 0);
                return;
            }
            if (adjustAmount(item, 1) != 0) {
                if (retryPending) {
                    errorReason = 1;
                    retryPending = false;
                    return;
                }
                setAmount((ShopItem) ((Vector) pageLists.get(page)).get(selectedIndex), 0);
                return;
            }
            recalcTotals();
            if (totals[0] == 0L || PlayerActor.getInstance2().money < totals[0]) {
                setAmount((ShopItem) ((Vector) pageLists.get(page)).get(selectedIndex), 0);
                // For slotted lines the money message is shown on every unaffordable press.
                errorReason = 2;
                return;
            }
        }
    }

    /**
     * Large-stack version of increaseBuyAmount; the only difference is the wrap point of 990 for
     * items without slots.
     */
    void increaseBuyAmountWide() {
        selectedIndex = mainScroll.getSelectedIndex();
        ShopItem item = (ShopItem) ((Vector) pageLists.get(page)).get(selectedIndex);
        if (!item.hasSlots()) {
            if (item.getCount() >= 990) {
                setAmount((ShopItem) ((Vector) pageLists.get(page)).get(selectedIndex), 0);
                return;
            }
            if (adjustAmount(item, 1) != 0) {
                if (retryPending) {
                    errorReason = 1;
                    retryPending = false;
                    return;
                }
                setAmount((ShopItem) ((Vector) pageLists.get(page)).get(selectedIndex), 0);
                return;
            }
            recalcTotals();
            if (totals[0] == 0L || PlayerActor.getInstance2().money < totals[0]) {
                if (item.getCount() == 1) {
                    errorReason = 2;
                }
                setAmount((ShopItem) ((Vector) pageLists.get(page)).get(selectedIndex), 0);
                return;
            }
        } else {
            if (item.getCount() >= 1) {
                setAmount((ShopItem) ((Vector) pageLists.get(page)).get(selectedIndex), 0);
                return;
            }
            if (adjustAmount(item, 1) != 0) {
                if (retryPending) {
                    errorReason = 1;
                    retryPending = false;
                    return;
                }
                setAmount((ShopItem) ((Vector) pageLists.get(page)).get(selectedIndex), 0);
                return;
            }
            recalcTotals();
            if (totals[0] == 0L || PlayerActor.getInstance2().money < totals[0]) {
                setAmount((ShopItem) ((Vector) pageLists.get(page)).get(selectedIndex), 0);
                errorReason = 2;
                return;
            }
        }
    }

    /**
     * Common-mode down button: a line with a count loses one, and an empty line wraps to the most
     * the player can hold and afford, up to 99.
     */
    void decreaseBuyAmount() {
        selectedIndex = mainScroll.getSelectedIndex();
        ShopItem item = (ShopItem) ((Vector) pageLists.get(page)).get(selectedIndex);
        if (item.getCount() > 0) {
            item.setCount(item.getCount() - 1);
            recalcTotals();
            return;
        }
        // Negative counts fall through both branches and are left alone.
        if (item.getCount() == 0) {
            // The line is empty here, so the budget is the money minus the other lines only.
            long budget = PlayerActor.getInstance2().money - totals[0];
            int previousCount = ((ShopItem) ((Vector) pageLists.get(page)).get(selectedIndex)).getCount();
            // Try the full 99 first, then drop to what the budget buys. Example: 1000 money, no
            // other lines, price 30: 99 costs 2970, so 1000 / 30 = 33 units are set, costing 990.
            if (setAmount((ShopItem) ((Vector) pageLists.get(page)).get(selectedIndex), 99) != 0) {
                if (retryPending) {
                    errorReason = 1;
                    retryPending = false;
                    return;
                }
            } else {
                recalcTotals();
                if (totals[0] == 0L || PlayerActor.getInstance2().money < totals[0]) {
                    long unitPrice = ((ShopItem) ((Vector) pageLists.get(page)).get(selectedIndex)).getBuyPrice();
                    // When not even one unit fits the budget, previousCount stays 0 and the line
                    // ends up empty.
                    if (unitPrice <= budget && budget != 0L) {
                        int affordable = (int) (budget / unitPrice);
                        if (previousCount + affordable > 99) {
                            affordable = 99 - previousCount;
                        }
                        if (setAmount((ShopItem) ((Vector) pageLists.get(page)).get(selectedIndex), affordable) != 0) {
                            if (retryPending) {
                                errorReason = 1;
                                retryPending = false;
                            }
                        } else {
                            previousCount += affordable;
                        }
                    }
                    // Final count: the affordable amount, or 0 when the attempt failed.
                    setAmount((ShopItem) ((Vector) pageLists.get(page)).get(selectedIndex), previousCount);
                    recalcTotals();
                }
            }
        }
    }

    /**
     * Same as decreaseBuyAmount, with a wrap target and cap of 990 for large-stack mode.
     */
    void decreaseBuyAmountWide() {
        selectedIndex = mainScroll.getSelectedIndex();
        ShopItem item = (ShopItem) ((Vector) pageLists.get(page)).get(selectedIndex);
        if (item.getCount() > 0) {
            item.setCount(item.getCount() - 1);
            recalcTotals();
            return;
        }
        if (item.getCount() == 0) {
            long budget = PlayerActor.getInstance2().money - totals[0];
            int previousCount = ((ShopItem) ((Vector) pageLists.get(page)).get(selectedIndex)).getCount();
            if (setAmount((ShopItem) ((Vector) pageLists.get(page)).get(selectedIndex), 990) != 0) {
                if (retryPending) {
                    errorReason = 1;
                    retryPending = false;
                    return;
                }
            } else {
                recalcTotals();
                if (totals[0] == 0L || PlayerActor.getInstance2().money < totals[0]) {
                    long unitPrice = ((ShopItem) ((Vector) pageLists.get(page)).get(selectedIndex)).getBuyPrice();
                    if (unitPrice <= budget && budget != 0L) {
                        int affordable = (int) (budget / unitPrice);
                        if (previousCount + affordable > 990) {
                            affordable = 990 - previousCount;
                        }
                        if (setAmount((ShopItem) ((Vector) pageLists.get(page)).get(selectedIndex), affordable) != 0) {
                            if (retryPending) {
                                errorReason = 1;
                                retryPending = false;
                            }
                        } else {
                            previousCount += affordable;
                        }
                    }
                    setAmount((ShopItem) ((Vector) pageLists.get(page)).get(selectedIndex), previousCount);
                    recalcTotals();
                }
            }
        }
    }

    // The names the shop caller uses: open loads the shop, update steps it a frame, process
    // runs its frame (step, drawing, touches) and returns the state, 0 once the shop is left.
    public void open() {
        load();
    }

    public void update() {
        updateState();
    }

    public int process() {
        updateAndDraw();
        handleInput();
        return getState();
    }

    public int getState() {
        return state;
    }

    /**
     * Common-mode MAX button: raises the selected line to 99, or 1 for a slotted item, then lowers
     * it to what the money buys.
     */
    void setMaxBuyAmount() {
        selectedIndex = mainScroll.getSelectedIndex();
        // The line may already hold units here, so this budget is what is left after paying for
        // them as well.
        long budget = PlayerActor.getInstance2().money - totals[0];
        ShopItem item = (ShopItem) ((Vector) pageLists.get(page)).get(selectedIndex);
        int previousCount = item.getCount();
        int maxCount;
        if (item.hasSlots()) {
            maxCount = 1;
        } else {
            maxCount = 99;
        }
        // A refused raise reports error 1 only when the line is not already at the cap and the
        // message is still armed for this tab.
        if (setAmount((ShopItem) ((Vector) pageLists.get(page)).get(selectedIndex), maxCount) != 0) {
            if (retryPending && previousCount != maxCount) {
                errorReason = 1;
                retryPending = false;
                return;
            }
        } else {
            recalcTotals();
            // Nothing more is needed when the full amount is affordable; otherwise the line is cut
            // back below.
            if (totals[0] == 0L || PlayerActor.getInstance2().money < totals[0]) {
                long unitPrice = ((ShopItem) ((Vector) pageLists.get(page)).get(selectedIndex)).getBuyPrice();
                if (unitPrice <= budget && budget != 0L) {
                    int affordable = (int) (budget / unitPrice);
                    // Adds as many units as the budget buys without passing 99. Example: 1000
                    // money, price 30, 10 in the cart: the budget of 700 buys 23 more, so the line
                    // becomes 33.
                    int finalCount = previousCount + affordable > 99 ? 99 - previousCount : affordable;
                    ShopItem target = (ShopItem) ((Vector) pageLists.get(page)).get(selectedIndex);
                    int total = finalCount + previousCount;
                    if (setAmount(target, total) != 0) {
                        if (retryPending) {
                            errorReason = 1;
                            retryPending = false;
                        }
                    } else {
                        previousCount = total;
                    }
                } else {
                    // Not even one more unit is affordable: report error 2, and the line returns
                    // to its earlier count below.
                    errorReason = 2;
                }
                // Applies the grown count, or restores the earlier one when no growth was
                // possible.
                setAmount((ShopItem) ((Vector) pageLists.get(page)).get(selectedIndex), previousCount);
                recalcTotals();
                return;
            }
        }
    }

    /**
     * Same as setMaxBuyAmount, with 990 as the cap for items without slots.
     */
    void setMaxBuyAmountWide() {
        selectedIndex = mainScroll.getSelectedIndex();
        long budget = PlayerActor.getInstance2().money - totals[0];
        ShopItem item = (ShopItem) ((Vector) pageLists.get(page)).get(selectedIndex);
        int previousCount = item.getCount();
        int maxCount;
        if (item.hasSlots()) {
            maxCount = 1;
        } else {
            maxCount = 990;
        }
        if (setAmount((ShopItem) ((Vector) pageLists.get(page)).get(selectedIndex), maxCount) != 0) {
            if (retryPending && previousCount != maxCount) {
                errorReason = 1;
                retryPending = false;
                return;
            }
        } else {
            recalcTotals();
            if (totals[0] == 0L || PlayerActor.getInstance2().money < totals[0]) {
                long unitPrice = ((ShopItem) ((Vector) pageLists.get(page)).get(selectedIndex)).getBuyPrice();
                if (unitPrice <= budget && budget != 0L) {
                    int affordable = (int) (budget / unitPrice);
                    int finalCount = previousCount + affordable > 990 ? 990 - previousCount : affordable;
                    ShopItem target = (ShopItem) ((Vector) pageLists.get(page)).get(selectedIndex);
                    int total = finalCount + previousCount;
                    if (setAmount(target, total) != 0) {
                        if (retryPending) {
                            errorReason = 1;
                            retryPending = false;
                        }
                    } else {
                        previousCount = total;
                    }
                } else {
                    errorReason = 2;
                }
                setAmount((ShopItem) ((Vector) pageLists.get(page)).get(selectedIndex), previousCount);
                recalcTotals();
                return;
            }
        }
    }

    /**
     * Sync state transitions, messages, and dialogs.
     */
    public void updateState() {
        String[] messages;
        // A transition runs only on the frame after nextState changed. The set-up for the state
        // being entered happens before state is overwritten, so the branches can still see where
        // the screen came from.
        int prev = state;
        int next = this.nextState;
        if (prev != next) {
            if (next != 1) {
                if (next != 2) {
                    if (next != 4) {
                        if (next != 5) {
                            if (next != 7) {
                                if (next == 8) {
                                    // Entering buyback confirm gathers the ticked entries. They
                                    // are the same objects as in buybackItems, and the confirm
                                    // step relies on this to remove them afterwards.
                                    confirmBuybackItems = new Vector<>();
                                    for (int i = 0; i < buybackItems.size(); i++) {
                                        if (buybackChecked[i]) {
                                            confirmBuybackItems.add((ShopItem) buybackItems.get(i));
                                        }
                                    }
                                    confirmScroll.reset();
                                    confirmFlag = false;
                                }
                            } else {
                                // Entering the buyback tab from anywhere but its confirm pane
                                // clears every tick and the scroll; coming back from confirm keeps
                                // them.
                                if (prev != 8) {
                                    buybackChecked = new boolean[buybackItems.size()];
                                    mainScroll.reset();
                                }
                                retryPending = true;
                            }
                        } else {
                            // Entering sell confirm snapshots the lines marked for sale and shows
                            // the pane unarmed.
                            confirmSellItems = new Vector<>();
                            for (int i = 0; i < sellItems.size(); i++) {
                                if (((ShopItem) sellItems.get(i)).getCount() > 0) {
                                    confirmSellItems.add((ShopItem) sellItems.get(i));
                                }
                            }
                            confirmScroll.reset();
                            confirmFlag = false;
                        }
                    } else {
                        // Entering the sell tab from anywhere but its confirm pane clears every
                        // sell count; backing out of the confirm pane keeps the selection.
                        if (prev != 5) {
                            for (int i = 0; i < sellItems.size(); i++) {
                                ShopItem item = (ShopItem) sellItems.get(i);
                                if (item.getCount() > 0) {
                                    item.setCount(0);
                                }
                            }
                            mainScroll.reset();
                            recalcTotals();
                        }
                        // Each arrival at a list tab re-arms the one-shot message.
                        retryPending = true;
                    }
                } else {
                    // Entering buy confirm snapshots the cart lines of the current page and shows
                    // the pane unarmed.
                    confirmBuyItems = new Vector<>();
                    for (int i = 0; i < ((Vector) pageLists.get(page)).size(); i++) {
                        if (((ShopItem) ((Vector) pageLists.get(page)).get(i)).getCount() > 0) {
                            confirmBuyItems.add((ShopItem) ((Vector) pageLists.get(page)).get(i));
                        }
                    }
                    confirmScroll.reset();
                    confirmFlag = false;
                }
            } else {
                // Entering the buy tab from anywhere but its confirm pane empties the cart of the
                // current page; backing out of the confirm pane keeps it.
                if (prev != 2) {
                    for (int i = 0; i < ((Vector) pageLists.get(page)).size(); i++) {
                        ShopItem item = (ShopItem) ((Vector) pageLists.get(page)).get(i);
                        if (item.getCount() > 0) {
                            item.setCount(0);
                        }
                    }
                    recalcTotals();
                    mainScroll.reset();
                }
                retryPending = true;
            }
            // States without a set-up branch, such as 0, are still copied here.
            state = this.nextState;
        }
        // Per-frame work for the current state: show any pending error and tell the scroll panel
        // how many rows its list has.
        int curState = state;
        if (curState != 1) {
            if (curState != 2) {
                if (curState != 4) {
                    if (curState != 5) {
                        if (curState != 7) {
                            if (curState == 8) {
                                confirmScroll.onItemCountChanged(confirmBuybackItems.size());
                            }
                        } else {
                            // A pending error is shown once. When the player closes it,
                            // errorReason returns to 0 and the box is reset; codes other than 1
                            // and 2 use the cannot-hold text.
                            if (errorReason != 0) {
                                if (messageBox.isFinished()) {
                                    errorReason = 0;
                                    messageBox.reset();
                                } else if (!messageBox.isShown()) {
                                    String reason = ISFramework.getString("shop_cant_have");
                                    int err = errorReason;
                                    if (err == 1) {
                                        reason = ISFramework.getString("shop_cant_have");
                                    } else if (err == 2) {
                                        reason = ISFramework.getString("shop_not_enough_money");
                                    }
                                    messages = new String[]{"", reason, ""};
                                    messageBox.setupActiveMessage(messages, "OK");
                                    messageBox.setFlags(0);
                                }
                            }
                            mainScroll.onItemCountChanged(buybackItems.size());
                        }
                    } else {
                        confirmScroll.onItemCountChanged(confirmSellItems.size());
                    }
                } else {
                    // The sell tab shows only error 3, as a two-line overflow message.
                    if (errorReason != 0) {
                        if (messageBox.isFinished()) {
                            errorReason = 0;
                            messageBox.reset();
                        } else if (!messageBox.isShown() && errorReason == 3) {
                            messages = new String[]{"", ISFramework.getString("shop_cant_sell_spina1"), ISFramework.getString("shop_cant_sell")};
                            messageBox.setupActiveMessage(messages, "OK");
                            messageBox.setFlags(0);
                        }
                    }
                    mainScroll.onItemCountChanged(sellItems.size());
                }
            } else {
                confirmScroll.onItemCountChanged(confirmBuyItems.size());
            }
        } else {
            if (errorReason != 0) {
                if (messageBox.isFinished()) {
                    errorReason = 0;
                    messageBox.reset();
                } else if (!messageBox.isShown()) {
                    String reason = ISFramework.getString("shop_cant_have");
                    int err = errorReason;
                    if (err == 1) {
                        reason = ISFramework.getString("shop_cant_have");
                    } else if (err == 2) {
                        reason = ISFramework.getString("shop_not_enough_money");
                    }
                    messages = new String[]{"", reason, ""};
                    messageBox.setupActiveMessage(messages, "OK");
                    messageBox.setFlags(0);
                }
            }
            // In large-stack mode a finished number entry is applied to the cart during this
            // frame's update.
            if (GameConfig.largeStackMode == 1) {
                applyPriceInput();
            }
            mainScroll.onItemCountChanged(((Vector) pageLists.get(page)).size());
        }
        // Request status from NativeConnection: 1 while waiting, shown as a wait notice flagged 1;
        // 2 once a result has arrived.
        int shopState = NativeConnection.getShopState();
        if (shopState == 1 && !messageBox.isShown()) {
            messageBox.setupSimpleList(new String[]{ISFramework.getString("shop_connnect"), ISFramework.getString("shop_wait_maru")});
            messageBox.setFlags(1);
        } else if (shopState == 2) {
            // A box flagged 0 is the result message. After the player closes it, the connection is
            // re-initialised, the sell list is fetched again and the selection is cleared.
            if (messageBox.isShown() && (messageBox.getFlags() & 1) == 0) {
                if (messageBox.isFinished()) {
                    recalcTotals();
                    NativeConnection.shopInit();
                    int savedState = state;
                    // If the screen still sits on a confirm pane with the second step armed, it
                    // returns to the matching list tab with that tab's colours.
                    if (savedState == 5 && confirmFlag) {
                        this.nextState = 4;
                        buyColor = -6515564;
                        sellColor = -1;
                        this.buybackColor = -6515564;
                    } else if (savedState == 2 && confirmFlag) {
                        this.nextState = 1;
                        buyColor = -1;
                        sellColor = -6515564;
                        this.buybackColor = -6515564;
                    } else if (savedState == 8 && confirmFlag) {
                        this.nextState = 7;
                        buyColor = -6515564;
                        sellColor = -6515564;
                        this.buybackColor = -1;
                    }
                    ItemInventory.getInstance().clearItemStates();
                    // The same call and arguments as in load, so the sell list shows what the
                    // inventory holds after the transaction.
                    sellItems = ItemInventory.getInstance().getFilteredItems(6, 170);
                    selectedIndex = -1;
                    messageBox.reset();
                }
            } else {
                // Otherwise (no box, or only the wait notice) the result replaces it: thanks when
                // the result is 0, and a cannot-sell text otherwise.
                messages = new String[]{"", "", ""};
                if (NativeConnection.getShopResult() == 0) {
                    messages[1] = ISFramework.getString("shop_thank");
                } else {
                    messages[1] = ISFramework.getString("shop_cant_sell");
                    // The failure gets the two-line overflow text when the sale would take money
                    // past Integer.MAX_VALUE.
                    if (PlayerActor.getInstance2().money + totals[1] > 2147483647L) {
                        messages[1] = ISFramework.getString("shop_cant_sell_spina1");
                        messages[2] = ISFramework.getString("shop_cant_sell_spina2");
                    }
                }
                messageBox.setupActiveMessage(messages, "OK");
                messageBox.setFlags(0);
            }
        }
        // The box advances every frame, in every state.
        messageBox.update();
        // A tap reported by KeyInput is consumed and requests state 0. The transition runs in the
        // next frame's updateState, so process returns 0 one frame later.
        if (KeyInput.isTapped()) {
            KeyInput.clearTapped();
            this.nextState = 0;
        }
    }

    public void close() {
        // Switches the chat log back to frame 4 (load set it to 12), clears the inventory marks
        // and empties the current page's cart, so the next opening starts at zero.
        ChatLogView.getInstance().setFrame(4);
        ItemInventory.getInstance().clearItemStates();
        Vector lists = this.pageLists;
        if (lists != null) {
            int size = lists.size();
            int page = this.page;
            // The size check keeps a page beyond the list from throwing.
            if (size > page) {
                Vector vector = (Vector) this.pageLists.get(page);
                for (int idx1 = 0; idx1 < vector.size(); idx1++) {
                    ((ShopItem) vector.get(idx1)).setCount(0);
                }
            }
        }
        // The layout is released after the cart is cleared.
        release();
    }

    /**
     * 破棄
     */
    public void release() {
        // Of the two layouts, only the main one is deleted here.
        NativeUImanager.deleteSsaFile(shopSsaFiles[0]);
        for (int i = 5; i < partsFiles.length; i++) {
        }
    }

    /**
     * 全体状態をアップデートする
     */
    public void updateAndDraw() {
        // State first, so the frame is drawn in the state just entered.
        updateState();
        draw();
    }

    /**
     * 描画
     */
    public void draw() {
        // Text size comes from the title part measured in load.
        GlTextRenderer.setFontSize(rowHeight);
        GlTextRenderer.setTextColor(-1);
        String[] files = shopSsaFiles;
        // The main layout sits on the same frame that handleInput tests touches against.
        NativeUImanager.gotoFrame(files[0], startFrame);
        NativeUImanager.drawSsaOne(files[0]);
        GlTextRenderer.drawTextCenteredAtPart(title, files[0], "shoptitle_center");
        GlTextRenderer.drawTextAtPart(ISFramework.getString("shop_out"), files[0], "escape_str");
        GlTextRenderer.setTextColor(buyColor);
        GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("shop_buy_string"), files[0], "buy_center");
        GlTextRenderer.setTextColor(sellColor);
        GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("shop_sell_string"), files[0], "sell_center");
        // The buyback tab label appears only when buyback is enabled.
        if (GameConfig.buybackEnabled == 1) {
            GlTextRenderer.setTextColor(this.buybackColor);
            GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("shop_buyback_string"), files[0], "buyback_center");
        }
        GlTextRenderer.setTextColor(-1);
        GlTextRenderer.drawTextAtPart(ISFramework.getString("shop_money"), files[0], "playermoney_str");
        // Money is shown with grouping separators and an s suffix.
        GlTextRenderer.drawTextRightAtPart(String.format("%1$,d", Integer.valueOf(PlayerActor.getInstance2().money)) + "s", files[0], "playermoneynum_str");
        GlTextRenderer.drawTextAtPart(ISFramework.getString("shop_total"), files[0], "totalmoney_str");
        // The enter label is bright only while the active tab's total is above 0, matching the
        // rule in handleInput that blocks an empty cart.
        int prevState = state;
        if (prevState == 1) {
            if (totals[0] > 0L) {
                GlTextRenderer.setTextColor(-1);
            } else {
                GlTextRenderer.setTextColor(-6515564);
            }
            GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("shop_enter"), files[0], "enter_center");
        } else if (prevState == 4) {
            if (totals[1] > 0L) {
                GlTextRenderer.setTextColor(-1);
            } else {
                GlTextRenderer.setTextColor(-6515564);
            }
            GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("shop_enter"), files[0], "enter_center");
        } else if (prevState == 7) {
            if (totals[2] > 0L) {
                GlTextRenderer.setTextColor(-1);
            } else {
                GlTextRenderer.setTextColor(-6515564);
            }
            GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("shop_enter"), files[0], "enter_center");
        }
        GlTextRenderer.setTextColor(-1);
        int curState = state;
        // States 1 and 2 both draw the buy list, so it stays visible under the confirm pane.
        if (curState == 1 || curState == 2) {
            GlTextRenderer.drawTextRightAtPart(String.format("%1$,d", Long.valueOf(totals[0])) + "s", files[0], "totalmoneynum_str");
            int[] viewBounds = mainScroll.getViewBounds();
            int itemSize = mainScroll.getItemSize();
            int size = ((Vector) pageLists.get(page)).size();
            int scrollOffset = mainScroll.getScrollOffset();
            int scrollIndex = mainScroll.getScrollIndex();
            // Rows run from the first visible index to min(index + 7, size), but frames are drawn
            // up to index 6 at least. Example: 3 items and scroll index 0 give min 3 and max 6, so
            // rows 0 to 5 get frames and rows 0 to 2 get text.
            int min = Math.min(scrollIndex + 7, size);
            GlTextRenderer.setupViewportRect(viewBounds);
            NativeUImanager.gotoFrame(files[1], 1);
            GlTextRenderer.setFontSize(rowHeight);
            int max = Math.max(min, 6);
            // Row step and scroll offset are in layout units and are scaled to pixels by the
            // screen's vertical scale; each row's y is its index times the step minus the offset.
            float itemStep = itemSize * GlTextRenderer.getScreenInfo().getScaleY();
            float offsetPx = scrollOffset * GlTextRenderer.getScreenInfo().getScaleY();
            for (; scrollIndex < max; scrollIndex++) {
                String[] subFiles = shopSsaFiles;
                NativeUImanager.setPosition(subFiles[1], (int) (0 * GlTextRenderer.getScreenInfo().getScaleX()), (int) (scrollIndex * itemStep - offsetPx));
                NativeUImanager.drawSsaOne(subFiles[1]);
                if (scrollIndex < min) {
                    int[] namePos = NativeUImanager.getPartsPosition(subFiles[1], "shopitemname_str");
                    int[] pricePos = NativeUImanager.getPartsPosition(subFiles[1], "shopitemprice_str");
                    int[] numPos = NativeUImanager.getPartsPosition(subFiles[1], "shopitemnum_str");
                    ShopItem item = (ShopItem) ((Vector) pageLists.get(page)).get(scrollIndex);
                    // Name colour: slotted items by slot count (with a separate colour for more
                    // than one slot when multiSlotColor is 1), items of category 6 in their own
                    // colour, and the rest in -1.
                    if (item.hasSlots()) {
                        if (GameConfig.multiSlotColor == 1 && item.getSlotNum() > 1) {
                            GlTextRenderer.setTextColor(-3966);
                        } else if (item.getSlotNum() > 0) {
                            GlTextRenderer.setTextColor(-14774017);
                        } else {
                            GlTextRenderer.setTextColor(-65536);
                        }
                    } else if (item.getCategory() == 6) {
                        GlTextRenderer.setTextColor(-16711936);
                    } else {
                        GlTextRenderer.setTextColor(-1);
                    }
                    item.drawMarkers(namePos[0], namePos[1]);
                    GlTextRenderer.setTextColor(-1);
                    GlTextRenderer.drawTextRightAligned(String.format("%1$d", Integer.valueOf(item.getBuyPrice())) + "s", pricePos[2],
                            pricePos[1]);
                    // The cart count is right-aligned at the count part's left edge, and the
                    // amount already owned is right-aligned at its right edge.
                    GlTextRenderer.drawTextRightAligned(String.format("%1$2d ", Integer.valueOf(item.getCount())), numPos[0], numPos[1]);
                    GlTextRenderer.drawTextRightAligned(String.format(ISFramework.getString("shop_buy_itemnum"), Integer.valueOf(ItemInventory.getInstance().countItemsOfId(item.getItemId()))), numPos[2], numPos[1]);
                    int[] minHit = NativeUImanager.getPartsPosition(subFiles[1], "min_hit");
                    int[] maxHit = NativeUImanager.getPartsPosition(subFiles[1], "max_hit");
                    int left;
                    int top;
                    // MIN and MAX buttons: a filled box over each hit area, then a dark box inset
                    // by 2 pixels on every side, which leaves a light border.
                    ColorPolygon box = new ColorPolygon(left = minHit[0], top = minHit[1], minHit[2] - left, minHit[3] - top);
                    box.setColors(-1, -1, -1, -1);
                    box.draw();
                    box.setPosition(maxHit[0], maxHit[1]);
                    box.draw();
                    box.setColors(-16777216, -16777216, -16777216, -16777216);
                    box.setSize(minHit[2] - minHit[0] - 4, minHit[3] - minHit[1] - 4);
                    box.setPosition(minHit[0] + 2, minHit[1] + 2);
                    box.draw();
                    box.setPosition(maxHit[0] + 2, maxHit[1] + 2);
                    box.draw();
                    GlTextRenderer.drawTextCenteredAtPart("MIN", subFiles[1], "min_center");
                    GlTextRenderer.drawTextCenteredAtPart("MAX", subFiles[1], "max_center");
                    // Translucent overlay on the selected row.
                    if (scrollIndex == selectedIndex) {
                        int[] framePos = NativeUImanager.getPartsPosition(subFiles[1], "shopitem_frame0");
                        box.setColors(1720223880, 1720223880, 1720223880, 1720223880);
                        box.setPosition(framePos[0], framePos[1]);
                        box.setSize(framePos[2] - framePos[0], framePos[3] - framePos[1]);
                        box.draw();
                    }
                }
            }
            // The sub layout is moved back to the origin and the layout refreshed, so drawing that
            // follows is not shifted by the last row.
            NativeUImanager.setPosition(shopSsaFiles[1], 0, 0);
            GlTextRenderer.refreshLayout();
            GlTextRenderer.setTextColor(-1);
        } else if (curState == 4 || curState == 5) {
            // The sell list uses the same row template as the buy list and shows the sell total.
            GlTextRenderer.drawTextRightAtPart(String.format("%1$,d", Long.valueOf(totals[1])) + "s", files[0], "totalmoneynum_str");
            int[] viewBounds = mainScroll.getViewBounds();
            int itemSize = mainScroll.getItemSize();
            int size = sellItems.size();
            int scrollOffset = mainScroll.getScrollOffset();
            int scrollIndex = mainScroll.getScrollIndex();
            int min = Math.min(scrollIndex + 7, size);
            GlTextRenderer.setupViewportRect(viewBounds);
            NativeUImanager.gotoFrame(files[1], 1);
            GlTextRenderer.setFontSize(rowHeight);
            float itemStep = itemSize * GlTextRenderer.getScreenInfo().getScaleY();
            float offsetPx = scrollOffset * GlTextRenderer.getScreenInfo().getScaleY();
            int max = Math.max(min, 6);
            for (; scrollIndex < max; scrollIndex++) {
                String[] subFiles = shopSsaFiles;
                NativeUImanager.setPosition(subFiles[1], (int) (0 * GlTextRenderer.getScreenInfo().getScaleX()), (int) (scrollIndex * itemStep - offsetPx));
                NativeUImanager.drawSsaOne(subFiles[1]);
                if (scrollIndex < min) {
                    int[] namePos = NativeUImanager.getPartsPosition(subFiles[1], "shopitemname_str");
                    int[] pricePos = NativeUImanager.getPartsPosition(subFiles[1], "shopitemprice_str");
                    int[] numPos = NativeUImanager.getPartsPosition(subFiles[1], "shopitemnum_str");
                    ShopItem item = (ShopItem) sellItems.get(scrollIndex);
                    if (item.hasSlots()) {
                        if (GameConfig.multiSlotColor == 1 && item.getSlotNum() > 1) {
                            GlTextRenderer.setTextColor(-3966);
                        } else if (item.getSlotNum() > 0) {
                            GlTextRenderer.setTextColor(-14774017);
                        } else {
                            GlTextRenderer.setTextColor(-65536);
                        }
                    } else if (item.getCategory() == 6) {
                        GlTextRenderer.setTextColor(-16711936);
                    } else {
                        GlTextRenderer.setTextColor(-1);
                    }
                    item.drawMarkers(namePos[0], namePos[1]);
                    GlTextRenderer.setTextColor(-1);
                    GlTextRenderer.drawTextRightAligned(String.format("%1$d", Integer.valueOf(item.getBuyPrice())) + "s", pricePos[2],
                            pricePos[1]);
                    // The count reads as marked out of getDisplayedSlots, using the
                    // shop_sell_itemnum format.
                    GlTextRenderer.drawTextCentered(String.format(ISFramework.getString("shop_sell_itemnum"), Integer.valueOf(item.getCount()), Integer.valueOf(item.getDisplayedSlots())), numPos[0], numPos[1]);
                    int[] minHit = NativeUImanager.getPartsPosition(subFiles[1], "min_hit");
                    int[] maxHit = NativeUImanager.getPartsPosition(subFiles[1], "max_hit");
                    int left;
                    int top;
                    ColorPolygon box = new ColorPolygon(left = minHit[0], top = minHit[1], minHit[2] - left, minHit[3] - top);
                    box.setColors(-1, -1, -1, -1);
                    box.draw();
                    box.setPosition(maxHit[0], maxHit[1]);
                    box.draw();
                    box.setColors(-16777216, -16777216, -16777216, -16777216);
                    box.setSize(minHit[2] - minHit[0] - 4, minHit[3] - minHit[1] - 4);
                    box.setPosition(minHit[0] + 2, minHit[1] + 2);
                    box.draw();
                    box.setPosition(maxHit[0] + 2, maxHit[1] + 2);
                    box.draw();
                    if (scrollIndex == selectedIndex) {
                        int[] framePos = NativeUImanager.getPartsPosition(subFiles[1], "shopitem_frame0");
                        box.setColors(1720223880, 1720223880, 1720223880, 1720223880);
                        box.setPosition(framePos[0], framePos[1]);
                        box.setSize(framePos[2] - framePos[0], framePos[3] - framePos[1]);
                        box.draw();
                    }
                    GlTextRenderer.drawTextCenteredAtPart("MIN", subFiles[1], "min_center");
                    GlTextRenderer.drawTextCenteredAtPart("MAX", subFiles[1], "max_center");
                }
            }
            NativeUImanager.setPosition(shopSsaFiles[1], 0, 0);
            GlTextRenderer.refreshLayout();
            GlTextRenderer.setTextColor(-1);
        } else if (curState == 7 || curState == 8) {
            // Buyback rows use frame 5 of the sub layout and the buyback total.
            GlTextRenderer.drawTextRightAtPart(String.format("%1$,d", Long.valueOf(totals[2])) + "s", files[0], "totalmoneynum_str");
            int[] viewBounds = mainScroll.getViewBounds();
            int itemSize = mainScroll.getItemSize();
            int size = buybackItems.size();
            int scrollOffset = mainScroll.getScrollOffset();
            int scrollIndex = mainScroll.getScrollIndex();
            int min = Math.min(scrollIndex + 7, size);
            GlTextRenderer.setupViewportRect(viewBounds);
            NativeUImanager.gotoFrame(files[1], 5);
            GlTextRenderer.setFontSize(rowHeight);
            int max = Math.max(min, 6);
            float itemStep = itemSize * GlTextRenderer.getScreenInfo().getScaleY();
            float offsetPx = scrollOffset * GlTextRenderer.getScreenInfo().getScaleY();
            for (; scrollIndex < max; scrollIndex++) {
                String[] subFiles = shopSsaFiles;
                NativeUImanager.setPosition(subFiles[1], (int) (0 * GlTextRenderer.getScreenInfo().getScaleX()), (int) (scrollIndex * itemStep - offsetPx));
                NativeUImanager.drawSsaOne(subFiles[1]);
                if (scrollIndex < min) {
                    int[] namePos = NativeUImanager.getPartsPosition(subFiles[1], "buybackname_str");
                    int[] pricePos = NativeUImanager.getPartsPosition(subFiles[1], "buybackprice_str");
                    int[] numPos = NativeUImanager.getPartsPosition(subFiles[1], "buybacknum_str");
                    ShopItem item = (ShopItem) buybackItems.get(scrollIndex);
                    if (item.hasSlots()) {
                        if (GameConfig.multiSlotColor == 1 && item.getSlotNum() > 1) {
                            GlTextRenderer.setTextColor(-3966);
                        } else if (item.getSlotNum() > 0) {
                            GlTextRenderer.setTextColor(-14774017);
                        } else {
                            GlTextRenderer.setTextColor(-65536);
                        }
                    } else if (item.getCategory() == 6) {
                        GlTextRenderer.setTextColor(-16711936);
                    } else {
                        GlTextRenderer.setTextColor(-1);
                    }
                    item.drawMarkers(namePos[0], namePos[1]);
                    GlTextRenderer.setTextColor(-1);
                    GlTextRenderer.drawTextRightAligned(String.format("%1$d", Integer.valueOf(item.getBuyPrice())) + "s", pricePos[2],
                            pricePos[1]);
                    GlTextRenderer.drawTextRightAligned(String.format("%1$2d ", Integer.valueOf(item.getCount())), numPos[2], numPos[1]);
                    // Check box drawn the same way as the MIN and MAX buttons; its mark follows
                    // buybackChecked.
                    int[] checkPos = NativeUImanager.getPartsPosition(subFiles[1], "buyback_check_hit");
                    int left;
                    int top;
                    ColorPolygon box = new ColorPolygon(left = checkPos[0], top = checkPos[1], checkPos[2] - left, checkPos[3] - top);
                    box.setColors(-1, -1, -1, -1);
                    box.draw();
                    box.setColors(-16777216, -16777216, -16777216, -16777216);
                    box.setSize(checkPos[2] - checkPos[0] - 4, checkPos[3] - checkPos[1] - 4);
                    box.setPosition(checkPos[0] + 2, checkPos[1] + 2);
                    box.draw();
                    if (buybackChecked[scrollIndex]) {
                        GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("shop_buyback_checkmark"), subFiles[1], "buyback_check_center");
                    }
                    if (scrollIndex == selectedIndex) {
                        int[] framePos = NativeUImanager.getPartsPosition(subFiles[1], "buyback_frame0");
                        box.setColors(1720223880, 1720223880, 1720223880, 1720223880);
                        box.setPosition(framePos[0], framePos[1]);
                        box.setSize(framePos[2] - framePos[0], framePos[3] - framePos[1]);
                        box.draw();
                    }
                }
            }
            NativeUImanager.setPosition(shopSsaFiles[1], 0, 0);
            GlTextRenderer.refreshLayout();
            GlTextRenderer.setTextColor(-1);
        }
        // While open, the detail dialog takes the place of any confirm pane.
        if (showDialog) {
            String[] subFiles = shopSsaFiles;
            NativeUImanager.gotoFrame(subFiles[1], 2);
            NativeUImanager.drawSsaOne(subFiles[1]);
            int[] partsPosition = NativeUImanager.getPartsPosition(subFiles[1], "dialog_str");
            // Cells go in three columns, each a third of the part width, with the third moved 50
            // pixels left; cell n sits in column n % 3 and row n / 3, so the eleven cells fill
            // rows 0 to 3.
            int colWidth = (partsPosition[2] - partsPosition[0]) / 3;
            String[] detailLines;
            if (dialogItem.hasSlots()) {
                if (state == 1) {
                    detailLines = buildItemDetails(dialogItem, false);
                } else {
                    detailLines = buildItemDetails(dialogItem, true);
                }
            } else if (state == 1) {
                detailLines = buildItemSummary(dialogItem, false);
            } else {
                detailLines = buildItemSummary(dialogItem, true);
            }
            for (int line = 0; line < detailLines.length; line++) {
                int col = line % 3;
                if (col == 0) {
                    GlTextRenderer.drawText(detailLines[line], partsPosition[0] + col * colWidth, partsPosition[1] + line / 3 * rowSpacing);
                } else if (col == 1) {
                    GlTextRenderer.drawText(detailLines[line], partsPosition[0] + col * colWidth, partsPosition[1] + line / 3 * rowSpacing);
                } else if (col == 2) {
                    GlTextRenderer.drawText(detailLines[line], partsPosition[0] + col * colWidth - 50, partsPosition[1] + line / 3 * rowSpacing);
                }
            }
            // Comments are drawn every other entry, from the fifth row down: entry 0 on row 4,
            // entry 2 on row 5.
            String[] infoLines = dialogItem.getComments();
            for (int line = 0; line < infoLines.length; line += 2) {
                GlTextRenderer.drawText(infoLines[line], partsPosition[0], partsPosition[1] + (line / 2 + 4) * rowSpacing);
            }
            GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("shop_explanation_close"), shopSsaFiles[1], "close_center");
        } else {
            int savedState = state;
            // Sell confirm pane. With singleConfirm both answers are drawn alike; otherwise the
            // armed state dims no and the unarmed state dims yes.
            if (savedState == 5) {
                String[] subFiles = shopSsaFiles;
                NativeUImanager.gotoFrame(subFiles[1], 3);
                NativeUImanager.drawSsaOne(subFiles[1]);
                GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("shop_sell_confirm"), subFiles[1], "confirm_center");
                if (GameConfig.singleConfirm == 1) {
                    GlTextRenderer.setTextColor(-1);
                    GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("no"), subFiles[1], "confirm_no_center");
                    GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("yes"), subFiles[1], "confirm_yes_center");
                } else if (confirmFlag) {
                    GlTextRenderer.setTextColor(-6515564);
                    GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("no"), subFiles[1], "confirm_no_center");
                    GlTextRenderer.setTextColor(-1);
                    GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("yes"), subFiles[1], "confirm_yes_center");
                } else {
                    GlTextRenderer.setTextColor(-6515564);
                    GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("yes"), subFiles[1], "confirm_yes_center");
                    GlTextRenderer.setTextColor(-1);
                    GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("no"), subFiles[1], "confirm_no_center");
                }
                int[] commentCenter = NativeUImanager.getPartsPosition(subFiles[1], "confirm_comment_center");
                int[] commentStr = NativeUImanager.getPartsPosition(subFiles[1], "confirm_comment_str");
                int colWidth = (commentStr[2] - commentStr[0]) / 3;
                // Shows the sell total, the second text line, and on the third line the money the
                // player will have after the sale.
                GlTextRenderer.drawTextCentered(String.format(ISFramework.getStringArray("shop_confirm_sell")[0], totals[1], ISFramework.getString("shop_sell_string")), commentCenter[0], commentCenter[1]);
                GlTextRenderer.drawTextCentered(ISFramework.getStringArray("shop_confirm_sell")[1], commentCenter[0], commentCenter[1] + rowSpacing);
                GlTextRenderer.drawTextCentered(String.format(ISFramework.getString("shop_confirm_sell_price"), ISFramework.getString("shop_sell_string")), commentStr[0] + colWidth, commentCenter[1] + rowSpacing * 2);
                GlTextRenderer.drawTextCentered(String.format("%1$,ds", PlayerActor.getInstance2().money + totals[1]), commentStr[0] + colWidth * 2, commentCenter[1] + rowSpacing * 2);
                int[] viewBounds = confirmScroll.getViewBounds();
                int itemSize = confirmScroll.getItemSize();
                int size = confirmSellItems.size();
                int scrollOffset = confirmScroll.getScrollOffset();
                int scrollIndex = confirmScroll.getScrollIndex();
                int min = Math.min(scrollIndex + 7, size);
                GlTextRenderer.setupViewportRect(viewBounds);
                GlTextRenderer.setFontSize(rowHeight);
                // Confirm rows use frame 4 with the same row rules as the lists, showing only the
                // name and count.
                NativeUImanager.gotoFrame(subFiles[1], 4);
                float itemStep = itemSize * GlTextRenderer.getScreenInfo().getScaleY();
                float offsetPx = scrollOffset * GlTextRenderer.getScreenInfo().getScaleY();
                int max = Math.max(min, 6);
                for (; scrollIndex < max; scrollIndex++) {
                    String[] subFiles2 = shopSsaFiles;
                    NativeUImanager.setPosition(subFiles2[1], (int) (0 * GlTextRenderer.getScreenInfo().getScaleX()), (int) (scrollIndex * itemStep - offsetPx));
                    NativeUImanager.drawSsaOne(subFiles2[1]);
                    if (scrollIndex < min) {
                        int[] namePos = NativeUImanager.getPartsPosition(subFiles2[1], "confirm_item_name_str");
                        ShopItem item = (ShopItem) confirmSellItems.get(scrollIndex);
                        if (item.hasSlots()) {
                            if (GameConfig.multiSlotColor == 1 && item.getSlotNum() > 1) {
                                GlTextRenderer.setTextColor(-3966);
                            } else if (item.getSlotNum() > 0) {
                                GlTextRenderer.setTextColor(-14774017);
                            } else {
                                GlTextRenderer.setTextColor(-65536);
                            }
                        } else if (item.getCategory() == 6) {
                            GlTextRenderer.setTextColor(-16711936);
                        } else {
                            GlTextRenderer.setTextColor(-1);
                        }
                        item.drawMarkers(namePos[0], namePos[1]);
                        GlTextRenderer.setTextColor(-1);
                        GlTextRenderer.drawTextRightAligned(String.format(ISFramework.getString("shop_confirm_itemnum"), Integer.valueOf(item.getCount())), namePos[2], namePos[1]);
                        GlTextRenderer.setTextColor(-1);
                    }
                }
                NativeUImanager.setPosition(shopSsaFiles[1], 0, 0);
                GlTextRenderer.refreshLayout();
                GlTextRenderer.setTextColor(-1);
            } else if (savedState == 2) {
                String[] subFiles = shopSsaFiles;
                NativeUImanager.gotoFrame(subFiles[1], 3);
                NativeUImanager.drawSsaOne(subFiles[1]);
                GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("shop_buy_confirm"), subFiles[1], "confirm_center");
                if (GameConfig.singleConfirm == 1) {
                    GlTextRenderer.setTextColor(-1);
                    GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("no"), subFiles[1], "confirm_no_center");
                    GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("yes"), subFiles[1], "confirm_yes_center");
                } else if (confirmFlag) {
                    GlTextRenderer.setTextColor(-6515564);
                    GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("no"), subFiles[1], "confirm_no_center");
                    GlTextRenderer.setTextColor(-1);
                    GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("yes"), subFiles[1], "confirm_yes_center");
                } else {
                    GlTextRenderer.setTextColor(-6515564);
                    GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("yes"), subFiles[1], "confirm_yes_center");
                    GlTextRenderer.setTextColor(-1);
                    GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("no"), subFiles[1], "confirm_no_center");
                }
                int[] commentCenter = NativeUImanager.getPartsPosition(subFiles[1], "confirm_comment_center");
                int[] commentStr = NativeUImanager.getPartsPosition(subFiles[1], "confirm_comment_str");
                int colWidth = (commentStr[2] - commentStr[0]) / 3;
                GlTextRenderer.drawTextCentered(String.format(ISFramework.getStringArray("shop_confirm_buy")[0], totals[0], ISFramework.getString("shop_buy_string")), commentCenter[0], commentCenter[1]);
                GlTextRenderer.drawTextCentered(ISFramework.getStringArray("shop_confirm_buy")[1], commentCenter[0], commentCenter[1] + rowSpacing);
                GlTextRenderer.drawTextCentered(String.format(ISFramework.getString("shop_confirm_buy_price"), ISFramework.getString("shop_buy_string")), commentStr[0] + colWidth, commentCenter[1] + rowSpacing * 2);
                GlTextRenderer.drawTextCentered(String.format("%1$,ds", PlayerActor.getInstance2().money - totals[0]), commentStr[0] + colWidth * 2, commentCenter[1] + rowSpacing * 2);
                int[] viewBounds = confirmScroll.getViewBounds();
                int itemSize = confirmScroll.getItemSize();
                int size = confirmBuyItems.size();
                int scrollOffset = confirmScroll.getScrollOffset();
                int scrollIndex = confirmScroll.getScrollIndex();
                int min = Math.min(scrollIndex + 7, size);
                GlTextRenderer.setupViewportRect(viewBounds);
                GlTextRenderer.setFontSize(rowHeight);
                NativeUImanager.gotoFrame(subFiles[1], 4);
                int max = Math.max(min, 6);
                float itemStep = itemSize * GlTextRenderer.getScreenInfo().getScaleY();
                float offsetPx = scrollOffset * GlTextRenderer.getScreenInfo().getScaleY();
                for (; scrollIndex < max; scrollIndex++) {
                    String[] subFiles2 = shopSsaFiles;
                    NativeUImanager.setPosition(subFiles2[1], (int) (0 * GlTextRenderer.getScreenInfo().getScaleX()), (int) (scrollIndex * itemStep - offsetPx));
                    NativeUImanager.drawSsaOne(subFiles2[1]);
                    if (scrollIndex < min) {
                        int[] namePos = NativeUImanager.getPartsPosition(subFiles2[1], "confirm_item_name_str");
                        ShopItem item = (ShopItem) confirmBuyItems.get(scrollIndex);
                        if (item.hasSlots()) {
                            if (GameConfig.multiSlotColor == 1 && item.getSlotNum() > 1) {
                                GlTextRenderer.setTextColor(-3966);
                            } else if (item.getSlotNum() > 0) {
                                GlTextRenderer.setTextColor(-14774017);
                            } else {
                                GlTextRenderer.setTextColor(-65536);
                            }
                        } else if (item.getCategory() == 6) {
                            GlTextRenderer.setTextColor(-16711936);
                        } else {
                            GlTextRenderer.setTextColor(-1);
                        }
                        item.drawMarkers(namePos[0], namePos[1]);
                        GlTextRenderer.setTextColor(-1);
                        GlTextRenderer.drawTextRightAligned(String.format(ISFramework.getString("shop_confirm_itemnum"), Integer.valueOf(item.getCount())), namePos[2], namePos[1]);
                    }
                }
                NativeUImanager.setPosition(shopSsaFiles[1], 0, 0);
                GlTextRenderer.refreshLayout();
                GlTextRenderer.setTextColor(-1);
            } else if (savedState == 8) {
                String[] subFiles = shopSsaFiles;
                NativeUImanager.gotoFrame(subFiles[1], 3);
                NativeUImanager.drawSsaOne(subFiles[1]);
                GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("shop_buyback_confirm"), subFiles[1], "confirm_center");
                if (confirmFlag) {
                    GlTextRenderer.setTextColor(-6515564);
                    GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("no"), subFiles[1], "confirm_no_center");
                    GlTextRenderer.setTextColor(-1);
                    GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("yes"), subFiles[1], "confirm_yes_center");
                } else {
                    GlTextRenderer.setTextColor(-6515564);
                    GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("yes"), subFiles[1], "confirm_yes_center");
                    GlTextRenderer.setTextColor(-1);
                    GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("no"), subFiles[1], "confirm_no_center");
                }
                int[] commentCenter = NativeUImanager.getPartsPosition(subFiles[1], "confirm_comment_center");
                int[] commentStr = NativeUImanager.getPartsPosition(subFiles[1], "confirm_comment_str");
                int colWidth = (commentStr[2] - commentStr[0]) / 3;
                GlTextRenderer.drawTextCentered(String.format(ISFramework.getStringArray("shop_confirm_buyback")[0], totals[2], ISFramework.getString("shop_buyback_string")), commentCenter[0], commentCenter[1]);
                GlTextRenderer.drawTextCentered(ISFramework.getStringArray("shop_confirm_buyback")[1], commentCenter[0], commentCenter[1] + rowSpacing);
                GlTextRenderer.drawTextCentered(String.format(ISFramework.getString("shop_confirm_buyback_price"), ISFramework.getString("shop_buyback_string")), commentStr[0] + colWidth, commentCenter[1] + rowSpacing * 2);
                GlTextRenderer.drawTextCentered(String.format("%1$,ds", PlayerActor.getInstance2().money - totals[2]), commentStr[0] + colWidth * 2, commentCenter[1] + rowSpacing * 2);
                int[] viewBounds = confirmScroll.getViewBounds();
                int itemSize = confirmScroll.getItemSize();
                int size = confirmBuybackItems.size();
                int scrollOffset = confirmScroll.getScrollOffset();
                int scrollIndex = confirmScroll.getScrollIndex();
                int min = Math.min(scrollIndex + 7, size);
                GlTextRenderer.setupViewportRect(viewBounds);
                GlTextRenderer.setFontSize(rowHeight);
                NativeUImanager.gotoFrame(subFiles[1], 4);
                int max = Math.max(min, 6);
                float itemStep = itemSize * GlTextRenderer.getScreenInfo().getScaleY();
                float offsetPx = scrollOffset * GlTextRenderer.getScreenInfo().getScaleY();
                for (; scrollIndex < max; scrollIndex++) {
                    String[] subFiles2 = shopSsaFiles;
                    NativeUImanager.setPosition(subFiles2[1], (int) (0 * GlTextRenderer.getScreenInfo().getScaleX()), (int) (scrollIndex * itemStep - offsetPx));
                    NativeUImanager.drawSsaOne(subFiles2[1]);
                    if (scrollIndex < min) {
                        int[] namePos = NativeUImanager.getPartsPosition(subFiles2[1], "confirm_item_name_str");
                        ShopItem item = (ShopItem) confirmBuybackItems.get(scrollIndex);
                        if (item.hasSlots()) {
                            if (GameConfig.multiSlotColor == 1 && item.getSlotNum() > 1) {
                                GlTextRenderer.setTextColor(-3966);
                            } else if (item.getSlotNum() > 0) {
                                GlTextRenderer.setTextColor(-14774017);
                            } else {
                                GlTextRenderer.setTextColor(-65536);
                            }
                        } else if (item.getCategory() == 6) {
                            GlTextRenderer.setTextColor(-16711936);
                        } else {
                            GlTextRenderer.setTextColor(-1);
                        }
                        item.drawMarkers(namePos[0], namePos[1]);
                        GlTextRenderer.setTextColor(-1);
                        GlTextRenderer.drawTextRightAligned(String.format(ISFramework.getString("shop_confirm_itemnum"), Integer.valueOf(item.getCount())), namePos[2], namePos[1]);
                    }
                }
                NativeUImanager.setPosition(shopSsaFiles[1], 0, 0);
                GlTextRenderer.refreshLayout();
                GlTextRenderer.setTextColor(-1);
            }
        }
        // The message box is drawn last so it covers everything else.
        messageBox.draw();
    }

    /**
     * 指定のポジションがパーツの範囲内かどうかをチェック true ヒット false ノットヒット
     */
    public boolean hitTest(String file, String part, int x, int y) {
        // bounds holds left, top, right and bottom in that order. The test is strict, so a touch
        // exactly on an edge misses.
        int[] bounds = NativeUImanager.getPartsPosition(file, part);
        if (bounds[0] < x && bounds[2] > x && bounds[1] < y && bounds[3] > y) {
            return true;
        }
        return false;
    }

    /**
     * 読み込み
     */
    public void load() {
        // Chat log frame 12 while the shop is open; close sets it back to 4.
        ChatLogView.getInstance().setFrame(12);
        // Both layouts get the same bitmaps; the main one is loaded at scale 2.0 and the sub one
        // at 1.0.
        NativeUImanager.loadSsaFileB(ReportConfig.storageDir, shopSsaFiles[0], partsFiles[0], 2.0F);
        int i = 1;
        while (i < partsFiles.length) {
            NativeUImanager.AddBmpFile(ReportConfig.storageDir, shopSsaFiles[0], partsFiles[i]);
            i++;
        }
        NativeUImanager.loadSsaFileB(ReportConfig.storageDir, shopSsaFiles[1], partsFiles[0], 1.0F);
        int i1 = 1;
        while (true) {
            String[] parts = partsFiles;
            if (i1 >= parts.length) {
                break;
            }
            NativeUImanager.AddBmpFile(ReportConfig.storageDir, shopSsaFiles[1], parts[i1]);
            i1++;
        }
        String[] subFiles = shopSsaFiles;
        String frame0 = subFiles[0];
        int frame = startFrame;
        NativeUImanager.gotoFrame(frame0, frame);
        int[] partsPosition = NativeUImanager.getPartsPosition(subFiles[0], "shoptitle_center");
        // Row height is the height of the title part, and rowSpacing adds 4 pixels between lines.
        rowSpacing = (rowHeight = partsPosition[3] - partsPosition[1]) + 4;
        // state and nextState start equal, so the first updateState runs no transition and starts
        // directly on the buy tab.
        state = 1;
        nextState = 1;
        buyColor = -1;
        sellColor = -6515564;
        this.buybackColor = -6515564;
        long[] totals = this.totals;
        totals[0] = 0L;
        totals[1] = 0L;
        totals[2] = 0L;
        showDialog = false;
        confirmFlag = false;
        // Arms the one-shot message for the buy tab.
        retryPending = true;
        selectedIndex = -1;
        errorReason = 0;
        messageBox.reset();
        messageBox.load();
        // Resets the native shop connection before any request is made.
        NativeConnection.shopInit();
        // Scroll parts are read from the frame that draw and handleInput use.
        NativeUImanager.gotoFrame(subFiles[0], frame);
        this.mainScroll.setParts(subFiles[0], "shopmain_scroll_scroll_hit", "shopmain_scroll_viewport", "shopmain_scroll_singlesize",
                "shopmain_scroll_scroll_bar", "shopmain_scroll_bar_holder", "shopmain_scroll_bar_hit");
        ScrollPanel scroll = this.mainScroll;
        ScrollPanel.TouchMode touchMode = ScrollPanel.TouchMode.TOUCH_UP;
        // Both panels get 6, the same number of row frames that draw always fills.
        scroll.setup(6, touchMode);
        // Confirm scroll parts are read on frame 3, the confirm pane.
        NativeUImanager.gotoFrame(subFiles[1], 3);
        confirmScroll.setParts(subFiles[1], "confirm_scroll_hit", "confirm_scroll_viewport", "confirm_scroll_singlesize",
                "confirm_scroll_scroll_bar", "confirm_scroll_bar_holder", "confirm_scroll_bar_hit");
        confirmScroll.setup(6, touchMode);
        ItemInventory.getInstance().clearItemStates();
        sellItems = ItemInventory.getInstance().getFilteredItems(6, 170);
        // The buyback list starts empty each time the shop opens.
        buybackItems = new Vector<>();
    }

    /**
     * Commits the buy cart: requests the buy tab, sends each line with a count to
     * NativeConnection, empties the cart and starts the request. Large-stack mode uses addBuyItem2
     * and shopBuy2.
     */
    void handleSellConfirm() {
        nextState = 1;
        confirmFlag = false;
        for (int i = 0; i < confirmBuyItems.size(); i++) {
            ShopItem item = (ShopItem) confirmBuyItems.get(i);
            if (item.getCount() > 0) {
                if (GameConfig.largeStackMode == 1) {
                    NativeConnection.addBuyItem2(item.getItemId(), item.getCount());
                } else {
                    NativeConnection.addBuyItem(item.getItemId(), item.getCount());
                }
                item.setCount(0);
            }
        }
        if (GameConfig.largeStackMode == 1) {
            // totals[0] still holds the cart total here, because recalcTotals only runs at the end
            // of handleInput, after the counts were cleared. The total is cast to int.
            NativeConnection.setBuyMoney((int) totals[0]);
            NativeConnection.shopBuy2();
            return;
        }
        NativeConnection.setBuyMoney((int) totals[0]);
        NativeConnection.shopBuy();
    }

    /**
     * Commits the sell list: requests the sell tab, sends each marked line and starts the sale.
     */
    void sellAll() {
        nextState = 4;
        confirmFlag = false;
        for (int i = 0; i < sellItems.size(); i++) {
            ShopItem item = (ShopItem) sellItems.get(i);
            if (item.getCount() > 0) {
                // The clone is taken before the count is cleared, so the buyback entry keeps the
                // sold count.
                buybackItems.add(item.clone());
                NativeConnection.addSellItem(item.getVariant(), item.getCount());
                item.setCount(0);
            }
        }
        // As with the buy step, totals[1] still holds the pre-sale total until handleInput's final
        // recalcTotals.
        NativeConnection.setSellMoney((int) totals[1]);
        NativeConnection.shopSell();
        // The buyback list grew, so the ticks are resized and all cleared.
        buybackChecked = new boolean[buybackItems.size()];
    }

    /**
     * Picks the increment rule: the capacity limit in large-stack mode, the 99-unit stack rule
     * otherwise; both return nonzero when the step is refused.
     */
    public int adjustAmount(ShopItem item, int delta) {
        if (GameConfig.largeStackMode == 1) {
            return adjustAmountByStock(item, delta);
        }
        return adjustBuyAmount(item, delta);
    }

    /**
     * Large-stack number entry for inputItem; updateState calls it on the buy tab.
     */
    void applyPriceInput() {
        if (TextInput.isFinished()) {
            String input = TextInput.getText();
            // lastInput holds the count shown when the field opened, so an unchanged number, or
            // the same finished text seen again, does nothing.
            if (!input.equals(lastInput)) {
                lastInput = input;
                // Empty text (a cancelled input) or text that is not a number leaves the count as
                // it is.
                int intValue;
                try {
                    intValue = Integer.valueOf(input);
                } catch (NumberFormatException e) {
                    return;
                }
                // Items without slots take the typed number, capped at 990 and then by setAmount.
                // If the cart then costs more than the player has, or nothing, the selected line
                // is cleared, with error 2 when it held a single unit.
                if (!inputItem.hasSlots()) {
                    int amount = intValue > 990 ? 990 : intValue;
                    if (setAmount(inputItem, amount) == 0) {
                        recalcTotals();
                        if (totals[0] == 0L || PlayerActor.getInstance2().money < totals[0]) {
                            if (inputItem.getCount() == 1) {
                                errorReason = 2;
                            }
                            setAmount((ShopItem) ((Vector) pageLists.get(page)).get(selectedIndex), 0);
                            return;
                        }
                    }
                } else {
                    // Slotted items ignore the typed value once it parses, and toggle between 0
                    // and 1 the way the up button does.
                    if (inputItem.getCount() >= 1) {
                        setAmount((ShopItem) ((Vector) pageLists.get(page)).get(selectedIndex), 0);
                        return;
                    }
                    if (adjustAmount(inputItem, 1) != 0) {
                        if (retryPending) {
                            errorReason = 1;
                            retryPending = false;
                            return;
                        }
                        setAmount((ShopItem) ((Vector) pageLists.get(page)).get(selectedIndex), 0);
                        return;
                    }
                    recalcTotals();
                    if (totals[0] == 0L || PlayerActor.getInstance2().money < totals[0]) {
                        setAmount((ShopItem) ((Vector) pageLists.get(page)).get(selectedIndex), 0);
                        errorReason = 2;
                    }
                }
            }
        }
    }

    /**
     * @return true when the message box consumed the input or the shop is being closed, false else.
     */
    public boolean handleInput() {
        // While a message box is open it takes every touch, and true tells the caller the input
        // was used.
        if (this.messageBox.isShown()) {
            this.messageBox.processTouch();
            return true;
        }
        // No touches are read while a shop request is in progress.
        if (NativeConnection.getShopState() != 0) {
            return false;
        }
        String[] files = shopSsaFiles;
        NativeUImanager.gotoFrame(files[0], startFrame);
        int touchCount = NativeUImanager.updateTouchParts(files[0]);
        // touchNames holds pairs of part name and event, so the loop steps by 2 and reads the
        // event at i + 1.
        for (int i = 0; i < touchCount; i += 2) {
            String[] names = NativeUImanager.touchNames;
            String name = names[i];
            int i1 = i + 1;
            if (names[i1].equals("DOWN")) {
                // Tab touches only request a state and close the dialog; updateState sets the tab
                // up on the next frame.
                if (name.equals("buy_hit")) {
                    ISFramework.moveToPart(i);
                    selectedIndex = -1;
                    buyColor = -1;
                    sellColor = 1895825407;
                    this.buybackColor = 1895825407;
                    showDialog = false;
                    nextState = 1;
                } else if (name.equals("sell_hit")) {
                    ISFramework.moveToPart(i);
                    selectedIndex = -1;
                    sellColor = -1;
                    buyColor = 1895825407;
                    this.buybackColor = 1895825407;
                    showDialog = false;
                    nextState = 4;
                } else if (name.equals("buyback_hit")) {
                    ISFramework.moveToPart(i);
                    selectedIndex = -1;
                    sellColor = 1895825407;
                    buyColor = 1895825407;
                    this.buybackColor = -1;
                    showDialog = false;
                    nextState = 7;
                } else if (name.equals("enter_hit")) {
                    // Enter opens the active tab's confirm pane only when its total is nonzero
                    // and, for buy and buyback, affordable; each test reduces to total != 0 and
                    // money >= total.
                    ISFramework.moveToPart(i);
                    int enterState = state;
                    if (enterState != 1) {
                        if (enterState != 4) {
                            if (enterState == 7 && (totals[2] == 0L || PlayerActor.getInstance2().money >= totals[2]) && totals[2] != 0L) {
                                nextState = 8;
                                confirmFlag = false;
                            }
                        } else if (totals[1] > 0L) {
                            nextState = 5;
                            confirmFlag = false;
                        }
                    } else if ((totals[0] == 0L || PlayerActor.getInstance2().money >= totals[0]) && totals[0] != 0L) {
                        nextState = 2;
                        confirmFlag = false;
                    }
                } else if (name.equals("escape_hit")) {
                    // Escape returns at once, skipping the rest of this frame's touches and the
                    // final total refresh.
                    ISFramework.moveToPart(i);
                    nextState = 0;
                    return true;
                }
            } else if (NativeUImanager.touchNames[i1].equals("UP")) {
                name.equals("shopmain_scroll_scroll_hit");
            }
        }
        // While the dialog is open, only its close button responds and the lists beneath ignore
        // touches.
        if (showDialog) {
            String[] subFiles = shopSsaFiles;
            NativeUImanager.gotoFrame(subFiles[1], 2);
            int dialogCount = NativeUImanager.updateTouchParts(subFiles[1]);
            for (int i = 0; i < dialogCount; i += 2) {
                String[] names = NativeUImanager.touchNames;
                String name = names[i];
                if (names[i + 1].equals("DOWN") && name.equals("close_hit")) {
                    ISFramework.moveToPart(i);
                    showDialog = false;
                }
            }
        } else {
            int curState = state;
            if (curState == 1) {
                // When the scroll panel reports a row touch, getDownOffset is tested against the
                // row layout's parts in this order: MIN, MAX, down, up, count field, row.
                mainScroll.handleTouchFull(((Vector) pageLists.get(page)).size());
                if (mainScroll.isChanged()) {
                    int[] touchPos = mainScroll.getDownOffset();
                    String[] subFiles = shopSsaFiles;
                    NativeUImanager.gotoFrame(subFiles[1], 1);
                    if (hitTest(subFiles[1], "min_hit", touchPos[0], touchPos[1])) {
                        selectedIndex = mainScroll.getSelectedIndex();
                        // MIN empties the selected line; the totals follow at the end of this
                        // method.
                        setAmount((ShopItem) ((Vector) pageLists.get(page)).get(selectedIndex), 0);
                    } else if (hitTest(subFiles[1], "max_hit", touchPos[0], touchPos[1])) {
                        if (GameConfig.largeStackMode == 1) {
                            setMaxBuyAmountWide();
                        } else {
                            setMaxBuyAmount();
                        }
                    } else if (hitTest(subFiles[1], "down_hit", touchPos[0], touchPos[1])) {
                        if (GameConfig.largeStackMode == 1) {
                            decreaseBuyAmountWide();
                        } else {
                            decreaseBuyAmount();
                        }
                    } else if (hitTest(subFiles[1], "up_hit", touchPos[0], touchPos[1])) {
                        if (GameConfig.largeStackMode == 1) {
                            increaseBuyAmountWide();
                        } else {
                            increaseBuyAmount();
                        }
                    } else if (hitTest(subFiles[1], "shopitemnum_hit", touchPos[0], touchPos[1])) {
                        if (GameConfig.largeStackMode == 1) {
                            selectedIndex = mainScroll.getSelectedIndex();
                            // Large-stack mode only: opens the number entry with the current count
                            // and remembers the line being edited.
                            TextInput.open(lastInput = String.valueOf((inputItem = (ShopItem) ((Vector) pageLists.get(page)).get(selectedIndex)).getCount()), 0, 2, 3);
                        }
                    } else if (hitTest(subFiles[1], "shopitem_hit", touchPos[0], touchPos[1])) {
                        // A tap on the row already selected opens its detail dialog; a tap on
                        // another row only selects it.
                        if (selectedIndex == mainScroll.getSelectedIndex()) {
                            dialogItem = (ShopItem) ((Vector) pageLists.get(page)).get(selectedIndex);
                            showDialog = true;
                        } else {
                            selectedIndex = mainScroll.getSelectedIndex();
                        }
                    } else {
                        selectedIndex = mainScroll.getSelectedIndex();
                    }
                }
            } else if (curState == 4) {
                // Sell buttons set counts directly, between 0 and getDisplayedSlots, while keeping
                // the player's money plus the sell total within Integer.MAX_VALUE.
                mainScroll.handleTouchFull(sellItems.size());
                if (mainScroll.isChanged()) {
                    int[] touchPos = mainScroll.getDownOffset();
                    String[] subFiles = shopSsaFiles;
                    if (hitTest(subFiles[1], "min_hit", touchPos[0], touchPos[1])) {
                        int idx = selectedIndex = mainScroll.getSelectedIndex();
                        ShopItem item = (ShopItem) sellItems.get(idx);
                        if (item != null) {
                            item.setCount(0);
                        }
                    } else if (hitTest(subFiles[1], "max_hit", touchPos[0], touchPos[1])) {
                        int idx = selectedIndex = mainScroll.getSelectedIndex();
                        ShopItem item = (ShopItem) sellItems.get(idx);
                        if (item != null) {
                            int prevCount = item.getCount();
                            // MAX marks every available unit first, then trims below if the sale
                            // would overflow.
                            item.setCount(item.getDisplayedSlots());
                            recalcTotals();
                            // keep the player's money within the int range after selling
                            if (PlayerActor.getInstance2().money + totals[1] > 2147483647L) {
                                // Lower the count to the most that fits. Example: money
                                // 2147483000, other lines worth 400, price 100, 10 available: the
                                // sum is 2147484400, which is 753 over; 753 / 100 gives 7, plus 1
                                // for the remainder, so 2 units are kept.
                                long budgetLeft = PlayerActor.getInstance2().money + totals[1] - 2147483647L;
                                int overflowCount = (int) (budgetLeft / item.getPrice());
                                int finalCount = item.getDisplayedSlots() - overflowCount + (budgetLeft % item.getPrice() == 0L ? 0 : -1);
                                if (finalCount < 0) {
                                    finalCount = 0;
                                }
                                // Error 3 appears when the trim leaves the count where it was,
                                // either on the first such case after entering the tab or when
                                // nothing was marked before.
                                if (finalCount == prevCount && (retryPending || prevCount == 0)) {
                                    errorReason = 3;
                                    retryPending = false;
                                }
                                item.setCount(finalCount);
                                recalcTotals();
                            }
                        }
                    } else if (hitTest(subFiles[1], "down_hit", touchPos[0], touchPos[1])) {
                        // Down takes one off, or wraps an empty line to all available, trimmed the
                        // same way but without a message.
                        int idx = selectedIndex = mainScroll.getSelectedIndex();
                        ShopItem item = (ShopItem) sellItems.get(idx);
                        if (item.getCount() > 0) {
                            item.setCount(item.getCount() - 1);
                            recalcTotals();
                        } else {
                            item.setCount(item.getDisplayedSlots());
                            recalcTotals();
                            if (PlayerActor.getInstance2().money + totals[1] > 2147483647L) {
                                long budgetLeft = PlayerActor.getInstance2().money + totals[1] - 2147483647L;
                                int overflowCount = (int) (budgetLeft / item.getPrice());
                                int finalCount = item.getDisplayedSlots() - overflowCount + (budgetLeft % item.getPrice() == 0L ? 0 : -1);
                                item.setCount(finalCount < 0 ? 0 : finalCount);
                                recalcTotals();
                            }
                        }
                    } else if (hitTest(subFiles[1], "up_hit", touchPos[0], touchPos[1])) {
                        // Up adds one until all units are marked, then wraps to 0.
                        int idx = selectedIndex = mainScroll.getSelectedIndex();
                        ShopItem item = (ShopItem) sellItems.get(idx);
                        if (item.getCount() < item.getDisplayedSlots()) {
                            int prevCount = item.getCount();
                            item.setCount(item.getCount() + 1);
                            recalcTotals();
                            if (PlayerActor.getInstance2().money + totals[1] > 2147483647L) {
                                // If the extra unit overflows the money, the line is cleared once
                                // the message was already used and the line held units; otherwise
                                // error 3 is shown and the count restored.
                                if (!retryPending && prevCount != 0) {
                                    item.setCount(0);
                                } else {
                                    errorReason = 3;
                                    retryPending = false;
                                    item.setCount(prevCount);
                                }
                                recalcTotals();
                            }
                        } else {
                            item.setCount(0);
                        }
                    } else if (hitTest(subFiles[1], "shopitem_hit", touchPos[0], touchPos[1])) {
                        // Selecting another row requests state 4, the sell tab itself, which
                        // causes no transition.
                        if (selectedIndex == mainScroll.getSelectedIndex()) {
                            dialogItem = (ShopItem) sellItems.get(selectedIndex);
                            showDialog = true;
                        } else {
                            selectedIndex = mainScroll.getSelectedIndex();
                            nextState = 4;
                        }
                    } else {
                        selectedIndex = mainScroll.getSelectedIndex();
                    }
                }
            } else if (curState == 7) {
                mainScroll.handleTouchFull(this.buybackItems.size());
                if (mainScroll.isChanged()) {
                    int[] touchPos = mainScroll.getDownOffset();
                    String[] subFiles = shopSsaFiles;
                    NativeUImanager.gotoFrame(subFiles[1], 5);
                    // The check box flips the row's tick, and totals[2] follows at the end of this
                    // method.
                    if (hitTest(subFiles[1], "buyback_check_hit", touchPos[0], touchPos[1])) {
                        int index = mainScroll.getSelectedIndex();
                        selectedIndex = index;
                        boolean[] checked = this.buybackChecked;
                        if (checked[index]) {
                            checked[index] = false;
                        } else {
                            checked[index] = true;
                        }
                    } else if (hitTest(subFiles[1], "buyback_hit", touchPos[0], touchPos[1])) {
                        if (selectedIndex == mainScroll.getSelectedIndex()) {
                            dialogItem = (ShopItem) buybackItems.get(selectedIndex);
                            showDialog = true;
                        } else {
                            selectedIndex = mainScroll.getSelectedIndex();
                            nextState = 7;
                        }
                    } else {
                        selectedIndex = mainScroll.getSelectedIndex();
                    }
                }
            } else if (curState == 5) {
                // Sell confirm: the first yes arms confirmFlag and a second yes sells, or one yes
                // is enough when singleConfirm is 1. No clears the armed step first, then leaves
                // for the sell tab.
                String[] subFiles = shopSsaFiles;
                NativeUImanager.gotoFrame(subFiles[1], 3);
                confirmScroll.handleTouchFull(confirmSellItems.size());
                int subCount = NativeUImanager.updateTouchParts(subFiles[1]);
                for (int i = 0; i < subCount; i += 2) {
                    String[] names = NativeUImanager.touchNames;
                    String name = names[i];
                    if (names[i + 1].equals("DOWN")) {
                        if (name.equals("confirm_no_hit")) {
                            ISFramework.moveToPart(i);
                            if (confirmFlag) {
                                confirmFlag = false;
                            } else {
                                nextState = 4;
                            }
                        } else if (name.equals("confirm_yes_hit")) {
                            ISFramework.moveToPart(i);
                            if (GameConfig.singleConfirm == 1) {
                                sellAll();
                            } else if (confirmFlag) {
                                sellAll();
                            } else {
                                confirmFlag = true;
                            }
                        }
                    }
                }
            } else if (curState == 2) {
                String[] subFiles = shopSsaFiles;
                NativeUImanager.gotoFrame(subFiles[1], 3);
                confirmScroll.handleTouchFull(this.confirmBuyItems.size());
                int subCount = NativeUImanager.updateTouchParts(subFiles[1]);
                for (int i = 0; i < subCount; i += 2) {
                    String[] names = NativeUImanager.touchNames;
                    String name = names[i];
                    if (names[i + 1].equals("DOWN")) {
                        // Buy confirm works like sell confirm, except that with singleConfirm no
                        // always returns to the buy tab.
                        if (name.equals("confirm_no_hit")) {
                            ISFramework.moveToPart(i);
                            if (GameConfig.singleConfirm == 1) {
                                nextState = 1;
                            } else if (confirmFlag) {
                                confirmFlag = false;
                            } else {
                                nextState = 1;
                            }
                        } else if (name.equals("confirm_yes_hit")) {
                            ISFramework.moveToPart(i);
                            if (GameConfig.singleConfirm == 1) {
                                handleSellConfirm();
                            } else if (confirmFlag) {
                                handleSellConfirm();
                            } else {
                                confirmFlag = true;
                            }
                        }
                    }
                }
            } else if (curState == 8) {
                String[] subFiles = shopSsaFiles;
                NativeUImanager.gotoFrame(subFiles[1], 3);
                confirmScroll.handleTouchFull(confirmBuybackItems.size());
                int subCount = NativeUImanager.updateTouchParts(subFiles[1]);
                for (int i = 0; i < subCount; i += 2) {
                    String[] names = NativeUImanager.touchNames;
                    String name = names[i];
                    if (names[i + 1].equals("DOWN")) {
                        if (name.equals("confirm_no_hit")) {
                            ISFramework.moveToPart(i);
                            if (confirmFlag) {
                                confirmFlag = false;
                            } else {
                                nextState = 7;
                            }
                        } else if (name.equals("confirm_yes_hit")) {
                            ISFramework.moveToPart(i);
                            // The second yes buys back every ticked entry through the normal buy
                            // call and clears its count. The entries just cleared are the shared
                            // objects in buybackItems, so the loop below removes exactly them.
                            if (confirmFlag) {
                                nextState = 7;
                                confirmFlag = false;
                                for (int i1 = 0; i1 < confirmBuybackItems.size(); i1++) {
                                    ShopItem item = (ShopItem) confirmBuybackItems.get(i1);
                                    NativeConnection.addBuyItem(item.getItemId(), item.getCount());
                                    item.setCount(0);
                                }
                                NativeConnection.setBuyMoney((int) totals[2]);
                                NativeConnection.shopBuy();
                                for (int i1 = 0; i1 < this.buybackItems.size(); i1++) {
                                    if (((ShopItem) this.buybackItems.get(i1)).getCount() == 0) {
                                        this.buybackItems.remove(i1);
                                        // The index steps back after each removal so the entry
                                        // that moves into its place is not skipped.
                                        i1--;
                                    }
                                }
                                // The list shrank, so the ticks are resized and cleared.
                                this.buybackChecked = new boolean[this.buybackItems.size()];
                            } else {
                                confirmFlag = true;
                            }
                        }
                    }
                }
            }
        }
        // Totals are rebuilt after every pass so the next draw and the enter check see this
        // frame's changes.
        recalcTotals();
        return false;
    }

    /**
     * Picks the setter for the current mode. Common mode returns 1 when the line was already at
     * its cap or may hold nothing; large-stack mode returns 1 when maxAmount refuses a raise.
     */
    public int setAmount(ShopItem item, int amount) {
        if (GameConfig.largeStackMode == 1) {
            return clampAmountStrict(item, amount);
        }
        return clampAmount(item, amount);
    }

    public void setPage(int page) {
        this.page = page;
    }

    // A script opens the shop with the page of goods (its parameter) and the view that opened it
    // (its type).
    public void setParam(int param) {
        setPage(param);
    }

    public void setType(int type) {
        this.shopType = type;
    }

    // Back to the buy list with nothing selected, as the shop opens.
    public void reset() {
        // nextState only, so the switch to the buy tab and its set-up happen in the next
        // updateState.
        this.nextState = 1;
        this.selectedIndex = -1;
        this.errorReason = 0;
    }
}
