package app.ui2;

import app.config.GameConfig;
import app.skill.EquipState;
import app.skill.GuildInfo;
import app.skill.ShopDialog;
import app.skill.ShopItem;
import app.ui.ChatButton;
import app.ui.ColorPolygon;
import app.ui.GlTextRenderer;
import app.ui.HitSprite;
import app.ui.Sprite;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

// Group menu screen: merges traded items, checks the group chat state, and handles drawing,
// input and updates for each group state. Further members are declared in the class's other parts.
public class GroupMenu extends Screen {
    private static final String[] menuFiles = {"/ui/group_menu.dat", "/ui/group_menu_sub.dat", "/ui/group_menu_scroll.dat", "/ui/arrow_anime1.dat", "/ui/arrow_anime2.dat", "/ui/group_trade_menu.dat"};
    private static final String[] PART_FILES = {"/ui/parts01.dat", "/ui/parts_icon01.dat", "/ui/parts02.dat"};
    private static final int[] colorPalette = {-15638511, -15638511, -10420384, -10420384};
    public static boolean agencyRequested = false;
    public static boolean tradeRequested = false;
    private HitSprite drawer;
    private GroupState state;
    private GroupState currentState;
    private ColorPolygon ssaRenderer2;
    private String inputText;
    private int pinCode;
    private short selectedChannel;
    private short selectedIndex;
    private String blacklistName;
    private int ownerId;
    private double elapsedTime;
    private UiParts.TriOptionPanel colorButton;
    private UiParts.ThumbBar groupData;
    private ButtonBar overlay;
    public final String[] createLabels = {ISFramework.getString("group_menu_trade_create_slot"),
            ISFramework.getString("group_menu_trade_create_extraction"), ISFramework.getString("group_menu_trade_create_color")};
    public final String[] passLabels = {ISFramework.getString("group_pass_none"), ISFramework.getString("group_pass_either"),
            ISFramework.getString("group_pass_only")};
    private ItemDragIcon animator = new ItemDragIcon();
    private List history = new ArrayList<>();
    private int counter;
    private int hitIndex;
    private int mode;
    private int cursor2;
    private double angle;
    private int confirmFlag;
    private int agreeState;
    private List candidateItems;
    private int countH;
    int count;
    private int cursor3;
    private int agencyStep;
    private boolean descOpen;
    private boolean detailOpen;
    private boolean isOpen;
    private boolean agencyOpen;
    private boolean extraSelectActive;
    private boolean cancelFlag;
    private int colIndex;
    private int agencyIndex;
    private boolean dirty;
    private int nameLimit;
    private PopupDialog dialog;
    private TradeData tradeData;
    private TradeData groupDraft;
    private ScrollPanel memberScroll;
    private ColorPolygon ssaRenderer;
    private final List groupEntries;
    private final ConcurrentHashMap cache;
    private final List entries;
    private int groupId;
    private MailComposer groupInfo;
    private ItemSearchWindow groupData2;
    private ItemMenuDialog agencyMenu;
    private Sprite[] arrows;
    private ScrollPanel equipScroll;

    public class TradeData extends GroupBase implements Cloneable {
        public int tradeMode = 0;
        public short activeSlot = 0;
        public short activeSubSlot = 0;
        public List leftItems = new ArrayList();
        public List rightItems = new ArrayList();
        public int cost = 0;
        public int confirmed = 0;
        public int multiplier = 1;
        /**
         * slotCount is fixed at 4, while itemSlots and altItems hold 3 each.
         */
        public final int slotCount = 4;
        /**
         * -1 means no slot is selected.
         */
        public int selectedSlot = -1;
        public int scrollOffset = 0;
        public List equipList = new ArrayList();
        public List candidates = new ArrayList();
        public String message = "";
        public ShopItem[] itemSlots = new ShopItem[3];
        public ShopItem[] altItems = new ShopItem[3];

        public TradeData() {
        }

        @Override
        public void reset2() {
            super.reset2();
            this.message = "";
        }

        /**
         * Object.clone makes a shallow copy, so the copy shares the item lists and arrays with
         * this one. null is returned only if clone throws.
         */
        public TradeData reset() {
            try {
                return (TradeData)this.clone();
            } catch(CloneNotSupportedException e) {
                return null;
            }
        }
    }

