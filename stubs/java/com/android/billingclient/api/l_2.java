// Stand-in for the Play billing library (com.android.billingclient.api), which no registry this
// build reaches serves; the member names are the ones the billing code calls.
package com.android.billingclient.api;

/**
 * Purchase flow parameters: the product and the buyer's account id (kept on the purchase).
 */
public class l_2 {
    final SkuDetails details;
    final String accountId;

    private l_2(SkuDetails details, String accountId) {
        this.details = details;
        this.accountId = accountId;
    }

    public static a_2 a() {
        return new a_2();
    }

    public static class a_2 {
        private SkuDetails details;
        private String accountId;

        public a_2 d(SkuDetails details) {
            this.details = details;
            return this;
        }

        public a_2 b(String accountId) {
            this.accountId = accountId;
            return this;
        }

        public a_2 c(String profileId) {
            return this;
        }

        public l_2 a() {
            return new l_2(details, accountId);
        }
    }
}
