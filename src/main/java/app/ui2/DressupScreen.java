/*
 * Runs the dress-up screen. Preset 0 mirrors the player actor's current appearance, and presets
 * 1–3 are saved outfits of four slots each, previewed on a 3D model the player can drag and pinch.
 * handleTouch turns touches into request and tap fields, and it moves the preview camera directly.
 * update feeds those fields into a mode state machine, which opens yes/no or help dialogs, edits
 * presets and pushes slot values onto the actor. drawFrame renders panels, item list, preview and
 * dialogs, gated by bit-flag fields that each mode sets. Presets 1–3 move to and from native
 * storage through NativeConnection as twelve ints.
 */
package app.ui2;

import android.content.SharedPreferences;
import android.opengl.GLU;

import app.config.FrameTimer;
import app.config.GameConfig;
import app.config.ReportConfig;
import app.input.TouchInput;
import app.island2.IslandMainScreen;
import app.player.PlayerActor;
import app.skill.ItemInventory;
import app.skill.ShopItem;
import app.ui.ChatLogView;
import app.ui.ColorPolygon;
import app.ui.GlTextRenderer;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import geometry.TouchPoint;
import geometry.Vector3;

/**
 * A Screen whose constructor only allocates working objects; enter loads the UI files and resets
 * the state that update, handleTouch and drawFrame read.
 */
public class DressupScreen extends Screen {

    // ========= CONSTANTS =========

    // Help dialog strings
    private static String[] helpLines1 = ISFramework.getStringArray("dressup_dialog_help1");
    /**
     * The three help arrays are the pages that showDialogLines shows for dialogStep 0, 1 and 2, in
     * that order.
     */
    private static String[] helpLines2 = ISFramework.getStringArray("dressup_dialog_help2");
    private static String[] helpLines3 = ISFramework.getStringArray("dressup_dialog_help3");
    private static String helpButtonLabel = ISFramework.getString("dressup_dialog_help_btn");

    // Change dialog strings
    private static String[] changeLines1 = ISFramework.getStringArray("dressup_dialog_change1");
    /**
     * showChangeDialog picks one of these by preset index 1–3; there is no array for preset 0.
     */
    private static String[] changeLines2 = ISFramework.getStringArray("dressup_dialog_change2");
    private static String[] changeLines3 = ISFramework.getStringArray("dressup_dialog_change3");

    // Reset dialog strings
    private static String[] resetLines1 = ISFramework.getStringArray("dressup_dialog_reset1");
    /**
     * showResetDialog picks one of these by preset index 1–3, in the same way as the change
     * arrays.
     */
    private static String[] resetLines2 = ISFramework.getStringArray("dressup_dialog_reset2");
    private static String[] resetLines3 = ISFramework.getStringArray("dressup_dialog_reset3");

    // Tab/category titles
    private static String itemTitle0 = ISFramework.getString("dressup_item_title_str00");
    /**
     * drawItemList indexes these four titles by selectedSlot, so their order must match the tabs
     * array.
     */
    private static String itemTitle1 = ISFramework.getString("dressup_item_title_str01");
    private static String itemTitle2 = ISFramework.getString("dressup_item_title_str02");
    private static String itemTitle3 = ISFramework.getString("dressup_item_title_str03");

    // Panel labels
    private static String presetLabel0 = ISFramework.getString("dressup_setting_preset0");
    /**
     * The preset labels are drawn on the preset buttons, and drawPreviewAndLabel also appends them
     * to the name line while titleMode is 0.
     */
    private static String presetLabel1 = ISFramework.getString("dressup_setting_preset1");
    private static String presetLabel2 = ISFramework.getString("dressup_setting_preset2");
    private static String presetLabel3 = ISFramework.getString("dressup_setting_preset3");
    private static String unsetLabel = ISFramework.getString("dressup_setting_unset");
    private static String resetLabel = ISFramework.getString("dressup_setting_reset");
    private static String changeLabel = ISFramework.getString("dressup_setting_change");
    private static String helpLabel = ISFramework.getString("dressup_setting_help");
    private static String partsLabel0 = ISFramework.getString("dressup_setting_parts0");
    private static String partsLabel1 = ISFramework.getString("dressup_setting_parts1");
    private static String partsLabel2 = ISFramework.getString("dressup_setting_parts2");
    private static String partsLabel3 = ISFramework.getString("dressup_setting_parts3");
    private static String titleLabel = ISFramework.getString("dressup_setting_title");

    /**
     * applyLoadoutEquip fills these chat formats through String.format, with the item's full name
     * as the only argument.
     */
    private static String equipChangeMsg = ISFramework.getString("dressup_equip_change");
    private static String equipAlreadyMsg = ISFramework.getString("dressup_equip_already");
    private static String equipNotUseMsg = ISFramework.getString("dressup_equip_notuse");
    private static String equipNotChangeMsg = ISFramework.getString("dressup_equip_notchange");

    private static String weaponLabel = ISFramework.getString("dressup_parts_weapon");
    private static String bodyLabel = ISFramework.getString("dressup_parts_body");
    private static String appendLabel = ISFramework.getString("dressup_parts_append");
    private static String accessoriesLabel = ISFramework.getString("dressup_parts_accessories");
    private static String avatarNameLabel = ISFramework.getString("dressup_avatar_name");

    /**
     * drawCompareWindow wraps the attack-side kind label in wepDescNormal. It picks one of the
     * three dressup formats for the appearance side: none set, same part code as the weapon, or a
     * different one.
     */
    private static String wepDescNormal = ISFramework.getString("dressup_wepdesc_normal");
    private static String wepDescDressup0 = ISFramework.getString("dressup_wepdesc_dressup0");
    private static String wepDescDressup1 = ISFramework.getString("dressup_wepdesc_dressup1");
    private static String wepDescDressup2 = ISFramework.getString("dressup_wepdesc_dressup2");
    private static String wepDescNone = ISFramework.getString("dressup_wepdesc_none");
    private static String wepDescSword = ISFramework.getString("dressup_wepdesc_sword");
    private static String wepDescRod = ISFramework.getString("dressup_wepdesc_rod");
    private static String wepDescBow = ISFramework.getString("dressup_wepdesc_bow");
    private static String wepDescNail = ISFramework.getString("dressup_wepdesc_nail");
    private static String wepDescThrow = ISFramework.getString("dressup_wepdesc_throw");

    // Weapon help message lines
    private static String[] itemMessageWeapon = ISFramework.getStringArray("dressup_itemmesg_weapon");

    // SSA file paths for main UI
    private static final String[] uiFilePaths = {
        "/ui/dressup_main.dat",
        "/ui/dressup_setting_bg.dat",
        "/ui/dressup_setting_preset_button.dat",
        "/ui/dressup_setting_preset_arrow.dat",
        "/ui/dressup_setting_parts_button.dat",
        "/ui/dressup_item_bg.dat",
        "/ui/dressup_item_button.dat",
        "/ui/dressup_button_common.dat",
        "/ui/dressup_button_help.dat",
        "/ui/dressup_button_close.dat"
    };

    // SSA file paths for parts/icons
    private static final String[] partFilePaths = {
        "/ui/parts01.dat",
        "/ui/parts02.dat",
        "/ui/parts_icon01.dat"
    };

    // ========= STATIC FIELDS =========
    private static int importState = 0;
    /**
     * importState and exportState step through 0, 1, 2. At 0 the static poller sends its request,
     * at 1 it waits for native connect state 2, and at 2 it reports done. The reset methods put
     * them back to 0.
     */
    private static int exportState = 0;
    /**
     * Set from outside through setLockState. When it is non-zero, a back tap in the hub only
     * clears it instead of leaving the screen.
     */
    private static int lockState = 0;
    private static boolean unusedFlag = false;

    // ========= INSTANCE FIELDS =========

    private double elapsedTime;

    // Camera & 3D preview state
    private Vector3 cameraState;
    /**
     * Only its y changes here, as the accumulated spin passed to PlayerActor.moveTo. cameraState
     * holds the eye height in y and the viewing distance in z.
     */
    private Vector3 targetCameraState;
    /**
     * Spin velocity. Horizontal drags add to it, drawPreviewAndLabel clamps it to ±0.25, and it
     * decays by 0.98 every drawn frame.
     */
    private float rotationAngle;
    /**
     * Grows every update through accumulateRotation and is passed to PlayerActor.moveTo with the
     * target state.
     */
    private float dragOffset;
    /**
     * Squared finger distance of the previous pinch frame. A value of -1 means no baseline, so the
     * next pinch starts without a jump.
     */
    private float lastDistance;
    /**
     * countCharaTouches result from the previous camera update; a change from 1 to 0 marks the end
     * of a pinch.
     */
    private int touchCount;
    /**
     * Time at which the last pinch ended, or 0. While it is non-zero, single-finger drags are
     * ignored.
     */
    private float pinchTime;
    /**
     * GL viewport of the character area as x, y, width, height, with y measured from the bottom;
     * filled by resetCamera.
     */
    private int[] cameraBounds;
    /**
     * Last known finger positions for drag and pinch. The value -9999999 marks a point with no
     * position yet.
     */
    private TouchPoint[] touchPoints;

    // Compare window
    private boolean compareVisible;
    /**
     * Row 0 holds the compare window origin, row 1 the attack text position and row 2 the
     * appearance text position; loadCompareWindow fills all three.
     */
    private int[][] comparePositions;

    // Tab/category metadata
    private TabSpec[] tabs = {
        new TabSpec(8, 8),    // weapon: prefKey=8, category=8
        new TabSpec(6, 132),  // body: prefKey=6, category=132
        new TabSpec(7, 148),  // append: prefKey=7, category=148
        new TabSpec(3, 148)   // accessory: prefKey=3, category=148
    };

    /**
     * applyPresetSlot sets this to 1 whenever it changes the actor. onStop then re-applies preset
     * 0 and sends an equip change.
     */
    private int actionPending = 0;
    /**
     * Read from actor stat 2 in loadSavedLoadouts. It is compared with slot 0 values for chat
     * messages and drives the attack side of the compare window.
     */
    private int equippedWeaponId = 0;

    // Loadout data: 4 presets x 4 slots
    private Loadout[] loadouts = null;

    // Item list for current slot
    private java.util.Vector items = null;

    // Scroll panel for item list
    private ScrollPanel scrollList = null;

    // Multi-line popup dialog
    private PopupDialog dialog = null;

    // UI selection state
    private int selectedLoadout = 0;
    /**
     * The requested* fields hold -1 while nothing is pending. Touch handlers write them, and the
     * state machine reads each one and puts it back to -1.
     */
    private int requestedPreset = -1;
    /**
     * Tab index 0–3 of the slot being edited. The hub sets it to -1 so that any slot tap differs
     * from it and opens the item list.
     */
    private int selectedSlot = 0;
    private int requestedSlot = -1;
    /**
     * List row under the cursor. A second tap on this row confirms it.
     */
    private int focusedItem = 0;
    private int requestedItem = -1;
    /**
     * List row of the item stored in the edited slot, or -1 when the slot is empty.
     */
    private int highlightedItem = -1;
    /**
     * List row of an item already stored in another slot of the same preset. Taps on it are
     * ignored so one item cannot fill two slots.
     */
    private int compareItem = -1;

    // Button tap flags
    private int backTap = -1;
    /**
     * Tap flags stay -1 until a touch handler sets them (to 0, or to a pair index for backTap).
     * The state that acts on them sets them back to -1.
     */
    private int helpTap = -1;
    private int dialogButtonTap = -1;
    private int changeTap = -1;
    private int resetTap = -1;
    /**
     * pollDialogResult stores 0 for the popup's first choice and 1 for any other. -1 means no
     * answer has been read yet.
     */
    private int dialogResult = -1;

    // Touch state
    private int touchDown = 0;
    /**
     * pressedEdge is 1 only on the call where touchDown turns from 0 to 1, and releasedEdge
     * likewise from 1 to 0.
     */
    private int pressedEdge = 0;
    private int releasedEdge = 0;
    private int prevTouchDown = 0;
    private int backTouchX = 0;
    private int backTouchY = 0;

    /**
     * loadAllSsa replaces this with the height of the back button's text part.
     */
    private int fontSize = 16;
    /**
     * Bit flags: 1 spins the model in accumulateRotation, 2 enables drawPreviewAndLabel, 4 allows
     * camera drags, 16 draws the 3D model and 32 draws the name line. 55 is 32+16+4+2+1, so all
     * five are on.
     */
    private int drawFlags = 55;
    private int titleMode = 0;
    private int subMenuFlags = 0;
    private int compareAttackId = 0;
    private int compareDefendId = 0;
    private int compareTapAction = -1;
    /**
     * Bit 1 updates dialogWindow and bit 2 draws it. setWindowFlags forces it to 0 when weapon
     * dress-up is off.
     */
    private int windowFlags = 0;
    private int[] dialogOffset = null;
    private DialogWidget dialogWindow = null;
    /**
     * Help page index 0–2 while the help sequence runs, or -1 when it is closed; isDialogClosed
     * tests for -1.
     */
    private int dialogStep = -1;
    /**
     * 0 hides the help confirm button, and 2 draws it bright and lets checkConfirmTap accept it.
     * Any other value draws it dimmed and ignores taps.
     */
    private int confirmButtonState = 0;
    private ColorPolygon clipRect = null;

