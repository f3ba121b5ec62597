package app.linkedmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import java.util.Iterator;
import java.util.Map;

import org.junit.Test;

public class IterableLinkedMapTest {
    private static HashLinkedMap mapOf(String... keys) {
        HashLinkedMap map = new HashLinkedMap();
        for (String key : keys) {
            map.put(key, key.toUpperCase());
        }
        return map;
    }

    @Test
    public void putKeepsTheFirstValueAndPlace() {
        HashLinkedMap map = mapOf("a", "b");
        assertEquals("A", map.put("a", "other"));
        assertEquals(2, map.size());
        assertEquals("[a=A, b=B]", map.toString());
        assertEquals("B", map.remove("b"));
        assertNull(map.remove("b"));
        assertFalse(map.contains("b"));
        assertEquals("a", map.lastEntry().getKey());
    }

    @Test
    public void iteratorsSkipEntriesRemovedWhileTheyWalk() {
        HashLinkedMap map = mapOf("a", "b", "c", "d");
        Iterator ascending = map.iterator();
        Iterator descending = map.descendingIterator();
        assertEquals("a", ((Map.Entry) ascending.next()).getKey());
        assertEquals("d", ((Map.Entry) descending.next()).getKey());
        map.remove("b");
        map.remove("c");
        assertEquals("d", ((Map.Entry) ascending.next()).getKey());
        assertFalse(ascending.hasNext());
        assertEquals("a", ((Map.Entry) descending.next()).getKey());
        assertFalse(descending.hasNext());
    }

    @Test
    public void aForwardIteratorGoesOnFromTheRemovedEntrysSuccessor() {
        HashLinkedMap map = mapOf("a", "b", "c");
        Iterator forward = map.forwardIterator();
        assertEquals("a", ((Map.Entry) forward.next()).getKey());
        map.remove("a");
        assertEquals("b", ((Map.Entry) forward.next()).getKey());
        map.remove("b");
        map.put("d", "D");
        assertEquals("c", ((Map.Entry) forward.next()).getKey());
        assertEquals("d", ((Map.Entry) forward.next()).getKey());
        assertFalse(forward.hasNext());
    }

    @Test
    public void equalMapsHoldTheSamePairsInTheSameOrder() {
        assertEquals(mapOf("a", "b"), mapOf("a", "b"));
        assertEquals(mapOf("a", "b").hashCode(), mapOf("b", "a").hashCode());
        assertNotEquals(mapOf("a", "b"), mapOf("b", "a"));
        assertNotEquals(mapOf("a", "b"), mapOf("a"));
    }
}
