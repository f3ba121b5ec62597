package app.ui2;

import app.config.GameConfig;
import app.config.ReportConfig;
import app.field.MapManager;
import app.input.TouchInput;
import app.player.PlayerActor;
import app.skill.CharaNameCache;
import app.skill.EquipState;
import app.skill.GuildInfo;
import app.skill.GuildMember;
import app.skill.ItemInventory;
import app.skill.ShopItem;
import app.ui.ColorPolygon;
import app.ui.GlTextRenderer;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import geometry.TouchPoint;
import java.util.ArrayList;
import java.util.List;
import app.config2.VicinageManager;

// Group menu screen: draws the group, target and trade menus and handles their touch input.
public class GroupMenu extends Screen {
    private static final String[] PART_FILES = { "/ui/parts01.dat", "/ui/parts_icon01.dat", "/ui/parts02.dat" };
    static final String[] checkIconFiles = { "ui/icon/icon_check0.dat", "ui/icon/icon_check1.dat" };
    private static final String GROUP_MENU_FILE = "/ui/group_menu.dat";
    private static final String GROUP_MENU_SUB_FILE = "/ui/group_menu_sub.dat";
    private static final String GROUP_MENU_SCROLL_FILE = "/ui/group_menu_scroll.dat";
    private static final String ARROW_ANIME1_FILE = "/ui/arrow_anime1.dat";
    private static final String ARROW_ANIME2_FILE = "/ui/arrow_anime2.dat";
    private static final String GROUP_TRADE_MENU_FILE = "/ui/group_trade_menu.dat";
    private static final String[] menuFiles = { GROUP_MENU_FILE, GROUP_MENU_SUB_FILE, GROUP_MENU_SCROLL_FILE, ARROW_ANIME1_FILE, ARROW_ANIME2_FILE, GROUP_TRADE_MENU_FILE };
    private GroupState state;
    private GroupState currentState;
    private int menuFrame;
    private ColorPolygon background;
    private int equipCount;
    private int ownerId;
    private TouchWidgets.TriOptionPanel colorButton;
    private TouchWidgets.Slider groupData;
    private ButtonBar overlay;
    public final String[] createLabels = { ISFramework.getString("group_menu_trade_create_slot"), ISFramework.getString("group_menu_trade_create_extraction"), ISFramework.getString("group_menu_trade_create_color") };
    private ItemDragIcon animator = new ItemDragIcon();
    private int itemIndex;
    private int mode;
    private String lastHitKey;
    private int cursor2;
    private double angle;
    private int confirmFlag;
    private int agreeState;
    private boolean cancelFlag;
    private List inviteRows;
    private int nameLimit;
    private PopupDialog dialog;
    private TradeData tradeData;
    private TradeData groupDraft;
    private ScrollPanel createExtractWidget;
    private ColorPolygon ssaRenderer;
    private ItemMenuDialog agencyMenu;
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
        public int selectedSlot = -1;
        public int pending = 0;
        public List equipList = new ArrayList();
        public List candidates = new ArrayList();
        public String message = "";
        public ShopItem[] itemSlots = new ShopItem[3];
        public ShopItem[] altItems = new ShopItem[3];

        @Override
        public void reset2() {
            super.reset2();
            // The message is cleared on top of the base reset.
            this.message = "";
        }

        /**
         * Returns a shallow copy through Object.clone; the lists and arrays are shared with the
         * original. The value is null if cloning fails, so callers must handle null.
         */
        public TradeData reset() {
            TradeData clone;
            try {
                clone = (TradeData)clone();
            }
            catch (CloneNotSupportedException e2) {
                clone = null;
            }
            return clone;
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
        S_TRADE_CONFIRM
    }

