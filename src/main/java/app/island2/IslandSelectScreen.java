/*
 * Shows an island slot picker over the rendered island, and lets the player browse slots, change
 * the login slots, initialize an island or move to one. render() draws the island and then the 2D
 * menu, update() advances the arrows, dialog and camera and runs the handler for the current
 * phase, and handleTouch() sends taps to the dialog, the settings panel or the layout parts. Two
 * ints, phase and subState, carry every flow. Each network step polls a NativeConnection status,
 * where 0 moves on, 1 counts a 5000 ms budget down by frame delta and 2 shows an error. Login
 * slots are packed into one short as left + 100 * right, both one-based. initialize() must run
 * first because it creates the widgets, the dialog and the position arrays that the other methods
 * read.
 */
package app.island2;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import app.config.FrameTimer;
import app.config.GameConfig;
import app.config.ReportConfig;
import app.renbetra.ScreenFader;
import app.ui.GlTextRenderer;
import app.input.KeyInput;
import app.island.CameraControl;
import app.island.IslandItemStorage;
import app.island.IslandManager;
import app.island.IslandManager2;
import app.island.PlantManager;
import app.pet.PetManager;
import app.planter.CultivationManager;
import app.skill.ItemInventory;
import app.skill.MascotManager;
import app.config2.VicinageManager;
import app.ui2.DialogWidget;
import app.ui2.Screen;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Island slot selection and management screen.
 *
 * Lets the player browse island slots, change the login slots, initialize
 * an island, open the settings sub-panel and return to the selected island.
 * The settings, login and initialize menu entries are only available when
 * NativeConnection reports island mode 1.
 */
public class IslandSelectScreen extends Screen {

    // --- Constants ---

    /** Resource paths for the arrow sprites. */
    private static final String[] ARROW_SPRITES = {
            "/ui/island/arrow_big_left.dat",
            "/ui/island/arrow_big_right.dat"
    };

    /** Parts list used for the main screen layout. */
    private static final String[] MAIN_PARTS = {
            "/ui/parts01.dat",
            "/ui/parts_icon01.dat",
            "/ui/parts02.dat"
    };

    /** Parts list used for the arrow ssa overlays. */
    private static final String[] ARROW_PARTS = {
            "/ui/parts01.dat",
            "/ui/parts02.dat",
            "/ui/parts_icon01.dat"
    };

    // --- FSM Phase / Sub-State Constants ---

    /** Main menu: layout files loaded, waiting for user input. */
    private static final int PHASE_MAIN = 1;
    /** Settings sub-panel opened from the first menu button. */
    private static final int PHASE_DETAIL = 2;
    /** Island initialization flow. */
    private static final int PHASE_ACTION = 3;
    /** Login slot selection. */
    private static final int PHASE_SLOT_SELECT = 4;
    /** Island move confirmation flow. */
    private static final int PHASE_MOVE = 5;
    /** Control has passed to the island; nothing is drawn. */
    private static final int PHASE_TRANSITION = 6;

    // --- Sub-states for PHASE_ACTION and PHASE_SLOT_SELECT ---

    /** Confirmation dialog for the island initialization. */
    private static final int ACTION_SUB_CONFIRM_INIT = 1;
    /** Waiting for the island init network response. */
    private static final int ACTION_SUB_WAITING_INIT = 2;
    /** Error dialog displayed. */
    private static final int ACTION_SUB_ERROR = 3;
    /** Reset login slots that point at an empty island. */
    private static final int ACTION_SUB_FIX_LOGIN = 4;
    /** Waiting for the login slot save after such a reset. */
    private static final int ACTION_SUB_WAITING_FIX = 5;
    /** Save the chosen login slots. */
    private static final int ACTION_SUB_SAVE_LOGIN = 7;
    /** Waiting for islandFirstLoginSave response. */
    private static final int ACTION_SUB_SAVING = 8;

    // --- Instance Fields ---

    /** Object map saved on start, restored by restoreIslandState. */
    private ConcurrentHashMap savedIslandMap = null;

    /** Current screen phase (one of the PHASE_* constants). */
    private int phase;

    /** Sub-state within the current phase. */
    private int subState;

    /** Menu item positions: [0]=close btn, [1]=back btn, [2]=action btn, [3..5]=menu buttons. */
    private int[][] menuPositions;

    /** Title text positions: [0]=index, [1]=name, [2]=mode. */
    private int[][] titlePositions;

    /** Login slot selection widget. */
    private IslandLoginSelect slotSelector;

    /** Settings sub-panel widget. */
    private IslandPutMenu subPanel;

    /** Reusable dialog widget. */
    private DialogWidget dialog;

    /** Set when the island list has to be requested again after the move. */
    private boolean pendingReload;

    /** Set when the island state has to be restored after the move. */
    private boolean hasSelection;

    /** Network timeout counter in milliseconds. */
    private int timeoutMs;

    /** Cached island owner UUID for this session. */
    private int islandOwnerUuid;

    /** Camera value saved on start, restored by restoreIslandState. */
    private int savedValue;

    // --- Private Methods ---

