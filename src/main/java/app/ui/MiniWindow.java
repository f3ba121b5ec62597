/*
 * Slide-in text panel built on the "/ui/mini_window.dat" layout. load reads the text slot
 * positions and the panel's base width; show splits text on "/" into at most eight lines and
 * starts the open animation. update runs a step machine each frame, and draw renders the panel
 * shifted by its current width plus the lines. phase is the requested step and mode is the running
 * one, with updateMode copying phase into mode when they differ. Step 2 slides open, 3 holds
 * (fading when an alpha was given), 4 slides shut and 10 hides; load must run before show so
 * baseWidth is set.
 */
package app.ui;

import com.galnenia.iruna_alpha.Native.NativeUImanager;

import app.config.FrameTimer;
import app.config.GameConfig;
import app.config.ReportConfig;
import app.field.MapManager;

public class MiniWindow {
    /**
     * Created when the class loads, so textSize is computed from the renderer's target height at
     * that moment.
     */
    static MiniWindow instance = new MiniWindow();
    private static final String[] PART_FILES = { "/ui/parts01.dat", "/ui/parts_icon01.dat" };
    /**
     * Width read from the layout's "window_size" part; the panel never gets narrower than this.
     */
    private int baseWidth;
    /**
     * Equals baseWidth unless auto width in show widened the panel for long text.
     */
    private int targetWidth;
    /**
     * Animated between 0 and targetWidth by steps 2 and 4; draw turns it into a horizontal offset.
     */
    private int currentWidth;
    private int mode;
    private int phase;
    private int animFrame;
    private int textSize;
    private String[] lines;
    /**
     * After show this holds the requested alpha times 100, and step 3 counts it down.
     */
    private int alpha;
    /**
     * True when show received an alpha other than 255; such windows fade out in step 3 and ignore
     * requestHide.
     */
    private boolean hasAlpha;
    private int[][] textPositions;
    private boolean visible;
    /**
     * Recomputed on every update call and gates both the step machine and draw.
     */
    private boolean animating;
    private int lineCount;

    public MiniWindow() {
        // The font size scales 12 by target height over 320, e.g. a 640 pixel target gives 24.
        this.textSize = (int)(GlTextRenderer.getTargetHeight() / 320.0f * 12.0f);
        this.lines = new String[8];
        this.alpha = 0;
        for (int i = 0; i < this.lines.length; ++i) {
            this.lines[i] = "";
        }
        this.hasAlpha = false;
        this.textPositions = new int[8][2];
        this.currentWidth = 0;
        this.phase = 0;
        this.mode = 0;
        this.animFrame = 0;
        this.visible = false;
        this.animating = false;
        this.lineCount = 0;
    }

    public static MiniWindow getInstance() {
        return instance;
    }

    public void unload() {
        NativeUImanager.gotoFrame("/ui/mini_window.dat", 0);
        NativeUImanager.deleteSsaFile("/ui/mini_window.dat");
    }

    public void draw() {
        // Only draws while visible and animating, and only in the open, hold and close steps.
        if (!(!this.visible || !this.animating)) {
            if (!(this.mode != 2 && this.mode != 4 && this.mode != 3)) {
                float scale = GlTextRenderer.getScreenInfo().getScale();
                // A fully open panel gets offset 0 and a closed one -targetWidth*scale, so it
                // slides in from the left; e.g. target 200, current 100 and scale 2 give -200.
                int offset = (int)((float)(this.currentWidth - this.targetWidth) * scale);
                NativeUImanager.changePosition("/ui/mini_window.dat", "mini_window", offset, 35);
                NativeUImanager.drawSsaOne("/ui/mini_window.dat");
                // The slot positions move with the panel, so the slots in use are re-read each
                // draw; unused slots keep the positions stored by load.
                for (int i = 0; i < this.lineCount && i < 8; ++i) {
                    int[] mPos = NativeUImanager.getPartsPosition("/ui/mini_window.dat", "text" + i + "_str");
                    this.textPositions[i][0] = mPos[0];
                    this.textPositions[i][1] = mPos[1];
                }
                GlTextRenderer.setTextColor(-1);
                GlTextRenderer.setFontSize(this.textSize);
                // All eight slots are drawn; slots past lineCount hold empty strings.
                for (int i = 0; i < 8; ++i) {
                    int x = this.textPositions[i][0];
                    int y = this.textPositions[i][1];
                    GlTextRenderer.drawText(this.lines[i], x, y);
                }
            }
        }
    }

    public void clearLines() {
        // Setting phase 10 makes the next animating update hide the window.
        this.phase = 10;
        for (int i = 0; i < 8; ++i) {
            this.lines[i] = "";
        }
    }

    public void load() {
        String path = ReportConfig.reportDir;

        NativeUImanager.loadSsaFileB(path, "/ui/mini_window.dat", PART_FILES[0], 2.0f);
        NativeUImanager.AddBmpFile(path, "/ui/mini_window.dat", PART_FILES[1]);
        // Frame 8 is selected while the eight "textN_str" positions are read; the layout then
        // returns to frame 0, hidden.
        NativeUImanager.gotoFrame("/ui/mini_window.dat", 8);

        for (int i = 0; i < 8; ++i) {
            int[] mPos = NativeUImanager.getPartsPosition("/ui/mini_window.dat", "text" + i + "_str");
            this.textPositions[i][0] = mPos[0];
            this.textPositions[i][1] = mPos[1];
        }
        NativeUImanager.changePosition("/ui/mini_window.dat", "mini_window", 0, 0);
        // Index 2 of the "window_size" part position is taken as the base width.
        this.baseWidth = NativeUImanager.getPartsPosition("/ui/mini_window.dat", "window_size")[2];
        this.targetWidth = this.baseWidth;
        this.visible = false;
        NativeUImanager.gotoFrame("/ui/mini_window.dat", 0);
        this.lineCount = 0;
    }

