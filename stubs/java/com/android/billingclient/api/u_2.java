// Stand-in for the Play billing library (com.android.billingclient.api), which no registry this
// build reaches serves; the member names are the ones the billing code calls.
package com.android.billingclient.api;

/**
 * Owned purchases query: the product type ("inapp" or "subs").
 */
public class u_2 {
    final String type;

    private u_2(String type) {
        this.type = type;
    }

    public static a_2 a() {
        return new a_2();
    }

    public static class a_2 {
        private String type;

        public a_2 b(String type) {
            this.type = type;
            return this;
        }

        public u_2 a() {
            return new u_2(type);
        }
    }
}
