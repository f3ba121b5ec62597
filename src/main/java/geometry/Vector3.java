/*
 * Mutable 3D value. add, subtract and scale change the vector itself and return it for chaining,
 * while clone, copy and the static helpers build new vectors. The angle helpers all move a
 * position across the ground plane by a facing angle and a distance, keeping y. The public
 * constants are shared instances.
 */
package geometry;

/**
 * A point or direction in the game's 3D space (x east, y up, z south), also used for rotations in
 * degrees and for scales. Positions on the field are in map cells, with y the ground height.
 */
public class Vector3 implements Cloneable {
	/**
	 * Every constant is a shared mutable instance, so changing one in place changes it everywhere
	 * it is used. Several of the names hold equal values.
	 */
	public static final Vector3 ZERO = new Vector3(0.0f, 0.0f, 0.0f);
	public static final Vector3 ONE = new Vector3(1.0f, 1.0f, 1.0f);
	public static final Vector3 ORIGIN = new Vector3(0.0f, 0.0f, 0.0f);
	public static final Vector3 DEFAULT = new Vector3(0.0f, 0.0f, 0.0f);
	public static final Vector3 DEFAULT_POS = new Vector3(0.0f, 0.0f, 0.0f);
	public static final Vector3 TARGET_ORIGIN = new Vector3(0.0f, 0.0f, 0.0f);
	public static final Vector3 UP = new Vector3(0.0f, 1.0f, 0.0f);
	public static final Vector3 UP_VECTOR = new Vector3(0.0f, 1.0f, 0.0f);
	public static final Vector3 DEFAULT_UP = new Vector3(0.0f, 1.0f, 0.0f);

	public float x;
	public float y;
	public float z;

	public Vector3() {
		this(0.0f, 0.0f, 0.0f);
	}

	public Vector3(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Vector3(Vector3 v) {
		this(v.x, v.y, v.z);
	}

	public Vector3 clone() {
		return new Vector3(x, y, z);
	}

	public Vector3 copy() {
		return clone();
	}

	public void set(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public void set(Vector3 v) {
		set(v.x, v.y, v.z);
	}

	/** Adds v to this vector and returns it. */
	public Vector3 add(Vector3 v) {
		x += v.x;
		y += v.y;
		z += v.z;
		return this;
	}

	/** Adds v to this vector and returns it. */
	public Vector3 plus(Vector3 v) {
		add(v);
		return this;
	}

	/** Subtracts v from this vector and returns it. */
	public Vector3 subtract(Vector3 v) {
		x -= v.x;
		y -= v.y;
		z -= v.z;
		return this;
	}

	/**
	 * Same as subtract, returning this vector changed.
	 */
	public Vector3 sub(Vector3 v) {
		return subtract(v);
	}

	/** Multiplies this vector by f and returns it. */
	public Vector3 scale(float f) {
		x *= f;
		y *= f;
		z *= f;
		return this;
	}

	/**
	 * Same as scale but returns nothing.
	 */
	public void multiply(float f) {
		scale(f);
	}

	/**
	 * Under float rules, dividing by 0 gives infinities or NaN; normalize checks for a zero length
	 * before calling this.
	 */
	public void divide(float f) {
		x /= f;
		y /= f;
		z /= f;
	}

	public float length() {
		// Example: (2, 3, 6) has length 7.
		return (float) Math.sqrt(x * x + y * y + z * z);
	}

	public void normalize() {
		float len = length();
		// A zero vector stays zero instead of turning into NaN.
		if (len != 0.0f) divide(len);
	}

	/** Keeps the direction and sets the length to len. */
	public void normalize(float len) {
		// Example: (0, 3, 4).normalize(10) gives (0, 6, 8). A zero vector stays zero whatever len
		// is.
		normalize();
		scale(len);
	}

	public float dot(Vector3 v) {
		// Example: (1, 2, 3) dot (4, 5, 6) is 32.
		return x * v.x + y * v.y + z * v.z;
	}

	public static double distance(Vector3 a, Vector3 b) {
		// The differences are taken in double before squaring, so the squares are not rounded to
		// float.
		double dx = a.x - b.x;
		double dy = a.y - b.y;
		double dz = a.z - b.z;
		return Math.sqrt(dx * dx + dy * dy + dz * dz);
	}

	/**
	 * The point distance away from pos on the ground plane, in the facing angle (degrees, 0 facing
	 * +z, as the field's directions are atan2(dx, dz) in degrees).
	 */
	public static Vector3 moveByAngle(Vector3 pos, float distance, float angle) {
		// sin drives x and cos drives z, so angle 0 steps along +z and 90 along +x. Example: from
		// (0, 0, 0), distance 10 at 90 degrees gives (10, 0, about 0).
		double rad = Math.toRadians(angle);
		return new Vector3((float) (pos.x + Math.sin(rad) * distance), pos.y, (float) (pos.z + Math.cos(rad) * distance));
	}

	/**
	 * Same as moveByAngle, taking the angle before the distance.
	 */
	public static Vector3 moveAlong(Vector3 pos, float angle, float distance) {
		return moveByAngle(pos, distance, angle);
	}

	/**
	 * Same as moveByAngle, taking the angle before the distance.
	 */
	public static Vector3 fromAngle(Vector3 pos, float angle, float distance) {
		return moveByAngle(pos, distance, angle);
	}

	/**
	 * Same as moveByAngle, taking the angle before the distance.
	 */
	public static Vector3 withOffset(Vector3 pos, float angle, float distance) {
		return moveByAngle(pos, distance, angle);
	}

	/**
	 * pos raised by up and moved forward by front (along +z).
	 */
	public static Vector3 offset(Vector3 pos, float up, float front) {
		// Example: offset((1, 0, 1), 2, 3) gives (1, 2, 4).
		return new Vector3(pos.x, pos.y + up, pos.z + front);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Vector3)) return false;
		Vector3 v = (Vector3) o;
		// Exact float comparison, so vectors that differ only by rounding are unequal.
		return x == v.x && y == v.y && z == v.z;
	}

	@Override
	public int hashCode() {
		// Combines the raw bit patterns of x, y and z.
		return (Float.floatToIntBits(x) * 31 + Float.floatToIntBits(y)) * 31 + Float.floatToIntBits(z);
	}

	@Override
	public String toString() {
		return "(" + x + ", " + y + ", " + z + ")";
	}
}
