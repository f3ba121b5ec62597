/*
 * Runs a modal menu that turns one relic crystal item into a new type through a server exchange,
 * then shows the item produced. A caller passes an item to onItemAcquired, then calls handleInput
 * each frame to advance logic, update to draw, and updateState to route touches. All three switch
 * on the shared state field. The path runs from a confirm dialog and a cancellable countdown, to
 * polling the native connection, a white flash, and the result screen, with retry or failure
 * messages branching off. release stops live dialogs and unloads the UI file loaded in the
 * constructor.
 */
package app.relic;

import relic.RelicManager;
import app.config.FrameTimer;
import app.config.GameConfig;
import app.config.ReportConfig;

import app.player.PlayerActor;

import app.skill.Item3;
import app.skill.ItemCategory;
import app.skill.ItemInventory;

import app.ui.CloseButton;
import app.ui.ColorPolygon;
import app.ui.GlTextRenderer;
import app.ui.ReturnButton;

import app.ui2.DialogItemScreen;
import app.ui2.DialogWidget;
import app.ui2.PopupDialog;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import java.util.List;

public class RelicCrystalOpenMenu {
	/**
	 * Loads the layout file with three part files and shows its first frame. It places the return
	 * button in the top right corner, at x equal to screen width minus button width.
	 */
	public RelicCrystalOpenMenu() {
		String reportDir = ReportConfig.reportDir;

		NativeUImanager.loadSsaFileB(reportDir, "/ui/relic_crysta_open_menu.dat", partFiles[0], 2.0f);
		NativeUImanager.AddBmpFile(reportDir, "/ui/relic_crysta_open_menu.dat", partFiles[1]);
		NativeUImanager.AddBmpFile(reportDir, "/ui/relic_crysta_open_menu.dat", partFiles[2]);
		NativeUImanager.gotoFrame("/ui/relic_crysta_open_menu.dat", 1);

		// reset must run before update, since it creates the backdrop that update draws
		// unconditionally.
		reset();

		popupHelper = new ReturnButton();
		int x = GlTextRenderer.getScreenWidth() - popupHelper.getWidth();
		popupHelper.setTouchPosition(x, 0);
	}

	/**
	 * States up to STATE_START_COUNT are compared by ordinal in update and updateState to decide
	 * when the return button is shown and active, so the declaration order matters.
	 */
	public enum RelicCrystalState {
		STATE_NONE,
		STATE_NOT_START,
		STATE_START_DIALOG,
		STATE_START_COUNT,
		STATE_COMMUNICATION,
		STATE_FADE,
		STATE_RESULT,
		STATE_NOT_OPEN,
		STATE_OPEN_SUCCESS,
		STATE_COM_RETRY
	}

	private static final String[] partFiles = {"/ui/parts01.dat", "/ui/parts_icon01.dat", "/ui/parts02.dat"};

	/**
	 * Drives every switch in the class; STATE_NOT_OPEN and STATE_OPEN_SUCCESS have no cases and
	 * mark the menu as finished for the caller.
	 */
	private RelicCrystalState state;
	private PopupDialog startDialog;
	private DialogItemScreen countDialog;
	private ColorPolygon fadeRect;
	private float fadeSpeed;
	private float fadeAlpha;
	private int[] previewViewport;
	private int buttonHeight;
	private int[] buttonCenter;
	private int[] nameCenter;
	/**
	 * Shared by the NOT_START and COM_RETRY states; each update method sets it back to null once
	 * the dialog finishes.
	 */
	private DialogWidget messageDialog;
	private ColorPolygon backRect;
	/**
	 * Holds the source item from onItemAcquired until createResultItem consumes it and replaces it
	 * with the newly created item.
	 */
	private CrystaItem resultItem;
	private RelicMaterialList relicPopup;
	private ReturnButton popupHelper;

	private enum ChangeCheckResult {
		STATE_NONE,
		STATE_NOT_CHANGE,
		STATE_MAX_BAG
	}

