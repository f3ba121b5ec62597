/*
 * Preferences key under which AmazonPurchaseObserver stores each user's update offset.
 */
package app.purchase;

public abstract class PurchaseConfig {
	protected static String offsetKey = "offset";
}
