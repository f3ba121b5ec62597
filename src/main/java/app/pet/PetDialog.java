/*
 * Shows a pet dialog in one of four modes held in mode: 0 leaves drawing and touch to the base
 * widget, 1 lists exp and bonus changes per stat, 2 reports a finished training session and 3
 * shows a seven-row stat growth table. load must run first: it loads the layout file and reads
 * part rectangles from its frames 1 to 3 into fixed arrays that the draw methods index. Each
 * builder switches the layout to its frame, fills the shared text buffers and sets mode; draw2
 * picks the drawer by mode, and the OK button or a tap sets mode back to 0.
 */
package app.pet;

import app.config.GameConfig;
import app.config.ReportConfig;
import app.input.KeyInput;
import app.ui.GlTextRenderer;
import app.ui2.DialogWidget;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import java.lang.reflect.Array;

public class PetDialog extends DialogWidget {
    /**
     * Six stat names, indexed by stat 0 to 5 in buildLines.
     */
    private static final String[] statNames = {ISFramework.getString("island_pet_STR"), ISFramework.getString("island_pet_INT"), ISFramework.getString("island_pet_VIT"), ISFramework.getString("island_pet_AGI"), ISFramework.getString("island_pet_DEX"), ISFramework.getString("island_pet_CRT")};
    /**
     * Paired with levelValues by index: levelBonus takes the value of the first threshold at or
     * above a level.
     */
    private static final short[] levelThresholds = {10, 20, 30, 40, 50, 60, 70, 80, 85, 90, 95, 98, 100};
    private static final short[] levelValues = {50, 80, 120, 170, 230, 300, 380, 470, 570, 680, 800, 930, 1000};
    private static final String[] assetPaths = {"/ui/parts01.dat", "/ui/parts_icon01.dat"};
    private static final String[] trainNames = {ISFramework.getString("pet_tr_rest"), ISFramework.getString("pet_tr_attack"), ISFramework.getString("pet_tr_medi"), ISFramework.getString("pet_tr_bath"), ISFramework.getString("pet_tr_run"), ISFramework.getString("pet_tr_dance"), ISFramework.getString("pet_tr_play")};
    /**
     * Seven labels with the level label first, so indices 1 to 6 line up with statNames;
     * applyTraining indexes it by the pet state.
     */
    private static final String[] statLabels = {ISFramework.getString("island_pet_Lv"), ISFramework.getString("island_pet_STR"), ISFramework.getString("island_pet_INT"), ISFramework.getString("island_pet_VIT"), ISFramework.getString("island_pet_AGI"), ISFramework.getString("island_pet_DEX"), ISFramework.getString("island_pet_CRT")};
    /**
     * 0 is the base widget, 1 the stat-change lines, 2 the training result and 3 the growth table;
     * any other value draws nothing in draw2.
     */
    private int mode;
    /**
     * Set to 0 when the dialog opens or a training result is built, and to 1 when it is closed
     * through the OK button or a tap.
     */
    private int focusIndex;
    /**
     * Twelve text slot rectangles from frame 1 of the layout; slot 0 also sets the font height for
     * every text view as bottom minus top.
     */
    private int[][] textRects;
    /**
     * Per-line colour type: 1 and 2 pick the gain and loss colours, and 3 resets to the default
     * colour in drawResult.
     */
    private short[] textTypes;
    private String[] textLines;
    private int[] buttonRect;
    private int[] infoRect;
    /**
     * Each of these seven-row arrays holds one rectangle per row of the growth table, read from
     * frame 3.
     */
    private int[][] statusRects;
    private int[][] paramRects;
    private int[][] upRects;
    private int[][] resultRects;
    private int[][] plusRects;
    private int[][] equalRects;
    /**
     * Row 0 holds vitality and rows 1 to 6 the six stats; prepareStats sets each gain to the new
     * value minus the base value.
     */
    private short[] baseStats;
    private short[] gains;
    private short[] newStats;
    private String petName;
    private short expUp;
    /**
     * Rectangle from frame 2 where drawResult centres the pet name.
     */
    private int[] dialogRect;
    /**
     * Number of filled entries in textLines and textTypes; buildLines adds at most two lines per
     * stat and applyTraining at most five, so it never passes the 12 slots.
     */
    private int lineCount;

