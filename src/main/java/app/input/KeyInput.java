/*
 * Holds static keyboard and request state that other code polls each frame. Android key callbacks
 * set a direction or shoulder flag to 1 on key down and back to 0 on key up. request() does
 * nothing visible until the next update(), which turns it into tapped, held and armed. tapped and
 * held last only until the following update(), while armed stays set until clearArmed() or
 * clearExitRequest(). The lock depth is stored as given, and isUnlocked() is true only when it is
 * zero.
 */
package app.input;

import android.view.KeyEvent;

public abstract class KeyInput
{
	public static byte dpadRight;
	public static byte dpadLeft;
	public static byte dpadUp;
	public static byte dpadDown;
	public static byte rightShoulder;
	public static byte leftShoulder;
	private static boolean tapped;
	private static boolean held;
	private static boolean armed;
	private static int lockDepth;
	private static boolean requested;

	/**
	 * Call once per frame before any flag is read. It clears the one-frame flags first, so a
	 * request() made after this call is only seen on the next call.
	 */
	public static void update()
	{
		tapped = false;
		held = false;
		if (requested)
		{
			requested = false;
			tapped = true;
			held = true;
			// armed is never cleared here, so it survives later updates until it is cleared
			// explicitly.
			armed = true;
		}
	}

	public static void clearTapped()
	{
		tapped = false;
	}

	public static void clearArmed()
	{
		armed = false;
	}

	public static boolean isTapped()
	{
		return tapped;
	}

	public static boolean isHeld()
	{
		return held;
	}

	public static boolean isUnlocked()
	{
		return lockDepth == 0;
	}

	public static boolean isArmed()
	{
		return armed;
	}

	/** The exit key asked for the end-of-game prompt (isArmed). */
	public static boolean isExitRequested()
	{
		return armed;
	}

	public static void clearExitRequest()
	{
		clearArmed();
	}

	/**
	 * Sets the flag for a recognised Android key code to 1, and onKeyUp sets the same flag back to
	 * 0, so a flag reads 1 only while its key is down. Any other code is ignored.
	 */
	public static void onKeyDown(int i, KeyEvent keyevent)
	{
		switch (i)
		{
			default:
				break;
			case 21: // '\025'
				dpadLeft = 1;
				break;
			case 19: // '\023'
				dpadUp = 1;
				break;
			case 22: // '\026'
				dpadRight = 1;
				break;
			case 20: // '\024'
				dpadDown = 1;
				break;
			case 102: // 'f'
				leftShoulder = 1;
				break;
			case 103: // 'g'
				rightShoulder = 1;
				break;
		}
	}

	public static void onKeyUp(int i, KeyEvent keyevent)
	{
		switch (i)
		{
			default:
				break;
			case 21: // '\025'
				dpadLeft = 0;
				break;
			case 19: // '\023'
				dpadUp = 0;
				break;
			case 22: // '\026'
				dpadRight = 0;
				break;
			case 20: // '\024'
				dpadDown = 0;
				break;
			case 102: // 'f'
				leftShoulder = 0;
				break;
			case 103: // 'g'
				rightShoulder = 0;
				break;
		}
	}

	public static void setLockDepth(int i)
	{
		lockDepth = i;
	}

	public static void request()
	{
		requested = true;
	}
}
