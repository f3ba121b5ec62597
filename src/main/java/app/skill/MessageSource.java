/*
 * Holds its data in public fields that are read and written directly; isDone is the only method
 * and just returns the done field.
 */
package app.skill;

/**
 * A message's master data from the native table: its text, size, style and colour, and the raw
 * line text that MessageData splits into lines.
 */
public class MessageSource {
    public int index;
    public String text;
    public int scale;
    public int maxLength;
    public int flags;
    public int color;
    public int style;
    public int width;
    public String rawLines;
    public String lines;
    public boolean done;

    public boolean isDone() {
        return this.done;
    }
}
