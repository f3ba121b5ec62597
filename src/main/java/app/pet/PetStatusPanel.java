/*
 * Shows a pet's profile in two pages built from two layout files: page 0 has skill, training,
 * hunger, love and stamina, and page 1 has six stats drawn as stacked base and bonus gauges.
 * load() must run first, because it reads every on-screen rectangle from the layouts and creates
 * the gauges, strings and dialog that every other method uses. update() or refreshBreed() then
 * copies values from a PetActor into fields and resizes the gauges. draw() renders the page chosen
 * by pageIndex and viewMode, handleInput() switches pageIndex when the page button is pressed,
 * tick() advances the dialog and dispose() releases the layouts.
 */
package app.pet;

import app.config.GameConfig;
import app.config.ReportConfig;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import app.ui.ColorPolygon;
import app.ui.GlTextRenderer;
import app.ui2.DialogWidget;

public class PetStatusPanel {
    /**
     * Index 0 is the profile layout and index 1 the stat layout; pageIndex selects the entry here
     * in draw and handleInput, and the profile layout's frame 3 gives the status view while frame
     * 4 gives the training view.
     */
    private static final String[] statusFiles = new String[] {"/ui/island/island_pet_profile.dat", "/ui/island/island_pet_status.dat"};
    /**
     * Entry 0 is passed as the parts file when each layout loads, and entry 1 is added to each
     * layout as a bitmap file.
     */
    private static final String[] partsFiles = new String[] {"/ui/parts01.dat", "/ui/parts_icon01.dat"};
    /**
     * Order matches indices 0 to 5 of the stat arrays and the numeric suffixes of the "status_str"
     * parts on the stat layout.
     */
    private static final String[] statusLabels = new String[] {ISFramework.getString("island_pet_STR"), ISFramework.getString("island_pet_INT"), ISFramework.getString("island_pet_VIT"), ISFramework.getString("island_pet_AGI"), ISFramework.getString("island_pet_DEX"), ISFramework.getString("island_pet_CRT")};
    /**
     * Indexed by trainingIndex, so the pet state must stay within 0 to 6.
     */
    private static final String[] trainingLabels = new String[] {ISFramework.getString("pet_tr_rest"), ISFramework.getString("pet_tr_attack"), ISFramework.getString("pet_tr_medi"), ISFramework.getString("pet_tr_bath"), ISFramework.getString("pet_tr_run"), ISFramework.getString("pet_tr_dance"), ISFramework.getString("pet_tr_play")};
    /**
     * Indexed by hungerState (0 to 3); both draw methods give state 3 and state 0 their own text
     * colors.
     */
    private static final String[] hungerLabels = new String[] {ISFramework.getString("pet_hungry_satiety"), ISFramework.getString("pet_hungry_normal"), ISFramework.getString("pet_hungry_hungry"), ISFramework.getString("pet_hungry_fasting")};
    private static final String[] statusTitles = new String[] {ISFramework.getString("pet_base_status"), ISFramework.getString("pet_bonus_status")};
    /**
     * Paired with levelValues: tier i covers bonuses up to levelThresholds[i] and has capacity
     * levelValues[i], so a bonus of 25 falls in the tier ending at 30 and gets 120.
     */
    private static final int[] levelThresholds = new int[] {10, 20, 30, 40, 50, 60, 70, 80, 85, 90, 95, 98, 100};
    private static final int[] levelValues = new int[] {50, 80, 120, 170, 230, 300, 380, 470, 570, 680, 800, 930, 1000};
    private int petLevel;
    /**
     * Love and stamina are per-mille values: update fills loveRatio/1000 of the bar width, so 1000
     * fills the whole bar.
     */
    private short loveRatio;
    private short staminaRatio;
    private byte hungerState;
    private byte trainingIndex;
    /**
     * 0 means the status view set by update and 1 the training view set by refreshBreed; in view 1
     * handleInput ignores touches.
     */
    private int viewMode;
    private DialogWidget dialog;
    /**
     * Each rectangle from getPartsPosition is used as {left, top, right, bottom}: widths are
     * [2]-[0], heights [3]-[1], and right-aligned text is drawn at [2].
     */
    private int[][] labelPositions;
    private int[][] trainingPositions;
    private int[][] gaugePositions;
    private int[] namePosition;
    private int[] buttonPosition;
    private int[] levelPosition;
    /**
     * Per-stat progress from pet.getBonusArray(), measured against the capacity of the bonus tier
     * to size the small gauges.
     */
    private int[] gaugeValues;
    /**
     * Base stats; bonusValues holds trained stats, and totalValues holds their sum, floored at
     * zero.
     */
    private short[] conditionValues;
    private short[] bonusValues;
    private short[] totalValues;
    private int[][] bigGaugePositions;
    private int[][] smallGaugePositions;
    private int[][] basePositions;
    private int[][] bonusPositions;
    private int[][] statusPositions;
    private int[][] profileGaugePositions;
    private int[][] logPositions;
    /**
     * The base part of each big gauge; bigGaugeFills draws the bonus part after it, and
     * smallGaugeBars shows tier progress.
     */
    private ColorPolygon[] bigGaugeBars;
    private ColorPolygon[] bigGaugeFills;
    private ColorPolygon[] smallGaugeBars;
    private ColorPolygon loveGaugeBar;
    private ColorPolygon staminaGaugeBar;
    private int pageIndex;
    private String petName;
    private String skillName;
    /**
     * Text that holds "@" is drawn as two lines in place of skillName.
     */
    private String message;

