/*
 * Runs the pet house screen as a frame-driven state machine: step() advances the current state and
 * may set nextState, then applies exit actions for the old state and entry actions for the new one
 * before assigning state. handleInput() routes touches to the open dialog, the active
 * sub-controller or the menu and list, and mostly just sets nextState so the change lands on the
 * next step(). draw() renders the menu, the pet list, the drop button and whichever controller or
 * storage view the state owns. Put-out, exchange and deposit flows set playerData's state to 50,
 * wait for it to read 52, then ask the server and poll for the result.
 */
package app.pet;

import android.util.Log;

import app.config.FrameTimer;
import app.config.GameConfig;
import app.config.ReportConfig;
import app.input.KeyInput;
import app.input.TouchInput;
import app.island.CameraControl;
import app.island.IslandManager;
import app.island.IslandManager2;
import app.island.MapObjectBase;
import app.island2.IslandDetailScreen;
import app.island2.IslandPetStorageScreen;
import app.ui.GlTextRenderer;
import app.ui2.ScrollPanel;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import geometry.TouchPoint;

import java.util.List;

public class PetHouseScreen {
	/**
	 * -1 doubles as the "no pending change" marker: handleInput only accepts menu taps while
	 * nextState == -1, and setNextOnConfirm(..., -1) means return to the menu.
	 */
	private static final int STATE_MAIN = -1;
	private static final int STATE_ENTER = 0;
	private static final int STATE_STATUS = 1; // 餌をあげる
	private static final int STATE_TRAINING = 2; // ペットの訓練
	private static final int STATE_FORGOT = 3; // ペットが忘れたわざ
	private static final int STATE_PUT_OUT = 4; // 小屋からペットを出す
	/**
	 * List confirmation computes the next state as list state + 1, so 5 + 1 = 6 (STATE_PUT_IN, the
	 * exchange dialog) and 7 + 1 = 8 (the unnamed put-in dialog state); 9, 10 and 11 are the
	 * unnamed "cannot" message states, so renumbering these breaks both flows.
	 */
	private static final int STATE_PUT_OUT_CAHNGE = 5; // 交換するペットを選択
	private static final int STATE_PUT_IN_CHANGE = 7; // 入れるペットを選択
	private static final int STATE_PUT_IN = 6;
	private static final int STATE_EXIT = 20; // 小屋からでる
	private static final int STATE_EXIT_DIALOG = 21;
	private static final int STATE_BACK_TOWN = 22;
	private static final int STATE_BACK_ISLAND = 23;
	private static final int STATE_MESSAGE_EXIT = 24;
	private static final int STATE_EXCHANGE_EXIT = 25;
	private static final int STATE_MESSAGE_ENTER = 27;
	private static final int STATE_EXCHANGE_ENTER = 28;
	private static final int STATE_EXCHANGE_SET = 29;
	private static final int STATE_PUT_IN_STORAGE_DIALOG = 30;
	private static final int STATE_PUT_IN_STORAGE_FULL = 31;
	private static final int STATE_PUT_IN_STORAGE_OK = 32;
	private static final int STATE_PUT_IN_MOVIE = 33;
	private static final int STATE_PUT_IN_STORAGE = 34; // 保管所へあづける処理中
	private static final int STATE_PUT_OUT_STORAGE = 35; // 保管所からだす
	private static final int STATE_PUT_OUT_STORAGE_DIALOG = 36; // 保管所からだす：だすメッセージ
	private static final int STATE_PUT_OUT_STORAGE_PULL = 37; // 保管所からだす：通信待ち
	private static final int STATE_NAME_PET = 38;
	/**
	 * Index 0 is the menu; index 1 is shared by the pet list (frame 5 in scroll mode, else frame
	 * 1), the storage frame (2), the ticket panel (3) and the drop button (4), so any code that
	 * switches its frame must switch it back.
	 */
	private static final String SCREEN_FILES[] = {
			"/ui/island/island_pet_house_menu.dat",
			"/ui/island/island_pet_house_sub.dat" }; // UI のファイル名
	private static final String PARTS_FILES[] = { "/ui/parts01.dat",
			"/ui/parts_icon01.dat", "/ui/parts02.dat" };

	/**
	 * Resolved once when the class loads; handleInput matches menu taps by reference (txt ==
	 * STAUS_ST), so menuItems must hold these exact String objects.
	 */
	private static final String STAUS_ST = ISFramework
			.getString("pet_house_status");
	private static final String FEED_ST = ISFramework
			.getString("isl_pet_menu_food");
	private static final String TRAINING_ST = ISFramework
			.getString("pet_house_training");
	private static final String FORGOT_ST = ISFramework
			.getString("isl_pet_menu_forgot");
	private static final String PUT_OUT_ST = ISFramework
			.getString("pet_house_put_out");
	private static final String EXCHANGE_OUT_ST = ISFramework
			.getString("exchange");
	private static final String PUT_IN_ST = ISFramework
			.getString("pet_house_put_in");
	private static final String BACK_ST = ISFramework.getString("back");
	private static final String PUT_IN_STORAGE_ST = ISFramework
			.getString("pet_house_put_storage");
	private static final String OUT_STORAGE_ST = ISFramework
			.getString("pet_house_out_storage");
	private static final String NAME_PET_ST = ISFramework
			.getString("pet_house_naming");
	private int state; // 現在の状態
	private int nextState; // 次の状態
	/**
	 * Frame SCREEN_FILES[0] is currently on; step() copies menuFrame here and calls gotoFrame only
	 * when they differ, and frame 1 hides the menu labels and blocks menu taps.
	 */
	private int currentFrame;
	private int menuFrame; // 現在のメニューフレーム
	/**
	 * Frame chosen by the last buildMenuItems(); requestRefresh() returns the menu to it.
	 */
	private int defaultMenuFrame;
	private boolean showingList; // ペットリストを表示
	private PetStatusPanel homeController = null;
	private PetFeedScreen statusController = null;
	private IslandPetTraining trainingController = null; // ペット訓練
	private PetFoodWindow forgotController = null; // ペットが忘れた技
	private PetDialog dialogs; // ダイアログ処理
	private PetHatchNaming depositController = null;

