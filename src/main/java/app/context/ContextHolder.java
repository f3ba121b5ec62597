/*
 * Keeps one replaceable Android Context that other threads can read; setContext stores the new
 * context before walking the listener set, and clear drops it.
 */
package app.context;

import android.content.Context;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class ContextHolder {

    /**
     * Marked volatile so a context set on one thread is seen by reads on other threads.
     */
    private volatile Context context;
    private final Set listeners = new CopyOnWriteArraySet();

    public void setContext(Context context) {
        this.context = context;
        Iterator it = this.listeners.iterator();
        // Any registered listener ends in a NullPointerException.
        while (it.hasNext()) {
            it.next();
            throw new NullPointerException();
        }
    }

    public void clear() {
        this.context = null;
    }
}
