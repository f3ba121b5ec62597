/*
 * BoundedPool whose acquire and release run under one private lock, so the duplicate check and the
 * push or pop cannot interleave with other calls through these methods.
 */
package util2;

public class SynchronizedPool extends BoundedPool {
    private final Object lock = new Object();

    public SynchronizedPool(int size) {
        super(size);
    }

    @Override
    public boolean release(Object instance) {
        synchronized (lock) {
            return super.release(instance);
        }
    }

    @Override
    public Object acquire() {
        synchronized (lock) {
            return super.acquire();
        }
    }
}
