/*
 * Runs a touch-driven screen for breaking down one relic crystal, optionally with a support item,
 * and drives it as a state machine. load() reads two SSA layouts and their part positions and must
 * run before draw(), update() or handleBack(). Each frame, handleBack() routes touches, update()
 * advances the current state and returns a MenuAction for the caller, and draw() paints the base
 * screen plus a state layer. From STATE_NONE a tap can open support selection or start a
 * countdown, with a warning dialog first in some cases. Once the countdown completes,
 * sendDestroy() issues the request and STATE_COM_WAIT polls it; the flow then goes through the
 * fade states to the result dialog, or to a retry dialog.
 */
package app.relic;

import relic.RelicManager;
import android.util.SparseArray;

import app.config.FrameTimer;
import app.config.GameConfig;
import app.config.ReportConfig;

import app.skill.ItemInventory;
import app.skill.ShopItem;

import app.ui.ColorPolygon;
import app.ui.CloseButton;
import app.ui.GlTextRenderer;
import app.ui.ReturnButton;

import app.ui2.DialogItemScreen;
import app.ui2.DialogWidget;
import app.ui2.ScrollPanel;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.Native.NativeUnzip;

import app.renbetra.ScriptManager;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.Vector;

/**
 * レリック結晶分解 UI
 */
public class RelicCrystaDisassembly
{
	/**
	 * Value that update() returns on every frame so the caller can switch menus. It stays set
	 * until load() resets it to NONE.
	 */
	public enum MenuAction
	{
		/**
		 * アクション未定義
		 */
		NONE,
		/**
		 * このメニューを閉じる
		 */
		CLOSE,
		/**
		 * 前の状態に戻す
		 */
		PREV_STATE,
		/**
		 * ユーザーデータを更新し、前の状態に戻す
		 */
		UPDATE_SELECT		
	}
	
	// ステート
	private enum State
	{
		/**
		 * 状態未定義
		 */
		STATE_NONE,
		/**
		 * 補助アイテム選択
		 */
		STATE_SELECT_SUPPORT,
		/**
		 * 警告
		 */
		STATE_WARNING,
		/**
		 * 分解実行待ち
		 */
		STATE_EXECUTION_COUNT,
		/**
		 * 通信待ち状態
		 */
		STATE_COM_WAIT,
		/**
		 * フェードイン
		 */
		STATE_FADE_IN,
		/**
		 * フェードアウト中
		 */
		STATE_FADE_OUT,
		/**
		 * 通信エラーの再送
		 */
		STATE_COM_RETRY,
		/**
		 * 結果
		 */
		STATE_RESULT,
	}
	
	/**
	 * Key of the main screen layout in NativeUImanager; load() loads it and dispose() deletes it.
	 */
	private final String disassemblyFile = "/ui/relic_crysta_disassembly.dat";
	/**
	 * Key of the support-item selection layout, loaded in load() next to the main layout.
	 */
	private final String itemMenuFile = "/ui/relic_crysta_item_menu.dat";
	private final int supportCategory = 6;
	
	/**
	 * Height of the information_str part, used both as the font size and as the row pitch for info
	 * and description lines.
	 */
	private int lineHeight;
	/**
	 * レリック結晶のテキスト出力位置
	 */
	private int[] crystaCenter;
	/**
	 * 補助アイテムのテキスト出力位置
	 */
	private int[] supportCenter;
	/**
	 * 情報テキストの左上コーナー位置
	 */
	private int[] infoPosition;
	/**
	 * 結晶分解ボタンのテキスト出力位置
	 */
	private int[] executionCenter;
	
	/**
	 * 通信待機時間
	 */
	private int waitTimer;
	/**
	 * フェードの不透明度
	 */
	private double alpha;
	/**
	 * フェードスピード
	 */
	private float fadeSpeed;

	/**
	 * フェード用ポリゴン
	 */
	private ColorPolygon fadeRect;

	/**
	 * 背景
	 */
	private ColorPolygon backdrop;
	
	/**
	 * Index 0 is the base image for both layouts and index 1 is added to both; index 2 goes only
	 * to the main layout and index 3 only to the item menu.
	 */
	private static final String[] partFiles = {
		"/ui/parts01.dat",
		"/ui/parts_icon01.dat",
		"/ui/parts02.dat",
		"/ui/item_icon.dat",
	};
	
	/**
	 * Crystal to disassemble, set by setTarget(). While it is null, drawDisassembly() draws
	 * nothing; createLayout() and sendDestroy() dereference it.
	 */
	private CrystaItem target;
	
	/**
	 * プレビュー表示用のレリック結晶
	 */
	private CrystaItem previewSsa;
	
