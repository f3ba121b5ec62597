/*
 * Runs a pet supplement screen: the player gives each event item a count, previews how those
 * counts draw down a value taken from the pet's agility, and sends the result. open() sets the
 * fields that update(), refresh(), handleInput() and draw() read, so it must run before them;
 * unload() clears the counts and both layouts. Each item's chosen count lives in its weight and,
 * once confirmed in the counter dialog, in pendingCounts keyed by list position. The inner
 * SelectDialog lists the chosen items and, on confirm, folds pendingCounts into selections by
 * variant. It sends them unless the pet is in the pet house, then sets result to 1 for
 * getResult().
 */
package app.pet;

import app.config.GameConfig;
import app.config.ReportConfig;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import app.skill.ShopDialog;
import app.skill.ShopItem;
import app.skill.ItemInventory;

import app.ui.ColorPolygon;
import app.ui.GlTextRenderer;

import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import app.ui2.DialogWidget;

/**
 * Manages the pet supplement screen.
 * Lists supplement items with their selected counts, lets the player pick a count
 * for an item through a counter dialog, shows a gauge, and opens a confirmation
 * dialog that sends the chosen supplements.
 */
public class PetSupplementScreen
{
    /**
     * Index 0 is passed as the parts file to loadSsaFileB and index 1 is added as a bitmap file,
     * for both the main and the select layouts.
     */
    private static final String[] partFiles = {
        "/ui/parts01.dat", "/ui/parts_icon01.dat"
    };

    // UI position arrays
    private int[] titlePos;
    private int[] selectPos;
    private int[] loveGaugePos;
    private int[] button0Pos;
    private int[] button1Pos;
    private int[] gaugePos;
    private int[] barPos;
    /**
     * Twelve x,y pairs copied from part rectangles in open(): even rows hold item name positions
     * and odd rows quantity positions for the five visible lines, so drawMain reads rows 0 to 9.
     */
    private int[][] itemSlots;

    /**
     * Vertical distance between the first two item hit parts; a drag must cover this many pixels
     * to scroll one row.
     */
    private int rowSpacing;
    /**
     * Drag anchor: set to the touch y on DOWN and moved by whole rows as they are consumed, so a
     * partial row carries over to the next MOVE.
     */
    private int dragRemainder;
    /**
     * Vertical offset of the scroll bar part, computed as scrollOffset * 140 / list size.
     */
    int scrollThumbY = 84;
    /**
     * List size the scroll bar was last scaled for; it is only updated when the size is above 5.
     */
    int lastCount;
    /**
     * Set when scrollThumbY changes so refresh() moves the bar part once and then clears the flag.
     */
    boolean scrollDirty;
    /**
     * Bar drawn inside the gauge_str1 rectangle; its width is the rectangle width times
     * (totalValue - usedValue) / 1000.
     */
    private ColorPolygon gauge;
    private int state; // 0=default, 1=counter dialog, 2=select dialog
    /**
     * Counter and message dialog; SelectDialog.load() replaces it with a fresh instance.
     */
    private DialogWidget messageBox;
    /**
     * Pet agility read in open(); it is the budget that the chosen counts use up.
     */
    private int totalValue;
    /**
     * pageOffset of the total chosen count, kept live by update() while the counter dialog is
     * shown.
     */
    private int usedValue;
    /**
     * Index in supplies of the first of the five visible rows.
     */
    int scrollOffset;
    /**
     * Position in supplies of the selected row, or -1 when nothing is selected.
     */
    private int selectedIndex;
    private int ownerId;
    private int targetId;
    private SelectDialog selectDialog;
    /**
     * Highest total count across all items, countPages(totalValue); the counter dialog's maximum
     * is limited by it.
     */
    private int capacity;
    private int displayMode;
    /**
     * Maps a position in supplies to the count confirmed for it in the counter dialog; it is
     * rebuilt empty in each open().
     */
    private HashMap pendingCounts;
    /**
     * Maps item variant to the summed count; it is cleared and refilled each time the select
     * dialog confirms.
     */
    private HashMap selections;
    /**
     * 0 after open(), 1 once the select dialog's confirm button is pressed.
     */
    int result;
    /**
     * Total count shown beside the supp_select_num label.
     */
    private int selectedTotal;
    /**
     * Event items from ItemInventory, refetched on each refresh(); each item's weight holds its
     * chosen count.
     */
    private Vector<ShopItem> supplies;
    /**
     * Height of the first item name rectangle, used as font size and as the spacing of description
     * lines.
     */
    private int lineHeight;
    private PetActor pet;
    private boolean descriptionOpen;

