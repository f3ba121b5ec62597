/*
 * Decodes an image from a zip entry or an Android drawable, copies it into the top left of a
 * power-of-two GL texture, and draws it as a rotated, optionally mirrored quad with alpha. upload
 * is the only path that sets textureId and the image and texture sizes. render reads those each
 * draw, together with the position, size, alpha, rotation, visibility and duration set through the
 * setters. Loading and drawing both use the GL context from GlTextRenderer, so they need that
 * context current, and release hands the texture back to TextureCache.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.opengl.GLUtils;

import com.galnenia.iruna_alpha.Native.NativeUnzip;

import app.config.FrameTimer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A 2D image drawn in screen pixels (origin top left) over the 2D pass set up by
 * GlTextRenderer.setupOrtho2D. The image comes from a zip the game keeps (ui.zip and the like) or
 * from a drawable, and is uploaded into a power-of-two texture taken from TextureCache.
 */
public class Sprite {
	/**
	 * Texture taken from TextureCache; 0 means none, and render then draws nothing.
	 */
	protected int textureId;
	/**
	 * Power-of-two texture size, at least 2, holding the image in its top left corner.
	 */
	private int textureWidth;
	private int textureHeight;
	/**
	 * Decoded image size, kept apart from width and height so that setSize stretches the image
	 * without changing the texture coordinates.
	 */
	private int imageWidth;
	private int imageHeight;
	/**
	 * Draw size in screen pixels; upload sets it to the image size.
	 */
	protected int width;
	protected int height;
	/**
	 * Top left corner in screen pixels, which render reads through getLeft and getTop.
	 */
	protected int offsetX;
	protected int offsetY;
	protected int alpha;
	/**
	 * Bounds used only by addAlpha; setAlpha stores any value without clamping.
	 */
	protected int minAlpha;
	protected int maxAlpha;
	protected boolean mirrored;
	protected boolean visible;
	// rotation in degrees around the sprite's centre
	protected int rotation;
	// time left to show, in frame-delta units; -1 shows without end
	private float duration;
	/**
	 * Direct, native-order buffers of 8 floats (4 corners of x and y), reused by every draw
	 * because the GL pointer calls read memory outside the Java heap.
	 */
	private FloatBuffer vertexBuffer;
	private FloatBuffer texCoordBuffer;

	public Sprite() {
		this.textureId = 0;
		this.alpha = 255;
		this.minAlpha = 0;
		this.maxAlpha = 255;
		this.mirrored = false;
		this.visible = true;
		this.rotation = 0;
		this.duration = -1.0F;
		this.vertexBuffer = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		this.texCoordBuffer = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	/** Whether the image was found in the zip and decoded. */
	public boolean loadFromZip(String zipName, String fileName) {
		byte[] data = NativeUnzip.getZipedFile(zipName, fileName);
		// A missing or empty entry returns false before upload runs, so any current texture stays.
		if (data == null || data.length == 0) {
			return false;
		}
		// decodeByteArray gives null for data it cannot decode, and upload then returns false as
		// well.
		return upload(BitmapFactory.decodeByteArray(data, 0, data.length), true);
	}

	/**
	 * The result is dropped, so a failed load leaves any earlier texture in place.
	 */
	public void load(String zipName, String fileName) {
		loadFromZip(zipName, fileName);
	}

	public void loadResource(int resId) {
		loadResourceFiltered(resId, true);
	}

	public void loadImage(int resId) {
		loadResource(resId);
	}

	public void setImage(int resId) {
		loadResource(resId);
	}

	public void loadResourceFiltered(int resId, boolean filtered) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// inScaled false keeps the drawable at its file pixel size instead of scaling it for
		// screen density, so width and height match the image.
		options.inScaled = false;
		upload(BitmapFactory.decodeResource(GlTextRenderer.getContext().getResources(), resId, options), filtered);
	}

