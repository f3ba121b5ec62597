/*
 * Lays out, animates and handles touches for a shortcut bar of six rows of five cells each, placed
 * from part rectangles in the /ui/shortcut.dat layout. loadLayout must run before anything else,
 * since it builds the rows and sizes the shared sprites; it loads the layout only to read
 * positions, then deletes it. Each frame, updateSlots slides rows toward one of two x limits
 * chosen per row by dragFlags, and centerOnSelected draws the selection frame and rows 0 to 2.
 * Touches go through findTouchedSlot, onDrag and onRelease, which share hoverSlot, pressedSlot and
 * the VirtualKeypad touch arrays.
 */
package app.island;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import app.config.FrameTimer;
import app.config.GameConfig;
import app.config.ReportConfig;
import app.input.TouchInput;
import app.skill.IconCache;
import app.ui.ColorPolygon;
import app.ui.GlTextRenderer;
import app.ui.Sprite;
import app.ui2.SettingsManager;
import app.ui2.VirtualKeypad;

public class ShortcutBar {
    private static ShortcutBar instance = new ShortcutBar();
    /**
     * Selected cell as row * 5 + column, so 7 is row 1, column 2.
     */
    static int                 selectedSlot;
    /**
     * x limits for every row: index 0 from the sc5_hit part and index 1 from sc1_hit or the part
     * chosen by loadSlotArea. The clamping assumes index 0 is the smaller value.
     */
    static int[]               slotBounds;
    static int                 slotStep;
    static int                 slotTop;
    /**
     * Midpoint of the two limits, used as the snap reference by dragTo and snapToSlot.
     */
    static int                 slotCenter;
    static int                 hoverSlot;
    /**
     * Cell pressed at touch start as row * 5 + column, or -1; a drag that reaches the center
     * clears it so the release does not fire the cell.
     */
    static int                 pressedSlot;
    private ShortcutRow[]      slots = new ShortcutRow[6];

    public static ShortcutBar getShortcutBarInstance() {
        return instance;
    }

    private ShortcutBar() {
        slotBounds = new int[2];
    }

    /**
     * Relies on the rows built by loadLayout.
     */
    public void refreshSlots() {
        deleteShortcutFile();
        ShortcutRow.ShortcutCell.iconSheet.release();
        ShortcutRow.ShortcutCell.selectSheet.release();
        selectedSlot = 0;
        for (int i = 0; i < 6; i++) {
            slots[i].releaseCells();
        }
    }

    /**
     * The frame sprite is 18/16 of the cell, and dx is half the extra width. For a 64-pixel cell,
     * the frame is 72 wide and is drawn 4 pixels up and left of the cell. The same dx serves both
     * axes because both sprites are square.
     */
    public void centerOnSelected() {
        ShortcutRow.ShortcutCell[] cells = ShortcutRow.getCells(slots[selectedSlot / 5]);
        int[] pos = cells[selectedSlot % 5].position;
        int x = pos[0];
        cells = ShortcutRow.getCells(slots[selectedSlot / 5]);
        pos = cells[selectedSlot % 5].position;
        int y = pos[1];
        int dx = (ShortcutRow.ShortcutCell.selectSheet.getWidth() - ShortcutRow.ShortcutCell.iconSheet.getWidth()) / 2;
        ShortcutRow.ShortcutCell.selectSheet.setOffset(x - dx, y - dx);
        ShortcutRow.ShortcutCell.selectSheet.draw();
        for (int i = 0; i < 3; i++) {
            slots[i].drawRow(i);
        }
    }