	public static int getRelicId() {
		return 11582;
	}

	/**
	 * Returns STATE_NOT_CHANGE when the loader reports no varied shape for the id, STATE_MAX_BAG
	 * when any stack of that id already has a count of 32767, and STATE_NONE otherwise. The shape
	 * check wins if both apply.
	 */
	private ChangeCheckResult checkChangeable(CrystaItem item) {
		boolean hasVaried = RelicShapeLoader.getInstance().hasVariedFirst(item.getItemId());

		if (!hasVaried) {
			return ChangeCheckResult.STATE_NOT_CHANGE;
		}

		List<CrystaItem> items = CrystaInventory.getInstance().getItemsById(item.getItemId());
		for (CrystaItem i : items) {
			if (i.getCount() == 32767) {
				return ChangeCheckResult.STATE_MAX_BAG;
			}
		}

		return ChangeCheckResult.STATE_NONE;
	}

	/**
	 * Touches are passed on only while the retry dialog exists; updateComRetry picks up its
	 * finish.
	 */
	private void closeComRetryDialog() {
		if (messageDialog == null) {
			return;
		}

		messageDialog.processTouch();
	}

	private void closeNotStartDialog() {
		if (messageDialog == null) {
			return;
		}

		messageDialog.processTouch();
	}

	/**
	 * Removes the source item, reads the created item from the native connection and forces its
	 * count to 1. initLayout runs first because the scale is fitted to the preview viewport's
	 * width and height.
	 */
	private void createResultItem() {
		CrystaInventory.getInstance().consume(resultItem);

		CrystaItem item = new CrystaItem();
		NativeConnection.readRelicCrystalItem(item);
		item.setCount(1);

		initLayout();
		RelicShapeLoader loader = RelicShapeLoader.getInstance();
		short mapId = item.getMapId();
		byte shapeId = item.getFacing();
		int bmpScale = loader.calcScale(mapId, shapeId, previewViewport[2], previewViewport[3]);
		item.initialize(
			item.getItemId(), 0, 0, bmpScale, bmpScale,
			item.getMapId(), item.getColorIndex(),
			RelicManager.getInstance().nextSequence(), 1
		);

		CrystaInventory.getInstance().addItem(item);
		resultItem = item;
	}

	/**
	 * Timeout for a pending reply, in frame-delta units; comCounter restarts at zero on every
	 * send.
	 */
	private static final int maxCount = 10000;
	private int comCounter = 0;

	/**
	 * Choice 0 (yes) sends again and waits; any other answer abandons the change.
	 */
	private void updateComRetry() {
		if (messageDialog == null) {
			return;
		}

		messageDialog.update();

		if (!messageDialog.isFinished()) {
			return;
		}

		int result = messageDialog.getNumber();
		if (result == 0) {
			sendRelicCrystal();
			messageDialog = null;
			state = RelicCrystalState.STATE_COMMUNICATION;
		} else {
			messageDialog = null;
			state = RelicCrystalState.STATE_NOT_OPEN;
		}
	}

