package app.renbetra;

/**
 * The layer of the script state between the star and buff tables (SkillBuffData) and the panels
 * built on it; it adds the hook that runs when an event starts to play.
 */
public abstract class BoneNode extends SkillBuffData {

    /**
     * Called when a server event starts to play; NetworkScreen marks its request queue pending
     * here, so the answers gathered while the event runs are sent when it ends.
     */
    public void onPlayEvent() {
    }
}
