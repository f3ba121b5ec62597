/*
 * Lets the player narrow island objects down by type. The singleton's constructor reads, once, a
 * zipped Shift-JIS text that lists the types and maps object ids to them; the "all" key is always
 * first in the list. load() must run before draw(), handleInput() or isFinished(), because it
 * builds the position tables and the scroll panel. Tapping the row that is already highlighted
 * opens a yes/no dialog, and a result of 0 commits that type and finishes the menu. The back
 * button finishes it without changing the type.
 */
package app.island;

import android.util.SparseArray;

import app.config.ReportConfig;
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
import java.util.List;
import java.util.Vector;

public class LandTypeMenu {
    private static final String[] dataPaths = new String[]{
        "/ui/parts01.dat",
        "/ui/parts_icon01.dat"
    };

    private static LandTypeMenu instance = new LandTypeMenu();

    /**
     * Holds the rectangle of each "PC<n>_str" part, one row per visible slot. Drawing uses only
     * row 0 and steps down by the line height; its height also sets the font size.
     */
    private int[][] itemPositions;
    private boolean finished;
    /**
     * The highlighted row. It can differ from selectedType until the choice is confirmed, and it
     * is kept between openings.
     */
    private int selectedIndex;
    private int[][] numberPositions;
    private ScrollPanel scrollPanel;
    /**
     * The committed type key. Filtering and the label read this field, not selectedIndex.
     */
    private String selectedType;
    private List types;
    /**
     * Maps an object id to its type key; ids missing from the file map to nothing.
     */
    private SparseArray typeByObjId;
    private DialogWidget viewController;

    private LandTypeMenu() {
        this.typeByObjId = new SparseArray();
        this.types = new ArrayList();
        this.types.add("group_category_all");
        // The default "all" makes filterByType return its input unchanged.
        this.selectedType = "group_category_all";
        this.viewController = new DialogWidget();
        this.selectedIndex = 0;
        // loadTypes appends after index 0, so "all" stays the first row.
        this.loadTypes();
    }

    private void drawList() {
        int[] pos = NativeUImanager.getPartsPositionCached("/ui/target_command.dat", "friend_str");
        GlTextRenderer.drawText(ISFramework.getString("island_obj_narrow_down"), pos[0], pos[1]);

        int[] bgBounds = this.scrollPanel.getPartBounds();
        int[] viewportBounds = this.scrollPanel.getViewBounds();
        int scrollOffset = this.scrollPanel.getScrollOffset();
        int lineHeight = this.scrollPanel.getItemSize();
        int count = this.types.size();
        int startIdx = this.scrollPanel.getScrollIndex();
        // Covers six visible rows plus one partly scrolled row, and is then raised to at least 6
        // so the number column fills every slot. With 3 types at offset 0: min(7,3)=3, then
        // max(6,3)=6, so numbers 1 to 6 are drawn but only 3 names.
        int endIdx = Math.min(startIdx + 6 + 1, count);
        endIdx = Math.max(6, endIdx);

        GlTextRenderer.setupViewportRect(viewportBounds);
        GlTextRenderer.setTextColor(-1);
        for (int i = startIdx; i < endIdx; ++i) {
            // Positions are made relative to the panel bounds because drawing is clipped to the
            // viewport. Each row is shifted down by lineHeight*i and up by the scroll offset.
            GlTextRenderer.drawTextRightAligned(String.valueOf(i + 1),
                                                this.numberPositions[0][2] - bgBounds[0],
                                                (this.numberPositions[0][1] - bgBounds[1] + lineHeight * i) - scrollOffset);
        }

        // The extra i < count bound is needed because endIdx can exceed the list size.
        for (int i = startIdx; i < endIdx && i < count; ++i) {
            if (this.selectedIndex == i) {
                GlTextRenderer.setTextColor(-16711681);
            } else {
                GlTextRenderer.setTextColor(-6515564);
            }
            GlTextRenderer.drawText(ISFramework.getString((String) this.types.get(i)),
                                   this.itemPositions[0][0] - bgBounds[0],
                                   (this.itemPositions[0][1] - bgBounds[1] + lineHeight * i) - scrollOffset);
        }

        GlTextRenderer.refreshLayout();
    }

    public static LandTypeMenu getInstance() {
        return instance;
    }

    // Lines containing ":" start a new type; the following non-empty lines are object ids of that type.
    private void loadTypes() {
        try {
            // An empty file leaves only the "all" entry.
            byte[] zipData = NativeUnzip.getZipedFile("land/land_obj_type.zip", "land_obj_type.dat");
            if (zipData.length == 0) {
                return;
            }

            ByteArrayInputStream byteIn = new ByteArrayInputStream(zipData);
            BufferedReader reader = new BufferedReader(new InputStreamReader(byteIn, "sjis"));
            String line;
            String typeName = "TYPE_NONE";
            while ((line = reader.readLine()) != null) {
                // The text before the first colon becomes the current type. For example, "garden:"
                // followed by "120" maps id 120 to "garden". Ids that come before any type line
                // get "TYPE_NONE", which is not in the list and so can never be selected.
                if (line.indexOf(":") != -1) {
                    typeName = line.split(":")[0];
                    types.add(typeName);
                } else if (line.length() > 0) {
                    // A non-numeric line throws here and ends loading in the empty catch, keeping
                    // the entries read so far. A repeated id replaces the earlier mapping.
                    int objId = Integer.valueOf(line).intValue();
                    typeByObjId.append(objId, typeName);
                }
            }
            reader.close();
            byteIn.close();
        } catch (Exception e) {
        }
    }

    private void selectType(int index) {
        this.selectedType = (String)this.types.get(index);
    }

