package app.island;

import com.galnenia.iruna_alpha.Native.NativeConnection;

import app.player.PlayerActor;
import terrain.HeightField;

/**
 * The player's session on an island: which island is open, the height field of its ground and
 * where the player stands on it.
 */
public class PlayerSession {
    private static PlayerSession instance = new PlayerSession();

    public static PlayerSession getInstance() {
        return instance;
    }

    /** Ground of the island that is shown. */
    public HeightField getHeightField() {
        return IslandManager.getInstance().getPrimaryImage();
    }

    /** 1-based number of the island slot that is open; its save file is number - 1. */
    public int getIslandNumber() {
        return IslandManager.getInstance().getTargetIndex();
    }

    /** Kind of island session (own island or visit); a local save only fits the same kind. */
    public int getSaveType() {
        return NativeConnection.getIslandMode();
    }

    public int getMapId() {
        return PlayerActor.getInstance2().getMapId();
    }

    public float getPlayerX() {
        return PlayerActor.getInstance2().getPosition().x;
    }

    public float getPlayerZ() {
        return PlayerActor.getInstance2().getPosition().z;
    }
}