	/**
	 * 処理に使われるレリック補助アイテムを受け取るアイテムテーブル 
	 */
	private SparseArray supportItems;
	/**
	 * Rows shown in the selection list; row 0 is the "no support" entry. Rebuilt when support_hit
	 * is tapped and cleared when use or return is tapped.
	 */
	private Vector items;
	/**
	 * Entry taken from the supportItems table, not from the inventory. Its durability and buy
	 * price feed createLayout(), and its variant feeds sendDestroy().
	 */
	private ShopItem selectedSupport;

	/**
	 * Preview area as x, y, width, height, with y measured from the bottom of the screen.
	 */
	private int[] previewViewport;
	/**
	 * One dialog shared by the warning, retry and result states, created on first need and reset
	 * before each use.
	 */
	private DialogWidget resultDialog;
	// 戻るボタン
	private ReturnButton scroll;
	// 分解実行ダイアログ
	private DialogItemScreen executionDialog;
	/**
	 * 補助アイテム選択リスト
	 */
	private ScrollPanel itemList;
	
	/**
	 * -1 means nothing is picked, 0 is the "no support" row, and other values index into items.
	 */
	private int selectedIndex;
	
	/**
	 * 分解結果のメニュー切替 
	 */
	private MenuAction nextAction;
	/**
	 * 状態機械
	 */
	private State state;

	/**
	 * Releases each resource that exists and nulls it, then deletes the main SSA layout. Calling
	 * it twice only repeats steps that are guarded by null checks, apart from scroll and the
	 * layout deletion.
	 */
	public void dispose()
	{
		if (backdrop != null)
		{
			backdrop.update();
			backdrop = null;
		}
		if (executionDialog != null)
		{
			executionDialog.onStop();
			executionDialog = null;
		}

		if (resultDialog != null)
		{
			resultDialog.onStop();
			resultDialog = null;
		}
		
		if (previewSsa != null)
		{
			// releaseSprites() is static, so it is called both when a preview exists and when a
			// target exists.
			CrystaItem.releaseSprites();
			previewSsa = null;
		}
		
		if (scroll != null)
		{
			scroll.release();
		}
		
		if (items != null) 
		{
			items = null;
		}
		
		if (selectedSupport != null)
		{
			selectedSupport = null;
		}
		if (target != null)
		{
			CrystaItem.releaseSprites();
			target = null;
		}		
		
		if (fadeRect != null)
		{
			fadeRect.update();
			fadeRect = null;
		}
		
		deleteDisassemblyFile();
	}
	
	public void draw()
	{
		// The base screen is drawn first so that each state layer below covers it.
		drawDisassembly();
		// 状態ごとのレイヤーを描画する
		switch(state)
		{
		case STATE_SELECT_SUPPORT:
			drawSupportSelect();
			break;
		case STATE_EXECUTION_COUNT:
			backdrop.draw();
			executionDialog.draw();
			break;
		case STATE_FADE_IN:
		case STATE_COM_WAIT:
		case STATE_FADE_OUT:
			drawFade();
			break;
		case STATE_COM_RETRY:
			backdrop.draw();
			resultDialog.draw();
			break;
		case STATE_RESULT:
			backdrop.draw();
			resultDialog.draw();
			break;
		case STATE_WARNING:
			backdrop.draw();
			resultDialog.draw();
			break;
		}
		CloseButton.getInstance().draw();
		// Relies on declaration order: only STATE_NONE, STATE_SELECT_SUPPORT, STATE_WARNING and
		// STATE_EXECUTION_COUNT come before STATE_COM_WAIT, so the return button is hidden from
		// the network wait onward.
		if (state.ordinal() < State.STATE_COM_WAIT.ordinal())
		{
			scroll.draw();
		}
	}

