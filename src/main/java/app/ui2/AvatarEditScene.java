/*
 * Drives an avatar editing window with four screens chosen by the inherited `state` field:
 * per-slot model and texture values (11), per-body-part effect items held in `AvatarData` (10), a
 * list of UV animation ids drawn around the player (12), and named presets (9). Touches in
 * `onTouchEvent` change selections, values and lists, and text entry is started there but finished
 * later in `processPendingInput`, which also feeds item counts to the two scroll lists. `draw`
 * renders the current screen. Presets live in four sorted name-to-string maps, each mirrored by a
 * key vector for list indexing and saved as `name=value` lines under `ReportConfig.reportDir`.
 * `load` must run before drawing, since it reads the text origin and list parts, and `loadModel`
 * must run before anything touches `avatarData`, which stays null until then.
 */
package app.ui2;

import android.util.Pair;
import android.view.MotionEvent;

import app.config.FrameTimer;
import app.config.ReportConfig;
import app.input.TextInput;
import app.island.CameraControl;
import app.player.AvatarAnimator;
import app.player.AvatarManager;
import app.player.PlayerActor;
import app.ui.AvatarData;
import app.ui.ChatLogView;
import app.ui.ColorPolygon;
import app.ui.GlTextRenderer;
import app.ui.PartKeys;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeGraphics;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import geometry.Vector3;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

public class AvatarEditScene extends UiWindow {

	/**
	 * Static, so every instance shares it. `renderUvAnimations` passes it as the directory for the
	 * `uv_<id>.d4d` files. It is set through `setBasePath` or `setZipPath`.
	 */
	private static String basePath = "";// ファイルパス

	/**
	 * Titles for the six equipment slots. A slot index 0–5 indexes this array, `mbacValues`,
	 * `bmpValues` and `partNames`, and picks the `setPartVisual` case.
	 */
	private static final String[] avatarTitles = { "体", "頭", "武器", "装飾", "顔", "髪" };
	/**
	 * Categories of the preset screen. Index 0 is all-in-one sets, 1 equipment sets, 2 effect sets
	 * and 3 animation sets, which is the order every switch on `selectedCategory` in that screen
	 * follows.
	 */
	private static final String[] equipTitles = { "全部", "装備", "エフェクト", "アニメーション" };
	/**
	 * Body-part labels, 21 in all. Their count sizes `effectNums`, bounds `syncEffectIndex`, and
	 * is the minimum token count an effect-set string needs before it is applied.
	 */
	private static final String[] partLabels = { "原点", "腰", "背骨", "左肩", "左腕・上",
			"左腕・下", "左手", "弓・下", "弓・上", "右肩", "右腕・上", "右腕・下", "右手",
			"頭", "左太もも", "右太もも", "左すね", "左足", "右すね", "右足", "投擲" };

	/**
	 * Items of the body part selected on the part screen, taken from `avatarData.getItems`. The
	 * field is reassigned after every add, remove or clear rather than edited in place.
	 */
	private Vector partItems; // リストに読み込んだデータ
	/**
	 * Integer UV animation ids that `renderUvAnimations` draws. They are also what animation sets
	 * and the tail of all-in-one sets store.
	 */
	private Vector selectedIds; // 選択中のエフェクトId
	/**
	 * Maps a name to twelve comma-separated ints, as `saveAvatarSet` writes them.
	 */
	private TreeMap avatarSets;// セット情報
	/**
	 * Copy of the `avatarSets` keys in sorted order, so a list row index maps to a set name. Each
	 * `refresh*Keys` call rebuilds its vector, and the vector must be refreshed after every change
	 * to its map or rows and names drift apart.
	 */
	private Vector avatarKeys;
	private TreeMap effectSets;
	private Vector effectKeys;
	private TreeMap animationSets;
	private Vector animationKeys;
	private TreeMap allSets;
	private Vector allKeys;
	/**
	 * Position of the `startbutton_str` part, read in `load`. Entries 0 and 1 are the x and y
	 * origin of every list's text rows.
	 */
	private int[] origin;
	/**
	 * Top-list selection, or -1 for none. Its meaning depends on the screen: a slot 0–5 on screen
	 * 11, a body part 0–20 on screen 10, and a category 0–3 on screen 9.
	 */
	private int selectedCategory;
	/**
	 * -1 means no row is selected. Otherwise it indexes `partItems`, `selectedIds` or a key
	 * vector, depending on the screen.
	 */
	private int selectedItem; // 選択中のリスト項目index
	// 0:なし 1:mbac値 2:bmp値 3:装備セット名 4:エフェクトセット名
	// 5:部位エフェクト番号 6:エフェクト番号 7:アニメーションセット名 8:全セット名
	private int pendingInput;
	/**
	 * Stays null until `loadModel` runs, and `loadModel` replaces it on each call.
	 */
	private AvatarData avatarData; // 装備データ管理
	/**
	 * Set in `onLoaded` and drawn by `onClose`, one label per inherited button (`buttonCount` is
	 * 5).
	 */
	private String[] buttonLabels; // ボタンname
	/**
	 * Maps a `partNames` key to a Vector of Integer presets that the MBAC plus and minus buttons
	 * cycle through.
	 */
	private TreeMap mbacOptions;// mbac値プリセット
	private TreeMap bmpOptions;// bmp値プリセット
	/**
	 * Known UV animation ids. The effect screen's plus and minus buttons cycle through these, and
	 * its add button accepts only an id found here.
	 */
	private Vector effectNumList;// エフェクト一覧
	/**
	 * Keyed by `PartKeys.names` entries, not by `partNames`. Each entry is a Vector of Integer
	 * effect numbers for one body part.
	 */
	private TreeMap partEffectNums;// エフェクト番号プリセット
	/**
	 * One value per slot. Plus, minus and typed input only edit this array; the avatar changes
	 * only when `applyPart` hands a slot's MBAC and BMP pair to `AvatarManager`.
	 */
	private int[] mbacValues;// mbac値
	private int[] bmpValues;// bmp値
	/**
	 * Candidate id shown on the effect screen, which the add button appends to `selectedIds`.
	 */
	private int effectNum;// エフェクト番号
	/**
	 * One number per body part, each starting at 1. The part screen's add button stores this value
	 * as a new item for the selected part.
	 */
	private int[] effectNums;// 各部位のエフェクト番号

	/**
	 * Upper list of the current screen, holding slots, body parts or categories.
	 */
	private ScrollPanel topList;
	/**
	 * Lower list, holding part items, animation ids or set names.
	 */
	private ScrollPanel bottomList;
	/**
	 * Maps a slot to its preset key. Slots 1 and 3 both map to "hat", so they share one MBAC list
	 * and one BMP list.
	 */
	private String[] partNames;

	/**
	 * These four fields are cursors into the preset vectors. `syncIndices` and `syncEffectIndex`
	 * align them with the current values, and `setMode` sets them back to 0.
	 */
	private int mbacIndex = 0;
	private int bmpIndex = 0;
	private int effectIndex = 0;
	private int partEffectIndex = 0;
	/**
	 * Gates `draw`, `onTouchEvent`, `renderUvAnimations` and `commitEdit`. It is set through
	 * `setActive` or `setLoaded`.
	 */
	private boolean active = false;

	/**
	 * Only positions the window and builds empty containers. Layout-dependent setup waits for
	 * `load`.
	 */
	public AvatarEditScene(int x, int y) {

		super.setPosition(x, y);

		partNames = new String[] { "body", "hat", "weapon", "hat", "face",
				"hair" };

		// Allocates every map, vector and array, so the `put*`, `register*` and `add*` preset
		// methods work before `load`.
		initState();
	}

	/**
	 * Does nothing for an unknown name. Otherwise it rewrites the whole equipment file. Callers
	 * refresh `avatarKeys` themselves.
	 */
	private void removeAvatarSet(String name) {
		if (avatarSets.containsKey(name) == false) {
			return;
		}

		avatarSets.remove(name);
		saveAvatarSets();
	}

	/**
	 * Hands the slot and the selected item index to `avatarData.reorder`. The part screen then
	 * reloads `partItems` and clears the selection.
	 */
	private void removePartItem(int slot, int index) {
		avatarData.reorder(slot, index);
	}

	/**
	 * Same rule as `removeAvatarSet`, applied to effect sets and their file.
	 */
	private void removeEffectSet(String name) {
		if (effectSets.containsKey(name) == false) {
			return;
		}

		effectSets.remove(name);
		saveEffectSets();
	}

