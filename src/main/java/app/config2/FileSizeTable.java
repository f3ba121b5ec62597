package app.config2;

import android.util.Log;

import app.config.AesCipher;
import app.config.CrashReporter;
import app.config.GameConfig;
import app.config.ReportConfig;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUnzip;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

/**
 * FileSizeTable - Static configuration and resource management singleton
 *
 * Provides login server settings, common settings, archive lists
 * and job id lists.
 */
public class FileSizeTable
{
    public static int maxFieldCount = 5200;

    public static int debugAreaCap = 12000;

    public static int regionIndex = 35;

    public static int debugMissionCap = 60;

    public static int adjustDrawArea = 100000;

    // Range wrapper class
    public static class IntRange {
        public int min;
        public int end;
        public IntRange(int min, int end){this.min = min;this.end = end;}
    }

    public class Entry {
        public int count;
        public int index;
        public int price;
        public String fileName;
        public int level;
        public String checksum;
        public Entry(int index, int count, int price, String fileName) {
            this.index = index;
            this.count = count;
            this.price = price;
            this.fileName = fileName;
        }
        public Entry(int index, int count, int price, String fileName, String checksum) {
            this.index = index;
            this.count = count;
            this.price = price;
            this.fileName = fileName;
            this.checksum = checksum;
        }
        public Entry(int index, int count, int price, String fileName, int level) {
            this.index = index;
            this.count = count;
            this.price = price;
            this.fileName = fileName;
            this.level = level;
        }
    }

    public enum LoadState {
        STATE_NONE,
        STATE_CHECKED,
        STATE_STANDBY,
        STATE_SHOWING,
        STATE_END;
    }
    private short cooldownA = 0;
    private short cooldownB = 0;

    /**
     * Base download URL (HTTP protocol)
     */
    public static String baseUrl2 = new String();

    private LoadState state;
    public boolean enabled;
    private int frameCounter;

    public static boolean cheatCheckDone = false;

    public Vector children;

    private int authResult;

    private String label = "";

    public static String lastErrorMessage = "";

    /** Private constructor - singleton pattern */
    private FileSizeTable()
    {
        this.state = LoadState.STATE_NONE;
        this.frameCounter = 0;
        this.enabled = true;
        this.authResult = -1;
        this.tick = 0;
        // Overwrites the static baseUrl2 each time an instance is built.
        baseUrl2 = "http://online-game.example/";
        children = new Vector();

        itemFlags = new ItemFlagTable();
        activeScreen = new ItemFlagTable();

        // Initialize all vector/list collections
        accessoryScripts = new Vector();
        accessoryScripts.clear();
        colorFixList = new Vector();
        colorFixList.clear();
        allowedRanges = new Vector();
        allowedRanges.clear();
        scriptPositionAreas = new Vector();
        scriptPositionAreas.clear();
        enabledRanges = new Vector();
        enabledRanges.clear();
        alphaAreas = new Vector();
        alphaAreas.clear();
        excludedRanges = new Vector();
        excludedRanges.clear();
        effectQueue = new Vector();
        effectQueue.clear();
        adjustSpecifyList = new Vector();
        adjustSpecifyList.clear();
        activeRanges = new Vector();
        activeRanges.clear();
        bufferQueue = new Vector();
        bufferQueue.clear();
        depthRanges = new Vector();
        depthRanges.clear();
        boxAreas = new Vector();
        boxAreas.clear();
        cheatRanges = new Vector();
        cheatRanges.clear();
        depthFieldList = new Vector();
        depthFieldList.clear();



        forceUpdateFlag = false;
    }

