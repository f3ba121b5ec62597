/*
 * Keeps one shared table, reached through getInstance, that maps integer keys to lists of (target
 * id, value) pairs. A key must be added with addEntry(int) or addGroup before pairs can be
 * attached with addValue or the three-argument addEntry, because every lookup goes through indexOf
 * and an unknown key is skipped. getValue reads the pairs back.
 */
package app.ui;

import java.util.Vector;

public class AggroTable {

    public Vector entries = new Vector();
    private static AggroTable instance;

    private AggroTable() {}

    public static AggroTable getInstance() {
        if (instance == null)
            instance = new AggroTable();
        return instance;
    }

    public void addEntry(int key) {
        // Keys already present are skipped, so a key added only through this method appears once
        // in entries.
        if (indexOf(key) == -1)
            entries.add(new AggroEntry(key));
    }

    public void addValue(int entryKey, int targetId, int value) {
        int idx = indexOf(entryKey);
        // A pair for an unknown key is dropped without error. A target id added again is appended
        // beside the old pair, not merged with it.
        if (idx != -1)
            ((AggroEntry) entries.get(idx)).values.add(new AggroValue(targetId, value));
    }

    /**
     * Each entry is released before removal, so any entry still held elsewhere ends with key -1
     * and null values.
     */
    // the names the hate table packet fills the table by
    public void addGroup(int key) {
        addEntry(key);
    }

    public void addEntry(int entryKey, int targetId, int value) {
        addValue(entryKey, targetId, value);
    }

    /**
     * Once the list is emptied, indexOf gives -1 for every key, so addValue ignores pairs until
     * keys are added again.
     */
    public void clear() {
        for (int i = 0; i < entries.size(); i++) {
            ((AggroEntry) entries.get(i)).release();
        }
        entries.clear();
    }

    public int getValue(int entryKey, int targetId) {
        int idx = indexOf(entryKey);
        if (idx == -1)
            return -1;
        int result = -1;
        AggroEntry entry = (AggroEntry) entries.get(idx);
        // The loop does not stop at the first match, so the later of two pairs for one target
        // wins: values 10 then 25 for target 7 give 25. A missing target and a stored -1 both
        // return -1.
        for (int i = 0; i < entry.values.size(); i++) {
            if (((AggroValue) entry.values.get(i)).id == targetId) {
                result = ((AggroValue) entry.values.get(i)).value;
            }
        }
        return result;
    }

    public int indexOf(int key) {
        int result = -1;
        // Scans the whole list and keeps the last match; an empty table or an absent key gives -1.
        for (int i = 0; i < entries.size(); i++) {
            if (((AggroEntry) entries.get(i)).key == key) {
                result = i;
            }
        }
        return result;
    }

    public class AggroValue {
        public int id;
        public int value;

        public AggroValue(int targetId, int aggro) {
            id = targetId;
            value = aggro;
        }
    }

    public class AggroEntry {
        public int key;
        public Vector values;

        public AggroEntry(int entryKey) {
            key = entryKey;
            values = new Vector();
        }

        public void release() {
            key = -1;
            values.clear();
            values = null;
        }
    }
}
