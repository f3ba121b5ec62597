/*
 * Runs the screen that gives a chosen crysta a new color, as a state machine over OpenState, with
 * a request that needs at least one item of getRelicItemId. onItemSelected checks whether the
 * crysta can change and opens a confirmation or an error message. Confirming starts a cancellable
 * count dialog; after it, sendNewColor posts the request and updateCommunication polls the
 * connection. Success fades a white overlay in and out, then createResultItem swaps the consumed
 * crysta for the returned one and shows it; failure or timeout offers a retry. Each frame the
 * caller runs updateAndCheckFinish for touches, updateState for timing and draw; a true result
 * from updateAndCheckFinish means the screen is done, with state STATE_NOT_OPEN or
 * STATE_OPEN_SUCCESS.
 */
package app.relic;

import relic.RelicManager;
import app.config.FrameTimer;
import app.config.GameConfig;
import app.config.ReportConfig;
import app.player.PlayerActor;
import app.skill.ItemCategory;
import app.skill.ItemInventory;
import app.skill.ShopItem;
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

public class RelicCrystaOpenMenu {
    private PopupDialog confirmDialog;
    private static final String[] uiPartFiles = {"/ui/parts01.dat", "/ui/parts_icon01.dat", "/ui/parts02.dat"};
    private ReturnButton transitionView;
    /**
     * Added to fadeAlpha once per frame, scaled by frame delta; updateFade flips it negative at
     * the top of the fade.
     */
    private float fadeSpeed;
    /**
     * Overlay alpha, kept within 0 to 255 by updateFade while the overlay is drawn.
     */
    private float fadeAlpha;
    private int[] buttonCenter;
    /**
     * The crysta picked in onItemSelected until the result arrives, then the newly created crysta
     * shown in the result view.
     */
    private CrystaItem targetItem;
    private DialogItemScreen countDialog;
    private int[] nameCenter;
    /**
     * Current step; draw, updateState and updateAndCheckFinish each switch on it.
     */
    private OpenState state;
    private DialogWidget messageDialog;
    private ColorPolygon fadeOverlay;
    private ColorPolygon backgroundOverlay;
    private RelicMaterialList hintPopup;
    /**
     * Filled once by loadPreview as x, bottom-based y, width and height.
     */
    private int[] previewViewport;
    private int nameHeight;
    private final int timeoutFrames = 10000;
    /**
     * Frame-delta total since the last send, compared with 10000 in updateCommunication.
     */
    private int elapsedFrames = 0;

    public RelicCrystaOpenMenu() {
        NativeUImanager.loadSsaFileB(ReportConfig.reportDir, "/ui/relic_crysta_open_menu.dat", uiPartFiles[0], 2.0f);
        NativeUImanager.AddBmpFile(ReportConfig.reportDir, "/ui/relic_crysta_open_menu.dat", uiPartFiles[1]);
        NativeUImanager.AddBmpFile(ReportConfig.reportDir, "/ui/relic_crysta_open_menu.dat", uiPartFiles[2]);
        NativeUImanager.gotoFrame("/ui/relic_crysta_open_menu.dat", 1);
        this.reset();
        this.transitionView = new ReturnButton();
        // Return button anchored to the top-right corner: x is the screen width minus its width, y
        // is 0.
        this.transitionView.setTouchPosition(GlTextRenderer.getScreenWidth() - this.transitionView.getWidth(), 0);
    }

    /**
     * Touch pass for the confirmation. Outside button lock mode 1, choosing the first option while
     * holding none of the getRelicItemId item is undone, so the dialog cannot confirm it; in lock
     * mode 1, onItemSelected sets selection -2 up front instead.
     */
    private void updateConfirmDialog() {
        if (this.confirmDialog != null) {
            if (GameConfig.buttonLockMode == 1) {
                this.confirmDialog.handleTouch();
            } else {
                this.confirmDialog.handleTouch();
                if (this.confirmDialog.getSelection() == 0) {
                    if (ItemInventory.getInstance().countItemsOfId(getRelicItemId()) < 1) {
                        this.confirmDialog.clearSelection();
                    }
                }
            }
        }

    }

