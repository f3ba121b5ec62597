package app.skill;

import geometry.Vector3;

import java.util.HashMap;

/**
 * Battle-wide state shared by the skill handlers, the player and the screens. It keeps the
 * placement (position and facing) that a character had before a skill moved it, so the placement
 * can be put back when the character lands, and the level chosen in the settings.
 */
public class BattleState {
    private static BattleState instance = new BattleState();

    private final HashMap savedPositions = new HashMap();
    private final HashMap savedRotations = new HashMap();
    private int level;

    public static BattleState getInstance() {
        return instance;
    }

    /**
     * Stores a character's position and facing; a later call for the same id replaces them.
     */
    public void putEffectPair(int charId, Vector3 position, Vector3 rotation) {
        synchronized (this.savedPositions) {
            this.savedPositions.put(charId, position);
            this.savedRotations.put(charId, rotation);
        }
    }

    /**
     * Null when nothing is stored for the id.
     */
    public Vector3 getSavedPosition(int charId) {
        synchronized (this.savedPositions) {
            return (Vector3) this.savedPositions.get(charId);
        }
    }

    public Vector3 getSavedRotation(int charId) {
        synchronized (this.savedPositions) {
            return (Vector3) this.savedRotations.get(charId);
        }
    }

    public void clearSavedPosition(int charId) {
        synchronized (this.savedPositions) {
            this.savedPositions.remove(charId);
            this.savedRotations.remove(charId);
        }
    }

    // FieldCharacter reads the same stored pair under these names.
    public Vector3 getFirstCard(int charId) {
        return getSavedPosition(charId);
    }

    public Vector3 getSecondCard(int charId) {
        return getSavedRotation(charId);
    }

    public void removeSlot(int charId) {
        clearSavedPosition(charId);
    }

    public int getLevel() {
        return this.level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