    /**
     * Divides in float before multiplying, so small ratios don't truncate to zero; e.g. value 155,
     * max 255, size 200 gives 200/255*155 = 121.57, cast to 121.
     */
    private int scaleValue(int value, int max, int size) {      
        return (int)((float)size / max * value);
    }

    // Maps a bonus value to the gauge capacity of its tier; negative bonuses use negated tiers.
    private int lookupLevelValue(int level) {
        // Zero and positive bonuses take the first tier whose threshold is at least the value: 0
        // and 10 give 50, 11 gives 80, and anything above 100 finds no tier and returns 0.
        if (level >= 0) {
            for (int i = 0; i < levelValues.length; i++) {
                if (levelThresholds[i] >= level) {
                    return levelValues[i];
                }
            }

            return 0;
        } else if (level < 0) {
            // Mirror search over negated thresholds: -15 is not at least -10 but is at least -20,
            // so it returns -80; values below -100 return 0.
            for (int i = 0; i < levelValues.length; i++) {
                if (-levelThresholds[i] <= level) {
                    return -levelValues[i];
                }
            }

            return 0;
        } else {
            return 0;
        }
    }

    /**
     * Needs a prior load(), since the gauge arrays, gauges and dialog are created there; the fixed
     * count of 6 matches the array sizes from load. Only the two layout files are deleted here.
     */
    public void dispose() {
        for (int i = 0; i < 6; i++) {
            bigGaugeBars[i].update();
            bigGaugeFills[i].update();
            smallGaugeBars[i].update();
        }

        loveGaugeBar.update();
        staminaGaugeBar.update();
        for (int i = 0; i < statusFiles.length; i++) {
            NativeUImanager.deleteSsaFile(statusFiles[i]);
        }

        dialog.reset();
    }

    public void draw() {
        // The layout is drawn first, so the text and gauges drawn after it appear on top, and the
        // dialog drawn last appears above everything.
        NativeUImanager.drawSsaOne(statusFiles[pageIndex]);
        if (pageIndex == 0) {
            // viewMode only matters on page 0; page 1 always shows the detail page.
            if (viewMode == 0) {
                drawStatusPage();
            } else {
                drawTrainingPage();
            }

        } else if (pageIndex == 1) {
            drawDetailPage();
        }

        dialog.draw();
    }

