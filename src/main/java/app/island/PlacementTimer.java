/*
 * Runs the island editor's object panel. load reads part positions from one UI layout file. draw
 * shows the frame that matches the editor state and colours the button labels. handleButtonHit
 * turns touches on that layout into phase changes, placements or dialogs on the shared
 * IslandManager2 singleton. When a placement matches an existing object, the chosen action is
 * stored in pendingAction and a dialog opens, and resolvePending later carries it out. Which
 * centers are read, which frames are shown and which buttons respond all depend on
 * GameConfig.fullEditMode, editMode and arrowMode, so load must run before draw.
 */
package app.island;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import app.config.GameConfig;
import app.config.ReportConfig;
import app.island2.IslandDetailScreen;
import app.ui.GlTextRenderer;
import game.island.IslandManager;
import geometry.Vector3;

// Object selection panel of the island editor: position, direction, height, finish and put buttons.
public class PlacementTimer {

    /**
     * Created in load and stepped by tick, where mascotRecord takes precedence over scroller.
     */
    private FieldCharacter scroller;
    private IslandPet mascotRecord;
    /**
     * The window hit box as x, y, width and height, with y measured from the bottom screen edge;
     * filled in load.
     */
    private int[] windowRect;
    /**
     * Label centers read from the layout in load, with index 0 as x and index 1 as y for
     * drawTextCentered. numberCenter and putButtonCenter are read only in full edit mode, and
     * outside both edit modes every center but buttonCenter stays null.
     */
    private int[] positionCenter;
    private int[] directionCenter;
    private int[] heightCenter;
    private int[] buttonCenter;
    private int[] numberCenter;
    private int[] putButtonCenter;
    // Action to run once the confirmation dialog is closed: 1 = finish, 2 = put another copy.
    private int pendingAction;

    /**
     * Jumps the shared panel layout to a frame; placeAndCopySelected uses it to show frame 6 after
     * making a copy.
     */
    public static void gotoSelectFrame(int frame) {
        NativeUImanager.gotoFrame("/ui/island/island_select_obj.dat", frame);
    }

    // Places the selected object and spawns a new copy of it at the same spot.
    private void placeAndCopySelected() {
        // At the object limit no copy can be made, so the selected object is only placed and the
        // panel returns to frame 0.
        if (IslandManager2.getInstance().getObjectCount() == IslandManager2.getMaxObjects()) {
            IslandManager2.getInstance().placeSelectedNow();
            NativeUImanager.gotoFrame("/ui/island/island_select_obj.dat", 0);
            return;
        }
        // Position, rotation, height and state are read before the original is placed and the
        // selection cleared, because the copy is built from them afterwards. The copy starts on
        // the ground: a selected object at (3.4, 1.5, 7.0) gives a spawn point of (3.4, 0.0, 7.0),
        // and its height is reapplied later through updateMovement.
        MapObjectBase selected = IslandManager2.getInstance().getSelectedObject();
        Vector3 pos = selected.getPosition().clone();
        pos.y = 0.0f;
        float rotation = selected.getRotation();
        float height = selected.getSpeed();
        int state = IslandManager2.getInstance().getState();
        IslandManager2.getInstance().placeSelectedNow();
        // One stored item of the placed type is consumed.
        IslandItemStorage.getInstance().useItemOnIsland(selected.getTypeCode());
        // Deselecting and restoring the phase saved above keeps the editor in the same sub-state
        // for the copy.
        IslandManager2.getInstance().setSelectedId(-1);
        IslandManager2.getInstance().setMode(1);
        IslandManager2.getInstance().setPhase(state);
        IslandDetailScreen.gotoDetailFrame(2);
        IslandDetailScreen.setPendingMode(4);
        gotoSelectFrame(6);
        // The new object's id drives the lookup, the camera target and the final selection, so the
        // copy becomes the object being edited.
        int id = IslandManager2.getInstance().placeNewObject(pos);
        MapObjectBase copy = IslandManager2.getInstance().getObjectById(id);
        copy.addRotation(rotation);
        copy.updateMovement(height);
        // Types that pass isAllowedItem get an extra -0.2 movement step after the copied height.
        if (IslandManager2.getInstance().isAllowedItem(copy.getTypeCode())) {
            copy.updateMovement(-0.2f);
        }
        copy.onSpawn();
        CameraControl.getMode().setTarget(2, id);
        IslandManager2.getInstance().setSelectedId(id);
    }

