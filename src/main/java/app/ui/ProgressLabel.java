/*
 * Draws a labelled gauge from two polygons built on the same screen rectangle, scaled from layout
 * coordinates by the screen info's scale factors. The full-width polygon is drawn first. The
 * second polygon, sized by updateBar to value / max of that width, is drawn over it, and an
 * optional caption is centred on the whole gauge. setValue only clamps and stores, so the drawn
 * width changes only on the next updateBar call.
 */
package app.ui;

import android.util.SparseArray;

public class ProgressLabel {
    private ColorPolygon background;
    private int barHeight;
    private int barWidth;
    private ColorPolygon bar;
    SparseArray children = null;
    private int max;
    private int minValue;
    private int offsetX;
    private int offsetY;
    private boolean shown;
    private boolean showValue;
    private String text;
    private int textColor;
    private int textSize;
    private int value;
    private int x;
    private int y;

    public ProgressLabel(int x, int y, int width, int height, int value, int max) {
        this.text = "";
        this.textColor = -1;
        this.textSize = 12;
        this.shown = false;
        this.x = x;
        this.y = y;
        this.offsetX = 0;
        this.offsetY = 0;
        int posX = (int) (x * GlTextRenderer.getScreenInfo().getScaleX());
        int posY = (int) (y * GlTextRenderer.getScreenInfo().getScaleY());
        this.value = value;
        this.max = max;
        this.minValue = 0;
        this.showValue = false;
        int barWidth = (int) (width * GlTextRenderer.getScreenInfo().getScaleX());
        int barHeight = (int) (height * GlTextRenderer.getScreenInfo().getScaleY());
        this.background = new ColorPolygon(posX, posY, barWidth, barHeight);
        // The top two corners are -5592576 and the bottom two are -987036, giving a gradient from
        // top to bottom.
        this.background.setColors(-5592576, -5592576, -987036, -987036);
        this.bar = new ColorPolygon(posX, posY, barWidth, barHeight);
        this.bar.setColors(-16777216, -16777216, -16777216, -16777216);
        // For example, width 200 at scale 1 with value 30 and max 120 gives an overlay 200 * 30 /
        // 120 = 50 wide.
        updateBar();
    }

    public void draw() {
        this.bar.draw();
        this.background.draw();
        if (this.text.length() > 0) {
            // The text size is scaled by the horizontal factor only, and the vertical centring
            // below uses the same scaled size.
            GlTextRenderer.setFontSize((int) (this.textSize * GlTextRenderer.getScreenInfo().getScaleX()));
            GlTextRenderer.setTextColor(this.textColor);
            // With showValue on, the value is appended in brackets, as in "HP(30)". The y is
            // raised by half the scaled text size so the line sits centred on the gauge.
            GlTextRenderer.drawTextCentered(this.showValue ? this.text + "(" + this.value + ")" : this.text, this.bar.getX() + (this.bar.getWidth() / 2), (int) ((this.bar.getY() + (this.bar.getHeight() / 2)) - ((this.textSize * GlTextRenderer.getScreenInfo().getScaleX()) / 2.0f)));
        }
        if (this.children != null && this.children.size() > 0) {
            java.util.Objects.requireNonNull(this.children.valueAt(0));
            throw null;
        }
    }

    // the name DialogItemScreen calls draw by
    public void 描画() {
        draw();
    }

    public void updateBar() {
        // Reads the full polygon's width, which stays at its constructed size, so repeated calls
        // do not compound. The float cast prevents integer division from truncating the fraction.
        this.barWidth = (int) (this.bar.getWidth() * ((float) this.value / this.max));
        this.barHeight = this.bar.getHeight();
        this.background.setSize(this.barWidth, this.barHeight);
    }

    /**
     * Returns the scaled screen position, not the layout coordinates stored in x.
     */
    public int getX() {
        return this.bar.getX();
    }

    public int getY() {
        return this.bar.getY();
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
        // Offsets are added before scaling. Both polygons move together and keep their sizes.
        int posX = (int) ((this.x + this.offsetX) * GlTextRenderer.getScreenInfo().getScaleX());
        int posY = (int) ((this.y + this.offsetY) * GlTextRenderer.getScreenInfo().getScaleY());
        this.background.setPosition(posX, posY);
        this.bar.setPosition(posX, posY);
        if (this.children != null && this.children.size() > 0) {
            java.util.Objects.requireNonNull(this.children.valueAt(0));
            throw null;
        }
    }

    public void setBarColors(int topLeft, int topRight, int bottomRight, int bottomLeft) {
        this.bar.setColors(topLeft, topRight, bottomRight, bottomLeft);
    }

    /**
     * Clamps to max first and to minValue second, so if minValue were above max the result would
     * be minValue.
     */
    public void setValue(int value) {
        this.value = value;
        if (this.value > this.max) {
            this.value = this.max;
        }
        if (this.minValue > this.value) {
            this.value = this.minValue;
        }
    }
}
