/*
 * Mutable record of one account character, filled through setters and reset by init. The parts and
 * looks arrays have a fixed size and belong to the entry: init and setAppearance write into them
 * and never replace them. getId and getCharaId return the same value.
 */
package l0;

/**
 * One character of the account as the avatar catalog lists it: id, name, level, job, state and
 * the parts and looks that its model is built from.
 */
public class AvatarEntry {
    /**
     * name is null until init or setName runs.
     */
    private int charaId;
    private String name;
    private int level;
    private int job;
    private int state;
    private int subState;
    private final int[] parts = new int[3];
    private final int[] looks = new int[4];

    /**
     * Returns every field to zero or an empty name, so one entry can be reused for another
     * character without leftover values.
     */
    public void init() {
        this.charaId = 0;
        this.name = "";
        this.level = 0;
        this.job = 0;
        this.state = 0;
        this.subState = 0;
        // The arrays are zeroed in place, so their sizes of 3 and 4 never change.
        for (int i = 0; i < this.parts.length; i++) {
            this.parts[i] = 0;
        }
        for (int i = 0; i < this.looks.length; i++) {
            this.looks[i] = 0;
        }
    }

    public void setCharaId(int charaId) {
        this.charaId = charaId;
    }

    public int getCharaId() {
        return this.charaId;
    }

    public int getId() {
        return this.charaId;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return this.level;
    }

    /**
     * Both values change together; no method sets one of them alone.
     */
    public void setState(int state, int subState) {
        this.state = state;
        this.subState = subState;
    }

    /**
     * The three parts come first, then the four looks; the level is given again so the model
     * matches it.
     */
    public void setAppearance(int part0, int part1, int part2, int look0, int look1, int look2, int look3, int level) {
        this.parts[0] = part0;
        this.parts[1] = part1;
        this.parts[2] = part2;
        this.looks[0] = look0;
        this.looks[1] = look1;
        this.looks[2] = look2;
        this.looks[3] = look3;
        // This overwrites whatever setLevel stored, so whichever of the two runs last decides the
        // level.
        this.level = level;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setJob(int job) {
        this.job = job;
    }

    public int getJob() {
        return this.job;
    }
}
