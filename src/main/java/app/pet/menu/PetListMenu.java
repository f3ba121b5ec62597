/*
 * Renders the pet list page and turns touches into a next-state code for the caller.
 * GameConfig.petListScroll picks the path that both draw() and handleInput() follow. One path is a
 * fixed six-slot layout placed from the pet_hit0..5 parts of pet_menu.dat. The other is a
 * scrolling list whose rows are stamped from pet_menu_scroll.dat and driven by the SkillData view
 * that init() creates. Both paths read pets from PetManager's PetTable on every call. A tapped pet
 * sets the inherited selectedIndex and yields 2, page buttons yield 10001, 0, 3 or 4, and -1 means
 * stay.
 */
package app.pet.menu;

import app.config.GameConfig;
import app.config.ReportConfig;
import app.pet2.PetManager;
import app.pet2.PetTable;
import app.ui.GlTextRenderer;
import app.ui2.SkillData;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

/**
 * PetListMenu — Pet list with a "pet_change" button per entry.
 *
 * Two input modes:
 *
 * Mode A (fixed layout):
 *   6 fixed pet slots. Touching a slot selects that pet (state 2).
 *
 * Mode B (scroll view):
 *   Scrollable list using SkillData and a single-frame scroll item.
 *   Touching an item selects that pet (state 2).
 */
public class PetListMenu extends PetMenuPage {

    /**
     * Sources loaded into pet_menu_scroll.dat by init(): index 0 goes to loadSsaFileB, and indices
     * 1 and 2 go to AddBmpFile.
     */
    private static final String[] scrollAssets = {
        "/ui/parts01.dat",
        "/ui/parts_icon01.dat",
        "/ui/parts02.dat"
    };

    public PetListMenu(PetMenuPage page) {
        super(page);
    }

    /**
     * Swap takes priority over sort: with both flags at 1, frame 5 is shown; sort alone gives 4
     * and neither gives 3. registerButtons() reads the same flags, so the frame and the labels
     * drawn on it stay in step.
     */
    private void selectMenuFrame() {
        if (GameConfig.petSwapEnabled == 1) {
            NativeUImanager.gotoFrame("/ui/pet_menu.dat", 5);
        } else if (GameConfig.petSortEnabled == 1) {
            NativeUImanager.gotoFrame("/ui/pet_menu.dat", 4);
        } else {
            NativeUImanager.gotoFrame("/ui/pet_menu.dat", 3);
        }
    }

    /**
     * Used only by drawScrollList(); drawPetList() writes its own two labels. Buttons 2 and 3 get
     * text only when their flag is 1, matching the frame picked by selectMenuFrame().
     */
    private void registerButtons() {
        GlTextRenderer.drawTextAtPart(
            ISFramework.getString("back"),
            "/ui/pet_menu.dat", "button_center0");

        GlTextRenderer.drawTextAtPart(
            ISFramework.getString("pet_edit"),
            "/ui/pet_menu.dat", "button_center1");

        if (GameConfig.petSortEnabled == 1) {
            GlTextRenderer.drawTextAtPart(
                ISFramework.getString("pet_list_setting_sort"),
                "/ui/pet_menu.dat", "button_center2");
        }

        if (GameConfig.petSwapEnabled == 1) {
            GlTextRenderer.drawTextAtPart(
                ISFramework.getString("pet_list_swap"),
                "/ui/pet_menu.dat", "button_center3");
        }
    }

