/*
 * Holds one view id copied from R.id; the private constructor keeps the class from being
 * instantiated.
 */
package androidx.lifecycle.runtime;

public final class R$id {
    private R$id() {

    }

    public static final int view_tree_lifecycle_owner =
            R.id.view_tree_lifecycle_owner;
}
