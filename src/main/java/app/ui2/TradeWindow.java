/*
 * Drives the player-to-player trade screen on top of a native trade connection. init loads the two
 * layouts and resets all state. update runs each frame: it polls both sides' native trade states,
 * stages the next window mode and dialog, and applies staged changes. handleInput turns touches
 * into staged modes, dialogs and offer changes, and draw paints whatever the fields currently
 * describe. Changes placed in nextTradeMode and nextDialogState take effect only on the next
 * update, which also unloads the layouts when the trade ends.
 */
package app.ui2;

import app.config.FrameTimer;
import app.config.GameConfig;
import app.config.ReportConfig;
import app.config2.VicinageManager;
import app.input.TextInput;
import app.island2.IslandDetailScreen;
import app.island2.IslandMainScreen;
import app.player.FieldCharacter;
import app.player.PlayerActor;
import app.skill.ItemInventory;
import app.skill.ShopDialog;
import app.skill.ShopItem;
import app.skill.TradeSession;
import app.ui.ChatLogView;
import app.ui.GlTextRenderer;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import app.renbetra.ScriptManager;

import java.util.Vector;

// Player-to-player trade window. Shows the items and spina offered by
// both sides, the own inventory list by category, and a dialog overlay
// for entering quantities and confirming.
//
// - tradeFiles[0]: main trade layout
// - tradeFiles[1]: dialog overlay (item name, quantity with +/-, yes/no)
public class TradeWindow {
    /**
     * The layout path is fixed once when the class loads. Every part lookup, draw and unload goes
     * through these two paths, so init, draw and deleteSsaFiles always refer to the same pair of
     * layouts.
     */
    private static final String[] tradeFiles = {
            (GameConfig.useTrade3Layout == 1) ? "/ui/trade3.dat" : "/ui/trade1.dat", "/ui/trade2.dat" };
    /**
     * The first entry is the parts set passed to loadSsaFileB for both layouts. The remaining
     * entries are bitmap files that init adds to each layout.
     */
    private static final String[] partsFiles = { "/ui/parts01.dat", "/ui/parts_icon01.dat",
            "/ui/item_icon.dat" };
    /**
     * Refilled from ItemInventory whenever a category is chosen. In modes 1-6, selectedIndex
     * indexes this list.
     */
    private Vector tradeItems; // all items available for trade
    /**
     * Its limit field also stores my native trade state from the previous update. The timeout
     * check compares against it, and draw shows a warning when it is 1.
     */
    private TradeSession myOffer; // items I am offering
    /**
     * Its state comes from the native session in init and is the key for looking up the partner's
     * FieldCharacter. Its limit holds the partner's native trade state.
     */
    private TradeSession partnerOffer; // items my trade partner offers
    /**
     * Only read in confirmation modes 7 and 8, where selectedIndex indexes one of the two offer
     * lists instead of tradeItems.
     */
    private int selectedSide; // 0=my items, 1=partner's items
    /**
     * Reset to 0 when either state changes, unless my own state is 6.
     */
    private int timeoutCounter; // time accumulated while both trade states stay unchanged
    /**
     * Mode 0 draws only the layout. Mode 1 shows the trade_touch prompt, modes 2-6 show an item
     * category, and modes 7 and 8 show the final confirmation.
     */
    private int tradeMode; // current window frame / item category
    /**
     * Staged value for tradeMode. Only update copies it across, and when it does it also switches
     * the frame and clears the scroll selection.
     */
    private int nextTradeMode;
    /**
     * 1 is quantity entry with +/- buttons; 2 is a message with buttons. draw shows the number
     * only in state 1.
     */
    private int dialogState; // current dialog frame (0 = hidden)
    /**
     * Staged value for dialogState, applied by update through gotoFrame on the dialog layout.
     */
    private int nextDialogState;
    /**
     * Set together with the trade limit message, so that the message's yes button only clears the
     * flag instead of cancelling the trade.
     */
    private int limitReached; // trade limit exceeded
    private int descPage; // item description sub-page (0 or 1)
    /**
     * -1 means nothing is selected. The spina dialog also sets it to -1, which makes the dialog's
     * yes button set money instead of an item.
     */
    private int selectedIndex; // currently selected item index
    private int lastIndex;
    /**
     * Starts at the amount already offered: the item's current count, or myOffer's money for
     * spina.
     */
    private int dialogQuantity; // quantity shown in dialog
    private int maxQuantity; // max quantity user can type
    /**
     * Height of the tw_item1_name_str part, measured in init. It serves both as the font size and
     * as the step between description rows.
     */
    private int rowHeight;
    /**
     * Index 0 is the title, index 1 the yes button text, and an optional index 2 the no button
     * text. With only two entries, no label is drawn on the no button.
     */
    private String[] dialogTexts;
    /**
     * Handles scrolling and row selection of tradeItems. Both update and handleInput pass it the
     * current item count.
     */
    private ScrollPanel scrollController = new ScrollPanel();
    /**
     * While set, handleInput checks only the detail dialog's close hit and ignores every other
     * part.
     */
    private boolean itemInfoShown = false; // item detail dialog visible

    // Sets the text color for an item's name from its slot state and category.
    public static void setItemColor(ShopItem item) {
        // When colouring is off, the caller's current color stays, so callers set their base color
        // before calling.
        if (GameConfig.itemColorEnabled == 0) return;
        // The nested ifs split on hasSlots. Slotted items get the multi-slot color when
        // multiSlotColor is 1 and slotNum > 1, else a second color for slotNum > 0, else -65536.
        // Items without slots get their own color for category 6, otherwise -1. For example,
        // slotNum 2 with multiSlotColor 0 falls to the second color.
        if (item.hasSlots()) if (GameConfig.multiSlotColor == 1 && item.getSlotNum() > 1) GlTextRenderer.setTextColor(-3966);
        else if (item.getSlotNum() > 0) GlTextRenderer.setTextColor(-14774017);
        else GlTextRenderer.setTextColor(-65536);
        else if (item.getCategory() == 6) GlTextRenderer.setTextColor(-16711936);
        else GlTextRenderer.setTextColor(-1);
    }