    private void drawPetList() {
        NativeUImanager.drawSsaOne("/ui/pet_menu.dat");

        // Button text font size
        int[] btnRect = NativeUImanager.getPartsPosition(
            "/ui/pet_menu.dat", "button_str0");
        // The font size is the height of the button_str0 rect (bottom minus top, e.g. 180 - 150 =
        // 30). It stays in effect for every slot's text below.
        int btnHeight = btnRect[3] - btnRect[1];
        GlTextRenderer.setFontSize(btnHeight);
        GlTextRenderer.setColor(-1);

        // Read fresh on every draw so the slots reflect the current table; only the first six
        // entries can appear in this layout.
        PetTable table = PetManager.getInstance().getPetData();

        // 6 pet slots: level, name and a button per slot
        for (int i = 0; i < 6; i++) {
            GlTextRenderer.setColor(-1);
            // Draw the item button background
            NativeUImanager.gotoFrame("/ui/pet_menu_button.dat", 1);
            int[] hitRect = NativeUImanager.getPartsPosition(
                "/ui/pet_menu.dat", "pet_hit" + i);
            // The button sprite is moved to the slot's pet_hit corner. The part position is
            // divided by the display scale before setPosition, so x 300 at scale 1.5 becomes 200.
            NativeUImanager.setPosition("/ui/pet_menu_button.dat",
                (int)(hitRect[0] / GlTextRenderer.getDisplay().getScaleX()),
                (int)(hitRect[1] / GlTextRenderer.getDisplay().getScaleY()));
            NativeUImanager.drawSsaOne("/ui/pet_menu_button.dat");

            // Slots past the entry count are drawn as dimmed placeholders, so six rows are always
            // shown. For example, 4 pets fill slots 0-3 and leave 4 and 5 dimmed.
            if (i < table.entries.size()) {
                // Pet exists in this slot
                short level = table.entries.get(i).baseRank;
                String petName = table.entries.get(i).name;

                int[] lvRect = NativeUImanager.getPartsPosition(
                    "/ui/pet_menu.dat", "pet_str" + i);
                GlTextRenderer.drawText("Lv", lvRect[0], lvRect[1]);
                GlTextRenderer.drawTextRightAligned("" + (int) level, lvRect[2], lvRect[1]);

                int[] nameRect = NativeUImanager.getPartsPosition(
                    "/ui/pet_menu.dat", "pet_name" + i);
                GlTextRenderer.drawText(petName, nameRect[0], nameRect[1]);

                // Change-pet button for this slot
                int[] btnCenter = NativeUImanager.getPartsPosition(
                    "/ui/pet_menu_button.dat", "button_center0");
                GlTextRenderer.setColor(-1);
                GlTextRenderer.drawTextCentered(ISFramework.getString("pet_change"), btnCenter[0], btnCenter[1]);
            } else {
                // Empty slot — dimmed text (0xFF9C9494)
                GlTextRenderer.setColor(-6515564);
                int[] lvRect = NativeUImanager.getPartsPosition(
                    "/ui/pet_menu.dat", "pet_str" + i);
                GlTextRenderer.drawText("Lv", lvRect[0], lvRect[1]);
                GlTextRenderer.drawTextRightAligned("---", lvRect[2], lvRect[1]);

                int[] nameRect = NativeUImanager.getPartsPosition(
                    "/ui/pet_menu.dat", "pet_name" + i);
                GlTextRenderer.drawText("--------", nameRect[0], nameRect[1]);

                int[] btnCenter = NativeUImanager.getPartsPosition(
                    "/ui/pet_menu_button.dat", "button_center0");
                // Placeholders still get the pet_change label in the dimmed color; handleInput()
                // ignores touches on these slots.
                GlTextRenderer.drawTextCentered(ISFramework.getString("pet_change"), btnCenter[0], btnCenter[1]);
            }
        }

        // Main page buttons
        GlTextRenderer.setColor(-1);
        NativeUImanager.gotoFrame("/ui/pet_menu_button.dat", 0);

        int[] btn0Rect = NativeUImanager.getPartsPosition("/ui/pet_menu.dat", "button_center0");
        GlTextRenderer.drawTextCentered(ISFramework.getString("back"), btn0Rect[0], btn0Rect[1]);

        int[] btn1Rect = NativeUImanager.getPartsPosition("/ui/pet_menu.dat", "button_center1");
        GlTextRenderer.drawTextCentered(ISFramework.getString("pet_summon"), btn1Rect[0], btn1Rect[1]);
    }

