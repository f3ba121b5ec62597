/*
 * NPC dialogue box plus a history of recent lines held at no more than 100 entries. addLine opens
 * the box from idle, appends to the current page and records the text through addHistory. draw
 * renders the layout, the latest page of up to linesPerPage lines and a "next" prompt.
 * checkHitTest and requestAdvance turn taps into a pending action that callers read once through
 * takePendingAction. getLines returns the history with long entries split to fit textWidth. load
 * must run first, since it sets ssaFile, the part positions, textWidth and charsPerLine.
 */
package app.ui;

import android.util.Log;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.List;

import app.config.FrameTimer;
import app.config.GameConfig;
import app.config.ReportConfig;
import app.scene.GameScene;
import app.ui.ChatLogView.ChatLogEntry;
import app.ui2.FriendSettings;

public class NpcLogWindow {
    static NpcLogWindow instance = new NpcLogWindow();
    private static final String[] PART_FILES = { "/ui/parts01.dat", "/ui/parts_icon01.dat", };
    /**
     * Set in load from the screen width; draw passes it as the font size and getLines uses it as a
     * per-character width.
     */
    private static int charsPerLine = 0;
    /**
     * Number of log lines that make up one page in draw.
     */
    private static int linesPerPage = 3;
    /**
     * Layout frame indices; showFrame refuses any index at or above frameLimit, so framePast is
     * only reached by load's direct gotoFrame.
     */
    public static int frameDefault = 0;
    public static int frameActive = 1;
    public static int frameLog = 2;
    public static int frameScroll = 3;
    public static int frameEnd = 4;
    public static int frameLimit = 5;
    public static int framePast = 6;
    private final int timeout = 300;
    /**
     * The layout frame last selected, kept so showFrame can skip redundant gotoFrame calls.
     */
    private int frame;
    private int savedFrame;
    /**
     * 0 is idle and hidden, 1 is set by addLine, 2 by beginHold or beginRelease, 3 by openLog, 4
     * when a hold or release starts from idle, and 5 by close.
     */
    private int state;
    private int savedState;
    /**
     * 1 after beginHold or close, 0 after openLog or beginRelease. While it is 0, checkHitTest
     * also accepts taps on the log area.
     */
    private int touchHeld;
    /**
     * Set to 1 by a tap or requestAdvance; cleared by takePendingAction and by addLine when it
     * opens the box.
     */
    private int pendingAction;
    /**
     * Set to 300 on each advance and counted down by the frame delta in draw. While it is positive
     * and the icon layer is shown, taps and advances are ignored.
     */
    private int hideTimer;
    /**
     * Pixel width that history entries are wrapped to.
     */
    private int textWidth;
    /**
     * Rows 0 to 4 hold the log1 to log5 text positions, and row 5 holds the "next" prompt
     * position.
     */
    private int[][] partPositions;
    /**
     * History entries, oldest first; the oldest is dropped once the list reaches 100.
     */
    private List recentLines;
    /**
     * Lines of the current dialogue, cleared whenever addLine opens the box from idle.
     */
    private List logLines;
    String ssaFile = null;

    private NpcLogWindow() {
        partPositions = new int[6][2];
        this.recentLines = new ArrayList();
        this.logLines = new ArrayList();
    }

    public static NpcLogWindow getInstance() {
        return instance;
    }

