/*
 * An eagerly built singleton whose load() has an empty body, so calling it changes nothing and the
 * class keeps no state.
 */
package app.skill;

/**
 * The player's achievements, loaded when the field starts while GameConfig.achievementEnabled is
 * on. Nothing in this build hands it data.
 */
public class AchievementManager {
    private static final AchievementManager instance = new AchievementManager();

    private AchievementManager() {
    }

    public static AchievementManager getInstance() {
        return instance;
    }

    public void load() {
    }
}
