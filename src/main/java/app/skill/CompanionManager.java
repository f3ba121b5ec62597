/*
 * Keeps one shared instance created when the class loads. Its init and update bodies are empty, so
 * the per-frame update costs only a call and no state is carried from one frame to the next.
 */
package app.skill;

/**
 * The companion that goes with the player on the field; the game scene starts it with the field
 * and updates it each frame while companions are on. The companion's model is the mascot's
 * (PlayerActor.updateCompanion drives MascotManager); nothing more is handed to this one.
 */
public class CompanionManager {
    private static final CompanionManager instance = new CompanionManager();

    private CompanionManager() {
    }

    public static CompanionManager getInstance() {
        return instance;
    }

    public void init() {
    }

    public void update() {
    }
}