    /** Render the main island selection screen with all UI elements. */
    private void drawScreen() {
        // Once the move has finished the phase is PHASE_TRANSITION and no menu element is drawn,
        // but render still draws the island through clearState and draws the fader.
        if (phase == PHASE_TRANSITION) {
            return;
        }

        // Switches to a 2D orthographic projection before the layout is drawn, because clearState
        // left the perspective projection set for the island.
        GlTextRenderer.setupOrtho2D();
        NativeUImanager.drawSsaOne("/ui/island/island_login_select.dat");

        // Draw sub-panel or slot selector based on phase
        switch (phase) {
            // Only the widget that belongs to the active phase is drawn. It sits above the base
            // layout and below the labels and dialog drawn later.
            case PHASE_DETAIL:
                subPanel.draw();
                break;
            case PHASE_SLOT_SELECT:
                slotSelector.draw();
                break;
            default:
                break;
        }

        // Draw island name or placeholder
        int[] centerPos = menuPositions[1];
        // The font size comes from the height of the part rectangle, index 3 minus index 1, of the
        // button_center0 part read in initialize.
        int fontHeight = centerPos[3] - centerPos[1];
        GlTextRenderer.setFontSize(fontHeight);

        // The selected slot is zero-based. displaySlot adds one so it can be shown as the index
        // label and compared with the one-based halves of the login code.
        short selectedSlot = IslandManager.getInstance().getSelectedSlot();
        String islandName = IslandManager.getInstance().getSlotName(selectedSlot);
        int displaySlot = selectedSlot + 1;

        // A non-null slot name counts as an existing island. A null name is an empty slot, and
        // then both the name and the mode label show "----".
        if (islandName != null) {
            String slotText = String.format(ISFramework.getString("island_index"),
                    displaySlot);
            GlTextRenderer.drawTextCentered(slotText,
                    titlePositions[0][0], titlePositions[0][1]);
            GlTextRenderer.drawTextCentered(islandName,
                    titlePositions[1][0], titlePositions[1][1]);

            // Decodes the packed login code. For example, code 302 gives leftSlot 2 and rightSlot
            // 3, so display slot 2 shows the "my" text, display slot 3 shows "oth", and a slot
            // matching both halves shows "both".
            short slotCode = slotSelector.getSelectedCode();
            int leftSlot = slotCode % 100;
            int rightSlot = slotCode / 100;

            // The lock test runs before the mode tests, so a locked island shows "----" even when
            // it is one of the login slots.
            if (IslandManager.getInstance().isLocked(IslandManager.getInstance().getSelectedSlot())) {
                // Locked slot placeholder
                GlTextRenderer.drawTextCentered("----",
                        titlePositions[2][0], titlePositions[2][1]);
            } else if (leftSlot == displaySlot && rightSlot == displaySlot) {
                // Both slots match = mine & other
                String modeText = ISFramework.getString("island_invite_mode_both");
                GlTextRenderer.drawTextCentered(modeText,
                        titlePositions[2][0], titlePositions[2][1]);
            } else if (leftSlot == displaySlot) {
                // Left slot matches = mine only
                String modeText = ISFramework.getString("island_invite_mode_my");
                GlTextRenderer.drawTextCentered(modeText,
                        titlePositions[2][0], titlePositions[2][1]);
            } else if (rightSlot == displaySlot) {
                // Right slot matches = other only
                String modeText = ISFramework.getString("island_invite_mode_oth");
                GlTextRenderer.drawTextCentered(modeText,
                        titlePositions[2][0], titlePositions[2][1]);
            } else {
                GlTextRenderer.drawTextCentered("----",
                        titlePositions[2][0], titlePositions[2][1]);
            }
        } else {
            // Empty slot
            String slotText = String.format(ISFramework.getString("island_index"),
                    displaySlot);
            GlTextRenderer.drawTextCentered(slotText,
                    titlePositions[0][0], titlePositions[0][1]);
            GlTextRenderer.drawTextCentered("----",
                    titlePositions[1][0], titlePositions[1][1]);
            GlTextRenderer.drawTextCentered("----",
                    titlePositions[2][0], titlePositions[2][1]);
        }

        // --- Draw text elements ---

        // Close button text
        fontHeight = menuPositions[0][3] - menuPositions[0][1];
        GlTextRenderer.setFontSize(fontHeight);
        // -1 is the normal text color. Later labels switch to -6515564, which this code uses as
        // the dimmed color, and then set -1 again where needed.
        GlTextRenderer.setTextColor(-1);
        String backText = ISFramework.getString("island_close_button");
        GlTextRenderer.drawText(backText,
                menuPositions[0][0], menuPositions[0][1]);

        // Move back text
        String moveBackText = ISFramework.getString("island_move_back");
        GlTextRenderer.drawTextCentered(moveBackText,
                menuPositions[1][0], menuPositions[1][1]);

        // Menu buttons (island mode 1 only)
        if (NativeConnection.getIslandMode() == 1) {
            // Settings text (dimmed when the selected island is locked)
            if (IslandManager.getInstance().isLocked(IslandManager.getInstance().getSelectedSlot())) {
                // The settings label is dimmed only for a locked island. handleTouch refuses
                // menu_button_hit0 for a locked island in the same way.
                GlTextRenderer.setTextColor(-6515564);
            }
            String initActText = ISFramework.getString("island_move_setting");
            GlTextRenderer.drawText(initActText,
                    menuPositions[3][0], menuPositions[3][1]);

            // Change login text
            GlTextRenderer.setTextColor(-1);
            String changeLoginText = ISFramework.getString("island_move_change_login");
            GlTextRenderer.drawText(changeLoginText,
                    menuPositions[5][0], menuPositions[5][1]);

            // Initialize text (dimmed for the first slot, the pending slot, a missing name or a locked island)
            if (displaySlot == 1
                    || IslandManager.getInstance().getSelectedSlot() == IslandManager.getInstance().getPendingSlot()) {
                // Each of these conditions can set the dimmed color, and none resets it, since the
                // color was set to -1 just before the change-login label. They match the checks
                // handleTouch makes before it starts initialization on menu_button_hit1, where
                // slot index 0 is display slot 1.
                GlTextRenderer.setTextColor(-6515564);
            }
            if (IslandManager.getInstance().getIslandName() == null) {
                GlTextRenderer.setTextColor(-6515564);
            }
            if (IslandManager.getInstance().isLocked(IslandManager.getInstance().getSelectedSlot())) {
                GlTextRenderer.setTextColor(-6515564);
            }
            String initMenuText = ISFramework.getString("island_move_initialize");
            GlTextRenderer.drawText(initMenuText,
                    menuPositions[4][0], menuPositions[4][1]);
        }

        // Action button text (varies by mode and island state)
        if (phase == PHASE_SLOT_SELECT) {
            // In slot-select mode the action button reads "update" and is dimmed only for a locked
            // island. handleTouch also requires isMovable before it starts the save.
            if (IslandManager.getInstance().isLocked(IslandManager.getInstance().getSelectedSlot())) {
                GlTextRenderer.setTextColor(-6515564);
            } else {
                GlTextRenderer.setTextColor(-1);
            }
            String updateText = ISFramework.getString("other_island_update");
            GlTextRenderer.drawTextCentered(updateText,
                    menuPositions[2][0], menuPositions[2][1]);
        } else {
            // Otherwise the button starts a move. It is dimmed for an empty slot, a locked slot,
            // or a login code whose two slots are not both occupied and unlocked.
            if (IslandManager.getInstance().getIslandName() == null) {
                GlTextRenderer.setTextColor(-6515564);
            } else if (IslandManager.getInstance().isLocked(IslandManager.getInstance().getSelectedSlot())) {
                GlTextRenderer.setTextColor(-6515564);
            } else if (!isMovable()) {
                GlTextRenderer.setTextColor(-6515564);
            } else {
                GlTextRenderer.setTextColor(-1);
            }
            String actionText = ISFramework.getString("island_move_determined");
            GlTextRenderer.drawTextCentered(actionText,
                    menuPositions[2][0], menuPositions[2][1]);
        }

        // Lock dialog (if selected island is locked)
        if (IslandManager.getInstance().isLocked(IslandManager.getInstance().getSelectedSlot())
                && !dialog.isShown()) {
            // Builds, draws and resets the lock notice within this frame, so the shared dialog is
            // left reset for the flows that use it. The notice is skipped while a real dialog is
            // shown.
            dialog.setupSimpleList(
                    ISFramework.getStringArray("area_use_house"));
            dialog.update();
            dialog.draw();
            dialog.reset();
        }

        // Navigation arrows
        NativeUImanager.drawSsaOne(ARROW_SPRITES[0]);
        NativeUImanager.drawSsaOne(ARROW_SPRITES[1]);

        // Update sub-panel and draw dialog
        if (phase == PHASE_DETAIL) {
            // The panel description is refreshed after the layout. The shared dialog is drawn last
            // so that it sits on top of everything.
            subPanel.updateDescription();
        }
        dialog.draw();
    }

