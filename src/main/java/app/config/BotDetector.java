/*
 * Keeps static counters of input events and a suspicion score that climbs by one per accumulated
 * second of play and falls as distinct positions are recorded. init() must be called before
 * getInstance() returns anything, and reset() arms detection unless GameConfig.botCheckMode is 0.
 * tick(), meant to run each frame, turns accumulated time into score and sends one of two reports
 * through NativeConnection, after which reporting stops or is limited.
 */
package app.config;

import com.galnenia.iruna_alpha.Native.NativeConnection;

public class BotDetector
{
	private static BotDetector instance;
	private static int tapCount;
	private static int pinchCount;
	private static int actionCount;
	private static int moveCount;
	private static int swipeCount;
	private static int repeatCount;
	private static int maxRepeat;
	private static long elapsedMs;
	private static long suspicion;
	private static long slowTicks;
	private static int lastX;
	private static int lastY;
	private static int lastZ;
	private static int reportState;
	private static int touchCount;
	private BotDetector() { reportState = 0; lastX = 0; lastY = 0; lastZ = 0; touchCount = 0; maxRepeat = 0; tapCount = 0; pinchCount = 0; actionCount = 0; moveCount = 0; swipeCount = 0; elapsedMs = 0; suspicion = 0; slowTicks = 0; }
	private void accumulateTime()
	{
		// A frame of 500 ms or longer counts as a flat 1000 ms, so a long stall adds one second of
		// score and no more.
		if(FrameTimer.getFrameDelta() < 500)	elapsedMs += FrameTimer.getFrameDelta();
		else this.elapsedMs += 1000;
	}
	public static void init() { instance = new BotDetector(); }
	private void sendReportHigh()
	{
		reportState = 0;
		// Setting reportState to 0 makes tick() return at once until the next reset().
		NativeConnection.sendBotReport(new int[] {10, 1, (int)slowTicks, touchCount, maxRepeat, swipeCount, pinchCount, actionCount, moveCount, tapCount});
	}
	private void sendReportLow()
	{
		// State 5 keeps tick() running for the high report but blocks a second low report.
		reportState = 5;
		NativeConnection.sendBotReport(new int[] {10, 0, (int)slowTicks, touchCount, maxRepeat, swipeCount, pinchCount, actionCount, moveCount, tapCount});
	}
	public static BotDetector getInstance() { return instance; }
	
	public void recordAction()	{ actionCount++; }
	public void recordTouch()	{ touchCount++; }
	public void recordTap()		{ tapCount++; }
	public void recordSwipe()	{ swipeCount++; }
	public void recordPinch()	{ pinchCount++; }
	public void recordMove()	{ moveCount++; }
	
	public void reset()
	{
		reportState = 1;
		lastX = 0; lastY = 0; lastZ = 0;
		touchCount = 0;
		maxRepeat = 0;
		tapCount = 0;
		pinchCount = 0;
		if(GameConfig.botCheckMode == 0)reportState = 0;
		actionCount = 0;
		moveCount = 0;
		swipeCount = 0;
		elapsedMs = 0;
		suspicion = 0;
	}
	
	public void penalize(int trigVal)
	{
		// Lowers the score by trigVal, floored at 0; a negative trigVal raises it instead.
		this.suspicion -= trigVal;
		if(suspicion < 0)	suspicion = 0;
	}
	
	public void clearScore() { this.suspicion = 0; }
	
	public void tick()
	{
		if(reportState == 0) return;
		
		if(this.elapsedMs > 1000)
		{
			this.elapsedMs -= 1000;
			this.suspicion++;
			this.slowTicks++;
		}
		
		// Each point is one accumulated second, so passing 1800 needs over 30 minutes of time not
		// drained by position updates.
		if(this.suspicion > 1800 && reportState != 0)
		{
			sendReportHigh();
		}
		else if(this.slowTicks > 1800 && reportState < 5)
		{
			sendReportLow();
		}
		
		accumulateTime();
	}
	
	public void recordPosition(int x, int y, int z)
	{
		if(lastX == x && lastY == y && lastZ == z)
		{
			repeatCount++;
			if(repeatCount > maxRepeat)	maxRepeat = repeatCount;
		}
		else	repeatCount = 0;
		
		// Each update drains 15 points, while a run of identical positions adds its length: the
		// 20th call in a row with the same position has repeatCount 19, a net gain of 4.
		this.suspicion-=15;
		this.suspicion+=repeatCount;
		
		
		if(this.suspicion < 0) this.suspicion = 0;
		
		this.lastX = x; this.lastY = y; this.lastZ = z;
	}
}
