/*
 * Runs the screen where the player picks a partner pet to combine with the currently selected pet,
 * which requires 100 island points and a level of at least 10. init loads the layout files, builds
 * the pet list with loadPets, reads part positions, computes the current pet's stats and may open
 * a blocking dialog (state 2) when a requirement fails. draw renders the dialog and, in state 0,
 * either the scroll list (layout mode 1) or the fixed six-slot list, plus status and point texts.
 * onTouch uses a two-tap pattern: the first tap on an entry selects it and recomputes stats, and a
 * second tap on the same selectable entry confirms the pair or shows a level warning (state 3).
 * update polls the dialog to leave state 2 or return from state 3 to 0, and release frees the
 * files init loaded.
 */
package app.pet;

import app.config.GameConfig;
import app.config.ReportConfig;
import app.island.CameraControl;
import app.island2.IslandDetailScreen;
import app.player.PlayerActor;
import app.skill.PetStatData;
import app.ui.ColorPolygon;
import app.ui.GlTextRenderer;
import app.ui2.DialogWidget;
import app.ui2.ScrollPanel;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import java.lang.reflect.Array;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PetUnionScene {
    /**
     * Screen phase: 0 is normal selection, 1 means a pair was confirmed, 2 is a blocking dialog
     * whose OK reopens the pet menu, and 3 is a level warning whose OK returns to 0.
     */
    private int state;
    /**
     * Player's island points, read in init and again on every update so the drawn number stays
     * current.
     */
    private int havePoint;
    /**
     * Cost shown on screen, set to 100 by computeStats whenever the index is in range.
     */
    private int needPoint;
    private DialogWidget dialog;
    /**
     * Entry whose stats are shown; -1 until init copies currentIndex into it.
     */
    private int selectedIndex;
    /**
     * List position of the pet already chosen in PetManager, or -1 if loadPets did not place it.
     */
    private int currentIndex;
    private String[] petNames;
    /**
     * Island index of each listed pet, with -1 marking an empty slot; isSelectable and the status
     * display rely on that marker.
     */
    private int[] petIds;
    private int[] petLevels;
    /**
     * Each position is four ints from getPartsPosition; index 0 and 1 are used as the draw point,
     * and 2 and 3 with them give width and height.
     */
    private int[][] namePositions;
    private int[][] levelPositions;
    /**
     * Touch rectangles of the six fixed slots, also used to place and size the highlight polygon.
     */
    private int[][] hitPositions;
    private int[][] statusPositions;
    private int[][] statusPointPositions;
    private int[] nameCenter;
    private int[][] pointPositions;
    private int[][] numPositions;
    private int[] titlePosition;
    private int level;
    private int love;
    private int stamina;
    private int str;
    private int intelligence;
    private int vit;
    private int agi;
    private int dex;
    private int crt;
    private String petName;
    /**
     * Scroll list, built only in layout mode 1; onTouch uses a null check on it to choose between
     * the scroll path and the fixed-slot path.
     */
    private ScrollPanel listView = null;
    /**
     * In layout mode 0 this is a translucent highlight drawn over the chosen slot; it stays null
     * in mode 1.
     */
    private ColorPolygon scrollPanel;
    private int timeout;
    private static final String[] partFiles = {"/ui/parts01.dat", "/ui/parts_icon01.dat"};
    /**
     * Order matches statusPointPositions: index 0 level, 1 love, 2 stamina, then STR, INT, VIT,
     * AGI, DEX and CRT at 3 to 8.
     */
    private static final String[] statusLabels = {ISFramework.getString("island_pet_Lv"), ISFramework.getString("island_pet_status_love"), ISFramework.getString("island_pet_status_stamina"), ISFramework.getString("island_pet_STR"), ISFramework.getString("island_pet_INT"), ISFramework.getString("island_pet_VIT"), ISFramework.getString("island_pet_AGI"), ISFramework.getString("island_pet_DEX"), ISFramework.getString("island_pet_CRT")};

    /**
     * Fills the displayed fields for the entry at selectedIndex by combining the pet's trained
     * stats with base stats scaled from native stat data.
     */
    private void computeStats() {
        // An out-of-range index such as the initial -1 leaves every field as it was.
        if (selectedIndex < 0 || selectedIndex >= petIds.length) {
            return;
        }
        int petId = petIds[selectedIndex];
        PetActor actor = PetManager.getInstance().getPet(petId);
        // A missing pet still gets the cost, but its stat fields keep the previous entry's values.
        if (actor == null) {
            needPoint = 100;
            return;
        }
        level = PetManager.getInstance().getPet(petId).getVit();
        petName = petNames[selectedIndex];
        love = PetManager.getInstance().getPet(petId).getAgility();
        stamina = PetManager.getInstance().getPet(petId).getSavedAgility();
        // Trained stat slots are read by index: 0 STR, 1 INT, 2 VIT, 3 AGI, 4 DEX, 5 CRT; note
        // that DEX and AGI come from slots 4 and 3.
        short trainedStr = actor.getTrainedStat(0);
        short trainedInt = actor.getTrainedStat(1);
        short trainedVit = actor.getTrainedStat(2);
        short trainedDex = actor.getTrainedStat(4);
        short trainedAgi = actor.getTrainedStat(3);
        short trainedCrt = actor.getTrainedStat(5);
        short petLevel = actor.getVit();
        short statId = actor.getPetId();
        short penalty = actor.getPenalty();
        // Base stats come from the native table for the pet's stat id, scaled by the pet's getVit
        // value and its penalty.
        PetStatData statData = NativeConnection.getPetStatData(statId);
        short baseStr = PetActor.calcScaledValue(statData.strength, petLevel, penalty);
        short baseInt = PetActor.calcScaledValue(statData.intelligence, petLevel, penalty);
        short baseVit = PetActor.calcScaledValue(statData.vitality, petLevel, penalty);
        short baseAgi = PetActor.calcScaledValue(statData.agility, petLevel, penalty);
        short baseDex = PetActor.calcScaledValue(statData.dexterity, petLevel, penalty);
        short baseCrt = PetActor.calcScaledValue(statData.luck, petLevel, penalty);
        // base value plus trained value, clamped at zero
        int sumStr = baseStr + trainedStr;
        // For example, a base of 30 with a trained value of -40 sums to -10 and is shown as 0,
        // while 30 with 12 is shown as 42.
        str = sumStr < 0 ? 0 : (int) (short) sumStr;
        int sumInt = baseInt + trainedInt;
        intelligence = sumInt < 0 ? 0 : (int) (short) sumInt;
        int sumVit = baseVit + trainedVit;
        vit = sumVit < 0 ? 0 : (int) (short) sumVit;
        int sumDex = baseDex + trainedDex;
        dex = sumDex < 0 ? 0 : (int) (short) sumDex;
        int sumAgi = baseAgi + trainedAgi;
        agi = sumAgi < 0 ? 0 : (int) (short) sumAgi;
        int sumCrt = baseCrt + trainedCrt;
        crt = sumCrt < 0 ? 0 : (int) (short) sumCrt;
        this.needPoint = 100;
    }

    /**
     * Draws the fixed six-slot list used in layout mode 0; it expects petIds and petNames to have
     * at least six entries.
     */
    private void drawNameList() {
        GlTextRenderer.setTextColor(-6515564);
        int[] pos = this.namePositions[0];
        // Font size equals the height of the first name part, so all six rows share one size.
        int size = pos[3] - pos[1];
        GlTextRenderer.setFontSize(size);
        for (int i = 0; i < 6; i++) {
            int id = this.petIds[i];
            if (id > 0) {
                // Names are drawn at the level positions, not at namePositions; an id of 0 or less
                // shows as dashes.
                String name = this.petNames[i];
                pos = this.levelPositions[i];
                GlTextRenderer.drawText(name, pos[0], pos[1]);
            } else {
                pos = this.levelPositions[i];
                GlTextRenderer.drawText("-------", pos[0], pos[1]);
            }
        }
        // The current pet's name is drawn a second time in another colour, over the normal entry.
        if (this.currentIndex != -1) {
            GlTextRenderer.setTextColor(-65536);
            String name2 = this.petNames[this.currentIndex];
            int[] levelPos = this.levelPositions[this.currentIndex];
            GlTextRenderer.drawText(name2, levelPos[0], levelPos[1]);
        }
    }

    /**
     * Draws the visible rows of the scroll list inside the list's viewport, at most seven rows
     * starting from the scroll index.
     */
    private void drawScrollList() {
        int yOffset;
        GlTextRenderer.setTextColor(-6515564);
        int[] pos = NativeUImanager.getPartsPosition("/ui/island/island_pet_union_scroll_parts.dat", "scroll_str");
        int textHeight = pos[3] - pos[1];
        GlTextRenderer.setFontSize(textHeight);
        // The list is updated before its offset and index are read, so the rows drawn this frame
        // match the current scroll state.
        this.listView.update();
        int[] viewBounds = this.listView.getViewBounds();
        int scrollOffset = this.listView.getScrollOffset();
        int itemSize = this.listView.getItemSize();
        int totalCount = this.petNames.length;
        int firstIndex = this.listView.getScrollIndex();
        // The cap of seven rows keeps the loop within the array when fewer pets remain; with 10
        // pets and first index 5, rows 5 to 9 are drawn.
        int lastIndex = Math.min(firstIndex + 7, totalCount);
        GlTextRenderer.setupViewportRect(viewBounds);
        int drawY = firstIndex;
        while (drawY < lastIndex) {
            // Colour priority is current pet first, then the selected entry, then the default, so
            // the current pet keeps its colour even when it is also selected.
            if (drawY == this.currentIndex) {
                GlTextRenderer.setTextColor(-65536);
            } else if (drawY == this.selectedIndex) {
                GlTextRenderer.setTextColor(-10246974);
            } else {
                GlTextRenderer.setTextColor(-1);
            }
            // Row offset in layout units; with itemSize 80, scrollOffset 100, row 2 and scale 2,
            // yOffset is (160 - 100) / 2 = 30.
            yOffset = (int) (((drawY * itemSize) - scrollOffset) / GlTextRenderer.getScreenInfo().getScale());
            NativeUImanager.setPosition("/ui/island/island_pet_union_scroll_parts.dat", 0, yOffset);
            NativeUImanager.drawSsaOne("/ui/island/island_pet_union_scroll_parts.dat");
            pos = NativeUImanager.getPartsPosition("/ui/island/island_pet_union_scroll_parts.dat", "scroll_str");
            GlTextRenderer.drawText(this.petNames[drawY], pos[0], pos[1]);
            drawY++;
        }
        GlTextRenderer.setTextColor(-1);
        // The parts file is moved back to the origin and the clip is refreshed so later drawing is
        // not shifted or clipped by the last row.
        NativeUImanager.setPosition("/ui/island/island_pet_union_scroll_parts.dat", 0, 0);
        GlTextRenderer.refreshLayout();
    }

    /**
     * Draws the nine labels, then either the selected pet's values or dashes for an empty slot;
     * selectedIndex must be a valid index into petIds.
     */
    private void drawStatus() {
        GlTextRenderer.setTextColor(-1);
        for (int i = 0; i < 9; i++) {
            String status = statusLabels[i];
            int[] pos = this.statusPositions[i];
            GlTextRenderer.drawText(status, pos[0], pos[1]);
        }
        // Values come from the fields computeStats last filled, so they match the selection only
        // after computeStats has run for it.
        if (this.petIds[this.selectedIndex] > 0) {
            String name = this.petName;
            int[] namePos = this.nameCenter;
            GlTextRenderer.drawTextCentered(name, namePos[0], namePos[1]);
            String levelText = "" + this.level;
            int[] levelPos = this.statusPointPositions[0];
            GlTextRenderer.drawText(levelText, levelPos[0], levelPos[1]);
            String loveText = "" + this.love;
            int[] lovePos = this.statusPointPositions[1];
            GlTextRenderer.drawText(loveText, lovePos[0], lovePos[1]);
            String stamText = "" + this.stamina;
            int[] stamPos = this.statusPointPositions[2];
            GlTextRenderer.drawText(stamText, stamPos[0], stamPos[1]);
            String strText = "" + this.str;
            int[] strPos = this.statusPointPositions[3];
            GlTextRenderer.drawText(strText, strPos[0], strPos[1]);
            String intText = "" + this.intelligence;
            int[] intPos = this.statusPointPositions[4];
            GlTextRenderer.drawText(intText, intPos[0], intPos[1]);
            String vitText = "" + this.vit;
            int[] vitPos = this.statusPointPositions[5];
            GlTextRenderer.drawText(vitText, vitPos[0], vitPos[1]);
            String agiText = "" + this.agi;
            int[] agiPos = this.statusPointPositions[6];
            GlTextRenderer.drawText(agiText, agiPos[0], agiPos[1]);
            String dexText = "" + this.dex;
            int[] dexPos = this.statusPointPositions[7];
            GlTextRenderer.drawText(dexText, dexPos[0], dexPos[1]);
            String crtText = "" + this.crt;
            int[] crtPos = this.statusPointPositions[8];
            GlTextRenderer.drawText(crtText, crtPos[0], crtPos[1]);
            return;
        }
        // An empty slot (id -1) gets dashes in the name spot and every value spot.
        int[] namePos = this.nameCenter;
        GlTextRenderer.drawTextCentered("-------", namePos[0], namePos[1]);
        int[] levelPos = this.statusPointPositions[0];
        GlTextRenderer.drawText("-------", levelPos[0], levelPos[1]);
        int[] lovePos = this.statusPointPositions[1];
        GlTextRenderer.drawText("-------", lovePos[0], lovePos[1]);
        int[] stamPos = this.statusPointPositions[2];
        GlTextRenderer.drawText("-------", stamPos[0], stamPos[1]);
        int[] strPos = this.statusPointPositions[3];
        GlTextRenderer.drawText("-------", strPos[0], strPos[1]);
        int[] intPos = this.statusPointPositions[4];
        GlTextRenderer.drawText("-------", intPos[0], intPos[1]);
        int[] vitPos = this.statusPointPositions[5];
        GlTextRenderer.drawText("-------", vitPos[0], vitPos[1]);
        int[] agiPos = this.statusPointPositions[6];
        GlTextRenderer.drawText("-------", agiPos[0], agiPos[1]);
        int[] dexPos = this.statusPointPositions[7];
        GlTextRenderer.drawText("-------", dexPos[0], dexPos[1]);
        int[] crtPos = this.statusPointPositions[8];
        GlTextRenderer.drawText("-------", crtPos[0], crtPos[1]);
    }

    /**
     * An entry can be confirmed only if it is in range, is not an empty -1 slot and is not the
     * current pet, so a pet can't be paired with itself.
     */
    private boolean isSelectable(int i) {
        return (this.currentIndex == i || i < 0 || i >= this.petIds.length || this.petIds[i] == -1) ? false : true;
    }

    /**
     * Fills the three arrays with i slots, taking pets whose stance is 0 and whose flags have bit
     * 1 set, and records where the currently selected pet lands.
     */
    private void loadPets(int i) {
        this.petNames = new String[i];
        this.petIds = new int[i];
        this.petLevels = new int[i];
        ConcurrentHashMap petMap = PetManager.getInstance().getPetMap();
        int filled;
        // The map is locked while iterating so the entries are read together.
        synchronized (petMap) {
            filled = 0;
            for (Map.Entry entry : (Set<Map.Entry>) petMap.entrySet()) {
                PetActor actor1 = (PetActor) entry.getValue();
                if (actor1.getStance() != 0 || (actor1.getFlags() & 1) == 0) {
                    continue;
                }
                this.petNames[filled] = actor1.getName();
                this.petIds[filled] = actor1.getIslandIndex();
                this.petLevels[filled] = actor1.getVit();
                // Matching by island index sets currentIndex; init resets it to -1 beforehand
                // because this method only ever assigns it on a match.
                if (actor1.getIslandIndex() == PetManager.getInstance().getSelectedPet().getIslandIndex()) {
                    this.currentIndex = filled;
                }
                int next = filled + 1;
                // For example, with i = 3 and matching pets A, B, C, D where D is current, A and B
                // take slots 0 and 1, C takes slot 2, then D overwrites slot 2, currentIndex
                // becomes 2 and the loop stops.
                if (next < i) {
                    filled = next;
                    continue;
                }
                // the last slot keeps being overwritten until the current pet has been placed
                if (this.currentIndex != -1) {
                    filled = next;
                    break;
                }
            }
        }
        // Unused slots become empty names with id -1; if the map ends before the current pet is
        // placed, filled is still i - 1, so this loop also blanks the last slot.
        while (filled < i) {
            this.petNames[filled] = "";
            this.petIds[filled] = -1;
            filled++;
        }
    }

    /**
     * Frees the files init loaded; the scroll parts file exists only in layout mode 1, matching
     * init.
     */
    public void release() {
        NativeUImanager.deleteSsaFile("/ui/island/island_pet_union.dat");
        if (GameConfig.uiLayoutMode == 1) {
            NativeUImanager.deleteSsaFile("/ui/island/island_pet_union_scroll_parts.dat");
        }
    }

    /**
     * The dialog is drawn every frame, while the list, status and point texts appear only in state
     * 0.
     */
    public void draw() {
        this.dialog.draw();
        if (this.state == 0) {
            NativeUImanager.drawSsaOne("/ui/island/island_pet_union.dat");
            if (GameConfig.uiLayoutMode == 1) {
                drawScrollList();
            } else {
                drawNameList();
            }
            drawStatus();
            String needText = ISFramework.getString("is_need_islpoint");
            int[] needPos = this.pointPositions[0];
            GlTextRenderer.drawText(needText, needPos[0], needPos[1]);
            String needPt = "" + this.needPoint;
            int[] needNumPos = this.numPositions[0];
            GlTextRenderer.drawText(needPt, needNumPos[0], needNumPos[1]);
            String haveText = ISFramework.getString("is_have_islpoint");
            int[] havePos = this.pointPositions[1];
            GlTextRenderer.drawText(haveText, havePos[0], havePos[1]);
            String havePt = "" + this.havePoint;
            int[] havePtPos = this.numPositions[1];
            GlTextRenderer.drawText(havePt, havePtPos[0], havePtPos[1]);
            String titleText = ISFramework.getString("select_shnthesize_pet");
            int[] titlePos = this.titlePosition;
            GlTextRenderer.drawTextCentered(titleText, titlePos[0], titlePos[1]);
            // The highlight is drawn last, over the text, and only exists in layout mode 0.
            if (this.scrollPanel != null) {
                this.scrollPanel.draw();
            }
        }
    }

    /**
     * Loads resources, builds the list and positions, selects the current pet and checks the two
     * requirements; it must run before draw, onTouch or update, which all use fields set here.
     */
    public void init() {
        // Each layout file is loaded with its parts image and bitmap before a frame is chosen:
        // frame 2 for layout mode 1, frame 1 otherwise.
        NativeUImanager.loadSsaFileB(ReportConfig.reportDir, "/ui/island/island_pet_union.dat", partFiles[0], 1.0f);
        NativeUImanager.AddBmpFile(ReportConfig.reportDir, "/ui/island/island_pet_union.dat", partFiles[1]);
        if (GameConfig.uiLayoutMode == 1) {
            NativeUImanager.gotoFrame("/ui/island/island_pet_union.dat", 2);
            NativeUImanager.loadSsaFileB(ReportConfig.reportDir, "/ui/island/island_pet_union_scroll_parts.dat", partFiles[0], 1.0f);
            NativeUImanager.AddBmpFile(ReportConfig.reportDir, "/ui/island/island_pet_union_scroll_parts.dat", partFiles[1]);
            NativeUImanager.gotoFrame("/ui/island/island_pet_union_scroll_parts.dat", 1);
            this.listView = new ScrollPanel();
            this.listView.setParts("/ui/island/island_pet_union.dat", "scroll_hit", "scroll_viewport", "scroll_singlesize", "scroll_bar", "scroll_barholder", "scroll_bar_hit");
            this.listView.setup(6, ScrollPanel.TouchMode.TOUCH_UP);
        } else {
            NativeUImanager.gotoFrame("/ui/island/island_pet_union.dat", 1);
        }
        this.selectedIndex = -1;
        this.currentIndex = -1;
        // Layout mode 1 sizes the list to the free pet count, while mode 0 uses the fixed capacity
        // for the six-slot layout.
        if (GameConfig.uiLayoutMode == 1) {
            loadPets(PetManager.getInstance().countFreePets());
        } else {
            loadPets(PetManager.maxPetCapacity);
        }
        if (GameConfig.uiLayoutMode == 0) {
            this.namePositions = (int[][]) Array.newInstance(Integer.TYPE, 6, 4);
            this.levelPositions = (int[][]) Array.newInstance(Integer.TYPE, 6, 4);
            this.hitPositions = (int[][]) Array.newInstance(Integer.TYPE, 6, 4);
            for (int i = 0; i < 6; i++) {
                this.namePositions[i] = NativeUImanager.getPartsPosition("/ui/island/island_pet_union.dat", "pet_name_str" + i);
                this.levelPositions[i] = NativeUImanager.getPartsPosition("/ui/island/island_pet_union.dat", "pet_lv_str" + i);
                this.hitPositions[i] = NativeUImanager.getPartsPosition("/ui/island/island_pet_union.dat", "pet_hit" + i);
            }
            this.scrollPanel = new ColorPolygon(0, 0, 0, 0);
            this.scrollPanel.setTopLeftColor(100, 200, 200, 200);
            this.scrollPanel.setTopRightColor(70, 200, 200, 200);
            this.scrollPanel.setBottomLeftColor(100, 200, 200, 200);
            this.scrollPanel.setBottomRightColor(70, 200, 200, 200);
            // The highlight starts on the current pet's slot, which needs currentIndex to be a
            // valid index.
            this.scrollPanel.setPosition(this.hitPositions[this.currentIndex][0], this.hitPositions[this.currentIndex][1]);
            int[] pos = this.hitPositions[0];
            // Width and height come from the first slot's rectangle, so all slots are sized like
            // slot 0.
            int width = pos[2] - pos[0];
            int height = pos[3] - pos[1];
            this.scrollPanel.setSize(width, height);
        }
        this.nameCenter = new int[4];
        this.nameCenter = NativeUImanager.getPartsPosition("/ui/island/island_pet_union.dat", "name_center");
        this.statusPositions = (int[][]) Array.newInstance(Integer.TYPE, 9, 4);
        this.statusPointPositions = (int[][]) Array.newInstance(Integer.TYPE, 9, 4);
        for (int i2 = 0; i2 < 9; i2++) {
            this.statusPositions[i2] = NativeUImanager.getPartsPosition("/ui/island/island_pet_union.dat", "status_str" + i2);
            this.statusPointPositions[i2] = NativeUImanager.getPartsPosition("/ui/island/island_pet_union.dat", "status_point_str" + i2);
        }
        this.pointPositions = (int[][]) Array.newInstance(Integer.TYPE, 2, 4);
        this.numPositions = (int[][]) Array.newInstance(Integer.TYPE, 2, 4);
        for (int i3 = 0; i3 < 2; i3++) {
            this.pointPositions[i3] = NativeUImanager.getPartsPosition("/ui/island/island_pet_union.dat", "point_str" + i3);
            this.numPositions[i3] = NativeUImanager.getPartsPosition("/ui/island/island_pet_union.dat", "num_str" + i3);
        }
        this.titlePosition = new int[4];
        this.titlePosition = NativeUImanager.getPartsPosition("/ui/island/island_pet_union.dat", "title_center0");
        if (GameConfig.uiLayoutMode == 1) {
            NativeUImanager.gotoFrame("/ui/island/island_pet_union.dat", 2);
        } else {
            NativeUImanager.gotoFrame("/ui/island/island_pet_union.dat", 1);
        }
        this.timeout = 5000;
        // Showing the current pet first means the initial status panel describes the pet being
        // combined.
        this.selectedIndex = this.currentIndex;
        computeStats();
        this.state = 0;
        this.dialog = new DialogWidget();
        this.dialog.loadResources();
        this.dialog.reset();
        this.havePoint = PlayerActor.getInstance2().getIslandPoint();
        // The point check runs first, so with too few points the level message is never shown even
        // if the level is also too low.
        if (this.havePoint < 100) {
            this.state = 2;
            this.dialog.reset();
            this.dialog.setupMessage(new String[]{"", ISFramework.getString("not_enough_point100")}, ISFramework.getString("ok"));
        } else if (PetManager.getInstance().getSelectedPet().getVit() < 10) {
            this.state = 2;
            this.dialog.reset();
            this.dialog.setupMessage(new String[]{"", ISFramework.getString("cant_shnthesize_level")}, ISFramework.getString("ok"));
        }
        if (GameConfig.uiLayoutMode == 1) {
            NativeUImanager.gotoFrame("/ui/island/island_pet_union.dat", 2);
        } else {
            NativeUImanager.gotoFrame("/ui/island/island_pet_union.dat", 1);
        }
    }

    /**
     * Handles touches in priority order: an open dialog takes every touch, then the scroll list in
     * layout mode 1, otherwise the six fixed hit parts.
     */
    public void onTouch() {
        if (this.dialog.isShown()) {
            this.dialog.processTouch();
            return;
        }
        if (this.listView != null) {
            // The item count is passed so the list can map a touch to an entry index.
            this.listView.handleTouchFull(this.petNames.length);
            if (this.listView.isChanged()) {
                int pending = this.listView.getPendingIndex();
                // A tap on a new entry only selects it and refreshes stats; confirming needs a
                // second tap on the entry that is already selected.
                if (pending != this.selectedIndex) {
                    this.selectedIndex = pending;
                    computeStats();
                    return;
                }
                if (isSelectable(this.selectedIndex)) {
                    // A partner below level 10 opens the warning dialog in state 3, with its name
                    // formatted into the message.
                    if (PetManager.getInstance().getPet(this.petIds[this.selectedIndex]).getVit() < 10) {
                        this.state = 3;
                        String targetName = this.petNames[this.selectedIndex];
                        this.dialog.reset();
                        this.dialog.setupMessage(new String[]{"", String.format(ISFramework.getString("cant_shnthesize_level_Partner"), targetName)}, ISFramework.getString("ok"));
                        return;
                    }
                    // Confirmation sets the camera mode, stores the current and chosen pet ids in
                    // PetManager, moves to state 1 and sets the next states of the island detail
                    // and pet menu screens.
                    CameraControl.getMode().setViewMode(9, 0);
                    PetManager.getInstance().setPendingMode(5);
                    PetManager.getInstance().setSynthPair(this.petIds[this.currentIndex], this.petIds[this.selectedIndex]);
                    this.state = 1;
                    IslandDetailScreen.setPendingMode(0);
                    PetMenuScreen.setNextState(0);
                    return;
                }
                return;
            }
            return;
        }
        // touchNames holds pairs of part name and touch state, so the loop steps by two and the
        // count covers both entries of each pair.
        int touchCount = NativeUImanager.updateTouchParts("/ui/island/island_pet_union.dat");
        for (int i = 0; i < touchCount; i += 2) {
            String touchId = NativeUImanager.touchNames[i];
            String touchState = NativeUImanager.touchNames[i + 1];
            // Only DOWN events act, so each press counts once toward the two-tap pattern.
            if (touchState.equals("DOWN")) {
                for (int j = 0; j < 6; j++) {
                    if (touchId.equals("pet_hit" + j)) {
                        ISFramework.moveToPart(i);
                        if (this.selectedIndex != j) {
                            this.selectedIndex = j;
                            computeStats();
                            // The highlight follows the new selection.
                            this.scrollPanel.setPosition(this.hitPositions[this.selectedIndex][0], this.hitPositions[this.selectedIndex][1]);
                        } else if (isSelectable(this.selectedIndex)) {
                            // Same level rule as the scroll path: below 10 shows the state 3
                            // warning instead of confirming.
                            if (PetManager.getInstance().getPet(this.petIds[this.selectedIndex]).getVit() < 10) {
                                this.state = 3;
                                String targetName2 = this.petNames[this.selectedIndex];
                                this.dialog.reset();
                                this.dialog.setupMessage(new String[]{"", String.format(ISFramework.getString("cant_shnthesize_level_Partner"), targetName2)}, ISFramework.getString("ok"));
                            } else {
                                ISFramework.moveToPart(i);
                                CameraControl.getMode().setViewMode(9, 0);
                                PetManager.getInstance().setPendingMode(5);
                                PetManager.getInstance().setSynthPair(this.petIds[this.currentIndex], this.petIds[this.selectedIndex]);
                                this.state = 1;
                                IslandDetailScreen.setPendingMode(0);
                                PetMenuScreen.setNextState(0);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Advances the dialog, refreshes the point count and acts on finished dialogs; state 0 and
     * state 1 have no per-frame work here.
     */
    public void update() {
        this.dialog.update();
        this.havePoint = PlayerActor.getInstance2().getIslandPoint();
        switch (this.state) {
            case 2:
                // In state 2, OK reopens the pet menu and restores the camera mode; state itself
                // stays 2.
                if (this.dialog.isFinished() && this.dialog.getResult() == 0) {
                    PetMenuScreen.openPetMenu();
                    PetMenuScreen.setNextState(1);
                    CameraControl.getMode().setViewMode(3, 0);
                    break;
                }
                break;
            case 3:
                // In state 3, OK clears the warning and returns to normal selection.
                if (this.dialog.isFinished() && this.dialog.getResult() == 0) {
                    this.state = 0;
                    break;
                }
                break;
        }
        if (this.listView != null) {
            // The scroll list is told the entry count every frame, so its bounds follow the length
            // of petNames.
            this.listView.onItemCountChanged(this.petNames.length);
        }
    }
}
