/*
 * Static only: the private constructor blocks instances, and reset empties the one shared list for
 * every caller.
 */
package app.skill;

import java.util.Vector;

/**
 * The quests the field tracks for the player; the game scene clears them when the field starts.
 */
public class QuestTracker {
    private static final Vector trackedQuests = new Vector();

    private QuestTracker() {
    }

    public static void reset() {
        trackedQuests.clear();
    }
}
