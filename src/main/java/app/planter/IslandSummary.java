/*
 * Shows a scrollable list of planters that the player can pick from and then use. The list holds
 * those planters from CultivationManager whose flag is 1 or 3. The constructor only allocates the
 * position arrays. load must run before draw, handleTouch or update, because it reads every
 * on-screen position from the layout and fills items. handleTouch changes the selection, the view
 * start and the close flag. update turns those changes into scroll-bar scale and position calls,
 * using needsSSAupdate and itemCount_chk to hand changes from one call to the other. release
 * unloads the layout.
 */
package app.planter;

import app.config.GameConfig;
import app.config.ReportConfig;
import app.island.CameraControl;
import app.island.IslandItemStorage;
import app.island.IslandManager2;
import app.island.PlacementTimer;
import app.island.PlantManager;
import app.island2.IslandDetailScreen;
import app.player.PlayerActor;
import app.skill.ShopDialog;
import app.ui.GlTextRenderer;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import java.util.Vector;

public class IslandSummary {
	private static final int ITEM_HIT_COUNT = 5;
	private static final String ITEM_NAME_PART = "itemName";
	private static final String ITEM_HIT_PART = "itemHit";
	private static final String ISLAND_PLANTER_ITEM_LIST = "/ui/island/island_planter_item_list.dat";

	private int m_AnmNum;
	private int m_ItemMax;

	private Vector items;
	private int itemCount_chk;
	private int selectedSlotIndex;
	private int m_AnmObjY;
	private int m_ItemViewStart;
	private int m_DragYDiff;
	private final String itemListPath;
	private final String[] partsPaths;
	private int minDragStep;
	private boolean needsSSAupdate;
	private int m_ScrollBarY;
	private boolean m_bCloseFlg;
	private int[] pageCenter;
	private int[][] itemLabelPositions;
	private int[][] summaryLabelPositions;

	/**
	 * Rebuilds items from the planter list in its original order, keeping only planters whose flag
	 * is 1 or 3. The old vector is cleared before it is replaced, and draw and handleTouch index
	 * only into the new one.
	 */
	private void filterItems() {
		if (items != null) {
			items.clear();
		}
		items = new Vector();
		Vector craftTypes = new Vector();
		Vector planterObjs = CultivationManager.getInstance().getPlanterList();

		for (int i = 0; i < planterObjs.size(); i++) {
			PlanterObject planterObj = (PlanterObject)planterObjs.get(i);
			if (planterObj.getFlag() == 1 || planterObj.getFlag() == 3) {
				items.add((PlanterObject)planterObjs.get(i));
			}
		}
	}

	/**
	 * Unloads the layout file that load brought in.
	 */
	public void release()
	{
		NativeUImanager.deleteSsaFile(ISLAND_PLANTER_ITEM_LIST);
	}

