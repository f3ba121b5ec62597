/*
 * Draws a list of active status effects and derived battle counters as tinted cells, each with a
 * name, a right-aligned value and, for some kinds, a thin bar under the cell. loadResources must
 * run first: it reads part rectangles from a UI layout file to set the origin, cell size, row and
 * column steps and text offsets that every draw uses. Each refreshItems call rebuilds the shared
 * static item list from BattleState and draws it in one pass, either as the normal overlay or,
 * when isCompact is true, as a scrollable list of at most ten rows. handleTouch turns vertical
 * drags into scrollOffset changes, which the next compact refresh reads and clamps.
 */
package app.ui2;

import app.renbetra.ScriptManager;
import app.config.GameConfig;
import app.config.ReportConfig;
import app.config2.FileSizeTable;
import geometry.TouchPoint;
import app.input.TouchInput;
import app.player.PlayerActor;
import app.skill.BattleState;
import app.skill.BuffStatus;
import app.skill.ItemCategory;
import app.ui.ColorPolygon;
import app.ui.GlTextRenderer;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import java.util.Vector;

public class StatusListPanel extends Screen {
    /**
     * Last frame passed to gotoFrame by updateFrame; it starts at zero, so the first update that
     * computes a frame of one or more calls gotoFrame.
     */
    private int frameIndex;
    /**
     * Cells drawn by the last refreshItems call; static and shared by all instances, and read by
     * handleTouch to tell whether any item was left undrawn.
     */
    private static int drawnCount = 0;
    /**
     * Top-left of the first cell, taken from part ew_bg0; its index 1 is the y used for both
     * origins.
     */
    private int[] origin;
    /**
     * Alternate top-left from part ew_bg0_en; only its x is read, whenever useAltPanelPosition is
     * 1.
     */
    private int[] altOrigin;
    private int panelHeight;
    private int panelWidth;
    /**
     * Horizontal step between grid columns; loadResources stores it negated, so extra columns go
     * toward lower x than the origin.
     */
    private int columnStep;
    /**
     * Vertical distance between row tops, measured from the ew_bg0 top to the ew_bg1 top.
     */
    private int rowStep;
    private int labelYOffset;
    private int labelXOffset;
    /**
     * Background rectangle reused for every cell, the overflow row and the course info block; its
     * colors are set once in loadResources.
     */
    private ColorPolygon gaugeSprite;
    /**
     * Index of the first item shown in compact mode; handleTouch moves it by one per drag step and
     * refreshItems clamps it.
     */
    private int scrollOffset;
    /**
     * Only index 1 is used, as the y anchor of the current drag; it resets each time a scroll step
     * fires.
     */
    private int[] dragPosition;
    /**
     * Pointer index that owns the drag, or -1 when no drag is active.
     */
    private int dragIndex;
    /**
     * Bar drawn along the bottom of a cell; its size and colors are set for each kind before each
     * draw.
     */
    private ColorPolygon barSprite;
    /**
     * Name width above which a name wraps onto two rows when twoLineLongNames is on; it is the
     * cell width less twice the time_str0 width.
     */
    private float textWidthLimit;
    private final int columnsPerRow = 3;
    /**
     * Overlay filter: an entry outside kinds 150 to 199 is shown in the overlay only if its
     * seconds are below this; with the initial zero, any such entry with zero or more seconds is
     * hidden.
     */
    private static int threshold = 0;
    /**
     * When nonzero, kinds 150 to 199 are left out of the overlay; compact lists always show them.
     */
    private static int mode = 0;
    /**
     * When nonzero, the overlay lays cells out in a grid of three rows per column instead of a
     * single column.
     */
    private static int compactMode = 0;
    private static final String[] resourcePaths = new String[] { "/ui/parts01.dat",
            "/ui/parts_icon01.dat" };
    /**
     * Static list rebuilt by every refreshItems call and shared by all instances; it holds
     * BuffStatus entries only, cast on each read.
     */
    private static Vector items = new Vector();

    /**
     * Tests the touch point against the panel area, with strict bounds so the edge pixels do not
     * count. The height covers six rows of row step plus panel height, measured from origin. The
     * x origin is taken from altOrigin when the alternate panel position is in use.
     */
    private boolean hitTest(TouchPoint point) {
        int x0 = GameConfig.useAltPanelPosition == 1 ? this.altOrigin[0] : this.origin[0];
        int x1 = x0 + this.panelWidth;
        int x = (int) point.x;
        int y0 = this.origin[1];
        int y1 = y0 + (this.rowStep + this.panelHeight) * 6;
        int y = (int) point.y;
        return x0 < x && x < x1 && y0 < y && y < y1;
    }

    /**
     * Changes the overlay threshold only while buffTimeLimitEnabled is 1; otherwise the call is
     * ignored and the previous value stays.
     */
    public static void setThreshold(int threshold) {
        if (GameConfig.buffTimeLimitEnabled == 1) {
            StatusListPanel.threshold = threshold;
        }
    }

    public static void setCompactMode(int compactMode) {
        StatusListPanel.compactMode = compactMode;
    }

    public static void setMode(int mode) {
        StatusListPanel.mode = mode;
    }