    /**
     * Entering a step resets its animation counter. Requesting close jumps to 4 here, so the
     * window slides shut.
     */
    void updateMode() {
        // mode takes the old phase before the switch. For phase 1, mode is 1 for this frame, so
        // update's switch does nothing, and phase becomes 4; the next update sees the mismatch and
        // enters 4 with animFrame 15.
        this.mode = this.phase;
        switch (this.phase) {
            case 1: {
                this.phase = 4;
                break;
            }
            case 2: {
                this.currentWidth = 0;
                this.animFrame = 0;
                break;
            }
            case 3: {
                this.animFrame = 0;
                break;
            }
            case 4: {
                this.animFrame = 15;
                break;
            }
        }
    }

    public void requestHide() {
        // Windows that are fading do not respond to a hide request; they close when their alpha
        // runs out.
        if (this.visible && !this.hasAlpha) {
            this.phase = 1;
        }
    }

    public void show(int showAlpha, String text) {
        // Every "/" starts a new line; lineCount keeps the full split count even when it exceeds
        // the eight slots, which draw caps.
        String[] lines = text.split("/");
        this.lineCount = lines.length;
        for (int i = 0; i < 8; ++i) {
            if (i < lines.length) {
                this.lines[i] = lines[i];
                continue;
            }
            this.lines[i] = "";
        }
        // With auto width on, the panel is stretched to the widest line plus one font size of
        // padding. E.g. widest 180, font 20 and base 160 give width 200 and a horizontal scale of
        // 1.25.
        if (GameConfig.autoWidthBubble == 1) {
            String[] stringLines = this.lines;
            int maxWidth = 0;
            for (String line : stringLines) {
                int length = (int)GlTextRenderer.measureTextWidth(line);
                if (length > maxWidth) {
                    maxWidth = length;
                }
            }
            int width = maxWidth + GlTextRenderer.getFontSize();
            if (width > this.baseWidth) {
                float ratio = (float)width / (float)this.baseWidth;
                NativeUImanager.changeScale("/ui/mini_window.dat", "mini_window", ratio, 1.0f);
                this.targetWidth = width;
            } else {
                this.targetWidth = this.baseWidth;
            }
        }
        // The layout frame is chosen by the number of split lines.
        NativeUImanager.gotoFrame("/ui/mini_window.dat", lines.length);
        this.alpha = showAlpha;
        if (this.alpha == 255) {
            this.hasAlpha = false;
        } else {
            this.hasAlpha = true;
        }
        // e.g. an alpha of 128 becomes 12800, and step 3 subtracts the frame delta from it each
        // update.
        this.alpha *= 100;
        this.animFrame = 0;
        this.phase = 2;
        this.visible = true;
    }

    /**
     * The window animates only while touch is true and touchRel is false. In any other call where
     * bit 0 of num was clear, a non-fading window gets a hide request before animation stops.
     */
    public void update(int num, boolean touch, boolean touchRel) {
        if (!this.visible) {
            return;
        }
        // In party-only areas the window freezes without hiding.
        if (MapManager.getInstance().isPartyOnlyArea()) {
            this.animating = false;
            return;
        }
        if ((num & 1) == 1) {
            this.animating = false;
        } else {
            this.animating = true;
        }
        if (touch && !touchRel) {
            this.animating = true;
        } else {
            if (this.animating) {
                if (!this.hasAlpha) {
                    this.requestHide();
                }
            }
            this.animating = false;
        }
        if (this.animating) {
            if (this.mode != this.phase) {
                this.updateMode();
            }
            switch (this.mode) {
                case 2: {
                    // Width grows by targetWidth/15 per frame, and the step ends one frame after
                    // reaching full width. E.g. with target 200, frame 15 gives exactly 200, which
                    // is not greater, and frame 16 gives 213, which is clamped to 200 with phase
                    // set to 3.
                    this.currentWidth = (int)((float)this.targetWidth * ((float)this.animFrame / 15.0f));
                    if ((float)this.currentWidth > (float)this.targetWidth) {
                        this.currentWidth = this.targetWidth;
                        this.phase = 3;
                    }
                    ++this.animFrame;
                    break;
                }
                case 3: {
                    // A non-fading window stays in step 3 until requestHide moves it on.
                    if (!this.hasAlpha) break;
                    this.alpha = (int)(this.alpha - FrameTimer.getFrameDelta());
                    if (this.alpha <= 0) {
                        this.alpha = 0;
                        this.phase = 4;
                        break;
                    }
                    break;
                }
                case 4: {
                    // animFrame counts down from 15; at 0 the width is forced to 0 and the next
                    // step hides the window.
                    float animRel = (float)this.animFrame / 15.0f;
                    this.currentWidth = (int)((float)this.targetWidth * animRel);
                    if (animRel <= 0.0f) {
                        this.currentWidth = 0;
                        this.phase = 10;
                    }
                    --this.animFrame;
                    break;
                }
                case 10: {
                    // Hiding also returns the layout to frame 0 so it starts from its empty frame
                    // on the next show.
                    this.visible = false;
                    NativeUImanager.gotoFrame("/ui/mini_window.dat", 0);
                    break;
                }
            }
        }
    }
}
