/*
 * Shows an in-game chat log panel: it copies the chat log or the NPC log into a private list,
 * filters it by entry type and draws the newest matching entries into 22 row slots laid out by the
 * SSA file "/ui/island_oldlog.dat". handleInput turns touches on the filter buttons into a pending
 * filter, which it applies only at the end of the pass. It turns drags on the scroll area into a
 * row offset and a scroll bar position. It also turns touches on a drawn sender name into an
 * action. rebuildMessages, refreshList and onEntryTouched must agree on the same filter mapping
 * and skip count, so that the row a touch picks is the row that was drawn. loadResources must run
 * first, because it fills the row and button positions and the row spacing that the other methods
 * read.
 */
package app.ui2;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import app.config.GameConfig;
import app.config.ReportConfig;
import app.config2.VicinageManager;
import app.island2.IslandMainScreen;
import app.ui.ChatLogView;
import app.ui.GlTextRenderer;
import app.ui.NpcLogWindow;
import app.ui.Sprite;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class IslandOldLogPanel extends Screen {
    /**
     * The first entry is the base part file passed to loadSsaFileB; every later entry is only
     * added to the same SSA file as an extra bitmap.
     */
    private static final String[] partFiles =
            {
                    "/ui/parts01.dat",
                    "/ui/parts02.dat",
                    "/ui/parts_icon01.dat",
            };

    // 日志条目位置数组：[i][0]=X, [i][1]=Y
    private int[][] rowPositions;
    // 过滤按钮位置数组：[i][0]=X, [i][1]=Y
    private int[][] filterButtonPositions;

    private int rowHeight;                  // 日志条目高度
    /**
     * The literal 22 also appears in the scroll clamps in refreshList and handleInput, so changing
     * this value alone would let those clamps disagree with the number of rows drawn.
     */
    private final int visibleRows = 22;             // 可见条目数
    private int currentFilter = 1;          // 当前过滤类型（1=ALL）
    /**
     * Set by handleInput on a filter button DOWN and copied into currentFilter at the end of that
     * same call, so a filter change takes effect once, after all touches of the pass.
     */
    private int pendingFilter = 1;          // 待应用的过滤类型
    private boolean pendingScroll;          // 是否需要刷新滚动条

    /**
     * Counts the matching entries skipped from the newest end; 0 shows the newest 22 matches.
     */
    int scrollOffset = 0;                   // 滚动偏移
    /**
     * Static, so it is shared by every instance; refreshList recounts it on each draw, and the
     * drag clamp in handleInput reads whatever the last draw left.
     */
    static int matchCount = 0;              // 匹配条目总数

    private int rowSpacing = 0;             // 日志条目行间距
    private int scrollAnchor = 0;           // 滚动区域触摸起始锚点
    /**
     * The scroll bar is placed at y = scrollTrackLength - scrollPixel, so pixel 0 puts the bar at
     * 252 and pixel 252 puts it at 0.
     */
    private int scrollPixel = 0;            // 当前滚动像素位置
    private int scrollTrackLength = 252;    // 滚动轨道长度（像素）

    // 勾选图标精灵
    static Sprite iconSprites[] = new Sprite[8];
    static int iconOffset[] = new int[2];

    /**
     * A snapshot filled by rebuildMessages, so drawing and hit testing never iterate the shared
     * log lists directly.
     */
    private final List messages;            // 当前显示的消息列表

    public IslandOldLogPanel() {
        messages = new ArrayList();
    }

    @Override
    public void onStop() {
    }

    /**
     * Returns 1 if the entry was drawn and 0 if the filter rejected it, so the caller can add the
     * result to its row index and advance only on drawn rows. Filter 9 matches every type.
     */
    private int drawEntry(ChatLogView.ChatLogEntry entry, int filter, int row) {
        if (entry.getType() != filter && filter != 9) {
            return 0;
        }
        int color = entry.getColor();
        String text = entry.getText();

        if (entry.getDisplayName() != null) {
            String name = entry.getDisplayName();
            VicinageManager manager = VicinageManager.getInstance();
            // The GM colour override applies only to types 1–5 and 12; entries of any other type
            // keep their own colour even from a GM name.
            if (manager.isGm(name)) {
                switch (entry.getType()) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 12:
                        color = -21761;
                        break;
                }
            }
        }
        GlTextRenderer.setTextColor(color);
        GlTextRenderer.drawText(text, rowPositions[row][0], rowPositions[row][1]);
        return 1;
    }

    private void drawFilterLabels() {
        GlTextRenderer.setTextColor(-8947849);
        GlTextRenderer.setTextColor(1090519039);

        // 设置按钮文字大小（按钮部件的高度）
        GlTextRenderer.setFontSize(filterButtonPositions[0][3] - filterButtonPositions[0][1]);

        // 绘制各过滤按钮标签
        GlTextRenderer.drawText("ALL", filterButtonPositions[0][0], filterButtonPositions[0][1]);
        GlTextRenderer.drawText("SAY", filterButtonPositions[1][0], filterButtonPositions[1][1]);
        GlTextRenderer.drawText("SHOUT", filterButtonPositions[2][0], filterButtonPositions[2][1]);
        GlTextRenderer.drawText("TELL", filterButtonPositions[3][0], filterButtonPositions[3][1]);
        GlTextRenderer.drawText("PARTY", filterButtonPositions[4][0], filterButtonPositions[4][1]);
        GlTextRenderer.drawText("GUILD", filterButtonPositions[5][0], filterButtonPositions[5][1]);
        GlTextRenderer.drawText("TRADE", filterButtonPositions[6][0], filterButtonPositions[6][1]);
        GlTextRenderer.drawText("NPC", filterButtonPositions[7][0], filterButtonPositions[7][1]);

        // 高亮当前活跃的过滤按钮
        GlTextRenderer.setTextColor(-1);
        // Redraws only the active label in white over the dim copy drawn above; a currentFilter
        // outside 1 and 8–14 leaves every label dim.
        switch (currentFilter) {
            case 1:
                GlTextRenderer.drawText("ALL", filterButtonPositions[0][0], filterButtonPositions[0][1]);
                break;
            case 8:
                GlTextRenderer.drawText("SAY", filterButtonPositions[1][0], filterButtonPositions[1][1]);
                break;
            case 9:
                GlTextRenderer.drawText("SHOUT", filterButtonPositions[2][0], filterButtonPositions[2][1]);
                break;
            case 10:
                GlTextRenderer.drawText("TELL", filterButtonPositions[3][0], filterButtonPositions[3][1]);
                break;
            case 11:
                GlTextRenderer.drawText("PARTY", filterButtonPositions[4][0], filterButtonPositions[4][1]);
                break;
            case 12:
                GlTextRenderer.drawText("GUILD", filterButtonPositions[5][0], filterButtonPositions[5][1]);
                break;
            case 13:
                GlTextRenderer.drawText("TRADE", filterButtonPositions[6][0], filterButtonPositions[6][1]);
                break;
            case 14:
                GlTextRenderer.drawText("NPC", filterButtonPositions[7][0], filterButtonPositions[7][1]);
                break;
        }
    }

    /**
     * Maps the button id to the entry type used for matching, the same mapping as drawLog. For
     * example, TRADE (13) gives type 12, NPC (14) gives 10000, and ALL or any unknown id gives 9,
     * the match-all value.
     */
    private int currentFilterType() {
        switch (currentFilter) {
            case 8:
                return 1;
            case 9:
                return 2;
            case 10:
                return 3;
            case 11:
                return 4;
            case 12:
                return 5;
            case 13:
                return 12;
            case 14:
                return 10000;
            default:
                return 9;
        }
    }

    /**
     * 根据触摸坐标判断是否点中某条可见日志的名字区域，并触发对应操作。
     * 传入触摸点的数组索引。
     */
    private void onEntryTouched(int touchIndex) {
        int filter = currentFilterType();
        List entries;
        // Like refreshList, this path checks groupFilterEnabled, so the row picked here matches
        // the row drawn.
        if (GameConfig.groupFilterEnabled == 1 && (filter == 5 || filter == 4)) {
            entries = ChatLogView.getInstance().collectEntries(messages, filter);
        } else {
            entries = messages;
        }
        // This walks from the newest entry backwards and skips scrollOffset matching entries, the
        // same way refreshList does, so visibleIndex lines up with the drawn rows.
        int startIndex = entries.size() - 1;
        int visibleIndex = 0;
        int skipped = 0;

        for (int i = startIndex; i >= 0 && visibleIndex < this.visibleRows; --i) {
            ChatLogView.ChatLogEntry entry = (ChatLogView.ChatLogEntry) entries.get(i);
            if (filter == entry.getType() || filter == 9) {
                if (skipped < scrollOffset) {
                    skipped++;
                    continue;
                }
                // touchPositions holds x at touchIndex and y at touchIndex + 1, measured here
                // relative to the top-left of the row slot.
                int tx = NativeUImanager.touchPositions[touchIndex] - rowPositions[visibleIndex][0];
                int ty = NativeUImanager.touchPositions[touchIndex + 1] - rowPositions[visibleIndex][1];
                // The hit box is the width of the sender name by one font height, starting at the
                // row origin; entries with no display name can never be hit.
                if (entry.getDisplayName() != null
                        && tx <= GlTextRenderer.measureTextWidth(entry.getDisplayName())
                        && tx >= 0
                        && ty <= GlTextRenderer.getFontSize()
                        && ty >= 0) {
                    ISFramework.moveToPart(touchIndex);
                    // In the field scene the entry id goes to ChatCommandSender with command type
                    // 17; otherwise it is handed to IslandMainScreen with overlay mode 6.
                    if (NativeConnection.isFieldScene()) {
                        ChatCommandSender.setTargetId(entry.getId());
                        ChatCommandSender.setCommandType(17);
                    } else {
                        IslandMainScreen.setSessionFlag(entry.getId());
                        IslandMainScreen.setOverlayMode(6);
                    }
                    // Only the first row whose name contains the touch point acts.
                    break;
                }
                visibleIndex++;
            }
        }
    }

    /**
     * Draws the base layout first so the text lands on top, then the rows, then the filter labels.
     * Any currentFilter outside the listed ids draws no rows.
     */
    public void drawLog() {
        NativeUImanager.drawSsaOne("/ui/island_oldlog.dat");
        switch (currentFilter) {
            case 1:
                refreshList(9);
                break;
            case 8:
                refreshList(1);
                break;
            case 9:
                refreshList(2);
                break;
            case 10:
                refreshList(3);
                break;
            case 11:
                refreshList(4);
                break;
            case 12:
                refreshList(5);
                break;
            case 13:
                refreshList(12);
                break;
            case 14:
                refreshList(10000);
                break;
        }
        drawFilterLabels();
    }

    /**
     * 按过滤类型刷新并绘制可见日志条目。
     */
    public void refreshList(int filter) {
        int visibleIndex = 0;
        // Row text uses the height of the first log slot measured in loadResources.
        GlTextRenderer.setFontSize(this.rowHeight);
        matchCount = 0;

        // 统计过滤后的条目总数
        List entries = messages;
        // With group filtering on, the party (4) and guild (5) views read the list returned by
        // collectEntries instead of the raw snapshot, and both the count and the draw loop below
        // use it.
        if (GameConfig.groupFilterEnabled == 1 && (filter == 4 || filter == 5)) {
            entries = ChatLogView.getInstance().collectEntries(messages, filter);
        }
        int totalEntries;
        int matchingEntries;
        // Counts every entry that would be drawn. The count is needed before drawing so the scroll
        // clamp and the empty case can be decided.
        for (totalEntries = entries.size(), matchingEntries = 0; matchingEntries < totalEntries; matchingEntries++)
            if (((ChatLogView.ChatLogEntry) entries.get(matchingEntries)).getType() == filter || filter == 9)
                this.matchCount++;

        // 防止滚动越界
        if (this.scrollOffset >= 22 && this.matchCount - this.scrollOffset < 22) {
            // Clamps only when the offset is at least 22 and fewer than 22 matches remain below
            // it. For example, matchCount 30 and offset 25 give 5 left, so the offset becomes 8,
            // the range is 8, scrollPixel is 8*252/8 = 252 and the bar moves to 0.
            this.scrollOffset = Math.max(0, this.matchCount - 22);
            int scrollRange = this.matchCount - 22;
            // A range of 0 happens when exactly 22 entries match; 1 is used in its place to avoid
            // dividing by zero, which gives pixel 0.
            if (scrollRange == 0) {
                scrollRange = 1;
            }
            scrollPixel = (scrollOffset * scrollTrackLength) / scrollRange;
            NativeUImanager.changePosition("/ui/island_oldlog.dat", "scroll_ber", 0, scrollTrackLength - scrollPixel);
        }

        // 无匹配条目时显示空文本
        if (this.matchCount == 0) {
            // With no matches, the empty text is shown only when showEmptyText is 1, and its
            // colour is reset to white afterwards.
            if (GameConfig.showEmptyText == 1) {
                GlTextRenderer.setTextColor(-6515564);
                String emptyText = ISFramework.getString("text_log_empty");
                GlTextRenderer.drawText(emptyText, rowPositions[0][0], rowPositions[0][1]);
                GlTextRenderer.setTextColor(-1);
            }
            return;
        }

        // 从最新的消息开始绘制
        int entryIndex = totalEntries - 1;
        int skipped = 0;
        while (entryIndex >= 0 && visibleIndex < visibleRows) {
            ChatLogView.ChatLogEntry entry = (ChatLogView.ChatLogEntry) entries.get(entryIndex);
            if (skipped < scrollOffset) {
                if (entry.getType() == filter || filter == 9) {
                    skipped++;
                }
            } else {
                visibleIndex += drawEntry(entry, filter, visibleIndex);
            }
            entryIndex--;
        }
    }

    /**
     * Must run before any other call. It loads the layout, reads the row and button positions and
     * resets the scroll to the newest entries.
     */
    public void loadResources() {
        String reportDir = ReportConfig.reportDir;
        int i;

        NativeUImanager.loadSsaFileB(reportDir, "/ui/island_oldlog.dat", partFiles[0], 1.0f);
        for (i = 1; i < partFiles.length; i++) {
            NativeUImanager.AddBmpFile(reportDir, "/ui/island_oldlog.dat", partFiles[i]);
        }
        NativeUImanager.gotoFrame("/ui/island_oldlog.dat", 1);

        // Holds visibleRows + 1 slots, but only the first 22 are filled from log_str0..log_str21;
        // rowPositions copies all of them.
        int[][] tempPositions = new int[visibleRows + 1][4];
        String keyName = new String();
        for (i = 0; i < visibleRows; i++) {
            keyName = "log_str" + String.valueOf(i);
            tempPositions[i] = NativeUImanager.getPartsPosition("/ui/island_oldlog.dat", keyName);
        }
        // The row height is value [3] minus value [1] of the first row's part, and refreshList
        // uses it as the font size.
        this.rowHeight = tempPositions[0][3] - tempPositions[0][1];

        for (i = 0; i < 8; i++) {
            iconSprites[i] = new Sprite();
            iconSprites[i].loadFromZip("ui.zip", "ui/icon/icon_check1.dat");
            // Each of the eight check icons is sized from the static iconOffset pair as it is at
            // load time.
            iconSprites[i].setSize(iconOffset[0], iconOffset[1]);
        }

        this.rowPositions = new int[tempPositions.length][2];
        for (i = 0; i < this.rowPositions.length; i++) {
            this.rowPositions[i][0] = tempPositions[i][0];
            this.rowPositions[i][1] = tempPositions[i][1];
        }

        NativeUImanager.gotoFrame("/ui/island_oldlog.dat", 1);

        this.filterButtonPositions = new int[8][2];
        this.filterButtonPositions[0] = NativeUImanager.getPartsPosition("/ui/island_oldlog.dat", "all_str");
        this.filterButtonPositions[1] = NativeUImanager.getPartsPosition("/ui/island_oldlog.dat", "say_str");
        this.filterButtonPositions[2] = NativeUImanager.getPartsPosition("/ui/island_oldlog.dat", "shout_str");
        this.filterButtonPositions[3] = NativeUImanager.getPartsPosition("/ui/island_oldlog.dat", "tell_str");
        this.filterButtonPositions[4] = NativeUImanager.getPartsPosition("/ui/island_oldlog.dat", "party_str");
        this.filterButtonPositions[5] = NativeUImanager.getPartsPosition("/ui/island_oldlog.dat", "guild_str");
        this.filterButtonPositions[6] = NativeUImanager.getPartsPosition("/ui/island_oldlog.dat", "trade_str");
        this.filterButtonPositions[7] = NativeUImanager.getPartsPosition("/ui/island_oldlog.dat", "npc_str");

        int firstY = NativeUImanager.getPartsPosition("/ui/island_oldlog.dat", "log_str0")[1];
        int secondY = NativeUImanager.getPartsPosition("/ui/island_oldlog.dat", "log_str1")[1];
        // The row spacing is the distance between the first two rows; the drag code in handleInput
        // divides by it, so a layout with those two rows at the same y would make that division
        // fail.
        this.rowSpacing = Math.abs(secondY - firstY);

        this.pendingScroll = false;
        for (i = 0; i < this.rowPositions.length; i++) {
            this.rowPositions[i][0] = tempPositions[i][0];
            this.rowPositions[i][1] = tempPositions[i][1];
        }

        this.scrollOffset = 0;
        this.scrollPixel = 0;
        // Scroll offset 0 and pixel 0 put the bar at the full track length, which is the position
        // for the newest entries.
        NativeUImanager.changePosition("/ui/island_oldlog.dat", "scroll_ber", 0, this.scrollTrackLength);
    }

    /**
     * 从当前源重新构建消息列表：
     * ALL/SAY/SHOUT/TELL/PARTY/GUILD/TRADE 取聊天日志，NPC 取 NPC 日志。
     */
    public void rebuildMessages() {
        // ALL through TRADE all read the chat log, and NPC reads the NPC log. Any other
        // currentFilter leaves the previous snapshot untouched.
        switch (currentFilter) {
            case 1:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                this.messages.clear();
                List lines = ChatLogView.getInstance().getLogEntries();
                // Copies under the source list's own lock so a writer that locks the same list
                // cannot change it mid-copy.
                synchronized (lines) {
                    Iterator iter = lines.iterator();
                    while (iter.hasNext()) {
                        ChatLogView.ChatLogEntry entry = (ChatLogView.ChatLogEntry) iter.next();
                        messages.add(entry);
                    }
                }
                break;
            case 14:
                this.messages.clear();
                ArrayList npcLines = NpcLogWindow.getInstance().getLines();
                synchronized (npcLines) {
                    for (Iterator npcIt = npcLines.iterator(); npcIt.hasNext(); ) {
                        ChatLogView.ChatLogEntry entry = (ChatLogView.ChatLogEntry) npcIt.next();
                        this.messages.add(entry);
                    }
                }
                break;
        }

        // Moves the scroll bar here after a drag changed the offset in handleInput, then clears
        // the flag so the move happens once.
        if (this.pendingScroll) {
            NativeUImanager.changePosition("/ui/island_oldlog.dat", "scroll_ber", 0, scrollTrackLength - scrollPixel);
            this.pendingScroll = false;
        }
    }

    /**
     * updateTouchParts returns the number of touchNames slots filled; they come in pairs of part
     * name and event, and the same index i selects the x and y in touchPositions.
     */
    public void handleInput() {
        int updated = NativeUImanager.updateTouchParts("/ui/island_oldlog.dat");

        for (int i = 0; i < updated; i += 2) {
            String partName = NativeUImanager.touchNames[i];
            if (NativeUImanager.touchNames[i + 1].equals("DOWN")) {
                if (partName.equals("all_hit")) {
                    ISFramework.moveToPart(i);
                    this.pendingFilter = 1;
                } else if (partName.equals("say_hit")) {
                    ISFramework.moveToPart(i);
                    this.pendingFilter = 8;
                } else if (partName.equals("shout_hit")) {
                    ISFramework.moveToPart(i);
                    this.pendingFilter = 9;
                } else if (partName.equals("tell_hit")) {
                    ISFramework.moveToPart(i);
                    this.pendingFilter = 10;
                } else if (partName.equals("party_hit")) {
                    ISFramework.moveToPart(i);
                    this.pendingFilter = 11;
                } else if (partName.equals("guild_hit")) {
                    ISFramework.moveToPart(i);
                    this.pendingFilter = 12;
                } else if (partName.equals("trade_hit")) {
                    ISFramework.moveToPart(i);
                    this.pendingFilter = 13;
                } else if (partName.equals("npc_hit")) {
                    ISFramework.moveToPart(i);
                    this.pendingFilter = 14;
                }

                // A DOWN on the scroll area only records the y anchor; the offset changes on the
                // following MOVE events.
                if (partName.equals("scroll_hit")) {
                    this.scrollAnchor = NativeUImanager.touchPositions[i + 1];
                }
                if (partName.equals("shout_hit")) {
                    ISFramework.moveToPart(i);
                    this.pendingFilter = 9;
                }
                // When enabled, every DOWN, on a button or not, is also tested against the sender
                // names of the drawn rows.
                if (GameConfig.logTouchEnabled == 1) {
                    onEntryTouched(i);
                }
            } else if (NativeUImanager.touchNames[i + 1].equals("MOVE")) {
                if (partName.equals("scroll_hit")) {
                    // Turns the drag into whole rows. For example, anchor 300, touch y 345 and
                    // spacing 20 give delta 45 and 2 rows, and the anchor moves to 340, so the
                    // leftover 5 pixels carry into the next MOVE.
                    int delta = this.scrollAnchor - NativeUImanager.touchPositions[i + 1];
                    delta *= -1;
                    int rows = delta / this.rowSpacing;
                    this.scrollAnchor += rows * this.rowSpacing;
                    if (rows != 0) {
                        // Clamps to [0, matchCount - 22]; with 22 or fewer matches the upper bound
                        // is zero or negative, so the offset stays 0.
                        int newOffset = Math.max(Math.min(this.scrollOffset + rows, this.matchCount - 22), 0);
                        if (this.scrollOffset != newOffset) {
                            this.scrollOffset = newOffset;
                            int scrollRange = this.matchCount - 22;
                            if (scrollRange == 0) {
                                scrollRange = 1;
                            }
                            scrollPixel = (scrollOffset * scrollTrackLength) / scrollRange;
                            pendingScroll = true;
                        }
                    }
                }
            }
        }

        // A new filter always restarts at the newest entries and puts the bar back at the top of
        // its track.
        if (this.pendingFilter != this.currentFilter) {
            this.scrollOffset = 0;
            this.scrollPixel = 0;
            NativeUImanager.changePosition("/ui/island_oldlog.dat", "scroll_ber", 0, this.scrollTrackLength);
            this.currentFilter = this.pendingFilter;
        }
    }

    // The names the guild home mini game calls the log panel by.
    public void init() {
        loadResources();
    }

    /**
     * Rebuilds the snapshot from currentFilter; calling it before draw makes the rows follow a
     * filter change made in the last handleTouch.
     */
    public void update() {
        rebuildMessages();
    }

    public void handleTouch() {
        handleInput();
    }

    public void draw() {
        drawLog();
    }

    public void release() {
        onStop();
    }
}
