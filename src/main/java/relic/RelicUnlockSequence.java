/*
 * Runs a relic crystal unlock as a state machine stepped once per frame. showCountDialog opens a
 * count-down dialog; when the count finishes, an unlock request goes to the native layer, whose
 * state is polled until it reports success, failure or a timeout. On success two effect images
 * play in turn, each with a sound and a wait, and then a white overlay fades in and back out.
 * advance moves the state and returns an UnlockResult, draw paints what the current state needs
 * and render handles input. setup or showCountDialog must run before these, because the state
 * starts null, and dispose frees the widgets.
 */
package relic;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;

import app.config.FrameTimer;

import app.ui.ColorPolygon;
import app.ui.GlTextRenderer;
import app.ui.ReturnButton;
import app.ui.Sprite;

import app.ui2.DialogItemScreen;
import app.ui2.DialogWidget;

import audio.SePlayer;

public class RelicUnlockSequence {
    private DialogItemScreen countDialog;
    private int comWaitTime;
    private DialogWidget errorDialog;
    private ColorPolygon overlay;
    /**
     * Amount added to rotation per unit of frame delta; positive while fading in, negative while
     * fading out.
     */
    private float rotationSpeed;
    /**
     * Drives the overlay alpha, running between 0 and 180.
     */
    private double rotation;
    private int effectX;
    private int effectY;
    private int effectWidth;
    private int effectHeight;
    /**
     * Handed to GlTextRenderer.setupViewportRect before the effect sprite is drawn.
     */
    private int[] colors;
    private Sprite unlockEffect;
    private int waitTime;
    /**
     * Value advance returns. CANCEL, ERROR and SUCCESS persist until setup or showCountDialog
     * resets them.
     */
    private UnlockResult result;
    private UnlockState state;
    private ReturnButton cancelButton;
    private ColorPolygon screenPanel;

    public enum UnlockResult {
        NONE,
        CANCEL,
        ERROR,
        UNLOCK,
        SUCCESS
    }

    private enum UnlockState {
        STATE_NONE,
        STATE_UNLOCK_COUNT,
        STATE_COM_WAIT,
        STATE_COM_ERROR,
        STATE_UNLOCK_EFFECT_ONE,
        STATE_UNLOCK_EFFECT_TWO,
        STATE_UNLOCK_EFFECT_THREE,
        STATE_UNLOCK_EFFECT_FOUR,
        STATE_UNLOCK_EFFECT_FIVE,
        STATE_UNLOCK_EFFECT_SIX,
        STATE_UNLOCK_EFFECT_SEVEN,
        STATE_UNLOCK_EFFECT_EIGHT
    }

    public RelicUnlockSequence() {
        ReturnButton returnButton = new ReturnButton();
        this.cancelButton = returnButton;
        // Places the cancel button at the top-right corner of the screen.
        returnButton.setTouchPosition(GlTextRenderer.getScreenWidth() - this.cancelButton.getWidth(), 0);
        ColorPolygon colorPolygon = new ColorPolygon(0, 0, GlTextRenderer.getScreenWidth(), GlTextRenderer.getScreenHeight());
        this.screenPanel = colorPolygon;
        int i = Integer.MIN_VALUE;
        // Integer.MIN_VALUE is 0x80000000, an alpha byte of 0x80 with zero colour bytes, in the
        // same packing drawIdle uses for the overlay.
        colorPolygon.setColors(i, i, i, i);
    }

    private boolean advanceRotateIn() {
        // Returns true once rotation reaches 180, clamping any overshoot back to exactly 180.
        double frameDelta = this.rotation + (this.rotationSpeed * FrameTimer.getFrameDelta());
        this.rotation = frameDelta;
        if (frameDelta < 180.0d) {
            return false;
        }
        this.rotation = 180.0d;
        return true;
    }

    private boolean advanceRotateOut() {
        // Mirror of advanceRotateIn: done when rotation falls to 0 or below, clamped to 0.
        double frameDelta = this.rotation + (this.rotationSpeed * FrameTimer.getFrameDelta());
        this.rotation = frameDelta;
        if (frameDelta > 0.0d) {
            return false;
        }
        this.rotation = 0.0d;
        return true;
    }

