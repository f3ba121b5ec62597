/*
 * Processes an Amazon PurchaseResponse on a background thread and reports a PurchaseResult to a
 * listener, with onPreExecute announcing the start. doPurchase first checks whether the response
 * belongs to a user other than the host's, then routes by request status. Successful purchases are
 * routed again by item type, and every item type ends in ReceiptVerifier.verifyPurchase with the
 * userId given to the constructor. The other statuses map straight to fixed error results.
 */
package purchase;

import java.util.Arrays;

import android.os.AsyncTask;

import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.Receipt;

import app.purchase.AmazonPurchaseObserver;
import app.purchase.PurchaseResult;
import app.purchase.PurchaseStep;
import app.purchase2.ReceiptRecord;
import app.purchase2.ReceiptVerifier;

public class PurchaseTask extends AsyncTask 
{
	private PurchaseListener listener;
	private AmazonPurchaseObserver host;
	private String userId;
	
	public PurchaseTask(AmazonPurchaseObserver host, String userId, PurchaseListener listener)
	{
		this.host = host;
		this.listener = listener;
		this.userId = userId;
	}

	/**
	 * When the response names a different user, the host switches to that user and starts purchase
	 * updates; a matching user changes nothing. A null user id from the response throws here, and
	 * doPurchase's catch yields ERROR_PURCHASE_UNKNOWN.
	 */
	private void verifyUser(PurchaseResponse pr, String targetUserId)
	{
		String userId = pr.getUserId();
		if (!userId.equals(targetUserId))
		{
			this.host.setUserId(userId);
			this.host.initiatePurchaseUpdates();
		}
	}
	
	/**
	 * Handles a purchase of an item that is already entitled.
	 * 
	 * @param receipt
	 */
	private PurchaseResult handleAlreadyEntitled(final Receipt receipt)
	{
		// Returns a fixed error without reading the receipt.
		return PurchaseResult.ERROR_PURCHASE_ALREADY_ENTITLED;
	}
	
	/**
	 * Verifies the purchase of a consumable item.
	 * 
	 * @param receipt
	 */
	private PurchaseResult handleConsumable(final Receipt receipt)
	{
		// 0.  Wrap the receipt and verify it
		final ReceiptRecord r = new ReceiptRecord(receipt);
		// Uses the userId given at construction, which verifyUser does not change.
		return ReceiptVerifier.verifyPurchase(host, this.userId, r);
	}

	private PurchaseResult handleEntitled(final Receipt receipt)
	{
		// 0.  Wrap the receipt
		final ReceiptRecord r = new ReceiptRecord(receipt);	
		return ReceiptVerifier.verifyPurchase(host, this.userId, r);
	}

	/**
	 * Submits the subscription purchase for verification.
	 * 
	 * @param receipt
	 */
	private PurchaseResult handleSubscription(final Receipt receipt)
	{
		// 0.  Wrap the receipt
		final ReceiptRecord r = new ReceiptRecord(receipt);
		return ReceiptVerifier.verifyPurchase(host, this.userId, r);
	}

	/**
	 * Process a receipt.
	 * 
	 * @param receipt
	 */
	private PurchaseResult handleReceipt(final Receipt receipt)
	{
		try
		{
			final com.amazon.inapp.purchasing.Item.ItemType type = receipt.getItemType();

			// A type outside these three cases, a null type, or any exception during verification
			// falls through to ERROR_PURCHASE_UNKNOWN.
			switch (type)
			{
			case CONSUMABLE:
				return this.handleConsumable(receipt);
			case ENTITLED:
				return this.handleEntitled(receipt);
			case SUBSCRIPTION:
				return this.handleSubscription(receipt);
			}
		}
		catch (Exception ex)
		{
			ex.toString();
		}
		
		return PurchaseResult.ERROR_PURCHASE_UNKNOWN;
	}

	private PurchaseResult handleUnknown(final Receipt receipt)
	{
		return PurchaseResult.ERROR_PURCHASE_UNKNOWN;
	}

	private PurchaseResult handleInvalidProduct(final Receipt receipt)
	{
		return PurchaseResult.ERROR_PURCHASE_INVALID_PRODUCT;
	}

	/**
	 * Handles the purchase response according to its status.
	 * 
	 * @param responses
	 */
	protected PurchaseResult doPurchase(PurchaseResponse... responses)
	{		
		try
		{
			// 0.  Process parameters
			PurchaseResponse pr = responses[0];		
			// Compares the response against the host's current user id, not the userId field.
			this.verifyUser(pr, host.getUserId());

			// 1.  Handle
			switch (pr.getPurchaseRequestStatus())
			{
			case SUCCESSFUL:
				return this.handleReceipt(pr.getReceipt());

			case FAILED:
				return this.handleUnknown(pr.getReceipt());

			case INVALID_SKU:
				return this.handleInvalidProduct(pr.getReceipt());

			case ALREADY_ENTITLED:
				return this.handleAlreadyEntitled(pr.getReceipt());
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		return PurchaseResult.ERROR_PURCHASE_UNKNOWN;
	}
	
	@Override
	protected PurchaseResult doInBackground(Object... params)
	{
		// The copy throws ArrayStoreException if an argument is not a PurchaseResponse.
		return this.doPurchase(Arrays.copyOf(params, params.length, PurchaseResponse[].class));
	}
	
	protected void deliverResult(PurchaseResult result)
	{
		// Exceptions from the listener are caught and printed, so they do not escape the UI-thread
		// callback.
		try
		{
			super.onPostExecute(result);
			if (listener != null)
				listener.onPurchaseComplete(result);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onPostExecute(Object result)
	{
		this.deliverResult((PurchaseResult)result);
	}
	
	@Override
	protected void onPreExecute()
	{
		try
		{
			// Runs on the UI thread before doInBackground and reports the GALNENIA_PURCHASING
			// step.
			if (listener != null)
				listener.onPurchaseStarted(PurchaseStep.GALNENIA_PURCHASING);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static abstract class PurchaseListener
	{
		/**
		 * Callback function when request is started.
		 */
		public abstract void onPurchaseStarted(PurchaseStep step);


		/**
		 * Callback function when request is complete.
		 */
		public abstract void onPurchaseComplete(PurchaseResult result);		
	}

}