    /**
     * Parse hat data ranges lazily with caching
     *
     * @return Map of hat index to data range
     */
    public static HashMap loadHatRanges()
    {
        if (cache.size() > 0) {
            return cache;
        }
        for(int i = 0; i < getMapVersion(); ++i) {
            String str = NativeUnzip.getAppData("avatar/hat_" + i + ".zip", "DATA_RANGE");
            if (str != null && str.length() != 0) {
                // DATA_RANGE is expected as "min-end", for example "100-199" giving IntRange(100,
                // 199). A value with a negative number splits into more than two parts and is
                // ignored.
                String[] args = str.split("-");
                if (args.length == 2 && !cache.containsKey(i)) {
                    // A non-numeric part throws NumberFormatException out of this method, and
                    // entries already cached for earlier hats stay in place.
                    IntRange range = new IntRange(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
                    cache.put(i, range);
                }
            }
        }
        return cache;
    }

    /**
     * Get active server hostname for connections
     *
     * @return Server hostname or IP address
     */
    public static String getLoginServerIp()
    {
        String ret;
        // Stage 4 returns the test server host only when a TestServerIP row was read; if
        // loginToken is still null, the lookup falls through to the normal release or debug choice
        // below.
        if (loginStage == 4)
        {
            if (loginToken != null)
            {
                ret = loginToken;
                return ret;
            }
        }

        // In release mode the host comes only from the fixed arrays, so both arrays must hold at
        // least loginStage entries before this is called.
        if(ReportConfig.getReleaseMode() == 0)
        {
            // Release mode
            if(GameConfig.preReleaseMode == 1)
            {
                // PreRelease server
                ret = preReleaseServerIps[loginStage-1];
                return ret;
            }
            else
            {
                ret = releaseServerIps[loginStage-1];
                return ret;
            }
        }
        else
        {
            // Debug mode
            if (loginStage == 3)
            {
                ret = gameVersion;
                return ret;
            }
        }

        // Debug mode main server
        ret = loginIp;
        return ret;
    }

    /**
     * Downloads and decrypts LoginServerSettings.dat, then copies the known keys into the static
     * login fields. Returns false only when neither URL gives data; a decrypt or parse failure is
     * logged and the method still returns true with whatever values were already set.
     */
    public static boolean loadLoginServerSettings()
    {
        String currentKey = "";

        // Cleared first so that a stale check URL from an earlier call does not survive when this
        // file has no CheckURL row.
        FileSizeTable.apiBaseUrl = "";
        try
        {
            currentKey = "";
            AesCipher cipher = null;
            cipher = new AesCipher();

            // The host URL is tried first and the build folder path second; a null from both means
            // no settings are available.
            byte[] data = downloadBytes(getHostUrl() + "LoginServerSettings.dat");
            if (data == null)
            {
                // Fallback to the build folder path
                data = downloadBytes(getServerUrl() + buildFolder() + "/LoginServerSettings.dat");
                if (data == null)
                {
                    return false;
                }
            }

            String content = new String(data);
            String[] rows = content.split("\n");
            HashMap<String, String> parsed = new LinkedHashMap();
            for (int i = 0; i < rows.length; ++i)
            {
                // Every row is decrypted on its own, so rows are independent and the file is split
                // on raw newlines before decryption.
                rows[i] = cipher.decrypt(rows[i]);
                String[] keyValuePairs = rows[i].split("=");
                // Rows that do not split into exactly two parts are skipped, including rows whose
                // value itself contains '='.
                if (keyValuePairs.length != 2)
                {
                    continue;
                }
                if (ReportConfig.getReleaseMode() == 1)
                {
                    Log.i("mytest", keyValuePairs[0] + "=" + keyValuePairs[1]);
                }
                // If a key appears twice, the later row wins.
                parsed.put(keyValuePairs[0], keyValuePairs[1]);
            }
            // Each key sits in its own try so that one bad value, such as a non-numeric port, is
            // logged without stopping the other keys from loading.
            try
            {
                currentKey = "DebugLoginServerIPMain";
                if (parsed.containsKey(currentKey))
                {
                    debugMainIp = parsed.get(currentKey);
                }
            }
            catch (Exception e)
            {
                String msg = currentKey + ": " + e;
                logError(msg);
            }
            try
            {
                currentKey = "DebugLoginPortMain";
                if (parsed.containsKey(currentKey))
                {
                    debugMainPort = Integer.parseInt(parsed.get(currentKey));
                }
            }
            catch (Exception e)
            {
                String msg = currentKey + ": " + e;
                logError(msg);
            }
            try
            {
                currentKey = "DebugLoginServerIPSub";
                if (parsed.containsKey(currentKey))
                {
                    clientId = parsed.get(currentKey);
                }
            }
            catch (Exception e2)
            {
                String msg = currentKey + ": " + e2;
                logError(msg);
            }
            try
            {
                currentKey = "DebugLoginPortSub";
                if (parsed.containsKey(currentKey))
                {
                    debugSubPort = Integer.parseInt(parsed.get(currentKey));
                }
            }
            catch (Exception e2)
            {
                String msg = currentKey + ": " + e2;
                logError(msg);
            }
            try
            {
                currentKey = "PreReleaseLoginServerIP";
                if (parsed.containsKey(currentKey))
                {
                    preReleaseLoginIp = parsed.get(currentKey);
                }
            }
            catch (Exception e)
            {
                String msg = currentKey + ": " + e;
                logError(msg);
            }
            try
            {
                currentKey = "PreReleaseLoginPort";
                if (parsed.containsKey(currentKey))
                {
                    fileCount = Integer.parseInt(parsed.get(currentKey));
                }
            }
            catch (Exception e)
            {
                String msg = currentKey + ": " + e;
                logError(msg);
            }

            try
            {
                currentKey = "CheckURL";
                if (parsed.containsKey(currentKey))
                {
                    FileSizeTable.apiBaseUrl = parsed.get(currentKey);
                }
            }
            catch (Exception e)
            {
                String msg = currentKey + ": " + e;
                logError(msg);
            }

            // Test server keys are read only when the test server is enabled, so loginToken and
            // testServerPort keep their defaults otherwise and stage 4 falls back.
            if (GameConfig.testServerEnabled == 1)
            {
                try
                {
                    currentKey = "TestServerIP";
                    if (parsed.containsKey(currentKey))
                    {
                        FileSizeTable.loginToken = parsed.get(currentKey);
                    }
                }
                catch (Exception e){String msg = currentKey + ": " + e;logError(msg);}
                try
                {
                    currentKey = "TestServerPort";
                    if (parsed.containsKey(currentKey))
                    {
                        testServerPort = Integer.parseInt(parsed.get(currentKey));
                    }
                }
                catch (Exception e){String msg = currentKey + ": " + e;logError(msg);}
            }
            loadServerConfig(parsed);
        } catch (Exception e) {
            logError("GetLoginServerAddress: " + e);
        }

        // This runs after the try block and so also runs after a failure. In pre-release mode it
        // overwrites both the main and sub debug host and port with the pre-release values read
        // above.
        if(GameConfig.preReleaseMode == 1)
        {
            gameVersion = loginIp = preReleaseLoginIp;
            // fileCount holds the PreReleaseLoginPort value; it defaults to 0 when that row is
            // missing.
            buildNumber = autoLogin = fileCount;
        }

        if (ReportConfig.getReleaseMode() == 1) {
            Log.i("mytest", "------------ LoginServerInfo -------------");
            Log.i("mytest", "Debug_loginServerIPMain: " + debugMainIp);
            Log.i("mytest", "Debug_loginServerPortMain: " + debugMainPort);
            Log.i("mytest", "Debug_loginServerIPSub: " + clientId);
            Log.i("mytest", "Debug_loginServerPortSub: " + debugSubPort);
            Log.i("mytest", "loginServerIPMain: " + loginIp);
            Log.i("mytest", "loginServerPortMain: " + autoLogin);
            Log.i("mytest", "loginServerIPSub: " + gameVersion);
            Log.i("mytest", "loginServerPortSub: " + buildNumber);
            Log.i("mytest", "------------ LoginServerInfo -------------");
        }

        return true;
    }

    /**
     * Get active server port for connections
     *
     * @return Server port number
     */
    public static int getLoginServerPort()
    {
        int ret;
        if (loginStage == 4)
        {
            // -1 is the "not configured" value set in the field declaration, so a missing or
            // unparsable TestServerPort row falls through to the normal port choice.
            if (testServerPort != -1)
            {
                ret = testServerPort;
                return ret;
            }
        }

        if (ReportConfig.getReleaseMode() == 0)
        {
            // Release mode
            if (GameConfig.preReleaseMode == 1)
            {
                // Prerelease server
                ret = preReleaseServerPorts[loginStage-1];
                return ret;
            }
            else
            {
                // priorityTable is the release port table that pairs with releaseServerIps at the
                // same index.
                ret = priorityTable[loginStage-1];
                return ret;
            }
        }
        else
        {
            // Debug mode
            if (loginStage == 3)
            {
                ret = buildNumber;
                return ret;
            }
        }

        // Debug mode main server port
        ret = autoLogin;

        return ret;
    }

    /**
     * Get maximum field count
     *
     * @return Max field count
     */
    public static int getMaxFieldCount()
    {
        return maxFieldCount;
    }

    /**
     * Get SQL archive filenames based on GameConfig
     */
    public static String[] getSqlArchiveNames() {
        ArrayList names = new ArrayList();
        if (GameConfig.sqlArchiveSeparate == 1) {
            names.add("binSQL.zip");
        }

        String[] result = new String[names.size()];
        for (int i = 0; i < names.size(); i++) {
            result[i] = (String)names.get(i);
        }
        return result;
    }

    /**
     * Get view radius
     *
     * @return Region index
     */
    public static int getViewRadius()
    {
        return regionIndex;
    }

    /**
     * Load common settings from common.zip
     *
     * @return true if the settings were read
     */
    public static boolean loadCommonSettings()
    {
        byte[] settingsData = NativeUnzip.getZipedFile("common.zip", "common/common_settings.bin");
        if (settingsData == null)
        {
            CrashReporter.reportWithFlag(new Exception(),"ERR READ CSETINGS FILE ERR",true);
            return false;
        }

        boolean success = false;
        try
        {
            settingsData = NativeConnection.XORConversion(settingsData);
            String settingsText = new String(settingsData,"UTF-8");
            String[] rows = settingsText.split("\n");

            Hashtable<String, String> settingsMap = new Hashtable<String, String>();
            settingsMap.clear();

            for (int i = 0; i < rows.length; i++)
            {
                if (ReportConfig.getReleaseMode() == 1)
                {
                    Log.i("Settings", rows[i]);
                }

                // The limit of 2 keeps any further '=' inside the value; rows without '=' are
                // ignored.
                String[] parts = rows[i].split("=", 2);
                if (parts.length == 2)
                {
                    // has =
                    settingsMap.put(parts[0], parts[1]);
                }
            }

            String key = "";
            try
            {
                // Island draw list
                key = "settingsDrawBaseIslandSeperate";
                if(settingsMap.containsKey(key))
                {
                    // The list is cleared before parsing, so a bad number partway through leaves
                    // it holding only the entries parsed before the failure, and success stays
                    // false.
                    GameConfig.itemList.clear();

                    String[] valueParts = settingsMap.get(key).split(",");
                    for(int i = 0; i < valueParts.length; i++)
                        GameConfig.itemList.add(Integer.parseInt(valueParts[i]));

                    if (ReportConfig.getReleaseMode() == 1)
                    {
                        for (int j = 0; j < GameConfig.itemList.size(); j++)
                        {
                            Log.i("mytest", "CommonSettings island: " + GameConfig.itemList.get(j));
                        }
                    }
                }

                // A file without the island key still counts as success and leaves
                // GameConfig.itemList unchanged.
                success = true;

            }
            catch (Exception e)
            {
                NativeConnection.writeLog("ERR READ_SETTINGS: " + key);
                if (ReportConfig.getReleaseMode() == 1)
                {
                    ISFramework.showLongToast("common_settings.bin err at: " + key);
                }
            }
        }
        catch (Exception e)
        {
            CrashReporter.reportWithFlag(e,"ERR READ CSETINGS EXCEPTION",true);
            return false;
        }

        // A null file and an exception have already returned; this reports only the case where the
        // data was read but a value failed to parse.
        if (! success)
        {
            CrashReporter.reportWithFlag(new Exception(),"ERR READ CSETINGS DATA BROKEN",true);
        }

        return success;
    }

    /**
     * Queue areas for script player position adjustment
     *
     * @param areaStart Area definition string
     */
    public static void queueAreaAdjustment(String areaStart)
    {
        addRangesTo(scriptPositionAreas, areaStart, "adjustScriptSetPlayerPositionArea");
    }

    /**
     * Get required archive list with optional components
     *
     * @return Full array of required archive filenames
     */
    public static String[] getRequiredArchiveList()
    {
        ArrayList files = new ArrayList();
        files.add("bin.zip");
        // binSQL.zip is required here only when it is not separate; getSqlArchiveNames returns it
        // in the other case, so each setting lists it exactly once.
        if (GameConfig.sqlArchiveSeparate == 0)
            files.add("binSQL.zip");
        files.add("se.zip");
        files.add("avatar/weapon_1.zip");
        files.add("avatar/motion.zip");
        files.add("effect.zip");
        files.add("ui.zip");
        files.add("normal/field_s.zip");
        files.add("normal/field_200.zip");
        files.add("bgm/0.zip");
        files.add("bgm/index.zip");
        files.add("pet.zip");
        files.add("product.zip");
        files.add("tutorial.zip");
        files.add("stall.zip");
        files.add("ark.zip");
        files.add("icon.zip");
        files.add("common.zip");
        files.add("eternalmaze.zip");
        files.add("ngword.zip");
        files.add("avatar/face_0.zip");
        files.add("avatar/hair_0.zip");

        if (GameConfig.mascotEnabled == 1)
        {
            files.add("mascot/mascot_icon.zip");
            files.add("mascot/mascot_setting.zip");
            // Mascot models are numbered from 1, so loadCount2 = 2 adds mascot_model_1.zip and
            // mascot_model_2.zip.
            for (int n = 1; n <= loadCount2; ++n)
            {
                files.add("mascot/mascot_model_" + n + ".zip");
            }

            if (ReportConfig.getReleaseMode() == 1)
            {
                files.add("mascot/mascot_model_10001.zip");
                files.add("mascot/mascot_model_10002.zip");
            }
        }

        if (GameConfig.transformEnabled == 1)
        {
            files.add("transform/transform_icon.zip");
            files.add("transform/transform_setting.zip");
            for (int n = 1; n <= GameConfig.transformCount; ++n)
            {
                files.add("transform/transform_model_" + n +".zip");
            }
        }

        files.add("avatar/bone_effect.zip");

        if (GameConfig.uvCount > 0) {
            files.add("avatar/avatar_index.zip");
            for (int i = 0; i < GameConfig.uvCount; ++i)
                files.add("avatar/uv_" + i + ".zip");
        }

        if (GameConfig.automoveEnabled == 1)
        {
            files.add("automove.zip");
        }

        if (GameConfig.landPackEnabled == 1)
        {
            files.add("land/pack_20.zip");
        }

        if (GameConfig.relicEnabled == 1)
        {
            files.add("relic.zip");
        }

        if (GameConfig.profileCardEnabled == 1)
        {
            files.add("profile_card.zip");
        }

        // add debug file
        if (ReportConfig.getReleaseMode() == 1)
        {
            files.add("debug.zip");
        }

        for (int i = 0; i < envEffectCount; ++i)
        {
            files.add(String.format("env_effect/env_effect_%d.zip", i));
        }

        // The array is sized for the list plus the body and hat counts. With the defaults of 5 and
        // 4, the last nine slots are body_0 to body_4 followed by hat_0 to hat_3.
        String[] required = new String[files.size() + bodyVariantCount + hatVariantCount];
        for (int i = 0; i < files.size(); ++i)
        {
            required[i] = (String) files.get(i);
        }
        int offset = files.size();
        for (int m = 0; m < bodyVariantCount; ++m)
        {
            required[offset + m] = String.format("avatar/body_%d.zip", m);
        }
        offset += bodyVariantCount;
        for (int k = 0; k < hatVariantCount; ++k)
        {
            required[offset + k] = String.format("avatar/hat_%d.zip", k);
        }

        return required;
    }

    public static ItemFlagTable itemFlags = null;
    public static ItemFlagTable activeScreen = null;

    private static boolean forceUpdateFlag;
    private static boolean auxFlag;
    private static boolean extraFlag;
    public static Vector accessoryScripts = null;
    public static int loadCount = 0;
    public static Vector currentEvents = null;
    public static Vector colorFixList = null;
    public static Vector allowedRanges = null;
    public static Vector scriptPositionAreas = null;
    public static Vector enabledRanges = null;
    public static Vector alphaAreas = null;
    public static Vector excludedRanges = null;
    public static Vector effectQueue = null;
    private static Vector adjustSpecifyList = null;
    public static Vector activeRanges = null;
    private static Vector bufferQueue = null;
    private static Vector depthRanges = null;
    public static Vector blockedDepths = null;
    public static Vector boxAreas = null;
    public static Vector cheatRanges = null;
    public static int defaultTimeout = 950;
    public static int connectTimeout = 60;
    public static int displayMode = 90;
    private static int loginStage = 1;
    private static String loginIp = "";
    private static int autoLogin = 0;
    private static String gameVersion = "";
    private static int buildNumber = 0;
    private static String debugMainIp = "";
    private static int debugMainPort = 0;
    private static String clientId = "";
    private static int debugSubPort = 0;
    private static String[] releaseServerIps = null;
    private static int[] priorityTable = null;
    private static String[] preReleaseServerIps = null;
    private static int[] preReleaseServerPorts = null;
    private static String preReleaseLoginIp;
    private static String loginToken = null;
    private static int testServerPort = -1;
    public static String blogUrl = "http://android.game.example/blog/";
    private static String defaultLoginHost = "game1.partner.example";
    public static int debugBuild = 0;
    public static String apiBaseUrl = "";
    public static int loginRetryLimit = 3;
    public static Vector depthFieldList = null;

    private int tick;

    public static int listPageSize = 10;
    private static String dataVersion = "island";
    public static int devicePerformance = 0;

    private static String domainHost = "";
    private static int domainPort = 80;
    private static String hostPrefix = "";
    private static int preReleasePort = 80;
    private static String agsHost = "ags02.game.example";
    private static int agsPort = 29358;
    private static FileSizeTable instance = new FileSizeTable();// Singleton
    public static String baseUrl = "";
    public static String downloadTarget = "";
    private static int loadCount2 = 2;

    private static ArrayList eventIds = new ArrayList();

    // Resource counts
    private static int hairModelCount = 10;
    private static int hairColorCount = 14;
    private static int faceTexCount = 14;
    private static int bodyVariantCount = 5;
    private static int hatVariantCount = 4;
    private static int envEffectCount = 1;

    /** Cached hat data ranges by hat index */
    private static HashMap cache = new HashMap();
    public static int debugByteCount = 0;

    private static boolean binLoaded = false;
    private static boolean checkDone = true;



    // =========================================================================
    // Job name array
    // =========================================================================

    /**
     * Localized job names.
     */

    public static final String[] jobKeys = {
            ISFramework.getString("adventurers"),
            ISFramework.getString("pre_warrior"),
            ISFramework.getString("pre_witch"),
            ISFramework.getString("warrior"),
            ISFramework.getString("witch"),
            ISFramework.getString("pre_knight"),
            ISFramework.getString("pre_wizard"),
            ISFramework.getString("pre_hunter"),
            ISFramework.getString("pre_cleric"),
            ISFramework.getString("knight"),
            ISFramework.getString("wizard"),
            ISFramework.getString("hunter"),
            ISFramework.getString("cleric"),
            ISFramework.getString("pre_paladin"),
            ISFramework.getString("pre_gladiator"),
            ISFramework.getString("pre_highwizard"),
            ISFramework.getString("pre_enchanter"),
            ISFramework.getString("pre_sniper"),
            ISFramework.getString("pre_assassin"),
            ISFramework.getString("pre_bishop"),
            ISFramework.getString("pre_monk"),
            ISFramework.getString("paladin"),
            ISFramework.getString("gladiator"),
            ISFramework.getString("highwizard"),
            ISFramework.getString("enchanter"),
            ISFramework.getString("sniper"),
            ISFramework.getString("assassin"),
            ISFramework.getString("bishop"),
            ISFramework.getString("monk"),
            ISFramework.getString("samurai"),
            ISFramework.getString("ninja"),
            ISFramework.getString("minstrel"),
            ISFramework.getString("pre_beastknight"),
            ISFramework.getString("pre_servant"),
            ISFramework.getString("pre_summoner"),
            ISFramework.getString("pre_necromancer"),
            ISFramework.getString("beastknight"),
            ISFramework.getString("servant"),
            ISFramework.getString("summoner"),
            ISFramework.getString("necromancer"),
            ISFramework.getString("alchemist")
    };

    /** List containing only the integer 0 */
    public static List<Integer> zeroList = Arrays.asList(0);

    // =========================================================================
    // Job id lists
    // =========================================================================

    public static List<Integer> jobTierB = Arrays.asList(
            1, 3, 5, 7, 9, 11, 13, 14, 17, 18,
                              21, 22, 25, 26, 29,
                              31, 32, 34, 36, 38);
    public static List<Integer> jobTierD = Arrays.asList(
            2, 4, 6, 8, 10, 12, 15, 16, 19, 20,
                              23, 24, 27, 28, 30,
                              33, 35, 37, 39, 40);
    public static List<Integer> jobTierA  = Arrays.asList(1, 3, 5, 9, 13, 21);
    public static List<Integer> entries = Arrays.asList(1, 3, 7, 11, 17, 25);
    public static List<Integer> jobTierC  = Arrays.asList(2, 4, 6, 10, 15, 23);
    public static List<Integer> jobTierG  = Arrays.asList(2, 4, 8, 12, 19, 27);
    public static List<Integer> jobTierE  = Arrays.asList(1, 3, 5, 9, 14, 22);
    public static List<Integer> jobTierF  = Arrays.asList(1, 3, 7, 11, 18, 26);
    public static List<Integer> jobTierH  = Arrays.asList(2, 4, 6, 10, 16, 24);
    public static List<Integer> jobTierJ  = Arrays.asList(2, 4, 8, 12, 20, 28);
    public static List<Integer> jobTierI  = Arrays.asList(1, 3, 5, 9, 13, 14, 21, 22, 32, 36);
    public static List<Integer> jobTierJ2 = Arrays.asList(1, 3, 7, 11, 17, 18, 25, 26, 34, 38);
    public static List<Integer> jobTierK  = Arrays.asList(2, 4, 6, 10, 15, 16, 23, 24, 35, 39);
    public static List<Integer> jobTierL  = Arrays.asList(2, 4, 8, 12, 19, 20, 27, 28, 33, 37);
    public static List<Integer> bannedIds = Arrays.asList(1, 3, 5, 9, 32, 36);
    public static List<Integer> jobTierN  = Arrays.asList(2, 4, 8, 12, 33, 37);
    public static List<Integer> adjustPositions = Arrays.asList(1, 3, 7, 11, 34, 38);
    public static List<Integer> flaggedIds = Arrays.asList(2, 4, 6, 10, 35, 39);

    private static int fileCount;
}