    private void drawMenu() {
        NativeUImanager.drawSsaOne(GROUP_MENU_FILE);
        GlTextRenderer.setTextColor(-1);
        GlTextRenderer.drawCenteredText(ISFramework.getString("group_title"), GROUP_MENU_FILE, "menu_center0");
        GlTextRenderer.drawCenteredText(ISFramework.getString("group_target_group"), GROUP_MENU_FILE, "menu_button_center0");
        EquipState gi = GuildInfo.getInstance().getRenderParams();
        GlTextRenderer.drawCenteredText(ISFramework.getString("group_menu_setting"), GROUP_MENU_FILE, "menu_button_center1");
        GlTextRenderer.drawText(ISFramework.getString("group_room") + ":", GROUP_MENU_FILE, "search_str0");
        if (GameConfig.groupEnabled == 1) {
            int[] aiPos = NativeUImanager.getPartsPosition(GROUP_MENU_FILE, "search_str1");
            this.animator.setBounds(aiPos);
            this.animator.setLabel(gi.groupName);
            // Names that the drag icon reports as hit at nameLimit are drawn by the animated icon;
            // the rest are drawn as plain text.
            if (this.animator.isHit(this.nameLimit)) {
                this.animator.draw();
            }
            else {
                GlTextRenderer.drawText(gi.groupName, GROUP_MENU_FILE, "search_str1");
            }
        }
        else {
            GlTextRenderer.drawText(gi.groupName, GROUP_MENU_FILE, "search_str1");
        }
        GlTextRenderer.drawCenteredText(ISFramework.getString("group_menu_remove"), GROUP_MENU_FILE, "menu_button_center2");
        if (GameConfig.groupEnabled == 1) {
            if (this.groupDraft.category == 3 && this.tradeData.tradeMode != 0) {
                GlTextRenderer.drawCenteredText(ISFramework.getString("group_menu_trade_tips"), GROUP_MENU_FILE, "menu_button_center3");
                // The trade-request label is greyed when this player owns the group but fewer than
                // two members are present.
                if (this.ownerId == gi.getOwnerId() && gi.getMembers().size() < 2) {
                    GlTextRenderer.setTextColor(-6515564);
                }
                GlTextRenderer.drawCenteredText(ISFramework.getString("group_menu_trade_request"), GROUP_MENU_FILE, "menu_button_center4");
                GlTextRenderer.setTextColor(-1);
            }
        }
        GlTextRenderer.drawCenteredText(ISFramework.getString("back"), GROUP_MENU_FILE, "button_center0");
        GlTextRenderer.drawCenteredText(ISFramework.getString("chat"), GROUP_MENU_FILE, "button_center1");
        GlTextRenderer.drawCenteredText(ISFramework.getString("group_member"), GROUP_MENU_FILE, "member_center");
        // The member count turns red once the group is full.
        if (gi.memberCount >= gi.maxMembers) {
            GlTextRenderer.setTextColor(-65536);
        }
        GlTextRenderer.drawText(String.format("%1$2d", Short.valueOf(gi.memberCount)), GROUP_MENU_FILE, "member_num_str");
        GlTextRenderer.drawText("  /" + String.format("%1$2d", Short.valueOf(gi.maxMembers)), GROUP_MENU_FILE, "member_num_str");
        int[] viewRect = this.createExtractWidget.getViewBounds();
        int y = this.createExtractWidget.getScrollOffset();
        int height = this.createExtractWidget.getItemSize();
        int type = gi.getMembers().size();
        int m = this.createExtractWidget.getScrollIndex();
        // max is min(m + type + 1, type), which always equals type when m is not negative, so the
        // loop ends at the last member. The check inside the loop also caps it at six rows. For
        // example, m = 2 with 10 members draws rows 2..7.
        int max = Math.min(m + type + 1, type);
        GlTextRenderer.setupViewportRect(viewRect);
        NativeUImanager.gotoFrame(GROUP_MENU_SCROLL_FILE, 2);
        // At most six member rows are drawn, starting from the scroll index.
        int i = m;
        while (i < max) {
            if (i >= m + 6) {
                break;
            }
            // Row y is its index times the row height minus the scroll offset. For example, height
            // 40, i = 3 and offset 100 give y = 20, in layout units, before screen scaling.
            int realY = height * i - y;
            NativeUImanager.setPosition(GROUP_MENU_SCROLL_FILE, (int)(0 * GlTextRenderer.getScreenInfo().getScaleX()), (int)(realY * GlTextRenderer.getScreenInfo().getScaleY()));
            NativeUImanager.drawSsaOne(GROUP_MENU_SCROLL_FILE);
            if (type > i) {
                EquipState.EquipSlot mi = (EquipState.EquipSlot)gi.getMembers().get(i);
                if (GameConfig.blacklistEnabled == 1 && BlacklistScreen.containsAcid(mi.id)) {
                    GlTextRenderer.setTextColor(-65536);
                }
                else if (i == 0) {
                    GlTextRenderer.setTextColor(-10246974);
                }
                else {
                    GlTextRenderer.setTextColor(-1);
                }
                GlTextRenderer.drawText(mi.name, GROUP_MENU_SCROLL_FILE, "member_name_str");
                if (i == 0) {
                    GlTextRenderer.setTextColor(-10246974);
                }
                else {
                    GlTextRenderer.setTextColor(-1);
                }
                if (GameConfig.charaIdEnabled == 1) {
                    if (CharaNameCache.getInstance().isEnabled()) {
                        GlTextRenderer.drawText(String.format(ISFramework.getString("chara_id_format"), CharaNameCache.getInstance().getCharaId(mi.id)), GROUP_MENU_SCROLL_FILE, "member_id_str");
                    }
                }
                GlTextRenderer.drawRightText(String.format("Lv%1$2d", mi.level), GROUP_MENU_SCROLL_FILE, "member_level_str");
                // The highlight background marks the currently targeted member row (equipCount
                // holds the target id).
                if (mi.id == this.equipCount) {
                    this.background.setPosition(0, realY);
                    this.background.draw();
                }
            }
            ++i;
        }
        GlTextRenderer.refreshLayout();
        this.drawLogList();
        if (this.dialog.isShowing()) {
            this.dialog.drawWithInput();
        }
    }