	private IslandPetStorageScreen subScreen = null;
	/**
	 * Font sizes taken from part heights (index 3 minus index 1): menu labels, list title, list
	 * rows.
	 */
	private int[] textWidths;
	private String[] menuItems;
	/**
	 * Seven slots, matched to button_str0..6 and button_hit<j>, so menuItems may hold at most
	 * seven entries.
	 */
	private int[][] buttonPositions;
	private int[] menuPosition;
	private int[] titlePosition;
	/**
	 * Six fixed rows used when the list does not scroll.
	 */
	private int[][] lvPositions;
	private int[][] petPositions;
	private int[] dropPosition;
	private PetManager gameState = PetManager.getInstance();
	private PetHouse playerData = PetHouse.getInstance();
	/**
	 * Snapshot of playerData.getPet(), taken on load and each time the menu is re-entered; null
	 * means no pet is out and selects the short menu.
	 */
	private PetActor selectedPet;
	/**
	 * Index into findPetsInHouse(), or -1 when no row is picked; showPutInDialog,
	 * showExchangeDialog and the exchange states read it without a range check.
	 */
	private int selectedIndex;
	/**
	 * Static, so a request from anywhere reaches the live screen on its next step(); load() clears
	 * it so a request made before loading is dropped.
	 */
	private static boolean refreshRequested = false;
	/**
	 * Camera that step() re-aims every frame from the current state.
	 */
	private CameraControl.Camera fontStyle = CameraControl.getMode();
	/**
	 * Copy of the island's area bounds taken before load() overwrites them, handed out by
	 * getSavedColors() so a caller can put them back.
	 */
	private int[] savedColors = null;

	private String scrollFile = "/ui/island/island_pet_house_scroll.dat";
	private ScrollPanel itemScroll;
	private int comTimeout = 0; // 通信のタイムアウトを判定

	private void showOkDialog(String[] message) {
		// Result 0 from dialogs is the first button, which is why setNextOnConfirm treats 0 as
		// yes.
		dialogs.showMessage(message, ISFramework.getString("ok"));
	}

	private void showYesNoDialog(String[] message) {
		dialogs.show(message, ISFramework.getString("yes"),
				ISFramework.getString("no"));
	}

	// ペット小屋表示時の背景
	private void drawPetHouseFrame() {
		// Frame 2 draws the storage backdrop with money and count; frame 3 adds the ticket panel
		// only while subScreen reports an import.
		NativeUImanager.gotoFrame(SCREEN_FILES[1], 2);
		NativeUImanager.drawSsaOne(SCREEN_FILES[1]);

		subScreen.drawMoneyAndCount();
		if (subScreen.isImporting()) {
			NativeUImanager.gotoFrame(SCREEN_FILES[1], 3);
			NativeUImanager.drawSsaOne(SCREEN_FILES[1]);
			subScreen.drawTicketInfo();
		}
		subScreen.endDraw();

		// Restores the list frame so later list drawing and hit tests on the shared file use the
		// right layout.
		if (GameConfig.scrollListMode == 1) {
			NativeUImanager.gotoFrame(SCREEN_FILES[1], 5);
		} else {
			NativeUImanager.gotoFrame(SCREEN_FILES[1], 1);
		}
	}

	// ペット投げる表示
	private void drawDropPet() {
		// Frame 4 is the frame load() read dropPosition from, so the label lands on the drop
		// button.
		NativeUImanager.gotoFrame(SCREEN_FILES[1], 4);
		NativeUImanager.drawSsaOne(SCREEN_FILES[1]);
		GlTextRenderer.drawText(ISFramework.getString("pet_house_drop"),
				dropPosition[0], dropPosition[1]);
	}

	private void setNextOnConfirm(int nextOnYes, int nextOnNo) {
		// Does nothing until the dialog finishes, so the state stays put and is polled again next
		// frame.
		if (dialogs.isFinished()) {
			if (dialogs.getResult() == 0) {
				nextState = nextOnYes;
			} else {
				nextState = nextOnNo;
			}
		}
	}

	private boolean isPetReady() {
		// 20 is the PetFeedScreen state in which the drop button is shown and dragging is
		// accepted.
		return state == STATE_STATUS
				&& statusController != null
				&& statusController.getState() == 20;
	}

	private void handleMoveInput() {
		// Skips input on a frame that already has a transition pending, or when the feed screen is
		// not in its ready state.
		if (nextState != state
				|| statusController.getState() != 20) {
			return;
		}

		// Scans up to 15 touch slots and takes only the first MOVE as the drag target.
		for (int i = 0; i < 15; i++) {
			if (TouchInput.getAction(i) == TouchInput.Action.MOVE) {
				TouchPoint point = TouchInput.getPoint(i);
				statusController.setTargetPosition(point);
				break;
			}
		}

		// updateTouchParts returns a count of entries in touchNames laid out as name, phase pairs,
		// hence the step of 2.
		int partCount = NativeUImanager.updateTouchParts(SCREEN_FILES[1]);
		for (int i = 0; i < partCount; i += 2) {
			String action = NativeUImanager.touchNames[i];
			String phase = NativeUImanager.touchNames[i + 1];
			if (phase.equals("DOWN")) {
				if (action.equals("button_hit1")) {
					// Marks the pet active; the menu back button is ignored while it is set, and
					// leaving STATE_STATUS clears it.
					playerData.setActive(true);
					ISFramework.moveToPart(i);
					ISFramework.vibrate(100L);
					statusController.startFeedAnimation();
				}
			}
		}
	}

	private boolean handleDepositInput() {
		if (!subScreen.isImporting()) {
			return false;
		}
		// Hit-tests on the ticket frame (3), where drawPetHouseFrame draws the ticket button, then
		// both exits put the list frame back.
		NativeUImanager.gotoFrame(SCREEN_FILES[1], 3);

		int partCount = NativeUImanager.updateTouchParts(SCREEN_FILES[1]);
		for (int i = 0; i < partCount; i += 2) {
			String action = NativeUImanager.touchNames[i];
			String phase = NativeUImanager.touchNames[i + 1];
			if (phase.equals("DOWN")) {
				if (action.equals("button_hit1")) {
					ISFramework.moveToPart(i);
					String[] message = {
							selectedPet.getName(),
							ISFramework
									.getString("island_is_pet_deposit"),
							ISFramework.getString("ticket_one_use") };
					dialogs.show(message,
							ISFramework.getString("yes"),
							ISFramework.getString("no"));
					// The yes/no answer is read by the STATE_PUT_IN_STORAGE_OK case in step().
					nextState = STATE_PUT_IN_STORAGE_OK;

					if (GameConfig.scrollListMode == 1) {
						NativeUImanager.gotoFrame(SCREEN_FILES[1], 5);
					} else {
						NativeUImanager.gotoFrame(SCREEN_FILES[1], 1);
					}
					subScreen.endDialog();

					// true tells handleInput to stop, so this tap does not also reach the menu.
					return true;
				}
			}
		}

		if (GameConfig.scrollListMode == 1) {
			NativeUImanager.gotoFrame(SCREEN_FILES[1], 5);
		} else {
			NativeUImanager.gotoFrame(SCREEN_FILES[1], 1);
		}
		return false;
	}

