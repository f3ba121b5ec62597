/*
 * Holds the state that scripts and screens read and write, mostly through thin accessors.
 * setStatEntry sends a variable id by its range to the status table, the int variable arrays, the
 * three system values or extraVars, and clearStats empties most of the same stores. Area changes
 * record their target through prepareArea and setAreaPair, resetAreaState drops what the previous
 * area left behind, and releaseState winds down the running state before it is replaced. Several
 * getters read the same field, so cloneCount, stackCount and remainCount each answer to more than
 * one name.
 */
package app.renbetra;

import app.config.GameConfig;
import app.player.PlayerActor;
import app.ui.GlTextRenderer;
import app.ui.NpcLogWindow;

import com.galnenia.iruna_alpha.ISFramework;

import java.util.ArrayList;

/**
 * The script and game state behind ScriptManager.getState(): the last layer of the chain that
 * starts at GameData. It adds the area change targets that ScriptManager's sequence walks
 * through, the status table's readers, the clone and skill counters the battle screens show, the
 * star option names and the per-area data that scripts leave (sprite fades, route links).
 */
public class ItemWindow extends ItemScreen {
    // --- the area change ScriptManager.tick runs: the target asked for, and what the server gave ---
    boolean loadingArea;
    int areaId;
    int areaX;
    int areaY;
    int lastAreaId;
    int warpAreaId;
    int currentAreaId;
    boolean partyFieldPending;
    // the player's facing and the camera's yaw on arrival; reset to 0 and 180 after each change
    float cameraYaw;
    float cameraAngle;
    // the area and state that enterArea and ScriptManager.start hand on
    int areaPairId;
    int areaPairState;

    // another screen runs its frame while updateTask is set
    boolean hasPendingUpdate;
    UpdateTask updateTask;

    String lastName;
    int counterM5;
    int counterN5;
    int counterL5;
    int level;

    private boolean busy;
    // the fade colour the area-change fade-in restores (ScriptManager.setActionState)
    private byte actionState;
    private int mode;
    private int timeUnits;
    // StarOptionDB is read once, on the first star asked for
    private boolean starOptionsRead;

    // the server events that are open to the player (checkServerEvent)
    private int eventIds[];

    // clones (skill 7072), stacks (7133) and the count of 7318, as the buff icons show them
    private int cloneCount;
    private int cloneItemId;
    private int stackCount;
    private int remainCount;

    // per sprite id, the alpha its fade-in has reached in special areas
    public int alphaLevels[];

    // cells that lead to another layer of the map, and the terrain data that RouteFinder adds
    private int linkX[];
    private int linkY[];
    private int linkLayers[];
    private int linkCount;
    private ArrayList extraData;

    // a move that the next unused tap runs
    private boolean queuedMove;
    private float queuedX;
    private float queuedY;

    interface UpdateTask {
        void update();
    }

    /**
     * The arrays start empty rather than null, so findLinkIndex, isFlagSet and getLinkLayers work
     * before any area or event data arrives; alphaLevels holds one entry for each sprite id from 0
     * to 255.
     */
    public ItemWindow() {
        loadingArea = false;
        cameraYaw = 0;
        cameraAngle = 180;
        lastName = "";
        eventIds = new int[0];
        alphaLevels = new int[256];
        linkX = new int[0];
        linkY = new int[0];
        linkLayers = new int[0];
        extraData = new ArrayList();
    }

    // -----------------------------------------------------------------
    // --- status table ---
    // -----------------------------------------------------------------
    public int getStatAt(int idx) {
        // There is no bounds check here, so an index outside table throws
        // ArrayIndexOutOfBoundsException, unlike ScriptController.getPrimitive, which returns 0.
        return table[idx];
    }

    public int[] getStatArray() {
        // Returns the live array rather than a copy, so writes through the returned reference
        // change the status table.
        return table;
    }

    public void setStats(int[] src) {
        // Copies only as many entries as both arrays hold: a 10-entry src fills table slots 0 to 9
        // and leaves the rest unchanged, and a longer src is cut off at table's length.
        System.arraycopy(src, 0, table, 0, Math.min(src.length, table.length));
    }

    public void setStatArray(int[] src) {
        setStats(src);
    }

    // the entries of the status table that skills and screens read by number
    public int getStatValue(int idx) {
        return getStatAt(idx);
    }


    public int setState(int idx) {
        return getStatAt(idx);
    }


    public int getBonus(int idx) {
        return getStatAt(idx);
    }

    public int getActionCount() {
        return timeUnits;
    }

    // the 16-bit values from 8000 up that the server hands on (8500–8519 hold the emotion bits)
    public short getShortVar(int id) {
        // The cast keeps only the low 16 bits, so a value of 40000 comes back as -25536.
        return (short) getValue(id);
    }