	/**
	 * Polls the native exchange state. 0 starts the flash, 1 keeps waiting until the counter
	 * reaches maxCount, and 2 or 3 ask at once whether to retry; any other value leaves the state
	 * unchanged.
	 */
	private void updateCommunication() {
		int comState = NativeConnection.getRelicGlassComState();

		switch (comState) {
			case 0:
				state = RelicCrystalState.STATE_FADE;
				// Full-screen rectangle whose alpha drawFade sets each frame.
				fadeRect = new ColorPolygon(0, 0, GlTextRenderer.getScreenWidth(), GlTextRenderer.getScreenHeight());
				fadeSpeed = 0.51f;
				break;
			case 1:
				// still waiting: give up after the timeout and offer a retry
				comCounter += FrameTimer.getFrameDelta();
				if (comCounter >= maxCount) {
					if (messageDialog == null) {
						messageDialog = new DialogWidget();
						messageDialog.loadResources();
					}
					messageDialog.reset();
					messageDialog.setupInputDialog(
						ISFramework.getStringArray("relic_crysta_com_fail"),
						ISFramework.getString("yes"),
						ISFramework.getString("no")
					);
					state = RelicCrystalState.STATE_COM_RETRY;
				}
				break;
			case 2:
			case 3:
				if (messageDialog == null) {
					messageDialog = new DialogWidget();
					messageDialog.loadResources();
				}
				messageDialog.reset();
				messageDialog.setupInputDialog(
					ISFramework.getStringArray("relic_crysta_com_fail"),
					ISFramework.getString("yes"),
					ISFramework.getString("no")
				);
				state = RelicCrystalState.STATE_COM_RETRY;
				break;
		}
	}

	/**
	 * At speed 0.51, alpha passes 255 after 500 delta units. The speed then becomes -0.255, so
	 * fading back out takes about 1000 units before finishFade runs.
	 */
	private void updateFade() {
		// fade in to full white, then fade back out
		fadeAlpha += fadeSpeed * FrameTimer.getFrameDelta();
		if (fadeAlpha > 255f) {
			fadeAlpha = 255f;
			fadeSpeed = -0.255f;
		} else if (fadeAlpha < 0f) {
			finishFade();
		}
	}

	private void updateNotStart() {
		if (messageDialog == null) {
			return;
		}

		messageDialog.update();
		if (messageDialog.isFinished()) {
			messageDialog = null;
			state = RelicCrystalState.STATE_NOT_OPEN;
		}
	}

	private void updateResult() {
		if (resultItem != null) {
			resultItem.updateAnimation();
		}
	}

	/**
	 * The finished check comes first, so a cancel beats a countdown that completes in the same
	 * frame.
	 */
	private void updateStartCount() {
		countDialog.update();
		if (countDialog.isFinished()) {
			state = RelicCrystalState.STATE_NOT_OPEN;
			countDialog = null;
			return;
		}
		if (countDialog.isTextDone()) {
			sendRelicCrystal();
			countDialog = null;
		}
	}

	/**
	 * Nothing happens until the dialog reports a confirmed choice; choice 0 starts the countdown
	 * dialog and any other choice ends the menu.
	 */
	private void updateStartDialogResult() {
		startDialog.update();
		if (!startDialog.isConfirmed()) {
			return;
		}
		if (startDialog.getSelection() == 0) {
			state = RelicCrystalState.STATE_START_COUNT;
			countDialog = new DialogItemScreen();
			countDialog.loadResources();
			countDialog.reset();
			countDialog.setupActiveMessage(
				ISFramework.getStringArray("relic_crysta_transformation_count_str"),
				ISFramework.getString("cancel")
			);
			countDialog.startDialog(2, 1500);
		} else {
			state = RelicCrystalState.STATE_NOT_OPEN;
		}
		startDialog = null;
	}

	private void releaseSsa() {
		NativeUImanager.deleteSsaFile("/ui/relic_crysta_open_menu.dat");
	}

	/**
	 * Computed only once. The part rectangle is read as left, top, right, bottom, and its y is
	 * flipped to count from the screen bottom. Example: screen height 720 and part {100, 200, 300,
	 * 500} give viewport {100, 220, 200, 300}.
	 */
	private void initLayout() {
		if (previewViewport != null) {
			return;
		}

		int[] pos = NativeUImanager.getPartsPosition("/ui/relic_crysta_open_menu.dat", "preview_viewport");
		previewViewport = new int[4];
		previewViewport[0] = pos[0];
		previewViewport[1] = GlTextRenderer.getScreenHeight() - pos[3];
		previewViewport[2] = pos[2] - pos[0];
		previewViewport[3] = pos[3] - pos[1];

		buttonCenter = NativeUImanager.getPartsPosition("/ui/relic_crysta_open_menu.dat", "preview_button_center");
		nameCenter = NativeUImanager.getPartsPosition("/ui/relic_crysta_open_menu.dat", "name_center");
		buttonHeight = buttonCenter[3] - buttonCenter[1];
	}

