/*
 * Lazily created singleton that hands a chat sender name straight to ISFramework.getString for
 * translation.
 */
package game;

import com.galnenia.iruna_alpha.ISFramework;

/**
 * Resolves the sender name of a normal chat line that the server sends as a key of the game's
 * string table (a system or NPC speaker) into the player's language. A player's name has no entry
 * there and stays as it came.
 */
public class ChatNameResolver {
	private static ChatNameResolver instance = null;

	private ChatNameResolver() {

	}

	public static ChatNameResolver getInstance() {
		if (instance == null) {
			instance = new ChatNameResolver();
		}
		return instance;
	}

	/**
	 * channelType is the chat channel of the line; the name alone picks the entry.
	 */
	public String resolve(String name, int channelType) {
		// The lookup depends on the name alone, so the same key gives the same text on every
		// channel.
		return ISFramework.getString(name);
	}
}
