/*
 * Lazily created singleton that passes each text to ISFramework.getString. The mail id plays no
 * part in the lookup.
 */
package game;

import com.galnenia.iruna_alpha.ISFramework;

/**
 * Puts a text that the server sends as a key of the game's string table (the sender of a system
 * mail) into the player's language. A text the table has no entry for stays as it came.
 */
public class TextLocalizer {
	private static TextLocalizer instance = null;

	private TextLocalizer() {

	}

	public static TextLocalizer getInstance() {
		if (instance == null) {
			instance = new TextLocalizer();
		}
		return instance;
	}

	/**
	 * id is the mail the text belongs to; the text alone picks the entry.
	 */
	public String convert(String text, int id) {
		// Two mails with the same sender key therefore always get the same converted text.
		return ISFramework.getString(text);
	}
}
