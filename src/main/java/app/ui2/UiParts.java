/*
 * Touch-driven settings widgets: a one-thumb slider, a two-thumb range slider, and two- and
 * three-choice option panels, all storing their values in FriendSettings under integer keys. The
 * sliders turn a value into an x position using pixels-per-unit (track width over maximum) and
 * turn a touched x back into a value with rounding. A touch-down starts a drag, each drag event
 * moves the thumb by the x change since the previous event, and touch-up ends the drag;
 * layoutThumb or layoutThumbs then pushes the new positions into the sprites and bars. The option
 * panels read their saved option to place an OptionSlider cursor and test taps against part
 * rectangles looked up by name in a native parts file. When their resources are released they
 * write the cursor's value back and delete that parts file.
 */
package app.ui2;

import android.util.Pair;

import app.ui.ColorPolygon;
import app.ui.GlTextRenderer;
import app.ui.Sprite;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import geometry.TouchPoint;

public class UiParts {

	private String partsPath = "/ui/parts01.dat";

	/**
	 * One-thumb horizontal slider clamped to minValue..maxValue. The thumb x in thumbRect[0] is
	 * local to the track, and callers pass their own screen offset when hit-testing.
	 */
	public class Slider {
		public int sliderId;
		Sprite icon;
		private ColorPolygon bar;
		private int minValue;
		private int maxValue;
		/**
		 * Copy of the {left, top, right, bottom} track rectangle; thumb x is always clamped
		 * between entries 0 and 2.
		 */
		private int[] trackBounds;
		/**
		 * {x, y, x + thumb width, y + thumb height}; after construction only entry 0 is changed.
		 */
		private int[] thumbRect;
		private int[] thumbSize;
		private int[] baseRect;
		private int[] thumbPos;
		/**
		 * Pixels per value unit, track width divided by max; e.g. a 200-pixel track with max 100
		 * gives 2.0.
		 */
		private float scale;
		/**
		 * True from an accepted touch-down until onTouchUp; a second touch-down while it is true
		 * is rejected.
		 */
		private boolean dragging = false;
		private int value;
		private int offsetY;
		private boolean enabled = true;
		private boolean tapped;
		/**
		 * Screen x of the previous touch in the current drag, so each drag event applies only the
		 * difference.
		 */
		private int anchorX;
		private int anchorY;
		
		public Slider(int id, int min, int max, int[] bounds, int initial, int[] barColors) {
			this.sliderId = id;
			tapped = false;
			trackBounds = new int[4];
			thumbRect = new int[4];
			thumbSize = new int[2];
			baseRect = new int[2];
			thumbPos = new int[2];
			for (int i = 0; i < 4; i++) {
				this.trackBounds[i] = bounds[i];
			}
			this.minValue = min;
			this.maxValue = max;
			icon = new Sprite();
			icon.loadFromZip("ui.zip", "ui/icon/icon_b.dat");
			icon.setMirrored(true);
			int[] size = new int[2];
			int iw = icon.getWidth();
			int ih = icon.getHeight();
			// The thumb is half the icon size times the screen scale, e.g. a 40-pixel-wide icon at
			// scale 1.5 gives 30.
			size[0] = (int) ((float) iw * GlTextRenderer.getScreenInfo().getScaleX() / 2.0f);
			size[1] = (int) ((float) ih * GlTextRenderer.getScreenInfo().getScaleY() / 2.0f);
			icon.setSize(size[0], size[1]);
			// thumbSize becomes the same array as size, so the hit test uses the scaled width.
			thumbSize = size;
			// scale is still 0 here, so this call only clamps, stores and saves the value; the
			// thumb x it writes is recomputed below once scale is set.
			setValue(initial);
			dragging = false;
			int width = bounds[2] - bounds[0];
			int trackH = bounds[3] - bounds[1];
			scale = (float) width / (float) max;
			baseRect[0] = trackBounds[0];
			baseRect[1] = trackBounds[1];
			// Value 30 on a track starting at 100 with scale 2.0 puts the thumb at 160; its y is
			// the vertical middle of the track.
			thumbRect[0] = bounds[0] + (int) ((float) value * scale);
			thumbRect[1] = bounds[1] + trackH / 2;
			thumbRect[2] = thumbRect[0] + size[0];
			thumbRect[3] = thumbRect[1] + size[1];
			// The bar spans the full track and is coloured with the four given colors.
			bar = new ColorPolygon(bounds[0], bounds[1], width, trackH);
			bar.setColors(barColors[0], barColors[1], barColors[2], barColors[3]);
			anchorX = 0;
			anchorY = 0;
			layoutThumb();
		}

		/**
		 * Draws the bar first and the thumb icon second, so the icon is drawn after the bar.
		 */
		public void release() {
			bar.draw();
			icon.draw();
		}

		public int getValue() {
			return value;
		}
		