    /**
     * Draws six rows starting at the view's first visible index. Each row is frame 1 of
     * pet_menu_scroll.dat moved vertically inside the viewport clip. Afterwards it restores
     * position and clip and labels the page buttons.
     */
    private void drawScrollList() {
        GlTextRenderer.setColor(-1);
        selectMenuFrame();
        NativeUImanager.drawSsaOne("/ui/pet_menu.dat");

        PetTable table = PetManager.getInstance().getPetData();
        // Without a table and entry list, only the menu background is drawn; the page buttons also
        // stay unlabeled.
        if (table == null || table.entries == null) return;

        int[] viewport = scrollView.getViewBounds();
        int scrollOffset = scrollView.getScrollOffset();
        int itemSize = scrollView.getItemSize();
        int totalCount = table.entries.size();
        int start = scrollView.getScrollIndex();
        int end = start + 6;
        // end limits the loop to six rows. visibleEnd caps filled rows by the entry count, and
        // since start + 7 always lies past end, only totalCount matters. With 10 pets and start 3,
        // rows 3-8 are all filled; with 4 pets and start 0, rows 4 and 5 are bare backgrounds.
        int visibleEnd = Math.min(start + 7, totalCount);

        // Set viewport clip
        GlTextRenderer.setupViewportRect(viewport);
        NativeUImanager.gotoFrame("/ui/pet_menu_scroll.dat", 1);
        NativeUImanager.gotoFrame("/ui/pet_menu_button.dat", 1);

        // Item text font size
        int[] strRect = NativeUImanager.getPartsPosition(
            "/ui/pet_menu_scroll.dat", "pet_str");
        GlTextRenderer.setFontSize(strRect[3] - strRect[1]);

        for (int i = start; i < end; i++) {
            // Position the scroll item
            int yOffset = (int) ((itemSize * i - scrollOffset) / GlTextRenderer.getDisplay().getRatioY());
            // A row's y is its list position minus the scroll offset, converted by the display's Y
            // ratio. With itemSize 80, row 2 and offset 100, that is (160 - 100) / ratioY.
            NativeUImanager.setPosition("/ui/pet_menu_scroll.dat", 0, yOffset);
            NativeUImanager.drawSsaOne("/ui/pet_menu_scroll.dat");

            if (i < visibleEnd) {
                // Pet exists — show level, name, and change button
                short level = table.entries.get(i).baseRank;
                String petName = table.entries.get(i).name;

                int[] textRect = NativeUImanager.getPartsPosition(
                    "/ui/pet_menu_scroll.dat", "pet_str");
                GlTextRenderer.drawText("Lv", textRect[0], textRect[1]);
                GlTextRenderer.drawTextRightAligned("" + (int) level, textRect[2], textRect[1]);

                int[] nameRect = NativeUImanager.getPartsPosition(
                    "/ui/pet_menu_scroll.dat", "pet_name");
                GlTextRenderer.drawText(petName, nameRect[0], nameRect[1]);

                // Per-item change button
                int[] hitRect = NativeUImanager.getPartsPosition(
                    "/ui/pet_menu_scroll.dat", "pet_hit");
                NativeUImanager.setPosition("/ui/pet_menu_button.dat",
                    (int)(hitRect[0] / GlTextRenderer.getDisplay().getRatioX()),
                    (int)(hitRect[1] / GlTextRenderer.getDisplay().getRatioY()));
                NativeUImanager.drawSsaOne("/ui/pet_menu_button.dat");

                int[] btnCenter = NativeUImanager.getPartsPosition(
                    "/ui/pet_menu_button.dat", "button_center0");
                GlTextRenderer.drawTextCentered(ISFramework.getString("pet_change"), btnCenter[0], btnCenter[1]);
            } else if (i == 0 && GameConfig.showNoPetsMessage == 1) {
                // No pets
                GlTextRenderer.setColor(-7829368);
                int[] strRect0 = NativeUImanager.getPartsPosition(
                    "/ui/pet_menu_scroll.dat", "pet_str");
                GlTextRenderer.drawText(ISFramework.getString("no_summon_pets"), strRect0[0], strRect0[1]);
                // White is restored so that later rows and the page-button labels are not drawn in
                // the message gray, 0xFF888888.
                GlTextRenderer.setColor(-1);
            }
        }

        // Restore position and clip, draw buttons
        NativeUImanager.setPosition("/ui/pet_menu_scroll.dat", 0, 0);
        // Resetting to 0,0 leaves pet_hit at its base position for the next hitTestScrollItem().
        GlTextRenderer.refreshLayout();

        registerButtons();
    }

    /**
     * Returns the tapped row index or -1. SkillData handles scrolling and taps for the current
     * count, and a tap is tested only when it reports a change. Every row is placed at x 0, so one
     * pet_hit x-range serves all rows, and the row comes from getSelectedIndex(). A rect spanning
     * 400-560 with a touch at x 300 yields -1.
     */
    private int hitTestScrollItem() {
        PetTable table = PetManager.getInstance().getPetData();
        if (table == null || table.entries == null) return -1;

        // Let SkillData handle scroll and touch interaction
        scrollView.handleTouchFull(table.entries.size());
        if (!scrollView.isChanged()) return -1;

        // Hit-test the item's "pet_hit" rect horizontally against the touch position
        int[] hitRect = NativeUImanager.getPartsPosition(
            "/ui/pet_menu_scroll.dat", "pet_hit");
        int[] down = scrollView.getDownOffset();

        // The tap counts only when its x falls between the pet_hit rect's left edge and right
        // edge.
        if (hitRect[0] > down[0] || hitRect[2] < down[0]) {
            return -1;
        }
        return scrollView.getSelectedIndex();
    }

