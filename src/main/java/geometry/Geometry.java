/*
 * Caches GL's modelview and projection matrices and the viewport in static arrays, and runs GLU's
 * projection math on that cache. applyState must be called while the renderer's GL context is
 * current, after the camera is set and before projecting, because every projection uses whatever
 * the cache held last. All reads and writes of the cache happen in methods synchronized on the
 * class, so a projection never sees a half-updated cache. toWorld works the other way, casting a
 * ray through a screen pixel onto a horizontal plane.
 */
package geometry;

import android.opengl.GLU;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import app.ui.GlTextRenderer;

/**
 * Projection between the field's 3D space and the screen, through the camera that the renderer
 * set last. applyState() takes the current modelview and projection matrices and the viewport
 * from GL once the camera is in place; project() and its kin then give a point's screen position
 * as x and y in pixels (y up from the bottom, as GL counts) and z the depth, 0 at the near plane
 * and 1 at the far plane (above 1 lies behind the far plane).
 */
public class Geometry {
	/**
	 * Column-major 4x4 matrices in the layout GL returns; identity until the first applyState.
	 */
	private static final float[] modelView = new float[16];
	private static final float[] projection = new float[16];
	/**
	 * The viewport as x, y, width and height in pixels; all 0 until applyState runs.
	 */
	private static final int[] viewport = new int[4];

	static {
		// With identity matrices and a zero viewport, any projection made before the first
		// applyState gives x and y of 0.
		android.opengl.Matrix.setIdentityM(modelView, 0);
		android.opengl.Matrix.setIdentityM(projection, 0);
	}

	public static synchronized void applyState() {
		GL10 gl = GlTextRenderer.getGl();
		// Only GL11 can read the matrices back. On a plain GL10 the matrices keep their previous
		// values and only the viewport is rebuilt from the screen size.
		if (gl instanceof GL11) {
			GL11 gl11 = (GL11) gl;
			gl11.glGetFloatv(GL11.GL_MODELVIEW_MATRIX, modelView, 0);
			gl11.glGetFloatv(GL11.GL_PROJECTION_MATRIX, projection, 0);
			gl11.glGetIntegerv(GL11.GL_VIEWPORT, viewport, 0);
		} else {
			viewport[0] = 0;
			viewport[1] = 0;
			viewport[2] = GlTextRenderer.getScreenWidth();
			viewport[3] = GlTextRenderer.getScreenHeight();
		}
	}

	public static synchronized void projectInto(Vector3 world, Vector3 out) {
		float[] win = new float[3];
		// Example: with identity matrices and viewport (0, 0, 800, 480), the point (0, 0, 0) maps
		// to (400, 240, 0.5).
		GLU.gluProject(world.x, world.y, world.z, modelView, 0, projection, 0, viewport, 0, win, 0);
		out.x = win[0];
		out.y = win[1];
		out.z = win[2];
	}

	/**
	 * Gives the same result as projectInto, filling out in place.
	 */
	public static void projectToScreen(Vector3 world, Vector3 out) {
		projectInto(world, out);
	}

	public static Vector3 project(Vector3 world) {
		Vector3 out = new Vector3();
		projectInto(world, out);
		return out;
	}

	/**
	 * Each of these returns a new vector holding the same screen position as project.
	 */
	public static Vector3 toScreen(Vector3 world) {
		return project(world);
	}

	public static Vector3 copyOf(Vector3 world) {
		return project(world);
	}

	public static Vector3 resolveGround(Vector3 world) {
		return project(world);
	}

	/**
	 * The point at height groundY under the screen point (x, y), y up from the bottom: where the
	 * ray from the near to the far plane through that point meets the plane y = groundY.
	 */
	public static synchronized Vector3 toWorld(int x, int y, float groundY) {
		float[] near = new float[4];
		float[] far = new float[4];
		// Unprojecting the same pixel at depth 0 and at depth 1 gives two points on the ray
		// through it, one on the near plane and one on the far plane.
		GLU.gluUnProject(x, y, 0.0f, modelView, 0, projection, 0, viewport, 0, near, 0);
		GLU.gluUnProject(x, y, 1.0f, modelView, 0, projection, 0, viewport, 0, far, 0);
		for (int i = 0; i < 3; i++) {
			// Each point is divided by its w component when w is not 0, giving plain coordinates.
			if (near[3] != 0.0f) near[i] /= near[3];
			if (far[3] != 0.0f) far[i] /= far[3];
		}
		float dy = far[1] - near[1];
		// t is the fraction of the way from near to far at which y reaches groundY. A horizontal
		// ray (dy 0) gets t = 0 and returns the near point's x and z. Example: near y 10, far y
		// -90 and groundY 0 give t = 0.1.
		float t = dy == 0.0f ? 0.0f : (groundY - near[1]) / dy;
		// t is not clamped, so a plane outside the near–far span gives a point beyond either
		// plane.
		return new Vector3(near[0] + (far[0] - near[0]) * t, groundY, near[2] + (far[2] - near[2]) * t);
	}
}