    /**
     * Item list bits: 1 keeps the scroll panel's item count current, 2 draws the list and 4
     * accepts list taps.
     */
    private int pendingFlags = 0;
    /**
     * Main panel bits: 1 animates the selected-preset marker, 2 draws the preset panels and 4
     * accepts panel and button taps.
     */
    private int uiFlags = 0;
    /**
     * The reset, change and help buttons use the same 0/1/2 scheme as confirmButtonState: hidden,
     * dimmed, or enabled.
     */
    private int resetButtonState = 0;
    private int changeButtonState = 0;
    private int helpButtonState = 0;

    // Panel specifications for UI parts
    private PanelSpec[] panels = {
        new PanelSpec("preset0", presetLabel0, "preset0_bg", "preset0_str_center", "preset0_hit"),
        new PanelSpec("preset1", presetLabel1, "preset1_bg", "preset1_str_center", "preset1_hit"),
        new PanelSpec("preset2", presetLabel2, "preset2_bg", "preset2_str_center", "preset2_hit"),
        new PanelSpec("preset3", presetLabel3, "preset3_bg", "preset3_str_center", "preset3_hit"),
        new PanelSpec("item0", unsetLabel, "parts0_item_bg", "parts0_item_str", "parts0_item_hit"),
        new PanelSpec("item1", unsetLabel, "parts1_item_bg", "parts1_item_str", "parts1_item_hit"),
        new PanelSpec("item2", unsetLabel, "parts2_item_bg", "parts2_item_str", "parts2_item_hit"),
        new PanelSpec("item3", unsetLabel, "parts3_item_bg", "parts3_item_str", "parts3_item_hit"),
        new PanelSpec("reset", resetLabel, "dialogbutton0_pos", "dialogbutton0_center", "dialogbutton0_hit"),
        new PanelSpec("change", changeLabel, "dialogbutton1_pos", "dialogbutton1_center", "dialogbutton1_hit"),
        new PanelSpec("help", helpLabel, "helpbutton_pos", "helpbutton_center", "helpbutton_hit"),
        new PanelSpec("parts0", partsLabel0, "", "parts0_name_str", ""),
        new PanelSpec("parts1", partsLabel1, "", "parts1_name_str", ""),
        new PanelSpec("parts2", partsLabel2, "", "parts2_name_str", ""),
        new PanelSpec("parts3", partsLabel3, "", "parts3_name_str", ""),
        new PanelSpec("title", titleLabel, "", "title_str_center", "")
    };

    // Preset marker part names
    private String[] presetMarkers = {
        "preset0_marker",
        "preset1_marker",
        "preset2_marker",
        "preset3_marker"
    };

    // State machine fields
    private int mode = 0;
    /**
     * Sub-step inside the current mode. Sub-steps are compared as plain numbers, such as 0, 100,
     * 200, 299 and 999.
     */
    private int stateRequest = 0;
    private int stateStep = 0;
    /**
     * 0 until a sub-step's entry block has run. setStateRequest clears it, so each entry block
     * runs once on the first update after a switch.
     */
    private int stateEntered = 0;

    /**
     * The order here only allocates: initViews creates the presets, scroll list and popup, and
     * createModels creates the camera vectors and touch points. initComparePositions and
     * initDialogWindow create the arrays and widget that enter later fills, so enter must come
     * after construction.
     */
    public DressupScreen() {
        initViews();
        loadTextures();
        onLoad();
        initCallbacks();
        createModels();
        initLayout();
        onStart2();
        createClipRect();
        initComparePositions();
        initDialogWindow();
    }

    // ========= STATE & VISIBILITY HELPERS =========

    private boolean isDialogBlocked() {
        return false;
    }

    /**
     * Switching mode always restarts at sub-step 0, with that sub-step's entry block still to run.
     */
    private void setMode(int v) {
        mode = v;
        setStateRequest(0);
    }

    /**
     * Shows the given lines in the dialog window using align mode 1; handleStateEquip uses it for
     * the weapon tab's help text.
     */
    private void showDialogText(String[] lines) {
        dialogWindow.setupSimpleList(lines);
        dialogWindow.setAlignMode(1);
    }

    private void loadTextures() {}

    private void setWindowFlags(int v) {
        windowFlags = v;
        // With weapon dress-up off the dialog window never updates or draws, whatever flags a
        // state asks for.
        if (GameConfig.weaponDressupEnabled == 0) {
            windowFlags = 0;
        }
    }

    private void unloadTextures() {}

    private void updateDialogWindow() {
        if ((windowFlags & 1) != 0) {
            DialogWidget d = dialogWindow;
            if (d != null) {
                d.update();
            }
        }
    }

    private void resetMode() {
        setMode(0);
    }

    private void initLayout() {}

    // ========= INPUT =========

    private boolean handleBackTap() {
        // Tracks whether pointer 0 is down. Only UP and DOWN actions change it, so other actions
        // keep the last value. It runs first in handleTouch so touchDown is current before any
        // state reads it.
        if (TouchInput.getAction(0) == TouchInput.TouchAction.UP) {
            touchDown = 0;
        } else if (TouchInput.getAction(0) == TouchInput.TouchAction.DOWN) {
            touchDown = 1;
        }

        int curDown = touchDown;
        int prevDown = prevTouchDown;

        // Edge detection by XOR. With prev 0 and cur 1, cur^prev is 1, so pressedEdge is 1 and
        // releasedEdge is 0. With both at 1 the XOR is 0 and both edges stay 0.
        pressedEdge = curDown & (curDown ^ prevDown);
        releasedEdge = prevDown & (curDown ^ prevDown);
        prevTouchDown = curDown;

        // touchNames holds pairs of part name and event type, so the loop steps by two.
        // touchPositions uses the same indices for x and y.
        int partCount = NativeUImanager.updateTouchParts(uiFilePaths[0]);

        for (int i = 0; i < partCount; i += 2) {
            String partName = NativeUImanager.touchNames[i];
            String typeName = NativeUImanager.touchNames[i + 1];
            if (typeName.equals("DOWN") && partName.equals("backbutton_hit")) {
                // backTap keeps the pair index rather than 0; later code only checks that it is
                // not -1.
                backTap = i;
                backTouchX = NativeUImanager.touchPositions[i];
                backTouchY = NativeUImanager.touchPositions[i + 1];
                return true;
            }
        }

        return false;
    }

    /**
     * Draws the popup and lets it take input while it is showing; drawFrame calls it after the
     * dialog window.
     */
    private void closeDialog() {
        PopupDialog d = dialog;
        if (d != null && d.isShowing()) {
            dialog.drawWithInput();
        }
    }

    // ========= STATE MACHINE =========

    private void runStateMachine() {
        // Mode 0 turns every flag group off and moves to mode 1 on the same update. Mode 1 imports
        // presets, 2 exports them, 3 is the preset hub, 4 the item list, 5 and 6 the apply and
        // clear confirmations, and 7 the help pages.
        switch (mode) {
            case 0:
                setUiState(0);
                setBlockFlags(0);
                setSubMenuFlags(0);
                setWindowFlags(0);
                setDrawFlags(0);
                setMode(1);
                break;
            case 1:
                handleStateStart();
                break;
            case 2:
                handleStateMain();
                break;
            case 3:
                handlePartsSelect();
                break;
            case 4:
                handleStateEquip();
                break;
            case 5:
                handleStateChange();
                break;
            case 6:
                handleStateTitle();
                break;
            case 7:
                handleStateHelp();
                break;
        }
    }

    private void updateDialog() {
        PopupDialog d = dialog;
        if (d != null) {
            d.reset();
        }
    }

    private void handleStateMain() {
        // Export, then return to the hub. The entry block sends presets 1–3 once, and
        // checkExportState is polled each update until native storage reports state 2.
        switch (stateRequest) {
            case 0:
                if (stateEntered == 0) {
                    stateEntered = 1;
                    // exportDressupData returns 1, so the poll below decides when this state ends.
                    if (exportDressupData() == 0) {
                        setStateRequest(999);
                        break;
                    }
                }
                if (checkExportState() == 1) {
                    setStateRequest(999);
                }
                break;
            case 999:
                if (stateEntered == 0) {
                    stateEntered = 1;
                    // The clear flow reaches the hub through this state, after the preset has been
                    // zeroed and must be stored.
                    setMode(3);
                }
                break;
        }
    }

    private void handleStateHelp() {
        // The entry block draws panels without accepting taps (uiFlags 3) and drops the
        // camera-drag bit (51 is 55 without 4). It shows the confirm button enabled and opens help
        // page 0. The pages then advance in updateDialogSequence.
        switch (stateRequest) {
            case 0:
                if (stateEntered == 0) {
                    stateEntered = 1;
                    setUiState(3);
                    setDrawFlags(51);
                    setResetButtonState(0);
                    setChangeButtonState(0);
                    setHelpButtonState(0);
                    setButtonState(2);
                    startDialogSequence();
                    setStateRequest(100);
                }
                break;
            case 100:
                if (stateEntered == 0) {
                    stateEntered = 1;
                }
                // dialogStep goes back to -1 after the third page is confirmed, which returns
                // control to the hub.
                if (isDialogClosed()) {
                    setMode(3);
                }
                break;
        }
    }

    /**
     * Called from handleTouch. It stores the popup's answer in dialogResult, which the change and
     * clear states read on a later update.
     */
    private boolean pollDialogResult() {
        PopupDialog d = dialog;
        if (d == null || !d.isShowing() || !d.handleTouch()) {
            return false;
        }
        if (d.getSelection() == 0) {
            dialogResult = 0;
        } else {
            dialogResult = 1;
        }
        return true;
    }

    private void handleStateStart() {
        // Import, then open the hub. The entry block asks native storage for presets, and
        // importLoadouts is polled each update.
        switch (stateRequest) {
            case 0:
                if (stateEntered == 0) {
                    stateEntered = 1;
                    if (importDressupData() == 0) {
                        setStateRequest(999);
                        break;
                    }
                }
                // importLoadouts returns 1 once data is available, either already loaded or after
                // native storage reports state 2; until then this sub-step repeats.
                if (importLoadouts() == 1) {
                    setStateRequest(999);
                }
                break;
            case 999:
                if (stateEntered == 0) {
                    stateEntered = 1;
                    // Dresses the model in preset 0, the current equipment, before the hub
                    // appears.
                    applyLoadoutSlots(0);
                    setMode(3);
                }
                break;
        }
    }

    /**
     * Loads the popup's resources and shows the confirmation text for presets 1–3 with yes and no
     * labels. For any other index, lines stays null.
     */
    private void showChangeDialog(int slotIndex) {
        dialog.loadResources();
        String[] lines = null;
        switch (slotIndex) {
            case 1:
                lines = changeLines1;
                break;
            case 2:
                lines = changeLines2;
                break;
            case 3:
                lines = changeLines3;
                break;
        }
        dialog.showInputsWithLabels(lines,
            ISFramework.getString("yes"),
            ISFramework.getString("no"));
    }

    private void handleStateChange() {
        // Confirmation for applying the selected preset as the current appearance. The answer
        // arrives through dialogResult; 0 applies and anything else cancels.
        switch (stateRequest) {
            case 0:
                if (stateEntered == 0) {
                    stateEntered = 1;
                    setUiState(3);
                    setDrawFlags(51);
                    showChangeDialog(selectedLoadout);
                }
                int selection = dialogResult;
                // Stays here until pollDialogResult has stored an answer; the value is then
                // consumed so it is not read twice.
                if (selection == -1) break;
                dialogResult = -1;
                if (selection == 0) {
                    setStateRequest(100);
                } else {
                    setStateRequest(200);
                }
                break;
            case 100:
                if (stateEntered == 0) {
                    stateEntered = 1;
                    // Copies the chosen preset into preset 0 and posts chat messages, then
                    // switches the view to preset 0 and dresses the model in it.
                    applyLoadoutEquip(selectedLoadout);
                    selectedLoadout = 0;
                    applyLoadoutSlots(0);
                }
                // Stays in this sub-step until the finger is lifted (touchDown 0), then returns to
                // the hub.
                if (touchDown == 0) {
                    setMode(3);
                }
                break;
            case 200:
                if (stateEntered == 0) {
                    stateEntered = 1;
                }
                if (touchDown == 0) {
                    setMode(3);
                }
                break;
        }
    }

    /**
     * Advances the popup each update and resets it once it reports a confirmation.
     */
    private void processDialogInput() {
        PopupDialog d = dialog;
        if (d != null) {
            d.update();
            if (dialog.isConfirmed()) {
                d.reset();
            }
        }
    }