    /**
     * Draws the label, old value and plus and equal signs of each row in the default colour, then
     * the gains in the type 2 colour and the new values in the type 1 colour.
     */
    private void drawGrowth() {
        int[] rect0 = this.textRects[0];
        GlTextRenderer.setFontSize(rect0[3] - rect0[1]);
        GlTextRenderer.setTextColor(-1);
        // The header depends only on the first row, so with no change there no header is drawn.
        if (this.gains[0] > 0) {
            GlTextRenderer.drawTextCentered(ISFramework.getString("island_pet_up_status"), this.infoRect[0], this.infoRect[1]);
        } else if (this.gains[0] < 0) {
            GlTextRenderer.drawTextCentered(ISFramework.getString("island_pet_down_status"), this.infoRect[0], this.infoRect[1]);
        }
        for (int i = 0; i < 7; i++) {
            GlTextRenderer.drawTextCentered(statLabels[i], this.statusRects[i][0], this.statusRects[i][1]);
            GlTextRenderer.drawTextCentered("" + ((int) this.baseStats[i]), this.paramRects[i][0], this.paramRects[i][1]);
            GlTextRenderer.drawTextCentered("+", this.plusRects[i][0], this.plusRects[i][1]);
            GlTextRenderer.drawTextCentered("=", this.equalRects[i][0], this.equalRects[i][1]);
        }
        GlTextRenderer.drawTextCentered(ISFramework.getString("isnalnd_ok"), this.buttonRect[0], this.buttonRect[1]);
        GlTextRenderer.setTextColor(-65536);
        for (int i = 0; i < 7; i++) {
            GlTextRenderer.drawTextCentered("" + ((int) this.gains[i]), this.upRects[i][0], this.upRects[i][1]);
        }
        GlTextRenderer.setTextColor(-16728065);
        for (int i = 0; i < 7; i++) {
            GlTextRenderer.drawTextCentered("" + ((int) this.newStats[i]), this.resultRects[i][0], this.resultRects[i][1]);
        }
    }

    private void drawTextLines() {
        int[] rect0 = this.textRects[0];
        GlTextRenderer.setFontSize(rect0[3] - rect0[1]);
        // Only the lines written by buildLines are drawn. The colour is only changed by types 1
        // and 2, so other types reuse the previous colour.
        for (int i = 0; i < this.lineCount; i++) {
            if (this.textTypes[i] == 1) {
                GlTextRenderer.setTextColor(-16728065);
            }
            if (this.textTypes[i] == 2) {
                GlTextRenderer.setTextColor(-65536);
            }
            GlTextRenderer.drawText(this.textLines[i], this.textRects[i][0], this.textRects[i][1]);
        }
        GlTextRenderer.setTextColor(-1);
        GlTextRenderer.drawTextCentered(ISFramework.getString("isnalnd_ok"), this.buttonRect[0], this.buttonRect[1]);
    }

    // Exp needed for the given bonus level; negative levels give negative values
    private short levelBonus(int level) {
        // Level 25 first meets threshold 30 at index 2 and gives 120; level 0 gives 50, and any
        // level above 100 runs past the table and gives 0.
        if (level >= 0) {
            int i = 0;
            while (true) {
                short[] values = levelValues;
                if (i >= values.length) {
                    return 0;
                }
                if (levelThresholds[i] >= level) {
                    return values[i];
                }
                i++;
            }
        } else if (level < 0) {
            // Mirrors the positive branch on the absolute level: level -25 first meets -30 and
            // gives -120, and levels below -100 give 0.
            int i = 0;
            while (true) {
                short[] values = levelValues;
                if (i >= values.length) {
                    return 0;
                }
                if ((-levelThresholds[i]) <= level) {
                    return (short) (-values[i]);
                }
                i++;
            }
        } else {
            return 0;
        }
    }

    /**
     * Closes the dialog by returning to mode 0 and sets focus 1, which getFocusIndex reports.
     */
    private void resetSelection() {
        focusIndex = 1;
        mode = 0;
    }

    /**
     * Returns to base mode on layout frame 0 so the base widget draws and takes touch.
     */
    public void open() {
        super.reset();
        mode = 0;
        focusIndex = 0;
        NativeUImanager.gotoFrame("/ui/island/island_pet_dialog.dat", 0);
    }

    /**
     * Each non-base mode draws the layout's current frame, which its builder selected before
     * setting the mode, then overlays its own text.
     */
    public void draw2() {
        int i = mode;
        if (i != 0) {
            if (i == 1) {
                NativeUImanager.drawSsaOne("/ui/island/island_pet_dialog.dat");
                drawTextLines();
            } else if (i != 2) {
                if (i == 3) {
                    NativeUImanager.drawSsaOne("/ui/island/island_pet_dialog.dat");
                    drawGrowth();
                }
            } else {
                NativeUImanager.drawSsaOne("/ui/island/island_pet_dialog.dat");
                drawResult();
            }
        } else {
            super.draw();
        }
    }

