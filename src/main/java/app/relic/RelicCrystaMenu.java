/*
 * Runs the relic crystal board screen. On entry it asks the native layer for relic data, loads
 * three layout files, and builds the scroll list, the tab ring and the button slots. While the
 * request is pending, updateComState polls it. On success it fills the relic point values, the
 * crystal inventory and the board, in that order. After that, update() routes touches through
 * handleInput and updateFrame() polls the open dialogs and the board's result. draw() paints the
 * header, board, side panel and topmost dialog. scrollType chooses the active tab, which sets what
 * the list shows and what the operation button does. The nullable dialog fields work as modes,
 * checked in a fixed priority order by both handleInput and draw.
 */
package app.relic;

import relic.RelicManager;
import relic.RelicUnlockSequence;
import android.util.Log;
import android.util.SparseArray;

import app.config.FrameTimer;
import app.config.GameConfig;
import app.config.ReportConfig;

import app.island2.IslandMainScreen;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import app.skill.ItemCategory;
import app.skill.ItemInventory;
import app.skill.ShopItem;

import app.ui.ColorPolygon;
import app.ui.ChatButton;
import app.ui.CloseButton;
import app.ui.GlTextRenderer;
import app.ui.ReturnButton;
import app.ui.Sprite;

import app.ui2.ChatSender;
import app.ui2.PopupDialog;
import app.ui2.Screen;
import app.ui2.ScrollPanel;

import app.player.PlayerActor;

import app.renbetra.ScriptManager;

import geometry.TouchPoint;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.LinkedList;
import java.util.List;

public class RelicCrystaMenu extends Screen {
    /**
     * Index 0 and 3 are alternative main layouts picked by screenIndex. Index 1 is the layout
     * repositioned for each scroll row. Index 2 is the small preview panel beside the list.
     */
    private static final String[] uiFiles = {"/ui/relic_crysta_menu.dat","/ui/relic_scroll.dat","/ui/relic_crysta_mini_preview.dat","/ui/relic_crysta_menu_new.dat"};
    /**
     * The first entry is passed to loadSsaFileB as the parts file of every layout. The other two
     * are added to each layout as bitmap files.
     */
    private static final String[] partsFiles = {"/ui/parts01.dat","/ui/parts_icon01.dat","/ui/parts02.dat"};
    /**
     * initLayoutData rotates the tab ring until this type sits at index 2, the active centre slot.
     */
    private static final ScrollType initialScrollType = ScrollType.SCROLL_TYPE_OPEN;
    /**
     * These are the five visible tab slots, left to right. Index 2 is the centre slot: its type is
     * the active scrollType, and tapping it opens the help or info text.
     */
    private static final String[] hitButtonNames = {"icon_0_hit","icon_1_hit","icon_2_hit","icon_3_hit","icon_4_hit"};
    /**
     * Indexed by ScrollType ordinal, one icon per enum constant, so this must keep the enum's
     * order and count.
     */
    private static final String[] typeIconFiles = {"image/type_release.dat","image/type_equip.dat","image/type_unpack_equip.dat","image/type_expansion.dat","image/type_conversion.dat","image/type_discoloration.dat","image/type_transformation.dat","image/type_re_seal.dat"};
    /**
     * Static and set in onEnter: 3 when relic help is enabled, otherwise 0. Every read of the main
     * layout goes through uiFiles[screenIndex].
     */
    private static int screenIndex = 0;
    private ScrollPanel scrollView;
    private Sprite leftButtonImage;
    private Sprite rightButtonImage;
    private Sprite scrollButtonImage;
    private Sprite helpButtonImage;
    /**
     * -1 means no row is selected. Otherwise it indexes whichever list getItemCount counts for the
     * current scrollType, so it must be re-clamped whenever that list shrinks.
     */
    private int selectedIndex;
    /**
     * The height of the close_button_str rectangle. It is used as the base font size for buttons,
     * the status panel and the back label.
     */
    private int buttonHeight;
    private ColorPolygon buttonBgRect;
    private ColorPolygon statusRect;
    private int[] iconCenter;
    private int[] helpButtonStr;
    private int[] closeButtonRect;
    /**
     * One layout rectangle per visible tab slot, read from hitButtonNames.
     */
    private int[][] iconRects;
    /**
     * Rectangles of the thirteen layout slots button_1 to button_13. Which button appears in a
     * slot comes from buttonMap.
     */
    private int[][] buttonRects;
    /**
     * Maps each of the thirteen slots to a button id, or -1 for an empty slot. Ids index
     * buttonLabels, buttonImageFiles and the switches in isButtonEnabled and executeButton.
     */
    private int[] buttonMap;
    /**
     * Lazily filled cache of button sprites keyed by button id; see getButtonImage.
     */
    private SparseArray<Sprite> buttonImages;
    /**
     * One label centre per buttonLabels entry, read from button_N_center. drawMain indexes it by
     * slot number, not by button id.
     */
    private TouchPoint[] buttonCenters;
    /**
     * One anchor per statusTitleKeys entry. drawStatusPanel uses entries 0 to 3 as column tops and
     * entry 4 for the crystal name.
     */
    private int[][] statusPositions;
    private int buttonBgWidth;
    private int buttonBgHeight;
    /**
     * A ring of ScrollType ordinals. rotateLeft and rotateRight shift it, and the element at index
     * 2 is the active tab.
     */
    private LinkedList<Integer> scrollOrder;
    private RelicCrystalBoard board;
    private Sprite[] typeIcons;
    private CrystaItem previewItem;
    /**
     * A placeholder only: initLayoutData calls setScrollType with the ring's centre before the
     * first frame.
     */
    private ScrollType scrollType = ScrollType.SCROLL_TYPE_EQUIP;
    private final String[] glassTitles = {ISFramework.getString("relic_glass_release"),ISFramework.getString("relic_glass_equip"),ISFramework.getString("relic_glass_remove_equip"),ISFramework.getString("relic_glass_expansion"),ISFramework.getString("relic_glass_conversion"),ISFramework.getString("relic_glass_discoloration"),ISFramework.getString("relic_glass_transformation"),ISFramework.getString("relic_glass_re_seal")};
    /**
     * Indexed by button id. An empty string means drawMain draws the icon with no text.
     */
    private final String[] buttonLabels = {ISFramework.getString("relic_glass_spin_right"),ISFramework.getString("relic_glass_spin_left"),ISFramework.getString("relic_glass_ok"),ISFramework.getString("relic_glass_cancel"),"","",ISFramework.getString("relic_glass_operation"),"","","","",ISFramework.getString("relic_glass_auto_placement"),ISFramework.getString("relic_glass_to_storage"),ISFramework.getString("relic_glass_conversion"),ISFramework.getString("relic_glass_all_pickup")};
    private final String[] buttonImageFiles = {"image/rotation_right.dat","image/rotation_left.dat","image/ok.dat","image/cancel.dat","image/enlargement.dat","image/reduction.dat","image/operation.dat","image/button_up.dat","image/button_down.dat","image/button_left.dat","image/button_right.dat","image/auto.dat","image/storage.dat","image/conversion.dat","image/button_all_pickup.dat"};
    /**
     * The button layout mode, 0 to 5, last applied by setButtonMode.
     */
    private int openMode = 0;
    private final String[] statusTitleKeys = {"status_title_str","status_def_str","status_add_str","status_sum_str","status_name_str"};
    private RelicOpenMenu jobDialog = null;
    private RelicPreviewMenu placementDialog = null;
    private RelicUnlockSequence unlockDialog = null;
    private ReturnButton returnButton = null;
    private RelicCrystaReseal openDialog = null;
    private RelicCrystaOpenMenu itemDetailDialog = null;
    private RelicCrystalOpenMenu itemPreviewDialog = null;
    private RelicCrystaDisassembly conversionDialog = null;
    private RelicGlassChange puzzleDialog = null;
    private RelicPickupController animation = null;
    private RelicCrystaHelp helpDialog = null;
    /**
     * Equal to the countdown that sendRelicInfo loads into comTimeout.
     */
    private final int comTimeoutMax = 10000;
    private RelicCrystaMenu.ComState comState;
    /**
     * Counts down by FrameTimer.getFrameDelta() each frame while the info request is pending.
     * Reaching zero or below shows the retry dialog.
     */
    private int comTimeout;
    /**
     * Holds cell x, cell y and facing, saved when a placed crystal is picked up, so undoPlacement
     * can put it back.
     */
    private int[] selectedPosition;
    private PopupDialog dialog;
    /**
     * The preview panel box as x, y, width, height, computed once on the first drawPreview.
     */
    private int[] previewRect;
    /**
     * The screen x and y of the selected row's label this frame. Both are Integer.MIN_VALUE when
     * that row is not among the drawn rows.
     */
    private int[] selectedRect;
    private ColorPolygon fullScreenRect;
    private Sprite jobTypeButton = null;

    private final int modeNone = 0;
    private final int modeOne = 1;
    private final int modeTwo = 2;
    private final int modeThree = 3;
    private final int modeFour = 4;
    /**
     * Four text anchors for the unlock panel, read on its first draw and then cached.
     */
    private int[][] unlockPositions;
    /**
     * The label centre inside one scroll row. It is read while layout 1 sits at (0,0), so it is
     * relative to the row's top.
     */
    private int[] buttonPartsCenter;

    /**
     * Draws the tab arrows, the optional help button, each mapped button with an overlay when
     * disabled, the five tab icons with the inactive ones shaded, and the active tab's title.
     */
    private void drawMain() {
        GlTextRenderer.setFontSize(buttonHeight);
        int count = buttonMap.length;
        leftButtonImage.draw();
        rightButtonImage.draw();
        if(GameConfig.relicHelpEnabled == 1) {
            helpButtonImage.draw();
            String rastImg = ISFramework.getString("relic_crysta_help");
            int[] rst = helpButtonStr;
            GlTextRenderer.drawTextCentered(rastImg, rst[0], rst[1]);
        }
        for(int i = 0; i < count; i++) {
            int id = buttonMap[i];
            // Empty slots hold -1 and are skipped entirely.
            if (id != -1) {
                Sprite buttonImg = getButtonImage(id);
                int[] bounds = buttonRects[i];
                buttonImg.setOffset(bounds[0], bounds[1]);
                buttonImg.draw();
                // A disabled button gets the shared buttonBgRect resized and moved over it. The
                // label is then drawn in a different text color.
                if (!isButtonEnabled(id)) {
                    GlTextRenderer.setTextColor(-7829368);
                    buttonBgRect.setSize(buttonImg.getWidth(), buttonImg.getHeight());
                    buttonBgRect.setPosition(buttonImg.getOffsetX(), buttonImg.getOffsetY());
                    buttonBgRect.draw();
                } else {
                    GlTextRenderer.setTextColor(-65536);
                }

                // Labels are drawn only for ids inside buttonLabels with non-empty text. Ids 4, 5
                // and 7 to 10 therefore show just their icon.
                if (buttonLabels.length > id && buttonLabels[id].length() > 0) {
                    // In test mode, ids 6, 12 and 14 get a font of 95% of buttonHeight, and id 6
                    // also has its x scaled by 1.01. For example, buttonHeight 40 gives font size
                    // 38, and a centre x of 500 becomes 505.
                    if (ReportConfig.getTestMode() == 1) {
                        if (id != 6 && id != 12 && id != 14) {
                            GlTextRenderer.drawTextCentered(buttonLabels[id],(int)buttonCenters[i].x,(int)buttonCenters[i].y);
                        } else {
                            GlTextRenderer.setFontSize((int)(buttonHeight * 0.95));
                            if (id == 6) {
                                GlTextRenderer.drawTextCentered(buttonLabels[id],(int)(buttonCenters[i].x * 1.01),(int)buttonCenters[i].y);
                            } else {
                                GlTextRenderer.drawTextCentered(buttonLabels[id],(int)buttonCenters[i].x,(int)buttonCenters[i].y);
                            }

                            // The base size must be restored, or every later label in the loop
                            // would stay at 95%.
                            GlTextRenderer.setFontSize(buttonHeight);
                        }
                    } else {
                        GlTextRenderer.drawTextCentered(buttonLabels[id],(int)buttonCenters[i].x,(int)buttonCenters[i].y);
                    }
                }
            }
        }

        // Slot index picks the screen position, and scrollOrder.get(index) picks which type's icon
        // is drawn there.
        for(int index = 0; index < hitButtonNames.length; ++index) {
            int scTp = scrollOrder.get(index);
            Sprite scrImg = typeIcons[scTp];
            int[] icHt = iconRects[index];
            scrImg.setOffset(icHt[0], icHt[1]);
            typeIcons[scTp].draw();
            // Only the icon of the active type is left unshaded.
            if (scTp != scrollType.ordinal()) {
                buttonBgRect.setSize(typeIcons[scTp].getWidth(), typeIcons[scTp].getHeight());
                buttonBgRect.setPosition(typeIcons[scTp].getOffsetX(), typeIcons[scTp].getOffsetY());
                buttonBgRect.draw();
            }
        }

        GlTextRenderer.setTextColor(-1);
        // The centre of the ring is the active tab, so its title is the one shown.
        String label = glassTitles[scrollOrder.get(2)];
        int[] centerPos = iconCenter;
        GlTextRenderer.drawTextCentered(label, centerPos[0], centerPos[1]);
    }

