/*
 * Holds one global mode number that any code can read directly or overwrite through setMode, with
 * no check on the value.
 */
package app.scene;

/**
 * The mode the current screen is in, set by the menus as they open and close.
 */
public class SceneMode {
	public static int current = 0;

	/**
	 * The mode in which invites are not shown but answered at once (NativeConnection). No menu
	 * sets a blocking mode (GroupMenu's reset sets 7), so it is a value that no writer uses.
	 */
	public static final int blocked = -1;

	public static void setMode(int mode) {
		current = mode;
	}
}
