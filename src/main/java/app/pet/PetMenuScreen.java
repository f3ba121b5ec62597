/*
 * Drives the island pet menu as a numbered state machine: update reads touch input, updateState
 * applies queued transitions and ticks the active sub-screen, and drawCurrent renders it. Apart
 * from load resetting both to 0, currentState changes only inside updateState. Every other request
 * works by writing the static nextState, either directly, through setNextState from other classes
 * such as PetRenameDialog, or from a sub-screen result. load must run first, since it creates the
 * sub-screens, loads both UI files and caches the button and title rectangles that drawing and
 * hit-testing read. The static variant chooses between the full menu and a two-entry food/expel
 * menu.
 */
package app.pet;

import app.config.GameConfig;
import app.config.ReportConfig;
import app.input.KeyInput;
import app.island.CameraControl;
import app.island2.IslandDetailScreen;
import app.player.PlayerActor;
import app.skill.ItemInventory;
import app.ui.GlTextRenderer;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

/**
 * 島のペットメニューを管理するクラス
 *
 * 状態機械:
 *   0=閉じる
 *   1=メインメニュー
 *   2=エサ
 *   3=しつけ
 *   4=合成
 *   5=スキル習得
 *   6=スキル忘却
 *   7=名前変更
 *   8=手放し
 */
public class PetMenuScreen {
    private PetStatusPanel mainMenu;
    private PetFeedScreen foodMenu;
    private IslandPetTraining trainingMenu;
    private PetFoodWindow learnMenu;
    private PetRenameDialog renameMenu;
    private PetUnionScene mixMenu;
    /**
     * Index into menuLabels or expelMenuLabels of the highlighted entry, with 0 meaning none;
     * button i maps to index i+2, which is also the state a second tap on that button requests.
     */
    private int selectedIndex;
    /**
     * Rectangles of the parts button_str0 to button_str6 in the pet menu file, filled by load; row
     * i is where the label with index i+2 is drawn.
     */
    private int[][] buttonRects;
    private int[] titleRect;
    /**
     * Static so other classes can queue a transition through setNextState and read the state
     * through getState; every instance shares these two values.
     */
    private static int currentState;
    private static int nextState;
    /**
     * Set in load from the top bit of the flags of item data 9309, and forced false when the
     * player's scene is ready; when true, canRename refuses any pet without flag 0x20.
     */
    private boolean hasRenameCard;
    /**
     * Slots 0 and 1 are empty so that each label's index equals the state it opens: 2 food, 3
     * training, 4 mix, 5 learn, 6 forget, 7 rename, 8 release.
     */
    private String[] menuLabels;
    /**
     * Short label table for variant 1: index 2 is food on button 0 and index 3 is expel on button
     * 1.
     */
    private String[] expelMenuLabels;
    /** 0=通常メニュー, 1=簡易メニュー(エサ・追放) */
    private static int variant;
    /**
     * Entry 0 is passed to loadSsaFileB and entry 2 to AddBmpFile for both menu files.
     */
    private static final String[] resourcePaths = new String[] {
            "/ui/parts01.dat", "/ui/parts02.dat", "/ui/parts_icon01.dat"
    };

    /**
     * Builds the label tables from localized strings only; no UI is loaded here, so load is still
     * required before any drawing or input.
     */
    public PetMenuScreen() {
        this.menuLabels = new String[] {
                "", "",
                ISFramework.getString("isl_pet_menu_food"),
                ISFramework.getString("isl_pet_menu_training"),
                ISFramework.getString("isl_pet_menu_mix"),
                ISFramework.getString("isl_pet_menu_learn"),
                ISFramework.getString("isl_pet_menu_forgot"),
                ISFramework.getString("isl_pet_menu_rename"),
                ISFramework.getString("isl_pet_menu_faraway")
        };
        this.expelMenuLabels = new String[] {
                "", "",
                ISFramework.getString("isl_pet_menu_food"),
                ISFramework.getString("isl_pet_menu_expel")
        };
    }