		/**
		 * Clamps v to minValue..maxValue, moves thumb x to match and saves the value; the sprite
		 * only moves when layoutThumb runs.
		 */
		public void setValue(int v) {
			if (v < minValue) v = minValue;
			if (v > maxValue) v = maxValue;
			thumbRect[0] = trackBounds[0] + (int) ((float) v * scale);
			value = v;
			FriendSettings.getInstance().setSetting(sliderId, value);
		}

		/**
		 * Returns null when the slider is disabled, the touch is outside the hit box, or a drag is
		 * already active. Otherwise it jumps the thumb to the touch, starts a drag and returns (1,
		 * new value).
		 */
		public Pair onTouchDown(TouchPoint touch, int[] offset) {
			if (!enabled) {
				return null;
			}
			// The hit box spans the track plus half a thumb to the right, and from one icon height
			// above the thumb's top to its bottom; edges count as hits.
			int left = offset[0] + trackBounds[0];
			int right = offset[0] + trackBounds[2] + thumbSize[0] / 2;
			int top = offset[1] + offsetY + thumbRect[1] - icon.getHeight();
			int bottom = offset[1] + offsetY + thumbRect[3];
			int tx = (int) touch.x;
			int ty = (int) touch.y;
			if (!(left <= tx && tx <= right && top <= ty && ty <= bottom)) {
				return null;
			}
			if (dragging) {
				return null;
			}
			dragging = true;
			// Removing offset[0] converts the touch to track-local x before it is clamped to the
			// track ends.
			thumbRect[0] = tx - offset[0];
			if (thumbRect[0] < trackBounds[0]) {
				thumbRect[0] = trackBounds[0];
			}
			if (thumbRect[0] > trackBounds[2]) {
				thumbRect[0] = trackBounds[2];
			}
			anchorX = tx;
			anchorY = 0;
			// Adding 0.5 before truncation rounds to nearest: local x 165 on a track at 100 with
			// scale 2.0 gives 32.5 + 0.5, which becomes 33.
			int newValue = (int) (((float) (thumbRect[0] - trackBounds[0]) / scale) + 0.5f);
			this.value = newValue;
			// Clamped after rounding because the left track end maps to 0, which can lie below a
			// positive minValue.
			if (newValue < minValue) {
				value = minValue;
			}
			if (value > maxValue) {
				value = maxValue;
			}
			FriendSettings.getInstance().setSetting(sliderId, value);
			return (Pair<Integer, Integer>) new Pair<Integer, Integer>(1, getValue());
		}

		/**
		 * The thumb moves by the change since the last event, not to the finger, so the gap
		 * between finger and thumb is kept; returns whether a drag was active.
		 */
		public boolean onTouchDrag(TouchPoint touch) {
			if (!enabled) {
				return false;
			}
			int tx = (int) touch.x;
			if (dragging) {
				thumbRect[0] += tx - anchorX;
				if (thumbRect[0] < trackBounds[0]) {
					thumbRect[0] = trackBounds[0];
				}
				if (thumbRect[0] > trackBounds[2]) {
					thumbRect[0] = trackBounds[2];
				}
				anchorX = tx;
				anchorY = 0;
				int newValue = (int) (((float) (thumbRect[0] - trackBounds[0]) / scale) + 0.5f);
				this.value = newValue;
				if (newValue < minValue) {
					this.value = minValue;
				}
				if (this.value > maxValue) {
					this.value = maxValue;
				}
				FriendSettings.getInstance().setSetting(sliderId, this.value);
				return true;
			}
			return false;
		}

		/**
		 * Ends the drag and sets tapped; returns false when no drag was active.
		 */
		public boolean onTouchUp() {
			if (dragging) {
				anchorY = 0;
				tapped = true;
				dragging = false;
				return true;
			}
			return false;
		}
		
		/**
		 * Copies thumb and track corners into the drawing state and moves icon and bar; call it
		 * after a value change so the drawing matches.
		 */
		public void layoutThumb() {
			thumbPos[0] = thumbRect[0];
			thumbPos[1] = thumbRect[1];
			baseRect[0] = trackBounds[0];
			baseRect[1] = trackBounds[1];
			icon.setOffset(thumbRect[0], thumbRect[1]);
			bar.setPosition(baseRect[0], baseRect[1]);
		}
		
	}

