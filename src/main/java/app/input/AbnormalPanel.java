/*
 * classify keeps only the four script bits of getFlags and drops HAS_MARK, and expand adds every
 * spelling that getVariants returns, the word itself included, to out.
 */
package app.input;

import java.util.List;

/**
 * The spelling variants of the NG and safe words (SearchTextUtil), in the form ProfanityFilter
 * reads them: classify gives the word's kinds of letters, 0 when it has no other spelling, and
 * expand puts every spelling of the word in the list.
 */
public class AbnormalPanel extends SearchTextUtil {
	public static short classify(String word) {
		// For example, "abc" gives 1, "あア" gives 12, and "△剣" gives 0.
		return (short) (getFlags(word) & (HAS_LATIN | HAS_FULLWIDTH_LATIN | HAS_HIRAGANA | HAS_KATAKANA));
	}

	public static void expand(short flags, List out, String word) {
		out.addAll(getVariants(word, flags));
	}
}
