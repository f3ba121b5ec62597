/*
 * Drives a pet training picker that draws a layout file, takes touches and sends the chosen
 * training to the server. setMode must run before load, because load uses the mode to pick the pet
 * (mode 0 from PetManager, mode 1 from PetHouse). After load, a caller runs handleInput, update
 * and render; all three do nothing when load found no pet. The first tap on a training row selects
 * it. A second tap on the same row opens a yes/no dialog. On yes, update applies the training,
 * sends it, then polls NativeConnection.getislandState() in state 1 until it succeeds, fails or
 * times out.
 */
package app.pet;

import app.config.FrameTimer;
import app.config.ReportConfig;

import app.ui.GlTextRenderer;
import app.ui.PolygonList;

import app.player.PlayerActor;

import app.ui2.DialogWidget;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

public class IslandPetTraining {
    /**
     * Layout file path, also used as the key for every NativeUImanager call on this screen.
     */
    private static final String SSA_FILE = "/ui/island/island_pet_training.dat";
    private static final String[] partsFiles = new String[]{"/ui/parts01.dat", "/ui/parts_icon01.dat"};
    private static final String[] statNames = new String[]{"STR", "INT", "VIT", "AGI", "DEX", "CRT"};
    /**
     * Indexed [mode][training]; each mode has seven names, index 0 is rest in both, and indices
     * match the training_str and training_hit parts 0 to 6.
     */
    private static final String[][] petTrainingNames = new String[][]{new String[]{ISFramework.getString("pet_tr_rest"), ISFramework.getString("pet_tr_attack"), ISFramework.getString("pet_tr_medi"), ISFramework.getString("pet_tr_bath"), ISFramework.getString("pet_tr_run"), ISFramework.getString("pet_tr_dance"), ISFramework.getString("pet_tr_play")}, new String[]{ISFramework.getString("pet_tr_rest"), ISFramework.getString("pet_house_tr_str"), ISFramework.getString("pet_house_tr_int"), ISFramework.getString("pet_house_tr_vit"), ISFramework.getString("pet_house_tr_agi"), ISFramework.getString("pet_house_tr_dex"), ISFramework.getString("pet_house_tr_crt")}};
    private static final String[][][] petTrainingInfoNames = new String[][][]{new String[][]{new String[]{ISFramework.getString("island_pet_rest1_dec"), ISFramework.getString("island_pet_rest2_dec"), "", ""}, new String[]{ISFramework.getString("island_pet_attac_dec"), "", "", ""}, new String[]{ISFramework.getString("island_pet_med_dec"), "", "", ""}, new String[]{ISFramework.getString("island_pet_bath_dec"), "", "", ""}, new String[]{ISFramework.getString("island_pet_run_dec"), "", "", ""}, new String[]{ISFramework.getString("island_pet_dance_dec"), "", "", ""}, new String[]{ISFramework.getString("island_pet_playdec"), "", "", ""}}, new String[][]{new String[]{ISFramework.getString("island_pet_rest1_dec"), ISFramework.getString("island_pet_rest2_dec"), "", ""}, new String[]{ISFramework.getString("pet_house_tr_str_dec"), "", "", ""}, new String[]{ISFramework.getString("pet_house_tr_int_dec"), "", "", ""}, new String[]{ISFramework.getString("pet_house_tr_vit_dec"), "", "", ""}, new String[]{ISFramework.getString("pet_house_tr_agi_dec"), "", "", ""}, new String[]{ISFramework.getString("pet_house_tr_dex_dec"), "", "", ""}, new String[]{ISFramework.getString("pet_house_tr_crt_dec"), "", "", ""}}};
    private PolygonList screen;
    /**
     * Each row is the int[4] from getPartsPosition; draw uses [0] and [1] as the text anchor and
     * [3] minus [1] as the font size, so a row {10, 40, 200, 64} gives size 24.
     */
    private int[][] trainingPos;
    private int[][] infoPos;
    private int[] logPos;
    private int[][] statusPos;
    /**
     * Six rows for trainings 1 to 6; rest has no arrow.
     */
    private int[][] arrowPos;
    private int[] staminaPos;
    /**
     * Highlighted row from 0 to 6; a byte so it can be compared directly with pet.getState().
     */
    private byte selected;
    /**
     * The pet's active training; it only changes when the confirm dialog returns yes.
     */
    private byte currentTraining;
    /**
     * In this class: 0 means choosing, 1 means waiting for the server, 3 means a message dialog is
     * blocking the screen.
     */
    private int state;
    private DialogWidget dialog;
    /**
     * Wait budget for state 1; set only in load and reduced by the frame delta.
     */
    private int timer;
    private int mode = 0;
    private PetActor pet = null;

