/*
 * Mutable container for an attack plan: three counters plus Vectors of steps, points and hits that
 * callers fill through the add methods. createStep only builds a StepData without storing it, so
 * it must be passed to addStep to take effect; addDefaultStep does both, with flags and mode zero.
 */
package app.skill;

import java.util.Vector;

public class AttackPlan {
	public int range;
	public int delay;
	public int count;
	public Vector steps;
	public Vector points;
	public Vector hits;

	public AttackPlan() {
		range = 0;
		delay = 0;
		count = 0;
		steps = new Vector();
		points = new Vector();
		hits = new Vector();
	}

	public StepData createStep(int frame, int offset, byte flags, byte mode) {
		StepData step = new StepData();
		step.frame = frame;
		step.offset = offset;
		step.flags = flags;
		step.mode = mode;
		return step;
	}

	/**
	 * Each call appends a new hit, so duplicates are kept in call order.
	 */
	public void addHit(int hitId, int hitPower, int hitDelay) {
		HitData hit = new HitData();
		hit.hitId = hitId;
		hit.hitPower = hitPower;
		hit.hitDelay = hitDelay;
		hits.add(hit);
	}

	/**
	 * Points are stored as RequirementEntry objects holding x and y.
	 */
	public void addPoint(int x, int y) {
		RequirementEntry point = new RequirementEntry(x, y);
		points.add(point);
	}

	public void addDefaultStep(int frame, int offset) {
		steps.add(createStep(frame, offset, (byte) 0, (byte) 0));
	}

	public void addStep(StepData step) {
		steps.add(step);
	}

	public class HitData {
		public int hitId;
		public int hitPower;
		public int hitDelay;
	}

	public class StepData {
		public int frame = 0;
		public int offset;
		public byte flags;
		public byte mode;

		public StepData() {
			offset = 0;
			flags = 0;
			mode = 0;
		}
	}
}
