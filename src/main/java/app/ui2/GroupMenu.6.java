package app.ui2;

import app.config.CrashReporter;
import app.config.GameConfig;
import app.input.TextInput;
import app.player.PlayerActor;
import app.skill.EquipState;
import app.skill.GuildInfo;
import app.skill.ItemCategory;
import app.skill.ItemInventory;
import app.skill.ShopItem;
import app.ui.ChatLogView;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

// Group menu: group list loading, group creation and trade settings, search and join input.
public class GroupMenu extends Screen {
    private int mode;
    private int selectedIndex3;        // currently highlighted group row
    private boolean isOpen;
    private boolean extraSelectActive;
    private MessageDialog dialog;
    private String inputText;
    private ScrollPanel equipScroll;
    private int itemIndex;
    private int counter;
    private int agencyStep;
    private int colIndex;
    private int ownerId;
    private int countH;
    private List candidateItems;       // candidate item rows
    private final List groupEntries;   // main list
    private GroupState currentState;
    private GroupState state;
    int count;
    private TradeData tradeData;
    private TradeData groupDraft;
    private ScrollPanel listScroll;
    private SubMenu subMenu;

    // ---- nested types ----
    public class GroupEntry extends GroupBase {
        public int groupId = 0;
        public int categoryId = 0;
        public short minLevel = 0;
        public short maxLevel = 0;
        public int memberCount2 = 0;
        public int colIndex = 0;
        public int activity = 0;
        public int columns = 1;
        public int lastRow = -1;
        public int flags = 0;
        public short memberCount = 0;
        public short passwordFlag = 0;   // non-zero when joining needs a password
        public String label = "";
        public List memberList = new ArrayList();
        public List inviteList = new ArrayList();
        public List blocked = new ArrayList();
        public List cacheC = new ArrayList();
        public ShopItem ownerItem;
        public ShopItem createItem;

