// Stand-in for the AppsFlyer attribution SDK (com.appsflyer): the event parameter names the game
// fills in.
package com.appsflyer;

public class AFInAppEventParameterName {
    /**
     * AppsFlyer's values: af_revenue, af_content_id, af_currency.
     */
    public static final String REVENUE = "revenue";
    public static final String CONTENT_ID = "content_id";
    public static final String CURRENCY = "currency";
}
