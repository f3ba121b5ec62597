/*
 * Holds, as one shared instance, the id of the object the message bar is about and the one or two
 * lines it shows; setSingleText and setDoubleText always replace both together, and reset empties
 * them.
 */
package app.island;

/**
 * The message bar of the island: one or two lines about the object (or pet) that was last
 * touched, such as its name and what it is doing. Id -2 is used for messages that belong to no
 * object.
 */
public class MessageBar {
    private static MessageBar instance = new MessageBar();
    private int targetId = -1;
    /**
     * Holds zero, one or two lines, and is always replaced as a whole, never edited in place.
     */
    private String[] lines = new String[0];

    public static MessageBar getInstance() {
        return instance;
    }

    public void reset() {
        targetId = -1;
        lines = new String[0];
    }

    public void setSingleText(int id, String text) {
        targetId = id;
        lines = new String[] { text };
    }

    public void setDoubleText(int id, String title, String text) {
        targetId = id;
        lines = new String[] { title, text };
    }

    /** Id of the object the bar shows, or -1 when it is empty. */
    public int getTargetId() {
        return targetId;
    }
}
