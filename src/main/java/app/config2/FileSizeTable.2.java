package app.config2;
import android.content.SharedPreferences;
import android.util.Log;
import app.config.AesCipher;
import app.config.GameConfig;
import app.config.ReportConfig;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUnzip;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class FileSizeTable {
    private static boolean trialMode;
    private static boolean plannerTestMode;
    private static boolean debugFlag;
    public static List firstList;
    public static List secondList;
    public static List thirdList;
    public static List fourthList;
    public static int firstValue;
    public static int secondValue;
    public static int thirdValue;
    public static PlayerSession itemSession;
    public static PlayerSession spareSession;
    public static Vector accessoryScripts;
    public static int counter;
    public static Vector exceptionalDrawPositionAreas;
    public static Vector setItemRanges;
    public static Vector spareVector;
    public static Vector scriptLogColorRanges;
    public static Vector serverMonsterRanges;
    public static Vector monsterIds;
    public static Vector versionIds;
    private static Vector allowedIds;
    public static Vector blockedIds;
    private static Vector extraIds;
    private static Vector pendingIds;
    public static Vector sealFoodIds;
    public static Vector hmapBoxAreaRanges;
    public static Vector setHmapAreaRanges;
    private static int resourceIndex;
    private static int[] intTable;
    public static int serverMode;
    public static Vector cachedVector;
    public static int storedCount;

    // URL building: server hosts & ports
    private static String resourceDomain;
    private static int resourcePort;
    private static String preReleaseDomain;
    private static int preReleasePort;
    private static String agsDomain;
    private static int agsPort;

    private static FileSizeTable instance;
    public static Vector storedVector;
    public static int selectedIndex;

    private static boolean binDbLoaded;
    private static ArrayList entryList;
    private static int firstCount;
    private static int secondCount;
    private static int thirdCount;
    private static int fourthCount;
    private static int fifthCount;
    private static int sixthCount;
    private static int seventhCount;
    private static HashMap lookupTable;

    public boolean active = true;

    // item id paired with the script it runs
    public static class AccessoryScript {
        public int scriptId;
        public int itemId;
    }

    public static String buildFolder2D() {
        if (GameConfig.plannerTestEnabled == 1 && ReportConfig.getReleaseMode() == 1 && plannerTestMode) {
            return "test/planner_test/android";
        }
        if (GameConfig.trialEnabled == 1 && isTrialMode()) {
            return "trial";
        }
        if (ReportConfig.getReleaseMode() == 0) {
            int mode = ReportConfig.getTestMode();
            if (mode == 0) {
                return GameConfig.preReleaseEnabled == 1 ? "pre_release" : "release";
            }
            if (mode == 1) {
                return GameConfig.preReleaseEnabled == 1 ? "pre_release_e" : "release_english";
            }
            if (mode == 2) {
                return "release_chinese";
            }
            if (mode == 3) {
                return "release_korean";
            }
            if (mode == 4) {
                return GameConfig.preReleaseEnabled == 1 ? "pre_release_taiwan" : "release_taiwan_as";
            }
            if (mode == 5) {
                return GameConfig.preReleaseEnabled == 1 ? "pre_release_thailand" : "release_thailand";
            }
        } else {
            SharedPreferences prefs = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0);
            int resourcePath = prefs.getInt("RESOURCEPATH", -1);
            if (resourcePath > 0 && GameConfig.resourcePaths.length != 0) {
                return GameConfig.resourcePaths[resourcePath];
            }
            if (serverMode == 0) {
                int mode = ReportConfig.getTestMode();
                if (mode == 0) {
                    return "release";
                }
                if (mode == 1) {
                    return "release_english";
                }
                if (mode == 2) {
                    return "release_chinese";
                }
                if (mode == 3) {
                    return "release_korean";
                }
                if (mode == 4) {
                    return "release_taiwan_as";
                }
                if (mode == 5) {
                    return "release_thailand";
                }
            } else {
                int mode = ReportConfig.getTestMode();
                if (mode == 1) {
                    return "debug_english";
                }
                if (mode == 2) {
                    return "release_chinese";
                }
                if (mode == 3) {
                    return "debug_korean";
                }
                if (mode == 4) {
                    return "debug_taiwan_as";
                }
                if (mode == 5) {
                    return "debug_thailand";
                }
            }
        }
        return "debug";
    }

    public static String getDomainHost() {
        return resourceDomain;
    }

    public static void addBlockedIds(String csv) {
        try {
            String[] parts = csv.split(",");
            for (int i = 0; i < parts.length; i++) {
                int parsed = Integer.parseInt(parts[i]);
                blockedIds.add(parsed);
            }
        } catch (Exception e) {
            blockedIds.clear();
        }
    }

    public static String buildServerBase() {
        if (isTrialMode()) {
            // Use agsServer
            return agsDomain + ":" + Integer.toString(agsPort) + "/";
        }
        // Use resourceServer
        return resourceDomain + ":" + Integer.toString(resourcePort) + "/";
    }

    public static void addAllowedIds(String ids) {
        try {
            String[] arr = ids.split(",");
            for (int i = 0; i < arr.length; i++) {
                int parsed = Integer.parseInt(arr[i]);
                allowedIds.add(parsed);
            }
        } catch (Exception e) {
        }
    }

    public static int getDomainPort() {
        return resourcePort;
    }

    public static void addExtraIds(String ids) {
        try {
            String[] arr = ids.split(",");
            for (int i = 0; i < arr.length; i++) {
                int parsed = Integer.parseInt(arr[i]);
                extraIds.add(parsed);
            }
        } catch (Exception e) {
        }
    }

    private static int evaluateSettingToken(String line) {
        int ret = 0;

        // if line is just an int, return it directly
        try {
            ret = Integer.parseInt(line);
            return ret;
        } catch (Exception ignored) {
        }

        try {
            // token handling
            if (line.contains("DEBUG_ONLY")) {
                ret = ReportConfig.getReleaseMode();
            } else {
                switch (ReportConfig.getLogMode()) {
                    case 1: // ANDROID
                        if (ReportConfig.getDistributionCode() == 2) { // AMAZON
                            if (line.contains("AMAZON")) ret = 1;
                        } else {
                            if (line.contains("ANDROID")) ret = 1;
                        }
                        break;
                    case 2: // IPHONE
                        if (line.contains("IPHONE")) {
                            ret = 1;
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            if (ReportConfig.getReleaseMode() == 1) {
                ISFramework.showToast("Setting.zip Error: " + line);
                Log.i("ERROR", "Setting.zip Error: " + line);
            }
            return 0;
        }

        return ret;
    }

    public static void addPendingIds(String ids) {
        try {
            String[] arr = ids.split(",");
            for (int i = 0; i < arr.length; i++) {
                int parsed = Integer.parseInt(arr[i]);
                pendingIds.add(parsed);
            }
        } catch (Exception e) {
        }
    }

    // Areas whose map draw position is adjusted; -1 entries are skipped
    private static void addExceptionalPositions(String values) {
        String[] arr = values.split(",");
        for (int i = 0; i < arr.length; i++) {
            try {
                int parsed = Integer.parseInt(arr[i]);
                if (parsed != -1) {
                    exceptionalDrawPositionAreas.add(parsed);
                    if (ReportConfig.getReleaseMode() == 1) {
                        Log.i("mytest", "exceptionalAdjustMapDrawPositionArea:" + parsed);
                    }
                }
            } catch (NumberFormatException e) {
                if (ReportConfig.getReleaseMode() == 1) {
                    Log.i("mytest", "failed to parse int exceptionalAdjustMapDrawPositionArea");
                }
            }

        }
    }

    public static String[] loadAllArchiveEntries() {
        String[] localVersions = NativeUnzip.checkZipVersions(getRequiredArchiveList());
        String[] sqlResources = NativeUnzip.checkZipVersion(getSqlArchiveNames(), 1);

        String[] ret = new String[localVersions.length + sqlResources.length];
        System.arraycopy(localVersions, 0, ret, 0, localVersions.length);
        System.arraycopy(sqlResources, 0, ret, localVersions.length, sqlResources.length);
        return ret;
    }

    // Parses "A-B" or "A" entries into {from, to} pairs; malformed entries are skipped
    private static void addRangesTo(Vector target, String csv, String label) {
        String[] arr = csv.split(",");
        for (int i = 0; i < arr.length; i++) {
            try {
                String[] subArr = arr[i].split("-");
                if (subArr.length == 2) {
                    target.add(new Integer[]{Integer.parseInt(subArr[0]), Integer.parseInt(subArr[1])});
                } else if (subArr.length == 1) {
                    int idVal = Integer.parseInt(subArr[0]);
                    Integer[] area = {idVal, idVal};
                    target.add(area);
                }
            } catch (Exception e) {
            }
        }
    }

    public static void addHmapBoxRanges(String value) {
        addRangesTo(hmapBoxAreaRanges, value, "fixHmapBoxArea");
    }

    public static String getDownLoadUrl() {
        return "http://" + buildServerBase() + buildFolder2D() + "/iruna.apk";
    }

    public static void addScriptLogRanges(String value) {
        addRangesTo(scriptLogColorRanges, value, "fixScriptLogColor");
    }

    public static int getResourceIndex() {
        return resourceIndex;
    }

    public static void addHmapRanges(String value) {
        addRangesTo(setHmapAreaRanges, value, "fixSetHmapArea");
    }

    public static boolean isAllowedItem(int itemId) {
        // Special-case IDs
        if (itemId == 700000 || itemId == 700001 || itemId == 700002) {
            return true;
        }

        int match = itemSession.classify(itemId);
        if (match == 0) {
            return true;
        }
        if (match == 1) {
            return false;
        }

        // Range-based quick checks
        if (99 < itemId && itemId < getMaxVersion()) {
            return true;
        }
        if (1 <= itemId && itemId <= 5) {
            return true;
        }

        return false;
    }

    // Parses "itemId:scriptId" entries; entries with script -1 are skipped
    public static void addAccessoryScripts(String value) {
        String[] arr = value.split(",");
        for (int i = 0; i < arr.length; i++) {
            try {
                AccessoryScript tmp = new AccessoryScript();
                String[] subArr = arr[i].split(":");
                tmp.itemId = Integer.parseInt(subArr[0]);
                tmp.scriptId = Integer.parseInt(subArr[1]);
                if (tmp.scriptId != -1) {
                    accessoryScripts.add(tmp);
                    if (ReportConfig.getReleaseMode() == 1) {
                        Log.i("mytest", "executeAccesoriesItemScript: " + tmp.itemId + ":" + tmp.scriptId);
                    }
                }
            } catch (Exception e) {
                if (ReportConfig.getReleaseMode() == 1) {
                    Log.e("mytest", "failed to parse int SetItemUseScriptAccesories " + e);
                }
            }
        }
    }

    public static void applyPreReleaseDomain() {
        resourceDomain = preReleaseDomain;
        resourcePort = preReleasePort;
        Log.i("mytest", "SetPreReleaseDomain = " + resourceDomain + ":" + resourcePort);
    }

    public static void addVersionIds(String csv) {
        try {
            String[] arr = csv.split(",");
            for (int i = 0; i < arr.length; i++) {
                int parsed = Integer.parseInt(arr[i]);
                versionIds.add(parsed);
            }
        } catch (Exception e) {
            // On parse failure clears the list
            versionIds.clear();
        }
    }

    public static boolean isDebugFlag() {
        return debugFlag;
    }

    // Load SealFood.dat: lines separated by newline, each parsed as integer ID
    public static void loadSealFood() {
        sealFoodIds = new Vector();
        sealFoodIds.clear();
        GameConfig.sealFoodEnabled = 1;

        byte[] bArXFile = NativeUnzip.getZipedFile("bin.zip", "bin/SealFood.dat");
        if (bArXFile.length == 0) {
            GameConfig.sealFoodEnabled = 0;
            return;
        }

        String[] split = new String(bArXFile).split(System.getProperty("line.separator"));
        for (int i = 0; i < split.length; i++) {
            try {
                String[] split2 = split[i].split("\r");
                sealFoodIds.add(Integer.parseInt(split2[0]));
            } catch (Exception e) {
            }
        }
    }

    public static boolean isTrialMode() {
        return trialMode;
    }

    private static void logError(String msg) {

        if (ReportConfig.getReleaseMode() == 1 || GameConfig.preReleaseEnabled == 1) {
            Log.e("ERROR", msg);
        }

        return;

    }

    private static void addSetItemRanges(String csv) {
        String[] arr = csv.split(",");
        for (int i = 0; i < arr.length; i++) {
            try {
                String[] subArr = arr[i].split("-");
                if (subArr.length == 2) {
                    Integer[] area = {Integer.parseInt(subArr[0]), Integer.parseInt(subArr[1])};
                    setItemRanges.add(area);
                } else if (subArr.length == 1) {
                    int idVal = Integer.parseInt(subArr[0]);
                    Integer[] area = {idVal, idVal};
                    setItemRanges.add(area);
                }
            } catch (Exception e) {
                // silent
            }
        }
    }

    // Download a file from the resource server and return its lines (optionally decrypting each line)
    public static String[] readFileLines(String relativePath, boolean decrypt) {
        String base = "http://" + buildServerBase() + buildFolder2D();
        String url = base + relativePath;
        if (ReportConfig.getReleaseMode() == 1) {
            Log.i("DEBUG", "readFileString:" + url);
        }

        byte[] data = downloadBytes(url);
        if (data != null && data.length > 0) {
            String content = new String(data);
            // Replace CRLF with LF for uniform splitting
            content = content.replace("\r\n", "\n");
            String[] lines = content.split("\n");

            if (decrypt) {
                AesCipher decipher = new AesCipher();
                for (int i = 0; i < lines.length; i++) {
                    lines[i] = decipher.decrypt(lines[i]);
                }
            }

            if (ReportConfig.getReleaseMode() == 1) {
                if (decrypt) {
                    Log.i("mytest", "------------decrypted " + url + "------------");
                } else {
                    Log.i("mytest", "------------" + url + "------------");
                }
                for (int i = 0; i < lines.length; i++) {
                    Log.i("mytest", lines[i]);
                }
                Log.i("mytest", "--------------------------------------");
            }

            return lines;
        } else {
            return null;
        }
    }


    public static void addServerMonsterRanges(String value) {
        addRangesTo(serverMonsterRanges, value, "updatePosServerMonster");
    }

    // Load PremiumItem.sql from billing.zip and execute SQL via native connection
    private int loadPremiumSql() {
        byte[] zipData = NativeUnzip.getZipedFile("billing.zip", "PremiumItem.sql");
        if (zipData.length == 0) {
            return 1;
        }

        try {

            ByteArrayInputStream is = new ByteArrayInputStream(zipData);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder sbuf = new StringBuilder();
            String sLine;
            while ((sLine = reader.readLine()) != null) {
                sbuf.append(sLine).append("\n");
            }

            NativeConnection.useSQL(new String(sbuf));
            return 0;
        } catch (Exception e) {
        }
        return 1;
    }

    public static void addMonsterIds(String value) {
        String[] arr = value.split(",");
        try {
            for (int i = 0; i < arr.length; i++) {
                int parsed = Integer.parseInt(arr[i]);
                monsterIds.add(parsed);
            }
        } catch (Exception e) {
            monsterIds.clear();
        }
    }

    // Fetch and parse resourceurl resource entries to decide resource host and port
    public static void loadResourceUrls() {
        if (GameConfig.preReleaseEnabled != 1) {

            agsDomain = "resource-main.example";
            agsPort = 29358;

            if (ReportConfig.getReleaseMode() == 1) {
                resourceDomain = "resource-main.example";
                resourcePort = 29358;
            } else {
                switch (ReportConfig.getTestMode()) {
                    case 0:
                    case 1:
                        resourceDomain = "resource-main.example";
                        resourcePort = 29358;
                        break;
                    case 4:
                        resourceDomain = "resource-tw.example";
                        resourcePort = 80;
                        break;
                    case 5:
                        resourceDomain = "resource-main.example";
                        resourcePort = 29358;
                        break;
                    default:
                        break;
                }
            }

            // Fetch URL config
            String url = getHostUrl() + "resourceurl";
            if (ReportConfig.getReleaseMode() == 1) {
                Log.i("DEBUG", "readResourceURL:" + url);
            }
            byte[] data = downloadBytes(url);
            if (data != null && data.length > 0) {
                String content = new String(data);
                if (ReportConfig.getReleaseMode() == 1) {
                    Log.i("mytest", "------------readResourceURL------------");
                    Log.i("mytest", content);
                    Log.i("mytest", "---------------------------------------");
                }

                String[] lines = content.split("\n");
                for (int i = 0; i < lines.length; i++) {
                    String[] pair = lines[i].split("=");
                    if (pair.length == 2) {
                        pair[1] = pair[1].split("\r")[0];
                        if (ReportConfig.getReleaseMode() == 1) {
                            if (pair[0].indexOf("debugDomain") >= 0) {
                                resourceDomain = pair[1];
                            } else if (pair[0].indexOf("debugPort") >= 0) {
                                resourcePort = Integer.parseInt(pair[1]);
                            }
                        } else if (pair[0].indexOf("releaseDomain") >= 0) {
                            resourceDomain = pair[1];
                        } else if (pair[0].indexOf("releasePort") >= 0) {
                            resourcePort = Integer.parseInt(pair[1]);
                        } else if (pair[0].indexOf("PRE_RELEASE_DOMAIN") >= 0) {
                            preReleaseDomain = pair[1];
                        } else if (pair[0].indexOf("PRE_RELEASE_PORT") >= 0) {
                            preReleasePort = Integer.parseInt(pair[1]);
                        }
                    }
                }
            }
            if (ReportConfig.getReleaseMode() == 1) {
                Log.i("mytest", "resourceServerDomain: " + resourceDomain);
                Log.i("mytest", "resourceServerPort: " + resourcePort);
            }
        }
    }

    /*
	 * 配信者かどうかの状態を取得
	 */
    public static boolean checkStreamer(String asoid) {
        HttpHelper hp = new HttpHelper();
        hp.resetQuery();
        hp.addQueryParam("asoid", asoid);
        String ret;
        try {
            ret = hp.readText(getApiBase() + "?" + hp.buildQuery());
        } catch (IOException e) {
            if (ReportConfig.getReleaseMode() == 1) {
                ISFramework.showToast("StreamerCheck Exception " + e);
            }
            return false;
        }

        try {
            int num = Integer.parseInt(ret);
            return (num & 0x4) != 0 ? true : false;
        } catch (NumberFormatException e) {
            if (ReportConfig.getReleaseMode() == 1) {
                ISFramework.showToast("StreamerCheck Exception " + e);
            }
            return false;
        }
    }

    // Load BIN databases and expose them to native layer
    private int loadBinDatabases() {
        if (binDbLoaded) {
            return 0;
        }

        boolean flag = GameConfig.binDbMode == 1;
        if (NativeConnection.readBinDB("binSQL.zip", "data/NPCName.bin", flag ? 1 : 0) != 0) {
            return 1;
        }
        if (NativeConnection.readBinDB("binSQL.zip", "data/Area.bin", flag ? 1 : 0) != 0) {
            return 2;
        }
        if (NativeConnection.readBinDB("binSQL.zip", "data/Monster.bin", flag ? 1 : 0) != 0) {
            return 3;
        }
        if (NativeConnection.readBinDB("binSQL.zip", "data/ItemMaster.bin", flag ? 1 : 0) != 0) {
            return 4;
        }
        if (NativeConnection.readBinDB("binSQL.zip", "data/IslandItemMaster.bin", flag ? 1 : 0) != 0) {
            return 5;
        }
        if (NativeConnection.readBinDB("binSQL.zip", "data/MonsterAttack.bin", flag ? 1 : 0) != 0) {
            return 6;
        }
        if (NativeConnection.readBinDB("binSQL.zip", "data/SkillMaster.bin", flag ? 1 : 0) != 0) {
            return 7;
        }
        if (NativeConnection.readBinDB("binSQL.zip", "data/SealItem.bin", flag ? 1 : 0) != 0) {
            return 8;
        }
        if (NativeConnection.readBinDB("binSQL.zip", "data/SealSkill.bin", flag ? 1 : 0) != 0) {
            return 9;
        }
        if (NativeConnection.readBinDB("binSQL.zip", "data/SealIslandItem.bin", flag ? 1 : 0) != 0) {
            return 10;
        }
        if (NativeConnection.readBinDB("binSQL.zip", "data/ProductionGoods.bin", flag ? 1 : 0) != 0) {
            return 11;
        }
        if (NativeConnection.readBinDB("binSQL.zip", "data/ProductionMaterial.bin", flag ? 1 : 0) != 0) {
            return 12;
        }
        if (NativeConnection.readBinDB("binSQL.zip", "data/ProductionSkill.bin", flag ? 1 : 0) != 0) {
            return 13;
        }
        if (NativeConnection.readBinDB("binSQL.zip", "data/ProductionType.bin", flag ? 1 : 0) != 0) {
            return 14;
        }
        if (loadPremiumSql() != 0) {
            return 15;
        }
        if (NativeConnection.readBinDB("binSQL.zip", "data/IslandMonster.bin", flag ? 1 : 0) != 0) {
            return 16;
        }
        if (NativeConnection.readBinDB("binSQL.zip", "data/PetSkill.bin", flag ? 1 : 0) != 0) {
            return 17;
        }

        if (GameConfig.islandFishEnabled == 1 && NativeConnection.readBinDB("binSQL.zip", "data/IslandFishMaster.bin", flag ? 1 : 0) != 0) {
            return 18;
        }

        if (GameConfig.mascotEnabled == 1 && NativeConnection.readBinDB("binSQL.zip", "data/MascotMaster.bin", flag ? 1 : 0) != 0) {
            return 19;
        }

        if (GameConfig.transformEnabled == 1) {
            if (NativeConnection.readBinDB("binSQL.zip", "data/TransformItemMaster.bin", flag ? 1 : 0) != 0) {
                return 20;
            }
            if (NativeConnection.readBinDB("binSQL.zip", "data/TransformItemRankMaster.bin", flag ? 1 : 0) != 0) {
                return 21;
            }
        }

        if (GameConfig.resurrectionLimitEnabled == 1 && NativeConnection.readBinDB("binSQL.zip", "data/AreaResurrectionLimit.bin", flag ? 1 : 0) != 0) {
            return 22;
        }

        if (GameConfig.relicCrystalEnabled == 1 && NativeConnection.readBinDB("binSQL.zip", "data/RelicCrystalMaster.bin", flag ? 1 : 0) != 0) {
            return 23;
        }

        if (GameConfig.itemStrengthEnabled == 1) {
            if (NativeConnection.readBinDB("binSQL.zip", "data/ItemStrength.bin", flag ? 1 : 0) != 0) {
                return 23;
            }
            if (NativeConnection.readBinDB("binSQL.zip", "data/ItemCreate.bin", flag ? 1 : 0) != 0) {
                return 24;
            }
            if (NativeConnection.readBinDB("binSQL.zip", "data/MaterialList.bin", flag ? 1 : 0) != 0) {
                return 25;
            }
            if (NativeConnection.readBinDB("binSQL.zip", "data/SealStrengthAndCreateItem.bin", flag ? 1 : 0) != 0) {
                return 26;
            }
        }

        if (GameConfig.guildShopEnabled == 1) {
            if (NativeConnection.readBinDB("binSQL.zip", "data/GuildShopMaster.bin", flag ? 1 : 0) != 0) {
                return 27;
            }
            if (NativeConnection.readBinDB("binSQL.zip", "data/GuildQuestMaster.bin", flag ? 1 : 0) != 0) {
                return 28;
            }
        }

        if (GameConfig.portalAreaEnabled == 1 && NativeConnection.readBinDB("binSQL.zip", "data/PortalArea.bin", flag ? 1 : 0) != 0) {
            return 29;
        }

        if (GameConfig.sealProductionEnabled == 1 && NativeConnection.readBinDB("binSQL.zip", "data/SealProduction.bin", flag ? 1 : 0) != 0) {
            return 30;
        }

        if (GameConfig.fadedMemoriesEnabled == 1) {
            if (NativeConnection.readBinDB("binSQL.zip", "data/CommonRelicCrystal.bin", flag ? 1 : 0) != 0) {
                return 31;
            }
            if (NativeConnection.readBinDB("binSQL.zip", "data/FadedMemories.bin", flag ? 1 : 0) != 0) {
                return 32;
            }
            if (NativeConnection.readBinDB("binSQL.zip", "data/NamedRelicCrystal.bin", flag ? 1 : 0) != 0) {
                return 33;
            }
        }

        binDbLoaded = true;
        return 0;
    }
}
