/*
 * Eagerly created singleton holding a dirty flag that refresh sets. Several refreshes before the
 * next draw have the same effect as one.
 */
package window;

/**
 * The transform item window. The item list behind it (PlacementRegistry) is reloaded from the
 * server; refresh marks the window to rebuild its rows from that list the next time it draws.
 */
public class TransformItemWindow {
    private static final TransformItemWindow instance = new TransformItemWindow();

    private boolean dirty;

    public static TransformItemWindow getInstance() {
        return instance;
    }

    public void refresh() {
        this.dirty = true;
    }
}
