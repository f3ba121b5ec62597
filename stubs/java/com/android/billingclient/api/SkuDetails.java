// Stand-in for the Play billing library (com.android.billingclient.api), which no registry this
// build reaches serves; the member names are the ones the billing code calls.
package com.android.billingclient.api;

/**
 * A product of the store: e() its id, f() its type ("inapp" or "subs"), c() its price in
 * micro-units; a(), b(), d() and g() the other listing texts, handed back as given.
 */
public class SkuDetails {
    private final String id;
    private final String type;
    private final long priceMicros;
    private final String a;
    private final String b;
    private final String d;
    private final String g;

    public SkuDetails(String id, String type, long priceMicros, String a, String b, String d, String g) {
        this.id = id;
        this.type = type;
        this.priceMicros = priceMicros;
        this.a = a;
        this.b = b;
        this.d = d;
        this.g = g;
    }

    public String e() {
        return id;
    }

    public String f() {
        return type;
    }

    public long c() {
        return priceMicros;
    }

    public String a() {
        return a;
    }

    public String b() {
        return b;
    }

    public String d() {
        return d;
    }

    public String g() {
        return g;
    }
}
