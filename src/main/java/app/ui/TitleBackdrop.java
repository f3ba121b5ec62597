/*
 * Keeps one shared title-screen backdrop built from three stacks of HitSprite layers (background,
 * pulsing overlays, logo) whose art and sizing depend on GameConfig.ep7TitleLayout and
 * altTitleLayout. update loads the layers on demand, advances the angle counter by 2 and derives
 * from it the overlays' alpha and vertical bob and the logo fade-in. draw paints the stacks in
 * order, then a white overlay that fades as angle climbs to 255. release frees every sprite and
 * clears ready, so the next update reloads and restarts the animation from angle 0.
 */
package app.ui;

import app.config.GameConfig;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_en.R;

public class TitleBackdrop {
	private static TitleBackdrop instance = null;
	
	private HitSprite[] backgroundLayers;
	private HitSprite[] rotatingLayers;
	private HitSprite[] logoLayers;
	/**
	 * Counter in degrees, reset by load and raised by 2 per update; every timed effect here is
	 * derived from it.
	 */
	private int angle;
	/**
	 * Set by load and cleared by release; ensureLoaded reads it to decide whether to load.
	 */
	private boolean ready = false;

	private TitleBackdrop() {
	}

	public static TitleBackdrop getInstance() {
		if (instance == null) {
			instance = new TitleBackdrop();
		}
		return instance;
	}

	public void release() {
		if (backgroundLayers != null) {
			for (int i = 0; i < backgroundLayers.length; ++i) {
				if (backgroundLayers[i] != null) {
					backgroundLayers[i].release();
				}
			}
			backgroundLayers = null;
		}
		if (rotatingLayers != null) {
			for (int i = 0; i < rotatingLayers.length; ++i) {
				if (rotatingLayers[i] != null) {
					rotatingLayers[i].release();
				}
			}
			rotatingLayers = null;
		}
		if (logoLayers != null) {
			for (int i = 0; i < logoLayers.length; ++i) {
				if (logoLayers[i] != null) {
					logoLayers[i].release();
				}
			}
			logoLayers = null;
		}
		ready = false;
	}

	public void draw() {
		// On devices with a display cutout the backdrop is drawn under the viewport from
		// resetViewport, and updateViewport restores it afterwards.
		if (ISFramework.hasDisplayCutout()) {
			GlTextRenderer.resetViewport();
		}

		if (backgroundLayers != null) {
			for (int i = 0; i < backgroundLayers.length; ++i) {
				backgroundLayers[i].draw();
			}
		}
		if (rotatingLayers != null) {
			// Overlays blend additively over the background; the ep7 layout leaves this array
			// null, so they are skipped.
			for (int i = 0; i < rotatingLayers.length; ++i) {
				rotatingLayers[i].drawAdditive();
			}
		}
		if (logoLayers != null) {
			for (int i = 0; i < logoLayers.length; ++i) {
				logoLayers[i].draw();
			}
		}
		// white fade-in overlay, fading out as the angle counter reaches 255
		if (angle < 255) {
			// Alpha falls from 255 at angle 0; angle 100 gives 155, and as angle moves in steps of
			// 2 the last overlay drawn has alpha 1.
			final int Alpha = Math.max(0, 255 - angle) << 24;
			int[] margin = { 0, 0, GlTextRenderer.getScreenWidth(),
					GlTextRenderer.getScreenHeight() };
			ColorPolygon cp = new ColorPolygon(margin[0], margin[1],
					margin[2] - margin[0], margin[3] - margin[1]);
			// Adding 0xFFFFFF fills the RGB bits with white under the alpha byte.
			cp.setColors(Alpha + 0xFFFFFF, Alpha + 0xFFFFFF, Alpha + 0xFFFFFF,
					Alpha + 0xFFFFFF);
			cp.drawNoAlphaTest();
		}

		if (ISFramework.hasDisplayCutout()) {
			GlTextRenderer.updateViewport();
		}
	}

