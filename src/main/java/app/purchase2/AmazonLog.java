/*
 * Writes verbose log lines under one shared tag for the purchase code.
 */
package app.purchase2;

import android.util.Log;

public abstract class AmazonLog
{
	private static final String TAG = "AmazonPurchase";
	
	public static void logVerbose(String message)
	{
		Log.v(TAG, message);
	}
}
