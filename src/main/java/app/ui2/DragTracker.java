/*
 * Tracks one finger over a UI part and reports how far it moved since the previous call. It has
 * two independent input paths: getDragDelta reads NativeUImanager's part-level touch list, and
 * getMoveDelta polls raw TouchInput pointer slots and hit-tests them against the cached part
 * bounds. Both paths read and write activeIndex and lastPoint. update must run once per frame so
 * the finger is dropped when its pointer reports NON or UP, and so holdTime grows while a finger
 * is held.
 */
package app.ui2;

import app.config.FrameTimer;
import geometry.TouchPoint;
import app.input.TouchInput;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

public class DragTracker {
    /**
     * When true, getMoveDelta keeps following the finger after it leaves partBounds instead of
     * releasing it.
     */
    private boolean sticky;
    private String partName;
    /**
     * Left, top, right, bottom of the tracked part, fetched once by setPart and not refreshed
     * afterwards.
     */
    private int[] partBounds;
    private String touchPartName;
    /**
     * -1 means no finger is tracked; otherwise it is a TouchInput slot (getMoveDelta) or a
     * touch-list pair index (getDragDelta).
     */
    private int activeIndex;
    private float[] lastPoint;
    private double holdTime;

    public DragTracker() {
        this.lastPoint = new float[2];
        this.activeIndex = -1;
        this.sticky = false;
        this.partName = "";
        this.touchPartName = "";
        this.partBounds = new int[4];
        this.holdTime = 0.0;
    }
    /**
     * The comparisons are strict, so a point lying exactly on an edge counts as outside.
     */
    private boolean contains(float x, float y) {
        int[] bounds = this.partBounds;
        return (float)bounds[0] < x && x < (float)bounds[2] && (float)bounds[1] < y && y < (float)bounds[3];
    }

    public void setPart(String partName, String touchPartName) {
        this.partName = partName;
        this.touchPartName = touchPartName;
        this.partBounds = NativeUImanager.getPartsPosition((String)partName, (String)touchPartName);
        this.sticky = false;
    }

    public void setPartSticky(String partName, String touchPartName) {
        this.setPart(partName, touchPartName);
        this.sticky = true;
    }

    /**
     * The frame in which the finger lifts still adds its frame delta to holdTime; the reset to
     * zero happens on the next call.
     */
    public void update() {
        if (this.activeIndex != -1) {
            if (TouchInput.getAction(this.activeIndex) == TouchInput.TouchAction.NON || TouchInput.getAction(this.activeIndex) == TouchInput.TouchAction.UP) {
                this.activeIndex = -1;
            }
            this.holdTime += FrameTimer.getFrameDelta();
        } else {
            this.holdTime = 0.0;
        }
    }

    public boolean isActive() {
        return this.activeIndex != -1;
    }

    public String getTouchPartName() {
        return this.touchPartName;
    }

    public double getHoldTime() {
        return this.holdTime;
    }

    public TouchPoint getTouchPoint() {
        return TouchInput.getPoint(this.activeIndex);
    }

    /**
     * Walks the name/action pairs produced by updateTouchParts, two entries per touch, and returns
     * whole-pixel movement of the tracked entry since the last call.
     */
    public int[] getDragDelta() {
        int[] delta = new int[]{0, 0};
        int fingerCount = NativeUImanager.updateTouchParts((String)this.partName);
        for (int i = 0; i < fingerCount; i += 2) {
            String name = NativeUImanager.touchNames[i];
            String action = NativeUImanager.touchNames[i + 1];
            if (action.equals("DOWN")) {
                // Only the first DOWN on touchPartName is latched, and only while nothing is
                // tracked; the break means the latching frame reports (0, 0).
                if (!name.equals(this.touchPartName) || this.activeIndex != -1) continue;
                this.lastPoint[0] = NativeUImanager.touchPositions[0];
                this.lastPoint[1] = NativeUImanager.touchPositions[1];
                this.activeIndex = i;
                break;
            }
            if (!NativeUImanager.touchNames[i + 1].equals("MOVE")) continue;
            if (i == this.activeIndex) {
                for (int k = 0; k < 2; ++k) {
                    int[] touch = new int[]{NativeUImanager.touchPositions[0], NativeUImanager.touchPositions[1]};
                    // An axis updates lastPoint only when it actually changed; for example, last
                    // (100, 200) and touch (100, 212) give a delta of (0, 12).
                    if ((float)touch[k] - this.lastPoint[k] > 0.0f || (float)touch[k] - this.lastPoint[k] < 0.0f) {
                        delta[k] = (int)((float)touch[k] - this.lastPoint[k]);
                        this.lastPoint[k] = touch[k];
                    }
                }
                break;
            }
            // A MOVE on the target part from an untracked entry is adopted as the active entry
            // without reporting movement, and the scan continues.
            if (!name.equals(this.touchPartName)) continue;
            this.lastPoint[0] = NativeUImanager.touchPositions[0];
            this.lastPoint[1] = NativeUImanager.touchPositions[1];
            this.activeIndex = i;
        }
        return delta;
    }

    /**
     * Returns float movement of the tracked pointer; the frame that picks up a new finger always
     * returns (0, 0).
     */
    public float[] getMoveDelta() {
        float[] delta = new float[]{0.0f, 0.0f};
        if (this.activeIndex == -1) {
            // Scans 15 pointer slots, and the first DOWN that lands inside partBounds wins.
            for (int i = 0; i < 15; ++i) {
                if (TouchInput.getAction(i) != TouchInput.TouchAction.DOWN) continue;
                TouchPoint touch = TouchInput.getPoint(i);
                if (!this.contains(touch.x, touch.y)) continue;
                this.lastPoint[0] = touch.x;
                this.lastPoint[1] = touch.y;
                this.activeIndex = i;
                break;
            }
        } else if (TouchInput.getAction(this.activeIndex) == TouchInput.TouchAction.MOVE) {
            TouchPoint touch = TouchInput.getPoint(this.activeIndex);
            // A non-sticky tracker releases the finger as soon as it slides outside the part, and
            // that frame reports no movement.
            if (this.sticky || this.contains(touch.x, touch.y)) {
                float[] pos = new float[]{touch.x, touch.y};
                for (int k = 0; k < 2; ++k) {
                    delta[k] = pos[k] - this.lastPoint[k];
                    this.lastPoint[k] = pos[k];
                }
            } else {
                this.activeIndex = -1;
            }
        }
        return delta;
    }
}
