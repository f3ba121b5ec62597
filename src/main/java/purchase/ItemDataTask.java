/*
 * Runs on an AsyncTask to turn an Amazon ItemDataResponse into a PurchaseResult and hand it to an
 * optional listener on the UI thread. doInBackground copies the raw Object arguments into an
 * ItemDataResponse array, and processItemData inspects only the first element. onPostExecute then
 * casts the result back before deliverResult calls the listener.
 */
package purchase;

import java.util.Arrays;

import android.os.AsyncTask;

import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;

import java.util.Map;

import app.purchase.PurchaseResult;

public class ItemDataTask extends AsyncTask
{

	/**
	 * May be null; deliverResult then finishes without a callback.
	 */
	private ItemDataListener listener;
	
	public ItemDataTask(ItemDataListener listener)
	{
		this.listener = listener;
	}
	
	/**
	 * Checks the result of an item data request.
	 *       
	 * @param data      the item data response; only the first element is used
	 * @return          the result of the request
	 */
	protected PurchaseResult processItemData(ItemDataResponse... data)
	{
		// 0.  Process parameters
		ItemDataResponse idr = data[0];
		
		// 1.  Check for failure
		switch (idr.getItemDataRequestStatus()) 
		{
	        case SUCCESSFUL:
	        // Both success statuses share this branch, so a response with unavailable SKUs still
	        // counts as SUCCESS.
	        case SUCCESSFUL_WITH_UNAVAILABLE_SKUS:
	            final Map<String, Item> itemData = idr.getItemData();
	            for (String key : itemData.keySet()) 
	            {
                	 final Item item = itemData.get(key);
                     item.toString();
	            }
	            return PurchaseResult.SUCCESS;

	        // FAILED is the only status mapped to an error; any other status leaves the switch and
	        // returns SUCCESS at the end.
	        case FAILED:
	        	return PurchaseResult.ERROR_ITEMDATA_UNKNOWN;
		}
		
		return PurchaseResult.SUCCESS;
	}
	
	@Override
	protected PurchaseResult doInBackground(Object... params)
	{
		// Arrays.copyOf with a target array class throws ArrayStoreException if any argument is
		// not an ItemDataResponse. Calling with no arguments makes data[0] throw in
		// processItemData.
		return this.processItemData(Arrays.copyOf(params, params.length, ItemDataResponse[].class));
	}
	
	protected void deliverResult(PurchaseResult result)
	{
		super.onPostExecute(result);
		if (listener != null)
			listener.onItemDataComplete(result);
	}
	
	@Override
	protected void onPostExecute(Object result)
	{
		this.deliverResult((PurchaseResult)result);
	}

	
	public static abstract class ItemDataListener
	{
		/**
		 * Callback function when item data request is complete.
		 */
		public abstract void onItemDataComplete(PurchaseResult result);		
	}

}