	public void load() {
		angle = 0;

		if (GameConfig.ep7TitleLayout == 1) {
			// The art is fitted to the target (its width against 1600, its height against 960); the
			// larger ratio wins and the other axis is centred by a negative offset.
			float widthPer = GlTextRenderer.getTargetWidth() / 1600.0f;
			float heightPer = GlTextRenderer.getTargetHeight() / 960.0f;
			int width;
			int height;
			int offsetX;
			int offsetY;
			// Example: a 1280x720 target gives ratios 0.8 and 0.75, so width wins: art 1638x819
			// with offsetY (768 - 720) / 2 = 24.
			if (widthPer >= heightPer) {
				width = (int) (2048 * widthPer);
				height = (int) (1024 * widthPer);
				offsetX = 0;
				// Example: ratio 1.0 with target height 900 gives (960 - 900) / 2 = 30, so the
				// background shifts up 30 to centre the overflow.
				offsetY = (int) (960 * widthPer);
				offsetY = (offsetY - GlTextRenderer.getTargetHeight()) / 2;
			} else {
				// Example: a 1024x768 target gives ratios 0.64 and 0.8, so height wins: art
				// 1638x819 shifted left by (1280 - 1024) / 2 = 128.
				width = (int) (2048 * heightPer);
				offsetX = (int) (1600 * heightPer);
				offsetX = (offsetX - GlTextRenderer.getTargetWidth()) / 2;
				height = (int) (1024 * heightPer);
				offsetY = 0;
			}

			int[] bgResID = new int[] { R.drawable.title_ep7_bg };
			backgroundLayers = new HitSprite[bgResID.length];
			for (int i = 0; i < backgroundLayers.length; ++i) {
				backgroundLayers[i] = new HitSprite();
				backgroundLayers[i].loadResource(bgResID[i]);
				backgroundLayers[i].setSize(width, height);
				backgroundLayers[i].setOffset(-offsetX, -offsetY);
			}

			rotatingLayers = null;

			// The logo is fitted again against its own 2048x1024 size: a 1280x720 target gives
			// ratios 0.625 and 0.703125, so height wins with width 1440, height 720 and offsetX
			// (1440 - 1280) / 2 = 80.
			widthPer = GlTextRenderer.getTargetWidth() / 2048f;
			heightPer = GlTextRenderer.getTargetHeight() / 1024f;
			if (widthPer >= heightPer) {
				width = (int) (2048 * widthPer);
				height = (int) (1024 * widthPer);
				offsetX = 0;
				offsetY = height;
				offsetY = (offsetY - GlTextRenderer.getTargetHeight()) / 2;
			} else {
				width = (int) (2048 * heightPer);
				offsetX = width;
				offsetX = (offsetX - GlTextRenderer.getTargetWidth()) / 2;
				height = (int) (1024 * heightPer);
				offsetY = 0;
			}

			int[] logoResID = new int[] { R.drawable.title_ep7_logo,
					R.drawable.title_ep7_logo_effect };
			logoLayers = new HitSprite[logoResID.length];
			for (int i = 0; i < logoLayers.length; ++i) {
				logoLayers[i] = new HitSprite();
				logoLayers[i].loadResource(logoResID[i]);
				logoLayers[i].setSize(width, height);
				logoLayers[i].setOffset(-offsetX, -offsetY);
				// Logo layers start invisible; update fades them in once angle passes 200.
				logoLayers[i].setAlpha(0);
			}
		} else if (GameConfig.altTitleLayout == 1) {
			// Scales 1024x512 art from an 800x480 base; for example a target width of 1600 gives
			// width 2048.
			int width = (int) (GlTextRenderer.getTargetWidth() * 1024 / 800f);
			int height = (int) (GlTextRenderer.getTargetHeight() * 512 / 480f);
			int[] backgroundResID = new int[] { R.drawable.title_a };
			int[] rotatingResID = new int[] { R.drawable.title_c,
					R.drawable.title_d, R.drawable.title_e, R.drawable.title_f };
			int[] logoResID = new int[] { R.drawable.title_g };

			backgroundLayers = new HitSprite[backgroundResID.length];
			for (int i = 0; i < backgroundLayers.length; ++i) {
				backgroundLayers[i] = new HitSprite();
				backgroundLayers[i].loadResource(backgroundResID[i]);
				backgroundLayers[i].setSize(width, height);
			}
			rotatingLayers = new HitSprite[rotatingResID.length];
			for (int i = 0; i < rotatingLayers.length; ++i) {
				rotatingLayers[i] = new HitSprite();
				rotatingLayers[i].loadResource(rotatingResID[i]);
				rotatingLayers[i].setSize(width, height);
			}
			logoLayers = new HitSprite[logoResID.length];
			for (int i = 0; i < logoLayers.length; ++i) {
				logoLayers[i] = new HitSprite();
				logoLayers[i].loadResource(logoResID[i]);
				logoLayers[i].setSize(width, height);
			}
		} else {
			int width = (int) (GlTextRenderer.getTargetWidth() * 1024 / 800f);
			int height = (int) (GlTextRenderer.getTargetHeight() * 512 / 480f);
			int[] backgroundResID = new int[] { R.drawable.title_a };
			int[] rotatingResID = new int[] { R.drawable.title_c,
					R.drawable.title_d, R.drawable.title_e, R.drawable.title_f };
			int[] logoResID = new int[] { R.drawable.oldtitlelogo };

			backgroundLayers = new HitSprite[backgroundResID.length];
			for (int i = 0; i < backgroundLayers.length; ++i) {
				backgroundLayers[i] = new HitSprite();
				backgroundLayers[i].loadResource(backgroundResID[i]);
				backgroundLayers[i].setSize(width, height);
			}

			rotatingLayers = new HitSprite[rotatingResID.length];
			for (int i = 0; i < rotatingLayers.length; ++i) {
				rotatingLayers[i] = new HitSprite();
				rotatingLayers[i].loadResource(rotatingResID[i]);
				rotatingLayers[i].setSize(width, height);
			}

			logoLayers = new HitSprite[logoResID.length];
			for (int i = 0; i < logoLayers.length; ++i) {
				logoLayers[i] = new HitSprite();
				logoLayers[i].loadResource(logoResID[i]);
				// Only this layout mirrors the logo and offsets it by half the target size.
				logoLayers[i].setMirrored(true);
				logoLayers[i].setOffset(GlTextRenderer.getTargetWidth() / 2,
						GlTextRenderer.getTargetHeight() / 2);
				logoLayers[i].setSize(width, height);
			}
		}

		ready = true;
	}