    /**
     * Stores a script variable or event flag under the id that getValue reads it by: below 2000
     * the status table, 2000–2999 the int variables, 4000–4002 the system values, 8000 and up
     * the server values.
     */
    public void setStatEntry(int id, int value) {
        // Ids below 0, from 3000 to 3999, and from 4003 to 7999 match no branch and are dropped
        // without effect.
        if (id >= 0 && id < 2000) {
            setTableEntry(id, value);
        } else if (id >= 2000 && id < 3000) {
            // In direct index mode the id maps straight onto indexVars, so 2005 writes
            // indexVars[5]; otherwise isIndexId and isValueId choose the array, and an id that
            // matches neither is dropped.
            if (GameConfig.directIndexMode == 1) {
                indexVars[id - 2000] = value;
            } else if (isIndexId(id)) {
                indexVars[toIndex(id)] = value;
            } else if (isValueId(id)) {
                valueVars[toValueIndex(id)] = value;
            }
        } else if (id == 4000) {
            systemVar4000 = value;
        } else if (id == 4001) {
            systemVar4001 = value;
        } else if (id == 4002) {
            systemVar4002 = value;
        } else if (id >= 8000) {
            // Stored as a short, so only the low 16 bits survive: a value of 70000 is kept as
            // 4464.
            extraVars.put(Integer.valueOf(id), Short.valueOf((short) value));
        }
    }

    /**
     * Clears every value setStatEntry writes: the status table and the variables, before the server
     * sends all its flags again.
     */
    public void clearStats() {
        // The three system values are not reset here, so they keep their last values through the
        // resend.
        clearTable();
        for (int i = 0; i < indexVars.length; i++) indexVars[i] = 0;
        for (int i = 0; i < valueVars.length; i++) valueVars[i] = 0;
        extraVars.clear();
    }

    // -----------------------------------------------------------------
    // --- script state ---
    // -----------------------------------------------------------------
    public void setBusy(boolean on) {
        busy = on;
    }

    @Override
    public boolean isBusy() {
        return busy;
    }

    public void setActionState(byte val) {
        actionState = val;
    }

    public void setMode(int val) {
        mode = val;
    }

    public void getControlFlag(int val) {
        setMode(val);
    }


    public void setEventIds(int[] ids) {
        // A null list becomes an empty array, so isFlagSet can loop without a null check; a
        // non-null array is kept by reference.
        eventIds = ids == null ? new int[0] : ids;
    }

    public boolean isFlagSet(int eventNo) {
        // A linear search; with no ids set, every event number returns false.
        for (int i = 0; i < eventIds.length; i++) {
            if (eventIds[i] == eventNo) return true;
        }
        return false;
    }

    public boolean isMenuOpen() {
        return menuOpen;
    }

    public boolean isDialogOpen() {
        return regionA == 2;
    }

    public void clearLastName() {
        lastName = "";
    }

    /**
     * One 100-unit step of ScriptManager.tick: a step that held the event is let go once the
     * message window has shown all its text.
     */
    public void finishScriptStep() {
        // Releases at most one hold per call and only while lockCount is positive, so the count
        // never drops below 0; a count of 3 needs three calls once the window is idle.
        if (lockCount > 0 && !NpcLogWindow.getInstance().isBusy()) {
            lockCount--;
        }
    }

    // the input step while a sub scene is held
    public void updateScript() {
        if (running) update();
    }

    public void updateAll() {
        // The flag is cleared only after the task is gone; while updateTask is set,
        // hasPendingUpdate stays as it is.
        if (hasPendingUpdate && updateTask == null) hasPendingUpdate = false;
    }

    public void addTimeUnits(int units) {
        // Accumulates without a cap until resetTimerCounters sets it back to 0; getActionCount
        // returns the running total.
        timeUnits += units;
    }

    public void resetTimerCounters() {
        timeUnits = 0;
    }

    public boolean isInsideScreen(float x, float y) {
        // The point is not tested: the result is true whenever an event runs and at least one step
        // still holds it.
        return running && lockCount > 0;
    }

    public boolean hasQueuedMove() {
        return queuedMove;
    }

    public void runQueuedMove() {
        // The flag is cleared before the move goes to PlayerActor, so each queued move is handed
        // over only once.
        queuedMove = false;
        PlayerActor.getInstance2().setPendingMove(queuedX, queuedY);
    }

    public void clearRoute() {
        queuedMove = false;
    }

    /**
     * Closes whatever the state still shows, before ScriptManager replaces it.
     */
    public void releaseState() {
        // reset runs only when finishFlag shows that a view was opened; running is cleared last,
        // so ScriptController.update does nothing afterwards.
        if (finishFlag) reset();
        clearPending();
        sendQueued();
        clearMobList();
        running = false;
    }

    // -----------------------------------------------------------------
    // --- areas ---
    // -----------------------------------------------------------------
    public void setAreaPair(int id, int state) {
        areaPairId = id;
        areaPairState = state;
    }

