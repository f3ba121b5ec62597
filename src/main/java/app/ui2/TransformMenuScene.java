/*
 * Runs a multi-mode menu for browsing, applying, favoriting and synthesizing transform entries
 * held by PlacementRegistry, drawn from two native SSA layout files. loadResources must run before
 * the other methods, because it creates the resource slots and reads every layout position. After
 * that, updateScreen, drawScreen and handleTouch each act on the current mode. Touch handlers only
 * request a mode through setNextMode; updateScreen adopts it and moves the layout frame, so
 * drawing and touch use the new mode from the next frame on. Base and resource slots hold entries
 * taken from the registry with copy(), and changes to them are followed by recalcSynthesisBonus,
 * whose two bonuses gate the synthesis request.
 */
package app.ui2;

import android.util.SparseArray;

import app.config.GameConfig;
import app.config.ReportConfig;
import app.field.MapManager;
import app.player.PlayerActor;
import app.skill.BuffSlotInfo;
import app.skill.IslandMenu;
import app.skill.PlacementRegistry;
import app.skill.StatusSnapshot;
import app.ui.ChatLogView;
import app.ui.ColorPolygon;
import app.ui.GlTextRenderer;
import app.ui.Sprite;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

/**
 * The scene's state lives in instance fields. The layout file names and the mode-to-frame table
 * are static, so all instances share them.
 */
public class TransformMenuScene extends Screen {
    /**
     * Indexed by an entry's index field (its grade, 0 to 4), matching gradeIcons. Used in the
     * detail title and in the rank-up chat message, which indexes it with the grade returned by
     * getTransformGradeInfo.
     */
    private String[] gradeNames;
    /**
     * Each label array runs parallel to the parts array below it: label i is drawn at the
     * rectangle loadResources reads for part i, so both must keep the same length and order. These
     * mode labels are the four captions of the top menu (mode 1).
     */
    private String[] modeLabels;
    private String[] modeParts;
    /**
     * Captions for the list screens (mode 2, reused by modes 5 to 7). Slot 2 is only used as the
     * level format string appended to names, and slot 5 is the ascending-order caption drawn by
     * drawSortLabel.
     */
    private String[] infoLabels;
    private String[] infoParts;
    /**
     * Captions for the synthesis page (mode 4). Slot 8 formats a name with a level, and slot 9
     * formats a speed value that is also reused in every grid cell. Slot 10 carries no text and
     * only supplies the rectangle where the bonus line is drawn.
     */
    private String[] synthesisLabels;
    private String[] synthesisParts;
    /**
     * Captions for the detail page (mode 3). Slot 0 is a format taking a name, a total speed and a
     * grade name.
     */
    private String[] detailLabels;
    private String[] detailParts;
    /**
     * Mode requested by setNextMode. currentMode only takes this value inside applyPendingMode, so
     * a request made during handleTouch takes effect at the next updateScreen. The modes handled
     * are 1 top menu, 2 item list, 3 item detail, 4 synthesis, 5 base pick, 6 single material pick
     * and 7 bulk material pick.
     */
    private int pendingMode = 0;
    private int currentMode = 0;
    /**
     * Transform icon sprites keyed by an entry's level value. drawTransformIcon fills it lazily,
     * so each icon file is read from the zip once per scene instance.
     */
    public SparseArray iconCache = new SparseArray();
    /**
     * One badge sprite per grade index 0 to 4, filled by loadResources. drawGradeIcon skips
     * indices outside this range.
     */
    public Sprite[] gradeIcons = new Sprite[5];
    public Sprite favoriteIcon = new Sprite();
    /**
     * Entry chosen as the synthesis base. Its lastId is the registry key used to look up the live
     * entry again, and a lastId of -1 is treated as "empty" throughout the scene.
     */
    private StatusSnapshot baseSlot = new StatusSnapshot();
    /**
     * Five material slots, each an entry taken from the registry or empty (lastId -1). The array
     * starts out with null elements; loadResources creates them, and later code either replaces a
     * slot with a copy() or resets it in place.
     */
    private StatusSnapshot[] resourceSlots = new StatusSnapshot[5];
    /**
     * Bonuses computed by recalcSynthesisBonus. At most one of them is non-zero at a time, and the
     * synthesis button only opens a dialog when one of them is.
     */
    private int speedBonus;
    private int rankupBonus;
    /**
     * sortType cycles through 0 to 3, drawn with the id, rare, speed and favorite captions.
     * sortOrder is 1 for the ascending caption or 2 for the descending one. applySort passes both
     * to the registry.
     */
    private int sortType;
    private int sortOrder;
    private DialogWidget dialog = new DialogWidget();
    /**
     * Rectangles of layout parts stored as {left, top, right, bottom}. Indices 0 and 1 give the
     * drawing origin, and widths and heights are taken as [2]-[0] and [3]-[1]. All of them are
     * read from the layout in loadResources.
     */
    private int[][] listPositions;
    private int[][] infoPositions;
    /**
     * Scrolls the four-column item grid shared by modes 2 and 5 to 7. It is given the row count,
     * not the item count.
     */
    private ScrollPanel scrollHelper;
    /**
     * The highlight frame is 8 pixels larger than a cell and outlines the highlighted cell. The
     * second frame is exactly cell-sized and is drawn over entries that the current pick mode
     * greys out.
     */
    private ColorPolygon selectedHitFrame;
    private ColorPolygon favoriteHitFrame;
    /**
     * Registry position of the highlighted grid cell, or -1 for none. Because it is a position in
     * the sorted list, the sort buttons of modes 2, 5 and 6 clear it: a re-sort moves entries to
     * other positions.
     */
    public int selectedIndex;
    /**
     * Material slot that mode 6 is filling. The five slot buttons of mode 4 set it.
     */
    public int resourceSlotIndex;
    private int[] itemHitRect;
    private int[] gradeIconPos;
    private int[] favoIconPos;
    /**
     * Records which dialog mode 4 opened: 2 for the yes/no synthesis confirmation, 1 for a plain
     * notice. updateScreen only sends the synthesis request when it is 2 and the first button was
     * chosen.
     */
    private int synthesisConfirm;
    /**
     * Non-zero while a server request is outstanding: 1 after a synthesis request, 2 after a
     * favorite toggle. Button touches in modes 3 and 4 are ignored until updateScreen sees the
     * reply and sets it back to 0.
     */
    private int connectionState;
    /**
     * Synthesis page rectangles. There is one per synthesis caption, and the arrays below add hit,
     * grade and center rectangles for each of the five materials and hit, grade and favorite
     * rectangles for the base.
     */
    private int[][] synthesisPositions;
    private int[][] resourceCenterPositions;
    private int[][] resourceHitPositions;
    private int[][] resourceGradePositions;
    private int[] baseHitPos;
    private int[] baseGradePos;
    private int[] baseFavoPos;
    /**
     * Detail page rectangles, one per detail caption. The preview fields below hold the large
     * icon, its grade badge and its favorite marker.
     */
    private int[][] detailPositions;
    private int[] previewHitPos;
    private int[] previewGradePos;
    private int[] previewFavoPos;
    /**
     * Index 0 is the main layout, which switches frames per mode. Index 1 holds the grid cell
     * layout, whose part rectangles are reused for every cell with row and column offsets.
     */
    private static final String[] menuFiles = new String[]{"/ui/transform_menu.dat", "/ui/transform_menu_sub.dat"};
    /**
     * Bitmaps for the layouts. The first is passed when each layout is loaded, and the rest are
     * added to both layouts afterwards.
     */
    private static final String[] partFiles = new String[]{"/ui/parts01.dat", "/ui/parts_icon01.dat", "/ui/parts02.dat"};
    // Frame of the menu file shown for each mode
    private static final int[] frameIndices;

    /**
     * Adopts a requested mode once per change and moves the main layout to that mode's frame. A
     * pending value outside 1 to 7 still becomes currentMode but moves no frame; drawScreen then
     * draws only the main layout, and updateScreen and handleTouch do nothing for it.
     */
    private void applyPendingMode() {
        if (this.currentMode == this.pendingMode) {
            return;
        }
        switch (this.pendingMode) {
            case 1:
                NativeUImanager.gotoFrame(menuFiles[0], frameIndices[this.pendingMode]);
                break;
            case 2:
            case 5:
            case 6:
            case 7:
                NativeUImanager.gotoFrame(menuFiles[0], frameIndices[this.pendingMode]);
                // List-style modes also put the cell layout back on frame 1, where loadResources
                // measured the cell rectangles. drawScreen moves it to the mode's own frame just
                // before drawing the grid.
                NativeUImanager.gotoFrame(menuFiles[1], 1);
                break;
            case 3:
                NativeUImanager.gotoFrame(menuFiles[0], frameIndices[this.pendingMode]);
                break;
            case 4:
                NativeUImanager.gotoFrame(menuFiles[0], frameIndices[this.pendingMode]);
                break;
        }
        this.currentMode = this.pendingMode;
    }

    /**
     * Resolves all caption strings once and sizes each position array to match its caption array.
     * The rectangles stay zeroed until loadResources reads them from the layout, and the resource
     * slots stay null until then.
     */
    public TransformMenuScene() {
        this.gradeNames = new String[]{ISFramework.getString(""), ISFramework.getString("transform_menu_bronze"), ISFramework.getString("transform_menu_silver"), ISFramework.getString("transform_menu_gold"), ISFramework.getString("transform_menu_platinum")};
        this.modeLabels = new String[]{ISFramework.getString("transform_menu_item_list"), ISFramework.getString("transform_menu_synthesis"), ISFramework.getString("transform_item_menu"), ISFramework.getString("transform_menu_back")};
        this.modeParts = new String[]{"mode_list_button_center", "mode_synthesis_button_center", "mode_select_center", "back_button_center"};
        this.infoLabels = new String[]{ISFramework.getString("transform_menu_title_list"), ISFramework.getString("transform_menu_back"), ISFramework.getString("transform_menu_item_lv"), ISFramework.getString("transform_menu_information"), ISFramework.getString("transform_menu_sort_id"), ISFramework.getString("transform_list_ascending_order")};
        this.infoParts = new String[]{"menu_title_center", "back_button_center", "", "information_button_center", "sort_button_center", "sortorder_button_str"};
        this.synthesisLabels = new String[]{ISFramework.getString("transform_menu_title_synthesis"), ISFramework.getString("transform_menu_synthesis_info"), ISFramework.getString("transform_menu_select_collect"), ISFramework.getString("transform_menu_synthesis"), ISFramework.getString("transform_menu_back"), ISFramework.getString("transform_menu_synthesis_base"), ISFramework.getString("transform_menu_synthesis_resorce"), ISFramework.getString("transform_menu_item_informasion"), ISFramework.getString("transform_menu_item_name"), ISFramework.getString("transform_menu_move_speed"), ""};
        this.synthesisParts = new String[]{"menu_title_center", "", "bulk_select_button_center", "synthesis_button_center", "back_button_center", "synthesis_base_str", "synthesis_resorce_str", "item_comment_str", "item_comment_str0", "item_comment_str1", "item_comment_str2"};
        this.detailLabels = new String[]{ISFramework.getString("transform_menu_item_data"), ISFramework.getString("transform_menu_back"), ISFramework.getString("transform_menu_morph"), ISFramework.getString("transform_menu_favorite"), ISFramework.getString("transform_menu_synthesis"), ISFramework.getString("transform_menu_item_informasion")};
        this.detailParts = new String[]{"menu_title_center", "back_button_center", "useitem_button_str", "favorite_button_str", "synthesis_menu_button_str", "item_comment_str"};
        this.listPositions = new int[this.modeLabels.length][4];
        this.infoPositions = new int[this.infoLabels.length][4];
        this.scrollHelper = new ScrollPanel();
        this.selectedHitFrame = new ColorPolygon(0, 0, 0, 0);
        this.favoriteHitFrame = new ColorPolygon(0, 0, 0, 0);
        this.itemHitRect = new int[4];
        this.gradeIconPos = new int[4];
        this.favoIconPos = new int[4];
        this.synthesisPositions = new int[this.synthesisLabels.length][4];
        this.resourceHitPositions = new int[5][4];
        this.resourceCenterPositions = new int[5][4];
        this.resourceGradePositions = new int[5][4];
        this.baseHitPos = new int[4];
        this.baseGradePos = new int[4];
        this.baseFavoPos = new int[4];
        this.detailPositions = new int[this.detailLabels.length][4];
        this.previewHitPos = new int[4];
        this.previewGradePos = new int[4];
        this.previewFavoPos = new int[4];
    }

    /**
     * Releases both layout files that loadResources loaded. The cached icon sprites and grade
     * badges are not touched here, and the layouts must be loaded again by loadResources before
     * the scene is drawn.
     */
    @Override
    public void onStop() {
        for (String deleteSsaFile : menuFiles) {
            NativeUImanager.deleteSsaFile(deleteSsaFile);
        }
    }