    /**
     * Resets the static variant and both states to 0, so after a reload the menu starts closed
     * with the full layout, then creates fresh sub-screens, loads both UI files and caches the
     * part rectangles.
     */
    public void load() {
        variant = 0;
        this.mainMenu = new PetStatusPanel();
        this.foodMenu = new PetFeedScreen();
        this.trainingMenu = new IslandPetTraining();
        this.renameMenu = new PetRenameDialog();
        this.learnMenu = new PetFoodWindow();
        this.mixMenu = new PetUnionScene();

        String dir = ReportConfig.reportDir;
        String[] rp = resourcePaths;
        NativeUImanager.loadSsaFileB(dir, "/ui/island/island_pet_menu.dat", rp[0], 1.0f);
        NativeUImanager.AddBmpFile(dir, "/ui/island/island_pet_menu.dat", rp[2]);
        NativeUImanager.gotoFrame("/ui/island/island_pet_menu.dat", 1);
        currentState = 0;
        nextState = 0;
        this.selectedIndex = 0;

        NativeUImanager.loadSsaFileB(dir, "/ui/menu_ver2.dat", rp[0], 1.0f);
        NativeUImanager.AddBmpFile(dir, "/ui/menu_ver2.dat", rp[2]);
        NativeUImanager.AddBmpFile(dir, "/ui/menu_ver2.dat", "/ui/menu_icon.dat");
        NativeUImanager.gotoFrame("/ui/menu_ver2.dat", 1);

        // The 7x4 arrays allocated here are replaced by the arrays getPartsPosition returns; with
        // i running from 0 to 6 the part names run from button_str0 to button_str6.
        this.buttonRects = new int[7][4];
        for (int i = 0; i < 7; i++) {
            this.buttonRects[i] = NativeUImanager.getPartsPosition(
                    "/ui/island/island_pet_menu.dat", "button_str" + i);
        }
        this.titleRect = NativeUImanager.getPartsPosition(
                "/ui/island/island_pet_menu.dat", "menu_str");

        this.hasRenameCard = (NativeConnection.getItemData(9309).flags & 0x80000000) != 0;
        if (PlayerActor.getInstance2().isSceneReady()) {
            this.hasRenameCard = false;
        }
    }

    /**
     * Frees only the two SSA files that load opened; each sub-screen keeps its own resources until
     * updateState tears it down.
     */
    public void unloadResources() {
        NativeUImanager.deleteSsaFile("/ui/island/island_pet_menu.dat");
        NativeUImanager.deleteSsaFile("/ui/menu_ver2.dat");
    }

    /**
     * Draws only the active sub-screen plus the back button; states 0 and 8 have no case here and
     * draw nothing.
     */
    public void drawCurrent() {
        switch (currentState) {
            case 1:
                this.mainMenu.draw();
                // Outside network mode 1 the main state shows only the status panel and a back
                // button, matching handleInput, which then reacts only to menu_hit.
                if (NativeConnection.getNetworkMode() != 1) {
                    this.drawBackButton();
                    break;
                }
                NativeUImanager.drawSsaOne("/ui/island/island_pet_menu.dat");
                this.drawMenu();
                break;
            case 2:
                this.foodMenu.draw();
                this.drawBackButton();
                break;
            case 5:
            case 6:
                this.learnMenu.draw();
                this.drawBackButton();
                break;
            case 3:
                this.trainingMenu.render();
                this.drawBackButton();
                break;
            case 4:
                this.drawBackButton();
                this.mixMenu.draw();
                break;
            case 7:
                this.drawBackButton();
                // renameMenu.unload draws the rename dialog, because it calls dialog.draw.
                this.renameMenu.unload();
                break;
        }
    }

