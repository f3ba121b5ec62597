/*
 * Runs the equipment screen: it lists inventory items by equipment tab, equips or removes the
 * picked item on the player, previews the player model with drag-to-zoom and spin, compares attack
 * and defence, and drives a crysta workflow (attach, extract, destroy) as a numbered state machine
 * with server round trips. load() must run first; it reads layout positions and opens tab 0. Each
 * frame, onTouch() turns touches into requests (pendingTab, needsEquip, requestedState, state).
 * update() applies those requests and polls server results, and draw() renders everything. The
 * static items list and tabIndex are shared by all of them. While a DressupScreen sub-screen is
 * open, it takes over all three calls.
 */
package app.ui2;

import android.content.SharedPreferences;
import android.opengl.GLU;

import app.renbetra.ScriptManager;
import app.island2.IslandMainScreen;
import app.skill.ItemCategory;
import app.skill.ItemInventory;
import app.skill.ShopDialog;
import app.skill.ShopItem;
import geometry.Vector3;
import app.config.FrameTimer;
import app.config.GameConfig;
import app.config.ReportConfig;
import app.field.MapManager;
import app.player.PlayerActor;
import app.ui.ChatLogView;
import app.ui.GlTextRenderer;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import java.util.Vector;

/**
 * Screen for the equipment menu; most mutable state is per instance, but the tab tables, tabIndex
 * and items are static and are rebuilt by the constructor and selectTab.
 */
public class EquipMenu extends Screen {
	/**
	 * Maps a tab index to the slot code used with PlayerActor.getStat and in the equip switch in
	 * update(); for example, code 8 is the sub-weapon slot handled by equipSubWeapon.
	 */
	private static int[] tabOrder;
	/**
	 * Item type filter per tab, passed to ItemInventory; its length is the tab count that
	 * selectTab wraps around, and the values 3 and 8 get their own list builders instead of
	 * getItemsByType.
	 */
	private static int[] tabKinds;
	private static int tabWeapon;
	private static int tabBody;
	private static int tabAppend;
	private static int tabAccessories;
	private static int tabSpecial;
	/**
	 * Set to -1 when the island weapon flag is off; tabIndex never goes negative, so comparisons
	 * against it then never match.
	 */
	private static int tabIweapon;
	private static int tabIbody;
	private static int tabIappend;
	private static int tabIaccessories;
	private static String[] equipLabels;
	/**
	 * Tabs at or above this index show a single description page, and switching_hit keeps page at
	 * 0 for them.
	 */
	private static int crystaTabStart;
	/**
	 * Current tab's item list; selectTab replaces or refills it, resetTab and onStart empty it,
	 * and every index field (selectedItem, equippedItem, otherEquipped) points into it.
	 */
	static Vector items;
	/**
	 * When 0, the extract option is drawn as "???" and disabled through checks[1].
	 */
	public static final int EXTRACTION_FLAG = GameConfig.crystaExtractFlag;
	/**
	 * Index 0 is the main layout, 1 supplies the row spacing, 2 holds the slot and crysta list
	 * frames plus the frame 11 weapon-type dialog, and 3 holds the menu, message and confirm
	 * dialogs.
	 */
	private static final String[] ssaFiles = new String[] {"/ui/equip1.dat", "/ui/equip2.dat", "/ui/equip3.dat", "/ui/equip4.dat"};
	private static final String[] menuFiles = new String[] {"/ui/equip_menu_scroll.dat", "/ui/equip_menu_button.dat"};
	private static final String[] partFiles = new String[] {"/ui/parts01.dat", "/ui/parts02.dat", "/ui/parts_icon01.dat"};
	private static final String[] labels = new String[] {ISFramework.getString("back"), ISFramework.getString("switching"), ISFramework.getString("yes"), ISFramework.getString("no"), ISFramework.getString("accessories_warning"), ISFramework.getString("equip_crysta"), ISFramework.getString("ok"), ISFramework.getString("dressup_preset")};
	private static final String[][] islandWarning = new String[][] {ISFramework.getStringArray("equip_islandweapon_warning")};
	/**
	 * Indexed by state in draw(); for example, state 7 shows entry 12 and state 24 shows entry 21.
	 */
	private static final String[] messages = new String[] {ISFramework.getString("slot_selection"), ISFramework.getString("crysta_selection"), ISFramework.getString("crysta_menu"), ISFramework.getString("crysta_menu_equip"), ISFramework.getString("crysta_menu_extraction"), ISFramework.getString("crysta_menu_destruction"), ISFramework.getString("crysta_equip"), ISFramework.getString("crysta_extraction"), ISFramework.getString("crysta_destruction"), ISFramework.getString("crysta_process"), ISFramework.getString("confirm"), ISFramework.getString("crysta_nohave"), ISFramework.getString("crysta_equip_success"), ISFramework.getString("crysta_equip_failure"), ISFramework.getString("crysta_destroy_success"), ISFramework.getString("crysta_destroy_failure"), ISFramework.getString("crysta_extract_success"), ISFramework.getString("crysta_extract_failure"), ISFramework.getString("crysta_noextract"), ISFramework.getString("crysta_nospace"), ISFramework.getString("crysta_extconf1"), ISFramework.getString("crysta_empty1"), ISFramework.getString("crysta_extract_cannot")};
	/**
	 * Label anchors for the back, crysta and dressup buttons; entry 0 also sets cellHeight, the
	 * font size of the button labels.
	 */
	private static final String[] cellNames = new String[] {"back_center", "curisuta_center", "Button2_center"};
	static int tabIndex = 0;
	/**
	 * Frame of ssaFiles[2] used for the crysta picking list; also the value requestedState[0]
	 * takes to open that list, so onTouch, update and draw all test against it.
	 */
	private static final int listTab = GameConfig.scrollListFlag == 1 ? 12 : 3;
	/**
	 * Order matters: drawStats reads these as ATK label, current, arrow, new, then the same four
	 * for DEF.
	 */
	private static final String[] compareNames = new String[] {"compare_atk_center", "compare_atk_now_center", "compare_atk_arrow_center", "compare_atk_later_center", "compare_def_center", "compare_def_now_center", "compare_def_arrow_center", "compare_def_later_center"};
	private static final String[] arrowNames = new String[] {"arrow_hit"};
	private static String descNormal = ISFramework.getString("dressup_wepdesc_normal");
	private static String descDress0 = ISFramework.getString("dressup_wepdesc_dressup0");
	private static String descDress1 = ISFramework.getString("dressup_wepdesc_dressup1");
	private static String descDress2 = ISFramework.getString("dressup_wepdesc_dressup2");
	private static String descNone = ISFramework.getString("dressup_wepdesc_none");
	private static String descSword = ISFramework.getString("dressup_wepdesc_sword");
	private static String descRod = ISFramework.getString("dressup_wepdesc_rod");
	private static String descBow = ISFramework.getString("dressup_wepdesc_bow");
	private static String descNail = ISFramework.getString("dressup_wepdesc_nail");
	private static String descThrow = ISFramework.getString("dressup_wepdesc_throw");
	/**
	 * Countdown started at 5000 when a crysta request is sent; update() subtracts the frame delta
	 * and abandons the wait when it reaches zero.
	 */
	private double timer;
	/**
	 * Whether the comparison window is expanded; stored in SharedPreferences so the choice
	 * survives restarts.
	 */
	private boolean drawCompare;
	private int scrollDragY;
	private int touchX;
	private int touchY;
	/**
	 * 1 while a drag that started on the character area is in progress; only then does a MOVE zoom
	 * and spin the model.
	 */
	private int touchMode;
	private int[][] dialogRects;
	/**
	 * Description page, 0 or 1; only tabs below crystaTabStart with a tab code other than 4 have a
	 * second page.
	 */
	int page;
	float angle;
	float zoom;
	/**
	 * Spin speed fed by horizontal drags; draw() caps it at 0.25, applies it to camera.y and
	 * decays it by 2% each frame.
	 */
	float pan;
	private int[][] cellRects;
	private int cellHeight;
	/**
	 * Crysta workflow step: 0 idle, 1 choosing a slot, 2 the slot's option menu, 3 and 15 choosing
	 * from crystaList, 4, 5, 10, 16 and 17 confirmations, 6, 11 and 18 waiting for the server, and
	 * the remaining values show a result message until dismissed.
	 */
	private int state;
	/**
	 * Slot picked in the selected item, or -1; reset to -1 as soon as a request is sent.
	 */
	private int slotIndex;
	/**
	 * Row picked in crystaList, or -1 when nothing is picked.
	 */
	private int itemIndex;
	private ItemCategory crysta;
	/**
	 * The crysta held by the slot when a destroy or extract was sent, captured before the server
	 * changes it so finishCrystaOp can still test it.
	 */
	private ItemCategory pendingCrysta;
	private int pendingItemId;
	/**
	 * Set to 1 when finishCrystaOp clears a dressup item; onTouch ignores input until update()
	 * sees DressupScreen.isExportDone().
	 */
	private int pendingFlag;
	/**
	 * Tab step (-1 or +1) requested by a touch; update() applies it, and selectTab sets it back to
	 * 0.
	 */
	int pendingTab;
	/**
	 * Pixel gap between two list rows in ssaFiles[1]; a drag of this many pixels scrolls the
	 * non-scrolling crysta list by one row.
	 */
	int stepHeight;
	int selectedItem;
	int equippedItem;
	/**
	 * Row holding the item worn in the paired slot found by selectTab; it is drawn in its own
	 * colour and update() will not equip it in this slot.
	 */
	int otherEquipped;
	/**
	 * Set when the already-selected row is tapped again; update() then equips it, or unequips it
	 * if it is already worn.
	 */
	boolean needsEquip;
	private final int visibleRows;
	/**
	 * 1 when the slot menu was opened outside a safe area; the extract option then leads to
	 * message state 25 instead of the list.
	 */
	private int blocked;
	/**
	 * Which confirm button is armed: 1 for the first, 0 for the second. Without quickConfirmFlag,
	 * a tap on the unarmed button only arms it, so each action needs two taps on the same button.
	 */
	private int crystaMode;
	/**
	 * First visible crystaList row when the scroll-list layout is off; scrollThumb and scrollDirty
	 * move the thumb to match in update().
	 */
	int scrollOffset;
	int scrollThumb;
	boolean scrollDirty;
	/**
	 * The next three flags each open a ShopDialog with item details; draw() shows at most one of
	 * them and onTouch clears it when the dialog reports closed.
	 */
	private boolean confirmSwitch;
	private boolean confirmExtract;
	private boolean confirmCompare;
	private DressupScreen subMenu;
	/**
	 * Bit 0x2 makes draw() show the weapon-type dialog, and bit 0x4 makes handleDialogClose
	 * swallow all touches until close_hit is pressed.
	 */
	private int dialogMask;
	/**
	 * Viewport for the model preview as x, y from the bottom edge, width and height; load()
	 * derives it from the charahit part.
	 */
	private int[] touchBounds;
	Vector3 camera;
	/**
	 * Frame now shown: [0] for ssaFiles[2] and [1] for ssaFiles[3]; update() copies requestedState
	 * into it and calls gotoFrame, so touch code only ever writes requestedState.
	 */
	private int[] tabState;
	private int[] requestedState;
	/**
	 * Enabled flags for the three options of the slot menu; disabled options are drawn grey and
	 * ignore taps.
	 */
	private int[] checks;
	private ScrollPanel itemScroll;
	private ScrollPanel crystaScroll;
	private Vector crystaList;
	private int[][] compareBounds;
	private int[][] compareArrowBounds;
	private int[][] compareStatBounds;

