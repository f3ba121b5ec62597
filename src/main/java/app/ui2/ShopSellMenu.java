/*
 * Runs a player shop's sell screen as a state machine. updateTouch copies this frame's touch hits
 * from the four shop UI files into the hit tables and hands them to the handler for the current
 * state; the handlers record any state change in nextState. update then reads finished text input
 * for the current state, commits nextState, and runs one-time entry actions such as setting target
 * animation frames or reloading the inventory list; it also moves each UI file to its target
 * frame. draw renders the panels for the committed state, and load must run before update or draw
 * because it sets the first state and creates the highlight rectangle. shopStock carries the
 * shelves, prices, funds and shop name, while itemList holds the inventory items of one category
 * for the pick list.
 */
package app.ui2;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import app.config.FrameTimer;
import app.config.ReportConfig;
import app.input.TextInput;
import app.player.PlayerActor;
import app.skill.ItemInventory;
import app.skill.ShopItem;
import app.ui.ColorPolygon;
import app.ui.GlTextRenderer;

import java.util.Vector;

public class ShopSellMenu {

  // ============================================================
  // State machine
  // ============================================================

  enum SellState {
    S_NONE,
    S_START,
    S_WAIT_LIST,
    S_SELECT_TOP,
    S_ITEM_MENU,
    /**
     * The S_ENTER_* states fill an empty shelf slot with an item from the inventory, and the
     * S_ITEM_* states change the price and quantity of an item already on the shelf.
     */
    S_ENTER_ITEM,
    S_ENTER_EDIT,
    /**
     * The *_WAIT states are entered after a confirmed listing and last a single update before
     * going back to S_ITEM_MENU.
     */
    S_ENTER_WAIT,
    S_ITEM_EDIT,
    S_EDIT_WAIT,
    /**
     * S_CANCEL_ITEM, S_RENEW and S_GET_MONEY are each left on the next update; only S_CANCEL_ITEM
     * is drawn, showing the shelf for that one frame.
     */
    S_CANCEL_ITEM,
    S_RENEW,
    S_GET_MONEY
  }

  // UI asset paths

  private static final String[] shopSsaFiles = {
    "/ui/myshop1.dat", "/ui/myshop2.dat",
    "/ui/myshop3.dat", "/ui/myshop4.dat"
  };

  /**
   * load passes entry 0 as the base for every shop and arrow file and adds entry 1 as a bitmap to
   * all of them; entry 2 goes only to shop file 1 and entry 3 only to shop file 3.
   */
  private static final String[] partsSsaFiles = {
    "/ui/parts01.dat", "/ui/parts_icon01.dat",
    "/ui/parts02.dat", "/ui/item_icon.dat"
  };

  /**
   * The two arrow animations are drawn only on the shelf in S_ITEM_MENU, where their time is
   * advanced by the frame delta and their position is taken from the shelf's anime_pos parts.
   */
  private static final String[] arrowSsaFiles = {
    "/ui/arrow_anime1.dat", "/ui/arrow_anime2.dat"
  };

  /**
   * Holds the last text returned by the price input; it is set to "0" when a new item is picked
   * for entry.
   */
  private String inputText;
  /**
   * Created in load and drawn over the shelf row of selectedStockItem, so drawShelf needs load to
   * have run first.
   */
  private ColorPolygon highlightRect;
  /**
   * Shelf shown and written to; it is drawn as a letter by adding 65 to it, so 0 appears as 'A'
   * and 1 as 'B'.
   */
  private int shelfIndex;

  // State
  private SellState state;
  /**
   * Touch handlers write only nextState; update commits it, so a change takes effect on the next
   * update rather than partway through a frame.
   */
  private SellState nextState;
  /**
   * Set to the state being left each time update commits a change.
   */
  private SellState prevState;

  /**
   * Drag distance in pixels that scrolls a list by one row. drawTopMenu sets it to 95/100 of the
   * top menu button height, so a 40 px button gives 38, and the value persists while the other
   * screens are shown.
   */
  private int scrollStep;
  /**
   * lastScrollY and scrollY are the previous and latest y samples of a drag, and scrollOffset
   * collects the drag distance not yet turned into a row step.
   */
  private int lastScrollY;
  private int scrollY;
  private int scrollOffset;

  /**
   * Absolute slot index of the highlighted shelf row, or -1 when none is highlighted.
   */
  private int selectedStockItem;
  /**
   * Slot that an entry or edit writes to; it is fixed when the action starts, so later scrolling
   * does not change the target.
   */
  private int selectedShopItem;
  /**
   * First of the six visible shelf rows; the drag code keeps it between 0 and 4, so rows up to
   * slot 9 (4 + 5) can be reached.
   */
  private int stockTopIndex;
  /**
   * Index 0 to 4 into the five item categories, shared by the tab text, the tab frame and the
   * inventory filter.
   */
  private int categoryIndex;
  /**
   * Row of itemList lit by the first tap; a second tap on the same row copies it into
   * selectedItemIndex and opens price entry.
   */
  private int hoveredIndex;
  private int selectedItemIndex;
  /**
   * First of the five item rows shown in the pick list.
   */
  private int listTopIndex;
  /**
   * 0 shows the item's comments left-aligned and 1 shows its info lines right-aligned; a tap on
   * iw_desc_hit flips it through (mode + 1) & 1.
   */
  private int descriptionMode;

  private int frameCount = 0;
  /**
   * One frame per shop file; update calls gotoFrame only for files whose target differs from the
   * current frame.
   */
  private int[] currentFrames = {0, 0, 0, 0};
  private int[] targetFrames = {0, 0, 0, 0};
  /**
   * Top menu button armed by a first tap, or -1 for none; drawTopMenu reads helpTexts at
   * menuButton + 1, so -1 selects the blank first entry.
   */
  private int menuButton = -1;
  private int lastMenuButton = -1;
  /**
   * -1 means neither button is armed, 0 means confirm is armed and 1 means cancel is armed; each
   * of these buttons needs two taps to act.
   */
  private int confirmState = -1;
  /**
   * Unit price entered for the listing; a confirm tap does nothing while it is 0.
   */
  private int inputAmount = 0;
  private int inputQuantity = 0;
  /**
   * Count of the edited item still held in the inventory; added to the listed count, it gives the
   * quantity ceiling when a listed item is edited.
   */
  private int maxQuantity = 0;

