/*
 * Immutable holder for two objects, compared member by member with null-tolerant equality.
 */
package util2;

public class Pair2 {
    public final Object first;
    public final Object second;

    public Pair2(Object a, Object b) {
        this.first = a;
        this.second = b;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Pair2))
            return false;
        Pair2 p = (Pair2)o;
        return
        ObjectUtils.equal(p.first, first) &&
        ObjectUtils.equal(p.second, second);
    }

    @Override
    public int hashCode() {
        // XOR of the two hashes, so (a, b) and (b, a) hash the same, and a pair of equal members
        // hashes to 0; null members count as 0.
        return (first == null ? 0 : first.hashCode()) ^
               (second == null ? 0 : second.hashCode());
    }

    @Override
    public String toString() {
        return "Pair{" + first + " " + second + "}";
    }
}
