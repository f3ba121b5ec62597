/*
 * A lazily made singleton around one list of notice strings, which reset empties in place.
 */
package app.ui2;

/**
 * The information board of the field: the notices read since the field opened. GameScene clears
 * it each time the field starts.
 */
public class InfoBoard {
    private static InfoBoard instance;
    /**
     * Final, so reset clears this same list rather than replacing it.
     */
    private final java.util.Vector<String> notices = new java.util.Vector<String>();

    public static InfoBoard getInstance() {
        if (instance == null) {
            instance = new InfoBoard();
        }
        return instance;
    }

    public void reset() {
        this.notices.clear();
    }
}