	// データまたはUIを再ロード
	public static void requestRefresh() {
		refreshRequested = true;
	}

	// 通信のタイムアウトを判定
	private int pollComResult() {
		// A value of 0 or less means no wait is running, so a new 30-second window opens; the
		// timeout path leaves it at or below 0, so the next call re-arms.
		if (comTimeout <= 0) {
			comTimeout = 30000; // 30000ミリ秒 ＝ 30秒
		}
		// State 1 is read as still waiting: time drains by the frame delta, so with a delta of 16
		// each frame the 30000 budget runs out after 1875 polls and the call reports failure.
		if (NativeConnection.getPetHouseComState() == 1) {
			comTimeout -= FrameTimer.getFrameDelta();
			if (comTimeout <= 0) {
				dialogs.dismiss();
				dialogs.showMessage(ISFramework.getStringArray("island_miss_com"), ISFramework.getString("isnalnd_ok"));
	            NativeConnection.resetPetHouseComState();
	            if (ReportConfig.getReleaseMode() == 1) {
	            	Log.e("TEST", "通信がタイムアウトしました。@WaitStorageIn");
				}
	            nextState = STATE_MAIN;
	            return 1;
			}
		} else if (NativeConnection.getPetHouseComState() == 2) {
   		 	dialogs.dismiss();
   		 	dialogs.showMessage(ISFramework.getStringArray("island_miss_com"), ISFramework.getString("isnalnd_ok"));
            NativeConnection.resetPetHouseComState();
            if (ReportConfig.getReleaseMode() == 1) {
    			Log.e("TEST", "通信が失敗しました" + "@" + "WaitStorageIn");
    		}
   		 	nextState = STATE_MAIN;
   		 	comTimeout = 0;
   		 	return 1;
		} else {
			PetActor pet = PetManager.getInstance()
					.loadPetFromStatus();
			if (pet != null) {
				PetHouse.getInstance().setActivePet(pet);
				comTimeout = 0;
				return 0;
			} else {
				if (ReportConfig.getReleaseMode() == 1) {
					Log.e("TEST", "Pet Is Null");
				}
			}
		}
		// -1 means keep waiting; callers act only on 0 (success) and 1 (failure).
		return -1;
	}

	private void drawPetList() {
		int x, y;
		// Rows are drawn from the house list so a row index matches selectedIndex and the list
		// used by the confirm states.
		List list = playerData.findPetsInHouse();
		itemScroll.getPartBounds();
		int[] viewRect = itemScroll.getViewBounds();
		int scroll = itemScroll.getScrollOffset();
		int unit = itemScroll.getItemSize();
		int max = list.size();

		// リストが表示ページより長い場合、スクロールする
		int start = itemScroll.getScrollIndex();
		// Draws at most seven rows starting from the scroll index, clamped to the list size.
		int end = Math.min(start + 7, max);

		GlTextRenderer.setupViewportRect(viewRect);
		NativeUImanager.gotoFrame(scrollFile, 1);

		int[] buff = NativeUImanager.getPartsPosition(scrollFile,
					"pet_str");
		GlTextRenderer.setFontSize(buff[3] - buff[1]);
		for (int i = start; i < end; i++) {
			if (selectedIndex == i) {
				GlTextRenderer.setTextColor(0xFFFFFFFF);
			} else {
				GlTextRenderer.setTextColor(0xFF9C9494);
			}
			// Converts the row offset to UI units; with unit 80, scroll 120, i = 2 and scale 2 the
			// row sits at (160 - 120) / 2 = 20.
			y = (int) ((i*unit - scroll) / GlTextRenderer.getScreenInfo().getScale());
			NativeUImanager.setPosition(scrollFile, 0, y);
			NativeUImanager.drawSsaOne(scrollFile);

			// Part positions are read again for every row after setPosition, giving each row's
			// text its own coordinates.
			buff = NativeUImanager.getPartsPosition(scrollFile,
						"lv_str");
			x = buff[0];
			y = buff[1];
			GlTextRenderer.drawText(String.format("Lv %d", ((PetActor) list.get(i))
					.getVit()), x, y);

			buff = NativeUImanager.getPartsPosition(scrollFile,
						"pet_str");
			x = buff[0];
			y = buff[1];
			GlTextRenderer.drawText(((PetActor) list.get(i)).getName(), x, y);
		}

		// Resets the shared scroll sprite and the text viewport set by setupViewportRect so later
		// drawing is not offset or clipped.
		NativeUImanager.setPosition(scrollFile, 0, 0);
		GlTextRenderer.refreshLayout();
	}

	// 破棄
	public void dispose() {
		// Each controller is released only if it was created; subScreen in particular stays null
		// until a storage flow starts.
		NativeUImanager.deleteSsaFile(SCREEN_FILES[1]);
		NativeUImanager.deleteSsaFile(SCREEN_FILES[0]);
		if (homeController != null) {
			homeController.dispose();
		}
		if (statusController != null) {
			statusController.unload();
		}
		if (trainingController != null) {
			trainingController.unloadResources();
		}
		if (forgotController != null) {
			forgotController.unload();
		}
		if (subScreen != null) {
			subScreen.deleteAnimFiles();
		}
	}

