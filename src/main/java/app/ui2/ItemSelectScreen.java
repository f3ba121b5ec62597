/*
 * Runs an item-picking screen on one layout file. init loads the layout and icon bitmaps, caches
 * part positions and builds the confirm dialog and scroll list. Each frame the caller draws with
 * draw, polls touches with pollResult and checks hasSelection, which also advances the dialog and
 * scroll state. Touches pick a tab, which refetches the list, select or confirm a row, page the
 * description, or return a button code. Confirming opens a yes/no dialog or a count entry on
 * listScreen, and its result sets the count on selectedItem; release unloads the layout.
 */
package app.ui2;

import app.config.GameConfig;
import app.config.ReportConfig;
import app.skill.ItemInventory;
import app.skill.ShopDialog;
import app.skill.ShopItem;
import app.ui.GlTextRenderer;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import app.renbetra.ScriptManager;

import java.util.Vector;

// Item selection screen: category tabs, a scrolling item list, a two-page
// description pane and append / remove / back buttons.
public class ItemSelectScreen {

	/**
	 * Layout file chosen once at class load from the layout variant; every native call and the
	 * scroll view on this screen name it.
	 */
	private static final String[] mailItemFile = new String[]{GameConfig.layoutVariant == 1 ? "/ui/mail_item2.dat" : "/ui/mail_item.dat"};




	/**
	 * Index 0 is the base parts of the layout load in init, and 1 and 2 are attached to it as
	 * extra bitmaps.
	 */
	private static final String[] partsFiles = new String[]{"/ui/parts01.dat", "/ui/item_icon.dat", "/ui/parts_icon01.dat"};




	/**
	 * Tab hit parts in the order of sort modes 0 to 4, matched against touched part names in
	 * handleTouchEventLegacy.
	 */
	private static final String[] tabHitNames = new String[]{"sw_recovery_hit", "sw_consume_hit", "sw_collect_hit", "sw_equip_hit", "sw_ore_hit"};



	private static final String[] descHitNames = new String[]{"iw_desc_hit"};
	private static final String[] buttonHitNames = new String[]{"button_hit0", "button_hit1", "button_hit2"};

	/**
	 * Tab, name, quantity and button name arrays line up by index with the position arrays filled
	 * in init; when drawing, only row 0 of the name and quantity positions is used, shifted down
	 * by the row index.
	 */
	private static final String[] tabCenterNames = new String[]{"sw_recovery_center", "sw_consume_center", "sw_collect_center", "sw_equip_center", "sw_ore_center"};

	private static final String[] itemNameNames = new String[]{"item1_name_str", "item2_name_str", "item3_name_str", "item4_name_str", "item5_name_str"};
	private static final String[] itemQtyNames = new String[]{"item1_qty_str0", "item2_qty_str0", "item3_qty_str0", "item4_qty_str0", "item5_qty_str0"};

	private static final String[] descNames = new String[]{"iw_desc_str"};

	private static final String[] buttonCenterNames = new String[]{"button_center0", "button_center1", "button_center2"};
	private static final String[] tabTitleKeys = new String[]{"item_heal", "item_use", "item_collection", "item_equip", "item_crystal"};
	private static final String[] buttonKeys = new String[]{"itemselect_append", "itemselect_remove", "back"};

	/**
	 * Rows visible in the scroll view; reset paints one row beyond this so a row partly scrolled
	 * into view is still drawn.
	 */
	private static final int visibleRows = GameConfig.layoutVariant == 1 ? 6 : 5;

	private DialogWidget listScreen;
	private ScrollPanel scrollView = new ScrollPanel();

	/**
	 * partsHitPos holds tab centers; itemQtyPos and buttonPos hold the right edge and top of their
	 * parts; descPos row 0 is the description's left and top, row 1 its right and top.
	 */
	private int[][] partsHitPos;
	private int[][] itemNamePos;
	private int[][] itemQtyPos;
	private int[][] descPos;
	private int[][] buttonPos;

	/**
	 * tabIndex is the tab shown and sortMode the tab passed to the inventory filter; selectedIndex
	 * is -1 with no selection, subPage 0 or 1 picks comments or info lines, and pendingSelect
	 * marks the shop popup as open.
	 */
	private int tabIndex;
	private int sortMode;
	private int rowHeight;
	private int selectedIndex;
	private int subPage;
	private boolean dirty;
	private boolean pendingSelect = false;
	private ShopItem selectedItem;
	private int mode;
	private Vector itemList;