    @Override
    public void onStop() {
        // Releases the layout file that loadResources loaded.
        NativeUImanager.deleteSsaFile("/ui/menusub.dat");
    }

    public StatusListPanel() {
    }

    /**
     * Rebuilds the item list and draws it in one pass. With isCompact false it draws the overlay,
     * capped at the player's max skill slots, and does nothing while a script runs; with isCompact
     * true it draws a scrollable list of at most ten rows, with course info in place of the
     * placeholder and a closing row that counts the entries that did not fit. If BattleState has
     * no effect list, the list is left empty and nothing is drawn.
     */
    public void refreshItems(boolean isCompact) {
        // Returning before the clear keeps the previous items and drawnCount as they were.
        if (!isCompact && ScriptManager.getInstance().isRunning()) {
            return;
        }
        items.clear();
        Vector effects = BattleState.getInstance().getEffects();
        if (effects == null) {
            return;
        }
        for (Object obj : effects) {
            items.add(obj);
        }

        // An expired entry marks where the course info block goes; compact mode draws it through
        // drawCourseInfo, and the overlay skips it.
        BuffStatus pauseEntry = new BuffStatus();
        pauseEntry.markExpired();
        items.add(0, pauseEntry);

        // Moves each entry of kinds 150 to 199 to the front. After a move, the entries before i
        // shift right by one, so the next index still reaches the next unvisited entry. Moved
        // entries end up in reverse order: [P, A, x, B] with A and B in range becomes [B, A, P,
        // x].
        for (int i = 0; i < items.size(); i++) {
            BuffStatus entry = (BuffStatus) items.get(i);
            if (entry.isRange150To199()) {
                BuffStatus entry2 = (BuffStatus) items.get(i);
                items.remove(i);
                items.add(0, entry2);
            }
        }

        // Each derived counter that is active gets a synthetic entry inserted at index 0, so the
        // last one added here comes first: the level2 entry, when present, heads the list, then
        // max combo, bonus and so on back to the cast count.
        int castCount = BattleState.getInstance().getCastCount();
        if (castCount > 0) {
            BuffStatus entry = new BuffStatus();
            entry.startBuff153(castCount);
            items.add(0, entry);
        }

        int baseCount = BattleState.getInstance().getBase();
        if (baseCount > 0) {
            BuffStatus entry = new BuffStatus();
            entry.startBuff154(baseCount);
            items.add(0, entry);
        }

        int count2 = BattleState.getInstance().getCount2();
        if (count2 > 0) {
            BuffStatus entry = new BuffStatus();
            entry.startBuff155(count2);
            items.add(0, entry);
        }

        int countHeal = BattleState.getInstance().getHealCount();
        if (countHeal > 0) {
            BuffStatus entry = new BuffStatus();
            entry.startBuff156(countHeal);
            items.add(0, entry);
        }

        // This entry appears whenever skill 7321 has power, but it shows the combo points, which
        // may be zero.
        if (BattleState.getInstance().getSkillPower(7321) > 0) {
            BuffStatus entry = new BuffStatus();
            entry.startBuff157(BattleState.getInstance().getComboPoints());
            items.add(0, entry);
        }

        if (BattleState.getInstance().getCount() > 0) {
            BuffStatus entry = new BuffStatus();
            entry.startBuff158(BattleState.getInstance().getCount());
            items.add(0, entry);
        }

        if (BattleState.getInstance().getLimit() > 0) {
            BuffStatus entry = new BuffStatus();
            entry.startBuff159(BattleState.getInstance().getLimit());
            items.add(0, entry);
        }

        if (BattleState.getInstance().getDuration() > 0) {
            BuffStatus entry = new BuffStatus();
            entry.startBuff160(BattleState.getInstance().getDuration());
            items.add(0, entry);
        }

        if (BattleState.getInstance().getBonus() > 0) {
            BuffStatus entry = new BuffStatus();
            entry.startBuff161(BattleState.getInstance().getBonus());
            items.add(0, entry);
        }

        if (BattleState.getInstance().getMaxCombo() > 0) {
            BuffStatus entry = new BuffStatus();
            entry.startBuff164(BattleState.getInstance().getMaxCombo());
            items.add(0, entry);
        }

        // Tested against zero rather than above it, so a negative level2 also gets an entry; its
        // bar and colors switch on the sign further down.
        if (BattleState.getInstance().getLevel2() != 0) {
            BuffStatus entry = new BuffStatus();
            entry.startBuff165(BattleState.getInstance().getLevel2());
            items.add(0, entry);
        }

        drawnCount = 0;
        int start = 0;

        // Works out the first index to show, so that the visible rows fill up to ten without going
        // past it.
        if (isCompact) {
            // rows taken by each entry: two for wrapped entries, one otherwise
            int[] heights = new int[items.size()];
            int totalHeight = 0;
            for (int i = 0; i < items.size(); i++) {
                BuffStatus entryx = (BuffStatus) items.get(i);
                if (entryx.isExpired()) {
                    heights[i] = 2;
                } else if (entryx.isRangeBuff()) {
                    heights[i] = 2;
                } else if (GlTextRenderer.measureTextWidth(entryx.getDisplayName()) > this.textWidthLimit
                        && GameConfig.twoLineLongNames == 1) {
                    heights[i] = 2;
                } else {
                    heights[i] = 1;
                }
                // Sums the rows of entries from scrollOffset on, leaving out any entry whose rows
                // would push the total past ten; a later, shorter entry can still be counted.
                if (i >= this.scrollOffset && 10 >= totalHeight + heights[i]) {
                    totalHeight += heights[i];
                }
            }

            // Clamps the offset to the last index; items always holds at least the placeholder
            // here, so the result is never below zero.
            if (this.scrollOffset >= items.size()) {
                this.scrollOffset = items.size() - 1;
            }

            // pull earlier entries into view while the ten rows are not filled
            int scroll = this.scrollOffset;
            while (scroll > 0) {
                // Example: heights [2, 1, 1, 2, 2, 2, 1] with offset 3 sum to 7; stepping back
                // adds 1 to make 8 and 1 to make 9, then 2 would make 11, so the start settles at
                // index 1.
                if (10 < totalHeight + heights[scroll - 1]) {
                    break;
                }
                totalHeight += heights[scroll - 1];
                scroll--;
            }
            this.scrollOffset = scroll;
            start = scroll;
        } 

        // drawY counts rows used so far, not pixels; the loop ends once ten rows are used, and a
        // two-row entry started at row nine is still drawn.
        int drawY = 0;
        for (int i = start; i < items.size() && 10 > drawY; i++) {
            if (!isCompact) {
                // The overlay stops at the player's max skill slot count, counting only cells
                // actually drawn; entries skipped by the filters below do not count.
                if (drawnCount >= PlayerActor.getInstance2().getMaxSkillSlot()) {
                    return;
                }
            }

            BuffStatus entry = (BuffStatus) items.get(i);

            int drawX;
            int drawRawY;
            // Grid layout for the overlay: three rows per column, with columns stepping by the
            // negative columnStep. Example: drawY 4 gives column 1, row 1, so x is the origin x
            // minus the bg1 width and y is the origin y plus one rowStep.
            if (!isCompact && compactMode != 0) {
                drawX = this.origin[0] + (drawY / 3) * this.columnStep;
                drawRawY = this.origin[1] + (drawY % 3) * this.rowStep;
            } else {
                drawX = this.origin[0];
                drawRawY = this.origin[1] + this.rowStep * drawY;
            }

            // The alternate position replaces only x; y always comes from origin.
            if (GameConfig.useAltPanelPosition == 1) {
                if (!isCompact && compactMode != 0) {
                    drawX = this.altOrigin[0] + (drawY / 3) * this.columnStep;
                } else {
                    drawX = this.altOrigin[0];
                }
            } else {
                // Shifts the overlay 100 pixels left when the shortcut shift option is on and
                // ShortcutManager reports stage 3; the inline layout check after it then overrides
                // x entirely.
                if (!isCompact && GameConfig.shortcutShiftEnabled == 1 && ShortcutManager.getInstance().getStage() == 3) {
                    drawX -= 100;
                }
                if (!isCompact && GameConfig.inlineBuffLayout == 1) {
                    drawX = this.altOrigin[0];
                }
            }

            // Name text sits at the label offsets inside the cell; value_pos is filled in once the
            // cell width is known.
            int textX = this.labelXOffset + drawX;
            int textY = this.labelYOffset + drawRawY;
            int[] name_pos = new int[] { textX, textY };
            int[] value_pos = new int[2];

            // The placeholder is drawn only in compact mode, where drawCourseInfo reports the rows
            // it used (0 or 2); the overlay skips it without counting it.
            if (entry.isExpired()) {
                if (isCompact) {
                    drawY += drawCourseInfo(drawY);
                    drawnCount++;
                }
                continue;
            }

            // Overlay filter: entries outside 150 to 199 are shown only while their seconds are
            // below threshold.
            if (!entry.isRange150To199() && !isCompact && entry.getSeconds() >= threshold) {
                continue;
            }
            // Entries of kinds 150 to 199 are drawn in the overlay only when mode is 0; the
            // compact list always draws them.
            if (!entry.isRange150To199() || mode == 0 || isCompact) {
                float nameWidth = GlTextRenderer.measureTextWidth(entry.getDisplayName());
                String valueText = entry.getDisplayValue();
                int cellWidth;
                int cellHeight;
                // Range buffs, and names wider than textWidthLimit when twoLineLongNames is on,
                // take two rows: the cell is as wide as the longer of name and value plus padding
                // on both sides, and the value moves to the second row.
                if (entry.isRangeBuff()) {
                    // Two-row range buffs appear only in the compact list.
                    if (!isCompact) {
                        continue;
                    }
                    drawY += 2;
                    cellWidth = (int) (GlTextRenderer.measureTextWidth(valueText) + (2 * this.labelXOffset));
                    int nameCellWidth = (int) (GlTextRenderer.measureTextWidth(entry.getDisplayName()) + (2 * this.labelXOffset));
                    if (cellWidth <= nameCellWidth) {
                        cellWidth = nameCellWidth;
                    }
                    cellHeight = this.panelHeight + this.rowStep;
                    value_pos[1] = this.rowStep + drawRawY + this.labelYOffset;
                } else if (nameWidth > this.textWidthLimit && GameConfig.twoLineLongNames == 1) {
                    drawY += 2;
                    cellWidth = (int) (GlTextRenderer.measureTextWidth(valueText) + (2 * this.labelXOffset));
                    int nameCellWidth = (int) (GlTextRenderer.measureTextWidth(entry.getDisplayName()) + (2 * this.labelXOffset));
                    if (cellWidth <= nameCellWidth) {
                        cellWidth = nameCellWidth;
                    }
                    cellHeight = this.panelHeight + this.rowStep;
                    value_pos[1] = this.rowStep + drawRawY + this.labelYOffset;
                } else {
                    // One-row cell: fixed panel width, or with the inline layout the width of name
                    // and value joined by a space plus padding; the value shares the name's row.
                    drawY++;
                    if (GameConfig.inlineBuffLayout == 0) {
                        cellWidth = this.panelWidth;
                    } else {
                        String combined =  entry.getDisplayName() + " " + entry.getDisplayValue();
                        cellWidth = (int) (GlTextRenderer.measureTextWidth(combined) + (2 * this.labelXOffset));
                    }
                    cellHeight = this.panelHeight;
                    value_pos[1] = this.labelYOffset + drawRawY;
                }
                // The value is right-aligned to the cell's right edge less the label x offset,
                // mirroring the name's left inset.
                value_pos[0] = cellWidth + drawX - this.labelXOffset;

                // The cell rectangle is drawn before its texts so they appear on top; drawnCount
                // counts cells for the overlay slot cap and for the overflow row.
                this.gaugeSprite.setPosition(drawX, drawRawY);
                this.gaugeSprite.setSize(cellWidth, cellHeight);
                this.gaugeSprite.draw();
                drawnCount++;

                // Name color: the checks run in order and the first match wins, so a below-1000
                // entry always takes its sub-type color, and the normalized-id test near the end
                // catches only kinds not matched before it. Kind 101 gets its own color only while
                // highlightKind101 is on.
                if (entry.isBelow1000()) {
                    switch (entry.getSub()) {
                        case 1:
                            GlTextRenderer.setTextColor(-65536);
                            break;
                        case 2:
                            GlTextRenderer.setTextColor(-12549889);
                            break;
                        default:
                            GlTextRenderer.setTextColor(-1);
                            break;
                    }
                } else if (entry.getKind() == 150) {
                    GlTextRenderer.setTextColor(-14136);
                } else if (entry.getKind() == 151) {
                    GlTextRenderer.setTextColor(-4596481);
                } else if (entry.getKind() == 153) {
                    GlTextRenderer.setTextColor(-4596481);
                } else if (entry.getKind() == 154) {
                    GlTextRenderer.setTextColor(-4596481);
                } else if (entry.getKind() == 155) {
                    GlTextRenderer.setTextColor(-4596481);
                } else if (entry.getKind() == 156) {
                    if (entry.getSeconds() > 100) {
                        GlTextRenderer.setTextColor(-65536);
                    } else {
                        GlTextRenderer.setTextColor(-4596481);
                    }
                } else if (entry.getKind() == 157) {
                    GlTextRenderer.setTextColor(-4596481);
                } else if (entry.getKind() == 158) {
                    GlTextRenderer.setTextColor(-4596481);
                } else if (entry.getKind() == 51) {
                    GlTextRenderer.setTextColor(-16776961);
                } else if (entry.getKind() == 102) {
                    GlTextRenderer.setTextColor(-65536);
                } else if (entry.getKind() == 159) {
                    GlTextRenderer.setTextColor(-4596481);
                } else if (entry.getKind() == 160) {
                    // Kind 160 reads the current duration from BattleState rather than from the
                    // entry, with bands above 90, above 60, 30 and up, and below 30.
                    int duration = BattleState.getInstance().getDuration();
                    if (duration > 90) {
                        GlTextRenderer.setTextColor(-65536);
                    } else if (duration > 60) {
                        GlTextRenderer.setTextColor(-3966);
                    } else if (duration >= 30) {
                        GlTextRenderer.setTextColor(-16711936);
                    } else {
                        GlTextRenderer.setTextColor(-4596481);
                    }
                } else if (entry.getKind() == 101 && GameConfig.highlightKind101 == 1) {
                    GlTextRenderer.setTextColor(-65536);
                } else if (entry.getKind() == 161) {
                    GlTextRenderer.setTextColor(-4596481);
                } else if (entry.getKind() == 117) {
                    GlTextRenderer.setTextColor(-52736);
                } else if (entry.getKind() == 118) {
                    GlTextRenderer.setTextColor(-16725766);
                } else if (entry.getKind() == 119) {
                    GlTextRenderer.setTextColor(-8193536);
                } else if (entry.getKind() == 120) {
                    GlTextRenderer.setTextColor(-331776);
                } else if (entry.getKind() == 164) {
                    GlTextRenderer.setTextColor(-4596481);
                } else if (entry.getKind() == 133) {
                    GlTextRenderer.setTextColor(-65536);
                } else if (entry.getKind() == 165) {
                    if (BattleState.getInstance().getLevel2() > 0) {
                        GlTextRenderer.setTextColor(-4596481);
                    } else {
                        GlTextRenderer.setTextColor(-65536);
                    }
                } else if (entry.getKind() == 139) {
                    GlTextRenderer.setTextColor(-10246974);
                } else if (entry.getNormalizedId() < 200) {
                    GlTextRenderer.setTextColor(-65536);
                } else if (entry.getKind() == 3010) {
                    GlTextRenderer.setTextColor(-65536);
                } else {
                    GlTextRenderer.setTextColor(-1);
                }
                GlTextRenderer.drawText(entry.getDisplayName(), name_pos[0], name_pos[1]);

                // Value color follows a separate chain: unlisted kinds fall to the last two
                // branches, where entries other than kind 150 that have at least nine seconds or
                // are range buffs use the default (kinds 161 and 164 excepted), and the rest, kind
                // 150 included, share one color.
                if (entry.isBelow1000() && entry.getSub() == 1) {
                    GlTextRenderer.setTextColor(-65536);
                } else if (entry.isBelow1000() && entry.getSub() == 2) {
                    GlTextRenderer.setTextColor(-12549889);
                } else if (entry.getKind() == 151) {
                    GlTextRenderer.setTextColor(-4596481);
                } else if (entry.getKind() == 153) {
                    GlTextRenderer.setTextColor(-4596481);
                } else if (entry.getKind() == 154) {
                    GlTextRenderer.setTextColor(-4596481);
                } else if (entry.getKind() == 155) {
                    GlTextRenderer.setTextColor(-4596481);
                } else if (entry.getKind() == 156) {
                    if (entry.getSeconds() > 100) {
                        GlTextRenderer.setTextColor(-65536);
                    } else {
                        GlTextRenderer.setTextColor(-4596481);
                    }
                } else if (entry.getKind() == 157) {
                    GlTextRenderer.setTextColor(-4596481);
                } else if (entry.getKind() == 158) {
                    GlTextRenderer.setTextColor(-4596481);
                } else if (entry.getKind() == 159) {
                    GlTextRenderer.setTextColor(-4596481);
                } else if (entry.getKind() == 165) {
                    if (BattleState.getInstance().getLevel2() > 0) {
                        GlTextRenderer.setTextColor(-4596481);
                    } else {
                        GlTextRenderer.setTextColor(-65536);
                    }
                } else if (entry.getKind() == 160) {
                    int duration = BattleState.getInstance().getDuration();
                    if (duration > 90) {
                        GlTextRenderer.setTextColor(-65536);
                    } else if (duration > 60) {
                        GlTextRenderer.setTextColor(-3966);
                    } else if (duration >= 30) {
                        GlTextRenderer.setTextColor(-16711936);
                    } else {
                        GlTextRenderer.setTextColor(-4596481);
                    }
                } else if (entry.getKind() != 150 && (entry.getSeconds() >= 9 || entry.isRangeBuff())) {
                    if (entry.getKind() == 161) {
                        GlTextRenderer.setTextColor(-4596481);
                    } else if (entry.getKind() == 164) {
                        GlTextRenderer.setTextColor(-4596481);
                    } else {
                        GlTextRenderer.setTextColor(-1);
                    }
                } else {
                    GlTextRenderer.setTextColor(-14136);
                }
                GlTextRenderer.drawTextRightAligned(valueText, value_pos[0], value_pos[1]);
                // Resets the text color so later text, such as the overflow row, starts from the
                // default.
                GlTextRenderer.setTextColor(-1);

                // Each listed kind scales the cell width by a ratio and draws a bar 2 pixels above
                // the cell bottom, one fifteenth of the cell high; unlisted kinds get no bar.
                float frameRatio = 1.0f;
                switch (entry.getKind()) {
                    case 150: {
                        float limit = BattleState.getInstance().getSlotLimit();
                        // Example: seconds 60 and slot limit 10 give 60 / 12 / 10 = 0.5, a
                        // half-width bar; ratios of one or more give a full bar.
                        float value = entry.getSeconds() / 12 / limit;
                        if (value >= 1.0f) {
                            frameRatio = 1.0f;
                        } else {
                            frameRatio = value;
                        }
                        this.barSprite.setPosition(drawX, drawRawY + cellHeight - 2);
                        this.barSprite.setSize((int) (cellWidth * frameRatio), cellHeight / 15);
                        this.barSprite.setColors(-65536, -65536, -65536, -65536);
                        this.barSprite.draw();
                        break;
                    }
                    case 151: {
                        float seconds = entry.getSeconds();
                        // Seconds are capped at 150 so the bar never exceeds the cell width.
                        if (seconds > 150.0f) {
                            seconds = 150.0f;
                        }
                        frameRatio = seconds / 150.0f;
                        this.barSprite.setPosition(drawX, drawRawY + cellHeight - 2);
                        this.barSprite.setSize((int) (cellWidth * frameRatio), cellHeight / 15);
                        this.barSprite.setColors(-4596481, -4596481, -4596481, -4596481);
                        this.barSprite.draw();
                        break;
                    }
                    case 153: {
                        // Counter bars read the live value from BattleState and treat 100 as a
                        // full cell.
                        int castCountValue = BattleState.getInstance().getCastCount();
                        frameRatio = castCountValue / 100.0f;
                        this.barSprite.setPosition(drawX, drawRawY + cellHeight - 2);
                        this.barSprite.setSize((int) (cellWidth * frameRatio), cellHeight / 15);
                        this.barSprite.setColors(-4596481, -4596481, -4596481, -4596481);
                        this.barSprite.draw();
                        break;
                    }
                    case 154: {
                        int base = BattleState.getInstance().getBase();
                        frameRatio = base / 100.0f;
                        this.barSprite.setPosition(drawX, drawRawY + cellHeight - 2);
                        this.barSprite.setSize((int) (cellWidth * frameRatio), cellHeight / 15);
                        this.barSprite.setColors(-4596481, -4596481, -4596481, -4596481);
                        this.barSprite.draw();
                        break;
                    }
                    case 155: {
                        int count2Value = BattleState.getInstance().getCount2();
                        frameRatio = count2Value / 100.0f;
                        this.barSprite.setPosition(drawX, drawRawY + cellHeight - 2);
                        this.barSprite.setSize((int) (cellWidth * frameRatio), cellHeight / 15);
                        this.barSprite.setColors(-4596481, -4596481, -4596481, -4596481);
                        this.barSprite.draw();
                        break;
                    }
                    case 156: {
                        int countHealValue = BattleState.getInstance().getHealCount();
                        // Heal counts above 100 draw a full bar in a second color instead of
                        // growing past the cell.
                        float healValue = countHealValue / 100.0f;
                        if (healValue > 1.0f) {
                            frameRatio = 1.0f;
                            this.barSprite.setColors(-65536, -65536, -65536, -65536);
                        } else {
                            frameRatio = healValue;
                            this.barSprite.setColors(-4596481, -4596481, -4596481, -4596481);
                        }
                        this.barSprite.setPosition(drawX, drawRawY + cellHeight - 2);
                        this.barSprite.setSize((int) (cellWidth * frameRatio), cellHeight / 15);
                        this.barSprite.draw();
                        break;
                    }
                    case 157: {
                        // Full scale grows with the skill's power plus delay: power 2 and delay 0
                        // give 2 * 50 + 50 = 150, so 75 combo points fill half the cell; the ratio
                        // is capped at one.
                        float skillPower = BattleState.getInstance().getSkillPower(7321) + PlayerActor.getInstance2().getSkillDelay(7321);
                        float comboMax = skillPower * 50 + 50;
                        frameRatio = BattleState.getInstance().getComboPoints() / comboMax;
                        if (frameRatio > 1.0f) {
                            frameRatio = 1.0f;
                        }
                        this.barSprite.setPosition(drawX, drawRawY + cellHeight - 2);
                        this.barSprite.setSize((int) (cellWidth * frameRatio), cellHeight / 15);
                        this.barSprite.setColors(-4596481, -4596481, -4596481, -4596481);
                        this.barSprite.draw();
                        break;
                    }
                    case 158: {
                        // Full scale is 150 when skill 7485 has power, otherwise 100.
                        float percent = BattleState.getInstance().getSkillPower(7485) > 0 ? 150.0f : 100.0f;
                        frameRatio = BattleState.getInstance().getCount() / percent;
                        this.barSprite.setPosition(drawX, drawRawY + cellHeight - 2);
                        this.barSprite.setSize((int) (cellWidth * frameRatio), cellHeight / 15);
                        this.barSprite.setColors(-4596481, -4596481, -4596481, -4596481);
                        this.barSprite.draw();
                        break;
                    }
                    case 159: {
                        // Full scale here is 150.
                        frameRatio = BattleState.getInstance().getLimit() / 150.0f;
                        this.barSprite.setPosition(drawX, drawRawY + cellHeight - 2);
                        this.barSprite.setSize((int) (cellWidth * frameRatio), cellHeight / 15);
                        this.barSprite.setColors(-4596481, -4596481, -4596481, -4596481);
                        this.barSprite.draw();
                        break;
                    }
                    case 160: {
                        frameRatio = BattleState.getInstance().getDuration() / 100.0f;
                        this.barSprite.setPosition(drawX, drawRawY + cellHeight - 2);
                        this.barSprite.setSize((int) (cellWidth * frameRatio), cellHeight / 15);
                        this.barSprite.setColors(-4596481, -4596481, -4596481, -4596481);
                        this.barSprite.draw();
                        break;
                    }
                    case 161: {
                        frameRatio = BattleState.getInstance().getBonus() / 100.0f;
                        this.barSprite.setPosition(drawX, drawRawY + cellHeight - 2);
                        this.barSprite.setSize((int) (cellWidth * frameRatio), cellHeight / 15);
                        this.barSprite.setColors(-4596481, -4596481, -4596481, -4596481);
                        this.barSprite.draw();
                        break;
                    }
                    case 164: {
                        frameRatio = BattleState.getInstance().getMaxCombo() / 100.0f;
                        this.barSprite.setPosition(drawX, drawRawY + cellHeight - 2);
                        this.barSprite.setSize((int) (cellWidth * frameRatio), cellHeight / 15);
                        this.barSprite.setColors(-4596481, -4596481, -4596481, -4596481);
                        this.barSprite.draw();
                        break;
                    }
                    case 165: {
                        int level2 = BattleState.getInstance().getLevel2();
                        // Bar length uses the magnitude of level2 and its color uses the sign, so
                        // -40 and 40 draw the same 0.4 width in different colors.
                        frameRatio = Math.abs(level2) / 100.0f;
                        this.barSprite.setPosition(drawX, drawRawY + cellHeight - 2);
                        this.barSprite.setSize((int) (cellWidth * frameRatio), cellHeight / 15);
                        if (BattleState.getInstance().getLevel2() > 0) {
                            this.barSprite.setColors(-4596481, -4596481, -4596481, -4596481);
                        } else {
                            this.barSprite.setColors(-65536, -65536, -65536, -65536);
                        }
                        this.barSprite.draw();
                        break;
                    }
                }
            }
        }

        // Compact lists that could not show every item end with a one-row cell stating how many
        // were left out. Example: 15 items with 9 drawn shows 6; the count includes the
        // placeholder, which is counted in drawnCount when drawn.
        if (isCompact && items.size() > drawnCount) {
            int x = this.origin[0];
            int y = this.origin[1] + (this.rowStep * drawY);
            int width = this.panelWidth;
            int height = this.panelHeight;
            if (GameConfig.useAltPanelPosition == 1) {
                x = this.altOrigin[0];
            }
            this.gaugeSprite.setPosition(x, y);
            this.gaugeSprite.setSize(width, height);
            this.gaugeSprite.draw();
            int[] text_pos = new int[] { this.labelXOffset + x, this.labelYOffset + y };
            int countDiff = items.size() - drawnCount;
            String text = ISFramework.getString("buff_view_another") + countDiff + ISFramework.getString("sendmes_quantity");
            GlTextRenderer.drawText(text, text_pos[0], text_pos[1]);
        }
    }

