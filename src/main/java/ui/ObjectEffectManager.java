/*
 * Singleton registry of hyper-mode models, kept in a SparseArray by effect id. attach loads a
 * model, binds it to the actor's position and replaces any earlier model under that id, releasing
 * the old one. playAnimation then starts its frames, and find hands the entry out. isLastCreated
 * reports only the outcome of the latest attach.
 */
package ui;

import android.util.SparseArray;

import app.player.D4DAnimation;
import game.battle.BattleCharacter;

/**
 * The extra models that a monster's hyper mode puts on it ("objEX", "setObjectMob"): each is a
 * model file from an archive, kept under an effect id and bound to the actor's position.
 */
public class ObjectEffectManager {
    /**
     * An inner class, so each entry belongs to the manager instance; the owning actor is kept
     * alongside the model.
     */
    public class Entry {
        private final int id;
        private final BattleCharacter owner;
        private final D4DAnimation model;
        private boolean loop;

        Entry(int id, BattleCharacter owner, D4DAnimation model) {
            this.id = id;
            this.owner = owner;
            this.model = model;
        }

        public D4DAnimation getModel() {
            return this.model;
        }
    }

    private static final ObjectEffectManager instance = new ObjectEffectManager();

    private final SparseArray<Entry> entries = new SparseArray<>();
    private boolean lastCreated;

    public static ObjectEffectManager getInstance() {
        return instance;
    }

    /**
     * Loads the model and keeps it under id, in place of any model that id held. The native
     * loader gives 0 when the file could not be loaded; then nothing is kept and isLastCreated
     * is false.
     */
    public void attach(String archive, String file, BattleCharacter actor, int id) {
        D4DAnimation model = new D4DAnimation();
        // The load runs before the old entry is touched, so a failed load leaves any earlier model
        // under id in place.
        this.lastCreated = model.loadFromZip(archive, file) != 0;
        if (!this.lastCreated) {
            return;
        }
        model.bindPositionTo(actor.getPosition());
        Entry old = this.entries.get(id);
        if (old != null) {
            // The old model is released before its entry is replaced.
            old.model.release();
        }
        this.entries.put(id, new Entry(id, actor, model));
    }

    public Entry find(int id) {
        return this.entries.get(id);
    }

    public boolean isLastCreated() {
        return this.lastCreated;
    }

    // Starts the model's animation at the given frame; a loop flag of 1 keeps it repeating.
    public void playAnimation(int id, int animId, int loop) {
        Entry entry = this.entries.get(id);
        // An unknown id does nothing.
        if (entry == null) {
            return;
        }
        // Only exactly 1 loops; 0, 2 or any other value plays once.
        entry.loop = loop == 1;
        // A looping model repeats from animId; a one-shot model gets a loop start of 0.
        entry.model.setLoopStart(entry.loop ? animId : 0);
        entry.model.resetFrame();
        // Example: playAnimation(5, 30, 1) sets the loop start to 30, resets the frame and then
        // jumps to frame 30.
        entry.model.setFrame(animId);
    }
}