	/**
	 * Needs selectedIndex to be a valid row. A non-plain item gets a yes/no confirmation; a plain
	 * item gets a count entry from 1 to its displayed slots, read back by loadResources.
	 */
	private void confirmSelection() {
		ShopItem item = (ShopItem)this.itemList.get(this.selectedIndex);
		if (!item.isPlainItem()) {
			this.listScreen.setupInputDialog(new String[]{item.getRefinedName() + ISFramework.getString("setuzoku_wo"), ISFramework.getString("itemselect_append_ok"), ""}, ISFramework.getString("yes"), ISFramework.getString("no"));
		} else {
			this.listScreen.setupCounterAlt(ISFramework.getString("itemselect_input_num"), ISFramework.getString("complet"), ISFramework.getString("cancel"), 1, item.getDisplayedSlots());
		}

	}

	/**
	 * A count of 0 or above the displayed slots falls back to 1: with 3 slots, 5 gives 1 while 2
	 * stays 2.
	 */
	private void setQuantity(int quantity) {
		if (quantity != 0 && quantity <= this.selectedItem.getDisplayedSlots()) {
			this.selectedItem.setCount(quantity);
		} else {
			this.selectedItem.setCount(1);
		}

		this.dirty = true;
	}

	protected void onStart() {
		this.onStop();
	}

	public void onStop() {
		NativeUImanager.deleteSsaFile(mailItemFile[0]);
	}

	/**
	 * Paints the screen through reset first, then the dialog, so the dialog sits on top.
	 */
	public void draw() {
		this.reset();
		this.listScreen.draw();
	}

	/**
	 * Must run before draw, pollResult or hasSelection, since it creates listScreen and fills
	 * itemList through selectTab.
	 */
	public void init(int mode) {
        this.partsHitPos = new int[tabCenterNames.length][2];
        this.itemNamePos = new int[itemNameNames.length][2];
        this.itemQtyPos = new int[itemQtyNames.length][2];
        this.descPos = new int[2][2];
        this.buttonPos = new int[buttonCenterNames.length][2];
        this.selectedItem = new ShopItem();
        this.dirty = false;
        this.subPage = 0;
        this.selectedIndex = -1;
        // The two icon bitmaps are attached to the layout before any part position is read from
        // it.
        NativeUImanager.loadSsaFileB(ReportConfig.reportDir, mailItemFile[0], partsFiles[0], 1.0F);
        NativeUImanager.AddBmpFile(ReportConfig.reportDir, mailItemFile[0], partsFiles[1]);
        NativeUImanager.AddBmpFile(ReportConfig.reportDir, mailItemFile[0], partsFiles[2]);
        NativeUImanager.gotoFrame(mailItemFile[0], 1);
        int[] bounds = new int[4];

        int i;
        for(i = 0; i < tabCenterNames.length; ++i) {
            bounds = NativeUImanager.getPartsPosition(mailItemFile[0], tabCenterNames[i]);
            this.partsHitPos[i][0] = bounds[0];
            this.partsHitPos[i][1] = bounds[1];
        }

        // All text height comes from the last tab center part (bottom minus top), because bounds
        // still holds that part after the loop.
        this.rowHeight = bounds[3] - bounds[1];

        for(i = 0; i < itemNameNames.length; ++i) {
            bounds = NativeUImanager.getPartsPosition(mailItemFile[0], itemNameNames[i]);
            this.itemNamePos[i][0] = bounds[0];
            this.itemNamePos[i][1] = bounds[1];
        }

        for(i = 0; i < itemQtyNames.length; ++i) {
            bounds = NativeUImanager.getPartsPosition(mailItemFile[0], itemQtyNames[i]);
            // Quantities are drawn right aligned, so the part's right edge is kept.
            this.itemQtyPos[i][0] = bounds[2];
            this.itemQtyPos[i][1] = bounds[1];
        }

        bounds = NativeUImanager.getPartsPosition(mailItemFile[0], descNames[0]);
        this.descPos[0][0] = bounds[0];
        this.descPos[0][1] = bounds[1];
        this.descPos[1][0] = bounds[2];
        this.descPos[1][1] = bounds[1];

        for(i = 0; i < buttonCenterNames.length; ++i) {
            bounds = NativeUImanager.getPartsPosition(mailItemFile[0], buttonCenterNames[i]);
            this.buttonPos[i][0] = bounds[2];
            this.buttonPos[i][1] = bounds[1];
        }

        // Starts on tab 0, which loads its list and clears the selection.
        this.sortMode = 0;
        this.selectTab(this.sortMode);
        this.mode = mode;
        this.listScreen = new DialogWidget();
        this.listScreen.loadResources();
        this.listScreen.reset();
        // The scroll view takes its area, viewport, row size, bar and holder from parts of this
        // layout and reports touches in TOUCH_UP mode.
        this.scrollView.setParts(mailItemFile[0], "scrollarea_hit", "viewport", "singlesize", "scroll_ber", "scroll_holder", "bar_hit");
        this.scrollView.setup(visibleRows, ScrollPanel.TouchMode.TOUCH_UP);
        this.pendingSelect = false;
    }

