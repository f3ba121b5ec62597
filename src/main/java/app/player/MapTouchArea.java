/*
 * Wraps one HitSprite in a lazily created singleton. update copies the keypad's current minimap
 * square into the sprite, and contains then tests a touch point against it, so update must run
 * before contains to reflect a layout change. drawLabel draws the sprite in the HUD pass, while
 * draw does nothing.
 */
package app.player;

import app.ui.HitSprite;
import app.ui2.VirtualKeypad;
import geometry.TouchPoint;

/**
 * The minimap as a tap target (with GameConfig.mapTouchEnabled): the square that VirtualKeypad
 * reads from the keypad layout (minimapPos, minimapSize). The field scene opens the map screen
 * (menu 46) when a tap falls in it. The minimap and its texts are drawn by MapManager.
 */
public class MapTouchArea {
    private static MapTouchArea instance;

    private HitSprite area;

    public static MapTouchArea getInstance() {
        if (instance == null) {
            instance = new MapTouchArea();
        }
        return instance;
    }

    private MapTouchArea() {
        this.area = new HitSprite();
    }

    /** Follows the minimap square wherever the keypad layout puts it. */
    public void update() {
        // Width and height both come from minimapSize, so the area is always square.
        this.area.setSize(VirtualKeypad.minimapSize, VirtualKeypad.minimapSize);
        this.area.setOffset(VirtualKeypad.minimapPos[0], VirtualKeypad.minimapPos[1]);
        this.area.update();
    }

    public boolean contains(TouchPoint point) {
        return this.area.containsPoint(point);
    }

    // The world pass: the area has no model of its own in the field.
    public void draw() {
    }

    // The HUD pass: drawn as the keypad draws its touch areas.
    public void drawLabel() {
        this.area.draw();
    }
}