  // Touch hit table (loaded values)
  private int[] hitCounts;
  /**
   * Per shop file, even indexes hold a part name and odd indexes the touch event ("DOWN" or
   * "MOVE"); hitPositions uses the same layout for x and y, and hitCounts counts both halves of
   * each pair.
   */
  private String[][] hitNames;
  private int[][] hitPositions;

  /**
   * Created and loaded in the constructor, so its shelves exist before load is called.
   */
  private ShopStock shopStock;
  /**
   * A raw Vector of ShopItem, replaced whenever a category is chosen or S_ENTER_ITEM is entered.
   */
  private Vector itemList;

  /**
   * The hit tables get one row per shop file with room for 15 entries, that is, seven name and
   * event pairs plus one spare slot.
   */
  public ShopSellMenu() {
    this.hitCounts    = new int[shopSsaFiles.length];
    this.hitNames     = new String[shopSsaFiles.length][15];
    this.hitPositions = new int[shopSsaFiles.length][15];
    this.shopStock    = new ShopStock();
    this.shopStock.init();
    this.shopStock.load();
    this.itemList     = new Vector();
  }

  /**
   * Frees the four shop files and the two arrow files that load opened.
   */
  public void release() {
    for (int i = 0; i < shopSsaFiles.length; i++) {
      NativeUImanager.deleteSsaFile(shopSsaFiles[i]);
    }
    NativeUImanager.deleteSsaFile(arrowSsaFiles[0]);
    NativeUImanager.deleteSsaFile(arrowSsaFiles[1]);
  }

  /**
   * Nothing is drawn in S_START, S_RENEW, S_GET_MONEY or the unused states; the shelf is drawn
   * first and sits under the list and price panels.
   */
  public void draw() {
    switch (this.state) {
      case S_ITEM_MENU:
      case S_CANCEL_ITEM:
        drawShelf();
        break;
      case S_SELECT_TOP:
        drawTopMenu();
        break;
      case S_ENTER_ITEM:
        drawShelf();
        drawItemSelect();
        break;
      case S_ENTER_EDIT:
      case S_ENTER_WAIT:
        drawShelf();
        drawPriceEdit();
        break;
      case S_ITEM_EDIT:
      case S_EDIT_WAIT:
        drawShelf();
        drawPriceEdit();
        break;
      default:
        break;
    }
  }

  // Drawing

  /** Price and quantity panel */
  public void drawPriceEdit() {
		String[] spaHelp020 = shopSsaFiles;
		// A listed item is edited on its shelf slot, where the quantity may go up to what the bag
		// holds plus what is listed; a new item comes from the inventory list.
		boolean listed = this.state == SellState.S_ITEM_EDIT || this.state == SellState.S_EDIT_WAIT;
		ShopItem editItem = listed ? this.shopStock.getSlot(this.shelfIndex, this.selectedShopItem).item
				: (ShopItem) this.itemList.get(this.selectedItemIndex);
		int maxShown = listed ? this.maxQuantity + this.shopStock.getStockCount(this.shelfIndex, this.selectedShopItem)
				: editItem.getDisplayedSlots();
		// Shop file 2 is the price and quantity panel.
		NativeUImanager.drawSsaOne(spaHelp020[2]);
	    GlTextRenderer.setTextColor(-1);
	    int[] dest = NativeUImanager.getPartsPosition(spaHelp020[2], "text_center_str0");
	    GlTextRenderer.drawTextCentered(
	       ISFramework.getString("vendermenu_sold_setting") + editItem.getRefinedName(), dest[0], dest[1]);
	    dest = NativeUImanager.getPartsPosition(spaHelp020[2], "text_str1");
	    GlTextRenderer.drawText(ISFramework.getString("vendermenu_unit_price"), dest[0], dest[1]);
	    dest = NativeUImanager.getPartsPosition(spaHelp020[2], "text_str2");
	    // The pattern groups thousands and appends a literal 's', so 1234567 is shown as
	    // "1,234,567s".
	    GlTextRenderer.drawTextRightAligned(String.format("%1$,3ds", new Object[] { Integer.valueOf(this.inputAmount) }), dest[2], dest[1]);
	    dest = NativeUImanager.getPartsPosition(spaHelp020[2], "button_center0");
	    GlTextRenderer.drawTextCentered(ISFramework.getString("vendermenu_input_value"), dest[0], dest[1]);
	    dest = NativeUImanager.getPartsPosition(spaHelp020[2], "text_str3");
	    GlTextRenderer.drawText(ISFramework.getString("vendermenu_slod_num"), dest[0], dest[1]);
	    dest = NativeUImanager.getPartsPosition(spaHelp020[2], "text_str4");
	    // Prints the chosen quantity over the ceiling, so 3 of 12 is shown as " 3/12".
	    GlTextRenderer.drawTextRightAligned(String.format("%2d/%2d", new Object[] { Integer.valueOf(this.inputQuantity), Integer.valueOf(maxShown) }), dest[2], dest[1]);
	    // The confirm and cancel labels use colour -1 only while that button is armed by
	    // confirmState, and -8947849 otherwise.
	    if (this.confirmState == 0) {
	      GlTextRenderer.setTextColor(-1);
	    } else {
	      GlTextRenderer.setTextColor(-8947849);
	    }
	    dest = NativeUImanager.getPartsPosition(spaHelp020[2], "button_center1");
	    GlTextRenderer.drawTextCentered(ISFramework.getString("vendermenu_definition"), dest[0], dest[1]);
	    if (this.confirmState == 1) {
	      GlTextRenderer.setTextColor(-1);
	    } else {
	      GlTextRenderer.setTextColor(-8947849);
	    }
	    dest = NativeUImanager.getPartsPosition(spaHelp020[2], "button_center2");
	    GlTextRenderer.drawTextCentered(ISFramework.getString("cancel"), dest[0], dest[1]);
  }