    /**
     * Draws the course name and effect text as a two-row block at row drawY and returns the rows
     * used: 2 when drawn, 0 when the option is off, no course is found for the version code, or
     * the name is empty.
     */
    public int drawCourseInfo(int drawY) {
        String courseName;
        String hpMaxString;
        if (GameConfig.courseInfoEnabled != 1) {
            return 0;
        }
        int versionCode = FileSizeTable.getInstance().getVersionCode();
        boolean isVerified = FileSizeTable.getInstance().isVerified();
        ItemCategory course = NativeConnection.getCourse(versionCode);
        if (course == null) {
            return 0;
        }
        // Version code 0 shows the no-course string with dashes as effect text. When the table
        // reports verified, the name gets the demo prefix, and code 110000 shows a fixed text
        // instead of the course effect text.
        if (versionCode == 0) {
            courseName = ISFramework.getString("no_course");
            hpMaxString = "---";
        } else {
            if (isVerified) {
                courseName = ISFramework.getString("demo_course") + " " + course.name;
                if (versionCode == 110000) {
                    hpMaxString = "EXP + 0%";
                } else {
                    hpMaxString = course.effectText;
                }
            } else {
                courseName = course.name;
                hpMaxString = course.effectText;
            }
        }
        if (courseName.length() > 0) {
            // The block is as wide as the longer text plus padding on both sides and two rows
            // tall, matching two-row list entries.
            int nameWidth = (int) (GlTextRenderer.measureTextWidth(courseName) + (2 * this.labelXOffset));
            int hpMaxWidth = (int) (GlTextRenderer.measureTextWidth(hpMaxString) + (2 * this.labelXOffset));
            if (nameWidth <= hpMaxWidth) {
                nameWidth = hpMaxWidth;
            }
            int partHeight = this.panelHeight + this.rowStep;
            int x = this.origin[0];
            if (GameConfig.useAltPanelPosition == 1) {
                x = this.altOrigin[0];
            }
            int y = this.origin[1] + (this.rowStep * drawY);
            this.gaugeSprite.setPosition(x, y);
            this.gaugeSprite.setSize(nameWidth, partHeight);
            this.gaugeSprite.draw();
            GlTextRenderer.setTextColor(-1);
            GlTextRenderer.drawText(courseName, this.labelXOffset + x, this.origin[1] + this.labelYOffset + (this.rowStep * drawY));
            GlTextRenderer.drawText(hpMaxString, x + this.labelXOffset, this.origin[1] + this.labelYOffset + (this.rowStep * (drawY + 1)));
            return 2;
        }
        return 0;
    }