    /**
     * Order matters. slotOffset is read before the rows are built, because the constructors place
     * cells with it. cellSize is set before loadIconSheets, loadSelectSheet and setDefaultIcons
     * size their sprites.
     */
    public void loadLayout() {
        NativeUImanager.loadSsaFile(ReportConfig.reportDir, "/ui/shortcut.dat",
                                    "/ui/parts01.dat", 2.0f);
        NativeUImanager.gotoFrame("/ui/shortcut.dat", 1);
        pressedSlot = -1;
        selectedSlot = 0;
        int[] pos = NativeUImanager.getPartsPosition("/ui/shortcut.dat", "sc5_hit");
        slotBounds[0] = pos[0];
        slotTop = pos[1];
        // The row hit area runs from the sc5_hit left edge to the right screen edge and is as tall
        // as that part.
        ShortcutRow.hitSize[0] = GlTextRenderer.getScreenWidth() - pos[0];
        ShortcutRow.hitSize[1] = pos[3] - pos[1];
        int size = pos[2] - pos[0];
        // The part width is capped at a tenth of the screen height in compact mode when the
        // KEYS[56] setting reads 0, and at a ninth otherwise. For a 1080-high screen the cap is
        // 108 or 120, and a 120 size gives slotStep 165.
        if (GameConfig.compactShortcutEnabled == 1
            && SettingsManager.getInstance().readIntPrefDefault1(SettingsManager.KEYS[56]) == 0) {
            size = Math.min(size, GlTextRenderer.getScreenHeight() / 10);
        } else {
            size = Math.min(size, GlTextRenderer.getScreenHeight() / 9);
        }
        int[] cs = ShortcutRow.ShortcutCell.cellSize;
        cs[1] = size;
        cs[0] = size;
        slotStep = size * 11 / 8;
        pos = NativeUImanager.getPartsPosition("/ui/shortcut.dat", "sc4_hit");
        ShortcutRow.slotOffset = pos[0] - slotBounds[0];
        pos = NativeUImanager.getPartsPosition("/ui/shortcut.dat", "sc1_hit");
        slotBounds[1] = pos[0];
        for (int i = 0; i < 6; i++) {
            // Rows 3 to 5 reuse the y positions of rows 0 to 2 through i % 3.
            slots[i] = new ShortcutRow(i, pos[0], pos[1] + slotStep * (i % 3));
        }
        slotCenter = (slotBounds[0] + slotBounds[1]) / 2;
        ShortcutRow.ShortcutCell.loadIconSheets("/icon/38.dat");
        ShortcutRow.ShortcutCell.loadSelectSheet("/icon/38se.dat");
        setDefaultIcons();
        if (GameConfig.extraShortcutsEnabled == 1) {
            loadSlotArea(2);
        }
        deleteShortcutFile();
    }

    /**
     * Ids 1, 4, 12, 15, 16 and 17 are the entries of the labels table that carry text. All use
     * type 7, the only type setItem keeps.
     */
    public void setDefaultIcons() {
        ShortcutRow.getCells(slots[0])[0].setItem(7, 1, 0);
        ShortcutRow.getCells(slots[1])[0].setItem(7, 4, 0);
        ShortcutRow.getCells(slots[2])[0].setItem(7, 12, 0);
        if (GameConfig.extraShortcutsEnabled == 1) {
            ShortcutRow.getCells(slots[0])[1].setItem(7, 15, 0);
            ShortcutRow.getCells(slots[1])[1].setItem(7, 16, 0);
            ShortcutRow.getCells(slots[2])[1].setItem(7, 17, 0);
        }
    }

    /**
     * While any of the 15 touch slots is in state 3, which hitTest sets, the hovered row is left
     * out of auto-scrolling so only the finger moves it.
     */
    public void updateSlots() {
        int skip = -1;
        for (int i = 0; i < 15; i++) {
            if (VirtualKeypad.touchState[i] == 3) skip = hoverSlot;
        }
        for (int i = 0; i < 6; i++) {
            if (i != skip) slots[i].scrollStep(i);
        }
    }

    /**
     * Rows are checked from 0, so where rows overlap the lower index becomes hoverSlot.
     */
    public boolean findTouchedSlot(int touchIndex) {
        for (int i = 0; i < 6; i++) {
            if (slots[i].hitTest(touchIndex, i)) {
                hoverSlot = i;
                return true;
            }
        }
        return false;
    }