    /**
     * Walks each history entry character by character, adding up measured widths. On overflow it
     * splits the entry in two, either at the last space (which is dropped) or just before the
     * overflowing character. The remainder is inserted after it, so the loop visits it next and
     * splits it again if needed. It runs only when textScale is non-zero, and it edits the list in
     * place.
     */
    private ArrayList wrapByCharacter() {
        if (GameConfig.textScale != 0) {
            for (int i = 0; i < this.recentLines.size(); i++) {
                String txt = ((ChatLogEntry)this.recentLines.get(i)).getText();
                if (GlTextRenderer.measureTextWidth(txt) > this.textWidth) {
                    BreakIterator boundary = BreakIterator.getCharacterInstance();
                    boundary.setText(txt);
                    int start = 0;
                    int end;
                    float width = 0.0f;
                    int lastSpace = -1;
                    while (boundary.next() != -1) {
                        end = boundary.current();
                        String ch = txt.substring(start, end);
                        if (ch.equals(" ")) {
                            lastSpace = end;
                        }
                        width += GlTextRenderer.measureTextWidth(ch);
                        if (width > this.textWidth) {
                            // split at the last space, or before the character that overflows
                            int skip = 0;
                            if (lastSpace > 0) {
                                start = lastSpace;
                                skip = 1;
                            }
                            // E.g. with textWidth 100 and 10 pixel characters, "aaaa bbbbbbbbbb"
                            // overflows on its eleventh character after a space ended at 5, giving
                            // "aaaa" and "bbbbbbbbbb". Without a space, the first ten characters
                            // become line1 and the rest line2.
                            String line1 = txt.substring(0, start - skip);
                            String line2 = txt.substring(start, txt.length());
                            ChatLogEntry msg1 = new ChatLogEntry(10000, 0, line1, null);
                            ChatLogEntry msg2 = new ChatLogEntry(10000, 0, line2, null);
                            this.recentLines.set(i, msg1);
                            this.recentLines.add(i + 1, msg2);
                            // The split adds an entry, so the oldest is dropped to keep the cap.
                            if (this.recentLines.size() >= 100) {
                                this.recentLines.remove(0);
                            }
                            break;
                        }
                        start = boundary.current();
                    }
                }
            }
        }
        return (ArrayList)this.recentLines;
    }

    public void reset() {
        // Unloads the layout and then returns to idle with the default frame requested.
        this.unloadSsa();
        this.resetState();
    }

    public void unloadSsa() {
        if (this.ssaFile != null) {
            NativeUImanager.deleteSsaFile(this.ssaFile);
        }
    }

    public void draw(boolean force) {
        // The tap cooldown only runs down while draw is being called, even when nothing is drawn.
        if (this.hideTimer > 0) {
            this.hideTimer -= (int)FrameTimer.getFrameDelta();
        }
        // In idle nothing is drawn unless the caller forces it.
        if (!(force || this.state != 0)) {
            return;
        }
        NativeUImanager.drawSsaOne(this.ssaFile);
        GlTextRenderer.setFontSize(charsPerLine);
        GlTextRenderer.setTextColor(-1);
        // Frames 1 and 3 show the prompt above the lines, while frame 4 shows only the prompt.
        if (this.frame == frameActive || this.frame == frameScroll) {
            GlTextRenderer.drawText(ISFramework.getString("next"), this.partPositions[5][0], this.partPositions[5][1]);
        } else if (this.frame == frameEnd) {
            GlTextRenderer.drawText(ISFramework.getString("next"), this.partPositions[5][0], this.partPositions[5][1]);
            return;
        }
        // State 4 draws no log lines.
        if (this.state != 4) {
            if (GameConfig.reverseLogOrder == 1) {
                int l = this.logLines.size() % linesPerPage;
                if (l != 0) {
                    int start = Math.max(0, this.logLines.size() - linesPerPage + (linesPerPage - l));
                    int y = 0;
                    for (int i = start; i < this.logLines.size(); i++) {
                        String txt = ((ChatLogEntry)this.logLines.get(i)).getText();
                        GlTextRenderer.drawText(txt, this.partPositions[y][0], this.partPositions[y][1]);
                        ++y;
                    }
                } else {
                    int start = Math.max(0, this.logLines.size() - linesPerPage);
                    int y = 0;
                    for (int i = start; i < this.logLines.size(); i++) {
                        String txt = ((ChatLogEntry)this.logLines.get(i)).getText();
                        GlTextRenderer.drawText(txt, this.partPositions[y][0], this.partPositions[y][1]);
                        ++y;
                    }
                }
            } else {
                int start = Math.max(0, this.logLines.size() - linesPerPage);
                int y = 0;
                for (int i = start; i < this.logLines.size(); i++) {
                    String txt = ((ChatLogEntry)this.logLines.get(i)).getText();
                    GlTextRenderer.drawText(txt, this.partPositions[y][0], this.partPositions[y][1]);
                    ++y;
                }
            }
        }
    }

