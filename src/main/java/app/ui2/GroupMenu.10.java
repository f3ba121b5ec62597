package app.ui2;

import app.config.GameConfig;
import app.input.TextInput;
import app.player.PlayerActor;
import app.skill.EquipState;
import app.skill.GuildInfo;
import app.skill.GuildMember;
import app.skill.ItemInventory;
import app.skill.ShopDialog;
import app.skill.ShopItem;
import app.ui.ChatLogView;
import app.ui.ColorPolygon;
import app.ui.GlTextRenderer;
import app.ui.HitSprite;
import app.ui.PolygonList;
import app.ui.Sprite;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import java.util.ArrayList;
import java.util.List;

// Group menu screen: touch handling of the group trade screens, item slots, drawing of the menus
// and sending of the trade settings.
public class GroupMenu extends Screen {

    // -------------------------------------------------------------------
    // Inner class: TradeData
    // -------------------------------------------------------------------

    public class TradeData extends GroupBase implements Cloneable
    {
        /**
         * The two slot arrays below are sized SLOT_COUNT - 1, which is 3, so activeSlot and
         * activeSubSlot index them only in the range 0 to 2.
         */
        public final int SLOT_COUNT = 4;
        public ShopItem[] itemSlots;
        public short activeSlot = 0;
        public short activeSubSlot = 0;
        public int tradeMode = 0;
        public List leftItems = new ArrayList();
        public List rightItems = new ArrayList();
        public int cost = 0;
        public int confirmed = 0;
        public int multiplier = 1;
        public int selectedSlot = -1;
        public int pending = 0;
        public List equipList = new ArrayList();
        public List candidates = new ArrayList();
        public String message = "";
        public ShopItem[] altItems;

        public TradeData() {
            // Entries start as null, so sendTradeSettings needs the slot at activeSlot and
            // activeSubSlot filled before it reads getVariant().
            itemSlots = new ShopItem[SLOT_COUNT - 1];
            altItems = new ShopItem[SLOT_COUNT - 1];
        }

        @Override
        public void reset2() {
            super.reset2();
            message = "";
        }

        /**
         * Object.clone makes a shallow copy, so the copy shares the same lists and slot arrays
         * with this object. The catch exists only because clone declares the checked exception.
         */
        public TradeData reset() {
            try {
                return (TradeData) this.clone();
            } catch (CloneNotSupportedException e) {
                return null;
            }
        }

    } // class TradeData

    private static enum GroupState {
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
    } // enum GroupState

    public class GroupEntry extends GroupBase
    {
        public short height = 0;
        public short memberCount = 0;
        public short currentNum = 0;
        public short maxLevel = 0;
        public int groupId = 0;
        public int categoryId = 0;
        public int memberCount2 = 0;
        public String label = "";
        public int colIndex = 0;
        public int activity = 0;
        public int columns = 1;
        public List memberList = new ArrayList();
        public List inviteList = new ArrayList();
        public List blocked = new ArrayList();
        public List cacheC = new ArrayList();
        public int lastRow = -1;
        public int flags = 0;
        public ShopItem ownerItem;
        public ShopItem createItem;

        public GroupEntry() {

        }
    } // class GroupEntry

    static final String[] checkIconFiles = {
            "ui/icon/icon_check0.dat",
            "ui/icon/icon_check1.dat"
    };

    public static boolean isDebugMode = false;

    private HitSprite drawer;

    private GroupState state;
    private int selectedIndex3;
    private int selectedIndex2;
    private int categoryIndex2;
    private int ownerId;
    private double elapsedTime;
    private SliderView.Slider groupData;

    public final String[] categoryNames =
    {
            ISFramework.getString("group_category_all"),
            ISFramework.getString("group_category_idle"),
            ISFramework.getString("group_category_party"),
            ISFramework.getString("group_category_trade"),
            ISFramework.getString("group_category_guild")
    };

    public final String[] targetNames =
    {
            ISFramework.getString("party"),
            ISFramework.getString("friend"),
            ISFramework.getString("guild"),
            ISFramework.getString("targetmenu_target")
    };