    /**
     * Recomputes both bonuses from the live registry entries behind baseSlot and the filled
     * material slots. With no base (the lookup by lastId fails), both stay 0, which dims the
     * synthesis button and makes its handler do nothing. A base whose version plus offset equals
     * its total takes the rank-up path; any other base takes the speed path, so only one bonus can
     * grow.
     */
    public void recalcSynthesisBonus() {
        this.speedBonus = 0;
        this.rankupBonus = 0;
        StatusSnapshot findByKey = PlacementRegistry.getInstance().findByKey(this.baseSlot.lastId);
        if (findByKey != null) {
            // At full level only rank-up material counts
            if (findByKey.total == findByKey.version + findByKey.offset) {
                // Each filled slot whose entry has the base's status, or has grade 0, adds 20;
                // other materials add nothing on this path. Example: two matching slots and one
                // other give rankupBonus 40 and speedBonus 0.
                for (int i = 0; i < this.resourceSlots.length; i++) {
                    if (this.resourceSlots[i].lastId != -1) {
                        StatusSnapshot findByKey2 = PlacementRegistry.getInstance().findByKey(this.resourceSlots[i].lastId);
                        if (findByKey2 != null && (findByKey2.status == findByKey.status || findByKey2.index == 0)) {
                            this.rankupBonus += 20;
                        }
                    }
                }
                // Returning here keeps speedBonus at 0 for a base at full level.
                return;
            }
            // Below full level, each filled slot adds an amount by grade (1: 20, 2: 40, 3: 80, 4:
            // 200, others 0) plus version / 2 * 100. Example: a grade-2 material at version 3 adds
            // 40 + 150 = 190, and a grade-0 material at version 1 adds 0 + 50 = 50.
            for (int i2 = 0; i2 < this.resourceSlots.length; i2++) {
                if (this.resourceSlots[i2].lastId != -1) {
                    StatusSnapshot findByKey3 = PlacementRegistry.getInstance().findByKey(this.resourceSlots[i2].lastId);
                    if (findByKey3 != null) {
                        int i3;
                        switch (findByKey3.index) {
                            case 1:
                                i3 = 20;
                                break;
                            case 2:
                                i3 = 40;
                                break;
                            case 3:
                                i3 = 80;
                                break;
                            case 4:
                                i3 = 200;
                                break;
                            default:
                                i3 = 0;
                                break;
                        }
                        // The sum is computed in float and truncated back to int after each
                        // material, so each version step is worth 50 (version 1 gives 50, version
                        // 2 gives 100).
                        this.speedBonus = (int) (((float) this.speedBonus) + (((float) i3) + ((((float) findByKey3.version) / 2.0f) * 100.0f)));
                    }
                }
            }
        }
    }