	private void drawComRetry() {
		if (messageDialog == null) {
			return;
		}

		messageDialog.draw();
	}

	private void drawFade() {
		if (fadeRect == null) {
			return;
		}

		// Alpha goes in the top byte over white, so 255 gives opaque white 0xffffffff and 0 gives
		// a fully transparent rectangle.
		int colorWithAlpha = ((int) fadeAlpha << 24) | 0xffffff;
		fadeRect.setColors(colorWithAlpha, colorWithAlpha, colorWithAlpha, colorWithAlpha);
		fadeRect.draw();
	}

	private void drawNotStart() {
		if (messageDialog == null) {
			return;
		}

		messageDialog.draw();
	}

	/**
	 * previewViewport stays null until createResultItem has run initLayout, so nothing is drawn
	 * before then.
	 */
	private void drawResult() {
		if (resultItem == null || previewViewport == null) {
			return;
		}

		NativeUImanager.drawSsaOne("/ui/relic_crysta_open_menu.dat");

		GlTextRenderer.setTextColor(-1);
		GlTextRenderer.setFontSize(buttonHeight);
		String closeText = ISFramework.getString("close");
		GlTextRenderer.drawTextCentered(closeText, buttonCenter[0], buttonCenter[1]);

		// The item is clipped to the preview viewport, and refreshLayout restores the normal
		// layout before the name is drawn.
		GlTextRenderer.setupViewportRect(previewViewport);
		if (resultItem != null) {
			resultItem.drawCells(0, 0);
		}
		GlTextRenderer.refreshLayout();

		String name = resultItem.getColoredName();
		GlTextRenderer.drawTaggedTextCenter(name, nameCenter[0], nameCenter[1]);
	}

	private void drawStartCount() {
		if (countDialog == null) {
			return;
		}

		countDialog.draw();
	}

	private void drawStartDialog() {
		if (startDialog == null) {
			return;
		}

		startDialog.drawRich();
	}

	/**
	 * Sends the id, map id and color index of resultItem, so resultItem must hold the source item
	 * before this runs.
	 */
	private void sendRelicCrystal() {
		NativeConnection.sendRelicCrystalNewType(resultItem.getItemId(), resultItem.getMapId(), resultItem.getColorIndex());
		state= RelicCrystalState.STATE_COMMUNICATION;
		comCounter = 0;
	}

	/**
	 * Also reached from skipFade when the player touches during the flash, so the result appears
	 * without the fade finishing.
	 */
	private void finishFade() {
		fadeSpeed = 0f;
		fadeRect = null;
		state = RelicCrystalState.STATE_RESULT;
		createResultItem();
	}

	private void skipFade() {
		finishFade();
	}

	/**
	 * touchNames is read two slots at a time. The first DOWN on the open button ends the result
	 * screen with STATE_OPEN_SUCCESS.
	 */
	private boolean checkOpenButtonPressed() {
		boolean triggered = false;
		int touchCount = NativeUImanager.updateTouchParts("/ui/relic_crysta_open_menu.dat");

		// touchNames holds pairs of part name and touch event
		for (int j = 0; j < touchCount; j += 2) {
			String name = NativeUImanager.touchNames[j];
			String event = NativeUImanager.touchNames[j + 1];

			if (event.equals("DOWN") && name.equals("preview_button_hit")) {
				ISFramework.moveToPart(j);
				triggered = true;
				break;
			}
		}

		if (!triggered) {
			return false;
		}

		state = RelicCrystalState.STATE_OPEN_SUCCESS;
		return true;
	}

