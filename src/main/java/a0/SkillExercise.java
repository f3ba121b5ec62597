/*
 * Holds one exercise's fixed skill id, level and duration; addEntry appends hits one by one, each
 * as a new Hit record.
 */
package a0;

import java.util.Vector;

/**
 * An exercise skill that the server runs on the player: the skill, its level and duration, and
 * its hits, each a kind with two values.
 */
public class SkillExercise {
    public static class Hit {
        public byte kind;
        public int value1;
        public int value2;
    }

    public final short skillId;
    public final byte level;
    public final int duration;
    /**
     * The Vector keeps the hits in the order addEntry got them, and its methods are synchronized.
     */
    public final Vector<Hit> hits = new Vector<>();

    public SkillExercise(short skillId, byte level, int duration) {
        this.skillId = skillId;
        this.level = level;
        this.duration = duration;
    }

    public void addEntry(byte kind, int value1, int value2) {
        Hit hit = new Hit();
        hit.kind = kind;
        hit.value1 = value1;
        hit.value2 = value2;
        this.hits.add(hit);
    }
}
