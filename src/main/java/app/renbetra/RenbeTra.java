/*
 * Builds and runs a two-level pick list from encrypted entries in ark.zip. load() first reads a
 * seal list and a map table. It then groups the data file into pages of item lists, dropping
 * sealed entries, and finally removes empty pages. loadResources() sets up the layouts and scroll
 * panels; each frame, tick() routes touches to the lists, page buttons or confirmation dialog,
 * update() advances state and returns the outcome, and draw() renders it. Pages are reached by a
 * 1-based position into the sorted group map, and getEntry() turns a chosen number into its mapped
 * id and coordinates.
 */
package app.renbetra;

import android.util.Log;

import app.config.AesCipher;
import app.config.FrameTimer;
import app.config.ReportConfig;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.Native.NativeUnzip;

import app.ui.GlTextRenderer;
import app.ui2.DialogWidget;
import app.ui2.ScrollPanel;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.TreeMap;

public class RenbeTra {
    /**
     * Column order of a map-table line; DATA_MAX's ordinal, 4, is the field count a line must
     * have, and the first two constants select which part extractField returns.
     */
    private enum DataColumn {
        DATA_NUMBER,
        DATA_NAME,
        WARP_POINT_X,
        WARP_POINT_Y,
        DATA_MAX
    }

    private final int visibleRows = 4;
    /**
     * Font size for one-line labels, taken in loadResources() from the height of the button_str
     * part.
     */
    private int buttonHeight;
    /**
     * Font size for labels that split into two lines, taken from the height of the button_str1
     * part.
     */
    private int buttonHeightAlt;
    /**
     * Page header line to list of item keys; being a TreeMap, pages follow the headers' sorted
     * string order rather than file order.
     */
    private TreeMap groups = new TreeMap();
    /**
     * Item key to list of unsealed raw records (number,name...) shown in the entry list; kept in
     * insertion order.
     */
    private HashMap itemMap = new LinkedHashMap();
    /**
     * Seal ids read from Seal.dat; an entry whose mapped id is listed here is left out of the
     * lists.
     */
    private ArrayList sealList = new ArrayList();
    /**
     * Map-table number to mapped id, that is, first column to second column.
     */
    private HashMap idMap = new LinkedHashMap();
    /**
     * Two-element list [number, id] to [x, y]; list keys match by element equality, so a freshly
     * built list finds the stored entry.
     */
    private HashMap keyMap = new LinkedHashMap();
    private int arkIndex;
    /**
     * 1-based page position, wrapping between 1 and the number of groups.
     */
    private int currentPage;
    /**
     * Row chosen in the item list; -1 means none, and the entry list is only handled and drawn
     * while this is set.
     */
    private int selectedIndex;
    /**
     * Row chosen in the entry list of the selected item; -1 means none.
     */
    private int selectedSubIndex;
    private static final String[] windArkFiles = { "/ui/wind_ark.dat", "/ui/wind_ark_sub.dat" };
    private static final String[] partsFiles = { "/ui/parts01.dat", "/ui/parts_icon01.dat" };
    private static final String[] arrowAnimeFiles = { "/ui/arrow_anime1.dat", "/ui/arrow_anime2.dat" };
    private static final String[] partsSubFiles = { "/ui/parts01.dat", "/ui/parts02.dat", "/ui/parts_icon01.dat" };
    private static final String[] arkFiles    = { "Ark.dat", "Ark_Boss.dat" };
    private ScrollPanel mainScroll = new ScrollPanel();
    private ScrollPanel subScroll = new ScrollPanel();
    private DialogWidget uiPanel = new DialogWidget();
    /**
     * Outcome returned by update(): -2 while nothing is decided, -1 after CLOSE, otherwise the
     * chosen entry's number; it stays set until loadResources() resets it.
     */
    private int result = -2;