    // Maps frame numbers 2-7 to the alternate frame indices when the
    // alternate frame layout is enabled.
    private void gotoTradeFrame(int frame) {
        // Frames 0, 1 and 8 pass through unchanged. With the alternate layout, frame 7 becomes 8,
        // so update's mode 8 and a mapped mode 7 reach the same native frame.
        switch (frame) {
        case 2:
            if (GameConfig.altFrameLayout == 1) frame = 9;
            break;
        case 3:
            if (GameConfig.altFrameLayout == 1) frame = 10;
            break;
        case 4:
            if (GameConfig.altFrameLayout == 1) frame = 11;
            break;
        case 5:
            if (GameConfig.altFrameLayout == 1) frame = 12;
            break;
        case 6:
            if (GameConfig.altFrameLayout == 1) frame = 13;
            break;
        case 7:
            if (GameConfig.altFrameLayout == 1) frame = 8;
            break;
        }
        // Only the main layout goes through this mapping. The dialog layout is switched directly
        // with dialogState.
        NativeUImanager.gotoFrame(tradeFiles[0], frame);
    }

    // cancels pending trade via native, clears item list.
    public void reset() {
        // tradeItems is null until init has run.
        if (tradeItems != null) tradeItems.clear();
        ItemInventory.getInstance().clearItemStates();
        // A cancel is sent only when either side's native state is nonzero, meaning a trade is
        // still open from the native side.
        int[] tradeState = NativeConnection.getTradeState();
        if (tradeState[0] != 0 || tradeState[1] != 0) NativeConnection.tradeCancel();
        // Both layouts are unloaded, so init must run again before draw or handleInput use them.
        deleteSsaFiles();
    }

    // Removes loaded SSA assets from the UI manager.
    public void deleteSsaFiles() {
        NativeUImanager.deleteSsaFile(tradeFiles[0]);
        NativeUImanager.deleteSsaFile(tradeFiles[1]);
    }