    /**
     * Draws the text labels over the frame that draw has just shown. A label gets the highlight
     * colour when the editor state is that button's phase (1 position, 3 direction, 7 height, 11
     * finish). It gets grey when the button is unavailable, and -1 otherwise.
     */
    private void drawLabels() {
        if (IslandManager2.getInstance().getState() == 1) {
            GlTextRenderer.setTextColor(-16711936);
        } else {
            GlTextRenderer.setTextColor(-1);
        }
        MapObjectBase selected = IslandManager2.getInstance().getSelectedObject();
        String position = ISFramework.getString("position");
        GlTextRenderer.drawTextCentered(position, positionCenter[0], positionCenter[1]);
        if (!IslandConfig.canRotate(selected)) {
            GlTextRenderer.setTextColor(-8947849);
        } else if (IslandManager2.getInstance().getState() == 3) {
            GlTextRenderer.setTextColor(-16711936);
        } else {
            GlTextRenderer.setTextColor(-1);
        }
        String direction = ISFramework.getString("direction");
        GlTextRenderer.drawTextCentered(direction, directionCenter[0], directionCenter[1]);
        if (!IslandManager2.getInstance().isMovable(selected)) {
            GlTextRenderer.setTextColor(-8947849);
        } else if (IslandManager2.getInstance().getState() == 7) {
            GlTextRenderer.setTextColor(-16711936);
        } else {
            GlTextRenderer.setTextColor(-1);
        }
        String height = ISFramework.getString("island_t_height");
        GlTextRenderer.drawTextCentered(height, heightCenter[0], heightCenter[1]);
        // Here the state check comes first, so the finish label stays highlighted in state 11 even
        // when canPlaceAt fails; for direction and height, unavailability wins.
        if (IslandManager2.getInstance().getState() == 11) {
            GlTextRenderer.setTextColor(-16711936);
        } else if (!canPlaceAt(selected)) {
            GlTextRenderer.setTextColor(-8947849);
        } else {
            GlTextRenderer.setTextColor(-1);
        }
        String workKey = ISFramework.getString("island_finish");
        GlTextRenderer.drawTextCentered(workKey, buttonCenter[0], buttonCenter[1]);
        // The count and put labels appear only in full edit mode, which matches the centers read
        // in load.
        if (GameConfig.fullEditMode == 1) {
            GlTextRenderer.setTextColor(-1);
            int count = IslandItemStorage.getInstance().countItem(selected.getTypeCode());
            // The shown number is the stored count plus one, so 2 stored items display as 3.
            String countText = String.format(ISFramework.getString("obj_num"), Integer.valueOf(count + 1));
            GlTextRenderer.drawTextCentered(countText, numberCenter[0], numberCenter[1]);
            // The put label mirrors the put_button_hit checks in handleTouch: items left, a
            // placeable action id, room below the object limit and a valid landing spot.
            if (count != 0 && isPlaceableType(selected.getActionId()) && IslandManager2.getInstance().getObjectCount() < IslandManager2.getMaxObjects()) {
                if (!canPlaceAt(selected)) {
                    GlTextRenderer.setTextColor(-8947849);
                } else {
                    GlTextRenderer.setTextColor(-1);
                }
            } else {
                GlTextRenderer.setTextColor(-8947849);
            }
            String countKey = ISFramework.getString("island_list_put");
            GlTextRenderer.drawTextCentered(countKey, putButtonCenter[0], putButtonCenter[1]);
        }
    }

