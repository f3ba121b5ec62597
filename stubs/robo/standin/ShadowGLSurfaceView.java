// Stand-in: the phone's GL surface. No GL thread runs here: the launcher (Phone) draws each frame
// itself through the renderer that setRenderer gave, and runs the queued events before it.
package standin;

import android.opengl.GLSurfaceView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceView extends org.robolectric.shadows.ShadowSurfaceView {
    static GLSurfaceView.Renderer renderer;
    private static final List<Runnable> queued = new ArrayList<>();

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer given) {
        // Starts no render thread, unlike GLSurfaceView; the renderer is static.
        renderer = given;
    }

    @Implementation
    protected void queueEvent(Runnable event) {
        synchronized (queued) {
            // Waits for runQueued; GLSurfaceView runs it on the GL thread.
            queued.add(event);
        }
    }

    @Implementation protected void onPause() {}
    @Implementation protected void onResume() {}
    @Implementation protected void requestRender() {}

    /** Runs the events queued so far, in order. */
    static void runQueued() {
        List<Runnable> events;
        synchronized (queued) {
            events = new ArrayList<>(queued);
            queued.clear();
        }
        for (Runnable event : events) event.run();
    }
}
