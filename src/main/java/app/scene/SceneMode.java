package app.scene;

/**
 * The mode the current screen is in, set by the menus as they open and close.
 */
public class SceneMode {
	public static int current = 0;

	public static void setMode(int mode) {
		current = mode;
	}
}
