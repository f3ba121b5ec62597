// Stand-in: the native client's resource downloader (NativeConnection's setRootPath,
// checkResourceVersion, checkExternalFiles and their download state) and its AES key. It fetches
// the files from the resource server (HttpStandIn, at FileSizeTable.getHostUrl()) into the root
// path, where ShadowNativeUnzip reads them.
package standin;

import app.config2.FileSizeTable;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

final class ResourceAnswers {
    /** The state that checkHttpState answers: 0 done, 2 the last download failed. */
    private static volatile int httpState;
    private static volatile int fileCount, filesDone;

    private ResourceAnswers() {}

    /** The native client's AES key (world.txt "keys.aes"), 16 characters. */
    static String aesKey() {
        return World.value("keys.aes", "");
    }

    static void install() {
        NativeCalls.serve("NativeConnection.setRootPath", args -> {
            Listing.request("NativeConnection.setRootPath", args);
            ShadowNativeUnzip.root = (String) args[0];
            return null;
        });
        NativeCalls.serve("NativeConnection.checkResourceVersion", args -> {
            Listing.request("NativeConnection.checkResourceVersion", args);
            return download(new String[] {"app.zip", "setting.zip"});
        });
        NativeCalls.serve("NativeConnection.checkExternalFiles", args -> {
            Listing.request("NativeConnection.checkExternalFiles", args);
            return download((String[]) args[0]);
        });
        NativeCalls.serve("NativeConnection.checkHttpState", args -> httpState);
        NativeCalls.serve("NativeConnection.getDownloadFileNum", args -> fileCount);
        NativeCalls.serve("NativeConnection.getDownloadedFileNum", args -> filesDone);
        NativeCalls.serve("NativeConnection.getAESKey", args -> {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bytes);
                byte[] key = aesKey().getBytes(StandardCharsets.UTF_8);
                out.writeInt(key.length);
                out.write(key);
                return bytes.toByteArray();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** Fetches each named file (null names are up to date) into the root path; 0, or 2 on a failure. */
    private static int download(String[] names) {
        int count = 0;
        for (String name : names) if (name != null) count++;
        fileCount = count;
        filesDone = 0;
        httpState = 0;
        for (String name : names) {
            if (name == null) continue;
            File target = ShadowNativeUnzip.file(name);
            target.getParentFile().mkdirs();
            try (InputStream in = new URL(FileSizeTable.getHostUrl() + name).openStream()) {
                Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                filesDone++;
            } catch (IOException e) {
                Listing.event("download", name + " failed: " + e.getMessage());
                httpState = 2;
            }
        }
        return httpState;
    }
}
