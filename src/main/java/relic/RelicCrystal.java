/*
 * A RelicInfo subclass whose constructor forwards all seven arguments to RelicInfo in the same
 * order. It adds no state or behaviour of its own.
 */
package relic;

import app.relic.RelicInfo;

/**
 * The name NativeConnection reads the relic crystal master by (id, name, description, script,
 * rarity, stock, price): one RelicInfo entry of RelicManager's list.
 */
public class RelicCrystal extends RelicInfo {
    public RelicCrystal(int itemId, String name, String description, String summary, int rarity, int stock, int price) {
        super(itemId, name, description, summary, rarity, stock, price);
    }
}
