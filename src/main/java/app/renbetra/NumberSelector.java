/*
 * Lets the player pick a count between 0 and a maximum of at most 127 on an SSA-based panel.
 * setMax loads the UI file and must run before draw or handleInput. handleInput applies touch
 * presses; update folds in text typed on the system keyboard and returns the current result.
 * dispose deletes the UI file. The result stays -1 until enter or cancel is pressed, or until
 * setMax receives a maximum of 0 or less.
 */
package app.renbetra;

import app.config.ReportConfig;
import app.input.TextInput;
import app.ui.ColorPolygon;
import app.ui.GlTextRenderer;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

/**
 * 数字输入选择器：通过加减、最大/最小按钮或系统键盘在 [0, max] 范围内选择一个整数，
 * 点击“确定”或“取消”后结果可用（取消时结果为 0）。
 */
public class NumberSelector {
    private static final String[] SELECT_FILE = {"/ui/selectct.dat"};
    private static final String[] PART_FILES = {"/ui/parts01.dat", "/ui/parts_icon01.dat"};
    // 最大值
    private int max = 0;
    // 当前显示值
    private int value = 0;
    // 输入状态 0=常规,1=系统键盘输入
    private int state = 0;
    // 是否已确定
    private boolean confirmed = false;

    public void dispose() {
        NativeUImanager.deleteSsaFile(SELECT_FILE[0]);
    }

    public void draw() {
        NativeUImanager.drawSsaOne(SELECT_FILE[0]);

        // Part positions come back as left, top, right, bottom, so width and height are the
        // differences of opposite corners.
        int[] maxPos = NativeUImanager.getPartsPositionCached(SELECT_FILE[0], "max_button_hit");
        int[] minPos = NativeUImanager.getPartsPosition(SELECT_FILE[0], "min_button_hit");

        ColorPolygon border = new ColorPolygon(maxPos[0], maxPos[1], maxPos[2] - maxPos[0], maxPos[3] - maxPos[1]);
        border.setColors(-1, -1, -1, -1);
        // 外框
        border.draw();
        border.setPosition(minPos[0], minPos[1]);
        border.draw();

        // 内框（留白效果）
        border.setColors(-16777216, -16777216, -16777216, -16777216);
        // The fill is 4 pixels smaller and shifted by 2, leaving a 2-pixel band of the first color
        // around each button. The min button reuses the max button's size.
        border.setSize(maxPos[2] - maxPos[0] - 4, maxPos[3] - maxPos[1] - 4);
        border.setPosition(maxPos[0] + 2, maxPos[1] + 2);
        border.draw();
        border.setPosition(minPos[0] + 2, minPos[1] + 2);
        border.draw();

        // 数值文本
        GlTextRenderer.setTextColor(-1);
        GlTextRenderer.drawTextRightAtPart("" + this.value, SELECT_FILE[0], "input_number_str");
        GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("selectct_max"), SELECT_FILE[0],
                "max_button_center");
        GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("selectct_min"), SELECT_FILE[0],
                "min_button_center");
        GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("selectct_enter"), SELECT_FILE[0],
                "enter_button_center");
        GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("selectct_cancel"), SELECT_FILE[0],
                "cancel_button_center");
    }

    /**
     * -1 means the selector is still open. After cancel this is 0, and after enter it is the
     * chosen value.
     */
    public int getResult() {
        return this.confirmed ? this.value : -1;
    }

    public void setMax(int newMax) {
        String basePath = ReportConfig.reportDir;
        NativeUImanager.loadSsaFileB(basePath, SELECT_FILE[0], PART_FILES[0], 1.0f);
        NativeUImanager.AddBmpFile(basePath, SELECT_FILE[0], PART_FILES[1]);
        NativeUImanager.gotoFrame(SELECT_FILE[0], 1);
        // Values above 127 are clamped, so setMax(300) allows 0–127.
        if (newMax > 127) {
            this.max = 127;
        } else if (newMax <= 0) {
            this.max = 0;
            // max<=0 时直接视为已确定
            this.confirmed = true;
        } else {
            this.max = newMax;
        }
    }

    /**
     * While the keyboard is open, only its finish is checked. Non-digits are stripped before
     * parsing, so "1a2" gives 12, and the value is then clamped to max. Empty text, or a number
     * too large for int, throws, and the catch sets the value to 0. Either way state returns to 0,
     * so touches work again.
     */
    public int update() {
        if (this.state != 0) {
            // 系统键盘输入完成检查
            if (TextInput.isFinished()) {
                try {
                    if (this.state == 1) { // 数字输入模式
                        String text = TextInput.getText().replaceAll("[^0-9]", "");
                        this.value = Integer.parseInt(text);
                        if (this.value > this.max) this.value = this.max;
                        if (this.value < 0) this.value = 0;
                    }
                } catch (Exception e) {
                    this.value = 0;
                }
                this.state = 0;
            }
        }
        return getResult();
    }

    public void handleInput() {
        int count = NativeUImanager.updateTouchParts(SELECT_FILE[0]);
        // touchNames holds name/event pairs and count covers both entries, so the loop steps by
        // two. Only DOWN events act.
        for (int i = 0; i < count; i += 2) {
            String name = NativeUImanager.touchNames[i];
            String type = NativeUImanager.touchNames[i + 1];
            if (type.equals("DOWN")) {
                if (name.equals("enter_button_hit")) {
                    ISFramework.moveToPart(i);
                    this.confirmed = true;
                } else if (name.equals("cancel_button_hit")) {
                    ISFramework.moveToPart(i);
                    this.confirmed = true;
                    this.value = 0; // 取消返回0
                } else if (name.equals("plus_button_hit")) {
                    ISFramework.moveToPart(i);
                    // Plus and minus wrap around: with max 5, plus from 5 goes to 0 and minus from
                    // 0 goes to 5.
                    this.value++;
                    if (this.value > this.max) this.value = 0;
                } else if (name.equals("minus_button_hit")) {
                    ISFramework.moveToPart(i);
                    this.value--;
                    if (this.value < 0) this.value = this.max;
                } else if (name.equals("max_button_hit")) {
                    ISFramework.moveToPart(i);
                    this.value = this.max;
                } else if (name.equals("min_button_hit")) {
                    ISFramework.moveToPart(i);
                    this.value = 0;
                } else if (name.equals("input_number_hit")) {
                    ISFramework.moveToPart(i);
                    // Opens the system keyboard and switches to state 1, so update starts polling
                    // for the typed text.
                    TextInput.openInput("", 0, 2, 3);
                    this.state = 1;
                }
            }
        }
    }
}