    public void load() {
        int i;
        this.ssaFile = "/ui/npc_log_en.dat";
        // The first part file loads the layout; each further part file is added to it as a bitmap.
        NativeUImanager.loadSsaFileB(ReportConfig.reportDir, this.ssaFile, PART_FILES[0], 0.0f);
        for (i = 1; i < PART_FILES.length; ++i) {
            NativeUImanager.AddBmpFile(ReportConfig.reportDir, this.ssaFile, PART_FILES[i]);
        }
        NativeUImanager.gotoFrame(this.ssaFile, frameDefault);
        int[][] defaultPositions = new int[8][4];
        defaultPositions[0] = NativeUImanager.getPartsPosition(this.ssaFile, "log1_str");
        defaultPositions[1] = NativeUImanager.getPartsPosition(this.ssaFile, "log2_str");
        defaultPositions[2] = NativeUImanager.getPartsPosition(this.ssaFile, "log3_str");
        defaultPositions[3] = NativeUImanager.getPartsPosition(this.ssaFile, "log4_str");
        defaultPositions[4] = NativeUImanager.getPartsPosition(this.ssaFile, "log5_str");
        NativeUImanager.gotoFrame(this.ssaFile, frameActive);
        // The prompt's position is read while the active frame is selected, unlike the five log
        // positions read at the default frame.
        defaultPositions[5] = NativeUImanager.getPartsPosition(this.ssaFile, "next_str");
        // Only x and y are kept from each part position; the width columns are used below.
        for (i = 0; i < this.partPositions.length; ++i) {
            this.partPositions[i][0] = defaultPositions[i][0];
            this.partPositions[i][1] = defaultPositions[i][1];
        }
        // With the past log enabled the wrap width is the "past_log_str" part's width. Otherwise
        // it is the first log line's width minus an eighth of the screen, e.g. 600 - 960/8 = 480.
        if (GameConfig.pastLogEnabled == 1) {
            NativeUImanager.gotoFrame(this.ssaFile, framePast);
            int[] mPos = NativeUImanager.getPartsPosition(this.ssaFile, "past_log_str");
            this.textWidth = mPos[2] - mPos[0];
        } else {
            int mWidth = defaultPositions[0][2] - defaultPositions[0][0];
            this.textWidth = mWidth - GlTextRenderer.getScreenWidth() / 8;
        }
        // Assigning frame here keeps showFrame's record in step with the layout.
        NativeUImanager.gotoFrame(this.ssaFile, (this.frame = frameDefault));
        // E.g. a 1920 pixel screen gives 48, which is above 40. That is capped to 40 when
        // fixedLogSize is on, or when the extended flag is on and setting 56 is 0 (&& binds before
        // ||); otherwise it becomes 1920/45 = 42.
        charsPerLine = GlTextRenderer.getScreenWidth() / 40;
        Log.d("myLog", "scriptlog size " + charsPerLine);
        if (charsPerLine > 40) {
            if (GameConfig.fixedLogSize == 1 || GameConfig.extendedLogFlag == 1 && FriendSettings.getInstance().getSetting(FriendSettings.settingKeys[56]) == 0) {
                charsPerLine = 40;
            } else {
                charsPerLine = GlTextRenderer.getScreenWidth() / 45;
            }
        }
        // Starts idle, with no pending action, no touch hold and no cooldown.
        this.state = 0;
        this.pendingAction = 0;
        this.touchHeld = 0;
        this.hideTimer = 0;
    }