    /**
     * Unlike drawTextLines, type 3 lines reset the colour, so the training title from
     * applyTraining is drawn in the default colour.
     */
    public void drawResult() {
        int[] rect0 = this.textRects[0];
        GlTextRenderer.setFontSize(rect0[3] - rect0[1]);
        for (int i = 0; i < this.lineCount; i++) {
            if (this.textTypes[i] == 1) {
                GlTextRenderer.setTextColor(-16728065);
            }
            if (this.textTypes[i] == 2) {
                GlTextRenderer.setTextColor(-65536);
            }
            if (this.textTypes[i] == 3) {
                GlTextRenderer.setTextColor(-1);
            }
            GlTextRenderer.drawText(this.textLines[i], this.textRects[i][0], this.textRects[i][1]);
        }
        GlTextRenderer.setTextColor(-1);
        int[] rect = this.dialogRect;
        GlTextRenderer.drawTextCentered(this.petName, rect[0], rect[1]);
        GlTextRenderer.drawTextCentered(ISFramework.getString("isnalnd_ok"), this.buttonRect[0], this.buttonRect[1]);
    }

    /**
     * Each gotoFrame selects the frame whose parts are read next: text slots and the OK button
     * from frame 1, the name rectangle from frame 2, table rectangles from frame 3; frame 0 is
     * left active for the base mode.
     */
    public void load() {
        super.loadResources();
        super.reset();
        mode = 0;
        String dataPath = ReportConfig.reportDir;
        String[] assets = assetPaths;
        NativeUImanager.loadSsaFileB(dataPath, "/ui/island/island_pet_dialog.dat", assets[0], 1.0f);
        NativeUImanager.AddBmpFile(dataPath, "/ui/island/island_pet_dialog.dat", assets[1]);
        NativeUImanager.gotoFrame("/ui/island/island_pet_dialog.dat", 1);
        this.textRects = (int[][]) Array.newInstance(Integer.TYPE, 12, 4);
        this.textTypes = new short[12];
        for (int i = 0; i < 12; i++) {
            // Slots are read from the parts text_str0 to text_str11 in order.
            this.textRects[i] = NativeUImanager.getPartsPosition("/ui/island/island_pet_dialog.dat", "text_str" + i);
        }
        this.textLines = new String[12];
        this.buttonRect = NativeUImanager.getPartsPosition("/ui/island/island_pet_dialog.dat", "button_center0");
        this.focusIndex = 0;
        this.dialogRect = new int[4];
        NativeUImanager.gotoFrame("/ui/island/island_pet_dialog.dat", 2);
        this.dialogRect = NativeUImanager.getPartsPosition("/ui/island/island_pet_dialog.dat", "dialog_center0");
        this.infoRect = new int[4];
        this.statusRects = (int[][]) Array.newInstance(Integer.TYPE, 7, 4);
        this.upRects = (int[][]) Array.newInstance(Integer.TYPE, 7, 4);
        this.paramRects = (int[][]) Array.newInstance(Integer.TYPE, 7, 4);
        this.resultRects = (int[][]) Array.newInstance(Integer.TYPE, 7, 4);
        this.plusRects = (int[][]) Array.newInstance(Integer.TYPE, 7, 4);
        this.equalRects = (int[][]) Array.newInstance(Integer.TYPE, 7, 4);
        NativeUImanager.gotoFrame("/ui/island/island_pet_dialog.dat", 3);
        this.infoRect = NativeUImanager.getPartsPosition("/ui/island/island_pet_dialog.dat", "info_center");
        for (int i = 0; i < 7; i++) {
            this.statusRects[i] = NativeUImanager.getPartsPosition("/ui/island/island_pet_dialog.dat", "status_center" + i);
            this.upRects[i] = NativeUImanager.getPartsPosition("/ui/island/island_pet_dialog.dat", "up_center" + i);
            this.paramRects[i] = NativeUImanager.getPartsPosition("/ui/island/island_pet_dialog.dat", "param_center" + i);
            this.resultRects[i] = NativeUImanager.getPartsPosition("/ui/island/island_pet_dialog.dat", "result_center" + i);
            this.plusRects[i] = NativeUImanager.getPartsPosition("/ui/island/island_pet_dialog.dat", "plus_center" + i);
            this.equalRects[i] = NativeUImanager.getPartsPosition("/ui/island/island_pet_dialog.dat", "equal_center" + i);
        }
        this.baseStats = new short[7];
        this.gains = new short[7];
        this.newStats = new short[7];
        NativeUImanager.gotoFrame("/ui/island/island_pet_dialog.dat", 0);
    }