    // view 2 opens the script's view that state names (regionB: 100 news, 120 stall, 140 guild
    // shop, below 100 a shop of that type); view 0 closes it
    public void prepareArea(int view, int state, int id) {
        regionA = view;
        regionB = state;
        currentAreaId = id;
    }

    /**
     * What scripts left for the previous area goes: sprite fades, links, terrain data and the
     * NPC and item markers.
     */
    public void resetAreaState() {
        // Every sprite id's alpha goes back to 0, so fades start over in the next area.
        for (int i = 0; i < alphaLevels.length; i++) alphaLevels[i] = 0;
        // New empty arrays and a new list replace the old ones, so references handed out earlier
        // by getLinkLayers and getExtraData still hold the previous area's data.
        linkX = new int[0];
        linkY = new int[0];
        linkLayers = new int[0];
        linkCount = 0;
        extraData = new ArrayList();
        statMode = 0;
        statFlagByte = 0;
    }

    public int findLinkIndex(int x, int y) {
        // Only the first linkCount entries are searched; after resetAreaState the count is 0, so
        // every cell returns -1.
        for (int i = 0; i < linkCount; i++) {
            if (linkX[i] == x && linkY[i] == y) return i;
        }
        return -1;
    }

    public int[] getLinkLayers() {
        return linkLayers;
    }

    public ArrayList getExtraData() {
        return extraData;
    }

    // -----------------------------------------------------------------
    // --- battle counters ---
    // -----------------------------------------------------------------
    public int getCloneCount() {
        return cloneCount;
    }

    public void setCloneCount(int count) {
        cloneCount = count;
    }


    public void setHitCount(int count) {
        setCloneCount(count);
    }

    public int getActiveCloneCount() {
        return cloneCount;
    }

    public int getChargeCount() {
        return cloneCount;
    }

    public int getCountB() {
        return cloneCount;
    }

    public void setClone(int itemDataId) {
        cloneItemId = itemDataId;
    }

    public int getStackCount() {
        return stackCount;
    }

    public int getCountA() {
        return stackCount;
    }

    public int getPoisonBladeCount() {
        return stackCount;
    }

    public int getRemainCount() {
        return remainCount;
    }

    public int getCountC() {
        return remainCount;
    }

    /**
     * A buzz of ms milliseconds, as skills and transforms ask for it (kind and strength go with
     * it; the device only takes the length).
     */
    public boolean vibrate(byte kind, int ms, byte strength) {
        // A length of 0 or less does nothing and returns false; any positive length returns true.
        if (ms <= 0) return false;
        ISFramework.vibrate(ms);
        return true;
    }


    public boolean isSkillReady(byte kind, int ms, byte strength) {
        return vibrate(kind, ms, strength);
    }



    public void play(byte kind, int ms, byte strength) {
        vibrate(kind, ms, strength);
    }

    // -----------------------------------------------------------------
    // --- star options ---
    // -----------------------------------------------------------------
    /**
     * The name of star option star, from StarOptionDB (loaded on first use) and the star bonus
     * names; "" for no star or an unknown one.
     */
    public String getStarGradeText(int star) {
        // Star 0 and negative stars return "" before the table is touched, so they never trigger
        // the load.
        if (star <= 0) return "";
        if (!starOptionsRead) {
            // The flag is set before the load, so a failed load is never retried: the exception
            // sets starOptionCount to 0, and every later star returns "".
            starOptionsRead = true;
            try {
                loadStarOptions("bin/StarOptionDB.bin");
            } catch (Exception e) {
                starOptionCount = 0;
            }
        }
        // The first option with a matching id wins, and its type indexes STAR_BONUS_KEYS; a type
        // out of range gives "" instead of throwing.
        for (int i = 0; i < starOptionCount; i++) {
            if (starOptionIds[i] == star) {
                int type = starOptionTypes[i];
                if (type >= 0 && type < STAR_BONUS_KEYS.length) {
                    return ISFramework.getString(STAR_BONUS_KEYS[type]);
                }
                return "";
            }
        }
        return "";
    }






    // the star ability pulldown asks the names by number
    public String getName(int star) {
        return getStarGradeText(star);
    }

    public void drawStarGrade(int star, int x, int y) {
        GlTextRenderer.drawText(getStarGradeText(star), x, y);
    }





    public void setMapId(int star, int x, int y) {
        drawStarGrade(star, x, y);
    }

    /**
     * An item's status lines, one under the other from x, y.
     */
    public void drawItemStatus(String[] lines, int x, int y) {
        if (lines == null) return;
        // Each line is spaced by the current font height, so with a height of 20 the third line is
        // drawn at y + 40.
        int h = GlTextRenderer.getFontHeight();
        for (int i = 0; i < lines.length; i++) {
            GlTextRenderer.drawText(lines[i], x, y + h * i);
        }
    }

}
