/*
 * Plain holder whose public fields callers set directly; only isFlagged derives a value, by
 * testing a single bit of flags.
 */
package app.skill;

/**
 * The part of an item's master data that the avatar and the island objects read: the item's
 * index and name, its category and flags, and the display slot and tier. ItemCategory carries the
 * rest.
 */
public class CreatureHolder {
    public int index;
    public String name;
    public int category;
    public int flags;
    public int slot;
    public int tier;

    /** Bit 0x1000000 marks an item drawn with its own display set. */
    public boolean isFlagged() {
        // Every other bit in flags is ignored: for example, 0x1000003 gives true and 0x0FFFFFF
        // gives false.
        return (this.flags & 0x1000000) != 0;
    }
}
