/*
 * Renders the pet summon list, summons or returns a pet when its row is tapped, and returns a
 * next-state code for page buttons. As on the list page, GameConfig.petListScroll selects the
 * fixed six-slot layout or the SkillData scroll list in both draw() and handleInput(). A row's
 * button reads pet_return when that pet's id equals PetManager's active id and pet_summon
 * otherwise, with an active id of 0 treated as none. Row taps go through trySummonPet(), which
 * checks pet state, guild and battle conditions before asking NativeConnection to accompany the
 * pet.
 */
package app.pet.menu;

import app.config.GameConfig;
import app.config.ReportConfig;
import app.pet2.PetManager;
import app.pet2.PetTable;
import app.skill.BattleState;
import app.skill.GuildInfo;
import app.ui.ChatLogView;
import app.ui.GlTextRenderer;
import app.ui2.SkillData;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

/**
 * PetSummonMenu — Pet list for summon/return actions.
 *
 * Shows all pets with a "pet_summon" button, or "pet_return" for the
 * currently active pet. Supports both the fixed 6-slot layout and the
 * scrollable list mode.
 */
public class PetSummonMenu extends PetMenuPage {

    /**
     * The same three sources as the list page, loaded into pet_menu_scroll.dat by init() when it
     * creates the scroll view.
     */
    private static final String[] scrollAssets = {
        "/ui/parts01.dat",
        "/ui/parts_icon01.dat",
        "/ui/parts02.dat"
    };

    public PetSummonMenu(PetMenuPage page) {
        super(page);
    }

    /**
     * Frame 5 when swap is on, else 4 when sort is on, else 3. This matches which labels
     * registerButtons() draws.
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
     * Used only by drawScrollList(); the fixed layout labels buttons 0 and 1 itself and never
     * labels buttons 2 or 3.
     */
    private void registerButtons() {
        // 0 = back
        GlTextRenderer.drawTextAtPart(
            ISFramework.getString("back"),
            "/ui/pet_menu.dat", "button_center0");

        // 1 = edit pet
        GlTextRenderer.drawTextAtPart(
            ISFramework.getString("pet_edit"),
            "/ui/pet_menu.dat", "button_center1");

        // 2 = sort setting
        if (GameConfig.petSortEnabled == 1) {
            GlTextRenderer.drawTextAtPart(
                ISFramework.getString("pet_list_setting_sort"),
                "/ui/pet_menu.dat", "button_center2");
        }

        // 3 = swap pets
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
        // The height of button_str0 (bottom minus top) becomes the font size for all slot text.
        GlTextRenderer.setFontSize(btnRect[3] - btnRect[1]);
        GlTextRenderer.setColor(-1);

        PetTable table = PetManager.getInstance().getPetData();

        for (int i = 0; i < 6; i++) {
            GlTextRenderer.setColor(-1);
            NativeUImanager.gotoFrame("/ui/pet_menu_button.dat", 1);

            int[] hitRect = NativeUImanager.getPartsPosition(
                "/ui/pet_menu.dat", "pet_hit" + i);
            NativeUImanager.setPosition("/ui/pet_menu_button.dat",
                (int)(hitRect[0] / GlTextRenderer.getDisplay().getScaleX()),
                (int)(hitRect[1] / GlTextRenderer.getDisplay().getScaleY()));
            NativeUImanager.drawSsaOne("/ui/pet_menu_button.dat");

            // Unlike the list page, a null entry list draws six placeholders instead of failing. A
            // slot is filled only when its index is below the entry count.
            if (table.entries != null && i < table.entries.size()) {
                short level = table.entries.get(i).baseRank;
                String petName = table.entries.get(i).name;

                int[] lvRect = NativeUImanager.getPartsPosition(
                    "/ui/pet_menu.dat", "pet_str" + i);
                GlTextRenderer.drawText("Lv", lvRect[0], lvRect[1]);
                GlTextRenderer.drawTextRightAligned("" + (int) level, lvRect[2], lvRect[1]);

                int[] nameRect = NativeUImanager.getPartsPosition(
                    "/ui/pet_menu.dat", "pet_name" + i);
                GlTextRenderer.drawText(petName, nameRect[0], nameRect[1]);

                // Button: summon if no active pet, return if this is the active pet, else summon
                int[] btnCenter = NativeUImanager.getPartsPosition(
                    "/ui/pet_menu_button.dat", "button_center0");
                // Checked first, so an active id of 0 shows summon on every row without comparing
                // ids. Otherwise only the row whose id matches reads pet_return: with active id 17
                // and rows 12, 17 and 30, the buttons read summon, return, summon.
                if (PetManager.getInstance().activePetId() == 0) {
                    // No active pet → summon
                    GlTextRenderer.setColor(-1);
                    GlTextRenderer.drawTextCentered(ISFramework.getString("pet_summon"), btnCenter[0], btnCenter[1]);
                } else if (table.entries.get(i).id == PetManager.getInstance().activePetId()) {
                    // This entry is currently active → return
                    GlTextRenderer.setColor(-1);
                    GlTextRenderer.drawTextCentered(ISFramework.getString("pet_return"), btnCenter[0], btnCenter[1]);
                } else {
                    // Other pet is active → summon
                    GlTextRenderer.setColor(-1);
                    GlTextRenderer.drawTextCentered(ISFramework.getString("pet_summon"), btnCenter[0], btnCenter[1]);
                }
            } else {
                // Empty slot — gray (0xFF9C9494)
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
                // Placeholder rows still show the summon label in the dimmed color; handleInput()
                // ignores their touches.
                GlTextRenderer.drawTextCentered(ISFramework.getString("pet_summon"), btnCenter[0], btnCenter[1]);
            }
        }

        GlTextRenderer.setColor(-1);

        // Main page buttons
        NativeUImanager.gotoFrame("/ui/pet_menu_button.dat", 0);

        int[] btn0 = NativeUImanager.getPartsPosition("/ui/pet_menu.dat", "button_center0");
        GlTextRenderer.drawTextCentered(ISFramework.getString("back"), btn0[0], btn0[1]);

        int[] btn1 = NativeUImanager.getPartsPosition("/ui/pet_menu.dat", "button_center1");
        GlTextRenderer.drawTextCentered(ISFramework.getString("pet_edit"), btn1[0], btn1[1]);
    }

