/*
 * Loads one block of marker data from bin/MSNMARKER.bin in bin.zip and looks entries up by key.
 * loadMarker reads a table of block lengths, skips to the requested block and passes its bytes to
 * MarkerBlock.syncRead. syncRead builds groups of entries, each tagged with a 10-byte signature.
 * findMarkers searches that block and returns copies of matching entries, taken from the last
 * group or from the group whose signature matches the caller's bytes. Until loadMarker has set
 * block, findMarkers returns null.
 */
package app.field;

import com.galnenia.iruna_alpha.Native.NativeUnzip;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import app.config2.FileSizeTable;
import app.ui2.GuildQuestMenu;

public class MarkerTable {
    /**
     * loadMarker sets this. It stays null until a block loads and is cleared when an index is
     * rejected.
     */
    MarkerBlock block = null;

    MarkerTable() {
    }

    /**
     * Holds one block: its byte length, its index in the file and its parsed groups.
     */
    class MarkerBlock {
        int index;
        short size;
        public MarkerGroup[] groups;

        class MarkerGroup {
            byte[] signature;
            MarkerEntry[] entries = null;
            int count;

            /**
             * Replaces entries with count fresh MarkerEntry objects whose fields are all zero.
             */
            public void allocate(int i) {
                this.count = i;
                this.entries = new MarkerEntry[this.count];
                for (int i2 = 0; i2 < this.count; i2++) {
                    this.entries[i2] = new MarkerEntry();
                }
            }

            public void setEntry(int index, int key, int x, int y, byte colorIndex) {
                if (this.entries.length < index) {
                    return;
                }
                this.entries[index].set(key, x, y, colorIndex);
            }

            MarkerGroup() {
                this.signature = new byte[10];
            }
        }

        public MarkerBlock(short s, int i) {
            this.index = i;
            this.size = s;
        }

        private int toUnsigned(byte b) {
            return b & 255;
        }

        /**
         * Each group is one count byte, then 10 signature bytes, then count records. Each record
         * is a 4-byte big-endian key followed by one byte each for x, y and colorIndex, 7 bytes in
         * all.
         */
        public void syncRead(DataInputStream dataInputStream) {
            int done = 0;
            try {
                // Counts are unsigned bytes, so 0 to 255. On an IOException only the groups read
                // in full stay.
                int groupCount = toUnsigned(MarkerTable.readByte(dataInputStream));
                this.groups = new MarkerGroup[groupCount];
                for (int i = 0; i < groupCount; i++) {
                    int entryCount = toUnsigned(MarkerTable.readByte(dataInputStream));
                    this.groups[i] = new MarkerGroup();
                    this.groups[i].allocate(entryCount);
                    String str = "";
                    for (int i2 = 0; i2 < 10; i2++) {
                        this.groups[i].signature[i2] = MarkerTable.readByte(dataInputStream);
                        str = str + this.groups[i].signature[i2] + ", ";
                    }
                    for (int i3 = 0; i3 < entryCount; i3++) {
                        int key = MarkerTable.readInt(dataInputStream);
                        byte x = MarkerTable.readByte(dataInputStream);
                        byte y = MarkerTable.readByte(dataInputStream);
                        byte colorIndex = MarkerTable.readByte(dataInputStream);
                        // x and y are widened as unsigned (0 to 255). colorIndex keeps its sign.
                        this.groups[i].setEntry(i3, key, toUnsigned(x), toUnsigned(y), colorIndex);
                    }
                    // done counts the groups read in full and is used to trim the array after a
                    // short read.
                    done = i + 1;
                }
            } catch (IOException unused) {
                // Keeps groups 0 to done-1. A group cut off midway is dropped, so a failure inside
                // the third group leaves two.
                MarkerGroup[] kept = new MarkerGroup[done];
                if (this.groups != null) {
                    System.arraycopy(this.groups, 0, kept, 0, done);
                }
                this.groups = kept;
            }
        }
    }

    public class MarkerEntry implements Cloneable {
        public int key;
        public int x;
        public int y;
        public byte colorIndex;

        /**
         * Returns a shallow copy, so callers can change it without altering the table.
         */
        public MarkerEntry copy() {
            try {
                return (MarkerEntry) clone();
            } catch (CloneNotSupportedException unused) {
                return null;
            }
        }