    public void drawStatusPage() {
        String[] lines = null;
        GlTextRenderer.setTextColor(-1);
        GlTextRenderer.drawText(ISFramework.getString("skill"), labelPositions[0][0], labelPositions[0][1]);
        // Without "@" the skill name is right-aligned to slot 1's right edge. Otherwise the two
        // halves are drawn from slot 1's left edge, offset by half the font size minus 4 (font 24
        // gives y-8 and y+8). A split into anything but exactly two pieces draws nothing there.
        if (!message.contains("@")) {
            GlTextRenderer.drawTextRightAligned(skillName, labelPositions[1][2], labelPositions[1][1]);
        } else {
            // "@" separates a two-line text
            lines = message.split("@");
            int lineOffset = GlTextRenderer.getFontSize() / 2 - 4;
            if (lines.length == 2) {
                GlTextRenderer.drawText(lines[0], labelPositions[1][0], labelPositions[1][1] - lineOffset);
                GlTextRenderer.drawText(lines[1], labelPositions[1][0], labelPositions[1][1] + lineOffset);
            }
        }

        GlTextRenderer.setTextColor(-1);
        GlTextRenderer.drawText(ISFramework.getString("isl_pet_menu_training"), labelPositions[2][0], labelPositions[2][1]);
        GlTextRenderer.drawTextRightAligned(trainingLabels[trainingIndex], labelPositions[3][2], labelPositions[3][1]);
        GlTextRenderer.drawText(ISFramework.getString("pet_hungry_per"), labelPositions[4][0], labelPositions[4][1]);
        // Hunger state 1 keeps the color set just before; the color is reset after the label so
        // the later text doesn't inherit it.
        if (hungerState == 3) {
            GlTextRenderer.setTextColor(-65536);
        } else if (hungerState == 2) {
            GlTextRenderer.setTextColor(-16728321);
        } else if (hungerState == 0) {
            GlTextRenderer.setTextColor(-66048);
        }

        GlTextRenderer.drawTextRightAligned(hungerLabels[hungerState], labelPositions[5][2], labelPositions[5][1]);
        GlTextRenderer.setTextColor(-1);
        // gaugePositions slots are used as love label (0), love bar (1), love value (2), stamina
        // label (3), stamina bar (4) and stamina value (5).
        GlTextRenderer.drawText(ISFramework.getString("island_pet_status_love"), gaugePositions[0][0], gaugePositions[0][1]);
        GlTextRenderer.drawText(ISFramework.getString("island_pet_status_stamina"), gaugePositions[3][0], gaugePositions[3][1]);
        GlTextRenderer.drawTextCentered(ISFramework.getString("to_pet_ability"), buttonPosition[0], buttonPosition[1]);
        GlTextRenderer.drawTextCentered(ISFramework.getString("pet_status_lv") + petLevel, levelPosition[0], levelPosition[1]);
        GlTextRenderer.drawTextCentered(petName, namePosition[0], namePosition[1]);
        GlTextRenderer.setTextColor(-65536);
        loveGaugeBar.draw();
        staminaGaugeBar.draw();
        GlTextRenderer.setTextColor(-1);
        // The raw per-mille values are printed next to the bars.
        GlTextRenderer.drawText("" + loveRatio, gaugePositions[2][0], gaugePositions[2][1]);
        GlTextRenderer.drawText("" + staminaRatio, gaugePositions[5][0], gaugePositions[5][1]);
    }

    public void drawDetailPage() {
        // Gauges are drawn before the text so the numbers stay visible over the bars.
        for (int i = 0; i < 6; i++) {
            bigGaugeBars[i].draw();
            bigGaugeFills[i].draw();
            smallGaugeBars[i].draw();
        }

        GlTextRenderer.setTextColor(-1);
        GlTextRenderer.drawTextCentered(ISFramework.getString("to_pet_status"), buttonPosition[0], buttonPosition[1]);
        // Text height is taken from the first stat label's rectangle and is not restored
        // afterwards.
        GlTextRenderer.setFontSize(statusPositions[0][3] - statusPositions[0][1]);

        int i;
        for (i = 0; i < 6; i++) {
            GlTextRenderer.drawText(statusLabels[i], statusPositions[i][0], statusPositions[i][1]);
        }

        for (i = 0; i < 6; i++) {
            GlTextRenderer.drawText("" + totalValues[i], profileGaugePositions[i][0], profileGaugePositions[i][1]);
        }

        // Base values and their title share the color given to bigGaugeBars, and the bonus title
        // and values share the color of bigGaugeFills, so each number matches its part of the
        // gauge.
        GlTextRenderer.setTextColor(-16728065);

        for (i = 0; i < 6; i++) {
            GlTextRenderer.drawText("" + conditionValues[i], basePositions[i][0], basePositions[i][1]);
        }

        GlTextRenderer.drawText(statusTitles[0], logPositions[0][0], logPositions[0][1]);
        GlTextRenderer.setTextColor(-65536);
        GlTextRenderer.drawText(statusTitles[1], logPositions[1][0], logPositions[1][1]);

        for (i = 0; i < 6; i++) {
            GlTextRenderer.drawText("" + bonusValues[i], bonusPositions[i][0], bonusPositions[i][1]);
        }

    }