    /**
     * Uses the same row layout as the list page's scroll mode. Rows start..start+5 are stamped
     * from frame 1 of pet_menu_scroll.dat, and only rows below the entry count show a pet. The
     * button label follows the same active-id rule as the fixed layout.
     */
    private void drawScrollList() {
        GlTextRenderer.setColor(-1);
        selectMenuFrame();
        NativeUImanager.drawSsaOne("/ui/pet_menu.dat");

        PetTable table = PetManager.getInstance().getPetData();
        if (table == null || table.entries == null) return;

        int[] viewport = scrollView.getViewBounds();
        int scrollOffset = scrollView.getScrollOffset();
        int itemSize = scrollView.getItemSize();
        int totalCount = table.entries.size();
        int start = scrollView.getScrollIndex();
        int end = start + 6;
        // visibleEnd is limited in practice by totalCount, since start + 7 lies past the last row
        // drawn. For example, 3 pets at start 0 fill rows 0-2 and leave rows 3-5 empty.
        int visibleEnd = Math.min(start + 7, totalCount);

        GlTextRenderer.setupViewportRect(viewport);
        NativeUImanager.gotoFrame("/ui/pet_menu_scroll.dat", 1);
        NativeUImanager.gotoFrame("/ui/pet_menu_button.dat", 1);

        // Item text font size
        int[] strRect = NativeUImanager.getPartsPosition(
            "/ui/pet_menu_scroll.dat", "pet_str");
        GlTextRenderer.setFontSize(strRect[3] - strRect[1]);

        for (int i = start; i < end; i++) {
            // Row y is (itemSize * i - scrollOffset) divided by the Y ratio, so rows slide up as
            // the offset grows: itemSize 90, row 1 and offset 45 give 45 / ratioY.
            int yOffset = (int) ((itemSize * i - scrollOffset) / GlTextRenderer.getDisplay().getRatioY());
            NativeUImanager.setPosition("/ui/pet_menu_scroll.dat", 0, yOffset);
            NativeUImanager.drawSsaOne("/ui/pet_menu_scroll.dat");

            if (i < visibleEnd) {
                short level = table.entries.get(i).baseRank;
                String petName = table.entries.get(i).name;

                int[] textRect = NativeUImanager.getPartsPosition(
                    "/ui/pet_menu_scroll.dat", "pet_str");
                GlTextRenderer.drawText("Lv", textRect[0], textRect[1]);
                GlTextRenderer.drawTextRightAligned("" + (int) level, textRect[2], textRect[1]);

                int[] nameRect = NativeUImanager.getPartsPosition(
                    "/ui/pet_menu_scroll.dat", "pet_name");
                GlTextRenderer.drawText(petName, nameRect[0], nameRect[1]);

                // Per-item button
                int[] hitRect = NativeUImanager.getPartsPosition(
                    "/ui/pet_menu_scroll.dat", "pet_hit");
                // The button sprite is placed at this row's pet_hit corner, converted by the
                // display ratios. The rect is read after this row was positioned.
                NativeUImanager.setPosition("/ui/pet_menu_button.dat",
                    (int)(hitRect[0] / GlTextRenderer.getDisplay().getRatioX()),
                    (int)(hitRect[1] / GlTextRenderer.getDisplay().getRatioY()));
                NativeUImanager.drawSsaOne("/ui/pet_menu_button.dat");

                int[] btnCenter = NativeUImanager.getPartsPosition(
                    "/ui/pet_menu_button.dat", "button_center0");
                if (PetManager.getInstance().activePetId() == 0) {
                    GlTextRenderer.drawTextCentered(ISFramework.getString("pet_summon"), btnCenter[0], btnCenter[1]);
                } else if (table.entries.get(i).id == PetManager.getInstance().activePetId()) {
                    GlTextRenderer.drawTextCentered(ISFramework.getString("pet_return"), btnCenter[0], btnCenter[1]);
                } else {
                    GlTextRenderer.drawTextCentered(ISFramework.getString("pet_summon"), btnCenter[0], btnCenter[1]);
                }

            } else if (i == 0 && GameConfig.showNoPetsMessage == 1) {
                // With an empty list, only row 0 shows the no_pets message, in gray 0xFF888888,
                // and only when showNoPetsMessage is 1; white is restored right after.
                GlTextRenderer.setColor(-7829368);
                int[] strRect0 = NativeUImanager.getPartsPosition(
                    "/ui/pet_menu_scroll.dat", "pet_str");
                GlTextRenderer.drawText(ISFramework.getString("no_pets"), strRect0[0], strRect0[1]);
                GlTextRenderer.setColor(-1);
            }
        }

        // The scroll item goes back to 0,0 so hitTestScrollItem() reads the unshifted pet_hit
        // rect.
        NativeUImanager.setPosition("/ui/pet_menu_scroll.dat", 0, 0);
        GlTextRenderer.refreshLayout();

        registerButtons();
    }

