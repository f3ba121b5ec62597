/*
 * Holds an axis-aligned rectangle with one ARGB colour per corner and passes it to the native
 * drawing layer on each draw call. Position, size, depth, corner colours and visibility are plain
 * fields that the setters overwrite. The draw methods read those fields, plus the current screen
 * size from GlTextRenderer, at call time, so any change shows on the next draw. Corner colours sit
 * in a four-slot array ordered top-left, top-right, bottom-left, bottom-right, and every draw path
 * reads all four slots.
 */
package app.ui;

import com.galnenia.iruna_alpha.Native.NativeGraphics;

public class ColorPolygon {
    protected boolean alphaTest;
    protected int[] colors;
    protected int depth;
    protected int height;
    protected int width;
    protected int x;
    protected int y;
    protected boolean visible;

    /**
     * Fields are zeroed first and then set through the setters. All four corners start at -1,
     * which has every bit set, so each ARGB channel is 255.
     */
    public ColorPolygon(int x, int y, int width, int height) {
        this.x = 0;
        this.y = 0;
        this.width = 0;
        this.height = 0;
        this.depth = 0;
        this.visible = true;
        this.alphaTest = false;
        setPosition(x, y);
        setSize(width, height);
        setColors(-1, -1, -1, -1);
    }

    public void update() {
    }

    public void draw() {
        if (this.visible) {
            NativeGraphics.DrawColorPolygon(this.x, this.y, GlTextRenderer.getScreenWidth(), GlTextRenderer.getScreenHeight(), this.depth, this.colors[0], this.colors[1], this.colors[2], this.colors[3], this.width, this.height, this.alphaTest);
        }
    }

    public void drawNoAlphaTest() {
        if (this.visible) {
            NativeGraphics.DrawColorPolygonNoAlphaTest(this.x, this.y, GlTextRenderer.getScreenWidth(), GlTextRenderer.getScreenHeight(), this.depth, this.colors[0], this.colors[1], this.colors[2], this.colors[3], this.width, this.height, this.alphaTest);
        }
    }

    /**
     * The offsets apply to this call only; the stored position is not changed.
     */
    public void drawAt(int offsetX, int offsetY) {
        if (this.visible) {
            NativeGraphics.DrawColorPolygon(this.x + offsetX, this.y + offsetY, GlTextRenderer.getScreenWidth(), GlTextRenderer.getScreenHeight(), this.depth, this.colors[0], this.colors[1], this.colors[2], this.colors[3], this.width, this.height, this.alphaTest);
        }
    }

    /**
     * Returns the live array, so writes through it change what the next draw uses.
     */
    public int[] getColors() {
        return this.colors;
    }

    public int getHeight() {
        return this.height;
    }

    public int getX() {
        return this.x;
    }

    public int getY() {
        return this.y;
    }

    public int getWidth() {
        return this.width;
    }

    public void setAllColors(int color) {
        this.colors = new int[]{color, color, color, color};
    }

    public void setColors(int topLeft, int topRight, int bottomLeft, int bottomRight) {
        this.colors = new int[]{topLeft, topRight, bottomLeft, bottomRight};
    }

    /**
     * Keeps the caller's array itself rather than a copy. It needs at least four entries because
     * draw reads indexes 0 to 3, and the per-corner setters then write into that same array.
     */
    public void setColorArray(int[] colors) {
        this.colors = colors;
    }

    /**
     * Each channel is masked to 8 bits before shifting, so out-of-range inputs wrap. For example,
     * (255, 255, 0, 0) packs to 0xFFFF0000, which is -65536 as an int.
     */
    public void setTopRightColor(int alpha, int red, int green, int blue) {
        this.colors[1] = ((alpha & 255) << 24) + ((red & 255) << 16) + ((green & 255) << 8) + (blue & 255);
    }

    public void setTopLeftColor(int alpha, int red, int green, int blue) {
        this.colors[0] = ((alpha & 255) << 24) + ((red & 255) << 16) + ((green & 255) << 8) + (blue & 255);
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setBottomRightColor(int alpha, int red, int green, int blue) {
        this.colors[3] = ((alpha & 255) << 24) + ((red & 255) << 16) + ((green & 255) << 8) + (blue & 255);
    }

    public void setBottomLeftColor(int alpha, int red, int green, int blue) {
        this.colors[2] = ((alpha & 255) << 24) + ((red & 255) << 16) + ((green & 255) << 8) + (blue & 255);
    }

    /**
     * Passed straight to the native draw call with every draw.
     */
    public void setDepth(int depth) {
        this.depth = depth;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setVisible(boolean flag) {
        this.visible = flag;
    }

    // Other names the menus use for the members above.
    public void setColor(int color) {
        setAllColors(color);
    }

    public void setOffset(int x, int y) {
        setPosition(x, y);
    }

    // Nothing native is held for a polygon, so releasing it only stops it from drawing.
    public void release() {
        this.visible = false;
    }
}