    /**
     * Draws every label in the -6515564 colour first, then redraws the title and the highlighted
     * label in colour -1 on top, so the selection stands out without a separate highlight pass.
     */
    private void drawMenu() {
        if (variant == 0) {
            GlTextRenderer.setTextColor(-6515564);
            int[] r0 = this.buttonRects[0];
            // Font size is element 3 minus element 1 of the first button rectangle; for example,
            // {10, 20, 110, 44} gives size 24 for every label.
            GlTextRenderer.setFontSize(r0[3] - r0[1]);
            GlTextRenderer.drawText(this.menuLabels[2], this.buttonRects[0][0], this.buttonRects[0][1]);
            GlTextRenderer.drawText(this.menuLabels[3], this.buttonRects[1][0], this.buttonRects[1][1]);
            GlTextRenderer.drawText(this.menuLabels[8], this.buttonRects[6][0], this.buttonRects[6][1]);
            if (GameConfig.renameEnabled != 0) {
                GlTextRenderer.drawText(this.menuLabels[7], this.buttonRects[5][0], this.buttonRects[5][1]);
            }
            GlTextRenderer.drawText(this.menuLabels[4], this.buttonRects[2][0], this.buttonRects[2][1]);
            GlTextRenderer.drawText(this.menuLabels[5], this.buttonRects[3][0], this.buttonRects[3][1]);
            GlTextRenderer.drawText(this.menuLabels[6], this.buttonRects[4][0], this.buttonRects[4][1]);
            GlTextRenderer.setTextColor(-1);
            GlTextRenderer.drawText(ISFramework.getString("back"), this.titleRect[0], this.titleRect[1]);
            // Example: selectedIndex 5 (learn) redraws menuLabels[5] at buttonRects[3]; values 0
            // and 1 highlight nothing.
            if (this.selectedIndex > 1) {
                GlTextRenderer.drawText(this.menuLabels[this.selectedIndex], this.buttonRects[this.selectedIndex - 2][0], this.buttonRects[this.selectedIndex - 2][1]);
            }
            // With renaming disabled, the rename slot shows ??? in the unselected colour in place
            // of its label, and handleInput ignores button_hit5.
            if (GameConfig.renameEnabled == 0) {
                GlTextRenderer.setTextColor(-6515564);
                GlTextRenderer.drawText("???", this.buttonRects[5][0], this.buttonRects[5][1]);
            }
        } else {
            GlTextRenderer.setTextColor(-6515564);
            int[] r0 = this.buttonRects[0];
            GlTextRenderer.setFontSize(r0[3] - r0[1]);
            GlTextRenderer.drawText(this.expelMenuLabels[2], this.buttonRects[0][0], this.buttonRects[0][1]);
            GlTextRenderer.drawText(this.expelMenuLabels[3], this.buttonRects[1][0], this.buttonRects[1][1]);
            GlTextRenderer.setTextColor(-1);
            GlTextRenderer.drawText(ISFramework.getString("back"), this.titleRect[0], this.titleRect[1]);
            if (this.selectedIndex > 1) {
                GlTextRenderer.drawText(this.expelMenuLabels[this.selectedIndex], this.buttonRects[this.selectedIndex - 2][0], this.buttonRects[this.selectedIndex - 2][1]);
            }
        }
    }

    /**
     * Rewinds menu_ver2 to frame 1 before every draw, then writes the back label at the cached
     * title rectangle.
     */
    private void drawBackButton() {
        NativeUImanager.gotoFrame("/ui/menu_ver2.dat", 1);
        NativeUImanager.drawSsaOne("/ui/menu_ver2.dat");
        GlTextRenderer.setTextColor(-1);
        GlTextRenderer.drawText(ISFramework.getString("isl_pet_menu_back"), this.titleRect[0], this.titleRect[1]);
    }

