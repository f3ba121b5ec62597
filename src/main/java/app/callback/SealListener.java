/*
 * Callback whose single hook, onSeal, receives a PurchaseResult when subclasses implement it.
 */
package app.callback;

import app.purchase.PurchaseResult;

public abstract class SealListener {

    public abstract void onSeal(PurchaseResult result);
}
