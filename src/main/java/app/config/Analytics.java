/*
 * An analytics facade whose static and instance methods all accept their arguments and do nothing.
 */
package app.config;

import android.app.Activity;
import android.content.Context;

public abstract class Analytics {

	public static void init(Context context) {}
	public static void attach(Activity activity) {}
	public static void logEvent(String category, long count, String actionName) {}

	/**
	 * Anonymous subclass, since the abstract class cannot be instantiated directly.
	 */
	private static final Analytics instance = new Analytics() {};

	public static Analytics getInstance() { return instance; }
	public void record(int event, long value) {}

}
