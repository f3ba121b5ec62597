/*
 * Shows the island cultivation harvest list as a five-row scrolling window over the Vector of
 * harvest items from CultivationManager. The user can select a row, take or throw away that
 * harvest after a yes/no dialog, or open its item details. load() must run first, because it loads
 * the layout, stores part positions, resets state and binds the item list. On each frame, update()
 * sends touches either to the dialog or to handleInput, refreshList() applies a confirmed dialog
 * and keeps the scroll bar in step with the list size, and draw() renders. unload() releases the
 * layout.
 */
package app.island2;

import app.config.GameConfig;
import app.config.ReportConfig;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import app.planter.CultivationManager;
import app.planter.PlanterObject;

import app.skill.ItemInventory;
import app.skill.ShopDialog;
import app.skill.ShopItem;

import app.ui.GlTextRenderer;

import app.ui2.DialogWidget;

import java.util.Vector;

public class HarvestListScreen
{
    private static final String[] partsFiles = { "/ui/parts01.dat", "/ui/parts_icon01.dat" };
    /**
     * Index of the item shown in the first visible row; handleInput clamps it to 0..size-5.
     */
    private int scrollOffset;
    /**
     * Absolute index into items, not a row number; -1 means nothing is selected.
     */
    private int selectedIndex;
    /**
     * Sixteen x,y pairs: 0-9 are the name and quantity slots of the five rows, 10 the description,
     * 11-12 the take and throw labels, and 13-15 the count, slash and maximum.
     */
    private int[][] slotPositions;
    private int[] topicPosition;
    private Vector items;
    /**
     * Height of the first row's name part, used as both the font size and the spacing between
     * description lines.
     */
    private int rowHeight;
    /**
     * True while the item-detail dialog is open; handleInput then only checks for the dialog's
     * close hit.
     */
    private boolean pendingUse;
    private DialogWidget scrollUi;
    // 2 = take the selected harvest, 1 = throw it away
    private byte pendingAction;
    /**
     * Y position the drag is measured from; it only moves by whole scroll steps, so any leftover
     * distance carries into the next MOVE event.
     */
    private int dragY;
    /**
     * Set whenever scrollBarY changes; refreshList moves the bar part and clears the flag.
     */
    private boolean scrollBarDirty = false;
    /**
     * List size at the last scroll-bar resize; load sets it to 0 so the first refresh with more
     * than five items scales the bar.
     */
    private int lastSize;
    private int scrollBarY = 84;
    /**
     * Pixel distance between the item1_hit and item2_hit parts, so dragging this far scrolls by
     * one row.
     */
    private int scrollStep = 0;
    
