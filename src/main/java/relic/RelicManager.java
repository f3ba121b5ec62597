/*
 * Keeps relic crystal data in one lazily created instance. The first getInstance reads release
 * points and a colour table from entries of relic.zip, and takes the relic list from the native
 * layer. Later lookups, the colour and relic stat calculations and the unlock checks all read
 * these three tables. Stats are built by ScriptManager from script text; relic stats are then
 * finished by a native calculation. A cursor, a bonus total and a sequence counter are plain
 * mutable state kept alongside, and several checks gate crysta features on the guild quest stage.
 */
package relic;

import android.util.SparseArray;
import android.util.SparseIntArray;

import app.config.GameConfig;
import app.config.ReportConfig;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUnzip;

import app.relic.RelicInfo;
import app.renbetra.ScriptManager;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import app.ui2.GuildQuestMenu;

public class RelicManager {
    private static RelicManager instance;
    private int bonus;
    private int sequence;
    /**
     * Starts at 16, so until setCursor or advanceCursor changes it, nextReleasePoint looks up key
     * 17.
     */
    private int cursor = 16;
    /**
     * Maps a key read from the release point file to its point value; keys are expected to run
     * 0..size-1 because nextReleasePoint compares the cursor against size().
     */
    private SparseIntArray releasePoints = null;
    /**
     * Colour id to the script text taken from the second comma field of RelicColorMaster.bin.
     */
    private SparseArray colorMaster = null;
    /**
     * Relic id to RelicInfo, filled by the native list and extended with placeholders by getRelic.
     */
    private SparseArray relics = null;

    /**
     * Reached only through getInstance. A failed file load leaves that table empty rather than
     * null, so later lookups still run.
     */
    private RelicManager() {
        this.bonus = 0;
        this.sequence = 0;
        loadReleasePoints();
        loadColorMaster();
        loadRelicList();
    }

