/*
 * Keeps one slot array per tactics id in a SparseArray. An array of zeros is created the first
 * time any tactics id is touched, so writes never find a missing entry.
 */
package gamedata;

import android.util.SparseArray;

/**
 * The mascots of the players around, by tactics id: each tactics entry has 31 slots holding an
 * item id, 0 for an empty slot.
 */
public class MascotTable {
    public static final int SLOT_COUNT = 31;

    private static final MascotTable instance = new MascotTable();

    private final SparseArray<int[]> slots = new SparseArray<>();

    public static MascotTable getInstance() {
        return instance;
    }

    /**
     * Creating on first use means that even a clear of an unknown id adds an entry.
     */
    private int[] slotsOf(int tacticsId) {
        int[] entry = this.slots.get(tacticsId);
        if (entry == null) {
            entry = new int[SLOT_COUNT];
            this.slots.put(tacticsId, entry);
        }
        return entry;
    }

    public void setMascot(int tacticsId, int slot, int itemId) {
        // slot must lie in 0..30, or an ArrayIndexOutOfBoundsException is thrown. Example:
        // setMascot(7, 3, 1200) creates entry 7 if needed and sets its slot 3 to 1200.
        slotsOf(tacticsId)[slot] = itemId;
    }

    // The item id is not kept: the slot counts as empty.
    public void clearMascot(int tacticsId, int slot, int itemId) {
        slotsOf(tacticsId)[slot] = 0;
    }

    // Drops every entry, as when the table could not be read whole.
    public void clear() {
        // Afterwards every tactics id starts again with 31 empty slots.
        this.slots.clear();
    }
}
