/*
 * Map from int keys to objects, stored as two parallel arrays with keys kept in ascending order
 * and found by binary search. delete marks a slot with the DELETED sentinel instead of shifting
 * the arrays. gc compacts those slots later, before size and the index-based accessors run, and
 * when put needs room. put reuses a deleted slot when the new key falls exactly on it.
 */
package util;

public class SparseObjectArray implements Cloneable {
    /**
     * Compared by identity; get and getOrDefault turn it into the default value.
     */
    private static final Object DELETED = new Object();
    /**
     * Set by delete and cleared by gc or clear; it tells index-based calls that compaction is
     * pending.
     */
    private boolean needsGc = false;

    private int[] keys;
    /**
     * Count of used slots, including deleted ones until gc runs.
     */
    private int size;
    private Object[] values;

    public SparseObjectArray() {
        this(10);
    }

    public SparseObjectArray(int initialCapacity) {
        // A capacity of 0 shares Graphics' empty arrays, which the first put replaces by growing.
        if (initialCapacity == 0) {
            this.keys = Graphics.EMPTY_INTS;
            this.values = Graphics.EMPTY_OBJECTS;
            return;
        }

        initialCapacity = Graphics.idealIntArraySize(initialCapacity);
        this.keys = new int[initialCapacity];
        this.values = new Object[initialCapacity];
    }

    /**
     * Compacts the arrays while keeping key order, and nulls the slots left behind so dropped
     * objects aren't kept reachable. E.g. keys [1,3,5] with values [a,DELETED,c] become keys [1,5]
     * and size 2.
     */
    private void gc() {
        final int n = this.size;
        final int[] keys = this.keys;
        final Object[] values = this.values;

        int o = 0;
        for (int i = 0; i < n; i++) {
            final Object val = values[i];

            if (val != DELETED) {
                if (i != o) {
                    keys[o] = keys[i];
                    values[o] = val;
                    values[i] = null;
                }

                o++;
            }
        }

        this.needsGc = false;
        this.size = o;
    }

    public void clear() {
        final int n = this.size;
        final Object[] values = this.values;

        // Only values are nulled; stale keys past size are never searched because the search is
        // bounded by size.
        for (int i = 0; i < n; i++) {
            values[i] = null;
        }

        this.size = 0;
        this.needsGc = false;
    }

    @Override
    public SparseObjectArray clone(){
        try {
            // The clone copies both arrays, so later puts and deletes don't affect the original,
            // but the stored objects themselves are shared.
            final SparseObjectArray clone = (SparseObjectArray) super.clone();
            clone.keys = this.keys.clone();
            clone.values = this.values.clone();
            return clone;
        } catch (final CloneNotSupportedException cnse) {
            throw new AssertionError(cnse);
        }
    }

    public Object get(final int key) {
        return getOrDefault(key, null);
    }

    public Object getOrDefault(final int key, final Object defValue) {
        Object value = defValue;

        // No gc is needed here: deleted keys keep their sorted places, and a hit on one yields
        // defValue.
        final int i = Graphics.binarySearch(this.keys, this.size, key);
        if (i >= 0) {
            value = this.values[i];
            if (value == DELETED) {
                value = defValue;
            }
        }

        return value;
    }

    public int indexOfKey(final int key) {
        if (this.needsGc) {
            gc();
        }

        return Graphics.binarySearch(this.keys, this.size, key);
    }

    public int keyAt(final int index) {
        if (this.needsGc) {
            gc();
        }

        return this.keys[index];
    }

    public void put(final int key, final Object value) {
        int i = Graphics.binarySearch(this.keys, this.size, key);

        if (i >= 0) {
            this.values[i] = value;
        } else {
            // A negative search result is the complement of the insertion point, e.g. keys [2,4]
            // with key 3 give -2, and ~(-2) = 1.
            i = ~i;

            // A deleted slot at the insertion point can take the key without shifting, since the
            // key still sorts between its neighbours.
            if ((i < this.size) && (this.values[i] == DELETED)) {
                this.keys[i] = key;
                this.values[i] = value;
                return;
            }

            // Compaction runs only when the arrays are full, and the search is redone because gc
            // moves indices.
            if (this.needsGc) {
                if (this.size >= this.keys.length) {
                    gc();
                    i = ~Graphics.binarySearch(this.keys, this.size, key);
                }
            }

            // Grows to the next ideal size for size + 1 and copies the old contents over.
            if (this.size >= this.keys.length) {
                final int n = Graphics.idealIntArraySize(this.size + 1);
                final int[] nkeys = new int[n];
                final Object[] nvalues = new Object[n];

                System.arraycopy(this.keys, 0, nkeys, 0, this.keys.length);
                System.arraycopy(this.values, 0, nvalues, 0, this.values.length);

                this.keys = nkeys;
                this.values = nvalues;
            }

            // Shifts the tail right by one to open slot i, unless the key goes at the end.
            if ((this.size - i) != 0) {
                System.arraycopy(this.keys, i, this.keys, (i + 1), (this.size - i));
                System.arraycopy(this.values, i, this.values, (i + 1), (this.size - i));
            }

            this.keys[i] = key;
            this.values[i] = value;
            this.size += 1;
        }
    }

    public void delete(final int key) {
        // A missing key does nothing, and deleting an already deleted key leaves needsGc
        // untouched.
        final int i = Graphics.binarySearch(this.keys, this.size, key);
        if (i >= 0) {
            if (this.values[i] != DELETED) {
                this.values[i] = DELETED;
                this.needsGc = true;
            }
        }
    }

    public int size() {
        if (this.needsGc) {
            gc();
        }

        return this.size;
    }

    public Object valueAt(final int index) {
        if (this.needsGc) {
            gc();
        }

        return this.values[index];
    }

    @Override
    public String toString() {
        // size() runs gc first, so the loop below walks live entries only.
        if (this.size() <= 0) {
            return "{}";
        }

        // Sized at roughly 28 characters per entry.
        final StringBuilder str = new StringBuilder((this.size * 28));
        str.append('{');

        for (int i = 0; i < this.size; i++) {
            if (i > 0) {
                str.append(", ");
            }

            str.append(keyAt(i));
            str.append('=');

            final Object value = valueAt(i);
            // A self-reference is printed as "(this Map)" rather than recursing into its own
            // toString.
            if (value != this) {
                str.append(value);
            } else {
                str.append("(this Map)");
            }
        }

        str.append('}');
        return str.toString();
    }
}
