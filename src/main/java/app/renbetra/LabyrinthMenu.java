/*
 * Runs a floor-select menu for a maze. loadMazeData reads two encrypted tables from a zip archive,
 * and load prepares the window art, a scroll panel and a yes/no dialog. After that the caller runs
 * handleInput, update and draw each frame. Open floors are listed in groups of five, and picking
 * one opens a confirm dialog whose result 0 stores the picked index. update returns -2 while
 * nothing is decided, -1 on close or tap, and otherwise that index. getFloorInfo maps a floor
 * number to its seal id and warp coordinates, and unload frees both window files.
 */
package app.renbetra;

import android.util.Log;

import app.config.AesCipher;
import app.config.ReportConfig;
import app.input.KeyInput;
import app.ui.GlTextRenderer;
import app.ui2.DialogWidget;
import app.ui2.ScrollPanel;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.Native.NativeUnzip;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class LabyrinthMenu {
    /**
     * Index 0 is the main window, and index 1 is the sub-window that is drawn once per floor row.
     */
    private static final String[] windowFiles = new String[]{
            "/ui/wind_ark.dat", "/ui/wind_ark_sub.dat"
    };
    /**
     * In load, each window file is loaded with entry 0 and then gets entry 1 added as a bitmap.
     */
    private static final String[] partsFiles = new String[]{
            "/ui/parts01.dat", "/ui/parts_icon01.dat"
    };
    /**
     * Column order of a decrypted map-table line; only the ordinal of DATA_MAX, six, is used, as
     * the required column count.
     */
    private enum MapColumn {
        DATA_NUMBER,
        WARP_ROT_X,
        WARP_ROT_Z,
        DATA_NAME,
        WARP_POINT_X,
        WARP_POINT_Y,
        DATA_MAX
    }
    /**
     * Converts scroll-panel units to UI positions; a target height of 640 gives 0.5.
     */
    private final float scale = 320.0F / GlTextRenderer.getTargetHeight();
    private int buttonHeight;
    private final int pageSize = 4;
    private int result;
    /**
     * Number of five-floor groups the player may pick; loadSealTable sets it, and it serves as the
     * scroll item count.
     */
    private int openFloors = 0;
    /**
     * Index of the row picked on the scroll panel; load sets it to -1, so every row then takes the
     * unselected colour.
     */
    private int selectedFloor;
    private Integer sealCount;
    /**
     * Maps a floor number (DATA_NUMBER) to a seal id (DATA_NAME), and that seal id keys both warp
     * maps, each of which holds a two-element list.
     */
    private HashMap floorToSeal = new LinkedHashMap();
    private HashMap warpPoints = new LinkedHashMap();
    private HashMap warpRotations = new LinkedHashMap();
    private ScrollPanel scroll = new ScrollPanel();
    private DialogWidget dialog = new DialogWidget();

    private void loadMapTable(String archive, String path) {
        // An empty array means the file could not be read, which is the only case that takes the
        // error branch.
        byte[] bytes = NativeUnzip.getZipedFile(archive, path);
        if (bytes.length != 0) {
            try {
                ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
                // Only this map is cleared on each load; in all three maps a row whose key already
                // exists overwrites the earlier entry.
                this.floorToSeal.clear();
                AesCipher cipher = new AesCipher();

                while(true) {
                    String line = reader.readLine();
                    if (line == null) {
                        stream.close();
                        reader.close();
                        break;
                    }

                    // Each line is decrypted on its own, and a decrypted line that contains //
                    // anywhere is treated as a comment and skipped.
                    String decoded = cipher.decrypt(line);
                    if (decoded.indexOf("//") == -1) {
                        ArrayList point = new ArrayList();
                        ArrayList rotation = new ArrayList();
                        String[] columns = decoded.split(",");
                        // Columns 1 and 2 are WARP_ROT_X and WARP_ROT_Z, and columns 4 and 5 are
                        // WARP_POINT_X and WARP_POINT_Y.
                        rotation.add(Integer.parseInt(columns[1]));
                        rotation.add(Integer.parseInt(columns[2]));
                        point.add(Integer.parseInt(columns[4]));
                        point.add(Integer.parseInt(columns[5]));
                        // A row is stored only when it has exactly six columns, so a line with a
                        // seventh trailing field is parsed but not kept.
                        if (columns.length == MapColumn.DATA_MAX.ordinal()) {
                            this.floorToSeal.put(Integer.parseInt(columns[0]), Integer.parseInt(columns[3]));
                            this.warpPoints.put(Integer.parseInt(columns[3]), point);
                            this.warpRotations.put(Integer.parseInt(columns[3]), rotation);
                        }
                    }
                }
            } catch (Exception e) {
                // Errors are logged only when release mode is 1, and in every case reading stops
                // with whatever was stored so far.
                if (ReportConfig.getReleaseMode() == 1) {
                    Log.e("TEST", "CreateMapTable_ERR:" + e);
                }
            }
        } else if (ReportConfig.getReleaseMode() == 1) {
            Log.e("TEST", "CreateMapTable_ERR:ファイル読み込みに失敗" + archive + path);
        }

    }

    private void loadSealTable(String archive, String path) {
        byte[] bytes = NativeUnzip.getZipedFile(archive, path);
        if (bytes.length == 0) {
            if (ReportConfig.getReleaseMode() == 1) {
                Log.e("TEST", "CreateSeal_ERR:ファイル読み込みに失敗" + archive + " " + path);
            }
        } else {
            try {
                ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
                AesCipher cipher = new AesCipher();

                while(true) {
                    String line = reader.readLine();
                    if (line == null) {
                        stream.close();
                        reader.close();
                        break;
                    }

                    String decoded = cipher.decrypt(line);
                    // Uses the same comment rule as the map table.
                    if (decoded.indexOf("//") == -1) {
                        try {
                            if (decoded.contains("labyrinthOpenFloor")) {
                                // The floor limit is the text after the key, so
                                // labyrinthOpenFloor=15 gives 15.
                                int floorLimit = Integer.parseInt(decoded.replace("labyrinthOpenFloor=", ""));
                                // Floors are grouped in steps of five; cap the open count by the limit
                                this.openFloors = ScriptManager.getInstance().getCounterL5();
                                // A counter of 0 leaves no floors open, and any positive counter
                                // opens one more group. For example, a counter of 3 gives 4
                                // groups; with a limit of 15, 4*5=20 exceeds it, so the count
                                // drops to 15/5=3.
                                if (this.openFloors > 0) {
                                    ++this.openFloors;
                                }

                                if (this.openFloors * 5 > floorLimit) {
                                    this.openFloors = floorLimit / 5;
                                }
                            } else if (this.sealCount == 0) {
                                this.sealCount = Integer.parseInt(decoded);
                            }
                        } catch (NumberFormatException ignored) {
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

    }

    /**
     * Draws the visible rows of the floor list by moving the single sub-window to each row's
     * offset, drawing it again, and putting a floor-group label on its button_center part.
     */
    private void drawFloors(ScrollPanel panel) {
        int[] bounds = panel.getViewBounds();
        int itemSize = panel.getItemSize();
        int floorCount = this.openFloors;
        int offset = panel.getScrollOffset();
        int first = panel.getScrollIndex();
        // Draws at most five rows from the first visible index, and never goes past the open floor
        // count.
        int last = Math.min(first + 5, floorCount);
        GlTextRenderer.setupViewportRect(bounds);
        NativeUImanager.gotoFrame(windowFiles[1], 1);
        GlTextRenderer.setFontSize(this.buttonHeight);

        for(int floor = first; floor < last; ++floor) {
            // A row's y is its scrolled panel position times scale; for example, itemSize 80,
            // floor 2 and offset 40 give (160-40)*0.5=60 at scale 0.5.
            NativeUImanager.setPosition(windowFiles[1], 0, (int)((float)(itemSize * floor - offset) * this.scale));
            NativeUImanager.drawSsaOne(windowFiles[1]);
            int[] center = NativeUImanager.getPartsPosition(windowFiles[1], "button_center");
            // Rows other than the selected one get a different text colour, which is reset right
            // after each label.
            if (this.selectedFloor != floor) {
                GlTextRenderer.setTextColor(-7829368);
            }

            // Row index n is labelled with its first floor n*5+1, so index 2 shows 11.
            GlTextRenderer.drawTextCentered(String.format(ISFramework.getString("labyrinth_menu_select_floor"), floor * 5 + 1), center[0], center[1]);
            GlTextRenderer.setTextColor(-1);
        }

        // Resets the sub-window position so later draws of it start at the origin instead of the
        // last row's offset.
        NativeUImanager.setPosition(windowFiles[1], 0, 0);
        GlTextRenderer.refreshLayout();
        GlTextRenderer.setTextColor(-1);
    }

    /**
     * touchNames holds name/state pairs, so the count entries are walked two at a time; a DOWN on
     * close_button_hit sets result to -1 and stops the scan.
     */
    private void checkCloseButton() {
        byte mainIndex = 0;
        int count = NativeUImanager.updateTouchParts(windowFiles[mainIndex]);
        for(int index = 0; index < count; index += 2) {
            String name = NativeUImanager.touchNames[index];
            String state = NativeUImanager.touchNames[index + 1];
            if (state.equals("DOWN") && name.equals("close_button_hit")) {
                ISFramework.moveToPart(index);
                this.result = -1;
                return;
            }
        }

    }

    /**
     * Passes the open floor count to the panel's touch handling. When the selection changes, the
     * index is kept and a yes/no dialog opens with the group's first floor number in its message.
     */
    private void showFloorDialog() {
        this.scroll.handleTouchFull(this.openFloors);
        if (this.scroll.isChanged()) {
            this.selectedFloor = this.scroll.getSelectedIndex();
            String[] lines = ISFramework.splitStrings(String.format(ISFramework.getString("labyrinth_menu_dialog_message"), this.selectedFloor * 5 + 1));
            this.dialog.setupInputDialog(lines, ISFramework.getString("yes"), ISFramework.getString("no"));
        }

    }

    public void unload() {
        byte mainIndex = 0;
        NativeUImanager.deleteSsaFile(windowFiles[mainIndex]);
        NativeUImanager.deleteSsaFile(windowFiles[1]);
    }

    /**
     * Draws back to front: main window, floor rows and title, then the dialog over them, then the
     * close label.
     */
    public void draw() {
        byte mainIndex = 0;
        NativeUImanager.drawSsaOne(windowFiles[mainIndex]);
        this.drawFloors(this.scroll);
        GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("labyrinth_name"), windowFiles[mainIndex], "ep_window_center");
        this.dialog.draw();
        GlTextRenderer.drawTextAtPart("CLOSE", windowFiles[mainIndex], "close_str");
    }

    /**
     * Returns [seal id, WARP_POINT_X, WARP_POINT_Y, WARP_ROT_X, WARP_ROT_Z] for a DATA_NUMBER key.
     * The floor must exist in the map table read by loadMazeData, because the point and rotation
     * lists are indexed directly.
     */
    public ArrayList getFloorInfo(int floor) {
        ArrayList info = new ArrayList();
        Integer seal = (Integer)this.floorToSeal.get(floor);
        ArrayList point = (ArrayList)this.warpPoints.get(seal);
        ArrayList rotation = (ArrayList)this.warpRotations.get(seal);
        info.add(seal);
        info.add(point.get(0));
        info.add(point.get(1));
        info.add(rotation.get(0));
        info.add(rotation.get(1));
        return info;
    }

    public int getResult() {
        return this.result;
    }

    public void load() {
        // Both windows are loaded from the report directory at scale 1, each with the first parts
        // file, and then the second parts file is added to each.
        String dataDir = ReportConfig.reportDir;
        String windowFile = windowFiles[0];
        String partsFile = partsFiles[0];
        NativeUImanager.loadSsaFileB(dataDir, windowFile, partsFile, 1.0F);
        windowFile = windowFiles[0];
        partsFile = partsFiles[1];
        NativeUImanager.AddBmpFile(dataDir, windowFile, partsFile);
        windowFile = windowFiles[1];
        partsFile = partsFiles[0];
        NativeUImanager.loadSsaFileB(dataDir, windowFile, partsFile, 1.0F);
        windowFile = windowFiles[1];
        partsFile = partsFiles[1];
        NativeUImanager.AddBmpFile(dataDir, windowFile, partsFile);
        // Sets the start frames: 2 for the main window and 1 for the row sub-window, which
        // drawFloors also selects before drawing.
        NativeUImanager.gotoFrame(windowFiles[0], 2);
        NativeUImanager.gotoFrame(windowFiles[1], 1);
        // Binds the scroll panel to parts on the main window, with four items per page and
        // reaction on touch-up.
        this.scroll.setParts(windowFiles[0], "area_window_scroll_hit", "area_window_viewport", "area_window_buttonlist", "area_window_scroll_bar", "area_window_scroll_holder", "area_window_scroll_bar_hit");
        this.scroll.setup(4, ScrollPanel.TouchMode.TOUCH_UP);
        this.dialog.loadResources();
        this.dialog.reset();
        // The label height, entry 3 minus entry 1 of the button_str part position, becomes the
        // font size for the row labels.
        int[] partsPosition = NativeUImanager.getPartsPosition(windowFiles[1], "button_str");
        this.buttonHeight = partsPosition[3] - partsPosition[1];
        // Resetting here lets the menu be reopened with no row selected and the result pending at
        // -2. It also leaves sealCount non-null, which loadSealTable needs because it compares
        // sealCount with 0, so load must run before loadMazeData.
        this.selectedFloor = -1;
        this.result = -2;
        this.sealCount = 0;
    }

    public int update() {
        // Pushes the item count every frame so the panel follows openFloors once loadMazeData has
        // set it.
        this.scroll.onItemCountChanged(this.openFloors);
        this.dialog.update();
        if (this.dialog.isFinished()) {
            // Only a dialog result of 0 turns the selected index into the result, and either way
            // the dialog is reset for the next pick.
            if (this.dialog.getResult() == 0) {
                this.result = this.selectedFloor;
            }

            this.dialog.reset();
        }

        // A tap flagged by KeyInput cancels the menu with -1, and the flag is cleared so the tap
        // is not handled twice.
        if (KeyInput.isTapped()) {
            KeyInput.clearTapped();
            this.result = -1;
        }

        return this.result;
    }

    public void handleInput() {
        // While the dialog is shown it alone takes touches, and the list and close button react
        // only when it is hidden.
        if (this.dialog.isShown()) {
            this.dialog.processTouch();
        } else {
            this.showFloorDialog();
            this.checkCloseButton();
        }

    }

    public void loadMazeData(String mazeName) {
        // Both tables come from eternalmaze.zip under EternalMaze/ followed by the given maze
        // name.
        String path = "EternalMaze/" + mazeName + "/MapTable_maze.dat";
        this.loadMapTable("eternalmaze.zip", path);
        path = "EternalMaze/" + mazeName + "/Seal_maze.dat";
        this.loadSealTable("eternalmaze.zip", path);
    }
}
