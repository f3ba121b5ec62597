/*
 * Posts a purchase to a verification server as a form body built from the stored credentials and
 * the purchase data, then reads the JSON reply. setCredentials must run first, or the fields are
 * sent as the text "null". Up to three attempts are made, two seconds apart. Only IO errors while
 * writing or reading cause a retry; a bad URL, an encoding failure, unparsable JSON or any parsed
 * reply ends the call at once.
 */
package billing;

import com.android.billingclient.api.Purchase;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceiptVerifier  {

	String platformCode;
	String distributionCode;
	String accountId;
	String accountToken;

	public void setCredentials(String pCode, String dCode, String id, String token ) {
		platformCode = pCode;
		distributionCode = dCode;
		accountId = id;
		accountToken = token;
	}

	/**
	 * iVerifyResult must hold at least three elements; it is written only when an entry of
	 * receipt_result carries an integer result_code.
	 */
	public boolean verify(String url, Purchase purchase, int iVerifyResult[]) {
		URL objURL = null;
		StringBuffer strBuf2 = new StringBuffer();
		int iTimeout = 2000;// 2000[ms]
		int iTryMax = 3;
		int iTryWork = 0;

		if (null == purchase)
		{
			return false;
		}

		strBuf2.setLength(0);

		/// 最初の一回は待ち時間無し
		for (iTryWork=0;iTryWork<iTryMax;iTryWork++) {
			// 一旦スリープを挟む
			if (iTryWork > 0) {
				try {
					Thread.sleep(iTimeout);
				} catch (Exception e) {
				}
			}
			URLConnection objConnection = null;
			OutputStreamWriter objOutputStream = null;
			BufferedWriter objBufferedWriter = null;
			InputStreamReader objInputStream = null;
			BufferedReader objBufferedReader = null;

			// エンドポイントの作成
			try {
				objURL = new URL(url);
			} catch (MalformedURLException mue) {
			}
			if (null == objURL) {
				return false;
			}

			// データの作成
			String strSignature = null;
			// The value of purchase.f() is URL-encoded as UTF-8 and sent as the signature field,
			// while purchase.c() is sent unencoded as receipt_data.
			try {
				/// エンコード
				strSignature = URLEncoder.encode(purchase.f() , "UTF-8");
			} catch (UnsupportedEncodingException uee) {
			}
			if (null == strSignature) {
				return false;
			}

			try {
				/// Webアクセス開始
				objConnection = objURL.openConnection();
				objConnection.setDoOutput(true);
				objOutputStream = new OutputStreamWriter(objConnection.getOutputStream());
				objBufferedWriter = new BufferedWriter(objOutputStream);
				objBufferedWriter.write("platform_code="+platformCode);
				objBufferedWriter.write("&distribution_code="+distributionCode);
				objBufferedWriter.write("&galnenia_id="+accountId );
				objBufferedWriter.write("&galnenia_token="+accountToken);
				objBufferedWriter.write("&signature="+strSignature);
				objBufferedWriter.write("&receipt_data="+purchase.c());
			} catch (IOException ioe) {
				/// リトライ
				continue;
			} finally {
				// Closing the writer flushes the buffered form body, which must happen before
				// getInputStream reads the reply.
				if (null != objBufferedWriter) {
					try {
						objBufferedWriter.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (null != objOutputStream) {
					try {
						objOutputStream.close();
					} catch (IOException e2) {
						e2.printStackTrace();
					}
				}
			}

			/// 帰ってきたデータの処理
			StringBuffer strBuf = new StringBuffer();
			JSONObject jsonResult;
			try {
				// Reading the input stream completes the request; the reply lines are joined
				// without line breaks.
				objInputStream = new InputStreamReader( objConnection.getInputStream() );
				objBufferedReader = new BufferedReader( objInputStream );
				{
					BufferedReader br = objBufferedReader;
					String str = null;
					while((str = br.readLine()) != null) {
						strBuf.append (str);
					}
				}
			} catch (IOException ioe ) {
				ioe.printStackTrace();
				/// リトライ
				continue;
			}
			 finally {
				if (null != objBufferedReader) {
					try {
						objBufferedReader.close();
					} catch (IOException ioe) {
						ioe.printStackTrace();
					}
				}
				if (null != objInputStream) {
					try {
						objInputStream.close();
					} catch (IOException ioe) {
						ioe.printStackTrace();
					}
				}
				((HttpURLConnection)objConnection).disconnect();
			}

			int iResultCode10 = 0;
			try {
				// A missing or non-integer receipt_result_code makes the call return false without
				// a retry.
				jsonResult = new JSONObject(strBuf.toString());
				/// レスポンスのトップレベルのresult_codeを得る
				iResultCode10 = jsonResult.getInt( RECEIPT_RESULT_CODE );
			}
			catch (JSONException je) {
				return false;
			}

			{
				JSONObject jsonResultObj = null;
				int iResultCode20 = 0;
				/// receipt_result_code == 0ならば、正しく処理されている

				/// receipt_resultの部分を得る
				JSONArray jArray = jsonResult.optJSONArray(RECEIPT_RESULT);
				int iResultCodeLength = 0;

				// A nonzero top-level code returns false only for 10001 and true for every other
				// value, before receipt_result is looked at.
				if (iResultCode10 != 0) {
					if (iResultCode10 == 10001 ) {
						return false;
					}
					else {
						return true;
					}
				}

				if (null != jArray) {
					iResultCodeLength = jArray.length();
				}

				// Each entry overwrites iVerifyResult, so the last entry with a result_code wins
				// unless an earlier one returns first. Codes 20002 to 20004, 10001 and 10002
				// return false, and other codes move on to the next entry.
				for( int iResultCodeCount =0; iResultCodeCount <iResultCodeLength; iResultCodeCount ++) {
					jsonResultObj = jArray.optJSONObject(iResultCodeCount);

					if (jsonResultObj == null)  {
						continue;
					}

					try {
						iResultCode20  = jsonResultObj.getInt(RESULT_CODE);
					} catch (JSONException je) {
						continue;
					}
					iVerifyResult[0] = 1;//url access success
					iVerifyResult[1] = iResultCode10;
					iVerifyResult[2] = iResultCode20;
					switch(iResultCode20 ) {
					case 0:
					{
						JSONArray jsonItems = null;
						jsonItems = new JSONArray();
						try {
							jsonItems.put(0, jsonResult );
						} catch (JSONException je) {
							je.printStackTrace();
						}
					}
					break;
					case 20002:
					case 20003:
					case 20004:
						return false;
					case 10001:
					case 10002:
						return false;
					}
				}
				// Reaching here returns true even when receipt_result is missing or empty, in
				// which case iVerifyResult is left untouched.
				return true;
			}
		}
		/// 何回かリトライしてもだめ
		return false;
	}
	final static String RECEIPT_RESULT_CODE = "receipt_result_code";
	final static String RECEIPT_RESULT = "receipt_result";
	final static String RESULT_CODE = "result_code";
}