    public class GroupEntry extends GroupBase {
        public short minLevel = 0;
        public short maxLevel = 0;
        public int minMembers = 0;
        public int categoryId = 0;
        public int slotIndex = 0;
        public int ranking = 0;
        public int groupId = 0;
        public String label = "";
        public short memberCount = 0;
        public short height = 0;
        public ShopItem createItem;
        public ShopItem ownerItem;
        public int columns = 1;
        public int lastRow = -1;
        public int flags = 0;
        public List memberList = new ArrayList();
        public List inviteList = new ArrayList();
        public List blocked = new ArrayList();

        public List cacheC = new ArrayList();

        public GroupEntry() { }
    }

    private enum GroupState {
        S_INIT, S_NON_GROUP, S_CREATE_SETTING, S_CREATE_PASS, S_CREATE_MEMBER, S_DECISION, S_SETTING_CHECK, S_CREATE_SUCCESS, S_CREATE_FAIL, S_SEARCH, S_SEARCH_LIST,
        S_TRADE_NORMAL, S_TRADE_SELECT, S_TRADE_AGENCY, S_TRADE_ORDER, S_ENTER_ROOM, S_ENTER_INPUT_PASS, S_ENTER_CHECK,
        S_MEMBERLIST, S_SETTING_CHANGE, S_SETTING_PASS, S_SETTING_CHANGE_MEMBER,
        S_MEMBER_TARGET, S_INVITE_GROUP,
        S_TRADE_CONFIRM
    }

    public abstract class GroupBase {
        public String name;
        public short category;
        public short capacity;
        public final short minCount;
        public final short maxCount;
        private final int baseWidth;
        private final int baseHeight;
        public final int rowHeight;
        private final int iconSize;

        public GroupBase() {
            this.name = "";
            this.category = (short)1;
            this.capacity = (short)24;
            this.minCount = (short)1;
            this.maxCount = (short)24;
            this.baseWidth = 16;
            this.baseHeight = 16;
            this.rowHeight = 20;
            this.iconSize = 32;
        }

        public void reset2() {
            this.name = "";
            this.category = (short)1;
            this.capacity = (short)24;
        }

        /**
         * newUiMode 1 takes priority and gives iconSize (32). Otherwise displayMode 1 gives
         * baseWidth and any other value gives baseHeight, both 16. rowHeight is not used here.
         */
        public int getRowHeight() {
            if(GameConfig.newUiMode == 1) {
                return this.iconSize;
            }
            if(GameConfig.displayMode == 1) {
                return this.baseWidth;
            }
            return this.baseHeight;
        }
    }

    // Adds the item to matching stacks (at most 99 each); any rest goes into the hit slot.
    public void mergeItem(ShopItem item) {
        // The loop starts at the end of rightItems, so the last matching stacks are filled first.
        // temp carries what is still to be placed; a negative count takes items away instead of
        // adding them.
        int temp = item.getCount();
        for (int i = ((this.tradeData.rightItems.size() - 1)); i >= 0; i--) {
            // Stacks are matched only by variant; an entry whose variant differs is skipped,
            // whatever its count.
            if (item.getVariant() == ((ShopItem) this.tradeData.rightItems.get(i)).getVariant()) {
                int reValue;
                ShopItem section = (ShopItem) this.tradeData.rightItems.get(i);
                reValue = section.getCount() + temp;
                // A stack holds at most 99. For example, a stack of 95 plus 10 becomes 99 and temp
                // carries 6 to the next match.
                if (reValue > 99) {
                    temp = reValue - 99;
                    reValue = 99;
                } else {
                    temp = 0;
                    // A negative sum empties the stack and carries the deficit on. For example, a
                    // stack of 3 with temp -5 leaves temp -2 for the next match.
                    if (reValue < 0) {
                        temp = reValue;
                        reValue = 0;
                    }
                }
                if (reValue > 0) {
                    section.setCount(reValue);
                } else {
                    this.tradeData.rightItems.set(i, new ShopItem());
                }
                // Once nothing is left to place or take, the method stops without touching the hit
                // slot.
                if (temp == 0) {
                    return;
                }
            }
        }

        // Whatever was not absorbed is written back into the passed item, so the caller sees the
        // leftover count, which may be zero or negative.
        item.setCount(temp);

        // Only a positive remainder takes the hit slot. It overwrites whatever is at hitIndex, and
        // a clone is stored so the caller's item stays separate.
        if (item.getCount() > 0) {
            this.tradeData.rightItems.set(this.hitIndex, item.clone());
        }
    }

