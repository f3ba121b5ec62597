/*
 * Extends Sprite with an enabled switch, a centred anchor and two pairs of GL blend factors.
 * getLeft and getTop are overridden so the centred anchor applies wherever they are called,
 * including the hit test here. draw chooses the opaque pair or the translucent pair by the opaque
 * flag, which markOpaque and markTranslucent set; both pairs start as standard alpha blending.
 */
package app.ui;

import geometry.TouchPoint;

import javax.microedition.khronos.opengles.GL10;

/**
 * A Sprite that also answers touches: hit areas of characters and treasure, buttons of the chat
 * panel and the keypad, title layers. While disabled it neither draws nor takes touches. A
 * centred sprite is placed by its centre rather than its top left corner.
 */
public class HitSprite extends Sprite {
	private boolean enabled;
	private boolean centered;
	private boolean opaque;
	private int[] opaqueBlend;
	private int[] translucentBlend;

	public HitSprite() {
		super();
		this.enabled = true;
		this.centered = false;
		this.opaque = false;
		this.opaqueBlend = new int[] { GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA };
		this.translucentBlend = new int[] { GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA };
	}

	@Override
	protected int getLeft() {
		// When centred, offsetX 100 and width 40 give a left edge of 80; integer halving drops an
		// odd pixel.
		return this.centered ? this.offsetX - this.width / 2 : this.offsetX;
	}

	@Override
	protected int getTop() {
		return this.centered ? this.offsetY - this.height / 2 : this.offsetY;
	}

	@Override
	public void draw() {
		if (this.enabled) {
			render(getSrcFactor(), getDstFactor());
		}
	}

	@Override
	public void drawAdditive() {
		if (this.enabled) {
			super.drawAdditive();
		}
	}

	// a still image has nothing to advance between frames
	public void update() {
	}

	public void clear() {
		release();
	}

	public boolean containsPoint(float x, float y) {
		// A sprite that Sprite's visible flag hides also misses.
		if (!this.enabled || !this.visible) {
			return false;
		}
		int left = getLeft();
		int top = getTop();
		// The left and top edges count as inside and the right and bottom edges as outside, so
		// with left 80 and width 40, x 80 hits and x 120 misses.
		return left <= x && x < left + this.width && top <= y && y < top + this.height;
	}

	public boolean containsPoint(TouchPoint point) {
		return containsPoint(point.x, point.y);
	}

	public boolean contains(float x, float y) {
		return containsPoint(x, y);
	}

	public int getY() {
		return this.offsetY;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setCentered(boolean centered) {
		this.centered = centered;
	}

	public void setFlipped(boolean flipped) {
		setMirrored(flipped);
	}

	// 0 blends by alpha, 1 adds the image onto what is behind it
	public void setMode(int mode) {
		// Any mode other than 1 gives alpha blending; only the destination factor of both pairs
		// changes, and the source factors stay as set.
		int dst = mode == 1 ? GL10.GL_ONE : GL10.GL_ONE_MINUS_SRC_ALPHA;
		this.opaqueBlend[1] = dst;
		this.translucentBlend[1] = dst;
	}

	// blend factors used while the sprite is fully opaque
	public void setBlendFunc(int src, int dst) {
		this.opaqueBlend[0] = src;
		this.opaqueBlend[1] = dst;
	}

	// blend factors used while the sprite is faded
	public void setColorBlend(int src, int dst) {
		this.translucentBlend[0] = src;
		this.translucentBlend[1] = dst;
	}

	public void markOpaque() {
		this.opaque = true;
	}

	public void markTranslucent() {
		this.opaque = false;
	}

	public int getSrcFactor() {
		return this.opaque ? this.opaqueBlend[0] : this.translucentBlend[0];
	}

	public int getDstFactor() {
		return this.opaque ? this.opaqueBlend[1] : this.translucentBlend[1];
	}
}
