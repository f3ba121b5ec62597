/*
 * Callback with two hooks: onEntry receives a PurchaseResult, and onDialog receives the remaining
 * PurchaseStep.
 */
package app.callback;

import app.purchase.PurchaseResult;
import app.purchase.PurchaseStep;

public abstract class MenuListener {

    public abstract void onEntry(PurchaseResult result);

    public abstract void onDialog(PurchaseStep remainingSteps);
}
