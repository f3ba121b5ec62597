/*
 * Holds the client's process-wide configuration in static fields and fills them from several
 * sources: downloaded server files (login server settings, the resource URL file, gameSettings,
 * the webview whitelist), entries inside local archives (common settings, setting.txt,
 * SealFood.dat, fileSize.dat) and the native layer. The loaders parse key=value lines and push the
 * results into GameConfig or into the static lists and range vectors that the many small
 * predicates here query. URL builders combine resourceDomain, resourcePort and the folder chosen
 * by buildFolder2D, so loadResourceUrls has to run before the methods that download from
 * getHostUrl. A single instance, built during class initialization, also carries account state:
 * the auth result, flag bits stored by setFlags, a load state and a list of Entry records. The
 * instance loads the database tables on a background handler and reports progress through
 * asyncStatus.
 */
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
import android.content.SharedPreferences;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import app.ui2.RecycleScreen;
import app.skill.NoticeChatLog;
import java.util.Locale;
import app.ui2.MenuConfig;
import app.ui2.ChatPanel;
import app.scene.TitleScene;
import android.content.pm.PackageManager;
import android.os.Build;
import app.auth.AuthManager;
import app.field.FieldScene;
import app.field.MapManager;
import com.galnenia.iruna_alpha.Authenticate;
import com.galnenia.iruna_alpha.SceneManager;
import app.renbetra.ScriptManager;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * FileSizeTable - Static configuration and resource management singleton
 *
 * Provides login server settings, common settings, archive lists
 * and job id lists.
 */
public class FileSizeTable {
    /**
     * Upper bound used by isAllowedItem (through getMaxVersion) and returned by getMaxFieldCount.
     * loadSettings replaces it with the ReleaseAreaCap value. With the default, an unlisted item
     * id 150 passes because 99 < 150 < 5200.
     */
    public static int maxFieldCount = 5200;

    /**
     * Threshold for isAllowedId: ids at or above it pass unless colorFixList lists them.
     * loadSettings overwrites it from the DebugAreaCap key.
     */
    public static int debugAreaCap = 12000;

    /**
     * Returned by getViewRadius. No loader in this class changes it, so the result is 35 unless
     * other code assigns this public field.
     */
    public static int regionIndex = 35;

    /**
     * Returned by getMaxQuestStage when getReleaseMode() is not 0. loadSettings overwrites it from
     * DebugMissionCap.
     */
    public static int debugMissionCap = 60;

    /**
     * Set only from the exact key AdjustMapDrawPositionArea in setting.txt. The default stays when
     * that key is absent or fails to parse.
     */
    public static int adjustDrawArea = 100000;

    // Range wrapper class
    public static class IntRange {
        public int min;
        public int end;
        public IntRange(int min, int end){this.min = min;this.end = end;}
    }