	/**
	 * Two thumbs on one track select a range in 0..maxValue. leftBar paints the whole track, while
	 * layoutThumbs narrows rightBar to the span between the thumbs.
	 */
	public class RangeSlider {
		public int leftId;
		public int rightId;
		Sprite leftIcon;
		private ColorPolygon leftBar;
		private int[] leftThumbRect;
		private int[] leftThumbSize;
		private int[] leftBaseRect;
		private int[] leftThumbPos;
		private int[] trackBounds;
		private float scale;
		private boolean leftDragging;
		private int leftValue;
		private int rightValue;
		private boolean enabled;
		private boolean leftTapped;
		private int leftAnchorX;
		private int leftAnchorY;
		private int offsetY;
		private int maxValue;
		/**
		 * A separate copy of the same bounds, used for the right thumb's clamping and conversions.
		 */
		private int[] rightTrackBounds;
		private int[] rightBaseRect;
		/**
		 * Snapshot of the right thumb's corner, taken by layoutThumbs.
		 */
		private int[] rightSavedRect;
		Sprite rightIcon;
		private ColorPolygon rightBar;
		private int[] rightThumbRect;
		private int[] rightThumbSize;
		/**
		 * Set equal to scale in the constructor; the right thumb converts with it.
		 */
		private float rightScale;
		private boolean rightDragging;
		private boolean rightTapped;
		private int rightAnchorX;
		private int rightAnchorY;
		
		public RangeSlider(int leftId, int rightId, int max, int[] bounds, int leftInitial, int rightInitial, int[] leftColors, int[] rightColors) {
			enabled = true;
			this.leftId = leftId;
			this.rightId = rightId;
			leftTapped = false;
			trackBounds = new int[4];
			leftThumbRect = new int[4];
			leftThumbSize = new int[2];
			leftBaseRect = new int[2];
			leftThumbPos = new int[2];
			for (int i = 0; i < 4; i++) {
				this.trackBounds[i] = bounds[i];
			}
			maxValue = max;
			leftIcon = new Sprite();
			leftIcon.loadFromZip("ui.zip", "ui/icon/icon_b.dat");
			leftIcon.setMirrored(true);
			int[] size = new int[2];
			int iw = leftIcon.getWidth();
			int ih = leftIcon.getHeight();
			size[0] = (int) ((float) iw * GlTextRenderer.getScreenInfo().getScaleX() / 2.0f);
			size[1] = (int) ((float) ih * GlTextRenderer.getScreenInfo().getScaleY() / 2.0f);
			leftIcon.setSize(size[0], size[1]);
			leftThumbSize = size;
			// rightValue and scale are still 0 here, so any positive leftInitial is clamped to -1
			// and stored; the call near the end of the constructor repeats it once rightValue is
			// set.
			setLeftValue(leftInitial);
			leftDragging = false;
			int width = bounds[2] - bounds[0];
			int trackH = bounds[3] - bounds[1];
			scale = (float) width / (float) max;
			leftBaseRect[0] = trackBounds[0];
			leftBaseRect[1] = trackBounds[1];
			leftThumbRect[0] = bounds[0] + (int) ((float) leftValue * scale);
			leftThumbRect[1] = bounds[1] + trackH / 2;
			leftThumbRect[2] = leftThumbRect[0] + size[0];
			leftThumbRect[3] = leftThumbRect[1] + size[1];
			leftBar = new ColorPolygon(bounds[0], bounds[1], width, trackH);
			leftBar.setColors(leftColors[0], leftColors[1], leftColors[2], leftColors[3]);
			leftAnchorX = 0;
			leftAnchorY = 0;
			rightTapped = false;
			this.rightTrackBounds = new int[4];
			this.rightThumbRect = new int[4];
			this.rightThumbSize = new int[2];
			this.rightBaseRect = new int[2];
			this.rightSavedRect = new int[2];
			for (int i = 0; i < 4; i++) {
				this.rightTrackBounds[i] = bounds[i];
			}
			rightIcon = new Sprite();
			rightIcon.loadFromZip("ui.zip", "ui/icon/icon_b.dat");
			rightIcon.setMirrored(true);
			int[] rsize = new int[2];
			int rw = rightIcon.getWidth();
			int rh = rightIcon.getHeight();
			rsize[0] = (int) ((float) rw * GlTextRenderer.getScreenInfo().getScaleX() / 2.0f);
			rsize[1] = (int) ((float) rh * GlTextRenderer.getScreenInfo().getScaleY() / 2.0f);
			rightIcon.setSize(rsize[0], rsize[1]);
			rightThumbSize = rsize;
			// Raises rightInitial to at least the current leftValue and caps it at maxValue;
			// rightScale is still 0, so the thumb x is set on the following lines.
			setRightValue(rightInitial);
			rightDragging = false;
			rightScale = scale;
			rightBaseRect[0] = rightTrackBounds[0];
			rightBaseRect[1] = rightTrackBounds[1];
			rightThumbRect[0] = bounds[0] + (int) ((float) rightValue * rightScale);
			rightThumbRect[1] = bounds[1] + trackH / 2;
			rightThumbRect[2] = rightThumbRect[0] + rsize[0];
			rightThumbRect[3] = rightThumbRect[1] + rsize[1];
			// rightBar starts as full-track width; layoutThumbs below resizes it to the selected
			// span.
			rightBar = new ColorPolygon(bounds[0], bounds[1], width, trackH);
			rightBar.setColors(rightColors[0], rightColors[1], rightColors[2], rightColors[3]);
			rightAnchorX = 0;
			rightAnchorY = 0;
			// Re-applies leftInitial against the now-known right value, e.g. left 70 with right 50
			// becomes 49.
			setLeftValue(leftInitial);
			layoutThumbs();
		}

