package app.island;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import app.ui.GlTextRenderer;

import geometry.Vector3;

/**
 * A single quad on the XZ plane, drawn in one flat color.
 *
 * <p>A layer of {@code 0} means the quad is not drawn.</p>
 */
public class ColoredQuad {
    /**
     * Four XZ-plane corners in triangle-strip order, forming a unit square centered on the origin.
     */
    private final float[] vertices = new float[] { -0.5F, 0F, -0.5F, -0.5F, 0F, 0.5F, 0.5F, 0F, -0.5F, 0.5F, 0F, 0.5F };

    private Vector3 position;

    private FloatBuffer vertexBuffer;

    private float red;
    private float green;
    private float blue;
    private float alpha;
    // draw mode; 0 means do not draw
    private int layer;

    /**
     * Renders the quad unless {@link #layer} is zero.
     *
     * <p>Pipeline:</p>
     * <ol>
     *   <li>Sets up perspective/projection.</li>
     *   <li>Pushes GL matrix, enables alpha test and client vertex array.</li>
     *   <li>Binds vertex buffer, translates to the quad position.</li>
     *   <li>Sets color (R,G,B,A) and blending; enables blend.</li>
     *   <li>Draws the quad with {@link GL10#GL_TRIANGLE_STRIP}.</li>
     *   <li>Pops matrix.</li>
     * </ol>
     */
    public void draw() {
        // init must have run before this, or position and vertexBuffer are null.
        if (layer == 0) return;

        GlTextRenderer.setupPerspective();

        //Backup
        GlTextRenderer.getGl().glPushMatrix();

        // Alpha test and blend are enabled here and never disabled afterwards, so later drawing
        // inherits them.
        GlTextRenderer.getGl().glEnable(GL10.GL_ALPHA_TEST);
        GlTextRenderer.getGl().glEnableClientState(GL10.GL_VERTEX_ARRAY);

        GlTextRenderer.getGl().glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);

        GlTextRenderer.getGl().glTranslatef(position.x, position.y, position.z);

        GlTextRenderer.getGl().glColor4f(red, green, blue, alpha);
        GlTextRenderer.getGl().glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        GlTextRenderer.getGl().glEnable(GL10.GL_BLEND);

        GlTextRenderer.getGl().glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

        //Restore
        GlTextRenderer.getGl().glPopMatrix();
    }

    /**
     * Initializes color, vertex buffer and draw mode of this quad.
     *
     * <p>Steps:</p>
     * <ol>
     *   <li>Derives RGBA from the supplied {@code packed} color.</li>
     *   <li>Allocates a native buffer for the quad vertices.</li>
     *   <li>Sets the current layer/draw mode.</li>
     * </ol>
     *
     * <p>Channels are read from {@code packed} as:</p>
     * <ul>
     *   <li><b>Alpha (A)</b> – {@code (packed >>> 24) & 0xFF}</li>
     *   <li><b>Red (R)</b> – {@code (packed >>> 16) & 0xFF}</li>
     *   <li><b>Green (G)</b> – {@code (packed >>> 8) & 0xFF}</li>
     *   <li><b>Blue (B)</b> – {@code packed & 0xFF}</li>
     * </ul>
     *
     * @param packed packed color value
     * @param layer  draw mode selector; {@code 0} – do not draw
     *
     * @implNote Colors are converted to floats in {@code [0,1]} for OpenGL:
     *           {@code red = r/255f}, {@code green = g/255f}, {@code blue = b/255f}, {@code alpha = a/255f}.
     *           The {@code vertices[]} array holds the four corners of a unit quad on the XZ plane.
     */
    public void init(int packed, int layer) {
        // Each channel is one byte: alpha in the top byte, then red, green and blue.
        // For packed 0xFF, blue is 1.0 and alpha is 0.
        this.alpha = (packed >>> 24 & 0xff) / 255f;
        this.red = (packed >>> 16 & 0xff) / 255f;
        this.green = (packed >>> 8 & 0xff) / 255f;
        this.blue = (packed & 0xff) / 255f;

        position = new Vector3();

        // OpenGL needs a direct buffer in native byte order: 12 floats at 4 bytes each.
        ByteBuffer bbuf = ByteBuffer.allocateDirect(vertices.length * 4);
        bbuf.order(ByteOrder.nativeOrder());
        vertexBuffer = bbuf.asFloatBuffer();
        vertexBuffer.put(vertices);
        ((Buffer) vertexBuffer).position(0);

        this.layer = layer;
    }

    /**
     * Sets the world-space position of this quad.
     *
     * <p>Behavior:</p>
     * <ul>
     *   <li>Sets {@code position.x = pos.x} and {@code position.z = pos.z}.</li>
     *   <li>Takes {@code position.y} from the island camera's height lookup at {@code (x, z)}.</li>
     * </ul>
     *
     * @param pos target position; uses {@code pos.x} and {@code pos.z} as horizontal coordinates
     */
    public void setPosition(Vector3 pos) {

        // y follows the terrain at (x, z) plus 0.1, so pos.y is ignored. init must already have
        // created position.
        position.x = pos.x;
        position.y = PlayerSession.getInstance().getHeightField().getHeightAt(pos.x, pos.z) + 0.1f;
        position.z = pos.z;
    }

    /**
     * Sets the draw-mode layer for this quad; {@code 0} means do not draw.
     *
     * @param layer draw-mode selector
     */
    public void setLayer(int layer) {
        this.layer = layer;
    }
}