    /**
     * Budget used by n chosen items, growing quadratically: 0 for n = 0 or 1, 20 for 2, 60 for 3,
     * 120 for 4.
     */
    private int pageOffset(final int n) {
        return 10 * n * (n - 1);
    }

    // Highest step (up to 10) whose threshold 10 * i * (i - 1) is not above n
    private int countPages(final int n) {
        // Example: n = 70 passes thresholds 0, 0, 20 and 60, breaks at i = 4 (120) and returns 3.
        // Any n of 900 or more ends the loop at i = 11 and returns 10, and a negative n breaks at
        // i = 0 and returns -1.
        int i;
        for (i = 0; i <= 10; ++i) {
            if (n < i * (i - 1) * 10) {
                break;
            }
        }
        return i - 1;
    }

    /**
     * Draws the layout and labels, the remaining budget, up to five item rows from scrollOffset,
     * and the selected row's description. The gauge and description popup follow, and the message
     * box is drawn last so it lies over everything else.
     */
    private void drawMain() {
        NativeUImanager.drawSsaOne("/ui/island/island_pet_supplement.dat");
        GlTextRenderer.setTextColor(-1);
        GlTextRenderer.drawTextCentered(ISFramework.getString("supplement"), this.titlePos[0], this.titlePos[1]);
        GlTextRenderer.drawText(ISFramework.getString("supp_select_num") + this.selectedTotal, this.selectPos[0], this.selectPos[1]);
        GlTextRenderer.drawText(ISFramework.getString("supp_love"), this.loveGaugePos[0], this.loveGaugePos[1]);
        GlTextRenderer.drawText(ISFramework.getString("supp_selection"), this.button0Pos[0], this.button0Pos[1]);
        GlTextRenderer.drawText(ISFramework.getString("supp_determined"), this.button1Pos[0], this.button1Pos[1]);
        GlTextRenderer.drawText("" + (this.totalValue - this.usedValue), this.gaugePos[0], this.gaugePos[1]);
        GlTextRenderer.setFontSize(this.lineHeight);
        // Stops after five rows or at the end of the list, whichever comes first.
        for (int i = 0; this.scrollOffset + i < this.supplies.size() && i < 5; ++i) {
            final ShopItem shopItem = this.supplies.get(this.scrollOffset + i);
            // Items reporting isUpdated() get a different text colour from the rest.
            if (shopItem.isUpdated()) {
                GlTextRenderer.setTextColor(-3644316);
            }
            else {
                GlTextRenderer.setTextColor(-6515564);
            }
            if (this.selectedIndex == this.scrollOffset + i) {
                final int[] partsPosition = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement.dat", "iw_desc_str");
                String[] array;
                // displayMode 0 takes the item's comments; any other value takes its info lines.
                if (this.displayMode == 0) {
                    array = this.supplies.get(this.scrollOffset + i).getComments();
                }
                else {
                    array = this.supplies.get(this.scrollOffset + i).getInfoLines();
                }
                // In popup mode the last description line is replaced by an ellipsis string, which
                // hints that the full text opens in the ShopDialog popup.
                if (GameConfig.descriptionPopupMode == 1) {
                    array[array.length - 1] = ISFramework.getString("three_dot");
                }
                GlTextRenderer.setTextColor(-1);
                for (int j = 0; j < array.length; ++j) {
                    int n;
                    if (j % 2 == 0) {
                        n = partsPosition[0];
                    }
                    else {
                        n = (int)(partsPosition[2] - GlTextRenderer.measureTextWidth(array[j]));
                    }
                    GlTextRenderer.drawText(array[j], n, partsPosition[1] + j / 2 * this.lineHeight);
                    // Caps the description at six lines, three rows, even when the array is
                    // longer.
                    if (j >= 5) {
                        break;
                    }
                }
                // Sets the colour used for the selected row's own text, which is drawn after this
                // block.
                if (shopItem.isUpdated()) {
                    GlTextRenderer.setTextColor(-39786);
                }
                else {
                    GlTextRenderer.setTextColor(-1);
                }
            }
            shopItem.drawNameLabel(this.itemSlots[i * 2][0], this.itemSlots[i * 2][1]);
            // Shows the chosen count over the item's available count, for example "2/5".
            final String string = shopItem.getWeight() + "/" + shopItem.getDisplayedSlots();
            final int[] array2 = this.itemSlots[i * 2 + 1];
            GlTextRenderer.drawText(string, array2[0], array2[1]);
        }
        if (this.selectedIndex != -1) {
            GlTextRenderer.setTextColor(-1);
        }
        else {
            GlTextRenderer.setTextColor(-8947849);
        }
        this.gauge.draw();
        // The popup needs a selected item; if the selection was cleared, for example by picking a
        // bound item, the flag is dropped here instead.
        if (this.descriptionOpen) {
            if (this.selectedIndex >= 0) {
                final ShopItem shopItem2 = this.supplies.get(this.selectedIndex);
                ShopDialog.getInstance().drawShopDialog(shopItem2);
            }
            else {
                this.descriptionOpen = false;
            }
        }
        this.messageBox.draw();
    }