		/**
		 * Both bars are drawn before both icons, so the thumbs come after the highlighted range.
		 */
		public void release() {
			leftBar.draw();
			rightBar.draw();
			leftIcon.draw();
			rightIcon.draw();
		}

		public int getLeftValue() {
			return leftValue;
		}

		public int getRightValue() {
			return rightValue;
		}

		/**
		 * Recolors the full-track bar with four colors; its position and size stay as they are.
		 */
		public void setLeftBounds(int[] colors) {
			leftBar.setColors(colors[0], colors[1], colors[2], colors[3]);
		}

		public void setRightBounds(int[] colors) {
			rightBar.setColors(colors[0], colors[1], colors[2], colors[3]);
		}
		
		/**
		 * Floors v at 0. Only when v exceeds rightValue is it set to rightValue - 1, so v equal to
		 * rightValue is kept and the thumbs may coincide.
		 */
		public void setLeftValue(int v) {
			if (v < 0) {
				v = 0;
			}
			if (v > rightValue) {
				v = rightValue - 1;
			}
			leftThumbRect[0] = trackBounds[0] + (int) ((float) v * scale);
			leftValue = v;
			FriendSettings.getInstance().setSetting(leftId, leftValue);
		}

		/**
		 * Raised to leftValue, then capped at maxValue, then floored at 0, in that order; e.g.
		 * left 20 and v 10 give 20, and v 150 with max 100 gives 100.
		 */
		public void setRightValue(int v) {
			if (v <= leftValue) {
				v = leftValue;
			}
			if (v > maxValue) {
				v = maxValue;
			}
			if (v < 0) {
				v = 0;
			}
			rightThumbRect[0] = rightTrackBounds[0] + (int) ((float) v * rightScale);
			rightValue = v;
			FriendSettings.getInstance().setSetting(rightId, rightValue);
		}

		/**
		 * Jumps the nearer thumb to the touch and returns (1, left value) or (2, right value).
		 * Returns null when disabled, outside the hit box, when that thumb is already dragging, or
		 * when the tie rule picks neither thumb.
		 */
		public Pair onTouchDown(TouchPoint touch, int[] offset) {
			if (!enabled) {
				return null;
			}
			// Both thumbs share one hit box, built from the left thumb's size and row.
			int left = offset[0] + trackBounds[0];
			int right = offset[0] + trackBounds[2] + leftThumbSize[0] / 2;
			int top = offset[1] + offsetY + leftThumbRect[1] - leftIcon.getHeight();
			int bottom = offset[1] + offsetY + leftThumbRect[3];
			int tx = (int) touch.x;
			int ty = (int) touch.y;
			if (!(left <= tx && tx <= right && top <= ty && ty <= bottom)) {
				return null;
			}
			// The thumbs are in local x, so the touch is compared without the offset.
			int lx = tx - offset[0];
			int distLeft = Math.abs(lx - leftThumbRect[0]);
			int distRight = Math.abs(lx - rightThumbRect[0]);
			boolean preferLeft = false;
			boolean preferRight = false;
			// On a tie the side of the touch decides which thumb is taken
			if (distLeft == distRight) {
				// With thumbs at 100 and 140, a touch at 120 is 20 from each and lies between
				// them, so neither flag is set and null results. With both thumbs at 100, a touch
				// at 90 takes the left thumb.
				preferLeft = lx < leftThumbRect[0];
				preferRight = rightThumbRect[0] < lx;
			}
			if (distLeft < distRight || preferLeft) {
				if (leftDragging) {
					return null;
				}
				leftDragging = true;
				// Clamped to the track ends here; onTouchDrag is what keeps the left thumb from
				// passing the right one.
				leftThumbRect[0] = lx;
				if (leftThumbRect[0] < trackBounds[0]) {
					leftThumbRect[0] = trackBounds[0];
				}
				if (leftThumbRect[0] > trackBounds[2]) {
					leftThumbRect[0] = trackBounds[2];
				}
				// The anchor is the screen x, the same kind of x that onTouchDrag compares with.
				leftAnchorX = tx;
				leftAnchorY = 0;
				// The division is in float, so adding 0.5 and truncating rounds to the nearest
				// value.
				float shifted = (leftThumbRect[0] - trackBounds[0]) / scale;
				leftValue = (int) (shifted + 0.5f);
				FriendSettings.getInstance().setSetting(leftId, leftValue);
				return (Pair<Integer, Integer>) new Pair<Integer, Integer>(1, getLeftValue());
			}
			if (distLeft > distRight || preferRight) {
				if (rightDragging) {
					return null;
				}
				rightDragging = true;
				rightThumbRect[0] = lx;
				if (rightThumbRect[0] < trackBounds[0]) {
					rightThumbRect[0] = trackBounds[0];
				}
				if (rightThumbRect[0] > rightTrackBounds[2]) {
					rightThumbRect[0] = rightTrackBounds[2];
				}
				rightAnchorX = tx;
				rightAnchorY = 0;
				float shifted = (rightThumbRect[0] - rightTrackBounds[0]) / rightScale;
				rightValue = (int) (shifted + 0.5f);
				FriendSettings.getInstance().setSetting(rightId, rightValue);
				return (Pair<Integer, Integer>) new Pair<Integer, Integer>(2, getRightValue());
			}
			return null;
		}

