/*
 * Lazily created singleton for session state. getInstance calls prepare first, so it never returns
 * null.
 */
package world;

/**
 * The game world's session state: the logout time that the server announces.
 */
public class World {
    private static World instance;

    // Seconds until the server logs the character out, as last announced.
    private int logoutTime;

    private World() {
    }

    // Makes the instance ready before the first announcement is stored.
    public static void prepare() {
        // Later calls keep the existing instance, so prepare may be called any number of times.
        if (instance == null) {
            instance = new World();
        }
    }

    public static World getInstance() {
        prepare();
        return instance;
    }

    /**
     * A later announcement overwrites the earlier one.
     */
    public void setLogoutTime(int seconds) {
        this.logoutTime = seconds;
    }
}