    private ItemDragIcon animator = new ItemDragIcon();

    private int itemIndex;
    private int cursor;
    private int mode;
    private String lastHitKey;
    private int cursor2;
    private int confirmFlag;
    private int agreeState;
    private int cursor3;
    private int colIndex;
    private int agencyStep;
    private boolean descOpen;
    private boolean isOpen;
    private boolean extraSelectActive;
    private boolean agencyOpen;
    private boolean cancelFlag;
    private int countH;
    private int nameLimit;
    private PopupDialog dialog;
    private TradeData tradeData;
    private ScrollPanel memberScroll;
    private ScrollPanel createColorWidget;
    private PolygonList polygonList;
    private ColorPolygon ssaRenderer;
    private final List groupEntries;
    private final List entries;
    private List connections;
    private ItemSearchWindow groupData2;
    private ItemMenuDialog agencyMenu;
    private Sprite[] buttonAreas;

    private void handleMenuPress() {
        int count = NativeUImanager.updateTouchParts("/ui/group_trade_menu.dat");
        // touchNames holds pairs, a part name followed by its action, so the index moves in steps
        // of two and the count covers both halves.
        for (int i = 0; i < count; i += 2) {
            String name = NativeUImanager.touchNames[i];
            String action = NativeUImanager.touchNames[i + 1];
            if (action.equals("DOWN")) {
                if (name.equals("button_hit1")) {
                    ISFramework.moveToPart(i);
                    state = GroupState.S_MEMBERLIST;
                    break;
                }
            }
        }
    } // end handleMenuPress

    private boolean isMemberConnected(int id) {
        for (NativeConnection.MemberEntry entry : (List<NativeConnection.MemberEntry>) connections) {
            if (entry.info.getCharaId() == id) {
                return true;
            }
        }
        return false;
    } // end isMemberConnected

    private void drawSettingMenu2() {
        drawSearchResults();
        ssaRenderer.draw();
        NativeUImanager.drawSsaOne("/ui/group_menu_sub.dat");

        polygonList.drawShadows();

        GlTextRenderer.setTextColor(0xFFFFFFFF);
        GlTextRenderer.drawTextAtPart(ISFramework.getString("group_room_name"), "/ui/group_menu_sub.dat", "setting_str0");
        GlTextRenderer.drawTextAtPart(ISFramework.getString("group_category"), "/ui/group_menu_sub.dat", "setting_str1");
        GlTextRenderer.drawTextAtPart(ISFramework.getString("group_password"), "/ui/group_menu_sub.dat", "setting_str2");
        GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_enter_room"), "/ui/group_menu_sub.dat", "create_center");
        GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_enter"), "/ui/group_menu_sub.dat", "dialog_button_center0");
        GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("back"), "/ui/group_menu_sub.dat", "dialog_button_center1");