	/**
	 * Fixes the per-instance defaults and rebuilds the static tab tables from
	 * GameConfig.islandWeaponFlag and PlayerActor.capacity, so these tables always reflect the
	 * flags at the time of the last construction.
	 */
	public EquipMenu() {
		this.pendingTab = 0;
		this.stepHeight = 0;
		this.selectedItem = -1;
		this.equippedItem = -1;
		this.otherEquipped = -1;
		this.needsEquip = false;
		this.visibleRows = 5;
		this.blocked = 0;
		this.crystaMode = 0;
		this.scrollOffset = 0;
		this.scrollThumb = 0;
		this.scrollDirty = false;
		this.confirmSwitch = false;
		this.confirmExtract = false;
		this.confirmCompare = false;
		this.subMenu = null;
		this.dialogMask = 0;
		// the tab tables depend on whether the island weapon tab exists
		if (GameConfig.islandWeaponFlag == 1) {
			// With the flag on, tab 5 maps to code 8; selectTab builds that list specially and
			// update() equips it with equipSubWeapon.
			EquipMenu.tabOrder = new int[] { 2, 0, 1, 4, 5, 8, 6, 7, 3 };
		}
		else {
			EquipMenu.tabOrder = new int[] { 2, 0, 1, 4, 5, 6, 7, 3 };
		}
		if (PlayerActor.capacity == 1) {
			if (GameConfig.islandWeaponFlag == 1) {
				EquipMenu.tabKinds = new int[] { 3, 20, 36, 36, 52, 8, 132, 148, 148 };
			}
			else {
				EquipMenu.tabKinds = new int[] { 3, 20, 36, 36, 52, 132, 148, 148 };
			}
		}
		else {
			// Only five kinds here, so selectTab wraps over tabs 0 to 4 and the other labels are
			// never reached.
			EquipMenu.tabKinds = new int[] { 3, 20, 36, 36, 52 };
		}
		// The index fields below must line up with tabOrder and equipLabels; for example, with the
		// flag off tabIbody is 5, which is where code 6 sits in tabOrder.
		final int islandWeapon = GameConfig.islandWeaponFlag;
		if (islandWeapon == 1) {
			EquipMenu.tabWeapon = 0;
			EquipMenu.tabBody = 1;
			EquipMenu.tabAppend = 2;
			EquipMenu.tabAccessories = 3;
			EquipMenu.tabSpecial = 4;
			EquipMenu.tabIweapon = 5;
			EquipMenu.tabIbody = 6;
			EquipMenu.tabIappend = 7;
			EquipMenu.tabIaccessories = 8;
			EquipMenu.crystaTabStart = 5;
		}
		else {
			EquipMenu.tabWeapon = 0;
			EquipMenu.tabBody = 1;
			EquipMenu.tabAppend = 2;
			EquipMenu.tabAccessories = 3;
			EquipMenu.tabSpecial = 4;
			EquipMenu.tabIweapon = -1;
			EquipMenu.tabIbody = 5;
			EquipMenu.tabIappend = 6;
			EquipMenu.tabIaccessories = 7;
			EquipMenu.crystaTabStart = 5;
		}
		if (islandWeapon == 1) {
			EquipMenu.equipLabels = new String[] {"equip_weapon", "equip_body", "equip_append", "equip_accessories", "equip_special", "equip_iweapon", "equip_ibody", "equip_iappend", "equip_iaccessories"};
		}
		else {
			EquipMenu.equipLabels = new String[] {"equip_weapon", "equip_body", "equip_append", "equip_accessories", "equip_special", "equip_ibody", "equip_iappend", "equip_iaccessories"};
		}
		this.touchBounds = new int[4];
		this.camera = new Vector3();
		this.tabState = new int[2];
		this.requestedState = new int[2];
		this.checks = new int[3];
		this.itemScroll = new ScrollPanel();
		this.crystaScroll = new ScrollPanel();
		this.crystaList = new Vector();
		this.compareBounds = new int[8][2];
		this.compareArrowBounds = new int[1][2];
		this.compareStatBounds = new int[2][2];
	}

	/**
	 * Tabs that show the comparison window; the accessories tab is left out, and tabIweapon
	 * matches nothing when it is -1.
	 */
	private boolean isStatTab() {
		return tabIndex == tabWeapon ||
			tabIndex == tabBody ||
			tabIndex == tabAppend ||
			tabIndex == tabSpecial ||
			tabIndex == tabIweapon;
	}

	public static void loadItems() {
		items = ItemInventory.getInstance().getItemsByType(tabKinds[tabIndex]);
	}

	/**
	 * Empties the list at once, so the old rows vanish before update() rebuilds the tab; an open
	 * slot selection (state 1) is closed because it refers to the old list.
	 */
	private void resetTab(int shift) {
		pendingTab = shift;
		items.clear();
		if (state == 1) {
			state = 0;
			requestedState[0] = 0;
			requestedState[1] = 0;
		}
	}

	/**
	 * A crysta can go on the item if it is not restricted, or if the target item reports itself
	 * unremovable; rows that fail this are drawn red and cannot be confirmed.
	 */
	private boolean canSwap(ShopItem shopItem, ShopItem shopItem2) {
		return !shopItem.isRestricted() || shopItem2.isUnremovable();
	}

	/**
	 * True only when a real item is selected and its group differs from the item in player stat 2;
	 * an empty or out-of-range selection gives id 0 and so false.
	 */
	private boolean isSelectedConflicting() {
		int i2 = PlayerActor.getInstance2().getStat(2);
		int selectedId = (items.size() > selectedItem && selectedItem >= 0) ? ((ShopItem) items.get(selectedItem)).getId() : 0;
		return selectedId != 0 && !sameGroup(selectedId, i2);
	}

	/**
	 * Left column shows what is worn and right column what is selected, with the right value
	 * coloured by whether it is lower, higher or equal.
	 */
	private void drawStats() {
		if (this.selectedItem == -1) {
			return;
		}
		String text2 = "ATK";
		String text3 = "DEF";
		int n = 0;
		int n2 = 0;
		int n3 = 0;
		int n4 = 0;
		// Both the equipped and the selected values default to 0 when their index is -1 or outside
		// the list.
		if (items.size() > this.equippedItem && this.equippedItem != -1) {
			n = ((ShopItem) items.get(this.equippedItem)).getAttack();
			n2 = ((ShopItem) items.get(this.equippedItem)).getDefense();
		}
		if (items.size() > this.selectedItem && this.selectedItem != -1) {
			n3 = ((ShopItem) items.get(this.selectedItem)).getAttack();
			n4 = ((ShopItem) items.get(this.selectedItem)).getDefense();
		}
		// Only the current ATK figure adds script value 173 to the worn item's attack; the other
		// three numbers are the raw item values, padded to width 4.
		final String format = String.format("%4d", ScriptManager.getInstance().getValue(173) + n);
		final String format2 = String.format("%4d", n3);
		final String format3 = String.format("%4d", n2);
		final String format4 = String.format("%4d", n4);
		final int[][] compareBounds = this.compareBounds;
		GlTextRenderer.drawTextCentered(text2, compareBounds[0][0], compareBounds[0][1]);
		GlTextRenderer.drawTextCentered(format, compareBounds[1][0], compareBounds[1][1]);
		GlTextRenderer.drawTextCentered(">>", compareBounds[2][0], compareBounds[2][1]);
		// For example, worn attack 40 and selected 55 give n < n3, so the second colour is used;
		// equal values fall back to -1.
		if (n > n3) {
			GlTextRenderer.setTextColor(-16729089);
		}
		else if (n < n3) {
			GlTextRenderer.setTextColor(-19969);
		}
		else {
			GlTextRenderer.setTextColor(-1);
		}
		GlTextRenderer.drawTextCentered(format2, compareBounds[3][0], compareBounds[3][1]);
		GlTextRenderer.setTextColor(-1);
		GlTextRenderer.drawTextCentered(text3, compareBounds[4][0], compareBounds[4][1]);
		GlTextRenderer.drawTextCentered(format3, compareBounds[5][0], compareBounds[5][1]);
		GlTextRenderer.drawTextCentered(">>", compareBounds[6][0], compareBounds[6][1]);
		if (n2 > n4) {
			GlTextRenderer.setTextColor(-16729089);
		}
		else if (n2 < n4) {
			GlTextRenderer.setTextColor(-19969);
		}
		else {
			GlTextRenderer.setTextColor(-1);
		}
		GlTextRenderer.drawTextCentered(format4, compareBounds[7][0], compareBounds[7][1]);
		GlTextRenderer.setTextColor(-1);
	}

	/**
	 * On the island weapon tab, describes the type of the item worn in stat 2 and how the selected
	 * item relates to it; the two text lines are drawn into the slots drawStats would use.
	 */
	private void drawCrystaInfo() {
		String descNotConflict = "";
		String descConflict = "";
		int n = PlayerActor.getInstance2().getStat(2);
		int n2 = 0;
		if (items.size() > this.selectedItem && this.selectedItem >= 0) {
			n2 = ((ShopItem) items.get(this.selectedItem)).getId();
		}
		boolean b = false;
		// The worn item accepts only the five types 19, 83, 99, 115 and 131; any other type, or no
		// item, uses descNone.
		if (n != 0) {
			final int j = ItemInventory.getInstance().findItem(n).getType();
			if (j == 19) {
				descNotConflict = EquipMenu.descSword;
				b = true;
			}
			else if (j == 83) {
				descNotConflict = EquipMenu.descRod;
				b = true;
			}
			else if (j == 99) {
				descNotConflict = EquipMenu.descBow;
				b = true;
			}
			else if (j == 115) {
				descNotConflict = EquipMenu.descNail;
				b = true;
			}
			else if (j == 131) {
				descNotConflict = EquipMenu.descThrow;
				b = true;
			}
		}
		if (!b) {
			descNotConflict = EquipMenu.descNone;
		}
		String format = String.format(EquipMenu.descNormal, descNotConflict);
		boolean b2 = false;
		if (n2 != 0) {
			final int j2 = ItemInventory.getInstance().findItem(n2).getType();
			// The selected item matches either value of a pair, so types 19 and 24 both give the
			// sword text.
			if (j2 == 19 || j2 == 24) {
				descConflict = EquipMenu.descSword;
				b2 = true;
			}
			else if (j2 == 83 || j2 == 88) {
				descConflict = EquipMenu.descRod;
				b2 = true;
			}
			else if (j2 == 99 || j2 == 104) {
				descConflict = EquipMenu.descBow;
				b2 = true;
			}
			else if (j2 == 115 || j2 == 120) {
				descConflict = EquipMenu.descNail;
				b2 = true;
			}
			else if (j2 == 131 || j2 == 136) {
				descConflict = EquipMenu.descThrow;
				b2 = true;
			}
		}
		if (!b2) {
			descConflict = EquipMenu.descNone;
		}
		String format6 = null;
		// The dressup line picks descDress0 when nothing is selected, descDress1 when the
		// selection shares a group with the stat 2 item, and descDress2 otherwise.
		if (n2 == 0) {
			format6 = String.format(EquipMenu.descDress0, descConflict);
		}
		else if (sameGroup(n2, n)) {
			format6 = String.format(EquipMenu.descDress1, descConflict);
		}
		else {
			format6 = String.format(EquipMenu.descDress2, descConflict);
		}
		GlTextRenderer.setTextColor(-1);
		GlTextRenderer.drawText(new StringBuilder().append(" ").append(format).toString(), compareStatBounds[0][0], compareStatBounds[0][1]);
		GlTextRenderer.drawTaggedTextLeft(new StringBuilder().append(" ").append(format6).toString(), compareStatBounds[1][0], compareStatBounds[1][1]);
		GlTextRenderer.setTextColor(-1);
	}

	/**
	 * Draws the weapon-type notice opened by openDialog; it is skipped unless bit 0x2 of
	 * dialogMask is set.
	 */
	private void drawTypeDiffDialog() {
		if ((this.dialogMask & 0x2) == 0x0) {
			return;
		}
		NativeUImanager.gotoFrame(EquipMenu.ssaFiles[2], 11);
		NativeUImanager.drawSsaOne(EquipMenu.ssaFiles[2]);
		GlTextRenderer.setFontSize(this.cellHeight);
		GlTextRenderer.setTextColor(-1);
		GlTextRenderer.drawTextCentered(ISFramework.getString("equip_weapontypediff_dialog0"), this.dialogRects[0][0], this.dialogRects[0][1]);
		final String[] stringArray = ISFramework.getStringArray("equip_weapontypediff_dialog1");
		for (int i = 0; i < 2; ++i) {
			// Centres each of the two lines in the middle rectangle; for example, width 300 and
			// text width 200 give an offset of 50. Rows are 1.5 cellHeight apart, raised by a
			// quarter cellHeight.
			final int n = (int)((this.dialogRects[1][2] - this.dialogRects[1][0] - GlTextRenderer.measureTextWidth(stringArray[i])) / 2.0f);
			GlTextRenderer.drawText(stringArray[i], n + this.dialogRects[1][0], this.dialogRects[1][1] + (this.cellHeight / 2 + this.cellHeight) * i - this.cellHeight / 4);
		}
		GlTextRenderer.drawText(ISFramework.getString("close"), this.dialogRects[2][0], this.dialogRects[2][1]);
	}

