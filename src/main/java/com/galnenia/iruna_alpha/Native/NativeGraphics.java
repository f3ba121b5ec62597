/*
 * Declares the Java side of a native library. Every method is static, synchronized and native, so
 * all calls share one lock on the class, and their bodies live in the library that the static
 * block loads. The class is abstract and holds only static members, so it is never instantiated.
 * Renaming the class, its package or a method breaks the binding, because the JVM finds each
 * native function through a symbol built from those names.
 */
package com.galnenia.iruna_alpha.Native;

// Bridge to the native renderer: models, avatars and bitmaps are loaded into the native side
// and addressed there by the name they were loaded under.
public abstract class NativeGraphics
{
	/**
	 * Runs once when the class is first initialized, before any native call. If the library is
	 * missing, System.loadLibrary throws UnsatisfiedLinkError, initialization fails, and later
	 * uses of the class throw NoClassDefFoundError.
	 */
	static
	{
		System.loadLibrary("NativeGraphics");
	}

	/**
	 * Each call holds the lock on NativeGraphics.class for its whole run, so a long load here or
	 * below stalls any render call made meanwhile from another thread.
	 */
	public static synchronized native int loadD4DByte(byte[] paramArrayOfByte, String paramString);

	/**
	 * The zip loaders take their inputs as strings and return an int whose meaning is defined in
	 * the library, not here.
	 */
	public static synchronized native int loadD4DZip(String paramString1, String paramString2);

	public static synchronized native int loadD4DZipLinear(String paramString1, String paramString2);

	public static synchronized native int loadD4DZipWithObjectID(String paramString1, String paramString2, String paramString3);

	/**
	 * The two MBAC loaders add an int and a float to the two strings; the NotPass form has the
	 * same parameters.
	 */
	public static synchronized native int loadD4DMBACZip(String paramString1, String paramString2, int paramInt, float paramFloat);

	public static synchronized native int loadD4DMBACZipNotPass(String paramString1, String paramString2, int paramInt, float paramFloat);

	public static synchronized native int loadMbackBmpZip(String paramString1, String paramString2, String paramString3);

	public static synchronized native int loadMbackBmpMtraZip(String paramString1, String paramString2, String paramString3, String paramString4);

	/**
	 * Takes an int array and returns a byte array that the library builds.
	 */
	public static synchronized native byte[] loadAvatarMtraData(int[] paramArrayOfInt);

	/**
	 * The two avatar loaders each take two strings, followed by two ints and three ints
	 * respectively.
	 */
	public static synchronized native int DeleteAndLoadAvatarMbac(String paramString1, String paramString2, int paramInt1, int paramInt2);

	public static synchronized native int DeleteAndLoadAvatarBmp(String paramString1, String paramString2, int paramInt1, int paramInt2, int paramInt3);

	public static synchronized native byte[] BitmapLoadZip(String paramString1, String paramString2);

	/**
	 * getPix takes a name and two ints, while getPixAround takes a name and three floats; both
	 * return an int.
	 */
	public static synchronized native int getPix(String paramString, int paramInt1, int paramInt2);

	public static synchronized native int getPixAround(String paramString, float paramFloat1, float paramFloat2, float paramFloat3);

	/**
	 * These are ordinary static calls, not overrides of Object.finalize, so nothing runs them on
	 * garbage collection; they run only when called.
	 */
	public static synchronized native void finalizeD4D(String paramString);

	public static synchronized native void finalizeMbac(String paramString);

	public static synchronized native void finalizeMbacALL();

	public static synchronized native void finalizeBMP(String paramString);

	public static synchronized native void finalizeAvatarALL();

	/**
	 * getMaxFrame returns an int for a name and an int, and animTimer passes the same pair of
	 * arguments without a result.
	 */
	public static synchronized native int getMaxFrame(String paramString, int paramInt);

	public static synchronized native void animTimer(String paramString, int paramInt);

	public static synchronized native void setAlpha(String paramString, int paramInt1, int paramInt2);

	public static synchronized native void changeBlendMode(String paramString, int paramInt);

	/**
	 * These three return an int rather than a boolean, so callers compare the result with values
	 * the library defines.
	 */
	public static synchronized native int isUseAlphaD4D(String paramString);

	public static synchronized native int mbacUsedAlphaTest(String paramString);

	public static synchronized native int mbacUsedAlphaBlend(String paramString);

	/**
	 * These three setters take no name, so this interface does not tie the value they pass to any
	 * one loaded item.
	 */
	public static synchronized native void setUseSort(boolean paramBoolean);

	public static synchronized native void setD4DEmissiveColor(int paramInt);

	public static synchronized native void setD4DEmissiveFlg(boolean paramBoolean);

	/**
	 * renderD4D and renderD4DNoDepth share one parameter list: a name and thirteen floats.
	 * renderD4DRotXYZ takes fifteen floats. The floats are matched only by position, so two
	 * swapped arguments still compile.
	 */
	public static synchronized native void renderD4D(String paramString, float paramFloat1, float paramFloat2, float paramFloat3, float paramFloat4, float paramFloat5, float paramFloat6, float paramFloat7, float paramFloat8, float paramFloat9, float paramFloat10, float paramFloat11, float paramFloat12, float paramFloat13);

	public static synchronized native void renderD4DNoDepth(String paramString, float paramFloat1, float paramFloat2, float paramFloat3, float paramFloat4, float paramFloat5, float paramFloat6, float paramFloat7, float paramFloat8, float paramFloat9, float paramFloat10, float paramFloat11, float paramFloat12, float paramFloat13);