    /**
     * Loads the layout file and derives all geometry from its parts; it must run before
     * refreshItems or handleTouch, which use the arrays and sprites created here.
     */
    public void loadResources() {
        NativeUImanager.loadSsaFileB(ReportConfig.reportDir, "/ui/menusub.dat", resourcePaths[0], 2.0f);
        NativeUImanager.AddBmpFile(ReportConfig.reportDir, "/ui/menusub.dat", resourcePaths[1]);
        // Part rectangles are read at frame 5 and the file goes back to frame 0 afterwards; each
        // rectangle is left, top, right, bottom, so width is [2] - [0] and height is [3] - [1].
        NativeUImanager.gotoFrame("/ui/menusub.dat", 5);

        int[] pos = NativeUImanager.getPartsPosition("/ui/menusub.dat", "ew_bg0");
        this.origin = new int[2];
        this.origin[0] = pos[0];
        this.origin[1] = pos[1];
        this.panelHeight = pos[3] - pos[1];
        // The name width limit starts at the full cell width and is cut below by twice the
        // time_str0 width; example: cell 200 and time 40 leave 120.
        this.textWidthLimit = this.panelWidth = pos[2] - pos[0];

        this.altOrigin = new int[2];
        pos = NativeUImanager.getPartsPosition("/ui/menusub.dat", "ew_bg0_en");
        this.altOrigin[0] = pos[0];
        this.altOrigin[1] = pos[1];

        pos = NativeUImanager.getPartsPosition("/ui/menusub.dat", "ew_bg1");
        // columnStep is the bg1 width negated, and rowStep the gap between the two background
        // tops; example: tops at 100 and 136 give a rowStep of 36.
        this.columnStep = -(pos[2] - pos[0]);
        this.rowStep = pos[1] - this.origin[1];

        pos = NativeUImanager.getPartsPosition("/ui/menusub.dat", "effect_str0");
        // Text offsets are relative to the cell origin, so they can be added to any cell position.
        this.labelXOffset = pos[0] - this.origin[0];
        this.labelYOffset = pos[1] - this.origin[1];

        pos = NativeUImanager.getPartsPosition("/ui/menusub.dat", "time_str0");
        this.textWidthLimit -= (pos[2] - pos[0]) * 2;

        NativeUImanager.gotoFrame("/ui/menusub.dat", 0);

        // Both sprites start at zero size; refreshItems sets position and size before every draw.
        this.gaugeSprite = new ColorPolygon(0, 0, 0, 0);
        this.gaugeSprite.setTopLeftColor(230, 40, 27, 27);
        this.gaugeSprite.setTopRightColor(230, 40, 27, 27);
        this.gaugeSprite.setBottomLeftColor(230, 40, 27, 27);
        this.gaugeSprite.setBottomRightColor(230, 40, 27, 27);
        this.scrollOffset = 0;
        this.dragPosition = new int[2];
        this.dragPosition[0] = 0;
        this.dragPosition[1] = 0;
        this.dragIndex = -1;
        this.barSprite = new ColorPolygon(0, 0, 0, 0);
    }