    private void handleTradeMenuTouch() {
        int num = NativeUImanager.updateTouchParts(GROUP_TRADE_MENU_FILE);
        // touchNames holds pairs: a part name at even index i and its action ("DOWN", and so on)
        // at i + 1, so the loop steps by two and num counts both entries.
        for (int i = 0; i < num; i += 2) {
            final String partName = NativeUImanager.touchNames[i];
            if (NativeUImanager.touchNames[i + 1].equals("DOWN")) {
                if (partName.equals("button_hit0")) {
                    ISFramework.moveToPart(i);
                    this.confirmCreate();
                    // Return after the first handled DOWN so one touch update triggers at most one
                    // action.
                    return;
                }
                else if (partName.equals("button_hit1")) {
                    ISFramework.moveToPart(i);
                    // Menu frames 4, 7, 8 and 9 go back to the setting-change screen; every other
                    // frame goes back to create-setting.
                    if (this.menuFrame == 4 || this.menuFrame == 7 || this.menuFrame == 8 || this.menuFrame == 9) {
                        this.state = GroupState.S_SETTING_CHANGE;
                        return;
                    }
                    this.state = GroupState.S_CREATE_SETTING;
                    return;
                }
                else if (partName.equals("anime_hit0")) {
                    ISFramework.moveToPart(i);
                    if (GameConfig.tradeSortEnabled == 1) {
                        // Stepping back relies on the enum order: the trade states are declared
                        // next to each other, so ordinal minus one is the previous trade tab.
                        // Reordering or inserting enum constants between S_TRADE_NORMAL and
                        // S_TRADE_ORDER changes this cycling.
                        if (this.currentState.ordinal() > GroupState.S_TRADE_NORMAL.ordinal()) {
                            this.state = GroupState.values()[this.currentState.ordinal() - 1];
                        }
                        else {
                            // With trade sort enabled, only S_TRADE_NORMAL and S_TRADE_SELECT are
                            // in the cycle, so stepping back from the first tab wraps to
                            // S_TRADE_SELECT.
                            this.state = GroupState.S_TRADE_SELECT;
                        }
                    }
                    else if (this.currentState.ordinal() > GroupState.S_TRADE_NORMAL.ordinal()) {
                        this.state = GroupState.values()[this.currentState.ordinal() - 1];
                    }
                    else {
                        // Without trade sort, the cycle runs S_TRADE_NORMAL, S_TRADE_SELECT,
                        // S_TRADE_AGENCY, S_TRADE_ORDER, and stepping back from the first tab
                        // wraps to S_TRADE_ORDER.
                        this.state = GroupState.S_TRADE_ORDER;
                    }
                    return;
                }
                else if (partName.equals("anime_hit1")) {
                    ISFramework.moveToPart(i);
                    if (GameConfig.tradeSortEnabled == 1) {
                        // Forward stepping mirrors anime_hit0: ordinal plus one while below the
                        // last tab of the active cycle, else wrap to S_TRADE_NORMAL.
                        if (this.currentState.ordinal() < GroupState.S_TRADE_SELECT.ordinal()) {
                            this.state = GroupState.values()[this.currentState.ordinal() + 1];
                        }
                        else {
                            this.state = GroupState.S_TRADE_NORMAL;
                        }
                    }
                    else if (this.currentState.ordinal() < GroupState.S_TRADE_ORDER.ordinal()) {
                        this.state = GroupState.values()[this.currentState.ordinal() + 1];
                    }
                    else {
                        this.state = GroupState.S_TRADE_NORMAL;
                    }
                    return;
                }
            }
        }
    }