	/**
	 * Copies the bitmap into the top left corner of a power-of-two texture; the draw size starts
	 * at the image's own size.
	 */
	private boolean upload(Bitmap bitmap, boolean filtered) {
		if (bitmap == null) {
			return false;
		}
		// The previous texture goes back to the cache before a new one is taken, so reloading a
		// sprite never holds two textures.
		release();
		this.imageWidth = bitmap.getWidth();
		this.imageHeight = bitmap.getHeight();
		// Each side rounds up to a power of two starting from 2; for example, a 100x33 image gets
		// a 128x64 texture, the kind of size OpenGL ES 1.x textures need.
		this.textureWidth = 2;
		while (this.textureWidth < this.imageWidth) {
			this.textureWidth *= 2;
		}
		this.textureHeight = 2;
		while (this.textureHeight < this.imageHeight) {
			this.textureHeight *= 2;
		}
		Bitmap texture = Bitmap.createBitmap(this.textureWidth, this.textureHeight, Bitmap.Config.ARGB_8888);
		new Canvas(texture).drawBitmap(bitmap, 0.0F, 0.0F, null);
		// The source bitmap is recycled once it is copied, so the caller must not use it
		// afterwards.
		bitmap.recycle();

		GL10 gl = GlTextRenderer.getGl();
		this.textureId = TextureCache.getInstance().acquire();
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, this.textureId);
		// filtered picks linear smoothing, otherwise nearest keeps hard pixel edges; clamping to
		// the edge stops the texture from wrapping at the quad's borders.
		float filter = filtered ? GL10.GL_LINEAR : GL10.GL_NEAREST;
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, filter);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, filter);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
		// texImage2D copies the pixels into GL, which is why the padded bitmap can be recycled
		// straight after.
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, texture, 0);
		texture.recycle();

		this.width = this.imageWidth;
		this.height = this.imageHeight;
		return true;
	}

	public void release() {
		if (this.textureId != 0) {
			TextureCache.getInstance().release(this.textureId);
			this.textureId = 0;
		}
	}

	public void dispose() {
		release();
	}

	public void draw() {
		render(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
	}

	public void drawAdditive() {
		render(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
	}

	protected void render(int srcFactor, int dstFactor) {
		// A hidden or unloaded sprite returns before the countdown, so it uses up none of its
		// duration.
		if (!this.visible || this.textureId == 0) {
			return;
		}
		// The draw that brings the duration to 0 is still shown. For example, 3 with a frame delta
		// of 1 draws three times and then stops, and setDuration(0) hides the sprite at once.
		if (this.duration >= 0.0F) {
			if (this.duration == 0.0F) {
				return;
			}
			this.duration = Math.max(0.0F, this.duration - (float) FrameTimer.getFrameDelta());
		}
		float screenWidth = GlTextRenderer.getScreenWidth();
		float screenHeight = GlTextRenderer.getScreenHeight();
		float centerX = getLeft() + this.width / 2.0F;
		float centerY = getTop() + this.height / 2.0F;
		// Corners turn about the centre; with y pointing down, a positive angle turns clockwise on
		// screen.
		double angle = Math.toRadians(this.rotation);
		float cos = (float) Math.cos(angle);
		float sin = (float) Math.sin(angle);
		// corners in strip order: top left, bottom left, top right, bottom right
		float[] cornerX = { -this.width / 2.0F, -this.width / 2.0F, this.width / 2.0F, this.width / 2.0F };
		float[] cornerY = { -this.height / 2.0F, this.height / 2.0F, -this.height / 2.0F, this.height / 2.0F };
		this.vertexBuffer.position(0);
		for (int i = 0; i < 4; i++) {
			float x = centerX + cornerX[i] * cos - cornerY[i] * sin;
			float y = centerY + cornerX[i] * sin + cornerY[i] * cos;
			// Pixels map to the -1..1 range with y flipped; on a 960-wide screen, x 480 becomes 0
			// and x 0 becomes -1.
			this.vertexBuffer.put(x * 2.0F / screenWidth - 1.0F);
			this.vertexBuffer.put(1.0F - y * 2.0F / screenHeight);
		}
		this.vertexBuffer.position(0);
		// Only the image part of the texture is sampled, for example 100/128 = 0.78125 across;
		// mirroring swaps left and right to flip the image horizontally.
		float right = (float) this.imageWidth / this.textureWidth;
		float bottom = (float) this.imageHeight / this.textureHeight;
		float left = 0.0F;
		if (this.mirrored) {
			left = right;
			right = 0.0F;
		}
		this.texCoordBuffer.position(0);
		this.texCoordBuffer.put(new float[] { left, 0.0F, left, bottom, right, 0.0F, right, bottom });
		this.texCoordBuffer.position(0);

		GL10 gl = GlTextRenderer.getGl();
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, this.textureId);
		// MODULATE multiplies each texel by the current colour, so alpha / 255 scales the image's
		// own transparency.
		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(srcFactor, dstFactor);
		gl.glColor4f(1.0F, 1.0F, 1.0F, this.alpha / 255.0F);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, this.vertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, this.texCoordBuffer);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		// Colour and blend function go back to opaque white and normal alpha blending, so later
		// draws are not affected by this sprite's alpha or by an additive draw.
		gl.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
	}

	/**
	 * render places the sprite only through getLeft and getTop, so a subclass can move where it is
	 * drawn by overriding them.
	 */
	protected int getLeft() {
		return this.offsetX;
	}

	protected int getTop() {
		return this.offsetY;
	}

	/**
	 * Sets only the draw size; the image part of the texture is stretched to fill it.
	 */
	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return this.width;
	}

	public int getHeight() {
		return this.height;
	}

	public void setOffset(int x, int y) {
		this.offsetX = x;
		this.offsetY = y;
	}

	public void setPosition(int x, int y) {
		setOffset(x, y);
	}

	public void setOffsetX(int x) {
		this.offsetX = x;
	}

	public void setOffsetY(int y) {
		this.offsetY = y;
	}

	public void setX(int x) {
		this.offsetX = x;
	}

	public int getOffsetX() {
		return this.offsetX;
	}

	public int getOffsetY() {
		return this.offsetY;
	}

	public int getX() {
		return this.offsetX;
	}

	/**
	 * Not clamped; render divides it by 255 and passes the result straight to glColor4f.
	 */
	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	// steps the alpha, held within minAlpha..maxAlpha so a fade lands on its end value
	public void addAlpha(int step) {
		this.alpha = Math.max(this.minAlpha, Math.min(this.maxAlpha, this.alpha + step));
	}

	public int getAlpha() {
		return this.alpha;
	}

	public int getMinAlpha() {
		return this.minAlpha;
	}

	public int getMaxAlpha() {
		return this.maxAlpha;
	}

	public void setMirrored(boolean mirrored) {
		this.mirrored = mirrored;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isVisible() {
		return this.visible;
	}

	// the angle in degrees the sprite is turned by around its centre
	public void setZOrder(int angle) {
		this.rotation = angle;
	}

	// shows the sprite for this long (frame-delta units) from its next draw on
	public void setDuration(int duration) {
		// Stored as a float, and render counts it down.
		this.duration = duration;
	}
}
