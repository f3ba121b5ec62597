package app.scene;

import android.view.MotionEvent;

import app.config.FrameTimer;
import app.ui.GlTextRenderer;
import app.ui.TouchRingEffect;

import com.galnenia.iruna_alpha.ISFramework;

/**
 * Waits out a countdown and then closes the activity. Each update subtracts FrameTimer.getFps()
 * from wait. The default of 0 finishes on the first update; a wait of 60 at 30 fps finishes on the
 * third.
 */
public class WaitScene extends BaseScene {
	
	private int wait = 0;

	public WaitScene() {
		this.wait = 0;
	}

	public WaitScene(int wait) {
		this.wait = wait;
	}

	@Override
	public void onTouch2(MotionEvent event){
	}

	@Override
	public void update() {
		if( wait > 0 ) {
			wait -= FrameTimer.getFps();
		} else {
			TouchRingEffect.clear();
			ISFramework.GetISFramework().finish();
		}
	}
	
	@Override
	public void draw() {
		GlTextRenderer.clearScreen();
	}

	@Override
	public void load() {
	}

	@Override
	public void dispose() {
	}
}
