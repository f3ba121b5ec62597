/*
 * Runs the opening of a relic crysta as a state machine kept in the state field. open either shows
 * an error message (STATE_NOT_START) or a confirm dialog (STATE_START_DIALOG). After that the
 * caller runs handleInput, update and draw each frame, and all three switch on state. Confirming
 * starts a countdown, then sendRelicUse asks the native layer to use the item and
 * STATE_COMMUNICATION polls for the outcome. Success fades to white and back, then shows the
 * obtained crysta until its button is touched, while failures lead to a retry dialog. The
 * constructor loads the menu's UI file and release deletes it.
 */
package app.relic;

import app.config.FrameTimer;
import app.config.ReportConfig;

import app.player.PlayerActor;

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

public class RelicOpenMenu {
    /**
     * The first entry is the base sheet given to loadSsaFileB; the other two are added as extra
     * bitmaps to the same UI file.
     */
    private static final String[] partFiles = new String[]{
        "/ui/parts01.dat",
        "/ui/parts_icon01.dat",
        "/ui/parts02.dat"
    };

    private OpenState state;
    private PopupDialog startDialog;
    private DialogItemScreen countDialog;
    private ColorPolygon fadeRect;
    private float fadeSpeed;
    private float fadeAlpha;
    private int[] previewViewport;
    private int buttonHeight;
    private int[] buttonCenter;
    private int[] nameCenter;
    private DialogWidget comRetryDialog;
    private ColorPolygon fullScreenRect;
    private ShopItem relic;

    private RelicMaterialList materialList;
    private CrystaItem preview;
    /**
     * Compared with elapsedTime, which adds up FrameTimer.getFrameDelta, so both are in
     * frame-delta units.
     */
    private final int comTimeout;
    private int elapsedTime;

    /**
     * The order of the constants matters: draw and handleInput compare ordinals with
     * STATE_START_COUNT, so the return button is live only for the first four states (NONE,
     * NOT_START, START_DIALOG, START_COUNT).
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
    }
    /**
     * Placed in the top-right corner: x is the screen width minus the button width, and y is 0.
     */
    private ReturnButton touchArea;

    public RelicOpenMenu() {
        this.comTimeout = 10000;
        this.elapsedTime = 0;
        NativeUImanager.loadSsaFileB(ReportConfig.reportDir, "/ui/relic_crysta_open_menu.dat", partFiles[0], 2.0f);
        NativeUImanager.AddBmpFile(ReportConfig.reportDir, "/ui/relic_crysta_open_menu.dat", partFiles[1]);
        NativeUImanager.AddBmpFile(ReportConfig.reportDir, "/ui/relic_crysta_open_menu.dat", partFiles[2]);
        NativeUImanager.gotoFrame("/ui/relic_crysta_open_menu.dat", 1);
        // reset must run here, because it creates fullScreenRect, which draw uses with no null
        // check.
        this.reset();
        this.touchArea = new ReturnButton();
        this.touchArea.setTouchPosition(GlTextRenderer.getScreenWidth() - this.touchArea.getWidth(), 0);
    }

    /**
     * Used for the error message from open; once that message is closed the menu ends in
     * STATE_NOT_OPEN.
     */
    private void updateErrorDialog() {
        if (this.comRetryDialog != null) {
            this.comRetryDialog.update();
            if (this.comRetryDialog.isFinished()) {
                this.comRetryDialog = null;
                this.state = OpenState.STATE_NOT_OPEN;
            }
        }
    }

    private void updateResult() {
        if (this.preview != null) {
            this.preview.updateAnimation();
        }
    }

    private void updateStartCount() {
        this.countDialog.update();
        // isFinished is checked before isTextDone, so a cancel seen in the same frame wins and no
        // use request is sent.
        if (this.countDialog.isFinished()) {
            this.state = OpenState.STATE_NOT_OPEN;
            this.countDialog = null;
        } else if (this.countDialog.isTextDone()) {
            this.sendRelicUse();
            this.countDialog = null;
        }
    }