	// ペット画面表示
	public void draw() {
		GlTextRenderer.setTextColor(0xFFFFFFFF);
		GlTextRenderer.setFontSize(textWidths[0]);

		// The menu is hidden while playerData's state is in 50..53, the range the exit and deposit
		// flows use for their transition; access mode 2 also hides the menu sprite.
		if (state == STATE_MAIN &&
				(playerData.getState() < 50 || playerData.getState() > 53)) {
			if (NativeConnection.getHouseAccessMode() != 2) {
				NativeUImanager.drawSsaOne(SCREEN_FILES[0]);
			}
			// Frame 1 is the "no menu" frame, so no labels are drawn.
			if (currentFrame != 1) {
				for (int i = 0; i < menuItems.length; i++) {
					GlTextRenderer.setTextColor(0xFFFFFFFF);
					if (menuItems[i] == "???") {
						GlTextRenderer.setTextColor(0xFF9C9494);
					}
					GlTextRenderer.drawText(menuItems[i], buttonPositions[i][0],
							buttonPositions[i][1]);
				}
			}
		}
		GlTextRenderer.drawText(BACK_ST, menuPosition[0], menuPosition[1]);

		// showingList is true only in the two pick-a-pet states, because step() clears it every
		// frame and sets it only there.
		if (showingList) {
			// リスト
			NativeUImanager.drawSsaOne(SCREEN_FILES[1]);

			GlTextRenderer.setFontSize(textWidths[1]);
			int x, y;
			String title = "";
			// Other list states get an empty title.
			switch (state) {
			case STATE_PUT_IN_CHANGE:
				title = ISFramework
						.getString("pet_house_select_pet_put_in");
				break;

			case STATE_PUT_OUT_CAHNGE:
				title = ISFramework
						.getString("pet_house_select_pet_exchange");
				break;

			default:
				break;
			}
			GlTextRenderer.drawTextCentered(title, titlePosition[0], titlePosition[1]);

			GlTextRenderer.setFontSize(textWidths[2]);
			if (GameConfig.scrollListMode == 1) {
				drawPetList();
			} else {
				List list = playerData.findPetsInHouse();
				// Rows are read under the list's lock; the fixed layout shows at most six pets.
				synchronized (list) {
					for (int i = 0; i < list.size() && i < 6; i++) {
						PetActor pet = (PetActor) list.get(i);
						if (selectedIndex == i) {
							GlTextRenderer.setTextColor(0xFFFFFFFF);
						} else {
							GlTextRenderer.setTextColor(0xFF9C9494);
						}

						String text = String.format("Lv %d", pet.getVit());
						x = lvPositions[i][0];
						y = lvPositions[i][1];
						GlTextRenderer.drawText(text, x, y);

						text = String.format("%s", pet.getName());
						x = petPositions[i][0];
						y = petPositions[i][1];
						GlTextRenderer.drawText(text, x, y);
					}
				}
			}
		}

		// ペットを放つ
		if (isPetReady()) {
			drawDropPet();
		}

		GlTextRenderer.setTextColor(0xFFFFFFFF);
		// Each sub-state draws its own controller on top; the dialog is drawn last so it stays in
		// front.
		switch (state) {
		case STATE_ENTER:
			homeController.draw();
			break;

		case STATE_STATUS:
			statusController.draw();
			break;

		case STATE_TRAINING:
			trainingController.render();
			break;

		// 忘れた技
		case STATE_FORGOT:
			forgotController.draw();
			break;

		case STATE_PUT_OUT_STORAGE:
			subScreen.drawScreen();
			break;

		case STATE_NAME_PET:
			depositController.close();
			break;

		// 小屋
		case STATE_PUT_IN_STORAGE_DIALOG:
		case STATE_PUT_IN_STORAGE_FULL:
		case STATE_PUT_IN_STORAGE_OK:
			drawPetHouseFrame();
			break;

		default:
			break;
		}

		dialogs.draw();
	}

	/**
	 * Only the feed screen has an overlay; in any other state this does nothing.
	 */
	public void refreshStatus() {
		if (state != STATE_STATUS) {
			return;
		}
		statusController.drawOverlay();
	}

	public void showExitDialog() {
		showYesNoDialog(ISFramework.getStringArray("pet_house_exit"));
	}

	public void buildMenuItems() {
		// Mode 1 gives the full menu, mode 3 status only, and mode 2 frame 1 (no menu); other
		// modes keep the previous menuFrame and menuItems.
		int gameState = NativeConnection.getHouseAccessMode();
		if (selectedPet == null) {
			if (gameState == 1) {
				menuItems = new String[] { PUT_IN_ST, OUT_STORAGE_ST };
				menuFrame = 3;
			} else {
				// menuItems is not replaced here, so it keeps its previous contents while frame 1
				// hides and disables them.
				menuFrame = 1;
			}
		} else {
			if (gameState == 1) {
				MapObjectBase model = playerData.getHouseModel();
				// An unnamed pet gets the naming entry and no feed or training entries.
				if (selectedPet.getName().equals("")) {
					menuItems = new String[] { STAUS_ST, NAME_PET_ST, FORGOT_ST,
							PUT_OUT_ST, EXCHANGE_OUT_ST, PUT_IN_STORAGE_ST };
					menuFrame = 4;
				} else {
					// The training entry appears only when the house model's action id is 52; that
					// layout has seven items and uses frame 5.
					if (model.getActionId() == 52) {
						menuItems = new String[] { STAUS_ST, FEED_ST,
								TRAINING_ST, FORGOT_ST, PUT_OUT_ST,
								EXCHANGE_OUT_ST, PUT_IN_STORAGE_ST };
						menuFrame = 5;
					} else {
						menuItems = new String[] { STAUS_ST, FEED_ST,
								FORGOT_ST, PUT_OUT_ST, EXCHANGE_OUT_ST,
								PUT_IN_STORAGE_ST };
						menuFrame = 4;
					}
				}
			} else if (gameState == 3) {
				menuItems = new String[] { STAUS_ST };
				menuFrame = 2;
			} else if (gameState == 2) {
				menuFrame = 1;
			}
		}
		// Saved so requestRefresh() can return to the same menu layout.
		defaultMenuFrame = menuFrame;
	}