	public void load()
	{
		// Resets the state machine so a reused instance starts again at the main screen.
		nextAction = MenuAction.NONE;
		state = State.STATE_NONE;
		this.selectedIndex = -1;
		this.executionDialog = null;
		final String reportDir = ReportConfig.reportDir;
		
		// 共通画像の読込み
		NativeUImanager.loadSsaFileB(reportDir, disassemblyFile, partFiles[0], 2.0f);
		NativeUImanager.AddBmpFile(reportDir, disassemblyFile, partFiles[1]);
		NativeUImanager.AddBmpFile(reportDir, disassemblyFile, partFiles[2]);
		NativeUImanager.gotoFrame(disassemblyFile, 1);

		NativeUImanager.loadSsaFileB(reportDir, itemMenuFile, partFiles[0], 2.0f);
		NativeUImanager.AddBmpFile(reportDir, itemMenuFile, partFiles[1]);
		NativeUImanager.AddBmpFile(reportDir, itemMenuFile, partFiles[3]);
		NativeUImanager.gotoFrame(itemMenuFile, 1);
		
		// テキスト出力位置の取得
		int[] bounds = NativeUImanager.getPartsPosition(disassemblyFile, "information_str");
		infoPosition = new int[2];
		infoPosition[0] = bounds[0];
		infoPosition[1] = bounds[1];
		lineHeight = bounds[3] - bounds[1];
		
		bounds = NativeUImanager.getPartsPosition(disassemblyFile, "crysta_center");
		crystaCenter = new int[2];
		crystaCenter[0] = bounds[0];
		crystaCenter[1] = bounds[1];
		bounds = NativeUImanager.getPartsPosition(disassemblyFile, "support_center");
		supportCenter = new int[2];
		supportCenter[0] = bounds[0];
		supportCenter[1] = bounds[1];
		bounds = NativeUImanager.getPartsPosition(disassemblyFile, "execution_center");
		executionCenter = new int[2];
		executionCenter[0] = bounds[0];
		executionCenter[1] = bounds[1];
		
		backdrop = new ColorPolygon(0, 0, GlTextRenderer.getScreenWidth(), GlTextRenderer.getScreenHeight());
		backdrop.setColors(0x80000000, 0x80000000, 0x80000000, 0x80000000);

		// リストの設定。
		itemList = new ScrollPanel();
		itemList.setParts(itemMenuFile, "scrollarea_hit", "viewport", "singlesize", "scroll_ber", "scroll_holder", "bar_hit");
		itemList.setup(6, ScrollPanel.TouchMode.TOUCH_UP);
		
		items = null;
		selectedSupport = null;
		supportItems = null;
		
		// プレビュー用レリック結晶表示領域を計算する（ビューポート座標系)
		previewViewport = new int[4];
		bounds = NativeUImanager.getPartsPosition(disassemblyFile, "preview_viewport");
		previewViewport[0] = bounds[0];
		// Flips the top to a bottom-origin y: with a screen height of 720 and a part bottom of
		// 500, the viewport y is 220.
		previewViewport[1] = GlTextRenderer.getScreenHeight() - bounds[3];
		previewViewport[2] = bounds[2] - bounds[0];
		previewViewport[3] = bounds[3] - bounds[1];

		//戻るボタン
		scroll = new ReturnButton();
		// Places the return button flush with the right edge at y 0.
		scroll.setTouchPosition(GlTextRenderer.getScreenWidth() - scroll.getWidth(), 0);
	}
	
	public MenuAction update()
	{
		// Keeps the scroll panel's range in step with the list before any state logic runs.
		if (items != null)
		{
			itemList.onItemCountChanged(items.size());
		}
		if (previewSsa != null)
		{
			previewSsa.updateAnimation();
		}
		// STATE_NONE and STATE_SELECT_SUPPORT have no per-frame logic; they only react to touches
		// in handleBack().
		switch(state)
		{
		case STATE_EXECUTION_COUNT:
			updateExecution();
			break;
		case STATE_FADE_IN:
			updateFadeIn();
			break;
		case STATE_COM_WAIT:
			updateComWait();
			break;
		case STATE_FADE_OUT:
			updateFadeOut();
			break;
		case STATE_COM_RETRY:
			updateComRetry();
			break;
		case STATE_RESULT:
			updateResult();
			break;
		case STATE_WARNING:
			updateWarning();
			break;
		}
		return nextAction;
	}
	
	/**
	 * Touch handler for the whole screen, returning true when it consumed the input. The return
	 * button is checked first and only in the states before STATE_COM_WAIT: from support selection
	 * it goes back to the main screen, otherwise it asks the caller to close.
	 */
	public boolean handleBack()
	{
		if (state.ordinal() < State.STATE_COM_WAIT.ordinal() && scroll.isPressed())
		{
			switch(state)
			{
			case STATE_SELECT_SUPPORT:
				state = State.STATE_NONE;
				break;
			default:
				// メニューを閉じる
				nextAction = MenuAction.CLOSE;
				break;
			}
			return true;
		}
		switch (state)
		{
		case STATE_NONE:
			// 結晶分解メニュー
			return handleDisassemblyInput();
		case STATE_SELECT_SUPPORT:
			// 補助アイテム選択
			return handleSupportInput();
		case STATE_EXECUTION_COUNT:
			// 実行確認
			executionDialog.processTouch();
			return true;
		case STATE_RESULT:
			resultDialog.processTouch();
			break;
		case STATE_WARNING:
			// 警告
			resultDialog.processTouch();
			break;
		case STATE_FADE_OUT:
			// A negative speed means the fade-out phase is running. Setting alpha to 0 lets the
			// next updateFadeOut() step push it below 0 and finish early.
			if (fadeSpeed < 0)
			{
				// フェードアウトが途中の場合はスキップする
				alpha = 0;
			}
			break;
		case STATE_COM_RETRY:
			resultDialog.processTouch();
			break;
		}
		return false;
	}
	