  /** Inventory list to pick an item for sale */
  public void drawItemSelect() {
		// categoryNames and categoryParts are parallel, so categoryIndex picks both the tab text
		// and the part where it is drawn.
		String[] categoryNames = new String[] { ISFramework.getString("item_heal"), ISFramework.getString("item_use"),
				ISFramework.getString("item_collection"), ISFramework.getString("item_equip"),
				ISFramework.getString("item_crystal") };
		String[] categoryParts = new String[] { "sw_recovery_str", "sw_consume_str", "sw_collect_str", "sw_equip_str", "sw_ore_str" };
		NativeUImanager.setPosition(shopSsaFiles[3], 0, 32);
		NativeUImanager.drawSsaOne(shopSsaFiles[3]);
		int[] pos = NativeUImanager.getPartsPosition(shopSsaFiles[3], categoryParts[this.categoryIndex]);
		GlTextRenderer.drawTextCentered(categoryNames[this.categoryIndex], pos[0], pos[1]);

		// Draws up to five rows from listTopIndex and stops early at the end of the list.
		for (int row = 0; this.listTopIndex + row < this.itemList.size() && row < 5; ++row) {
			// The hovered row gets colour -1, or -16711681 when it is also the selected row; every
			// other row gets -8947849.
			if (this.hoveredIndex == this.listTopIndex + row) {
				GlTextRenderer.setTextColor(-1);
				if (this.selectedItemIndex == this.listTopIndex + row) {
					GlTextRenderer.setTextColor(-16711681);
				}
			} else {
				GlTextRenderer.setTextColor(-8947849);
			}

			pos = NativeUImanager.getPartsPosition(shopSsaFiles[3],
					"item" + (row + 1) + "_name_str");
			GlTextRenderer.drawText(
					((ShopItem) this.itemList.get(this.listTopIndex + row)).getRefinedName(), pos[0], pos[1]);
			pos = NativeUImanager.getPartsPosition(shopSsaFiles[3],
					"item" + (row + 1) + "_qty_str0");
			GlTextRenderer.drawTextRightAligned(
					"" + ((ShopItem) this.itemList.get(row + this.listTopIndex)).getDisplayedSlots(), pos[2],
					pos[1]);
		}

		// The scroll bar appears only past five items. Its height scale is 50 / size, so 10 items
		// give 5.0. Its offset is the holder height × listTopIndex × 320 / size / screen width, so
		// a 100 px holder, top 2, 10 items and a 640 px screen give 10.
		if (this.itemList.size() > 5) {
			float barScale = 50.0F / this.itemList.size();
			pos = NativeUImanager.getPartsPosition(shopSsaFiles[3], "scroll_holder");
			float barOffset = (pos[3] - pos[1]) * this.listTopIndex * 320.0F / this.itemList.size()
					/ GlTextRenderer.getScreenWidth();
			NativeUImanager.changeScale(shopSsaFiles[3], "scroll_holder", 1.0F, 1.0F);
			NativeUImanager.changeScale(shopSsaFiles[3], "scroll_ber", 1.0F, barScale);
			NativeUImanager.changePosition(shopSsaFiles[3], "scroll_ber", 0, (int) barOffset);
		} else {
			// A zero scale hides the holder when every item already fits.
			NativeUImanager.changeScale(shopSsaFiles[3], "scroll_holder", 0.0F, 0.0F);
		}

  }

