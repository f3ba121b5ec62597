/*
 * A placeholder scene that ignores touch, does nothing on update and only clears the screen when
 * drawn.
 */
package app.scene;

import android.view.MotionEvent;

import app.ui.GlTextRenderer;

public class EmptyScene extends BaseScene {

	@Override
	public void onTouch2(MotionEvent event){}
	
	@Override
	public void update() {
	}
	
	@Override
	public void draw() {
		GlTextRenderer.clearScreen();
	}

	@Override
	public void load() {}

	@Override
	public void dispose() {
	}
}
