/*
 * Snapshot of one purchase receipt: item type, optional subscription start and end, SKU and
 * purchase token. It can be built from a purchasing-library Receipt or from the stored name and
 * millisecond values that PurchaseBackup reads. Its getters return those same stored forms, so a
 * record survives a save-and-load round trip.
 */
package app.purchase2;

import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.Receipt;
import com.amazon.inapp.purchasing.SubscriptionPeriod;

import java.util.Date;

public class ReceiptRecord
{
	private Date startDate;
	private Date endDate;
	/**
	 * This default stays when the stored name matches no ItemType constant.
	 */
	private Item.ItemType itemType = Item.ItemType.CONSUMABLE;
	private String sku;
	private String purchaseToken;

    public ReceiptRecord(String itemTypeName, long startTime, long endTime, String sku, String purchaseToken) {
        try {
            itemType = Item.ItemType.valueOf(itemTypeName);
        } catch (Exception exception) {
            // unknown names keep the default CONSUMABLE
        }
        // Zero or a negative value means no date, matching the 0 the getters return for a null
        // date: 0L becomes null, and getStartDate() gives 0 again.
        startDate = startTime > 0L ? new Date(startTime) : null;
        endDate = endTime > 0L ? new Date(endTime) : null;
        this.sku = sku;
        this.purchaseToken = purchaseToken;
    }

	public ReceiptRecord(Receipt receipt)
	{
		SubscriptionPeriod subPeriod = receipt.getSubscriptionPeriod();
	
		itemType	= receipt.getItemType();
		// Receipts without a subscription period leave both dates null.
		startDate	= subPeriod == null ? null : subPeriod.getStartDate();
		endDate		= subPeriod == null ? null : subPeriod.getEndDate();
		sku			  = receipt.getSku();
		purchaseToken = receipt.getPurchaseToken();
	}
	
	public long getEndDate()
	{
		return endDate != null ? endDate.getTime() : 0;
	}
	public String getItemTypeName()
	{
		return itemType.name();
	}
	public String getPurchaseToken()
	{
		return purchaseToken;
	}
	public String getSku()
	{
		return sku;
	}
	public long getStartDate()
	{
		return startDate != null ? startDate.getTime() : 0;
	}
}
