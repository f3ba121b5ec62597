/*
 * Runs an item exchange screen: a filterable list of inventory items beside up to four slots of a
 * second item group (the "cram" items), where the player picks one of each and swaps them. load
 * reads the two layout files, caches part rectangles and fetches both item lists, and it must run
 * before draw, update or handleTouch, which all read those lists and rectangles. Each frame,
 * handleTouch turns touch events into tab changes, selections and swap or discard actions, update
 * syncs the layout frame and timers, and draw renders the result. selectionMode, selectedItem and
 * selectedStack form the state shared by all three, and onStop unloads the files and releases the
 * cram items.
 */
package app.ui2;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import app.config.FrameTimer;
import app.config.GameConfig;
import app.config.ReportConfig;
import app.island2.IslandDetailScreen;
import app.island2.IslandMainScreen;
import app.player.PlayerActor;
import app.skill.ItemInventory;
import app.skill.ShopDialog;
import app.skill.ShopItem;
import app.ui.ChatLogView;
import app.ui.GlTextRenderer;
import app.renbetra.ScriptManager;

import java.util.Vector;

public class ItemSwapScreen extends Screen {

    private static final String[] SWAP_FILES = { "/ui/swap_scroll.dat", "/ui/swap_list.dat" };
    private static final String[] PARTS_FILES = { "/ui/parts01.dat", "/ui/parts_icon01.dat", "/ui/item_icon.dat" };
    /**
     * Four captions, drawn centred in the rectangles held in descPositions[0] to descPositions[3],
     * so its length must not exceed four.
     */
    private static final String[] TAB_LABELS = {
        ISFramework.getString("item_exchange"), ISFramework.getString("item_get"),
        ISFramework.getString("title_exit"), ISFramework.getString("exchange")
    };
    /**
     * One caption per filter tab, indexed by shownTab - 1, so the order must match the sw_*_hit
     * handlers and switchPositions.
     */
    private static final String[] CATEGORY_LABELS = {
        ISFramework.getString("item_heal"), ISFramework.getString("item_use"),
        ISFramework.getString("item_collection"), ISFramework.getString("item_equip"),
        ISFramework.getString("item_crystal")
    };

    /**
     * True while the shop dialog is shown over the screen; in that state handleTouch only waits
     * for the dialog to report OK.
     */
    private boolean descMode = false;
    /**
     * Description page 0 shows the selected item's comments and page 1 shows its info lines and
     * star grade; it only ever holds 0 or 1.
     */
    private int descPage;

    private Vector items = new Vector();
    /**
     * Cram items shown in the four stack slots; it is fetched in load and is null until then.
     */
    private Vector stackItems;

    /**
     * Pixel height of the first stack name part, used as the font size and as the line spacing of
     * description rows.
     */
    private int rowHeight;
    /**
     * Tab requested by touch, 1 to 5; shownTab trails it until update moves the layout to the
     * matching frame, and draw indexes with shownTab - 1.
     */
    private int tabIndex;
    private int shownTab;
    private int selectedStack;
    private int selectedItem;
    /**
     * 0 for nothing selected, 1 for a stack slot picked last, 2 for a list row picked last; draw
     * uses it to decide whose description to show.
     */
    private int selectionMode;

    /**
     * Rectangles read from the layout as {left, top, right, bottom}: six description and button
     * text areas, five tab captions, and four name/quantity pairs for the stack slots.
     */
    private int[][] descPositions = new int[6][4];
    private int[][] switchPositions = new int[5][4];
    private int[][] itemPositions = new int[8][4];

    private DialogWidget listPanel;
    /**
     * Time the message panel has been open, summed from frame deltas so the panel can be closed
     * after a limit.
     */
    private double idleTime;
    private ScrollPanel scroller;

    // unused / constants
    private final int kindNone = 0;
    private final int kindItem = 1;
    private final int kindStack = 2;

    public ItemSwapScreen() {
        listPanel = new DialogWidget();
        scroller = new ScrollPanel();
    }

