/*
 * Handles a broadcast carrying a "referrer" extra. It takes utm_campaign from the referrer when
 * utm_source matches, then reads campaign ids from this receiver's manifest metadata, or from the
 * intent extras, and stores them. A background task then writes a marker file for this package on
 * external storage and, unless nohttp is set, sends one tracking GET. An existing marker file
 * stops any later send. The campaign string lives in an instance field that onReceive sets and the
 * task reads.
 */
package com.lannero.android.advertiser;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;

public class LanneRoAdvertiserReceiver extends BroadcastReceiver
{
	/**
	 * Set by onReceive before the task starts and read by the task when it writes the marker file.
	 */
	private String campaign = "";

	private void processCampaignBundle(Bundle extras, Context context)
	{
		if (extras == null) {
			return;
		}
		boolean nohttp = false;
		boolean test = false;

		// A numeric value is read again as an int, and a missing key becomes "0". That is not
		// empty, so the check below still passes.
		String cid = extras.getString("lannero_cid");
		if (cid == null) {
			cid = String.valueOf(Integer.valueOf(extras.getInt("lannero_cid")));
		}
		String caid = extras.getString("lannero_caid");
		if (caid == null) {
			caid = String.valueOf(Integer.valueOf(extras.getInt("lannero_caid")));
		}
		if ((!TextUtils.isEmpty(cid)) && (!TextUtils.isEmpty(caid)))
		{
			AdvertiserUtils.storeCid(context, cid);
			AdvertiserUtils.storeCaid(context, caid);
			Log.d("lannero", "cid : " + cid);
			Log.d("lannero", "caid : " + caid);
			if (extras.containsKey("lannero_debug")) {
				// Boolean.valueOf gives true only for "true" in any case; null or any other text
				// gives false.
				test = Boolean.valueOf(extras.getString("lannero_debug")).booleanValue();
			}
			if (extras.containsKey("lannero_nohttp")) {
				nohttp = Boolean.valueOf(extras.getString("lannero_nohttp")).booleanValue();
			}
			// doInBackground reads these by position: nohttp, test, context, the campaign string,
			// caid. The campaign string, not cid, ends up in slot 3.
			new CampaignSendTask().execute(new Object[] { Boolean.valueOf(nohttp), Boolean.valueOf(test), context, this.campaign, caid });
			if (extras.containsKey("lannero_stats")) {
				Boolean.valueOf(extras.getString("lannero_stats"));
			}
		}
	}

	/**
	 * Splits on & and then on =, so "utm_source=lannero&utm_campaign=spring" gives "spring". A
	 * pair without = throws ArrayIndexOutOfBoundsException and a missing utm_source throws
	 * NullPointerException; onReceive catches both.
	 */
	private String parseUtmCampaign(String query)
	{
		String[] parts = query.split("&");
		String[] buf = null;
		HashMap pairs = new HashMap();
		for (int i = 0; i < parts.length; i++)
		{
			buf = parts[i].split("=");
			pairs.put(buf[0], buf[1]);
		}
		if (((String)pairs.get("utm_source")).equals("lannero")) {
			return (String)pairs.get("utm_campaign");
		}
		Log.e("lannero", "Referer value not found");
		return "";
	}

	/**
	 * The same parse for a still-encoded referrer, splitting on %26 and %3D.
	 */
	private String parseEncodedUtmCampaign(String query)
	{
		String[] parts = query.split("%26");
		String[] buf = null;
		HashMap pairs = new HashMap();
		for (int i = 0; i < parts.length; i++)
		{
			buf = parts[i].split("%3D");
			pairs.put(buf[0], buf[1]);
		}
		if (((String)pairs.get("utm_source")).equals("lannero")) {
			return (String)pairs.get("utm_campaign");
		}
		Log.e("lannero", "Referer value not found");
		return "";
	}

