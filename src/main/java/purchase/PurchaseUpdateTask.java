/*
 * Runs in the background over one page of purchase updates and returns a PurchaseResult to the
 * callback on the UI thread. A response for a user other than the store's current user is rejected
 * before anything else. On success, subscription receipts are verified one by one and their
 * periods with the latest start time are collected. Then the page offset is saved and, if more
 * pages exist, the next page is requested.
 */
package purchase;

import android.os.AsyncTask;

import app.purchase.AmazonPurchaseObserver;
import app.purchase.PurchaseResult;
import app.purchase2.ReceiptRecord;
import app.purchase2.ReceiptVerifier;

import com.amazon.inapp.purchasing.Item.ItemType;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.amazon.inapp.purchasing.SubscriptionPeriod;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

/**
 * 購入情報を更新するUpdateTask
 *
 */
public class PurchaseUpdateTask extends AsyncTask<PurchaseUpdatesResponse, Void, PurchaseResult> {

	/**
	 * Supplies the current user id for the check, and stores the page offset.
	 */
	private AmazonPurchaseObserver store;
	private UpdateCallback          callback;
	/**
	 * Passed to ReceiptVerifier. It is separate from the user id in the response.
	 */
	private String                  userId;

	/**
	 * コンストラクタ
	 * @param store
	 * @param userId
	 * @param callback
	 */
	public PurchaseUpdateTask(AmazonPurchaseObserver store, String userId, UpdateCallback callback) {
		this.store    = store;
		this.callback = callback;
		this.userId = userId;
	}

	/**
	 * 購入情報を取得
	 * @param params 購入情報
	 * @return 処理結果
	 */
	protected PurchaseResult processUpdates(PurchaseUpdatesResponse... params) {
		// Only the first response is processed.
		PurchaseUpdatesResponse response = params[0];
	    PurchaseResult result = PurchaseResult.SUCCESS;
	    String storeUserId = store.getUserId();
	    if(!response.getUserId().equals(storeUserId)) {
	    	// ユーザーが切り替わっていたらエラー
	    	return PurchaseResult.ERROR_UPDATE_INVALID_USER;
	    }

	    // 無効な商品（取り消されたものなど）
	    Set<String> revokeSkus = response.getRevokedSkus();
	    // The loop body is empty, so revoked SKUs have no effect here.
	    for(String tempSku: revokeSkus) {
	    	// 取り消された商品は処理しない
	    }

	    // A failed request returns at once, so the offset is not saved and no further page is
	    // requested.
	    if (response.getPurchaseUpdatesRequestStatus() != PurchaseUpdatesRequestStatus.SUCCESSFUL) {
	        result = PurchaseResult.ERROR_UPDATE_UNKNOWN;
	        return result;
	    } else {
	        Set<Receipt> receipts = response.getReceipts();

	        SubscriptionPeriod firstPeriod = null;
	        LinkedList<SubscriptionPeriod> lastPeriods = new LinkedList<SubscriptionPeriod>();

	        for (Receipt receipt : receipts) {

    		// Non-subscription receipts are skipped entirely, including verification.
    		if (receipt.getItemType() != ItemType.SUBSCRIPTION) continue;

	            SubscriptionPeriod current = receipt.getSubscriptionPeriod();
	            Date startDate = current.getStartDate();
	            // A later start time replaces the list. An equal start time adds to it: start
	            // times t1, t2, t2 leave both t2 periods in lastPeriods.
	            if (firstPeriod == null || startDate.after(firstPeriod.getStartDate())) {
	                firstPeriod = current;
	                
	                lastPeriods.clear();
	                lastPeriods.add(current);
	            } else if (startDate.equals(firstPeriod.getStartDate())) {
	                lastPeriods.add(receipt.getSubscriptionPeriod());
	            }

	        	// A failed verification is printed and the loop goes on to the next receipt.
	        	try {
					ReceiptRecord rec = new ReceiptRecord(receipt);

					ReceiptVerifier.verifyPurchase(store, userId, rec);
				} catch (Exception e) {
					e.printStackTrace();
				}
	        }

	        if (firstPeriod != null) {
	            // 終了日のある期間が見つかるまで走査する（結果は使われない）
	            Iterator<SubscriptionPeriod> it = lastPeriods.iterator();
	            while (it.hasNext() && it.next().getEndDate() == null) {
	            }
	        }

	        Offset offset = response.getOffset();
	        // Saved before the next request so the following page starts from this offset.
	        store.saveOffset(offset);

	        // Check if we need to request the next set of updates
	        if (response.isMore()) {
	            // If what we just processed was not the last set of updates, tell the manager to get the next set.
	            PurchasingManager.initiatePurchaseUpdatesRequest(offset);
	        }
	    }
	    return result;
	}

	/**
	 * 結果を通知
	 * @param result
	 */
	protected void notifyResult(PurchaseResult result) {
	    // Called from onPostExecute, so the callback runs on the UI thread.
	    super.onPostExecute(result);
	    if (callback != null) {
	        callback.onResult(result);
	    }
	}

	@Override
	protected PurchaseResult doInBackground(PurchaseUpdatesResponse... params) {
		// Runs on the worker thread, so store, verifier and PurchasingManager calls happen off the
		// UI thread.
		return processUpdates(params);
	}

	@Override
	protected void onPostExecute(PurchaseResult result) {
		notifyResult(result);
	}

	/**
	 * コールバック用のメソッド群。
	 */
	public static abstract class UpdateCallback {
		/**
		 * Receives SUCCESS, ERROR_UPDATE_INVALID_USER or ERROR_UPDATE_UNKNOWN.
		 */
		public abstract void onResult(PurchaseResult result);
	}

}