    public void drawTrainingPage() {
        String[] lines = null;
        GlTextRenderer.setTextColor(-6515564);
        // Slots come from trainingPositions, which load reads at frame 4 of the profile layout;
        // the two-line "@" handling works as on the status page.
        GlTextRenderer.drawText(ISFramework.getString("skill"), trainingPositions[0][0], trainingPositions[0][1]);
        if (!message.contains("@")) {
            GlTextRenderer.drawTextRightAligned(skillName, trainingPositions[1][2], trainingPositions[1][1]);
        } else {
            lines = message.split("@");
            int lineOffset = GlTextRenderer.getFontSize() / 2 - 4;
            if (lines.length == 2) {
                GlTextRenderer.drawText(lines[0], trainingPositions[1][0], trainingPositions[1][1] - lineOffset);
                GlTextRenderer.drawText(lines[1], trainingPositions[1][0], trainingPositions[1][1] + lineOffset);
            }
        }

        GlTextRenderer.setTextColor(-1);
        GlTextRenderer.drawText(ISFramework.getString("pet_hungry_per"), trainingPositions[2][0], trainingPositions[2][1]);
        // Unlike the status page, hunger state 2 gets no color of its own here.
        if (hungerState == 3) {
            GlTextRenderer.setTextColor(-65536);
        }

        if (hungerState == 0) {
            GlTextRenderer.setTextColor(-66048);
        }

        GlTextRenderer.drawTextRightAligned(hungerLabels[hungerState], trainingPositions[3][2], trainingPositions[3][1]);
        GlTextRenderer.setTextColor(-1);
        GlTextRenderer.drawText(ISFramework.getString("supp_love"), gaugePositions[0][0], gaugePositions[0][1]);
        // The level slot shows a fixed label here instead of the pet's level, and only the love
        // gauge is drawn.
        GlTextRenderer.drawTextCentered(ISFramework.getString("wild_pet_name"), levelPosition[0], levelPosition[1]);
        GlTextRenderer.drawTextCentered(petName, namePosition[0], namePosition[1]);
        GlTextRenderer.setTextColor(-65536);
        loveGaugeBar.draw();
        GlTextRenderer.setTextColor(-1);
        GlTextRenderer.drawTextCentered("" + loveRatio, gaugePositions[2][0], gaugePositions[2][1]);
    }

