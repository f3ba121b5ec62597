/*
 * Mutable 2D value. add, scale and minus change the point itself and return it for chaining, while
 * toward, clone and copy build new points.
 */
package geometry;

/**
 * A point on the screen (pixels, y down) or on the ground plane (x, z of a field position).
 */
public class TouchPoint implements Cloneable {
	/**
	 * Both constants are shared instances, so changing one in place changes it for every holder.
	 */
	public static final TouchPoint ORIGIN = new TouchPoint(0.0f, 0.0f);
	public static final TouchPoint NONE = new TouchPoint(-1.0f, -1.0f);

	public float x;
	public float y;

	public TouchPoint() {
		this(0.0f, 0.0f);
	}

	public TouchPoint(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public TouchPoint(TouchPoint p) {
		this(p.x, p.y);
	}

	public TouchPoint clone() {
		return new TouchPoint(x, y);
	}

	public TouchPoint copy() {
		return clone();
	}

	public void set(float x, float y) {
		this.x = x;
		this.y = y;
	}

	/** Adds p to this point and returns it. */
	public TouchPoint add(TouchPoint p) {
		x += p.x;
		y += p.y;
		return this;
	}

	/** Multiplies this point by f and returns it. */
	public TouchPoint scale(float f) {
		x *= f;
		y *= f;
		return this;
	}

	/** A new point: this direction scaled by length. */
	public TouchPoint toward(float length) {
		// Example: (0.6, 0.8).toward(5) gives (3, 4) and leaves this point unchanged.
		return new TouchPoint(x * length, y * length);
	}

	/** Subtracts p from this point and returns it. */
	public TouchPoint minus(TouchPoint p) {
		x -= p.x;
		y -= p.y;
		return this;
	}

	public double length() {
		// The sum is computed in float and then widened for sqrt; (3, 4) gives 5.
		return Math.sqrt(x * x + y * y);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TouchPoint)) return false;
		TouchPoint p = (TouchPoint) o;
		// Exact float comparison, so points that differ only by rounding are unequal.
		return x == p.x && y == p.y;
	}

	@Override
	public int hashCode() {
		// Combines the raw bit patterns of x and y.
		return Float.floatToIntBits(x) * 31 + Float.floatToIntBits(y);
	}

	@Override
	public String toString() {
		return "(" + x + ", " + y + ")";
	}
}
