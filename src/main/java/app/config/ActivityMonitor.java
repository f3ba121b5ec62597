/*
 * Forwards each move the player makes to the BotDetector instance, and does nothing while
 * getInstance returns null.
 */
package app.config;

/**
 * Counts the player's own moves for BotDetector.
 */
public class ActivityMonitor {
	private static final ActivityMonitor instance = new ActivityMonitor();

	public static ActivityMonitor getInstance() {
		return instance;
	}

	public void onMove() {
		BotDetector detector = BotDetector.getInstance();
		if (detector != null) detector.recordMove();
	}
}
