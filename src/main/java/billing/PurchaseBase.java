/*
 * Holds state shared by purchase backends: a ready flag, the in-app and subscription SKU tables, a
 * purchase map, server credentials and the owner callback. Setters fill the credentials before
 * initialize, which registers every SKU with a null detail and clears purchaseMap; getPurchase
 * then looks a product up in the in-app table first, then in subscriptions.
 */
package billing;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;

public abstract class PurchaseBase {

    public enum PurchaseType {
        Inapp,
        Subscription
    }


    public boolean ready;
    protected boolean inProgress = false;

    protected String payloadKey = "";
    protected final HashMap inappSkuMap = new HashMap();
    protected final HashMap subsSkuMap = new HashMap();

    protected PurchaseCallback callback = null;

    public void reset() {
        this.ready = false;
    }
    /**
     * Returns null both for an unknown product and for a known one whose detail is still the null
     * placeholder; a SKU in both tables resolves to its in-app entry.
     */
    public ProductDetail getPurchase(String productId){
        if(inappSkuMap.containsKey(productId)){
            return (ProductDetail)inappSkuMap.get(productId);
        }
        else if(subsSkuMap.containsKey(productId)){
            return (ProductDetail)subsSkuMap.get(productId);
        }
        return null;
    }

    protected String currentSku = "";
    public HashMap purchaseMap = new HashMap();

    protected String developerId;
    protected String appId;
    protected String sessionToken;
    protected String secretKey;
    protected boolean retryEnabled = true;
    protected boolean dialogEnabled = true;
    protected boolean logEnabled = false;

    protected enum FailureAction {
        Discard,
        Retry,
        Dialog,
        None
    }

    /**
     * Both arrays must be non-null, while an empty one registers nothing. SKU keys from earlier
     * calls stay in the tables, since only purchaseMap is cleared, and ready is set to false.
     */
    public void initialize(Activity activity, String payloadKey, String[] productIds, String[] subscriptionIds) {
        this.payloadKey = payloadKey;
        this.ready = false;

        for (String sku : productIds) {
            this.log("LOG PurchaseBase: Initialize sku = " + sku);
            this.inappSkuMap.put(sku, null);
        }
        for (String sku : subscriptionIds) {
            this.subsSkuMap.put(sku, null);
        }
        this.purchaseMap.clear();
    }

    public void setCallback(PurchaseCallback callback) {
        this.callback = callback;
    }

    protected void log(String log){
        if( this.logEnabled ){
            Log.d( "PurchaseBase", log );
        }
    }

    public void setDeveloperId(String developerId) {
        this.developerId = developerId;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public void setLogEnabled(boolean enabled){
        this.logEnabled = enabled;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