    private void drawTargetMenu() {
        this.drawMenu();
        GlTextRenderer.setFontSize(this.nameLimit);
        EquipState gi = GuildInfo.getInstance().getRenderParams();
        EquipState.EquipSlot mi = gi.findMember(this.equipCount);
        // Nothing is drawn over the base menu when the target id no longer matches a member, for
        // example after they leave.
        if (mi != null) {
            this.ssaRenderer.draw();
            NativeUImanager.drawSsaOne(GROUP_MENU_SUB_FILE);
            GlTextRenderer.setTextColor(-1);
            GlTextRenderer.drawCenteredText(CharaNameCache.getInstance().appendCharaNameIfEnabled(mi.name, mi.id), GROUP_MENU_SUB_FILE, "target_title_center");
            if (GameConfig.reportEnabled == 1) {
                GlTextRenderer.drawCenteredText(String.format(ISFramework.getString("acid_format"), VicinageManager.getInstance().getName(mi.id)), GROUP_MENU_SUB_FILE, "target_acid_center");
            }
            // Trade is greyed when the target player is not found nearby, or is blacklisted while
            // the blacklist is enabled.
            if (VicinageManager.getInstance().getPlayer(this.equipCount) == null || (GameConfig.blacklistEnabled == 1 && BlacklistScreen.containsAcid(mi.id))) {
                GlTextRenderer.setTextColor(-6515564);
            }
            GlTextRenderer.drawCenteredText(ISFramework.getString("group_target_trade"), GROUP_MENU_SUB_FILE, "target_button_center0");
            // The party option is white only on a normal field and when the target is not on the
            // blacklist. This check ignores blacklistEnabled.
            if (MapManager.getInstance().isNormalField() && !BlacklistScreen.containsAcid(mi.id)) {
                GlTextRenderer.setTextColor(-1);
            }
            else {
                GlTextRenderer.setTextColor(-6515564);
            }
            GlTextRenderer.drawCenteredText(ISFramework.getString("group_target_party"), GROUP_MENU_SUB_FILE, "target_button_center1");
            if (GameConfig.blacklistEnabled == 1 && BlacklistScreen.containsAcid(mi.id)) {
                GlTextRenderer.setTextColor(-6515564);
            }
            else {
                GlTextRenderer.setTextColor(-1);
            }
            GlTextRenderer.drawCenteredText(ISFramework.getString("group_target_friend"), GROUP_MENU_SUB_FILE, "target_button_center2");
            GlTextRenderer.drawCenteredText(ISFramework.getString("group_target_mail"), GROUP_MENU_SUB_FILE, "target_button_center4");
            final GuildMember groupMember = GuildInfo.getInstance().getMemberList().findMember(PlayerActor.getInstance2().getJobId());
            // The guild option is active only when this player's guild authority level is above 1
            // and the target is not blacklisted.
            if (groupMember != null && 1 < groupMember.getAuthorityLevel()) {
                if (GameConfig.blacklistEnabled == 1 && BlacklistScreen.containsAcid(mi.id)) {
                    GlTextRenderer.setTextColor(-6515564);
                }
                else {
                    GlTextRenderer.setTextColor(-1);
                }
            }
            else {
                GlTextRenderer.setTextColor(-6515564);
            }
            GlTextRenderer.drawCenteredText(ISFramework.getString("group_target_guild"), GROUP_MENU_SUB_FILE, "target_button_center3");
            GlTextRenderer.setTextColor(-1);
            // Master transfer and kick share one color, greyed unless this player owns the group.
            if (this.ownerId != gi.getOwnerId()) {
                GlTextRenderer.setTextColor(-6515564);
            }
            GlTextRenderer.drawCenteredText(ISFramework.getString("group_target_master"), GROUP_MENU_SUB_FILE, "target_button_center5");
            GlTextRenderer.drawCenteredText(ISFramework.getString("group_target_kick"), GROUP_MENU_SUB_FILE, "target_button_center6");
            if (GameConfig.reportEnabled == 1) {
                GlTextRenderer.setTextColor(-1);
                GlTextRenderer.drawCenteredText(ISFramework.getString("targetmenu_blacklist"), GROUP_MENU_SUB_FILE, "target_button_center7");
                GlTextRenderer.drawCenteredText(ISFramework.getString("targetmenu_report"), GROUP_MENU_SUB_FILE, "target_button_center8");
            }
            GlTextRenderer.setTextColor(-1);
            GlTextRenderer.drawCenteredText(ISFramework.getString("back"), GROUP_MENU_SUB_FILE, "target_button_center9");
            if (GameConfig.profileEnabled == 1) {
                GlTextRenderer.setTextColor(-1);
                GlTextRenderer.drawCenteredText(ISFramework.getString("chara_profile"), GROUP_MENU_SUB_FILE, "target_button_center10");
            }
            if (this.dialog.isShowing()) {
                this.dialog.drawWithInput();
            }
            // Any open button bar overlay is released each frame while a target is shown.
            if (this.overlay != null) {
                this.overlay.release();
            }
        }
    }

