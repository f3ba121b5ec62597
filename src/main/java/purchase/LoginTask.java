/*
 * Logs an Amazon in-app purchasing user in with a receipt server on a background thread and
 * reports the user id, session key and access token to a listener. authenticate reads the user id
 * from the first GetUserIdResponse and builds an encrypted device signature from it and the Wi-Fi
 * MAC address. exchangeToken trades that signature for an access token, and verifyAccessToken
 * trades the token for a session key. Each step stores its output in a field that the next step
 * and deliverResult read, so the steps must run in this order.
 */
package purchase;

import java.util.Arrays;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;

import com.amazon.inapp.purchasing.GetUserIdResponse;

import java.util.Locale;

import org.json.JSONObject;

import app.purchase.AmazonPurchaseObserver;
import app.purchase.PurchaseResult;
import app.purchase2.BlowfishCipher;
import app.purchase2.HttpResult;
import app.purchase2.ReceiptRequests;

public class LoginTask extends AsyncTask 
{

	/**
	 * Optional; when null, the results are computed but never delivered.
	 */
	private LoginListener listener;
	private AmazonPurchaseObserver host;
	/**
	 * userId, sessionKey and accessToken start null and are set by authenticate, verifyAccessToken
	 * and exchangeToken. deliverResult passes whatever values were reached, so after a failure the
	 * later ones stay null.
	 */
	private String userId = null;
	private String sessionKey = null;
	private String accessToken = null;

	public LoginTask(AmazonPurchaseObserver host, LoginListener listener)
	{
		this.host = host;
		this.listener = listener;		
	}

	/**
	 * Sends the accessToken field set by exchangeToken and keeps the response body as the session
	 * key.
	 */
	private PurchaseResult verifyAccessToken(String accessToken)
	{							
		// 1.  Request the session key with the stored access token
		HttpResult hr = ReceiptRequests.requestAccountId(this.accessToken);
		// A null result or any status other than 200 counts as a failed login.
		if (hr == null || hr.getResponseCode() != 200)
			return PurchaseResult.ERROR_AUTH_CANT_LOGIN;

		this.sessionKey = hr.getBody();
		// A null or empty body ends the login with ERROR_AUTH_CANT_LOGIN, though the field already
		// holds that body.
		if (this.sessionKey == null || this.sessionKey.length()==0)
			return PurchaseResult.ERROR_AUTH_CANT_LOGIN;

		return PurchaseResult.SUCCESS;
	}

	/**
	 * Builds the signature from the userId field and the host's context, posts it through
	 * requestAmazonAuth, and reads the access token from the "at" key of the JSON body.
	 */
	private PurchaseResult exchangeToken(Context context, String amazonId)
	{		
		// 0.  Encrypt device signature
		String signature = this.encryptDeviceSignature(host.getContext(), userId);		
		if (signature == null || signature.length()==0)
			return PurchaseResult.ERROR_AUTH_CANT_LOGIN;

		// 1.  Get authorization
		HttpResult hr = ReceiptRequests.requestAmazonAuth(signature);
		if (hr == null || hr.getResponseCode() != 200)
			return PurchaseResult.ERROR_AUTH_CANT_LOGIN;

		// 2.  Process response
		try
		{
			JSONObject json = new JSONObject(hr.getBody());
			// A malformed body or a missing "at" key throws, and the catch maps that to
			// ERROR_AUTH_PROCESS_ERROR; an empty value instead gives ERROR_AUTH_CANT_LOGIN.
			this.accessToken = json.getString("at");
			if (this.accessToken == null || this.accessToken.length()==0)
				return PurchaseResult.ERROR_AUTH_CANT_LOGIN;
		}
		catch (Exception e)
		{
			return PurchaseResult.ERROR_AUTH_PROCESS_ERROR;
		}

		return PurchaseResult.SUCCESS;		
	}