        public GroupEntry() {
        }
    }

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
        S_TRADE_CONFIRM;
    }

    public class TradeData extends GroupBase implements Cloneable {
        public List leftItems;
        public List rightItems;
        public int cost;
        public int confirmed;
        public int multiplier;
        public int selectedSlot;
        public List equipList;
        public int pending;
        public String message;
        public final int maxInputLength;   // maximum length of the password input
        public short activeSlot;
        public short activeSubSlot;
        public int tradeMode; // trade sub-mode
        public List candidates;
        public ShopItem[] itemSlots;
        public ShopItem[] altItems;

        public TradeData() {
            this.maxInputLength = 4;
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

        public TradeData copy() {
            try {
                return (TradeData) super.clone();
            } catch (CloneNotSupportedException e) {
                return null;
            }
        }
    }

    /**
     * Rebuilds the list from the native group-list buffer, reading fields in the exact wire order;
     * any change to the order or width of a read desynchronises every later field and every later
     * group. The list is cleared first, so on any exception it keeps only the groups parsed before
     * the failure, and the error goes to the crash reporter instead of propagating.
     */
    private void loadGroupList(List list) {
        byte[] bytes;
        list.clear();
        try {
            // The newServer flag picks both the buffer source and the record layout below; the two
            // must stay in step, since the new layout carries extra trailing fields per group.
            if (GameConfig.newServer == 1) {
                bytes = NativeConnection.getGroupListDataNew();
            } else {
                bytes = NativeConnection.getGroupListData();
            }
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            // Leading count of group records; zero or a negative value leaves the list empty
            // without error.
            int groupCount = NativeConnection.readInt(dataInputStream);
            for (int i = 0; i < groupCount; i++) {
                GroupEntry groupData = new GroupEntry();
                groupData.groupId = NativeConnection.readInt(dataInputStream);
                groupData.name = NativeConnection.readString(dataInputStream);
                groupData.categoryId = NativeConnection.readInt(dataInputStream);
                groupData.label = NativeConnection.readString(dataInputStream);
                groupData.category = NativeConnection.readShort(dataInputStream);
                groupData.memberCount = NativeConnection.readShort(dataInputStream);
                groupData.capacity = NativeConnection.readShort(dataInputStream);
                groupData.passwordFlag = NativeConnection.readShort(dataInputStream);
                // Extended fields exist only in the new-server layout; on the old server they keep
                // their field defaults (columns 1, lastRow -1, empty lists, null items).
                if (GameConfig.newServer == 1) {
                    groupData.minLevel = NativeConnection.readShort(dataInputStream);
                    groupData.maxLevel = NativeConnection.readShort(dataInputStream);
                    groupData.memberCount2 = NativeConnection.readShort(dataInputStream);
                    groupData.colIndex = NativeConnection.readInt(dataInputStream);
                    groupData.activity = NativeConnection.readInt(dataInputStream);
                    groupData.columns = NativeConnection.readShort(dataInputStream);
                    groupData.lastRow = NativeConnection.readShort(dataInputStream);
                    groupData.flags = NativeConnection.readShort(dataInputStream);
                    groupData.createItem = NativeConnection.readItem(dataInputStream);
                    groupData.ownerItem = NativeConnection.readItem(dataInputStream);
                    // Each member item record is fixed: id, unique id, type byte, amount, two card
                    // ints, attack, defense, refine byte, star rating, then one int that is read
                    // only to advance the stream.
                    int itemCount = NativeConnection.readInt(dataInputStream);
                    for (int i2 = 0; i2 < itemCount; i2++) {
                        int itemId = NativeConnection.readInt(dataInputStream);
                        int uniqueId = NativeConnection.readInt(dataInputStream);
                        byte itemType = NativeConnection.readByte(dataInputStream);
                        short amount = NativeConnection.readShort(dataInputStream);
                        int[] slotCards = new int[2];
                        for (int i3 = 0; i3 < 2; i3++) {
                            slotCards[i3] = NativeConnection.readInt(dataInputStream);
                        }
                        short attack = NativeConnection.readShort(dataInputStream);
                        short defense = NativeConnection.readShort(dataInputStream);
                        byte refineLevel = NativeConnection.readByte(dataInputStream);
                        short starRating = NativeConnection.readShort(dataInputStream);
                        // Consumed and discarded to stay aligned with the next record.
                        NativeConnection.readInt(dataInputStream);
                        ShopItem shopItem = new ShopItem(itemId, uniqueId, itemType, amount);
                        ItemCategory itemCategory = NativeConnection.getItemCategory(itemId);
                        shopItem.setItemName(itemCategory.name);
                        shopItem.setComments(itemCategory.description);
                        shopItem.setCategory(itemCategory.category);
                        shopItem.setOptionFlags(itemCategory.flags);
                        shopItem.setPrice(itemCategory.level);
                        // Non-plain items are stored one per entry with their card, attack,
                        // defense, refine and star data; plain items keep the stacked amount as
                        // their count and ignore those fields.
                        if (!shopItem.isPlainItem()) {
                            shopItem.setSlotCards(slotCards);
                            shopItem.setAttack(attack);
                            shopItem.setDefense(defense);
                            shopItem.setRefineLevel(refineLevel);
                            shopItem.setCount(1);
                            shopItem.setStarRating(starRating);
                        } else {
                            shopItem.setCount(amount);
                        }
                        // Event items keep the wire attack value even when they are plain items.
                        if (shopItem.isEvent()) {
                            shopItem.setAttack(attack);
                        }
                        groupData.memberList.add(shopItem);
                    }
                    // The invite list is always padded to exactly five entries: slots at or past
                    // the sent count get an empty ShopItem and read nothing from the stream. For
                    // example a count of 2 reads two items and appends three blanks. A count above
                    // five reads only five items, which would leave the extra records unread.
                    int inviteCount = NativeConnection.readInt(dataInputStream);
                    for (int i4 = 0; i4 < 5; i4++) {
                        if (inviteCount == 0 || inviteCount <= i4) {
                            groupData.inviteList.add(new ShopItem());
                        } else {
                            ShopItem invite = NativeConnection.readItem(dataInputStream);
                            groupData.inviteList.add(invite);
                        }
                    }
                    // Each blocked entry is itself a list of Integer ids, each prefixed by its own
                    // count.
                    int blockedCount = NativeConnection.readInt(dataInputStream);
                    for (int i5 = 0; i5 < blockedCount; i5++) {
                        List arrayList = new ArrayList<>();
                        int idCount = NativeConnection.readInt(dataInputStream);
                        for (int i6 = 0; i6 < idCount; i6++) {
                            arrayList.add(Integer.valueOf(NativeConnection.readInt(dataInputStream)));
                        }
                        groupData.blocked.add(arrayList);
                    }
                    int cacheCount = NativeConnection.readInt(dataInputStream);
                    for (int i7 = 0; i7 < cacheCount; i7++) {
                        groupData.cacheC.add(Integer.valueOf(NativeConnection.readInt(dataInputStream)));
                    }
                }
                list.add(groupData);
            }
        } catch (Exception e) {
            CrashReporter.report(e);
        }
    }

    /**
     * Dismisses the dialog by forwarding a touch to it, only when it is already showing.
     */
    private void closeDialogIfOpen() {
        if (this.dialog.isShowing()) {
            this.dialog.handleTouch();
        }
    }

    /**
     * Builds the candidate list for agency step 1 from the five quick-set slots plus filtered
     * event inventory items. The list is always cleared, and stays empty when the first render
     * slot's item id equals ownerId or when agencyStep is not 1.
     */
    private void refreshEquipList() {
        EquipState renderParams = GuildInfo.getInstance().getRenderParams();
        this.candidateItems.clear();
        if (((EquipState.EquipSlot) renderParams.getSlots().get(0)).itemId == this.ownerId) {
            return;
        }
        this.count = 0;
        this.colIndex = 0;
        if (this.agencyStep == 1) {
            NativeUImanager.gotoFrame("/ui/equip3.dat", 12);
            this.equipScroll.setParts("/ui/equip3.dat", "scroll_hit", "scroll_viewport", "scroll_singlesize", "scroll_icon", "scroll_holder", "scroll_bar_hit");
            this.equipScroll.setup(5, ScrollPanel.TouchMode.TOUCH_UP);
            this.candidateItems.clear();
            ArrayList arrayList = new ArrayList();
            // Slots are added in the fixed order up, left, center, right, down; the loop below
            // relies on this order to assign slot numbers.
            arrayList.add(new ShopItem(NativeConnection.getItemCategory(Apostoria.getInstance().currentSet().getSlot(Apostoria.PosType.POS_UP.ordinal()).itemId)));
            arrayList.add(new ShopItem(NativeConnection.getItemCategory(Apostoria.getInstance().currentSet().getSlot(Apostoria.PosType.POS_LEFT.ordinal()).itemId)));
            arrayList.add(new ShopItem(NativeConnection.getItemCategory(Apostoria.getInstance().currentSet().getSlot(Apostoria.PosType.POS_CENTER.ordinal()).itemId)));
            arrayList.add(new ShopItem(NativeConnection.getItemCategory(Apostoria.getInstance().currentSet().getSlot(Apostoria.PosType.POS_RIGHT.ordinal()).itemId)));
            arrayList.add(new ShopItem(NativeConnection.getItemCategory(Apostoria.getInstance().currentSet().getSlot(Apostoria.PosType.POS_DOWN.ordinal()).itemId)));
            int i = 0;
            for (Object entry : arrayList) {
                ShopItem shopItem = (ShopItem) entry;
                if (shopItem != null) {
                    // empty slots are skipped without advancing the slot index
                    if (shopItem.getItemId() == 0) {
                        continue;
                    }
                    shopItem.setVariant(0);
                    shopItem.setSlotNum((short) i);
                    shopItem.setAttack((short) Apostoria.getInstance().currentSet().getSlot(i).value);
                    this.candidateItems.add(shopItem);
                }
                i++;
            }
            // Inventory filtered with (4, 2) contributes only its event items, after the set
            // items.
            for (ShopItem shopItem2 : (Vector<ShopItem>) ItemInventory.getInstance().getFilteredItems(4, 2)) {
                if (shopItem2.isEvent()) {
                    this.candidateItems.add(shopItem2);
                }
            }
        }
    }

    /**
     * Password input for joining the highlighted group; does nothing while group chat is active.
     */
    private void handleSearchInput() {
        if (isGroupChatActive()) {
            return;
        }
        NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 2);
        int touchCount = NativeUImanager.updateTouchParts("/ui/group_menu_sub.dat");
        int i = 0;
        while (true) {
            // Touch data comes in pairs of part name and touch phase, so the index advances by two
            // and only "DOWN" phases act.
            if (i >= touchCount) {
                break;
            }
            String str = NativeUImanager.touchNames[i];
            if (NativeUImanager.touchNames[i + 1].equals("DOWN")) {
                if (str.equals("dialog_input_hit")) {
                    ISFramework.moveToPart(i);
                    // Opens text entry seeded with the current input, limited to the draft's
                    // maxInputLength (4 characters).
                    TextInput.openInput(this.inputText, 0, 2, this.groupDraft.maxInputLength);
                    break;
                }
                if (str.equals("dialog_button_hit0")) {
                    // Confirm does nothing on an empty password.
                    if (this.inputText.length() > 0) {
                        ISFramework.moveToPart(i);
                        synchronized (this.groupEntries) {
                            // The selected index is checked against the list under its lock, since
                            // the list may be reloaded while the menu runs; a stale index leaves
                            // the state unchanged.
                            if (this.groupEntries.size() > this.selectedIndex3) {
                                requestJoinGroup(((GroupEntry) this.groupEntries.get(this.selectedIndex3)).groupId, this.inputText);
                                this.state = GroupState.S_ENTER_CHECK;
                            }
                        }
                    }
                    break;
                } else if (str.equals("dialog_button_hit1")) {
                    ISFramework.moveToPart(i);
                    this.currentState = GroupState.S_SEARCH_LIST;
                    this.state = this.currentState;
                    break;
                }
            }
            i += 2;
        }
        // The closing frame depends on the alt-frames setting and is set on every pass, whether or
        // not a button was hit.
        if (GameConfig.useAltFrames == 1) {
            NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 10);
        } else {
            NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 4);
        }
    }

    /**
     * Agency dialog: step 1 rebuilds candidateItems from the filled quick-set slots followed by
     * inventory items with any card slot set and a positive slot number; step 2 shows the frame
     * for the currently selected candidate. Nothing happens when the first render slot holds
     * ownerId.
     */
    private void openAgencyDialog() {
        Vector slots = GuildInfo.getInstance().getRenderParams().getSlots();
        int frame = 0;
        if (((EquipState.EquipSlot) slots.get(0)).itemId != this.ownerId) {
            int step = this.agencyStep;
            if (step == 1) {
                this.count = 0;
                this.colIndex = 0;
                this.candidateItems.clear();
                NativeUImanager.gotoFrame("/ui/equip3.dat", 12);
                this.equipScroll.setParts("/ui/equip3.dat", "scroll_hit", "scroll_viewport", "scroll_singlesize", "scroll_icon", "scroll_holder", "scroll_bar_hit");
                this.equipScroll.setup(5, ScrollPanel.TouchMode.TOUCH_UP);
                List arrayList = new ArrayList<>();
                // candidateItems is briefly the filtered inventory so the card check below can
                // scan it; it is replaced by the combined list at the end.
                this.candidateItems = ItemInventory.getInstance().getFilteredItems(3, 0);
                ArrayList arrayList2 = new ArrayList();
                arrayList2.add(new ShopItem(NativeConnection.getItemCategory(Apostoria.getInstance().currentSet().getSlot(Apostoria.PosType.POS_UP.ordinal()).itemId)));
                arrayList2.add(new ShopItem(NativeConnection.getItemCategory(Apostoria.getInstance().currentSet().getSlot(Apostoria.PosType.POS_LEFT.ordinal()).itemId)));
                arrayList2.add(new ShopItem(NativeConnection.getItemCategory(Apostoria.getInstance().currentSet().getSlot(Apostoria.PosType.POS_CENTER.ordinal()).itemId)));
                arrayList2.add(new ShopItem(NativeConnection.getItemCategory(Apostoria.getInstance().currentSet().getSlot(Apostoria.PosType.POS_RIGHT.ordinal()).itemId)));
                arrayList2.add(new ShopItem(NativeConnection.getItemCategory(Apostoria.getInstance().currentSet().getSlot(Apostoria.PosType.POS_DOWN.ordinal()).itemId)));
                int i2 = 0;
                for (Object entry : arrayList2) {
                    ShopItem shopItem = (ShopItem) entry;
                    if (shopItem != null) {
                        // empty slots are skipped without advancing the slot index
                        if (shopItem.getItemId() == 0) {
                            continue;
                        }
                        shopItem.setVariant(0);
                        shopItem.setSlotNum((short) i2);
                        shopItem.setAttack((short) Apostoria.getInstance().currentSet().getSlot(i2).value);
                        arrayList.add(shopItem);
                    }
                    i2++;
                }
                for (ShopItem shopItem2 : (List<ShopItem>) this.candidateItems) {
                    int[] slotCards = shopItem2.getSlotCards();
                    // Keeps only items carrying at least one card and a slot number above zero.
                    if ((slotCards[0] > 0 || slotCards[1] > 0) && shopItem2.getSlotNum() > 0) {
                        arrayList.add(shopItem2);
                    }
                }
                this.candidateItems = arrayList;
                return;
            }
            if (step == 2) {
                // Needs count to index a valid candidate; an empty list or out-of-range count
                // throws here.
                short slotNum = ((ShopItem) this.candidateItems.get(this.count)).getSlotNum();
                // slot numbers above 2 fall back to the first agency frame
                if (slotNum <= 2) {
                    frame = slotNum;
                }
                // Frame is slot number plus 4 for slots 0 to 2, and 4 for any higher slot; for
                // example slot 2 gives frame 6 and slot 5 gives frame 4.
                frame += 4;
                NativeUImanager.gotoFrame("/ui/equip3.dat", frame);
            }
        }
    }

    /**
     * Join confirmation for the highlighted group: groups without a password are requested at once
     * and move to the check state, otherwise input moves to the password state. The dialog buttons
     * are checked first; on the new server the trade-menu buttons are also checked and act the
     * same way.
     */
    private void handleJoinInput() {
        int touchCount = NativeUImanager.updateTouchParts("/ui/group_menu_sub.dat");
        for (int i = 0; i < touchCount; i += 2) {
            String str = NativeUImanager.touchNames[i];
            if (NativeUImanager.touchNames[i + 1].equals("DOWN")) {
                if (str.equals("dialog_button_hit0")) {
                    ISFramework.moveToPart(i);
                    synchronized (this.groupEntries) {
                        if (this.groupEntries.size() > this.selectedIndex3) {
                            GroupEntry groupData = (GroupEntry) this.groupEntries.get(this.selectedIndex3);
                            if (groupData.passwordFlag == 0) {
                                if (GameConfig.newServer == 1) {
                                    NativeConnection.requestGroupJoinNew(groupData.groupId, "");
                                } else {
                                    NativeConnection.requestGroupJoin(groupData.groupId, "");
                                }
                                this.state = GroupState.S_ENTER_CHECK;
                            } else {
                                this.state = GroupState.S_ENTER_INPUT_PASS;
                            }
                        }
                    }
                    break;
                }
                if (str.equals("dialog_button_hit1")) {
                    ISFramework.moveToPart(i);
                    this.currentState = GroupState.S_SEARCH_LIST;
                    this.state = this.currentState;
                    // On the new server, going back also closes the extra selection and the open
                    // flag.
                    if (GameConfig.newServer == 1) {
                        this.extraSelectActive = false;
                        this.isOpen = false;
                    }
                    break;
                }
            }
        }
        if (GameConfig.newServer == 1) {
            int tradeTouchCount = NativeUImanager.updateTouchParts("/ui/group_trade_menu.dat");
            for (int i2 = 0; i2 < tradeTouchCount; i2 += 2) {
                String str2 = NativeUImanager.touchNames[i2];
                if (NativeUImanager.touchNames[i2 + 1].equals("DOWN")) {
                    if (str2.equals("button_hit0")) {
                        ISFramework.moveToPart(i2);
                        synchronized (this.groupEntries) {
                            if (this.groupEntries.size() > this.selectedIndex3) {
                                GroupEntry groupData2 = (GroupEntry) this.groupEntries.get(this.selectedIndex3);
                                if (groupData2.passwordFlag == 0) {
                                    // Always true inside this block, so only the new-server
                                    // request is sent here.
                                    if (GameConfig.newServer == 1) {
                                        NativeConnection.requestGroupJoinNew(groupData2.groupId, "");
                                    } else {
                                        NativeConnection.requestGroupJoin(groupData2.groupId, "");
                                    }
                                    this.state = GroupState.S_ENTER_CHECK;
                                } else {
                                    this.state = GroupState.S_ENTER_INPUT_PASS;
                                }
                            }
                        }
                        return;
                    }
                    if (str2.equals("button_hit1")) {
                        ISFramework.moveToPart(i2);
                        this.currentState = GroupState.S_SEARCH_LIST;
                        this.state = this.currentState;
                        return;
                    }
                }
            }
        }
    }

    /**
     * Shows a four-line confirmation of the player's current equipment, looked up by the stat
     * values 2, 0, 1 and 5 in that order. Missing items show the "none" string. Skipped when the
     * first render slot holds ownerId.
     */
    private void showTradeAgencyCheck() {
        EquipState renderParams = GuildInfo.getInstance().getRenderParams();
        this.candidateItems.clear();
        if (((EquipState.EquipSlot) renderParams.getSlots().get(0)).itemId == this.ownerId) {
            return;
        }
        this.count = 0;
        this.colIndex = 0;
        ArrayList arrayList = new ArrayList();
        arrayList.add(ItemInventory.getInstance().findItem(PlayerActor.getInstance2().getStat(2)));
        arrayList.add(ItemInventory.getInstance().findItem(PlayerActor.getInstance2().getStat(0)));
        arrayList.add(ItemInventory.getInstance().findItem(PlayerActor.getInstance2().getStat(1)));
        arrayList.add(ItemInventory.getInstance().findItem(PlayerActor.getInstance2().getStat(5)));
        String[] strArr = new String[4];
        for (int i2 = 0; i2 < 4; i2++) {
            if (arrayList.get(i2) == null) {
                strArr[i2] = ISFramework.getString("group_menu_trade_agency_equips_none");
            } else {
                strArr[i2] = ((ShopItem) arrayList.get(i2)).getShortName();
            }
        }
        // Records that the dialog shows four labelled lines.
        this.countH = 4;
        this.dialog.showInputsWithLabels(ISFramework.getFormattedStringArray("group_menu_trade_agency_equips_check", strArr[0], strArr[1], strArr[2], strArr[3]),
                ISFramework.getString("next"), ISFramework.getString("back"));
    }

    /**
     * Create confirmation. The old server uses only the plain dialog. On the new server, non-trade
     * categories (category other than 3) and trade mode 0 use the dialog, and other trade modes
     * use the trade menu. Confirm reloads settings 46 and 47 into tradeData, fills an empty name
     * with the default title, and sends a copy of the draft so later edits do not alter what was
     * sent.
     */
    private void handleMenuInput() {
        if (isGroupChatActive()) {
            return;
        }
        if (GameConfig.newServer != 1) {
            int touchCount = NativeUImanager.updateTouchParts("/ui/group_menu_sub.dat");
            for (int i = 0; i < touchCount; i += 2) {
                String str = NativeUImanager.touchNames[i];
                if (NativeUImanager.touchNames[i + 1].equals("DOWN")) {
                    if (str.equals("dialog_button_hit0")) {
                        ISFramework.moveToPart(i);
                        // Always false inside this branch, so the old server never validates the
                        // name here.
                        if (GameConfig.newServer == 1) {
                            this.tradeData.multiplier = SettingsManager.getInstance().readSetting(46);
                            this.tradeData.pending = SettingsManager.getInstance().readSetting(47);
                            // A defaulted name is sent without validation; a typed name must pass
                            // isValidName, or an error is logged to chat and the state moves to
                            // the member list.
                            if (this.groupDraft.name.length() == 0) {
                                this.groupDraft.name = String.format(ISFramework.getString("group_title_default"), PlayerActor.getInstance2().getName3());
                                sendTradeSettings(this.groupDraft.copy());
                                return;
                            }
                            if (isValidName(this.groupDraft.name)) {
                                sendTradeSettings(this.groupDraft.copy());
                                return;
                            } else {
                                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("group_err_title"));
                                this.state = GroupState.S_MEMBERLIST;
                                return;
                            }
                        }
                        if (this.groupDraft.name.length() == 0) {
                            this.groupDraft.name = String.format(ISFramework.getString("group_title_default"), PlayerActor.getInstance2().getName3());
                        }
                        sendTradeSettings(this.groupDraft.copy());
                        return;
                    }
                    if (str.equals("dialog_button_hit1")) {
                        ISFramework.moveToPart(i);
                        this.currentState = GroupState.S_CREATE_SETTING;
                        this.state = this.currentState;
                        return;
                    }
                }
            }
            return;
        }
        if (this.groupDraft.category != 3) {
            int touchCount2 = NativeUImanager.updateTouchParts("/ui/group_menu_sub.dat");
            for (int i2 = 0; i2 < touchCount2; i2 += 2) {
                String str2 = NativeUImanager.touchNames[i2];
                if (NativeUImanager.touchNames[i2 + 1].equals("DOWN")) {
                    if (str2.equals("dialog_button_hit0")) {
                        ISFramework.moveToPart(i2);
                        this.tradeData.multiplier = SettingsManager.getInstance().readSetting(46);
                        this.tradeData.pending = SettingsManager.getInstance().readSetting(47);
                        if (this.groupDraft.name.length() == 0) {
                            this.groupDraft.name = String.format(ISFramework.getString("group_title_default"), PlayerActor.getInstance2().getName3());
                            sendTradeSettings(this.groupDraft.copy());
                            return;
                        }
                        if (isValidName(this.groupDraft.name)) {
                            sendTradeSettings(this.groupDraft.copy());
                            return;
                        } else {
                            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("group_err_title"));
                            this.state = GroupState.S_MEMBERLIST;
                            return;
                        }
                    }
                    if (str2.equals("dialog_button_hit1")) {
                        ISFramework.moveToPart(i2);
                        this.currentState = GroupState.S_CREATE_SETTING;
                        this.state = this.currentState;
                        return;
                    }
                }
            }
            return;
        }
        if (this.tradeData.tradeMode == 0) {
            int touchCount3 = NativeUImanager.updateTouchParts("/ui/group_menu_sub.dat");
            for (int i3 = 0; i3 < touchCount3; i3 += 2) {
                String str3 = NativeUImanager.touchNames[i3];
                if (NativeUImanager.touchNames[i3 + 1].equals("DOWN")) {
                    if (str3.equals("dialog_button_hit0")) {
                        ISFramework.moveToPart(i3);
                        this.tradeData.multiplier = SettingsManager.getInstance().readSetting(46);
                        this.tradeData.pending = SettingsManager.getInstance().readSetting(47);
                        if (this.groupDraft.name.length() == 0) {
                            this.groupDraft.name = String.format(ISFramework.getString("group_title_default"), PlayerActor.getInstance2().getName3());
                            sendTradeSettings(this.groupDraft.copy());
                            return;
                        }
                        if (isValidName(this.groupDraft.name)) {
                            sendTradeSettings(this.groupDraft.copy());
                            return;
                        } else {
                            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("group_err_title"));
                            this.state = GroupState.S_MEMBERLIST;
                            return;
                        }
                    }
                    if (str3.equals("dialog_button_hit1")) {
                        ISFramework.moveToPart(i3);
                        // In trade mode 0, going back returns to the normal trade step rather than
                        // to creation settings.
                        this.state = GroupState.S_TRADE_NORMAL;
                        return;
                    }
                }
            }
            return;
        }
        // An open dialog takes all touches until it closes.
        if (this.dialog.isShowing()) {
            this.dialog.handleTouch();
            return;
        }
        int touchCount4 = NativeUImanager.updateTouchParts("/ui/group_trade_menu.dat");
        for (int i4 = 0; i4 < touchCount4; i4 += 2) {
            String str4 = NativeUImanager.touchNames[i4];
            if (NativeUImanager.touchNames[i4 + 1].equals("DOWN")) {
                if (str4.equals("button_hit0")) {
                    ISFramework.moveToPart(i4);
                    this.tradeData.multiplier = SettingsManager.getInstance().readSetting(46);
                    this.tradeData.pending = SettingsManager.getInstance().readSetting(47);
                    if (this.groupDraft.name.length() == 0) {
                        this.groupDraft.name = String.format(ISFramework.getString("group_title_default"), PlayerActor.getInstance2().getName3());
                        sendTradeSettings(this.groupDraft.copy());
                        return;
                    }
                    if (isValidName(this.groupDraft.name)) {
                        sendTradeSettings(this.groupDraft.copy());
                        return;
                    } else {
                        ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("group_err_title"));
                        this.state = GroupState.S_MEMBERLIST;
                        return;
                    }
                }
                if (str4.equals("button_hit1")) {
                    ISFramework.moveToPart(i4);
                    if (GameConfig.newServer == 1) {
                        if (this.groupDraft.category == 3) {
                            int tradeMode = this.tradeData.tradeMode;
                            // Going back returns to the setting screen of the current trade mode;
                            // any other mode keeps the state unchanged.
                            if (tradeMode == 1) {
                                this.state = GroupState.S_TRADE_SELECT;
                                return;
                            } else if (tradeMode == 2) {
                                this.state = GroupState.S_TRADE_AGENCY;
                                return;
                            } else {
                                if (tradeMode == 3) {
                                    this.state = GroupState.S_TRADE_ORDER;
                                    return;
                                }
                                return;
                            }
                        }
                        ISFramework.moveToPart(i4);
                        this.currentState = GroupState.S_CREATE_SETTING;
                        this.state = this.currentState;
                        return;
                    }
                    ISFramework.moveToPart(i4);
                    this.currentState = GroupState.S_CREATE_SETTING;
                    this.state = this.currentState;
                    return;
                }
            }
        }
    }
}