    // Renders the trade window layout. Displays player item slots,
    // spina amount, scrollable inventory list, and item description.
    // tradeMode selects which item category to show (heal, use, crystal,
    // collect, equip). Dialog overlay for quantity/trade confirmation
    // is drawn on top.
    public void draw() {
        // The layout is drawn first so that every text below is painted over it.
        NativeUImanager.drawSsaOne(tradeFiles[0]);
        GlTextRenderer.setFontSize(rowHeight);
        GlTextRenderer.setTextColor(-1);
        int[] pos1;
        // Mode 0 draws no header. Modes 7 and 8 are handled by the block below instead of this
        // switch.
        switch (tradeMode) {
        case 1:
            pos1 = NativeUImanager.getPartsPosition(tradeFiles[0], "tw_item3_name_str");
            GlTextRenderer.drawText(ISFramework.getString("trade_touch"), pos1[0], pos1[1]);
            break;
        case 2:
            pos1 = NativeUImanager.getPartsPosition(tradeFiles[0], "sw_recovery_center");
            GlTextRenderer.drawTextCentered(ISFramework.getString("item_heal"), pos1[0], pos1[1]);
            break;
        case 3:
            pos1 = NativeUImanager.getPartsPosition(tradeFiles[0], "sw_consume_center");
            GlTextRenderer.drawTextCentered(ISFramework.getString("item_use"), pos1[0], pos1[1]);
            break;
        case 4:
            pos1 = NativeUImanager.getPartsPosition(tradeFiles[0], "sw_collect_center");
            GlTextRenderer.drawTextCentered(ISFramework.getString("item_collection"), pos1[0], pos1[1]);
            break;
        case 5:
            pos1 = NativeUImanager.getPartsPosition(tradeFiles[0], "sw_equip_center");
            GlTextRenderer.drawTextCentered(ISFramework.getString("item_equip"), pos1[0], pos1[1]);
            break;
        case 6:
            pos1 = NativeUImanager.getPartsPosition(tradeFiles[0], "sw_ore_center");
            GlTextRenderer.drawTextCentered(ISFramework.getString("item_crystal"), pos1[0], pos1[1]);
            break;
        }
        // Modes 7 and 8: final confirmation showing both sides' offers.
        if ((tradeMode == 7) || (tradeMode == 8)) {
            // In this view selectedIndex points into one of the two offer lists, chosen by
            // selectedSide. The item found there feeds the description area.
            GlTextRenderer.setTextColor(-1);
            pos1 = NativeUImanager.getPartsPosition(tradeFiles[0], "select_center0");
            GlTextRenderer.drawTextCentered(ISFramework.getString("trade_check"), pos1[0], pos1[1]);
            String str = ISFramework.getString("trade_consent");
            int[] ok_pos = NativeUImanager.getPartsPosition(tradeFiles[0], "tw_yes_str");
            ok_pos[0] += (int)((ok_pos[2] - ok_pos[0] - GlTextRenderer.measureTextWidth(str)) / 2.0F);
            GlTextRenderer.drawText(str, ok_pos[0], ok_pos[1]);
            str = ISFramework.getString("cancel");
            int[] no_pos = NativeUImanager.getPartsPosition(tradeFiles[0], "tw_no_str");
            no_pos[0] += (int)((no_pos[2] - no_pos[0] - GlTextRenderer.measureTextWidth(str)) / 2.0F);
            GlTextRenderer.drawText(str, no_pos[0], no_pos[1]);
            // With hidden names an empty string is drawn, so the layout stays the same.
            String myName = (GameConfig.hideOpponentName == 1) ? "" : PlayerActor.getInstance2().getName();
            if (GameConfig.newQtyLayout == 1) {
                pos1 = NativeUImanager.getPartsPosition(tradeFiles[0], "new_tw_user_name_str");
                GlTextRenderer.drawTextCentered(myName, pos1[0], pos1[1]);
            } else {
                pos1 = NativeUImanager.getPartsPosition(tradeFiles[0], "tw_user_name_str");
                GlTextRenderer.drawText(myName, pos1[0], pos1[1]);
            }
            // Draw my items; the selected one is highlighted
            Vector myItemList = myOffer.getItems();
            ShopItem selectedItem = null;
            // At most four entries per side are drawn, one for each name part tw_item1 to
            // tw_item4.
            for (int i = 0; i < myItemList.size() && i < 4; i++) {
                // The selected entry gets the highlight color. Other entries start from -1 before
                // setItemColor, so they stay -1 when colouring is disabled.
                if (i == selectedIndex && selectedSide == 0) {
                    selectedItem = (ShopItem)myItemList.get(selectedIndex);
                    GlTextRenderer.setTextColor(-16711681);
                } else {
                    GlTextRenderer.setTextColor(-1);
                    setItemColor((ShopItem)myItemList.get(i));
                }
                pos1 = NativeUImanager.getPartsPosition(tradeFiles[0], "tw_item" + (i + 1) + "_name_str");
                ((ShopItem)myItemList.get(i)).drawNameLabel(pos1[0], pos1[1]);
                if (GameConfig.newQtyLayout == 1) {
                    pos1 = NativeUImanager.getPartsPosition(tradeFiles[0], "new_tw_item" + (i + 1) + "_qty_str");
                    // The new layout right-aligns the count to the part's right edge, pos1[2],
                    // instead of starting at its left edge.
                    GlTextRenderer.drawTextRightAligned(Integer.toString(((ShopItem)myItemList.get(i)).getCount()), pos1[2], pos1[1]);
                } else {
                    pos1 = NativeUImanager.getPartsPosition(tradeFiles[0], "tw_item" + (i + 1) + "_qty_str");
                    GlTextRenderer.drawText(Integer.toString(((ShopItem)myItemList.get(i)).getCount()), pos1[0], pos1[1]);
                }
            }
            GlTextRenderer.setTextColor(-1);
            pos1 = NativeUImanager.getPartsPosition(tradeFiles[0], "tw_supina_name_str");
            GlTextRenderer.drawText(ISFramework.getString("spina"), pos1[0], pos1[1]);
            pos1 = NativeUImanager.getPartsPosition(tradeFiles[0], "tw_supina_qty_str0");
            // %1$,d adds locale grouping separators, so 1234567 prints as 1,234,567 under a comma
            // locale.
            GlTextRenderer.drawTextRightAligned(String.format("%1$,d", new Object[] { Integer.valueOf(myOffer.getMoney()) }), pos1[2], pos1[1]);

            // Draw partner's name + their items
            FieldCharacter partner = VicinageManager.getInstance().getPlayer(partnerOffer.getState());
            // The partner's name is skipped when no FieldCharacter matches the stored state, but
            // the partner's items and spina are still drawn.
            if (partner != null) {
                String partnerName = (GameConfig.hideOpponentName == 1) ? "" : partner.getName();
                if (GameConfig.newQtyLayout == 1) {
                    pos1 = NativeUImanager.getPartsPosition(tradeFiles[0], "new_pt_user_name_str");
                    GlTextRenderer.drawTextCentered(partnerName, pos1[0], pos1[1]);
                } else {
                    pos1 = NativeUImanager.getPartsPosition(tradeFiles[0], "pt_user_name_str");
                    GlTextRenderer.drawText(partnerName, pos1[0], pos1[1]);
                }
            }
            Vector partnerItemList = partnerOffer.getItems();
            for (int i = 0; i < partnerItemList.size() && i < 4; i++) {
                if (i == selectedIndex && selectedSide == 1) {
                    selectedItem = (ShopItem)partnerItemList.get(selectedIndex);
                    GlTextRenderer.setTextColor(-16711681);
                } else {
                    GlTextRenderer.setTextColor(-1);
                    setItemColor((ShopItem)partnerItemList.get(i));
                }
                pos1 = NativeUImanager.getPartsPosition(tradeFiles[0], "pt_item" + (i + 1) + "_name_str");
                ((ShopItem)partnerItemList.get(i)).drawNameLabel(pos1[0], pos1[1]);
                if (GameConfig.newQtyLayout == 1) {
                    pos1 = NativeUImanager.getPartsPosition(tradeFiles[0], "new_pt_item" + (i + 1) + "_qty_str");
                    GlTextRenderer.drawTextRightAligned(Integer.toString(((ShopItem)partnerItemList.get(i)).getCount()), pos1[2], pos1[1]);
                } else {
                    pos1 = NativeUImanager.getPartsPosition(tradeFiles[0], "pt_item" + (i + 1) + "_qty_str");
                    GlTextRenderer.drawText(Integer.toString(((ShopItem)partnerItemList.get(i)).getCount()), pos1[0], pos1[1]);
                }
            }
            GlTextRenderer.setTextColor(-1);
            pos1 = NativeUImanager.getPartsPosition(tradeFiles[0], "pt_supina_name_str");
            GlTextRenderer.drawText(ISFramework.getString("spina"), pos1[0], pos1[1]);
            pos1 = NativeUImanager.getPartsPosition(tradeFiles[0], "pt_supina_qty_str0");
            GlTextRenderer.drawTextRightAligned(String.format("%1$,d", new Object[] { Integer.valueOf(partnerOffer.getMoney()) }), pos1[2], pos1[1]);
            // The description appears only when a slot on either side has been touched.
            if (selectedItem != null) {
                String[] comments;
                if (descPage == 0) {
                    comments = selectedItem.getComments();
                } else {
                    comments = selectedItem.getInfoLines();
                }
                if (comments != null) {
                    pos1 = NativeUImanager.getPartsPosition(tradeFiles[0], "iw_desc_str");
                    for (int j = 0; j < comments.length; j++) {
                        // Even lines start at the part's left edge, and odd lines end at its right
                        // edge. Row j/2 gives two lines per row, so j=3 lands right-aligned on the
                        // second row.
                        int colStart = (j % 2 == 0) ? pos1[0] : (int)(pos1[2] - GlTextRenderer.measureTextWidth(comments[j]));
                        GlTextRenderer.drawText(comments[j], colStart, pos1[1] + j / 2 * rowHeight);
                        // The loop breaks after index 5, so at most six lines (three rows) are
                        // drawn.
                        if (j >= 5) break;
                    }
                    GlTextRenderer.setTextColor(-16711681);
                }
                GlTextRenderer.setTextColor(-1);
                String modeStr;
                // In toggle mode the indicator is three_dot and a touch opens the detail dialog.
                // Otherwise the indicator shows the page, such as 1/2.
                if (GameConfig.descToggleMode == 1) {
                    modeStr = ISFramework.getString("three_dot");
                } else {
                    modeStr = ISFramework.getString("switching") + (descPage + 1) + "/2";
                }
                GlTextRenderer.drawText(modeStr, (pos1[2] - (int)GlTextRenderer.measureTextWidth(modeStr)), pos1[1] + rowHeight * 2);
                // Page 1 adds the item's star rating at the left of the third row.
                if (descPage == 1) ScriptManager.getInstance().getState().drawStarGrade(selectedItem.getStarRating(), pos1[0], pos1[1] + rowHeight * 2);
                // The detail dialog is drawn last so that it covers the window.
                if (itemInfoShown) ShopDialog.getInstance().drawShopDialog(selectedItem);
            }
        } else if (tradeMode != 0) {
            String str = ISFramework.getString("determined");
            int[] ok_pos = NativeUImanager.getPartsPosition(tradeFiles[0], "tw_yes_str");
            // Centering shifts x by half the free width. A part from 100 to 300 holding 80-pixel
            // text starts at 100 + (200 - 80) / 2 = 160.
            ok_pos[0] += (int)((ok_pos[2] - ok_pos[0] - GlTextRenderer.measureTextWidth(str)) / 2.0F);
            GlTextRenderer.drawText(str, ok_pos[0], ok_pos[1]);
            str = ISFramework.getString("cancel");
            int[] no_pos = NativeUImanager.getPartsPosition(tradeFiles[0], "tw_no_str");
            no_pos[0] += (int)((no_pos[2] - no_pos[0] - GlTextRenderer.measureTextWidth(str)) / 2.0F);
            GlTextRenderer.drawText(str, no_pos[0], no_pos[1]);
            ok_pos = NativeUImanager.getPartsPosition(tradeFiles[0], "tw_trade_str");
            ok_pos[0] += (int)((ok_pos[2] - ok_pos[0] - GlTextRenderer.measureTextWidth(ISFramework.getString("trade"))) / 2.0F);
            GlTextRenderer.drawText(ISFramework.getString("trade"), ok_pos[0], ok_pos[1]);
            ok_pos = NativeUImanager.getPartsPosition(tradeFiles[0], "tw_user_name_str");
            FieldCharacter p = VicinageManager.getInstance().getPlayer(partnerOffer.getState());
            if (p != null) {
                // The offset is measured on the real name even when an empty string is drawn in
                // its place.
                ok_pos[0] += (int)((ok_pos[2] - ok_pos[0] - GlTextRenderer.measureTextWidth(p.getName())) / 2.0F);
                if (GameConfig.hideOpponentName == 1) {
                    GlTextRenderer.drawText("", ok_pos[0], ok_pos[1]);
                } else {
                    GlTextRenderer.drawText(p.getName(), ok_pos[0], ok_pos[1]);
                }
            }
            ok_pos = NativeUImanager.getPartsPosition(tradeFiles[0], "tw_supina_name_str");
            GlTextRenderer.drawText(ISFramework.getString("spina"), ok_pos[0], ok_pos[1]);
            ok_pos = NativeUImanager.getPartsPosition(tradeFiles[0], "tw_supina_qty_str0");
            // The offered spina goes right-aligned in qty_str0, and the owned amount goes in
            // qty_str1, with a "/" part between them.
            GlTextRenderer.drawTextRightAligned(String.format("%1$,d", new Object[] { Integer.valueOf(myOffer.getMoney()) }), ok_pos[2], ok_pos[1]);
            ok_pos = NativeUImanager.getPartsPosition(tradeFiles[0], "tw_supina_qty_str1");
            GlTextRenderer.drawText(String.format("%1$,d", new Object[] { Integer.valueOf(PlayerActor.getInstance2().money) }), ok_pos[0], ok_pos[1]);
            ok_pos = NativeUImanager.getPartsPosition(tradeFiles[0], "tw_supina_qty_str2");
            GlTextRenderer.drawText("/", ok_pos[0], ok_pos[1]);
            Vector myItemList = myOffer.getItems();
            for (int j = 0; j < myItemList.size() && j < 4; j++) {
                GlTextRenderer.setTextColor(-1);
                setItemColor((ShopItem)myItemList.get(j));
                ok_pos = NativeUImanager.getPartsPosition(tradeFiles[0], "tw_item" + (j + 1) + "_name_str");
                ((ShopItem)myItemList.get(j)).drawNameLabel(ok_pos[0], ok_pos[1]);
                if (GameConfig.newQtyLayout == 1) {
                    ok_pos = NativeUImanager.getPartsPosition(tradeFiles[0], "new_tw_item" + (j + 1) + "_qty_str");
                    GlTextRenderer.drawTextRightAligned(Integer.toString(((ShopItem)myItemList.get(j)).getCount()), ok_pos[2], ok_pos[1]);
                } else {
                    ok_pos = NativeUImanager.getPartsPosition(tradeFiles[0], "tw_item" + (j + 1) + "_qty_str");
                    GlTextRenderer.drawText(Integer.toString(((ShopItem)myItemList.get(j)).getCount()), ok_pos[0], ok_pos[1]);
                }
            }
            // List rows are drawn relative to the scroll part's own bounds, inside the viewport
            // that setupViewportRect sets from the view bounds.
            int[] partsPos = scrollController.getPartBounds();
            int[] offsets = scrollController.getViewBounds();
            int scrollOffset = scrollController.getScrollOffset();
            int itemCount = tradeItems.size();
            int stride = scrollController.getItemSize();
            int startIdx = scrollController.getScrollIndex();
            // No more than six rows from the first visible index are drawn. With 20 items and
            // scroll index 17, rows 17-19 are drawn.
            int endIdx = Math.min(startIdx + 6, itemCount);
            GlTextRenderer.setupViewportRect(offsets);
            int[] namePos = NativeUImanager.getPartsPosition(tradeFiles[0], "item1_name_str");
            int[] qtyMainPos = NativeUImanager.getPartsPosition(tradeFiles[0], "item1_qty_str0");
            int[] qtyDenomPos = NativeUImanager.getPartsPosition(tradeFiles[0], "item1_qty_str2");
            int[] qtyCurrPos = NativeUImanager.getPartsPosition(tradeFiles[0], "item1_qty_str1");
            int[] qtyCenterPos = NativeUImanager.getPartsPosition(tradeFiles[0], "new_item1_qty_center");
            for (int row = startIdx; row < endIdx; row++) {
                ShopItem item = (ShopItem)tradeItems.get(row);
                setItemColor(item);
                if (selectedIndex == row) GlTextRenderer.setTextColor(-16711681);
                // The row y is part y - area y + stride * row - scroll offset. With stride 40, row
                // 3 and offset 100, the row sits 20 below the first row's base position.
                item.drawNameLabel(namePos[0] - partsPos[0], namePos[1] - partsPos[1] + stride * row - scrollOffset);
                if (GameConfig.newQtyLayout == 1) {
                    // The new layout right-aligns "count/" to the center point and starts the
                    // available amount there. An item offering 2 of 10 shows "2/" then "10".
                    String maxStr = String.format("%1$d/", Integer.valueOf(item.getCount()));
                    String currStr = String.format("%1$d", Integer.valueOf(item.getDisplayedSlots()));
                    int basePosX = qtyCenterPos[2] - partsPos[0];
                    int baseY = qtyCenterPos[1] - partsPos[1] + stride * row - scrollOffset;
                    GlTextRenderer.drawTextRightAligned(maxStr, basePosX, baseY);
                    GlTextRenderer.drawText(currStr, basePosX, baseY);
                } else {
                    GlTextRenderer.drawTextRightAligned(Integer.toString(item.getCount()), qtyMainPos[2] - partsPos[0], qtyMainPos[1] - partsPos[1] + stride * row - scrollOffset);
                    GlTextRenderer.drawText("/", qtyDenomPos[0] - partsPos[0], qtyDenomPos[1] - partsPos[1] + stride * row - scrollOffset);
                    GlTextRenderer.drawText(Integer.toString(item.getDisplayedSlots()), qtyCurrPos[0] - partsPos[0], qtyCurrPos[1] - partsPos[1] + stride * row - scrollOffset);
                }
            }
            GlTextRenderer.refreshLayout();
            // Here the selection indexes tradeItems, so it must be cleared whenever the list is
            // refilled.
            if (selectedIndex != -1) {
                ShopItem item = (ShopItem)tradeItems.get(selectedIndex);
                String[] comments = null;
                int[] descPos = NativeUImanager.getPartsPosition(tradeFiles[0], "iw_desc_str");
                if (descPage == 0) {
                    comments = item.getComments();
                } else {
                    comments = item.getInfoLines();
                }
                GlTextRenderer.setTextColor(-1);
                // When the item has no lines for this page, nothing is drawn here, but the page
                // indicator below still appears.
                for (int j = 0; comments != null && j < comments.length; j++) {
                    int colStart = descPos[0];
                    if (j % 2 != 0) colStart = (int)(descPos[2] - GlTextRenderer.measureTextWidth(comments[j]));
                    GlTextRenderer.drawText(comments[j], colStart, descPos[1] + j / 2 * rowHeight);
                    if (j >= 5) break;
                }
                String modeStr = null;
                if (GameConfig.descToggleMode == 1) {
                    modeStr = ISFramework.getString("three_dot");
                } else {
                    modeStr = ISFramework.getString("switching") + (descPage + 1) + "/2";
                }
                GlTextRenderer.drawText(modeStr, (descPos[2] - (int)GlTextRenderer.measureTextWidth(modeStr)), descPos[1] + rowHeight * 2);
                if (descPage == 1) ScriptManager.getInstance().getState().drawStarGrade(item.getStarRating(), descPos[0], descPos[1] + rowHeight * 2);
                if (itemInfoShown) ShopDialog.getInstance().drawShopDialog(item);
            }
            GlTextRenderer.setTextColor(-1);
        }
        // Dialog overlay (tradeFiles[1])
        if (dialogState != 0) {
            // The dialog layout is drawn over the whole window, including any detail dialog.
            NativeUImanager.drawSsaOne(tradeFiles[1]);
            int[] diag_pos = NativeUImanager.getPartsPosition(tradeFiles[1], "dialog_item_name_str");
            GlTextRenderer.drawText(dialogTexts[0], diag_pos[0] + (int)((diag_pos[2] - diag_pos[0] - GlTextRenderer.measureTextWidth(dialogTexts[0])) / 2.0F), diag_pos[1]);
            // The warning line appears one part-height below the title while my own native trade
            // state is 1.
            if (myOffer.getLimit() == 1) {
                String warn = ISFramework.getString("trade_trickster");
                GlTextRenderer.setTextColor(-65536);
                GlTextRenderer.drawText(warn, diag_pos[0] + (int)((diag_pos[2] - diag_pos[0] - GlTextRenderer.measureTextWidth(warn)) / 2.0F), diag_pos[1] + (diag_pos[3] - diag_pos[1]));
                GlTextRenderer.setTextColor(-1);
            }
            diag_pos = NativeUImanager.getPartsPosition(tradeFiles[1], "yes_str");
            diag_pos[0] += (int)((diag_pos[2] - diag_pos[0] - GlTextRenderer.measureTextWidth(dialogTexts[1])) / 2.0F);
            GlTextRenderer.drawText(dialogTexts[1], diag_pos[0], diag_pos[1]);
            // Two-entry dialogs, such as the trade limit message, have no text on their second
            // button.
            if (dialogTexts.length > 2) {
                diag_pos = NativeUImanager.getPartsPosition(tradeFiles[1], "no_str");
                diag_pos[0] += (int)((diag_pos[2] - diag_pos[0] - GlTextRenderer.measureTextWidth(dialogTexts[2])) / 2.0F);
                GlTextRenderer.drawText(dialogTexts[2], diag_pos[0], diag_pos[1]);
            }
            // The quantity appears only in the entry dialog, state 1.
            if (dialogState == 1) {
                diag_pos = NativeUImanager.getPartsPosition(tradeFiles[1], "dialog_item_number_str");
                diag_pos[0] += (int)((diag_pos[2] - diag_pos[0] - GlTextRenderer.measureTextWidth(Integer.toString(dialogQuantity))) / 2.0F);
                GlTextRenderer.drawText(Integer.toString(dialogQuantity), diag_pos[0], diag_pos[1]);
            }
        }
    }