    private void loadColorMaster() {
        this.colorMaster = new SparseArray();
        // This entry goes through the native XOR conversion before it is read as text, while the
        // release point file is read as is.
        byte[] data = NativeConnection.XORConversion(NativeUnzip.getZipedFile("relic.zip", "RelicColorMaster.bin"));
        // On an empty entry the map stays empty, a toast appears only in release mode 1, and
        // computeColorStatus then returns all-zero stats.
        if (data.length == 0) {
            if (ReportConfig.getReleaseMode() == 1) {
                ISFramework.showToast("\u30d5\u30a1\u30a4\u30eb\u8aad\u307f\u8fbc\u307f\u306b\u5931\u6557@relic.zip/RelicColorMaster.bin");
                return;
            }
            return;
        }
        BufferedReader bufferedReader = null;
        ByteArrayInputStream byteArrayInputStream = null;
        try {
            byteArrayInputStream = new ByteArrayInputStream(data);
            bufferedReader = new BufferedReader(new InputStreamReader(byteArrayInputStream));
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                // Text after "//" is dropped. A line of just "//" splits to length 0 because
                // trailing empty strings are removed, which is why the length is checked.
                String[] split = readLine.split("//");
                if (split.length != 0) {
                    String[] split2 = split[0].split(",");
                    // Lines with fewer than two fields are skipped, and fields past the second are
                    // ignored, so "5,abc,def" stores key 5 with "abc".
                    if (split2.length >= 2) {
                        this.colorMaster.put(Integer.parseInt(split2[0]), split2[1]);
                    }
                }
            }
        } catch (Exception e) {
            if (ReportConfig.getReleaseMode() == 1) {
                ISFramework.showToast("\u30d5\u30a1\u30a4\u30eb\u8aad\u307f\u8fbc\u307f\u306b\u5931\u6557@relic.zip/InitializeColorPanelBonusTable.bin\n" + e);
            }
        } finally {
            if (byteArrayInputStream != null) {
                try {
                    byteArrayInputStream.close();
                } catch (IOException e) {
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private void loadRelicList() {
        this.relics = NativeConnection.getRelicCrystalList();
    }

    public RelicInfo getRelic(int i) {
        // A missing id gets a placeholder that is cached in relics, so later lookups return that
        // same object.
        RelicInfo relicInfo = (RelicInfo) this.relics.get(i);
        if (relicInfo != null) {
            return relicInfo;
        }
        RelicInfo relicInfo2 = new RelicInfo();
        relicInfo2.setItemId(i);
        relicInfo2.setName("■未登録 iD" + i);
        this.relics.put(i, relicInfo2);
        return relicInfo2;
    }

    private void loadReleasePoints() {
        this.releasePoints = new SparseIntArray();
        // Same line format as the colour table, but both fields are parsed as ints.
        byte[] zipedFile = NativeUnzip.getZipedFile("relic.zip", "RelicCrystaReleasePoint.dat");
        if (zipedFile.length == 0) {
            if (ReportConfig.getReleaseMode() == 1) {
                ISFramework.showToast("\u30d5\u30a1\u30a4\u30eb\u8aad\u307f\u8fbc\u307f\u306b\u5931\u6557@relic.zip/RelicCrystaReleasePoint.dat");
                return;
            }
            return;
        }
        BufferedReader bufferedReader = null;
        ByteArrayInputStream byteArrayInputStream = null;
        try {
            byteArrayInputStream = new ByteArrayInputStream(zipedFile);
            bufferedReader = new BufferedReader(new InputStreamReader(byteArrayInputStream));
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                String[] split = readLine.split("//");
                if (split.length != 0) {
                    String[] split2 = split[0].split(",");
                    if (split2.length >= 2) {
                        // append suits keys that arrive in ascending order; SparseIntArray falls
                        // back to an ordinary insert when they do not.
                        this.releasePoints.append(Integer.parseInt(split2[0]), Integer.parseInt(split2[1]));
                    }
                }
            }
        } catch (Exception e) {
            if (ReportConfig.getReleaseMode() == 1) {
                ISFramework.showToast("\u30d5\u30a1\u30a4\u30eb\u8aad\u307f\u8fbc\u307f\u306b\u5931\u6557@relic.zip/RelicCrystaReleasePoint.dat\n" + e);
            }
        } finally {
            if (byteArrayInputStream != null) {
                try {
                    byteArrayInputStream.close();
                } catch (IOException e) {
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * No range check; nextReleasePoint returns -1 once the cursor runs past the table.
     */
    public void advanceCursor(int i) {
        this.cursor += i;
    }

    public void addBonus(int i) {
        int current = this.bonus;
        // Saturate instead of overflowing
        if (Integer.MAX_VALUE - current < i) {
            this.bonus = Integer.MAX_VALUE;
        } else {
            this.bonus = current + i;
        }
    }

    /**
     * Every script piece for colour i is parsed at the given level into one stats array sized to
     * STAT_NAMES. An unknown colour id reads as "" and yields zeros.
     */
    public int[] computeColorStatus(int i, int level) {
        int[] stats = new int[ScriptManager.STAT_NAMES.length];
        SparseArray sparseArray = this.colorMaster;
        if (sparseArray != null) {
            for (String str : ScriptManager.getInstance().splitScript((String) sparseArray.get(i, ""))) {
                ScriptManager.getInstance().parseScriptLine(str, level, stats);
            }
        }
        return stats;
    }

    public int[] computeRelicStatus(RelicInfo relicInfo, int i, int[] extraStats) {
        // Base stats come from the relic's summary script evaluated with i.
        int[] computeStats = ScriptManager.getInstance().computeStats(ScriptManager.getInstance().splitScript(relicInfo.getSummary()), i);
        if (extraStats != null) {
            // Adds extraStats element by element, so it must be no longer than the computed array.
            for (int index = 0; index < extraStats.length; index++) {
                computeStats[index] = computeStats[index] + extraStats[index];
            }
        }
        // Cloned so that adding the relic bonuses below leaves ScriptManager's base stat array
        // unchanged.
        int[] status = (int[]) ScriptManager.getInstance().getStatArray().clone();
        // Slots 6 to 16 of the computed stats are added onto fixed status slots before the native
        // calculation reads both arrays.
        status[110] = status[110] + computeStats[6];
        status[111] = status[111] + computeStats[7];
        status[10] = status[10] + computeStats[8];
        status[14] = status[14] + computeStats[9];
        status[12] = status[12] + computeStats[10];
        status[17] = status[17] + computeStats[11];
        status[33] = status[33] + computeStats[12];
        status[42] = status[42] + computeStats[13];
        status[63] = status[63] + computeStats[14];
        status[18] = status[18] + computeStats[15];
        status[21] = status[21] + computeStats[16];
        // The native call fills its own temporary status, which getUserTmpStatus then returns in
        // place of the local array.
        NativeConnection.calcUserTmpStatus(status, computeStats);
        return NativeConnection.getUserTmpStatus();
    }

    public int getBonus() {
        return this.bonus;
    }

    public int getCursor() {
        return this.cursor;
    }

    /**
     * The first call builds the instance, which runs all three loads.
     */
    public static RelicManager getInstance() {
        if (instance == null) {
            instance = new RelicManager();
        }
        return instance;
    }

    /**
     * Level 1 gives rank 2, level 2 gives rank 1, and any other value gives 0.
     */
    public static int levelToRank(int i) {
        if (i == 1) {
            return 2;
        }
        return i != 2 ? 0 : 1;
    }

    public int nextReleasePoint() {
        SparseIntArray sparseIntArray = this.releasePoints;
        int i = this.cursor;
        // With 20 points and cursor 16, key 17 is returned; at cursor 19, size 20 <= 20 gives -1.
        // A key absent from the table reads as 0.
        if (sparseIntArray.size() <= i + 1) {
            return -1;
        }
        return this.releasePoints.get(i + 1);
    }

    public int nextSequence() {
        // Pre-increments, so the first call returns 1.
        int i = this.sequence + 1;
        this.sequence = i;
        return i;
    }

    public boolean isUnlocked(int i) {
        RelicInfo relicInfo = (RelicInfo) this.relics.get(i);
        // Unlike getRelic, an unknown id adds no placeholder and gives false.
        return relicInfo != null && relicInfo.getStock() == 0;
    }

    public boolean isAtLeastFirstVersion() {
        return GuildQuestMenu.getInstance().getQuestStage() >= GameConfig.RELIC_VERSION_FIRST;
    }

    public boolean isAtLeastSecondVersion() {
        return GuildQuestMenu.getInstance().getQuestStage() >= GameConfig.RELIC_VERSION_SECOND;
    }

    public boolean isAtLeastThirdVersion() {
        return GuildQuestMenu.getInstance().getQuestStage() >= GameConfig.RELIC_VERSION_THIRD;
    }

    public boolean isAtLeastVersion169() {
        // Compared with a literal stage 169 rather than a GameConfig constant.
        return GuildQuestMenu.getInstance().getQuestStage() >= 169;
    }

    // The crysta menu's scrolls open with the relic versions: new colours with the first, new
    // types with the second, re-sealing with the third.
    public boolean isNewColorEnabled() {
        return isAtLeastFirstVersion();
    }

    public boolean isNewTypeEnabled() {
        return isAtLeastSecondVersion();
    }

    public boolean isReSealEnabled() {
        return isAtLeastThirdVersion();
    }

    /**
     * A relic whose stock is 0 has no limit on the board, so more than one crystal of it may be
     * placed; a limited one may stand only once.
     */
    public boolean allowsDuplicate(int i) {
        return getRelic(i).getStock() == 0;
    }

    public void setCursor(int i) {
        this.cursor = i;
    }

    public void setBonus(int i) {
        this.bonus = i;
    }
}
