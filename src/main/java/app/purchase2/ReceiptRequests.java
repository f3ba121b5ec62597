/*
 * Builds form bodies for the receipt server and sends them through HttpClient2.post.
 * registerReceipt packs the receipt fields into a JSON string and sends it, URL-encoded, together
 * with the account and user identifiers. The other two calls each post one encoded value to a
 * fixed host. Each returns the HttpResult, or null when the request failed.
 */
package app.purchase2;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ReceiptRequests
{
    public static HttpResult registerReceipt(String baseUrl, String accountId, String accountToken, String userId, String itemTypeName, long startDate, long endDate, String sku, String purchaseToken)
    {
        String url = joinUrl(baseUrl, "/api/coinRegisterAmazon");

        String receiptJson = "";

        {
            JSONObject json = new JSONObject();

            try {
                json.put("itemType", itemTypeName);
                // Non-positive dates are sent as JSON null, so a receipt stored without
                // subscription dates has null startDate and endDate.
                json.put("startDate", startDate <=0 ? JSONObject.NULL : startDate);
                json.put("endDate", endDate<=0 ? JSONObject.NULL : endDate);
                json.put("sku", sku);
                json.put("purchaseToken", purchaseToken);

                // On a JSONException the request is still sent, with receipt_data left empty.
                receiptJson = json.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String params = "";

        params += "platform_code=android";
        // Each value is encoded, so an &, = or space inside it cannot split the form fields.
        params += "&galnenia_id=" + URLEncoder.encode(accountId);
        params += "&galnenia_token=" + URLEncoder.encode(accountToken);
        params += "&user_id=" + URLEncoder.encode(userId);
        params += "&receipt_data=" + URLEncoder.encode(receiptJson);

        String charset = "UTF-8";
        return HttpClient2.post(url, params, charset);
    }

    private static String joinUrl(String baseUrl, String urlPath)
    {
        // Exactly one slash ends up between the base and the path: "h/" with "/api" and "h" with
        // "api" both give "h/api".
        if (baseUrl.endsWith("/"))
            baseUrl = baseUrl.substring(0, baseUrl.length()-1);

        return baseUrl + (!urlPath.startsWith("/") ? "/" : "") + urlPath;
    }

    public static HttpResult requestAccountId(String userToken)
    {
        String combined = joinUrl("https://auth.gameservice.example", "/getAsoid");
        String data = "at=" + URLEncoder.encode(userToken);
        return HttpClient2.post(combined, data, "UTF-8");
    }

    public static HttpResult requestAmazonAuth(String aih)
    {
        String combined = joinUrl("https://api.gameservice.example", "/getAuthAmazon");
        String data = "aih=" + URLEncoder.encode(aih);
        return HttpClient2.post(combined, data, "UTF-8");
    }
}
