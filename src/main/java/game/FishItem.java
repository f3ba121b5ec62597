/*
 * Mutable fish record with public fields. name and description start as empty strings rather than
 * null, and the numbers start at 0.
 */
package game;

/**
 * One fish of the fish master data, as NativeConnection.getFishItem reads it from the native
 * database.
 */
public class FishItem {
    public int id;
    public String name = "";
    public int type;
    public int price;
    public int rarity;
    public int minSize;
    public int maxSize;
    public String description = "";
}
