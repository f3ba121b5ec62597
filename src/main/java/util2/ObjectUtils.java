/*
 * Null-tolerant equality and varargs hashing helpers that delegate to java.util.Objects.
 */
package util2;

import java.util.Objects;

public abstract class ObjectUtils {
    public static boolean equal(Object o1, Object o2) {
        return Objects.equals(o1, o2);
    }

    public static int hash(Object... objs) {
        return Objects.hash(objs);
    }
}
