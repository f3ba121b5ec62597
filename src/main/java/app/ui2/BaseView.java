/*
 * onStop calls a() and a() calls b(), so overriding either changes what stopping a view releases.
 */
package app.ui2;

/**
 * Base of the views that own Android widgets or layout files: a() releases the whole view and
 * b() only its layout files. Stopping the view releases it.
 */
public abstract class BaseView extends Screen {
    @Override
    public void onStop() {
        a();
    }

    public void a() {
        b();
    }

    public void b() {
    }
}