    /**
     * Sets the layout frame to the effect count plus one, capped at 10, and calls gotoFrame only
     * when that frame changes; example: 12 effects give frame 10. A null effect list leaves the
     * frame as it is.
     */
    public void updateFrame() {
        Vector effects = BattleState.getInstance().getEffects();
        if (effects == null) {
            return;
        }

        int frame = effects.size() + 1;
        if (frame > 10) {
            frame = 10;
        }
        if (this.frameIndex != frame) {
            this.frameIndex = frame;
            NativeUImanager.gotoFrame("/ui/menusub.dat", this.frameIndex);
        }
    }

    /**
     * Turns a vertical drag on the panel into scroll steps; it does nothing unless the last
     * refresh left items undrawn.
     */
    public void handleTouch() {
        if (items.size() <= drawnCount) {
            return;
        }

        // Scans up to 15 pointers; the first down event that starts a drag, or the first move
        // event, ends the call.
        for (int i = 0; i < 15; i++) {
            TouchPoint point = TouchInput.getPoint(i);
            if (TouchInput.getAction(i) == TouchInput.TouchAction.DOWN) {
                // A new drag starts only when none is active and the pointer lands inside the
                // panel; otherwise the next pointer is checked.
                if (this.dragIndex != -1 || !hitTest(point)) {
                    continue;
                }
                ISFramework.moveTo((int) point.x, (int) point.y);
                this.dragPosition[1] = (int) point.y;
                this.dragIndex = i;
                return;
            }
            if (TouchInput.getAction(i) == TouchInput.TouchAction.MOVE) {
                // A move from any pointer other than the drag owner ends the call without
                // scrolling, and the pointers after it are not checked.
                if (i != this.dragIndex) {
                    return;
                }
                // Each step needs movement of more than one panel height, after which the anchor
                // resets to the current y. Example: anchor 500, panel height 30 and finger at 465
                // give diff 35, one step forward; moving down by the same amount steps back.
                int diff = this.dragPosition[1] - (int) point.y;
                if (diff > this.panelHeight) {
                    this.scrollOffset++;
                    this.dragPosition[1] = (int) point.y;
                    // The upper bound is the count of undrawn items and the lower bound is zero;
                    // refreshItems clamps the offset again on its next compact pass.
                    if (this.scrollOffset > items.size() - drawnCount) {
                        this.scrollOffset = items.size() - drawnCount;
                    }
                    return;
                }
                if (diff < this.panelHeight * -1) {
                    this.scrollOffset--;
                    this.dragPosition[1] = (int) point.y;
                    if (this.scrollOffset < 0) {
                        this.scrollOffset = 0;
                    }
                    return;
                }
                return;
            }
        }
        // Reached when no pointer started a drag or moved: the drag ends and the anchor is reset
        // from the native touch position.
        this.dragIndex = -1;
        this.dragPosition[1] = NativeUImanager.touchPositions[1];
    }
}
