package app.ui2;

import app.config.GameConfig;
import app.field.MapManager;
import app.input.TextInput;
import app.island2.IslandMainScreen;
import app.skill.EquipState;
import app.skill.GuildInfo;
import app.skill.ShopItem;
import app.config2.FileSizeTable;
import app.ui.ChatLogView;
import app.ui.GlTextRenderer;
import app.ui.PolygonList;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import game.battle.MobCache;
import java.util.ArrayList;
import java.util.List;

public class GroupMenu extends Screen {

    public static boolean agencyRequested = false;
    public static boolean isLogging = false;

    private ScrollPanel createWidget;
    private ScrollPanel createSubWidget;
    private ScrollPanel createColorWidget;
    private TradeController agencyMenu;
    private int selectedIndex;
    private GroupMenu.GroupState state;
    private int menuFrame;
    private String lastHitKey;
    private GroupMenu.TradeData groupDraft;
    private GroupMenu.TradeData tradeData;
    private List desiredItems;
    private SubMenu.Mode mode;
    private int equipCount;
    private int confirmFlag;
    private int agreeState;
    private int categoryIndex2;
    private int selectedIndex2;
    private int focusCol;
    private int agencyStep;
    private PopupDialog dialog;
    private String inputText;
    private PolygonList polygonList;
    private GroupMenu.GroupState currentState;

    public class TradeData extends PetData implements Cloneable {

        public final int slotCount = 4;
        public short activeSlot;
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

        @Override
        public void reset2() {
            super.reset2();
            this.message = "";
        }

        public TradeData() {
            this.activeSlot = 0;
            this.activeSubSlot = 0;
            this.tradeMode = 0;
            this.leftItems = new ArrayList();
            this.rightItems = new ArrayList();
            this.cost = 0;
            this.confirmed = 0;
            // Starts at 1 so a product with it keeps the base value until it is set.
            this.multiplier = 1;
            // -1 marks that no slot is selected.
            this.selectedSlot = -1;
            this.pending = 0;
            this.equipList = new ArrayList();
            this.candidates = new ArrayList();
            this.message = "";
            this.itemSlots = new ShopItem[3];
            this.altItems = new ShopItem[3];
        }

