/*
 * Runs the login and course checks through static methods that the game loop calls. pollAuthStatus
 * reads the status and state of the single AuthListener instance. It waits in 7000 ms steps
 * counted from FrameTimer frame deltas, then renews the listener, sends the token check again, or
 * sets a final error or success state. AuthListener gets AuthManager callbacks, stores the token
 * and account id in the IRUNA_ALPHA shared preferences, and raises a pending flag that
 * consumeLoginPending clears. fetchCourses and fetchCourseDates fill the shared pendingCourses
 * mask and endDates array, which getEarliestDate and remainingDays read; reset must run before
 * each new polling cycle.
 */
package com.galnenia.iruna_alpha;

import app.auth.AuthCallback;
import app.auth.AuthManager;
import app.auth.SocialLoginResult;
import app.config2.FileSizeTable;
import app.config2.HttpHelper;
import app.scene.StorageCheckScene;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import app.config.FrameTimer;
import app.config.GameConfig;
import app.config.PushNotifier;
import app.config.ReportConfig;

import com.galnenia.iruna_alpha.Native.NativeConnection;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Authenticate extends Activity {

	/**
	 * Counts how often pollAuthStatus replaced the listener after a 7000 ms wait with no result.
	 * When it is already 2, the next timeout becomes an error and the count goes back to 0. reset
	 * leaves it as is.
	 */
	private static int renewCount = 0;
	/**
	 * Milliseconds of frame time added up since the last timeout. The login wait and the
	 * token-check wait both use it, so each phase sets it back to 0 when it starts.
	 */
	private static long waitElapsed = 0;
	/**
	 * Failed isAuthValid checks on the distribution code 2 path. A failure with the count already
	 * at 2 gives up with an error.
	 */
	private static int retryCount = 0;

	/**
	 * End dates as yyyy/MM/dd text. Slots 0 to 2 are filled from keys 03, 04 and 05 by
	 * fetchCourseDates, and an empty string means that course has no date.
	 */
	private static String[] endDates = { "", "", "" };

	// Index of the course with the earliest end date
	private static int dateIndex = 0;

	/**
	 * Set once verifyStoredToken has been sent for the current success status, so later polls only
	 * read the state and do not send it every frame. reset clears it, and so does a listener
	 * renewal.
	 */
	private static boolean checkStarted = false;

	/**
	 * Bit mask built by fetchCourses from inactive courses flagged is_pending, using the 4, 2 and
	 * 1 codes of courseTypeToCode.
	 */
	private static int pendingCourses = 0;

	public static int getDateIndex() {
		return dateIndex;
	};

	/**
	 * Returns 0 when no end date is known and -1 when the earliest date does not split into three
	 * parts on '/'. A parse failure also leaves 0.
	 */
	public static int remainingDays() {
		int remain = 0;
		Date today = new Date();
		String expiration = getEarliestDate();
		if (expiration == null || expiration.length() == 0) {
			return 0;
		} else if (expiration.split("/").length != 3) {
			return -1;
		}
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
		try {
			// Counts whole days from now to local midnight at the start of the end date, plus one
			// so the end day itself counts. Example: now is 15:00 on the 10th and the end is the
			// 12th, so the gap is 33 hours, integer division gives 1, and the result is 2.
			remain = (int) ((dateFormat.parse(expiration).getTime() - today
					.getTime()) / (1000 * 60 * 60 * 24) + 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return remain;
	}

	/**
	 * Picks the smallest date among the slots whose length matches the ten-character sentinel, so
	 * empty slots are skipped. compareTo matches date order only for same-width, zero-padded text.
	 * On equal dates the later slot wins because the test is >=. As a side effect it records the
	 * chosen slot in dateIndex, so getDateIndex only means something after this has run.
	 */
	public static String getEarliestDate() {
		final String LAST_DATE = "9999/99/99";
		String ret = "";
		ret = LAST_DATE;
		for (int iCnt = 0; iCnt < 3; iCnt++) {
			if ((endDates[iCnt].length() == LAST_DATE.length())
					&& (ret.compareTo(endDates[iCnt]) >= 0)) {
				ret = endDates[iCnt];
				dateIndex = iCnt;
			}
		}
		// If no slot qualified, the sentinel is left and turned into null; dateIndex then keeps
		// its earlier value.
		if (ret.equals(LAST_DATE)) {
			ret = null;
		}

		return ret;
	}

	/**
	 * Starts a new polling cycle. It puts the listener state back to DOING and clears the wait
	 * timer, the retry count and the check flag, while renewCount is kept.
	 */
	public static void reset(boolean showLoading) {
		AuthListener.getInstance().resetAuthStatus();
		waitElapsed = 0;
		retryCount = 0;
		checkStarted = false;

		// hideLoading is called on the success and error paths in pollAuthStatus and in the
		// listener callbacks.
		if (showLoading)
			ISFramework.showLoading();
	}

	// sampling interval 7 seconds
	public static void pollAuthStatus() {
		// Meant to be called once per frame. Test mode 4 sets success at once and does no login
		// work at all.
		if (ReportConfig.getTestMode() == 4) {
			AuthListener
					.applyStatus(AuthListener.getInstance(),
							AuthListener.AUTH_STATE_SUCCESS);
			return;
		}

		// The status tells which login phase the listener has reached, and the state is the
		// outcome that callers read. authState starts at -1, which matches no inner case, so
		// nothing happens there unless a real state was read.
		int authStatus = AuthListener.getInstance().getStatus();
		int authState = -1;

		switch (authStatus) {

		/*
		 * waiting for the login result
		 */
		case AuthListener.LOGIN_STATUS_AUTH_WAIT:
		case AuthListener.LOGIN_STATUS_AUTH_AMAZON:

			if (ReportConfig.getReleaseMode() == 1)
				Log.i("Authenticate", "LOGIN_STATUS_AUTH_WAIT....");

			// Returns early until at least 7000 ms of frame time has built up. At 16 ms per frame,
			// that is roughly 440 calls before the timeout branch runs.
			if (waitElapsed < 7000) {
				waitElapsed += FrameTimer.getFrameDelta();
				return;
			}

			waitElapsed = 0;

			// Two renewals with no result come first, and the third timeout sets the error. So the
			// whole wait lasts about three 7000 ms periods.
			if (renewCount == 2) {
				if (ReportConfig.getReleaseMode() == 1)
					Log.i("Authenticate",
							"Renewed AuthListener but not working....");

				AuthListener.applyStatus(AuthListener.getInstance(),
						AuthListener.AUTH_STATE_ERROR);
				renewCount = 0;
			} else {
				if (ReportConfig.getReleaseMode() == 1)
					Log.i("Authenticate", "Renewing AuthListener");
				// The new listener's constructor runs initialize, which starts the login again.
				// checkStarted is cleared so the token check is sent fresh for the new listener.
				AuthListener.resetInstance();
				checkStarted = false;
				renewCount++;
			}
			break;

		/*
		 * login done, the token is checked
		 */
		case AuthListener.LOGIN_STATUS_AUTH_SUCCESS:
			// Distribution code 2 checks the stored token through isAuthValid instead of through
			// AuthManager.
			if (ReportConfig.getDistributionCode() == 2) {
				if (isAuthValid()) {
					retryCount = 0;
					ISFramework.hideLoading();
					AuthListener
							.applyStatus(AuthListener.getInstance(),
									AuthListener.AUTH_STATE_SUCCESS);
				} else {
					// On the first two failures, initialize puts the status back into the waiting
					// branch for this distribution, so later polls wait for a new result before
					// checking again.
					if (retryCount >= 2) {
						retryCount = 0;
						AuthListener.applyStatus(AuthListener.getInstance(),
								AuthListener.AUTH_STATE_ERROR);
						ISFramework.hideLoading();
					} else {
						AuthListener.getInstance().initialize();

						retryCount++;
						return;
					}
				}
			} else {
				// The first poll after success sends one verifyStoredToken request and restarts
				// the timer. The answer comes through onProgress, which sets the state read here.
				if (!checkStarted) {
					AuthManager.getInstance().verifyStoredToken();
					checkStarted = true;
					waitElapsed = 0;
					authState = AuthListener.getInstance().getState();
				} else
					authState = AuthListener.getInstance().getState();

				// Only DOING needs action here; SUCCESS and ERROR stay for the caller to read.
				switch (authState) {
				case AuthListener.AUTH_STATE_DOING:

					if (ReportConfig.getReleaseMode() == 1)
						Log.i("Authenticate", "checking");

					// If the check has not answered within 7000 ms, the request is sent again.
					// This path keeps no count of how many times it resends.
					if (waitElapsed < 7000) {
						waitElapsed += FrameTimer.getFrameDelta();
						return;
					}

					waitElapsed = 0;
					AuthManager.getInstance().verifyStoredToken();

					if (ReportConfig.getReleaseMode() == 1)
						Log.i("Authenticate", "checkToken timeout...");

					break;
				}
			}
			break;

		// Every other status, such as fail, no account or network error, ends in the error state
		// at once.
		default:
			if (ReportConfig.getReleaseMode() == 1)
				Log.i("Authenticate", "Authenticate Error ID: "
						+ AuthListener.getInstance().getStatus());

			AuthListener.applyStatus(AuthListener.getInstance(),
					AuthListener.AUTH_STATE_ERROR);
			break;
		}
	}

	/**
	 * Sends the token stored under IID to the check endpoint, and sends it even when it is empty.
	 * Only a body of exactly "true" counts as valid, so a null from a failed request or any other
	 * text is a failure.
	 */
	private static boolean isAuthValid() {
		Context activity = ISFramework.getActivity();
		SharedPreferences preference = activity.getSharedPreferences(
				"IRUNA_ALPHA", Context.MODE_PRIVATE);
		String authToken = preference.getString("IID", "");
		String url = "https://auth.example/checkAuth?at=";

		url += authToken;
		String result = httpGet(url);

		boolean ret = (result != null && result.equals("true"));

		if (ReportConfig.getReleaseMode() == 1)
			Log.i("Authenticate", "AuthCheck with API returning " + ret);

		return ret;
	}

	/**
	 * Shared listener that holds the login status (LOGIN_STATUS_*) and the outcome state
	 * (AUTH_STATE_*). AuthManager reports to it through AuthCallback, and pollAuthStatus reads it.
	 * getInstance creates it lazily and resetInstance replaces it, so a reference kept elsewhere
	 * points to an old listener after a renewal.
	 */
	public static class AuthListener implements AuthCallback {

		public static final int LOGIN_STATUS_AUTH_FAIL = 0;
		public static final int LOGIN_STATUS_AUTH_WAIT = 1;
		public static final int LOGIN_STATUS_AUTH_AMAZON = 2;
		public static final int LOGIN_STATUS_AUTH_SUCCESS = 3;
		public static final int LOGIN_STATUS_AUTH_AMAZON_FAIL = 4;
		public static final int LOGIN_STATUS_AUTH_NO_ACCOUNT = 5;
		public static final int LOGIN_STATUS_AUTH_NETWORK_ERROR = 6;
		public static final int LOGIN_STATUS_AUTH_ERROR = 7;

		public static final int AUTH_STATE_DOING = 0;
		public static final int AUTH_STATE_ERROR = 1;
		public static final int AUTH_STATE_SUCCESS = 2;

		private static AuthListener instance;
		/**
		 * When set, the next initialize outside distribution code 2 sets up AuthManager but skips
		 * autoLogin, then clears itself.
		 */
		public static boolean skipNextInit = false;

		private int status;
		private int state;
		private String accountId;
		private String authToken;
		/**
		 * Raised whenever a login outcome is known; consumeLoginPending hands it out once.
		 */
		private boolean loginPending;
		/**
		 * Total frame time at the last initialize outside distribution code 2, used to detect
		 * calls less than 1000 ms apart; 0 means none yet.
		 */
		private static int lastInitTime = 0;
		/**
		 * Makes enableTestServer run only once while the class stays loaded, even across renewals.
		 */
		private static boolean debugInitDone = false;

		private String pendingKey;
		private String cachedKey;

		/**
		 * Sets the outcome state of the given listener and leaves its login status unchanged.
		 */
		static void applyStatus(AuthListener listener, int state) {
			listener.setState(state);
		}

		public static AuthListener getInstance() {
			if (instance == null) {
				instance = new AuthListener();
			}
			return instance;
		}

		public static void resetInstance() {
			instance = new AuthListener();
		}

		/**
		 * resetAuthStatus runs while instance still points to the previous listener or null, so
		 * its check reads the old status. initialize then starts a login right away, which means
		 * every creation through getInstance or resetInstance starts a new login.
		 */
		private AuthListener() {
			status = LOGIN_STATUS_AUTH_FAIL;
			state = AUTH_STATE_DOING;
			loginPending = false;

			resetAuthStatus();
			initialize();
		}

		/**
		 * Applies a subscription result to the current instance. True sets the success status and
		 * false sets status 4; the pending flag is raised either way.
		 */
		public static void onAmazonResult(boolean isSubscribed) {
			if (ReportConfig.getReleaseMode() == 1)
				Log.i("Authenticate", "Amazon result: " + isSubscribed);

			if (isSubscribed) {
				getInstance().setStatus(LOGIN_STATUS_AUTH_SUCCESS);
			} else {
				getInstance().setStatus(LOGIN_STATUS_AUTH_AMAZON_FAIL);
			}
			getInstance().setLoginPending(true);
		}

		private void setLoginPending(boolean loginPending) {
			this.loginPending = loginPending;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public int getStatus() {
			return status;
		}

		private void setState(int state) {
			this.state = state;
		}

		public int getState() {
			return state;
		}

		/**
		 * Sets a waiting status and starts a login. Test mode 4 returns before doing anything and
		 * leaves the status unchanged. Distribution code 2 starts billing and auth on the main
		 * activity. Every other code sets up AuthManager with a locale code and page chosen by
		 * test mode, where 1 and 5 choose their own and 0 or any other value the default, and then
		 * calls autoLogin.
		 */
		public void initialize() {
			if (ReportConfig.getTestMode() == 4) {
				return;
			}

			if (ReportConfig.getReleaseMode() == 1)
				Log.i("Authenticate", "Initialize AuthListener");

			AuthManager.getInstance().enableLolipopWorkaround(6);

			int distributionCode = ReportConfig.getDistributionCode();

			status = LOGIN_STATUS_AUTH_WAIT;

			/*
			 * distributionCode == 2 AMAZON
			 */
			if (distributionCode == 2) {
				status = LOGIN_STATUS_AUTH_AMAZON;

				((ISFramework) ISFramework.getActivity()).startBilling();
				((ISFramework) ISFramework.getActivity()).startAuth();
			} else {
				// Two initializations less than 1000 ms apart are passed to NativeConnection.a
				// with the scene name, and the init still goes on. Example: last at 5000 ms and
				// now 5600 ms gives 600, which is reported.
				if (lastInitTime != 0) {
					int lastInitDif = FrameTimer.getTotalElapsedMs()
							- lastInitTime;
					if (lastInitDif < 1000) {
						NativeConnection.a("AuthToken init too fast: "
								+ SceneManager.getInstance()
										.getCurrentSceneName() + " "
								+ lastInitDif);
						if (ReportConfig.getReleaseMode() == 1)
							Log.i("Authenticate",
									"AuthToken init too fast: "
											+ SceneManager.getInstance()
													.getCurrentSceneName()
											+ " " + lastInitDif);
					}
				}
				lastInitTime = FrameTimer.getTotalElapsedMs();

				if (ReportConfig.getReleaseMode() == 1) {
					AuthManager.getInstance().enableDebug();
					if (!debugInitDone) {
						AuthManager.getInstance().enableTestServer();
						debugInitDone = true;
					}
				}

				switch (ReportConfig.getTestMode()) {
				case 0:
				default:
					AuthManager.getInstance().initialize(
							ISFramework.getActivity(), this, "ja",
							"http://account.example/other/ja", "img/");
					break;
				case 1:
					AuthManager.getInstance().initialize(
							ISFramework.getActivity(), this, "en",
							"http://account.example/other/en", "img/");
					break;
				case 5:
					AuthManager.getInstance().initialize(
							ISFramework.getActivity(), this, "th",
							"http://account.example/other/th", "img/");
					break;
				}

				if (skipNextInit) {
					skipNextInit = false;
				} else {
					AuthManager.getInstance().autoLogin();
				}

				ReportConfig.getTestMode();
			}
		}

		/**
		 * On SUCCESS it copies the account id and token from AuthManager, stores them and the user
		 * id under IID, AID and GID, and sets the success status. Each error it knows maps to its
		 * own status. INTENT_ACCESS_PERMISSION only raises the pending flag and keeps the status,
		 * and results not listed change nothing.
		 */
		@Override
		public void onResult(SocialLoginResult result) {
			if (ReportConfig.getReleaseMode() == 1) {
				Log.i("Authenticate",
						"onAuthFinish ResultCode: " + result.ordinal());
			}
			if (result == SocialLoginResult.SUCCESS) {
				ISFramework.accountId = AuthManager.getInstance().getAccountId();
				authToken = AuthManager.getInstance().getAuthToken();

				SharedPreferences preference = ISFramework
						.getActivity()
						.getSharedPreferences("IRUNA_ALPHA", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preference.edit();
				editor.putString("IID", authToken);
				editor.putString("AID", ISFramework.accountId);
				editor.putString("GID", AuthManager.getInstance().getUserId());
				// commit writes synchronously, so the stored token is in place before the success
				// status can be seen by pollAuthStatus.
				editor.commit();

				status = LOGIN_STATUS_AUTH_SUCCESS;
				setLoginPending(true);

				if (ReportConfig.getTestMode() == 0) {
					if (pendingKey == "" || pendingKey != cachedKey) {
						PushNotifier.markNeedsRefresh();
					}
				}
			} else {
				if (result == SocialLoginResult.ERROR_CANT_FIND_GOOGLE_ACCOUNT) {
					status = LOGIN_STATUS_AUTH_NO_ACCOUNT;
					setLoginPending(true);
				} else if (result == SocialLoginResult.ERROR_PERMISSION_CANCELLED) {
					status = LOGIN_STATUS_AUTH_ERROR;
					setLoginPending(true);
				} else if (result == SocialLoginResult.INTENT_ACCESS_PERMISSION) {
					if (ReportConfig.getReleaseMode() == 1) {
						Log.i("DEBUG", "---- enableAvoidKitkatBug ----");
					}
					setLoginPending(true);
				} else if (result == SocialLoginResult.ERROR_NETWORK) {
					status = LOGIN_STATUS_AUTH_NETWORK_ERROR;
					setLoginPending(true);
				} else if (result == SocialLoginResult.ERROR_GALNENIA_TOKEN
						|| result == SocialLoginResult.ERROR_ACCOUNT_DELETED
						|| result == SocialLoginResult.ERROR_GALNENIA_ID
						|| result == SocialLoginResult.ERROR_AUTH_UNKNOWN) {
					status = LOGIN_STATUS_AUTH_ERROR;
					setLoginPending(true);
				}
			}
		}

		/**
		 * Starts account auth only when no successful login is recorded yet.
		 */
		@Override
		public void onStart() {
			if (status != LOGIN_STATUS_AUTH_SUCCESS)
				AuthManager.getInstance().startAccountAuth();
		}

		/**
		 * Answer to verifyStoredToken. A valid token sets the success state that pollAuthStatus
		 * waits for, hides loading and stores the current token under IID. An invalid one starts a
		 * refresh, whose end comes back through onComplete.
		 */
		@Override
		public void onProgress(boolean isTokenSuccess) {
			if (isTokenSuccess) {
				setState(AUTH_STATE_SUCCESS);
				if (ReportConfig.getReleaseMode() == 1)
					Log.i("Authenticate", "Token is valid");

				ISFramework.hideLoading();

				authToken = AuthManager.getInstance().getAuthToken();

				SharedPreferences preference = ISFramework
						.getActivity()
						.getSharedPreferences("IRUNA_ALPHA", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preference.edit();
				editor.putString("IID", authToken);
				editor.commit();
			} else {
				if (ReportConfig.getReleaseMode() == 1) {
					Log.i("Authenticate", "Token is invalid");
					Log.i("Authenticate", "Refreshing token");
				}
				AuthManager.getInstance().startTokenRefresh();
			}
		}

		/**
		 * End of a token refresh. A network-error status switches to StorageCheckScene whatever
		 * isSuccess is. On success the new token is checked again, which leads back to onProgress.
		 * On failure the details go to NativeConnection.a, the state becomes error and the pending
		 * flag is raised.
		 */
		@Override
		public void onComplete(boolean isSuccess) {
			if (status == LOGIN_STATUS_AUTH_NETWORK_ERROR) {
				SceneManager.getInstance().setScene(new StorageCheckScene());
			} else {
				if (isSuccess) {
					authToken = AuthManager.getInstance().getAuthToken();
					AuthManager.getInstance().verifyStoredToken();

					if (ReportConfig.getReleaseMode() == 1)
						Log.i("Authenticate", "Refreshed Token");
				} else {
					String errorReport = "AuthToken Renew Listener Fail Err: "
							+ status + " "
							+ AuthManager.getInstance().getAccountId() + " "
							+ AuthManager.getInstance().getAuthToken() + " "
							+ FrameTimer.getTotalElapsedMs();
					NativeConnection.a(errorReport);
					state = AuthListener.AUTH_STATE_ERROR;
					ISFramework.hideLoading();

					setLoginPending(true);

					if (ReportConfig.getReleaseMode() == 1)
						Log.i("Authenticate", "Refreshed Token but gave up");
				}
			}
		}

		/**
		 * Stores the current account id and token under IID and AID; GID is not written here.
		 */
		@Override
		public void onCancel() {
			if (ReportConfig.getReleaseMode() == 1)
				Log.i("Authenticate", "onLoginFinish");

			ISFramework.accountId = AuthManager.getInstance().getAccountId();
			authToken = AuthManager.getInstance().getAuthToken();

			SharedPreferences preference = ISFramework
					.getActivity()
					.getSharedPreferences("IRUNA_ALPHA", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preference.edit();
			editor.putString("IID", authToken);
			editor.putString("AID", ISFramework.accountId);
			editor.commit();
		}

		/**
		 * Only one message is logged. message must not be null, since equals is called on it.
		 */
		@Override
		public void onFailure(String message) {
			if (message.equals("WebSiteOpened:official")) {
				Log.i("DEBUIG", "WebSiteOpened:official");
			}
		}

		/**
		 * Puts the state back to DOING. The pending flag is cleared only while the shared instance
		 * is waiting for a login, so a raised outcome survives other statuses. The condition reads
		 * the shared instance, but the flag it clears belongs to this object.
		 */
		public void resetAuthStatus() {
			if (ReportConfig.getReleaseMode() == 1)
				Log.i("Authenticate", "InitializeAuthStatus");

			if (instance != null && instance.getStatus() == LOGIN_STATUS_AUTH_WAIT) {
				loginPending = false;
			}
			state = AUTH_STATE_DOING;
		}

		/**
		 * Reports a raised flag once. The first call after an outcome returns true and clears the
		 * flag, and later calls return false until the next outcome.
		 */
		public boolean consumeLoginPending() {
			if (loginPending) {
				loginPending = false;
				return true;
			}
			return false;
		}

	}

	/**
	 * Maps the three course tiers, each known by three type names, to bits 4, 2 and 1. Unknown
	 * names give 0 and so add nothing to a mask.
	 */
	private static int courseTypeToCode(String type) {
		int ret = 0;
		if ((type.equals("course500")) || (type.equals("ncourse500"))
				|| (type.equals("gold1"))) {
			ret = 4;
		} else if ((type.equals("course400")) || (type.equals("ncourse400"))
				|| (type.equals("silver1"))) {
			ret = 2;
		} else if ((type.equals("course300")) || (type.equals("ncourse300"))
				|| (type.equals("bronze1"))) {
			ret = 1;
		}
		return ret;
	}

	/**
	 * Returns -1 when the request fails or the body is empty. It returns 0 when the body is not a
	 * JSON array of at least three objects with the expected fields. Otherwise it returns 110000
	 * with the bits of active courses OR-ed in; inactive courses flagged is_pending go into
	 * pendingCourses instead.
	 */
	public static int fetchCourses(String aId, String authToken) {
		int ret = 0;
		pendingCourses = 0;

		String result = "";
		String url = "";
		url = FileSizeTable.baseUrl2;
		url += "api/getCourseAndroid&platform_code=android";
		url += "&galnenia_id=" + aId;
		url += "&galnenia_token=" + authToken;
		result = httpGet(url);

		if (result == null || result.length() == 0) {
			return -1;
		} else {
			try {
				JSONArray jArray = new JSONArray(result);
				// The low three bits of 110000 are clear, so the course bits add cleanly: active
				// course500 and bronze1 give 110000|4|1 = 110005. Any exception sets the result
				// back to 0, but pendingCourses keeps bits set before the failure.
				ret = 110000;
				for (int i = 0; i < 3; ++i) {
					JSONObject jObject = jArray.getJSONObject(i);
					String type = jObject.getString("course_type");
					if (jObject.getBoolean("status")) {
						ret |= courseTypeToCode(type);
					} else if (jObject.has("is_pending")
							&& jObject.getBoolean("is_pending")) {
						pendingCourses |= courseTypeToCode(type);
					}
				}
			} catch (Exception e) {
				ret = 0;
			}
		}
		return ret;
	}

	/**
	 * Clears all end dates first, so a failed call leaves none. Returns 0 on a failed request, bad
	 * JSON or a status other than OK. Otherwise it returns 110000 with bit 1, 2 or 4 for each of
	 * keys 03, 04 and 05 that hold a date, stored with '-' replaced by '/' in slots 0 to 2. A
	 * missing key throws, which gives 0 while the slots filled before it stay set.
	 */
	public static int fetchCourseDates(String aId) {
		int ret = 0;
		// 有効期限のリセット
		for (int i = 0; i < 3; i++) {
			endDates[i] = "";
		}

		String key = "";
		String planeKey = "getcourseiphone." + aId;
		byte[] bKey = planeKey.getBytes();
		try {
			java.security.MessageDigest md = java.security.MessageDigest
					.getInstance("MD5");
			md.update(bKey);
			bKey = md.digest();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// Builds the request hash as lowercase hex, two digits per byte. %02x formats a negative
		// byte by its unsigned value, so -1 becomes ff, and a 16-byte MD5 digest gives 32
		// characters.
		for (int i = 0; i < bKey.length; i++) {
			key += String.format("%02x", bKey[i]);
		}

		String url = "http://android.example/api/getCourseIphone";
		url += "?platform_code=iphone&a=" + aId + "&h=" + key;

		String result = "";
		HttpHelper net = new HttpHelper();
		try {
			result = net.readText(url);
		} catch (IOException e) {
			if (ReportConfig.getReleaseMode() == 1)
				ISFramework.showToast("コース情報の取得に失敗しました。");
			result = null;
		}

		if (result == null) {
			return 0;
		} else {
			try {
				JSONObject data = new JSONObject(result);
				String sts = data.getString("status");
				if (sts != null && sts.length() != 0) {
					if (sts.equals("OK")) {
						ret = 110000;
						if (data.getString("03") != null
								&& data.getString("03") != "null") {
							ret |= 1;

							String date = "";
							date = data.getString("03");
							date = date.replace('-', '/');
							endDates[0] = date;
						}
						if (data.getString("04") != null
								&& data.getString("04") != "null") {
							ret |= 2;

							String date = "";
							date = data.getString("04");
							date = date.replace('-', '/');
							endDates[1] = date;
						}
						if (data.getString("05") != null
								&& data.getString("05") != "null") {
							ret |= 4;
							String date = "";
							date = data.getString("05");
							date = date.replace('-', '/');
							endDates[2] = date;
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ret = 0;
			}
		}

		return ret;
	}

	public static int getPendingCourses() {
		return pendingCourses;
	}

	/**
	 * Reads a flag file whose name depends on the distribution code, from the server's 2D folder.
	 * Returns true only when the text is exactly "1", and false on any read failure.
	 */
	public static boolean isUnderMaintenance() {
		String fileName = "";

		if (ReportConfig.getDistributionCode() != 2) {
			fileName = "maintenance";
		} else {
			fileName = "maintenance_amazon";
		}

		/*
		 * make url according to trial mode (trial or formal)
		 */
		String baseFileName = "";
		// In trial mode, force update is turned off while the folder path is built and then set to
		// true. The flag always ends up true after this branch, whatever it was before.
		if (FileSizeTable.isTrialMode()) {
			FileSizeTable.setForceUpdate(false);
			baseFileName = FileSizeTable.getServerUrl()
					+ FileSizeTable.buildFolder2D() + "/";
			FileSizeTable.setForceUpdate(true);
		} else {
			baseFileName = FileSizeTable.getServerUrl()
					+ FileSizeTable.buildFolder2D() + "/";
		}

		baseFileName += fileName;

		String strMaintenance = "";
		/*
		 * download maintenance file
		 */
		HttpHelper net = new HttpHelper();
		try {
			strMaintenance = net.readText(baseFileName);
		} catch (IOException e) {
			if (ReportConfig.getReleaseMode() == 1)
				ISFramework.showToast("メンテナンスフラグの取得に失敗しました。");
			return false;
		}

		/*
		 * if maintenance is (1), maintenance is ON (0), maintenance is OFF
		 */
		if (strMaintenance.equals("1"))
			return true;

		return false;
	}

	/**
	 * GETリクエストを送り、結果を返す
	 * 
	 * @param url
	 *            URL
	 * @return 結果(送信失敗時はnull)
	 */
	private static String httpGet(String url) {
		// An IOException becomes null, which callers treat as a failed request. Any other text,
		// including an empty string, is passed through.
		String result = "";
		HttpHelper net = new HttpHelper();
		try {
			result = net.readText(url);
		} catch (IOException e) {
			result = null;
		}
		return result;
	}

	public static final int KPI_CHARACTER_CREATE_START = 0;
	public static final int KPI_START_CLIENT = 1;

	/**
	 * Sends one of two KPI events by POST. Nothing is sent when GameConfig.mode is 0 or release
	 * mode is 1, and unknown kpi values return before any request. The customer id is the AID
	 * stored at login, or empty if there is none.
	 */
	public static void sendKpi(int kpi) {
		if (GameConfig.mode == 0)
			return;
		if (ReportConfig.getReleaseMode() == 1)
			return;

		String customer_id = "";
		String thisURL = "";
		String urlKpi = "";
		String getParam = "";
		String salesPlatformID = "0";
		String dealerID = "1";
		String clientProductID = "0";

		urlKpi += FileSizeTable.getServerUrl();
		thisURL += FileSizeTable.getServerUrl();

		urlKpi += "kpi/kpiCharacterCreateStart.php?";
		thisURL += "kpi/kpiStartClient.php?";

		// the server based URLs are replaced by the fixed KPI endpoints
		String urlKpiBase = "http://203.0.113.10/release_english/kpi/";
		String urlKpiList[] = new String[] {
			urlKpiBase + "kpiCharacterCreateStart.php?",
			urlKpiBase + "kpiStartClient.php?" };

		urlKpi = urlKpiList[KPI_CHARACTER_CREATE_START];
		thisURL = urlKpiList[KPI_START_CLIENT];

		SharedPreferences preference = ISFramework.getActivity()
				.getSharedPreferences("IRUNA_ALPHA", Context.MODE_PRIVATE);
		customer_id = preference.getString("AID", "");

		switch (kpi) {
		case KPI_CHARACTER_CREATE_START:

			getParam += "customer=" + customer_id + "&pf=" + salesPlatformID
					+ "&la=" + dealerID + "&de=" + 1 + "&cl=" + clientProductID;
			getParam += "&w=" + FileSizeTable.getResourceIndex();

			// For the character-create event thisURL is replaced by the create endpoint, so the
			// start-client URL is used only for KPI_START_CLIENT. Only this event adds the pf and
			// w parameters.
			thisURL = urlKpi;
			thisURL += getParam;

			break;
		case KPI_START_CLIENT:

			getParam += "customer=" + customer_id + "&la=" + dealerID + "&de="
					+ 1 + "&cl=" + clientProductID;

			thisURL += getParam;

			break;
		default:
			return;
		}

		HttpHelper net = new HttpHelper();
		try {
			net.post(thisURL);
		} catch (IOException e) {
			if (ReportConfig.getReleaseMode() == 1)
				ISFramework.showToast("KPIの送信に失敗しました。");
		}
	}
}
