package app.ui;

import com.galnenia.iruna_alpha.Native.NativeUImanager;

import java.util.Iterator;
import java.util.Vector;

/**
 * Builds up to ten coloured rectangles from the parts named line_0 to line_9 in a native part file
 * and draws them in that order. loadLines must run before drawing, and each reload replaces the
 * previous set.
 */
public class PolygonList {
    private Vector polygons = new Vector();

    public void drawAll() {
        Iterator it = this.polygons.iterator();
        while (it.hasNext()) {
            ((ColorPolygon) it.next()).draw();
        }
    }

    public void draw() {
        drawAll();
    }

    /**
     * One polygon serves as every shadow. It is moved 2 pixels right and down of each entry and
     * drawn just before it, so the entry covers part of it. The shadow uses colour -16777216 and
     * depth 0.
     */
    public void drawShadows() {
        ColorPolygon shadow = new ColorPolygon(0, 0, 0, 0);
        shadow.setColors(-16777216, -16777216, -16777216, -16777216);
        Iterator it = this.polygons.iterator();
        while (it.hasNext()) {
            ColorPolygon entry = (ColorPolygon) it.next();
            shadow.setPosition(entry.getX() + 2, entry.getY() + 2);
            shadow.setSize(entry.getWidth(), entry.getHeight());
            shadow.draw();
            entry.draw();
        }
    }

    public void setup(String partFile, int alpha, int red, int green, int blue) {
        loadLines(partFile, alpha, red, green, blue);
    }

    public void loadLines(String partFile, int alpha, int red, int green, int blue) {
        this.polygons.clear();
        for (int i = 0; i < 10; i++) {
            int[] pos = NativeUImanager.getPartsPosition(partFile, "line_" + i);
            // An all-zero rectangle means the part is absent, so it is skipped. Otherwise the four
            // values are read as left, top, right and bottom, so [10, 20, 110, 24] gives a 100 by
            // 4 rectangle at (10, 20).
            if (pos[0] != 0 || pos[1] != 0 || pos[2] != 0 || pos[3] != 0) {
                ColorPolygon polygon = new ColorPolygon(pos[0], pos[1], pos[2] - pos[0], pos[3] - pos[1]);
                polygon.setTopRightColor(alpha, red, green, blue);
                polygon.setTopLeftColor(alpha, red, green, blue);
                polygon.setBottomRightColor(alpha, red, green, blue);
                polygon.setBottomLeftColor(alpha, red, green, blue);
                this.polygons.add(polygon);
            }
        }
    }
}
