/*
 * Shows island items as a scrolling list split into five tabs and lets the player pick an item up,
 * place it on the island, hatch a pet from it or open its detail. initLayout must run first: it
 * loads the layout, caches part positions and creates the popup dialog and the first item list.
 * Each frame the host then calls dispatchTouch, which routes touches to the handler for the
 * current tab, and updateLogic, which reloads the list, acts on confirmed dialogs and syncs the
 * layout frame and scroll. drawScreen renders everything. The handlers and updateLogic share
 * currentTab, selectedIndex and pendingDialog: a handler opens a dialog and records its code, and
 * updateLogic performs the confirmed action for that code.
 */
package app.island2;

import app.config.GameConfig;
import app.config.ReportConfig;
import app.island.CameraControl;
import app.island.IslandConfig;
import app.island.IslandItem;
import app.island.IslandItemStorage;
import app.island.IslandManager2;
import app.island.PlacementTimer;
import app.island.LandTypeMenu;
import app.island.MapObjectBase;
import app.pet.PetHouse;
import app.pet.PetManager;
import app.player.PlayerActor;
import app.skill.ItemInventory;
import app.skill.ShopDialog;
import app.ui.GlTextRenderer;
import app.ui2.DialogWidget;
import app.ui2.Screen;
import app.ui2.ScrollPanel;
import geometry.Vector3;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import game.island.IslandManager;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * Screen for island item management.
 * <p>
 *   Shows the island items by tab and provides operations such as placing
 *   an object, picking it up again, or viewing details, with optional
 *   filtering and sorting.
 * </p>
 */
public class IslandItemScreen extends Screen {

    /**
     * Layout resources. initLayout loads the first entry as the base file for assetPath and adds
     * every later entry as a bitmap file, so the first entry must stay in place.
     */
    private static final String[] assetFiles = {
            "/ui/parts01.dat",
            "/ui/parts_icon01.dat",
            "/ui/item_icon.dat",
            "/ui/btn_item.dat"
    };

    /**
     * Heading parts. initLayout reads the first four only, on frames 1, 2, 2 and 3, into
     * labelPositions rows 17 to 20.
     */
    private static final String[] iconNames = {
            "icon_str0",
            "icon_str1",
            "icon_str2",
            "icon_str3",
            "sw_equip_str",
            "sw_ore_str",
            "sw_charge_str"
    };

    /**
     * Tab headings, resolved once when the class is initialised. Entry 0 is drawn for tabs 1 and
     * 4, entry 1 for tab 2 and entry 2 for tab 3.
     */
    private static final String[] setLabels = {
            ISFramework.getString("island_item_set"),
            ISFramework.getString("island_item_set_yet"),
            ISFramework.getString("island_item_set_yet_ch")
    };

    /**
     * Button captions. Entry 0 and entry 1 go on the first two buttons of tabs 1 and 4, entry 3 on
     * the first button of tabs 2 and 3, and entry 4 on the third button.
     */
    private static final String[] pickLabels = {
            ISFramework.getString("island_item_pick"),
            ISFramework.getString("island_item_change"),
            ISFramework.getString("island_item_select"),
            ISFramework.getString("island_item_put"),
            ISFramework.getString("island_item_look")
    };

    /**
     * Rows shown at once. The large layout fits 6 rows and the other layout 5. The same value goes
     * to the scroll panel and bounds the rows that drawScreen draws.
     */
    private static final int visibleRowCount = (GameConfig.largeItemLayout == 1) ? 6 : 5;

    /**
     * IslandItem list for the current tab. loadItemsForTab replaces it on every updateLogic call,
     * so selectedIndex always refers to the most recently loaded list.
     */
    private Vector items;
    /**
     * Vertical step between list rows, measured from the hit parts in initLayout. It is zero until
     * initLayout runs.
     */
    private int rowHeight = 0;
    /**
     * Font size and line step of the description block. initLayout sets it to the height of the
     * "iw_use_center" part.
     */
    private int lineSpacing;
    /**
     * Index of the selected row in items, or -1 when no row is selected. It comes from the scroll
     * panel, and every action and dialog clears it.
     */
    private int selectedIndex;
    /**
     * Code of the popup on screen, or 0 when none. The handlers set it next to showDialog with the
     * same code, and updateLogic branches on it once the dialog finishes.
     */
    private int pendingDialog = 0;
    private ScrollPanel scroll = new ScrollPanel();
    /**
     * Text anchors (x, y) read from the layout. Rows 0 to 16 are list, description, button and
     * counter parts, and rows 17 to 20 are tab headings. Rows 21 and 22 are never filled and stay
     * at (0, 0).
     */
    private int[][] labelPositions = new int[23][2];
    /**
     * Centres of the four bottom buttons (use, order, discard, lock), where drawScreen centres the
     * captions.
     */
    private int[][] buttonPositions = new int[4][2];
    /**
     * Chooses the description source: 0 shows getAttributes and any other value shows
     * getDescriptions. initLayout resets it to 0.
     */
    private int descriptionMode;
    /**
     * When true, updateDetail draws the item detail dialog, and dispatchTouch only checks that
     * dialog's close hit.
     */
    private boolean detailOpen = false;
    private DialogWidget popupDialogs;
    /**
     * Active tab, from 1 to 5. Tabs 1 and 4 share handleSortTouch and are switched with the order
     * button. Tabs 2 and 3 share handleUseTouch, and tab 5 uses handlePickTouch.
     */
    private int currentTab = 1;
    /**
     * Layout file that keys every NativeUImanager call on this screen.
     */
    private String assetPath;

    /**
     * Only picks the layout file to match GameConfig.largeItemLayout. Nothing is loaded until
     * initLayout runs.
     */
    public IslandItemScreen() {
        if (GameConfig.largeItemLayout == 1) {
            assetPath = "/ui/island/island_item_3.dat";
        } else {
            assetPath = "/ui/island/island_item_2.dat";
        }
    }