	private void closeCountDialog() {
		if (countDialog == null) {
			return;
		}

		countDialog.processTouch();
	}

	/**
	 * Outside lock mode 1, choosing the change option with no relic item in the inventory is
	 * undone, so that choice cannot be confirmed.
	 */
	private void updateStartDialog() {
		if (startDialog == null) {
			return;
		}

		if (GameConfig.choiceLockMode == 1) {
			startDialog.handleTouch();
			return;
		}

		startDialog.handleTouch();
		// the change was chosen without any relic item left
		if (startDialog.getSelection() == 0 && ItemInventory.getInstance().countItemsOfId(getRelicId()) < 1) {
			startDialog.resetSelection();
		}
	}

	/**
	 * Stops or dismisses every live dialog and unloads the layout file. backRect becomes null, so
	 * update must not run again without reset.
	 */
	public void release() {
		backRect = null;
		if (countDialog != null) {
			countDialog.onStop();
			countDialog = null;
		}
		if (messageDialog != null) {
			messageDialog.onStop();
			messageDialog = null;
		}
		if (popupHelper != null) {
			popupHelper.release();
			popupHelper = null;
		}
		if (startDialog != null) {
			startDialog.dismiss();
			startDialog = null;
		}
		fadeRect = null;
		resultItem = null;
		if (relicPopup != null) {
			relicPopup.clear();
			relicPopup = null;
		}
		releaseSsa();
	}

	/**
	 * Only draws: the backdrop, the current state's widgets, the close button, the return button
	 * in the early states, and the material popup if one exists.
	 */
	public void update() {
		backRect.draw();

		switch (state) {
			case STATE_COM_RETRY:
				drawComRetry();
				break;
			case STATE_NOT_START:
				drawNotStart();
				break;
			case STATE_START_DIALOG:
				drawStartDialog();
				break;
			case STATE_FADE:
				drawFade();
				break;
			case STATE_START_COUNT:
				drawStartCount();
				break;
			case STATE_RESULT:
				drawResult();
				break;
		}

		CloseButton.getInstance().draw();
		if (state.ordinal() <= RelicCrystalState.STATE_START_COUNT.ordinal()) {
			popupHelper.draw();
		}
		if (relicPopup != null) {
			relicPopup.draw();
		}
	}

	public void reset() {
		state = RelicCrystalState.STATE_NONE;
		startDialog = null;
		countDialog = null;
		fadeSpeed = 0f;
		fadeAlpha = 0f;
		fadeRect = null;

		if (backRect == null) {
			backRect = new ColorPolygon(0, 0, GlTextRenderer.getScreenWidth(), GlTextRenderer.getScreenHeight());
			// Integer.MIN_VALUE is 0x80000000, which in the alpha-over-RGB format used by drawFade
			// is black at alpha 128.
			backRect.setColors(
				Integer.MIN_VALUE,
				Integer.MIN_VALUE,
				Integer.MIN_VALUE,
				Integer.MIN_VALUE
			);
		}
	}

	/**
	 * Advances the state machine by one frame; states without a case, such as STATE_NONE and the
	 * two end states, do nothing.
	 */
	public void handleInput() {
		switch (state) {
			case STATE_COM_RETRY:
				updateComRetry();
				break;
			case STATE_NOT_START:
				updateNotStart();
				break;
			case STATE_START_DIALOG:
				updateStartDialogResult();
				break;
			case STATE_COMMUNICATION:
				updateCommunication();
				break;
			case STATE_FADE:
				updateFade();
				break;
			case STATE_START_COUNT:
				updateStartCount();
				break;
			case STATE_RESULT:
				updateResult();
				break;
		}
	}

	CrystaItem getResultItem() {
		return resultItem;
	}

	public RelicCrystalState getState() {
		return state;
	}