        // The size check and the get run under the same lock on groupEntries, so the selected
        // index cannot fall out of range between them.
        synchronized (groupEntries) {
            int size = groupEntries.size();
            // When the selection is past the end of the list, only the fixed labels are drawn.
            if (size > selectedIndex3) {
                final GroupEntry entry = (GroupEntry) groupEntries.get(selectedIndex3);
                if (GameConfig.groupSystemVersion == 1) {
                    int[] bounds = NativeUImanager.getPartsPosition("/ui/group_menu_sub.dat", "name_str");
                    animator.setBounds(bounds);
                    animator.setLabel(entry.name);
                    // When the name fits within nameLimit the animator is cleared. Otherwise the
                    // name is drawn centred in the name_center part.
                    if (animator.fits(nameLimit)) {
                        animator.clear();
                    } else {
                        GlTextRenderer.drawTextCenteredAtPart(entry.name, "/ui/group_menu_sub.dat", "name_center");
                    }
                } else {
                    GlTextRenderer.drawTextCenteredAtPart(entry.name, "/ui/group_menu_sub.dat", "name_center");
                }
                // entry.category indexes categoryNames, so it must stay between 0 and 4.
                GlTextRenderer.drawTextCenteredAtPart(categoryNames[entry.category], "/ui/group_menu_sub.dat", "category_center");
                // A height of 0 is shown as a room without a password, and any other value as a
                // password-only room.
                if (entry.height == 0) {
                    GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_pass_none"), "/ui/group_menu_sub.dat", "password_center");
                } else {
                    GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_pass_only"), "/ui/group_menu_sub.dat", "password_center");
                }
            }
        } // end synchronized
    } // end drawSettingMenu2

    private void handleTradeButtons() {
        int count = NativeUImanager.updateTouchParts("/ui/group_trade_menu.dat");
        for (int i = 0; i < count; i += 2) {
            String name = NativeUImanager.touchNames[i];
            String action = NativeUImanager.touchNames[i + 1];
            if (action.equals("DOWN")) {
                int index;
                if (name.equals("button_hit0")) {
                    EquipState equipState = GuildInfo.getInstance().getRenderParams();
                    // The first slot's id is compared with ownerId to choose which side of the
                    // trade the checks below apply to. Each side checks the opposite item list and
                    // money direction.
                    if (equipState.getSlots().size() > 0 && ((EquipState.EquipSlot) equipState.getSlots().get(0)).id != ownerId) {
                        // In trade mode 1, the start is blocked once confirmFlag has been set.
                        if (tradeData.tradeMode == 1 && confirmFlag != 0) {
                            return;
                        }
                        for (index = 0; index < tradeData.leftItems.size(); index++) {
                            // Each non-empty left item needs a non-empty equipList entry at the
                            // same index, so the two lists must stay aligned.
                            if (((ShopItem) tradeData.leftItems.get(index)).getItemId() != 0 && ((List) tradeData.equipList.get(index)).size() == 0) {
                                return;
                            }
                        }
                        if (PlayerActor.getInstance2().getDelay() < tradeData.cost) {
                            return;
                        }
                        // the money after the trade must stay within the int range
                        if ((double) tradeData.confirmed + PlayerActor.getInstance2().getDelay() - tradeData.cost > 2.147483647E09) {
                            return;
                        }
                        // slotsUsed is passed into each check, so every item is tested against the
                        // room already taken by the items before it. A result of -1 means it does
                        // not fit and stops the trade.
                        int slotsUsed = 0;
                        for (index = 0; index < tradeData.rightItems.size(); index++) {
                            if (((ShopItem) tradeData.rightItems.get(index)).getItemId() != 0) {
                                int requiredSlots;
                                // Plain items are checked with their own slot number, while all
                                // other items are checked as a single slot.
                                if (((ShopItem) tradeData.rightItems.get(index)).isPlainItem()) {
                                    requiredSlots = ItemInventory.getInstance()
                                            .getRequiredSlotsForItem(((ShopItem) tradeData.rightItems.get(index)).getItemId(), ((ShopItem) tradeData.rightItems.get(index)).getSlotNum(), slotsUsed);
                                    if (requiredSlots == -1) {
                                        return;
                                    }
                                } else {
                                    requiredSlots = ItemInventory.getInstance().getRequiredSlotsForItem(((ShopItem) tradeData.rightItems.get(index)).getItemId(), 1, slotsUsed);
                                    if (requiredSlots == -1) {
                                        return;
                                    }
                                }
                                slotsUsed += requiredSlots;
                            }
                        }
                    } else if (equipState.getSlots().size() > 0 && ((EquipState.EquipSlot) equipState.getSlots().get(0)).id == ownerId) {
                        for (index = 0; index < tradeData.rightItems.size(); index++) {
                            // Refused when a wanted variant is missing from the inventory, or when
                            // it is present, updated and currently equipped.
                            if (((ShopItem) tradeData.rightItems.get(index)).getVariant() != 0
                                    && ((ItemInventory.getInstance().findItem(((ShopItem) tradeData.rightItems.get(index)).getVariant()) != null && ItemInventory.getInstance()
                                    .findItem(((ShopItem) tradeData.rightItems.get(index)).getVariant()).isUpdated()&& PlayerActor.getInstance2().hasEquipmentId(((ShopItem) tradeData.rightItems.get(index)).getVariant()))
                                    || ItemInventory.getInstance().findItem(((ShopItem) tradeData.rightItems.get(index)).getVariant()) == null)) {
                                return;
                            }
                        }
                        if (PlayerActor.getInstance2().getDelay() < tradeData.confirmed) {
                            return;
                        }
                        // the money after the trade must stay within the int range
                        if ((double) tradeData.cost + PlayerActor.getInstance2().getDelay() - tradeData.confirmed > 2.147483647E09) {
                            return;
                        }
                        int slotsUsed = 0;
                        for (index = 0; index < tradeData.leftItems.size(); index++) {
                            if (((ShopItem) tradeData.leftItems.get(index)).getItemId() != 0) {
                                int requiredSlots;
                                if (((ShopItem) tradeData.leftItems.get(index)).isPlainItem()) {
                                    requiredSlots = ItemInventory.getInstance()
                                            .getRequiredSlotsForItem(((ShopItem) tradeData.leftItems.get(index)).getItemId(), ((ShopItem) tradeData.leftItems.get(index)).getSlotNum(), slotsUsed);
                                    if (requiredSlots == -1) {
                                        return;
                                    }
                                } else {
                                    requiredSlots = ItemInventory.getInstance().getRequiredSlotsForItem(((ShopItem) tradeData.leftItems.get(index)).getItemId(), 1, slotsUsed);
                                    if (requiredSlots == -1) {
                                        return;
                                    }
                                }
                                slotsUsed += requiredSlots;
                            }
                        }
                    } // else
                    // The flags are reset before the request and dialog, and countH = 3 then marks
                    // the open dialog as the trading one.
                    resetFlags();
                    ISFramework.moveToPart(i);
                    NativeConnection.resetGroupTrade(GuildInfo.getInstance().getRenderParams().id);
                    dialog.showTextWithLabel(ISFramework.getString("tradeing"), ISFramework.getString("cancel"));
                    countH = 3;
                    return;
                } else if (name.equals("button_hit1")) {
                    ISFramework.moveToPart(i);
                    // This reads the first slot without checking the size, so it expects at least
                    // one slot to exist.
                    if (((EquipState.EquipSlot) GuildInfo.getInstance().getRenderParams().getSlots().get(0)).id != ownerId) {
                        if (tradeData.tradeMode == 1) {
                            confirmFlag = 1;
                            assignItemSlots();
                        }
                        if (tradeData.tradeMode == 2) {
                            // activeSlot 0 opens the agency check, 1 opens the agency dialog and 2
                            // refreshes the equip list. All three first move the menu to frame 13.
                            switch (tradeData.activeSlot) {
                                case 0:
                                    agencyStep = 0;
                                    NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 13);
                                    showTradeAgencyCheck();
                                    break;

                                case 1:
                                    NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 13);
                                    agencyStep = 1;
                                    openAgencyDialog();
                                    break;

                                case 2:
                                    NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 13);
                                    agencyStep = 1;
                                    refreshEquipList();
                                    break;
                            }
                            return;
                        }
                        state = GroupState.S_MEMBERLIST;
                        return;
                    }
                    state = GroupState.S_MEMBERLIST;
                    return;
                }
            }
        } // end for
    } // end handleTradeButtons

    private void drawMemberList2() {
        int[] bounds = createColorWidget.getViewBounds();
        int scrollOffset = createColorWidget.getScrollOffset();
        int itemSize = createColorWidget.getItemSize();
        GlTextRenderer.setupViewportRect(bounds);
        NativeUImanager.gotoFrame("/ui/group_menu_scroll.dat", 4);
        NativeUImanager.setPosition("/ui/group_menu_scroll.dat", 0, 0);
        int[] partPos = NativeUImanager.getPartsPosition("/ui/group_menu_scroll.dat", "name_str");

        synchronized (entries) {
            int size = entries.size();
            int scrollIndex = createColorWidget.getScrollIndex();
            // scrollIndex + size + 1 is never below size when scrollIndex is 0 or more, so
            // endIndex is the list size. The loop then draws at most 7 rows from scrollIndex.
            int endIndex = Math.min(scrollIndex + size + 1, size);
            for (int i = scrollIndex; (i < endIndex) && (i < 7 + scrollIndex); i++) {
                if (selectedIndex2 == i) {
                    GlTextRenderer.setTextColor(0xFFFFFFFF);
                } else {
                    GlTextRenderer.setTextColor(0xFF9C9494);
                }
                int x = partPos[0];
                // For example, with itemSize 40, row 3, scrollOffset 50 and a part y of 10, the
                // row is drawn at 40*3 - 50 + 10 = 80.
                int y = (itemSize * i) - scrollOffset + partPos[1];
                GlTextRenderer.drawText(((GuildMember) entries.get(i)).getFormattedName(), x, y);
            }
        } // end synchronized
        GlTextRenderer.refreshLayout();
    } // end drawMemberList2

    private void handleItemHit(String key) {
        int count = NativeUImanager.updateTouchParts("/ui/group_trade_menu.dat");
        for (int i = 0; i < count; i += 2) {
            String name = NativeUImanager.touchNames[i];
            String action = NativeUImanager.touchNames[i + 1];
            if (action.equals("DOWN")) {
                // Part names item1 to item5 map to itemIndex 0 to 4, so leftItems needs at least
                // five entries.
                for (int j = 1; j < 6; j++) {
                    if (name.equals(key + "_item" + Integer.valueOf(j).toString() + "_hit")) {
                        ISFramework.moveToPart(i);
                        itemIndex = j - 1;
                        lastHitKey = key + "_item" + Integer.valueOf(j).toString() + "_hit";
                        if (((ShopItem) tradeData.leftItems.get(itemIndex)).getItemId() != 0) {
                            // countH = 0 marks the open dialog as the edit, take-off or back
                            // choice for a filled slot. An empty slot opens the item search
                            // instead.
                            countH = 0;
                            dialog.showTripleChoice(((ShopItem) tradeData.leftItems.get(itemIndex)).getRefinedName(),
                                    ISFramework.getString("edit"),
                                    ISFramework.getString("sc_take_off"),
                                    ISFramework.getString("back"));
                        } else {
                            groupData2.loadResources();
                            groupData2.open();
                        }
                    }
                }
                if (name.equals(key + "_spina_hit")) {
                    ISFramework.moveToPart(i);
                    cursor = 0;
                    int cost = tradeData.cost;
                    // A cost of 0 or less opens the input empty instead of showing "0".
                    String costText = cost > 0 ? Integer.valueOf(cost).toString() : "";
                    TextInput.showInput(costText, 0, 2, 10);
                    lastHitKey = key + "_spina_hit";
                    return;
                }
            }
        }
    } // end handleItemHit

    private void updateTradeFrame() {
        switch (tradeData.activeSubSlot) {
            case 0:
                NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 4);
                openSlotDialog();
                break;

            case 1:
                NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 5);
                break;

            case 2:
                NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 6);
                openColorDialog();
                break;
        }
    } // end updateTradeFrame

    private void drawLogList() {
        List chatEntries = ChatLogView.getInstance().getGroupEntries();
        List filtered = ChatLogView.getInstance().collectEntries(chatEntries, 18);
        int[] bounds = memberScroll.getViewBounds();
        int scrollOffset = memberScroll.getScrollOffset();
        int itemSize = memberScroll.getItemSize();
        int size = filtered.size();
        int scrollIndex = memberScroll.getScrollIndex();
        int endIndex = Math.min(scrollIndex + size + 1, size);

        GlTextRenderer.setupViewportRect(bounds);
        NativeUImanager.gotoFrame("/ui/group_menu_scroll.dat", 3);
        NativeUImanager.setPosition("/ui/group_menu_scroll.dat", 0, 0);
        int[] partPos = NativeUImanager.getPartsPosition("/ui/group_menu_scroll.dat", "log_str");

        // This shows at most 13 log rows, starting at the scroll index.
        for (int i = scrollIndex; (i < endIndex) && (i < 13 + scrollIndex); i++) {
            int x = partPos[0];
            int y = (itemSize * i) - scrollOffset + partPos[1];
            int color = ((ChatLogView.ChatLogEntry) filtered.get(i)).getColor();
            String text = ((ChatLogView.ChatLogEntry) filtered.get(i)).getText();
            GlTextRenderer.setTextColor(color);
            GlTextRenderer.drawText(text, x, y);
        }
        GlTextRenderer.refreshLayout();
    } // end drawLogList

    private void handleItemToggle(String key) {
        int count = NativeUImanager.updateTouchParts("/ui/group_trade_menu.dat");
        for (int i = 0; i < count; i += 2) {
            String name = NativeUImanager.touchNames[i];
            String action = NativeUImanager.touchNames[i + 1];
            if (action.equals("DOWN")) {
                for (int j = 1; j < 6; j++) {
                    if (name.equals(key + "_item" + Integer.valueOf(j).toString() + "_hit")) {
                        ISFramework.moveToPart(i);
                        int saveIndex = itemIndex;
                        itemIndex = j - 1;
                        lastHitKey = key + "_item" + Integer.valueOf(j).toString() + "_hit";
                        // Only an in-range, non-empty slot can open the description, and only
                        // while descOpen is false.
                        if (itemIndex != -1 && (itemIndex < tradeData.leftItems.size()) && (((ShopItem) tradeData.leftItems.get(itemIndex)).getItemId() != 0) && !descOpen) {
                            if (!isOpen) {
                                // isOpen is always false here, so this sets it to true. The
                                // continue skips the index restore below, keeping the new
                                // selection.
                                isOpen = isOpen ? false : true;
                                continue;
                            }
                        }
                        // the selection is kept only when the description is opened
                        itemIndex = saveIndex;
                    }
                }
            }
        }
    } // end handleItemToggle

    private void sendTradeSettings(TradeData settings) {
        // Resetting elapsedTime starts a new wait for the reply to this request.
        elapsedTime = 0.0;
        if (GameConfig.groupSystemVersion == 1) {
            // The order matters: the group data is reset, then the wanted, reward and flag lists
            // are sent, then the settings, and only then the create request.
            NativeConnection.resetGroupDataNew();
            int index;
            for (index = 0; index < tradeData.leftItems.size(); index++) {
                NativeConnection.groupDesiredSetItem(
                        ((ShopItem) tradeData.leftItems.get(index)).getItemId(),
                        ((ShopItem) tradeData.leftItems.get(index)).getSlotCards()[0],
                        ((ShopItem) tradeData.leftItems.get(index)).getSlotCards()[1],
                        ((ShopItem) tradeData.leftItems.get(index)).getSlotNum(),
                        ((ShopItem) tradeData.leftItems.get(index)).getAttack(),
                        ((ShopItem) tradeData.leftItems.get(index)).getDefense(),
                        ((ShopItem) tradeData.leftItems.get(index)).getRefineLevel(),
                        ((ShopItem) tradeData.leftItems.get(index)).getStarRating(),
                        ((ShopItem) tradeData.leftItems.get(index)).getFlagBits(),
                        ((ShopItem) tradeData.leftItems.get(index)).getCategory(),
                        ((ShopItem) tradeData.leftItems.get(index)).getCount());
            }
            for (index = 0; index < tradeData.rightItems.size(); index++) {
                NativeConnection.groupRewardSetItem(((ShopItem) tradeData.rightItems.get(index)).getVariant(),
                        ((ShopItem) tradeData.rightItems.get(index)).getCount());
            }
            for (index = 0; index < tradeData.candidates.size(); index++) {
                NativeConnection.groupSetItemFlagList(((Integer) tradeData.candidates.get(index)));
            }
            NativeConnection.setGroupTradeSettings(
                    tradeData.activeSlot,
                    tradeData.activeSubSlot,
                    (short) tradeData.tradeMode,
                    (short) tradeData.selectedSlot,
                    (short) tradeData.multiplier,
                    (short) tradeData.pending,
                    tradeData.cost,
                    tradeData.confirmed,
                    tradeData.itemSlots[tradeData.activeSlot].getVariant(),
                    tradeData.altItems[tradeData.activeSubSlot].getVariant());
            // A slot with variant 0 but a non-zero item id is sent separately as an order crysta
            // item, with its slot number and attack.
            if (tradeData.altItems[tradeData.activeSubSlot].getVariant() == 0 && tradeData.altItems[tradeData.activeSubSlot].getItemId() != 0) {
                NativeConnection.setOrderEquipCrystaItem(
                        tradeData.altItems[tradeData.activeSubSlot].getItemId(),
                        tradeData.altItems[tradeData.activeSubSlot].getSlotNum(),
                        tradeData.altItems[tradeData.activeSubSlot].getAttack());
            }
            // The room fields come from settings, while the trade values above come from the
            // tradeData field.
            NativeConnection.requestGroupCreateNew(settings.category, settings.name, settings.message, settings.capacity);
        } else {
            NativeConnection.requestGroupCreate(settings.category, settings.name, settings.message, settings.capacity);
        }
    } // end sendTradeSettings

    private void drawInviteMenu() {
        drawGroupMenu();
        ssaRenderer.draw();

        GlTextRenderer.setTextColor(0xFFFFFFFF);
        NativeUImanager.drawSsaOne("/ui/group_menu_sub.dat");
        NativeUImanager.drawSsaOne("/ui/arrow_anime1.dat");
        NativeUImanager.drawSsaOne("/ui/arrow_anime2.dat");

        // The invite button text is greyed out while no member is selected.
        if (selectedIndex2 != -1) {
            GlTextRenderer.setTextColor(0xFFFFFFFF);
        } else {
            GlTextRenderer.setTextColor(0xFF9C9494);
        }
        GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_invite_group"), "/ui/group_menu_sub.dat", "button_center0");
        GlTextRenderer.setTextColor(0xFFFFFFFF);
        GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("back"), "/ui/group_menu_sub.dat", "button_center1");
        GlTextRenderer.drawTextCenteredAtPart(targetNames[categoryIndex2], "/ui/group_menu_sub.dat", "info_center0");
        // Target 3 draws the other member list, and all other targets draw entries.
        if (categoryIndex2 != 3) {
            drawMemberList2();
        } else {
            drawMemberList();
        }
    } // end drawInviteMenu

    private void updateFlags() {
        // Touch handling for the trade modes and the closing of the four popups happen only in
        // group system version 1.
        if (GameConfig.groupSystemVersion == 1) {
            if (tradeData.tradeMode == 1) {
                handleItemToggle("r");
                selectListItem("l");
            } else if (tradeData.tradeMode == 2) {
                handleItemToggle("r");
                handleAgencyTap();
            } else if (tradeData.tradeMode == 3) {
                selectListItem("r");
                toggleOrder();
            }
            // Each open popup checks the close hit by itself. When several are open, every one of
            // them calls checkCloseHit.
            if (isOpen && ShopDialog.getInstance().checkCloseHit()) {
                isOpen = false;
            }
            if (extraSelectActive && ShopDialog.getInstance().checkCloseHit()) {
                extraSelectActive = false;
            }
            if (agencyOpen && ShopDialog.getInstance().checkCloseHit()) {
                agencyOpen = false;
            }
            if (cancelFlag && ShopDialog.getInstance().checkCloseHit()) {
                cancelFlag = false;
            }
        }
    } // end updateFlags

    private void requestJoinGroup(int id, String password) {
        // Resetting elapsedTime starts a new wait for the join reply.
        elapsedTime = 0.0;
        if (GameConfig.groupSystemVersion == 1) {
            NativeConnection.requestGroupJoinNew(id, password);
        } else {
            NativeConnection.requestGroupJoin(id, password);
        }
    } // end requestJoinGroup

} // class GroupMenu