    public void update() {
        // While the select dialog is up only its scroll bar is updated here, but the message box
        // below is still stepped.
        if (this.state == 2) {
            this.selectDialog.updateScroll();
        }
        this.messageBox.update();
        if (this.messageBox.isFinished() && this.state == 1) {
            // Result 0 is the confirm button: the dialog's number is stored both in pendingCounts
            // and as the item's weight, so the list and the later send agree.
            if (this.messageBox.getResult() == 0) {
                this.state = 0;
                this.pendingCounts.put(this.selectedIndex, this.messageBox.getNumber());
                this.supplies.get(this.selectedIndex).setWeight(this.messageBox.getNumber());
                this.messageBox.reset();
            }
            else if (this.messageBox.getResult() == 1) {
                this.state = 0;
                this.messageBox.reset();
                int n = 0;
                for (int i = 0; i < this.supplies.size(); ++i) {
                    n += this.supplies.get(i).getWeight();
                }
                this.selectedTotal = this.messageBox.getNumber() + n;
                this.usedValue = this.pageOffset(n);
            }
        }
        // Live preview while the dialog is open: the weights of all other items plus the dialog's
        // number. Example: other weights sum to 2 and the dialog shows 3, so selectedTotal is 5
        // and usedValue is pageOffset(5) = 200.
        if (this.messageBox.isShown()) {
            int j = 0;
            int n2 = 0;
            while (j < this.supplies.size()) {
                if (this.selectedIndex != j) {
                    n2 += this.supplies.get(j).getWeight();
                }
                ++j;
            }
            this.usedValue = this.pageOffset(n2 + this.messageBox.getNumber());
            this.selectedTotal = n2 + this.messageBox.getNumber();
        }
    }

    /**
     * Resets every item's weight to 0 so no chosen count is left on the items. The select layout
     * is unloaded only when supplies was loaded, then the main layout is deleted.
     */
    public void unload() {
        if (this.supplies != null) {
            for (int i = 0; i < this.supplies.size(); ++i) {
                this.supplies.get(i).setWeight(0);
            }
            if (this.selectDialog != null) {
                this.selectDialog.unload();
            }
        }
        NativeUImanager.deleteSsaFile("/ui/island/island_pet_supplement.dat");
    }

    public void draw() {
        // In state 2 the select dialog replaces the main screen instead of drawing over it.
        if (this.state == 2) {
            this.selectDialog.draw();
        }
        else {
            this.drawMain();
        }
    }