	/**
	 * Draws screen 10 from frame 6: button captions, the effect number of the selected part, the
	 * scrolling list of `partLabels`, and the lower list of `partItems`, each with a grey bar over
	 * its selected row.
	 */
	private void drawPartScreen() {
		NativeUImanager
				.gotoFrame(debugPaths[0], 6);
		NativeUImanager.drawSsaOne(debugPaths[0]);

		GlTextRenderer.setTextColor(0xffffffff);
		GlTextRenderer.drawTextAtPart("閉じる", debugPaths[0],
				"startbutton_str");
		GlTextRenderer.drawTextCenteredAtPart("初期化",
				debugPaths[0], "lw_button_center0");
		GlTextRenderer.drawTextCenteredAtPart("閉じる",
				debugPaths[0], "lw_button_center1");

		GlTextRenderer.drawTextCenteredAtPart("表示部位選択",
				debugPaths[0], "listwindow_title_center");
		// エフェクト番号
		if (selectedCategory >= 0) {
			// The guard keeps the -1 "no selection" value from indexing `effectNums`.
			GlTextRenderer.drawTextCenteredAtPart(
					String.valueOf(effectNums[selectedCategory]),
					debugPaths[0], "effectnum_num_center");
		}

		// エフェクトリスト処理
		GlTextRenderer.drawTextCenteredAtPart("追加", debugPaths[0],
				"slw_button_center0");
		GlTextRenderer.drawTextCenteredAtPart("削除", debugPaths[0],
				"slw_button_center1");
		GlTextRenderer.drawTextCenteredAtPart("表示エフェクト選択",
				debugPaths[0], "sublistwindow_title_center");

		// Updates the list's part rectangle before its bounds, row size and scroll values are read
		// below.
		topList.updatePartRect();

		int[] viewBounds = topList.getViewBounds();
		int itemSize = topList.getItemSize();
		int listSize = partLabels.length;
		int scroll = topList.getScrollOffset();
		int start = topList.getScrollIndex();
		// Shows at most six rows from the first visible index. For example, with 21 labels and a
		// scroll index of 3, rows 3 to 8 are drawn.
		int end = Math.min(start + 6, listSize);

		GlTextRenderer
				.setupViewportRect(viewBounds);

		// 選択枠の描画のため最低5行分走査する
		int last = Math.max(end, 5);
		// With start 0 and two items, `end` is 2 and `last` is 5. Rows 2–4 draw no text, but a
		// selection bar can still appear on them.
		for (int j = start; j < last; j++) {

			// Row y is `origin[1] + j * itemSize - scroll`. For example, with origin y 40, row
			// size 30, j 2 and scroll 20, the row sits at y 80.
			if (j < end)
				GlTextRenderer.drawText(partLabels[j], origin[0], origin[1]
						+ j * itemSize - scroll);

			if (j == selectedCategory) {
				// The bar takes its width and height from the single-row part. Unlike the text, it
				// is placed at x 0 with no origin offset.
				int rect[] = NativeUImanager.getPartsPosition(
						debugPaths[0], "listwindow_scroll_singlesize");
				ColorPolygon overlay = new ColorPolygon(0 /* x座標 */, j
						* itemSize - scroll/* y座標 */, rect[2] - rect[0] /* width */,
						rect[3] - rect[1] /* height */);
				// Giving all four corners the same colour yields a flat bar.
				overlay.setColors(0x66888888/* 左上 */, 0x66888888/* 左下 */,
						0x66888888/* 右上 */, 0x66888888/* 右下 */);
				overlay.draw();
			}
		}
		GlTextRenderer.refreshLayout();

		GlTextRenderer.setTextColor(0xffffffff);
		
		// The same drawing pattern, applied to the selected part's items.
		bottomList.updatePartRect();

		viewBounds = bottomList.getViewBounds();
		itemSize = bottomList.getItemSize();
		// `partItems` is empty until a part is chosen, so this list shows no rows before then.
		listSize = partItems.size();
		scroll = bottomList.getScrollOffset();
		start = bottomList.getScrollIndex();
		end = Math.min(start + 6, listSize);

		GlTextRenderer
				.setupViewportRect(viewBounds);
		last = Math.max(end, 5);
		for (int j = start; j < last; j++) {
			if (j < end)
				GlTextRenderer.drawText(String.valueOf(partItems.get(j)),
						origin[0],
						origin[1] + j * itemSize - scroll);
			if (j == selectedItem) {
				int rect[] = NativeUImanager.getPartsPosition(
						debugPaths[0], "sublistwindow_scroll_singlesize");
				ColorPolygon overlay = new ColorPolygon(0 /* x座標 */, j
						* itemSize - scroll/* y座標 */, rect[2] - rect[0] /* width */,
						rect[3] - rect[1] /* height */);
				overlay.setColors(0x66888888/* 左上 */, 0x66888888/* 左下 */,
						0x66888888/* 右上 */, 0x66888888/* 右下 */);
				overlay.draw();
			}
		}
		GlTextRenderer.refreshLayout();

		GlTextRenderer.setTextColor(0xffffffff);
	}

	/**
	 * Builds fresh containers and resets counters. It touches nothing that comes from the layout,
	 * which is `load`'s job.
	 */
	private void initState() {
		mbacOptions = new TreeMap();
		bmpOptions = new TreeMap();
		effectNumList = new Vector();
		partEffectNums = new TreeMap();
		mbacIndex = 0;
		bmpIndex = 0;
		effectIndex = 0;
		partEffectIndex = 0;
		mbacValues = new int[6];
		bmpValues = new int[6];
		effectNum = 0;
		// Every body part starts at effect number 1.
		effectNums = new int[partLabels.length];
		for (int i = 0; i < partLabels.length; i++) {
			effectNums[i] = 1;
		}
		// Inherited button count, matching the five labels set in `onLoaded`.
		buttonCount = 5;
		pendingInput = 0;
		buttonLabels = new String[5];

		topList = new ScrollPanel();
		bottomList = new ScrollPanel();
		// -1 on both lists means nothing is selected yet.
		selectedCategory = -1;
		selectedItem = -1;

		avatarSets = new TreeMap();
		avatarKeys = new Vector();
		effectSets = new TreeMap();
		effectKeys = new Vector();
		animationSets = new TreeMap();
		animationKeys = new Vector();

		allSets = new TreeMap();
		allKeys = new Vector();
		partItems = new Vector();
		selectedIds = new Vector();
	}

	/**
	 * Draws screen 9 from frame 11: captions, the four categories, and the names of the presets in
	 * the chosen category.
	 */
	private void drawSetScreen() {
		NativeUImanager.gotoFrame(debugPaths[0],
				11);
		NativeUImanager.drawSsaOne(debugPaths[0]);

		GlTextRenderer.setTextColor(0xffffffff);
		GlTextRenderer.drawTextAtPart("閉じる", debugPaths[0],
				"startbutton_str");
		GlTextRenderer.drawTextCenteredAtPart("セット情報",
				debugPaths[0], "listwindow_title_center");
		GlTextRenderer.drawTextCenteredAtPart("閉じる",
				debugPaths[0], "lw_button_center0");

		GlTextRenderer.drawTextCenteredAtPart("変更",
				debugPaths[0], "slw_button_center0");
		GlTextRenderer.drawTextCenteredAtPart("削除",
				debugPaths[0], "slw_button_center1");
		GlTextRenderer.drawTextCenteredAtPart("保存",
				debugPaths[0], "slw_button_center2");
		GlTextRenderer.drawTextCenteredAtPart("上書き",
				debugPaths[0], "slw_button_center3");

		topList.updatePartRect();
		int[] viewBounds = topList.getViewBounds();
		int itemSize = topList.getItemSize();
		int listSize = equipTitles.length;
		int scroll = topList.getScrollOffset();
		int start = topList.getScrollIndex();
		int end = Math.min(start + 6, listSize);

		GlTextRenderer
				.setupViewportRect(viewBounds);
		int last = Math.max(end, 5);
		for (int j = start; j < last; j++) {
			if (j < end)
				GlTextRenderer.drawText(equipTitles[j], origin[0],
						origin[1] + j * itemSize - scroll);

			if (j == selectedCategory) {
				int rect[] = NativeUImanager.getPartsPosition(
						debugPaths[0], "listwindow_scroll_singlesize");
				ColorPolygon overlay = new ColorPolygon(0 /* x座標 */, j
						* itemSize - scroll/* y座標 */, rect[2] - rect[0] /* width */,
						rect[3] - rect[1] /* height */);
				overlay.setColors(0x66888888/* 左上 */, 0x66888888/* 左下 */,
						0x66888888/* 右上 */, 0x66888888/* 右下 */);
				overlay.draw();
			}
		}
		GlTextRenderer.refreshLayout();

		GlTextRenderer.setTextColor(0xffffffff);

		// Stays an empty vector when no category is chosen, so the lower list draws no text.
		Vector data = new Vector();
		switch (selectedCategory) {
			case 0:
				GlTextRenderer.drawTextCenteredAtPart(equipTitles[0],
						debugPaths[0], "sublistwindow_title_center");
				// Refers to the live key vector rather than copying it, so a refresh shows up on
				// the next frame.
				data = allKeys;
			break;
			case 1:
				GlTextRenderer.drawTextCenteredAtPart(equipTitles[1],
						debugPaths[0], "sublistwindow_title_center");
				data = avatarKeys;
			break;
			case 2:
				GlTextRenderer.drawTextCenteredAtPart(equipTitles[2],
						debugPaths[0], "sublistwindow_title_center");
				data = effectKeys;
			break;
			case 3:
				GlTextRenderer.drawTextCenteredAtPart(equipTitles[3],
						debugPaths[0], "sublistwindow_title_center");
				data = animationKeys;
			break;
		}

		bottomList.updatePartRect();

		viewBounds = bottomList.getViewBounds();
		itemSize = bottomList.getItemSize();
		listSize = data.size();
		scroll = bottomList.getScrollOffset();
		start = bottomList.getScrollIndex();
		end = Math.min(start + 6, listSize);

		GlTextRenderer
				.setupViewportRect(viewBounds);
		last = Math.max(end, 5);
		for (int j = start; j < last; j++) {
			if (j < end)
				GlTextRenderer.drawText((String) data.get(j), origin[0], origin[1]
						+ j * itemSize - scroll);

			if (j == selectedItem) {
				int rect[] = NativeUImanager.getPartsPosition(
						debugPaths[0], "sublistwindow_scroll_singlesize");
				ColorPolygon overlay = new ColorPolygon(0 /* x座標 */, j
						* itemSize - scroll/* y座標 */, rect[2] - rect[0] /* width */,
						rect[3] - rect[1] /* height */);
				overlay.setColors(0x66888888/* 左上 */, 0x66888888/* 左下 */,
						0x66888888/* 右上 */, 0x66888888/* 右下 */);
				overlay.draw();
			}
		}
		GlTextRenderer.refreshLayout();

		GlTextRenderer.setTextColor(0xffffffff);
	}

