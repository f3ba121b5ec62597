package app.skill;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import app.config.ReportConfig;
import app.island.IslandItem;
import app.ui.GlTextRenderer;

public class ShopDialog {
    private static final String[] PART_FILES = {"/ui/parts01.dat", "/ui/parts02.dat", "/ui/parts_icon01.dat"};
    private static ShopDialog instance = null;
    private int margin;

    /**
     * Private constructor — use {@link #getInstance()}. Loads the dialog animation resource and
     * computes the per-line row margin from the current screen width.
     */
    private ShopDialog() {
        loadResources();
        computeMargin();
    }

    /**
     * Returns the singleton instance, creating it on demand.
     */
    public static ShopDialog getInstance() {
        if (instance == null) {
            instance = new ShopDialog();
        }
        return instance;
    }

    /**
     * Returns {@code true} if the singleton has already been created.
     */
    public static boolean isInstantiated() {
        return instance != null;
    }

    /**
     * Loads the shop dialog resource and the additional bitmap files its parts reference.
     */
    private void loadResources() {
        // The first part file is loaded together with the dialog resource; the remaining files are
        // added to it afterwards.
        NativeUImanager.loadSsaFileB(ReportConfig.reportDir, "/ui/shop2sub.dat", PART_FILES[0], 1.0f);
        for (int i = 1; i < PART_FILES.length; i++) {
            String filePath = PART_FILES[i];
            NativeUImanager.AddBmpFile(ReportConfig.reportDir, "/ui/shop2sub.dat", filePath);
        }
    }