    private void handleTradeInput2() {
        int num = NativeUImanager.updateTouchParts(GROUP_TRADE_MENU_FILE);
        for (int i = 0; i < num; i += 2) {
            final String partName = NativeUImanager.touchNames[i];
            if (NativeUImanager.touchNames[i + 1].equals("DOWN")) {
                if (partName.equals("arrow_hit1")) {
                    ISFramework.moveToPart(i);
                    // activeSubSlot cycles over the createLabels indices 0..2 (slot, extraction,
                    // color). Moving forward from the last index wraps to 0.
                    if (this.tradeData.activeSubSlot < this.createLabels.length - 1) {
                        final TradeData tradeData = this.tradeData;
                        ++tradeData.activeSubSlot;
                        this.updateTradeFrame();
                        break;
                    }
                    this.tradeData.activeSubSlot = 0;
                    this.updateTradeFrame();
                    break;
                }
                else if (partName.equals("arrow_hit2")) {
                    ISFramework.moveToPart(i);
                    if (this.tradeData.activeSubSlot > 0) {
                        final TradeData tradeData2 = this.tradeData;
                        --tradeData2.activeSubSlot;
                        this.updateTradeFrame();
                        break;
                    }
                    // Moving backward from 0 wraps to the last label index, which is length - 1 =
                    // 2 with three labels.
                    this.tradeData.activeSubSlot = (short)(this.createLabels.length - 1);
                    this.updateTradeFrame();
                    break;
                }
                else if (partName.equals("order_hit1")) {
                    ISFramework.moveToPart(i);
                    final List list = new ArrayList();
                    // The sub-slot picks the order action: 0 loads the item list, 1 opens the
                    // agency menu for equipment in list mode 6, and 2 opens it for crysta in list
                    // mode 4. Any other value only records the hit below.
                    switch (this.tradeData.activeSubSlot) {
                        case 0: {
                            this.loadItemList();
                            break;
                        }
                        case 1: {
                            list.add(ItemMenuDialog.MenuCommand.EQUIP);
                            this.agencyMenu.openWithCommands(true, list);
                            this.agencyMenu.setListMode(6);
                            break;
                        }
                        case 2: {
                            list.add(ItemMenuDialog.MenuCommand.CRYSTA);
                            this.agencyMenu.openWithCommands(true, list);
                            this.agencyMenu.setListMode(4);
                            break;
                        }
                    }
                    // mode and lastHitKey are set for every order_hit1 touch, whatever the switch
                    // did.
                    this.mode = 2;
                    this.lastHitKey = "order_hit1";
                }
                else if (partName.equals("extraction_hit1") || partName.equals("icon_hit0")) {
                    ISFramework.moveToPart(i);
                    // A card slot can only be chosen when its card value is nonzero. altItems
                    // holds three entries, so activeSubSlot must stay within 0..2 here.
                    if (this.tradeData.altItems[this.tradeData.activeSubSlot].getSlotCards()[0] != 0) {
                        this.tradeData.selectedSlot = 0;
                    }
                }
                else if (partName.equals("extraction_hit2") || partName.equals("icon_hit1")) {
                    // Unlike slot 0, the touch feedback plays only when slot 1 holds a card.
                    if (this.tradeData.altItems[this.tradeData.activeSubSlot].getSlotCards()[1] != 0) {
                        ISFramework.moveToPart(i);
                        this.tradeData.selectedSlot = 1;
                    }
                }
            }
        }
        // Every touch pointer 0..14 is polled, so multi-touch drags reach the slider. On DOWN,
        // colorButton computes a layout offset into par, which the slider then uses.
        for (int l = 0; l < 15; ++l) {
            final TouchPoint tp = TouchInput.getPoint(l);
            final int[] par = { 0, 0 };
            if (TouchInput.getAction(l) == TouchInput.TouchAction.DOWN) {
                this.colorButton.computeLayoutY(tp, par);
                this.groupData.onTouchDown(tp, par);
            }
            else if (TouchInput.getAction(l) == TouchInput.TouchAction.MOVE) {
                this.colorButton.computeLayoutX(tp, par);
                this.groupData.onTouchDrag(tp);
            }
            else if (TouchInput.getAction(l) == TouchInput.TouchAction.UP) {
                this.groupData.onTouchUp();
            }
        }
    }

