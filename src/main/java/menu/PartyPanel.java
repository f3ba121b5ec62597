/*
 * Eagerly created singleton holding one active flag, which is false until setActive changes it.
 */
package menu;

/**
 * The party panel beside the field: it is switched on once the player is in a party with
 * members.
 */
public class PartyPanel {
    private static final PartyPanel instance = new PartyPanel();

    private boolean active;

    public static PartyPanel getInstance() {
        return instance;
    }

    /**
     * Setting the same value again changes nothing.
     */
    public void setActive(boolean active) {
        this.active = active;
    }
}