    /**
     * Renders the shop dialog for the given {@link ShopItem}: draws the SSA background, then the
     * item's three-column info grid (with the first line highlighted if the item is flagged as
     * updated), the description lines below it, and finally the localized "close" prompt anchored
     * to the dialog's bottom-centre part.
     *
     * @param item item to describe; {@code hasSlots()} switches between the two info builders
     */
    public void drawShopDialog(ShopItem item) {
        NativeUImanager.gotoFrame("/ui/shop2sub.dat", 2);
        NativeUImanager.drawSsaOne("/ui/shop2sub.dat");
        GlTextRenderer.setTextColor(-1);
        int[] startXY = NativeUImanager.getPartsPosition("/ui/shop2sub.dat", "dialog_str");
        // Column width is a third of the "dialog_str" part's width. For example, left 100 and
        // right 400 give a width of 100, so columns start at 100, 200 and 300.
        int SecondColmSpace = (startXY[2] - startXY[0]) / 3;
        String[] strTable = item.hasSlots() ? item.buildShopInfo(true) : item.buildBasicInfo(true);
        int i = 0;
        while (i < strTable.length) {
            // Only the first entry can be highlighted, and only when the item is flagged as
            // updated. Every other entry uses -1.
            GlTextRenderer.setTextColor(i == 0 && item.isUpdated() ? -39786 : -1);
            // Entries fill the grid row by row, three per row. Entry 4 is row 1, column 1.
            int colum = i % 3;
            if (colum == 0) {
                GlTextRenderer.drawText(strTable[i], startXY[0] + (colum * SecondColmSpace), startXY[1] + ((i / 3) * this.margin));
            } else if (colum == 1) {
                GlTextRenderer.drawText(strTable[i], startXY[0] + (colum * SecondColmSpace), startXY[1] + ((i / 3) * this.margin));
            } else if (colum == 2) {
                // The third column is pulled 50 pixels left of its computed start.
                GlTextRenderer.drawText(strTable[i], (startXY[0] + (colum * SecondColmSpace)) - 50, startXY[1] + ((i / 3) * this.margin));
            }
            i++;
        }
        String[] strTableComment = item.getComments();
        int i2 = 0;
        while (i2 < strTableComment.length) {
            // Only even-indexed comment strings are drawn, starting at grid row 4. Indices 0 and 2
            // land on rows 4 and 5.
            GlTextRenderer.drawText(strTableComment[i2], startXY[0], startXY[1] + (((i2 / 2) + 4) * this.margin));
            i2 += 2;
        }
        GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("shop_explanation_close"), "/ui/shop2sub.dat", "close_center");
    }

    /**
     * Variant of {@link #drawShopDialog(ShopItem)} for island items: renders the item's display
     * rows (first line highlighted if the item is sealed) and its attribute lines.
     *
     * @param item island item to describe
     */
    public void drawMessageDialog(IslandItem item) {
        NativeUImanager.gotoFrame("/ui/shop2sub.dat", 2);
        NativeUImanager.drawSsaOne("/ui/shop2sub.dat");
        GlTextRenderer.setTextColor(-1);
        int[] startXY = NativeUImanager.getPartsPosition("/ui/shop2sub.dat", "dialog_str");
        int SecondColmSpace = (startXY[2] - startXY[0]) / 3;
        String[] strTable = item.toDisplayRow(true);
        int i = 0;
        while (i < strTable.length) {
            // The highlight here depends on isSealed rather than isUpdated.
            GlTextRenderer.setTextColor(i == 0 && item.isSealed() ? -39786 : -1);
            int colum = i % 3;
            if (colum == 0) {
                GlTextRenderer.drawText(strTable[i], startXY[0] + (colum * SecondColmSpace), startXY[1] + ((i / 3) * this.margin));
            } else if (colum == 1) {
                GlTextRenderer.drawText(strTable[i], startXY[0] + (colum * SecondColmSpace), startXY[1] + ((i / 3) * this.margin));
            } else if (colum == 2) {
                GlTextRenderer.drawText(strTable[i], (startXY[0] + (colum * SecondColmSpace)) - 50, startXY[1] + ((i / 3) * this.margin));
            }
            i++;
        }
        String[] strTableComment = item.getAttributes();
        int i2 = 0;
        while (i2 < strTableComment.length) {
            GlTextRenderer.drawText(strTableComment[i2], startXY[0], startXY[1] + (((i2 / 2) + 4) * this.margin));
            i2 += 2;
        }
        GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("shop_explanation_close"), "/ui/shop2sub.dat", "close_center");
    }

    /**
     * Computes the per-line row margin (in pixels) used by the dialog's text grid: a margin of 14
     * at a width of 640, scaled to the current screen width.
     */
    public void computeMargin() {
        // The margin scales 14 pixels at a width of 640. A 1280-wide screen gives 28 and a
        // 960-wide screen gives 21.
        this.margin = (int) ((14 * GlTextRenderer.getScreenWidth()) / 640.0f);
    }

    /**
     * Tests if the player just pressed the dialog's "close" part.
     *
     * @return {@code true} if the close-hit part was down this frame
     */
    public boolean checkCloseHit() {
        NativeUImanager.gotoFrame("/ui/shop2sub.dat", 2);
        int hitTouchNum = NativeUImanager.updateTouchParts("/ui/shop2sub.dat");
        int i = 0;
        while (i < hitTouchNum) {
            String partName = NativeUImanager.touchNames[i];
            // touchNames holds name/state pairs, so the index steps by 2 and entry i + 1 is the
            // state of entry i.
            if (!NativeUImanager.touchNames[i + 1].equals("DOWN") || !partName.equals("close_hit")) {
                i += 2;
            } else {
                ISFramework.moveToPart(i);
                return true;
            }
        }
        return false;
    }

    /** Drops the singleton so the next {@link #getInstance()} call rebuilds it. */
    public void release() {
        instance = null;
    }

    // The item that a screen opened the dialog for; null when none is open.
    private ShopItem shownItem;

    public void show(ShopItem item) {
        this.shownItem = item;
    }

    public ShopItem getShownItem() {
        return this.shownItem;
    }

    /** True once the close part is touched; the dialog is then closed. */
    public boolean checkClosed() {
        if (checkCloseHit()) {
            this.shownItem = null;
            return true;
        }
        return false;
    }

    public boolean isFinished() {
        return checkClosed();
    }

    public boolean isOk() {
        return checkClosed();
    }
}