	public static synchronized native void renderD4DRotXYZ(String paramString, float paramFloat1, float paramFloat2, float paramFloat3, float paramFloat4, float paramFloat5, float paramFloat6, float paramFloat7, float paramFloat8, float paramFloat9, float paramFloat10, float paramFloat11, float paramFloat12, float paramFloat13, float paramFloat14, float paramFloat15);

	/**
	 * renderMbac mixes nine floats, two ints, a float and a boolean. The two bone forms below
	 * start with five ints after the name.
	 */
	public static synchronized native int renderMbac(String paramString, float paramFloat1, float paramFloat2, float paramFloat3, float paramFloat4, float paramFloat5, float paramFloat6, float paramFloat7, float paramFloat8, float paramFloat9, int paramInt1, int paramInt2, float paramFloat10, boolean paramBoolean);

	public static synchronized native int renderMbacAvatarBone(String paramString, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, float paramFloat, boolean paramBoolean);

	public static synchronized native int renderMbacPosRotAvatarBone(String paramString, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, float paramFloat1, float paramFloat2, float paramFloat3, float paramFloat4, int paramInt6, int paramInt7, int paramInt8, boolean paramBoolean);

	/**
	 * The four avatar calls share their first thirty-two parameters: seventeen ints, nine floats,
	 * three ints, a float, an int and a boolean. Because no method here is overloaded, the native
	 * symbol carries no parameter types, so changing a type or the order here still links while
	 * the library reads the arguments in its own layout.
	 */
	public static synchronized native int RenderIrunaAvatar(int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6, int paramInt7, int paramInt8, int paramInt9, int paramInt10, int paramInt11, int paramInt12, int paramInt13, int paramInt14, int paramInt15, int paramInt16, int paramInt17, float paramFloat1, float paramFloat2, float paramFloat3, float paramFloat4, float paramFloat5, float paramFloat6, float paramFloat7, float paramFloat8, float paramFloat9, int paramInt18, int paramInt19, int paramInt20, float paramFloat10, int paramInt21, boolean paramBoolean);

	public static synchronized native int RenderIrunaAvatarBody(int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6, int paramInt7, int paramInt8, int paramInt9, int paramInt10, int paramInt11, int paramInt12, int paramInt13, int paramInt14, int paramInt15, int paramInt16, int paramInt17, float paramFloat1, float paramFloat2, float paramFloat3, float paramFloat4, float paramFloat5, float paramFloat6, float paramFloat7, float paramFloat8, float paramFloat9, int paramInt18, int paramInt19, int paramInt20, float paramFloat10, int paramInt21, boolean paramBoolean);

	public static synchronized native int RenderIrunaAvatarDeco(int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6, int paramInt7, int paramInt8, int paramInt9, int paramInt10, int paramInt11, int paramInt12, int paramInt13, int paramInt14, int paramInt15, int paramInt16, int paramInt17, float paramFloat1, float paramFloat2, float paramFloat3, float paramFloat4, float paramFloat5, float paramFloat6, float paramFloat7, float paramFloat8, float paramFloat9, int paramInt18, int paramInt19, int paramInt20, float paramFloat10, int paramInt21, boolean paramBoolean);

	/**
	 * Appends a boolean, an int and another boolean to the shared avatar parameters.
	 */
	public static synchronized native int RenderIrunaAvatarAfterImage(int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6, int paramInt7, int paramInt8, int paramInt9, int paramInt10, int paramInt11, int paramInt12, int paramInt13, int paramInt14, int paramInt15, int paramInt16, int paramInt17, float paramFloat1, float paramFloat2, float paramFloat3, float paramFloat4, float paramFloat5, float paramFloat6, float paramFloat7, float paramFloat8, float paramFloat9, int paramInt18, int paramInt19, int paramInt20, float paramFloat10, int paramInt21, boolean paramBoolean1, boolean paramBoolean2, int paramInt22, boolean paramBoolean3);

	/**
	 * Takes three ints, nine floats, three ints, a float and an int. The Test form below starts
	 * with two ints instead of three and ends with two strings.
	 */
	public static synchronized native void RenderUvAnimation(int paramInt1, int paramInt2, int paramInt3, float paramFloat1, float paramFloat2, float paramFloat3, float paramFloat4, float paramFloat5, float paramFloat6, float paramFloat7, float paramFloat8, float paramFloat9, int paramInt4, int paramInt5, int paramInt6, float paramFloat10, int paramInt7);

	public static synchronized native void RenderUvAnimationTest(int paramInt1, int paramInt2, float paramFloat1, float paramFloat2, float paramFloat3, float paramFloat4, float paramFloat5, float paramFloat6, float paramFloat7, float paramFloat8, float paramFloat9, int paramInt3, int paramInt4, int paramInt5, float paramFloat10, int paramInt6, String paramString1, String paramString2);

	/**
	 * Both polygon calls take eleven ints and a boolean, in the same order.
	 */
	public static synchronized native void DrawColorPolygon(int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6, int paramInt7, int paramInt8, int paramInt9, int paramInt10, int paramInt11, boolean paramBoolean);

	public static synchronized native void DrawColorPolygonNoAlphaTest(int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6, int paramInt7, int paramInt8, int paramInt9, int paramInt10, int paramInt11, boolean paramBoolean);

	public static synchronized native void DrawSprite2DTex(int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6, int paramInt7, int paramInt8);

	/**
	 * Returns an int array that the library allocates, sized from what the library computes for
	 * the two ints.
	 */
	public static synchronized native int[] ReadPixels(int paramInt1, int paramInt2);
}