    /** Reset render state and draw the island. */
    private void clearState() {
        // The island is drawn in perspective first, and drawScreen then lays the 2D menu over it.
        // render calls the two in that order.
        GlTextRenderer.setupPerspective();
        IslandManager.getInstance().drawBase();
        IslandManager.getInstance().drawOverlay();
        IslandManager.getInstance().drawSub();
    }

    /** State handler for PHASE_ACTION — manages the island initialization. */
    private void updateLoginState() {
        // For the input dialogs built in handleTouch, result 0 is the first button ("yes") and
        // result 1 is the second ("no").
        if (subState == ACTION_SUB_CONFIRM_INIT) {
            if (dialog.isFinished()) {
                if (dialog.getResult() == 0) {
                    subState = ACTION_SUB_WAITING_INIT;
                    // destructIsland starts the request. The next sub-state polls getislandState
                    // with a fresh 5000 ms budget.
                    IslandManager.getInstance().destructIsland();
                    timeoutMs = 5000;
                    return;
                } else if (dialog.getResult() == 1) {
                    phase = PHASE_MAIN;
                    subState = 0;
                    return;
                }
            }
        } else if (subState == ACTION_SUB_WAITING_INIT) {
            // Status 0 is success, 1 is still pending, 2 is a failure, 3 means no bag space and 4
            // a house placement error. Any other value leaves the sub-state unchanged, so polling
            // goes on next frame.
            int islandStatus = NativeConnection.getislandState();

            if (islandStatus == 0) {
                // Success — remove the island and check the login slots
                IslandManager.getInstance().removeSelected();

                // After the island is removed, the login code is checked against slot occupancy.
                // For example, code 302 checks indices 1 and 2, and if either no longer holds an
                // island, assignFreeSlot rewrites the code and moves to waiting.
                short slotCode = slotSelector.getSelectedCode();
                short leftIdx = (short) ((slotCode % 100) - 1);
                short rightIdx = (short) ((slotCode / 100) - 1);

                if (!IslandManager.getInstance().isSlotOccupied(leftIdx)) {
                    // Left slot empty — reset the login slots
                    assignFreeSlot();
                } else if (!IslandManager.getInstance().isSlotOccupied(rightIdx)) {
                    // Right slot empty — same as left check
                    assignFreeSlot();
                } else {
                    // Both login slots still valid
                    phase = PHASE_MAIN;
                    // Frame 2 is the frame initialize shows in island mode 1. pendingReload makes
                    // sub-state 8 of a later move ask for the island list again.
                    NativeUImanager.gotoFrame(
                            "/ui/island/island_login_select.dat", 2);
                    pendingReload = true;
                    subState = 0;
                }
            } else if (islandStatus == 1) {
                // Each pending frame subtracts the frame delta. With 16 ms frames, the 5000 ms
                // budget runs out after about 313 frames, and then the failure dialog is shown.
                timeoutMs = (int) (timeoutMs - FrameTimer.getFrameDelta());
                if (timeoutMs <= 0.0) {
                    dialog.reset();
                    dialog.setupMessage(
                            new String[]{"", ISFramework.getString("island_init_miss")},
                            ISFramework.getString("ok"));
                    // The native status is reset before the error sub-state, so later polls do not
                    // see the stale failure code.
                    NativeConnection.resetislandState();
                    subState = ACTION_SUB_ERROR;
                    return;
                }
            } else if (islandStatus == 2) {
                // Status 2 fails at once with the same message as a timeout. Only the order of the
                // steps differs from the timeout branch.
                subState = ACTION_SUB_ERROR;
                dialog.reset();
                dialog.setupMessage(
                        new String[]{"", ISFramework.getString("island_init_miss")},
                        ISFramework.getString("ok"));
                NativeConnection.resetislandState();
                return;
            } else if (islandStatus == 3) {
                // No space in inventory
                subState = ACTION_SUB_ERROR;
                dialog.reset();
                dialog.setupMessage(
                        new String[]{"", ISFramework.getString("island_bag_no_space")},
                        ISFramework.getString("ok"));
                NativeConnection.resetislandState();
                return;
            } else if (islandStatus == 4) {
                // House placement error
                subState = ACTION_SUB_ERROR;
                dialog.reset();
                dialog.setupMessage(
                        ISFramework.getStringArray("island_error_put_house"),
                        ISFramework.getString("ok"));
                NativeConnection.resetislandState();
                return;
            }
        } else if (subState == ACTION_SUB_ERROR) {
            // Error dialog displayed — wait for user dismiss
            if (dialog.isFinished()) {
                // The error dialog has a single "ok" button, result 0. Confirming it returns to
                // the main menu with subState 0, which lets the back key and touches work again.
                if (dialog.getResult() == 0) {
                    phase = PHASE_MAIN;
                    subState = 0;
                    return;
                }
            }
        } else if (subState == ACTION_SUB_FIX_LOGIN) {
            // This sub-state calls assignFreeSlot on every frame. It leaves only when a login half
            // points at an empty slot, because only then does assignFreeSlot send a save and
            // switch to sub-state 5.
            assignFreeSlot();
            return;
        } else if (subState == ACTION_SUB_WAITING_FIX) {
            // Waits for the save sent by assignFreeSlot. Success removes the selected island,
            // shows frame 2 and schedules a list reload. getislandState is read again in each
            // else-if branch.
            if (NativeConnection.getislandState() == 0) {
                phase = PHASE_MAIN;
                IslandManager.getInstance().removeSelected();
                NativeUImanager.gotoFrame(
                        "/ui/island/island_login_select.dat", 2);
                pendingReload = true;
                subState = 0;
                return;
            } else if (NativeConnection.getislandState() == 1) {
                timeoutMs = (int) (timeoutMs - FrameTimer.getFrameDelta());
                if (timeoutMs <= 0.0) {
                    dialog.reset();
                    dialog.setupMessage(
                            new String[]{"", ISFramework.getString("island_init_miss")},
                            ISFramework.getString("ok"));
                    NativeConnection.resetislandState();
                    subState = ACTION_SUB_ERROR;
                    return;
                }
            } else if (NativeConnection.getislandState() == 2) {
                subState = ACTION_SUB_ERROR;
                dialog.reset();
                dialog.setupMessage(
                        new String[]{"", ISFramework.getString("island_init_miss")},
                        ISFramework.getString("ok"));
                NativeConnection.resetislandState();
            }
        }
    }

