/*
 * Draws a flat grid of lines on the XZ plane with a fixed colour and a fading alpha, at a position
 * set by setPosition. setup must run first, because it builds the vertex buffer and creates the
 * position that setPosition and draw use. update moves alpha between 0 and 1 while the fade state
 * is 1 or 2. draw renders the grid over scene geometry with depth testing switched off.
 */
package app.ui;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import geometry.Vector3;

public class SelectionLine {

    private Vector3 position;
    private FloatBuffer vertexBuffer;
    private float[] vertices;
    private float alpha;
    private int state;
    private int vertexCount;
    private float width;

    public void updateFade() {
        // State 1 fades in and state 2 fades out, swapping at each end so the grid pulses. Steps
        // of 1/510 mean a full rise from 0 to 1 takes 510 updates. Any other state leaves alpha
        // unchanged.
        if (state == 1) {
            alpha += 0.0019607844f;
            if (alpha >= 1f) {
                alpha = 1f;
                state = 2;
            }
        } else if (state == 2) {
            alpha -= 0.0019607844f;
            if (alpha <= 0f) {
                alpha = 0f;
                state = 1;
            }
        }
    }

    public void draw() {
        GlTextRenderer.setupPerspective();
        GlTextRenderer.getGl().glPushMatrix();
        GlTextRenderer.getGl().glTranslatef(position.x, position.y, position.z);
        // The grid has no texture, so texture coordinates are switched off before drawing.
        GlTextRenderer.getGl().glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        GlTextRenderer.getGl().glColor4f(1f, 0.94f, 0f, alpha);
        GlTextRenderer.getGl().glLineWidth(3f);
        GlTextRenderer.getGl().glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        GlTextRenderer.getGl().glEnable(GL10.GL_BLEND);
        GlTextRenderer.getGl().glEnable(GL10.GL_ALPHA_TEST);
        // Depth testing is off only for this draw, so the lines show through geometry, and it is
        // switched back on afterwards.
        GlTextRenderer.getGl().glDisable(GL10.GL_DEPTH_TEST);
        GlTextRenderer.getGl().glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
        GlTextRenderer.getGl().glEnableClientState(GL10.GL_VERTEX_ARRAY);
        GlTextRenderer.getGl().glDrawArrays(GL10.GL_LINES, 0, vertexCount);
        GlTextRenderer.getGl().glEnable(GL10.GL_DEPTH_TEST);
        GlTextRenderer.getGl().glPopMatrix();
    }

    public void setup(float startX, float startZ, float endX, float endZ, int step, float y, int color, int fadeState) {
        state = fadeState;
        // Only the top byte of color sets the starting alpha: 0x80 gives 128/255, about 0.5.
        alpha = ((float)(color >>> 24 & 0xff)) / 255f;
        float countX = (endX - startX) / (float) step;
        float countZ = (endZ - startZ) / (float) step;
        // There is one line parallel to Z for each x step and one parallel to X for each z step.
        // Example: x from 0 to 4 and z from 0 to 2 with step 1 give 5 + 3 = 8 lines, 16 vertices
        // and 48 floats.
        int totalPoints = (int)(countX + 1f + (1f + countZ));
        vertexCount = totalPoints * 2;
        vertices = new float[(totalPoints * 6)];
        int idx = 0;

        for (int i = 0; i < (int) countX + 1; i++) {
            vertices[idx++] = (float) (i * step) + startX;
            // Vertices sit at height 0; the grid's height comes from position.y in draw.
            vertices[idx++] = 0f;
            vertices[idx++] = startZ;
            vertices[idx++] = (float) (i * step) + startX;
            vertices[idx++] = 0f;
            vertices[idx++] = endZ;
        }

        for (int j = 0; j < (int) countZ + 1; j++) {
            vertices[idx++] = startX;
            vertices[idx++] = 0f;
            vertices[idx++] = (float) (j * step) + startZ;
            vertices[idx++] = endX;
            vertices[idx++] = 0f;
            vertices[idx++] = (float) (j * step) + startZ;
        }

        // GL reads client arrays from a direct buffer in native byte order. The position is reset
        // to 0 so that reading starts at the first vertex.
        ByteBuffer bb = ByteBuffer.allocateDirect(vertices.length * 4);
        bb.order(ByteOrder.nativeOrder());
        vertexBuffer = bb.asFloatBuffer();
        vertexBuffer.put(vertices);
        ((Buffer) vertexBuffer).position(0);
        position = new Vector3();
        width = endX - startX;
    }

    public void setPosition(float x, float y, float z) {
        // Centres the grid on (x, z) and truncates to whole units: width 4 and x 10.7 give 8. z is
        // offset by the x extent as well, so it is centred only when both extents match. y is
        // raised by 0.5.
        position.x = (int)(x - (width / 2f));
        position.y = y + 0.5f;
        position.z = (int)(z - (width / 2f));
    }

    public void update() { updateFade(); }

    public float getY() { return position.y; }
}
