/*
 * Retries verification of the receipts held in the host's receipt store on a background thread and
 * tells a listener when the pass ends. syncReceipts takes the array returned by the store and
 * submits each non-null record through ReceiptVerifier.verifyPurchase with the constructor's
 * userId. It removes only the records that return SUCCESS, so failed ones stay for a later run.
 */
package purchase;

import java.util.Arrays;

import android.os.AsyncTask;

import app.purchase.AmazonPurchaseObserver;
import app.purchase.PurchaseResult;
import app.purchase2.PurchaseBackup;
import app.purchase2.ReceiptRecord;
import app.purchase2.ReceiptVerifier;

public class ReceiptSyncTask extends AsyncTask {

	private SyncListener listener;
	private AmazonPurchaseObserver host;
	private String userId;

	public ReceiptSyncTask(AmazonPurchaseObserver host, SyncListener listener, String userId)
	{
		this.host = host;
		this.listener = listener;
		this.userId = userId;
	}

	/**
	 * Submits the stored receipts again and removes those that were verified.
	 */
	protected Void syncReceipts(Void... params) {

		// 0.  Ensure we're initialized
		if (host == null)
			return null;

		// 1.  Retrieve records
		PurchaseBackup receiptStore = host.getReceiptStore();
		ReceiptRecord[] toSubmit = receiptStore.getReceipts();

		// 2.  Loop over the list again
		for (int i = 0; i < toSubmit.length; i++)
		{
			ReceiptRecord r = toSubmit[i];
			// Null slots in the returned array are skipped.
			if (r == null)
				continue;

			// 3.  Re-submit the receipt
			PurchaseResult result = ReceiptVerifier.verifyPurchase(host, userId, r);
			
			// 4.  Remove if successfully processed
			if(result == PurchaseResult.SUCCESS)
			    receiptStore.removeReceipt(r);
		}

		return null;
	}

	@Override
	protected Void doInBackground(Object... params)
	{
		return this.syncReceipts(Arrays.copyOf(params, params.length, Void[].class));
	}

	/**
	 * The listener gets no result and is called the same way whether or not any receipt was
	 * verified, even when host was null.
	 */
	protected void notifyDone(Void result)
	{
		if (listener != null)
			listener.onSyncComplete();
	}

	@Override
	protected void onPostExecute(Object result)
	{
		this.notifyDone((Void)result);
	}

	
	public static abstract class SyncListener
	{
		public abstract void onSyncComplete();
	}
	
}
