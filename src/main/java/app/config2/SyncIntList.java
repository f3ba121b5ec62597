/*
 * Keeps one shared set of ints that can be swapped out in a single step and checked for membership
 * from any thread. Lookups scan the list linearly.
 */
package app.config2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class SyncIntList {
    private static SyncIntList instance = new SyncIntList();
    private final List values = Collections.synchronizedList(new ArrayList());

    private SyncIntList() {
    }

    public static SyncIntList getInstance() {
        return instance;
    }

    /** Returns true when the value is not in the list. */
    public boolean isAbsent(int value) {
        // Iterating a synchronized list still needs its lock held manually, or a concurrent
        // replaceAll could fail the iteration.
        synchronized (this.values) {
            for (Iterator iterator = this.values.iterator(); iterator.hasNext();) {
                if (((Integer) iterator.next()).intValue() == value) {
                    return false;
                }
            }
            return true;
        }
    }

    public void replaceAll(int[] arr) {
        synchronized (this.values) {
            // Clear and refill happen under one lock, so a lookup sees either the old contents or
            // the new ones, never a mix.
            this.values.clear();
            for (int value : arr) {
                this.values.add(Integer.valueOf(value));
            }
        }
    }

    public boolean contains(int value) {
        return !isAbsent(value);
    }
}