	public void draw()
	{
		NativeUImanager.drawSsaOne(ISLAND_PLANTER_ITEM_LIST);

		// The font size is the height of the first item-name part, as measured in load.
		GlTextRenderer.setFontSize(this.m_AnmNum);
		GlTextRenderer.setTextColor(-1);
		String label = ISFramework.getString("planter_select_topic");
		GlTextRenderer.drawTextCentered(label, this.pageCenter[0], this.pageCenter[1]);

		int maxItem = this.items.size();

		// Draws at most five rows, starting at m_ItemViewStart, and stops early at the end of the
		// list. For example, with 7 items and a view start of 4, rows 0 to 2 show items 4, 5 and
		// 6.
		for (int i = 0; i < this.ITEM_HIT_COUNT; i++)
		{
			if (i + this.m_ItemViewStart >= maxItem) {
				break;
			}
			PlanterObject planterObj = (PlanterObject)this.items.get(this.m_ItemViewStart + i);

			// The selected item is drawn in color -1 and the other rows in the second color.
			if (this.selectedSlotIndex == this.m_ItemViewStart + i) {
				GlTextRenderer.setTextColor(-1);
			} else {
				GlTextRenderer.setTextColor(-8947849);
			}

			// A planter id of 0 is shown with the localized "empty" text instead of a label.
			if (planterObj.getPlanterId() != 0) {
				GlTextRenderer.drawText(planterObj.getLabel(), this.itemLabelPositions[i][0], this.itemLabelPositions[i][1]);
			} else {
				label = ISFramework.getString("planter_empty");
				GlTextRenderer.drawText(label, this.itemLabelPositions[i][0], this.itemLabelPositions[i][1]);
			}
		}

		// The use label stays in the second color until a row is selected. Row 5 of
		// itemLabelPositions holds the use-button center.
		if (this.selectedSlotIndex != -1)
			GlTextRenderer.setTextColor(-1);
		else {
			GlTextRenderer.setTextColor(-8947849);
		}
		label = ISFramework.getString("use");
		GlTextRenderer.drawTextCentered(label, this.itemLabelPositions[5][0], this.itemLabelPositions[5][1]);
		GlTextRenderer.setTextColor(-1);

		label = ISFramework.getString("seed_item_name");
		GlTextRenderer.drawTextRightAligned(label, this.summaryLabelPositions[0][0], this.summaryLabelPositions[0][1]);

		// The %2s format pads the colon to two characters, giving " :".
		label = String.format("%2s", new Object[] { ":" });
		GlTextRenderer.drawText(label, this.summaryLabelPositions[1][0], this.summaryLabelPositions[1][1]);

		// Shows the count of filtered planters, not the count of visible rows.
		label = String.format("%d", new Object[] { Integer.valueOf(maxItem) });
		GlTextRenderer.drawText(label, this.summaryLabelPositions[2][0], this.summaryLabelPositions[2][1]);

		if ((this.m_bCloseFlg) && (this.selectedSlotIndex < 0))
			this.m_bCloseFlg = false;
	}

	/**
	 * Loads the layout and its bitmap, moves the layout to frame 1, and only then reads the part
	 * positions. Each position array is used as left, top, right, bottom.
	 */
	public void load()
	{
		String dataDir = ReportConfig.reportDir;

		NativeUImanager.loadSsaFileB(dataDir, ISLAND_PLANTER_ITEM_LIST, this.partsPaths[0], 1.0F);

		NativeUImanager.AddBmpFile(dataDir, ISLAND_PLANTER_ITEM_LIST, this.partsPaths[1]);

		NativeUImanager.gotoFrame(ISLAND_PLANTER_ITEM_LIST, 1);

		// Rows 0 to 4 hold the item-name parts and row 5 holds the use-button center.
		int[][] offsets = new int[5 + 1][4];

		for (int i = 0; i < ITEM_HIT_COUNT; i++) {
			offsets[i] = NativeUImanager.getPartsPosition(ISLAND_PLANTER_ITEM_LIST, ITEM_NAME_PART + String.valueOf(i));
		}
		offsets[5] = NativeUImanager.getPartsPosition(ISLAND_PLANTER_ITEM_LIST, "iw_use_center");

		// Top 100 and bottom 124, for example, give a font size of 24.
		this.m_AnmNum = (offsets[0][3] - offsets[0][1]);

		for (int i = 0; i < this.itemLabelPositions.length; i++) {
			this.itemLabelPositions[i][0] = offsets[i][0];
			this.itemLabelPositions[i][1] = offsets[i][1];
		}

		offsets = new int[3][4];

		offsets[0] = NativeUImanager.getPartsPosition(ISLAND_PLANTER_ITEM_LIST, "iw_desc_str");
		offsets[1] = NativeUImanager.getPartsPosition(ISLAND_PLANTER_ITEM_LIST, "iw_colon_str");
		offsets[2] = NativeUImanager.getPartsPosition(ISLAND_PLANTER_ITEM_LIST, "iw_sum_center");

		this.m_ItemMax = (offsets[0][3] - offsets[0][1]);

		// The description label is drawn right-aligned, so it is given the part's right edge
		// instead of its left edge.
		this.summaryLabelPositions[0][0] = offsets[0][2];
		this.summaryLabelPositions[0][1] = offsets[0][1];
		for (int i = 1; i < offsets.length; i++) {
			this.summaryLabelPositions[i][0] = offsets[i][0];
			this.summaryLabelPositions[i][1] = offsets[i][1];
		}

		this.pageCenter = NativeUImanager.getPartsPosition(ISLAND_PLANTER_ITEM_LIST, "page_center");

		// Each load rebuilds the list and clears the selection.
		filterItems();
		this.selectedSlotIndex = -1;

		int[] hit0 = NativeUImanager.getPartsPosition(ISLAND_PLANTER_ITEM_LIST, ITEM_HIT_PART + "0");
		int[] hit1 = NativeUImanager.getPartsPosition(ISLAND_PLANTER_ITEM_LIST, ITEM_HIT_PART + "1");
		// One scroll step equals the vertical gap between the first two hit rows. For example,
		// tops at 200 and 260 make 60 drag units per item.
		this.minDragStep = Math.abs(hit1[1] - hit0[1]);

		// Resetting the recorded count makes the next update resize the scroll bar whenever the
		// list is not empty.
		this.itemCount_chk = 0;

		this.m_ScrollBarY = 84;
		this.m_ItemViewStart = 0;
		this.m_AnmObjY = 0;
		this.m_bCloseFlg = false;
	}

