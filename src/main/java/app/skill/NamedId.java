/*
 * Pairs are fixed at construction and only read afterwards; the label is kept exactly as given and
 * is never checked or changed.
 */
package app.skill;

/**
 * A list entry that pairs an index with the label shown for it, such as a recipe in the
 * production list.
 */
public class NamedId {
    private int index;
    private String label;

    public NamedId(int index, String label) {
        this.index = index;
        this.label = label;
    }

    public int getIndex() {
        return this.index;
    }

    public String getLabel() {
        return this.label;
    }
}
