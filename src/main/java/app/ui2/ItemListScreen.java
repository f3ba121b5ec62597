/*
 * Shows the player's inventory under six category tabs and lets the player select, use, equip,
 * lock, discard, recycle or 3D-preview items, with paid items listed and used through network
 * calls. load() must run first: it loads the layout files, caches part positions from specific
 * frames, builds the scroll panels and dialog widget, and reads the favourites and preview tables.
 * Each frame, runInputState() routes touch hits according to screenState, updateState() advances
 * dialogs and network waits and refreshes displayItems for the current tab, and draw() renders the
 * matching view. screenState, displayItems and selectedIndex are shared by all three paths. In
 * multi-select mode, itemIdTabs and checkedStates hold one list of check flags per tab, and
 * several helpers overwrite displayItems temporarily and restore it afterwards.
 */
package app.ui2;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLU;

import app.renbetra.ScriptManager;
import app.config.FrameTimer;
import app.config.GameConfig;
import app.config.ReportConfig;
import app.field.MapManager;
import app.player.AvatarAnimator;
import app.player.PlayerActor;
import app.scene.ShopScene;
import app.skill.ItemCategory;
import app.skill.ItemInventory;
import app.skill.ItemKey;
import app.skill.ShopDialog;
import app.skill.ShopItem;
import app.ui.ChatLogView;
import app.ui.GlTextRenderer;
import app.ui.Sprite;
import game.battle.MobCache;
import geometry.TouchPoint;
import geometry.Vector3;
import app.config2.FileSizeTable;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.SceneManager;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.Native.NativeUnzip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class ItemListScreen extends Screen {
	/**
	 * Tab indices stored in category; 0 to 4 are passed straight to getItemsByCategory, and the
	 * same numbers index categoryLabels and switchPartNames.
	 */
	private static final int ACT_CATEGORY_RECOVERY = 0;
	private static final int ACT_CATEGORY_CONSUME = 1;
	private static final int ACT_CATEGORY_COLLECT = 2;
	private static final int ACT_CATEGORY_EQUIP = 3;
	private static final int ACT_CATEGORY_ORE = 4;
	private static final int ACT_CATEGORY_CHARGE = 5;

	// modeFlag：1=请求充值道具列表，0=充值分类无内容
	private static int modeFlag = GameConfig.listMode;

	/**
	 * Values of screenState. runInputState, updateState and draw each switch on them, and several
	 * places compare against the bare numbers (0, 12, 13, 99), so the values must stay as they
	 * are.
	 */
	private static final int ST_MAIN = 0;
	private static final int ST_DISCARD_ASK = 2;
	private static final int ST_DISCARD_WAIT = 3;
	private static final int ST_CHARGE_WAIT = 4;
	private static final int ST_USE_ASK = 5;
	private static final int ST_USE_WAIT = 6;
	private static final int ST_WEBSHOP_ASK = 7;
	private static final int ST_SCENE_WAIT = 8;
	private static final int ST_CHARGE_ERROR = 9;
	private static final int ST_STORAGE_INFO = 10;
	private static final int ST_PREVIEW = 11;

	/** 多选模式 */
	private static final int ST_DISCARD_CONFIRM = 12;
	/** 多选丢弃确认窗口 */
	private static final int ST_DISCARD_DETAIL = 13;

	private static final int ST_COLLECTIVE_USE_ASK = 14;
	private static final int ST_TUTORIAL_ERROR = 15;
	private static final int ST_WEAPON_SELECT = 16;
	/**
	 * Set when the charge tab is chosen with modeFlag 0; runInputState treats it like ST_MAIN, and
	 * updateState refreshes the list just as it does for ST_MAIN.
	 */
	private static final int ST_NO_CHARGE_LIST = 99;

	/**
	 * Indices into actionLabels; drawActionButtons picks labels with these, and the position of
	 * each label comes from actionBounds.
	 */
	private static final int ACT_USE_ITEM = 0;
	private static final int ACT_DISCARD = 1;
	private static final int ACT_ORGANIZE = 2;
	private static final int ACT_LOCK = 3;
	private static final int ACT_UNLOCK = 4;
	private static final int ACT_PREVIEW = 5;
	private static final int ACT_MULTI_SELECT = 6;
	private static final int ACT_MULTI_RELEASE = 7;

	// 载入资源
	private static final String itemListPath = (GameConfig.altItemLayout == 1) ? "/ui/item_2.dat" : "/ui/item.dat";

	/**
	 * Entry 0 is the base file passed to loadSsaFile/loadSsaFileB, and the remaining entries are
	 * attached as bitmaps with AddBmpFile, for the list and the confirm layouts alike.
	 */
	private static final String[] partFilePaths = {
		"/ui/parts01.dat",
		"/ui/parts_icon01.dat",
		"/ui/item_icon.dat",
		"/ui/btn_item.dat"
	};

	/**
	 * Read in order into confirmBounds by openMultiConfirm: 0 to 2 are the title and the yes and
	 * no labels, 3 and 4 anchor the name and count of each scroll row, and 5 anchors the two-line
	 * comment.
	 */
	private static final String[] confirmPartNames = {
		"confirm_center",
		"confirm_yes_center",
		"confirm_no_center",
		"confirm_scroll_item_str",
		"confirm_scroll_num_str",
		"confirm_comment_center"
	};

	/**
	 * One tab-label part per category; load reads each one on that tab's own frame into
	 * itemPartBounds[17] to itemPartBounds[22].
	 */
	private static final String[] switchPartNames = {
		"sw_recovery_center",
		"sw_consume_center",
		"sw_collect_center",
		"sw_equip_center",
		"sw_ore_center",
		"sw_charge_center"
	};

	// 类别
	private static final String []categoryLabels = {
		ISFramework.getString("item_heal"),
		ISFramework.getString("item_use"),
		ISFramework.getString("item_collection"),
		ISFramework.getString("item_equip"),
		ISFramework.getString("item_crystal"),
		ISFramework.getString("item_charge")
	};

	/**
	 * Resolved once, when the class loads, and indexed by the ACT_* action constants above.
	 */
	private static final String[] actionLabels = {
		ISFramework.getString("use"), // 使用
		ISFramework.getString("discard"), // 废弃
		ISFramework.getString("organize"), // 整理
		ISFramework.getString("lock"), // 锁
		ISFramework.getString("unlock"), // 解锁
		ISFramework.getString("appearance_preview"), // 外观预览
		ISFramework.getString("multiple_select"), // 多选
		ISFramework.getString("multiple_select_release"), // 选择解除
	};

	/**
	 * Visible row count handed to itemScroller.setup; drawItemList draws one row more so that a
	 * row cut off by scrolling is still shown.
	 */
	private static final int LINE_COUNT = GameConfig.altItemLayout == 1 ? 6 : 5;
	/**
	 * Only the first entry is used, as the base file of the preview window in load.
	 */
	private static final String[] previewPaths = { "/ui/parts01.dat", "/ui/parts_icon01.dat", "/ui/item_icon.dat", "/ui/parts02.dat" };
	private static final String[] backLabels = { ISFramework.getString("back") };

	/**
	 * Row indices into previewBounds: the title centre and the return-button centre of the preview
	 * window.
	 */
	private static final int PREVIEW_ITEM_NAME = 0;
	private static final int PREVIEW_BACK_BUTTON = 1;

	/**
	 * Recomputed whenever the list selection changes: true when the selected item can be shown in
	 * the 3D preview. It enables the preview button and makes canCollectiveUse return false.
	 */
	private boolean orderable;
	/**
	 * A copy of the player's body made when the preview opens, so that dress, hair or weapon
	 * setters change only the copy.
	 */
	AvatarAnimator previewRenderer;
	/**
	 * Camera position for the preview; drawPreview keeps y within 0.5 to 2.5, and the pinch code
	 * keeps z within 1.25 to 3.5.
	 */
	Vector3 previewCamera;
	/** 双指操作结束后忽略拖动的时间(ms) */
	private final float PREVIEW_TOUCHUP_DURATION = 100;
	/** 当前指点 */
	private TouchPoint[] touchPoints;
	/** 拖动状态（1=双指） **/
	private int gestureState;
	/** 双指操作结束时刻 */
	private float gestureStartTime;

	/** 旋转角度 */
	private float rotationAngle;

	/** 视点偏移 */
	private Vector3 previewOffset;
	/**
	 * Clamped to ±0.25 and multiplied by 0.98 on every preview frame; drawPreview subtracts it,
	 * scaled by frame delta, from previewOffset.y.
	 */
	private float rotateSpeed;
	/**
	 * Squared distance between the two fingers in the previous frame; -1 means no baseline, so the
	 * next pinch frame takes the current distance as its baseline and moves the camera by nothing.
	 */
	private float lastPinchDistance;

	/**
	 * Web-shop icon drawn on the charge tab; its size and position come from the webshop_hit0 part
	 * in load.
	 */
	private Sprite iconLoader;
	/** 説明ページ:0～1 */
	private int switchPage;
	/** カテゴリ:ACT_CATEGORY_* */
	private int category;
	/** 表示アイテム */
	private Vector displayItems;
	/** 選択アイテム:0～ */
	int selectedIndex;
	/** 処理待ちアイテム */
	private ShopItem pendingItem;
	/** 多選択チェック状態 */
	private Map checkedStates;
	/** 表示中カテゴリIdx */
	private int tabIndex;
	/** チャージアイテムリスト要求済み */
	private boolean chargeRequested;
	/** 画面状態:ST_* */
	private int screenState;

	// 各种对话
	private DialogWidget dialogs;

	/** 待ち時間カウンタ */
	private int waitTimer;
	/** 多选确认画面帧，0为不显示 */
	private int scrollOffset;
	/**
	 * Height of the use-button centre part, set in load; it is the font size and the line step of
	 * the description text.
	 */
	private int rowHeight;
	/**
	 * Vertical distance between list rows, measured in load from the layout; row i is drawn i
	 * times this value below the first row.
	 */
	private int rowSpacing = 0;
	/**
	 * Filled with 0 to 5 by openMultiConfirm; position i is both the key into checkedStates and,
	 * as its value, the category to fetch.
	 */
	List itemIdTabs=new ArrayList<>();
	/**
	 * Checked items that can be traded, collected by beginDiscard; handleConfirmTouch disposes
	 * each of them and drawMultiConfirm lists them.
	 */
	List confirmItems=new ArrayList<>();;
	/**
	 * 23 rectangles read in load: 0 to 16 are parts of the list frame (row 1 name and count,
	 * description, buttons, item counter) and 17 to 22 are the centres of the tab labels.
	 */
	private int[][] itemPartBounds;
	private int[][] confirmBounds;
	/**
	 * Filled in load only when multiConfirmMode is 1: [0] is the charge-tab background rectangle
	 * and [1] is the size of one row.
	 */
	private int[][] scrollBounds;
	/**
	 * Created only when multiConfirmMode is 1; every use of it sits behind multi-select states or
	 * checks, which can only be reached in that mode.
	 */
	private ScrollPanel multiScroller;
	/**
	 * Button centres as x,y pairs; the fifth entry, present only when multiConfirmMode is 1, is
	 * the multi-select toggle.
	 */
	private int[][] actionBounds;
	/**
	 * Item ids (Integer) the player marked as favourites on the charge tab; saved by saveFavorites
	 * and sorted to the front by sortFavoritesFirst.
	 */
	private Vector favoriteIds;
	/** 选中道具中是否有可丢弃的 */
	boolean hasDismissable = false;
	/**
	 * Recomputed by updateSelectionFromMulti: true when no checked item is unlocked, which
	 * includes the case where nothing is checked; the multi-select lock button then unlocks.
	 */
	boolean allSelectedLocked = false;
	/**
	 * True when at least one tab scanned by updateSelectionFromMulti has a checked item; it turns
	 * the multi-select lock label from disabled to active.
	 */
	boolean anySelected = false;
	/** 道具列表滚动 */
	private ScrollPanel itemScroller = new ScrollPanel();
	/** 是否显示道具详情窗口 */
	private boolean previewOpen = false;
	/**
	 * Centres of the preview title and return button, indexed by PREVIEW_ITEM_NAME and
	 * PREVIEW_BACK_BUTTON.
	 */
	private int[][] previewBounds;
	/**
	 * GL viewport of the 3D preview as x, y measured from the bottom of the screen, width and
	 * height, worked out in load from preview_viewport.
	 */
	private int[] previewViewport;
	/**
	 * ItemKey records from preview_head.bin, searched by findPreviewInfo to decide whether an item
	 * can be previewed and which body setter to use.
	 */
	private Vector previewInfos;

	/**
	 * Array sizes here must match the loops in load: 23 part rectangles, and 4 or 5 action buttons
	 * depending on multiConfirmMode.
	 */
	public ItemListScreen() {
		this.itemPartBounds = new int[23][4];
		this.confirmBounds = new int[6][2];
		this.scrollBounds = new int[2][4];
		if (GameConfig.multiConfirmMode == 1) {
			this.multiScroller = new ScrollPanel();
		}

		if(GameConfig.multiConfirmMode == 1) {
			this.actionBounds = new int[5][2];
		} else {
			this.actionBounds = new int[4][2];
		}
		this.favoriteIds = new Vector();
		this.previewInfos = new Vector();
		this.previewBounds = new int[2][4];
		this.previewViewport = new int[4];
	}

	/**
	 * Takes over the discard button while in multi-select or confirm state and returns true so
	 * handleListTouch stops; otherwise it hides the confirm frame and returns false so the
	 * single-item discard runs. It syncs every tab's check list to the inventory, then gathers
	 * each checked item that canTradeItem accepts. For example, a check on tab 1 at index 3 adds
	 * getItemsByCategory(1).get(3) when tradeable. With nothing to discard it still returns true
	 * and the state does not change.
	 */
	private boolean beginDiscard(int partIndex) {
		if (this.screenState == ST_DISCARD_CONFIRM || this.screenState == ST_DISCARD_DETAIL) {
			// syncCheckState and the loop below replace displayItems, so the visible list is kept
			// here and put back afterwards.
			Vector savedDisplay = new Vector(this.displayItems);
			// Syncing first makes each check list as long as the fresh category list, so get(j)
			// below cannot run past the end.
			for (int i = 0; i < this.itemIdTabs.size(); i++) {
				syncCheckState(i);
			}
			this.confirmItems = new ArrayList();
			this.multiScroller.reset();
			int categoryIdx;
			for (int i = 0; i < this.itemIdTabs.size(); i++) {
				categoryIdx = (Integer) this.itemIdTabs.get(i);
				this.displayItems = ItemInventory.getInstance().getItemsByCategory(categoryIdx);
				for (int j = 0; j < this.displayItems.size(); j++) {
					if ((Boolean) ((List) this.checkedStates.get(i)).get(j)) {
						ShopItem item = (ShopItem) this.displayItems.get(j);
						if (ItemInventory.getInstance().canTradeItem(item.getVariant())) {
							this.confirmItems.add((ShopItem) this.displayItems.get(j));
						}
					}
				}
			}
			this.displayItems = savedDisplay;
			if (this.confirmItems.size() == 0) {
				return true;
			}
			// Frame 1 of the confirm layout shows the overlay; updateState applies it each frame
			// through gotoFrame.
			this.scrollOffset = 1;
			this.hasDismissable = true;
			ISFramework.moveToPart(partIndex);
			this.screenState = ST_DISCARD_DETAIL;
			return true;
		}
		this.scrollOffset = 0;
		return false;
	}

	/**
	 * Only in multi-select layouts: reads the confirm part positions on frame 1, where they are
	 * laid out, then returns to frame 0, where the overlay is hidden. It resets itemIdTabs to 0 to
	 * 5 and gives every tab an all-false check list. initCheckState leaves displayItems holding
	 * tab 5's list, which is why load assigns displayItems after calling this.
	 */
	private void openMultiConfirm() {
		if (GameConfig.multiConfirmMode == 1) {
			String detailPath = "/ui/multi_items_confirm.dat";
			this.scrollOffset = 0;
			NativeUImanager.gotoFrame(detailPath, 1);

			for (int i = 0; i < 6; i++) {
				this.confirmBounds[i] = NativeUImanager.getPartsPosition(detailPath, confirmPartNames[i]);
			}

			NativeUImanager.gotoFrame(detailPath, 0);
			this.itemIdTabs.clear();
			this.itemIdTabs.add(0);
			this.itemIdTabs.add(1);
			this.itemIdTabs.add(2);
			this.itemIdTabs.add(3);
			this.itemIdTabs.add(4);
			this.itemIdTabs.add(5);

			this.checkedStates = new HashMap();

			for (int i = 0; i < this.itemIdTabs.size(); i++) {
				initCheckState(i);
			}
		}
	}

	/**
	 * Returns false while the overlay is hidden, so draw goes on to the normal list; otherwise
	 * draws the overlay and up to 7 confirm rows and returns true, and draw then skips everything
	 * else. Rows start at the scroller's first visible index: with startIndex 3 and 12 items rows
	 * 3 to 9 are drawn, with 5 items only rows 3 and 4.
	 */
	private boolean drawMultiConfirm() {
		if (this.scrollOffset == 0) {
			return false;
		} else {
			String detailPath = "/ui/multi_items_confirm.dat";
			NativeUImanager.drawSsaOne(detailPath);
			GlTextRenderer.setTextColor(-1);
			String title = ISFramework.getString("multiple_select_confirm_title");
			GlTextRenderer.drawTextCentered(title, this.confirmBounds[0][0], this.confirmBounds[0][1]);
			title = ISFramework.getString("storage_integration_determined");
			GlTextRenderer.drawTextCentered(title, this.confirmBounds[1][0], this.confirmBounds[1][1]);
			title = ISFramework.getString("storage_integration_cancel");
			GlTextRenderer.drawTextCentered(title, this.confirmBounds[2][0], this.confirmBounds[2][1]);
			String[] lines = ISFramework.getStringArray("multiple_select_confirm_comment");
			GlTextRenderer.drawTextCentered(lines[0], this.confirmBounds[5][0], this.confirmBounds[5][1]);
			// The second comment line goes exactly one part-height below the first, using the
			// height of the comment part as the line step.
			GlTextRenderer.drawTextCentered(lines[1], this.confirmBounds[5][0], this.confirmBounds[5][1] + (this.confirmBounds[5][3] - this.confirmBounds[5][1]));
			int[] partBounds = this.multiScroller.getPartBounds();
			int scrollX = partBounds[0];
			int scrollY = partBounds[1];
			int[] rect = this.multiScroller.getViewBounds();
			int scrollOffset = this.multiScroller.getScrollOffset();
			int rowHeight = this.multiScroller.getItemSize();
			int itemCount = this.confirmItems.size();
			int startIndex = this.multiScroller.getScrollIndex();
			int displayCount = startIndex + 7;
			int endIndex = startIndex + 7 < itemCount ? displayCount : itemCount;
			int saveColor = GlTextRenderer.getTextColor();
			GlTextRenderer.setupViewportRect(rect);

			for (int i = startIndex; i < endIndex; i++) {
				ShopItem item = (ShopItem) this.confirmItems.get(i);
				// Layout coordinates become coordinates local to the scroll view by subtracting
				// the scroll part's origin; row i then moves down i*rowHeight minus the scrolled
				// pixels.
				int itemX = this.confirmBounds[3][0] - scrollX;
				int itemY = this.confirmBounds[3][1] - scrollY;
				int[] offset = new int[] { 0, 0 };
				offset[1] = i * rowHeight - scrollOffset;
				GlTextRenderer.setTextColor(item.getNameColor());
				item.drawItemName(itemX, itemY + i * rowHeight - scrollOffset);
				int numberX = this.confirmBounds[4][0] - scrollX;
				int numberY = this.confirmBounds[4][1] - scrollY + i * rowHeight - scrollOffset;
				int itemCount2 = item.getCount();
				GlTextRenderer.setTextColor(-1);
				GlTextRenderer.drawTextRightAligned(String.format(ISFramework.getString("storage_integration_confirm_num"), itemCount2), numberX, numberY);
				offset[1] = i * rowHeight - scrollOffset;
				// The row background is placed in screen pixels, so the layout offset is
				// multiplied by the screen scale factors before it is drawn.
				NativeUImanager.setPosition("ui/strage_scroll_parts.dat", (int) ((float) offset[0] * GlTextRenderer.getScreenInfo().getScaleX()), (int) ((float) offset[1] * GlTextRenderer.getScreenInfo().getScaleY()));
				NativeUImanager.drawSsaOne("ui/strage_scroll_parts.dat");
			}

			// Restores the colour saved before the rows, and refreshLayout ends the clip set by
			// setupViewportRect.
			GlTextRenderer.setTextColor(saveColor);
			GlTextRenderer.refreshLayout();
			return true;
		}
	}

	/**
	 * Input in ST_MAIN and ST_NO_CHARGE_LIST. While the item dialog is open, input waits for it to
	 * finish. Otherwise the list scroller takes touches, and when its selection changes this picks
	 * the item and recomputes orderable: items of category 1 or 10 need an entry in previewInfos,
	 * other items need slots and a category other than 52. With collectiveUseMode 1 the selection
	 * is also kept as pendingItem for the collective-use check. Button hits then go to
	 * handleListTouch.
	 */
	private void updateSelection() {
		ShopItem previewItem;
		if (this.previewOpen) {
			if (ShopDialog.getInstance().isFinished()) {
				this.previewOpen = false;
			}
		} else if (MainMenu.getNextMenuId() != 77) {
			this.itemScroller.handleTouchFull(this.displayItems.size());

			if (this.itemScroller.isChanged()) {
				this.selectedIndex = this.itemScroller.getSelectedIndex();
				this.orderable = false;
				previewItem = (ShopItem) this.displayItems.get(this.selectedIndex);

				if (GameConfig.collectiveUseMode == 1) {
					this.pendingItem = (ShopItem) this.displayItems.get(this.selectedIndex);
				}

				if (previewItem.getCategory() == 1 || previewItem.getCategory() == 10) {
					if (this.findPreviewInfo(previewItem.getItemId()) != null) {
						this.orderable = true;
					}
				} else if (previewItem.hasSlots() && previewItem.getCategory() != 52) {
					this.orderable = true;
				}
			}

			this.handleListTouch();
		}
	}

	/**
	 * Two-finger state comes from countDragTouches (1 when two or more fingers drag). A single
	 * drag moves the camera height and turns the model, two fingers pinch-zoom, close leaves the
	 * menu and return goes back to ST_MAIN. Hit names come as name/event pairs in hitNames, and
	 * hitCoords holds x,y pairs read at the same indices.
	 */
	private void updatePreviewDrag() {
		int i = this.countDragTouches();
		if (i == 0) {
			// After a two-finger gesture ends, gestureStartTime holds the end time. For example,
			// lifting at 5000 ms blocks single drags until just past 5100 ms, when it is reset to
			// 0 and dragging resumes.
			if ((float) FrameTimer.getCurrentTimeMs() - this.gestureStartTime > PREVIEW_TOUCHUP_DURATION) {
				this.gestureStartTime = 0.0F;
			}

			if (this.gestureState == 1) {
				this.gestureStartTime = (float) FrameTimer.getCurrentTimeMs();
			}

			// With no pinch in progress the baseline is dropped, so the next pinch starts from its
			// own first distance rather than an old one.
			this.lastPinchDistance = -1.0F;
		} else if (i == 1) {
			this.rotateSpeed = 0.0F;
		}

		String previewPath = "/ui/preview_window.dat";
		int itemCount = NativeUImanager.getHitCount(previewPath);
		int touchIndex = 0;

		for (int j = 0; j < itemCount; j++) {
			String action = NativeUImanager.hitNames[j];
			if (NativeUImanager.hitNames[j + 1].equals("DOWN")) {
				if (action.equals("close_button_hit")) {
					ISFramework.moveToPart(j);
					MainMenu.goToMain();
				} else if (action.equals("preview_hit")) {
					if (touchIndex < 2) {
						// A pressed finger is recorded in the next free slot; only two slots
						// exist, so a third finger is ignored.
						this.touchPoints[touchIndex].x = (float) NativeUImanager.hitCoords[j];
						this.touchPoints[touchIndex].y = (float) NativeUImanager.hitCoords[j + 1];
						++touchIndex;
					}

					this.rotateSpeed = 0.0F;
				}
			} else if (NativeUImanager.hitNames[j + 1].equals("MOVE")) {
				if (action.equals("preview_hit")) {
					if (i == 0) {
						TouchPoint point = this.touchPoints[0];
						// The x value -9999999 marks an empty slot, set when the preview opens.
						// Moving 100 px toward the top of a 400 px-high viewport lowers camera y
						// by 100/400*0.8 = 0.2, and a horizontal move of one viewport width
						// changes rotationAngle by 1.
						if ((double) point.x != -9999999.0D && this.gestureStartTime == 0.0F) {
							this.previewCamera.y -= (point.y - (float) NativeUImanager.hitCoords[j + 1]) / (float) this.previewViewport[3] * 0.8F;
							this.rotationAngle += (this.touchPoints[0].x - (float) NativeUImanager.hitCoords[j]) / (float) this.previewViewport[2];
						}

						// The current point always becomes the reference for the next MOVE, even
						// during the lockout, so the drag does not jump when it resumes.
						point.x = (float) NativeUImanager.hitCoords[j];
						point.y = (float) NativeUImanager.hitCoords[j + 1];
					} else if (i == 1 && touchIndex < 2) {
						this.touchPoints[touchIndex].x = (float) NativeUImanager.hitCoords[j];
						this.touchPoints[touchIndex].y = (float) NativeUImanager.hitCoords[j + 1];
						++touchIndex;
					}
				}
			} else if (NativeUImanager.hitNames[j + 1].equals("UP")) {
				if (action.equals("return_button_hit")) {
					ISFramework.moveToPart(j);
					// ST_MAIN; the preview renderer is left in place and is built again the next
					// time the preview opens.
					this.screenState = 0;
				}
			}
		}

		float distanceChange;
		// Both fingers are compared by squared distance. Fingers moving together (say from 40000
		// to 30000) add 10000/65536 ≈ 0.15 to z, moving the camera back; spreading them brings it
		// closer, always within 1.25 to 3.5.
		if (i == 1) {
			TouchPoint point1 = this.touchPoints[0];
			TouchPoint point2 = this.touchPoints[1];
			if ((double) point1.x != -9999999.0D && (double) point2.x != -9999999.0D) {
				distanceChange = point2.x - point1.x;
				float distanceChangeY = point2.y - point1.y;
				float currentDistance = distanceChange * distanceChange + distanceChangeY * distanceChangeY;
				if (this.lastPinchDistance < 0.0F) {
					this.lastPinchDistance = currentDistance;
				}

				float scaleFactor = this.lastPinchDistance - currentDistance;
				this.previewCamera.z += scaleFactor / 65536.0F;
				this.previewCamera.z = Math.max(this.previewCamera.z, 1.25F);
				this.previewCamera.z = Math.min(this.previewCamera.z, 3.5F);
				this.lastPinchDistance = currentDistance;
			}
		}

		// Kept for the next frame, where a value of 1 with no two-finger drag marks the moment the
		// gesture ended.
		this.gestureState = i;
	}

	/**
	 * Gives tab position `state` an all-false check list as long as that tab's current item list.
	 * It leaves displayItems holding that list, so callers keep and restore the visible list
	 * themselves.
	 */
	private void initCheckState(int state) {
		List states = new ArrayList();
		this.displayItems = ItemInventory.getInstance().getItemsByCategory((Integer) this.itemIdTabs.get(state));

		for (int i = 0; i < this.displayItems.size(); i++) {
			states.add(false);
		}

		this.checkedStates.put(state, states);
	}

	/**
	 * Makes the tab's check list as long as its current item list, adding false at the end or
	 * dropping flags from the end; the remaining flags keep their indices. For example, 5 flags
	 * and 3 items drop the last two, and 3 flags and 5 items add two false. displayItems is
	 * overwritten as a side effect.
	 */
	private void syncCheckState(int state) {
		this.displayItems = ItemInventory.getInstance().getItemsByCategory((Integer) this.itemIdTabs.get(state));
		if (((List) this.checkedStates.get(state)).size() != this.displayItems.size()) {
			int diff = this.displayItems.size() - ((List) this.checkedStates.get(state)).size();

			for (int i = 0; i < Math.abs(diff); i++) {
				if (diff > 0) {
					((List) this.checkedStates.get(state)).add(false);
				} else if (diff < 0) {
					if (((List) this.checkedStates.get(state)).size() > 0) {
						((List) this.checkedStates.get(state)).remove(((List) this.checkedStates.get(state)).size() - 1);
					}
				}
			}
		}
	}

	/**
	 * Input in ST_DISCARD_DETAIL. Yes disposes every confirmed item, shows the wait dialog for one
	 * update, reinitialises item state, reloads the tab, clears the selection and every check
	 * flag, and returns to ST_MAIN with the overlay hidden. No goes back to multi-select with the
	 * overlay hidden and the checks kept.
	 */
	private void handleConfirmTouch() {
		this.multiScroller.handleTouchFull(this.confirmItems.size());
		String detailPath = "/ui/multi_items_confirm.dat";
		int eSize = NativeUImanager.getHitCount(detailPath);
		int i = 0;

		while (i < eSize) {
			String eTag = NativeUImanager.hitNames[i];
			if (NativeUImanager.hitNames[i + 1].equals("DOWN")) {
				int j;
				if (eTag.equals("confirm_yes_hit")) {
					for (j = 0; j < this.confirmItems.size(); j++) {
						ItemInventory.getInstance().disposeItem((ShopItem) this.confirmItems.get(j));
					}

					this.dialogs.reset();
					this.dialogs.setupSimpleList(new String[] { ISFramework.getString("Breaking"), ISFramework.getString("please_wait_alittle") });
					this.dialogs.update();
					// Item state is reset after the disposals are issued and before the tab is
					// reloaded, so the list read next reflects the discards.
					NativeConnection.ItemStateInit();
					this.screenState = 0;
					this.displayItems = this.getItemsForCategory(this.category);
					this.selectedIndex = -1;
					this.itemScroller.clearSelection();
					this.checkedStates.clear();

					for (j = 0; j < this.itemIdTabs.size(); j++) {
						this.initCheckState(j);
					}

					this.screenState = 0;
					this.scrollOffset = 0;
					this.dialogs.reset();
				} else if (eTag.equals("confirm_no_hit")) {
					this.screenState = 12;
					this.scrollOffset = 0;
					break;
				}
			}

			i += 2;
		}

	}

	/**
	 * Handles DOWN events on the list layout in three stages: tab and general buttons (description
	 * page, web shop, multi-select), then a tab reset when the category changed, then the item
	 * buttons. Item buttons need a selection unless in multi-select. Several branches return
	 * early, which drops any later hits in the same frame.
	 */
	private void handleListTouch() {
		int eSize = NativeUImanager.getHitCount(itemListPath);

		for (int i = 0; i < eSize; i += 2) {
			String hitName = NativeUImanager.hitNames[i];
			if (NativeUImanager.hitNames[i + 1].equals("DOWN")) {
				boolean categoryChanged = true;
				// 判断各分类点击
				if (hitName.equals("sw_recovery_hit")) {
					this.category = 0;
				} else if (hitName.equals("sw_consume_hit")) {
					this.category = 1;
				} else if (hitName.equals("sw_collect_hit")) {
					this.category = 2;
				} else if (hitName.equals("sw_equip_hit")) {
					this.category = 3;
				} else if (hitName.equals("sw_ore_hit")) {
					this.category = 4;
				} else if (hitName.equals("se_charge_hit")) {
					// The charge tab cannot be opened during multi-select, and the rest of this
					// frame's hits are ignored.
					if (this.screenState == ST_DISCARD_CONFIRM) {
						return;
					}

					// In tutorial mode an excluded player cannot open the charge tab; the error
					// dialog appears only when tutorialFlag is 1, and otherwise the tap is
					// silently skipped.
					if (GameConfig.tutorialMode == 1) {
						PlayerActor player = PlayerActor.getInstance2();
						if (player.isTargetExcluded()) {
							if (GameConfig.tutorialFlag == 1) {
								this.dialogs.reset();
								this.dialogs.setupActiveMessage(ISFramework.getStringArray("button_error_tutorial_split"), ISFramework.getString("ok"));
								this.screenState = ST_TUTORIAL_ERROR;
							}
							continue;
						}
					}

					if (FileSizeTable.getInstance().isTrialMode()) {
						continue;
					}

					this.category = ACT_CATEGORY_CHARGE;
					// The first visit requests the paid-item list and waits in ST_CHARGE_WAIT;
					// later visits reuse it until a timeout clears chargeRequested. With modeFlag
					// 0 the tab shows no contents.
					if (modeFlag == 1) {
						if (!this.chargeRequested) {
							this.chargeRequested = true;
							this.screenState = ST_CHARGE_WAIT;
							this.dialogs.setupSimpleList(new String[]{"", ISFramework.getString("signaling"), ""});
							NativeConnection.sendChargeItemList();
						} else {
							this.screenState = ST_MAIN;
						}
					} else {
						this.screenState = ST_NO_CHARGE_LIST;
					}
				} else {
					categoryChanged = false;
					if (hitName.equals("iw_desc_hit")) {
						ISFramework.moveToPart(i);
						// With pageSwitchMode 1 the description button opens or closes the item
						// dialog; otherwise it switches between pages 0 and 1, except on the
						// charge tab, which has only page 0.
						if (GameConfig.pageSwitchMode == 1) {
							this.previewOpen = !this.previewOpen;
						} else {
							if (this.category != 5) {
								this.switchPage = (this.switchPage + 1) % 2;
							}

						}
					} else if (this.category == 5 && hitName.equals("webshop_hit0") && GameConfig.webShopMode == 1 && GameConfig.altItemLayout != 1) { // 充值分类的Web商店按钮
						ISFramework.moveToPart(i);
						// The web shop cannot open while a mob is active; the same check runs
						// again when the player confirms in ST_WEBSHOP_ASK.
						if (MobCache.getInstance().hasActiveMob()) {
							ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("cant_logout_when_fight"));
						} else {
							this.screenState = ST_WEBSHOP_ASK;
							this.dialogs.setupChoiceDialogEmpty(new String[]{ISFramework.getString("online_web"), ISFramework.getString("Are_you_sure"), ""}, ISFramework.getString("yes"), ISFramework.getString("no"));
						}
					} else if (hitName.equals("iw_multi_select_hit")) {
						if (this.category == 5) {
							return;
						}
						ISFramework.moveToPart(i);
						// Entering multi-select clears the selection and every tab's checks; the
						// visible list is saved because initCheckState replaces displayItems.
						// Pressing again leaves the mode and keeps the check flags.
						if (this.screenState != 12) {
							this.screenState = 12;
							this.selectedIndex = -1;
							this.itemScroller.clearSelection();
							this.hasDismissable = false;
							Vector tmpDispaly = new Vector(this.displayItems);
							this.checkedStates.clear();

							for (int j = 0; j < this.itemIdTabs.size(); j++) {
								this.initCheckState(j);
							}

							this.displayItems = tmpDispaly;
						} else {
							this.selectedIndex = -1;
							this.screenState = 0;
							this.anySelected = false;
						}
					}
				}

				// Tab switch: the selection and scroll are reset, and the layout frame is the
				// category index, shifted by 6 in the multi-select layout, matching the frames
				// load read the tab labels from.
				if (categoryChanged) {
					ISFramework.moveToPart(i);
					this.selectedIndex = -1;
					this.itemScroller.clearSelection();
					if (GameConfig.multiConfirmMode == 1) {
						NativeUImanager.gotoFrame(itemListPath, this.category + 6);
					} else {
						NativeUImanager.gotoFrame(itemListPath, this.category);
					}
					this.itemScroller.reset();
				}

				// Item action buttons below need a selected row, except in multi-select, where
				// they act on the checked items.
				if (this.selectedIndex == -1 && this.screenState != 12) {
					continue;
				}

				// Use is ignored in multi-select, and only accepted when
				// NativeConnection.canOperateItems() allows it; the index check guards against a
				// list that shrank since the selection was made.
				if (hitName.equals("iw_use_hit") && NativeConnection.canOperateItems()) {
					if (this.screenState == 12) {
						return;
					}

					ISFramework.moveToPart(i);
					if (this.selectedIndex < this.displayItems.size()) {
						boolean used = false;
						boolean resetSelection = true;
						// Paid items ask for confirmation first (ST_USE_ASK) unless their id is on
						// the restricted list; an item id of 0 only prints a message.
						if (this.category == 5) {
							this.pendingItem = (ShopItem) this.displayItems.get(this.selectedIndex);
							if (this.pendingItem.getItemId() != 0) {
								if (!this.isNotRestricted(this.pendingItem.getItemId())) {
									return;
								}

								this.dialogs.setupChoiceDialogEmpty(new String[]{"< " + this.pendingItem.getRefinedName() + " >", ISFramework.getString("Are_you_use_sure"), ""}, ISFramework.getString("yes"), ISFramework.getString("no"));
								this.screenState = ST_USE_ASK;
							} else {
								ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("item_no_id"));
							}
						} else if (this.category == 3) {
							// Equipment: for items that pass hasCraftableIngredient, nothing
							// happens when the item is already the main weapon, an
							// already-equipped message is printed when it is the sub weapon, and
							// otherwise weaponSwapMode 1 asks main or sub while other modes equip
							// it directly. Items that pass isReservedItem are equipped only in
							// weaponSwapMode 1 and when not the sub weapon, with a warning when
							// their part code differs from the main weapon's.
							int variant = this.currentItem().getVariant();
							int weaponId = PlayerActor.getInstance2().getWeaponId();
							int subWeaponId = PlayerActor.getInstance2().getSubWeaponId();
							ShopItem item = ItemInventory.getInstance().findItem(variant);
							if (item != null) {
								if (ItemInventory.getInstance().hasCraftableIngredient(item)) {
									if (variant != weaponId) {
										if (variant != subWeaponId) {
											if (GameConfig.weaponSwapMode == 1) {
												this.dialogs.reset();
												this.dialogs.setupWeaponSelect2(new String[]{ISFramework.getString("itemmenu_dialog_wepttl0"), String.format("＜%s＞", this.currentItem().getRefinedName()), ISFramework.getString("itemmenu_dialog_wepttl1")}, ISFramework.getString("itemmenu_dialog_wepbtn0"), ISFramework.getString("itemmenu_dialog_wepbtn1"), ISFramework.getString("cancel"), new int[]{-1, -3966, -1});
												this.screenState = ST_WEAPON_SELECT;
												// The selection is kept because the ST_WEAPON_SELECT
												// handler reads the item back through currentItem().
												resetSelection = false;
											} else {
												used = PlayerActor.getInstance2().equipItem(variant);
											}
										} else {
											ChatLogView.getInstance().addMessage(8, 0, String.format(ISFramework.getString("itemmenu_already_equipped"), this.currentItem().getRefinedName()));
										}
									}
								} else if (ItemInventory.getInstance().isReservedItem(item)) {
									if (GameConfig.weaponSwapMode == 1 && variant != subWeaponId) {
										used = PlayerActor.getInstance2().equipItem(variant);
										ShopItem item2 = ItemInventory.getInstance().findItem(weaponId);
										if (item2 != null && item.getPartCode() != item2.getPartCode()) {
											ChatLogView.getInstance().addMessage(8, 0, String.format(ISFramework.getString("dressup_equip_notuse"), this.currentItem().getRefinedName()));
										}
									}
								} else {
									used = PlayerActor.getInstance2().equipItem(variant);
								}
							}
						} else if (((ShopItem) this.displayItems.get(this.selectedIndex)).getItemId() == 10385 && !((ShopItem) this.displayItems.get(this.selectedIndex)).isBound()) {
							this.pendingItem = (ShopItem) this.displayItems.get(this.selectedIndex);
							this.dialogs.setupMessage(new String[]{"< " + this.pendingItem.getRefinedName() + " >", ISFramework.getString("is_use_island_only"), ""}, ISFramework.getString("ok"));
							this.screenState = ST_CHARGE_ERROR;
						} else {
							used = ItemInventory.getInstance().useItem(((ShopItem) this.displayItems.get(this.selectedIndex)).getVariant());
						}

						if (resetSelection) {
							this.selectedIndex = -1;
							this.itemScroller.clearSelection();
						}

						// The state is sent only when the use or equip call returned true; dialogs
						// opened above send their own state later in updateState.
						if (used) {
							ChatSender.sendState(0);
						}
					}
				} else if (hitName.equals("iw_oder_hit")) {
					if (this.screenState == 12) {
						return;
					}

					if (this.orderable) {
						ISFramework.moveToPart(i);
						this.screenState = ST_PREVIEW;
						// The preview starts from a copy of the player's current look, with the
						// camera at (0, 1.1, 3.5), zero rotation and both touch slots empty.
						this.previewRenderer = PlayerActor.getInstance2().body.copy();
						this.previewRenderer.copyFrom(PlayerActor.getInstance2().body);
						this.rotationAngle = 0.0F;
						this.previewCamera = new Vector3(0.0F, 1.1F, 3.5F);
						this.touchPoints = new TouchPoint[2];

						for (int j = 0; j < 2; j++) {
							this.touchPoints[j] = new TouchPoint(-9999999.0F, -9999999.0F);
						}

						this.gestureState = 0;
						this.gestureStartTime = 0.0F;
						this.previewOffset = new Vector3(0.0F, 0.0F, 0.0F);
						this.rotateSpeed = 0.0F;
						ShopItem previewItem = (ShopItem) this.displayItems.get(this.selectedIndex);
						// For category 1 or 10 items the preview record's kind picks which part of
						// the copied body to change; kinds 0 to 2 also move the camera to y 2.0, z
						// 1.25 for a closer view. updateSelection set orderable only when that
						// record existed.
						if (previewItem.getCategory() == 1 || previewItem.getCategory() == 10) {
							ItemKey info = this.findPreviewInfo(previewItem.getItemId());
							if (info.getKind() == 0 || info.getKind() == 1 || info.getKind() == 2) {
								this.previewCamera.y = 2.0F;
								this.previewCamera.z = 1.25F;
							}

							if (info.isKindZero()) {
								this.previewRenderer.setDressId(info.getSubKind());
							} else if (info.isKindOne()) {
								this.previewRenderer.setFaceVariant(info.getSubKind());
							} else if (info.isKindTwo()) {
								this.previewRenderer.setHairStyle(info.getSubKind());
							} else if (info.isKindThree()) {
								this.previewRenderer.setBodyItem(info.getSubKind());
							} else if (info.isKindFour()) {
								this.previewRenderer.setWeaponItem(info.getSubKind());
							}
						} else if (previewItem.isBasicBody()) {
							this.previewRenderer.setBodyItem(previewItem.getItemId());
						} else if (previewItem.isAdditionalEquip()) {
							this.previewRenderer.setWeaponItem(previewItem.getItemId());
						} else if (previewItem.isWeaponPart() || previewItem.isMultiSlot()) {
							this.previewRenderer.setHeadItem(previewItem.getItemId());
						}
					} else if (!this.orderable && GameConfig.collectiveUseMode == 1 && this.canCollectiveUse(this.pendingItem)) {
						this.screenState = ST_COLLECTIVE_USE_ASK;
						int count = ((ShopItem) this.displayItems.get(this.selectedIndex)).getCount();
						this.dialogs.setupSlider(ISFramework.getString("item_collective_use_title"), ISFramework.getString("storage_integration_determined"), ISFramework.getString("storage_integration_cancel"), 1, count);
					}
				} else if (this.category != 5) {
					if (!hitName.equals("iw_oder_hit")) {
						if (hitName.equals("iw_discard_hit") && NativeConnection.canOperateItems()) {
							// In multi-select the discard button is fully handled by beginDiscard,
							// which returns true and ends this frame's processing.
							if (this.beginDiscard(i)) {
								return;
							}

							if (this.selectedIndex < this.displayItems.size()) {
								ShopItem item2 = (ShopItem) this.displayItems.get(this.selectedIndex);
								// Tradeable items get a yes/no dialog (ST_DISCARD_ASK). An item
								// that cannot be traded may instead be recycled when it is
								// unremovable, unlocked, not equipped in any of the four checked
								// slots, not bound, not special, and recycleMode is 1;
								// drawRecycleLabel applies the same slot and flag test.
								if (ItemInventory.getInstance().canTradeItem(item2.getVariant())) {
									ISFramework.moveToPart(i);
									this.screenState = ST_DISCARD_ASK;
									String[] eStr = new String[]{"<" + item2.getRefinedName() + ">", ISFramework.getString("Are_you_dust")};
									int[] tempColors = {-3966, -1};
									this.dialogs.setupInputDialogWithValues(eStr, ISFramework.getString("yes"), ISFramework.getString("no"), tempColors);
								} else if (item2.isUnremovable() && !item2.isLocked() && item2.getVariant() != PlayerActor.getInstance2().getAccessoryId() && item2.getVariant() != PlayerActor.getInstance2().getArmorId() && item2.getVariant() != PlayerActor.getInstance2().getAdditionalGearId() && item2.getVariant() != PlayerActor.getInstance2().getSubWeaponId() && !item2.isBound() && !item2.isSpecialVariant() && GameConfig.recycleMode == 1) {
									ISFramework.moveToPart(i);
									// Recycling is refused outside a safe area, with a message
									// dialog that ST_CHARGE_ERROR closes.
									if (!MapManager.getInstance().isSafeArea()) {
										this.dialogs.setupActiveMessage(new String[]{"", ISFramework.getString("apostoria_extract_cannot"), ""}, ISFramework.getString("ok"));
										this.screenState = ST_CHARGE_ERROR;
										return;
									}

									// Once the recycle notice has been acknowledged
									// (ST_STORAGE_INFO stores RECYCLE_DIALOG as true), later
									// recycles skip it and send state 77 at once.
									SharedPreferences pref = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0);
									boolean showDialg = pref.getBoolean("RECYCLE_DIALOG", false);
									if (showDialg) {
										ChatSender.sendState(77);
										return;
									}

									this.screenState = ST_STORAGE_INFO;
									this.dialogs.setupActiveMessage(new String[]{ISFramework.getString("recycle_change_notice1"), ISFramework.getString("recycle_change_notice2"), ISFramework.getString("recycle_change_notice3"), ISFramework.getString("recycle_change_notice4")}, ISFramework.getString("ok"));
									return;
								}
							}
						} else if (hitName.equals("iw_lock_hit")) {
							ISFramework.moveToPart(i);
							// Multi-select lock acts on every checked item in all tabs: if all
							// checked items are already locked each one is unlocked (0), otherwise
							// each is locked (1). For example, two locked and one unlocked checked
							// item send lock 1 for all three.
							if (this.screenState == 12) {
								Vector tmpDispaly2 = new Vector(this.displayItems);

								int lockValue;
								for (int j = 0; j < this.itemIdTabs.size(); j++) {
									this.displayItems = ItemInventory.getInstance().getItemsByCategory((Integer) this.itemIdTabs.get(j));

									for (int k = 0; k < this.displayItems.size(); k++) {
										if ((Boolean) ((List) this.checkedStates.get(j)).get(k)) {
											ShopItem previewItem = (ShopItem) this.displayItems.get(k);
											lockValue = this.allSelectedLocked ? 0 : 1;
											NativeConnection.ItemLock(previewItem.getVariant(), (byte) lockValue);
										}
									}
								}

								this.displayItems = tmpDispaly2;
							} else if (this.selectedIndex < this.displayItems.size()) {
								ShopItem item = (ShopItem) this.displayItems.get(this.selectedIndex);
								byte lockStatus = (byte) (item.isLocked() ? 0 : 1);
								NativeConnection.ItemLock(item.getVariant(), lockStatus);
								this.selectedIndex = -1;
								this.itemScroller.clearSelection();
							}
						}
					}
				} else if (hitName.equals("iw_lock_hit") && GameConfig.nativeLockMode == 1) {
					ISFramework.moveToPart(i);
					if (this.selectedIndex < this.displayItems.size()) {
						ShopItem item = (ShopItem) this.displayItems.get(this.selectedIndex);
						if (item != null) {
							if (this.favoriteIds.contains(item.getItemId())) {
								for (int j = 0; j < this.favoriteIds.size(); j++) {
									if ((Integer) this.favoriteIds.get(j) == item.getItemId()) {
										this.favoriteIds.remove(j);
										ChatLogView.getInstance().addMessage(7, 0, String.format(ISFramework.getString("format_native_unlock"), item.getRefinedName()));
										break;
									}
								}
							} else {
								this.favoriteIds.add(item.getItemId());
								ChatLogView.getInstance().addMessage(7, 0, String.format(ISFramework.getString("format_native_lock"), item.getRefinedName()));
							}

							this.saveFavorites();
							Vector sorted = this.sortFavoritesFirst(this.displayItems);
							if (sorted != null ) {
								this.displayItems = sorted;
							}
						}

						this.selectedIndex = -1;
						this.itemScroller.clearSelection();
					}
				}
			}
		}
	}

	/**
	 * Draws the preview window frame and labels, then renders the copied body in a perspective
	 * viewport inside the window. The camera at (0, y, z) looks at (0, y, 0) with +y up, so y
	 * raises the view and z sets distance. The model turns a little each frame by itself and
	 * drifts by rotateSpeed. Afterwards the 2D orthographic state is restored for the rest of the
	 * screen.
	 */
	private void drawPreview() {
		NativeUImanager.drawSsaOne("/ui/preview_window.dat");
		String rotate = backLabels[0];
		GlTextRenderer.drawTextCentered(rotate, this.previewBounds[PREVIEW_BACK_BUTTON][0], this.previewBounds[PREVIEW_BACK_BUTTON][1]);
		ShopItem item = (ShopItem) this.displayItems.get(this.selectedIndex);
		rotate = item.getShortName();
		GlTextRenderer.drawTextCentered(rotate, this.previewBounds[PREVIEW_ITEM_NAME][0], this.previewBounds[PREVIEW_ITEM_NAME][1]);
		// A near plane of 0.1 lets the close camera (z down to 1.25) see the model without
		// clipping; it is put back to 1.0 after rendering.
		GlTextRenderer.nearPlane = 0.1F;

		if (ISFramework.hasDisplayCutout()) {
			GlTextRenderer.setupViewportPerspective(this.previewViewport);
		} else {
			GlTextRenderer.setupViewportRect(this.previewViewport);
			GlTextRenderer.setupPerspective();
		}

		// 5888 is GL_MODELVIEW, so the camera transform is built on a fresh model-view matrix.
		GlTextRenderer.getGl().glMatrixMode(5888);
		GlTextRenderer.getGl().glLoadIdentity();
		this.previewCamera.y = Math.max(this.previewCamera.y, 0.5F);
		this.previewCamera.y = Math.min(this.previewCamera.y, 2.5F);
		GLU.gluLookAt(GlTextRenderer.getGl(),0.0F, this.previewCamera.y, this.previewCamera.z, 0.0F, this.previewCamera.y, 0.0F, 0.0F, 1.0F, 0.0F);
		this.rotateSpeed = Math.min(this.rotateSpeed, 0.25F);
		this.rotateSpeed = Math.max(this.rotateSpeed, -0.25F);
		// rotationAngle grows by 0.45 per unit of frame delta; for example a delta of 16 adds 7.2.
		this.previewOffset.y = (float) (this.previewOffset.y - this.rotateSpeed * FrameTimer.getFrameDelta());
		this.rotationAngle += (float) (FrameTimer.getFrameDelta() * 45.0D / 100.0D);
		this.previewRenderer.updateFrame();
		// 256 is GL_DEPTH_BUFFER_BIT: only depth is cleared, so the 2D window drawn earlier stays
		// behind the model.
		GlTextRenderer.getGl().glClear(256);
		// Weapon parts and multi-slot items use renderScaled; every other item uses
		// renderWithItem.
		if (!item.isWeaponPart() && !item.isMultiSlot()) {
			this.previewRenderer.renderWithItem(Vector3.DEFAULT_POS, this.previewOffset, Vector3.DEFAULT_UP, -1, this.rotationAngle, 1);
		} else {
			this.previewRenderer.renderScaled(Vector3.DEFAULT_POS, this.previewOffset, Vector3.DEFAULT_UP, -1, this.rotationAngle);
		}

		GlTextRenderer.nearPlane = 1.0F;
		this.rotateSpeed *= 0.98F;
		GlTextRenderer.refreshLayout();
		GlTextRenderer.setupOrtho2D();
	}

	/**
	 * Linear search through previewInfos by item id; returns null when the id has no record, which
	 * is how updateSelection tells that an item cannot be previewed.
	 */
	private ItemKey findPreviewInfo(int itemId) {
		for (int i = 0; i < this.previewInfos.size(); i++) {
			ItemKey tmpInfo = (ItemKey) this.previewInfos.get(i);
			if (tmpInfo.getItemId() == itemId) {
				return tmpInfo;
			}
		}

		return null;
	}

	/**
	 * Counts MOVE events on the preview area and returns 1 for two or more (a two-finger gesture)
	 * or 0 otherwise, the same encoding gestureState stores.
	 */
	private int countDragTouches() {
		int dragCount = 0;
		String previewPath = "/ui/preview_window.dat";
		int rCount = NativeUImanager.getHitCount(previewPath);

		for (int i = 0; i < rCount; i += 2) {
			String tTag = NativeUImanager.hitNames[i];
			if (NativeUImanager.hitNames[i + 1].equals("MOVE")
				&& tTag.equals("preview_hit")
			) {
				++dragCount;
			}
		}

		return (dragCount >= 2) ? 1 : 0;
	}

	/**
	 * Reads preview_head.bin from common.zip, runs it through XORConversion and parses each UTF-8
	 * line as itemId,kind,subKind into an ItemKey. Lines without exactly three fields are skipped,
	 * and a bad number skips only its own line. A missing or empty file gives an empty list, so no
	 * item of category 1 or 10 can be previewed.
	 */
	private Vector loadPreviewHead() {
		Vector items = new Vector();
		byte[] data = NativeUnzip.getZipedFile("common.zip", "common/preview/preview_head.bin");
		if (data != null && data.length != 0) {
			try {
				data = NativeConnection.XORConversion(data);
				String lines = new String(data, "UTF-8");
				String[] lineArray = lines.split("\n");

				for (int i = 0; i < lineArray.length; i++) {
					try {
						String[] properties = lineArray[i].split(",");
						if (properties.length == 3) {
							int itemId = Integer.parseInt(properties[0]);
							int kind = Integer.parseInt(properties[1]);
							int subKind = Integer.parseInt(properties[2]);

							ItemKey info = new ItemKey(itemId, kind, subKind);
							items.add(info);
						}
					}
					catch (Exception exception1) {
						exception1.printStackTrace();
					}
				}
			}
			catch (Exception exception2) {
				exception2.printStackTrace();
			}

			return items;
		} else {
			return items;
		}
	}

	/**
	 * Draws the action button labels, each active or dimmed according to the selection,
	 * multi-select state and category. The 5th (multi-select) label appears only in the
	 * multi-select layout. rotate is the selected item, or null when there is none or the index is
	 * out of range, and the lock, discard and preview labels are derived from it.
	 */
	private void drawActionButtons() {
		// 多选模式分支
		if (GameConfig.multiConfirmMode == 1) {
			if (this.screenState != 12) {
				if (this.category == ACT_CATEGORY_CHARGE) {
					GlTextRenderer.setTextColor(-8947849);
				} else {
					GlTextRenderer.setTextColor(-1);
				}
				GlTextRenderer.drawTextCentered(
					actionLabels[ACT_MULTI_SELECT],
					actionBounds[4][0],
					actionBounds[4][1]
				);
			} else {
				GlTextRenderer.setTextColor(-65536);
				GlTextRenderer.drawTextCentered(
					actionLabels[ACT_MULTI_RELEASE],
					actionBounds[4][0],
					actionBounds[4][1]
				);
			}
		}

		// 通用分支0
		ShopItem rotate = null;
		if(GameConfig.multiConfirmMode == 1) {
			if(this.screenState == 12) {
				GlTextRenderer.setTextColor(-8947849);
			} else if(this.selectedIndex != -1) {
				if (this.selectedIndex < this.displayItems.size()) {
					rotate = (ShopItem)this.displayItems.get(this.selectedIndex);
					GlTextRenderer.setTextColor(-1);
				}
			} else {
				GlTextRenderer.setTextColor(-8947849);
			}
		} else if(this.selectedIndex != -1) {
			GlTextRenderer.setTextColor(-1);
			if (this.selectedIndex < this.displayItems.size()) {
				rotate = (ShopItem)this.displayItems.get(this.selectedIndex);
			}
		} else {
			GlTextRenderer.setTextColor(-8947849);
		}

		// The use label's final colour is set here: active only for a valid selection not on the
		// restricted list.
		if(this.selectedIndex != -1 && rotate != null && this.isNotRestricted(rotate.getItemId())) {
			GlTextRenderer.setTextColor(-1);
		} else {
			GlTextRenderer.setTextColor(-8947849);
		}

		// 通用分支1：使用物品
		GlTextRenderer.drawTextCentered(
			actionLabels[ACT_USE_ITEM],
			actionBounds[0][0],
			actionBounds[0][1]
		);

		if(this.category != 5) {
			// 锁定/解锁
			if(GameConfig.multiConfirmMode == 1) {
				// Multi-select lock label: dimmed Lock with nothing checked, Lock while any
				// checked item is unlocked, Unlock when all checked items are locked.
				if(this.screenState == 12) {
					if(!this.anySelected) {
						GlTextRenderer.setTextColor(-8947849);
						GlTextRenderer.drawTextCentered(
							actionLabels[ACT_LOCK],
							actionBounds[3][0],
							actionBounds[3][1]
						);
					} else if(!this.allSelectedLocked) {
						GlTextRenderer.setTextColor(-1);
						GlTextRenderer.drawTextCentered(
							actionLabels[ACT_LOCK],
							actionBounds[3][0],
							actionBounds[3][1]
						);
					} else {
						GlTextRenderer.setTextColor(-65536);
						GlTextRenderer.drawTextCentered(
							actionLabels[ACT_UNLOCK],
							actionBounds[3][0],
							actionBounds[3][1]
						);
					}
				} else if(rotate != null && rotate.isLocked()) {
					// Single selection shows Unlock for a locked item and Lock otherwise, in the
					// colour already set for the use label.
					GlTextRenderer.drawTextCentered(
						actionLabels[ACT_UNLOCK],
						actionBounds[3][0],
						actionBounds[3][1]
					);
				} else {
					GlTextRenderer.drawTextCentered(
						actionLabels[ACT_LOCK],
						actionBounds[3][0],
						actionBounds[3][1]
					);
				}
			} else if(rotate != null && rotate.isLocked()) {
				GlTextRenderer.drawTextCentered(
					actionLabels[ACT_UNLOCK],
					actionBounds[3][0],
					actionBounds[3][1]
				);
			} else {
				GlTextRenderer.drawTextCentered(
					actionLabels[ACT_LOCK],
					actionBounds[3][0],
					actionBounds[3][1]
				);
			}


			// With recycleMode, unremovable items show the recycle label; in multi-select the
			// discard label is active only when some checked item can be traded.
			if(GameConfig.recycleMode == 1) {
				if(GameConfig.multiConfirmMode == 1) {
					if(this.screenState == 12) {
						if(this.hasDismissable) {
							GlTextRenderer.setTextColor(-1);
						} else {
							GlTextRenderer.setTextColor(-8947849);
						}

						GlTextRenderer.drawTextCentered(
							actionLabels[ACT_DISCARD],
							actionBounds[2][0],
							actionBounds[2][1]
						);
					} else {
						this.drawRecycleLabel(rotate);
					}
				} else {
					this.drawRecycleLabel(rotate);
				}
			} else {
				if(rotate != null && ItemInventory.getInstance().canTradeItem(rotate.getVariant())) {
					GlTextRenderer.setTextColor(-1);
				} else {
					GlTextRenderer.setTextColor(-8947849);
				}

				GlTextRenderer.drawTextCentered(
					actionLabels[ACT_DISCARD],
					actionBounds[2][0],
					actionBounds[2][1]
				);
			}

			// In the multi-select layout the preview slot becomes the collective-use button
			// whenever the selected item qualifies; otherwise it is the preview label, active only
			// when orderable.
			if(GameConfig.multiConfirmMode == 1) {
				if(this.screenState == 12) {
					GlTextRenderer.setTextColor(-8947849);
					GlTextRenderer.drawTextCentered(
						actionLabels[ACT_PREVIEW],
						actionBounds[1][0],
						actionBounds[1][1]
					);
				} else if(rotate != null && this.canCollectiveUse(rotate) && GameConfig.collectiveUseMode == 1) {
					GlTextRenderer.setTextColor(-1);
					GlTextRenderer.drawTextCentered(
						ISFramework.getString("item_collective_use"),
						actionBounds[1][0],
						actionBounds[1][1]
					);
				} else {
					if(this.selectedIndex != -1 &&
						this.selectedIndex < this.displayItems.size() &&
						this.orderable
					) {
						GlTextRenderer.setTextColor(-1);
					} else {
						GlTextRenderer.setTextColor(-8947849);
					}

					GlTextRenderer.drawTextCentered(
						actionLabels[ACT_PREVIEW],
						actionBounds[1][0],
						actionBounds[1][1]
					);
				}
			} else {
				if(this.selectedIndex != -1 &&
					this.selectedIndex < this.displayItems.size() &&
					this.orderable)
				{
					GlTextRenderer.setTextColor(-1);
				} else {
					GlTextRenderer.setTextColor(-8947849);
				}

				GlTextRenderer.drawTextCentered(
					actionLabels[ACT_PREVIEW],
					actionBounds[1][0],
					actionBounds[1][1]
				);
			}
		} else {

			// nativeLock分支
			if(GameConfig.nativeLockMode == 1 && this.selectedIndex != -1) {
				GlTextRenderer.setTextColor(-1);
				if(this.favoriteIds.contains(((ShopItem) this.displayItems.get(this.selectedIndex)).getItemId())) {
					GlTextRenderer.drawTextCentered(
						actionLabels[ACT_UNLOCK],
						actionBounds[3][0],
						actionBounds[3][1]
					);
				} else {
					GlTextRenderer.drawTextCentered(
						actionLabels[ACT_LOCK],
						actionBounds[3][0],
						actionBounds[3][1]
					);
				}
			} else {
				GlTextRenderer.setTextColor(-8947849);
				GlTextRenderer.drawTextCentered(
					actionLabels[ACT_LOCK],
					actionBounds[3][0],
					actionBounds[3][1]
				);
			}

			GlTextRenderer.setTextColor(-8947849);
			GlTextRenderer.drawTextCentered(
				actionLabels[ACT_DISCARD],
				actionBounds[2][0],
				actionBounds[2][1]
			);
			// The preview label turns active only when orderable; otherwise it keeps the dimmed
			// colour set for discard just above.
			if(this.selectedIndex != -1 &&
				this.selectedIndex < this.displayItems.size() &&
				this.orderable)
			{
				GlTextRenderer.setTextColor(-1);
			}

			GlTextRenderer.drawTextCentered(
				actionLabels[ACT_PREVIEW],
				actionBounds[1][0],
				actionBounds[1][1]
			);
		}
	}

	/**
	 * Discard-slot label for one item. Unremovable items show the recycle label, active under the
	 * same slot and flag conditions that handleListTouch checks before recycling; other items show
	 * Discard, active only when tradeable. A null item always shows a dimmed Discard.
	 */
	private void drawRecycleLabel(ShopItem item) {
		if(item != null) {
			if(item.isUnremovable()) {
				if(!item.isLocked()
					&& item.getVariant() != PlayerActor.getInstance2().getAccessoryId()
					&& item.getVariant() != PlayerActor.getInstance2().getArmorId()
					&& item.getVariant() != PlayerActor.getInstance2().getAdditionalGearId()
					&& item.getVariant() != PlayerActor.getInstance2().getSubWeaponId()
					&& !item.isBound()
					&& !item.isSpecialVariant()
				) {
					GlTextRenderer.setTextColor(-1);
				} else {
					GlTextRenderer.setTextColor(-8947849);
				}

				GlTextRenderer.drawTextCentered(ISFramework.getString("recycle_change"), actionBounds[2][0], actionBounds[2][1]);
			} else if(ItemInventory.getInstance().canTradeItem(item.getVariant())) {
				GlTextRenderer.setTextColor(-1);
				GlTextRenderer.drawTextCentered(actionLabels[1], actionBounds[2][0], actionBounds[2][1]);
			} else {
				GlTextRenderer.setTextColor(-8947849);
				GlTextRenderer.drawTextCentered(actionLabels[1], actionBounds[2][0], actionBounds[2][1]);
			}
		} else {
			GlTextRenderer.setTextColor(-8947849);
			GlTextRenderer.drawTextCentered(actionLabels[1], actionBounds[2][0], actionBounds[2][1]);
		}

	}

	/**
	 * Draws rows from the scroller's first visible index up to LINE_COUNT+1 rows or the end of the
	 * list. For example, with LINE_COUNT 5, index 2 and 20 items, rows 2 to 7 are drawn. Below the
	 * list it draws the selected item's description, or a hint when nothing is selected.
	 */
	private void drawItemList() {
		int[] partBounds = this.itemScroller.getPartBounds();
		int[] viewBounds = this.itemScroller.getViewBounds();
		int scrollOffset = this.itemScroller.getScrollOffset();
		int itemCount = this.displayItems.size();
		int index = this.itemScroller.getScrollIndex();
		int endIndex = Math.min(LINE_COUNT + index + 1, itemCount);
		GlTextRenderer.setupViewportRect(viewBounds);

		for (; index < endIndex; index++) {
			ShopItem item = (ShopItem) this.displayItems.get(index);
			// 选中/锁定（充值分类为收藏）决定文字颜色
			boolean selected;
			boolean marked;
			// In multi-select with nativeLockMode, a checked row counts as selected; on the charge
			// tab a favourite counts as marked instead of a locked item. Colour depends on both
			// flags: selected and marked, selected only, marked only, or neither.
			if (GameConfig.multiConfirmMode == 1 && GameConfig.nativeLockMode == 1 && this.screenState == 12) {
				selected = (Boolean) ((List) this.checkedStates.get(this.tabIndex)).get(index);
				marked = item.isLocked();
			} else if (GameConfig.nativeLockMode == 1 && this.category == ACT_CATEGORY_CHARGE) {
				selected = index == this.selectedIndex;
				marked = this.favoriteIds.contains(item.getItemId());
			} else {
				selected = index == this.selectedIndex;
				marked = item.isLocked();
			}

			int color;
			if (selected) {
				color = marked ? -39786 : -1;
			} else {
				color = marked ? -3644316 : -6515564;
			}

			GlTextRenderer.setTextColor(color);
			int nameX = this.itemPartBounds[0][0] - partBounds[0];
			// Rows are placed from the first-row anchor in scroll-view coordinates: row i sits
			// rowSpacing*i lower, minus the scrolled pixels.
			int nameY = this.itemPartBounds[0][1] - partBounds[1] + this.rowSpacing * index - scrollOffset;
			if (GameConfig.richItemNameMode == 1) {
				item.drawItemName(nameX, nameY);
			} else {
				item.drawNameLabel(nameX, nameY);
			}

			int countX = this.itemPartBounds[1][0] - partBounds[0];
			int countY = this.itemPartBounds[1][1] - partBounds[1] + this.rowSpacing * index - scrollOffset;
			// The slot count is right-aligned in a 5-character field, so 7 prints as four spaces
			// then 7.
			GlTextRenderer.drawText(String.format("%1$5d", item.getDisplayedSlots()), countX, countY);
			// Checked rows get a filled band from the name start to 60 pixels short of the row
			// span, a third of a row high plus 6.
			if (this.screenState == 12 && (Boolean) ((List) this.checkedStates.get(this.tabIndex)).get(index)) {
				int lineHeight = this.scrollBounds[1][3] - this.scrollBounds[1][1];
				GlTextRenderer.drawColorRect(nameX, nameY, this.itemScroller.getItemSpan() + nameX - 60, lineHeight / 3 + nameY + 6, 1895825407);
			}
		}

		GlTextRenderer.refreshLayout();
		if (this.selectedIndex != -1 && this.selectedIndex < this.displayItems.size()) {
			ShopItem item = (ShopItem) this.displayItems.get(this.selectedIndex);
			int[] descRect = NativeUImanager.getPartsPosition(itemListPath, "iw_desc_str");
			if (this.category == ACT_CATEGORY_CHARGE) {
				this.switchPage = 0;
			}

			String[] lines;
			if (this.switchPage == 0) {
				lines = item.getComments();
			} else {
				lines = item.getDetails();
			}

			GlTextRenderer.setTextColor(-1);
			for (int i = 0; i < lines.length; i++) {
				int x = i % 2 == 0 ? descRect[0] : (int) (descRect[2] - GlTextRenderer.measureTextWidth(lines[i]));
				GlTextRenderer.drawText(lines[i], x, descRect[1] + i / 2 * this.rowHeight);
				if (i >= 5) {
					break;
				}
			}

			// Ordinary tabs show a page indicator (for example "1/2") or, with pageSwitchMode 1,
			// the three-dot marker; the charge tab shows only the marker, and only in that mode.
			if (this.category != ACT_CATEGORY_CHARGE) {
				String pageLabel;
				if (GameConfig.pageSwitchMode == 1) {
					pageLabel = ISFramework.getString("three_dot");
				} else {
					pageLabel = ISFramework.getString("switching") + String.valueOf(this.switchPage + 1) + "/2";
				}
				GlTextRenderer.drawText(pageLabel, descRect[2] - (int) GlTextRenderer.measureTextWidth(pageLabel), descRect[3] - this.rowHeight);
			} else if (GameConfig.pageSwitchMode == 1) {
				String pageLabel = ISFramework.getString("three_dot");
				GlTextRenderer.drawText(pageLabel, descRect[2] - (int) GlTextRenderer.measureTextWidth(pageLabel), descRect[3] - this.rowHeight);
			}

			// Page 1 also draws the status view two rows below the description start.
			if (this.switchPage == 1) {
				ScriptManager.getInstance().getItemStatusView().drawItemStatus(item.getDetails(), descRect[0], descRect[1] + this.rowHeight * 2);
				return;
			}
			return;
		}

		if (GameConfig.emptyHintMode == 1) {
			GlTextRenderer.setTextColor(-6515564);
			int[] descRect = NativeUImanager.getPartsPosition(itemListPath, "iw_desc_str");
			GlTextRenderer.drawText(ISFramework.getString("not_select_item"), descRect[0], descRect[1]);
			GlTextRenderer.setTextColor(-1);
		}
	}

	/**
	 * Shown when the current tab has no items: a "do not have" line naming the category at the
	 * first-row position, and the no-selection hint in the description area.
	 */
	private void drawEmptyList() {
		GlTextRenderer.setTextColor(-6515564);
		int[] partBounds = this.itemScroller.getPartBounds();
		GlTextRenderer.setupViewportRect(this.itemScroller.getViewBounds());
		int textX = this.itemPartBounds[0][0] - partBounds[0];
		int textY = this.itemPartBounds[0][1] - partBounds[1];
		GlTextRenderer.drawText(String.format(ISFramework.getString("do_not_have"), this.currentCategoryLabel()), textX, textY);
		GlTextRenderer.refreshLayout();
		int[] descRect = NativeUImanager.getPartsPosition(itemListPath, "iw_desc_str");
		GlTextRenderer.drawText(ISFramework.getString("not_select_item"), descRect[0], descRect[1]);
		GlTextRenderer.setTextColor(-1);
	}

	/**
	 * Label of the current tab; an out-of-range category gives an empty string.
	 */
	private String currentCategoryLabel() {
		switch (this.category) {
		case ACT_CATEGORY_RECOVERY:
			return categoryLabels[0];
		case ACT_CATEGORY_CONSUME:
			return categoryLabels[1];
		case ACT_CATEGORY_COLLECT:
			return categoryLabels[2];
		case ACT_CATEGORY_EQUIP:
			return categoryLabels[3];
		case ACT_CATEGORY_ORE:
			return categoryLabels[4];
		case ACT_CATEGORY_CHARGE:
			return categoryLabels[5];
		default:
			return "";
		}
	}

	/**
	 * Per-frame logic. In the multi-select layout the check summary is recomputed first. The state
	 * switch advances dialogs and network waits. States that show the list (ST_MAIN,
	 * ST_DISCARD_CONFIRM, ST_NO_CHARGE_LIST) reload displayItems for the current tab, and the
	 * scroller's item count is updated last in every state.
	 */
	public void updateState() {
		if (GameConfig.multiConfirmMode == 1) {
			this.updateSelectionFromMulti();
		}

		boolean refreshList = false;
		switch (this.screenState) {
			case ST_MAIN:
			case ST_DISCARD_CONFIRM:
				// The overlay frame follows scrollOffset each frame, so setting scrollOffset alone
				// is enough to show or hide the confirm overlay.
				NativeUImanager.gotoFrame("/ui/multi_items_confirm.dat", this.scrollOffset);
				refreshList = true;
				break;
			case ST_NO_CHARGE_LIST:
				refreshList = true;
				break;
			case ST_DISCARD_DETAIL:
				this.multiScroller.setItemCount(this.confirmItems.size());
				NativeUImanager.gotoFrame("/ui/multi_items_confirm.dat", this.scrollOffset);
				break;
			case ST_CHARGE_ERROR:
				this.dialogs.update();
				// A finished dialog with result 0 (the OK button) returns to the list; any other
				// result keeps waiting in this state.
				if (this.dialogs.isFinished() && this.dialogs.getResult() == 0) {
					this.screenState = ST_MAIN;
				}
				break;
			case ST_STORAGE_INFO:
				this.dialogs.update();
				if (this.dialogs.isFinished() && this.dialogs.getResult() == 0) {
					// Storing RECYCLE_DIALOG as true makes later recycle taps skip this notice;
					// state 77 is then sent just as on those later taps.
					SharedPreferences storageInfo = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0);
					SharedPreferences.Editor editor = storageInfo.edit();
					editor.putBoolean("RECYCLE_DIALOG", true);
					editor.commit();
					ChatSender.sendState(77);
					this.screenState = ST_MAIN;
				}
				break;
			case ST_DISCARD_ASK:
				this.dialogs.update();
				if (this.dialogs.isFinished()) {
					// The selectedIndex check keeps a cleared selection from being used as an
					// index; a no answer or missing selection returns to the list.
					if (this.dialogs.getResult() == 0 && this.selectedIndex >= 0) {
						ShopItem item = (ShopItem) this.displayItems.get(this.selectedIndex);
						ItemInventory.getInstance().disposeItem(item);
						this.dialogs.reset();
						this.dialogs.setupSimpleList(new String[]{ISFramework.getString("Breaking"), ISFramework.getString("please_wait_alittle")});
						this.waitTimer = 0;
						this.screenState = ST_DISCARD_WAIT;
					} else {
						this.screenState = ST_MAIN;
					}
				}
				break;
			// Runs on the update after the disposal, so the wait dialog is shown for one frame;
			// the tab is then reloaded and the selection cleared.
			case ST_DISCARD_WAIT:
				this.dialogs.update();
				NativeConnection.ItemStateInit();
				this.screenState = ST_MAIN;
				this.displayItems = this.getItemsForCategory(this.category);
				this.selectedIndex = -1;
				this.itemScroller.clearSelection();
				this.dialogs.reset();
				break;
			// While the paid-item list is pending the visible list is emptied. Status 0 applies
			// the received list; otherwise frame deltas add up until 30000, when chargeRequested
			// is cleared and a timeout is reported. At a delta of 16 per frame that takes about
			// 1876 frames.
			case ST_CHARGE_WAIT:
				this.dialogs.update();
				this.displayItems.clear();
				if (NativeConnection.getChargeItemNetStatus() == 0) {
					NativeConnection.applyChargeItemList();
					this.switchPage = 0;
					this.screenState = ST_MAIN;
				} else {
					this.waitTimer += (int) FrameTimer.getFrameDelta();
					if (this.waitTimer > 30000) {
						this.chargeRequested = false;
						ChatSender.sendState(0);
						this.waitTimer = 0;
						ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("timeouted_signal"));
					}
				}
				break;
			// On yes the use request is sent for the pending paid item, the local copy is also
			// disposed when release mode is 1, and ST_USE_WAIT waits for the reply.
			case ST_USE_ASK:
				this.dialogs.update();
				if (this.dialogs.isFinished()) {
					if (this.dialogs.getResult() == 0) {
						//チャージ操作
						NativeConnection.sendChargeItemUse(this.pendingItem.getItemId());
						if (ReportConfig.getReleaseMode() == 1) {
							ItemInventory.getInstance().disposeItem(this.pendingItem);
						}
						this.selectedIndex = -1;
						this.itemScroller.clearSelection();
						this.dialogs.reset();
						this.dialogs.setupSimpleList(new String[]{"", ISFramework.getString("used_check"), ""});
						this.waitTimer = 0;
						this.screenState = ST_USE_WAIT;
					} else {
						this.screenState = ST_MAIN;
					}
				}
				break;
			// Status 0 means the use succeeded. With premiumEnabled a message names the item, and
			// when getExpireTime() is 3 the item record named by getDurability() is announced as
			// the next item, unless its name contains the marker string or its first comment is
			// empty. chargeChainMode then asks for the paid list again. Status -1 ends the wait,
			// and other statuses count toward the same 30000 timeout as ST_CHARGE_WAIT.
			case ST_USE_WAIT:
				this.dialogs.update();
				if (NativeConnection.getChargeItemNetStatus() == 0) {
					if (GameConfig.premiumEnabled == 1) {
						String usePremiumItem = String.format(ISFramework.getString("format_use_premium_item"), this.pendingItem.getRefinedName());
						ChatLogView.getInstance().addMessage(11, 0, usePremiumItem);
						if (this.pendingItem.getExpireTime() == 3) {
							ItemCategory uplevelItem = NativeConnection.getItemData(this.pendingItem.getDurability());
							if (uplevelItem != null && !uplevelItem.name.contains("\u672a\u5b9f\u88c5")) {
								ShopItem convertedItem = new ShopItem(uplevelItem);
								String getMsg = convertedItem.getComments()[0];
								if (getMsg.length() > 0) {
									String premiumMoveTo = String.format(ISFramework.getString("format_premium_item_move_to"), convertedItem.getRefinedName(), getMsg);
									ChatLogView.getInstance().addMessage(11, 0, premiumMoveTo);
								}
							}
							if (GameConfig.chargeChainMode == 1) {
								this.category = ACT_CATEGORY_CHARGE;
								if (modeFlag == 1) {
									this.chargeRequested = true;
									this.screenState = ST_CHARGE_WAIT;
							        this.dialogs.setupSimpleList(new String[]{ "", ISFramework.getString("signaling"), "" });
									NativeConnection.sendChargeItemList();
								} else {
									this.screenState = ST_NO_CHARGE_LIST;
								}
							} else {
								ChatSender.sendState(0);
							}
						} else {
							ChatSender.sendState(0);
						}
					} else {
						ChatLogView.getInstance().addMessage(11, 0, "<" + this.pendingItem.getRefinedName() + ">" + ISFramework.getString("syounari_used"));
						ChatSender.sendState(0);
					}
					// An empty ShopItem replaces the used one, so pendingItem is never left null.
					this.pendingItem = new ShopItem();
				}
				else if (NativeConnection.getChargeItemNetStatus() == -1) {
					ChatSender.sendState(0);
				}
				else {
					this.waitTimer += (int) FrameTimer.getFrameDelta();
					if (this.waitTimer > 30000) {
						ChatSender.sendState(0);
						this.waitTimer = 0;
						ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("timeouted_signal"));
					}
				}
				break;
			// A mob that became active while the dialog was open still blocks the web shop.
			// Otherwise the screen releases its layouts, saves the login state and fades to the
			// shop scene, waiting in ST_SCENE_WAIT, where draw skips everything but the base
			// layout.
			case ST_WEBSHOP_ASK:
				this.dialogs.update();
				if (this.dialogs.isFinished()) {
					if (this.dialogs.getResult() == 0) {
						if (MobCache.getInstance().hasActiveMob()) {
							ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("cant_logout_when_fight"));
							this.screenState = ST_MAIN;
						} else {
							this.screenState = ST_SCENE_WAIT;
							this.onStop();
							PlayerActor.getInstance2().saveLoginState();
							SceneManager.getInstance().fadeToScene(new ShopScene(3), ISFramework.getString("connecting"));
						}
					} else {
						this.screenState = ST_MAIN;
					}
				}
				break;
			// Yes uses the selected item as many times as the slider shows; if the dialog is
			// closed without finishing, the state goes back to ST_MAIN.
			case ST_COLLECTIVE_USE_ASK:
				this.dialogs.update();
				if(this.dialogs.isFinished()) {
					if(this.dialogs.getResult() == 0) {
						int localTmp = this.dialogs.getNumber();
						ItemInventory.getInstance().useItemRepeatedly(((ShopItem)this.displayItems.get(this.selectedIndex)).getVariant(), localTmp);
						this.selectedIndex = -1;
						this.itemScroller.clearSelection();
						ChatSender.sendState(0);
					} else {
						this.screenState = ST_MAIN;
					}
				} else if (!this.dialogs.isShown()) {
					this.screenState = ST_MAIN;
				}
				break;
			case ST_TUTORIAL_ERROR:
				this.dialogs.update();
				if (this.dialogs.isFinished()) {
					this.screenState = ST_MAIN;
				}
				break;
			// Result 0 equips the item as main weapon, 1 as sub weapon (warning when its part code
			// differs from the main weapon's), and any other result cancels. The selection is
			// cleared only when equipping succeeded.
			case ST_WEAPON_SELECT:
				this.dialogs.update();
				if (this.dialogs.isFinished()) {
					int variant = this.currentItem().getVariant();
					ShopItem item = this.currentItem();
					int result = this.dialogs.getResult();
					boolean equipped;
					if (result == 0) {
						equipped = PlayerActor.getInstance2().equipItem(variant);
					} else if (result == 1) {
						int weaponId = PlayerActor.getInstance2().getWeaponId();
						PlayerActor.getInstance2().getSubWeaponId();
						equipped = PlayerActor.getInstance2().equipSubWeapon(variant);
						ShopItem weapon = ItemInventory.getInstance().findItem(weaponId);
						if (weapon != null && item != null && weapon.getPartCode() != item.getPartCode()) {
							ChatLogView.getInstance().addMessage(8, 0, String.format(ISFramework.getString("dressup_equip_notuse"), item.getRefinedName()));
						}
					} else {
						equipped = false;
					}
					this.screenState = ST_MAIN;
					if (equipped) {
						this.selectedIndex = -1;
						this.itemScroller.clearSelection();
						ChatSender.sendState(0);
					}
				}
				break;
			default:
				break;
		}

		// tabIndex follows the category only for tabs 0 to 4; multi-select, which uses tabIndex,
		// cannot be entered on the charge tab.
		if (refreshList) {
			switch (this.category) {
			case ACT_CATEGORY_RECOVERY:
			default:
				this.displayItems = ItemInventory.getInstance().getItemsByCategory(0);
				this.tabIndex = 0;
				break;
			case ACT_CATEGORY_CONSUME:
				this.displayItems = ItemInventory.getInstance().getItemsByCategory(1);
				this.tabIndex = 1;
				break;
			case ACT_CATEGORY_COLLECT:
				this.displayItems = ItemInventory.getInstance().getItemsByCategory(2);
				this.tabIndex = 2;
				break;
			case ACT_CATEGORY_EQUIP:
				this.displayItems = ItemInventory.getInstance().getItemsByCategory(3);
				this.tabIndex = 3;
				break;
			case ACT_CATEGORY_ORE:
				this.displayItems = ItemInventory.getInstance().getItemsByCategory(4);
				this.tabIndex = 4;
				break;
			// The charge tab shows the received paid-item list, with favourites moved to the front
			// in nativeLockMode, or an empty list when modeFlag is 0.
			case ACT_CATEGORY_CHARGE:
				if (this.screenState == 0) {
					this.switchPage = 0;
				}

				if (modeFlag == 1) {
					this.displayItems = ItemInventory.getInstance().getDisplayItems();
					if (GameConfig.nativeLockMode == 1) {
						Vector favoriteTabItems = this.sortFavoritesFirst(this.displayItems);
						if (favoriteTabItems != null) {
							this.displayItems = favoriteTabItems;
						}
					}
				} else {
					this.displayItems.clear();
				}
			}
		}

		// The scroller's range follows the list each frame, so it matches even after a reload that
		// changed the item count.
		this.itemScroller.setItemCount(this.displayItems.size());
	}

	/**
	 * Recomputes anySelected, hasDismissable and allSelectedLocked from every tab's check flags
	 * after syncing them with the inventory. Once a tradeable checked item is found, later tabs
	 * are synced but no longer scanned, and the lock scan stops at the first unlocked checked
	 * item. With nothing checked allSelectedLocked stays true. The visible list is restored at the
	 * end.
	 */
	void updateSelectionFromMulti() {
		Vector tmpDisplay = new Vector(this.displayItems);
		this.hasDismissable = false;
		this.anySelected = false;

		int j;
		int i;
		for (i = 0; i < this.itemIdTabs.size(); i++) {
			this.syncCheckState(i);
			if (!this.hasDismissable) {
				for (j = 0; j < this.displayItems.size(); j++) {
					if ((Boolean) ((List) this.checkedStates.get(i)).get(j)) {
						this.anySelected = true;
						ShopItem uItem = (ShopItem) this.displayItems.get(j);
						if (ItemInventory.getInstance().canTradeItem(uItem.getVariant())) {
							this.hasDismissable = true;
						}
					}
				}
			}
		}

		this.allSelectedLocked = true;

		for (i = 0; i < this.itemIdTabs.size(); i++) {
			if (this.allSelectedLocked) {
				this.displayItems = ItemInventory.getInstance().getItemsByCategory((Integer) this.itemIdTabs.get(i));

				for (j = 0; j < this.displayItems.size(); j++) {
					if ((Boolean) ((List) this.checkedStates.get(i)).get(j)) {
						ShopItem ushopItem = (ShopItem) this.displayItems.get(j);
						if (!ushopItem.isLocked()) {
							this.allSelectedLocked = false;
						}
					}
				}
			}
		}

		this.displayItems = tmpDisplay;
	}

	/**
	 * Fresh list for a tab index, with the same mapping as the reload in updateState but leaving
	 * tabIndex alone; out-of-range values fall back to tab 0. For the charge tab it gives an empty
	 * list when modeFlag is 0.
	 */
	Vector getItemsForCategory(int categoryIndex) {
		Vector items = new Vector();
		switch (categoryIndex) {
			case ACT_CATEGORY_RECOVERY:
			default:
				return ItemInventory.getInstance().getItemsByCategory(0);
			case ACT_CATEGORY_CONSUME:
				return ItemInventory.getInstance().getItemsByCategory(1);
			case ACT_CATEGORY_COLLECT:
				return ItemInventory.getInstance().getItemsByCategory(2);
			case ACT_CATEGORY_EQUIP:
				return ItemInventory.getInstance().getItemsByCategory(3);
			case ACT_CATEGORY_ORE:
				return ItemInventory.getInstance().getItemsByCategory(4);
			case ACT_CATEGORY_CHARGE:
				if (this.screenState == 0) {
					this.switchPage = 0;
				}
				if (modeFlag == 1) {
					Vector allItems = ItemInventory.getInstance().getDisplayItems();
					if (GameConfig.nativeLockMode == 1) {
						Vector favoriteItems = this.sortFavoritesFirst(this.displayItems);
						if (favoriteItems != null) {
							return favoriteItems;
						}
					}
					return allItems;
				}
				items.clear();
				return items;
		}
	}

	/**
	 * Requires a valid selectedIndex; with -1 or a stale index the Vector lookup throws.
	 */
	public ShopItem currentItem() {
		return (ShopItem) this.displayItems.get(this.selectedIndex);
	}

	/**
	 * True only in a safe area, for items that are not orderable, of category 0, 1 or 2, and whose
	 * item script has no statement containing slotControl, getSkill, changeequip, EqRefine or warp
	 * followed by a space. For example, a script "a;warp x" splits into "a" and "warp x", and the
	 * second contains "warp ", giving false.
	 */
	public boolean canCollectiveUse(ShopItem item) {
		String[] funcs;
		if (!MapManager.getInstance().isSafeArea()) {
			return false;
		}
		else if (this.orderable) {
			return false;
		}
		switch(item.getCategory()) {
			case 0:
			case 1:
			case 2: {
				funcs = NativeConnection.getItemScript(item.getItemId()).split(";");
				break;
			}
			default: {
				return false;
			}
		}
		for (int i = 0; i < funcs.length; i++) {
			if (funcs[i].indexOf("slotControl ") != -1) {
				return false;
			}
			if (funcs[i].indexOf("getSkill ") != -1) {
				return false;
			}
			if (funcs[i].indexOf("changeequip ") != -1) {
				return false;
			}
			if (funcs[i].indexOf("EqRefine ") != -1) {
				return false;
			}
			if (funcs[i].indexOf("warp ") != -1) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Routes input by state: the list (0 and 99), dialogs, the 3D preview (11), check toggling
	 * (12) and the discard confirmation (13). Waiting states such as ST_DISCARD_WAIT,
	 * ST_CHARGE_WAIT, ST_USE_WAIT and ST_SCENE_WAIT get no input.
	 */
	public void runInputState() {
		switch(this.screenState) {
		case 0:
		case 99:
			this.updateSelection();
			break;
		case 2:
		case 5:
		case 7:
		case 9:
		case 10:
			this.dialogs.processTouch();
			break;
		case 11:
			this.updatePreviewDrag();
			break;
		case 12:
			this.toggleCheck();
			break;
		case 13:
			this.handleConfirmTouch();
			break;
		case 14:
		case 15:
		case 16:
			this.dialogs.processTouch();
			break;
		default:
			break;
		}

	}

	/**
	 * False when the id is in GameConfig.eventQueue; each entry is unboxed for the comparison, and
	 * an empty queue allows every item.
	 */
	public boolean isNotRestricted(int itemId) {
		Iterator iterator = GameConfig.eventQueue.iterator();

		while (iterator.hasNext()) {
			Integer restrictedId = (Integer)iterator.next();
			if (restrictedId == itemId) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Multi-select input: like updateSelection, but a newly selected row flips its check flag in
	 * the current tab's list instead of preparing a single-item action. Buttons still go to
	 * handleListTouch afterwards.
	 */
	void toggleCheck() {
		if (this.previewOpen) {
			if (ShopDialog.getInstance().isFinished()) {
				this.previewOpen = false;
			}
		} else {
			this.itemScroller.handleTouchFull(this.displayItems.size());

			if (this.itemScroller.isChanged()) {
				this.selectedIndex = this.itemScroller.getSelectedIndex();
				if (!(Boolean) ((List) this.checkedStates.get(this.tabIndex)).get(this.selectedIndex)) {
					((List) this.checkedStates.get(this.tabIndex)).set(this.selectedIndex, true);
				} else if ((Boolean) ((List) this.checkedStates.get(this.tabIndex)).get(this.selectedIndex)) {
					((List) this.checkedStates.get(this.tabIndex)).set(this.selectedIndex, false);
				}
			}

			this.handleListTouch();
		}

	}

	@Override
	public void onStart() {
		// Only releases the layout files; load() is what loads them again.
		this.onStop();
	}

	@Override
	public void onStop() {
		// Releases the layouts loaded in load; the two confirm-layout files exist only in the
		// multi-select layout.
		NativeUImanager.deleteSsaFile(itemListPath);
		if (GameConfig.multiConfirmMode == 1) {
			NativeUImanager.deleteSsaFile("/ui/multi_items_confirm.dat");
			NativeUImanager.deleteSsaFile("ui/strage_scroll_parts.dat");
		}
		NativeUImanager.deleteSsaFile("/ui/preview_window.dat");
	}

	/**
	 * The base layout is always drawn; in ST_SCENE_WAIT nothing else is. A visible confirm overlay
	 * replaces the list entirely. Otherwise the list or empty text, the action buttons, the tab
	 * label and counter, the item dialog, the locked-charge overlay and then the dialog for the
	 * current state are drawn in that order, so dialogs end up on top.
	 */
	public void draw() {
		String detailPath = itemListPath;
		NativeUImanager.drawSsaOne(detailPath);
		if (this.screenState != ST_SCENE_WAIT) {
			GlTextRenderer.setFontSize(this.rowHeight);
			GlTextRenderer.setTextColor(-6515564);
			if (GameConfig.multiConfirmMode == 1 && this.drawMultiConfirm()) {
			} else {
				if (this.displayItems.size() == 0) {
					if (GameConfig.emptyHintMode == 1) {
						this.drawEmptyList();
					}
				} else {
					this.drawItemList();
				}

				if (modeFlag == 0 && this.category ==ACT_CATEGORY_CHARGE) {
					GlTextRenderer.setTextColor(-1);
					int[] ImageColor = NativeUImanager.getPartsPosition(detailPath, "iw_desc_str");
					GlTextRenderer.drawText(ISFramework.getString("nocontents"), ImageColor[0], ImageColor[1]);
				}

				this.drawActionButtons();
				GlTextRenderer.setTextColor(-1);
				int itemCount = ItemInventory.getInstance().getItemCount();
				switch (this.category) {
				case ACT_CATEGORY_RECOVERY:
					GlTextRenderer.drawTextCentered(this.currentCategoryLabel(), this.itemPartBounds[17][0], this.itemPartBounds[17][1]);
					break;
				case ACT_CATEGORY_CONSUME:
					GlTextRenderer.drawTextCentered(this.currentCategoryLabel(), this.itemPartBounds[18][0], this.itemPartBounds[18][1]);
					break;
				case ACT_CATEGORY_COLLECT:
					GlTextRenderer.drawTextCentered(this.currentCategoryLabel(), this.itemPartBounds[19][0], this.itemPartBounds[19][1]);
					break;
				case ACT_CATEGORY_EQUIP:
					GlTextRenderer.drawTextCentered(this.currentCategoryLabel(), this.itemPartBounds[20][0], this.itemPartBounds[20][1]);
					break;
				case ACT_CATEGORY_ORE:
					GlTextRenderer.drawTextCentered(this.currentCategoryLabel(), this.itemPartBounds[21][0], this.itemPartBounds[21][1]);
					break;
				case ACT_CATEGORY_CHARGE:
					if (GameConfig.webShopMode == 1 && GameConfig.altItemLayout != 1) {
						this.iconLoader.draw();
					}

					GlTextRenderer.drawTextCentered(this.currentCategoryLabel(), this.itemPartBounds[22][0], this.itemPartBounds[22][1]);
					// On the charge tab the counter shows the number of listed paid items, and any
					// open dialog is drawn here as well.
					if (this.screenState != 0) {
						this.dialogs.draw();
					} else {
						GlTextRenderer.drawTextRightAligned("" + this.displayItems.size(), this.itemPartBounds[16][2], this.itemPartBounds[16][1]);
					}
					break;
				}

				if (this.category != 5) {
					GlTextRenderer.drawTextRightAligned(itemCount + "/" + ItemInventory.getInstance().getCapacity(), this.itemPartBounds[16][2], this.itemPartBounds[16][1]);
				}

				// The item dialog closes by itself when the selection no longer points into the
				// list, for example after a reload shortened it.
				if (this.previewOpen) {
					if (this.displayItems.size() > this.selectedIndex && this.selectedIndex >= 0) {
						ShopItem shownItem = (ShopItem) this.displayItems.get(this.selectedIndex);
						ShopDialog.getInstance().drawShopDialog(shownItem);
					} else {
						this.previewOpen = false;
					}
				}

				// Trial players and excluded players outside the tutorial see a filled rectangle
				// over the charge-tab area, except in multi-select, where the state switch below
				// draws it.
				if ((FileSizeTable.getInstance().isTrialMode() || PlayerActor.getInstance2().isTargetExcluded()) && GameConfig.tutorialFlag == 0 && this.screenState != 12 && this.scrollBounds != null) {
					GlTextRenderer.drawColorRectFromArray(this.scrollBounds[0], Integer.MIN_VALUE);
				}

				switch (this.screenState) {
				case ST_DISCARD_ASK:
				case ST_DISCARD_WAIT:
				case ST_CHARGE_WAIT:
				case ST_USE_ASK:
				case ST_USE_WAIT:
				case ST_WEBSHOP_ASK:
				case ST_CHARGE_ERROR:
				case ST_STORAGE_INFO:
					this.dialogs.draw();
					break;
				case ST_PREVIEW:
					this.drawPreview();
					break;
				case ST_DISCARD_CONFIRM:
					GlTextRenderer.drawColorRectFromArray(this.scrollBounds[0], Integer.MIN_VALUE);
					break;
				case ST_COLLECTIVE_USE_ASK:
				case ST_TUTORIAL_ERROR:
				case ST_WEAPON_SELECT:
					this.dialogs.draw();
					break;
				}
			}
		}
	}

	/**
	 * Loads the list layout with its bitmaps, the confirm and scroll-row layouts when
	 * multiConfirmMode is 1, and the preview window. Part positions are read after going to the
	 * frame that holds them, then the starting state is reset. It must run before the first draw
	 * or update, because the dialogs, scrollers, bounds and displayItems used there are set here.
	 */
	public void load() {
		String dataPathId = ReportConfig.reportDir;
		NativeUImanager.loadSsaFileB(dataPathId, itemListPath, partFilePaths[0], 1.0F);
		int[] ImageColor;
		for (int i = 1; i < partFilePaths.length; i++) {
			NativeUImanager.AddBmpFile(dataPathId, itemListPath, partFilePaths[i]);
		}

		if (GameConfig.multiConfirmMode == 1) {
			NativeUImanager.loadSsaFile(dataPathId, "/ui/multi_items_confirm.dat", partFilePaths[0], 2.0F);

			for (int k = 1; k < partFilePaths.length; k++) {
				NativeUImanager.AddBmpFile(dataPathId, "/ui/multi_items_confirm.dat", partFilePaths[k]);
			}

			NativeUImanager.loadSsaFileB(dataPathId, "ui/strage_scroll_parts.dat", partFilePaths[0], 2.0F);
			NativeUImanager.AddBmpFile(dataPathId, "ui/strage_scroll_parts.dat", partFilePaths[1]);
			NativeUImanager.gotoFrame("ui/strage_scroll_parts.dat", 1);
			NativeUImanager.gotoFrame("/ui/multi_items_confirm.dat", 1);
			this.multiScroller.setParts("/ui/multi_items_confirm.dat", "confirm_scroll_hit", "confirm_scroll_viewport", "confirm_scroll_singlesize", "confirm_scroll_scroll_bar", "confirm_scroll_bar_holder", "confirm_scroll_bar_hit");
			this.multiScroller.setup(6, ScrollPanel.TouchMode.TOUCH_UP);
		}

		int index;
		// Row, description, button and counter parts are read on frame 1 into a temporary table,
		// then copied into itemPartBounds.
		NativeUImanager.gotoFrame(itemListPath, 1);
		int[][] bounds = new int[23][4];
		bounds[0] = NativeUImanager.getPartsPosition(itemListPath, "item1_name_str");
		bounds[1] = NativeUImanager.getPartsPosition(itemListPath, "item1_qty_str");
		bounds[2] = NativeUImanager.getPartsPosition(itemListPath, "item2_name_str");
		bounds[3] = NativeUImanager.getPartsPosition(itemListPath, "item2_qty_str");
		bounds[4] = NativeUImanager.getPartsPosition(itemListPath, "item3_name_str");
		bounds[5] = NativeUImanager.getPartsPosition(itemListPath, "item3_qty_str");
		bounds[6] = NativeUImanager.getPartsPosition(itemListPath, "item4_name_str");
		bounds[7] = NativeUImanager.getPartsPosition(itemListPath, "item4_qty_str");
		bounds[8] = NativeUImanager.getPartsPosition(itemListPath, "item5_name_str");
		bounds[9] = NativeUImanager.getPartsPosition(itemListPath, "item5_qty_str");
		bounds[10] = NativeUImanager.getPartsPosition(itemListPath, "iw_desc_str");
		bounds[11] = NativeUImanager.getPartsPosition(itemListPath, "iw_use_str");
		bounds[12] = NativeUImanager.getPartsPosition(itemListPath, "iw_oder_str");
		bounds[13] = NativeUImanager.getPartsPosition(itemListPath, "iw_discard_str");
		bounds[14] = NativeUImanager.getPartsPosition(itemListPath, "iw_item_num");
		bounds[15] = NativeUImanager.getPartsPosition(itemListPath, "iw_item_slash");
		bounds[16] = NativeUImanager.getPartsPosition(itemListPath, "iw_item_max");
		// Tab label positions come from each tab's own frame: 6 to 11 in the multi-select layout,
		// 0 to 5 otherwise, the same offset handleListTouch uses when switching tabs.
		if (GameConfig.multiConfirmMode == 1) {
			NativeUImanager.gotoFrame(itemListPath, 6);
			bounds[17] = NativeUImanager.getPartsPosition(itemListPath, switchPartNames[0]);
			NativeUImanager.gotoFrame(itemListPath, 7);
			bounds[18] = NativeUImanager.getPartsPosition(itemListPath, switchPartNames[1]);
			NativeUImanager.gotoFrame(itemListPath, 8);
			bounds[19] = NativeUImanager.getPartsPosition(itemListPath, switchPartNames[2]);
			NativeUImanager.gotoFrame(itemListPath, 9);
			bounds[20] = NativeUImanager.getPartsPosition(itemListPath, switchPartNames[3]);
			NativeUImanager.gotoFrame(itemListPath, 10);
			bounds[21] = NativeUImanager.getPartsPosition(itemListPath, switchPartNames[4]);
			NativeUImanager.gotoFrame(itemListPath, 11);
			bounds[22] = NativeUImanager.getPartsPosition(itemListPath, switchPartNames[5]);
		} else {
			NativeUImanager.gotoFrame(itemListPath, 0);
			bounds[17] = NativeUImanager.getPartsPosition(itemListPath, switchPartNames[0]);
			NativeUImanager.gotoFrame(itemListPath, 1);
			bounds[18] = NativeUImanager.getPartsPosition(itemListPath, switchPartNames[1]);
			NativeUImanager.gotoFrame(itemListPath, 2);
			bounds[19] = NativeUImanager.getPartsPosition(itemListPath, switchPartNames[2]);
			NativeUImanager.gotoFrame(itemListPath, 3);
			bounds[20] = NativeUImanager.getPartsPosition(itemListPath, switchPartNames[3]);
			NativeUImanager.gotoFrame(itemListPath, 4);
			bounds[21] = NativeUImanager.getPartsPosition(itemListPath, switchPartNames[4]);
			NativeUImanager.gotoFrame(itemListPath, 5);
			bounds[22] = NativeUImanager.getPartsPosition(itemListPath, switchPartNames[5]);
		}

		for (index = 0; index < this.itemPartBounds.length; index++) {
			ImageColor = this.itemPartBounds[index];
			ImageColor[0] = bounds[index][0];
			ImageColor[1] = bounds[index][1];
			ImageColor[2] = bounds[index][2];
			ImageColor[3] = bounds[index][3];
		}

		String UID = itemListPath;
		// Button centres are read on frame 0, and the multi-select button and charge background on
		// frame 6; the temporary table is reused, so only entries 0 to 4 hold button data from
		// here on.
		NativeUImanager.gotoFrame(UID, 0);
		bounds[0] = NativeUImanager.getPartsPosition(UID, "iw_use_center");
		bounds[1] = NativeUImanager.getPartsPosition(UID, "iw_oder_center");
		bounds[2] = NativeUImanager.getPartsPosition(UID, "iw_discard_center");
		bounds[3] = NativeUImanager.getPartsPosition(UID, "iw_lock_center");
		if (GameConfig.multiConfirmMode == 1) {
			NativeUImanager.gotoFrame(UID, 6);
			bounds[4] = NativeUImanager.getPartsPosition(UID, "iw_multi_select_center");
			this.scrollBounds[0] = NativeUImanager.getPartsPosition(UID, "sw_charge_bg");
			this.scrollBounds[1] = NativeUImanager.getPartsPosition(UID, "singlesize");
		}

		int[] partRect;
		// Only x and y are copied; actionBounds has 4 or 5 entries to match the buttons read
		// above.
		for (index = 0; index < this.actionBounds.length; index++) {
			partRect = this.actionBounds[index];
			ImageColor = bounds[index];
			partRect[0] = ImageColor[0];
			partRect[1] = ImageColor[1];
		}

		// Row spacing is one row height in the alternative layout, or the vertical gap between the
		// first two row hit areas otherwise.
		if (GameConfig.altItemLayout == 1) {
			partRect = NativeUImanager.getPartsPosition(itemListPath, "singlesize");
			this.rowSpacing = Math.abs(partRect[1] - partRect[3]);
		} else {
			String itemHitPath = itemListPath;
			partRect = NativeUImanager.getPartsPosition(itemHitPath, "item1_hit");
			this.rowSpacing = Math.abs(NativeUImanager.getPartsPosition(itemHitPath, "item2_hit")[1] - partRect[1]);
		}

		ImageColor = bounds[0];
		// bounds[0] now holds the use-button centre, so the text line height is that part's
		// height.
		this.rowHeight = ImageColor[3] - ImageColor[1];
		this.category = ACT_CATEGORY_RECOVERY;


		if (GameConfig.multiConfirmMode == 1) {
			NativeUImanager.gotoFrame(itemListPath, 6);
		} else {
			NativeUImanager.gotoFrame(itemListPath, 0);
		}

		// openMultiConfirm leaves displayItems holding the last tab's list, so the recovery list
		// is assigned after it.
		this.openMultiConfirm();
		this.displayItems = ItemInventory.getInstance().getItemsByCategory(0);
		this.tabIndex = 0;
		this.selectedIndex = -1;
		this.screenState = 0;
		this.dialogs = new DialogWidget();
		this.dialogs.reset();
		this.dialogs.initialize();
		this.switchPage = 0;
		this.waitTimer = 0;
		this.chargeRequested = false;
		this.pendingItem = new ShopItem();

		this.iconLoader = new Sprite();
		String ssaPath = itemListPath;
		partRect = NativeUImanager.getPartsPosition(ssaPath, "webshop_hit0");
		this.iconLoader.loadFromZip("ui.zip", "ui/icon/item_icon_en.dat");
		// The icon is sized from the hit area by 512/280 in width and 64/41 in height; a 280 by 41
		// area gives 512 by 64.
		this.iconLoader.setSize((partRect[2] - partRect[0]) * 512 / 280, (partRect[3] - partRect[1]) * 64 / 41);
		this.iconLoader.setOffset(partRect[0], partRect[1]);

		ItemInventory.getInstance().clearDisplayItems();
		NativeUImanager.changeScale(ssaPath, "iw_scroll_top", 1.0F, 0.0F);
		NativeUImanager.changeScale(ssaPath, "iw_scroll_end", 1.0F, 0.0F);
		this.itemScroller.setParts(ssaPath, "scrollarea_hit", "viewport", "singlesize", "iw_scroll_ber", "iw_scroll_back", "bar_hit");
		// The list scroller shows LINE_COUNT rows and reports selection on touch release.
		this.itemScroller.setup(LINE_COUNT, ScrollPanel.TouchMode.TOUCH_UP);
		this.loadFavorites();

		dataPathId = ReportConfig.reportDir;
		NativeUImanager.loadSsaFileB(dataPathId, "/ui/preview_window.dat", previewPaths[0], 1.0F);
		NativeUImanager.AddBmpFile(dataPathId, "/ui/preview_window.dat", partFilePaths[1]);
		NativeUImanager.AddBmpFile(dataPathId, "/ui/preview_window.dat", partFilePaths[2]);
		NativeUImanager.gotoFrame("/ui/preview_window.dat", 1);
		this.previewBounds[PREVIEW_ITEM_NAME] = NativeUImanager.getPartsPosition("/ui/preview_window.dat", "title_center");
		this.previewBounds[PREVIEW_BACK_BUTTON] = NativeUImanager.getPartsPosition("/ui/preview_window.dat", "return_button_center");
		partRect = NativeUImanager.getPartsPosition("/ui/preview_window.dat", "preview_viewport");
		this.previewViewport[0] = partRect[0];
		// Layout y counts from the top while the GL viewport counts from the bottom; on a 720
		// px-high screen a part whose bottom is at 600 gives a viewport y of 120.
		this.previewViewport[1] = GlTextRenderer.getScreenHeight() - partRect[3];
		this.previewViewport[2] = partRect[2] - partRect[0];
		this.previewViewport[3] = partRect[3] - partRect[1];

		this.previewInfos = this.loadPreviewHead();
		this.orderable = false;
		this.previewOpen = false;
	}

	/**
	 * The item dialog only counts as shown in pageSwitchMode 1; other modes always report false.
	 */
	public boolean isPreviewShown() {
		return GameConfig.pageSwitchMode == 1 ? this.previewOpen : false;
	}

	public boolean isPreviewState() {
		return this.screenState == ST_PREVIEW;
	}

	/**
	 * Reads the favourite ids saved by saveFavorites through ISFramework.splitStrings. Returns
	 * true only when a non-empty value was parsed; with no saved value the current list stays. Any
	 * error is swallowed and returns false, possibly after the list was cleared or only partly
	 * filled.
	 */
	public boolean loadFavorites() {
		boolean ret = false;

		try {
			Context eActivity = ISFramework.getActivity();
			SharedPreferences pref = eActivity.getSharedPreferences("IRUNA_ALPHA", 0);
			String itemString = pref.getString("ChargeItemFavorite", (String) null);
			if (itemString != null) {
				// An empty saved string keeps the current favourites; saveFavorites writes one when
				// the last favourite is removed.
				if (itemString.equals("")) {
					return false;
				}

				this.favoriteIds.clear();
				String[] itemIds = ISFramework.splitStrings(itemString);

				for (int i = 0; i < itemIds.length; i++) {
					this.favoriteIds.add(Integer.parseInt(itemIds[i]));
				}

				ret = true;
			}
		} catch (Exception exception) {
		}

		return ret;
	}

	public boolean saveFavorites() {
		boolean ret = false;

		try {
			Context eActivity = ISFramework.getActivity();
			SharedPreferences pref = eActivity.getSharedPreferences("IRUNA_ALPHA", 0);
			SharedPreferences.Editor editor = pref.edit();
			String itemString = "";

			for (int i = 0; i < this.favoriteIds.size(); i++) {
				itemString = itemString + this.favoriteIds.get(i);
				if (i + 1 < this.favoriteIds.size()) {
					itemString = itemString + "@@";
				}
			}

			// An empty favourite list is written as an empty value, so the last favourite removed
			// does not come back on the next load.
			if (itemString.equals("")) {
				editor.putString("ChargeItemFavorite", "");
				editor.commit();
				return false;
			}

			editor.putString("ChargeItemFavorite", itemString);
			editor.commit();
			ret = true;
		} catch (Exception exception) {
		}

		return ret;
	}

	/** 收藏排序 **/
	public Vector sortFavoritesFirst(Vector originalItems) {
		Vector priorItems = new Vector();
		if (this.favoriteIds.size() == 0) {
			return null;
		}
		int favoriteNum = 0;
		for (Object item : originalItems) {
			int itemId = ((ShopItem)item).getItemId();
			if (this.favoriteIds.contains(itemId)) {
				priorItems.add(favoriteNum, item);
				favoriteNum++;
			}
			else {
				priorItems.add(item);
			}
		}
		return priorItems;
	}
}
