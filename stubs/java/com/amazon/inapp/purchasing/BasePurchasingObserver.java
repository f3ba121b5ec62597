// Stand-in for the Amazon in-app purchasing SDK (com.amazon.inapp.purchasing), which no registry
// this build reaches serves; only the members the purchase code calls.
package com.amazon.inapp.purchasing;

import android.content.Context;

/**
 * Receives the answers of PurchasingManager; each answer does nothing unless overridden.
 */
public abstract class BasePurchasingObserver {
    public BasePurchasingObserver(Context context) {
    }

    public void onSdkAvailable(boolean isSandboxMode) {
    }

    public void onGetUserIdResponse(GetUserIdResponse response) {
    }

    public void onItemDataResponse(ItemDataResponse response) {
    }

    public void onPurchaseResponse(PurchaseResponse response) {
    }

    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
    }
}
