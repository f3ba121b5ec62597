/*
 * Checks the number lists that FileSizeTable parses from comma-separated settings. Single numbers
 * and inclusive "a-b" ranges go into static lists that isFixedMap and isFadeMap query, and the two
 * lists are kept apart.
 */
package app.config2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The field lists of setting.txt ("fixHmapBoxArea=100-105,200") that MobCache asks about. */
@RunWith(RobolectricTestRunner.class)
public class FileSizeTableRangesTest {
    @Test
    public void aListedFieldOrRangeHoldsItsEndsAndABadItemIsSkipped() {
        // "x-1" does not parse, yet 200 after it still lands, so a bad item is skipped rather than
        // ending the parse.
        FileSizeTable.addHmapBoxRanges("100-105,x-1,200");
        assertTrue(FileSizeTable.isFixedMap(100));
        assertTrue(FileSizeTable.isFixedMap(105));
        assertTrue(FileSizeTable.isFixedMap(200));
        assertFalse(FileSizeTable.isFixedMap(106));
        assertFalse(FileSizeTable.isFixedMap(199));
    }

    @Test
    public void theFadeListIsItsOwn() {
        FileSizeTable.addHmapRanges("300-310");
        assertTrue(FileSizeTable.isFadeMap(310));
        assertFalse(FileSizeTable.isFixedMap(310));
    }
}
