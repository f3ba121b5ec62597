/*
 * Shows one crysta over a dimmed screen with its name, its description lines, a clipped cell
 * preview and three action labels, and turns touches into a PreviewAction. The constructor loads
 * the preview UI file and reads each label's part rectangle once. setPreview supplies the item,
 * draw renders only while one is set, and pollAction reads touches from the same UI file. release
 * deletes that file, so no other call should follow it.
 */
package app.relic;

import relic.RelicManager;
import app.config.ReportConfig;

import app.ui.ColorPolygon;
import app.ui.GlTextRenderer;
import app.ui.ReturnButton;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

public class RelicPreviewMenu {
    private static final String[] partFiles = new String[]{
        "/ui/parts01.dat",
        "/ui/parts_icon01.dat",
        "/ui/parts02.dat"
    };

    /**
     * 0 -> placement
     * 1 -> autoPlacement
     * 2 -> conversion
     * 3 -> name
     * 4 -> description
     */

    String[] labelKeys = new String[]{
        "placement_center",
        "auto_placement_center",
        "disassembly_center",
        "name_str",
        "text_str"
    };

    final int indexPlacement = 0;
    final int indexAutoPlacement = 1;
    final int indexDisassembly = 2;
    final int indexName = 3;
    final int indexText = 4;

    private CrystaItem preview;
    private int textColor;
    private ColorPolygon overlay;
    private int[][] partPositions;
    private int[] viewport;
    private ReturnButton touchArea;

    public static enum PreviewAction {
        NONE,
        START_PLACE,
        AUTO_PLACE,
        CONVERSION,
        CLOSE;
    }

    public RelicPreviewMenu() {
        this.overlay = new ColorPolygon(0, 0, GlTextRenderer.getScreenWidth(), GlTextRenderer.getScreenHeight());
        int argb = 0x0;
        // 128 shifted into the alpha byte gives 0x80000000, a half-transparent black overlay.
        argb |= 128 << 24;
        this.overlay.setColors(argb, argb, argb, argb);

        NativeUImanager.loadSsaFileB(ReportConfig.reportDir, "/ui/relic_crysta_preview.dat", partFiles[0], 2.0f);
        NativeUImanager.AddBmpFile(ReportConfig.reportDir, "/ui/relic_crysta_preview.dat", partFiles[1]);
        NativeUImanager.AddBmpFile(ReportConfig.reportDir, "/ui/relic_crysta_preview.dat", partFiles[2]);

        NativeUImanager.gotoFrame("/ui/relic_crysta_preview.dat", 1);

        this.partPositions = new int[this.labelKeys.length][];
        for (int i = 0; i < this.labelKeys.length; ++i) {
            this.partPositions[i] = NativeUImanager.getPartsPosition("/ui/relic_crysta_preview.dat", this.labelKeys[i]);
        }
        int[] parts = NativeUImanager.getPartsPosition("/ui/relic_crysta_preview.dat", "preview_viewport");
        // Stored as x, y, width and height: parts {10,20,310,220} give {10,20,300,200}.
        this.viewport = new int[] { 
            parts[0], 
            parts[1], 
            parts[2] - parts[0], 
            parts[3] - parts[1] };

        this.touchArea = new ReturnButton();
        this.touchArea.setTouchPosition(GlTextRenderer.getScreenWidth() - this.touchArea.getWidth(), 0);
    }

    private void deleteResources() {
        NativeUImanager.deleteSsaFile("/ui/relic_crysta_preview.dat");
    }

    public void release() {
        this.overlay = null;
        this.preview = null;
        if (this.touchArea != null) {
            this.touchArea.release();
            this.touchArea = null;
        }
        this.deleteResources();
    }

