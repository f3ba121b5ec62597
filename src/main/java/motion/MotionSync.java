package motion;

/**
 * Frame-wide motion switch: while a snap is requested, moving characters jump straight to their
 * move target instead of walking there (for example after a map warp).
 */
public class MotionSync {
    private static final MotionSync instance = new MotionSync();

    private boolean snapRequested;

    public static MotionSync getInstance() {
        return instance;
    }

    public boolean isSnapRequested() {
        return this.snapRequested;
    }

    public void setSnapRequested(boolean snapRequested) {
        this.snapRequested = snapRequested;
    }
}
