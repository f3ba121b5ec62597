/*
 * Loads the NativeSystems library once, when the class is first used, and exposes its single
 * setSignal call.
 */
package com.galnenia.iruna_alpha.Native;

public abstract class NativeSystems
{
	static
	{
		System.loadLibrary("NativeSystems");
	}

	public static native int setSignal(String paramString);
}
