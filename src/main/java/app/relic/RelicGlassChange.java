/*
 * Runs the confirm, send and wait flow that changes the player's relic glass type. One PopupDialog
 * is reused for the prompt, the connecting message, the failure prompt and the end message. The
 * constructor shows the prompt and loads a touch-layout file, which release deletes. Confirming
 * sends a rank derived from the player's job type and polls the native status; on success the
 * player's face key is set and the state becomes STATE_CHNAGE_PUZZLE. The owner then calls
 * showEndDialog, and a DOWN touch on the layout ends the flow with STATE_END.
 */
package app.relic;

import relic.RelicManager;
import app.config.FrameTimer;
import app.config.ReportConfig;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import app.player.PlayerActor;

import app.ui2.PopupDialog;

public class RelicGlassChange {
    private GlassChangeState state;
    private PopupDialog dialog;
    /**
     * Uses the same units as FrameTimer.getFrameDelta, which are summed into comElapsed while the
     * status stays 1.
     */
    private final int comTimeoutLimit = 10000;
    private int comElapsed;

    public RelicGlassChange() {
        dialog = new PopupDialog();
        dialog.loadResources();
        dialog.showInputsWithLabels(
                ISFramework.getStringArray("change_relic_glass_board"),
                ISFramework.getString("change"),
                ISFramework.getString("cancel")
        );
        dialog.update();
        state = GlassChangeState.STATE_DIALOG;
        // The layout loaded here is deleted only in release, so every instance needs a release
        // call.
        NativeUImanager.loadSsaFileB(
                ReportConfig.reportDir,
                "/ui/relic_glass_change_type.dat",
                "",
                5.0F
        );
        NativeUImanager.gotoFrame("/ui/relic_glass_change_type.dat", 1);
    }

    /**
     * Called from draw; it renders the dialog with its input controls.
     */
    private void updateDialog() {
        dialog.drawWithInput();
    }

    /**
     * The char cast of levelToRank(job type) is the value sent; updateComWait later sets the same
     * value as the face key. comElapsed is reset here so each retry gets a full timeout.
     */
    private void sendGlassType() {
        NativeConnection.sendRelicGlassType(
                (char) RelicManager.levelToRank(
                        PlayerActor.getInstance2().getJobType()
                )
        );
        comElapsed = 0;
        dialog.showChoices(ISFramework.getStringArray("connect"));
        dialog.update();
        state = GlassChangeState.STATE_COM_WAIT;
    }

    private void showComError() {
        dialog.showInputsWithLabels(
                ISFramework.getStringArray("relic_crysta_com_fail"),
                ISFramework.getString("yes"),
                ISFramework.getString("no")
        );
        dialog.update();
        state = GlassChangeState.STATE_COM_ERROR;
    }

    /**
     * Called from handleInput; it forwards touches to the dialog.
     */
    private void drawDialog() {
        dialog.handleTouch();
    }

    /**
     * The returned count covers entries of touchNames taken in steps of two, with the second of
     * each pair compared to "DOWN"; the first DOWN found ends the flow.
     */
    private void checkEndInput() {
        int touchCount = NativeUImanager.updateTouchParts("/ui/relic_glass_change_type.dat");
        for (int i = 0; i < touchCount; i += 2) {
            if (NativeUImanager.touchNames[i + 1].equals("DOWN")) {
                state = GlassChangeState.STATE_END;
                return;
            }
        }
    }

    /**
     * Status 0 succeeds, 1 waits until the timeout, and 2 or 3 fail at once. The dialog is updated
     * after every poll, so a failure prompt shown here is ready in the same frame.
     */
    private void updateComWait() {
        int comState = NativeConnection.getRelicGlassComState();

        switch (comState) {
            case 0:
                PlayerActor.getInstance2().setFaceKey(
                        (char) RelicManager.levelToRank(
                                PlayerActor.getInstance2().getJobType()
                        )
                );
                state = GlassChangeState.STATE_CHNAGE_PUZZLE;
                break;
            case 1:
                comElapsed += FrameTimer.getFrameDelta();
                if (comElapsed >= comTimeoutLimit) {
                    showComError();
                }
                break;
            case 2:
            case 3:
                showComError();
                break;
            default:
                break;
        }
        dialog.update();
    }

    /**
     * Selection 0 is the change button; anything else ends without processing.
     */
    private void updateDialogInput() {
        dialog.update();
        if (dialog.isConfirmed()) {
            if (dialog.getSelection() == 0) {
                sendGlassType();
            } else {
                state = GlassChangeState.STATE_NOT_PROCESS_END;
            }
        }
    }

    /**
     * The same choice as the first prompt: yes resends through sendGlassType, no ends as
     * STATE_NOT_PROCESS_END.
     */
    private void updateComErrorInput() {
        dialog.update();
        if (dialog.isConfirmed()) {
            if (dialog.getSelection() == 0) {
                sendGlassType();
            } else {
                state = GlassChangeState.STATE_NOT_PROCESS_END;
            }
        }
    }

    public void release() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        NativeUImanager.deleteSsaFile("/ui/relic_glass_change_type.dat");
    }

    /**
     * The puzzle and end states draw nothing from here.
     */
    public void draw() {
        switch (state) {
            case STATE_COM_WAIT:
            case STATE_COM_ERROR:
            case STATE_DIALOG:
            case STATE_END_DIALOG:
                updateDialog();
                break;
        }
    }

    public void update() {
        switch (state) {
            case STATE_COM_ERROR:
                updateComErrorInput();
                break;
            case STATE_COM_WAIT:
                updateComWait();
                break;
            case STATE_DIALOG:
                updateDialogInput();
                break;
        }
    }

    public GlassChangeState getState() {
        return state;
    }

    /**
     * Always returns false; callers learn the outcome through getState.
     */
    public boolean handleInput() {
        switch (state) {
            case STATE_COM_ERROR:
            case STATE_DIALOG:
                drawDialog();
                break;
            case STATE_END_DIALOG:
                checkEndInput();
                break;
        }
        return false;
    }

    /**
     * No state is checked here; the owner calls it after STATE_CHNAGE_PUZZLE, while the dialog
     * still exists, that is, before release.
     */
    public void showEndDialog() {
        dialog.showChoices(
                ISFramework.getStringArray("change_relic_glass_board_end")
        );
        dialog.update();
        state = GlassChangeState.STATE_END_DIALOG;
    }

    public enum GlassChangeState {
        STATE_NONE,
        STATE_DIALOG,
        STATE_COM_WAIT,
        STATE_COM_ERROR,
        STATE_CHNAGE_PUZZLE,
        STATE_END_DIALOG,
        STATE_NOT_PROCESS_END,
        STATE_END
    }
}