	// 初期化
	public void load() {
		String path = ReportConfig.basePath;
		NativeUImanager.loadSsaFileB(path, SCREEN_FILES[0], PARTS_FILES[0], 1.0F);
		NativeUImanager.AddBmpFile(path, SCREEN_FILES[0], PARTS_FILES[1]);
		// Button positions are read while the menu file is on frame 5; it goes back to frame 1 at
		// the end of load().
		NativeUImanager.gotoFrame(SCREEN_FILES[0], 5);
		NativeUImanager.loadSsaFileB(path, SCREEN_FILES[1], PARTS_FILES[0], 1.0F);
		NativeUImanager.AddBmpFile(path, SCREEN_FILES[1], PARTS_FILES[1]);
		if (GameConfig.scrollListMode == 1) {
			NativeUImanager.gotoFrame(SCREEN_FILES[1], 5);
		} else {
			NativeUImanager.gotoFrame(SCREEN_FILES[1], 1);
		}

		// ボタンの座標
		buttonPositions = new int[7][4];
		for (int i = 0; i < 7; i++) {
			buttonPositions[i] = NativeUImanager.getPartsPosition(SCREEN_FILES[0],
					"button_str" + i);
		}
		menuPosition = NativeUImanager.getPartsPosition(SCREEN_FILES[0], "menu_str");

		// ペット名表示文字の座標
		lvPositions = new int[6][4];
		petPositions = new int[6][4];
		for (int i = 0; i < 6; i++) {
			lvPositions[i] = NativeUImanager.getPartsPosition(SCREEN_FILES[1],
					"lv_str" + i);
			petPositions[i] = NativeUImanager.getPartsPosition(SCREEN_FILES[1],
					"pet_str" + i);
		}
		titlePosition = NativeUImanager.getPartsPosition(SCREEN_FILES[1],
				"pet_title_center");
		textWidths = new int[3];
		// Heights become font sizes, for example a label from y 100 to 124 gives size 24.
		textWidths[0] = buttonPositions[0][3] - buttonPositions[0][1];
		textWidths[1] = titlePosition[3] - titlePosition[1];
		textWidths[2] = lvPositions[0][3] - lvPositions[0][1];

		// Points the camera at the house entrance, the same view step() keeps for most states.
		fontStyle.setViewMode(10, -1);
		fontStyle.startSmoothMove(PetHouse.getInstance().getEntranceWorldPos(), 1);
		selectedPet = playerData.getPet();
		selectedIndex = -1;
		showingList = false;
		refreshRequested = false;

		// Read on frame 4 so the drop label matches where drawDropPet draws it.
		NativeUImanager.gotoFrame(SCREEN_FILES[1], 4);
		dropPosition = new int[4];
		dropPosition = NativeUImanager.getPartsPosition(SCREEN_FILES[1],
				"button_str1");
		if (GameConfig.scrollListMode == 1) {
			NativeUImanager.gotoFrame(SCREEN_FILES[1], 5);
			itemScroll = new ScrollPanel();
			itemScroll.setup(SCREEN_FILES[1], "item_scroll_hit",
					"item_scroll_viewport", "item_scroll_singlesize",
					"item_scroll_bar", "item_scroll_bar_holder",
					"item_scroll_bar_holder_hit");
			// Six visible rows; selection fires on touch up.
			itemScroll.setSelectMode(6, ScrollPanel.SelectMode.TOUCH_UP);
			NativeUImanager.loadSsaFileB(path, scrollFile, PARTS_FILES[0], 2.0F);
			NativeUImanager.AddBmpFile(path, scrollFile, PARTS_FILES[1]);
			NativeUImanager.AddBmpFile(path, scrollFile, PARTS_FILES[2]);
			NativeUImanager.gotoFrame(scrollFile, 1);
		} else {
			NativeUImanager.gotoFrame(SCREEN_FILES[1], 1);
		}

		// Everything starts in the menu with no pending change and frame 1 until buildMenuItems
		// picks the real frame, which step() then applies.
		state = STATE_MAIN;
		nextState = STATE_MAIN;
		currentFrame = 1;
		menuFrame = 1;
		NativeUImanager.gotoFrame(SCREEN_FILES[0], 1);
		dialogs = new PetDialog();
		dialogs.init();
		buildMenuItems();
		// The current bounds are cloned before being overwritten so they can be handed back.
		savedColors = IslandManager.getInstance().getAreaBounds().clone();
		IslandManager.getInstance().setAreaBounds(41, 28, 24, 255);
	}

	public void showPutInDialog() {
		// Requires a valid selectedIndex; the put-in list sets one before confirming, and a null
		// pet shows "???".
		PetActor pet = (PetActor) playerData.findPetsInHouse().get(
				selectedIndex);
		String name = "???";
		if (pet != null) {
			name = pet.getName();
		}
		showYesNoDialog(new String[] {
				String.format(ISFramework.getString("pet_house_pet_name"), name),
				ISFramework.getString("pet_house_doyou_put_in") });
	}

	public void showCantPutInDialog() {
		showOkDialog(ISFramework.getStringArray("pet_house_cant_put_in"));
	}

	public void showPutOutDialog() {
		String name = "???";
		if (selectedPet != null) {
			name = selectedPet.getName();
		}
		showYesNoDialog(new String[] {
				String.format(ISFramework.getString("pet_house_pet_name"), name),
				ISFramework.getString("pet_house_doyou_put_out") });
	}

	public void showCantPutOutDialog() {
		showOkDialog(ISFramework.getStringArray("pet_house_cant_put_out"));
	}

	public void showExchangeDialog() {
		// Names the pet going in (the house entry at selectedIndex) and the one coming out
		// (selectedPet) in a three-line prompt.
		PetActor inHouse = (PetActor) playerData.findPetsInHouse()
				.get(selectedIndex);
		PetActor inHand = selectedPet;
		String inHandName = "???";
		if (inHand != null) {
			inHandName = inHand.getName();
		}
		String inHouseName = "???";
		if (inHouse != null) {
			inHouseName = inHouse.getName();
		}
		showYesNoDialog(new String[] {
				String.format(
						ISFramework.getString("pet_house_doyou_exchange"),
						inHandName),
				String.format(
						ISFramework.getString("pet_house_doyou_exchange2"),
						inHouseName),
				ISFramework.getString("pet_house_doyou_exchange3") });
	}

	public void showCantExchangeDialog() {
		showOkDialog(ISFramework.getStringArray("pet_house_cant_exchange"));
	}