    /**
     * States 2, 3 and 4 are those in which an advance is accepted.
     */
    public boolean isBusy() {
        return this.state == 2 || this.state == 3 || this.state == 4;
    }

    /**
     * Has the same effect as a tap in checkHitTest but works only in busy states; in state 4 it
     * also drops back to idle.
     */
    public void requestAdvance() {
        if ((this.hideTimer > 0) && GameScene.showIconLayer) {
            return;
        }
        if (this.isBusy()) {
            this.pendingAction = 1;
            this.hideTimer = 300;
            if (this.state == 4) {
                this.state = 0;
            }
        }
    }

    public void addLine(int kind, int option, String text) {
        ChatLogEntry item;
        // The first line after idle starts a new page, discarding the previous dialogue and any
        // unread advance.
        if (this.state == 0) {
            this.logLines.clear();
            this.pendingAction = 0;
            this.state = 1;
            this.showFrame(frameDefault);
        }
        item = new ChatLogEntry(kind, 0, text, null);
        this.logLines.add(item);
        // Every line also goes to the history, subject to addHistory's filters.
        this.addHistory(text);
    }

    public void addHistory(String txt) {
        // Empty text and a lone half-width or full-width space are not recorded.
        if (txt.length() == 0 || txt.equals("\u3000") || txt.equals(" "))
        {
            return;
        }

        // Text equal to any of the last three entries is skipped.
        for (int i = 0; i < 3 && this.recentLines.size() > i; i++) {
            String c = ((ChatLogEntry)this.recentLines.get(this.recentLines.size() - 1 - i)).getText();
            if (c.equals(txt)) {
                return;
            }
        }
        if (this.recentLines.size() > 0) {
            int last = this.recentLines.size() - 1;
            // Text that extends the last entry replaces it, e.g. "Hel" followed by "Hello" leaves
            // only "Hello".
            if (((ChatLogEntry)this.recentLines.get(last)).getText().length() != 0 && txt.startsWith(((ChatLogEntry)this.recentLines.get(last)).getText()))
            {
                ChatLogEntry msg2 = new ChatLogEntry(10000, 0, txt, null);
                this.recentLines.remove(last);
                this.recentLines.add(last, msg2);
                return;
            }
        }
        // Dropping the oldest before adding keeps the list at no more than 100 entries.
        if (this.recentLines.size() >= 100) {
            this.recentLines.remove(0);
        }
        ChatLogEntry msg = new ChatLogEntry(10000, 0, txt, null);
        this.recentLines.add(msg);
    }

    public void showFrame(int index) {
        // Indices of frameLimit or above, such as framePast, are ignored.
        if (this.frame != index && index < frameLimit) {
            this.frame = index;
            NativeUImanager.gotoFrame(this.ssaFile, this.frame);
        }
    }

    public void resetState() {
        this.state = 0;
        this.showFrame(frameDefault);
    }

    /**
     * With the past log enabled, entries are wrapped by measured width. Otherwise, when textScale
     * is non-zero, they are split by an estimated character count, limit = textWidth /
     * (charsPerLine * textScale). E.g. 480 / (24 * 1.0) gives 20 characters.
     */
    public ArrayList getLines() {
        if (GameConfig.pastLogEnabled == 1) {
            return this.wrapByCharacter();
        }
        if (GameConfig.textScale != 0) {
            for (int i = 0; i < this.recentLines.size(); i++) {
                String txt = ((ChatLogEntry)this.recentLines.get(i)).getText();
                int limit = (int)(this.textWidth / ((float)charsPerLine * GameConfig.textScale));
                if (txt.length() > limit) {
                    // The last piece of the cut is always dropped, even when it is a whole word.
                    // E.g. "the quick brown fox jumps" cut at 20 gives "the quick brown fox ", so
                    // res1 is "the quick brown " and res2 is "fox jumps".
                    String line = txt.substring(0, limit);
                    String[] words = line.split(" ");
                    String res1 = "";
                    for (int j = 0; j < words.length - 1; j++) {
                        res1 += words[j] + " ";
                    }
                    // A cut with no space in it is kept whole, giving a hard split at limit
                    // characters.
                    if (res1.length() == 0) {
                        res1 = line;
                    }
                    // Only the leading res1 is removed, leaving the rest of the line.
                    String res2 = txt.substring(res1.length());
                    ChatLogEntry msg1 = new ChatLogEntry(10000, 0, res1, null);
                    ChatLogEntry msg2 = new ChatLogEntry(10000, 0, res2, null);
                    this.recentLines.set(i, msg1);
                    // The remainder is inserted right after and visited next, so it is split again
                    // if still too long; because the list is edited in place, later calls see
                    // entries already split.
                    this.recentLines.add(i + 1, msg2);
                    if (this.recentLines.size() >= 100) {
                        this.recentLines.remove(0);
                    }
                }
            }
        }
        return (ArrayList)this.recentLines;
    }

