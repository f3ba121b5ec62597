/*
 * Holds one pattern's fixed numbers in public fields, plus a growing list of boxed int entries
 * appended through addEntry. clone() builds a new object through the full constructor and copies
 * the entries into that object's own Vector, so adding to one list never changes the other.
 */
package app.skill;

import java.util.Vector;

/**
 * One row of the extended attack table: the layout level, the mob group and kind it belongs to,
 * the marker scale (cost), timing and priority, and the layout values that follow them.
 */
public class AttackPattern implements Cloneable {
	public int level;
	public int minValue;
	public int maxValue;
	public byte kind;
	public int cost;
	public double maxTime;
	public int ratio;
	public int priority;
	/**
	 * A raw Vector of Integer, so readers must cast each element back to Integer.
	 */
	public Vector entries = new Vector();

	public AttackPattern() {
	}

	public AttackPattern(int level, int minValue, int maxValue, byte kind, int cost, double maxTime, int ratio, int priority) {
		this.level = level;
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.kind = kind;
		this.cost = cost;
		this.maxTime = maxTime;
		this.ratio = ratio;
		this.priority = priority;
	}

	public void addEntry(int value) {
		this.entries.add(Integer.valueOf(value));
	}

	/**
	 * The copy gets its own entry list, so changes to it leave the cached pattern alone.
	 */
	@Override
	public AttackPattern clone() {
		AttackPattern copy = new AttackPattern(this.level, this.minValue, this.maxValue, this.kind, this.cost, this.maxTime, this.ratio, this.priority);
		copy.entries.addAll(this.entries);
		return copy;
	}
}