	/**
	 * Reads `name=value` lines into `allSets`. A line is kept only when splitting on "=" gives
	 * exactly two pieces, so "a=" and "a=b=c" are both skipped. A later duplicate name replaces an
	 * earlier one, and an IOException is printed and swallowed.
	 */
	private void loadAllSets() {
		File file = new File(ReportConfig.reportDir + "/AllSet_Test.txt");
		if (!file.exists()) {
			return;
		}

		// The map is cleared only after the file is found, so a missing file leaves the earlier
		// entries in place.
		allSets.clear();
		try {
			BufferedReader reader = new BufferedReader(new FileReader(file));
			String line;

			while ((line = reader.readLine()) != null) {

				String parts[] = line.split("=");
				if (parts.length != 2) {
					continue;
				}

				allSets.put(parts[0], parts[1]);
			}

			reader.close();
		}
		catch (IOException IOEx) {
			IOEx.printStackTrace();
		}
	}

	/**
	 * Loads animation sets, following the same line rules as `loadAllSets`.
	 */
	private void loadAnimationSets() {
		File file = new File(ReportConfig.reportDir + "/Animation_Test.txt");
		if (!file.exists()) {
			return;
		}

		animationSets.clear();
		try {
			BufferedReader reader = new BufferedReader(new FileReader(file));
			String line;

			while ((line = reader.readLine()) != null) {

				String parts[] = line.split("=");
				if (parts.length != 2) {
					continue;
				}

				animationSets.put(parts[0], parts[1]);
			}

			reader.close();
		}
		catch (IOException IOEx) {
			IOEx.printStackTrace();
		}
	}

	/**
	 * Loads equipment sets, following the same line rules as `loadAllSets`.
	 */
	private void loadAvatarSets() {
		File file = new File(ReportConfig.reportDir + "/AvatarSet_Test.txt");
		if (!file.exists()) {
			return;
		}

		avatarSets.clear();
		try {
			BufferedReader reader = new BufferedReader(new FileReader(file));
			String line;

			while ((line = reader.readLine()) != null) {

				String parts[] = line.split("=");
				if (parts.length != 2) {
					continue;
				}

				avatarSets.put(parts[0], parts[1]);
			}

			reader.close();
		}
		catch (IOException IOEx) {
			IOEx.printStackTrace();
		}
	}

	/**
	 * Loads effect sets, following the same line rules as `loadAllSets`.
	 */
	private void loadEffectSets() {
		File file = new File(ReportConfig.reportDir + "/EffectSet_Test.txt");
		if (!file.exists()) {
			return;
		}

		effectSets.clear();
		try {
			BufferedReader reader = new BufferedReader(new FileReader(file));
			String line;

			while ((line = reader.readLine()) != null) {

				String parts[] = line.split("=");
				if (parts.length != 2) {
					continue;
				}

				effectSets.put(parts[0], parts[1]);
			}

			reader.close();
		}
		catch (IOException IOEx) {
			IOEx.printStackTrace();
		}
	}

	/**
	 * Rewrites the file from scratch, since append is false, with one `name=value` line per entry
	 * in sorted key order. An IOException is printed and swallowed, which leaves the map and file
	 * out of step.
	 */
	private void saveAllSets() {
		try {
			File file = new File(ReportConfig.reportDir
					+ "/AllSet_Test.txt");
			BufferedWriter writer = new BufferedWriter(
					new FileWriter(file, false));
			PrintWriter printer = new PrintWriter(writer);
			String line;

			for (Object key : allSets.keySet()) {
				line = (String) key;
				line = line + "=";
				line = line + (String) (allSets.get(key));
				printer.println(line);
			}
			printer.close();
		}
		catch (IOException IOEx) {
			IOEx.printStackTrace();
		}
	}

	/**
	 * Writes animation sets the same way as `saveAllSets`.
	 */
	private void saveAnimationSets() {
		try {
			File file = new File(ReportConfig.reportDir
					+ "/Animation_Test.txt");
			BufferedWriter writer = new BufferedWriter(
					new FileWriter(file, false));
			PrintWriter printer = new PrintWriter(writer);
			String line;

			for (Object key : animationSets.keySet()) {
				line = (String) key;
				line = line + "=";
				line = line + (String) (animationSets.get(key));
				printer.println(line);
			}
			printer.close();
		}
		catch (IOException IOEx) {
			IOEx.printStackTrace();
		}
	}

	/**
	 * Writes equipment sets the same way as `saveAllSets`.
	 */
	private void saveAvatarSets() {
		try {
			File file = new File(ReportConfig.reportDir
					+ "/AvatarSet_Test.txt");
			BufferedWriter writer = new BufferedWriter(
					new FileWriter(file, false));
			PrintWriter printer = new PrintWriter(writer);
			String line;

			for (Object key : avatarSets.keySet()) {
				line = (String) key;
				line = line + "=";
				line = line + (String) (avatarSets.get(key));
				printer.println(line);
			}
			printer.close();
		}
		catch (IOException IOEx) {
			IOEx.printStackTrace();
		}
	}

	/**
	 * Writes effect sets the same way as `saveAllSets`.
	 */
	private void saveEffectSets() {
		try {
			File file = new File(ReportConfig.reportDir
					+ "/EffectSet_Test.txt");
			BufferedWriter writer = new BufferedWriter(
					new FileWriter(file, false));
			PrintWriter printer = new PrintWriter(writer);
			String line;

			for (Object key : effectSets.keySet()) {
				line = (String) key;
				line = line + "=";
				line = line + (String) (effectSets.get(key));
				printer.println(line);
			}
			printer.close();
		}
		catch (IOException IOEx) {
			IOEx.printStackTrace();
		}

	}

	/**
	 * Moves `mbacIndex` and `bmpIndex` to the first preset equal to the slot's current value, so
	 * plus and minus step on from there. For example, with value 7 and presets [3,7,9] the index
	 * becomes 1. If the value is missing, or the slot is outside 0–5, the indices stay as they
	 * are.
	 */
	private void syncIndices(int slot) {
		if (slot > 5 || slot < 0) {
			return;
		}
		if (mbacOptions.containsKey(partNames[slot])) {
			Vector mbacSet = (Vector) (mbacOptions.get(partNames[slot]));

			for (int i = 0; i < mbacSet.size(); i++) {
				if (mbacValues[slot] == (int) (Integer) (mbacSet.elementAt(i))) {
					mbacIndex = i;
					break;
				}
			}
		}

		if (bmpOptions.containsKey(partNames[slot])) {
			Vector bmpSet = (Vector) (bmpOptions.get(partNames[slot]));

			for (int i = 0; i < bmpSet.size(); i++) {
				if (bmpValues[slot] == (int) (Integer) (bmpSet.elementAt(i))) {
					bmpIndex = i;
					break;
				}
			}
		}

	}

	/**
	 * Does for `partEffectIndex` what `syncIndices` does, using the body part's current effect
	 * number and the presets under `PartKeys.names[slot]`.
	 */
	private void syncEffectIndex(int slot) {
		if (slot >= partLabels.length || slot < 0) {
			return;
		}

		if (partEffectNums.containsKey(PartKeys.names[slot])) {
			Vector effectNumSet = (Vector) (partEffectNums.get(PartKeys.names[slot]));

			for (int i = 0; i < effectNumSet.size(); i++) {
				if (effectNums[slot] == (int) (Integer) (effectNumSet.elementAt(i))) {
					partEffectIndex = i;
					break;
				}
			}
		}

	}

