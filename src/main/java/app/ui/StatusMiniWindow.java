/*
 * Shows one line of text in a native mini window whose horizontal scale is stretched to fit the
 * text. load must be called first: it loads the window and its images, reads the text anchor and
 * the window width in frame 1, and then returns to frame 0. setText stores the text, works out the
 * stretch and switches to frame 1. drawAt positions, scales and draws the window, then draws the
 * text at the anchor read after the move.
 */
package app.ui;

import app.config.ReportConfig;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

public class StatusMiniWindow {
    private static final String[] partFiles = {"/ui/parts01.dat", "/ui/parts_icon01.dat"};
    private float textScale = 0.0f;
    private int[] textPosition = new int[2];
    private String text = "";
    /**
     * Font size scales with the target height, 12 at a height of 320.
     */
    private int textMargin = (int) ((GlTextRenderer.getTargetHeight() / 320.0f) * 12.0f);
    private int windowWidth = 0;

    public void drawAt(int x, int y) {
        NativeUImanager.changePosition("/ui/OnlineStatusMiniWindow.dat", "mini_window", x, y);
        // textScale stays 0 until setText runs, so a draw before that passes a horizontal scale of
        // zero.
        NativeUImanager.changeScale("/ui/OnlineStatusMiniWindow.dat", "mini_window", this.textScale, 1.0f);
        NativeUImanager.drawSsaOne("/ui/OnlineStatusMiniWindow.dat");
        // Read after the move so the text follows the window to (x, y).
        this.textPosition = NativeUImanager.getPartsPosition("/ui/OnlineStatusMiniWindow.dat", "text0_str");
        GlTextRenderer.setTextColor(-1);
        GlTextRenderer.setFontSize(this.textMargin);
        GlTextRenderer.drawText(this.text, this.textPosition[0], this.textPosition[1]);
    }

    public void load() {
        NativeUImanager.loadSsaFileB(ReportConfig.reportDir, "/ui/OnlineStatusMiniWindow.dat", partFiles[0], 1.0f);
        NativeUImanager.AddBmpFile(ReportConfig.reportDir, "/ui/OnlineStatusMiniWindow.dat", partFiles[1]);
        NativeUImanager.gotoFrame("/ui/OnlineStatusMiniWindow.dat", 1);
        this.textPosition = NativeUImanager.getPartsPosition("/ui/OnlineStatusMiniWindow.dat", "text0_str");
        // The window is moved to 0,0 before its width is read, and the third value of window_size
        // is taken as the width.
        NativeUImanager.changePosition("/ui/OnlineStatusMiniWindow.dat", "mini_window", 0, 0);
        this.windowWidth = NativeUImanager.getPartsPosition("/ui/OnlineStatusMiniWindow.dat", "window_size")[2];
        NativeUImanager.gotoFrame("/ui/OnlineStatusMiniWindow.dat", 0);
    }

    public void setText(int messageId, String text) {
        this.text = text;
        // The width is measured at the renderer's current font size, with one extra font size
        // added as margin.
        int textWidth = ((int) GlTextRenderer.measureTextWidth(text)) + GlTextRenderer.getFontSize();
        if (textWidth > this.windowWidth) {
            // For example, text 300 wide in a 200-wide window gives a scale of 1.5; text that fits
            // keeps a scale of 1.0.
            this.textScale = (float) textWidth / this.windowWidth;
        } else {
            this.textScale = 1.0f;
        }
        NativeUImanager.gotoFrame("/ui/OnlineStatusMiniWindow.dat", 1);
    }
}
