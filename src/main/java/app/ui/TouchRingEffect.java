/*
 * Draws white or blue rings that expand from touched points, each an additive draw of one of two
 * shared sprites. initialize must run first: it loads the sprites, creates the point map and reads
 * the stored setting. addWhitePoint and addBluePoint then store points by pointKey. updatePoints,
 * called once per frame inside the 2D pass, advances, draws and drops each point. A point grows
 * while its life falls, then fades by alpha until it is removed below 32.
 */
package app.ui;

import android.content.SharedPreferences;
import app.config.FrameTimer;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_en.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/*==========================================================================*
 * クラス定義
 *==========================================================================*/
public abstract class TouchRingEffect {

	/**
	 * One ring: its centre in screen pixels, the life that drives its growth and the alpha that
	 * drives its fade.
	 */
	static public class RingPoint {
		public enum RingColor {
			COLOR_WHITE,
			COLOR_BLUE,
		};
		/**
		 * Stays at 255 until life drops below 32, then counts down toward removal.
		 */
		float alpha = 255;

		RingPoint(int x, int y, RingColor color) {
			this.x = x;
			this.y = y;
			this.life = 255;
			this.color = color;
		}

		int x, y;
		float life;
		RingColor color;
	}

	/*==========================================================================*
	 * グローバル変数
	 *==========================================================================*/
	private static Sprite ringWhite;
	/**
	 * Shared by every point of its colour, so drawPoint sets size, offset and alpha before each
	 * draw.
	 */
	private static Sprite ringBlue;
	/**
	 * Raw map from pointKey to RingPoint, null until initialize runs.
	 */
	private static Map       points;
	private static boolean effectEnabled;

	/*==========================================================================*
	 * クラスメソッド
	 *==========================================================================*/
	public TouchRingEffect() {
	}

	/**
	 *  白いポイントを追加する
	 * @param x 画面座標X
	 * @param y 画面座標Y
	 */
	public static void addWhitePoint(int x, int y) {
		// Points are only added while effectEnabled is false.
		if (effectEnabled == false) {
			RingPoint p = new RingPoint(x, y, RingPoint.RingColor.COLOR_WHITE);
			// A point at the same coordinates replaces the earlier one, restarting its animation.
			points.put(pointKey(x, y), p);
		}
	}
	
	/**
	 * 青い色のポイントを追加する
	 * @param x 画面座標X
	 * @param y 画面座標Y 
	 */
	public static void addBluePoint(int x, int y) {
		if (effectEnabled == false) {
			RingPoint p = new RingPoint(x, y, RingPoint.RingColor.COLOR_BLUE);
			// Uses the same key as white points, so a blue touch at a white point's coordinates
			// replaces it; for example, (3, 5) gives the key 300000005.
			points.put(pointKey(x, y), p);
		}
	}

	/**
	 * ポイントをクリアする
	 */
	public static void clear() {
		// Rings vanish at once, without fading.
		points.clear();
	}
	
	/**
	 * ポイントの状態を更新する
	 */
	public static void updatePoints() {
		// Created only when a point expires, so frames with no expiry allocate nothing.
		List<Long> removes = null;

		for (Long key : (Set<Long>) points.keySet()) {
			RingPoint p = (RingPoint) points.get(key);
			if (p.color == RingPoint.RingColor.COLOR_WHITE) drawPoint(p, TouchRingEffect.ringWhite);
			else drawPoint(p, TouchRingEffect.ringBlue);
			// Points whose alpha fell below 32 are gathered and removed after the loop, since
			// removing during iteration over the key set would throw.
			if (p.alpha < 32) {
				if (removes == null) removes = new ArrayList<>();
				removes.add(key);
			}
		}
		if (removes != null) {
			for (Long d : removes) {
				points.remove(d);
			}
		}
	}

	/**
	 * 点を描画する
	 * @param p 点
	 * @param s リングスプライト
	 */
	private static void drawPoint(RingPoint p, Sprite s) {
		float dec;
		
		// life starts at 255 and drops 2 per unit of frame delta; the ring grows as (255 - life)
		// scaled from a 640-wide base, so at life 155 it is 100 * width / 640 pixels.
		p.life -= 2.0 * FrameTimer.getFrameDelta();
		if (p.life < 32) {
			// Below 32 life the ring stops growing and fades instead, alpha dropping 1 per unit of
			// frame delta from 255.
			p.alpha -= 1.0 * FrameTimer.getFrameDelta();
			if (p.alpha < 32) {
				// The sprite is shared by every point of its colour, so alpha is reset to 255
				// before returning without drawing.
				s.setAlpha(255);
				return;
			}
			s.setAlpha((int)p.alpha);
			// During the fade the size keeps growing from 223 base units, e.g. alpha 127 gives dec
			// 16 and a size of 239 * width / 640.
			dec = (255 - p.alpha) / 8;
			s.setSize((int)((223 + dec) * GlTextRenderer.getScreenWidth() / 640.0f),
					(int)((223 + dec) * GlTextRenderer.getScreenWidth() / 640.0f));
			s.setOffset(p.x - (s.getWidth() / 2), p.y - (s.getHeight() / 2));
			s.drawAdditive();
			return;
		}
		// Growing phase at full opacity: the size is 255 - life on the 640-wide base, starting
		// near 0 and reaching about 223 units before the fade.
		dec = 255 - p.life;
		s.setAlpha(255);
		s.setSize((int)(dec * GlTextRenderer.getScreenWidth() /640.0f),
				(int)((255 - p.life) * GlTextRenderer.getScreenWidth() /640.0f));
		s.setOffset(p.x - (s.getWidth() / 2), p.y - (s.getHeight() / 2));
		s.drawAdditive();
		return;

	}

	public static boolean isEffectEnabled() {
		return effectEnabled;
	}

	public static void setEffectEnabled(boolean enabled) {
		effectEnabled = enabled;
	}


	/**
	 * Loading the sprites uploads GL textures and sizing reads the screen width, so this needs the
	 * GL context and the screen size ready.
	 */
	public static void initialize() {
		ringWhite = new Sprite();
		ringWhite.loadResource(R.drawable.ring);
		// Ring size is scaled from a 960-wide base to the current screen width.
		ringWhite.setSize((GlTextRenderer.getScreenWidth() * ringWhite.getWidth()) / 960,
				(GlTextRenderer.getScreenWidth() * ringWhite.getHeight()) / 960);

		ringBlue = new Sprite();
		ringBlue.loadResource(R.drawable.ring_b);
		ringBlue.setSize((GlTextRenderer.getScreenWidth() * ringBlue.getWidth()) / 960,
				(GlTextRenderer.getScreenWidth() * ringBlue.getHeight()) / 960);

		// A fresh map drops any points from before.
		points = new HashMap<>();

		//エフェクトのオンオフ
		final String BUTTON_EFFECT_SETTING = "BUTTON_EFFECT_FLAG";
		SharedPreferences setting = 
				ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0);
		// Only a stored value of 1 sets effectEnabled; a missing setting reads as 0.
		if (setting.getInt(BUTTON_EFFECT_SETTING, 0) == 1) {
			effectEnabled = true;
		} else effectEnabled = false;

	}
	
	/**
	 * ポイントのキーを生成する
	 * @param x X座標
	 * @param y Y座標
	 * @return キー
	 */
	private static long pointKey(int x, int y) {
		//画面解像度より大きい数で乗数し、(x,y)のキーにする
		return (long) x * 100000000L + y;
	}
}