    private void updateStartDialog() {
        this.startDialog.update();
        if (this.startDialog.isConfirmed()) {
            // Selection 0 starts the countdown dialog; any other choice ends in STATE_NOT_OPEN
            // without sending anything.
            if (this.startDialog.getSelection() == 0) {
                this.state = OpenState.STATE_START_COUNT;
                this.countDialog = new DialogItemScreen();
                this.countDialog.loadResources();
                this.countDialog.reset();
                this.countDialog.setupActiveMessage(ISFramework.getStringArray("relic_crysta_count_str"), ISFramework.getString("cancel"));
                this.countDialog.startDialog(2, 1500);
            } else {
                this.state = OpenState.STATE_NOT_OPEN;
            }
            this.startDialog = null;
        }
    }

    private void deleteResources() {
        NativeUImanager.deleteSsaFile("/ui/relic_crysta_open_menu.dat");
    }

    private void drawComRetryDialog() {
        if (this.comRetryDialog != null) {
            this.comRetryDialog.draw();
        }
    }

    private void drawFade() {
        if (this.fadeRect != null) {
            int alpha = (int)this.fadeAlpha;
            // The alpha goes into the top byte over white RGB, so fadeAlpha 128 gives 0x80FFFFFF.
            int argb = (alpha << 24) | 0xFFFFFF;
            this.fadeRect.setColors(argb, argb, argb, argb);
            this.fadeRect.draw();
        }
    }

    private void drawErrorDialog() {
        if (this.comRetryDialog != null) {
            this.comRetryDialog.draw();
        }
    }

    private void drawResult() {
        if (this.preview != null && this.previewViewport != null) {
            // Draw order: the UI sheet, the close label centred on the button part, then the cells
            // clipped to the preview viewport. refreshLayout ends the clipping before the name is
            // drawn.
            NativeUImanager.drawSsaOne("/ui/relic_crysta_open_menu.dat");
            GlTextRenderer.setTextColor(0xFFFFFFFF);
            GlTextRenderer.setFontSize(this.buttonHeight);
            String closeLabel = ISFramework.getString("close");
            int btnX = this.buttonCenter[0];
            int btnY = this.buttonCenter[1];
            GlTextRenderer.drawTextCentered(closeLabel, btnX, btnY);
            GlTextRenderer.setupViewportRect(this.previewViewport);
            if (this.preview != null) {
                this.preview.drawCells(0, 0);
            }
            GlTextRenderer.refreshLayout();
            String name = this.preview.getColoredName();
            int nx = this.nameCenter[0];
            int ny = this.nameCenter[1];
            GlTextRenderer.drawTaggedTextCenter(name, nx, ny);
        }
    }

    private void drawStartCount() {
        if (this.countDialog != null) {
            this.countDialog.draw();
        }
    }

    private void drawStartDialog() {
        if (this.startDialog != null) {
            this.startDialog.drawSimple();
        }
    }

