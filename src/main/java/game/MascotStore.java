package game;

import java.util.Vector;

/**
 * The player's mascots with their share counts, as the server's mascot list last gave them.
 */
public class MascotStore {
    private static final MascotStore instance = new MascotStore();

    private Vector<MascotEntry> mascots = new Vector<MascotEntry>();

    public static MascotStore getInstance() {
        return instance;
    }

    /** Replaces the whole list. */
    public void setMascots(Vector<MascotEntry> mascots) {
        this.mascots = mascots;
    }
}
