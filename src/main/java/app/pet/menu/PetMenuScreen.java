/*
 * Draws a scrollable pet list and turns touches on it into return codes. init must run first: it
 * creates the inherited scrollView once, loads the row layout, and mirrors the current pet order
 * into PartyStore. Until then draw, updateScroll and handleInput return early. draw renders six
 * row backgrounds per window, with level, name and a row button whose label depends on
 * selectedSlot, then the bottom buttons. handleInput either runs a two-touch swap when
 * GameConfig.swapMode is 1 or maps touched parts to codes, and selectedSlot carries the pick
 * between the two methods.
 */
package app.pet.menu;

import app.config.GameConfig;
import app.config.ReportConfig;
import app.pet.party.PartyStore;
import app.pet2.PetManager;
import app.pet2.PetTable;
import app.ui.GlTextRenderer;
import app.ui2.ScrollPanel;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

public class PetMenuScreen extends PetMenuPage {
    /**
     * Index 0 is loaded as the scroll row layout at scale 2.0, and indices 1 and 2 are added as
     * bitmaps to that same layout, so the order of entries matters.
     */
    private static final String[] partsFiles = {
        "/ui/parts01.dat",
        "/ui/parts_icon01.dat",
        "/ui/parts02.dat"
    };

    /**
     * A value of -1 means no pet is picked. init resets it, and handleInput sets it either to the
     * first touched row in swap mode or to the touched pet_hit slot number just before returning
     * 2.
     */
    private int selectedSlot;

    public PetMenuScreen(PetMenuPage parent) {
        super(parent);
    }

    /**
     * When both flags are 1, the swap check runs first, so frame 5 wins over frame 4.
     */
    private void showFrame() {
        if (GameConfig.petSwapEnabled == 1) {
            NativeUImanager.gotoFrame("/ui/pet_menu.dat", 5);
        } else if (GameConfig.petSortEnabled == 1) {
            NativeUImanager.gotoFrame("/ui/pet_menu.dat", 4);
        } else {
            NativeUImanager.gotoFrame("/ui/pet_menu.dat", 3);
        }
    }