	// 更新
	public void step() {
		// A refresh only sets the target and menu frame and skips the rest of this step, so the
		// return to the menu is applied on the next call.
		if (refreshRequested) {
			nextState = STATE_MAIN;
			NativeUImanager.gotoFrame(SCREEN_FILES[0], defaultMenuFrame);
			refreshRequested = false;
			return;
		}
		dialogs.update();
		// While not loading, the camera follows the state every frame: close to the pet for the
		// status panel, unchanged during feeding, and back to the entrance otherwise.
		if (!playerData.isLoadingState()) {
			switch (state) {
			case STATE_ENTER:
				fontStyle.startSmoothMove(PetHouse.getInstance()
						.getPetWorldPos(), 2);
				fontStyle.adjustZoom(-1.0F);
				break;

			case STATE_STATUS:
				break;

			default:
				fontStyle.setViewMode(10, -1);
				fontStyle.startSmoothMove(PetHouse.getInstance()
						.getEntranceWorldPos(), 11);
				fontStyle.adjustZoom(1.0F);
				break;
			}
		}

		// Cleared every frame so the list shows only while the pick-a-pet states set it again.
		showingList = false;

		switch (state) {
		case STATE_ENTER:
			homeController.tick();
			fontStyle.setViewMode(11, -1);
			break;

		case STATE_STATUS:
			switch (statusController.update()) {
			// Closing or releasing the pet hands control to PetMenuScreen rather than changing
			// this screen's state.
			case STATE_CLOSE:
				PetMenuScreen.setNextState(1);
				break;

			case STATE_FARWELL:
				// 別れ
				PetManager.getInstance().setNetState(3);
				IslandDetailScreen.setPendingMode(0);
				PetMenuScreen.setNextState(8);
				break;

			default:
				break;
			}
			break;

		case STATE_TRAINING:
			trainingController.update();
			break;

		case STATE_FORGOT:
			forgotController.update();
			break;

		// ペットを出す
		case STATE_PUT_OUT:
			// Yes leads to the put-out sequence; no returns to the menu.
			setNextOnConfirm(STATE_EXIT_DIALOG, -1);
			break;

		case STATE_PUT_OUT_CAHNGE:
		case STATE_PUT_IN_CHANGE:
			// Stays in the list until a dialog shown from it finishes, then returns to the menu.
			if (dialogs.isShown() && dialogs.isFinished()) {
				nextState = STATE_MAIN;
			} else {
				showingList = true;
			}

			if (GameConfig.scrollListMode == 1) {
				List list = playerData.findPetsInHouse();
				itemScroll.onItemCountChanged(list.size());
			}
			break;

		case STATE_PUT_IN:
			// For the exchange dialog, yes starts the swap and no returns to the exchange list
			// with the selection kept.
			setNextOnConfirm(STATE_MESSAGE_EXIT, STATE_PUT_OUT_CAHNGE);
			break;

		// Put-in dialog (7 + 1): yes moves the house pet out; no returns to the put-in list.
		case 8:
			setNextOnConfirm(STATE_MESSAGE_ENTER, STATE_PUT_IN_CHANGE);
			break;

		// The "cannot" message states wait for their OK dialog to close.
		case 9:
		case 10:
		case 11:
			if (!dialogs.isShown()) {
				nextState = STATE_MAIN;
			}
			break;

		case STATE_EXIT:
			if (dialogs.isFinished()) {
				if (dialogs.getResult() == 0) {
					// Setting state directly leaves nextState equal to it, so the transition block
					// below skips MAIN's entry actions on this frame.
					state = STATE_MAIN;
					nextState = STATE_MAIN;
					playerData.setState(100);
				} else {
					nextState = STATE_MAIN;
				}
			}
			break;

		// 50 was set on entry; the flow waits for playerData to report 52 before the server step.
		case STATE_EXIT_DIALOG:
			if (playerData.getState() == 52) {
				nextState = STATE_BACK_TOWN;
			}
			break;

		case STATE_BACK_TOWN:
			nextState = STATE_BACK_ISLAND;
			break;

		// pollConnection: -1 waiting, 1 failure, anything else success; on success the pet is
		// detached and released.
		case STATE_BACK_ISLAND: {
			int comState = playerData.pollConnection();
			if (comState != -1) {
				if (comState == 1) {
					dialogs.dismiss();
					showOkDialog(ISFramework.getStringArray("island_miss_com"));
					nextState = STATE_MAIN;
				} else {
					playerData.detachPet();
					playerData.releasePet();
					nextState = STATE_MAIN;
				}
			}
			break;
		}

		// Same wait-for-52 handshake as put-out, this time for the exchange.
		case STATE_MESSAGE_EXIT:
			if (playerData.getState() == 52) {
				nextState = STATE_EXCHANGE_EXIT;
			}
			break;

		case STATE_EXCHANGE_EXIT:
			nextState = STATE_EXCHANGE_SET;
			break;

		// No wait is needed when putting in, because no pet was out.
		case STATE_MESSAGE_ENTER:
			nextState = STATE_EXCHANGE_ENTER;
			break;

		case STATE_EXCHANGE_ENTER:
			nextState = STATE_EXCHANGE_SET;
			break;

		case STATE_EXCHANGE_SET: {
			int comState = playerData.pollConnection();
			if (comState != -1) {
				if (comState == 1) {
					dialogs.dismiss();
					showOkDialog(ISFramework.getStringArray("island_miss_com"));
					nextState = STATE_MAIN;
				} else {
					// On success the chosen house pet becomes the active one; selectedIndex
					// survives because the exit actions for 6 and 8 keep it.
					playerData.setActivePet((PetActor) PetHouse.getInstance()
							.findPetsInHouse().get(selectedIndex));
					nextState = STATE_MAIN;
				}
			}
			break;
		}

		// 0 from the storage dialog means confirm; deposit money is checked again before the movie
		// starts.
		case STATE_PUT_IN_STORAGE_DIALOG:
			subScreen.beginFrame();
			if (subScreen.isDialogActive()) {
				if (subScreen.getDialogResult() == 0) {
					if (!subScreen.checkDepositMoney()) {
						nextState = STATE_PUT_IN_STORAGE_FULL;
					} else {
						nextState = STATE_PUT_IN_MOVIE;
					}
				} else {
					nextState = STATE_MAIN;
				}
			}
			break;

		case STATE_PUT_IN_STORAGE_FULL:
			subScreen.beginFrame();
			if (!subScreen.isDialogShown()) {
				nextState = STATE_MAIN;
			}
			break;

		// Yes spends a ticket and goes straight to the movie; no returns to the storage dialog.
		case STATE_PUT_IN_STORAGE_OK:
			if (dialogs.isFinished()) {
				if (dialogs.getResult() == 0) {
					subScreen.loadDepositTicket();
					nextState = STATE_PUT_IN_MOVIE;
				} else {
					nextState = STATE_PUT_IN_STORAGE_DIALOG;
				}
			}
			break;

		case STATE_PUT_IN_MOVIE:
			if (playerData.getState() == 52) {
				nextState = STATE_PUT_IN_STORAGE;
			}
			break;

		// depositPet returns 0 on success and a positive value on failure; negative keeps polling.
		case STATE_PUT_IN_STORAGE: {
			int result = subScreen.depositPet();
			if (result == 0) {
				// The island index is read before releasePet() runs, so removePet does not depend
				// on what getPet() returns afterwards.
				int ii = PetHouse.getInstance().getPet().getIslandIndex();
				playerData.releasePet();
				PetManager.getInstance().removePet(ii);
				IslandManager2.getInstance().showItemInfo();
				nextState = STATE_MAIN;
			} else if (result > 0) {
				nextState = STATE_PUT_IN_STORAGE_FULL;
			}
			break;
		}

		// Mode 1 with a dialog up means a pet was picked; mode 3 keeps browsing; any other mode
		// leaves storage.
		case STATE_PUT_OUT_STORAGE:
			subScreen.updateAndDraw();
			if (subScreen.getMode() == 1) {
				if (subScreen.isDialogShown()) {
					subScreen.endDialog();

					String[] message = { subScreen.getSelectedPetName(),
							ISFramework
									.getString("island_is_pet_pick_up") };
					dialogs.show(message,
							ISFramework.getString("yes"),
							ISFramework.getString("no"));
					nextState = STATE_PUT_OUT_STORAGE_DIALOG;
				}
			} else if (subScreen.getMode() != 3) {
				nextState = STATE_MAIN;
			}
			break;

		case STATE_PUT_OUT_STORAGE_DIALOG:
			if (dialogs.isFinished()) {
				if (dialogs.getResult() == 0) {
					NativeConnection.PickUpStragePetToHut(
							PetHouse.getInstance().getPlayerState().getGroupId(),
							subScreen.getSelectedPetId());
					nextState = STATE_PUT_OUT_STORAGE_PULL;
				} else {
					// Answering no re-enters STATE_PUT_OUT_STORAGE, whose entry action rebuilds
					// subScreen from scratch.
					nextState = STATE_PUT_OUT_STORAGE;
				}
			}
			break;

		case STATE_PUT_OUT_STORAGE_PULL: {
			// pollComResult has already shown the failure message; it is dismissed and shown again
			// here with the OK button.
			int result = pollComResult();
			if (result == 0) {
				nextState = STATE_MAIN; // 成功
			} else if (result == 1) {
				dialogs.dismiss();
				showOkDialog(ISFramework.getStringArray("island_miss_com"));
				nextState = STATE_MAIN; // 失敗
			}
			break;
		}

		case STATE_NAME_PET:
			// Naming ends when the controller's update() returns false.
			if (!depositController.update()) {
				nextState = STATE_MAIN;
			}
			break;

		default:
			break;
		}
		// Exit actions for the old state run first, then entry actions for the new one, then state
		// is assigned; code below sees the new state.
		if (nextState != state) {
			switch (state) {
			case STATE_ENTER:
				fontStyle.resetFrameCount();
				break;

			case STATE_STATUS:
				playerData.setActive(false);
				if (GameConfig.scrollListMode == 1) {
					NativeUImanager.gotoFrame(SCREEN_FILES[1], 5);
				} else {
					NativeUImanager.gotoFrame(SCREEN_FILES[1], 1);
				}
				break;

			case STATE_PUT_IN_CHANGE:
			case STATE_PUT_OUT_CAHNGE:
				// The selection is kept only when moving on to a confirm dialog (6 or 8), since
				// those read selectedIndex.
				if (nextState != 8 && nextState != STATE_PUT_IN) {
					selectedIndex = -1;
				}
				break;

			default:
				break;
			}

			switch (nextState) {
			case STATE_MAIN:
				// Re-reads the held pet so the menu reflects any put-in, put-out, exchange or
				// deposit that just ended.
				selectedPet = playerData.getPet();
				buildMenuItems();
				selectedIndex = -1;
				break;

			case STATE_ENTER:
				menuFrame = 1;
				if (homeController != null) {
					homeController.dispose();
					homeController = null;
				}
				homeController = new PetStatusPanel();
				homeController.load();
				homeController.update();
				fontStyle.setViewMode(11, -1);
				fontStyle.resetFrameCount();
				fontStyle.startSmoothMove(PetHouse.getInstance()
						.getPetWorldPos(), 10);
				break;

			// 餌を与える
			case STATE_STATUS:
				menuFrame = 1;
				if (statusController != null) {
					statusController.unload();
					statusController = null;
				}
				statusController = new PetFeedScreen();
				statusController.load();
				break;

			case STATE_TRAINING:
				menuFrame = 1;
				if (trainingController != null) {
					trainingController.unloadResources();
					trainingController = null;
				}
				trainingController = new IslandPetTraining();
				trainingController.setMode(1);
				trainingController.load();
				break;

			// 忘れた技
			case STATE_FORGOT:
				menuFrame = 1;
				if (forgotController != null) {
					forgotController.unload();
					forgotController = null;
				}
				forgotController = new PetFoodWindow();
				forgotController.open(1);
				break;

			case STATE_PUT_IN:
				showExchangeDialog();
				break;

			// ペットを小屋に入れる
			case 8:
				showPutInDialog();
				break;

			// Put-in sends the chosen house pet's island index to shiftPetHouse; the exchange
			// entry does the same for its chosen pet.
			case STATE_EXCHANGE_ENTER: {
				PetActor inHouse = (PetActor) PetHouse.getInstance()
						.findPetsInHouse().get(selectedIndex);
				playerData.shiftPetHouse(inHouse.getIslandIndex());
				break;
			}

			case STATE_PUT_IN_STORAGE_DIALOG:
				subScreen.setPetName(PetHouse.getInstance().getPet().getName());
				break;

			case STATE_NAME_PET:
				depositController = new PetHatchNaming();
				depositController.start(selectedPet);
				break;

			case STATE_MESSAGE_EXIT:
				playerData.setState(50);
				break;

			case STATE_EXCHANGE_EXIT: {
				PetActor inHouse = (PetActor) PetHouse.getInstance()
						.findPetsInHouse().get(selectedIndex);
				playerData.shiftPetHouse(inHouse.getIslandIndex());
				break;
			}

			case STATE_EXIT:
				showExitDialog();
				break;

			case STATE_EXIT_DIALOG:
				playerData.setState(50);
				break;

			case STATE_BACK_TOWN:
				// 0 is passed as the island index when only putting a pet out.
				playerData.shiftPetHouse(0);
				break;

			case STATE_PUT_IN_MOVIE:
				playerData.setState(50);
				break;

			case STATE_PUT_IN_STORAGE: // ペット預ける処理中
				subScreen.requestDeposit(PetHouse.getInstance().getPet()
						.getIslandIndex());
				break;

			case STATE_PUT_OUT_STORAGE:
				// Any earlier storage screen is released before a new one is created, so no
				// animation files are left over.
				if (subScreen != null) {
					subScreen.deleteAnimFiles();
					subScreen = null;
				}
				subScreen = new IslandPetStorageScreen();
				subScreen.enter();
				subScreen.setCounts(0, 1);
				subScreen.resetPetScroll();
				break;

			default:
				break;
			}
			state = nextState;
		}

		// Applies any menuFrame change made by buildMenuItems or entry actions.
		if (menuFrame != currentFrame) {
			currentFrame = menuFrame;
			NativeUImanager.gotoFrame(SCREEN_FILES[0], currentFrame);
		}

		// The key is consumed either way; it exits from the menu, backs out of the listed states,
		// and is ignored elsewhere so dialogs and network waits are not cut short.
		if (KeyInput.isTapped()) {
			KeyInput.clearTapped();
			if (state == STATE_MAIN) {
				nextState = STATE_EXIT;
			} else {
				switch (state) {
				case STATE_ENTER:
				case STATE_STATUS:
				case STATE_TRAINING:
				case STATE_PUT_OUT_CAHNGE:
				case STATE_PUT_IN_CHANGE:
				case STATE_PUT_OUT_STORAGE:
					nextState = STATE_MAIN;
					break;
				}
			}
		}
	}

