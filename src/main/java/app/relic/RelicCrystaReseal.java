/*
 * Runs the reseal of a relic crysta as a per-frame state machine. startReseal checks the relic's
 * item category and the free inventory slots, then opens either a confirm dialog or an error
 * dialog. Confirming runs a cancellable countdown; after it the request is sent natively, and
 * updateCommunication polls the status, offering a retry on failure or timeout. On success a
 * full-screen overlay fades in and out, then showResult consumes the crysta, adds the resulting
 * item and deducts the cost from the relic bonus. The owner calls update, draw and handleInput
 * each frame, and each dispatches on the shared state; getState reveals the end states
 * STATE_NOT_OPEN and STATE_OPEN_SUCCESS.
 */
package app.relic;

import relic.RelicManager;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;

import app.config.FrameTimer;
import app.config.GameConfig;

import app.skill.ItemCategory;
import app.skill.ItemInventory;
import app.skill.ShopItem;

import app.ui.CloseButton;
import app.ui.ColorPolygon;
import app.ui.GlTextRenderer;
import app.ui.ReturnButton;

import app.ui2.DialogItemScreen;
import app.ui2.PopupDialog;

public class RelicCrystaReseal {
    /**
     * Selects which helper update, draw and handleInput run; its ordinal is also compared with
     * STATE_START_COUNT, so the enum order is part of the behaviour.
     */
    private ResealState state;
    private PopupDialog dialog;
    private DialogItemScreen counter;
    private ColorPolygon fade;
    private float fadeSpeed;
    /**
     * Alpha of the fade overlay as a float in 0..255, truncated to an int only when drawn, so
     * fractional per-frame steps still accumulate.
     */
    private float fadeAlpha;
    private PopupDialog resultDialog;
    private ColorPolygon background;
    /**
     * Crysta chosen in startReseal; the cost, the native send and applyCrystaReseal all read it,
     * so it must stay set until showResult has run.
     */
    private CrystaItem target;
    /**
     * Counted in the same units as FrameTimer.getFrameDelta, which are summed into comElapsed
     * while the native status reports 1.
     */
    private final int comTimeoutLimit = 10000;
    private int comElapsed;
    /**
     * Return button that aborts the flow, but only while the state is one of the first four enum
     * constants.
     */
    private ReturnButton waitTimer;

    public RelicCrystaReseal() {
        comElapsed = 0;
        // reset runs first so the background polygon exists before draw is ever called.
        reset();
        waitTimer = new ReturnButton();
        // x is the screen width minus the button width and y is 0, so the button sits flush in the
        // top-right corner.
        waitTimer.setTouchPosition(GlTextRenderer.getScreenWidth() - waitTimer.getWidth(), 0);
    }

    /**
     * Confirming the error dialog that startReseal opened ends the flow as STATE_NOT_OPEN.
     */
    private void updateNotStartDialog() {
        if (resultDialog != null) {
            resultDialog.update();
            if (resultDialog.isConfirmed()) {
                resultDialog = null;
                state = ResealState.STATE_NOT_OPEN;
            }
        }
    }

    private void updateResultDialog() {
        if (resultDialog != null) {
            resultDialog.update();
            if (resultDialog.isConfirmed()) {
                // STATE_OPEN_SUCCESS is set only here, after the success dialog has been closed.
                state = ResealState.STATE_OPEN_SUCCESS;
                resultDialog = null;
            }
        }
    }

    /**
     * Cancelling ends the flow and a finished countdown sends the request; the counter is dropped
     * in both cases so later frames do not poll it again.
     */
    private void updateCountStart() {
        counter.update();
        if (counter.isCancelled()) {
            state = ResealState.STATE_NOT_OPEN;
            counter = null;
        } else if (counter.isTextDone()) {
            sendRelicCrystal();
            counter = null;
        }
    }

    private void updateStartDialog() {
        dialog.update();
        if (dialog.isConfirmed()) {
            // Selection 0 is the first label, the reseal button; any other selection counts as
            // quitting.
            if (dialog.getSelection() == 0) {
                state = ResealState.STATE_START_COUNT;
                counter = new DialogItemScreen();
                counter.loadResources();
                counter.setup();
                counter.setTexts(
                        ISFramework.getStringArray("relic_crysta_re_seal_count_str"),
                        ISFramework.getString("cancel")
                );
                counter.startDialog(2, 1500);
            } else {
                state = ResealState.STATE_NOT_OPEN;
            }
            dialog = null;
        }
    }

