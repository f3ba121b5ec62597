/*
 * Keeps the receipts that still await a final server verdict in the observer's SharedPreferences,
 * so they survive a restart. The constructor loads every stored record into memory; addReceipt and
 * removeReceipt change that list and then rewrite the whole store. Record i is stored under keys
 * made of a field name plus i, and ReceiptCount says how many indexes are valid. The purchase
 * token serves as a record's identity.
 */
package app.purchase2;

import android.content.SharedPreferences;

import java.util.ArrayList;

import app.purchase.AmazonPurchaseObserver;

public class PurchaseBackup
{
    private AmazonPurchaseObserver context;
    /**
     * In-memory copy of the stored records, in index order. It is set in the constructor and never
     * cleared, so the null checks below do not trigger once the object is built.
     */
    private ArrayList receipts;

    public PurchaseBackup(AmazonPurchaseObserver context) {
        this.context = context;
        this.loadReceipts();
    }

    private void logBackup() {
        AmazonLog.logVerbose("PurchaseBackup");
        SharedPreferences preferences = this.context.getPreferences();
        // A missing count reads as 0, so a fresh store gives an empty list.
        int count = preferences.getInt("ReceiptCount", 0);
        AmazonLog.logVerbose("count = " + count);
        for (int i = 0; i < count; ++i) {
            AmazonLog.logVerbose("ItemType     " + i + ":" + preferences.getString("ItemType" + i, ""));
            AmazonLog.logVerbose("StartDate    " + i + ":" + preferences.getLong("StartDate" + i, 0L));
            AmazonLog.logVerbose("EndDate      " + i + ":" + preferences.getLong("EndDate" + i, 0L));
            AmazonLog.logVerbose("SKU          " + i + ":" + preferences.getString("Sku" + i, ""));
            // the token itself is kept out of the log
            String token = preferences.getString("PurchaseToken" + i, "");
            // Only whether a token exists is logged, never its value.
            AmazonLog.logVerbose("PurchaseToken" + i + ":" + (token == null || token.isEmpty() ? "" : "<redacted>"));
        }
    }

    private void loadReceipts() {
        this.receipts = new ArrayList();
        SharedPreferences preferences = this.context.getPreferences();
        int count = preferences.getInt("ReceiptCount", 0);
        for (int i = 0; i < count; ++i) {
            // Missing keys fall back to "" and 0L. ReceiptRecord turns a 0 date into no date, and
            // an item type name that is not a constant keeps CONSUMABLE.
            ReceiptRecord receiptRecord = new ReceiptRecord(
                    preferences.getString("ItemType" + i, ""),
                    preferences.getLong("StartDate" + i, 0L),
                    preferences.getLong("EndDate" + i, 0L),
                    preferences.getString("Sku" + i, ""),
                    preferences.getString("PurchaseToken" + i, ""));
            this.receipts.add(receiptRecord);
        }
        this.logBackup();
    }

    private void saveReceipts() {
        if (this.receipts == null) {
            return;
        }
        SharedPreferences.Editor editor = this.context.getPreferencesEditor();
        ReceiptRecord[] receiptRecordArray = this.getReceipts();
        if (receiptRecordArray == null) {
            return;
        }
        // The count is rewritten with the new length. After a removal the keys of the old last
        // index stay in the store but lie past ReceiptCount, so going from 3 records to 2 leaves
        // the index-2 keys unread.
        editor.putInt("ReceiptCount", receiptRecordArray.length);
        for (int i = 0; i < receiptRecordArray.length; ++i) {
            ReceiptRecord _rec = receiptRecordArray[i];
            editor.putString("ItemType" + i, _rec.getItemTypeName());
            editor.putLong("StartDate" + i, _rec.getStartDate());
            editor.putLong("EndDate" + i, _rec.getEndDate());
            editor.putString("Sku" + i, _rec.getSku());
            editor.putString("PurchaseToken" + i, _rec.getPurchaseToken());
        }
        // commit writes synchronously, so the new list is stored before this method returns.
        editor.commit();
        this.logBackup();
    }

    public void addReceipt(ReceiptRecord inrer) {
        if (this.receipts == null) {
            return;
        }
        if (inrer == null) {
            return;
        }
        ReceiptRecord[] receiptRecordArray = this.getReceipts();
        // A receipt whose token is already stored is ignored, so a repeated callback neither grows
        // the list nor triggers a write.
        for (int i = 0; i < receiptRecordArray.length; ++i) {
            if (!receiptRecordArray[i].getPurchaseToken().equals(inrer.getPurchaseToken())) continue;
            return;
        }
        this.receipts.add(inrer);
        this.saveReceipts();
    }

    public ReceiptRecord[] getReceipts() {
        return (ReceiptRecord[]) this.receipts.toArray(new ReceiptRecord[0]);
    }

    public void removeReceipt(ReceiptRecord inner) {
        if (this.receipts == null) {
            return;
        }
        if (inner == null) {
            return;
        }
        for (int i = 0; i < this.receipts.size(); ++i) {
            ReceiptRecord outer = (ReceiptRecord) this.receipts.get(i);
            if (!outer.getPurchaseToken().equals(inner.getPurchaseToken())) continue;
            // Only the first record with a matching token is removed; the store is rewritten even
            // if no token matched.
            this.receipts.remove(i);
            break;
        }
        this.saveReceipts();
    }
}