	// 形式: mbac/bmp値 ",000" 部位データ ",000" アニメーションId列 (終端"00")
	private void applyAllSet(String name) {
		// For example, "1,2,...,12,000" followed by the effect items, then ",000" and "4,9,00",
		// splits into three segments: the twelve values, the effect tokens and the animation ids.
		if (allSets.containsKey(name) == false) {
			return;
		}

		String snapshot = (String) allSets.get(name);
		String data[] = snapshot.split(",000");
		String mbac_bmp[] = data[0].split(",");
		// Anything other than exactly twelve numbers applies nothing at all, including the effects
		// and ids.
		if (mbac_bmp.length == mbacValues.length + bmpValues.length) {
			// Tokens come in MBAC/BMP pairs: token 2k feeds `mbacValues[k]` and token 2k+1 feeds
			// `bmpValues[k]`. A token that is not a number throws `NumberFormatException` out of
			// this method, after earlier slots have already been assigned.
			mbacValues[0] = Integer.parseInt(mbac_bmp[0]);
			bmpValues[0] = Integer.parseInt(mbac_bmp[1]);
			mbacValues[1] = Integer.parseInt(mbac_bmp[2]);
			bmpValues[1] = Integer.parseInt(mbac_bmp[3]);
			mbacValues[2] = Integer.parseInt(mbac_bmp[4]);
			bmpValues[2] = Integer.parseInt(mbac_bmp[5]);
			mbacValues[3] = Integer.parseInt(mbac_bmp[6]);
			bmpValues[3] = Integer.parseInt(mbac_bmp[7]);
			mbacValues[4] = Integer.parseInt(mbac_bmp[8]);
			bmpValues[4] = Integer.parseInt(mbac_bmp[9]);
			mbacValues[5] = Integer.parseInt(mbac_bmp[10]);
			bmpValues[5] = Integer.parseInt(mbac_bmp[11]);

			// Pushes every slot to `AvatarManager`, so the loaded look takes effect at once.
			applyPart(0);
			applyPart(1);
			applyPart(2);
			applyPart(3);
			applyPart(4);
			applyPart(5);

			String parts[] = data[1].split(",");
			// With fewer than 21 tokens, the slots above stay applied but the effects and ids keep
			// their current values.
			if (parts.length < partLabels.length) {
				return;
			}
			avatarData.clear();
			int currentSlot = 0;
			for (int i = 0; i < parts.length; i++) {
				// "00" moves to the next part. For example, "3,00,5,6,00" gives part 0 item 3 and
				// part 1 items 5 and 6.
				if (parts[i].contentEquals("00")) {
					currentSlot++;
					continue;
				}
				addPartItem(currentSlot, Integer.valueOf(parts[i]));
			}

			// `saveAllSet` always writes a third segment. A bare "00" splits to one token, so an
			// all-in-one set with no ids leaves `selectedIds` unchanged rather than emptying it.
			parts = data[2].split(",");
			if (parts.length == 1) {
				return;
			}

			selectedIds.clear();
			// Ids are read up to the first "00" terminator.
			for (int i = 0; i < parts.length; i++) {
				if (parts[i].contentEquals("00")) {
					break;
				}
				Integer effectId = Integer.valueOf(parts[i]);
				selectedIds.add(effectId);
			}

		}

	}

	/**
	 * Parses the `saveAnimationSet` format, for example "4,9,00". A bare "00" keeps the current
	 * ids.
	 */
	private void applyAnimationSet(String name) {
		if (animationSets.containsKey(name) == false) {
			return;
		}

		String snapshot = (String) animationSets.get(name);
		String parts[] = snapshot.split(",");
		if (parts.length == 1) {
			return;
		}

		selectedIds.clear();
		for (int i = 0; i < parts.length; i++) {
			if (parts[i].contentEquals("00")) {
				break;
			}
			Integer effectId = Integer.valueOf(parts[i]);
			selectedIds.add(effectId);
		}
	}

	/**
	 * Applies and pushes the twelve MBAC/BMP values only when exactly twelve tokens are present.
	 */
	private void applyAvatarSet(String name) {
		if (avatarSets.containsKey(name) == false) {
			return;
		}

		String snapshot = (String) avatarSets.get(name);
		String data[] = snapshot.split(",");
		if (data.length == mbacValues.length + bmpValues.length) {
			mbacValues[0] = Integer.parseInt(data[0]);
			bmpValues[0] = Integer.parseInt(data[1]);
			mbacValues[1] = Integer.parseInt(data[2]);
			bmpValues[1] = Integer.parseInt(data[3]);
			mbacValues[2] = Integer.parseInt(data[4]);
			bmpValues[2] = Integer.parseInt(data[5]);
			mbacValues[3] = Integer.parseInt(data[6]);
			bmpValues[3] = Integer.parseInt(data[7]);
			mbacValues[4] = Integer.parseInt(data[8]);
			bmpValues[4] = Integer.parseInt(data[9]);
			mbacValues[5] = Integer.parseInt(data[10]);
			bmpValues[5] = Integer.parseInt(data[11]);

			applyPart(0);
			applyPart(1);
			applyPart(2);
			applyPart(3);
			applyPart(4);
			applyPart(5);
		}

	}

	/**
	 * Parses the tokens the same way as the middle segment of `applyAllSet`.
	 */
	private void applyEffectSet(String name) {
		if (effectSets.containsKey(name) == false) {
			return;
		}

		// Clearing happens before the length check, so a string that is too short leaves every
		// part with no items.
		avatarData.clear();
		String snapshot = (String) effectSets.get(name);
		String parts[] = snapshot.split(",");
		if (parts.length < partLabels.length) {
			return;
		}

		int currentSlot = 0;
		for (int i = 0; i < parts.length; i++) {
			if (parts[i].contentEquals("00")) {
				currentSlot++;
				continue;
			}
			addPartItem(currentSlot, Integer.valueOf(parts[i]));
		}

	}

	/**
	 * Rebuilds `allKeys` in the map's sorted order, which is the order the list draws and indexes.
	 */
	private void refreshAllKeys() {
		Set avatarKeySet = allSets.keySet();

		allKeys.clear();
		for (Iterator keys = avatarKeySet.iterator(); keys.hasNext();) {
			String key = (String) keys.next();
			allKeys.add(key);
		}
	}

	/**
	 * Rebuilds `animationKeys` the same way as `refreshAllKeys`.
	 */
	private void refreshAnimationKeys() {
		Set avatarKeySet = animationSets.keySet();

		animationKeys.clear();
		for (Iterator keys = avatarKeySet.iterator(); keys.hasNext();) {
			String key = (String) keys.next();
			animationKeys.add(key);
		}
	}

	/**
	 * Rebuilds `avatarKeys` the same way as `refreshAllKeys`.
	 */
	private void refreshAvatarKeys() {
		Set avatarKeySet = avatarSets.keySet();

		avatarKeys.clear();
		for (Iterator keys = avatarKeySet.iterator(); keys.hasNext();) {
			String key = (String) keys.next();
			avatarKeys.add(key);
		}
	}

	/**
	 * Rebuilds `effectKeys` the same way as `refreshAllKeys`.
	 */
	private void refreshEffectKeys() {
		Set avatarKeySet = effectSets.keySet();

		effectKeys.clear();
		for (Iterator keys = avatarKeySet.iterator(); keys.hasNext();) {
			String key = (String) keys.next();
			effectKeys.add(key);
		}
	}

	/**
	 * Updates only the map; callers write the file and refresh keys afterwards. A taken name
	 * without `overwrite` posts a chat message and stores nothing, while with `overwrite` the
	 * entry is replaced.
	 */
	private void saveAllSet(String name, boolean overwrite) {

		if (allSets.containsKey(name) == true) {
			if (!overwrite) {
				ChatLogView.getInstance()
						.addMessage(8, 0, "重複名称です。");
				return;
			}
			allSets.remove(name);
		}

		// The twelve values come from the player body's snapshot, not from `mbacValues` and
		// `bmpValues`, so edits not yet applied are not saved.
		int snapshot[] = PlayerActor.getInstance2().body
				.getSnapshot();
		String data = new String(snapshot[0] + "," + snapshot[1] + ","
				+ snapshot[2] + "," + snapshot[3] + "," + snapshot[4] + ","
				+ snapshot[5] + "," + snapshot[6] + "," + snapshot[7] + ","
				+ snapshot[8] + "," + snapshot[9] + "," + snapshot[10] + ","
				+ snapshot[11] + ",000");
		data += avatarData.serialize();
		data += ",000";
		// Each id is followed by a comma and the list ends with "00". Ids 4 and 9 give "4,9,00";
		// no ids give "00".
		for (int i = 0; i < selectedIds.size(); i++) {
			data += selectedIds.get(i);
			data += ",";
		}
		data += "00"; // 終端

		allSets.put(name, data);

	}

	/**
	 * Stores `selectedIds` in the same "id,...,00" form, with the same duplicate-name rule as
	 * `saveAllSet`.
	 */
	private void saveAnimationSet(String name, boolean overwrite) {

		if (animationSets.containsKey(name) == true) {
			if (!overwrite) {
				ChatLogView.getInstance()
						.addMessage(8, 0, "重複名称です。");
				return;
			}
			animationSets.remove(name);
		}

		String data = "";
		for (int i = 0; i < selectedIds.size(); i++) {
			data += selectedIds.get(i);
			data += ",";
		}
		data += "00"; // 終端

		animationSets.put(name, data);
	}

	/**
	 * Stores only the twelve snapshot values with no terminator, which is exactly what
	 * `applyAvatarSet` checks for.
	 */
	private void saveAvatarSet(String name, boolean overwrite) {

		if (avatarSets.containsKey(name) == true) {
			if (!overwrite) {
				ChatLogView.getInstance()
						.addMessage(8, 0, "重複名称です。");
				return;
			}
			avatarSets.remove(name);
		}

		int snapshot[] = PlayerActor.getInstance2().body
				.getSnapshot();
		String data = new String(snapshot[0] + "," + snapshot[1] + ","
				+ snapshot[2] + "," + snapshot[3] + "," + snapshot[4] + ","
				+ snapshot[5] + "," + snapshot[6] + "," + snapshot[7] + ","
				+ snapshot[8] + "," + snapshot[9] + "," + snapshot[10] + ","
				+ snapshot[11]);
		avatarSets.put(name, data);
	}

	/**
	 * Stores `avatarData.serialize()` unchanged, which `applyEffectSet` splits back into part
	 * tokens.
	 */
	private void saveEffectSet(String name, boolean overwrite) {

		if (effectSets.containsKey(name) == true) {
			if (!overwrite) {
				ChatLogView.getInstance()
						.addMessage(8, 0, "重複名称です。");
				return;
			}
			effectSets.remove(name);
		}

		String data = avatarData.serialize();
		effectSets.put(name, data);
	}

