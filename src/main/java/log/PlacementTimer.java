/*
 * Static state machine, locked on the class, that the renderer polls each frame. onSceneChange
 * resets the frame counter that processState uses to delay the screenshot.
 */
package log;

import app.ui.GlTextRenderer;

/**
 * The capture state that the renderer checks after each frame: 0 idle, 1 armed, 2 take a
 * screenshot of the frame just drawn, 3 count the frames since the last scene change and take the
 * screenshot once the new scene has drawn (processState).
 */
public class PlacementTimer {
	private static int state = 0;
	private static int framesSinceSceneChange = 0;

	public static synchronized int getState() {
		return state;
	}

	public static synchronized void setState(int newState) {
		state = newState;
	}

	public static synchronized void onSceneChange() {
		framesSinceSceneChange = 0;
	}

	/**
	 * State 3: the screenshot waits until the scene set last has drawn a frame.
	 */
	public static synchronized void processState() {
		// Post-increment: the first call after a scene change sees 0 and only counts; the second
		// sees 1, takes the screenshot and returns the state to 0.
		if (framesSinceSceneChange++ > 0) {
			GlTextRenderer.takeScreenshot();
			state = 0;
		}
	}
}
