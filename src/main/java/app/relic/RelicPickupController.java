/*
 * Runs the confirm-then-send flow for picking up all crystas as a state machine, driven by calling
 * update each frame. It starts in STATE_DIALOG with an execute/cancel dialog. Choosing the first
 * option sends the request and moves to STATE_COM_WAIT, where the native communication state is
 * polled until success, failure or timeout. Failures show a retry dialog. Cancelling either dialog
 * ends in STATE_NOT_PROCESS_END, and success ends in STATE_END.
 */
package app.relic;

import app.config.FrameTimer;
import app.ui2.PopupDialog;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;

public class RelicPickupController {

	/**
	 * Timeout for STATE_COM_WAIT, compared against the summed frame deltas.
	 */
	private final int timeoutMs = 10000;
	private PopupDialog dialog;
	private int comWaitTime;

	public static enum State {
		STATE_NONE, STATE_DIALOG, STATE_COM_WAIT, STATE_COM_ERROR, STATE_NOT_PROCESS_END, STATE_END
	}
	private State state;

	public RelicPickupController() {
		 dialog = new PopupDialog();
		 dialog.loadResources();
		 dialog.showInputsWithLabels(ISFramework.B("relic_glass_all_pickup_message"),ISFramework.A("execution"), ISFramework.A("cancel"));
		 dialog.update();
		 state = State.STATE_DIALOG;
	}

	private void closeDialog() {
		dialog.drawWithInput();
	}

	private void sendPickupRequest() {
		NativeConnection.sendRelicCrystaAllPickup();
		// Resetting the counter gives a retry from the error dialog the full timeout again.
		comWaitTime = 0;
		state = State.STATE_COM_WAIT;
	}

	private void showComError() {
		dialog.showInputsWithLabels(ISFramework.B("relic_crysta_com_fail"),ISFramework.A("yes"), ISFramework.A("no"));
		dialog.update();
		state = State.STATE_COM_ERROR;
	}

	private void confirmDialog() {
		dialog.handleTouch();
	}

	private void pollComState() {
		// 0 ends the flow, and 1 keeps waiting until about 10000 ms of frame time has built up. 2
		// and 3 show the error dialog, and any other value leaves the state unchanged.
		switch (NativeConnection.getRelicGlassComState()) {
		case 0:
			state = State.STATE_END;
			break;
		case 1:
			if ((comWaitTime += FrameTimer.getFrameDelta()) >= timeoutMs) {
				showComError();
			}
			break;
		case 2:
		case 3:
			showComError();
			break;
		}
		dialog.update();
	}

	private void waitDialogResult() {
		dialog.update();
		if (dialog.isConfirmed()) {
			if (dialog.getSelection() == 0) {
				sendPickupRequest();
			}
			else{
				state = State.STATE_NOT_PROCESS_END;
			}
		}
	}

	private void waitErrorResult() {
		dialog.update();
		if (dialog.isConfirmed()) {
			if (dialog.getSelection() == 0) {
				sendPickupRequest();
			}
			else{
				state = State.STATE_NOT_PROCESS_END;
			}
		}
	}

	/**
	 * After dispose the dialog is null, so update and hideDialog must not be called while in a
	 * dialog state.
	 */
	public void dispose() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	public void hideDialog() {
		switch (state) {
		case STATE_COM_ERROR:
		case STATE_COM_WAIT:
		case STATE_DIALOG:
			closeDialog();
			break;
		default:
			break;
		}
	}

	public void update() {
		switch (state) {
		case STATE_DIALOG:
			waitDialogResult();
			break;
		case STATE_COM_WAIT:
			pollComState();
			break;
		case STATE_COM_ERROR:
			waitErrorResult();
			break;
		default:
			break;
		}
	}

	public State getState() {
		return state;
	}

	/**
	 * Forwards the back key to the dialog only while a choice is shown, and always returns false.
	 */
	public boolean handleBackKey() {
		switch (state) {
		case STATE_DIALOG:
		case STATE_COM_ERROR:
			confirmDialog();
			break;
		}
		return false;
	}

}