    /**
     * Group chat counts as active when channel 0 or channel 3 reports state 1 or 2. Channel 3 is
     * asked only when channel 0 is in neither state.
     */
    public boolean isGroupChatActive() {
        int groupChatState = NativeConnection.getGroupChatState(0);
        if (groupChatState != 1 && groupChatState != 2) {
            groupChatState = NativeConnection.getGroupChatState(3);
            if (groupChatState != 1 && groupChatState != 2) {
                return false;
            }
            return true;
        }
        return true;
    }

    @Override
    public void onStop() {
        // The dialog is dismissed and the caches, entries and groupEntries are cleared before any
        // release. This way nothing is left showing from data that is being cleared.
        this.dialog.dismiss();
        this.cache.clear();
        this.entries.clear();
        this.groupEntries.clear();

        // groupInfo is nulled after release so that the draw, input and update paths, which all
        // test it for null, no longer use it.
        if (this.groupInfo != null) {
            this.groupInfo.release();
            this.groupInfo = null;
        }

        if (this.colorButton != null) {
            this.colorButton.releaseResources();
        }

        // These members are only used by the new UI, so only that layout unloads the equip SSA
        // files, clears the agency flag and dirty, and resets the trade cancel for the current
        // group.
        if (GameConfig.newUiMode == 1) {
            this.agencyMenu.onStop();
            this.groupData2.onStop();
            this.drawer.release();
            NativeUImanager.deleteSsaFile("/ui/equip3.dat");
            NativeUImanager.deleteSsaFile("/ui/equip_menu_button.dat");
            agencyRequested = false;
            this.dirty = false;
            NativeConnection.resetGroupTradeCancel(GuildInfo.getInstance().getRenderParams().groupId);
        }
        if (this.overlay != null) {
            this.overlay.release();
            this.overlay = null;
        }
    }

    /**
     * Width and height come from 64 by 32 scaled by the screen scale. For example, a scale of 1.5
     * gives 96 by 48. The x offset is taken from the target height minus 48 scaled by X.
     */
    public void createIcon() {
        this.drawer = new HitSprite();
        this.drawer.loadFromZip("ui.zip", "ui/icon/chat2.dat");
        this.drawer.setSize((int)(64.0f * GlTextRenderer.getScreenInfo().getScaleX()), (int)(32.0f * GlTextRenderer.getScreenInfo().getScaleY()));
        this.drawer.setOffset(GlTextRenderer.getTargetHeight() - (int)(48.0f * GlTextRenderer.getScreenInfo().getScaleX()), 0);
    }