    private void drawSearchMenu() {
        NativeUImanager.drawSsaOne(GROUP_MENU_FILE);
        GlTextRenderer.setTextColor(-1);
        GlTextRenderer.drawCenteredText(ISFramework.getString("group_title"), GROUP_MENU_FILE, "menu_center0");
        GlTextRenderer.drawCenteredText(ISFramework.getString("group_search"), GROUP_MENU_FILE, "menu_button_center0");
        GlTextRenderer.drawCenteredText(ISFramework.getString("group_create"), GROUP_MENU_FILE, "menu_button_center1");
        GlTextRenderer.drawCenteredText(ISFramework.getString("back"), GROUP_MENU_FILE, "button_center0");
    }

    private void toggleOrder() {
        int len = NativeUImanager.updateTouchParts(GROUP_TRADE_MENU_FILE);
        for (int count = 0; count < len; count += 2) {
            final String partName = NativeUImanager.touchNames[count];
            if (NativeUImanager.touchNames[count + 1].equals("DOWN")) {
                if (partName.equals("order_hit1")) {
                    ISFramework.moveToPart(count);
                    // Each order_hit1 DOWN flips cancelFlag, so two touches in one update cancel
                    // each other out.
                    this.cancelFlag = !this.cancelFlag;
                    this.mode = 2;
                    this.lastHitKey = "order_hit1";
                }
            }
        }
    }