    private void handleInput() {
        if (this.pendingUse) {
            if (ShopDialog.getInstance().checkCloseHit()) {
                this.pendingUse = false;
            }
        }
        else {
            // touchNames alternates a part name and its event name, so i steps by 2; the event's Y
            // position is at the same odd index in touchPositions.
            for (int touchCount = NativeUImanager.updateTouchParts("/ui/island/island_cultivation_harvest_list.dat"), i = 0; i < touchCount; i += 2) {
                final String partName = NativeUImanager.touchNames[i];
                final int eventIndex = i + 1;
                if (NativeUImanager.touchNames[eventIndex].equals("DOWN")) {
                    // Hit parts item1_hit to item5_hit map to rows 0-4; a row past the end of the
                    // list is ignored.
                    for (int j = 1; j < 6; ++j) {
                        if (partName.equals("item" + j + "_hit")) {
                            final int row = j - 1;
                            if (this.scrollOffset + row < this.items.size()) {
                                ISFramework.moveToPart(i);
                                this.selectedIndex = row + this.scrollOffset;
                            }
                        }
                    }
                    if (partName.equals("scrollarea_hit")) {
                        this.dragY = NativeUImanager.touchPositions[eventIndex];
                    }
                    // The take, throw and detail buttons all need a selection, so without one the
                    // rest of this DOWN event is skipped.
                    if (this.selectedIndex == -1) {
                        continue;
                    }
                    final PlanterObject planterObject = (PlanterObject) this.items.get(this.selectedIndex);
                    final ShopItem shopItem = new ShopItem(NativeConnection.getItemData(planterObject.getCount()));
                    if (partName.equals("iw_use_hit0")) {
                        if (shopItem.isBound()) {
                            return;
                        }
                        if (planterObject.getQuantity() == 0) {
                            return;
                        }
                        // When the inventory is full, a message is shown instead of the confirm
                        // dialog and the selection is dropped.
                        if (ItemInventory.getInstance().getItemCount() == ItemInventory.getInstance().getCapacity()) {
                            this.scrollUi.setupMessage(new String[] { "", ISFramework.getString("harvest_menu_item_full") }, ISFramework.getString("ok"));
                            this.selectedIndex = -1;
                            return;
                        }
                        this.scrollUi.setupInputDialog(new String[] { "\uff1c" + shopItem.getRefinedName() + "\uff1e", ISFramework.getString("harvest_item_get_check") }, ISFramework.getString("yes"), ISFramework.getString("no"));
                        // refreshList acts on this value once the dialog finishes with result 0.
                        this.pendingAction = 2;
                        ISFramework.moveToPart(i);
                    }
                    else if (partName.equals("iw_use_hit1")) {
                        if (shopItem.isBound()) {
                            return;
                        }
                        if (planterObject.getQuantity() == 0) {
                            return;
                        }
                        this.scrollUi.setupInputDialog(new String[] { "\uff1c" + shopItem.getRefinedName() + "\uff1e", ISFramework.getString("harvest_item_throw_check") }, ISFramework.getString("yes"), ISFramework.getString("no"));
                        this.pendingAction = 1;
                        ISFramework.moveToPart(i);
                    }
                    else {
                        // The detail toggle works only when GameConfig.itemDetailMode is 1.
                        if (!partName.equals("iw_desc_hit") || GameConfig.itemDetailMode != 1) {
                            continue;
                        }
                        this.pendingUse = !this.pendingUse;
                    }
                }
                else {
                    if (!NativeUImanager.touchNames[eventIndex].equals("MOVE") || !partName.equals("scrollarea_hit") || this.items.size() == 0) {
                        continue;
                    }
                    // A positive delta means the finger moved up, which scrolls forward. Example:
                    // with scrollStep 40, dragY 300 and a touch at 215, the delta is 85, steps is
                    // 2, and dragY becomes 220, so 5 pixels carry over.
                    final int dragDelta = this.dragY - NativeUImanager.touchPositions[eventIndex];
                    final int scrollStep = this.scrollStep;
                    final int steps = dragDelta / scrollStep;
                    this.dragY -= scrollStep * steps;
                    if (steps == 0) {
                        continue;
                    }
                    // Clamps the new offset to 0..size-5. Example: with 12 items, offset 6 and 3
                    // steps, min(9, 7) gives 7; with 3 items the upper bound is -2, so the result
                    // is 0.
                    final int max = Math.max(Math.min(steps + this.scrollOffset, this.items.size() - 5), 0);
                    if (this.scrollOffset == max) {
                        continue;
                    }
                    this.scrollOffset = max;
                    // Maps the offset onto a 140-pixel track; offset 7 of 12 items puts the bar at
                    // 81.
                    this.scrollBarY = this.scrollOffset * 140 / this.items.size();
                    this.scrollBarDirty = true;
                }
            }
        }
    }
    
    public void unload() {
        NativeUImanager.deleteSsaFile("/ui/island/island_cultivation_harvest_list.dat");
    }
    
