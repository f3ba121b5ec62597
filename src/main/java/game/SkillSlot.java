package game;

/**
 * One member slot of a party or group table; the id is the member's actor id.
 */
public class SkillSlot {
    private int id;

    public SkillSlot(int id) {
        this.id = id;
    }

    public int getId() {
        return this.id;
    }
}
