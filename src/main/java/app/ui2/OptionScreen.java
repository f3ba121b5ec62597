/*
 * A scrolling settings screen for vibration, the touch ring effect, the damage text mode, map
 * drawing, the party-only filter, player drawing and draw mode, plus sliders for BGM volume, SE
 * volume and player draw count. Each choice is applied to its subsystem and saved as an int in the
 * "IRUNA_ALPHA" preferences: switches save at the tap, sliders when a drag ends. load() must run
 * first, because it reads the part rectangles of the two native layouts and builds the sliders and
 * cursor animators from the current state. After that, update(), handleTouch() and draw() run each
 * frame and share scrollY and the scroll-area origin. The inner VolumeSlider and RowAnimator
 * classes read these through the outer instance.
 */
package app.ui2;

import android.content.SharedPreferences;

import app.config.ReportConfig;
import app.config2.FileSizeTable;
import app.config2.VicinageManager;
import app.field.MapManager;
import app.input.TouchInput;
import app.ui.ColorPolygon;
import app.ui.DamageTextManager;
import app.ui.GlTextRenderer;
import app.ui.Sprite;
import app.ui.TouchRingEffect;
import audio.BgmPlayer;
import audio.SePlayer;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import geometry.TouchPoint;

public class OptionScreen extends Screen {

	/**
	 * Set in load from the screen info's width and height. These fields are static, so every
	 * instance sees the last values loaded. They scale the text shadow offset, the cursor sprite
	 * and the scroll bar math.
	 */
	private static float scaleX;
	private static float scaleY;
	private DialogWidget dialog;
	private Sprite backIcon;
	private Sprite iconSprite;
	private Sprite cursorSprite;
	/**
	 * The rectangle of the "scroll_hit" part in optionFiles[0]. Its left and top are the origin
	 * added to every optionFiles[1] part and slider coordinate before that coordinate is compared
	 * with a touch.
	 */
	private int[] scrollHitParts;
	/**
	 * The vertical distance from the first option row to the last. update clamps scrollY to the
	 * range -scrollMax..0, so 0 shows the top and negative values move the rows up.
	 */
	private int scrollMax;
	private int[][] buttonPositions;
	/**
	 * These tables are indexed by the digit in the layout part names. The option tables have 8
	 * rows, and the switch tables (s_button_centerN, s_button_strN) have 21 entries. Each entry
	 * keeps only the first two values of the part rectangle.
	 */
	private int[][] optionTextPositions;
	private int[][] optionCenters;
	private int[][] switchCenters;
	private int[][] switchTextPositions;
	private int buttonHeight;
	private int textOffsetX;
	private int textOffsetY;
	/**
	 * The scroll area as [x, y, width, height], with y counted from the bottom of the screen; load
	 * builds it from scrollHitParts.
	 */
	private int[] scrollRect;
	/**
	 * One cursor per switch row. Row 0 follows vibration, 1 TouchRingEffect, 2 the
	 * DamageTextManager flag, 3 the map flag, and 4, 5 and 6 follow VicinageManager's active flag,
	 * draw flag and mode. Each target passed in is a switchCenters index equal to the
	 * s_button_hitN number that was tapped.
	 */
	private RowAnimator[] rowAnimators;
	private VolumeSlider bgmSlider;
	private VolumeSlider seSlider;
	private VolumeSlider playerCountSlider;
	/**
	 * Both are in pixels. A scroll drag sets the velocity, and update moves it one step toward 0
	 * each frame.
	 */
	private int scrollY;
	private int scrollVelocity;
	/**
	 * dragPosition[1] is the last Y seen from the native touch positions. dragIndex is the
	 * touchNames index of an ongoing scroll drag, or -1 when there is none.
	 */
	private int[] dragPosition;
	private int dragIndex;
	private int[] optionTextSize;
	private int[] switchTextSize;
	/**
	 * Half of a switch label's height. Labels, highlight quads and slider tracks are all raised by
	 * this amount.
	 */
	private int itemOffset;
	/**
	 * Two gradient quads drawn side by side behind each option row; the left and right halves use
	 * mirrored vertex colors.
	 */
	private ColorPolygon[] highlightRects;
	/**
	 * optionFiles[0] holds the fixed frame (the buttons, the scroll bar and the scroll area).
	 * optionFiles[1] holds the option list, whose parts are shifted by scrollHitParts and scrollY.
	 */
	static final String[] optionFiles = new String[] { "/ui/systemoption1.dat", "/ui/systemoption2.dat" };
	static final String[] partFiles = new String[] { "/ui/parts01.dat", "/ui/parts02.dat", "/ui/parts_icon01.dat" };

	/**
	 * Converts a part of the scrolling layout into screen space and tests the touch with strict
	 * inequalities, so a touch exactly on an edge misses. Example: a part spanning 10..110 with a
	 * scroll_hit left of 50 accepts 60 < px < 160. Vertically the part also moves with scrollY.
	 */
	private boolean isHitPart(String name, TouchPoint pt) {
		int[] pos = NativeUImanager.getPartsPosition(optionFiles[1], name);
		int left = pos[0] + this.scrollHitParts[0];
		int right = pos[2] + this.scrollHitParts[0];
		int top = pos[1] + this.scrollHitParts[1] + this.scrollY;
		int bottom = pos[3] + this.scrollHitParts[1] + this.scrollY;

		int px = (int) pt.x;
		int py = (int) pt.y;

		if ((left < px) && (px < right) && (top < py) && (py < bottom))
			return true;
		return false;
	}