        /**
         * Returns a shallow copy: the lists and the ShopItem arrays are shared with this object,
         * not duplicated. Returns null if cloning is refused.
         */
        public GroupMenu.TradeData reset() {
            try {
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
        S_TRADE_CONFIRM;
    }

    // Sets up the UI once for a newly requested state.
    private void applyState() {
        // The body runs only on the first call after state changes; currentState is updated at the
        // end, so later calls in the same state do nothing.
        if (this.currentState != this.state) {
            if (GameConfig.groupTradeEnabled == 1) {
                // With trade enabled, every transition clears the logging flag; only
                // S_TRADE_CONFIRM sets it again below.
                isLogging = false;
            }

            switch(this.state) {
                case S_MEMBERLIST:
                    if (GameConfig.groupTradeEnabled == 1) {
                        agencyRequested = false;
                        this.desiredItems.clear();
                        EquipState equipState = GuildInfo.getInstance().getRenderParams();
                        // The equipment list is copied into a new ArrayList, so later changes to
                        // tradeData.equipList do not alter the list held by the render params.
                        this.tradeData.equipList = new ArrayList(equipState.items);
                        this.assignItemSlots();
                    }

                    // A draft with status 3 and a nonzero trade mode opens frame 9; the mode picks
                    // which follow-up flag is armed.
                    if (GameConfig.groupTradeEnabled == 1 && this.groupDraft.status == 3 && this.tradeData.tradeMode != 0) {
                        if (this.tradeData.tradeMode == 1) {
                            this.confirmFlag = 1;
                        } else if (this.tradeData.activeSlot != 0) {
                            this.agencyStep = 1;
                            agencyRequested = true;
                        } else {
                            this.agencyStep = 0;
                        }

                        NativeUImanager.gotoFrame("/ui/group_menu.dat", 9);
                        this.menuFrame = 9;
                    } else if (GameConfig.groupMenuExtended == 1) {
                        NativeUImanager.gotoFrame("/ui/group_menu.dat", 8);
                        this.menuFrame = 8;
                    } else {
                        NativeUImanager.gotoFrame("/ui/group_menu.dat", 4);
                        this.menuFrame = 4;
                    }

                    this.dialog.reset();
                    this.createWidget.setParts("/ui/group_menu.dat", "scroll_hit", "viewport", "singlesize", "scroll_ber", "scroll_holder", "bar_hit");
                    this.createWidget.setup(12, ScrollPanel.TouchMode.TOUCH_UP);
                    List list = ChatLogView.getInstance().getGroupEntries();
                    // Only what collectEntries returns for limit 18 is counted, so the item count
                    // matches the displayed entries rather than the full group log.
                    List vector = ChatLogView.getInstance().collectEntries(list, 18);
                    this.createWidget.setItemCount(vector.size());
                    // Scrolling to count times item size places the view at the end, so the newest
                    // of the collected entries are visible first.
                    this.createWidget.scrollTo(vector.size() * this.createWidget.getItemSize());
                    this.createSubWidget.setParts("/ui/group_menu.dat", "sub_scroll_hit", "sub_viewport", "sub_singlesize", "sub_scroll_ber", "sub_scroll_holder", "sub_bar_hit");
                    this.createSubWidget.setup(5, ScrollPanel.TouchMode.TOUCH_UP);
                    break;
                case S_NON_GROUP:
                    NativeUImanager.gotoFrame("/ui/group_menu.dat", 1);
                    this.menuFrame = 1;
                    break;
                default:
                    break;
                case S_SEARCH:
                    NativeUImanager.gotoFrame("/ui/group_menu.dat", 2);
                    this.menuFrame = 2;
                    this.polygonList.loadLines("/ui/group_menu.dat", 255, 255, 255, 255);
                    this.equipCount = 0;
                    break;
                case S_SEARCH_LIST:
                    if (NativeConnection.getGroupChatState(1) != 3) {
                        // Returns without setting currentState, so this case is retried on every
                        // call until group chat state 1 reports 3; the list frame is not shown
                        // before that.
                        return;
                    }

                    if (GameConfig.groupMenuExtended == 1) {
                        NativeUImanager.gotoFrame("/ui/group_menu.dat", 7);
                        NativeUImanager.gotoFrame("/ui/group_menu_scroll.dat", 5);
                        this.menuFrame = 7;
                    } else {
                        NativeUImanager.gotoFrame("/ui/group_menu.dat", 5);
                        NativeUImanager.gotoFrame("/ui/group_menu_scroll.dat", 1);
                        this.menuFrame = 5;
                    }

                    NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 1);
                    this.createWidget.setParts("/ui/group_menu.dat", "scroll_hit", "viewport", "singlesize", "scroll_ber", "scroll_holder", "bar_hit");
                    this.createWidget.setup(4, ScrollPanel.TouchMode.TOUCH_UP);
                    break;
                case S_ENTER_CHECK:
                    this.dialog.reset();
                    break;
                case S_CREATE_SETTING:
                    if (GameConfig.groupMenuExtended == 1) {
                        NativeUImanager.gotoFrame("/ui/group_menu.dat", 6);
                        this.menuFrame = 6;
                    } else {
                        NativeUImanager.gotoFrame("/ui/group_menu.dat", 3);
                        this.menuFrame = 3;
                    }

                    this.polygonList.loadLines("/ui/group_menu.dat", 255, 255, 255, 255);
                    int[] var4 = NativeUImanager.getPartsPosition("/ui/group_menu.dat", "anime_pos0");
                    // Part positions from the layout file are in unscaled units; multiplying by
                    // the screen scale and truncating to int gives pixels. For example, x 100 at
                    // scale 1.5 becomes 150.
                    NativeUImanager.setPosition("/ui/arrow_anime1.dat", (int) (var4[0] * GlTextRenderer.getScreenInfo().getScaleX()), (int) (var4[1] * GlTextRenderer.getScreenInfo().getScaleY()));
                    var4 = NativeUImanager.getPartsPosition("/ui/group_menu.dat", "anime_pos1");
                    NativeUImanager.setPosition("/ui/arrow_anime2.dat", (int) (var4[0] * GlTextRenderer.getScreenInfo().getScaleX()), (int) (var4[1] * GlTextRenderer.getScreenInfo().getScaleY()));
                    if (GameConfig.groupTradeEnabled == 1) {
                        // When coming back from any of the four trade screens the draft keeps its
                        // edits; only entry from other states clears it with reset2.
                        if (this.currentState != GroupMenu.GroupState.S_TRADE_NORMAL && this.currentState != GroupMenu.GroupState.S_TRADE_SELECT && this.currentState != GroupMenu.GroupState.S_TRADE_AGENCY && this.currentState != GroupMenu.GroupState.S_TRADE_ORDER) {
                            this.groupDraft.reset2();
                        }
                    } else {
                        this.groupDraft.reset2();
                    }

                    this.equipCount = 0;
                    this.focusCol = 0;
                    break;
                case S_CREATE_PASS:
                    NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 2);
                    break;
                case S_CREATE_MEMBER:
                    TextInput.open("", 0, 2, 2);
                    break;
                case S_CREATE_SUCCESS:
                    if (GameConfig.groupTradeEnabled == 1) {
                        if (GameConfig.groupMenuExtended == 1) {
                            NativeUImanager.gotoFrame("/ui/group_menu.dat", 6);
                            this.menuFrame = 6;
                        } else {
                            NativeUImanager.gotoFrame("/ui/group_menu.dat", 3);
                            this.menuFrame = 3;
                        }

                        this.polygonList.loadLines("/ui/group_menu.dat", 255, 255, 255, 255);
                        var4 = NativeUImanager.getPartsPosition("/ui/group_menu.dat", "anime_pos0");
                        NativeUImanager.setPosition("/ui/arrow_anime1.dat", (int) (var4[0] * GlTextRenderer.getScreenInfo().getScaleX()), (int) (var4[1] * GlTextRenderer.getScreenInfo().getScaleY()));
                        var4 = NativeUImanager.getPartsPosition("/ui/group_menu.dat", "anime_pos1");
                        NativeUImanager.setPosition("/ui/arrow_anime2.dat", (int) (var4[0] * GlTextRenderer.getScreenInfo().getScaleX()), (int) (var4[1] * GlTextRenderer.getScreenInfo().getScaleY()));
                    }

                    NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 1);
                    this.dialog.reset();
                    this.dialog.showTextsWithLabel(new String[]{"", ISFramework.getString("group_create_success")}, "OK");
                    break;
                case S_CREATE_FAIL:
                    NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 1);
                    this.dialog.reset();
                    this.dialog.showTextsWithLabel(new String[]{"", ISFramework.getString("group_create_fail")}, "OK");
                    break;
                case S_ENTER_INPUT_PASS:
                    this.inputText = "";
                    this.dialog.reset();
                    break;
                case S_ENTER_ROOM:
                    this.selectFrame();
                    break;
                case S_DECISION:
                    if (GameConfig.groupMenuExtended == 1) {
                        if (GameConfig.groupTradeEnabled == 1) {
                            if (this.currentState == GroupMenu.GroupState.S_TRADE_NORMAL) {
                                NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 9);
                            } else if (this.currentState == GroupMenu.GroupState.S_TRADE_SELECT) {
                                NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 7);
                            } else if (this.currentState == GroupMenu.GroupState.S_TRADE_AGENCY) {
                                NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 8);
                            } else if (this.currentState == GroupMenu.GroupState.S_TRADE_ORDER) {
                                // The order screen picks its decision frame by activeSubSlot;
                                // values other than 0, 1 and 2 change no frame here.
                                switch(this.tradeData.activeSubSlot) {
                                    case 0:
                                        NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 9);
                                        this.openSlotDialog();
                                        break;
                                    case 1:
                                        NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 10);
                                        break;
                                    case 2:
                                        NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 11);
                                        this.openColorDialog();
                                }
                            } else {
                                NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 9);
                            }
                        } else {
                            NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 9);
                        }
                    } else {
                        NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 3);
                    }
                    break;
                case S_SETTING_CHECK:
                    this.refreshMenu();
                    break;
                case S_SETTING_CHANGE:
                    NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 5);
                    this.polygonList.loadLines("/ui/group_menu_sub.dat", 255, 255, 255, 255);
                    var4 = NativeUImanager.getPartsPosition("/ui/group_menu_sub.dat", "anime_pos2");
                    NativeUImanager.setPosition("/ui/arrow_anime1.dat", (int) (var4[0] * GlTextRenderer.getScreenInfo().getScaleX()), (int) (var4[1] * GlTextRenderer.getScreenInfo().getScaleY()));
                    var4 = NativeUImanager.getPartsPosition("/ui/group_menu_sub.dat", "anime_pos3");
                    NativeUImanager.setPosition("/ui/arrow_anime2.dat", (int) (var4[0] * GlTextRenderer.getScreenInfo().getScaleX()), (int) (var4[1] * GlTextRenderer.getScreenInfo().getScaleY()));
                    this.focusCol = 1;
                    this.loadCurrentGroup();
                    break;
                case S_MEMBER_TARGET:
                    this.dialog.reset();
                    if (GameConfig.targetMenuExtended == 1) {
                        if (GameConfig.targetMenuFull == 1) {
                            NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 12);
                        } else {
                            NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 11);
                        }
                    } else {
                        NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 8);
                    }
                    break;
                case S_INVITE_GROUP:
                    this.categoryIndex2 = 0;
                    // -1 means no entry is chosen yet in the invite list.
                    this.selectedIndex2 = -1;
                    NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 7);
                    this.createColorWidget.setParts("/ui/group_menu_sub.dat", "scroll_hit", "viewport", "singlesize", "scroll_ber", "scroll_holder", "bar_hit");
                    this.createColorWidget.setup(6, ScrollPanel.TouchMode.TOUCH_UP);
                    int[] var2 = NativeUImanager.getPartsPosition("/ui/group_menu_sub.dat", "invite_anime_pos0");
                    NativeUImanager.setPosition("/ui/arrow_anime1.dat", (int) (var2[0] * GlTextRenderer.getScreenInfo().getScaleX()), (int) (var2[1] * GlTextRenderer.getScreenInfo().getScaleY()));
                    var2 = NativeUImanager.getPartsPosition("/ui/group_menu_sub.dat", "invite_anime_pos1");
                    NativeUImanager.setPosition("/ui/arrow_anime2.dat", (int) (var2[0] * GlTextRenderer.getScreenInfo().getScaleX()), (int) (var2[1] * GlTextRenderer.getScreenInfo().getScaleY()));
                    this.refreshList();
                    break;
                case S_TRADE_NORMAL:
                    // Each trade screen writes its own tradeMode (normal 0, select 1, agency 2,
                    // order 3); S_TRADE_CONFIRM and S_MEMBERLIST later branch on this value.
                    this.tradeData.tradeMode = 0;
                    NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 1);
                    int[] var5 = NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", "anime_pos0");
                    NativeUImanager.setPosition("/ui/arrow_anime1.dat", (int) (var5[0] * GlTextRenderer.getScreenInfo().getScaleX()), (int) (var5[1] * GlTextRenderer.getScreenInfo().getScaleY()));
                    var5 = NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", "anime_pos1");
                    NativeUImanager.setPosition("/ui/arrow_anime2.dat", (int) (var5[0] * GlTextRenderer.getScreenInfo().getScaleX()), (int) (var5[1] * GlTextRenderer.getScreenInfo().getScaleY()));
                    this.polygonList.loadLines("/ui/group_trade_menu.dat", 255, 255, 255, 255);
                    break;
                case S_TRADE_SELECT:
                    this.tradeData.tradeMode = 1;
                    NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 2);
                    var4 = NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", "anime_pos0");
                    NativeUImanager.setPosition("/ui/arrow_anime1.dat", (int) (var4[0] * GlTextRenderer.getScreenInfo().getScaleX()), (int) (var4[1] * GlTextRenderer.getScreenInfo().getScaleY()));
                    var4 = NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", "anime_pos1");
                    NativeUImanager.setPosition("/ui/arrow_anime2.dat", (int) (var4[0] * GlTextRenderer.getScreenInfo().getScaleX()), (int) (var4[1] * GlTextRenderer.getScreenInfo().getScaleY()));
                    this.polygonList.loadLines("/ui/group_trade_menu.dat", 255, 255, 255, 255);
                    break;
                case S_TRADE_AGENCY:
                    this.tradeData.tradeMode = 2;
                    NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 3);
                    var4 = NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", "anime_pos0");
                    NativeUImanager.setPosition("/ui/arrow_anime1.dat", (int) (var4[0] * GlTextRenderer.getScreenInfo().getScaleX()), (int) (var4[1] * GlTextRenderer.getScreenInfo().getScaleY()));
                    var4 = NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", "anime_pos1");
                    NativeUImanager.setPosition("/ui/arrow_anime2.dat", (int) (var4[0] * GlTextRenderer.getScreenInfo().getScaleX()), (int) (var4[1] * GlTextRenderer.getScreenInfo().getScaleY()));
                    this.polygonList.loadLines("/ui/group_trade_menu.dat", 255, 255, 255, 255);
                    break;
                case S_TRADE_ORDER:
                    this.tradeData.tradeMode = 3;
                    this.updateTradeFrame();
                    var4 = NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", "anime_pos0");
                    NativeUImanager.setPosition("/ui/arrow_anime1.dat", (int) (var4[0] * GlTextRenderer.getScreenInfo().getScaleX()), (int) (var4[1] * GlTextRenderer.getScreenInfo().getScaleY()));
                    var4 = NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", "anime_pos1");
                    NativeUImanager.setPosition("/ui/arrow_anime2.dat", (int) (var4[0] * GlTextRenderer.getScreenInfo().getScaleX()), (int) (var4[1] * GlTextRenderer.getScreenInfo().getScaleY()));
                    this.polygonList.loadLines("/ui/group_trade_menu.dat", 255, 255, 255, 255);
                    break;
                case S_TRADE_CONFIRM:
                    isLogging = true;
                    this.loadCurrentGroup();
                    GroupMenu.TradeData trade = this.tradeData;
                    // The confirm frame depends on the mode left by the last trade screen; mode 0
                    // or an unknown slot value shows no confirm frame.
                    switch(trade.tradeMode) {
                        case 1:
                            NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 12);
                            this.agreeState = 0;
                            this.showTradeSelectCheck();
                            this.lastHitKey = "";
                            break;
                        case 2:
                            switch(trade.activeSlot) {
                                case 0:
                                    NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 13);
                                    this.showTradeAgencyCheck();
                                    break;
                                case 1:
                                    NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 13);
                                    this.openAgencyDialog();
                                    break;
                                case 2:
                                    NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 13);
                                    this.refreshEquipList();
                            }
                            break;
                        case 3:
                            switch(trade.activeSubSlot) {
                                case 0:
                                    NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 14);
                                    this.openSlotDialog();
                                    break;
                                case 1:
                                    NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 15);
                                    break;
                                case 2:
                                    NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 16);
                                    this.openColorDialog();
                            }
                    }
            }

            // Recording the applied state last means an early return above leaves the transition
            // pending rather than lost.
            this.currentState = this.state;
        }

    }

    /**
     * Each check posts one chat message and stops; the invite is sent only when the table is
     * ready, the account is neither hidden nor fully flagged, the target is not blacklisted, the
     * map is not a special area and no mob is active.
     */
    private void sendTradeInvite(int characterId) {
        if (FileSizeTable.getInstance().isReady()) {
            // Not being visible or having all flags set both count as barred and block the invite.
            if (!FileSizeTable.getInstance().isNotHidden() || FileSizeTable.getInstance().hasAllFlags()) {
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("ban_mes"));
            } else if (BlacklistScreen.containsAcid(characterId)) {
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("blacklist_character"));
            } else if (!MapManager.getInstance().isSpecialArea()) {
                if (!MobCache.getInstance().hasActiveMob()) {
                    NativeConnection.tradeInvite(characterId);
                    // The command and banner both use 72, sent only after the native invite call
                    // succeeds in being issued.
                    ChatCommandSender.sendCommand(72);
                    IslandMainScreen.setBannerMode(72);
                } else {
                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("targetmenu_battle_trade"));
                }
            } else {
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("targetmenu_partyfield"));
            }
        } else {
            ChatLogView.getInstance().addMessage(8, 0, "無料コースでは利用できない項目です");
        }

    }

}