    private void handleStateEquip() {
        // The entry block accepts no panel taps, shows and enables the item list, turns off the
        // compare toggle and arrow, and enables the dialog window. It switches the name line to
        // the equipped item (titleMode 1) and rebuilds the list for the selected preset and tab.
        switch (stateRequest) {
            case 0:
                if (stateEntered == 0) {
                    stateEntered = 1;
                    setUiState(3);
                    setBlockFlags(7);
                    setSubMenuFlags(0);
                    setWindowFlags(7);
                    setDrawFlags(55);
                    setTitleMode(1);
                    refreshItemList(selectedLoadout, selectedSlot);
                    resetScrollTouch();
                    if (selectedSlot == 0) {
                        int curItem = focusedItem;
                        // On the weapon tab the compare window shows the focused row's appearance
                        // kind, or none when the slot is empty and focusedItem is -1.
                        setCompareDefend(curItem != -1 ? ((ShopItem) items.get(curItem)).getVariant() : 0);
                        setSubMenuFlags(7);
                    }
                    if (selectedSlot == 0) {
                        showDialogText(itemMessageWeapon);
                    }
                    setResetButtonState(0);
                    setChangeButtonState(0);
                    setHelpButtonState(0);
                    setButtonState(0);
                    setStateRequest(100);
                }
                break;
            case 100:
                if (stateEntered == 0) {
                    stateEntered = 1;
                }
                // A tap on a new row only moves focus. A second tap on the focused row stores its
                // item, or empties the slot if that row was already equipped. Rows used by another
                // slot are ignored. Example: with highlight 2, tapping row 4 sets focus to 4, and
                // tapping row 4 again stores row 4's item and sets highlight to 4.
                int itemClicked = requestedItem;
                if (itemClicked != -1) {
                    requestedItem = -1;
                    if (selectedSlot == 0) {
                        // On the weapon tab the compare window follows every tapped row, even
                        // before it is confirmed.
                        setCompareDefend(((ShopItem) items.get(itemClicked)).getVariant());
                    }
                    if (itemClicked != focusedItem) {
                        focusedItem = itemClicked;
                        return;
                    }
                    if (itemClicked != compareItem) {
                        if (itemClicked != highlightedItem) {
                            focusedItem = itemClicked;
                            highlightedItem = itemClicked;
                            // highlightedItem is set first because setSlotValue stores 0 whenever
                            // it is -1.
                            setSlotValue(selectedLoadout, selectedSlot, ((ShopItem) items.get(itemClicked)).getVariant());
                            applySlot(selectedLoadout, selectedSlot);
                        } else {
                            focusedItem = itemClicked;
                            // Clearing the highlight makes setSlotValue store 0, which empties the
                            // slot.
                            highlightedItem = -1;
                            setSlotValue(selectedLoadout, selectedSlot, ((ShopItem) items.get(itemClicked)).getVariant());
                            applySlot(selectedLoadout, selectedSlot);
                        }
                        // Every confirmed change is stored at once through sub-steps 200 and 299,
                        // which then come back to 100.
                        setStateRequest(200);
                    } else {
                        return;
                    }
                } else if (backTap != -1) {
                    backTap = -1;
                    ISFramework.moveTo(backTouchX, backTouchY);
                    // Back returns to the hub; slot edits were already stored when they were
                    // confirmed.
                    setMode(3);
                }
                break;
            case 200:
                // Save the edited presets, then go back to the list
                if (stateEntered == 0) {
                    stateEntered = 1;
                    if (exportDressupData() == 0) {
                        setStateRequest(299);
                        break;
                    }
                }
                if (checkExportState() == 1) {
                    setStateRequest(299);
                }
                break;
            case 299:
                if (stateEntered == 0) {
                    stateEntered = 1;
                    // Sub-step 299 only restarts sub-step 100 with its entry flag cleared.
                    setStateRequest(100);
                }
                break;
        }
    }

    private void createClipRect() {
        // Placeholder size; resetScrollState later stretches it over the whole render target.
        clipRect = new ColorPolygon(0, 0, 0, 0);
    }

    private void initViews() {
        initLoadouts();
        scrollList = new ScrollPanel();
        dialog = new PopupDialog();
    }

    // ========= MORE STATE METHODS =========

    private void handleStateTitle() {
        // Confirmation for clearing the selected preset. It follows the same answer handling as
        // the change state, but an accepted answer leads to the export state.
        switch (stateRequest) {
            case 0:
                if (stateEntered == 0) {
                    stateEntered = 1;
                    setUiState(3);
                    setDrawFlags(51);
                    showResetDialog(selectedLoadout);
                }
                int result = dialogResult;
                if (result == -1) break;
                dialogResult = -1;
                if (result == 0) {
                    setStateRequest(100);
                } else {
                    setStateRequest(200);
                }
                break;
            case 100:
                if (stateEntered == 0) {
                    stateEntered = 1;
                    // Zeros every slot of the selected preset and leaves the view on that preset.
                    clearLoadout(selectedLoadout);
                }
                if (touchDown == 0) {
                    // After the finger lifts, the model shows the emptied preset, and mode 2
                    // stores the change before the hub returns.
                    applyLoadoutSlots(selectedLoadout);
                    setMode(2);
                }
                break;
            case 200:
                if (stateEntered == 0) {
                    stateEntered = 1;
                }
                if (touchDown == 0) {
                    setMode(3);
                }
                break;
        }
    }

    /**
     * Draws only while the help sequence runs. It draws the full-screen dim rectangle, then the
     * popup, then the confirm button at the main layout's dialogbutton2 part, scaled to the
     * screen.
     */
    private void drawConfirmButton() {
        if (dialogStep == -1) {
            return;
        }
        clipRect.draw();

        PopupDialog d = dialog;
        if (d != null && d.isShowing()) {
            dialog.drawWithInput();
        }

        if (confirmButtonState != 0) {
            int[] pos = NativeUImanager.getPartsPosition(uiFilePaths[0], "dialogbutton2_pos");

            NativeUImanager.setPosition(uiFilePaths[7],
                (int)(pos[0] * GlTextRenderer.getScreenInfo().getScaleX()),
                (int)(pos[1] * GlTextRenderer.getScreenInfo().getScaleY()));
            NativeUImanager.drawSsaOne(uiFilePaths[7]);

            if (confirmButtonState == 2) {
                GlTextRenderer.setTextColor(-1);
            } else {
                GlTextRenderer.setTextColor(-7829368);
            }

            pos = NativeUImanager.getPartsPosition(uiFilePaths[0], "dialogbutton2_center");
            GlTextRenderer.setFontSize(fontSize);
            GlTextRenderer.drawTextCentered(helpButtonLabel, pos[0], pos[1]);
        }
    }

    /**
     * The hub has only sub-step 0. Its entry block runs once, and the rest runs each update. A
     * preset request is handled without returning; after that, a slot change, back, help, change
     * and reset each end handling for that update, in that order.
     */
    private void handlePartsSelect() {
        if (stateRequest != 0) {
            return;
        }

        if (stateEntered == 0) {
            stateEntered = 1;
            setUiState(7);
            setBlockFlags(0);
            setSubMenuFlags(7);
            setWindowFlags(7);
            setDrawFlags(55);
            setTitleMode(0);
            setCompareAttack(equippedWeaponId);
            // In the hub the compare window sets the equipped weapon against the selected preset's
            // slot 0.
            setCompareDefend(loadouts[selectedLoadout].slots[0].itemId);
            resetScrollView();
            // -1 makes any slot tap count as a different slot, so it opens the item list.
            selectedSlot = -1;
            // -1 makes the reset and change buttons work out their own state: dimmed on preset 0
            // or an empty preset, enabled otherwise.
            setResetButtonState(-1);
            setChangeButtonState(-1);
            setHelpButtonState(2);
            setButtonState(0);
        }

        int preset = requestedPreset;
        if (preset != -1) {
            requestedPreset = -1;
            // Tapping the preset that is already selected does nothing. A new preset refreshes the
            // buttons and dresses the model in it.
            if (selectedLoadout != preset) {
                selectedLoadout = preset;
                setResetButtonState(-1);
                setChangeButtonState(-1);
                applyLoadoutSlots(selectedLoadout);
                setCompareDefend(loadouts[selectedLoadout].slots[0].itemId);
            }
        }

        int slot = requestedSlot;
        if (slot != -1) {
            requestedSlot = -1;
            if (selectedSlot != slot) {
                selectedSlot = slot;
                setMode(4);
                return;
            }
        }

        if (backTap != -1) {
            backTap = -1;
            ISFramework.moveTo(backTouchX, backTouchY);
            // With no lock, back sends chat command 3 and sets the island banner mode to 4. With a
            // lock, it only clears the lock.
            if (lockState == 0) {
                ChatCommandSender.send(3);
                IslandMainScreen.setBannerMode(4);
            } else {
                lockState = 0;
            }
            return;
        }

        if (helpTap != -1) {
            helpTap = -1;
            setMode(7);
            return;
        }

        if (changeTap != -1) {
            changeTap = -1;
            setMode(5);
            return;
        }

        if (resetTap != -1) {
            resetTap = -1;
            setMode(6);
        }
    }

    // ========= LOADOUT/SLOT LOGIC =========

    private void applyLoadoutEquip(int loadoutIdx) {
        // Copies preset loadoutIdx into preset 0 slot by slot and posts chat lines. Slot 0 is
        // skipped when weapon dress-up is off. A slot-0 item equal to the equipped weapon is
        // reported as unchanged and is not copied. A slot-0 item whose part code differs from the
        // equipped weapon is reported as not usable but is still copied. Items already equal to
        // preset 0 post nothing. Any other item posts a change line at level 7.
        int[] changed = new int[4];
        ShopItem item = null;
        int msgType = 7;

        for (int slot = 0; slot < loadouts[loadoutIdx].slots.length; slot++) {
            changed[slot] = 1;
            if (GameConfig.weaponDressupEnabled != 0 || slot != 0) {
                int newItemId = loadouts[loadoutIdx].slots[slot].itemId;
                if (newItemId != 0) {
                    item = ItemInventory.getInstance().findItem(newItemId);
                }
                int prevItemId = loadouts[0].slots[slot].itemId;
                if (prevItemId != 0) {
                    ItemInventory.getInstance().findItem(prevItemId);
                }
                if (newItemId != 0) {
                    int msgLevel = 8; // default: not-use message
                    String msg = "";
                    // Unchanged weapon: the message goes out at level 8, and changed[0] = 0 keeps
                    // preset 0's weapon as it is.
                    if (slot == 0 && equippedWeaponId == newItemId) {
                        msgType = 8;
                        changed[slot] = 0;
                        String name = item.getFullName();
                        msg = String.format(equipNotChangeMsg, name);
                    }
                    if (msg.equals("") && slot == 0 && equippedWeaponId != 0
                            && !isSameEquipKind(newItemId, equippedWeaponId)) {
                        String name = item.getFullName();
                        msg = String.format(equipNotUseMsg, name);
                    } else {
                        msgLevel = msgType;
                    }
                    if (msg.equals("") && findMatchingSlot(loadoutIdx, slot) == slot) {
                        // NO-DISP is an internal marker meaning "post nothing"; it stops the later
                        // message checks and the chat post.
                        msg = "NO-DISP";
                    }
                    // Only non-empty slots reach this point, so empty slots post nothing.
                    if (msg.equals("")) {
                        String name = item.getFullName();
                        msg = String.format(equipChangeMsg, name);
                        msgLevel = 7;
                    }
                    if (!msg.equals("NO-DISP")) {
                        ChatLogView.getInstance().addMessage(msgLevel, 0, msg);
                    }
                    msgType = msgLevel;
                }
            }
        }

        // Only slots left with changed set are copied. An empty preset slot copies 0 and so clears
        // preset 0's value.
        for (int slot = 0; slot < loadouts[loadoutIdx].slots.length; slot++) {
            if ((GameConfig.weaponDressupEnabled != 0 || slot != 0) && changed[slot] != 0) {
                loadouts[0].slots[slot].itemId = loadouts[loadoutIdx].slots[slot].itemId;
            }
        }
    }

