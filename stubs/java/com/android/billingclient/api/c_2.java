// Stand-in for the Play billing library (com.android.billingclient.api), which no registry this
// build reaches serves; the member names are the ones the billing code calls.
package com.android.billingclient.api;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Billing client stand-in. Its store is empty and no payment can be made: the purchase flow always
 * answers "unavailable", so nothing is ever paid for. Only a test's own call to setTestStore puts
 * products and owned purchases in it.
 */
public class c_2 {
    private static final List storeDetails = new ArrayList();
    private static final List ownedPurchases = new ArrayList();

    private boolean connected = false;
    private t_2 listener;

    /**
     * For tests only: the products the store lists and the purchases the user owns.
     */
    public static synchronized void setTestStore(List skuDetails, List purchases) {
        storeDetails.clear();
        storeDetails.addAll(skuDetails);
        ownedPurchases.clear();
        ownedPurchases.addAll(purchases);
    }

    public static a_2 d(Activity activity) {
        return new a_2();
    }

    /**
     * Builder; the purchases-updated listener only ever hears that a flow could not start.
     */
    public static class a_2 {
        private t_2 listener;

        public a_2 b() {
            return this;
        }

        public a_2 d(t_2 listener) {
            this.listener = listener;
            return this;
        }

        public c_2 a() {
            c_2 client = new c_2();
            client.listener = listener;
            return client;
        }
    }

    /**
     * Connects; setup always finishes with code 0.
     */
    public void g(j_2 listener) {
        connected = true;
        // Here b() is called before g returns, on the caller's thread, and a() is never called.
        // The library reports setup later, once its service connects.
        listener.b(new m_2(0, ""));
    }

    public void b() {
        connected = false;
    }

    private static String typeOf(String productId) {
        synchronized (c_2.class) {
            for (Object item : storeDetails) {
                SkuDetails details = (SkuDetails) item;
                if (details.e().equals(productId)) {
                    return details.f();
                }
            }
        }
        return null;
    }

    /**
     * The listed products among the ids asked for, of the type asked for.
     */
    public void f(v_2 params, w_2 listener) {
        List found = new ArrayList();
        synchronized (c_2.class) {
            for (Object item : storeDetails) {
                SkuDetails details = (SkuDetails) item;
                if (params.ids.contains(details.e()) && details.f().equals(params.type)) {
                    found.add(details);
                }
            }
        }
        // When not connected this stub answers code 2; the library answers -1, service
        // disconnected.
        listener.a(new m_2(connected ? 0 : 2, connected ? "" : "not connected"), found);
    }

    /**
     * The owned purchases whose product is of the type asked for.
     */
    public void e(u_2 params, s_2 listener) {
        List found = new ArrayList();
        synchronized (c_2.class) {
            for (Object item : ownedPurchases) {
                Purchase purchase = (Purchase) item;
                // A purchase whose first product is not listed through setTestStore is left out,
                // because its type comes only from the listed products. The library does not
                // depend on listings for this.
                if (params.type.equals(typeOf((String) purchase.g().get(0)))) {
                    found.add(purchase);
                }
            }
        }
        listener.a(new m_2(connected ? 0 : 2, connected ? "" : "not connected"), found);
    }

    /**
     * No payment can be made here, so the flow never starts; as with the library, the listener
     * hears the same answer, with no purchases.
     */
    public m_2 c(Activity activity, l_2 params) {
        m_2 result = new m_2(3, "billing unavailable");
        if (listener != null) listener.a(result, null);
        return result;
    }

    /**
     * Consuming drops the owned purchase with that token.
     */
    public void a(n_2 params, o_2 listener) {
        // Consuming here never checks the connection. The library fails a consume while it is
        // disconnected.
        boolean removed = false;
        synchronized (c_2.class) {
            Iterator it = ownedPurchases.iterator();
            while (it.hasNext()) {
                if (((Purchase) it.next()).e().equals(params.token)) {
                    it.remove();
                    removed = true;
                }
            }
        }
        listener.a(new m_2(removed ? 0 : 8, removed ? "" : "not owned"), params.token);
    }
}