  /** Shelf of the shop with its stock */
  public void drawShelf() {
		// The arrow parts' positions are multiplied by the screen scale before the arrows are
		// placed.
		float scaleX = GlTextRenderer.getScreen().getScaleX();
		float scaleY = GlTextRenderer.getScreen().getScaleY();
		String[] infoLabels = new String[] { ISFramework.getString("venderbuy_category"), ISFramework.getString("venderbuy_price"),
				ISFramework.getString("sales_having") };
		NativeUImanager.drawSsaOne(shopSsaFiles[1]);
		if (this.state == ShopSellMenu.SellState.S_ITEM_MENU) {
			for (int i = 0; i < 2; ++i) {
				NativeUImanager.addAnimTime(arrowSsaFiles[i], (float) FrameTimer.getFrameDelta());
				int[] animPos = NativeUImanager.getPartsPosition(shopSsaFiles[1], "anime_pos" + i);
				NativeUImanager.setPosition(arrowSsaFiles[i], (int) ((float) animPos[0] * scaleX),
						(int) ((float) animPos[1] * scaleY));
				NativeUImanager.drawSsaOne(arrowSsaFiles[i]);
			}
		}

		GlTextRenderer.setTextColor(-1);
		int[] pos = NativeUImanager.getPartsPosition(shopSsaFiles[1], "info_center_str");
		switch (this.state) {
		case S_ENTER_ITEM:
			GlTextRenderer.drawTextCentered(ISFramework.getString("please_select_sold_item"), pos[0], pos[1]);
			break;
		case S_ITEM_EDIT:
		case S_ENTER_EDIT:
			GlTextRenderer.drawTextCentered(ISFramework.getString("Amount_num_select"), pos[0], pos[1]);
			break;
		case S_ITEM_MENU:
			// A profit of 0 shows a prompt, a negative profit shows a warning text, and a positive
			// profit is spelled out by formatPrice.
			if (this.shopStock.getShelfProfit(this.shelfIndex) == 0) {
				GlTextRenderer.drawTextCentered(ISFramework.getString("please_touch_itm_tbl_sales"), pos[0], pos[1]);
			} else {
				int profit = this.shopStock.getShelfProfit(this.shelfIndex);
				if (profit < 0) {
					GlTextRenderer.drawTextCentered(ISFramework.getString("lose_20billion_sales_youare_careful"), pos[0],
							pos[1]);
				} else {
					GlTextRenderer.drawTextCentered(ISFramework.getString("Item_Amount") + this.formatPrice(profit),
							pos[0], pos[1]);
				}
			}
			break;
		default:
			break;
		}

		GlTextRenderer.setTextColor(-1);
		pos = NativeUImanager.getPartsPosition(shopSsaFiles[1], "text_str0");
		// The height of the text_str0 part is reused below as the line spacing of the description.
		int lineHeight = pos[3] - pos[1];
		GlTextRenderer.drawText(ISFramework.getString("vendermenu_shop_name"), pos[0], pos[1]);
		pos = NativeUImanager.getPartsPosition(shopSsaFiles[1], "text_center_str1");
		GlTextRenderer.drawTextCentered(this.shopStock.getShopName(), pos[0], pos[1]);
		pos = NativeUImanager.getPartsPosition(shopSsaFiles[1], "text_center_str2");
		GlTextRenderer.drawTextCentered(
				ISFramework.getString("venderbuy_shelf") + (char) (this.shelfIndex + 65), pos[0],
				pos[1]);
		pos = NativeUImanager.getPartsPosition(shopSsaFiles[1], "text_str3");
		// Shows the player's money and then the shop funds in the same "%,3ds" pattern as the
		// price panel.
		GlTextRenderer.drawTextRightAligned(
				String.format("%1$,3ds", new Object[] { Integer.valueOf(PlayerActor.getInstance2().money) }), pos[2],
				pos[1]);
		pos = NativeUImanager.getPartsPosition(shopSsaFiles[1], "text_str4");
		GlTextRenderer.drawTextRightAligned(
				String.format("%1$,3ds", new Object[] { Integer.valueOf(this.shopStock.getFunds()) }), pos[2],
				pos[1]);
		GlTextRenderer.setTextColor(-1);
		pos = NativeUImanager.getPartsPosition(shopSsaFiles[1], "button_center_str2");
		GlTextRenderer.drawTextCentered(ISFramework.getString("shop_name_change"), pos[0], pos[1]);

		for (int i = 0; i < 3; ++i) {
			pos = NativeUImanager.getPartsPosition(shopSsaFiles[1], "item_info_str" + i);
			GlTextRenderer.drawText(infoLabels[i], pos[0], pos[1]);
		}

		// The highlight part is chosen relative to the top row, so selected slot 7 with top 4 uses
		// item3_hit.
		if (this.selectedStockItem >= 0) {
			pos = NativeUImanager.getPartsPosition(shopSsaFiles[1], "item" + (this.selectedStockItem - this.stockTopIndex) + "_hit");
			this.highlightRect.setPosition(pos[0], pos[1]);
			this.highlightRect.setSize(pos[2] - pos[0], pos[3] - pos[1]);
			this.highlightRect.draw();
		}

		// Six rows from stockTopIndex; empty slots (null item) are skipped, leaving their rows
		// blank.
		for (int row = 0; row < 6; ++row) {
			ShopStock.StockSlot slot = this.shopStock.getSlot(this.shelfIndex, this.stockTopIndex + row);
			if (slot.item != null) {
				pos = NativeUImanager.getPartsPosition(shopSsaFiles[1], "item" + row + "_name_str");
				if (this.stockTopIndex + row == this.selectedStockItem) {
					GlTextRenderer.setTextColor(-1);
				} else {
					GlTextRenderer.setTextColor(-8947849);
				}

				GlTextRenderer.drawText(slot.item.getRefinedName(), pos[0], pos[1]);
				pos = NativeUImanager.getPartsPosition(shopSsaFiles[1], "item" + row + "_price_str");
				GlTextRenderer.drawTextRightAligned(String.format("%1$,3d", new Object[] { Integer.valueOf(slot.price) }), pos[2],
						pos[1]);
				// The quantity reads listed count over count held in the inventory; an item not
				// found in the inventory counts as 0.
				int itemId = slot.item.getVariant();
				pos = NativeUImanager.getPartsPosition(shopSsaFiles[1], "item" + row + "_qty_str");
				ShopItem owned = ItemInventory.getInstance().findItem(itemId);
				int ownedCount = owned == null ? 0 : owned.getDisplayedSlots();
				GlTextRenderer.drawTextRightAligned(
						String.format("%2d/%2d", new Object[] { Integer.valueOf(slot.item.getDisplayedSlots()), Integer.valueOf(ownedCount) }), pos[2], pos[1]);
			}
		}

		// In S_ITEM_MENU the description follows the selected shelf slot, and while entering an
		// item it follows the hovered list row.
		ShopItem descItem = null;
		if (this.state == ShopSellMenu.SellState.S_ITEM_MENU && this.selectedStockItem >= 0) {
			descItem = this.shopStock.getSlot(this.shelfIndex, this.selectedStockItem).item;
		} else if (this.state == ShopSellMenu.SellState.S_ENTER_ITEM || this.state == ShopSellMenu.SellState.S_ENTER_EDIT) {
			if (this.hoveredIndex >= 0) {
				descItem = (ShopItem) this.itemList.get(this.hoveredIndex);
			}
		}

		if (descItem != null) {
			String[] lines;
			if (this.descriptionMode == 0) {
				lines = descItem.getComments();
			} else {
				lines = descItem.getInfoLines();
			}

			GlTextRenderer.setTextColor(-1);
			int[] descPos = NativeUImanager.getPartsPosition(shopSsaFiles[1], "iw_desc_str");

			for (int line = 0; line < lines.length; ++line) {
				if (this.descriptionMode == 0) {
					GlTextRenderer.drawText(lines[line], descPos[0], descPos[1] + line * lineHeight);
				} else {
					GlTextRenderer.drawTextRightAligned(lines[line], descPos[2], descPos[1] + line * lineHeight);
				}

				// Breaking after index 5 caps the description at six lines.
				if (line >= 5) {
					break;
				}
			}
		}

		pos = NativeUImanager.getPartsPosition(shopSsaFiles[1], "scroll_holder");
		// The shelf bar assumes 10 slots and a fixed scale of 6; a 100 px holder, top 4 and a 640
		// px screen give an offset of 100 × 4 × 320 / 10 / 640 = 20.
		float barOffset = (pos[3] - pos[1]) * this.stockTopIndex * 320.0F / 10.0F / GlTextRenderer.getScreenWidth();
		NativeUImanager.changeScale(shopSsaFiles[1], "scroll_holder", 1.0F, 1.0F);
		NativeUImanager.changeScale(shopSsaFiles[1], "scroll_ber", 1.0F, 6.0F);
		NativeUImanager.changePosition(shopSsaFiles[1], "scroll_ber", 0, (int) barOffset);
		GlTextRenderer.setTextColor(-1);
		pos = NativeUImanager.getPartsPosition(shopSsaFiles[1], "left_button_center0");
		GlTextRenderer.drawTextCentered(ISFramework.getString("back"), pos[0], pos[1]);
		pos = NativeUImanager.getPartsPosition(shopSsaFiles[1], "right_button_center0");
		// The right button is labelled "recovery" for a stocked slot and returns early; for an
		// empty selected slot it is labelled "sold", and with no selection the "sold" label is
		// drawn in the other colour.
		if (this.selectedStockItem >= 0) {
			GlTextRenderer.setTextColor(-1);
			if (this.shopStock.getStockCount(this.shelfIndex, this.selectedStockItem) > 0) {
				GlTextRenderer.drawTextCentered(ISFramework.getString("vendermenu_recovery"), pos[0], pos[1]);
				return;
			}

			GlTextRenderer.drawTextCentered(ISFramework.getString("vendermenu_sold"), pos[0], pos[1]);
		} else {
			GlTextRenderer.setTextColor(-8947849);
			GlTextRenderer.drawTextCentered(ISFramework.getString("vendermenu_sold"), pos[0], pos[1]);
		}
  }