    /**
     * Shown instead of the list on the expansion tab. It lists the explanation text, the release
     * cost, the owned relic pieces, and the expand label.
     */
    private void drawUnlockPanel() {
        // findNextFreeCell returns -1 when no cell is left to unlock. The text variant chosen here
        // depends only on that, while canUnlock() also checks the points.
        boolean canUnlock = board.findNextFreeCell() > -1;
        if(unlockPositions == null) {
            unlockPositions = new int[4][];
            unlockPositions[0] = NativeUImanager.getPartsPosition(uiFiles[screenIndex], "unlock_str");
            unlockPositions[1] = NativeUImanager.getPartsPosition(uiFiles[screenIndex], "unlock_button_center");
            unlockPositions[2] = NativeUImanager.getPartsPosition(uiFiles[screenIndex], "unlock_piece_str");
            unlockPositions[3] = NativeUImanager.getPartsPosition(uiFiles[screenIndex], "unlock_piece_right");
        }

        int[] pos = unlockPositions[0];
        // The string rectangle's height serves as both font size and line spacing. For example,
        // top 100 and bottom 124 give height 24, so lines are drawn at y 100, 124 and 148.
        int height = pos[3] - pos[1];
        GlTextRenderer.setFontSize(height);
        GlTextRenderer.setTextColor(-1);
        String[] lines = null;
        if(canUnlock) {
            lines = ISFramework.getStringArray("relic_glass_other_info_unlock");
        } else {
            lines = ISFramework.getStringArray("relic_glass_other_info_unlock_cap");
        }
        for(int line = 0; line < lines.length; line++) {
            GlTextRenderer.drawText(lines[line], unlockPositions[0][0], unlockPositions[0][1] + line * height);
        }
        String unlockPoint = null,headPoint = null,bottomPoint = null;
        if(canUnlock) {
            // "%1$,3d" adds grouping separators with a minimum width of 3. For example, 1500
            // becomes "1,500" and 7 becomes "  7".
            unlockPoint = String.format("%1$,3d", RelicManager.getInstance().nextReleasePoint());
        } else {
            unlockPoint = ISFramework.getString("relic_glass_unlock_point_none");
        }

        headPoint = ISFramework.getString("relic_glass_required_relic_pieces");
        int[] posOne = unlockPositions[2];
        GlTextRenderer.drawText(headPoint, posOne[0], posOne[1]);
        // Labels are left-aligned at unlock_piece_str and values right-aligned at
        // unlock_piece_right. The owned-pieces row sits one height lower.
        GlTextRenderer.drawTextRightAligned(unlockPoint, unlockPositions[3][0], unlockPositions[3][1]);
        headPoint = ISFramework.getString("relic_glass_relic_pieces_possessed");
        GlTextRenderer.drawText(headPoint, unlockPositions[2][0], unlockPositions[2][1] + height);
        bottomPoint = String.format("%1$,3d", RelicManager.getInstance().getBonus());
        GlTextRenderer.drawTextRightAligned(bottomPoint, unlockPositions[3][0], unlockPositions[3][1] + height);
        // The expand label changes color only when both a free cell exists and the owned bonus
        // covers the release cost.
        if(canUnlock()) {
            GlTextRenderer.setTextColor(-1);
        } else {
            GlTextRenderer.setTextColor(-8947849);
        }

        headPoint = ISFramework.getString("relic_glass_expand");
        GlTextRenderer.drawTextCentered(headPoint, unlockPositions[1][0], unlockPositions[1][1]);
    }

    private void drawPreview() {
        // The panel needs a selected row that drawScrollItems placed on screen this frame, so that
        // method must run first. It is never drawn on the OPEN tab.
        if(selectedIndex != -1 && selectedRect != null && selectedRect[1] != Integer.MIN_VALUE && scrollType != ScrollType.SCROLL_TYPE_OPEN) {
            int[] bgRect = scrollView.getViewBounds();
            // The box's width and height come from preview_bg in the preview layout. Its x puts it
            // just left of the scroll view, and its y is the screen height minus the bottom edge
            // of a box of that height at the view's top.
            if(previewRect == null) {
                int[] bgLeft = NativeUImanager.getPartsPosition(uiFiles[2], "preview_bg");
                previewRect = new int[4];
                previewRect[2] = bgLeft[2] - bgLeft[0];
                previewRect[3] = bgLeft[3] - bgLeft[1];
                previewRect[0] = bgRect[0] - previewRect[2];
                previewRect[1] = GlTextRenderer.getScreenHeight() - (bgRect[1] + previewRect[3]);
            }

            int previewX = bgRect[0] - previewRect[2];
            // The panel is centred on the selected row. For example, a view top of 200, a label y
            // of 90 and an item size of 60 give 200 + 90 - 30 = 260.
            int previewY = bgRect[1] + selectedRect[1] - scrollView.getItemSize() / 2;
            // setPosition takes unscaled layout units, so the screen coordinates are divided by
            // the screen scale factors.
            NativeUImanager.setPosition(uiFiles[2], (int)(previewX / GlTextRenderer.getScreenInfo().getScaleX()), (int)(previewY / GlTextRenderer.getScreenInfo().getScaleY()));
            NativeUImanager.drawSsaOne(uiFiles[2]);
            int[] clipRect = (int[])this.previewRect.clone();
            // The clip box is shifted by the same row offset, so the crystal drawn inside stays
            // within the moved panel.
            clipRect[1] -= selectedRect[1] - scrollView.getItemSize() / 2;
            GlTextRenderer.setupViewportRect(clipRect);
            // An empty item is created once so that the level comparison below has something to
            // compare on the first frame.
            if(previewItem == null) {
                previewItem = new CrystaItem();
            }

            if(scrollType == ScrollType.SCROLL_TYPE_REMOVE_EQUIP) {
                // On the remove tab, the copy is rebuilt only when the selected board crystal's
                // level differs. The same crystal therefore keeps its animation across frames.
                if(previewItem.getLevel() != board.getCrystal(selectedIndex).getLevel()) {
                    previewItem = board.getCrystal(selectedIndex).clone();
                    // calcScale fits the shape into the clip box. Facing is reset to 0 and the
                    // position to the origin so the whole shape draws inside the clip.
                    int scale = RelicShapeLoader.getInstance().calcScale(previewItem.getMapId(), previewItem.getFacing(), clipRect[2], clipRect[3]);
                    previewItem.setCellSize(scale,scale);
                    previewItem.turnAndShift((byte)0);
                    previewItem.setPosition(0,0);
                }
            } else {
                // On inventory tabs the copy is rebuilt from the inventory on every frame.
                previewItem = CrystaInventory.getInstance().get(selectedIndex).clone();
                int scale = RelicShapeLoader.getInstance().calcScale(previewItem.getMapId(), previewItem.getFacing(), clipRect[2], clipRect[3]);
                previewItem.setCellSize(scale,scale);
                previewItem.turnAndShift((byte)0);
                previewItem.setPosition(0,0);
            }
            previewItem.updateAnimation();
            previewItem.setMaxAlpha(CrystaItem.getMaxValue());
            previewItem.drawCells(0,0);
            // Restores the layout viewport that setupViewportRect narrowed for the preview.
            GlTextRenderer.refreshLayout();
        }
    }

    /**
     * Draws six rows starting at the first visible row. Every row gets its button background, but
     * only rows below the item count get a label, in a highlight color for the selected row.
     */
    private void drawScrollItems() {
        int itemSize = this.scrollView.getItemSize();
        int scrollOffset = this.scrollView.getScrollOffset();
        int itemCount = this.getItemCount();
        int row = this.scrollView.getScrollIndex();
        int lastRow = row + 6;
        GlTextRenderer.setupViewportRect(this.scrollView.getViewBounds());
        int[] center = this.buttonPartsCenter;
        if (this.selectedRect == null) {
            this.selectedRect = new int[2];
        }

        // Reset every frame, so drawPreview sees Integer.MIN_VALUE whenever the selected row
        // scrolled out of the drawn range.
        this.selectedRect[0] = Integer.MIN_VALUE;
        this.selectedRect[1] = Integer.MIN_VALUE;

        for(; row < lastRow; ++row) {
            int rowTop = itemSize * row;
            // Row top minus the scroll offset gives the row's y. For example, item size 60, row 3
            // and offset 150 give 30. The row layout is moved there before its hit rectangle is
            // read.
            NativeUImanager.setPosition(uiFiles[1], (int)(0 / GlTextRenderer.getScreenInfo().getScaleX()), (int)((rowTop - scrollOffset) / GlTextRenderer.getScreenInfo().getScaleY()));
            int[] hit = NativeUImanager.getPartsPosition(uiFiles[1], "button_parts_hit");
            this.scrollButtonImage.setOffset(hit[0], hit[1]);
            this.scrollButtonImage.setSize(hit[2] - hit[0], hit[3] - hit[1]);
            this.scrollButtonImage.draw();
            int x = center[0];
            int y = center[1] + rowTop - scrollOffset;
            // Rows past the end of the list are drawn as empty buttons.
            if (row < itemCount) {
                if (row == this.selectedIndex) {
                    GlTextRenderer.setTextColor(-16711681);
                    this.selectedRect[0] = x;
                    this.selectedRect[1] = y;
                } else {
                    GlTextRenderer.setTextColor(-1);
                }

                this.drawItemLabel(row, x, y);
            }
        }

        GlTextRenderer.refreshLayout();
    }

    /**
     * Picks the label source by tab. The remove tab reads board crystals, OPEN reads marked shop
     * items as name × slots, and the other inventory tabs read CrystaInventory. The expansion tab
     * draws nothing.
     */
    private void drawItemLabel(int index, int x, int y) {
        List items;
        switch (scrollType) {
            case SCROLL_TYPE_REMOVE_EQUIP:
                // This branch has no bounds check. It relies on drawScrollItems passing only rows
                // below getCrystalCount.
                GlTextRenderer.drawTaggedTextCenter(this.board.getCrystal(index).getColoredName(), x, y);
                return;
            case SCROLL_TYPE_OPEN:
                items = ItemInventory.getInstance().getMarkedItems();
                if(index >= 0 && items.size() > index) {
                    ShopItem item = (ShopItem) items.get(index);
                    GlTextRenderer.drawTextCentered(item.getRefinedName() + "\u00d7" + item.getDisplayedSlots(), x, y);
                }
                break;
            case SCROLL_TYPE_EQUIP:
            case SCROLL_TYPE_CONVERSION:
            case SCROLL_TYPE_NEW_COLOR:
            case SCROLL_TYPE_NEW_TYPE:
            case SCROLL_TYPE_RE_SEAL:
                if(index >= 0 && CrystaInventory.getInstance().size() > index) {
                    GlTextRenderer.drawTaggedTextCenter(CrystaInventory.getInstance().get(index).getColoredLabel(), x, y);
                    return;
                }
                break;
            default:
                break;
        }

    }

