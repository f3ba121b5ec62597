/*
 * Wraps the NativeUImanager library, which loads Ssa files and bitmaps, draws them, and tests
 * touches against their parts. Every native call is static synchronized, so all callers share one
 * lock on the class. updateTouchParts copies each slot's touch state from TouchInput into a flat
 * array and passes it to getTouchParts. It then counts the part names written back, and the alias
 * methods near the end all route through it. getPartsPositionCached can keep part rectangles in a
 * map keyed by file plus part name, and redrawScreen draws every file before overlaying the
 * battery and time.
 */
package com.galnenia.iruna_alpha.Native;

import app.config.CrashReporter;
import app.config.GameConfig;

import com.galnenia.iruna_alpha.ISFramework;

import app.input.TouchInput;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;

public abstract class NativeUImanager
{
	public static int touchPartCount;
	public static int maxTouchSlots;
	// per touch slot: state, x, y
	private static int[] touchStates;
	public static int[] touchPositions;
	public static String[] touchNames;
	// The screens read the same two arrays under these names: part name and event in pairs, and
	// the touch coordinates in pairs.
	public static String[] touchEvents, hitNames, hitResults, hitEvents, events, hitResult, touchResults;
	public static int[] hitCoords, touchValues, touchCoords;
	private static int touchBusy;
	private static HashMap partsCache;

	static
	{
		System.loadLibrary("NativeUImanager");

		// Five slots, each sending three ints (state, x, y) to native code; the result arrays get
		// four entries per slot, so 5 * 4 = 20 names and 20 ints.
		maxTouchSlots = 5;
		touchStates = new int[maxTouchSlots * 3];
		touchPositions = new int[maxTouchSlots * 4];
		touchNames = new String[maxTouchSlots * 4];
		// Chained assignment makes every alias refer to the same array, so what getTouchParts
		// writes into touchNames is visible through all of these names.
		touchEvents = hitNames = hitResults = hitEvents = events = hitResult = touchResults = touchNames;
		hitCoords = touchValues = touchCoords = touchPositions;

		touchBusy = 0;

		// Every slot starts at 3, the value updateTouchParts uses for NON, so slots that were
		// never updated read as no touch.
		for (int i = 0; i < maxTouchSlots; i++) { touchStates[(i * 3)] = 3; }
		// Insertion-ordered map that nothing in this class removes from, so it grows by one entry
		// per distinct ssa+part key.
		partsCache = new LinkedHashMap();
	}

	public static synchronized native int drawSsaOne(String paramString);

	public static synchronized native int drawSsaA();

	public static synchronized native int init();

	public static synchronized native int deleteManager();

	public static synchronized native int deleteSsaFile(String paramString);

	public static synchronized native int AddBmpFile(String paramString1, String paramString2, String paramString3);

	public static synchronized native int deleteBmpFile(String paramString);

	public static synchronized native int setResolution(int paramInt1, int paramInt2, int paramInt3, int paramInt4);

	public static synchronized native int animation(String paramString, int paramInt);

	public static synchronized native int addAnimTime(String paramString, float paramFloat);

	public static synchronized native int gotoFrame(String paramString, int paramInt);

	public static synchronized native int setPosition(String paramString, int paramInt1, int paramInt2);

	public static synchronized native int[] getPartsPosition(String paramString1, String paramString2);

	public static synchronized native int changePosition(String paramString1, String paramString2, int paramInt1, int paramInt2);

	public static synchronized native int changeScale(String paramString1, String paramString2, float paramFloat1, float paramFloat2);

	public static synchronized native int getTouchParts(String paramString, int[] paramArrayOfInt1, int[] paramArrayOfInt2, String[] paramArrayOfString);

	public static synchronized native int loadSsaFile(String paramString1, String paramString2, String paramString3, float paramFloat);

	public static synchronized native int loadSsaFileB(String paramString1, String paramString2, String paramString3, float paramFloat);

	public static synchronized native int addBmpFromByte(String paramString1, String paramString2, byte[] paramArrayOfByte);

	public static synchronized native int loadSSaFromByte(String paramString1, String paramString2, byte[] paramArrayOfByte1, byte[] paramArrayOfByte2, float paramFloat);

	public static synchronized native int loadSSaFromByteB(String paramString1, String paramString2, byte[] paramArrayOfByte1, byte[] paramArrayOfByte2, float paramFloat);

