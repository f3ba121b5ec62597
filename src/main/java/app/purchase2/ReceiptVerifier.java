/*
 * Sends a receipt to the server and turns the reply into a PurchaseResult. verifyPurchase first
 * stores the receipt in the observer's backup, then posts it up to three times. parseResponse maps
 * the top-level code, and after it the per-receipt codes, to a result. The stored copy is removed
 * only when the reply is a final verdict, so receipts that hit network or login errors stay in the
 * backup.
 */
package app.purchase2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.purchase.AmazonPurchaseObserver;
import app.purchase.PurchaseResult;

public abstract class ReceiptVerifier
{
	private static PurchaseResult parseResponse(String body)
	{
		// A missing body is treated the same as a failed request.
		if (body == null) return PurchaseResult.ERROR_PURCHASE_NETWORK;
		
		try
		{
			JSONObject obj = new JSONObject(body);
			
			String resultCode = obj.getString("receipt_result_code");
			
			// Top-level codes are checked first, so 40002 gives ERROR_PURCHASE_ALREADY_ENTITLED;
			// any code not listed here falls through to the per-receipt array.
			if		(resultCode.equals("10001")) return PurchaseResult.ERROR_PURCHASE_NETWORK;
			else if	(resultCode.equals("10002")) return PurchaseResult.ERROR_PURCHASE_NOT_GALNENIA_LOGIN;
			else if	(resultCode.equals("20001")) return PurchaseResult.ERROR_PURCHASE_INVALID_RECEIPT;
			else if	(resultCode.equals("20002")) return PurchaseResult.ERROR_PURCHASE_NETWORK;
			else if	(resultCode.equals("20003")) return PurchaseResult.ERROR_PURCHASE_NETWORK;
			else if	(resultCode.equals("20004")) return PurchaseResult.ERROR_PURCHASE_NETWORK;
			else if	(resultCode.equals("30001")) return PurchaseResult.ERROR_PURCHASE_NOT_GALNENIA_LOGIN;
			else if	(resultCode.equals("30002")) return PurchaseResult.ERROR_PURCHASE_NOT_GALNENIA_LOGIN;
			else if	(resultCode.equals("30003")) return PurchaseResult.ERROR_PURCHASE_NOT_GALNENIA_LOGIN;
			else if	(resultCode.equals("40001")) return PurchaseResult.ERROR_PURCHASE_ALREADY_ENTITLED;
			else if	(resultCode.equals("40002")) return PurchaseResult.ERROR_PURCHASE_ALREADY_ENTITLED;
			else if	(resultCode.equals("40003")) return PurchaseResult.ERROR_PURCHASE_ALREADY_ENTITLED;
			
			// A missing array or result_code throws JSONException, which gives
			// ERROR_PURCHASE_NETWORK.
			JSONArray results = obj.getJSONArray("receipt_result");
			
			// The first entry coded 10001 or 20001 decides the result; if no entry has either
			// code, the result is SUCCESS.
			for (int i=0; i<results.length(); i++)
			{
				JSONObject recepitResult = results.getJSONObject(i);
				
				String code = recepitResult.getString("result_code");
				
				if		(code.equals("10001")) return PurchaseResult.ERROR_PURCHASE_NETWORK;
				else if	(code.equals("20001")) return PurchaseResult.ERROR_PURCHASE_INVALID_RECEIPT;
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return PurchaseResult.ERROR_PURCHASE_NETWORK;
		}
		
		return PurchaseResult.SUCCESS;
	}

    public static PurchaseResult verifyPurchase(AmazonPurchaseObserver amazonPurchaseObserver, String baseUrl, ReceiptRecord receiptRecord)
    {
        // The receipt is saved before any request, so it is not lost if the app stops while the
        // posts are under way.
        amazonPurchaseObserver.getReceiptStore().addReceipt(receiptRecord);

        for (int retryCount = 0; retryCount < 3; retryCount++)
        {
            HttpResult result = ReceiptRequests.registerReceipt(baseUrl,
                    amazonPurchaseObserver.getAccountId(),
                    amazonPurchaseObserver.getAccountToken(),
                    amazonPurchaseObserver.getUserId(),
                    receiptRecord.getItemTypeName(),
                    receiptRecord.getStartDate(),
                    receiptRecord.getEndDate(),
                    receiptRecord.getSku(),
                    receiptRecord.getPurchaseToken());

            // Null or non-200 results are retried without parsing; after three such attempts the
            // method reports a network error.
            if (result != null && result.getResponseCode() == 200)
            {
                PurchaseResult retval = parseResponse(result.getBody());

                // Only final verdicts, such as SUCCESS, an invalid receipt or already entitled,
                // drop the backup copy; network and login errors keep it for a later attempt.
                if (retval != PurchaseResult.ERROR_PURCHASE_NETWORK
                        && retval != PurchaseResult.ERROR_PURCHASE_NOT_GALNENIA_LOGIN
                        && retval != PurchaseResult.ERROR_PURCHASE_NOT_LOGIN
                        && retval != PurchaseResult.ERROR_PURCHASE_UNKNOWN)
                {
                    amazonPurchaseObserver.getReceiptStore().removeReceipt(receiptRecord);
                }

                // A network error in the parsed reply is retried, and any other result ends the
                // loop. A top-level code of 20002 on all three tries returns
                // ERROR_PURCHASE_NETWORK below.
                if (retval != PurchaseResult.ERROR_PURCHASE_NETWORK)
                    return retval;
            }
        }

        return PurchaseResult.ERROR_PURCHASE_NETWORK;
    }
}
