/*
 * Exposes ReportConfig's store type under two getter names and builds the WebView cookie path from
 * the app's data directory. That path is built during class initialisation, so ISFramework's
 * activity must already exist when this class is first touched.
 */
package com.galnenia.iruna_alpha;

import app.config.ReportConfig;

/**
 * The build settings of ReportConfig, with the store under the names the web pages use.
 */
public abstract class PlatformConfig extends ReportConfig {
	/** The WebView's cookie file, deleted when the web shop closes. */
	public static final String cookiePath = ISFramework.getActivity().getApplicationInfo().dataDir + "/app_webview/Default/Cookies";

	/** 0 for the vendor's own store, 1 for Google Play, 2 for Amazon, 5 for QooApp/MyCard. */
	public static int getStore() {
		return getStoreType();
	}

	/**
	 * Returns the same value as getStore: the platform here is the store type.
	 */
	public static int getPlatform() {
		return getStoreType();
	}
}