	/**
	 * Draws screen 12 from frame 9: the candidate `effectNum`, the button captions and the
	 * `selectedIds` list. This screen has no upper list.
	 */
	private void drawEffectScreen() {
		NativeUImanager.gotoFrame(debugPaths[0],
				9);
		NativeUImanager.drawSsaOne(debugPaths[0]);

		GlTextRenderer.setTextColor(0xffffffff);
		GlTextRenderer.drawTextAtPart("閉じる", debugPaths[0],
				"startbutton_str");

		GlTextRenderer.drawTextCenteredAtPart(String.valueOf(effectNum),
				debugPaths[0], "effectnum_num_center");

		GlTextRenderer.drawTextCenteredAtPart("追加", debugPaths[0],
				"slw_button_center0");
		GlTextRenderer.drawTextCenteredAtPart("削除", debugPaths[0],
				"slw_button_center1");
		GlTextRenderer.drawTextCenteredAtPart("初期化",
				debugPaths[0], "slw_button_center2");
		GlTextRenderer.drawTextCenteredAtPart("閉じる",
				debugPaths[0], "slw_button_center3");

		GlTextRenderer.drawTextCenteredAtPart("表示アニメーション",
				debugPaths[0], "sublistwindow_title_center");

		bottomList.updatePartRect();

		int[] viewBounds = bottomList.getViewBounds();
		int itemSize = bottomList.getItemSize();
		int listSize = selectedIds.size();
		int scroll = bottomList.getScrollOffset();
		int start = bottomList.getScrollIndex();
		int end = Math.min(start + 6, listSize);

		GlTextRenderer
				.setupViewportRect(viewBounds);
		int last = Math.max(end, 5);
		for (int j = start; j < last; j++) {
			if (j < end)
				GlTextRenderer.drawText(String.valueOf(selectedIds.get(j)),
						origin[0], origin[1] + j * itemSize - scroll);

			if (j == selectedItem) {
				int rect[] = NativeUImanager.getPartsPosition(
						debugPaths[0], "sublistwindow_scroll_singlesize");
				ColorPolygon overlay = new ColorPolygon(0 /* x座標 */, j
						* itemSize - scroll/* y座標 */, rect[2] - rect[0] /* width */,
						rect[3] - rect[1] /* height */);
				overlay.setColors(0x66888888/* 左上 */, 0x66888888/* 左下 */,
						0x66888888/* 右上 */, 0x66888888/* 右下 */);
				overlay.draw();
			}
		}
		GlTextRenderer.refreshLayout();

		GlTextRenderer.setTextColor(0xffffffff);

	}

	/**
	 * Stores the screen in the inherited `state` and clears the selection that screen uses, so a
	 * stale index from another screen cannot point past its list. Values not listed, such as 2,
	 * only change `state`.
	 */
	private void setMode(int mode) {
		state = mode;

		switch (mode) {
			case 10:
				// Also empties `partItems` until a body part is picked again.
				partEffectIndex = 0;
				// 残留選択情報をクリア
				selectedCategory = -1;
				selectedItem = -1;
				topList.reset();
				bottomList.reset();
				partItems.clear();
			break;

			case 11:
				mbacIndex = 0;
				bmpIndex = 0;
				// 残留選択情報をクリア
				selectedCategory = -1;
				topList.reset();
				break;

			case 12:
				effectIndex = 0;
				// 残留選択情報をクリア
				selectedItem = -1;
				bottomList.reset();
				break;

			case 9:
				
				// Category 0 is preselected, so the all-in-one preset names show at once.
				selectedCategory = 0;
				selectedItem = -1;
				topList.reset();
				bottomList.reset();
				break;
		}
	}

	/**
	 * Packs the slot's MBAC and BMP values as {mbac, bmp} for `setPartVisual`.
	 */
	private void applyPart(int slot) {
		int bmpmbac[] = new int[2];

		bmpmbac[0] = mbacValues[slot];
		bmpmbac[1] = bmpValues[slot];

		setPartVisual(slot, bmpmbac);
	}

	/**
	 * Picks the `AvatarManager` setter for slots 0–5. Any other slot does nothing.
	 */
	private void setPartVisual(int slot, int value[]) {
		switch (slot) {
			case 0:
				AvatarManager.getInstance().setAnchorA(value[0], value[1]);
			break;

			case 1:
				AvatarManager.getInstance().setAnchorB(value[0], value[1]);
			break;

			case 2:
				AvatarManager.getInstance().setAnchorC(value[0], value[1]);
			break;

			case 3:
				AvatarManager.getInstance().setAnchorD(value[0], value[1]);
			break;

			case 4:
				AvatarManager.getInstance().setAnchorE(value[0], value[1]);
			break;

			case 5:
				AvatarManager.getInstance().setAnchorF(value[0], value[1]);
			break;

		}
	}
	
	/**
	 * Same rule as `removeAvatarSet`, applied to all-in-one sets and their file.
	 */
	private void removeAllSet(String name) {
		if (allSets.containsKey(name) == false) {
			return;
		}

		allSets.remove(name);
		saveAllSets();
	}

	/**
	 * Same rule as `removeAvatarSet`, applied to animation sets and their file.
	 */
	private void removeAnimationSet(String name) {
		if (animationSets.containsKey(name) == false) {
			return;
		}

		animationSets.remove(name);
		saveAnimationSets();
	}

	/**
	 * Draws each selected UV animation once, using the player's position, the camera's target and
	 * up vectors, the actor's action, motion and frame time, and total elapsed milliseconds. It
	 * does nothing while inactive or when no ids are selected.
	 */
	public void renderUvAnimations() {
		if (!active)
		    return;
		
		if (selectedIds.size() == 0) {
			return;
		}

		AvatarAnimator actor = PlayerActor.getInstance2().body.copy();
		Vector3 position = PlayerActor.getInstance2().getPosition();
		Vector3 cross = CameraControl.getMode().getTarget();
		Vector3 up = CameraControl.getMode().getUp();

		for (int index = 0; index < selectedIds.size(); index++) {
			// Id 12 gives "uv_12.d4d", read relative to `basePath`. `%d` requires an integral
			// value, and every path shown here adds Integer ids.
			String uvFileName = String.format("uv_%d.d4d",
					selectedIds.get(index));
			NativeGraphics.RenderUvAnimationTest(
					actor.bodyDisplayId,
					(Integer) selectedIds.get(index),
					position.x,
					position.y,
					position.z,
					up.x, up.y, up.z, cross.x, // 注視点x
					cross.y, // 注視点y
					cross.z, // 注視点z
					actor.getActionType(), // アクションタイプ
					actor.getMotion(), // モーション
					FrameTimer.getTotalElapsedMs(), actor.getFrameTime(),
					0
					, basePath, uvFileName);
		}
	}

	/**
	 * Forwards to `avatarData.commit()` only while the window is active.
	 */
	public void commitEdit() {
		if (!active)
		    return;
		
		avatarData.commit();
	}

	public void setBasePath(String s) {
		basePath = s;
	}

	/**
	 * Binds a new `AvatarData` to the player's body, dropping any earlier one, and loads the named
	 * data into it.
	 */
	public void loadModel(String name) {
		avatarData = new AvatarData(PlayerActor.getInstance2().body);
		avatarData.load(name);
	}

	/**
	 * After the call, `values` is the list stored under `name`, whether or not a list already
	 * existed.
	 */
	public void putBmpOptions(String name, Vector values) {
		if (!bmpOptions.containsKey(name)) {
			bmpOptions.put(name, values);
			return;
		}

		bmpOptions.remove(name);
		bmpOptions.put(name, values);
	}

	/**
	 * Same replace rule as `putBmpOptions`, for effect-number presets.
	 */
	public void putEffectNumOptions(String name, Vector values) {
		if (!partEffectNums.containsKey(name)) {
			partEffectNums.put(name, values);
			return;
		}

		partEffectNums.remove(name);
		partEffectNums.put(name, values);
	}

	/**
	 * Same replace rule as `putBmpOptions`, for MBAC presets.
	 */
	public void putMbacOptions(String name, Vector values) {
		if (!mbacOptions.containsKey(name)) {
			mbacOptions.put(name, values);
			return;
		}

		mbacOptions.remove(name);
		mbacOptions.put(name, values);
	}

	@Override
	protected void onClose() {
		// Draws each label `buttonLabels[i]` at the part `button_str` + i, for i from 0 to
		// `buttonCount` - 1.
		GlTextRenderer.setTextColor(0xffffffff);
		for (int i = 0; i < buttonCount; i++)
			GlTextRenderer.drawTextAtPart(buttonLabels[i],
					debugPaths[0], "button_str" + i);
	}

	@Override
	protected void onButtonHit(int n) {
		// Buttons 0–3 open the equipment, part, UV animation and preset screens. Button 4 resets
		// the anchors and empties both the effect items and `selectedIds`.
		switch (n) {
			case 0:
				setMode(11);
			break;

			case 1:
				setMode(10);
			break;

			case 2:
				setMode(12);
			break;

			case 3:
				setMode(9);
			break;

			case 4:
				AvatarManager.getInstance().applyAnchors();
				avatarData.clear();
				selectedIds.clear();
			break;

		}
	}

	// The names the avatar loader calls the scene by while it reads a part archive: each part
	// found is added to the presets of its slot.
	public void setZipPath(String path) {
		// Stores the archive path as the UV file directory.
		setBasePath(path);
	}