    private void updateComRetry() {
        if (this.messageDialog != null) {
            this.messageDialog.update();
            // Option 0 resends the same request, which also restarts the timeout; any other option
            // abandons the change with STATE_NOT_OPEN.
            if (this.messageDialog.isFinished()) {
                if (this.messageDialog.getNumber() == 0) {
                    this.sendNewColor();
                    this.messageDialog = null;
                    this.state = OpenState.STATE_COMMUNICATION;
                } else {
                    this.messageDialog = null;
                    this.state = OpenState.STATE_NOT_OPEN;
                }
            }
        }

    }

    private void updateCommunication() {
        // Polls the connection each frame: 0 begins the result fade, 1 keeps waiting, and 2 or 3
        // offer a retry at once. Any other value leaves the state unchanged.
        switch (NativeConnection.getRelicGlassComState()) {
            case 0:
                this.state = OpenState.STATE_FADE;
                this.fadeOverlay = new ColorPolygon(0, 0, GlTextRenderer.getScreenWidth(), GlTextRenderer.getScreenHeight());
                // Rise rate; updateFade clamps at 255 and then falls at half this speed.
                this.fadeSpeed = 0.51f;
                break;
            case 1:
                // Waiting time grows by frame delta. Once it reaches 10000, the same retry dialog
                // used for 2 and 3 is shown, reusing an existing dialog widget if there is one.
                this.elapsedFrames = (int) ((float) this.elapsedFrames + FrameTimer.getFrameDelta());
                if (this.elapsedFrames >= 10000) {
                    if (this.messageDialog == null) {
                        this.messageDialog = new DialogWidget();
                        this.messageDialog.loadResources();
                    }

                    this.messageDialog.reset();
                    this.messageDialog.setupInputDialog(ISFramework.getStringArray("relic_crysta_com_fail"), ISFramework.getString("yes"), ISFramework.getString("no"));
                    this.state = OpenState.STATE_COM_RETRY;
                }
                break;
            case 2:
            case 3:
                if (this.messageDialog == null) {
                    this.messageDialog = new DialogWidget();
                    this.messageDialog.loadResources();
                }

                this.messageDialog.reset();
                this.messageDialog.setupInputDialog(ISFramework.getStringArray("relic_crysta_com_fail"), ISFramework.getString("yes"), ISFramework.getString("no"));
                this.state = OpenState.STATE_COM_RETRY;
        }

    }

    /**
     * With a frame delta of 1, alpha rises from 0 past 255 in about 500 frames, then falls at
     * 0.255 back below 0 in about 1000 frames, at which point the result is created.
     */
    private void updateFade() {
        this.fadeAlpha += this.fadeSpeed * FrameTimer.getFrameDelta();
        if (this.fadeAlpha > 255.0f) {
            this.fadeAlpha = 255.0f;
            this.fadeSpeed = -0.255f;
        } else if (this.fadeAlpha < 0.0f) {
            this.startResult();
        }

    }

    private void updateNotStart() {
        if (this.messageDialog != null) {
            this.messageDialog.update();
            if (this.messageDialog.isFinished()) {
                this.messageDialog = null;
                this.state = OpenState.STATE_NOT_OPEN;
            }
        }

    }

    private void updateResult() {
        if (this.targetItem != null) {
            this.targetItem.updateAnimation();
        }
    }

    private void updateStartCount() {
        this.countDialog.update();
        if (this.countDialog.isFinished()) {
            // The finish check runs first, so a count dialog that finishes abandons the change
            // even if its text is also done; only text completion without finishing sends the
            // request.
            this.state = OpenState.STATE_NOT_OPEN;
            this.countDialog = null;
        } else if (this.countDialog.isTextDone()) {
            this.sendNewColor();
            this.countDialog = null;
        }

    }