    public void draw() {
        NativeUImanager.drawSsaOne("/ui/island/island_cultivation_harvest_list.dat");
        GlTextRenderer.setTextColor(-1);
        GlTextRenderer.setFontSize(this.rowHeight);
        final String topic = ISFramework.getString("harvest_topic");
        final int[] topicPosition = this.topicPosition;
        GlTextRenderer.drawTextCentered(topic, topicPosition[0], topicPosition[1]);
        final int size = this.items.size();
        if (size == 0) {
            // An empty list shows its message only when GameConfig.noHarvestMessageMode is 1.
            if (GameConfig.noHarvestMessageMode == 1) {
                GlTextRenderer.setTextColor(-6515564);
                final String noHarvestText = ISFramework.getString("no_harvest");
                final int[] firstSlot = this.slotPositions[0];
                GlTextRenderer.drawText(noHarvestText, firstSlot[0], firstSlot[1]);
            }
        }
        else {
            int row = 0;
            // Draws at most five rows, starting at scrollOffset.
            while (row + this.scrollOffset < size && row < 5) {
                final PlanterObject planterObject = (PlanterObject) this.items.get(row + this.scrollOffset);
                final ShopItem shopItem = new ShopItem(NativeConnection.getItemData(planterObject.getCount()));
                if (shopItem.isUpdated()) {
                    GlTextRenderer.setTextColor(-3644316);
                }
                else {
                    GlTextRenderer.setTextColor(-6515564);
                }
                if (this.selectedIndex == this.scrollOffset + row) {
                    final int[] partsPosition = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_harvest_list.dat", "iw_desc_str");
                    final String[] comments = shopItem.getComments();
                    // In detail mode 1, the last description line is overwritten with the
                    // "three_dot" string.
                    if (GameConfig.itemDetailMode == 1) {
                        comments[comments.length - 1] = ISFramework.getString("three_dot");
                    }
                    GlTextRenderer.setTextColor(-1);
                    // Lays out description lines in pairs: even indices are left-aligned at the
                    // part's left edge, odd ones are right-aligned to its right edge (index 2),
                    // and pair i/2 sits on its own line. The loop stops after index 5, so at most
                    // three lines are drawn.
                    for (int i = 0; i < comments.length; ++i) {
                        int textX;
                        if (i % 2 == 0) {
                            textX = partsPosition[0];
                        }
                        else {
                            final int rightEdge = partsPosition[2];
                            textX = (int)(rightEdge - GlTextRenderer.measureTextWidth(comments[i]));
                        }
                        GlTextRenderer.drawText(comments[i], textX, partsPosition[1] + i / 2 * this.rowHeight);
                        if (i >= 5) {
                            break;
                        }
                    }
                    // The color set here also applies to the selected row's name and quantity,
                    // drawn just below.
                    if (shopItem.isUpdated()) {
                        GlTextRenderer.setTextColor(-39786);
                    }
                    else {
                        GlTextRenderer.setTextColor(-1);
                    }
                }
                // Each row uses two consecutive slots: name at row*2 and quantity at row*2+1.
                final int slotIndex = row * 2;
                final String refinedName = shopItem.getRefinedName();
                final int[] nameSlot = this.slotPositions[slotIndex];
                GlTextRenderer.drawText(refinedName, nameSlot[0], nameSlot[1]);
                final String quantityText = String.format("%1$5d", planterObject.getQuantity());
                final int[] quantitySlot = this.slotPositions[slotIndex + 1];
                GlTextRenderer.drawText(quantityText, quantitySlot[0], quantitySlot[1]);
                ++row;
            }
        }
        // The take and throw labels are drawn in white (-1) only when an item is selected.
        if (this.selectedIndex != -1) {
            GlTextRenderer.setTextColor(-1);
        }
        else {
            GlTextRenderer.setTextColor(-8947849);
        }
        final String getLabel = ISFramework.getString("harvest_item_get");
        final int[] getSlot = this.slotPositions[11];
        GlTextRenderer.drawText(getLabel, getSlot[0], getSlot[1]);
        final String throwLabel = ISFramework.getString("harvest_item_throw");
        final int[] throwSlot = this.slotPositions[12];
        GlTextRenderer.drawText(throwLabel, throwSlot[0], throwSlot[1]);
        GlTextRenderer.setTextColor(-1);
        // Shows the current count against a fixed maximum of 30.
        final String countText = String.format("%1$4d", size);
        final int[] countSlot = this.slotPositions[13];
        GlTextRenderer.drawTextCentered(countText, countSlot[0], countSlot[1]);
        final int[] slashSlot = this.slotPositions[14];
        GlTextRenderer.drawText("/", slashSlot[0], slashSlot[1]);
        final String maxText = String.format("%1$4d", 30);
        final int[] maxSlot = this.slotPositions[15];
        GlTextRenderer.drawTextCentered(maxText, maxSlot[0], maxSlot[1]);
        if (this.pendingUse) {
            // Safe to index because pendingUse is only switched on in handleInput after a
            // selection exists.
            final ShopItem selectedItem = new ShopItem(NativeConnection.getItemData(((PlanterObject) this.items.get(this.selectedIndex)).getCount()));
            ShopDialog.getInstance().drawShopDialog(selectedItem);
        }
        this.scrollUi.draw();
    }
    