    // Loads the SSA layouts and resets the trade window state.
    public void init() {
        // Both layouts share the first parts file and differ only in the last argument.
        NativeUImanager.loadSsaFileB(ReportConfig.reportDir, tradeFiles[0], partsFiles[0], 0.0F);
        NativeUImanager.loadSsaFileB(ReportConfig.reportDir, tradeFiles[1], partsFiles[0], 1.0F);
        // The loop starts at 1 because the first parts file was already passed to the load calls.
        for (int i = 1; i < partsFiles.length; i++) {
            NativeUImanager.AddBmpFile(ReportConfig.reportDir, tradeFiles[0], partsFiles[i]);
            NativeUImanager.AddBmpFile(ReportConfig.reportDir, tradeFiles[1], partsFiles[i]);
        }
        // rowHeight is measured while frame 1 is current. The scroll parts are looked up while
        // frame 2 is current, and the window finally rests on frame 0.
        gotoTradeFrame(1);
        int[] partPos = NativeUImanager.getPartsPosition(tradeFiles[0], "tw_item1_name_str");
        rowHeight = partPos[3] - partPos[1];
        selectedIndex = -1;
        lastIndex = -2;
        myOffer = new TradeSession();
        partnerOffer = new TradeSession();
        tradeItems = new Vector();
        ItemInventory.getInstance().clearItemStates();
        limitReached = 0;
        descPage = 0;
        // Only the partner's state is taken here. The partner's items and money are fetched in
        // update once both sides reach state 4.
        TradeSession offer = NativeConnection.getTradeSession();
        partnerOffer.setState(offer.getState());
        timeoutCounter = 0;
        itemInfoShown = false;
        gotoTradeFrame(2);
        scrollController.setParts(tradeFiles[0], "scrollarea_hit", "viewport", "singlesize", "iw_scroll_point", "iw_scroll_holder", "bar_hit");
        scrollController.setup(5, ScrollPanel.SelectMode.TOUCH_UP);
        nextTradeMode = 0;
        tradeMode = 0;
        nextDialogState = 0;
        dialogState = 0;
        gotoTradeFrame(0);
        NativeUImanager.gotoFrame(tradeFiles[1], dialogState);
    }

