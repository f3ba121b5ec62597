/*
 * Adds the server event lifecycle and a mob registry to the script state. runRequest resets the
 * request range, sets running and calls onPlayEvent. update ends the event on the first frame in
 * which lockCount is 0, regionA is 0 and neither a menu nor a sub scene is open, and it commits
 * the queue before clearing running. registerMob keeps mobs and their kind indexes in two parallel
 * lists that always grow and clear together.
 */
package app.renbetra;

import app.ui2.VirtualKeypad;
import game.battle.BattleCharacter;

import java.util.ArrayList;

/**
 * The layer of the script state that runs a server event: runRequest starts it, update steps it
 * each frame and ends it once nothing it opened is still shown, sending the answers queued while
 * it ran. It also keeps the mobs that scripts may name, by kind index (MobCache registers them).
 */
public class ScriptController extends ItemIdMapper {
    // true while a server event runs
    boolean running;
    // steps that hold the event (a message, a wait); the event ends only at 0
    int lockCount;
    // the script's state code; ScriptManager refuses a new script in 3, 9, 13, 16, 18 and 19
    int subMode;
    // 2 while the guild-create dialog is open (ItemScreen.handleDialog)
    int menuIndex;
    boolean menuOpen;
    // set once the view that regionB picks has been opened (ItemScreen.updateState)
    boolean finishFlag;
    // a sub scene of SceneController is open and takes the input and the frame
    boolean sceneHeld;
    // the parameter each shop type (regionB) opens its shop with
    int viewParams[];

    private ArrayList mobs;
    private ArrayList mobKinds;
    private int mobCursor;

    public ScriptController() {
        running = false;
        lockCount = 0;
        subMode = 0;
        menuIndex = 0;
        menuOpen = false;
        finishFlag = false;
        viewParams = new int[100];
        mobs = new ArrayList();
        mobKinds = new ArrayList();
        mobCursor = 0;
    }

    /**
     * Starts the server event eventId in area areaNo: its number goes with the requests that the
     * event queues, which use the main queue.
     */
    public void runRequest(int eventId, int areaNo) {
        // The event id goes into pendingCount and both range counters restart at 0; areaNo is not
        // stored.
        pendingCount = eventId;
        rangeStart = 0;
        rangeIndex = 0;
        running = true;
        onPlayEvent();
    }

    /**
     * One frame of the running event. It ends when no step holds it and no view, dialog or sub
     * scene that it opened is shown; the requests queued meanwhile are then sent to the server.
     */
    public void update() {
        if (!running) return;
        if (lockCount == 0 && regionA == 0 && !menuOpen && !sceneHeld) {
            // The queue is committed before running is cleared, so requests queued in the event's
            // last frame are sent with it.
            commitQueue();
            running = false;
        }
    }

    /**
     * True when the touch belongs to the script: while an event runs, or while a view or dialog
     * that holds the field is open (the news and stall views, 100 and 120, let it through).
     */
    public boolean handleQuestTouch(float x, float y, VirtualKeypad keypad) {
        if (running || menuOpen) return true;
        return regionA == 2 && regionB != 100 && regionB != 120;
    }

    /**
     * Ids below 2000 read the status table.
     */
    int getPrimitive(int id) {
        // Ids outside the table, negative ones included, read as 0 instead of throwing.
        if (id >= 0 && id < table.length) return table[id];
        return 0;
    }

    public void registerMob(BattleCharacter mob, int kindIndex) {
        // Adding to both lists keeps them the same length, so index i in mobs matches index i in
        // mobKinds.
        mobs.add(mob);
        mobKinds.add(Integer.valueOf(kindIndex));
    }

    public void clearMobList() {
        mobs.clear();
        mobKinds.clear();
    }

    public void resetCursor() {
        mobCursor = 0;
    }
}
