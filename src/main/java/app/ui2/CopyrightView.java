/*
 * Shows a scrollable license screen built on a native UI frame file. load() loads the frame and
 * its part bitmaps, takes the font size and text origin from named parts, word-wraps every license
 * entry into the lines list and sets up the ScrollPanel. draw() then renders only the window of
 * wrapped lines at the current scroll position, clipped to the scroll viewport. update() passes
 * touches to the scroll panel and handles the back button, and onStop() deletes the frame file.
 * load() must run before draw() or update(), because lines and lineHeight are set there.
 */
package app.ui2;

import app.config.ReportConfig;
import app.ui.GlTextRenderer;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import java.util.ArrayList;

public class CopyrightView extends BaseView {
    /**
     * Each entry is one paragraph that load() wraps into display lines, and the empty entries
     * become blank lines.
     */
    private static String[] licenseLines = new String[]{"Copyright", "", "--------- Snappy  ---------", "", "Copyright 2011, Google Inc.", "All rights reserved.", "Redistribution and use in source and binary forms, with or without modification, are permitted provided that the following conditions are met:", "* Redistributions of source code must retain the above copyright notice, this list of conditions and the following disclaimer.", "* Redistributions in binary form must reproduce the above copyright notice, this list of conditions and the following disclaimer in the documentation and/or other materials provided with the distribution.", "* Neither the name of Google Inc. nor the names of its contributors may be used to endorse or promote products derived from this software without specific prior written permission.", "THIS SOFTWARE IS PROVIDED BY THE COPYRIGHT HOLDERS AND CONTRIBUTORS \"AS IS\" AND ANY EXPRESS OR IMPLIED WARRANTIES, INCLUDING, BUT NOT LIMITED TO, THE IMPLIED WARRANTIES OF MERCHANTABILITY AND FITNESS FOR A PARTICULAR PURPOSE ARE DISCLAIMED.", " IN NO EVENT SHALL THE COPYRIGHT OWNER OR CONTRIBUTORS BE LIABLE FOR ANY DIRECT, INDIRECT, INCIDENTAL, SPECIAL, EXEMPLARY, OR CONSEQUENTIAL DAMAGES (INCLUDING, BUT NOT LIMITED TO, PROCUREMENT OF SUBSTITUTE GOODS OR SERVICES; LOSS OF USE, DATA, OR PROFITS; OR BUSINESS INTERRUPTION) HOWEVER CAUSED AND ON ANY THEORY OF LIABILITY, WHETHER IN CONTRACT, STRICT LIABILITY, OR TORT (INCLUDING NEGLIGENCE OR OTHERWISE) ARISING IN ANY WAY OUT OF THE USE OF THIS SOFTWARE, EVEN IF ADVISED OF THE POSSIBILITY OF SUCH DAMAGE.", "", ""};
    private static final String[] copyrightFrame = new String[]{"/ui/copyright.dat"};
    private static final String[] partFiles = new String[]{"/ui/parts01.dat", "/ui/parts_icon01.dat"};
    /**
     * Set in load() to 80% of the text_str part height and reused as the font size in draw(), so
     * wrapped widths and drawn text match.
     */
    private int lineHeight;
    private ScrollPanel scroll = new ScrollPanel();
    private int[] textOffset = new int[2];
    private ArrayList lines = new ArrayList();

    @Override
    public void onStop() {
        NativeUImanager.deleteSsaFile(copyrightFrame[0]);
    }