    /**
     * Called from updateScroll() so the view's item count tracks the table. Does nothing while no
     * view exists or while the table or its list is null.
     */
    private void updateScrollCount() {
        if (scrollView == null) return;
        PetTable table = PetManager.getInstance().getPetData();
        if (table != null && table.entries != null) {
            scrollView.onItemCountChanged(table.entries.size());
        }
    }

    @Override
    public void draw() {
        if (GameConfig.petListScroll == 1) {
            drawScrollList();
        } else {
            drawPetList();
        }
    }

    /**
     * Frame 2 is set first, and in scroll mode selectMenuFrame() replaces it. The view and row
     * assets are built only when no SkillData arrived through the constructor, so a shared view is
     * reused without loading again. setup gets 6, the number of rows drawScrollList() draws.
     * Always returns -1.
     */
    @Override
    public int init() {
        NativeUImanager.gotoFrame("/ui/pet_menu.dat", 2);
        if (GameConfig.petListScroll == 1) {
            // Scrollable list: set up SkillData and load scroll item SSA
            selectMenuFrame();
            if (scrollView == null) {
                scrollView = new SkillData();
                scrollView.setParts(
                    "/ui/pet_menu.dat",
                    "item_scroll_hit",
                    "item_scroll_viewport",
                    "item_scroll_singlesize",
                    "item_scroll_bar",
                    "item_scroll_bar_holder",
                    "item_scroll_bar_holder_hit"
                );
                scrollView.setup(6, SkillData.TouchMode.TOUCH_UP);
                NativeUImanager.loadSsaFileB(
                    ReportConfig.reportDir,
                    "/ui/pet_menu_scroll.dat",
                    scrollAssets[0], 2.0f);
                NativeUImanager.AddBmpFile(ReportConfig.reportDir,
                    "/ui/pet_menu_scroll.dat", scrollAssets[1]);
                NativeUImanager.AddBmpFile(ReportConfig.reportDir,
                    "/ui/pet_menu_scroll.dat", scrollAssets[2]);
                // Frame 1 is the single-item template for the scroll list
                NativeUImanager.gotoFrame("/ui/pet_menu_scroll.dat", 1);
            }
        }
        return -1;
    }

    @Override
    public int updateScroll() {
        updateScrollCount();
        return -1;
    }

    /**
     * Returns 2 with selectedIndex set for a tapped pet, 10001, 0, 3 or 4 for page buttons 0-3,
     * and -1 otherwise. The scroll tap is checked first and wins over any part touch in the same
     * call.
     */
    @Override
    public int handleInput() {
        if (GameConfig.petListScroll == 1) {
            // Scrollable mode: check scroll item tap first
            int hit = hitTestScrollItem();
            if (hit != -1) {
                selectedIndex = hit;
                return 2;
            }
        }

        // touchNames holds name/event pairs, so partCount counts strings and the loop steps by 2.
        // Only DOWN events act, and the first matching part ends the call; moveToPart receives the
        // pair's index i.
        int partCount = NativeUImanager.updateTouchParts("/ui/pet_menu.dat");
        for (int i = 0; i < partCount; i += 2) {
            String partName = NativeUImanager.touchNames[i];
            String eventType = NativeUImanager.touchNames[i + 1];

            if (eventType.equals("DOWN")) {
                // Button 0: back
                if (partName.equals("button_hit0")) {
                    ISFramework.moveToPart(i);
                    return 10001;
                }
                // Button 1
                if (partName.equals("button_hit1")) {
                    ISFramework.moveToPart(i);
                    return 0;
                }
                // Button 2: sort setting
                if (partName.equals("button_hit2")) {
                    ISFramework.moveToPart(i);
                    return 3;
                }
                // Button 3: swap pets
                if (partName.equals("button_hit3")) {
                    ISFramework.moveToPart(i);
                    return 4;
                }

                // Item slot touches (fixed layout only): 0-5
                if (GameConfig.petListScroll == 0) {
                    // Fixed layout only: a slot counts only if it holds a pet, so touches on
                    // placeholder slots fall through to -1.
                    PetTable table = PetManager.getInstance().getPetData();
                    for (int j = 0; j < 6; j++) {
                        if (j < table.entries.size()
                                && partName.equals("pet_hit" + j)) {
                            ISFramework.moveToPart(i);
                            selectedIndex = j;
                            return 2;
                        }
                    }
                }
            }
        }

        return -1;
    }
}