    private void loadMapTable(String zipPath, String entryPath) {
        byte[] mapBytes = NativeUnzip.getZipedFile(zipPath, entryPath);
        if (mapBytes.length != 0) {
            try {
                ByteArrayInputStream bais = new ByteArrayInputStream(mapBytes);
                BufferedReader reader = new BufferedReader(new InputStreamReader(bais, "UTF-8"));
                this.idMap.clear();
                this.keyMap.clear();
                AesCipher cipher = new AesCipher();

                String line;
                while ((line = reader.readLine()) != null) {
                    line = cipher.decrypt(line);
                    // Any line containing // anywhere is treated as a comment and skipped.
                    if (line.indexOf("//") == -1) {
                        String[] fields = line.split(",");
                        // Lines without exactly four fields are ignored; a repeated number
                        // overwrites its idMap value, while keyMap keeps one entry per distinct
                        // number-id pair.
                        if (fields.length == DataColumn.DATA_MAX.ordinal()) {
                            ArrayList valueList = new ArrayList();
                            ArrayList key = new ArrayList();
                            this.idMap.put(Integer.parseInt(fields[0]), Integer.parseInt(fields[1]));
                            key.add(Integer.parseInt(fields[0]));
                            key.add(Integer.parseInt(fields[1]));
                            valueList.add(Integer.parseInt(fields[2]));
                            valueList.add(Integer.parseInt(fields[3]));
                            this.keyMap.put(key, valueList);
                        }
                    }
                }

                bais.close();
                reader.close();
            } catch (Exception e) {
                if (ReportConfig.getReleaseMode() == 1) {
                    Log.e("TEST", "CreateMapTable_ERR:" + e);
                }
            }

        } else {
            if (ReportConfig.getReleaseMode() == 1) {
                Log.e("TEST", "CreateMapTable_ERR:ファイル読み込みに失敗" + zipPath + entryPath);
            }

        }
    }

    /**
     * Replaces sealList with the integers in Seal.dat, one per decrypted line; non-numeric lines
     * are skipped, and an empty read leaves the previous list in place.
     */
    private void loadSeal(String zipPath, String entryPath) {
        byte[] data = NativeUnzip.getZipedFile(zipPath, entryPath);
        if (data.length == 0) {
            if (ReportConfig.getReleaseMode() == 1) {
                Log.e("TEST", "CreateSael_ERR:ファイル読み込みに失敗" + zipPath + " " + entryPath);
            }

        } else {
            try {
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                BufferedReader reader = new BufferedReader(new InputStreamReader(bais, "UTF-8"));
                this.sealList.clear();
                AesCipher cipher = new AesCipher();

                String line;
                while ((line = reader.readLine()) != null) {
                    line = cipher.decrypt(line);
                    if (line.indexOf("//") == -1) {
                        try {
                            this.sealList.add(Integer.parseInt(line));
                        } catch (NumberFormatException ignored) {
                        }
                    }
                }

                bais.close();
                reader.close();
            } catch (Exception e) {
            }

        }
    }

    /**
     * Draws the rows of one scroll panel inside its clipped view, using the sub layout as each
     * row's button background. With splitString the rows are raw records and only their name part
     * is shown; otherwise each string is shown as it is.
     */
    private void drawList(ScrollPanel panel, ArrayList entries, int selected, boolean splitString) {
        int[] clipRect = panel.getViewBounds();
        int itemHeight = panel.getItemSize();
        int totalItems = entries.size();
        int scrollPos = panel.getScrollOffset();
        int startIndex = panel.getScrollIndex();
        // One row more than the four visible ones, so a row scrolled partly into view is drawn as
        // well.
        int endIndex = Math.min(startIndex + 5, totalItems);
        GlTextRenderer.setupViewportRect(clipRect);
        NativeUImanager.gotoFrame(windArkFiles[1], 1);
        int prevFontSize = 0;

        for (int i = startIndex; i < endIndex; ++i) {
            // Row top is its layout offset minus the scroll offset, then scaled; for example
            // itemHeight 40, offset 60 and row 2 give 20 before scaling.
            NativeUImanager.setPosition(windArkFiles[1], 0, (int) ((i * itemHeight - scrollPos) * GlTextRenderer.getScreenInfo().getScaleY()));
            NativeUImanager.drawSsaOne(windArkFiles[1]);
            // Rows other than the selected one get a different text color, which is restored after
            // each row.
            if (selected != i) {
                GlTextRenderer.setTextColor(-7829368);
            }

            String[] parts;
            if (splitString) {
                String name = extractField((String) entries.get(i), DataColumn.DATA_NAME);
                parts = ISFramework.splitStrings(name);
            } else {
                parts = ISFramework.splitStrings((String) entries.get(i));
            }

            // A label that splits into two parts is drawn on two centered lines with the alternate
            // font size; prevFontSize avoids setting the same size twice in a row.
            if (parts.length == 2) {
                if (prevFontSize != this.buttonHeightAlt) {
                    GlTextRenderer.setFontSize(this.buttonHeightAlt);
                    prevFontSize = this.buttonHeightAlt;
                }

                int[] p1 = NativeUImanager.getPartsPosition(windArkFiles[1], "button_center1");
                GlTextRenderer.drawTextCentered(parts[0], p1[0], p1[1]);
                int[] p2 = NativeUImanager.getPartsPosition(windArkFiles[1], "button_center2");
                GlTextRenderer.drawTextCentered(parts[1], p2[0], p2[1]);
            } else {
                if (prevFontSize != this.buttonHeight) {
                    GlTextRenderer.setFontSize(this.buttonHeight);
                    prevFontSize = this.buttonHeight;
                }

                int[] p = NativeUImanager.getPartsPosition(windArkFiles[1], "button_center");
                GlTextRenderer.drawTextCentered(parts[0], p[0], p[1]);
            }

            GlTextRenderer.setTextColor(-1);
        }

        // Restores font size, layout position and text color so later drawing starts from the
        // defaults.
        GlTextRenderer.setFontSize(this.buttonHeight);
        NativeUImanager.setPosition(windArkFiles[1], 0, 0);
        GlTextRenderer.refreshLayout();
        GlTextRenderer.setTextColor(-1);
    }