    /** State handler for PHASE_SLOT_SELECT — saves the chosen login slots. */
    private void updateSaveState() {
        // Sub-state 7 runs once, sending a save if one is needed, and then moves to polling in
        // sub-state 8. Outside island mode 1 nothing is sent, but it still waits for
        // getislandState to reach 0.
        if (subState == ACTION_SUB_SAVE_LOGIN) {
            short originalCode = IslandManager.getInstance().getIslandCode();
            short slotCode = slotSelector.getSelectedCode();

            if (NativeConnection.getIslandMode() == 1) {
                short leftIdx;
                short rightIdx;

                // If the chosen code differs from the stored one, it is saved, with any half that
                // points at an empty slot replaced. If the code is unchanged, a save is sent only
                // when a half points at an empty slot.
                if (originalCode != slotCode) {
                    leftIdx = (short) ((slotCode % 100) - 1);
                    rightIdx = (short) ((slotCode / 100) - 1);

                    if (!IslandManager.getInstance().isSlotOccupied(leftIdx)
                            || !IslandManager.getInstance().isSlotOccupied(rightIdx)) {
                        // Empty halves fall back to slot 1. For example, code 502 with index 4
                        // empty and index 1 occupied gives 0 + 1 + 1 = 2, then + 100 for the empty
                        // right half, so 102.
                        short newValue = 0;
                        if (!IslandManager.getInstance().isSlotOccupied(leftIdx)) {
                            newValue = (short) (newValue + 1);
                        } else {
                            newValue = (short) (newValue + leftIdx + 1);
                        }
                        if (!IslandManager.getInstance().isSlotOccupied(rightIdx)) {
                            newValue = (short) (newValue + 100);
                        } else {
                            newValue = (short) (newValue + 100 * (rightIdx + 1));
                        }
                        // The new code is stored locally right after the save request, so
                        // getIslandCode returns it before the reply arrives.
                        NativeConnection.islandFirstLoginSave(newValue);
                        IslandManager.getInstance().setIslandCode(newValue);
                    } else {
                        NativeConnection.islandFirstLoginSave(slotCode);
                        IslandManager.getInstance().setIslandCode(slotCode);
                    }
                } else {
                    leftIdx = (short) ((originalCode % 100) - 1);
                    rightIdx = (short) ((originalCode / 100) - 1);

                    if (!IslandManager.getInstance().isSlotOccupied(leftIdx)
                            || !IslandManager.getInstance().isSlotOccupied(rightIdx)) {
                        short newValue = 0;
                        if (!IslandManager.getInstance().isSlotOccupied(leftIdx)) {
                            newValue = (short) (newValue + 1);
                        } else {
                            newValue = (short) (newValue + leftIdx + 1);
                        }
                        if (!IslandManager.getInstance().isSlotOccupied(rightIdx)) {
                            newValue = (short) (newValue + 100);
                        } else {
                            newValue = (short) (newValue + 100 * (rightIdx + 1));
                        }
                        NativeConnection.islandFirstLoginSave(newValue);
                        IslandManager.getInstance().setIslandCode(newValue);
                    }
                }
            }
            // The budget is reset whether or not a save was sent, because sub-state 8 always
            // polls.
            timeoutMs = 5000;
            subState = ACTION_SUB_SAVING;
        } else if (subState == ACTION_SUB_SAVING) {
            // On success the flow returns to the main menu and the loading indicator is hidden.
            if (NativeConnection.getislandState() == 0) {
                subState = 0;
                phase = PHASE_MAIN;
                ISFramework.hideLoading();
                return;
            } else if (NativeConnection.getislandState() == 1) {
                timeoutMs = (int) (timeoutMs - FrameTimer.getFrameDelta());
                if (timeoutMs <= 0.0) {
                    dialog.reset();
                    dialog.setupMessage(
                            new String[]{"", ISFramework.getString("island_miss_com")},
                            ISFramework.getString("ok"));
                    NativeConnection.resetislandState();
                    // A timeout and status 2 both show the communication error and end the save
                    // polling, because updateSaveState acts only in sub-states 7 and 8.
                    subState = 4;
                    ISFramework.hideLoading();
                    return;
                }
            } else if (NativeConnection.getislandState() == 2) {
                subState = 4;
                dialog.reset();
                dialog.setupMessage(
                        new String[]{"", ISFramework.getString("island_miss_com")},
                        ISFramework.getString("ok"));
                NativeConnection.resetislandState();
                ISFramework.hideLoading();
            }
        }
    }

