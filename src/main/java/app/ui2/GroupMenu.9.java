package app.ui2;

import app.config.GameConfig;
import app.config.ReportConfig;
import app.input.TextInput;
import app.player.PlayerActor;
import app.skill.EquipState;
import app.skill.GuildInfo;
import app.skill.ShopItem;
import app.ui.ColorPolygon;
import app.ui.GlTextRenderer;
import app.ui.PolygonList;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import java.util.ArrayList;
import java.util.List;

public class GroupMenu extends Screen {
    /**
     * Four ARGB colour ints handed to the slot slider in openSlotDialog; the first two and last
     * two entries are pairs of equal values.
     */
    private static final int[] colorPalette = {-15638511, -15638511, -10420384, -10420384};
    private GroupState state;
    private GroupState currentState;
    private int menuFrame;
    private String inputText;
    private int ownerId;
    private double elapsedTime;
    private UiParts.TriOptionPanel colorButton;
    private UiParts.Slider groupData;
    public final String[] categoryNames = {ISFramework.getString("group_category_all"), ISFramework.getString("group_category_idle"), ISFramework.getString("group_category_party"), ISFramework.getString("group_category_trade"), ISFramework.getString("group_category_guild")};
    public final String[] createLabels = {ISFramework.getString("group_menu_trade_create_slot"), ISFramework.getString("group_menu_trade_create_extraction"), ISFramework.getString("group_menu_trade_create_color")};
    private ListRow animator = new ListRow();
    private List history = new ArrayList();
    private int itemIndex;
    private int hitIndex;
    private int cursor;
    private int mode;
    private String lastHitKey;
    private boolean agencyOpen;
    private int focusCol;
    private List desiredItems;
    private List leftRows;
    private int nameLimit;
    private MessageDialog dialog;
    private TradeData tradeData;
    private TradeData groupDraft;
    private PolygonList polygonList;
    private ColorPolygon ssaRenderer;
    private final List entries;
    private TradeController agencyMenu;
    /**
     * Draft of a trade room's settings and item lists. The panels below read it every frame, so
     * edits show up on the next draw.
     */
    public class TradeData extends GroupBase implements Cloneable {
        public final int slotCount = 4;
        public short activeSlot = 0;
        public short activeSubSlot = 0;
        public int tradeMode = 0;
        public List leftItems = new ArrayList();
        public List rightItems = new ArrayList();
        public int cost = 0;
        public int confirmed = 0;
        public int multiplier = 1;
        /**
         * 0xFFFFFFFF is -1 as an int, so no slot starts out selected.
         */
        public int selectedSlot = 0xFFFFFFFF;
        public int pending = 0;
        public List equipList = new ArrayList();
        public List candidates = new ArrayList();
        public String message = "";
        /**
         * Both arrays have three entries, one per label in createLabels.
         */
        public ShopItem[] itemSlots = new ShopItem[3];
        public ShopItem[] altItems = new ShopItem[3];

        @Override // app.ui2.GroupMenu.GroupBase
        public void reset2() {
            super.reset2();
            this.message = "";
        }

        /**
         * Object.clone gives a shallow copy, so the copy and the original share the same list
         * objects. It returns null only if cloning throws, and it cannot throw here because the
         * class implements Cloneable.
         */
        public TradeData reset() {
            try {
                return (TradeData) clone();
            } catch (CloneNotSupportedException e) {
                return null;
            }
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
        S_TRADE_CONFIRM,
    }
    /**
     * Room settings shared by every group draft. reset2 puts name, category and capacity back to
     * the values set in these field initialisers.
     */
    public abstract class GroupBase {
        public final short minCount = 1;
        public final short maxCount = 24;
        private final int baseWidth = 16;
        private final int baseHeight = 16;
        public final int rowHeight = 20;
        private final int iconSize = 32;