    /**
     * Draws the main layout, then the text and sprites for the current mode from the rectangles
     * captured in loadResources. Grid cells are placed from the scroll state: column c of row r is
     * drawn at the cell rectangle shifted right by c * itemSpan and down by r * itemSize -
     * scrollOffset. Whenever the text color switches to the alternate color it is set back to -1
     * afterwards, because later captions assume -1.
     */
    public void drawScreen() {
        GlTextRenderer.setTextColor(-1);
        NativeUImanager.drawSsaOne(menuFiles[0]);
        switch (this.currentMode) {
            case 1:
                // The top menu draws only its four button captions.
                GlTextRenderer.drawTextCentered(this.modeLabels[0], this.listPositions[0][0], this.listPositions[0][1]);
                GlTextRenderer.drawTextCentered(this.modeLabels[1], this.listPositions[1][0], this.listPositions[1][1]);
                GlTextRenderer.drawTextCentered(this.modeLabels[2], this.listPositions[2][0], this.listPositions[2][1]);
                GlTextRenderer.drawTextCentered(this.modeLabels[3], this.listPositions[3][0], this.listPositions[3][1]);
                return;
            case 2: {
                // During a guild battle, the title also names the player's current form. That
                // entry is found by pairing the player's weapon and armor ids with an entry's
                // status and version, and the level suffix is added only when its version is
                // non-zero.
                if (PlayerActor.getInstance2().isGuildBattle()) {
                    StatusSnapshot findByA = PlacementRegistry.getInstance().findByAAndH(PlayerActor.getInstance2().getWeaponId2(), PlayerActor.getInstance2().getArmorId());
                    if (findByA != null) {
                        if (findByA.version == 0) {
                            GlTextRenderer.drawTextCentered(this.infoLabels[0] + String.format(ISFramework.getString("transform_now_trans"), new Object[]{findByA.labels[0], ""}), this.infoPositions[0][0], this.infoPositions[0][1]);
                        } else {
                            GlTextRenderer.drawTextCentered(this.infoLabels[0] + String.format(ISFramework.getString("transform_now_trans"), new Object[]{findByA.labels[0], String.format(ISFramework.getString("transform_menu_item_lv"), new Object[]{Integer.valueOf(findByA.version)})}), this.infoPositions[0][0], this.infoPositions[0][1]);
                        }
                    } else {
                        GlTextRenderer.drawTextCentered(this.infoLabels[0], this.infoPositions[0][0], this.infoPositions[0][1]);
                    }
                } else {
                    GlTextRenderer.drawTextCentered(this.infoLabels[0], this.infoPositions[0][0], this.infoPositions[0][1]);
                }
                // The order caption depends on GameConfig.sortOrderEnabled, the same flag the
                // static initializer uses to choose the list frames.
                if (GameConfig.sortOrderEnabled == 1) {
                    drawSortLabel();
                }
                // With single-tap selection a tap opens the detail page directly, so the
                // information button caption is left out.
                if (GameConfig.singleTapSelect != 1) {
                    GlTextRenderer.drawTextCentered(this.infoLabels[3], this.infoPositions[3][0], this.infoPositions[3][1]);
                }
                GlTextRenderer.drawTextCentered(this.infoLabels[1], this.infoPositions[1][0], this.infoPositions[1][1]);
                // The sort button caption follows sortType 0 to 3; any other value leaves it
                // blank.
                switch (this.sortType) {
                    case 0:
                        GlTextRenderer.drawTextCentered(this.infoLabels[4], this.infoPositions[4][0], this.infoPositions[4][1]);
                        break;
                    case 1:
                        GlTextRenderer.drawTextCentered(ISFramework.getString("transform_menu_sort_rare"), this.infoPositions[4][0], this.infoPositions[4][1]);
                        break;
                    case 2:
                        GlTextRenderer.drawTextCentered(ISFramework.getString("transform_menu_sort_speed"), this.infoPositions[4][0], this.infoPositions[4][1]);
                        break;
                    case 3:
                        GlTextRenderer.drawTextCentered(ISFramework.getString("transform_menu_sort_favorite"), this.infoPositions[4][0], this.infoPositions[4][1]);
                        break;
                }
                // Grid metrics come from the scroll panel. The cells are clipped to the viewport
                // set below from the panel's bounds.
                int count = PlacementRegistry.getInstance().getCount();
                int[] viewBounds = this.scrollHelper.getViewBounds();
                int itemSize = this.scrollHelper.getItemSize();
                int itemSpan = this.scrollHelper.getItemSpan();
                // The row count is the item count rounded up to whole rows of four: 10 items give
                // 2 + 1 = 3 rows, and 8 items give exactly 2.
                int i3 = (count / 4) + (count % 4 > 0 ? 1 : 0);
                int scrollOffset = this.scrollHelper.getScrollOffset();
                int scrollIndex = this.scrollHelper.getScrollIndex();
                // At most three rows are drawn, starting at the first visible row. Example:
                // scrollIndex 4 with 6 rows draws rows 4 and 5 only.
                int min = Math.min(scrollIndex + 3, i3);
                GlTextRenderer.setupViewportRect(viewBounds);
                // The cell layout moves to this mode's frame so that the text part read below
                // comes from it. The font size is then set to the height of the first text part.
                NativeUImanager.gotoFrame(menuFiles[1], frameIndices[this.currentMode]);
                int[] partsPosition2 = NativeUImanager.getPartsPosition(menuFiles[1], "icon_scroll_center0");
                int[] partsPosition3 = NativeUImanager.getPartsPosition(menuFiles[1], "icon_scroll_center1");
                this.favoriteIcon.setSize(this.favoIconPos[2] - this.favoIconPos[0], this.favoIconPos[3] - this.favoIconPos[1]);
                GlTextRenderer.setFontSize(partsPosition2[3] - partsPosition2[1]);
                // An empty registry shows only the no-entries notice in the alternate color; the
                // color is restored to -1 after the grid branch.
                if (count == 0) {
                    GlTextRenderer.setTextColor(-6515564);
                    GlTextRenderer.drawText(ISFramework.getString("no_trans"), partsPosition3[0], partsPosition3[1]);
                } else {
                    while (scrollIndex < min) {
                        int i = 0;
                        while (i < 4) {
                            // i2 is the registry position of the cell at row scrollIndex, column
                            // i. Cells past the last entry in a partly filled final row are
                            // skipped.
                            int i2 = (scrollIndex * 4) + i;
                            if (i2 < count) {
                                StatusSnapshot at = PlacementRegistry.getInstance().getAt(i2);
                                if (this.selectedIndex == i2) {
                                    // The highlight frame is drawn before the icon, 4 pixels up
                                    // and left of the cell, so the 8-pixel-larger frame shows as a
                                    // 4-pixel border around the icon drawn over it.
                                    this.selectedHitFrame.setPosition((this.itemHitRect[0] + (itemSpan * i)) - 4, (this.itemHitRect[1] + ((scrollIndex * itemSize) - scrollOffset)) - 4);
                                    this.selectedHitFrame.draw();
                                }
                                // The icon comes from the entry's level field and the badge from
                                // its index field, each sized to its part rectangle within the
                                // cell.
                                drawTransformIcon(at.level, this.itemHitRect[0] + (itemSpan * i), this.itemHitRect[1] + ((scrollIndex * itemSize) - scrollOffset), this.itemHitRect[2] - this.itemHitRect[0], this.itemHitRect[3] - this.itemHitRect[1]);
                                drawGradeIcon(at.index, this.gradeIconPos[0] + (itemSpan * i), this.gradeIconPos[1] + ((scrollIndex * itemSize) - scrollOffset), this.gradeIconPos[2] - this.gradeIconPos[0], this.gradeIconPos[3] - this.gradeIconPos[1]);
                                // groupId 1 marks a favorite here and throughout the scene; the
                                // favorite button flips it between 0 and 1.
                                if (at.groupId == 1) {
                                    this.favoriteIcon.setOffset(this.favoIconPos[0] + (itemSpan * i), this.favoIconPos[1] + ((scrollIndex * itemSize) - scrollOffset));
                                    this.favoriteIcon.draw();
                                }
                                // Each cell shows its offset through the speed format, with the
                                // level suffix added only for a non-zero version.
                                if (at.version == 0) {
                                    GlTextRenderer.drawTextCentered(String.format(this.synthesisLabels[9], new Object[]{Integer.valueOf(at.offset)}), partsPosition3[0] + (itemSpan * i), partsPosition3[1] + ((scrollIndex * itemSize) - scrollOffset));
                                } else {
                                    GlTextRenderer.drawTextCentered(String.format(this.synthesisLabels[9], new Object[]{Integer.valueOf(at.offset)}) + String.format(this.infoLabels[2], new Object[]{Integer.valueOf(at.version)}), partsPosition3[0] + (itemSpan * i), partsPosition3[1] + ((scrollIndex * itemSize) - scrollOffset));
                                }
                            }
                            i++;
                        }
                        scrollIndex++;
                    }
                }
                // The cell layout position is reset after the grid, and refreshLayout follows the
                // clipped drawing set up by setupViewportRect.
                NativeUImanager.setPosition(menuFiles[1], 0, 0);
                GlTextRenderer.refreshLayout();
                GlTextRenderer.setTextColor(-1);
                return;
            }
            case 3: {
                // Detail page for the entry at selectedIndex; mode 2 only opens it with a cell
                // highlighted. The preview icon, grade badge, favorite marker and description
                // lines all come from that entry.
                StatusSnapshot at2 = PlacementRegistry.getInstance().getAt(this.selectedIndex);
                if (at2 != null) {
                    // The preview uses the larger preview rectangles instead of the cell
                    // rectangles.
                    drawTransformIcon(at2.level, this.previewHitPos[0], this.previewHitPos[1], this.previewHitPos[2] - this.previewHitPos[0], this.previewHitPos[3] - this.previewHitPos[1]);
                    drawGradeIcon(at2.index, this.previewGradePos[0], this.previewGradePos[1], this.previewGradePos[2] - this.previewGradePos[0], this.previewGradePos[3] - this.previewGradePos[1]);
                    if (at2.groupId == 1) {
                        this.favoriteIcon.setOffset(this.previewFavoPos[0], this.previewFavoPos[1]);
                        this.favoriteIcon.setSize(this.previewFavoPos[2] - this.previewFavoPos[0], this.previewFavoPos[3] - this.previewFavoPos[1]);
                        this.favoriteIcon.draw();
                    }
                    // labels[1] to labels[3] are the three description lines, drawn at fixed parts
                    // of the main layout; labels[0] is the name used in titles.
                    GlTextRenderer.drawTextAtPart(at2.labels[1], menuFiles[0], "item_comment_str0");
                    GlTextRenderer.drawTextAtPart(at2.labels[2], menuFiles[0], "item_comment_str1");
                    GlTextRenderer.drawTextAtPart(at2.labels[3], menuFiles[0], "item_comment_str2");
                    if (at2.version == 0) {
                        // The title format takes the name, version + offset and the grade name.
                        // Example: offset 100 and version 3 show 103. The name gets the level
                        // suffix only when version is non-zero.
                        GlTextRenderer.drawTextCentered(String.format(this.detailLabels[0], new Object[]{at2.labels[0], Integer.valueOf(at2.offset + at2.version), this.gradeNames[at2.index]}), this.detailPositions[0][0], this.detailPositions[0][1]);
                    } else {
                        GlTextRenderer.drawTextCentered(String.format(this.detailLabels[0], new Object[]{String.format(this.synthesisLabels[8], new Object[]{at2.labels[0], Integer.valueOf(at2.version)}), Integer.valueOf(at2.offset + at2.version), this.gradeNames[at2.index]}), this.detailPositions[0][0], this.detailPositions[0][1]);
                    }
                }
                GlTextRenderer.drawTextCentered(this.detailLabels[1], this.detailPositions[1][0], this.detailPositions[1][1]);
                // The apply caption uses the alternate color for grade-0 entries, matching
                // handleTouch, which ignores the apply button for them.
                if (at2.index == 0) {
                    GlTextRenderer.setTextColor(-6515564);
                    GlTextRenderer.drawText(this.detailLabels[2], this.detailPositions[2][0], this.detailPositions[2][1]);
                    GlTextRenderer.setTextColor(-1);
                } else {
                    GlTextRenderer.drawText(this.detailLabels[2], this.detailPositions[2][0], this.detailPositions[2][1]);
                }
                GlTextRenderer.drawText(this.detailLabels[3], this.detailPositions[3][0], this.detailPositions[3][1]);
                GlTextRenderer.drawText(this.detailLabels[4], this.detailPositions[4][0], this.detailPositions[4][1]);
                GlTextRenderer.drawText(this.detailLabels[5], this.detailPositions[5][0], this.detailPositions[5][1]);
                // The dialog is drawn last so it covers the page.
                this.dialog.draw();
                return;
            }
            case 4: {
                // Synthesis page: fixed captions first, then the synthesis button, then the base
                // and the five material slots.
                GlTextRenderer.drawTextCentered(this.synthesisLabels[0], this.synthesisPositions[0][0], this.synthesisPositions[0][1]);
                GlTextRenderer.drawTextCentered(this.synthesisLabels[2], this.synthesisPositions[2][0], this.synthesisPositions[2][1]);
                GlTextRenderer.drawTextCentered(this.synthesisLabels[4], this.synthesisPositions[4][0], this.synthesisPositions[4][1]);
                GlTextRenderer.drawText(this.synthesisLabels[5], this.synthesisPositions[5][0], this.synthesisPositions[5][1]);
                GlTextRenderer.drawText(this.synthesisLabels[6], this.synthesisPositions[6][0], this.synthesisPositions[6][1]);
                GlTextRenderer.drawText(this.synthesisLabels[7], this.synthesisPositions[7][0], this.synthesisPositions[7][1]);
                // The synthesis caption is dimmed when both bonuses are 0, since the button's
                // handler only opens a dialog when one of them is set.
                if (this.speedBonus > 0 || this.rankupBonus > 0) {
                    GlTextRenderer.drawTextCentered(this.synthesisLabels[3], this.synthesisPositions[3][0], this.synthesisPositions[3][1]);
                } else {
                    GlTextRenderer.setTextColor(-6515564);
                    GlTextRenderer.drawTextCentered(this.synthesisLabels[3], this.synthesisPositions[3][0], this.synthesisPositions[3][1]);
                    GlTextRenderer.setTextColor(-1);
                }
                // Base details are drawn from the live registry entry found by lastId, not from
                // the stored copy, so they reflect the registry after a synthesis.
                StatusSnapshot findByKey = PlacementRegistry.getInstance().findByKey(this.baseSlot.lastId);
                if (findByKey != null) {
                    if (this.baseSlot.lastId != -1) {
                        if (findByKey.version == 0) {
                            GlTextRenderer.drawText(findByKey.labels[0], this.synthesisPositions[8][0], this.synthesisPositions[8][1]);
                        } else {
                            GlTextRenderer.drawText(String.format(this.synthesisLabels[8], new Object[]{findByKey.labels[0], Integer.valueOf(findByKey.version)}), this.synthesisPositions[8][0], this.synthesisPositions[8][1]);
                        }
                        // Speed shown for the base is offset + version, e.g. 100 + 3 = 103,
                        // matching the detail title.
                        GlTextRenderer.drawText(String.format(this.synthesisLabels[9], new Object[]{Integer.valueOf(findByKey.offset + findByKey.version)}), this.synthesisPositions[9][0], this.synthesisPositions[9][1]);
                        drawTransformIcon(findByKey.level, this.baseHitPos[0], this.baseHitPos[1], this.baseHitPos[2] - this.baseHitPos[0], this.baseHitPos[3] - this.baseHitPos[1]);
                        drawGradeIcon(findByKey.index, this.baseGradePos[0], this.baseGradePos[1], this.baseGradePos[2] - this.baseGradePos[0], this.baseGradePos[3] - this.baseGradePos[1]);
                        if (findByKey.groupId == 1) {
                            this.favoriteIcon.setOffset(this.baseFavoPos[0], this.baseFavoPos[1]);
                            this.favoriteIcon.setSize(this.baseFavoPos[2] - this.baseFavoPos[0], this.baseFavoPos[3] - this.baseFavoPos[1]);
                            this.favoriteIcon.draw();
                        }
                        // A full base (version + offset == total) shows the rankupBonus line only
                        // when its flag is non-zero, and with flag 0 shows no bonus line. A base
                        // below full shows the speedBonus line.
                        if (findByKey.version + findByKey.offset == findByKey.total) {
                            if (findByKey.flag != 0) {
                                GlTextRenderer.drawText(String.format(ISFramework.getString("transform_menu_success_rankup"), new Object[]{Integer.valueOf(this.rankupBonus)}), this.synthesisPositions[10][0], this.synthesisPositions[10][1]);
                            }
                        } else {
                            GlTextRenderer.drawText(String.format(ISFramework.getString("transform_menu_success_speed"), new Object[]{Integer.valueOf(this.speedBonus)}), this.synthesisPositions[10][0], this.synthesisPositions[10][1]);
                        }
                    }
                } else if (GameConfig.showUnselectedHint == 1) {
                    GlTextRenderer.setTextColor(-6515564);
                    GlTextRenderer.drawText(ISFramework.getString("trans_not_select"), this.synthesisPositions[8][0], this.synthesisPositions[8][1]);
                    int[] partsPosition = NativeUImanager.getPartsPosition(menuFiles[1], "icon_scroll_center0");
                    int h = partsPosition[3] - partsPosition[1];
                    int h2 = ((this.baseHitPos[2] - this.baseHitPos[0]) / 2) + this.baseHitPos[0];
                    int h3 = ((this.baseHitPos[3] - this.baseHitPos[1]) / 2) + this.baseHitPos[1];
                    GlTextRenderer.drawTextCentered(ISFramework.getString("trans_not_select_short"), h2, h3 - (h / 2));
                    GlTextRenderer.setTextColor(-1);
                }
                // Each material slot shows a prompt when empty, or the level text, icon and grade
                // badge of its live registry entry when filled. A filled slot whose entry is no
                // longer found in the registry draws nothing.
                for (int i4 = 0; i4 < 5; i4++) {
                    if (this.resourceSlots[i4].lastId == -1) {
                        GlTextRenderer.drawTextCentered(ISFramework.getString("transform_menu_select_resorce"), this.resourceCenterPositions[i4][0], this.resourceCenterPositions[i4][1]);
                        if (GameConfig.showUnselectedHint == 1) {
                            GlTextRenderer.setTextColor(-6515564);
                            int[] partsPosition = NativeUImanager.getPartsPosition(menuFiles[1], "icon_scroll_center0");
                            int h = partsPosition[3] - partsPosition[1];
                            int h2 = ((this.resourceHitPositions[i4][2] - this.resourceHitPositions[i4][0]) / 2) + this.resourceHitPositions[i4][0];
                            int h3 = ((this.resourceHitPositions[i4][3] - this.resourceHitPositions[i4][1]) / 2) + this.resourceHitPositions[i4][1];
                            GlTextRenderer.drawTextCentered(ISFramework.getString("trans_not_select_short"), h2, h3 - (h / 2));
                            GlTextRenderer.setTextColor(-1);
                        }
                    } else {
                        StatusSnapshot findByKey2 = PlacementRegistry.getInstance().findByKey(this.resourceSlots[i4].lastId);
                        if (findByKey2 != null) {
                            // A filled material shows only its level (version) above the icon, not
                            // its name.
                            GlTextRenderer.drawTextCentered(String.format(this.infoLabels[2], new Object[]{Integer.valueOf(findByKey2.version)}), this.resourceCenterPositions[i4][0], this.resourceCenterPositions[i4][1]);
                            drawTransformIcon(findByKey2.level, this.resourceHitPositions[i4][0], this.resourceHitPositions[i4][1], this.resourceHitPositions[i4][2] - this.resourceHitPositions[i4][0], this.resourceHitPositions[i4][3] - this.resourceHitPositions[i4][1]);
                            drawGradeIcon(findByKey2.index, this.resourceGradePositions[i4][0], this.resourceGradePositions[i4][1], this.resourceGradePositions[i4][2] - this.resourceGradePositions[i4][0], this.resourceGradePositions[i4][3] - this.resourceGradePositions[i4][1]);
                        }
                    }
                }
                // The dialog is drawn last so it covers the synthesis page.
                this.dialog.draw();
                return;
            }
            case 5:
            case 6:
            case 7: {
                // The pick screens share the list layout, and their title logic matches mode 2.
                if (PlayerActor.getInstance2().isGuildBattle()) {
                    StatusSnapshot findByA = PlacementRegistry.getInstance().findByAAndH(PlayerActor.getInstance2().getWeaponId2(), PlayerActor.getInstance2().getArmorId());
                    if (findByA != null) {
                        if (findByA.version == 0) {
                            GlTextRenderer.drawTextCentered(this.infoLabels[0] + String.format(ISFramework.getString("transform_now_trans"), new Object[]{findByA.labels[0], ""}), this.infoPositions[0][0], this.infoPositions[0][1]);
                        } else {
                            GlTextRenderer.drawTextCentered(this.infoLabels[0] + String.format(ISFramework.getString("transform_now_trans"), new Object[]{findByA.labels[0], String.format(ISFramework.getString("transform_menu_item_lv"), new Object[]{Integer.valueOf(findByA.version)})}), this.infoPositions[0][0], this.infoPositions[0][1]);
                        }
                    } else {
                        GlTextRenderer.drawTextCentered(this.infoLabels[0], this.infoPositions[0][0], this.infoPositions[0][1]);
                    }
                } else {
                    GlTextRenderer.drawTextCentered(this.infoLabels[0], this.infoPositions[0][0], this.infoPositions[0][1]);
                }
                // The information and back parts are relabeled here. In modes 5 and 6 the
                // information part discards the slot's pick and back confirms it; in mode 7 the
                // information part clears all material slots.
                if (this.currentMode != 7) {
                    GlTextRenderer.drawTextCentered(ISFramework.getString("transform_menu_dispose"), this.infoPositions[3][0], this.infoPositions[3][1]);
                    GlTextRenderer.drawTextCentered(ISFramework.getString("transform_menu_select_fix"), this.infoPositions[1][0], this.infoPositions[1][1]);
                } else {
                    GlTextRenderer.drawTextCentered(ISFramework.getString("transform_menu_select_reset"), this.infoPositions[3][0], this.infoPositions[3][1]);
                    GlTextRenderer.drawTextCentered(ISFramework.getString("transform_menu_select_fix"), this.infoPositions[1][0], this.infoPositions[1][1]);
                }
                if (GameConfig.sortOrderEnabled == 1) {
                    drawSortLabel();
                }
                switch (this.sortType) {
                    case 0:
                        GlTextRenderer.drawTextCentered(this.infoLabels[4], this.infoPositions[4][0], this.infoPositions[4][1]);
                        break;
                    case 1:
                        GlTextRenderer.drawTextCentered(ISFramework.getString("transform_menu_sort_rare"), this.infoPositions[4][0], this.infoPositions[4][1]);
                        break;
                    case 2:
                        GlTextRenderer.drawTextCentered(ISFramework.getString("transform_menu_sort_speed"), this.infoPositions[4][0], this.infoPositions[4][1]);
                        break;
                    case 3:
                        GlTextRenderer.drawTextCentered(ISFramework.getString("transform_menu_sort_favorite"), this.infoPositions[4][0], this.infoPositions[4][1]);
                        break;
                }
                int count2 = PlacementRegistry.getInstance().getCount();
                int[] viewBounds2 = this.scrollHelper.getViewBounds();
                int itemSize2 = this.scrollHelper.getItemSize();
                int itemSpan2 = this.scrollHelper.getItemSpan();
                int i5 = (count2 / 4) + (count2 % 4 > 0 ? 1 : 0);
                int scrollOffset2 = this.scrollHelper.getScrollOffset();
                int scrollIndex2 = this.scrollHelper.getScrollIndex();
                int min2 = Math.min(scrollIndex2 + 3, i5);
                GlTextRenderer.setupViewportRect(viewBounds2);
                // Grid drawing matches mode 2 but uses the pick modes' frame and adds grey
                // overlays for entries the mode does not accept.
                NativeUImanager.gotoFrame(menuFiles[1], frameIndices[this.currentMode]);
                int[] partsPosition4 = NativeUImanager.getPartsPosition(menuFiles[1], "icon_scroll_center0");
                int[] partsPosition5 = NativeUImanager.getPartsPosition(menuFiles[1], "icon_scroll_center1");
                this.favoriteIcon.setSize(this.favoIconPos[2] - this.favoIconPos[0], this.favoIconPos[3] - this.favoIconPos[1]);
                GlTextRenderer.setFontSize(partsPosition4[3] - partsPosition4[1]);
                // Number of filled resource slots
                int selectedCount = 0;
                for (int i3 = 0; i3 < 5; i3++) {
                    if (this.resourceSlots[i3].lastId != -1) {
                        selectedCount++;
                    }
                }
                // The row count is 0 exactly when the registry is empty.
                if (i5 == 0) {
                    GlTextRenderer.setTextColor(-6515564);
                    GlTextRenderer.drawText(ISFramework.getString("no_trans"), partsPosition5[0], partsPosition5[1]);
                } else {
                    int i = scrollIndex2;
                    while (i < min2) {
                        int i2 = 0;
                        while (i2 < 4) {
                            // i6 is the registry position of the cell at row i, column i2.
                            int i6 = (i * 4) + i2;
                            if (i6 < count2) {
                                StatusSnapshot at3 = PlacementRegistry.getInstance().getAt(i6);
                                if (at3 != null) {
                                    boolean z2 = false;
                                    // z2 tells whether the entry already sits in a material slot.
                                    // In mode 6 the slot being edited is skipped, so its current
                                    // entry is not greyed.
                                    for (int i8 = 0; i8 < 5; i8++) {
                                        if (this.resourceSlots[i8].lastId == at3.lastId && (this.currentMode != 6 || i8 != this.resourceSlotIndex)) {
                                            z2 = true;
                                            break;
                                        }
                                    }
                                    boolean selected;
                                    boolean greyed;
                                    // Mode 7 highlights every entry already in a slot and greys
                                    // the base, favorites, and everything once all five slots are
                                    // full. Mode 6 highlights the tapped cell and greys entries in
                                    // other slots, the base and favorites. Mode 5 greys material
                                    // entries, grade 0, and full entries with flag 0, all cases
                                    // its touch handler also rejects.
                                    if (this.currentMode == 7) {
                                        selected = z2;
                                        greyed = this.baseSlot.lastId == at3.lastId || selectedCount == 5 || at3.groupId == 1;
                                    } else if (this.currentMode == 6) {
                                        selected = this.selectedIndex == i6;
                                        greyed = z2 || this.baseSlot.lastId == at3.lastId || at3.groupId == 1;
                                    } else {
                                        selected = this.selectedIndex == i6;
                                        greyed = z2 || at3.index == 0 || (at3.isFull() && at3.flag == 0);
                                    }
                                    if (selected) {
                                        this.selectedHitFrame.setPosition((this.itemHitRect[0] + (itemSpan2 * i2)) - 4, (this.itemHitRect[1] + ((i * itemSize2) - scrollOffset2)) - 4);
                                        this.selectedHitFrame.draw();
                                    }
                                    drawTransformIcon(at3.level, this.itemHitRect[0] + (itemSpan2 * i2), this.itemHitRect[1] + ((i * itemSize2) - scrollOffset2), this.itemHitRect[2] - this.itemHitRect[0], this.itemHitRect[3] - this.itemHitRect[1]);
                                    drawGradeIcon(at3.index, this.gradeIconPos[0] + (itemSpan2 * i2), this.gradeIconPos[1] + ((i * itemSize2) - scrollOffset2), this.gradeIconPos[2] - this.gradeIconPos[0], this.gradeIconPos[3] - this.gradeIconPos[1]);
                                    if (at3.groupId == 1) {
                                        this.favoriteIcon.setOffset(this.favoIconPos[0] + (itemSpan2 * i2), this.favoIconPos[1] + ((i * itemSize2) - scrollOffset2));
                                        this.favoriteIcon.draw();
                                    }
                                    // The grey overlay is drawn after the icons, badge and
                                    // favorite marker so it covers them.
                                    if (greyed) {
                                        this.favoriteHitFrame.setPosition(this.itemHitRect[0] + (itemSpan2 * i2), this.itemHitRect[1] + ((i * itemSize2) - scrollOffset2));
                                        this.favoriteHitFrame.draw();
                                    }
                                    if (at3.version == 0) {
                                        GlTextRenderer.drawTextCentered(String.format(this.synthesisLabels[9], new Object[]{Integer.valueOf(at3.offset)}), partsPosition5[0] + (itemSpan2 * i2), partsPosition5[1] + ((i * itemSize2) - scrollOffset2));
                                    } else {
                                        GlTextRenderer.drawTextCentered(String.format(this.synthesisLabels[9], new Object[]{Integer.valueOf(at3.offset)}) + String.format(this.infoLabels[2], new Object[]{Integer.valueOf(at3.version)}), partsPosition5[0] + (itemSpan2 * i2), partsPosition5[1] + ((i * itemSize2) - scrollOffset2));
                                    }
                                }
                            }
                            i2++;
                        }
                        i++;
                    }
                    NativeUImanager.setPosition(menuFiles[1], 0, 0);
                }
                GlTextRenderer.refreshLayout();
                GlTextRenderer.setTextColor(-1);
                this.dialog.draw();
                return;
            }
            default:
                return;
        }
    }

