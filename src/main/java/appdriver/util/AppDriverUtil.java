/*
 * Static helpers for an ad-reporting client. They choose the server base address and build
 * URL-encoded POST parameter strings signed with a SHA-256 digest of the values plus a secret.
 * They also write Android log output only in debug mode and read device and app identifiers.
 * makeSignedParamString relies on sha256ToHexString, and the other helpers report caught
 * exceptions through logError.
 */
package appdriver.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.galnenia.iruna_alpha.ISFramework;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.SortedMap;
import java.util.UUID;

public abstract class AppDriverUtil {
	private static Boolean debugMode = false;
	/**
	 * Copied from debugMode once when the class loads, so both flags start false and BASE_URL
	 * falls through to its last address; localMode is checked first and wins over debugMode.
	 */
	private static Boolean localMode = debugMode;

	/**
	 * Empty means not yet read; getAppVersion fills it once, and a failed lookup leaves it empty
	 * so the next call tries again.
	 */
	private static String cachedAppVersion = "";

	public static String BASE_URL() {
		if (localMode) {
			return "http://192.168.3.96:3000/";

		} else if (debugMode) {
			return "http://sandbox.adservice.example/";
		}

		return "http://adservice.example/";
	}

	public static String getDeviceId(TelephonyManager tm) {
		return AppDriverUtil.nullToEmpty(tm.getDeviceId());
	}

	public static String sha256ToHexString(String source) {
		MessageDigest md = null;

		try {
			md = MessageDigest.getInstance("SHA-256");

		} catch (NoSuchAlgorithmException e) {
			AppDriverUtil.logError("AppDriverUtil", "sha256ToHexString", e);
		}

		StringBuilder hexStringBuilder = new StringBuilder();
		md.update(source.getBytes());
		byte[] bytes = md.digest();
		String hexString = null;

		// Each byte is masked to 0..255 and padded to two hex digits, e.g. 0x0A gives "a" then
		// "0a", so the 32-byte digest always yields 64 characters.
		for (int i = 0; i < bytes.length; ++i) {
			hexString = Integer.toHexString(0xff & bytes[i]);

			if (hexString.length() == 1) {
				hexStringBuilder.append("0");
			}

			hexStringBuilder.append(hexString);
		}

		return hexStringBuilder.toString();
	}

	/**
	 * Walks keys in the map's sorted order to build key=encodedValue& pairs and, separately, the
	 * raw values joined by semicolons with the secret appended; the SHA-256 hex of that string
	 * ends the result as digest. Example: {a="x y", b="1"} with secret "s" gives
	 * "a=x+y&b=1&digest=" plus the hash of "x y;1;s". An empty map yields only digest= and the
	 * hash of the secret.
	 */
	public static String makeSignedParamString(SortedMap<String, String> params, String secret) {
		StringBuilder postParamBuilder = new StringBuilder();
		StringBuilder encryptBuilder = new StringBuilder();

		for (String key : params.keySet()) {
			postParamBuilder.append(key);
			postParamBuilder.append("=");

			try {
				postParamBuilder.append(URLEncoder.encode(params.get(key), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				AppDriverUtil.logError("AppDriverUtil", "makeSignedParamString", e);
			}

			postParamBuilder.append("&");

			// The digest is taken over the unencoded value, so a matching digest comes from the
			// decoded values in the same key order.
			encryptBuilder.append(params.get(key));
			encryptBuilder.append(";");
		}

		encryptBuilder.append(secret);
		postParamBuilder.append("digest=" + AppDriverUtil.sha256ToHexString(encryptBuilder.toString()));
		return postParamBuilder.toString();
	}

	public static void logInfo(String TAG, String log) {
		if (debugMode) {
			Log.i(TAG, log);
		}
	}

	public static void logError(String TAG, String header, Throwable e) {
		if (debugMode) {
			Log.e(TAG, header + ": " + e.toString());
		}
	}

	public static void logErrorMessage(String TAG, String message) {
		if (debugMode) {
			Log.e(TAG, message);
		}
	}

	/**
	 * Returns true whenever the process starts; exec throws IOException when no busybox executable
	 * can be run. The started process is neither waited on nor read.
	 */
	public static boolean isBusyboxAvailable() {
		try {
			Runtime.getRuntime().exec("busybox");
			return true;

		} catch (IOException e) {
			return false;
		}
	}

	static String nullToEmpty(String value) {
		if (value == null) {
			return "";
		}

		return value;
	}

	static String generateUuid() {
		String uniqueID = UUID.randomUUID().toString();
		return uniqueID;
	}

	public static String getAppVersion() {
		if (cachedAppVersion.length() == 0) {
			try {
				PackageInfo info = ISFramework.getActivity().getPackageManager().getPackageInfo(ISFramework.getActivity().getPackageName(),
						PackageManager.GET_META_DATA);

				String versionName = info.versionName;
				if (versionName != null) {
					// Stored as versionName-versionCode, e.g. "1.2" and 15 give "1.2-15".
					cachedAppVersion = new StringBuilder(versionName).append("-").append(info.versionCode).toString();
				} else {
					cachedAppVersion = "not defined";
				}

			} catch (NullPointerException e) {

			} catch (PackageManager.NameNotFoundException e) {
			}
		}

		// Still empty when the activity or the package lookup failed.
		return cachedAppVersion;
	}
}
