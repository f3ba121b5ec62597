package app.ui2;

import android.content.SharedPreferences;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import app.config.CrashReporter;
import app.config.FrameTimer;
import app.config.GameConfig;
import app.input.TextInput;
import app.player.PlayerActor;
import app.skill.GuildInfo;
import app.skill.ItemInventory;
import app.skill.ShopItem;
import app.ui.ChatLogView;
import app.ui.ColorPolygon;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * State-machine based group/trade UI.
 */
public class GroupMenu extends Screen {

    /**
     * Active state; updateCreateMenu and updatePasswordInput write it, and the S_TRADE_* entries
     * are reached by adding tradeMode to the S_TRADE_NORMAL ordinal.
     */
    private GroupState state;
    /**
     * Set together with state when the password dialog is confirmed, so both agree on
     * S_CREATE_SETTING after that tap.
     */
    private GroupState currentState;
    private ColorPolygon background;
    private String inputText;
    /**
     * Index 0 is "all"; the category arrows in updateCreateMenu cycle only over 1..length-1, so a
     * group draft never gets category 0.
     */
    public final String[] categoryNames = {
            ISFramework.getString("group_category_all"),
            ISFramework.getString("group_category_idle"),
            ISFramework.getString("group_category_party"),
            ISFramework.getString("group_category_trade"),
            ISFramework.getString("group_category_guild")};
    public final String[] passLabels = {
            ISFramework.getString("group_pass_none"),
            ISFramework.getString("group_pass_either"),
            ISFramework.getString("group_pass_only")};
    private int itemIndex;
    private int hitIndex;
    private int cursor;
    /**
     * Chooses how a decided agencyMenu pick is stored in updateScreen: 0 lists it in rightItems, 1
     * puts it in itemSlots, 2 puts it in altItems.
     */
    private int mode;
    private String lastHitKey;
    /**
     * Packed ARGB colour recomputed each frame while tradeMode is 2; only the top (alpha) byte
     * changes.
     */
    private int cursor2;
    private double angle;
    /**
     * Selects what a later dialog answer does in updateScreen: 0 opens or clears a left item, 3
     * and 4 act on the group trade, 7 returns listed items to the inventory; 1, 2, 5 and 6 have no
     * follow-up there.
     */
    private int countH;
    private List leftRows;
    private List inviteRows;
    private int nameLimit;
    private MessageDialog dialog;
    private TradeData tradeData;
    private TradeData groupDraft;
    private ColorPolygon ssaRenderer;
    private GroupInfoView groupInfo;
    private LayoutHelper groupData2;
    private TradeController agencyMenu;
    private SkillData equipScroll;

    private enum GroupState {
        S_INIT,
        S_NON_GROUP,
        S_CREATE_SETTING,
        S_CREATE_PASS,
        S_CREATE_MEMBER,
        S_DECISION,
        S_SETTING_CHECK,
        S_CREATE_SUCCESS,
        S_CREATE_FAIL,
        S_SEARCH,
        S_SEARCH_LIST,
        S_TRADE_NORMAL,
        S_TRADE_SELECT,
        S_TRADE_AGENCY,
        S_TRADE_ORDER,
        S_ENTER_ROOM,
        S_ENTER_INPUT_PASS,
        S_ENTER_CHECK,
        S_MEMBERLIST,
        S_SETTING_CHANGE,
        S_SETTING_PASS,
        S_SETTING_CHANGE_MEMBER,
        S_MEMBER_TARGET,
        S_INVITE_GROUP,
        S_TRADE_CONFIRM
    }

