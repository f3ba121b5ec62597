/*
 * Lets a purchase backend hand retry requests, finished purchases and dialog prompts to its owner.
 */
package billing;

import java.util.HashMap;

public interface PurchaseCallback {
    public void onRetryRequest(String productId, boolean finished, boolean cancel);
    public void onPurchaseEnd(HashMap PurchaseList);
    public void onNeedDialogDisplay();
}