    private void drawIdle() {
        // Used for STATE_NONE as well as the effect states, so the sprite and overlay checks cover
        // the times before either exists.
        GlTextRenderer.setupViewportRect(this.colors);
        Sprite sprite = this.unlockEffect;
        if (sprite != null) {
            sprite.draw();
        }
        GlTextRenderer.refreshLayout();
        ColorPolygon colorPolygon = this.overlay;
        if (colorPolygon != null) {
            // The current rotation value becomes the alpha of a white overlay
            int i = ((int) this.rotation) << 24;
            // At rotation 90.7 the alpha byte is 90 (0x5A), so every corner becomes 0x5AFFFFFF.
            colorPolygon.setColors(i | 0xffffff, i | 0xffffff, i | 0xffffff, i | 0xffffff);
            this.overlay.draw();
        }
    }

    private void onEffectEnd() {
        resetEffect();
    }

    private void pollComState() {
        // 0: unlocked, 1: still waiting, 2 or 3: failed
        int relicGlassComState = NativeConnection.getRelicGlassComState();
        if (relicGlassComState == 0) {
            // Created once and reused across later unlocks.
            if (this.overlay == null) {
                this.overlay = new ColorPolygon(0, 0, GlTextRenderer.getScreenWidth(), GlTextRenderer.getScreenHeight());
            }
            // startRotateIn resets rotation to 0, so the overlay stays transparent through effect
            // states one to six and only fades in during state seven.
            startRotateIn(150);
            this.state = UnlockState.STATE_UNLOCK_EFFECT_ONE;
        } else if (relicGlassComState != 1) {
            // Any value outside 0 to 3 keeps the wait going without adding to the timeout.
            if (relicGlassComState != 2 && relicGlassComState != 3) {
                return;
            }
            this.state = UnlockState.STATE_COM_ERROR;
            if (this.errorDialog == null) {
                DialogWidget dialogWidget = new DialogWidget();
                this.errorDialog = dialogWidget;
                dialogWidget.init();
            }
            this.errorDialog.open();
            this.errorDialog.setMessage(ISFramework.getString("relic_crysta_com_fail"), ISFramework.getButtonText("close"));
        } else {
            // Only state 1 adds frame delta; once the total reaches 10000, the wait is treated as
            // a failure.
            this.comWaitTime = (int) (this.comWaitTime + FrameTimer.getFrameDelta());
            if (this.comWaitTime < 10000) {
                return;
            }
            this.state = UnlockState.STATE_COM_ERROR;
            if (this.errorDialog == null) {
                DialogWidget dialogWidget2 = new DialogWidget();
                this.errorDialog = dialogWidget2;
                dialogWidget2.init();
            }
            this.errorDialog.open();
            this.errorDialog.setMessage(ISFramework.getString("relic_crysta_com_fail"), ISFramework.getButtonText("close"));
        }
    }

    private void pollCountDialog() {
        DialogItemScreen dialogItemScreen = this.countDialog;
        if (dialogItemScreen != null) {
            dialogItemScreen.update();
            if (this.countDialog.isClosed()) {
                this.state = UnlockState.STATE_NONE;
                this.result = UnlockResult.CANCEL;
                this.countDialog = null;
            } else if (this.countDialog.isCountFinished()) {
                this.state = UnlockState.STATE_COM_WAIT;
                // Sent once, because the state leaves STATE_UNLOCK_COUNT in the same step.
                NativeConnection.sendRelicGlassUnlock(1);
                this.countDialog = null;
            }
        }
    }

    private void pollErrorDialog() {
        DialogWidget dialogWidget = this.errorDialog;
        if (dialogWidget != null) {
            dialogWidget.update();
            if (this.errorDialog.isClosed()) {
                this.state = UnlockState.STATE_NONE;
                this.result = UnlockResult.ERROR;
                this.errorDialog = null;
            }
        }
    }

    private void renderCountDialog() {
        DialogItemScreen dialogItemScreen = this.countDialog;
        if (dialogItemScreen != null) {
            dialogItemScreen.handleInput();
        }
        // Only the result changes here; the state stays STATE_UNLOCK_COUNT, so the count dialog
        // keeps being polled.
        if (this.cancelButton.isPressed()) {
            this.result = UnlockResult.CANCEL;
        }
    }

