/*
 * Keeps one shared SparseIntArray from skill id to remaining ms, reached through getInstance.
 * update reads the frame delta once and applies it to every entry, so all cooldowns fall together.
 */
package app.skill;

import android.util.SparseIntArray;

import app.config.FrameTimer;

/**
 * Time left before each skill can be used again, by skill id, in ms. update counts every entry
 * down by the frame's time and drops it at 0; reset clears them when the field starts.
 */
public class SkillCooldownManager {
    private static final SkillCooldownManager instance = new SkillCooldownManager();
    private final SparseIntArray cooldowns = new SparseIntArray();

    private SkillCooldownManager() {
    }

    public static SkillCooldownManager getInstance() {
        return instance;
    }

    public void reset() {
        this.cooldowns.clear();
    }

    public void update() {
        int delta = (int) FrameTimer.getFrameDelta();
        // Walks backwards so removeAt cannot shift entries still to be visited; with a 33 ms delta
        // an entry at 500 becomes 467 and one at 20 is removed.
        for (int i = this.cooldowns.size() - 1; i >= 0; i--) {
            int left = this.cooldowns.valueAt(i) - delta;
            if (left <= 0) {
                this.cooldowns.removeAt(i);
            } else {
                this.cooldowns.put(this.cooldowns.keyAt(i), left);
            }
        }
    }
}