    /**
     * Record kept in the instance's children list. It is a non-static inner class, so each Entry
     * is tied to the FileSizeTable that created it. hasEntryWithId and removeEntryById match on
     * index, and removeEntryByValue matches on count. Whichever of level and checksum the chosen
     * constructor does not set stays 0 or null.
     */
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
        /**
         * addEntryWithValue uses this form, so its last argument lands in level. addEntryWithLabel
         * uses the String form, which fills checksum.
         */
        public Entry(int index, int count, int price, String fileName, int level) {
            this.index = index;
            this.count = count;
            this.price = price;
            this.fileName = fileName;
            this.level = level;
        }
    }

    /**
     * Lifecycle value held by the instance in state. It starts at STATE_NONE and setState
     * overwrites it freely, with no transition order enforced here. onBanned moves it to
     * STATE_SHOWING.
     */
    public static enum LoadState {
        STATE_NONE,
        STATE_CHECKED,
        STATE_STANDBY,
        STATE_SHOWING,
        STATE_END
    }
    /**
     * Bit field written by setFlags and tested by the predicates below: bit 1 isBanned, 2 isMuted,
     * 4 isLimited (inverted), 8 shouldStandby, 32 isNotHidden, 64 isNotRestricted. For example, a
     * value of 14 (2|4|8) makes hasAllFlags true, isLimited false and isBanned false.
     */
    private short cooldownA = 0;
    /**
     * Second value from setFlags. Only getExtraFlags reads it.
     */
    private short cooldownB = 0;

    /**
     * Base download URL (HTTP protocol)
     */
    public static String baseUrl2 = new String();
	
	/**
	 * Read by getState. The constructor and setState are the only writers.
	 */
	private LoadState state = LoadState.STATE_NONE;
	public boolean enabled = true;
	private int frameCounter = 0;

    public static boolean cheatCheckDone = false;

    /**
     * Vector of Entry objects in insertion order. getFirstItem and removeFirstEntry treat position
     * 0 as the head, so the list behaves as a queue when used through those methods.
     */
    public Vector children;
	/**
	 * Auth result: -1 until authenticateFromPrefs, authenticateDefault or setResultCode stores a
	 * value. getVersionCode returns it outside trial mode, and shouldSkipCheck compares it with
	 * 110000.
	 */
	private int authResult = -1;

    private String label = "";

    public static String lastErrorMessage = "";

    /** Private constructor - singleton pattern */
    private FileSizeTable()
    {
        // Runs exactly once, when the static instance field is initialized. Every static field
        // assigned here is either declared above that field or carries no initializer, so no later
        // static initializer undoes these assignments.
        this.state = LoadState.STATE_NONE;
        this.frameCounter = 0;
        this.enabled = true;
        this.authResult = -1;
        this.tick = 0;
        baseUrl2 = "http://online-game.example/";
        children = new Vector();

        // itemFlags receives the Release*AreaExceptional lists and activeScreen the Debug* lists
        // in loadSettings. isAllowedItem consults only itemFlags.
        itemFlags = new ItemFlagTable();
        activeScreen = new ItemFlagTable();
        // activeScreen2 is the same object as activeScreen, not a copy. loadSettings clears and
        // fills the debug table through this alias.
        activeScreen2 = activeScreen;

        // Initialize all vector/list collections
        accessoryScripts = new Vector();
        // Each vector starts empty. loadSettings later clears only accessoryScripts, colorFixList,
        // adjustSpecifyList, bufferQueue and depthRanges, so lists filled by appending elsewhere
        // grow across reloads.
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
        // Returns the cached map as soon as it holds one entry, so results are computed once per
        // process. If no archive yields a range, the map stays empty and every call scans the
        // archives again.
        if (cache.size() > 0) {
            return cache;
        }
        // The bound is getMapVersion(), which returns bodyVariantCount (the loadBodyCount
        // setting). Indices 0 up to that count minus one are scanned.
        for(int i = 0; i < getMapVersion(); ++i) {
            String str = NativeUnzip.getAppData("avatar/hat_" + i + ".zip", "DATA_RANGE");
            if (str != null && str.length() != 0) {
                // A value "120-340" becomes IntRange(120, 340). Anything that splits into other
                // than two parts is skipped. A non-numeric part, including the empty part before a
                // leading minus, throws NumberFormatException out of the method; entries cached so
                // far are kept.
                String[] args = str.split("-");
                if (args.length == 2 && !cache.containsKey(i)) {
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
        // Stage 4 selects the test server when loadLoginServerSettings read a TestServerIP, which
        // it does only while GameConfig.testServerEnabled is 1. Without one, the call falls
        // through to the normal rules below.
        if (loginStage == 4)
        {
            if (loginToken != null)
            {
                ret = loginToken;
                return ret;
            }
        }

        // Release builds index the per-world arrays with loginStage - 1, so loginStage must lie in
        // 1..loginRetryLimit here. With loginStage 2 and no pre-release, the result is
        // releaseServerIps[1], filled from ReleaseLoginServerIP_World2. A missing key leaves that
        // slot null.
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
                // Debug builds use the sub server for stage 3. gameVersion holds the
                // DebugLoginServerIPSub value, or the pre-release address after the override in
                // loadLoginServerSettings.
                ret = gameVersion;
                return ret;
            }
        }

        // Debug mode main server
        ret = loginIp;
        // Every other debug case uses loginIp, filled from DebugLoginServerIPMain or, in
        // pre-release mode, from PreReleaseLoginServerIP.
        return ret;
    }

    /**
     * Downloads LoginServerSettings.dat, decrypts it line by line and copies the login addresses
     * and ports into the static fields read by getLoginServerIp and getLoginServerPort. Returns
     * false only when both download locations fail. Parse errors are logged through logError and
     * the method still returns true. Call it after loadResourceUrls, because the first location is
     * built from getHostUrl.
     */
    public static boolean loadLoginServerSettings()
    {
        String currentKey = "";

        // Cleared first so that a failed or key-less load leaves getApiBase returning an empty
        // string rather than a stale value.
        FileSizeTable.apiBaseUrl = "";
        try
        {
            currentKey = "";
            AesCipher cipher = null;
            cipher = new AesCipher();

            // First location: the resource server plus the build folder. Any exception inside
            // downloadBytes arrives here as null.
            byte[] data = downloadBytes(getHostUrl() + "LoginServerSettings.dat");
            if (data == null)
            {
                // Fallback to the build folder path
                data = downloadBytes(getServerUrl() + buildFolder2D() + "/LoginServerSettings.dat");
                if (data == null)
                {
                    return false;
                }
            }

            // Decoded with the platform default charset (UTF-8 on Android) before splitting into
            // encrypted rows.
            String content = new String(data);
            String[] rows = content.split("\n");
            // Insertion-ordered map. A key that appears twice keeps the later row's value.
            HashMap<String, String> parsed = new LinkedHashMap();
            for (int i = 0; i < rows.length; ++i)
            {
                // Each row is an independently encrypted string, so decryption has to happen
                // before splitting on '='.
                rows[i] = cipher.decrypt(rows[i]);
                String[] keyValuePairs = rows[i].split("=");
                // Rows that split into other than two parts are ignored. This also drops any value
                // that itself contains '='.
                if (keyValuePairs.length != 2)
                {
                    continue;
                }
                if (ReportConfig.getReleaseMode() == 1)
                {
                    Log.i("mytest", keyValuePairs[0] + "=" + keyValuePairs[1]);
                }
                parsed.put(keyValuePairs[0], keyValuePairs[1]);
            }
            try
            {
                // Each key gets its own try block and records currentKey first. A failure
                // therefore names the key in the log, and the keys after it are still read.
                currentKey = "DebugLoginServerIPMain";
                if (parsed.containsKey(currentKey))
                {
                    // Chained assignment: loginIp is the live debug main address and debugMainIp
                    // keeps a copy for the debug log below. The pre-release override later
                    // replaces only loginIp.
                    loginIp = debugMainIp = parsed.get(currentKey);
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
                    // autoLogin holds the debug main port that getLoginServerPort returns. A
                    // non-numeric value throws, is logged, and leaves both fields unchanged.
                    autoLogin = debugMainPort = Integer.parseInt(parsed.get(currentKey));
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
                    // gameVersion becomes the sub-server address returned for debug stage 3;
                    // clientId keeps its copy for logging.
                    gameVersion = clientId = parsed.get(currentKey);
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
                    // buildNumber becomes the sub-server port returned for debug stage 3;
                    // debugSubPort keeps its copy for logging.
                    buildNumber = debugSubPort = Integer.parseInt(parsed.get(currentKey));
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
                    // Kept for the pre-release override after the try block. If the key is absent
                    // the field keeps whatever it held, which is null on a first load.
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
                    // fileCount holds the pre-release login port. The override below copies it
                    // into both port fields.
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
                    // Base address for checkStreamer and checkGmStatus, which append a query
                    // string to it.
                    FileSizeTable.apiBaseUrl = parsed.get(currentKey);
                }
            }
            catch (Exception e)
            {
                String msg = currentKey + ": " + e;
                logError(msg);
            }

            // Test server keys are read only while GameConfig.testServerEnabled is 1;
            // loadGameSettings sets that flag from isUseTestServer. Otherwise loginToken stays
            // null and testServerPort stays -1, so stage 4 falls through to the normal rules.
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
            // Fills the per-world arrays from the same map. Those arrays are reallocated on each
            // call, so worlds missing from this file end up null or 0.
            loadServerConfig(parsed);
        } catch (Exception e) {
            // Reached for failures outside the per-key blocks, such as decryption throwing midway.
            // Fields set before the failure keep their new values, loadServerConfig is not
            // reached, and the method still returns true.
            logError("GetLoginServerAddress: " + e);
        }

        // Pre-release mode gives main and sub the same address and port, even when parsing above
        // failed. If PreReleaseLoginServerIP was never read, both addresses become null and both
        // ports take fileCount, which is 0 if never set.
        if(GameConfig.preReleaseMode == 1)
        {
            gameVersion = loginIp = preReleaseLoginIp;
            buildNumber = autoLogin = fileCount;
        }

        // The dump runs only in debug builds (getReleaseMode() == 1) and shows the logged copies
        // next to the live values.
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
        // Mirrors getLoginServerIp: stage 4 returns testServerPort when TestServerPort was read,
        // with -1 marking it unset.
        if (loginStage == 4)
        {
            if (testServerPort != -1)
            {
                ret = testServerPort;
                return ret;
            }
        }

        // Release builds take the port for world loginStage from preReleaseServerPorts or
        // priorityTable. priorityTable is filled from ReleaseLoginPort_World1..3, so stage 3 reads
        // ReleaseLoginPort_World3. A missing key leaves 0.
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
                ret = priorityTable[loginStage-1];
                return ret;
            }
        }
        else
        {
            // Debug mode
            if (loginStage == 3)
            {
                // buildNumber carries the DebugLoginPortSub value, or the pre-release port after
                // the override.
                ret = buildNumber;
                return ret;
            }
        }

        // Debug mode main server port
        ret = autoLogin;

        // autoLogin carries DebugLoginPortMain, or the pre-release port once the override in
        // loadLoginServerSettings has run.
        return ret;
    }

    /**
     * Get maximum field count
     *
     * @return Max field count
     */
    public static int getMaxFieldCount()
    {
        // Same value that getMaxVersion returns. ReleaseAreaCap in setting.txt changes it.
        return maxFieldCount;
    }

    /**
     * Get SQL archive filenames based on GameConfig
     */
    public static String[] getSqlArchiveNames() {
        // Complements getRequiredArchiveList: binSQL.zip goes here only when sqlArchiveSeparate is
        // 1, and into the required list only when it is 0. With either value it is checked exactly
        // once in loadAllArchiveEntries. Any other flag value leaves it out of both lists.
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
        // Returns regionIndex. Nothing in this class changes that field.
        return regionIndex;
    }

    /**
     * Load common settings from common.zip
     *
     * @return true if the settings were read
     */
    public static boolean loadCommonSettings()
    {
        // A null result means the archive or entry could not be read. It is reported with the flag
        // set and the method returns false before any parsing.
        byte[] settingsData = NativeUnzip.getZipedFile("common.zip", "common/common_settings.bin");
        if (settingsData == null)
        {
            CrashReporter.reportWithFlag(new Exception(),"ERR READ CSETINGS FILE ERR",true);
            return false;
        }

        boolean success = false;
        try
        {
            // The bytes pass through NativeConnection.XORConversion before being decoded as UTF-8,
            // so the parser only sees the converted text.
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

                // A limit of 2 splits only at the first '=', so values may contain '='. Rows
                // without '=' are dropped, and a repeated key keeps its last value.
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
                // Only this key is applied. GameConfig.itemList is cleared only when the key is
                // present, so an absent key keeps the previous list. "3,7,12" becomes [3, 7, 12].
                if(settingsMap.containsKey(key))
                {
                    GameConfig.itemList.clear();

                    String[] valueParts = settingsMap.get(key).split(",");
                    // A bad element throws after the list was cleared and partly filled. success
                    // then stays false and the broken-data report below fires.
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

                // Success means no exception while applying keys. A file without the island key
                // still counts as a success.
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
            // Failures in XORConversion or decoding end here and return false, without the
            // separate broken-data report.
            CrashReporter.reportWithFlag(e,"ERR READ CSETINGS EXCEPTION",true);
            return false;
        }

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
        // Appends rather than replaces. loadSettings does not clear scriptPositionAreas, so each
        // reload adds the same ranges again.
        addRangesTo(scriptPositionAreas, areaStart, "adjustScriptSetPlayerPositionArea");
    }

    /**
     * Get required archive list with optional components
     *
     * @return Full array of required archive filenames
     */
    public static String[] getRequiredArchiveList()
    {
        // Builds the download list in a fixed order from the current GameConfig flags and count
        // fields. Calling it before loadSettings and loadGameSettings therefore gives a list based
        // on the defaults. Body and hat archives are appended last, by index.
        ArrayList files = new ArrayList();
        files.add("bin.zip");
        // binSQL.zip belongs here only when it is not checked separately through
        // getSqlArchiveNames.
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

        // Mascot models are numbered from 1 to loadCount2 (MascotModelDataNum in gameSettings).
        // With the default of 2, the list gets mascot_model_1.zip and mascot_model_2.zip.
        if (GameConfig.mascotEnabled == 1)
        {
            files.add("mascot/mascot_icon.zip");
            files.add("mascot/mascot_setting.zip");
            for (int n = 1; n <= loadCount2; ++n)
            {
                files.add("mascot/mascot_model_" + n + ".zip");
            }

            // Debug builds also fetch two extra model archives with fixed high numbers.
            if (ReportConfig.getReleaseMode() == 1)
            {
                files.add("mascot/mascot_model_10001.zip");
                files.add("mascot/mascot_model_10002.zip");
            }
        }

        // Transform models are numbered from 1 to GameConfig.transformCount, which
        // loadGameSettings sets from settingsTransModelDownloadNum.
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

        // UV archives are numbered from 0, unlike the mascot and transform models. The avatar
        // index archive is added only when there is at least one UV archive.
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

        if (GameConfig.menuFlagN4 == 1)
        {
            files.add("relic.zip");
        }

        if (GameConfig.charaProfileEnabled == 1)
        {
            files.add("profile_card.zip");
        }

        // add debug file
        if (ReportConfig.getReleaseMode() == 1)
        {
            files.add("debug.zip");
        }

        // envEffectCount comes from loadEnvEffectCount in gameSettings. With the default of 1,
        // only env_effect_0.zip is listed.
        for (int i = 0; i < envEffectCount; ++i)
        {
            files.add(String.format("env_effect/env_effect_%d.zip", i));
        }

        // The array is sized for the list plus the body and hat archives. With N list entries,
        // bodyVariantCount 5 and hatVariantCount 4, indices N..N+4 hold body_0..body_4 and
        // N+5..N+8 hold hat_0..hat_3.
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
        // offset moves past the body block so that the hat names start right after it.
        offset += bodyVariantCount;
        for (int k = 0; k < hatVariantCount; ++k)
        {
            required[offset + k] = String.format("avatar/hat_%d.zip", k);
        }

        return required;
    }

    /**
     * Release open/close exception table, filled by loadSettings and read by isAllowedItem.
     */
    public static ItemFlagTable itemFlags = null;
    /**
     * Debug open/close exception table. activeScreen2 refers to the same object.
     */
    public static ItemFlagTable activeScreen = null;
	private static boolean forceUpdateFlag =  false;
    private static boolean auxFlag;
    private static boolean extraFlag;
    /**
     * AccessoryScript entries from ItemUseScriptAccesories. loadSettings clears it before reading
     * again.
     */
    public static Vector accessoryScripts = null;
    public static int loadCount = 0;
    /**
     * Receives the non-empty lines of the webview whitelist in loadWhiteList, which appends
     * without clearing.
     */
    public static Vector currentEvents = null;
    /**
     * Ids that isAllowedId rejects even at or above debugAreaCap. Cleared at the start of each
     * loadSettings pass.
     */
    public static Vector colorFixList = null;
    /**
     * Inclusive {from, to} Integer pairs that isAllowedId accepts before any other rule.
     */
    public static Vector allowedRanges = null;
    public static Vector scriptPositionAreas = null;
    /**
     * Inclusive pairs tested by inEnabledRanges.
     */
    public static Vector enabledRanges = null;
    /**
     * Inclusive pairs tested by inDisabledRanges.
     */
    public static Vector alphaAreas = null;
    public static Vector excludedRanges = null;
    /**
     * Ids tested by isSpecialId through Vector.contains.
     */
    public static Vector effectQueue = null;
    private static Vector adjustSpecifyList = null;
    public static Vector activeRanges = null;
    private static Vector bufferQueue = null;
    /**
     * Ids tested by hasDepthRange. Cleared by each loadSettings pass.
     */
    private static Vector depthRanges = null;
    /**
     * Ids that isDepthAllowed rejects while GameConfig.depthFilterEnabled is non-zero.
     */
    public static Vector blockedDepths = null;
    /**
     * Inclusive pairs tested by inReserveRanges.
     */
    public static Vector boxAreas = null;
    /**
     * Inclusive pairs tested by inCheatRanges.
     */
    public static Vector cheatRanges = null;
    /**
     * defaultTimeout, connectTimeout and displayMode receive loginMaxPopulation, loginFreeRatio
     * and loginChargedRatio from setting.txt, but only while GameConfig.dynamicCapacity is 1.
     */
    public static int defaultTimeout = 950;
    public static int connectTimeout = 60;
    public static int displayMode = 90;
    /**
     * 1-based world selector for the login getters. 1..loginRetryLimit picks a world, and 4 picks
     * the test server when one was configured.
     */
    private static int loginStage = 1;
    /**
     * loginIp and autoLogin are the live main address and port; gameVersion and buildNumber are
     * the live sub address and port. loadLoginServerSettings fills them, and the debug* and
     * clientId fields keep copies for logging.
     */
    private static String loginIp = "";
    private static int autoLogin = 0;
    private static String gameVersion = "";
    private static int buildNumber = 0;
    private static String debugMainIp = "";
    private static int debugMainPort = 0;
    private static String clientId = "";
    private static int debugSubPort = 0;
    /**
     * Per-world release and pre-release addresses and ports. They stay null until loadServerConfig
     * allocates them with loginRetryLimit slots.
     */
    private static String[] releaseServerIps = null;
    private static int[] priorityTable = null;
    private static String[] preReleaseServerIps = null;
    private static int[] preReleaseServerPorts = null;
    private static String preReleaseLoginIp;
    /**
     * Test server address from TestServerIP. Null means stage 4 has no test server.
     */
    private static String loginToken = null;
    /**
     * -1 means TestServerPort was not read.
     */
    private static int testServerPort = -1;
    /**
     * Replaced by the BlogUrl value from gameSettings.
     */
    public static String blogUrl = "http://android.game.example/blog/";
    private static String defaultLoginHost = "game1.partner.example";
    public static int debugBuild = 0;
    /**
     * Filled from CheckURL. getApiBase returns it unchanged.
     */
    public static String apiBaseUrl = "";
    /**
     * Number of worlds: the length of each per-world array and the count of *_World1..N keys that
     * loadServerConfig reads.
     */
    public static int loginRetryLimit = 3;
    /**
     * Ids from isDrawNoDepthField. parseDepthList replaces its contents each time that key
     * appears.
     */
    public static Vector depthFieldList = null;
	/**
	 * isVerified and isActive report true only when this equals 1. The constructor sets it to 0.
	 */
	private int tick = 0;

    /**
     * Set from StorageMax, or from NativeConnection.getStorageMaxNum capped at 200, depending on
     * the storage flags.
     */
    public static int listPageSize = 10;
    private static String dataVersion = "island";
    public static int devicePerformance = 0;

    private static String domainHost = "";
    private static int domainPort = 80;
    private static String hostPrefix = "";
    /**
     * Port that applyPreReleaseDomain copies into resourcePort. PRE_RELEASE_PORT replaces it in
     * release builds.
     */
    private static int preReleasePort = 80;
    /**
     * agsHost and agsPort build getServerUrl, the fallback location for LoginServerSettings.dat.
     * agsPort is also used by buildServerBase in trial mode, and loadResourceUrls resets it.
     */
    private static String agsHost = "ags02.game.example";
    private static int agsPort = 29358;
    /**
     * Created during class initialization. Static fields declared above this one already hold
     * their initial values, so the constructor's assignments to them survive. Fields declared
     * below with an initializer are set after it.
     */
    private static FileSizeTable instance = new FileSizeTable();// Singleton
    /**
     * Replaced by UpdateURL from gameSettings.
     */
    public static String baseUrl = "";
	/**
	 * Set by the EnglishChangeUri line in setting.txt.
	 */
	public static String downloadTarget = new String();
    /**
     * Number of numbered mascot model archives. MascotModelDataNum in gameSettings changes it.
     */
    private static int loadCount2 = 2;

    /**
     * Event ids matched by isEventId. The sealRecipe line in setting.txt refills it, and
     * loadEventIds replaces it with the native list. Elements must be Integer, because isEventId
     * casts them.
     */
    private static ArrayList eventIds = new ArrayList();

    // Resource counts
    private static int hairModelCount = 10;
    /**
     * hairModelCount, hairColorCount and faceTexCount come from setting.txt. getUpdateVersion
     * returns hairModelCount.
     */
    private static int hairColorCount = 14;
    private static int faceTexCount = 14;
    /**
     * bodyVariantCount (loadBodyCount) and hatVariantCount (loadHatCount) size the body and hat
     * blocks of getRequiredArchiveList. getMapVersion returns bodyVariantCount.
     */
    private static int bodyVariantCount = 5;
    private static int hatVariantCount = 4;
    /**
     * Number of env_effect archives, set by loadEnvEffectCount in gameSettings.
     */
    private static int envEffectCount = 1;

    /** Cached hat data ranges by hat index */
    private static HashMap cache = new HashMap();
    public static int debugByteCount = 0;

    private static boolean binLoaded = false;
    /**
     * Starts true. resetCheckDone and refresh set it false, and isCheckDone reports it.
     */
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
	/**
	 * Fixed-size single-element list holding 0. Lists from Arrays.asList reject add and remove
	 * with UnsupportedOperationException, and the same holds for the id lists below.
	 */
	public static List zeroList = Arrays.asList(new Integer[]{0});

    // =========================================================================
    // Job id lists
    // =========================================================================

    public static List<Integer> jobTierB = Arrays.asList(
            1, 3, 5, 7, 9, 11, 13, 14, 17, 18,
                              21, 22, 25, 26, 29,
                              31, 32, 34, 36, 38);
    /**
     * jobTierB and jobTierD split the ids 1 to 40 between them, 20 each and with no overlap. For
     * example, 13 and 14 are in jobTierB while 15 and 16 are in jobTierD.
     */
    public static List<Integer> jobTierD = Arrays.asList(
            2, 4, 6, 8, 10, 12, 15, 16, 19, 20,
                              23, 24, 27, 28, 30,
                              33, 35, 37, 39, 40);
    /**
     * jobTierA, jobTierE and bannedIds all start 1, 3, 5, 9. jobTierA and jobTierE differ only in
     * their last two ids: 13 and 21 against 14 and 22.
     */
    public static List<Integer> jobTierA  = Arrays.asList(1, 3, 5, 9, 13, 21);
    public static List<Integer> entries = Arrays.asList(1, 3, 7, 11, 17, 25);
    public static List<Integer> jobTierC  = Arrays.asList(2, 4, 6, 10, 15, 23);
    public static List<Integer> jobTierG  = Arrays.asList(2, 4, 8, 12, 19, 27);
    public static List<Integer> jobTierE  = Arrays.asList(1, 3, 5, 9, 14, 22);
    public static List<Integer> jobTierF  = Arrays.asList(1, 3, 7, 11, 18, 26);
    public static List<Integer> jobTierH  = Arrays.asList(2, 4, 6, 10, 16, 24);
    public static List<Integer> jobTierJ  = Arrays.asList(2, 4, 8, 12, 20, 28);
    /**
     * jobTierI is exactly jobTierA, jobTierE and bannedIds merged: {1,3,5,9,13,21} with {14,22}
     * and {32,36} added.
     */
    public static List<Integer> jobTierI  = Arrays.asList(1, 3, 5, 9, 13, 14, 21, 22, 32, 36);
    /**
     * jobTierJ2 is entries, jobTierF and adjustPositions merged; each of those starts 1, 3, 7, 11.
     */
    public static List<Integer> jobTierJ2 = Arrays.asList(1, 3, 7, 11, 17, 18, 25, 26, 34, 38);
    /**
     * jobTierK is jobTierC, jobTierH and flaggedIds merged; each of those starts 2, 4, 6, 10.
     */
    public static List<Integer> jobTierK  = Arrays.asList(2, 4, 6, 10, 15, 16, 23, 24, 35, 39);
    /**
     * jobTierL is jobTierG, jobTierJ and jobTierN merged; each of those starts 2, 4, 8, 12.
     */
    public static List<Integer> jobTierL  = Arrays.asList(2, 4, 8, 12, 19, 20, 27, 28, 33, 37);
    public static List<Integer> bannedIds = Arrays.asList(1, 3, 5, 9, 32, 36);
    public static List<Integer> jobTierN  = Arrays.asList(2, 4, 8, 12, 33, 37);
    public static List<Integer> adjustPositions = Arrays.asList(1, 3, 7, 11, 34, 38);
    public static List<Integer> flaggedIds = Arrays.asList(2, 4, 6, 10, 35, 39);

    /**
     * Holds the PreReleaseLoginPort value. In pre-release mode it becomes both login ports.
     */
    private static int fileCount;
    /**
     * trialMode switches buildFolder2D, buildServerBase and getVersionCode to their trial values.
     * plannerTestMode matters only to buildFolder2D, in debug builds with the planner flag set.
     */
    private static boolean trialMode;
    private static boolean plannerTestMode;

	/**
	 * Set by setServerSelected and read by isDebugFlag.
	 */
	private static boolean debugFlag =  false;
    public static List firstList;
    public static List secondList;
    public static List thirdList;
    public static List fourthList;
    public static int firstValue;
    public static int secondValue;
    public static int thirdValue;
    public static ItemFlagTable itemSession;
    public static ItemFlagTable spareSession;
    public static int counter;
    /**
     * Ids from ExceptionalAdjustMapDrawPositionArea, appended on each load.
     */
    public static Vector exceptionalDrawPositionAreas = new Vector();
    /**
     * Inclusive pairs from SpecifyAdjustMapDrawPositionArea.
     */
    public static Vector setItemRanges = new Vector();
    public static Vector spareVector;
    /**
     * Inclusive pairs from fixScriptLogColor.
     */
    public static Vector scriptLogColorRanges = new Vector();
    /**
     * Inclusive pairs from updatePosServerMonster.
     */
    public static Vector serverMonsterRanges = new Vector();
    /**
     * Ids from WaitKillMonsterArea. A bad element clears the whole vector.
     */
    public static Vector monsterIds = new Vector();
    /**
     * Ids from setObjectAlphaArea, with the same all-or-nothing parsing.
     */
    public static Vector versionIds = new Vector();
    /**
     * Ids from drawMonsterAfterfieldB. Parsing stops at the first bad element but keeps the
     * earlier ones.
     */
    private static Vector allowedIds = new Vector();
    /**
     * Ids from dontExecuteScriptWhileStunned. A bad element clears the whole vector.
     */
    public static Vector blockedIds = new Vector();
    /**
     * Ids from drawPetBeforeFieldB.
     */
    private static Vector extraIds = new Vector();
    /**
     * Ids from enabledStanArea.
     */
    private static Vector pendingIds = new Vector();
    /**
     * Replaced by a new Vector on each loadSealFood call.
     */
    public static Vector sealFoodIds;
    /**
     * Inclusive pairs tested by isFixedMap.
     */
    public static Vector hmapBoxAreaRanges = new Vector();
    /**
     * Inclusive pairs tested by isFadeMap.
     */
    public static Vector setHmapAreaRanges = new Vector();
    private static int resourceIndex;
    private static int[] intTable;
    /**
     * In debug builds, 0 makes buildFolder2D use the release-style folder names; any other value
     * selects the debug_* names.
     */
    public static int serverMode;
    public static Vector cachedVector;
    public static int storedCount;

    // URL building: server hosts & ports
    private static String resourceDomain;
    /**
     * resourceDomain and resourcePort form the base of every resource URL. They stay null and 0
     * until loadResourceUrls or applyPreReleaseDomain sets them.
     */
    private static int resourcePort;
    /**
     * Read from PRE_RELEASE_DOMAIN in release builds. applyPreReleaseDomain copies it into
     * resourceDomain.
     */
    private static String preReleaseDomain;
    /**
     * Host for buildServerBase in trial mode, set by loadResourceUrls.
     */
    private static String agsDomain;
    public static Vector storedVector;
    public static int selectedIndex;

    /**
     * Set once loadBinDatabases has read every table. Later calls then return 0 at once.
     */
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

    /**
     * Chooses the folder segment that every resource URL uses. The planner test and trial folders
     * take priority. Release builds then map test mode 0-5 to a folder, with pre-release variants
     * when GameConfig.preReleaseEnabled is 1. Debug builds prefer a stored resource path before
     * applying a similar mapping. Anything unmatched gives "debug". Example: a release build in
     * test mode 1 without pre-release gives "release_english".
     */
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
            // Debug builds let a saved RESOURCEPATH preference pick an entry of
            // GameConfig.resourcePaths. Both -1 (absent) and 0 fall through, so entry 0 is never
            // chosen this way, and the stored index must be below the array length.
            SharedPreferences prefs = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0);
            int resourcePath = prefs.getInt("RESOURCEPATH", -1);
            if (resourcePath > 0 && GameConfig.resourcePaths.length != 0) {
                return GameConfig.resourcePaths[resourcePath];
            }
            // serverMode 0 keeps the release folder names. The other branch uses debug_* names,
            // except that test mode 2 maps to release_chinese there too and mode 0 falls through
            // to "debug".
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

    /**
     * Returns resourceDomain, not the domainHost field.
     */
    public static String getDomainHost() {
        return resourceDomain;
    }

    /**
     * All or nothing: one non-numeric element clears the whole vector, including ids added by
     * earlier calls. "4,9" adds 4 and 9, while "4,x" leaves it empty.
     */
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

    /**
     * Stops at the first bad element but keeps what was already added: "3,4,x,6" adds only 3 and
     * 4. Nothing is cleared, so repeated loads append duplicates.
     */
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

    /**
     * Returns resourcePort.
     */
    public static int getDomainPort() {
        return resourcePort;
    }

    /**
     * Same parsing as addAllowedIds, into extraIds.
     */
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

    /**
     * Turns a setting value into an int. A plain integer is returned as is, including negatives
     * such as -1. Otherwise the text is searched for platform tokens, giving 1 on a match and 0
     * otherwise. Surrounding spaces or a carriage return make parseInt fail, so such a value takes
     * the token path and usually yields 0.
     */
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
                // DEBUG_ONLY yields getReleaseMode(): 1 in debug builds and 0 in release builds.
                ret = ReportConfig.getReleaseMode();
            } else {
                // Log mode 1 checks the token for the current distribution: code 2 has its own
                // token, and any other code uses ANDROID. Log mode 2 checks its own token, and
                // other modes leave 0. Matching is by substring, so one value can name several
                // tokens; "ANDROID,X" yields 1 under log mode 1 with a distribution code other
                // than 2.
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
            // Reached for a null value: parseInt fails first, then contains throws. The result is
            // 0, and debug builds show the value.
            if (ReportConfig.getReleaseMode() == 1) {
                ISFramework.showToast("Setting.zip Error: " + line);
                Log.i("ERROR", "Setting.zip Error: " + line);
            }
            return 0;
        }

        return ret;
    }

    /**
     * Same parsing as addAllowedIds, into pendingIds.
     */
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
        // Each element has its own try, so "5,x,7" adds 5 and 7 and logs the failure in debug
        // builds.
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
        // Puts the required-archive results first and the separate SQL archive results after them,
        // in one array. getFileCount sums sizes over that array.
        String[] localVersions = NativeUnzip.checkZipVersions(getRequiredArchiveList());
        String[] sqlResources = NativeUnzip.checkZipVersion(getSqlArchiveNames(), 1);

        String[] ret = new String[localVersions.length + sqlResources.length];
        System.arraycopy(localVersions, 0, ret, 0, localVersions.length);
        System.arraycopy(sqlResources, 0, ret, localVersions.length, sqlResources.length);
        return ret;
    }

    // Parses "A-B" or "A" entries into {from, to} pairs; malformed entries are skipped
    private static void addRangesTo(Vector target, String csv, String label) {
        // Example: "10-20,35,x" adds {10, 20} and {35, 35}, and "x" is skipped. A negative bound
        // such as "-5" splits into an empty first part and is skipped. A reversed pair like
        // "20-10" is stored but never matches in containsInRanges.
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
        // Appends: loadSettings does not clear hmapBoxAreaRanges, so repeated loads add the same
        // pairs again.
        addRangesTo(hmapBoxAreaRanges, value, "fixHmapBoxArea");
    }

    public static String getDownLoadUrl() {
        // With buildServerBase "H:80/" and folder "release", the address is the scheme followed by
        // "H:80/release/iruna.apk".
        return "http://" + buildServerBase() + buildFolder2D() + "/iruna.apk";
    }

    public static void addScriptLogRanges(String value) {
        addRangesTo(scriptLogColorRanges, value, "fixScriptLogColor");
    }

    public static int getResourceIndex() {
        return resourceIndex;
    }

    public static void addHmapRanges(String value) {
        // Same appending behaviour, into setHmapAreaRanges.
        addRangesTo(setHmapAreaRanges, value, "fixSetHmapArea");
    }

    /**
     * Decides in a fixed order. Three hard-coded ids pass first. The release exception table then
     * answers 0 (open) or 1 (closed), and only ids it does not list (2) reach the range checks.
     * With the default cap 5200, unlisted 150 and 3 pass, while unlisted 50 and 6000 fail.
     */
    public static boolean isAllowedItem(int itemId) {
        // Special-case IDs
        if (itemId == 700000 || itemId == 700001 || itemId == 700002) {
            return true;
        }

        // Only itemFlags (the Release*AreaExceptional lists) is consulted, whatever the build
        // mode.
        int match = itemFlags.get(itemId);
        if (match == 0) {
            return true;
        }
        if (match == 1) {
            return false;
        }

        // Range-based quick checks
        if (99 < itemId && itemId < getMaxVersion()) {
            // Both bounds are exclusive: 100 passes, but 99 and maxFieldCount itself do not.
            return true;
        }
        if (1 <= itemId && itemId <= 5) {
            return true;
        }

        return false;
    }

    // Parses "itemId:scriptId" entries; entries with script -1 are skipped
    public static void addAccessoryScripts(String value) {
        // Example: "1200:45,1300:-1,bad" stores only (1200, 45). An element without a colon fails
        // on subArr[1] and is skipped like a non-numeric one.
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

    /**
     * Switches resource downloads to the pre-release server read by loadResourceUrls. If
     * PRE_RELEASE_DOMAIN was never read, resourceDomain becomes null, and the port keeps its
     * default of 80. The log line is written in every build.
     */
    public static void applyPreReleaseDomain() {
        resourceDomain = preReleaseDomain;
        resourcePort = preReleasePort;
        Log.i("mytest", "SetPreReleaseDomain = " + resourceDomain + ":" + resourcePort);
    }

    /**
     * All or nothing, like addBlockedIds: "3,4" adds both, while "3,x" leaves the vector empty,
     * earlier entries included.
     */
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
        // A fresh Vector on every call. Code holding the previous reference keeps the old
        // contents.
        sealFoodIds = new Vector();
        sealFoodIds.clear();
        // Enabled first and switched off only for an empty entry, so any non-empty file keeps the
        // feature on even if no line parses.
        GameConfig.sealFoodEnabled = 1;

        byte[] bArXFile = NativeUnzip.getZipedFile("bin.zip", "bin/SealFood.dat");
        if (bArXFile.length == 0) {
            GameConfig.sealFoodEnabled = 0;
            return;
        }

        // Splits on the system line separator ("\n" on Android) and cuts each line at its first
        // carriage return: "101\r\n205\r\n" gives [101, 205]. Unparsable lines are skipped one by
        // one.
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

    /**
     * Errors are logged only in debug builds or when GameConfig.preReleaseEnabled is 1. In other
     * builds they are dropped without trace.
     */
    private static void logError(String msg) {

        if (ReportConfig.getReleaseMode() == 1 || GameConfig.preReleaseEnabled == 1) {
            Log.e("ERROR", msg);
        }

        return;

    }

    /**
     * Same element rules as addRangesTo, into setItemRanges: "10-20,35" adds {10, 20} and {35,
     * 35}, and bad elements are skipped one by one.
     */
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
        // relativePath is appended directly after the folder name, so callers pass it with a
        // leading slash: "/gameSettings" under folder "release" ends in "release/gameSettings".
        String base = "http://" + buildServerBase() + buildFolder2D();
        String url = base + relativePath;
        if (ReportConfig.getReleaseMode() == 1) {
            Log.i("DEBUG", "readFileString:" + url);
        }

        byte[] data = downloadBytes(url);
        // An empty body is treated like a failed download; both return null.
        if (data != null && data.length > 0) {
            String content = new String(data);
            // Replace CRLF with LF for uniform splitting
            content = content.replace("\r\n", "\n");
            // split drops trailing empty strings, so a file ending in a newline does not produce
            // an empty last element.
            String[] lines = content.split("\n");

            // Each line is decrypted separately, for files encrypted line by line.
            // loadGameSettings and loadWhiteList pass false.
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
        // Returns 0 on success, and 1 when the entry is missing or empty or when reading throws.
        // loadBinDatabases turns a 1 into its step code 15.
        byte[] zipData = NativeUnzip.getZipedFile("billing.zip", "PremiumItem.sql");
        if (zipData == null || zipData.length == 0) {
            return 1;
        }

        try {

            ByteArrayInputStream is = new ByteArrayInputStream(zipData);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder sbuf = new StringBuilder();
            String sLine;
            // Rejoining with "\n" normalizes line endings and gives the script a trailing newline.
            // The whole text then goes to the native SQL runner in one call.
            while ((sLine = reader.readLine()) != null) {
                sbuf.append(sLine).append("\n");
            }

            NativeConnection.useSQL(new String(sbuf));
            return 0;
        } catch (Exception e) {
        }
        return 1;
    }

    /**
     * All or nothing: one bad element clears monsterIds entirely.
     */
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
        // The whole method is skipped when GameConfig.preReleaseEnabled is 1. resourceDomain then
        // keeps whatever it held, which is null unless set earlier.
        if (GameConfig.preReleaseEnabled != 1) {

            // Defaults are set before the download because the download address itself is built
            // from them through getHostUrl and buildServerBase.
            agsDomain = "resource-main.example";
            agsPort = 29358;

            if (ReportConfig.getReleaseMode() == 1) {
                resourceDomain = "resource-main.example";
                resourcePort = 29358;
            } else {
                // Test modes 2 and 3 match no case and leave resourceDomain and resourcePort
                // unchanged.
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
                    // A line must split into exactly two parts. The value is cut at its first
                    // carriage return.
                    String[] pair = lines[i].split("=");
                    if (pair.length == 2) {
                        pair[1] = pair[1].split("\r")[0];
                        // Debug builds honour only debugDomain and debugPort. Release builds
                        // honour releaseDomain, releasePort and the two pre-release keys. Keys
                        // match by substring, so any key containing one of these names is
                        // accepted.
                        if (ReportConfig.getReleaseMode() == 1) {
                            if (pair[0].indexOf("debugDomain") >= 0) {
                                resourceDomain = pair[1];
                            } else if (pair[0].indexOf("debugPort") >= 0) {
                                // This parseInt is not guarded: a non-numeric port throws out of
                                // the method, leaving later lines unread and the debug summary
                                // unlogged.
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
        // Asks the CheckURL endpoint about the given id and reads bit 0x4 of the integer reply:
        // "6" gives true, "3" gives false. Network failures and non-numeric replies both give
        // false. A reply with surrounding whitespace also fails parseInt and gives false.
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
        // Returns 0 when every table loaded; otherwise returns the step code of the first failure,
        // from 1 for NPCName.bin up to 33. A failure leaves binDbLoaded false, so the next call
        // starts again from the first table.
        if (binDbLoaded) {
            return 0;
        }

        // The binDbMode setting is passed to every readBinDB call as 1 or 0.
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
        // Step 15 runs the premium SQL script rather than a table file, between ProductionType.bin
        // and IslandMonster.bin.
        if (loadPremiumSql() != 0) {
            return 15;
        }
        if (NativeConnection.readBinDB("binSQL.zip", "data/IslandMonster.bin", flag ? 1 : 0) != 0) {
            return 16;
        }
        if (NativeConnection.readBinDB("binSQL.zip", "data/PetSkill.bin", flag ? 1 : 0) != 0) {
            return 17;
        }

        // Optional tables load only when their GameConfig flag is 1. Those flags come from the
        // settings files, so the settings must be applied before the database load is scheduled.
        if (GameConfig.useFishing == 1 && NativeConnection.readBinDB("binSQL.zip", "data/IslandFishMaster.bin", flag ? 1 : 0) != 0) {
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
	/**
	 * Has no initializer, so it is 0 until ReleaseMissionCap is read. getMaxQuestStage returns it
	 * in release builds.
	 */
	public static int releaseMissionCap;
	/**
	 * Alias of activeScreen, set by the constructor. Writing through either name changes the same
	 * table.
	 */
	public static ItemFlagTable activeScreen2;
	/**
	 * Inclusive pairs tested by containsRecycle.
	 */
	public static Vector recycleRanges = new Vector();
	private static String sizeFileName;
	
	// Reads key=value lines from setting.txt inside setting.zip and applies them
	public static void loadSettings() {
		//get file data
		byte[] dat = NativeUnzip.getZipedFile("setting.zip", "setting.txt");

		// An empty entry changes nothing. A non-empty one first clears the two exception tables
		// and five lists. Other lists filled below (hmap ranges, draw-position areas, allowed,
		// extra and pending ids) are not cleared and grow on every reload.
		if (dat.length != 0) {
			itemFlags.clear();
			activeScreen2.clear();

			accessoryScripts.clear();
			colorFixList.clear();
			adjustSpecifyList.clear();
			bufferQueue.clear();
			depthRanges.clear();

			String _string = new String(dat);
			// Lines are split on the system separator, then each line on every '='. settings[1]
			// keeps only the text up to a second '='. "key=" or a line without '=' yields one part
			// and is skipped.
			String[] datLine = _string.split(System.getProperty("line.separator"));
			for (int j = 0; j < datLine.length; j++) {
				try {
					String[] settings = datLine[j].split("=");
					if (settings.length != 1) {
						// Strips the carriage return left by CRLF files so that numbers parse.
						settings[1] = settings[1].split("\r")[0];
						// Most keys match by substring (indexOf >= 0), a few by prefix (== 0), and
						// some exactly (equals). A substring key also fires for any longer key
						// that contains it.
						if (settings[0].indexOf("ReleaseMissionCap") >= 0) {
							releaseMissionCap = Integer.parseInt(settings[1]);
						}
						if (settings[0].indexOf("DebugMissionCap") >= 0) {
							debugMissionCap = Integer.parseInt(settings[1]);
						}
						if (settings[0].indexOf("ReleaseAreaCap") >= 0) {
							maxFieldCount = Integer.parseInt(settings[1]);
						}
						if (settings[0].indexOf("DebugAreaCap") >= 0) {
							debugAreaCap = Integer.parseInt(settings[1]);
						}
						if (settings[0].indexOf("isUseNewLoginLimit") >= 0) {
							GameConfig.dynamicCapacity = Integer.parseInt(settings[1]);
						}
						// dynamicCapacity is checked on each line as it is read.
						// isUseNewLoginLimit must therefore come before the three login keys in
						// the file, unless GameConfig.dynamicCapacity is already 1.
						if(GameConfig.dynamicCapacity == 1)
						{
							if (settings[0].indexOf("loginMaxPopulation") >= 0) {
								defaultTimeout = Integer.parseInt(settings[1]);
							}
							if (settings[0].indexOf("loginFreeRatio") >= 0) {
								connectTimeout = Integer.parseInt(settings[1]);
							}
							
							if (settings[0].indexOf("loginChargedRatio") >= 0) {
								displayMode = Integer.parseInt(settings[1]);
							}
						}
						if (settings[0].indexOf("ReleaseOpenAreaExceptional") >= 0) {
							// parseRangeList throws on a bad element. The per-line catch then ends
							// this key, with the elements before it already added.
							parseRangeList(settings[1], itemFlags.openIds, itemFlags.openRanges);
						}
						if (settings[0].indexOf("ReleaseCloseAreaExceptional") >= 0) {
							parseRangeList(settings[1], itemFlags.closeIds, itemFlags.closeRanges);
						}
						
						if (settings[0].indexOf("DebugOpenAreaExceptional") >= 0) {
							parseRangeList(settings[1], activeScreen2.openIds, activeScreen2.openRanges);
						}
						if (settings[0].indexOf("DebugCloseAreaExceptional") >= 0) {
							parseRangeList(settings[1], activeScreen2.closeIds, activeScreen2.closeRanges);
						}
						if (settings[0].indexOf("fixHmapBoxArea") >= 0) {
							addHmapBoxRanges(settings[1]);
						}
						if (settings[0].indexOf("fixSetHmapArea") >= 0) {
							addHmapRanges(settings[1]);
						}
						
						// With both storage flags at 1, listPageSize is refreshed from the native
						// value on every processed line and capped at 200; a native 350 gives 200.
						// With only isUseStorageMax set, it comes from the StorageMax key.
						if(GameConfig.isUseStorageMax ==1)
						{
							if(GameConfig.isUseNativeStorageMax == 1)
							{
								listPageSize = NativeConnection.getStorageMaxNum();
								if(listPageSize > 200)
									listPageSize = 200;
							}
							else
							{
								if (settings[0].indexOf("StorageMax") >= 0) {
									listPageSize = Integer.parseInt(settings[1]);
								}
							}
						}
						// The first guild-skill branch excludes keys that also contain
						// "isUseGuildSkillGuildStorage", because that key contains
						// "isUseGuildSkill" and would otherwise set the wrong flag. The later
						// "isUseGuildSkill" branch excludes it the same way, so the storage key
						// falls through to its own branch.
						if(settings[0].indexOf("isUseGuildSkill") >= 0 && settings[0].indexOf("isUseGuildSkillGuildStorage") < 0)
							GameConfig.isUseGuildSkill = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("isUseProductionSkill") >= 0)
							GameConfig.isUseProductionSkill = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("isUseStamp") >= 0)
							GameConfig.isUseStamp = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("isUseNewChatLog") >= 0)
							GameConfig.isUseNewChatLog = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("isMaxLogNumberLineFlg") >= 0)
							GameConfig.isMaxLogNumberLineFlg = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("isIslandMenusubFlg_B") >= 0)
							GameConfig.isIslandMenuSubFlgB = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("isUseGuildSkill") >= 0 && settings[0].indexOf("isUseGuildSkillGuildStorage") < 0)
							GameConfig.isUseGuildSkill = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("isUseGuildSkillGuildStorage") >= 0)
							GameConfig.guildSkillMode = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("isTerminate") >= 0)
							GameConfig.isTerminate = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("isAntibotFlg") >= 0)
							GameConfig.botCheckMode = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("is_Monster_tage_loose") >= 0)
							GameConfig.isMonsterTageLoose = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("isSkilledAtkWaitFlg") >= 0)
							GameConfig.isSkilledAtkWaitFlg = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("isTreasure_flg") >= 0)
							GameConfig.treasureEnabled = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("WaitKillMonsterArea") >= 0)
							addMonsterIds(settings[1]);
						else if(settings[0].indexOf("isSendDrawPartySettingsToServer") >= 0)
							GameConfig.partyDrawEnabled = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("setObjectAlphaArea") >= 0)
							addVersionIds(settings[1]);
						else if(settings[0].indexOf("isStallOpen") >= 0)
							GameConfig.stallEnabled = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("WorldOpen") >= 0)
							GameConfig.worldOpen = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("isWorldSelectEnable") >= 0)
							GameConfig.worldSelectEnabled = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("chargeThrough") >= 0)
							GameConfig.chargeThrough = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("isAutoJoinChannelWhenFull") >= 0)
							GameConfig.isAutoJoinChannelWhenFull = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("sealRecipe") >= 0 && GameConfig.ignoreSealRecipe == 0)
						{
							// eventIds is cleared and refilled in file order. A bad code throws
							// into the per-line catch, leaving the codes before it. The line is
							// ignored while GameConfig.ignoreSealRecipe is non-zero.
							String[] tempCodes = settings[1].split(",");
							eventIds.clear();
							for (int l = 0; l < tempCodes.length; l++) {
								int code = Integer.parseInt(tempCodes[l]);
								
								eventIds.add(Integer.valueOf(code));
							}
						}
						else if(settings[0].indexOf("drawMonsterAfterfieldB") >= 0)
							addAllowedIds(settings[1]);
						else if(settings[0].indexOf("drawPetBeforeFieldB") >= 0)
							addExtraIds(settings[1]);
						else if(settings[0].indexOf("enabledStanArea") >= 0)
							addPendingIds(settings[1]);
						else if(settings[0].indexOf("isCammonPet") >= 0)
							GameConfig.isCammonPet = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("dontExecuteScriptWhileStunned") >= 0)
							addBlockedIds(settings[1]);
						else if(settings[0].indexOf("isShopImprove") >= 0)
							GameConfig.isShopImprove = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("isShopBack") >= 0)
							GameConfig.isShopBack = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("isHateBar") >= 0)
							GameConfig.hateDisplayMode = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("isSystemSettingSPbuffDrawf") >= 0)
							GameConfig.spBuffDrawMode = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("SecondroupChat") >= 0)
							GameConfig.secondGroupChat = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("isIslandPetRename") >= 0)
							GameConfig.renameEnabled = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("isArucristaChange") >= 0)
							GameConfig.isArucristaChange = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("isMailItemArucrista") >= 0)
							GameConfig.isMailItemArucrista = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("isRecycle") == 0)
							GameConfig.recycleMode = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("bitchecklog") == 0)
							GameConfig.bitCheckLog = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("isUseEnglishBuffView") == 0)
							GameConfig.isUseEnglishBuffView = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("isFixLionRoaringRange") == 0)
							GameConfig.isFixLionRoaringRange = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("isCancelCourseLimit") == 0) 
							GameConfig.isCancelCourseLimit = evaluateSettingToken(settings[1]);						
						else if(settings[0].indexOf("isHateLogical") == 0) 
							GameConfig.hateEnabled = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("isChangeWildPet") == 0) 
							GameConfig.isChangeWildPet = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("RECYCLE_ITEM") == 0)
						{
							// Needs two comma-separated integers: "3,10" passes {3, 10} to the
							// recycle manager. Fewer elements throw and are caught per line.
							int[] itemCounts =new int[2];
							
							String[] newValue = settings[1].split(",");
							itemCounts[0] = Integer.parseInt(newValue[0]);
							itemCounts[1] = Integer.parseInt(newValue[1]);
							
							RecycleScreen.RecycleManager.instance.setItemCounts(itemCounts);
						}
						else if(settings[0].indexOf("isUseProductionAdjustment") == 0) 
							GameConfig.isUseProductionAdjustment = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("isIslandPetHouse") == 0) 
							GameConfig.isIslandPetHouse = GameConfig.houseEnabled = GameConfig.useIslandMode = GameConfig.islandMode = GameConfig.petSelectionEnabled = GameConfig.petSetting = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("isVendorSearch") == 0) 
							GameConfig.vendorSearchEnabled = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("useNewCharacterScene") == 0) 
							GameConfig.useNewCharacterScene = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("isFixTsubameGaeshiLog") == 0) 
							GameConfig.isFixTsubameGaeshiLog = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("lostColosseoTempestValue") == 0) 
							GameConfig.lostColosseoTempestValue = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("isShop_BuybackFlg") == 0) 
							GameConfig.buybackEnabled = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("isSecondVendorSearch") == 0) 
							GameConfig.isSecondVendorSearch = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("isIslandCameraAngleChange") == 0) 
							GameConfig.angleTiltEnabled = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("isIslandObjectRestore") == 0) 
							GameConfig.isIslandObjectRestore = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("labyrinthOpenFloor") == 0) 
							GameConfig.labyrinthOpenFloor = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("isUseLevelUpCongratulateDialog") == 0) 
							GameConfig.isUseLevelUpCongratulateDialog = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("isShortCutTypeCommunity") == 0) 
							GameConfig.isShortCutTypeCommunity = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("isCelestialSphereObjNotMove") == 0) 
							GameConfig.celestialSphere = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("isUseMoveBetweenPlayerIslandMenu") == 0) 
							GameConfig.isUseMoveBetweenPlayerIslandMenu = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("isUseIslandBlackList") == 0) 
							GameConfig.menuFlagB1 = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("isZoomUp_Flg") == 0) 
							GameConfig.isZoomUpFlg = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("isZoomUp_Num") == 0) 
							GameConfig.zoomUpNum = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("isZoomUp_Near") == 0) 
							GameConfig.zoomUpNear = evaluateSettingToken(settings[1]);
						else if(settings[0].indexOf("tutorialDisableMenu") == 0) 
							GameConfig.tutorialDisableMenu = evaluateSettingToken(settings[1]);
						// This second chain runs on every line, independently of the else-if chain
						// above. loadBodyCount=7 makes getRequiredArchiveList list body_0 to
						// body_6.
						if (settings[0].indexOf("hairModelCount") >= 0)
							hairModelCount = Integer.parseInt(settings[1]);
						else if (settings[0].indexOf("hairColorCount") >= 0)
							hairColorCount = Integer.parseInt(settings[1]);
						else if (settings[0].indexOf("faceTexCount") >= 0)
							faceTexCount = Integer.parseInt(settings[1]);
						else if (settings[0].indexOf("loadBodyCount") >= 0)
							bodyVariantCount = Integer.parseInt(settings[1]);
						else if (settings[0].indexOf("loadHatCount") >= 0)
							hatVariantCount = Integer.parseInt(settings[1]);

						// Substring match, handled by addAccessoryScripts; accessoryScripts was
						// cleared at the start of the pass, so only this file's entries remain.
						if (settings[0].indexOf("ItemUseScriptAccesories") >= 0) {
							addAccessoryScripts(settings[1]);
						}
						// The next six keys must match exactly, so longer keys that contain them
						// do not fire.
						if (settings[0].equals("AdjustMapDrawPositionArea")) {
							adjustDrawArea = Integer.parseInt(settings[1]);
						}
						if (settings[0].equals("ExceptionalAdjustMapDrawPositionArea")) {
							addExceptionalPositions(settings[1]);
						}
						if (settings[0].equals("SpecifyAdjustMapDrawPositionArea")) {
							addSetItemRanges(settings[1]);
						}
						if (settings[0].equals("adjustScriptSetPlayerPositionArea")) {
							queueAreaAdjustment(settings[1]);
						}
						if (settings[0].equals("fixScriptLogColor")) {
							addScriptLogRanges(settings[1]);
						}
						if (settings[0].equals("updatePosServerMonster")) {
							addServerMonsterRanges(settings[1]);
						}
						
						if (settings[0].indexOf("isUseFixedNpcLog") >= 0) {
							GameConfig.isUseFixedNpcLog = evaluateSettingToken(settings[1]);
						}
						
						if (settings[0].indexOf("isUseNetWaitSSF") >= 0) {
							GameConfig.isUseNetWaitSSF = evaluateSettingToken(settings[1]);
						}
						if (settings[0].indexOf("isUseScript2D") >= 0) {
							GameConfig.isUseScript2D = evaluateSettingToken(settings[1]);
						}
						if (settings[0].indexOf("isHmapCheckPos") >= 0) {
							GameConfig.isHmapCheckPos = evaluateSettingToken(settings[1]);
						}
						if (settings[0].indexOf("isHmapCast") >= 0) {
							GameConfig.isHmapCast = evaluateSettingToken(settings[1]);
						}
						if (settings[0].indexOf("isUseHmapGetPixel") >= 0) {
							GameConfig.isUseHmapGetPixel = evaluateSettingToken(settings[1]);
						}
						if (settings[0].indexOf("isUseFixSetObjectPosition") >= 0) {
							GameConfig.isUseFixSetObjectPosition = evaluateSettingToken(settings[1]);
						}
						
						if (settings[0].indexOf("EnglishChangeUri") >= 0) {
							// Unlike the other values, this one is taken from the raw line with
							// the key prefix removed, so '=' characters inside the value survive
							// and a trailing carriage return is not stripped.
							downloadTarget = datLine[j].replace("EnglishChangeUri=", "");
						}
						if (settings[0].equals("isFixReadParamGetPosition")) {
							GameConfig.isFixReadParamGetPosition = evaluateSettingToken(settings[1]);
						}
						if (settings[0].indexOf("iOSEnglishBeta") >= 0)
						{
							GameConfig.iOSEnglishBeta = Integer.parseInt(settings[1]);
						}
						if (settings[0].indexOf("isDrawNoDepthField") >= 0) {
							// parseDepthList clears depthFieldList first, so only the last
							// occurrence of the key counts.
							parseDepthList(settings[1]);
						}
					}
				} catch (Exception ex) {
					// Per-line catch: one bad line is skipped and the rest of the file still
					// applies.
					if(ReportConfig.getReleaseMode() == 1)
					{
						ISFramework.showToast("ERROR at setting.zip");
						Log.i("ERROR", "ERROR at setting.zip: " + ex);
					}
				}
			}
		}
	}

	public static void loadWhiteList(){
		// Downloads the whitelist unencrypted and appends each non-empty line to currentEvents. A
		// failed download adds nothing, and nothing is cleared first, so repeated calls add
		// duplicates.
		String[] list = readFileLines("/webviewWhiteList", false);
		
		try
		{
			
			if(list!=null&&list.length>0)
			{
				for(int i=0;i<list.length;i++)
				{
					if(!list[i].equals("")){
						if(ReportConfig.getReleaseMode() == 1)
							Log.i("DEBUG","whitelist :" + list[i]);
						currentEvents.add(list[i]);
					}
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	public static boolean containsRecycle(int itemId) {
		// Inclusive range check against recycleRanges.
		return containsInRanges(recycleRanges, itemId);
	}
	private static int settingsLoadCount;
	private static int loadEnvEffectCount;

	/**
	 * Applies the downloaded gameSettings file to GameConfig and a few static fields. Each key has
	 * its own try block, so a bad value leaves that field unchanged while the rest still apply.
	 * Keys with an else branch reset to a default whenever they are absent; keys without one keep
	 * their previous value across reloads.
	 */
	public static void loadGameSettings() {
		//gameSettingsファイルを読み取る。
		String[] gameSettings = readFileLines("/gameSettings", false);
		// A failed or empty download gives null from readFileLines and skips every key below.
		if(gameSettings != null){
			final String SPLIT_DIR = "=";
			Hashtable<String, String> settingHash = new Hashtable<String, String>();
			settingHash.clear();
			for(int i = 0; i < gameSettings.length; i++){
				//コメントを飛ばす
				if(gameSettings[i].startsWith("//") || gameSettings[i].length() == 0){
					continue;
				}
				// A limit of 2 keeps '=' inside values. A repeated key keeps its last value in the
				// Hashtable.
				String[] splitSetting = gameSettings[i].split(SPLIT_DIR, 2);
				//要素数が2でなければエラー
				if(splitSetting.length != 2){
					if(ReportConfig.getReleaseMode() == 1){
					    ISFramework.showLongToast("gameSettings::format error. " + gameSettings[i]);
					}
					continue;
				}

				settingHash.put(splitSetting[0], splitSetting[1]);
			}

			try{
					if(settingHash.containsKey("isPrologueFlg"))
						GameConfig.prologueEnabled = evaluateSettingToken((String)settingHash.get("isPrologueFlg"));
			}catch(Exception e){

			}

			try{
				// Cleared even when the key is absent, so removing chatEvent from the file empties
				// the list.
				GameConfig.chatEventWords.clear();
				if(settingHash.containsKey("chatEvent")) {
					// Lower-cased with Locale.ENGLISH so the result does not depend on the device
					// locale, then passed through ChatPanel.toFullWidthKana. Commas separate
					// phrases and spaces separate words: "Good Job,gg" gives the word arrays
					// ["good","job"] and ["gg"], after the kana conversion.
					String chat = ((String)settingHash.get("chatEvent")).toLowerCase(Locale.ENGLISH);
					chat = ChatPanel.toFullWidthKana(chat);
					String[] aryChat = chat.split(",");
					for(int i = 0; i < aryChat.length; i += 1) {
						GameConfig.chatEventWords.add(aryChat[i].split(" "));
						if(ReportConfig.getReleaseMode() == 1){
							Log.i("mytest", "chatBuff: " + aryChat[i]);
						}
					}
				}
				GameConfig.chatEventGroups.clear();
				// Walks the raw lines again because the Hashtable loses file order. Each line
				// whose key contains chatEventBuff adds one group, in file order. The value comes
				// from the table, so a key repeated in the file adds its last value twice.
				for(int i = 0; i < gameSettings.length; i += 1) {
					String[] splitSetting = gameSettings[i].split(SPLIT_DIR, 2);
					if(splitSetting.length == 2 && splitSetting[0].contains("chatEventBuff") ) {
						Vector<String[]> words = new Vector<String[]>();
						String chat = ((String)settingHash.get(splitSetting[0])).toLowerCase(Locale.ENGLISH);
						chat = ChatPanel.toFullWidthKana(chat);
						String[] aryChat = chat.split(",");
						for(int j = 0; j < aryChat.length; j += 1) {
							words.add(aryChat[j].split(" "));
							if(ReportConfig.getReleaseMode() == 1){
								Log.i("mytest", "chatBuff: " + aryChat[j]);
							}
						}
						GameConfig.chatEventGroups.add(words);
					}
				}
			}catch(Exception e){
				if(ReportConfig.getReleaseMode() == 1){
					ISFramework.showToast("ERROR gameSettings File chatEvent");
					Log.i("ERROR", "err gameSettings File chatEvent: "+e);
				}
			}

			try{
				if(settingHash.containsKey("isTermMigration")){
					GameConfig.migrationEnabled = evaluateSettingToken((String)settingHash.get("isTermMigration"));
				}
			}catch(Exception e){

			}

			try{
				if(settingHash.containsKey("isUseFixedPhraseReadEquip")){
					GameConfig.readEquipEnabled = evaluateSettingToken((String)settingHash.get("isUseFixedPhraseReadEquip"));
				}
			}catch(Exception e){

			}

			try{
				if(settingHash.containsKey("isUseChangeApostoriaPageMacro")){
					GameConfig.apostoriaEnabled = evaluateSettingToken((String)settingHash.get("isUseChangeApostoriaPageMacro"));
				}
			}catch(Exception e){

			}

			try{
				if(settingHash.containsKey("isDrawMacroDescription")){
					GameConfig.isDrawMacroDescription = evaluateSettingToken((String)settingHash.get("isDrawMacroDescription"));
				}
			}catch(Exception e){

			}

			try{
				if(settingHash.containsKey("isUseRemoveDecorationMacro")){
					GameConfig.isUseRemoveDecorationMacro = evaluateSettingToken((String)settingHash.get("isUseRemoveDecorationMacro"));
				}
			}catch(Exception e){

			}

			try{
				if(settingHash.containsKey("isChatLogSelectButton")){
					GameConfig.isChatLogSelectButton = evaluateSettingToken((String)settingHash.get("isChatLogSelectButton"));
				}
			}catch(Exception e){

			}

			try{
				if(settingHash.containsKey("isFixedPhraseTextScroll")){
					GameConfig.isFixedPhraseTextScroll = evaluateSettingToken((String)settingHash.get("isFixedPhraseTextScroll"));
				}
			}catch(Exception e){

			}

			try{
				if(settingHash.containsKey("isUseTextLogTouchTargetPlayer")){
					GameConfig.isUseTextLogTouchTargetPlayer = evaluateSettingToken((String)settingHash.get("isUseTextLogTouchTargetPlayer"));
				}
			}catch(Exception e){

			}

			try{
				if(settingHash.containsKey("isFixedPhraseEquipmentDetails")){
					GameConfig.isFixedPhraseEquipmentDetails = evaluateSettingToken((String)settingHash.get("isFixedPhraseEquipmentDetails"));
				}
			}catch(Exception e){

			}

			try{
				if(settingHash.containsKey("isCharcterMakingPattern")){
					GameConfig.isCharcterMakingPattern = evaluateSettingToken((String)settingHash.get("isCharcterMakingPattern"));
				}
			}catch(Exception e){

			}
			// The hair lists are read only when isCharcterMakingPattern is 1, whether it was set
			// just above or kept from an earlier load.
			if(GameConfig.isCharcterMakingPattern == 1){
				try{
					if(settingHash.containsKey("createCharacterHairType")){
				        String[] strTemp = ((String)settingHash.get("createCharacterHairType")).split(",");
				        // Cleared only when the key exists. A bad element leaves the list partly
				        // filled.
				        GameConfig.createCharacterHairTypes.clear();
				        for(int i = 0; i < strTemp.length; i++){
				            GameConfig.createCharacterHairTypes.add(Integer.parseInt(strTemp[i]));
				        }
					}
				}catch(Exception e){

				}
				try{
					if(settingHash.containsKey("createCharacterHairColor")){
				        String[] strTemp = ((String)settingHash.get("createCharacterHairColor")).split(",");
				        GameConfig.createCharacterHairColors.clear();
				        for(int i = 0; i < strTemp.length; i++){
				            GameConfig.createCharacterHairColors.add(Integer.parseInt(strTemp[i]));
				        }
					}
				}catch(Exception e){

				}
			}

			try{
				if(settingHash.containsKey("isMaintenanceDisplay")){
					GameConfig.isMaintenanceDisplay = evaluateSettingToken((String)settingHash.get("isMaintenanceDisplay"));
				}
			}catch(Exception e){

			}

			try{
				if(settingHash.containsKey("isUseFixedPhraseVandalismMeasures")){
					GameConfig.isUseFixedPhraseVandalismMeasures = evaluateSettingToken((String)settingHash.get("isUseFixedPhraseVandalismMeasures"));
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("isUseIndividualFilter")){
					GameConfig.isUseIndividualFilter = evaluateSettingToken((String)settingHash.get("isUseIndividualFilter"));
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("twitterPageURL")){
					GameConfig.twitterPageUrl = ((String)settingHash.get("twitterPageURL"));
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("isDisplayTwitterButtonAtTitle")){
					GameConfig.twitterEnabled = evaluateSettingToken((String)settingHash.get("isDisplayTwitterButtonAtTitle"));
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("facebookPageURL")){
					GameConfig.facebookPageUrl = ((String)settingHash.get("facebookPageURL"));
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("isDisplayFacebookButtonAtTitle")){
					GameConfig.facebookEnabled = evaluateSettingToken((String)settingHash.get("isDisplayFacebookButtonAtTitle"));
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("isUse2LineForProductionAdjustmentMenu")){
					GameConfig.isUse2LineForProductionAdjustmentMenu = evaluateSettingToken((String)settingHash.get("isUse2LineForProductionAdjustmentMenu"));
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("isTradeWindowNumberString")){
					GameConfig.isTradeWindowNumberString = evaluateSettingToken((String)settingHash.get("isTradeWindowNumberString"));
				}else{
					// The else branch resets the flag whenever the key is missing, so removing the
					// key turns the feature off at the next load.
					GameConfig.isTradeWindowNumberString = 0;
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("isUseVendorSearchStarAbility")){
					GameConfig.isUseVendorSearchStarAbility = evaluateSettingToken((String)settingHash.get("isUseVendorSearchStarAbility"));
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("isUseIslandObjectDistanceSort")){
					GameConfig.isUseIslandObjectDistanceSort = evaluateSettingToken((String)settingHash.get("isUseIslandObjectDistanceSort"));
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("islandCameraMaxAngle")){
					GameConfig.maxAngle = evaluateSettingToken((String)settingHash.get("islandCameraMaxAngle"));
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("isDisplayDeadTips")){
					GameConfig.tipsEnabled = evaluateSettingToken((String)settingHash.get("isDisplayDeadTips"));
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("isDisplayNewDeadTips")){
					GameConfig.deadTipsMode = evaluateSettingToken((String)settingHash.get("isDisplayNewDeadTips"));
					// A new-tips value of 1 forces tipsEnabled to 1 regardless of
					// isDisplayDeadTips, because this block runs after that one.
					if(GameConfig.deadTipsMode == 1) {
						GameConfig.tipsEnabled = 1;
					}
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("isHeightPositionLevel")){
					GameConfig.isHeightPositionLevel = evaluateSettingToken((String)settingHash.get("isHeightPositionLevel"));
				}
			}catch(Exception e){

			}
			//数値表示割合
			try{
				if(settingHash.containsKey("NumberDisplayRatio")){
					// Percent to fraction, computed in float: 75 gives 0.75.
					GameConfig.alpha = evaluateSettingToken((String)settingHash.get("NumberDisplayRatio"))/100f;
				}
			}catch(Exception e){

			}
			//データベースのコピーの暗号化処理をするかどうか
			try{
				if(settingHash.containsKey("isUseEncryptionDB")){
					GameConfig.isUseEncryptionDB = evaluateSettingToken((String)settingHash.get("isUseEncryptionDB"));
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("isUseNewIslandsObjectPlacement")){
					GameConfig.isUseNewIslandsObjectPlacement = evaluateSettingToken((String)settingHash.get("isUseNewIslandsObjectPlacement"));
				}
			}catch(Exception e){

			}
			//
			// 環境効果駒の読み込み数を設定
			//
			try{
				if(settingHash.containsKey("loadEnvEffectCount")){
					// Parsed with parseInt, so platform tokens are not accepted here, and a
					// failure is logged in every build. Both envEffectCount and loadEnvEffectCount
					// receive the value.
					envEffectCount = loadEnvEffectCount = Integer.parseInt((String)settingHash.get("loadEnvEffectCount"));
				}
			}catch(Exception e){
				Log.e("mytest", "failed to load loadEnvEffectCount: " + e);
			}

			try{
				if(settingHash.containsKey("isIslandFishing")){
					GameConfig.useFishing = evaluateSettingToken((String)settingHash.get("isIslandFishing"));
				}
			}catch(Exception e){

			}

			try{
				if(settingHash.containsKey("islandPackNum")){
					GameConfig.landPackCount = evaluateSettingToken((String)settingHash.get("islandPackNum"));
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("isUseNewMinimap")){
					GameConfig.isUseNewMinimap = evaluateSettingToken((String)settingHash.get("isUseNewMinimap"));
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("isUseBackGroundResourcesDownload")){
					GameConfig.backgroundDownloadEnabled = evaluateSettingToken((String)settingHash.get("isUseBackGroundResourcesDownload"));
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("backGroundResourceRange")){
					GameConfig.backGroundResourceRange = evaluateSettingToken((String)settingHash.get("backGroundResourceRange"));
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("isSSType")){
					GameConfig.isSSType = evaluateSettingToken((String)settingHash.get("isSSType"));
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("isUseShortCutAddingThirdTime")){
					GameConfig.isUseShortCutAddingThirdTime = evaluateSettingToken((String)settingHash.get("isUseShortCutAddingThirdTime"));
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("isUseBackKey")){
					GameConfig.backKeySettingEnabled = evaluateSettingToken((String)settingHash.get("isUseBackKey"));
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("isIslandMenuKey")){
					GameConfig.isIslandMenuKey = evaluateSettingToken((String)settingHash.get("isIslandMenuKey"));
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("isIslandObjectMoveArrow")){
					GameConfig.arrowMode = evaluateSettingToken((String)settingHash.get("isIslandObjectMoveArrow"));
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("UpdateURL")){
					baseUrl = (String) settingHash.get("UpdateURL");
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("isUseSsaPartsPositionCache")){
					GameConfig.partsCacheMode = evaluateSettingToken((String)settingHash.get("isUseSsaPartsPositionCache"));
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("isSelectctUIChange")){
					GameConfig.isSelectctUIChange = evaluateSettingToken((String)settingHash.get("isSelectctUIChange"));
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("isUseStorageExtension")){
					GameConfig.isUseStorageExtension = evaluateSettingToken((String)settingHash.get("isUseStorageExtension"));
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("isTargetPlayerContact")){
					GameConfig.isTargetPlayerContact = evaluateSettingToken((String)settingHash.get("isTargetPlayerContact"));
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("BlogUrl")){
					blogUrl = (String) settingHash.get("BlogUrl");
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("isUseShortCutExtension")){
					GameConfig.isUseShortCutExtension = evaluateSettingToken((String)settingHash.get("isUseShortCutExtension"));
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("shortCutMaxPage")){
					GameConfig.pageCount = evaluateSettingToken((String)settingHash.get("shortCutMaxPage"));
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("isUseChargeItemMoveLog")){
					GameConfig.isUseChargeItemMoveLog = evaluateSettingToken((String)settingHash.get("isUseChargeItemMoveLog"));
				}
			}catch(Exception e){

			}

			try{
				if(settingHash.containsKey("isGameSecenNoticeView")){
					GameConfig.isGameSecenNoticeView = evaluateSettingToken((String)settingHash.get("isGameSecenNoticeView"));
				}
			}catch(Exception e){

			}
			//倉庫から預ける数値をダイアログで受け取る処理
			try{
				if(settingHash.containsKey("isStorageNumDialog")){
					GameConfig.isStorageNumDialog = evaluateSettingToken((String)settingHash.get("isStorageNumDialog"));
				}
			}catch(Exception e){

			}
			// accountForSubsMax is read only under test mode 5.
			if(ReportConfig.getTestMode() == 5){
				//サブアカウント制限数をを設定
				try{
					if(settingHash.containsKey("accountForSubsMax")){
						GameConfig.accountForSubsMax = Integer.parseInt((String)settingHash.get("accountForSubsMax"));
					}
				}catch(Exception e){

				}
			}
			//キャラ作成シーンで顔タイプを使用する
			try{
				if(settingHash.containsKey("isCharactarMakingFace")){
					GameConfig.isCharactarMakingFace = evaluateSettingToken((String)settingHash.get("isCharactarMakingFace"));
				}
			}catch(Exception e){

			}
			// Face and equipment settings are nested: the equipment keys are read only when both
			// isCharactarMakingFace and isCharactarMakingEquip are 1.
			if(GameConfig.isCharactarMakingFace == 1){
				//キャラ作成シーンで顔タイプの使用値をセット
				try{
					if(settingHash.containsKey("createCharacterFaceType")){
						String[] strTemp = ((String)settingHash.get("createCharacterFaceType")).split(",");
						GameConfig.createCharacterFaceTypes.clear();
						for(int i = 0; i < strTemp.length; i++){
							GameConfig.createCharacterFaceTypes.add(Integer.parseInt(strTemp[i]));
						}
					}
				}catch(Exception e){

				}
				//キャラ作成シーンで装備タイプを使用する
				try{
					if(settingHash.containsKey("isCharactarMakingEquip")){
						GameConfig.isCharactarMakingEquip = evaluateSettingToken((String)settingHash.get("isCharactarMakingEquip"));
					}
				}catch(Exception e){

				}
				if(GameConfig.isCharactarMakingEquip == 1){
					//キャラ作成シーンで使用する装備のアバターセットナンバー
					try{
						if(settingHash.containsKey("createCharacterEquip_SetNum")){
							GameConfig.createCharacterEquipSetNum = evaluateSettingToken((String)settingHash.get("createCharacterEquip_SetNum"));
						}
					}catch(Exception e){

					}
					//キャラ作成シーンで使用する装備タイプ
					try{
						if(settingHash.containsKey("createCharacterEquip_Hat")){
							String[] strTemp = ((String)settingHash.get("createCharacterEquip_Hat")).split(",");
							GameConfig.createCharacterEquipHats.clear();
							for(int i = 0; i < strTemp.length; i++){
								GameConfig.createCharacterEquipHats.add(Integer.parseInt(strTemp[i]));
							}
						}
					}catch(Exception e){

					}
					//キャラ作成シーンで使用する装備タイプ
					try{
						if(settingHash.containsKey("createCharacterEquip_Body")){
							String[] strTemp = ((String)settingHash.get("createCharacterEquip_Body")).split(",");
							GameConfig.createCharacterEquipBodies.clear();
							for(int i = 0; i < strTemp.length; i++){
								GameConfig.createCharacterEquipBodies.add(Integer.parseInt(strTemp[i]));
							}
						}
					}catch(Exception e){

					}
					//キャラ作成シーンで使用する装備タイプ
					try{
						if(settingHash.containsKey("createCharacterEquip_Decoration")){
							String[] strTemp = ((String)settingHash.get("createCharacterEquip_Decoration")).split(",");
							GameConfig.createCharacterEquipDecorations.clear();
							for(int i = 0; i < strTemp.length; i++){
								GameConfig.createCharacterEquipDecorations.add(Integer.parseInt(strTemp[i]));
							}
						}
					}catch(Exception e){

					}

					//キャラ作成シーンで使用する装備のアバターハットタイプ
					try{
						if(settingHash.containsKey("createCharacterEquip_AvatarHat")){
							String[] strTemp = ((String)settingHash.get("createCharacterEquip_AvatarHat")).split(",");
							GameConfig.createCharacterEquipAvatarHats.clear();
							for(int i = 0; i < strTemp.length; i++){
								GameConfig.createCharacterEquipAvatarHats.add(Integer.parseInt(strTemp[i]));
							}
						}
					}catch(Exception e){

					}
					//キャラ作成シーンで使用する装備のアバターボディタイプ
					try{
						if(settingHash.containsKey("createCharacterEquip_AvatarBody")){
							String[] strTemp = ((String)settingHash.get("createCharacterEquip_AvatarBody")).split(",");
							GameConfig.createCharacterEquipAvatarBodies.clear();
							for(int i = 0; i < strTemp.length; i++){
								GameConfig.createCharacterEquipAvatarBodies.add(Integer.parseInt(strTemp[i]));
							}
						}
					}catch(Exception e){

					}
					//キャラ作成シーンで使用する装備のアクセサリータイプ
					try{
						if(settingHash.containsKey("createCharacterEquip_AvatarDecoration")){
							String[] strTemp = ((String)settingHash.get("createCharacterEquip_AvatarDecoration")).split(",");
							GameConfig.createCharacterEquipAvatarDecorations.clear();
							for(int i = 0; i < strTemp.length; i++){
								GameConfig.createCharacterEquipAvatarDecorations.add(Integer.parseInt(strTemp[i]));
							}
						}
					}catch(Exception e){

					}
					try{
						if(settingHash.containsKey("createCharacterEquip_AvatarSetName")){
							String[] strTemp = ((String)settingHash.get("createCharacterEquip_AvatarSetName")).split(",");
							// Each comma-separated entry is a string resource key, resolved
							// through ISFramework.getString. Without the key, a single default
							// name is installed.
							GameConfig.createCharacterEquipAvatarSetNames = new String[strTemp.length];
							for(int i = 0; i < strTemp.length; i += 1) {
								GameConfig.createCharacterEquipAvatarSetNames[i] = ISFramework.getString(strTemp[i]);
							}
						} else {
							GameConfig.createCharacterEquipAvatarSetNames = new String[1];
							GameConfig.createCharacterEquipAvatarSetNames[0] = ISFramework.getString("create_character_equip_type1");
						}
					} catch(Exception e) {

					}
				}
			}
			try{
				if(settingHash.containsKey("isCharactarSelectCamera")){
					GameConfig.isCharactarSelectCamera = evaluateSettingToken((String)settingHash.get("isCharactarSelectCamera"));
				}
			}catch(Exception e){

			}
			//チュートリアル中のチャットブロックを作成
			try{
				if(settingHash.containsKey("tutorialDisableChat")){
					GameConfig.tutorialDisableChat = evaluateSettingToken((String)settingHash.get("tutorialDisableChat"));
				}
			}catch(Exception e){

			}
			//狙撃スキルの範囲修正
			try{
				if(settingHash.containsKey("isFixSnipingRangeCheck")){
					GameConfig.isFixSnipingRangeCheck = evaluateSettingToken((String)settingHash.get("isFixSnipingRangeCheck"));
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("isUseExternalFileSkillData")){
					GameConfig.downloadSkillData = evaluateSettingToken((String)settingHash.get("isUseExternalFileSkillData"));
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("isInviteHarassment")){
					GameConfig.floodCheckEnabled = evaluateSettingToken((String)settingHash.get("isInviteHarassment"));
				}
			}catch(Exception e){

			}
			//パーテイ招待ボタン点滅ボタン
			try{
				if(settingHash.containsKey("isInviteMenuFlashing")){
					GameConfig.isInviteMenuFlashing = evaluateSettingToken((String)settingHash.get("isInviteMenuFlashing"));
				}
			}catch(Exception e){

			}
			//ショートカットバーに自動追加されるアイコンの種類追加
			try{
				if(settingHash.containsKey("isShortCutAddIcon")){
					GameConfig.isShortCutAddIcon = evaluateSettingToken((String)settingHash.get("isShortCutAddIcon"));
				}
				// Bitwise AND with TitleScene.initialStage: 1 & 1 keeps 1, while 1 & 0 gives 0.
				// Only a final 1 switches MenuConfig.shortCutIconType to 4; otherwise
				// shortCutIconType is left as it was.
				GameConfig.isShortCutAddIcon = GameConfig.isShortCutAddIcon & TitleScene.initialStage;
				if(GameConfig.isShortCutAddIcon == 1){
					MenuConfig.shortCutIconType = 4;
				}
			}catch(Exception e){

			}
			//uvアニメーション実装用
			try{
				if(settingHash.containsKey("isUseUvAnimation")){
					GameConfig.equipUvAnimeLevel = evaluateSettingToken((String)settingHash.get("isUseUvAnimation"));
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("isReverseWindow")){
					GameConfig.reverseWindowEnabled = evaluateSettingToken((String)settingHash.get("isReverseWindow"));
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("isMenuShopIcon")){
					GameConfig.isMenuShopIcon = evaluateSettingToken((String)settingHash.get("isMenuShopIcon"));
				}
			}catch(Exception e){

			}
			//獲得経験値に関して設定種類変更
			try{
				if(settingHash.containsKey("isUseNewExpDisplay")){
					GameConfig.expDisplayMode= evaluateSettingToken((String)settingHash.get("isUseNewExpDisplay"));
				}
			}catch(Exception e){

			}
			//ワールド選択シーンからキャラ作成が動作
			try{
				if(settingHash.containsKey("isCreateCharacterSceneWithWorldSelect")){
					GameConfig.isCreateCharacterSceneWithWorldSelect= evaluateSettingToken((String)settingHash.get("isCreateCharacterSceneWithWorldSelect"));
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("isUseNGWordWithSymbolCharacter")){
					GameConfig.isUseNGWordWithSymbolCharacter= evaluateSettingToken((String)settingHash.get("isUseNGWordWithSymbolCharacter"));
				}
			}catch(Exception e){

			}

			//お知らせを全画面表示とするか
			try{
				if(settingHash.containsKey("isUseFullsizeNotice")){
					GameConfig.isUseFullsizeNotice= evaluateSettingToken((String)settingHash.get("isUseFullsizeNotice"));
				}
			}catch(Exception e){

			}

			//製造画面のリスト表示方法変更
			try{
				if(settingHash.containsKey("isProductMenuLvDisplay")){
					GameConfig.isProductMenuLvDisplay= evaluateSettingToken((String)settingHash.get("isProductMenuLvDisplay"));
				}
			}catch(Exception e){

			}
			//アイテムメニューの買取商人ボタン表示を削除
			try{
				if(settingHash.containsKey("isItemMenuEraseShop")){
					GameConfig.isItemMenuEraseShop= evaluateSettingToken((String)settingHash.get("isItemMenuEraseShop"));
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("isItemMenuChargeItemFavorite")){
					GameConfig.nativeLockMode= evaluateSettingToken((String)settingHash.get("isItemMenuChargeItemFavorite"));
				}
			}catch(Exception e){

			}
			//アイテムメニューの範囲3以下の時の設定を変更
			try{
				if(settingHash.containsKey("isItemMenuRange3NoClose")){
					GameConfig.isItemMenuRange3NoClose= evaluateSettingToken((String)settingHash.get("isItemMenuRange3NoClose"));
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("isMenuScrollNewType_EquipCrysta")){
					GameConfig.isMenuScrollNewTypeEquipCrysta= evaluateSettingToken((String)settingHash.get("isMenuScrollNewType_EquipCrysta"));
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("isUseIslandObjectFreeArrangement")){
					GameConfig.isUseIslandObjectFreeArrangement= evaluateSettingToken((String)settingHash.get("isUseIslandObjectFreeArrangement"));
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("isIslandCameraZoomPull_Num")){
					GameConfig.isIslandCameraZoomPullNum= evaluateSettingToken((String)settingHash.get("isIslandCameraZoomPull_Num"));
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("islandObjectDistanceLoopNum")){
					GameConfig.islandObjectDistanceLoopNum= evaluateSettingToken((String)settingHash.get("islandObjectDistanceLoopNum"));
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("isSystemScrollPositionSave")){
					GameConfig.isSystemScrollPositionSave= evaluateSettingToken((String)settingHash.get("isSystemScrollPositionSave"));
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("isUseIslandObjectTypeFilter")){
					GameConfig.isUseIslandObjectTypeFilter= GameConfig.islandFilter = GameConfig.landObjTypeFlag = evaluateSettingToken((String)settingHash.get("isUseIslandObjectTypeFilter"));
				}
			}catch(Exception e){

			}
			//アイテム名の色の変更
			try{
				if(settingHash.containsKey("isItemNameColor")){
					GameConfig.isItemNameColor= evaluateSettingToken((String)settingHash.get("isItemNameColor"));
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("isItemNameColor_Mail")){
					GameConfig.isItemNameColorMail= evaluateSettingToken((String)settingHash.get("isItemNameColor_Mail"));
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("isCharaCreateName_NotSpace")){
					GameConfig.isCharaCreateNameNotSpace= evaluateSettingToken((String)settingHash.get("isCharaCreateName_NotSpace"));
				}
			}catch(Exception e){

			}
			//ショートカット変更対象を表示する
			try{
				if(settingHash.containsKey("isUseTargetChangeShortCut")){
					GameConfig.isUseTargetChangeShortCut= evaluateSettingToken((String)settingHash.get("isUseTargetChangeShortCut"));
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("isProductWindowChange")){
					GameConfig.isProductWindowChange= evaluateSettingToken((String)settingHash.get("isProductWindowChange"));
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("isUseFixedPhraseRemoveAvatar")){
					GameConfig.avoffEnabled= evaluateSettingToken((String)settingHash.get("isUseFixedPhraseRemoveAvatar"));
				}
			}catch(Exception e){

			}
			//BOMキャラクタ設定を禁止文字として扱う
			try{
				if(settingHash.containsKey("isCharactarName_NotBOM")){
					GameConfig.isCharactarNameNotBOM= evaluateSettingToken((String)settingHash.get("isCharactarName_NotBOM"));
				}
			}catch(Exception e){

			}
			//無人島ペットの空腹時間を取得する処理追加
			try{
				if(settingHash.containsKey("isGetIslandPetHungryTime")){
					GameConfig.isGetIslandPetHungryTime = GameConfig.showHungryTime = evaluateSettingToken((String)settingHash.get("isGetIslandPetHungryTime"));
				}
			}catch(Exception e){

			}
			//無人島ハウス機能利用有無
			try{
				if(settingHash.containsKey("isUseIslandHouse")){
					GameConfig.isUseIslandHouse = GameConfig.houseFloorEnabled = GameConfig.teleportMode = evaluateSettingToken((String)settingHash.get("isUseIslandHouse"));
				}
			}catch(Exception e){

			}
			//isBuffPositionMove
			try{
				if(settingHash.containsKey("isBuffPositionMove")){
					GameConfig.isBuffPositionMove= evaluateSettingToken((String)settingHash.get("isBuffPositionMove"));
				}
			}catch(Exception e){

			}
			//isUseShowMonsterAbnormalTime
			try{
				if(settingHash.containsKey("isUseShowMonsterAbnormalTime")){
					GameConfig.monsterAbnormalTimeEnabled= evaluateSettingToken((String)settingHash.get("isUseShowMonsterAbnormalTime"));
				}
			}catch(Exception e){

			}
			//3バイト以上UTF8文字整理
			try{
				if(settingHash.containsKey("isUseRemoveUTF8MoreThan3BytesOnAllInput")){
					GameConfig.isUseRemoveUTF8MoreThan3BytesOnAllInput= evaluateSettingToken((String)settingHash.get("isUseRemoveUTF8MoreThan3BytesOnAllInput"));
				}
			}catch(Exception e){

			}
			//isReadIslandSettingFromText
			try{
				if(settingHash.containsKey("isReadIslandSettingFromText")){
					GameConfig.isReadIslandSettingFromText= evaluateSettingToken((String)settingHash.get("isReadIslandSettingFromText"));
				}
			}catch(Exception e){

			}
			//isFishDataNum
			try{
				if(settingHash.containsKey("isFishDataNum")){
					GameConfig.fishPackCount= evaluateSettingToken((String)settingHash.get("isFishDataNum"));
				}
			}catch(Exception e){

			}
			//isUseAcquaintanceOnlySkillEffect
			try{
				if(settingHash.containsKey("isUseAcquaintanceOnlySkillEffect")){
					GameConfig.skillEffectSettingEnabled= evaluateSettingToken((String)settingHash.get("isUseAcquaintanceOnlySkillEffect"));
				}
			}catch(Exception e){

			}
			//ログインボーナスページURL
			try{
				if(settingHash.containsKey("loginBonusPageURL")){
					GameConfig.loginBonusPageUrl = (String)settingHash.get("loginBonusPageURL");
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("isUseRepairProductUI")){
					GameConfig.isUseRepairProductUI= evaluateSettingToken((String)settingHash.get("isUseRepairProductUI"));
				}
			}catch(Exception e){

			}
			//釣りヘルプページ
			try{
				if(settingHash.containsKey("FishingHelpPageNum")){
					GameConfig.fishingHelpPageNum= evaluateSettingToken((String)settingHash.get("FishingHelpPageNum"));
				}
			}catch(Exception e){

			}
			//isUseHiddenRecipe
			try{
				if(settingHash.containsKey("isUseHiddenRecipe")){
					GameConfig.recipeFilterFlag= evaluateSettingToken((String)settingHash.get("isUseHiddenRecipe"));
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("isUseSuspensionPassiveSkill")){
					GameConfig.suspensionEnabled= evaluateSettingToken((String)settingHash.get("isUseSuspensionPassiveSkill"));
				}
			}catch(Exception e){

			}
			//isUseAutoNormalAttackSetting
			try{
				if(settingHash.containsKey("isUseAutoNormalAttackSetting")){
					GameConfig.autoNormalAttackEnabled= evaluateSettingToken((String)settingHash.get("isUseAutoNormalAttackSetting"));
				}
			}catch(Exception e){

			}

			//isUseBattleErrorLogFilter
			try{
				if(settingHash.containsKey("isUseBattleErrorLogFilter")){
					GameConfig.battleErrorLogFilterEnabled= evaluateSettingToken((String)settingHash.get("isUseBattleErrorLogFilter"));
				}
			}catch(Exception e){

			}

			//isFishResultMessage
			try{
				if(settingHash.containsKey("isFishResultMessage")){
					GameConfig.isFishResultMessage= evaluateSettingToken((String)settingHash.get("isFishResultMessage"));
				}
			}catch(Exception e){

			}

			//isUseAutoNormalAttackOnOffShortCut
			try{
				if(settingHash.containsKey("isUseAutoNormalAttackOnOffShortCut")){
					GameConfig.isUseAutoNormalAttackOnOffShortCut= evaluateSettingToken((String)settingHash.get("isUseAutoNormalAttackOnOffShortCut"));
				}
			}catch(Exception e){

			}

			//isUseAutoNormalAttackTargetMonster
			try{
				if(settingHash.containsKey("isUseAutoNormalAttackTargetMonster")){
					GameConfig.isUseAutoNormalAttackTargetMonster= evaluateSettingToken((String)settingHash.get("isUseAutoNormalAttackTargetMonster"));
				}
			}catch(Exception e){

			}

			//NoticeViewUIChange
			try{
				if(settingHash.containsKey("NoticeViewUIChange")){
					GameConfig.noticeViewUIChange= evaluateSettingToken((String)settingHash.get("NoticeViewUIChange"));
				}
			}catch(Exception e){

			}

			//マスコットの実装有無
			try{
				if(settingHash.containsKey("isMascotImplementation")){
					// mascotEnabled also decides whether getRequiredArchiveList lists the mascot
					// archives and whether loadBinDatabases reads MascotMaster.bin.
					GameConfig.mascotEnabled= evaluateSettingToken((String)settingHash.get("isMascotImplementation"));
				}
			}catch(Exception e){

			}

			//マ他人スコットの表示有無
			try{
				if(settingHash.containsKey("isMascotOtherDraw")){
					GameConfig.isMascotOtherDraw= evaluateSettingToken((String)settingHash.get("isMascotOtherDraw"));
				}
			}catch(Exception e){

			}

			//isChannelRaidRanking
			try{
				if(settingHash.containsKey("isChannelRaidRanking")){
					GameConfig.menuFlagO3= evaluateSettingToken((String)settingHash.get("isChannelRaidRanking"));
				}
			}catch(Exception e){

			}

			//isUseHateBarAdjustment
			try{
				if(settingHash.containsKey("isUseHateBarAdjustment")){
					GameConfig.isUseHateBarAdjustment= evaluateSettingToken((String)settingHash.get("isUseHateBarAdjustment"));
				}
			}catch(Exception e){

			}

			//isUseNewMonsterAngleProcess
			try{
				if(settingHash.containsKey("isUseNewMonsterAngleProcess")){
					GameConfig.isUseNewMonsterAngleProcess= evaluateSettingToken((String)settingHash.get("isUseNewMonsterAngleProcess"));
				}
			}catch(Exception e){

			}

			try{
				if(settingHash.containsKey("isUseDash")){
					GameConfig.isUseDash= evaluateSettingToken((String)settingHash.get("isUseDash"));
				}
			}catch(Exception e){

			}

			//マスコットの追加データ読み込み数
			try{
				if(settingHash.containsKey("MascotModelDataNum")){
					// loadCount2 is the upper bound of the 1-based mascot_model_N archive loop.
					loadCount2 = evaluateSettingToken((String)settingHash.get("MascotModelDataNum"));
				}
			}catch(Exception e){

			}

			//デバッグディレイ
			try{
				if(settingHash.containsKey("debugDelay")){
					GameConfig.debugDelay = evaluateSettingToken((String)settingHash.get("debugDelay"));
				}
			}catch(Exception e){

			}
			//isMonsterExtendAttack
			try{
				if(settingHash.containsKey("isMonsterExtendAttack")){
					GameConfig.isMonsterExtendAttack = evaluateSettingToken((String)settingHash.get("isMonsterExtendAttack"));
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("isUseSettingBuffView")){
					GameConfig.buffViewSettingEnabled = evaluateSettingToken((String)settingHash.get("isUseSettingBuffView"));
				}
			}catch(Exception e){

			}
			//滞留スキルの数表示を行うかどうか
			try{
				if(settingHash.containsKey("isShowSkillStock")){
					GameConfig.isShowSkillStock = evaluateSettingToken((String)settingHash.get("isShowSkillStock"));
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("isUseFixedPhraseUseSkill")){
					GameConfig.readSkillEnabled = evaluateSettingToken((String)settingHash.get("isUseFixedPhraseUseSkill"));
				}
			}catch(Exception e){

			}
			try{
				if(settingHash.containsKey("isUseAngleProcessRotAndPos")){
					GameConfig.isUseAngleProcessRotAndPos = evaluateSettingToken((String)settingHash.get("isUseAngleProcessRotAndPos"));
				}
			}catch(Exception e){

			}
				try{
					if(settingHash.containsKey("isUseAssassinSkillAdjustment")){
						GameConfig.isUseAssassinSkillAdjustment = evaluateSettingToken((String)settingHash.get("isUseAssassinSkillAdjustment"));
					}
				}catch(Exception e){

				}
				try{
					if(settingHash.containsKey("isUseSniper_CombatMove")){
						GameConfig.isUseSniperCombatMove = evaluateSettingToken((String)settingHash.get("isUseSniper_CombatMove"));
					}
				}catch(Exception e){

				}
				try{
					if(settingHash.containsKey("isUseTransformSystem")){
						// transformEnabled gates the transform archives and the two transform
						// tables in loadBinDatabases.
						GameConfig.transformEnabled = evaluateSettingToken((String)settingHash.get("isUseTransformSystem"));
					}
				}catch(Exception e){

				}
				try{
					if(settingHash.containsKey("isUseIslandVendorMoreMoney")){
						GameConfig.isUseIslandVendorMoreMoney = evaluateSettingToken((String)settingHash.get("isUseIslandVendorMoreMoney"));
					}
				}catch(Exception e){

				}
				//サモナーの実装有無
				try{
					if(settingHash.containsKey("isUseSummoner")){
						GameConfig.summonEnabled = evaluateSettingToken((String)settingHash.get("isUseSummoner"));
					}
				}catch(Exception e){

				}
				//サモナーAIの実装有無
				try{
					if(settingHash.containsKey("isUseSummonerAI")){
						GameConfig.menuFlagD3 = evaluateSettingToken((String)settingHash.get("isUseSummonerAI"));
					}
				}catch(Exception e){

				}
				//アクティブリンク ユニットターゲットメニューの実装有無
				try{
					if(settingHash.containsKey("isUseUnitTargetMenu")){
						GameConfig.unitTargetMenuEnabled = evaluateSettingToken((String)settingHash.get("isUseUnitTargetMenu"));
					}
				}catch(Exception e){

				}
				try{
					if(settingHash.containsKey("isUseHighWizardSkillAdjustment170531")){
						GameConfig.isUseHighWizardSkillAdjustment170531 = evaluateSettingToken((String)settingHash.get("isUseHighWizardSkillAdjustment170531"));
					}
				}catch(Exception e){

				}


				//イサリ島 島編集モードのショートカット拡張
				try{
					if(settingHash.containsKey("isUseIslandEditModeShortCutExtension")){
						GameConfig.isUseIslandEditModeShortCutExtension = evaluateSettingToken((String)settingHash.get("isUseIslandEditModeShortCutExtension"));
					}
				}catch(Exception e){

				}
				try{
					if(settingHash.containsKey("isUseContinuingEffectDisplaySetting")){
						GameConfig.continuingEffectSettingEnabled = evaluateSettingToken((String)settingHash.get("isUseContinuingEffectDisplaySetting"));
					}
				}catch(Exception e){

				}

				try{
					if(settingHash.containsKey("settingsTransModelDownloadNum")){
						// Plain parseInt, so tokens are not accepted for the model count.
						GameConfig.transformCount = Integer.parseInt((String)settingHash.get("settingsTransModelDownloadNum"));
					}

				}catch(Exception e){

				}
				try{
					if(settingHash.containsKey("isUseStalllMarketDataAndEdit")){
						GameConfig.isUseStalllMarketDataAndEdit = evaluateSettingToken((String)settingHash.get("isUseStalllMarketDataAndEdit"));
					}
				}catch(Exception e){

				}
				try{
					if(settingHash.containsKey("isUseFollowCamera")){
						GameConfig.isUseFollowCamera = evaluateSettingToken((String)settingHash.get("isUseFollowCamera"));
					}
				}catch(Exception e){

				}
				try{
					if(settingHash.containsKey("isUseTransFreeRun")){
						GameConfig.isUseTransFreeRun = evaluateSettingToken((String)settingHash.get("isUseTransFreeRun"));
					}
				}catch(Exception e){

				}
				//釣りシールの実装設定
				try{
					if(settingHash.containsKey("isUseFishingSeal")){
						GameConfig.isUseFishingSeal = evaluateSettingToken((String)settingHash.get("isUseFishingSeal"));
					}
				}catch(Exception e){

				}
				//釣りシールデータ取得リスト
				try{
					// messageQueue is cleared unconditionally, so an absent key leaves it empty.
					GameConfig.messageQueue.clear();
					if(settingHash.containsKey("settingsFishingSealID")){
						String[] strTemp = ((String)settingHash.get("settingsFishingSealID")).split(",");
						for(int i = 0; i < strTemp.length; i++){
							GameConfig.messageQueue.add(Integer.parseInt(strTemp[i]));
						}
					}
				}catch(Exception e){

				}

				try{
					if(settingHash.containsKey("isUseTransSortOrder")){
						GameConfig.sortOrderEnabled= evaluateSettingToken((String)settingHash.get("isUseTransSortOrder"));
					}
				}catch(Exception e){

				}
				//ネクロマンサースキルシステム拡張
				try{
					if(settingHash.containsKey("isUseNecromancerSkillAdjustment1706xx")){
						GameConfig.isUseNecromancerSkillAdjustment1706xx= evaluateSettingToken((String)settingHash.get("isUseNecromancerSkillAdjustment1706xx"));
					}
				}catch(Exception e){

				}
				try{
					if(settingHash.containsKey("isChangeTextFileStorageLocation")){
						GameConfig.isChangeTextFileStorageLocation= evaluateSettingToken((String)settingHash.get("isChangeTextFileStorageLocation"));
					}
				}catch(Exception e){

				}
				try{
					if(settingHash.containsKey("isUseTransCorrection")){
						GameConfig.isUseTransCorrection= evaluateSettingToken((String)settingHash.get("isUseTransCorrection"));
					}
				}catch(Exception e){

				}
				try{
					if(settingHash.containsKey("isUseNpcLogAdjust")){
						GameConfig.isUseNpcLogAdjust= evaluateSettingToken((String)settingHash.get("isUseNpcLogAdjust"));
					}
				}catch(Exception e){

				}
				try{
					if(settingHash.containsKey("isUseRefurbishmentItemExplanatoryText")){
						GameConfig.isUseRefurbishmentItemExplanatoryText= evaluateSettingToken((String)settingHash.get("isUseRefurbishmentItemExplanatoryText"));
					}
				}catch(Exception e){

				}
				//IsUseVendorSearchPerfectMatching
				try{
					if(settingHash.containsKey("isUseVendorSearchPerfectMatching")){
						GameConfig.exactNameSearch= evaluateSettingToken((String)settingHash.get("isUseVendorSearchPerfectMatching"));
					}
				}catch(Exception e){

				}
				//IsUseVendorSearchStarAbilitySelectedCategory
				try{
					if(settingHash.containsKey("isUseVendorSearchStarAbilitySelectedCategory")){
						GameConfig.isUseVendorSearchStarAbilitySelectedCategory= evaluateSettingToken((String)settingHash.get("isUseVendorSearchStarAbilitySelectedCategory"));
					}
				}catch(Exception e){

				}
				try{
					if(settingHash.containsKey("isUseLoginBonusExchanges")){
						GameConfig.menuFlagU3= evaluateSettingToken((String)settingHash.get("isUseLoginBonusExchanges"));
					}
				}catch(Exception e){

				}
				try{
					if(settingHash.containsKey("isUseSettingSaveCameraPosition")){
						GameConfig.saveCameraPosEnabled = evaluateSettingToken((String)settingHash.get("isUseSettingSaveCameraPosition"));
					}
				}catch(Exception e){

				}
				//バフを２段で表示するか
				try{
					if(settingHash.containsKey("isUseBuffDisplayTwoLine")){
						GameConfig.isUseBuffDisplayTwoLine = evaluateSettingToken((String)settingHash.get("isUseBuffDisplayTwoLine"));
					}
				}catch(Exception e){

				}
				//パケットサイズの変更を行うかどうか
				try{
					if(settingHash.containsKey("isUseExtendedPacketSize")){
						GameConfig.isUseExtendedPacketSize = evaluateSettingToken((String)settingHash.get("isUseExtendedPacketSize"));
					}
					// Called on every load with the current value, so the native packet length is
					// set even when the key is absent.
					NativeConnection.settingPacketLengthByte(GameConfig.isUseExtendedPacketSize);
				}catch(Exception e){

				}
				try{
					if(settingHash.containsKey("isUseShortCutSkillCheck")){
						GameConfig.isUseShortCutSkillCheck = evaluateSettingToken((String)settingHash.get("isUseShortCutSkillCheck"));
					}
				}catch(Exception e){
					
				}
				//アルケミスト機能追加の為のコンフィグ
				try{
					if(settingHash.containsKey("isUseAlchemistSkillAdjustment201707")){
						GameConfig.isUseAlchemistSkillAdjustment201707 = evaluateSettingToken((String)settingHash.get("isUseAlchemistSkillAdjustment201707"));
					}
				}catch(Exception e){
					
				}
				try{
					if(settingHash.containsKey("isUseCramOldStorageItemExplanation")){
						GameConfig.isUseCramOldStorageItemExplanation = evaluateSettingToken((String)settingHash.get("isUseCramOldStorageItemExplanation"));
					}
				}catch(Exception e){
					
				}
				try{
					if(settingHash.containsKey("isUseStorageIntegration")){
						GameConfig.storageIntegrationEnabled = evaluateSettingToken((String)settingHash.get("isUseStorageIntegration"));
					}
				}catch(Exception e){
					
				}

				try{
					if(settingHash.containsKey("isUseIslandAnimSkip")){
						GameConfig.isUseIslandAnimSkip = evaluateSettingToken((String)settingHash.get("isUseIslandAnimSkip"));
					}
				}catch(Exception e){
					
				}
				//倉庫圧縮データ読み込みをするか
				try{
					if(settingHash.containsKey("isUseStoragePacketCompression")){
						GameConfig.isUseStoragePacketCompression = evaluateSettingToken((String)settingHash.get("isUseStoragePacketCompression"));
					}
				}catch(Exception e){
					
				}
				//サーバーフラグリスト受信を行うか
				try{
					if(settingHash.containsKey("isUseServerFlagList")){
						GameConfig.isUseServerFlagList = evaluateSettingToken((String)settingHash.get("isUseServerFlagList"));
					}
				}catch(Exception e){
					
				}
				try{
					if(settingHash.containsKey("isUseOtherMascotRefactoring")){
						GameConfig.isUseOtherMascotRefactoring = evaluateSettingToken((String)settingHash.get("isUseOtherMascotRefactoring"));
					}
				}catch(Exception e){
					
				}
				try{
					if(settingHash.containsKey("isUseCopyRightMenu")){
						GameConfig.menuFlagG4 = evaluateSettingToken((String)settingHash.get("isUseCopyRightMenu"));
					}
				}catch(Exception e){
					
				}
				//ロビーリンクが使用できるかどうか
				try{
					if(settingHash.containsKey("isUseLobiLink")){
						GameConfig.lobiEnabled = evaluateSettingToken((String)settingHash.get("isUseLobiLink"));
					}
				}catch(Exception e){
					
				}
				//タイトルのotherLinkのアイコン位置が変わる
				try{
					if(settingHash.containsKey("isUseTitleLinkIconPos")){
						GameConfig.isUseTitleLinkIconPos = evaluateSettingToken((String)settingHash.get("isUseTitleLinkIconPos"));
					}
				}catch(Exception e){
					
				}
				try{
					if(settingHash.containsKey("isUseAutoMove")){
						GameConfig.automoveEnabled = evaluateSettingToken((String)settingHash.get("isUseAutoMove"));
					}
				}catch(Exception e){
					
				}
				//5つ目のショートカットボタンを作るか作らないか
				try{
					if(settingHash.containsKey("isUseFiveShortCut")){
						GameConfig.isUseFiveShortCut = evaluateSettingToken((String)settingHash.get("isUseFiveShortCut"));
					}
				}catch(Exception e){
					
				}
				try{
					if(settingHash.containsKey("isUseAutoChase")){
						GameConfig.isUseAutoChase = evaluateSettingToken((String)settingHash.get("isUseAutoChase"));
					}
				}catch(Exception e){
					
				}
				//ショートカットの当たり判定
				try{
					if(settingHash.containsKey("isUseShortCutTouchCollision")){
						GameConfig.shortcutTouchCollisionEnabled = evaluateSettingToken((String)settingHash.get("isUseShortCutTouchCollision"));
					}
				}catch(Exception e){
					
				}
				//フレンドのソートを採用
				try{
					if(settingHash.containsKey("isUseFriendSort")){
						GameConfig.friendSortEnabled = evaluateSettingToken((String)settingHash.get("isUseFriendSort"));
					}
				}catch(Exception e){
					
				}
				//製造メニューのスロットと星の表示を行う
				try{
					if(settingHash.containsKey("isUseProductionSlotAndStar")){
						GameConfig.isUseProductionSlotAndStar = evaluateSettingToken((String)settingHash.get("isUseProductionSlotAndStar"));
					}
				}catch(Exception e){
					
				}
				try{
					if(settingHash.containsKey("isUseItemSlotAndStarInfo")){
						GameConfig.isUseItemSlotAndStarInfo = evaluateSettingToken((String)settingHash.get("isUseItemSlotAndStarInfo"));
					}
				}catch(Exception e){
					
				}
				try{
					if(settingHash.containsKey("isUseStartIsland")){
						GameConfig.isUseStartIsland = evaluateSettingToken((String)settingHash.get("isUseStartIsland"));
					}
				}catch(Exception e){
					
				}
				try{
					if(settingHash.containsKey("isUseGuildStrageHistory")){
						GameConfig.isUseGuildStrageHistory = evaluateSettingToken((String)settingHash.get("isUseGuildStrageHistory"));
					}
				}catch(Exception e){
					
				}
				try{
					if(settingHash.containsKey("isUseGuildAuthority")){
						GameConfig.guildPermissionEnabled = evaluateSettingToken((String)settingHash.get("isUseGuildAuthority"));
					}
				}catch(Exception e){
					
				}
				try{
					if(settingHash.containsKey("isUseFollowingCamera")){
						GameConfig.isUseFollowingCamera = evaluateSettingToken((String)settingHash.get("isUseFollowingCamera"));
					}
				}catch(Exception e){
					
				}
				try{
					if(settingHash.containsKey("isUseGuildFriend")){
						GameConfig.isUseGuildFriend = evaluateSettingToken((String)settingHash.get("isUseGuildFriend"));
					}
				}catch(Exception e){
					
				}
				try{
					if(settingHash.containsKey("isUseMaxMissionNumber")){
						GameConfig.useMission = evaluateSettingToken((String)settingHash.get("isUseMaxMissionNumber"));
					}
				}catch(Exception e){
					
				}
				//ステータスメニューのショートカット使用
				try{
					if(settingHash.containsKey("isUseStatusMenuShortCut")){
						GameConfig.isUseStatusMenuShortCut = evaluateSettingToken((String)settingHash.get("isUseStatusMenuShortCut"));
					}
				}catch(Exception e){
					
				}
				
				//チュートリアルで移動制限を取り付けるか
				try{
					if(settingHash.containsKey("isUseTutorialMoveRestriction")){
						GameConfig.isUseTutorialMoveRestriction = evaluateSettingToken((String)settingHash.get("isUseTutorialMoveRestriction"));
					}
				}catch(Exception e){
					
				}
				try{
					if(settingHash.containsKey("isUseChangeSystemDefault")){
						GameConfig.altDefaultsFlag = evaluateSettingToken((String)settingHash.get("isUseChangeSystemDefault"));
					}
				}catch(Exception e){
					
				}
				//オートログインの設定を変更
				try{
					if(settingHash.containsKey("isUseAutoLogin")){
						GameConfig.autoLoginEnabled = evaluateSettingToken((String)settingHash.get("isUseAutoLogin"));
					}
				}catch(Exception e){
				}
				try{
					if(settingHash.containsKey("isUseContinuousAttack")){
						GameConfig.isUseContinuousAttack = evaluateSettingToken((String)settingHash.get("isUseContinuousAttack"));
					}
				}catch(Exception e){
				}
				try{
					if(settingHash.containsKey("isUseEventBulletinBoard")){
						GameConfig.isUseEventBulletinBoard = evaluateSettingToken((String)settingHash.get("isUseEventBulletinBoard"));
					}
				}catch(Exception e){
				}
				
				try{
					if(settingHash.containsKey("isUseShopReturnAutoLogin")){
						GameConfig.isUseShopReturnAutoLogin = evaluateSettingToken((String)settingHash.get("isUseShopReturnAutoLogin"));
					}
				}catch(Exception e){
				}
				
				try{
					if(settingHash.containsKey("isUseCharacterCreater")){
						GameConfig.isUseCharacterCreater = evaluateSettingToken((String)settingHash.get("isUseCharacterCreater"));
					}
				}catch(Exception e){
				}
				
				//お知らせチャットログ機能を追加
				try{
					if(settingHash.containsKey("isUseNoticeChatLog")){
						GameConfig.isUseNoticeChatLog = evaluateSettingToken((String)settingHash.get("isUseNoticeChatLog"));
					}
				}catch(Exception e){
					//エラー時
				}
				//お知らせチャットログの実装用追加
				try{
					if(settingHash.containsKey("NoticeChatLog")){
						// The text is applied only if isUseNoticeChatLog is 1 at this point. That
						// key is read in the block just above, so the order of these two blocks
						// matters.
						if(GameConfig.isUseNoticeChatLog == 1) {
							NoticeChatLog.getInstance().setNoticeText((String)settingHash.get("NoticeChatLog"));
						}
					}
				}catch(Exception e){
					//エラー時
				}
				
				//コムで自動落ちした時にタイトルへ行くように
				try{
					if(settingHash.containsKey("isUseComRetryTitleScene")){
						GameConfig.isUseComRetryTitleScene = evaluateSettingToken((String)settingHash.get("isUseComRetryTitleScene"));
					}
				}catch(Exception e){
					//エラー時
				}
				try{
					if(settingHash.containsKey("comRetryTitleSceneWaitTime")){
						GameConfig.comRetryTitleSceneWaitTime = evaluateSettingToken((String)settingHash.get("comRetryTitleSceneWaitTime"));
					}
				}catch(Exception e){
					//エラー時
				}
				try{
					if(settingHash.containsKey("comRetryTitleSceneMaxCount")){
						GameConfig.comRetryTitleSceneMaxCount = evaluateSettingToken((String)settingHash.get("comRetryTitleSceneMaxCount"));
					}
				}catch(Exception e){
					//エラー時
				}
				//ショップの商品にショートカット追加を行う
				try{
					if(settingHash.containsKey("isUseShopMenuShortCut")){
						GameConfig.isUseShopMenuShortCut = evaluateSettingToken((String)settingHash.get("isUseShopMenuShortCut"));
					}
				}catch(Exception e){
					//エラー時
				}

				//商品の上限解除を行う
				try{
					if(settingHash.containsKey("isUseShopUpperLimitRelease")){
						GameConfig.isUseShopUpperLimitRelease = evaluateSettingToken((String)settingHash.get("isUseShopUpperLimitRelease"));
					}
				}catch(Exception e){
					//エラー時
				}

				//アイテム一括使用するか
				try{
					if(settingHash.containsKey("isUseItemMultiSelect")){
						GameConfig.isUseItemMultiSelect = evaluateSettingToken((String) settingHash.get("isUseItemMultiSelect"));
					}
				}catch(Exception e){
					//エラー時
				}

				try{
					if(settingHash.containsKey("isUseRelicGlass")){
						GameConfig.menuFlagN4 = evaluateSettingToken((String) settingHash.get("isUseRelicGlass"));
					}
				}catch(Exception e){
					//エラー時
				}

				try{
					if(settingHash.containsKey("relicGlassCap")){
						GameConfig.relicGlassCap = evaluateSettingToken((String) settingHash.get("relicGlassCap"));
					}
				}catch(Exception e){
					//エラー時
				}

				try{
					if(settingHash.containsKey("relicGlassChangeColor")){
						GameConfig.relicGlassChangeColor = evaluateSettingToken((String) settingHash.get("relicGlassChangeColor"));
					}
				}catch(Exception e){
					//エラー時
				}

				try{
					if(settingHash.containsKey("relicGlassChangeType")){
						GameConfig.relicGlassChangeType = evaluateSettingToken((String) settingHash.get("relicGlassChangeType"));
					}
				}catch(Exception e){
					//エラー時
				}

				try{
					if(settingHash.containsKey("relicGlassReSeal")){
						GameConfig.relicGlassReSeal = evaluateSettingToken((String) settingHash.get("relicGlassReSeal"));
					}
				}catch(Exception e){
					//エラー時
				}

				try{
					if(settingHash.containsKey("isUseCharacterSelectGetMission")){
						GameConfig.isUseCharacterSelectGetMission = evaluateSettingToken((String) settingHash.get("isUseCharacterSelectGetMission"));
					}
				}catch(Exception e){
					//エラー時
				}

				try{
					if(settingHash.containsKey("isUseResetTouchData")){
						GameConfig.isUseResetTouchData = evaluateSettingToken((String) settingHash.get("isUseResetTouchData"));
					}
				}catch(Exception e){
					//エラー時
				}
				try{
					if(settingHash.containsKey("isUseItemCollectiveUse")){
						GameConfig.collectiveUseMode = evaluateSettingToken((String) settingHash.get("isUseItemCollectiveUse"));
					}
				}catch(Exception e){
					//エラー時
				}

				try{
					// isUseReadItemDbDebugZip is honoured only in debug builds.
					if(ReportConfig.getReleaseMode() == 1){
						if(settingHash.containsKey("isUseReadItemDbDebugZip")){
							GameConfig.useDebugData = evaluateSettingToken((String) settingHash.get("isUseReadItemDbDebugZip"));
						}
					}
				}catch(Exception e){
					//エラー時
				}

				try{
					if(settingHash.containsKey("isUseProductUIAdjustment")){
						GameConfig.isUseProductUIAdjustment = evaluateSettingToken((String) settingHash.get("isUseProductUIAdjustment"));
					}
				}catch(Exception e){
					//エラー時
				}

				//テストサーバーにするか
				try{
					if(settingHash.containsKey("isUseTestServer")){
						// loadLoginServerSettings reads TestServerIP and TestServerPort only while
						// this is 1, so it affects login settings loaded after this method.
						GameConfig.testServerEnabled = evaluateSettingToken((String) settingHash.get("isUseTestServer"));
					}
				}catch(Exception e){
					//エラー時
				}

 				try{
					if(settingHash.containsKey("testServerOpenDay")){
						GameConfig.dateFormat = (String) settingHash.get("testServerOpenDay");
					}
				}catch(Exception e){
					//エラー時
				}

				try{
					if(settingHash.containsKey("isUseCameraHmapComposit")){
						GameConfig.isUseCameraHmapComposit = evaluateSettingToken((String) settingHash.get("isUseCameraHmapComposit"));
					}
				}catch(Exception e){
					//エラー時
				}

				//倉庫上限解除
				try{
					if(settingHash.containsKey("isUseStorageUpperLimitRelease")){
						GameConfig.isUseStorageUpperLimitRelease = evaluateSettingToken((String) settingHash.get("isUseStorageUpperLimitRelease"));
					}
				}catch(Exception e){
					//エラー時
				}
				try{
					if(settingHash.containsKey("isUseShopBackProgressBar")){
						GameConfig.isUseShopBackProgressBar = evaluateSettingToken((String)settingHash.get("isUseShopBackProgressBar"));
					}
				}catch(Exception e){
					//エラー時
				}

				//[シングル/マルチ タップ選択]で良いか確認ダイアログ
				try{
					if(settingHash.containsKey("isUseConfirmSingleTap")){
						GameConfig.isUseConfirmSingleTap = evaluateSettingToken((String) settingHash.get("isUseConfirmSingleTap"));
					}
				}catch(Exception e){
					//エラー時
				}
				try{
					if(settingHash.containsKey("isUseGuildRefurbishment")){
						GameConfig.isUseGuildRefurbishment = evaluateSettingToken((String) settingHash.get("isUseGuildRefurbishment"));
					}
				}catch(Exception e){
					//エラー時
				}
				try{
					if(settingHash.containsKey("isUseRelicConvertRate")){
						GameConfig.isUseRelicConvertRate = evaluateSettingToken((String) settingHash.get("isUseRelicConvertRate"));
					}
				}catch(Exception e){
					//エラー時
				}

				try{
					if(settingHash.containsKey("isUseSetObjectMob")){
						GameConfig.isUseSetObjectMob = evaluateSettingToken((String) settingHash.get("isUseSetObjectMob"));
					}
				}catch(Exception e){
					//エラー時
				}

				try{
					if(settingHash.containsKey("isGuildBreakupConfirm")){
						GameConfig.isGuildBreakupConfirm = evaluateSettingToken((String) settingHash.get("isGuildBreakupConfirm"));
					}
				}catch(Exception e){
					//エラー時
				}

				try{
					if(settingHash.containsKey("isUseReleaseEXPDisplay")){
						GameConfig.releaseExpNoticeFlag = evaluateSettingToken((String) settingHash.get("isUseReleaseEXPDisplay"));
					}
				}catch(Exception e){
					//エラー時
				}

				//キャラクタIDの表示モード
				try{
					if(settingHash.containsKey("isUseShowCharaID")){
						GameConfig.showCharaIdEnabled = evaluateSettingToken((String) settingHash.get("isUseShowCharaID"));
					}else{
						GameConfig.showCharaIdEnabled = 0;
					}

				}catch(Exception e){
					//エラー時
				}

				//統合モード
				try{
					if(settingHash.containsKey("isUseWorldIntegration")){
						GameConfig.unifiedWorldEnabled = evaluateSettingToken((String) settingHash.get("isUseWorldIntegration"));
					}else{
						GameConfig.unifiedWorldEnabled = 0;
					}

				}catch(Exception e){
					//エラー時
				}

				try{
					if(settingHash.containsKey("isUseScrollWithPerMenu")){
						GameConfig.perTabScrollEnabled = evaluateSettingToken((String) settingHash.get("isUseScrollWithPerMenu"));
					}else{
						GameConfig.perTabScrollEnabled = 0;
					}

				}catch(Exception e){
					//エラー時
				}

				try{
					if(settingHash.containsKey("isUseStopIModeImport")){
						GameConfig.isUseStopIModeImport = evaluateSettingToken((String) settingHash.get("isUseStopIModeImport"));
					}else{
						GameConfig.isUseStopIModeImport = 0;
					}

				}catch(Exception e){
					//エラー時
				}

				//装備の色変更をローディングなしで行う処理
				try{
					if(settingHash.containsKey("isUseChangeEquipColorLoading")){
						GameConfig.isUseChangeEquipColorLoading = evaluateSettingToken((String) settingHash.get("isUseChangeEquipColorLoading"));
					}else{
						GameConfig.isUseChangeEquipColorLoading = 0;
					}

				}catch(Exception e){
					//エラー時
				}

				//SSアニメーションの背景色対応
				try{
					if(settingHash.containsKey("isSSABackGroundDraw")){
						GameConfig.isSSABackGroundDraw = evaluateSettingToken((String) settingHash.get("isSSABackGroundDraw"));
					}else{
						GameConfig.isSSABackGroundDraw = 0;
					}

				}catch(Exception e){
					//エラー時
				}
				try{
					if(settingHash.containsKey("isUseStorageOffBackgroundDraw")){
						GameConfig.isUseStorageOffBackgroundDraw = evaluateSettingToken((String) settingHash.get("isUseStorageOffBackgroundDraw"));
					}else{
						GameConfig.isUseStorageOffBackgroundDraw = 0;
					}

				}catch(Exception e){
					//エラー時
				}
				try{
					if(settingHash.containsKey("isUseEquipConfirm")){
						GameConfig.isUseEquipConfirm = evaluateSettingToken((String) settingHash.get("isUseEquipConfirm"));
					}else{
						GameConfig.isUseEquipConfirm = 0;
					}

				}catch(Exception e){
					//エラー時
				}
				try{
					if(settingHash.containsKey("isUseMainMenuChangeServer")){
						GameConfig.menuFlagS5 = evaluateSettingToken((String) settingHash.get("isUseMainMenuChangeServer"));
					}else{
						GameConfig.menuFlagS5 = 0;
					}

				}catch(Exception e){
					//エラー時
				}
				try{
					if(settingHash.containsKey("isUseRunResetExChatLog")){
						GameConfig.isUseRunResetExChatLog = evaluateSettingToken((String) settingHash.get("isUseRunResetExChatLog"));
					}else{
						GameConfig.isUseRunResetExChatLog = 0;
					}

				}catch(Exception e){
					//エラー時
				}
				try{
					if(settingHash.containsKey("isUseWorldSelectSceneProcessingImprovement")){
						GameConfig.isUseWorldSelectSceneProcessingImprovement = evaluateSettingToken((String) settingHash.get("isUseWorldSelectSceneProcessingImprovement"));
					}else{
						GameConfig.isUseWorldSelectSceneProcessingImprovement = 0;
					}

				}catch(Exception e){
					//エラー時
				}

				try{
					if(settingHash.containsKey("isUseGetStorageFast")){
						GameConfig.isUseGetStorageFast = evaluateSettingToken((String) settingHash.get("isUseGetStorageFast"));
					}else{
						GameConfig.isUseGetStorageFast = 0;
					}

				}catch(Exception e){
					//エラー時
				}
				try{
					if(settingHash.containsKey("isUseSrorageImportLimitRelease")){
						GameConfig.isUseSrorageImportLimitRelease = evaluateSettingToken((String) settingHash.get("isUseSrorageImportLimitRelease"));
					}else{
						GameConfig.isUseSrorageImportLimitRelease = 0;
					}

				}catch(Exception e){
					//エラー時
				}
				try{
					if(settingHash.containsKey("isUseStorageIntegrationSpeedImprove")){
						GameConfig.isUseStorageIntegrationSpeedImprove = evaluateSettingToken((String) settingHash.get("isUseStorageIntegrationSpeedImprove"));
					}else{
						// The default follows the build: 1 in debug builds and 0 in release
						// builds.
						GameConfig.isUseStorageIntegrationSpeedImprove = ReportConfig.getReleaseMode();
					}

				}catch(Exception e){
					//エラー時
				}
				try{
					if(settingHash.containsKey("isUsePetListSort")){
						GameConfig.petSortEnabled = evaluateSettingToken((String) settingHash.get("isUsePetListSort"));
					}else{
						GameConfig.petSortEnabled = 0;
					}

				}catch(Exception e){
					//エラー時
				}
				try{
					if(settingHash.containsKey("isUseFriendListReset")){
						GameConfig.isUseFriendListReset = evaluateSettingToken((String) settingHash.get("isUseFriendListReset"));
					}else{
						GameConfig.isUseFriendListReset = 0;
					}

				}catch(Exception e){
				}
				try{
					if(settingHash.containsKey("isUseGuildMenuBack")){
						GameConfig.isUseGuildMenuBack = evaluateSettingToken((String) settingHash.get("isUseGuildMenuBack"));
					}else{
						GameConfig.isUseGuildMenuBack = 0;
					}

				}catch(Exception e){
				}
				try{
					if(settingHash.containsKey("isUsePetListSwap")){
						GameConfig.petSwapEnabled = evaluateSettingToken((String) settingHash.get("isUsePetListSwap"));
					}else{
						GameConfig.petSwapEnabled = 0;
					}

				}catch(Exception e){
				}
				try{
					if(settingHash.containsKey("loadFieldModelMax")){
						GameConfig.loadFieldModelMax = evaluateSettingToken((String) settingHash.get("loadFieldModelMax"));
					}else{
						// Defaults to 10 when the key is absent.
						GameConfig.loadFieldModelMax = 10;
					}

				}catch(Exception e){
				}
				//ワールド選択シーンの削除
				try{
					if(settingHash.containsKey("isRemoveWorldSelect")){
						GameConfig.isRemoveWorldSelect= evaluateSettingToken((String) settingHash.get("isRemoveWorldSelect"));
					}else{
						GameConfig.isRemoveWorldSelect = 0;
					}

				}catch(Exception e){
				}
				//言語対応のテキスト表示処理
				try{
					if(settingHash.containsKey("isUseLanguageTextLength")){
						GameConfig.isUseLanguageTextLength= evaluateSettingToken((String) settingHash.get("isUseLanguageTextLength"));
					}else{
						GameConfig.isUseLanguageTextLength = 1;
					}

				}catch(Exception e){
				}
				//ゲーム内ログのフォントサイズを変える処理を行う
				try{
					if(settingHash.containsKey("isUseScriptLogFontSize")){
						GameConfig.isUseScriptLogFontSize= evaluateSettingToken((String) settingHash.get("isUseScriptLogFontSize"));
					}else{
						GameConfig.isUseScriptLogFontSize= 0;
					}

				}catch(Exception e){
				}
				//アイランドのアイテム一括移動を可能にするか
				try{
					if(settingHash.containsKey("isUseIslandItemMultiSelect")){
						GameConfig.isUseIslandItemMultiSelect= evaluateSettingToken((String) settingHash.get("isUseIslandItemMultiSelect"));
					}else{
						GameConfig.isUseIslandItemMultiSelect= 0;
					}

				}catch(Exception e){
				}
				try{
					if(settingHash.containsKey("isDisableFadeProcessOnCharacterSelectByAutoLogin")){
						GameConfig.isDisableFadeProcessOnCharacterSelectByAutoLogin= evaluateSettingToken((String) settingHash.get("isDisableFadeProcessOnCharacterSelectByAutoLogin"));
					}else{
						GameConfig.isDisableFadeProcessOnCharacterSelectByAutoLogin= 0;
					}

				}catch(Exception e){
				}
				try{
					if(settingHash.containsKey("isUseAbnormalLifeSpan")){
						GameConfig.isUseAbnormalLifeSpan= evaluateSettingToken((String) settingHash.get("isUseAbnormalLifeSpan"));
					}else{
						GameConfig.isUseAbnormalLifeSpan= 0;
					}

				}catch(Exception e){
				}
				//ギルド掲示板を使用
				try{
					if(settingHash.containsKey("isUseGuildBoard")){
						GameConfig.isUseGuildBoard= evaluateSettingToken((String) settingHash.get("isUseGuildBoard"));
					}else{
						GameConfig.isUseGuildBoard= 0;
					}
				}catch(Exception e){
				}
				
				try{
					if(settingHash.containsKey("isUseNGWordPatternMatted")){
						GameConfig.isUseNGWordPatternMatted = evaluateSettingToken((String) settingHash.get("isUseNGWordPatternMatted"));
					}else{
						GameConfig.isUseNGWordPatternMatted = 1;
					}

				}catch(Exception e){
					//エラー時
				}

				//キャラクタ変更機能
				try{
					if(settingHash.containsKey("isUseCharacterChange")){
						GameConfig.menuFlagM5 = evaluateSettingToken((String) settingHash.get("isUseCharacterChange"));
					}else{
						GameConfig.menuFlagM5= 0;
					}

				}catch(Exception e){
					//エラー時
				}
				try{
					if(settingHash.containsKey("isUseAutoUseRecoveryItem")){
						GameConfig.isUseAutoUseRecoveryItem = evaluateSettingToken((String) settingHash.get("isUseAutoUseRecoveryItem"));
					}else{
						GameConfig.isUseAutoUseRecoveryItem= 0;
					}

				}catch(Exception e){
					//エラー時
				}
				//キャラクタのソート処理API
				try{
					if(settingHash.containsKey("isUseCharacterSort")){
						GameConfig.isUseCharacterSort = evaluateSettingToken((String) settingHash.get("isUseCharacterSort"));
					}else{
						GameConfig.isUseCharacterSort= 0;
					}

				}catch(Exception e){
					//エラー時
				}

				try{
					if(settingHash.containsKey("isUseGuildSearchAppend")){
						GameConfig.guildSearchAppendEnabled = evaluateSettingToken((String) settingHash.get("isUseGuildSearchAppend"));
					}else{
						GameConfig.guildSearchAppendEnabled= 0;
					}

				}catch(Exception e){
					//エラー時
				}
				//転職機能
				try{
					if(settingHash.containsKey("isUseRelicGlassChangeJobType")){
						GameConfig.jobTypeEnabled = evaluateSettingToken((String) settingHash.get("isUseRelicGlassChangeJobType"));
					}else{
						GameConfig.jobTypeEnabled= 0;
					}

				}catch(Exception e){
					//エラー時
				}
				try{
					if(settingHash.containsKey("isUseRelicGlassAllPickup")){
						GameConfig.allPickupEnabled = evaluateSettingToken((String) settingHash.get("isUseRelicGlassAllPickup"));
					}else{
						GameConfig.allPickupEnabled= 0;
					}

				}catch(Exception e){
					//エラー時
				}

				//アイランドの餌指定
				try{
					if(settingHash.containsKey("isUseIslandPetFoodImprovement")){
						GameConfig.menuFlagS5Upper = evaluateSettingToken((String) settingHash.get("isUseIslandPetFoodImprovement"));
					}else{
						GameConfig.menuFlagS5Upper= 0;
					}

				}catch(Exception e){
					//エラー時
				}


				//ギルド掲示板のタイムスタンプ機能
				try{
					if(settingHash.containsKey("isUseGuildBoardTimeStamp")){
						GameConfig.isUseGuildBoardTimeStamp = evaluateSettingToken((String) settingHash.get("isUseGuildBoardTimeStamp"));
					}else{
						GameConfig.isUseGuildBoardTimeStamp= 0;
					}

				}catch(Exception e){
					//エラー時
				}

				try{
					if(settingHash.containsKey("isUseUpdateSkipmode")){
						GameConfig.isUseUpdateSkipmode = evaluateSettingToken((String) settingHash.get("isUseUpdateSkipmode"));
					}else{
						GameConfig.isUseUpdateSkipmode= 0;
					}

				}catch(Exception e){
					//エラー時
				}
				try{
					if(settingHash.containsKey("isUseSaveClientShortCut")){
						GameConfig.persistEnabled = evaluateSettingToken((String) settingHash.get("isUseSaveClientShortCut"));
					}else{
						GameConfig.persistEnabled= 0;
					}

				}catch(Exception e){
					//エラー時
				}

				//ギルド名称変更
				try{
					if(settingHash.containsKey("isUseGuildRename")){
						GameConfig.isUseGuildRename = evaluateSettingToken((String) settingHash.get("isUseGuildRename"));
					}else{
						GameConfig.isUseGuildRename= 0;
					}

				}catch(Exception e){
					//エラー時
				}
				//ギルド募集文有効期限付き
				try{
					if(settingHash.containsKey("isUseGuildIntroductionTimeOut")){
						GameConfig.isUseGuildIntroductionTimeOut = evaluateSettingToken((String) settingHash.get("isUseGuildIntroductionTimeOut"));
					}else{
						GameConfig.isUseGuildIntroductionTimeOut= 1;
					}

				}catch(Exception e){
					//エラー時
				}
				try{
					if(settingHash.containsKey("isUseUpdateStr")){
						GameConfig.updateStringsEnabled = evaluateSettingToken((String) settingHash.get("isUseUpdateStr"));
					}else{
						GameConfig.updateStringsEnabled= 1;
					}

				}catch(Exception e){
					//エラー時
				}
				//isUseResurrectionTicket
				try{
					if(settingHash.containsKey("isUseResurrectionTicket")){
						GameConfig.resurrectionItemEnabled = evaluateSettingToken((String) settingHash.get("isUseResurrectionTicket"));
					}else{
						GameConfig.resurrectionItemEnabled= 0;
					}

				}catch(Exception e){
					//エラー時
				}

				try{
					if(settingHash.containsKey("isUseNewChatBuff")){
						GameConfig.chatBuffMode = evaluateSettingToken((String) settingHash.get("isUseNewChatBuff"));
					}else{
						GameConfig.chatBuffMode= 0;
					}

				}catch(Exception e){
					//エラー時
				}
				//新しいアポトリア巻物管理
				try{
					if(settingHash.containsKey("isUseNewScrollApostoria")){
						GameConfig.isUseNewScrollApostoria = evaluateSettingToken((String) settingHash.get("isUseNewScrollApostoria"));
					}else{
						GameConfig.isUseNewScrollApostoria= 0;
					}

				}catch(Exception e){
					//エラー時
				}
				//使用できないリスト
				try{
					if(settingHash.containsKey("noUseChargeItemList")){
						String[] strTemp = ((String)settingHash.get("noUseChargeItemList")).split(",");
						// eventQueue is cleared only when the key exists, unlike messageQueue
						// above.
						GameConfig.eventQueue.clear();
						for(int i = 0; i < strTemp.length; i++){
							GameConfig.eventQueue.add(Integer.parseInt(strTemp[i]));
						}
					}
				}catch(Exception e){

				}
				//ExStatusMenuの実装
				try{
					if(settingHash.containsKey("isUseExStatusMenu")){
						GameConfig.isUseExStatusMenu = evaluateSettingToken((String) settingHash.get("isUseExStatusMenu"));
					}else{
						GameConfig.isUseExStatusMenu= 0;
					}

				}catch(Exception e){
					//エラー時
				}

				try{
					if(settingHash.containsKey("isUseBlackListFull")){
						GameConfig.isUseBlackListFull = evaluateSettingToken((String) settingHash.get("isUseBlackListFull"));
					}else{
						GameConfig.isUseBlackListFull= 0;
					}

				}catch(Exception e){
					//エラー時
				}
				//プランナー試験サーバーを使用するか
				try{
					if(settingHash.containsKey("isUsePlannerTestServer")){
						GameConfig.plannerTestEnabled = evaluateSettingToken((String) settingHash.get("isUsePlannerTestServer"));
					}else{
						GameConfig.plannerTestEnabled= 0;
					}

				}catch(Exception e){
					//エラー時
				}
				try{
					if(settingHash.containsKey("ResourceURL")){
						// Double quotes are removed from each comma-separated entry. Without the
						// key, the array keeps its previous value and debug builds show a notice.
						GameConfig.resourceUrls = ((String)settingHash.get("ResourceURL")).split(",");
						for(int i = 0; i < GameConfig.resourceUrls.length; i++){
							GameConfig.resourceUrls[i] = GameConfig.resourceUrls[i].replace("\"", "");
						}
					}else{
						if(ReportConfig.getReleaseMode() == 1){
							ISFramework.showToast("リソースフォルダの選択肢がありません。");
						}
					}
				}catch(Exception e){

				}

				try{
					if(settingHash.containsKey("isUseRelicGlasshelpfunction")){
						GameConfig.relicHelpEnabled = evaluateSettingToken((String) settingHash.get("isUseRelicGlasshelpfunction"));
					}else{
						GameConfig.relicHelpEnabled= 0;
					}

				}catch(Exception e){
					//エラー時
				}
				
				
				//DrawStringCacheSize
				try{
					if(settingHash.containsKey("DrawStringCacheSize")){
						GameConfig.textCacheLimit = evaluateSettingToken((String) settingHash.get("DrawStringCacheSize"));
					}else{
						GameConfig.textCacheLimit= 2000;
					}

				}catch(Exception e){
					//エラー時
				}
				
				//アバターネーム変更機能
				try{
					if(settingHash.containsKey("isUseAvatarNameChange")){
						GameConfig.isUseAvatarNameChange = evaluateSettingToken((String) settingHash.get("isUseAvatarNameChange"));
					}else{
						GameConfig.isUseAvatarNameChange= 0;
					}

				}catch(Exception e){
					//エラー時
				}
				try{
					if(settingHash.containsKey("isUseOnlineStatus")){
						GameConfig.onlineStatusEnabled = evaluateSettingToken((String) settingHash.get("isUseOnlineStatus"));
					}else{
						GameConfig.onlineStatusEnabled= 0;
					}

				}catch(Exception e){
					//エラー時
				}
				try{
					if(settingHash.containsKey("isUsePartyOnlyArea")){
						GameConfig.partyOnlyAreaEnabled = evaluateSettingToken((String) settingHash.get("isUsePartyOnlyArea"));
					}else{
						GameConfig.partyOnlyAreaEnabled= 0;
					}

				}catch(Exception e){
					//エラー時
				}
				
				try{
					if(settingHash.containsKey("PartyOnlyAreaCreateTime")){
						GameConfig.partyOnlyAreaCreateTime = evaluateSettingToken((String) settingHash.get("PartyOnlyAreaCreateTime"));
					}else{
						GameConfig.partyOnlyAreaCreateTime = 14400;
					}

				}catch(Exception e){
					//エラー時
				}
				try{
					if(settingHash.containsKey("isUseBlackList201909")){
						GameConfig.isUseBlackList201909 = evaluateSettingToken((String) settingHash.get("isUseBlackList201909"));
					}else{
						GameConfig.isUseBlackList201909 = 0;
					}

				}catch(Exception e){
					//エラー時
				}

				try{
					if(settingHash.containsKey("isMailAddBlackList")){
						GameConfig.customerBlacklistMode = evaluateSettingToken((String) settingHash.get("isMailAddBlackList"));
					}else{
						GameConfig.customerBlacklistMode = 0;
					}

				}catch(Exception e){
					//エラー時
				}

				try{
					if(settingHash.containsKey("isUseGroupChatTrade")){
						GameConfig.groupTradeEnabled = evaluateSettingToken((String) settingHash.get("isUseGroupChatTrade"));
					}else{
						GameConfig.groupTradeEnabled = 0;
					}

				}catch(Exception e){
					//エラー時
				}
				
				try{
					if(settingHash.containsKey("isUseGroupChatTradeSelect")){
						GameConfig.isUseGroupChatTradeSelect = evaluateSettingToken((String) settingHash.get("isUseGroupChatTradeSelect"));
					}else{
						GameConfig.isUseGroupChatTradeSelect = 0;
					}

				}catch(Exception e){
					//エラー時
				}

				try{
					if(settingHash.containsKey("isUseCharaProfile")){
						GameConfig.charaProfileEnabled = evaluateSettingToken((String) settingHash.get("isUseCharaProfile"));
					}else{
						GameConfig.charaProfileEnabled = 0;
					}

				}catch(Exception e){
					//エラー時
				}


				try{
					if(settingHash.containsKey("isUseMenuButtonErrorDialog")){
						GameConfig.isUseMenuButtonErrorDialog = evaluateSettingToken((String) settingHash.get("isUseMenuButtonErrorDialog"));
					}else{
						GameConfig.isUseMenuButtonErrorDialog = 0;
					}

				}catch(Exception e){
					//エラー時
				}


				try{
					if(settingHash.containsKey("isUseDeathStopScript")){
						GameConfig.isUseDeathStopScript = evaluateSettingToken((String) settingHash.get("isUseDeathStopScript"));
					}else{
						GameConfig.isUseDeathStopScript = 0;
					}

				}catch(Exception e){
					//エラー時
				}

				try{
					if(settingHash.containsKey("isUseShortCutTypeFixedPhrase")){
						GameConfig.isUseShortCutTypeFixedPhrase = evaluateSettingToken((String) settingHash.get("isUseShortCutTypeFixedPhrase"));
					}else{
						GameConfig.isUseShortCutTypeFixedPhrase = 0;
					}

				}catch(Exception e){
					//エラー時
				}

				try {
					if(settingHash.containsKey("isUseMinWinResize")) {
						GameConfig.isUseMinWinResize = evaluateSettingToken((String) settingHash.get("isUseMinWinResize"));
					} else {
						GameConfig.isUseMinWinResize = 0;
					}
				} catch(Exception e) {
				}

				try {
					if(settingHash.containsKey("isUsePermissionDialog")) {
						GameConfig.permissionDialogEnabled = evaluateSettingToken((String) settingHash.get("isUsePermissionDialog"));
					} else {
						GameConfig.permissionDialogEnabled = 1;
					}
				} catch(Exception e) {
				}

				try{
					if(settingHash.containsKey("isUseRaidRankingTargetArea")){
						GameConfig.targetAreaMode = evaluateSettingToken((String) settingHash.get("isUseRaidRankingTargetArea"));
					}else{
						GameConfig.targetAreaMode = 0;
					}

				}catch(Exception e){
					//エラー時
				}

				try {
					if(settingHash.containsKey("isUseNoticeChatLogFromServer")){
						GameConfig.noticeChatLogFromServer = evaluateSettingToken((String) settingHash.get("isUseNoticeChatLogFromServer"));
					}else{
						GameConfig.noticeChatLogFromServer = 0;
					}

				}catch(Exception e){
					//エラー時
				}

				try{
					if(settingHash.containsKey("isDrawNoInformation")){
						GameConfig.isDrawNoInformation = evaluateSettingToken((String) settingHash.get("isDrawNoInformation"));
					}else{
						GameConfig.isDrawNoInformation = 0;
					}

				}catch(Exception e){
					//エラー時
				}
				try{
					if(settingHash.containsKey("isUseStrengthAndProduction")){
						GameConfig.isUseStrengthAndProduction = evaluateSettingToken((String) settingHash.get("isUseStrengthAndProduction"));
					}else{
						GameConfig.isUseStrengthAndProduction = 0;
					}
				}catch(Exception e){
					//エラー時
				}
				try{
					if(settingHash.containsKey("isUseDrawModelSort")){
						GameConfig.sortModelFlag = evaluateSettingToken((String) settingHash.get("isUseDrawModelSort"));
					}else{
						GameConfig.sortModelFlag = 0;
					}
				}catch(Exception e){
					//エラー時
				}
				//無人島ペットのアルファテストを行うか
				try{
					if(settingHash.containsKey("useAlphaTestIslandPet")){
						String[] strTemp = ((String)settingHash.get("useAlphaTestIslandPet")).split(",");
						
						// Each element goes through evaluateSettingToken, so a bad element becomes
						// 0 rather than aborting. Without the key, the list is {5, 33, 66}.
						GameConfig.alphaTestIslandPets = new ArrayList<Integer>();
						for(int i = 0; i < strTemp.length; i++){
							GameConfig.alphaTestIslandPets.add(evaluateSettingToken(strTemp[i]));
						}
					}else{
						GameConfig.alphaTestIslandPets = new ArrayList<Integer>();
						GameConfig.alphaTestIslandPets.add(5);
						GameConfig.alphaTestIslandPets.add(33);
						GameConfig.alphaTestIslandPets.add(66);
					}
				}catch(Exception e){
					//エラー時
				}
				try{
					if(settingHash.containsKey("isUseAddBlackListFromCharaID")){
						GameConfig.blacklistAddButton = evaluateSettingToken((String) settingHash.get("isUseAddBlackListFromCharaID"));
					}else{
						GameConfig.blacklistAddButton = 0;
					}
				}catch(Exception e){
					//エラー時
				}
				try{
					if(settingHash.containsKey("isUseCharaProfileAppend")){
						GameConfig.isUseCharaProfileAppend = evaluateSettingToken((String) settingHash.get("isUseCharaProfileAppend"));
					}else{
						GameConfig.isUseCharaProfileAppend = 0;
					}

				}catch(Exception e){
					//エラー時
				}
				try{
					if(settingHash.containsKey("isUseVendorSearchLimit")){
						GameConfig.isUseVendorSearchLimit = evaluateSettingToken((String) settingHash.get("isUseVendorSearchLimit"));
					}else{
						GameConfig.isUseVendorSearchLimit = 0;
					}

				}catch(Exception e){
					//エラー時
				}
				try{
					if(settingHash.containsKey("moneyBankUseMaxTicketNum")){
						GameConfig.moneyBankUseMaxTicketNum = evaluateSettingToken((String) settingHash.get("moneyBankUseMaxTicketNum"));
					}else{
						GameConfig.moneyBankUseMaxTicketNum = 9;
					}

				}catch(Exception e){
					//エラー時
				}
				//isUseCharacterSelectModel2020
				try{
					if(settingHash.containsKey("isUseCharacterSelectModel2020")){
						GameConfig.isUseCharacterSelectModel2020 = evaluateSettingToken((String) settingHash.get("isUseCharacterSelectModel2020"));
					}else{
						GameConfig.isUseCharacterSelectModel2020 = 0;
					}

				}catch(Exception e){
					//エラー時
				}
				//isUseGuildHome
				try{
					if(settingHash.containsKey("isUseGuildHome")){
						GameConfig.guildHomeEnabled = evaluateSettingToken((String) settingHash.get("isUseGuildHome"));
					}else{
						GameConfig.guildHomeEnabled = 0;
					}

				}catch(Exception e){
					//エラー時
				}
				//gameSettingsから解像度変更を行うか // isUseDisplayResize
				try{
					if(settingHash.containsKey("isUseDisplayResize")){
						GameConfig.isUseDisplayResize = evaluateSettingToken((String) settingHash.get("isUseDisplayResize"));
					}else{
						GameConfig.isUseDisplayResize = 0;
					}

				}catch(Exception e){
					//エラー時
				}
				try{
					if(settingHash.containsKey("isUseGuildHomeAsNormalField")){
						GameConfig.guildHomeIsNormalField = evaluateSettingToken((String) settingHash.get("isUseGuildHomeAsNormalField"));
					}else{
						GameConfig.guildHomeIsNormalField = 0;
					}

				}catch(Exception e){
					//エラー時
				}
				try{
					if(settingHash.containsKey("isUseVendorPayDeposit")){
						// Both fields take the value when the key exists. When it is absent, only
						// isUseVendorPayDeposit is reset and vendorMode keeps its value.
						GameConfig.isUseVendorPayDeposit = GameConfig.vendorMode = evaluateSettingToken((String) settingHash.get("isUseVendorPayDeposit"));
					}else{
						GameConfig.isUseVendorPayDeposit = 0;
					}

				}catch(Exception e){
					//エラー時
				}
				try{
					if(settingHash.containsKey("isUsePortalAreaSql")){
						// portalAreaEnabled gates the PortalArea.bin step in loadBinDatabases.
						GameConfig.portalAreaEnabled = evaluateSettingToken((String) settingHash.get("isUsePortalAreaSql"));
					}else{
						GameConfig.portalAreaEnabled = 0;
					}

				}catch(Exception e){
					//エラー時
				}
				//ログインボーナス時の警告表示
				try{
					if(settingHash.containsKey("isUseLoginBonusWarningMessage")){
						GameConfig.isUseLoginBonusWarningMessage = evaluateSettingToken((String) settingHash.get("isUseLoginBonusWarningMessage"));
					}else{
						GameConfig.isUseLoginBonusWarningMessage = 0;
					}

				}catch(Exception e){
					//エラー時
				}
				//isUseProductRecipeListSort
				try{
					if(settingHash.containsKey("isUseProductRecipeListSort")){
						GameConfig.isUseProductRecipeListSort = evaluateSettingToken((String) settingHash.get("isUseProductRecipeListSort"));
					}else{
						GameConfig.isUseProductRecipeListSort = 0;
					}

				}catch(Exception e){
					//エラー時
				}
				//isUseSealProductRecipeList
				try{
					if(settingHash.containsKey("isUseSealProductRecipeList")){
						GameConfig.isUseSealProductRecipeList = evaluateSettingToken((String) settingHash.get("isUseSealProductRecipeList"));
					}else{
						GameConfig.isUseSealProductRecipeList = 0;
					}

				}catch(Exception e){
					//エラー時
				}
				//isUseUpdateGenerateRelicCrysta
				try{
					if(settingHash.containsKey("isUseUpdateGenerateRelicCrysta")){
						GameConfig.isUseUpdateGenerateRelicCrysta = evaluateSettingToken((String) settingHash.get("isUseUpdateGenerateRelicCrysta"));
					}else{
						GameConfig.isUseUpdateGenerateRelicCrysta = 0;
					}

				}catch(Exception e){
					//エラー時
				}
				//無人島ペット
				try{
					if(settingHash.containsKey("isUsePetHeartyAppetite")){
						GameConfig.isUsePetHeartyAppetite = GameConfig.hungryCheckEnabled = evaluateSettingToken((String) settingHash.get("isUsePetHeartyAppetite"));
					}else{
						// Both fields reset to 0 when the key is absent.
						GameConfig.isUsePetHeartyAppetite = GameConfig.hungryCheckEnabled = 0;
					}

				}catch(Exception e){
					//エラー時
				}
				//isUseBackStubNewPacket
				try{
					if(settingHash.containsKey("isUseBackStubNewPacket")){
						GameConfig.isUseBackStubNewPacket = evaluateSettingToken((String) settingHash.get("isUseBackStubNewPacket"));
					}else{
						GameConfig.isUseBackStubNewPacket = 0;
					}

				}catch(Exception e){
					//エラー時
				}
				//isUseDisplayJobName
				try{
					if(settingHash.containsKey("isUseDisplayJobName")){
						GameConfig.isUseDisplayJobName = evaluateSettingToken((String) settingHash.get("isUseDisplayJobName"));
					}else{
						GameConfig.isUseDisplayJobName= 0;
					}

				}catch(Exception e){
					//エラー時
				}
				
				
				try{
					if(settingHash.containsKey("isUseChangeDoubleSlotWeaponColor")){
						GameConfig.multiSlotColor = evaluateSettingToken((String) settingHash.get("isUseChangeDoubleSlotWeaponColor"));
					}else{
						GameConfig.multiSlotColor= 0;
					}

				}catch(Exception e){
					//エラー時
				}

				try{
					if(settingHash.containsKey("isUseStorageEquipPreview")){
						GameConfig.isUseStorageEquipPreview = evaluateSettingToken((String) settingHash.get("isUseStorageEquipPreview"));
					}else{
						GameConfig.isUseStorageEquipPreview= 0;
					}

				}catch(Exception e){
					//エラー時
				}

				try{
					if(settingHash.containsKey("isUseNotDisplayBlackListChara")){
						GameConfig.hideBlacklistCharaEnabled = evaluateSettingToken((String) settingHash.get("isUseNotDisplayBlackListChara"));
					}else{
						GameConfig.hideBlacklistCharaEnabled= 0;
					}

				}catch(Exception e){
					//エラー時
				}


				try{
					if(settingHash.containsKey("isUseSkillUpdate202202")){
						GameConfig.isUseSkillUpdate202202 = evaluateSettingToken((String) settingHash.get("isUseSkillUpdate202202"));
					}else{
						GameConfig.isUseSkillUpdate202202= 0;
					}

				}catch(Exception e){
					//エラー時
				}

				//isUseKicksBlackListMember
				try{
					if(settingHash.containsKey("isUseKicksBlackListMember")){
						GameConfig.kickBlacklistEnabled = evaluateSettingToken((String) settingHash.get("isUseKicksBlackListMember"));
					}else{
						GameConfig.kickBlacklistEnabled= 0;
					}

				}catch(Exception e){
					//エラー時
				}

				//isUseNewPasswordResource
				try{
					if(settingHash.containsKey("isUseNewPasswordResource")){
						GameConfig.isUseNewPasswordResource = evaluateSettingToken((String) settingHash.get("isUseNewPasswordResource"));
					}else{
						GameConfig.isUseNewPasswordResource= 0;
					}

				}catch(Exception e){
					//エラー時
				}
				//isUseSettingSkipButton
				try{
					if(settingHash.containsKey("isUseSettingSkipButton")){
						GameConfig.skipButtonSettingEnabled = evaluateSettingToken((String) settingHash.get("isUseSettingSkipButton"));
					}else{
						GameConfig.skipButtonSettingEnabled= 0;
					}

				}catch(Exception e){
					//エラー時
				}
				//isUseSkillUpdate202205
				try{
					if(settingHash.containsKey("isUseSkillUpdate202205")){
						GameConfig.isUseSkillUpdate202205 = evaluateSettingToken((String) settingHash.get("isUseSkillUpdate202205"));
					}else{
						GameConfig.isUseSkillUpdate202205= 0;
					}

				}catch(Exception e){
					//エラー時
				}
				try{
					if(settingHash.containsKey("isUseHiddenHairStyleMode")){
						GameConfig.isUseHiddenHairStyleMode = evaluateSettingToken((String) settingHash.get("isUseHiddenHairStyleMode"));
					}else{
						GameConfig.isUseHiddenHairStyleMode= 0;
					}

				}catch(Exception e){
					//エラー時
				}
				try{
					if(settingHash.containsKey("isUseSkillUpdate202209")){
						GameConfig.isUseSkillUpdate202209 = evaluateSettingToken((String) settingHash.get("isUseSkillUpdate202209"));
					}else{
						GameConfig.isUseSkillUpdate202209= 0;
					}

				}catch(Exception e){
					//エラー時
				}


				try{
					if(settingHash.containsKey("isUseGreatMagicPreparation")){
						GameConfig.isUseGreatMagicPreparation = evaluateSettingToken((String) settingHash.get("isUseGreatMagicPreparation"));
					}else{
						GameConfig.isUseGreatMagicPreparation= 0;
					}

				}catch(Exception e){
					//エラー時
				}
				 //isUseDrawDecoSeparation
				try{
					if(settingHash.containsKey("isUseDrawDecoSeparation")){
						GameConfig.isUseDrawDecoSeparation = evaluateSettingToken((String) settingHash.get("isUseDrawDecoSeparation"));
					}else{
						GameConfig.isUseDrawDecoSeparation= 0;
					}

				}catch(Exception e){
					//エラー時
				}

					 //isUseStrAndProFilterWord
				try{
					if(settingHash.containsKey("isUseStrAndProFilterWord")){
						GameConfig.isUseStrAndProFilterWord = evaluateSettingToken((String) settingHash.get("isUseStrAndProFilterWord"));
					}else{
						GameConfig.isUseStrAndProFilterWord= 0;
					}

				}catch(Exception e){
					//エラー時
				}
				 //isUseExpandStorageShop
				try{
					if(settingHash.containsKey("isUseExpandStorageShop")){
						GameConfig.isUseExpandStorageShop = evaluateSettingToken((String) settingHash.get("isUseExpandStorageShop"));
					}else{
						GameConfig.isUseExpandStorageShop= 0;
					}

				}catch(Exception e){
					//エラー時
				}
				//isUseGreatMagicRecalcurateCast
				try{
					if(settingHash.containsKey("isUseGreatMagicRecalcurateCast")){
						GameConfig.isUseGreatMagicRecalcurateCast = evaluateSettingToken((String) settingHash.get("isUseGreatMagicRecalcurateCast"));
					}else{
						GameConfig.isUseGreatMagicRecalcurateCast= 0;
					}

				}catch(Exception e){
					//エラー時
				}
				//isUseDressupMenu
				try{
					if(settingHash.containsKey("isUseDressupMenu")){
						GameConfig.dressupEnabled = evaluateSettingToken((String) settingHash.get("isUseDressupMenu"));
					}else{
						GameConfig.dressupEnabled= 0;
					}

				}catch(Exception e){
					//エラー時
				}

				//isUseIslandWeapon
				try{
					if(settingHash.containsKey("isUseIslandWeapon")){
						GameConfig.islandWeaponFlag = evaluateSettingToken((String) settingHash.get("isUseIslandWeapon"));
					}else{
						GameConfig.islandWeaponFlag= 0;
					}

				}catch(Exception e){
					//エラー時
				}

				try{
					if(settingHash.containsKey("isUseTitleMenuAdjustButton")){
						GameConfig.isUseTitleMenuAdjustButton = evaluateSettingToken((String) settingHash.get("isUseTitleMenuAdjustButton"));
					}else{
						GameConfig.isUseTitleMenuAdjustButton= 0;
					}

				}catch(Exception e){
					//エラー時
				}
				try{
					if(settingHash.containsKey("isFullScreen")){
						GameConfig.fullscreenSettingEnabled = evaluateSettingToken((String) settingHash.get("isFullScreen"));
					}else{
						// Defaults to 1 when the key is absent, so the feature stays on unless the
						// file turns it off.
						GameConfig.fullscreenSettingEnabled= 1;
					}

				}catch(Exception e){
					//エラー時
				}
				try{
					if(settingHash.containsKey("isUseAndroid13Clash")){
						GameConfig.isUseAndroid13Clash = evaluateSettingToken((String) settingHash.get("isUseAndroid13Clash"));
					}else{
						GameConfig.isUseAndroid13Clash = 1;
					}

				}catch(Exception e){
					//エラー時
				}
				try{
					if(settingHash.containsKey("isUseTargetRingSize")){
						GameConfig.targetScaleSetting = evaluateSettingToken((String) settingHash.get("isUseTargetRingSize"));
					}else{
						GameConfig.targetScaleSetting = 0;
					}

				}catch(Exception e){
					//エラー時
				}
				try{
					if(settingHash.containsKey("isUseBeemoChannelPartyLottery")){
						GameConfig.isUseBeemoChannelPartyLottery = evaluateSettingToken((String) settingHash.get("isUseBeemoChannelPartyLottery"));
					}else{
						GameConfig.isUseBeemoChannelPartyLottery = 0;
					}

				}catch(Exception e){
					//エラー時
				}
				try{
					if(settingHash.containsKey("isUseLoginResetDelay")){
						GameConfig.isUseLoginResetDelay = evaluateSettingToken((String) settingHash.get("isUseLoginResetDelay"));
					}else{
						GameConfig.isUseLoginResetDelay = 0;
					}

				}catch(Exception e){
					//エラー時
				}
				try{
					if(settingHash.containsKey("isSendAndroidVersion")){
						GameConfig.sendAndroidVersion = evaluateSettingToken((String) settingHash.get("isSendAndroidVersion"));
					}else{
						GameConfig.sendAndroidVersion = 0;
					}

				}catch(Exception e){
					//エラー時
				}
				try{
					if(settingHash.containsKey("isUseEffectMotionRewind")){
						GameConfig.isUseEffectMotionRewind = evaluateSettingToken((String) settingHash.get("isUseEffectMotionRewind"));
					}else{
						GameConfig.isUseEffectMotionRewind = 0;
					}
				}catch(Exception e){
					//エラー時
				}
				try{
					if(settingHash.containsKey("maxScriptValAndSVal")){
						// No else branch: without the key, the previous value stays.
						GameConfig.maxScriptValAndSVal = evaluateSettingToken((String) settingHash.get("maxScriptValAndSVal"));
					}
				}catch(Exception e){
					//エラー時
				}

				try{
					if(settingHash.containsKey("isNoUseParamSVal")){
						GameConfig.isNoUseParamSVal = evaluateSettingToken((String) settingHash.get("isNoUseParamSVal"));
					}
				}catch(Exception e){
					//エラー時
				}
		}
		// Marks completion even after a failed download.
		GameConfig.gameSettingsLoaded = true;
	}
	private static boolean isLoginConfigLoaded;
	public static int retryCount;
	public static boolean updateChecked = false;
	public static List oddSlotIds;
	public static List specialIds;
	public static Vector excludedIds = new Vector();
	public static Vector activeIds = new Vector();
	private static String releaseLoginIp;
	private static String serverFolder;
	/**
	 * Progress of scheduleDbCheck: 0 scheduled, 1 running, 2 database ready, 3 load failed.
	 */
	public static int asyncStatus;
	/**
	 * Message from the native version check, stored by loadServerResponse.
	 */
	private String serverResponse = "";

	// each element is an inclusive {from, to} pair
	public static boolean containsInRanges(Vector<Integer[]> ranges, int value) {
		// Example with {10, 20} and {35, 35}: 35 and 12 match, but 21 does not. An empty vector
		// never matches.
		for (Integer[] range : ranges) {
			// A value below the lower bound moves on to the next pair; otherwise the upper bound
			// decides.
			if (value < range[0]) continue;
			if (value <= range[1]) {
				return true;
			}
		}
		return false;
	}
	public static boolean inEnabledRanges(int value) {
		return containsInRanges(enabledRanges, value);
	}

	private void loadServerResponse() {
		// The version code sent is getVersionCode(): 110000 in trial mode, otherwise the stored
		// auth result.
		this.serverResponse = NativeConnection.fetchVersionInfo(this.getVersionCode()).message;
	}

	public static boolean isAllowedId(int id) {
		// Explicit ranges are checked first, so colorFixList cannot veto an id that lies inside
		// one.
		for (Integer[] range : (Vector<Integer[]>) allowedRanges) {
			if (id >= range[0] && id <= range[1]) {
				return true;
			}
		}
		// ids from debugAreaCap upwards are allowed unless listed in colorFixList
		if (id >= debugAreaCap) {
			// With debugAreaCap 12000, id 12500 passes unless this list holds 12500. Id 500 passes
			// only through allowedRanges.
			for (int i=0; i<colorFixList.size(); i++) {
				if (id == ((Integer) colorFixList.get(i))) {
					return false;
				}
			}
			return true;
		}
		return false;
	}
	public static void parseDepthList(String csv) {
		String[] parts = csv.split(",");
		// Cleared first, so each call replaces the whole list. Unparsable elements are skipped one
		// by one, -1 entries are ignored, and every kept id is logged in all builds.
		depthFieldList.clear();
		for (int i=0; i<parts.length; i++) {
			try {
				Integer value = Integer.valueOf(parts[i]);
				int id = value;
				if (id != -1) {
					depthFieldList.add(value);
					Log.i("mytest", "no depth field list: " + id);
				}
			} catch (Exception ex) {}
		}
	}
	public static boolean hasDepthRange(int id) {
		if (depthRanges != null) {
			// Vector.contains compares the boxed id with equals, so only Integer elements can
			// match.
			return depthRanges.contains(id);
		}
		return false;
	}
	public static void setServerSelected(boolean val) {
		debugFlag = val;
	}
	public static boolean inReserveRanges(int value) {
		return containsInRanges(boxAreas, value);
	}
	public static boolean inCheatRanges(int value) {
		return containsInRanges(cheatRanges, value);
	}
	/**
	 * Returns true as soon as one package from the built-in list or the downloaded packageNames
	 * file is installed, after reporting its name and the user id through CrashReporter.
	 * PackageManager.getApplicationInfo throws NameNotFoundException for packages it cannot find,
	 * which moves the loop on.
	 */
	public static boolean hasCheatTool() {
		String line;
		String[] parts;
		String name;
		ArrayList cheat_apps = new ArrayList();
		cheat_apps.add("com.saitesoft.gamecheater");
		cheat_apps.add("com.x0.strai.frep");
		cheat_apps.add("cc.cz.madkite.freedom");
		cheat_apps.add("org.sbtools.gamehack");
		cheat_apps.add("net.aisence.Touchelper");
		cheat_apps.add("com.xmodgame");
		cheat_apps.add("com.xmodlite");
		cheat_apps.add("com.zhiqupk.root");
		cheat_apps.add("com.cygery.repetitouch.pro");
		cheat_apps.add("com.xxAssistant");
		cheat_apps.add("com.prohiro.macro");
		cheat_apps.add("com.xxAssistant.oozhushou");
		cheat_apps.add("org.sbtools.gamespeed");
		cheat_apps.add("com.diaobaosq");
		cheat_apps.add("de.robv.android.xposed.installer");
		cheat_apps.add("com.gmd.speedtimelite");
		cheat_apps.add("com.gmd.speedtime");
		cheat_apps.add("com.woodthm.thetoucherimp");
		cheat_apps.add("me.autotouch.autotouch");
		cheat_apps.add("com.joy.games.fruit_product");
		cheat_apps.add("com.Cake.Yonkou");
		cheat_apps.add("com.x8zs.ds");
		cheat_apps.add("com.x8zs.ds2");
		// downloadBytes blocks, so this method must run off the main thread. The downloaded names
		// extend the built-in list, and each line is cut at its first carriage return; a failed
		// download leaves only the built-in names.
		byte[] content = FileSizeTable.downloadBytes("http://" + buildServerBase() + buildFolder2D() + "/packageNames");
		if (content != null && content.length > 0) {
			String[] lines = new String(content).split("\n");
			for (int i=0; i < lines.length; ) {
				line = lines[i];
				parts = line.split("\r");
				if (parts.length != 0) {
					cheat_apps.add(parts[0]);
				}
				i++;
			}
		}
		// The index advances only in the catch, so the loop ends either at the first installed
		// package or after every name has failed the lookup.
		for (int i = 0; i < cheat_apps.size(); ) {
			name = (String) cheat_apps.get(i);
			try {
				ISFramework.getActivity().getPackageManager().getApplicationInfo(name, 0);
				CrashReporter.reportWithFlag(new Exception(), "find cheat tool:" + name + ": " + AuthManager.getInstance().getUserId(), true);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				i++;
			}
		}
		return false;
	}
	/**
	 * Allocates the four per-world arrays afresh with loginRetryLimit slots and fills slot i from
	 * the *_World(i+1) keys. ReleaseLoginPort_World2=7000 puts 7000 in priorityTable[1], which
	 * getLoginServerPort returns at loginStage 2. Missing keys leave null or 0, and a bad port is
	 * logged and leaves 0.
	 */
	private static void loadServerConfig(HashMap data) {
		String key = null;
		releaseServerIps = new String[loginRetryLimit];
		priorityTable = new int[loginRetryLimit];
		preReleaseServerIps = new String[loginRetryLimit];
		preReleaseServerPorts = new int[loginRetryLimit];
		for (int i2 = 0; i2 < loginRetryLimit; i2++) {
			try {
				key = "ReleaseLoginServerIP_World" + (i2 + 1);
				if (data.containsKey(key)) {
					releaseServerIps[i2] = (String) data.get(key);
				}
			} catch (Exception ex) {
				FileSizeTable.logError(key + ": " + ex);
			}
			try {
				key = "ReleaseLoginPort_World" + (i2 + 1);
				if (data.containsKey(key)) {
					priorityTable[i2] = Integer.parseInt((String) data.get(key));
				}
			} catch (Exception ex) {
				FileSizeTable.logError(key + ": " + ex);
			}
			try {
				key = "PreReleaseLoginServerIP_World" + (i2 + 1);
				if (data.containsKey(key)) {
					preReleaseServerIps[i2] = (String) data.get(key);
				}
			} catch (Exception ex) {
				FileSizeTable.logError(key + ": " + ex);
			}
			try {
				key = "PreReleaseLoginPort_World" + (i2 + 1);
				if (data.containsKey(key)) {
					preReleaseServerPorts[i2] = Integer.parseInt((String) data.get(key));
				}
			} catch (Exception ex) {
				FileSizeTable.logError(key + ": " + ex);
			}
		}
	}
	public static boolean isActiveId(int id) {
		return activeIds.contains(id);
	}
	public static void setLoginRequired(boolean val) {
		binLoaded = val;
	}
	public static boolean isSpecialId(int id) {
		return effectQueue.contains(id);
	}
	public static boolean isEventId(int value) {
		// eventIds holds Integer objects from either source; each one is unboxed and compared.
		for (Object id : eventIds) {
			if (((Integer) id).intValue() == value) {
				return true;
			}
		}
		return false;
	}
	public static void setForceUpdate(boolean val) {
		forceUpdateFlag = val;
	}
	public static boolean isDepthAllowed(int id) {
		// With the filter off every id is allowed. Otherwise an id is refused exactly when
		// blockedDepths contains it.
		if (GameConfig.depthFilterEnabled == 0) {
			return true;
		}
		for (int i=0; i<blockedDepths.size(); i++) {
			if (blockedDepths.contains(id)) {
				return false;
			}
		}
		return true;
	}
	public static void setLoginState(int val) {
		// No range check here. The login getters index arrays with loginStage - 1, so values
		// outside 1..loginRetryLimit must not reach them, except 4 when a test server is
		// configured.
		loginStage = val;
	}
	public static boolean isExcludedId(int id) {
		return excludedIds.contains(id);
	}
	public static boolean isCheckDone() {
		return checkDone;
	}
	public static boolean inDisabledRanges(int value) {
		return containsInRanges(alphaAreas, value);
	}
	public static void resetCheckDone() {
		checkDone = false;
	}
	/**
	 * Prepares and performs a move to areaId: it resolves the real target area natively, downloads
	 * the area's BGM archives and warps. Every failure path returns false, and most also reset the
	 * map and fade to the initial scene with the miss_downloaded message. It blocks on downloads
	 * and, for party-only areas, on polling the server.
	 */
	public static boolean loadWorldData(int areaId) {
		// Buffer for three 4-byte values (area, x, y), read back below when the warp target
		// differs from areaId.
		byte[] data = new byte[12];

		int warpArea = NativeConnection.resolveWarpArea(areaId, data);
		// 0 means the area could not be resolved.
		if (warpArea == 0) {
			MapManager.getInstance().reset();
			SceneManager.getInstance().fadeToScene(SceneManager.getInstance().createInitialScene(),
					ISFramework.getString("miss_downloaded"));
			return false;
		}
		int areaType = NativeConnection.getAreaType(warpArea);
		int area = warpArea;
		if (areaType == 8) {
			// party-only area: wait for the server to name the area to return to
			NativeConnection.requestPartyOnlyAreaReturnAreaID();
			boolean stuff = true;
			long time = System.currentTimeMillis();
			// The loop spins without sleeping. State 0 takes the area from the first return value,
			// state 2 fails at once, and state 1 fails once 10000 ms have passed since the
			// request.
			while(stuff) {
				switch (NativeConnection.getPartyOnlyAreaComState()) {
				case 0:
					area = NativeConnection.getPartyOnlyAreaReturnInfo()[0];
					stuff = false;
					break;
				case 1:
					if((System.currentTimeMillis() - time) > 10000L) {
						return false;
					}
					break;
				case 2:
					return false;
				}
			}
		}
		ScriptManager.getInstance();
		// Script area files are checked before the BGM download for the same area.
		ScriptManager.verifyAreaFiles(area);
		String[] bgm = FieldScene.getBgmFiles(area);
		// The version-checked BGM list goes through FieldScene.passThrough before the blocking
		// download. A download state of 2 counts as failure.
		NativeConnection.downloadFiles(FieldScene.passThrough(area, NativeUnzip.checkZipVersions(bgm)), true);
		if (NativeConnection.getDownloadState() == 2) {
			MapManager.getInstance().reset();
			SceneManager.getInstance().fadeToScene(SceneManager.getInstance().createInitialScene(),
					ISFramework.getString("miss_downloaded"));
			return false;
		}
		// When the resolved area equals areaId, the area is entered directly. Otherwise the
		// destination comes from the party-only return info or from the buffer.
		if (warpArea == areaId) {
			MapManager.getInstance().enterAreaAt(area, areaId, 0);
		} else {
			int dstArea;
			float dstX, dstY;
			if (areaType == 8) {
				int[] areaFlag = NativeConnection.getPartyOnlyAreaReturnInfo();
				dstArea = areaFlag[0];
				dstX = areaFlag[1];
				dstY = areaFlag[2];
			} else {
				try {
					ByteArrayInputStream bais = new ByteArrayInputStream(data);
					DataInputStream dis = new DataInputStream(bais);
					dstArea = NativeConnection.readInt(dis);
					// Coordinates arrive as fixed-point values with 8 fractional bits: a raw 2560
					// becomes 10.0.
					dstX = NativeConnection.readInt(dis) / 256.0F;
					dstY = NativeConnection.readInt(dis) / 256.0F;
					dis.close();
					bais.close();
				} catch (Exception e) {
					SceneManager.getInstance().fadeToScene(SceneManager.getInstance().createInitialScene(),
							ISFramework.getString("miss_downloaded"));
					return false;
				}
			}
			// One retry: after a failed warp, the map is reset, the BGM list is downloaded again
			// without passThrough, and the warp is tried once more.
			if (!NativeConnection.warpTo(dstArea, dstX, dstY)) {
				MapManager.getInstance().reset();
				NativeConnection.downloadFiles(bgm, true);
				if (NativeConnection.getDownloadState() == 2) {
					SceneManager.getInstance().fadeToScene(SceneManager.getInstance().createInitialScene(),
							ISFramework.getString("miss_downloaded"));
					return false;
				}
				if (!NativeConnection.warpTo(dstArea, dstX, dstY)) {
					SceneManager.getInstance().fadeToScene(SceneManager.getInstance().createInitialScene(),
							ISFramework.getString("miss_downloaded"));
					return false;
				}
			}
		}
		return true;
	}
	/**
	 * Streams urlStr into a file at ReportConfig.reportDir + setPath, creating the parent
	 * directories first. Returns false on any exception and true after the copy. setPath
	 * "/bin/a.zip" creates reportDir + "/bin". A path with no slash after its first character
	 * creates no directory.
	 */
	public static boolean downloadFile(String urlStr, String setPath) {
		byte []buf = new byte[1024];
		InputStream is;
	       
        int r; 
		try {
			is = new URL(urlStr).openStream();
			int idx = setPath.lastIndexOf("/");
	        if(idx > 0){
	        	String SaveDirectory = setPath.substring(0, idx);
	            new File(ReportConfig.reportDir + SaveDirectory).mkdirs();	
	        }
	        
			File fileSaveDir = new File(ReportConfig.reportDir + setPath);
    	    if(!fileSaveDir.exists()) {
	        	// createNewFile is reached only for a missing file. FileOutputStream then
	        	// truncates an existing one.
	        	fileSaveDir.createNewFile();	        	 
	        }
		    FileOutputStream fs = new FileOutputStream(fileSaveDir);
		    // Copies in 1 KB chunks until read reports no more data.
		    while((r = is.read(buf, 0, buf.length)) > 0) {
		    	fs.write(buf, 0, r);
		    }
		    fs.flush();
		    fs.close();

		} catch (Exception e) {
			if(ReportConfig.getReleaseMode()==1){
				Log.e("mytest", "DownloadFile failed: " + e);
				Log.e("mytest", "url: " + urlStr);
				Log.e("mytest", "setPath: " + setPath);
			}
			return false;
		}
		return true;
	}
	
	public static int getMaxVersion() {
		// Same value as getMaxFieldCount.
		return maxFieldCount;
	}
	
	/**
	 * Reads the whole response body into memory and returns it. Any exception gives null, while an
	 * empty body gives an empty array, so callers check both. The call blocks on the network, and
	 * Android throws NetworkOnMainThreadException for network access on the main thread.
	 */
	public static byte[] downloadBytes(String urlStr) {
		byte []buf = new byte[1024];
		InputStream is;
        int r = 0; 
		try {
			is = new URL(urlStr).openStream();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            while((r = is.read(buf, 0, buf.length)) > 0) {
            	baos.write(buf, 0, r);
		    }
            baos.flush();
            baos.close();
            return baos.toByteArray();
		} catch (Exception e) {
			if(ReportConfig.getReleaseMode()==1){
				Log.e("mytest", "DownloadFile だめだった!: " + urlStr);
				Log.e("mytest", "Exception: " + e);
			}
		}
		return null;
	}
	
	/**
	 * Reads bit 1 of the CheckURL reply for the given id: "5" gives true, "4" gives false. IO
	 * errors and non-numeric replies give false.
	 */
	public static boolean checkGmStatus(String asoid) {
		int status;
		HttpHelper http = new HttpHelper();
		http.resetQuery();
		http.addQueryParam("asoid", asoid);
		try {
			status = Integer.parseInt(http.readText(getApiBase() + "?" + http.buildQuery()));
		} catch (IOException e2) {
			if(ReportConfig.getReleaseMode()==1){
				ISFramework.showToast("GMCheck Exception " + e2);
			}
			return false;
		} catch (NumberFormatException nfe) {
			if(ReportConfig.getReleaseMode()==1){
				ISFramework.showToast("GMCheck Exception " + nfe);
			}
			return false;
		}
		if ((status & 1) != 0) {
			return true;
		}
		return false;
	}

	public static String getServerUrl() {
		// Built from agsHost and agsPort, which loadResourceUrls does not touch, so it works
		// before the resource URLs are known.
		return "http://" + agsHost + ":" + agsPort + "/";
	}

	public static String getHostUrl() {
		// Base for downloads from the resource server. With base "H:80/" and folder "release", it
		// ends in "H:80/release/".
		return "http://" + buildServerBase() + buildFolder2D() + "/";
	}

	public static String getApiBase() {
		// Empty until CheckURL has been read, and reset to empty at the start of every
		// loadLoginServerSettings call.
		return apiBaseUrl;
	}

	// "a-b" items go to ranges, positive single ids to singles
	public static void parseRangeList(String csv, ArrayList<Integer> singles, ArrayList<int[]> ranges) {
		// Example: "5-9,12,0" adds {5, 9} to ranges and 12 to singles, while 0 is dropped. A
		// non-numeric element, or a leading minus as in "-3" (which splits into an empty part),
		// throws NumberFormatException to the caller; earlier elements stay added.
		String[] parts = csv.split(",");
		for (int i=0; i<parts.length; i++) {
			if (parts[i].contains("-")) {
				String[] split2 = parts[i].split("-");
				int[] arr = new int[split2.length];
				for (int j=0; j<split2.length; j++) {
					arr[j] = Integer.parseInt(split2[j]);
				}
				ranges.add(arr);
			} else {
				int id = Integer.parseInt(parts[i]);
				if (id > 0) {
					singles.add(id);
				}
			}
		}
	}

	public static int getUpdateVersion() {
		// Returns hairModelCount, set by the hairModelCount key in setting.txt (default 10).
		return hairModelCount;
	}
	public static FileSizeTable getInstance() {
		return instance;
	}
	public static int getMapVersion() {
		// Returns bodyVariantCount (loadBodyCount, default 5). loadHatRanges also uses it as its
		// loop bound.
		return bodyVariantCount;
	}
	
	public void postAndroidVersion() {
		// Posts the OS release string as the form field android_version to a fixed server path
		// that includes the build folder. Failures are swallowed, and debug builds show a toast
		// either way.
		String url = "http://ags.server.example:29358/" + buildFolder2D() + "/AndroidVersion/log_version.php";

		HttpHelper http = new HttpHelper();
		try {
			http.postBody(url, "android_version=" + Build.VERSION.RELEASE);
			if(ReportConfig.getReleaseMode()==1){
				ISFramework.showToast("postURL " + url);
			}
		} catch (Exception e) {
			if(ReportConfig.getReleaseMode()==1){
				ISFramework.showToast("PostAndroidVersion Exception " + e);
			}
		}
	}

    /**
     * Returns the notice text from a fixed endpoint, or null on an IO error; debug builds then
     * show a toast.
     */
    public String fetchNotice() {
        HttpHelper http = new HttpHelper();
        try {
            return http.readText("http://info.server.example/api/getInformation?platform_code=android");
        } catch (IOException e) {
            if (ReportConfig.getReleaseMode() == 1) {
                ISFramework.showToast("\u304a\u77e5\u3089\u305b\u306e\u30bf\u30a4\u30e0\u30b9\u30bf\u30f3\u30d7\u6642\u9593\u53d6\u5f97\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002");
            }
            return null;
        }
    }

	/**
	 * Stores the account bit fields that the predicates read. With a = 10 (2|8), isMuted and
	 * shouldStandby are true. isLimited is also true because bit 4 is clear, hasAnyFlag is true,
	 * and hasAllFlags is false.
	 */
	public void setFlags(short a, short b) {
		this.cooldownA = a;
		this.cooldownB = b;
	}

	public void setState(LoadState s) {
		this.state = s;
	}

	public boolean isVerified() {
		return this.tick == 1;
	}

	public int fetchUpdateCode() {
		// Returns the integer from update.php under the current host and folder. 0 means the
		// request failed with an IOException, which is reported. -1 means any other failure, such
		// as a non-numeric reply. Other values are passed through from the server.
		int result;
		try {
			HttpHelper http = new HttpHelper();
            String response = http.readText(
                    "http://" + buildServerBase() + buildFolder2D() + "/update.php");
            result = Integer.parseInt(response);
        } catch (IOException e2) {
            CrashReporter.report(e2);
            result = 0;
        } catch (Exception e) {
            NativeConnection.reportError("");
            result = -1;
        }
		return result;
	}

	public boolean hasEntryWithId(int id) {
		// Linear scan on Entry.index; the first match wins.
		for (int i = 0; i < children.size(); i++) {
			if (((Entry) children.get(i)).index == id) {
				return true;
			}
		}

		return false;
	}

	public boolean hasEntries() {
		return children.size() > 0;
	}

	public void loadEventIds() {
		// Replaces the list, so ids from the sealRecipe setting are discarded.
		eventIds = NativeConnection.getEventIdList();
	}

	public void addEntry(int id, int count, int price, String name) {
		children.add(new Entry(id, count, price, name));
	}

	public void addEntryWithValue(int id, int count, int price, String name,
			int value) {
		children.add(new Entry(id, count, price, name, value));
	}

	public void addEntryWithLabel(int id, int count, int price, String name,
			String label) {
		children.add(new Entry(id, count, price, name, label));
	}

	public boolean hasAllFlags() {
		// True only when bits 2, 4 and 8 are all set, that is when (cooldownA & 14) == 14.
		return (this.cooldownA & 2) != 0 && (this.cooldownA & 4) != 0
				&& (this.cooldownA & 8) != 0;
	}

	public void setResultCode(int code) {
		this.authResult = code;
	}

	public boolean isNotRestricted() {
		// True while bit 64 is clear.
		return (this.cooldownA & 64) == 0;
	}

	public boolean isNotHidden() {
		// True while bit 32 is clear.
		return (this.cooldownA & 32) == 0;
	}

	public boolean shouldSkipCheck() {
		// Returns true when the version check is off or the debug unlock is set. Otherwise returns
		// true only when the version code exceeds 110000 or tick is 1. A trial version code is
		// exactly 110000, which does not exceed the limit, so trial mode alone does not skip.
		if (GameConfig.versionCheckMode == 0) {
			return true;
		}

		if (GameConfig.debugUnlock == 1) {
			return true;
		}
		return (110000 < getVersionCode() ? true : this.tick == 1 ? true : false);
	}

	public boolean isPremiumOrVerified() {
		// Same test as the end of shouldSkipCheck, without the two config switches. An auth result
		// of 120000 gives true; -1 leaves it to the tick test.
		return (110000 < getVersionCode() ? true : this.tick == 1 ? true : false);
	}

	public void setProgress(int val) {
		this.frameCounter = val;
	}

	public boolean hasAnyFlag() {
		// True when any of bits 2, 4 and 8 is set.
		return (this.cooldownA & 2) != 0 || (this.cooldownA & 4) != 0
				|| (this.cooldownA & 8) != 0;
	}

	public void removeEntryById(int id) {
		// Stepping i back after a removal re-checks the element that moved into slot i, so every
		// matching entry goes: [5, 5, 7] without id 5 becomes [7].
		for (int i = 0; i < children.size(); i++) {
			if (((Entry) children.get(i)).index == id) {
				children.remove(i);
				--i;
			}
		}
	}

	public void removeEntryByValue(int value) {
		// Matches on Entry.count rather than index, with the same step back so that all matches
		// are removed.
		for (int i = 0; i < children.size(); i++) {
			if (((Entry) children.get(i)).count == value) {
				children.remove(i);
				--i;
			}
		}
	}

	public boolean isReady() {
		return true;
	}
	public void scheduleDbCheck() {
		// Reset before posting, so observers see 0 until the background task starts.
		asyncStatus = 0;
		ISFramework.getBackgroundHandler().post(new Runnable() {
			@Override
			public void run() {
				int result;
				asyncStatus = 1;
				// Bin mode loads the table files through loadBinDatabases. Otherwise the database
				// file under reportDir/binSQL is opened natively.
				if (GameConfig.useBinData == 1) {
					result = FileSizeTable.this.loadBinDatabases();
				} else {
					result = NativeConnection.readDB(ReportConfig.reportDir + "/binSQL/iruna.db");
				}
				if (result == 0) {
					// loadPremiumSql runs after either loader and its result is not checked. On
					// the bin path, loadBinDatabases has already run it once as step 15.
					FileSizeTable.getInstance().loadPremiumSql();
					asyncStatus = 2;
					return;
				} else {
					// drop the archives so they are downloaded again
					String[] files = new String[] { ReportConfig.reportDir + "/bin.zip",
													ReportConfig.reportDir + "/binSQL.zip" };
					for (int i = 0; i < 2; i++) {
						File file = new File(files[i]);
						if (file.exists()) {
							file.delete();
						}
					}
					// Debug builds show the failing step code, and state 3 tells observers that
					// the load failed.
					if (ReportConfig.getReleaseMode() == 1) {
						ISFramework.showToast("SQL ERROR. ID: " + result);
					}
					asyncStatus = 3;
				}
			}
		});
	}

	public void removeFirstEntry() {
		if (children.size() > 0) {
			children.remove(0);
		}
	}

	public int getVersionCode() {
		// Trial mode reports a fixed 110000. Otherwise the stored auth result is returned, which
		// is -1 before any authentication.
		if (isTrialMode()) {
			return 110000;
		}
		return this.authResult;
	}

	public int authenticateFromPrefs() {
		// Reads AID and IID from the IRUNA_ALPHA preferences, defaulting to empty strings, and
		// stores the authentication result as the new authResult.
		SharedPreferences prefs = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0);
		String storedIid = prefs.getString("IID", "");
		return this.authResult = Authenticate.fetchCourses(prefs.getString("AID", ""), storedIid);
	}

	public int authenticateDefault() {
		// Stores and returns the result of fetchCourseDates, called with an empty string.
		return this.authResult = Authenticate.fetchCourseDates(new String());
	}

	public LoadState getState() {
		return this.state;
	}

	public short getExtraFlags() {
		return this.cooldownB;
	}

	public int sumValues(String[] values) {
		// Adds up the sizes from lookupSizes; names not found contribute 0. The total is an int
		// and wraps past Integer.MAX_VALUE.
		int[] vals = lookupSizes(values);
		int total = 0;
		for (int i = 0; i < vals.length; i++) {
			total += vals[i];
		}
		return total;
	}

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
        // Sizes default to 0 and stay 0 for any name missing from fileSize.dat, for null names,
        // and when the entry is empty.
        int[] sizes = new int[filenames.length];
        String[] keys = new String[filenames.length];
        for (int i = 0; i < sizes.length; i++) {
            sizes[i] = 0;
            keys[i] = filenames[i];
        }

        try {
            byte[] content = NativeUnzip.getZipedFile("app.zip", "fileSize.dat");
            if (content.length == 0) {
                return sizes;
            }

            ByteArrayInputStream bais = new ByteArrayInputStream(content);
            BufferedReader reader = new BufferedReader(new InputStreamReader(bais));
            for (int i = 0; i < filenames.length; i++) {
                if (filenames[i] != null) {
                    String key = keys[i];
                    // split takes a regular expression, so ".zip" cuts at the first character
                    // followed by "zip": "avatar/body_0.zip" becomes "avatar/body_0", matching the
                    // extension-free keys in fileSize.dat.
                    keys[i] = key.split(".zip")[0];
                }
            }

            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }

                String[] tokens = line.split("=");
                if (tokens.length != 2) {
                    continue;
                }

                String targetKey = tokens[0];
                // Non-digit characters are stripped, so "1234\r" reads as 1234 and "12 345" as
                // 12345. A value with no digits leaves an empty string, Integer.valueOf throws,
                // and the catch ends reading with the sizes found so far.
                String sizeText = tokens[1].replaceAll("[^0-9]", "");
                int targetSize = Integer.valueOf(sizeText);

                // The break assigns each line to the first matching name only. A name listed twice
                // gets its size in the first slot and 0 in the second.
                for (int i = 0; i < filenames.length; i++) {
                    String candidateKey = keys[i];
                    if (candidateKey != null && candidateKey.equals(targetKey)) {
                        sizes[i] = targetSize;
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
        // Returns the summed sizes of all archives from loadAllArchiveEntries, not their number.
        String[] files = FileSizeTable.loadAllArchiveEntries();
        int total = sumValues(files);
        return total;
    }

    public Entry getFirstItem() {
        if (children.size() > 0) {
            return (Entry)children.get(0);
        }
        return null;
    }

    public static class IntPair {
        public int itemId;
        public int first;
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


    /**
     * Exception table for item ids. closeRanges and openRanges hold inclusive int[]{from, to}
     * pairs, while closeIds and openIds hold single Integer ids. loadSettings fills it through
     * parseRangeList and empties it with clear().
     */
    public static class ItemFlagTable {
        public ArrayList closeRanges = null;
        public ArrayList closeIds = null;
        public ArrayList openRanges = null;
        public ArrayList openIds = null;

        public ItemFlagTable() {
            this.closeRanges = new ArrayList();
            this.closeIds = new ArrayList();
            this.openRanges = new ArrayList();
            this.openIds = new ArrayList();
        }

        // 0 = open, 1 = closed, 2 = not listed; open entries win over closed ones.
        public int get(int itemId) {
            // Example: with open range {100, 200} and closed id 150, get(150) returns 0. get(250),
            // with no entry covering it, returns 2.
            int i;
            for (i = 0; i < this.openRanges.size(); ++i) {
                if (itemId < ((int[])this.openRanges.get(i))[0] || itemId > ((int[])this.openRanges.get(i))[1]) continue;
                return 0;
            }
            for (i = 0; i < this.openIds.size(); ++i) {
                if (itemId != (Integer)this.openIds.get(i)) continue;
                return 0;
            }
            for (i = 0; i < this.closeRanges.size(); ++i) {
                if (itemId < ((int[])this.closeRanges.get(i))[0] || itemId > ((int[])this.closeRanges.get(i))[1]) continue;
                return 1;
            }
            for (i = 0; i < this.closeIds.size(); ++i) {
                if (itemId != (Integer)this.closeIds.get(i)) continue;
                return 1;
            }
            // This id counts as open even when no list mentions it, but a blocked entry still
            // overrides it.
            if (itemId == 700000) {
                return 0;
            }
            return 2;
        }

        public void clear() {
            this.closeRanges.clear();
            this.closeIds.clear();
            this.openRanges.clear();
            this.openIds.clear();
        }
    }

    // ---- Names the scenes, menus and packet handlers use ----








    /** Last quest (mission) stage: the release cap in a release build, else the debug cap. */
    public static int getMaxQuestStage() {
        // A release build gets 0 before loadSettings reads ReleaseMissionCap, since that field has
        // no initializer. Other builds get debugMissionCap, 60 by default.
        return ReportConfig.getReleaseMode() == 0 ? releaseMissionCap : debugMissionCap;
    }



    /** Fields listed under fixHmapBoxArea keep their mobs where they stand. */
    public static boolean isFixedMap(int mapId) {
        return containsInRanges(hmapBoxAreaRanges, mapId);
    }

    /** Fields listed under fixSetHmapArea fade a removed mob out. */
    public static boolean isFadeMap(int mapId) {
        return containsInRanges(setHmapAreaRanges, mapId);
    }

    /** Whether the check flag bit (setCheckIds) is set for this account. */
    public static boolean hasFlag(int bit) {
        // Reads the singleton's cooldownA: hasFlag(8) matches shouldStandby, and hasFlag(1)
        // matches isBanned.
        return (getInstance().cooldownA & bit) != 0;
    }




    /** Bit 1 of the ban flags: the ban notice is shown through the SHOWING state. */
    public static void onBanned() {
        getInstance().setState(LoadState.STATE_SHOWING);
    }

    public boolean shouldStandby() {
        return (this.cooldownA & 8) != 0;
    }

    public boolean isBanned() {
        return (this.cooldownA & 1) != 0;
    }

    public boolean isMuted() {
        return (this.cooldownA & 2) != 0;
    }

    public boolean isLimited() {
        // Inverted test: true while bit 4 is clear.
        return (this.cooldownA & 4) == 0;
    }


    public boolean isStateLocked(int bit) {
        // Instance form of hasFlag.
        return (this.cooldownA & bit) != 0;
    }

    public boolean isActive() {
        // Same as isVerified: true when tick is 1.
        return isVerified();
    }



    /** Before returning to the title, the login check is marked to run again. */
    public static void refresh() {
        resetCheckDone();
    }

}
