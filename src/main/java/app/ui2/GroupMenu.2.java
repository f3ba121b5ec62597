package app.ui2;

import app.config.FrameTimer;
import app.config.GameConfig;
import app.input.TextInput;
import app.player.FieldCharacter;
import app.player.PlayerActor;
import app.skill.EquipState;
import app.skill.GuildInfo;
import app.skill.ShopDialog;
import app.skill.ShopItem;
import app.ui.CloseButton;
import app.ui.ColorPolygon;
import app.ui.GlTextRenderer;
import app.ui.PolygonList;
import app.ui.Sprite;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import app.config2.VicinageManager;

public class GroupMenu extends Screen {
    private GroupMenu.GroupState state;
    private GroupMenu.GroupState currentState;
    private String inputText;
    private int selectedIndex3;
    private int categoryIndex2;
    private int ownerId;
    private UiParts.TriOptionPanel colorButton;
    private UiParts.Slider groupData;
    public final String[] createLabels = new String[]{
        ISFramework.getString("group_menu_trade_create_slot"),
        ISFramework.getString("group_menu_trade_create_extraction"),
        ISFramework.getString("group_menu_trade_create_color")
    };
    private ItemDragIcon animator = new ItemDragIcon();
    private int itemIndex;
    private int hitIndex;
    private String lastHitKey;
    private int cursor2;
    private int agreeState;
    private List candidateItems;
    int count;
    private boolean descOpen;
    private boolean detailOpen;
    private boolean isOpen;
    private boolean extraSelectActive;
    private boolean agencyOpen;
    private boolean cancelFlag;
    private int countH;
    private int focusCol;
    private List desiredItems;
    private int nameLimit;
    private PopupDialog dialog;
    private GroupMenu.TradeData tradeData;
    private GroupMenu.TradeData groupDraft;
    private ScrollPanel createColorWidget;
    private PolygonList polygonList;
    private ColorPolygon ssaRenderer;
    private final List groupEntries;
    private final ConcurrentHashMap cache;
    private final List entries;
    private ItemSearchWindow groupData2;
    private ItemMenuDialog agencyMenu;
    private Sprite[] buttonAreas;
    private ScrollPanel equipScroll;

    public class GroupEntry extends GroupMenu.GroupBase {
        public short minLevel = 0;
        public short maxLevel = 0;
        public int memberCount2 = 0;
        public int colIndex = 0;
        public int activity = 0;
        public int columns = 1;
        public int lastRow = -1;
        public int flags = 0;
        public List memberList = new ArrayList();
        public List inviteList = new ArrayList();
        public List blocked = new ArrayList();
        public List cacheC = new ArrayList();
        public int groupId = 0;
        public int categoryId = 0;
        public String label = "";
        public short memberCount = 0;
        public short height = 0;
        public ShopItem ownerItem;
        public ShopItem createItem;
    }

    public class TradeData extends GroupMenu.GroupBase implements Cloneable {
        public final int slotCount = 4;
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
        public ShopItem[] itemSlots = new ShopItem[3];
        public ShopItem[] altItems = new ShopItem[3];

        @Override
        public void reset() {
            super.reset();
            this.message = "";
        }