    /**
     * Touch handling for edit mode; nothing reacts while the manager is busy. The touch list holds
     * name and event pairs, so n counts entries and the loop steps by two, and only DOWN events
     * act. The position, direction, height and finish buttons return after acting, so at most one
     * of them acts per call. A disabled button continues, so later touches are still checked.
     */
    private void handleTouch() {
        if (IslandManager2.getInstance().isBusy()) {
            return;
        }
        int n = NativeUImanager.updateTouchParts("/ui/island/island_select_obj.dat");
        for (int i = 0; i < n; i += 2) {
            String name = NativeUImanager.touchNames[i];
            String type = NativeUImanager.touchNames[i + 1];
            if (!type.equals("DOWN")) continue;
            if (name.equals("position_button_hit")) {
                ISFramework.moveToPart(i);
                IslandDetailScreen.gotoDetailFrame(2);
                IslandManager2.getInstance().setPhase(1);
                return;
            }
            if (name.equals("direction_button_hit")) {
                MapObjectBase selected = IslandManager2.getInstance().getSelectedObject();
                if (!IslandConfig.canRotate(selected)) continue;
                ISFramework.moveToPart(i);
                IslandDetailScreen.gotoDetailFrame(3);
                IslandManager2.getInstance().setPhase(3);
                // In full edit mode, entering the direction phase snaps x and z to the nearest
                // whole number and commits them, so x 3.6 becomes 4. The height and finish buttons
                // repeat the same four steps.
                if (GameConfig.fullEditMode == 1) {
                    selected.snapX = Math.round(selected.getPosition().x);
                    selected.snapZ = Math.round(selected.getPosition().z);
                    selected.commitPosition();
                    selected.updateMovement(0.0f);
                }
                return;
            }
            if (name.equals("height_button_hit")) {
                if (!IslandManager2.getInstance().isMovable(IslandManager2.getInstance().getSelectedObject())) continue;
                ISFramework.moveToPart(i);
                IslandDetailScreen.gotoDetailFrame(4);
                IslandManager2.getInstance().setPhase(7);
                if (GameConfig.fullEditMode == 1) {
                    MapObjectBase selected = IslandManager2.getInstance().getSelectedObject();
                    selected.snapX = Math.round(selected.getPosition().x);
                    selected.snapZ = Math.round(selected.getPosition().z);
                    selected.commitPosition();
                    selected.updateMovement(0.0f);
                }
                return;
            }
            if (name.equals("button_hit")) {
                MapObjectBase selected = IslandManager2.getInstance().getSelectedObject();
                if (!canPlaceAt(selected)) continue;
                ISFramework.moveToPart(i);
                // An invalid placement opens dialog 10 and phase 11 instead of placing.
                if (IslandManager2.getInstance().isPlacementValid()) {
                    if (GameConfig.fullEditMode == 1) {
                        selected.snapX = Math.round(selected.getPosition().x);
                        selected.snapZ = Math.round(selected.getPosition().z);
                        selected.commitPosition();
                        selected.updateMovement(0.0f);
                        // An object matching in type, group, position and rotation makes the
                        // finish wait on dialog 11. pendingAction 1 tells resolvePending to place
                        // the object once that dialog closes.
                        if (IslandManager2.getInstance().hasMatchingObject(selected.getTypeCode(), selected.getGroupId(), selected.getPosition().x, selected.getPosition().y, selected.getPosition().z, selected.getRotation())) {
                            this.pendingAction = 1;
                            IslandManager2.getInstance().showDialog(11);
                            IslandManager2.getInstance().setPhase(19);
                        } else {
                            IslandManager2.getInstance().placeSelectedNow();
                            NativeUImanager.gotoFrame("/ui/island/island_select_obj.dat", 0);
                        }
                    } else {
                        IslandManager2.getInstance().placeSelectedNow();
                        NativeUImanager.gotoFrame("/ui/island/island_select_obj.dat", 0);
                    }
                } else {
                    IslandManager2.getInstance().showDialog(10);
                    IslandManager2.getInstance().setPhase(11);
                }
                return;
            }
            // The arrow buttons turn the placement by 180 degrees either way and do not return, so
            // the loop goes on to the next touch.
            if (GameConfig.arrowMode == 1) {
                if (name.equals("left_arrow_hit")) {
                    ISFramework.moveToPart(i);
                    IslandManager2.getInstance().addRotation(180.0f);
                }
                if (name.equals("right_arrow_hit")) {
                    ISFramework.moveToPart(i);
                    IslandManager2.getInstance().addRotation(-180.0f);
                }
            }
            // Put needs full edit mode, its own button and room below the object limit. The next
            // test repeats the drawLabels conditions, so a grey put label does nothing.
            if (GameConfig.fullEditMode != 1 || !name.equals("put_button_hit") || IslandManager2.getInstance().getObjectCount() >= IslandManager2.getMaxObjects()) continue;
            MapObjectBase selected2 = IslandManager2.getInstance().getSelectedObject();
            if (canPlaceAt(selected2) && IslandItemStorage.getInstance().countItem(selected2.getTypeCode()) > 0 && isPlaceableType(selected2.getActionId())) {
                ISFramework.moveToPart(i);
                // The manager's own canPlaceAt decides between copying and the invalid-placement
                // dialog; it is separate from this class's canPlaceAt.
                if (IslandManager2.getInstance().canPlaceAt(selected2)) {
                    selected2.snapX = Math.round(selected2.getPosition().x);
                    selected2.snapZ = Math.round(selected2.getPosition().z);
                    selected2.commitPosition();
                    selected2.updateMovement(0.0f);
                    // A matching object defers the copy behind dialog 11, with pendingAction set
                    // to 2.
                    if (IslandManager2.getInstance().hasMatchingObject(selected2.getTypeCode(), selected2.getGroupId(), selected2.getPosition().x, selected2.getPosition().y, selected2.getPosition().z, selected2.getRotation())) {
                        this.pendingAction = 2;
                        IslandManager2.getInstance().showDialog(11);
                        IslandManager2.getInstance().setPhase(19);
                    } else {
                        placeAndCopySelected();
                    }
                } else {
                    IslandManager2.getInstance().showDialog(10);
                    IslandManager2.getInstance().setPhase(11);
                }
            }
        }
    }

