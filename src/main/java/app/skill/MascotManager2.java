/*
 * Loads mascot lines per group from a zipped, encoded settings file and serves random picks from
 * them, and also caches icon sprites read from a separate zip. Callers must call loadGroup for a
 * group before pickMascot or pickMascotById can return anything. loadGroup builds a MascotGroup,
 * whose load decodes the archive entry through NativeConnection and indexes each row either by id
 * or by trigger name. Both caches live in the single shared instance; icons can be cleared, but no
 * method removes a group, so a loaded group stays for the life of the process.
 */
package app.skill;

import app.ui.Sprite;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUnzip;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Process-wide cache of mascot groups, keyed by group id, and of mascot icon sprites, keyed by
 * icon id. Both are filled lazily and kept until cleared.
 */
public class MascotManager2 {
    private static MascotManager2 instance = new MascotManager2();

    /**
     * Only groups that loaded successfully are stored here, so containsKey also serves as the
     * "loaded" check in both pick methods.
     */
    private TreeMap<Integer, MascotGroup> groups;
    /**
     * Holds every sprite ever requested, including any whose load failed, until clearIcons empties
     * the map.
     */
    private TreeMap<Integer, Sprite> icons;

    private MascotManager2() {
        groups = new TreeMap<>();
        icons = new TreeMap<>();
    }

    public static MascotManager2 getInstance() {
        return instance == null ? (instance = new MascotManager2()) : instance;
    }

    /**
     * Returns null when the group has not been loaded, so loadGroup must succeed for this group
     * first.
     */
    public MascotState pickMascot(String mascotName, int groupId) {
        // The guard stops an unloaded group from reaching get, which would return null and make
        // the pick call throw.
        if (this.groups.containsKey(groupId)) {
            // Even a loaded group returns null when no row in its name bucket carries this name.
            return (this.groups.get(groupId)).pickByName(mascotName);
        }
        return null;
    }

    public MascotState pickMascotById(int groupId, int mascotId) {
        // Same guard as pickMascot; id lookups reach only the rows that had exactly three columns.
        if (this.groups.containsKey(groupId)) {
            return (this.groups.get(groupId)).pickById(mascotId);
        }
        return null;
    }

    /**
     * A group that is already cached is never reloaded. A failed load is not cached, so the next
     * call retries it.
     */
    public boolean loadGroup(int groupId) {
        if (groups.containsKey(groupId)) {
            return true;
        }
        // A fresh group is built on each attempt, so a failed load leaves no partly filled object
        // in the cache.
        MascotGroup group = new MascotGroup();
        if (group.load(groupId)) {
            groups.put(groupId, group);
            return true;
        }
        return false;
    }

    /**
     * Empties only the icon cache; loaded groups are kept.
     */
    public void clearIcons() {
        this.icons.clear();
    }

    /**
     * The sprite is cached on first request and reused afterwards, even if loading from the
     * archive failed. Only clearIcons forces a fresh load.
     */
    public Sprite getIcon(int iconId) {
        if (!this.icons.containsKey(iconId)) {
            Sprite icon = new Sprite();
            // The entry name is built from the id: icon 12, for example, reads
            // mascot_icon/mascot_icon_12.png inside mascot/mascot_icon.zip.
            icon.loadFromZip("mascot/mascot_icon.zip", "mascot_icon/mascot_icon_" + iconId + ".png");
            this.icons.put(iconId, icon);
        }
        return this.icons.get(iconId);
    }

    /**
     * Entries can be looked up by numeric id or by a trigger name. Several entries may share one
     * key, and a lookup picks one of them at random.
     */
    public class MascotGroup {
        /**
         * The outer key is a row's second column, the inner key a trailing name, and the value
         * holds every entry sharing both. The second column therefore acts as a type for name rows
         * but as the id for three-column rows.
         */
        private TreeMap<Integer, TreeMap<String, Vector<MascotState>>> byName;
        /**
         * Keyed by the second column of three-column rows; each list keeps its entries in file
         * order.
         */
        private TreeMap<Integer, Vector<MascotState>> byId;

        public MascotGroup() {
            byId = new TreeMap<>();
            byName = new TreeMap<>();
        }

        public MascotState pickByName(String name) {
            // Name lookups only ever read the bucket whose second column is 3. Rows with any other
            // value in that column are stored but never reached through this method.
            Integer typeKey = 3;
            // Both levels are checked, so a missing type bucket or a missing name returns null
            // instead of throwing.
            if (byName.containsKey(typeKey) && byName.get(typeKey).containsKey(name)) {
                // The index stays in [0, size) because Math.random() is below 1. For example, a
                // list of 4 and a roll of 0.99 gives index 3.
                int index = (int) (Math.random() * this.byName.get(typeKey).get(name).size());
                return this.byName.get(typeKey).get(name).get(index);
            }
            return null;
        }