	/**
	 * 分解するレリック結晶を設定する
	 */
	public void setTarget(CrystaItem item)
	{
		target = item;
	}

	/**
	 * 分解対象のレリック結晶、数量、補助アイテムから、レリック結晶でのバリエーション、表示用のレイアウト情報を生成する。
	 */
	private Layout createLayout()
	{
		int amount = target.getPower() + 100;
		// With no support selected, boost is 100, which leaves wide and tall unscaled.
		int boost = selectedSupport != null ? selectedSupport.getDurability() + 100 : 100;
		
		int wide = 1;
		int tall = 6;
		if (GameConfig.layoutMode == 1)
		{
			wide = (amount / 100);
			wide = wide < 1 ? 1 : wide;
			wide = wide * boost / 100;
			wide = wide < 1 ? 1 : wide;
			
			tall = 6 * amount / 100;
			tall = tall < 1 ? 1 : tall;
			tall = tall * boost / 100;
			tall = tall < 1 ? 1 : tall;
		}
		
		// 補助・最低の復帰率を加算する
		int recovery = ScriptManager.getInstance().getValue(266);
		recovery += 3; //最低の復帰率を加算
		if (selectedSupport != null)
		{
			recovery += selectedSupport.getBuyPrice();
		}
		// Clamps to 0..100. Example: a script value of 40 plus 3 plus a buy price of 10 gives 53,
		// so complement is 47.
		recovery = recovery > 100 ? 100 : recovery < 0 ? 0 : recovery;
		
		// 転換ゲージ率の計算
		int phaseMax = 100;
		int lastLeft = phaseMax - recovery;
		
		Layout result = new Layout();
		result.unitWidth = wide;
		result.unitHeight = tall;
		result.complement = lastLeft;
		result.percent = recovery;
		result.offset = ScriptManager.getInstance().getValue(267);
		
		return result;
	}
	
	/**
	 * Called when the countdown dialog finished without completing, which returns the screen to
	 * the main menu.
	 */
	private void resetExecution()
	{
		if (executionDialog != null && executionDialog.isCompleted() == false)
		{
			state = State.STATE_NONE;
		}
	}
		
	/**
	 * Builds the support table from the zipped data file, keyed by item id. Each line is split
	 * into id, buy price, comment key and an optional durability. An empty buffer leaves an empty
	 * but non-null table, so collectSupportItems() does not try to load it again.
	 */
	private void loadSupportItems()
	{
		supportItems = new SparseArray();
		
		byte[] buf = NativeUnzip.getZipedFile("relic.zip", "RelicCrystaSupportItem.dat");
		if (buf.length == 0)
		{
			if (ReportConfig.getReleaseMode() == 1)
			{
				ISFramework.showDebugMessage("ファイル読み込みに失敗@relic.zip/RelicCrystaSupportItem.dat");
			}
			return;
		}
		
		ByteArrayInputStream in = null;
		BufferedReader reader = null;
		try
		{
			in = new ByteArrayInputStream(buf);
			reader = new BufferedReader(new InputStreamReader(in));

			String s;
			while ((s = reader.readLine()) != null)
			{
				// Drops everything after "//". A line that holds only a comment yields one empty
				// field and is skipped by the length check.
				String[] tmp = s.split("//");
				String[] parts = tmp[0].split(",");
				
				if (parts.length < 3)
				{
					continue;
				}
				ShopItem si = new ShopItem();
				// Non-digit characters are stripped before parsing, so "-5" parses as 5. A field
				// with no digits throws; the catch below then stops reading, and the entries
				// already put stay in the table.
				int itemId = Integer.parseInt(parts[0].replaceAll("[^0-9]", ""));
				si.setItemId(itemId);
				si.setBuyPrice(Integer.parseInt(parts[1].replaceAll("[^0-9]", "")));
				si.setComments(ISFramework.getString(parts[2]));
				si.setItemName(NativeConnection.getItemInfo(itemId).name);
				// とりあえず、この行以後の項目は存在しない場合がある事を想定
				if (parts.length > 3)
				{
					int boost = Integer.parseInt(parts[3].replaceAll("[^0-9]", ""));
					si.setDurability(boost >= 0 ? boost : 0);
				}
				else
				{
					// 補正値がない場合は0を設定
					si.setDurability(0);
				}
				// A repeated id replaces the earlier entry.
				supportItems.put(itemId, si);
			}
		}
		catch (Exception e)
		{
			if (ReportConfig.getReleaseMode() == 1)
			{
				ISFramework.showDebugMessage("ファイル読み込みに失敗@relic.zip/RelicCrystaSupportItem.dat\n" + e);
			}
		}
		finally
		{
			if (in != null)
			{
				try {
					in.close();
				}
				catch (IOException e) {
				}
			}
			if (reader != null)
			{
				try
				{
					reader.close();
				}
				catch (IOException e)
				{
				}
			}
		}
	}
	