    /**
     * Returns true when the pet manager mode is 0 or the state has no case here (0 and 8), and
     * false while a menu state handled the frame. Sub-screen states first pass input to their
     * screen, then let a menu_hit tap run the same handler dispatchAction uses.
     */
    public boolean update() {
        if (PetManager.getInstance().getMode() == 0) return true;
        switch (currentState) {
            case 1:
                this.handleInput();
                // Both outcomes return false; a true result from the panel only clears the
                // highlight.
                if (this.mainMenu.handleInput()) {
                    this.selectedIndex = 0;
                    return false;
                }
                return false;
            case 2:
                this.foodMenu.handleInput();
                if (this.menuHit()) this.handleFoodSelection();
                break;
            case 5:
            case 6:
                this.learnMenu.handleInput();
                if (this.menuHit()) this.handleLearnAction();
                break;
            case 3:
                this.trainingMenu.handleInput();
                if (this.menuHit()) this.handleTrainingAction();
                break;
            case 4:
                this.mixMenu.onTouch();
                if (this.menuHit()) this.handleMixAction();
                break;
            case 7:
                this.renameMenu.hideDialog();
                if (this.menuHit()) this.handleRenameAction();
                break;
            default:
                return true;
        }
        return false;
    }

    /**
     * Uses a two-tap scheme: the first DOWN on a button only highlights it through selectedIndex,
     * and a second DOWN on the same button queues its state. Example: button_hit2 tapped twice
     * gives selectedIndex 4, then nextState 4 (mix).
     */
    private void handleInput() {
        if (NativeConnection.getNetworkMode() != 1) {
            if (this.menuHit()) {
                this.exitMenuOffline();
            }
            return;
        }
        if (this.menuHit()) {
            this.exitMenuOnline();
        }
        // touchNames holds name/event pairs, so count is walked in steps of 2, with the name at i
        // and the event at i+1.
        int count = NativeUImanager.updateTouchParts("/ui/island/island_pet_menu.dat");
        for (int i = 0; i < count; i += 2) {
            String name = NativeUImanager.touchNames[i];
            String event = NativeUImanager.touchNames[i + 1];
            if (!event.equals("DOWN")) continue;
            if (name.equals("button_hit0")) {
                if (this.selectedIndex != 2) {
                    ISFramework.moveToPart(i);
                    this.selectedIndex = 2;
                } else {
                    ISFramework.moveToPart(i);
                    nextState = 2;
                }
            } else if (name.equals("button_hit1")) {
                ISFramework.moveToPart(i);
                // In variant 1 this button is expel, so its second tap runs the same release path
                // as button_hit6 does in variant 0.
                if (this.selectedIndex != 3) {
                    if (variant == 0) {
                        this.selectedIndex = 3;
                    } else {
                        this.selectedIndex = 3;
                    }
                } else if (variant == 0) {
                    nextState = 3;
                } else {
                    // Release path: sets pending modes 2 and 0, queues state 8 and switches the
                    // camera to mode 8; state 8 has no case in update or drawCurrent here.
                    PetManager.getInstance().setPendingMode(2);
                    IslandDetailScreen.setPendingMode(0);
                    setNextState(8);
                    CameraControl.getMode().changeMode(8, 0);
                }
            } else if (name.equals("button_hit2")) {
                ISFramework.moveToPart(i);
                if (this.selectedIndex != 4) {
                    this.selectedIndex = 4;
                } else {
                    nextState = 4;
                }
            } else if (name.equals("button_hit3")) {
                ISFramework.moveToPart(i);
                if (this.selectedIndex != 5) {
                    this.selectedIndex = 5;
                } else {
                    nextState = 5;
                }
            } else if (name.equals("button_hit4")) {
                ISFramework.moveToPart(i);
                if (this.selectedIndex != 6) {
                    this.selectedIndex = 6;
                } else {
                    nextState = 6;
                }
            } else if (name.equals("button_hit5") && GameConfig.renameEnabled != 0 && this.canRename()) {
                ISFramework.moveToPart(i);
                if (this.selectedIndex != 7) {
                    this.selectedIndex = 7;
                } else {
                    nextState = 7;
                }
            } else if (name.equals("button_hit6")) {
                ISFramework.moveToPart(i);
                if (this.selectedIndex != 8) {
                    this.selectedIndex = 8;
                } else {
                    PetManager.getInstance().setPendingMode(2);
                    IslandDetailScreen.setPendingMode(0);
                    setNextState(8);
                    CameraControl.getMode().changeMode(8, 0);
                }
            }
        }
    }

