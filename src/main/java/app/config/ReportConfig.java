package app.config;

import android.os.Build;
import android.os.Environment;

import com.galnenia.iruna_alpha.ISFramework;

import java.io.File;

public abstract class ReportConfig {
    public static final String reportDir;

    static {
        reportDir = storageDir();
        reportPath = storageDir() + File.separator + "bug.txt";
        tempDir = storageDir() + File.separator + "land" + File.separator + "objTmp";
    }

    public static final String reportPath;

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

    public static int getReleaseMode() {
        return 0;
    }

    public static int getLogMode() {
        return 1;
    }

    public static byte getDistributionCode() {
        return 1;
    }

    public static String getLanguage() {
        return "en";
    }

    public static final String tempDir;
}
