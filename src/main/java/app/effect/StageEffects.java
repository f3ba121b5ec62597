/*
 * A single instance, made on the first getInstance call, whose seven lifecycle methods all return
 * at once, so GameScene may call them in any order with no effect.
 */
package app.effect;

/**
 * Effects bound to the field (stage) that GameScene runs through its life: init on entering the
 * field, update each frame, onTouch on each touch, refresh when the status data reloads, drawWorld
 * in the 3D pass and draw in the 2D pass, release on leaving. No file in the tree says which
 * effects these are, so none is held: each pass runs over nothing.
 */
public class StageEffects {
	private static StageEffects instance;

	public static StageEffects getInstance() {
		if (instance == null) {
			instance = new StageEffects();
		}
		return instance;
	}

	public void init() {
	}

	public void update() {
	}

	public void onTouch() {
	}

	public void refresh() {
	}

	public void drawWorld() {
	}

	public void draw() {
	}

	public void release() {
	}
}