	/**
	 * Draws the whole screen each frame: layout, tab title, visible rows clipped to the viewport,
	 * the selected item's description page, button labels, the inventory count and, when open, the
	 * shop popup.
	 */
	public void reset() {
		NativeUImanager.drawSsaOne(mailItemFile[0]);
		GlTextRenderer.setTextColor(-1);
		GlTextRenderer.setFontSize(this.rowHeight);
		if (this.tabIndex < tabTitleKeys.length) {
			String tabTitle = ISFramework.getString(tabTitleKeys[this.tabIndex]);
			GlTextRenderer.drawTextCentered(tabTitle, this.partsHitPos[this.tabIndex][0], this.partsHitPos[this.tabIndex][1]);
		}

		int[] origin = this.scrollView.getPartBounds();
		int[] viewportRect = this.scrollView.getViewBounds();
		int scrollOffset = this.scrollView.getScrollOffset();
		int rowHeight = this.scrollView.getItemSize();
		int itemCount = this.itemList.size();
		int startIndex = this.scrollView.getScrollIndex();
		// From the first visible index through visibleRows + 1 rows, capped at the list size:
		// start 3 with 5 rows and 20 items covers indices 3 to 8.
		int endIndex = Math.min(startIndex + visibleRows + 1, itemCount);

		GlTextRenderer.setupViewportRect(viewportRect);


		for(int currentIndex = startIndex; currentIndex < endIndex; ++currentIndex) {
			ShopItem currentItem = (ShopItem)itemList.get(currentIndex);
			int namePosX = -8947849;
			if (this.selectedIndex == currentIndex) {
				namePosX = -1;
			}

			GlTextRenderer.setTextColor(namePosX);
			namePosX = this.itemNamePos[0][0] - origin[0];
			// Row y is the first name slot's offset plus index times row height minus the scroll
			// offset, so rows rise as the view scrolls: offset 10, row height 30 and scroll 45 put
			// index 2 at 10+60-45 = 25.
			int namePosY = this.itemNamePos[0][1] - origin[1] + currentIndex * rowHeight - scrollOffset;
			// Style 1 draws the selected row's markers and quantity once more, offset 2 pixels
			// right and down, before the normal text; other styles let the item draw its own
			// label.
			if (GameConfig.itemTextStyle == 1) {
				if (currentItem != null) {
					if (currentIndex == this.selectedIndex) {
						GlTextRenderer.setTextColor(-1);
						currentItem.drawMarkers(namePosX + 2, namePosY + 2);
						String qty = "" + currentItem.getDisplayedSlots();
						GlTextRenderer.drawTextRightAligned(qty, this.itemQtyPos[0][0] - origin[0] + 2, this.itemQtyPos[0][1] - origin[1] + currentIndex * rowHeight - scrollOffset + 2);
					}

					GlTextRenderer.setTextColor(currentItem.getNameColor());
					currentItem.drawMarkers(namePosX, namePosY);
					GlTextRenderer.setTextColor(-1);
				}
			} else {
				currentItem.drawNameLabel(namePosX, namePosY);
			}

			int qtyPosX = this.itemQtyPos[0][0] - origin[0];
			int qtyPosY = this.itemQtyPos[0][1] - origin[1] + currentIndex * rowHeight - scrollOffset;
			GlTextRenderer.drawTextRightAligned("" + currentItem.getDisplayedSlots(), qtyPosX, qtyPosY);
		}

		GlTextRenderer.refreshLayout();
		String[] lines;
		if (this.selectedIndex > -1) {
			ShopItem currentItem = (ShopItem)itemList.get(this.selectedIndex);
			GlTextRenderer.setTextColor(-1);
			if (this.subPage == 0) {
				lines = currentItem.getComments();
			} else {
				lines = currentItem.getInfoLines();
			}

			// In popup mode the last line and the page marker both show the ellipsis string,
			// because touching the description then opens the popup instead of turning the page.
			if (GameConfig.detailPopupMode == 1) {
				lines[lines.length - 1] = ISFramework.getString("three_dot");
			}

			// Needs at least six lines: even entries go left aligned and odd ones right aligned on
			// the same row, so entries 2 and 3 share the second row.
			for(int i = 0; i < 6; ++i) {
				if (i % 2 == 0) {
					GlTextRenderer.drawText(lines[i], this.descPos[0][0], this.descPos[0][1] + i / 2 * this.rowHeight);
				} else {
					GlTextRenderer.drawTextRightAligned(lines[i], this.descPos[1][0], this.descPos[1][1] + i / 2 * this.rowHeight);
				}
			}

			String pageText;
			if (GameConfig.detailPopupMode == 1) {
				pageText = ISFramework.getString("three_dot");
			} else {
				pageText = ISFramework.getString("switching") + String.valueOf(this.subPage + 1) + "/2";
			}

			// Right aligned to the description's right edge by subtracting the measured width, two
			// rows below its top.
			GlTextRenderer.drawText(pageText, this.descPos[1][0] - (int)GlTextRenderer.measureTextWidth(pageText), this.descPos[0][1] + this.rowHeight * 2);
			// The info page adds the star grade two and a half rows down at the description's left
			// edge; endIndex is reused to hold that x.
			if (this.subPage == 1) {
				endIndex = this.descPos[0][0];
				int starY = (int)((float)this.descPos[1][1] + (float)this.rowHeight * 2.5F);
				ScriptManager.getInstance().getState().drawStarGrade(currentItem.getStarRating(), endIndex, starY);
			}
		}

		// Append is drawn with color -1 only when a row is selected, remove only in mode 1, and
		// back always.
		if (this.selectedIndex > -1) {
			GlTextRenderer.setTextColor(-1);
		} else {
			GlTextRenderer.setTextColor(-8947849);
		}

		lines = buttonKeys;
		String okLabel = ISFramework.getString(lines[0]);
		GlTextRenderer.drawTextCentered(okLabel, this.buttonPos[0][0], this.buttonPos[0][1]);
		if (this.mode == 1) {
			GlTextRenderer.setTextColor(-1);
		} else {
			GlTextRenderer.setTextColor(-8947849);
		}

		String removeLabel = ISFramework.getString(lines[1]);
		GlTextRenderer.drawTextCentered(removeLabel, this.buttonPos[1][0], this.buttonPos[1][1]);
		GlTextRenderer.setTextColor(-1);
		String backLabel = ISFramework.getString(lines[2]);
		GlTextRenderer.drawTextCentered(backLabel, this.buttonPos[2][0], this.buttonPos[2][1]);
		GlTextRenderer.setTextColor(-1);
		String countText = ItemInventory.getInstance().getItemCount() + "/" + ItemInventory.getInstance().getCapacity();
		GlTextRenderer.drawTextCenteredAtPart(countText, mailItemFile[0], "item_possession_center");

		// The shop popup shows only while pendingSelect is set and a row is selected; otherwise
		// the flag is cleared here.
		if (this.pendingSelect && this.selectedIndex >= 0) {
			ShopItem item = (ShopItem)this.itemList.get(this.selectedIndex);
			ShopDialog.getInstance().drawShopDialog(item);
		} else {
			this.pendingSelect = false;
		}
	}

