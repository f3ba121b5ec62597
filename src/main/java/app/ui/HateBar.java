/*
 * Holds a current value and a target, both clamped to 0..max, and a ColorPolygon sized from the
 * value. setTarget only moves the goal, and update steps the value toward it and resizes the fill;
 * setValue jumps at once, but the width changes only at the next update.
 */
package app.ui;

/**
 * One threat bar of the party list ("hate_ber0" to "hate_ber2" of /ui/partylist.dat): the part's
 * rectangle filled in the member's colour up to value / max. The value eases toward the target
 * set by StatusPanel on each update; show draws the bar, clear and hide empty it.
 */
public class HateBar {
    private final int[] rect;
    private final int max;
    private int value;
    private int target;
    private final ColorPolygon fill;

    /**
     * rect is read as left, top, right and bottom, and the fill starts at the left edge with width
     * 0.
     */
    public HateBar(int[] rect, int max, int index) {
        this.rect = rect;
        this.max = max;
        this.value = 0;
        this.target = 0;
        this.fill = new ColorPolygon(rect[0], rect[1], 0, rect[3] - rect[1]);
        this.fill.setAllColors(-1);
    }

    public void setTarget(int target) {
        this.target = Math.max(0, Math.min(this.max, target));
    }

    public void setValue(int value) {
        this.value = Math.max(0, Math.min(this.max, value));
    }

    public int getValue() {
        return this.value;
    }

    // moves an eighth of the way to the target, at least one step
    public void update() {
        int diff = this.target - this.value;
        if (diff != 0) {
            // A diff of 100 moves 12, and a diff of 5 moves 1 because 5/8 is 0; the step never
            // passes the target.
            int step = diff / 8;
            if (step == 0) {
                step = diff > 0 ? 1 : -1;
            }
            this.value += step;
        }
        // A 200-pixel rect with value 50 of max 100 gives 100 pixels; the long keeps the product
        // from overflowing.
        this.fill.setSize((int) ((long) (this.rect[2] - this.rect[0]) * this.value / this.max), this.rect[3] - this.rect[1]);
    }

    public void setColor(int color) {
        this.fill.setAllColors(color);
    }

    public void show() {
        this.fill.draw();
    }

    // an emptied bar shows nothing until the next update sizes it again
    public void clear() {
        this.fill.setSize(0, this.rect[3] - this.rect[1]);
    }

    public void hide() {
        clear();
    }
}