    /**
     * Drawn only while the board holds a crystal. There are four columns of nine rows: titles, the
     * player's current values, signed changes and resulting totals. The held crystal's name is
     * drawn below, along with the return button that cancels the hold.
     */
    private void drawStatusPanel() {
        CrystaItem item = this.board.getSelected();
        if (item != null) {
            this.statusRect.draw();
            String nameTag = null;
            String label;

            int spacing;
            int[] pos;
            int[] statusDiff;
            GlTextRenderer.setFontSize(this.buttonHeight);
            GlTextRenderer.setTextColor(-1);
            // Row spacing is 1.5 times buttonHeight. For example, 30 gives a step of 45, and row k
            // sits at the column top plus k × 45, for k from 0 to 8.
            int step = (int)(this.buttonHeight * 1.5);
            label = ISFramework.getString("relic_glass_status");
            pos = this.statusPositions[0];
            GlTextRenderer.drawText(label, pos[0], pos[1]);
            label = ISFramework.getString("relic_glass_status_atk");
            pos = this.statusPositions[0];
            GlTextRenderer.drawText(label, pos[0], pos[1] + step);
            label = ISFramework.getString("relic_glass_status_matk");
            pos = this.statusPositions[0];
            GlTextRenderer.drawText(label, pos[0], pos[1] + 2 * step);
            label = ISFramework.getString("relic_glass_status_def");
            pos = this.statusPositions[0];
            GlTextRenderer.drawText(label, pos[0], pos[1] + 3 * step);
            label = ISFramework.getString("relic_glass_status_mdef");
            pos = this.statusPositions[0];
            GlTextRenderer.drawText(label, pos[0], pos[1] + 4 * step);
            label = ISFramework.getString("relic_glass_status_hit");
            pos = this.statusPositions[0];
            GlTextRenderer.drawText(label, pos[0], pos[1] + 5 * step);
            label = ISFramework.getString("relic_glass_status_avd");
            pos = this.statusPositions[0];
            GlTextRenderer.drawText(label, pos[0], pos[1] + 6 * step);
            label = ISFramework.getString("relic_glass_status_aspd");
            pos = this.statusPositions[0];
            GlTextRenderer.drawText(label, pos[0], pos[1] + 7 * step);
            label = ISFramework.getString("relic_glass_status_sspd");
            pos = this.statusPositions[0];
            GlTextRenderer.drawText(label, pos[0], pos[1] + 8 * step);
            label = ISFramework.getString("relic_glass_status_origin");
            pos = this.statusPositions[1];
            GlTextRenderer.drawText(label, pos[0], pos[1]);
            // The second column shows the player's current values for the eight stat rows.
            label = String.valueOf(PlayerActor.getInstance2().getSpeed());
            pos = this.statusPositions[1];
            GlTextRenderer.drawText(label, pos[0], pos[1] + step);
            label = String.valueOf(PlayerActor.getInstance2().getDef());
            pos = this.statusPositions[1];
            GlTextRenderer.drawText(label, pos[0], pos[1] + 2 * step);
            label = String.valueOf(PlayerActor.getInstance2().getDefense());
            pos = this.statusPositions[1];
            GlTextRenderer.drawText(label, pos[0], pos[1] + 3 * step);
            label = String.valueOf(PlayerActor.getInstance2().getAgi());
            pos = this.statusPositions[1];
            GlTextRenderer.drawText(label, pos[0], pos[1] + 4 * step);
            label = String.valueOf(PlayerActor.getInstance2().getHitRate());
            pos = this.statusPositions[1];
            GlTextRenderer.drawText(label, pos[0], pos[1] + 5 * step);
            label = String.valueOf(PlayerActor.getInstance2().getWalkSpeed());
            pos = this.statusPositions[1];
            GlTextRenderer.drawText(label, pos[0], pos[1] + 6 * step);
            label = String.valueOf(PlayerActor.getInstance2().getCritRate());
            pos = this.statusPositions[1];
            GlTextRenderer.drawText(label, pos[0], pos[1] + 7 * step);
            label = String.valueOf(PlayerActor.getInstance2().getLuk());
            pos = this.statusPositions[1];
            GlTextRenderer.drawText(label, pos[0], pos[1] + 8 * step);
            // Starts as a zero array sized to the stat names. It is replaced only when the held
            // crystal covers at least one matching cell.
            int[] colorStatus = new int[ScriptManager.STAT_NAMES.length];
            int cellCount = this.board.countMatchingCells(item);
            if (cellCount > 0) {
                colorStatus = RelicManager.getInstance().computeColorStatus(item.getColorIndex(), cellCount);
            }

            int equipFlag;
            // While moving a crystal that is already placed, the picked crystal's own color
            // contribution is subtracted element by element, and equipFlag 0 is passed. For a new
            // crystal, equipFlag is 1.
            if (this.board.getMode() == RelicCrystalBoard.EditMode.MODE_PICKUP) {
                CrystaItem picked = this.board.getPickedCrystal();
                int pickedCount = this.board.countMatchingCells(picked);
                if (pickedCount > 0) {
                    int[] pickedStatus = RelicManager.getInstance().computeColorStatus(picked.getColorIndex(), pickedCount);

                    for(int k = 0; k < pickedStatus.length; ++k) {
                        colorStatus[k] -= pickedStatus[k];
                    }
                }
                equipFlag = 0;
            } else {
                equipFlag = 1;
            }

            // Entries 2 to 9 of the result line up with the eight stat rows. Each change is the
            // result minus the player's current value: for example, a result of 120 against a
            // current 100 draws as a signed +20.
            statusDiff = RelicManager.getInstance().computeRelicStatus(RelicManager.getInstance().getRelic(item.getItemId()),
                    equipFlag, colorStatus);
            label = ISFramework.getString("relic_glass_status_rising_value");
            pos = this.statusPositions[2];
            GlTextRenderer.drawText(label, pos[0], pos[1]);

            spacing = statusDiff[2] - PlayerActor.getInstance2().getSpeed();
            pos = this.statusPositions[2];
            GlTextRenderer.drawSignedNumber(spacing, pos[0], pos[1] + step);

            spacing = statusDiff[3] - PlayerActor.getInstance2().getDef();
            pos = this.statusPositions[2];
            GlTextRenderer.drawSignedNumber(spacing, pos[0], pos[1] + 2 * step);

            spacing = statusDiff[4] - PlayerActor.getInstance2().getDefense();
            pos = this.statusPositions[2];
            GlTextRenderer.drawSignedNumber(spacing, pos[0], pos[1] + 3 * step);

            spacing = statusDiff[5] - PlayerActor.getInstance2().getAgi();
            pos = this.statusPositions[2];
            GlTextRenderer.drawSignedNumber(spacing, pos[0], pos[1] + 4 * step);

            spacing = statusDiff[6] - PlayerActor.getInstance2().getHitRate();
            pos = this.statusPositions[2];
            GlTextRenderer.drawSignedNumber(spacing, pos[0], pos[1] + 5 * step);

            spacing = statusDiff[7] - PlayerActor.getInstance2().getWalkSpeed();
            pos = this.statusPositions[2];
            GlTextRenderer.drawSignedNumber(spacing, pos[0], pos[1] + 6 * step);

            spacing = statusDiff[8] - PlayerActor.getInstance2().getCritRate();
            pos = this.statusPositions[2];
            GlTextRenderer.drawSignedNumber(spacing, pos[0], pos[1] + 7 * step);

            spacing = statusDiff[9] - PlayerActor.getInstance2().getLuk();
            pos = this.statusPositions[2];
            GlTextRenderer.drawSignedNumber(spacing, pos[0], pos[1] + 8 * step);

            GlTextRenderer.setTextColor(-1);
            label = ISFramework.getString("relic_glass_status_sum");
            pos = this.statusPositions[3];
            GlTextRenderer.drawText(label, pos[0], pos[1]);

            // The totals column prints the raw result values for the same eight rows.
            label = String.valueOf(statusDiff[2]);
            pos = this.statusPositions[3];
            GlTextRenderer.drawText(label, pos[0], pos[1] + step);

            label = String.valueOf(statusDiff[3]);
            pos = this.statusPositions[3];
            GlTextRenderer.drawText(label, pos[0], pos[1] + 2 * step);

            label = String.valueOf(statusDiff[4]);
            pos = this.statusPositions[3];
            GlTextRenderer.drawText(label, pos[0], pos[1] + 3 * step);

            label = String.valueOf(statusDiff[5]);
            pos = this.statusPositions[3];
            GlTextRenderer.drawText(label, pos[0], pos[1] + 4 * step);

            label = String.valueOf(statusDiff[6]);
            pos = this.statusPositions[3];
            GlTextRenderer.drawText(label, pos[0], pos[1] + 5 * step);

            label = String.valueOf(statusDiff[7]);
            pos = this.statusPositions[3];
            GlTextRenderer.drawText(label, pos[0], pos[1] + 6 * step);

            label = String.valueOf(statusDiff[8]);
            pos = this.statusPositions[3];
            GlTextRenderer.drawText(label, pos[0], pos[1] + 7 * step);

            label = String.valueOf(statusDiff[9]);
            pos = this.statusPositions[3];
            GlTextRenderer.drawText(label, pos[0], pos[1] + 8 * step);

            nameTag = item.getColoredName();
            pos = this.statusPositions[4];
            GlTextRenderer.drawTaggedTextLeft(nameTag, pos[0], pos[1]);
            this.returnButton.draw();
        }
    }

    /**
     * Draws the main layout, then the owned relic piece count: the formatted bonus followed by the
     * unit word inside a FONT color tag.
     */
    private void drawHeader() {
        NativeUImanager.drawSsaOne(uiFiles[screenIndex]);
        GlTextRenderer.setTextColor(-1);
        // The rectangle's height becomes the font size.
        int[] rect = NativeUImanager.getPartsPositionCached(uiFiles[screenIndex], "relic_point_right");
        int height = rect[3] - rect[1];
        GlTextRenderer.setFontSize(height);
        // "%X" prints an int as its unsigned 32-bit hex, so a negative value yields eight hex
        // digits for the tag.
        String markSt = "<FONT color=#" + String.format("%X", -5592576) + ">";
        GlTextRenderer.drawTaggedTextLeft(String.format(ISFramework.getString("relic_glass_relic_peice_format"),
                RelicManager.getInstance().getBonus()) + markSt
                + ISFramework.getString("relic_glass_relic_peice") + "</FONT>", rect[0], rect[1]);
    }

    /**
     * Loads a button sprite on first use and sizes it to the button_1_bg rectangle from
     * initButtons. It stays in buttonImages until onStart releases it.
     */
    private Sprite getButtonImage(int id) {
        Sprite sprite = buttonImages.get(id);
        if (sprite == null) {
            sprite = new Sprite();
            sprite.loadFromZip("relic.zip", buttonImageFiles[id]);
            sprite.setSize(buttonBgWidth, buttonBgHeight);
            buttonImages.put(id, sprite);
        }
        return sprite;
    }

    /**
     * Returns the length of the list shown for the tab. The expansion tab has no list and falls to
     * -1, so hasItems is false there.
     */
    private int getItemCount() {
        switch(scrollType) {
            case SCROLL_TYPE_EQUIP:
            case SCROLL_TYPE_CONVERSION:
            case SCROLL_TYPE_NEW_COLOR:
            case SCROLL_TYPE_NEW_TYPE:
            case SCROLL_TYPE_RE_SEAL:
                return CrystaInventory.getInstance().size();
            case SCROLL_TYPE_REMOVE_EQUIP:
                return board.getCrystalCount();
            case SCROLL_TYPE_OPEN:
                return ItemInventory.getInstance().getMarkedItems().size();
            default:
                return -1;
        }
    }

    /**
     * Called only for a confirmed dialog in the error state. Selection 0, the first label, resends
     * the info request, and 1 leaves the screen. Either way the dialog is dropped.
     */
    private void handleDialogResult() {
        switch(dialog.getSelection()) {
            case 0:
                sendRelicInfo();
                break;
            case 1:
                returnToPrevious();
        }

        dialog = null;
    }

    /**
     * Enables the all-pickup button, id 14.
     */
    private boolean hasItems() {
        return getItemCount() > 0;
    }

    /**
     * Checks whether the selected inventory crystal fits somewhere on the board. It calls
     * board.beginMove on a copy first, and it runs every frame from isButtonEnabled and the
     * placement dialog's draw.
     */
    private boolean canAutoPlace() {
        switch (scrollType) {
            case SCROLL_TYPE_EQUIP:
            case SCROLL_TYPE_CONVERSION:
            case SCROLL_TYPE_NEW_COLOR:
            case SCROLL_TYPE_NEW_TYPE:
            case SCROLL_TYPE_RE_SEAL:
                if (selectedIndex >= 0 && CrystaInventory.getInstance().size() > selectedIndex) {
                    CrystaItem selected = CrystaInventory.getInstance().get(selectedIndex).clone();
                    board.beginMove(selected);
                    if(board.findPlacement(selected) != null) {
                        return true;
                    }
                }
                return false;
            default:
                return false;
        }
    }

    private boolean isButtonEnabled(int id) {
        // Ids not listed, such as 13, report disabled, and handleButtonHit skips disabled slots.
        CrystaItem selected = board.getSelected();
        switch (id) {
            case 0:// 右回転
                return selected != null && selected.hasBlockingCell();
            case 1:// 左回転
                return selected != null && selected.hasBlockingCell();
            case 2:// 確定
                return selected != null && board.canPlace(selected);
            case 3:// 取り消し
            case 12:// 倉庫へ
                return isSlotAvailable();
            case 4:// 拡大
                return board.canZoomIn();
            case 5:// 縮小
                return board.canZoomOut();
            case 6:// 操作
                return canEquipSelected();
            case 7:// 上へ
                return board.canShift(0, -1);
            case 8:// 下へ
                return board.canShift(0, 1);
            case 9:// 左へ
                return board.canShift(-1, 0);
            case 10:// 右へ
                return board.canShift(1, 0);
            case 11:// 自動配置
                return canAutoPlace();
            case 14:
                return hasItems();
            default:
                return false;
        }
    }