	/**
	 * Draws the scrolling item list clipped to the scroll viewport; row backgrounds are placed by
	 * moving the shared row layout, scaled by the screen factors.
	 */
	private void drawItemList() {
		final int[] viewBounds = this.itemScroll.getViewBounds();
		final int itemSize = this.itemScroll.getItemSize();
		final int size = EquipMenu.items.size();
		final int scrollOffset = this.itemScroll.getScrollOffset();
		int i = this.itemScroll.getScrollIndex();
		// Up to six rows from the first visible index are filled, one more than the five the panel
		// shows, so a partly scrolled row is covered.
		final int min = Math.min(i + 6, size);
		GlTextRenderer.setupViewportRect(viewBounds);
		NativeUImanager.gotoFrame(EquipMenu.menuFiles[0], 1);
		final int[] partsPosition = NativeUImanager.getPartsPosition(EquipMenu.menuFiles[1], "item_str");
		final int n = (int)(partsPosition[3] - partsPosition[1]);
		int n2 = 0;
		// In compact mode the font is 20% smaller and text moves down by that gap; for example, a
		// row height of 30 gives font 24 and a scaled shift of 6 × scaleY.
		if (GameConfig.compactTextFlag == 1) {
			n2 = (int)(n * 0.2f);
			GlTextRenderer.setFontSize(n - n2);
		}
		else {
			GlTextRenderer.setFontSize(n);
		}
		final int n3 = (int)(n2 * GlTextRenderer.getScreenInfo().getScaleY());
		// At least five row backgrounds are drawn even for short lists, so the panel never looks
		// empty.
		for (int j = i; j < Math.max(min, 5); ++j) {
			NativeUImanager.setPosition(EquipMenu.menuFiles[1], (int)(0 * GlTextRenderer.getScreenInfo().getScaleX()), (int)(j * (itemSize * GlTextRenderer.getScreenInfo().getScaleY()) - scrollOffset * GlTextRenderer.getScreenInfo().getScaleY()));
			NativeUImanager.drawSsaOne(EquipMenu.menuFiles[1]);
			if (j < min) {
				final int[] partsPosition2 = NativeUImanager.getPartsPosition(EquipMenu.menuFiles[1], "item_str");
				GlTextRenderer.setTextColor(-6515564);
				String text = null;
				if (GameConfig.compactTextFlag == 1) {
					text = ((ShopItem) EquipMenu.items.get(j)).getShortName();
				}
				else {
					text = ((ShopItem) EquipMenu.items.get(j)).getName();
				}
				// Colour priority is worn item, then the paired slot's item, then the selected
				// row, then the rest; with equipMarkFlag, the worn name gets an "E" prefix drawn
				// in a separate colour under two spaces.
				if (j == this.equippedItem) {
					if (GameConfig.equipMarkFlag == 1) {
						final String str = new StringBuilder().append("  ").append(text).toString();
						GlTextRenderer.setTextColor(-16711936);
						GlTextRenderer.drawText("E", partsPosition2[0], partsPosition2[1] + n3);
						GlTextRenderer.setTextColor(-16711681);
						GlTextRenderer.drawText(str, partsPosition2[0], partsPosition2[1] + n3);
					}
					else {
						GlTextRenderer.setTextColor(-16711681);
						GlTextRenderer.drawText(text, partsPosition2[0], partsPosition2[1] + n3);
					}
				}
				else if (j == this.otherEquipped) {
					GlTextRenderer.setTextColor(-65536);
					GlTextRenderer.drawText(text, partsPosition2[0], partsPosition2[1] + n3);
				}
				else if (j == this.selectedItem) {
					GlTextRenderer.setTextColor(-1);
					GlTextRenderer.drawText(text, partsPosition2[0], partsPosition2[1] + n3);
				}
				else {
					GlTextRenderer.setTextColor(-6515564);
					GlTextRenderer.drawText(text, partsPosition2[0], partsPosition2[1] + n3);
				}
			}
			else if (j == 0 && GameConfig.unownedNoticeFlag == 1) {
				final int[] partsPosition3 = NativeUImanager.getPartsPosition(EquipMenu.menuFiles[1], "item_str");
				GlTextRenderer.setTextColor(-6515564);
				final String text2 = ISFramework.getString("unowned_equipment");
				GlTextRenderer.drawText(text2, partsPosition3[0], partsPosition3[1] + n3);
			}
		}
		// The row layout is shared with the crysta list, so its offset goes back to 0,0 before
		// anything else draws it.
		NativeUImanager.setPosition(EquipMenu.menuFiles[1], 0, 0);
		GlTextRenderer.refreshLayout();
		GlTextRenderer.setTextColor(-1);
		GlTextRenderer.setFontSize(this.cellHeight);
	}

	/**
	 * Draws the selected item's text lines and a page marker "page/pages" in the corner; pages is
	 * 2 only for tabs below crystaTabStart whose tab code is not 4.
	 */
	private void drawDescription() {
		final int[] partsPosition = NativeUImanager.getPartsPosition(EquipMenu.ssaFiles[0], "desc_str0");
		GlTextRenderer.setTextColor(-1);
		GlTextRenderer.setFontSize(partsPosition[3] - partsPosition[1]);
		final int n = EquipMenu.tabOrder[EquipMenu.tabIndex];
		int n2 = 2;
		// Code 8 shows the island weapon warning lines instead of item text, whatever is selected.
		if (n == 8) {
			final String[] array = EquipMenu.islandWarning[0];
			for (int i = 0; i < array.length; ++i) {
				final int[] partsPosition2 = NativeUImanager.getPartsPosition(EquipMenu.ssaFiles[0], new StringBuilder().append("desc_str").append(i).toString());
				GlTextRenderer.drawText(array[i], partsPosition2[0], partsPosition2[1]);
			}
			n2 = 2;
		}
		else if (EquipMenu.items.size() > this.selectedItem && this.selectedItem >= 0) {
			String[] array2;
			if (EquipMenu.tabOrder[EquipMenu.tabIndex] == 4) {
				array2 = new String[] {EquipMenu.labels[4]};
				final int[] partsPosition3 = NativeUImanager.getPartsPosition(EquipMenu.ssaFiles[0], "desc_str2");
				ScriptManager.getInstance().getState().drawStarGrade(((ShopItem) EquipMenu.items.get(this.selectedItem)).getIcon(), partsPosition3[0], partsPosition3[1]);
				n2 = 1;
			}
			else if (EquipMenu.crystaTabStart > EquipMenu.tabIndex) {
				if (this.page == 0) {
					array2 = ((ShopItem) EquipMenu.items.get(this.selectedItem)).getComments();
				}
				else {
					array2 = ((ShopItem) EquipMenu.items.get(this.selectedItem)).getDetails();
					final int[] partsPosition4 = NativeUImanager.getPartsPosition(EquipMenu.ssaFiles[0], "desc_str2");
					ScriptManager.getInstance().getState().drawStarGrade(((ShopItem) EquipMenu.items.get(this.selectedItem)).getIcon(), partsPosition4[0], partsPosition4[1]);
				}
				n2 = 2;
			}
			else {
				array2 = ((ShopItem) EquipMenu.items.get(this.selectedItem)).getComments();
				n2 = 1;
			}
			// Entries come in pairs on one row: even ones left-aligned and odd ones right-aligned
			// on row j/2, for example entry 3 goes right on row 1. The loop stops after entry 5,
			// so at most three rows appear.
			for (int j = 0; j < array2.length; ++j) {
				final int[] partsPosition5 = NativeUImanager.getPartsPosition(EquipMenu.ssaFiles[0], new StringBuilder().append("desc_str").append(j / 2).toString());
				if (j % 2 == 0) {
					GlTextRenderer.drawText(array2[j], partsPosition5[0], partsPosition5[1]);
				}
				else {
					GlTextRenderer.drawTextRightAligned(array2[j], partsPosition5[2], partsPosition5[1]);
				}
				if (j >= 5) {
					break;
				}
			}
		}
		final int[] partsPosition6 = NativeUImanager.getPartsPosition(EquipMenu.ssaFiles[0], "desc_str3");
		String text;
		// Compact mode shows an ellipsis string instead of the page count.
		if (GameConfig.compactTextFlag == 1) {
			text = ISFramework.getString("three_dot");
		}
		else {
			text = new StringBuilder().append(this.page + 1).append("/").append(n2).toString();
		}
		GlTextRenderer.drawText(text, partsPosition6[2] - (int)GlTextRenderer.measureTextWidth(text), partsPosition6[1]);
	}

	private void drawEmptyNotice() {
		GlTextRenderer.setTextColor(-1433892728);
		final int[] partsPosition = NativeUImanager.getPartsPosition(EquipMenu.ssaFiles[0], "desc_str0");
		GlTextRenderer.setFontSize(partsPosition[3] - partsPosition[1]);
		GlTextRenderer.drawText(ISFramework.getString("unowned_equipment"), partsPosition[0], partsPosition[1]);
		GlTextRenderer.setTextColor(-1);
	}

	private void clearHooks() {
	}

	/**
	 * Switches to tab n, wrapping both ways, for example n = -1 with nine tabs gives 8. It
	 * rebuilds items, finds the worn item for the tab's slot and the paired slot, and resets
	 * selection.
	 */
	private void selectTab(int n) {
		EquipMenu.tabIndex = (n + EquipMenu.tabKinds.length) % EquipMenu.tabKinds.length;
		if (EquipMenu.tabKinds[EquipMenu.tabIndex] == 3) {
			EquipMenu.items = ItemInventory.getInstance().getSelectableItems();
		}
		else if (EquipMenu.tabKinds[EquipMenu.tabIndex] == 8) {
			final Vector flaggedItems = ItemInventory.getInstance().getFlaggedItems();
			EquipMenu.items.clear();
			for (int i = 0; i < flaggedItems.size(); ++i) {
				final ShopItem element = (ShopItem) flaggedItems.get(i);
				if (ItemInventory.getInstance().isSubWeaponItem(element)) {
					EquipMenu.items.add(element);
				}
				else if (ItemInventory.getInstance().hasCraftableIngredient(element)) {
					EquipMenu.items.add(element);
				}
			}
		}
		else {
			EquipMenu.items = ItemInventory.getInstance().getItemsByType(EquipMenu.tabKinds[EquipMenu.tabIndex]);
		}
		int stat = 0;
		// stat2 is the id worn in this tab's slot; stat is the id worn in the paired slot (1 with
		// 4, 7 with 3, 2 with 8), and 0 means no pairing.
		int stat2 = PlayerActor.getInstance2().getStat(EquipMenu.tabOrder[EquipMenu.tabIndex]);
		final int n2 = EquipMenu.tabOrder[EquipMenu.tabIndex];
		if (n2 == 1) {
			stat = PlayerActor.getInstance2().getStat(4);
		}
		else if (n2 == 4) {
			stat = PlayerActor.getInstance2().getStat(1);
		}
		else if (n2 == 7) {
			stat = PlayerActor.getInstance2().getStat(3);
		}
		else if (n2 == 3) {
			stat = PlayerActor.getInstance2().getStat(7);
		}
		else if (n2 == 2) {
			stat = PlayerActor.getInstance2().getStat(8);
		}
		else if (n2 == 8) {
			stat = PlayerActor.getInstance2().getStat(2);
		}
		this.equippedItem = -1;
		this.otherEquipped = -1;
		// Selection starts at row 0, even for an empty list, and moves to the worn item if it is
		// found.
		this.selectedItem = 0;
		for (int j = 0; j < EquipMenu.items.size(); ++j) {
			if (((ShopItem) EquipMenu.items.get(j)).getId() == stat2) {
				this.equippedItem = j;
				this.selectedItem = j;
				break;
			}
		}
		if (stat != 0) {
			for (int k = 0; k < EquipMenu.items.size(); ++k) {
				if (((ShopItem) EquipMenu.items.get(k)).getId() == stat) {
					this.otherEquipped = k;
					break;
				}
			}
		}
		this.needsEquip = false;
		this.pendingTab = 0;
	}

	/**
	 * Reads three rectangles (title, body, close label) from frame 11 of ssaFiles[2] for
	 * drawTypeDiffDialog, and closes that dialog.
	 */
	private void loadDialogLayout() {
		this.dialogMask = 0;
		NativeUImanager.gotoFrame(EquipMenu.ssaFiles[2], 11);
		this.dialogRects = new int[3][4];
		for (int i = 0; i < 3; ++i) {
			int[] partsPosition = null;
			switch (i) {
				case 0: {
					partsPosition = NativeUImanager.getPartsPosition(EquipMenu.ssaFiles[2], "title_center0");
					break;
				}
				case 1: {
					partsPosition = NativeUImanager.getPartsPosition(EquipMenu.ssaFiles[2], "part 1");
					break;
				}
				default: {
					partsPosition = NativeUImanager.getPartsPosition(EquipMenu.ssaFiles[2], "close_str");
					break;
				}
			}
			this.dialogRects[i][0] = partsPosition[0];
			this.dialogRects[i][1] = partsPosition[1];
			this.dialogRects[i][2] = partsPosition[2];
			this.dialogRects[i][3] = partsPosition[3];
		}
	}

	/**
	 * The crysta button works only with a selected item that has slots, crysta support reported by
	 * NativeConnection, and a tab before tabIbody; so with the island flag on, the island weapon
	 * tab qualifies too.
	 */
	private boolean isCrystaReady() {
		if (EquipMenu.items.size() == 0) {
			return false;
		}
		if (this.selectedItem == -1) {
			return false;
		}
		if (((ShopItem) EquipMenu.items.get(this.selectedItem)).getSlotCount() == 0) {
			return false;
		}
		if (!NativeConnection.isCrystaEnabled()) {
			return false;
		}
		return EquipMenu.tabIbody > EquipMenu.tabIndex;
	}

	/**
	 * False when either id has no inventory item, so id 0 or an unknown id never counts as the
	 * same group.
	 */
	private boolean sameGroup(int n, int n2) {
		final ShopItem item = ItemInventory.getInstance().findItem(n);
		final ShopItem item2 = ItemInventory.getInstance().findItem(n2);
		return item != null && item2 != null && item.getGroup() == item2.getGroup();
	}

	/**
	 * Sets all three low bits, which turns on both the drawing bit 0x2 and the touch-capturing bit
	 * 0x4.
	 */
	private void openDialog() {
		this.dialogMask = 7;
	}

	/**
	 * After a destroy or extract result, if the old crysta is valid and the item has no craftable
	 * ingredient, removes the item from dressup and as sub-weapon, then rebuilds the tab so the
	 * list matches the inventory.
	 */
	private void finishCrystaOp() {
		final ShopItem item = ItemInventory.getInstance().findItem(this.pendingItemId);
		if (this.pendingCrysta.isValid() && !ItemInventory.getInstance().hasCraftableIngredient(item)) {
			final int subWeaponId = PlayerActor.getInstance2().getSubWeaponId();
			final int o = item.getId();
			if (item.isAvatarEquip()) {
				DressupScreen.clearDressupItem(o);
				DressupScreen.resetExportFlag();
				// Blocks onTouch until update() sees the dressup export finish.
				this.pendingFlag = 1;
			}
			if (subWeaponId != 0 && o == subWeaponId) {
				PlayerActor.getInstance2().equipSubWeapon(0);
			}
			this.selectTab(EquipMenu.tabIndex);
		}
	}