	// タッチ処理
	public void handleInput() {
		// No input while loading or while playerData's state is in 50..53.
		if (playerData.isLoadingState() || playerData.getState() >= 50 && playerData.getState() <= 53) {
			return;
		}
		// An open dialog takes every touch.
		if (dialogs.isShown()) {
			dialogs.processTouch();
			return;
		}

		switch(state) {
		case STATE_ENTER:
			homeController.handleInput();
			break;

		case STATE_STATUS:
			statusController.handleInput();
			break;

		case STATE_TRAINING:
			trainingController.handleInput();
			break;

		// おぼえた技
		case STATE_FORGOT:
			forgotController.handleInput();
			break;

		case STATE_NAME_PET:
			// Touches go on to the menu only during the naming input phase.
			depositController.dismissDialog();
			if (!depositController.isInputPhase()) {
				return;
			}
			break;

		case STATE_PUT_IN_STORAGE_DIALOG:
			// A ticket-button tap stops here; an open storage dialog also keeps the touch.
			if (handleDepositInput()) {
				return;
			}
			if (subScreen.isDialogShown()) {
				subScreen.handleBackPress();
				return;
			}
			break;

		case STATE_PUT_IN_STORAGE_FULL:
		case STATE_PUT_IN_STORAGE:
			if (subScreen.isDialogShown()) {
				subScreen.handleBackPress();
				return;
			}
			break;

		case STATE_PUT_OUT_STORAGE:
			subScreen.updateScreen();
			break;

		default:
			break;
		}

		// The menu file is hit-tested in every state, so the back button works throughout.
		int partCount = NativeUImanager.updateTouchParts(SCREEN_FILES[0]);
		for (int i = 0; i < partCount; i += 2) {
			String action = NativeUImanager.touchNames[i];
			String phase = NativeUImanager.touchNames[i + 1];
			if (phase.equals("DOWN")) {
				// メニュー
				if (state == STATE_MAIN && nextState == -1
						&& currentFrame != 1) {
					// Menu taps count only in the menu with no pending change and labels visible;
					// index j ties button_hit<j> to menuItems[j], and each branch returns so one
					// tap makes at most one choice.
					for (int j = 0; j < menuItems.length; j++) {
						if (!action.equals("button_hit" + j)) {
							continue;
						}
						String txt = menuItems[j];
						if (txt != "???"
								&& NativeConnection.getHouseAccessMode() != 2) {
							ISFramework.moveToPart(i);
							if (txt == STAUS_ST) {
								// ステータス
								nextState = 0;
								return;
							} else if (txt == FEED_ST) {
								// えさをあげる
								nextState = 1;
								return;
							} else if (txt == TRAINING_ST) {
								// 訓練
								nextState = 2;
								return;
							} else if (txt == FORGOT_ST) {
								// 忘れた技
								nextState = 3;
								return;
							} else if (txt == BACK_ST) {
								// 戻る
								nextState = 20;
								return;
							} else if (txt == PUT_IN_ST) {
								// An empty house shows a message and parks in state 10 instead of
								// opening an empty list.
								if (playerData.findPetsInHouse().isEmpty()) {
									showCantPutInDialog();
									nextState = 10;
									return;
								}
								nextState = 7;
								return;
							} else if (txt == PUT_OUT_ST) {
								// Putting out needs a free slot in PetManager; otherwise the
								// message state 9 is used.
								if (!gameState.hasFreeSlot()) {
									showCantPutOutDialog();
									nextState = 9;
									return;
								}
								// ペットをだす
								showPutOutDialog();
								nextState = 4;
								return;
							} else if (txt == EXCHANGE_OUT_ST) {
								if (playerData.findPetsInHouse().isEmpty()) {
									showCantExchangeDialog();
									nextState = 11;
									return;
								}
								nextState = 5;
								return;
							} else if (txt == PUT_IN_STORAGE_ST) {
								// 保管所へあずける
								if (subScreen != null) {
									subScreen.deleteAnimFiles();
									subScreen = null;
								}
								subScreen = new IslandPetStorageScreen();
								subScreen.enter();
								if (subScreen.checkStorageFull()) {
									if (subScreen.isImporting()
											|| subScreen.checkDepositMoney()) {
										nextState = 30;
										return;
									}
									nextState = 31;
									return;
								}
								nextState = 31;
								return;
							} else if (txt == OUT_STORAGE_ST) {
								nextState = 35;// 保管所からだす
								return;
							} else if (txt == NAME_PET_ST) {
								nextState = 38;
								return;
							}
						}
					}
				}
				// 戻るボタン
				if (action.equals("menu_hit")) {
					// Ignored while the pet is active (mid-feed); otherwise it leaves from the
					// menu or returns to it from a sub-state.
					ISFramework.moveToPart(i);
					if (playerData.isActive()) {
						return;
					}
					if (state == STATE_MAIN) {
						nextState = STATE_EXIT;
						return;
					}
					nextState = STATE_MAIN;
					return;
				}
			}
		}

		// ペットを投げる
		if (isPetReady()) {
			// Dragging and dropping the pet takes priority over list touches.
			handleMoveInput();
		} else if (showingList) {

			// リストタッチ
			if (state == STATE_PUT_IN_CHANGE || state == STATE_PUT_OUT_CAHNGE) {
				if (GameConfig.scrollListMode == 1) {
					List list = playerData.findPetsInHouse();
					itemScroll.handleTouchFull(list.size());
					if (itemScroll.isChanged()) {
						int index = itemScroll.getSelectedIndex();
						// The first tap on a row selects it; a second tap on the same row
						// confirms, moving to list state + 1.
						if (selectedIndex != index) {
							selectedIndex = index;
						} else {
							switch (state) {
								case STATE_PUT_IN_CHANGE:
									nextState = STATE_PUT_IN_CHANGE + 1;
									break;
								case STATE_PUT_OUT_CAHNGE:
									nextState = STATE_PUT_OUT_CAHNGE + 1;
									break;
							}
						}
					}
				} else {

					partCount = NativeUImanager.updateTouchParts(SCREEN_FILES[1]);
					for (int i = 0; i < partCount; i += 2) {
						String action = NativeUImanager.touchNames[i];
						String phase = NativeUImanager.touchNames[i + 1];
						if (phase.equals("DOWN")) {
							for (int idx = 0; idx < 6; idx++) {
								if (action.equals("pet_hit" + idx)) {
									if (selectedIndex == idx) {
										ISFramework.moveToPart(i);
										switch (state) {
										case STATE_PUT_IN_CHANGE:
											nextState = STATE_PUT_IN_CHANGE + 1;
											break;

										case STATE_PUT_OUT_CAHNGE:
											nextState = STATE_PUT_OUT_CAHNGE + 1;
											break;
										}
									} else if (idx < gameState.countFreePets()) {
										ISFramework.moveToPart(i);
										selectedIndex = idx;
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Returns the clone taken in load(), or null before load() has run.
	 */
	public int[] getSavedColors() {
		return savedColors;
	}
}