    public void draw() {
        NativeUImanager.gotoFrame(copyrightFrame[0], 1);
        NativeUImanager.drawSsaOne(copyrightFrame[0]);
        GlTextRenderer.setFontSize(this.lineHeight);
        GlTextRenderer.setTextColor(-1);
        // Parts are read as left, top, right, bottom, which is how load() gets widths and heights
        // from them.
        int[] parray = NativeUImanager.getPartsPosition(copyrightFrame[0], "back_button_center");
        GlTextRenderer.drawTextCentered(ISFramework.getString("copyright_close"), parray[0], parray[1]);
        int[] viewBounds = this.scroll.getViewBounds();
        int y = this.scroll.getItemSize();
        int m = this.lines.size();
        int k = this.scroll.getScrollOffset();
        int lIndex = this.scroll.getScrollIndex();
        // at most 11 lines are visible at once
        int idxEnd = Math.min(lIndex + 11, m);
        GlTextRenderer.setupViewportRect(viewBounds);
        for (; lIndex < idxEnd; lIndex++) {
            String text = (String) this.lines.get(lIndex);
            // Each line sits one item size below the previous one, shifted up by the scroll
            // offset; with item size 20, offset 35 and index 3, y is textOffset[1] + 25.
            GlTextRenderer.drawText(text, this.textOffset[0], (this.textOffset[1] - k) + (y * lIndex));
        }
        GlTextRenderer.refreshLayout();
        GlTextRenderer.setTextColor(-1);
    }

    public void load() {
        String dir = ReportConfig.reportDir;
        NativeUImanager.loadSsaFileB(dir, copyrightFrame[0], partFiles[0], 2.0f);
        for (int i = 1; i < partFiles.length; i++) {
            NativeUImanager.AddBmpFile(dir, copyrightFrame[0], partFiles[i]);
        }
        NativeUImanager.gotoFrame(copyrightFrame[0], 1);
        int[] parray = NativeUImanager.getPartsPosition(copyrightFrame[0], "text_str");
        // For a text_str part with top 100 and bottom 150, the height is 50 and lineHeight becomes
        // 40.
        this.lineHeight = (int) ((parray[3] - parray[1]) * 0.8f);
        // The font size has to be set before the wrap loop below, because measureTextWidth depends
        // on it.
        GlTextRenderer.setFontSize(this.lineHeight);
        int lineWidth = parray[2] - parray[0];
        int[] singleSize = NativeUImanager.getPartsPosition(copyrightFrame[0], "scroll_singlesize");
        // The origin is kept relative to the scroll_singlesize part, so draw() only adds the
        // scroll and per-item offsets.
        this.textOffset[0] = parray[0] - singleSize[0];
        this.textOffset[1] = parray[1] - singleSize[1];
        this.lines.clear();
        // word-wrap every license line to the width of the text area
        for (int i = 0; i < licenseLines.length; i++) {
            int len = licenseLines[i].length();
            int length = 0;
            String buf = "";
            for (int j = 0; j < len; j++) {
                String word = new String();
                // Collects characters up to and including the next space, then stops with j on
                // that space so that the outer j++ steps past it.
                for (; j < len; j++) {
                    char c = licenseLines[i].charAt(j);
                    word = word + c;
                    if (c == ' ') {
                        break;
                    }
                }
                float wordWidth = GlTextRenderer.measureTextWidth(word);
                // When the next word would pass the line width, the current buffer becomes a line
                // and the word starts a new one.
                if (length + wordWidth > lineWidth) {
                    this.lines.add(buf);
                    length = 0;
                    buf = "";
                }
                buf = buf + word;
                // The running width is truncated to int after every word.
                length = (int) (length + wordWidth);
            }
            // The remainder is always added, so an empty entry still produces exactly one blank
            // line.
            this.lines.add(buf);
        }
        this.scroll.setParts(copyrightFrame[0], "scroll_hit", "scroll_viewport", "scroll_singlesize", "scroll_bar", "scroll_bar_holder", "scroll_bar_hit");
        this.scroll.setup(10, ScrollPanel.TouchMode.TOUCH_UP);
    }

    /**
     * Tells the scroll panel how many wrapped lines there are, so it has to be called after load()
     * has filled lines.
     */
    public void updateScrollRange() {
        this.scroll.onItemCountChanged(this.lines.size());
    }

    public void update() {
        this.scroll.handleTouchFull(this.lines.size());
        this.scroll.isChanged();
        int length = NativeUImanager.updateTouchParts(copyrightFrame[0]);
        // touchNames holds name and event pairs, which is why the loop steps by 2.
        for (int i = 0; i < length; i += 2) {
            String string = NativeUImanager.touchNames[i];
            if (NativeUImanager.touchNames[i + 1].equals("UP") && string.equals("back_button_hit")) {
                ISFramework.moveToPart(0);
                ChatCommandSender.sendCommand(5);
            }
        }
    }
}