    /**
     * Takes the zero-based filter index (the tab number minus one), drops any list selection and
     * scroll position, and reloads the list so no stale index points into the new Vector.
     */
    private void selectTab(int tab) {
        this.selectionMode = 0;
        this.selectedItem = -1;
        scroller.clearSelection();
        scroller.reset();
        this.items = ItemInventory.getInstance().getFilteredItems(tab, 26);
    }

    @Override
    public void onStart() {
        ItemInventory.getInstance().clearItemStates();
        onStop();
    }

    @Override
    public void onStop() {
        NativeUImanager.deleteSsaFile(SWAP_FILES[0]);
        NativeUImanager.deleteSsaFile(SWAP_FILES[1]);
        listPanel.onStop();
        ScriptManager.getInstance().setPending(false);
        if (PlayerActor.getInstance2().isAlive()) {
            ItemInventory.getInstance().disposeCramItems();
        } else {
            ItemInventory.getInstance().clearCramItems();
        }
    }

    /**
     * Draws in layers: tab captions, the current category caption, the four stack slots, the
     * clipped scroll list, then the description of the selected entry, and finally the message
     * panel on top.
     */
    public void draw() {
        NativeUImanager.drawSsaOne(SWAP_FILES[0]);
        GlTextRenderer.setFontSize(this.rowHeight);
        GlTextRenderer.setTextColor(-1);

        String tab;
        int longest;
        for (int textstr = 0; textstr < TAB_LABELS.length; ++textstr) {
            tab = TAB_LABELS[textstr];
            // Centres each caption horizontally: left + (right - left - textWidth) / 2, so a 60 px
            // caption in a 100 to 300 rectangle starts at x = 170, drawn at the rectangle's top.
            longest = (int) (this.descPositions[textstr][0] + (float) (this.descPositions[textstr][2] - this.descPositions[textstr][0] - GlTextRenderer.measureTextWidth(tab)) / 2F);
            GlTextRenderer.drawText(tab, longest, this.descPositions[textstr][1]);
        }

        tab = CATEGORY_LABELS[this.shownTab - 1];
        longest = this.switchPositions[this.shownTab - 1][0];
        int totalTexts = this.switchPositions[this.shownTab - 1][1];
        GlTextRenderer.drawText(tab, longest, totalTexts);

        int currentItemIndex;
        ShopItem stackItem;
        int smallstr;
        int totalItemCountPos;
        // Only the first four cram items get slots; slot k uses itemPositions[2k] for its name and
        // itemPositions[2k + 1] for its quantity.
        for (currentItemIndex = 0; currentItemIndex < this.stackItems.size() && currentItemIndex < 4; ++currentItemIndex) {
            stackItem = (ShopItem) this.stackItems.get(currentItemIndex);
            smallstr = currentItemIndex * 2;
            // The colour depends on two facts, whether the item reports an update and whether it
            // is the selected slot, giving four combinations.
            if (stackItem.isUpdated()) {
                if (currentItemIndex == this.selectedStack) {
                    GlTextRenderer.setTextColor(-39786);
                } else {
                    GlTextRenderer.setTextColor(-3644316);
                }
            } else if (currentItemIndex == this.selectedStack) {
                GlTextRenderer.setTextColor(-1);
            } else {
                GlTextRenderer.setTextColor(-6515564);
            }

            if (GameConfig.compactItemNames == 1) {
                stackItem.drawCompactInfo(this.itemPositions[smallstr][0], this.itemPositions[smallstr][1]);
            } else {
                stackItem.drawName(this.itemPositions[smallstr][0], this.itemPositions[smallstr][1]);
            }

            if (GameConfig.rightAlignQuantity == 1) {
                // Right-aligned mode places the number on the layout part named for the slot (1 to
                // 4) rather than at the cached quantity rectangle.
                GlTextRenderer.drawTextAtPart("" + stackItem.getDisplayedSlots(), SWAP_FILES[0], "new_tw_item_qty_str" + (currentItemIndex + 1));
            } else {
                String quantityText = Integer.toString(stackItem.getDisplayedSlots());
                totalItemCountPos = this.itemPositions[smallstr + 1][0];
                int smalllineFeedNum = this.itemPositions[smallstr + 1][1];
                GlTextRenderer.drawText(quantityText, totalItemCountPos, smalllineFeedNum);
            }
        }

        int[] scrollViewport = this.scroller.getViewBounds();
        // Row pitch and scroll offset are converted from layout units to screen pixels with the
        // vertical scale, so the list positions follow the display size.
        float scrollDeltaY = this.scroller.getItemSize() * GlTextRenderer.getScreenInfo().getScaleY();
        totalItemCountPos = this.items.size();
        float slotCount = this.scroller.getScrollOffset() * GlTextRenderer.getScreenInfo().getScaleY();
        currentItemIndex = this.scroller.getScrollIndex();
        int rowsPerScroll = 5;
        // Only the rows from the first visible index through five rows past it are visited, capped
        // at the list size, instead of the whole list.
        int itemsToDraw = currentItemIndex + rowsPerScroll;
        int lastItemIndex = Math.min(itemsToDraw, totalItemCountPos);
        GlTextRenderer.setupViewportRect(scrollViewport);
        int[] nameStringPositions = NativeUImanager.getPartsPosition(SWAP_FILES[1], "item_str");
        int nameStrHeight = nameStringPositions[3] - nameStringPositions[1];
        GlTextRenderer.setFontSize(nameStrHeight);

        // The loop runs to at least four rows so the row template is positioned even when the list
        // is shorter; text is drawn only for rows that hold an item.
        for (int i = currentItemIndex; i < Math.max(lastItemIndex, 4); ++i) {
            // Shifts the whole row template down by its list position minus the scroll offset:
            // with a 60 px pitch and 150 px offset, row 3 sits at 180 - 150 = 30.
            NativeUImanager.setPosition(SWAP_FILES[1], (int)((float) 0 * GlTextRenderer.getScreenInfo().getScaleX()), (int)((float) i * scrollDeltaY - slotCount));
            if (i < lastItemIndex) {
                // Part positions are re-read after every setPosition because the shift changes
                // where item_str and item_num_str now lie.
                nameStringPositions = NativeUImanager.getPartsPosition(SWAP_FILES[1], "item_str");
                int[] quantityTextPositions = NativeUImanager.getPartsPosition(SWAP_FILES[1], "item_num_str");
                if (i == this.selectedItem) {
                    GlTextRenderer.setTextColor(-1);
                } else {
                    GlTextRenderer.setTextColor(-6515564);
                }

                ShopItem listItem = (ShopItem) this.items.get(i);
                if (GameConfig.compactItemNames == 1) {
                    listItem.drawCompactInfo(nameStringPositions[0], nameStringPositions[1]);
                } else {
                    listItem.drawName(nameStringPositions[0], nameStringPositions[1]);
                }

                if (GameConfig.rightAlignQuantity == 1) {
                    GlTextRenderer.drawTextRightAligned("" + listItem.getDisplayedSlots(), quantityTextPositions[2], quantityTextPositions[1]);
                } else {
                    GlTextRenderer.drawText("" + listItem.getDisplayedSlots(), quantityTextPositions[0], quantityTextPositions[1]);
                }
            }
        }

        // Puts the template back at the origin so later reads of its parts are not left shifted by
        // the last row drawn.
        NativeUImanager.setPosition(SWAP_FILES[1], 0, 0);

        // Reset text rendering state after item list loop
        GlTextRenderer.refreshLayout();
        GlTextRenderer.setTextColor(-1);

        ShopItem bar = null;
        // The entry last picked wins: a list row in mode 2, a stack slot in mode 1, each
        // bounds-checked because the lists can shrink after a swap or a tab change.
        if (this.selectionMode == 2) {
            if (this.selectedItem >= 0 && this.selectedItem < this.items.size()) {
                bar = (ShopItem) this.items.get(this.selectedItem);
            }
        } else if (this.selectionMode == 1 && this.selectedStack >= 0 && this.selectedStack < this.stackItems.size()) {
            bar = (ShopItem) this.stackItems.get(this.selectedStack);
        }

        if (bar != null) {
            GlTextRenderer.setTextColor(-1);
            String[] dot;
            if (this.descPage == 0) {
                dot = bar.getComments();
            } else {
                dot = bar.getInfoLines();
            }

            String infoPageTxt;
            // In dialog mode the button shows a plain label and opens the shop dialog; otherwise
            // it shows the page counter, such as 1/2 or 2/2.
            if (GameConfig.descDialogMode == 1) {
                infoPageTxt = ISFramework.getString("three_dot");
            } else {
                infoPageTxt = ISFramework.getString("switching") + (this.descPage + 1) + "/2";
            }

            longest = (int) (this.descPositions[5][0] + (float) (this.descPositions[5][2] - this.descPositions[5][0] - GlTextRenderer.measureTextWidth(infoPageTxt)) / 2.0F);
            GlTextRenderer.drawText(infoPageTxt, longest, this.descPositions[5][1]);

            int linenum;
            for (linenum = 0; linenum < dot.length; ++linenum) {
                int lineFeedNum = linenum / 2;
                int smalllineFeedNum = this.descPositions[4][1];
                int y = smalllineFeedNum + this.rowHeight * lineFeedNum;
                if (linenum % 2 == 0) {
                    longest = this.descPositions[4][0];
                    GlTextRenderer.drawText(dot[linenum], longest, y);
                } else {
                    int x = this.descPositions[4][2];
                    GlTextRenderer.drawTextRightAligned(dot[linenum], x, y);
                }

                // Stops after index 5, so at most six lines (three rows) are drawn, whatever the
                // array length.
                if (linenum >= 5) {
                    break;
                }
            }

            if (this.descPage == 1) {
                ScriptManager.getInstance().getState().drawStarGrade(bar.getStarRating(), this.descPositions[4][0], this.descPositions[5][1]);
            }

            if (this.descMode) {
                ShopDialog.getInstance().drawShopDialog(bar);
            }
        } else if (this.descMode) {
            this.descMode = false;
        }

        this.listPanel.draw();
    }