    /**
     * On inventory tabs and the expansion tab, the cancel and storage buttons need a held crystal.
     * On the remove tab, a selected row also counts.
     */
    private boolean isSlotAvailable() {
        CrystaItem selected = board.getSelected();
        switch (scrollType) {
            case SCROLL_TYPE_EQUIP:
            case SCROLL_TYPE_EXPANSION:
            case SCROLL_TYPE_OPEN:
            case SCROLL_TYPE_CONVERSION:
            case SCROLL_TYPE_NEW_COLOR:
            case SCROLL_TYPE_NEW_TYPE:
            case SCROLL_TYPE_RE_SEAL:
                return selected != null;
            case SCROLL_TYPE_REMOVE_EQUIP:
                return selectedIndex >= 0 || selected != null;
            default:
                return false;
        }
    }

    /**
     * Conversion needs a row inside the crystal inventory. It is refused on the remove and OPEN
     * tabs, whose lists are not that inventory.
     */
    private boolean canConvert() {
        switch (scrollType) {
            case SCROLL_TYPE_REMOVE_EQUIP:
            case SCROLL_TYPE_OPEN:
                return false;
            default:
                return selectedIndex >= 0 && CrystaInventory.getInstance().size() > selectedIndex;
        }
    }

    /**
     * The operation button needs a selected row and nothing held. On the equip tab the list must
     * also be non-empty, and the item must be either unlocked in RelicManager or not already on
     * the board.
     */
    private boolean canEquipSelected() {
        CrystaItem selected = board.getSelected();
        switch (scrollType) {
            case SCROLL_TYPE_EQUIP:
                if(selectedIndex == -1) {
                    return false;
                } else if(getItemCount() == 0) {
                    return false;
                } else if (selected != null) {
                    return false;
                } else {
                    int itemId = CrystaInventory.getInstance().get(selectedIndex).getItemId();
                    return RelicManager.getInstance().isUnlocked(itemId) || !board.hasOtherCrystal(itemId, -1);
                }
            case SCROLL_TYPE_REMOVE_EQUIP:
            case SCROLL_TYPE_OPEN:
            case SCROLL_TYPE_CONVERSION:
            case SCROLL_TYPE_NEW_COLOR:
            case SCROLL_TYPE_NEW_TYPE:
            case SCROLL_TYPE_RE_SEAL:
                return selectedIndex >= 0 && getItemCount() > selectedIndex && selected == null;
            default:
                return false;
        }
    }

    /**
     * Needs a free cell and an affordable, non-negative release cost. For example, a bonus of 500
     * with a cost of 300 gives true, while a cost of -1 gives false.
     */
    private boolean canUnlock() {
        if(board.findNextFreeCell() == -1) {
            return false;
        } else {
            int point = RelicManager.getInstance().getBonus();
            int releasePoint = RelicManager.getInstance().nextReleasePoint();
            return releasePoint >= 0 && releasePoint <= point;
        }
    }

    /**
     * Turns saved cells back into pixels. For example, cell (3,2) with 20 by 20 cells gives
     * (60,40), with the saved facing reapplied. It does nothing without a saved position or an
     * item.
     */
    private void applySelected(CrystaItem item) {
        if(selectedPosition != null && item != null) {
            item.turnAndShift((byte)selectedPosition[2]);
            item.setPosition(selectedPosition[0] * board.getCellW(), selectedPosition[1] * board.getCellH());
        }
    }

    /**
     * Gives the frame's touch to the first active mode, in a fixed order: help, popup, board
     * communication, then each dialog field in turn. With no dialog open, the return button
     * cancels a held crystal; otherwise the chat button, puzzle dialog and pickup animation are
     * checked. Only after all that do the board, tab, scroll and button handlers run.
     */
    private void handleInput() {
        if(helpDialog != null && GameConfig.relicHelpEnabled == 1) {
            if(this.returnButton.isPressed()) {
                this.helpDialog = null;
                return;
            }
            this.helpDialog.updateSelection();
            return;
        }
        // The return button closes the popup without picking an option.
        if(dialog != null && dialog.isShowing()) {
            if(this.returnButton.isPressed()) {
                dialog = null;
                return;
            }
            dialog.handleTouch();
            return;
        }
        // While the board is exchanging a command, it receives all input.
        if(board.getComState() != RelicCrystalBoard.ComState.COM_NONE) {
            board.updateInput();
            return;
        }
        if(jobDialog != null) {
            jobDialog.handleInput();
            return;
        }
        if(itemDetailDialog != null) {
            itemDetailDialog.updateAndCheckFinish();
            return;
        }
        if(itemPreviewDialog != null) {
            itemPreviewDialog.updateState();
            return;
        }
        if(openDialog != null) {
            openDialog.handleInput();
            return;
        }
        if(unlockDialog != null) {
            unlockDialog.render();
            return;
        }
        if(conversionDialog != null) {
            conversionDialog.handleBack();
            return;
        }
        if(placementDialog != null) {
            updatePlacement();
            return;
        }
        if(board.getSelected() != null) {
            // Holding a crystal turns the return button into the cancel button, id 3.
            if(this.returnButton.isPressed()) {
                executeButton(3);
                return;
            }
        } else {
            if(ChatButton.getInstance().isPressed()) {
                returnToPrevious();
                return;
            }
            if(puzzleDialog != null) {
                puzzleDialog.handleInput();
                return;
            }
            if(animation != null) {
                animation.handleBackKey();
                return;
            }
        }
        // Board input is tried first. If the board does not use the touch, the expansion tab tries
        // the unlock button; other tabs try the scroll list, unless a crystal is held, in which
        // case the list is skipped. If the touch is still unused, handleButtonHit runs, and
        // board.tick follows only when a button acted.
        if(!board.updateInput()
                && (scrollType == ScrollType.SCROLL_TYPE_EXPANSION ? !handleUnlockHit() : board.getSelected() != null || !updateScrollSelection())
                && handleButtonHit()) {
            board.tick();
        }
    }

    /**
     * Each opener below creates a fresh dialog for the item at index. handleInput then feeds it
     * input, and updateFrame polls it until it finishes.
     */
    private void openItemDetailSlot(int index) {
        this.itemDetailDialog = new RelicCrystaOpenMenu();
        this.itemDetailDialog.onItemSelected(CrystaInventory.getInstance().get(index));
    }

    private void openItemPreviewSlot(int index) {
        this.itemPreviewDialog = new RelicCrystalOpenMenu();
        this.itemPreviewDialog.onItemAcquired(CrystaInventory.getInstance().get(index));
    }

    private void openRewardDetail(int index) {
        this.jobDialog = new RelicOpenMenu();
        List markedItems = ItemInventory.getInstance().getMarkedItems();
        this.jobDialog.open((ShopItem)markedItems.get(index));
    }

    private void openCrystaInfo(int index) {
        this.openDialog = new RelicCrystaReseal();
        this.openDialog.startReseal(CrystaInventory.getInstance().get(index));
    }

    /**
     * Picks the board crystal up by its level, saves its position for undo, and switches to mode
     * 3, which adds the storage button.
     */
    private void unequipItem(int index) {
        this.board.pickCrystal(this.board.getCrystal(index).getLevel());
        this.board.resetTargets();
        this.setSelectedPosition(this.board.getSelected());
        this.setButtonMode(3);
    }

    /**
     * Parses the native item list into a cleared CrystaInventory. The layout is an int count, then
     * per item an int id and three shorts: type, color and amount. Each record is checked at cell
     * (0,0) and given a new sequence number. On any exception, parsing stops, the items read so
     * far stay, and a toast appears only when the scene is ready.
     */
    private void loadCrystaItems() {
        byte[] data = NativeConnection.getRelicCrystaItemList();
        CrystaInventory.getInstance().clear();

        try {
            ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
            DataInputStream input = new DataInputStream(byteStream);
            int count = NativeConnection.readInt(input);

            for(int i = 0; i < count; ++i) {
                int itemId = NativeConnection.readInt(input);
                short type = NativeConnection.readShort(input);
                short color = NativeConnection.readShort(input);
                short amount = NativeConnection.readShort(input);
                if(CrystaItem.isValidPosition((byte)0, (byte)0, itemId, type, color)) {
                    CrystaItem item = new CrystaItem();
                    item.initialize(itemId, 0, 0, 0, 0, type, color, RelicManager.getInstance().nextSequence(), amount);
                    CrystaInventory.getInstance().addItem(item);
                }
            }

            input.close();
            byteStream.close();
        } catch (Exception e) {
            if(PlayerActor.getInstance2().isSceneReady()) {
                ISFramework.showToast("readRelicCrystaItemList@" + e);
            }

        }

    }

    /**
     * Parses placed crystals as an int count, then per record an int id, two shorts and three
     * bytes: x, y and facing. Each valid record takes one matching item out of the inventory, so
     * this must run after loadCrystaItems. A record with no match raises a toast but is still
     * added to the board.
     */
    private void loadCrystaPuzzle() {
        byte[] data = NativeConnection.getRelicCrystaPuzzleData();

        try {
            ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
            DataInputStream input = new DataInputStream(byteStream);
            int count = NativeConnection.readInt(input);

            for(int i = 0; i < count; ++i) {
                int itemId = NativeConnection.readInt(input);
                short type = NativeConnection.readShort(input);
                short color = NativeConnection.readShort(input);
                byte cellX = NativeConnection.readByte(input);
                byte cellY = NativeConnection.readByte(input);
                byte facing = NativeConnection.readByte(input);
                if(CrystaItem.isValidPosition(cellX, cellY, itemId, type, color)) {
                    if(!CrystaInventory.getInstance().consumeMatching(itemId, type, color)) {
                        if(PlayerActor.getInstance2().isSceneReady()) {
                            ISFramework.showToast("設置している数が、バッグアイテムを上回っています。 id" + itemId + "type" + (int) type + "color" + (int) color);
                        }
                    }

                    this.board.addCrystal(itemId, type, color, cellX, cellY, facing, RelicManager.getInstance().nextSequence());
                }
            }

            input.close();
            byteStream.close();
        } catch (Exception e) {
            if(PlayerActor.getInstance2().isSceneReady()) {
                ISFramework.showToast("readRelicCrystaPuzzleData@" + e);
            }

        }

    }

    /**
     * Reads two ints, the cursor and then the bonus, and rebuilds the board grid after both are
     * stored. updateComState runs this before the crystals are placed.
     */
    private void loadRelicGlassInfo() {
        byte[] data = NativeConnection.getRelicGlassInfo();

        try {
            ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
            DataInputStream input = new DataInputStream(byteStream);
            int value = NativeConnection.readInt(input);
            RelicManager.getInstance().setCursor(value);
            value = NativeConnection.readInt(input);
            RelicManager.getInstance().setBonus(value);
            board.initGrid();
            input.close();
            byteStream.close();
        } catch (Exception e) {
            if(PlayerActor.getInstance2().isSceneReady()) {
                ISFramework.showToast("readRelicPointAndRelicGlassSize@" + e);
            }

        }

    }

    /**
     * Integer division turns pixels into cells. For example, posX 65 with cellW 20 gives cell 3. A
     * null item leaves the saved position unchanged.
     */
    private void setSelectedPosition(CrystaItem item) {
        if(item != null) {
            if(selectedPosition == null) {
                selectedPosition = new int[3];
            }

            selectedPosition[0] = item.getPosX() / this.board.getCellW();
            selectedPosition[1] = item.getPosY() / this.board.getCellH();
            selectedPosition[2] = item.getFacing();
        }
    }

    /**
     * After a dialog returns a changed item, selects it in the list by its id, color and map, and
     * scrolls there. If no match is found, it only clamps the selection.
     */
    private void selectItemAt(CrystaItem item) {
        int index = CrystaInventory.getInstance().indexOf(item.getItemId(), item.getColorIndex(), item.getMapId());
        if(index >= 0) {
            selectedIndex = index;
            scrollView.setItemCount(getItemCount());
            scrollView.setInitialSelection(selectedIndex);
        } else {
            clampSelection();
        }

    }