    /**
     * The first argument becomes targetId and the second ownerId; both are passed on to
     * sendPetSupplement on confirm.
     */
    public void open(final int n, final int n2) {
        this.state = 0;
        this.ownerId = n2;
        this.targetId = n;
        NativeUImanager.loadSsaFileB(ReportConfig.reportDir, "/ui/island/island_pet_supplement.dat", PetSupplementScreen.partFiles[0], 1.0f);
        NativeUImanager.AddBmpFile(ReportConfig.reportDir, "/ui/island/island_pet_supplement.dat", PetSupplementScreen.partFiles[1]);
        NativeUImanager.gotoFrame("/ui/island/island_pet_supplement.dat", 1);
        this.supplies = ItemInventory.getInstance().getEventItems();
        // Same as new int[12][2].
        this.itemSlots = (int[][]) Array.newInstance(int.class, 12, 2);
        this.titlePos = new int[4];
        this.selectPos = new int[4];
        this.loveGaugePos = new int[4];
        this.button0Pos = new int[4];
        this.button1Pos = new int[4];
        this.gaugePos = new int[4];
        this.selections = new LinkedHashMap();
        // Each getPartsPosition result is read as left, top, right, bottom, as the width and
        // height sums below show.
        final int[][] array = new int[12][4];
        array[0] = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement.dat", "item1_name_str");
        array[1] = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement.dat", "item1_qty_str");
        array[2] = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement.dat", "item2_name_str");
        array[3] = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement.dat", "item2_qty_str");
        array[4] = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement.dat", "item3_name_str");
        array[5] = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement.dat", "item3_qty_str");
        array[6] = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement.dat", "item4_name_str");
        array[7] = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement.dat", "item4_qty_str");
        array[8] = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement.dat", "item5_name_str");
        array[9] = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement.dat", "item5_qty_str");
        array[10] = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement.dat", "iw_desc_str");
        array[11] = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement.dat", "iw_use_str");
        this.titlePos = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement.dat", "title_center");
        this.selectPos = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement.dat", "select_str");
        this.loveGaugePos = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement.dat", "gauge_str0");
        this.gaugePos = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement.dat", "gauge_str2");
        this.button0Pos = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement.dat", "button_str0");
        this.button1Pos = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement.dat", "button_str1");
        // Example: a name rectangle from y 100 to y 124 gives a line height of 24.
        this.lineHeight = array[0][3] - array[0][1];
        for (int i = 0; i < this.itemSlots.length; ++i) {
            this.itemSlots[i][0] = array[i][0];
            this.itemSlots[i][1] = array[i][1];
        }
        this.state = 0;
        this.selectedIndex = -1;
        this.selectedTotal = 0;
        // Example: hit parts at y 100 and y 140 give a row spacing of 40 pixels.
        final int[] firstHit = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement.dat", "item1_hit");
        this.rowSpacing = Math.abs(NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement.dat", "item2_hit")[1] - firstHit[1]);
        // lastCount 0 makes the first refresh() with a non-empty list rescale the scroll bar;
        // until then, the bar's three parts are collapsed to zero height.
        this.lastCount = 0;
        this.scrollThumbY = 84;
        this.scrollOffset = 0;
        NativeUImanager.changeScale("/ui/island/island_pet_supplement.dat", "iw_scroll_top", 1.0f, 0.0f);
        NativeUImanager.changeScale("/ui/island/island_pet_supplement.dat", "iw_scroll_ber", 1.0f, 0.0f);
        NativeUImanager.changeScale("/ui/island/island_pet_supplement.dat", "iw_scroll_end", 1.0f, 0.0f);
        (this.messageBox = new DialogWidget()).loadResources();
        this.messageBox.reset();
        this.pendingCounts = new HashMap();
        this.selectDialog = new SelectDialog();
        // In island mode the pet in the pet house is used if the player is in the house; otherwise
        // the selected pet is used.
        if (GameConfig.useIslandMode == 1 && PetHouse.getInstance().isInHouse()) {
            this.pet = PetHouse.getInstance().getPet();
        }
        else {
            this.pet = PetManager.getInstance().getSelectedPet();
        }
        this.totalValue = this.pet.getAgility();
        // Example: agility 70 gives a capacity of 3, since pageOffset(3) = 60 fits and
        // pageOffset(4) = 120 does not.
        this.capacity = this.countPages(this.totalValue);
        this.barPos = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement.dat", "gauge_str1");
        final int n3 = this.barPos[2] - this.barPos[0];
        final int n4 = this.barPos[3] - this.barPos[1];
        (this.gauge = new ColorPolygon(this.barPos[0], this.barPos[1], n3, n4)).setColors(-65536, -65536, -65536, -65536);
        // Example: a bar 200 pixels wide and an agility of 350 give a 70 pixel gauge; agility
        // above 1000 makes it wider than the bar.
        final float n5 = n3 * (this.totalValue / 1000.0f);
        this.gauge.setSize((int)n5, n4);
        this.result = 0;
        this.usedValue = 0;
        this.descriptionOpen = false;
    }

    /**
     * Input goes to the first active layer: select dialog, then message box, then description
     * popup, then the main screen's touch parts.
     */
    public void handleInput() {
        if (this.state == 2) {
            this.selectDialog.handleInput();
            return;
        }
        if (this.messageBox.isShown()) {
            this.messageBox.processTouch();
            return;
        }
        if (this.descriptionOpen) {
            if (ShopDialog.getInstance().checkCloseHit()) {
                this.descriptionOpen = false;
                return;
            }
        }
        else {
            // touchNames holds pairs, part name at i and event at i + 1; touchPositions at i + 1
            // is read as the vertical coordinate for dragging.
            for (int updateTouchParts = NativeUImanager.updateTouchParts("/ui/island/island_pet_supplement.dat"), i = 0; i < updateTouchParts; i += 2) {
                final String s = NativeUImanager.touchNames[i];
                if (NativeUImanager.touchNames[i + 1].equals("DOWN")) {
                    for (int j = 1; j < 6; ++j) {
                        // Hit part itemN maps to list position scrollOffset + N - 1; rows past the
                        // end of the list are ignored.
                        if (s.equals("item" + j + "_hit") && j - 1 + this.scrollOffset < this.supplies.size() && this.selectedIndex != j - 1 + this.scrollOffset) {
                            this.selectedIndex = j - 1 + this.scrollOffset;
                        }
                    }
                    if (s.equals("scrollarea_hit")) {
                        this.dragRemainder = NativeUImanager.touchPositions[i + 1];
                    }
                    if (s.equals("button_hit0")) {
                        ISFramework.moveToPart(i);
                        if (this.selectedIndex < 0) {
                            return;
                        }
                        // Bound items cannot be given a count, and picking the button on one also
                        // clears the selection.
                        if (this.supplies.get(this.selectedIndex).isBound()) {
                            this.selectedIndex = -1;
                            return;
                        }
                        // The dialog maximum is capacity minus the confirmed counts of the other
                        // items, capped at the item's available count. Example: capacity 5, others
                        // 3 and 4 available gives a maximum of 2.
                        int n = this.capacity;
                        int n2 = 0;
                        for (final Map.Entry entry : (Set<Map.Entry>) this.pendingCounts.entrySet()) {
                            if (this.selectedIndex != ((Integer)entry.getKey()).intValue()) {
                                n2 += (int)entry.getValue();
                            }
                        }
                        int n3 = n - n2;
                        if (n3 > this.supplies.get(this.selectedIndex).getDisplayedSlots()) {
                            n3 = this.supplies.get(this.selectedIndex).getDisplayedSlots();
                        }
                        if (n3 > 0) {
                            this.state = 1;
                            // Opens the counter with range 0 to n3, starting at the item's current
                            // weight; update() handles its result.
                            this.messageBox.setupCounterWithValue(this.supplies.get(this.selectedIndex).getRefinedName(), ISFramework.getString("determined"), ISFramework.getString("cancel"), 0, n3, this.supplies.get(this.selectedIndex).getWeight());
                        }
                        else if (n3 <= 0) {
                            // No room left for this item, so only a notice is shown and state
                            // stays 0.
                            this.messageBox.setupMessage(new String[] { "", ISFramework.getString("not_send_supp") }, ISFramework.getString("isnalnd_ok"));
                        }
                    }
                    else if (s.equals("button_hit1")) {
                        ISFramework.moveToPart(i);
                        // load() sets state to 0 itself, so state 2 must be set after it.
                        this.selectDialog.load();
                        this.state = 2;
                    }
                    else if (s.equals("iw_desc_hit") && GameConfig.descriptionPopupMode == 1 && this.selectedIndex >= 0) {
                        ISFramework.moveToPart(i);
                        this.descriptionOpen = !this.descriptionOpen;
                    }
                }
                else if (NativeUImanager.touchNames[i + 1].equals("MOVE") && s.equals("scrollarea_hit") && this.supplies.size() != 0) {
                    // A drag upward gives a positive distance and scrolls down. Rows are whole
                    // steps of rowSpacing, truncated toward zero. Example: anchor 300, touch 210,
                    // spacing 40 gives 2 rows and moves the anchor to 220.
                    final int n4 = this.dragRemainder - NativeUImanager.touchPositions[i + 1];
                    final int n5 = n4 / this.rowSpacing;
                    this.dragRemainder -= n5 * this.rowSpacing;
                    if (n5 != 0) {
                        // Clamps the new offset to 0 through size - 5; with fewer than five items
                        // the upper bound is negative and the outer max yields 0.
                        final int max = Math.max(Math.min(n5 + this.scrollOffset, this.supplies.size() - 5), 0);
                        if (this.scrollOffset != max) {
                            this.scrollOffset = max;
                            // Example: offset 3 with 12 items puts the thumb at 3 * 140 / 12 = 35.
                            this.scrollThumbY = this.scrollOffset * 140 / this.supplies.size();
                            this.scrollDirty = true;
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs update() first, so usedValue is current before the gauge is resized at the end.
     */
    public void refresh() {
        this.update();
        this.supplies = ItemInventory.getInstance().getEventItems();
        final int size = this.supplies.size();
        // The scroll bar is only reconfigured when the list size differs from lastCount.
        if (size != this.lastCount) {
            if (size > 5) {
                // Thumb scale shrinks as the list grows: 10 items give 5.0 and 25 items give 2.0.
                final float n = 50.0f / size;
                if (this.scrollOffset > 0) {
                    --this.scrollOffset;
                }
                NativeUImanager.changeScale("/ui/island/island_pet_supplement.dat", "iw_scroll_ber", 1.0f, n);
                this.scrollThumbY = this.scrollOffset * 140 / size;
                this.lastCount = size;
                this.scrollDirty = true;
            }
            else {
                NativeUImanager.changePosition("/ui/island/island_pet_supplement.dat", "iw_scroll_ber", 0, 0);
                NativeUImanager.changeScale("/ui/island/island_pet_supplement.dat", "iw_scroll_top", 1.0f, 0.0f);
                NativeUImanager.changeScale("/ui/island/island_pet_supplement.dat", "iw_scroll_ber", 1.0f, 0.0f);
                NativeUImanager.changeScale("/ui/island/island_pet_supplement.dat", "iw_scroll_end", 1.0f, 0.0f);
                this.scrollThumbY = 0;
                this.scrollOffset = 0;
            }
        }
        if (this.scrollDirty) {
            NativeUImanager.changePosition("/ui/island/island_pet_supplement.dat", "iw_scroll_ber", 0, this.scrollThumbY);
            this.scrollDirty = false;
        }
        final int n2 = this.barPos[2] - this.barPos[0];
        final int n3 = this.barPos[3] - this.barPos[1];
        // Example: bar width 200, totalValue 350 and usedValue 60 give 200 * 0.29 = 58 pixels.
        final float n4 = n2 * ((this.totalValue - this.usedValue) / 1000.0f);
        this.gauge.setSize((int)n4, n3);
    }

    /**
     * Returns the map itself, keyed by item variant with summed counts, as last filled by the
     * select dialog's confirm button.
     */
    public HashMap getSelections() {
        return this.selections;
    }

    public int getResult() {
        return this.result;
    }

    /**
     * Confirmation list of the items whose weight is non-zero, with its own layout, five-row
     * scrolling and buttons. It shares the outer screen's supplies, pendingCounts, selections,
     * messageBox and state.
     */
    private class SelectDialog
    {
        private Vector<ShopItem> items;
        int scrollOffset;
        int scrollThumbY;
        private int[][] slots;
        private int[] titlePos;
        private int[] confirmPos;
        private int[] cancelPos;
        /**
         * Unlike the outer field of this name, it holds the distance between the first two hit
         * rows and serves as the drag step.
         */
        private int dragRemainder;
        private int rowHeight;
        int lastCount;
        boolean scrollDirty;
        /**
         * Drag anchor: set to the touch y on DOWN and moved by whole rows as they are consumed.
         */
        private int dragY;

        SelectDialog() {
            this.scrollOffset = 0;
            this.scrollThumbY = 84;
            this.scrollDirty = false;
        }

        public void unload() {
            NativeUImanager.deleteSsaFile("/ui/island/island_pet_supplement_select.dat");
        }

        public void draw() {
            NativeUImanager.drawSsaOne("/ui/island/island_pet_supplement_select.dat");
            GlTextRenderer.setTextColor(-1);
            GlTextRenderer.drawText(ISFramework.getString("supplement"), this.titlePos[0], this.titlePos[1]);
            GlTextRenderer.drawText(ISFramework.getString("supp_determined"), this.confirmPos[0], this.confirmPos[1]);
            GlTextRenderer.drawText(ISFramework.getString("supp_cansel"), this.cancelPos[0], this.cancelPos[1]);
            GlTextRenderer.setFontSize(this.rowHeight);
            // With no chosen items a placeholder string is drawn in the first name slot instead of
            // rows.
            if (this.items.size() <= 0) {
                GlTextRenderer.drawText(ISFramework.getString("supp_non_select"), this.slots[0][0], this.slots[0][1]);
            }
            for (int i = 0; this.scrollOffset + i < this.items.size() && i < 5; ++i) {
                final ShopItem shopItem = this.items.get(this.scrollOffset + i);
                shopItem.drawNameLabel(this.slots[i * 2][0], this.slots[i * 2][1]);
                // Right-aligns the count in a field five characters wide.
                final String format = String.format("%1$5d", shopItem.getDisplayedSlots());
                final int[] array = this.slots[i * 2 + 1];
                GlTextRenderer.drawText(format, array[0], array[1]);
            }
        }

        /**
         * Loads the select layout and reads its part rectangles as in open(). It replaces the
         * outer messageBox, then rebuilds items from the current weights, so each load reflects
         * the latest counts.
         */
        public void load() {
            PetSupplementScreen.this.state = 0;
            NativeUImanager.loadSsaFileB(ReportConfig.reportDir, "/ui/island/island_pet_supplement_select.dat", PetSupplementScreen.partFiles[0], 1.0f);
            NativeUImanager.AddBmpFile(ReportConfig.reportDir, "/ui/island/island_pet_supplement_select.dat", PetSupplementScreen.partFiles[1]);
            NativeUImanager.gotoFrame("/ui/island/island_pet_supplement_select.dat", 1);
            this.slots = (int[][]) Array.newInstance(int.class, 12, 2);
            final int[][] array = new int[12][4];
            array[0] = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement_select.dat", "dialog_item1_name_str");
            array[1] = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement_select.dat", "dialog_item1_qty_str");
            array[2] = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement_select.dat", "dialog_item2_name_str");
            array[3] = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement_select.dat", "dialog_item2_qty_str");
            array[4] = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement_select.dat", "dialog_item3_name_str");
            array[5] = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement_select.dat", "dialog_item3_qty_str");
            array[6] = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement_select.dat", "dialog_item4_name_str");
            array[7] = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement_select.dat", "dialog_item4_qty_str");
            array[8] = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement_select.dat", "dialog_item5_name_str");
            array[9] = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement_select.dat", "dialog_item5_qty_str");
            this.rowHeight = array[0][3] - array[0][1];
            for (int i = 0; i < this.slots.length; ++i) {
                this.slots[i][0] = array[i][0];
                this.slots[i][1] = array[i][1];
            }
            PetSupplementScreen.this.state = 0;
            final int[] firstHit = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement_select.dat", "dialog_item1_hit");
            this.dragRemainder = Math.abs(NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement_select.dat", "dialog_item2_hit")[1] - firstHit[1]);
            this.lastCount = 0;
            this.scrollThumbY = 84;
            this.scrollOffset = 0;
            NativeUImanager.changeScale("/ui/island/island_pet_supplement_select.dat", "dialog_iw_scroll_top", 1.0f, 0.0f);
            NativeUImanager.changeScale("/ui/island/island_pet_supplement_select.dat", "dialog_iw_scroll_ber", 1.0f, 0.0f);
            NativeUImanager.changeScale("/ui/island/island_pet_supplement_select.dat", "dialog_iw_scroll_end", 1.0f, 0.0f);
            (PetSupplementScreen.this.messageBox = new DialogWidget()).loadResources();
            PetSupplementScreen.this.messageBox.reset();
            this.titlePos = new int[4];
            this.confirmPos = new int[4];
            this.cancelPos = new int[4];
            this.titlePos = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement_select.dat", "dialog_title_str");
            this.confirmPos = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement_select.dat", "dialog_button_str0");
            this.cancelPos = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement_select.dat", "dialog_button_str1");
            this.items = new Vector();
            for (int j = 0; j < PetSupplementScreen.this.supplies.size(); ++j) {
                if (PetSupplementScreen.this.supplies.get(j).getWeight() != 0) {
                    // A clone gets the chosen count as its slot number, so the outer list's item
                    // keeps its own; draw() prints this value through getDisplayedSlots().
                    final ShopItem clone = PetSupplementScreen.this.supplies.get(j).clone();
                    clone.setSlotNum((short)PetSupplementScreen.this.supplies.get(j).getWeight());
                    this.items.add(clone);
                }
            }
        }

        public void handleInput() {
            for (int updateTouchParts = NativeUImanager.updateTouchParts("/ui/island/island_pet_supplement_select.dat"), i = 0; i < updateTouchParts; i += 2) {
                final String s = NativeUImanager.touchNames[i];
                if (NativeUImanager.touchNames[i + 1].equals("DOWN")) {
                    if (s.equals("dialog_scrollarea_hit")) {
                        this.dragY = NativeUImanager.touchPositions[i + 1];
                    }
                    if (s.equals("dialog_button_hit0")) {
                        ISFramework.moveToPart(i);
                        final int nationId = PetSupplementScreen.this.pet.getIslandIndex();
                        // Counts are summed by variant: positions 0 and 3 of the same variant with
                        // counts 2 and 1 give one entry of 3. Zero counts also make entries.
                        PetSupplementScreen.this.selections.clear();
                        for (final Map.Entry entry : (Set<Map.Entry>) PetSupplementScreen.this.pendingCounts.entrySet()) {
                            // pendingCounts keys are read as positions in the current supplies
                            // list.
                            final int variant = PetSupplementScreen.this.supplies.get(((Integer)entry.getKey()).intValue()).getVariant();
                            if (PetSupplementScreen.this.selections.get(variant) != null) {
                                final int intValue = (Integer) PetSupplementScreen.this.selections.get(variant);
                                PetSupplementScreen.this.selections.put(variant, intValue + (int)entry.getValue());
                            }
                            else {
                                PetSupplementScreen.this.selections.put(variant, (Integer)entry.getValue());
                            }
                        }
                        // Inside the pet house in island mode nothing is sent and the total grade
                        // is left unchanged, but result is still set.
                        if (GameConfig.useIslandMode != 1 || !PetHouse.getInstance().isInHouse()) {
                            PetSupplementScreen.this.pet.setTotalGrade(0);
                            NativeConnection.sendPetSupplement(PetSupplementScreen.this.targetId, nationId, PetSupplementScreen.this.ownerId, PetSupplementScreen.this.selections);
                        }
                        PetSupplementScreen.this.result = 1;
                    }
                    else if (s.equals("dialog_button_hit1")) {
                        ISFramework.moveToPart(i);
                        // Cancel deletes the select layout and returns to the main screen with all
                        // counts kept.
                        this.unload();
                        PetSupplementScreen.this.state = 0;
                    }
                }
                else if (NativeUImanager.touchNames[i + 1].equals("MOVE") && s.equals("dialog_scrollarea_hit") && this.items.size() != 0) {
                    // Same whole-row drag stepping as the main list, using this dialog's items and
                    // step.
                    final int n = this.dragY - NativeUImanager.touchPositions[i + 1];
                    final int n2 = n / this.dragRemainder;
                    this.dragY -= n2 * this.dragRemainder;
                    if (n2 != 0) {
                        final int max = Math.max(Math.min(n2 + this.scrollOffset, this.items.size() - 5), 0);
                        if (this.scrollOffset != max) {
                            this.scrollOffset = max;
                            this.scrollThumbY = this.scrollOffset * 140 / this.items.size();
                            this.scrollDirty = true;
                        }
                    }
                }
            }
        }

        /**
         * Mirrors refresh()'s scroll bar handling for the dialog's parts. Called from update()
         * only while state is 2.
         */
        public void updateScroll() {
            final int size = this.items.size();
            if (size != this.lastCount) {
                // Example: 8 items give a thumb scale of 6.25; five or fewer collapse the bar and
                // reset the offset.
                if (size > 5) {
                    final float n = 50.0f / size;
                    if (this.scrollOffset > 0) {
                        --this.scrollOffset;
                    }
                    NativeUImanager.changeScale("/ui/island/island_pet_supplement_select.dat", "dialog_iw_scroll_ber", 1.0f, n);
                    this.scrollThumbY = this.scrollOffset * 140 / size;
                    this.lastCount = size;
                    this.scrollDirty = true;
                }
                else {
                    NativeUImanager.changePosition("/ui/island/island_pet_supplement_select.dat", "dialog_iw_scroll_ber", 0, 0);
                    NativeUImanager.changeScale("/ui/island/island_pet_supplement_select.dat", "dialog_iw_scroll_top", 1.0f, 0.0f);
                    NativeUImanager.changeScale("/ui/island/island_pet_supplement_select.dat", "dialog_iw_scroll_ber", 1.0f, 0.0f);
                    NativeUImanager.changeScale("/ui/island/island_pet_supplement_select.dat", "dialog_iw_scroll_end", 1.0f, 0.0f);
                    this.scrollThumbY = 0;
                    this.scrollOffset = 0;
                }
            }
            if (this.scrollDirty) {
                NativeUImanager.changePosition("/ui/island/island_pet_supplement_select.dat", "dialog_iw_scroll_ber", 0, this.scrollThumbY);
                this.scrollDirty = false;
            }
        }
    }
}
