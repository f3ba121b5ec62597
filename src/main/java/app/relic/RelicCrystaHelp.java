/*
 * Shows a help window for relic crystas with eleven topics: a scrollable list of buttons and, for
 * the selected topic, its title, icon and description lines. The three static arrays are parallel
 * and indexed by selectedIndex, which both draw and drawScrollList read. init must run first: it
 * loads the two UI layouts, builds the scroll panel, then reads part positions and loads the
 * icons. Each frame the caller runs updateSelection and draw, and selectScrollType can jump
 * straight to a topic. release frees the layouts and sprites.
 */
package app.relic;

import app.config.ReportConfig;
import app.ui.GlTextRenderer;
import app.ui.Sprite;
import app.ui2.ScrollPanel;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

public class RelicCrystaHelp {
    /**
     * Index 0 is the main window layout holding the title, icon, description and scroll parts;
     * index 1 is the single list-button layout, moved to each visible row while drawing.
     */
    private final String[] helpFiles = {"/ui/relic_crysta_help.dat", "/ui/relic_crysta_new_scroll.dat"};
    private static final String[] partsFiles = {"/ui/parts01.dat", "/ui/parts_icon01.dat", "/ui/parts02.dat"};
    private Sprite scrollButtonSprite;
    /**
     * Topic titles, in the same order as imagePaths and scrollInfoTexts; the count of eleven is
     * repeated as a literal in drawScrollList, scrollToSelected and updateSelection, so all of
     * these must change together.
     */
    private static final String[] helpTitles;
    private static final String[] imagePaths;
    /**
     * One array of text lines per topic; draw stacks a topic's lines one descriptionLineHeight
     * apart.
     */
    private static final String[][] scrollInfoTexts;
    private int[] descriptionPosition;
    private int[] functionCenterPosition;
    private int descriptionLineHeight;
    private int[] functionIconPosition;
    private Sprite[] itemSprites;
    private ScrollPanel scrollView;
    /**
     * Topic shown in the detail area. draw indexes all three static arrays with it, so it must
     * stay within 0 to 10 while drawing.
     */
    private int selectedIndex = 0;
    /**
     * Anchor for row labels, read from the button layout while it sits at 0,0; drawScrollList
     * shifts only its y for each row.
     */
    private int[] scrollButtonCenter;

    static {
        helpTitles = new String[]{ISFramework.getString("relic_crysta_help_basic"), ISFramework.getString("relic_crysta_help_how"), ISFramework.getString("relic_crysta_help_release"), ISFramework.getString("relic_crysta_help_wear"), ISFramework.getString("relic_crysta_help_rescission"), ISFramework.getString("relic_crysta_help_expansion"), ISFramework.getString("relic_crysta_help_transformation"), ISFramework.getString("relic_crysta_help_discoloration"), ISFramework.getString("relic_crysta_help_deformation"), ISFramework.getString("relic_crysta_help_reseal"), ISFramework.getString("relic_crysta_help_board_change")};
        imagePaths = new String[]{"image/crysta_white.dat", "image/type_how_to_get.dat", "image/type_release.dat", "image/type_equip.dat", "image/type_unpack_equip.dat", "image/type_expansion.dat", "image/type_conversion.dat", "image/type_discoloration.dat", "image/type_transformation.dat", "image/type_re_seal.dat", "image/sword.dat"};
        scrollInfoTexts = new String[][]{ISFramework.getStringArray("new_relic_crysta_scroll_info_with_relic_crysta"), ISFramework.getStringArray("new_relic_crysta_scroll_info_how_to_get"), ISFramework.getStringArray("new_relic_crysta_scroll_info_open"), ISFramework.getStringArray("new_relic_crysta_scroll_info_equip"), ISFramework.getStringArray("new_relic_crysta_scroll_info_remove_equip"), ISFramework.getStringArray("new_relic_crysta_scroll_info_expansion"), ISFramework.getStringArray("new_relic_crysta_scroll_info_conversion"), ISFramework.getStringArray("new_relic_crysta_scroll_info_discoloration"), ISFramework.getStringArray("new_relic_crysta_scroll_info_transformation"), ISFramework.getStringArray("new_relic_crysta_scroll_info_re_seal"), ISFramework.getStringArray("new_relic_crysta_scroll_info_board_change")};
    }

    /**
     * Removes the two layouts and the three parts files by the same names used to load them.
     */
    private void deleteFiles() {
        NativeUImanager.deleteSsaFile(this.helpFiles[0]);
        NativeUImanager.deleteSsaFile(this.helpFiles[1]);
        NativeUImanager.deleteSsaFile(partsFiles[0]);
        NativeUImanager.deleteSsaFile(partsFiles[1]);
        NativeUImanager.deleteSsaFile(partsFiles[2]);
    }