  /** Top menu of the shop */
  public void drawTopMenu() {
		String[] buttonLabels = new String[] { ISFramework.getString("stall_setting"), ISFramework.getString("ad_setting"),
				ISFramework.getString("get_sales") };
		// Indexed by menuButton + 1, so entry 0 is the help text shown when no button is armed.
		String[] helpTexts = new String[] { " ", ISFramework.getString("stall_setting"), ISFramework.getString("sell_stop_changename"),
				ISFramework.getString("setting_is_ad"), ISFramework.getString("plus_sales_money") };
		NativeUImanager.drawSsaOne(shopSsaFiles[0]);
		int[] pos = NativeUImanager.getPartsPosition(shopSsaFiles[0], "button_center_str0");
		// The height of the first button part sets both the font size and the drag step used by
		// the list screens.
		int textHeight = pos[3] - pos[1];
		this.scrollStep = textHeight * 95 / 100;
		GlTextRenderer.setFontSize(textHeight);
		if (this.menuButton == 0) {
			GlTextRenderer.setTextColor(-1);
		} else {
			GlTextRenderer.setTextColor(-8947849);
		}

		// isPublic equal to 1 selects the "public" label for button 0.
		if (this.shopStock.isPublic == 1) {
			GlTextRenderer.drawTextCentered(ISFramework.getString("public_doing"), pos[0], pos[1]);
		} else {
			GlTextRenderer.drawTextCentered(ISFramework.getString("private_doing"), pos[0], pos[1]);
		}

		for (int i = 0; i < 3; ++i) {
			if (this.menuButton == i + 1) {
				GlTextRenderer.setTextColor(-1);
			} else {
				GlTextRenderer.setTextColor(-8947849);
			}

			pos = NativeUImanager.getPartsPosition(shopSsaFiles[0], "button_center_str" + (i + 1));
			GlTextRenderer.drawTextCentered(buttonLabels[i], pos[0], pos[1]);
		}

		GlTextRenderer.setTextColor(-1);
		pos = NativeUImanager.getPartsPosition(shopSsaFiles[0], "text_str0");
		GlTextRenderer.drawText(helpTexts[this.menuButton + 1], pos[0], pos[1]);

  }

  // Load UI resources

  public void load() {
		int i;
		// Every shop file is loaded with the same base parts file and then given the icon bitmap;
		// the extra bitmaps follow for the shelf and list files.
		for (i = 0; i < shopSsaFiles.length; ++i) {
			NativeUImanager.loadSsaFileB(ReportConfig.reportDir, shopSsaFiles[i], partsSsaFiles[0], 0.0F);
		}

		for (i = 0; i < shopSsaFiles.length; ++i) {
			NativeUImanager.AddBmpFile(ReportConfig.reportDir, shopSsaFiles[i],
					partsSsaFiles[1]);
		}

		NativeUImanager.AddBmpFile(ReportConfig.reportDir, shopSsaFiles[1], partsSsaFiles[2]);
		NativeUImanager.AddBmpFile(ReportConfig.reportDir, shopSsaFiles[3], partsSsaFiles[3]);
		NativeUImanager.loadSsaFileB(ReportConfig.reportDir, arrowSsaFiles[0], partsSsaFiles[0], 0.0F);
		NativeUImanager.loadSsaFileB(ReportConfig.reportDir, arrowSsaFiles[1], partsSsaFiles[0], 0.0F);
		NativeUImanager.AddBmpFile(ReportConfig.reportDir, arrowSsaFiles[0], partsSsaFiles[1]);
		NativeUImanager.AddBmpFile(ReportConfig.reportDir, arrowSsaFiles[1], partsSsaFiles[1]);
		// Starting at S_START makes the first update move to S_SELECT_TOP and set the top menu
		// frames.
		this.state = SellState.S_START;
		this.nextState = SellState.S_START;

		// Current and target frames are both zeroed, so no gotoFrame call is made until a state
		// sets a new target.
		for (i = 0; i < shopSsaFiles.length; ++i) {
			this.currentFrames[i] = 0;
			this.targetFrames[i] = 0;
		}

		this.menuButton = -1;
		this.lastMenuButton = -1;
		this.selectedStockItem = -1;
		this.selectedShopItem = -1;
		this.stockTopIndex = 0;
		this.shelfIndex = 0;
		// The same four colour values are given to each corner, so the highlight has a single
		// colour.
		this.highlightRect = new ColorPolygon(0, 0, 0, 0);
		this.highlightRect.setColors(1627389951, 1627389951, 1627389951, 1627389951);
  }

  // ============================================================
  // Touch handling
  // ============================================================

  /** State: price and quantity of a new item */
  public void touchEnterEdit() {
		// Only the first hit entry of the price panel is checked. The quantity wraps: with 5
		// available, minus at 1 gives 5 and plus at 5 gives 1.
		if (this.hitCounts[2] != 0 && this.hitNames[2][1].equals("DOWN")) {
			if (this.hitNames[2][0].equals("minus_hit")) {
				--this.inputQuantity;
				if (this.inputQuantity < 1) {
					this.inputQuantity = ((ShopItem) this.itemList.get(this.selectedItemIndex))
							.getDisplayedSlots();
				}

				ISFramework.moveTo(this.hitPositions[2][0], this.hitPositions[2][1]);
			} else if (this.hitNames[2][0].equals("plus_hit")) {
				++this.inputQuantity;
				if (this.inputQuantity > ((ShopItem) this.itemList.get(this.selectedItemIndex))
						.getDisplayedSlots()) {
					this.inputQuantity = 1;
				}
				ISFramework.moveTo(this.hitPositions[2][0], this.hitPositions[2][1]);
			}

			if (this.hitNames[2][0].equals("button_hit0")) {
				// The price typed here is read back by update while the state is S_ENTER_EDIT.
				TextInput.open("0", 0, 2, 9);
			}

			// The first tap only arms confirm; the second lists the item and moves on if the price
			// is above 0, and otherwise leaves confirm armed.
			if (this.hitNames[2][0].equals("button_hit1")) {
				if (this.confirmState != 0) {
					this.confirmState = 0;
					return;
				}

				if (this.inputAmount > 0) {
					ShopItem item = (ShopItem) this.itemList.get(this.selectedItemIndex);
					this.shopStock.sellItem(this.shelfIndex, this.selectedShopItem, item,
							this.inputAmount, this.inputQuantity);
					this.nextState = SellState.S_ENTER_WAIT;
					return;
				}
			} else if (this.hitNames[2][0].equals("button_hit2")) {
				if (this.confirmState == 1) {
					this.confirmState = -1;
					this.nextState = SellState.S_ENTER_ITEM;
					return;
				}
				this.confirmState = 1;
			}
		}
  }