    public int takePendingAction() {
        // Read-and-clear, so each tap or advance is handled once.
        int action = this.pendingAction;
        this.pendingAction = 0;
        return action;
    }

    public boolean isVisible() {
        return this.state != 0;
    }

    public void checkHitTest() {
        if ((hideTimer > 0) && GameScene.showIconLayer) {
            return;
        }
        if (this.state != 0) {
            // touchNames holds name and status pairs for count entries; only "DOWN" events are
            // acted on.
            int count = NativeUImanager.updateTouchParts(this.ssaFile);
            for (int i = 0; i < count; i += 2) {
                String name = NativeUImanager.touchNames[i];
                String status = NativeUImanager.touchNames[i + 1];
                if (!status.equals("DOWN")) continue;
                // Without a hold and outside state 1, a tap on "log_area_hit" or "hittest 1"
                // advances. In all other cases only "hittest 1" does.
                if (this.touchHeld == 0 && this.state != 1) {
                    if (!name.equals("log_area_hit") && !name.equals("hittest 1")) continue;
                    // Each accepted tap sets the pending action and the 300 cooldown, and a window
                    // in state 4 returns to idle.
                    ISFramework.moveToPart(i);
                    this.pendingAction = 1;
                    this.hideTimer = 300;
                    if (this.state == 4) {
                        this.state = 0;
                    }
                    continue;
                }
                if (!name.equals("hittest 1")) continue;
                ISFramework.moveToPart(i);
                this.pendingAction = 1;
                this.hideTimer = 300;
                if (this.state != 4) continue;
                this.state = 0;
            }
        }
    }

    public void openLog() {
        // Repeated calls while already in state 3 do nothing.
        if (this.state == 3) {
            return;
        }
        this.state = 3;
        this.showFrame(frameActive);
        this.touchHeld = 0;
    }

    public void beginHold() {
        // From idle this enters state 4 with the end frame. From states 1, 3 and 5 it enters state
        // 2 with the active frame. The previous state and frame are saved first.
        if (this.state == 0) {
            this.savedState = this.state;
            this.savedFrame = this.frame;
            this.state = 4;
            this.showFrame(frameEnd);
        } else if (this.state != 2 && this.state != 4) {
            this.savedState = this.state;
            this.savedFrame = this.frame;
            this.state = 2;
            this.showFrame(frameActive);
        }
        this.touchHeld = 1;
    }

    public void beginRelease() {
        if (this.state == 0) {
            this.state = 4;
            this.showFrame(frameEnd);
        } else if (this.state != 2) {
            this.state = 2;
            this.showFrame(frameActive);
        }
        this.touchHeld = 0;
    }

    public void close() {
        // State 5 counts as visible but not busy, so draw keeps rendering while advances are
        // refused.
        if (this.state == 5) {
            return;
        }
        this.state = 5;
        this.showFrame(frameDefault);
        this.touchHeld = 1;
    }
}