    /** State handler for PHASE_MOVE — manages the confirmation and the move to the island. */
    private void updateMoveState() {
        // Sub-state 1 confirms entering the selected island and 2 confirms going back. Then 3
        // waits for the load, 11 for the item list, 12 for the charge items, 7 clears the lists
        // and repairs the login code, 8 rebuilds the island, 9 waits for the list, and 10 is set
        // with PHASE_TRANSITION. 4 is the error dialog.
        if (subState == 1) {
            if (dialog.isFinished()) {
                if (dialog.getResult() == 0) {
                    ISFramework.showLoading();
                    // hasSelection is set when confirmMove returns false. It later makes sub-state
                    // 11 skip the cultivation start and makes sub-state 8 call restoreIslandState.
                    if (!IslandManager.getInstance().confirmMove()) {
                        hasSelection = true;
                    }
                    subState = 3;
                    timeoutMs = 5000;
                    // The fade starts here, and sub-state 8 waits for ScreenFader.isMaxAlpha
                    // before the island is rebuilt. The 5000 ms budget set here is shared by
                    // sub-states 3, 11 and 12 because none of them resets it.
                    ScreenFader.setAlpha(1);
                    ScreenFader.fadeIn(32, 0, 0, 0);
                    return;
                } else if (dialog.getResult() == 1) {
                    subState = 0;
                    phase = PHASE_MAIN;
                    return;
                }
            }
        } else if (subState == 2) {
            // Back to island confirm dialog
            if (dialog.isFinished()) {
                if (dialog.getResult() == 0) {
                    // If the pending slot has no island, slot 0 is loaded. Otherwise that slot is
                    // loaded and hasSelection is set, so the state saved in initialize is restored
                    // at the end.
                    short pendingSlot = IslandManager.getInstance().getPendingSlot();
                    if (!IslandManager.getInstance().isSlotOccupied(pendingSlot)) {
                        IslandManager.getInstance().moveIsland((short) 0);
                    } else {
                        hasSelection = true;
                        IslandManager.getInstance().moveIsland(pendingSlot);
                    }
                    subState = 3;
                    timeoutMs = 5000;
                    ScreenFader.setAlpha(1);
                    ScreenFader.fadeIn(32, 0, 0, 0);
                    ISFramework.showLoading();
                    return;
                } else if (dialog.getResult() == 1) {
                    subState = 0;
                    phase = PHASE_MAIN;
                    return;
                }
            }
        } else if (subState == 3) {
            // Island load in process
            if (NativeConnection.getislandState() == 0) {
                // Chains the next request. Its progress is read from getItemListinIslandState in
                // sub-state 11.
                NativeConnection.getItemListinIsland();
                subState = 11;
                return;
            } else if (NativeConnection.getislandState() == 1) {
                timeoutMs = (int) (timeoutMs - FrameTimer.getFrameDelta());
                if (timeoutMs <= 0.0) {
                    dialog.reset();
                    dialog.setupMessage(
                            new String[]{"", ISFramework.getString("island_move_miss")},
                            ISFramework.getString("ok"));
                    NativeConnection.resetislandState();
                    subState = 4;
                    ISFramework.hideLoading();
                    return;
                }
            } else if (NativeConnection.getislandState() == 2) {
                subState = 4;
                dialog.reset();
                dialog.setupMessage(
                        new String[]{"", ISFramework.getString("island_move_miss")},
                        ISFramework.getString("ok"));
                NativeConnection.resetislandState();
                ISFramework.hideLoading();
                return;
            }
        } else if (subState == 4) {
            if (dialog.isFinished()) {
                if (dialog.getResult() == 0) {
                    phase = PHASE_MAIN;
                    subState = 0;
                    return;
                }
            }
        } else if (subState == 11) {
            // The item-list status uses the same 0, 1 and 2 codes. On success the charge-item
            // request is sent, and its status is polled in sub-state 12.
            int chargeState = NativeConnection.getItemListinIslandState();
            if (chargeState == 0) {
                NativeConnection.islandGetChargeIslandItemServer();
                if (!hasSelection) {
                    // Cultivation is started and the plant manager disabled only for a move that
                    // did not set hasSelection.
                    CultivationManager.getInstance().startCultivation();
                    PlantManager.getInstance().setEnabled(false);
                }
                subState = 12;
                return;
            } else if (chargeState == 1) {
                timeoutMs = (int) (timeoutMs - FrameTimer.getFrameDelta());
                if (timeoutMs <= 0.0) {
                    dialog.reset();
                    dialog.setupMessage(
                            new String[]{"", ISFramework.getString("island_move_miss")},
                            ISFramework.getString("ok"));
                    NativeConnection.resetislandState();
                    subState = 4;
                    ISFramework.hideLoading();
                    return;
                }
            } else if (chargeState == 2) {
                subState = 4;
                dialog.reset();
                dialog.setupMessage(
                        new String[]{"", ISFramework.getString("island_move_miss")},
                        ISFramework.getString("ok"));
                NativeConnection.resetislandState();
                ISFramework.hideLoading();
                return;
            }
        } else if (subState == 12) {
            int chargeState = NativeConnection.getislandChargeItemState();
            if (chargeState == 0) {
                subState = 7;
                return;
            } else if (chargeState == 1) {
                timeoutMs = (int) (timeoutMs - FrameTimer.getFrameDelta());
                if (timeoutMs <= 0.0) {
                    dialog.reset();
                    dialog.setupMessage(
                            new String[]{"", ISFramework.getString("island_move_miss")},
                            ISFramework.getString("ok"));
                    // This step resets the charge-item status, not the island status, because the
                    // charge-item request is the one that failed.
                    NativeConnection.resetislandChargeItemState();
                    subState = 4;
                    ISFramework.hideLoading();
                    return;
                }
            } else if (chargeState == 2) {
                subState = 4;
                dialog.reset();
                dialog.setupMessage(
                        new String[]{"", ISFramework.getString("island_move_miss")},
                        ISFramework.getString("ok"));
                NativeConnection.resetislandChargeItemState();
                ISFramework.hideLoading();
                return;
            }
        } else if (subState == 7) {
            // Clear item lists, then fix the login slots if needed
            ItemInventory.getInstance().getItems().clear();
            IslandItemStorage.getInstance().getInventoryList().clear();
            VicinageManager.clearAll();

            short currentCode = IslandManager.getInstance().getIslandCode();
            short leftIdx;
            short rightIdx;

            // Same login repair as in updateSaveState, but applied to the stored code: any half
            // pointing at an empty slot falls back to slot 1, and the result is saved and stored.
            if (NativeConnection.getIslandMode() == 1) {
                leftIdx = (short) ((currentCode % 100) - 1);
                rightIdx = (short) ((currentCode / 100) - 1);

                if (!IslandManager.getInstance().isSlotOccupied(leftIdx)
                        || !IslandManager.getInstance().isSlotOccupied(rightIdx)) {
                    short newValue = 0;
                    if (!IslandManager.getInstance().isSlotOccupied(leftIdx)) {
                        newValue = (short) (newValue + 1);
                    } else {
                        newValue = (short) (newValue + leftIdx + 1);
                    }
                    if (!IslandManager.getInstance().isSlotOccupied(rightIdx)) {
                        newValue = (short) (newValue + 100);
                    } else {
                        newValue = (short) (newValue + 100 * (rightIdx + 1));
                    }
                    NativeConnection.islandFirstLoginSave(newValue);
                    IslandManager.getInstance().setIslandCode(newValue);
                }
            }
            // The budget restarts for sub-state 8, which waits on getislandState and so also
            // covers the save sent here when one was sent.
            timeoutMs = 5000;
            subState = 8;
            return;
        } else if (subState == 8) {
            // Needs both status 0 and a completed fade. While the fade is still running, status 0
            // simply waits another frame.
            if (NativeConnection.getislandState() == 0 && ScreenFader.isMaxAlpha()) {
                IslandManager2.getInstance().setMode(0);

                if (hasSelection) {
                    // Passing true means the saved camera value is not applied again. Without
                    // hasSelection, the IslandManager in the game.island package is cleared if it
                    // reports house state.
                    restoreIslandState(true);
                } else if (game.island.IslandManager.getInstance().isHouseState()) {
                    game.island.IslandManager.getInstance().clear();
                }
                // The saved map is dropped after this point, so a later call to restoreIslandState
                // does not apply it again.
                savedIslandMap = null;

                // Objects, players and settings are synced, then the pets are loaded before the
                // rebuild and position refresh below.
                NativeConnection.syncIslandObjects();
                NativeConnection.syncIslandPlayers();
                NativeConnection.syncIslandSettings();
                PetManager.getInstance().loadIslandPets();

                // IslandManager2 is cleared and initialized again unless hasSelection is set and
                // isSlotUsed is false.
                if (!hasSelection || IslandManager.getInstance().isSlotUsed()) {
                    IslandManager2.getInstance().clearAll();
                    IslandManager2.getInstance().init();
                }

                if (NativeConnection.getIslandMode() != 1) {
                    IslandManager2.getInstance().drawAll();
                }

                PetManager.getInstance().refreshPetPositions();
                if (GameConfig.skeletonMode == 1) {
                    MascotManager.getInstance().refreshAllPositions();
                }
                // The island list is requested with the owner UUID cached in initialize. Sub-state
                // 9 then waits for getislandState to return 0.
                if (pendingReload) {
                    NativeConnection.GetislandList(islandOwnerUuid);
                }
                subState = 9;
                return;
            } else if (NativeConnection.getislandState() == 1) {
                timeoutMs = (int) (timeoutMs - FrameTimer.getFrameDelta());
                if (timeoutMs <= 0.0) {
                    dialog.reset();
                    dialog.setupMessage(
                            new String[]{"", ISFramework.getString("island_miss_com")},
                            ISFramework.getString("ok"));
                    NativeConnection.resetislandState();
                    subState = 4;
                    ISFramework.hideLoading();
                    return;
                }
            } else if (NativeConnection.getislandState() == 2) {
                subState = 4;
                dialog.reset();
                dialog.setupMessage(
                        new String[]{"", ISFramework.getString("island_miss_com")},
                        ISFramework.getString("ok"));
                NativeConnection.resetislandState();
                ISFramework.hideLoading();
            }
        } else if (subState == 9) {
            if (NativeConnection.getislandState() == 0) {
                // Hands over: the detail screen mode and the panel are reset, the fader is
                // cleared, and PHASE_TRANSITION stops drawScreen and updateMoveState. subState 10
                // being non-zero keeps the back key from opening the confirm dialog.
                IslandDetailScreen.setPendingMode(0);
                IslandPanel.resetPanel();
                ScreenFader.reset();
                phase = PHASE_TRANSITION;
                subState = 10;
                ISFramework.hideLoading();
            } else if (NativeConnection.getislandState() == 1) {
                timeoutMs = (int) (timeoutMs - FrameTimer.getFrameDelta());
                if (timeoutMs <= 0.0) {
                    dialog.reset();
                    dialog.setupMessage(
                            new String[]{"", ISFramework.getString("island_miss_com")},
                            ISFramework.getString("ok"));
                    NativeConnection.resetislandState();
                    subState = 4;
                    ISFramework.hideLoading();
                    return;
                }
            } else if (NativeConnection.getislandState() == 2) {
                subState = 4;
                dialog.reset();
                dialog.setupMessage(
                        new String[]{"", ISFramework.getString("island_miss_com")},
                        ISFramework.getString("ok"));
                NativeConnection.resetislandState();
                ISFramework.hideLoading();
            }
        }
    }