		/**
		 * Left drag is handled first when both flags are set. The left thumb is held between the
		 * track start and the right thumb, and the right thumb between the left thumb and the
		 * track end, so dragging never swaps their order.
		 */
		public boolean onTouchDrag(TouchPoint touch) {
			if (!enabled) {
				return false;
			}
			int tx = (int) touch.x;
			if (leftDragging) {
				leftThumbRect[0] += tx - leftAnchorX;
				if (leftThumbRect[0] < trackBounds[0]) {
					leftThumbRect[0] = trackBounds[0];
				}
				if (leftThumbRect[0] > rightThumbRect[0]) {
					leftThumbRect[0] = rightThumbRect[0];
				}
				leftAnchorX = tx;
				leftAnchorY = 0;
				float shifted = (leftThumbRect[0] - trackBounds[0]) / scale;
				leftValue = (int) (shifted + 0.5f);
				FriendSettings.getInstance().setSetting(leftId, leftValue);
				return true;
			}
			if (rightDragging) {
				rightThumbRect[0] += tx - rightAnchorX;
				if (rightThumbRect[0] < leftThumbRect[0]) {
					rightThumbRect[0] = leftThumbRect[0];
				}
				if (rightThumbRect[0] > rightTrackBounds[2]) {
					rightThumbRect[0] = rightTrackBounds[2];
				}
				rightAnchorX = tx;
				rightAnchorY = 0;
				float shifted = (rightThumbRect[0] - rightTrackBounds[0]) / rightScale;
				rightValue = (int) (shifted + 0.5f);
				FriendSettings.getInstance().setSetting(rightId, rightValue);
				return true;
			}
			return false;
		}

		/**
		 * Ends only a left drag and returns false if none was active; onRightTouchUp handles the
		 * thumb tagged 2 by onTouchDown.
		 */
		public boolean onLeftTouchUp() {
			if (leftDragging) {
				leftAnchorY = 0;
				leftTapped = true;
				leftDragging = false;
				return true;
			}
			return false;
		}

		public boolean onRightTouchUp() {
			if (rightDragging) {
				rightAnchorY = 0;
				rightTapped = true;
				rightDragging = false;
				return true;
			}
			return false;
		}
		
		/**
		 * Moves both icons and stretches rightBar from the left thumb x to the right thumb x at
		 * leftBar's height; e.g. thumbs at 140 and 220 give an 80-pixel bar starting at 140.
		 */
		public void layoutThumbs() {
			leftThumbPos[0] = leftThumbRect[0];
			leftThumbPos[1] = leftThumbRect[1];
			leftBaseRect[0] = trackBounds[0];
			leftBaseRect[1] = trackBounds[1];
			leftIcon.setOffset(leftThumbRect[0], leftThumbRect[1]);
			leftBar.setPosition(leftBaseRect[0], leftBaseRect[1]);
			rightSavedRect[0] = rightThumbRect[0];
			rightSavedRect[1] = rightThumbRect[1];
			rightBaseRect[0] = rightTrackBounds[0];
			rightBaseRect[1] = rightTrackBounds[1];
			rightIcon.setOffset(rightThumbRect[0], rightThumbRect[1]);
			rightBar.setPosition(leftThumbRect[0], rightBaseRect[1]);
			rightBar.setSize(rightThumbRect[0] - leftThumbRect[0], leftBar.getHeight());
		}
	}

	/**
	 * Two-choice panel whose option, 0 or 1, is stored under key posY and shown by an OptionSlider
	 * cursor; taps on the named parts in partsFile switch the option.
	 */
	public class DualOptionPanel extends BaseScreen {

		/**
		 * Vertical shift added to every drawn and hit-tested y; resetState sets it to 0.
		 */
		private int offsetY3;
		private String partsFile;
		private String partNameA;
		private String partNameB;
		private String labelA;
		private String labelB;
		private OptionSlider cursor;
		
