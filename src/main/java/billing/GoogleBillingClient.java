/*
 * Wraps the Play Billing client for one activity: it sets the client up, loads product details,
 * restores owned purchases, launches and consumes purchases, and reports outcomes to an
 * AndroidGooglePurchase through named events. Setup is a chain of callbacks in fixed order: init
 * starts the client, a successful setup runs refreshSkuDetails, which queries in-app then
 * subscription details, then sends onInit and runs queryPurchases2, which queries owned in-app
 * then subscription purchases. Each step starts only from the previous step's success, so a
 * failure ends the chain with a failure event. skuDetailsMap and purchaseMap are filled by these
 * callbacks and read by purchase, getPurchase and getSkuDetails, and each purchase reported also
 * adds a waiting receipt slot in BillingManager.
 */
package billing;

import android.app.Activity;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.j_2;
import com.android.billingclient.api.l_2;
import com.android.billingclient.api.m_2;
import com.android.billingclient.api.n_2;
import com.android.billingclient.api.o_2;
import com.android.billingclient.api.s_2;
import com.android.billingclient.api.t_2;
import com.android.billingclient.api.u_2;
import com.android.billingclient.api.v_2;
import com.android.billingclient.api.w_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleBillingClient implements t_2 {

    /**
     * Receiver of every dispatched event; dispatchEvent decides which of its methods each event
     * name reaches.
     */
    private AndroidGooglePurchase callback;
    private Activity activity;
    /**
     * Created in init; purchase, consumePurchase, refreshSkuDetails and queryPurchases2 use it
     * without a null check, so init must run first.
     */
    private com.android.billingclient.api.c_2 billingClient;
    /**
     * Logging stays on until setLogEnabled turns it off.
     */
    private boolean logEnabled = true;
    private String pendingKey = "";

    /**
     * Product details keyed by the SKU string from details.e(); filled by refreshSkuDetails and
     * read by purchase and getSkuDetails.
     */
    Map skuDetailsMap = new HashMap();
    /**
     * Purchases keyed by the first entry of purchase.g(), the same string sent with onPurchase; a
     * later purchase with the same key replaces the earlier one.
     */
    Map purchaseMap = new HashMap();


    public GoogleBillingClient(AndroidGooglePurchase base, Activity activity) {
        callback = base;
        this.activity = activity;
    }

    private void log(String msg) {
        if (logEnabled) {
            android.util.Log.d("GameBillingClient", msg);
        }
    }

    /**
     * Maps an event name to one AndroidGooglePurchase method. A null name or argument drops the
     * event, which is why onInit is sent with an empty string rather than null. Names without a
     * case, such as the onCanceled sent on a user cancel, and the explicit onConsumeFailure case
     * reach no callback.
     */
    private void dispatchEvent(String eventName, String arg) {
        if (eventName == null || arg == null) {
            return;
        }
        switch (eventName) {
            case "onInit":
                callback.onInit2(arg);
                break;
            case "onInitFailure":
                callback.onProductRequestError(arg);
                break;
            case "onRequestFailure":
                callback.onUpdateRequestError(arg);
                break;
            case "onRefreshFailure":
                callback.onProductRefreshError(arg);
                break;
            case "onPurchase":
                callback.onPurchase2(arg);
                break;
            case "onPurchaseFailure":
                callback.onPurchaseError(arg);
                break;
            case "onConsumeFailure":
                break;
            case "onConsume":
                callback.resetPendingProduct(arg);
                break;
        }
    }

    /**
     * Ends the client and nulls both maps; afterwards purchase returns false and both getters
     * return null through their null-map checks.
     */
    public void dispose() {
        if (billingClient != null) {
            billingClient.b();
            billingClient = null;
        }
        skuDetailsMap.clear();
        skuDetailsMap = null;
        purchaseMap.clear();
        purchaseMap = null;
        pendingKey = null;
    }

    /**
     * Launches a purchase only for a SKU whose details refreshSkuDetails has loaded; an unknown
     * SKU, or a call after dispose, returns false before the billing client is touched. The
     * account id is passed twice into the flow parameters. True means only that the launch
     * returned response code 0; the purchase itself arrives later through a().
     */
    public boolean purchase(String sku, String payload, String accountId) {
        log("purchase sku = " + sku);

        if (skuDetailsMap == null) {
            return false;
        }

        SkuDetails details = (SkuDetails) skuDetailsMap.get(sku);
        if (details == null) {
            return false;
        }
        log("purchase get skuDetails = " + details.e());
        l_2 flowParams = l_2.a().d(details).b(accountId).c(accountId).a();
        m_2 responseCode = billingClient.c(activity, flowParams);
        log("purchase ResponseCode = " + responseCode.b());
        if (responseCode.b() == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns null after dispose and for any SKU not yet restored or bought since the last
     * refreshSkuDetails, which empties the map.
     */
    public Purchase getPurchase(String sku) {
        log("getPurchase sku = " + sku);
        if (purchaseMap == null) {
            return null;
        }
        if (purchaseMap.containsKey(sku)) {
            log("getPurchase found sku = " + sku);
            return (Purchase) purchaseMap.get(sku);
        }
        return null;
    }

    public SkuDetails getSkuDetails(String sku) {
        log("SkuDetails sku = " + sku);
        if (skuDetailsMap == null) {
            return null;
        }
        if (skuDetailsMap.containsKey(sku)) {
            log("SkuDetails found sku = " + sku);
            return (SkuDetails) skuDetailsMap.get(sku);
        }
        return null;
    }

    public void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    /**
     * Purchase update callback, registered as this client's listener in init. On code 0 with a
     * list, it first adds one waiting receipt per purchase, then stores each purchase and sends
     * onPurchase with its key. Code 1 becomes onCanceled; any other code, or code 0 with a null
     * list, sends onPurchaseFailure with billingResult.a().
     */
    @Override
    public void a(m_2 billingResult, List purchases) {
        log("onPurchasesUpdated ResponseCode = " + billingResult.b());
        if (billingResult.b() == 0 && purchases != null) {
            // Slots are added before any onPurchase is sent, so BillingManager.isFinishedReceipt
            // cannot read true while this batch is still being reported.
            BillingManager.getInstance().addWaitingReceipts(purchases.size());
            for (Purchase purchase : (List<Purchase>) purchases) {
                log("onPurchasesUpdated m_PurchaseMap put purchase = " + ((String) purchase.g().get(0)));
                log("onPurchasesUpdated m_PurchaseMap put purchase = " + purchase.b());

                purchaseMap.put(purchase.g().get(0), purchase);
                dispatchEvent("onPurchase", (String) purchase.g().get(0));
            }
        } else if (billingResult.b() == 1) {
            dispatchEvent("onCanceled", "user canceled");
        } else {
            dispatchEvent("onPurchaseFailure", billingResult.a());
        }
    }

    /**
     * Builds consume parameters from purchase.e() and, when the result code is 0, sends onConsume
     * with the string the callback returns, which reaches resetPendingProduct; a failed consume is
     * dropped by dispatchEvent.
     */
    public void consumePurchase(final Purchase purchase) {
        log("consume purchase = " + ((String) purchase.g().get(0)));
        log("consume purchase state = " + purchase.d());

        com.android.billingclient.api.n_2 consumeParams = n_2.b().b(purchase.e()).a();
        billingClient.a(consumeParams, new o_2() {
                    @Override
                    public void a(m_2 billingResult, String outToken) {
                        if (billingResult.b() == 0) {
                            dispatchEvent("onConsume", outToken);
                        } else {
                            dispatchEvent("onConsumeFailure", outToken);
                        }
                    }
                }
        );

    }

    /**
     * Creates the client with this object as its purchase listener and starts setup. A disconnect
     * or a non-zero setup code sends onInitFailure, which reaches onProductRequestError; code 0
     * moves on to refreshSkuDetails with the same SKU arrays.
     */
    public void init(final String[] skusInApp, final String[] skusSubs) {
        log("init");

        billingClient = com.android.billingclient.api.c_2.d(activity)
                .b().d(this).a();

        billingClient.g(new j_2() {
                            @Override
                            public void a() {
                                logFromCallback(GoogleBillingClient.this, "onBillingServiceDisconnected");
                                sendEvent(GoogleBillingClient.this, "onInitFailure", "onBillingServiceDisconnected");
                            }

                            @Override
                            public void b(m_2 billingResult) {
                                logFromCallback(GoogleBillingClient.this, "onBillingSetupFinished ResponseCode = " + billingResult.b());
                                if (billingResult.b() == 0) {
                                    refreshSkuDetails(skusInApp, skusSubs);
                                } else {
                                    sendEvent(GoogleBillingClient.this, "onInitFailure", billingResult.a());
                                }
                            }
                        }
        );
    }

    public void refreshSkuDetails(final String[] skusInApp, final String[] skusSubs) {
        log("refresh");
        // Both maps are emptied first, so until the queries answer, purchase returns false and
        // getPurchase returns null even for items seen before.
        skuDetailsMap.clear();
        purchaseMap.clear();
        List skuList = null;
        if (skusInApp != null && skusInApp.length > 0) {
            skuList = new ArrayList(skusInApp.length);
            for (String str : skusInApp) {
                log("refresh add inapp item = " + str);
                skuList.add(str);
            }
        }
        log("refresh querySkuDetails inapp item");
        v_2.a_2 t = v_2.c();
        t.b(skuList).c("inapp");
        // The subscription query runs only inside this in-app callback after code 0, so a failed
        // in-app query sends onInitFailure and skips the subscription query, onInit and the
        // purchase restore.
        billingClient.f(t.a(), new w_2() {
                    @Override
                    public void a(m_2 billingResult, List list) {
                        logFromCallback(GoogleBillingClient.this, "refresh onSkuDetailsResponse inapp item ResponseCode = " + billingResult.b());
                        if (billingResult.b() == 0) {
                            if (list != null) {
                                for (SkuDetails details : (List<SkuDetails>) list) {
                                    logFromCallback(GoogleBillingClient.this, "refresh onSkuDetailsResponse inapp item m_SkuMap put " + details.e());
                                    // Keyed by details.e(), which purchase and getSkuDetails look
                                    // up with the caller's SKU string; a repeated key keeps the
                                    // latest details.
                                    skuDetailsMap.put(details.e(), details);
                                }
                            }
                        } else {
                            sendEvent(GoogleBillingClient.this, "onInitFailure", billingResult.a());
                            return;
                        }

                        logFromCallback(GoogleBillingClient.this, "refresh querySkuDetails subs item");
                        List subsSkuList = new ArrayList();
                        // With no subscription SKUs the query still runs, with an empty list, so
                        // onInit is still reached.
                        if (skusSubs != null && skusSubs.length > 0) {
                            subsSkuList = new ArrayList(skusSubs.length);
                            for (String str : skusSubs) {
                                logFromCallback(GoogleBillingClient.this, "refresh add subs item = " + str);
                                subsSkuList.add(str);
                            }
                        }

                        v_2.a_2 t1 = v_2.c();
                        t1.b(subsSkuList).c("subs");
                        billingClient.f(t1.a(),
                                new w_2() {
                                    @Override
                                    public void a(m_2 billingResult, List list) {
                                        logFromCallback(GoogleBillingClient.this, "refresh onSkuDetailsResponse subs item ResponseCode = " + billingResult.b());
                                        if (billingResult.b() == 0) {
                                            if (list != null) {
                                                for (SkuDetails skuDetails : (List<SkuDetails>) list) {
                                                    logFromCallback(GoogleBillingClient.this, "refresh onSkuDetailsResponse subs item m_SkuMap put " + skuDetails.e());
                                                    skuDetailsMap.put(skuDetails.e(), skuDetails);
                                                }
                                            }
                                            // onInit goes out before owned purchases are queried,
                                            // so the receiver may see readiness while purchaseMap
                                            // is still empty.
                                            sendEvent(GoogleBillingClient.this, "onInit", "");
                                            queryPurchases2();
                                        } else {
                                            sendEvent(GoogleBillingClient.this, "onInitFailure", billingResult.a());
                                        }
                                    }
                                }
                        );
                    }
                }
        );
    }

    /**
     * Restores owned purchases: in-app first, then subscriptions from inside the in-app callback.
     * Each non-null list adds that many waiting receipts before its onPurchase events, so
     * restoring two in-app items and one subscription leaves three slots to settle. A failed
     * in-app query sends onPurchaseFailure and skips the subscription query.
     */
    public void queryPurchases2() {
        log("queryPurchases");
        billingClient.e(
                u_2.a()
                        .b("inapp")
                        .a(),
                new s_2() {
                    @Override
                    public void a(m_2 billingResult, List purchases) {
                        if (billingResult.b() == 0) {
                            if (purchases != null) {
                                logFromCallback(GoogleBillingClient.this, "queryPurchases(INAPP) purchases.size() = " + purchases.size());
                                BillingManager.getInstance().addWaitingReceipts(purchases.size());
                                for (Purchase purchase : (List<Purchase>) purchases) {
                                    logFromCallback(GoogleBillingClient.this, "queryPurchases m_PurchaseMap put purchase = " + ((String) purchase.g().get(0)));
                                    logFromCallback(GoogleBillingClient.this, "queryPurchases m_PurchaseMap put purchase = " + purchase.b());
                                    purchaseMap.put(purchase.g().get(0), purchase);
                                    sendEvent(GoogleBillingClient.this, "onPurchase", (String) purchase.g().get(0));
                                }
                            }
                        } else {
                            sendEvent(GoogleBillingClient.this, "onPurchaseFailure", billingResult.a());
                            return;
                        }

                        billingClient.e(
                                u_2.a()
                                        .b("subs")
                                        .a(),
                                new s_2() {
                                    @Override
                                    public void a(m_2 billingResult, List purchases) {
                                        if (billingResult.b() == 0) {
                                            if (purchases != null) {
                                                logFromCallback(GoogleBillingClient.this, "queryPurchases(INAPP) purchases.size() = " + purchases.size());

                                                BillingManager.getInstance().addWaitingReceipts(purchases.size());
                                                for (Purchase purchase : (List<Purchase>) purchases) {
                                                    logFromCallback(GoogleBillingClient.this, "queryPurchases m_PurchaseMap put purchase = " + ((String) purchase.g().get(0)));
                                                    logFromCallback(GoogleBillingClient.this, "queryPurchases m_PurchaseMap put purchase = " + purchase.b());
                                                    purchaseMap.put(purchase.g().get(0), purchase);
                                                    sendEvent(GoogleBillingClient.this, "onPurchase", (String) purchase.g().get(0));
                                                }
                                            }
                                        } else {
                                            sendEvent(GoogleBillingClient.this, "onPurchaseFailure", billingResult.a());
                                        }
                                    }
                                }
                        );
                    }
                }
        );
    }


    /**
     * Static bridges that route log and event calls from the anonymous callbacks to the given
     * client's instance methods.
     */
    private static void logFromCallback(final GoogleBillingClient client, final String log) {
        client.log(log);
    }

    private static void sendEvent(final GoogleBillingClient client, final String name, final String arg) {
        client.dispatchEvent(name, arg);
    }
}
