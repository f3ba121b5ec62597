package app.config2;
import android.util.Log;
import app.config.ReportConfig;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUnzip;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class FileSizeTable {
    private static FileSizeTable instance;
    private static String loginToken;
    private static boolean isLoginConfigLoaded;
    public boolean enabled = true;
    public Vector children;

    private static boolean debugFlag;
    private static boolean forceUpdateFlag;
    private static int loadCount2;
    private static int fileCount;
    public static List entries;
    private static HashMap cache;

    public enum ConnectionState {
        CONNECTION_NO,
        CONNECTION_CONNECT,
        CONNECTION_ENVIROMENT,
        CONNECTION_AUTHENTICATE,
        CONNECTION_AUTHENTICATE_WAIT,
        CONNECTION_AUTHENTICATE_FAIL,
        CONNECTION_SERVER_STOP,
        CONNECTION_LOGIN,
        CONNECTION_LOGIN_WAIT,
        CONNECTION_LOGIN_NG,
        CONNECTION_LOGIN_DOUBLE,
        CONNECTION_LOGIN_UNKNOWN,
        CONNECTION_AVATAR_CREATE,
        CONNECTION_AVATAR_CREATE_FAIL,
        CONNECTION_DISCONNECT,
        CONNECTION_FAILED,
    }

    // Looks up each archive's size in fileSize.dat, whose lines read "name=size".
    public int[] lookupSizes(String[] filenames) {
        int[] sizes = new int[filenames.length];
        String[] keys = new String[filenames.length];
        for (int i = 0; i < sizes.length; i++) {
            sizes[i] = 0;
            keys[i] = filenames[i];
        }

        try {
            byte[] content = NativeUnzip.getZipedFile("app.zip", "fileSize.dat");
            // An empty table returns all zeros; any exception below also returns the array as
            // filled so far, so callers must treat 0 as "size unknown".
            if (content.length == 0) {
                return sizes;
            }

            ByteArrayInputStream bais = new ByteArrayInputStream(content);
            BufferedReader reader = new BufferedReader(new InputStreamReader(bais));
            for (int i = 0; i < filenames.length; i++) {
                // Null filenames keep a null key, and the match loop skips null keys, so their
                // size stays 0.
                if (filenames[i] != null) {
                    String key = keys[i];
                    // split takes a regex, so ".zip" also matches any character before "zip"; only
                    // the text before the first match is kept as the key compared with the name in
                    // each line.
                    keys[i] = key.split(".zip")[0];
                }
            }

            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }

                String[] tokens = line.split("=");
                // Lines without exactly one "=" are skipped, as are lines with an empty size,
                // since split drops trailing empty tokens.
                if (tokens.length != 2) {
                    continue;
                }

                String targetKey = tokens[0];
                // Every non-digit is stripped, so trailing spaces or a carriage return do not stop
                // the parse; a value with no digits leaves an empty string, which throws and ends
                // the whole lookup.
                String sizeText = tokens[1].replaceAll("[^0-9]", "");
                int targetSize = Integer.valueOf(sizeText);

                for (int i = 0; i < filenames.length; i++) {
                    String candidateKey = keys[i];
                    if (candidateKey != null && candidateKey.equals(targetKey)) {
                        sizes[i] = targetSize;
                        // Only the first matching filename gets the size, so a name listed twice
                        // leaves its later slot at 0.
                        break;
                    }
                }
            }

            reader.close();
            bais.close();
        } catch (Exception e) {
            NativeConnection.a("error: " + e);
            if (ReportConfig.getReleaseMode() == 1) {
                Log.i("mytest", "ERROR: " + e);
            }
        }

        return sizes;
    }

    public int getFileCount() {
        String[] files = FileSizeTable.loadAllArchiveEntries();
        int total = sumValues(files);
        return total;
    }

    public Entry getFirstItem() {
        // Returns null when there are no children; children must be set before this is called.
        if (children.size() > 0) {
            return (Entry)children.get(0);
        }
        return null;
    }

    public static class IntPair {
        public int itemId;
        public int first;
    }

    public static class IntRange {
        public int min;
        public int end;

        public IntRange(int min, int end) {
            this.min = min;
            this.end = end;
        }
    }

    public enum EnvironmentFlag {
        ENV_LOGIN,
        ENV_LOGINLIMIT,
        ENV_SEASONEVENT,
        ENV_LEVELCAP,
        ENV_MONEYCAP,
        ENV_DISABLE_TRADE,
        ENV_DISABLE_PREMIUM,
        ENV_TIME_DIFFERENCE_WITH_WORLDTIME,
        ENV_PRODUCTIONLEVELCAP,
        ENV_INVITEMAIL,
        ENV_SEALED_FLAG,
        ENV_PET_LEVELCAP,
        ENV_PET_BREED_MAX,
        ENV_DEVICEFLAG,
        ENV_STAR5_FORTUNE,
        ENV_ISLAND_PROCESS,
        ENV_ISLAND_POINT,
        ENV_ISLAND_PET,
        ENV_ISLAND_FISHING,
        ENV_ISLAND_PLANT,
        ENV_ITEM_EVENT,
        ENV_MAX
    }

    public class Entry {
        public String fileName;
        public String checksum;
        public int index;
        public int count;
        public int price;
        public int level;

        public Entry(int index, int price, int count, String fileName) {
            this.index = index;
            this.count = count;
            this.price = price;
            this.fileName = fileName;
        }

        public Entry(int index, int price, int count, String fileName, String checksum) {
            this.index = index;
            this.count = count;
            this.price = price;
            this.fileName = fileName;
            this.checksum = checksum;
        }

        /**
         * Each constructor sets only the fields it takes; checksum stays null and level stays 0
         * unless given.
         */
        public Entry(int index, int price, int count, String fileName, int level) {
            this.index = index;
            this.count = count;
            this.price = price;
            this.fileName = fileName;
            this.level = level;
        }

    }

    public static enum LoadState {
        STATE_NONE,
        STATE_CHECKED,
        STATE_STANDBY,
        STATE_SHOWING,
        STATE_END
    }


    public class IdFilter {
        public ArrayList blockedRanges = null;
        public ArrayList blockedIds = null;
        public ArrayList allowedRanges = null;
        public ArrayList allowedIds = null;

        public IdFilter() {
            this.blockedRanges = new ArrayList();
            this.blockedIds = new ArrayList();
            this.allowedRanges = new ArrayList();
            this.allowedIds = new ArrayList();
        }

        // 1 = allowed, 0 = blocked, 2 = not listed; allowed entries win over blocked ones.
        public int classify(int itemId) {
            int i;
            // Allowed entries are checked first, so an id both allowed and blocked counts as
            // allowed.
            for (i = 0; i < this.allowedRanges.size(); ++i) {
                if (itemId < ((int[])this.allowedRanges.get(i))[0] || itemId > ((int[])this.allowedRanges.get(i))[1]) continue;
                return 1;
            }
            for (i = 0; i < this.allowedIds.size(); ++i) {
                if (itemId != (Integer)this.allowedIds.get(i)) continue;
                return 1;
            }
            for (i = 0; i < this.blockedRanges.size(); ++i) {
                if (itemId < ((int[])this.blockedRanges.get(i))[0] || itemId > ((int[])this.blockedRanges.get(i))[1]) continue;
                return 0;
            }
            for (i = 0; i < this.blockedIds.size(); ++i) {
                if (itemId != (Integer)this.blockedIds.get(i)) continue;
                return 0;
            }
            // This id is blocked even when no list mentions it, but an allowed entry still
            // overrides it.
            if (itemId == 700000) {
                return 0;
            }
            return 2;
        }

        public void clear() {
            // The lists are emptied in place, not replaced, so any other code holding these lists
            // sees them empty too.
            this.blockedRanges.clear();
            this.blockedIds.clear();
            this.allowedRanges.clear();
            this.allowedIds.clear();
        }
    }
}