	// Encrypts the user id together with the device's MAC address
	private String encryptDeviceSignature(Context context, String amazonId)
	{
		String macId = "";
			macId = getMacAddress2(host.getContext());
			// Locale.ENGLISH keeps the lowercasing independent of the device locale. A null MAC
			// throws here, and authenticate's catch turns that into ERROR_AUTH_PROCESS_ERROR.
			macId = macId.toLowerCase(Locale.ENGLISH);

		// For example, id "u1" and MAC "AA:BB" give the plaintext "u1;;aa:bb". A null id becomes
		// the text "null" by Java string concatenation.
		String s1 = amazonId + ";;" + macId;
		String s2 = "";

		try 		{
			s2 = BlowfishCipher.encryptBlowfish("BLOWFISH_KEY_PLACEHOLDER", s1);
		} catch (Exception e) 		{			s2 = "";		}

		return s2;
	}
	 /**
	  * Turns Wi-Fi on if it was off so the connection info can be read, then switches it back off
	  * before returning.
	  */
	 private String getMacAddress2(Context context) 
	    { 
		  	WifiManager wifiManager;
		  	wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		  	boolean wifiEnabled = wifiManager.isWifiEnabled();
		  	if(!wifiEnabled) wifiManager.setWifiEnabled(true);
		  	WifiInfo wInfo = wifiManager.getConnectionInfo();

		  	String macAddress = wInfo.getMacAddress();
	        
	        if(!wifiEnabled)	wifiManager.setWifiEnabled(false);
	        
	        return macAddress;
	    } 
	/**
	 * Logs the Amazon user in with the server.
	 *       
	 * @param things    the user id response; only the first element is used
	 * @return          the result of the login
	 */
	protected PurchaseResult authenticate(GetUserIdResponse... things)
	{
		try
		{
			// need only be single item.. convenient to pass an array
			GetUserIdResponse gur = things[0];
			// Any status other than SUCCESSFUL stops the login before any network call.
			if (gur.getUserIdRequestStatus() != GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL)
				return PurchaseResult.ERROR_AUTH_CANT_LOGIN;
			String requestId = gur.getRequestId();
			this.userId = gur.getUserId();

			// 0.  Encrypt device signature
			String signature = this.encryptDeviceSignature(host.getContext(), this.userId);		
			if (signature == null || signature.length() == 0)
				return PurchaseResult.ERROR_AUTH_CANT_LOGIN;

			// 1.  Exchange identity token
			PurchaseResult result = this.exchangeToken(host.getContext(), this.userId);	
			// Each step's error code is returned unchanged, so the listener can tell which stage
			// failed.
			if (result != PurchaseResult.SUCCESS)
				return result;

			// 2.  Verify access token
			result = this.verifyAccessToken(this.accessToken);
			if (result != PurchaseResult.SUCCESS)
				return result;

			return PurchaseResult.SUCCESS;		
		}
		catch (Exception e)
		{
			// Any exception in the chain, including a missing first argument, becomes
			// ERROR_AUTH_PROCESS_ERROR.
			e.printStackTrace();
			return PurchaseResult.ERROR_AUTH_PROCESS_ERROR;
		}
	}

	@Override
	protected PurchaseResult doInBackground(Object... params) {
		return authenticate(Arrays.copyOf(params, params.length, GetUserIdResponse[].class));
	}

	protected void deliverResult(PurchaseResult result)
	{
		// Calls the base onPostExecute first, then passes the listener the three fields as they
		// stand.
		super.onPostExecute(result);
		if (listener != null)
			listener.onLoginComplete(host, result, userId, sessionKey, accessToken);
	}

	@Override
	protected void onPostExecute(Object result)
	{
		this.deliverResult((PurchaseResult)result);
	}


	public static abstract class LoginListener
	{
		/**
		 * Callback function when login is complete.
		 */
		public abstract void onLoginComplete(AmazonPurchaseObserver host, PurchaseResult result, String userId, String sessionKey, String accessToken);
	}
}