    /**
     * Takes the base cost of 300 and scales it by (100 + power) percent, with 300 as the floor.
     * Power 50 gives 300*150/100 = 450, power 1 gives 303, and power -20 gives 240, which is
     * raised to 300.
     */
    private int getSealCost(CrystaItem item) {
        int baseCost = 300;
        int power = item.getPower();
        // Multiplying before dividing keeps the percentage exact under integer division; power 33
        // gives 39900/100 = 399.
        int cost = baseCost * (100 + power) / 100;
        return cost < baseCost ? baseCost : cost;
    }

    private void drawComRetry() {
        if (resultDialog != null) {
            resultDialog.drawWithInput();
        }
    }

    private void drawFade() {
        if (fade != null) {
            int alpha = (int) this.fadeAlpha;
            // Puts the truncated alpha in the top byte over 0xFFFFFF; fadeAlpha 128.7 becomes
            // 0x80FFFFFF.
            int color = (alpha << 24) | 0xFFFFFF;
            fade.setColors(color, color, color, color);
            fade.draw();
        }
    }

    private void drawNotStart() {
        if (resultDialog != null) {
            resultDialog.drawWithInput();
        }
    }

    private void drawResult() {
        if (resultDialog != null) {
            resultDialog.drawSimple();
        }
    }

    private void drawCountStart() {
        if (counter != null) {
            counter.draw();
        }
    }

    private void drawStartDialog() {
        if (dialog != null) {
            dialog.drawRich();
        }
    }

    private void inputComRetry() {
        if (resultDialog != null) {
            resultDialog.handleTouch();
        }
    }

    private void inputNotStart() {
        if (resultDialog != null) {
            resultDialog.handleTouch();
        }
    }

    /**
     * Steps in order: consume the crysta, look up the relic's item id, build and prepare a
     * ShopItem of that category, add it to the inventory, register it natively, then add the
     * negated cost to the bonus. Called only from showResult.
     */
    private void applyCrystaReseal() {
        CrystaInventory.getInstance().consume(target);
        int glassId = RelicManager.getInstance().getRelic(target.getItemId()).getItemId();
        ItemCategory category = NativeConnection.getItemCategory(glassId);
        ShopItem sealedItem = new ShopItem(category);
        NativeConnection.prepareItem(sealedItem);
        ItemInventory.getInstance().addOrUpdateItem(sealedItem);
        NativeConnection.registerItem(sealedItem);
        // The cost is recomputed from target, so target must not be cleared before this line.
        RelicManager.getInstance().addBonus(-getSealCost(target));
    }

    /**
     * Both the first attempt and each retry go through here; resetting comElapsed makes every
     * timeout count from the latest send.
     */
    private void sendRelicCrystal() {
        NativeConnection.sendRelicCrystalToItem(target.getItemId(), target.getMapId(), target.getColorIndex());
        comElapsed = 0;
        state = ResealState.STATE_COMMUNICATION;
    }

    /**
     * Stops and drops the fade and switches to STATE_RESULT before applying the reseal. A call
     * from updateFade or from onFadeComplete therefore sees STATE_RESULT afterwards and does not
     * run this again.
     */
    private void showResult() {
        fadeSpeed = 0.0f;
        fade = null;
        state = ResealState.STATE_RESULT;
        if (resultDialog == null) {
            resultDialog = new PopupDialog();
            resultDialog.loadResources();
        }
        applyCrystaReseal();
        String message = String.format(
                ISFramework.getString("relic_crysta_to_item_success"),
                target.getColoredName()
        );
        resultDialog.showTextsWithLabel(ISFramework.splitStrings(message), ISFramework.getString("close"));
        resultDialog.setSelection(0);
        // setSelection(0) followed by update brings the dialog into its shown state in the same
        // frame.
        resultDialog.update();
    }

    private void onFadeComplete() {
        // Called from handleInput during STATE_FADE, so input in that state skips the rest of the
        // fade and shows the result straight away.
        showResult();
    }

    private void inputResult() {
        if (resultDialog != null) {
            resultDialog.handleTouch();
        }
    }

    private void updateStartCount() {
        if (counter != null) {
            counter.handleTouch();
        }
    }

    /**
     * When inputMode is 1, touches are only forwarded. In the other modes, choosing the reseal
     * option while the bonus is below the cost clears the selection; for example, with a bonus of
     * 250 and a cost of 300 the choice is undone.
     */
    private void inputStartDialog() {
        if (dialog == null || target == null) return;

        if (GameConfig.inputMode == 1) {
            dialog.handleTouch();
        } else {
            dialog.handleTouch();

            if (dialog.getSelection() == 0) {
                if (RelicManager.getInstance().getBonus() < getSealCost(target)) {
                    dialog.clearSelection();
                }
            }
        }
    }