    /** Reset login slots that point at an empty island to the first slot and save them. */
    private void assignFreeSlot() {
        // Halves that point at an empty slot are reset to 1, and the selector is moved to left
        // entry 0 or right entry 4. For example, code 305 with index 4 empty and index 2 occupied
        // becomes 1 + 3 * 100 = 301.
        short slotCode = slotSelector.getSelectedCode();
        int leftVal = slotCode % 100;
        int rightVal = slotCode / 100;
        short leftIdx = (short) (leftVal - 1);
        short rightIdx = (short) (rightVal - 1);

        if (!IslandManager.getInstance().isSlotOccupied(leftIdx)
                || !IslandManager.getInstance().isSlotOccupied(rightIdx)) {
            if (!IslandManager.getInstance().isSlotOccupied(leftIdx)) {
                slotSelector.selectLeft(0);
                leftVal = 1;
            } else {
                leftVal = leftIdx + 1;
            }

            if (!IslandManager.getInstance().isSlotOccupied(rightIdx)) {
                slotSelector.selectRight(4);
                rightVal = 1;
            } else {
                rightVal = rightIdx + 1;
            }

            short newValue = (short) (leftVal + rightVal * 100);
            NativeConnection.islandFirstLoginSave(newValue);
            IslandManager.getInstance().setIslandCode(newValue);
            // Sub-state 5 is set only when a save was sent. If both halves hold islands, the code
            // and subState are left unchanged.
            subState = 5;
        }
    }

    /** Whether both slots of the selected login code hold unlocked islands. */
    private boolean isMovable() {
        // Both halves of the selected code must hold an island and be unlocked. For example, code
        // 302 checks slot indices 1 (left) and 2 (right).
        short slotCode = slotSelector.getSelectedCode();
        int rightIdx = (slotCode / 100) - 1;
        int leftIdx = (slotCode % 100) - 1;

        boolean rightOccupied = IslandManager.getInstance().isSlotOccupied(rightIdx);
        boolean rightLocked = IslandManager.getInstance().isLocked(rightIdx);
        boolean leftOccupied = IslandManager.getInstance().isSlotOccupied(leftIdx);
        boolean leftLocked = IslandManager.getInstance().isLocked(leftIdx);

        return rightOccupied && !rightLocked && leftOccupied && !leftLocked;
    }

    /** Ask whether to go back to the island. */
    private void showMoveConfirm() {
        // Sets up the go-back dialog as PHASE_MOVE sub-state 2. handleTouch ignores layout touches
        // while subState is 2, so only the dialog receives input.
        phase = PHASE_MOVE;
        subState = 2;
        String confirmText0 = "";
        String confirmText1 = ISFramework.getString("island_move_back_island");
        dialog.setupInputDialog(
                new String[]{confirmText0, confirmText1},
                ISFramework.getString("yes"),
                ISFramework.getString("no"));
        dialog.update();
    }

    // --- Screen Lifecycle ---

    @Override
    public void onStart() {
        // Drops the loaded layout and the saved map. initialize loads the layout again and, in
        // island mode 1, takes a new copy of the map.
        NativeUImanager.deleteSsaFile("/ui/island/island_login_select.dat");
        savedIslandMap = null;
    }

    @Override
    public void onStop() {
    }

    /**
     * Order matters: first the island, then the menu, then a viewport reset, and the fader last so
     * that the fade covers everything.
     */
    public void render() {
        clearState();
        drawScreen();
        GlTextRenderer.resetViewport();
        ScreenFader.draw();
    }