    private void renderErrorDialog() {
        DialogWidget dialogWidget = this.errorDialog;
        if (dialogWidget != null) {
            dialogWidget.handleInput();
        }
    }

    private void resetEffect() {
        // Jumps straight to the fade-out. UNLOCK is set so the caller hears of the unlock before
        // the fade ends.
        this.state = UnlockState.STATE_UNLOCK_EFFECT_EIGHT;
        this.result = UnlockResult.UNLOCK;
        this.unlockEffect = null;
        startRotateOut(900);
    }

    private void startRotateIn(int i) {
        this.rotation = 0.0d;
        // For 150 the speed is 1.2 per unit of frame delta, so rotation climbs from 0 to 180 after
        // 150 units.
        this.rotationSpeed = 180.0f / i;
    }

    private void startRotateOut(int i) {
        this.rotation = 180.0d;
        // For 900 the speed is -0.2, so rotation falls from 180 to 0 over 900 units.
        this.rotationSpeed = (-180.0f) / i;
    }

    private void updateCountDialog() {
        DialogItemScreen dialogItemScreen = this.countDialog;
        if (dialogItemScreen != null) {
            dialogItemScreen.draw();
        }
        // Releases the button after each frame's draw, so a press is read by the next render only.
        this.cancelButton.release();
    }

    private void updateErrorDialog() {
        DialogWidget dialogWidget = this.errorDialog;
        if (dialogWidget != null) {
            dialogWidget.draw();
        }
    }

    /**
     * Safe to call more than once, since each widget is null-checked and then cleared.
     */
    public void dispose() {
        this.screenPanel = null;
        DialogItemScreen dialogItemScreen = this.countDialog;
        if (dialogItemScreen != null) {
            dialogItemScreen.dispose();
            this.countDialog = null;
        }
        DialogWidget dialogWidget = this.errorDialog;
        if (dialogWidget != null) {
            dialogWidget.dispose();
            this.errorDialog = null;
        }
        ReturnButton returnButton = this.cancelButton;
        if (returnButton != null) {
            returnButton.dispose();
            this.cancelButton = null;
        }
        Sprite sprite = this.unlockEffect;
        if (sprite != null) {
            sprite.dispose();
            this.unlockEffect = null;
        }
        this.overlay = null;
    }

    public void draw() {
        // STATE_COM_WAIT draws nothing. STATE_NONE and every effect state fall to drawIdle.
        switch (this.state) {
            case STATE_UNLOCK_COUNT:
                this.screenPanel.draw();
                updateCountDialog();
                return;
            case STATE_COM_WAIT:
                break;
            case STATE_COM_ERROR:
                updateErrorDialog();
                break;
            default:
                drawIdle();
                return;
        }
    }

