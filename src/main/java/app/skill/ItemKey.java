/*
 * Holds an item id, a kind and a sub kind that are fixed once the object is built, since it has no
 * setters. It offers equality tests for kinds 0 through 4 and second getter names for the kind and
 * the sub kind.
 */
package app.skill;

public class ItemKey {
    private int itemId;
    private int kind;
    private int subKind;

    public ItemKey(int itemId, int kind, int subKind) {
        this.itemId = itemId;
        this.kind = kind;
        this.subKind = subKind;
    }

    public int getSubKind() {
        return this.subKind;
    }

    public int getItemId() {
        return this.itemId;
    }

    public int getKind() {
        return this.kind;
    }

    /**
     * Each test compares with one exact value, so a kind outside 0 to 4 makes all five tests
     * return false.
     */
    public boolean isKindZero() {
        return this.kind == 0;
    }

    public boolean isKindOne() {
        return this.kind == 1;
    }

    public boolean isKindTwo() {
        return this.kind == 2;
    }

    public boolean isKindThree() {
        return this.kind == 3;
    }

    public boolean isKindFour() {
        return this.kind == 4;
    }

    // Other names that callers use for the kind and sub kind.
    public int getCategory() {
        return this.kind;
    }

    public int getPartValue() {
        return this.subKind;
    }
}
