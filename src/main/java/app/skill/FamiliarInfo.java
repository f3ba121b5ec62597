/*
 * Wraps the MascotComment returned by NativeConnection.F0 for a familiar id and exposes its fields
 * under other names, such as cost for commentCount and rank for commentIndex.
 */
package app.skill;

import com.galnenia.iruna_alpha.Native.NativeConnection;

public class FamiliarInfo {
    private MascotComment comment = null;
    /**
     * Kept apart from the record; it starts at 0 and changes only through setIndex.
     */
    private int index = 0;

    public FamiliarInfo(int familiarId) {
        this.comment = NativeConnection.F0(familiarId);
        this.index = 0;
    }

    public int getCost() {
        return this.comment.commentCount;
    }

    public int getIndex() {
        return this.index;
    }

    /**
     * Returns the wrapped record itself, so changes made through it show in every getter.
     */
    public MascotComment getRecord() {
        return this.comment;
    }

    public int getRank() {
        return this.comment.commentIndex;
    }

    public String[] getNames() {
        return this.comment.lines;
    }

    public int getSlots() {
        return this.comment.lineCountHint;
    }

    public String getTitle() {
        return this.comment.text;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