    /**
     * Draws the names in the base color first; the selected row and then the current training are
     * drawn again on top, so when both are the same row the current-training color wins.
     */
    private void draw() {
        NativeUImanager.drawSsaOne(SSA_FILE);
        this.screen.drawAll();
        // Font size comes from the height of the first training row.
        GlTextRenderer.setFontSize(this.trainingPos[0][3] - this.trainingPos[0][1]);
        GlTextRenderer.setTextColor(-6515564);

        int i;
        for (i = 0; i < 7; ++i) {
            GlTextRenderer.drawText(petTrainingNames[this.mode][i], this.trainingPos[i][0], this.trainingPos[i][1]);
        }

        GlTextRenderer.setTextColor(-16728065);
        // arrowPos holds only trainings 1 to 6, so the index is shifted down by one; the order
        // matches statNames, STR to CRT.
        if (this.selected > 0) {
            GlTextRenderer.setFontSize(this.arrowPos[this.selected - 1][3] - this.arrowPos[this.selected - 1][1]);
            GlTextRenderer.drawTextCentered("↑", this.arrowPos[this.selected - 1][0], this.arrowPos[this.selected - 1][1]);
        }

        GlTextRenderer.setFontSize(this.trainingPos[0][3] - this.trainingPos[0][1]);
        GlTextRenderer.setTextColor(-1);
        GlTextRenderer.drawText(petTrainingNames[this.mode][this.selected], this.trainingPos[this.selected][0], this.trainingPos[this.selected][1]);
        // The centered title uses infoPos[0], which load overwrote with the info_center0 part;
        // rows 3 and 4 are not drawn here.
        GlTextRenderer.drawTextCentered(petTrainingNames[this.mode][this.selected], this.infoPos[0][0], this.infoPos[0][1]);
        GlTextRenderer.drawText(petTrainingInfoNames[this.mode][this.selected][0], this.infoPos[1][0], this.infoPos[1][1]);
        GlTextRenderer.drawText(petTrainingInfoNames[this.mode][this.selected][1], this.infoPos[2][0], this.infoPos[2][1]);
        GlTextRenderer.drawText(ISFramework.getString("island_pet_effectiveness"), this.infoPos[5][0], this.infoPos[5][1]);
        // The stamina label and cost are drawn in another color when getSavedAgility() is below
        // 20, which is the cost shown for any non-rest training; rest shows 0.
        if (this.pet.getSavedAgility() < 20) {
            GlTextRenderer.setTextColor(-65536);
        }

        GlTextRenderer.drawText(ISFramework.getString("island_use_stamina"), this.infoPos[6][0], this.infoPos[6][1]);
        if (this.selected == 0) {
            GlTextRenderer.drawTextCentered("0", this.staminaPos[0], this.staminaPos[1]);
        } else {
            GlTextRenderer.drawTextCentered("20", this.staminaPos[0], this.staminaPos[1]);
        }

        GlTextRenderer.setTextColor(-16728065);
        GlTextRenderer.drawText(petTrainingNames[this.mode][this.currentTraining], this.trainingPos[this.currentTraining][0], this.trainingPos[this.currentTraining][1]);
        GlTextRenderer.setTextColor(-1);

        for (i = 0; i < statNames.length; ++i) {
            GlTextRenderer.drawTextCentered(statNames[i], this.statusPos[i][0], this.statusPos[i][1]);
        }

        // The log line fills the island_pet_now_training format with the current training's name.
        GlTextRenderer.drawTextCentered(String.format(ISFramework.getString("island_pet_now_training"), petTrainingNames[this.mode][this.currentTraining]), this.logPos[0], this.logPos[1]);
    }

    public void unloadResources() {
        NativeUImanager.deleteSsaFile(SSA_FILE);
    }

    /**
     * In state 3 only the dialog is drawn; otherwise the dialog is drawn over the screen.
     */
    public void render() {
        if (this.pet != null) {
            if (this.state != 3) {
                this.draw();
            }

            this.dialog.draw();
        }
    }

