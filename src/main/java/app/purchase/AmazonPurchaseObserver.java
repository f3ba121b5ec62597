/*
 * Receives responses from the Amazon in-app purchasing SDK and turns them into calls on the app's
 * AuthCallback, PurchaseCallback and SyncCallback. Each SDK response is passed to a task
 * (LoginTask, ItemDataTask, PurchaseTask, PurchaseUpdateTask) together with a listener held in a
 * field. Those listeners update this observer's user id, account id, token and receipt store
 * before forwarding results. The app key set by setAppKey is handed to the purchase, update and
 * sync tasks, so it should be set before those responses arrive, and the user id selects the
 * preferences file that holds the saved offset.
 */
package app.purchase;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;

import app.purchase2.AmazonLog;
import app.purchase2.PurchaseBackup;
import app.purchase2.ReceiptRecord;
import purchase.ItemDataTask;
import purchase.ItemDataTask.ItemDataListener;
import purchase.LoginTask;
import purchase.LoginTask.LoginListener;
import purchase.PurchaseTask;
import purchase.PurchaseTask.PurchaseListener;
import purchase.PurchaseUpdateTask;
import purchase.PurchaseUpdateTask.UpdateCallback;
import purchase.ReceiptSyncTask;
import purchase.ReceiptSyncTask.SyncListener;

public class AmazonPurchaseObserver extends BasePurchasingObserver  {
	/**
	 * Set by onSdkAvailable; the sandbox flag passed there is not kept.
	 */
	private boolean sdkAvailable = false;
    private Context context = null;	
    private String userId = "";
    private String accountId = "";
    private String accountToken = "";
    private PurchaseBackup receiptStore;
    private String appKey;
	private AuthCallback authCallback;
	private PurchaseCallback purchaseCallback;
	private SyncCallback syncCallback;
	
	abstract public static class AuthCallback {
		abstract public	void onAuthResult(PurchaseResult result);
	}
	
	abstract public static class PurchaseCallback {
		abstract public	void onPurchaseStep(PurchaseStep step);
		abstract public void onPurchaseResult(PurchaseResult result);
	}
	
	abstract public static class SyncCallback {
		abstract public	void onSyncFinished();
	}
	
	/**
	 * Amazonアカウント認証後のコールバック
	 */
	
	private LoginListener userIdFinishListener = new LoginListener() {		
		@Override
		public void onLoginComplete(AmazonPurchaseObserver observer, PurchaseResult result, String userId, String accountId, String token) {
			AmazonLog.logVerbose("UserIdFinish");
			AmazonLog.logVerbose("result      :" + result.getMessage());
			AmazonLog.logVerbose("userId      :" + userId);
			AmazonLog.logVerbose("acmeId      :" + accountId);
			// The token itself is never logged, only whether it is null.
			AmazonLog.logVerbose("acmeToken   :" + (token == null ? "null" : "****"));
			if (PurchaseResult.SUCCESS == result) {
			    observer.setUserId(userId);
			    observer.setAccountId(accountId);
			    observer.setAccountToken(token);
				observer.initiatePurchaseUpdates();
		    }
		    // The receipt store is rebuilt whatever the result, and authCallback is called without
		    // a null check, so setAuthCallback must have been called before a user-id response
		    // arrives.
		    observer.receiptStore = new PurchaseBackup(observer);
		    observer.authCallback.onAuthResult(result);
		}
	};

	
	/**
	 * アプリ側へのクラス公開用インターフェイス
	 */
	protected AmazonPurchaseObserver(Context context) {
		super(context);
        this.context = context;		
	}
	
    public Context getContext()
    {
        return context;
    }
    
    public String getAccountId() {
    	return accountId;
    }
    
    public String getAccountToken() {
    	return accountToken;
    }

    public String getUserId() {
    	return userId;
    }
    
    public SharedPreferences getPreferences()
    {
        // Each user id gets its own preferences file in mode 0, so offsets saved by one user are
        // not read for another.
        return context.getApplicationContext().getSharedPreferences(getUserId(), 0);
    }

    public SharedPreferences.Editor getPreferencesEditor()
    {
        return getPreferences().edit();
    }
    

    public PurchaseBackup getReceiptStore() {
        return receiptStore;
    }

    public boolean hasReceipts()
    {
        // Reports false before login sets a user id, when no store exists yet, or when the store
        // holds a null or empty receipt array.
        if(getUserId().length() <= 0)
            return false;

        PurchaseBackup receiptStore = getReceiptStore();
        if (null == receiptStore) {
        	return false;
        }
        
        ReceiptRecord receipts[] = receiptStore.getReceipts();
        if (null == receipts || 0 == receipts.length)
            return false;
        else
            return true;
    }
    
