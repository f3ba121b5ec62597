/*
 * Checks BoundedPool through the Pool interface. The pool hands objects back last in, first out,
 * refuses releases past its size, throws on a second release of the same object and rejects a size
 * of zero.
 */
package util2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BoundedPoolTest {
    @Test
    public void reusesTheLastReleasedObjectAndRefusesPastItsSize() {
        Pool pool = new BoundedPool(2);
        Object first = new Object();
        Object second = new Object();
        assertTrue(pool.release(first));
        assertTrue(pool.release(second));
        // With size 2 the third release returns false and the object is not kept, so the acquires
        // below give second, then first, then null.
        assertFalse(pool.release(new Object()));
        assertSame(second, pool.acquire());
        assertSame(first, pool.acquire());
        assertNull(pool.acquire());
    }

    @Test(expected = IllegalStateException.class)
    public void refusesAnObjectThatIsAlreadyPooled() {
        Pool pool = new BoundedPool(3);
        Object item = "item";
        pool.release(item);
        pool.release(item);
    }

    @Test(expected = IllegalArgumentException.class)
    public void refusesANonPositiveSize() {
        new BoundedPool(0);
    }
}
