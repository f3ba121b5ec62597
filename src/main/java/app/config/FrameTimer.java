/*
 * Measures frame timing from the uptime clock. tickFrame must be called once per frame, and every
 * getter returns values taken at the last call.
 */
package app.config;

import android.os.SystemClock;

public abstract class FrameTimer
{
	/**
	 * Seeded at class load, so the first delta spans from then until the first tickFrame.
	 */
	private static double lastTimeMs	= SystemClock.uptimeMillis();
	private static double prevTimeMs	= 0;
	private static int frameCount		= 0;
	private static double fpsWindowMs	= 0;
	private static double totalMs		= 0;
	private static int lastFps;
	
	public static void tickFrame()
	{
		prevTimeMs	= lastTimeMs;
		lastTimeMs	= SystemClock.uptimeMillis();
		frameCount++;
		fpsWindowMs	+= (lastTimeMs - prevTimeMs);
		totalMs		+= lastTimeMs - prevTimeMs;
		// At 60 fps, frames last about 16.7 ms, so about 60 frames pass before the window exceeds
		// 1000; resetting it to 0 drops the overshoot.
		if(fpsWindowMs > 1000)
		{
			fpsWindowMs	= 0;
			lastFps		= frameCount;
			frameCount	= 0;
		}
	}
	
	public static int getFps() { return lastFps; }
	
	public static double getFrameDelta()
	{
		return lastTimeMs - prevTimeMs;
	}
	
	public static int getTotalElapsedMs()
	{
		// Truncated to int, so it overflows after about 24.8 days of accumulated time.
		return (int)totalMs;
	}
	public static double getCurrentTimeMs() { return lastTimeMs; }

	/** The time of the last frame, in ms of uptime. */
	public static double now() { return lastTimeMs; }

	/** The last frame's length in ms, under the other names that callers use. */
	public static double getDelta() { return getFrameDelta(); }
	public static double getFrameTime() { return getFrameDelta(); }
	public static double getElapsedMillis() { return getFrameDelta(); }
	public static double getElapsedFrames() { return getFrameDelta(); }
	public static int getElapsedTime() { return (int)getFrameDelta(); }
	public static int getElapsed() { return (int)getFrameDelta(); }

}