	public void prepareZip(String name) {
		// Creates and loads the `AvatarData` for the named model.
		loadModel(name);
	}

	public void registerModel(String partKey, int partId) {
		// Adds a model id under its part key, ignoring duplicates.
		addOption(mbacOptions, partKey, partId);
	}

	public void registerTexture(String partKey, int partId) {
		// Adds a texture id under its part key, ignoring duplicates.
		addOption(bmpOptions, partKey, partId);
	}

	public void registerMotion(String partKey, int partId) {
		// Adds an effect number under its body-part key, ignoring duplicates.
		addOption(partEffectNums, partKey, partId);
	}

	public void registerUvAnimation(int id) {
		// Unlike `addEffectNum`, this skips ids already in the list.
		if (effectNumList.indexOf(Integer.valueOf(id)) == -1) {
			effectNumList.add(Integer.valueOf(id));
		}
	}

	/**
	 * Creates the key's list on first use and keeps first-seen order while skipping repeats. For
	 * example, adding 3, 5 and 3 leaves [3, 5].
	 */
	private void addOption(TreeMap options, String partKey, int partId) {
		Vector values = (Vector) options.get(partKey);
		if (values == null) {
			values = new Vector();
			options.put(partKey, values);
		}
		if (values.indexOf(Integer.valueOf(partId)) == -1) {
			values.add(Integer.valueOf(partId));
		}
	}

	public void setLoaded(boolean loaded) {
		// The loaded flag directly drives `active`.
		setActive(loaded);
	}

	// Shows the window closed, with its open button.
	public void start() {
		activate();
	}

	// Takes the window off screen and frees its layout.
	public void reset() {
		// With `state` at 0, `draw` and `onTouchEvent` return at once.
		state = 0;
		unload();
	}

	public void stop() {
		// Same as `reset`.
		reset();
	}

	public void setActive(boolean b) {
		active = b;
	}