		/**
		 * rects supplies each option's label and cursor x (entry 0) and label y (entry 1); cursors
		 * supplies each option's cursor y at entry 1. The inner arrays are stored as given, not
		 * copied.
		 */
		public DualOptionPanel(String partsFile, String nameA, String nameB, int posY, 
						String title, String labelA, String labelB,
						int[] sizes, int[] margins, int[][] rects, int[][] cursors) {
			this.partsFile = partsFile;
			this.partNameA = nameA;
			this.partNameB = nameB;
			this.labelA = new String();
			this.labelB = new String();
			this.title = new String();
			this.cursor = new OptionSlider();
			rowHeight = 2;
			posX = 0;
			this.posY = posY;
			this.title = title;
			this.labelA = labelA;
			this.labelB = labelB;
			this.rects = new int[2][4];
			extraRects = new int[2][4];
			this.sizes = sizes;
			this.margins = margins;
			for (int i = 0; i < 2; i++) {
				this.rects[i] = rects[i];
				this.extraRects[i] = cursors[i];
			}
			// The background covers the margins rectangle; offsetY, half its height, is added to
			// the background and cursor y.
			background.setSize(this.margins[2] - this.margins[0], this.margins[3] - this.margins[1]);
			offsetY = (margins[3] - margins[1]) / 2;
		}

		/**
		 * Looks up the part's {left, top, right, bottom} by name in partsFile and tests whether
		 * the touch lies strictly inside it, edges excluded, after shifting by offset and
		 * offsetY3.
		 */
		private boolean isPartHit(TouchPoint touch, int[] offset, String partName) {
			int[] part = NativeUImanager.getPartsPosition(partsFile, partName);
			int left = part[0] + offset[0];
			int right = part[2] + offset[0];
			int top = part[1] + offset[1] + offsetY3;
			int bottom = part[3] + offset[1] + offsetY3;
			int tx = (int)touch.x;
			int ty = (int)touch.y;
			return (left < tx && tx < right && top < ty && ty < bottom);
		}

		/**
		 * Draws the frame as two half-width pieces meeting at x, e.g. width 400 at x 300 gives
		 * pieces starting at 100 and at 300, then draws the background at x, offsetY lower.
		 */
		private void drawFrame(int width, int height, int x, int rowTop) {
			panelStyles[0].setPosition(x - width / 2, rowTop + offsetY3);
			panelStyles[0].setSize(width / 2, height);
			panelStyles[1].setPosition(x, rowTop + offsetY3);
			panelStyles[1].setSize(width / 2, height);
			panelStyles[0].draw();
			panelStyles[1].draw();
			background.setOffset(x, rowTop + offsetY3 + offsetY);
			background.draw();
		}

		/**
		 * Draws each text twice, both centred and shifted by offsetY3: first in a fixed color at a
		 * position moved by screenWidth and screenHeight, then in the given color at (x, y).
		 */
		private void drawLabel(String text, int x, int y, int color) {
			GlTextRenderer.setTextColor(-16777216);
			GlTextRenderer.drawTextCentered(text, screenWidth + x, screenHeight + y + offsetY3);
			GlTextRenderer.setTextColor(color);
			GlTextRenderer.drawTextCentered(text, x, y + offsetY3);
		}
		
		@Override
		void hide() {
			int savedValue = FriendSettings.getInstance().readSetting(posY);
			if (savedValue > 1 || savedValue < 0) {
				savedValue = 0;
			}
			cursor.setPosition(savedValue,
					this.rects[savedValue][0],
					this.extraRects[savedValue][1] + offsetY);
		}

		@Override
		void releaseResources() {
			int value = cursor.getValue();
			FriendSettings.getInstance().setSetting(posY, value);
			background.release();
			resetState();
		}

		void onShowEmpty() {
		}

		// Places the cursor on the saved option, for a panel not laid out in a list.
		void init() {
			setMode(0);
		}

		// {posY, option} for a newly selected option, else {-1, -1}.
		int[] hitTest(TouchPoint touch, int[] baseOffset) {
			return computeLayoutY(touch, baseOffset);
		}
		
		@Override
		void draw() {
			int width = margins[2] - margins[0];
			int height = margins[3] - margins[1];
			int x = sizes[0];
			int top = margins[1];
			
			drawFrame(width, height, x, top);
			
			cursor.draw(offsetY3);
			
			drawLabel(this.title, sizes[0], sizes[1], -1);
			drawLabel(labelA, rects[0][0], rects[0][1], -1);
			drawLabel(labelB, rects[1][0], rects[1][1], -1);
		}

		@Override
		public int getCount() {
			return offsetX;
		}
		
		@Override
		public void setMode(int mode) {
			offsetX = mode;
			int savedValue = FriendSettings.getInstance().readSetting(posY);
			if (savedValue > 1 || savedValue < 0) {
				savedValue = 0;
			}
			cursor.setPosition(savedValue, 
					rects[savedValue][0],
					extraRects[savedValue][1] + offsetY);
		}

