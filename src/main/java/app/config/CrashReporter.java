/*
 * Writes crash and diagnostic reports to one text file and uploads that file to a report server.
 * Every writer overwrites the file with the same header (install id, job id, play time, scene
 * state, device, locale, SIM country, app version, distribution), then its own body, a timestamp,
 * a trailer naming the writer and an end marker. writeCrashReport uploads right after writing
 * while the static pendingSends budget allows. exitWithReport runs from the uncaught-exception
 * hook, writes the file and ends the process, leaving the file for a later sendReport.
 */
package app.config;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import app.player.PlayerActor;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.SceneManager;
import com.galnenia.iruna_alpha.Native.NativeConnection;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.Locale;

public class CrashReporter implements Thread.UncaughtExceptionHandler {
    /**
     * Upload budget shared by all reports. It starts at 1 so the first writeCrashReport call
     * uploads, each upload spends one, and a call with send true resets it to 1.
     */
    private static int pendingSends = 1;
    /**
     * Every writer opens this path with append false, so the file only ever holds the latest
     * report; sendReport reads the same path through ReportConfig.reportPath.
     */
    private static File reportFile = new File(ReportConfig.reportPath);
    public static boolean uploading = false;

    public CrashReporter(Context context) {
        // Creates the report folder up front, because FileOutputStream cannot create a file whose
        // parent directory is missing.
        new File(ReportConfig.reportDir).mkdirs();
    }

    /**
     * These entry points differ only in the message and send flag they pass on; only
     * reportWithFlag can force an upload once the budget is spent.
     */
    public static void report(Throwable e) {
        writeCrashReport(e, "", false);
    }

    public static void reportWithMessage(Throwable e, String message) {
        writeCrashReport(e, message, false);
    }

    public static void reportWithFlag(Throwable e, String message, boolean flag) {
        writeCrashReport(e, message, flag);
    }