    public void load() {
        String dir = ReportConfig.reportDir;
        // Both layouts load at scale 1.0 with the same parts file and bitmap added; the profile
        // layout is set to frame 3 before its status-view parts are read.
        NativeUImanager.loadSsaFileB(dir, statusFiles[0], partsFiles[0], 1.0F);
        NativeUImanager.AddBmpFile(dir, statusFiles[0], partsFiles[1]);
        NativeUImanager.gotoFrame(statusFiles[0], 3);
        NativeUImanager.loadSsaFileB(dir, statusFiles[1], partsFiles[0], 1.0F);
        NativeUImanager.AddBmpFile(dir, statusFiles[1], partsFiles[1]);
        NativeUImanager.gotoFrame(statusFiles[1], 1);
        labelPositions = new int[6][4];
        gaugePositions = new int[6][4];
        buttonPosition = new int[4];
        levelPosition = new int[4];

        int i;
        for (i = 0; i < 6; i++) {
            // Part names carry suffixes 0 to 5, so the layout must define six of each.
            labelPositions[i] = NativeUImanager.getPartsPosition(statusFiles[0], "status_str" + i);
        }

        for (i = 0; i < 6; i++) {
            gaugePositions[i] = NativeUImanager.getPartsPosition(statusFiles[0], "gauge_str" + i);
        }

        buttonPosition = NativeUImanager.getPartsPosition(statusFiles[0], "right_button_center0");
        levelPosition = NativeUImanager.getPartsPosition(statusFiles[0], "lv_center");
        pageIndex = 0;
        namePosition = new int[4];
        namePosition = NativeUImanager.getPartsPosition(statusFiles[0], "name_center");
        // Empty strings let draw run before update without message.contains hitting null.
        petName = new String();
        skillName = new String();
        message = new String();
        conditionValues = new short[6];
        bonusValues = new short[6];
        gaugeValues = new int[6];
        totalValues = new short[6];
        bigGaugePositions = new int[6][4];
        smallGaugePositions = new int[6][4];
        basePositions = new int[6][4];
        bonusPositions = new int[6][4];
        statusPositions = new int[6][4];

        // Base, bonus and label rectangles for the six stats come from the stat layout, with the
        // same suffix order as statusLabels.
        for (i = 0; i < 6; i++) {
            basePositions[i] = NativeUImanager.getPartsPosition(statusFiles[1], "base_str" + i);
            bonusPositions[i] = NativeUImanager.getPartsPosition(statusFiles[1], "bonus_str" + i);
            statusPositions[i] = NativeUImanager.getPartsPosition(statusFiles[1], "status_str" + i);
        }

        logPositions = new int[2][4];

        for (i = 0; i < 2; i++) {
            logPositions[i] = NativeUImanager.getPartsPosition(statusFiles[1], "log_str" + i);
        }

        profileGaugePositions = new int[6][4];

        for (i = 0; i < 6; i++) {
            profileGaugePositions[i] = NativeUImanager.getPartsPosition(statusFiles[1], "gauge_str" + i);
        }

        bigGaugeBars = new ColorPolygon[6];
        bigGaugeFills = new ColorPolygon[6];
        smallGaugeBars = new ColorPolygon[6];

        // Each big gauge gets two polygons on the same rectangle: update shrinks the first to the
        // base width and moves the second to start where the first ends.
        for (i = 0; i < 6; i++) {
            smallGaugePositions[i] = NativeUImanager.getPartsPosition(statusFiles[1], "smallgauge_str" + i);
            smallGaugeBars[i] = new ColorPolygon(smallGaugePositions[i][0], smallGaugePositions[i][1], smallGaugePositions[i][2] - smallGaugePositions[i][0], smallGaugePositions[i][3] - smallGaugePositions[i][1]);
            bigGaugePositions[i] = NativeUImanager.getPartsPosition(statusFiles[1], "biggauge_str" + i);
            int width = bigGaugePositions[i][2] - bigGaugePositions[i][0];
            int height = bigGaugePositions[i][3] - bigGaugePositions[i][1];
            bigGaugeBars[i] = new ColorPolygon(bigGaugePositions[i][0], bigGaugePositions[i][1], width, height);
            bigGaugeFills[i] = new ColorPolygon(bigGaugePositions[i][0], bigGaugePositions[i][1], width, height);
        }

        // Love and stamina bars use gaugePositions slots 1 and 4; slots 0, 2, 3 and 5 hold their
        // labels and values.
        loveGaugeBar = new ColorPolygon(gaugePositions[1][0], gaugePositions[1][1], gaugePositions[1][2] - gaugePositions[1][0], gaugePositions[1][3] - gaugePositions[1][1]);
        staminaGaugeBar = new ColorPolygon(gaugePositions[4][0], gaugePositions[4][1], gaugePositions[4][2] - gaugePositions[4][0], gaugePositions[4][3] - gaugePositions[4][1]);
        viewMode = 0;
        trainingPositions = new int[4][4];
        // The same "status_str" names are read again at frame 4, giving the training view its four
        // slots, and the layout then returns to frame 3.
        NativeUImanager.gotoFrame(statusFiles[0], 4);

        for (i = 0; i < 4; i++) {
            trainingPositions[i] = NativeUImanager.getPartsPosition(statusFiles[0], "status_str" + i);
        }

        NativeUImanager.gotoFrame(statusFiles[0], 3);
        dialog = new DialogWidget();
        dialog.loadResources();
        dialog.reset();
    }

