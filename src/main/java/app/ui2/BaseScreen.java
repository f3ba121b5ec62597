/*
 * Abstract base for screens that reads the screen size and builds shared drawing resources once,
 * in the constructor. It loads a mirrored background sprite from the ui.zip archive and prepares
 * two gradient polygons with opposite vertical fades. Subclasses supply drawing, layout,
 * touch-based positioning and lifecycle behaviour through the abstract methods.
 */
package app.ui2;

import app.ui.ColorPolygon;
import app.ui.GlTextRenderer;
import app.ui.Sprite;
import geometry.TouchPoint;

abstract class BaseScreen {
    public int offsetX = 0;
    public int offsetY = 0;
    public int screenWidth;
    public int screenHeight;
    public Sprite background;
    public ColorPolygon[] panelStyles;
    public String title;
    public int posX;
    public int posY;
    public int rowHeight;
    public int[] offsets;
    public int[] sizes;
    public int[] margins;
    public int[][] rects;
    public int[][] extraRects;

    abstract void draw();

    abstract int getCount();

    abstract void hide();

    abstract int[] computeLayoutX(TouchPoint paramTouchPoint, int[] paramArrayOfInt);

    abstract int[] computeLayoutY(TouchPoint paramTouchPoint, int[] paramArrayOfInt);

    abstract void releaseResources();

    abstract void reset();

    abstract void setMode(int paramInt);

    abstract void update();

    /**
     * The screen size is read only here, so a later change in size is not picked up by an existing
     * instance.
     */
    public BaseScreen() {
        this.screenWidth = GlTextRenderer.getScreenWidth();
        this.screenHeight = GlTextRenderer.getScreenHeight();
        this.background = new Sprite();
        this.background.loadFromZip("ui.zip", "ui/icon/back.dat");
        this.background.setMirrored(true);
        // The two styles are vertical mirrors: index 0 gets 32 as the first color argument on its
        // top corners and 255 on its bottom corners, and index 1 has them the other way round.
        this.panelStyles = new ColorPolygon[2];
        this.panelStyles[0] = new ColorPolygon(0, 0, 0, 0);
        this.panelStyles[1] = new ColorPolygon(0, 0, 0, 0);
        this.panelStyles[0].setTopLeftColor(32, 0, 0, 0);
        this.panelStyles[0].setTopRightColor(32, 0, 0, 0);
        this.panelStyles[0].setBottomLeftColor(255, 0, 0, 0);
        this.panelStyles[0].setBottomRightColor(255, 0, 0, 0);
        this.panelStyles[1].setTopLeftColor(255, 0, 0, 0);
        this.panelStyles[1].setTopRightColor(255, 0, 0, 0);
        this.panelStyles[1].setBottomLeftColor(32, 0, 0, 0);
        this.panelStyles[1].setBottomRightColor(32, 0, 0, 0);
        // These arrays get fixed lengths here, while rects and extraRects stay null until a
        // subclass assigns them.
        this.offsets = new int[2];
        this.sizes = new int[4];
        this.margins = new int[4];
    }
}