    private void updateStartDialog() {
        this.confirmDialog.update();
        if (this.confirmDialog.isConfirmed()) {
            // Selection 0 is the first option, the new-color button set up in onItemSelected;
            // anything else returns to STATE_NOT_OPEN. Either way the confirmation dialog is
            // dropped.
            if (this.confirmDialog.getSelection() == 0) {
                this.state = OpenState.STATE_START_COUNT;
                this.countDialog = new DialogItemScreen();
                this.countDialog.loadResources();
                this.countDialog.reset();
                this.countDialog.setupCancelMessage(ISFramework.getStringArray("relic_crysta_discoloration_count_str"), ISFramework.getString("cancel"));
                this.countDialog.startDialog(2, 1500);
            } else {
                this.state = OpenState.STATE_NOT_OPEN;
            }

            this.confirmDialog = null;
        }

    }

    private void deleteFile() {
        NativeUImanager.deleteSsaFile("/ui/relic_crysta_open_menu.dat");
    }

    private void loadPreview() {
        // Runs once; later calls reuse the stored rects.
        if (this.previewViewport == null) {
            int[] viewportRect = NativeUImanager.getPartsPosition("/ui/relic_crysta_open_menu.dat", "preview_viewport");
            this.previewViewport = new int[4];
            this.previewViewport[0] = viewportRect[0];
            // Turns the top-down rect into a viewport whose y counts from the screen bottom: rect
            // 100,200,500,600 on a 720-high screen gives 100,120,400,400.
            this.previewViewport[1] = GlTextRenderer.getScreenHeight() - viewportRect[3];
            this.previewViewport[2] = viewportRect[2] - viewportRect[0];
            this.previewViewport[3] = viewportRect[3] - viewportRect[1];
            this.buttonCenter = NativeUImanager.getPartsPosition("/ui/relic_crysta_open_menu.dat", "preview_button_center");
            this.nameCenter = NativeUImanager.getPartsPosition("/ui/relic_crysta_open_menu.dat", "name_center");
            // The button rect's height becomes the font size for the close label in drawResult.
            this.nameHeight = this.buttonCenter[3] - this.buttonCenter[1];
        }

    }

    private void drawComRetry() {
        if (this.messageDialog != null) {
            this.messageDialog.draw();
        }

    }

    private void drawFade() {
        if (this.fadeOverlay != null) {
            // white with the current fade alpha
            int alphaVal = (int) this.fadeAlpha << 24 | 16777215;
            this.fadeOverlay.setColors(alphaVal, alphaVal, alphaVal, alphaVal);
            this.fadeOverlay.draw();
        }

    }

    private void drawNotStart() {
        if (this.messageDialog != null) {
            this.messageDialog.draw();
        }

    }

    private void drawResult() {
        // Needs both a result crysta and the viewport from loadPreview; createResultItem sets up
        // both before STATE_RESULT is drawn.
        if (this.targetItem != null && this.previewViewport != null) {
            NativeUImanager.drawSsaOne("/ui/relic_crysta_open_menu.dat");
            GlTextRenderer.setTextColor(-1);
            GlTextRenderer.setFontSize(this.nameHeight);
            GlTextRenderer.drawTextCentered(ISFramework.getString("close"), this.buttonCenter[0], this.buttonCenter[1]);
            // The crysta cells are drawn inside the preview viewport, and refreshLayout runs
            // before the name is drawn at its own anchor.
            GlTextRenderer.setupViewportRect(this.previewViewport);
            if (this.targetItem != null) {
                this.targetItem.drawCells(0, 0);
            }

            GlTextRenderer.refreshLayout();
            GlTextRenderer.drawTaggedTextCenter(this.targetItem.getColoredName(), this.nameCenter[0], this.nameCenter[1]);
        }

    }

    private void drawStartCount() {
        if (this.countDialog != null) {
            this.countDialog.draw();
        }

    }

    private void drawStartDialog() {
        if (this.confirmDialog != null) {
            this.confirmDialog.drawRich();
        }

    }

    public static int getRelicItemId() {
        return 11581;
    }

