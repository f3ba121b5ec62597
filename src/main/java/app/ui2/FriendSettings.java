/*
 * Adds only settingKeys, the same array object as the inherited KEYS.
 */
package app.ui2;

// The saved settings as some screens name them; the store is SettingsManager's.
public class FriendSettings extends SettingsManager {
    public static final String[] settingKeys = KEYS;
}