	/**
	 * レリック結晶分解画面の描画
	 */
	private void drawDisassembly()
	{
		if (target == null)
		{
			return;
		}
		// 背景
		backdrop.draw();
		
		NativeUImanager.drawSsaOne(disassemblyFile);
		// 選択したレリック結晶
		GlTextRenderer.setFontSize(lineHeight);
		GlTextRenderer.setTextColor(0xFFFFffff);
		GlTextRenderer.drawTaggedTextCenter(target.getColoredName(), crystaCenter[0], crystaCenter[1]);
		
		// 補助アイテムが選択されているか
		if (selectedSupport == null)
		{
			GlTextRenderer.setTextColor(0xFF9C9494);
			GlTextRenderer.drawTextCentered(ISFramework.getString("relic_glass_disassembly_support_item"), supportCenter[0], supportCenter[1]);
		}
		else
		{
			GlTextRenderer.setTextColor(0xFFffffff);
			GlTextRenderer.drawTextCentered(selectedSupport.getRefinedName(), supportCenter[0], supportCenter[1]);
		}
		// 情報
		GlTextRenderer.setTextColor(0xFFffffff);
		final Layout layout = createLayout();
		// The format arguments are, in order: name, complement, widthSum, heightSum, percent,
		// tallSize and wideSize. The string resource must use that order.
		final String[] info = ISFramework.splitLines(String.format(ISFramework.getString("relic_glass_disassembly_info"),
				target.getColoredName(),
				layout.complement,
				layout.widthSum(),
				layout.heightSum(),
				layout.percent,
				layout.tallSize(),
				layout.wideSize()));
		
		for (int i = 0; i <info.length; ++i)
		{
			GlTextRenderer.drawTaggedTextLeft(info[i], infoPosition[0], infoPosition[1] + lineHeight * i);
		}
		//結晶分解開始
		GlTextRenderer.drawTextCentered(ISFramework.getString("relic_glass_start_disassembly"), executionCenter[0], executionCenter[1]);
		// 選択されたレリック結晶のプレビュー表示
		if (previewSsa == null || target.getLevel() != target.getLevel())
		{
			previewSsa = new CrystaItem();
			short mapid = target.getMapId();
			short color = target.getColorIndex();
			RelicShapeLoader loader = RelicShapeLoader.getInstance();
			int scale = loader.calcScale(mapid, 0, previewViewport[2], previewViewport[3]);
			previewSsa.initialize(target.getItemId(), 0, 0, scale, scale, mapid, color,  target.getLevel(), 1);
		}
		// The preview is drawn clipped to its viewport, and refreshLayout() then restores normal
		// drawing for later calls.
		GlTextRenderer.setupViewportRect(previewViewport);

		previewSsa.drawCells(0, 0);
		GlTextRenderer.refreshLayout();
	}

	private void drawFade()
	{
		if (fadeRect != null)
		{
			// alpha is truncated to an int and placed in the top byte over 0xFFFFFF. For example,
			// alpha 127.6 gives 0x7FFFFFFF.
			int c = ((int)alpha << 24) | 0xFFffff;
			fadeRect.setColors(c, c, c, c);
			fadeRect.draw();
		}
	}

	private void drawSupportSelect()
	{
		backdrop.draw();
		NativeUImanager.drawSsaOne(itemMenuFile);

		GlTextRenderer.setTextColor(0xFFffffff);
		// 1. タイトル
		String title = ISFramework.getString("item_crystal");
		GlTextRenderer.drawTextCenteredAtPart(title, itemMenuFile, "sw_ore_center");
		GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("determined"), itemMenuFile, "iw_use_center");		
		
