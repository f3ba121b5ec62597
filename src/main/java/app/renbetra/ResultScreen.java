/*
 * Shows a script result panel: a rank icon, up to three text lines and a back button, each placed
 * by a named part of one SSA file. The constructor loads the file and builds the text parts, and
 * setData then decodes raw bytes into the rank and the lines. handleInput turns a release on the
 * button into result 0, which getResult reports instead of the initial -2. dispose frees the icon
 * sprite and the SSA file.
 */
package app.renbetra;

import app.config.ReportConfig;
import app.ui.ChatLogView;
import app.ui.Sprite;
import app.ui.TextLayout;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

public class ResultScreen {
    private static final String[] PART_FILES = {"/ui/parts01.dat", "/ui/parts_icon01.dat"};
    private static String LINE_SEPARATOR;
    /**
     * Indexed by ScreenPart ordinal, so LINE0–LINE2 sit at 0–2, the slots that setLines fills.
     */
    TextLayout[] parts;
    Sprite rankIcon;
    private int result;

    static {
        LINE_SEPARATOR = "\n";
    }

    public ResultScreen() {
        loadResources();
        createParts();
        this.result = -2;
    }

    private void releaseResources() {
        NativeUImanager.deleteSsaFile("/ui/script_result_ui.dat");
    }

    private void loadResources() {
        String soundPath = ReportConfig.reportDir;
        NativeUImanager.loadSsaFile(soundPath, "/ui/script_result_ui.dat", PART_FILES[0], 2.0f);
        NativeUImanager.AddBmpFile(soundPath, "/ui/script_result_ui.dat", PART_FILES[1]);
        NativeUImanager.gotoFrame("/ui/script_result_ui.dat", 1);
    }

    private void createParts() {
        // MAX is only a count: its ordinal 5 gives the array room for the five real parts.
        parts = new TextLayout[ScreenPart.MAX.ordinal()];
        for (int i2 = 0; i2 < parts.length; i2++) {
            parts[i2] = new TextLayout();
        }
        final ScreenPart partIcon = ScreenPart.ICON;
        parts[partIcon.ordinal()].setBox(NativeUImanager.getPartsPosition("/ui/script_result_ui.dat", "rank_center"));
        parts[partIcon.ordinal()].setMode(2);
        parts[partIcon.ordinal()].setText(ISFramework.getString("result_ui_icon_str"));
        parts[partIcon.ordinal()].setColour(-65536);
        final ScreenPart partBtn = ScreenPart.BUTTON;
        parts[partBtn.ordinal()].setBox(NativeUImanager.getPartsPosition("/ui/script_result_ui.dat", "button_center"));
        parts[partBtn.ordinal()].setMode(2);
        parts[partBtn.ordinal()].setText(ISFramework.getString("back"));
    }

    private void setLines(final String data) {
        // Splits on newlines and keeps at most three lines. Each goes into the part at str0–str2
        // and is shrunk to fit, and any further lines are dropped. For "A\nB", only str0 and str1
        // get text.
        String[] strLines = data.split(ResultScreen.LINE_SEPARATOR);
        int lineCount = Math.min(3, strLines.length);
        for (int i = 0; i < lineCount; i++) {
            String partKey = "str" + i;
            int[] partPosition = NativeUImanager.getPartsPosition("/ui/script_result_ui.dat", partKey);
            parts[i].setBox(partPosition);
            parts[i].setText(strLines[i]);
            parts[i].shrinkToFit(0);
        }
    }

    public void dispose() {
        if (rankIcon != null) {
            rankIcon.release();
        }
        releaseResources();
    }

    public void draw() {
        String uiPath = "/ui/script_result_ui.dat";
        NativeUImanager.drawSsaOne(uiPath);
        TextLayout[] parts = this.parts;
        for (TextLayout part : parts) {
            if (part != null) {
                part.draw();
            }
        }
        // 绘制排名图片
        if (this.rankIcon != null) {
            this.rankIcon.draw();
        }
    }

    public void setData(byte[] array) {
        // 解码是"Shift_JIS"还是"UTF-8"
        String dataStr = "";
        try {
            // Test modes 0 and 1 decode as Shift_JIS and mode 5 as UTF-8. Any other mode leaves
            // dataStr empty, so charAt(0) throws and the catch logs the exception.
            int testMode = ReportConfig.getTestMode();
            if (testMode == 0) {
                dataStr = new String(array, "Shift_JIS");
            } else if (testMode == 1) {
                dataStr = new String(array, "Shift_JIS");
            } else if (testMode == 5) {
                dataStr = new String(array, "UTF-8");
            }

            // 第一个字是排名图片的ID
            int rankID = dataStr.charAt(0) - 48;
            if (rankID < 0 || rankID > 2) {
                ChatLogView.getInstance().onLogHit(8, 0, "com_result_ui: SetData rank over =" + rankID);
                return;
            }

            // 设置排名图片
            this.setRankIcon(rankID);

            // 内容
            dataStr = dataStr.substring(1);
            // Example: "2Win\nTime 1:20" sets rank icon 2 and the lines "Win" and "Time 1:20".
            setLines(dataStr);

        } catch (Exception e) {
            ChatLogView.getInstance().onLogHit(8, 0, "com_result_ui: SetData exception=" + e.toString());
        }
    }

    /**
     * Releases any earlier sprite before loading the new one, so only one rank sprite is held. The
     * rank_pos box gives the sprite's position and size.
     */
    public void setRankIcon(int rank) {
        if (rankIcon != null) {
            rankIcon.release();
        }
        rankIcon = new Sprite();
        String imageName = "icon/script_result_ui_rank_" + rank + ".dat";
        rankIcon.loadFromZip("icon.zip", imageName);
        int[] pos = NativeUImanager.getPartsPosition("/ui/script_result_ui.dat", "rank_pos");
        rankIcon.setOffset(pos[0], pos[1]);
        rankIcon.setSize(pos[2] - pos[0], pos[3] - pos[1]);
    }

    public int getResult() {
        return this.result;
    }

    public void handleInput() {
        int touchCount = NativeUImanager.updateTouchParts("/ui/script_result_ui.dat");
        for (int i2 = 0; i2 < touchCount; i2 += 2) {
            String partName = NativeUImanager.touchNames[i2];
            String partAction = NativeUImanager.touchNames[i2 + 1];
            // Only a release on the button acts; presses are ignored, and once set the result
            // stays 0.
            if (partAction.equals("UP") && partName.equals("button_hit")) {
                ISFramework.moveToPart(i2);
                this.result = 0;
            }
        }
    }

    private enum ScreenPart {
        LINE0,
        LINE1,
        LINE2,
        ICON,
        BUTTON,
        MAX
    }
}