		@Override
		void update() {
			cursor.update();
		}
		
		@Override
		int[] computeLayoutX(TouchPoint touch, int[] baseOffset) {
			return new int[]{-1, -1};
		}
		
		@Override
		int[] computeLayoutY(TouchPoint touch, int[] baseOffset) {
			offsets[0] = -1;
			offsets[1] = -1;
			if (cursor.getValue() != 0) {
				if (isPartHit(touch, baseOffset, partNameA)) {
					// moveTo receives the touch point before the cursor moves toward option 0's x,
					// and the cursor's value after startDrag is what gets saved.
					ISFramework.moveTo((int) touch.x, (int) touch.y);
					cursor.startDrag(0, rects[0][0]);
					offsets[0] = posY;
					offsets[1] = 0;
					FriendSettings.getInstance().setSetting(posY, cursor.getValue());
				}
			} else if (cursor.getValue() != 1 && isPartHit(touch, baseOffset, partNameB)) {
				ISFramework.moveTo((int) touch.x, (int) touch.y);
				cursor.startDrag(1, rects[1][0]);
				offsets[0] = posY;
				offsets[1] = 1;
				FriendSettings.getInstance().setSetting(posY, cursor.getValue());
			}
			return offsets;
		}
		
		@Override
		void reset() {
		}

		/**
		 * Clears the vertical shift and asks the native manager to delete partsFile.
		 */
		void resetState() {
			offsetY3 = 0;
			NativeUImanager.deleteSsaFile(partsFile);
		}
	}

	/**
	 * Three-choice version of the panel, with options 0..2. Its hit tests also add offsetX to the
	 * y range, and key 16 is pinned to option 2 when hidden or selected.
	 */
	public class TriOptionPanel extends BaseScreen {

		private int offsetY2;
		private String partsFile;
		private String partNameA;
		private String partNameB;
		private String partNameC;
		private String labelA;
		private String labelB;
		private String labelC;
		private OptionSlider cursor;
		/**
		 * Per-option cursor rows; entry 1 of each, plus offsetY, is the cursor y.
		 */
		private int[][] frameBounds;
		
		public TriOptionPanel(String partsFile, String nameA, String nameB, String nameC, int posY,
					String title, String labelA, String labelB, String labelC,
					int[] sizes, int[] margins, int[][] rects, int[][] cursors) {
			this.partsFile = partsFile;
			this.partNameA = nameA;
			this.partNameB = nameB;
			this.partNameC = nameC;
			this.labelA = new String();
			this.labelB = new String();
			this.labelC = new String();
			this.title = new String();
			this.cursor = new OptionSlider();
			this.rowHeight = 3;
			this.posX = 2;
			this.posY = posY;
			this.title = title;
			this.labelA = labelA;
			this.labelB = labelB;
			this.labelC = labelC;
			this.rects = new int[3][4];
			this.frameBounds = new int[3][4];
			this.sizes = sizes;
			this.margins = margins;
			for (int i = 0; i < 3; i++) {
				this.rects[i] = rects[i];
				this.frameBounds[i] = cursors[i];
			}
			background.setSize(this.margins[2] - this.margins[0], this.margins[3] - this.margins[1]);
			offsetY = (margins[3] - margins[1]) / 2;
		}
		
		/**
		 * Same strict inside test as the two-choice panel, except offsetX is added to the top and
		 * bottom as well.
		 */
		private boolean isPartHit(TouchPoint touch, int[] offset, String partName) {
			int[] part = NativeUImanager.getPartsPosition(partsFile, partName);
			int left = part[0] + offset[0];
			int right = part[2] + offset[0];
			int top = part[1] + offset[1] + offsetX + offsetY2;
			int bottom = part[3] + offset[1] + offsetX + offsetY2;
			int tx = (int)touch.x;
			int ty = (int)touch.y;
			return (left < tx && tx < right && top < ty && ty < bottom);
		}

		private void drawFrame(int width, int height, int x, int rowTop) {
			panelStyles[0].setPosition(x - width / 2, rowTop + offsetY2);
			panelStyles[0].setSize(width / 2, height);
			panelStyles[1].setPosition(x, rowTop + offsetY2);
			panelStyles[1].setSize(width / 2, height);
			panelStyles[0].draw();
			panelStyles[1].draw();
			background.setOffset(x, rowTop + offsetY2 + offsetY);
			background.draw();
		}
		
		/**
		 * Same two-pass draw as the two-choice panel, then resets the text color to -1 so later
		 * text does not keep the given color.
		 */
		private void drawLabel(String text, int x, int y, int color) {
			GlTextRenderer.setTextColor(-16777216);
			GlTextRenderer.drawTextCentered(text, screenWidth + x, screenHeight + y + offsetY2);
			GlTextRenderer.setTextColor(color);
			GlTextRenderer.drawTextCentered(text, x, y + offsetY2);
			GlTextRenderer.setTextColor(-1);
		}
		