        public void set(int key, int x, int y, byte colorIndex) {
            this.key = key;
            this.x = x;
            this.y = y;
            this.colorIndex = colorIndex;
        }
    }

    /**
     * These wrappers read big-endian. At the end of data they throw EOFException, an IOException,
     * which syncRead and loadMarker catch.
     */
    public static byte readByte(DataInputStream dataInputStream) throws IOException {
        return dataInputStream.readByte();
    }

    public static int readInt(DataInputStream dataInputStream) throws IOException {
        return dataInputStream.readInt();
    }

    public static short readShort(DataInputStream dataInputStream) throws IOException {
        return dataInputStream.readShort();
    }

    /**
     * With z true, it searches only the last group for entries whose key equals i. It returns null
     * when none match, when the block has no groups, or when the quest stage equals
     * FileSizeTable.getViewRadius(). With z false, the first 10 bytes of bArr are compared with
     * each group's signature, so bArr needs at least 10 bytes. Entries come from the first group
     * that matches fully, and an empty Vector means no match.
     */
    public Vector findMarkers(boolean z, int i, byte[] bArr) {
        if (this.block == null) {
            return null;
        }
        Vector vector = new Vector();
        if (z) {
            if (GuildQuestMenu.getInstance().getQuestStage() == FileSizeTable.getViewRadius()) {
                return null;
            }
            if (this.block.groups.length == 0) {
                return null;
            }
            MarkerBlock.MarkerGroup markerGroup = this.block.groups[this.block.groups.length - 1];
            for (int i2 = 0; i2 < markerGroup.entries.length; i2++) {
                MarkerEntry markerEntry = markerGroup.entries[i2];
                if (markerEntry.key == i) {
                    vector.add(markerEntry.copy());
                }
            }
            if (vector.size() > 0) {
                return vector;
            }
            return null;
        }
        int length = this.block.groups.length;
        for (int i3 = 0; i3 < length; i3++) {
            MarkerBlock.MarkerGroup markerGroup2 = this.block.groups[i3];
            int i4 = 0;
            for (int i5 = 0; i5 < 10; i5++) {
                if (bArr[i5] == markerGroup2.signature[i5]) {
                    i4++;
                }
            }
            if (i4 == 10) {
                int i6 = 0;
                while (true) {
                    MarkerEntry[] markerEntryArr = markerGroup2.entries;
                    if (i6 >= markerEntryArr.length) {
                        return vector;
                    }
                    MarkerEntry markerEntry2 = markerEntryArr[i6];
                    if (markerEntry2.key == i) {
                        vector.add(markerEntry2.copy());
                    }
                    i6++;
                }
            }
        }
        return vector;
    }

    /**
     * i is the block index and i2 its allowed maximum. An i outside 0 to i2 clears block and
     * returns false. The file starts with a short count and that many short lengths, and the
     * blocks follow back to back.
     */
    public boolean loadMarker(int i, int i2) {
        if (i < 0 || i > i2) {
            this.block = null;
            return false;
        }
        byte[] zipedFile = NativeUnzip.getZipedFile("bin.zip", "bin/MSNMARKER.bin");
        // A missing file returns false but keeps any block loaded earlier.
        if (zipedFile == null) {
            return false;
        }
        DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(zipedFile));
        try {
            short readShort = readShort(dataInputStream);
            short[] sArr = new short[readShort];
            for (int i3 = 0; i3 < readShort; i3++) {
                sArr[i3] = readShort(dataInputStream);
            }
            // An index past the length table also clears block.
            if (i >= readShort) {
                this.block = null;
                return false;
            }
            // The offset is the sum of the earlier lengths. With lengths 30, 40 and 50 and i = 2,
            // it skips 70 bytes.
            int i4 = 0;
            for (int i5 = 0; i5 < i; i5++) {
                i4 += sArr[i5];
            }
            short s = sArr[i];
            byte[] bArr = new byte[s];
            if (i4 != dataInputStream.skipBytes(i4)) {
                return true;
            }
            dataInputStream.read(bArr, 0, s);
            DataInputStream dataInputStream2 = new DataInputStream(new ByteArrayInputStream(bArr));
            this.block = new MarkerBlock(sArr[i], i);
            this.block.syncRead(dataInputStream2);
            return true;
        } catch (IOException unused) {
            return true;
        }
    }
}