		// 2. 補助アイテムリスト
		if (items != null)
		{
			int[] rect = itemList.getPartBounds();
			int[] view = itemList.getViewBounds();
			int h = itemList.getItemSize();
			int scrollOffset = itemList.getScrollOffset();
			int start = itemList.getScrollIndex();
			// Draws at most seven rows, starting at the first row scrolled into view.
			int end = Math.min(start + 7, items.size());
			
			int[] namePos = NativeUImanager.getPartsPosition(itemMenuFile, "item1_name_str");
			int[] qtyPos = NativeUImanager.getPartsPosition(itemMenuFile, "item1_qty_str");
			
			GlTextRenderer.setupViewportRect(view);
			for (int i = start; i < end; ++i)
			{
				ShopItem si = (ShopItem)items.get(i);
				GlTextRenderer.setTextColor(selectedIndex == i ? 0xFF00ffff : 0xFF9C9494);
				// Row y is the part offset inside the panel plus i*h, minus the scroll offset.
				GlTextRenderer.drawText(si.getRefinedName(), namePos[0] - rect[0], namePos[1] - rect[1] + h * i - scrollOffset);
				// Row 0 is the synthetic "no support" entry, which has no quantity to show.
				if (i != 0)
				{
					GlTextRenderer.drawText(String.format("%1$5d", si.getDisplayedSlots()), qtyPos[0] - rect[0], qtyPos[1] - rect[1] + h * i - scrollOffset);				
				}
			}
			GlTextRenderer.refreshLayout();
			
			// 3. アイテムの説明テキスト
			GlTextRenderer.setTextColor(0xFFffffff);
			if (selectedIndex >= 0) {
				// Prefers the description from the data table for that item id and falls back to
				// the row's own comments.
				ShopItem si = (ShopItem)supportItems.get(((ShopItem)items.get(selectedIndex)).getItemId());
				String[] comments;
				if (si != null) {
					comments = si.getComments();
				}
				else
				{
					comments = ((ShopItem)items.get(selectedIndex)).getComments();
				}
				int[] pos = NativeUImanager.getPartsPosition(itemMenuFile, "iw_desc_str");
				
				// Strings are paired left and right on one line. The loop stops after index 5, so
				// at most six strings fill three lines.
				for (int i = 0; i < comments.length; ++i) {
					// 偶数番目は左寄せ、奇数番目は右寄せで同じ行に描画する
					if (i % 2 == 0)
					{
						GlTextRenderer.drawText(comments[i], pos[0], pos[1] + (i / 2) * lineHeight);
					}
					else
					{
						GlTextRenderer.drawTextRightAligned(comments[i], pos[2], pos[1] + (i / 2) * lineHeight);
					}
					if (i >= 5) {
						break;
					}
				}
			}
		}
	}
	
	/**
	 * 補助アイテムテーブルを元にして、プレイヤーが所有している
	 * 補助アイテムの一覧を返す
	 * */
	private Vector collectSupportItems()
	{
		if (supportItems == null)
		{
			loadSupportItems();
		}
		FrameTimer.getFps();
		
		Iterator uiIterator = ItemInventory.getInstance().getItemsByCategory(6).iterator();
		Vector result = new Vector();
		ShopItem inv = null;

		// 先頭に「補助アイテム無し」用の項目を作成する
		ShopItem remove = new ShopItem();
		remove.setItemName(ISFramework.getString("relic_glass_support_item_remove"));
		remove.setComments(ISFramework.getString("relic_glass_support_item_remove_comment"));
		result.add(remove);
			
		while (uiIterator.hasNext())
		{
			inv = (ShopItem) uiIterator.next();
			if (inv.isBound()) {
				continue;
			}
			for (int c = 0; c < supportItems.size(); ++c)
			{
				if (inv.getItemId() == ((ShopItem)supportItems.valueAt(c)).getItemId()) {
					result.add(inv);
					break;
				}
			}
		}
		
		return result;
	}

	/**
	 * touchNames holds name/state pairs, hence the step of 2; only "DOWN" events act.
	 */
	private boolean handleDisassemblyInput()
	{
		int count = NativeUImanager.updateTouchParts(disassemblyFile);
		for (int i = 0; i < count; i += 2)
		{
			String name = NativeUImanager.touchNames[i];
			String state = NativeUImanager.touchNames[i + 1];
			if (state.equals("DOWN") == false)
			{
				continue;
			}
			if (name.equals("close_hit"))
			{
				ISFramework.moveToPart(i);
				nextAction = MenuAction.CLOSE;
				return true;
			}
			else if (name.equals("execution_hit"))
			{
				ISFramework.moveToPart(i);
				// 結晶分解開始時の警告処理
				Layout layout = createLayout();
				final int ruswaLimit = Integer.MAX_VALUE;
				final int mid = RelicManager.getInstance().getBonus();
				// Shows a confirmation dialog when wideSize() exceeds Integer.MAX_VALUE minus the
				// current bonus; otherwise the countdown starts at once.
				if (layout.wideSize() > ruswaLimit - mid)
				{
					if (resultDialog == null)
					{
						resultDialog = new DialogWidget();
						resultDialog.loadResources();
					}
					resultDialog.reset();
					resultDialog.setupInputDialog(ISFramework.getStringArray("relic_crysta_warning_conversion"), ISFramework.getString("relic_crysta_conversion"), ISFramework.getString("quit"));
					this.state = State.STATE_WARNING;
				}
				else
				{
					// 大丈夫なので処理に入る
					startExecution();
				}
				return true;
			}
			else if (name.equals("support_hit"))
			{
				ISFramework.moveToPart(i);

				this.state = State.STATE_SELECT_SUPPORT;
				// The list is rebuilt each time the selection opens, and the previous highlight is
				// cleared.
				items = collectSupportItems();
				selectedIndex = -1;
				return true;
			}
			else if (name.equals("crysta_hit"))
			{
				ISFramework.moveToPart(i);
				// レリックの選択に戻す
				nextAction = MenuAction.PREV_STATE;
				return true;
			}
		}
		return false;
	}

	/**
	 * Handles the selection list. When neither button was hit, the touch goes to the list and
	 * selectedIndex follows the panel's selection. A use tap with index -1 keeps the current
	 * support unchanged.
	 */
	private boolean handleSupportInput()
	{
		int count = NativeUImanager.updateTouchParts(itemMenuFile);

		for (int i = 0; i < count; i += 2)
		{
			String name = NativeUImanager.touchNames[i];
			String state = NativeUImanager.touchNames[i + 1];
			
			if (state.equals("DOWN") == false)
			{
				continue;
			}
			
			if (name.equals("iw_use_hit"))
			{
				ISFramework.moveToPart(i);
				
				// 0 は「補助アイテム無し」
				if (selectedIndex == 0)
				{
					selectedSupport = null;
				}
				else if (selectedIndex != -1)
				{
					// Rebuilds the list so that the index refers to current inventory contents.
					Vector items = collectSupportItems();
					if (items.size() > selectedIndex)
					{
						int key = ((ShopItem)items.get(selectedIndex)).getItemId();
						// Takes the table entry, which holds the data-file values, and copies the
						// variant from the owned inventory item onto it.
						selectedSupport = (ShopItem) supportItems.get(key, null);
						selectedSupport.setVariant(((ShopItem)items.get(selectedIndex)).getVariant());
					}
				}
				this.state = State.STATE_NONE;
				items = null;
				return true;
			}
			else if (name.equals("return_hit"))
			{
				ISFramework.moveToPart(i);
				this.state = State.STATE_NONE;
				items = null;
				return true;
			}
		}
		
		itemList.handleTouchFull(items.size());
		
		selectedIndex = itemList.getSelectedIndex();
		
		return false;
	}

	/**
	 * Reuses the countdown dialog when one exists, resets it, and enters the countdown state.
	 */
	private void startExecution()
	{
		if (executionDialog == null)
		{
			executionDialog = new DialogItemScreen();
			executionDialog.loadResources();
		}
		executionDialog.reset();
		
		executionDialog.setupActiveMessage(ISFramework.getStringArray("relic_crysta_now_disassembly"), ISFramework.getString("cancel"));
		executionDialog.startDialog(2, 2000);
		state = State.STATE_EXECUTION_COUNT;
	}
	
	private void updateExecution()
	{
		// Once completed, the request is sent and the dialog is dropped, so the next
		// startExecution() creates a fresh one.
		if (executionDialog.isCompleted())
		{
			// 通信待機へ移行する
			sendDestroy();
			state = State.STATE_COM_WAIT;
			executionDialog = null;
		}
		else
		{
			executionDialog.update();
			if (executionDialog.isFinished())
			{
				resetExecution();
			}
		}
	}
	
	/**
	 * フェードイン
	 */
	private void updateFadeIn()
	{
		// fadeSpeed is 0.51 from updateComWait(), so alpha goes past 255 after about 500 delta
		// units; fading back down at -0.255 then takes about 1000.
		alpha += fadeSpeed * FrameTimer.getFrameDelta();
		if (alpha > 255f)
		{
			// フェードアウトへ切り替え
			fadeSpeed = -255f / 1000f;
			alpha = 255;
			state = State.STATE_FADE_OUT;
		}
	}
	
	/**
	 * 通信待ち
	 */
	private void updateComWait()
	{
		// Result 0 starts the fade. 2 and 3 open the retry dialog at once. 1 keeps waiting until
		// waitTimer reaches 10000 and then opens the same dialog.
		switch (NativeConnection.getRelicGlassComState())
		{
		case 1:
			waitTimer += FrameTimer.getFrameDelta();
			if (waitTimer >= 1000 * 10)
			{
				if (resultDialog == null)
				{
					resultDialog = new DialogWidget();
					resultDialog.loadResources();
				}
				resultDialog.reset();
				resultDialog.setupInputDialog(ISFramework.getStringArray("relic_crysta_com_fail"), ISFramework.getString("yes"), ISFramework.getString("no"));
				state = State.STATE_COM_RETRY;
			}
			break;
		case 2:
		case 3:
			// 通信エラー
			if (resultDialog == null)
			{
				resultDialog = new DialogWidget();
				resultDialog.loadResources();
			}
			resultDialog.reset();
			resultDialog.setupInputDialog(ISFramework.getStringArray("relic_crysta_com_fail"), ISFramework.getString("yes"), ISFramework.getString("no"));
			state = State.STATE_COM_RETRY;
			break;
		case 0:
			// 前準備
			fadeRect = new ColorPolygon(0, 0, GlTextRenderer.getScreenWidth(), GlTextRenderer.getScreenHeight());
			fadeSpeed = 0.51f;
			state = State.STATE_FADE_IN;
			break;
		}
	}
	
	/**
	 * フェードアウト：フェードイン後に処理して、その領域をフェードアウト状態で破棄して次のステートへ遷移する
	 */
	private void updateFadeOut()
	{
		// Once alpha drops below 0, the result is shown and the local data is updated. The state
		// moves to STATE_RESULT, so this branch runs a single time per request.
		alpha += fadeSpeed * FrameTimer.getFrameDelta();
		if (alpha < 0f)
		{
			// 結晶の消費
			fadeSpeed = 0f;
			fadeRect = null;			
			{
				if (resultDialog == null)
				{
					resultDialog = new DialogWidget();
					resultDialog.loadResources();
				}
				
				resultDialog.reset();
				// 結果を表現する値を設定する
				int value = NativeConnection.getRelicCrystalDestoryPoint();
				
				String uiValue = "";
				if (NativeConnection.getRelicCrystaDestoryGreatSuccessFlg())
				{
					uiValue = String.format(ISFramework.getString("relic_crysta_great_success"), value);
				}
				else
				{
					uiValue = String.format(ISFramework.getString("relic_crysta_success"), value);
				}
				
				resultDialog.setupActiveMessage(ISFramework.splitLines(uiValue), ISFramework.getString("close"));
				// 通信が成功した前提で、マスタデータを書き換える
				CrystaInventory.getInstance().consume(target);
				RelicManager.getInstance().addBonus(value);

				// Tells the caller to refresh while the result dialog is shown; updateResult()
				// later replaces it with CLOSE.
				nextAction = MenuAction.UPDATE_SELECT;
			}
			state = State.STATE_RESULT;
		}
	}
	
	private void updateComRetry()
	{
		resultDialog.update();
		if (resultDialog.isFinished())
		{
			// Button 0 resends the same request and waits again; any other button closes the menu.
			if (resultDialog.getNumber() == 0)
			{
				sendDestroy();
				state = State.STATE_COM_WAIT;
			}
			else
			{
				nextAction = MenuAction.CLOSE;
				state = State.STATE_NONE;
			}
		}
	}
	
	private void sendDestroy()
	{
		// Sends variant 0 when no support item is selected.
		int variant = 0;
		if (selectedSupport != null)
		{
			variant = selectedSupport.getVariant();
		}

		NativeConnection.sendRelicCrystalDestroy(target.getItemId(),
				target.getMapId(), target.getColorIndex(), variant);
		// Restarts the timeout count that updateComWait() checks.
		waitTimer = 0;
	}
	
	private void updateResult()
	{
		resultDialog.update();
		if (resultDialog.isFinished())
		{
			nextAction = MenuAction.CLOSE;
			state = State.STATE_NONE;
		}
	}
	
	private void updateWarning()
	{
		resultDialog.update();
		if (resultDialog.isFinished())
		{
			// A result of 0 confirms and starts the countdown; any other result closes the menu.
			if (resultDialog.getResult() == 0)
			{
				startExecution();
			}
			else
			{
				nextAction = MenuAction.CLOSE;
				state = State.STATE_NONE;
			}
		}
	}

	/**
	 * 分解画面のSSAファイルを破棄する
	 */
	private void deleteDisassemblyFile()
	{
		NativeUImanager.deleteSsaFile(disassemblyFile);
	}
	
	/**
	 * 分解後のレイアウト
	 */
	private class Layout
	{
		/**
		 * Values come from createLayout(): complement is 100 minus percent, and offset is script
		 * value 267.
		 */
		int unitWidth;
		int unitHeight;
		int complement;
		int percent;
		int offset;
		
		/**
		 * Example: with unitHeight 18 and offset 5, wideSize is 41; tallSize uses unitWidth in the
		 * same way.
		 */
		public int wideSize()
		{
			return unitHeight * 2 + offset;
		}

		public int tallSize()
		{
			return unitWidth * 2 + offset;
		}
		
		public int heightSum()
		{
			return unitHeight + offset;
		}
		
		public int widthSum()
		{
			return unitWidth + offset;
		}
	}
}
