/*
 * Draws a native progress frame with a two-layer fill and a centred label, and animates the shown
 * value toward a target. The constructor loads the frame and reads the fill, label and centre
 * rectangles from frame 1. setLabel must be called before draw: maxValue starts at 0, and nothing
 * is drawn unless the shown value is below it. addValue or the two setters set the target, and
 * animate moves the shown value toward it by a tenth of the maximum per call.
 */
package app.ui;

import android.graphics.Color;

import app.config.ReportConfig;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

public class TextProgressBar {
    private static final String[] partFiles = {"/ui/parts01.dat", "/ui/parts_icon01.dat"};
    private int[] centerRect;
    private int displayValue;
    private int fillColor;
    private String label;
    private int maxValue;
    private int[] mainRect;
    private int shadowColor;
    private int[] strRect;
    private int targetValue;
    /**
     * One polygon is reused for both layers, first drawn full width as the shadow and then at the
     * fill width, recoloured before each draw.
     */
    private ColorPolygon textSprite;

    public TextProgressBar() {
        NativeUImanager.loadSsaFileB(ReportConfig.reportDir, "/ui/progressbar.dat", partFiles[0], 2.0f);
        NativeUImanager.AddBmpFile(ReportConfig.reportDir, "/ui/progressbar.dat", partFiles[1]);
        NativeUImanager.gotoFrame("/ui/progressbar.dat", 1);
        this.mainRect = NativeUImanager.getPartsPosition("/ui/progressbar.dat", "dialogtext_str1");
        this.textSprite = new ColorPolygon(this.mainRect[0], this.mainRect[1], 0, 0);
        this.strRect = NativeUImanager.getPartsPosition("/ui/progressbar.dat", "dialogtext_str0");
        this.centerRect = NativeUImanager.getPartsPosition("/ui/progressbar.dat", "dialogtext_center0");
        this.shadowColor = Color.argb(255, 50, 80, 80);
        this.fillColor = Color.argb(255, 150, 255, 255);
        this.textSprite.setColors(this.fillColor, this.fillColor, this.fillColor, this.fillColor);
        this.displayValue = 0;
        this.targetValue = 0;
    }

    /**
     * Deletes the native file that the constructor loaded.
     */
    public void release() {
        NativeUImanager.deleteSsaFile("/ui/progressbar.dat");
    }

    public void draw() {
        // The bar disappears once the shown value reaches maxValue.
        if (this.displayValue < this.maxValue) {
            NativeUImanager.drawSsaOne("/ui/progressbar.dat");
            this.textSprite.setSize(this.mainRect[2] - this.mainRect[0], this.mainRect[3] - this.mainRect[1]);
            this.textSprite.setColors(this.shadowColor, this.shadowColor, this.shadowColor, this.shadowColor);
            this.textSprite.draw();
            // For example, a 300-wide rectangle at 25 of 100 gives a fill 75 wide. The float cast
            // prevents integer division from truncating the fraction.
            int fillWidth = (int) ((float) (this.mainRect[2] - this.mainRect[0]) * this.displayValue / this.maxValue);
            this.textSprite.setSize(fillWidth, this.mainRect[3] - this.mainRect[1]);
            this.textSprite.setColors(this.fillColor, this.fillColor, this.fillColor, this.fillColor);
            this.textSprite.draw();
            GlTextRenderer.setTextColor(-1);
            GlTextRenderer.drawTextCentered(this.label, this.centerRect[0], this.centerRect[1]);
        }
    }

    public void setLabel(String label, int maxValue) {
        this.maxValue = maxValue;
        this.label = label;
    }

    public void animate() {
        if (this.targetValue != this.displayValue) {
            // A tenth of the maximum, truncated. When that is below 1 (max under 10), the value
            // moves by 1 instead.
            int step = (int) (this.maxValue / 10);
            if (this.targetValue - this.displayValue < 0) {
                if (Math.abs(step) < 1) {
                    this.displayValue--;
                } else {
                    this.displayValue -= step;
                }
                // The value is clamped so it never passes the target. For example, with max 100,
                // moving from 0 to 35 shows 10, 20, 30, 35.
                if (this.displayValue < this.targetValue) {
                    this.displayValue = this.targetValue;
                    return;
                }
                return;
            }
            if (Math.abs(step) < 1) {
                this.displayValue++;
            } else {
                this.displayValue += step;
            }
            if (this.displayValue > this.targetValue) {
                this.displayValue = this.targetValue;
            }
        }
    }

    public void addValue(int value) {
        // Only the upper end is clamped, so a negative value can take the target below 0.
        this.targetValue += value;
        if (this.targetValue > this.maxValue) {
            this.targetValue = this.maxValue;
        }
    }

    public void setTargetToMax() {
        this.targetValue = this.maxValue;
    }

    public void setTargetValue(int value) {
        // Only the upper end is clamped here as well.
        this.targetValue = value > this.maxValue ? this.maxValue : value;
    }
}
