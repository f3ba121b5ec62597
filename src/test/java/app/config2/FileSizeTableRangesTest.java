/*
 * Checks the parsing of setting.txt's id lists through FileSizeTable's static queries. Two tests
 * feed list strings to the adders directly. The third writes a real setting.zip into a temporary
 * folder, points NativeUnzip's root at it and runs the full loadSettings.
 */
package app.config2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galnenia.iruna_alpha.Native.NativeUnzip;

import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The field lists of setting.txt ("fixHmapBoxArea=100-105,200") that MobCache asks about. */
@RunWith(RobolectricTestRunner.class)
public class FileSizeTableRangesTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void aListedFieldOrRangeHoldsItsEndsAndABadItemIsSkipped() {
        // The middle item "x-1" has no numeric start; the test expects it to be dropped while the
        // items on either side still load.
        FileSizeTable.addHmapBoxRanges("100-105,x-1,200");
        assertTrue(FileSizeTable.isFixedMap(100));
        assertTrue(FileSizeTable.isFixedMap(105));
        assertTrue(FileSizeTable.isFixedMap(200));
        // Both ends of a range count, but nothing past them: 106 is just above 105, and 199 is
        // just below the single id 200.
        assertFalse(FileSizeTable.isFixedMap(106));
        assertFalse(FileSizeTable.isFixedMap(199));
    }

    @Test
    public void theFadeListIsItsOwn() {
        FileSizeTable.addHmapRanges("300-310");
        assertTrue(FileSizeTable.isFadeMap(310));
        // Adding 310 to the fade list must not make it a fixed map.
        assertFalse(FileSizeTable.isFixedMap(310));
    }

    /**
     * setting.txt's release lists: an open id past the area cap loads, a closed range's id does not.
     * The guild storage key, which holds the guild skill key, sets its own switch.
     */
    @Test
    public void theReleaseOpenAndCloseListsDecideAnArea() throws Exception {
        // Try-with-resources closes the ZipOutputStream, which writes the archive's central
        // directory before loadSettings reads the file.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(dir.newFile("setting.zip")))) {
            zip.putNextEntry(new ZipEntry("setting.txt"));
            String n = System.lineSeparator();
            zip.write(("ReleaseAreaCap=5200" + n + "ReleaseOpenAreaExceptional=6000" + n
                    + "ReleaseCloseAreaExceptional=150-160" + n + "isUseGuildSkillGuildStorage=1" + n).getBytes());
        }
        NativeUnzip.setRootPath(dir.getRoot().getPath());
        FileSizeTable.loadSettings();
        // 6000 is above ReleaseAreaCap 5200 but listed as open. 155 lies inside the closed range
        // 150-160.
        assertTrue(FileSizeTable.isAllowedItem(6000));
        assertFalse(FileSizeTable.isAllowedItem(155));
        assertEquals(1, app.config.GameConfig.guildSkillMode);
    }
}
