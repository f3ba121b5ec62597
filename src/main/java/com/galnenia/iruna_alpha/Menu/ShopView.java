/*
 * Closes a menu screen by detaching its view container from the app's root layout and clearing its
 * WebView on the UI thread. A static flag shared by every instance marks the screen inactive,
 * reset both on close and by an inner object's startGame.
 */
package com.galnenia.iruna_alpha.Menu;

import android.webkit.WebView;
import android.widget.LinearLayout;

import com.galnenia.iruna_alpha.ErrorLogger;
import com.galnenia.iruna_alpha.ISFramework;

public class ShopView extends MenuScreen {
	// static
	private static boolean isActive = false;
    private WebView webView;
    private LinearLayout viewContainer;
    
	// //////////////////////////////////////////////////////////////////////
	// MenuScreen
	// //////////////////////////////////////////////////////////////////////
	@Override
	public void onInit() {
	}
	
	// //////////////////////////////////////////////////////////////////////
	// MenuScreen
	// //////////////////////////////////////////////////////////////////////
	@Override
	public void onClose() {
		// レイアウトから削除
		isActive = false;
		// Android views may only be changed on the UI thread, so removal is posted there and may
		// run after onClose returns.
		ISFramework.getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					ISFramework.getRootLayout().removeView(viewContainer);
					// A later close finds webView already null and skips the clearing.
					if(webView != null) {
						webView.clearCache(true);
						webView.clearView();
						webView = null;
					}
				} catch (Exception e) {
					ErrorLogger.logException(e);
					e.printStackTrace();
				}
			}
		});
		onInit();
	}
	
	// Object exposed to the page's JavaScript
	public class JavaScriptObject {
		public void startGame() {
			resetActive();
		}
	}
	
	private static void resetActive() {
		isActive = false;
	}
}