    /**
     * Fills the growth table for the house pet in house mode (gameMode 1), otherwise for pet
     * petIndex when positive, otherwise for the selected pet.
     */
    public void prepareStats(int petIndex) {
        mode = 3;
        NativeUImanager.gotoFrame("/ui/island/island_pet_dialog.dat", 3);
        PetActor pet;
        if (GameConfig.gameMode == 1 && PetHouse.getInstance().isInHouse()) {
            pet = PetHouse.getInstance().getPet();
            // Leaves mode at 3 and the table holding the values of the previous call.
            if (pet == null) {
                return;
            }
        } else if (petIndex > 0) {
            pet = PetManager.getInstance().getPet(petIndex);
        } else {
            pet = PetManager.getInstance().getSelectedPet();
        }
        pet.updateMaxStats();
        this.baseStats[0] = pet.getVit();
        for (int i = 0; i < 6; i++) {
            this.baseStats[i + 1] = pet.getSavedStat(i);
        }
        // Row 0 compares current with max vitality; vit 40 and max 55 give a gain of 15.
        this.newStats[0] = pet.getMaxVit();
        for (int i = 0; i < 6; i++) {
            this.newStats[i + 1] = pet.getMaxStat(i);
        }
        for (int i = 0; i < 7; i++) {
            this.gains[i] = (short) (this.newStats[i] - this.baseStats[i]);
        }
    }

    /**
     * Builds up to two lines per stat for the house pet in house mode, otherwise the selected pet:
     * an exp line, then a bonus line when the stat gain is nonzero.
     */
    public void buildLines() {
        mode = 1;
        NativeUImanager.gotoFrame("/ui/island/island_pet_dialog.dat", 1);
        this.lineCount = 0;
        PetActor selectedPet = (GameConfig.gameMode != 1 || !PetHouse.getInstance().isInHouse()) ? PetManager.getInstance().getSelectedPet() : PetHouse.getInstance().getPet();
        // With no pet lineCount stays 0, so only the OK button is drawn.
        if (selectedPet != null) {
            int lineIndex = 0;
            for (int stat = 0; stat < 6; stat++) {
                // When the stat level changed, both exp totals are rebuilt: the saved bonus plus
                // levelBonus for each level below the stat, signed by the stat.
                if (selectedPet.getStatGain(stat) != 0) {
                    short trainedStat = selectedPet.getTrainedStat(stat);
                    short baseStat = selectedPet.getBaseStat(stat);
                    int savedBonus = selectedPet.getSavedBonus(stat);
                    int bonusStat = selectedPet.getBonusStat(stat);
                    // A stat of 0 gets sign -1, but its loop then runs zero times, so the sign has
                    // no effect.
                    int trainedSign = trainedStat > 0 ? 1 : -1;
                    int baseSign = baseStat > 0 ? 1 : -1;
                    for (int level = 0; level < Math.abs((int) trainedStat); level++) {
                        savedBonus += levelBonus(level) * trainedSign;
                    }
                    for (int level = 0; level < Math.abs((int) baseStat); level++) {
                        bonusStat += levelBonus(level) * baseSign;
                    }
                    // Trained 2 with saved 10 gives 10 + 50 + 50 = 110; base 3 with bonus 5 gives
                    // 5 + 150 = 155; the diff of 45 gives an up line.
                    int diff = bonusStat - savedBonus;
                    // A diff of 0 falls to the down branch and shows 0.
                    if (diff > 0) {
                        this.textTypes[lineIndex] = 1;
                        this.textLines[lineIndex] = statNames[stat] + String.format(ISFramework.getString("island_pet_upexp"), Integer.valueOf(diff));
                        lineIndex++;
                    } else {
                        this.textTypes[lineIndex] = 2;
                        this.textLines[lineIndex] = statNames[stat] + String.format(ISFramework.getString("island_pet_downexp"), Integer.valueOf(-diff));
                        lineIndex++;
                    }
                } else {
                    // Without a level change the stored bonus gain is shown directly, and a zero
                    // gain adds no line.
                    int expDelta = selectedPet.getBonusGain(stat);
                    if (expDelta > 0) {
                        this.textTypes[lineIndex] = 1;
                        this.textLines[lineIndex] = statNames[stat] + String.format(ISFramework.getString("island_pet_upexp"), Integer.valueOf(expDelta));
                        lineIndex++;
                    } else if (expDelta < 0) {
                        this.textTypes[lineIndex] = 2;
                        this.textLines[lineIndex] = statNames[stat] + String.format(ISFramework.getString("island_pet_downexp"), Integer.valueOf(-expDelta));
                        lineIndex++;
                    }
                }
                short statGain = selectedPet.getStatGain(stat);
                // The bonus line quotes the base stat value, not the size of the gain.
                if (statGain != 0) {
                    short baseStat2 = selectedPet.getBaseStat(stat);
                    if (statGain > 0) {
                        this.textTypes[lineIndex] = 1;
                        this.textLines[lineIndex] = statNames[stat] + String.format(ISFramework.getString("island_pet_upbonus"), Short.valueOf(baseStat2));
                        lineIndex++;
                    } else if (statGain < 0) {
                        this.textTypes[lineIndex] = 2;
                        this.textLines[lineIndex] = statNames[stat] + String.format(ISFramework.getString("island_pet_downbonus"), Short.valueOf(baseStat2));
                        lineIndex++;
                    }
                }
            }
            this.lineCount = lineIndex;
        }
    }

