/*
 * Fixed-capacity stack of reusable objects: release pushes an instance if there is room, and
 * acquire pops the most recently released one, or returns null when the pool is empty.
 */
package util2;

public class BoundedPool implements Pool {
    private final Object[] items;
    private int size;

    public BoundedPool(int size) {
        if (size <= 0)
            throw new IllegalArgumentException(
                "The max pool size must be > 0");

        items = new Object[size];
    }

    private boolean isPooled(Object instance) {
        Object[] items = this.items;
        for (int i = 0, n = size; i < n; i++) {
            if (items[i] == instance)
                return true;
        }
        return false;
    }

    @Override
    public boolean release(Object instance) {
        // The duplicate check is a linear identity scan; when the pool is full, release returns
        // false and keeps no reference.
        if (isPooled(instance))
            throw new IllegalStateException("Already in the pool!");

        if (size < items.length) {
            items[size++] = instance;
            return true;
        }

        return false;
    }

    @Override
    public Object acquire() {
        if (size > 0) {
            final int removeIndex = size - 1;
            final Object[] items = this.items;
            Object instance = items[removeIndex];
            // Clears the slot so the pool holds no reference to an object it has handed out.
            items[removeIndex] = null;
            size--;
            return instance;
        }
        return null;
    }
}