    /**
     * Per-frame update. An open agencyMenu or groupData2 takes the whole frame and returns early,
     * so text input, dialogs and the pulse below are not processed until it closes.
     */
    private void updateScreen() {
        for (ListRow row : (List<ListRow>) leftRows) {
            row.setNameLimit(nameLimit);
        }
        for (ListRow row : (List<ListRow>) inviteRows) {
            row.setNameLimit(nameLimit);
        }
        if (agencyMenu.isOpen()) {
            agencyMenu.update();
            return;
        }
        if (groupData2.isOpen()) {
            groupData2.update();
            return;
        }
        NativeUImanager.addAnimTime("/ui/arrow_anime1.dat", (int) FrameTimer.getFrameDelta());
        NativeUImanager.addAnimTime("/ui/arrow_anime2.dat", (int) FrameTimer.getFrameDelta());
        // An empty result is ignored, so cancelling the text input keeps the previous cost or
        // reward.
        if (TextInput.isDone() && TextInput.getText().length() > 0) {
            // Cleared so that a stale hit key cannot match on the next frame after input was
            // taken.
            lastHitKey = "";
            double tmp;
            try {
                if (this.cursor == 0) {
                    // Parsed as a double first so that a value above the int range can be detected
                    // and clamped instead of throwing from Integer.valueOf.
                    tmp = Double.valueOf(TextInput.getText());
                    // 2.147483647E9 is Integer.MAX_VALUE, so anything larger is clamped to it with
                    // a warning, e.g. "3000000000" stores 2147483647.
                    if (tmp <= 2.147483647E9) {
                        this.tradeData.cost = Integer.valueOf(TextInput.getText());
                    } else {
                        this.dialog.showMessage(ISFramework.getString("group_trade_money_desired_limit"), ISFramework.getString("yes"));
                        this.tradeData.cost = Integer.MAX_VALUE;
                        this.countH = 5;
                    }
                } else if (this.cursor == 1) {
                    tmp = Double.valueOf(TextInput.getText());
                    // The reward is capped by the player's current getDelay value; entering more
                    // stores that value and shows the limit message.
                    if (tmp <= PlayerActor.getInstance2().getDelay()) {
                        this.tradeData.confirmed = Integer.valueOf(TextInput.getText());
                    } else {
                        this.dialog.showMessage(ISFramework.getString("group_trade_money_reward_limit"), ISFramework.getString("yes"));
                        this.tradeData.confirmed = PlayerActor.getInstance2().getDelay();
                        this.countH = 5;
                    }
                }
            } catch (NumberFormatException e) {
                CrashReporter.reportWithMessage(e, TextInput.getText());
            }
        }

        // Handles a pick made in agencyMenu; the menu is closed and inventory marks cleared below
        // whether or not an item was returned.
        if (TradeController.isDecided()) {
            ShopItem selected = agencyMenu.getSelectedItem();
            if (selected != null) {
                Vector sameItems = ItemInventory.getInstance().findItemsById(selected.getItemId());
                switch (this.mode) {
                case 0:
                    // A non-plain item is identified by its variant and may appear in rightItems
                    // only once; a duplicate pick is silently dropped.
                    if (!selected.isPlainItem()) {
                        ShopItem bagItem = ItemInventory.getInstance().findItem(selected.getVariant());
                        bagItem.setCount(1);
                        boolean alreadyAdded = false;
                        for (ShopItem item : (List<ShopItem>) tradeData.rightItems) {
                            if (item.getVariant() == bagItem.getVariant()) {
                                alreadyAdded = true;
                            }
                        }

                        if (!alreadyAdded) {
                            tradeData.rightItems.set(this.hitIndex, selected.clone());
                        }
                    } else {
                        int quantity;
                        // Event items are matched against the limited-item list by id and attack,
                        // and agencyMenu's selected index is taken as a position in those matches.
                        if (selected.isEvent()) {
                            sameItems.clear();
                            Vector limitedItems = ItemInventory.getInstance().getLimitedItems();
                            List matches = new ArrayList<>();
                            for (ShopItem item : (List<ShopItem>) limitedItems) {
                                if (selected.getItemId() == item.getItemId() && selected.getAttack() == item.getAttack()) {
                                    matches.add(item);
                                }
                            }

                            ShopItem picked = (ShopItem) matches.get(agencyMenu.getSelectedIndex());
                            quantity = this.agencyMenu.getQuantity();
                            ArrayList itemIds = new ArrayList<>();
                            itemIds.add(Integer.valueOf(picked.getItemId()));
                            // Only items the native side allows to trade are added; otherwise a
                            // message is shown and countH 2 has no follow-up action.
                            if (NativeConnection.canTradeItems(itemIds)) {
                                // Quantity is clamped: an item with slots moves at most 1 at a
                                // time, otherwise at most getSlotNum, e.g. quantity 10 with
                                // getSlotNum 3 becomes 3.
                                if (!picked.hasSlots()) {
                                    if (quantity > picked.getSlotNum()) {
                                        quantity = picked.getSlotNum();
                                    }
                                } else if (quantity > 1) {
                                    quantity = 1;
                                }

                                picked.setCount(quantity - picked.getCount());
                                this.mergeStackItem(picked.clone());
                            } else {
                                this.dialog.showMessageLines(ISFramework.getStringArray("vendor_search_not_trade_item"), ISFramework.getString("ok"));
                                this.countH = 2;
                            }
                        } else {
                            ShopItem picked = (ShopItem) sameItems.get(this.agencyMenu.getSelectedIndex());
                            quantity = this.agencyMenu.getQuantity();
                            ArrayList itemIds = new ArrayList<>();
                            itemIds.add(Integer.valueOf(picked.getItemId()));
                            if (NativeConnection.canTradeItems(itemIds)) {
                                if (!picked.hasSlots()) {
                                    if (quantity > picked.getSlotNum()) {
                                        quantity = picked.getSlotNum();
                                    }
                                } else if (quantity > 1) {
                                    quantity = 1;
                                }

                                picked.setCount(quantity - picked.getCount());
                                this.mergeItem(picked.clone());
                            } else {
                                this.dialog.showMessageLines(ISFramework.getStringArray("vendor_search_not_trade_item"), ISFramework.getString("ok"));
                                this.countH = 2;
                            }
                        }
                    }
                    break;
                case 1:
                    // Agency trade stores one item per activeSlot position.
                    tradeData.itemSlots[tradeData.activeSlot] = selected;
                    break;
                case 2:
                    tradeData.altItems[tradeData.activeSubSlot] = selected;
                    // For the second order slot the first non-zero slot card decides selectedSlot;
                    // -1 means the item has no card in either of its first two slots.
                    if (tradeData.activeSubSlot == 1) {
                        if (tradeData.altItems[1].getSlotCards()[0] != 0) {
                            tradeData.selectedSlot = 0;
                        } else if (tradeData.altItems[1].getSlotCards()[1] != 0) {
                            tradeData.selectedSlot = 1;
                        } else {
                            tradeData.selectedSlot = -1;
                        }
                    }
                }
            }

            this.agencyMenu.setOpen(false);
            this.lastHitKey = "";
            ItemInventory.getInstance().clearItemStates();
        }

        if (this.dialog.hasResult()) {
            if (this.dialog.getResult() == 0) {
                switch (this.countH) {
                case 0:
                    this.groupData2.open((ShopItem) this.tradeData.leftItems.get(this.itemIndex));
                    break;
                case 3:
                    // Answer "yes" to countH 3 cancels the current guild's group trade and returns
                    // to the member list.
                    NativeConnection.resetGroupTradeCancel(GuildInfo.getInstance().getCurrent().id);
                    this.state = GroupState.S_MEMBERLIST;
                    break;
                case 4:
                    NativeConnection.groupAgencyClientItem(0, 0);
                    break;
                case 7:
                    // Give the counts of the listed items back to the inventory.
                    ArrayList counted = new ArrayList<>();
                    int matchIndex = 0;
                    for (ShopItem item : (List<ShopItem>) tradeData.rightItems) {
                        if (!item.isPlainItem()) {
                            ShopItem bagItem = ItemInventory.getInstance().findBagItem(item.getVariant());
                            if (bagItem != null) {
                                bagItem.setCount(item.getCount());
                            }
                        } else if (item.isEvent()) {
                            Vector limitedItems = ItemInventory.getInstance().getLimitedItems();
                            List matches = new ArrayList<>();
                            for (ShopItem limited : (List<ShopItem>) limitedItems) {
                                if (item.getItemId() == limited.getItemId() && item.getAttack() == limited.getAttack()) {
                                    matches.add(limited);
                                }
                            }

                            for (ShopItem previous : (List<ShopItem>) counted) {
                                if (item.getItemId() == previous.getItemId() && item.getAttack() == previous.getAttack()) {
                                    ++matchIndex;
                                }
                            }

                            // Only rows with a positive variant are remembered, so empty rows
                            // never shift matchIndex for later rows.
                            if (item.getVariant() > 0) {
                                counted.add(item);
                            }

                            // An empty match list or an entry with item id 0 leaves that row
                            // unrestored.
                            if (matches.size() != 0 && ((ShopItem) matches.get(matchIndex)).getItemId() != 0) {
                                ((ShopItem) matches.get(matchIndex)).setCount(item.getCount());
                                // the match counter only starts over after a restored item
                                matchIndex = 0;
                            }
                        } else {
                            for (ShopItem previous : (List<ShopItem>) counted) {
                                if (item.getVariant() == previous.getVariant()) {
                                    ++matchIndex;
                                }
                            }

                            if (item.getVariant() > 0) {
                                counted.add(item);
                            }

                            Vector sameItems = ItemInventory.getInstance().findItemsById(item.getItemId());
                            if (sameItems != null && sameItems.size() != 0 && ((ShopItem) sameItems.get(matchIndex)).getItemId() != 0) {
                                ((ShopItem) sameItems.get(matchIndex)).setCount(item.getCount());
                                matchIndex = 0;
                            }
                        }
                    }
                    // After restoring, the agency menu is reopened unlocked in mode 7 with an
                    // empty list, and mode 0 makes the next pick go into rightItems.
                    agencyMenu.clearItems();
                    agencyMenu.setLocked(false);
                    agencyMenu.setOpen(true);
                    agencyMenu.setMode(7);
                    this.mode = 0;
                    break;
                }
            } else if (this.dialog.getResult() == 1) {
                switch (this.countH) {
                case 0:
                    // Answer "no" to countH 0 empties the left slot being edited.
                    this.tradeData.leftItems.set(this.itemIndex, new ShopItem());
                    break;
                case 4:
                    this.state = GroupState.S_MEMBERLIST;
                    break;
                case 7:
                    this.tradeData.rightItems.set(this.hitIndex, new ShopItem());
                }
            }

            this.dialog.clearResult();
        }

        // A decided groupData2 always updates the candidate flag for itemIndex, even when no item
        // was picked.
        if (LayoutHelper.isDecided()) {
            ShopItem picked = groupData2.getSelectedItem();
            if (groupData2.isChecked()) {
                tradeData.candidates.set(this.itemIndex, 1);
            } else {
                tradeData.candidates.set(this.itemIndex, 0);
            }

            if (picked != null) {
                int quantity = groupData2.getQuantity();
                picked.setItemName(picked.getItemName());
                // Items with slots are limited to a quantity of 1, matching the right-side rule
                // above.
                if (picked.hasSlots() && quantity > 1) {
                    quantity = 1;
                }

                picked.setCount(quantity);
                this.tradeData.leftItems.set(this.itemIndex, picked.clone());
            }

            this.lastHitKey = "";
        }

        if (this.tradeData.tradeMode == 2) {
            // pulsing alpha over a fixed base colour
            this.angle += 0.07D;
            this.cursor2 = (int) (Math.abs(Math.sin(this.angle)) * 64.0D);
            this.cursor2 = (this.cursor2 << 24) + 872414976;
        }

        // Refreshed from FriendSettings every frame, so values set in confirmCreate last only
        // until the next update.
        this.tradeData.multiplier = FriendSettings.getInstance().getValue(46);
        this.tradeData.pending = FriendSettings.getInstance().getValue(47);
        this.dialog.update();
        this.agencyMenu.update();
        this.groupData2.update();
    }