	/**
	 * While the close flag is set, only the dialog's close hit is checked. Otherwise touchNames is
	 * read in pairs: a part name, then its action.
	 */
	public void handleTouch()
	{
		if (this.m_bCloseFlg) {
			if (ShopDialog.getInstance().checkCloseHit()) {
				this.m_bCloseFlg = false;
			}
		}
		else {
			int touchCount = NativeUImanager.updateTouchParts(ISLAND_PLANTER_ITEM_LIST);

			for (int i = 0; i < touchCount; i += 2) {
				String elementName = NativeUImanager.touchNames[i];

				if (NativeUImanager.touchNames[(i + 1)].equals("DOWN")) {
					// j runs from 1 to 5 and maps to itemHit0 through itemHit4. A hit selects a
					// row only if the row maps to an existing item. For example, with a view start
					// of 3, itemHit1 selects index 4.
					for (int j = 1; j < 6; j++) {
						if ((elementName.equals(ITEM_HIT_PART + (j - 1))) &&
								(this.m_ItemViewStart + (j - 1) < this.items.size())) {
							ISFramework.moveToPart(i);
							this.selectedSlotIndex = (j - 1 + this.m_ItemViewStart);
						}
					}

					if (elementName.equals("scrollAreaHit")) {
						// Stores the position paired with this touch as the anchor for later MOVE
						// events.
						this.m_DragYDiff = NativeUImanager.touchPositions[(i + 1)];
					}

					if (this.selectedSlotIndex != -1)
						if (elementName.equals("iw_use_hit")) {
							// Stores the selected planter's slot, then uses the item and switches
							// the island modes and frames. It then places a new object at the
							// player's position, points the camera at that object and reloads the
							// plants.
							CultivationManager.getInstance().setSelectedPlanter(((PlanterObject)this.items.get(this.selectedSlotIndex)).getSlot());

							IslandItemStorage.getInstance().useItemOnIsland(55056);
							ISFramework.moveToPart(i);
							IslandManager2.getInstance().setMode(1);
							IslandManager2.getInstance().setSubMode(1);
							IslandDetailScreen.gotoDetailFrame(2);

							// Frame 6 is checked first, so it wins when both config flags are 1.
							// Frame 3 is the fallback.
							if (GameConfig.useSelectFrame6 == 1)
								PlacementTimer.gotoSelectFrame(6);
							else if (GameConfig.useSelectFrame4 == 1) {
								PlacementTimer.gotoSelectFrame(4);
							}
							else {
								PlacementTimer.gotoSelectFrame(3);
							}

							int objIdx = IslandManager2.getInstance().placeNewObject(PlayerActor.getInstance2().getPosition());
							CameraControl.getMode().setTarget(2, objIdx);
							PlantManager.getInstance().reload();

							IslandDetailScreen.setPendingMode(4);
						}
						else if ((elementName.equals("iw_desc_hit")) && (GameConfig.itemDescEnabled == 1)) {
							ISFramework.moveToPart(i);
							// Toggles the close flag. While the flag is set, touches go only to
							// the close check.
							this.m_bCloseFlg = (!this.m_bCloseFlg);
						}
				}
				else if (NativeUImanager.touchNames[(i + 1)].equals("MOVE"))
				{
					// A drag scrolls only on the scroll area and only when the list is not empty.
					if ((!elementName.equals("scrollAreaHit")) || (this.items.size() == 0))
						continue;
					// Integer division truncates the drag to whole steps, and the anchor moves
					// only by the steps used, so the remainder carries over. For example, with a
					// step of 60, an anchor of 500 and a current position of 370, diff is 130.
					// That gives 2 steps and a new anchor of 380.
					int diff = this.m_DragYDiff - NativeUImanager.touchPositions[(i + 1)];

					int stepCount = diff / this.minDragStep;
					this.m_DragYDiff -= this.minDragStep * stepCount;
					if (stepCount == 0) {
						continue;
					}
					int idx = this.m_ItemViewStart + stepCount;
					// Clamps the view start to the range 0 to size minus 5. With 8 items the
					// highest start is 3. With fewer than five items the minimum is negative and
					// the max call lifts it back to 0.
					idx = Math.min(idx, this.items.size() - 5);
					idx = Math.max(idx, 0);
					if (this.m_ItemViewStart == idx) {
						continue;
					}
					this.m_ItemViewStart = idx;

					// Maps the view start onto a 140-unit track, so a start of 3 out of 12 items
					// gives 35. The layout is moved later, in update.
					this.m_ScrollBarY = (this.m_ItemViewStart * 140 / this.items.size());
					this.needsSSAupdate = true;
				}
			}
		}
	}