    public void isAboveLevelCap() {
        // The font size is set on every pass, before any state draws its text.
        GlTextRenderer.setFontSize(this.nameLimit);
        switch (this.currentState) {
            case S_NON_GROUP:
                drawSearchMenu();
                break;
            case S_SEARCH:
                drawMenuLabels();
                break;
            case S_SEARCH_LIST:
                drawSearchResults();
                break;
            case S_ENTER_INPUT_PASS:
                drawPasswordInput();
                break;
            case S_ENTER_ROOM:
                if (GameConfig.newUiMode == 1) {
                    // In the new UI, category 3 with a nonzero tradeMode draws the trade layout:
                    // mode 1 selection, mode 2 creation (agency), mode 3 order. Every other case
                    // falls back to drawSettingMenu2.
                    if (this.groupDraft.category == 3) {
                        if (this.tradeData.tradeMode != 0) {
                            if (this.tradeData.tradeMode == 1) {
                                drawMenu();
                                showTradeMenu();
                                drawRoomInfo();
                                finishDraw();
                            } else if (this.tradeData.tradeMode == 2) {
                                drawMenu();
                                drawTradeCreateMenu();
                                drawRoomInfo();
                                finishDraw();
                            } else if (this.tradeData.tradeMode == 3) {
                                drawMenu();
                                drawOrderInfo();
                                drawRoomInfo();
                                finishDraw();
                            } else {
                                drawSettingMenu2();
                            }
                            // updateSelection runs only on the trade path; the break right after
                            // it skips the fallback drawSettingMenu2.
                            updateSelection();
                            break;
                        }
                    }
                    drawSettingMenu2();
                } else {
                    drawSettingMenu2();
                }
                break;
            case S_DECISION:
            case S_SETTING_CHECK:
                if (GameConfig.newUiMode != 1) {
                    getSelectedIndex();
                    break;
                } else if (this.groupDraft.category != 3) {
                    getSelectedIndex();
                } else if (this.tradeData.tradeMode != 0) {
                    if (this.tradeData.tradeMode == 1) {
                        drawMenu();
                        showTradeMenu();
                        // The confirmation state draws the same trade layout as the decision state
                        // but without the room info panel.
                        if (this.currentState != GroupState.S_SETTING_CHECK) {
                            drawRoomInfo();
                        }
                        finishDraw();
                    } else if (this.tradeData.tradeMode == 2) {
                        drawMenu();
                        drawTradeCreateMenu();
                        if (this.currentState != GroupState.S_SETTING_CHECK) {
                            drawRoomInfo();
                        }
                        finishDraw();
                    } else if (this.tradeData.tradeMode == 3) {
                        drawMenu();
                        drawOrderInfo();
                        if (this.currentState != GroupState.S_SETTING_CHECK) {
                            drawRoomInfo();
                        }
                        finishDraw();
                    } else {
                        getSelectedIndex();
                    }
                } else {
                    getSelectedIndex();
                }
                updateSelection();
                break;
            case S_ENTER_CHECK:
                // The confirm dialog draws in its plain form unless this is the new UI with a
                // category 3 group in a trade mode. In that case the sub menu frames are drawn
                // around the input dialog, and only while it is showing.
                if (GameConfig.newUiMode != 1 || !(this.groupDraft.category == 3 && this.tradeData.tradeMode != 0)) {
                    showConfirmDialog();
                    break;
                } else {
                    if (this.dialog.isShowing()) {
                        this.ssaRenderer.draw();
                        NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 1);
                        NativeUImanager.drawSsaOne("/ui/group_menu_sub.dat");
                        this.dialog.drawWithInput();
                        // subFrameMode 1 leaves the sub menu on frame 10; otherwise it is left on
                        // frame 4.
                        if (GameConfig.subFrameMode == 1) {
                            NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 10);
                            break;
                        }
                        NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 4);
                    }
                    break;
                }
            case S_CREATE_SUCCESS:
                getInstance();
                break;
            case S_CREATE_FAIL:
                currentSet();
                break;
            case S_MEMBERLIST:
                drawGroupMenu();
                break;
            case S_SETTING_CHANGE:
                drawSettingMenu3();
                break;
            case S_SETTING_PASS:
                drawPasswordDialog();
                break;
            case S_CREATE_SETTING:
            case S_CREATE_MEMBER:
                getIgnite();
                break;
            case S_CREATE_PASS:
                getExtras();
                break;
            case S_MEMBER_TARGET:
                drawTargetMenu();
                break;
            case S_SETTING_CHANGE_MEMBER:
                drawSettingMenu3();
                break;
            case S_INVITE_GROUP:
                drawInviteMenu();
                break;
            case S_TRADE_NORMAL:
                drawMenu();
                finishDraw();
                break;
            case S_TRADE_SELECT:
                drawMenu();
                showTradeMenu();
                finishDraw();
                break;
            case S_TRADE_AGENCY:
                drawMenu();
                drawTradeCreateMenu();
                finishDraw();
                break;
            case S_TRADE_ORDER:
                drawMenu();
                drawOrderInfo();
                finishDraw();
                // When dirty is set, the equip list, dialog and back button draw on top of the
                // order screen.
                if (this.dirty) {
                    this.ssaRenderer.draw();
                    drawEquipList();
                    this.dialog.drawWithInput();
                    ChatButton.getInstance().draw();
                    this.drawer.draw();
                    GlTextRenderer.setTextColor(-1);
                    ChatButton.getInstance().drawCenterLabel(ISFramework.getString("back"));
                    break;
                }
                break;
            case S_TRADE_CONFIRM:
                if (this.tradeData.tradeMode == 1) {
                    drawMenu();
                    showTradeMenu();
                    drawTradeSlots();
                    finishDraw();
                    // Slot 0 of the render params is compared with ownerId. The overlay with the
                    // blinking r_item hit rectangle is drawn only for a member who is not the
                    // owner and only after confirmFlag is 1.
                    if (((EquipState.EquipSlot)GuildInfo.getInstance().getRenderParams().getSlots().get(0)).id != this.ownerId && this.confirmFlag == 1) {
                        // The part name is built as "r_item" + agreeState + "_hit"; for example,
                        // agreeState 2 gives "r_item2_hit". cursor2 is the blinking color computed
                        // in render.
                        GlTextRenderer.drawPartRect("/ui/group_trade_menu.dat", ("r_item" + Integer.valueOf(this.agreeState).toString()) + "_hit", this.cursor2);
                        drawEquipList();
                        this.dialog.drawWithInput();
                        ChatButton.getInstance().draw();
                        this.drawer.draw();
                        GlTextRenderer.setTextColor(-1);
                        ChatButton.getInstance().drawCenterLabel(ISFramework.getString("back"));
                    }
                    updateSelection();
                } else if (this.tradeData.tradeMode == 2) {
                    drawMenu();
                    drawTradeCreateMenu();
                    drawTradeSlots();
                    finishDraw();
                    updateSelection();
                    if (((EquipState.EquipSlot)GuildInfo.getInstance().getRenderParams().getSlots().get(0)).id != this.ownerId) {
                        // For a non-owner in agency mode, agencyStep 1 shows the dialog, and the
                        // equip list too unless activeSlot is 0. Step 2 shows the agency list
                        // instead.
                        if (this.agencyStep == 1) {
                            this.ssaRenderer.draw();
                            if (this.tradeData.activeSlot != 0) {
                                drawEquipList();
                            }
                            this.dialog.drawWithInput();
                            ChatButton.getInstance().draw();
                            this.drawer.draw();
                            GlTextRenderer.setTextColor(-1);
                            ChatButton.getInstance().drawCenterLabel(ISFramework.getString("back"));
                        } else if (this.agencyStep == 2) {
                            this.ssaRenderer.draw();
                            openAgencyList();
                            ChatButton.getInstance().draw();
                            this.drawer.draw();
                            GlTextRenderer.setTextColor(-1);
                            ChatButton.getInstance().drawCenterLabel(ISFramework.getString("back"));
                        }
                    }
                } else if (this.tradeData.tradeMode == 3) {
                    drawMenu();
                    drawOrderInfo();
                    drawTradeSlots();
                    finishDraw();
                    updateSelection();
                }
                break;
        }
        // groupInfo draws last, so it is drawn over every state.
        if (this.groupInfo != null) {
            this.groupInfo.draw();
        }
    }

    public void onBack() {
        // While groupInfo exists it takes all input; it is released once its handleInput returns
        // true, and the state switch is skipped for that call.
        if (this.groupInfo != null) {
            if (this.groupInfo.handleInput()) {
                this.groupInfo.release();
                this.groupInfo = null;
            }
        } else {
            switch (this.currentState) {
                case S_NON_GROUP:
                    handleMenuInput2();
                    break;
                case S_SEARCH:
                    handleSearchInput2();
                    break;
                case S_SEARCH_LIST:
                    handleEntryList();
                    break;
                case S_ENTER_INPUT_PASS:
                    handleSearchInput();
                    break;
                case S_ENTER_ROOM:
                    handleJoinInput();
                    updateFlags();
                    break;
                case S_DECISION:
                    handleMenuInput();
                    break;
                case S_SETTING_CHECK:
                    handleMenuPress();
                    updateFlags();
                    break;
                case S_MEMBERLIST:
                    handleGroupMenu();
                    break;
                case S_SETTING_CHANGE:
                    handleDialogInput();
                    break;
                case S_SETTING_PASS:
                    onPasswordInput();
                    break;
                case S_MEMBER_TARGET:
                    handleTargetMenu();
                    break;
                case S_INVITE_GROUP:
                    handleInviteMenu();
                    break;
                case S_ENTER_CHECK:
                    closeDialogIfOpen();
                    break;
                case S_CREATE_FAIL:
                    closeDialog();
                    break;
                case S_CREATE_SETTING:
                    onMenuEvent();
                    break;
                case S_CREATE_PASS:
                    onDialogEvent();
                    break;
                case S_CREATE_SUCCESS:
                    dismissDialog();
                    break;
                case S_TRADE_NORMAL:
                    handleTradeMenuTouch();
                    break;
                case S_TRADE_SELECT:
                    // Open popups take input before the trade screen. In the selection state each
                    // popup handles input only while it is open.
                    if (this.agencyMenu.isOpen() || this.dialog.isShowing() || this.groupData2.isVisible()) {
                        if (this.agencyMenu.isOpen()) {
                            this.agencyMenu.handleInput();
                        }
                        if (this.dialog.isShowing()) {
                            this.dialog.handleTouch();
                        }
                        if (this.groupData2.isVisible()) {
                            this.groupData2.handleInput();
                            break;
                        }
                    } else {
                        handleTradeMenuTouch();
                        handleItemHit("r");
                        onTradeMenuDown("l");
                        break;
                    }
                    break;
                case S_TRADE_AGENCY:
                    // In the agency state every popup gets input whenever any one of them is open.
                    if (this.agencyMenu.isOpen() || this.dialog.isShowing() || this.groupData2.isVisible()) {
                        this.agencyMenu.handleInput();
                        this.dialog.handleTouch();
                        this.groupData2.handleInput();
                    } else {
                        handleTradeMenuTouch();
                        handleTradeInput();
                        handleItemHit("r");
                    }
                    break;
                case S_TRADE_ORDER:
                    if (this.agencyMenu.isOpen() || this.dialog.isShowing()) {
                        this.agencyMenu.handleInput();
                        this.dialog.handleTouch();
                        break;
                    } else if (this.dirty) {
                        handleInput();
                        return;
                    } else {
                        handleTradeMenuTouch();
                        handleTradeInput2();
                        onTradeMenuDown("r");
                        break;
                    }
                case S_TRADE_CONFIRM:
                    // A showing dialog takes the touch and blocks the rest of the confirm input
                    // for this call.
                    if (this.dialog.isShowing()) {
                        this.dialog.handleTouch();
                        return;
                    }
                    // The group owner (slot 0 id equal to ownerId) only gets the trade buttons.
                    // Other members get more handling by trade mode and step.
                    if (((EquipState.EquipSlot)GuildInfo.getInstance().getRenderParams().getSlots().get(0)).id == this.ownerId) {
                        handleTradeButtons();
                        updateFlags();
                        break;
                    } else {
                        if (this.tradeData.tradeMode == 1) {
                            if (this.confirmFlag == 0) {
                                handleTradeButtons();
                                updateFlags();
                                break;
                            } else if (this.isOpen) {
                                if (ShopDialog.getInstance().checkCloseHit()) {
                                    this.isOpen = false;
                                    break;
                                } else {
                                    return;
                                }
                            } else {
                                handleTradeButtons();
                                handleInput();
                                handleItemToggle("r");
                                break;
                            }
                        } else if (this.tradeData.tradeMode == 2) {
                            if (this.agencyStep == 0) {
                                handleTradeButtons();
                                updateFlags();
                                break;
                            } else if (this.tradeData.activeSlot == 0 || this.tradeData.activeSlot == 1 || this.tradeData.activeSlot == 2) {
                                handleInput();
                                break;
                            } else {
                                return;
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public void render() {
        // groupInfo replaces the whole update while it exists; it is released once its update
        // returns true.
        if (this.groupInfo != null) {
            if (this.groupInfo.update()) {
                this.groupInfo.release();
                this.groupInfo = null;
                return;
            }
        } else {
            // The chat state and the state change are applied before the per-state update, so the
            // switch sees the current state.
            updateGroupChatState();
            applyState();
            switch (this.currentState) {
                case S_NON_GROUP:
                    onIdle();
                    break;
                case S_SEARCH:
                    updateArrowAnim();
                    break;
                case S_SEARCH_LIST:
                    // Every history icon is advanced with nameLimit before the member count is
                    // refreshed.
                    for (int i = 0; i < this.history.size(); i++) {
                        ((ItemDragIcon)this.history.get(i)).update(this.nameLimit);
                    }
                    refreshMemberCount();
                    break;
                case S_CREATE_SETTING:
                    if (GameConfig.newUiMode == 1) {
                        this.animator.update(this.nameLimit);
                    }
                    drawAnimations();
                    break;
                case S_CREATE_PASS:
                    updatePassInput();
                    break;
                case S_CREATE_MEMBER:
                    updateMemberCreate();
                    break;
                case S_CREATE_SUCCESS:
                    openMemberList();
                    break;
                case S_CREATE_FAIL:
                    updateCreateDialog();
                    break;
                case S_ENTER_CHECK:
                    onGroupJoinResult();
                    break;
                case S_ENTER_ROOM:
                case S_DECISION:
                case S_SETTING_CHECK:
                    if (GameConfig.newUiMode == 1) {
                        updateScreen();
                    }
                    break;
                case S_SETTING_CHANGE:
                    updateGroupTitle();
                    break;
                case S_MEMBERLIST:
                    updateGroupState();
                    break;
                case S_ENTER_INPUT_PASS:
                    updateWordInput();
                    break;
                case S_SETTING_CHANGE_MEMBER:
                    applyGroupSizeInput();
                    break;
                case S_SETTING_PASS:
                    readPinCode();
                    break;
                case S_MEMBER_TARGET:
                    handleMemberAction();
                    break;
                case S_INVITE_GROUP:
                    updateListCount();
                    break;
                case S_TRADE_NORMAL:
                    updateScreen();
                    break;
                case S_TRADE_SELECT:
                    updateScreen();
                    break;
                case S_TRADE_AGENCY:
                    updateScreen();
                    break;
                case S_TRADE_ORDER:
                    updateScreen();
                    this.colorButton.update();
                    this.groupData.layoutThumb();
                    if (this.dirty) {
                        // The equip scroll is resized to the candidate count each frame while
                        // dirty is set, so it follows changes to candidateItems.
                        this.equipScroll.onItemCountChanged(this.candidateItems.size());
                        break;
                    }
                    break;
                case S_TRADE_CONFIRM:
                    EquipState equipState = GuildInfo.getInstance().getRenderParams();
                    // Unlike draw and input, this branch reads tradeMode and activeSlot from the
                    // render params, not from tradeData.
                    if (((EquipState.EquipSlot)equipState.getSlots().get(0)).id != this.ownerId) {
                        if (equipState.tradeMode == 1) {
                            if (this.confirmFlag == 1) {
                                this.equipScroll.onItemCountChanged(this.candidateItems.size());
                                // Blinking highlight: alpha follows a sine wave
                                this.angle += 0.07d;
                                this.cursor2 = (((int)(Math.abs(Math.sin(this.angle)) * 64.0d)) << 24) + 872349696;
                            }
                        } else if (equipState.tradeMode == 2 && (equipState.activeSlot == 1 || equipState.activeSlot == 2)) {
                            this.equipScroll.onItemCountChanged(this.candidateItems.size());
                        }
                    }
                    updateScreen();
                    break;
            }
            // In the new UI the animator is updated once more after the switch, so in
            // S_CREATE_SETTING it advances twice per frame.
            if(GameConfig.newUiMode == 1) {
                this.animator.update(this.nameLimit);
            }
            // This depends on the enum order: every state declared from S_MEMBERLIST on sends the
            // screen back to S_NON_GROUP once getRenderParamA() is 0 and no dialog is showing.
            // Reordering GroupState changes which states this covers.
            if (this.currentState.ordinal() >= GroupState.S_MEMBERLIST.ordinal()) {
                if (GuildInfo.getInstance().getRenderParamA() == 0 && !this.dialog.isShowing()) {
                    // This sets state, not currentState, so the switch this frame still runs on
                    // the old currentState.
                    this.state = GroupState.S_NON_GROUP;
                }
            }
        }
    }
}