    private void savePassword(String password) {
        // Stored under the same preferences file and key each time; commit writes synchronously.
        SharedPreferences.Editor editor = ISFramework.getContext().getSharedPreferences("IRUNA_ALPHA", 0).edit();
        editor.putString("GROUP_CHAT_PASS", password);
        editor.commit();
    }

    private void dismissDialog() {
        if (dialog.isShowing()) {
            dialog.close();
        }
    }

    /** Handles taps on the password dialog. */
    private void updatePasswordInput() {
        int count = NativeUImanager.collectHits("/ui/group_menu_sub.dat");
        for (int i = 0; i < count; i += 2) {
            String[] hits = NativeUImanager.hitEvents;
            String name = hits[i];
            if (hits[i + 1].equals("DOWN")) {
                if (name.equals("dialog_input_hit")) {
                    ISFramework.consumeTouch(i);
                    // The text input is limited to groupDraft.slotCount characters, which is 4.
                    TextInput.open(inputText, 0, 2, groupDraft.slotCount);
                    return;
                }
                if (name.equals("dialog_button_hit0")) {
                    ISFramework.consumeTouch(i);
                    groupDraft.message = inputText;
                    currentState = state = GroupState.S_CREATE_SETTING;
                    return;
                }
                if (name.equals("dialog_button_hit1")) {
                    // Clearing consumes the touch only when there is text, so a tap on an empty
                    // field passes through.
                    if (inputText.length() != 0) {
                        ISFramework.consumeTouch(i);
                        inputText = "";
                    }
                    return;
                }
            }
        }
    }