	/**
	 * Mode 0 is Context.MODE_PRIVATE. defaultValue comes back when the key has never been saved.
	 */
	private int loadIntPref(String key, int defaultValue) {
		SharedPreferences prefs = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0);
		return prefs.getInt(key, defaultValue);
	}

	/**
	 * Restores defaults in the same state/cursor/preference order the touch handlers use.
	 * Vibration off is saved as V_FLAG 1, the stored flag being inverted (0 is on).
	 */
	private void resetSettings() {
		// Each block repeats its touch handler: set the subsystem, animate the row cursor, then
		// save. startAnimation is used rather than reset, so every cursor slides back from its
		// current spot.
		setVibration(0);
		saveIntPref("V_FLAG", 1);
		this.rowAnimators[0].startAnimation(0);

		// The saved values are read back through getValue, which rounds the knob offset, so the
		// preferences store exactly what the sliders show.
		setBgmVolume(100);
		this.bgmSlider.setValue(100);
		setSeVolume(100);
		this.seSlider.setValue(100);
		saveIntPref("BGM_VOLUME", this.bgmSlider.getValue());
		saveIntPref("SE_VOLUME", this.seSlider.getValue());

		TouchRingEffect.setEffectEnabled(false);
		this.rowAnimators[1].startAnimation(2);
		saveIntPref("BUTTON_EFFECT_FLAG", 0);

		// Damage flag 2 goes with cursor 9, the same pair the s_button_hit9 handler uses.
		DamageTextManager.setDrawFlag((byte) 2);
		this.rowAnimators[2].startAnimation(9);
		saveIntPref("DAMAGE_DRAW_FLAG", 2);

		MapManager.setMapDrawFlag(true);
		this.rowAnimators[3].startAnimation(12);
		saveIntPref("MAP_DRAW_FLAG", 1);

		// Party-only is turned on even while FileSizeTable is not ready, which matches what load
		// forces in that state.
		VicinageManager.getInstance().setActive(true);
		this.rowAnimators[4].startAnimation(14);
		saveIntPref("DRAW_PARTY_ONLY", 1);

		VicinageManager.getInstance().setDrawFlag(false);
		saveIntPref("PLAYER_DRAW_FLAG", 0);
		this.rowAnimators[5].startAnimation(15);

		// 5 is this slider's maximum (load passes maxValue 5), and draw shows it with the
		// "system_nolimit" string.
		VicinageManager.getInstance().setMaxDraw(5);
		this.playerCountSlider.setValue(5);
		saveIntPref("PLAYER_DRAW_COUNT", 5);

		VicinageManager.getInstance().setMode((byte) 0);
		this.rowAnimators[6].startAnimation(17);
		saveIntPref("PLAYER_DRAW_TYPE", 0);
	}

	/**
	 * commit() writes synchronously, and its boolean result is ignored. Each call writes one key.
	 */
	private void saveIntPref(String key, int value) {
		SharedPreferences.Editor editor = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0).edit();
		editor.putInt(key, value);
		editor.commit();
	}

	/**
	 * Slider values are percentages; 0.01F maps them to 0..1, so 75 becomes 0.75F.
	 */
	private void setBgmVolume(int value) {
		BgmPlayer.getInstance().setBgmVolume(value * 0.01F);
	}

	/**
	 * The same level is passed for both arguments of setVolumes.
	 */
	private void setSeVolume(int value) {
		float vol = value * 0.01F;
		SePlayer.getInstance().setVolumes(vol, vol);
	}

	/**
	 * Flag: 0 disables vibration and any other value enables it, as the cursor shows it. The
	 * stored V_FLAG is the inverse: SettingsManager reads 0 as on.
	 */
	private void setVibration(int flag) {
		if (flag == 0)
			ISFramework.setVibrateEnabled(false);
		else
			ISFramework.setVibrateEnabled(true);
	}

	/**
	 * Centers the two highlight halves on x and raises them by itemOffset. The left half starts at
	 * x - width/2 and the right half at x, each width/2 wide. Example: width 300 and x 400 give
	 * 250..400 and 400..550. backIcon is then drawn at y with whatever size draw set.
	 */
	private void drawOptionRow(int width, int height, int x, int y) {
		this.highlightRects[0].setPosition(x - width / 2, y - this.itemOffset + this.scrollY);
		this.highlightRects[0].setSize(width / 2, height);

		this.highlightRects[1].setPosition(x, y - this.itemOffset + this.scrollY);
		this.highlightRects[1].setSize(width / 2, height);

		this.highlightRects[0].draw();
		this.highlightRects[1].draw();

		this.backIcon.setOffset(x, y + this.scrollY);
		this.backIcon.draw();
	}

	/**
	 * The text is drawn first in black, displaced by textOffsetX/Y as a shadow, then in the given
	 * color on top. Both passes are raised by itemOffset and moved by scrollY, so labels scroll
	 * with their rows.
	 */
	private void drawLabel(String text, int x, int y, int color) {
		GlTextRenderer.setTextColor(-16777216);
		GlTextRenderer.drawTextCentered(text, this.textOffsetX + x, this.textOffsetY + y - this.itemOffset
				+ this.scrollY);

		GlTextRenderer.setTextColor(color);
		GlTextRenderer.drawTextCentered(text, x, y - this.itemOffset + this.scrollY);
	}

	@Override
	public void onStart() {
		onStop();
		if (this.backIcon != null)
			this.backIcon.release();
		if (this.iconSprite != null)
			this.iconSprite.release();
		if (this.cursorSprite != null)
			this.cursorSprite.release();
	}

	@Override
	public void onStop() {
		// Releases both layouts that load opened, so load has to run again before this screen's
		// parts are used.
		NativeUImanager.deleteSsaFile(optionFiles[0]);
		NativeUImanager.deleteSsaFile(optionFiles[1]);
	}

	public void draw() {
		GlTextRenderer.setTextColor(-1);
		// The font is 70% of the bottom button height. It stays at that size for every label drawn
		// below.
		GlTextRenderer.setFontSize((int) (this.buttonHeight * 0.7D));

		// The fixed frame and the button labels are drawn before setupViewportRect, so they are
		// not placed inside the scroll area.
		NativeUImanager.drawSsaOne(optionFiles[0]);
		NativeUImanager.drawSsaOne("/ui/menu_ver2.dat");

		String str = ISFramework.getString("back");
		GlTextRenderer.drawTextCentered(str, this.buttonPositions[0][0], this.buttonPositions[0][1]);
		str = ISFramework.getString("initialize");
		GlTextRenderer.drawTextCentered(str, this.buttonPositions[1][0], this.buttonPositions[1][1]);

		// Everything after this goes through the scrollRect viewport and is moved by scrollY.
		GlTextRenderer.setupViewportRect(this.scrollRect);
		// For the eight row backgrounds that drawOptionRow draws, backIcon takes the size of
		// option_str0.
		this.backIcon.setSize(this.optionTextSize[0], this.optionTextSize[1]);

		for (int j = 0; j < 8; j++) {
			drawOptionRow(this.optionTextSize[0], this.optionTextSize[1], this.optionCenters[j][0],
					this.optionTextPositions[j][1]);
		}
		str = ISFramework.getString("vibrator_setting");
		drawLabel(str, this.optionCenters[0][0], this.optionCenters[0][1], -1);
		str = ISFramework.getString("effect_setting");
		drawLabel(str, this.optionCenters[1][0], this.optionCenters[1][1], -1);
		str = ISFramework.getString("bgm_setting");
		drawLabel(str, this.optionCenters[2][0], this.optionCenters[2][1], -1);
		str = ISFramework.getString("se_setting");
		drawLabel(str, this.optionCenters[3][0], this.optionCenters[3][1], -1);
		str = ISFramework.getString("damage_setting");
		drawLabel(str, this.optionCenters[4][0], this.optionCenters[4][1], -1);
		str = ISFramework.getString("map_setting");
		drawLabel(str, this.optionCenters[5][0], this.optionCenters[5][1], -1);

		// While FileSizeTable is not ready, the party-only labels use a second color instead of
		// -1. Row 4's cursor is also skipped below, and handleTouch ignores that row in the same
		// state.
		int color = FileSizeTable.getInstance().isReady() ? -1 : -8947849;

		str = ISFramework.getString("party_only_setting");
		drawLabel(str, this.optionCenters[6][0], this.optionCenters[6][1], color);
		str = ISFramework.getString("player_draw_setting");
		drawLabel(str, this.optionCenters[7][0], this.optionCenters[7][1], -1);

		this.backIcon.setSize(this.switchTextSize[0], this.switchTextSize[1]);

		for (int i = 0; i < 7; i++) {
			if (i == 4) {
				if (FileSizeTable.getInstance().isReady())
					this.rowAnimators[i].draw();
			} else {
				this.rowAnimators[i].draw();
			}
		}
		drawLabel("ON", this.switchCenters[0][0], this.switchCenters[0][1], -1);
		drawLabel("OFF", this.switchCenters[1][0], this.switchCenters[1][1], -1);

		drawLabel("ON", this.switchCenters[2][0], this.switchCenters[2][1], -1);
		drawLabel("OFF", this.switchCenters[3][0], this.switchCenters[3][1], -1);

		str = ISFramework.getString("all_setting");
		drawLabel(str, this.switchCenters[8][0], this.switchCenters[8][1], -1);
		str = ISFramework.getString("ptonly_setting");
		drawLabel(str, this.switchCenters[9][0], this.switchCenters[9][1], -1);

		drawLabel("OFF", this.switchCenters[10][0], this.switchCenters[10][1], -1);
		drawLabel("ON", this.switchCenters[11][0], this.switchCenters[11][1], -1);
		drawLabel("OFF", this.switchCenters[12][0], this.switchCenters[12][1], -1);

		color = FileSizeTable.getInstance().isReady() ? -1 : -8947849;
		drawLabel("ON", this.switchCenters[13][0], this.switchCenters[13][1], color);
		drawLabel("OFF", this.switchCenters[14][0], this.switchCenters[14][1], color);

		str = ISFramework.getString("system_controllable");
		drawLabel(str, this.switchCenters[15][0], this.switchCenters[15][1], -1);
		str = ISFramework.getString("system_fixed");
		drawLabel(str, this.switchCenters[16][0], this.switchCenters[16][1], -1);

		str = ISFramework.getString("system_no_draw");
		drawLabel(str, this.switchCenters[17][0], this.switchCenters[17][1], -1);
		str = ISFramework.getString("system_name_only");
		drawLabel(str, this.switchCenters[18][0], this.switchCenters[18][1], -1);
		str = ISFramework.getString("system_chara_only");
		drawLabel(str, this.switchCenters[19][0], this.switchCenters[19][1], -1);

		// setOffset must come before getTouchPosition: it moves the track by scrollY and refreshes
		// the knob point that iconSprite then uses as the visible knob.
		this.bgmSlider.setOffset(0, this.scrollY);
		this.bgmSlider.draw();
		int[] pt = this.bgmSlider.getTouchPosition();
		this.iconSprite.setOffset(pt[0], pt[1]);
		this.iconSprite.draw();

		// 0 shows the "mute_setting" string; any other value shows as a percentage, for example 40
		// gives "40%".
		int bgmValue = this.bgmSlider.getValue();
		if (bgmValue == 0) {
			str = ISFramework.getString("mute_setting");
			drawLabel(str, this.switchCenters[4][0], this.switchCenters[4][1], -1);
		} else {
			str = bgmValue + "%";
			drawLabel(str, this.switchCenters[4][0], this.switchCenters[4][1], -1);
		}

		this.seSlider.setOffset(0, this.scrollY);
		this.seSlider.draw();

		pt = this.seSlider.getTouchPosition();
		this.iconSprite.setOffset(pt[0], pt[1]);
		this.iconSprite.draw();

		int seValue = this.seSlider.getValue();
		if (seValue == 0) {
			str = ISFramework.getString("mute_setting");
			drawLabel(str, this.switchCenters[6][0], this.switchCenters[6][1], -1);
		} else {
			str = seValue + "%";
			drawLabel(str, this.switchCenters[6][0], this.switchCenters[6][1], -1);
		}

		this.playerCountSlider.setOffset(0, this.scrollY);
		pt = this.playerCountSlider.getTouchPosition();
		int currentValue = this.playerCountSlider.getValue();

		// Values run from 0 to 5. At 5 the label is the no-limit string; lower values show
		// 4*value+4, so 0 gives 4 and 2 gives 12, followed by the "system_player" string.
		if (currentValue == 5) {
			str = ISFramework.getString("system_nolimit");
		} else {
			int vcValue = currentValue * 4 + 4;
			str = vcValue + ISFramework.getString("system_player");
		}
		// These are the same colors load gave this slider; they are reapplied every frame.
		int[] sliderColors = { -12566528, -12566528, -160, -160 };
		this.playerCountSlider.setColors(sliderColors);
		drawLabel(str, this.switchCenters[20][0], this.switchCenters[20][1], -1);
		this.playerCountSlider.draw();
		this.iconSprite.setOffset(pt[0], pt[1]);
		this.iconSprite.draw();

		GlTextRenderer.refreshLayout();

		// The dialog is drawn after everything else, so it covers the option list.
		this.dialog.draw();
		NativeUImanager.setPosition(optionFiles[1], 0, 0);
	}

	public void load() {
		// Every array the other methods index is filled here, so this must run before draw, update
		// or handleTouch.
		scaleX = GlTextRenderer.getScreenInfo().getWidth();
		scaleY = GlTextRenderer.getScreenInfo().getHeight();

		// The shadow offset for drawLabel is scaleX and scaleY truncated to int.
		this.textOffsetX = (int) (1.0F * scaleX);
		this.textOffsetY = (int) (1.0F * scaleY);
		String path = ReportConfig.reportDir;
		// Both layouts get the same base parts file at scale 0.8F and the same two extra image
		// files. The scrolling layout is loaded first.
		NativeUImanager.loadSsaFileB(path, optionFiles[1], partFiles[0], 0.8F);

		NativeUImanager.AddBmpFile(path, optionFiles[1], partFiles[1]);
		NativeUImanager.AddBmpFile(path, optionFiles[1], partFiles[2]);

		NativeUImanager.loadSsaFileB(path, optionFiles[0], partFiles[0], 0.8F);

		NativeUImanager.AddBmpFile(path, optionFiles[0], partFiles[1]);
		NativeUImanager.AddBmpFile(path, optionFiles[0], partFiles[2]);

		this.buttonPositions = new int[2][2];

		// Each layout is moved to frame 1 before its part positions are read.
		NativeUImanager.gotoFrame(optionFiles[0], 1);

		this.scrollRect = new int[4];
		this.scrollHitParts = NativeUImanager.getPartsPosition(optionFiles[0], "scroll_hit");

		// Turns scroll_hit's [left, top, right, bottom] into [x, y, width, height] with y from the
		// screen bottom. Example: screen height 720 and the rectangle [20, 100, 700, 600] give
		// [20, 120, 680, 500].
		this.scrollRect[0] = this.scrollHitParts[0];
		this.scrollRect[1] = (GlTextRenderer.getScreenHeight() - this.scrollHitParts[3]);
		this.scrollRect[2] = (this.scrollHitParts[2] - this.scrollRect[0]);
		this.scrollRect[3] = (GlTextRenderer.getScreenHeight() - this.scrollHitParts[1] - this.scrollRect[1]);

		for (int i = 0; i < 2; i++) {
			int[] pos = NativeUImanager.getPartsPosition(optionFiles[0], "button_center" + i);
			this.buttonPositions[i][0] = pos[0];
			this.buttonPositions[i][1] = pos[1];
		}
		int[] lf = NativeUImanager.getPartsPosition(optionFiles[0], "button_str0");
		// The height of button_str0; draw uses it to size the font.
		this.buttonHeight = (lf[3] - lf[1]);

		NativeUImanager.gotoFrame(optionFiles[1], 1);

		this.optionTextPositions = new int[8][2];
		for (int j = 0; j < 8; j++) {
			int[] pos = NativeUImanager.getPartsPosition(optionFiles[1], "option_str" + j);
			this.optionTextPositions[j][0] = pos[0];
			this.optionTextPositions[j][1] = pos[1];
		}
		// Example: tops at 100 for option_str0 and 900 for option_str7 give scrollMax 800, so
		// scrollY runs from -800 to 0.
		this.scrollMax = (this.optionTextPositions[7][1] - this.optionTextPositions[0][1]);

		this.optionCenters = new int[8][2];
		for (int j = 0; j < 8; j++) {
			int[] pos = NativeUImanager.getPartsPosition(optionFiles[1], "option_center" + j);
			this.optionCenters[j][0] = pos[0];
			this.optionCenters[j][1] = pos[1];
		}

		this.switchCenters = new int[21][2];
		for (int k = 0; k < 21; k++) {
			int[] pos = NativeUImanager.getPartsPosition(optionFiles[1], "s_button_center" + k);
			this.switchCenters[k][0] = pos[0];
			this.switchCenters[k][1] = pos[1];
		}

		this.switchTextPositions = new int[21][2];
		for (int k = 0; k < 21; k++) {
			int[] pos = NativeUImanager.getPartsPosition(optionFiles[1], "s_button_str" + k);
			this.switchTextPositions[k][0] = pos[0];
			this.switchTextPositions[k][1] = pos[1];
		}
		this.backIcon = new Sprite();
		this.backIcon.loadFromZip("ui.zip", "ui/icon/back.dat");
		this.backIcon.setVisible(true);
		this.highlightRects = new ColorPolygon[2];
		this.highlightRects[0] = new ColorPolygon(0, 0, 0, 0);
		this.highlightRects[1] = new ColorPolygon(0, 0, 0, 0);

		this.highlightRects[0].setTopLeftColor(32, 0, 0, 0);
		this.highlightRects[0].setTopRightColor(32, 0, 0, 0);
		this.highlightRects[0].setBottomLeftColor(255, 0, 0, 0);
		this.highlightRects[0].setBottomRightColor(255, 0, 0, 0);

		this.highlightRects[1].setTopLeftColor(255, 0, 0, 0);
		this.highlightRects[1].setTopRightColor(255, 0, 0, 0);
		this.highlightRects[1].setBottomLeftColor(32, 0, 0, 0);
		this.highlightRects[1].setBottomRightColor(32, 0, 0, 0);

		// The knob size shared by all three sliders. Each VolumeSlider copies it into its own
		// knobSize.
		int[] lines = new int[2];

		int[] optionStr0 = NativeUImanager.getPartsPosition(optionFiles[1], "option_str0");
		this.optionTextSize = new int[2];
		this.optionTextSize[0] = (optionStr0[2] - optionStr0[0]);
		this.optionTextSize[1] = (optionStr0[3] - optionStr0[1]);

		int[] switchStr0 = NativeUImanager.getPartsPosition(optionFiles[1], "s_button_str0");
		this.switchTextSize = new int[2];
		this.switchTextSize[0] = (switchStr0[2] - switchStr0[0]);
		this.switchTextSize[1] = (switchStr0[3] - switchStr0[1]);

		this.cursorSprite = new Sprite();
		this.cursorSprite.loadFromZip("ui.zip", "ui/icon/cursor.dat");
		// The cursor is 20% wider than a switch label, and both of its sides are also multiplied
		// by scaleX and scaleY.
		this.cursorSprite.setSize((int) (this.switchTextSize[0] * scaleX * 1.2D),
				(int) (this.switchTextSize[1] * scaleY));

		this.itemOffset = (this.switchTextSize[1] / 2);

		NativeUImanager.gotoFrame(optionFiles[0], 1);

		// The dialog starts reset. update polls isFinished, and handleTouch hands it every touch
		// while isShown is true.
		this.dialog = new DialogWidget();
		this.dialog.reset();
		this.dialog.loadResources();

		this.iconSprite = new Sprite();
		this.iconSprite.loadFromZip("ui.zip", "ui/icon/icon_b.dat");
		this.iconSprite.setVisible(true);

		// Scrolling starts at the top with no inertia and no scroll drag.
		this.scrollVelocity = 0;
		this.scrollY = 0;
		this.dragPosition = new int[2];
		this.dragPosition[0] = 0;
		this.dragPosition[1] = 0;
		this.dragIndex = -1;

		// The slider tracks come from hit parts 5 (BGM), 7 (SE) and 21 (player count), each raised
		// by itemOffset like the labels. handleTouch's switch checks don't test these parts, so
		// only the sliders respond there.
		int[] pos = NativeUImanager.getPartsPosition(optionFiles[1], "s_button_hit5");
		pos[1] -= this.itemOffset;
		pos[3] -= this.itemOffset;
		// The knob is half of hit5's width wide and twice the height of iconSprite.
		lines[0] = ((pos[2] - pos[0]) / 2);
		lines[1] = (this.iconSprite.getHeight() * 2);

		int[] bgmColor = { -16760832, -16760832, -10420384, -10420384 };
		// Saved values place the initial knobs. BGM and SE default to 100 on a 0..100 scale;
		// player count defaults to 5 on a 0..5 scale.
		int bval = loadIntPref("BGM_VOLUME", 100);
		this.bgmSlider = new VolumeSlider(pos, lines, bval, bgmColor, 100);

		pos = NativeUImanager.getPartsPosition(optionFiles[1], "s_button_hit7");
		pos[1] -= this.itemOffset;
		pos[3] -= this.itemOffset;

		int[] seColor = { -12582912, -12582912, -40864, -40864 };
		int sval = loadIntPref("SE_VOLUME", 100);
		this.seSlider = new VolumeSlider(pos, lines, sval, seColor, 100);

		pos = NativeUImanager.getPartsPosition(optionFiles[1], "s_button_hit21");
		pos[1] -= this.itemOffset;
		pos[3] -= this.itemOffset;

		int[] playerColor = { -12566528, -12566528, -160, -160 };
		int pval = loadIntPref("PLAYER_DRAW_COUNT", 5);
		this.playerCountSlider = new VolumeSlider(pos, lines, pval, playerColor, 5);

		this.rowAnimators = new RowAnimator[7];
		for (int j = 0; j < 7; j++) {
			this.rowAnimators[j] = new RowAnimator();
		}
		// reset places each cursor without animation, based on the current state. Vibration off is
		// index 0 and on is 1; the effect is off at 2 and on at 3.
		if (ISFramework.vibrateEnabled) {
			this.rowAnimators[0].reset(1);
		} else {
			this.rowAnimators[0].reset(0);
		}

		if (TouchRingEffect.isEffectEnabled()) {
			this.rowAnimators[1].reset(3);
		} else {
			this.rowAnimators[1].reset(2);
		}

		// Flag 1 maps to cursor 10 and flag 2 to cursor 9. Anything else maps to 8, which includes
		// the 15 that s_button_hit8 sets.
		byte dmg = DamageTextManager.getDrawFlag();
		if (dmg == 1) {
			this.rowAnimators[2].reset(10);
		} else if (dmg == 2) {
			this.rowAnimators[2].reset(9);
		} else {
			this.rowAnimators[2].reset(8);
		}

		if (MapManager.mapDrawFlag())
			this.rowAnimators[3].reset(12);
		else {
			this.rowAnimators[3].reset(11);
		}

		// If the table is not ready, party-only is forced on and saved, and its cursor is animated
		// toward 14 rather than placed. draw and handleTouch then hide that row and lock it.
		if (FileSizeTable.getInstance().isReady()) {
			if (VicinageManager.getInstance().isActive())
				this.rowAnimators[4].reset(14);
			else
				this.rowAnimators[4].reset(13);
		} else {
			VicinageManager.getInstance().setActive(true);
			this.rowAnimators[4].startAnimation(14);
			saveIntPref("DRAW_PARTY_ONLY", 1);
		}

		if (VicinageManager.getInstance().isDrawFlag()) {
			this.rowAnimators[5].reset(16);
		} else {
			this.rowAnimators[5].reset(15);
		}

		// Mode 0 maps to cursor 17 and mode 1 to 18; any other mode maps to 19.
		byte vm = VicinageManager.getInstance().getMode();
		if (vm == 0)
			this.rowAnimators[6].reset(17);
		else if (vm == 1)
			this.rowAnimators[6].reset(18);
		else
			this.rowAnimators[6].reset(19);
	}

	public void update() {
		// Friction moves the velocity one step toward 0 and clamps it so it never passes 0. For
		// example 5 becomes 4 and -1 becomes 0. A velocity of 0 stays 0, because the else branch
		// steps it to -1 and then clamps it back.
		if (this.scrollVelocity < 0) {
			this.scrollVelocity += 1;

			if (this.scrollVelocity > 0)
				this.scrollVelocity = 0;
		} else {
			this.scrollVelocity -= 1;

			if (this.scrollVelocity < 0)
				this.scrollVelocity = 0;
		}
		this.scrollY += this.scrollVelocity;

		// The clamp runs after both inertia and handleTouch's direct moves, so scrollY always ends
		// the frame within -scrollMax..0.
		if (this.scrollY > 0)
			this.scrollY = 0;
		if (this.scrollY < -this.scrollMax) {
			this.scrollY = (-this.scrollMax);
		}
		for (int i = 0; i < 7; i++) {
			this.rowAnimators[i].update();
		}

		// consumeChanged is true only once after endDrag, so each slider saves once per drag
		// rather than on every move.
		if (this.bgmSlider.consumeChanged()) {
			saveIntPref("BGM_VOLUME", this.bgmSlider.getValue());
		}

		if (this.seSlider.consumeChanged()) {
			saveIntPref("SE_VOLUME", this.seSlider.getValue());
		}

		if (this.playerCountSlider.consumeChanged()) {
			saveIntPref("PLAYER_DRAW_COUNT", this.playerCountSlider.getValue());
		}

		int[] pos = NativeUImanager.getPartsPosition(optionFiles[0], "iw_scroll_back");
		// The bar's vertical scale is the track height of iw_scroll_back over scrollMax*scaleY,
		// times 14.3F. The int difference is divided by a float, so the division is not truncated.
		float scaleRatio = (pos[3] - pos[1]) / (this.scrollMax * scaleY);

		float pa = scaleRatio * 14.3F;

		NativeUImanager.changeScale(optionFiles[0], "iw_scroll_ber", 1.0F, pa);

		int[] pos2 = NativeUImanager.getPartsPosition(optionFiles[0], "iw_scroll_ber");

		// Maps scrollY linearly onto the track length left over after the bar. Example: track 200,
		// bar 40, scrollMax 100, scaleY 1 and scrollY -50 give 50*160/100 = 80.
		int offset = (int) (-this.scrollY * ((pos[3] - pos[1] - (pos2[3] - pos2[1])) / (this.scrollMax * scaleY)));

		NativeUImanager.changePosition(optionFiles[0], "iw_scroll_ber", 0, offset);

		this.dialog.update();
		// A result of 0 resets every setting. The dialog is then reset whatever the result, so it
		// can open again.
		if (this.dialog.isFinished()) {
			if (this.dialog.getResult() == 0) {
				resetSettings();
			}
			this.dialog.reset();
		}
	}

	public void handleTouch() {
		// While the dialog is shown it takes every touch, and nothing behind it reacts.
		if (this.dialog.isShown()) {
			this.dialog.processTouch();
			return;
		}

		// Checks 15 pointer slots. On DOWN it tests the switches first and then the sliders, and
		// the first change returns, so at most one change happens per call. Tapping the choice
		// that is already selected fails its guard and ends the else-if chain, so no slider is
		// tested for that pointer.
		for (int i = 0; i < 15; i++) {
			TouchPoint pt = TouchInput.getPoint(i);
			if (TouchInput.getAction(i) == TouchInput.TouchAction.DOWN) {
				if (isHitPart("s_button_hit0", pt)) {
					if (ISFramework.vibrateEnabled) {
						setVibration(0);
						this.rowAnimators[0].startAnimation(0);
						// Every switch follows the same steps: apply the value, animate the row
						// cursor to the tapped index, call moveTo with the touch point, then save.
						ISFramework.moveTo((int) pt.x, (int) pt.y);
						saveIntPref("V_FLAG", 1);
						return;
					}
				} else if (isHitPart("s_button_hit1", pt)) {
					if (!ISFramework.vibrateEnabled) {
						setVibration(1);
						this.rowAnimators[0].startAnimation(1);
						ISFramework.moveTo((int) pt.x, (int) pt.y);
						saveIntPref("V_FLAG", 0);
						return;
					}
				} else if (isHitPart("s_button_hit2", pt)) {
					if (TouchRingEffect.isEffectEnabled()) {
						TouchRingEffect.setEffectEnabled(false);
						this.rowAnimators[1].startAnimation(2);
						ISFramework.moveTo((int) pt.x, (int) pt.y);
						saveIntPref("BUTTON_EFFECT_FLAG", 0);
						return;
					}
				} else if (isHitPart("s_button_hit3", pt)) {
					if (!TouchRingEffect.isEffectEnabled()) {
						TouchRingEffect.setEffectEnabled(true);
						this.rowAnimators[1].startAnimation(3);
						ISFramework.moveTo((int) pt.x, (int) pt.y);
						saveIntPref("BUTTON_EFFECT_FLAG", 1);
						return;
					}
				} else if (isHitPart("s_button_hit8", pt)) {
					// Flag 15 is what this choice stores; on the next start load maps it to cursor
					// 8 through its default branch.
					if (DamageTextManager.getDrawFlag() != 15) {
						DamageTextManager.setDrawFlag((byte) 15);
						this.rowAnimators[2].startAnimation(8);
						ISFramework.moveTo((int) pt.x, (int) pt.y);
						saveIntPref("DAMAGE_DRAW_FLAG", 15);
						return;
					}
				} else if (isHitPart("s_button_hit9", pt)) {
					if (DamageTextManager.getDrawFlag() != 2) {
						DamageTextManager.setDrawFlag((byte) 2);
						this.rowAnimators[2].startAnimation(9);
						ISFramework.moveTo((int) pt.x, (int) pt.y);
						saveIntPref("DAMAGE_DRAW_FLAG", 2);
						return;
					}
				} else if (isHitPart("s_button_hit10", pt)) {
					if (DamageTextManager.getDrawFlag() != 1) {
						DamageTextManager.setDrawFlag((byte) 1);
						this.rowAnimators[2].startAnimation(10);
						ISFramework.moveTo((int) pt.x, (int) pt.y);
						saveIntPref("DAMAGE_DRAW_FLAG", 1);
						return;
					}
				} else if (isHitPart("s_button_hit11", pt)) {
					if (MapManager.mapDrawFlag()) {
						MapManager.setMapDrawFlag(false);
						this.rowAnimators[3].startAnimation(11);
						ISFramework.moveTo((int) pt.x, (int) pt.y);
						saveIntPref("MAP_DRAW_FLAG", 0);
						return;
					}
				} else if (isHitPart("s_button_hit12", pt)) {
					if (!MapManager.mapDrawFlag()) {
						MapManager.setMapDrawFlag(true);
						this.rowAnimators[3].startAnimation(12);
						ISFramework.moveTo((int) pt.x, (int) pt.y);
						saveIntPref("MAP_DRAW_FLAG", 1);
						return;
					}
				} else if (isHitPart("s_button_hit13", pt)) {
					// Both party-only choices do nothing until FileSizeTable is ready.
					if ((FileSizeTable.getInstance().isReady()) && VicinageManager.getInstance().isActive()) {
						VicinageManager.getInstance().setActive(false);
						this.rowAnimators[4].startAnimation(13);
						ISFramework.moveTo((int) pt.x, (int) pt.y);
						saveIntPref("DRAW_PARTY_ONLY", 0);
						return;
					}
				} else if (isHitPart("s_button_hit14", pt)) {
					if ((FileSizeTable.getInstance().isReady()) && !VicinageManager.getInstance().isActive()) {
						VicinageManager.getInstance().setActive(true);
						this.rowAnimators[4].startAnimation(14);
						ISFramework.moveTo((int) pt.x, (int) pt.y);
						saveIntPref("DRAW_PARTY_ONLY", 1);
						return;
					}
				} else if (isHitPart("s_button_hit15", pt)) {
					if (VicinageManager.getInstance().isDrawFlag()) {
						VicinageManager.getInstance().setDrawFlag(false);
						this.rowAnimators[5].startAnimation(15);
						ISFramework.moveTo((int) pt.x, (int) pt.y);
						saveIntPref("PLAYER_DRAW_FLAG", 0);
						return;
					}
				} else if (isHitPart("s_button_hit16", pt)) {
					if (!VicinageManager.getInstance().isDrawFlag()) {
						VicinageManager.getInstance().setDrawFlag(true);
						this.rowAnimators[5].startAnimation(16);
						ISFramework.moveTo((int) pt.x, (int) pt.y);
						saveIntPref("PLAYER_DRAW_FLAG", 1);
						return;
					}
				} else if (isHitPart("s_button_hit17", pt)) {
					if (VicinageManager.getInstance().getMode() != 0) {
						VicinageManager.getInstance().setMode((byte) 0);
						this.rowAnimators[6].startAnimation(17);
						ISFramework.moveTo((int) pt.x, (int) pt.y);
						saveIntPref("PLAYER_DRAW_TYPE", 0);
						return;
					}
				} else if (isHitPart("s_button_hit18", pt)) {
					if (VicinageManager.getInstance().getMode() != 1) {
						VicinageManager.getInstance().setMode((byte) 1);
						this.rowAnimators[6].startAnimation(18);
						ISFramework.moveTo((int) pt.x, (int) pt.y);
						saveIntPref("PLAYER_DRAW_TYPE", 1);
						return;
					}
				} else if (isHitPart("s_button_hit19", pt)) {
					if (VicinageManager.getInstance().getMode() != 2) {
						VicinageManager.getInstance().setMode((byte) 2);
						this.rowAnimators[6].startAnimation(19);
						ISFramework.moveTo((int) pt.x, (int) pt.y);
						saveIntPref("PLAYER_DRAW_TYPE", 2);
						return;
					}
				} else if (this.bgmSlider.tryStartDrag(pt)) {
					ISFramework.moveTo((int) pt.x, (int) pt.y);
					int value = this.bgmSlider.getValue();
					setBgmVolume(value);
					return;
				} else if (this.seSlider.tryStartDrag(pt)) {
					ISFramework.moveTo((int) pt.x, (int) pt.y);
					int value2 = this.seSlider.getValue();
					setSeVolume(value2);
					return;
				} else if (this.playerCountSlider.tryStartDrag(pt)) {
					ISFramework.moveTo((int) pt.x, (int) pt.y);
					int value3 = this.playerCountSlider.getValue();
					VicinageManager.getInstance().setMaxDraw(value3);
					return;
				}

			} else if (TouchInput.getAction(i) == TouchInput.TouchAction.MOVE) {
				if (this.bgmSlider.dragTo(pt)) {
					int value = this.bgmSlider.getValue();
					setBgmVolume(value);
				} else if (this.seSlider.dragTo(pt)) {
					int value2 = this.seSlider.getValue();
					setSeVolume(value2);
				} else if (this.playerCountSlider.dragTo(pt)) {
					int value3 = this.playerCountSlider.getValue();
					VicinageManager.getInstance().setMaxDraw(value3);
				}

			} else if (TouchInput.getAction(i) == TouchInput.TouchAction.UP) {
				// An UP from any pointer ends all three drags. Only sliders that were dragging are
				// marked changed.
				this.bgmSlider.endDrag();
				this.seSlider.endDrag();
				this.playerCountSlider.endDrag();
			}
		}

		// touchNames holds name and action pairs, so the loop steps by 2 up to the count returned.
		int touchCount = NativeUImanager.updateTouchParts(optionFiles[0]);

		for (int i = 0; i < touchCount; i += 2) {
			String name = NativeUImanager.touchNames[i];

			if (NativeUImanager.touchNames[(i + 1)].equals("DOWN")) {
				if (name.equals("button_hit1")) {
					ISFramework.moveToPart(i);
					// This only opens the yes/no dialog; update applies the answer.
					this.dialog.setFlags(0);
					String[] msgs = { ISFramework.getString("initialize_all"), ISFramework.getString("confirm") };

					this.dialog.setupInputDialog(msgs, ISFramework.getString("yes"), ISFramework.getString("no"));

				} else if (name.equals("button_hit0")) {
					ISFramework.moveToPart(i);
					ChatCommandSender.changeMode(5);
				}
				if (name.equals("scroll_hit0")) {
					// A scroll drag starts only when none is active. Returning here skips the
					// reset at the end, so the drag survives into the next call.
					if (this.dragIndex == -1) {
						this.dragPosition[1] = NativeUImanager.touchPositions[1];
						this.dragIndex = i;
						return;
					}
				}

			} else if (NativeUImanager.touchNames[(i + 1)].equals("MOVE")) {
				// scrolling is ignored while a volume slider is being dragged
				if (!this.bgmSlider.dragging && !this.seSlider.dragging && i == this.dragIndex) {
					// Half of the finger's movement since the last event becomes the velocity and
					// is applied at once; update then keeps applying it with decay. Example: Y
					// going from 280 to 300 gives velocity 10, so scrollY moves +10 now and then
					// +9, +8 and so on in later frames. A zero delta leaves the velocity as it
					// was.
					int touchY = NativeUImanager.touchPositions[1];
					if (touchY - this.dragPosition[1] > 0) {
						this.scrollVelocity = ((touchY - this.dragPosition[1]) / 2);
					} else if (touchY - this.dragPosition[1] < 0) {
						this.scrollVelocity = ((touchY - this.dragPosition[1]) / 2);
					}
					this.scrollY += this.scrollVelocity;
					this.dragPosition[1] = touchY;
					return;
				}

			}

		}

		// Reached whenever no scroll DOWN or MOVE returned early. This ends any scroll drag and
		// records the current Y as the new base.
		this.dragIndex = -1;
		this.dragPosition[1] = NativeUImanager.touchPositions[1];
	}

	/**
	 * These accessors return the live fields, not copies; the inner classes reach the outer screen
	 * through them.
	 */
	static Sprite getCursorSprite(OptionScreen option) {
		return option.cursorSprite;
	}

	static int[] getScrollHitParts(OptionScreen option) {
		return option.scrollHitParts;
	}

	static int getScrollY(OptionScreen option) {
		return option.scrollY;
	}

	static int[][] getSwitchTextPositions(OptionScreen option) {
		return option.switchTextPositions;
	}

	static int[][] getSwitchCenters(OptionScreen option) {
		return option.switchCenters;
	}

	/**
	 * Maps the knob's left edge within the track to an integer from 0 to maxValue. scale is pixels
	 * per unit, dragging holds the drag state, and changed is a one-shot flag that update
	 * consumes.
	 */
	public class VolumeSlider {
		private int[] trackRect;
		private int value;
		private float scale;
		private int lastTouchX;
		private int dragOffset;
		private int[] knobRect;
		private ColorPolygon knobSprite;
		private int[] knobSize;
		private int[] position;
		private int[] touchPosition;
		public boolean dragging;
		private boolean changed;

		/**
		 * Example: a width of 200 with maxValue 100 gives scale 2.0, and an initialValue of 50
		 * puts the knob 100 pixels right of the track's left edge. The knob's vertical band starts
		 * at the track's middle. knobSprite covers the whole track.
		 */
		public VolumeSlider(int[] rect, int[] knobDims, int initialValue, int[] colors, int maxValue) {
			changed = false;
			trackRect = new int[4];
			knobRect = new int[4];
			knobSize = new int[2];
			position = new int[2];
			touchPosition = new int[2];

			for (int arr = 0; arr < 4; arr++) {
				trackRect[arr] = rect[arr];
			}
			knobSize[0] = knobDims[0];
			knobSize[1] = knobDims[1];
			value = initialValue;
			dragging = false;
			int width = rect[2] - rect[0];
			int height = rect[3] - rect[1];
			scale = ((float) width / maxValue);
			position[0] = trackRect[0];
			position[1] = trackRect[1];
			knobRect[0] = (rect[0] + (int) (scale * initialValue));
			knobRect[1] = (rect[1] + height / 2);
			knobRect[2] = (knobRect[0] + knobDims[0]);
			knobRect[3] = (knobRect[1] + knobDims[1]);
			knobSprite = new ColorPolygon(rect[0], rect[1], width, height);
			knobSprite.setColors(colors[0], colors[1], colors[2], colors[3]);
			lastTouchX = 0;
			dragOffset = 0;
		}

		public void draw() {
			knobSprite.draw();
		}

		public int[] getTouchPosition() {
			return touchPosition;
		}

		public int getValue() {
			float offset = knobRect[0] - trackRect[0];
			// Rounds to the nearest unit: an offset of 101 at scale 2 gives 50.5 + 0.5, which
			// becomes 51. The knob is clamped between trackRect[0] and trackRect[2], so the result
			// stays within 0..maxValue. This call also overwrites value.
			value = (int) (offset / scale + 0.5F);
			return value;
		}

		public boolean consumeChanged() {
			if (changed) {
				changed = false;
				return true;
			}
			return false;
		}

		public void setColors(int[] colors) {
			knobSprite.setColors(colors[0], colors[1], colors[2], colors[3]);
		}

		/**
		 * Only the knob moves; changed is not set, so callers save the value themselves.
		 */
		public void setValue(int newValue) {
			knobRect[0] = (trackRect[0] + (int) (scale * newValue));
		}

		/**
		 * The hit band runs from the track's left edge to its right edge plus half a knob, and
		 * vertically over the knob band; all of it is moved by the scroll origin and scrollY. When
		 * the band is hit, the knob centers on the touch, clamped to the track. Example: origin x
		 * 50, knob 40 and touch 200 give 200 - 50 - 20 = 130.
		 */
		public boolean tryStartDrag(TouchPoint point) {
			int left = trackRect[0] + getScrollHitParts(OptionScreen.this)[0];
			int right = trackRect[2] + getScrollHitParts(OptionScreen.this)[0] + knobSize[0] / 2;
			int top = knobRect[1] + getScrollHitParts(OptionScreen.this)[1] + getScrollY(OptionScreen.this);
			int bottom = knobRect[3] + getScrollHitParts(OptionScreen.this)[1] + getScrollY(OptionScreen.this);
			int touchX = (int) point.x;
			int touchY = (int) point.y;
			if ((!dragging) && (left < touchX) && (touchX < right) && (top < touchY) && (touchY < bottom)) {
				dragging = true;
				knobRect[0] = (touchX - getScrollHitParts(OptionScreen.this)[0] - knobSize[0] / 2);
				if (knobRect[0] < trackRect[0]) {
					knobRect[0] = trackRect[0];
				}
				if (knobRect[0] > trackRect[2]) {
					knobRect[0] = trackRect[2];
				}
				lastTouchX = touchX;
				dragOffset = 0;
				return true;
			}
			return false;
		}

		/**
		 * Accepts a touch within three quarters of a knob width on either side of the knob's left
		 * edge, and moves the knob by the change since lastTouchX. Example: knob 40 at x 100 with
		 * origin 0 accepts 70 < x < 130, and a move from 110 to 118 adds 8. Movement outside the
		 * band is dropped.
		 */
		public boolean dragTo(TouchPoint point) {
			int left = knobRect[0] + getScrollHitParts(OptionScreen.this)[0] - knobSize[0] / 2;
			int right = knobRect[0] + getScrollHitParts(OptionScreen.this)[0] + knobSize[0] / 2;
			int top = knobRect[1] + getScrollHitParts(OptionScreen.this)[1] + getScrollY(OptionScreen.this);
			int bottom = knobRect[3] + getScrollHitParts(OptionScreen.this)[1] + getScrollY(OptionScreen.this);
			int touchX = (int) point.x;
			int touchY = (int) point.y;
			if ((dragging) && (left - knobSize[0] / 4 < touchX) && (touchX < right + knobSize[0] / 4)
					&& (top < touchY) && (touchY < bottom)) {
				knobRect[0] += touchX - lastTouchX;
				if (knobRect[0] < trackRect[0]) {
					knobRect[0] = trackRect[0];
				}
				if (knobRect[0] > trackRect[2]) {
					knobRect[0] = trackRect[2];
				}
				lastTouchX = touchX;
				dragOffset = 0;
				return true;
			}
			return false;
		}

		/**
		 * Sets changed only when a drag was active, so an UP without a drag triggers no save.
		 */
		public void endDrag() {
			if (dragging) {
				dragOffset = 0;
				changed = true;
				dragging = false;
			}
		}

		/**
		 * Stores the knob point for iconSprite and moves the track polygon. draw passes only
		 * scrollY, so the x offset is always 0.
		 */
		public void setOffset(int offsetX, int offsetY) {
			touchPosition[0] = (knobRect[0] + offsetX);
			touchPosition[1] = (knobRect[1] + offsetY);
			position[0] = (trackRect[0] + offsetX);
			position[1] = (trackRect[1] + offsetY);
			knobSprite.setPosition(position[0], position[1]);
		}
	}

	/**
	 * Slides a row cursor horizontally to the x of switchCenters[index]. Its y is set only by
	 * reset, which reads switchTextPositions.
	 */
	public class RowAnimator {
		private int active;
		private int index;
		private int[] position;
		private int speed;

		public RowAnimator() {
			active = 0;
			index = 0;
			position = new int[2];
			position[0] = 0;
			position[1] = 0;
			speed = 0;
		}

		public void startAnimation(int target) {
			active = 1;
			index = target;
			// The direction comes from the sign of the gap; a gap of 0 picks -1, and the next
			// update snaps the cursor into place.
			if (getSwitchCenters(OptionScreen.this)[target][0] - position[0] > 0) {
				speed = 1;
			} else {
				speed = -1;
			}
		}

		public void draw() {
			Sprite cursor = getCursorSprite(OptionScreen.this);
			// The cursor is centered on position and moved by scrollY.
			cursor.setOffset(position[0] - cursor.getWidth() / 2,
					position[1] - cursor.getHeight() / 2 + getScrollY(OptionScreen.this));
			cursor.draw();
		}

		public void reset(int target) {
			active = 0;
			position[0] = getSwitchCenters(OptionScreen.this)[target][0];
			position[1] = getSwitchTextPositions(OptionScreen.this)[target][1];
			index = target;
		}

		/**
		 * Speed grows by 12 per frame up to 100: 13, 25, 37 and so on. When the cursor passes its
		 * target it snaps there and stops. Example: a gap of 200 is covered after 185 pixels in
		 * five frames, and the sixth frame overshoots and snaps.
		 */
		public void update() {
			if (active == 1) {
				if (speed > 0) {
					speed += 12;
					if (speed > 100)
						speed = 100;
				} else {
					speed -= 12;
					if (speed < -100) {
						speed = -100;
					}
				}
				position[0] += speed;

				if (speed > 0) {
					if (position[0] > getSwitchCenters(OptionScreen.this)[index][0]) {
						position[0] = getSwitchCenters(OptionScreen.this)[index][0];
						active = 0;
					}
				} else if (position[0] < getSwitchCenters(OptionScreen.this)[index][0]) {
					position[0] = getSwitchCenters(OptionScreen.this)[index][0];
					active = 0;
				}
			}
		}
	}
}