    public void onDrag(int touchIndex) {
        slots[hoverSlot].dragTo(touchIndex, hoverSlot);
    }

    /**
     * Applies the release direction for the hovered row, then fires the pressed cell, limited to
     * slots 0 to 14. Returns true if the release lands inside that cell's row; otherwise clears
     * pressedSlot and returns false.
     */
    public boolean onRelease(int touchIndex) {
        slots[hoverSlot].snapToSlot(touchIndex, hoverSlot);
        if (pressedSlot >= 0 && pressedSlot < 15) {
            int row = pressedSlot / 5;
            if (slots[row].pickCell(touchIndex, row)) {
                return true;
            }
        }
        pressedSlot = -1;
        return false;
    }

    public void selectSlot(int row, int col) {
        if (ShortcutRow.getCells(slots[row])[col].itemId > 0) {
            selectedSlot = row * 5 + col;
        }
    }

    public void useSlot(int row, int col) {
        if (ShortcutRow.getCells(slots[row])[col].itemId > 0) {
            ShortcutRow.getCells(slots[row])[col].use();
        }
    }

    /**
     * For rows 1 to 5, moves the far limit to the sc<row>_hit part and sends every row toward it.
     * Only each row's x changes here; its cells follow on the next scrollStep or dragTo.
     */
    public void loadSlotArea(int row) {
        if (row < 1 || 5 < row) return;

        NativeUImanager.loadSsaFile(ReportConfig.reportDir, "/ui/shortcut.dat",
                                    "/ui/parts01.dat", 2.0f);
        NativeUImanager.gotoFrame("/ui/shortcut.dat", 1);
        int[] pos = NativeUImanager.getPartsPosition("/ui/shortcut.dat",
                                                     "sc" + row + "_hit");
        slotBounds[1] = pos[0];
        for (int i = 0; i < 6; i++) {
            slots[i].position[0] = pos[0];
            ShortcutRow.dragFlags[i] = 1;
        }
        slotCenter = (slotBounds[0] + slotBounds[1]) / 2;
        deleteShortcutFile();
    }

    public void deleteShortcutFile() {
        NativeUImanager.deleteSsaFile("/ui/shortcut.dat");
    }

    public static class ShortcutRow {
        int[]         position;
        private ShortcutCell[] cells;
        boolean       snapped;
        static int    slotOffset;
        static int[]  hitSize = new int[2];
        static int[]  dragFlags;
        /**
         * Static, so each constructor overwrites it with 63/64 of the target width (1260 for
         * 1280).
         */
        static int    maxOffset;

        public ShortcutRow(int id, int x, int y) {
            position = new int[] {x, y};
            cells = new ShortcutCell[5];
            for (int i = 0; i < 5; i++) {
                cells[i] = new ShortcutCell(x + slotOffset * i, y);
            }
            dragFlags[id] = 1;
            snapped = false;
            maxOffset = GlTextRenderer.getTargetWidth() * 63 / 64;
        }

        public void releaseCells() {
            for (int i = 0; i < 5; i++) {
                cells[i].recycleIcon();
            }
        }

        /**
         * When cell 1 is past maxOffset, the row is mostly off screen, so a tile is drawn at
         * maxOffset as a pointer.
         */
        public void drawRow(int id) {
            for (int i = 0; i < 5; i++) {
                cells[i].draw();
            }
            if (maxOffset < cells[1].position[0]) {
                ShortcutCell.drawPointer(maxOffset, position[1]);
            }
        }