    /**
     * Handle touch interactions when tab buttons are pressed.
     * <p>
     *   Switches the current tab and reloads the item list.
     * </p>
     */
    private void handleTabTouch() {
        // The scroll panel processes the touch first, with the current list length, so a tap on a
        // row becomes a selection. The selection is copied only when the panel reports a change.
        scroll.handleTouchFull(items.size());
        if (scroll.isChanged()) {
            selectedIndex = scroll.getSelectedIndex();
        }

        // The return value counts entries in touchNames, stored as name and state pairs, so the
        // loop steps by 2 and reads the state at i + 1.
        int parts = NativeUImanager.updateTouchParts(assetPath);
        for (int i = 0; i < parts; i += 2) {
            String name = NativeUImanager.touchNames[i];
            String state = NativeUImanager.touchNames[i + 1];
            // Only press events switch tabs. Release and move entries are skipped.
            if (!state.equals("DOWN")) {
                continue;
            }

            // Tab hits map icon_hit0 to tab 1, icon_hit1 to tab 2, icon_hit2 to tab 3 and
            // icon_hit3 to tab 5. Tab 4 is reached only through the order button in
            // handleSortTouch.
            if (name.equals("icon_hit0")) {
                ISFramework.moveToPart(i);
                currentTab = 1;
            } else if (name.equals("icon_hit1")) {
                ISFramework.moveToPart(i);
                currentTab = 2;
            } else if (name.equals("icon_hit2")) {
                ISFramework.moveToPart(i);
                currentTab = 3;
            } else if (name.equals("icon_hit3")) {
                ISFramework.moveToPart(i);
                currentTab = 5;
            } else {
                continue;
            }

            // After a switch the selection is cleared, the new list is loaded and the scroll is
            // reset so no stale row index survives. The loop keeps going, so if several hits are
            // pressed the last one wins.
            selectedIndex = -1;
            loadItemsForTab();
            NativeUImanager.gotoFrame(assetPath, currentTab);
            scroll.clearSelection();
            scroll.reset();
        }
    }

    /**
     * Load the items for the current tab.
     * <p>
     *   Filters by {@link LandTypeMenu} and sorts by item id when enabled;
     *   tab 5 is only sorted.
     * </p>
     */
    private void loadItemsForTab() {
        // Tab to list mapping: tab 1 reads type 0, tab 2 reads type 1, tab 3 reads the stored
        // list, tab 4 reads type 2 and tab 5 reads type 3 after loading the shop list.
        IslandItemStorage storage = IslandItemStorage.getInstance();

        switch (currentTab) {
            case 1:
                items = storage.getListByType(0);
                break;
            case 2:
                items = storage.getListByType(1);
                break;
            case 3:
                items = storage.getStoredList();
                break;
            case 4:
                items = storage.getListByType(2);
                break;
            case 5:
                // The shop list is loaded before type 3 is read. Tab 5 returns early, so it may be
                // sorted but is never passed through the land-type filter.
                storage.loadShopList();
                items = storage.getListByType(3);
                if (GameConfig.islandFilter == 1) {
                    Collections.sort(items, new ItemComparator());
                }
                return;
            default:
                break;
        }
        // With the island filter on, tabs 1 to 4 keep only items of the chosen land type and are
        // then sorted by item id.
        if (GameConfig.islandFilter == 1) {
            items = LandTypeMenu.getInstance().filterByType(items);
            Collections.sort(items, new ItemComparator());
        }
    }

    /**
     * Orders items by ascending item id. Collections.sort is stable, so items with equal ids keep
     * their storage order.
     */
    private class ItemComparator implements Comparator {
        private ItemComparator() {
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareById((IslandItem) o1, (IslandItem) o2);
        }

        /**
         * Compares with less-than rather than subtraction, so any two int ids order correctly. For
         * example, ids 3 and 7 give -1, and 7 against 3 gives 1.
         */
        public int compareById(IslandItem a, IslandItem b) {
            if (a.getItemId() == b.getItemId()) {
                return 0;
            }
            if (a.getItemId() < b.getItemId()) {
                return -1;
            }
            return 1;
        }
    }

    /**
     * Clears the selection, moves the scrollbar thumb back to the origin, collapses the three
     * scrollbar parts to zero height and scrolls the panel to the top. The lock-hit handlers call
     * it before handing over to detail mode 14.
     */
    private void resetScroll() {
        selectedIndex = -1;
        NativeUImanager.changePosition(assetPath, "iw_scroll_ber", 0, 0);
        NativeUImanager.changeScale(assetPath, "iw_scroll_top", 1.0f, 0.0f);
        NativeUImanager.changeScale(assetPath, "iw_scroll_ber", 1.0f, 0.0f);
        NativeUImanager.changeScale(assetPath, "iw_scroll_end", 1.0f, 0.0f);
        scroll.scrollTo(0);
    }

    @Override
    public void onStop() {
        // Frees the layout that initLayout loaded.
        NativeUImanager.deleteSsaFile(assetPath);
    }

