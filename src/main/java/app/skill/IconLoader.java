/*
 * Forwards instance requests to IconCache, so this class and IconCache hand out the same object.
 */
package app.skill;

/**
 * The icon set under the name the game scene uses; the icons themselves stand in IconCache.
 */
public class IconLoader {
    private IconLoader() {
    }

    public static IconCache getInstance() {
        return IconCache.getInstance();
    }
}
