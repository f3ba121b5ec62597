/*
 * Holds quest marker data as four parallel public arrays and a count, which outside code fills and
 * the mini map reads. clear, which the constructor also calls, swaps in empty arrays and a zero
 * count. phase is static, so every instance shares it.
 */
package app.renbetra;

/**
 * The quest markers of the running quests, as the mini map draws them (MapManager): per marker
 * its area, its cell and its colour (0 to 2, a negative colour is not drawn). The phase is the
 * quest step GameScene starts the field at.
 */
public class ScriptState {
    private static int phase = 0;

    public int markerCount;
    public int markerAreaIds[];
    public int markerX[];
    public int markerY[];
    public int markerColors[];

    public ScriptState() {
        clear();
    }

    public static void setPhase(int value) {
        phase = value;
    }

    public void clear() {
        markerCount = 0;
        markerAreaIds = new int[0];
        markerX = new int[0];
        markerY = new int[0];
        markerColors = new int[0];
    }

    /**
     * The field pass: the markers have no model on the field, the mini map draws them.
     */
    public void draw() {
    }
}
