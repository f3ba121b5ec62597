/*
 * Both values are set once in the constructor; callers spot an unused slot by checking for -1
 * themselves, since nothing here does.
 */
package app.skill;

/**
 * One requirement of a recipe: a skill or item id and the level or count it needs. An unused slot
 * holds -1 and -1.
 */
public class RequirementEntry {
    private int id;
    private int count;

    public RequirementEntry(int id, int count) {
        this.id = id;
        this.count = count;
    }

    public int getId() {
        return this.id;
    }

    public int getCount() {
        return this.count;
    }
}
