/*
 * Contract for an object pool: acquire hands out a pooled instance, and release offers one back
 * and reports whether it was kept.
 */
package util2;

public interface Pool {
    Object acquire();
    boolean release(Object instance);
}
