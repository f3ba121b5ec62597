/*
 * Reports selected mission clears and purchases to the AppsFlyer SDK through one shared instance.
 * init2 must run first to configure and start the SDK, and every method returns at once when
 * GameConfig.gameMode is 0. Events are posted to the UI thread of ISFramework's activity, and
 * extra logging happens only when ReportConfig's release mode is 1.
 */
package app.config;

import android.app.Activity;
import android.util.Log;

import billing.ProductDetail;
import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.galnenia.iruna_alpha.ISFramework;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerTracker {
	private int lastMissionId= 0;
	
	public static AppsFlyerTracker instance;
	/**
	 * Created on the first call and reused on every later call.
	 */
	public static AppsFlyerTracker getInstance()
	{
		if(instance == null)
		{
			instance = new AppsFlyerTracker();
		}
		return instance;
	}

	public void init2(Activity activity)
	{
		if(isDisabled()) return;
		
		// Release mode 1 turns on the SDK's debug log here and the Log.i lines in both senders.
		if (ReportConfig.getReleaseMode() == 1)
		{
			AppsFlyerLib.getInstance().setDebugLog(true);
		}

		AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", null, activity.getApplicationContext());
		AppsFlyerLib.getInstance().start(activity.getApplication());

	}
	
	public boolean isDisabled()	{	return GameConfig.gameMode == 0;	}
	
	public void sendMissionClear(int missionId)
	{
		if(isDisabled()) return;
		
		// Cleared on every call so that an unlisted id leaves it 0 and nothing is sent; for
		// example, 38 yields iru_mission_clear_38, while 39 is dropped.
		this.lastMissionId = 0;
		//set appsflyer event key if need report
		switch(missionId)
		{
			case 3:
			case 4:
			case 7:
			case 8:
			case 21:
			case 38:
			case 41:
			case 49:
			case 59:
			case 64:
			case 74:
			case 92:
			case 100:
			case 118:
			case 129:
			case 138:
			case 145:
			case 156:
			case 166:
				this.lastMissionId= missionId;
				break;
		}
		
		if(this.lastMissionId != 0)
		{
			
			// Built before posting so that the Runnable captures a final value; the event is
			// logged with an empty value map.
			final String eventName = "iru_mission_clear_"+this.lastMissionId;
			ISFramework.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Map<String, Object> eventValue = new HashMap<String, Object>();
					AppsFlyerLib.getInstance().logEvent(ISFramework.getActivity().getApplicationContext(), eventName, eventValue);
					if (ReportConfig.getReleaseMode() == 1) {
						Log.i("AppsFlyer", "AppsFlyer sendMissionClear ,eventName ="+eventName );
					}
				}
			});
		}

	}
	
	public void sendPurchase(final ProductDetail product)
	{
		if(isDisabled()) return;

		ISFramework.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {

				Map<String, Object> eventValue = new HashMap<String, Object>();
				eventValue.put(AFInAppEventParameterName.REVENUE , product.revenue);
				eventValue.put(AFInAppEventParameterName.CONTENT_ID , product.contentId);
				// The currency is always USD, whatever the product itself holds.
				eventValue.put(AFInAppEventParameterName.CURRENCY,    "USD");
				AppsFlyerLib.getInstance().logEvent(ISFramework.getActivity().getApplicationContext(), AFInAppEventType.PURCHASE, eventValue);
				if (ReportConfig.getReleaseMode() == 1) {
					Log.i("AppsFlyer", "AppsFlyer "+ product.contentId+ ":"+  product.revenue);
				}
			}
		});

	}

}