    /**
     * Draws the order caption at the order button: the ascending caption for sortOrder 1, the
     * descending string for 2, nothing for any other value. In ReportConfig test mode 4, the
     * caption is drawn at 70% of the cell text height and the font is then set back to the full
     * height. Example: a 30-pixel part gives 21, then 30 again.
     */
    private void drawSortLabel() {
        if (this.sortOrder == 1) {
            if (ReportConfig.getTestMode() == 4) {
                int[] partsPosition = NativeUImanager.getPartsPosition(menuFiles[1], "icon_scroll_center0");
                GlTextRenderer.setFontSize((int) (((float) (partsPosition[3] - partsPosition[1])) * 0.7f));
                String str = this.infoLabels[5];
                int[] iArr = this.infoPositions[5];
                GlTextRenderer.drawText(str, iArr[0], iArr[1]);
                GlTextRenderer.setFontSize(partsPosition[3] - partsPosition[1]);
                return;
            }
            String str = this.infoLabels[5];
            int[] iArr = this.infoPositions[5];
            GlTextRenderer.drawText(str, iArr[0], iArr[1]);
        } else if (this.sortOrder == 2) {
            if (ReportConfig.getTestMode() == 4) {
                int[] partsPosition = NativeUImanager.getPartsPosition(menuFiles[1], "icon_scroll_center0");
                GlTextRenderer.setFontSize((int) (((float) (partsPosition[3] - partsPosition[1])) * 0.7f));
                String str = ISFramework.getString("transform_list_descending_order");
                int[] iArr = this.infoPositions[5];
                GlTextRenderer.drawText(str, iArr[0], iArr[1]);
                GlTextRenderer.setFontSize(partsPosition[3] - partsPosition[1]);
                return;
            }
            String str = ISFramework.getString("transform_list_descending_order");
            int[] iArr = this.infoPositions[5];
            GlTextRenderer.drawText(str, iArr[0], iArr[1]);
        }
    }

    /**
     * Draws the badge for grade i with its origin at (i2, i3) and a size of i4 by i5; grades
     * outside 0 to 4 draw nothing. The sprites are shared, so offset and size are set again on
     * each call.
     */
    public void drawGradeIcon(int i, int i2, int i3, int i4, int i5) {
        if (i >= 0 && i < this.gradeIcons.length) {
            this.gradeIcons[i].setOffset(i2, i3);
            this.gradeIcons[i].setSize(i4, i5);
            this.gradeIcons[i].draw();
        }
    }

    /**
     * Draws the icon for id i at (i2, i3) with a size of i4 by i5; ids of 0 or below draw nothing.
     * An id not yet in the cache is loaded from the icon zip by name (id 12 reads
     * transform_icon_12.png) and stored under that id before drawing.
     */
    public void drawTransformIcon(int i, int i2, int i3, int i4, int i5) {
        if (i > 0) {
            // Icons are loaded on first use and cached by id
            if (this.iconCache.get(i) == null) {
                Sprite sprite = new Sprite();
                sprite.loadFromZip("transform/transform_icon.zip", "transform_icon_" + i + ".png");
                this.iconCache.put(i, sprite);
            }
            Sprite sprite = (Sprite) this.iconCache.get(i);
            sprite.setOffset(i2, i3);
            sprite.setSize(i4, i5);
            sprite.draw();
        }
    }