    private void initLayout() {
        // Part positions are read from frame 2 of the main layout, the frame loadResources left it
        // on.
        NativeUImanager.gotoFrame(this.helpFiles[0], 2);
        int[] iconRect = NativeUImanager.getPartsPosition(this.helpFiles[0], "helpwindow_function_icon");
        this.functionIconPosition = iconRect;
        // Rects are read as left, top, right, bottom, so width and height are differences; every
        // topic icon is scaled to this one slot size.
        int iconWidth = iconRect[2] - iconRect[0];
        int iconHeight = iconRect[3] - iconRect[1];
        this.itemSprites = new Sprite[imagePaths.length];
        for (int i = 0; i < imagePaths.length; ++i) {
            this.itemSprites[i] = new Sprite();
            this.itemSprites[i].loadFromZip("relic.zip", imagePaths[i]);
            this.itemSprites[i].setSize(iconWidth, iconHeight);
        }
        this.functionCenterPosition = NativeUImanager.getPartsPosition(this.helpFiles[0], "helpwindow_function_center");
        this.descriptionPosition = NativeUImanager.getPartsPosition(this.helpFiles[0], "helpwindow_description_str");
        int[] descRect = NativeUImanager.getPartsPosition(this.helpFiles[0], "helpwindow_description_str");
        // The description rect's height is the line step in draw: a rect from 300 to 324 gives 24,
        // so the third line (index 2) is drawn 48 below the first.
        this.descriptionLineHeight = descRect[3] - descRect[1];
    }

    private void loadResources() {
        // Each layout loads parts01 as its base, then adds the other two bitmaps to it.
        NativeUImanager.loadSsaFileB(ReportConfig.reportDir, this.helpFiles[0], partsFiles[0], 2.0f);
        NativeUImanager.AddBmpFile(ReportConfig.reportDir, this.helpFiles[0], partsFiles[1]);
        NativeUImanager.AddBmpFile(ReportConfig.reportDir, this.helpFiles[0], partsFiles[2]);
        NativeUImanager.gotoFrame(this.helpFiles[0], 2);
        NativeUImanager.loadSsaFileB(ReportConfig.reportDir, this.helpFiles[1], partsFiles[0], 2.0f);
        NativeUImanager.AddBmpFile(ReportConfig.reportDir, this.helpFiles[1], partsFiles[1]);
        NativeUImanager.AddBmpFile(ReportConfig.reportDir, this.helpFiles[1], partsFiles[2]);
        NativeUImanager.gotoFrame(this.helpFiles[1], 1);
        // Placing the button layout at the origin first makes scroll_button_center a row-zero
        // position, which drawScrollList offsets per row.
        NativeUImanager.setPosition(this.helpFiles[1], 0, 0);
        this.scrollButtonCenter = NativeUImanager.getPartsPosition(this.helpFiles[1], "scroll_button_center");
    }

    private void initScroll() {
        this.scrollView = new ScrollPanel();
        this.scrollView.setParts(this.helpFiles[0],
                "helpwindow_scroll_hit", "helpwindow_scroll_viewport",
                "helpwindow_scroll_singlesize", "helpwindow_scroll_bar",
                "helpwindow_scroll_holder", "helpwindow_scroll_holder_hit");
        // Selection is reported on touch release; updateSelection picks it up through isChanged.
        this.scrollView.setup(7, ScrollPanel.TouchMode.TOUCH_UP);
        this.scrollButtonSprite = new Sprite();
        this.scrollButtonSprite.loadFromZip("relic.zip", "image/scroll_button.dat");
    }

    private void drawScrollList() {
        int itemHeight = this.scrollView.getItemSize();
        int scrollOffset = this.scrollView.getScrollOffset();
        int scrollStart = this.scrollView.getScrollIndex();
        // Eight consecutive rows are drawn from the first visible index, inside the viewport set
        // from the panel's view bounds below.
        int scrollEnd = scrollStart + 8;
        GlTextRenderer.setupViewportRect(this.scrollView.getViewBounds());
        int[] textPos = this.scrollButtonCenter;

        for (int itemIndex = scrollStart; itemIndex < scrollEnd; ++itemIndex) {
            int itemTop = itemIndex * itemHeight;
            int[] btnParts;
            int screenX = (int) ((float) 0 / GlTextRenderer.getScreenInfo().getScaleX());
            // A row's y is its index times the item height minus the scroll offset: row 3 with
            // height 60 and offset 100 lands at 80. It is divided by the screen scale before
            // moving the layout, while the hit rect read back is used unscaled for the sprite.
            int screenY = (int) ((float) (itemTop - scrollOffset) / GlTextRenderer.getScreenInfo().getScaleY());
            NativeUImanager.setPosition(this.helpFiles[1], screenX, screenY);
            btnParts = NativeUImanager.getPartsPosition(this.helpFiles[1], "scroll_button_hit");
            this.scrollButtonSprite.setOffset(btnParts[0], btnParts[1]);
            this.scrollButtonSprite.setSize(btnParts[2] - btnParts[0], btnParts[3] - btnParts[1]);
            this.scrollButtonSprite.draw();
            int textX = textPos[0];
            // The label gets the same scrolled shift but without the scale division.
            int textY = textPos[1] + itemTop - scrollOffset;

            // rows past the last help topic get a button but no label
            if (itemIndex < 11) {
                // Only the selected row's label gets this color; every other row uses -1.
                if (itemIndex == this.selectedIndex) {
                    GlTextRenderer.setTextColor(-16711681);
                } else {
                    GlTextRenderer.setTextColor(-1);
                }

                this.drawLabel(itemIndex, textX, textY);
            }
        }

        GlTextRenderer.refreshLayout();
    }