        public MascotState pickById(int id) {
            if (this.byId.containsKey(id)) {
                // Uses the same even pick as pickByName, so a list of one always returns its only
                // entry.
                int index = (int) (Math.random() * this.byId.get(id).size());
                return this.byId.get(id).get(index);
            }
            return null;
        }

        /**
         * Returns true even for an empty file or one with no matching rows, leaving the group
         * empty. Any parse or read error makes it return false, and the group is then not cached.
         */
        public boolean load(int groupId) {
            // Group 0 is refused before the archive is opened, so loadGroup never caches it.
            if (groupId == 0) {
                return false;
            }
            try {
                // The file stores rows for one group id. Each row is decoded text of the form
                // "group,id,text[,name...]".
                byte[] bytes = NativeConnection.decodeBytes(NativeUnzip.getZipedFile("mascot/mascot_setting.zip", "mascot_" + groupId + ".bin"));
                if (bytes.length > 0) {
                    ByteArrayInputStream is = new ByteArrayInputStream(bytes);
                    DataInputStream dis = new DataInputStream(is);
                    // The leading count fixes how many rows the loop reads; any exception while
                    // reading them lands in the catch and makes load return false.
                    int count = NativeConnection.readInt(dis);
                    // The maps are replaced here, so a group object that is loaded twice keeps
                    // only the rows from the latest load.
                    byId = new TreeMap<>();
                    byName = new TreeMap<>();
                    byId.clear();
                    byName.clear();
                    for (int i = 0; i < count; i++) {
                        // split drops trailing empty strings, so a row can have fewer parts than
                        // its commas suggest: "7,3,hi,," splits into three parts and is indexed by
                        // id.
                        String[] parts = NativeConnection.readString(dis).split(",");
                        // Rows whose first column names a different group are skipped.
                        if (groupId == Integer.parseInt(parts[0])) {
                            MascotState mascot = new MascotState();
                            // Three columns: entry keyed by id only; more columns: entry keyed by each trailing name
                            if (parts.length == 3) {
                                // Only the last column can carry a trailing carriage return from
                                // CRLF line endings, so only that column is stripped.
                                parts[2] = parts[2].replace("\r", "");
                                // A non-numeric value here or in the first column throws
                                // NumberFormatException. The catch turns that into a failed load
                                // of the whole file, and rows already read are dropped along with
                                // the uncached group.
                                int id = Integer.parseInt(parts[1]);
                                mascot.setText(parts[2]);
                                // Rows sharing an id collect in one list in file order, so
                                // pickById chooses evenly among them.
                                if (byId.containsKey(id)) {
                                    byId.get(id).add(mascot);
                                } else {
                                    byId.put(id, new Vector<>());
                                    byId.get(id).add(mascot);
                                }
                            } else {
                                // Rows with only one or two columns match neither branch and are
                                // dropped after the group check.
                                if (parts.length > 3) {
                                    int id = Integer.parseInt(parts[1]);
                                    mascot.setText(parts[2]);
                                    // The text column keeps any "\r" only when it is not the last
                                    // column. With trailing names, the carriage return sits on the
                                    // final name instead.
                                    parts[parts.length - 1] = parts[parts.length - 1].replace("\r", "");
                                    // Both branches fill the map the same way; the else only
                                    // creates the inner map the first time this second-column
                                    // value appears.
                                    if (byName.containsKey(id)) {
                                        // One entry is added under every trailing name, so
                                        // "7,3,hi,a,b" can be found under both "a" and "b".
                                        for (int j = 3; j < parts.length; j++) {
                                            // A name repeated within one row adds the same entry
                                            // twice, doubling its chance in pickByName.
                                            if (byName.get(id).containsKey(parts[j])) {
                                                byName.get(id).get(parts[j]).add(mascot);
                                            } else {
                                                byName.get(id).put(parts[j], new Vector<>());
                                                byName.get(id).get(parts[j]).add(mascot);
                                            }
                                        }
                                    } else {
                                        byName.put(id, new TreeMap<>());
                                        for (int j = 3; j < parts.length; j++) {
                                            if (byName.get(id).containsKey(parts[j])) {
                                                byName.get(id).get(parts[j]).add(mascot);
                                            } else {
                                                byName.get(id).put(parts[j], new Vector<>());
                                                byName.get(id).get(parts[j]).add(mascot);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // The streams are closed only on the success path; both wrap a byte array, so
                    // closing them releases nothing outside memory.
                    dis.close();
                    is.close();
                }
                return true;
            } catch (Exception e) {
                // Catching Exception covers parse, index and read errors alike. The partly filled
                // maps stay on this object, but loadGroup discards it.
                return false;
            }
        }
    }
}
