// Stand-in for the Amazon in-app purchasing SDK (com.amazon.inapp.purchasing), which no registry
// this build reaches serves; only the members the purchase code calls.
package com.amazon.inapp.purchasing;

/**
 * Answer to a purchase request: its status and, when bought, the receipt.
 */
public class PurchaseResponse {
    public enum PurchaseRequestStatus {
        SUCCESSFUL,
        FAILED,
        INVALID_SKU,
        ALREADY_ENTITLED
    }

    private final String userId;
    private final PurchaseRequestStatus status;
    private final Receipt receipt;

    public PurchaseResponse(String userId, PurchaseRequestStatus status, Receipt receipt) {
        this.userId = userId;
        this.status = status;
        this.receipt = receipt;
    }

    public String getUserId() {
        return userId;
    }

    public PurchaseRequestStatus getPurchaseRequestStatus() {
        return status;
    }

    public Receipt getReceipt() {
        return receipt;
    }
}
