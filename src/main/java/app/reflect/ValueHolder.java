package app.reflect;

import java.io.Serializable;

/**
 * Mutable, serializable holder for one value of any type; toString gives "null" when the value is
 * null.
 */
public final class ValueHolder implements Serializable {
    public Object value;

    @Override
    public String toString() {
        return String.valueOf(this.value);
    }
}
