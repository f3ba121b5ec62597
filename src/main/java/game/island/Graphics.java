/*
 * Checks positions against the house floor mask held in IslandManager's primary image, and clears
 * the message bar when another screen takes over.
 */
package game.island;

import app.island.MessageBar;
import geometry.Vector3;

/**
 * The house floor as the house screen sees it: IslandLandLoader marks every cell of the house
 * rectangle, one cell beyond each edge, in the override map of the house ground, and objects
 * inside the house may only stand on marked cells.
 */
public class Graphics {

    /** 1 on a cell of the house floor, 0 outside it. */
    public int getCellAt(float x, float z) {
        // The override value is truncated to int, so a value between 0 and 1 counts as 0, outside
        // the floor.
        return (int) app.island.IslandManager.getInstance().getPrimaryImage().getOverride(x, z);
    }

    public boolean isValidPosition(Vector3 pos) {
        // Only x and z are looked up; the height of pos plays no part.
        return getCellAt(pos.x, pos.z) != 0;
    }

    /** Takes the house-out prompt off the message bar while another screen is open. */
    public void close() {
        MessageBar.getInstance().reset();
    }
}
