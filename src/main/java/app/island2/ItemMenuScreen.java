/*
 * Runs the inventory menu. It lists the player's items by tab and lets the player use, equip,
 * discard, recycle, lock or favourite them. It also offers a multi-select mode with a batch
 * discard confirmation, requests paid-item lists from the server, and shows a rotating 3D
 * appearance preview. loadResources must run before anything else, because it creates the dialog,
 * the selection map, the scroller parts and every cached layout position. Each frame, draw2 routes
 * touches to a handler chosen by the integer mode field, update reloads displayItems and advances
 * dialog and network states, and draw renders the list, description, buttons and the overlay for
 * that same mode.
 */
package app.island2;

import android.content.SharedPreferences;
import android.opengl.GLU;
import android.util.Log;

import app.config.FrameTimer;
import app.config.GameConfig;
import app.config.ReportConfig;

import app.renbetra.ScriptManager;

import app.config2.FileSizeTable;

import app.field.MapManager;

import app.island.IslandManager2;

import app.player.AvatarAnimator;
import app.player.PlayerActor;

import app.scene.ShopScene;

import app.skill.ItemInventory;
import app.skill.ItemKey;
import app.skill.ShopDialog;
import app.skill.ShopItem;

import app.ui.ChatLogView;
import app.ui.GlTextRenderer;
import app.ui.Sprite;

import app.ui2.DialogWidget;
import app.ui2.ScrollPanel;
import app.ui2.Screen;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.Native.NativeUnzip;
import com.galnenia.iruna_alpha.SceneManager;

import game.battle.MobCache;

import geometry.TouchPoint;
import geometry.Vector3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * 아이템 메뉴 화면.
 * 분류별 아이템 목록, 사용/버리기/잠금, 복수 선택, 과금 아이템, 외형 미리보기를 다룬다.
 */
public class ItemMenuScreen extends Screen {

	/**
	 * Tab indexes 0 to 5. The same number selects the label in categoryLabels, the entry in
	 * switchCenterNames, the selectionMap key, and the ItemInventory category passed to
	 * getItemsByCategory. draw places the tab title at itemPositions[17 + category].
	 */
	private static final int CATEGORY_RECOVERY = 0;  
	private static final int CATEGORY_CONSUME = 1;
	private static final int CATEGORY_COLLECT = 2;
	private static final int CATEGORY_EQUIP = 3;
	private static final int CATEGORY_ORE = 4;
	private static final int CATEGORY_CHARGE = 5;
	
	/**
	 * Copied once when the class loads, so later changes to GameConfig.chargeMode are not seen
	 * here. With 1, tab 5 fetches its list from the server. With any other value, tab 5 goes to
	 * mode 99, and with 0 draw shows the nocontents text.
	 */
	private static int chargeMode = GameConfig.chargeMode;	
	
	/**
	 * The same altItemLayout switch also picks six visible rows instead of five and takes the row
	 * height from the singlesize part instead of the gap between item1_hit and item2_hit.
	 */
	private static final String itemWindowFile = GameConfig.altItemLayout == 1 ? 
			"/ui/item_2.dat" : "/ui/item.dat";
	
	/**
	 * Element 0 is the base image passed to loadSsaFileB, and the rest are added with AddBmpFile.
	 * The item window and the multi-select confirm window both use this list.
	 */
	private static final String[] partsFiles = {
			"/ui/parts01.dat",
			"/ui/parts_icon01.dat",
			"/ui/item_icon.dat",
			"/ui/btn_item.dat" };

	/**
	 * Indexed by category. loadResources reads each centre in the frame where that tab is active,
	 * which is frames 0 to 5, or 6 to 11 when multiConfirmMode is 1.
	 */
	private static final String[] switchCenterNames = {
			"sw_recovery_center",
			"sw_consume_center", 
			"sw_collect_center",
			"sw_equip_center",
			"sw_ore_center",
			"sw_charge_center" };

	/**
	 * Read into confirmPositions in frame 1. drawMultiConfirm uses [0] for the title, [1] and [2]
	 * for the yes and no labels, [3] and [4] for the item name and count columns, and [5] for the
	 * comment lines.
	 */
	private static final String[] confirmCenterNames = {
			"confirm_center",
			"confirm_yes_center", 
			"confirm_no_center", 
			"confirm_scroll_item_str",
			"confirm_scroll_num_str",
			"confirm_comment_center" };
	
	/**
	 * Resolved once at class load; the order must match the CATEGORY constants because
	 * getCategoryName indexes this array by category.
	 */
	private static final String[] categoryLabels = {
			ISFramework.getString("item_heal"), 
			ISFramework.getString("item_use"),
			ISFramework.getString("item_collection"),
			ISFramework.getString("item_equip"),
			ISFramework.getString("item_crystal"), 
			ISFramework.getString("item_charge") };

	/**
	 * drawActionButtons picks labels by index: 0 use, 1 discard, 3 lock, 4 unlock, 5 appearance
	 * preview, 6 multi-select and 7 release multi-select.
	 */
	private static final String[] commandLabels = {
			ISFramework.getString("use"),
			ISFramework.getString("discard"),
			ISFramework.getString("organize"), 
			ISFramework.getString("lock"), 
			ISFramework.getString("unlock"),
			ISFramework.getString("appearance_preview"),
			ISFramework.getString("multiple_select"),
			ISFramework.getString("multiple_select_release") };

	/**
	 * Passed to itemScroller.setup. draw renders one row more than this so that a row scrolled
	 * halfway into view is still drawn.
	 */
	private static final int visibleRowCount = GameConfig.altItemLayout == 1 ? 6 : 5;
	/**
	 * Element 0 is the base image for the preview window; loadResources adds the other images to
	 * that window from partsFiles.
	 */
	private static final String[] previewFiles = { "/ui/parts01.dat",
			"/ui/parts_icon01.dat", "/ui/item_icon.dat", "/ui/parts02.dat" };

	private static final String[] backLabels = { ISFramework.getString("back") };

	private int category = CATEGORY_RECOVERY;
	/**
	 * Pixel distance between two list rows, measured in loadResources; each row is drawn at
	 * rowHeight * index below the first row, minus the scroll offset.
	 */
	private int rowHeight = 0;
	int listOffset = 0;
	private ScrollPanel itemScroller = new ScrollPanel();
	/**
	 * Category ids 0 to 5, filled by initCategories. Position i here is also the selectionMap key
	 * i, so both must stay in the same order.
	 */
	List categoryIds = new ArrayList();
    /**
     * Items gathered by checkDiscardSelection for the batch discard; rebuilt on each discard
     * press, and only tradable items are added.
     */
    List multiSelected = new ArrayList();
    /**
     * 0 hides the multi-select confirm window and 1 shows it. update also passes it as the frame
     * number of multi_items_confirm.dat.
     */
    private int confirmState = 0;
    /**
     * These three flags are recomputed by refreshSelectionState on every update when
     * multiConfirmMode is 1, and drawActionButtons reads them to colour the batch buttons.
     */
    boolean hasDiscardable = false;		
    boolean allLocked = false; 		
    boolean anySelected = false;	

	/**
	 * Set by the description button when threeDotEnabled is 1. While it is true, list input only
	 * checks the ShopDialog close hit, and draw shows the ShopDialog for the selected item.
	 */
	private boolean previewPending = false;		
	/**
	 * 23 rectangles from loadResources: 0 to 9 are name and quantity pairs for five rows, 10 the
	 * description, 11 to 13 button labels, 14 to 16 the count, slash and maximum, and 17 to 22 the
	 * tab titles.
	 */
	private int[][] itemPositions;
	/**
	 * Height of the iw_use_center rectangle; draw uses it both as the font size and as the spacing
	 * between description lines.
	 */
	private int lineHeight;
	/**
	 * List of the current tab. Several methods overwrite it while walking every category and then
	 * restore it from a copy, so any new loop over categories must do the same.
	 */
	private Vector displayItems;
	/**
	 * -1 means no row is selected; every read of displayItems at this index is guarded by a check
	 * against -1 and the list size, except in getSelectedItem.
	 */
	int selectedIndex;
	/**
	 * The charge item named in modes 5 and 6; replaced by a fresh ShopItem once the server
	 * confirms its use.
	 */
	private ShopItem pendingItem;
	int scrollIndex;
	/**
	 * Set when the charge list request is first sent, so later presses of the charge tab go
	 * straight to mode 0; cleared by the mode 4 timeout so the next press asks again.
	 */
	private boolean chargeRequested;
	private int mode;
	private DialogWidget dialog;
	/**
	 * Sum of frame deltas while waiting on the network in modes 4 and 6, compared against 30000.
	 */
	private int timeoutCounter;

	/**
	 * 0 shows the item comments and 1 shows the info lines plus the item status block. The
	 * description button flips it on all tabs except charge.
	 */
	private int descPage;
	
	private int[][] confirmPositions;
	/**
	 * [0] is the sw_charge_bg rectangle, darkened in multi-select and trial modes. [1] is the
	 * singlesize rectangle, whose height sizes the multi-select highlight bar.
	 */
	private int[][] sideBarPositions;
	/**
	 * Only created when multiConfirmMode is 1, so every use of it sits behind that mode or behind
	 * modes 12 and 13.
	 */
	private ScrollPanel confirmScroller;
	/**
	 * Label centres in the order use, preview, discard, lock and, with multiConfirmMode 1,
	 * multi-select.
	 */
	private int[][] buttonPositions;
	private Sprite iconLoader;
	/**
	 * Maps a category index to a List of Boolean flags that runs parallel to that category's item
	 * list by position. It only exists when multiConfirmMode is 1.
	 */
	private Map selectionMap;
	/**
	 * Category whose list update loaded last; draw and handleDragState use it as the selectionMap
	 * key so the flags match the rows on screen.
	 */
	private int currentTab;
	
	/**
	 * Copy of the player's body model that the preview dresses with the chosen item, so the real
	 * avatar is not changed.
	 */
	AvatarAnimator modelView;
	private int prevMode;
	private float rotationAngle;
	/**
	 * Time the last pinch ended. While it is non-zero, one-finger drags are ignored so that
	 * lifting one finger after a pinch does not jerk the camera. It goes back to 0 once more than
	 * 100 has passed.
	 */
	private float lastTapTime;
	/**
	 * y is the eye height, clamped to 0.5 to 2.5 in drawPreview, and z is the eye distance,
	 * clamped to 1.25 to 3.5 by the pinch code.
	 */
	Vector3 cameraPos;
	private Vector3 cameraOffset;
	/**
	 * Horizontal spin speed from drags; clamped to plus or minus 0.25 and multiplied by 0.98 every
	 * drawn frame so the spin coasts to a stop.
	 */
	private float dragOffset;
	/**
	 * Squared finger distance from the previous frame of a pinch, or -1 when no pinch is in
	 * progress.
	 */
	private float lastPinchDist;

	/**
	 * Integer item ids of favourite charge items, saved by saveFavorites under the
	 * ChargeItemFavorite key.
	 */
	private Vector favoriteIds;
	private Vector previewEntries;
	private int[][] previewPositions;
	/**
	 * GL viewport of the preview as x, y measured from the bottom of the screen, width and height.
	 */
	private int[] previewViewport;
	/**
	 * Two finger slots for the preview; an x of -9999999 marks a slot with no recorded position.
	 */
	private TouchPoint[] touchPoints;

	/**
	 * Allocates only the arrays; loadResources fills them. Five button slots are made only with
	 * multiConfirmMode 1, and loadResources copies exactly buttonPositions.length centres, so this
	 * size decides whether the multi-select centre is read.
	 */
	public ItemMenuScreen() {
		itemPositions = new int[23][4];
		confirmPositions = new int[6][2];
		sideBarPositions = new int[2][4];

		if (GameConfig.multiConfirmMode == 1)
			confirmScroller = new ScrollPanel();
		if (GameConfig.multiConfirmMode == 1)
			buttonPositions = new int[5][2];
		else
			buttonPositions = new int[4][2];

		favoriteIds = new Vector();
		previewEntries = new Vector();
		previewPositions = new int[2][4];
		previewViewport = new int[4];
	}

	/* ===== Touch / Input handlers ===== */

	private void updateList() {
		// No list input is taken while the island screen reports session mode 77.
		if (IslandMainScreen.getSessionMode() == 77 || IslandMainScreen.getSessionMode() == 77) {
			return;
		}

		// While the ShopDialog is open, only its close hit is checked, so touches do not fall
		// through to the list or buttons beneath it.
		if (previewPending) {
			if (ShopDialog.getInstance().checkCloseHit()) {
				previewPending = false;
			}
			return;
		}

		// When the touched row changes, canOrder is worked out again. Items of category 1 or 10
		// need an entry in the preview table. Other items need slots and a category other than 52.
		// canOrder enables the preview button and blocks collective use.
		itemScroller.handleTouchFull(displayItems.size());
		if (itemScroller.isChanged()) {
			selectedIndex = itemScroller.getSelectedIndex();

			canOrder = false;
			ShopItem selectedItem = (ShopItem) displayItems.get(selectedIndex);

			if (selectedItem.getCategory() == 1 || selectedItem.getCategory() == 10) { 
				if (findPreviewEntry( selectedItem.getItemId()) != null)
					canOrder = true;
			} else if (selectedItem.hasSlots() && selectedItem.getCategory() != 52) {
				canOrder = true;
			}
		}

		// Runs on every frame, whether or not a row changed, so tab and button touches are always
		// handled.
		handleItemInput();

	}

	private boolean canOrder;
	
