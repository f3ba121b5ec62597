/*
 * Indexes the linked list from IterableLinkedMap with a HashMap from key to entry, so contains and
 * findEntry use a hash lookup instead of walking the list. put and remove keep the index and the
 * list in step, and put never replaces the value of a key already present.
 */
package app.linkedmap;

import java.util.HashMap;
import java.util.Map;

public class HashLinkedMap extends IterableLinkedMap {
    private HashMap map = new HashMap();

    public boolean contains(Object obj) {
        return this.map.containsKey(obj);
    }

    @Override
    protected Entry findEntry(Object obj) {
        return (Entry) this.map.get(obj);
    }

    @Override
    public Object put(Object obj, Object obj2) {
        Entry entry = findEntry(obj);
        if (entry == null) {
            // addEntry appends to the list's tail, and that same entry is indexed so later
            // findEntry calls return it.
            this.map.put(obj, addEntry(obj, obj2));
            return null;
        }
        return entry.value;
    }

    @Override
    public Object remove(Object obj) {
        Object remove = super.remove(obj);
        this.map.remove(obj);
        return remove;
    }

    public Map.Entry getEntry(Object obj) {
        if (contains(obj)) {
            return ((Entry) this.map.get(obj)).prev;
        }
        return null;
    }
}
