/*
 * Drives TitleScene's resource check in order against HttpStandIn. The server is started, the
 * activity built, and the resource URLs and login settings loaded. Then the version is checked,
 * the outdated archives listed and sized, downloaded, and the courses fetched. FileSizeTable and
 * NativeConnection keep static state between these calls, so the root path is set before the
 * version check and the outdated list is read once before and once after the download.
 */
package app.scene;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.config.ResourcePaths;
import app.config2.FileSizeTable;

import com.galnenia.iruna_alpha.Authenticate;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import standin.HttpStandIn;

/**
 * TitleScene's resource check against the resource server stand-in: the login server settings,
 * the app version, the outdated zips and their sizes, the download; and the course check, which
 * finds no course bought.
 */
@RunWith(standin.PhoneRunner.class)
public class ResourceCheckTest {
    @After
    public void stopServer() {
        // Runs even after a failed assertion, so the server started inside the test never stays up
        // into the next one.
        HttpStandIn.stop();
    }

    @Test
    public void theResourceCheckDownloadsWhatIsOutdatedAndTheAccountPlaysFree() {
        HttpStandIn.start();
        Robolectric.buildActivity(ISFramework.class).setup();
        FileSizeTable.loadResourceUrls();
        NativeConnection.setRootPath(ResourcePaths.reportDir, FileSizeTable.buildFolder2D());
        new java.io.File(ResourcePaths.reportDir, "ngword.zip").delete(); // as a phone that never downloaded it
        assertTrue(FileSizeTable.loadLoginServerSettings());
        assertEquals("127.0.0.1", FileSizeTable.getLoginServerIp());

        NativeConnection.checkResourceVersion();
        assertEquals(0, ISFramework.checkAppVersion());
        String[] outdated = FileSizeTable.loadAllArchiveEntries();
        assertTrue(Arrays.asList(outdated).contains("ngword.zip"));
        // The 200 is the sum FileSizeTable holds for every listed name, not for ngword.zip alone.
        assertEquals(200, FileSizeTable.getInstance().sumValues(outdated));

        NativeConnection.downloadFiles(outdated, true);
        assertEquals(0, NativeConnection.checkHttpState());
        // After the download the list keeps its length but holds only nulls, so every outdated
        // entry counts as cleared.
        assertArrayEquals(new String[outdated.length], FileSizeTable.loadAllArchiveEntries());

        assertEquals(110000, Authenticate.fetchCourses("me@mail.example", "token"));
    }
}
