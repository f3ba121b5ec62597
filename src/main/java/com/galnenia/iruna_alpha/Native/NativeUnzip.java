/*
 * Declares the unzip library's calls for checking zip versions, reading entries and names, and
 * setting a root path, plus Java helpers that adapt single-path checks to the array-based native
 * call.
 */
package com.galnenia.iruna_alpha.Native;

public abstract class NativeUnzip
{
	/**
	 * Wraps the path in a one-element array and returns true only when native code returns an
	 * entry and that entry is null; an empty result gives false.
	 */
	public static boolean checkZipFailed(String zip)
	{
		String [] check =  checkZipVersions(new String[] {zip});
		return (check.length > 0 && check[0] == null);
	}

	public static String [] checkZipVersions(String [] zip)
	{
		// Always passes 0 as the native int argument.
		return checkZipVersion(zip,0);
	}

	static
	{
		System.loadLibrary("unzip");
	}

	public static native int checkAppVersionWithName(String paramString1, String paramString2);

	public static synchronized native byte[] getZipedFile(String paramString1, String paramString2);

	public static native byte[] getZipFilesName(String paramString);

	public static native String[] checkZipVersion(String[] paramArrayOfString, int paramInt);

	public static native String getAppData(String paramString1, String paramString2);

	public static native void setRootPath(String paramString);

	public static native boolean checkZipedFile(String paramString1, String paramString2);

	// Whether the file stands under the root path that setRootPath gave.
	public static native boolean exists(String paramString);

	public static boolean hasFile(String path)
	{
		return exists(path);
	}
}
