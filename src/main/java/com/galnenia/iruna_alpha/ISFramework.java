/*
 * Keeps the one running Activity in a static field. The static helpers below use it to reach
 * Android services and to post work through runOnUiThread, so the game thread can call them, but
 * most need onCreate to have run first. onCreate fixes the order: full-screen flags and display
 * size, strings, the background thread, the view tree, then the battery, time and signal
 * listeners, whose handlers write static fields that the status bar draw calls read later.
 * Lifecycle calls go on to the surface view and SceneManager, and results of started activities
 * and permission requests come back through the two result callbacks.
 */
package com.galnenia.iruna_alpha;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowInsets;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import app.config.GameSurfaceView;
import app.config.PushNotifier;
import billing.BillingManager;
import app.callback.SealListener;
import app.purchase.PurchaseManager;
import app.purchase.PurchaseResult;
import app.config2.FileSizeTable;
import app.input.TouchInput;
import app.scene.ShopScene;
import app.scene.StorageCheckScene;
import app.ui.GlTextRenderer;
import audio.SePlayer;

import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.Native.NativeUnzip;
import com.galnenia.iruna_en.R;

/**
 * The Activity that starts the game. onCreate puts the GL surface (GameSurfaceView, drawn by
 * GameRenderer) in a root layout that other views (web pages, notices, the loading indicator) are
 * laid over, loads the strings through StringLoader and sets the first scene; keys go to
 * SceneManager, touches go there through the surface view.
 *
 * The strings: getString and its kin look a key up in the map that StringLoader loaded; a key
 * with no text gives the key itself. A string that holds several lines or entries separates them
 * with "@@" (splitStrings).
 */
public class ISFramework extends Activity {
	/** The request code of the permission request; its answer is recorded as the code plus one. */
	public static final int PERMISSION_REQUEST_CODE = 1879435;
	/** The request code of the app update download (DownLoadController). */
	public static final int DOWNLOAD_REQUEST_CODE = 1;
	/** The request code of the web page's image chooser (ShopScene). */
	public static final int FILE_CHOOSER_REQUEST_CODE = 3;

	/**
	 * Set as the second step of onCreate and never cleared, so it is null only before the first
	 * onCreate.
	 */
	private static ISFramework instance = null;
	/**
	 * Raw map whose values getString casts to String, so a non-String value there throws
	 * ClassCastException on lookup.
	 */
	private static HashMap strings = new HashMap();

	/**
	 * The surface view is added as the first child, so every view added here later, such as the
	 * loading indicator, draws above the game.
	 */
	private static FrameLayout rootLayout;
	private static GameSurfaceView surfaceView;
	private static ProgressBar loadingView;
	/**
	 * Written on the caller's thread and read inside the posted runnables, which apply the value
	 * current when they run. If showLoading and then hideLoading are called before the UI thread
	 * runs either runnable, both see false and the indicator ends up hidden.
	 */
	private static boolean loadingVisible = false;
	/**
	 * Started in onCreate and quit in onDestroy; getBackgroundHandler returns null before
	 * onCreate.
	 */
	private static HandlerThread backgroundThread;
	private static Handler backgroundHandler;

	/** Whether the game runs full screen over the system bars. */
	public static boolean immersiveMode = false;
	/** The display's full size, system bars included. */
	public static Rect screenBounds = new Rect();
	/** The display cutout's insets on each side (all 0 without one). */
	public static Rect cutoutInsets = new Rect();

	/** The status bar layouts: [2] is the device status bar (battery, signal, time). */
	public static final String[] uiDataPaths = {"/ui/title.dat", "/ui/version_check.dat", "/ui/device_statusbar.dat"};
	/**
	 * Entry 0 is the icon path handed to loadSSaFromByte when the battery gauge is loaded.
	 */
	public static final String[] partsIconPaths = {"/ui/parts_icon01.dat"};

	/**
	 * Checked by vibrate on every call; setVibrateEnabled only changes this flag.
	 */
	public static boolean vibrateEnabled = true;
	/** The last permission request code sent, then its code plus one once the answer came. */
	public static int pendingResult = 0;
	/** The request code of the activity started last for a result. */
	public static int requestCode = 0;
	/** The account id that the sign-in passed on, empty until then. */
	public static String accountId = "";
	/** Whether the game lowers its drawing when the system is low on memory. */
	public static boolean reduceQuality = true;