	/**
	 * Reconfigures the scroll bar only when the item count differs from the last recorded count.
	 */
	public void update()
	{
		int itemCount = this.items.size();

		if (itemCount != this.itemCount_chk)
		{
			if (itemCount > 5) {
				// The bar shrinks as the list grows: 10 items give a scale of 5.0.
				float scaleY = 50.0F / itemCount;
				if (this.m_ItemViewStart > 0) {
					this.m_ItemViewStart -= 1;
				}
				NativeUImanager.changeScale(ISLAND_PLANTER_ITEM_LIST, "iw_scroll_ber", 1.0F, scaleY);

				this.m_ScrollBarY = (this.m_ItemViewStart * 140 / itemCount);
				// Only this branch records the count. While the list holds five or fewer items and
				// differs from the recorded count, the hide branch runs again on each call.
				this.itemCount_chk = itemCount;
				this.needsSSAupdate = true;
			} else {
				NativeUImanager.changePosition(ISLAND_PLANTER_ITEM_LIST, "iw_scroll_ber", 0, 0);
				NativeUImanager.changeScale(ISLAND_PLANTER_ITEM_LIST, "iw_scroll_top", 1.0F, 0.0F);
				NativeUImanager.changeScale(ISLAND_PLANTER_ITEM_LIST, "iw_scroll_ber", 1.0F, 0.0F);
				NativeUImanager.changeScale(ISLAND_PLANTER_ITEM_LIST, "iw_scroll_end", 1.0F, 0.0F);
				this.m_ScrollBarY = 0;
				this.m_ItemViewStart = 0;
			}
		}

		// Applies a pending bar offset once and then clears the request.
		if (this.needsSSAupdate) {
			NativeUImanager.changePosition(ISLAND_PLANTER_ITEM_LIST, "iw_scroll_ber", 0, this.m_ScrollBarY);
			this.needsSSAupdate = false;
		}
	}

	/**
	 * itemLabelPositions holds five rows plus the use button. summaryLabelPositions holds the
	 * description, colon and count labels. load fills both.
	 */
	public IslandSummary()
	{
		this.itemListPath = "/ui/island/island_planter_item_list.dat";

		this.partsPaths = new String[]{ "/ui/parts01.dat", "/ui/parts_icon01.dat" };

		this.minDragStep = 0;

		this.m_ItemViewStart = 0;
		this.needsSSAupdate = false;

		this.m_ScrollBarY = 84;
		this.m_bCloseFlg = false;

		this.pageCenter = new int[4];

		this.itemLabelPositions = new int[6][2];

		this.summaryLabelPositions = new int[3][2];
	}
}
