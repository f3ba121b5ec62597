/*
 * Checks TextInput's static text helpers and SearchTextUtil's spelling variants on fixed strings,
 * with no Android runtime.
 */
package app.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Set;
import java.util.regex.Pattern;

import org.junit.Test;

public class TextInputTest {
    @Test
    public void chatTurnsLineBreaksIntoSpacesAndNamesDropThemAndTrim() {
        // Mode 1 turns each of \n, \t and \r into a space and keeps the ends. Mode 0 drops line
        // breaks and trims, ideographic spaces included. null gives "".
        assertEquals(" a b  ", TextInput.normalize(" a\nb\t\r", 1));
        assertEquals("Guild Name", TextInput.normalize("\u3000 Guild\n Name \u3000", 0));
        assertEquals("", TextInput.normalize(null, 0));
    }

    @Test
    public void fourByteCharactersAreReplacedOrDropped() {
        String text = "a\uD83D\uDE00b\u3042";
        // The surrogate pair is one supplementary character, four bytes in UTF-8, and byte 32
        // replaces it as a space. U+3042, at three bytes, stays.
        assertEquals("a b\u3042", TextInput.replaceFourByteChars(text, (byte) 32));
        assertEquals("ab\u3042", TextInput.filterInput(text, null));
    }

    @Test
    public void anEscapedWordMatchesOnlyItself() {
        Pattern pattern = Pattern.compile(TextInput.escapeRegex("a.b(c)*"));
        assertTrue(pattern.matcher("xa.b(c)*y").find());
        assertFalse(pattern.matcher("axb(c)").find());
    }

    @Test
    public void aSearchWordIsLookedUpInItsOtherSpellings() {
        // Hiragana yields its katakana spelling, and Latin yields upper-case and full-width forms.
        Set kana = SearchTextUtil.getVariants("\u3042\u3044", SearchTextUtil.getFlags("\u3042\u3044"));
        assertTrue(kana.contains("\u30a2\u30a4"));
        Set latin = SearchTextUtil.getVariants("Ab", SearchTextUtil.getFlags("Ab"));
        assertTrue(latin.contains("AB"));
        assertTrue(latin.contains("\uff21\uff42"));
        assertEquals(0, AbnormalPanel.classify("123"));
    }
}