    public void load() {
        // Restores the full wait budget each time the screen opens.
        this.timer = 5000;
        // Loads the layout and its parts at scale 1.0 and adds the icon bitmap; frame 1 is set
        // before part positions are read.
        NativeUImanager.loadSsaFileB(ReportConfig.reportDir, SSA_FILE, partsFiles[0], 1.0F);
        NativeUImanager.AddBmpFile(ReportConfig.reportDir, SSA_FILE, partsFiles[1]);
        NativeUImanager.gotoFrame(SSA_FILE, 1);
        this.screen = new PolygonList();
        this.screen.loadLines(SSA_FILE, 255, 255, 255, 255);
        this.trainingPos = new int[7][4];
        this.infoPos = new int[7][4];
        this.statusPos = new int[7][4];
        this.logPos = new int[4];

        int i;
        // Rows come from parts named training_str0 to training_str6 and info_str0 to info_str6.
        for (i = 0; i < 7; ++i) {
            this.trainingPos[i] = NativeUImanager.getPartsPosition(SSA_FILE, "training_str" + i);
            this.infoPos[i] = NativeUImanager.getPartsPosition(SSA_FILE, "info_str" + i);
        }

        this.infoPos[0] = NativeUImanager.getPartsPosition(SSA_FILE, "info_center0");

        for (i = 0; i < 6; ++i) {
            this.statusPos[i] = NativeUImanager.getPartsPosition(SSA_FILE, "status_center" + i);
        }

        this.arrowPos = new int[6][4];

        for (i = 0; i < 6; ++i) {
            this.arrowPos[i] = NativeUImanager.getPartsPosition(SSA_FILE, "arrow_center" + i);
        }

        this.logPos = NativeUImanager.getPartsPosition(SSA_FILE, "log_center0");
        this.staminaPos = new int[4];
        this.staminaPos = NativeUImanager.getPartsPosition(SSA_FILE, "stamina_center");
        // Reads mode here, so setMode must be called first.
        if (this.mode == 0) {
            this.pet = PetManager.getInstance().getSelectedPet();
        } else if (this.mode == 1) {
            this.pet = PetHouse.getInstance().getPet();
        }

        // With no pet, the screen asks its owner to leave (mode 0) or refresh (mode 1). The dialog
        // is never created, which is why every other method checks pet first.
        if (this.pet == null) {
            if (this.mode == 0) {
                PetMenuScreen.setNextState(1);
            } else if (this.mode == 1) {
                PetHouseScreen.requestRefresh();
            }

        } else {
            // Selection and current training both start from the pet's stored state, so the first
            // tap on that row selects it again instead of confirming.
            this.selected = this.pet.getState();
            this.currentTraining = this.pet.getState();
            this.dialog = new DialogWidget();
            this.dialog.loadResources();
            this.dialog.reset();
            // When the pet has no cooldown and the player scene is not ready, the screen opens
            // straight into a blocking message in state 3.
            if (!this.pet.hasCooldown() && !PlayerActor.getInstance2().isSceneReady()) {
                this.dialog.setupMessage(new String[]{ISFramework.getString("island_cantcange_training"), ISFramework.getString("island_training_oneday_atone")}, ISFramework.getString("isnalnd_ok"));
                this.state = 3;
            } else {
                this.state = 0;
            }

        }
    }

    public void setMode(int mode) {
        Math.min(Math.max(0, mode), 1);
        this.mode = mode;
    }