	/**
	 * Returns true whenever the capture bit is set, even if close was not pressed, so onTouch
	 * skips all other handling while the dialog is open. touchNames holds name/action pairs, hence
	 * the step of 2.
	 */
	private boolean handleDialogClose() {
		if ((this.dialogMask & 0x4) == 0x0) {
			return false;
		}
		final int updateTouchParts = NativeUImanager.updateTouchParts(EquipMenu.ssaFiles[2]);
		for (int i = 0; i < updateTouchParts; i += 2) {
			final String s = NativeUImanager.touchNames[i];
			if (NativeUImanager.touchNames[i + 1].equals("DOWN") && s.equals("close_hit")) {
				this.dialogMask = 0;
				break;
			}
		}
		return true;
	}

	private void clearPending() {
	}

	/**
	 * Starting the screen runs the same teardown as stopping it, so a fresh load() follows from a
	 * clean state.
	 */
	@Override
	public void onStart() {
		this.touchMode = 0;
		this.onStop();
		if (EquipMenu.items != null) {
			EquipMenu.items.clear();
		}
	}

	/**
	 * Closes any dressup sub-screen, frees every layout file this screen loads, then pushes the
	 * equipment change to the player and asks the server for bonus status.
	 */
	@Override
	public void onStop() {
		if (this.subMenu != null) {
			this.subMenu.onStart();
			this.subMenu = null;
		}
		this.clearHooks();
		for (int i = 0; i < EquipMenu.ssaFiles.length; ++i) {
			NativeUImanager.deleteSsaFile(EquipMenu.ssaFiles[i]);
		}
		for (int j = 0; j < EquipMenu.partFiles.length; ++j) {}
		for (int k = 0; k < EquipMenu.menuFiles.length; ++k) {
			NativeUImanager.deleteSsaFile(EquipMenu.menuFiles[k]);
		}
		NativeUImanager.deleteSsaFile("/ui/equip_compare_window.dat");
		PlayerActor.getInstance2().sendEquipChange();
		NativeConnection.RequestBonusStatusFromServer();
	}