    /**
     * There are three outcomes. An item id with no color variants gives NOT_CHANGE. Any owned
     * stack of the same id with count 32767 gives MAX_BAG. Otherwise NONE lets the change start.
     * The variant check runs first, so a single-color crysta reports NOT_CHANGE even with a full
     * stack.
     */
    private ColorChangeResult checkColorChange(CrystaItem item) {
        if (!RelicShapeLoader.getInstance().hasColorVariants(item.getItemId())) {
            return ColorChangeResult.STATE_NOT_CHANGE;
        }
        for (CrystaItem crystaItem : (List<CrystaItem>) CrystaInventory.getInstance().getItemsById(item.getItemId())) {
            if (crystaItem.getCount() == 32767) {
                return ColorChangeResult.STATE_MAX_BAG;
            }
        }
        return ColorChangeResult.STATE_NONE;
    }

    /**
     * Passes touches to the dialog; updateComRetry reads the chosen button once the dialog
     * finishes.
     */
    private void closeComRetry() {
        if (this.messageDialog != null) {
            this.messageDialog.processTouch();
        }

    }

    /**
     * Passes touches to the error message; updateNotStart moves to STATE_NOT_OPEN once it
     * finishes.
     */
    private void closeNotStart() {
        if (this.messageDialog != null) {
            this.messageDialog.processTouch();
        }

    }

    /**
     * Runs once per success, from startResult. The old crysta is removed before the reply is read
     * into a fresh item.
     */
    private void createResultItem() {
        // 1. インベントリから元アイテムを削除（消費）
        CrystaInventory.getInstance().consume(this.targetItem);

        // 2. 新しい結晶を生成するレスポンスを受け取る
        CrystaItem newItem = new CrystaItem();
        NativeConnection.readRelicCrystaResult(newItem);

        // 3. プレビューのViewport取得とサイズ調整
        this.loadPreview();
        newItem.setCount(1);

        RelicShapeLoader loader = RelicShapeLoader.getInstance();
        // The scale comes from the item's map id and facing plus the preview width and height, and
        // the same value is used for both axes.
        int scaleValue = loader.calcScale(newItem.getMapId(), newItem.getFacing(),
                this.previewViewport[2], this.previewViewport[3]);

        newItem.initialize(
                newItem.getItemId(),
                0, 0,
                scaleValue,
                scaleValue,
                newItem.getMapId(),
                newItem.getInstanceKey(),
                RelicManager.getInstance().nextSequence(),
                1  // count
        );

        // 5. インベントリに追加
        CrystaInventory.getInstance().addItem(newItem);

        // 6. 結果表示用としてセット
        this.targetItem = (CrystaItem) newItem;
    }

    /**
     * Sends the item id, map id and instance key of targetItem. Resetting elapsedFrames makes the
     * timeout count from this send, including after a retry.
     */
    private void sendNewColor() {
        NativeConnection.sendRelicCrystalNewColor(targetItem.getItemId(), targetItem.getMapId(), targetItem.getInstanceKey());
        state = OpenState.STATE_COMMUNICATION;
        elapsedFrames = 0;

    }

    /**
     * Stops and removes the fade overlay, and switches to STATE_RESULT before the result item is
     * created.
     */
    private void startResult() {
        this.fadeSpeed = 0.0f;
        this.fadeOverlay = null;
        this.state = OpenState.STATE_RESULT;
        this.createResultItem();
    }

    private void startResultFromFade() {
        this.startResult();
    }

    private boolean checkCloseButton() {
        // updateTouchParts returns how many entries it wrote into touchNames. Entries come in
        // pairs of part name and touch flag, hence the step of 2.
        int result = NativeUImanager.updateTouchParts("/ui/relic_crysta_open_menu.dat");

        for (int i = 0; i < result; i += 2) {
            String buttonName = NativeUImanager.touchNames[i];
            String touchFlag = NativeUImanager.touchNames[i + 1];
            if (touchFlag.equals("DOWN") && buttonName.equals("preview_button_hit")) {
                ISFramework.moveToPart(i);
                // A press on the preview button ends the screen as STATE_OPEN_SUCCESS; moveToPart
                // receives the pair's even index.
                this.state = OpenState.STATE_OPEN_SUCCESS;
                return true;
            }
        }

        return false;
    }

    private void updateCountDialog() {
        if (this.countDialog != null) {
            this.countDialog.processTouch();
        }

    }

