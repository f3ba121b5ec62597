/*
 * Callback with a single no-argument hook, onAction(), for subclasses to implement.
 */
package app.callback;

public abstract class ActionListener {

    public abstract void onAction();
}
