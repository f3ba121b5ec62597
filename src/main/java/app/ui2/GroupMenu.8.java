package app.ui2;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import app.config.GameConfig;
import app.input.TextInput;
import app.player.PlayerActor;
import app.skill.EquipState;
import app.skill.GuildInfo;
import app.skill.ItemInventory;
import app.skill.ShopItem;
import app.ui.ChatLogView;
import app.ui.ColorPolygon;
import app.ui.GlTextRenderer;
import app.ui.PolygonList;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GroupMenu extends Screen {
    public static boolean equipActive = false;
    private GroupState state;
    private int menuFrame;
    private String inputText;
    private int selectedIndex3;
    private short categoryIndex;
    private short passFilter;
    private String blacklistName;
    private int ownerId;
    public final String[] categoryNames = {ISFramework.getString("group_category_all"), ISFramework.getString("group_category_idle"),
            ISFramework.getString("group_category_party"), ISFramework.getString("group_category_trade"),
            ISFramework.getString("group_category_guild")};//0 全体　1 放置　2 PT　3 BT　4 ギルド
    public final String[] passLabels = {ISFramework.getString("group_pass_none"), ISFramework.getString("group_pass_either"),
            ISFramework.getString("group_pass_only")};
    private ItemDragIcon animator = new ItemDragIcon();
    private List history = new ArrayList<>();
    private int itemIndex;
    private int mode;
    private int confirmFlag;
    private List candidateItems;
    private int cursor3;
    private boolean descOpen;
    private boolean detailOpen;
    private boolean isOpen;
    private boolean extraSelectActive;
    private boolean agencyOpen;
    private boolean cancelFlag;
    private boolean dirty;
    private int nameLimit;
    private PopupDialog dialog;
    private TradeData tradeData;
    private TradeData groupDraft;
    private ScrollPanel memberScroll;
    private PolygonList polygonList;
    private ColorPolygon ssaRenderer;
    private final List groupEntries;
    private ItemMenuDialog agencyMenu;
    private ScrollPanel equipScroll;

    /**
     * The transitions that step by ordinal depend on this declaration order, so inserting or
     * reordering constants changes which screen a trade mode opens.
     */
    private enum GroupState {
        S_INIT,//0
        S_NON_GROUP,//1
        S_CREATE_SETTING,
        S_CREATE_PASS,//3
        S_CREATE_MEMBER,//4
        S_DECISION,//5
        S_SETTING_CHECK,//6
        S_CREATE_SUCCESS,//7
        S_CREATE_FAIL,//8
        S_SEARCH,//9
        S_SEARCH_LIST,//10
        S_TRADE_NORMAL,
        S_TRADE_SELECT,//12
        S_TRADE_AGENCY,
        S_TRADE_ORDER,//14
        S_ENTER_ROOM,
        S_ENTER_INPUT_PASS,
        S_ENTER_CHECK,
        S_MEMBERLIST,
        S_SETTING_CHANGE,//19
        S_SETTING_PASS,//20
        S_SETTING_CHANGE_MEMBER,
        S_MEMBER_TARGET,
        S_INVITE_GROUP,
        S_TRADE_CONFIRM
    }


    /**
     * Trade room state. copy() is a shallow clone, so lists and arrays are shared between copies.
     */
    public class TradeData extends GroupBase implements Cloneable {
        /**
         * The item grid always has 4 cells, while itemSlots and altItems each hold 3 entries.
         */
        public final int slotCount = 4;//アイテムマス数(固定)
        public short activeSlot;//選択アイテムのインデックス
        public short activeSubSlot;
        public int tradeMode;
        public List leftItems;
        public List rightItems;
        public int cost;
        public int confirmed;
        public int multiplier;
        public int selectedSlot;
        public int pending;
        public List equipList;
        public List candidates;
        public String message;
        public ShopItem[] itemSlots;
        public ShopItem[] altItems;

        public TradeData() {
            this.activeSlot = 0;
            this.activeSubSlot = 0;
            this.tradeMode = 0;
            this.leftItems = new ArrayList();
            this.rightItems = new ArrayList();
            this.cost = 0;
            this.confirmed = 0;
            // The multiplier starts at 1, not 0.
            this.multiplier = 1;
            // -1 means no slot is selected.
            this.selectedSlot = -1;
            this.pending = 0;
            this.equipList = new ArrayList();
            this.candidates = new ArrayList();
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
                return (TradeData) this.clone();
            } catch (CloneNotSupportedException e) {
                // Cannot happen while this class implements Cloneable, but callers would receive
                // null.
                return null;
            }
        }
    }

    public class GroupEntry extends GroupBase {
        public ShopItem ownerItem;
        public ShopItem createItem;
        public short minLevel = 0;
        public short maxLevel = 0;
        public int memberCount2 = 0;
        public int colIndex = 0;
        public int activity = 0;
        public int columns = 1;
        public int lastRow = -1;
        public int flags = 0;
        public List memberList;
        public List inviteList;
        public List blocked;
        public List cacheC;
        public int groupId = 0;
        public int categoryId = 0;
        public String label;
        public short memberCount = 0;
        public short height = 0;

        public GroupEntry() {
            this.memberList = new ArrayList();
            this.inviteList = new ArrayList();
            this.blocked = new ArrayList();
            this.cacheC = new ArrayList();
            this.label = "";
        }
    }

    /**
     * Shared room settings. Capacity is kept within minCount..maxCount (1..24) by the edit
     * buttons, and new or reset rooms start at category 1 with full capacity.
     */
    public abstract class GroupBase {
        public final short minCount = 1;
        public final short maxCount = 24;
        private final int baseWidth = 16;
        private final int baseHeight = 16;
        public final int rowHeight = 20;
        private final int iconSize = 32;
        public String name;
        public short category;
        public short capacity;

        public GroupBase() {
            this.name = "";
            // Category 1 is the first value a room can take. 0 means "all" and is used only for
            // searching.
            this.category = 1;
            this.capacity = maxCount;
        }

        public void reset2() {
            this.name = "";
            this.category = 1;
            this.capacity = this.maxCount;
        }

        /**
         * The new group system uses a 32 px row. Everything else uses 16.
         */
        public int getRowHeight() {
            if (GameConfig.newGroupSystem == 1) {
                return 32;
            }
            int displayType = GameConfig.displayType;
            return 16;
        }
    }
    /**
     * Clears every sub-dialog flag so the next screen starts with no panel open.
     */
    private void resetFlags() {
        descOpen = false;
        detailOpen = false;
        isOpen = false;
        extraSelectActive = false;
        agencyOpen = false;
        cancelFlag = false;
    }

    /**
     * Draws the settings summary, then the sub-menu and any open popup on top of it.
     */
    private void currentSet() {
        getIgnite();
        ssaRenderer.draw();
        NativeUImanager.drawSsaOne("/ui/group_menu_sub.dat");
        if (dialog.isShowing()) {
            dialog.drawWithInput();
        }

    }

    private void handleMenuInput2() {
        int touchedParts = NativeUImanager.updateTouchParts("/ui/group_menu.dat");

        // touchNames holds pairs of part name and touch type, so the loop steps by 2. Only DOWN
        // events act, and the first hit ends the pass.
        for (int i = 0; i < touchedParts; i += 2) {
            String partName = NativeUImanager.touchNames[i];
            String touchType = NativeUImanager.touchNames[i + 1];

            if (touchType.equals("DOWN")) {

                if (partName.equals("menu_button_hit0")) {
                    ISFramework.moveToPart(i);
                    state = GroupState.S_SEARCH;
                    return;
                }

                if (partName.equals("menu_button_hit1")) {
                    ISFramework.moveToPart(i);
                    state = GroupState.S_CREATE_SETTING;
                    return;
                }
                if(partName.equals("button_hit0")) {
                    ISFramework.moveToPart(i);
                    reset();
                    return;
                }
            }

        }

    }

    private void loadItemList() {//装備リスト

        // The list is cleared again after the scroll setup below, so the result holds only items
        // from this pass.
        candidateItems.clear();

        // The static flag tells other screens that the equipment picker is open.
        equipActive = true;

        dirty = true;
        NativeUImanager.gotoFrame("/ui/equip3.dat", 12);
        equipScroll.setParts("/ui/equip3.dat", "scroll_hit", "scroll_viewport", "scroll_singlesize", "scroll_icon", "scroll_holder", "scroll_bar_hit");
        // The equipment list shows 5 rows and selects on touch release.
        equipScroll.setup(5, ScrollPanel.TouchMode.TOUCH_UP);

        candidateItems.clear();
        ArrayList items = new ArrayList();
        // Stat indexes 0, 1, 2 and 5 pick the equipped items to offer. Missing items (null) and
        // items with more than one slot are dropped.
        items.add(ItemInventory.getInstance().findItem(PlayerActor.getInstance2().getStat(0)));
        items.add(ItemInventory.getInstance().findItem(PlayerActor.getInstance2().getStat(1)));
        items.add(ItemInventory.getInstance().findItem(PlayerActor.getInstance2().getStat(2)));
        items.add(ItemInventory.getInstance().findItem(PlayerActor.getInstance2().getStat(5)));

        Iterator iterator = items.iterator();

        while (iterator.hasNext()) {
            ShopItem item = (ShopItem) iterator.next();
            if (item != null && item.getSlotNum() <= 1) {
                candidateItems.add(item);
            }
        }

    }

    private void getExtras() {
        getIgnite();
        ssaRenderer.draw();
        NativeUImanager.drawSsaOne("/ui/group_menu_sub.dat");
        // An empty field shows the input prompt instead of blank text.
        if (inputText.length() == 0) {
            GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_input"), "/ui/group_menu_sub.dat", "dialog_input_center");
        } else {
            GlTextRenderer.drawTextCenteredAtPart(inputText, "/ui/group_menu_sub.dat", "dialog_input_center");
        }

        GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_input_pass"), "/ui/group_menu_sub.dat", "dialog_title_center0");
        GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_dialog_pass"), "/ui/group_menu_sub.dat", "dialog_title_center1");

        GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_decision"), "/ui/group_menu_sub.dat", "dialog_button_center0");
        // With no password typed, the delete button text is drawn in the dimmed color, then the
        // color is reset to -1 so later text is not tinted.
        if (inputText.length() == 0) {
            GlTextRenderer.setTextColor(-6515564);
        }

        GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_delete"), "/ui/group_menu_sub.dat", "dialog_button_center1");
        GlTextRenderer.setTextColor(-1);
    }


    private void handleSearchInput2() {
        int touchedParts = NativeUImanager.updateTouchParts("/ui/group_menu.dat");

        for (int i = 0; i < touchedParts; i += 2) {
            String partName = NativeUImanager.touchNames[i];
            String touchType = NativeUImanager.touchNames[i + 1];

            if (touchType.equals("DOWN")) {
                if (partName.equals("menu_button_hit1")) {
                    ISFramework.moveToPart(i);
                    state = GroupState.S_CREATE_SETTING;
                    return;
                }

                if (partName.equals("button_hit1")) {
                    ISFramework.moveToPart(i);
                    // Maps the on-screen password filter to the request code. passFilter 0 sends
                    // 1, passFilter 1 sends 0, and anything else sends 2, so the passLabels index
                    // and the value sent to the server differ.
                    byte pass = 0;
                    short filter = this.passFilter;
                    if (filter == 0) {
                        pass = 1;
                    } else if (filter == 1) {
                        pass = 0;
                    } else {
                        pass = 2;
                    }
                    if (GameConfig.newGroupSystem == 1) {
                        NativeConnection.requestGroupListNew(this.categoryIndex, pass);
                    } else {
                        NativeConnection.requestGroupList(this.categoryIndex, pass);
                    }
                    state = GroupState.S_SEARCH_LIST;
                    return;
                }

                if (partName.equals("button_hit0")) {
                    ISFramework.moveToPart(i);
                    reset();
                    return;
                }

                if (partName.equals("anime_hit0")) {
                    ISFramework.moveToPart(i);
                    // Category cycles over all five names, including 0, because search may filter
                    // on "all": 0 minus one becomes 4.
                    if (--this.categoryIndex < 0) {
                        this.categoryIndex = (short) (this.categoryNames.length - 1);
                    }
                    return;
                }

                if (partName.equals("anime_hit1")) {
                    ISFramework.moveToPart(i);
                    if (++this.categoryIndex >= this.categoryNames.length) {
                        this.categoryIndex = 0;
                    }
                    return;
                }

                if (partName.equals("anime_hit2")) {
                    ISFramework.moveToPart(i);
                    // The password filter cycles through the three passLabels the same way.
                    if (--this.passFilter < 0) {
                        this.passFilter = (short) (this.passLabels.length - 1);
                    }
                    return;
                }

                if (partName.equals("anime_hit3")) {
                    ISFramework.moveToPart(i);
                    if (++this.passFilter >= this.passLabels.length) {
                        this.passFilter = 0;
                    }
                    return;
                }
            }
        }
    }

    private void selectFrame() {
        // Frame 4 is the sub-menu without the extended menu. Frame 10 is used unless a trade room
        // needs a trade-mode frame: modes 1 to 3 use frames 7, 8 and 9 to 11.
        if (GameConfig.extendedGroupMenu == 1) {
            if (GameConfig.newGroupSystem == 1) {
                if (tradeData.category == 3) {
                    switch (tradeData.tradeMode) {
                        case 0:
                            NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 10);
                            break;
                        case 1:
                            NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 7);
                            break;
                        case 2:
                            NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 8);
                            break;
                        case 3:
                            // In order mode, sub-slots 0 and 2 also open their pickers. Any other
                            // sub-slot value changes no frame.
                            switch (tradeData.activeSubSlot) {
                                case 0:
                                    NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 9);
                                    openColorDialog();
                                    break;
                                case 1:
                                    NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 10);
                                    break;
                                case 2:
                                    NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 11);
                                    openSlotDialog();
                            }
                            break;
                        default:
                            NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 10);
                            break;
                    }
                } else {
                    NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 10);
                }
            } else {
                NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 10);
            }
        } else {
            NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 4);
        }
        // The outline polygons are loaded again after each frame change, so shadows follow the new
        // layout.
        this.polygonList.loadLines("/ui/group_menu_sub.dat", 255, 255, 255, 255);
    }

    private void getIgnite() {
        drawSearchMenu();
        NativeUImanager.drawSsaOne("/ui/arrow_anime1.dat");
        NativeUImanager.drawSsaOne("/ui/arrow_anime2.dat");
        polygonList.drawShadows();

        GlTextRenderer.drawTextAtPart(ISFramework.getString("group_room_name"), "/ui/group_menu.dat", "setting_str0");
        GlTextRenderer.drawTextAtPart(ISFramework.getString("group_category"), "/ui/group_menu.dat", "setting_str1");
        GlTextRenderer.drawTextAtPart(ISFramework.getString("group_password"), "/ui/group_menu.dat", "setting_str2");

        // A stored password replaces the "setting" label on the button, so a set password is
        // visible on the summary.
        if (groupDraft.message.length() == 0) {
            GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_setting"), "/ui/group_menu.dat", "setting_button_center0");
        } else {
            GlTextRenderer.drawTextCenteredAtPart(groupDraft.message, "/ui/group_menu.dat", "setting_button_center0");
        }
        GlTextRenderer.drawTextAtPart(ISFramework.getString("group_setting_people"), "/ui/group_menu.dat", "setting_str3");


        if (groupDraft.name.length() == 0) {
            GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_input"), "/ui/group_menu.dat", "name_center");
        } else {
            if (GameConfig.newGroupSystem == 1) {
                int[] point = NativeUImanager.getPartsPosition("/ui/group_menu.dat", "name_str");
                animator.setPosition(point);
                animator.setText(groupDraft.name);
                // The scrolling text is used only when the name is wider than nameLimit. Shorter
                // names are drawn centered.
                if (animator.needsScroll(nameLimit)) {
                    animator.draw();
                } else {
                    GlTextRenderer.drawTextCenteredAtPart(groupDraft.name, "/ui/group_menu.dat", "name_center");
                }
            } else {
                GlTextRenderer.drawTextCenteredAtPart(groupDraft.name, "/ui/group_menu.dat", "name_center");
            }
        }

        // category indexes categoryNames directly, so it must stay within 0 to 4.
        GlTextRenderer.drawTextCenteredAtPart(categoryNames[groupDraft.category], "/ui/group_menu.dat", "category_center");
        // Shows capacity against maxCount, each padded to two digits, for example " 8 / 24".
        GlTextRenderer.drawTextCenteredAtPart(String.format("%1$2d / %2$2d", groupDraft.capacity, groupDraft.maxCount), "/ui/group_menu.dat", "people_center");

        GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_create"), "/ui/group_menu.dat", "button_center1");
    }

    private void handleEntryList() {
        // While the popup is open it takes all touches, so the list and the buttons ignore input.
        if (dialog.isShowing()) {
            dialog.handleTouch();
            return;
        }

        // The scroll panel is sized to the current entry count before any selection is read.
        memberScroll.handleTouchFull(groupEntries.size());

        if (memberScroll.isChanged()) {
            int scrollIndex = memberScroll.getSelectedIndex();

            // The entry list is also filled from outside this screen, so reads happen under its
            // lock.
            synchronized (groupEntries) {
                if (groupEntries.size() > selectedIndex3) {
                    GroupEntry entry = (GroupEntry) groupEntries.get(scrollIndex);
                    // Only rooms below capacity can be entered. A full room leaves the state
                    // unchanged and posts an error line to the chat log instead.
                    if (entry.memberCount < entry.capacity) {
                        state = GroupState.S_ENTER_ROOM;
                        selectedIndex3 = scrollIndex;
                        if (GameConfig.newGroupSystem == 1) {
                            groupDraft.name = entry.name;
                            groupDraft.category = entry.category;

                            tradeData.category = entry.category;
                            tradeData.activeSlot = entry.minLevel;
                            tradeData.activeSubSlot = entry.maxLevel;
                            tradeData.tradeMode = entry.memberCount2;
                            tradeData.cost = entry.colIndex;
                            tradeData.confirmed = entry.activity;
                            tradeData.multiplier = entry.columns;
                            tradeData.selectedSlot = entry.lastRow;
                            tradeData.pending = entry.flags;
                            // These lists are shared with the entry rather than copied, so later
                            // edits through tradeData also change the cached entry.
                            tradeData.leftItems = entry.memberList;
                            tradeData.rightItems = entry.inviteList;
                            // activeSlot and activeSubSlot are filled from the entry's level
                            // fields and then used as indexes into three-element arrays, so values
                            // outside 0 to 2 throw ArrayIndexOutOfBoundsException here.
                            tradeData.itemSlots[tradeData.activeSlot] = entry.createItem;
                            tradeData.altItems[tradeData.activeSubSlot] = entry.ownerItem;
                            tradeData.equipList = entry.blocked;
                            // Settings 46 and 47 keep multiplier and pending so the settings
                            // dialog can read them back when the room is confirmed.
                            SettingsManager.getInstance().setSetting(46, tradeData.multiplier);
                            SettingsManager.getInstance().setSetting(47, tradeData.pending);
                        }

                    } else {
                        ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("group_err_full"));
                    }
                }
            }
        }

        int touchedParts = NativeUImanager.updateTouchParts("/ui/group_menu.dat");

        for (int i = 0; i < touchedParts; i += 2) {
            String partName = NativeUImanager.touchNames[i];
            String touchType = NativeUImanager.touchNames[i + 1];

            if (touchType.equals("DOWN")) {
                if (partName.equals("menu_button_hit0")) {
                    ISFramework.moveToPart(i);
                    state = GroupState.S_SEARCH;
                    return;
                }
                if (partName.equals("button_hit0")) {
                    ISFramework.moveToPart(i);
                    state = GroupState.S_SEARCH;
                    return;
                }
                if (partName.equals("button_hit1")) {
                    ISFramework.moveToPart(i);
                    // Same filter-to-code mapping as the search screen, so both places must change
                    // together. This button re-sends the list request but stays on the list
                    // screen.
                    byte pass = 0;

                    short filter = this.passFilter;
                    if (filter == 0) {
                        pass = 1;
                    } else if (filter == 1) {
                        pass = 0;
                    } else {
                        pass = 2;
                    }

                    if (GameConfig.newGroupSystem == 1) {
                        NativeConnection.requestGroupListNew(this.categoryIndex, pass);
                    } else {
                        NativeConnection.requestGroupList(this.categoryIndex, pass);
                    }

                    return;
                }

                if (partName.equals("menu_button_hit1")) {
                    ISFramework.moveToPart(i);
                    state = GroupState.S_CREATE_SETTING;
                    return;
                }
            }
        }

    }

    private void loadCurrentGroup() {
        EquipState groupInfo = GuildInfo.getInstance().getRenderParams();
        tradeData.name = groupInfo.name;
        tradeData.capacity = groupInfo.capacity;
        tradeData.category = groupInfo.category;

        // Only the room owner sees the saved password. Everyone else gets an empty string, so a
        // non-owner view never shows it.
        if (PlayerActor.getInstance2().getJobId() == groupInfo.getOwnerId()) {
            // An existing message is kept, so the saved password is loaded only once, while the
            // field is still empty.
            if (tradeData.message.length() == 0) {
                tradeData.message = this.getSavedChatPass();
            }
        } else {
            tradeData.message = "";
        }

        // Extended trade fields are copied only when the new group system is on and the server
        // sent extended data. Otherwise the previous values stay.
        if (GameConfig.newGroupSystem == 1 && groupInfo.extendedInfo != 0) {
            tradeData.activeSlot = groupInfo.activeSlot;
            tradeData.activeSubSlot = groupInfo.activeSubSlot;
            tradeData.category = groupInfo.category;
            tradeData.tradeMode = groupInfo.tradeMode;
            tradeData.cost = groupInfo.cost;
            tradeData.confirmed = groupInfo.confirmed;
            tradeData.multiplier = groupInfo.multiplier;
            tradeData.selectedSlot = groupInfo.selectedSlot;
            tradeData.pending = groupInfo.pending;
            tradeData.leftItems = groupInfo.leftItems;
            tradeData.rightItems = groupInfo.rightItems;
            tradeData.candidates = groupInfo.candidates;
            // An item id of 0 means an empty slot. In that case all three slots are replaced with
            // blank ShopItem objects rather than null, so drawing code can read them without null
            // checks.
            if (groupInfo.slotItem != null && groupInfo.slotItem.getItemId() != 0) {
                // activeSlot is used as the array index here, so it has to stay within 0 to 2.
                tradeData.itemSlots[groupInfo.activeSlot] = groupInfo.slotItem;
            } else {
                tradeData.itemSlots = new ShopItem[3];

                for (int index = 0; index < 3; ++index) {
                    tradeData.itemSlots[index] = new ShopItem();
                }
            }

            if (groupInfo.altItem != null && groupInfo.altItem.getItemId() != 0) {
                tradeData.altItems[groupInfo.activeSubSlot] = groupInfo.altItem;
            } else {
                tradeData.altItems = new ShopItem[3];

                for (int index = 0; index < 3; ++index) {
                    tradeData.altItems[index] = new ShopItem();
                }
            }
            // Copies the equipment list so later changes to the guild data do not show up in this
            // screen.
            tradeData.equipList = new ArrayList(groupInfo.equipList);
        }
        // groupDraft is a shallow clone: its scalar fields can be edited apart from tradeData, but
        // its lists and item arrays are the same objects. Cancelling therefore restores the scalar
        // settings only.
        this.groupDraft = tradeData.copy();
        // inputText starts as its own copy of the stored password, so typing does not touch
        // groupDraft.message until it is applied.
        inputText = new String(groupDraft.message);
    }

    private void drawSubMenu() {
        getIgnite();
        ssaRenderer.draw();
        NativeUImanager.drawSsaOne("/ui/group_menu_sub.dat");
        if (dialog.isShowing()) {
            dialog.drawWithInput();
        }
    }

    private void handleDialogInput() {
        // Touches are handled only while the text-input chat is closed, so typing does not also
        // press buttons underneath.
        if (!isGroupChatActive()) {
            int touchedParts = NativeUImanager.updateTouchParts("/ui/group_menu_sub.dat");

            for (int i = 0; i < touchedParts; i += 2) {
                String partName = NativeUImanager.touchNames[i];
                String touchType = NativeUImanager.touchNames[i + 1];
                if (touchType.equals("DOWN")) {
                    // Every editing button checks that ownerId matches the current
                    // render-parameter hash. For anyone else a touch is consumed and does nothing.
                    int paramHash = GuildInfo.getInstance().getRenderParamHash();
                    if (partName.equals("dialog_button_hit0")) {
                        if (this.ownerId == paramHash) {
                            ISFramework.moveToPart(i);
                            if (GameConfig.newGroupSystem != 1) {
                                if (isValidName(this.groupDraft.name)) {
                                    // A copy is sent so later edits to the draft cannot change
                                    // what was queued.
                                    this.sendTradeSettings(this.groupDraft.copy());
                                } else {
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("group_err_title"));
                                }
                            } else {
                                // With the new system a trade room (category 3) is not sent from
                                // here. Its settings go through the trade screens that follow.
                                if (this.groupDraft.category != 3) {
                                    tradeData.multiplier = SettingsManager.getInstance().readSetting(46);
                                    tradeData.pending = SettingsManager.getInstance().readSetting(47);
                                    // An empty name is replaced by the default title made from the
                                    // player's name before sending, so it is never rejected as
                                    // invalid.
                                    if (this.groupDraft.name.length() == 0) {
                                        this.groupDraft.name = String.format(ISFramework.getString("group_title_default"), PlayerActor.getInstance2().getName3());
                                        this.sendTradeSettings(this.groupDraft.copy());
                                    } else {
                                        if (isValidName(this.groupDraft.name)) {
                                            this.sendTradeSettings(this.groupDraft.copy());
                                        } else {
                                            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("group_err_title"));
                                            // An invalid name stays on the member list and shows
                                            // an error. The state set after this block then sets
                                            // the same state again.
                                            state = GroupState.S_MEMBERLIST;
                                        }
                                    }

                                }
                            }

                            if (GameConfig.newGroupSystem == 1) {
                                if (this.groupDraft.category == 3) {
                                    // The next state is picked by ordinal: tradeMode 0 gives
                                    // S_TRADE_NORMAL, 1 gives S_TRADE_SELECT, 2 gives
                                    // S_TRADE_AGENCY and 3 gives S_TRADE_ORDER, so those four
                                    // constants must stay adjacent and in this order in
                                    // GroupState.
                                    state = GroupState.values()[GroupState.S_TRADE_NORMAL.ordinal() + tradeData.tradeMode];
                                } else {
                                    state = GroupState.S_MEMBERLIST;
                                }
                            } else {
                                state = GroupState.S_MEMBERLIST;
                            }
                            return;
                        }
                        return;
                    } else if (partName.equals("dialog_button_hit1")) {
                        ISFramework.moveToPart(i);
                        state = GroupState.S_MEMBERLIST;
                        // Cancel puts the draft category back to the confirmed one, and the frame
                        // is chosen from the confirmed category. Trade uses frame 9, otherwise
                        // frame 8 with the extended menu or frame 4 without it.
                        if (GameConfig.newGroupSystem == 1 && this.groupDraft.category != tradeData.category) {
                            if (GameConfig.newGroupSystem == 1) {
                                if (tradeData.category == 3) {
                                    NativeUImanager.gotoFrame("/ui/group_menu.dat", 9);
                                    menuFrame = 4;
                                } else {
                                    if (GameConfig.extendedGroupMenu == 1) {
                                        NativeUImanager.gotoFrame("/ui/group_menu.dat", 8);
                                        menuFrame = 8;
                                    } else {
                                        NativeUImanager.gotoFrame("/ui/group_menu.dat", 4);
                                        menuFrame = 4;
                                    }
                                }
                            }
                            this.groupDraft.category = tradeData.category;
                        }

                        return;
                    } else if (partName.equals("anime_hit2")) {
                        if (this.ownerId == paramHash) {
                            ISFramework.moveToPart(i);
                            // Category wraps between 1 and the last index. Index 0 ("all") is only
                            // a search filter and can never be chosen for a room: 1 minus one
                            // becomes 4.
                            --this.groupDraft.category;
                            if (this.groupDraft.category < 1) {
                                this.groupDraft.category = (short) (this.categoryNames.length - 1);
                            }
                            if (GameConfig.newGroupSystem == 1) {
                                // The trade frame is shown only for category 3 with a non-zero
                                // trade mode. Trade mode 0 uses the normal settings frame.
                                if (this.groupDraft.category == 3 && tradeData.tradeMode != 0) {
                                    NativeUImanager.gotoFrame("/ui/group_menu.dat", 9);
                                    menuFrame = 4;
                                } else {
                                    if (GameConfig.extendedGroupMenu == 1) {
                                        NativeUImanager.gotoFrame("/ui/group_menu.dat", 8);
                                        menuFrame = 8;
                                    } else {
                                        NativeUImanager.gotoFrame("/ui/group_menu.dat", 4);
                                        menuFrame = 4;
                                    }
                                }
                            }
                            return;
                        }
                        return;
                    } else if (partName.equals("anime_hit3")) {
                        if (this.ownerId == paramHash) {
                            ISFramework.moveToPart(i);
                            // Forward wrap also skips index 0: after 4 comes 1.
                            ++this.groupDraft.category;
                            if (this.groupDraft.category >= this.categoryNames.length) {
                                this.groupDraft.category = 1;
                            }
                            if (GameConfig.newGroupSystem == 1) {
                                if (this.groupDraft.category == 3 && tradeData.tradeMode != 0) {
                                    NativeUImanager.gotoFrame("/ui/group_menu.dat", 9);
                                    menuFrame = 9;
                                } else {
                                    if (GameConfig.extendedGroupMenu == 1) {
                                        NativeUImanager.gotoFrame("/ui/group_menu.dat", 8);
                                        menuFrame = 8;
                                    } else {
                                        NativeUImanager.gotoFrame("/ui/group_menu.dat", 4);
                                        menuFrame = 4;
                                    }
                                }
                            }
                            return;
                        }
                        return;
                    } else if (partName.equals("minus_hit")) {
                        if (this.ownerId == paramHash) {
                            ISFramework.moveToPart(i);
                            // Capacity wraps within minCount..maxCount: 1 minus one becomes 24,
                            // and 24 plus one becomes 1.
                            --this.groupDraft.capacity;
                            if (this.groupDraft.capacity < this.groupDraft.minCount) {
                                this.groupDraft.capacity = this.groupDraft.maxCount;
                            }
                            return;
                        }
                        return;
                    } else if (partName.equals("plus_hit")) {
                        if (this.ownerId == paramHash) {
                            ISFramework.moveToPart(i);
                            ++this.groupDraft.capacity;
                            if (this.groupDraft.capacity > this.groupDraft.maxCount) {
                                this.groupDraft.capacity = this.groupDraft.minCount;
                            }
                            return;
                        }
                        return;
                    } else if (partName.equals("name_hit")) {
                        if (this.ownerId == paramHash) {
                            ISFramework.moveToPart(i);
                            // The row height passed to the keyboard comes from GroupBase: 32 with
                            // the new group system, otherwise 16.
                            TextInput.show(this.groupDraft.name, 0, 1, this.tradeData.getRowHeight());
                            return;
                        }
                        return;
                    } else if (partName.equals("people_hit")) {
                        if (this.ownerId == paramHash) {
                            ISFramework.moveToPart(i);
                            this.state = GroupState.S_SETTING_CHANGE_MEMBER;
                            return;
                        }
                        return;
                    } else if (partName.equals("setting_button_hit0")) {
                        if (this.ownerId == paramHash) {
                            ISFramework.moveToPart(i);
                            this.state = GroupState.S_SETTING_PASS;
                            return;
                        }
                        return;
                    }
                }
            }
        }
    }
}
