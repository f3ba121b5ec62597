/*
 * Reads the stored alert type for a context through ActionController, returning 0 when the context
 * is null or nothing is stored.
 */
package jp.syvomex.androidsdk;

import android.content.Context;

public class AlertTypeStore {
	
	private ActionController storeSurvey = new ActionController();
	
	// 警告文の設定を吐き出す
	protected int getAlertType(Context context){
		if( context == null ) return 0;
		final String mIsAlert = "EqsAlertType";
		int isALerts = 0;
		Object xs = storeSurvey.read( mIsAlert, context, 3 );
		if( xs != null ){
			isALerts = (Integer)xs;
			// A stored -1 is set to 0 and written back, so later reads skip this step and callers
			// never get -1.
			if( isALerts == -1 ){
				isALerts = 0;
				storeSurvey.write( mIsAlert, isALerts, context, 3 );
			}
		}
		return isALerts;
	}
}
