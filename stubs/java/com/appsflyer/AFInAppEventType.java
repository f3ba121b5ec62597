// Stand-in for the AppsFlyer attribution SDK (com.appsflyer): the event types the game logs.
package com.appsflyer;

public class AFInAppEventType {
    /**
     * AppsFlyer's value is af_purchase.
     */
    public static final String PURCHASE = "purchase";
}
