/*
 * Adds the framework's loading indicator after the base LoadingScene load, so it shows once that
 * setup has run.
 */
package app.scene;

import com.galnenia.iruna_alpha.ISFramework;

/**
 * A LoadingScene for reconnecting to a server (ConnectTask); the loading indicator shows from load
 * until the subclass hides it on dispose.
 */
public class ReconnectScene extends LoadingScene {
	@Override
	public void load() {
		super.load();
		ISFramework.showLoading();
	}
}