    /**
     * Splits a record on commas: DATA_NUMBER gives the first field, and any other column rejoins
     * every later field, so names may contain commas. Example: 12,Foo,Bar gives 12 or Foo,Bar. The
     * WARP_POINT columns also return this rejoined text.
     */
    private String extractField(String record, DataColumn field) {
        String[] fields = record.split(",");
        int count = fields.length;
        if (field == DataColumn.DATA_NUMBER) {
            return fields[0];
        } else {
            String name = "";

            for (int i = 1; i < count; ++i) {
                if (i >= 2) {
                    name = name + ",";
                }

                name = name + fields[i];
            }

            return name;
        }
    }

    /**
     * Returns the key at a 1-based position in the sorted group map by stepping an iterator; 0
     * gives an empty string, and a position past the end throws NoSuchElementException.
     */
    private String keyAt(int index) {
        Iterator itr = this.groups.keySet().iterator();
        String key = "";

        for (int i = 0; i < index; ++i) {
            key = (String) itr.next();
        }

        return key;
    }

    /**
     * Same walk as keyAt over the values, so position n gives the item-key list of page n; 0 gives
     * null.
     */
    private ArrayList valuesAt(int index) {
        Iterator itr = this.groups.values().iterator();
        ArrayList value = null;

        for (int i = 0; i < index; ++i) {
            value = (ArrayList) itr.next();
        }

        return value;
    }