    /**
     * Loads both layouts and all sprites, resets the synthesis state and sort, and captures every
     * layout rectangle. Part positions depend on the layout's current frame, so each block first
     * moves menuFiles[0] to one mode's frame (top menu, item list, synthesis, detail) before
     * reading that mode's parts. It ends in mode 1 on its frame, with no highlight and no bonuses.
     */
    public void loadResources() {
        int i;
        NativeUImanager.loadSsaFileB(ReportConfig.reportDir, menuFiles[0], partFiles[0], 1.0f);
        NativeUImanager.loadSsaFileB(ReportConfig.reportDir, menuFiles[1], partFiles[0], 1.0f);
        // Extra bitmaps start at index 1 because index 0 was already given to loadSsaFileB for
        // both layouts.
        for (i = 1; i < partFiles.length; i++) {
            NativeUImanager.AddBmpFile(ReportConfig.reportDir, menuFiles[0], partFiles[i]);
            NativeUImanager.AddBmpFile(ReportConfig.reportDir, menuFiles[1], partFiles[i]);
        }
        // Badges for grades 1 to 4, and then grade 0, are loaded from the icon zip into gradeIcons
        // by grade index.
        Sprite sprite = new Sprite();
        sprite.loadFromZip("transform/transform_icon.zip", "grade_bronze.png");
        this.gradeIcons[1] = sprite;
        sprite = new Sprite();
        sprite.loadFromZip("transform/transform_icon.zip", "grade_silver.png");
        this.gradeIcons[2] = sprite;
        sprite = new Sprite();
        sprite.loadFromZip("transform/transform_icon.zip", "grade_gold.png");
        this.gradeIcons[3] = sprite;
        sprite = new Sprite();
        sprite.loadFromZip("transform/transform_icon.zip", "grade_platinum.png");
        this.gradeIcons[4] = sprite;
        sprite = new Sprite();
        sprite.loadFromZip("transform/transform_icon.zip", "grade_rainbow.png");
        this.gradeIcons[0] = sprite;
        // The favorite marker sprite is shared by the grid, the preview and the base slot, so each
        // use sets its own offset and size.
        this.favoriteIcon.loadFromZip("transform/transform_icon.zip", "transform_icon_favo.png");
        // Synthesis state starts empty: slot index 0, empty base, a reset dialog with its
        // resources loaded, and no confirmation pending.
        this.resourceSlotIndex = 0;
        this.baseSlot.reset();
        this.dialog.reset();
        this.dialog.loadResources();
        this.synthesisConfirm = 0;
        // sortType 0 with sortOrder 1 is the id sort with the ascending caption, and the registry
        // is reordered right away so the first list matches the captions.
        this.sortType = 0;
        this.sortOrder = 1;
        applySort();
        NativeUImanager.gotoFrame(menuFiles[0], frameIndices[1]);
        // Top menu button rectangles are read on frame 1.
        for (i = 0; i < this.modeLabels.length; i++) {
            this.listPositions[i] = NativeUImanager.getPartsPosition(menuFiles[0], this.modeParts[i]);
        }
        // List screen rectangles are read on mode 2's frame; modes 5 to 7 reuse them even when
        // their own frame differs.
        NativeUImanager.gotoFrame(menuFiles[0], frameIndices[2]);
        for (i = 0; i < this.infoLabels.length; i++) {
            this.infoPositions[i] = NativeUImanager.getPartsPosition(menuFiles[0], this.infoParts[i]);
        }
        // The scroll panel is configured while the main layout is on the item list frame.
        this.scrollHelper.setParts(menuFiles[0], "icon_scroll_hit", "icon_scroll_hit", "icon_scroll_singlesize", "icon_scroll_bar", "icon_scroll_holder", "icon_scroll_bar_hit");
        this.scrollHelper.setup(2, ScrollPanel.TouchMode.TOUCH_UP);
        // Cell rectangles are read from frame 1 of the cell layout, the frame applyPendingMode
        // restores for list modes; every grid cell reuses them with column and row offsets.
        NativeUImanager.gotoFrame(menuFiles[1], 1);
        this.selectedHitFrame.setColors(-65536, -65536, -65536, -65536);
        this.favoriteHitFrame.setColors(Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
        this.itemHitRect = NativeUImanager.getPartsPosition(menuFiles[1], "item_icon_hit");
        // The highlight is 8 pixels wider and taller than a cell and is drawn 4 pixels up and
        // left, which leaves a 4-pixel border on each side. The grey overlay matches the cell
        // exactly.
        this.selectedHitFrame.setSize((this.itemHitRect[2] - this.itemHitRect[0]) + 8, (this.itemHitRect[3] - this.itemHitRect[1]) + 8);
        this.favoriteHitFrame.setSize(this.itemHitRect[2] - this.itemHitRect[0], this.itemHitRect[3] - this.itemHitRect[1]);
        // Grade badge and favorite marker rectangles within a cell, shifted per cell like the
        // icon.
        this.gradeIconPos = NativeUImanager.getPartsPosition(menuFiles[1], "gread_icon_pos");
        this.favoIconPos = NativeUImanager.getPartsPosition(menuFiles[1], "favo_icon_pos");
        // -1 means no cell is highlighted.
        this.selectedIndex = -1;
        // Synthesis page rectangles are read on frame 4, with one rectangle per caption part.
        NativeUImanager.gotoFrame(menuFiles[0], frameIndices[4]);
        for (i = 0; i < this.synthesisLabels.length; i++) {
            this.synthesisPositions[i] = NativeUImanager.getPartsPosition(menuFiles[0], this.synthesisParts[i]);
        }
        // Material slot rectangles come from parts numbered 0 to 4 under the hit, grade icon and
        // center names.
        for (i = 0; i < 5; i++) {
            this.resourceHitPositions[i] = NativeUImanager.getPartsPosition(menuFiles[0], "synthesis_hit" + i);
            this.resourceGradePositions[i] = NativeUImanager.getPartsPosition(menuFiles[0], "synthesis_grade_icon" + i);
            this.resourceCenterPositions[i] = NativeUImanager.getPartsPosition(menuFiles[0], "synthesis_center" + i);
        }
        this.baseHitPos = NativeUImanager.getPartsPosition(menuFiles[0], "synthesis_base_hit");
        this.baseGradePos = NativeUImanager.getPartsPosition(menuFiles[0], "synthesis_base_grade_icon");
        this.baseFavoPos = NativeUImanager.getPartsPosition(menuFiles[0], "synthesis_base_favo_icon");
        this.speedBonus = 0;
        this.rankupBonus = 0;
        // Detail page rectangles and the preview rectangles are read on frame 3.
        NativeUImanager.gotoFrame(menuFiles[0], frameIndices[3]);
        for (i = 0; i < this.detailLabels.length; i++) {
            this.detailPositions[i] = NativeUImanager.getPartsPosition(menuFiles[0], this.detailParts[i]);
        }
        this.previewHitPos = NativeUImanager.getPartsPosition(menuFiles[0], "transform_preview_hit");
        this.previewGradePos = NativeUImanager.getPartsPosition(menuFiles[0], "transform_preview_grade_icon");
        this.previewFavoPos = NativeUImanager.getPartsPosition(menuFiles[0], "transform_preview_favo_icon");
        // The slots are created only here; until then the array holds nulls, so
        // recalcSynthesisBonus and the draw and touch paths that read slots depend on this method
        // having run.
        for (i = 0; i < this.resourceSlots.length; i++) {
            this.resourceSlots[i] = new StatusSnapshot();
        }
        // Both mode fields are set to 1 so that applyPendingMode sees no change. The explicit
        // gotoFrame puts the layout back on the top menu frame after all the reads above.
        this.pendingMode = 1;
        this.currentMode = 1;
        NativeUImanager.gotoFrame(menuFiles[0], frameIndices[1]);
        this.connectionState = 0;
        // The bonuses are recomputed last, after the slots exist, because the computation reads
        // every slot.
        recalcSynthesisBonus();
    }

    /**
     * Reorders the registry by the current sortType and passes sortOrder through; an unknown
     * sortType leaves the order unchanged. Positions held in selectedIndex refer to the old order
     * after a call.
     */
    public void applySort() {
        switch (this.sortType) {
            case 0:
                PlacementRegistry.getInstance().sortByBaseOrder(this.sortOrder);
                return;
            case 1:
                PlacementRegistry.getInstance().sortByBOrder(this.sortOrder);
                return;
            case 2:
                PlacementRegistry.getInstance().sortBySumOrder(this.sortOrder);
                return;
            case 3:
                PlacementRegistry.getInstance().sortByIndexOrder(this.sortOrder);
                return;
            default:
                return;
        }
    }

    /**
     * Only records the request. applyPendingMode performs it at the next updateScreen, so code
     * after a call still runs under the old mode.
     */
    public void setNextMode(int i) {
        this.pendingMode = i;
    }

    /**
     * Per-frame step. It applies a pending mode, then, depending on the mode, feeds the row count
     * to the scroll panel, advances the dialog and polls outstanding server requests. A finished
     * dialog is reset so it can be set up again.
     */
    public void updateScreen() {
        applyPendingMode();
        switch (this.currentMode) {
            case 2:
                // The row count is ceil(count / 4), e.g. 9 entries give 3 rows. It is recomputed
                // each frame so the scroll range follows registry changes.
                this.scrollHelper.onItemCountChanged((PlacementRegistry.getInstance().getCount() / 4) + (PlacementRegistry.getInstance().getCount() % 4 > 0 ? 1 : 0));
                return;
            case 3:
                this.dialog.update();
                if (this.dialog.isFinished()) {
                    this.dialog.reset();
                }
                // A favorite request is complete when getConnectionTransformItemInfo returns 0.
                // The local entry at selectedIndex is then flipped with XOR, 0 to 1 or 1 to 0, to
                // match the flag that was sent.
                if (this.connectionState != 0 && NativeConnection.getConnectionTransformItemInfo() == 0) {
                    PlacementRegistry.getInstance().getAt(this.selectedIndex).groupId ^= 1;
                    this.connectionState = 0;
                    return;
                }
                return;
            case 4:
                this.dialog.update();
                if (this.dialog.isFinished()) {
                    // The request is sent only for the yes/no confirmation (synthesisConfirm 2)
                    // answered with the first button, result 0.
                    if (this.synthesisConfirm == 2 && this.dialog.getResult() == 0) {
                        StatusSnapshot findByKey = PlacementRegistry.getInstance().findByKey(this.baseSlot.lastId);
                        if (findByKey != null) {
                            // The arrays carry six items: index 0 is the base and 1 to 5 are the
                            // material slots in order. Both fields are -1 for an empty slot or one
                            // whose entry is no longer in the registry.
                            int[] statuses = new int[6];
                            int[] versions = new int[6];
                            statuses[0] = findByKey.status;
                            versions[0] = findByKey.version;
                            for (int i = 0; i < 5; i++) {
                                StatusSnapshot findByKey2 = PlacementRegistry.getInstance().findByKey(this.resourceSlots[i].lastId);
                                if (this.resourceSlots[i].lastId == -1 || findByKey2 == null) {
                                    statuses[i + 1] = -1;
                                    versions[i + 1] = -1;
                                } else {
                                    statuses[i + 1] = findByKey2.status;
                                    versions[i + 1] = findByKey2.version;
                                }
                            }
                            // Only a send that returns 1 marks the request as outstanding; any
                            // other return leaves connectionState at 0, so nothing is polled.
                            if (NativeConnection.sendTransformSynthesis(findByKey.groupId, statuses, versions) == 1) {
                                this.connectionState = 1;
                            }
                        }
                    }
                    this.dialog.reset();
                }
                // Polling runs every frame while connectionState is non-zero, independent of the
                // dialog.
                if (this.connectionState != 0) {
                    int connectionTransformSynthesis = NativeConnection.getConnectionTransformSynthesis();
                    // Replies 1 and 2 end the wait and produce the chat messages keyed as success
                    // and failure; any other value keeps the scene polling on later frames.
                    if (connectionTransformSynthesis == 1 || connectionTransformSynthesis == 2) {
                        NativeConnection.resetConnectionTransformSynthesis();
                        StatusSnapshot result = NativeConnection.getTransformSynthesisResult();
                        if (result != null) {
                            String str;
                            // The base name is taken from the stored copy made before the request,
                            // so the messages use the name and level the base had before
                            // synthesis.
                            if (this.baseSlot.version == 0) {
                                str = this.baseSlot.labels[0];
                            } else {
                                str = String.format(ISFramework.getString("transform_menu_item_name"), new Object[]{this.baseSlot.labels[0], Integer.valueOf(this.baseSlot.version)});
                            }
                            switch (connectionTransformSynthesis) {
                                case 1:
                                    ChatLogView.getInstance().addMessage(7, 0, String.format(ISFramework.getString("transform_synthesis_success"), new Object[]{str}));
                                    // Only one bonus can be non-zero. A success reports either the
                                    // new grade, looked up from the result status, or the new
                                    // speed, computed as the stored base's offset plus the result
                                    // version.
                                    if (this.rankupBonus > 0) {
                                        // The slotB field of the returned grade info indexes
                                        // gradeNames.
                                        BuffSlotInfo gradeInfo = NativeConnection.getTransformGradeInfo(result.status);
                                        ChatLogView.getInstance().addMessage(7, 0, String.format(ISFramework.getString("transform_synthesis_rankup"), new Object[]{str, this.gradeNames[gradeInfo.slotB]}));
                                    } else if (this.speedBonus > 0) {
                                        ChatLogView.getInstance().addMessage(7, 0, String.format(ISFramework.getString("transform_synthesis_speedup"), new Object[]{str, Integer.valueOf(this.baseSlot.offset + result.version)}));
                                    }
                                    break;
                                case 2:
                                    ChatLogView.getInstance().addMessage(8, 0, String.format(ISFramework.getString("transform_synthesis_false"), new Object[]{str}));
                                    break;
                            }
                            // One consumption line is logged for each filled material slot, using
                            // each slot's stored name and version.
                            for (int i2 = 0; i2 < 5; i2++) {
                                if (this.resourceSlots[i2].lastId != -1) {
                                    if (this.resourceSlots[i2].version == 0) {
                                        str = this.resourceSlots[i2].labels[0];
                                    } else {
                                        str = String.format(ISFramework.getString("transform_menu_item_name"), new Object[]{this.resourceSlots[i2].labels[0], Integer.valueOf(this.resourceSlots[i2].version)});
                                    }
                                    ChatLogView.getInstance().addMessage(7, 0, String.format(ISFramework.getString("transform_synthesis_consumption"), new Object[]{str}));
                                }
                            }
                            // The base is refreshed from the registry entry that matches the
                            // result's status, version and groupId, so the synthesis page shows
                            // the entry as it is after the synthesis.
                            this.baseSlot = PlacementRegistry.getInstance().findByAHAndI(result.status, result.version, result.groupId).copy();
                        } else {
                            // With no result entry the base is cleared instead of refreshed.
                            this.baseSlot.reset();
                        }
                        // Materials are cleared after every reply. Bonuses and sort order are then
                        // recomputed, because the registry contents have changed.
                        for (int i3 = 0; i3 < 5; i3++) {
                            this.resourceSlots[i3].reset();
                        }
                        recalcSynthesisBonus();
                        applySort();
                        this.connectionState = 0;
                        return;
                    }
                    return;
                }
                return;
            case 5:
            case 6:
            case 7:
                this.dialog.update();
                if (this.dialog.isFinished()) {
                    this.dialog.reset();
                }
                // The pick screens also advance their dialog and refresh the row count each frame.
                this.scrollHelper.onItemCountChanged((PlacementRegistry.getInstance().getCount() / 4) + (PlacementRegistry.getInstance().getCount() % 4 > 0 ? 1 : 0));
                return;
            default:
                return;
        }
    }

    public int getMode() {
        return this.currentMode;
    }

    /**
     * Routes touches for the current mode. updateTouchParts returns how many strings it wrote to
     * touchNames, which come in pairs: the part name at an even index and its event at the next;
     * only DOWN events act. Grid taps are resolved through the scroll panel: column = x /
     * itemSpan, and x % itemSpan is hit-tested against the cell part. Example: span 100 and x 250
     * give column 2 at local x 50, and row 3 then gives index 14.
     */
    public void handleTouch() {
        int updateTouchParts = NativeUImanager.updateTouchParts(menuFiles[0]);
        switch (this.currentMode) {
            case 1: {
                for (int i2 = 0; i2 < updateTouchParts; i2 += 2) {
                    String str = NativeUImanager.touchNames[i2];
                    if (NativeUImanager.touchNames[i2 + 1].equals("DOWN")) {
                        if (str.equals("mode_list_button_hit")) {
                            // The list opens with no cell highlighted.
                            this.selectedIndex = -1;
                            setNextMode(2);
                        } else if (str.equals("mode_synthesis_button_hit")) {
                            // Synthesis opened from the top menu starts with an empty base and
                            // empty materials.
                            this.baseSlot.reset();
                            for (int i = 0; i < this.resourceSlots.length; i++) {
                                this.resourceSlots[i].reset();
                            }
                            recalcSynthesisBonus();
                            setNextMode(4);
                        } else if (str.equals("back_button_hit")) {
                            ISFramework.moveToPart(i2);
                            ChatSender.setState(3);
                        } else if (str.equals("close_button_hit")) {
                            ISFramework.moveToPart(i2);
                        }
                    }
                }
                return;
            }
            case 2: {
                for (int i = 0; i < updateTouchParts; i += 2) {
                    String str2 = NativeUImanager.touchNames[i];
                    if (NativeUImanager.touchNames[i + 1].equals("DOWN")) {
                        if (str2.equals("sort_button_hit")) {
                            ISFramework.moveToPart(i);
                            // The sort type cycles 0, 1, 2, 3, 0. The highlight is cleared because
                            // its position would now point at a different entry.
                            this.sortType = (this.sortType + 1) % 4;
                            applySort();
                            this.selectedIndex = -1;
                        } else if (str2.equals("information_button_hit")) {
                            // The information button needs a highlighted cell, since the detail
                            // page reads the entry at selectedIndex.
                            if (this.selectedIndex != -1) {
                                ISFramework.moveToPart(i);
                                setNextMode(3);
                            }
                        } else if (str2.equals("sortorder_button_hit")) {
                            ISFramework.moveToPart(i);
                            // The order toggles between 1 and 2; any other value is kept and
                            // re-applied.
                            if (this.sortOrder == 1) {
                                this.sortOrder = 2;
                            } else if (this.sortOrder == 2) {
                                this.sortOrder = 1;
                            }
                            applySort();
                            this.selectedIndex = -1;
                        } else if (str2.equals("back_button_hit")) {
                            ISFramework.moveToPart(i);
                            setNextMode(1);
                        } else if (str2.equals("close_button_hit")) {
                            ISFramework.moveToPart(i);
                        }
                    }
                }
                // Single-tap layout: one tap on a cell that holds an entry opens its details. A
                // tap beyond the last entry only changes the highlight value.
                if (GameConfig.singleTapSelect == 1) {
                    this.scrollHelper.handleTouchFull((PlacementRegistry.getInstance().getCount() / 4) + (PlacementRegistry.getInstance().getCount() % 4 > 0 ? 1 : 0));
                    if (this.scrollHelper.isChanged()) {
                        int[] touchPosition = this.scrollHelper.getDownOffset();
                        int row = this.scrollHelper.getSelectedIndex();
                        int itemSpan = this.scrollHelper.getItemSpan();
                        if (IslandMenu.hitTest(menuFiles[1], "item_icon_hit", touchPosition[0] % itemSpan, touchPosition[1])) {
                            int index = (row * 4) + (touchPosition[0] / itemSpan);
                            this.selectedIndex = index;
                            if (PlacementRegistry.getInstance().getCount() - 1 >= index && this.selectedIndex == index) {
                                setNextMode(3);
                                return;
                            }
                        }
                    }
                    return;
                }
                // Two-tap layout: the first tap highlights an existing entry, and a second tap on
                // the same cell opens its details. Taps beyond the last entry are ignored.
                this.scrollHelper.handleTouchFull((PlacementRegistry.getInstance().getCount() / 4) + (PlacementRegistry.getInstance().getCount() % 4 > 0 ? 1 : 0));
                if (this.scrollHelper.isChanged()) {
                    int[] touchPosition2 = this.scrollHelper.getDownOffset();
                    int row = this.scrollHelper.getSelectedIndex();
                    int itemSpan2 = this.scrollHelper.getItemSpan();
                    if (IslandMenu.hitTest(menuFiles[1], "item_icon_hit", touchPosition2[0] % itemSpan2, touchPosition2[1])) {
                        int i3 = (row * 4) + (touchPosition2[0] / itemSpan2);
                        if (PlacementRegistry.getInstance().getCount() > i3) {
                            if (this.selectedIndex == i3) {
                                setNextMode(3);
                                return;
                            }
                            this.selectedIndex = i3;
                            return;
                        }
                    }
                }
                return;
            }
            case 3: {
                // While a dialog is shown it receives the touch and no button acts.
                if (this.dialog.isShown()) {
                    this.dialog.processTouch();
                    return;
                }
                // No button acts while a favorite request waits for its reply in updateScreen.
                if (this.connectionState != 0) {
                    return;
                }
                for (int i4 = 0; i4 < updateTouchParts; i4 += 2) {
                    String str = NativeUImanager.touchNames[i4];
                    if (NativeUImanager.touchNames[i4 + 1].equals("DOWN")) {
                        // Apply is ignored for grade-0 entries. If the player's weapon and armor
                        // ids differ from the entry's status and version, a transform-on request
                        // is sent when the map is a normal field and the registry reports
                        // availability; off the normal field a chat notice is added instead. If
                        // the ids already match, a transform-off request is sent when
                        // getSubWeaponId2 exceeds 1. Either way, ChatSender state 0 follows.
                        if (str.equals("useitem_button_hit")) {
                            StatusSnapshot at = PlacementRegistry.getInstance().getAt(this.selectedIndex);
                            if (at != null && at.index != 0) {
                                ISFramework.moveToPart(i4);
                                if (PlayerActor.getInstance2().getWeaponId2() != at.status || PlayerActor.getInstance2().getArmorId() != at.version) {
                                    if (MapManager.getInstance().isNormalField()) {
                                        if (PlacementRegistry.getInstance().isAvailable() && at.index != 0) {
                                            NativeConnection.sendTransformOnPackete(PlacementRegistry.getInstance().getAt(this.selectedIndex).status, PlacementRegistry.getInstance().getAt(this.selectedIndex).version);
                                        }
                                    } else {
                                        ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("transform_cant_trans_field"));
                                    }
                                } else if (PlayerActor.getInstance2().getSubWeaponId2() > 1) {
                                    NativeConnection.sendTransformOffPackete();
                                }
                                ChatSender.setState(0);
                            }
                        } else if (str.equals("favorite_button_hit")) {
                            ISFramework.moveToPart(i4);
                            StatusSnapshot at = PlacementRegistry.getInstance().getAt(this.selectedIndex);
                            if (at != null) {
                                if (at.groupId == 0) {
                                    NativeConnection.sendTransformFavoritePackete(at.status, at.version, true);
                                    this.connectionState = 2;
                                } else if (at.groupId == 1) {
                                    NativeConnection.sendTransformFavoritePackete(at.status, at.version, false);
                                    this.connectionState = 2;
                                }
                            }
                        } else if (str.equals("synthesis_menu_button_hit")) {
                            ISFramework.moveToPart(i4);
                            StatusSnapshot at = PlacementRegistry.getInstance().getAt(this.selectedIndex);
                            String[] splitStrings;
                            if (at.index == 0) {
                                splitStrings = ISFramework.splitStrings(ISFramework.getString("transform_synthesis_rankup_only"));
                                this.dialog.setupMessage(splitStrings, ISFramework.getString("yes"));
                            } else if (!at.isFull() || at.flag != 0) {
                                if (at.matchesPlayer() && PlacementRegistry.getInstance().getNestedValue(at.status, at.version) <= 1) {
                                    splitStrings = ISFramework.splitStrings(ISFramework.getString("transform_synthesis_now_use"));
                                    this.dialog.setupMessage(splitStrings, ISFramework.getString("yes"));
                                } else {
                                    this.baseSlot = at.copy();
                                    for (int i = 0; i < this.resourceSlots.length; i++) {
                                        this.resourceSlots[i].reset();
                                    }
                                    setNextMode(4);
                                    recalcSynthesisBonus();
                                }
                            } else {
                                splitStrings = ISFramework.splitStrings(ISFramework.getString("transform_synthesis_cant"));
                                this.dialog.setupMessage(splitStrings, ISFramework.getString("yes"));
                            }
                        } else if (str.equals("back_button_hit")) {
                            // Back returns to the list. The single-tap layout clears the highlight
                            // there; the two-tap layout keeps it.
                            ISFramework.moveToPart(i4);
                            setNextMode(2);
                            if (GameConfig.singleTapSelect == 1) {
                                this.selectedIndex = -1;
                            }
                        } else if (str.equals("close_button_hit")) {
                            ISFramework.moveToPart(i4);
                        }
                    }
                }
                return;
            }
            case 4: {
                if (this.dialog.isShown()) {
                    this.dialog.processTouch();
                    return;
                }
                // While a synthesis request is outstanding, the page ignores buttons until
                // updateScreen processes the reply.
                if (this.connectionState != 0) {
                    return;
                }
                for (int i5 = 0; i5 < updateTouchParts; i5 += 2) {
                    String str = NativeUImanager.touchNames[i5];
                    if (NativeUImanager.touchNames[i5 + 1].equals("DOWN")) {
                        // Opening a pick screen highlights the entry currently in that slot, found
                        // by its key; the result of indexOfKey for an empty slot is used as it is.
                        if (str.equals("synthesis_base_hit")) {
                            ISFramework.moveToPart(i5);
                            this.selectedIndex = PlacementRegistry.getInstance().indexOfKey(this.baseSlot.lastId);
                            setNextMode(5);
                        } else if (str.equals("synthesis_hit0")) {
                            ISFramework.moveToPart(i5);
                            this.resourceSlotIndex = 0;
                            this.selectedIndex = PlacementRegistry.getInstance().indexOfKey(this.resourceSlots[this.resourceSlotIndex].lastId);
                            setNextMode(6);
                        } else if (str.equals("synthesis_hit1")) {
                            ISFramework.moveToPart(i5);
                            this.resourceSlotIndex = 1;
                            this.selectedIndex = PlacementRegistry.getInstance().indexOfKey(this.resourceSlots[this.resourceSlotIndex].lastId);
                            setNextMode(6);
                        } else if (str.equals("synthesis_hit2")) {
                            ISFramework.moveToPart(i5);
                            this.resourceSlotIndex = 2;
                            this.selectedIndex = PlacementRegistry.getInstance().indexOfKey(this.resourceSlots[this.resourceSlotIndex].lastId);
                            setNextMode(6);
                        } else if (str.equals("synthesis_hit3")) {
                            ISFramework.moveToPart(i5);
                            this.resourceSlotIndex = 3;
                            this.selectedIndex = PlacementRegistry.getInstance().indexOfKey(this.resourceSlots[this.resourceSlotIndex].lastId);
                            setNextMode(6);
                        } else if (str.equals("synthesis_hit4")) {
                            ISFramework.moveToPart(i5);
                            this.resourceSlotIndex = 4;
                            this.selectedIndex = PlacementRegistry.getInstance().indexOfKey(this.resourceSlots[this.resourceSlotIndex].lastId);
                            setNextMode(6);
                        } else if (str.equals("bulk_select_button_hit")) {
                            ISFramework.moveToPart(i5);
                            setNextMode(7);
                        } else if (str.equals("synthesis_button_hit")) {
                            // z marks any filled material, z3 a material that counts for rank-up
                            // (same status as the base, or grade 0), and z2 any other material.
                            // With no material, or with both bonuses 0, the button does nothing.
                            StatusSnapshot findByKey2 = PlacementRegistry.getInstance().findByKey(this.baseSlot.lastId);
                            if (findByKey2 != null) {
                                boolean z = false;
                                boolean z3 = false;
                                boolean z2 = false;
                                for (int i = 0; i < 5; i++) {
                                    StatusSnapshot findByKey = PlacementRegistry.getInstance().findByKey(this.resourceSlots[i].lastId);
                                    if (this.resourceSlots[i].lastId != -1 && findByKey != null) {
                                        if (findByKey.status == findByKey2.status || findByKey.index == 0) {
                                            z3 = true;
                                            z = true;
                                        } else {
                                            z2 = true;
                                            z = true;
                                        }
                                    }
                                }
                                if (z) {
                                    String[] splitStrings2;
                                    // Rank-up path: a base with a non-zero flag gets a yes/no
                                    // confirmation, with the warning text when some materials do
                                    // not count toward rank-up. A base with flag 0 only gets a
                                    // notice, and synthesisConfirm 1 keeps updateScreen from
                                    // sending.
                                    if (this.rankupBonus != 0) {
                                        ISFramework.moveToPart(i5);
                                        if (findByKey2.flag != 0) {
                                            if (z2) {
                                                splitStrings2 = ISFramework.splitStrings(ISFramework.getString("transform_dialog_warning_lvup"));
                                            } else if (z3 && findByKey2.flag == 0) {
                                                splitStrings2 = ISFramework.splitStrings(ISFramework.getString("transform_dialog_warning_max"));
                                            } else {
                                                splitStrings2 = ISFramework.splitStrings(ISFramework.getString("transform_dialog_synthesis"));
                                            }
                                            this.dialog.setupInputDialog(splitStrings2, ISFramework.getString("yes"), ISFramework.getString("no"));
                                            this.synthesisConfirm = 2;
                                        } else {
                                            splitStrings2 = ISFramework.splitStrings(ISFramework.getString("transform_synthesis_cant"));
                                            this.dialog.setupMessage(splitStrings2, ISFramework.getString("yes"));
                                            this.synthesisConfirm = 1;
                                        }
                                    } else if (this.speedBonus != 0) {
                                        String[] splitStrings3;
                                        ISFramework.moveToPart(i5);
                                        if (z3) {
                                            if (findByKey2.flag == 0) {
                                                splitStrings3 = ISFramework.splitStrings(ISFramework.getString("transform_dialog_warning_max"));
                                            } else {
                                                splitStrings3 = ISFramework.splitStrings(ISFramework.getString("transform_dialog_warning_rankup"));
                                            }
                                        } else {
                                            splitStrings3 = ISFramework.splitStrings(ISFramework.getString("transform_dialog_synthesis"));
                                        }
                                        this.dialog.setupInputDialog(splitStrings3, ISFramework.getString("yes"), ISFramework.getString("no"));
                                        this.synthesisConfirm = 2;
                                    }
                                }
                            }
                        } else if (str.equals("back_button_hit")) {
                            ISFramework.moveToPart(i5);
                            setNextMode(1);
                        } else if (str.equals("close_button_hit")) {
                            ISFramework.moveToPart(i5);
                        }
                    }
                }
                return;
            }
            case 5: {
                if (this.dialog.isShown()) {
                    this.dialog.processTouch();
                    return;
                }
                // Sort and order buttons re-sort and clear the highlight as in mode 2.
                for (int i = 0; i < updateTouchParts; i += 2) {
                    String str2 = NativeUImanager.touchNames[i];
                    if (NativeUImanager.touchNames[i + 1].equals("DOWN")) {
                        if (str2.equals("sort_button_hit")) {
                            ISFramework.moveToPart(i);
                            this.sortType = (this.sortType + 1) % 4;
                            applySort();
                            this.selectedIndex = -1;
                        } else if (str2.equals("information_button_hit")) {
                            // Here the information part discards the pick: the base is cleared and
                            // the page returns to synthesis.
                            ISFramework.moveToPart(i);
                            this.baseSlot.reset();
                            this.selectedIndex = -1;
                            recalcSynthesisBonus();
                            setNextMode(4);
                        } else if (str2.equals("sortorder_button_hit")) {
                            ISFramework.moveToPart(i);
                            if (this.sortOrder == 1) {
                                this.sortOrder = 2;
                            } else if (this.sortOrder == 2) {
                                this.sortOrder = 1;
                            }
                            applySort();
                            this.selectedIndex = -1;
                        } else if (str2.equals("back_button_hit")) {
                            ISFramework.moveToPart(i);
                            if (this.selectedIndex != -1) {
                                StatusSnapshot at = PlacementRegistry.getInstance().getAt(this.selectedIndex);
                                if (at != null) {
                                    this.baseSlot = at.copy();
                                    recalcSynthesisBonus();
                                }
                            }
                            setNextMode(4);
                        } else if (str2.equals("close_button_hit")) {
                            ISFramework.moveToPart(i);
                        }
                    }
                }
                // The grid is processed after the buttons in the same touch pass, sized to the
                // current row count.
                this.scrollHelper.handleTouchFull((PlacementRegistry.getInstance().getCount() / 4) + (PlacementRegistry.getInstance().getCount() % 4 > 0 ? 1 : 0));
                if (this.scrollHelper.isChanged()) {
                    int[] touchPosition2 = this.scrollHelper.getDownOffset();
                    int row = this.scrollHelper.getSelectedIndex();
                    int itemSpan2 = this.scrollHelper.getItemSpan();
                    if (IslandMenu.hitTest(menuFiles[1], "item_icon_hit", touchPosition2[0] % itemSpan2, touchPosition2[1])) {
                        // Position of the tapped entry in the sorted registry.
                        int i7 = (row * 4) + (touchPosition2[0] / itemSpan2);
                        if (GameConfig.singleTapSelect == 1) {
                            StatusSnapshot copy = PlacementRegistry.getInstance().getAt(i7);
                            if (copy != null) {
                                // available starts at the registry's count for the entry's status
                                // and version. For an entry the player matches, it loses one for
                                // the form in use and one more for each material slot holding the
                                // same pair; e.g. count 3 with one matching slot gives 3 - 1 - 1 =
                                // 1, so the pick is still allowed. For other entries only an
                                // identical material (same lastId) matters.
                                int available = PlacementRegistry.getInstance().getNestedValue(copy.status, copy.version);
                                boolean alreadySelected = false;
                                if (copy.matchesPlayer()) {
                                    available--;
                                    for (int i9 = 0; i9 < 5; i9++) {
                                        if (copy.status == this.resourceSlots[i9].status && copy.version == this.resourceSlots[i9].version) {
                                            available--;
                                            if (this.resourceSlots[i9].lastId == copy.lastId) {
                                                alreadySelected = true;
                                            }
                                        }
                                    }
                                } else {
                                    for (int i6 = 0; i6 < 5; i6++) {
                                        if (this.resourceSlots[i6].lastId == copy.lastId) {
                                            alreadySelected = true;
                                        }
                                    }
                                }
                                // The checks run in this order and the first failure shows its
                                // notice: grade 0, already a material, full with flag 0, nothing
                                // left to use. In the single-tap layout a tap that passes commits
                                // the base immediately.
                                if (copy.index == 0) {
                                    String[] splitStrings = ISFramework.splitStrings(ISFramework.getString("transform_synthesis_rankup_only"));
                                    this.dialog.setupMessage(splitStrings, ISFramework.getString("yes"));
                                    return;
                                }
                                if (alreadySelected) {
                                    String[] splitStrings = ISFramework.splitStrings(ISFramework.getString("transform_synthesis_select_resorce"));
                                    this.dialog.setupMessage(splitStrings, ISFramework.getString("yes"));
                                    return;
                                }
                                if (copy.isFull() && copy.flag == 0) {
                                    String[] splitStrings = ISFramework.splitStrings(ISFramework.getString("transform_synthesis_cant"));
                                    this.dialog.setupMessage(splitStrings, ISFramework.getString("yes"));
                                    return;
                                }
                                if (available <= 0) {
                                    String[] splitStrings = ISFramework.splitStrings(ISFramework.getString("transform_synthesis_now_use"));
                                    this.dialog.setupMessage(splitStrings, ISFramework.getString("yes"));
                                    return;
                                }
                                this.selectedIndex = i7;
                                // The committed base is taken from the registry at the new
                                // highlight, then the bonuses are recomputed before returning to
                                // synthesis.
                                this.baseSlot = PlacementRegistry.getInstance().getAt(this.selectedIndex).copy();
                                recalcSynthesisBonus();
                                setNextMode(4);
                            }
                            return;
                        }
                        // Two-tap layout: tapping the highlighted cell again commits it as the
                        // base without rerunning the checks. Any other cell goes through the same
                        // checks and, if it passes, only becomes the highlight.
                        if (PlacementRegistry.getInstance().getCount() >= i7) {
                            if (this.selectedIndex == i7) {
                                this.baseSlot = PlacementRegistry.getInstance().getAt(this.selectedIndex).copy();
                                recalcSynthesisBonus();
                                setNextMode(4);
                                return;
                            }
                            StatusSnapshot at3 = PlacementRegistry.getInstance().getAt(i7);
                            if (at3 != null) {
                                int available = PlacementRegistry.getInstance().getNestedValue(at3.status, at3.version);
                                boolean alreadySelected = false;
                                if (at3.matchesPlayer()) {
                                    available--;
                                    for (int i6 = 0; i6 < 5; i6++) {
                                        if (at3.status == this.resourceSlots[i6].status && at3.version == this.resourceSlots[i6].version) {
                                            available--;
                                            if (this.resourceSlots[i6].lastId == at3.lastId) {
                                                alreadySelected = true;
                                            }
                                        }
                                    }
                                } else {
                                    for (int i6 = 0; i6 < 5; i6++) {
                                        if (this.resourceSlots[i6].lastId == at3.lastId) {
                                            alreadySelected = true;
                                        }
                                    }
                                }
                                if (at3.index == 0) {
                                    String[] splitStrings = ISFramework.splitStrings(ISFramework.getString("transform_synthesis_rankup_only"));
                                    this.dialog.setupMessage(splitStrings, ISFramework.getString("yes"));
                                    return;
                                }
                                if (alreadySelected) {
                                    String[] splitStrings = ISFramework.splitStrings(ISFramework.getString("transform_synthesis_select_resorce"));
                                    this.dialog.setupMessage(splitStrings, ISFramework.getString("yes"));
                                    return;
                                }
                                if (at3.isFull() && at3.flag == 0) {
                                    String[] splitStrings = ISFramework.splitStrings(ISFramework.getString("transform_synthesis_cant"));
                                    this.dialog.setupMessage(splitStrings, ISFramework.getString("yes"));
                                    return;
                                }
                                if (available <= 0) {
                                    String[] splitStrings = ISFramework.splitStrings(ISFramework.getString("transform_synthesis_now_use"));
                                    this.dialog.setupMessage(splitStrings, ISFramework.getString("yes"));
                                    return;
                                }
                                this.selectedIndex = i7;
                                return;
                            }
                        }
                    }
                }
                return;
            }
            case 6: {
                if (this.dialog.isShown()) {
                    this.dialog.processTouch();
                    return;
                }
                for (int i = 0; i < updateTouchParts; i += 2) {
                    String str2 = NativeUImanager.touchNames[i];
                    if (NativeUImanager.touchNames[i + 1].equals("DOWN")) {
                        if (str2.equals("sort_button_hit")) {
                            ISFramework.moveToPart(i);
                            this.sortType = (this.sortType + 1) % 4;
                            applySort();
                            this.selectedIndex = -1;
                        } else if (str2.equals("information_button_hit")) {
                            ISFramework.moveToPart(i);
                            this.resourceSlots[this.resourceSlotIndex].reset();
                            this.selectedIndex = -1;
                            recalcSynthesisBonus();
                            setNextMode(4);
                        } else if (str2.equals("sortorder_button_hit")) {
                            ISFramework.moveToPart(i);
                            if (this.sortOrder == 1) {
                                this.sortOrder = 2;
                            } else if (this.sortOrder == 2) {
                                this.sortOrder = 1;
                            }
                            applySort();
                            this.selectedIndex = -1;
                        } else if (str2.equals("back_button_hit")) {
                            // Back stores the highlighted entry into the slot being edited.
                            ISFramework.moveToPart(i);
                            if (this.selectedIndex != -1) {
                                StatusSnapshot at = PlacementRegistry.getInstance().getAt(this.selectedIndex);
                                if (at != null) {
                                    this.resourceSlots[this.resourceSlotIndex] = at.copy();
                                    recalcSynthesisBonus();
                                }
                            }
                            setNextMode(4);
                        } else if (str2.equals("close_button_hit")) {
                            ISFramework.moveToPart(i);
                        }
                    }
                }
                this.scrollHelper.handleTouchFull((PlacementRegistry.getInstance().getCount() / 4) + (PlacementRegistry.getInstance().getCount() % 4 > 0 ? 1 : 0));
                if (this.scrollHelper.isChanged()) {
                    int[] touchPosition2 = this.scrollHelper.getDownOffset();
                    int row = this.scrollHelper.getSelectedIndex();
                    int itemSpan2 = this.scrollHelper.getItemSpan();
                    if (IslandMenu.hitTest(menuFiles[1], "item_icon_hit", touchPosition2[0] % itemSpan2, touchPosition2[1])) {
                        int i7 = (row * 4) + (touchPosition2[0] / itemSpan2);
                        if (GameConfig.singleTapSelect == 1) {
                            StatusSnapshot copy = PlacementRegistry.getInstance().getAt(i7);
                            if (copy != null) {
                                // The count differs from mode 5. For an entry the player matches,
                                // one is taken for the form in use unless the edited slot already
                                // holds a matching entry, one more if the base matches the player,
                                // and one per material slot with the same status and version.
                                // Example: count 4, edited slot not matching, base matching, one
                                // slot with the pair gives 4 - 1 - 1 - 1 = 1, so the pick is
                                // allowed.
                                int available = PlacementRegistry.getInstance().getNestedValue(copy.status, copy.version);
                                boolean alreadySelected = false;
                                if (copy.isFull() || copy.matchesPlayer()) {
                                    // placeholder never used
                                }
                                if (copy.matchesPlayer()) {
                                    if (!this.resourceSlots[this.resourceSlotIndex].matchesPlayer()) {
                                        available--;
                                    }
                                    if (this.baseSlot.matchesPlayer()) {
                                        available--;
                                    }
                                    for (int i3 = 0; i3 < 5; i3++) {
                                        if (copy.status == this.resourceSlots[i3].status && copy.version == this.resourceSlots[i3].version) {
                                            available--;
                                            if (this.resourceSlots[i3].lastId == copy.lastId) {
                                                alreadySelected = true;
                                            }
                                        }
                                    }
                                } else {
                                    for (int i3 = 0; i3 < 5; i3++) {
                                        if (this.resourceSlots[i3].lastId == copy.lastId) {
                                            alreadySelected = true;
                                        }
                                    }
                                }
                                // Rejections, in order: already a material (including the entry
                                // currently in the edited slot), the base itself, a favorite,
                                // nothing left to use.
                                if (alreadySelected) {
                                    String[] splitStrings = ISFramework.splitStrings(ISFramework.getString("transform_synthesis_select_resorce"));
                                    this.dialog.setupMessage(splitStrings, ISFramework.getString("yes"));
                                    return;
                                }
                                if (this.baseSlot.lastId == copy.lastId) {
                                    String[] splitStrings = ISFramework.splitStrings(ISFramework.getString("transform_synthesis_select_base"));
                                    this.dialog.setupMessage(splitStrings, ISFramework.getString("yes"));
                                    return;
                                }
                                if (copy.groupId != 0) {
                                    String[] splitStrings = ISFramework.splitStrings(ISFramework.getString("transform_synthesis_favorite"));
                                    this.dialog.setupMessage(splitStrings, ISFramework.getString("yes"));
                                    return;
                                }
                                if (available <= 0) {
                                    String[] splitStrings = ISFramework.splitStrings(ISFramework.getString("transform_synthesis_now_use"));
                                    this.dialog.setupMessage(splitStrings, ISFramework.getString("yes"));
                                    return;
                                }
                                this.selectedIndex = i7;
                                // The entry passing every check is stored in the edited slot and
                                // the bonuses are recomputed before returning to synthesis.
                                this.resourceSlots[this.resourceSlotIndex] = PlacementRegistry.getInstance().getAt(this.selectedIndex).copy();
                                recalcSynthesisBonus();
                                setNextMode(4);
                            }
                            return;
                        }
                        // Two-tap layout: a second tap on the highlighted cell stores it in the
                        // slot without re-checking. A first tap runs the same checks before
                        // highlighting.
                        if (PlacementRegistry.getInstance().getCount() >= i7) {
                            if (this.selectedIndex == i7) {
                                this.resourceSlots[this.resourceSlotIndex] = PlacementRegistry.getInstance().getAt(this.selectedIndex).copy();
                                recalcSynthesisBonus();
                                setNextMode(4);
                                return;
                            }
                            StatusSnapshot copy = PlacementRegistry.getInstance().getAt(i7);
                            if (copy != null) {
                                int available = PlacementRegistry.getInstance().getNestedValue(copy.status, copy.version);
                                boolean alreadySelected = false;
                                if (copy.matchesPlayer()) {
                                    if (!this.resourceSlots[this.resourceSlotIndex].matchesPlayer()) {
                                        available--;
                                    }
                                    if (this.baseSlot.matchesPlayer()) {
                                        available--;
                                    }
                                    for (int i3 = 0; i3 < 5; i3++) {
                                        if (copy.status == this.resourceSlots[i3].status && copy.version == this.resourceSlots[i3].version) {
                                            available--;
                                            if (this.resourceSlots[i3].lastId == copy.lastId) {
                                                alreadySelected = true;
                                            }
                                        }
                                    }
                                } else {
                                    for (int i3 = 0; i3 < 5; i3++) {
                                        if (this.resourceSlots[i3].lastId == copy.lastId) {
                                            alreadySelected = true;
                                        }
                                    }
                                }
                                if (alreadySelected) {
                                    String[] splitStrings = ISFramework.splitStrings(ISFramework.getString("transform_synthesis_select_resorce"));
                                    this.dialog.setupMessage(splitStrings, ISFramework.getString("yes"));
                                    return;
                                }
                                if (this.baseSlot.lastId == copy.lastId) {
                                    String[] splitStrings = ISFramework.splitStrings(ISFramework.getString("transform_synthesis_select_base"));
                                    this.dialog.setupMessage(splitStrings, ISFramework.getString("yes"));
                                    return;
                                }
                                if (copy.groupId != 0) {
                                    String[] splitStrings = ISFramework.splitStrings(ISFramework.getString("transform_synthesis_favorite"));
                                    this.dialog.setupMessage(splitStrings, ISFramework.getString("yes"));
                                    return;
                                }
                                if (available <= 0) {
                                    String[] splitStrings = ISFramework.splitStrings(ISFramework.getString("transform_synthesis_now_use"));
                                    this.dialog.setupMessage(splitStrings, ISFramework.getString("yes"));
                                    return;
                                }
                                this.selectedIndex = i7;
                                return;
                            }
                        }
                    }
                }
                return;
            }
            case 7: {
                if (this.dialog.isShown()) {
                    this.dialog.processTouch();
                    return;
                }
                for (int i = 0; i < updateTouchParts; i += 2) {
                    String str2 = NativeUImanager.touchNames[i];
                    if (NativeUImanager.touchNames[i + 1].equals("DOWN")) {
                        // Slots are matched by lastId, not by list position, so sorting here does
                        // not disturb the selection and no highlight is cleared.
                        if (str2.equals("sort_button_hit")) {
                            ISFramework.moveToPart(i);
                            this.sortType = (this.sortType + 1) % 4;
                            applySort();
                        } else if (str2.equals("information_button_hit")) {
                            ISFramework.moveToPart(i);
                            for (int i2 = 0; i2 < 5; i2++) {
                                this.resourceSlots[i2].reset();
                            }
                            recalcSynthesisBonus();
                        } else if (str2.equals("sortorder_button_hit")) {
                            ISFramework.moveToPart(i);
                            if (this.sortOrder == 1) {
                                this.sortOrder = 2;
                            } else if (this.sortOrder == 2) {
                                this.sortOrder = 1;
                            }
                            applySort();
                        } else if (str2.equals("back_button_hit")) {
                            // Back returns to synthesis. The slots were already updated on each
                            // tap, so nothing is committed here.
                            setNextMode(4);
                        } else if (str2.equals("close_button_hit")) {
                            ISFramework.moveToPart(i);
                        }
                    }
                }
                this.scrollHelper.handleTouchFull((PlacementRegistry.getInstance().getCount() / 4) + (PlacementRegistry.getInstance().getCount() % 4 > 0 ? 1 : 0));
                if (this.scrollHelper.isChanged()) {
                    int[] touchPosition2 = this.scrollHelper.getDownOffset();
                    int row = this.scrollHelper.getSelectedIndex();
                    int itemSpan2 = this.scrollHelper.getItemSpan();
                    if (IslandMenu.hitTest(menuFiles[1], "item_icon_hit", touchPosition2[0] % itemSpan2, touchPosition2[1]) && PlacementRegistry.getInstance().getCount() >= (row * 4) + (touchPosition2[0] / itemSpan2)) {
                        StatusSnapshot findByKey2 = PlacementRegistry.getInstance().getAt((row * 4) + (touchPosition2[0] / itemSpan2));
                        if (findByKey2 != null) {
                            // A tap toggles the entry. For an entry the player does not match,
                            // finding it in a slot removes it. For a matching entry, available
                            // loses 2 if the base also matches the player or 1 otherwise, then one
                            // per slot with the same status and version but a different lastId,
                            // until the tapped entry's own slot is found and emptied. Example:
                            // count 3, base matching, one other slot with the pair gives 3 - 2 - 1
                            // = 0, so adding is refused.
                            int available = PlacementRegistry.getInstance().getNestedValue(findByKey2.status, findByKey2.version);
                            // Tapping an item that is already a resource removes it from its slot
                            boolean deselected = false;
                            if (!findByKey2.matchesPlayer()) {
                                for (int slot = 0; slot < 5; slot++) {
                                    if (this.resourceSlots[slot].lastId == findByKey2.lastId) {
                                        this.resourceSlots[slot].reset();
                                        recalcSynthesisBonus();
                                        deselected = true;
                                        break;
                                    }
                                }
                            } else {
                                available = this.baseSlot.matchesPlayer() ? available - 2 : available - 1;
                                for (int slot = 0; slot < 5; slot++) {
                                    if (findByKey2.status == this.resourceSlots[slot].status && findByKey2.version == this.resourceSlots[slot].version) {
                                        if (this.resourceSlots[slot].lastId == findByKey2.lastId) {
                                            this.resourceSlots[slot].reset();
                                            recalcSynthesisBonus();
                                            deselected = true;
                                            break;
                                        }
                                        available--;
                                    }
                                }
                            }
                            // When adding, the base and favorites are refused first, then
                            // exhausted entries. Any other entry fills the lowest empty slot.
                            if (!deselected) {
                                if (this.baseSlot.lastId == findByKey2.lastId) {
                                    String[] splitStrings = ISFramework.splitStrings(ISFramework.getString("transform_synthesis_select_base"));
                                    this.dialog.setupMessage(splitStrings, ISFramework.getString("yes"));
                                    return;
                                }
                                if (findByKey2.groupId != 0) {
                                    String[] splitStrings = ISFramework.splitStrings(ISFramework.getString("transform_synthesis_favorite"));
                                    this.dialog.setupMessage(splitStrings, ISFramework.getString("yes"));
                                    return;
                                }
                                if (available <= 0) {
                                    String[] splitStrings = ISFramework.splitStrings(ISFramework.getString("transform_synthesis_now_use"));
                                    this.dialog.setupMessage(splitStrings, ISFramework.getString("yes"));
                                    return;
                                }
                                int slot = 0;
                                while (slot < 5) {
                                    if (this.resourceSlots[slot].lastId != -1) {
                                        slot++;
                                    } else {
                                        this.resourceSlots[slot] = findByKey2.copy();
                                        recalcSynthesisBonus();
                                        break;
                                    }
                                }
                                // slot reaches 5 only when no slot was empty, which shows the
                                // maximum-selection notice.
                                if (slot == 5) {
                                    String[] splitStrings = ISFramework.splitStrings(ISFramework.getString("transform_synthesis_max_select"));
                                    this.dialog.setupMessage(splitStrings, ISFramework.getString("yes"));
                                    return;
                                }
                            }
                        }
                    }
                }
                return;
            }
            default:
                return;
        }
    }

    static {
        // Frames are chosen from GameConfig once, when the class loads, so changing these flags
        // later does not change them. Mode 2 uses frame 6 with single-tap selection, otherwise 5
        // when sort order is enabled, otherwise 2. Index 0 is never used by applyPendingMode.
        int listFrame = 2;
        int[] iArr = new int[8];
        iArr[0] = 0;
        iArr[1] = 1;
        // Single-tap selection takes precedence over the sort-order flag, for mode 2 only.
        if (GameConfig.singleTapSelect != 0) {
            listFrame = 6;
        } else if (GameConfig.sortOrderEnabled != 0) {
            listFrame = 5;
        }
        iArr[2] = listFrame;
        iArr[3] = 3;
        iArr[4] = 4;
        // The pick modes 5 to 7 share one frame, chosen by the sort-order flag alone.
        int selectFrame = GameConfig.sortOrderEnabled == 0 ? 2 : 5;
        iArr[5] = selectFrame;
        iArr[6] = selectFrame;
        iArr[7] = selectFrame;
        frameIndices = iArr;
    }
}