    /**
     * The order of checks matters: with no selected pet it refuses; flag 0x20 on the pet allows
     * without any item; otherwise hasRenameCard refuses; and only then does holding at least one
     * item 9309 allow.
     */
    private boolean canRename() {
        PetActor pet = PetManager.getInstance().getSelectedPet();
        if (pet == null) return false;
        if ((pet.getFlags() & 0x20) != 0) return true;
        if (this.hasRenameCard) return false;
        return ItemInventory.getInstance().findItemsById(9309).size() != 0;
    }

    /**
     * Re-reads the touch parts and reports the first DOWN on menu_hit. moveToPart is called only
     * while the pet manager mode is from 1 to 5, but true is returned in every case.
     */
    public boolean menuHit() {
        int count = NativeUImanager.updateTouchParts("/ui/island/island_pet_menu.dat");
        for (int i = 0; i < count; i += 2) {
            if (!NativeUImanager.touchNames[i + 1].equals("DOWN")) continue;
            if (!NativeUImanager.touchNames[i].equals("menu_hit")) continue;
            if (PetManager.getInstance().getMode() > 0 && PetManager.getInstance().getMode() < 6) {
                ISFramework.moveToPart(i);
            }
            return true;
        }
        return false;
    }

    /**
     * Selects the full menu by setting variant 0 and frame 1 of the pet menu file; the state is
     * left unchanged.
     */
    public static void openPetMenu() {
        variant = 0;
        NativeUImanager.gotoFrame("/ui/island/island_pet_menu.dat", 1);
    }

    /**
     * Selects the short food/expel menu by setting variant 1 and frame 2; the state is left
     * unchanged.
     */
    public static void openPetMenuAlt() {
        variant = 1;
        NativeUImanager.gotoFrame("/ui/island/island_pet_menu.dat", 2);
    }

    public static int getState() {
        return currentState;
    }

    /**
     * Only queues the state; the change takes effect at the next updateState.
     */
    public static void setNextState(int state) {
        nextState = state;
    }

    /**
     * Closes the whole menu: clears the pending mode and the selection, returns the camera to mode
     * 4, queues state 0 and drops the highlight. exitMenuOffline performs the same steps.
     */
    private void exitMenuOnline() {
        PetManager.getInstance().setPendingMode(0);
        PetManager.getInstance().clearSelection();
        CameraControl.getMode().changeMode(4, -1);
        setNextState(0);
        this.selectedIndex = 0;
    }

    private void exitMenuOffline() {
        PetManager.getInstance().setPendingMode(0);
        PetManager.getInstance().clearSelection();
        CameraControl.getMode().changeMode(4, -1);
        setNextState(0);
        this.selectedIndex = 0;
    }

    /**
     * Called from updateState on a key tap. Each sub-screen state gets its menu_hit handler, and
     * any state not listed, such as 1, closes the menu, since the caller already filters out 0 and
     * 8.
     */
    private void dispatchAction() {
        switch (currentState) {
            case 2:
                this.handleFoodSelection();
                break;
            case 5:
            case 6:
                this.handleLearnAction();
                break;
            case 3:
                this.handleTrainingAction();
                break;
            case 4:
                this.handleMixAction();
                break;
            case 7:
                this.handleRenameAction();
                break;
            default:
                if (NativeConnection.getNetworkMode() != 1) {
                    this.exitMenuOffline();
                } else {
                    this.exitMenuOnline();
                }
                break;
        }
    }

    /**
     * Food states 5 and 6 step back to food state 2 instead of leaving, states below 5 return to
     * the main menu, and higher states are left alone.
     */
    private void handleFoodSelection() {
        if (this.foodMenu.getState() == 5 || this.foodMenu.getState() == 6) {
            this.foodMenu.setState(2);
        } else if (this.foodMenu.getState() < 5) {
            nextState = 1;
        }
    }

    /**
     * Stays in the learn or forget window until learnMenu reports ready.
     */
    private void handleLearnAction() {
        if (this.learnMenu.isReady()) {
            nextState = 1;
        }
    }

