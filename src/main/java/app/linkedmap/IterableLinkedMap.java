/*
 * Keeps key-value entries in a doubly linked list in insertion order, with head, tail and a count.
 * put appends only keys not yet present. remove unlinks an entry after first telling every live
 * iterator, and iterators sit as weak keys in a WeakHashMap, so ones no longer referenced drop
 * out. Ascending and descending iterators share LinkedIterator, which walks from a start entry to
 * an end entry. ForwardIterator follows head and steps back when its entry goes. equals, hashCode
 * and toString all walk through iterator(), which registers one more iterator each time.
 */
package app.linkedmap;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class IterableLinkedMap implements Iterable {
    Entry head;
    private Entry tail;
    // Live iterators; each is notified when an entry is removed.
    private WeakHashMap iterators = new WeakHashMap();
    /**
     * Number of linked entries: addEntry raises it, and remove lowers it only when the key was
     * found.
     */
    private int count = 0;

    public Map.Entry firstEntry() {
        return this.head;
    }

    public Iterator descendingIterator() {
        DescendingIterator descendingIterator = new DescendingIterator(this.tail, this.head);
        WeakHashMap weakHashMap = this.iterators;
        weakHashMap.put(descendingIterator, Boolean.FALSE);
        return descendingIterator;
    }

    /**
     * Walks from head comparing with key.equals, one step per entry, and returns the first match
     * or null when the key is absent.
     */
    protected Entry findEntry(Object obj) {
        Entry entry = this.head;
        while (entry != null && !entry.key.equals(obj)) {
            entry = entry.next;
        }
        return entry;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof IterableLinkedMap)) {
            return false;
        }
        IterableLinkedMap iterableLinkedMap = (IterableLinkedMap) obj;
        if (size() != iterableLinkedMap.size()) {
            return false;
        }
        Iterator it = iterator();
        Iterator it2 = iterableLinkedMap.iterator();
        while (it.hasNext() && it2.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            Object next = it2.next();
            // Entry.equals needs both key and value equal, so maps with the same keys in a
            // different order are unequal.
            if ((entry == null && next != null) || (entry != null && !entry.equals(next))) {
                return false;
            }
        }
        // Sizes already matched, so this is true only when both walks end together.
        return (it.hasNext() || it2.hasNext()) ? false : true;
    }

    public ForwardIterator forwardIterator() {
        ForwardIterator forwardIterator = new ForwardIterator();
        this.iterators.put(forwardIterator, Boolean.FALSE);
        return forwardIterator;
    }

    public Map.Entry lastEntry() {
        return this.tail;
    }

    /**
     * Appends at the tail. On an empty list the new entry becomes both head and tail. No duplicate
     * check is made here, so callers look the key up first.
     */
    protected Entry addEntry(Object obj, Object obj2) {
        Entry entry = new Entry(obj, obj2);
        this.count++;
        Entry entry2 = this.tail;
        if (entry2 == null) {
            this.head = entry;
            this.tail = entry;
            return entry;
        }
        entry2.next = entry;
        entry.prev = entry2;
        this.tail = entry;
        return entry;
    }

    @Override
    public int hashCode() {
        int i = 0;
        // A sum of entry hashes, so order does not change it, while equals does compare in order.
        for (Map.Entry entry : (Iterable<Map.Entry>) this) {
            i += entry.hashCode();
        }
        return i;
    }

    /**
     * A present key keeps its value and that value is returned; otherwise the pair is appended and
     * null is returned.
     */
    public Object put(Object obj, Object obj2) {
        Entry entry = findEntry(obj);
        if (entry != null) {
            return entry.value;
        }
        addEntry(obj, obj2);
        return null;
    }

    @Override
    public Iterator iterator() {
        AscendingIterator ascendingIterator = new AscendingIterator(this.head, this.tail);
        this.iterators.put(ascendingIterator, Boolean.FALSE);
        return ascendingIterator;
    }

    public Object remove(Object obj) {
        Entry findEntry = findEntry(obj);
        if (findEntry == null) {
            return null;
        }
        this.count--;
        // Iterators are told before unlinking, because they read the removed entry's prev and next
        // to move past it.
        if (!this.iterators.isEmpty()) {
            for (EntryRemovalListener onRemove : (Set<EntryRemovalListener>) this.iterators.keySet()) {
                onRemove.onRemove(findEntry);
            }
        }
        // Relinks the neighbours: removing head makes its next the head, and removing tail makes
        // its prev the tail.
        Entry entry = findEntry.prev;
        Entry entry2 = findEntry.next;
        if (entry == null) {
            this.head = findEntry.next;
        } else {
            entry.next = findEntry.next;
        }
        if (entry2 == null) {
            this.tail = entry;
        } else {
            entry2.prev = entry;
        }
        // Clears the removed entry's own links, so the entry no longer reaches the list.
        findEntry.next = null;
        findEntry.prev = null;
        return findEntry.value;
    }

    public int size() {
        return this.count;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        Iterator it = iterator();
        while (it.hasNext()) {
            sb.append(((Map.Entry) it.next()).toString());
            if (it.hasNext()) {
                sb.append(", ");
            }
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * Key and value are final and setValue throws, so only the prev and next links ever change.
     */
    static class Entry implements Map.Entry {
        Entry next;
        Entry prev;
        final Object key;
        final Object value;

        Entry(Object obj, Object obj2) {
            this.key = obj;
            this.value = obj2;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof Entry)) {
                return false;
            }
            Entry entry = (Entry) obj;
            if (!this.key.equals(entry.key) || !this.value.equals(entry.value)) {
                return false;
            }
            return true;
        }

        @Override
        public Object getKey() {
            return this.key;
        }

        @Override
        public Object getValue() {
            return this.value;
        }

        @Override
        public int hashCode() {
            // Key hash XOR value hash; for example, hashes 5 and 3 give 6. A pair with equal
            // hashes gives 0.
            return this.key.hashCode() ^ this.value.hashCode();
        }

        @Override
        public Object setValue(Object obj) {
            throw new UnsupportedOperationException("An entry modification is not supported");
        }

        @Override
        public String toString() {
            return this.key + "=" + this.value;
        }
    }

    interface EntryRemovalListener {
        void onRemove(Entry entry);
    }

    /**
     * atStart makes the next call return head. When current is removed it steps back to prev, so
     * the following next() lands on the removed entry's old successor. For example, in A,B,C at B,
     * removing B sets current to A, and next() then returns C.
     */
    private class ForwardIterator implements Iterator, EntryRemovalListener {
        private Entry current;
        private boolean atStart;

        ForwardIterator() {
            this.atStart = true;
        }

        @Override
        public void onRemove(Entry entry) {
            if (entry == this.current) {
                this.current = this.current.prev;
                // Removing the head leaves no prev, so the iterator restarts from whatever head is
                // then.
                this.atStart = this.current == null;
            }
        }

        @Override
        public Map.Entry next() {
            if (this.atStart) {
                this.atStart = false;
                this.current = IterableLinkedMap.this.head;
            } else {
                this.current = this.current != null ? this.current.next : null;
            }
            return this.current;
        }

        @Override
        public boolean hasNext() {
            if (this.atStart) {
                return IterableLinkedMap.this.head != null;
            }
            // False at the tail, and also when current is null.
            return this.current != null && this.current.next != null;
        }
    }

    /**
     * Starts at tail and ends at head. advanceEntry follows prev and retreatEntry follows next.
     */
    private static class DescendingIterator extends LinkedIterator {
        DescendingIterator(Entry entry, Entry entry2) {
            super(entry, entry2);
        }

        @Override
        Entry retreatEntry(Entry entry) {
            return entry.next;
        }

        @Override
        Entry advanceEntry(Entry entry) {
            return entry.prev;
        }
    }

    static class AscendingIterator extends LinkedIterator {
        AscendingIterator(Entry entry, Entry entry2) {
            super(entry, entry2);
        }

        @Override
        Entry retreatEntry(Entry entry) {
            return entry.prev;
        }

        @Override
        Entry advanceEntry(Entry entry) {
            return entry.next;
        }
    }

    /**
     * next is the entry the next call returns and end is the last entry to return; both become
     * null once the walk is done.
     */
    private static abstract class LinkedIterator implements Iterator, EntryRemovalListener {
        Entry end;
        Entry next;

        abstract Entry advanceEntry(Entry entry);

        abstract Entry retreatEntry(Entry entry);

        LinkedIterator(Entry entry, Entry entry2) {
            this.end = entry2;
            this.next = entry;
        }

        private Entry computeNext() {
            // Stops after end, and also gives null when end was cleared by a removal.
            if (this.next == this.end || this.end == null) {
                return null;
            }
            return advanceEntry(this.next);
        }

        @Override
        public void onRemove(Entry entry) {
            // Removing the only entry left to return ends the walk; the checks below then see
            // nulls and do nothing.
            if (this.end == entry && entry == this.next) {
                this.next = null;
                this.end = null;
            }
            if (this.end == entry) {
                // A removed end moves one step back toward the start, so the walk stops before it.
                this.end = retreatEntry(this.end);
            }
            if (this.next == entry) {
                // A removed next moves one step on. Because unlinking comes after this call, its
                // links still point at the neighbours: in A,B,C at B with end C, removing B makes
                // next C.
                this.next = computeNext();
            }
        }

        @Override
        public Map.Entry next() {
            Entry entry = this.next;
            this.next = computeNext();
            return entry;
        }

        @Override
        public boolean hasNext() {
            return this.next != null;
        }
    }
}
