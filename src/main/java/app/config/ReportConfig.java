/*
 * Holds the app's fixed build settings and the storage paths derived from the running activity.
 * The static initializer computes every path when the class is first used, so
 * ISFramework.getActivity() must already return an activity by then. The storage folder is exposed
 * under several names that all hold the same string, with the report file beneath it. The getters
 * return constants that other classes branch on.
 */
package app.config;

import android.os.Build;
import android.os.Environment;

import com.galnenia.iruna_alpha.ISFramework;

import java.io.File;

public abstract class ReportConfig {
    public static final String reportDir;

    static {
        // These assignments to finals declared further down are legal because they are writes, not
        // reads; reportPath becomes bug.txt inside the storage folder, and storageDir() is queried
        // afresh for each of the first three.
        reportDir = storageDir();
        reportPath = storageDir() + File.separator + "bug.txt";
        tempDir = storageDir() + File.separator + "land" + File.separator + "objTmp";
        storageDir = reportDir;
        rootPath = reportDir;
        basePath = reportDir;
        baseDir = reportDir;
        dataPath = reportDir;
        context = reportDir;
        packageName = reportDir;
    }

    /**
     * The folder that the game's resources are downloaded to and read from, under the names the
     * files use for it.
     */
    public static final String storageDir;
    public static final String rootPath;
    public static final String basePath;
    public static final String baseDir;
    public static final String dataPath;
    public static final String context;
    public static final String packageName;

    public static final String reportPath;

    /**
     * API 29 and later use the app's own external files folder; older releases build the matching
     * path under shared external storage from the package name.
     */
    private static final String storageDir() {
        if (Build.VERSION.SDK_INT >= 29) {
            return ISFramework.getActivity().getApplicationContext().getExternalFilesDir(null).getPath();
        } else {
            return Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + ISFramework.getActivity().getPackageName();
        }
    }

    public static int getTestMode() {
        return 1;
    }

    /**
     * Returns 0, so AesCipher does not log a key-loading failure; it logs only when this is 1.
     */
    public static int getReleaseMode() {
        return 0;
    }

    public static int getLogMode() {
        return 1;
    }

    /**
     * Returns 1, which CrashReporter writes as DISTRIBUTION:GOOGLE.
     */
    public static byte getDistributionCode() {
        return 1;
    }

    public static String getLanguage() {
        return "en";
    }

    /**
     * 1 for English, whose texts put a space between a label and what follows it.
     */
    public static int getLanguageType() {
        return 1;
    }

    /**
     * 1 for the English region, whose fixed phrases show six characters in a shortcut.
     */
    public static int getRegion() {
        return 1;
    }

    /**
     * 0 for the vendor's own store, 1 for Google Play, 2 for Amazon.
     */
    public static int getStoreType() {
        return 1;
    }

    /**
     * 0 for the production servers, 1 for the test servers.
     */
    public static int getServerType() {
        return 0;
    }

    /**
     * 1 shows the debug tools and messages; a release build shows none.
     */
    public static int getDebugLevel() {
        return 0;
    }

    public static int getDebugMode() {
        return 0;
    }

    public static int isDebugMode() {
        return 0;
    }

    public static int getBuildMode() {
        return 0;
    }

    /**
     * 1 draws labels with their measured width (for the longer English texts).
     */
    public static int getTextLayoutMode() {
        return 0;
    }

    /**
     * 1 shows the app update button on the title and server screens.
     */
    public static int getUpdateUiMode() {
        return 0;
    }

    /**
     * 1 shows the remaining time of a timed effect above it; an optional label, off by default.
     */
    public static int getCount() {
        return 0;
    }

    /**
     * Set in the static initializer to land/objTmp under the storage folder.
     */
    public static final String tempDir;
}