    /**
     * Builds the training result for pet petIndex and writes the outcome back to the pet, doing
     * nothing when the pet state is 0. The state indexes trainNames, and the state minus 1 is the
     * stat trained, so statLabels[state] labels that stat.
     */
    public void applyTraining(int petIndex, short bonusUsed, short trainPointsLeft, short levelGained, short agilityLeft) {
        PetActor pet = PetManager.getInstance().getPet(petIndex);
        if (pet != null) {
            byte state = pet.getState();
            if (state != 0) {
                this.lineCount = 0;
                this.focusIndex = 0;
                this.petName = pet.getName();
                // The title line is type 3, so drawResult draws it in the default colour.
                this.textTypes[this.lineCount] = 3;
                this.textLines[this.lineCount] = trainNames[state] + ISFramework.getString("island_pet_do");
                this.lineCount++;
                if (trainPointsLeft != 0) {
                    this.textTypes[this.lineCount] = 2;
                    this.textLines[this.lineCount] = String.format(ISFramework.getString("island_pet_downlove"), Short.valueOf(trainPointsLeft));
                    this.lineCount++;
                }
                if (bonusUsed != 0) {
                    this.textTypes[this.lineCount] = 2;
                    this.textLines[this.lineCount] = String.format(ISFramework.getString("island_pet_downstamina"), Short.valueOf(bonusUsed));
                    this.lineCount++;
                }
                // levelGained holds the exp gained here; the loop below reuses it as the leftover
                // exp to store.
                if (levelGained != 0) {
                    this.textTypes[this.lineCount] = 1;
                    this.expUp = levelGained;
                    this.textLines[this.lineCount] = statLabels[state] + String.format(ISFramework.getString("island_pet_upexp_two"), Short.valueOf(this.expUp));
                    this.lineCount++;
                }
                // Trace of the loop: stat 1 with saved 20 and 40 exp needs 50 - 20 = 30, leaving
                // 10, so the stat becomes 2 with saved 0; the next level needs 50, so 10 is kept
                // as the new bonus.
                int statIndex = state - 1;
                short trainedStat = pet.getTrainedStat(statIndex);
                short savedBonus = (short) pet.getSavedBonus(statIndex);
                boolean capped = false;
                // Spend the gained exp on bonus levels until it runs out or the cap is reached
                while (true) {
                    // At stat 100 or vitality 100 the saved bonus is kept and the gained exp is
                    // dropped.
                    if (trainedStat >= 100 || pet.getVit() >= 100) {
                        levelGained = savedBonus;
                        break;
                    }
                    int remaining;
                    if (trainedStat > 0) {
                        if (trainedStat >= 100 || pet.getVit() >= 100) {
                            levelGained = (short) (savedBonus + levelGained);
                            break;
                        }
                        remaining = levelGained - (levelBonus(trainedStat) - savedBonus);
                        // Once capped no further level is taken, and the leftover exp is added to
                        // the saved bonus.
                        if (remaining < 0 || capped) {
                            levelGained = (short) (savedBonus + levelGained);
                            break;
                        }
                        trainedStat = (short) (trainedStat + 1);
                        levelGained = (short) remaining;
                        savedBonus = 0;
                    } else if (trainedStat < 0) {
                        remaining = levelGained - (0 - savedBonus);
                        if (remaining < 0 || capped) {
                            savedBonus = levelBonus(trainedStat);
                            levelGained = (short) (savedBonus + levelGained);
                            break;
                        }
                        trainedStat = (short) (trainedStat + 1);
                        savedBonus = levelBonus(trainedStat);
                        if (trainedStat == 0) {
                            savedBonus = (short) (-levelBonus(trainedStat));
                        }
                        levelGained = (short) remaining;
                    } else {
                        // At 0 a negative saved bonus is paid off before the stat can rise;
                        // falling short stores the negated level 0 bonus plus the exp, so 10 exp
                        // gives -50 + 10 = -40.
                        if (savedBonus < 0) {
                            remaining = levelGained - (0 - savedBonus);
                            if (remaining < 0) {
                                savedBonus = (short) (-levelBonus(trainedStat));
                                levelGained = (short) (savedBonus + levelGained);
                                break;
                            }
                            levelGained = (short) remaining;
                        } else {
                            short bonus = levelBonus(trainedStat);
                            remaining = levelGained - (bonus - savedBonus);
                            if (remaining < 0 || capped) {
                                // A capped pet with enough exp keeps the full level bonus as saved
                                // exp instead of levelling.
                                if (remaining >= 0 && capped) {
                                    levelGained = bonus;
                                }
                                break;
                            }
                            trainedStat = (short) (trainedStat + 1);
                            levelGained = (short) remaining;
                        }
                        savedBonus = 0;
                    }
                    // After each pass that does not stop, the boosted power at the new stat is
                    // checked, so reaching 100 makes the next pass stop levelling.
                    if (pet.getPowerWithBoost(statIndex, trainedStat) >= 100) {
                        capped = true;
                    }
                }
                // The leftover exp becomes the stat's stored bonus.
                pet.setBonusStat(levelGained, (short) statIndex);
                // A nonzero agilityLeft sets the pet state to 0, so later calls for this pet
                // return early; otherwise the remaining train points are the saved agility minus
                // bonusUsed.
                if (agilityLeft != 0) {
                    pet.setRemainingTrainPoints(agilityLeft);
                    pet.setRemainingAgility((short) (pet.getAgility() - trainPointsLeft));
                    pet.setState((byte) 0);
                } else {
                    pet.setRemainingAgility((short) (pet.getAgility() - trainPointsLeft));
                    pet.setRemainingTrainPoints((short) (pet.getSavedAgility() - bonusUsed));
                }
                // A bonus line is added only when the stat rose above the pet's stored trained
                // value.
                if (pet.getTrainedStats()[statIndex] < trainedStat) {
                    pet.setBaseStat(trainedStat, (short) statIndex);
                    this.textTypes[this.lineCount] = 1;
                    this.textLines[this.lineCount] = statLabels[state] + String.format(ISFramework.getString("island_pet_upbonus_to"), Short.valueOf(trainedStat));
                    this.lineCount++;
                }
                // With only the title line there is nothing to report, so mode and frame stay as
                // they were.
                if (this.lineCount > 1) {
                    mode = 2;
                    NativeUImanager.gotoFrame("/ui/island/island_pet_dialog.dat", 2);
                }
            }
        }
    }

    public void handleInput() {
        if (mode == 0) {
            super.processTouch();
            return;
        }
        // Touch names come in pairs of part name and event; a DOWN on the OK hit part closes the
        // dialog.
        int count = NativeUImanager.updateTouchParts("/ui/island/island_pet_dialog.dat");
        for (int i = 0; i < count; i += 2) {
            String[] names = NativeUImanager.touchNames;
            String partsName = names[i];
            if (names[i + 1].equals("DOWN") && partsName.equals("button_hit0")) {
                ISFramework.moveToPart(i);
                resetSelection();
            }
        }
    }

    /**
     * Outside base mode the dialog always blocks; in base mode it blocks only while the widget is
     * shown.
     */
    public boolean isBlocking() {
        if (mode == 0) {
            return isShown();
        }
        return true;
    }

    /**
     * Outside base mode a tap closes the dialog and is consumed.
     */
    public void handleBack() {
        if (mode == 0) {
            super.update();
        } else if (KeyInput.isTapped()) {
            KeyInput.clearTapped();
            resetSelection();
        }
    }

    public boolean isOpen() {
        return mode != 0;
    }

    public int getFocusIndex() {
        return focusIndex;
    }
}