    /**
     * Checks that the chosen trade mode has something selected; on failure a message is shown with
     * countH 1 and the state stays unchanged. Mode 1 reads five entries from each of leftItems and
     * rightItems, so both must hold at least five.
     */
    private void confirmCreate() {
        boolean hasSelection = true;
        switch (tradeData.tradeMode) {
            case 0:
                break;
            case 1:
                boolean hasItem = false;
                int slot = 0;
                do {
                    if (slot >= 5) {
                        // Mode 1 passes with any item on either side, or with a positive cost or
                        // reward alone.
                        if (hasItem || tradeData.cost > 0 || tradeData.confirmed > 0) break;
                        dialog.showMessageLines(ISFramework.getStringArray("group_create_dont_select"), ISFramework.getString("ok"));
                        countH = 1;
                        hasSelection = false;
                        break;
                    }

                    if (((ShopItem) tradeData.leftItems.get(slot)).getItemId() != 0 || ((ShopItem) tradeData.rightItems.get(slot)).getItemId() != 0) {
                        hasItem = true;
                    }

                    ++slot;
                } while (true);
                break;
            case 2:
                ShopItem agencyItem = tradeData.itemSlots[tradeData.activeSlot];
                if (agencyItem == null || agencyItem.getItemId() == 0) {
                    dialog.showMessageLines(ISFramework.getStringArray("group_create_dont_agency"), ISFramework.getString("ok"));
                    countH = 1;
                    hasSelection = false;
                }
                break;
            case 3:
                if (tradeData.altItems[tradeData.activeSubSlot] == null || tradeData.altItems[tradeData.activeSubSlot].getItemId() == 0) {
                    dialog.showMessageLines(ISFramework.getStringArray("group_create_dont_order"), ISFramework.getString("ok"));
                    countH = 1;
                    hasSelection = false;
                    break;
                }
                switch (tradeData.activeSubSlot) {
                    case 0:
                        // An order item with getSlotNum 0 sets multiplier 1 and with 1 sets
                        // multiplier 2; other values leave the refreshed value.
                        if (tradeData.altItems[tradeData.activeSubSlot].getSlotNum() == 0) {
                            tradeData.multiplier = 1;
                        }
                        if (tradeData.altItems[tradeData.activeSubSlot].getSlotNum() == 1) {
                            tradeData.multiplier = 2;
                        }
                        break;
                    case 1:
                        if (tradeData.pending == -1) {
                            dialog.showMessageLines(ISFramework.getStringArray("group_create_dont_order_ex"), ISFramework.getString("ok"));
                            countH = 1;
                            hasSelection = false;
                        }
                        break;
                    case 2:
                        // Choosing the same colour as the current setting is rejected; setting 47
                        // counts from 0 while attack counts from 1.
                        if (tradeData.altItems[tradeData.activeSubSlot].getAttack() == FriendSettings.getInstance().getValue(47) + 1) {
                            dialog.showMessageLines(ISFramework.getStringArray("apostoria_change_same_color"), ISFramework.getString("ok"));
                            countH = 1;
                            hasSelection = false;
                        }
                        break;
                    default:
                        hasSelection = false;
                }
                break;
            default:
                hasSelection = false;
        }

        // Every successful mode shows its limit notice with countH 6 before moving to S_DECISION;
        // mode 0 moves with no notice.
        if (hasSelection) {
            switch (tradeData.tradeMode) {
                case 0:
                    break;
                case 1:
                    dialog.showMessage(ISFramework.getString("group_trade_create_select_limit_num"), ISFramework.getString("yes"));
                    countH = 6;
                    break;
                case 2:
                    dialog.showMessage(ISFramework.getString("group_trade_create_agency_limit_num"), ISFramework.getString("yes"));
                    countH = 6;
                    break;
                case 3:
                    dialog.showMessage(ISFramework.getString("group_trade_create_order_limit_num"), ISFramework.getString("yes"));
                    countH = 6;
            }

            state = GroupState.S_DECISION;
            lastHitKey = "";
        }
    }