    /**
     * Draws the layout, then the list rows, the description block, the button captions, the tab
     * heading and counters, and finally any popup, so the popup ends up above the rest.
     */
    public void drawScreen() {
        NativeUImanager.drawSsaOne(assetPath);
        GlTextRenderer.setFontSize(lineSpacing);
        GlTextRenderer.setTextColor(0xFF9C9494);

        // List text is positioned relative to the scroll part's bounds and shifted by the scroll
        // offset.
        int[] partPos = scroll.getPartBounds();
        int[] rect = scroll.getViewBounds();
        int yOffset = scroll.getScrollOffset();
        int listSize = items.size();
        int firstIdx = scroll.getScrollIndex();
        // One extra row is drawn so a row scrolled halfway into view still appears. For example,
        // with scroll index 3, 5 visible rows and 20 items, rows 3 to 8 are drawn; with only 6
        // items the range stops at 6.
        int lastIdx = Math.min(firstIdx + visibleRowCount + 1, listSize);

        // Limits the list text to the viewport, so rows shifted outside it by the scroll are cut
        // off.
        GlTextRenderer.setupViewportRect(rect);

        // An empty list shows a "none" hint at the first name anchor, but only when
        // GameConfig.showEmptyHints is on.
        if (listSize == 0) {
            if (GameConfig.showEmptyHints == 1) {
                GlTextRenderer.setTextColor(0xFF9C9494);
                int textX = labelPositions[0][0] - partPos[0];
                int textY = labelPositions[0][1] - partPos[1];
                GlTextRenderer.drawText(ISFramework.getString("island_object_none"), textX, textY);
            }
        } else {
            for (int idx = firstIdx; idx < lastIdx; idx++) {
                IslandItem it = (IslandItem) items.get(idx);
                int nameCol = 0xFF9C9494;
                // Colour depends on selection and on isSealed. The selected row is drawn brighter,
                // and sealed items use a separate red-toned pair of colours.
                if (idx == selectedIndex) {
                    nameCol = it.isSealed() ? 0xFFFF6496 : 0xFFFFFFFF;
                } else {
                    nameCol = it.isSealed() ? 0xFFC86464 : 0xFF9C9494;
                }
                GlTextRenderer.setTextColor(nameCol);
                int nx = labelPositions[0][0] - partPos[0];
                // Row y is the anchor minus the part top, plus rowHeight times the index, minus
                // the scroll offset. For example, anchor 120, part top 100, rowHeight 40, index 3
                // and offset 90 give 20 + 120 - 90 = 50.
                int ny = labelPositions[0][1] - partPos[1] + rowHeight * idx - yOffset;
                GlTextRenderer.drawText(it.getDisplayName(), nx, ny);

                int cx = labelPositions[1][0] - partPos[0];
                int cy = labelPositions[1][1] - partPos[1] + rowHeight * idx - yOffset;
                // The count is right-aligned in five characters, so 42 prints as "   42".
                GlTextRenderer.drawText(String.format("%1$5d", new Object[]{Integer.valueOf(it.getCount())}), cx, cy);
            }
        }

        // Refreshes the layout once the list text is drawn. The description below uses the
        // absolute part position, without the partPos shift used for rows.
        GlTextRenderer.refreshLayout();
        // The size check is needed because the list is reloaded every update and can shrink below
        // a stale selection.
        if (selectedIndex != -1 && selectedIndex < items.size()) {
            IslandItem detail = (IslandItem) items.get(selectedIndex);
            int[] pos = NativeUImanager.getPartsPosition(assetPath, "iw_desc_str");
            String[] lines;
            if (descriptionMode == 0) {
                lines = detail.getAttributes();
            } else {
                lines = detail.getDescriptions();
            }
            // With the description toggle on, the last line is replaced by the ellipsis string,
            // hinting that the detail dialog holds the full text.
            if (GameConfig.descriptionToggle == 1) {
                lines[lines.length - 1] = ISFramework.getString("three_dot");
            }
            GlTextRenderer.setTextColor(0xFFFFFFFF);

            for (int i = 0; i < lines.length; i++) {
                int x;
                if (i % 2 == 0) {
                    x = pos[0];
                } else {
                    x = (int) (pos[2] - GlTextRenderer.measureTextWidth(lines[i]));
                }
                GlTextRenderer.drawText(lines[i], x, pos[1] + (i / 2) * lineSpacing);
            }
        } else if (GameConfig.showEmptyHints == 1) {
            GlTextRenderer.setTextColor(0xFF9C9494);
            int[] pos = NativeUImanager.getPartsPosition(assetPath, "iw_desc_str");
            GlTextRenderer.drawText(ISFramework.getString("not_select_island_obj"), pos[0], pos[1]);
            GlTextRenderer.setTextColor(0xFFFFFFFF);
        }

        // Button captions per tab. Grey (0xFF777777) marks a button whose action needs a selection
        // or is unavailable, and white marks one that can be used.
        switch (currentTab) {
            case 1:
            case 4:
                if (selectedIndex != -1) {
                    GlTextRenderer.setTextColor(0xFFFFFFFF);
                } else {
                    GlTextRenderer.setTextColor(0xFF777777);
                }
                // On tabs 1 and 4 the pick caption turns white only once a row is selected,
                // matching handleSortTouch, which opens the pick dialog only with a selection.
                GlTextRenderer.drawTextCentered(pickLabels[0], buttonPositions[0][0], buttonPositions[0][1]);
                GlTextRenderer.setTextColor(0xFFFFFFFF);
                GlTextRenderer.drawTextCentered(pickLabels[1], buttonPositions[1][0], buttonPositions[1][1]);
                // Third button: with placeholders on, tab 1 shows the look caption always greyed
                // and tab 4 greys it until a row is selected. With placeholders off, only tab 4
                // shows it.
                if (GameConfig.showPlaceholderButtons == 1) {
                    if (currentTab == 1) {
                        GlTextRenderer.setTextColor(0xFF777777);
                        GlTextRenderer.drawTextCentered(pickLabels[4], buttonPositions[2][0], buttonPositions[2][1]);
                    } else if (currentTab == 4) {
                        if (selectedIndex == -1) {
                            GlTextRenderer.setTextColor(0xFF777777);
                        }
                        GlTextRenderer.drawTextCentered(pickLabels[4], buttonPositions[2][0], buttonPositions[2][1]);
                    }
                    GlTextRenderer.setTextColor(0xFFFFFFFF);
                } else if (currentTab == 4) {
                    GlTextRenderer.drawTextCentered(pickLabels[4], buttonPositions[2][0], buttonPositions[2][1]);
                }
                // Fourth button: shows the filter caption when the island filter is on. Otherwise
                // it shows a greyed "???" placeholder when placeholders are on.
                if (GameConfig.islandFilter == 1) {
                    GlTextRenderer.setTextColor(0xFFFFFFFF);
                    GlTextRenderer.drawTextCentered(ISFramework.getString("narrow_down"), buttonPositions[3][0],
                            buttonPositions[3][1]);
                } else if (GameConfig.showPlaceholderButtons == 1) {
                    GlTextRenderer.setTextColor(0xFF777777);
                    GlTextRenderer.drawTextCentered("???", buttonPositions[3][0], buttonPositions[3][1]);
                }
                break;
            case 2:
            case 3:
                // On tabs 2 and 3 the put caption is white only when the selected row exists and
                // is not unusable.
                if (selectedIndex != -1 && selectedIndex < items.size()) {
                    if (!((IslandItem) items.get(selectedIndex)).isUnusable()) {
                        GlTextRenderer.setTextColor(0xFFFFFFFF);
                    } else {
                        GlTextRenderer.setTextColor(0xFF777777);
                    }
                } else {
                    GlTextRenderer.setTextColor(0xFF777777);
                }
                GlTextRenderer.drawTextCentered(pickLabels[3], buttonPositions[0][0], buttonPositions[0][1]);
                if (GameConfig.showPlaceholderButtons == 1) {
                    GlTextRenderer.setTextColor(0xFF777777);
                    GlTextRenderer.drawTextCentered("???", buttonPositions[1][0], buttonPositions[1][1]);
                    GlTextRenderer.drawTextCentered("???", buttonPositions[2][0], buttonPositions[2][1]);
                }
                if (GameConfig.islandFilter == 1) {
                    GlTextRenderer.setTextColor(0xFFFFFFFF);
                    GlTextRenderer.drawTextCentered(ISFramework.getString("narrow_down"), buttonPositions[3][0],
                            buttonPositions[3][1]);
                } else if (GameConfig.showPlaceholderButtons == 1) {
                    GlTextRenderer.setTextColor(0xFF777777);
                    GlTextRenderer.drawTextCentered("???", buttonPositions[3][0], buttonPositions[3][1]);
                }
                if (GameConfig.islandFilter == 1) {
                    GlTextRenderer.setTextColor(0xFFFFFFFF);
                    GlTextRenderer.drawTextCentered(ISFramework.getString("narrow_down"), buttonPositions[3][0],
                            buttonPositions[3][1]);
                }
                break;
            case 5:
                // On tab 5 the use caption is white only with a selection and outside house state,
                // because handlePickTouch opens dialog 12 in house state.
                if (selectedIndex != -1 && !IslandManager.getInstance().isHouseState()) {
                    GlTextRenderer.setTextColor(0xFFFFFFFF);
                } else {
                    GlTextRenderer.setTextColor(0xFF777777);
                }

                GlTextRenderer.drawTextCentered(ISFramework.getString("use"), buttonPositions[0][0],
                        buttonPositions[0][1]);
                if (GameConfig.showPlaceholderButtons == 1) {
                    GlTextRenderer.setTextColor(0xFF777777);
                    GlTextRenderer.drawTextCentered("???", buttonPositions[1][0], buttonPositions[1][1]);
                    GlTextRenderer.drawTextCentered("???", buttonPositions[2][0], buttonPositions[2][1]);
                }
                if (GameConfig.islandFilter == 1) {
                    GlTextRenderer.setTextColor(0xFFFFFFFF);
                    GlTextRenderer.drawTextCentered(ISFramework.getString("narrow_down"), buttonPositions[3][0],
                            buttonPositions[3][1]);
                } else if (GameConfig.showPlaceholderButtons == 1) {
                    GlTextRenderer.setTextColor(0xFF777777);
                    GlTextRenderer.drawTextCentered("???", buttonPositions[3][0], buttonPositions[3][1]);
                }
                break;
        }

        if (selectedIndex != -1) {
            GlTextRenderer.setTextColor(0xFFFFFFFF);
            items.size();
        } else {
            GlTextRenderer.setTextColor(0xFF777777);
        }

        // Headings and counters below are always drawn in white, whatever the branch above set.
        GlTextRenderer.setTextColor(0xFFFFFFFF);

        // Tabs 1 and 4 share heading row 17. Tab 5 uses the pet shortcut string at row 20.
        switch (currentTab) {
            case 1:
                GlTextRenderer.drawText(setLabels[0], labelPositions[17][0], labelPositions[17][1]);
                break;
            case 2:
                GlTextRenderer.drawText(setLabels[1], labelPositions[18][0], labelPositions[18][1]);
                break;
            case 3:
                GlTextRenderer.drawText(setLabels[2], labelPositions[19][0], labelPositions[19][1]);
                break;
            case 4:
                GlTextRenderer.drawText(setLabels[0], labelPositions[17][0], labelPositions[17][1]);
                break;
            case 5:
                GlTextRenderer.drawText(ISFramework.getString("shortcut_pet"), labelPositions[20][0],
                        labelPositions[20][1]);
                break;
        }

        // With the filter on, the current land-type label is centred on the slash anchor.
        // Otherwise tabs 1 and 4 show placed objects against the maximum, each padded to three
        // characters, such as "  7", "/" and " 50" at rows 14, 15 and 16.
        if (GameConfig.islandFilter == 1) {
            String typeLabel = LandTypeMenu.getInstance().getTypeLabel();
            GlTextRenderer.drawTextCentered(typeLabel, labelPositions[15][0], labelPositions[15][1]);
        } else if (currentTab == 1 || currentTab == 4) {
            String txtObj = String.format("%1$3d", Integer.valueOf(IslandManager2.getInstance().getObjectCount()));
            GlTextRenderer.drawText(txtObj, labelPositions[14][0], labelPositions[14][1]);
            GlTextRenderer.drawText("/", labelPositions[15][0], labelPositions[15][1]);
            String txtMax = String.format("%1$3d", Integer.valueOf(IslandManager2.getMaxObjects()));
            GlTextRenderer.drawText(txtMax, labelPositions[16][0], labelPositions[16][1]);
        }

        // The popup is drawn only for the listed dialog codes and only after everything else, so
        // it covers the screen content.
        switch (pendingDialog) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
                popupDialogs.draw();
                break;
        }
    }

    /**
     * Draw the detail dialog of the selected item while it is open.
     */
    public void updateDetail() {
        // Does nothing unless the detail was opened by a description hit in one of the touch
        // handlers.
        if (!detailOpen) {
            return;
        }
        // A lost selection closes the detail instead of drawing it.
        if (selectedIndex < 0) {
            detailOpen = false;
            return;
        }
        IslandItem selected = (IslandItem) items.get(selectedIndex);
        ShopDialog.getInstance().drawMessageDialog(selected);
    }

    public void initLayout() {
        // Load island item layout and associated ssa files.
        NativeUImanager.loadSsaFileB(ReportConfig.reportDir, assetPath, assetFiles[0], 1.0f);
        // Adds every resource after the first as a bitmap of the same layout.
        for (int idx = 1; idx < assetFiles.length; idx++) {
            NativeUImanager.AddBmpFile(ReportConfig.reportDir, assetPath, assetFiles[idx]);
        }

        // List, description, button and counter anchors are read on frame 1.
        NativeUImanager.gotoFrame(assetPath, 1);
        // Rows start as zeroed int[4] arrays, and each read replaces its row with the returned
        // array. Elsewhere index 2 is used as a right edge and index 3 with index 1 as a height,
        // so the arrays are read as left, top, right, bottom.
        int[][] tmpPos = new int[23][4];
        tmpPos[0] = NativeUImanager.getPartsPosition(assetPath, "item1_name_str");
        tmpPos[1] = NativeUImanager.getPartsPosition(assetPath, "item1_qty_str");
        tmpPos[2] = NativeUImanager.getPartsPosition(assetPath, "item2_name_str");
        tmpPos[3] = NativeUImanager.getPartsPosition(assetPath, "item2_qty_str");
        tmpPos[4] = NativeUImanager.getPartsPosition(assetPath, "item3_name_str");
        tmpPos[5] = NativeUImanager.getPartsPosition(assetPath, "item3_qty_str");
        tmpPos[6] = NativeUImanager.getPartsPosition(assetPath, "item4_name_str");
        tmpPos[7] = NativeUImanager.getPartsPosition(assetPath, "item4_qty_str");
        tmpPos[8] = NativeUImanager.getPartsPosition(assetPath, "item5_name_str");
        tmpPos[9] = NativeUImanager.getPartsPosition(assetPath, "item5_qty_str");
        tmpPos[10] = NativeUImanager.getPartsPosition(assetPath, "iw_desc_str");
        tmpPos[11] = NativeUImanager.getPartsPosition(assetPath, "iw_use_str");
        tmpPos[12] = NativeUImanager.getPartsPosition(assetPath, "iw_oder_str");
        tmpPos[13] = NativeUImanager.getPartsPosition(assetPath, "iw_discard_str");
        tmpPos[14] = NativeUImanager.getPartsPosition(assetPath, "iw_item_num");
        tmpPos[15] = NativeUImanager.getPartsPosition(assetPath, "iw_item_slash");
        tmpPos[16] = NativeUImanager.getPartsPosition(assetPath, "iw_item_max");

        // Each heading part is read on the frame where it appears, so the frame is changed before
        // each read.
        NativeUImanager.gotoFrame(assetPath, 1);
        tmpPos[17] = NativeUImanager.getPartsPosition(assetPath, iconNames[0]);
        NativeUImanager.gotoFrame(assetPath, 2);
        tmpPos[18] = NativeUImanager.getPartsPosition(assetPath, iconNames[1]);
        NativeUImanager.gotoFrame(assetPath, 2);
        tmpPos[19] = NativeUImanager.getPartsPosition(assetPath, iconNames[2]);
        NativeUImanager.gotoFrame(assetPath, 3);
        tmpPos[20] = NativeUImanager.getPartsPosition(assetPath, iconNames[3]);

        // Only x and y are kept. Rows 21 and 22 were never read, so they copy the zeroed
        // placeholders.
        for (int idx = 0; idx < labelPositions.length; idx++) {
            labelPositions[idx][0] = tmpPos[idx][0];
            labelPositions[idx][1] = tmpPos[idx][1];
        }

        // Rows 0 to 3 are reused for the button centres. This replaces row 0, which lineSpacing is
        // then computed from.
        NativeUImanager.gotoFrame(assetPath, 1);
        tmpPos[0] = NativeUImanager.getPartsPosition(assetPath, "iw_use_center");
        tmpPos[1] = NativeUImanager.getPartsPosition(assetPath, "iw_oder_center");
        tmpPos[2] = NativeUImanager.getPartsPosition(assetPath, "iw_discard_center");
        tmpPos[3] = NativeUImanager.getPartsPosition(assetPath, "iw_lock_center");

        for (int idx = 0; idx < buttonPositions.length; idx++) {
            buttonPositions[idx][0] = tmpPos[idx][0];
            buttonPositions[idx][1] = tmpPos[idx][1];
        }

        int[] hitPos;
        // Large layout: the row step is the height of the first hit box. Otherwise it is the
        // distance between the tops of the first two hit boxes; for example, tops of 200 and 248
        // give 48.
        if (GameConfig.largeItemLayout == 1) {
            hitPos = NativeUImanager.getPartsPosition(assetPath, "item1_hit");
            rowHeight = Math.abs(hitPos[1] - hitPos[3]);
        } else {
            hitPos = NativeUImanager.getPartsPosition(assetPath, "item1_hit");
            int[] secondHit = NativeUImanager.getPartsPosition(assetPath, "item2_hit");
            rowHeight = Math.abs(secondHit[1] - hitPos[1]);
        }

        // The height of the use-button centre part is used as the font size and line step.
        lineSpacing = tmpPos[0][3] - tmpPos[0][1];

        // Starts on tab 1 with selection cleared. items is seeded from the type-1 list so drawing
        // has a list before the first updateLogic, which replaces it with the tab-1 list.
        currentTab = 1;
        NativeUImanager.gotoFrame(assetPath, 1);
        IslandManager2.getInstance().showItemInfo();
        items = IslandItemStorage.getInstance().getListByType(1);
        selectedIndex = -1;

        // The popup is created here. drawScreen, dispatchTouch and updateLogic all use it, so
        // initLayout has to run before any of them.
        popupDialogs = new DialogWidget();
        popupDialogs.reset();
        popupDialogs.loadResources();

        // Collapses the scrollbar parts to zero height until the scroll panel sizes them.
        NativeUImanager.changeScale(assetPath, "iw_scroll_top", 1.0f, 0.0f);
        NativeUImanager.changeScale(assetPath, "iw_scroll_ber", 1.0f, 0.0f);
        NativeUImanager.changeScale(assetPath, "iw_scroll_end", 1.0f, 0.0f);

        descriptionMode = 0;

        // Binds the scroll panel to the viewport, the first row hit part and the scrollbar parts,
        // with rows reacting on touch release.
        scroll.setParts(assetPath, "scrollarea_viewport", "scrollarea_viewport", "item1_hit", "iw_scroll_ber",
                "iw_scroll_back", "iw_scroll_back_hit");
        scroll.setup(visibleRowCount, ScrollPanel.TouchMode.TOUCH_UP);
        detailOpen = false;
    }

    /**
     * Handle touch on the pet tab.
     */
    public void handlePickTouch() {
        // Tab 5 handler: turns the selected item into a pet when a slot is free.
        int parts = NativeUImanager.updateTouchParts(assetPath);
        for (int i = 0; i < parts; i += 2) {
            String name = NativeUImanager.touchNames[i];
            String state = NativeUImanager.touchNames[i + 1];
            if (state.equals("DOWN")) {
                if (selectedIndex != -1) {
                    if (name.equals("iw_use_hit")) {
                        // In house state no pet can be placed. Dialog 12 explains this, and the
                        // loop stops.
                        if (IslandManager.getInstance().isHouseState()) {
                            pendingDialog = 12;
                            showDialog(pendingDialog);
                            return;
                        }
                        ISFramework.moveToPart(i);
                        // An unusable item only loses its selection, with no dialog.
                        if (((IslandItem) items.get(selectedIndex)).isUnusable()) {
                            selectedIndex = -1;
                            return;
                        }
                        // With a free slot the pet model is loaded from the item's id and slot,
                        // then the panel, the detail screen and the island manager are all set to
                        // mode 0. Without a free slot dialog 4 is shown.
                        if (PetManager.getInstance().hasFreeSlot()) {
                            int itemId = ((IslandItem) items.get(selectedIndex)).getItemId();
                            int slot = ((IslandItem) items.get(selectedIndex)).getSlot();
                            PetManager.getInstance().loadPetModel(itemId, slot);
                            PetManager.getInstance().setPendingMode(1);
                            IslandPanel.resetPanel();
                            IslandDetailScreen.setPendingMode(0);
                            IslandManager2.getInstance().setMode(0);
                        } else {
                            pendingDialog = 4;
                            showDialog(pendingDialog);
                        }
                    } else if (name.equals("iw_desc_hit") && GameConfig.descriptionToggle == 1) {
                        ISFramework.moveToPart(i);
                        detailOpen = !detailOpen;
                        return;
                    }
                }

                // The lock hit works without a selection, but only with the filter on. It is
                // ignored while a dialog is pending or a pet load is pending.
                if (!name.equals("iw_lock_hit") || GameConfig.islandFilter != 1) {
                    continue;
                }
                if (pendingDialog != 0 || PetManager.getInstance().getPendingMode() == 1) {
                    return;
                }
                // Hands over to detail mode 14 and clears the list scroll and selection.
                IslandDetailScreen.setPendingMode(14);
                resetScroll();
                selectedIndex = -1;
                return;
            }
        }
    }

    /**
     * Display a dialog.
     *
     * @param dialogType dialog message ID.
     */
    public void showDialog(int dialogType) {
        // Only sets up the popup content; the caller records the code in pendingDialog. Codes 2, 5
        // and 9 are yes/no questions whose answer updateLogic reads as result 0 or 1. The others
        // are notices with one button. An unknown code leaves the popup as it was.
        String[] msgs;
        switch (dialogType) {
            case 1:
                msgs = new String[]{
                        ISFramework.getString("obj_is_max"),
                        ISFramework.getString("please_pick_up")
                };
                popupDialogs.setupActiveMessage(msgs, ISFramework.getString("ok"));
                break;
            case 2:
                msgs = new String[]{
                        ISFramework.getString("format_island_select_obj_pick"),
                        ISFramework.getString("are_you_ok")
                };
                popupDialogs.setupInputDialog(msgs, ISFramework.getString("yes"), ISFramework.getString("no"));
                break;
            case 3:
                // Codes 3 and 4 start with an empty line so the message sits on the second line.
                msgs = new String[]{
                        "",
                        ISFramework.getString("island_not_pick_obj"),
                };
                popupDialogs.setupMessage(msgs, ISFramework.getString("ok"));
                break;
            case 4:
                msgs = new String[]{
                        "",
                        ISFramework.getString("cant_have_pet_more"),
                };
                popupDialogs.setupMessage(msgs, ISFramework.getString("ok"));
                break;
            case 5:
                msgs = new String[]{
                        ISFramework.getString("format_island_obj_pick_all"),
                        ISFramework.getString("are_you_ok")
                };
                popupDialogs.setupInputDialog(msgs, ISFramework.getString("yes"), ISFramework.getString("no"));
                break;
            // Codes 6, 7 and 8 are one notice split over three pages. Codes 6 and 7 use a next
            // button, and updateLogic moves from 6 to 7 to 8 as each page is confirmed.
            case 6:
                msgs = new String[]{
                        "購入した島オブジェが未配置欄に",
                        "表示されませんでした。",
                        "購入は正常に行われておりますが",
                        "アイテム欄の表示に遅延が"
                };
                popupDialogs.setupMessage(msgs, ISFramework.getString("next"));
                break;
            case 7:
                msgs = new String[]{
                        "発生している可能性がございます。",
                        "未配置欄の表示反映まで",
                        "今しばらくお待ちください。"
                };
                popupDialogs.setupMessage(msgs, ISFramework.getString("next"));
                break;
            case 8:
                msgs = new String[]{
                        "",
                        "ご迷惑をお掛けしまして",
                        "大変申し訳ございません。"
                };
                popupDialogs.setupMessage(msgs, ISFramework.getString("ok"));
                break;
            // The selected item's name is formatted into the message, and the result is split into
            // lines, so a valid selectedIndex is required.
            case 9:
                msgs = ISFramework.splitStrings(
                        String.format(ISFramework.getString("put_celestial_sphere"),
                                new Object[]{((IslandItem) items.get(selectedIndex)).getDisplayName()}));
                popupDialogs.setupInputDialog(msgs, ISFramework.getString("yes"), ISFramework.getString("no"));
                break;
            case 10:
                msgs = ISFramework.getStringArray("island_object_house_item_error");
                popupDialogs.setupActiveMessage(msgs, ISFramework.getString("ok"));
                break;
            case 11:
                msgs = ISFramework.getStringArray("island_object_special_item_error");
                popupDialogs.setupActiveMessage(msgs, ISFramework.getString("ok"));
                break;
            case 12:
                msgs = ISFramework.getStringArray("island_house_pet_egg_error");
                popupDialogs.setupActiveMessage(msgs, ISFramework.getString("ok"));
                break;
            default:
                break;
        }
    }

    /**
     * Handle touch on tabs 1 and 4.
     */
    public void handleSortTouch() {
        // Tabs 1 and 4 handler: pick up, switch between the two lists, select a placed object, and
        // the filter.
        int parts = NativeUImanager.updateTouchParts(assetPath);
        for (int i = 0; i < parts; i += 2) {
            String name = NativeUImanager.touchNames[i];
            String state = NativeUImanager.touchNames[i + 1];
            if (state.equals("DOWN")) {
                if (selectedIndex != -1) {
                    // The use hit only opens pick-up confirmation dialog 2. The item moves when
                    // updateLogic sees the yes answer. The loop continues, so other hits in the
                    // same touch are still checked.
                    if (name.equals("iw_use_hit")) {
                        pendingDialog = 2;
                        showDialog(pendingDialog);
                        ISFramework.moveToPart(i);
                    } else if (name.equals("iw_desc_hit") && GameConfig.descriptionToggle == 1) {
                        ISFramework.moveToPart(i);
                        detailOpen = !detailOpen;
                        return;
                    }
                }

                // The order button switches between tabs 1 and 4, clears the selection, shows the
                // matching frame and collapses the scrollbar parts. updateLogic loads the new list
                // on its next call.
                if (name.equals("iw_oder_hit")) {
                    ISFramework.moveToPart(i);
                    if (currentTab == 1) {
                        currentTab = 4;
                    } else {
                        currentTab = 1;
                    }
                    selectedIndex = -1;
                    NativeUImanager.gotoFrame(assetPath, currentTab);
                    NativeUImanager.changePosition(assetPath, "iw_scroll_ber", 0, 0);
                    NativeUImanager.changeScale(assetPath, "iw_scroll_top", 1.0f, 0.0f);
                    NativeUImanager.changeScale(assetPath, "iw_scroll_ber", 1.0f, 0.0f);
                    NativeUImanager.changeScale(assetPath, "iw_scroll_end", 1.0f, 0.0f);
                }

                // On tab 4 the discard hit with a selection passes the item's group id to
                // IslandManager2.selectObject. Level 18 items are skipped when the celestial
                // sphere feature is on.
                if (name.equals("iw_discard_hit") && currentTab == 4) {
                    if (selectedIndex != -1) {
                        if (GameConfig.celestialSphere == 1 && ((IslandItem) items.get(selectedIndex)).getLevel() == 18) {
                            return;
                        }
                        IslandManager2.getInstance().selectObject(((IslandItem) items.get(selectedIndex)).getGroupId());
                        return;
                    }
                }

                if (!name.equals("iw_lock_hit") || GameConfig.islandFilter != 1) {
                    continue;
                }

                // The lock hit enters detail mode 14 only when no dialog is pending, and ends the
                // loop either way.
                if (pendingDialog == 0) {
                    IslandDetailScreen.setPendingMode(14);
                    resetScroll();
                    selectedIndex = -1;
                    return;
                }
                return;
            }
        }
    }

    /**
     * Handle touch on tabs 2 and 3, where items are placed on the island.
     */
    public void handleUseTouch() {
        // Tabs 2 and 3 handler: placing items. placed records whether storage accepted
        // useItemOnIsland.
        int parts = NativeUImanager.updateTouchParts(assetPath);
        boolean placed = false;
        for (int i = 0; i < parts; i += 2) {
            String hit = NativeUImanager.touchNames[i];
            String state = NativeUImanager.touchNames[i + 1];
            if (state.equals("DOWN")) {
                if (selectedIndex != -1) {
                    if (hit.equals("iw_use_hit")) {
                        // The item's level decides the house rules. In house state a level needs
                        // an allowed key or dialog 11 appears. Outside house state a jump-state
                        // level shows dialog 10.
                        int itemLevel = ((IslandItem) items.get(selectedIndex)).getLevel();
                        if (IslandManager.getInstance().isHouseState()) {
                            if (!IslandManager.getInstance().isAllowedKey(itemLevel)) {
                                pendingDialog = 11;
                                showDialog(pendingDialog);
                                return;
                            }
                        } else if (MapObjectBase.isJumpState(itemLevel)) {
                            pendingDialog = 10;
                            showDialog(pendingDialog);
                            return;
                        }
                        // Two placement paths with the same checks. With the player scene ready
                        // the unusable check is skipped and the active pet is cleared afterwards.
                        // Otherwise only usable items may be placed.
                        if (PlayerActor.getInstance2().isSceneReady()) {
                            // A full island shows dialog 1 instead of placing.
                            if (IslandManager2.getInstance().getObjectCount() >= IslandManager2.getMaxObjects()) {
                                pendingDialog = 1;
                                showDialog(pendingDialog);
                            } else {
                                // Before placing, some items are routed elsewhere. This item id
                                // sets detail mode 8, and a moving-state level under island mode
                                // sets mode 11 with the item id as sub-state. A level 18 item with
                                // the celestial sphere feature on asks for confirmation with
                                // dialog 9, which updateLogic completes.
                                if (((IslandItem) items.get(selectedIndex)).getItemId() == 55056) {
                                    IslandDetailScreen.modeNext = 8;
                                    return;
                                }
                                if (GameConfig.useIslandMode == 1 && PetHouse.getInstance().isMovingState(
                                        ((IslandItem) items.get(selectedIndex)).getLevel())) {
                                    IslandDetailScreen.modeNext = 11;
                                    IslandDetailScreen.setSubState(
                                            ((IslandItem) items.get(selectedIndex)).getItemId());
                                    return;
                                }
                                if (GameConfig.celestialSphere == 1
                                        && ((IslandItem) items.get(selectedIndex)).getLevel() == 18) {
                                    pendingDialog = 9;
                                    showDialog(pendingDialog);
                                    return;
                                }
                                // Placement: storage consumes the item, then the manager enters
                                // mode 1 and phase 1 with no object selected, and the placement
                                // frame is chosen from the config flags (6, then 4, then 3).
                                placed = IslandItemStorage.getInstance()
                                        .useItemOnIsland(((IslandItem) items.get(selectedIndex)).getItemId());
                                IslandManager2.getInstance().setSelectedId(-1);
                                IslandManager2.getInstance().setMode(1);
                                IslandManager2.getInstance().setPhase(1);
                                IslandDetailScreen.gotoDetailFrame(2);
                                if (GameConfig.objectSelectFrameSix == 1) {
                                    PlacementTimer.gotoSelectFrame(6);
                                } else if (GameConfig.objectSelectFrameFour == 1) {
                                    PlacementTimer.gotoSelectFrame(4);
                                } else {
                                    PlacementTimer.gotoSelectFrame(3);
                                }
                                // The new object is created at the player's position, and the
                                // camera targets it by the id placeNewObject returns.
                                Vector3 pos = PlayerActor.getInstance2().getPosition();
                                int newObjId = IslandManager2.getInstance().placeNewObject(pos);
                                CameraControl.getMode().setTarget(2, newObjId);
                                PetManager.getInstance().setActivePetId(-1);
                            }
                        } else if (!((IslandItem) items.get(selectedIndex)).isUnusable()) {
                            if (IslandManager2.getInstance().getObjectCount() >= IslandManager2
                                    .getMaxObjects()) {
                                pendingDialog = 1;
                                showDialog(pendingDialog);
                            } else {
                                if (((IslandItem) items.get(selectedIndex)).getItemId() == 55056) {
                                    IslandDetailScreen.modeNext = 8;
                                    return;
                                }
                                if (GameConfig.useIslandMode == 1 && PetHouse.getInstance().isMovingState(
                                        ((IslandItem) items.get(selectedIndex)).getLevel())) {
                                    IslandDetailScreen.modeNext = 11;
                                    IslandDetailScreen.setSubState(
                                            ((IslandItem) items.get(selectedIndex)).getItemId());
                                    return;
                                }
                                if (GameConfig.celestialSphere == 1
                                        && ((IslandItem) items.get(selectedIndex)).getLevel() == 18) {
                                    pendingDialog = 9;
                                    showDialog(pendingDialog);
                                    return;
                                }
                                placed = IslandItemStorage.getInstance()
                                        .useItemOnIsland(((IslandItem) items.get(selectedIndex)).getItemId());
                                IslandManager2.getInstance().setSelectedId(-1);
                                IslandManager2.getInstance().setMode(1);
                                IslandManager2.getInstance().setPhase(1);
                                IslandDetailScreen.gotoDetailFrame(2);
                                if (GameConfig.objectSelectFrameSix == 1) {
                                    PlacementTimer.gotoSelectFrame(6);
                                } else if (GameConfig.objectSelectFrameFour == 1) {
                                    PlacementTimer.gotoSelectFrame(4);
                                } else {
                                    PlacementTimer.gotoSelectFrame(3);
                                }
                                Vector3 pos = PlayerActor.getInstance2().getPosition();
                                int newObjId = IslandManager2.getInstance().placeNewObject(pos);
                                CameraControl.getMode().setTarget(2, newObjId);
                            }
                        }
                    } else if (hit.equals("iw_desc_hit") && GameConfig.descriptionToggle == 1) {
                        ISFramework.moveToPart(i);
                        detailOpen = !detailOpen;
                        return;
                    }

                    // When storage accepted the item, the detail screen moves on to mode 4.
                    if (placed) {
                        IslandDetailScreen.modeNext = 4;
                    }
                }

                if (!hit.equals("iw_lock_hit") || GameConfig.islandFilter != 1) {
                    continue;
                }

                // The lock hit is ignored while the island manager is in state 1. Otherwise it
                // enters detail mode 14 like the other tabs.
                if (pendingDialog == 0) {
                    if (IslandManager2.getInstance().getState() == 1) {
                        return;
                    }
                    IslandDetailScreen.setPendingMode(14);
                    resetScroll();
                    selectedIndex = -1;
                    return;
                }

                return;
            }
        }
    }

    /**
     * Update logic for dialogs and use-item state.
     * <p>
     *   Handles dialog completion and triggers follow-up actions when the user consumes an item.
     * </p>
     */
    public void updateLogic() {
        // Updates the popup, then reloads the list on every call, so storage changes show at once
        // and a kept selectedIndex may now point at a different item.
        popupDialogs.update();
        loadItemsForTab();

        // Result 0 is the first button (ok, next or yes). Result 1, handled below, is the "no"
        // answer and only closes the popup.
        if (popupDialogs.isFinished() && popupDialogs.getResult() == 0) {
            // Codes 1, 3 and 4 are plain notices and simply close.
            if (pendingDialog == 1) {
                popupDialogs.reset();
                pendingDialog = 0;
            } else if (pendingDialog == 3) {
                popupDialogs.reset();
                pendingDialog = 0;
            } else if (pendingDialog == 4) {
                popupDialogs.reset();
                pendingDialog = 0;
            } else if (pendingDialog == 6) {
                popupDialogs.reset();
                pendingDialog = 7;
                showDialog(pendingDialog);
            } else if (pendingDialog == 7) {
                popupDialogs.reset();
                pendingDialog = 8;
                showDialog(pendingDialog);
            } else if (pendingDialog == 8) {
                popupDialogs.reset();
                pendingDialog = 0;
            } else if (selectedIndex != -1 && selectedIndex < items.size() && pendingDialog == 2) {
                IslandItem item = (IslandItem) items.get(selectedIndex);
                // Special-animation items with the celestial sphere feature on are added with
                // their full count, and the placed object with their group id is paused rather
                // than removed.
                if (GameConfig.celestialSphere == 1 && IslandConfig.isSpecialAnimation(item.getItemId())) {
                    if (ItemInventory.getInstance().addItem(item.getItemId(), item.getCount())) {
                        MapObjectBase mapObj = (MapObjectBase) IslandManager2.getInstance().getObjectMap().get(item
                                .getGroupId());
                        if (mapObj != null) {
                            mapObj.setPaused(true);
                        }
                        popupDialogs.reset();
                        pendingDialog = 0;
                    } else {
                        popupDialogs.reset();
                        showDialog(3);
                        pendingDialog = 3;
                    }
                } else if (currentTab == 1) {
                    if (ItemInventory.getInstance().addItem(item.getItemId(), item.getCount())) {
                        IslandItemStorage.getInstance().discardItem(item.getItemId());
                        popupDialogs.reset();
                        pendingDialog = 0;
                    } else {
                        popupDialogs.reset();
                        showDialog(3);
                        pendingDialog = 3;
                    }
                } else if (currentTab == 4) {
                    if (ItemInventory.getInstance().addItem(item.getItemId(), 1)) {
                        IslandItemStorage.getInstance().addInventoryItem(item.clone());
                        IslandItemStorage.getInstance().removeStack(item.getGroupId());
                        IslandManager2.getInstance().onObjectTapped(item.getGroupId());
                        CameraControl.getMode().setTarget(0, -1);
                        popupDialogs.reset();
                        pendingDialog = 0;
                    } else {
                        popupDialogs.reset();
                        showDialog(3);
                        pendingDialog = 3;
                    }
                }
                selectedIndex = -1;
            } else if (pendingDialog == 5) {
                if (currentTab == 1) {
                    if (selectedIndex != -1
                            && ItemInventory.getInstance().addItem(((IslandItem) items.get(selectedIndex))
                                    .getItemId(), ((IslandItem) items.get(selectedIndex)).getCount())) {
                        IslandItemStorage.getInstance().discardItem(((IslandItem) items.get(selectedIndex))
                                .getItemId());
                        popupDialogs.reset();
                        pendingDialog = 0;
                    } else {
                        popupDialogs.reset();
                        showDialog(3);
                        pendingDialog = 3;
                    }
                }
            } else if (selectedIndex != -1 && pendingDialog == 9) {
                IslandItem item = (IslandItem) items.get(selectedIndex);
                if (NativeConnection.getItemInfo(item.getItemId()) == null) {
                    return;
                }
                // The mask keeps the low 16 bits of the charge value, so -1 becomes 65535.
                int charges = item.getCharges() & 0xFFFF;
                IslandManager2.getInstance().setLandPack(charges, item.getRank(), item.getItemId(), item.getDuration());
                // The land pack object is placed at the position of the object stored under key 0
                // in the object map. The screen then returns to mode 0 and the island is saved.
                Vector3 pos = ((MapObjectBase) IslandManager2.getInstance().getObjectMap().get(0)).getPosition();
                IslandManager2.getInstance().placeNewObject(pos);
                IslandManager2.getInstance().setSelectedId(-1);
                popupDialogs.reset();
                IslandPanel.resetPanel();
                IslandDetailScreen.setPendingMode(0);
                IslandManager2.getInstance().setMode(0);
                IslandManager2.getInstance().saveIsland(true);
                selectedIndex = -1;
                pendingDialog = 0;
            } else {
                popupDialogs.reset();
                pendingDialog = 0;
            }
        } else if (popupDialogs.isFinished() && popupDialogs.getResult() == 1) {
            popupDialogs.reset();
            pendingDialog = 0;
        }

        // Syncs the layout frame with the tab. Tab 5 uses frame 4 and tab 4 shares frame 1, which
        // overrides the frame handleTabTouch set.
        if (currentTab == 5) {
            NativeUImanager.gotoFrame(assetPath, currentTab - 1);
        } else if (currentTab == 4) {
            NativeUImanager.gotoFrame(assetPath, 1);
        } else {
            NativeUImanager.gotoFrame(assetPath, currentTab);
        }

        // Passes the new list length to the scroll panel each update, so scroll limits follow the
        // list as it changes.
        scroll.onItemCountChanged(items.size());
    }

    /**
     * Touch routing: an open popup takes every touch. When the detail is open, only its close hit
     * is checked. Otherwise the tab handlers run.
     */
    public void dispatchTouch() {
        if (popupDialogs.isShown()) {
            popupDialogs.processTouch();
        } else if (!detailOpen) {
            // The handler pair is chosen before handleTabTouch runs, so a tab switch still
            // finishes in the previous tab's action handler during that touch.
            switch (currentTab) {
                case 1:
                    handleTabTouch();
                    handleSortTouch();
                    break;
                case 2:
                    handleTabTouch();
                    handleUseTouch();
                    break;
                case 3:
                    handleTabTouch();
                    handleUseTouch();
                    break;
                case 4:
                    handleTabTouch();
                    handleSortTouch();
                    break;
                case 5:
                    handleTabTouch();
                    handlePickTouch();
                    break;
            }
        } else if (ShopDialog.getInstance().checkCloseHit()) {
            detailOpen = false;
        }
    }
}
