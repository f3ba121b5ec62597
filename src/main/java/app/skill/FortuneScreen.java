/*
 * Shows a fortune result window. init loads a layout file and works out every text position and
 * the four background strips from the rectangles of its parts. loadFortune reads a record from the
 * native connection, checks its four indices against the label tables, builds the star strings and
 * sets ready. While ready is true, draw renders the layout, stars and labels. nextFrame advances
 * the cycle counter that draw uses to sweep a highlight star across the earned stars. handleTouch
 * closes the window when the close part is pressed, and handleChoice posts chat lines and resets
 * the native fortune state.
 */
package app.skill;

import app.config.ReportConfig;
import app.ui.ChatLogView;
import app.ui.ColorPolygon;
import app.ui.GlTextRenderer;
import app.ui2.ChatSender;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class FortuneScreen {
    private static final String[] partsFiles = {"/ui/parts01.dat", "/ui/parts_icon01.dat"};
    /**
     * Four label tables indexed by the fields read in loadFortune. The drop and experience tables
     * hold three lines per level: 18 entries give levels 0 to 5, and 15 entries give levels 0 to
     * 4. The third table holds six entries picked by par and the fourth seven picked by col. Every
     * string is looked up once, when the class is initialized.
     */
    private static final String[][] fortuneLabels = {{ISFramework.getString("fortune_drop_bad1"), ISFramework.getString("fortune_drop_bad2"), ISFramework.getString("fortune_drop_bad3"), ISFramework.getString("fortune_drop_normal1"), ISFramework.getString("fortune_drop_normal2"), ISFramework.getString("fortune_drop_normal3"), ISFramework.getString("fortune_drop_lit_hap1"), ISFramework.getString("fortune_drop_lit_hap2"), ISFramework.getString("fortune_drop_lit_hap3"), ISFramework.getString("fortune_drop_hap1"), ISFramework.getString("fortune_drop_hap2"), ISFramework.getString("fortune_drop_hap3"), ISFramework.getString("fortune_drop_ver_hap1"), ISFramework.getString("fortune_drop_ver_hap2"), ISFramework.getString("fortune_drop_ver_hap3"), ISFramework.getString("fortune_drop_best1"), ISFramework.getString("fortune_drop_best2"), ISFramework.getString("fortune_drop_best3")}, {ISFramework.getString("fortune_exp_bad1"), ISFramework.getString("fortune_exp_bad2"), ISFramework.getString("fortune_exp_bad3"), ISFramework.getString("fortune_exp_normal1"), ISFramework.getString("fortune_exp_normal2"), ISFramework.getString("fortune_exp_normal3"), ISFramework.getString("fortune_exp_lit_hap1"), ISFramework.getString("fortune_exp_lit_hap2"), ISFramework.getString("fortune_exp_lit_hap3"), ISFramework.getString("fortune_exp_hap1"), ISFramework.getString("fortune_exp_hap2"), ISFramework.getString("fortune_exp_hap3"), ISFramework.getString("fortune_exp_ver_hap1"), ISFramework.getString("fortune_exp_ver_hap2"), ISFramework.getString("fortune_exp_ver_hap3")}, {ISFramework.getString("fortune_par_str"), ISFramework.getString("fortune_par_agi"), ISFramework.getString("fortune_par_vit"), ISFramework.getString("fortune_par_int"), ISFramework.getString("fortune_par_dex"), ISFramework.getString("fortune_par_crt")}, {ISFramework.getString("fortune_col_red"), ISFramework.getString("fortune_col_blu"), ISFramework.getString("fortune_col_gree"), ISFramework.getString("fortune_col_yell"), ISFramework.getString("fortune_col_white"), ISFramework.getString("fortune_col_black"), ISFramework.getString("fortune_col_pur")}};
    /**
     * stars[k] holds k+1 star characters; draw measures stars[cycle - 1] to find where the
     * highlight star goes.
     */
    private static final String[] stars = {"\u2605", "\u2605\u2605", "\u2605\u2605\u2605", "\u2605\u2605\u2605\u2605", "\u2605\u2605\u2605\u2605\u2605"};
    private ColorPolygon[] panels;
    private int[] resultPos;
    private int[] dropPos;
    private int[] expPos;
    private int[] parPos;
    private int[] colPos;
    private int[] buttonPos;
    private int textX;
    private String dropStars;
    private String expStars;
    private String parStars;
    private String colStars;
    private int resultWidth;
    private int lineHeight;
    private int halfLine;
    private int rightX;
    private int rowGap;
    private int labelOffset;
    /**
     * Set only by a loadFortune that passes its checks, and cleared by init and handleTouch. draw
     * returns at once while it is false, so it never indexes the label tables with the -1 defaults
     * below.
     */
    private boolean ready;
    private short result = -1;
    private byte luck = -1;
    private byte exp = -1;
    private byte par = -1;
    private byte col = -1;
    /**
     * cycle runs from 0 to 8 and steps once for every five frames counted in frame; see nextFrame.
     */
    private int cycle = 0;
    private int frame = 0;

    /**
     * Deletes the loaded layout on resume; ready is left as it was.
     */
    public void onResume() {
        deleteFortuneFile();
    }

    public void deleteFortuneFile() {
        NativeUImanager.deleteSsaFile("/ui/uranai.dat");
    }

    public void draw() {
        if (!ready) {
            return;
        }
        // The panels are drawn first, so the layout and all text drawn after them land on top.
        for (int i = 0; i < 4; i++) {
            panels[i].draw();
        }
        NativeUImanager.drawSsaOne("/ui/uranai.dat");
        GlTextRenderer.setupOrtho2D();
        GlTextRenderer.setFontSize(resultWidth);
        GlTextRenderer.setTextColor(-1);
        GlTextRenderer.drawText(ISFramework.getString("fortune_res"), resultPos[0], resultPos[1]);
        GlTextRenderer.setFontSize(rowGap);
        GlTextRenderer.setTextColor(-103);
        GlTextRenderer.drawText(ISFramework.getString("fortune_drop_luc"), dropPos[0], dropPos[1]);
        GlTextRenderer.setTextColor(-16777216);
        // parStars, always five stars, is drawn first as the row's outline. dropStars, luck+1
        // stars capped at five, then covers its left part in a second color, so unearned stars
        // keep the first color.
        GlTextRenderer.drawText(parStars, textX, dropPos[1]);
        GlTextRenderer.setTextColor(-154);
        GlTextRenderer.drawText(dropStars, textX, dropPos[1]);
        // Blinking star that sweeps across the earned stars
        if (cycle <= luck && cycle < 5) {
            GlTextRenderer.setTextColor(-1);
            // The highlight goes right after the first cycle stars. With cycle 2, stars[1] is two
            // stars wide, so the single star covers the third star; with cycle 0 the empty string
            // gives width 0. Cycles above luck, and cycles 5 to 8, draw nothing, which makes a
            // pause before the sweep starts again.
            int width = (int) GlTextRenderer.measureTextWidth(cycle == 0 ? "" : stars[cycle - 1]);
            GlTextRenderer.drawText(stars[0], textX + width, dropPos[1]);
        }
        GlTextRenderer.setFontSize(rowGap);
        GlTextRenderer.setTextColor(-1);
        // Each luck level owns three consecutive entries, drawn on rows 2 to 4 of the drop block;
        // luck 2 uses entries 6, 7 and 8.
        GlTextRenderer.drawText(fortuneLabels[0][luck * 3], dropPos[0] + labelOffset, dropPos[2]);
        GlTextRenderer.drawText(fortuneLabels[0][(luck * 3) + 1], dropPos[0] + labelOffset, dropPos[3]);
        GlTextRenderer.drawText(fortuneLabels[0][(luck * 3) + 2], dropPos[0] + labelOffset, dropPos[4]);
        GlTextRenderer.setFontSize(rowGap);
        GlTextRenderer.setTextColor(-103);
        GlTextRenderer.drawText(ISFramework.getString("fortune_exp_luc"), expPos[0], expPos[1]);
        GlTextRenderer.setTextColor(-16777216);
        // colStars, also always five stars, is the outline under expStars here.
        GlTextRenderer.drawText(colStars, textX, expPos[1]);
        GlTextRenderer.setTextColor(-154);
        GlTextRenderer.drawText(expStars, textX, expPos[1]);
        // Same sweep as the drop row, bounded by exp instead of luck.
        if (cycle <= exp && cycle < 5) {
            GlTextRenderer.setTextColor(-1);
            int width = (int) GlTextRenderer.measureTextWidth(cycle == 0 ? "" : stars[cycle - 1]);
            GlTextRenderer.drawText(stars[0], textX + width, expPos[1]);
        }
        GlTextRenderer.setFontSize(rowGap);
        GlTextRenderer.setTextColor(-1);
        // loadFortune has already checked that exp * 3 + 2 stays below 15.
        GlTextRenderer.drawText(fortuneLabels[1][exp * 3], expPos[0] + labelOffset, expPos[2]);
        GlTextRenderer.drawText(fortuneLabels[1][(exp * 3) + 1], expPos[0] + labelOffset, expPos[3]);
        GlTextRenderer.drawText(fortuneLabels[1][(exp * 3) + 2], expPos[0] + labelOffset, expPos[4]);
        GlTextRenderer.setFontSize(rowGap);
        GlTextRenderer.setTextColor(-103);
        GlTextRenderer.drawText(ISFramework.getString("fortune_par_luc"), parPos[0], parPos[1]);
        GlTextRenderer.setFontSize(rowGap);
        GlTextRenderer.setTextColor(-1);
        // par and col each pick one label, drawn on the second row of their block.
        GlTextRenderer.drawText(fortuneLabels[2][par], parPos[0] + labelOffset, parPos[2]);
        GlTextRenderer.setFontSize(rowGap);
        GlTextRenderer.setTextColor(-103);
        GlTextRenderer.drawText(ISFramework.getString("fortune_col_luc"), colPos[0], colPos[1]);
        GlTextRenderer.setFontSize(rowGap);
        GlTextRenderer.setTextColor(-1);
        GlTextRenderer.drawText(fortuneLabels[3][col], colPos[0] + labelOffset, colPos[2]);
        GlTextRenderer.setFontSize(lineHeight);
        GlTextRenderer.drawTextCentered(ISFramework.getString("close"), buttonPos[0], buttonPos[1]);
    }

    /**
     * Posts the chat lines for a choice, then resets the native fortune state. Choice 3 returns
     * with no messages and no reset when BattleState reports the fortune skill. Any value other
     * than 1, 2 or 3 skips the messages but still resets.
     */
    public void handleChoice(int choice) {
        if (choice == 1) {
            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("fortune_now"));
        } else if (choice == 2) {
            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("fortune_yet"));
        } else if (choice == 3) {
            if (BattleState.getInstance().hasFortuneSkill()) {
                return;
            }
            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("fortune_reset1"));
            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("fortune_reset2"));
        }
        NativeConnection.FortuneStateReset();
    }

    public void init() {
        this.resultPos = new int[4];
        this.dropPos = new int[5];
        this.expPos = new int[5];
        this.parPos = new int[3];
        this.colPos = new int[3];
        this.buttonPos = new int[4];
        this.panels = new ColorPolygon[4];
        for (int i = 0; i < 4; i++) {
            this.panels[i] = new ColorPolygon(0, 0, 0, 0);
            this.panels[i].setColors(-3355444, -3355444, -3355444, -3355444);
        }
        String dir = ReportConfig.reportDir;
        // The layout is loaded with the first parts file at scale 2.0 and the icon bitmap file is
        // added to it. Part positions are read only after the file is loaded and set to frame 1.
        NativeUImanager.loadSsaFileB(dir, "/ui/uranai.dat", partsFiles[0], 2.0f);
        NativeUImanager.AddBmpFile(dir, "/ui/uranai.dat", partsFiles[1]);
        NativeUImanager.gotoFrame("/ui/uranai.dat", 1);
        this.resultPos = NativeUImanager.getPartsPosition("/ui/uranai.dat", "text_str0");
        // resultWidth is the title part's height, [3] - [1], and draw uses it as the title font
        // size. For a part of 100, 50, 500, 80 it is 30, and the centering below moves the left
        // edge to 100 + 200 - 150 = 150.
        int w = this.resultWidth = this.resultPos[3] - this.resultPos[1];
        int[] pos = this.resultPos;
        // Center a title of about ten characters in the title part
        pos[0] = pos[0] + (((pos[2] - pos[0]) / 2) - ((w * 10) / 2));
        this.buttonPos = NativeUImanager.getPartsPosition("/ui/uranai.dat", "button_center0");
        int[] str1 = NativeUImanager.getPartsPosition("/ui/uranai.dat", "text_str1");
        // The first text block's height is split in quarters for the line spacing and the close
        // label's font size, and in sixths for the body font size and margins. A height of 120
        // gives lineHeight 30 and rowGap 20.
        int line = this.lineHeight = (str1[3] - str1[1]) / 4;
        int gap = this.rowGap = (str1[3] - str1[1]) / 6;
        // Star strings start seven line heights right of the centered title's left edge.
        this.textX = this.resultPos[0] + (line * 7);
        // Each block's label column starts two rowGaps left of the title, and its rows step down
        // by lineHeight from the part's top edge.
        this.dropPos[0] = this.resultPos[0] - (gap * 2);
        for (int row = 1; row < 5; row++) {
            this.dropPos[row] = str1[1] + ((row - 1) * this.lineHeight);
        }
        int half = this.halfLine = this.rowGap / 2;
        // rightX is passed as a width. It runs from the panel's left edge, two rowGaps left of
        // dropPos[0], to six rowGaps past textX. Example: resultPos[0] 150, rowGap 20 and
        // lineHeight 30 give textX 360 and dropPos[0] 110, so rightX is 360 + 120 - 70 = 410.
        this.rightX = this.textX + (this.rowGap * 6) - (this.dropPos[0] - (this.rowGap * 2));
        // Each panel is a strip half a rowGap tall, placed half a rowGap below its block's first
        // row. All four panels use dropPos[0] as their left base, which matches the other blocks'
        // column because each column is resultPos[0] minus two rowGaps.
        this.panels[0].setPosition(this.dropPos[0] - (this.rowGap * 2), this.dropPos[1] + half);
        this.panels[0].setSize(this.rightX, half);
        int[] str2 = NativeUImanager.getPartsPosition("/ui/uranai.dat", "text_str2");
        this.expPos[0] = this.resultPos[0] - (this.rowGap * 2);
        for (int row = 1; row < 5; row++) {
            this.expPos[row] = str2[1] + ((row - 1) * this.lineHeight);
        }
        this.panels[1].setPosition(this.dropPos[0] - (this.rowGap * 2), this.expPos[1] + half);
        this.panels[1].setSize(this.rightX, half);
        int[] str3 = NativeUImanager.getPartsPosition("/ui/uranai.dat", "text_str3");
        this.parPos[0] = this.resultPos[0] - (this.rowGap * 2);
        // The par and col blocks need only a heading row and one label row.
        for (int row = 1; row < 3; row++) {
            this.parPos[row] = str3[1] + ((row - 1) * this.lineHeight);
        }
        this.panels[2].setPosition(this.dropPos[0] - (this.rowGap * 2), this.parPos[1] + half);
        this.panels[2].setSize(this.rightX, half);
        int[] str4 = NativeUImanager.getPartsPosition("/ui/uranai.dat", "text_str4");
        this.colPos[0] = this.resultPos[0] - (this.rowGap * 2);
        for (int row = 1; row < 3; row++) {
            this.colPos[row] = str4[1] + ((row - 1) * this.lineHeight);
        }
        this.panels[3].setPosition(this.dropPos[0] - (this.rowGap * 2), this.colPos[1] + half);
        this.panels[3].setSize(this.rightX, half);
        // The layout is ready, but nothing is shown until loadFortune succeeds.
        this.ready = false;
        this.labelOffset = this.lineHeight;
    }

    public boolean handleTouch() {
        int n = NativeUImanager.updateTouchParts("/ui/uranai.dat");
        // Touch results come in pairs: part name, then event
        for (int i = 0; i < n; i += 2) {
            String id = NativeUImanager.touchNames[i];
            // Only a DOWN on the close hit part closes the window. The layout is deleted, ready is
            // cleared so draw stops touching it, and ChatSender is told the window closed. Any
            // other touch is ignored, and the method returns false.
            if (NativeUImanager.touchNames[i + 1].equals("DOWN") && id.equals("button_hit0")) {
                ISFramework.moveToPart(i);
                NativeUImanager.deleteSsaFile("/ui/uranai.dat");
                this.ready = false;
                ChatSender.onWindowClosed();
                return true;
            }
        }
        return false;
    }

    /**
     * Every fifth call advances cycle, which wraps from 8 back to 0, so one sweep lasts 45 calls:
     * up to five highlight steps, then a pause.
     */
    public void nextFrame() {
        this.frame++;
        if (this.frame >= 5) {
            this.cycle++;
            if (this.cycle > 8) {
                this.cycle = 0;
            }
            this.frame = 0;
        }
    }

    /**
     * Reads a record of one short and four bytes; a null record returns false with nothing
     * changed. If a read throws, the fields read before it keep their new values and ready is
     * unchanged.
     */
    public boolean loadFortune() throws IOException {
        byte[] data = NativeConnection.getFortuneInfo();
        if (data == null) {
            return false;
        }
        ByteArrayInputStream bis = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bis);
        this.result = NativeConnection.readShort(dis);
        this.luck = NativeConnection.readByte(dis);
        this.exp = NativeConnection.readByte(dis);
        this.par = NativeConnection.readByte(dis);
        this.col = NativeConnection.readByte(dis);
        // These bounds keep every index used by draw inside its table: luck 0 to 5, exp 0 to 4,
        // par 0 to 5, col 0 to 6.
        if (this.luck < 0 || (this.luck * 3) + 2 >= fortuneLabels[0].length
                || this.exp < 0 || (this.exp * 3) + 2 >= fortuneLabels[1].length
                || this.par < 0 || this.par >= fortuneLabels[2].length
                || this.col < 0 || this.col >= fortuneLabels[3].length) {
            this.ready = false;
            return false;
        }
        // ready is set before the result check, so a record with a nonzero result is still drawn
        // while this method returns false.
        this.ready = true;
        // luck 5 would give six stars, so the count is capped at five. exp can reach only 4, which
        // gives at most five stars with no cap.
        int count = this.luck + 1;
        if (count > 5) {
            count = 5;
        }
        this.dropStars = new String();
        for (int i = 0; i < count; i++) {
            this.dropStars += "★";
        }
        this.parStars = new String();
        for (int i = 0; i < 5; i++) {
            this.parStars += "★";
        }
        int count2 = this.exp + 1;
        this.expStars = new String();
        for (int i = 0; i < count2; i++) {
            this.expStars += "★";
        }
        this.colStars = new String();
        for (int i = 0; i < 5; i++) {
            this.colStars += "★";
        }
        return this.result == 0;
    }
}
