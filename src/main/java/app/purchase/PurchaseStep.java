/*
 * Purchase stages reported through onPurchaseStep, ending with FINISH.
 */
package app.purchase;

public enum PurchaseStep {
	NONE(0),
	AMAZON_PURCHASING(1),
	GALNENIA_PURCHASING(2),
	FINISH(3);

	private final int code;

	PurchaseStep(int code) {
        this.code = code;
	}
}