	/**
	 * Meant to run every frame. Once a text prompt has finished, it applies the text according to
	 * `pendingInput`, then updates each list's item count for the current screen so scrolling
	 * matches the data.
	 */
	public void processPendingInput(){
		if (pendingInput != 0 && TextInput.isFinished()) {
			String s = TextInput.getText();
			// Empty text applies nothing. A number that fails to parse is printed, and the stored
			// value keeps its old value.
			if (s.length() != 0) {
				try {
				switch (pendingInput) {
					default:
					break;

					case 1:
						// `selectedCategory` was not -1 when this prompt opened, since the prompt
						// buttons are reached only with a selection.
						mbacValues[selectedCategory] = Integer.parseInt(s);
					break;

					case 2:
						bmpValues[selectedCategory] = Integer.parseInt(s);
					break;

					case 3:
						// Each save first fills the map, then rewrites the file, then rebuilds the
						// key vector, in that order.
						saveAvatarSet(s, false);
						saveAvatarSets();
						refreshAvatarKeys();
						break;

					case 4:
						saveEffectSet(s, false);
						saveEffectSets();
						refreshEffectKeys();
						break;

					case 5:
						effectNums[selectedCategory] = Integer.parseInt(s);
					break;

					case 5 + 1:
						effectNum = Integer.parseInt(s);
					break;

					case 5 + 2:
						saveAnimationSet(s, false);
						saveAnimationSets();
						refreshAnimationKeys();
					break;

					case 5 + 3:
						saveAllSet(s, false);
						saveAllSets();
						refreshAllKeys();
					break;
				}
				}
				catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			// Cleared for empty and invalid text too. `onTouchEvent` ignores every touch while
			// this is non-zero.
			pendingInput = 0;
		}

		// Only screens that have lists report counts. Screen 12 has just the lower list, and
		// screen 11 has just the upper one.
		switch (state) {
			case 11:
				topList.onItemCountChanged(avatarTitles.length);
			break;

			case 10:
				topList.onItemCountChanged(partLabels.length);
				bottomList.onItemCountChanged(avatarData
						.getCount(selectedCategory));
				break;

			case 12: {
				bottomList.onItemCountChanged(selectedIds.size());
				break;
			}

			case 9:
				topList.onItemCountChanged(equipTitles.length);
				// With no category chosen, the lower list's count is left unchanged.
				switch(selectedCategory){
					case 0:
						bottomList.onItemCountChanged(allKeys.size());
						break;

					case 1:
						bottomList.onItemCountChanged(avatarKeys.size());
						break;

					case 2:
						bottomList.onItemCountChanged(effectKeys.size());
						break;

					case 3:
						bottomList.onItemCountChanged(animationKeys.size());
						break;
				}

		}
	}

	@Override
	public void draw() {
		// Nothing is drawn while the window is unloaded or inactive.
		if (state == 0 || !active) {
			return;
		}
		// The window position is reapplied every frame before the frame for the screen is picked.
		NativeUImanager.setPosition(debugPaths[0],
				position[0], position[1]);

		switch (state) {
			// Screens 1 and 2 use the base window drawing on frames 1 and 10; screens 9–12 draw
			// their own.
			case 1:
				NativeUImanager.gotoFrame(
						debugPaths[0], 1);
				super.draw();
			break;

			case 2:
				NativeUImanager.gotoFrame(
						debugPaths[0], 10);
				super.draw();
			break;

			case 11:
				drawAvatarScreen();
			break;

			case 10:
				drawPartScreen();
			break;

			case 12:
				drawEffectScreen();
			break;

			case 9:
				drawSetScreen();
			break;
		}

	}

	@Override
	protected void onLoaded() {
		// Labels for buttons 0–4, in the same order as the `onButtonHit` cases.
		buttonLabels[0] = new String("装備");
		buttonLabels[1] = new String("エフェクト");
		buttonLabels[2] = new String("UVアニメ");
		buttonLabels[3] = new String("保存情報");
		buttonLabels[4] = new String("全初期化");
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are refused while unloaded, inactive, or while a text prompt is waiting.
		if (state == 0)
			return false;

		if (!active)
		    return false;
		
		if (pendingInput != 0)
			return false;

		// `touchNames` holds pairs of part name and phase, so this count advances two entries per
		// hit part.
		int touchCount = NativeUImanager
				.updateTouchParts(debugPaths[0]);

		switch (state) {
			default:
				return false;

			case 9: {
				boolean handled = false;
				// `handled` is fixed before the lists react, but the lists are still updated.
				handled = super.onTouchEvent(event) || touchCount > 0;

				// The upper list is handled first so a category change clears `selectedItem`
				// before the lower list sets a new one.
				topList.handleTouchFull(equipTitles.length);
				if (topList.isChanged()) {
					selectedCategory = topList.getSelectedIndex();
					selectedItem = -1;
				}

				switch (selectedCategory) {
					case 0:
						bottomList.handleTouchFull(allKeys.size());
						break;

					case 1:
						bottomList.handleTouchFull(avatarKeys.size());
						break;

					case 2:
						bottomList.handleTouchFull(effectKeys.size());
						break;

					case 3:
						bottomList.handleTouchFull(animationKeys.size());
						break;
				}

				if (bottomList.isChanged()) {
					selectedItem = bottomList.getSelectedIndex();
				}

				for (int i = 0; i < touchCount; i += 2) {
					String n = NativeUImanager.touchNames[i];
					String touch2 = NativeUImanager.touchNames[i + 1];
					// Buttons act only on release, and never at the end of a drag.
					if (!touch2.equals("UP") || dragged)
						continue;

					// 閉じる
					if (n.equals("lw_button_hit0")) {
						ISFramework.moveToPart(i);
						// Returns to screen 2.
						setMode(2);
					}
					else if (selectedCategory != -1) {
						// 変更
						if (n.equals("slw_button_hit0")) {
							if (selectedItem != -1) {
								ISFramework.moveToPart(i);
								switch (selectedCategory) {
									case 0:
										// `selectedItem` indexes the key vector of the chosen
										// category, giving the preset name to apply.
										applyAllSet((String) allKeys.get(selectedItem));
										break;

									case 1:
										applyAvatarSet((String) avatarKeys.get(selectedItem));
										break;

									case 2:
										applyEffectSet((String) effectKeys.get(selectedItem));
										break;

									case 3:
										applyAnimationSet((String) animationKeys.get(selectedItem));
										break;
								}
							}
						}
						// 削除
						else if (n.equals("slw_button_hit1")) {
							if (selectedItem != -1) {
								ISFramework.moveToPart(i);
								switch (selectedCategory) {
									case 0:
										removeAllSet((String) allKeys.get(selectedItem));
										refreshAllKeys();
										break;

									case 1:
										removeAvatarSet((String) avatarKeys.get(selectedItem));
										refreshAvatarKeys();
										break;

									case 2:
										removeEffectSet((String) effectKeys.get(selectedItem));
										refreshEffectKeys();
										break;

									case 3:
										removeAnimationSet((String) animationKeys.get(selectedItem));
										refreshAnimationKeys();
										break;
								}
								// Removing a name shifts the rows below it, so the selection is
								// dropped.
								selectedItem = -1;
							}
						}
						// 保存: 名前入力を開く
						else if (n.equals("slw_button_hit2")) {
							ISFramework.moveToPart(i);
							switch (selectedCategory) {
								case 0:
									// The code tells `processPendingInput` which save to run with
									// the typed name: 8 for all-in-one, 3 equipment, 4 effect, 7
									// animation.
									pendingInput = 5 + 3;
									break;

								case 1:
									pendingInput = 3;
									break;

								case 2:
									pendingInput = 4;
									break;

								case 3:
									pendingInput = 5 + 2;
									break;
							}
							TextInput.open("", 0, 1, 10);
							selectedItem = -1;
						}
						// 上書き
						else if (n.equals("slw_button_hit3") && selectedItem != -1) {
							ISFramework.moveToPart(i);
							switch (selectedCategory) {
								case 0:
									saveAllSet((String) allKeys.get(selectedItem), true);
									saveAllSets();
									refreshAllKeys();
									break;

								case 1:
									saveAvatarSet((String) avatarKeys.get(selectedItem), true);
									saveAvatarSets();
									refreshAvatarKeys();
									break;

								case 2:
									saveEffectSet((String) effectKeys.get(selectedItem), true);
									saveEffectSets();
									refreshEffectKeys();
									break;

								case 3:
									saveAnimationSet((String) animationKeys.get(selectedItem), true);
									saveAnimationSets();
									refreshAnimationKeys();
									break;
							}
							selectedItem = -1;
						}
					}
				}

				return handled;
			}

			// Part screen: the upper list picks a body part, and the lower list holds that part's
			// effect items.
			case 10: {
				boolean handled = false;
				handled = super.onTouchEvent(event) || touchCount > 0;

				topList.handleTouchFull(partLabels.length);
				if (topList.isChanged()) {
					selectedCategory = topList.getSelectedIndex();
					// A new part reloads its items and points the effect-number cursor at its
					// current number.
					partItems = avatarData.getItems(selectedCategory);
					syncEffectIndex(selectedCategory);
					selectedItem = -1;
				}

				if (selectedCategory != -1) {
					// The lower list is handled only after a part is picked, since `partItems`
					// belongs to the selected part.
					bottomList.handleTouchFull(partItems.size());
					if (bottomList.isChanged()) {
						selectedItem = bottomList.getSelectedIndex();
					}
				}

				for (int i = 0; i < touchCount; i += 2) {
					String n = NativeUImanager.touchNames[i];
					String touch2 = NativeUImanager.touchNames[i + 1];

					if (!touch2.equals("UP") || dragged) {
						continue;
					}

					// Clears every part's items, then reloads the visible part's empty list.
					if (n.equals("lw_button_hit0")) {
						ISFramework.moveToPart(i);
						avatarData.clear();
						if (selectedCategory != -1)
						    partItems = avatarData.getItems(selectedCategory);
					}
					else if (n.equals("lw_button_hit1")) {
						ISFramework.moveToPart(i);
						setMode(2);
					}
					else if (selectedCategory != -1) {
						if (n.equals("slw_button_hit0")) {
							ISFramework.moveToPart(i);
							// Stores the part's current effect number as a new item.
							addPartItem(selectedCategory,
									effectNums[selectedCategory]);
							partItems = avatarData.getItems(selectedCategory);
						}
						else if (n.equals("slw_button_hit1")) {
							if (selectedItem != -1) {
								ISFramework.moveToPart(i);
								removePartItem(selectedCategory, selectedItem);
								partItems = avatarData.getItems(selectedCategory);
								selectedItem = -1;
							}

						}
						else if (n.equals("effectnum_plus_button_hit")
								&& partEffectNums
										.containsKey(PartKeys.names[selectedCategory])) {
							ISFramework.moveToPart(i);
							// Wraps around: with three presets, index 2 becomes 3 and is reset to
							// 0.
							partEffectIndex++;
							if (((Vector) partEffectNums
									.get(PartKeys.names[selectedCategory])).size() <= partEffectIndex) {
								partEffectIndex = 0;
							}

							effectNums[selectedCategory] = (int) (Integer) ((Vector) partEffectNums
									.get(PartKeys.names[selectedCategory]))
									.elementAt(partEffectIndex);
						}
						else if (n.equals("effectnum_minus_button_hit")
								&& partEffectNums
										.containsKey(PartKeys.names[selectedCategory])) {
							ISFramework.moveToPart(i);
							// Wraps below zero to the last preset.
							partEffectIndex--;
							if (partEffectIndex < 0) {
								partEffectIndex = ((Vector) partEffectNums
										.get(PartKeys.names[selectedCategory]))
										.size() - 1;
							}

							effectNums[selectedCategory] = (int) (Integer) ((Vector) partEffectNums
									.get(PartKeys.names[selectedCategory]))
									.elementAt(partEffectIndex);
						}
						else if (n.equals("effectnum_num_hit")) {
							// Code 5 makes the typed number replace
							// `effectNums[selectedCategory]`.
							pendingInput = 5;
							TextInput.open("", 0, 2, 10);
						}
					}

				}

				return handled;
			}

			// UV animation screen: the lower list holds `selectedIds`, and the buttons edit it or
			// choose the candidate id.
			case 12: {
				boolean handled = false;
				handled = super.onTouchEvent(event) || touchCount > 0;

				// 1. リストの更新
				bottomList.handleTouchFull(selectedIds.size());
				if (bottomList.isChanged()) {
					selectedItem = bottomList.getSelectedIndex();
				}

				// 2. ボタン処理
				for (int i = 0; i < touchCount; i += 2) {
					String n = NativeUImanager.touchNames[i];
					String touch2 = NativeUImanager.touchNames[i + 1];

					if (!touch2.equals("UP") || dragged)
						continue;

					// 追加
					if (n.equals("slw_button_hit0")) {
						ISFramework.moveToPart(i);
						// リストに存在するときのみ追加
						if(effectNumList.indexOf(effectNum) != -1){
							this.selectedIds.add(effectNum);
						}else{
							// データが読み込まれていない場合はお知らせ。
							ChatLogView.getInstance()
									.onLogHit(
											7, 0, "指定したデータは読み込めていません。");

						}
					}
					// 削除
					else if (n.equals("slw_button_hit1")) {
						// アイテムが選択されていないなら無視
						if (selectedItem == -1) {
							continue;
						}
						ISFramework.moveToPart(i);
						// `selectedItem` is an int, so `Vector.remove(int)` removes by position,
						// not by id value.
						this.selectedIds.remove(selectedItem);
						selectedItem = -1;
					}
					// 初期化
					else if (n.equals("slw_button_hit2")) {
						ISFramework.moveToPart(i);
						this.selectedIds.clear();
						selectedItem = -1;

					}
					// 閉じる
					else if (n.equals("slw_button_hit3")) {
						ISFramework.moveToPart(i);
						setMode(2);
					}
					// エフェクト番号プラス
					else if (n.equals("effectnum_plus_button_hit")) {
						// リストのサイズが0なら無視
						if (this.effectNumList.size() == 0)
							continue;
						ISFramework.moveToPart(i);
						// Steps forward through known ids, wrapping to 0 at the end.
						this.effectIndex++;
						// インデックス値をリストの範囲内に調整。
						if (this.effectNumList.size() <= this.effectIndex)
							this.effectIndex = 0;

						// インデックス位置のエフェクト番号をセット。
						effectNum = (int) (Integer) (this.effectNumList
								.get(this.effectIndex));

					}
					// エフェクト番号マイナス
					else if (n.equals("effectnum_minus_button_hit")) {
						// リストのサイズが0なら無視
						if (this.effectNumList.size() == 0)
							continue;
						ISFramework.moveToPart(i);
						// Steps back, wrapping to the last known id.
						this.effectIndex--;
						// インデックス値をリストの範囲内に調整。
						if (this.effectIndex < 0)
							this.effectIndex = this.effectNumList.size() - 1;

						effectNum = (int) (Integer) (this.effectNumList
								.get(this.effectIndex));
					}
					// エフェクト番号
					else if (n.equals("effectnum_num_hit")) {
						// Code 6 makes the typed number replace `effectNum`, without checking it
						// against `effectNumList`.
						pendingInput = 5 + 1;
						TextInput.open("", 0, 2, 10);
					}
				}
				return handled;
			}

			case 1:
			case 2:
				// Screens 1 and 2 leave all touch handling to the base window.
				return super.onTouchEvent(event);

			// Equipment screen: the upper list picks a slot, and the buttons cycle or type its
			// MBAC and BMP values.
			case 11: {
				boolean handled = false;
				handled = super.onTouchEvent(event) || touchCount > 0;

				topList.handleTouchFull(avatarTitles.length);
				if (topList.isChanged()) {
					selectedCategory = topList.getSelectedIndex();
					// Points the preset cursors at the newly selected slot's current values.
					syncIndices(selectedCategory);

				}

				for (int i = 0; i < touchCount; i += 2) {
					String n = NativeUImanager.touchNames[i];
					String touch2 = NativeUImanager.touchNames[i + 1];
					if (!touch2.equals("UP") || dragged)
						continue;

					if (n.equals("lw_button_hit0")) {
						ISFramework.moveToPart(i);
						// Resets the anchors in `AvatarManager`; `mbacValues` and `bmpValues` are
						// left as they are.
						AvatarManager.getInstance().applyAnchors();
					}
					else if (n.equals("lw_button_hit1")) {
						ISFramework.moveToPart(i);
						setMode(2);
					}
					else if (selectedCategory != -1) {
						if (n.equals("mbac_plus_button_hit")) {
							if (mbacOptions
									.containsKey(partNames[selectedCategory])) {
								ISFramework.moveToPart(i);
								// Wraps forward through the slot's MBAC presets.
								mbacIndex++;
								if (((Vector) mbacOptions
										.get(partNames[selectedCategory]))
										.size() <= mbacIndex) {
									mbacIndex = 0;

								}

								mbacValues[selectedCategory] = (int) (Integer) ((Vector) mbacOptions
										.get(partNames[selectedCategory]))
										.elementAt(mbacIndex);
							}
						}
						else if (n.equals("mbac_minus_button_hit")) {
							if (mbacOptions
									.containsKey(partNames[selectedCategory])) {
								ISFramework.moveToPart(i);
								mbacIndex--;
								// Also catches an index past the end. An empty preset list leaves
								// the index at -1 and returns false, which skips any touches still
								// in the loop.
								if (mbacIndex < 0
										|| mbacIndex >= ((Vector) mbacOptions
												.get(partNames[selectedCategory]))
												.size()) {
									mbacIndex = ((Vector) mbacOptions
											.get(partNames[selectedCategory]))
											.size() - 1;
									if (mbacIndex < 0) {
										return false;
									}

								}

								mbacValues[selectedCategory] = (int) (Integer) ((Vector) mbacOptions
										.get(partNames[selectedCategory]))
										.elementAt(mbacIndex);
							}
						}
						else if (n.equals("bmp_plus_button_hit")) {
							if (bmpOptions
									.containsKey(partNames[selectedCategory])) {
								ISFramework.moveToPart(i);
								// Wraps forward through the slot's BMP presets.
								bmpIndex++;
								if (((Vector) bmpOptions
										.get(partNames[selectedCategory]))
										.size() <= bmpIndex) {
									bmpIndex = 0;

								}

								bmpValues[selectedCategory] = (int) (Integer) ((Vector) bmpOptions
										.get(partNames[selectedCategory]))
										.elementAt(bmpIndex);
							}
						}
						else if (n.equals("bmp_minus_button_hit")) {
							if (bmpOptions
									.containsKey(partNames[selectedCategory])) {
								ISFramework.moveToPart(i);
								// Same wrap and empty-list rule as MBAC minus.
								bmpIndex--;
								if (bmpIndex < 0
										|| bmpIndex >= ((Vector) bmpOptions
												.get(partNames[selectedCategory]))
												.size()) {
									bmpIndex = ((Vector) bmpOptions
											.get(partNames[selectedCategory]))
											.size() - 1;
									if (bmpIndex < 0) {
										return false;
									}

								}

								bmpValues[selectedCategory] = (int) (Integer) ((Vector) bmpOptions
										.get(partNames[selectedCategory]))
										.elementAt(bmpIndex);
							}
						}
						else if (n.equals("avatar_change_button_hit")) {
							ISFramework.moveToPart(i);
							// The only button on this screen that pushes the edited pair to the
							// avatar.
							applyPart(selectedCategory);
						}
						else if (n.equals("mbac_num_hit")) {
							// Code 1 makes the typed number replace this slot's MBAC value, and
							// code 2 below its BMP value.
							pendingInput = 1;
							TextInput.open("", 0, 2, 10);
						}
						else if (n.equals("bmp_num_hit")) {
							pendingInput = 2;
							TextInput.open("", 0, 2, 10);
						}
					}

				}

				return handled;
			}

		}

	}

	@Override
	public void load() {
		// The base load comes first so `debugPaths[0]` is ready for the lookups below.
		super.load();
		NativeUImanager.gotoFrame(debugPaths[0], 11);
		// The origin and the upper list's parts are read while frame 11 is current.
		origin = NativeUImanager.getPartsPosition(debugPaths[0], "startbutton_str");

		topList.setParts(debugPaths[0],
				"listwindow_scroll_hit", "listwindow_scroll_viewport",
				"listwindow_scroll_singlesize", "listwindow_scroll_bar",
				"listwindow_scroll_holder", "listwindow_scroll_holder_hit");
		// Both lists are set up to show five rows and to react on touch release.
		topList
				.setup(5, ScrollPanel.TouchMode.TOUCH_UP);

		// The lower list's parts are read while frame 6 is current.
		NativeUImanager.gotoFrame(debugPaths[0], 6);
		bottomList.setParts(debugPaths[0],
				"sublistwindow_scroll_hit", "sublistwindow_scroll_viewport",
				"sublistwindow_scroll_singlesize", "sublistwindow_scroll_bar",
				"sublistwindow_scroll_holder", "sublistwindow_scroll_holder_hit");
		bottomList
				.setup(5, ScrollPanel.TouchMode.TOUCH_UP);

		selectedCategory = -1;
		selectedItem = -1;

		// Each file load is followed by its key refresh so rows and names line up from the first
		// frame.
		loadAvatarSets();
		refreshAvatarKeys();
		loadEffectSets();
		refreshEffectKeys();
		loadAnimationSets();
		refreshAnimationKeys();
		loadAllSets();
		refreshAllKeys();

	}

	public void addEffectNum(Integer num) {
		// Appends without checking for duplicates.
		effectNumList.add(num);
	}

	/**
	 * Appends to an existing list and keeps duplicates. A new name gets a one-element list.
	 */
	public void addBmpOption(String name, Integer value) {
		if (!bmpOptions.containsKey(name)) {
			Vector bmpSet = new Vector();

			bmpSet.add(value);
			putBmpOptions(name, bmpSet);
			return;
		}

		Vector bmpSet = (Vector) (bmpOptions.get(name));
		bmpSet.add(value);
	}

	/**
	 * Same as `addBmpOption`, for effect-number presets.
	 */
	public void addEffectNumOption(String name, Integer value) {
		if (!partEffectNums.containsKey(name)) {
			Vector effectNumSet = new Vector();

			effectNumSet.add(value);
			putEffectNumOptions(name, effectNumSet);

			return;
		}

		Vector effectNumSet = (Vector) (partEffectNums.get(name));
		effectNumSet.add(value);
	}

	/**
	 * Same as `addBmpOption`, for MBAC presets.
	 */
	public void addMbacOption(String name, Integer value) {
		if (!mbacOptions.containsKey(name)) {
			Vector mbacSet = new Vector();

			mbacSet.add(value);
			putMbacOptions(name, mbacSet);
			return;
		}

		Vector mbacSet = (Vector) (mbacOptions.get(name));
		mbacSet.add(value);
	}

	public void addPartItem(int slot, int avatarId) {
		// Records the item as a (part, id) pair in `avatarData`.
		avatarData.addItem(new Pair<>(slot, avatarId));
	}

	/**
	 * Draws screen 11 from frame 7: captions, the selected slot's MBAC, BMP and title, and the
	 * list of the six slot titles with its selection bar.
	 */
	protected void drawAvatarScreen() {
		NativeUImanager.gotoFrame(debugPaths[0],
				7);
		NativeUImanager.drawSsaOne(debugPaths[0]);

		GlTextRenderer.setTextColor(0xffffffff);
		GlTextRenderer.drawTextAtPart("閉じる", debugPaths[0],
				"startbutton_str");

		GlTextRenderer.drawTextCenteredAtPart("変更",
				debugPaths[0], "avatar_change_button_center");

		// MBAC & BMP
		GlTextRenderer.drawTextCenteredAtPart("MBAC",
				debugPaths[0], "mbac_title_center");
		GlTextRenderer.drawTextCenteredAtPart("BMP", debugPaths[0],
				"bmp_title_center");

		// The values and slot title appear only once a slot is picked.
		if (selectedCategory != -1) {
			GlTextRenderer.drawTextCenteredAtPart(String.valueOf(mbacValues[selectedCategory]),
					debugPaths[0], "mbac_num_center");
			GlTextRenderer.drawTextCenteredAtPart(String.valueOf(bmpValues[selectedCategory]),
					debugPaths[0], "bmp_num_center");

			GlTextRenderer.drawTextCenteredAtPart(avatarTitles[selectedCategory],
					debugPaths[0], "avatar_title_center");
		}

		// リストボタン処理
		GlTextRenderer.drawTextCenteredAtPart("初期化",
				debugPaths[0], "lw_button_center0");
		GlTextRenderer.drawTextCenteredAtPart("閉じる",
				debugPaths[0], "lw_button_center1");
		GlTextRenderer.drawTextCenteredAtPart("装備変更",
				debugPaths[0], "listwindow_title_center");

		topList.updatePartRect();

		int[] viewBounds = topList.getViewBounds();
		int itemSize = topList.getItemSize();
		int listSize = avatarTitles.length;
		int scroll = topList.getScrollOffset();
		int start = topList.getScrollIndex();
		int end = Math.min(start + 6, listSize);

		GlTextRenderer
				.setupViewportRect(viewBounds);
		int last = Math.max(end, 5);
		for (int j = start; j < last; j++) {
			if (j < end)
				GlTextRenderer.drawText(avatarTitles[j], origin[0], origin[1]
						+ j * itemSize - scroll);

			if (j == selectedCategory) {
				int rect[] = NativeUImanager.getPartsPosition(
						debugPaths[0], "listwindow_scroll_singlesize");
				ColorPolygon overlay = new ColorPolygon(0 /* x座標 */, j
						* itemSize - scroll/* y座標 */, rect[2] - rect[0] /* width */,
						rect[3] - rect[1] /* height */);
				overlay.setColors(0x66888888/* 左上 */, 0x66888888/* 左下 */,
						0x66888888/* 右上 */, 0x66888888/* 右下 */);
				overlay.draw();
			}
		}

		GlTextRenderer.refreshLayout();

		GlTextRenderer.setTextColor(0xffffffff);
	}
}