    /**
     * The sort and swap labels are drawn only under the same flags that showFrame tests.
     */
    private void registerButtons() {
        GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("back"), "/ui/pet_menu.dat", "button_center0");
        GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("pet_edit"), "/ui/pet_menu.dat", "button_center1");
        if (GameConfig.petSortEnabled == 1) {
            GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("pet_list_setting_sort"), "/ui/pet_menu.dat", "button_center2");
        }
        if (GameConfig.petSwapEnabled == 1) {
            GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("pet_list_swap"), "/ui/pet_menu.dat", "button_center3");
        }
    }

    /**
     * Returns the touched row index, or -1 when there is no table, the scroll panel reports no
     * change, or the touch falls outside the row hit area.
     */
    private int findTouchedPet() {
        PetTable pets = PetManager.getInstance().getPetData();
        if (pets == null || pets.entries == null) {
            return -1;
        }
        // The panel must get the current item count before isChanged and getSelectedIndex are read
        // for this touch.
        scrollView.handleTouchFull(pets.entries.size());
        if (scrollView.isChanged()) {
            // Only accept the touch when it lies horizontally inside the row's hit area
            int[] hitRect = NativeUImanager.getPartsPosition("/ui/pet_menu_scroll.dat", "pet_hit");
            int[] hitPoint = scrollView.getDownOffset();
            // Only x is tested, between the rect's left and right edges.
            if (hitRect[0] <= hitPoint[0] && hitRect[2] >= hitPoint[0]) {
                return scrollView.getSelectedIndex();
            }
        }
        return -1;
    }

    /**
     * Clears PartyStore first so that pets no longer listed drop out, then records each pet id
     * against its list position. For example, entries [id 7, id 3] give (7, 0) and (3, 1).
     */
    private void refreshPetIds(PetTable pets) {
        int count = pets.entries.size();
        PartyStore.getInstance().clear();
        for (int i = 0; i < count; i++) {
            PetTable.PetEntry entry = (PetTable.PetEntry) pets.entries.get(i);
            PartyStore.getInstance().add(entry.getId(), i);
        }
    }

    /**
     * Records each pet's id at the other's index. Swapping 0 and 2 stores the source id at 2 and
     * the dest id at 0. The entries vector itself is not reordered here; it is handed to
     * PartyStore after both writes.
     */
    private void swapPets(int sourceIndex, int destIndex) {
        PetTable pets = PetManager.getInstance().getPetData();
        PetTable.PetEntry source = (PetTable.PetEntry) pets.entries.get(sourceIndex);
        PetTable.PetEntry dest = (PetTable.PetEntry) pets.entries.get(destIndex);
        PartyStore.getInstance().add(source.getId(), destIndex);
        PartyStore.getInstance().add(dest.getId(), sourceIndex);
        PartyStore.getInstance().setEntries(PetManager.getInstance().getPetData().entries);
    }

    @Override
    public void draw() {
        if (scrollView == null) {
            return;
        }
        // Text color -1 is the value restored after the grey no-pets hint below.
        GlTextRenderer.setTextColor(-1);
        showFrame();
        NativeUImanager.drawSsaOne("/ui/pet_menu.dat");
        PetTable pets = PetManager.getInstance().getPetData();
        if (pets == null || pets.entries == null) {
            return;
        }

        int[] viewBounds = scrollView.getViewBounds();
        int scrollOffset = scrollView.getScrollOffset();
        int itemSize = scrollView.getItemSize();
        int petCount = pets.entries.size();
        int scrollIndex = scrollView.getScrollIndex();
        // The loop always draws six backgrounds, from scrollIndex to viewEnd, and drawEnd limits
        // row contents only when fewer pets remain. For example, with scrollIndex 3 and 5 pets,
        // drawEnd is min(10, 5) = 5, so rows 3 and 4 get text and rows 5 to 8 stay empty.
        int viewEnd = scrollIndex + 6;
        int drawEnd = Math.min(scrollIndex + 7, petCount);

        GlTextRenderer.setupViewportRect(viewBounds);
        NativeUImanager.gotoFrame("/ui/pet_menu_scroll.dat", 1);
        NativeUImanager.gotoFrame("/ui/pet_menu_button.dat", 1);
        int[] strRect = NativeUImanager.getPartsPosition("/ui/pet_menu_scroll.dat", "pet_str");
        // The font height equals the pet_str part's bottom minus its top.
        GlTextRenderer.setFontSize(strRect[3] - strRect[1]);

        for (int i = scrollIndex; i < viewEnd; i++) {
            // The pixel offset i*itemSize - scrollOffset is divided by the Y scale before
            // positioning. With itemSize 100, scrollOffset 50, i = 2 and scaleY 2, the row goes to
            // (200 - 50) / 2 = 75.
            NativeUImanager.setPosition("/ui/pet_menu_scroll.dat", 0, (int) ((i * itemSize - scrollOffset) / GlTextRenderer.getScreenInfo().getScaleY()));
            NativeUImanager.drawSsaOne("/ui/pet_menu_scroll.dat");
            if (i < drawEnd) {
                short petLevel = ((PetTable.PetEntry) pets.entries.get(i)).baseRank;
                String petName = ((PetTable.PetEntry) pets.entries.get(i)).name;
                // Part rectangles are read after this row has been positioned and drawn.
                int[] rankRect = NativeUImanager.getPartsPosition("/ui/pet_menu_scroll.dat", "pet_str");
                GlTextRenderer.drawText("Lv", rankRect[0], rankRect[1]);
                GlTextRenderer.drawTextRightAligned(petLevel + "", rankRect[2], rankRect[1]);
                int[] nameRect = NativeUImanager.getPartsPosition("/ui/pet_menu_scroll.dat", "pet_name");
                GlTextRenderer.drawText(petName, nameRect[0], nameRect[1]);
                int[] hitRect = NativeUImanager.getPartsPosition("/ui/pet_menu_scroll.dat", "pet_hit");
                // The row button is placed at the hit rectangle's top-left corner, divided back by
                // the screen scale in each axis.
                NativeUImanager.setPosition("/ui/pet_menu_button.dat", (int) (hitRect[0] / GlTextRenderer.getScreenInfo().getScaleX()), (int) (hitRect[1] / GlTextRenderer.getScreenInfo().getScaleY()));
                NativeUImanager.drawSsaOne("/ui/pet_menu_button.dat");
                int[] buttonRect = NativeUImanager.getPartsPosition("/ui/pet_menu_button.dat", "button_center0");
                // Label precedence: with no active pet, every row shows the summon label whatever
                // the selection. Otherwise the picked row shows the selected label, other rows
                // show the shift label while a pick exists, and without a pick each row shows the
                // swap label.
                if (PetManager.getInstance().activePetId() == 0) {
                    GlTextRenderer.drawTextCentered(ISFramework.getString("pet_summon"), buttonRect[0], buttonRect[1]);
                } else if (selectedSlot == i) {
                    GlTextRenderer.drawTextCentered(ISFramework.getString("pet_list_swap_selected"), buttonRect[0], buttonRect[1]);
                } else if (selectedSlot != -1) {
                    GlTextRenderer.drawTextCentered(ISFramework.getString("pet_list_swap_shift"), buttonRect[0], buttonRect[1]);
                } else {
                    GlTextRenderer.drawTextCentered(ISFramework.getString("pet_list_swap"), buttonRect[0], buttonRect[1]);
                }
            } else if (i == 0 && GameConfig.noPetsHint == 1) {
                GlTextRenderer.setTextColor(-7829368);
                int[] nameRect = NativeUImanager.getPartsPosition("/ui/pet_menu_scroll.dat", "pet_str");
                GlTextRenderer.drawText(ISFramework.getString("no_pets"), nameRect[0], nameRect[1]);
                GlTextRenderer.setTextColor(-1);
            }
        }

        // Resets the scroll layout offset that the last loop pass left behind.
        NativeUImanager.setPosition("/ui/pet_menu_scroll.dat", 0, 0);
        GlTextRenderer.refreshLayout();
        registerButtons();
    }

    @Override
    public int init() {
        // Clears any pick from a previous visit. The panel is built only on the first init, with
        // six visible items and TOUCH_UP mode. The return value is always -1.
        selectedSlot = -1;
        showFrame();
        if (scrollView == null) {
            scrollView = new ScrollPanel();
            scrollView.setParts("/ui/pet_menu.dat", "item_scroll_hit", "item_scroll_viewport", "item_scroll_singlesize", "item_scroll_bar", "item_scroll_bar_holder", "item_scroll_bar_holder_hit");
            scrollView.setup(6, ScrollPanel.TouchMode.TOUCH_UP);
            NativeUImanager.loadSsaFileB(ReportConfig.reportDir, "/ui/pet_menu_scroll.dat", partsFiles[0], 2.0f);
            NativeUImanager.AddBmpFile(ReportConfig.reportDir, "/ui/pet_menu_scroll.dat", partsFiles[1]);
            NativeUImanager.AddBmpFile(ReportConfig.reportDir, "/ui/pet_menu_scroll.dat", partsFiles[2]);
            NativeUImanager.gotoFrame("/ui/pet_menu_scroll.dat", 1);
        }
        PetTable pets = PetManager.getInstance().getPetData();
        if (pets != null && pets.entries != null) {
            // The item count is updated before PartyStore is rebuilt from the current order.
            scrollView.onItemCountChanged(pets.entries.size());
            refreshPetIds(pets);
        }
        return -1;
    }

    /**
     * Keeps the panel's item count in step with the pet table on every call, and always returns
     * -1.
     */
    @Override
    public int updateScroll() {
        if (scrollView == null) {
            return -1;
        }
        PetTable petTable = PetManager.getInstance().getPetData();
        if (petTable != null && petTable.entries != null) {
            scrollView.onItemCountChanged(petTable.entries.size());
        }
        return -1;
    }

    /**
     * Return codes: 10001, 1, 3 and 10000 for button_hit0 to button_hit3, 2 for a pet row in
     * non-swap mode, and -1 otherwise. Only DOWN states act.
     */
    @Override
    public int handleInput() {
        if (scrollView == null) {
            return -1;
        }
        // In swap mode, a row touch returns -1 at once, so the buttons are not polled in that
        // call.
        if (GameConfig.swapMode == 1) {
            // First touch selects a pet, second touch swaps it with the touched one
            int touchedPet = findTouchedPet();
            if (touchedPet != -1) {
                if (selectedSlot == -1) {
                    selectedSlot = touchedPet;
                } else {
                    // Touching the same row twice passes equal indices, which writes one id to one
                    // slot twice, and then the pick is cleared.
                    swapPets(selectedSlot, touchedPet);
                    selectedSlot = -1;
                    PartyStore.getInstance().notifyChanged();
                }
                return -1;
            }
        }
        int touchCount = NativeUImanager.updateTouchParts("/ui/pet_menu.dat");
        // touchNames holds name and state pairs, so i steps by 2. moveToPart receives that pair
        // index.
        for (int i = 0; i < touchCount; i += 2) {
            String touchName = NativeUImanager.touchNames[i];
            String touchState = NativeUImanager.touchNames[i + 1];
            if (touchState.equals("DOWN")) {
                if (touchName.equals("button_hit0")) {
                    ISFramework.moveToPart(i);
                    return 10001;
                }
                if (touchName.equals("button_hit1")) {
                    ISFramework.moveToPart(i);
                    return 1;
                }
                if (touchName.equals("button_hit2")) {
                    ISFramework.moveToPart(i);
                    return 3;
                }
                if (touchName.equals("button_hit3")) {
                    ISFramework.moveToPart(i);
                    return 10000;
                }
                // Tests pet_hit0 to pet_hit5, capped by the pet count; with 3 pets only pet_hit0
                // to pet_hit2 are checked. selectedSlot becomes that part number, from 0 to 5.
                if (GameConfig.swapMode == 0) {
                    PetTable petTable = PetManager.getInstance().getPetData();
                    int slot = 0;
                    while (slot < 6 && slot < petTable.entries.size()) {
                        if (touchName.equals("pet_hit" + slot)) {
                            ISFramework.moveToPart(i);
                            selectedSlot = slot;
                            return 2;
                        }
                        slot++;
                    }
                }
            }
        }
        return -1;
    }
}