    public void load() {
        // The layout must be loaded and set to frame 1 before any getPartsPosition lookup below.
        NativeUImanager.loadSsaFileB(ReportConfig.reportDir, "/ui/island/island_cultivation_harvest_list.dat", HarvestListScreen.partsFiles[0], 1.0f);
        NativeUImanager.AddBmpFile(ReportConfig.reportDir, "/ui/island/island_cultivation_harvest_list.dat", HarvestListScreen.partsFiles[1]);
        NativeUImanager.gotoFrame("/ui/island/island_cultivation_harvest_list.dat", 1);
        this.slotPositions = new int[16][2];
        final int[][] partPositions = new int[16][4];
        partPositions[0] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_harvest_list.dat", "item1_name_str");
        partPositions[1] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_harvest_list.dat", "item1_qty_str");
        partPositions[2] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_harvest_list.dat", "item2_name_str");
        partPositions[3] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_harvest_list.dat", "item2_qty_str");
        partPositions[4] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_harvest_list.dat", "item3_name_str");
        partPositions[5] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_harvest_list.dat", "item3_qty_str");
        partPositions[6] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_harvest_list.dat", "item4_name_str");
        partPositions[7] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_harvest_list.dat", "item4_qty_str");
        partPositions[8] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_harvest_list.dat", "item5_name_str");
        partPositions[9] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_harvest_list.dat", "item5_qty_str");
        partPositions[10] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_harvest_list.dat", "iw_desc_str");
        partPositions[11] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_harvest_list.dat", "iw_use_str0");
        partPositions[12] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_harvest_list.dat", "iw_use_str1");
        partPositions[13] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_harvest_list.dat", "iw_item_num");
        partPositions[14] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_harvest_list.dat", "iw_item_slash");
        partPositions[15] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_harvest_list.dat", "iw_item_max");
        // Part positions are used as left, top, right, bottom, so index 3 minus index 1 gives the
        // row height.
        this.rowHeight = partPositions[0][3] - partPositions[0][1];
        for (int i = 0; i < this.slotPositions.length; ++i) {
            this.slotPositions[i][0] = partPositions[i][0];
            this.slotPositions[i][1] = partPositions[i][1];
        }
        this.topicPosition = new int[4];
        this.topicPosition = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_harvest_list.dat", "page_center");
        this.selectedIndex = -1;
        final int[] partsPosition = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_harvest_list.dat", "item1_hit");
        this.scrollStep = Math.abs(NativeUImanager.getPartsPosition("/ui/island/island_cultivation_harvest_list.dat", "item2_hit")[1] - partsPosition[1]);
        this.lastSize = 0;
        this.scrollBarY = 84;
        this.scrollOffset = 0;
        // All three scroll-bar parts start at zero height and stay hidden until refreshList sees
        // more than five items.
        NativeUImanager.changeScale("/ui/island/island_cultivation_harvest_list.dat", "iw_scroll_top", 1.0f, 0.0f);
        NativeUImanager.changeScale("/ui/island/island_cultivation_harvest_list.dat", "iw_scroll_ber", 1.0f, 0.0f);
        NativeUImanager.changeScale("/ui/island/island_cultivation_harvest_list.dat", "iw_scroll_end", 1.0f, 0.0f);
        (this.scrollUi = new DialogWidget()).loadResources();
        this.scrollUi.reset();
        this.items = CultivationManager.getInstance().getHarvestItems();
        this.pendingAction = 0;
        this.pendingUse = false;
    }
    
    public void update() {
        // While the dialog is shown it takes every touch, so the list cannot change selection
        // under an open confirmation.
        if (this.scrollUi.isShown()) {
            this.scrollUi.processTouch();
        }
        else {
            this.handleInput();
        }
    }
    
    public void refreshList() {
        // A finished dialog with result 0 and a pending action sends the selected entry's count,
        // quantity and action to NativeConnection. It then removes that entry from the manager's
        // harvest list and clears both the selection and the action.
        if (this.scrollUi.isFinished() && this.scrollUi.getResult() == 0 && this.pendingAction != 0) {
            NativeConnection.setHarvestListUpdate(((PlanterObject) this.items.get(this.selectedIndex)).getCount(), ((PlanterObject) this.items.get(this.selectedIndex)).getQuantity(), this.pendingAction);
            CultivationManager.getInstance().getHarvestItems().remove(this.selectedIndex);
            this.selectedIndex = -1;
            this.pendingAction = 0;
        }
        else if (this.scrollUi.isFinished()) {
            this.scrollUi.getResult();
            this.pendingAction = 0;
        }
        this.scrollUi.update();
        final int size = this.items.size();
        // Runs only when the size changes. Above five items, the bar height scale is 50/size (10
        // items gives 5.0), and the offset moves back one row to follow the removal. At five or
        // fewer, the bar is hidden and the offset resets to 0.
        if (size != this.lastSize) {
            if (size > 5) {
                final float barScale = 50.0f / size;
                if (this.scrollOffset > 0) {
                    --this.scrollOffset;
                }
                NativeUImanager.changeScale("/ui/island/island_cultivation_harvest_list.dat", "iw_scroll_ber", 1.0f, barScale);
                this.scrollBarY = this.scrollOffset * 140 / size;
                this.lastSize = size;
                this.scrollBarDirty = true;
            }
            else {
                NativeUImanager.changePosition("/ui/island/island_cultivation_harvest_list.dat", "iw_scroll_ber", 0, 0);
                NativeUImanager.changeScale("/ui/island/island_cultivation_harvest_list.dat", "iw_scroll_top", 1.0f, 0.0f);
                NativeUImanager.changeScale("/ui/island/island_cultivation_harvest_list.dat", "iw_scroll_ber", 1.0f, 0.0f);
                NativeUImanager.changeScale("/ui/island/island_cultivation_harvest_list.dat", "iw_scroll_end", 1.0f, 0.0f);
                this.scrollBarY = 0;
                this.scrollOffset = 0;
            }
        }
        // Moves the bar on a later refresh when handleInput changed scrollBarY.
        if (this.scrollBarDirty) {
            NativeUImanager.changePosition("/ui/island/island_cultivation_harvest_list.dat", "iw_scroll_ber", 0, this.scrollBarY);
            this.scrollBarDirty = false;
        }
    }
}
