/*
 * Keeps a private copy of the order given to setOrder, and on each prepare checks it against a
 * member count and rebuilds the shared list that getIndices returns. Callers must call prepare
 * first and read the list only when prepare returned true.
 */
package a0;

import java.util.ArrayList;
import java.util.List;

/**
 * The order in which the party list shows its members, as the player arranged it: a list of
 * member indices. prepare accepts it only for a party of the size the order was made for.
 */
public class ListSelection {
    private static int[] order = new int[0];
    private static final List<Integer> indices = new ArrayList<>();

    public static void setOrder(int[] newOrder) {
        // The array is cloned, so later changes to the caller's array do not reach the stored
        // order.
        order = newOrder.clone();
    }

    public static boolean prepare(int count) {
        indices.clear();
        if (order.length != count) {
            return false;
        }
        for (int index : order) {
            // A duplicate or out-of-range index rejects the whole order: {2,0,1} with count 3
            // passes, while {0,0,2} fails and leaves the list empty.
            if (index < 0 || index >= count || indices.contains(index)) {
                indices.clear();
                return false;
            }
            indices.add(index);
        }
        return true;
    }

    public static List<Integer> getIndices() {
        return indices;
    }
}
