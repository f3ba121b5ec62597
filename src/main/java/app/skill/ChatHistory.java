/*
 * Forwards every instance request to UnitManager.getInstance, so this class and UnitManager always
 * hand out the same object.
 */
package app.skill;

/**
 * The fish box (its capacity and its record entries) under the name the game scene resets it
 * by; the box stands in UnitManager.
 */
public class ChatHistory {
    private ChatHistory() {
    }

    public static UnitManager getInstance() {
        return UnitManager.getInstance();
    }
}