	public void update() {
		// The first update after construction or release loads the layers, which also resets angle
		// to 0.
		ensureLoaded();

		angle += 2;
		double radians = Math.toRadians(angle);
		// Holds the cosine despite its name, so the pulse starts at its peak.
		double sin = Math.cos(radians);

		if (rotatingLayers != null) {
			// One alpha from the base phase is shared by all overlays: cosine 1 gives (0.65 + 0.5)
			// * 255 = 293 and cosine -1 gives 38, passed to setAlpha as computed.
			int alpha = (int) ((0.65f + (sin / 2)) * 0xFF);
			for (int i = 0; i < rotatingLayers.length; ++i) {
				// i * 45 is added to the angle in radians, giving each layer's bob of up to 10
				// pixels its own phase.
				sin = Math.cos(radians + (i * 45));
				rotatingLayers[i].setAlpha(alpha);
				rotatingLayers[i].setOffsetY((int) (sin * 10));
			}
		}
		if (logoLayers != null) {
			if (GameConfig.ep7TitleLayout == 1) {
				// The ep7 logo waits until angle 200 (100 updates); over the next 60 the effect
				// layer rises to alpha 200, then over 100 more it falls to 0 while the logo rises
				// to 255, e.g. alphaTime 110 gives effect 100 and logo 127. After that both keep
				// those last values.
				int alphaTime = angle - 200;
				if (alphaTime >= 0) {
					int[] timeEp7 = new int[] { 60, 160 };
					if (alphaTime <= timeEp7[0]) {
						logoLayers[1].setAlpha(alphaTime * 200 / timeEp7[0]);
					} else if (alphaTime <= timeEp7[1]) {
						int time = timeEp7[1] - timeEp7[0];
						alphaTime -= timeEp7[0];
						logoLayers[1].setAlpha(200 - (alphaTime * 200 / time));
						logoLayers[0].setAlpha(alphaTime * 255 / time);
					}
				}
			} else {
				// Other layouts set every logo layer's alpha to angle minus 200, e.g. 100 at angle
				// 300.
				int alphaTime = angle - 200;
				for (int i = 0; i < logoLayers.length; ++i) {
					logoLayers[i].setAlpha(alphaTime);
				}
			}
		}
	}

	/**
	 * Loads on demand and reports ready, which is true once load has run.
	 */
	public boolean ensureLoaded() {
		if (!ready) {
			load();
		}
		return ready;
	}
}