    /**
     * Yes (selection 0) resends and returns to STATE_COMMUNICATION; no ends the flow as
     * STATE_NOT_OPEN.
     */
    private void updateComRetry() {
        if (resultDialog != null) {
            resultDialog.update();
            if (resultDialog.isConfirmed()) {
                if (resultDialog.getSelection() == 0) {
                    sendRelicCrystal();
                    resultDialog = null;
                } else {
                    resultDialog = null;
                    state = ResealState.STATE_NOT_OPEN;
                }
            }
        }
    }

    private void updateCommunication() {
        // Status 0 starts the fade, 1 means still waiting, and 2 or 3 open the retry dialog. Any
        // other value leaves the state unchanged, so polling continues on the next frame.
        int glassComState = NativeConnection.getRelicGlassComState();

        switch (glassComState) {
            case 0:
                state = ResealState.STATE_FADE;
                fade = new ColorPolygon(0, 0,
                        GlTextRenderer.getScreenWidth(),
                        GlTextRenderer.getScreenHeight());
                // At 0.51 per delta unit, fadeAlpha goes past 255 after 255/0.51 = 500 units.
                fadeSpeed = 0.51f;
                break;
            case 1:
                comElapsed += FrameTimer.getFrameDelta();
                // With a delta of 16 per frame, for example, 10000 is reached after 625 frames of
                // status 1.
                if (comElapsed >= comTimeoutLimit) {
                    // Reuses a dialog left from an earlier attempt instead of building a new one.
                    if (resultDialog == null) {
                        resultDialog = new PopupDialog();
                        resultDialog.loadResources();
                    }
                    resultDialog.showInputsWithLabels(
                            ISFramework.getStringArray("relic_crysta_com_fail"),
                            ISFramework.getString("yes"),
                            ISFramework.getString("no")
                    );
                    state = ResealState.STATE_COM_RETRY;
                }
                break;
            case 2:
            case 3:
                if (resultDialog == null) {
                    resultDialog = new PopupDialog();
                    resultDialog.loadResources();
                }
                resultDialog.showInputsWithLabels(
                        ISFramework.getStringArray("relic_crysta_com_fail"),
                        ISFramework.getString("yes"),
                        ISFramework.getString("no")
                );
                state = ResealState.STATE_COM_RETRY;
                break;
        }
    }

    /**
     * On the way up, fadeAlpha is clamped at 255 and fadeSpeed is flipped to -0.255, so the
     * fade-out takes 255/0.255 = 1000 units, twice the fade-in. Once fadeAlpha drops below 0, the
     * result is shown.
     */
    private void updateFade() {
        fadeAlpha += (fadeSpeed * FrameTimer.getFrameDelta());

        if (fadeAlpha > 255.0f) {
            fadeAlpha = 255.0f;
            fadeSpeed = -0.255f;
        } else if (fadeAlpha < 0.0f) {
            showResult();
        }
    }

