/*
 * Turns an install referrer into an install event. The URL-decoded referrer holds a session id,
 * mid and app key separated by "$", and the app key chooses the Tracker.
 */
package jp.syvomex.androidsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class SdkReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive( Context context, Intent intent ){
		try{
			String reference = intent.getStringExtra( "referrer" );
			if( reference != null ){
				String decode = URLDecoder.decode( reference );
				// Examples: "abc$12$key" sends WebInstall with session_id=abc and mid=12, and
				// "update$12$key" sends VersionUp. "$12$key" keeps a leading empty part and sends
				// AppInstall. Without a third part, no event is sent.
				String[] session = decode.split( "\\$" );
				
				if( session != null && session.length > 0 ){
					String sessionId = session[0];
					String mid = session.length > 1 ? session[1] : null;
					String appKey = session.length > 2 ? session[2] : null;
					String eventName = "WebInstall";
					
					Map <String, String> params = new HashMap<String, String>();
					if( sessionId != null && sessionId.length() > 0 ){
						if( sessionId.equals( "update" ) ) eventName = "VersionUp";
						else params.put( "session_id", sessionId );
					}
					else eventName = "AppInstall";
					if( mid != null && mid.length() > 0 ) params.put( "mid", mid );	
					if( appKey != null ){
						Tracker eqsRes = new Tracker( context, appKey );
						eqsRes.sendEventWithData( eventName, params );
					}
				}
			}
		} catch( Exception e ){
		}
	}
}
