/*
 * Eagerly created singleton holding one short state, which is 0 until setState changes it. Any
 * short value is accepted.
 */
package seed;

/**
 * The state of the island's seed exchange: 1 once the chosen seeds were sent to the server.
 */
public class SeedManager {
    private static final SeedManager instance = new SeedManager();

    private short state;

    public static SeedManager getInstance() {
        return instance;
    }

    public void setState(short state) {
        this.state = state;
    }
}