    /**
     * Drops the background too, so draw cannot run again until reset has rebuilt it. Dialogs are
     * dismissed, while the counter and the button are released.
     */
    public void release() {
        background = null;

        if (counter != null) {
            counter.release();
            counter = null;
        }
        if (resultDialog != null) {
            resultDialog.dismiss();
            resultDialog = null;
        }
        if (waitTimer != null) {
            waitTimer.release();
            waitTimer = null;
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        fade = null;
        target = null;
    }

    /**
     * Layers are drawn bottom to top: dim background, the view for the current state, the close
     * button, and the return button for the early states only.
     */
    public void draw() {
        background.draw();

        switch (state) {
            case STATE_COM_RETRY:
                drawComRetry();
                break;
            case STATE_NOT_START:
                drawNotStart();
                break;
            case STATE_RESULT:
                drawResult();
                break;
            case STATE_START_COUNT:
                drawCountStart();
                break;
            case STATE_START_DIALOG:
                drawStartDialog();
                break;
            case STATE_FADE:
                drawFade();
                break;
        }

        CloseButton.getInstance().draw();

        // True for STATE_NONE, STATE_NOT_START, STATE_START_DIALOG and STATE_START_COUNT.
        if (state.ordinal() <= ResealState.STATE_START_COUNT.ordinal()) {
            waitTimer.draw();
        }
    }

    /**
     * Clears only the dialog, counter and fade fields; target, resultDialog, waitTimer and
     * comElapsed are kept. The background is built once and reused across resets.
     */
    public void reset() {
        state = ResealState.STATE_NONE;
        dialog = null;
        counter = null;
        fadeSpeed = 0.0f;
        fadeAlpha = 0.0f;
        fade = null;

        if (background == null) {
            background = new ColorPolygon(
                    0, 0,
                    GlTextRenderer.getScreenWidth(),
                    GlTextRenderer.getScreenHeight()
            );
            // Colour 0x80 in the top byte over black; drawFade uses the same layout, with alpha in
            // the top byte.
            background.setColors(
                    0x80000000, 0x80000000,
                    0x80000000, 0x80000000
            );
        }
    }

    /**
     * STATE_NONE, STATE_NOT_OPEN and STATE_OPEN_SUCCESS have no case, so update does nothing in
     * them.
     */
    public void update() {
        switch (state) {
            case STATE_COM_RETRY:
                updateComRetry();
                break;
            case STATE_NOT_START:
                updateNotStartDialog();
                break;
            case STATE_START_DIALOG:
                updateStartDialog();
                break;
            case STATE_COMMUNICATION:
                updateCommunication();
                break;
            case STATE_FADE:
                updateFade();
                break;
            case STATE_START_COUNT:
                updateCountStart();
                break;
            case STATE_RESULT:
                updateResultDialog();
                break;
        }
    }

    public ResealState getState() {
        return state;
    }

    /**
     * Returns true only when the return button is pressed in one of the first four states. That
     * case also forces STATE_NOT_OPEN, overriding any state the dispatched handler just set.
     */
    public boolean handleInput() {
        boolean escapePressed = false;

        switch (state) {
            case STATE_COM_RETRY:
                inputComRetry();
                break;
            case STATE_NOT_START:
                inputNotStart();
                break;
            case STATE_START_DIALOG:
                inputStartDialog();
                break;
            case STATE_START_COUNT:
                updateStartCount();
                break;
            case STATE_RESULT:
                inputResult();
                break;
            case STATE_FADE:
                onFadeComplete();
                break;
        }

        if (state.ordinal() <= ResealState.STATE_START_COUNT.ordinal() &&
                waitTimer.isPressed()) {
            escapePressed = true;
            state = ResealState.STATE_NOT_OPEN;
        }

        return escapePressed;
    }

    /**
     * An error dialog opens if the item category of the crysta's relic is null or invalid, or if
     * getRequiredSlotsForItem returns -1. Otherwise the confirm dialog shows the crysta's name,
     * the cost and the current bonus.
     */
    public void startReseal(CrystaItem selectedCrysta) {
        ItemCategory category = NativeConnection.getItemCategory(
                RelicManager.getInstance().getRelic(selectedCrysta.getItemId()).getItemId());

        if (category != null && category.isValid()) {
            int equipSlot = ItemInventory.getInstance()
                    .getRequiredSlotsForItem(RelicManager.getInstance().getRelic(selectedCrysta.getItemId()).getItemId(), 1, 0);

            if (equipSlot != -1) {
                state = ResealState.STATE_START_DIALOG;
                dialog = new PopupDialog();
                dialog.loadResources();
                String message = String.format(
                        ISFramework.getString("relic_crysta_re_seal_dialog"),
                        selectedCrysta.getColoredName(),
                        getSealCost(selectedCrysta),
                        RelicManager.getInstance().getBonus()
                );
                dialog.showInputsWithLabels(
                        ISFramework.splitStrings(message),
                        ISFramework.getString("relic_crysta_re_seal"),
                        ISFramework.getString("quit")
                );
                // Set before the cost check below, which reads target.
                target = selectedCrysta;
                if (GameConfig.inputMode == 1 && RelicManager.getInstance().getBonus() < getSealCost(target)) {
                    // In input mode 1 the selection is set to -2 when the bonus is short; in the
                    // other modes inputStartDialog covers this case by clearing the selection.
                    dialog.setSelection(-2);
                }
            } else {
                state = ResealState.STATE_NOT_START;
                resultDialog = new PopupDialog();
                resultDialog.loadResources();
                resultDialog.showTextsWithLabel(
                        ISFramework.getStringArray("relic_crysta_re_seal_start_error"),
                        ISFramework.getString("close")
                );
                resultDialog.setSelection(0);
                resultDialog.update();
            }
        } else {
            state = ResealState.STATE_NOT_START;
            resultDialog = new PopupDialog();
            resultDialog.loadResources();
            resultDialog.showTextsWithLabel(
                    ISFramework.getStringArray("relic_crysta_re_seal_item_id_error"),
                    ISFramework.getString("close")
            );
            resultDialog.setSelection(0);
            resultDialog.update();
        }
    }

    /**
     * Order matters: draw and handleInput treat every constant up to STATE_START_COUNT as an early
     * state, so inserting or moving constants changes which states show the return button.
     */
    public enum ResealState {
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
}