    // Polls the native trade state and updates the window. Time accumulates
    // while neither side's state changes; past 180 s a timeout is sent, and
    // past 185 s a trade in state 6 is cancelled.
    public void update() {
        // Index 0 is my own native trade state and index 1 is the partner's.
        int[] tradeState = NativeConnection.getTradeState();
        // The stored limits still hold last frame's states, so time builds up only while neither
        // side changes. Past 180000, tradeTimeOut is sent on every update while my state is not 6.
        // Past 185000, only a cancel in state 6 remains.
        if (tradeState[0] == myOffer.getLimit() && tradeState[1] == partnerOffer.getLimit()) {
            timeoutCounter = (int)(timeoutCounter + FrameTimer.getFrameDelta());
            if (timeoutCounter > 185000) {
                if (tradeState[0] == 6) NativeConnection.tradeCancel();
            } else if (timeoutCounter > 180000 && tradeState[0] != 6) NativeConnection.tradeTimeOut();
        } else if (tradeState[0] != 6) {
            timeoutCounter = 0;
        }
        // Stored after the comparison above, so the next update compares against this frame's
        // values.
        myOffer.setLimit(tradeState[0]);
        partnerOffer.setLimit(tradeState[1]);
        switch (tradeState[0]) {
        // State 1 shows the waiting message with a cancel button.
        case 1:
            nextDialogState = 2;
            dialogTexts = new String[] { ISFramework.getString("tradeing"), ISFramework.getString("cancel") };
            break;
        case 3:
            // Only the first entry from mode 0 picks the heal category. Later updates in state 3
            // keep whatever category the player chose.
            if (tradeMode == 0) {
                nextTradeMode = 2;
                tradeItems = ItemInventory.getInstance().getFilteredItems(0, 451);
                nextDialogState = 0;
            }
            break;
        case 0:
            // Both sides at 0 means the trade has ended. The dialog is hidden at once, chat mode
            // and the island session are reset, and both layouts are unloaded.
            if (tradeState[1] == 0) {
                nextTradeMode = 0;
                nextDialogState = 0;
                dialogState = 0;
                ChatSender.setChatMode(0);
                IslandMainScreen.clearSession();
                deleteSsaFiles();
                if (GameConfig.openIslandOnTradeEnd == 1) IslandDetailScreen.setMode(0);
            }
            break;
        case 4:
            if (tradeState[1] == 4) {
                // The partner's offer is fetched only on entering the confirmation. Later updates
                // in state 4 keep what was fetched.
                if ((tradeMode == 7) || (tradeMode == 8)) break;
                TradeSession offer = NativeConnection.getTradeSession();
                partnerOffer.setMoney(offer.getMoney());
                partnerOffer.setItems(offer.getItems());
                if (GameConfig.altFrameLayout == 1) {
                    nextTradeMode = 8;
                } else {
                    nextTradeMode = 7;
                }
                nextDialogState = 0;
                break;
            }
            // Only my side at 4: the waiting dialog reopens with the texts last set, which
            // tw_yes_hit sets to tradeing/cancel.
            nextDialogState = 2;
            break;
        case 5:
            // Both at 5 means the trade completed. My items and spina are logged as given and the
            // partner's as received, with spina lines only when above 0. tradeInit is then sent.
            if (tradeState[1] == 5) {
                if (GameConfig.altFrameLayout == 1) {
                    FieldCharacter p = VicinageManager.getInstance().getPlayer(partnerOffer.getState());
                    if (p != null) {
                        ChatLogView.getInstance().addMessage(12, 0, String.format(ISFramework.getString("trade_success_name"), p.getNameText()));
                    } else {
                        ChatLogView.getInstance().addMessage(12, 0, ISFramework.getString("trade_success"));
                    }
                } else {
                    ChatLogView.getInstance().addMessage(12, 0, ISFramework.getString("trade_success"));
                }
                Vector myItem = myOffer.getItems();
                for (int i = 0; i < myItem.size(); i++) {
                    ShopItem item = (ShopItem)myItem.get(i);
                    ChatLogView.getInstance().addMessage(7, 0, String.format(ISFramework.getString("format_trade_item_num"), new Object[] { item.getRefinedName(), Integer.valueOf(item.getCount()) }));
                }
                if (myOffer.getMoney() > 0) ChatLogView.getInstance().addMessage(7, 0, String.format(ISFramework.getString("trade_spinatrade"), new Object[] { Integer.valueOf(myOffer.getMoney()) }));
                Vector partItem = partnerOffer.getItems();
                for (int j = 0; j < partItem.size(); j++) {
                    ShopItem item = (ShopItem)partItem.get(j);
                    ChatLogView.getInstance().addMessage(7, 0, String.format(ISFramework.getString("format_trade_item_get_num"), new Object[] { item.getRefinedName(), Integer.valueOf(item.getCount()) }));
                }
                if (partnerOffer.getMoney() > 0) ChatLogView.getInstance().addMessage(7, 0, String.format(ISFramework.getString("trade_getspina"), new Object[] { Integer.valueOf(partnerOffer.getMoney()) }));
                NativeConnection.tradeInit();
            } else {
                nextDialogState = 2;
                dialogTexts = new String[] { ISFramework.getString("tradeing"), ISFramework.getString("cancel") };
            }
            break;
        default:
            break;
        }
        // This runs on every update while the player is dead, not just once.
        if (!PlayerActor.getInstance2().isAlive()) {
            ChatSender.setChatMode(0);
            IslandMainScreen.clearSession();
            deleteSsaFiles();
            NativeConnection.tradeCancel();
        }
        // The selection is cleared because the old index would point into a different list.
        if (tradeMode != nextTradeMode) {
            tradeMode = nextTradeMode;
            gotoTradeFrame(tradeMode);
            scrollController.reset();
            scrollController.clearSelection();
            selectedIndex = -1;
        }
        if (dialogState != nextDialogState) {
            dialogState = nextDialogState;
            NativeUImanager.gotoFrame(tradeFiles[1], dialogState);
        }
        // Passed every frame, so a refilled tradeItems reaches the scroll panel even without a
        // mode change.
        scrollController.onItemCountChanged(tradeItems.size());
        // A finished text entry in the quantity dialog is clamped to the range 0 to maxQuantity.
        if (dialogState == 1 && TextInput.isFinished()) try {
            String strNum = TextInput.getText();
            // More than nine characters goes straight to the maximum without parsing, since ten
            // digits can exceed the int range.
            if (strNum.length() > 9) {
                dialogQuantity = maxQuantity;
                return;
            }
            // Non-numeric text throws here, and the catch sets the quantity to 0.
            dialogQuantity = Integer.parseInt(strNum);
            if (dialogQuantity < 0) {
                dialogQuantity = 0;
                return;
            }
            // For example, with a maximum of 30, typing 45 gives 30.
            if (dialogQuantity > maxQuantity) dialogQuantity = maxQuantity;
        } catch (Exception e) {
            dialogQuantity = 0;
            return;
        }
    }