    /**
     * Stops and drops each dialog and popup, then deletes the layout loaded in the constructor.
     */
    public void release() {
        this.backgroundOverlay = null;
        if (this.countDialog != null) {
            this.countDialog.onStop();
            this.countDialog = null;
        }

        if (this.messageDialog != null) {
            this.messageDialog.onStop();
            this.messageDialog = null;
        }

        if (this.transitionView != null) {
            this.transitionView.release();
            this.transitionView = null;
        }

        if (this.confirmDialog != null) {
            this.confirmDialog.dismiss();
            this.confirmDialog = null;
        }

        this.fadeOverlay = null;
        this.targetItem = null;
        if (this.hintPopup != null) {
            this.hintPopup.clear();
            this.hintPopup = null;
        }

        this.deleteFile();
    }

    /**
     * The background overlay is drawn every frame beneath the state's own view; the close button,
     * the return button and any hint popup go on top.
     */
    public void draw() {
        this.backgroundOverlay.draw();
        switch (this.state) {
            case STATE_NONE:
            case STATE_COMMUNICATION:
            case STATE_OPEN_SUCCESS:
            default:
                break;
            case STATE_COM_RETRY:
                this.drawComRetry();
                break;
            case STATE_NOT_START:
                this.drawNotStart();
                break;
            case STATE_START_DIALOG:
                this.drawStartDialog();
                break;
            case STATE_FADE:
                this.drawFade();
                break;
            case STATE_START_COUNT:
                this.drawStartCount();
                break;
            case STATE_RESULT:
                this.drawResult();
        }

        CloseButton.getInstance().draw();
        // The return button appears only in states ordered at or before STATE_START_COUNT in
        // OpenState.
        if (this.state.ordinal() <= OpenState.STATE_START_COUNT.ordinal()) {
            this.transitionView.draw();
        }

        if (this.hintPopup != null) {
            this.hintPopup.draw();
        }

    }

    /**
     * Returns to STATE_NONE and clears the dialogs and fade. The background overlay is built only
     * on the first call and kept afterwards, with the same color at all four corners.
     */
    public void reset() {
        this.state = OpenState.STATE_NONE;
        this.confirmDialog = null;
        this.countDialog = null;
        this.fadeSpeed = 0.0f;
        this.fadeAlpha = 0.0f;
        this.fadeOverlay = null;
        if (this.backgroundOverlay == null) {
            this.backgroundOverlay = new ColorPolygon(0, 0, GlTextRenderer.getScreenWidth(), GlTextRenderer.getScreenHeight());
            this.backgroundOverlay.setColors(-2147483648, -2147483648, -2147483648, -2147483648);
        }

    }

    /**
     * Per-frame timing pass, separate from the touch handling in updateAndCheckFinish.
     */
    public void updateState() {
        switch (this.state) {
            case STATE_NONE:
            case STATE_OPEN_SUCCESS:
            default:
                break;
            case STATE_COM_RETRY:
                this.updateComRetry();
                break;
            case STATE_NOT_START:
                this.updateNotStart();
                break;
            case STATE_START_DIALOG:
                this.updateStartDialog();
                break;
            case STATE_START_COUNT:
                this.updateStartCount();
                break;
            case STATE_RESULT:
                this.updateResult();
                break;
            case STATE_FADE:
                this.updateFade();
                break;
            case STATE_COMMUNICATION:
                this.updateCommunication();
        }

    }

    CrystaItem getTargetItem() {
        return this.targetItem;
    }

    public OpenState getState() {
        return this.state;
    }

