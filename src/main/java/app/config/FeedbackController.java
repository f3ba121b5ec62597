/*
 * startPulse buzzes at once for strength ms, while startContinuous only raises a request that
 * update, called once a frame, turns into a buzz. For example, a move in frame 1 makes update
 * start a buzz and set vibrating; a move in frame 2 starts no new buzz; no move in frame 3 clears
 * vibrating, so the next move buzzes again. release drops both flags and cancels any buzz through
 * the system Vibrator.
 */
package app.config;

import android.content.Context;
import android.os.Vibrator;

import com.galnenia.iruna_alpha.ISFramework;

/**
 * The vibration that answers the player's touches: a pulse for a button, a continuous buzz
 * while the stick is held (asked for again by each move, stopped by update() when no move came
 * since the last frame). The strength is the length of a buzz in ms.
 */
public class FeedbackController {
	private static FeedbackController instance;
	/**
	 * 0 until setStrength is called.
	 */
	private int strength = 0;
	private boolean continuousRequested = false;
	private boolean vibrating = false;

	public static FeedbackController getInstance() {
		if (instance == null) instance = new FeedbackController();
		return instance;
	}

	public void setStrength(int ms) {
		strength = ms;
	}

	public void startPulse() {
		ISFramework.vibrate(strength);
	}

	public void startContinuous() {
		continuousRequested = true;
	}

	public void update() {
		if (continuousRequested) {
			if (!vibrating) ISFramework.vibrate(strength);
			vibrating = true;
			continuousRequested = false;
		} else {
			vibrating = false;
		}
	}

	public void release() {
		continuousRequested = false;
		vibrating = false;
		// With no activity, only the flags are cleared.
		if (ISFramework.getActivity() == null) return;
		Vibrator vibrator = (Vibrator) ISFramework.getActivity().getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) vibrator.cancel();
	}
}
