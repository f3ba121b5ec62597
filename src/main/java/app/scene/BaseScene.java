package app.scene;

import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Base for all scenes; load() runs on entry and dispose() on exit, with update() and draw() called
 * each frame.
 */
public abstract class BaseScene {
	public abstract void load();
	public abstract void onTouch2(MotionEvent event);
	public abstract void update();
	public abstract void draw();
	public abstract void dispose();

	public int elapsed = 0;

	/**
	 * Key and back hooks return false so the event stays unhandled unless a scene overrides them.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}
	public boolean onBackPressed() {
		return false;
	}

	public void onShow() {}
	public void onHide() {}
}