    /**
     * Objects that are not landing always pass; landing objects pass only where the HUD reports
     * their current position as valid.
     */
    private boolean canPlaceAt(MapObjectBase f) {
        return !f.isLanding() || IslandManager.getInstance().getHud().isValidPosition(f.getPosition());
    }

    /**
     * Releases the panel layout file that load brought in.
     */
    public void unload() {
        NativeUImanager.deleteSsaFile("/ui/island/island_select_obj.dat");
    }

    /**
     * In edit mode, states other than 1, 3 and 7 and 11 show the panel frame without labels. State
     * 3 uses frame 7 in full edit mode or frame 5 in arrow mode, and the other label states use
     * frame 6 or 4. With neither mode set, the current frame is kept. Outside edit mode only the
     * main button gets a label, chosen by state 1, 3 or 7.
     */
    public void draw() {
        GlTextRenderer.setupOrtho2D();
        if (GameConfig.editMode == 1) {
            int state = IslandManager2.getInstance().getState();
            if (state != 1 && state != 3 && state != 7 && state != 11) {
                NativeUImanager.drawSsaOne("/ui/island/island_select_obj.dat");
                return;
            }
            if (state == 3) {
                if (GameConfig.fullEditMode == 1) {
                    NativeUImanager.gotoFrame("/ui/island/island_select_obj.dat", 7);
                } else if (GameConfig.arrowMode == 1) {
                    NativeUImanager.gotoFrame("/ui/island/island_select_obj.dat", 5);
                }
                NativeUImanager.drawSsaOne("/ui/island/island_select_obj.dat");
                drawLabels();
                return;
            }
            {
                if (GameConfig.fullEditMode == 1) {
                    NativeUImanager.gotoFrame("/ui/island/island_select_obj.dat", 6);
                } else if (GameConfig.arrowMode == 1) {
                    NativeUImanager.gotoFrame("/ui/island/island_select_obj.dat", 4);
                }
                NativeUImanager.drawSsaOne("/ui/island/island_select_obj.dat");
                drawLabels();
                return;
            }
        } else {
            NativeUImanager.drawSsaOne("/ui/island/island_select_obj.dat");
            if (IslandManager2.getInstance().getState() == 1) {
                String linkKey = ISFramework.getString("island_set_obj");
                GlTextRenderer.drawTextCentered(linkKey, buttonCenter[0], buttonCenter[1]);
            } else if (IslandManager2.getInstance().getState() == 3) {
                String mappingSources = ISFramework.getString("island_determined");
                GlTextRenderer.drawTextCentered(mappingSources, buttonCenter[0], buttonCenter[1]);
            } else if (IslandManager2.getInstance().getState() == 7) {
                String linkCount = ISFramework.getString("island_finish");
                GlTextRenderer.drawTextCentered(linkCount, buttonCenter[0], buttonCenter[1]);
            }
        }
    }