    private void drawLabel(int index, int x, int y) {
        GlTextRenderer.drawTextCentered(helpTitles[index], x, y);
    }

    public void release() {
        this.deleteFiles();
        this.scrollView = null;
        // -1 marks the window as released; draw indexes arrays with it, so draw must not run again
        // until a topic is selected.
        this.selectedIndex = -1;
        this.scrollButtonSprite.release();
        this.scrollButtonSprite = null;
        int spriteCount = this.itemSprites.length;

        for (int spriteIndex = 0; spriteIndex < spriteCount; ++spriteIndex) {
            if (this.itemSprites[spriteIndex] != null) {
                this.itemSprites[spriteIndex].release();
                this.itemSprites[spriteIndex] = null;
            }
        }
    }

    /**
     * Draws the main layout, the fixed window title, the selected topic's title, icon and
     * description lines, and finally the list.
     */
    public void draw() {
        NativeUImanager.drawSsaOne(this.helpFiles[0]);
        GlTextRenderer.setTextColor(-1);
        int[] titlePos = NativeUImanager.getPartsPosition(this.helpFiles[0], "helpwindow_title_center");
        GlTextRenderer.drawTextCentered(ISFramework.getString("relic_crysta_help"), titlePos[0], titlePos[1]);
        String title = helpTitles[this.selectedIndex];
        int[] funcPos = this.functionCenterPosition;
        GlTextRenderer.drawTextCentered(title, funcPos[0], funcPos[1]);
        this.itemSprites[this.selectedIndex].setOffset(this.functionIconPosition[0], this.functionIconPosition[1]);
        this.itemSprites[this.selectedIndex].draw();

        for (int lineIndex = 0; lineIndex < scrollInfoTexts[this.selectedIndex].length; ++lineIndex) {
            String line = scrollInfoTexts[this.selectedIndex][lineIndex];
            int[] descPos = this.descriptionPosition;
            GlTextRenderer.drawText(line, descPos[0], descPos[1] + this.descriptionLineHeight * lineIndex);
        }

        this.drawScrollList();
    }

    /**
     * Order matters: initLayout reads parts from frame 2 of the main layout, which loadResources
     * loads and sets.
     */
    public void init() {
        this.loadResources();
        this.initScroll();
        this.initLayout();
    }

    public void scrollToSelected() {
        // Tells the panel that the list holds eleven items, matching the topic arrays.
        this.scrollView.onItemCountChanged(11);
    }

    public void updateSelection() {
        // Touches are handled against eleven items on every call. selectedIndex only follows the
        // panel when it reports a change, so a topic set by selectScrollType stays until the user
        // picks another row.
        this.scrollView.handleTouchFull(11);
        if (this.scrollView.isChanged()) {
            this.selectedIndex = this.scrollView.getSelectedIndex();
        }
    }

    /**
     * Maps a scroll type to topic indexes 2 to 9; any type not listed keeps the current topic.
     * Topics 0, 1 and 10 can be reached only from the list.
     */
    public void selectScrollType(RelicCrystaMenu.ScrollType type) {
        switch (type) {
            case SCROLL_TYPE_OPEN:
                this.selectedIndex = 2;
                break;
            case SCROLL_TYPE_EQUIP:
                this.selectedIndex = 3;
                break;
            case SCROLL_TYPE_REMOVE_EQUIP:
                this.selectedIndex = 4;
                break;
            case SCROLL_TYPE_EXPANSION:
                this.selectedIndex = 5;
                break;
            case SCROLL_TYPE_CONVERSION:
                this.selectedIndex = 6;
                break;
            case SCROLL_TYPE_NEW_COLOR:
                this.selectedIndex = 7;
                break;
            case SCROLL_TYPE_NEW_TYPE:
                this.selectedIndex = 8;
                break;
            case SCROLL_TYPE_RE_SEAL:
                this.selectedIndex = 9;
        }

        this.scrollToSelected();
    }
}
