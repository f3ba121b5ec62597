/*
 * Keeps one shared list of screen-wide animated effects, each loaded from a numbered d4d entry
 * inside a zip archive. addEffect builds and registers an effect under a caller-chosen header id.
 * updateAll and drawAll then step and render the list in insertion order each frame. removeById
 * and releaseAll free the animations they drop.
 */
package app.ui;

import com.galnenia.iruna_alpha.Native.NativeUnzip;

import java.util.Vector;

import app.player.D4DAnimation;
import app.player.PlayerActor;
import geometry.Vector3;

public class EnvEffectManager {
	private static EnvEffectManager _sInstance;
	/**
	 * Holds EnvEffect objects in the order they were added; the raw Vector means every read is
	 * cast.
	 */
	private Vector _UI_ENV_EFFECT;
	public static final Vector3 KUROKUNARI = new Vector3(0.0f, 0.0f, 0.0f);
	public static final Vector3 AOKUNARI = new Vector3(0.05f, 0.05f, 1.0f);

	public static EnvEffectManager getInstance() {
		if (_sInstance == null) {
			_sInstance = new EnvEffectManager();
		}
		return _sInstance;
	}

	public EnvEffectManager() {
		_UI_ENV_EFFECT = new Vector();
	}

	/**
	 * headerId is only a grouping tag for removeById, so several effects may share one. A negative
	 * EnvEffId is ignored without any message.
	 */
	public void addEffect(int headerId, int EnvEffId, float Density, int Blend) {
		// Example: EnvEffId 23 reads entry env_effect_23.d4d from env_effect_2.zip, and ids 0 to 9
		// all read env_effect_0.zip.
		if (EnvEffId >= 0) {

			// 10個ごとにZIPファイル化
			String EnvName = String.format("env_effect/env_effect_%1$d.zip",
					new Object[] { EnvEffId > 0 ? (EnvEffId / 10) : 0 });
			String file = String.format("env_effect_%1$d.d4d",
					new Object[] { EnvEffId });

			// The effect is created only when the archive really contains the entry; otherwise
			// control falls through to the warning below.
			if (NativeUnzip.checkZipedFile(EnvName, file)) {
				ZipEnvEffect ee = new ZipEnvEffect(EnvName, file);
				ee.setId(headerId);
				// Density becomes an integer frame step by scaling by 16 and truncating, e.g. 0.5
				// gives 8 and 1.5 gives 24.
				ee.setDensity((int) (Density * 16f));
				// This overrides the constructor's default alpha of 255 with the caller's Blend,
				// keeping mode 65.
				ee.setBlend(Blend, 65);
				_UI_ENV_EFFECT.add(ee);
				return;
			}

			// The warning is only posted once the player scene is ready, so bad ids requested
			// while loading pass silently.
			if (PlayerActor.getInstance2().isSceneReady()) {
				ChatLogView.getInstance().addMessage(8,
						0,
						"不正な環境エフェクトIDを読み込もうとしています。 ID = "
								+ EnvEffId);
			}
		}
	}

	public void releaseAll() {
		if (_UI_ENV_EFFECT != null) {
			for (int i = 0; i < _UI_ENV_EFFECT.size(); i++) {
				EnvEffect e = (EnvEffect) _UI_ENV_EFFECT.get(i);
				e.release();
			}
			// Clearing only after each element's release() has run means no animation is dropped
			// without being freed.
			_UI_ENV_EFFECT.clear();
		}
	}

	public void removeById(int Id) {
		if (_UI_ENV_EFFECT != null) {
			for (int i = 0; i < _UI_ENV_EFFECT.size(); i++) {
				if (Id == ((EnvEffect) _UI_ENV_EFFECT.get(i)).getId()) {
					EnvEffect e = (EnvEffect) _UI_ENV_EFFECT.get(i);
					e.release();
					_UI_ENV_EFFECT.remove(i);
					// Stepping back after remove() makes the next pass recheck the element that
					// shifted into slot i, so adjacent matches are not skipped.
					i--;
				}
			}
		}

	}

	public void drawAll() {
		if (_UI_ENV_EFFECT != null) {
			for (int i = 0; i < _UI_ENV_EFFECT.size(); i++) {
				EnvEffect e = (EnvEffect) _UI_ENV_EFFECT.get(i);
				// Hidden effects are skipped here but still advanced by updateAll.
				if (e.isVisible())
					e.draw();
			}
		}
	}

	public void destroy() {
		releaseAll();
	}

	public void updateAll() {
		if (_UI_ENV_EFFECT != null) {
			for (int i = 0; i < _UI_ENV_EFFECT.size(); i++) {
				EnvEffect e = (EnvEffect) _UI_ENV_EFFECT.get(i);
				e.update();
			}
		}
	}

	public abstract class EnvEffect {
		private int _id;
		private boolean _visible;

		public EnvEffect() {
			// An id of -1 marks an effect that addEffect has not yet tagged with a header id.
			_id = -1;
			_visible = true;
		}

		public boolean isVisible() {
			return _visible;
		}

		public int getId() {
			return _id;
		}

		public void setId(int id) {
			_id = id;
		}

		public abstract void release();

		public abstract void draw();

		public abstract void update();
	}

	/**
	 * Wraps a single D4DAnimation. The constructor marks it dirty, positions it, loads it from the
	 * archive and scales it, in that order, then applies a default blend.
	 */
	public class ZipEnvEffect extends EnvEffect {
		private D4DAnimation effect = new D4DAnimation();

		public ZipEnvEffect(String zipfile, String d4dfile) {
			super();
			effect.markDirty();
			effect.setPosition(new geometry.Vector3(0.f, 0.f, 1.f));
			effect.loadFromZip(zipfile, d4dfile);
			effect.setScale2(AOKUNARI);
			setBlend(255, 65);
		}

		@Override
		public void release() {
			effect.release();
		}

		@Override
		public void draw() {
			// Switches to a 2D orthographic setup without clearing the screen, and brackets the
			// frame in a matrix push and pop so the animation's transforms don't leak into later
			// drawing.
			GlTextRenderer.setupOrtho2DNoClear();
			GlTextRenderer.getGl().glPushMatrix();
			effect.drawFrame();
			GlTextRenderer.getGl().glPopMatrix();
		}

		@Override
		public void update() {
			effect.updateFrame();
		}

		public void setBlend(int alpha, int mode) {
			effect.setAlpha(alpha, mode);
		}

		/**
		 * The value passed in becomes the animation's frame step.
		 */
		public void setDensity(int spd) {
			effect.setFrameStep(spd);
		}
	}
}