        /**
         * Moves the row by the gap between the limits times the frame delta over 200, toward the
         * limit dragFlags picks. With limits 100 and 500 and a delta of 16, flag 1 adds 32 and
         * flag 0 subtracts 32. The result is truncated and clamped, and clamping clears snapped.
         */
        public void scrollStep(int id) {
            position[0] += (int) ((slotBounds[dragFlags[id]]
                                   - slotBounds[1 - dragFlags[id]])
                                  * FrameTimer.getFrameDelta()
                                  / 200.0);
            if (position[0] < slotBounds[0]) {
                position[0] = slotBounds[0];
                snapped = false;
            } else if (slotBounds[1] < position[0]) {
                position[0] = slotBounds[1];
                snapped = false;
            }
            for (int i = 0; i < 5; i++) {
                cells[i].setPosition(position[0] + slotOffset * i, position[1]);
            }
        }

        /**
         * Strict bounds keep the edges outside. A hit records state 3 and the start point for
         * dragTo. It returns true even when no enabled cell is under the touch, leaving
         * pressedSlot unchanged, so the bar still claims the touch.
         */
        public boolean hitTest(int touchIndex, int row) {
            if (position[0] < TouchInput.getTouchPoint(touchIndex).x
                && TouchInput.getTouchPoint(touchIndex).x < position[0] + hitSize[0]
                && position[1] < TouchInput.getTouchPoint(touchIndex).y
                && TouchInput.getTouchPoint(touchIndex).y < position[1] + hitSize[1]) {
                VirtualKeypad.touchState[touchIndex] = 3;
                VirtualKeypad.touchX[touchIndex]     = TouchInput.getTouchPoint(touchIndex).x;
                VirtualKeypad.touchY[touchIndex]     = TouchInput.getTouchPoint(touchIndex).y;

                for (int i = 0; i < 5; i++) {
                    if (cells[i].hitTest(touchIndex)) {
                        pressedSlot = row * 5 + i;
                        return true;
                    }
                }
                return true; // swallow touch but no cell hit
            }
            return false;
        }

        /**
         * Moves by the x change since the last recorded point and then stores the new point, so
         * each call applies only the latest step. The first time the row comes within slotOffset
         * of slotCenter, it is marked snapped and the pending press is dropped.
         */
        public void dragTo(int touchIndex, int slotIndex) {
            position[0] += TouchInput.getTouchPoint(touchIndex).x - VirtualKeypad.touchX[touchIndex];
            position[0] = Math.max(position[0], slotBounds[0]);
            position[0] = Math.min(position[0], slotBounds[1]);
            if (!snapped) {
                if (Math.abs(position[0] - slotCenter) < slotOffset) {
                    snapped = true;
                    pressedSlot = -1;
                }
            }
            for (int i = 0; i < 5; i++) {
                cells[i].setPosition(position[0] + slotOffset * i, position[1]);
            }
            VirtualKeypad.touchX[touchIndex] = TouchInput.getTouchPoint(touchIndex).x;
            VirtualKeypad.touchY[touchIndex] = TouchInput.getTouchPoint(touchIndex).y;
        }

        /**
         * A row heading to slotBounds[1] that is less than slotOffset past the center, or anywhere
         * left of it, turns toward slotBounds[0], and all other rows head to slotBounds[1]. A
         * flag-0 row less than slotOffset left of the center turns back. With center 300 and
         * offset 50, a flag-1 row at 320 gets flag 0.
         */
        public void snapToSlot(int touchIndex, int slotIndex) {
            if (dragFlags[slotIndex] == 1) {
                if (position[0] - slotCenter < slotOffset) {
                    for (int i = 0; i < 6; i++) {
                        dragFlags[i] = 1;
                    }
                    dragFlags[slotIndex] = 0;
                }
            } else {
                if (slotCenter - position[0] < slotOffset) {
                    dragFlags[slotIndex] = 1;
                }
            }
        }