    public void load() {
        scroller = new FieldCharacter();
        this.mascotRecord = new IslandPet();
        this.windowRect = new int[4];
        // In resource mode 1, the layout and its icon bitmap are loaded from the report directory
        // at scale 2.0 before use.
        if (NativeConnection.getResourceMode() == 1) {
            String reportDir = ReportConfig.reportDir;
            NativeUImanager.loadSsaFileB(reportDir, "/ui/island/island_select_obj.dat", "/ui/parts01.dat", 2.0f);
            NativeUImanager.AddBmpFile(reportDir, "/ui/island/island_select_obj.dat", "/ui/parts_icon01.dat");
            NativeUImanager.gotoFrame("/ui/island/island_select_obj.dat", 1);
        }
        NativeUImanager.gotoFrame("/ui/island/island_select_obj.dat", 1);
        // window_hit is converted to x, y, width and height with y taken from the screen bottom.
        // On a 720-pixel screen, a rect of {100, 200, 300, 400} gives {100, 320, 200, 200}.
        int[] rect = NativeUImanager.getPartsPosition("/ui/island/island_select_obj.dat", "window_hit");
        this.windowRect[0] = rect[0];
        this.windowRect[1] = GlTextRenderer.getScreenHeight() - rect[3];
        this.windowRect[2] = rect[2] - this.windowRect[0];
        this.windowRect[3] = GlTextRenderer.getScreenHeight() - rect[1] - this.windowRect[1];
        // Centers are read after moving to the same frame that draw shows for this mode (6, 4 or
        // 2), so the labels line up with that frame.
        if (GameConfig.fullEditMode == 1) {
            NativeUImanager.gotoFrame("/ui/island/island_select_obj.dat", 6);
            this.positionCenter = NativeUImanager.getPartsPosition("/ui/island/island_select_obj.dat", "position_button_center");
            this.directionCenter = NativeUImanager.getPartsPosition("/ui/island/island_select_obj.dat", "direction_button_center");
            this.heightCenter = NativeUImanager.getPartsPosition("/ui/island/island_select_obj.dat", "height_button_center");
            this.buttonCenter = NativeUImanager.getPartsPosition("/ui/island/island_select_obj.dat", "button_center");
            this.numberCenter = NativeUImanager.getPartsPosition("/ui/island/island_select_obj.dat", "number_center");
            this.putButtonCenter = NativeUImanager.getPartsPosition("/ui/island/island_select_obj.dat", "put_button_center");
        } else if (GameConfig.editMode == 1) {
            NativeUImanager.gotoFrame("/ui/island/island_select_obj.dat", 4);
            this.positionCenter = NativeUImanager.getPartsPosition("/ui/island/island_select_obj.dat", "position_button_center");
            this.directionCenter = NativeUImanager.getPartsPosition("/ui/island/island_select_obj.dat", "direction_button_center");
            this.heightCenter = NativeUImanager.getPartsPosition("/ui/island/island_select_obj.dat", "height_button_center");
            this.buttonCenter = NativeUImanager.getPartsPosition("/ui/island/island_select_obj.dat", "button_center");
        } else {
            NativeUImanager.gotoFrame("/ui/island/island_select_obj.dat", 2);
            this.buttonCenter = NativeUImanager.getPartsPosition("/ui/island/island_select_obj.dat", "button_center");
        }
        // Frame 0 is left as the starting frame.
        NativeUImanager.gotoFrame("/ui/island/island_select_obj.dat", 0);
    }