        public String name = "";
        /**
         * Used to index categoryNames, so it must stay within 0..4. The default of 1 is the "idle"
         * entry.
         */
        public short category = 1;
        public short capacity = 24;
        public void reset2() {
            this.name = "";
            this.category = 1;
            this.capacity = 24;
        }
        public int getRowHeight() {
            // 32 when tradeMenuMode is 1, otherwise 16. Both displayMode branches give 16.
            return GameConfig.tradeMenuMode == 1 ? 32 : GameConfig.displayMode == 1 ? 16 : 16;
        }
    }
    /**
     * Picks the sub-menu frame. Frame 4 is for the plain group mode and frame 10 for everything
     * else, unless this is a trade room (category 3) in trade menu mode. In that case tradeMode
     * 1..3 select frames 17..19+, and tradeMode 3 also picks a frame by activeSubSlot.
     */
    private void refreshMenu() {
        if (GameConfig.groupMenuMode != 1) {
            NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 4);
        } else if (GameConfig.tradeMenuMode != 1) {
            NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 10);
        } else if (tradeData.category != 3) {
            NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 10);
        } else {
            switch (tradeData.tradeMode) {
                case 0:
                default:
                    NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 10);
                    break;
                case 1:
                    NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 17);
                    break;
                case 2:
                    NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 18);
                    break;
                case 3:
                    switch (tradeData.activeSubSlot) {
                        case 0:
                            NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 19);
                            // Entering the slot sub-page rebuilds the slider, so it starts from
                            // the current multiplier.
                            openSlotDialog();
                            break;
                        case 1:
                            NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 20);
                            break;
                        case 2:
                            NativeUImanager.gotoFrame("/ui/group_trade_menu.dat", 21);
                            // Entering the colour sub-page rebuilds the option panel and reselects
                            // the stored colour setting.
                            openColorDialog();
                            break;
                    }
            }
        }
        // Runs on every path, so the line overlay always matches the frame chosen above.
        polygonList.loadLines("/ui/group_menu_sub.dat", 255, 255, 255, 255);
    }
    /**
     * Draw order matters: background, frame graphics, shadows and lines come first, then the text
     * is drawn on top of them.
     */
    private void drawSettingScreen() {
        getIgnite();
        ssaRenderer.draw();
        NativeUImanager.drawSsaOne("/ui/group_menu_sub.dat");
        polygonList.loadLines("/ui/group_menu_sub.dat", 255, 255, 255, 255);
        polygonList.drawShadows();
        polygonList.loadLines("/ui/group_menu.dat", 255, 255, 255, 255);
        GlTextRenderer.drawTextAtPart(ISFramework.getString("group_room_name"), "/ui/group_menu_sub.dat", "setting_str0");
        GlTextRenderer.drawTextAtPart(ISFramework.getString("group_category"), "/ui/group_menu_sub.dat", "setting_str1");
        GlTextRenderer.drawTextAtPart(ISFramework.getString("group_password"), "/ui/group_menu_sub.dat", "setting_str2");
        if (groupDraft.message.length() == 0) {
            GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_pass_none"), "/ui/group_menu_sub.dat", "password_center");
        } else {
            GlTextRenderer.drawTextCenteredAtPart(groupDraft.message, "/ui/group_menu_sub.dat", "password_center");
        }
        GlTextRenderer.drawTextAtPart(ISFramework.getString("group_setting_people"), "/ui/group_menu_sub.dat", "setting_str3");
        if (groupDraft.name.length() == 0) {
            // An empty name shows a default title built from the player's own name. The stored
            // name stays empty.
            GlTextRenderer.drawTextCenteredAtPart(String.format(ISFramework.getString("group_title_default"), PlayerActor.getInstance2().getName3()), "/ui/group_menu_sub.dat", "name_center");
        } else {
            // Only in trade menu mode are long names scrolled inside the name_str bounds instead
            // of being drawn centred.
            if (GameConfig.tradeMenuMode == 1) {
                int[] iArr = NativeUImanager.getPartsPosition("/ui/group_menu_sub.dat", "name_str");
                animator.setBounds(iArr);
                animator.setText(groupDraft.name);
                if (animator.needsScroll(nameLimit)) {
                    animator.drawScrolling();
                } else {
                    GlTextRenderer.drawTextCenteredAtPart(groupDraft.name, "/ui/group_menu_sub.dat", "name_center");
                }
            } else {
                GlTextRenderer.drawTextCenteredAtPart(groupDraft.name, "/ui/group_menu_sub.dat", "name_center");
            }
        }
        GlTextRenderer.drawTextCenteredAtPart(categoryNames[groupDraft.category], "/ui/group_menu_sub.dat", "category_center");
        // The int is concatenated with the localised unit, e.g. capacity 24 gives "24" followed by
        // the system_player string.
        GlTextRenderer.drawTextCenteredAtPart((int) groupDraft.capacity + ISFramework.getString("system_player"), "/ui/group_menu_sub.dat", "people_center");
        // The labels switch to "change" wording only when trade menu mode is on and focusCol is 1.
        // Every other case uses the create wording.
        if (GameConfig.tradeMenuMode != 1 || focusCol != 1) {
            GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_create"), "/ui/group_menu_sub.dat", "dialog_button_center0");
            GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_create_info"), "/ui/group_menu_sub.dat", "create_center");
        } else {
            GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_change"), "/ui/group_menu_sub.dat", "dialog_button_center0");
            GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_setting_change"), "/ui/group_menu_sub.dat", "create_center");
        }
        GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("back"), "/ui/group_menu_sub.dat", "dialog_button_center1");
    }

    /**
     * Touch parts are resolved against frame 2, the password dialog, and the frame is moved to 5
     * afterwards. Keep that order, or the hit names are looked up on the wrong layout.
     */
    private void onPasswordInput() {
        NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 2);
        int iUpdateTouchParts = NativeUImanager.updateTouchParts("/ui/group_menu_sub.dat");
        // touchNames holds pairs: the part name at i and its event at i+1. That is why the loop
        // steps by 2.
        for (int i = 0; i < iUpdateTouchParts; i += 2) {
            String str = NativeUImanager.touchNames[i];
            if (NativeUImanager.touchNames[i + 1].equals("DOWN")) {
                if (str.equals("dialog_input_hit")) {
                    ISFramework.moveToPart(i);
                    // Opens the text entry with the current input and passes slotCount, which is
                    // 4.
                    TextInput.open(inputText, 0, 2, groupDraft.slotCount);
                    break;
                }
                if (str.equals("dialog_button_hit0")) {
                    ISFramework.moveToPart(i);
                    // Confirming copies the typed text into the draft's password and returns to
                    // the setting-change state.
                    groupDraft.message = inputText;
                    state = GroupState.S_SETTING_CHANGE;
                    currentState = GroupState.S_SETTING_CHANGE;
                    break;
                } else if (str.equals("dialog_button_hit1")) {
                    // The back button clears the text only if there is any; with empty input the
                    // tap is still consumed.
                    if (inputText.length() != 0) {
                        ISFramework.moveToPart(i);
                        inputText = "";
                    }
                    break;
                }
            }
        }
        NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 5);
    }

    /**
     * Rebuilds exactly five empty rows on each side, which drawTradeItems walks as parts
     * item1..item5. leftRows must hold at least as many rows as leftItems.
     */
    private void resetTradeDraft() {
        tradeData.leftItems.clear();
        tradeData.rightItems.clear();
        tradeData.candidates.clear();

        for (int i = 0; i < 5; i++) {
            tradeData.leftItems.add(new ShopItem());
            tradeData.rightItems.add(new ShopItem());
            tradeData.candidates.add(0);
        }

        // Zeroes cost and confirmed together in one chained assignment.
        tradeData.cost = tradeData.confirmed = 0;
    }
    /**
     * The str prefix selects which side's parts to use, e.g. str + "_item" + 1 + "_name_str". Item
     * numbers are 1-based while list indexes are 0-based.
     */
    private void drawTradeItems(String str) {
        int i = 0;
        while (i < tradeData.leftItems.size()){
            int i2 = i + 1;
            int[] iArr = NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", str + "_item" + Integer.valueOf(i2).toString() + "_name_str");
            // An item id of 0 marks an empty row. It is drawn in grey (-7829368) as "no item" in
            // read-only states and as a "tap" prompt otherwise.
            if (((ShopItem) tradeData.leftItems.get(i)).getItemId() == 0) {
                GlTextRenderer.setTextColor(-7829368);
                if (currentState == GroupState.S_DECISION || currentState == GroupState.S_ENTER_ROOM || currentState == GroupState.S_SETTING_CHECK || currentState == GroupState.S_TRADE_CONFIRM) {
                    GlTextRenderer.drawTextAtPart(ISFramework.getString("group_menu_trade_create_non_item"), "/ui/group_trade_menu.dat", str + "_item" + Integer.valueOf(i2).toString() + "_name_str");
                } else if (currentState != GroupState.S_ENTER_ROOM) {
                    GlTextRenderer.drawTextAtPart(ISFramework.getString("group_menu_trade_create_item_tap"), "/ui/group_trade_menu.dat", str + "_item" + Integer.valueOf(i2).toString() + "_name_str");
                }
                GlTextRenderer.setTextColor(-1);
            } else {
                EquipState renderParams = GuildInfo.getInstance().getRenderParams();
                // Outside frame 6, an item is drawn red (-65536) unless equipList has a non-empty
                // entry at the same index. If equipList is non-empty, it must therefore be at
                // least as long as leftItems.
                if (menuFrame != 6) {
                    if (renderParams.getEntries().size() <= 0) {
                        GlTextRenderer.setTextColor(-65536);
                        if (tradeData.equipList.size() > 0 && ((List) tradeData.equipList.get(i)).size() > 0) {
                            GlTextRenderer.setTextColor(-1);
                        }
                    } else if (((EquipState.EquipSlot) renderParams.getEntries().get(0)).playerId != ownerId) {
                        GlTextRenderer.setTextColor(-65536);
                        if (tradeData.equipList.size() > 0 && ((List) tradeData.equipList.get(i)).size() > 0) {
                            GlTextRenderer.setTextColor(-1);
                        }
                    }
                }
                // On the confirm screen, when the first render entry belongs to another player,
                // the desired items are shown in place of the row's own item for each index that
                // has one.
                if (currentState == GroupState.S_TRADE_CONFIRM && desiredItems.size() > 0 && renderParams.getEntries().size() > 0 && ((EquipState.EquipSlot) renderParams.getEntries().get(0)).playerId != ownerId) {
                    if (desiredItems.size() > 0 && desiredItems.size() > i && ((ShopItem) desiredItems.get(i)).getItemId() != 0) {
                        ((ListRow) leftRows.get(i)).setBounds(iArr);
                        ((ListRow) leftRows.get(i)).setText(((ShopItem) desiredItems.get(i)).getShortName());
                        if (((ListRow) leftRows.get(i)).needsScroll(nameLimit)) {
                            ((ListRow) leftRows.get(i)).drawScrolling();
                        } else {
                            ((ShopItem) desiredItems.get(i)).drawItemName(iArr[0], iArr[1]);
                        }
                        // Only plain items show their real count. Any other item always shows a
                        // quantity of 1.
                        if (((ShopItem) desiredItems.get(i)).isPlainItem()) {
                            GlTextRenderer.drawTextAtPart(Integer.valueOf(((ShopItem) desiredItems.get(i)).getCount()).toString(), "/ui/group_trade_menu.dat", "new_" + str + "_item" + Integer.valueOf(i2).toString() + "_qty_str");
                        } else {
                            GlTextRenderer.drawTextAtPart("1", "/ui/group_trade_menu.dat", "new_" + str + "_item" + Integer.valueOf(i2).toString() + "_qty_str");
                        }
                    } else {
                        ((ListRow) leftRows.get(i)).setBounds(iArr);
                        ((ListRow) leftRows.get(i)).setText(((ShopItem) tradeData.leftItems.get(i)).getShortName());
                        if (((ListRow) leftRows.get(i)).needsScroll(nameLimit)) {
                            ((ListRow) leftRows.get(i)).drawScrolling();
                        } else {
                            ((ShopItem) tradeData.leftItems.get(i)).drawItemName(iArr[0], iArr[1]);
                        }
                        if (((ShopItem) tradeData.leftItems.get(i)).isPlainItem()) {
                            GlTextRenderer.drawTextAtPart(Integer.valueOf(((ShopItem) tradeData.leftItems.get(i)).getCount()).toString(), "/ui/group_trade_menu.dat", "new_" + str + "_item" + Integer.valueOf(i2).toString() + "_qty_str");
                        } else {
                            GlTextRenderer.drawTextAtPart("1", "/ui/group_trade_menu.dat", "new_" + str + "_item" + Integer.valueOf(i2).toString() + "_qty_str");
                        }
                    }
                } else {
                    ((ListRow) leftRows.get(i)).setBounds(iArr);
                    ((ListRow) leftRows.get(i)).setText(((ShopItem) tradeData.leftItems.get(i)).getShortName());
                    if (((ListRow) leftRows.get(i)).needsScroll(nameLimit)) {
                        ((ListRow) leftRows.get(i)).drawScrolling();
                    } else {
                        ((ShopItem) tradeData.leftItems.get(i)).drawItemName(iArr[0], iArr[1]);
                    }
                    if (((ShopItem) tradeData.leftItems.get(i)).isPlainItem()) {
                        GlTextRenderer.drawTextAtPart(Integer.valueOf(((ShopItem) tradeData.leftItems.get(i)).getCount()).toString(), "/ui/group_trade_menu.dat", "new_" + str + "_item" + Integer.valueOf(i2).toString() + "_qty_str");
                    } else {
                        GlTextRenderer.drawTextAtPart("1", "/ui/group_trade_menu.dat", "new_" + str + "_item" + Integer.valueOf(i2).toString() + "_qty_str");
                    }
                }
                // Restores white, so colour changes never leak into the next row or the cost line.
                GlTextRenderer.setTextColor(-1);
            }
            i = i2;
        }
        int i3 = tradeData.cost;
        int[] iArr2 = NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", str + "_spina_str1");
        GlTextRenderer.drawText(ISFramework.getString("spina"), iArr2[0], iArr2[1]);
        int[] iArr3 = NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", str + "_spina_value1");
        if (tradeData.cost > 0) {
            if (menuFrame != 6) {
                EquipState renderParams2 = GuildInfo.getInstance().getRenderParams();
                if (renderParams2.getEntries().size() <= 0) {
                    GlTextRenderer.setTextColor(-1);
                    // The cost turns red when getDelay() is less than the cost. For another
                    // player's entry, it is compared against that entry's price instead.
                    if (PlayerActor.getInstance2().getDelay() < tradeData.cost) {
                        GlTextRenderer.setTextColor(-65536);
                    }
                } else if (((EquipState.EquipSlot) renderParams2.getEntries().get(0)).playerId != ownerId) {
                    GlTextRenderer.setTextColor(-1);
                    if (PlayerActor.getInstance2().getDelay() < renderParams2.price) {
                        GlTextRenderer.setTextColor(-65536);
                    }
                }
            }
            // Grouping separators follow the default locale, e.g. 1234567 becomes "1,234,567".
            // Index 2 of the part position is used as the right edge and index 1 as the baseline.
            GlTextRenderer.drawTextRightAligned(String.format("%1$,d", Integer.valueOf(i3)), iArr3[2], iArr3[1]);
            // The second money line, from formatMoney, is drawn only when test mode is 0.
            if (ReportConfig.getTestMode() == 0) {
                String strFormatMoney = formatMoney(i3);
                int[] iArr4 = NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", str + "_spina_value2");
                GlTextRenderer.drawTextRightAligned(strFormatMoney, iArr4[2], iArr4[1]);
            }
        } else {
            GlTextRenderer.setTextColor(-7829368);
            if (currentState == GroupState.S_DECISION || currentState == GroupState.S_ENTER_ROOM || currentState == GroupState.S_SETTING_CHECK || currentState == GroupState.S_TRADE_CONFIRM) {
                GlTextRenderer.drawTextRightAligned(ISFramework.getString("group_menu_trade_create_non_spina"), iArr3[2], iArr3[1]);
            } else {
                GlTextRenderer.drawTextRightAligned(ISFramework.getString("group_menu_trade_create_spina_tap"), iArr3[2], iArr3[1]);
            }
            GlTextRenderer.setTextColor(-1);
        }
    }

    /**
     * Handles only the first matching DOWN in each frame; the arrow branches return right away.
     */
    private void handleTradeInput() {
        int iUpdateTouchParts = NativeUImanager.updateTouchParts("/ui/group_trade_menu.dat");
        for (int i = 0; i < iUpdateTouchParts; i += 2) {
            String str = NativeUImanager.touchNames[i];
            if (NativeUImanager.touchNames[i + 1].equals("DOWN")) {
                if (str.equals("arrow_hit1")) {
                    ISFramework.moveToPart(i);
                    short s = tradeData.activeSlot;
                    // The arrows cycle activeSlot through 0..createLabels.length-1 and wrap
                    // around. With three labels, forward from 2 goes to 0 and back from 0 goes to
                    // 2.
                    if (s < createLabels.length - 1) {
                        tradeData.activeSlot = (short) (s + 1);
                        return;
                    } else {
                        tradeData.activeSlot = 0;
                        return;
                    }
                } else if (str.equals("arrow_hit2")) {
                    ISFramework.moveToPart(i);
                    short s = tradeData.activeSlot;
                    if (s > 0) {
                        tradeData.activeSlot = (short) (s - 1);
                    } else {
                        tradeData.activeSlot = (short) (createLabels.length - 1);
                    }
                    return;
                } else if (str.equals("agency_hit1")) {
                    ISFramework.moveToPart(i);
                    // Each slot opens the agency list with a single command. Slot 0 uses USE with
                    // list mode 1, and slots 1 and 2 use CRYSTA with list modes 2 and 3.
                    List<TradeController.MenuCommand> row = new ArrayList<>();
                    switch (tradeData.activeSlot) {
                        case 0: {
                            row.add(TradeController.MenuCommand.USE);
                            agencyMenu.openWithCommands(true, row);
                            agencyMenu.setListMode(1);
                            break;
                        }
                        case 1: {
                            row.add(TradeController.MenuCommand.CRYSTA);
                            agencyMenu.openWithCommands(true, row);
                            agencyMenu.setListMode(2);
                            break;
                        }
						case 2: {
                            row.add(TradeController.MenuCommand.CRYSTA);
                            agencyMenu.openWithCommands(true, row);
                            agencyMenu.setListMode(3);
                            break;
                        }
                    }
                    // mode 1 and the hit key record that the agency list is open.
                    mode = 1;
                    lastHitKey = "agency_hit1";
                }
            }
        }
    }
    /**
     * Builds the three-option colour panel from part positions. Each button position is fetched
     * one by one and replaces the preallocated row.
     */
    private void openColorDialog() {
        UiParts uiParts = new UiParts();
        int[] iArr = NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", "color_option_center");
        int[] iArr2 = NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", "color_option_str");
        int[][] iArr3 = new int[3][4];
        iArr3[0] = NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", "color_s_button_str0");
        iArr3[1] = NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", "color_s_button_str1");
        iArr3[2] = NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", "color_s_button_str2");
        int[][] iArr4 = new int[3][4];
        iArr4[0] = NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", "color_s_button_center0");
        iArr4[1] = NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", "color_s_button_center1");
        iArr4[2] = NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", "color_s_button_center2");
        // Setting id 47 must match the id read back below, or the panel opens with the wrong
        // selection.
        colorButton = uiParts.new TriOptionPanel("/ui/group_trade_menu.dat", "color_s_button_hit0", "color_s_button_hit1", "color_s_button_hit2", 47, ISFramework.getString("group_menu_trade_create_color_title"), ISFramework.getString("group_menu_trade_create_color_red"), ISFramework.getString("group_menu_trade_create_color_green"), ISFramework.getString("group_menu_trade_create_color_blue"), iArr, iArr2, iArr4, iArr3);
        colorButton.onShow();
        // The panel's height is taken as bottom minus top of color_option_center.
        colorButton.setMode(iArr[3] - iArr[1]);
        colorButton.selectOption(FriendSettings.getInstance().readSetting(47));
    }

    private void showConfirmDialog() {
        // The settings underneath are drawn first, so the dialog appears on top of them.
        drawSettingMenu2();
        if (dialog.isShowing()) {
            ssaRenderer.draw();
            // Frame 1 is shown only while the dialog draws. Afterwards the base frame is restored,
            // 10 or 4 by group mode, matching refreshMenu.
            NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 1);
            NativeUImanager.drawSsaOne("/ui/group_menu_sub.dat");
            dialog.drawWithInput();
            if (GameConfig.groupMenuMode == 1) {
                NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 10);
            } else {
                NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 4);
            }
        }
    }
    private void handleAgencyTap() {
        int iUpdateTouchParts = NativeUImanager.updateTouchParts("/ui/group_trade_menu.dat");
        for (int i = 0; i < iUpdateTouchParts; i += 2) {
            String str = NativeUImanager.touchNames[i];
            // There is no break here, so two DOWN events on the part in one frame toggle twice and
            // leave agencyOpen unchanged.
            if (NativeUImanager.touchNames[i + 1].equals("DOWN") && str.equals("agency_hit1")) {
                ISFramework.moveToPart(i);
                agencyOpen = !agencyOpen;
                lastHitKey = "agency_hit1";
            }
        }
    }
    private void openSlotDialog() {
        UiParts uiParts = new UiParts();
        // The slider starts at the draft's current multiplier.
        groupData = uiParts.new Slider(46, 1, 2, NativeUImanager.getPartsPosition("/ui/group_trade_menu.dat", "slot_s_button_hit1"), tradeData.multiplier, colorPalette);
    }
    private void drawPasswordInput() {
        drawSettingMenu2();
        ssaRenderer.draw();
        NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 2);
        NativeUImanager.drawSsaOne("/ui/group_menu_sub.dat");
        GlTextRenderer.setTextColor(-1);
        if (inputText.length() == 0) {
            GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_input"), "/ui/group_menu_sub.dat", "dialog_input_center");
        } else {
            GlTextRenderer.drawTextCenteredAtPart(inputText, "/ui/group_menu_sub.dat", "dialog_input_center");
        }
        GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_input_pass"), "/ui/group_menu_sub.dat", "dialog_title_center0");
        GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_dialog_pass_enter"), "/ui/group_menu_sub.dat", "dialog_title_center1");
        // An empty input dims the decision label. The colour is reset to white right after it.
        if (inputText.length() == 0) {
            GlTextRenderer.setTextColor(-6515564);
        }
        GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("group_decision"), "/ui/group_menu_sub.dat", "dialog_button_center0");
        GlTextRenderer.setTextColor(-1);
        GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("back"), "/ui/group_menu_sub.dat", "dialog_button_center1");
        // Restores the base frame after drawing frame 2, so later draws see the same frame that
        // refreshMenu picks.
        if (GameConfig.groupMenuMode == 1) {
            NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 10);
        } else {
            NativeUImanager.gotoFrame("/ui/group_menu_sub.dat", 4);
        }
    }
}