    /**
     * Loads the layout with its parts, reads the part rectangles from frames 2 and 3, and then
     * picks the frame to show by island mode. Each row of the position arrays is replaced by the
     * array getPartsPosition returns.
     */
    public void initialize() {
        phase = PHASE_MAIN;
        ScreenFader.reset();

        String baseDir = ReportConfig.reportDir;

        // Load the main screen SSA file
        NativeUImanager.loadSsaFileB(baseDir,
                "/ui/island/island_login_select.dat", MAIN_PARTS[0], 1.0f);
        NativeUImanager.AddBmpFile(baseDir,
                "/ui/island/island_login_select.dat", MAIN_PARTS[1]);
        NativeUImanager.AddBmpFile(baseDir,
                "/ui/island/island_login_select.dat", MAIN_PARTS[2]);

        NativeUImanager.gotoFrame("/ui/island/island_login_select.dat", 2);

        slotSelector = new IslandLoginSelect();
        subPanel = new IslandPutMenu();
        menuPositions = new int[6][4];
        titlePositions = new int[3][4];

        // Get positions of menu items and text labels
        NativeUImanager.gotoFrame("/ui/island/island_login_select.dat", 2);
        menuPositions[0] = NativeUImanager.getPartsPosition(
                "/ui/island/island_login_select.dat", "menu_str");
        menuPositions[1] = NativeUImanager.getPartsPosition(
                "/ui/island/island_login_select.dat", "button_center0");
        menuPositions[2] = NativeUImanager.getPartsPosition(
                "/ui/island/island_login_select.dat", "button_center1");
        titlePositions[0] = NativeUImanager.getPartsPosition(
                "/ui/island/island_login_select.dat", "title_center0");
        titlePositions[1] = NativeUImanager.getPartsPosition(
                "/ui/island/island_login_select.dat", "title_center1");
        titlePositions[2] = NativeUImanager.getPartsPosition(
                "/ui/island/island_login_select.dat", "title_center2");

        // The three menu-button label positions are read from frame 3. The frame chosen afterwards
        // does not change these stored positions.
        NativeUImanager.gotoFrame("/ui/island/island_login_select.dat", 3);
        menuPositions[3] = NativeUImanager.getPartsPosition(
                "/ui/island/island_login_select.dat", "menu_button_str0");
        menuPositions[4] = NativeUImanager.getPartsPosition(
                "/ui/island/island_login_select.dat", "menu_button_str1");
        menuPositions[5] = NativeUImanager.getPartsPosition(
                "/ui/island/island_login_select.dat", "menu_button_str2");

        if (NativeConnection.getIslandMode() == 1) {
            NativeUImanager.gotoFrame("/ui/island/island_login_select.dat", 2);
            // Only island mode 1 keeps a copy of the object map, which restoreIslandState sets
            // back. In other modes savedIslandMap stays null and nothing is restored.
            savedIslandMap = IslandManager.getInstance().getPrimaryImage().copyObjectMap();
        } else {
            NativeUImanager.gotoFrame("/ui/island/island_login_select.dat", 1);
        }

        // The camera value is captured before the camera is reset below, so
        // restoreIslandState(false) can bring it back.
        savedValue = CameraControl.getMode().getValue();

        // Load arrow sprites
        NativeUImanager.loadSsaFileB(baseDir,
                ARROW_SPRITES[0], ARROW_PARTS[0], 2.0f);
        NativeUImanager.AddBmpFile(baseDir,
                ARROW_SPRITES[0], ARROW_PARTS[2]);
        NativeUImanager.loadSsaFileB(baseDir,
                ARROW_SPRITES[1], ARROW_PARTS[0], 2.0f);
        NativeUImanager.AddBmpFile(baseDir,
                ARROW_SPRITES[1], ARROW_PARTS[2]);

        // Set arrow positions
        int[] arrowPos0 = NativeUImanager.getPartsPosition(
                "/ui/island/island_login_select.dat", "anime_pos0");
        // Layout coordinates are scaled to the screen. For example, a part at x 100 with scale X
        // 1.5 places the arrow at x 150, with the fraction truncated.
        NativeUImanager.setPosition(ARROW_SPRITES[0],
                (int) (arrowPos0[0] * GlTextRenderer.getScreenInfo().getScaleX()),
                (int) (arrowPos0[1] * GlTextRenderer.getScreenInfo().getScaleY()));

        int[] arrowPos1 = NativeUImanager.getPartsPosition(
                "/ui/island/island_login_select.dat", "anime_pos1");
        NativeUImanager.setPosition(ARROW_SPRITES[1],
                (int) (arrowPos1[0] * GlTextRenderer.getScreenInfo().getScaleX()),
                (int) (arrowPos1[1] * GlTextRenderer.getScreenInfo().getScaleY()));

        // Reset the camera
        CameraControl.getMode().reset();
        // Uses the same reset and target as the arrow taps in handleTouch, so each slot is shown
        // from the same camera setup.
        CameraControl.getMode().setTarget(7, -1);

        // The selector and the settings panel load their resources before the selection is applied
        // to them below.
        slotSelector.load();
        subPanel.load();

        // Create reusable dialog widget
        dialog = new DialogWidget();
        dialog.loadResources();
        dialog.reset();

        // Initialize slot selection
        short leftSlot = (short) (IslandManager.getInstance().getIslandIndex() - 1);
        slotSelector.selectLeft(leftSlot);
        short rightSlot = (short) (IslandManager.getInstance().getIslandGroup() + 3);
        slotSelector.selectRight(rightSlot);

        // Each opening starts with a clean flow: a full budget, no pending reload or selection,
        // the main phase and subState 0.
        timeoutMs = 5000;
        pendingReload = false;
        hasSelection = false;
        // The owner UUID is cached for the island-list request that sub-state 8 sends when
        // pendingReload is set.
        islandOwnerUuid = NativeConnection.GetIslandOwnerUUID();
        phase = PHASE_MAIN;
        subState = 0;
    }

    /**
     * Arrow animation advances by the frame delta truncated to an int. The dialog is updated
     * before the phase handlers, so isFinished and getResult reflect this frame.
     */
    public void update() {
        // Advance arrow sprite animations
        NativeUImanager.addAnimTime(ARROW_SPRITES[0],
                (int) FrameTimer.getFrameDelta());
        NativeUImanager.addAnimTime(ARROW_SPRITES[1],
                (int) FrameTimer.getFrameDelta());

        // Update dialog
        dialog.update();

        // Update island and camera
        IslandManager.getInstance().refreshRotation();
        CameraControl.getMode().update();

        // Phase-specific updates
        switch (phase) {
            // A non-zero result from the panel closes it, returns to the main menu and schedules a
            // list reload for the next move.
            case PHASE_DETAIL: {
                int subResult = subPanel.update();
                if (subResult != 0) {
                    pendingReload = true;
                    phase = PHASE_MAIN;
                }
                break;
            }
            // The initialization and save handlers run only in their phase. The slot selector
            // ticks before its save logic.
            case PHASE_ACTION:
                updateLoginState();
                break;
            case PHASE_SLOT_SELECT:
                slotSelector.tick();
                updateSaveState();
                break;
            default:
                break;
        }

        // Handle move confirmation phase
        if (phase == PHASE_MOVE) {
            // The move handler runs every frame while the phase is PHASE_MOVE. Success leaves it
            // by switching to PHASE_TRANSITION.
            updateMoveState();
        }

        // Handle back key
        if (KeyInput.isTapped()) {
            // The back key is consumed every frame. It opens the go-back dialog only when subState
            // is 0, that is, when no flow is active.
            KeyInput.clearTapped();
            if (subState == 0) {
                showMoveConfirm();
            }
        }
    }