		@Override
		void hide() {
			// Stored values outside 0..2 fall back to 0. The exception is key 16,
			// which is always forced to option 2.
			int savedValue = FriendSettings.getInstance().readSetting(posY);
			if (savedValue > 2 || savedValue < 0) {
				savedValue = 0;
			}
			if (posY == 16) {
				savedValue = 2;
			}
			cursor.setPosition(savedValue,
					this.rects[savedValue][0],
					this.frameBounds[savedValue][1] + offsetY);
		}

		@Override
		void releaseResources() {
			int value = cursor.getValue();
			FriendSettings.getInstance().setSetting(posY, value);
			background.release();
			resetState();
		}
		
		void onShow() {
		}
		
		@Override
		void draw() {
			int width = margins[2] - margins[0];
			int height = margins[3] - margins[1];
			int x = sizes[0];
			int top = margins[1];
			
			drawFrame(width, height, x, top);
			cursor.draw(offsetY2);
			drawLabel(this.title, sizes[0], sizes[1], -1);
			drawLabel(labelA, rects[0][0], rects[0][1], -1);
			drawLabel(labelB, rects[1][0], rects[1][1], -1);
			drawLabel(labelC, rects[2][0], rects[2][1], -1);
		}

		/**
		 * Redraws only option 1's label, in the given color and with the same offsetY2 shift.
		 */
		void drawLabelB(int color) {
			drawLabel(labelB, rects[1][0], rects[1][1], color);
		}

		void drawLabelA(int color) {
			drawLabel(labelA, rects[0][0], rects[0][1], color);
		}

		/**
		 * Draws the frame, cursor and title without option labels; drawLabelA, B and C can add
		 * them in chosen colors.
		 */
		void drawSingleContent() {
			int width = margins[2] - margins[0];
			int height = margins[3] - margins[1];
			int x = sizes[0];
			int top = margins[1];
			
			drawFrame(width, height, x, top);
			
			cursor.draw(offsetY2);
			
			drawLabel(title, sizes[0], sizes[1], -1);
		}

		void drawLabelC(int color) {
			drawLabel(labelC, rects[2][0], rects[2][1], color);
		}

		@Override
		public int getCount() {
			return offsetX;
		}
		
		@Override
		public void setMode(int mode) {
			int savedValue = FriendSettings.getInstance().readSetting(posY);
			if (savedValue > 2 || savedValue < 0) {
				savedValue = 0;
			}
			cursor.setPosition(savedValue, 
					rects[savedValue][0],
					frameBounds[savedValue][1] + offsetY);
		}
		
		/**
		 * Moves the cursor to index without saving it; out-of-range indexes become 0, and key 16
		 * always becomes 2.
		 */
		public void selectOption(int index) {
			if (index > 2 || index < 0) {
				index = 0;
			}
			if (posY == 16) {
				index = 2;
			}
			cursor.setPosition(index, 
					rects[index][0],
					frameBounds[index][1] + offsetY);
		}
		
		@Override
		void update() {
			cursor.update();
		}
		
		@Override
		int[] computeLayoutX(TouchPoint touch, int[] baseOffset) {
			return new int[]{-1, -1};
		}
		
		@Override
		int[] computeLayoutY(TouchPoint touch, int[] baseOffset) {
			offsets[0] = -1;
			offsets[1] = -1;
			if (cursor.getValue() != 0 && isPartHit(touch, baseOffset, partNameA)) {
				ISFramework.moveTo((int) touch.x, (int) touch.y);
				cursor.startDrag(0, rects[0][0]);
				offsets[0] = posY;
				offsets[1] = 0;
				FriendSettings.getInstance().setSetting(posY, cursor.getValue());
			}
			if (cursor.getValue() != 1 && isPartHit(touch, baseOffset, partNameB)) {
				ISFramework.moveTo((int) touch.x, (int) touch.y);
				cursor.startDrag(1, rects[1][0]);
				offsets[0] = posY;
				offsets[1] = 1;
				FriendSettings.getInstance().setSetting(posY, cursor.getValue());
			}
			if (cursor.getValue() != 2 && isPartHit(touch, baseOffset, partNameC)) {
				ISFramework.moveTo((int) touch.x, (int) touch.y);
				offsets[0] = posY;
				offsets[1] = 2;
				cursor.startDrag(2, rects[2][0]);
				FriendSettings.getInstance().setSetting(posY, cursor.getValue());
			}
			return offsets;
		}
		
		@Override
		void reset() {
		}

		/**
		 * Clears the vertical shift and asks the native manager to delete partsFile, the file
		 * whose part positions isPartHit looks up.
		 */
		void resetState() {
			offsetY2 = 0;
			NativeUImanager.deleteSsaFile(partsFile);
		}
	}
}
