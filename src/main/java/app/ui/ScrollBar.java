/*
 * Holds a horizontal bar whose value eases toward a target, one step per update call, and draws it
 * as a filled track plus a thumb whose width is proportional to value over maxValue. Both target
 * and value are clamped to minValue..maxValue, with minValue fixed at 0. One ColorPolygon is
 * resized and recoloured for each draw, so calling drawTrack before drawThumb leaves the thumb on
 * top.
 */
package app.ui;

import app.config.FrameTimer;
import app.config.GameConfig;

public class ScrollBar {
	private int value;
	private int target;
	/**
	 * Read as left, top, right, bottom: widths come from bounds[2] - bounds[0] and heights from
	 * bounds[3] - bounds[1].
	 */
	private int[] bounds;
	private int maxValue;
	private int minValue;
	private int fillColor;
	private int thumbColor;
	private int trackColor;
	private int thumbSize;
	private int speedDivisor;
	private int speedFactor;
	private ColorPolygon sprite;

	public ScrollBar(int[] margin, int max, int trac) {
		value = 0;
		target = 0;
		fillColor = 0xFF000000;
		thumbColor = 0xFFFFA000;
		thumbSize = 30;
		speedDivisor = 2;
		speedFactor = 8;
		trackColor = 0xFFFFFFFF;

		bounds = margin;
		maxValue = max;
		minValue = 0;
		sprite = new ColorPolygon(margin[0], margin[1], 0, 0);
		sprite.setColors(thumbColor, thumbColor, thumbColor, thumbColor);
		trackColor = trac;
	}

	public void drawTrack() {
		sprite.setSize(bounds[2] - bounds[0], bounds[3] - bounds[1]);
		sprite.setColors(fillColor, fillColor, fillColor, fillColor);
		sprite.draw();
	}

	public void drawThumb() {
		// For bounds 200 wide and maxValue 50, a value of 25 gives a thumb 100 wide.
		int thumbWidth = (int) ((bounds[2] - bounds[0])
				* (float) value / maxValue);
		sprite.setSize(thumbWidth, bounds[3] - bounds[1]);
		sprite.setColors(thumbColor, thumbColor, thumbColor, thumbColor);
		sprite.draw();
	}

	public void reset() {
		value = 0;
		target = 0;
	}

	public void update() {
		if (target != value) {
			if (GameConfig.frameBasedScroll == 1) {
				// The step grows with the remaining distance: 120 away at 60 fps with speedFactor
				// 8 gives 16.
				int scrollStep = (int) ((float) Math.abs(target - value)
						/ FrameTimer.getFps() * speedFactor);
				if (target - value < 0) {
					// A zero step still moves one unit, so a small gap keeps closing instead of
					// stalling.
					if (scrollStep < 1) {
						--value;
					} else {
						value -= scrollStep;
					}
					if (value < 0) {
						value = 0;
					}
				} else {
					if (scrollStep < 1) {
						++value;
					} else {
						value += scrollStep;
					}
					if (value > target) {
						value = target;
					}
				}
			} else {
				// getFps is integral here, so this is integer division: 120 away at 60 fps with
				// speedDivisor 2 gives 1, and any gap under 120 gives 0.
				int scrollStep = Math.abs((target - value)
						/ (FrameTimer.getFps() * speedDivisor));
				if ((target - value) < 0) {
					if (scrollStep < 1) {
						value--;
					} else {
						value -= scrollStep;
					}
					if (value < 0) {
						value = 0;
					}
				} else {
					if (scrollStep < 1) {
						value++;
					} else {
						value += scrollStep;
					}
					if (value > target) {
						value = target;
					}
				}
			}
		}
		// Whichever branch ran, value ends inside 0..maxValue.
		if (value > maxValue) {
			value = maxValue;
		}
		if (value < minValue) {
			value = minValue;
		}
	}

	public int getValue() {
		return value;
	}

	public void setThumbColor(int color) {
		thumbColor = color;
	}

	public void setTarget(int v) {
		target = v;
		if (target > maxValue) {
			target = maxValue;
		}
		if (target < minValue) {
			target = minValue;
		}
	}

	public void setValue(int v) {
		value = v;
		if (value > maxValue) {
			value = maxValue;
		}
		if (value < minValue) {
			value = minValue;
		}
	}
}
