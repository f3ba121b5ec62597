/*
 * Runs an item picker: a tabbed, scrollable list of inventory items with a description pane, a
 * lock toggle and an optional quantity counter, whose choice another screen reads back. Callers
 * open it with setOpen, openWithCommands or setConfirmDisabled, all of which only set
 * pendingCommand. update then moves the dialog to that tab's frame and, on every call while open,
 * rebuilds items from the inventory according to listMode. handleInput turns touches into tab
 * changes, selection, page flips, lock requests and useSelected. A finished choice sets the static
 * closeRequested flag and hides the menu; the caller then reads the quantity and calls
 * takeSelectedItem, which clears the selection, the list and listMode.
 */
package app.ui2;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import app.config.GameConfig;
import app.config.ReportConfig;
import app.player.PlayerActor;
import app.skill.ItemInventory;
import app.skill.ShopDialog;
import app.skill.ShopItem;
import app.ui.ChatLogView;
import app.ui.GlTextRenderer;
import app.renbetra.ScriptManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class TradeController extends Screen {

    /**
     * Layout file used both as the key for every parts lookup and frame change and as the resource
     * freed in onStop.
     */
    private static String dialogPath = "/ui/item_menu_dialog.dat";
    private static final String[] partFiles = new String[]{"/ui/parts01.dat", "/ui/parts_icon01.dat", "/ui/item_icon.dat", "/ui/btn_item.dat"};

    /**
     * Fixed when the class loads, since getString runs in a static initializer. Index 0 labels the
     * use button, 2 the back button, and 3 and 4 the lock button's lock and unlock states.
     */
    private static final String[] buttonLabels = new String[]{
            ISFramework.getString("product_select"),
            ISFramework.getString("discard"),
            ISFramework.getString("close"),
            ISFramework.getString("lock"),
            ISFramework.getString("unlock")
    };

    /**
     * Static, so the finished flag is shared by every instance. It is set when a choice completes
     * or back is pressed, and cleared only by takeSelectedItem.
     */
    private static boolean closeRequested = false;

    /**
     * Ordinal of the tab being shown, or NONE while the menu is hidden. It changes only in update,
     * which copies pendingCommand into it.
     */
    private int commandIndex;
    /**
     * Requested tab ordinal; openers and touch handlers write it, and the next update applies it.
     */
    private int pendingCommand;
    /**
     * Position in items, or -1 when nothing is picked. Because items is rebuilt on every update,
     * this stays on the same item only while the rebuilt list keeps its order.
     */
    private int selectedIndex;
    private int resultValue;
    /**
     * Description page, either 0 for comments or 1 for info lines plus the star grade.
     */
    private int descPage;
    /**
     * Height of one list row's name part, measured in loadResources. It also serves as the line
     * spacing of the description pane.
     */
    private int lineHeight;

    /**
     * Number of items before the taken one that share its variant, computed by takeSelectedItem.
     */
    private int ownedCount = 0;
    private boolean confirmDisabled = false;
    /**
     * Selects the filter used by loadItemList; 0 and any value without a case use the default
     * filter.
     */
    private int listMode = 0;
    private boolean quantityMode = false;
    private boolean itemUsePending = false;

    List commands = new ArrayList();
    private DialogWidget confirmDialog = new DialogWidget();
    private ScrollPanel scrollPanel = new ScrollPanel();
    private List items = new ArrayList();

    /**
     * Leaves the current text colour untouched when itemColorMode is 0. Otherwise items with slots
     * take one of three colours by slot count, category 6 items are green, and the rest are white.
     * For example, with multiSlotColor 1, an item with 3 slots gets the first colour, one with 1
     * slot the second, and one with 0 slots red.
     */
    public static void colorForItem(ShopItem item) {
        if (GameConfig.itemColorMode == 0) {
            return;
        }
        if (item.hasSlots()) {
            if (GameConfig.multiSlotColor == 1 && item.getSlotNum() > 1) {
                GlTextRenderer.setTextColor(0xFFFFF082);
            } else if (item.getSlotNum() > 0) {
                GlTextRenderer.setTextColor(0xFF1E90FF);
            } else {
                GlTextRenderer.setTextColor(0xFFFF0000);
            }
        } else if (item.getCategory() == 6) {
            GlTextRenderer.setTextColor(0xFF00FF00);
        } else {
            GlTextRenderer.setTextColor(0xFFFFFFFF);
        }
    }

    public static boolean isCloseRequested() {
        return closeRequested;
    }

    /**
     * Replaces items according to listMode. Modes 1 to 3 and the default filter the active tab's
     * inventory page, where tab ordinal minus one is the page. Mode 4 combines five position
     * entries from the current Apostoria set with event items. Mode 5 combines equipped items with
     * a fixed filter, mode 6 lists only items holding at least one non-zero slot card, and mode 7
     * lists selectable event items that are not equipped.
     */
    private void loadItemList() {
        List filtered = new ArrayList();
        switch (listMode) {
            case 1:
                // The list returned by G2 becomes the displayed list.
                items = ItemInventory.getInstance().getFilteredItems(commandIndex - 1, 450);
                items = NativeConnection.G2(items);
                break;
            case 2:
                items = ItemInventory.getInstance().getFilteredItems(commandIndex - 1, 450);
                for (ShopItem si : (List<ShopItem>) items) {
                    if (si.getItemId() == 8012) filtered.add(si);
                }
                items = filtered;
                break;
            case 3:
                items = ItemInventory.getInstance().getFilteredItems(commandIndex - 1, 450);
                for (ShopItem si : (List<ShopItem>) items) {
                    if (si.getItemId() == 8019 || si.getItemId() == 8020 || si.getItemId() == 8021)
                        filtered.add(si);
                }
                items = filtered;
                break;
            case 4: {
                items.clear();
                ArrayList<ShopItem> subs = new ArrayList<>();
                // One entry per position, built in the order up, left, center, right, down.
                subs.add(new ShopItem(NativeConnection.E0(Apostoria.getInstance().currentSet().getPosition(Apostoria.PosType.POS_UP.ordinal()).value)));
                subs.add(new ShopItem(NativeConnection.E0(Apostoria.getInstance().currentSet().getPosition(Apostoria.PosType.POS_LEFT.ordinal()).value)));
                subs.add(new ShopItem(NativeConnection.E0(Apostoria.getInstance().currentSet().getPosition(Apostoria.PosType.POS_CENTER.ordinal()).value)));
                subs.add(new ShopItem(NativeConnection.E0(Apostoria.getInstance().currentSet().getPosition(Apostoria.PosType.POS_RIGHT.ordinal()).value)));
                subs.add(new ShopItem(NativeConnection.E0(Apostoria.getInstance().currentSet().getPosition(Apostoria.PosType.POS_DOWN.ordinal()).value)));
                int idx = 0;
                for (ShopItem subItem : subs) {
                    // Positions whose decoded item id is 0 are dropped, but idx still advances.
                    // Each kept entry's slot number therefore records its position in the build
                    // order, and its attack value records that position's flag.
                    if (subItem != null && subItem.getItemId() != 0) {
                        // Variant 0 makes draw treat the entry as marked with "E" and suppresses
                        // its quantity column.
                        subItem.setVariant(0);
                        subItem.setSlotNum((short) idx);
                        subItem.setAttack((short) Apostoria.getInstance().currentSet().getPosition(idx).flag);
                        items.add(subItem);
                    }
                    idx++;
                }
                for (ShopItem si : (Vector<ShopItem>) ItemInventory.getInstance().getFilteredItems(commandIndex - 1, 451)) {
                    if (si.isEvent()) items.add(si);
                }
                break;
            }
            case 5: {
                items.clear();
                ArrayList<ShopItem> equipped = new ArrayList<>();
                // Stats 0, 1, 2 and 5 are the same four values draw checks when marking a row with
                // "E".
                equipped.add(ItemInventory.getInstance().findItem(PlayerActor.getInstance2().getStat(0)));
                equipped.add(ItemInventory.getInstance().findItem(PlayerActor.getInstance2().getStat(1)));
                equipped.add(ItemInventory.getInstance().findItem(PlayerActor.getInstance2().getStat(2)));
                equipped.add(ItemInventory.getInstance().findItem(PlayerActor.getInstance2().getStat(5)));
                for (ShopItem si : equipped) {
                    // Only entries with fewer than two slots are listed in this mode.
                    if (si.getSlotNum() < 2) items.add(si);
                }
                for (ShopItem si : (Vector<ShopItem>) ItemInventory.getInstance().getFilteredItems(3, 386)) {
                    if (si.getSlotNum() < 2 && !si.isAvatarEquip()) items.add(si);
                }
                break;
            }
            case 6: {
                items.clear();
                List gemList = new ArrayList();
                ArrayList<ShopItem> subs = new ArrayList<>();
                subs.add(new ShopItem(NativeConnection.E0(Apostoria.getInstance().currentSet().getPosition(Apostoria.PosType.POS_UP.ordinal()).value)));
                subs.add(new ShopItem(NativeConnection.E0(Apostoria.getInstance().currentSet().getPosition(Apostoria.PosType.POS_LEFT.ordinal()).value)));
                subs.add(new ShopItem(NativeConnection.E0(Apostoria.getInstance().currentSet().getPosition(Apostoria.PosType.POS_CENTER.ordinal()).value)));
                subs.add(new ShopItem(NativeConnection.E0(Apostoria.getInstance().currentSet().getPosition(Apostoria.PosType.POS_RIGHT.ordinal()).value)));
                subs.add(new ShopItem(NativeConnection.E0(Apostoria.getInstance().currentSet().getPosition(Apostoria.PosType.POS_DOWN.ordinal()).value)));
                int idx = 0;
                for (ShopItem subItem : subs) {
                    if (subItem != null && subItem.getItemId() != 0) {
                        subItem.setVariant(0);
                        subItem.setSlotNum((short) idx);
                        subItem.setAttack((short) Apostoria.getInstance().currentSet().getPosition(idx).flag);
                        gemList.add(subItem);
                    }
                    idx++;
                }
                ArrayList<ShopItem> equipped = new ArrayList<>();
                equipped.add(ItemInventory.getInstance().findItem(PlayerActor.getInstance2().getStat(0)));
                equipped.add(ItemInventory.getInstance().findItem(PlayerActor.getInstance2().getStat(1)));
                equipped.add(ItemInventory.getInstance().findItem(PlayerActor.getInstance2().getStat(2)));
                equipped.add(ItemInventory.getInstance().findItem(PlayerActor.getInstance2().getStat(5)));
                // keep only items with at least one filled slot
                for (ShopItem si : equipped) {
                    // An item is added once, at its first non-zero card, because of the break.
                    if (si.getSlotNum() > 0) {
                        int[] slots = si.getSlotCards();
                        for (int s = 0; s < slots.length; s++) {
                            if (slots[s] != 0) {
                                gemList.add(si);
                                break;
                            }
                        }
                    }
                }
                for (ShopItem si : (Vector<ShopItem>) ItemInventory.getInstance().getFilteredItems(3, 450)) {
                    if (si.getSlotNum() > 0) {
                        int[] slots = si.getSlotCards();
                        for (int s = 0; s < slots.length; s++) {
                            if (slots[s] != 0) {
                                gemList.add(si);
                                break;
                            }
                        }
                    }
                }
                items = gemList;
                break;
            }
            case 7: {
                ArrayList<ShopItem> equipped = new ArrayList<>();
                equipped.add(ItemInventory.getInstance().findItem(PlayerActor.getInstance2().getStat(0)));
                equipped.add(ItemInventory.getInstance().findItem(PlayerActor.getInstance2().getStat(1)));
                equipped.add(ItemInventory.getInstance().findItem(PlayerActor.getInstance2().getStat(2)));
                equipped.add(ItemInventory.getInstance().findItem(PlayerActor.getInstance2().getStat(5)));
                List allEvent = ItemInventory.getInstance().getFilteredItems(commandIndex - 1, 451);
                List eventList = new ArrayList();
                items.clear();
                // skip selectable items that are currently equipped
                for (Object obj : allEvent) {
                    ShopItem si = (ShopItem) obj;
                    if (!si.isSelectable()) continue;
                    boolean found = false;
                    for (ShopItem gem : equipped) {
                        // Matching is by variant against equipped entries with a non-zero id. For
                        // example, a selectable event item with variant 12 is left out when any
                        // equipped item also has variant 12.
                        if (gem != null && gem.getItemId() != 0 && si.getVariant() == gem.getVariant()) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) eventList.add(si);
                }
                items = eventList;
                break;
            }
            default:
                items = ItemInventory.getInstance().getFilteredItems(commandIndex - 1, 386);
                break;
        }
    }

    @Override
    public void onStop() {
        // Frees the layout loaded in loadResources; loadResources must run again before the next
        // draw.
        NativeUImanager.deleteSsaFile(dialogPath);
        confirmDialog.onStop();
    }

    /**
     * Besides setting the flag, this opens the menu on the first offered tab at the next update.
     * It needs a non-empty commands list, since get(0) throws on an empty one.
     */
    public void setConfirmDisabled(boolean disabled) {
        confirmDisabled = disabled;
        pendingCommand = ((MenuCommand) commands.get(0)).ordinal();
    }

    /**
     * Keeps the caller's list as the offered tabs, so later changes to that list affect dimming
     * and tab matching. The list must be non-empty and must not contain NONE.
     */
    public void openWithCommands(boolean disableConfirm, List commandList) {
        confirmDisabled = disableConfirm;
        commands = commandList;
        pendingCommand = ((MenuCommand) commands.get(0)).ordinal();
    }

    /**
     * Draws nothing but the confirm dialog while hidden. When open, it draws the tab title, up to
     * seven visible rows, the description pane, the capacity counter, the button labels and the
     * dimming over tabs that are not offered, with any shop dialog and then the confirm dialog on
     * top.
     */
    public void draw() {
        if (commandIndex == MenuCommand.NONE.ordinal()) {
            confirmDialog.draw();
            return;
        }

        String[] cmdTitles = {
                ISFramework.getString("item_heal"),
                ISFramework.getString("item_use"),
                ISFramework.getString("item_collection"),
                ISFramework.getString("item_equip"),
                ISFramework.getString("item_crystal")
        };
        String[] cmdPartNames = {"sw_recovery_str", "sw_consume_str", "sw_collect_str", "sw_equip_str", "sw_ore_str"};

        NativeUImanager.drawSsaOne(dialogPath);

        // Tab ordinals start at 1 because NONE is 0, so HEAL, ordinal 1, reads entry 0 of the
        // title and part arrays.
        int[] titlePos = NativeUImanager.getPartsPosition(dialogPath, cmdPartNames[commandIndex - 1]);
        GlTextRenderer.setTextColor(0xFFFFFFFF);
        GlTextRenderer.drawTextCentered(cmdTitles[commandIndex - 1], (titlePos[0] + titlePos[2]) / 2, titlePos[1]);

        int[] scrollArea = scrollPanel.getPartBounds();
        int[] viewport = scrollPanel.getViewBounds();
        int cellHeight = scrollPanel.getItemSize();
        int scrollOffset = scrollPanel.getScrollOffset();
        int totalItems = items.size();
        int startIdx = scrollPanel.getScrollIndex();
        // At most seven rows are drawn, starting from the panel's first visible index and clipped
        // to the list end.
        int endIdx = Math.min(startIdx + 7, totalItems);

        GlTextRenderer.setupViewportRect(viewport);

        int idx;
        for (idx = startIdx; idx < endIdx; ++idx) {
            ShopItem item = (ShopItem) items.get(idx);
            int textColor;

            if (idx != selectedIndex) {
                // Items whose isUpdated is true are treated as locked throughout: they get reddish
                // colours here, the lock button shows the unlock label, useSelected refuses them,
                // and the lock toggle sends 0 for them.
                textColor = item.isUpdated() ? 0xFFC86464 : 0xFF777777;
            } else {
                textColor = item.isUpdated() ? 0xFFFF6496 : 0xFFFFFFFF;
            }
            GlTextRenderer.setTextColor(textColor);

            int[] namePos = NativeUImanager.getPartsPosition(dialogPath, "item1_name_str");
            int baseX = namePos[0] - scrollArea[0];
            // Row positions are relative to the scroll area, and each row moves down by one cell
            // height per index, less the scroll offset. For example, with a cell height of 40,
            // index 3 and an offset of 100, the row sits 20 pixels below the name part's base
            // position.
            int baseY = namePos[1] - scrollArea[1] + cellHeight * idx - scrollOffset;

            // equipped items are drawn with an "E" marker
            if (item.getVariant() == PlayerActor.getInstance2().getStat(0) || item.getVariant() == PlayerActor.getInstance2().getStat(1) || item.getVariant() == PlayerActor.getInstance2().getStat(2) || item.getVariant() == PlayerActor.getInstance2().getStat(5) || item.getVariant() == 0) {
                GlTextRenderer.drawText("  " + item.getFullName(), baseX, baseY);

                if (item.isEvent()) {
                    // Attack values 1, 2 and 3 pick red, green or blue for the triangle; any other
                    // value keeps the row colour.
                    switch (item.getAttack()) {
                        case 1:
                            GlTextRenderer.setTextColor(0xFFFF0000);
                            break;
                        case 2:
                            GlTextRenderer.setTextColor(0xFF00FF00);
                            break;
                        case 3:
                            GlTextRenderer.setTextColor(0xFF0000FF);
                            break;
                    }
                    GlTextRenderer.drawText("  \u25b2", baseX, baseY);
                    // Restored here for consistency, although the next step sets green for the "E"
                    // marker anyway.
                    GlTextRenderer.setTextColor(textColor);
                }

                GlTextRenderer.setTextColor(0xFF00FF00);
                GlTextRenderer.drawText("E", baseX, baseY);

                if (!item.isEvent()) {
                    GlTextRenderer.setTextColor(idx != selectedIndex ? (item.isUpdated() ? 0xFFC86464 : 0xFF777777) : (item.isUpdated() ? 0xFFFF6496 : 0xFFFFFFFF));
                    int[] qtyPos = NativeUImanager.getPartsPosition(dialogPath, "item1_qty_str");
                    int qtyX = qtyPos[2] - scrollArea[0];
                    int qtyY = qtyPos[1] - scrollArea[1] + cellHeight * idx - scrollOffset;
                    // Entries with a zero id or variant 0 show no quantity. Every row in this
                    // branch that gets past the check has a variant equal to an equipped stat.
                    if (item.getItemId() != 0 && item.getVariant() != 0) {
                        GlTextRenderer.drawTextRightAligned("" + item.getDisplayedSlots(), qtyX, qtyY);
                    }
                }
            } else {
                // In quantity mode the selected row is cyan, and other rows use colorForItem over
                // a white base. The quantity column reads count over slots, for example "3/10".
                if (quantityMode) {
                    if (idx == selectedIndex) {
                        GlTextRenderer.setTextColor(0xFF00FFFF);
                    } else {
                        GlTextRenderer.setTextColor(0xFFFFFFFF);
                        colorForItem(item);
                    }
                    item.drawMarkers(baseX, baseY);

                    int[] qtyPos = NativeUImanager.getPartsPosition(dialogPath, "item1_qty_str");
                    int qtyX = qtyPos[2] - scrollArea[0];
                    int qtyY = qtyPos[1] - scrollArea[1] + cellHeight * idx - scrollOffset;
                    if (item.getItemId() != 0 && item.getVariant() != 0) {
                        GlTextRenderer.drawTextRightAligned(String.format("%1$d/%2$d", item.getCount(), item.getDisplayedSlots()), qtyX, qtyY);
                    }
                } else {
                    item.drawMarkers(baseX, baseY);

                    int[] qtyPos = NativeUImanager.getPartsPosition(dialogPath, "item1_qty_str");
                    int qtyX = qtyPos[2] - scrollArea[0];
                    int qtyY = qtyPos[1] - scrollArea[1] + cellHeight * idx - scrollOffset;
                    if (item.getItemId() != 0 && item.getVariant() != 0) {
                        GlTextRenderer.drawTextRightAligned("" + item.getDisplayedSlots(), qtyX, qtyY);
                    }
                }
            }
        }

        GlTextRenderer.refreshLayout();
        GlTextRenderer.setTextColor(0xFFFFFFFF);

        if (selectedIndex >= 0 && selectedIndex < items.size()) {
            String[] comments = descPage == 0 ? ((ShopItem) items.get(selectedIndex)).getComments() : ((ShopItem) items.get(selectedIndex)).getInfoLines();
            int[] descPos = NativeUImanager.getPartsPosition(dialogPath, "iw_desc_str");

            // In this mode entry 5 is replaced with the three-dot string, so the array must have
            // at least six entries.
            if (GameConfig.simpleDescMode == 1) {
                comments[5] = ISFramework.getString("three_dot");
            }

            // Entries alternate between left-aligned at the pane's left edge and right-aligned at
            // its right edge, two per row. For example, index 3 goes right-aligned on row 1. The
            // break after index 5 caps the pane at three rows.
            for (idx = 0; idx < comments.length; ++idx) {
                if (idx % 2 == 0) {
                    GlTextRenderer.drawText(comments[idx], descPos[0], descPos[1] + lineHeight * (idx / 2));
                } else {
                    GlTextRenderer.drawTextRightAligned(comments[idx], descPos[2], descPos[1] + lineHeight * (idx / 2));
                }
                if (idx >= 5) break;
            }

            // The page label becomes, for example, the switching string followed by "1/2", and it
            // is right-aligned one line above the pane's bottom edge.
            String pageLabel = GameConfig.simpleDescMode == 1 ? ISFramework.getString("three_dot") : (descPage + 1) + "/2";
            GlTextRenderer.drawText(ISFramework.getString("switching") + pageLabel, descPos[2] - (int) GlTextRenderer.measureTextWidth(ISFramework.getString("switching") + pageLabel), descPos[3] - lineHeight);

            if (descPage == 1) {
                // The star grade sits on the third line, so info lines should leave that row free.
                ScriptManager.getInstance().getState().drawStarGrade(((ShopItem) items.get(selectedIndex)).getStarRating(), descPos[0], descPos[1] + lineHeight * 2);
            }
        }

        int itemCount = ItemInventory.getInstance().getItemCount();
        int[] maxPos = NativeUImanager.getPartsPosition(dialogPath, "iw_item_max");
        GlTextRenderer.drawTextRightAligned(itemCount + "/" + ItemInventory.getInstance().getCapacity(), maxPos[2], maxPos[1]);

        // The use label is greyed while nothing is selected.
        GlTextRenderer.setTextColor(selectedIndex != -1 ? 0xFFFFFFFF : 0xFF777777);

        int[] useCenter = NativeUImanager.getPartsPosition(dialogPath, "iw_use_center");
        GlTextRenderer.drawTextCentered(buttonLabels[0], useCenter[0], useCenter[1]);
        int[] lockCenter = NativeUImanager.getPartsPosition(dialogPath, "iw_lock_center");

        // The lock label is used both when there is no valid selection and for an unlocked item;
        // only a locked item shows unlock.
        if (selectedIndex < 0 || selectedIndex >= items.size()) {
            GlTextRenderer.drawTextCentered(buttonLabels[3], lockCenter[0], lockCenter[1]);
        } else if (((ShopItem) items.get(selectedIndex)).isUpdated()) {
            GlTextRenderer.drawTextCentered(buttonLabels[4], lockCenter[0], lockCenter[1]);
        } else {
            GlTextRenderer.drawTextCentered(buttonLabels[3], lockCenter[0], lockCenter[1]);
        }

        GlTextRenderer.setTextColor(0xFFFFFFFF);

        int[] backCenter = NativeUImanager.getPartsPosition(dialogPath, "iw_back_center");
        GlTextRenderer.drawTextCentered(buttonLabels[2], backCenter[0], backCenter[1]);

        // Indexed by ordinal minus one, so commands must not hold NONE, which would index -1.
        boolean[] available = new boolean[5];
        Iterator cmdIter = commands.iterator();

        while (cmdIter.hasNext()) {
            MenuCommand cmd = (MenuCommand) cmdIter.next();
            available[cmd.ordinal() - 1] = true;
        }

        // dim the tabs that are not offered
        if (!available[0]) {
            // Covers the tab's hit area with half-transparent black; handleInput also ignores
            // touches on tabs that are not offered.
            GlTextRenderer.drawColorRectFromArray(NativeUImanager.getPartsPosition(dialogPath, "sw_recovery_hit"), 0x80000000);
        }
        if (!available[1]) {
            GlTextRenderer.drawColorRectFromArray(NativeUImanager.getPartsPosition(dialogPath, "sw_consume_hit"), 0x80000000);
        }
        if (!available[2]) {
            GlTextRenderer.drawColorRectFromArray(NativeUImanager.getPartsPosition(dialogPath, "sw_collect_hit"), 0x80000000);
        }
        if (!available[3]) {
            GlTextRenderer.drawColorRectFromArray(NativeUImanager.getPartsPosition(dialogPath, "sw_equip_hit"), 0x80000000);
        }
        if (!available[4]) {
            GlTextRenderer.drawColorRectFromArray(NativeUImanager.getPartsPosition(dialogPath, "sw_ore_hit"), 0x80000000);
        }

        if (itemUsePending) {
            // A selection that has gone out of range cancels the pending shop dialog instead of
            // drawing it.
            if (items.size() > selectedIndex && selectedIndex >= 0) {
                ShopItem item = (ShopItem) items.get(selectedIndex);
                ShopDialog.getInstance().drawShopDialog(item);
            } else {
                itemUsePending = false;
            }
        }
        // Drawn last so it stays above the list and any shop dialog.
        confirmDialog.draw();
    }

    public void loadResources() {
        String path = ReportConfig.reportDir;
        // All later parts lookups use dialogPath as the key for this layout.
        NativeUImanager.loadSsaFileB(path, dialogPath, partFiles[0], 2.0f);
        NativeUImanager.AddBmpFile(path, dialogPath, partFiles[1]);
        NativeUImanager.AddBmpFile(path, dialogPath, partFiles[2]);

        // The HEAL frame is shown while the row height is measured and the scroll parts are bound,
        // and NONE is restored afterwards.
        NativeUImanager.gotoFrame(dialogPath, MenuCommand.HEAL.ordinal());
        int[] nameRect = NativeUImanager.getPartsPosition(dialogPath, "item1_name_str");
        lineHeight = nameRect[3] - nameRect[1];

        scrollPanel.setParts(dialogPath, "scrollarea_hit", "viewport", "singlesize", "scroll_ber", "scroll_holder", "bar_hit");
        scrollPanel.setup(6, ScrollPanel.TouchMode.TOUCH_UP);

        NativeUImanager.gotoFrame(dialogPath, MenuCommand.NONE.ordinal());
        confirmDialog.reset();
        confirmDialog.loadResources();
        // Starts hidden with no selection, and all five tabs offered again, replacing any list
        // passed to openWithCommands.
        commandIndex = MenuCommand.NONE.ordinal();
        pendingCommand = MenuCommand.NONE.ordinal();
        selectedIndex = -1;
        commands.clear();
        commands.add(MenuCommand.HEAL);
        commands.add(MenuCommand.USE);
        commands.add(MenuCommand.COLLECT);
        commands.add(MenuCommand.EQUIP);
        commands.add(MenuCommand.CRYSTA);
        itemUsePending = false;
    }

    public void update() {
        // Uses the size of the list as it stood before this call's rebuild, which happens a few
        // steps later.
        scrollPanel.onItemCountChanged(items.size());

        if (commandIndex != MenuCommand.NONE.ordinal()) {
            loadItemList();
            // Result 0 from the finished counter is taken as confirmation. The chosen number
            // becomes the quantity, and the menu closes on the following update once
            // pendingCommand is NONE.
            if (confirmDialog.isFinished() && confirmDialog.getResult() == 0) {
                pendingCommand = MenuCommand.NONE.ordinal();
                closeRequested = true;
                resultValue = confirmDialog.getNumber();
                scrollPanel.reset();
                scrollPanel.clearSelection();
            }
        }

        // Switching here, rather than in the touch handlers, means a new tab's frame and list
        // appear together on the next update.
        if (commandIndex != pendingCommand) {
            commandIndex = pendingCommand;
            NativeUImanager.gotoFrame(dialogPath, pendingCommand);
        }
        confirmDialog.update();
    }

    /**
     * Also resets the confirm dialog, so a finished counter result is not acted on again.
     */
    public int getOwnedCount() {
        int count;
        confirmDialog.reset();
        count = ownedCount;
        return count;
    }

    public ShopItem takeSelectedItem() {
        closeRequested = false;
        // Returns null when nothing is selected, for example after the back button cleared the
        // selection.
        ShopItem result = selectedIndex > -1 ? (ShopItem) items.get(selectedIndex) : null;

        int countBeforeSelected = 0;
        // Counts the earlier items that share the selected item's variant. For variants [A, B, A,
        // A] with index 3 selected, the count is 2.
        for (int i = 0; i < selectedIndex; ++i) {
            if (((ShopItem) items.get(i)).getVariant() == ((ShopItem) items.get(selectedIndex)).getVariant()) {
                countBeforeSelected++;
            }
        }

        ownedCount = countBeforeSelected;
        selectedIndex = -1;
        items.clear();
        // Resets the filter, so the next opening uses the default list unless the caller sets a
        // mode again.
        listMode = 0;
        return result;
    }

    public int getResultValue() {
        confirmDialog.reset();
        return resultValue;
    }

    /**
     * Reflects the applied tab, so a menu opened by setting pendingCommand reports closed until
     * the next update.
     */
    public boolean isOpen() {
        return commandIndex != MenuCommand.NONE.ordinal();
    }

    /**
     * While a shop dialog is shown, only its close hit is checked and all other input is ignored.
     * A visible confirm dialog likewise takes every touch.
     */
    public void handleInput() {
        if (itemUsePending) {
            if (ShopDialog.getInstance().checkCloseHit()) {
                itemUsePending = false;
                return;
            }
        } else {
            if (confirmDialog.isShown()) {
                confirmDialog.processTouch();
                return;
            }

            if (commandIndex != MenuCommand.NONE.ordinal()) {
                scrollPanel.handleTouchFull(items.size());

                if (scrollPanel.isChanged()) {
                    selectedIndex = scrollPanel.getSelectedIndex();
                    // The picked item is used at once only when the panel's repeat count is even,
                    // including zero.
                    if (scrollPanel.getRepeatCount() % 2 == 0) {
                        useSelected();
                    }
                }

                String[] cmdHitNames = {"sw_recovery_hit", "sw_consume_hit", "sw_collect_hit", "sw_equip_hit", "sw_ore_hit"};
                int touchCount = NativeUImanager.updateTouchParts(dialogPath);

                // touchNames holds pairs of part name and touch event
                for (int i = 0; i < touchCount; i += 2) {
                    String partName = NativeUImanager.touchNames[i];
                    String eventType = NativeUImanager.touchNames[i + 1];

                    if (eventType.equals("DOWN")) {
                        // DOWN events are skipped entirely while the main menu's next id is 1; UP
                        // events are still handled.
                        if (MainMenu.getNextMenuId() != 1) {
                            if (partName.equals("iw_desc_hit")) {
                                ISFramework.moveToPart(i);
                                if (GameConfig.simpleDescMode == 1) {
                                    itemUsePending = !itemUsePending;
                                    break;
                                }
                                // Toggles between pages 0 and 1.
                                descPage = (descPage + 1) & 1;
                                // The break ends the whole touch loop, so other touches in this
                                // frame are not processed.
                                break;
                            }

                            if (partName.equals("iw_back_hit")) {
                                ISFramework.moveToPart(i);
                                // Closing through back still sets closeRequested, but with no
                                // selection, so takeSelectedItem returns null.
                                pendingCommand = MenuCommand.NONE.ordinal();
                                closeRequested = true;
                                selectedIndex = -1;
                                items.clear();
                                listMode = 0;
                            } else {
                                Iterator cmdIter = commands.iterator();
                                boolean matched = false;

                                while (cmdIter.hasNext()) {
                                    MenuCommand cmd = (MenuCommand) cmdIter.next();
                                    // Only offered tabs can match, so touches on dimmed tabs do
                                    // nothing.
                                    if (partName.equals(cmdHitNames[cmd.ordinal() - 1])) {
                                        ISFramework.moveToPart(i);
                                        pendingCommand = cmd.ordinal();
                                        selectedIndex = -1;
                                        scrollPanel.reset();
                                        scrollPanel.clearSelection();
                                        matched = true;
                                        break;
                                    }
                                }

                                if (matched) break;
                            }
                        }
                    } else if (NativeUImanager.touchNames[i + 1].equals("UP")) {
                        if (partName.equals("iw_use_hit")) {
                            if (selectedIndex != -1) {
                                ISFramework.moveToPart(i);
                            }
                            // Called even with no selection; useSelected then does nothing.
                            useSelected();
                        } else if (partName.equals("iw_lock_hit") && selectedIndex < items.size() && selectedIndex != -1) {
                            ISFramework.moveToPart(i);
                            ShopItem item = (ShopItem) items.get(selectedIndex);
                            // Sends 1 to lock an unlocked item and 0 to unlock a locked one. The
                            // local item is not changed, and the new state appears when the list
                            // is rebuilt from the inventory.
                            byte lockState = (byte) (!item.isUpdated() ? 1 : 0);
                            NativeConnection.ItemLock(item.getVariant(), lockState);
                            selectedIndex = -1;
                        }
                    }
                }
            }
        }
    }

    // The names the group trade screen calls the menu's members by.
    public static boolean isDecided() {
        // Reads the static flag, so it reports a choice made in any instance.
        return isCloseRequested();
    }

    public ShopItem getSelectedItem() {
        return takeSelectedItem();
    }

    // The picked item's place among the items of its kind.
    public int getSelectedIndex() {
        return getOwnedCount();
    }

    public int getQuantity() {
        return getResultValue();
    }

    // Opening shows the first offered tab on the next update; closing hides the menu.
    public void setOpen(boolean open) {
        // Unlike setConfirmDisabled, this is a no-op on an empty command list: the menu simply
        // stays hidden.
        pendingCommand = open && !commands.isEmpty() ? ((MenuCommand) commands.get(0)).ordinal() : MenuCommand.NONE.ordinal();
    }

    public void clearItems() {
        items.clear();
        selectedIndex = -1;
    }

    public void setLocked(boolean locked) {
        // Only sets the flag and does not open the menu, unlike setConfirmDisabled.
        confirmDisabled = locked;
    }

    public void setMode(int mode) {
        setListMode(mode);
    }

    public void setListMode(int mode) {
        // Takes effect at the next update, when loadItemList runs with the new mode.
        listMode = mode;
    }

    public void setQuantityMode(boolean enabled) {
        // Only changes how draw renders rows that are not marked with "E".
        quantityMode = enabled;
    }

    /**
     * A locked item only posts a chat message. A plain item with confirmDisabled false opens the
     * counter, from 1 up to its displayed slots, and update finishes the choice once the counter
     * is confirmed. Any other item finishes at once with a quantity of 1.
     */
    public void useSelected() {
        if (selectedIndex != -1 && selectedIndex < items.size()) {
            ShopItem item = (ShopItem) items.get(selectedIndex);

            if (item != null) {
                if (item.isUpdated()) {
                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("product_lock"));
                } else {
                    boolean needConfirm = !item.isPlainItem() || confirmDisabled;

                    if (!needConfirm) {
                        int maxCount = item.getDisplayedSlots();
                        confirmDialog.setupCounter(ISFramework.getString("product_use"), ISFramework.getString("determined"), ISFramework.getString("cancel"), 1, maxCount);
                    } else {
                        closeRequested = true;
                        pendingCommand = MenuCommand.NONE.ordinal();
                        resultValue = 1;
                        scrollPanel.reset();
                        scrollPanel.clearSelection();
                    }
                }
            } else {
                // A null entry clears the selection instead of being used.
                selectedIndex = -1;
                scrollPanel.reset();
                scrollPanel.clearSelection();
            }
        }
    }

    /**
     * Ordinals double as frame numbers in the layout file, and ordinal minus one indexes the
     * per-tab title, part and hit-name arrays. NONE must stay first and the order must match those
     * arrays.
     */
    public enum MenuCommand {
        NONE,
        HEAL,
        USE,
        COLLECT,
        EQUIP,
        CRYSTA;
    }
}
