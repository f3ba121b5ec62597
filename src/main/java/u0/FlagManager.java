/*
 * Eagerly created singleton. setFlags keeps the caller's array by reference; before the first list
 * arrives, the array is empty.
 */
package u0;

/**
 * The flags that the server announces for this session (its flag list), replaced as a whole by
 * each new list.
 */
public class FlagManager {
    private static final FlagManager instance = new FlagManager();

    private int[] flags = new int[0];

    public static FlagManager getInstance() {
        return instance;
    }

    public void setFlags(int[] flags) {
        this.flags = flags;
    }
}
