/*
 * Helpers for referral tracking: they read and write strings in the "lannero" shared preferences,
 * build a tracking URL with order and campaign parameters, and send a GET whose body is read as
 * text. buildTrackingUrl takes a campaign id from preferences or else from the receiver's manifest
 * metadata. The receiver's background task calls buildTrackingUrl first and then fetchUrlBody.
 */
package com.lannero.android.advertiser;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.Calendar;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public abstract class AdvertiserUtils
{
	static String getStoredCid(Context context)
	{
		return getStoredValue(context, "cid");
	}

	/**
	 * Returns null when no campaign id can be found. Otherwise it returns builtUri plus order_id
	 * and campaign_id, and campaign_action_id only when caid is non-empty.
	 */
	static String buildTrackingUrl(Context context, String builtUri, String caid, boolean reset)
	{
		Uri.Builder uriBuilder = Uri.parse(builtUri).buildUpon();
		try
		{
			TelephonyManager tm = (TelephonyManager)context.getSystemService("phone");
			String orderId = buildOrderId(context, tm);
			orderId = URLEncoder.encode(orderId, "UTF-8");

			String cid = getStoredCid(context);
			if (TextUtils.isEmpty(cid))
			{
				try
				{
					PackageManager pm = context.getPackageManager();
					ComponentName self = new ComponentName(context, "com.lannero.android.advertiser.LanneRoAdvertiserReceiver");
					// Flag 128 is PackageManager.GET_META_DATA; without it metaData would be null.
					ActivityInfo activity = pm.getReceiverInfo(self, 128);
					Bundle metadata = activity.metaData;
					if (metadata == null) {
						return null;
					}
					cid = metadata.getString("lannero_cid");
					if (cid == null) {
						// A value declared as a number in the manifest makes getString return
						// null, so it is read again as an int. A missing key gives 0, which
						// becomes "0".
						cid = String.valueOf(Integer.valueOf(metadata.getInt("lannero_cid")));
					}
					storeValue(context, "lannero_cid", cid);
				}
				catch (Exception e)
				{
					return null;
				}
			}
			// With reset, the current time in milliseconds is appended straight onto the order id
			// with no separator, so each request carries a different id.
			uriBuilder.appendQueryParameter("order_id", URLEncoder.encode(reset ? orderId + String.valueOf(Calendar.getInstance().getTimeInMillis()) : orderId, "UTF-8"));
			uriBuilder.appendQueryParameter("campaign_id", URLEncoder.encode(cid, "UTF-8"));
			if (!TextUtils.isEmpty(caid)) {
				uriBuilder.appendQueryParameter("campaign_action_id", URLEncoder.encode(caid, "UTF-8"));
			}
		}
		catch (UnsupportedEncodingException e)
		{
			Log.e("lannero", e.getMessage());
			return uriBuilder.build().toString();
		}
		return uriBuilder.build().toString();
	}

	// package name plus device id
	static String buildOrderId(Context context, TelephonyManager tm)
	{
		TelephonyManager tManager = (TelephonyManager)context.getSystemService("phone");

		return context.getPackageName() + "-" + tManager.getDeviceId();
	}

	static HttpClient createHttpClient()
	{
		HttpClient ret = new DefaultHttpClient();
		HttpParams params = ret.getParams();
		// Connection, socket-read and connection-manager wait are each capped at 30 seconds.
		HttpConnectionParams.setConnectionTimeout(params, 30000);
		HttpConnectionParams.setSoTimeout(params, 30000);
		ConnManagerParams.setTimeout(params, 30000L);
		return ret;
	}

	static String getStoredValue(Context context, String key) {
		// Mode 0 is MODE_PRIVATE; a missing key gives null.
		SharedPreferences pref = context.getSharedPreferences("lannero", 0);

		return pref.getString(key, null);
	}

	static void storeValue(Context context, String key, String value)
	{
		SharedPreferences pref = context.getSharedPreferences("lannero", 0);

		SharedPreferences.Editor editor = pref.edit();
		editor.putString(key, value);
		// commit writes synchronously, so the value is on disk when this returns.
		editor.commit();
	}

	static boolean isExternalStorageReady()
	{
		boolean ret = false;
		String state = Environment.getExternalStorageState();
		// Only "mounted" counts as ready; read-only media and every other state give false.
		if ("mounted".equals(state)) {
			ret = true;
		} else if ("mounted_ro".equals(state))
			ret = false;
		else {
			ret = false;
		}
		return ret;
	}

	/**
	 * Reads the whole body line by line and appends the platform line separator after each line,
	 * so a non-empty result always ends with one.
	 */
	static String fetchUrlBody(String url) throws IOException
	{
		HttpClient hc = createHttpClient();
		HttpGet get = new HttpGet();
		try
		{
			get.setURI(new URI(url));
		}
		catch (URISyntaxException e)
		{
			e.printStackTrace();
		}
		HttpResponse resp = hc.execute(get);

		BufferedReader br = new BufferedReader(new InputStreamReader(resp.getEntity().getContent()));

		StringBuffer sb = new StringBuffer("");
		String line = "";
		String NL = System.getProperty("line.separator");
		while ((line = br.readLine()) != null)
			sb.append(line + NL);
		br.close();
		String string = sb.toString();
		Log.d("lannero", "Send status " + string);
		return string;
	}

	static void storeCaid(Context context, String caid)
	{
		storeValue(context, "caid", caid);
	}

	static void storeCid(Context context, String cid) {
		storeValue(context, "cid", cid);
	}
}
