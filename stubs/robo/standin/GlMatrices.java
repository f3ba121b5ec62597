// Stand-in: the matrix state of the phone's GL context (Gl): the modelview, projection and texture
// matrices with their stacks, and the viewport, as the GL calls set them, answered to glGetFloatv
// and glGetIntegerv, so that the program can project the field's points onto the screen (what a
// tap on a monster or a player is tested against).
package standin;

import android.opengl.Matrix;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

final class GlMatrices {
    private static final int MODELVIEW = 5888, MODELVIEW_MATRIX = 2982, PROJECTION_MATRIX = 2983, VIEWPORT = 2978;
    private final Map<Integer, float[]> current = new HashMap<>();
    private final Map<Integer, Deque<float[]>> stacks = new HashMap<>();
    private final int[] viewport = new int[4];
    private int mode = MODELVIEW;

    private float[] top() {
        return current.computeIfAbsent(mode, k -> identity());
    }

    private static float[] identity() {
        float[] m = new float[16];
        Matrix.setIdentityM(m, 0);
        return m;
    }

    private void multiply(float[] by) {
        float[] result = new float[16];
        Matrix.multiplyMM(result, 0, top(), 0, by, 0);
        current.put(mode, result);
    }

    private static float f(Object value) {
        return ((Number) value).floatValue();
    }

    /** Takes a matrix call and answers true, or answers false for any other call. */
    boolean take(String name, Object[] a) {
        float[] m = new float[16];
        switch (name) {
            case "glMatrixMode": mode = (Integer) a[0]; return true;
            case "glLoadIdentity": current.put(mode, identity()); return true;
            // Pushes have no depth limit here, where real GL has a fixed stack depth per matrix
            // mode and records a stack overflow error once it is full.
            case "glPushMatrix": stacks.computeIfAbsent(mode, k -> new ArrayDeque<>()).push(top().clone()); return true;
            case "glPopMatrix":
                Deque<float[]> stack = stacks.get(mode);
                // Popping an empty stack leaves the current matrix as it was and records no error
                // here, where real GL records a stack underflow error.
                if (stack != null && !stack.isEmpty()) current.put(mode, stack.pop());
                return true;
            case "glViewport": for (int i = 0; i < 4; i++) viewport[i] = (Integer) a[i]; return true;
            case "glTranslatef": Matrix.setIdentityM(m, 0); Matrix.translateM(m, 0, f(a[0]), f(a[1]), f(a[2])); break;
            case "glScalef": Matrix.setIdentityM(m, 0); Matrix.scaleM(m, 0, f(a[0]), f(a[1]), f(a[2])); break;
            case "glRotatef": Matrix.setRotateM(m, 0, f(a[0]), f(a[1]), f(a[2]), f(a[3])); break;
            case "glFrustumf": Matrix.frustumM(m, 0, f(a[0]), f(a[1]), f(a[2]), f(a[3]), f(a[4]), f(a[5])); break;
            case "glOrthof": Matrix.orthoM(m, 0, f(a[0]), f(a[1]), f(a[2]), f(a[3]), f(a[4]), f(a[5])); break;
            case "glMultMatrixf":
            case "glLoadMatrixf":
                if (!(a[0] instanceof float[])) return false;
                System.arraycopy((float[]) a[0], (Integer) a[1], m, 0, 16);
                if (name.equals("glLoadMatrixf")) {
                    current.put(mode, m);
                    return true;
                }
                break;
            case "glGetFloatv":
                int which = (Integer) a[0] == MODELVIEW_MATRIX ? MODELVIEW : (Integer) a[0] == PROJECTION_MATRIX ? 5889 : -1;
                // Only the modelview and projection matrices are filled in here; any other
                // glGetFloatv query returns false and is not filled in by this class, where real
                // GL would answer the texture matrix and other float state.
                if (which < 0 || !(a[1] instanceof float[])) return false;
                System.arraycopy(current.computeIfAbsent(which, k -> identity()), 0, (float[]) a[1], (Integer) a[2], 16);
                return true;
            case "glGetIntegerv":
                // Only the viewport is filled in here; any other glGetIntegerv query returns false
                // and is not filled in by this class, where real GL answers every integer state.
                if ((Integer) a[0] != VIEWPORT || !(a[1] instanceof int[])) return false;
                System.arraycopy(viewport, 0, (int[]) a[1], (Integer) a[2], 4);
                return true;
            default:
                return false;
        }
        multiply(m);
        return true;
    }
}