    public UnlockResult advance() {
        // Each call runs at most one transition, so effect states that set up work move on at the
        // next call.
        switch (this.state) {
            case STATE_UNLOCK_COUNT:
                pollCountDialog();
                break;
            case STATE_COM_WAIT:
                pollComState();
                break;
            case STATE_COM_ERROR:
                pollErrorDialog();
                break;
            // Loads the first effect image at the area given to setup and plays sound 16.
            case STATE_UNLOCK_EFFECT_ONE:
                this.state = UnlockState.STATE_UNLOCK_EFFECT_TWO;
                this.unlockEffect = new Sprite();
                this.unlockEffect.load("relic.zip", "image/unlockEffect1.dat");
                this.unlockEffect.setPosition(this.effectX, this.effectY);
                this.unlockEffect.setSize(this.effectWidth, this.effectHeight);
                this.unlockEffect.setDuration(180);
                SePlayer.getInstance().play(16, 0);
                break;
            case STATE_UNLOCK_EFFECT_TWO:
                // Arms a 150-unit wait, which state three counts down by frame delta.
                this.waitTime = 150;
                this.state = UnlockState.STATE_UNLOCK_EFFECT_THREE;
                break;
            case STATE_UNLOCK_EFFECT_THREE:
                this.waitTime = (int) (this.waitTime - FrameTimer.getFrameDelta());
                if (this.waitTime <= 0) {
                    startRotateIn(150);
                    this.state = UnlockState.STATE_UNLOCK_EFFECT_FOUR;
                }
                break;
            case STATE_UNLOCK_EFFECT_FOUR:
                this.state = UnlockState.STATE_UNLOCK_EFFECT_FIVE;
                // Reuses the sprite created in state one, loading the second image into it.
                this.unlockEffect.load("relic.zip", "image/unlockEffect2.dat");
                this.unlockEffect.setPosition(this.effectX, this.effectY);
                this.unlockEffect.setSize(this.effectWidth, this.effectHeight);
                this.unlockEffect.setDuration(180);
                SePlayer.getInstance().play(16, 0);
                break;
            case STATE_UNLOCK_EFFECT_FIVE:
                this.waitTime = 150;
                this.state = UnlockState.STATE_UNLOCK_EFFECT_SIX;
                break;
            case STATE_UNLOCK_EFFECT_SIX:
                this.waitTime = (int) (this.waitTime - FrameTimer.getFrameDelta());
                if (this.waitTime <= 0) {
                    startRotateIn(150);
                    this.state = UnlockState.STATE_UNLOCK_EFFECT_SEVEN;
                }
                break;
            case STATE_UNLOCK_EFFECT_SEVEN:
                // The fade-in starts at 0 because state six called startRotateIn.
                if (advanceRotateIn()) {
                    resetEffect();
                }
                break;
            case STATE_UNLOCK_EFFECT_EIGHT:
                if (advanceRotateOut()) {
                    // advanceRotateOut has already clamped rotation to 0; it is set again here
                    // before returning to idle.
                    this.rotation = 0.0d;
                    this.state = UnlockState.STATE_NONE;
                    this.result = UnlockResult.SUCCESS;
                }
                break;
            default:
                break;
        }
        UnlockResult current = this.result;
        // UNLOCK is reported only once
        if (current == UnlockResult.UNLOCK) {
            this.result = UnlockResult.NONE;
            return UnlockResult.UNLOCK;
        }
        // Returns the current result every call, so CANCEL, ERROR and SUCCESS keep coming back
        // until reset.
        return current;
    }

    public void render() {
        switch (this.state) {
            case STATE_UNLOCK_COUNT:
                renderCountDialog();
                return;
            case STATE_COM_ERROR:
                renderErrorDialog();
                return;
            case STATE_UNLOCK_EFFECT_ONE:
            case STATE_UNLOCK_EFFECT_TWO:
            case STATE_UNLOCK_EFFECT_THREE:
            case STATE_UNLOCK_EFFECT_FOUR:
            case STATE_UNLOCK_EFFECT_FIVE:
            case STATE_UNLOCK_EFFECT_SIX:
                // In effect states one to six, any render call cuts the effect short through
                // onEffectEnd, moving to the fade-out and reporting UNLOCK.
                onEffectEnd();
                return;
            default:
                return;
        }
    }

    /**
     * Resets state and result and stores the effect area and colours. It does not close any open
     * dialog.
     */
    public void setup(int x, int y, int width, int height, int[] colors) {
        this.state = UnlockState.STATE_NONE;
        this.result = UnlockResult.NONE;
        this.rotationSpeed = 0.0f;
        this.rotation = 0.0d;
        this.effectX = x;
        this.effectY = y;
        this.effectWidth = width;
        this.effectHeight = height;
        this.colors = colors;
    }

    public void showCountDialog() {
        if (this.countDialog == null) {
            DialogItemScreen dialogItemScreen = new DialogItemScreen();
            this.countDialog = dialogItemScreen;
            dialogItemScreen.init();
        }
        this.countDialog.open();
        // Reopens an existing dialog rather than creating a new one.
        this.countDialog.setMessage(ISFramework.getString("relic_glass_count_str"), ISFramework.getButtonText("cancel"));
        // Entering STATE_UNLOCK_COUNT here lets pollCountDialog watch for the count to finish or
        // the dialog to close.
        this.countDialog.startCount(2, 2000);
        this.state = UnlockState.STATE_UNLOCK_COUNT;
        this.result = UnlockResult.NONE;
    }
}