    /**
     * Returns the tapped row index or -1. handleTouchFull lets SkillData scroll and detect taps
     * for the current count, and isChanged gates the test. All rows sit at x 0, so the unshifted
     * pet_hit x-range applies to every row: a rect from 400 to 560 accepts a tap at 480 and
     * rejects one at 600.
     */
    private int hitTestScrollItem() {
        PetTable table = PetManager.getInstance().getPetData();
        if (table == null || table.entries == null) return -1;

        scrollView.handleTouchFull(table.entries.size());
        if (!scrollView.isChanged()) return -1;

        int[] hitRect = NativeUImanager.getPartsPosition(
            "/ui/pet_menu_scroll.dat", "pet_hit");
        int[] down = scrollView.getDownOffset();

        // The touch counts only when its x lies within the pet_hit rect's left and right edges;
        // touches elsewhere in the row are ignored.
        if (hitRect[0] > down[0] || hitRect[2] < down[0]) {
            return -1;
        }
        return scrollView.getSelectedIndex();
    }

    /**
     * Attempt to summon the pet at the given index via NativeConnection.PetAccompany(petId).
     * If the same pet is already active, it is returned instead.
     */
    private boolean trySummonPet(int index) {
        // Returns true when a return or summon request was made and false when blocked. A nonzero
        // pet state 6 or 1 blocks at once. The active-pet check comes before the guild and battle
        // checks, so returning the active pet never depends on them. Both of those checks run
        // without early exit, so the chat message is posted on invites even when a chain unit also
        // blocks. With active 42, entry 17, no invites and no chain unit, PetAccompany(17) is
        // called.
        boolean result = true;
        PetTable table = PetManager.getInstance().getPetData();

        if (NativeConnection.getPetState(6) != 0) return false;
        if (NativeConnection.getPetState(1) != 0) return false;

        if (PetManager.getInstance().activePetId() == table.entries.get(index).id) {
            // This pet is already active → return it instead
            PetManager.getInstance().returnPet();
            return true;
        }

        if (GuildInfo.getInstance().hasInvites()) {
            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("pet_cant_summon"));
            result = false;
        }