	/**
	 * Stays 0 until loadUpdateMode stores what FileSizeTable.fetchUpdateCode returns.
	 */
	private static int updateMode = 0;
	/**
	 * Holds x, y, width and height in that order. drawUpdateButton fills it and handleUpdateTouch
	 * tests against it, so before the first draw it is all zeros and no touch can hit it.
	 */
	private static final int[] updateButtonRect = new int[4];

	/**
	 * This accessor and the three below all return the same object, typed as the Activity or as a
	 * Context.
	 */
	public static ISFramework getActivity() {
		return instance;
	}

	public static ISFramework getInstance() {
		return instance;
	}

	public static ISFramework GetISFramework() {
		return instance;
	}

	public static Context getContext() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set right after super.onCreate, so everything later in onCreate, such as StringLoader
		// and the first scene, can reach the Activity through the static getters.
		instance = this;

		immersiveMode = true;
		// Hides the status and navigation bars, keeps them hidden after a swipe shows them
		// briefly, and lays the content out as if the bars were absent.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		Point size = new Point();
		// getRealSize includes the system bars, unlike getSize; getNavigationBarSize depends on
		// that difference.
		getWindowManager().getDefaultDisplay().getRealSize(size);
		screenBounds.set(0, 0, size.x, size.y);

		// The build's language is English (ReportConfig.getLanguage()).
		StringLoader.getInstance().load(StringLoader.Language.l_ENGLISH.ordinal());

		backgroundThread = new HandlerThread("background");
		// The thread must be started before getLooper, because HandlerThread has no looper until
		// it runs.
		backgroundThread.start();
		backgroundHandler = new Handler(backgroundThread.getLooper());

		rootLayout = new FrameLayout(this);
		surfaceView = new GameSurfaceView(this);
		rootLayout.addView(surfaceView);
		setContentView(rootLayout);

		// ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
		// battery state right away instead of leaving level at its default of 100.
		registerReceiver(BatteryReceiver.instance, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		IntentFilter timeFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
		timeFilter.addAction(Intent.ACTION_TIME_CHANGED);
		timeFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		// ACTION_TIME_TICK arrives once a minute; the clock and time-zone actions catch manual
		// changes between ticks.
		registerReceiver(TimeReceiver.instance, timeFilter);
		// Fills the time at once, since the first tick may be up to a minute away and the text
		// would be empty until then.
		TimeReceiver.update();
		TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (telephony != null) {
			try {
				// listen can throw SecurityException; it is logged and the signal level simply
				// stays 0.
				telephony.listen(SignalStrengthListener.getInstance(), PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
			} catch (SecurityException e) {
				Log.w("ISFramework", "signal strength: " + e);
			}
		}

		// Push notices are set up once the game is entered (TitleScreen).
		PushNotifier.enable();
		SceneManager.getInstance().setScene(new StorageCheckScene());
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// DisplayCutout exists from API 28. Before the window is attached the insets can be null,
		// so the cutout is read here rather than in onCreate.
		if (Build.VERSION.SDK_INT >= 28) {
			WindowInsets insets = getWindow().getDecorView().getRootWindowInsets();
			DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
			// Without a cutout the insets keep their zero values, and hasDisplayCutout returns
			// false.
			if (cutout != null) cutoutInsets.set(cutout.getSafeInsetLeft(), cutout.getSafeInsetTop(), cutout.getSafeInsetRight(), cutout.getSafeInsetBottom());
		}
	}

	/** Back from the background: SceneManager.goBack restarts or reconnects the current scene. */
	@Override
	protected void onRestart() {
		super.onRestart();
		SceneManager.getInstance().goBack();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (surfaceView != null) surfaceView.onResume();
	}

	@Override
	protected void onPause() {
		if (surfaceView != null) surfaceView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		try {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered. It is logged rather than allowed to stop the teardown.
			unregisterReceiver(BatteryReceiver.instance);
			unregisterReceiver(TimeReceiver.instance);
		} catch (IllegalArgumentException e) {
			Log.w("ISFramework", "receivers: " + e);
		}
		if (backgroundThread != null) backgroundThread.quit();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The current scene sees each key first. Only when it returns false does the Activity's
		// default handling, such as the back key, apply.
		if (SceneManager.getInstance().onKeyDown(keyCode, event)) return true;
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (SceneManager.getInstance().onKeyUp(keyCode, event)) return true;
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onActivityResult(int request, int resultCode, Intent data) {
		super.onActivityResult(request, resultCode, data);
		if (request == FILE_CHOOSER_REQUEST_CODE) {
			// The chosen image goes back to the web page that asked; no choice gives null.
			ValueCallback<Uri> callback = ShopScene.getFileChooserCallback();
			// The callback is dropped after one delivery, so a later result cannot reach a web
			// page that already got its answer.
			if (callback != null) {
				// A cancelled chooser, or one that returns no intent, delivers null.
				callback.onReceiveValue(resultCode == RESULT_OK && data != null ? data.getData() : null);
				ShopScene.setFileChooserCallback(null);
			}
		} else if (request == DOWNLOAD_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
			// The downloaded update is handed to the package installer.
			String path = data.getStringExtra("DOWNLOAD_FILE_PATH");
			// The path comes from the "DOWNLOAD_FILE_PATH" extra; without it nothing happens.
			if (path != null) {
				Intent install = new Intent(Intent.ACTION_VIEW);
				install.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
				install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
				try {
					// If the installer cannot be started for any runtime reason, the store page is
					// opened instead.
					startActivity(install);
				} catch (RuntimeException e) {
					openStoreUrl();
				}
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int request, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(request, permissions, grantResults);
		// Records that an answer came, whether or not anything was granted; the grant results are
		// not read here.
		if (request == PERMISSION_REQUEST_CODE) pendingResult = PERMISSION_REQUEST_CODE + 1;
	}

	// ---- the store ----

	/**
	 * The Amazon store's billing: the purchase observer is registered with the store.
	 */
	public void startBilling() {
		PurchaseManager.getInstance().init(this, null);
	}

	/**
	 * The Amazon store's sign-in: the account counts as subscribed only when the store signs the
	 * user in and holds a receipt.
	 */
	public void startAuth() {
		// The callback is installed before requestUserId, so it is in place when the answer to
		// that request arrives.
		PurchaseManager.getInstance().setAuthResultCallback(new SealListener() {
			@Override
			public void onSeal(PurchaseResult result) {
				// Reports true only when the store call succeeded and the user is logged in; any
				// other result reports false.
				Authenticate.AuthListener.onAmazonResult(result == PurchaseResult.SUCCESS && PurchaseManager.getInstance().isLoggedIn());
			}
		});
		PurchaseManager.getInstance().requestUserId();
	}

	/** The web shop opens: the purchase state of the last visit is dropped. */
	public void onWebViewStart() {
		BillingManager.getInstance().resetState();
	}

	/** Whether receipts of earlier purchases are still being registered. */
	public boolean isBusy() {
		return !BillingManager.getInstance().isFinishedReceipt();
	}


	public static FrameLayout getRootLayout() {
		return rootLayout;
	}

	public static Handler getBackgroundHandler() {
		return backgroundHandler;
	}

	// ---- strings ----

	public static void setStrings(HashMap map) {
		// A null map becomes an empty one, so every lookup then returns its key.
		strings = map == null ? new HashMap() : map;
	}

	public static String getString(String key) {
		// For example, a key "shop_title" with no entry returns "shop_title" itself.
		Object text = strings.get(key);
		return text == null ? key : (String) text;
	}

	public static String getText(String key) {
		// getText, getButtonText and A below all give the same result as getString.
		return getString(key);
	}



	public static String getButtonText(String key) {
		return getString(key);
	}

	public static String A(String key) {
		return getString(key);
	}

	public static String[] splitStrings(String text) {
		// split takes a regex, and "@@" has no special characters in it. Trailing empty entries
		// are dropped, so "a@@b@@" gives ["a", "b"], and a text without "@@" gives a one-element
		// array.
		return text.split("@@");
	}

	public static String[] splitLines(String text) {
		return splitStrings(text);
	}

	public static String[] getStringArray(String key) {
		// A missing key gives a one-element array that holds the key.
		return splitStrings(getString(key));
	}



	public static String[] B(String key) {
		return getStringArray(key);
	}

	public static String[] getFormattedStringArray(String key, Object... args) {
		// The arguments are formatted in before splitting, so an argument that contains "@@" also
		// splits. Arguments that do not fit the pattern throw an IllegalFormatException.
		return splitStrings(String.format(getString(key), args));
	}

	// ---- messages and logs ----

	public static void showToast(final String text) {
		showToast(text, Toast.LENGTH_SHORT);
	}

	public static void showLongToast(final String text) {
		showToast(text, Toast.LENGTH_LONG);
	}

	private static void showToast(final String text, final int duration) {
		// Before onCreate the message is dropped without notice. Otherwise it is posted to the UI
		// thread, so any thread may call this.
		if (instance == null) return;
		instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(instance, text, duration).show();
			}
		});
	}

	public static void showMessage(String text) {
		showToast(text);
	}

	public static void showAlert(final String text) {
		if (instance == null) return;
		instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The OK button has no listener, so it only closes the dialog.
				new AlertDialog.Builder(instance).setMessage(text).setPositiveButton(android.R.string.ok, null).show();
			}
		});
	}

	public static void showDebugMessage(String text) {
		// The debug helpers here and below log at debug level under the "ISFramework" tag; log
		// uses info level and reportError uses error level.
		Log.d("ISFramework", text);
	}

	public static void debugLog(String text) {
		Log.d("ISFramework", text);
	}

	public static void printDebugLog(String text) {
		Log.d("ISFramework", text);
	}

	public static void printDebug(String text) {
		Log.d("ISFramework", text);
	}

	public static void showDebugLog(String text) {
		Log.d("ISFramework", text);
	}

	public static void K(String text) {
		Log.d("ISFramework", text);
	}

	public static void log(String text) {
		Log.i("ISFramework", text);
	}

	public static void reportError(String text) {
		Log.e("ISFramework", text);
	}

	// ---- the loading indicator ----

	public static void showLoading() {
		if (instance == null) return;
		loadingVisible = true;
		instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The indicator is made lazily on the first show, on the UI thread, and centred
				// over the root layout. hideLoading before any show finds no view and does
				// nothing.
				if (loadingView == null) {
					loadingView = new ProgressBar(instance, null, android.R.attr.progressBarStyleLarge);
					rootLayout.addView(loadingView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
				}
				loadingView.setVisibility(loadingVisible ? View.VISIBLE : View.GONE);
			}
		});
	}

	public static void hideLoading() {
		if (instance == null) return;
		loadingVisible = false;
		instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (loadingView != null) loadingView.setVisibility(loadingVisible ? View.VISIBLE : View.GONE);
			}
		});
	}

	public static boolean isLoadingVisible() {
		return loadingVisible;
	}

	public static void startLoading() {
		showLoading();
	}




	public static boolean isLoading() {
		return isLoadingVisible();
	}


	// ---- touches ----

	/**
	 * Consumes the touch with the given slot, so no later handler acts on it this frame.
	 */
	public static void consumeTouch(int index) {
		// Delegates to TouchInput by slot; handleUpdateTouch uses this on the touch it acts on.
		TouchInput.consume(index);
	}

	/**
	 * Consumes the touch that lies at (x, y).
	 */
	public static void moveTo(int x, int y) {
		TouchInput.consumeAt(x, y);
	}


	/**
	 * Consumes the touch that hit the part at index of NativeUImanager.touchNames: its position
	 * stands at the same index of touchPositions.
	 */
	public static void moveToPart(int index) {
		// Reads x at index and y at index + 1, so index + 1 must lie within touchPositions.
		moveTo(NativeUImanager.touchPositions[index], NativeUImanager.touchPositions[index + 1]);
	}



	// ---- the display ----

	public static boolean hasDisplayCutout() {
		// True when any side has a nonzero inset.
		return cutoutInsets.left != 0 || cutoutInsets.top != 0 || cutoutInsets.right != 0 || cutoutInsets.bottom != 0;
	}

	/**
	 * The size of the system bars: the display's full size less the part the app is given.
	 */
	public static Point getNavigationBarSize() {
		Point app = new Point();
		instance.getWindowManager().getDefaultDisplay().getSize(app);
		// Example: a real size of 1080x2400 with an app area of 1080x2256 gives (0, 144). It needs
		// onCreate to have filled screenBounds.
		return new Point(screenBounds.width() - app.x, screenBounds.height() - app.y);
	}


	// ---- the device ----

	public static void setVibrateEnabled(boolean enabled) {
		vibrateEnabled = enabled;
	}

	public static void vibrate(long ms) {
		// Does nothing when vibration is switched off, before onCreate, or when the device has no
		// vibrator service.
		if (!vibrateEnabled || instance == null) return;
		Vibrator vibrator = (Vibrator) instance.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) vibrator.vibrate(ms);
	}

	public static void playSound(int id) {
		SePlayer.getInstance().enqueue(id, 0);
	}

	public static boolean isLowMemory() {
		// Uses the Activity without a null check, so it must be called after onCreate, as must the
		// device helpers below.
		ActivityManager am = (ActivityManager) instance.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(info);
		return info.lowMemory;
	}

	public static String getSimCountryIso() {
		TelephonyManager telephony = (TelephonyManager) instance.getSystemService(Context.TELEPHONY_SERVICE);
		// Returns an empty string when the device has no telephony service.
		return telephony == null ? "" : telephony.getSimCountryIso();
	}

	public static String getAppVersion() {
		try {
			return instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Returns an empty string if the app's own package cannot be found.
			return "";
		}
	}

	// ---- app updates ----

	public static void openStoreUrl() {
		// Opens the store app's page for this package. If no app handles the market scheme, it
		// shows the "dc_fail" string instead, or the key itself if that string is missing.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + instance.getPackageName()));
		try {
			instance.startActivity(intent);
		} catch (android.content.ActivityNotFoundException e) {
			showToast(getString("dc_fail"));
		}
	}

	public static boolean canInstallApks() {
		// From API 26 the user must allow installs from this app. Earlier versions have no such
		// check, so this returns true.
		if (Build.VERSION.SDK_INT >= 26) return instance.getPackageManager().canRequestPackageInstalls();
		return true;
	}

	/**
	 * 0 when the installed app is the current version, 1 when a newer one is out, 2 when the check
	 * failed (the native check against the downloaded settings).
	 */
	public static int checkAppVersion() {
		return NativeUnzip.checkAppVersionWithName(instance.getPackageName(), getAppVersion());
	}

	/**
	 * Asks the server how an outdated app is updated; -1 when the answer could not be read.
	 */
	public static void loadUpdateMode() {
		updateMode = FileSizeTable.getInstance().fetchUpdateCode();
	}

	public static int getUpdateMode() {
		return updateMode;
	}

	/**
	 * Draws the update button in the top right corner.
	 */
	public static void drawUpdateButton() {
		String label = getString("app_update");
		int width = (int) GlTextRenderer.measureTextWidth(label);
		// Example: a 1280x720 screen with a label 200 pixels wide gives height 45. The rect is
		// then x 1035, y 22, width 245 and height 90, and the text is drawn at (1057, 44).
		int height = GlTextRenderer.getScreenHeight() / 16;
		updateButtonRect[0] = GlTextRenderer.getScreenWidth() - width - height;
		updateButtonRect[1] = height / 2;
		updateButtonRect[2] = width + height;
		updateButtonRect[3] = height * 2;
		GlTextRenderer.setTextColor(-1);
		GlTextRenderer.drawText(label, updateButtonRect[0] + height / 2, updateButtonRect[1] + height / 2);
	}

	/**
	 * A touch released on the update button opens the store page.
	 */
	public static void handleUpdateTouch() {
		for (int i = 0; i < TouchInput.MAX_TOUCHES; i++) {
			// Only releases count, so a press that slides off the button before lifting does not
			// open the store.
			if (TouchInput.getAction(i) != TouchInput.TouchAction.UP) continue;
			float x = TouchInput.getX(i);
			float y = TouchInput.getY(i);
			// The bounds are half-open, so a touch exactly on the right or bottom edge misses.
			if (updateButtonRect[0] <= x && x < updateButtonRect[0] + updateButtonRect[2] && updateButtonRect[1] <= y && y < updateButtonRect[1] + updateButtonRect[3]) {
				consumeTouch(i);
				openStoreUrl();
				// Stops after the first hit, so two fingers released on the button together open
				// the store only once.
				return;
			}
		}
	}

	/**
	 * Reloads the strings, so that a newer string file is taken up.
	 */
	public static void downloadUpdateStrings() {
		// The same call onCreate makes, repeated so the new file replaces the strings map.
		StringLoader.getInstance().load(StringLoader.Language.l_ENGLISH.ordinal());
	}

	// ---- the device status bar: battery, time and signal ----

	public static class BatteryReceiver extends BroadcastReceiver {
		static final BatteryReceiver instance = new BatteryReceiver();
		/** The layout that draws the battery gauge and the signal icon. */
		public static final String batteryFile = "/ui/device_battery.dat";
		private static int level = 100;
		private static int temperature = 0;

		@Override
		public void onReceive(Context context, Intent intent) {
			int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
			// Converts to a percentage: a level of 37 on a scale of 50 gives 74. A scale of 0 or
			// less gives 0, and level stays 100 until the first broadcast.
			level = scale > 0 ? intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / scale : 0;
			// Android reports tenths of a degree, so 315 here reads as 31.5 from getTemperature.
			temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
		}

		/**
		 * Loads the status bar layout under batteryFile, which stays loaded to draw the gauge.
		 */
		public static void loadGauge() {
			byte[] layout = NativeUImanager.loadRawResource(R.raw.statusbar);
			byte[] icons = NativeUImanager.loadRawResource(R.drawable.parts_icon01);
			// Both resources must be non-empty. The old file is deleted first, so the name can be
			// loaded again.
			if (layout.length != 0 && icons.length != 0) {
				NativeUImanager.deleteSsaFile(batteryFile);
				NativeUImanager.loadSSaFromByte(batteryFile, partsIconPaths[0], layout, icons, 4);
			}
		}

		/** Sets the gauge to the battery's level. */
		public static void drawGauge() {
			// A level of 74 scales the "sb_battery" part to 0.74 horizontally and 1 vertically.
			NativeUImanager.changeScale(batteryFile, "sb_battery", level / 100.0f, 1.0f);
		}

		/** The battery's temperature in degrees Celsius. */
		public static float getTemperature() {
			return temperature / 10.0f;
		}
	}

	public static class TimeReceiver extends BroadcastReceiver {
		static final TimeReceiver instance = new TimeReceiver();
		private static String time = "";
		private static int fontSize = 12;
		private static int x = 0;
		private static int y = 0;

		@Override
		public void onReceive(Context context, Intent intent) {
			update();
		}

		static void update() {
			// The 24-hour pattern gives strings such as "09:05"; a new formatter is made on each
			// update.
			time = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
		}

		public static void setFontSize(int size) {
			fontSize = size;
		}

		public static void setPosition(int px, int py) {
			x = px;
			y = py;
		}

		/**
		 * Draws the text from the last update at the size and position set by the two setters,
		 * which default to 12 and (0, 0).
		 */
		public static void drawTime() {
			GlTextRenderer.setFontSize(fontSize);
			GlTextRenderer.setTextColor(-1);
			GlTextRenderer.drawText(time, x, y);
		}
	}

	public static class SignalStrengthListener extends PhoneStateListener {
		private static SignalStrengthListener instance;
		/** The level (0 to 4) that the icon shows. */
		public static int shownLevel = 0;
		private static int level = 0;

		static SignalStrengthListener getInstance() {
			// Made on first use; onCreate makes that first call on the main thread.
			if (instance == null) instance = new SignalStrengthListener();
			return instance;
		}

		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
			// SignalStrength.getLevel exists from API 23 and returns 0 to 4; earlier versions
			// always report 0.
			level = Build.VERSION.SDK_INT >= 23 ? signalStrength.getLevel() : 0;
			updateSignalIcon();
		}

		/** Shows the current level on the signal icon of the status bar. */
		public static void updateSignalIcon() {
			shownLevel = level;
			// A level of 2 scales the "sb_signal" part to 0.5; it needs the gauge layout from
			// loadGauge to be loaded.
			NativeUImanager.changeScale(BatteryReceiver.batteryFile, "sb_signal", shownLevel / 4.0f, 1.0f);
		}
	}
}