	/**
	 * Sizes the buffer from available() and fills it with one read call. Each IOException goes to
	 * CrashReporter instead of being thrown, so a buffer is always returned, with length 0 if
	 * available() failed.
	 */
	public static byte[] loadRawResource(int resId) {
		InputStream is;
		byte[] buffer;
		int sizeFile;

		is = ISFramework.getActivity().getApplicationContext().getResources().openRawResource(resId);
		sizeFile = 0;
		try {
			sizeFile = is.available();
		} catch (IOException e) {
			CrashReporter.report(e);
		}
		buffer = new byte[sizeFile];
		try {
			is.read(buffer, 0, sizeFile);
		} catch (IOException e) {
			CrashReporter.report(e);
		}
		try {
			is.close();
		} catch (IOException e) {
			CrashReporter.report(e);
		}
		return buffer;
	}

	public static synchronized void redrawScreen()
	{
		drawSsaA();
		ISFramework.BatteryReceiver.drawGauge();
		drawSsaOne(ISFramework.BatteryReceiver.batteryFile);
		ISFramework.TimeReceiver.drawTime();
	}

	/**
	 * Only GameConfig.partsCacheMode 1 uses the map; any other value asks native code on every
	 * call.
	 */
	public static synchronized int[] getPartsPositionCached(String ssa, String part)
	{
		if (GameConfig.partsCacheMode == 1) {
			String cacheName = ssa + part;
			Integer[] cahce = (Integer[]) partsCache.get(cacheName);
			int[] pos;
			if (cahce != null) {
				// On a hit, the cached Integer[4] is copied into a new int[4], so a caller that
				// changes the returned array does not change the cache.
				pos = new int[4];
				for (int num = 0; num < 4; num++) {
					pos[num] = ((int) cahce[num]);
				}
			} else {
				// On a miss, native code is called once and its first four values are stored for
				// later calls.
				pos = getPartsPosition(ssa, part);
				cahce = new Integer[4];
				for (int num = 0; num < 4; num++) {
					cahce[num] = pos[num];
				}
				partsCache.put(cacheName, cahce);
			}
			return pos;
		} else {
			return getPartsPosition(ssa, part);
		}
	}

	public static synchronized int updateTouchParts(String ssa)
	{
		// The method is synchronized, so other threads already wait here; the flag only stops a
		// re-entrant call on the same thread, which returns 0 and leaves the arrays and
		// touchPartCount as they were.
		if (touchBusy == 1) {
			return 0;
		}
		touchBusy = 1;

		// With maxTouchSlots at 5, the first bound decides, and num < 15 only matters if the slot
		// count is raised above 15.
		for (int num = 0; (num < maxTouchSlots) && (num < 15); num++)
		{
			// A state outside the four cases leaves the slot's previous value in place.
			switch (TouchInput.getTouchState(num)) {
				case DOWN:
					touchStates[(num * 3)] = 0;
					break;
				case MOVE:
					touchStates[(num * 3)] = 1;
					break;
				case UP:
					touchStates[(num * 3)] = 2;
					break;
				case NON:
					touchStates[(num * 3)] = 3;
					break;
			}
			// Coordinates are truncated to int before being handed to native code.
			touchStates[(num * 3 + 1)] = (int) TouchInput.getTouchX(num);
			touchStates[(num * 3 + 2)] = (int) TouchInput.getTouchY(num);
		}
		getTouchParts(ssa, touchStates, touchPositions, touchNames);
		// count the part names filled in by the native side
		touchPartCount = 0;
		// Counting stops at the first empty name, so native code must leave unused entries as
		// empty strings, and a null entry would throw here. For example, names "a", "b", "" give a
		// count of 2.
		while ((touchPartCount < maxTouchSlots * 4) &&
			(touchNames[touchPartCount].length() != 0)) {
			touchPartCount += 1;
		}
		touchBusy = 0;
		return touchPartCount;
	}

	/**
	 * These aliases all run the same update and return the same count, and the results are read
	 * through the shared array aliases.
	 */
	public static int getTouchEventCount(String ssa) { return updateTouchParts(ssa); }

	public static int getHitCount(String ssa) { return updateTouchParts(ssa); }

	public static int collectHits(String ssa) { return updateTouchParts(ssa); }

	public static int getTouchCount(String ssa) { return updateTouchParts(ssa); }

	public static int getEventCount(String ssa) { return updateTouchParts(ssa); }

	public static int hitTest(String ssa) { return updateTouchParts(ssa); }

	public static int drawAll() { return drawSsaA(); }

	public static byte[] loadResource(int resId) { return loadRawResource(resId); }
}