    /**
     * mascotRecord has priority. While its active index is not -1 only it is updated, and scroller
     * is updated only when mascotRecord is idle.
     */
    public void tick() {
        if (mascotRecord.getActiveIndex() != -1) {
            mascotRecord.onSpawn();
            return;
        }
        if (scroller.getActiveIndex() != -1) {
            scroller.onSpawn();
        }
    }

    /**
     * Action ids 40, 51 and 52 are rejected; every other id passes.
     */
    public boolean isPlaceableType(int type) {
        return type != 40 && type != 51 && type != 52;
    }

    /**
     * Case 2 is last, so it needs no break. Any other value, including 0, only resets
     * pendingAction.
     */
    public void resolvePending() {
        switch (pendingAction) {
            case 1: {
                IslandManager2.getInstance().placeSelectedNow();
                NativeUImanager.gotoFrame("/ui/island/island_select_obj.dat", 0);
                break;
            }
            case 2: {
                placeAndCopySelected();
            }
        }
        pendingAction = 0;
    }

    /**
     * Edit mode goes to handleTouch. Otherwise only button_hit DOWN events act, chosen by state.
     * State 1 refreshes the selection and its view, then asks dialog 3 (phase 2) if placement is
     * valid, or dialog 10 (phase 11) if not. State 3 asks dialog 4 (phase 4) or dialog 10 (phase
     * 12). State 7 opens dialog 8 (phase 8) and returns to frame 0. Unlike handleTouch, there is
     * no busy check, and every touch is processed because each branch continues.
     */
    public void handleButtonHit() {
        if (GameConfig.editMode == 1) {
            handleTouch();
            return;
        }
        int n = NativeUImanager.updateTouchParts("/ui/island/island_select_obj.dat");
        for (int i = 0; i < n; i += 2) {
            String name = NativeUImanager.touchNames[i];
            String type = NativeUImanager.touchNames[i + 1];
            if (!type.equals("DOWN")) continue;
            if (name.equals("button_hit")) {
                if (IslandManager2.getInstance().getState() == 1) {
                    ISFramework.moveToPart(i);
                    IslandManager2.getInstance().refreshSelected();
                    IslandManager2.getInstance().refreshSelectedView();
                    if (IslandManager2.getInstance().isPlacementValid()) {
                        IslandManager2.getInstance().showDialog(3);
                        IslandManager2.getInstance().setPhase(2);
                        continue;
                    }
                    IslandManager2.getInstance().showDialog(10);
                    IslandManager2.getInstance().setPhase(11);
                    continue;
                }
                if (IslandManager2.getInstance().getState() == 3) {
                    ISFramework.moveToPart(i);
                    if (IslandManager2.getInstance().isPlacementValid()) {
                        IslandManager2.getInstance().showDialog(4);
                        IslandManager2.getInstance().setPhase(4);
                        continue;
                    }
                    IslandManager2.getInstance().showDialog(10);
                    IslandManager2.getInstance().setPhase(12);
                    continue;
                }
                if (IslandManager2.getInstance().getState() != 7) continue;
                ISFramework.moveToPart(i);
                IslandManager2.getInstance().showDialog(8);
                IslandManager2.getInstance().setPhase(8);
                NativeUImanager.gotoFrame("/ui/island/island_select_obj.dat", 0);
                continue;
            }
        }
    }

    /**
     * Named values 0, 1 and 2, equal to the pendingAction codes handled in resolvePending.
     */
    private final int pendingNone;
    private final int pendingFinish;
    private final int pendingPut;

    public PlacementTimer() {
        pendingNone = 0;
        pendingFinish = 1;
        pendingPut = 2;
    }
}