	private void updateOrderPreview() {
		// 1 when at least two preview_hit MOVE touches arrive this frame, otherwise 0.
		int pinchMode = countPinchTouches();
		if (pinchMode == 0) {
			// Handles the end of a pinch: prevMode still holds last frame's value, so the frame a
			// pinch stops stamps lastTapTime, and the stamp is cleared once more than 100 has
			// passed.
			if ((float) FrameTimer.getCurrentTimeMs() - lastTapTime > 100F) {
				lastTapTime = 0.0F;
			}
			if (prevMode == 1) {
				lastTapTime = (float) FrameTimer.getCurrentTimeMs();
			}
			// Clearing the stored distance makes the next pinch start from its own first distance
			// instead of one left over from an earlier pinch.
			lastPinchDist = -1F;
		} else if (pinchMode == 1) {
			dragOffset = 0.0F;
		}

		int touchCount = 0;
		int numHits = NativeUImanager.updateTouchParts("/ui/preview_window.dat");
		// Touch results come in pairs. touchNames holds the part name at idx and the action at idx
		// + 1, and touchPositions holds x and y at the same two indexes.
		for (int idx = 0; idx < numHits; idx += 2) {
			String name = NativeUImanager.touchNames[idx];
			if (NativeUImanager.touchNames[idx + 1].equals("DOWN")) {
				if (name.equals("close_button_hit")) {
					ISFramework.moveToPart(idx);
					IslandMainMenu.clearSession();
				} else if (name.equals("preview_hit")) {
					// At most two fingers are recorded; a fresh touch also stops any spin still
					// coasting.
					if (touchCount < 2) {
						touchPoints[touchCount].x = NativeUImanager.touchPositions[idx];
						touchPoints[touchCount].y = NativeUImanager.touchPositions[idx + 1];
						touchCount++;
					}
					dragOffset = 0.0F;
				}
			} else if (NativeUImanager.touchNames[idx + 1].equals("MOVE")) {
				if (name.equals("preview_hit")) {
					if (pinchMode != 0) { 
						if (pinchMode == 1 && touchCount < 2) {
							touchPoints[touchCount].x = NativeUImanager.touchPositions[idx];
							touchPoints[touchCount].y = NativeUImanager.touchPositions[idx + 1];
							touchCount++;
						}
					} else {
						// A one-finger drag uses slot 0 as the last point. A vertical move of 100
						// pixels in a 400-pixel-high viewport changes the eye height by 100 / 400
						// * 0.8 = 0.2, and a horizontal move adds its share of the viewport width
						// to dragOffset. The first move after a reset only stores the point.
						TouchPoint currentPoint = touchPoints[0];
						if (currentPoint.x != -9999999F && lastTapTime == 0.0F) {
							float yDelta = currentPoint.y
									- NativeUImanager.touchPositions[idx + 1];
							cameraPos.y -= (yDelta / previewViewport[3]) * 0.8F;
							dragOffset += (currentPoint.x - NativeUImanager.touchPositions[idx])
									/ previewViewport[2];
						}
						currentPoint.x = NativeUImanager.touchPositions[idx];
						currentPoint.y = NativeUImanager.touchPositions[idx + 1];
					}
				}
			} else if (NativeUImanager.touchNames[idx + 1].equals("UP")
					&& name.equals("return_button_hit")) {
				// The return button acts on UP, unlike the close button, and leaves the preview by
				// going back to mode 0.
				ISFramework.moveToPart(idx);
				mode = 0;
			}
		}

		// pinch zoom
		if (pinchMode == 1) {
			// Pinch zoom works on squared distances. Fingers going from 100 to 200 pixels apart
			// change the distance from 10000 to 40000, so z changes by (10000 - 40000) / 65536,
			// about -0.46. Spreading the fingers therefore moves the eye closer, within 1.25 to
			// 3.5.
			TouchPoint firstPoint = touchPoints[0];
			if (firstPoint.x != -9999999F) {
				TouchPoint secondPoint = touchPoints[1];
				if (secondPoint.x != -9999999F) {
					float xDiff = secondPoint.x - firstPoint.x;
					float yDiff = secondPoint.y - firstPoint.y;
					float distance = xDiff * xDiff + yDiff * yDiff;
					if (lastPinchDist < 0.0F) {
						lastPinchDist = distance;
					}
					cameraPos.z = Math
							.max(cameraPos.z += (lastPinchDist - distance) / 65536F, 1.25F);
					cameraPos.z = Math.min(cameraPos.z, 3.5F);
					lastPinchDist = distance;
				}
			}
		}

		// Kept so the next frame can see that a pinch has just ended.
		prevMode = pinchMode;
	}

	/**
	 * Loads the category's items into displayItems as a side effect, so callers that need the
	 * current list must copy it first. Every flag starts false, one for each item.
	 */
	private void createSelectionList(int categoryIndex) {
		List selections = new ArrayList();
		displayItems = ItemInventory.getInstance().getItemsByCategory(((Integer) categoryIds.get(categoryIndex)).intValue());
		for (int i = 0; i < displayItems.size(); i++) {
			selections.add(Boolean.valueOf(false));
		}
		selectionMap.put(Integer.valueOf(categoryIndex), selections);
	}

	/**
	 * Resizes the stored flags to the category's item count by appending false or dropping from
	 * the end. Five flags and three items give a diff of -2, so the last two flags are removed.
	 * Flags follow positions, not items. This also loads the category into displayItems.
	 */
	private void syncSelectionList(int categoryIndex) {
		displayItems = ItemInventory.getInstance().getItemsByCategory(((Integer) categoryIds.get(categoryIndex)).intValue());
		if (((List) selectionMap.get(Integer.valueOf(categoryIndex))).size() != displayItems.size()) {
			int diff = displayItems.size() - ((List) selectionMap.get(Integer.valueOf(categoryIndex))).size();
			for (int i = 0; i < Math.abs(diff); i++) {
				if (diff > 0) {
					((List) selectionMap.get(Integer.valueOf(categoryIndex))).add(Boolean.valueOf(false));
				} else if (diff < 0 && ((List) selectionMap.get(Integer.valueOf(categoryIndex))).size() > 0) {
					((List) selectionMap.get(Integer.valueOf(categoryIndex)))
							.remove(((List) selectionMap.get(Integer.valueOf(categoryIndex))).size() - 1);
				}
			}
		}
	}

	/**
	 * Confirm window of the batch discard. Yes disposes every gathered item, refreshes item state,
	 * reloads the current tab, and rebuilds all selection flags as false before leaving
	 * multi-select. No returns to mode 12 with the selections kept.
	 */
	private void handleMultiConfirm() {
		confirmScroller.handleTouchFull(multiSelected.size());
		int cnt = NativeUImanager.updateTouchParts("/ui/multi_items_confirm.dat");

		for (int i = 0; i < cnt; i += 2) {
			String dat = NativeUImanager.touchNames[i];
			String act = NativeUImanager.touchNames[i + 1];
			if (act.equals("DOWN")) {
				if (dat.equals("confirm_yes_hit")) {
					for (int j = 0; j < multiSelected.size(); j++) {
						ItemInventory.getInstance().disposeItem((ShopItem)multiSelected.get(j));
					}
					
					// The wait message is set up and updated, then reset at the end of this same
					// call once the list has been rebuilt.
					dialog.reset();
                    dialog.setupSimpleList(new String[] { ISFramework.getString("Breaking"), ISFramework.getString("please_wait_alittle")});
                    dialog.update();
                    NativeConnection.ItemStateInit();
                    
					mode = 0;

					displayItems = selectItemsForMode(category);
					selectedIndex = -1;
					itemScroller.clearSelection();

					selectionMap.clear();
					for (int j = 0; j < categoryIds.size(); j++) {
						createSelectionList(j);
					}

					mode = 0;
					confirmState = 0;

					dialog.reset();
				} else if (dat.equals("confirm_no_hit")) {
					mode = 12;
					confirmState = 0;
					return;
				}
			}
		}
	}