        public GroupMenu.TradeData copy() {
            try {
                // This is a shallow clone: the lists and item arrays are shared with the source,
                // not copied.
                return (GroupMenu.TradeData)this.clone();
            } catch (CloneNotSupportedException e) {
                return null;
            }
        }
    }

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
    }

    private void drawRoomInfo() {
        GlTextRenderer.setTextColor(-1);
        GlTextRenderer.drawTextAtPart(ISFramework.getString("group_room_name"), "/ui/group_trade_menu.dat", "room_title_center");
        // An empty room name falls back to the default title built from the player's name.
        if (this.groupDraft.name.length() == 0) {
            GlTextRenderer.drawTextCenteredAtPart(String.format(ISFramework.getString("group_title_default"), PlayerActor.getInstance2().getName3()), "/ui/group_trade_menu.dat", "room_center");
        } else if (GameConfig.roomTitleMode == 1) {
            int[] partsPosition = NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", "room_str");
            this.animator.setBounds(partsPosition);
            this.animator.setText(this.groupDraft.name);
            // The scrolling animator is used only when fitsWidth accepts the name for nameLimit;
            // otherwise the name is drawn centred.
            if (this.animator.fitsWidth(this.nameLimit)) {
                this.animator.draw();
            } else {
                GlTextRenderer.drawTextCenteredAtPart(this.groupDraft.name, "/ui/group_trade_menu.dat", "room_center");
            }
        } else {
            GlTextRenderer.drawTextCenteredAtPart(this.groupDraft.name, "/ui/group_trade_menu.dat", "room_center");
        }

        GlTextRenderer.drawTextAtPart(ISFramework.getString("group_password"), "/ui/group_trade_menu.dat", "pass_title_center");
        if (this.currentState == GroupMenu.GroupState.S_ENTER_ROOM) {
            GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_enter_room"), "/ui/group_trade_menu.dat", "ready_center");
            synchronized (this.groupEntries) {
                // The size check keeps a stale selectedIndex3 from indexing past a list that may
                // have shrunk under the lock.
                if (this.groupEntries.size() > this.selectedIndex3) {
                    // A height of 0 is shown as a room without a password.
                    if (((GroupMenu.GroupEntry)this.groupEntries.get(this.selectedIndex3)).height == 0) {
                        GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_pass_none"), "/ui/group_trade_menu.dat", "pass_center");
                    } else {
                        GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_pass_only"), "/ui/group_trade_menu.dat", "pass_center");
                    }
                }
            }

        } else if (this.focusCol == 1) {
            if (this.groupDraft.message.length() == 0) {
                GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_pass_none"), "/ui/group_trade_menu.dat", "pass_center");
            } else {
                GlTextRenderer.drawTextCenteredAtPart(this.groupDraft.message, "/ui/group_trade_menu.dat", "pass_center");
            }

            GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_setting_change"), "/ui/group_trade_menu.dat", "ready_center");
        } else {
            if (this.groupDraft.message.length() == 0) {
                GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_pass_none"), "/ui/group_trade_menu.dat", "pass_center");
            } else {
                GlTextRenderer.drawTextCenteredAtPart(this.groupDraft.message, "/ui/group_trade_menu.dat", "pass_center");
            }

            GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_create_info"), "/ui/group_trade_menu.dat", "ready_center");
        }
    }

    private void drawAnimations() {
        NativeUImanager.addAnimTime("/ui/arrow_anime1.dat", (int)FrameTimer.getFrameDelta());
        NativeUImanager.addAnimTime("/ui/arrow_anime2.dat", (int)FrameTimer.getFrameDelta());
        if (TextInput.hasText()) {
            // Any pending text input replaces the draft room name each frame.
            this.groupDraft.name = TextInput.getText();
        }

    }

    private void drawMenu() {
        NativeUImanager.drawSsaOne("/ui/group_menu.dat");
        this.ssaRenderer.draw();
        NativeUImanager.drawSsaOne("/ui/group_menu_sub.dat");
        NativeUImanager.drawSsaOne("/ui/group_trade_menu.dat");
        this.polygonList.loadLines("/ui/group_trade_menu.dat", 255, 255, 255, 255);
        this.polygonList.drawShadows();
        GlTextRenderer.setTextColor(-1);
        GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("determine"), "/ui/group_trade_menu.dat", "button_center0");
        GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("back"), "/ui/group_trade_menu.dat", "button_center1");
        GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_menu_trade_create_title"), "/ui/group_trade_menu.dat", "menu_title_center");
        // Trade modes 0 to 3 are normal, select, agency and order; any other value draws no type
        // label.
        switch(this.tradeData.tradeMode) {
        case 0:
            GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_menu_trade_create_type_normal"), "/ui/group_trade_menu.dat", "menu_type_center");
            break;
        case 1:
            GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_menu_trade_create_type_select"), "/ui/group_trade_menu.dat", "menu_type_center");
            break;
        case 2:
            GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_menu_trade_create_type_agency"), "/ui/group_trade_menu.dat", "menu_type_center");
            break;
        case 3:
            GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_menu_trade_create_type_order"), "/ui/group_trade_menu.dat", "menu_type_center");
        }

        // The arrows are hidden while a confirmation is shown
        if (this.currentState != GroupMenu.GroupState.S_DECISION && this.currentState != GroupMenu.GroupState.S_ENTER_ROOM && this.currentState != GroupMenu.GroupState.S_SETTING_CHECK && this.currentState != GroupMenu.GroupState.S_TRADE_CONFIRM) {
            NativeUImanager.drawSsaOne("/ui/arrow_anime1.dat");
            NativeUImanager.drawSsaOne("/ui/arrow_anime2.dat");
        }

    }

    private void openMemberList() {
        this.dialog.update();
        if (this.dialog.isConfirmed()) {
            this.state = GroupMenu.GroupState.S_MEMBERLIST;
        }

    }

    private void finishDraw() {
        // The last hit part is overlaid with a translucent white rectangle before the menus and
        // dialog are drawn on top.
        GlTextRenderer.drawColorRectFromArray(NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", this.lastHitKey), -2130706433);
        if (this.agencyMenu.isOpen()) {
            this.agencyMenu.draw();
        }

        this.groupData2.draw();
        if (this.dialog.isShowing()) {
            // The overlay polygon is redrawn before the dialog so the dialog sits above a dimmed
            // screen.
            this.ssaRenderer.draw();
            this.dialog.drawWithInput();
        }

        // The close button is drawn last so it stays above every dialog.
        CloseButton.getInstance().draw();
    }

    private void onGroupJoinResult() {
        this.dialog.update();
        if (this.dialog.isConfirmed()) {
            // A join result of 0 is treated as success and opens the member list.
            if (NativeConnection.getGroupJoinResult() == 0) {
                this.state = GroupMenu.GroupState.S_MEMBERLIST;
            } else {
                // A failed join sets both state fields back to the search list, so the screen
                // redraws for that state as well.
                this.currentState = this.state = GroupMenu.GroupState.S_SEARCH_LIST;
            }
        }

    }

    private void updateSelection() {
        if (this.isOpen) {
            // An out-of-range itemIndex closes the left-side detail instead of drawing it.
            if (this.itemIndex >= 0 && this.itemIndex < this.tradeData.leftItems.size()) {
                EquipState equip = GuildInfo.getInstance().getRenderParams();
                // On confirmation, another owner's wanted item is shown when it is set
                if (this.currentState == GroupMenu.GroupState.S_TRADE_CONFIRM && this.desiredItems.size() > 0 && this.desiredItems.size() > this.itemIndex && equip.getSlots().size() > 0 && ((EquipState.EquipSlot)equip.getSlots().get(0)).ownerId != this.ownerId) {
                    if (((ShopItem)this.desiredItems.get(this.itemIndex)).getItemId() != 0) {
                        ShopDialog.getInstance().drawShopDialog((ShopItem)this.desiredItems.get(this.itemIndex));
                    } else {
                        ShopDialog.getInstance().drawShopDialog((ShopItem)this.tradeData.leftItems.get(this.itemIndex));
                    }
                } else {
                    ShopDialog.getInstance().drawShopDialog((ShopItem)this.tradeData.leftItems.get(this.itemIndex));
                }
            } else {
                this.isOpen = false;
            }
        }

        if (this.extraSelectActive) {
            if (this.hitIndex >= 0 && this.hitIndex < this.tradeData.rightItems.size()) {
                ShopDialog.getInstance().drawShopDialog((ShopItem)this.tradeData.rightItems.get(this.hitIndex));
            } else {
                this.extraSelectActive = false;
            }
        }

        if (this.agencyOpen) {
            // activeSlot must be below 3 to index itemSlots; an empty or zero-id slot closes this
            // detail.
            if (this.tradeData.itemSlots[this.tradeData.activeSlot] != null && this.tradeData.itemSlots[this.tradeData.activeSlot].getItemId() != 0) {
                ShopDialog.getInstance().drawShopDialog(this.tradeData.itemSlots[this.tradeData.activeSlot]);
            } else {
                this.agencyOpen = false;
            }
        }

        if (this.cancelFlag) {
            // activeSubSlot indexes altItems (length 3) and also createLabels, so it must stay
            // within 0 to 2.
            if (this.tradeData.altItems[this.tradeData.activeSubSlot] != null && this.tradeData.altItems[this.tradeData.activeSubSlot].getItemId() != 0) {
                ShopDialog.getInstance().drawShopDialog(this.tradeData.altItems[this.tradeData.activeSubSlot]);
            } else {
                this.cancelFlag = false;
            }
        }

    }

    private void updateWordInput() {
        // Input is taken only when it has exactly slotCount characters
        if (TextInput.hasText() && TextInput.getText().length() == this.tradeData.slotCount) {
            this.inputText = TextInput.getText();
        }

    }

    private void drawEquipList() {
        NativeUImanager.drawSsaOne("/ui/equip3.dat");
        String title = "";
        if (this.tradeData.tradeMode == 1) {
            title = ISFramework.getString("group_menu_trade_select_equip");
        } else if (this.tradeData.tradeMode == 2) {
            if (this.tradeData.activeSlot == 1) {
                title = ISFramework.getString("group_menu_trade_agency_ex_equip");
            } else if (this.tradeData.activeSlot == 2) {
                title = ISFramework.getString("group_menu_trade_agency_color_equip");
            }
        } else if (this.tradeData.tradeMode == 3) {
            title = ISFramework.getString("group_menu_trade_order_equip");
        }

        int[] titleParts = NativeUImanager.getPartsPosition("/ui/equip3.dat", "str0");
        // Centres the title in the str0 part: the left edge moves right by half the spare width,
        // e.g. left 100, right 300, text 80 wide gives x = 100 + (200 - 80) / 2 = 160.
        titleParts[0] = (int)((float)titleParts[0] + (float)(titleParts[2] - titleParts[0] - GlTextRenderer.measureTextWidth(title)) / 2.0F);
        GlTextRenderer.setTextColor(-1);
        GlTextRenderer.drawText(title, titleParts[0], titleParts[1]);
        int[] viewBounds = this.equipScroll.getViewBounds();
        int iconSize = this.equipScroll.getItemSize();
        int itemCount = this.candidateItems.size();
        int scrollRemain = this.equipScroll.getScrollOffset();
        int firstIndex = this.equipScroll.getScrollIndex();
        // At most six rows from the scroll index are real items, and never past the end of
        // candidateItems.
        int lastIndex = Math.min(firstIndex + 6, itemCount);
        GlTextRenderer.setupViewportRect(viewBounds);
        float itemStep = (float)iconSize;
        NativeUImanager.gotoFrame("/ui/equip3.dat", 12);
        // At least five rows are drawn, empty ones as plain buttons
        int rowEnd = Math.max(lastIndex, 5);
        // Row step and scroll offset are scaled by the screen's Y scale so rows line up with the
        // scaled scroll view.
        itemStep *= GlTextRenderer.getScreenInfo().getScaleY();
        float offsetPx = (float)scrollRemain * GlTextRenderer.getScreenInfo().getScaleY();

        // Rows from lastIndex up to rowEnd get only the button frame; text is drawn just for i
        // below lastIndex, so get(i) stays in range.
        for(int i = firstIndex; i < rowEnd; ++i) {
            // With an empty candidate list nothing is drawn, not even the padding rows.
            if (this.candidateItems.size() != 0) {
                // Each row is offset by its absolute index times the step, minus the pixel scroll
                // offset, so the first visible row sits near the top of the viewport.
                NativeUImanager.setPosition("/ui/equip_menu_button.dat", (int)((float)0 * GlTextRenderer.getScreenInfo().getScaleX()), (int)((float)i * itemStep - offsetPx));
                NativeUImanager.drawSsaOne("/ui/equip_menu_button.dat");
                if (i < lastIndex) {
                    int[] parts = NativeUImanager.getPartsPosition("/ui/equip_menu_button.dat", "item_str");
                    if (this.count == i) {
                        GlTextRenderer.setTextColor(-1);
                    } else {
                        GlTextRenderer.setTextColor(-6386827);
                    }

                    // Items whose variant matches stat 0, 1, 2 or 5 of the player, or is 0, are
                    // drawn with the full name and a green "E" mark; all others only draw their
                    // markers.
                    if (((ShopItem)this.candidateItems.get(i)).getVariant() == PlayerActor.getInstance2().getStat(0) || ((ShopItem)this.candidateItems.get(i)).getVariant() == PlayerActor.getInstance2().getStat(1) || ((ShopItem)this.candidateItems.get(i)).getVariant() == PlayerActor.getInstance2().getStat(2) || ((ShopItem)this.candidateItems.get(i)).getVariant() == PlayerActor.getInstance2().getStat(5) || ((ShopItem)this.candidateItems.get(i)).getVariant() == 0) {
                        GlTextRenderer.drawText("  " + ((ShopItem)this.candidateItems.get(i)).getFullName(), parts[0], parts[1]);
                        if (((ShopItem)this.candidateItems.get(i)).isEvent()) {
                            // The triangle colour follows the attack value: 1 red, 2 green, 3
                            // blue; any other value keeps the colour set for the row.
                            switch(((ShopItem)this.candidateItems.get(i)).getAttack()) {
                            case 1:
                                GlTextRenderer.setTextColor(-65536);
                                break;
                            case 2:
                                GlTextRenderer.setTextColor(-16711936);
                                break;
                            case 3:
                                GlTextRenderer.setTextColor(-16776961);
                            }

                            GlTextRenderer.drawText("  \u25b2", parts[0], parts[1]);
                        }

                        // The green set here also stays in effect for the triangle when the attack
                        // value is outside 1 to 3, since the switch has no default.
                        GlTextRenderer.setTextColor(-16711936);
                        GlTextRenderer.drawText("E", parts[0], parts[1]);
                    } else {
                        ((ShopItem)this.candidateItems.get(i)).drawMarkers(parts[0], parts[1]);
                    }
                }
            }
        }

        // Resets the shared button position so later draws of the same part are not left shifted
        // by the last row.
        NativeUImanager.setPosition("/ui/equip_menu_button.dat", 0, 0);
        GlTextRenderer.refreshLayout();
        // An open description with an out-of-range count closes itself rather than indexing past
        // the list.
        if (this.descOpen) {
            if (this.count >= 0 && this.count < this.candidateItems.size()) {
                ShopDialog.getInstance().drawShopDialog((ShopItem)this.candidateItems.get(this.count));
            } else {
                this.descOpen = false;
            }
        } else {
            GlTextRenderer.setTextColor(-1);
            if (this.count >= 0 && this.count < this.candidateItems.size()) {
                GlTextRenderer.setTextColor(-1);
                String[] comments = ((ShopItem)this.candidateItems.get(this.count)).getComments();
                int[] descParts = NativeUImanager.getPartsPosition("/ui/equip3.dat", "iw_desc_str");
                if (GameConfig.useEllipsis == 1) {
                    // This writes into the array returned by getComments, so it needs at least six
                    // entries; the sixth line becomes an ellipsis.
                    comments[5] = ISFramework.getString("three_dot");
                }

                // Even entries are left-aligned, odd ones right-aligned on the same line
                for(int line = 0; line < comments.length; ++line) {
                    if (line % 2 == 0) {
                        // Line height is taken from the str0 title part; entries 2k and 2k+1 share
                        // row k, e.g. entries 4 and 5 both draw on row 2.
                        GlTextRenderer.drawText(comments[line], descParts[0], descParts[1] + (titleParts[3] - titleParts[1]) * (line / 2));
                    } else {
                        GlTextRenderer.drawTextRightAligned(comments[line], descParts[2], descParts[1] + (titleParts[3] - titleParts[1]) * (line / 2));
                    }

                    // No more than six entries (three rows) are drawn, even if the array is
                    // longer.
                    if (line >= 5) {
                        break;
                    }
                }
            }
        }

    }

    private void updateListCount() {
        switch(this.categoryIndex2) {
        case 0:
            this.createColorWidget.onItemCountChanged(this.entries.size());
            break;
        case 1:
            this.createColorWidget.onItemCountChanged(this.entries.size());
            break;
        case 2:
            this.createColorWidget.onItemCountChanged(this.entries.size());
            break;
        case 3:
            // Category 3 counts the nearby-player cache; categories 0 to 2 share the entries list.
            this.createColorWidget.onItemCountChanged(this.cache.size());
        }

        NativeUImanager.addAnimTime("/ui/arrow_anime1.dat", (int)FrameTimer.getFrameDelta());
        NativeUImanager.addAnimTime("/ui/arrow_anime2.dat", (int)FrameTimer.getFrameDelta());
    }

    private void drawOrderInfo() {
        GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_menu_trade_create_order_reward"), "/ui/group_trade_menu.dat", "menu_item_center0");
        GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_menu_trade_create_order_title"), "/ui/group_trade_menu.dat", "menu_item_center1");
        GlTextRenderer.drawTextCenteredAtPart(this.createLabels[this.tradeData.activeSubSlot], "/ui/group_trade_menu.dat", "l_type_center");
        GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_menu_trade_create_order_contents"), "/ui/group_trade_menu.dat", "order_item_title_center");
        this.drawTradeSide("r");
        if (this.tradeData.activeSubSlot == 2) {
            this.colorButton.drawSingleContent();
            this.colorButton.drawLabelA(-65536);
            this.colorButton.drawLabelB(-16711936);
            this.colorButton.drawLabelC(-7829249);
            GlTextRenderer.setTextColor(-1);
        } else if (this.tradeData.activeSubSlot == 0) {
            this.groupData.release();
            GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_menu_trade_create_slot_title"), "/ui/group_trade_menu.dat", "slot_title_center");
            GlTextRenderer.drawTextCenteredAtPart(Integer.valueOf(this.groupData.getValue()).toString(), "/ui/group_trade_menu.dat", "slot_s_button_center0");
        } else if (this.tradeData.activeSubSlot == 1) {
            // altItems at the active sub slot is read without a null check here and again below,
            // so it must be set whenever this screen draws.
            int[] slotCards = this.tradeData.altItems[this.tradeData.activeSubSlot].getSlotCards();
            if (slotCards != null) {
                for(int slot = 0; slot < slotCards.length; ++slot) {
                    int[] itemParts = NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", "extraction_item_center" + Integer.valueOf(slot + 1).toString());
                    ShopItem card = new ShopItem(NativeConnection.E0(slotCards[slot]));
                    GlTextRenderer.drawTextCentered(card.getShortName(), itemParts[2], itemParts[1]);
                    int[] iconParts = NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", "icon_hit" + Integer.valueOf(slot).toString());
                    this.buttonAreas[1].setOffset(iconParts[0], iconParts[1]);
                    this.buttonAreas[1].draw();
                    // The selection highlight appears only when one of the first two cards is
                    // non-zero, so this needs at least two entries in slotCards.
                    if ((slotCards[0] != 0 || slotCards[1] != 0) && this.tradeData.selectedSlot == slot) {
                        GlTextRenderer.drawPartRect("/ui/group_trade_menu.dat", "extraction_hit" + Integer.valueOf(slot + 1).toString(), this.cursor2);
                        this.buttonAreas[0].setOffset(iconParts[0], iconParts[1]);
                        this.buttonAreas[0].draw();
                    }
                }
            }
        }

        // An item id of 0 means no item chosen yet, and a tap hint is shown instead.
        if (this.tradeData.altItems[this.tradeData.activeSubSlot].getItemId() != 0) {
            int[] orderParts = NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", "order_item_center");
            int nameWidth = (int)GlTextRenderer.measureTextWidth(this.tradeData.altItems[this.tradeData.activeSubSlot].getShortName());
            // Markers start half the short name's width left of the part's x value, so the name
            // comes out roughly centred.
            this.tradeData.altItems[this.tradeData.activeSubSlot].drawMarkers(orderParts[2] - nameWidth / 2, orderParts[1]);
        } else {
            GlTextRenderer.setTextColor(-7829368);
            GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_menu_trade_create_item_tap"), "/ui/group_trade_menu.dat", "order_item_center");
        }

    }

    private void refreshList() {
        switch(this.categoryIndex2) {
        case 0:
            synchronized (this.entries) {
                // Each break sits inside its synchronized block, so the lock is released before
                // leaving the switch.
                GuildInfo.getInstance().getMemberList().setItems(this.entries);
                break;
            }
        case 1:
            synchronized (this.entries) {
                GuildInfo.getInstance().getApplicantList().setItems(this.entries);
                break;
            }
        case 2:
            synchronized (this.entries) {
                GuildInfo.getInstance().getInviteList().setItems(this.entries);
                break;
            }
        case 3:
            synchronized (this.cache) {
                // The cache is rebuilt from scratch under its own lock and then the player map's
                // lock, always taken in that order.
                this.cache.clear();
                ConcurrentHashMap players = VicinageManager.getInstance().getPlayers();
                synchronized (players) {
                    // GM characters and summoned units are left out unless the filter is off
                    for (Iterator iterator = players.keySet().iterator(); iterator.hasNext();) {
                        Integer key = (Integer)iterator.next();
                        FieldCharacter character = (FieldCharacter)players.get(key);
                        // With gmFilter non-zero every player is kept; with it at 0, GM names and
                        // summoned units are skipped.
                        if (GameConfig.gmFilter != 0 || !VicinageManager.getInstance().isGm(character.getName()) && !character.isSummonUnit()) {
                            this.cache.put(key, character);
                        }
                    }
                }
            }
        }

    }

}
