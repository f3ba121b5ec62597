/*
 * A mission whose id and texts are fixed by the constructor. Its two lists start empty and grow
 * afterwards through addKillTarget and addReward, in call order.
 */
package mission;

import java.util.Vector;

/**
 * One mission of the mission list: its texts, the ten level values, the monsters to defeat and
 * the rewards.
 */
public class MissionEntry {
    public static class KillTarget {
        public String name;
        public int monsterId;
        public short count;
    }

    public static class Reward {
        public String name;
        public short itemId;
        public short count;
    }

    /**
     * final fixes only the references. levels is the caller's array, kept as given, so its
     * contents can still change.
     */
    public final int id;
    public final String name;
    public final String comment;
    public final String npcName;
    public final short[] levels;
    /**
     * Vector synchronizes each call, so single adds from several threads do not corrupt the list.
     */
    public final Vector<KillTarget> killTargets = new Vector<>();
    public final Vector<Reward> rewards = new Vector<>();

    public MissionEntry(int id, String name, String comment, String npcName, short[] levels) {
        this.id = id;
        this.name = name;
        this.comment = comment;
        this.npcName = npcName;
        this.levels = levels;
    }

    /**
     * Each call appends a new target, so adding the same monster twice keeps two entries.
     */
    public void addKillTarget(String name, int monsterId, short count) {
        KillTarget target = new KillTarget();
        target.name = name;
        target.monsterId = monsterId;
        target.count = count;
        this.killTargets.add(target);
    }

    /**
     * count is a short, so a reward amount lies in -32768..32767.
     */
    public void addReward(String name, short itemId, short count) {
        Reward reward = new Reward();
        reward.name = name;
        reward.itemId = itemId;
        reward.count = count;
        this.rewards.add(reward);
    }
}