  /** State: choosing an item from the inventory */
  public void touchEnterItem() {
		// In the same order as the category lists in drawItemSelect, so index i of a hit maps to
		// categoryIndex i.
		String[] categoryHits = new String[] { "sw_recovery_hit", "sw_consume_hit", "sw_collect_hit",
				"sw_equip_hit", "sw_ore_hit" };

		int i;
		// Scans every entry of the shelf file for a tap on the back button or the description box.
		for (i = 0; i < this.hitCounts[1]; i += 2) {
			if (this.hitNames[1][i + 1].equals("DOWN")) {
				if (this.hitNames[1][i].equals("left_button_hit0")) {
					this.nextState = SellState.S_ITEM_MENU;
					this.hoveredIndex = -1;
					this.selectedItemIndex = -1;
					this.categoryIndex = 0;
					ISFramework.moveTo(this.hitPositions[1][0], this.hitPositions[1][1]);
					return;
				}

				if (this.hitNames[1][i].equals("iw_desc_hit")) {
					this.descriptionMode = this.descriptionMode + 1 & 1;
				}
			}
		}

		// A category tab tap reloads the list through the same filter as state entry, resets
		// hover, scroll and description mode, and sets the tab frame to i + 1.
		if (this.hitCounts[3] != 0) {
			if (this.hitNames[3][1].equals("DOWN")) {
				for (i = 0; i < 5; ++i) {
					if (this.hitNames[3][0].equals(categoryHits[i])) {
						this.categoryIndex = i;
						this.targetFrames[3] = i + 1;
						this.itemList = ItemInventory.getInstance()
								.getFilteredItems(this.categoryIndex, 2);
						this.hoveredIndex = -1;
						this.listTopIndex = 0;
						this.descriptionMode = 0;
						ISFramework.moveTo(this.hitPositions[3][0], this.hitPositions[3][1]);
					}
				}
			}

			for (i = 0; i < this.hitCounts[3]; i += 2) {
				int row;
				if (this.hitNames[3][i + 1].equals("DOWN")) {
					// Here rows are numbered from 1 (item1_hit to item6_hit), and a row counts
					// only when it maps into itemList. The break leaves only the row loop, so
					// later hit entries are still handled.
					for (row = 0; row < 6; ++row) {
						if (this.hitNames[3][i].equals("item" + (row + 1) + "_hit")
								&& this.listTopIndex + row < this.itemList.size()) {
							if (this.hoveredIndex == this.listTopIndex + row) {
								this.selectedItemIndex = this.listTopIndex + row;
								this.nextState = SellState.S_ENTER_EDIT;
								this.inputAmount = 0;
								this.inputText = "0";
								this.inputQuantity = 1;
								ISFramework.moveTo(this.hitPositions[3][0], this.hitPositions[3][1]);
								break;
							}

							this.hoveredIndex = this.listTopIndex + row;
						}
					}
				}

				// A DOWN on the scroll area starts a drag with no offset. Each MOVE adds its y
				// change, and once the offset passes scrollStep the list steps one row: with a
				// step of 38, moves of +20 and +25 give 45, so listTopIndex drops by 1 and 7 is
				// carried over.
				if (this.hitNames[3][i + 1].equals("DOWN")
						&& this.hitNames[3][i].equals("scrollarea_hit")) {
					this.lastScrollY = this.scrollY = this.hitPositions[3][i + 1];
					this.scrollOffset = 0;
				}

				if (this.hitNames[3][i + 1].equals("MOVE")
						&& this.hitNames[3][i].equals("scrollarea_hit")) {
					this.lastScrollY = this.scrollY;
					this.scrollY = this.hitPositions[3][i + 1];
					this.scrollOffset += this.scrollY - this.lastScrollY;
					if (Math.abs(this.scrollOffset) > this.scrollStep) {
						if (this.scrollOffset > 0) {
							if (this.listTopIndex > 0) {
								--this.listTopIndex;
								this.scrollOffset -= this.scrollStep;
								this.hoveredIndex = -1;
							}
						} else if (this.listTopIndex + 5 < this.itemList.size()) {
							++this.listTopIndex;
							this.scrollOffset += this.scrollStep;
							this.hoveredIndex = -1;
						}
					}
				}
			}
		}

  }

  /** State: price and quantity of a listed item */
  public void touchItemEdit() {
		// Quantity wraps between 1 and maxQuantity plus the listed count, so with 3 in the
		// inventory and 2 listed the ceiling is 5.
		if (this.hitCounts[2] != 0 && this.hitNames[2][1].equals("DOWN")) {
			if (this.hitNames[2][0].equals("minus_hit")) {
				--this.inputQuantity;
				if (this.inputQuantity < 1) {
					this.inputQuantity = this.maxQuantity + this.shopStock
							.getStockCount(this.shelfIndex, this.selectedShopItem);
				}

				ISFramework.moveTo(this.hitPositions[2][0], this.hitPositions[2][1]);
			} else if (this.hitNames[2][0].equals("plus_hit")) {
				++this.inputQuantity;
				if (this.inputQuantity > this.maxQuantity + this.shopStock
						.getStockCount(this.shelfIndex, this.selectedShopItem)) {
					this.inputQuantity = 1;
				}

				ISFramework.moveTo(this.hitPositions[2][0], this.hitPositions[2][1]);
			}

			if (this.hitNames[2][0].equals("button_hit0")) {
				TextInput.open("0", 0, 2, 9);
			}

			if (this.hitNames[2][0].equals("button_hit1")) {
				if (this.confirmState != 0) {
					this.confirmState = 0;
					return;
				}

				// Confirm follows the same two-tap rule as a new entry, but updates the existing
				// slot through listItem.
				if (this.inputAmount > 0) {
					this.shopStock.listItem(this.shelfIndex, this.selectedShopItem,
							this.inputAmount, this.inputQuantity);
					this.nextState = SellState.S_EDIT_WAIT;
					return;
				}
			} else if (this.hitNames[2][0].equals("button_hit2")) {
				if (this.confirmState == 1) {
					this.confirmState = -1;
					this.nextState = SellState.S_ITEM_MENU;
					return;
				}
				this.confirmState = 1;
			}
		}
  }