	@Override
	public void onReceive(Context context, Intent referIntent)
	{
		String referrer = null;
		Bundle bundle = null;
		boolean isEncoded = false;
		try
		{
			bundle = referIntent.getExtras();
			referrer = bundle.getString("referrer");
			Log.d("lannero", "Referrer is: " + referrer);
			// A null bundle or referrer throws here, which sends control to the encoded attempt.
			this.campaign = parseUtmCampaign(referrer);
			Log.d("lannero", this.campaign);
			isEncoded = false; } catch (ArrayIndexOutOfBoundsException aioobe) {
			Log.w("lannero", "Please check URL format");
			isEncoded = true;
		}
		catch (Exception e) {
			Log.w("lannero", e.getMessage());
			isEncoded = true;
		}
		// isEncoded stays true only when both parses fail, and then nothing is stored or sent.
		if (isEncoded)
		{
			try
			{
				this.campaign = parseEncodedUtmCampaign(referrer);
				Log.d("lannero", this.campaign);
				isEncoded = false; } catch (ArrayIndexOutOfBoundsException aioobe) {
				Log.w("lannero", "Please check URL format");
				isEncoded = true;
			}
			catch (Exception e) {
				Log.w("lannero", "failed to obtain referrer value");
				isEncoded = true;
			}
		}

		// Manifest metadata is tried first; the intent extras are used only when the receiver
		// lookup throws NameNotFoundException and the extras hold lannero_cid.
		if (!isEncoded) {
			try {
				PackageManager pm = context.getPackageManager();
				ComponentName self = new ComponentName(context, "com.lannero.android.advertiser.LanneRoAdvertiserReceiver");
				ActivityInfo activity = pm.getReceiverInfo(self, 128);
				Bundle metadata = activity.metaData;
				processCampaignBundle(metadata, context);
			} catch (PackageManager.NameNotFoundException e) {
				Log.d("lannero", "No metadata, check intent");
				if ((bundle != null) && (bundle.containsKey("lannero_cid")))
					processCampaignBundle(bundle, context);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private class CampaignSendTask extends AsyncTask<Object, Void, Void>
	{
		private CampaignSendTask()
		{
		}

		// the marker file shows that the request was already sent
		private void writeMarkerFile(Context ctx)
		{
			// Writes the campaign string, or an empty file when it is empty, under the package
			// name.
			if (AdvertiserUtils.isExternalStorageReady())
			{
				File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/LanneRo/Market");
				// mkdirs creates any missing parent directories, so the FileWriter below can open
				// the file.
				dir.mkdirs();
				File marker = new File(dir, ctx.getPackageName());
				try
				{
					FileWriter writer =new FileWriter(marker);

					BufferedWriter out = new BufferedWriter(writer);
					if (LanneRoAdvertiserReceiver.this.campaign.length() > 0) {
						out.write(LanneRoAdvertiserReceiver.this.campaign);
					}
					out.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}

		@Override
		protected Void doInBackground(Object[] params)
		{
			boolean nohttp = ((Boolean)params[0]).booleanValue();
			boolean test = ((Boolean)params[1]).booleanValue();
			Context context = (Context)params[2];
			if (AdvertiserUtils.isExternalStorageReady())
			{
				File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/LanneRo/Market");
				File maker = new File(dir, context.getPackageName());
				// The marker is checked and then written before the HTTP request, so a request
				// that fails is not tried again on a later broadcast.
				if (!maker.exists())
				{
					String cid = (String)params[3];
					String caid = (String)params[4];
					writeMarkerFile(context);
					if (!nohttp)
					{
						String base = "http://ws.lannero.com/v2/ws.php?mobtag=";
						// test picks the v1 endpoint instead of v2, and the campaign string from
						// slot 3 is appended after mobtag.
						if (test)
						{
							base = "http://ws.lannero.com/v1/ws.php?mobtag=";
						}
						String url = base + cid;
						// reset is false, so the order id carries no time suffix. buildTrackingUrl
						// returns null when no campaign id is found.
						url = AdvertiserUtils.buildTrackingUrl(context, url, caid, false);
						Log.d("lannero", url);
						try
						{
							AdvertiserUtils.fetchUrlBody(url);
						}
						catch (ClientProtocolException e)
						{
							Log.d("lannero", "The request could not be sent");
							e.printStackTrace();
						}
						catch (IOException e)
						{
							Log.d("lannero", "The request could not be sent");
							e.printStackTrace();
						}
					}
				}
				else {
					Log.d("lannero", "The request has already been sent");
				}
			}
			return null;
		}
	}
}
