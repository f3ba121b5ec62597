/*
 * Answers questions about the player's island session by passing them on to the island manager,
 * the native connection and the player actor, so callers read the island, the map and the position
 * from one place. findPathPoint follows a route stored in a byte grid one cell at a time and takes
 * each cell's ground height from the height field of the island that is shown.
 */
package app.island;

import com.galnenia.iruna_alpha.Native.NativeConnection;

import app.player.PlayerActor;
import geometry.Vector3;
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

    /**
     * True while the player is inside a house (the island's house, or a pet house); the island's
     * pets wait outside meanwhile.
     */
    public boolean isActive() {
        return game.island.IslandManager.getInstance().isHouseState() || app.pet.PetHouse.getInstance().isInHouse();
    }

    /**
     * Next cell of a route on a pass map (PetHouse.computePathMap): the route's cells count down
     * by one from the start toward the target, so the next point is the four-way neighbour that
     * holds one less than (x, z). Returns null at the end of the route.
     */
    public Vector3 findPathPoint(int x, int z, byte[][] passMap) {
        // Cells are read as unsigned bytes, so values up to 255 count down correctly; a cell that
        // holds 1 or 0 gives next <= 0 and ends the route.
        int next = (passMap[z][x] & 0xff) - 1;
        if (next <= 0) {
            return null;
        }
        // Neighbours are tried at z - 1, z + 1, x - 1 and x + 1, in that order, and the first that
        // holds next wins. For example, if (3, 4) holds 5 and (3, 3) holds 4, then (3, 3) is
        // returned.
        int[][] steps = { { 0, -1 }, { 0, 1 }, { -1, 0 }, { 1, 0 } };
        for (int[] step : steps) {
            int nx = x + step[0];
            int nz = z + step[1];
            // Rows may differ in length, so each row's own length bounds x; cells off the grid are
            // skipped.
            if (nz < 0 || nz >= passMap.length || nx < 0 || nx >= passMap[nz].length) {
                continue;
            }
            if ((passMap[nz][nx] & 0xff) == next) {
                return new Vector3(nx, getHeightField().getHeightAt(nx, nz), nz);
            }
        }
        return null;
    }
}
