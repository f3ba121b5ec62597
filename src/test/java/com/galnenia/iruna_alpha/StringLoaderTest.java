/*
 * Feeds XML text to StringLoader.parse and checks which entries it keeps, then checks that
 * ISFramework splits a loaded string at its @@ marks.
 */
package com.galnenia.iruna_alpha;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringLoaderTest {
    private static HashMap parse(String xml) throws IOException {
        return StringLoader.getInstance().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
    }

    @Test
    public void keepsNamedStringElementsWithTextOnly() throws IOException {
        // Only string elements that have a name attribute and non-empty text survive. Empty,
        // nameless and item entries are dropped, and entities such as &amp; are decoded.
        HashMap strings = parse("<?xml version=\"1.0\" encoding=\"utf-8\"?><resources>"
                + "<string name=\"title\">Tom &amp; Jerry</string>"
                + "<string name=\"empty\"></string>"
                + "<string>no name</string>"
                + "<item name=\"other\">not a string</item>"
                + "<string name=\"lines\">one@@two</string>"
                + "</resources>");
        Map expected = new HashMap();
        expected.put("title", "Tom & Jerry");
        // The @@ stays in the parsed value; splitting happens only in getStringArray.
        expected.put("lines", "one@@two");
        assertEquals(expected, strings);
    }

    @Test
    public void aLoadedStringSplitsIntoLinesAtTheMarks() throws IOException {
        // This input has no XML prolog, so parse must work without one.
        ISFramework.setStrings(parse("<resources><string name=\"lines\">one@@two</string></resources>"));
        assertArrayEquals(new String[] {"one", "two"}, ISFramework.getStringArray("lines"));
    }
}