    public void update() {
        viewMode = 0;
        PetActor pet = null;
        // Inside the pet house in island mode 1 the house's pet is shown; otherwise the pet
        // selected in PetManager.
        if (GameConfig.useIslandMode == 1 && PetHouse.getInstance().isInHouse()) {
            pet = PetHouse.getInstance().getPet();
        } else {
            pet = PetManager.getInstance().getSelectedPet();
        }

        // With no pet no field changes, so the panel keeps earlier values, and either the house
        // screen is asked to refresh or the menu goes to state 0 and the selection is cleared.
        if (pet == null) {
            if (GameConfig.useIslandMode == 1 && PetHouse.getInstance().isInHouse()) {
                PetHouseScreen.requestRefresh();
            } else {
                PetMenuScreen.setNextState(0);
                PetManager.getInstance().clearSelection();
            }

        } else {
            conditionValues = pet.getSavedStats();
            bonusValues = pet.getTrainedStats();
            gaugeValues = pet.getBonusArray();
            petName = pet.getName();
            // An empty pet name sets both texts to "----", which has no "@" so drawStatusPage
            // shows "----" as one line.
            if (pet.getPetName().length() == 0) {
                skillName = "----";
                message = "----";
            } else {
                message = PetManager.getInstance().getSkillDescription(pet.getTrainingCount());
                skillName = pet.getPetName();
            }

            petLevel = pet.getVit();
            loveRatio = pet.getAgility();
            staminaRatio = pet.getSavedAgility();
            trainingIndex = pet.getState();
            hungerState = pet.getGrade();
            loveGaugeBar.setColors(-65536, -65536, -65536, -65536);
            int width = loveGaugeBar.getWidth();
            int fillHeight = loveGaugeBar.getHeight();
            // Dividing by 1000.0F keeps the ratio fractional: width 200 with loveRatio 350 fills
            // 70.
            float fillWidth = width * (loveRatio / 1000.0F);
            loveGaugeBar.setSize((int)fillWidth, fillHeight);
            staminaGaugeBar.setColors(-65536, -65536, -65536, -65536);
            width = staminaGaugeBar.getWidth();
            fillHeight = staminaGaugeBar.getHeight();
            fillWidth = width * (staminaRatio / 1000.0F);
            staminaGaugeBar.setSize((int)fillWidth, fillHeight);

            for (int i = 0; i < 6; i++) {
                bigGaugeBars[i].setColors(-16728065, -16728065, -16728065, -16728065);
                bigGaugeFills[i].setColors(-65536, -65536, -65536, -65536);
                width = bigGaugeBars[i].getWidth();
                fillHeight = bigGaugeBars[i].getHeight();
                int mappedWidth = conditionValues[i];
                // Base values are capped at 155 before scaling against 255, so base 200 on a
                // 200-wide gauge fills 121, the same as base 155.
                if (mappedWidth > 155) {
                    mappedWidth = 155;
                }

                fillWidth = scaleValue(mappedWidth, 255, width);
                bigGaugeBars[i].setSize((int)fillWidth, fillHeight);
                // the bonus fill starts where the base fill ends
                int fillStart = (int)fillWidth + bigGaugePositions[i][0];
                width = bigGaugeFills[i].getWidth();
                fillHeight = bigGaugeFills[i].getHeight();
                // The bonus width is scaled against 255 using the fill polygon's own width.
                fillWidth = scaleValue(bonusValues[i], 255, width);
                bigGaugeFills[i].setPosition(fillStart, bigGaugePositions[i][1]);
                bigGaugeFills[i].setSize((int)fillWidth, fillHeight);
                smallGaugeBars[i].setColors(-1, -1, -1, -1);
                // For bonuses of zero or more the bar shows gaugeValues over tier capacity: bonus
                // 25 (capacity 120) with progress 60 on a 100-wide bar fills 50, capped at the
                // full width.
                if (bonusValues[i] >= 0) {
                    fillWidth = (float)lookupLevelValue(bonusValues[i]);
                    int range = smallGaugeBars[i].getWidth();
                    fillHeight = smallGaugeBars[i].getHeight();
                    fillWidth = (float)range * ((float)gaugeValues[i] / fillWidth);
                    if (fillWidth > (float)range) {
                        fillWidth = (float)range;
                    }
                } else if (bonusValues[i] < 0) {
                    // For negative bonuses the capacity is negative: bonus -15 gives -80, and
                    // progress -20 fills 100*(-80+20)/-80 = 75.
                    int levelValue = lookupLevelValue(bonusValues[i]);
                    int range = smallGaugeBars[i].getWidth();
                    fillHeight = smallGaugeBars[i].getHeight();
                    fillWidth = (float)range * ((float)(levelValue - gaugeValues[i]) / levelValue);
                    if (fillWidth > (float)range) {
                        fillWidth = (float)range;
                    }
                }

                smallGaugeBars[i].setSize((int)fillWidth, fillHeight);
                // Sums below zero are stored as 0, so base 10 with bonus -15 totals 0.
                totalValues[i] = (short)(conditionValues[i] + bonusValues[i] < 0 ? 0 : conditionValues[i] + bonusValues[i]);
            }

            NativeUImanager.gotoFrame(statusFiles[0], 3);
            // The dialog opens only outside the house case and when getIslandMode() returns 3;
            // refreshBreed makes the same check without the house condition.
            if ((GameConfig.useIslandMode != 1 || !PetHouse.getInstance().isInHouse()) && NativeConnection.getIslandMode() == 3) {
                dialog.setupMessage(new String[] {ISFramework.getString("islandmode_is_invit"), ISFramework.getString("cant_pet_breed"), ISFramework.getString("login_edit_mode")}, ISFramework.getString("isnalnd_ok"));
            }

        }
    }