        /**
         * Uses pressedSlot's column. Returns true whenever the touch ends inside the row, whether
         * or not the cell's tap succeeds.
         */
        public boolean pickCell(int touchIndex, int slotIndex) {
            if (position[0] < TouchInput.getTouchPoint(touchIndex).x
                && TouchInput.getTouchPoint(touchIndex).x < position[0] + hitSize[0]
                && position[1] < TouchInput.getTouchPoint(touchIndex).y
                && TouchInput.getTouchPoint(touchIndex).y < position[1] + hitSize[1]) {
                if (cells[pressedSlot % 5].tap(touchIndex)) {
                    selectedSlot = pressedSlot;
                    cells[pressedSlot % 5].use();
                }
                return true;
            }
            return false;
        }

        static ShortcutCell[] getCells(ShortcutRow row) {
            return row.cells;
        }

        static {
            dragFlags = new int[6];
        }

        /**
         * Sprites, overlays and cellSize are shared statics, so the sheet loaders must run after
         * cellSize is set and before any cell draws.
         */
        public static class ShortcutCell {
            int[]    position;
            public int itemType;
            public int itemId;
            public int count;
            boolean  enabled;
            Sprite   icon;
            static   Sprite iconSheet;
            static   Sprite selectSheet;
            static   int[]  cellSize;
            static   ColorPolygon dimOverlay;
            static   ColorPolygon labelOverlay;
            /** Shortcut item type labels */
            private static final String[] labels;

            public ShortcutCell(int x, int y) {
                position = new int[] {x, y};
                itemId   = 0;
                count    = 0;
                itemType = -1;
            }

            public static void drawPointer(int x, int y) {
                iconSheet.setOffset(x, y);
                iconSheet.draw();
            }

            public static void loadIconSheets(String sheet) {
                iconSheet = new Sprite();
                iconSheet.loadFromZip("ui.zip", "ui" + sheet);
                iconSheet.setSize(cellSize[0], cellSize[1]);
                dimOverlay = new ColorPolygon(0, 0, cellSize[0] / 3, cellSize[1] / 3);
                dimOverlay.setColors(-1610612736, -1610612736, -1610612736, -1610612736);
                labelOverlay = new ColorPolygon(0, 0, 0, 0);
                labelOverlay.setColors(-1610612736, -1610612736, -1610612736, -1610612736);
            }

            public static void loadSelectSheet(String sheet) {
                selectSheet = new Sprite();
                selectSheet.loadFromZip("ui.zip", "ui" + sheet);
                selectSheet.setSize(cellSize[0] * 18 / 16, cellSize[1] * 18 / 16);
            }

            private static String labelFor(int index) {
                if (index < 0 || labels.length <= index) {
                    return "--";
                }
                return labels[index];
            }

            public void recycleIcon() {
                if (icon != null) {
                    icon.release();
                }
            }

            public void draw() {
                drawAt(position[0], position[1]);
            }

            /**
             * Cells past the target width are skipped. Each label line is drawn at y +
             * (cellSize[1]*2/3) * scale, with the integer part computed first and scale rising by
             * 0.5 per line. With 96-pixel cells the lines sit at y+64, y+96 and y+128, one font
             * height apart.
             */
            public void drawAt(int x, int y) {
                // Cells past the target width are skipped.
                if (GlTextRenderer.getTargetWidth() < x) return;

                iconSheet.setOffset(x, y);
                iconSheet.draw();
                if (icon != null) {
                    if (enabled) {
                        icon.setAlpha(255);
                    } else {
                        icon.setAlpha(96);
                    }
                    icon.setOffset(x, y);
                    icon.draw();
                }
                if (itemType == 7) {
                    float scale = 1.0f;
                    for (String lines : ISFramework.splitStrings(labelFor(itemId))) {
                        // Test mode centers a band of width cellSize*length/6; otherwise the band
                        // is twice that and starts at the cell's left edge. For a 96-pixel cell
                        // and a 3-character line, that is 48 against 96.
                        if (ReportConfig.getTestMode() == 1) {
                            int textWidth = cellSize[0] * lines.length() / 6;
                            labelOverlay.setSize(textWidth, cellSize[1] / 3);
                            labelOverlay.setPosition(
                                iconSheet.getWidth() / 2 + x - textWidth / 2,
                                (int) (cellSize[1] * 2 / 3 * scale) + y);
                            labelOverlay.draw();
                            GlTextRenderer.setTextColor(-1);
                            GlTextRenderer.setFontSize(cellSize[1] / 3);
                            GlTextRenderer.drawText(lines,
                                                   iconSheet.getWidth() / 2 + x - textWidth / 2,
                                                   (int) (cellSize[1] * 2 / 3 * scale) + y);
                        } else {
                            int textWidth = cellSize[0] * lines.length() / 3;
                            labelOverlay.setSize(textWidth, cellSize[1] / 3);
                            labelOverlay.setPosition(x, (int) (cellSize[1] * 2 / 3 * scale) + y);
                            labelOverlay.draw();
                            GlTextRenderer.setTextColor(-1);
                            GlTextRenderer.setFontSize(cellSize[1] / 3);
                            GlTextRenderer.drawText(lines, x,
                                                   (int) (cellSize[1] * 2 / 3 * scale) + y);
                        }
                        scale += 0.5f;
                    }
                }
            }

