/*
 * Checks that PurchaseBackup keeps receipts per observer user id across instances. A fresh
 * PurchaseBackup on the same observer plays the restart and reads back what an earlier instance
 * added or removed.
 */
package app.purchase2;

import static org.junit.Assert.assertEquals;

import app.purchase.AmazonPurchaseObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PurchaseBackupTest {
    /**
     * The empty braces make an anonymous subclass, and only the user id differs between observers.
     */
    private static AmazonPurchaseObserver observerFor(String userId) {
        AmazonPurchaseObserver observer = new AmazonPurchaseObserver(RuntimeEnvironment.getApplication()) {
        };
        observer.setUserId(userId);
        return observer;
    }

    @Test
    public void unsentReceiptsSurviveARestartOncePerToken() {
        AmazonPurchaseObserver observer = observerFor("user1");
        PurchaseBackup backup = new PurchaseBackup(observer);
        backup.addReceipt(new ReceiptRecord("SUBSCRIPTION", 1000L, 2000L, "sku.a", "token-a"));
        backup.addReceipt(new ReceiptRecord("CONSUMABLE", 0L, 0L, "sku.b", "token-b"));
        // This has the same token-a as the first, with another type and sku. It is dropped, so the
        // first receipt's fields are the ones read back.
        backup.addReceipt(new ReceiptRecord("CONSUMABLE", 0L, 0L, "sku.other", "token-a"));

        ReceiptRecord[] stored = new PurchaseBackup(observer).getReceipts();
        // Receipts come back in the order they were added.
        assertEquals(2, stored.length);
        assertEquals("SUBSCRIPTION", stored[0].getItemTypeName());
        assertEquals(1000L, stored[0].getStartDate());
        assertEquals(2000L, stored[0].getEndDate());
        assertEquals("sku.a", stored[0].getSku());
        assertEquals("token-a", stored[0].getPurchaseToken());
        assertEquals("token-b", stored[1].getPurchaseToken());
        // Another user id sees none of user1's receipts.
        assertEquals(0, new PurchaseBackup(observerFor("user2")).getReceipts().length);
    }

    @Test
    public void aRemovedReceiptStaysRemovedAfterARestart() {
        AmazonPurchaseObserver observer = observerFor("user1");
        PurchaseBackup backup = new PurchaseBackup(observer);
        backup.addReceipt(new ReceiptRecord("CONSUMABLE", 0L, 0L, "sku.a", "token-a"));
        backup.addReceipt(new ReceiptRecord("CONSUMABLE", 0L, 0L, "sku.b", "token-b"));
        // A new record with the same fields as the first removes it.
        backup.removeReceipt(new ReceiptRecord("CONSUMABLE", 0L, 0L, "sku.a", "token-a"));

        ReceiptRecord[] stored = new PurchaseBackup(observer).getReceipts();
        assertEquals(1, stored.length);
        assertEquals("token-b", stored[0].getPurchaseToken());
    }
}