    /**
     * Both layout files load with the first parts file, and the remaining bitmap files are added
     * only to the main layout.
     */
    public void load() {
        ItemInventory.getInstance().clearLockedItems();
        NativeUImanager.loadSsaFileB(ReportConfig.reportDir, SWAP_FILES[0], PARTS_FILES[0], 0F);
        NativeUImanager.loadSsaFileB(ReportConfig.reportDir, SWAP_FILES[1], PARTS_FILES[0], 0F);

        for (int i = 1; i < PARTS_FILES.length; ++i) {
            NativeUImanager.AddBmpFile(ReportConfig.reportDir, SWAP_FILES[0], PARTS_FILES[i]);
        }

        this.tabIndex = 1;
        this.shownTab = 1;
        // The main layout is put on frame 1 before the part rectangles are read, so the cached
        // positions come from that frame.
        NativeUImanager.gotoFrame(SWAP_FILES[0], 1);
        this.descPositions[0] = NativeUImanager.getPartsPosition(SWAP_FILES[0], "text_str0");
        this.descPositions[1] = NativeUImanager.getPartsPosition(SWAP_FILES[0], "text_str1");
        this.descPositions[2] = NativeUImanager.getPartsPosition(SWAP_FILES[0], "tw_button_str0");
        this.descPositions[3] = NativeUImanager.getPartsPosition(SWAP_FILES[0], "tw_button_str1");
        this.descPositions[4] = NativeUImanager.getPartsPosition(SWAP_FILES[0], "iw_desc_str0");
        this.descPositions[5] = NativeUImanager.getPartsPosition(SWAP_FILES[0], "iw_desc_str1");
        this.switchPositions[0] = NativeUImanager.getPartsPosition(SWAP_FILES[0], "sw_recovery_str");
        this.switchPositions[1] = NativeUImanager.getPartsPosition(SWAP_FILES[0], "sw_consume_str");
        this.switchPositions[2] = NativeUImanager.getPartsPosition(SWAP_FILES[0], "sw_collect_str");
        this.switchPositions[3] = NativeUImanager.getPartsPosition(SWAP_FILES[0], "sw_equip_str");
        this.switchPositions[4] = NativeUImanager.getPartsPosition(SWAP_FILES[0], "sw_ore_str");
        this.itemPositions[0] = NativeUImanager.getPartsPosition(SWAP_FILES[0], "tw_item_name_str1");
        this.itemPositions[1] = NativeUImanager.getPartsPosition(SWAP_FILES[0], "tw_item_qty_str1");
        this.itemPositions[2] = NativeUImanager.getPartsPosition(SWAP_FILES[0], "tw_item_name_str2");
        this.itemPositions[3] = NativeUImanager.getPartsPosition(SWAP_FILES[0], "tw_item_qty_str2");
        this.itemPositions[4] = NativeUImanager.getPartsPosition(SWAP_FILES[0], "tw_item_name_str3");
        this.itemPositions[5] = NativeUImanager.getPartsPosition(SWAP_FILES[0], "tw_item_qty_str3");
        this.itemPositions[6] = NativeUImanager.getPartsPosition(SWAP_FILES[0], "tw_item_name_str4");
        this.itemPositions[7] = NativeUImanager.getPartsPosition(SWAP_FILES[0], "tw_item_qty_str4");
        // Name part height: bottom minus top of the first stack name rectangle.
        this.rowHeight = this.itemPositions[0][3] - this.itemPositions[0][1];
        this.selectedStack = -1;
        this.selectedItem = -1;
        this.selectionMode = 0;
        this.idleTime = 0.0D;
        this.descPage = 0;
        // Starts on filter 0, matching tabIndex and shownTab of 1.
        this.items = ItemInventory.getInstance().getFilteredItems(0, 26);
        this.stackItems = ItemInventory.getInstance().getCramItems();
        ItemInventory.getInstance().clearItemStates();
        NativeUImanager.gotoFrame(SWAP_FILES[0], 1);
        NativeUImanager.gotoFrame(SWAP_FILES[1], 1);
        this.scroller.setParts(SWAP_FILES[0], "item_scroll_hit", "item_scroll_viewport", "item_scroll_singlesize", "item_scroll_bar", "item_scroll_bar_holder", "item_scroll_bar_holder_hit");
        // The scroller is set up with 4; draw likewise keeps at least four rows positioned.
        this.scroller.setup(4, ScrollPanel.TouchMode.TOUCH_UP);
        this.scroller.setForwardInput(false);
        this.listPanel.load();
        this.listPanel.reset();
        // Set true here and set back to false in onStop, so the two calls bracket the screen's
        // life.
        ScriptManager.getInstance().setPending(true);
        this.descMode = false;
    }