    /**
     * Each flag picks white for an enabled label or grey for a disabled one; the labels stay
     * touchable in pollAction either way.
     */
    public void draw(boolean disassemblyEnabled, boolean placementEnabled, boolean autoPlacementEnabled) {
        if (this.preview != null) {
            this.overlay.draw();
            NativeUImanager.drawSsaOne("/ui/relic_crysta_preview.dat");
            if (disassemblyEnabled) {
                GlTextRenderer.setTextColor(0xFFFFFFFF);
            } else {
                GlTextRenderer.setTextColor(0xFF888888);
            }
            String title = ISFramework.getString("relic_glass_conversion");
            int[] pos = this.partPositions[2];
            GlTextRenderer.drawTextCentered(title, pos[0], pos[1]);
            if (placementEnabled) {
                GlTextRenderer.setTextColor(0xFFFFFFFF);
            } else {
                GlTextRenderer.setTextColor(0xFF888888);
            }
            String okStr = ISFramework.getString("relic_glass_ok");
            pos = this.partPositions[0];
            GlTextRenderer.drawTextCentered(okStr, pos[0], pos[1]);
            if (autoPlacementEnabled) {
                GlTextRenderer.setTextColor(0xFFFFFFFF);
            } else {
                GlTextRenderer.setTextColor(0xFF888888);
            }
            String autoPlacement = ISFramework.getString("relic_glass_auto_placement");
            pos = this.partPositions[1];
            GlTextRenderer.drawTextCentered(autoPlacement, pos[0], pos[1]);

            GlTextRenderer.setTextColor(0xFFFFFFFF);

            pos = this.partPositions[3];
            int width = pos[2] - pos[0];
            // The font size is the width of the name part.
            GlTextRenderer.setFontSize(width);
            String name = this.preview.getColoredName();
            GlTextRenderer.drawTaggedTextLeft(name, pos[0], pos[1]);
            GlTextRenderer.setFontSize(this.textColor);

            pos = this.partPositions[4];
            width = pos[2] - pos[0];
            GlTextRenderer.setFontSize(width);
            String[] desc = RelicManager.getInstance().getRelic(this.preview.getItemId()).getLines();
            for (int i = 0; i < desc.length; ++i) {
                // Description line i is drawn i widths below the part's top, so the line spacing
                // equals the font size set just above.
                GlTextRenderer.drawText(desc[i], pos[0], pos[1] + width * i);
            }
            // The cells are clipped to the viewport, and refreshLayout ends the clipping before
            // the return button is drawn.
            GlTextRenderer.setupViewportRect(this.viewport);
            this.preview.drawCells(0, 0);
            GlTextRenderer.setTextColor(0xFFFFFFFF);
            GlTextRenderer.refreshLayout();
            this.touchArea.draw();
        }
    }

    /**
     * Advances the preview's animation; without a preview it does nothing.
     */
    public void resetPreview() {
        if (this.preview != null) {
            this.preview.updateAnimation();
        }
    }

    /**
     * These getters give the size of the preview viewport read from the preview_viewport part.
     */
    public int getViewportHeight() {
        return this.viewport[3];
    }

    public int getViewportWidth() {
        return this.viewport[2];
    }

    /**
     * touchNames holds name/action pairs, so the loop steps by 2. The first DOWN on a known hit
     * part decides the action, and the return button is only checked when no part was hit.
     */
    public PreviewAction pollAction() {
        int num = NativeUImanager.updateTouchParts("/ui/relic_crysta_preview.dat");
        for (int i = 0; i < num; i += 2) {
            String name = NativeUImanager.touchNames[i];
            String action = "DOWN";
            if (!NativeUImanager.touchNames[i + 1].equals(action)) continue;
            String button = "placement_hit";
            if (name.equals(button)) {
                ISFramework.moveToPart(i);
                return PreviewAction.START_PLACE;
            }
            button = "auto_placement_hit";
            if (name.equals(button)) {
                ISFramework.moveToPart(i);
                return PreviewAction.AUTO_PLACE;
            }
            button = "disassembly_hit";
            if (name.equals(button)) {
                ISFramework.moveToPart(i);
                return PreviewAction.CONVERSION;
            }
            button = "cross_hit";
            if (!name.equals(button)) continue;
            ISFramework.moveToPart(i);
            return PreviewAction.CLOSE;
        }
        if (this.touchArea.isPressed()) {
            return PreviewAction.CLOSE;
        }
        return PreviewAction.NONE;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setPreview(CrystaItem preview) {
        this.preview = preview;
    }
}
