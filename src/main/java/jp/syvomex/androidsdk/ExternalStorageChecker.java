/*
 * Reports whether external storage is mounted, reading the state fresh on each call and keeping
 * the last one in a field.
 */
package jp.syvomex.androidsdk;

import android.os.Environment;

public class ExternalStorageChecker {
	
	private String storageState;
	
	protected boolean isExternalStorageMounted(){
		boolean isMounted = false;
		storageState = Environment.getExternalStorageState();
		isMounted = isMounted();
		return isMounted;
	}
	
	private boolean isMounted(){
		if( Environment.MEDIA_MOUNTED.equals( storageState ) ) return true;
		else return false;
	}
}