	/**
	 * Renders the 2D buttons and list, then the 3D player preview in its own viewport, then
	 * comparison text, dialogs and any detail popup, in that order, so later layers draw on top.
	 */
	public void draw() {
		if (this.subMenu != null) {
			this.subMenu.drawFrame();
			return;
		}
		// The model spins 0.45 degrees per unit of frame delta; load() and equipping a weapon or
		// sub-weapon reset angle to 0.
		this.angle += (float)(FrameTimer.getFrameDelta() * 45.0 / 100.0);
		GlTextRenderer.setupOrtho2D();
		GlTextRenderer.setTextColor(-1);
		GlTextRenderer.setFontSize(this.cellHeight);
		GlTextRenderer.drawTextCentered(EquipMenu.labels[0], this.cellRects[0][0], this.cellRects[0][1]);
		// The crysta label turns grey when isCrystaReady fails; the dressup label turns grey while
		// any dialog is open.
		if (!this.isCrystaReady()) {
			GlTextRenderer.setTextColor(-8947849);
		}
		GlTextRenderer.drawTextCentered(EquipMenu.labels[5], this.cellRects[1][0], this.cellRects[1][1]);
		if (GameConfig.dressupEnabled != 0) {
			GlTextRenderer.setTextColor(-1);
			if (this.tabState[0] != 0 || this.tabState[1] != 0) {
				GlTextRenderer.setTextColor(-8947849);
			}
			GlTextRenderer.setFontSize(this.cellHeight);
			GlTextRenderer.drawTextCentered(EquipMenu.labels[7], this.cellRects[2][0], this.cellRects[2][1]);
		}
		final int[] partsPosition = NativeUImanager.getPartsPosition(EquipMenu.menuFiles[0], "select_str");
		GlTextRenderer.setFontSize(partsPosition[3] - partsPosition[1]);
		GlTextRenderer.setTextColor(-1);
		final String string = ISFramework.getString(EquipMenu.equipLabels[EquipMenu.tabIndex]);
		GlTextRenderer.drawText(string, GlTextRenderer.centerTextX(partsPosition[2], partsPosition[0], partsPosition[3] - partsPosition[1], string), partsPosition[1]);
		final int size = EquipMenu.items.size();
		this.drawItemList();
		if (size == 0) {
			if (GameConfig.unownedNoticeFlag == 1) {
				this.drawEmptyNotice();
			}
		}
		else {
			this.drawDescription();
		}
		// Near plane is 0.1 for the model and goes back to 1.0 afterwards; the order of the
		// viewport and perspective calls is swapped on screens with a display cutout.
		GlTextRenderer.nearPlane = 0.1f;
		if (ISFramework.hasDisplayCutout()) {
			GlTextRenderer.setupPerspective();
			GlTextRenderer.setupViewportRect(this.touchBounds);
		}
		else {
			GlTextRenderer.setupViewportRect(this.touchBounds);
			GlTextRenderer.setupPerspective();
		}
		GlTextRenderer.getGl().glMatrixMode(5888);
		GlTextRenderer.getGl().glLoadIdentity();
		// Zoom is held in [0.5, 2.5] and moves the eye and target up together, so dragging changes
		// the viewed height rather than the distance.
		this.zoom = Math.max(this.zoom, 0.5f);
		this.zoom = Math.min(this.zoom, 2.5f);
		GLU.gluLookAt(GlTextRenderer.getGl(), 0.0f, this.zoom, 2.0f, 0.0f, this.zoom, 0.0f, 0.0f, 1.0f, 0.0f);
		// Only the upper limit of pan is clamped; camera.y shifts by pan times the frame delta,
		// and pan then decays, for example 0.25 becomes 0.245 after one frame.
		this.pan = Math.min(this.pan, 0.25f);
		final Vector3 camera = this.camera;
		camera.y = (float)(camera.y - this.pan * FrameTimer.getFrameDelta());
		PlayerActor.getInstance2().moveTo(Vector3.ORIGIN, this.camera, this.angle);
		this.pan *= 0.98f;
		GlTextRenderer.nearPlane = 1.0f;
		GlTextRenderer.refreshLayout();
		GlTextRenderer.setupOrtho2D();
		// The comparison frame is drawn whenever something is selected on a stat tab, but its
		// numbers only when expanded; the island weapon tab shows dressup text instead of numbers.
		if (this.isStatTab()) {
			if (this.selectedItem != -1) {
				NativeUImanager.drawSsaOne("/ui/equip_compare_window.dat");
			}
			if (this.drawCompare) {
				final int[] partsPosition2 = NativeUImanager.getPartsPosition("/ui/equip_compare_window.dat", "compare_atk_center");
				GlTextRenderer.setFontSize(partsPosition2[3] - partsPosition2[1]);
				if (EquipMenu.tabIndex == EquipMenu.tabIweapon) {
					this.drawCrystaInfo();
				}
				else {
					this.drawStats();
				}
			}
		}
		this.drawTypeDiffDialog();
		String text = "";
		String s = "";
		if (this.tabState[0] != 0) {
			NativeUImanager.drawSsaOne(EquipMenu.ssaFiles[2]);
			// Frames 5 and 6 are the slot selection for items with one and two slots; a slot count
			// above 2 is treated as 0, so nothing is listed.
			if (this.tabState[0] == 5 || this.tabState[0] == 6) {
				text = EquipMenu.messages[0];
				final int[] partsPosition3 = NativeUImanager.getPartsPosition(EquipMenu.ssaFiles[2], "str0");
				partsPosition3[0] = (int)(partsPosition3[0] + (partsPosition3[2] - partsPosition3[0] - GlTextRenderer.measureTextWidth(text)) / 2.0f);
				GlTextRenderer.setTextColor(-1);
				GlTextRenderer.drawText(text, partsPosition3[0], partsPosition3[1]);
				final int size2 = EquipMenu.items.size();
				int length = 0;
				if (size2 > this.selectedItem && this.selectedItem >= 0) {
					length = ((ShopItem) EquipMenu.items.get(this.selectedItem)).getSlotCount();
					if (length > 2) {
						length = 0;
					}
					final int[] f = ((ShopItem) EquipMenu.items.get(this.selectedItem)).getSlots();
					for (int k = 0; k < length; ++k) {
						if (k == this.slotIndex) {
							GlTextRenderer.setTextColor(-1);
						}
						else {
							GlTextRenderer.setTextColor(-6386827);
						}
						final int[] partsPosition4 = NativeUImanager.getPartsPosition(EquipMenu.ssaFiles[2], new StringBuilder().append("name_str").append(k).toString());
						ItemCategory itemCategory = NativeConnection.getCrysta(f[k]);
						String b;
						if (itemCategory == null) {
							b = "";
						}
						else {
							b = itemCategory.name;
						}
						GlTextRenderer.drawText(b, partsPosition4[0], partsPosition4[1]);
						// Only the highlighted slot shows its crysta's description, using the same
						// even-left/odd-right pairing and six-entry limit as drawDescription.
						if (k == this.slotIndex) {
							GlTextRenderer.setTextColor(-1);
							if (itemCategory != null) {
								final String[] j = new ShopItem(itemCategory).getComments();
								final int[] partsPosition5 = NativeUImanager.getPartsPosition(EquipMenu.ssaFiles[2], "iw_desc_str");
								if (GameConfig.compactTextFlag == 1 && itemCategory.id != 0) {
									j[5] = ISFramework.getString("three_dot");
								}
								for (int l = 0; l < j.length; ++l) {
									if (l % 2 == 0) {
										GlTextRenderer.drawText(j[l], partsPosition5[0], partsPosition5[1] + (partsPosition4[3] - partsPosition4[1]) * (l / 2));
									}
									else {
										GlTextRenderer.drawTextRightAligned(j[l], partsPosition5[2], partsPosition5[1] + (partsPosition4[3] - partsPosition4[1]) * (l / 2));
									}
									if (l >= 5) {
										break;
									}
								}
							}
						}
					}
				}
			}
			else if (this.tabState[0] == EquipMenu.listTab) {
				text = EquipMenu.messages[1];
				int[] partsPosition6 = NativeUImanager.getPartsPosition(EquipMenu.ssaFiles[2], "str0");
				partsPosition6[0] = (int)(partsPosition6[0] + (partsPosition6[2] - partsPosition6[0] - GlTextRenderer.measureTextWidth(text)) / 2.0f);
				GlTextRenderer.setTextColor(-1);
				GlTextRenderer.drawText(text, partsPosition6[0], partsPosition6[1]);
				if (GameConfig.scrollListFlag == 1) {
					final int[] viewBounds = this.crystaScroll.getViewBounds();
					final int itemSize = this.crystaScroll.getItemSize();
					final int size3 = this.crystaList.size();
					final int scrollOffset = this.crystaScroll.getScrollOffset();
					final int scrollIndex = this.crystaScroll.getScrollIndex();
					final int min = Math.min(scrollIndex + 6, size3);
					GlTextRenderer.setupViewportRect(viewBounds);
					NativeUImanager.gotoFrame(EquipMenu.ssaFiles[2], EquipMenu.listTab);
					// Same row scheme as drawItemList: at least five backgrounds, text only for
					// real entries, each with its count right-aligned.
					for (int n = Math.max(min, 5), n2 = scrollIndex; n2 < n; ++n2) {
						final int n3 = (int)(0 * GlTextRenderer.getScreenInfo().getScaleX());
						final int n4 = (int)(n2 * (itemSize * GlTextRenderer.getScreenInfo().getScaleY()) - scrollOffset * GlTextRenderer.getScreenInfo().getScaleY());
						NativeUImanager.setPosition(EquipMenu.menuFiles[1], n3, n4);
						NativeUImanager.drawSsaOne(EquipMenu.menuFiles[1]);
						if (n2 < min) {
							if (EquipMenu.items.size() > this.selectedItem && this.selectedItem >= 0) {
								final int[] partsPosition7 = NativeUImanager.getPartsPosition(EquipMenu.menuFiles[1], "item_str");
								if (this.canSwap((ShopItem) this.crystaList.get(n2), (ShopItem) EquipMenu.items.get(this.selectedItem))) {
									if (this.itemIndex == n2) {
										GlTextRenderer.setTextColor(-1);
									}
									else {
										GlTextRenderer.setTextColor(-6386827);
									}
								}
								else {
									GlTextRenderer.setTextColor(-65536);
								}
								GlTextRenderer.drawText(((ShopItem) this.crystaList.get(n2)).getName(), partsPosition7[0], partsPosition7[1]);
								GlTextRenderer.drawTextRightAligned((int)((ShopItem) this.crystaList.get(n2)).getSlotCount() + " ", partsPosition7[2], partsPosition7[1]);
							}
						}
					}
					NativeUImanager.setPosition(EquipMenu.menuFiles[1], 0, 0);
					GlTextRenderer.refreshLayout();
					GlTextRenderer.setTextColor(-1);
				}
				else {
					// Without the scroll panel, five fixed rows show crystaList from scrollOffset,
					// with the picked row highlighted.
					for (int n6 = 0; this.scrollOffset + n6 < this.crystaList.size() && n6 < 5; ++n6) {
						if (n6 + this.scrollOffset == this.itemIndex) {
							GlTextRenderer.setTextColor(-1);
						}
						else {
							GlTextRenderer.setTextColor(-6386827);
						}
						// the row position also sets the line height used for the description below
						partsPosition6 = NativeUImanager.getPartsPosition(EquipMenu.ssaFiles[2], new StringBuilder().append("name_str").append(n6).toString());
						GlTextRenderer.drawText(((ShopItem) this.crystaList.get(n6 + this.scrollOffset)).getName(), partsPosition6[0], partsPosition6[1]);
						GlTextRenderer.drawTextRightAligned((int)((ShopItem) this.crystaList.get(n6 + this.scrollOffset)).getSlotCount() + " ", partsPosition6[2], partsPosition6[1]);
					}
				}
				// Line spacing reuses partsPosition6: the str0 height in scroll mode, or the last
				// drawn name_str row otherwise.
				final int itemIndex = this.itemIndex;
				if (itemIndex >= 0 && itemIndex < this.crystaList.size()) {
					GlTextRenderer.setTextColor(-1);
					final String[] j2 = ((ShopItem) this.crystaList.get(itemIndex)).getComments();
					final int[] partsPosition9 = NativeUImanager.getPartsPosition(EquipMenu.ssaFiles[2], "iw_desc_str");
					if (GameConfig.compactTextFlag == 1) {
						j2[5] = ISFramework.getString("three_dot");
					}
					for (int n7 = 0; n7 < j2.length; ++n7) {
						if (n7 % 2 == 0) {
							GlTextRenderer.drawText(j2[n7], partsPosition9[0], partsPosition9[1] + (partsPosition6[3] - partsPosition6[1]) * (n7 / 2));
						}
						else {
							GlTextRenderer.drawTextRightAligned(j2[n7], partsPosition9[2], partsPosition9[1] + (partsPosition6[3] - partsPosition6[1]) * (n7 / 2));
						}
						if (n7 >= 5) {
							break;
						}
					}
				}
			}
		}
		// tabState[1] picks the ssaFiles[3] dialog: 1 the slot menu, 3 a message with OK, 2 a
		// yes/no question, 4 a three-line confirmation.
		if (this.tabState[1] != 0) {
			NativeUImanager.drawSsaOne(EquipMenu.ssaFiles[3]);
			if (this.tabState[1] == 1) {
				final String title = EquipMenu.messages[2];
				final int[] partsPosition10 = NativeUImanager.getPartsPosition(EquipMenu.ssaFiles[3], "str0");
				partsPosition10[0] = (int)(partsPosition10[0] + (partsPosition10[2] - partsPosition10[0] - GlTextRenderer.measureTextWidth(title)) / 2.0f);
				GlTextRenderer.setTextColor(-1);
				GlTextRenderer.drawText(title, partsPosition10[0], partsPosition10[1]);
				final String[] array = {EquipMenu.messages[3], EquipMenu.messages[4], EquipMenu.messages[5]};
				if (EquipMenu.EXTRACTION_FLAG == 0) {
					array[1] = "???";
				}
				for (int n8 = 0; n8 < 3; ++n8) {
					final int[] partsPosition11 = NativeUImanager.getPartsPosition(EquipMenu.ssaFiles[3], new StringBuilder().append("name_str").append(n8).toString());
					partsPosition11[0] = (int)(partsPosition11[0] + (partsPosition11[2] - partsPosition11[0] - GlTextRenderer.measureTextWidth(array[n8])) / 2.0f);
					// An option is white only when checks enables it; onTouch ignores taps on the
					// others.
					if (this.checks[n8] == 1) {
						GlTextRenderer.setTextColor(-1);
					}
					else {
						GlTextRenderer.setTextColor(-8947849);
					}
					GlTextRenderer.drawText(array[n8], partsPosition11[0], partsPosition11[1]);
				}
			}
			else if (this.tabState[1] == 3) {
				// Result messages by state; any state not listed leaves s empty, so only the OK
				// button appears.
				if (this.state == 21) {
					s = EquipMenu.messages[11];
				}
				else if (this.state == 7) {
					s = EquipMenu.messages[12];
				}
				else if (this.state == 8) {
					s = EquipMenu.messages[13];
				}
				else if (this.state == 12) {
					s = EquipMenu.messages[14];
				}
				else if (this.state == 13) {
					s = EquipMenu.messages[15];
				}
				else if (this.state == 19) {
					s = EquipMenu.messages[16];
				}
				else if (this.state == 20) {
					s = EquipMenu.messages[17];
				}
				else if (this.state == 22) {
					s = EquipMenu.messages[18];
				}
				else if (this.state == 23) {
					s = EquipMenu.messages[19];
				}
				else if (this.state == 24) {
					s = EquipMenu.messages[21];
				}
				else if (this.state == 25) {
					s = EquipMenu.messages[22];
				}
				final int[] partsPosition12 = NativeUImanager.getPartsPosition(EquipMenu.ssaFiles[3], "str0");
				partsPosition12[0] = (int)(partsPosition12[0] + (partsPosition12[2] - partsPosition12[0] - GlTextRenderer.measureTextWidth(s)) / 2.0f);
				GlTextRenderer.setTextColor(-1);
				GlTextRenderer.drawText(s, partsPosition12[0], partsPosition12[1]);
				if (this.state == 6) {
					GlTextRenderer.setTextColor(-8947849);
				}
				final String s2 = EquipMenu.labels[6];
				final int[] partsPosition13 = NativeUImanager.getPartsPosition(EquipMenu.ssaFiles[3], "name_str0");
				partsPosition13[0] = (int)(partsPosition13[0] + (partsPosition13[2] - partsPosition13[0] - GlTextRenderer.measureTextWidth(s2)) / 2.0f);
				GlTextRenderer.drawText(s2, partsPosition13[0], partsPosition13[1]);
			}
			else if (this.tabState[1] == 2) {
				// State 4 asks to attach; states 6, 11 and 18 show the waiting text and grey out
				// yes while the server has not answered.
				if (this.state == 4) {
					s = EquipMenu.messages[6] + EquipMenu.messages[10];
				}
				else if (this.state == 6 || this.state == 11 || this.state == 18) {
					s = EquipMenu.messages[9];
				}
				else if (this.state == 17) {
					s = EquipMenu.messages[20];
				}
				final int[] partsPosition14 = NativeUImanager.getPartsPosition(EquipMenu.ssaFiles[3], "str0");
				GlTextRenderer.setTextColor(-1);
				GlTextRenderer.drawText(s, partsPosition14[0], partsPosition14[1]);
				if (this.state == 6 || this.state == 11 || this.state == 18) {
					GlTextRenderer.setTextColor(-8947849);
				}
				final String s3 = EquipMenu.labels[2];
				final int[] partsPosition15 = NativeUImanager.getPartsPosition(EquipMenu.ssaFiles[3], "name_str0");
				partsPosition15[0] = (int)(partsPosition15[0] + (partsPosition15[2] - partsPosition15[0] - GlTextRenderer.measureTextWidth(s3)) / 2.0f);
				GlTextRenderer.drawText(s3, partsPosition15[0], partsPosition15[1]);
				final String s4 = EquipMenu.labels[3];
				final int[] partsPosition16 = NativeUImanager.getPartsPosition(EquipMenu.ssaFiles[3], "name_str1");
				partsPosition16[0] = (int)(partsPosition16[0] + (partsPosition16[2] - partsPosition16[0] - GlTextRenderer.measureTextWidth(s4)) / 2.0f);
				GlTextRenderer.drawText(s4, partsPosition16[0], partsPosition16[1]);
			}
			else if (this.tabState[1] == 4) {
				final String[] array2 = {"", "", ""};
				final String[] array3 = {"", ""};
				String s5;
				if (this.crysta != null) {
					s5 = this.crysta.name;
				}
				else {
					s5 = ISFramework.getString("unknown_crysta");
				}
				// State 5 warns that a slot is taken, states 16 and 18 describe an extraction, and
				// states 10 and 11 describe a destruction; s5 is the slot's crysta read in
				// update().
				if (this.state == 5) {
					final String format = String.format(ISFramework.getString("format_lost_to"), s5);
					array2[0] = ISFramework.getString("equipted_crysta");
					array2[1] = format;
					array2[2] = ISFramework.getString("are_you_ok");
					array3[0] = ISFramework.getString("yes");
					array3[1] = ISFramework.getString("no");
				}
				else if (this.state == 16 || this.state == 18) {
					final String format2 = String.format(ISFramework.getString("format_extract_crysta"), ((ShopItem) this.crystaList.get(this.itemIndex)).getName(), ((ShopItem) this.crystaList.get(this.itemIndex)).getSlotCount());
					array2[0] = new StringBuilder().append(ISFramework.getString("equip_name")).append(((ShopItem) EquipMenu.items.get(this.selectedItem)).getName()).toString();
					array2[1] = new StringBuilder().append(ISFramework.getString("extract_target")).append(s5).toString();
					array2[2] = format2;
					array3[0] = ISFramework.getString("extract");
					array3[1] = ISFramework.getString("quit");
				}
				else if (this.state == 10 || this.state == 11) {
					final String format3 = String.format(ISFramework.getString("format_destroy_to"), s5);
					array2[0] = ISFramework.getString("equipt_crysta_now");
					array2[1] = format3;
					array2[2] = ISFramework.getString("are_you_ok");
					array3[0] = ISFramework.getString("yes");
					array3[1] = ISFramework.getString("no");
				}
				GlTextRenderer.setTextColor(-1);
				final int[] partsPosition17 = NativeUImanager.getPartsPosition(EquipMenu.ssaFiles[3], "str0");
				GlTextRenderer.drawText(array2[0], partsPosition17[0], partsPosition17[1]);
				final int[] partsPosition18 = NativeUImanager.getPartsPosition(EquipMenu.ssaFiles[3], "str1");
				GlTextRenderer.drawText(array2[1], partsPosition18[0], partsPosition18[1]);
				final int[] partsPosition19 = NativeUImanager.getPartsPosition(EquipMenu.ssaFiles[3], "str2");
				GlTextRenderer.drawText(array2[2], partsPosition19[0], partsPosition19[1]);
				if (this.state == 11) {
					GlTextRenderer.setTextColor(-8947849);
				}
				final int[] partsPosition20 = NativeUImanager.getPartsPosition(EquipMenu.ssaFiles[3], "name_str0");
				partsPosition20[0] = (int)(partsPosition20[0] + (partsPosition20[2] - partsPosition20[0] - GlTextRenderer.measureTextWidth(array3[0])) / 2.0f);
				// With quickConfirmFlag both buttons are white; otherwise only the button armed by
				// crystaMode is white, signalling that the next tap on it acts.
				if (GameConfig.quickConfirmFlag == 1) {
					GlTextRenderer.setTextColor(-1);
				}
				else if (this.crystaMode == 1) {
					GlTextRenderer.setTextColor(-1);
				}
				else {
					GlTextRenderer.setTextColor(-8947849);
				}
				GlTextRenderer.drawText(array3[0], partsPosition20[0], partsPosition20[1]);
				final int[] partsPosition21 = NativeUImanager.getPartsPosition(EquipMenu.ssaFiles[3], "name_str1");
				partsPosition21[0] = (int)(partsPosition21[0] + (partsPosition21[2] - partsPosition21[0] - GlTextRenderer.measureTextWidth(array3[1])) / 2.0f);
				if (GameConfig.quickConfirmFlag == 1) {
					GlTextRenderer.setTextColor(-1);
				}
				else if (this.crystaMode == 0) {
					GlTextRenderer.setTextColor(-1);
				}
				else {
					GlTextRenderer.setTextColor(-8947849);
				}
				GlTextRenderer.drawText(array3[1], partsPosition21[0], partsPosition21[1]);
			}
		}
		// Popups are drawn every frame while their flag is set; an index that has become invalid
		// clears the flag instead of drawing.
		if (this.confirmSwitch) {
			if (EquipMenu.items.size() > this.selectedItem && this.selectedItem >= 0) {
				ShopDialog.getInstance().show((ShopItem) EquipMenu.items.get(this.selectedItem));
			}
			else {
				this.confirmSwitch = false;
			}
		}
		else if (this.confirmExtract) {
			if (this.selectedItem >= 0 && this.selectedItem < EquipMenu.items.size()) {
				final int n9 = ((ShopItem) EquipMenu.items.get(this.selectedItem)).getSlots()[this.slotIndex];
				ItemCategory itemCategory2 = NativeConnection.getCrysta(n9);
				ShopDialog.getInstance().show(new ShopItem(itemCategory2));
			}
			else {
				this.confirmExtract = false;
			}
		}
		else if (this.confirmCompare) {
			if (this.itemIndex >= 0 && this.itemIndex < this.crystaList.size()) {
				ShopDialog.getInstance().show((ShopItem) this.crystaList.get(this.itemIndex));
			}
			else {
				this.confirmCompare = false;
			}
		}
	}

