/*
 * Plain mutable state for one participant in a named action: joined and chosen flags, the current
 * choice, runa count, timer, rank and level, plus the character id and name. The accessors use
 * other names than the fields they wrap (joined/active, chosen/done, choice/state, rank/power,
 * charaId/id, runaCount/count), and no setter checks ranges.
 */
package app.skill;

/**
 * Holds a named action's progress. init and reset both start it with two runa (count) and no
 * choice (state); reset keeps the id, name and power.
 */
class ActionState
{
    private boolean active;
    private boolean done;
    private int id;
    private String name;
    private int state;
    private int count;
    private int power;
    private int timer;
    private int level;

    public boolean isJoined() {
        return this.active;
    }

    public int getRank() {
        return this.power;
    }

    public String getName() {
        return this.name;
    }

    public int getChoice() {
        return this.state;
    }

    public int getTimer() {
        return this.timer;
    }

    public boolean isChosen() {
        return this.done;
    }

    public int getCharaId() {
        return this.id;
    }

    public int getRunaCount() {
        return this.count;
    }

    /**
     * The id is a boxed Integer, so a null id throws NullPointerException on unboxing. Neither
     * init nor reset writes level, so it keeps the last setLevel value, or zero on a new object.
     */
    public void init(Integer id, String name) {
        this.id = id;
        this.name = name;
        this.state = 0;
        this.count = 2;
        this.power = 0;
        this.active = false;
        this.done = false;
        this.timer = 0;
    }

    public void reset() {
        this.state = 0;
        this.count = 2;
        this.active = false;
        this.done = false;
        this.timer = 0;
    }

    public void setJoined(boolean active) {
        this.active = active;
    }

    public void setRank(int power) {
        this.power = power;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setChoice(int state) {
        this.state = state;
    }

    public void setTimer(int timer) {
        this.timer = timer;
    }

    public void setChosen(boolean done) {
        this.done = done;
    }

    public void setRunaCount(int count) {
        this.count = count;
    }

    public int getLevel() {
        return this.level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
