// Stand-in for the Play billing library (com.android.billingclient.api), which no registry this
// build reaches serves; the member names are the ones the billing code calls.
package com.android.billingclient.api;

import java.util.List;

/**
 * An owned purchase: g() its product ids, b() the order id, c() the receipt data, f() its
 * signature, d() its state (2 pending), e() the token to consume it, a().a() the buyer's account
 * id given when it was bought.
 */
public class Purchase {
    private final List productIds;
    private final String orderId;
    private final String receipt;
    private final String signature;
    private final int state;
    private final String token;
    private final Owner owner;

    public Purchase(List productIds, String orderId, String receipt, String signature, int state, String token, String accountId) {
        this.productIds = productIds;
        this.orderId = orderId;
        this.receipt = receipt;
        this.signature = signature;
        this.state = state;
        this.token = token;
        this.owner = new Owner(accountId);
    }

    public List g() {
        return productIds;
    }

    public String b() {
        return orderId;
    }

    public String c() {
        return receipt;
    }

    public String f() {
        return signature;
    }

    public int d() {
        return state;
    }

    public String e() {
        return token;
    }

    public Owner a() {
        return owner;
    }

    public static class Owner {
        private final String accountId;

        Owner(String accountId) {
            this.accountId = accountId;
        }

        public String a() {
            return accountId;
        }
    }
}
