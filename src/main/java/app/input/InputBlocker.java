/*
 * One shared flag that starts false; inside this class only reset writes it, and always back to
 * false.
 */
package app.input;

/**
 * Whether the field's input is blocked; while it is, the field scene darkens the screen.
 */
public class InputBlocker {
	private static boolean active = false;

	public static boolean isActive() {
		return active;
	}

	public static void reset() {
		active = false;
	}
}