    /**
     * Scans the item script split on ';' for parts that contain "getRelic ". For each one it
     * strips every non-digit from the first comma field to get a target id; for example "getRelic
     * 42,1" gives 42. Returns false if any owned crysta with that id already holds the largest
     * short count, and true otherwise, including when no such part exists.
     */
    private boolean isRelicAvailable(int relicId) {
        String data = NativeConnection.getItemScript(relicId);
        String[] lines = data.split(";");
        String[] resultType;
        for (int i = 0; i < lines.length; ++i) {
            if (lines[i].indexOf("getRelic ") != -1) {
                resultType = lines[i].split(",");
                if (resultType != null && resultType.length > 0) {
                    String idStr = resultType[0].replaceAll("[^0-9]", "");
                    int targetId = Integer.parseInt(idStr);
                    List<CrystaItem> items = CrystaInventory.getInstance().getItemsById(targetId);
                    for (CrystaItem item : items) {
                        if (item.getCount() == Short.MAX_VALUE) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    private void updateComRetryInput() {
        if (this.comRetryDialog != null) {
            this.comRetryDialog.processTouch();
        }
    }

    private void updateErrorInput() {
        if (this.comRetryDialog != null) {
            this.comRetryDialog.processTouch();
        }
    }

    /**
     * Marks the relic glass state as 1, which updateCommunication treats as waiting, and restarts
     * the timeout clock from this send. The retry path also comes back through here.
     */
    private void sendRelicUse() {
        NativeConnection.setRelicGlassComState(1);
        NativeConnection.itemUse(this.relic.getVariant());
        this.elapsedTime = 0;

        this.state = OpenState.STATE_COMMUNICATION;
    }

    private void beginPreview() {
        this.fadeSpeed = 0.0f;
        this.fadeRect = null;
        this.state = OpenState.STATE_RESULT;

        // Computed only once, because the viewport and parts stay fixed for this UI file. The y
        // value is flipped to count from the bottom: parts {100,200,500,600} on a 1000-high screen
        // give {100,400,400,400}.
        if (this.previewViewport == null) {
            int[] coords = NativeUImanager.getPartsPosition("/ui/relic_crysta_open_menu.dat", "preview_viewport");
            this.previewViewport = new int[4];
            this.previewViewport[0] = coords[0];
            this.previewViewport[1] = GlTextRenderer.getScreenHeight() - coords[3];
            this.previewViewport[2] = coords[2] - coords[0];
            this.previewViewport[3] = coords[3] - coords[1];

            this.buttonCenter = NativeUImanager.getPartsPosition("/ui/relic_crysta_open_menu.dat", "preview_button_center");
            this.nameCenter = NativeUImanager.getPartsPosition("/ui/relic_crysta_open_menu.dat", "name_center");
            // This button part height is later used as the font size of the close label.
            this.buttonHeight = this.buttonCenter[3] - this.buttonCenter[1];
        }

        // The result crysta is read from the native layer once and scaled to fit the viewport,
        // then added to the inventory.
        if (this.preview == null) {
            this.preview = new CrystaItem();
            NativeConnection.loadRelicResult(this.preview);
            RelicShapeLoader loader = RelicShapeLoader.getInstance();
            short mapId = this.preview.getMapId();
            byte facing = this.preview.getFacing();
            int scale = loader.calcScale(mapId, facing, this.previewViewport[2], this.previewViewport[3]);
            this.preview.initialize(this.preview.getItemId(), 0, 0, scale, scale, 
                this.preview.getMapId(), this.preview.getColorIndex(), -1, 1);
        }

        CrystaInventory.getInstance().addItem(this.preview);
    }

    private void fadeFinished() {
        this.beginPreview();
    }

    /**
     * touchNames holds name/action pairs, so the loop steps by 2. The first DOWN on
     * preview_button_hit clears the preview, sets STATE_OPEN_SUCCESS and tells handleInput to
     * report exit.
     */
    private boolean checkPreviewButton() {
        int count = NativeUImanager.updateTouchParts("/ui/relic_crysta_open_menu.dat");
        for (int i = 0; i < count; i += 2) {
            String name = NativeUImanager.touchNames[i];
            if (NativeUImanager.touchNames[i + 1].equals("DOWN")) {
                String button = "preview_button_hit";
                if (name.equals(button)) {
                    ISFramework.moveToPart(i);
                    this.preview = null;
                    this.state = OpenState.STATE_OPEN_SUCCESS;
                    return true;
                }
            }
        }
        return false;
    }

    private void updateCountInput() {
        if (this.countDialog != null) {
            this.countDialog.processTouch();
        }
    }

    private void updateStartDialogInput() {
        if (this.startDialog != null) {
            this.startDialog.handleTouch();
        }
    }

    private void updateComRetryChoice() {
        if (this.comRetryDialog != null) {
            this.comRetryDialog.update();
            if (this.comRetryDialog.isFinished()) {
                // Number 0 sends the use request again; any other choice gives up with
                // STATE_NOT_OPEN.
                if (this.comRetryDialog.getNumber() == 0) {
                    this.sendRelicUse();
                    this.comRetryDialog = null;
                } else {
                    this.comRetryDialog = null;
                    this.state = OpenState.STATE_NOT_OPEN;
                }
            }
        }
    }

    private void updateCommunication() {
        // The relic glass state is read only when the item-use state is 0, so a non-zero item-use
        // state takes priority. Values other than 0 to 3 change nothing and polling continues.
        int itemComState = NativeConnection.getItemUseComState();
        if (itemComState == 0) {
            itemComState = NativeConnection.getRelicGlassComState();
        }
        switch (itemComState) {
            case 0:
                this.state = OpenState.STATE_FADE;
                this.fadeRect = new ColorPolygon(0, 0, GlTextRenderer.getScreenWidth(), GlTextRenderer.getScreenHeight());
                // At 0.51 per delta unit the white overlay becomes fully opaque after about 500
                // units; on the way back, at 0.255 per unit, it takes about 1000.
                this.fadeSpeed = 0.51f;
                break;
            case 1:
                // still waiting for the server; offer a retry once the timeout has passed
                this.elapsedTime = (int)(this.elapsedTime + FrameTimer.getFrameDelta());
                if (this.elapsedTime >= this.comTimeout) {
                    // An existing dialog object is reused, but it is always reset and set up again
                    // with the failure text.
                    if (this.comRetryDialog == null) {
                        this.comRetryDialog = new DialogWidget();
                        this.comRetryDialog.loadResources();
                    }
                    this.comRetryDialog.reset();
                    this.comRetryDialog.setupInputDialog(ISFramework.getStringArray("relic_crysta_com_fail"), ISFramework.getString("yes"), ISFramework.getString("no"));
                    this.state = OpenState.STATE_COM_RETRY;
                }
                break;
            // States 2 and 3 show the retry dialog at once, without waiting for the timeout.
            case 2:
            case 3:
                if (this.comRetryDialog == null) {
                    this.comRetryDialog = new DialogWidget();
                    this.comRetryDialog.loadResources();
                }
                this.comRetryDialog.reset();
                this.comRetryDialog.setupInputDialog(ISFramework.getStringArray("relic_crysta_com_fail"), ISFramework.getString("yes"), ISFramework.getString("no"));
                this.state = OpenState.STATE_COM_RETRY;
        }
    }

    private void updateFade() {
        this.fadeAlpha = (float)(this.fadeAlpha + this.fadeSpeed * FrameTimer.getFrameDelta());
        // The alpha is clamped at 255 and the speed reversed, so it climbs once and falls once;
        // dropping below 0 shows the result.
        if (this.fadeAlpha > 255.0f) {
            this.fadeAlpha = 255.0f;
            this.fadeSpeed = -0.255f;
        } else if (this.fadeAlpha < 0.0f) {
            this.fadeFinished();
        }
    }

    /**
     * Stops and drops each dialog, the material list and the return button, then deletes the UI
     * file last. After this the menu cannot be drawn again.
     */
    public void release() {
        this.fullScreenRect = null;
        if (this.countDialog != null) {
            this.countDialog.onStop();
            this.countDialog = null;
        }
        if (this.comRetryDialog != null) {
            this.comRetryDialog.onStop();
            this.comRetryDialog = null;
        }
        if (this.materialList != null) {
            this.materialList.clear();
            this.materialList = null;
        }
        this.preview = null;
        if (this.touchArea != null) {
            this.touchArea.release();
            this.touchArea = null;
        }
        if (this.startDialog != null) {
            this.startDialog.dismiss();
            this.startDialog = null;
        }
        this.relic = null;
        this.fadeRect = null;
        this.deleteResources();
    }

    public void draw() {
        // The dimming rectangle goes under everything. The state's content, the close button, the
        // return button in the early states and then the material list follow, each drawn over the
        // last.
        this.fullScreenRect.draw();
        switch (this.state) {
            case STATE_NONE: {
                break;
            }
            case STATE_NOT_START: {
                this.drawErrorDialog();
                break;
            }
            case STATE_START_DIALOG: {
                this.drawStartDialog();
                break;
            }
            case STATE_COMMUNICATION: {
                break;
            }
            case STATE_FADE: {
                this.drawFade();
                break;
            }
            case STATE_START_COUNT: {
                this.drawStartCount();
                break;
            }
            case STATE_RESULT: {
                this.drawResult();
                break;
            }
            case STATE_COM_RETRY: {
                this.drawComRetryDialog();
                break;
            }
            case STATE_NOT_OPEN: {
                break;
            }
            case STATE_OPEN_SUCCESS: {
                break;
            }
        }
        CloseButton.getInstance().draw();
        if (this.state.ordinal() <= OpenState.STATE_START_COUNT.ordinal()) {
            this.touchArea.draw();
        }
        if (this.materialList != null) {
            this.materialList.draw();
        }
    }

    /**
     * fullScreenRect survives resets and is built only on the first call. Integer.MIN_VALUE is
     * 0x80000000, which in the ARGB layout used by drawFade is half-transparent black.
     */
    public void reset() {
        this.state = OpenState.STATE_NONE;
        this.startDialog = null;
        this.countDialog = null;
        this.fadeSpeed = 0.0f;
        this.fadeAlpha = 0.0f;
        this.fadeRect = null;
        if (this.fullScreenRect == null) {
            this.fullScreenRect = new ColorPolygon(0, 0, GlTextRenderer.getScreenWidth(), GlTextRenderer.getScreenHeight());
            this.fullScreenRect.setColors(Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
        }
    }

    public void update() {
        switch (this.state) {
            case STATE_NONE: {
                break;
            }
            case STATE_NOT_START: {
                this.updateErrorDialog();
                break;
            }
            case STATE_START_DIALOG: {
                this.updateStartDialog();
                break;
            }
            case STATE_COMMUNICATION: {
                this.updateCommunication();
                break;
            }
            case STATE_FADE: {
                this.updateFade();
                break;
            }
            case STATE_START_COUNT: {
                this.updateStartCount();
                break;
            }
            case STATE_RESULT: {
                this.updateResult();
                break;
            }
            case STATE_COM_RETRY: {
                this.updateComRetryChoice();
                break;
            }
            case STATE_NOT_OPEN: {
                break;
            }
            case STATE_OPEN_SUCCESS: {
                break;
            }
        }
    }

    public OpenState getState() {
        return this.state;
    }

    /**
     * Returns true when the menu should close, either through the preview button or through the
     * return button in the first four states.
     */
    public boolean handleInput() {
        boolean exit = false;
        switch (this.state) {
            case STATE_NONE: {
                break;
            }
            case STATE_NOT_START: {
                this.updateErrorInput();
                break;
            }
            case STATE_START_DIALOG: {
                this.updateStartDialogInput();
                break;
            }
            case STATE_COMMUNICATION: {
                break;
            }
            case STATE_FADE: {
                // A call here during the fade skips straight to the result instead of waiting for
                // updateFade.
                this.fadeFinished();
                break;
            }
            case STATE_START_COUNT: {
                this.updateCountInput();
                break;
            }
            case STATE_RESULT: {
                if (this.checkPreviewButton()) {
                    exit = true;
                    break;
                }
                break;
            }
            case STATE_COM_RETRY: {
                this.updateComRetryInput();
                break;
            }
            case STATE_NOT_OPEN: {
                break;
            }
            case STATE_OPEN_SUCCESS: {
                break;
            }
        }
        // Checked after the switch, so the state set by this call's handler decides whether the
        // return button still applies.
        if (this.state.ordinal() <= OpenState.STATE_START_COUNT.ordinal() && this.touchArea.isPressed()) {
            exit = true;
            this.state = OpenState.STATE_NOT_OPEN;
        }
        return exit;
    }

    public void open(ShopItem item) {
        if (!this.isRelicAvailable(item.getItemId())) {
            this.state = OpenState.STATE_NOT_START;
            // The error message reuses the comRetryDialog field, and updateErrorDialog and
            // updateErrorInput drive it in STATE_NOT_START.
            this.comRetryDialog = new DialogWidget();
            this.comRetryDialog.loadResources();
            this.comRetryDialog.reset();
            this.comRetryDialog.setupMessage(ISFramework.getStringArray("relic_crysta_open_error"), ISFramework.getString("close"));
        } else {
            this.state = OpenState.STATE_START_DIALOG;
            this.startDialog = new PopupDialog();
            this.startDialog.loadResources();
            String[] messages = ISFramework.getStringArray("relic_crysta_open_dialog");
            // The first message line is a format string that takes the item's refined name.
            messages[0] = String.format(messages[0], item.getRefinedName());
            this.startDialog.showInputsWithLabels(messages, ISFramework.getString("relic_crysta_release"), ISFramework.getString("quit"));
            this.relic = item;

            // The material list is built only when the player scene is ready and the release mode
            // is 1; otherwise draw skips it.
            if (PlayerActor.getInstance2().isSceneReady() &&
                ReportConfig.getReleaseMode() == 1) {
                this.materialList = new RelicMaterialList();
                this.materialList.load(item);
            }
        }
    }
}
