// Stand-in for the native unzip library behind NativeUnzip: it reads the zip files under the root
// path (setRootPath, or the one that NativeConnection.setRootPath gives, see ResourceAnswers) with
// java.util.zip. A zip's version is its zip comment; app.zip's version.dat lists, as "name=version"
// lines, the versions the resource server has, and "app=VERSION" the oldest app version that it
// takes. The zips come from the resource server (ResourceAnswers serves the download).
package standin;

import com.galnenia.iruna_alpha.Native.NativeUnzip;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeUnzip.class)
public class ShadowNativeUnzip {
    static volatile String root;

    static File file(String path) {
        return new File(root == null ? app.config.ReportConfig.reportDir : root, path);
    }

    private static byte[] entry(String zip, String name) {
        File file = file(zip);
        if (!file.isFile()) return null;
        try (ZipFile zipFile = new ZipFile(file)) {
            ZipEntry entry = zipFile.getEntry(name);
            return entry == null ? null : zipFile.getInputStream(entry).readAllBytes();
        } catch (IOException e) {
            return null;
        }
    }

    private static String version(String zip) {
        File file = file(zip);
        if (!file.isFile()) return null;
        try (ZipFile zipFile = new ZipFile(file)) {
            return zipFile.getComment() == null ? "" : zipFile.getComment();
        } catch (IOException e) {
            return null;
        }
    }

    /** app.zip's version.dat as name to version, empty when app.zip is not there. */
    private static Map<String, String> serverVersions() {
        Map<String, String> versions = new LinkedHashMap<>();
        byte[] list = entry("app.zip", "version.dat");
        if (list == null) return versions;
        for (String line : new String(list, StandardCharsets.UTF_8).split("\r?\n")) {
            String[] pair = line.split("=", 2);
            if (pair.length == 2) versions.put(pair[0].trim(), pair[1].trim());
        }
        return versions;
    }

    @Implementation
    protected static void setRootPath(String path) {
        root = path;
    }

    /** 0 when the app is at least the version app.zip asks for, 1 when older, 2 when unknown. */
    @Implementation
    protected static int checkAppVersionWithName(String packageName, String appVersion) {
        String oldest = serverVersions().get("app");
        if (oldest == null || appVersion == null || appVersion.isEmpty()) return 2;
        String[] have = appVersion.split("\\."), want = oldest.split("\\.");
        for (int i = 0; i < Math.max(have.length, want.length); i++) {
            int a = i < have.length ? Integer.parseInt(have[i].replaceAll("\\D", "0")) : 0;
            int b = i < want.length ? Integer.parseInt(want[i].replaceAll("\\D", "0")) : 0;
            if (a != b) return a > b ? 0 : 1;
        }
        return 0;
    }

    /** Each name whose local zip is missing or older than the server's; null for the others. */
    @Implementation
    protected static String[] checkZipVersion(String[] zips, int mode) {
        Map<String, String> versions = serverVersions();
        String[] outdated = new String[zips.length];
        for (int i = 0; i < zips.length; i++) {
            String wanted = zips[i] == null ? null : versions.get(zips[i]);
            if (wanted != null && !wanted.equals(version(zips[i]))) outdated[i] = zips[i];
        }
        return outdated;
    }

    /** The entry's bytes; empty when the zip or the entry is not there, as the callers test it. */
    @Implementation
    protected static byte[] getZipedFile(String zip, String name) {
        byte[] data = entry(zip, name);
        return data == null ? new byte[0] : data;
    }

    /** The entry names: a count, then each name as NativeConnection.readString reads it. */
    @Implementation
    protected static byte[] getZipFilesName(String zip) {
        File file = file(zip);
        if (!file.isFile()) return null;
        List<String> names = new ArrayList<>();
        try (ZipFile zipFile = new ZipFile(file)) {
            for (ZipEntry entry : Collections.list(zipFile.entries())) names.add(entry.getName());
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(names.size());
            for (String name : names) {
                byte[] text = name.getBytes(StandardCharsets.UTF_8);
                out.writeInt(text.length);
                out.write(text);
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    /** The text of the zip's entry named key, such as DATA_RANGE. */
    @Implementation
    protected static String getAppData(String zip, String key) {
        byte[] data = entry(zip, key);
        return data == null ? null : new String(data, StandardCharsets.UTF_8).trim();
    }

    @Implementation
    protected static boolean checkZipedFile(String zip, String name) {
        return entry(zip, name) != null;
    }

    @Implementation
    protected static boolean exists(String path) {
        return file(path).exists();
    }
}