	/**
	 * Loads every layout and bitmap, reads part positions into the bound arrays, resets all
	 * workflow state and opens tab 0; it must run before draw, update or onTouch.
	 */
	public void load() {
		NativeUImanager.loadSsaFile(ReportConfig.storageDir, EquipMenu.ssaFiles[0], EquipMenu.partFiles[0], 2.0f);
		NativeUImanager.loadSsaFileB(ReportConfig.storageDir, EquipMenu.ssaFiles[1], EquipMenu.partFiles[0], 1.0f);
		NativeUImanager.loadSsaFileB(ReportConfig.storageDir, EquipMenu.ssaFiles[2], EquipMenu.partFiles[0], 1.0f);
		NativeUImanager.loadSsaFileB(ReportConfig.storageDir, EquipMenu.ssaFiles[3], EquipMenu.partFiles[0], 1.0f);
		NativeUImanager.loadSsaFile(ReportConfig.storageDir, EquipMenu.menuFiles[0], EquipMenu.partFiles[0], 1.0f);
		NativeUImanager.loadSsaFileB(ReportConfig.storageDir, EquipMenu.menuFiles[1], EquipMenu.partFiles[0], 1.0f);
		// Extra bitmaps from partFiles[1] on are attached to every layout, because they all share
		// the parts sheets.
		for (int i = 1; i < EquipMenu.partFiles.length; ++i) {
			NativeUImanager.AddBmpFile(ReportConfig.storageDir, EquipMenu.ssaFiles[0], EquipMenu.partFiles[i]);
			NativeUImanager.AddBmpFile(ReportConfig.storageDir, EquipMenu.ssaFiles[1], EquipMenu.partFiles[i]);
			NativeUImanager.AddBmpFile(ReportConfig.storageDir, EquipMenu.ssaFiles[2], EquipMenu.partFiles[i]);
			NativeUImanager.AddBmpFile(ReportConfig.storageDir, EquipMenu.ssaFiles[3], EquipMenu.partFiles[i]);
			NativeUImanager.AddBmpFile(ReportConfig.storageDir, EquipMenu.menuFiles[0], EquipMenu.partFiles[i]);
			NativeUImanager.AddBmpFile(ReportConfig.storageDir, EquipMenu.menuFiles[1], EquipMenu.partFiles[i]);
		}
		if (GameConfig.dressupEnabled == 0) {
			NativeUImanager.gotoFrame(EquipMenu.ssaFiles[0], 0);
		}
		else {
			NativeUImanager.gotoFrame(EquipMenu.ssaFiles[0], 1);
		}
		NativeUImanager.gotoFrame(EquipMenu.menuFiles[1], 1);
		NativeUImanager.gotoFrame(EquipMenu.menuFiles[0], 1);
		this.itemScroll.setParts(EquipMenu.menuFiles[0], "item_scroll_hit", "item_scroll_viewport", "item_scroll_singlesize", "item_scroll_bar", "item_scroll_bar_holder", "item_scroll_bar_holder_hit");
		this.itemScroll.setup(5, ScrollPanel.TouchMode.TOUCH_UP);
		if (GameConfig.scrollListFlag == 1) {
			NativeUImanager.gotoFrame(EquipMenu.ssaFiles[2], EquipMenu.listTab);
			this.crystaScroll.setParts(EquipMenu.ssaFiles[2], "scroll_hit", "scroll_viewport", "scroll_singlesize", "scroll_icon", "scroll_holder", "scroll_bar_hit");
			this.crystaScroll.setup(5, ScrollPanel.TouchMode.TOUCH_UP);
		}
		final int[] partsPosition = NativeUImanager.getPartsPosition(EquipMenu.ssaFiles[0], "charahit");
		// Converts the top-origin part rectangle into a bottom-origin viewport; for example,
		// screen height 720 with top 100 and bottom 500 gives y 220 and height 400.
		this.touchBounds[0] = partsPosition[0];
		this.touchBounds[1] = GlTextRenderer.getScreenHeight() - partsPosition[3];
		this.touchBounds[2] = partsPosition[2] - this.touchBounds[0];
		this.touchBounds[3] = GlTextRenderer.getScreenHeight() - partsPosition[1] - this.touchBounds[1];
		// The saved expand choice decides between frame 1 (expanded) and frame 2 (collapsed) of
		// the comparison window.
		this.drawCompare = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0).getBoolean("EQUIP_MENU_DRAW_COMPARE", true);
		NativeUImanager.loadSsaFileB(ReportConfig.storageDir, "/ui/equip_compare_window.dat", EquipMenu.partFiles[0], 1.5f);
		NativeUImanager.AddBmpFile(ReportConfig.storageDir, "/ui/equip_compare_window.dat", EquipMenu.partFiles[2]);
		NativeUImanager.gotoFrame("/ui/equip_compare_window.dat", 1);
		for (int j = 0; j < 8; ++j) {
			final int[] partsPosition2 = NativeUImanager.getPartsPosition("/ui/equip_compare_window.dat", EquipMenu.compareNames[j]);
			this.compareBounds[j][0] = partsPosition2[0];
			this.compareBounds[j][1] = partsPosition2[1];
		}
		final int[] partsPosition3 = NativeUImanager.getPartsPosition("/ui/equip_compare_window.dat", EquipMenu.arrowNames[0]);
		this.compareArrowBounds[0][0] = partsPosition3[0];
		this.compareArrowBounds[0][1] = partsPosition3[1];
		final int[] partsPosition4 = NativeUImanager.getPartsPosition("/ui/equip_compare_window.dat", "compare_atk_str");
		this.compareStatBounds[0][0] = partsPosition4[0];
		this.compareStatBounds[0][1] = partsPosition4[1];
		final int[] partsPosition5 = NativeUImanager.getPartsPosition("/ui/equip_compare_window.dat", "compare_def_str");
		this.compareStatBounds[1][0] = partsPosition5[0];
		this.compareStatBounds[1][1] = partsPosition5[1];
		if (!this.drawCompare) {
			NativeUImanager.gotoFrame("/ui/equip_compare_window.dat", 2);
		}
		final int[] partsPosition6 = NativeUImanager.getPartsPosition(EquipMenu.ssaFiles[1], "item1_hit");
		// Row spacing is the vertical gap between the first two hit rows, kept positive whatever
		// their order.
		this.stepHeight = Math.abs(NativeUImanager.getPartsPosition(EquipMenu.ssaFiles[1], "item2_hit")[1] - partsPosition6[1]);
		this.cellRects = new int[EquipMenu.cellNames.length][2];
		final int[] partsPosition7 = NativeUImanager.getPartsPosition(EquipMenu.ssaFiles[0], EquipMenu.cellNames[0]);
		this.cellHeight = partsPosition7[3] - partsPosition7[1];
		for (int k = 0; k < EquipMenu.cellNames.length; ++k) {
			final int[] partsPosition8 = NativeUImanager.getPartsPosition(EquipMenu.ssaFiles[0], EquipMenu.cellNames[k]);
			this.cellRects[k][0] = partsPosition8[0];
			this.cellRects[k][1] = partsPosition8[1];
		}
		this.angle = 0.0f;
		this.zoom = 1.75f;
		this.pan = 0.0f;
		this.touchMode = 0;
		this.itemIndex = -1;
		this.slotIndex = -1;
		this.state = 0;
		this.requestedState[0] = 0;
		this.tabState[0] = 0;
		this.requestedState[1] = 0;
		this.tabState[1] = 0;
		NativeUImanager.gotoFrame(EquipMenu.ssaFiles[2], 0);
		NativeUImanager.gotoFrame(EquipMenu.ssaFiles[3], this.tabState[1]);
		EquipMenu.tabIndex = 0;
		// selectTab fills items and the selection, so it must come after the scroll and layout
		// setup that draw() relies on.
		this.selectTab(0);
		this.page = 0;
		this.scrollDirty = false;
		// Player slots and position are snapshotted before any edits made on this screen.
		PlayerActor.getInstance2().snapshotSlots();
		PlayerActor.getInstance2().saveLastPosition();
		this.confirmSwitch = false;
		this.confirmExtract = false;
		this.confirmCompare = false;
		this.pendingCrysta = null;
		this.pendingItemId = 0;
		this.pendingFlag = 0;
		this.loadDialogLayout();
	}

	/**
	 * Applies what onTouch requested and polls the server; the order matters, since tab changes
	 * rebuild items before needsEquip indexes into them and before the scroll panels get the new
	 * count.
	 */
	public void update() {
		if (this.subMenu != null) {
			// The sub-screen is closed once DressupScreen is unlocked; the tab is rebuilt and the
			// compare preference is read again, so changes saved while it was open take effect.
			if (DressupScreen.isNotLocked()) {
				this.subMenu.onStart();
				this.subMenu = null;
				this.selectTab(EquipMenu.tabIndex);
				this.drawCompare = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0).getBoolean("EQUIP_MENU_DRAW_COMPARE", true);
				if (this.drawCompare) {
					NativeUImanager.gotoFrame("/ui/equip_compare_window.dat", 1);
				}
				else {
					NativeUImanager.gotoFrame("/ui/equip_compare_window.dat", 2);
				}
			}
			else {
				this.subMenu.update();
			}
			return;
		}
		if (this.pendingFlag != 0 && DressupScreen.isExportDone()) {
			this.pendingFlag = 0;
		}
		this.clearPending();
		if (this.scrollDirty) {
			NativeUImanager.changePosition(EquipMenu.ssaFiles[2], "scroll_icon", 0, this.scrollThumb);
			this.scrollDirty = false;
		}
		final int pendingTab = this.pendingTab;
		if (pendingTab != 0) {
			this.selectTab(EquipMenu.tabIndex + pendingTab);
			// Tabs with a single description page go back to page 0.
			if (EquipMenu.tabOrder[EquipMenu.tabIndex] == 4 || EquipMenu.crystaTabStart <= EquipMenu.tabIndex) {
				this.page = 0;
			}
		}
		// Tapping a new row equips it in the tab's slot, unless it is the item worn in the paired
		// slot. Tapping the worn row again unequips it (id 0), but only for codes 3 to 8; codes 0
		// to 2 stay equipped.
		if (this.needsEquip) {
			if (this.equippedItem != this.selectedItem) {
				if (this.otherEquipped != this.selectedItem) {
					final int n2 = EquipMenu.tabOrder[EquipMenu.tabIndex];
					switch (n2) {
						case 0: {
							PlayerActor.getInstance2().setWeaponItem(((ShopItem) EquipMenu.items.get(this.selectedItem)).getId());
							break;
						}
						case 1: {
							PlayerActor.getInstance2().setAccessory(((ShopItem) EquipMenu.items.get(this.selectedItem)).getId());
							break;
						}
						case 2: {
							PlayerActor.getInstance2().equipMainWeapon(((ShopItem) EquipMenu.items.get(this.selectedItem)).getId());
							this.angle = 0.0f;
							break;
						}
						case 3: {
							PlayerActor.getInstance2().setHelmet(((ShopItem) EquipMenu.items.get(this.selectedItem)).getId());
							break;
						}
						case 4: {
							PlayerActor.getInstance2().setOffhandItem(((ShopItem) EquipMenu.items.get(this.selectedItem)).getId());
							break;
						}
						case 7: {
							PlayerActor.getInstance2().equipAccessory(((ShopItem) EquipMenu.items.get(this.selectedItem)).getId());
							break;
						}
						case 5: {
							PlayerActor.getInstance2().equipHelmet(((ShopItem) EquipMenu.items.get(this.selectedItem)).getId());
							break;
						}
						case 6: {
							PlayerActor.getInstance2().setShieldItem(((ShopItem) EquipMenu.items.get(this.selectedItem)).getId());
							break;
						}
						case 8: {
							PlayerActor.getInstance2().equipSubWeapon(((ShopItem) EquipMenu.items.get(this.selectedItem)).getId());
							this.angle = 0.0f;
							// Equipping a sub-weapon whose group differs from the stat 2 item
							// opens the weapon-type notice.
							if (this.isSelectedConflicting()) {
								this.openDialog();
							}
							break;
						}
						default:
							break;
					}
					this.equippedItem = this.selectedItem;
					PlayerActor.getInstance2().redraw();
				}
			}
			else if (EquipMenu.tabOrder[EquipMenu.tabIndex] == 4) {
				PlayerActor.getInstance2().setOffhandItem(0);
				this.equippedItem = -1;
				PlayerActor.getInstance2().redraw();
			}
			else if (EquipMenu.tabOrder[EquipMenu.tabIndex] == 5) {
				PlayerActor.getInstance2().equipHelmet(0);
				this.equippedItem = -1;
				PlayerActor.getInstance2().redraw();
			}
			else if (EquipMenu.tabOrder[EquipMenu.tabIndex] == 8) {
				PlayerActor.getInstance2().equipSubWeapon(0);
				this.equippedItem = -1;
			}
			else if (EquipMenu.tabOrder[EquipMenu.tabIndex] == 6) {
				PlayerActor.getInstance2().setShieldItem(0);
				this.equippedItem = -1;
			}
			else if (EquipMenu.tabOrder[EquipMenu.tabIndex] == 7) {
				PlayerActor.getInstance2().equipAccessory(0);
				this.equippedItem = -1;
			}
			else if (EquipMenu.tabOrder[EquipMenu.tabIndex] == 3) {
				PlayerActor.getInstance2().setHelmet(0);
				this.equippedItem = -1;
			}
			this.needsEquip = false;
		}
		if (this.tabState[0] != this.requestedState[0]) {
			// Opening the fixed-row list resets the scroll and sizes the thumb as 50 / count, for
			// example 2.0 for 25 crysta; five or fewer shrinks it to zero height.
			if (this.requestedState[0] == listTab && GameConfig.scrollListFlag != 1) {
				this.scrollThumb = 0;
				this.scrollOffset = 0;
				if (this.crystaList.size() > 5) {
					final float n3 = 50.0f / this.crystaList.size();
					NativeUImanager.changeScale(EquipMenu.ssaFiles[2], "scroll_icon", 1.0f, n3);
				}
				else {
					NativeUImanager.changeScale(EquipMenu.ssaFiles[2], "scroll_icon", 1.0f, 0.0f);
				}
				NativeUImanager.changePosition(EquipMenu.ssaFiles[2], "scroll_icon", 0, 0);
			}
			this.tabState[0] = this.requestedState[0];
			NativeUImanager.gotoFrame(EquipMenu.ssaFiles[2], this.tabState[0]);
		}
		if (this.tabState[1] != this.requestedState[1]) {
			// Before the three-line confirmation opens, the crysta in the chosen slot is looked up
			// once; an empty slot or an index past the slots gives null, shown as the unknown
			// name.
			if (this.requestedState[1] == 4) {
				final int[] f = ((ShopItem) EquipMenu.items.get(this.selectedItem)).getSlots();
				if (this.slotIndex < f.length) {
					final int n4 = f[this.slotIndex];
					if (n4 != 0) {
						this.crysta = NativeConnection.getCrysta(n4);
					}
					else {
						this.crysta = null;
					}
				}
				else {
					this.crysta = null;
				}
			}
			this.tabState[1] = this.requestedState[1];
			NativeUImanager.gotoFrame(EquipMenu.ssaFiles[3], this.tabState[1]);
		}
		// While waiting, a positive crystaCheck is the server result: 1 means success (7, 12 or
		// 19); any other value means failure (8, 13 or 20), except that an extract with a value
		// other than 2 becomes state 23. The result is cleared so it is read once.
		if (this.state == 6 || this.state == 11 || this.state == 18) {
			final int crystaCheck = NativeConnection.crystaCheck();
			if (crystaCheck > 0) {
				NativeConnection.clearCrystaCheck();
				this.selectTab(EquipMenu.tabIndex);
				if (this.state == 18) {
					// The list is rebuilt for the flow that was running, extraction items for
					// state 18 and materials otherwise, so the result screen reflects the new
					// inventory.
					this.crystaList = ItemInventory.getInstance().findItemsByIds(new int[] {8011, 8012});
				}
				else {
					this.crystaList = ItemInventory.getInstance().getMaterialItems();
				}
				this.requestedState[1] = 3;
				if (crystaCheck == 1) {
					if (this.state == 6) {
						this.state = 7;
					}
					else if (this.state == 11) {
						this.state = 12;
						this.finishCrystaOp();
					}
					else if (this.state == 18) {
						this.state = 19;
						this.finishCrystaOp();
						ChatLogView.getInstance().addMessage(7, 0, ISFramework.getString("crysta_extract_success"));
					}
				}
				else if (this.state == 6) {
					this.state = 8;
				}
				else if (this.state == 11) {
					this.state = 13;
				}
				else if (this.state == 18) {
					if (crystaCheck == 2) {
						this.state = 20;
						this.finishCrystaOp();
						ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("crysta_extract_failure"));
					}
					else {
						this.state = 23;
						ChatLogView.getInstance().addMessage(7, 0, ISFramework.getString("crysta_nospace"));
					}
				}
			}
			else if ((this.timer -= FrameTimer.getFrameDelta()) <= 0.0) {
				this.selectTab(EquipMenu.tabIndex);
				if (this.state == 18) {
					this.crystaList = ItemInventory.getInstance().findItemsByIds(new int[] {8011, 8012});
				}
				else {
					this.crystaList = ItemInventory.getInstance().getMaterialItems();
				}
				this.state = 0;
				this.requestedState[0] = (this.requestedState[1] = 0);
			}
		}
		// Both scroll panels get the current counts each frame, since lists change through tab
		// switches and server results.
		this.itemScroll.onItemCountChanged(EquipMenu.items.size());
		if (GameConfig.scrollListFlag == 1) {
			this.crystaScroll.onItemCountChanged(this.crystaList.size());
		}
	}

	/**
	 * Routes a touch to the first layer that owns it: the dressup sub-screen, the export wait, an
	 * open detail popup, the compare toggle and weapon-type notice, then the ssaFiles[3] dialog,
	 * the list dialog, or the main screen.
	 */
	public void onTouch() {
		if (this.subMenu != null) {
			this.subMenu.handleTouch();
			return;
		}
		if (this.pendingFlag != 0) {
			return;
		}
		if (this.confirmSwitch) {
			if (ShopDialog.getInstance().checkClosed()) {
				this.confirmSwitch = false;
				return;
			}
		}
		else if (this.confirmExtract) {
			if (ShopDialog.getInstance().checkClosed()) {
				this.confirmExtract = false;
				return;
			}
		}
		else if (this.confirmCompare) {
			if (ShopDialog.getInstance().checkClosed()) {
				this.confirmCompare = false;
				return;
			}
		}
		else {
			// The arrow collapses or expands the comparison window and saves the choice with
			// commit().
			if (this.isStatTab()) {
				final int updateTouchParts = NativeUImanager.updateTouchParts("/ui/equip_compare_window.dat");
				int n = -1;
				for (int i = 0; i < updateTouchParts; i += 2) {
					final String s = NativeUImanager.touchNames[i];
					if (NativeUImanager.touchNames[i + 1].equals("DOWN")) {
						for (int j = 0; j < EquipMenu.arrowNames.length; ++j) {
							if (s.equals(EquipMenu.arrowNames[j])) {
								ISFramework.moveToPart(i);
								n = j;
							}
						}
					}
				}
				if (n == 0) {
					this.drawCompare = !this.drawCompare;
					if (this.drawCompare) {
						NativeUImanager.gotoFrame("/ui/equip_compare_window.dat", 1);
					}
					else {
						NativeUImanager.gotoFrame("/ui/equip_compare_window.dat", 2);
					}
					final SharedPreferences sharedPreferences = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0);
					final SharedPreferences.Editor edit = sharedPreferences.edit();
					edit.putBoolean("EQUIP_MENU_DRAW_COMPARE", this.drawCompare);
					edit.commit();
				}
			}
			if (this.handleDialogClose()) {
				return;
			}
			// The ssaFiles[3] dialog is modal: name_hit0 to 2 are read according to state, and the
			// main screen only gets its back button.
			if (this.tabState[1] != 0) {
				final int updateTouchParts2 = NativeUImanager.updateTouchParts(EquipMenu.ssaFiles[3]);
				for (int k = 0; k < updateTouchParts2; k += 2) {
					final String s2 = NativeUImanager.touchNames[k];
					if (NativeUImanager.touchNames[k + 1].equals("DOWN")) {
						for (int l = 0; l < 3; ++l) {
							if (s2.equals("name_hit" + l)) {
								// Slot menu: option 0 opens the material list (or message 21 if
								// empty), option 1 opens the list of ids 8011 and 8012 (or message
								// 25 when blocked, 22 when empty), option 2 asks to destroy.
								if (this.state == 2) {
									if (l == 0 && this.checks[0] == 1) {
										this.crystaList = ItemInventory.getInstance().getMaterialItems();
										if (this.crystaList.size() > 0) {
											this.state = 3;
											this.itemIndex = -1;
											final int[] requestedState = this.requestedState;
											this.requestedState[1] = 0;
											requestedState[0] = EquipMenu.listTab;
										}
										else {
											this.state = 21;
											this.itemIndex = -1;
											this.requestedState[1] = 3;
										}
										ISFramework.moveToPart(k);
									}
									else if (l == 1 && this.checks[1] == 1) {
										if (this.blocked == 1) {
											this.state = 25;
											this.itemIndex = -1;
											this.requestedState[1] = 3;
										}
										else {
											this.crystaList = ItemInventory.getInstance().findItemsByIds(new int[] {8011, 8012});
											if (this.crystaList.size() > 0) {
												this.state = 15;
												this.itemIndex = -1;
												final int[] requestedState2 = this.requestedState;
												this.requestedState[1] = 0;
												requestedState2[0] = EquipMenu.listTab;
											}
											else {
												this.state = 22;
												this.itemIndex = -1;
												this.requestedState[1] = 3;
											}
										}
										ISFramework.moveToPart(k);
									}
									else if (l == 2 && this.checks[2] == 1) {
										this.crystaMode = 0;
										this.state = 10;
										this.requestedState[1] = 4;
										ISFramework.moveToPart(k);
									}
								}
								else if (this.state == 10) {
									if (l == 0) {
										if (GameConfig.quickConfirmFlag == 1) {
											final int o = ((ShopItem) EquipMenu.items.get(this.selectedItem)).getId();
											NativeConnection.crystaAttach(o, 0, this.slotIndex);
											this.pendingItemId = o;
											this.pendingCrysta = NativeConnection.getCrysta(ItemInventory.getInstance().findItem(o).getSlots()[this.slotIndex]);
											this.itemIndex = -1;
											this.slotIndex = -1;
											this.state = 11;
											this.timer = 5000.0;
											ISFramework.moveToPart(k);
											this.crystaMode = 1;
										}
										else if (this.crystaMode == 1) {
											final int o2 = ((ShopItem) EquipMenu.items.get(this.selectedItem)).getId();
											NativeConnection.crystaAttach(o2, 0, this.slotIndex);
											this.pendingItemId = o2;
											this.pendingCrysta = NativeConnection.getCrysta(ItemInventory.getInstance().findItem(o2).getSlots()[this.slotIndex]);
											this.itemIndex = -1;
											this.slotIndex = -1;
											this.state = 11;
											this.timer = 5000.0;
											ISFramework.moveToPart(k);
										}
										else {
											this.crystaMode = 1;
										}
									}
									else if (GameConfig.quickConfirmFlag == 1) {
										int g = ((ShopItem) EquipMenu.items.get(this.selectedItem)).getSlotCount();
										if (g > 2) {
											g = 0;
										}
										this.state = 1;
										this.requestedState[0] = 4 + g;
										this.requestedState[1] = 0;
										ISFramework.moveToPart(k);
										this.crystaMode = 0;
									}
									else if (this.crystaMode == 0) {
										int g2 = ((ShopItem) EquipMenu.items.get(this.selectedItem)).getSlotCount();
										if (g2 > 2) {
											g2 = 0;
										}
										this.state = 1;
										this.requestedState[0] = 4 + g2;
										this.requestedState[1] = 0;
										ISFramework.moveToPart(k);
									}
									else {
										this.crystaMode = 0;
									}
								}
								else if (this.state == 16) {
									if (l == 0) {
										if (GameConfig.quickConfirmFlag == 1) {
											this.state = 17;
											this.requestedState[1] = 2;
											this.crystaMode = 1;
										}
										else if (this.crystaMode == 1) {
											this.state = 17;
											this.requestedState[1] = 2;
										}
										else {
											this.crystaMode = 1;
										}
									}
									else if (GameConfig.quickConfirmFlag == 1) {
										int g3 = ((ShopItem) EquipMenu.items.get(this.selectedItem)).getSlotCount();
										if (g3 > 2) {
											g3 = 0;
										}
										this.state = 1;
										this.requestedState[0] = 4 + g3;
										this.requestedState[1] = 0;
										ISFramework.moveToPart(k);
										this.crystaMode = 0;
									}
									else if (this.crystaMode == 0) {
										int g4 = ((ShopItem) EquipMenu.items.get(this.selectedItem)).getSlotCount();
										if (g4 > 2) {
											g4 = 0;
										}
										this.state = 1;
										this.requestedState[0] = 4 + g4;
										this.requestedState[1] = 0;
										ISFramework.moveToPart(k);
									}
									else {
										this.crystaMode = 0;
									}
								}
								else if (this.state == 17) {
									if (l == 0) {
										if (this.crystaMode == 1) {
											final int o3 = ((ShopItem) EquipMenu.items.get(this.selectedItem)).getId();
											NativeConnection.crystaExtract(o3, ((ShopItem) this.crystaList.get(this.itemIndex)).getId(), this.slotIndex);
											this.pendingItemId = o3;
											this.pendingCrysta = NativeConnection.getCrysta(ItemInventory.getInstance().findItem(o3).getSlots()[this.slotIndex]);
											this.itemIndex = -1;
											this.slotIndex = -1;
											this.state = 18;
											this.timer = 5000.0;
											ISFramework.moveToPart(k);
										}
										else {
											this.crystaMode = 1;
										}
									}
									else if (this.crystaMode == 0) {
										int g5 = ((ShopItem) EquipMenu.items.get(this.selectedItem)).getSlotCount();
										if (g5 > 2) {
											g5 = 0;
										}
										this.state = 1;
										this.requestedState[0] = 4 + g5;
										this.requestedState[1] = 0;
										ISFramework.moveToPart(k);
									}
									else {
										this.crystaMode = 0;
									}
								}
								else if (this.state == 5) {
									if (l == 0) {
										if (GameConfig.quickConfirmFlag == 1) {
											this.state = 4;
											this.requestedState[1] = 2;
											ISFramework.moveToPart(k);
											this.crystaMode = 1;
										}
										else if (this.crystaMode == 1) {
											this.state = 4;
											this.requestedState[1] = 2;
											ISFramework.moveToPart(k);
										}
										else {
											this.crystaMode = 1;
										}
									}
									else if (GameConfig.quickConfirmFlag == 1) {
										this.state = 3;
										this.itemIndex = -1;
										final int[] requestedState8 = this.requestedState;
										requestedState8[0] = EquipMenu.listTab;
										requestedState8[1] = 0;
										ISFramework.moveToPart(k);
										this.crystaMode = 0;
									}
									else if (this.crystaMode == 0) {
										this.state = 3;
										this.itemIndex = -1;
										final int[] requestedState9 = this.requestedState;
										requestedState9[0] = EquipMenu.listTab;
										requestedState9[1] = 0;
										ISFramework.moveToPart(k);
									}
									else {
										this.crystaMode = 0;
									}
								}
								else if (this.state == 4) {
									if (l == 0) {
										ISFramework.moveToPart(k);
										NativeConnection.crystaAttach(((ShopItem) EquipMenu.items.get(this.selectedItem)).getId(), ((ShopItem) this.crystaList.get(this.itemIndex)).getId(), this.slotIndex);
										this.itemIndex = -1;
										this.slotIndex = -1;
										this.state = 6;
										this.timer = 5000.0;
									}
									else {
										int g6 = ((ShopItem) EquipMenu.items.get(this.selectedItem)).getSlotCount();
										if (g6 > 2) {
											g6 = 0;
										}
										this.state = 1;
										this.requestedState[0] = 4 + g6;
										this.requestedState[1] = 0;
										ISFramework.moveToPart(k);
									}
								}
								else if (this.state != 21 && this.state != 22) {
									if (this.state == 7 || this.state == 8 || this.state == 12 || this.state == 13 || this.state == 25 || this.state == 19 || this.state == 20 || this.state == 23) {
										final int[] requestedState11 = this.requestedState;
										requestedState11[0] = 0;
										requestedState11[1] = 0;
										this.state = 0;
									}
									else if (this.state == 24) {
										this.state = 16;
										this.requestedState[1] = 4;
									}
								}
								else {
									ISFramework.moveToPart(k);
									this.state = 2;
									this.requestedState[1] = 1;
								}
							}
						}
					}
				}
				// Only the first touch pair of the main layout is checked here; back closes every
				// dialog and resets the workflow.
				NativeUImanager.updateTouchParts(EquipMenu.ssaFiles[0]);
				if (NativeUImanager.touchNames[1].equals("DOWN") && NativeUImanager.touchNames[0].equals("back_hit")) {
					ISFramework.moveToPart(0);
					this.state = 0;
					final int[] requestedState12 = this.requestedState;
					requestedState12[0] = 0;
					requestedState12[1] = 0;
				}
			}
			else if (this.tabState[0] != 0) {
				if (GameConfig.scrollListFlag == 1) {
					this.crystaScroll.handleTouchFull(this.crystaList.size());
					if (this.crystaScroll.isChanged()) {
						if (this.state == 3) {
							// A row acts on the second tap; the first tap only picks it. Type 118
							// rows and rows failing canSwap never act, and an occupied slot goes
							// to the warning (5) instead of the question (4).
							if (this.itemIndex == this.crystaScroll.getSelectedIndex()) {
								if (this.itemIndex < this.crystaList.size() && ((ShopItem) this.crystaList.get(this.crystaScroll.getSelectedIndex())).getType() != 118 && this.canSwap((ShopItem) this.crystaList.get(this.itemIndex), (ShopItem) EquipMenu.items.get(this.selectedItem))) {
									final int[] f2 = ((ShopItem) EquipMenu.items.get(this.selectedItem)).getSlots();
									if (this.slotIndex < f2.length && f2[this.slotIndex] != 0) {
										this.state = 5;
										this.requestedState[1] = 4;
									}
									else {
										this.state = 4;
										this.requestedState[1] = 2;
									}
								}
							}
							else {
								this.itemIndex = this.crystaScroll.getSelectedIndex();
							}
						}
						else if (this.state == 15) {
							if (this.itemIndex == this.crystaScroll.getSelectedIndex()) {
								if (this.itemIndex < this.crystaList.size()) {
									this.crystaMode = 0;
									// Code 8011 first shows message 21 (state 24) before the
									// extract confirmation; other codes go straight to state 16.
									if (((ShopItem) this.crystaList.get(this.itemIndex)).getCode() == 8011) {
										this.state = 24;
										this.requestedState[1] = 3;
									}
									else {
										this.state = 16;
										this.requestedState[1] = 4;
									}
								}
							}
							else {
								this.itemIndex = this.crystaScroll.getSelectedIndex();
							}
						}
					}
				}
				final int updateTouchParts3 = NativeUImanager.updateTouchParts(EquipMenu.ssaFiles[2]);
				for (int n2 = 0; n2 < updateTouchParts3; n2 += 2) {
					final String s3 = NativeUImanager.touchNames[n2];
					if (NativeUImanager.touchNames[n2 + 1].equals("DOWN")) {
						if (s3.equals("scroll_hit")) {
							this.scrollDragY = NativeUImanager.touchPositions[n2 + 1];
						}
						else if (s3.equals("iw_desc_hit")) {
							// In compact mode the description area opens details: for the crysta
							// in the chosen slot during slot selection, otherwise for the picked
							// list row.
							if (GameConfig.compactTextFlag == 1) {
								if (this.state == 1) {
									final int[] f3 = ((ShopItem) EquipMenu.items.get(this.selectedItem)).getSlots();
									if (this.slotIndex != -1 && this.slotIndex < f3.length && f3[this.slotIndex] != 0) {
										this.confirmExtract = !this.confirmExtract;
									}
								}
								else if (this.itemIndex != -1 && this.itemIndex < this.crystaList.size()) {
									this.confirmCompare = !this.confirmCompare;
								}
							}
						}
						else {
							for (int n3 = 0; n3 < 5; ++n3) {
								if (s3.equals("name_hit" + n3)) {
									// A first tap picks a slot and a second opens its menu. An
									// empty slot enables only attach; a filled one enables attach,
									// extract (if EXTRACTION_FLAG is 1) and destroy, and records
									// whether the map is a safe area.
									if (this.state == 1) {
										if (this.slotIndex == n3) {
											ISFramework.moveToPart(n2);
											this.state = 2;
											this.requestedState[1] = 1;
											if (((ShopItem) EquipMenu.items.get(this.selectedItem)).getSlots()[n3] == 0) {
												this.checks[0] = 1;
												this.checks[1] = 0;
												this.checks[2] = 0;
											}
											else {
												this.checks[0] = 1;
												if (EquipMenu.EXTRACTION_FLAG == 1) {
													this.checks[1] = 1;
												}
												else {
													this.checks[1] = 0;
												}
												if (MapManager.getInstance().isSafeArea()) {
													this.blocked = 0;
												}
												else {
													this.blocked = 1;
												}
												this.checks[2] = 1;
											}
										}
										else {
											this.slotIndex = n3;
										}
									}
									else if (this.state == 3) {
										if (GameConfig.scrollListFlag != 1) {
											if (this.itemIndex == n3 + this.scrollOffset) {
												if (this.itemIndex < this.crystaList.size() && ((ShopItem) this.crystaList.get(this.scrollOffset + n3)).getType() != 118) {
													ISFramework.moveToPart(n2);
													final int[] f4 = ((ShopItem) EquipMenu.items.get(this.selectedItem)).getSlots();
													if (this.slotIndex < f4.length && f4[this.slotIndex] != 0) {
														this.state = 5;
														this.requestedState[1] = 4;
													}
													else {
														this.state = 4;
														this.requestedState[1] = 2;
													}
												}
											}
											else {
												this.itemIndex = this.scrollOffset + n3;
											}
										}
									}
									else if (this.state == 15 && GameConfig.scrollListFlag != 1) {
										if (this.itemIndex == n3 + this.scrollOffset) {
											if (this.itemIndex < this.crystaList.size()) {
												ISFramework.moveToPart(n2);
												this.crystaMode = 0;
												if (((ShopItem) this.crystaList.get(this.itemIndex)).getCode() == 8011) {
													this.state = 24;
													this.requestedState[1] = 3;
												}
												else {
													this.state = 16;
													this.requestedState[1] = 4;
												}
											}
										}
										else {
											this.itemIndex = this.scrollOffset + n3;
										}
									}
								}
							}
						}
					}
					else if (NativeUImanager.touchNames[n2 + 1].equals("MOVE") && s3.equals("scroll_hit") && GameConfig.scrollListFlag != 1) {
						final int max = this.scrollDragY - NativeUImanager.touchPositions[n2 + 1];
						final int n5 = max / this.stepHeight;
						if (n5 != 0) {
							this.scrollDragY = this.scrollDragY - this.stepHeight * n5;
							final int max2 = Math.max(Math.min(n5 + this.scrollOffset, this.crystaList.size() - 5), 0);
							if (this.scrollOffset != max2) {
								final float n6 = 50.0f / this.crystaList.size();
								this.scrollOffset = max2;
								this.scrollThumb = (int)(max2 * (170.0f - n6 * 17.0f) / (this.crystaList.size() - 5));
								this.scrollDirty = true;
							}
						}
					}
				}
				NativeUImanager.updateTouchParts(EquipMenu.ssaFiles[0]);
				if (NativeUImanager.touchNames[1].equals("DOWN") && NativeUImanager.touchNames[0].equals("back_hit")) {
					ISFramework.moveToPart(0);
					this.state = 0;
					final int[] requestedState13 = this.requestedState;
					requestedState13[0] = 0;
					requestedState13[1] = 0;
				}
			}
			else {
				// Main screen: only the first touch pair of the main layout is read for buttons
				// and model dragging; the list layout's pairs are read separately below.
				NativeUImanager.updateTouchParts(EquipMenu.ssaFiles[0]);
				final String s4 = NativeUImanager.touchNames[0];
				if (NativeUImanager.touchNames[1].equals("DOWN")) {
					if (s4.equals("charahit")) {
						this.touchX = NativeUImanager.touchPositions[0];
						this.touchY = NativeUImanager.touchPositions[1];
						this.pan = 0.0f;
						this.touchMode = 1;
					}
					else if (s4.equals("curisuta_hit")) {
						if (this.isCrystaReady()) {
							int g7 = ((ShopItem) EquipMenu.items.get(this.selectedItem)).getSlotCount();
							if (g7 > 2) {
								g7 = 0;
							}
							this.crystaList = ItemInventory.getInstance().findItemsByIds(new int[] {8011, 8012});
							switch (g7) {
								case 2: {
									this.state = 1;
									this.requestedState[0] = 6;
									ISFramework.moveToPart(0);
									return;
								}
								case 1: {
									this.state = 1;
									this.requestedState[0] = 5;
									ISFramework.moveToPart(0);
									return;
								}
								default: {
									return;
								}
							}
						}
					}
					else if (s4.equals("back_hit")) {
						ISFramework.moveToPart(0);
						ChatCommandSender.send(3);
						IslandMainScreen.setMode(4);
						return;
					}
					else if (s4.equals("Button2_hit")) {
						ISFramework.moveToPart(0);
						// The dressup screen runs in place of this one until update() sees it
						// unlocked.
						if (this.subMenu == null) {
							(this.subMenu = new DressupScreen()).enter();
							DressupScreen.setLockState(1);
						}
						return;
					}
					else if (s4.equals("switching_hit")) {
						if (GameConfig.compactTextFlag == 1) {
							if (EquipMenu.items.size() > this.selectedItem && this.selectedItem >= 0) {
								ISFramework.moveToPart(0);
								this.confirmSwitch = !this.confirmSwitch;
							}
						}
						else if (EquipMenu.crystaTabStart <= EquipMenu.tabIndex) {
							this.page = 0;
						}
						else if (EquipMenu.tabOrder[EquipMenu.tabIndex] == 4) {
							this.page = 0;
						}
						else {
							ISFramework.moveToPart(0);
							this.page = (this.page + 1) % 2;
						}
					}
				}
				else if (NativeUImanager.touchNames[1].equals("MOVE") && this.touchMode == 1 && s4.equals("charahit")) {
					this.zoom = this.zoom - (float)(this.touchY - NativeUImanager.touchPositions[1]) / this.touchBounds[3] * 0.8f;
					this.pan = this.pan + (float)(this.touchX - NativeUImanager.touchPositions[0]) / this.touchBounds[2];
					this.touchX = NativeUImanager.touchPositions[0];
					this.touchY = NativeUImanager.touchPositions[1];
				}
				// Arrow buttons queue a tab step and stop handling for this touch; the scroll
				// panel sees every touch before the pairs are read.
				final int updateTouchParts5 = NativeUImanager.updateTouchParts(EquipMenu.menuFiles[0]);
				this.itemScroll.handleTouchFull(EquipMenu.items.size());
				for (int n4 = 0; n4 < updateTouchParts5; n4 += 2) {
					final String s5 = NativeUImanager.touchNames[n4];
					if (NativeUImanager.touchNames[n4 + 1].equals("DOWN")) {
						if (s5.equals("lm_hit")) {
							ISFramework.moveToPart(n4);
							this.resetTab(-1);
							return;
						}
						if (s5.equals("rm_hit")) {
							ISFramework.moveToPart(n4);
							this.resetTab(1);
							return;
						}
						if (s5.equals("scroll_hit")) {
							this.scrollDragY = NativeUImanager.touchPositions[n4 + 1];
							this.touchMode = 2;
						}
					}
					else if (NativeUImanager.touchNames[n4 + 1].equals("UP") && this.itemScroll.isChanged()) {
						final int selectedIndex = this.itemScroll.getSelectedIndex();
						if (this.selectedItem == selectedIndex) {
							this.needsEquip = true;
						}
						this.selectedItem = selectedIndex;
					}
				}
			}
		}
	}
}