  /** State: shelf of the shop */
  public void touchItemMenu() {
		// Only the first hit entry is checked for the back, right and rename buttons; back goes to
		// S_START, which the next update turns into the top menu.
		if (this.hitCounts[1] != 0) {
			if (this.hitNames[1][1].equals("DOWN")) {
				if (this.hitNames[1][0].equals("left_button_hit0")) {
					this.nextState = SellState.S_START;
					this.selectedStockItem = -1;
					this.selectedShopItem = -1;
					return;
				}

				// A stocked slot is taken off the shelf and shown through S_CANCEL_ITEM; an empty
				// slot becomes the target of a new entry and opens the item list.
				if (this.hitNames[1][0].equals("right_button_hit0")) {
					if (this.selectedStockItem >= 0) {
						if (this.shopStock.getStockCount(this.shelfIndex, this.selectedStockItem) > 0) {
							this.shopStock.removeItem(this.shelfIndex, this.selectedStockItem);
							this.nextState = SellState.S_CANCEL_ITEM;
							return;
						}

						this.selectedShopItem = this.selectedStockItem;
						this.selectedItemIndex = -1;
						this.hoveredIndex = -1;
						this.categoryIndex = 0;
						this.nextState = SellState.S_ENTER_ITEM;
						return;
					}
				}

				if (this.hitNames[1][0].equals("button_hit0")) {
					// The new name is read by update in S_ITEM_MENU, with up to 16 characters
					// allowed.
					TextInput.open(this.shopStock.getShopName(), 0, 1, 16);
				}
			}

			for (int i = 0; i < this.hitCounts[1]; i += 2) {
				if (this.hitNames[1][i + 1].equals("DOWN")) {
					// Shelf rows are numbered from 0 here. A first tap selects the row; a second
					// tap on the same row opens the item list for an empty slot, or opens the
					// editor with the slot's current price and quantity and the inventory count as
					// maxQuantity.
					for (int row = 0; row < 6; ++row) {
						if (this.hitNames[1][i].equals("item" + row + "_hit")) {
							if (this.selectedStockItem == this.stockTopIndex + row) {
								this.selectedShopItem = this.stockTopIndex + row;
								if (this.shopStock.getStockCount(this.shelfIndex,
										this.selectedShopItem) == 0) {
									this.hoveredIndex = -1;
									this.selectedItemIndex = -1;
									this.categoryIndex = 0;
									this.nextState = SellState.S_ENTER_ITEM;
								} else {
									ShopStock.StockSlot slot = this.shopStock.getSlot(this.shelfIndex,
											this.selectedShopItem);
									this.inputAmount = slot.price;
									this.inputQuantity = slot.item.getDisplayedSlots();
									int itemId = this.shopStock.getSlot(this.shelfIndex,
											this.selectedShopItem).item.getVariant();
									ShopItem owned = ItemInventory.getInstance().findItem(itemId);
									this.maxQuantity = owned == null ? 0 : owned.getDisplayedSlots();
									this.nextState = SellState.S_ITEM_EDIT;
								}
								break;
							}

							this.selectedStockItem = this.stockTopIndex + row;
						}
					}

					if (this.hitNames[1][i].equals("iw_desc_hit")) {
						this.descriptionMode = this.descriptionMode + 1 & 1;
					}
				}

				// Same drag stepping as the item list, except that the shelf top index stays
				// between 0 and 4 and scrolling clears the row selection.
				if (this.hitNames[1][i + 1].equals("DOWN")
						&& this.hitNames[1][i].equals("scroll_hit")) {
					this.lastScrollY = this.scrollY = this.hitPositions[1][i + 1];
					this.scrollOffset = 0;
				}

				if (this.hitNames[1][i + 1].equals("MOVE")
						&& this.hitNames[1][i].equals("scroll_hit")) {
					this.lastScrollY = this.scrollY;
					this.scrollY = this.hitPositions[1][i + 1];
					this.scrollOffset += this.scrollY - this.lastScrollY;
					if (Math.abs(this.scrollOffset) > this.scrollStep) {
						if (this.scrollOffset > 0) {
							if (this.stockTopIndex > 0) {
								--this.stockTopIndex;
								this.scrollOffset -= this.scrollStep;
								this.selectedStockItem = -1;
							}
						} else if (this.stockTopIndex < 4) {
							++this.stockTopIndex;
							this.scrollOffset += this.scrollStep;
							this.selectedStockItem = -1;
						}
					}
				}
			}
		}

  }

  /** State: top menu; a button acts on the second touch */
  public void touchTopMenu() {
		// A first tap on a button arms it and a second tap on the same button acts; a tap on a
		// different button just re-arms that one. Button 0 toggles isPublic between 0 and 1
		// through (x + 1) & 1 and disarms.
		if (this.hitCounts[0] != 0 && this.hitNames[0][1].equals("DOWN")) {
			if (this.hitNames[0][0].equals("button_hit0")) {
				if (this.menuButton == 0) {
					ShopStock stock = this.shopStock;
					stock.isPublic = stock.isPublic + 1 & 1;
					ISFramework.moveTo(this.hitPositions[0][0], this.hitPositions[0][1]);
					this.menuButton = -1;
				} else {
					this.menuButton = 0;
				}

				return;
			}

			if (this.hitNames[0][0].equals("button_hit1")) {
				if (this.menuButton == 1) {
					ISFramework.moveTo(this.hitPositions[0][0], this.hitPositions[0][1]);
					// Opening the shelf selects the first slot and scrolls to the top.
					this.selectedStockItem = 0;
					this.stockTopIndex = 0;
					this.selectedShopItem = -1;
					this.nextState = SellState.S_ITEM_MENU;
				} else {
					this.menuButton = 1;
				}
				return;
			}

			if (this.hitNames[0][0].equals("button_hit2")) {
				if (this.menuButton == 2) {
					ISFramework.moveTo(this.hitPositions[0][0], this.hitPositions[0][1]);
					this.nextState = SellState.S_RENEW;
				} else {
					this.menuButton = 2;
				}
				return;
			}

			if (this.hitNames[0][0].equals("button_hit3")) {
				if (this.menuButton == 3) {
					ISFramework.moveTo(this.hitPositions[0][0], this.hitPositions[0][1]);
					this.nextState = SellState.S_GET_MONEY;
				} else {
					this.menuButton = 3;
				}
			}
		}
  }