    /**
     * Decides whether a record is hidden. Its number is mapped through idMap, and the record
     * counts as sealed when the mapped id is in sealList, or when the id is 0 or below and
     * sealList has any element. With an empty sealList nothing is sealed. Example: with sealList
     * [5] and idMap 12 to 5, record 12,Town is sealed, and 13,Port (unmapped, so 0) is sealed too.
     */
    private boolean isSealed(String record) {
        String key = extractField(record, DataColumn.DATA_NAME);
        if (key == null) {
            if (ReportConfig.getReleaseMode() == 1) {
                Log.e("TEST", "isSeal:Keyの取得に失敗しました" + key);
            }

            return true;
        } else {
            int mapped = 0;

            try {
                int number = Integer.parseInt(extractField(record, DataColumn.DATA_NUMBER));
                // A number missing from idMap gives null, which is treated as mapped id 0.
                Integer id = (Integer) this.idMap.get(number);
                mapped = id != null ? id : 0;
            } catch (NumberFormatException e) {
                if (ReportConfig.getReleaseMode() == 1) {
                    Log.e("TEST", "isSeal:対応データの取得に失敗" + record + e);
                }
            }

            int count = this.sealList.size();

            for (int i = 0; i < count; ++i) {
                if ((Integer) this.sealList.get(i) == mapped || mapped <= 0) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Drops pages whose item list ended up empty, for example when every entry under them was
     * sealed. Keys are gathered first and removed afterwards, because removing from the TreeMap
     * during the for-each over its key set would throw ConcurrentModificationException.
     */
    private void removeEmptyGroups() {
        ArrayList toRemove = new ArrayList();

        for (String key : (Set<String>) this.groups.keySet()) {
            if (((ArrayList) this.groups.get(key)).isEmpty()) {
                toRemove.add(key);
            }
        }

        Iterator itr = toRemove.iterator();

        while (itr.hasNext()) {
            this.groups.remove(itr.next());
        }

    }

    /**
     * Handles the page arrows and CLOSE from the main layout's touch list, which holds name and
     * state strings in pairs; hence the step of 2. Only DOWN events act, and the first matching
     * one ends the scan.
     */
    private void handleInput() {
        int touchCount = NativeUImanager.updateTouchParts(windArkFiles[0]);

        for (int i = 0; i < touchCount; i += 2) {
            String name = NativeUImanager.touchNames[i];
            String state = NativeUImanager.touchNames[i + 1];
            if (state.equals("DOWN")) {
                if (name.equals("leftbutton_hit")) {
                    ISFramework.moveToPart(i);
                    // Wraps below 1 to the last page; with 3 groups, page 1 goes to 3.
                    --this.currentPage;
                    if (this.currentPage <= 0) {
                        this.currentPage = this.groups.size();
                    }

                    // Changing page clears both selections, zeroes both scroll counts and resets
                    // the dialog, since the old rows do not belong to the new page.
                    this.selectedIndex = -1;
                    this.selectedSubIndex = -1;
                    this.mainScroll.onItemCountChanged(0);
                    this.subScroll.onItemCountChanged(0);
                    this.uiPanel.reset();
                    return;
                }

                if (name.equals("rightbutton_hit")) {
                    ISFramework.moveToPart(i);
                    ++this.currentPage;
                    // Wraps past the last page back to 1.
                    if (this.currentPage > this.groups.size()) {
                        this.currentPage = 1;
                    }

                    this.selectedIndex = -1;
                    this.selectedSubIndex = -1;
                    this.mainScroll.onItemCountChanged(0);
                    this.subScroll.onItemCountChanged(0);
                    this.uiPanel.reset();
                    return;
                }

                if (name.equals("close_button_hit")) {
                    ISFramework.moveToPart(i);
                    // update() returns this -1 to report that the list was closed.
                    this.result = -1;
                    return;
                }
            }
        }

    }

    /**
     * Feeds touches to the item list and, when an item is selected, to its entry list. Returns
     * true when either selection changed, so tick() skips the buttons that frame. Selecting a new
     * item clears the entry choice. Choosing an entry opens a two-button dialog whose text formats
     * the item key and the entry's name into the wind_ark_dialog_message string.
     */
    private boolean handleDialog() {
        this.mainScroll.handleTouchFull(this.valuesAt(this.currentPage).size());
        if (this.mainScroll.isChanged()) {
            this.selectedIndex = this.mainScroll.getSelectedIndex();
            this.selectedSubIndex = -1;
            this.subScroll.onItemCountChanged(0);
            return true;
        } else {
            if (this.selectedIndex != -1) {
                // The entry list's size comes from itemMap under the item key at selectedIndex on
                // the current page.
                this.subScroll.handleTouchFull(((ArrayList) this.itemMap.get(this.valuesAt(this.currentPage).get(this.selectedIndex))).size());
            }

            if (this.subScroll.isChanged()) {
                this.selectedSubIndex = this.subScroll.getSelectedIndex();
                String arkName = (String) this.valuesAt(this.currentPage).get(this.selectedIndex);
                String entry = (String) ((ArrayList) this.itemMap.get(this.valuesAt(this.currentPage).get(this.selectedIndex))).get(this.selectedSubIndex);
                String entryName = extractField(entry, DataColumn.DATA_NAME);
                String dialogText = ISFramework.getString("wind_ark_dialog_message");
                String[] lines = ISFramework.splitStrings(String.format(dialogText, arkName, entryName));
                this.uiPanel.setupInputDialog(lines, ISFramework.getString("yes"), ISFramework.getString("no"));
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Empties every loaded table, so load() has to run again before the lists can be shown.
     */
    public void clearData() {
        if (this.groups != null) {
            this.groups.clear();
        }

        if (this.itemMap != null) {
            this.itemMap.clear();
        }

        if (this.sealList != null) {
            this.sealList.clear();
        }

        if (this.idMap != null) {
            this.idMap.clear();
        }

        if (this.keyMap != null) {
            this.keyMap.clear();
        }

    }

    /**
     * Releases both wind_ark layouts loaded by loadResources().
     */
    public void deleteFiles() {
        NativeUImanager.deleteSsaFile(windArkFiles[0]);
        NativeUImanager.deleteSsaFile(windArkFiles[1]);
    }

    /**
     * Renders one frame in this order: the window, the item list, the entry list only when an item
     * is selected, the two arrows, the dialog, then the page title from keyAt and the CLOSE label.
     * Item keys are plain strings, so the first list passes false; entries are raw records, so the
     * second passes true to show only their names.
     */
    public void draw() {
        NativeUImanager.drawSsaOne(windArkFiles[0]);
        this.drawList(this.mainScroll, this.valuesAt(this.currentPage), this.selectedIndex, false);
        if (this.selectedIndex != -1) {
            this.drawList(this.subScroll, (ArrayList) this.itemMap.get(this.valuesAt(this.currentPage).get(this.selectedIndex)), this.selectedSubIndex, true);
        }

        NativeUImanager.drawSsaOne(arrowAnimeFiles[0]);
        NativeUImanager.drawSsaOne(arrowAnimeFiles[1]);
        this.uiPanel.draw();
        GlTextRenderer.drawTextCenteredAtPart(this.keyAt(this.currentPage), windArkFiles[0], "ep_window_center");
        GlTextRenderer.drawTextAtPart("CLOSE", windArkFiles[0], "close_str");
    }

    /**
     * Looks up the mapped id for a number in idMap, then its [x, y] in keyMap under the pair
     * [number, id], and returns [id, x, y]. The number has to be one loaded from the map table,
     * since keyMap only holds pairs read from it.
     */
    public ArrayList getEntry(int worldIndex, int index) {
        ArrayList selected = new ArrayList();
        Integer areaIndex = (Integer) this.idMap.get(worldIndex);
        ArrayList key = new ArrayList();
        key.add(worldIndex);
        key.add(areaIndex);
        ArrayList data = (ArrayList) this.keyMap.get(key);
        selected.add(areaIndex);
        selected.add(data.get(0));
        selected.add(data.get(1));
        return selected;
    }

    /**
     * Loads the window, row and two arrow layouts from the report directory. Places the arrows on
     * the left and right button centers scaled to the screen. Binds both scroll panels to their
     * window parts with four visible rows. Must run before tick(), update() or draw().
     */
    public void loadResources() {
        String path = ReportConfig.reportDir;
        NativeUImanager.loadSsaFileB(path, windArkFiles[0], partsFiles[0], 1.0F);
        NativeUImanager.AddBmpFile(path, windArkFiles[0], partsFiles[1]);
        NativeUImanager.loadSsaFileB(path, windArkFiles[1], partsFiles[0], 1.0F);
        NativeUImanager.AddBmpFile(path, windArkFiles[1], partsFiles[1]);
        NativeUImanager.gotoFrame(windArkFiles[0], 1);
        NativeUImanager.gotoFrame(windArkFiles[1], 1);
        NativeUImanager.loadSsaFileB(path, arrowAnimeFiles[0], partsSubFiles[0], 2.0F);
        NativeUImanager.AddBmpFile(path, arrowAnimeFiles[0], partsSubFiles[2]);
        NativeUImanager.loadSsaFileB(path, arrowAnimeFiles[1], partsSubFiles[0], 2.0F);
        NativeUImanager.AddBmpFile(path, arrowAnimeFiles[1], partsSubFiles[2]);
        int[] p = NativeUImanager.getPartsPosition(windArkFiles[0], "leftbutton_center");
        NativeUImanager.setPosition(arrowAnimeFiles[0], (int) ((float) p[0] * GlTextRenderer.getScreenInfo().getScaleX()), (int) ((float) p[1] * GlTextRenderer.getScreenInfo().getScaleY()));
        p = NativeUImanager.getPartsPosition(windArkFiles[0], "rightbutton_center");
        NativeUImanager.setPosition(arrowAnimeFiles[1], (int) ((float) p[0] * GlTextRenderer.getScreenInfo().getScaleX()), (int) ((float) p[1] * GlTextRenderer.getScreenInfo().getScaleY()));
        this.mainScroll.setParts(windArkFiles[0], "country_window_scroll_hit",
                "country_window_viewport", "country_window_buttonlist",
                "country_window_scroll_bar", "country_window_scroll_holder",
                "country_window_scroll_bar_hit");
        this.mainScroll.setup(4, ScrollPanel.TouchMode.TOUCH_UP);
        this.subScroll.setParts(windArkFiles[0], "area_window_scroll_hit",
                "area_window_viewport", "area_window_buttonlist",
                "area_window_scroll_bar", "area_window_scroll_holder",
                "area_window_scroll_bar_hit");
        this.subScroll.setup(4, ScrollPanel.TouchMode.TOUCH_UP);
        p = NativeUImanager.getPartsPosition(windArkFiles[1], "button_str");
        // Font size is the part's height, the fourth minus the second value of its position array.
        this.buttonHeight = p[3] - p[1];
        p = NativeUImanager.getPartsPosition(windArkFiles[1], "button_str1");
        this.buttonHeightAlt = p[3] - p[1];
        // Page 1, because keyAt and valuesAt count from 1; selection and result go back to their
        // "none" values.
        this.currentPage = 1;
        this.selectedIndex = -1;
        this.result = -2;
        this.uiPanel.reset();
        this.uiPanel.loadResources();
    }

    /**
     * Decrypts the data file, drops comment lines, and groups the rest into pages and item lists.
     * A line without a comma is a header: while the key stack is empty it opens a page, and each
     * header also pushes an item key, using the second @-separated part when present. A run of
     * entries is stored under the newest key, and the headers that follow pop one key per
     * non-empty header. Returns false only when the file is empty or UTF-8 is unavailable.
     */
    public boolean readData(String zipPath, String entryPath) {
        byte[] data = NativeUnzip.getZipedFile(zipPath, entryPath);
        if (data.length == 0) {
            if (ReportConfig.getReleaseMode() == 1) {
                Log.e("TEST", "RenbeTra_ReadData_ERR:ファイル読み込みに失敗" + zipPath + entryPath);
            }

            return false;
        } else {
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            BufferedReader reader = null;

            try {
                reader = new BufferedReader(new InputStreamReader(bais, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                if (ReportConfig.getReleaseMode() == 1) {
                    Log.e("TEST", "ERR:ReadData:0 " + e);
                }

                return false;
            }

            String line = null;
            String groupName = "";
            ArrayList groupKeys = new ArrayList();
            ArrayList lines = new ArrayList();
            ArrayList filteredLines = new ArrayList();
            AesCipher cipher = new AesCipher();

            try {
                while ((line = reader.readLine()) != null) {
                    // Tabs and newlines are removed from each decrypted line before it is
                    // classified.
                    line = cipher.decrypt(line).replaceAll("\t", "").replaceAll("\n", "");
                    if (line.indexOf("//") == -1) {
                        lines.add(line);
                    }
                }

                reader.close();
                bais.close();
            } catch (Exception e) {
                if (ReportConfig.getReleaseMode() == 1) {
                    Log.e("TEST", "ReadData_ERR:1 " + e);
                }

            }

            try {
                int lineCount = lines.size();

                // Lines without a comma are headers; runs of comma-separated lines are entries under the latest header.
                for (int i = 0; i < lineCount; ++i) {
                    line = (String) lines.get(i);
                    if (line.indexOf(",") != -1) {
                        // Consumes the whole run of entries, keeping only those isSealed()
                        // rejects, so sealList and idMap must already be loaded.
                        while (i < lineCount) {
                            String currentLine = (String) lines.get(i);
                            if (currentLine.indexOf(",") != -1) {
                                if (!this.isSealed(currentLine)) {
                                    filteredLines.add(currentLine);
                                }

                                ++i;
                            } else {
                                // Only a run with at least one unsealed entry is stored. The item
                                // key joins the current page, and itemMap gets a copy because
                                // filteredLines is cleared and reused.
                                if (filteredLines.size() > 0) {
                                    String groupKey = (String) groupKeys.get(groupKeys.size() - 1);
                                    ((ArrayList) this.groups.get(groupName)).add(groupKey);
                                    this.itemMap.put(groupKey, (ArrayList) filteredLines.clone());
                                }

                                // Pops one key per non-empty header in the coming header run.
                                // Example: East, Town, 1,A, West, Port, 3,C stores Town under page
                                // East; then West and Port pop both keys, so West opens a new
                                // page.
                                for (int j = i; j < lineCount && ((String) lines.get(j)).indexOf(",") == -1; ++j) {
                                    if (((String) lines.get(j)).length() > 0) {
                                        groupKeys.remove(groupKeys.size() - 1);
                                    }
                                }

                                // Steps back so the outer loop's increment lands on the header
                                // line and handles it as a header.
                                --i;
                                filteredLines.clear();
                                break;
                            }
                        }
                    } else if (line.length() > 0) {
                        // With an empty key stack this header opens a new page, keyed by the full
                        // line before any @ split.
                        if (groupKeys.size() == 0) {
                            this.groups.put(line, new ArrayList());
                            groupName = line;
                        }

                        String[] splits = line.split("@");
                        if (splits.length >= 2) {
                            line = splits[1];
                        }

                        groupKeys.add(line);
                    }
                }

                // The final run has no header after it, so it is stored here; no copy is needed
                // since the list is not reused.
                if (filteredLines.size() > 0) {
                    String lastKey = (String) groupKeys.get(groupKeys.size() - 1);
                    ((ArrayList) this.groups.get(groupName)).add(lastKey);
                    this.itemMap.put(lastKey, filteredLines);
                }
            } catch (Exception e) {
                if (ReportConfig.getReleaseMode() == 1) {
                    Log.e("TEST", "ReadData:ERR " + e);
                }

            }

            return true;
        }
    }

    /**
     * Advances one frame: refreshes both scroll panels with the current item and entry counts,
     * steps the arrow animations by the frame delta, and updates the dialog. When the dialog
     * finishes with result 0, the selected entry's number becomes result; the dialog is reset
     * either way.
     */
    public int update() {
        this.mainScroll.onItemCountChanged(this.valuesAt(this.currentPage).size());
        if (this.selectedIndex != -1) {
            this.subScroll.onItemCountChanged(((ArrayList) this.itemMap.get(this.valuesAt(this.currentPage).get(this.selectedIndex))).size());
        }

        NativeUImanager.addAnimTime(arrowAnimeFiles[0], (int) FrameTimer.getFrameDelta());
        NativeUImanager.addAnimTime(arrowAnimeFiles[1], (int) FrameTimer.getFrameDelta());
        this.uiPanel.update();
        if (this.uiPanel.isFinished()) {
            if (this.uiPanel.getResult() == 0) {
                String selected = (String) ((ArrayList) this.itemMap.get(this.valuesAt(this.currentPage).get(this.selectedIndex))).get(this.selectedSubIndex);
                this.result = Integer.valueOf(this.extractField(selected, DataColumn.DATA_NUMBER));
            }

            this.uiPanel.reset();
        }

        return this.result;
    }

    /**
     * Routes this frame's touches. While the dialog is shown, only the dialog gets them. Otherwise
     * the lists go first, and the page and close buttons are checked only when no list selection
     * changed.
     */
    public void tick() {
        if (!this.uiPanel.isShown()) {
            if (this.handleDialog()) {
                return;
            }

            this.handleInput();
        } else {
            this.uiPanel.processTouch();
        }

    }

    /**
     * Loads one data set from ark.zip: worldIndex picks Ark.dat or Ark_Boss.dat, and zipName picks
     * the folder. The seal list and map table are read before readData() because its isSealed()
     * calls use them, and empty pages are removed last. A worldIndex other than 0 or 1 throws
     * ArrayIndexOutOfBoundsException.
     */
    public void load(String zipName, int worldIndex) {
        this.arkIndex = worldIndex;
        String arkName = arkFiles[worldIndex];
        this.loadSeal("ark.zip", "ark/" + zipName + "/Seal.dat");
        this.loadMapTable("ark.zip", "ark/" + zipName + "/MapTable_" + arkName);
        this.readData("ark.zip", "ark/" + zipName + "/" + arkName);
        this.removeEmptyGroups();
    }
}
