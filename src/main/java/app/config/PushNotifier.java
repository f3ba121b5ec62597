/*
 * Gates a one-time push setup: enable() arms it, and init() then runs only in release mode 1 with
 * a non-empty prefix, disarming itself so later calls do nothing until enable() is called again.
 */
package app.config;

import android.app.Activity;
import android.util.Log;

public abstract class PushNotifier
{
	private static boolean enabled = false;
	private static boolean initialized = false;
	private static boolean needsRefresh = false;

	public static void enable()
	{
	    enabled=true;
	}

	public static void markNeedsRefresh()
	{
	    needsRefresh = true;
	}
	
	public static void init(Activity context, String urlPrefix)
	{
	    if(ReportConfig.getReleaseMode() != 1) return;
	    if(!enabled) return;
	    if("".equals(urlPrefix)) return;
	    
	    Log.i("asbpush","init");
	    
	    // A pending refresh is consumed by the first init that gets past the checks.
	    if(needsRefresh)
	    {
		needsRefresh=false;
		Log.i("asbpush","refresh");
	    }
	    
	    enabled=false;
	    initialized=true;
	}
}
