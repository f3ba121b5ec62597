/*
 * Shows a paged, searchable list of background-music tracks and lets the user preview one before
 * confirming or going back. open() loads the layout files, resets search, selection and result,
 * and fills entries with (name, track ID) pairs from buildList, which reads a zipped index of
 * field IDs and their track IDs. handleInput turns touches into page changes, search edits,
 * selection and downloads. update polls a pending download, then plays the selected track, and
 * returns result. draw renders the current page of entries from the same page, selectedIndex and
 * state fields, and subclasses supply onOk and onCancel for confirmation and dialog input.
 */
package app.ui2;

import android.util.Pair;

import app.config.FrameTimer;
import app.config.ReportConfig;
import app.config.TaskQueue;
import app.config2.FileSizeTable;
import app.field.MapManager;
import app.input.TextInput;
import app.ui.ColorPolygon;
import app.ui.GlTextRenderer;
import app.ui.Sprite;
import audio.BgmPlayer;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.Native.NativeUnzip;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public abstract class JukeboxScreen {

    /**
     * Value handed back by update(). It is set to resultUnset (-2) in open() and only changes to
     * actionBack (1) when Back exits with no change to confirm.
     */
    protected int result;
    /** UI状態 (0: 通常, 1: ダウンロード中, 2: ダイアログ表示中) */
    protected int state;
    /** UI状態: ダイアログ表示中 */
    protected final int stateDialog = 2;
    /**
     * Passed as the fourth argument when the text keyboard is opened for the search field.
     */
    private final int listLimit = 30;
    /**
     * Search labels longer than this many characters are cut to this length and get "..."
     * appended.
     */
    private final int labelLimit = 6;
    /**
     * When true, buildList records every accepted track ID, so the same ID listed under a later
     * field is skipped. When false, only the title track ID 0 is blocked from reappearing.
     */
    protected boolean hideDuplicates;  // 既に一覧にあるトラックIDを除外するかどうか

    // --- UI定数 ---
    private final String[] uiFiles = {
            "ui/jukebox.dat",
            "/ui/arrow_anime1.dat",
            "/ui/arrow_anime2.dat",
            "/ui/jukebox_button.dat"
    };
    /**
     * Index 0 is loaded as the parts file of each layout and indexes 1 and 2 are added as bitmap
     * files.
     */
    private final String[] partsFiles = {
            "/ui/parts01.dat",
            "/ui/parts_icon01.dat",
            "ui/base_black.dat"
    };

    /** UI状態: 通常 */
    private final int modeNone = 0;
    /** UI状態: ダウンロード中 */
    private final int modeFirst = 1;
    private final int modeSecond = 2;
    private final int modeThird = 3;
    /**
     * Rows per page. It matches the item_str_0..9 / item_hit_0..9 parts read from the layout, and
     * getPageCount uses the same literal 10.
     */
    private final int pageSize = 10;
    /**
     * Zero-based page shown. The arrow handlers wrap it from first to last page and back.
     */
    protected int page;

    /**
     * Absolute index into entries, not a row on the page, and -1 when nothing is selected. Every
     * list rebuild and page change resets it to -1.
     */
    protected int selectedIndex;
    /**
     * Current filter text. searchLabel is its shortened display form, or the placeholder string
     * when it is empty.
     */
    private String searchText = "";
    private String searchLabel = "";
    /**
     * The next seven fields index into positions and follow the order of positionNames in
     * loadAssets.
     */
    private int leftPosIndex = 0;
    private int rightPosIndex = 1;
    private int numPosIndex = 2;
    private int searchRightIndex = 3;
    private int backPosIndex = 4;
    private int okPosIndex = 5;
    private int duplicatePosIndex = 6;
    private int positionCount = 7;
    /**
     * Returned by update() until the user leaves through Back.
     */
    protected final int resultUnset = -2;
    protected final int stateIdle = 1;
    /** ダイアログの次アクション: なし */
    protected final int actionNone = 0;
    /** ダイアログの次アクション: 戻る */
    protected final int actionBack = 1;
    /** ダイアログの次アクション: ダイアログ閉じるのみ */
    protected final int actionDialog = 2;
    /** ダイアログ後に行うアクション */
    protected int pendingAction = 0;
    protected final int actionOne = 1;
    protected final int actionTwo = 2;
    /**
     * Milliseconds a download may stay pending before update() gives up and shows an error dialog.
     */
    private final int downloadTimeout = 30000;
    /** 除外するID範囲 */
    private final int[][] excludedRanges = {
            {70000, 79900},
            {95000, 97000},
            {100000, 199900},
            {9500, 9500},
            {36100, 36100},
    };
    /**
     * Holds android.util.Pair elements with first as the display name (String) and second as the
     * track ID (Integer), built by buildList.
     */
    protected List entries = new ArrayList();
    /** 各アイテムのテキスト位置: [index][0..3] = x0,y0,x1,y1 */
    private int[][] itemTextPos = new int[0][];
    /** 各アイテムのヒット領域位置: [index][0..3] = x0,y0,x1,y1 */
    private int[][] itemHitPos = new int[0][];
    /**
     * Row height taken from the first text rectangle and passed to the fitted text drawing for
     * every row.
     */
    private int itemHeight;
    /**
     * Layout rectangles for the arrows, page number, search label, back, OK and checkbox text, in
     * positionNames order.
     */
    private int[][] positions = new int[0][];
    private Sprite[] searchIcons = new Sprite[2];
    /**
     * Track playing when the screen was created. Back restores it, and it is compared with the
     * selection to decide whether to ask for confirmation.
     */
    protected final int originalId;
    protected PopupDialog dialog;
    private ColorPolygon overlay;
    /** ダウンロード開始時刻 */
    private double downloadStartTime;
    private Sprite[] duplicateIcons = new Sprite[2];

    /**
     * Creates the dialog once and a zero-size overlay, which open() replaces with a full-screen
     * one.
     */
    public JukeboxScreen(int originalId) {
        // 元のIDを保存 (戻る時に再生し直すため)
        this.originalId = originalId;
        this.dialog = new PopupDialog();
        this.overlay = new ColorPolygon(0, 0, 0, 0);
        this.duplicateIcons = new Sprite[2];
    }

    private int getPageCount() {
        // Rounds up entries.size() / 10 and never returns less than 1. For example, 23 entries
        // give 2 + 1 = 3 pages, and 0 entries still give 1 page, so "1/1" is shown.
        return Math.max(1, entries.size() / 10 + (entries.size() % 10 == 0 ? 0 : 1));
    }

    /**
     * インデックスをアルファベットラベルに変換する。
     * 0-25 → A-Z, 26-675 → AA-ZZ。
     */
    private String indexLabel(int index) {
        // Negative indexes and indexes of 676 or more yield an empty label.
        if (index < 0) {
            return "";
        }
        if (index < 26) {
            return String.format("%c", (char) (index + 'A'));
        } else if (index < 676) {
            // The first letter comes from index / 26 and the second from index % 26. For example,
            // 26 gives "AA", 27 gives "AB" and 53 gives "BB".
            return String.format("%c", (char) ((index / 26) + 'A' - 1))
                    + String.format("%c", (char) ((index % 26) + 'A'));
        }
        return "";
    }

    /**
     * リストを再構築して1ページ目にリセットする。
     * 検索テキストが変更された場合やトグル変更時に呼ばれる。
     */
    private void reloadList() {
        // Rebuilding can change the number of entries, so the page and selection are reset to keep
        // draw and the tap handler inside the new list.
        entries.clear();
        entries = buildList(searchText);
        page = 0;
        selectedIndex = -1;
    }

    private void loadAssets() {
        // Each layout file gets the same parts and bitmap files and starts at frame 1. uiFiles[0]
        // is the main layout that the later position and touch queries use.
        for (String uiFile : uiFiles) {
            String packageName = ReportConfig.packageName;
            NativeUImanager.loadSsaFileB(packageName, uiFile, partsFiles[0], 2.0f);
            NativeUImanager.AddBmpFile(packageName, uiFile, partsFiles[1]);
            NativeUImanager.AddBmpFile(packageName, uiFile, partsFiles[2]);
            NativeUImanager.gotoFrame(uiFile, 1);
        }

        // Each rectangle is x0, y0, x1, y1 from the main layout, one text rectangle and one hit
        // rectangle per visible row.
        itemTextPos = new int[pageSize][];
        itemHitPos = new int[pageSize][];
        for (int i = 0; i < pageSize; i++) {
            itemTextPos[i] = NativeUImanager.getPartsPosition(uiFiles[0], "item_str_" + i);
            itemHitPos[i] = NativeUImanager.getPartsPosition(uiFiles[0], "item_hit_" + i);
        }
        // アイテムの高さをテキスト位置の差分から計算
        int[] firstText = itemTextPos[0];
        // Uses the first row only, so every row is assumed to have the same height as item_str_0.
        itemHeight = firstText[3] - firstText[1];
        positions = new int[positionCount][];
        String[] positionNames = {
                "left_pos",
                "right_pos",
                "num_pos",
                "search_right",
                "back_center",
                "ok_center",
                "duplicate_str"
        };
        // Fills positions in the same order as the index fields leftPosIndex through
        // duplicatePosIndex, so both lists must change together.
        for (int i = 0; i < positions.length; i++) {
            positions[i] = NativeUImanager.getPartsPosition(uiFiles[0], positionNames[i]);
        }
        searchIcons = new Sprite[2];
        searchIcons[0] = new Sprite();
        searchIcons[0].loadFromZip("icon.zip", "icon/storage_icon_search.dat");
        int[] searchPos = NativeUImanager.getPartsPosition(uiFiles[0], "search_icon_pos");
        // Each icon is sized to its layout rectangle (x1 - x0 by y1 - y0) and placed at its
        // top-left corner. Both checkbox sprites share one rectangle so they overlap exactly.
        searchIcons[0].setSize(searchPos[2] - searchPos[0], searchPos[3] - searchPos[1]);
        searchIcons[0].setOffset(searchPos[0], searchPos[1]);
        searchIcons[1] = new Sprite();
        searchIcons[1].loadFromZip("icon.zip", "icon/storage_icon_close.dat");
        int[] closePos = NativeUImanager.getPartsPosition(uiFiles[0], "search_close_pos");
        searchIcons[1].setSize(closePos[2] - closePos[0], closePos[3] - closePos[1]);
        searchIcons[1].setOffset(closePos[0], closePos[1]);
        int[] duplicatePos = NativeUImanager.getPartsPosition(uiFiles[0], "duplicate_pos");
        duplicateIcons[0] = new Sprite();
        duplicateIcons[0].loadFromZip("icon.zip", "icon/icon_check0.dat");
        duplicateIcons[0].setSize(duplicatePos[2] - duplicatePos[0], duplicatePos[3] - duplicatePos[1]);
        duplicateIcons[0].setOffset(duplicatePos[0], duplicatePos[1]);
        duplicateIcons[1] = new Sprite();
        duplicateIcons[1].loadFromZip("icon.zip", "icon/icon_check1.dat");
        duplicateIcons[1].setSize(duplicatePos[2] - duplicatePos[0], duplicatePos[3] - duplicatePos[1]);
        duplicateIcons[1].setOffset(duplicatePos[0], duplicatePos[1]);
    }

    /**
     * 指定IDが除外範囲に含まれるか判定する。
     */
    private boolean isExcluded(int trackId) {
        // Linear scan of the inclusive ranges. buildList passes field IDs from the index here, not
        // track IDs.
        for (int i = 0; i < excludedRanges.length; i++) {
            int[] range = excludedRanges[i];
            if (range[0] <= trackId && trackId <= range[1]) {
                return true;
            }
        }
        return false;
    }

    /**
     * BGMリストを構築する。検索フィルタと重複除外フラグを適用。
     */
    private List buildList(String searchFilter) {
        // Matching is a case-insensitive substring test. An empty filter matches everything.
        String searchLower = searchFilter.toLowerCase();
        List usedTrackIds = new ArrayList();
        List result = new ArrayList();

        // 先頭にタイトルBGM (ID=0) を追加
        String titleName = ISFramework.getString("title_bgm_name");
        int titleId = 0;
        // The title track always comes first when its name matches, and its ID 0 is recorded so no
        // field can list track 0 again.
        if (searchLower.length() == 0 || titleName.toLowerCase().contains(searchLower)) {
            result.add(new Pair(titleName, Integer.valueOf(titleId)));
            usedTrackIds.add(Integer.valueOf(titleId));
        }

        // BGMインデックスを読み込み (フィールド名 → トラックID一覧)
        LinkedHashMap fieldTracks = new LinkedHashMap();
        // Each line has the form fieldId=trackId,trackId,... and lines are split on the platform
        // line separator.
        byte[] indexData = NativeUnzip.getZipedFile("bgm/index.zip", "index.dat");
        String[] lines = new String(indexData).split(System.getProperty("line.separator"));

        try {
            for (int li = 0; li < lines.length; li++) {
                String[] parts = lines[li].split("=");
                if (parts.length == 2) {
                    // A non-numeric field ID or track ID throws, which lands in the catch below.
                    // Groups collected before that line are still listed, and the rest of the
                    // index is skipped.
                    int fieldId = Integer.parseInt(parts[0]);
                    // A field is kept only if its ID is below the table's field count, lies
                    // outside every excluded range, has a non-empty name and that name matches the
                    // filter. The filter is tested against field names, not track names.
                    if (fieldId < FileSizeTable.getMaxFieldCount() && !isExcluded(fieldId)) {
                        String fieldName = MapManager.getFieldName(fieldId);
                        if (fieldName.length() != 0 && (searchLower.length() <= 0 || fieldName.toLowerCase().contains(searchLower))) {
                            // Whitespace is removed before splitting so entries such as "12, 13"
                            // still parse.
                            parts[1] = parts[1].replaceAll("\\s", "");
                            parts[1] = parts[1].replaceAll("\n", "");
                            String[] trackStrs = parts[1].split(",");

                            for (int ti = 0; ti < trackStrs.length; ti++) {
                                int trackId = Integer.parseInt(trackStrs[ti]);
                                // An ID of -1 is never listed.
                                if (trackId != -1 && !usedTrackIds.contains(Integer.valueOf(trackId))) {
                                    if (hideDuplicates) {
                                        usedTrackIds.add(Integer.valueOf(trackId));
                                    }
                                    // Groups are keyed by field name, so different field IDs with
                                    // the same name merge into one group. LinkedHashMap keeps
                                    // groups in the order their names first appear in the index.
                                    if (fieldTracks.containsKey(fieldName)) {
                                        ((TrackGroup) fieldTracks.get(fieldName)).addId(trackId);
                                    } else {
                                        fieldTracks.put(fieldName, new TrackGroup(fieldName, trackId));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Parse errors are only reported when the release mode is 1. Otherwise they are
            // dropped silently.
            if (ReportConfig.getReleaseMode() == 1) {
                ISFramework.reportError(e.toString());
            }
        }

        // フィールドごとにトラックを追加 (複数トラックを持つフィールドはA, B, C...と分割)
        Iterator fieldIterator = fieldTracks.keySet().iterator();
        while (fieldIterator.hasNext()) {
            String fieldName = (String) fieldIterator.next();
            TrackGroup group = (TrackGroup) fieldTracks.get(fieldName);
            // A field with tracks 5 and 7 becomes "Name A" → 5 and "Name B" → 7, while a field
            // with a single track is listed under its plain name.
            if (group.hasMultiple()) {
                for (int i = 0; i < group.ids.size(); i++) {
                    String entryName = String.format("%s %s", group.name, indexLabel(i));
                    Integer trackId = (Integer) group.ids.get(i);
                    result.add(new Pair(entryName, trackId));
                }
            } else {
                String entryName = group.name;
                Integer trackId = (Integer) group.ids.get(0);
                result.add(new Pair(entryName, trackId));
            }
        }

        return result;
    }

    /**
     * Sprite slots stay null until loadAssets runs, hence the null checks.
     */
    public void dispose() {
        unloadAssets();
        for (Sprite icon : searchIcons) {
            if (icon != null) {
                icon.release();
            }
        }
        for (Sprite icon : duplicateIcons) {
            if (icon != null) {
                icon.release();
            }
        }
    }

    /**
     * Removes only the layout files loaded from uiFiles. The sprites are released in dispose.
     */
    public void unloadAssets() {
        for (String uiFile : uiFiles) {
            NativeUImanager.deleteSsaFile(uiFile);
        }
    }

    /**
     * 画面を描画する。
     * 背景→リスト→ナビゲーション→ダイアログの順で描画。
     */
    public void draw() {
        // 背景オーバーレイ
        overlay.draw();

        // 背景UI描画
        NativeUImanager.drawSsaOne(uiFiles[0]);

        // トラックリスト描画
        int startIndex = page * pageSize;
        // The last page may be short. For example, with 23 entries page 2 draws indexes 20 to 22
        // in rows 0 to 2.
        int endIndex = Math.min(startIndex + pageSize, entries.size());
        int displayIndex = 0;

        // The button layout is shared by all rows. It is moved to each row's hit rectangle, scaled
        // by the renderer's X and Y factors, then drawn.
        for (int i = startIndex; i < endIndex && displayIndex < pageSize; i++, displayIndex++) {
            // アイテムのボタン描画
            NativeUImanager.setPosition(uiFiles[3], (int) ((float) itemHitPos[displayIndex][0] * GlTextRenderer.getInstance().getScaleX()),
                    (int) ((float) itemHitPos[displayIndex][1] * GlTextRenderer.getInstance().getScaleY()));
            NativeUImanager.drawSsaOne(uiFiles[3]);

            // 選択中のアイテムはシアンカラー
            if (i == selectedIndex) {
                GlTextRenderer.setColor(0xFF00FFFF); // 0xFF00FFFF = cyan
            } else {
                GlTextRenderer.setColor(0xFFFFFFFF); // 0xFFFFFFFF = white
            }
            GlTextRenderer.drawFittedText((String) ((Pair) entries.get(i)).first, itemTextPos[displayIndex], itemHeight);
        }

        // Resets the shared button layout position after the row loop has moved it.
        NativeUImanager.setPosition(uiFiles[3], 0, 0);
        GlTextRenderer.setColor(0xFFFFFFFF); // 0xFFFFFFFF = white

        // ページ送り矢印描画
        int[] leftPos = positions[leftPosIndex];
        // Arrow layouts are positioned with scaled coordinates, while the text below is drawn at
        // unscaled layout coordinates.
        NativeUImanager.setPosition(uiFiles[1], (int) ((float) leftPos[0] * GlTextRenderer.getInstance().getScaleX()), (int) ((float) leftPos[1] * GlTextRenderer.getInstance().getScaleY()));
        int[] rightPos = positions[rightPosIndex];
        NativeUImanager.setPosition(uiFiles[2], (int) ((float) rightPos[0] * GlTextRenderer.getInstance().getScaleX()), (int) ((float) rightPos[1] * GlTextRenderer.getInstance().getScaleY()));
        NativeUImanager.drawSsaOne(uiFiles[1]);
        NativeUImanager.drawSsaOne(uiFiles[2]);

        // ページ数表示
        String pageStr = page + 1 + "/" + getPageCount();
        int[] numPos = positions[numPosIndex];
        GlTextRenderer.drawTextCentered(pageStr, numPos[0], numPos[1]);

        // 検索窓ラベル
        String searchText = searchLabel;
        int[] searchNamePos = positions[searchRightIndex];
        GlTextRenderer.drawText(searchText, searchNamePos[0], searchNamePos[1]);

        // 検索アイコン
        for (Sprite icon : searchIcons) {
            icon.draw();
        }

        // チェックボックス
        int checkIndex = hideDuplicates ? 0 : 1;
        duplicateIcons[checkIndex].draw();
        String duplicateText = ISFramework.getString("jukebox_back_duplicate");
        int[] duplicateTextPos = positions[duplicatePosIndex];
        GlTextRenderer.drawText(duplicateText, duplicateTextPos[0], duplicateTextPos[1]);

        // 戻るボタン
        String backText = ISFramework.getString("back");
        int[] backPos = positions[backPosIndex];
        GlTextRenderer.drawTextCentered(backText, backPos[0], backPos[1]);

        // 決定ボタン (未選択時はグレー)
        if (selectedIndex < 0) {
            GlTextRenderer.setColor(0xFF9C9494); // 0xFF9C9494 = gray
        } else {
            GlTextRenderer.setColor(0xFFFFFFFF); // 0xFFFFFFFF = white
        }
        String okText = ISFramework.getString("determine");
        int[] okPos = positions[okPosIndex];
        GlTextRenderer.drawTextCentered(okText, okPos[0], okPos[1]);
        GlTextRenderer.setColor(0xFFFFFFFF); // 0xFFFFFFFF = white

        // ダイアログ (最前面)
        dialog.drawWithInput();
    }

    /**
     * 画面を初期化して表示する。
     */
    public void open() {
        // Layout positions must be loaded before draw or handleInput index into positions and
        // itemTextPos.
        loadAssets();

        searchText = "";
        searchLabel = ISFramework.getString("storage_integration_search");
        selectedIndex = -1;
        result = resultUnset;
        state = modeNone;

        dialog.loadResources();
        pendingAction = 0;
        // Every opening starts with duplicates hidden, whatever the previous setting was.
        hideDuplicates = true;

        // オーバーレイ (半透明黒背景)
        overlay = new ColorPolygon(0, 0, GlTextRenderer.getTargetWidth(), GlTextRenderer.getTargetHeight());
        // Integer.MIN_VALUE has only the top bit set, giving alpha 0x80 with zero colour channels,
        // in the same ARGB form as the text colours.
        overlay.setAllColors(Integer.MIN_VALUE); // 0x80000000
        overlay.setVisible(true);

        reloadList();
    }

    /**
     * インデックスが一覧の範囲内か判定する。
     */
    protected boolean isValidIndex(int selectedIndex) {
        return selectedIndex >= 0 && selectedIndex < entries.size();
    }

    protected void playTrack(int trackId) {
        // A track ID of -1 stops playback instead of loading a track.
        if (trackId == -1) {
            BgmPlayer.getInstance().stopPlayer();
        } else {
            BgmPlayer.getInstance().applyBgm("" + trackId, 1, 1, 0);
        }
    }

    /**
     * 各フレームの更新処理を実行する。
     * 検索テキスト監視・ダウンロード状態チェック・タイムアウト判定・ダイアログ更新。
     */
    public int update() {
        // アニメーション進行
        NativeUImanager.addAnimTime(uiFiles[1], (int) FrameTimer.getFrameDelta());
        // Only the two arrow layouts are animated, each advanced by the frame delta.
        NativeUImanager.addAnimTime(uiFiles[2], (int) FrameTimer.getFrameDelta());

        // 検索テキスト変更チェック
        if (TextInput.isOpen()) {
            String inputText = TextInput.getText();
            // The list is rebuilt only when the keyboard text differs from the last filter, not on
            // every frame the keyboard stays open.
            if (!inputText.equals(searchText)) {
                searchText = inputText;
                searchLabel = inputText;
                // For example, "forest cave" (11 characters) is shown as "forest...".
                if (searchLabel.length() > labelLimit) {
                    searchLabel = searchLabel.substring(0, labelLimit) + "...";
                } else if (searchLabel.length() == 0) {
                    searchLabel = ISFramework.getString("storage_integration_search");
                }
                reloadList();
            }
        }

        // ダウンロード完了チェック
        if (state == modeFirst) {
            TaskQueue queue = TaskQueue.getInstance();
            // The download counts as pending while the queue is busy or not idle. It completes
            // only when both checks say the queue is free.
            if (queue.isBusy() || !queue.isIdle()) {
                // タイムアウトチェック
                if (FrameTimer.getCurrentTimeMs() - downloadStartTime > downloadTimeout) {
                    ISFramework.hideLoading();
                    dialog.showTextsAt(new String[]{
                            ISFramework.getString("miss_download_resource"),
                            ISFramework.getString("good_radio_waves_onece")
                    }, ISFramework.getString("back"), 1);
                    state = stateDialog;
                    pendingAction = actionDialog;
                }
            } else {
                // ダウンロード完了 — 選択中のBGMをプレビュー再生
                state = modeNone;
                // Plays the track selected when the download began. The selection cannot change
                // during a download because handleInput returns early while state is modeFirst.
                if (isValidIndex(selectedIndex)) {
                    int trackId = (Integer) ((Pair) entries.get(selectedIndex)).second;
                    playTrack(trackId);
                }
                ISFramework.hideLoading();
            }
        }

        dialog.update();
        return result;
    }

    /**
     * タッチ入力を処理する。
     * 矢印でページ送り、検索窓タップでキーボード、戻る・OKボタン、アイテムタップで選択。
     */
    public void handleInput() {
        // ダウンロード中は入力無視
        if (state == modeFirst) {
            // Every touch is dropped while a download is pending.
            return;
        }

        // ダイアログ表示中はサブクラスに処理を任せる
        if (dialog.isShowing()) {
            // While the dialog is open, all input goes to the subclass and no list parts are
            // hit-tested.
            onCancel();
            return;
        }

        // タッチされたパーツを処理
        int touchCount = NativeUImanager.updateTouchParts(uiFiles[0]);
        // touchNames holds pairs of part name and event, so ti steps by 2 and only "UP" events
        // act.
        for (int ti = 0; ti < touchCount; ti += 2) {
            String partName = NativeUImanager.touchNames[ti];
            boolean isUp = NativeUImanager.touchNames[ti + 1].equals("UP");

            if (isUp) {
                if (partName.equals("left_hit")) {
                    // ページ送り 戻る
                    ISFramework.moveToPart(ti);
                    // Paging wraps around. Going back from page 0 lands on the last page and going
                    // forward from the last page returns to 0. The selection is cleared because it
                    // was tied to the old page's rows.
                    page--;
                    if (page < 0) {
                        page = getPageCount() - 1;
                    }
                    selectedIndex = -1;
                    break;
                }
                if (partName.equals("right_hit")) {
                    // ページ送り 進む
                    ISFramework.moveToPart(ti);
                    page++;
                    if (page >= getPageCount()) {
                        page = 0;
                    }
                    selectedIndex = -1;
                    break;
                }
                if (partName.equals("search_hit")) {
                    // 検索窓タップ — キーボード表示
                    ISFramework.moveToPart(ti);
                    TextInput.open(searchText, 0, 1, listLimit, -1);
                    break;
                }
                if (partName.equals("back_hit")) {
                    // 戻るボタン — 変更があれば確認ダイアログ
                    ISFramework.moveToPart(ti);
                    // Leaving with a selection whose track differs from originalId opens a
                    // confirmation dialog and sets pendingAction to actionBack. Otherwise the
                    // original track is replayed and result becomes actionBack, which update
                    // returns.
                    if (isValidIndex(selectedIndex) && ((Integer) ((Pair) entries.get(selectedIndex)).second).intValue() != originalId) {
                        String[] options = ISFramework.getStringArray("jukebox_back_check");
                        dialog.showInputsAt(options, 1);
                        state = stateDialog;
                        pendingAction = actionBack;
                    } else {
                        playTrack(originalId);
                        result = actionBack;
                    }
                    break;
                }
                if (partName.equals("search_close_pos")) {
                    // 検索クリアボタン
                    ISFramework.moveToPart(ti);
                    // Clearing an empty filter is a no-op, so the list and page are kept.
                    if (searchText.length() != 0) {
                        searchText = "";
                        searchLabel = ISFramework.getString("storage_integration_search");
                        reloadList();
                    }
                    break;
                }
                if (partName.equals("ok_hit")) {
                    // 決定ボタン — BGM選択
                    ISFramework.moveToPart(ti);
                    if (isValidIndex(selectedIndex)) {
                        onOk();
                    }
                    // OK and the checkbox use continue, so later touches in the same batch are
                    // still handled, while the other parts end the loop with break.
                    continue;
                }
                if (partName.equals("duplicate_hit")) {
                    ISFramework.moveToPart(ti);
                    // Toggling rebuilds the list, which also resets the page and selection.
                    hideDuplicates = !hideDuplicates;
                    reloadList();
                    continue;
                }
                if (partName.startsWith("item_hit_")) {
                    // リストアイテムタップ — 選択+BGM DL/再生
                    try {
                        ISFramework.moveToPart(ti);
                        // The row number comes from the part name suffix. For example, item_hit_3
                        // on page 2 gives itemIndex 2 * 10 + 3 = 23.
                        int itemDisplayIndex = Integer.parseInt(partName.replace("item_hit_", ""));
                        int itemIndex = page * pageSize + itemDisplayIndex;
                        // Tapping an empty row or the row already selected does nothing, so a
                        // selected track is not restarted.
                        if (isValidIndex(itemIndex) && itemIndex != selectedIndex) {
                            selectedIndex = itemIndex;
                            int trackId = (Integer) ((Pair) entries.get(itemIndex)).second;

                            String path = BgmPlayer.bgmPathForId(trackId);
                            // If the track file is not in local storage, it is queued for download
                            // from the server path. Playback stops, loading is shown, and the
                            // start time is recorded for update's timeout check. Otherwise the
                            // track plays at once.
                            if (!NativeUnzip.hasFile(path)) {
                                state = modeFirst;
                                String baseUrl = "http://" + FileSizeTable.buildServerBase() + FileSizeTable.buildFolder2D();
                                TaskQueue.getInstance().enqueue(baseUrl + path, path);
                                BgmPlayer.getInstance().stopPlayer();
                                ISFramework.showLoading();
                                downloadStartTime = FrameTimer.getCurrentTimeMs();
                            } else {
                                playTrack(trackId);
                            }
                        }
                        break;
                    } catch (Exception e) {
                        if (ReportConfig.getReleaseMode() == 1) {
                            ISFramework.reportError(e.toString());
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Called only when OK is tapped with a valid selection.
     */
    protected abstract void onOk();

    /**
     * ダイアログ表示中の入力処理。
     */
    protected abstract void onCancel();

    // --- 内部クラス ---
    private class TrackGroup {
        /**
         * Track IDs in index order, used by buildList to make one entry per ID.
         */
        public java.util.List ids;
        public String name;

        public TrackGroup(String name, int trackId) {
            this.name = name;
            ids = new ArrayList();
            ids.add(Integer.valueOf(trackId));
        }

        public void addId(int trackId) {
            ids.add(Integer.valueOf(trackId));
        }

        public boolean hasMultiple() {
            // Groups start with one ID and only grow, so this is true once a second ID has been
            // added.
            return ids.size() != 1;
        }
    }
}