	/**
	 * When the dialog finished with result 0 it applies the count (phase 3 stores 1, other phases
	 * the entered number), resets the dialog and returns true; otherwise it advances the dialog,
	 * passes the list size to the scroll view and returns false.
	 */
	public boolean loadResources() {
		if (this.listScreen.isFinished() && this.listScreen.getResult() == 0) {
			if (this.listScreen.phase == 3) {
				this.setQuantity(0);
			} else {
				this.setQuantity(this.listScreen.getNumber());
			}

			this.listScreen.reset();
			return true;
		} else {
			this.listScreen.update();
			this.scrollView.onItemCountChanged(this.itemList.size());
			return false;
		}
	}

	/**
	 * Shows layout frame mode + 1, so tab 0 is frame 1, syncs with the native side, then refetches
	 * by sortMode rather than the argument; both callers here set sortMode to the same value
	 * first.
	 */
	public void selectTab(int mode) {
		NativeUImanager.gotoFrame(mailItemFile[0], mode + 1);
		NativeConnection.sync();
		this.itemList = ItemInventory.getInstance().getFilteredItems(this.sortMode, 499);
		this.selectedIndex = -1;
		this.tabIndex = mode;
	}

	public ShopItem update() {
		return this.selectedItem;
	}

	/**
	 * Returns 1 for back, 2 for remove, 0 otherwise. An open dialog, then an open shop popup, take
	 * the touch before the list and buttons see it.
	 */
	public int handleTouchEventLegacy() {
		if (this.listScreen.isShown()) {
			this.listScreen.processTouch();
			return 0;
		} else if (this.pendingSelect) {
			if (ShopDialog.getInstance().checkCloseHit()) {
				this.pendingSelect = false;
			}

			return 0;
		} else {
			this.scrollView.handleTouchFull(this.itemList.size());
			if (this.scrollView.isChanged()) {
				// A repeat count of 2 or more confirms the selected row; any other change only
				// moves the selection to the row the scroll view reports.
				if (this.scrollView.getRepeatCount() >= 2) {
					if (this.selectedIndex > -1) {
						this.confirmSelection();
						this.selectedItem = (ShopItem)this.itemList.get(this.selectedIndex);
					}
				} else {
					this.selectedIndex = this.scrollView.getSelectedIndex();
				}
			}

			// touchNames holds name and event pairs, so the loop steps by two and only DOWN events
			// act.
			int partCount = NativeUImanager.updateTouchParts(mailItemFile[0]);

			for(int i = 0; i < partCount; i += 2) {
				String partName = NativeUImanager.touchNames[i];
				String eventType = NativeUImanager.touchNames[i + 1];
				if (eventType.equals("DOWN")) {
					if (partName.equals(tabHitNames[0])) {
						this.sortMode = 0;
					} else if (partName.equals(tabHitNames[1])) {
						this.sortMode = 1;
					} else if (partName.equals(tabHitNames[2])) {
						this.sortMode = 2;
					} else if (partName.equals(tabHitNames[3])) {
						this.sortMode = 3;
					} else {
						// The fifth tab drops out of this block to set sortMode 4 and join the
						// shared reload below; a part matching nothing moves on to the next pair.
						if (!partName.equals(tabHitNames[4])) {
							if (partName.equals(descHitNames[0])) {
								if (GameConfig.detailPopupMode == 1) {
									this.pendingSelect = !this.pendingSelect;
								} else {
									this.subPage = (this.subPage + 1) % 2;
								}

								ISFramework.moveToPart(i);
								return 0;
							}

							if (partName.equals(buttonHitNames[0])) {
								if (this.selectedIndex > -1) {
									this.confirmSelection();
									this.selectedItem = (ShopItem)this.itemList.get(this.selectedIndex);
									ISFramework.moveToPart(i);
								}

								return 0;
							}

							if (partName.equals(buttonHitNames[1])) {
								// Remove is refused in mode 0.
								if (this.mode != 0) {
									ISFramework.moveToPart(i);
									return 2;
								}

								return 0;
							}

							if (partName.equals(buttonHitNames[2])) {
								ISFramework.moveToPart(i);
								return 1;
							}
							continue;
						}

						this.sortMode = 4;
					}

					// Switching tabs also resets the description page, the selection and the
					// scroll position.
					ISFramework.moveToPart(i);
					this.selectTab(this.sortMode);
					this.subPage = 0;
					this.selectedIndex = -1;
					this.scrollView.clearSelection();
					this.scrollView.reset();
					return 0;
				}
			}

			return 0;
		}
	}

	// The names the mail composer picks its attachment by: open in mode 0 (nothing attached) or
	// 1 (remove allowed), poll 1 for back and 2 for remove, and take the item once confirmed.
	public void open(int mode) {
		this.init(mode);
	}

	public int pollResult() {
		return this.handleTouchEventLegacy();
	}

	public boolean hasSelection() {
		return this.loadResources();
	}

	public ShopItem getSelectedItem() {
		return this.update();
	}

	public void release() {
		this.onStop();
	}
}
