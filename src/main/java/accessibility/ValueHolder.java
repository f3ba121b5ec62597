/*
 * Immutable wrapper around a single object, set once and returned unchanged.
 */
package accessibility;

public class ValueHolder {
    private final Object value;

    public ValueHolder(Object obj) {
        this.value = obj;
    }

    public Object getValue() {
        return this.value;
    }
}