  /** Main update loop */
  public void update() {

	  // State transitions

	  switch (this.state) {

	  // S_START lasts one update and then always moves to the top menu.
	  case S_START:
	    this.nextState = SellState.S_SELECT_TOP;
	    break;

	  case S_ITEM_MENU:
	    // Applies a finished rename, opened from the shelf's button_hit0, to the shop.
	    if (TextInput.isFinished()) {
	      this.shopStock.renameShop(TextInput.getText());
	    }
	    break;

	  case S_ENTER_EDIT:
	    if (TextInput.isFinished()) {
	      this.inputText  = TextInput.getText();
	      // The text input opened for the price is set to digits with a length of up to 9, which
	      // keeps parseInt within int range. A cancelled input leaves its text empty and the price
	      // as it was.
	      if (this.inputText.length() != 0) {
	        this.inputAmount = Integer.parseInt(this.inputText);
	      }
	    }
	    break;

	  case S_ENTER_WAIT:
	    this.nextState = SellState.S_ITEM_MENU;
	    break;

	  case S_ITEM_EDIT:
	    // Reads the price entered for a listed item with the same rules as a new entry.
	    if (TextInput.isFinished()) {
	      this.inputText  = TextInput.getText();
	      if (this.inputText.length() != 0) {
	        this.inputAmount = Integer.parseInt(this.inputText);
	      }
	    }
	    break;

	  case S_EDIT_WAIT:
	    this.nextState = SellState.S_ITEM_MENU;
	    break;

	  case S_CANCEL_ITEM:
	    this.nextState = SellState.S_ITEM_MENU;
	    break;

	  // The ad setting and the sales' collection send nothing from this menu, so each goes back to
	  // the top menu.
	  case S_RENEW:
	  case S_GET_MONEY:
	    this.nextState = SellState.S_SELECT_TOP;
	    break;

	  default:
	    break;
	  }

	  // State changed
	  if (this.state != this.nextState ) {
	    // The entry actions below run once per change, on the update that commits it.
	    this.prevState = this.state;
	    this.state   = this.nextState;

	    switch (this.state) {

	    case S_ITEM_MENU:
	      // Shop file 0 shows frame 1 only on the top menu, file 1 shows frame 1 on every shelf
	      // screen, file 2 only while editing, and file 3 shows 1 + categoryIndex while an item is
	      // being picked.
	      this.targetFrames[0] = 0;
	      this.targetFrames[1] = 1;
	      this.targetFrames[2] = 0;
	      this.targetFrames[3] = 0;
	      break;

	    case S_ITEM_EDIT:
	    case S_ENTER_EDIT:
	      this.targetFrames[0] = 0;
	      this.targetFrames[1] = 1;
	      this.targetFrames[2] = 1;
	      this.targetFrames[3] = 0;
	      // Both the confirm and cancel buttons start unarmed each time the editor opens.
	      this.confirmState = -1;
	      break;

	    case S_SELECT_TOP:
	      this.targetFrames[0] = 1;
	      this.targetFrames[1] = 0;
	      this.targetFrames[2] = 0;
	      this.targetFrames[3] = 0;
	      break;

	    case S_ENTER_ITEM:
	      this.targetFrames[0] = 0;
	      this.targetFrames[1] = 1;
	      this.targetFrames[2] = 0;
	      this.targetFrames[3] = 1 + this.categoryIndex;

	      // The list is reloaded on every entry, so counts reflect a listing just made.
	      this.itemList = ItemInventory.getInstance().getFilteredItems(this.categoryIndex, 2);

	      this.selectedItemIndex = -1;

	      // Moves the hover up one row when it sits before the last index, so a hover of 3 in a
	      // list of 6 becomes 2.
	      if (this.hoveredIndex < this.itemList.size() - 1) {
	        this.hoveredIndex--;
	      }
	      
	      // Pulls the top back one row when fewer than five rows would remain: top 3 with 7 items
	      // gives 3 + 5 = 8 > 7, so the top becomes 2.
	      if (this.listTopIndex > 0
	          && 5 + this.listTopIndex > this.itemList.size()) {
	        this.listTopIndex--;
	      }
	      break;

	    default:
	      break;
	    }
	  }

	  // Apply animation frames

	  for (int i = 0; i < shopSsaFiles.length; i++) {
	    // gotoFrame is called only when a target has changed, and the current frame is then
	    // updated to match.
	    if (this.currentFrames[i] != this.targetFrames[i]) {
	      NativeUImanager.gotoFrame(shopSsaFiles[i],
	          this.targetFrames[i]);
	      this.currentFrames[i] = this.targetFrames[i];
	    }
	  }

	  // Counts update calls; this class does not read it anywhere.
	  this.frameCount++;

  }

  /** Input dispatcher */
  public void updateTouch() {

		// Load touch regions
		int part;
		for (int file = 0; file < shopSsaFiles.length; ++file) {
			// NativeUImanager.touchNames and touchValues are refilled by each updateTouchParts
			// call, so each file's pairs are copied before the next file is processed.
			this.hitCounts[file] = NativeUImanager.updateTouchParts(shopSsaFiles[file]);

			for (part = 0; part < this.hitCounts[file]; part += 2) {
				this.hitNames[file][part] = NativeUImanager.touchNames[part];
				this.hitNames[file][part + 1] = NativeUImanager.touchNames[part + 1];
				this.hitPositions[file][part] = NativeUImanager.touchValues[part];
				this.hitPositions[file][part + 1] = NativeUImanager.touchValues[part + 1];
			}
		}

		// States without a handler ignore touches, including the one-update pass-through states.
		switch (this.state) {
		default:
			break;
		case S_ITEM_MENU:
			this.touchItemMenu();
			break;
		case S_ENTER_ITEM:
			this.touchEnterItem();
			break;
		case S_ENTER_EDIT:
			this.touchEnterEdit();
			break;
		case S_ITEM_EDIT:
			this.touchItemEdit();
			break;
		case S_SELECT_TOP:
			this.touchTopMenu();
		}

  }
  
  /** Format price */
  String formatPrice(int price) {
    // Splits the price into counts of 100000000 and 10000 with their unit strings and skips zero
    // parts. 123456789 gives 1, then 2345, then 6789, followed by the spina string; a price of 0
    // gives only the spina string.
    int billion = 0, tenThousand = 0;

    if (price >= 100000000) { billion = price / 100000000; price -= billion * 100000000; }
    if (price >= 10000)     { tenThousand = price / 10000; price -= tenThousand * 10000;  }

    String result = "";
    if (billion > 0)      result += billion + ISFramework.getString("one_hundred_million");
    if (tenThousand > 0)  result += tenThousand + ISFramework.getString("ten_thousand");
    if (price > 0)        result += price + "";

    return result + ISFramework.getString("spina");
  }
}