	/**
	 * Handles the item window's buttons and tabs. Only DOWN actions are acted on. A tab touch
	 * changes category and resets the list, and the remaining hits lead to use, preview, discard,
	 * lock, multi-select, description and web-shop actions depending on mode and tab.
	 */
	private void handleItemInput() {
		int cnt = NativeUImanager.updateTouchParts(itemWindowFile);

		for (int i = 0; i < cnt; i += 2) {
			String dat = NativeUImanager.touchNames[i];
			String act = NativeUImanager.touchNames[i + 1];
			if (act.equals("DOWN")) { 
				// true when a category tab was touched
				boolean tabChanged = true;
				
				// The five plain tabs only set category; the shared reset below does the rest.
				if(dat.equals("sw_recovery_hit")) {					
					category = 0;
				} else if(dat.equals("sw_consume_hit")) {
					category = 1;
				} else if(dat.equals("sw_collect_hit")) {
					category = 2;
				} else if(dat.equals("sw_equip_hit")) {
					category = 3;
				} else if(dat.equals("sw_ore_hit")) {
					category = 4;
				} else if(dat.equals("se_charge_hit")){	
					
					// The charge tab is ignored in multi-select, and the return also drops any
					// other touches left in this frame.
					if (mode == 12) {
						return;
					}
					category = 5;
					
					if(chargeMode == 1)
	                {
	                   // Only the first press sends the list request and waits for it in mode 4;
	                   // later presses show the list already received. With chargeMode off, mode
	                   // 99 keeps list input going without any request.
	                   if(!chargeRequested)
	                   {
	                       chargeRequested = true;
	                       mode = 4;
	                       dialog.setupSimpleList(new String[] { "", ISFramework.getString("signaling"), ""});
	                       NativeConnection.sendChargeItemList();
	                   } else
	                   {
	                       mode = 0;
	                   }
	                }else
	                {
	                   mode = 99;
	                }
					
				} else {
					tabChanged = false;
					
					// With threeDotEnabled the description button opens or closes the ShopDialog;
					// otherwise it flips descPage between 0 and 1, except on the charge tab.
					if(dat.equals("iw_desc_hit")) {
						ISFramework.moveToPart(i);
						if(GameConfig.threeDotEnabled == 1) {					
							previewPending = !previewPending;
						}else {
							if(category != 5)
								descPage = (descPage + 1) % 2;						
						}
					} else if (category == CATEGORY_CHARGE && dat.equals("webshop_hit0")) {
						// The web shop leaves this scene, so it is refused while MobCache reports
						// an active mob; otherwise mode 7 asks for confirmation.
						ISFramework.moveToPart(i);
						
						if(MobCache.getInstance().hasActiveMob() == true) {
							ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("cant_logout_when_fight"));
						}else {
							mode = 7;
							dialog.setupChoiceDialogEmpty(new String[] {ISFramework.getString("online_web"),
									ISFramework.getString("Are_you_sure"), 
									""}, ISFramework.getString("yes"), ISFramework.getString("no"));
						}
					} else if (dat.equals("iw_multi_select_hit")) { 
						
						// The multi-select button does nothing on the charge tab.
						if (category == 5)
							return;
						ISFramework.moveToPart(i);
						
						// Entering multi-select clears the single selection and rebuilds every
						// flag list as false, then restores displayItems, because
						// createSelectionList overwrites it. Leaving keeps the flags until the
						// next entry rebuilds them.
						if (mode != 12) {
							mode = 12; 
							selectedIndex = -1;
							itemScroller.clearSelection();
							hasDiscardable = false;

							Vector items = new Vector( displayItems);
							selectionMap.clear();
							
							for (int j = 0; j < categoryIds.size(); j++) {
								createSelectionList(j);
							}
							displayItems = items;
						} else {
							selectedIndex = -1;
							mode = 0; 
							anySelected = false;
						}
					}
				}

				// A tab change clears the selection and the scroll, and jumps to that tab's frame.
				// With multiConfirmMode the tab frames are 6 to 11 instead of 0 to 5.
				if (tabChanged) {
					ISFramework.moveToPart(i);
					selectedIndex = -1;
					itemScroller.clearSelection();
					listOffset = 0;
					if (GameConfig.multiConfirmMode == 1) {
						NativeUImanager.gotoFrame(itemWindowFile, category + 6);
					} else {
						NativeUImanager.gotoFrame(itemWindowFile, category);
					}
					itemScroller.reset();
				}

				// The buttons below act only on a selected row or in multi-select mode.
				if (selectedIndex != -1 || mode == 12) { 
					// Use and preview do nothing in multi-select.
					if (dat.equals("iw_use_hit")) {

						if (mode == 12) {
							return;
						}
						
						if (selectedIndex < displayItems.size()) {
							boolean bool2;
							boolean bool;
							// bool says whether to clear the selection afterwards, and bool2
							// whether an action took place, which triggers banner mode 1.
							if (category == CATEGORY_EQUIP) {
								
								int vx = getSelectedItem().getVariant();
								
								int needEquipedID = PlayerActor.getInstance2().getWeaponId();
								int needEquipedID2 = PlayerActor.getInstance2().getSubWeaponId();
								
								ShopItem itemSelected = ItemInventory.getInstance().findItem(vx);
								
								// When the equip item is not found, or is already the main weapon,
								// only the selection is cleared. The sub-weapon case posts the
								// already-equipped message to the chat log instead.
								if(itemSelected == null) {
									bool = true;
									bool2 = false;
								} else if(ItemInventory.getInstance().hasCraftableIngredient(itemSelected) == true) {
									if(vx == needEquipedID) {
										bool = true;
										bool2 = false;
									} else if (vx == needEquipedID2) {
										
										String strMsg = String.format(		
												ISFramework.getString("itemmenu_already_equipped"	),
												getSelectedItem().getRefinedName()
												);
										ChatLogView.getInstance().addMessage(8, 0, strMsg);
										
										bool = true;
										bool2 = false;
									} else {
										
										// With the weapon dialog enabled, the choice moves to mode
										// 16, and the selection is kept so update can read
										// getSelectedItem when the dialog finishes.
										if(GameConfig.weaponDialogEnabled == 1) {
											String[] desc = new String[3];
											
											desc[0] = ISFramework.getString("itemmenu_dialog_wepttl0");
											desc[1] = String.format(	
													"\uff1c%s\uff1e",
													getSelectedItem().getRefinedName()
													);
											desc[2] = ISFramework.getString("itemmenu_dialog_wepttl1");
											
											String btn01 = ISFramework.getString("itemmenu_dialog_wepbtn0");
											String btn02 = ISFramework.getString("itemmenu_dialog_wepbtn1");
											String cancelString = ISFramework.getString("cancel");
											
											int[] colors = new int[3];
											
											colors[0] = 0xFFFFFFFF;
											colors[1] = 0xFFFFF082;
											colors[2] = 0xFFFFFFFF;

											dialog.reset();
											
											dialog.setupWeaponSelect2(desc, btn01, btn02, cancelString, colors);
											mode = 16;
											
											bool2 = false;
											bool = false;
										}else {
											bool2 = PlayerActor.getInstance2().equipItem(vx);
											bool = true;
										}
										
									}
								} else if(ItemInventory.getInstance().isReservedItem(itemSelected) == true) {
																		
									// Equips unless the item is the sub-weapon. If the current
									// weapon's part code differs from the new item's, a chat
									// message names the item.
									if(GameConfig.weaponDialogEnabled == 1) {
										if (vx != needEquipedID2) {									
											bool2 = PlayerActor.getInstance2().equipItem(vx);
											
											ShopItem checkitem = ItemInventory.getInstance().findItem(needEquipedID);
											
											if(checkitem != null) {
												if (itemSelected.getPartCode() != checkitem.getPartCode()) {													
													String strMsg = String.format(
															ISFramework.getString("dressup_equip_notuse"), 
															getSelectedItem().getRefinedName()
															);
													ChatLogView.getInstance().addMessage(8,0,strMsg);
												}												
											}
											bool = true;
										} else {																						
											bool = true;
											bool2 = false;
										}
									}else {
										bool = true;
										bool2 = false;
									}
								} else {
									
									bool2 = PlayerActor.getInstance2().equipItem(vx);
									bool = true;
								}
								
							} else {
								
								// Outside the equip tab, only item id 10385 that is not bound can
								// be used; any other item is simply deselected. drawActionButtons
								// uses the same test to light the use label.
								if (((ShopItem) displayItems.get(selectedIndex)).getItemId() == 10385 && 
										!((ShopItem) displayItems.get(selectedIndex)).isBound()) {	
									
									ISFramework.moveToPart(i);
									bool2 = ItemInventory.getInstance().useItem(
											((ShopItem) displayItems.get(selectedIndex)).getVariant());
								} else {
									bool2 = false;
								}
								bool = true;

							}

							if (bool) {
								selectedIndex = -1;
								itemScroller.clearSelection();
							}
							
							if (bool2) {
								IslandMainScreen.setBannerMode(1);
							}
						}
					} else if (dat.equals("iw_oder_hit")) {
						
						if (mode == 12) {
							return;
						}
						
						// canOrder was set when the row was selected, so the preview opens only
						// for items that passed that test.
						if (canOrder) {
							
							ISFramework.moveToPart(i);
							mode = 11; 

							// The preview works on a copy of the player's body with the player's
							// items copied onto it, and starts with the camera at height 1.1 and
							// distance 3.5 and both finger slots empty.
							modelView = PlayerActor.getInstance2().body.copy();
							modelView.copyItemsFrom(PlayerActor.getInstance2().body);

							
							rotationAngle = 0.0F;
							cameraPos = new Vector3(0.0F, 1.1F, 3.5F);
							touchPoints = new TouchPoint[2];

							for (int j = 0; j < 2; j++) {
								touchPoints[j] = new TouchPoint(-9999999F, -9999999F);
							}

							prevMode = 0;
							lastTapTime = 0.0F;
							cameraOffset = new Vector3(0.0F, 0.0F, 0.0F);
							dragOffset = 0.0F;

							ShopItem itemSelectedx = (ShopItem) displayItems.get(selectedIndex);
							if (itemSelectedx.getCategory() == 1
									|| itemSelectedx.getCategory() == 10) {
								
								ItemKey key = findPreviewEntry(itemSelectedx.getItemId());
								// For items of category 1 or 10 the preview table entry decides
								// what is changed. Kinds 0, 1 and 2 also raise the camera to 2.0
								// and bring it in to 1.25. Items outside the table are shown
								// through their own body, weapon or head flags.
								if (key.getKind() == 0 || key.getKind() == 1
										|| key.getKind() == 2) {
									cameraPos.y = 2.0F;
									cameraPos.z = 1.25F;
								}
								if (key.isKindZero()) {
									modelView.setDressId(key.getSubKind());
								} else if (key.isKindOne()) {
									modelView.setFaceVariant(key.getSubKind());
								} else if (key.isKindTwo()) {
									modelView.setHairStyle(key.getSubKind());
								} else if (key.isKindThree()) {
									modelView.setBodyItem(key.getSubKind());
								} else if (key.isKindFour()) {
									modelView.setWeaponItem(key.getSubKind());
								}
							} else if (itemSelectedx.isBasicBody()) {
								modelView.setBodyItem(itemSelectedx.getItemId());
							} else if (itemSelectedx.isAdditionalEquip()) {
								modelView.setWeaponItem(itemSelectedx.getItemId());
							} else if (itemSelectedx.isWeaponPart()|| itemSelectedx.isMultiSlot()) {
								modelView.setHeadItem(itemSelectedx.getItemId());
							}

						}

					} else if (category != 5) {

						// In multi-select, checkDiscardSelection handles the press and returns
						// true, even when nothing can be discarded, so the single-item path below
						// runs only outside modes 12 and 13.
						if (dat.equals("iw_discard_hit")) { 
							if (checkDiscardSelection(i) == true) {
								return;
							}

							
							if (selectedIndex < displayItems.size()) {
								
								IslandManager2.getInstance().flushQueue();
								
								ShopItem clickItem = (ShopItem) displayItems.get(selectedIndex);
								
								// Fills a variant of 0 before canTradeItem checks it.
								syncItemId(clickItem);
								
								// Tradable items get a yes/no dialog in mode 2; the second line of
								// the dialog is Are_you_dust.
								if(ItemInventory.getInstance().canTradeItem(clickItem.getVariant())) {
									ISFramework.moveToPart(i);
									
									IslandManager2.getInstance().flushQueue();
									
									mode = 2;
									
									String[] str = new String[2];
									str[0] = "<" + clickItem.getRefinedName() + ">"; 
									str[1] = ISFramework.getString("Are_you_dust");
									int[] color = new int[2];
									color[0] = 0xFFFFF082;
									color[1] = 0xFFFFFFFF;

									dialog.setupInputDialogWithValues(str, 
											ISFramework.getString("yes"), 
											ISFramework.getString("no"), color);
																		
								} else if(clickItem.isUnremovable() 
										&& !clickItem.isLocked()
										&& clickItem.getVariant() != PlayerActor.getInstance2().getOrnamentId()	
										&& clickItem.getVariant() != PlayerActor.getInstance2().getAccessoryId()
										&& clickItem.getVariant() != PlayerActor.getInstance2().getSecondAccessoryId()	
										&& clickItem.getVariant() != PlayerActor.getInstance2().getSubWeaponId()
										&& !clickItem.isBound()
										&& !clickItem.isSpecialVariant()
										) {	
										
									// Items that cannot be removed but are unlocked, not worn in
									// any checked slot, not bound and not special can be recycled
									// when recycleMode is 1. The notice shows in mode 10 until its
									// stored flag is set; after that, banner mode 77 opens
									// directly.
									if(GameConfig.recycleMode == 1) { 										
										ISFramework.moveToPart(i);
																											
										SharedPreferences recycleFlag = ISFramework.getActivity().getSharedPreferences(
						    					"IRUNA_ALPHA", 0);
										boolean recycleFlag_bool = recycleFlag.getBoolean("RECYCLE_DIALOG", false);
										if(recycleFlag_bool == true) {
											IslandMainScreen.setBannerMode(77);											
										} else {									
											
											mode = 10; 
															      
											dialog.setupActiveMessage(new String[] {ISFramework.getString("recycle_change_notice1"),
													ISFramework.getString("recycle_change_notice2"),
													ISFramework.getString("recycle_change_notice3"),
													ISFramework.getString("recycle_change_notice4")
													}, ISFramework.getString("ok") 
													);
											
										}
									}
									
									// Returns after the recycle branch, so no later hit in this
									// frame is handled.
									return;										
								} 								
								

							}
						} else if (dat.equals("iw_lock_hit")) { 
							ISFramework.moveToPart(i);

							// A batch lock sends one ItemLock for each selected item in every
							// category. The value is 0 only when all selected items are already
							// locked, so a mixed selection is locked as a whole.
							if (mode == 12) { 
								IslandManager2.getInstance().flushQueue(); 

								Vector items1 = new Vector(
										displayItems);

								for (int z = 0; z < categoryIds.size(); z++) {
									displayItems = ItemInventory.getInstance().getItemsByCategory(
											((Integer) categoryIds.get(z)).intValue());
									for (int q = 0; q < displayItems.size(); q++) {
										if (((Boolean) ((List) selectionMap.get(Integer.valueOf(z)))
												.get(q)).booleanValue()) {
											ShopItem selectedItem = (ShopItem) displayItems.get(q);

											byte bool = 0;
											if (!allLocked)
												bool = 1;
											NativeConnection.ItemLock(selectedItem.getVariant(), bool);
										}
									}
								}

								displayItems = items1;
							} else { 
								// A single lock sends the opposite of the item's current lock
								// state, then clears the selection.
								if(selectedIndex < displayItems.size()) {	
									IslandManager2.getInstance().flushQueue(); 
										
									ShopItem selectedItem = (ShopItem) displayItems.get(selectedIndex);
																	
									byte bool = 0;
									if (!selectedItem.isLocked())
										bool = 1;	

									NativeConnection.ItemLock(selectedItem.getVariant(), bool);
									selectedIndex = -1;
									itemScroller.clearSelection();
								}
							}
						}
					} else if (dat.equals("iw_lock_hit") && GameConfig.nativeLockMode == 1) {
						// On the charge tab the lock button toggles a local favourite instead of a
						// server lock, posts a chat message, saves the list and re-sorts the tab
						// so favourites come first.
						ISFramework.moveToPart(i);

						if (selectedIndex < displayItems.size()) {
							ShopItem selectedItem = (ShopItem) displayItems.get(selectedIndex);
							if (selectedItem != null) {
								if (favoriteIds.contains(selectedItem.getItemId())) {
									// update favorites
									for (int flush = 0; flush < favoriteIds.size(); flush++) {
										int val = ((Integer) favoriteIds.get(flush)).intValue();
										if (val == selectedItem.getItemId()) {
											favoriteIds.remove(flush);
											String msg = String.format(
													ISFramework.getString("format_native_unlock"),
													selectedItem.getRefinedName());
											ChatLogView.getInstance().addMessage(7, 0, msg);
											break;
										}
									}
								} else {
									favoriteIds.add(Integer.valueOf(selectedItem.getItemId()));
									String msg = String.format(
											ISFramework.getString("format_native_lock"),
											selectedItem.getRefinedName());
									ChatLogView.getInstance().addMessage(7, 0, msg);
								}

								// save favorites
								saveFavorites();

								Vector temporary = sortFavoritesFirst(displayItems);
								if (temporary != null)
									displayItems = temporary;
							}
							selectedIndex = -1;
							itemScroller.clearSelection();
						}
					}
				}
			}
		}
	}

	/**
	 * A variant of 0 marks an item without its variant. After refreshing item data and the list,
	 * the variant is copied from the first owned item with the same item id and slot number. When
	 * none matches, the variant stays 0.
	 */
	private void syncItemId(ShopItem item) {

		if(item.getVariant() == 0) { 
			NativeConnection.updateItemData();
			NativeConnection.updateItemList();
			
			Iterator iterator = ItemInventory.getInstance().getItems().iterator();
			while(iterator.hasNext()) {
				ShopItem owned = (ShopItem) iterator.next();
				if(item.getItemId() == owned.getItemId()) {
					if(item.getSlotNum() == owned.getSlotNum()) {
						item.setVariant(owned.getVariant());
						return;
					}
				}
			}
		}
	}


	private void drawPreview() {

		// The 2D window, return label and item name are drawn before the 3D pass, which then
		// renders into its own viewport.
		NativeUImanager.drawSsaOne("/ui/preview_window.dat");

		
		GlTextRenderer
				.drawTextCentered(backLabels[0], previewPositions[1][0], previewPositions[1][1]);

		ShopItem itemSelected = (ShopItem) displayItems.get(selectedIndex);

		String itemName = itemSelected.getShortName();

		GlTextRenderer.drawTextCentered(itemName, previewPositions[0][0], previewPositions[0][1]);


		// A near plane of 0.1 lets the camera come as close as 1.25 without clipping the model; it
		// is set back to 1 after rendering.
		GlTextRenderer.nearPlane = 0.1F;
		GlTextRenderer.setupViewportRect(previewViewport);
		GlTextRenderer.setupPerspective();
		// 5888 is GL_MODELVIEW; the view is rebuilt from identity on every frame.
		GlTextRenderer.getGl().glMatrixMode(5888); 
		GlTextRenderer.getGl().glLoadIdentity();
		// The eye height is clamped here, not in the drag code, so drags may push cameraPos.y out
		// of range for one frame before it is pulled back.
		cameraPos.y = Math.max(cameraPos.y, 0.5F);
		cameraPos.y = Math.min(cameraPos.y, 2.5F);
		// The eye looks straight along z at its own height, so changing the height slides the view
		// up and down the model instead of tilting it.
		GLU.gluLookAt(GlTextRenderer.getGl(), 0.0F, cameraPos.y, cameraPos.z, 0.0F, cameraPos.y, 0.0F, 0.0F, 1.0F, 0.0F);
		dragOffset = Math.max(Math.min(dragOffset, 0.25F), -0.25F);
		// Spin and turn grow with the frame delta: a delta of 16 adds 16 * 45 / 100 = 7.2 to
		// rotationAngle and moves cameraOffset.y by 16 times dragOffset.
		cameraOffset.y = (float) (cameraOffset.y - (dragOffset * FrameTimer
				.getFrameDelta()));
		rotationAngle += (float) (FrameTimer.getFrameDelta() * 45.0 / 100.0);
		modelView.updateFrame();

		// 256 is GL_DEPTH_BUFFER_BIT; only depth is cleared, so the 2D window drawn above stays
		// behind the model.
		GlTextRenderer.getGl().glClear(256);

		// Weapon parts and multi-slot items use the plain render; all other items use the item
		// render with its extra argument of 1.
		if (itemSelected.isWeaponPart() || itemSelected.isMultiSlot()) {
			modelView.renderWithoutEffects(Vector3.TARGET_ORIGIN, cameraOffset, Vector3.UP_VECTOR, -1, rotationAngle);
		} else {
			modelView.renderWithoutEffectsItem(Vector3.TARGET_ORIGIN, cameraOffset, Vector3.UP_VECTOR, -1, rotationAngle, 1);
		}

		GlTextRenderer.nearPlane = 1F;
		dragOffset *= 0.98F;

		// Restores the full-screen viewport and 2D projection expected by the rest of draw.
		GlTextRenderer.resetViewport();
		GlTextRenderer.setupOrtho2D();
	}

	/**
	 * Linear scan that returns the first entry with a matching item id, or null when none matches.
	 */
	private ItemKey findPreviewEntry(int id) {
		for (int i = 0, n = previewEntries.size(); i < n; i++) {
			ItemKey t = (ItemKey) previewEntries.get(i);
			if (t.getItemId() == id) {
				return t;	
			}
		}
		return null; 
	}

	/**
	 * Polls the preview window's touches on its own; 1 means at least two preview_hit MOVE touches
	 * this frame.
	 */
	private int countPinchTouches() {
		int count = NativeUImanager.updateTouchParts("/ui/preview_window.dat");
		int touched = 0;

		for (int i = 0; i < count; i += 2) {
			String idTag = NativeUImanager.touchNames[i];
			if (NativeUImanager.touchNames[i + 1].equals("MOVE")
					&& idTag.equals("preview_hit")) {
				touched++;
			}
		}

		return touched < 2 ? 0 : 1;
	}

	/**
	 * Reads the preview table from common.zip, converts the bytes with
	 * NativeConnection.XORConversion and decodes them as UTF-8. Each line holds item id, kind and
	 * sub-kind, so a line such as 1001,2,5 becomes ItemKey(1001, 2, 5). Lines with another field
	 * count are skipped, and a bad number only loses that line. A missing or empty file gives an
	 * empty table, so no category 1 or 10 item can be previewed.
	 */
	private Vector loadPreviewTable() {
		Vector previewVec = new Vector();

		byte[] data = NativeUnzip.getZipedFile("common.zip", "common/preview/preview_head.bin");

		if (data != null && data.length != 0) {
			try {

				data = NativeConnection.XORConversion(data);

				String tempStr = new String(data, "UTF-8");
				String str[] = tempStr.split("\n");

				for (int i = 0 ; i < str.length; i++) {
					try {
						String[] list = str[i].split(",");
						if (list.length == 3) {
							int itemID = Integer.parseInt(list[0]);
							int kind = Integer.parseInt(list[1]);
							int subKind = Integer.parseInt(list[2]);

							ItemKey item = new ItemKey(itemID, kind, subKind);
							previewVec.add(item);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return previewVec;
	}

	/**
	 * Colours and labels the action buttons from mode, tab, selection and config. Grey 0xFF777777
	 * marks a disabled button and white an enabled one. When selectedIndex is past the list end,
	 * the use label keeps whatever colour was set before.
	 */
	private void drawActionButtons() {
		
		ShopItem sellectedItem = null;

		if (GameConfig.multiConfirmMode == 1) {
			if (mode != 12) {
				if (selectedIndex != -1) {
					if (selectedIndex < displayItems.size()) { 
						sellectedItem = ((ShopItem) displayItems.get(selectedIndex));
						if (category == CATEGORY_EQUIP) { 
							GlTextRenderer.setTextColor(0xFFFFFFFF); 
						} else {
							if (sellectedItem.getItemId() == 10385
									&& !sellectedItem.isBound()) {
								GlTextRenderer.setTextColor(0xFFFFFFFF);
							} else {
								GlTextRenderer.setTextColor(0xFF777777); 
							}
						}
					}
				} else {
					GlTextRenderer.setTextColor(0xFF777777); 
				}
			} else { 
				GlTextRenderer.setTextColor(0xFF777777); 
			}
		} else {
			if (selectedIndex != -1) {
				if (selectedIndex < displayItems.size()) { 
					sellectedItem = ((ShopItem) displayItems.get(selectedIndex));
					if (category == CATEGORY_EQUIP) {
						GlTextRenderer.setTextColor(0xFFFFFFFF); 
					} else {
						if (sellectedItem.getItemId() == 10385
								&& !sellectedItem.isBound()) {
							GlTextRenderer.setTextColor(0xFFFFFFFF);
						} else {
							GlTextRenderer.setTextColor(0xFF777777); 
						}
					}
				}
			} else {
				GlTextRenderer.setTextColor(0xFF777777); 
			}
		}

		// [0] use
		GlTextRenderer.drawTextCentered(commandLabels[0], buttonPositions[0][0],
				buttonPositions[0][1]);

		// multi select toggle
		if (GameConfig.multiConfirmMode == 1) {

			// The multi-select label is grey on the charge tab, where the button is ignored; while
			// multi-select is active the release label is drawn in red.
			if (mode != 12) {
				if (category == 5) { // charge
					GlTextRenderer.setTextColor(0xFF777777); 
				} else { 
					GlTextRenderer.setTextColor(0xFFFFFFFF); 
				}
				GlTextRenderer.drawTextCentered(commandLabels[6],
						buttonPositions[4][0], buttonPositions[4][1]);
			} else {
				GlTextRenderer.setTextColor(0xFFFF0000); 
				GlTextRenderer.drawTextCentered(commandLabels[7],
						buttonPositions[4][0], buttonPositions[4][1]);
			}
		}

		if (category != 5) { // except for charge
			
			// [3] lock
			if (GameConfig.multiConfirmMode == 1) { // lock state of the multi selection

				// In multi-select the lock label is grey with nothing selected, white Lock when
				// any selected item is unlocked, and red Unlock when every selected item is
				// locked, matching the value the lock press sends.
				if (mode == 12) {
					if (!anySelected) { 
						GlTextRenderer.setTextColor(0xFF777777); 
						GlTextRenderer.drawTextCentered(commandLabels[3],
								buttonPositions[3][0], buttonPositions[3][1]);
						
					} else if (!allLocked) { 
						
						GlTextRenderer.setTextColor(0xFFFFFFFF); 
						GlTextRenderer.drawTextCentered(commandLabels[3],
								buttonPositions[3][0], buttonPositions[3][1]);
					} else {
						
						GlTextRenderer.setTextColor(0xFFFF0000);
						GlTextRenderer.drawTextCentered(commandLabels[4],
								buttonPositions[3][0], buttonPositions[3][1]);
					}
				} else { 
					if (selectedIndex != -1) {
						GlTextRenderer.setTextColor(0xFFFFFFFF);
					} else {
						GlTextRenderer.setTextColor(0xFF777777);
					}

					if (sellectedItem != null && sellectedItem.isLocked()) {
						GlTextRenderer.drawTextCentered(commandLabels[4],
								buttonPositions[3][0], buttonPositions[3][1]);
					} else {
						GlTextRenderer.drawTextCentered(commandLabels[3],
								buttonPositions[3][0], buttonPositions[3][1]);
					}
				}
			} else {
				
				if (selectedIndex != -1) {
					GlTextRenderer.setTextColor(0xFFFFFFFF);
				} else {
					GlTextRenderer.setTextColor(0xFF777777);
				}

				if (sellectedItem != null && sellectedItem.isLocked()) {
					GlTextRenderer.drawTextCentered(commandLabels[4],
							buttonPositions[3][0], buttonPositions[3][1]);
				} else {
					GlTextRenderer.drawTextCentered(commandLabels[3],
							buttonPositions[3][0], buttonPositions[3][1]);
				}
			}

			// [2] discard / recycle
			if(GameConfig.recycleMode == 1) {
			
				// In multi-select the discard label lights when the selection holds a tradable
				// item; otherwise drawRecycleButton decides between discard and recycle.
				if (GameConfig.multiConfirmMode == 1) { 
					if (mode == 12) { 
	
						if (hasDiscardable) {
							
							GlTextRenderer.setTextColor(0xFFFFFFFF);
						} else {
							
							GlTextRenderer.setTextColor(0xFF777777);
						}
						GlTextRenderer.drawTextCentered(commandLabels[1],
								buttonPositions[2][0], buttonPositions[2][1]);
					}  else {	
						drawRecycleButton(sellectedItem);
					}
				} else { 
					drawRecycleButton(sellectedItem);
				}	
			} else {
				
				
				// Without recycle mode, discard is white only for a tradable selected item.
				if (sellectedItem != null && ItemInventory.getInstance().canTradeItem(sellectedItem.getVariant())) {
	                 GlTextRenderer.setTextColor(0xFFFFFFFF);
	             } else {
	                 GlTextRenderer.setTextColor(0xFF777777);
	             }
	             GlTextRenderer.drawTextCentered(commandLabels[1],
	             buttonPositions[2][0], buttonPositions[2][1]);
			}

			// [1] appearance preview, or collective use
			if (GameConfig.multiConfirmMode == 1) {
				if (mode == 12) {
					GlTextRenderer.setTextColor(0xFF777777);
					GlTextRenderer.drawTextCentered(commandLabels[5],
							buttonPositions[1][0], buttonPositions[1][1]);
				} else {
					// With collectiveUseMode the preview slot shows the collective-use label for
					// items that pass canCollectiveUse, which always fails for previewable items.
					// Otherwise it shows the preview label, white only when canOrder holds.
					if (sellectedItem != null && canCollectiveUse(sellectedItem) && GameConfig.collectiveUseMode == 1)
					{
						GlTextRenderer.setTextColor(0xFFFFFFFF);
						String strCollectiveUse = ISFramework.getString("item_collective_use");
						GlTextRenderer.drawTextCentered(strCollectiveUse, buttonPositions[1][0],
								buttonPositions[1][1]);
					}
					else
					{
						if (selectedIndex != -1 && selectedIndex < displayItems.size() && canOrder) {
							GlTextRenderer.setTextColor(0xFFFFFFFF);
						} else {
							GlTextRenderer.setTextColor(0xFF777777);
						}
						GlTextRenderer.drawTextCentered(commandLabels[5],
								buttonPositions[1][0], buttonPositions[1][1]);
					}
				}
			} else {
				if (selectedIndex != -1 && selectedIndex < displayItems.size() && canOrder) {
					GlTextRenderer.setTextColor(0xFFFFFFFF);
				} else {
					GlTextRenderer.setTextColor(0xFF777777);
				}
				GlTextRenderer.drawTextCentered(commandLabels[5],
						buttonPositions[1][0], buttonPositions[1][1]);
			}

		} else { // charge tab buttons

			// [3] favorite
			if(GameConfig.nativeLockMode == 1 && selectedIndex != -1) {
				// On the charge tab, with nativeLockMode, the lock slot is a favourite toggle
				// whose label shows Unlock for items already in favoriteIds.
				GlTextRenderer.setTextColor(0xFFFFFFFF);
				
				if (favoriteIds.contains(((ShopItem) displayItems.get(selectedIndex)).getItemId())) {
					GlTextRenderer.drawTextCentered(commandLabels[4],
							buttonPositions[3][0], buttonPositions[3][1]);
				} else {
					GlTextRenderer.drawTextCentered(commandLabels[3],
							buttonPositions[3][0], buttonPositions[3][1]);
				}
			} else {
				GlTextRenderer.setTextColor(0xFF777777);
				GlTextRenderer.drawTextCentered(commandLabels[3],
						buttonPositions[3][0], buttonPositions[3][1]);
			}

			// [2] discard, always disabled
			GlTextRenderer.setTextColor(0xFF777777);
			GlTextRenderer.drawTextCentered(commandLabels[1],
					buttonPositions[2][0], buttonPositions[2][1]);

			
			// [1] appearance preview
			if (selectedIndex != -1 && selectedIndex < displayItems.size() && canOrder) {
				// The label is only made white here; when disabled it keeps the grey set for the
				// discard label just above.
				GlTextRenderer.setTextColor(0xFFFFFFFF);
			}

			GlTextRenderer.drawTextCentered(commandLabels[5],
					buttonPositions[1][0], buttonPositions[1][1]);
		}

	}


	/* ===== UI / Draw helpers ===== */

	private void drawRecycleButton(ShopItem sellectItem) {
		
		// Items that cannot be removed show the recycle label, lit under the same conditions
		// handleItemInput checks before recycling. Other items show discard, lit when tradable,
		// and with no item the label is grey.
		if(sellectItem != null) {	
			if(sellectItem.isUnremovable()) {
				if(!sellectItem.isLocked()
						&& sellectItem.getVariant() != PlayerActor.getInstance2().getOrnamentId()	
						&& sellectItem.getVariant() != PlayerActor.getInstance2().getAccessoryId()
						&& sellectItem.getVariant() != PlayerActor.getInstance2().getSecondAccessoryId()	
						&& sellectItem.getVariant() != PlayerActor.getInstance2().getSubWeaponId()
						&& !sellectItem.isBound()
						&& !sellectItem.isSpecialVariant()
						) {
					GlTextRenderer.setTextColor(0xFFFFFFFF);
				} else {
					GlTextRenderer.setTextColor(0xFF777777);
				}
				GlTextRenderer.drawTextCentered(ISFramework.getString("recycle_change"),
						buttonPositions[2][0], buttonPositions[2][1]);	
				return;
			}

			if (ItemInventory.getInstance().canTradeItem(sellectItem.getVariant())) {
                GlTextRenderer.setTextColor(0xFFFFFFFF);
            } else {
                GlTextRenderer.setTextColor(0xFF777777);
            }
            GlTextRenderer.drawTextCentered(commandLabels[1],
            buttonPositions[2][0], buttonPositions[2][1]);
		} else {
            GlTextRenderer.setTextColor(0xFF777777);
            GlTextRenderer.drawTextCentered(commandLabels[1],
            buttonPositions[2][0], buttonPositions[2][1]);
		}
	}

	/**
	 * Returns an empty string for a category outside 0 to 5.
	 */
	private String getCategoryName() {
		switch (category) {
		case 0: return categoryLabels[0];	
		case 1: return categoryLabels[1];
		case 2: return categoryLabels[2];
		case 3: return categoryLabels[3]; 
		case 4: return categoryLabels[4];
		case 5: return categoryLabels[5]; 
		default: return "";
		}
	}

	/**
	 * Gathers the batch discard in modes 12 and 13. Flags are synced first so that indexes match
	 * the current item lists, then every selected tradable item in every category is collected and
	 * displayItems is restored. True means the press was handled, even when the empty result shows
	 * nothing. Outside these modes it hides the confirm window and returns false.
	 */
	private boolean checkDiscardSelection(int i) {

		if (mode == 12|| mode == 13) { 
			
			Vector items1 = new Vector(displayItems);

			for (int z = 0; z < categoryIds.size(); z++) {
				syncSelectionList(z);
			}

			multiSelected = new ArrayList();
			
			confirmScroller.reset();
			
			for (int z = 0; z < categoryIds.size(); z++) {
				displayItems = ItemInventory.getInstance().getItemsByCategory(((Integer) categoryIds.get(z)).intValue());
				for (int q = 0; q < displayItems.size(); q++) {
					if (((Boolean) ((List) selectionMap.get(Integer.valueOf(z))).get(q)).booleanValue()) {
						ShopItem selectedItem = (ShopItem) displayItems.get(q);
						if(ItemInventory.getInstance().canTradeItem(selectedItem.getVariant())) {
							multiSelected.add((ShopItem) displayItems.get(q));
						}
					}
				}
			}

			displayItems = items1; 

			if (0 == multiSelected.size()) { 
				return true;
			}
			
			// Showing the confirm window and switching to mode 13 sends the next frames' input to
			// handleMultiConfirm.
			confirmState = 1;

			hasDiscardable = true;

			ISFramework.moveToPart(i);
			mode = 13;

			return true;
		}
		confirmState = 0;
		return false;
	}

	private void initCategories() {

		// Confirm positions are read in frame 1, where the parts are visible, and the window is
		// then returned to frame 0. The flag map is built only here, so everything that reads
		// selectionMap depends on multiConfirmMode being 1.
		if (GameConfig.multiConfirmMode == 1) {
			confirmState = 0;
			NativeUImanager.gotoFrame("/ui/multi_items_confirm.dat", 1);

			for (int z = 0; z < 6; z++) {
				confirmPositions[z] = NativeUImanager.getPartsPosition(
						"/ui/multi_items_confirm.dat", confirmCenterNames[z]);
			}
			NativeUImanager.gotoFrame("/ui/multi_items_confirm.dat", 0);

			categoryIds.clear();
			categoryIds.add(Integer.valueOf(0));
			categoryIds.add(Integer.valueOf(1));
			categoryIds.add(Integer.valueOf(2));
			categoryIds.add(Integer.valueOf(3));
			categoryIds.add(Integer.valueOf(4));
			categoryIds.add(Integer.valueOf(5));

			selectionMap = new HashMap();

			for (int i = 0; i < categoryIds.size(); i++) {
				createSelectionList(i);
			}
		}

	}



	/**
	 * Returns false when the confirm window is hidden so draw carries on. When it is shown, draw
	 * returns right after it, so the list and buttons are not drawn beneath.
	 */
	private boolean drawMultiConfirm() {
		if (confirmState == 0) { 
			return false;
		}

		NativeUImanager.drawSsaOne("/ui/multi_items_confirm.dat");
		GlTextRenderer.setTextColor(0xFFFFFFFF);

		GlTextRenderer
				.drawTextCentered(ISFramework.getString("multiple_select_confirm_title"),
						confirmPositions[0][0],
						confirmPositions[0][1]);
		GlTextRenderer.drawTextCentered(ISFramework.getString("storage_integration_determined"),
				confirmPositions[1][0], confirmPositions[1][1]);
		GlTextRenderer.drawTextCentered(ISFramework.getString("storage_integration_cancel"),
				confirmPositions[2][0], confirmPositions[2][1]);

		String confirmSpace[] = ISFramework.getStringArray("multiple_select_confirm_comment");

		GlTextRenderer.drawTextCentered(confirmSpace[0], confirmPositions[5][0],
				 confirmPositions[5][1]);

		// The second comment line sits one rectangle height below the first: a top of 300 and a
		// bottom of 330 put it at 300 + 30 = 330.
		GlTextRenderer.drawTextCentered(confirmSpace[1], confirmPositions[5][0],
				 confirmPositions[5][1] +  (confirmPositions[5][3] - confirmPositions[5][1])  );

		// confirm scroll..

		int[] cropArea = confirmScroller.getPartBounds();
		int[] cropSize = confirmScroller.getViewBounds();
		int cropY = confirmScroller.getScrollOffset();
		// This local rowHeight is the confirm scroller's item span and hides the field of the same
		// name.
		int rowHeight = confirmScroller.getItemSpan();
		int itemCount = multiSelected.size();

		int lineNum = confirmScroller.getScrollIndex();
		// At most seven rows are drawn from the first visible index.
		int lineMax = Math.min(lineNum + 7, itemCount);
		
		ShopItem sellectedItem = null;
		int prevColor = GlTextRenderer.getTextColor();
		GlTextRenderer.setupViewportRect(cropSize);
		for (; lineNum < lineMax; lineNum++) {
			sellectedItem = (ShopItem) multiSelected.get(lineNum);
			int xPos = confirmPositions[3][0] - cropArea[0];
			int yPos = confirmPositions[3][1] - cropArea[1];

			int ui_xPos = 0;

			// Row offsets are relative to the scroller viewport: index 3 with a span of 40 and a
			// scroll offset of 100 lands at 3 * 40 - 100 = 20.
			int ui_yPos = lineNum * rowHeight;

			int itemNameColor = sellectedItem.getNameColor();
			GlTextRenderer.setTextColor(itemNameColor);
			sellectedItem.drawItemName(xPos, yPos + ui_yPos - cropY);

			xPos = confirmPositions[4][0] - cropArea[0];
			yPos = confirmPositions[4][1] - cropArea[1] + ui_yPos - cropY;

			int DisplaySlot = sellectedItem.getDisplayedSlots();
			GlTextRenderer.setTextColor(0xFFFFFFFF);

			GlTextRenderer.drawTextRightAligned(
					String.format(ISFramework.getString("storage_integration_confirm_num"),
							DisplaySlot), xPos, yPos);
			ui_xPos = 0;

			ui_yPos = lineNum * rowHeight - cropY;

			// The scroll row background is placed in scaled screen units, so the offset is
			// multiplied by the screen scale first.
			NativeUImanager
					.setPosition("ui/strage_scroll_parts.dat",
							(int) (ui_xPos * GlTextRenderer.getScreenInfo().getScaleX()),
							(int) (ui_yPos * GlTextRenderer.getScreenInfo().getScaleY()));
			NativeUImanager.drawSsaOne("ui/strage_scroll_parts.dat");
		}
		// Restores the text colour and viewport that were in use before the scrolled rows.
		GlTextRenderer.setTextColor(prevColor);
		GlTextRenderer.resetViewport();

		return true;
	}

	

	/**
	 * Loads every layout file and caches part positions. It reads several parts by jumping between
	 * animation frames, so each gotoFrame must stay before the reads that rely on it. It also
	 * creates the dialog, sprite, scroller setups, favourites, preview viewport and preview table.
	 * Every other method here assumes this has run.
	 */
	public void loadResources() {
		NativeUImanager.loadSsaFileB(ReportConfig.reportDir, itemWindowFile,
				partsFiles[0], 1.0F);
		for (int u = 1; u < partsFiles.length; u++) {
			NativeUImanager.AddBmpFile(ReportConfig.reportDir, itemWindowFile,
					partsFiles[u]);
		}

		// The confirm window and its scroll row parts are loaded only for multi-select; the
		// confirm scroller shows six rows and reacts on touch-up.
		if (GameConfig.multiConfirmMode == 1) {

			NativeUImanager.loadSsaFile(ReportConfig.reportDir,
					"/ui/multi_items_confirm.dat", partsFiles[0], 2.0F);

			for (int u = 1; u < partsFiles.length; u++) {
				NativeUImanager.AddBmpFile(ReportConfig.reportDir,
						"/ui/multi_items_confirm.dat", partsFiles[u]);
			}

			NativeUImanager.loadSsaFileB(ReportConfig.reportDir,
					"ui/strage_scroll_parts.dat", partsFiles[0], 2.0F);
			NativeUImanager.AddBmpFile(ReportConfig.reportDir,
					"ui/strage_scroll_parts.dat", partsFiles[1]);
			NativeUImanager.gotoFrame("ui/strage_scroll_parts.dat", 1);
			NativeUImanager.gotoFrame("/ui/multi_items_confirm.dat", 1);

			confirmScroller.setParts("/ui/multi_items_confirm.dat", 
					"confirm_scroll_hit",
					"confirm_scroll_viewport", 
					"confirm_scroll_singlesize", 
					"confirm_scroll_scroll_bar",
					"confirm_scroll_bar_holder", 
					"confirm_scroll_bar_hit");

			confirmScroller.setup(6, ScrollPanel.TouchMode.TOUCH_UP);
		}

		// Frame 1 shows the list rows and the count parts, so their rectangles are read there.
		NativeUImanager.gotoFrame(itemWindowFile, 1);

		int[][] rectArray = new int[23][4];
		rectArray[0] = NativeUImanager.getPartsPosition(itemWindowFile,
				"item1_name_str");
		rectArray[1] = NativeUImanager.getPartsPosition(itemWindowFile,
				"item1_qty_str");
		rectArray[2] = NativeUImanager.getPartsPosition(itemWindowFile,
				"item2_name_str");
		rectArray[3] = NativeUImanager.getPartsPosition(itemWindowFile,
				"item2_qty_str");
		rectArray[4] = NativeUImanager.getPartsPosition(itemWindowFile,
				"item3_name_str");
		rectArray[5] = NativeUImanager.getPartsPosition(itemWindowFile,
				"item3_qty_str");
		rectArray[6] = NativeUImanager.getPartsPosition(itemWindowFile,
				"item4_name_str");
		rectArray[7] = NativeUImanager.getPartsPosition(itemWindowFile,
				"item4_qty_str");
		rectArray[8] = NativeUImanager.getPartsPosition(itemWindowFile,
				"item5_name_str");
		rectArray[9] = NativeUImanager.getPartsPosition(itemWindowFile,
				"item5_qty_str");
		rectArray[10] = NativeUImanager.getPartsPosition(itemWindowFile,
				"iw_desc_str");

		rectArray[11] = NativeUImanager.getPartsPosition(itemWindowFile,
				"iw_use_str");
		rectArray[12] = NativeUImanager.getPartsPosition(itemWindowFile,
				"iw_oder_str");
		rectArray[13] = NativeUImanager.getPartsPosition(itemWindowFile,
				"iw_discard_str");
		rectArray[14] = NativeUImanager.getPartsPosition(itemWindowFile,
				"iw_item_num");
		rectArray[15] = NativeUImanager.getPartsPosition(itemWindowFile,
				"iw_item_slash");
		rectArray[16] = NativeUImanager.getPartsPosition(itemWindowFile,
				"iw_item_max");

		// Each tab title is read in the frame where that tab is active, because the switch centres
		// move with the frame.
		if (GameConfig.multiConfirmMode == 1) {
			
			NativeUImanager.gotoFrame(itemWindowFile, 6);
			rectArray[17] = NativeUImanager.getPartsPosition(itemWindowFile,
					switchCenterNames[0]);
			NativeUImanager.gotoFrame(itemWindowFile, 7);
			rectArray[18] = NativeUImanager.getPartsPosition(itemWindowFile,
					switchCenterNames[1]);
			NativeUImanager.gotoFrame(itemWindowFile, 8);
			rectArray[19] = NativeUImanager.getPartsPosition(itemWindowFile,
					switchCenterNames[2]);
			NativeUImanager.gotoFrame(itemWindowFile, 9);
			rectArray[20] = NativeUImanager.getPartsPosition(itemWindowFile,
					switchCenterNames[3]);
			NativeUImanager.gotoFrame(itemWindowFile, 10);
			rectArray[21] = NativeUImanager.getPartsPosition(itemWindowFile,
					switchCenterNames[4]);
			NativeUImanager.gotoFrame(itemWindowFile, 11);
			rectArray[22] = NativeUImanager.getPartsPosition(itemWindowFile,
					switchCenterNames[5]);
		} else {
			
			NativeUImanager.gotoFrame(itemWindowFile, 0);
			rectArray[17] = NativeUImanager.getPartsPosition(itemWindowFile,
					switchCenterNames[0]);
			NativeUImanager.gotoFrame(itemWindowFile, 1);
			rectArray[18] = NativeUImanager.getPartsPosition(itemWindowFile,
					switchCenterNames[1]);
			NativeUImanager.gotoFrame(itemWindowFile, 2);
			rectArray[19] = NativeUImanager.getPartsPosition(itemWindowFile,
					switchCenterNames[2]);
			NativeUImanager.gotoFrame(itemWindowFile, 3);
			rectArray[20] = NativeUImanager.getPartsPosition(itemWindowFile,
					switchCenterNames[3]);
			NativeUImanager.gotoFrame(itemWindowFile, 4);
			rectArray[21] = NativeUImanager.getPartsPosition(itemWindowFile,
					switchCenterNames[4]);
			NativeUImanager.gotoFrame(itemWindowFile, 5);
			rectArray[22] = NativeUImanager.getPartsPosition(itemWindowFile,
					switchCenterNames[5]);
		}

		for (int i = 0; i < itemPositions.length; i++) {
			itemPositions[i][0] = rectArray[i][0];
			itemPositions[i][1] = rectArray[i][1];
			itemPositions[i][2] = rectArray[i][2];
			itemPositions[i][3] = rectArray[i][3];
		}

		// Button centres are read in frame 0 and reuse the first slots of rectArray, whose list
		// rectangles were already copied above.
		NativeUImanager.gotoFrame(itemWindowFile, 0);

		rectArray[0] = NativeUImanager.getPartsPosition(itemWindowFile,
				"iw_use_center");
		rectArray[1] = NativeUImanager.getPartsPosition(itemWindowFile,
				"iw_oder_center");
		rectArray[2] = NativeUImanager.getPartsPosition(itemWindowFile,
				"iw_discard_center");
		rectArray[3] = NativeUImanager.getPartsPosition(itemWindowFile,
				"iw_lock_center");

		if (GameConfig.multiConfirmMode == 1) {
			NativeUImanager.gotoFrame(itemWindowFile, 6);
			rectArray[4] = NativeUImanager.getPartsPosition(itemWindowFile,
					"iw_multi_select_center");

			sideBarPositions[0] = NativeUImanager.getPartsPosition(
					itemWindowFile, "sw_charge_bg");
			sideBarPositions[1] = NativeUImanager.getPartsPosition(
					itemWindowFile, "singlesize");
		}

		// Copies only as many centres as buttonPositions holds, so without multi-select
		// rectArray[4] is never read.
		for (int i = 0; i < buttonPositions.length; i++) {
			buttonPositions[i][0] = rectArray[i][0];
			buttonPositions[i][1] = rectArray[i][1];

		}

		if (GameConfig.altItemLayout == 1) {
			int[] ui_pos = NativeUImanager.getPartsPosition(itemWindowFile,
					"singlesize");
			// Takes the row height from the singlesize part in the alternate layout, and from the
			// vertical gap between the first two hit parts otherwise.
			rowHeight = Math.abs(ui_pos[1] - ui_pos[3]);
		} else {
			int[] firstRow = NativeUImanager.getPartsPosition(itemWindowFile,
					"item1_hit");
			rowHeight = Math.abs(NativeUImanager.getPartsPosition(itemWindowFile,
					"item2_hit")[1] - firstRow[1]);
		}

		// Measured from the iw_use_center rectangle, because rectArray[0] now holds that part.
		lineHeight = rectArray[0][3] - rectArray[0][1];

		category = CATEGORY_RECOVERY;
		if (GameConfig.multiConfirmMode == 1) {
			NativeUImanager.gotoFrame(itemWindowFile, 6);
		} else {
			NativeUImanager.gotoFrame(itemWindowFile, 0);
		}

		// Must run before the first update, because refreshSelectionState reads selectionMap and
		// categoryIds.
		initCategories();

		displayItems = ItemInventory.getInstance().getItemsByCategory(0);
		currentTab = 0;

		selectedIndex = -1;
		scrollIndex = 0;
		listOffset = 0;
		mode = 0;

		dialog = new DialogWidget();
		dialog.reset();
		dialog.loadResources();

		descPage = 0;
		timeoutCounter = 0;
		chargeRequested = false;

		pendingItem = new ShopItem();

		iconLoader = new Sprite();
		
		int[] icon_webpos = NativeUImanager.getPartsPosition(itemWindowFile, "webshop_hit0");		
		iconLoader.loadFromZip("ui.zip", "ui" + "/icon/item_icon_en.dat"); 
		// The icon size is scaled from the web shop hit rectangle: a hit 140 wide and 41 high
		// gives 512 * 140 / 280 = 256 by 64 * 41 / 41 = 64.
		iconLoader.setSize(((512 * (icon_webpos[2] - icon_webpos[0])) / 280),
				((64 * (icon_webpos[3] - icon_webpos[1])) / 41));		
		iconLoader.setOffset(icon_webpos[0], icon_webpos[1]);			

		ItemInventory.getInstance().clearDisplayItems();

		NativeUImanager.changeScale(itemWindowFile, "iw_scroll_top", 1.0F, 0.0F);
		NativeUImanager.changeScale(itemWindowFile, "iw_scroll_end", 1.0F, 0.0F);

		// The list scroller is built from the window's scroll parts and shows visibleRowCount
		// rows.
		itemScroller.setParts(itemWindowFile, "scrollarea_hit", "viewport",
				"singlesize", "iw_scroll_ber", "iw_scroll_back", "bar_hit");

		itemScroller.setup(visibleRowCount, ScrollPanel.TouchMode.TOUCH_UP);

		// load favorite charge items
		loadFavorites();

		// The preview window is loaded here, along with the list, so that entering mode 11 needs
		// no loading.
		NativeUImanager.loadSsaFileB(ReportConfig.reportDir,
				"/ui/preview_window.dat", previewFiles[0], 1.0F);
		NativeUImanager.AddBmpFile(ReportConfig.reportDir,
				"/ui/preview_window.dat", partsFiles[1]);
		NativeUImanager.AddBmpFile(ReportConfig.reportDir,
				"/ui/preview_window.dat", partsFiles[2]);
		NativeUImanager.gotoFrame("/ui/preview_window.dat", 1);

		previewPositions[0] = NativeUImanager.getPartsPosition(
				"/ui/preview_window.dat", "title_center");
		previewPositions[1] = NativeUImanager.getPartsPosition(
				"/ui/preview_window.dat", "return_button_center");

		int[] ui_pos = NativeUImanager.getPartsPosition("/ui/preview_window.dat",
				"preview_viewport");
		previewViewport[0] = ui_pos[0];
		// GL viewports count y from the bottom of the screen: on a 720-pixel-high screen, a part
		// whose bottom is at 600 starts at 720 - 600 = 120.
		previewViewport[1] = (GlTextRenderer.getScreenHeight() - ui_pos[3]);
		previewViewport[2] = ui_pos[2] - ui_pos[0];
		previewViewport[3] = ui_pos[3] - ui_pos[1];

		// Loaded after the window so that canOrder, which is cleared just below, can only come
		// true once the table exists.
		previewEntries = loadPreviewTable();

		canOrder = false;
		previewPending = false;

	}

	/**
	 * Always false unless threeDotEnabled is 1.
	 */
	public boolean isPreviewPending() {
		if(GameConfig.threeDotEnabled == 1) {
			return previewPending;
		}
		return false;
	}

	public boolean isOrdering() {
		return mode == 11;
	}

	/**
	 * Reads the favourite ids split by ISFramework.splitStrings. A stored empty string returns
	 * false and keeps the current list. An exception is swallowed and leaves the ids parsed before
	 * it. True only when a stored value was read to the end.
	 */
	public boolean loadFavorites() {
		boolean b = false;

		try {
			SharedPreferences prefs = ISFramework.getActivity().getSharedPreferences(
					"IRUNA_ALPHA", 0);
			String saved = prefs.getString("ChargeItemFavorite", null); 
			if (saved != null) {
				if (saved.equals("")) { 
					return false;
				}
				favoriteIds.clear();
				String[] id_split = null;
				id_split = ISFramework.splitStrings(saved);
				for (int i = 0; i < id_split.length; i++) {
					favoriteIds.add(Integer.valueOf(Integer.parseInt(id_split[i])));
				}
				b = true;
			}

		} catch (Exception e) {}
		return b;
	}

	/**
	 * Writes favoriteIds under the same key loadFavorites reads; commit writes synchronously
	 * before returning, and any exception returns false.
	 */
	public boolean saveFavorites() {
		boolean b = false;

		try {
			SharedPreferences prefs = ISFramework.getActivity().getSharedPreferences(
					"IRUNA_ALPHA", 0);
			SharedPreferences.Editor edit = prefs.edit();
			int num = 0;
			String splitString = "";

			// Joins the ids with "@@" and no trailing separator, so [12, 34] becomes "12@@34".
			// When the list is empty an empty value is written and the method returns false.
			while (num < favoriteIds.size()) {
				splitString += favoriteIds.get(num);
				num++;
				if (num < favoriteIds.size())
					splitString += "@@";
			}

			if (splitString.equals("")) { 
				edit.putString("ChargeItemFavorite", "");
				edit.commit();
				return false;
			}

			edit.putString("ChargeItemFavorite", splitString);
			edit.commit();
			b = true;

		} catch (Exception e) {}
		return b;
	}

	/**
	 * Stable partition with favourites first. [A, B*, C, D*], where starred items are favourites,
	 * becomes [B, D, A, C], because num is the next insert point for favourites. Returns null when
	 * there are no favourites, so callers keep the list they already have.
	 */
	public Vector sortFavoritesFirst(Vector vt) {

		Vector vt_ret = new Vector();

		int num = 0;

		if (favoriteIds.size() == 0)
			return null;

		for (Iterator iterator = vt.iterator(); iterator.hasNext();) {
			ShopItem iv = (ShopItem) iterator.next();
			if (favoriteIds.contains(iv.getItemId())) {
				vt_ret.add(num, iv);
				num++;
			} else {
				vt_ret.add(iv);
			}
		}

		return vt_ret;
	}

	public void update() {

		// Selection flags and the batch button states are refreshed before the mode switch so this
		// frame's draw sees current values.
		if (GameConfig.multiConfirmMode == 1) {
			refreshSelectionState();
		}
		
		switch (mode) {
		// Modes 0 and 12 set the confirm window frame and then fall through to 99, which reloads
		// the tab's items each frame.
		case 0:
		case 12: 
			NativeUImanager.gotoFrame("/ui/multi_items_confirm.dat", confirmState);
			// falls through to refresh the list

		case 99:
			switch (category) {
			case CATEGORY_RECOVERY: 
				displayItems = ItemInventory.getInstance().getItemsByCategory(0);
				currentTab = 0;	
				break;
			case CATEGORY_CONSUME: 
				displayItems = ItemInventory.getInstance().getItemsByCategory(1);
				currentTab = 1;
				break;
			case CATEGORY_COLLECT: 
				displayItems = ItemInventory.getInstance().getItemsByCategory(2);
				currentTab = 2; 
				break;
			case CATEGORY_EQUIP: 
				displayItems = ItemInventory.getInstance().getItemsByCategory(3);
				currentTab = 3; 
				break;
			case CATEGORY_ORE: 
				displayItems = ItemInventory.getInstance().getItemsByCategory(4);
				currentTab = 4;	
				break;
			case CATEGORY_CHARGE: 
				
			    // The charge list resets to the comment page only in mode 0, so the page does not
			    // change while a dialog is open.
			    if (mode == 0) {
			        descPage = 0;
			    }
			    
				// With charge mode on, the tab shows the inventory's display items, favourites
				// first when nativeLockMode is 1.
				if(chargeMode == 1) {
					// favorites first when enabled
					displayItems = ItemInventory.getInstance().getDisplayItems();
					if(GameConfig.nativeLockMode == 1) {
						Vector vt = sortFavoritesFirst(displayItems);
						if (vt != null)
							displayItems = vt;
					}
				}else {
					displayItems.clear();
				}
				
				break;
			default: 
				displayItems = ItemInventory.getInstance().getItemsByCategory(0);
			}
			break;

		// Keeps the confirm scroller's range in step with the gathered items while the confirm
		// window is open.
		case 13:
			confirmScroller.onItemCountChanged(multiSelected.size());
			NativeUImanager.gotoFrame("/ui/multi_items_confirm.dat", confirmState);
			break;
			
		case 10:
			dialog.update();
			// OK stores the notice flag so later recycles skip it, then opens banner mode 77.
			if (dialog.isFinished() && dialog.getResult() == 0) {
				SharedPreferences.Editor editor = ISFramework.getActivity().getSharedPreferences(
						"IRUNA_ALPHA", 0).edit();
				editor.putBoolean("RECYCLE_DIALOG", true);
				editor.commit();
				IslandMainScreen.setBannerMode(77);
				mode = 0;
			}
			break;

		// Weapon dialog results: 0 equips directly, 1 calls tryEquipItem and warns when the
		// current weapon's part code differs from the new item's, and 2 cancels. The selection is
		// cleared only when equipping succeeds, and every result returns to mode 0.
		case 16: 
			
			dialog.update(); 
            if(dialog.isFinished()) 
            {
            	int vx = getSelectedItem().getVariant();
            	ShopItem vi =  getSelectedItem();
            	boolean bool = false;
            	
                switch(dialog.getResult()) 
                {
                    case 0: 
                    	bool = PlayerActor.getInstance2().equipItem(vx);
                        break;
                    case 1: 
                    	
                    	int needEquipedID = PlayerActor.getInstance2().getWeaponId();
        				PlayerActor.getInstance2().getSubWeaponId();
        				
                    	bool = PlayerActor.getInstance2().tryEquipItem(vx);
                    	
                    	ShopItem checkitem = ItemInventory.getInstance().findItem(needEquipedID);
                    	
        				if(checkitem != null) {
        					if(vi != null) {
        						if (checkitem.getPartCode() != vi.getPartCode()) {
        							
        							String strMsg = String.format(
        									ISFramework.getString("dressup_equip_notuse"), 
        									vi.getRefinedName()
        									);
        							
        							ChatLogView.getInstance().addMessage(8,0,strMsg);
        						}
        					}
        				}
                        
                        break;
                    case 2: 
                    	
                        break;
                }
                mode = 0;

                if(bool == true) {
                	selectedIndex = -1;
    				itemScroller.clearSelection();

    				IslandMainScreen.setBannerMode(1);
                }
                
            }
            break;
			
		case 2: 
			dialog.update();
            if(dialog.isFinished())
            {
            	// Yes disposes the selected item and shows a wait message in mode 3; any other
            	// answer goes back to the list.
            	if(dialog.getResult() == 0)
            	{
	                ShopItem targetItem = (ShopItem)displayItems.get(selectedIndex);
	                ItemInventory.getInstance().disposeItem(targetItem);
                    dialog.reset();
                    dialog.setupSimpleList(new String[] { ISFramework.getString("Breaking"), ISFramework.getString("please_wait_alittle") });
                    timeoutCounter = 0;  
                    mode = 3;  
            	} else
            	{
            		mode = 0;
            	}
            }
            break;

		// Lasts a single frame: item state is refreshed, the tab is reloaded and the wait dialog
		// is dropped.
		case 3:
			dialog.update();
			NativeConnection.ItemStateInit();
			mode = 0;
			displayItems = selectItemsForMode(category);
			selectedIndex = -1;
			itemScroller.clearSelection();
			dialog.reset();
			break;
			
		case 4: 
			dialog.update();
			// The list is emptied on every waiting frame so no old charge list shows while the
			// request is pending.
			displayItems.clear();
			// Status 0 means the list has arrived; receiveChargeItemList takes it in and the
			// screen goes back to mode 0.
			if(NativeConnection.getChargeItemNetStatus() == 0)
            {
                NativeConnection.receiveChargeItemList();                
                descPage = 0;
                mode = 0;
                break;
            }
            // Accumulates frame delta until it passes 30000, then reports a timeout and clears
            // chargeRequested so the next tab press asks again. The mode returns to 0.
            timeoutCounter += (int) FrameTimer.getFrameDelta();
            if(timeoutCounter > 30000)
            {
                chargeRequested = false;
                timeoutCounter = 0;
                mode = 0;
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("timeouted_signal"));
            }
            
			break;
		case 5: 
			dialog.update();
            if(dialog.isFinished())
            {
                if(dialog.getResult() == 0)
                {                	                	
                    // Yes sends the use request and, when release mode is 1, also removes the item
                    // locally before waiting in mode 6.
                    NativeConnection.sendChargeItemUse(pendingItem.getItemId());
                    if(ReportConfig.getReleaseMode() == 1)
                    {
                        ItemInventory.getInstance().disposeItem(pendingItem);
                    }
                    selectedIndex = -1;
                    itemScroller.clearSelection();
                    dialog.reset();
                    dialog.setupSimpleList(new String[] {
                        "", ISFramework.getString("used_check"), ""
                    });
                    timeoutCounter = 0;
                    mode = 6;
                } else
                {
                    mode = 0;
                }
            }
			break;
			
		case 6: 
			dialog.update();
            // Status 0 posts the used message and clears pendingItem. Status -1 keeps waiting
            // without adding to the counter. Other statuses add to the counter, and on passing
            // 30000 a timeout message is posted, the counter restarts and the mode stays 6.
            if(NativeConnection.getChargeItemNetStatus() == 0)
            {	            	
                ChatLogView.getInstance().addMessage(11, 0, (new StringBuilder("<")).append(pendingItem.getRefinedName()).append(">").append(ISFramework.getString("syounari_used")).append("aaaaaaaaaaaaa").toString());                
                pendingItem = new ShopItem();                
                mode = 0;
                break;
            }
            if(NativeConnection.getChargeItemNetStatus() == -1)
            {
                break;
            }
            timeoutCounter += (int) FrameTimer.getFrameDelta();
            if(timeoutCounter > 30000)
            {
                timeoutCounter = 0;
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("timeouted_signal"));
            }
			break;
		
		case 7: 
			dialog.update();
            if(dialog.isFinished())
            {
                if(dialog.getResult() == 0)
                {
                	                	
                    // The active-mob check is repeated at confirm time. Leaving sets mode 8,
                    // releases this screen's UI files, saves the login state and fades to the shop
                    // scene.
                    if(MobCache.getInstance().hasActiveMob() == true) {
					    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("cant_logout_when_fight"));
					    mode = 0;
					} else {						
						mode = 8;
						onStop();
                        PlayerActor.getInstance2().saveLoginState();
						SceneManager.getInstance().fadeToScene(new ShopScene(3), ISFramework.getString("connecting"));
					}               
                } else
                {
                    mode = 0;
                }
            }
			break;

		default:
			break;
		}

		// Tells the list scroller the current item count on every frame, whatever the mode.
		itemScroller.onItemCountChanged(displayItems.size());

	}

	/**
	 * Recomputes anySelected, hasDiscardable and allLocked from the flags of every category. The
	 * first pass syncs each flag list and stops scanning later categories once a tradable selected
	 * item is found. The second pass clears allLocked on the first selected unlocked item, so with
	 * nothing selected allLocked stays true. displayItems is restored at the end. The time taken
	 * is logged.
	 */
	void refreshSelectionState() {
		
		long l = System.currentTimeMillis();
		
		Vector items = new Vector(displayItems);

		hasDiscardable = false;	

		anySelected = false;

		for (int i = 0; i < categoryIds.size(); i++) {
			syncSelectionList(i);

			if (!hasDiscardable) {
				for (int q = 0; q < displayItems.size(); q++) {
					if (((Boolean) ((List) selectionMap.get(Integer.valueOf(i))).get(q)).booleanValue()) {

						anySelected = true;
						
						ShopItem selectedItem = (ShopItem) displayItems.get(q);

						if(ItemInventory.getInstance().canTradeItem(selectedItem.getVariant())) {
							hasDiscardable = true;	
						}	
					}
				}
			}
		}

		long z = System.currentTimeMillis();
		Log.i("syori", new Long(z - l).toString());
		allLocked = true;

		for (int i = 0; i < categoryIds.size(); i++) {
			if (allLocked) {
				displayItems = ItemInventory.getInstance().getItemsByCategory(
						((Integer) categoryIds.get(i)).intValue());

				for (int q = 0; q < displayItems.size(); q++) {
					if (((Boolean) ((List) selectionMap.get(Integer.valueOf(i))).get(q))
							.booleanValue()) {
						if (!((ShopItem) displayItems.get(q)).isLocked()) {
							allLocked = false;
						}
					}
				}
			}
		}

		displayItems = items;
	}

	/**
	 * Returns the list for a category without storing it; used by the discard paths to reload the
	 * current tab.
	 */
	Vector selectItemsForMode(int categoryCode) {
		Vector selectedItems = new Vector();

		switch (categoryCode) {
		case CATEGORY_RECOVERY: 
			selectedItems = ItemInventory.getInstance().getItemsByCategory(0);	
			break;
		case CATEGORY_CONSUME: 
			selectedItems = ItemInventory.getInstance().getItemsByCategory(1);
			break;
		case CATEGORY_COLLECT: 
			selectedItems = ItemInventory.getInstance().getItemsByCategory(2);
			break;
		case CATEGORY_EQUIP: 
			selectedItems = ItemInventory.getInstance().getItemsByCategory(3);
			break;
		case CATEGORY_ORE:
			selectedItems = ItemInventory.getInstance().getItemsByCategory(4);
			break;
		case CATEGORY_CHARGE:
			
		    if (mode == 0) {
		        descPage = 0;
		    }
		    
			if(chargeMode == 1) {
				// favorites first when enabled
				selectedItems = ItemInventory.getInstance().getDisplayItems();

				if(GameConfig.nativeLockMode == 1) {
					Vector vt = sortFavoritesFirst(displayItems);
					if (vt != null) {
						selectedItems = vt;
						return selectedItems;
					}
				}

			} else {
				selectedItems.clear();
			}

			break;
		default:
			selectedItems = ItemInventory.getInstance().getItemsByCategory(0);
			break;
		}

		return selectedItems;
	}

	

	/**
	 * Callers must make sure selectedIndex is within the list, since Vector.get throws for -1 or
	 * any index past the end.
	 */
	public ShopItem getSelectedItem() {
		return (ShopItem) displayItems.get(selectedIndex);
	}

	/**
	 * Collective use needs MapManager.isSafeArea to be true, an item that canOrder does not mark
	 * as previewable, and a category of 0, 1 or 2. The item script is split on semicolons, and any
	 * piece containing one of the listed commands followed by a space fails the check. A script of
	 * heal 1;warp 2 returns false because of warp.
	 */
	public boolean canCollectiveUse(ShopItem sellectedItem)
	{
		if(MapManager.getInstance().isSafeArea() == false)
		{
			return false;
		}
		
		if (canOrder)
		{
			return false;
		}
		
		int kind = sellectedItem.getCategory();
		if(kind != 0 && kind != 1 && kind != 2)
		{
			return false;
		}
		
		// 아래 스크립트 명령을 가진 아이템은 일괄 사용 불가
		int itemId = sellectedItem.getItemId();
		StringBuilder stringBuilder = new StringBuilder(NativeConnection.getItemScript(itemId));
		String[] s = stringBuilder.toString().split(";");
		
		for(int i = 0; i < s.length; ++i)
		{
			String str = s[i];
			
			if (str.indexOf("slotControl ") != (-1))
			{
				return false;
			}
			else if(str.indexOf("getSkill ") != (-1))
			{
				return false;
			}
			else if(str.indexOf("changeequip ") != (-1))
			{
				return false;
			}
			else if(str.indexOf("EqRefine ") != (-1))
			{
				return false;
			}
			else if(str.indexOf("warp ") != (-1))
			{
				return false;
			}
		}
		
		return true;
	}
	
	public void draw() {

		// The window frame is drawn first in every mode; mode 8 stops here while the shop scene
		// fades in.
		NativeUImanager.drawSsaOne(itemWindowFile);
		
		if (mode == 8) {
			
			return; 
		}

		// All list text is drawn at lineHeight size.
		GlTextRenderer.setFontSize(lineHeight);
		GlTextRenderer.setTextColor(0xFF9C9494);

		if (GameConfig.multiConfirmMode == 1) {
			if (drawMultiConfirm() == true) {
				return; 
			}
		}

		{ 

			int[] cropArea = itemScroller.getPartBounds();
			int[] cropSize = itemScroller.getViewBounds();
			int cropY = itemScroller.getScrollOffset();

			int itemCount = displayItems.size();
			// Draws from the first visible row to one past the visible count: with 5 rows, index 3
			// and 20 items, rows 3 to 8 are drawn.
			int currentRowIndex = itemScroller.getScrollIndex(); 
			int loopEnd = Math.min(currentRowIndex + visibleRowCount + 1, itemCount);
			
			ShopItem currentItem = null;

			// Clipping to the scroller viewport keeps half-scrolled rows inside the list area.
			GlTextRenderer.setupViewportRect(cropSize);			
			// An empty tab optionally shows the do_not_have text with the tab name in the first
			// row's position.
			if (itemCount == 0) { // no items
				if(GameConfig.showEmptyHints == 1) {					
					GlTextRenderer.setTextColor(0xFF9C9494);
					int xPos = itemPositions[0][0] - cropArea[0];
					int yPos = itemPositions[0][1] - cropArea[1];
					GlTextRenderer.drawText(
							String.format(ISFramework.getString("do_not_have"), 
									getCategoryName()
									), xPos, yPos);
				}
			} else { // normal
				for (; currentRowIndex < loopEnd; currentRowIndex++) {
					currentItem = (ShopItem) displayItems.get(currentRowIndex);
					// Every branch below picks one of four colours. Selected rows are white, or
					// pink when locked. Other rows are grey, or red when locked. On the charge
					// tab, favourites take the place of locks when nativeLockMode is 1. In
					// multi-select the selection flags of currentTab take the place of
					// selectedIndex.
					int color = 0xFFC86464;
					
					if (GameConfig.multiConfirmMode == 1) {
						
						if (GameConfig.nativeLockMode == 1) {
							if (mode == 12) {
								if (((Boolean) ((List) selectionMap.get(Integer.valueOf(currentTab)))
										.get(currentRowIndex)).booleanValue()) { 
									if (((ShopItem) displayItems.get(currentRowIndex)).isLocked()) {
										color = 0xFFFF6496; 
									} else { 
										color = 0xFFFFFFFF;
									} 
								} else { 
									if (((ShopItem) displayItems.get(currentRowIndex)).isLocked()) {
										color = 0xFFC86464; 
									} else { 
										color = 0xFF9C9494;
									}
								}
							} else if (category == 5) { // charge
								// favorite colors
								if (currentRowIndex == selectedIndex) {
									if (favoriteIds.contains(currentItem.getItemId())) {
										color = 0xFFFF6496; 
									} else { 
										color = 0xFFFFFFFF;
									} 
								} else { 
									if (favoriteIds.contains(currentItem.getItemId())) {
										color = 0xFFC86464; 
									} else { 
										color = 0xFF9C9494;
									}
								} 
							} else { 
								if (currentRowIndex == selectedIndex) {
									if (currentItem.isLocked()) {
										color = 0xFFFF6496; 
									} else { 
										color = 0xFFFFFFFF;	
									} 
								} else { 
									if (currentItem.isLocked()) {
										color = 0xFFC86464; 
									} else { 
										color = 0xFF9C9494;	
									}
								} 
							}
						} else { // normal
							
							if (currentRowIndex == selectedIndex) {
								if (currentItem.isLocked()) {
									color = 0xFFFF6496; 
								} else { 
									color = 0xFFFFFFFF;	
								} 
							} else { 
								if (currentItem.isLocked()) {
									color = 0xFFC86464; 
								} else { 
									color = 0xFF9C9494;	
								}
							} 
						}
					} else { // when multi select off...
						
						if (GameConfig.nativeLockMode == 1) {
							if (category == 5) { // charge
								// favorite colors
								if (currentRowIndex == selectedIndex) {
									if (favoriteIds.contains(currentItem.getItemId())) {
										color = 0xFFFF6496; 
									} else { 
										color = 0xFFFFFFFF;
									} 
								} else { 
									if (favoriteIds.contains(currentItem.getItemId())) {
										color = 0xFFC86464; 
									} else { 
										color = 0xFF9C9494;
									}
								} 
							} else { // normal
								if (currentRowIndex == selectedIndex) {
									if (currentItem.isLocked()) {
										color = 0xFFFF6496; 
									} else { 
										color = 0xFFFFFFFF;	
									} 
								} else { 
									if (currentItem.isLocked()) {
										color = 0xFFC86464; 
									} else { 
										color = 0xFF9C9494;	
									}
								} 
							}
						} else {
							if (currentRowIndex == selectedIndex) {
								if (currentItem.isLocked()) {
									color = 0xFFFF6496; 
								} else { 
									color = 0xFFFFFFFF;	
								} 
							} else { 
								if (currentItem.isLocked()) {
									color = 0xFFC86464; 
								} else { 
									color = 0xFF9C9494;	
								}
							} 
						}
					}

					GlTextRenderer.setTextColor(color);
					int xPos = itemPositions[0][0] - cropArea[0];
					// Row y is the first row's offset inside the viewport plus rowHeight per row
					// minus the scroll offset: a first row at 10, a row height of 40, row 2 and a
					// scroll offset of 30 give 10 + 80 - 30 = 60.
					int yPos = (itemPositions[0][1] - cropArea[1]) + (rowHeight * currentRowIndex) - cropY;
					if (GameConfig.itemNameLayout == 1) {
						currentItem.drawItemName(xPos, yPos);
					} else {
						currentItem.drawNameLabel(xPos, yPos);
					}
					xPos = itemPositions[1][0] - cropArea[0];
					yPos = (itemPositions[1][1] - cropArea[1]) + (rowHeight * currentRowIndex) - cropY;
					// The slot count is right-aligned in a field five characters wide.
					GlTextRenderer.drawText(
							String.format("%1$5d", currentItem.getDisplayedSlots()),
							xPos, yPos);

					if (mode == 12) { 

						if (((Boolean) ((List) selectionMap.get(Integer.valueOf(currentTab)))
								.get(currentRowIndex)).booleanValue()) { 

							xPos = itemPositions[0][0] - cropArea[0];
							yPos = (itemPositions[0][1] - cropArea[1]) + (rowHeight * currentRowIndex) - cropY;
							int width = itemScroller.getItemSize();
							int height = sideBarPositions[1][3] - sideBarPositions[1][1];
							// Selected rows in multi-select get a translucent white bar, 60 pixels
							// narrower than a row and a third of the singlesize height plus 6
							// tall.
							GlTextRenderer.drawColorRect(xPos, yPos, xPos + width - 60, yPos + (height / 3) + 6, 0x70FFFFFF);

						}
					}
				}
			}
			GlTextRenderer.resetViewport();
			
			// Description lines are drawn in two columns. Even entries start at the left edge and
			// odd entries end at the right edge, one line per pair. Drawing stops after entry 5,
			// so at most three lines appear.
			if (selectedIndex != -1 && selectedIndex < itemCount) { 
				ShopItem item = (ShopItem) displayItems.get(selectedIndex);
				int[] bounds = NativeUImanager.getPartsPosition(itemWindowFile, "iw_desc_str");
				String[] desc = null;
				final int col = 2;
				// The charge tab always shows the comment page.
				if (category == 5)
					descPage = 0; 
				if (descPage == 0) {
					desc = item.getComments();
				} else {
					desc = item.getInfoLines();
				}
				GlTextRenderer.setTextColor(0xFFFFFFFF);
				for (int i = 0; i < desc.length; i++) {
					int xPos = bounds[0];
					if (i % col != 0) { 
						xPos = (int) (bounds[2] - GlTextRenderer.measureTextWidth(desc[i]));
					}
					GlTextRenderer.drawText(desc[i], xPos, (bounds[1] + ((i / col) * lineHeight)));
					if (i >= 5) { 
						break;
					}
				}
				// The page indicator reads, for example, page 1/2 from descPage 0; with
				// threeDotEnabled a fixed label appears instead, and on the charge tab only that
				// label.
				if (category != 5){
					String s = null;
					if (GameConfig.threeDotEnabled == 1) { // apply "..." at layout
						s = ISFramework.getString("three_dot");
					}else {
						s = ISFramework.getString("switching") + String.valueOf(descPage + 1) + "/2"; 
					}

					GlTextRenderer.drawText(s, bounds[2]
							- (int) GlTextRenderer.measureTextWidth(s), bounds[3] - lineHeight);
				}else {	
					if(GameConfig.threeDotEnabled == 1) {
						String s = ISFramework.getString("three_dot");
						GlTextRenderer.drawText(s, bounds[2]
								- (int) GlTextRenderer.measureTextWidth(s), bounds[3] - lineHeight);
					}
				}

				// The info page adds the item's status block two lines below the top of the
				// description.
				if (descPage == 1)
					ScriptManager
							.getInstance()
							.getState()
							.drawItemStatus(item.getDetails(), bounds[0],
									bounds[1] + (lineHeight * 2));
			} else {
				if(GameConfig.showEmptyHints == 1) {					
					GlTextRenderer.setTextColor(0xFF9C9494);
					int[] bounds = NativeUImanager.getPartsPosition(itemWindowFile, "iw_desc_str");
					GlTextRenderer.drawText(ISFramework.getString("not_select_item")
							, bounds[0], bounds[1]);	

					GlTextRenderer.setTextColor(0xFFFFFFFF);
				}
			}

			// With charge items turned off, the charge tab shows the nocontents text over the
			// description area.
			if (chargeMode == 0 && category == 5) { // text shown when charge items are off
				GlTextRenderer.setTextColor(0xFFFFFFFF);
				int[] bounds = NativeUImanager.getPartsPosition(itemWindowFile, "iw_desc_str");
				GlTextRenderer.drawText(ISFramework.getString("nocontents")
						, bounds[0], bounds[1]);
			}
			drawActionButtons();	
			GlTextRenderer.setTextColor(0xFFFFFFFF);

			// Other tabs show the total item count against the inventory capacity. The charge tab
			// instead shows its own list size, or its dialog while any mode other than 0 is
			// active.
			int ListCount = ItemInventory.getInstance().getItemCount();
			switch (category) {
			case CATEGORY_RECOVERY:
				GlTextRenderer.drawTextCentered(getCategoryName(),
						itemPositions[17][0],
						itemPositions[17][1]);
				break;
			case CATEGORY_CONSUME:
				GlTextRenderer.drawTextCentered(getCategoryName(),
						itemPositions[18][0],
						itemPositions[18][1]);
				break;
			case CATEGORY_COLLECT:
				GlTextRenderer.drawTextCentered(getCategoryName(),
						itemPositions[19][0],
						itemPositions[19][1]);
				break;
			case CATEGORY_EQUIP:
				GlTextRenderer.drawTextCentered(getCategoryName(),
						itemPositions[20][0],
						itemPositions[20][1]);
				break;
			case CATEGORY_ORE:
				GlTextRenderer.drawTextCentered(getCategoryName(),
						itemPositions[21][0],
						itemPositions[21][1]);
				break;
			case CATEGORY_CHARGE:	
				iconLoader.draw(); 
				GlTextRenderer.drawTextCentered(getCategoryName(),
						itemPositions[22][0], itemPositions[22][1]);

				if (mode != 0) {
					dialog.draw();
				} else {
					GlTextRenderer.drawTextRightAligned("" + displayItems.size(),
							itemPositions[16][2],
							itemPositions[16][1]);
				}
				break;
			}

			if (category != CATEGORY_CHARGE) {
				GlTextRenderer.drawTextRightAligned(ListCount + "/" + ItemInventory.getInstance().getCapacity(),
						itemPositions[16][2],
						itemPositions[16][1]);
			}

			if(GameConfig.threeDotEnabled == 1 && previewPending) { 
				// The ShopDialog is drawn only while a valid row is selected; otherwise
				// previewPending is cleared so the dialog does not reopen on a later selection.
				cannotLoadThreeDot: {
					// close when no valid item is selected
					if (selectedIndex != -1 && selectedIndex < itemCount) {
						currentItem = (ShopItem) displayItems.get(selectedIndex);
					} else {
						previewPending = false;
						break cannotLoadThreeDot;
					}
					
					if(previewPending) {
						ShopDialog.getInstance().drawShopDialog(currentItem);
					} 
				}				
			}
			
			FileSizeTable.getInstance();
			// In trial mode, or when the player reports isTargetExcluded, the side bar is
			// darkened, except in multi-select, which darkens it below anyway.
			if ((FileSizeTable.isTrialMode() || PlayerActor.getInstance2().isTargetExcluded())
					&& mode != 12) { 

				
				if (sideBarPositions != null) {
					int blackAlpha = 0x80000000;
					GlTextRenderer.drawColorRectFromArray(sideBarPositions[0], blackAlpha);
				}
			}

			// The dialog, the 3D preview or the multi-select overlay for the current mode is drawn
			// last, on top of the list.
			switch (mode) {
			default: 
				break;

			case 2: // '\002'
			case 3: // '\003'
				dialog.draw();
				break;

			case 4: // '\004'
			case 5: // '\005'
			case 6: // '\006'
			case 7: // '\007'
			case 10:
				dialog.draw();
				break;

			case 11: // '\013'
				drawPreview();
				break;

			case 12: // '\f'
				GlTextRenderer.drawColorRectFromArray(sideBarPositions[0], 0x80000000);
				break;

			case 16: // '\020'
				dialog.draw();
				break;
			}
		}
	}
	
	@Override
	public void onStart() {}

	/**
	 * Releases every UI file loaded by loadResources; mode 7 also calls it before changing scene.
	 */
	@Override
	public void onStop() {
		NativeUImanager.deleteSsaFile(itemWindowFile);
		if (GameConfig.multiConfirmMode == 1) {

			NativeUImanager.deleteSsaFile("/ui/multi_items_confirm.dat");
			NativeUImanager.deleteSsaFile("ui/strage_scroll_parts.dat");
		}
		NativeUImanager.deleteSsaFile("/ui/preview_window.dat");
	}

	/**
	 * Input handler for each mode. Modes 3, 4, 6 and 8 take no touches, so waiting and leaving
	 * states cannot be interrupted.
	 */
	public void draw2() {

		switch (mode) {
		case 0: // '\0'
			updateList();
			break;

		case 11: // '\013'
			updateOrderPreview();
			break;

		case 12: // '\f'
			handleDragState();
			break;

		case 13:
			handleMultiConfirm();
			break;

		case 10:
			dialog.processTouch();
			break;

		case 2:
			dialog.processTouch();
			break;

		case 5:
			dialog.processTouch();
			break;

		case 7:
			dialog.processTouch();
			break;

		case 16:
			dialog.processTouch();

			break;

		case 99: // 'c'
			updateList();
			break;
		}
	}

	/**
	 * Multi-select input. Touching a row flips that row's flag in the current tab and also sets
	 * selectedIndex. handleItemInput then handles the buttons, which act on the flags in this
	 * mode.
	 */
	void handleDragState() {
		if (previewPending) {
			if (ShopDialog.getInstance().checkCloseHit()) {
				previewPending = false;
			}
			return;
		}

		itemScroller.handleTouchFull(displayItems.size());
		if (itemScroller.isChanged()) {
			selectedIndex = itemScroller.getSelectedIndex();
			// toggle the selection of the touched row
			if (!((Boolean) ((List) selectionMap.get(Integer.valueOf(currentTab)))
					.get(selectedIndex)).booleanValue()) {
				((List) selectionMap.get(Integer.valueOf(currentTab))).set(selectedIndex,
						Boolean.valueOf(true));
			} else if (((Boolean) ((List) selectionMap.get(Integer.valueOf(currentTab)))
					.get(selectedIndex)).booleanValue()) {
				((List) selectionMap.get(Integer.valueOf(currentTab))).set(selectedIndex,
						Boolean.valueOf(false));
			}
		}

		handleItemInput();
	}
}