    /**
     * Closes the help sequence and stretches the dim rectangle over the full render target.
     */
    private void resetScrollState() {
        dialogStep = -1;
        int h = GlTextRenderer.getTargetWidth();
        int w = GlTextRenderer.getTargetHeight();
        clipRect.setPosition(0, 0);
        clipRect.setSize(h, w);
        clipRect.setColors(Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

    /**
     * Returns slot when the preset's value equals preset 0's value in that slot, otherwise -1.
     */
    private int findMatchingSlot(int loadoutIdx, int slot) {
        if (loadouts[loadoutIdx].slots[slot].itemId == loadouts[0].slots[slot].itemId) {
            return slot;
        }
        return -1;
    }

    private boolean isDialogClosed() {
        return dialogStep == -1;
    }

    private void clearLoadout(int idx) {
        for (int slot = 0; slot < loadouts[idx].slots.length; slot++) {
            loadouts[idx].slots[slot].itemId = 0;
        }
    }

    /**
     * Accepts a DOWN on the confirm button only while the popup shows and the button is enabled
     * (state 2). Setting dialogButtonTap to 0 lets updateDialogSequence advance one page.
     */
    private boolean checkConfirmTap() {
        PopupDialog d = dialog;
        if (d == null || !d.isShowing()) {
            return false;
        }

        int partCount = NativeUImanager.updateTouchParts(uiFilePaths[0]);
        for (int i = 0; i < partCount; i += 2) {
            String partName = NativeUImanager.touchNames[i];
            String typeName = NativeUImanager.touchNames[i + 1];
            if (typeName.equals("DOWN") && confirmButtonState == 2 && partName.equals("dialogbutton2_hit")) {
                dialogButtonTap = 0;
                ISFramework.moveToPart(i);
                return true;
            }
        }

        return false;
    }

    // ========= INITIALIZATION HELPERS =========

    private void initLoadouts() {
        // Index 0 mirrors the actor's current equipment and 1–3 are the saved presets. Every slot
        // starts at 0, which means empty.
        loadouts = new Loadout[4];
        for (int loadoutIdx = 0; loadoutIdx < loadouts.length; loadoutIdx++) {
            loadouts[loadoutIdx] = new Loadout();
            loadouts[loadoutIdx].slots = new EquipSlot[4];

            for (int slot = 0; slot < loadouts[loadoutIdx].slots.length; slot++) {
                loadouts[loadoutIdx].slots[slot] = new EquipSlot();
                loadouts[loadoutIdx].slots[slot].itemId = 0;
            }
        }
    }

    /**
     * Starts the help sequence at page 0, with the popup's resources loaded first.
     */
    private void startDialogSequence() {
        dialogStep = 0;
        dialog.loadResources();
        showDialogLines(dialogStep);
    }

    /**
     * Zeros all four presets; resetState uses it before any import fills them.
     */
    private void clearAllSlots() {
        for (int loadoutIdx = 0; loadoutIdx < loadouts.length; loadoutIdx++) {
            for (int slot = 0; slot < loadouts[loadoutIdx].slots.length; slot++) {
                loadouts[loadoutIdx].slots[slot].itemId = 0;
            }
        }
    }

    /**
     * -1 leaves the state unchanged. This differs from the reset and change setters, where -1
     * makes them work out a state.
     */
    private void setButtonState(int v) {
        if (v == -1) {
            return;
        }
        confirmButtonState = v;
    }

    private void loadSavedLoadouts() {
        // Fills preset 0 from actor stats. Slot 0 comes from stat 8, or is 0 when weapon dress-up
        // is off. The other slots use tabs[slot].prefKey; for example slot 1 reads stat 6.
        equippedWeaponId = PlayerActor.getInstance2().getStat(2);

        for (int slot = 0; slot < loadouts[0].slots.length; slot++) {
            if (slot == 0) {
                if (GameConfig.weaponDressupEnabled == 0) {
                    loadouts[0].slots[slot].itemId = 0;
                } else {
                    int weaponId = PlayerActor.getInstance2().getStat(8);
                    loadouts[0].slots[slot].itemId = weaponId;
                }
            } else {
                int itemId = PlayerActor.getInstance2().getStat(tabs[slot].prefKey);
                loadouts[0].slots[slot].itemId = itemId;
            }
        }
    }

    /**
     * Shows help page step as a choice popup. A step outside 0–2 leaves lines null.
     */
    private void showDialogLines(int step) {
        String[] lines = null;
        switch (step) {
            case 0:
                lines = helpLines1;
                break;
            case 1:
                lines = helpLines2;
                break;
            case 2:
                lines = helpLines3;
                break;
        }
        dialog.showChoices(lines);
    }

    /**
     * Slot 0 is ignored when weapon dress-up is off, so a preset holding only a weapon then counts
     * as empty.
     */
    private boolean isLoadoutEmpty(int loadoutIdx) {
        for (int slot = 0; slot < loadouts[loadoutIdx].slots.length; slot++) {
            if (GameConfig.weaponDressupEnabled == 0 && slot == 0) {
                continue;
            }
            if (loadouts[loadoutIdx].slots[slot].itemId != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Runs every update but does nothing until checkConfirmTap sets dialogButtonTap to 0. It then
     * clears the flag, advances one page and closes the sequence after the third page. Example:
     * confirming step 2 makes it 3, which becomes -1.
     */
    private void updateDialogSequence() {
        PopupDialog d = dialog;
        if (d != null) {
            d.update();
            if (dialogButtonTap != 0) {
                return;
            }
            dialogButtonTap = -1;
            dialogStep++;
            dialog.reset();
            if (dialogStep == 3) {
                dialogStep = -1;
            } else {
                showDialogLines(dialogStep);
            }
        }
    }

    /**
     * Compares part codes. An id that the inventory cannot find gives false, so it counts as a
     * different kind.
     */
    private boolean isSameEquipKind(int idA, int idB) {
        ShopItem itemA = ItemInventory.getInstance().findItem(idA);
        ShopItem itemB = ItemInventory.getInstance().findItem(idB);

        if (itemA != null && itemB != null) {
            return itemA.getPartCode() == itemB.getPartCode();
        }
        return false;
    }

    private void initCallbacks() {}

    /**
     * Stores 0 instead of itemId whenever highlightedItem is -1, so callers must set the highlight
     * first.
     */
    private void setSlotValue(int loadoutIdx, int slot, int itemId) {
        int value = (highlightedItem == -1) ? 0 : itemId;
        loadouts[loadoutIdx].slots[slot].itemId = value;
    }

    /**
     * Draws the tab title, then the rows clipped to the scroll viewport. Rows run from the scroll
     * index up to six rows on, and always at least up to index 5. Example: with 3 items at index
     * 0, rows 0–2 show names and rows 3–4 only backgrounds. With no items, row 0 shows the
     * unowned-equipment text.
     */
    private void drawItemList() {
        if ((pendingFlags & 2) == 0) {
            return;
        }

        int[] viewport = scrollList.getViewBounds();
        int itemHeight = scrollList.getItemSize();
        int totalItems = items.size();
        int scrollOffset = scrollList.getScrollOffset();
        int startIdx = scrollList.getScrollIndex();
        int endIdx = Math.min(startIdx + 6, totalItems);

        NativeUImanager.setPosition(uiFilePaths[5], 0, 0);
        NativeUImanager.drawSsaOne(uiFilePaths[5]);

        String[] tabTitles = { itemTitle0, itemTitle1, itemTitle2, itemTitle3 };
        int[] pos = NativeUImanager.getPartsPosition(uiFilePaths[5], "title_str_center");
        // centerText also sets the font size, so the title is drawn at 80% of its part's height.
        int centerOffset = centerText(pos[3] - pos[1], 0.8F);
        GlTextRenderer.drawTextCentered(tabTitles[selectedSlot], pos[0], pos[1] + centerOffset);

        GlTextRenderer.setupViewportRect(viewport);

        pos = NativeUImanager.getPartsPosition(uiFilePaths[6], "item_str");
        centerOffset = centerText(pos[3] - pos[1], 0.8F);

        int drawCount = Math.max(endIdx, 5);
        int drawStartY = 0;

        float itemHeightScaled = itemHeight * GlTextRenderer.getScreenInfo().getScaleY();
        float scrollOffsetScaled = scrollOffset * GlTextRenderer.getScreenInfo().getScaleY();

        for (int i = startIdx; i < drawCount; i++) {
            // A row's y is its index times the scaled row height minus the scaled scroll offset;
            // for example row 3 at height 40 and offset 50 sits at 70 before scaling.
            NativeUImanager.setPosition(uiFilePaths[6],
                (int)(drawStartY * GlTextRenderer.getScreenInfo().getScaleX()),
                (int)(i * itemHeightScaled - scrollOffsetScaled));
            NativeUImanager.drawSsaOne(uiFilePaths[6]);

            if (i < endIdx) {
                pos = NativeUImanager.getPartsPosition(uiFilePaths[6], "item_str");
                GlTextRenderer.setTextColor(-6515564);
                String itemName = ((ShopItem) items.get(i)).getFullName();

                if (highlightedItem != i) {
                    GlTextRenderer.drawText(itemName, pos[0], pos[1] + centerOffset);
                }

                // Equipped rows get an E mark, drawn at the row start with the name after two
                // spaces. Focused rows, and rows used by another slot, each get their own colour.
                if (focusedItem == i) {
                    if (highlightedItem == i) {
                        String highlighted = "  " + itemName;
                        GlTextRenderer.setTextColor(-16711936);
                        GlTextRenderer.drawText("E", pos[0], pos[1] + centerOffset);
                        GlTextRenderer.setTextColor(-16711681);
                        GlTextRenderer.drawText(highlighted, pos[0], pos[1] + centerOffset);
                    } else if (compareItem == i) {
                        GlTextRenderer.setTextColor(-65536);
                        GlTextRenderer.drawText(itemName, pos[0], pos[1] + centerOffset);
                    } else {
                        GlTextRenderer.setTextColor(-1);
                        GlTextRenderer.drawText(itemName, pos[0], pos[1] + centerOffset);
                    }
                } else if (highlightedItem == i) {
                    String highlighted = "  " + itemName;
                    GlTextRenderer.setTextColor(-16711936);
                    GlTextRenderer.drawText("E", pos[0], pos[1] + centerOffset);
                    GlTextRenderer.setTextColor(-16711681);
                    GlTextRenderer.drawText(highlighted, pos[0], pos[1] + centerOffset);
                } else if (compareItem == i) {
                    GlTextRenderer.setTextColor(-65536);
                    GlTextRenderer.drawText(itemName, pos[0], pos[1] + centerOffset);
                } else {
                    GlTextRenderer.setTextColor(-6515564);
                    GlTextRenderer.drawText(itemName, pos[0], pos[1] + centerOffset);
                }
            } else if (i == 0) {
                pos = NativeUImanager.getPartsPosition(uiFilePaths[6], "item_str");
                GlTextRenderer.setTextColor(-6515564);
                GlTextRenderer.drawText(ISFramework.getString("unowned_equipment"), pos[0], pos[1] + centerOffset);
            }
        }

        // Resets the row file's position and restores the text colour and font size for the
        // drawing that follows.
        NativeUImanager.setPosition(uiFilePaths[6], drawStartY, drawStartY);
        GlTextRenderer.refreshLayout();
        GlTextRenderer.setTextColor(-1);
        GlTextRenderer.setFontSize(fontSize);
    }

    private void releaseListeners() {}

    private void initComparePositions() {
        comparePositions = new int[3][2];
    }

    /**
     * Binds the scroll panel to the item background file's scroll parts and enables all list bits.
     * Mode 0 turns them off again until the item list is opened.
     */
    private void setupItemScroll() {
        pendingFlags = 7;
        scrollList.setParts(uiFilePaths[5], "item_scroll_hit",
            "item_scroll_viewport", "item_scroll_singlesize",
            "item_scroll_bar", "item_scroll_bar_holder",
            "item_scroll_bar_holder_hit");
        resetScrollTouch();
    }

    /**
     * Shows the equipped weapon's kind and the compared appearance's kind. Category codes map to
     * five kind labels, and the appearance side also accepts a second code per kind. Unknown codes
     * keep the none label. Hidden when the user has switched off the compare option.
     */
    private void drawCompareWindow() {
        if ((subMenuFlags & 2) == 0) {
            return;
        }

        int[] pos = comparePositions[0];
        NativeUImanager.setPosition("/ui/dressup_compare_window.dat", pos[0], pos[1]);
        NativeUImanager.drawSsaOne("/ui/dressup_compare_window.dat");

        if (compareVisible) {
            String weaponCategory = wepDescNone;
            if (compareAttackId != 0) {
                int category = ItemInventory.getInstance().findItem(compareAttackId).getCategory();
                switch (category) {
                    case 19:
                        weaponCategory = wepDescSword;
                        break;
                    case 83:
                        weaponCategory = wepDescRod;
                        break;
                    case 99:
                        weaponCategory = wepDescBow;
                        break;
                    case 115:
                        weaponCategory = wepDescNail;
                        break;
                    case 131:
                        weaponCategory = wepDescThrow;
                        break;
                }
            }
            weaponCategory = String.format(wepDescNormal, weaponCategory);

            String armorCategory = wepDescNone;
            if (compareDefendId != 0) {
                int category = ItemInventory.getInstance().findItem(compareDefendId).getCategory();
                switch (category) {
                    case 19:
                    case 24:
                        armorCategory = wepDescSword;
                        break;
                    case 83:
                    case 88:
                        armorCategory = wepDescRod;
                        break;
                    case 99:
                    case 104:
                        armorCategory = wepDescBow;
                        break;
                    case 115:
                    case 120:
                        armorCategory = wepDescNail;
                        break;
                    case 131:
                    case 136:
                        armorCategory = wepDescThrow;
                        break;
                }
            }

            // An empty appearance, a matching part code and a different part code each pick their
            // own format.
            if (compareDefendId == 0) {
                armorCategory = String.format(wepDescDressup0, armorCategory);
            } else if (isSameEquipKind(compareDefendId, compareAttackId)) {
                armorCategory = String.format(wepDescDressup1, armorCategory);
            } else {
                armorCategory = String.format(wepDescDressup2, armorCategory);
            }

            int[] uiPos = NativeUImanager.getPartsPosition("/ui/dressup_compare_window.dat", "compare_atk_center");
            // This local fontSize hides the field; the text height comes from the
            // compare_atk_center part.
            int fontSize = uiPos[3] - uiPos[1];
            GlTextRenderer.setFontSize(fontSize);

            int[] atkPos = comparePositions[1];
            int x = atkPos[0];
            int y = atkPos[1];
            GlTextRenderer.setTextColor(-1);
            GlTextRenderer.drawText(" " + weaponCategory, x, y);

            int[] defPos = comparePositions[2];
            x = defPos[0];
            y = defPos[1];
            GlTextRenderer.setTextColor(-1);
            GlTextRenderer.drawTaggedTextLeft(" " + armorCategory, x, y);
        }
    }

    private void resetScrollTouch() {
        scrollList.setup(5, ScrollPanel.TouchMode.TOUCH_UP);
    }

    private void onResume() {}

    /**
     * handleTouchFull handles scrolling for the current item count. A selection is taken only from
     * an UP event while the scroll panel reports a change, and the index is left in requestedItem
     * for handleStateEquip.
     */
    private boolean checkItemListTap() {
        if ((pendingFlags & 4) == 0) {
            return false;
        }

        int partCount = NativeUImanager.updateTouchParts(uiFilePaths[5]);
        scrollList.handleTouchFull(items.size());

        for (int i = 0; i < partCount; i += 2) {
            String partName = NativeUImanager.touchNames[i];
            String typeName = NativeUImanager.touchNames[i + 1];
            if (typeName.equals("DOWN")) {
                continue;
            }
            if (NativeUImanager.touchNames[i + 1].equals("UP") && scrollList.isChanged()) {
                requestedItem = scrollList.getSelectedIndex();
                return true;
            }
        }

        return false;
    }

    /**
     * Deletes the compare window file only when weapon dress-up is on, the same condition under
     * which loadCompareWindow loads it.
     */
    private void deleteCompareAsset() {
        if (GameConfig.weaponDressupEnabled == 0) {
            return;
        }
        NativeUImanager.deleteSsaFile("/ui/dressup_compare_window.dat");
    }

    private void setBlockFlags(int v) {
        pendingFlags = v;
    }

    /**
     * Shows the comparison when the preference has never been saved.
     */
    private void loadCompareOption() {
        SharedPreferences prefs = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0);
        compareVisible = prefs.getBoolean("EQUIP_MENU_DRAW_COMPARE", true);
    }

    private void createModels() {
        cameraState = new Vector3();
        targetCameraState = new Vector3();
        cameraBounds = new int[4];
        touchPoints = new TouchPoint[2];
        for (int i = 0; i < touchPoints.length; i++) {
            touchPoints[i] = new TouchPoint();
        }
    }

    /**
     * Keeps the scroll panel's item count in step with the current list every update while bit 1
     * is set.
     */
    private void updateScroll() {
        if ((pendingFlags & 1) == 0) {
            return;
        }
        scrollList.onItemCountChanged(items.size());
    }

    /**
     * Clears the compare ids and tap, reloads the saved compare option and shows the matching
     * window frame.
     */
    private void resetScreenState() {
        setSubMenuFlags(0);
        compareTapAction = -1;
        compareAttackId = 0;
        compareDefendId = 0;
        loadCompareOption();
        updateCompareFrame();
    }

    /**
     * Draws the 3D model in the character viewport, then the name line in 2D. The perspective
     * set-up is undone before returning so later 2D drawing is unaffected.
     */
    private void drawPreviewAndLabel() {
        if ((drawFlags & 2) == 0) {
            return;
        }

        if ((drawFlags & 16) != 0) {
            GlTextRenderer.nearPlane = 0.1F;

            // Devices with a display cutout use one combined viewport-and-perspective call instead
            // of the two separate ones.
            if (ISFramework.hasDisplayCutout()) {
                GlTextRenderer.setupViewportPerspective(cameraBounds);
            } else {
                GlTextRenderer.setupViewportRect(cameraBounds);
                GlTextRenderer.setupPerspective();
            }

            GlTextRenderer.getGl().glMatrixMode(5888);
            GlTextRenderer.getGl().glLoadIdentity();
            // Eye height is clamped to 0.5–2.5, and the camera looks straight ahead at that height
            // from distance z.
            cameraState.y = Math.max(cameraState.y, 0.5F);
            cameraState.y = Math.min(cameraState.y, 2.5F);
            GLU.gluLookAt(GlTextRenderer.getGl(),
                0.0F, cameraState.y, cameraState.z,
                0.0F, cameraState.y, 0.0F,
                0.0F, 1.0F, 0.0F);
            rotationAngle = Math.min(rotationAngle, 0.25F);
            rotationAngle = Math.max(rotationAngle, -0.25F);
            // Spin adds into targetCameraState.y scaled by frame time, and the velocity decays by
            // 2% per frame; for example 0.25 falls to about 0.204 after ten frames.
            targetCameraState.y -= rotationAngle * FrameTimer.getFrameDelta();
            PlayerActor.getInstance2().moveTo(Vector3.ORIGIN, targetCameraState, dragOffset);
            rotationAngle *= 0.98F;
            // The near plane is 0.1 only for the model and goes back to 1.0 before returning to
            // 2D.
            GlTextRenderer.nearPlane = 1.0F;
            GlTextRenderer.refreshLayout();
            GlTextRenderer.setupOrtho2D();
        }

        if ((drawFlags & 32) != 0) {
            String prefix = avatarNameLabel + "：";

            if (titleMode == 0) {
                switch (selectedLoadout) {
                    case 0:
                        prefix += presetLabel0;
                        break;
                    case 1:
                        prefix += presetLabel1;
                        break;
                    case 2:
                        prefix += presetLabel2;
                        break;
                    case 3:
                        prefix += presetLabel3;
                        break;
                }
            } else {
                // In the item list the line shows the equipped item's name, or a dash when the
                // slot is empty.
                int curHighlight = highlightedItem;
                if (curHighlight == -1) {
                    prefix += "ー";
                } else {
                    prefix += ((ShopItem) items.get(curHighlight)).getFullName();
                }
            }

            GlTextRenderer.setTextColor(-1);
            int[] pos = NativeUImanager.getPartsPosition(uiFilePaths[0], "status_str");
            int offset = centerText(pos[3] - pos[1], 0.8F);
            GlTextRenderer.drawText(prefix, pos[0], pos[1] + offset);
        }
    }

    private void onStart2() {}

    /**
     * Loads the compare window at scale 1.5 and places it 48 base units down from the top. The
     * attack and appearance text positions are its text parts, shifted down by the same amount.
     */
    private void loadCompareWindow() {
        if (GameConfig.weaponDressupEnabled == 0) {
            return;
        }

        String reportDir = ReportConfig.reportDir;
        NativeUImanager.loadSsaFileB(reportDir,
            "/ui/dressup_compare_window.dat",
            partFilePaths[0], 1.5F);
        NativeUImanager.AddBmpFile(reportDir,
            "/ui/dressup_compare_window.dat",
            partFilePaths[2]);
        NativeUImanager.gotoFrame("/ui/dressup_compare_window.dat", 1);
        NativeUImanager.setPosition("/ui/dressup_compare_window.dat", 0, 0);

        int offsetY = (int)(GlTextRenderer.getScreenInfo().getBaseScaleY() * 48.0F);
        comparePositions[0][0] = (int)(GlTextRenderer.getScreenInfo().getOffsetScaleX() * 0.0F);
        comparePositions[0][1] = (int)(offsetY * GlTextRenderer.getScreenInfo().getOffsetScaleY());

        int[] pos = NativeUImanager.getPartsPosition("/ui/dressup_compare_window.dat", "compare_atk_str");
        comparePositions[1][0] = pos[0];
        comparePositions[1][1] = pos[1] + offsetY;

        pos = NativeUImanager.getPartsPosition("/ui/dressup_compare_window.dat", "compare_def_str");
        comparePositions[2][0] = pos[0];
        comparePositions[2][1] = pos[1] + offsetY;
    }

    private void onStop2() {}

    private void updateDialogClose() {
        PopupDialog d = dialog;
        if (d != null && d.isShowing()) {
            dialog.drawWithInput();
        }
    }

    /**
     * An arrow DOWN sets compareTapAction to 0; toggleCompareOption flips the option on the next
     * update.
     */
    private boolean checkArrowTap() {
        if ((subMenuFlags & 4) == 0) {
            return false;
        }

        int partCount = NativeUImanager.updateTouchParts("/ui/dressup_compare_window.dat");
        for (int i = 0; i < partCount; i += 2) {
            String partName = NativeUImanager.touchNames[i];
            String typeName = NativeUImanager.touchNames[i + 1];
            if (typeName.equals("DOWN") && partName.equals("arrow_hit")) {
                compareTapAction = 0;
                return true;
            }
        }

        return false;
    }

    /**
     * Returns 1 when two or more MOVE events hit the character area this frame, meaning a pinch,
     * otherwise 0. It is a flag rather than a count.
     */
    private int countCharaTouches() {
        int touchCountLocal = 0;
        int partCount = NativeUImanager.updateTouchParts(uiFilePaths[0]);
        for (int i = 0; i < partCount; i += 2) {
            String partName = NativeUImanager.touchNames[i];
            String typeName = NativeUImanager.touchNames[i + 1];
            if (typeName.equals("MOVE") && partName.equals("charahit")) {
                touchCountLocal++;
            }
        }
        if (touchCountLocal >= 2) {
            return 1;
        }
        return 0;
    }

    private void hideDialogs() {
        PopupDialog d = dialog;
        if (d != null) {
            d.reset();
        }
    }

    /**
     * Forced to 0 when weapon dress-up is off, which hides and disables the compare window.
     */
    private void setSubMenuFlags(int v) {
        subMenuFlags = v;
        if (GameConfig.weaponDressupEnabled == 0) {
            subMenuFlags = 0;
        }
    }

    /**
     * Starts with eye height 2, distance 2 and no spin. cameraBounds turns the charahit part's
     * top-origin rectangle into a bottom-origin GL viewport with y = screen height - bottom edge;
     * for example a bottom of 700 on an 800-high screen gives y 100.
     */
    private void resetCamera() {
        setDrawFlags(55);
        setTitleMode(0);
        cameraState.x = 0.0F;
        cameraState.y = 2.0F;
        cameraState.z = 2.0F;
        targetCameraState.x = 0.0F;
        targetCameraState.y = 0.0F;
        targetCameraState.z = 0.0F;
        rotationAngle = 0.0F;
        dragOffset = 0.0F;
        lastDistance = 0.0F;
        touchCount = 0;
        pinchTime = 0.0F;

        int[] pos = NativeUImanager.getPartsPosition(uiFilePaths[0], "charahit");
        cameraBounds[0] = pos[0];
        cameraBounds[1] = GlTextRenderer.getScreenHeight() - pos[3];
        cameraBounds[2] = pos[2] - pos[0];
        cameraBounds[3] = pos[3] - pos[1];

        for (int i = 0; i < touchPoints.length; i++) {
            touchPoints[i].x = -9999999.0F;
            touchPoints[i].y = -9999999.0F;
        }
    }

    private void onDestroy() {}

    /**
     * Frame 1 of the compare window shows the comparison and frame 2 is the folded form.
     */
    private void updateCompareFrame() {
        if (compareVisible) {
            NativeUImanager.gotoFrame("/ui/dressup_compare_window.dat", 1);
        } else {
            NativeUImanager.gotoFrame("/ui/dressup_compare_window.dat", 2);
        }
    }

    /**
     * With fewer than two moving fingers, a drag rotates and tilts the model. With two, the change
     * in squared finger distance zooms. The method always returns false, so handleTouch does not
     * depend on it.
     */
    private boolean updateCameraDrag() {
        if ((drawFlags & 4) == 0) {
            return false;
        }

        int touchCountLocal = countCharaTouches();

        if (touchCountLocal == 0) {
            // For 100 after a pinch ends, pinchTime stays set and blocks single-finger drags, so
            // the lifted pinch does not cause a sudden spin. Resetting lastDistance makes the next
            // pinch start from its own distance.
            if ((float)FrameTimer.getCurrentTimeMs() - pinchTime > 100.0F) {
                pinchTime = 0.0F;
            }
            if (touchCount == 1) {
                pinchTime = (float)FrameTimer.getCurrentTimeMs();
            }
            lastDistance = -1.0F;
        } else if (touchCountLocal == 1) {
            rotationAngle = 0.0F;
        }

        int idx = 0;
        int partCount = NativeUImanager.updateTouchParts(uiFilePaths[0]);

        for (int i = 0; i < partCount; i += 2) {
            String partName = NativeUImanager.touchNames[i];
            String typeName = NativeUImanager.touchNames[i + 1];
            if (typeName.equals("DOWN")) {
                if (partName.equals("charahit")) {
                    if (idx < touchPoints.length) {
                        touchPoints[idx].x = NativeUImanager.touchPositions[i];
                        touchPoints[idx].y = NativeUImanager.touchPositions[i + 1];
                        idx++;
                    }
                    rotationAngle = 0.0F;
                }
                continue;
            } else if (!NativeUImanager.touchNames[i + 1].equals("MOVE") || !partName.equals("charahit")) {
                continue;
            }

            if (touchCountLocal == 0) {
                // Drag: the vertical move over the viewport height, times 0.8, changes eye height,
                // and the horizontal move over the width adds spin. Example: 50 px up in a 250-px
                // area lowers y by 0.16.
                if (touchPoints[0].x != -9999999.0F && pinchTime == 0.0F) {
                    cameraState.y = cameraState.y - (touchPoints[0].y - NativeUImanager.touchPositions[i + 1])
                        / cameraBounds[3] * 0.8F;
                    rotationAngle = rotationAngle
                        + (touchPoints[0].x - NativeUImanager.touchPositions[i]) / cameraBounds[2];
                }
                // The current position becomes the baseline even when the move was ignored, so
                // blocked drags resume without a jump.
                touchPoints[0].x = NativeUImanager.touchPositions[i];
                touchPoints[0].y = NativeUImanager.touchPositions[i + 1];
            } else if (touchCountLocal == 1 && idx < touchPoints.length) {
                touchPoints[idx].x = NativeUImanager.touchPositions[i];
                touchPoints[idx].y = NativeUImanager.touchPositions[i + 1];
                idx++;
            }
        }

        // Pinch: moving the fingers from 200 to 210 px apart changes the squared distance from
        // 40000 to 44100. The zoom change is -4100/65536, about -0.063, so the camera moves
        // closer. The distance is clamped to 1.25–3.5.
        if (touchCountLocal == 1
            && touchPoints[0].x != -9999999.0F
            && touchPoints[1].x != -9999999.0F) {
            float dx = touchPoints[1].x - touchPoints[0].x;
            float dy = touchPoints[1].y - touchPoints[0].y;
            float dist = dx * dx + dy * dy;
            if (lastDistance < 0.0F) {
                lastDistance = dist;
            }
            float zoomDelta = (lastDistance - dist) / 65536.0F;
            cameraState.z = cameraState.z + zoomDelta;
            cameraState.z = Math.max(cameraState.z, 1.25F);
            cameraState.z = Math.min(cameraState.z, 3.5F);
            lastDistance = dist;
        }

        touchCount = touchCountLocal;
        return false;
    }

    private boolean pollDialogResultOnce() {
        PopupDialog d = dialog;
        if (d == null || !d.isShowing() || !d.handleTouch()) {
            return false;
        }
        if (d.getSelection() == 0) {
            dialogResult = 0;
        } else {
            dialogResult = 1;
        }
        return true;
    }

    /**
     * commit writes the option to storage synchronously.
     */
    private void saveCompareOption() {
        SharedPreferences prefs = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("EQUIP_MENU_DRAW_COMPARE", compareVisible);
        editor.commit();
    }

    private void setDrawFlags(int v) {
        drawFlags = v;
    }

    private void showResetDialog(int slotIndex) {
        dialog.loadResources();
        String[] lines = null;
        switch (slotIndex) {
            case 1:
                lines = resetLines1;
                break;
            case 2:
                lines = resetLines2;
                break;
            case 3:
                lines = resetLines3;
                break;
        }
        dialog.showInputsWithLabels(lines,
            ISFramework.getString("yes"),
            ISFramework.getString("no"));
    }

    private void setCompareDefend(int v) {
        compareDefendId = v;
    }

    private void setTitleMode(int v) {
        titleMode = v;
    }

    private void updateDialogState() {
        PopupDialog d = dialog;
        if (d != null) {
            d.update();
            if (dialog.isConfirmed()) {
                d.reset();
            }
        }
    }

    private void setCompareAttack(int v) {
        compareAttackId = v;
    }

    /**
     * Adds 0.45 of each frame delta; for example a delta of 16 adds 7.2.
     */
    private void accumulateRotation() {
        if ((drawFlags & 1) == 0) {
            return;
        }
        dragOffset += (float)((FrameTimer.getFrameDelta() * 45.0) / 100.0);
    }

    private void onLoad() {}

    /**
     * Runs once per arrow tap: it flips the option, stores it and switches the window frame.
     */
    private void toggleCompareOption() {
        if ((subMenuFlags & 1) == 0) {
            return;
        }

        if (compareTapAction != -1) {
            compareTapAction = -1;
            compareVisible = !compareVisible;
            saveCompareOption();
            updateCompareFrame();
        }
    }

    /**
     * Draws the preset buttons (a marker on the selected one), the four slot rows with item names
     * or the unset label, the slot names, the reset, change and help buttons, and the title. Slot
     * 0 rows are skipped when weapon dress-up is off.
     */
    private void drawLoadoutPanels() {
        if ((uiFlags & 2) == 0) {
            return;
        }

        NativeUImanager.setPosition(uiFilePaths[1], 0, 0);
        NativeUImanager.drawSsaOne(uiFilePaths[1]);

        for (int loadoutIdx = 0; loadoutIdx < 4; loadoutIdx++) {
            int panelIdx = indexOfPanel(new String[] { "preset0", "preset1", "preset2", "preset3" }[loadoutIdx]);

            if (selectedLoadout != loadoutIdx) {
                int[] pos = NativeUImanager.getPartsPosition(uiFilePaths[1], panels[panelIdx].background);
                NativeUImanager.setPosition(uiFilePaths[2],
                    (int)(pos[0] * GlTextRenderer.getScreenInfo().getScaleX()),
                    (int)(pos[1] * GlTextRenderer.getScreenInfo().getScaleY()));
                NativeUImanager.drawSsaOne(uiFilePaths[2]);
            } else {
                int[] pos = NativeUImanager.getPartsPosition(uiFilePaths[1], presetMarkers[loadoutIdx]);
                int drawX = (int)(pos[0] * GlTextRenderer.getScreenInfo().getScaleX());
                int drawY = (int)(pos[1] * GlTextRenderer.getScreenInfo().getScaleY());
                NativeUImanager.setPosition(uiFilePaths[3], drawX, drawY);
                NativeUImanager.drawSsaOne(uiFilePaths[3]);
            }

            if (loadoutIdx == selectedLoadout) {
                GlTextRenderer.setTextColor(-1);
            } else {
                GlTextRenderer.setTextColor(-7829368);
            }

            int[] pos = NativeUImanager.getPartsPosition(uiFilePaths[1], panels[panelIdx].centerName);
            int centerOffset = centerText(pos[3] - pos[1], 0.7F);
            GlTextRenderer.drawTextCentered(panels[panelIdx].label, pos[0], pos[1] + centerOffset);
        }

        for (int slot = 0; slot < 4; slot++) {
            if (GameConfig.weaponDressupEnabled == 0 && slot == 0) {
                continue;
            }

            int panelIdx = indexOfPanel(new String[] { "item0", "item1", "item2", "item3" }[slot]);

            // Slot backgrounds are drawn only for presets 1–3, matching checkPanelTap, which
            // ignores slot taps on preset 0.
            if (selectedLoadout != 0) {
                int[] pos = NativeUImanager.getPartsPosition(uiFilePaths[1], panels[panelIdx].background);
                NativeUImanager.setPosition(uiFilePaths[4],
                    (int)(pos[0] * GlTextRenderer.getScreenInfo().getScaleX()),
                    (int)(pos[1] * GlTextRenderer.getScreenInfo().getScaleY()));
                NativeUImanager.drawSsaOne(uiFilePaths[4]);
            }

            GlTextRenderer.setTextColor(-1);
            String itemLabel = panels[panelIdx].label;

            // A stored id is shown as the item's full name; 0 keeps the unset label from the panel
            // spec.
            int itemId = loadouts[selectedLoadout].slots[slot].itemId;
            if (itemId != 0) {
                ShopItem item = ItemInventory.getInstance().findItem(itemId);
                itemLabel = item.getFullName();
            }

            int[] pos = NativeUImanager.getPartsPosition(uiFilePaths[1], panels[panelIdx].centerName);
            int centerOffset = centerText(pos[3] - pos[1], 0.7F);
            GlTextRenderer.drawText(itemLabel, pos[0], pos[1] + centerOffset);
        }

        for (int slot = 0; slot < 4; slot++) {
            if (GameConfig.weaponDressupEnabled == 0 && slot == 0) {
                continue;
            }

            int panelIdx = indexOfPanel(new String[] { "parts0", "parts1", "parts2", "parts3" }[slot]);
            GlTextRenderer.setTextColor(-1);

            int[] pos = NativeUImanager.getPartsPosition(uiFilePaths[1], panels[panelIdx].centerName);
            int centerOffset = centerText(pos[3] - pos[1], 0.7F);
            GlTextRenderer.drawText(panels[panelIdx].label, pos[0], pos[1] + centerOffset);
        }

        // A state of 2 draws the label bright and any other non-zero state draws it dim; 0 hides
        // the button.
        if (resetButtonState != 0) {
            int panelIdx = indexOfPanel("reset");
            int[] pos = NativeUImanager.getPartsPosition(uiFilePaths[0], panels[panelIdx].background);
            NativeUImanager.setPosition(uiFilePaths[7],
                (int)(pos[0] * GlTextRenderer.getScreenInfo().getScaleX()),
                (int)(pos[1] * GlTextRenderer.getScreenInfo().getScaleY()));
            NativeUImanager.drawSsaOne(uiFilePaths[7]);

            if (resetButtonState == 2) {
                GlTextRenderer.setTextColor(-1);
            } else {
                GlTextRenderer.setTextColor(-7829368);
            }

            pos = NativeUImanager.getPartsPosition(uiFilePaths[0], panels[panelIdx].centerName);
            GlTextRenderer.setFontSize(fontSize);
            GlTextRenderer.drawTextCentered(panels[panelIdx].label, pos[0], pos[1]);
        }

        if (changeButtonState != 0) {
            int panelIdx = indexOfPanel("change");
            int[] pos = NativeUImanager.getPartsPosition(uiFilePaths[0], panels[panelIdx].background);
            NativeUImanager.setPosition(uiFilePaths[7],
                (int)(pos[0] * GlTextRenderer.getScreenInfo().getScaleX()),
                (int)(pos[1] * GlTextRenderer.getScreenInfo().getScaleY()));
            NativeUImanager.drawSsaOne(uiFilePaths[7]);

            if (changeButtonState == 2) {
                GlTextRenderer.setTextColor(-1);
            } else {
                GlTextRenderer.setTextColor(-7829368);
            }

            pos = NativeUImanager.getPartsPosition(uiFilePaths[0], panels[panelIdx].centerName);
            GlTextRenderer.setFontSize(fontSize);
            GlTextRenderer.drawTextCentered(panels[panelIdx].label, pos[0], pos[1]);
        }

        if (helpButtonState != 0) {
            int panelIdx = indexOfPanel("help");
            int[] pos = NativeUImanager.getPartsPosition(uiFilePaths[0], panels[panelIdx].background);
            NativeUImanager.setPosition(uiFilePaths[8],
                (int)(pos[0] * GlTextRenderer.getScreenInfo().getScaleX()),
                (int)(pos[1] * GlTextRenderer.getScreenInfo().getScaleY()));
            NativeUImanager.drawSsaOne(uiFilePaths[8]);

            if (helpButtonState == 2) {
                GlTextRenderer.setTextColor(-1);
            } else {
                GlTextRenderer.setTextColor(-7829368);
            }

            pos = NativeUImanager.getPartsPosition(uiFilePaths[0], panels[panelIdx].centerName);
            GlTextRenderer.setFontSize(fontSize);
            GlTextRenderer.drawTextCentered(panels[panelIdx].label, pos[0], pos[1]);
        }

        int panelIdx = indexOfPanel("title");
        int[] pos = NativeUImanager.getPartsPosition(uiFilePaths[1], panels[panelIdx].centerName);
        // The title uses half its part's height as the font size, centred vertically.
        int centerOffset = centerText(pos[3] - pos[1], 0.5F);
        GlTextRenderer.drawTextCentered(panels[panelIdx].label, pos[0], pos[1] + centerOffset);
    }

    /**
     * Zeros every native preset slot that holds itemId, over three presets of four slots. It does
     * nothing when dress-up is off or the native data is not loaded.
     */
    public static void clearDressupItem(int itemId) {
        if (GameConfig.dressupEnabled == 0) {
            return;
        }
        if (!NativeConnection.isDressupDataLoaded()) {
            return;
        }

        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 4; j++) {
                int nativeItemId = NativeConnection.getDressupItemUuidFromNative(i, j);
                if (nativeItemId == itemId) {
                    NativeConnection.setDressupItemUuidFromNative(i, j, 0);
                }
            }
        }
    }

    private void onTouchUp() {}

    private void onTouchDown() {}

    /**
     * Deletes the ten main UI files that loadAllSsa loaded.
     */
    private void deleteAllSsa() {
        for (int i = 0; i < partFilePaths.length; i++) {}
        for (int j = 0; j < uiFilePaths.length; j++) {
            NativeUImanager.deleteSsaFile(uiFilePaths[j]);
        }
    }

    /**
     * Puts every selection, tap and touch field back to its idle value and empties all presets. It
     * rebuilds the weapon tab list for preset 0 so items is never null before the first draw.
     */
    private void resetState() {
        actionPending = 0;
        selectedLoadout = 0;
        requestedPreset = -1;
        selectedSlot = 0;
        requestedSlot = -1;
        focusedItem = 0;
        requestedItem = -1;
        highlightedItem = -1;
        compareItem = -1;
        backTap = -1;
        helpTap = -1;
        dialogButtonTap = -1;
        changeTap = -1;
        resetTap = -1;
        dialogResult = -1;
        touchDown = 0;
        pressedEdge = 0;
        releasedEdge = 0;
        prevTouchDown = 0;
        backTouchX = 0;
        backTouchY = 0;
        elapsedTime = 0.0F;
        lockState = 0;
        equippedWeaponId = 0;
        clearAllSlots();
        refreshItemList(0, 0);
    }

    /**
     * Linear search by key; returns -1 when no panel matches.
     */
    private int indexOfPanel(String name) {
        for (int i = 0; i < panels.length; i++) {
            if (name.equals(panels[i].key)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Tab 0 keeps only flagged items that are reserved or have a craftable ingredient. Other tabs
     * list the inventory by their category, and tabs 2 and 3 share one category, so the same items
     * appear in both.
     */
    private java.util.Vector getItemsForCategory(int tabIndex) {
        if (tabIndex == 0) {
            java.util.Vector allItems = ItemInventory.getInstance().getFlaggedItems();
            java.util.Vector filtered = new java.util.Vector();
            for (int i = 0; i < allItems.size(); i++) {
                ShopItem item = (ShopItem) allItems.get(i);
                if (ItemInventory.getInstance().isReservedItem(item)) {
                    filtered.add(item);
                } else if (ItemInventory.getInstance().hasCraftableIngredient(item)) {
                    filtered.add(item);
                }
            }
            return filtered;
        }
        return ItemInventory.getInstance().getItemsByType(tabs[tabIndex].category);
    }

    /**
     * Packs presets 1–3 into twelve ints with index (preset - 1) * 4 + slot; for example preset 2,
     * slot 3 goes to index 7. Preset 0 is not sent.
     */
    private int exportDressupData() {
        int[] loadoutData = new int[12];
        int idx = 0;
        for (int loadoutIdx = 1; loadoutIdx < 4; loadoutIdx++) {
            for (int slot = 0; slot < 4; slot++) {
                loadoutData[idx] = loadouts[loadoutIdx].slots[slot].itemId;
                idx++;
            }
        }
        NativeConnection.setDressupConnectState(0);
        NativeConnection.sendDressupExportData(loadoutData);
        return 1;
    }

    private void showAllPanels() {
        uiFlags = 7;
    }

    /**
     * Loads all ten UI files with the first part file's images and adds the other part files. It
     * then sets each file to frame 1, except the panel background, which uses frame 2 when weapon
     * dress-up is off.
     */
    private void loadAllSsa() {
        NativeUImanager.loadSsaFileB(ReportConfig.reportDir, uiFilePaths[0], partFilePaths[0], 1.0F);
        NativeUImanager.loadSsaFileB(ReportConfig.reportDir, uiFilePaths[1], partFilePaths[0], 1.0F);
        NativeUImanager.loadSsaFileB(ReportConfig.reportDir, uiFilePaths[2], partFilePaths[0], 1.0F);
        NativeUImanager.loadSsaFileB(ReportConfig.reportDir, uiFilePaths[3], partFilePaths[0], 1.0F);
        NativeUImanager.loadSsaFileB(ReportConfig.reportDir, uiFilePaths[4], partFilePaths[0], 1.0F);
        NativeUImanager.loadSsaFileB(ReportConfig.reportDir, uiFilePaths[5], partFilePaths[0], 1.0F);
        NativeUImanager.loadSsaFileB(ReportConfig.reportDir, uiFilePaths[6], partFilePaths[0], 1.0F);
        NativeUImanager.loadSsaFileB(ReportConfig.reportDir, uiFilePaths[7], partFilePaths[0], 1.0F);
        NativeUImanager.loadSsaFileB(ReportConfig.reportDir, uiFilePaths[8], partFilePaths[0], 1.0F);
        NativeUImanager.loadSsaFileB(ReportConfig.reportDir, uiFilePaths[9], partFilePaths[0], 1.0F);

        for (int i = 1; i < partFilePaths.length; i++) {
            String reportDir = ReportConfig.reportDir;
            NativeUImanager.AddBmpFile(reportDir, uiFilePaths[0], partFilePaths[i]);
            NativeUImanager.AddBmpFile(reportDir, uiFilePaths[1], partFilePaths[i]);
            NativeUImanager.AddBmpFile(reportDir, uiFilePaths[2], partFilePaths[i]);
            NativeUImanager.AddBmpFile(reportDir, uiFilePaths[3], partFilePaths[i]);
            NativeUImanager.AddBmpFile(reportDir, uiFilePaths[4], partFilePaths[i]);
            NativeUImanager.AddBmpFile(reportDir, uiFilePaths[5], partFilePaths[i]);
            NativeUImanager.AddBmpFile(reportDir, uiFilePaths[6], partFilePaths[i]);
            NativeUImanager.AddBmpFile(reportDir, uiFilePaths[7], partFilePaths[i]);
            NativeUImanager.AddBmpFile(reportDir, uiFilePaths[8], partFilePaths[i]);
            NativeUImanager.AddBmpFile(reportDir, uiFilePaths[9], partFilePaths[i]);
        }

        NativeUImanager.gotoFrame(uiFilePaths[0], 1);
        if (GameConfig.weaponDressupEnabled == 1) {
            NativeUImanager.gotoFrame(uiFilePaths[1], 1);
        } else {
            NativeUImanager.gotoFrame(uiFilePaths[1], 2);
        }
        NativeUImanager.gotoFrame(uiFilePaths[2], 1);
        NativeUImanager.gotoFrame(uiFilePaths[3], 1);
        NativeUImanager.gotoFrame(uiFilePaths[4], 1);
        NativeUImanager.gotoFrame(uiFilePaths[5], 1);
        NativeUImanager.gotoFrame(uiFilePaths[6], 1);
        NativeUImanager.gotoFrame(uiFilePaths[7], 1);
        NativeUImanager.gotoFrame(uiFilePaths[8], 1);
        NativeUImanager.gotoFrame(uiFilePaths[9], 1);

        int[] pos = NativeUImanager.getPartsPosition(uiFilePaths[0], "backbutton_center");
        // Button and label text size elsewhere follows the back button's text height.
        fontSize = pos[3] - pos[1];
    }

    /**
     * When the data is already loaded no request is sent, and importLoadouts reads it directly.
     */
    private int importDressupData() {
        if (NativeConnection.isDressupDataLoaded()) {
            return 1;
        }
        NativeConnection.setDressupConnectState(0);
        NativeConnection.sendDressupImportData();
        return 1;
    }

    /**
     * Returns the panel index when partName is that panel's hit part, otherwise -1. The weapon
     * slot panel is refused when weapon dress-up is off.
     */
    private int tryTapPanel(String partName, int partIndex, String panelKey) {
        if (GameConfig.weaponDressupEnabled == 0 && panelKey.equals("item0")) {
            return -1;
        }
        int panelIdx = indexOfPanel(panelKey);
        if (panelIdx < 0) {
            return -1;
        }
        if (partName.equals(panels[panelIdx].hitName)) {
            ISFramework.moveToPart(partIndex);
            return panelIdx;
        }
        return -1;
    }

    /**
     * Builds the tab's list again on each call; importLoadouts calls it once for each of the
     * twelve values.
     */
    private boolean isItemOwned(int tabIndex, int itemId) {
        java.util.Vector items = getItemsForCategory(tabIndex);
        for (int i = 0; i < items.size(); i++) {
            ShopItem item = (ShopItem) items.get(i);
            if (item.getVariant() == itemId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns 1 once native storage reports state 2, and sets the state back to 0 so the next
     * request starts clean.
     */
    private int checkExportState() {
        if (NativeConnection.getDressupConnectState() == 2) {
            NativeConnection.setDressupConnectState(0);
            return 1;
        }
        return 0;
    }

    /**
     * Preset buttons react on DOWN. Slot rows react on UP and only on presets 1–3. The reset,
     * change and help buttons react on DOWN and only while enabled (state 2). The first match sets
     * its request or tap field and ends the check.
     */
    private boolean checkPanelTap() {
        if ((uiFlags & 4) == 0) {
            return false;
        }

        int partCount = NativeUImanager.updateTouchParts(uiFilePaths[1]);
        for (int i = 0; i < partCount; i += 2) {
            String partName = NativeUImanager.touchNames[i];
            String typeName = NativeUImanager.touchNames[i + 1];
            if (typeName.equals("DOWN")) {
                if (tryTapPanel(partName, i, "preset0") != -1) {
                    requestedPreset = 0;
                } else if (tryTapPanel(partName, i, "preset1") != -1) {
                    requestedPreset = 1;
                } else if (tryTapPanel(partName, i, "preset2") != -1) {
                    requestedPreset = 2;
                } else if (tryTapPanel(partName, i, "preset3") != -1) {
                    requestedPreset = 3;
                }
                if (requestedPreset != -1) {
                    return true;
                }
            } else if (typeName.equals("UP") && selectedLoadout != 0) {
                if (tryTapPanel(partName, i, "item0") != -1) {
                    requestedSlot = 0;
                } else if (tryTapPanel(partName, i, "item1") != -1) {
                    requestedSlot = 1;
                } else if (tryTapPanel(partName, i, "item2") != -1) {
                    requestedSlot = 2;
                } else if (tryTapPanel(partName, i, "item3") != -1) {
                    requestedSlot = 3;
                }
                if (requestedSlot != -1) {
                    return true;
                }
            }
        }

        partCount = NativeUImanager.updateTouchParts(uiFilePaths[0]);
        for (int i = 0; i < partCount; i += 2) {
            String partName = NativeUImanager.touchNames[i];
            String typeName = NativeUImanager.touchNames[i + 1];
            if (typeName.equals("DOWN")) {
                if (resetButtonState == 2 && tryTapPanel(partName, i, "reset") != -1) {
                    resetTap = 0;
                    return true;
                }
                if (changeButtonState == 2 && tryTapPanel(partName, i, "change") != -1) {
                    changeTap = 0;
                    return true;
                }
                if (helpButtonState == 2 && tryTapPanel(partName, i, "help") != -1) {
                    helpTap = 0;
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * True when itemId sits in any of the three native presets and is still in the inventory. The
     * first native match decides, so a match not found in the inventory returns false at once.
     */
    public static boolean isItemEquipped(int itemId) {
        if (GameConfig.dressupEnabled == 0) {
            return false;
        }
        if (!NativeConnection.isDressupDataLoaded()) {
            return false;
        }

        for (int loadoutIdx = 0; loadoutIdx < 3; loadoutIdx++) {
            for (int slot = 0; slot < 4; slot++) {
                int nativeItemId = NativeConnection.getDressupItemUuidFromNative(loadoutIdx, slot);
                if (nativeItemId == itemId) {
                    java.util.Vector items = ItemInventory.getInstance().getItems();
                    for (int i = 0; i < items.size(); i++) {
                        ShopItem item = (ShopItem) items.get(i);
                        if (item.getVariant() == itemId) {
                            return true;
                        }
                    }
                    return false;
                }
            }
        }

        return false;
    }

    /**
     * Unpacks twelve native values into presets 1–3, in the same order exportDressupData writes
     * them. Items the player no longer owns for that slot's tab become 0. Preset 0 is then read
     * from the actor. Returns 0 while the data is still pending.
     */
    private int importLoadouts() {
        int idx;
        int[] importData;
        int[] presetData;

        if (NativeConnection.isDressupDataLoaded()) {
            presetData = NativeConnection.getDressupImportPreset();
            idx = 0;
            for (int loadoutIdx = 1; loadoutIdx < 4; loadoutIdx++) {
                for (int slot = 0; slot < 4; slot++) {
                    if (isItemOwned(slot, presetData[idx])) {
                        loadouts[loadoutIdx].slots[slot].itemId = presetData[idx];
                    } else {
                        loadouts[loadoutIdx].slots[slot].itemId = 0;
                    }
                    idx++;
                }
            }
            loadSavedLoadouts();
            return 1;
        }

        if (NativeConnection.getDressupConnectState() == 2) {
            NativeConnection.setDressupConnectState(0);
            importData = NativeConnection.getDressupImportPreset();
            idx = 0;
            for (int loadoutIdx = 1; loadoutIdx < 4; loadoutIdx++) {
                for (int slot = 0; slot < 4; slot++) {
                    if (isItemOwned(slot, importData[idx])) {
                        loadouts[loadoutIdx].slots[slot].itemId = importData[idx];
                    } else {
                        loadouts[loadoutIdx].slots[slot].itemId = 0;
                    }
                    idx++;
                }
            }
            loadSavedLoadouts();
            return 1;
        }

        return 0;
    }

    /**
     * -1 works out the state: dimmed (1) on preset 0 or an empty preset, enabled (2) otherwise.
     * Any other value is stored as given.
     */
    private void setChangeButtonState(int v) {
        if (v == -1) {
            if (selectedLoadout == 0) {
                changeButtonState = 1;
            } else if (isLoadoutEmpty(selectedLoadout)) {
                changeButtonState = 1;
            } else {
                changeButtonState = 2;
            }
        } else {
            changeButtonState = v;
        }
    }

    private void setHelpButtonState(int v) {
        if (v == -1) {
            return;
        }
        helpButtonState = v;
    }

    public static boolean isNotLocked() {
        return lockState == 0;
    }

    /**
     * Same rule as setChangeButtonState: -1 works out dimmed or enabled from the selected preset,
     * and any other value is stored.
     */
    private void setResetButtonState(int v) {
        if (v == -1) {
            if (selectedLoadout == 0) {
                resetButtonState = 1;
            } else if (isLoadoutEmpty(selectedLoadout)) {
                resetButtonState = 1;
            } else {
                resetButtonState = 2;
            }
        } else {
            resetButtonState = v;
        }
    }

    /**
     * Puts the import poller back to stage 0, so the next isImportDone call sends a new request.
     */
    public static void resetImportFlag() {
        if (GameConfig.dressupEnabled == 0) {
            return;
        }
        importState = 0;
    }

    /**
     * Rebuilds items for the tab and finds the row of the preset's stored item, which becomes both
     * highlight and focus (-1 if not listed). It then marks the first listed item stored in
     * another slot of the preset. Example: if slot 2 holds an item, the slot 3 list marks that
     * item's row as compareItem.
     */
    private void refreshItemList(int loadoutIdx, int tabIndex) {
        items = getItemsForCategory(tabIndex);

        highlightedItem = -1;
        int equippedItemId = loadouts[loadoutIdx].slots[tabIndex].itemId;
        for (int i = 0; i < items.size(); i++) {
            if (((ShopItem) items.get(i)).getVariant() == equippedItemId) {
                highlightedItem = i;
                break;
            }
        }

        focusedItem = highlightedItem;
        compareItem = -1;
        int compareItemId = -1;
        for (int listIdx = 0; listIdx < items.size(); listIdx++) {
            int itemId = ((ShopItem) items.get(listIdx)).getVariant();
            for (int slot = 0; slot < loadouts[loadoutIdx].slots.length; slot++) {
                if (tabIndex != slot && itemId == loadouts[loadoutIdx].slots[slot].itemId) {
                    compareItemId = itemId;
                    break;
                }
            }
            if (compareItemId != -1) {
                break;
            }
        }

        for (int i = 0; i < items.size(); i++) {
            if (((ShopItem) items.get(i)).getVariant() == compareItemId) {
                compareItem = i;
                return;
            }
        }
    }

    private void setUiState(int v) {
        uiFlags = v;
    }

    public static void resetExportFlag() {
        if (GameConfig.dressupEnabled == 0) {
            return;
        }
        exportState = 0;
    }

    private void resetScrollView() {
        dialogWindow.reset();
    }

    /**
     * Toggles the marker frame every 200 units of elapsed time; for example 450 gives 450/200 = 2,
     * and 2 & 1 = 0, so frame 1 shows.
     */
    private void animateCursor() {
        if ((uiFlags & 1) == 0) {
            return;
        }
        int frame = ((int)elapsedTime / 200) & 1;
        NativeUImanager.gotoFrame(uiFilePaths[3], frame + 1);
    }

    /**
     * Three-stage poller for the start-up preset import: 0 sends the request, 1 waits for native
     * state 2, and 2 returns true on every later call. With weapon dress-up off, the slot 0 values
     * of the three native presets are zeroed on arrival.
     */
    public static boolean isImportDone() {
        if (GameConfig.dressupEnabled == 0) {
            return true;
        }
        if (importState == 0) {
            NativeConnection.setDressupConnectState(0);
            NativeConnection.sendDressupImportData();
            importState = 1;
        }
        if (importState == 1) {
            if (NativeConnection.getDressupConnectState() == 2) {
                importState = 2;
                NativeConnection.setDressupConnectState(0);
                if (GameConfig.weaponDressupEnabled == 0) {
                    for (int i = 0; i < 3; i++) {
                        NativeConnection.setDressupItemUuidFromNative(i, 0, 0);
                    }
                }
                return true;
            }
        } else if (importState == 2) {
            return true;
        }
        return false;
    }

    // The login scenes wait for the preset import under this name.
    public static boolean isReady() {
        return isImportDone();
    }

    private void initDialogWindow() {
        dialogOffset = new int[2];
        dialogWindow = new DialogWidget();
    }

    /**
     * Maps slot indices to actor calls (0 sub-weapon, 1 shield, 2 accessory, 3 helmet) and marks
     * the actor as changed for onStop.
     */
    private void applyPresetSlot(int slot, int itemId) {
        actionPending = 1;
        switch (slot) {
            case 0:
                PlayerActor.getInstance2().equipSubWeapon(itemId);
                break;
            case 1:
                PlayerActor.getInstance2().setShieldItem(itemId);
                break;
            case 2:
                PlayerActor.getInstance2().equipAccessory(itemId);
                break;
            case 3:
                PlayerActor.getInstance2().setHelmet(itemId);
                break;
        }
    }

    /**
     * Sets the font to scale times height and returns the gap that centres it; for example height
     * 20 at 0.8 gives size 16 and offset 2.
     */
    private int centerText(int height, float scale) {
        int scaledHeight = (int)(height * scale);
        int offset = (height - scaledHeight) / 2;
        GlTextRenderer.setFontSize(scaledHeight);
        return offset;
    }

    /**
     * Sends 0 for all four slots first, then the preset's values, so the actor ends up holding
     * exactly that preset.
     */
    private void applyLoadoutSlots(int loadoutIdx) {
        for (int slot = 0; slot < loadouts[loadoutIdx].slots.length; slot++) {
            applyPresetSlot(slot, 0);
        }
        for (int slot = 0; slot < loadouts[loadoutIdx].slots.length; slot++) {
            applySlot(loadoutIdx, slot);
        }
    }

    public static void setLockState(int v) {
        lockState = v;
    }

    private void applySlot(int loadoutIdx, int slot) {
        applyPresetSlot(slot, loadouts[loadoutIdx].slots[slot].itemId);
    }

    /**
     * Same three-stage poller as isImportDone, for export. The request is sent with null data.
     */
    public static boolean isExportDone() {
        if (GameConfig.dressupEnabled == 0) {
            return true;
        }
        if (exportState == 0) {
            NativeConnection.setDressupConnectState(0);
            NativeConnection.sendDressupExportData(null);
            exportState = 1;
        }
        if (exportState == 1) {
            if (NativeConnection.getDressupConnectState() == 2) {
                exportState = 2;
                NativeConnection.setDressupConnectState(0);
                return true;
            }
        } else if (exportState == 2) {
            return true;
        }
        return false;
    }

    /**
     * Hides the dialog window and places it 96 by 118 base units from the origin, scaled by the
     * offset factors, then loads and resets it.
     */
    private void layoutDialog() {
        setWindowFlags(0);

        int screenWidth = (int)(GlTextRenderer.getScreenInfo().getBaseScaleX() * 96.0F);
        int screenHeight = (int)(GlTextRenderer.getScreenInfo().getBaseScaleY() * 118.0F);

        dialogOffset[0] = (int)(screenWidth * GlTextRenderer.getScreenInfo().getOffsetScaleX());
        dialogOffset[1] = (int)(screenHeight * GlTextRenderer.getScreenInfo().getOffsetScaleY());

        dialogWindow.loadResources();
        dialogWindow.reset();
    }

    /**
     * Every sub-step switch goes through here so that the entry block runs again.
     */
    private void setStateRequest(int req) {
        stateRequest = req;
        stateEntered = 0;
        stateStep = 0;
    }

    // ========= GAME LOOP METHODS =========

    public void update() {
        // elapsedTime wraps at 10000. That is a multiple of 400, so the marker blink in
        // animateCursor keeps its phase across the wrap.
        elapsedTime += FrameTimer.getFrameDelta();
        if (elapsedTime >= 10000.0) {
            elapsedTime -= 10000.0;
        }

        // The state machine runs before the flag-driven helpers, so a state's new flags take
        // effect in the same update.
        runStateMachine();
        animateCursor();
        updateScroll();
        accumulateRotation();
        processDialogInput();
        updateDialogState();
        updateDialogSequence();
        toggleCompareOption();
        updateDialogWindow();
    }

    @Override
    public void onStart() {
        onStop();
    }

    @Override
    public void onStop() {
        // If the actor was changed while previewing, it is dressed in preset 0 again and the equip
        // change is sent. The UI files are deleted afterwards.
        if (actionPending != 0) {
            actionPending = 0;
            applyLoadoutSlots(0);
            PlayerActor.getInstance2().sendEquipChange();
        }
        deleteAllSsa();
        deleteCompareAsset();
        onTouchUp();
        unloadTextures();
        onTouchDown();
        releaseListeners();
        onStop2();
        updateDialog();
        hideDialogs();
        refreshDialog();
        onResume();
        onUpdate();
    }

    /**
     * Each handler claims the touch by returning true, and later handlers are then skipped. The
     * camera is dragged only when the item list did not take the touch.
     */
    public void handleTouch() {
        if (handleBackTap()) {
            return;
        }
        if (checkArrowTap()) {
            return;
        }
        if (isDialogBlocked()) {
            return;
        }
        if (checkConfirmTap()) {
            return;
        }
        if (pollDialogResult()) {
            return;
        }
        if (pollDialogResultOnce()) {
            return;
        }
        if (checkPanelTap()) {
            return;
        }
        if (!checkItemListTap()) {
            updateCameraDrag();
        }
    }

    /**
     * Layers are drawn back to front: main background, chat log, back label, panels, list, model
     * and name, compare window, dialog window, popup, confirm button, then the close button on
     * top.
     */
    public void drawFrame() {
        GlTextRenderer.setupOrtho2D();

        NativeUImanager.setPosition(uiFilePaths[0],
            (int)(GlTextRenderer.getScreenInfo().getScaleX() * 0.0F),
            (int)(GlTextRenderer.getScreenInfo().getScaleY() * 0.0F));
        NativeUImanager.drawSsaOne(uiFilePaths[0]);

        ChatLogView.getInstance().draw();

        int[] pos = NativeUImanager.getPartsPosition(uiFilePaths[0], "backbutton_center");
        GlTextRenderer.setTextColor(-1);
        GlTextRenderer.setFontSize(fontSize);
        GlTextRenderer.drawTextCentered(ISFramework.getString("back"), pos[0], pos[1]);

        drawLoadoutPanels();
        drawItemList();
        drawPreviewAndLabel();
        drawCompareWindow();
        drawDialogScroll();
        closeDialog();
        updateDialogClose();
        drawConfirmButton();

        pos = NativeUImanager.getPartsPosition(uiFilePaths[0], "closebutton_pos");
        NativeUImanager.setPosition(uiFilePaths[9],
            (int)(pos[0] * GlTextRenderer.getScreenInfo().getScaleX()),
            (int)(pos[1] * GlTextRenderer.getScreenInfo().getScaleY()));
        NativeUImanager.drawSsaOne(uiFilePaths[9]);
    }

    /**
     * loadAllSsa must come first, because loadCompareWindow, resetCamera and drawing read part
     * positions from the loaded files. resetState runs before resetMode so mode 0 starts with
     * empty presets.
     */
    public void enter() {
        loadAllSsa();
        loadCompareWindow();
        resetState();
        resetMode();
        showAllPanels();
        setupItemScroll();
        resetCamera();
        onEnter();
        onDestroy();
        resetScrollState();
        resetScreenState();
        layoutDialog();
    }

    /**
     * Draws the dialog window at the offset that layoutDialog worked out.
     */
    private void drawDialogScroll() {
        if ((windowFlags & 2) == 0) {
            return;
        }
        if (dialogWindow != null) {
            dialogWindow.setPosition(dialogOffset[0], dialogOffset[1]);
            dialogWindow.draw();
        }
    }

    private void onEnter() {}

    private void onUpdate() {}

    private void refreshDialog() {
        PopupDialog d = dialog;
        if (d != null) {
            d.reset();
        }
    }

    // ========= INNER CLASSES =========

    private class TabSpec {
        /**
         * Slot position in tabs equals the slot index. prefKey is the actor stat read by
         * loadSavedLoadouts, and category is the inventory type listed for the tab.
         */
        public int prefKey;
        public int category;

        public TabSpec(int pk, int cat) {
            this.prefKey = pk;
            this.category = cat;
        }
    }

    private class Loadout {
        /**
         * Always four slots, created in initLoadouts.
         */
        public EquipSlot[] slots;
    }

    private class EquipSlot {
        /**
         * 0 means empty; any other value is compared with ShopItem.getVariant.
         */
        public int itemId;
    }

    private class PanelSpec {
        /**
         * key is looked up by indexOfPanel and label is the drawn text. background, centerName and
         * hitName are part names for the button image, the text anchor and the touch area.
         * Label-only panels leave the image and touch names empty.
         */
        public String key;
        public String label;
        public String background;
        public String centerName;
        public String hitName;

        public PanelSpec(String key, String label, String bg, String center, String hit) {
            this.key = key;
            this.label = label;
            this.background = bg;
            this.centerName = center;
            this.hitName = hit;
        }
    }
}
