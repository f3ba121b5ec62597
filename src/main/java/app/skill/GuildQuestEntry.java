/*
 * Bundles one quest's data. Every field except points is public and can be changed by callers,
 * while points is fixed at construction and read only through getPoints.
 */
package app.skill;

/**
 * One guild quest from the native quest list: its slot index, type id and point reward, the name
 * and detail text, the target's name, and the progress and goal as the list gives them (text that
 * holds a number, or a start and end time for timed quests).
 */
public class GuildQuestEntry {
    public int index;
    public int id;
    public String name;
    public String detail;
    public String progress;
    public String goal;
    public String targetName;
    private int points;

    /**
     * The int arguments id and points come after the text arguments, not in field order, and
     * swapping them still compiles because both are int.
     */
    public GuildQuestEntry(int index, String name, String detail, String progress, String goal, String targetName, int id, int points) {
        this.index = index;
        this.name = name;
        this.detail = detail;
        this.progress = progress;
        this.goal = goal;
        this.targetName = targetName;
        this.id = id;
        this.points = points;
    }

    public int getPoints() {
        return this.points;
    }
}
