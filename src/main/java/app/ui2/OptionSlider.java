/*
 * Moves a cursor sprite sideways toward a target x with accelerating steps. The constructor loads
 * the cursor image and the systemoption_sub0 layout and sizes the cursor from the s_button_str0
 * part. setPosition places the cursor at once and stops any move. startDrag sets a target and a
 * direction, update advances the cursor each call until it reaches the target, and draw paints it
 * centred on its position, shifted by a vertical scroll.
 */
package app.ui2;

import com.galnenia.iruna_alpha.Native.NativeUImanager;

import app.config.ReportConfig;
import app.ui.Graphics;
import app.ui.Sprite;

public class OptionSlider {
    private int value = 0;
    /**
     * 1 while the cursor is moving toward dragTarget, 0 otherwise.
     */
    private int dragging = 0;
    private Sprite cursor = new Sprite();
    private int dragTarget;
    /**
     * The sign is the direction; the size grows by 12 per update up to 100.
     */
    private int velocity;
    private String partsPath = "/ui/parts01.dat";
    private int[] position = new int[2];

    public OptionSlider() {
        this.cursor.loadFromZip("ui.zip", "ui/icon/cursor.dat");
        this.position[0] = 0;
        this.position[1] = 0;
        NativeUImanager.loadSsaFileB(
                ReportConfig.reportDir, "/ui/systemoption_sub0.dat", this.partsPath, 0.8F
        );
        NativeUImanager.gotoFrame("/ui/systemoption_sub0.dat", 1);
        this.velocity = 0;
        int[] pos = NativeUImanager.getPartsPosition("/ui/systemoption_sub0.dat", "s_button_str0");
        int w = pos[2] - pos[0];
        int h = pos[3] - pos[1];
        // A part 100 wide and 40 high at scale 1 gives a cursor 163 by 52.
        this.cursor.setSize(
                (int)(1.2 * (w + (int)(Graphics.getScreenInfo().getWidthScale() * 36.0F))),
                h + (int)(Graphics.getScreenInfo().getHeightScale() * 12.0F)
        );
    }

    public int getValue() {
        return this.value;
    }

    public void startDrag(int v, int targetX) {
        this.dragging = 1;
        this.value = v;
        this.dragTarget = targetX;
        // A target equal to the current x counts as leftward; velocity starts at 1 or -1.
        if (this.dragTarget - this.position[0] > 0) {
            this.velocity = 1;
        } else {
            this.velocity = -1;
        }
    }

    public void draw(int scroll) {
        this.cursor.setOffset(
                this.position[0] - this.cursor.getWidth() / 2,
                this.position[1] - this.cursor.getHeight() / 2 + scroll
        );
        this.cursor.draw();
    }

    public void setPosition(int v, int px, int py) {
        this.dragging = 0;
        this.position[0] = px;
        this.position[1] = py;
        this.value = v;
    }

    public void update() {
        // Moving from 0 toward 50, the steps are 13 and 25, reaching 38. The next step of 37
        // overshoots to 75, so the cursor is clamped to 50 and stops after three updates.
        if (this.dragging == 1) {
            if (this.velocity > 0) {
                this.velocity += 12;
                if (this.velocity > 100) {
                    this.velocity = 100;
                }
            } else {
                this.velocity -= 12;
                if (this.velocity < -100) {
                    this.velocity = -100;
                }
            }

            this.position[0] = this.position[0] + this.velocity;
            // The clamp is needed because one step can pass the target.
            if (this.velocity > 0) {
                if (this.position[0] > this.dragTarget) {
                    this.position[0] = this.dragTarget;
                    this.dragging = 0;
                }
            } else if (this.position[0] < this.dragTarget) {
                this.position[0] = this.dragTarget;
                this.dragging = 0;
            }
        }
    }
}