    /**
     * Training state 1 blocks leaving; any other training state returns to the main menu.
     */
    private void handleTrainingAction() {
        if (this.trainingMenu.getState() == 1) return;
        nextState = 1;
    }

    /**
     * A pet with an empty name cannot return to the main menu, so the whole menu closes instead.
     * The steps match exitMenuOnline except the highlight reset, which updateState performs on any
     * state change anyway.
     */
    private void handleMixAction() {
        if (PetManager.getInstance().getSelectedPet().getName().length() != 0) {
            nextState = 1;
        } else {
            PetManager.getInstance().setPendingMode(0);
            PetManager.getInstance().clearSelection();
            CameraControl.getMode().changeMode(4, -1);
            setNextState(0);
        }
    }

    /**
     * Applies the same named/unnamed rule as handleMixAction, here for the rename screen.
     */
    private void handleRenameAction() {
        if (PetManager.getInstance().getSelectedPet().getName().length() != 0) {
            nextState = 1;
        } else {
            PetManager.getInstance().setPendingMode(0);
            PetManager.getInstance().clearSelection();
            CameraControl.getMode().changeMode(4, -1);
            setNextState(0);
        }
    }

    /**
     * Applies a queued transition in a fixed order: release the old sub-screen, prepare the new
     * one, then copy nextState into currentState. currentState is set last because the teardown
     * switch reads its old value. Afterwards it ticks the active sub-screen and, in any state but
     * 0 and 8, turns a key tap into dispatchAction.
     */
    public void updateState() {
        if (nextState != currentState) {
            this.selectedIndex = 0;
            switch (currentState) {
                case 1: this.mainMenu.dispose(); break;
                case 2: this.foodMenu.unload(); break;
                case 5:
                case 6: this.learnMenu.unload(); break;
                case 3: this.trainingMenu.unloadResources(); break;
                case 4: this.mixMenu.release(); break;
                // Leaving the rename state calls renameMenu.onEnter, whose body is empty.
                case 7: this.renameMenu.onEnter(); break;
            }
            switch (nextState) {
                case 1:
                    this.mainMenu.load();
                    // Variant 0 refreshes the panel through update and variant 1 through
                    // refreshBreed; pending mode 4 is set on every entry to state 1.
                    if (variant == 0) {
                        this.mainMenu.update();
                    } else {
                        this.mainMenu.refreshBreed();
                    }
                    PetManager.getInstance().setPendingMode(4);
                    break;
                case 2: this.foodMenu.load(); break;
                // States 5 and 6 share one window, opened with argument 0 for learning and 1 for
                // forgetting.
                case 5: this.learnMenu.open(0); break;
                case 6: this.learnMenu.open(1); break;
                case 3: this.trainingMenu.load(); break;
                case 4: this.mixMenu.init(); break;
                case 7: this.renameMenu.openRenameDialog(); break;
            }
            currentState = nextState;
        }
        switch (currentState) {
            case 1: this.mainMenu.tick(); break;
            case 2:
                // The food screen's result can queue a transition: STATE_CLOSE returns to the main
                // menu, and STATE_FARWELL takes the release path with pending mode 3 and state 8,
                // without the camera change the menu buttons make.
                switch (this.foodMenu.update()) {
                    case STATE_CLOSE: this.setNextState(1); break;
                    case STATE_FARWELL:
                        PetManager.getInstance().setPendingMode(3);
                        IslandDetailScreen.setPendingMode(0);
                        setNextState(8);
                        break;
                    default: break;
                }
                break;
            case 5:
            case 6: this.learnMenu.update(); break;
            case 3: this.trainingMenu.update(); break;
            case 4: this.mixMenu.update(); break;
            case 7: this.renameMenu.handleDialogResult(); break;
        }
        // The tap flag is cleared before dispatching, so one tap triggers at most one
        // dispatchAction here.
        if (currentState != 0 && currentState != 8 && KeyInput.isTapped()) {
            KeyInput.clearTapped();
            this.dispatchAction();
        }
    }
}
