/*
 * Parses a pet skill table from a byte array into a sparse map from key to name and description,
 * and answers lookups on that map. The getters return null until load has filled the map. init and
 * reset empty it, and load resets first, so a second load replaces the earlier data rather than
 * merging with it.
 */
package app.pet2;

import com.galnenia.iruna_alpha.Native.NativeConnection;

import android.util.SparseArray;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * The pet skills of bin/petSkillDB.bin: a skill's name and description by skill key (a pet's
 * training count). The file holds a short count, then per skill its short key, its name and its
 * description, read the way the other game data is read (NativeConnection.readShort and
 * readString).
 */
public class PetSkillDb {
    /**
     * Each value is a two-element array, with index 0 the name and index 1 the description; when a
     * key repeats in the data, the last entry wins because put overwrites.
     */
    private final SparseArray<String[]> skills = new SparseArray<String[]>();

    public void init() {
        reset();
    }

    public void reset() {
        this.skills.clear();
    }

    public void load(byte[] data) throws IOException {
        reset();
        if (data == null) {
            return;
        }
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
        short count = NativeConnection.readShort(dis);
        // A count of zero or a negative count loads nothing, since the loop body never runs.
        for (int i = 0; i < count; i++) {
            short key = NativeConnection.readShort(dis);
            String name = NativeConnection.readString(dis);
            String description = NativeConnection.readString(dis);
            this.skills.put(key, new String[] { name, description });
        }
    }

    /** The skill's name, or null when the key has none. */
    public String getSkillText(int key) {
        String[] skill = this.skills.get(key);
        return skill == null ? null : skill[0];
    }

    /** The skill's description, or null when the key has none. */
    public String getSkillDescription(int key) {
        String[] skill = this.skills.get(key);
        return skill == null ? null : skill[1];
    }
}