            public void setPosition(int x, int y) {
                position[0] = x;
                position[1] = y;
            }

            /**
             * Disabled cells never register a hit.
             */
            public boolean hitTest(int touchIndex) {
                return enabled && position[0] < TouchInput.getTouchPoint(touchIndex).x
                                && TouchInput.getTouchPoint(touchIndex).x < position[0] + cellSize[0]
                                && position[1] < TouchInput.getTouchPoint(touchIndex).y
                                && TouchInput.getTouchPoint(touchIndex).y < position[1] + cellSize[1];
            }

            /**
             * Uses the same bounds as hitTest, and on success also passes the touch point to
             * ISFramework.moveTo.
             */
            public boolean tap(int touchIndex) {
                if (enabled && position[0] < TouchInput.getTouchPoint(touchIndex).x
                            && TouchInput.getTouchPoint(touchIndex).x < position[0] + cellSize[0]
                            && position[1] < TouchInput.getTouchPoint(touchIndex).y
                            && TouchInput.getTouchPoint(touchIndex).y < position[1] + cellSize[1]) {
                    ISFramework.moveTo((int) TouchInput.getTouchPoint(touchIndex).x,
                                       (int) TouchInput.getTouchPoint(touchIndex).y);
                    return true;
                }
                return false;
            }

            /**
             * Only type 7 keeps its id and gets an icon from IconCache. Any other type clears
             * icon, id and count but leaves the cell enabled, so selectSlot and useSlot then skip
             * it.
             */
            public void setItem(int type, int id, int qty) {
                itemType = type;
                itemId   = id;
                count    = qty;
                enabled  = true;
                if (type != 7) {
                    icon   = null;
                    itemId = 0;
                    count  = 0;
                    return;
                }
                icon = IconCache.getInstance().getIslandIcon(itemId);
                if (icon != null) {
                    icon.setSize(cellSize[0], cellSize[1]);
                }
            }

            public void use() {
                if (itemType != 7) return;
                IslandManager2.getInstance().setMode(itemId);
            }

            static {
                // Runs on first use of the class, so cellSize exists before loadLayout writes into
                // it. Label text is read through ISFramework.getString at that moment.
                cellSize = new int[2];
                labels = new String[] {
                    "---------",
                    ISFramework.getString("island_t_put"),
                    "---------", "---------",
                    ISFramework.getString("island_t_picup"),
                    "---------", "---------", "---------", "---------",
                    "---------", "---------", "---------",
                    ISFramework.getString("island_item_change"),
                    "---------", "---------",
                    ISFramework.getString("island_t_all_picup"),
                    ISFramework.getString("island_t_save_put"),
                    ISFramework.getString("island_t_read_put")
                };
            }
        }
    }
}