    /**
     * Runs once per frame before drawing; it changes layout frames only when a tab touch has
     * changed tabIndex.
     */
    public void update() {
        if (this.shownTab != this.tabIndex) {
            NativeUImanager.gotoFrame(SWAP_FILES[0], this.tabIndex);
            this.shownTab = this.tabIndex;
        }

        // When no cram items remain, shared state in other screens is reset and the island detail
        // mode is set to 0, every frame while the list stays empty.
        if (this.stackItems.size() == 0) {
            ChatSender.reset();
            IslandMainScreen.clearSession();
            IslandDetailScreen.setMode(0);
        }
        this.listPanel.update();
        if (this.listPanel.isShown()) {
            // The open panel is closed once more than 5000 units of frame delta have built up,
            // then the timer starts again.
            this.idleTime += FrameTimer.getFrameDelta();
            if (this.idleTime > 5000.0D) {
                this.listPanel.reset();
                this.idleTime = 0.0D;
            }
        }
        int count = this.items.size();
        // Passes the current list size to the scroller each frame so its range follows swaps and
        // tab changes.
        this.scroller.onItemCountChanged(count);
    }

    /**
     * Touch input is ignored while the message panel is open, and while the dialog is open only
     * its OK state is checked.
     */
    public void handleTouch() {
        if (this.listPanel.isShown()) {
            return;
        }
        if (this.descMode) {
            if (ShopDialog.getInstance().isOk()) {
                this.descMode = false;
            }
        } else {
            int touchCount = NativeUImanager.updateTouchParts(SWAP_FILES[0]);
            scroller.handleTouchFull(this.items.size());
            // Touch results come in pairs, a part name then its event, so the index steps by two.
            for (int i = 0; i < touchCount; i += 2) {
                String targetName = NativeUImanager.touchNames[i];
                if (NativeUImanager.touchNames[i + 1].equals("DOWN")) {
                    // Each tab hit sets the one-based layout frame and loads the matching
                    // zero-based filter.
                    if (targetName.equals("sw_recovery_hit")) {
                        this.tabIndex = 1;
                        this.selectTab(0);
                    } else if (targetName.equals("sw_consume_hit")) {
                        this.tabIndex = 2;
                        this.selectTab(1);
                    } else if (targetName.equals("sw_collect_hit")) {
                        this.tabIndex = 3;
                        this.selectTab(2);
                    } else if (targetName.equals("sw_equip_hit")) {
                        this.tabIndex = 4;
                        this.selectTab(3);
                    } else if (targetName.equals("sw_ore_hit")) {
                        this.tabIndex = 5;
                        this.selectTab(4);
                    } else if (targetName.equals("iw_desc_hit0")) {
                        if (GameConfig.descDialogMode == 1) {
                            // Dialog mode toggles the dialog; otherwise the tap moves between the
                            // two description pages, wrapping from 1 back to 0.
                            this.descMode ^= true;
                        } else {
                            this.descPage = (this.descPage + 1) % 2;
                        }
                    } else if (targetName.equals("tw_button_hit0")) {
                        // Discards the cram items, opens a two-line notice panel and clears all
                        // selection, so no index outlives the discarded list.
                        ChatLogView.getInstance().resetLogLines();
                        ItemInventory.getInstance().disposeCramItems();
                        this.listPanel.setFlags(1);
                        this.listPanel.setupSimpleList(new String[]{ISFramework.getString("item_destroy"), ISFramework.getString("please_wait")});
                        this.selectedStack = -1;
                        this.selectedItem = -1;
                        this.selectionMode = 0;
                    } else if (targetName.equals("tw_button_hit1")) {
                        // A swap needs a valid list row and a valid stack slot at once; otherwise
                        // the tap does nothing.
                        if (this.selectedItem >= 0 && this.items.size() > this.selectedItem && this.selectedStack >= 0 && this.stackItems.size() > this.selectedStack) {
                            ISFramework.moveToPart(i);
                            ShopItem listItem = (ShopItem) this.items.get(this.selectedItem);
                            ShopItem stackItem = (ShopItem) this.stackItems.get(this.selectedStack);
                            ItemInventory.getInstance().swapWithCramItem(listItem, stackItem);
                            this.selectedStack = -1;
                            this.selectedItem = -1;
                            this.selectionMode = 0;

                            // After the swap the list is reloaded for the tab on screen, using the
                            // filter index shownTab - 1; the scroll position is kept.
                            switch (this.shownTab) {
                                case 1:
                                    this.items = ItemInventory.getInstance().getFilteredItems(0, 26);
                                    break;
                                case 2:
                                    this.items = ItemInventory.getInstance().getFilteredItems(1, 26);
                                    break;
                                case 3:
                                    this.items = ItemInventory.getInstance().getFilteredItems(2, 26);
                                    break;
                                case 4:
                                    this.items = ItemInventory.getInstance().getFilteredItems(3, 26);
                                    break;
                                case 5:
                                    this.items = ItemInventory.getInstance().getFilteredItems(4, 26);
                            }
                        }
                    }

                    // Checked for every DOWN event after the chain above; slots 1 to 4 map to
                    // indexes 0 to 3, and a slot with no item clears the stack selection but still
                    // sets mode 1.
                    for (int k = 1; k < 5; ++k) {
                        if (targetName.equals("stack_item" + k + "_hit")) {
                            if (this.stackItems.size() > k - 1) {
                                this.selectedStack = k - 1;
                            } else {
                                this.selectedStack = -1;
                            }
                            this.selectionMode = 1;
                        }
                    }
                } else if (NativeUImanager.touchNames[i + 1].equals("UP") && this.scroller.isChanged()) {
                    this.selectedItem = this.scroller.getSelectedIndex();
                    this.selectionMode = 2;
                }
            }

        }
    }
}