    public void handleInput() {
        if (this.pet != null) {
            // While the dialog is shown, it gets all touches and no row can be hit.
            if (this.dialog.isShown()) {
                this.dialog.processTouch();
            } else if (this.state != 1) {
                // Returns a count of touchNames entries stored as pairs (part name, event), so the
                // loop steps by 2 and only looks at DOWN events.
                int num = NativeUImanager.updateTouchParts(SSA_FILE);

                for (int i = 0; i < num; i += 2) {
                    if (NativeUImanager.touchNames[i + 1].equals("DOWN")) {
                        String name = NativeUImanager.touchNames[i];
                        // Each row branch works the same way. Say current is 2 and selected is 2:
                        // tapping hit4 sets selected to 4, and tapping hit4 again opens
                        // confirmTraining. Tapping hit2 again does nothing because it is already
                        // the current training.
                        if (name.equals("training_hit0")) {
                            if (this.selected != 0) {
                                // Passes the index of the pair in touchNames, not the row number.
                                ISFramework.moveToPart(i);
                                this.selected = 0;
                            } else if (this.selected != this.currentTraining) {
                                ISFramework.moveToPart(i);
                                this.confirmTraining();
                            }
                        }

                        if (name.equals("training_hit1")) {
                            if (this.selected != 1) {
                                ISFramework.moveToPart(i);
                                this.selected = 1;
                            } else if (this.selected != this.currentTraining) {
                                ISFramework.moveToPart(i);
                                this.confirmTraining();
                            }
                        }

                        if (name.equals("training_hit2")) {
                            if (this.selected != 2) {
                                ISFramework.moveToPart(i);
                                this.selected = 2;
                            } else if (this.selected != this.currentTraining) {
                                ISFramework.moveToPart(i);
                                this.confirmTraining();
                            }
                        }

                        if (name.equals("training_hit3")) {
                            if (this.selected != 3) {
                                ISFramework.moveToPart(i);
                                this.selected = 3;
                            } else if (this.selected != this.currentTraining) {
                                ISFramework.moveToPart(i);
                                this.confirmTraining();
                            }
                        }

                        if (name.equals("training_hit4")) {
                            if (this.selected != 4) {
                                ISFramework.moveToPart(i);
                                this.selected = 4;
                            } else if (this.selected != this.currentTraining) {
                                ISFramework.moveToPart(i);
                                this.confirmTraining();
                            }
                        }

                        if (name.equals("training_hit5")) {
                            if (this.selected != 5) {
                                ISFramework.moveToPart(i);
                                this.selected = 5;
                            } else if (this.selected != this.currentTraining) {
                                ISFramework.moveToPart(i);
                                this.confirmTraining();
                            }
                        }

                        // Last of the seven row branches, matching index 6 of petTrainingNames.
                        if (name.equals("training_hit6")) {
                            if (this.selected != 6) {
                                ISFramework.moveToPart(i);
                                this.selected = 6;
                            } else if (this.selected != this.currentTraining) {
                                ISFramework.moveToPart(i);
                                this.confirmTraining();
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Opens a yes/no dialog; update reads result 0 as yes and 1 as no.
     */
    public void confirmTraining() {
        // A non-rest training gets the question plus two more lines; rest gets a blank line
        // followed by the question.
        if (this.selected != 0) {
            this.dialog.setupInputDialog(new String[]{String.format(ISFramework.getString("island_doyou_training"), petTrainingNames[this.mode][this.selected]), ISFramework.getString("island_when_endstamina"), ISFramework.getString("island_change_to_rest")}, ISFramework.getString("yes"), ISFramework.getString("no"));
        } else {
            this.dialog.setupInputDialog(new String[]{"", String.format(ISFramework.getString("island_doyou_training"), petTrainingNames[this.mode][this.selected])}, ISFramework.getString("yes"), ISFramework.getString("no"));
        }

    }

    public void update() {
        if (this.pet != null) {
            // Polls the server result each frame: 0 is treated as done, 1 as still waiting and 2
            // as failure.
            if (this.state == 1) {
                if (NativeConnection.getislandState() == 0) {
                    // On success, mode 0 leaves to the pet menu; mode 1 stays and returns to
                    // choosing.
                    if (this.mode == 0) {
                        PetMenuScreen.setNextState(1);
                    } else if (this.mode == 1) {
                        this.state = 0;
                    }

                    this.dialog.reset();
                } else if (NativeConnection.getislandState() == 1) {
                    // The frame delta is subtracted and cast to int; starting at 5000 with deltas
                    // of 16, the timeout is reached after about 313 updates and shows the same
                    // message as a failure.
                    this.timer = (int) (this.timer - FrameTimer.getFrameDelta());
                    if (this.timer <= 0.0D) {
                        this.dialog.reset();
                        this.dialog.setupMessage(new String[]{"", ISFramework.getString("island_miss_com")}, ISFramework.getString("isnalnd_ok"));
                        // Clears the server state so the next request does not read a stale value.
                        NativeConnection.resetislandState();
                        this.state = 3;
                    }
                } else if (NativeConnection.getislandState() == 2) {
                    this.dialog.reset();
                    this.dialog.setupMessage(new String[]{"", ISFramework.getString("island_miss_com")}, ISFramework.getString("isnalnd_ok"));
                    this.state = 3;
                    NativeConnection.resetislandState();
                }
            } else if (this.state == 0) {
                // On yes, the pet is updated locally (state set, cooldown set to 0) before the
                // request is sent with the pet's island index and the training as a char; the
                // screen then waits in state 1.
                if (this.dialog.isFinished() && this.dialog.getResult() == 0) {
                    this.currentTraining = this.selected;
                    this.dialog.reset();
                    this.pet.setState(this.currentTraining);
                    this.pet.setCooldown(0);
                    NativeConnection.IslandPetChangeTraining(this.pet.getIslandIndex(), (char) this.currentTraining);
                    this.state = 1;
                } else if (this.dialog.isFinished() && this.dialog.getResult() == 1) {
                    this.dialog.reset();
                }
            } else if (this.state == 3 && this.dialog.isFinished() && this.dialog.getResult() == 0) {
                if (this.mode == 0) {
                    PetMenuScreen.setNextState(1);
                } else if (this.mode == 1) {
                    PetHouseScreen.requestRefresh();
                }

                this.dialog.reset();
            }

            // The dialog is updated every frame in every state, so its animations and finish flags
            // move forward even during the wait.
            this.dialog.update();
        }
    }

    /**
     * Lets the owner tell whether the screen is choosing (0), waiting (1) or blocked by a message
     * (3).
     */
    public int getState() {
        return this.state;
    }
}