    /**
     * Touch goes first to a shown dialog, then to a blocking settings panel, and only after that
     * to the layout parts.
     */
    public void handleTouch() {
        // Route touch to dialog if shown
        if (dialog.isShown()) {
            dialog.processTouch();
            return;
        }

        // Route touch to sub-panel if blocking
        if (subPanel.isBlocking()) {
            subPanel.tick();
            return;
        }

        // Layout touches are ignored while subState is 5 or more, while the native island status
        // is pending, or while the go-back dialog waits in sub-state 2. subState values are shared
        // by several phases.
        if (subState >= 5
                || NativeConnection.getislandState() == 1
                || subState == 2) {
            return;
        }

        int touchCount = NativeUImanager.updateTouchParts(
                "/ui/island/island_login_select.dat");

        // touchNames holds pairs of part name and touch phase, so i steps by 2 and touchCount
        // counts entries, not pairs. Only "DOWN" entries trigger actions.
        for (int i = 0; i < touchCount; i += 2) {
            String partName = NativeUImanager.touchNames[i];
            String touchPhase = NativeUImanager.touchNames[i + 1];

            if (touchPhase.equals("DOWN")) {
                if (partName.equals("menu_hit")) {
                    // Back to the island
                    if (phase != PHASE_MOVE) {
                        ISFramework.moveToPart(i);
                        showMoveConfirm();
                    }
                } else if (partName.equals("anime_hit1")) {
                    // Right arrow
                    if (phase != PHASE_MOVE && phase != PHASE_ACTION) {
                        ISFramework.moveToPart(i);
                        // Moves the selection by one slot and resets the camera to the same target
                        // that initialize uses.
                        IslandManager.getInstance().shiftSlot(1);
                        CameraControl.getMode().reset();
                        CameraControl.getMode().setTarget(7, -1);
                    }
                } else if (partName.equals("anime_hit0")) {
                    // Left arrow
                    if (phase != PHASE_MOVE && phase != PHASE_ACTION) {
                        ISFramework.moveToPart(i);
                        IslandManager.getInstance().shiftSlot(-1);
                        CameraControl.getMode().reset();
                        CameraControl.getMode().setTarget(7, -1);
                    }
                } else if (partName.equals("button_hit0")) {
                    // Back button
                    ISFramework.moveToPart(i);
                    // In a sub-phase, the back button only returns to PHASE_MAIN and leaves
                    // subState unchanged. In the main menu it opens the go-back dialog.
                    if (phase != PHASE_MAIN) {
                        phase = PHASE_MAIN;
                    } else {
                        showMoveConfirm();
                    }
                } else if (partName.equals("button_hit1")) {
                    // Action button (move / update)
                    short selectedSlot = IslandManager.getInstance().getSelectedSlot();
                    // A locked island ends the whole method, so later touch entries and the widget
                    // input at the end are skipped for this call.
                    if (IslandManager.getInstance().isLocked(selectedSlot)) {
                        return;
                    }

                    if (phase == PHASE_SLOT_SELECT) {
                        if (isMovable()) {
                            ISFramework.moveToPart(i);
                            // subState 7 is ACTION_SUB_SAVE_LOGIN, so the next update sends the
                            // save through updateSaveState.
                            subState = 7;
                        }
                    } else {
                        String islandName =
                                IslandManager.getInstance().getIslandName();
                        if (islandName != null) {
                            ISFramework.moveToPart(i);
                            phase = PHASE_MOVE;

                            // "Enter this island: [name]"
                            String confirmText =
                                    String.format(
                                            ISFramework.getString("island_move_this_island"),
                                            islandName);
                            dialog.setupInputDialog(
                                    new String[]{"", confirmText},
                                    ISFramework.getString("yes"),
                                    ISFramework.getString("no"));
                            // Sub-state 1 of PHASE_MOVE: result 0 in updateMoveState calls
                            // confirmMove and starts the load.
                            subState = 1;
                        }
                    }
                } else if (partName.equals("menu_button_hit0")) {
                    // Settings sub-panel (island mode 1 only)
                    if (NativeConnection.getIslandMode() == 1) {
                        short selectedSlot = IslandManager.getInstance().getSelectedSlot();
                        if (IslandManager.getInstance().isLocked(selectedSlot)) {
                            return;
                        }
                        ISFramework.moveToPart(i);
                        // The panel is loaded again each time it opens, before PHASE_DETAIL routes
                        // drawing and input to it.
                        subPanel.load();
                        phase = PHASE_DETAIL;
                    }
                } else if (partName.equals("menu_button_hit1")) {
                    // Initialize (island mode 1 only)
                    if (NativeConnection.getIslandMode() == 1) {
                        short selectedSlot = IslandManager.getInstance().getSelectedSlot();

                        // Slot index 0 (display 1), the pending slot, an empty slot and a locked
                        // slot cannot be initialized. These are the cases drawScreen dims. Either
                        // way the method returns here.
                        if (selectedSlot != 0
                                && IslandManager.getInstance().getSelectedSlot() != IslandManager.getInstance().getPendingSlot()
                                && IslandManager.getInstance().getIslandName() != null
                                && !IslandManager.getInstance().isLocked(selectedSlot)) {
                            ISFramework.moveToPart(i);
                            phase = PHASE_ACTION;
                            subState = 1;

                            // "Initialize island? (slot N)" / "Pick all objects?"
                            int displaySlot = selectedSlot + 1;
                            String slotText =
                                    String.format(
                                            ISFramework.getString("island_move_init_this_island"),
                                            (short) displaySlot);
                            String pickText0 = ISFramework.getString("island_move_pick_obj_all");
                            // Result 0 of this dialog makes updateLoginState call destructIsland.
                            // Result 1 returns to the main menu.
                            dialog.setupInputDialog(
                                    new String[]{slotText, pickText0},
                                    ISFramework.getString("yes"),
                                    ISFramework.getString("no"));
                            return;
                        }
                        return;
                    }
                } else if (partName.equals("menu_button_hit2")) {
                    // Change login / slot select
                    if (NativeConnection.getIslandMode() == 1) {
                        ISFramework.moveToPart(i);
                        phase = PHASE_SLOT_SELECT;
                        // The selector is set from the stored index and group each time slot
                        // select opens, with the same offsets as initialize.
                        short leftSlot = (short) (IslandManager.getInstance().getIslandIndex() - 1);
                        slotSelector.selectLeft(leftSlot);
                        short rightSlot = (short) (IslandManager.getInstance().getIslandGroup() + 3);
                        slotSelector.selectRight(rightSlot);
                        return;
                    }
                }
            }
        }

        // Handle sub-widget input
        if (phase == PHASE_DETAIL) {
            // Sub-widgets get input only after the layout parts, and only if no branch above
            // returned.
            subPanel.tick();
        } else if (phase == PHASE_SLOT_SELECT) {
            slotSelector.handleInput();
        }
    }

    /**
     * Restores the island state saved when the screen was opened.
     *
     * @param restoreCamera passed to enterIsland; when false the saved camera value is set again
     */
    public void restoreIslandState(boolean restoreCamera) {
        // Enter the island
        IslandManager.getInstance().enterIsland(restoreCamera);

        // Restore the saved object map if there is one
        if (savedIslandMap != null) {
            // Sets back the object map copied in initialize, which is only non-null in island mode
            // 1 and before sub-state 8 clears it.
            IslandManager.getInstance().getPrimaryImage().setObjectMap(savedIslandMap);
        }

        // Restore the camera value
        if (!restoreCamera) {
            // Reapplies the camera value captured in initialize before the camera reset.
            CameraControl.getMode().setValue(savedValue);
        }
    }
}