    /**
     * 現在のユーザの保存済みOffset位置を取得する
     * @return 指定ユーザのOffset記録情報
     */

    public Offset getLastOffset() {
    	Offset off = Offset.BEGINNING;
    	
    	// Falls back to Offset.BEGINNING when this user has no saved offset; the value round-trips
    	// with saveOffset through toString and fromString.
    	off = Offset.fromString(getPreferences().getString(PurchaseConfig.offsetKey, off.toString()));
    	
    	return off;
    }
    
    public void initiateUserIdRequest() {
    	PurchasingManager.initiateGetUserIdRequest();
    }

    public void initiatePurchaseUpdates() {
    	// Uses the offset from the current user's preferences, so the user id must already be set,
    	// as the login listener does just before calling this.
    	PurchasingManager.initiatePurchaseUpdatesRequest(getLastOffset());
    }
    
    
    /**
     * 
     * システム側からの通知受信用レスポンス
     * 
     */
	@Override
	/**
	 * Amazonアカウント認証通知
	 */
	public void onGetUserIdResponse(GetUserIdResponse response) {
		// The login result comes back through userIdFinishListener.
		new LoginTask(this, userIdFinishListener).execute(response);
	}

	private ItemDataListener itemDataListener = new ItemDataListener() {		
		@Override
		public void onItemDataComplete(PurchaseResult result) {
		}
	};
	
	@Override
	/**
	 * アイテム情報要求レスポンス
	 * 実装側では、要求を走らせるだけで、結果は使っていない
	 */
	public void onItemDataResponse(ItemDataResponse response) {
		new ItemDataTask(itemDataListener).execute(response);
	}


	
	private PurchaseListener purchaseResponseListener = new PurchaseListener() {		
		@Override
		public void onPurchaseStarted(PurchaseStep step) {
			if (purchaseCallback != null)
			purchaseCallback.onPurchaseStep(step);
		}

		@Override
		public void onPurchaseComplete(PurchaseResult result) {
			// FINISH is reported as a step before the result, so the app sees the step change
			// first.
			onPurchaseStarted(PurchaseStep.FINISH);
			if (purchaseCallback != null)
			 purchaseCallback.onPurchaseResult(result);
		}		
	};
	
	@Override
	/*
	 * 購入要求レスポンス
	 */
	public void onPurchaseResponse(PurchaseResponse response) {
		new PurchaseTask(this, appKey, purchaseResponseListener).execute(response);
		
	}

	private SyncListener purchaseUpdatesListener = new SyncListener() {		
		@Override
		public void onSyncComplete() {
			if (syncCallback != null) {
				syncCallback.onSyncFinished();
			}
		}
	};

	@Override
	/*
	 * 復旧要求レスポンス
	 */
	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
		// Completion of this task reaches syncListener, whose onResult does nothing; syncCallback
		// is reached only through syncPurchases.
		new PurchaseUpdateTask(this, appKey, syncListener).execute(response);
	}
	
	private UpdateCallback syncListener = new PurchaseUpdateTask.UpdateCallback() {		
		@Override
		public void onResult(PurchaseResult result) {
			
		}
	};
	
	
	@Override
	/*
	 * Sdkの準備状態通知レスポンス
	 */
	public void onSdkAvailable(boolean isSandboxMode) {
		sdkAvailable = true;
	}

	public void syncPurchases() {
		// The task reports completion to purchaseUpdatesListener, which forwards it to
		// syncCallback if one is set.
		new ReceiptSyncTask(this, purchaseUpdatesListener, appKey).execute();
	}
	
	protected void setAccountId(String accountId) {
		this.accountId = accountId;		
	}
	
	public void setAccountToken(String access_token) {
		this.accountToken = access_token;		
	}

	public void setUserId(final String userId) {
	        this.userId = userId;
	}

	public void setAuthCallback(AuthCallback callback) {
		authCallback = callback;		
	}
	
	public void setPurchaseCallback(PurchaseCallback callback) {
		purchaseCallback = callback;		
	}

	public void setSyncCallback(SyncCallback callback) {
		syncCallback = callback;		
	}

	public void setAppKey(String key) {
		appKey = key;		
	}

    public void saveOffset(final Offset offset)
    {
        SharedPreferences.Editor editor = getPreferencesEditor();
        editor.putString(PurchaseConfig.offsetKey, offset.toString());
        // commit writes synchronously to the current user's preferences file.
        editor.commit();
    }
}
