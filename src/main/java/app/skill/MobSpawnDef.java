/*
 * Holds its data in public fields with no behaviour; scale is the only fractional value, and every
 * other field is an int.
 */
package app.skill;

/**
 * A monster kind's definition from the native monster table, as MobCache reads it when it first
 * spawns a monster of that kind. The name may carry a "#" suffix, which MobCache drops.
 */
public class MobSpawnDef {
    public String name;
    public int strength;
    public int maxHp;
    public int size;
    public int modelId;
    public int moveSpeed;
    public int element;
    public float scale;
}