    /**
     * Updates only the name, love and hunger used by the training view and shows frame 4; message
     * keeps its value from the last update, so a message containing "@" is still drawn as two
     * lines.
     */
    public void refreshBreed() {
        viewMode = 1;
        PetActor pet = null;
        pet = PetManager.getInstance().getSelectedPet();
        if (pet == null) {
            PetMenuScreen.setNextState(0);
            PetManager.getInstance().clearSelection();
        } else {
            petName = pet.getName();
            skillName = "----";
            loveRatio = pet.getAgility();
            hungerState = pet.getGrade();
            loveGaugeBar.setColors(-65536, -65536, -65536, -65536);
            int fullWidth = loveGaugeBar.getWidth();
            int height = loveGaugeBar.getHeight();
            float fillWidth = fullWidth * (loveRatio / 1000.0F);
            loveGaugeBar.setSize((int)fillWidth, height);
            NativeUImanager.gotoFrame(statusFiles[0], 4);
            if (NativeConnection.getIslandMode() == 3) {
                dialog.setupMessage(new String[] {ISFramework.getString("islandmode_is_invit"), ISFramework.getString("cant_pet_breed"), ISFramework.getString("login_edit_mode")}, ISFramework.getString("isnalnd_ok"));
            }

        }
    }

    public boolean handleInput() {
        // A shown dialog takes every touch, and the training view ignores touches, so the page
        // can't be switched there.
        if (dialog.isShown()) {
            dialog.processTouch();
            return false;
        } else if (viewMode == 1) {
            return false;
        } else {
            int count = NativeUImanager.updateTouchParts(statusFiles[pageIndex]);

            // touchNames holds pairs of part name and action, so the loop steps by two through the
            // count entries returned.
            for (int i = 0; i < count; i += 2) {
                String partName = NativeUImanager.touchNames[i];
                String action = NativeUImanager.touchNames[i + 1];
                // A press on the page button toggles pageIndex between 0 and 1 and returns true at
                // once, so later pairs are not examined.
                if (action.equals("DOWN") && partName.equals("right_button_hit0")) {
                    ISFramework.moveToPart(i);
                    if (pageIndex == 0) {
                        pageIndex = 1;
                    } else if (pageIndex == 1) {
                        pageIndex = 0;
                    }

                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Advances the dialog separately from drawing, so it must be called every frame for the dialog
     * to change.
     */
    public void tick() {
        dialog.update();
    }
}
