/*
 * Maps alternative method names onto SkillData calls, often two names per call, and converts
 * SelectMode values to TouchMode by name. It keeps no state of its own; every result comes from
 * SkillData.
 */
package app.ui2;

// The scrolling list that the menus name ScrollPanel: the touch, inertia and scroll bar work is
// SkillData's; this adds the other names its callers reach it by.
public class ScrollPanel extends SkillData {

    // The selection modes some screens hand to setup; each stands for the TouchMode of its name.
    public enum SelectMode {
        TOUCH_NONE, TOUCH_DOWN, TOUCH_UP
    }

    private static TouchMode toTouchMode(SelectMode mode) {
        // valueOf matches by constant name, so each SelectMode constant needs a TouchMode constant
        // spelled the same, or this throws IllegalArgumentException.
        return TouchMode.valueOf(mode.name());
    }

    public void setup(int visibleCount, SelectMode mode) {
        setup(visibleCount, toTouchMode(mode));
    }

    public void setSelectMode(int visibleCount, SelectMode mode) {
        // Despite its name, this reruns the full setup with the row count, not just the mode.
        setup(visibleCount, toTouchMode(mode));
    }




    public void setup(String touchPanel, String touchPart, String track, String item, String barTrack, String barThumb, String barTouch) {
        // The parts go in the order setParts takes them; swapping two of these same-typed String
        // arguments compiles but wires the wrong part.
        setParts(touchPanel, touchPart, track, item, barTrack, barThumb, barTouch);
    }


    // Touch handling of a frame, for the given number of rows.
    public void handleTouch(int itemCount) {
        handleTouchFull(itemCount);
    }

    public void updateTouch(int itemCount) {
        handleTouchFull(itemCount);
    }


    // Scroll movement of a frame, for the given number of rows.
    public void update(int itemCount) {
        onItemCountChanged(itemCount);
    }

    public void updateItemCount(int itemCount) {
        onItemCountChanged(itemCount);
    }

    // Re-reads the list's rectangle from the panel's frame on display.
    public void update() {
        updatePartRect();
    }

    public boolean isTapped() {
        return isChanged();
    }



    public int getRowHeight() {
        return getItemSize();
    }



    // The first row that shows at the current scroll offset.





    // The list's rectangle as a GL viewport: x, y from the bottom, width, height.
    public int[] getViewport() {
        return getViewBounds();
    }


    public int[] getViewRect() {
        return getViewBounds();
    }


    // The list's top left corner in screen coordinates.
    public int[] getViewportOrigin() {
        // Copies the first two bound entries into a new array, so callers can change the result
        // without touching the bounds array.
        int[] bounds = getPartBounds();
        return new int[]{bounds[0], bounds[1]};
    }

    // Where the finger went down, in screen coordinates.
    public int[] getTouchPosition() {
        return getDownPosition();
    }

}
