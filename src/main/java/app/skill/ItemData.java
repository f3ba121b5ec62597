/*
 * Holds an item record: an id, a short array and two lists, plus two small pair types that can
 * only be set. The setters store the given array and lists as they are, and only the id and the
 * array can be read back.
 */
package app.skill;

import java.util.List;

public class ItemData {
    private int id;
    private short[] values;
    private List primaryList;
    private List secondaryList;

    public static class IntShortPair {
        private int first;
        private short second;

        public void setFirst(int i) {
            this.first = i;
        }

        public void setSecond(short s) {
            this.second = s;
        }
    }

    public static class ShortPair {
        private short first;
        private short second;

        public void setSecond(short s) {
            this.second = s;
        }

        public void setFirst(short s) {
            this.first = s;
        }
    }

    public short[] getValues() {
        return this.values;
    }

    public int getId() {
        return this.id;
    }

    public void setSecondaryList(List list) {
        this.secondaryList = list;
    }

    public void setValues(short[] sArr) {
        // The array is kept by reference, so later changes made by the caller show through
        // getValues.
        this.values = sArr;
    }

    public void setId(int i) {
        this.id = i;
    }

    public void setPrimaryList(List list) {
        this.primaryList = list;
    }
}