    // Handles touches: the dialog overlay when it is open, otherwise the
    // item detail view, the scroll list and the parts of the trade window.
    public void handleInput() {
        int hitCount; int i;
        // While a dialog is open, only the dialog layout's parts are processed, and the window
        // behind it ignores touches.
        if (dialogState != 0) {
            hitCount = NativeUImanager.updateTouchParts(tradeFiles[1]);
            // touchNames holds pairs of part name and event, so the loop steps by 2 and acts only
            // on DOWN.
            for (i = 0; i < hitCount; i += 2) {
                String hitPart = NativeUImanager.touchNames[i];
                if (!NativeUImanager.touchNames[i+1].equals("DOWN")) continue;
                if (hitPart.equals("dialog_item_hit")) {
                    ISFramework.moveToPart(i);
                    // The text input opens with the current quantity, and update reads its result
                    // once it finishes.
                    TextInput.open(Integer.toString(dialogQuantity), 0, 2, 30);
                } else if (hitPart.equals("dialog_yes_hit")) {
                    ISFramework.moveToPart(i);
                    // State 2 is either the trade limit message, whose yes button only clears the
                    // flag, or the waiting message, whose button cancels the trade.
                    if (dialogState == 2) {
                        if (limitReached == 1) limitReached = 0;
                        else NativeConnection.tradeCancel();
                    } else if (dialogState != 3) {
                        // State 1: a selectedIndex of -1 marks the spina dialog, and the amount is
                        // capped at the money the player owns.
                        if (selectedIndex == -1) {
                            if (dialogQuantity > PlayerActor.getInstance2().money) dialogQuantity = PlayerActor.getInstance2().money;
                            myOffer.setMoney(dialogQuantity);
                        } else {
                            ShopItem item = (ShopItem)tradeItems.get(selectedIndex);
                            // Items without slots are capped at their slot number, and slotted
                            // items at 1.
                            if (!item.hasSlots()) {
                                if (dialogQuantity > item.getSlotNum()) dialogQuantity = item.getSlotNum();
                            } else if (dialogQuantity > 1) {
                                dialogQuantity = 1;
                            }
                            // addItem is called while the item's count holds the change rather
                            // than the total. Going from 3 to 5 passes 2, then the count is set
                            // back to 5.
                            int diff = dialogQuantity - item.getCount();
                            item.setCount(diff);
                            myOffer.addItem(item);
                            item.setCount(dialogQuantity);
                        }
                    }
                    // Every yes touch closes the dialog, including in state 3, which changes
                    // nothing else.
                    nextDialogState = 0;
                } else if (hitPart.equals("dialog_no_hit")) {
                    ISFramework.moveToPart(i);
                    nextDialogState = 0;
                } else if (hitPart.equals("dialog_plus_hit")) {
                    ISFramework.moveToPart(i);
                    // The +/- buttons keep the quantity within 0 to maxQuantity.
                    dialogQuantity = (dialogQuantity < maxQuantity) ? (dialogQuantity + 1) : maxQuantity;
                } else if (hitPart.equals("dialog_minus_hit")) {
                    ISFramework.moveToPart(i);
                    dialogQuantity = (dialogQuantity > 0) ? (dialogQuantity - 1) : 0;
                }
            }
            return;
        }
        if (itemInfoShown) {
            if (ShopDialog.getInstance().checkCloseHit()) itemInfoShown = false;
            return;
        }
        // Scroll handling runs before the window parts, so a list touch and a part touch can both
        // act in one frame.
        scrollController.handleTouchFull(tradeItems.size());
        if (scrollController.isChanged()) {
            // A repeated touch on the already selected row opens the quantity dialog; any other
            // change just moves the selection.
            if (scrollController.getRepeatCount() >= 2 && selectedIndex >= 0) {
                // Open the quantity dialog, capped by the free offer slots
                // and by the 99 stack limit of an item already offered.
                int itemCount = myOffer.getItemCount();
                ShopItem item = (ShopItem)tradeItems.get(selectedIndex);
                ShopItem myItem = null;
                myItem = myOffer.findItem(item.getVariant());
                // A new item when four different items are already offered leaves no room, so the
                // maximum is 0.
                if (myItem == null && itemCount >= 4) maxQuantity = 0;
                else {
                    maxQuantity = ((ShopItem)tradeItems.get(selectedIndex)).getDisplayedSlots();
                    // With four items offered and this plain item among them, the total is held to
                    // 99. If 60 are offered and this row's count is 10, the limit is 99 - 60 + 10
                    // = 49.
                    if (myItem != null && myItem.isPlainItem() && itemCount == 4) {
                        int limit = 99 - myItem.getCount();
                        limit += item.getCount();
                        maxQuantity = (limit >= maxQuantity)? maxQuantity: limit;
                    }
                }
                // A maximum of 0 shows the trade limit message with a single ok button instead of
                // the quantity dialog.
                if (maxQuantity > 0) {
                    nextDialogState = 1;
                    dialogTexts = new String[] { ((ShopItem)tradeItems.get(selectedIndex)).getRefinedName(), ISFramework.getString("determined"), ISFramework.getString("cancel") };
                    dialogQuantity = ((ShopItem)tradeItems.get(selectedIndex)).getCount();
                } else {
                    nextDialogState = 2;
                    dialogTexts = new String[] { ISFramework.getString("trade_limit"), ISFramework.getString("ok") };
                    limitReached = 1;
                }
            } else {
                selectedIndex = scrollController.getSelectedIndex();
            }
        }
        // Window parts are read even after a scroll change in the same frame.
        hitCount = NativeUImanager.updateTouchParts(tradeFiles[0]);
        for (i = 0; i < hitCount; i += 2) {
            String hitPart = NativeUImanager.touchNames[i];
            if (!NativeUImanager.touchNames[i+1].equals("DOWN")) continue;
            // Each category button refills tradeItems with its own filter index (0-4) and clears
            // the selection at once. update then applies the mode change.
            if (hitPart.equals("sw_recovery_hit")) {
                nextTradeMode = 2;
                tradeItems = ItemInventory.getInstance().getFilteredItems(0, 451);
                ISFramework.moveToPart(i);
                scrollController.clearSelection();
                scrollController.reset();
                selectedIndex = -1;
            } else if (hitPart.equals("sw_consume_hit")) {
                nextTradeMode = 3;
                tradeItems = ItemInventory.getInstance().getFilteredItems(1, 451);
                ISFramework.moveToPart(i);
                scrollController.clearSelection();
                scrollController.reset();
                selectedIndex = -1;
            } else if (hitPart.equals("sw_collect_hit")) {
                nextTradeMode = 4;
                tradeItems = ItemInventory.getInstance().getFilteredItems(2, 451);
                ISFramework.moveToPart(i);
                scrollController.clearSelection();
                scrollController.reset();
                selectedIndex = -1;
            } else if (hitPart.equals("sw_equip_hit")) {
                nextTradeMode = 5;
                tradeItems = ItemInventory.getInstance().getFilteredItems(3, 451);
                ISFramework.moveToPart(i);
                scrollController.clearSelection();
                scrollController.reset();
                selectedIndex = -1;
            } else if (hitPart.equals("sw_ore_hit")) {
                nextTradeMode = 6;
                tradeItems = ItemInventory.getInstance().getFilteredItems(4, 451);
                ISFramework.moveToPart(i);
                scrollController.clearSelection();
                scrollController.reset();
                selectedIndex = -1;
            } else if (hitPart.equals("iw_desc_hit")) {
                // In toggle mode the description touch opens or closes the detail dialog, and only
                // while an item is selected. Otherwise it flips between page 0 and page 1.
                if (GameConfig.descToggleMode == 1) {
                    if (selectedIndex >= 0) {
                        ISFramework.moveToPart(i);
                        itemInfoShown = !itemInfoShown;
                    }
                } else {
                    ISFramework.moveToPart(i);
                    descPage = (descPage + 1) % 2;
                }
            } else if (hitPart.equals("tw_supina_hit")) {
                ISFramework.moveToPart(i);
                maxQuantity = PlayerActor.getInstance2().money;
                // 999999999 has nine digits, matching the nine-character cutoff update applies to
                // typed input.
                if (maxQuantity > 999999999) maxQuantity = 999999999;
                dialogQuantity = myOffer.getMoney();
                nextDialogState = 1;
                dialogTexts = new String[] { ISFramework.getString("spina"), ISFramework.getString("determined"), ISFramework.getString("cancel") };
                // Clearing the selection makes this dialog's yes button set money rather than an
                // item.
                selectedIndex = -1;
            } else if (hitPart.equals("tw_yes_hit")) {
                ISFramework.moveToPart(i);
                nextDialogState = 2;
                dialogTexts = new String[] { ISFramework.getString("tradeing"), ISFramework.getString("cancel") };
                selectedIndex = -1;
                // In the confirmation modes the offer is finalized; in the item modes it is
                // confirmed.
                if ((tradeMode == 7) || (tradeMode == 8)) myOffer.finalizeTrade();
                else myOffer.confirmTrade();
            } else if (hitPart.equals("tw_no_hit")) {
                ISFramework.moveToPart(i);
                NativeConnection.tradeCancel();
            }
            Vector myItem = myOffer.getItems();
            Vector partItem = partnerOffer.getItems();
            // Runs for every DOWN hit and checks slot names 0 to 4 on both sides. It stops at the
            // first matching name, but selects only when that slot holds an item; draw then uses
            // the index and side in modes 7 and 8.
            for (int saftyCounter = 0; saftyCounter < 5; saftyCounter++) {
                if (hitPart.equals("tw_item_hit" + saftyCounter)) {
                    if (myItem.size() > saftyCounter) {
                        if (myItem.get(saftyCounter) != null) {
                            ISFramework.moveToPart(i);
                            selectedIndex = saftyCounter;
                            selectedSide = 0;
                        }
                    }
                    break;
                }
                if (hitPart.equals("pw_item_hit" + saftyCounter)) {
                    if (partItem.size() > saftyCounter) {
                        if (partItem.get(saftyCounter) != null) {
                            ISFramework.moveToPart(i);
                            selectedIndex = saftyCounter;
                            selectedSide = 1;
                        }
                    }
                    break;
                }
            }
        }
    }

}