        if (BattleState.getInstance().hasChainUnit()) {
            result = false;
        }

        if (result) {
            NativeConnection.PetAccompany(table.entries.get(index).id);
        }
        return result;
    }

    /**
     * Feeds the table size to the scroll view on each updateScroll(). Does nothing before a view
     * exists or while the table or its list is null.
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
     * Sets frame 2 first, then in scroll mode the frame chosen by selectMenuFrame(). The view and
     * row assets are created only if no SkillData came in through the constructor, so a shared
     * view is reused without reloading. setup(6, ...) matches the six rows drawn. Returns -1.
     */
    @Override
    public int init() {
        NativeUImanager.gotoFrame("/ui/pet_menu.dat", 2);
        if (GameConfig.petListScroll == 1) {
            // Scrollable mode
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
                // Single-frame scroll item
                NativeUImanager.loadSsaFileB(
                    ReportConfig.reportDir,
                    "/ui/pet_menu_scroll.dat",
                    scrollAssets[0], 2.0f);
                NativeUImanager.AddBmpFile(ReportConfig.reportDir,
                    "/ui/pet_menu_scroll.dat", scrollAssets[1]);
                NativeUImanager.AddBmpFile(ReportConfig.reportDir,
                    "/ui/pet_menu_scroll.dat", scrollAssets[2]);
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
     * Page buttons return 10001 for button 0, 1 or 2 for button 1, and 3 and 4 for buttons 2 and
     * 3; otherwise the result is -1. Row taps never produce a code: the summon attempt happens
     * here, and its result is not used.
     */
    @Override
    public int handleInput() {
        if (GameConfig.petListScroll == 1) {
            int hit = hitTestScrollItem();
            // hit holds the same value as getSelectedIndex(), so the tapped row is the one
            // summoned.
            if (hit != -1) {
                // Touched a scroll item → attempt summon, then keep handling the buttons.
                trySummonPet(scrollView.getSelectedIndex());
            }
        }

        // touchNames alternates part name and event, hence the step of 2; only DOWN events act.
        int partCount = NativeUImanager.updateTouchParts("/ui/pet_menu.dat");
        for (int i = 0; i < partCount; i += 2) {
            String partName = NativeUImanager.touchNames[i];
            String eventType = NativeUImanager.touchNames[i + 1];

            if (eventType.equals("DOWN")) {
                if (partName.equals("button_hit0")) {
                    ISFramework.moveToPart(i);
                    return 10001;
                }
                if (partName.equals("button_hit1")) {
                    ISFramework.moveToPart(i);
                    // When a pet is active, its table index is stored in selectedIndex, which
                    // PetMenuPage's constructor copies into any page built from this one.
                    if (PetManager.getInstance().indexOfActive() == -1) {
                        return 1;  // no active pet
                    }
                    selectedIndex = PetManager.getInstance().indexOfActive();
                    return 2;  // → active pet's page
                }
                if (partName.equals("button_hit2")) {
                    ISFramework.moveToPart(i);
                    return 3;
                }
                if (partName.equals("button_hit3")) {
                    ISFramework.moveToPart(i);
                    return 4;
                }

                if (GameConfig.petListScroll == 0) {
                    // Non-scrollable: check per-pet summon/return buttons
                    PetTable table = PetManager.getInstance().getPetData();
                    // Only slots holding a pet react. break ends the slot search, but the outer
                    // loop goes on over the remaining touched parts, and the call still ends with
                    // -1.
                    for (int j = 0; j < 6; j++) {
                        if (j < table.entries.size()
                                && partName.equals("pet_hit" + j)) {
                            ISFramework.moveToPart(i);
                            trySummonPet(j);
                            break;
                        }
                    }
                }
            }
        }

        return -1;
    }
}
