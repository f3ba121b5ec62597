/*
 * Process-wide singleton that owns one AmazonPurchaseObserver and relays its auth, purchase and
 * sync callbacks to the app's SealListener, MenuListener and ActionListener. init must run before
 * the getters, which dereference the observer without a check. init swaps an Activity for its
 * application context, wires the three internal callbacks and registers the observer with
 * PurchasingManager. Being logged in here means the observer holds stored receipts for the current
 * user.
 */
package app.purchase;

import android.app.Activity;
import android.content.Context;

import com.amazon.inapp.purchasing.PurchasingManager;

import app.callback.ActionListener;
import app.callback.MenuListener;
import app.callback.SealListener;
import app.purchase.AmazonPurchaseObserver.AuthCallback;
import app.purchase.AmazonPurchaseObserver.PurchaseCallback;
import app.purchase.AmazonPurchaseObserver.SyncCallback;

public class PurchaseManager {
	private static PurchaseManager instance = null;

	// 各種コールバック
	private SealListener authResultCallback;
	/**
	 * Receives purchase steps through onDialog and final results through onEntry.
	 */
	private MenuListener purchaseCallback;
	/**
	 * Called when a sync finishes, and also directly by restorePurchases when not logged in.
	 */
	private ActionListener loginCallback;
	
	// レスポンス通知
	private AuthCallback authListener = new AuthCallback() {
		@Override
		public void onAuthResult(PurchaseResult result) {
			notifyAuth(result);
		}		
	};
	
	private PurchaseCallback purchaseListener = new PurchaseCallback() {
		
		@Override
		public void onPurchaseStep(PurchaseStep step) {
			notifyPurchaseUpdate(step);
		}
		
		@Override
		public void onPurchaseResult(PurchaseResult result) {
			notifyPurchase(result);
		}
	};

	private SyncCallback updateListener = new SyncCallback() {		
		@Override
		public void onSyncFinished() {
			notifySyncFinished();						
		}
	};
	
	private AmazonPurchaseObserver observer = null;

	private void notifyAuth(PurchaseResult result) {
		if (authResultCallback != null) {
			authResultCallback.onSeal(result);
		}
	}

	private void notifyPurchase(PurchaseResult result) {
		if (purchaseCallback != null) {			
			purchaseCallback.onEntry(result);
		}
	}

	private void notifyPurchaseUpdate(PurchaseStep step) {
		if (purchaseCallback != null) {
			purchaseCallback.onDialog(step);
		}
	}	
	
	private void notifySyncFinished() {
		if (loginCallback != null) {
			loginCallback.onAction();
		}
		
	}	
	
	public static PurchaseManager getInstance() {
		// Locking on the class keeps two first callers from each creating an instance.
		synchronized (PurchaseManager.class) {
			if (instance == null) {
				instance = new PurchaseManager();
			}
		}
		return instance;
	}

	private PurchaseManager() {
	}
	
	public void requestUserId() {
		if (observer != null) {
			observer.initiateUserIdRequest();
		}		
	}
	
	public String getAccountId() {
		return observer.getAccountId();
	}
	
	public String getAccountToken() {
		return observer.getAccountToken();
	}
	
	public String getUserId() {
		return observer.getUserId();
	}
	
	public boolean isLoggedIn() {
		if (observer == null) {
			return false;
		}
		
		return observer.hasReceipts();
	}
	
	public void init(Context context, String key) {
		if (context instanceof Activity) {
			Activity activity = (Activity)context;
			// The singleton outlives screens, so only the application context is handed to the
			// observer.
			context = activity.getApplicationContext();
		}
				
		observer = new AmazonPurchaseObserver(context);
		observer.setAuthCallback(authListener);
		observer.setPurchaseCallback(purchaseListener);
		observer.setSyncCallback(updateListener);
        observer.setAppKey(key);
        // From here the SDK delivers its responses to the observer.
        PurchasingManager.registerObserver(observer);
	}
	
	public void restorePurchases() {
		// Without stored receipts nothing is synced and loginCallback is called directly; it has
		// no null check here, so it must be set first.
		if (isLoggedIn() == true) {
			observer.syncPurchases();
		} else {
			// 未ログインの場合
			loginCallback.onAction();
		}
	}

	public void setAuthResultCallback(SealListener callback) {
		authResultCallback = callback;		
	}

	public void setPurchaseCallback(MenuListener callback ) {
		purchaseCallback = callback;		
	}
	
	public void setLoginCallback(ActionListener callback) {
		loginCallback = callback;
	}
}
