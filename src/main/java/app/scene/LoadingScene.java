/*
 * Creates the progress bar in load and drops it in dispose; every other method checks for null, so
 * calls made before load or after dispose do nothing instead of failing.
 */
package app.scene;

import android.view.MotionEvent;

import app.ui.GlTextRenderer;
import app.ui.ProgressBar2;
import app.ui.TitleBackdrop;

/**
 * The title backdrop with a progress bar along the bottom of the screen; scenes that load in
 * steps (LoginScene) move the bar with setProgress.
 */
public class LoadingScene extends BaseScene {
	private ProgressBar2 progressBar;

	@Override
	public void load() {
		int width = GlTextRenderer.getScreenWidth();
		int height = GlTextRenderer.getScreenHeight();
		// The bar spans the middle three quarters of the width and sits one eighth of the height
		// up from the bottom, one thirty-second of the height thick: on 800 by 480 it is at x 100,
		// y 420, 600 wide and 15 high.
		progressBar = new ProgressBar2(width / 8, height - height / 8, width * 3 / 4, height / 32);
	}

	@Override
	public void onTouch2(MotionEvent event) {
	}

	@Override
	public void update() {
		if (progressBar != null) {
			progressBar.animate();
		}
	}

	@Override
	public void draw() {
		GlTextRenderer.clearScreen();
		GlTextRenderer.setupOrtho2D();
		TitleBackdrop.getInstance().draw();
		if (progressBar != null) {
			progressBar.draw();
		}
	}

	@Override
	public void dispose() {
		progressBar = null;
	}

	/**
	 * percent runs from 0 to 100.
	 */
	public void setProgress(int percent) {
		if (progressBar != null) {
			progressBar.setProgress(percent);
		}
	}
}