    /**
     * Writes the header, the exception class, the optional message, the exception text and one
     * Class#method:line entry per stack frame, then decides whether to upload. Example: a first
     * call with send false sees pendingSends 1, prints "sending", drops the budget to 0 and
     * uploads; a second such call sees 0 and only writes; a call with send true resets the budget
     * to 1 and uploads again.
     */
    private static void writeCrashReport(Throwable e, String msg, boolean send) {
        PrintWriter output;
        // The install id comes from the IRUNA_ALPHA preferences key IID and defaults to an empty
        // string; this path calls getJobId on getInstance2() directly, while writeReport falls
        // back to 0.
        String installId = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0).getString("IID", "");
        int jobId = PlayerActor.getInstance2().getJobId();
        try {
            // If the file cannot be opened, the report is dropped and no upload is attempted.
            output = new PrintWriter(new FileOutputStream(reportFile, false));
        } catch (FileNotFoundException e2) {
            e2.printStackTrace();
            return;
        }
        StringBuilder traceLine = new StringBuilder();
        output.println("############################################################################");
        output.println("-------------------------------------------");
        output.println("VENDOR:" + installId);
        output.println("AVATAR:" + jobId);
        output.println("GAMETIME:" + FrameTimer.getTotalElapsedMs());
        output.println("SCENEFRAME:" + SceneManager.getInstance().getSceneState());
        output.println("MODEL:" + Build.MODEL);
        Locale current = Locale.getDefault();
        if (current != null) {
            output.println("COUNT:" + current.getCountry());
            output.println("LANG:" + current.getLanguage());
        }
        output.println("SCOUNT:" + ISFramework.getSimCountryIso());
        output.println("VERSION:" + ISFramework.getAppVersion());
        output.println(distributionName());
        output.println("-------------------------------------------");
        output.println(e.getClass().getName());
        if (msg != null && msg.length() != 0) {
            output.println(msg);
        }
        output.println(e);
        for (StackTraceElement trace : e.getStackTrace()) {
            traceLine.setLength(0);
            traceLine.append(trace.getClassName());
            traceLine.append("#");
            traceLine.append(trace.getMethodName());
            traceLine.append(":");
            traceLine.append(trace.getLineNumber());
            output.println(traceLine.toString());
        }
        Calendar current2 = Calendar.getInstance();
        // Calendar fields YEAR, MONTH, DAY_OF_MONTH, HOUR_OF_DAY, MINUTE and SECOND; MONTH counts
        // from 0, so the +1 makes month 0 print as 1m.
        output.println(current2.get(1) + "y" + (current2.get(2) + 1) + "m" + current2.get(5) + "d" + current2.get(11) + "h" + current2.get(12) + "m" + current2.get(13) + "s");
        output.println(" apk Continue...?");
        if (send) {
            pendingSends = 1;
        }
        // The "sending" marker is written before close, so the file itself records that it was
        // queued; the decrement and upload come only after close, so sendReport reads the finished
        // file.
        if (pendingSends > 0) {
            output.println("sending");
        }
        output.println("-----JNISIGNAL-----");
        output.close();
        if (pendingSends > 0) {
            pendingSends--;
            sendReport();
        }
    }

    /**
     * Writes the same header as writeCrashReport, with no message but with the native log after
     * the stack frames, then ends the app. A failure to open the file goes up to
     * uncaughtException, which then returns without finishing the activity or exiting.
     */
    private void exitWithReport(Throwable e) throws FileNotFoundException {
        String installId = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0).getString("IID", "");
        int jobId = PlayerActor.getInstance2().getJobId();
        PrintWriter output = new PrintWriter(new FileOutputStream(reportFile, false));
        StringBuilder traceLine = new StringBuilder();
        StackTraceElement[] trace = e.getStackTrace();
        int length = trace.length;
        output.println("############################################################################");
        output.println("-------------------------------------------");
        output.println("VENDOR:" + installId);
        output.println("AVATAR:" + jobId);
        output.println("GAMETIME:" + FrameTimer.getTotalElapsedMs());
        output.println("SCENEFRAME:" + SceneManager.getInstance().getSceneState());
        output.println("MODEL:" + Build.MODEL);
        Locale current = Locale.getDefault();
        if (current != null) {
            output.println("COUNT:" + current.getCountry());
            output.println("LANG:" + current.getLanguage());
        }
        output.println("SCOUNT:" + ISFramework.getSimCountryIso());
        output.println("VERSION:" + ISFramework.getAppVersion());
        output.println(distributionName());
        output.println("-------------------------------------------");
        output.println(e.getClass().getName());
        output.println(e);
        for (int i = 0; i < length; i++) {
            traceLine.setLength(0);
            traceLine.append(trace[i].getClassName());
            traceLine.append("#");
            traceLine.append(trace[i].getMethodName());
            traceLine.append(":");
            traceLine.append(trace[i].getLineNumber());
            output.println(traceLine.toString());
        }
        try {
            // A failure to fetch the native log is written into the report instead of aborting it;
            // an empty log adds no line.
            String log = NativeConnection.getNativeLog();
            if (log.length() > 0) {
                output.println(log);
            }
        } catch (Exception ex) {
            output.println("error getting log: " + ex);
        }
        Calendar current2 = Calendar.getInstance();
        output.println(current2.get(1) + "y" + (current2.get(2) + 1) + "m" + current2.get(5) + "d" + current2.get(11) + "h" + current2.get(12) + "m" + current2.get(13) + "s");
        output.println(" apk Exit");
        output.println("-----JNISIGNAL-----");
        output.close();
        // Nothing is uploaded here: the report stays at reportPath until a later sendReport call,
        // and System.exit(0) ends the process right after the activity is finished.
        ISFramework.getActivity().finish();
        System.exit(0);
    }

    private static String distributionName() {
        // Maps ReportConfig's distribution code to a label; since getDistributionCode() returns 1,
        // every report carries DISTRIBUTION:GOOGLE, and an unlisted code prints DISTRIBUTION:???.
        switch (ReportConfig.getDistributionCode()) {
            case 0:
                return "DISTRIBUTION:VENDOR";
            case 1:
                return "DISTRIBUTION:GOOGLE";
            case 2:
                return "DISTRIBUTION:AMAZON";
            case 3:
                return "DISTRIBUTION:LGUPLUS";
            case 4:
                return "DISTRIBUTION:TSTORE";
            case 5:
                return "DISTRIBUTION:QME";
            default:
                return "DISTRIBUTION:???";
        }
    }

    /**
     * Writes caller-supplied text in place of an exception and never uploads. report must not be
     * null because its length is read; an empty one leaves only the header, the timestamp and the
     * WriteReport trailer.
     */
    public static void writeReport(String report) {
        int jobId;
        String installId = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0).getString("IID", "");
        // With no PlayerActor instance, the AVATAR line uses job id 0.
        if (PlayerActor.getInstance2() != null) {
            jobId = PlayerActor.getInstance2().getJobId();
        } else {
            jobId = 0;
        }
        try {
            PrintWriter output = new PrintWriter(new FileOutputStream(reportFile, false));
            output.println("############################################################################");
            output.println("-------------------------------------------");
            output.println("VENDOR:" + installId);
            output.println("AVATAR:" + jobId);
            output.println("GAMETIME:" + FrameTimer.getTotalElapsedMs());
            output.println("SCENEFRAME:" + SceneManager.getInstance().getSceneState());
            output.println("MODEL:" + Build.MODEL);
            Locale current = Locale.getDefault();
            if (current != null) {
                output.println("COUNT:" + current.getCountry());
                output.println("LANG:" + current.getLanguage());
            }
            output.println("SCOUNT:" + ISFramework.getSimCountryIso());
            output.println("VERSION:" + ISFramework.getAppVersion());
            output.println(distributionName());
            output.println("-------------------------------------------");
            if (report.length() != 0) {
                output.println(report);
            }
            Calendar current2 = Calendar.getInstance();
            output.println(current2.get(1) + "y" + (current2.get(2) + 1) + "m" + current2.get(5) + "d" + current2.get(11) + "h" + current2.get(12) + "m" + current2.get(13) + "s");
            output.println("WriteReport");
            output.println("-----JNISIGNAL-----");
            output.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the report file to the report endpoint as a form body: a single log= field holding the
     * file's lines, each ending in a newline. A missing file makes this a no-op, and any exception
     * is only logged, so the file stays for the next attempt.
     */
    public static void sendReport() {
        boolean insertedAccountId = false;
        String serverUrl = "http://reports.example:29358/api/";
        String serverPage = "log_en.php";
        uploading = false;
        try {
            File logFile = new File(ReportConfig.reportPath);
            if (logFile.exists()) {
                URL url = new URL(serverUrl + serverPage);
                URLConnection urlConnection = url.openConnection();
                urlConnection.setDoOutput(true);
                OutputStreamWriter os = new OutputStreamWriter(urlConnection.getOutputStream());
                BufferedWriter writer = new BufferedWriter(os);
                writer.write("log=");
                FileReader fileReader = new FileReader(ReportConfig.reportPath);
                BufferedReader reader = new BufferedReader(fileReader);
                // The account id is read from the IRUNA_ALPHA preferences key AID and is empty
                // when absent.
                String accountId = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0).getString("AID", "");
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    // The account id goes in once, just before the first report header line.
                    if (!insertedAccountId && line.contains("VENDOR:")) {
                        writer.write("AccountID:" + accountId + "\n");
                        insertedAccountId = true;
                    }
                    writer.write(line + "\n");
                }
                reader.close();
                fileReader.close();
                writer.close();
                os.close();
                // Opening the response stream completes the request, though the body is never
                // read; the file is deleted only after that, so a failed send keeps the report.
                InputStreamReader isr = new InputStreamReader(urlConnection.getInputStream());
                new BufferedReader(isr).close();
                isr.close();
                logFile.delete();
            }
        } catch (Exception e) {
            Log.e("ERROR", "ISUncaught " + e);
        }
    }

    /**
     * Reports any uncaught throwable and ends the process through exitWithReport; if the report
     * file cannot be opened, it only prints the stack trace and returns.
     */
    public void uncaughtException(Thread thread, Throwable e) {
        try {
            exitWithReport(e);
        } catch (FileNotFoundException e2) {
            e2.printStackTrace();
        }
    }
}