    private void drawTradeSide(final String target) {
        for (int counter = 0; counter < this.tradeData.rightItems.size(); ++counter) {
            // Part names are 1-based, for example target "left" and index 0 give
            // "left_item1_name_str".
            final int count = counter + 1;
            final int[] aiPos = NativeUImanager.getPartsPosition(GROUP_TRADE_MENU_FILE, new StringBuilder().append(target).append("_item").append(count).append("_name_str").toString());
            if (((ShopItem)this.tradeData.rightItems.get(counter)).getItemId() != 0) {
                GlTextRenderer.setTextColor(-1);
                final EquipState gi = GuildInfo.getInstance().getRenderParams();
                // The red warning coloring applies only when this player is the first listed
                // member (the owner) and the group's item at the same index has a nonzero variant.
                // gi.equipItems must have at least as many entries as rightItems.
                if (gi.getMembers().size() > 0 && ((EquipState.EquipSlot)gi.getMembers().get(0)).id == this.ownerId && ((ShopItem)gi.equipItems.get(counter)).getVariant() != 0) {
                    // Red marks an offered item whose inventory entry was updated or is currently
                    // equipped. The next branch also marks it red when it is no longer in the
                    // inventory.
                    if (ItemInventory.getInstance().findItem(((ShopItem)this.tradeData.rightItems.get(counter)).getVariant()) != null && (ItemInventory.getInstance().findItem(((ShopItem)gi.equipItems.get(counter)).getVariant()).isUpdated() || PlayerActor.getInstance2().hasEquipmentId(((ShopItem)this.tradeData.rightItems.get(counter)).getVariant()))) {
                        GlTextRenderer.setTextColor(-65536);
                    }
                    else if (ItemInventory.getInstance().findItem(((ShopItem)this.tradeData.rightItems.get(counter)).getVariant()) == null) {
                        GlTextRenderer.setTextColor(-65536);
                    }
                }
                ((ItemDragIcon)this.inviteRows.get(counter)).setBounds(aiPos);
                ((ItemDragIcon)this.inviteRows.get(counter)).setLabel(((ShopItem)this.tradeData.rightItems.get(counter)).getShortName());
                if (((ItemDragIcon)this.inviteRows.get(counter)).isHit(this.nameLimit)) {
                    ((ItemDragIcon)this.inviteRows.get(counter)).draw();
                }
                else {
                    ((ShopItem)this.tradeData.rightItems.get(counter)).drawItemName(aiPos[0], aiPos[1]);
                }
                // Plain items show their stack count. Other items always show a quantity of 1.
                if (((ShopItem)this.tradeData.rightItems.get(counter)).isPlainItem()) {
                    GlTextRenderer.drawText(Integer.valueOf(((ShopItem)this.tradeData.rightItems.get(counter)).getCount()).toString(), GROUP_TRADE_MENU_FILE, "new_" + target + "_item" + count + "_qty_str");
                }
                else {
                    GlTextRenderer.drawText("1", GROUP_TRADE_MENU_FILE, "new_" + target + "_item" + count + "_qty_str");
                    GlTextRenderer.drawText("1", GROUP_TRADE_MENU_FILE, "new_" + target + "_item" + count + "_qty_str");
                }
                GlTextRenderer.setTextColor(-1);
            }
            else {
                GlTextRenderer.setTextColor(-7829368);
                // Empty slots show a "none" label in read-only states (decision, enter room,
                // setting check, trade confirm). Other states show a tap prompt.
                if (this.currentState == GroupState.S_DECISION || this.currentState == GroupState.S_ENTER_ROOM || this.currentState == GroupState.S_SETTING_CHECK || this.currentState == GroupState.S_TRADE_CONFIRM) {
                    GlTextRenderer.drawText(ISFramework.getString("group_menu_trade_create_non_item"), GROUP_TRADE_MENU_FILE, target + "_item" + count + "_name_str");
                }
                else {
                    GlTextRenderer.drawText(ISFramework.getString("group_menu_trade_create_item_tap"), GROUP_TRADE_MENU_FILE, target + "_item" + count + "_name_str");
                }
                GlTextRenderer.setTextColor(-1);
            }
        }
        final int value = this.tradeData.confirmed;
        final int[] nums = NativeUImanager.getPartsPosition(GROUP_TRADE_MENU_FILE, target + "_spina_str1");
        GlTextRenderer.drawTextAt(ISFramework.getString("spina"), nums[0], nums[1]);
        final int[] nums2 = NativeUImanager.getPartsPosition(GROUP_TRADE_MENU_FILE, target + "_spina_value1");
        // A zero or negative amount shows a placeholder instead of a number and skips the
        // formatted value lines.
        if (this.tradeData.confirmed <= 0) {
            GlTextRenderer.setTextColor(-7829368);
            if (this.currentState == GroupState.S_DECISION || this.currentState == GroupState.S_ENTER_ROOM || this.currentState == GroupState.S_SETTING_CHECK || this.currentState == GroupState.S_TRADE_CONFIRM) {
                GlTextRenderer.drawRightTextAt(ISFramework.getString("group_menu_trade_create_non_spina"), nums2[2], nums2[1]);
            }
            else {
                GlTextRenderer.drawRightTextAt(ISFramework.getString("group_menu_trade_create_spina_tap"), nums2[2], nums2[1]);
            }
            GlTextRenderer.setTextColor(-1);
            return;
        }
        // Outside frame 6, the owner sees the amount in red when it exceeds the value returned by
        // getDelay().
        if (this.menuFrame != 6) {
            final EquipState gi = GuildInfo.getInstance().getRenderParams();
            if (gi.getMembers().size() > 0 && ((EquipState.EquipSlot)gi.getMembers().get(0)).id == this.ownerId) {
                GlTextRenderer.setTextColor(-1);
                if (PlayerActor.getInstance2().getDelay() < this.tradeData.confirmed) {
                    GlTextRenderer.setTextColor(-65536);
                }
            }
        }
        // "%1$,d" groups thousands, so 1234567 is drawn as 1,234,567, right-aligned to the part's
        // x2 coordinate (nums2[2]).
        GlTextRenderer.drawRightTextAt(String.format("%1$,d", value), nums2[2], nums2[1]);
        // The second amount line from formatMoney is drawn only when the test mode is 0.
        if (ReportConfig.getTestMode() == 0) {
            final String n = this.formatMoney(value);
            final int[] nums3 = NativeUImanager.getPartsPosition(GROUP_TRADE_MENU_FILE, target + "_spina_value2");
            GlTextRenderer.drawRightTextAt(n, nums3[2], nums3[1]);
        }
    }

}