    /**
     * Builds the thirteen slot rectangles and the shared button size. It then loads the tab icons
     * at the first tab's size and places the arrows, return button, help button and job icon.
     * setButtonMode reads scrollType, so initLayoutData must run first.
     */
    private void initButtons() {
        buttonImages = new SparseArray<>();
        buttonMap = new int[13];
        setButtonMode(0);
        buttonRects = new int[13][];
        for(int i = 0; i < 13; i++) {
            buttonRects[i] = NativeUImanager.getPartsPosition(uiFiles[screenIndex], "button_" + (i + 1));
        }

        int[] buttonBg = NativeUImanager.getPartsPosition(uiFiles[screenIndex], "button_1_bg");
        buttonBgWidth = buttonBg[2] - buttonBg[0];
        buttonBgHeight = buttonBg[3] - buttonBg[1];
        buttonBgRect = new ColorPolygon(0, 0, buttonBgWidth, buttonBgHeight);
        // buttonBgRect is the overlay that drawMain stretches over disabled buttons and inactive
        // tabs.
        buttonBgRect.setColors(Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
        iconRects = new int[hitButtonNames.length][];
        for(int i = 0; i < hitButtonNames.length; i++) {
            iconRects[i] = NativeUImanager.getPartsPosition(uiFiles[screenIndex], hitButtonNames[i]);
        }

        int iconWidth = iconRects[0][2] - iconRects[0][0];
        int iconHeight = iconRects[0][3] - iconRects[0][1];
        typeIcons = new Sprite[typeIconFiles.length];
        for(int i = 0; i < typeIconFiles.length; i++) {
            typeIcons[i] = new Sprite();
            typeIcons[i].loadFromZip("relic.zip", typeIconFiles[i]);
            typeIcons[i].setSize(iconWidth, iconHeight);
        }

        iconCenter = NativeUImanager.getPartsPosition(uiFiles[screenIndex], "icon_2_center");
        returnButton = new ReturnButton();
        returnButton.setPosition(GlTextRenderer.getScreenWidth() - returnButton.getWidth(), 0);
        Log.e("MyLog", "ReturnButton " + GlTextRenderer.getScreenWidth() + " " + returnButton.getWidth());
        leftButtonImage = new Sprite();
        leftButtonImage.loadFromZip("relic.zip", "image/type_left.dat");
        int[] leftBg = NativeUImanager.getPartsPosition(uiFiles[screenIndex], "left_button_bg");
        leftButtonImage.setOffset(leftBg[0], leftBg[1]);
        leftButtonImage.setSize(leftBg[2] - leftBg[0], leftBg[3] - leftBg[1]);
        rightButtonImage = new Sprite();
        rightButtonImage.loadFromZip("relic.zip", "image/type_right.dat");
        int[] rightBg = NativeUImanager.getPartsPosition(uiFiles[screenIndex], "right_button_bg");
        rightButtonImage.setOffset(rightBg[0], rightBg[1]);
        rightButtonImage.setSize(rightBg[2] - rightBg[0], rightBg[3] - rightBg[1]);
        if(GameConfig.relicHelpEnabled == 1) {
            helpButtonImage = new Sprite();
            helpButtonImage.loadFromZip("relic.zip", "image/scroll_button.dat");
            // Frame 3 is selected before reading help_button_bg. This is the same frame
            // loadResources and setScrollType show when help is enabled.
            NativeUImanager.gotoFrame(uiFiles[screenIndex], 3);
            int[] helpBg = NativeUImanager.getPartsPosition(uiFiles[screenIndex], "help_button_bg");
            helpButtonImage.setOffset(helpBg[0], helpBg[1]);
            helpButtonImage.setSize(helpBg[2] - helpBg[0], helpBg[3] - helpBg[1]);
        }

        if(GameConfig.jobTypeEnabled == 1) {
            jobTypeButton = new Sprite();
            updateJobIcon(PlayerActor.getInstance2().getJobType());
        }
    }

    /**
     * Opens or reuses the placement dialog with a preview scaled to its viewport. On the remove
     * tab the preview is a new item built from the board crystal, with sequence -1 and amount 1.
     * Otherwise it is a copy of the inventory item.
     */
    private void placeItemAtSelection() {
        if(this.placementDialog == null) {
            this.placementDialog = new RelicPreviewMenu();
        }

        this.placementDialog.setTextColor(this.buttonHeight);
        CrystaItem preview = new CrystaItem();
        if(this.scrollType == ScrollType.SCROLL_TYPE_REMOVE_EQUIP) {
            CrystaItem crystal = this.board.getCrystal(this.selectedIndex);
            int itemId = crystal.getItemId();
            short mapId = crystal.getMapId();
            short colorIndex = crystal.getColorIndex();
            int scale = RelicShapeLoader.getInstance().calcScale(mapId, crystal.getFacing(), this.placementDialog.getViewportWidth(), this.placementDialog.getViewportHeight());
            preview.initialize(itemId, 0, 0, scale, scale, mapId, colorIndex, -1, 1);
        } else {
            preview = CrystaInventory.getInstance().get(this.selectedIndex).clone();
            int scale = RelicShapeLoader.getInstance().calcScale(preview.getMapId(), preview.getFacing(), this.placementDialog.getViewportWidth(), this.placementDialog.getViewportHeight());
            preview.setCellSize(scale, scale);
        }

        this.placementDialog.setPreview(preview);
    }

    /**
     * Starts the native request and the wait. updateComState counts comTimeout down; for example,
     * with a frame delta of 16 it takes 625 frames to reach zero.
     */
    private void sendRelicInfo() {
        NativeConnection.sendRelicInfo();
        this.comState = ComState.STATE_INFO_COM_WAIT;
        this.comTimeout = 10000;
    }

    /**
     * With help enabled, shows the help dialog opened at the current tab. Otherwise it fills the
     * popup with the tab's explanation text.
     */
    private void initPreview() {
        if(GameConfig.relicHelpEnabled == 1) {
            if(helpDialog == null) {
                helpDialog = new RelicCrystaHelp();
                helpDialog.init();
            }

            helpDialog.selectScrollType(scrollType);
            if(dialog != null) {
                dialog.setSelection(0);
                dialog.update();
            }

        } else {
            if(dialog == null) {
                dialog = new PopupDialog();
                dialog.loadResources();
            }

            dialog.reset();
            switch(scrollType) {
                case SCROLL_TYPE_REMOVE_EQUIP:
                    dialog.showTextsWithLabel(ISFramework.getStringArray("relic_crysta_scroll_info_remove_equip"), ISFramework.getString("ok"));
                    break;
                case SCROLL_TYPE_EXPANSION:
                    dialog.showTextsWithLabel(ISFramework.getStringArray("relic_crysta_scroll_info_expansion"), ISFramework.getString("ok"));
                    break;
                case SCROLL_TYPE_OPEN:
                    dialog.showTextsWithLabel(ISFramework.getStringArray("relic_crysta_scroll_info_open"), ISFramework.getString("ok"));
                    break;
                case SCROLL_TYPE_EQUIP:
                    dialog.showTextsWithLabel(ISFramework.getStringArray("relic_crysta_scroll_info_equip"), ISFramework.getString("ok"));
                    break;
                case SCROLL_TYPE_CONVERSION:
                    dialog.showTextsWithLabel(ISFramework.getStringArray("relic_crysta_scroll_info_conversion"), ISFramework.getString("ok"));
                    break;
                case SCROLL_TYPE_NEW_COLOR: {
                    // The discoloration and transformation texts take a category name in their
                    // format. When the category is not found, the unformatted string is split and
                    // shown instead.
                    ItemCategory category = NativeConnection.getItemCategory(RelicCrystaOpenMenu.getRelicItemId());
                    String first = ISFramework.getString("relic_crysta_scroll_info_discoloration");
                    String text = category != null ? String.format(first, category.name) : first;
                    dialog.showTextsWithLabel(ISFramework.splitStrings(text), ISFramework.getString("ok"));
                    break;
                }
                case SCROLL_TYPE_NEW_TYPE: {
                    ItemCategory category = NativeConnection.getItemCategory(RelicCrystalOpenMenu.getRelicId());
                    String first = ISFramework.getString("relic_crysta_scroll_info_transformation");
                    String text = category != null ? String.format(first, category.name) : first;
                    dialog.showTextsWithLabel(ISFramework.splitStrings(text), ISFramework.getString("ok"));
                    break;
                }
                case SCROLL_TYPE_RE_SEAL:
                    dialog.showTextsWithLabel(ISFramework.getStringArray("relic_crysta_scroll_info_re_seal"), ISFramework.getString("ok"));
                    break;
                default:
                    break;
            }

            dialog.setSelection(0);
            dialog.update();
        }
    }

    /**
     * Creates the board. It must run before initLayoutData, whose setScrollType calls into the
     * board.
     */
    private void initLayout() {
        int[] viewport = NativeUImanager.getPartsPosition(uiFiles[screenIndex], "preview_viewport");
        this.board = new RelicCrystalBoard();
        this.board.setViewport(viewport);
        this.board.reset();
        int[] previewBg = NativeUImanager.getPartsPosition(uiFiles[screenIndex], "preview_bg");
        int[] previewBgIn = NativeUImanager.getPartsPosition(uiFiles[screenIndex], "preview_bg_in");
        int[] decorationBg = NativeUImanager.getPartsPosition(uiFiles[screenIndex], "decoration_bg");
        this.board.initFrames(previewBg, previewBgIn, decorationBg);
    }

    /**
     * Starts the all-pickup sequence and always reports the button as handled. updateAnimation
     * empties the board when it ends.
     */
    private boolean startDialogHandled() {
        animation = new RelicPickupController();
        return true;
    }

    private void loadResources() {
        String dir = ReportConfig.reportDir;
        NativeUImanager.loadSsaFileB(dir, uiFiles[screenIndex], partsFiles[0], 2.0F);
        NativeUImanager.AddBmpFile(dir, uiFiles[screenIndex], partsFiles[1]);
        NativeUImanager.AddBmpFile(dir, uiFiles[screenIndex], partsFiles[2]);
        if(GameConfig.relicHelpEnabled == 1) {
            // Help-enabled layouts use frames 3 and 4, and the others use 1 and 2. setScrollType
            // switches within the same pair.
            NativeUImanager.gotoFrame(uiFiles[screenIndex], 3);
            this.helpButtonStr = NativeUImanager.getPartsPosition(uiFiles[screenIndex], "help_button_str");
        } else {
            NativeUImanager.gotoFrame(uiFiles[screenIndex], 1);
        }

        NativeUImanager.loadSsaFileB(dir, uiFiles[1], partsFiles[0], 2.0F);
        NativeUImanager.AddBmpFile(dir, uiFiles[1], partsFiles[1]);
        NativeUImanager.AddBmpFile(dir, uiFiles[1], partsFiles[2]);
        NativeUImanager.gotoFrame(uiFiles[1], 1);
        NativeUImanager.loadSsaFileB(dir, uiFiles[2], partsFiles[0], 2.0F);
        NativeUImanager.AddBmpFile(dir, uiFiles[2], partsFiles[1]);
        NativeUImanager.AddBmpFile(dir, uiFiles[2], partsFiles[2]);
        NativeUImanager.gotoFrame(uiFiles[2], 1);
        // The row layout sits at (0,0) while button_parts_center is read, so drawScrollItems can
        // add each row's top to it.
        NativeUImanager.setPosition(uiFiles[1], 0, 0);
        // initLayoutData derives buttonHeight from this, so loadResources must run first.
        this.closeButtonRect = NativeUImanager.getPartsPosition(uiFiles[screenIndex], "close_button_str");
        this.buttonPartsCenter = NativeUImanager.getPartsPosition(uiFiles[1], "button_parts_center");
    }

    /**
     * The operation button, id 6. The remove tab picks up the board crystal, the equip tab begins
     * a placement, and the other tabs open their dialog. The expansion tab does nothing.
     */
    private void executeOption(int index) {
        switch(scrollType) {
            case SCROLL_TYPE_REMOVE_EQUIP:
                unequipItem(index);
                break;
            case SCROLL_TYPE_EQUIP:
                equipItem(selectedIndex);
                break;
            case SCROLL_TYPE_OPEN:
                openRewardDetail(selectedIndex);
                break;
            case SCROLL_TYPE_CONVERSION:
                openConversion();
                break;
            case SCROLL_TYPE_NEW_COLOR:
                openItemDetailSlot(selectedIndex);
                break;
            case SCROLL_TYPE_NEW_TYPE:
                openItemPreviewSlot(selectedIndex);
                break;
            case SCROLL_TYPE_RE_SEAL:
                openCrystaInfo(selectedIndex);
                break;
            default:
                break;
        }

    }

    private void initScroll() {
        scrollView = new ScrollPanel();
        scrollView.setParts(uiFiles[screenIndex], "scroll_hit", "scroll_viewport", "scroll_singlesize", "scroll_bar", "scroll_bar_bg", "scroll_bar_hit");
        // The list area comes from the scroll_ parts of the main layout.
        scrollView.setup(5, ScrollPanel.TouchMode.TOUCH_UP);
        scrollButtonImage = new Sprite();
        scrollButtonImage.loadFromZip("relic.zip", "image/scroll_button.dat");
    }

    /**
     * touchNames holds name/action pairs, so the loop steps by 2 and reacts only to DOWN. Mapped,
     * enabled buttons win first. With nothing held, the centre tab, point info, tab arrows,
     * job-type and help parts are checked next.
     */
    private boolean handleButtonHit() {
        int touchCount = NativeUImanager.updateTouchParts(uiFiles[screenIndex]);

        for(int touch = 0; touch < touchCount; touch += 2) {
            String partName = NativeUImanager.touchNames[touch];
            String action = NativeUImanager.touchNames[touch + 1];
            if(action.equals("DOWN")) {
                for(int slot = 0; slot < 13; ++slot) {
                    String hitName = "button_" + (slot + 1) + "_hit";
                    int id = this.buttonMap[slot];
                    // A button counts as handled only when it is enabled and executeButton returns
                    // true. Otherwise later slots and parts are still checked.
                    if(partName.equals(hitName) && this.isButtonEnabled(id) && this.executeButton(id)) {
                        ISFramework.moveToPart(touch);
                        return true;
                    }
                }

                if(this.board.getSelected() == null) {
                    if(partName.equals(hitButtonNames[2])) {
                        ISFramework.moveToPart(touch);
                        this.initPreview();
                        return true;
                    }

                    if(partName.equals("relic_point_hit")) {
                        ISFramework.moveToPart(touch);
                        if(this.dialog == null) {
                            this.dialog = new PopupDialog();
                            this.dialog.loadResources();
                        }

                        this.dialog.reset();
                        this.dialog.showTextsWithLabel(ISFramework.getStringArray("relic_point_info"), ISFramework.getString("ok"));
                        this.dialog.setSelection(0);
                        this.dialog.update();
                        return true;
                    }

                    if(partName.equals("left_button_hit")) {
                        ISFramework.moveToPart(touch);
                        // rotateLeft moves the last entry to the front, so the centre shows the
                        // previous tab. For example, [0,1,2,3,4] becomes [4,0,1,2,3], and the
                        // centre changes from 2 to 1.
                        this.rotateLeft();
                        this.setScrollType(scrollOrder.get(2));
                        this.setButtonMode(0);
                        return true;
                    }

                    if(partName.equals("right_button_hit")) {
                        ISFramework.moveToPart(touch);
                        this.rotateRight();
                        this.setScrollType(scrollOrder.get(2));
                        this.setButtonMode(0);
                        return true;
                    }

                    // This touch is consumed even when actionType is 0 and no dialog opens.
                    if(GameConfig.jobTypeEnabled == 1 && partName.equals("change_job_type_hit")) {
                        if(PlayerActor.getInstance2().actionType != 0) {
                            this.puzzleDialog = new RelicGlassChange();
                        }

                        return true;
                    }

                    if(GameConfig.relicHelpEnabled == 1 && partName.equals("help_button_hit")) {
                        ISFramework.moveToPart(touch);
                        if(this.helpDialog == null) {
                            this.helpDialog = new RelicCrystaHelp();
                            this.helpDialog.init();
                        }

                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Turns the corner coordinates into x, y, width and height. For example, (10,20,310,420)
     * becomes (10,20,300,400).
     */
    private void initStatusRect() {
        int[] rect = new int[4];
        int[] viewport = NativeUImanager.getPartsPosition(uiFiles[screenIndex], "status_viewport");
        rect[0] = viewport[0];
        rect[1] = viewport[1];
        rect[2] = viewport[2] - rect[0];
        rect[3] = viewport[3] - rect[1];
        statusRect = new ColorPolygon(rect[0], rect[1], rect[2], rect[3]);
        statusRect.setColors(-16777216, -16777216, -16777216, -16777216);
    }

    /**
     * Starts the unlock sequence when the unlock button is pressed and canUnlock allows it. The
     * sequence is set up at the next free cell's screen position and cell size.
     */
    private boolean handleUnlockHit() {
        int touchCount = NativeUImanager.updateTouchParts(uiFiles[screenIndex]);

        for(int touch = 0; touch < touchCount; touch += 2) {
            String partName = NativeUImanager.touchNames[touch];
            String action = NativeUImanager.touchNames[touch + 1];
            if(action.equals("DOWN") && partName.equals("unlock_button_hit") && this.canUnlock()) {
                ISFramework.moveToPart(touch);
                this.unlockDialog = new RelicUnlockSequence();
                // the free cell is encoded as x * 10000 + y
                int cell = this.board.findNextFreeCell();
                int cellW = this.board.getCellW();
                int cellH = this.board.getCellH();
                // Clears the expansion highlight while the sequence runs. updateUnlock sets it
                // again when the sequence ends.
                this.board.resetTargets();
                // For example, cell 30005 gives x 3 and y 5.
                this.unlockDialog.setup(this.board.toScreenX(cell / 10000), this.board.toScreenY(cell % 10000), cellW, cellH, this.board.getViewRect());
                this.unlockDialog.showCountDialog();
                return true;
            }
        }

        return false;
    }

    /**
     * Reads the label centres and status anchors, builds the dimming rectangle and the tab ring,
     * and activates the initial tab.
     */
    private void initLayoutData() {
        selectedIndex = -1;
        buttonHeight = closeButtonRect[3] - closeButtonRect[1];
        buttonCenters = new TouchPoint[buttonLabels.length];

        int i;
        int[] pos;
        for(i = 0; i < buttonCenters.length; ++i) {
            pos = NativeUImanager.getPartsPosition(uiFiles[screenIndex], "button_" + (i + 1) + "_center");
            buttonCenters[i] = new TouchPoint(pos[0], pos[1]);
        }

        statusPositions = new int[statusTitleKeys.length][];

        for(i = 0; i < statusTitleKeys.length; ++i) {
            statusPositions[i] = NativeUImanager.getPartsPosition(uiFiles[screenIndex], statusTitleKeys[i]);
        }

        fullScreenRect = new ColorPolygon(0, 0, GlTextRenderer.getScreenWidth(), GlTextRenderer.getScreenHeight());
        fullScreenRect.setColors(Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
        buildScrollOrder();
        if(scrollOrder.size() > 2) {
            // The loop ends because OPEN is always in the ring. With five entries, three right
            // rotations turn [0,1,2,3,4] into [3,4,0,1,2]. With all eight entries, six rotations
            // are needed.
            while(scrollOrder.get(2) != initialScrollType.ordinal()) {
                rotateRight();
            }

            setScrollType(scrollOrder.get(2));
        }

    }

    /**
     * Acts on the placement dialog's choice. Place and auto-place close it only when the action
     * succeeds. Conversion closes it once the conversion dialog opens. CLOSE always closes it.
     */
    private void updatePlacement() {
        switch(placementDialog.pollAction()) {
            case START_PLACE:
                if(canEquipSelected()) {
                    if(scrollType == ScrollType.SCROLL_TYPE_REMOVE_EQUIP) {
                        unequipItem(selectedIndex);
                    } else {
                        equipItem(selectedIndex);
                    }

                    placementDialog = null;
                }
                break;
            case AUTO_PLACE:
                if(canAutoPlace() && autoPlaceItem()) {
                    placementDialog = null;
                    return;
                }
                break;

            case CONVERSION:
                if(canConvert() && openConversion()) {
                    placementDialog = null;
                    return;
                }
                break;

            case CLOSE:
                placementDialog = null;
                return;
            default:
                break;
        }

    }

    /**
     * A tap on the row that is already selected acts on it: it opens the placement dialog or the
     * tab's dialog. A tap on another row only selects it, and on the remove tab also highlights
     * that board crystal. It returns true whenever the list changed.
     */
    private boolean updateScrollSelection() {
        scrollView.updateTouch(getItemCount());
        if(scrollView.isChanged()) {
            if(selectedIndex == scrollView.getSelectedIndex()) {
                switch(scrollType) {
                    case SCROLL_TYPE_REMOVE_EQUIP:
                    case SCROLL_TYPE_EQUIP:
                        placeItemAtSelection();
                        break;
                    case SCROLL_TYPE_OPEN:
                        openRewardDetail(selectedIndex);
                        break;
                    case SCROLL_TYPE_CONVERSION:
                        openConversion();
                        break;
                    case SCROLL_TYPE_NEW_COLOR:
                        openItemDetailSlot(selectedIndex);
                        break;
                    case SCROLL_TYPE_NEW_TYPE:
                        openItemPreviewSlot(selectedIndex);
                        break;
                    case SCROLL_TYPE_RE_SEAL:
                        openCrystaInfo(selectedIndex);
                        break;
                    default:
                        break;
                }
            } else {
                selectedIndex = scrollView.getSelectedIndex();
                switch(scrollType) {
                    case SCROLL_TYPE_REMOVE_EQUIP:
                        board.setSelectedIndex(selectedIndex);
                        break;
                    default:
                        break;
                }
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * The copy goes back to the inventory at the origin with facing 0, so stored entries carry no
     * board placement.
     */
    private void addItemToStorage(CrystaItem item) {
        CrystaItem clone = item.clone();
        clone.setPosition(0,0);
        clone.turnAndShift((byte)0);
        CrystaInventory.getInstance().addItem(clone);
    }

    /**
     * STATE_END empties the board through clearAll. Both end states drop the controller.
     */
    private void updateAnimation() {
        if(animation != null) {
            animation.update();
            switch(animation.getState()) {
                case STATE_NOT_PROCESS_END:
                    animation = null;
                    break;
                case STATE_END:
                    board.clearAll();
                    animation = null;
                    return;
                default:
                    break;
            }
        }
    }

    /**
     * Copies the selected inventory crystal, looks for a board spot, then begins a new placement
     * and tries to snap it. If snapping fails, the selection is dropped and the copy goes to
     * storage. Callers check canAutoPlace first, so selectedIndex is in range.
     */
    private boolean autoPlaceItem() {
        switch(scrollType) {
            case SCROLL_TYPE_EQUIP:
            case SCROLL_TYPE_CONVERSION:
            case SCROLL_TYPE_NEW_COLOR:
            case SCROLL_TYPE_NEW_TYPE:
            case SCROLL_TYPE_RE_SEAL:
                CrystaItem item = CrystaInventory.getInstance().get(selectedIndex).clone();
                board.beginMove(item);
                if(board.findPlacement(item) != null) {
                    board.beginNew(item);
                    if(board.trySnap()) {
                        return true;
                    }
                    board.clearSelection();
                    addItemToStorage(item);
                }
                return false;
            default:
                if(PlayerActor.getInstance2().isSceneReady()) {
                    ISFramework.showToast("対応していない自動配置タイプです。" + scrollType);
                }
                return false;
        }
    }

    /**
     * On the layout change state, the job icon is refreshed, the board layout is reloaded and the
     * end dialog is shown. The dialog stays until STATE_END or STATE_NOT_PROCESS_END.
     */
    private void updatePuzzle() {
        if(puzzleDialog != null) {
            puzzleDialog.update();
            switch(puzzleDialog.getState()) {
                case STATE_NOT_PROCESS_END:
                    puzzleDialog = null;
                    break;
                case STATE_CHNAGE_PUZZLE:
                    updateJobIcon(PlayerActor.getInstance2().getJobType());
                    board.loadLayout();
                    puzzleDialog.showEndDialog();
                    return;
                case STATE_END:
                    puzzleDialog = null;
                    return;
                default:
                    break;
            }
        }

    }

    /**
     * Puts the held crystal back where it was saved, then drops it and returns to default buttons.
     * applySelected must come before clearSelection, because getSelected returns the crystal only
     * until then.
     */
    private void undoPlacement() {
        applySelected(board.getSelected());
        selectedPosition = null;
        board.resetTargets();
        board.setSelectedIndex(selectedIndex);
        board.clearSelection();
        setButtonMode(0);
    }

    private void updateDialogLoad() {
        if(jobDialog != null) {
            jobDialog.update();
            switch(jobDialog.getState()) {
                case STATE_NOT_OPEN:
                    jobDialog = null;
                    break;
                case STATE_OPEN_SUCCESS:
                    jobDialog = null;
                    // A finished open can remove a marked item, so the selection is clamped to the
                    // list's new length.
                    clampSelection();
                    return;
                default:
                    break;
            }

        }
    }

    /**
     * Mode 0 chooses by tab: remove gives 1, expansion gives 4, OPEN gives 5, and the rest give 0.
     * Any other mode is used as given. Slots 11 and 12 always hold zoom in and out (ids 4 and 5).
     * Modes 2 and 3 add cancel, confirm, both rotations and the four shift ids; mode 3 also adds
     * the storage button.
     */
    private void setButtonMode(int mode) {
        if(mode == 0) {
            switch(this.scrollType) {
                case SCROLL_TYPE_REMOVE_EQUIP:
                    this.openMode = 1;
                    break;
                case SCROLL_TYPE_EXPANSION:
                    this.openMode = 4;
                    break;
                case SCROLL_TYPE_OPEN:
                    this.openMode = 5;
                    break;
                default:
                    this.openMode = 0;
            }
        } else {
            this.openMode = mode;
        }

        int slot;
        // Every slot is cleared first, so slots a mode does not set stay empty and are skipped
        // when drawn and touched.
        for(slot = 0; slot < this.buttonMap.length; ++slot) {
            this.buttonMap[slot] = -1;
        }

        switch(this.openMode) {
            case 0:
                this.buttonMap[0] = 11;
                this.buttonMap[1] = 6;
                this.buttonMap[11] = 4;
                this.buttonMap[12] = 5;
                break;
            case 1:
                this.buttonMap[0] = 12;
                this.buttonMap[1] = 6;
                if(GameConfig.allPickupEnabled == 1) {
                    this.buttonMap[2] = 14;
                }

                this.buttonMap[11] = 4;
                this.buttonMap[12] = 5;
                break;
            case 2:
                this.buttonMap[0] = 3;
                this.buttonMap[1] = 2;
                this.buttonMap[2] = 1;
                this.buttonMap[3] = 0;
                this.buttonMap[7] = 7;
                this.buttonMap[8] = 8;
                this.buttonMap[9] = 9;
                this.buttonMap[10] = 10;
                this.buttonMap[11] = 4;
                this.buttonMap[12] = 5;
                break;
            case 3:
                this.buttonMap[0] = 3;
                this.buttonMap[1] = 12;
                this.buttonMap[2] = 2;
                this.buttonMap[3] = 1;
                this.buttonMap[4] = 0;
                this.buttonMap[7] = 7;
                this.buttonMap[8] = 8;
                this.buttonMap[9] = 9;
                this.buttonMap[10] = 10;
                this.buttonMap[11] = 4;
                this.buttonMap[12] = 5;
                break;
            case 4:
                this.buttonMap[11] = 4;
                this.buttonMap[12] = 5;
                break;
            case 5:
                this.buttonMap[0] = 6;
                this.buttonMap[11] = 4;
                this.buttonMap[12] = 5;
                break;
            default:
                break;
        }

    }

    /**
     * State 0 means the reply arrived: it loads the point values, the inventory, then the board,
     * and allows input again. State 1 counts the timeout down. States 2 and 3, or a timeout
     * reaching zero, show the yes/no retry dialog and move to the error state.
     */
    private void updateComState() {
        int state = NativeConnection.getRelicGlassComState();
        switch(state) {
            case 0:
                this.loadRelicGlassInfo();
                this.loadCrystaItems();
                this.loadCrystaPuzzle();
                this.comState = ComState.STATE_NONE;
                break;
            case 1:
                // For example, 10000 with a delta of 17 reaches zero or below on the 589th frame.
                this.comTimeout = (int)(this.comTimeout - FrameTimer.getFrameDelta());
                if(this.comTimeout <= 0) {
                    if(this.dialog == null) {
                        this.dialog = new PopupDialog();
                        this.dialog.loadResources();
                    }

                    this.dialog.reset();
                    this.dialog.showInputsWithLabels(ISFramework.getStringArray("relic_crysta_com_fail"), ISFramework.getString("yes"), ISFramework.getString("no"));
                    this.comState = ComState.STATE_INFO_COM_ERROR;
                }
                break;
            case 2:
            case 3:
                if(this.dialog == null) {
                    this.dialog = new PopupDialog();
                    this.dialog.loadResources();
                }

                this.dialog.reset();
                this.dialog.showInputsWithLabels(ISFramework.getStringArray("relic_crysta_com_fail"), ISFramework.getString("yes"), ISFramework.getString("no"));
                this.comState = ComState.STATE_INFO_COM_ERROR;
                break;
            default:
                break;
        }

    }

    /**
     * Swaps the job-type icon texture for levelToRank(jobType): rank 1 uses sword.dat and rank 2
     * rod.dat. The sprite is sized to change_job_type_hit.
     */
    private void updateJobIcon(int jobType) {
        if(this.jobTypeButton != null) {
            this.jobTypeButton.release();
        }

        String[] iconFiles = new String[]{"", "image/sword.dat", "image/rod.dat"};
        this.jobTypeButton.loadFromZip("relic.zip", iconFiles[RelicManager.levelToRank(jobType)]);
        int[] hit = NativeUImanager.getPartsPosition(uiFiles[screenIndex], "change_job_type_hit");
        this.jobTypeButton.setOffset(hit[0], hit[1]);
        this.jobTypeButton.setSize(hit[2] - hit[0], hit[3] - hit[1]);
    }

    private void updateOpenDialog() {
        if(openDialog != null) {
            openDialog.update();
            switch(openDialog.getState()) {
                case STATE_NOT_OPEN:
                    openDialog = null;
                    break;
                case STATE_OPEN_SUCCESS:
                    openDialog = null;
                    // Success clamps the selection, since the inventory the list shows may have
                    // changed.
                    clampSelection();
                    return;
                default:
                    break;
            }

        }
    }

    /**
     * Moves the last entry to the front.
     */
    private void rotateLeft() {
        Integer tail = scrollOrder.getLast();
        tail.intValue();
        scrollOrder.removeLast();
        scrollOrder.add(0, tail);
    }

    private void updateOpen() {
        if(itemDetailDialog != null) {
            itemDetailDialog.updateState();
            switch(itemDetailDialog.getState()) {
                case STATE_NOT_OPEN:
                    itemDetailDialog = null;
                    break;
                case STATE_OPEN_SUCCESS:
                    // On success, the changed item becomes the selected row.
                    selectItemAt(itemDetailDialog.getTargetItem());
                    itemDetailDialog = null;
                    return;
                default:
                    break;
            }

        }
    }

    private void updateItemPreview() {
        if(itemPreviewDialog != null) {
            itemPreviewDialog.handleInput();
            switch(itemPreviewDialog.getState()) {
                case STATE_NOT_OPEN:
                    itemPreviewDialog = null;
                    break;
                case STATE_OPEN_SUCCESS:
                    selectItemAt(itemPreviewDialog.getResultItem());
                    itemPreviewDialog = null;
                    return;
                default:
                    break;
            }

        }
    }

    /**
     * Moves the first entry to the end. For example, [0,1,2,3,4] becomes [1,2,3,4,0], and the
     * centre changes from 2 to 3.
     */
    private void rotateRight() {
        Integer head = scrollOrder.get(0);
        head.intValue();
        scrollOrder.remove(0);
        scrollOrder.addLast(head);
    }

    /**
     * CLOSE drops the conversion dialog. PREV_STATE drops it and reopens the placement dialog for
     * the same row. UPDATE_SELECT keeps it open. All three clamp selectedIndex to the list's
     * current size.
     */
    private void updateSelectDialog() {
        if(conversionDialog != null) {
            switch(conversionDialog.update()) {
                case CLOSE:
                    conversionDialog = null;
                    clampSelection();
                    break;
                case PREV_STATE:
                    conversionDialog = null;
                    clampSelection();
                    placeItemAtSelection();
                    return;
                case UPDATE_SELECT:
                    clampSelection();
                    return;
                default:
                    break;
            }

        }
    }

    /**
     * Takes a ScrollType ordinal, clears the row and board highlights, and resizes the list. The
     * expansion tab highlights the next free cell and shows frame 4, or 2 without help; the others
     * show frame 3, or 1. The board and scrollView must already exist.
     */
    private void setScrollType(int typeIndex) {
        this.scrollType = ScrollType.values()[typeIndex];
        this.selectedIndex = -1;
        this.board.resetTargets();
        this.scrollView.setItemCount(this.getItemCount());
        switch(this.scrollType) {
            case SCROLL_TYPE_EXPANSION:
                this.board.setTargetCell(this.board.findNextFreeCell());
                if(GameConfig.relicHelpEnabled == 1) {
                    NativeUImanager.gotoFrame(uiFiles[screenIndex], 4);
                } else {
                    NativeUImanager.gotoFrame(uiFiles[screenIndex], 2);
                }
                break;
            default:
                if(GameConfig.relicHelpEnabled == 1) {
                    NativeUImanager.gotoFrame(uiFiles[screenIndex], 3);
                } else {
                    NativeUImanager.gotoFrame(uiFiles[screenIndex], 1);
                }
        }

    }

    /**
     * Moves an out-of-range selection to the last item. For example, count 3 with index 3 gives 2,
     * and count 0 gives -1. On the remove tab the board highlight follows.
     */
    private void clampSelection() {
        int count = getItemCount();
        if(count <= selectedIndex) {
            --count;
            selectedIndex = count;
        }

        if(scrollType == ScrollType.SCROLL_TYPE_REMOVE_EQUIP) {
            this.board.setSelectedIndex(selectedIndex);
        }

    }

    /**
     * Leaves the screen with the same two calls that handleComWait makes for the chat button.
     */
    private void returnToPrevious() {
        ChatSender.setMode(3);
        IslandMainScreen.setBannerMode(4);
    }

    /**
     * Polls the board's result each frame. A crystal picked up by the board in mode 0, or by long
     * press in any mode, saves its position and switches to mode 3. A command success is handled
     * and reset. Close leaves the screen and returns true, so updateFrame stops for this frame.
     */
    private boolean handleReturn() {
        switch(this.board.getResult()) {
            case RETURN_NONE:
                if(openMode == 0 && board.getSelected() != null) {
                    setSelectedPosition(board.getSelected());
                    setButtonMode(3);
                }
                break;
            case RETURN_COM_SUCCSESS:
                handleComResult();
                board.resetCommand();
                break;
            case RETURN_CLOSE:
                returnToPrevious();
                board.resetCommand();
                return true;
            case RETURN_SELECT_LONG_PUSH:
                setSelectedPosition(board.getSelected());
                setButtonMode(3);
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Applies a confirmed board command. A new placement takes its item out of the inventory at
     * selectedIndex, and a removal returns the held crystal to storage. Every branch then resets
     * targets, drops the hold, clamps the selection and restores the default buttons.
     */
    private void handleComResult() {
        switch(board.getComState()) {
            case COM_SET:
                if(board.getMode() == RelicCrystalBoard.EditMode.MODE_NEW) {
                    CrystaInventory.getInstance().consume(CrystaInventory.getInstance().get(selectedIndex));
                }
                board.resetTargets();
                board.clearSelection();
                clampSelection();
                setButtonMode(0);
                break;
            case COM_UNSET:
                addItemToStorage(board.getSelected());
                board.resetTargets();
                board.clearSelection();
                clampSelection();
                setButtonMode(0);
                break;
            case COM_MOVE:
                board.resetTargets();
                board.clearSelection();
                clampSelection();
                setButtonMode(0);
                break;
            default:
                break;
        }

    }

    /**
     * While waiting for, or after a failed, info request, only the chat button and the retry
     * dialog respond.
     */
    private void handleComWait() {
        if(ChatButton.getInstance().isPressed()) {
            ChatSender.setMode(3);
            IslandMainScreen.setBannerMode(4);
        } else if(this.dialog != null && this.dialog.isShowing()) {
            this.dialog.handleTouch();
        }

    }

    /**
     * On UNLOCK, the current release cost is read and deducted from the bonus before placeNextFree
     * runs. The other end states drop the sequence and highlight the next free cell again.
     */
    private void updateUnlock() {
        if(unlockDialog != null) {
            switch(unlockDialog.advance()) {
                case CANCEL:
                case ERROR:
                case SUCCESS:
                    unlockDialog = null;
                    this.board.setTargetCell(this.board.findNextFreeCell());
                    break;
                case UNLOCK:
                    RelicManager.getInstance().addBonus(-RelicManager.getInstance().nextReleasePoint());
                    this.board.placeNextFree();
                    return;
                default:
                    break;
            }
        }

    }

    /**
     * Starts placing the inventory item at index as a new crystal, with the mode 2 buttons.
     */
    private void equipItem(int index) {
        this.board.beginNew(CrystaInventory.getInstance().get(index));
        this.board.resetTargets();
        this.setButtonMode(2);
    }

    /**
     * Runs one button by id and returns whether it acted. Ids 0 and 1 expect a held crystal, which
     * isButtonEnabled checks.
     */
    private boolean executeButton(int id) {
        CrystaItem selected = this.board.getSelected();
        switch(id) {
            case 0:
                // The rotation wraps: facing 0 turned right becomes 3, and facing 3 turned left
                // becomes 0. moveCrystal then rechecks the crystal at its unchanged position.
                byte facingLeft = (byte)(selected.getFacing() - 1);
                selected.turnAndShift(facingLeft < 0 ? (byte) 3 : facingLeft);
                this.board.moveCrystal(selected, selected.getPosX(), selected.getPosY());
                return true;
            case 1:
                byte facingRight = (byte)(selected.getFacing() + 1);
                selected.turnAndShift(facingRight < 4 ? facingRight : (byte) 0);
                this.board.moveCrystal(selected, selected.getPosX(), selected.getPosY());
                return true;
            case 2:
                return this.board.confirmPlacement();
            case 3:
                // Cancelling a moved crystal restores its saved place; cancelling a new one just
                // drops it.
                if(this.board.getMode() == RelicCrystalBoard.EditMode.MODE_PICKUP) {
                    undoPlacement();
                } else {
                    this.board.clearSelection();
                }

                this.setButtonMode(0);
                return true;
            case 4:
                this.board.zoom(this.board.getZoomStep());
                return true;
            case 5:
                this.board.zoom(-this.board.getZoomStep());
                return true;
            case 6:
                this.executeOption(this.selectedIndex);
                return true;
            case 7:
                return this.board.shiftSelected(0, -1);
            case 8:
                return this.board.shiftSelected(0, 1);
            case 9:
                return this.board.shiftSelected(-1, 0);
            case 10:
                return this.board.shiftSelected(1, 0);
            case 11:
                return this.autoPlaceItem();
            case 12:
                this.handleRemoveOrUnequip();
                return true;
            case 14:
                return this.startDialogHandled();
            default:
                return false;
        }
    }

    /**
     * Builds the ring of tab indices, holding ScrollType ordinals in enum order. OPEN, EQUIP,
     * REMOVE_EQUIP, EXPANSION and CONVERSION are always added. NEW_COLOR, NEW_TYPE and RE_SEAL are
     * added only when RelicManager enables them. So the list always has at least the five entries
     * that drawMain reads through hitButtonNames.
     */
    private void buildScrollOrder() {
        this.scrollOrder = new LinkedList<>();
        ScrollType[] types = ScrollType.values();

        for(int i = 0; i < types.length; ++i) {
            ScrollType type = types[i];
            // Types other than the three optional ones pass the last test automatically. For
            // example, with only re-seal enabled, the ring is [0,1,2,3,4,7].
            if(type == ScrollType.SCROLL_TYPE_NEW_COLOR ? RelicManager.getInstance().isNewColorEnabled()
                    : type == ScrollType.SCROLL_TYPE_NEW_TYPE ? RelicManager.getInstance().isNewTypeEnabled()
                    : type != ScrollType.SCROLL_TYPE_RE_SEAL || RelicManager.getInstance().isReSealEnabled()) {
                this.scrollOrder.add(Integer.valueOf(i));
            }
        }

    }

    /**
     * Needs a row inside the crystal inventory. The dialog is created and loaded once, then given
     * previewItem, the copy drawPreview built last.
     */
    private boolean openConversion() {
        if(selectedIndex >= 0 && CrystaInventory.getInstance().size() > selectedIndex) {
            if(this.conversionDialog == null) {
                this.conversionDialog = new RelicCrystaDisassembly();
                this.conversionDialog.load();
            }

            this.conversionDialog.setTarget(this.previewItem);
            return true;
        } else {
            return false;
        }
    }

    /**
     * A held new crystal goes back to storage. A held crystal that was already placed is marked
     * for removal. With nothing held, the board crystal at the selected row is selected.
     */
    private void handleRemoveOrUnequip() {
        if(this.board.getSelected() != null) {
            if(this.board.getMode() == RelicCrystalBoard.EditMode.MODE_NEW) {
                this.addItemToStorage(this.board.getSelected());
                this.board.clearSelection();
            } else {
                this.board.selectForRemoval(this.board.getSelected());
            }
        } else {
            this.board.selectCrystal(this.selectedIndex);
        }

    }

    /**
     * Input runs only in STATE_NONE. During the wait or error state, handleComWait takes the touch
     * instead.
     */
    public void update() {
        switch(this.comState) {
            case STATE_INFO_COM_ERROR:
            case STATE_INFO_COM_WAIT:
                this.handleComWait();
                break;
            case STATE_NONE:
                this.handleInput();
                break;
            default:
                break;
        }

    }

    /**
     * Releases the sprites, dialogs and board this screen created and nulls their fields. Each
     * null check skips anything never created.
     */
    @Override
    public void onStart() {
        if(scrollButtonImage != null) {
            scrollButtonImage.release();
            scrollButtonImage = null;
        }

        if(leftButtonImage != null) {
            leftButtonImage.release();
            leftButtonImage = null;
        }

        if(rightButtonImage != null) {
            rightButtonImage.release();
            rightButtonImage = null;
        }

        if(scrollOrder != null) {
            scrollOrder = null;
        }

        if(typeIcons != null) {
            int length = typeIcons.length;

            for(int i = 0; i < length; ++i) {
                Sprite icon = typeIcons[i];
                if(icon != null) {
                    icon.release();
                    typeIcons[i] = null;
                }
            }

            typeIcons = null;
        }

        if(previewItem != null) {
            // The preview item's drawing uses CrystaItem's shared sprites, released here.
            CrystaItem.releaseSprites();
            previewItem = null;
        }

        if(conversionDialog != null) {
            conversionDialog.dispose();
            conversionDialog = null;
        }

        if(board != null) {
            board.dispose();
            board = null;
        }

        if(jobDialog != null) {
            jobDialog.release();
            jobDialog = null;
        }

        if(placementDialog != null) {
            placementDialog.release();
            placementDialog = null;
        }

        if(unlockDialog != null) {
            unlockDialog.dispose();
            unlockDialog = null;
        }

        if(returnButton != null) {
            returnButton.release();
            returnButton = null;
        }

        if(openDialog != null) {
            openDialog.release();
            openDialog = null;
        }

        if(itemDetailDialog != null) {
            itemDetailDialog.release();
            itemDetailDialog = null;
        }

        if(itemPreviewDialog != null) {
            itemPreviewDialog.release();
            itemPreviewDialog = null;
        }

        if(dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        if(fullScreenRect != null) {
            fullScreenRect.release();
            fullScreenRect = null;
        }

        if(buttonImages != null) {
            int size = buttonImages.size();

            for(int i = 0; i < size; ++i) {
                buttonImages.valueAt(i).release();
            }

            buttonImages = null;
        }

        if(jobTypeButton != null) {
            jobTypeButton.release();
            jobTypeButton = null;
        }

        if(puzzleDialog != null) {
            puzzleDialog.release();
            puzzleDialog = null;
        }

        if(animation != null) {
            animation.dispose();
            animation = null;
        }

        if(helpDialog != null) {
            helpDialog.release();
            helpDialog = null;
        }

    }

    @Override
    public void onStop() {
        // Frees the shared crystal sprites on stop.
        CrystaItem.releaseSprites();
    }

    /**
     * Paints back to front: the header, the board's render pass, the buttons and tabs, and the job
     * icon, followed by one side panel. Then comes the board's draw pass and at most one overlay,
     * chosen by priority.
     */
    public void draw() {
        this.drawHeader();
        this.board.render();
        this.drawMain();
        if(this.jobTypeButton != null) {
            this.jobTypeButton.draw();
        }

        if(this.board.getSelected() != null && this.board.getComState() == RelicCrystalBoard.ComState.COM_NONE) {
            this.drawStatusPanel();
        } else if(this.helpDialog != null) {
            this.helpDialog.draw();
        } else if(this.scrollType == ScrollType.SCROLL_TYPE_EXPANSION) {
            this.drawUnlockPanel();
        } else {
            // The list must draw before the preview, because it fills selectedRect for this frame.
            this.drawScrollItems();
            this.drawPreview();
        }

        this.board.draw();
        if(this.conversionDialog != null) {
            this.conversionDialog.draw();
        } else if(this.dialog != null && this.dialog.isShowing()) {
            this.fullScreenRect.draw();
            this.dialog.draw();
            CloseButton.getInstance().draw();
            this.returnButton.draw();
        } else if(this.jobDialog != null) {
            this.jobDialog.draw();
        } else if(this.openDialog != null) {
            this.openDialog.draw();
        } else if(this.itemDetailDialog != null) {
            this.itemDetailDialog.draw();
        } else if(this.itemPreviewDialog != null) {
            this.itemPreviewDialog.update();
        } else if(this.unlockDialog != null) {
            this.unlockDialog.draw();
            CloseButton.getInstance().draw();
        } else if(this.placementDialog != null) {
            this.placementDialog.draw(this.canConvert(), this.canEquipSelected(), this.canAutoPlace());
        } else if(this.puzzleDialog != null) {
            this.puzzleDialog.draw();
        } else if(this.animation != null) {
            this.animation.hideDialog();
        } else {
            // The back label is shown only when no overlay is open and nothing is held.
            if(this.board.getSelected() == null) {
                ChatButton.getInstance().draw();
                GlTextRenderer.setTextColor(-1);
                GlTextRenderer.setFontSize(this.buttonHeight);
                ChatButton.getInstance().drawLeftLabel(ISFramework.getString("back"));
            }

        }
    }

    /**
     * Order matters. screenIndex must be set before any layout access, and the info request starts
     * first. loadResources supplies closeButtonRect for initLayoutData. initScroll and initLayout
     * create scrollView and board before setScrollType uses them. initButtons comes last because
     * setButtonMode reads scrollType.
     */
    public void onEnter() {
        if(GameConfig.relicHelpEnabled == 1) {
            screenIndex = 3;
        } else {
            screenIndex = 0;
        }

        ISFramework.showLoading();
        this.sendRelicInfo();
        this.loadResources();
        this.initScroll();
        this.initLayout();
        this.initStatusRect();
        this.initLayoutData();
        this.initButtons();
        ISFramework.hideLoading();
    }

    /**
     * With help open, only the help scroll updates. Otherwise the frame polls the request, the
     * conversion dialog and the list size, then the board result, which may end the frame. It then
     * checks the popup, and finally each remaining dialog in turn.
     */
    public void updateFrame() {
        if(this.helpDialog != null) {
            this.helpDialog.scrollToSelected();
        } else {
            if(this.comState == ComState.STATE_INFO_COM_WAIT) {
                this.updateComState();
            }

            this.updateSelectDialog();
            this.scrollView.setItemCount(this.getItemCount());
            if(this.handleReturn()) {
                return;
            }

            if(this.placementDialog != null) {
                this.placementDialog.resetPreview();
            }

            if(this.dialog != null) {
                this.dialog.update();
                // A confirmed popup matters only in the error state. Info popups just close.
                if(this.dialog.isConfirmed()) {
                    switch(this.comState) {
                        case STATE_INFO_COM_ERROR:
                            this.handleDialogResult();
                            break;
                        default:
                            break;
                    }
                }
            }

            this.updateDialogLoad();
            this.updateUnlock();
            this.updateItemPreview();
            this.updateOpen();
            this.updateOpenDialog();
            this.updatePuzzle();
            this.updateAnimation();
        }
    }

    /**
     * STATE_NONE allows normal input, STATE_INFO_COM_WAIT means the info request is pending, and
     * STATE_INFO_COM_ERROR means the retry dialog is showing.
     */
    public enum ComState {
        STATE_NONE,
        STATE_INFO_COM_WAIT,
        STATE_INFO_COM_ERROR
    }

    /**
     * Ordinals index typeIconFiles and glassTitles and fill scrollOrder. Reordering these
     * constants changes those mappings and the initial tab rotation.
     */
    public enum ScrollType {
        SCROLL_TYPE_OPEN,
        SCROLL_TYPE_EQUIP,
        SCROLL_TYPE_REMOVE_EQUIP,
        SCROLL_TYPE_EXPANSION,
        SCROLL_TYPE_CONVERSION,
        SCROLL_TYPE_NEW_COLOR,
        SCROLL_TYPE_NEW_TYPE,
        SCROLL_TYPE_RE_SEAL
    }
}
