/*
 * Reports a MediaInstall event for a package broadcast, keyed by the package name taken from the
 * intent data.
 */
package jp.syvomex.androidsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PackageReceiver extends BroadcastReceiver {
		
	@Override
	public void onReceive( Context context, Intent intent ){
		try{
			String schemes = intent.getDataString();
			int un = schemes.indexOf( ":" );
			// The text after the first colon is kept; with no colon, indexOf gives -1, ++ makes it
			// 0 and the whole string is kept.
			String packageName = schemes.substring( ++un );
			Tracker eqsRes = new Tracker( context, packageName );
			eqsRes.sendEvent( "MediaInstall" );
		} catch( Exception e ){
		}
	}
}
