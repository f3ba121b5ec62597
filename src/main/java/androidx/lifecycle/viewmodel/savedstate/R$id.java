/*
 * Holds two view ids copied from R.id, for the view-tree owners of the ViewModel store and the
 * saved-state registry.
 */
package androidx.lifecycle.viewmodel.savedstate;

public final class R$id {
    private R$id() {

    }

    public static final int view_tree_view_model_store_owner =
            R.id.view_tree_view_model_store_owner;

    public static final int view_tree_saved_state_registry_owner =
            R.id.view_tree_saved_state_registry_owner;
}
