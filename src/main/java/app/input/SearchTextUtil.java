/*
 * getFlags scans a word once, setting one bit for each script it meets and one for the mark.
 * getVariants turns those bits into the set of spellings to search, moving letters between code
 * ranges with TextInput.convertCharRange.
 */
package app.input;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * What an item search word holds and the spellings it is searched under: item names may write
 * the same word in hiragana or katakana, in half- or full-width letters, in upper or lower case.
 */
public class SearchTextUtil {
	/** The sign that a player types for the triangle that item names hold ("▲"). */
	public static final String markSymbol = "△";

	public static final int HAS_LATIN = 1;
	public static final int HAS_FULLWIDTH_LATIN = 2;
	public static final int HAS_HIRAGANA = 4;
	public static final int HAS_KATAKANA = 8;
	public static final int HAS_MARK = 2048;

	public static int getFlags(String text) {
		int flags = 0;
		if (text == null) return flags;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Each character sets at most one bit; digits, kanji and half-width katakana set none,
			// so "Aあ1" gives 1|4 = 5 and null gives 0.
			if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')) flags |= HAS_LATIN;
			else if ((c >= '\uff21' && c <= '\uff3a') || (c >= '\uff41' && c <= '\uff5a')) flags |= HAS_FULLWIDTH_LATIN;
			else if (c >= '\u3041' && c <= '\u3096') flags |= HAS_HIRAGANA;
			else if (c >= '\u30a1' && c <= '\u30f6') flags |= HAS_KATAKANA;
		}
		// The mark bit is checked on the whole string, apart from the script bits, and getVariants
		// never reads it.
		if (text.indexOf(markSymbol) >= 0) flags |= HAS_MARK;
		return flags;
	}

	/**
	 * The word and its other spellings, the word first.
	 */
	public static Set getVariants(String word, int flags) {
		// LinkedHashSet drops duplicate spellings and keeps the order they were added in, the word
		// first.
		Set variants = new LinkedHashSet();
		variants.add(word);
		if ((flags & (HAS_LATIN | HAS_FULLWIDTH_LATIN)) != 0) {
			// First everything becomes ASCII letters, then full-width; for "Ab" the set gets "Ab",
			// "AB", "ab", "Ａｂ" and "ＡＢ".
			String half = TextInput.convertCharRange(word, 'A', '\uff21', '\uff3a');
			half = TextInput.convertCharRange(half, 'a', '\uff41', '\uff5a');
			variants.add(half);
			variants.add(half.toUpperCase());
			variants.add(half.toLowerCase());
			String full = TextInput.convertCharRange(half, '\uff21', 'A', 'Z');
			full = TextInput.convertCharRange(full, '\uff41', 'a', 'z');
			variants.add(full);
			variants.add(TextInput.convertCharRange(half.toUpperCase(), '\uff21', 'A', 'Z'));
		}
		// Hiragana becomes katakana and katakana hiragana, each from the original word; the two
		// blocks sit 0x60 apart, so "あ" becomes "ア".
		if ((flags & HAS_HIRAGANA) != 0) variants.add(TextInput.convertCharRange(word, '\u30a1', '\u3041', '\u3096'));
		if ((flags & HAS_KATAKANA) != 0) variants.add(TextInput.convertCharRange(word, '\u3041', '\u30a1', '\u30f6'));
		return variants;
	}
}
