/*
 * Works out a display size for a bitmap: the width comes from a base width and a mode, and the
 * height follows the bitmap's aspect ratio.
 */
package jp.syvomex.androidsdk;

import android.graphics.Bitmap;

public class BitmapSizer {
	
	private int baseSize;
	private int mode;
	
	// ビットマップのサイズを返す mode=1は等倍、mode=2は縮小
	// 戻り値は[幅, 高さ]
	protected int[] computeScaledSize(Bitmap bitmap){
		if( bitmap == null ) return null;
		
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int ws = 0;
		switch( mode ){
		case 1:
			ws = baseSize;
			break;
		case 2:
			ws = baseSize/2;
			break;
		}
		// Example: base 480, mode 2 and a 640x480 bitmap give width 240 and height
		// (int)(480*(240/640f)) = 180; any mode but 1 or 2 leaves the width, and so the height, at
		// 0.
		int hs = (int)(h*((float)ws/w));
		return new int[]{ ws, hs };
	}
	
	// totalSizeは基準の幅を、gamesTintGroupはその加工モードを指す
	protected BitmapSizer(int totalSize, int activateWindowstType, int gamesTintGroup){
		baseSize = totalSize;
		mode = gamesTintGroup;
	}
}