	/**
	 * Returns true when the menu should close: after the open button is pressed on the result
	 * screen, or when the return button is pressed in a state up to STATE_START_COUNT, which first
	 * sets STATE_NOT_OPEN.
	 */
	public boolean updateState() {
		switch (state) {
			case STATE_COM_RETRY:
				closeComRetryDialog();
				break;
			case STATE_NOT_START:
				closeNotStartDialog();
				break;
			case STATE_START_DIALOG:
				updateStartDialog();
				break;
			case STATE_FADE:
				skipFade();
				break;
			case STATE_START_COUNT:
				closeCountDialog();
				break;
			case STATE_RESULT:
				if (checkOpenButtonPressed()) {
					return true;
				}
				break;
		}

		if (state.ordinal() <= RelicCrystalState.STATE_START_COUNT.ordinal() && popupHelper.isPressed()) {
			state = RelicCrystalState.STATE_NOT_OPEN;
			return true;
		}

		return false;
	}

	/**
	 * A changeable item opens the confirm dialog. Otherwise one of two error messages is shown and
	 * the menu waits in STATE_NOT_START.
	 */
	public void onItemAcquired(CrystaItem item) {
		ChangeCheckResult checkResult = checkChangeable(item);
		switch (checkResult) {
			case STATE_NONE:
				state = RelicCrystalState.STATE_START_DIALOG;
				startDialog = new PopupDialog();
				startDialog.loadResources();
				ItemCategory relicCategory = NativeConnection.getItemCategory(getRelicId());
				// With no category for the relic id, the method returns before the dialog text is
				// set. resultItem stays unset and the popup block below is skipped.
				if (relicCategory == null) {
					if (ReportConfig.getReleaseMode() == 1) {
						ISFramework.showToast("item\u304c\u5b58\u5728\u3057\u307e\u305b\u3093\u3002 id:" + getRelicId());
					}
					return;
				}
				ItemInventory itemInventory = ItemInventory.getInstance();
				int relicCount = itemInventory.countItemsOfId(getRelicId());
				// The format string receives the item's colored name, the relic's category name, a
				// fixed 1, and the number of relic items held.
				String dialogText = String.format(
					ISFramework.getString("relic_crysta_new_type_dialog"),
					item.getColoredName(),
					relicCategory.name,
					1,
					relicCount
				);
				startDialog.showInputsWithLabels(
					ISFramework.splitStrings(dialogText),
					ISFramework.getString("relic_crysta_new_type"),
					ISFramework.getString("quit")
				);
				resultItem = item;
				// In lock mode 1 with no relic item held, the selection is set to -2 here instead
				// of being undone in updateStartDialog.
				if (GameConfig.choiceLockMode == 1 && itemInventory.countItemsOfId(getRelicId()) < 1) {
					startDialog.setSelection(-2);
				}
				break;
			case STATE_MAX_BAG:
				state = RelicCrystalState.STATE_NOT_START;
				messageDialog = new DialogWidget();
				messageDialog.loadResources();
				messageDialog.reset();
				messageDialog.setupMessage(
					ISFramework.getStringArray("relic_crysta_change_type_start_error"),
					ISFramework.getString("close")
				);
				break;
			case STATE_NOT_CHANGE:
				state = RelicCrystalState.STATE_NOT_START;
				messageDialog = new DialogWidget();
				messageDialog.loadResources();
				messageDialog.reset();
				messageDialog.setupMessage(
					ISFramework.getStringArray("relic_crysta_change_single_type_error"),
					ISFramework.getString("close")
				);
				break;
		}

		// Also runs after the error cases. The material list popup is built only when the player
		// scene is ready and release mode is 1, and only for items in a crysta category.
		if (!PlayerActor.getInstance2().isSceneReady() || ReportConfig.getReleaseMode() != 1) {
			return;
		}

		Item3 relic = new Item3(NativeConnection.getItemCategory(item.getItemId()));
		if (relic.isCrystaCategory()) {
			relicPopup = new RelicMaterialList();
			relicPopup.load(relic);
		}
	}
}