    public void unload() {
        NativeUImanager.deleteSsaFile("/ui/target_command.dat");
    }

    public void draw() {
        NativeUImanager.drawSsaOne("/ui/target_command.dat");
        // The font size is the bottom minus the top of the first item part.
        GlTextRenderer.setFontSize(this.itemPositions[0][3] - this.itemPositions[0][1]);
        GlTextRenderer.setTextColor(-1);
        int[] pos = NativeUImanager.getPartsPositionCached("/ui/target_command.dat", "left_button_center0");
        GlTextRenderer.drawTextCentered(ISFramework.getString("back"), pos[0], pos[1]);

        drawList();
        this.viewController.draw();
    }

    public void load() {
        // Six rows, matching the six visible items given to the scroll panel below.
        this.itemPositions = new int[6][4];
        this.numberPositions = new int[6][4];
        NativeUImanager.loadSsaFile(ReportConfig.reportDir, "/ui/target_command.dat", LandTypeMenu.dataPaths[0], 0.0F);
        NativeUImanager.AddBmpFile(ReportConfig.reportDir, "/ui/target_command.dat", LandTypeMenu.dataPaths[1]);

        for (int slot = 0; slot < 6; ++slot) {
            int[] pos = NativeUImanager.getPartsPosition("/ui/target_command.dat", "PC" + (slot + 1) + "_str");
            this.itemPositions[slot][0] = pos[0];
            this.itemPositions[slot][1] = pos[1];
            this.itemPositions[slot][2] = pos[2];
            this.itemPositions[slot][3] = pos[3];
            pos = NativeUImanager.getPartsPosition("/ui/target_command.dat", "no_str" + (slot + 1));
            this.numberPositions[slot][0] = pos[0];
            this.numberPositions[slot][1] = pos[1];
            this.numberPositions[slot][2] = pos[2];
            this.numberPositions[slot][3] = pos[3];
        }

        NativeUImanager.gotoFrame("/ui/target_command.dat", 0);

        this.scrollPanel = new ScrollPanel();
        this.scrollPanel.setParts("/ui/target_command.dat", "scroll_hit", "viewport", "singlesize", "scroll_ber", "scroll_holder", "bar_hit");
        this.scrollPanel.setup(6, ScrollPanel.TouchMode.TOUCH_UP);
        // The type list is already complete here, since it was loaded in the constructor.
        this.scrollPanel.onItemCountChanged(this.types.size());
        // Restores the previous highlight and scrolls to it when the menu is reopened.
        this.scrollPanel.setInitialSelection(this.selectedIndex);
        this.scrollPanel.scrollToSelected();

        // Cleared so that each opening waits for a new choice or a press of back.
        this.finished = false;
    }

    public boolean isFinished() {
        // Also serves as the per-frame update, refreshing the panel's item count and the dialog
        // state, so it is meant to be polled every frame.
        this.scrollPanel.onItemCountChanged(this.types.size());
        this.viewController.update();
        return this.finished;
    }

    public Vector filterByType(Vector items) {
        if (this.selectedType.equals("group_category_all")) {
            // Returns the same Vector object, not a copy.
            return items;
        } else {
            Vector filteredItems = new Vector();
            for (IslandItem item : (Vector<IslandItem>) items) {
                // Items whose id has no type never match a specific type.
                String objectTypeName = (String)this.typeByObjId.get(item.getItemId());
                if (objectTypeName != null && this.selectedType.equals(objectTypeName)) {
                    filteredItems.add(item);
                }
            }
            return filteredItems;
        }
    }

    public String getTypeLabel() {
        int selectedIndex = this.types.indexOf(this.selectedType);
        // The number shown is the one-based list position, so the entry at index 2 shows 3; index
        // 0 shows the "all" text.
        return selectedIndex == 0 ? ISFramework.getString("all_setting") : String.format(ISFramework.getString("narrow_down_type"), selectedIndex + 1);
    }

    public void handleInput() {
        // While the dialog is up, it takes all input and the list does not react.
        if (this.viewController.isShown()) {
            this.viewController.processTouch();
            if (this.viewController.isFinished()) {
                int result = this.viewController.getResult();
                // Only result 0 (the first, "yes" button) commits the choice; any other result
                // just closes the dialog.
                if (result == 0) {
                    this.selectType(this.selectedIndex);
                    this.finished = true;
                }
                this.viewController.reset();
            }

            return;
        }

        this.scrollPanel.handleTouchFull(this.types.size());
        if (this.scrollPanel.isChanged()) {
            int newIndex = this.scrollPanel.getSelectedIndex();
            // The first tap on a row highlights it, and a second tap on the same row asks for
            // confirmation.
            if (newIndex == this.selectedIndex) {
                String decisionText = String.format(ISFramework.getString("island_obj_type_decision"), new Object[]{ISFramework.getString((String)this.types.get(this.selectedIndex))});
                this.viewController.setupInputDialog(ISFramework.splitStrings(decisionText), ISFramework.getString("yes"), ISFramework.getString("no"));
            } else {
                this.selectedIndex = newIndex;
            }

            return;
        }

        int count = NativeUImanager.updateTouchParts("/ui/target_command.dat");
        // touchNames holds pairs of a part name and an event name, so the loop steps by 2 through
        // count entries.
        for (int i = 0; i < count; i += 2) {
            String partsName = NativeUImanager.touchNames[i];
            String type = NativeUImanager.touchNames[i + 1];
            if (type.equals("DOWN") && partsName.equals("left_button_hit0")) {
                ISFramework.moveToPart(i);
                this.finished = true;
                return;
            }
        }
    }
}
