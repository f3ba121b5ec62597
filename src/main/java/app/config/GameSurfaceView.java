/*
 * Hosts a GL surface drawn by a GameRenderer and forwards touches to the SceneManager on the GL
 * thread. The constructor stores itself in the static instance field, so the most recently built
 * view is reachable there.
 */
package app.config;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import com.galnenia.iruna_alpha.GameRenderer;
import com.galnenia.iruna_alpha.SceneManager;

public class GameSurfaceView extends GLSurfaceView {

	public static GameSurfaceView instance = null;
	GameRenderer renderer;

	public GameSurfaceView(Context context) {
		super(context);
		instance = this;
		renderer = new GameRenderer();
		setRenderer(renderer);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	// Touch events are copied and handed to the GL thread, which recycles the copy.
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		final MotionEvent copy = MotionEvent.obtain(event);
		queueEvent(new Runnable() {
			@Override
			public void run() {
				SceneManager.getInstance().onTouch(copy);
				copy.recycle();
			}
		});
		// Consuming every event keeps the rest of each gesture coming here.
		return true;
	}

}