    /**
     * Touch pass; returns true when the screen should close. In STATE_FADE, any call ends the fade
     * at once by starting the result.
     */
    public boolean updateAndCheckFinish() {
        switch (this.state) {
            case STATE_COM_RETRY:
                this.closeComRetry();
                break;
            case STATE_NOT_START:
                this.closeNotStart();
                break;
            case STATE_START_DIALOG:
                this.updateConfirmDialog();
                break;
            case STATE_START_COUNT:
                this.updateCountDialog();
                break;
            case STATE_RESULT:
                if (this.checkCloseButton()) {
                    return true;
                }
                break;
            case STATE_FADE:
                this.startResultFromFade();
            case STATE_NONE:
            case STATE_COMMUNICATION:
            case STATE_OPEN_SUCCESS:
            default:
                break;
        }

        // Pressing return in any state ordered at or before STATE_START_COUNT abandons the change.
        if (this.state.ordinal() <= OpenState.STATE_START_COUNT.ordinal() && this.transitionView.isPressed()) {
            this.state = OpenState.STATE_NOT_OPEN;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Picks the opening step for a crysta. For NONE, the confirmation text is formatted with the
     * crysta's colored name, the getRelicItemId item's name, the constant 1 and the held count.
     */
    public void onItemSelected(CrystaItem item) {
        switch (this.checkColorChange(item)) {
            case STATE_NONE:
                this.state = OpenState.STATE_START_DIALOG;
                this.confirmDialog = new PopupDialog();
                this.confirmDialog.loadResources();
                ItemCategory itemCat = NativeConnection.getItemInfo(getRelicItemId());
                // With no item info, release mode 1 shows a toast with the id. The method then
                // returns with the state already STATE_START_DIALOG, targetItem unchanged and no
                // hint popup.
                if (itemCat == null) {
                    if (ReportConfig.getReleaseMode() == 1) {
                        ISFramework.showToast("item\u304c\u5b58\u5728\u3057\u307e\u305b\u3093\u3002 id:" + getRelicItemId());
                    }
                    return;
                }

                int hasCount = ItemInventory.getInstance().countItemsOfId(getRelicItemId());
                String msg = String.format(ISFramework.getString("relic_crysta_new_color_dialog"), item.getColoredName(), itemCat.name, 1, hasCount);
                this.confirmDialog.showInputsWithLabels(ISFramework.splitStrings(msg), ISFramework.getString("relic_crysta_new_color"), ISFramework.getString("quit"));
                this.targetItem = item;
                // In lock mode 1, holding none of the item sets selection -2 on the new dialog.
                if (GameConfig.buttonLockMode == 1 && ItemInventory.getInstance().countItemsOfId(getRelicItemId()) < 1) {
                    this.confirmDialog.setSelection(-2);
                }
                break;
            case STATE_MAX_BAG:
                this.state = OpenState.STATE_NOT_START;
                this.messageDialog = new DialogWidget();
                this.messageDialog.loadResources();
                this.messageDialog.reset();
                this.messageDialog.setupMessage(ISFramework.getStringArray("relic_crysta_change_color_start_error"), ISFramework.getString("close"));
                break;
            case STATE_NOT_CHANGE:
                this.state = OpenState.STATE_NOT_START;
                this.messageDialog = new DialogWidget();
                this.messageDialog.loadResources();
                this.messageDialog.reset();
                this.messageDialog.setupMessage(ISFramework.getStringArray("relic_crysta_change_single_color_error"), ISFramework.getString("close"));
        }

        // Apart from the outcome above, the material hint popup is created only when the scene is
        // ready, release mode is 1 and the item is in the crysta category.
        if (PlayerActor.getInstance2().isSceneReady() && ReportConfig.getReleaseMode() == 1) {
            ShopItem shopItem = new ShopItem(NativeConnection.getItemInfo(item.getItemId()));
            if (shopItem.isCrystaCategory()) {
                this.hintPopup = new RelicMaterialList();
                this.hintPopup.load(shopItem);
            }
        }
    }

    /**
     * Order matters: draw and updateAndCheckFinish compare ordinals with STATE_START_COUNT, so the
     * first four constants are the only states where the return button shows and works.
     */
    public static enum OpenState {
        STATE_NONE,
        STATE_NOT_START,
        STATE_START_DIALOG,
        STATE_START_COUNT,
        STATE_COMMUNICATION,
        STATE_FADE,
        STATE_RESULT,
        STATE_NOT_OPEN,
        STATE_OPEN_SUCCESS,
        STATE_COM_RETRY;

        private OpenState() {
        }
    }

    /**
     * Outcome of checkColorChange, used only by onItemSelected.
     */
    private static enum ColorChangeResult {
        STATE_NONE,
        STATE_NOT_CHANGE,
        STATE_MAX_BAG;

        private ColorChangeResult() {
        }
    }
}
