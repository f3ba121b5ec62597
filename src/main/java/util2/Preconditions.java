/*
 * Null checks that return the argument unchanged so they can be used inline.
 */
package util2;

public abstract class Preconditions {
    public static Object requireNonNull(Object obj) {
        if (obj == null)
            throw new NullPointerException();
        return obj;
    }

    public static Object requireNonNull(Object obj, Object msg) {
        // The message goes through String.valueOf, so a null msg gives the message "null".
        if (obj == null)
            throw new NullPointerException(String.valueOf(msg));
        return obj;
    }
}
