/*
 * Owners set the rectangle and the text, then call update with the font size once a frame and one
 * of the draw forms after it. update advances the offset by one pixel a frame after a 60-frame
 * hold, and both draws shift the text left by the offset inside a viewport cut to the rectangle.
 * New text, or text that fits, puts the offset and the hold back to the start; the yes/no aliases
 * all ask the one width test.
 */
package app.ui2;

import app.ui.GlTextRenderer;

/**
 * A one-line label for a name too long for its part: drawn inside the part's rectangle and
 * scrolled sideways a little each frame, starting again once the whole text has passed.
 */
public class ItemDragIcon {
    // Pixels moved a frame, and the pause (in frames) before a pass starts.
    private static final int STEP = 1;
    private static final int HOLD_FRAMES = 60;

    private int[] bounds = new int[4];
    private String text = "";
    private int offset;
    private int hold = HOLD_FRAMES;

    // The part rectangle {left, top, right, bottom} in screen coordinates.
    public void setBounds(int[] rect) {
        // The array is kept as given, so changes the owner makes to it later move the label too.
        this.bounds = rect;
    }

    public void setPosition(int[] rect) {
        setBounds(rect);
    }

    public void setText(String text) {
        if (text == null) {
            text = "";
        }
        // Setting the same text again keeps the scroll going; only a different string restarts it.
        if (!text.equals(this.text)) {
            this.text = text;
            clear();
        }
    }

    public void setLabel(String text) {
        setText(text);
    }

    public void clear() {
        this.offset = 0;
        this.hold = HOLD_FRAMES;
    }

    // Whether the text, at the given font size, is wider than the part.
    private boolean isTooWide(int fontSize) {
        if (fontSize > 0) {
            // A size of 0 or less keeps whatever font size the renderer last had.
            GlTextRenderer.setFontSize(fontSize);
        }
        return GlTextRenderer.measureTextWidth(this.text) > (float) (this.bounds[2] - this.bounds[0]);
    }

    public boolean needsScroll(int fontSize) {
        return isTooWide(fontSize);
    }

    public boolean isScrolling(int fontSize) {
        return isTooWide(fontSize);
    }

    public boolean exceedsWidth(int fontSize) {
        return isTooWide(fontSize);
    }

    public boolean isHit(int fontSize) {
        return isTooWide(fontSize);
    }

    public boolean fits(int fontSize) {
        return !isTooWide(fontSize);
    }

    public boolean fitsWidth(int fontSize) {
        return !isTooWide(fontSize);
    }

    // Moves the text on by one frame; text that fits stays still.
    public void update(int fontSize) {
        if (!isTooWide(fontSize)) {
            clear();
            return;
        }
        if (this.hold > 0) {
            this.hold--;
            return;
        }
        this.offset += STEP;
        // Starts over once the offset passes the whole text width; e.g. a 200-pixel text in a
        // 150-pixel part waits 60 frames, then scrolls 201 frames before it resets.
        if (this.offset > GlTextRenderer.measureTextWidth(this.text)) {
            clear();
        }
    }

    // Draws the text clipped to the part rectangle.
    public void draw() {
        int width = this.bounds[2] - this.bounds[0];
        int height = this.bounds[3] - this.bounds[1];
        // The viewport's y counts from the screen bottom, so the part's bottom edge is flipped;
        // e.g. bottom 300 on an 800-high screen gives 500.
        int bottom = GlTextRenderer.getScreenHeight() - this.bounds[3];
        GlTextRenderer.setupViewportRect(new int[]{this.bounds[0], bottom, width, height});
        GlTextRenderer.drawText(this.text, -this.offset, 0);
        GlTextRenderer.refreshLayout();
    }

    public void drawScrolling() {
        draw();
    }

    // Draws a row of a list: the rectangle moves down by rowY and is clipped to the list's
    // viewport clip {x, y from the bottom, width, height}.
    public void draw(int[] clip, int rowY) {
        int width = this.bounds[2] - this.bounds[0];
        int height = this.bounds[3] - this.bounds[1];
        // top is the clip's top edge in top-down pixels; the row's bottom is offset by it and by
        // rowY before being flipped back to a bottom-up y.
        int top = GlTextRenderer.getScreenHeight() - clip[1] - clip[3];
        int bottom = GlTextRenderer.getScreenHeight() - (top + this.bounds[3] + rowY);
        GlTextRenderer.setupViewportRect(new int[]{this.bounds[0], bottom, width, height});
        GlTextRenderer.drawText(this.text, -this.offset, 0);
        GlTextRenderer.refreshLayout();
    }
}