    /**
     * A name is valid only when filtering leaves it unchanged and it holds no NG word, so any
     * filtered-out character rejects it.
     */
    private boolean isValidName(String name) {
        String filtered = TextInput.filterText(name, 0);
        return filtered.equals(name) && !TextInput.containsNgWord(filtered);
    }

    /** Handles taps on the group creation menu. */
    private void updateCreateMenu() {
        int count = NativeUImanager.collectHits("/ui/group_menu.dat");
        for (int i = 0; i < count; i += 2) {
            String[] hits = NativeUImanager.hitEvents;
            String name = hits[i];
            if (hits[i + 1].equals("DOWN")) {
                if (name.equals("button_hit0")) {
                    ISFramework.consumeTouch(i);
                    closeMenu();
                    return;
                }
                if (name.equals("button_hit1")) {
                    ISFramework.consumeTouch(i);
                    if (isValidName(groupDraft.name)) {
                        // With serviceType 1 a trade category (3) goes to the trade screen
                        // matching tradeMode; otherwise straight to S_DECISION.
                        if (GameConfig.serviceType == 1) {
                            if (groupDraft.category == 3) {
                                state = GroupState.values()[GroupState.S_TRADE_NORMAL.ordinal() + tradeData.tradeMode];
                                setupTrade();
                                return;
                            }
                            state = GroupState.S_DECISION;
                            return;
                        }
                        state = GroupState.S_DECISION;
                        return;
                    }
                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("group_err_title"));
                    return;
                }
                if (name.equals("menu_button_hit0")) {
                    ISFramework.consumeTouch(i);
                    state = GroupState.S_SEARCH;
                    return;
                }
                if (name.equals("setting_button_hit0")) {
                    ISFramework.consumeTouch(i);
                    state = GroupState.S_CREATE_PASS;
                    return;
                }
                if (name.equals("anime_hit0")) {
                    ISFramework.consumeTouch(i);
                    // category 0 is "all" and is skipped when cycling
                    if (--groupDraft.category < 1) {
                        groupDraft.category = (short) (categoryNames.length - 1);
                    }
                    return;
                }
                if (name.equals("anime_hit1")) {
                    ISFramework.consumeTouch(i);
                    if (++groupDraft.category >= categoryNames.length) {
                        groupDraft.category = 1;
                    }
                    return;
                }
                if (name.equals("minus_hit")) {
                    ISFramework.consumeTouch(i);
                    // Capacity wraps between minCount and maxCount: below 1 becomes 24 and above
                    // 24 becomes 1.
                    if (--groupDraft.capacity < groupDraft.minCount) {
                        groupDraft.capacity = groupDraft.maxCount;
                    }
                    return;
                }
                if (name.equals("plus_hit")) {
                    ISFramework.consumeTouch(i);
                    if (++groupDraft.capacity > groupDraft.maxCount) {
                        groupDraft.capacity = groupDraft.minCount;
                    }
                    return;
                }
                if (name.equals("name_hit")) {
                    ISFramework.consumeTouch(i);
                    // Name length limit comes from getRowHeight: 32 with serviceType 1, otherwise
                    // 16.
                    TextInput.open(groupDraft.name, 0, 1, tradeData.getRowHeight());
                    return;
                }
                if (name.equals("people_hit")) {
                    ISFramework.consumeTouch(i);
                    state = GroupState.S_CREATE_MEMBER;
                    return;
                }
            }
        }
    }

    /** Formats a number with the man / oku units every four digits, dropping zero groups. */
    private String formatWithUnits(int value) {
        String[] units = {ISFramework.getString("japan_unit_man"), ISFramework.getString("japan_unit_oku")};
        String[] reversedDigits = new StringBuffer(Integer.valueOf(value).toString()).reverse().toString().split("");
        String withUnits = "";
        int digitCount = 0;
        int unitIndex = 0;
        for (int d = 0; d < reversedDigits.length; d++) {
            // Skips the empty element String.split("") can yield at the start.
            if (!reversedDigits[d].equals("")) {
                if (digitCount % 4 == 0 && digitCount != 0) {
                    withUnits = withUnits + units[unitIndex];
                    unitIndex++;
                }
                withUnits = withUnits + reversedDigits[d];
                digitCount++;
            }
        }
        String[] chars = new StringBuffer(withUnits).reverse().toString().split("");
        String result = "";
        int afterUnit = 0;
        int zeroCount = 0;
        for (int c = 0; c < chars.length; c++) {
            if (afterUnit == 1) {
                if (chars[c].equals("0")) {
                    chars[c] = "";
                    zeroCount++;
                } else {
                    afterUnit = 0;
                }
            }
            for (int u = 0; u < 2; u++) {
                if (units[u].equals(chars[c])) {
                    if (zeroCount == 4) {
                        for (int k = 0; k < chars.length; k++) {
                            if (units[0].equals(chars[k])) {
                                chars[k] = "";
                            }
                        }
                    }
                    zeroCount = 0;
                    afterUnit = 1;
                }
            }
            result = result + chars[c];
        }
        return result;
    }

    private void closeDialog() {
        if (dialog.isShowing()) {
            dialog.close();
        }
    }

    /**
     * Maps the selected order item to the item id it needs; any mode but 3, or an unknown type,
     * gives 0. Slot 0 reads altItems[0] without a null check, so it must be set when the mode is
     * 3.
     */
    private int getOrderItemId() {
        TradeData data = tradeData;
        if (data.tradeMode != 3) {
            return 0;
        }
        switch (data.activeSubSlot) {
            case 0:
                if (data.altItems[data.activeSubSlot].getSlotNum() == 0) {
                    switch (tradeData.altItems[tradeData.activeSubSlot].getTypeId()) {
                        case 19:
                        case 83:
                        case 99:
                        case 115:
                        case 131:
                            return 8014;
                        case 20:
                            return 8016;
                        case 36:
                            return 8017;
                        case 52:
                            return 8022;
                        default:
                            return 0;
                    }
                }
                if (tradeData.altItems[tradeData.activeSubSlot].getSlotNum() == 1) {
                    switch (tradeData.altItems[tradeData.activeSubSlot].getTypeId()) {
                        case 19:
                            return 8023;
                        case 20:
                            return 8033;
                        case 36:
                            return 8034;
                        case 52:
                            return 8035;
                        case 83:
                            return 8025;
                        case 99:
                            return 8024;
                        case 115:
                            return 8026;
                        case 131:
                            return 8027;
                        default:
                            return 0;
                    }
                }
                return 8012;
            case 1:
                return 8012;
            case 2:
                switch (data.pending) {
                    case 0:
                        return 8019;
                    case 1:
                        return 8021;
                    case 2:
                        return 8020;
                    default:
                        return 0;
                }
            default:
                return 0;
        }
    }

    /**
     * Draft of a group being created, with the trade settings.
     */
    public class TradeData extends GroupBase implements Cloneable {
        public int tradeMode;
        public short activeSlot;
        public int pending;
        public int cost;
        public int multiplier;
        public int confirmed;

        public ShopItem[] altItems;
        public ShopItem[] itemSlots;
        public List leftItems;
        public List rightItems;
        public List candidates;
        public List equipList;

        public short activeSubSlot;
        public String message;
        public int selectedSlot;

        public final int slotCount;

        public TradeData() {
            // Starts with one left and right list empty; callers fill them before confirmCreate
            // reads five entries.
            super();
            this.slotCount = 4;
            this.activeSlot = 0;
            this.activeSubSlot = 0;
            this.tradeMode = 0;
            this.leftItems = new ArrayList<>();
            this.rightItems = new ArrayList<>();
            this.cost = 0;
            this.confirmed = 0;
            this.multiplier = 1;
            this.selectedSlot = -1;
            this.pending = 0;
            this.equipList = new ArrayList<>();
            this.candidates = new ArrayList<>();
            this.message = "";
            this.itemSlots = new ShopItem[3];
            this.altItems = new ShopItem[3];
        }

        @Override
        public void reset2() {
            super.reset2();
            this.message = "";
        }

        /** Returns a shallow copy, or null if copying fails. */
        public TradeData reset() {
            try {
                return (TradeData) this.clone();
            } catch (CloneNotSupportedException e) {
                return null;
            }
        }
    }

    /**
     * Name, category and capacity of a group draft.
     */
    public abstract class GroupBase {
        public final short minCount;
        public final short maxCount;
        private final int baseWidth;
        private final int baseHeight;
        public final int rowHeight;
        private final int iconSize;
        public String name;
        public short category;
        public short capacity;

        public GroupBase() {
            this.minCount = 1;
            this.maxCount = 24;
            this.baseWidth = 16;
            this.baseHeight = 16;
            this.rowHeight = 20;
            this.iconSize = 32;
            this.name = "";
            this.category = 1;
            this.capacity = 24;
        }

        public void reset2() {
            this.name = "";
            this.category = 1;
            this.capacity = 24;
        }

        public int getRowHeight() {
            // The row height also serves as the group name input length in updateCreateMenu.
            if (GameConfig.serviceType == 1) {
                return 32;
            } else {
                int languageType = GameConfig.languageType;
                return 16;
            }
        }
    }

}
