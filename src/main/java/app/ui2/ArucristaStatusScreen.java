/*
 * A Screen whose onStop does nothing, so stopping it leaves no state to undo.
 */
package app.ui2;

/**
 * The arucrista status screen among the island menu's sub-panels: the release sets and the
 * ignite state that Apostoria holds. The island main screen creates it with its other panels; it
 * holds no resources of its own to release.
 */
public class ArucristaStatusScreen extends Screen {
    @Override
    public void onStop() {
    }
}
