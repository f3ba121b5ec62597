// Stand-in for the Play billing library (com.android.billingclient.api), which no registry this
// build reaches serves; the member names are the ones the billing code calls.
package com.android.billingclient.api;

/**
 * Consume parameters: the purchase token.
 */
public class n_2 {
    final String token;

    private n_2(String token) {
        this.token = token;
    }

    public static a_2 b() {
        return new a_2();
    }

    public static class a_2 {
        private String token;

        public a_2 b(String token) {
            this.token = token;
            return this;
        }

        public n_2 a() {
            return new n_2(token);
        }
    }
}
