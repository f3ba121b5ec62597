// Stand-in for the Amazon in-app purchasing SDK (com.amazon.inapp.purchasing), which no registry
// this build reaches serves; only the members the purchase code calls.
package com.amazon.inapp.purchasing;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * The store, as this build has none: no user is signed in, so user id requests fail and nothing
 * is ever bought. Only a test's own call to setTestUser signs a user in and gives that user
 * receipts.
 */
public class PurchasingManager {
    private static BasePurchasingObserver observer;
    private static String testUserId = null;
    private static Set<Receipt> testReceipts = new HashSet<Receipt>();

    /**
     * For tests only: the signed-in store user (null for none) and the receipts that user holds.
     */
    public static synchronized void setTestUser(String userId, Set<Receipt> receipts) {
        testUserId = userId;
        testReceipts = new HashSet<Receipt>(receipts);
    }

    public static synchronized void registerObserver(BasePurchasingObserver purchasingObserver) {
        observer = purchasingObserver;
        // This stub always reports sandbox mode. The SDK reports whether the app is actually
        // running in its sandbox.
        observer.onSdkAvailable(true);
    }

    public static synchronized String initiateGetUserIdRequest() {
        String requestId = UUID.randomUUID().toString();
        if (observer != null) {
            observer.onGetUserIdResponse(new GetUserIdResponse(requestId,
                    testUserId == null ? GetUserIdResponse.GetUserIdRequestStatus.FAILED : GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL,
                    testUserId));
        }
        return requestId;
    }

    /**
     * All receipts come in one answer, so the offset handed back is the beginning again.
     */
    public static synchronized String initiatePurchaseUpdatesRequest(Offset offset) {
        String requestId = UUID.randomUUID().toString();
        if (observer != null) {
            // The offset argument is ignored here: every answer repeats all the test receipts,
            // with no revoked skus. The SDK answers from the offset it is given.
            observer.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(testUserId == null ? "" : testUserId,
                    testUserId == null ? PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.FAILED : PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL,
                    new HashSet<Receipt>(testReceipts), new HashSet<String>(), Offset.BEGINNING, false));
        }
        return requestId;
    }
}
