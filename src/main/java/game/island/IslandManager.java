/*
 * Drives entering and leaving a house on the island as a state machine that advances once per
 * update. updateState polls dialogs and native connection replies and picks nextState. enterState
 * then runs the entry action for that state (open a dialog, send a request, reset the timeout or
 * start a fade) and commits it. Entering saves the player position and area bounds and moves the
 * player to the house center from IslandLandLoader; leaving restores them, and clear tears the run
 * down. The separate class app.island.IslandManager is always called by its full name to avoid the
 * name clash.
 */
package game.island;

import android.graphics.Rect;
import android.opengl.GLES20;

import app.config.FrameTimer;
import app.config.GameConfig;
import app.config.ReportConfig;
import app.input.TouchInput;
import app.island.CameraControl;
import app.island.IslandSaveManager;
import app.island.MapObjectBase;
import app.island.MessageBar;
import app.island.IslandManager2;
import app.island.ShadowMap;
import app.island.ShortcutBar;
import app.pet.PetActor;
import app.pet.PetManager;
import app.player.PlayerActor;
import app.island2.IslandDetailScreen;
import app.island2.IslandMainScreen;
import app.ui.GlTextRenderer;
import app.ui.ScreenFade;
import app.ui2.ChatSender;
import app.ui2.DialogWidget;
import app.config2.VicinageManager;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import geometry.TouchPoint;
import geometry.Vector3;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public class IslandManager {
    private static IslandManager INSTANCE = new IslandManager();
    /**
     * Countdown for native waits. It is set to timeoutTicks when a wait state is entered and
     * reduced by FrameTimer.getFps() on each update while the reply is pending.
     */
    private int islandTimer;
    /**
     * Set by leaveHouse. tick keeps disabling GL_TEXTURE_2D through ScreenFade until the fade
     * reaches its minimum.
     */
    private boolean pendingReload;
    /**
     * When set, leaving the house goes through the object-save wait first. It is set again if that
     * save times out or fails, so the next leave attempt retries.
     */
    private boolean pendingSave;
    private IslandState state;
    /**
     * Target state chosen by updateState or the public entry points; update commits it through
     * enterState whenever it differs from state.
     */
    private IslandState nextState;
    private MapObjectBase house;
    private IslandLandLoader loader;
    private DialogWidget dialog;
    /**
     * Area bounds saved on entering the house and written back by clear.
     */
    private int[] savedViewport;
    private boolean inputEnabled;
    /**
     * Player position before entering the house; leaveHouse puts the player back here, facing the
     * house.
     */
    private Vector3 savedCamera;
    private Graphics hud;
    private final int maxSlots = 8;
    private final int timeoutTicks = 10000;

    private IslandManager() {
        state = IslandState.STATE_NONE;
        nextState = IslandState.STATE_NONE;
        house = null;
        loader = null;
        dialog = null;
        savedViewport = null;
        inputEnabled = false;
        savedCamera = null;
        hud = null;
        pendingReload = false;
    }

    /**
     * Polls the current state and only sets nextState; state itself changes here only through
     * enterHouse and leaveHouse. All native waits follow one rule: poll result 0 moves on, 1
     * counts islandTimer down and becomes an error dialog at zero, and 2 is an immediate error
     * dialog. Example: if getFps returns 30, the 10000 budget runs out on the 334th pending
     * update.
     */
    private void updateState() {
        if (state == IslandState.STATE_AREA_NOT_FREE_DIALOG) {
            if (dialog.isFinished()) {
                nextState = IslandState.STATE_NONE;
                dialog.reset();
            }
        } else if (state == IslandState.STATE_AREA_SELECT_DIALOG) {
            if (dialog.isFinished()) {
                if (dialog.getResult() == 0) {
                    nextState = IslandState.STATE_AREA_PACKET_WAIT;
                } else {
                    nextState = IslandState.STATE_NONE;
                }
                dialog.reset();
            }
        } else if (state == IslandState.STATE_AREA_PACKET_WAIT) {
            int nRt = NativeConnection.getHouseComState();
            switch (nRt) {
                case 0:
                    // Records the house in the first free slot before it is loaded.
                    app.island.IslandManager.getInstance().setSlotIsland(app.island.IslandManager.getInstance().findFreeSlot(), house);
                    dialog.reset();
                    nextState = IslandState.STATE_READ_HOUSE;
                    break;
                case 1:
                    islandTimer -= FrameTimer.getFps();
                    if (islandTimer <= 0) {
                        dialog.reset();
                        dialog.setupActiveMessage(ISFramework.getStringArray("timeouted_signal"), ISFramework.getString("ok"));
                        nextState = IslandState.STATE_ERROR_DIALOG_ISLAND;
                    }
                    break;
                case 2:
                    dialog.reset();
                    dialog.setupActiveMessage(ISFramework.getStringArray("island_miss_com"), ISFramework.getString("ok"));
                    nextState = IslandState.STATE_ERROR_DIALOG_ISLAND;
                    break;
            }
        } else if (state == IslandState.STATE_USE_HOUSE_DIALOG) {
            if (dialog.isFinished()) {
                if (dialog.getResult() == 0) {
                    nextState = IslandState.STATE_READ_HOUSE;
                } else {
                    nextState = IslandState.STATE_NONE;
                }
                dialog.reset();
            }
        } else if (state == IslandState.STATE_READ_HOUSE) {
            // READ_HOUSE has no entry action, so loading happens here on the first update after
            // the transition. On failure the error dialog is set up before the switch, so the
            // error state only waits for it to close.
            loader = new IslandLandLoader();
            boolean nRt = loader.loadHouse(house.getTypeCode());
            if (!nRt) {
                dialog.setupActiveMessage(ISFramework.getStringArray("read_house_data_error"), ISFramework.getString("ok"));
                nextState = IslandState.STATE_ERROR_DIALOG_ISLAND;
            } else {
                nextState = IslandState.STATE_ISLAND_MOVE_WAIT;
            }
        } else if (state == IslandState.STATE_ISLAND_MOVE_WAIT) {
            int nRt = NativeConnection.getislandState();
            switch (nRt) {
                case 0:
                    nextState = IslandState.STATE_HOUSE_IN;
                    break;
                case 1:
                    islandTimer -= FrameTimer.getFps();
                    if (islandTimer <= 0) {
                        dialog.setupActiveMessage(ISFramework.getStringArray("timeouted_signal"), ISFramework.getString("ok"));
                        nextState = IslandState.STATE_ERROR_DIALOG_ISLAND;
                    }
                    break;
                case 2:
                    dialog.setupActiveMessage(ISFramework.getStringArray("island_miss_com"), ISFramework.getString("ok"));
                    nextState = IslandState.STATE_ERROR_DIALOG_ISLAND;
                    break;
            }
        } else if (state == IslandState.STATE_HOUSE_IN) {
            // Waits until the fade fully covers the screen before swapping to the interior.
            if (ScreenFade.isMaxReached()) {
                enterHouse();
            }
        } else if (state == IslandState.STATE_ERROR_DIALOG_ISLAND) {
            if (dialog.isFinished()) {
                dialog.reset();
                nextState = IslandState.STATE_NONE;
            }
        } else if (state == IslandState.STATE_ERROR_DIALOG_HOUSE) {
            if (dialog.isFinished()) {
                dialog.reset();
                // House errors return to the inside state, while island errors go back to
                // STATE_NONE.
                nextState = IslandState.STATE_HOUSE_NONE;
            }
        } else if (state == IslandState.STATE_HOUSE_OUT_DIALOG) {
            if (dialog.isFinished()) {
                if (dialog.getResult() == 0) {
                    // With unsaved objects, the save comes before the move request.
                    if (pendingSave) {
                        nextState = IslandState.STATE_HOUSE_SAVE_OBJ_WAIT;
                    } else {
                        nextState = IslandState.STATE_HOUSE_MOVE_WAIT;
                    }
                } else {
                    nextState = IslandState.STATE_HOUSE_NONE;
                }
                MessageBar.getInstance().reset();
                dialog.reset();
            }
        } else if (state == IslandState.STATE_HOUSE_SAVE_OBJ_WAIT) {
            int nRt = NativeConnection.getHouseComState();
            switch (nRt) {
                case 0:
                    nextState = IslandState.STATE_HOUSE_MOVE_WAIT;
                    break;
                case 1:
                    islandTimer -= FrameTimer.getFps();
                    if (islandTimer <= 0) {
                        dialog.setupActiveMessage(ISFramework.getStringArray("timeouted_signal"), ISFramework.getString("ok"));
                        // Keeps the objects marked unsaved so the next leave attempt sends them
                        // again.
                        setPendingSave(true);
                        nextState = IslandState.STATE_ERROR_DIALOG_HOUSE;
                    }
                    break;
                case 2:
                    dialog.setupActiveMessage(ISFramework.getStringArray("island_miss_com"), ISFramework.getString("ok"));
                    setPendingSave(true);
                    nextState = IslandState.STATE_ERROR_DIALOG_HOUSE;
                    break;
            }
        } else if (state == IslandState.STATE_HOUSE_MOVE_WAIT) {
            int nRt = NativeConnection.getislandState();
            switch (nRt) {
                case 0:
                    nextState = IslandState.STATE_HOUSE_OUT;
                    break;
                case 1:
                    islandTimer -= FrameTimer.getFps();
                    if (islandTimer <= 0) {
                        dialog.setupActiveMessage(ISFramework.getStringArray("timeouted_signal"), ISFramework.getString("ok"));
                        nextState = IslandState.STATE_ERROR_DIALOG_HOUSE;
                    }
                    break;
                case 2:
                    dialog.setupActiveMessage(ISFramework.getStringArray("island_miss_com"), ISFramework.getString("ok"));
                    nextState = IslandState.STATE_ERROR_DIALOG_HOUSE;
                    break;
            }
        } else if (state == IslandState.STATE_HOUSE_OUT) {
            if (ScreenFade.isMaxReached()) {
                leaveHouse();
            }
        } else if (state == nextState && state == IslandState.STATE_HOUSE_NONE && !inputEnabled && ScreenFade.isMinReached()) {
            // Inside, once the fade has uncovered the house, a tap asks to leave (handleTouch).
            setInputEnabled(true);
        }
    }

    /**
     * Prepares a fresh run with a new dialog and hud and clears pendingSave; startIsland calls it
     * before it picks the first state.
     */
    private void reset() {
        state = IslandState.STATE_NONE;
        nextState = state;
        dialog = new DialogWidget();
        dialog.reset();
        dialog.loadResources();
        hud = new Graphics();
        pendingSave = false;
    }

    /**
     * Runs the entry action for nextState, then commits it. States with no branch here
     * (READ_HOUSE, HOUSE_NONE and both error dialogs) only change state; updateState has already
     * set up the error dialogs. Each wait state gets a fresh islandTimer.
     */
    private void enterState() {
        if (nextState == IslandState.STATE_AREA_NOT_FREE_DIALOG) {
            dialog.reset();
            dialog.loadResources();
            dialog.setupActiveMessage(ISFramework.getStringArray("island_not_free"), ISFramework.getString("ok"));
        } else if (nextState == IslandState.STATE_AREA_SELECT_DIALOG) {
            dialog.reset();
            dialog.loadResources();
            dialog.setupInputDialog(
                    ISFramework.splitStrings(String.format(ISFramework.getString("island_free_area"), app.island.IslandManager.getInstance().findFreeSlot())),
                    ISFramework.getString("yes"), ISFramework.getString("no")
            );
        } else if (nextState == IslandState.STATE_AREA_PACKET_WAIT) {
            // The slot values are narrowed to short, and the target index is sent minus one.
            NativeConnection.houseAdd(house.getGroupId(),
                    (short) (app.island.IslandManager.getInstance().getTargetIndex() - 1), (short) app.island.IslandManager.getInstance().findFreeSlot());
            dialog.setupSimpleList(new String[]{"", ISFramework.getString("connect")});
            dialog.setFlags(1);
            islandTimer = timeoutTicks;
        } else if (nextState == IslandState.STATE_USE_HOUSE_DIALOG) {
            dialog.reset();
            dialog.loadResources();
            dialog.setupInputDialog(ISFramework.getStringArray("use_island_house"), ISFramework.getString("yes"), ISFramework.getString("no"));
        } else if (nextState == IslandState.STATE_ISLAND_MOVE_WAIT) {
            islandTimer = timeoutTicks;
            NativeConnection.houseIn(house.getSubState(), house.getGroupId());
        } else if (nextState == IslandState.STATE_HOUSE_IN) {
            ScreenFade.fadeIn(8);
        } else if (nextState == IslandState.STATE_HOUSE_OUT_DIALOG) {
            dialog.setupInputDialog(ISFramework.getStringArray("island_house_out_dialog"), ISFramework.getString("yes"), ISFramework.getString("no"));
        } else if (nextState == IslandState.STATE_HOUSE_SAVE_OBJ_WAIT) {
            islandTimer = timeoutTicks;
            IslandManager2.getInstance().flushQueue();
        } else if (nextState == IslandState.STATE_HOUSE_MOVE_WAIT) {
            islandTimer = timeoutTicks;
            NativeConnection.houseOut(house.getStateCode());
        } else if (nextState == IslandState.STATE_HOUSE_OUT) {
            ScreenFade.fadeIn(8);
        }
        state = nextState;
    }

    /**
     * Switches the scene to the house interior. The player position must be cloned into
     * savedCamera before the player is moved, and the area bounds saved before setupViewport
     * overwrites them. state and nextState are both set to HOUSE_NONE directly, so enterState does
     * not run. Input stays off until the fade-out completes, as handled in updateState.
     */
    private void enterHouse() {
        VicinageManager.getInstance().getPlayers().clear();
        NativeConnection.clearVicinage();
        // The slot is subState minus one; leaveHouse uses the area number minus one in the same
        // way.
        app.island.IslandManager.getInstance().setSlot(house.getSubState() - 1);
        if (GameConfig.shadowFlag == 1) {
            ShadowMap.getInstance().clear();
        }
        savedViewport = app.island.IslandManager.getInstance().getAreaBounds().clone();
        inputEnabled = false;
        state = nextState = IslandState.STATE_HOUSE_NONE;
        savedCamera = PlayerActor.getInstance2().getPosition().clone();
        // Requires the loader created in READ_HOUSE; its center comes from the house bounds.
        PlayerActor.getInstance2().setPosition(loader.getCenter());
        PlayerActor.getInstance2().setDirection(180.0F);
        CameraControl.Camera camera = CameraControl.getMode();
        camera.reset();
        camera.setTarget(0, -1);
        camera.setCenterPosition(PlayerActor.getInstance2().getPosition());
        camera.setYaw(PlayerActor.getInstance2().getAngles().y + 180.0F);
        MessageBar.getInstance().reset();
        IslandManager2.getInstance().setSelectedId(-1);
        PetManager.getInstance().setActivePetId(-1);
        setupViewport();
        ScreenFade.fadeOut(8);
        ShortcutBar.getShortcutBarInstance().loadLayout();
        IslandManager2.getInstance().init();
        IslandManager2.getInstance().restoreIslandState();
        if (NativeConnection.getConnectMode() != 1) {
            IslandManager2.getInstance().drawAll();
        }
        ChatSender.reset();
        IslandMainScreen.clearSession();
        IslandDetailScreen.setMode(0);
    }

    public static IslandManager getInstance() {
        return INSTANCE;
    }

    /**
     * Accepts only points strictly inside the middle 70% of the width and the top 70% of the
     * height. Example: a 1000x600 screen accepts x in (150, 850) and y in (0, 420). Returns false
     * while input is disabled.
     */
    private boolean isInsideArea(float x, float y) {
        if (!inputEnabled) {
            return false;
        }
        int left = (int) ((float) GlTextRenderer.getScreenWidth() * 0.15F);
        int right = (int) ((float) GlTextRenderer.getScreenWidth() * 0.85F);
        int bottom = (int) ((float) GlTextRenderer.getScreenHeight() * 0.7F);
        return (float) left < x && x < (float) right && 0.0F < y && y < (float) bottom;
    }

    /**
     * Returns the scene to the island. alignCameraToIsland needs house and savedCamera, so it must
     * run before clear. clear nulls both, restores the saved area bounds and returns both states
     * to STATE_NONE.
     */
    private void leaveHouse() {
        VicinageManager.getInstance().getPlayers().clear();
        NativeConnection.clearVicinage();
        app.island.IslandManager.getInstance().setSlot(house.getAreaNo() - 1);
        if (GameConfig.shadowFlag == 1) {
            ShadowMap.getInstance().clear();
        }
        IslandManager2.getInstance().init();
        ScreenFade.fadeOut(8);
        pendingReload = true;
        MessageBar.getInstance().reset();
        alignCameraToIsland();
        if (NativeConnection.getConnectMode() != 1) {
            IslandManager2.getInstance().drawAll();
        }
        ShortcutBar.getShortcutBarInstance().loadLayout();
        PetActor petActor = PetManager.getInstance().getWildPet();
        if (petActor != null) {
            petActor.randomizePosition();
        }
        clear();
    }

    /**
     * Puts the player back at the saved position and turns the camera toward the house, with
     * atan2(dx, dz) measuring the yaw from the z axis. Example: a house 10 units along x from the
     * saved point gives yaw 90 and player direction 270.
     */
    private void alignCameraToIsland() {
        PlayerActor.getInstance2().setPosition(savedCamera.clone());
        float angle = (float) Math.toDegrees(Math.atan2(
                house.getPosition().x - savedCamera.x,
                house.getPosition().z - savedCamera.z
        ));
        CameraControl.getMode().setYaw(angle);
        PlayerActor.getInstance2().setDirection(angle + 180.0F);
    }

    /**
     * Checks touch ids 0 to 14. The first DOWN inside the accepted area disables input and
     * requests the leave dialog, so one tap asks only once.
     */
    private void handleTouch() {
        if (state == IslandState.STATE_HOUSE_NONE && inputEnabled && IslandDetailScreen.getStaticMode() == 0) {
            for (int touchId = 0; touchId < 15; ++touchId) {
                if (TouchInput.getAction(touchId) == TouchInput.TouchAction.DOWN) {
                    TouchPoint pt = TouchInput.getPoint(touchId);
                    if (isInsideArea(pt.x, pt.y)) {
                        ISFramework.moveTo((int) pt.x, (int) pt.y);
                        inputEnabled = false;
                        nextState = IslandState.STATE_HOUSE_OUT_DIALOG;
                        return;
                    }
                }
            }
        }
    }

    /**
     * Order matters: isHouseState treats every constant from STATE_HOUSE_NONE onward as inside the
     * house. New inside states must go after it, and all others before it.
     */
    private enum IslandState {
        STATE_NONE,
        STATE_AREA_NOT_FREE_DIALOG,
        STATE_AREA_SELECT_DIALOG,
        STATE_AREA_PACKET_WAIT,
        STATE_USE_HOUSE_DIALOG,
        STATE_READ_HOUSE,
        STATE_ISLAND_MOVE_WAIT,
        STATE_ERROR_DIALOG_ISLAND,
        STATE_HOUSE_IN,
        STATE_HOUSE_NONE,
        STATE_HOUSE_OUT_DIALOG,
        STATE_HOUSE_SAVE_OBJ_WAIT,
        STATE_HOUSE_MOVE_WAIT,
        STATE_HOUSE_OUT,
        STATE_ERROR_DIALOG_HOUSE
    }

    /**
     * Starts a run for the given object. With subState 0 a free slot is needed: if findFreeSlot
     * returns -1 the not-free dialog is shown, otherwise the area-select dialog. Any other
     * subState goes straight to the use-house dialog. The chosen state is entered on the next
     * update.
     */
    public void startIsland(MapObjectBase obj) {
        reset();
        house = obj;
        if (obj.getSubState() == 0) {
            if (app.island.IslandManager.getInstance().findFreeSlot() == -1) {
                nextState = IslandState.STATE_AREA_NOT_FREE_DIALOG;
            } else {
                nextState = IslandState.STATE_AREA_SELECT_DIALOG;
            }
        } else {
            nextState = IslandState.STATE_USE_HOUSE_DIALOG;
        }
    }

    /**
     * Ends the run and is also called at the end of leaveHouse. It releases the loader and dialog
     * and writes savedViewport back, so the area bounds revert only if the house was entered.
     */
    public void clear() {
        state = IslandState.STATE_NONE;
        nextState = IslandState.STATE_NONE;
        if (dialog != null) {
            dialog.onStop();
            dialog = null;
        }
        house = null;
        if (loader != null) {
            loader.release();
            loader = null;
        }
        if (savedViewport != null) {
            app.island.IslandManager.getInstance().setAreaBounds(
                    savedViewport[0],
                    savedViewport[1],
                    savedViewport[2],
                    savedViewport[3]
            );
            savedViewport = null;
        }
        hud = null;
        savedCamera = null;
    }

    /**
     * Draws the dialog when it is shown. After leaving a house, it keeps calling
     * ScreenFade.disableGl until the fade is back at its minimum.
     */
    public void tick() {
        if (dialog != null && dialog.isShown()) {
            dialog.draw();
        }
        if (pendingReload) {
            ScreenFade.disableGl(GLES20.GL_TEXTURE_2D);
            if (ScreenFade.isMinReached()) {
                pendingReload = false;
            }
        }
    }

    /**
     * Forwards to the loader's tick, so a loader must exist.
     */
    public void pause() {
        loader.tick();
    }

    /**
     * Order matters. updateState picks nextState from the current state, inside-house states drive
     * the loader, and enterState runs once per change. A transition therefore takes effect in the
     * same update that chooses it.
     */
    public void update() {
        updateState();
        if (isHouseState()) {
            loader.pause();
        }
        if (state != nextState) {
            enterState();
        }
        if (dialog != null) {
            dialog.update();
        }
    }

    /**
     * Landing objects always pass. Otherwise placement fails when an object from another group is
     * jumping and not landing, overlaps, and either object has action id 0x42. Rect.intersect also
     * shrinks bounds to the overlap, but the method returns right after.
     */
    public boolean canPlaceHouse(MapObjectBase obj) {
        if (obj.isLanding()) {
            return true;
        }
        Rect bounds = obj.getBounds();
        Iterator<MapObjectBase> iterator = IslandManager2.getInstance().getObjectMap().values().iterator();
        synchronized (iterator) {
            while (iterator.hasNext()) {
                MapObjectBase other = iterator.next();
                if (obj.getGroupId() != other.getGroupId()) {
                    if (other.isJumpAction() && !other.isLanding()) {
                        if ((obj.getActionId() == 0x42 || other.getActionId() == 0x42)
                                && bounds.intersect(other.getBounds())) {
                            return false;
                        }
                    }
                }
            }
            return true;
        }
    }

    public Vector3 getCenter() {
        return loader.getCenter();
    }

    public Graphics getHud() {
        return hud;
    }

    /**
     * True for STATE_HOUSE_NONE and the five constants declared after it.
     */
    public boolean isHouseState() {
        return state.ordinal() >= IslandState.STATE_HOUSE_NONE.ordinal();
    }

    public boolean isAllowedKey(int keyCode) {
        return keyCode != 40 && keyCode != 18 && keyCode != 50 && keyCode != 51 && keyCode != 52;
    }

    public void dispatchTouch() {
        if (dialog != null && dialog.isShown()) {
            dialog.processTouch();
        }
        handleTouch();
    }

    /**
     * True from startIsland until the run returns to STATE_NONE, including the whole time inside
     * the house.
     */
    public boolean isBusy() {
        return nextState != IslandState.STATE_NONE;
    }

    /**
     * False while a dialog is shown or while nextState is a dialog, wait or fade state. Only
     * STATE_NONE, STATE_READ_HOUSE and STATE_HOUSE_NONE count as idle.
     */
    public boolean isIdle() {
        if (dialog != null && dialog.isShown()) {
            return false;
        }
        switch (nextState) {
            case STATE_HOUSE_IN:
            case STATE_ISLAND_MOVE_WAIT:
            case STATE_HOUSE_SAVE_OBJ_WAIT:
            case STATE_HOUSE_MOVE_WAIT:
            case STATE_AREA_PACKET_WAIT:
            case STATE_HOUSE_OUT:
            case STATE_HOUSE_OUT_DIALOG:
            case STATE_USE_HOUSE_DIALOG:
            case STATE_AREA_SELECT_DIALOG:
            case STATE_AREA_NOT_FREE_DIALOG:
            case STATE_ERROR_DIALOG_HOUSE:
            case STATE_ERROR_DIALOG_ISLAND:
                return false;
            default:
                return true;
        }
    }

    /**
     * Loads the land height field for the house type. The result is whether loadLand found the
     * item's category; it needs the loader bounds from READ_HOUSE.
     */
    public boolean isReady() {
        return loader.loadLand(house.getTypeCode());
    }

    /**
     * Sends the object layout only when pendingSave is set. The array starts with the house state
     * code and the object count. Each object with a nonzero state code then adds eight ints: type,
     * state, area, subState, x, speed times ten, z and rotation. Special-action objects send their
     * last position and saved speed; for example, a speed of 1.25 is sent as 12.
     */
    public void saveHouseObjects() {
        if (pendingSave) {
            ConcurrentHashMap<Integer, MapObjectBase> objects = IslandManager2.getInstance().getObjectMap();
            synchronized (objects) {
                int count = objects.size();
                // house id and object count, then 8 ints per object
                int[] data = new int[8 * count + 2];
                int idx = 0;
                data[idx++] = house.getStateCode();
                data[idx++] = count;
                for (MapObjectBase obj : objects.values()) {
                    if (obj.getStateCode() != 0) {
                        data[idx++] = obj.getTypeCode();
                        data[idx++] = obj.getStateCode();
                        data[idx++] = obj.getAreaNo();
                        data[idx++] = obj.getSubState();
                        if (obj.isSpecialAction()) {
                            data[idx++] = (int) obj.getLastPos().x;
                            data[idx++] = (int) (obj.getSavedSpeed() * 10);
                            data[idx++] = (int) obj.getLastPos().z;
                        } else {
                            data[idx++] = (int) obj.getPosition().x;
                            data[idx++] = (int) (obj.getSpeed() * 10);
                            data[idx++] = (int) obj.getPosition().z;
                        }
                        data[idx++] = (int) obj.getRotation();
                    }
                }
                NativeConnection.islandHouseSaveObj(data);
            }
            pendingSave = false;
            // The local save file is deleted only after the layout has been passed to
            // NativeConnection.
            if (GameConfig.localSaveFlag == 1) {
                IslandSaveManager.getInstance().deleteSaveFile();
            }
        }
    }

    public void saveHouseFile() {
        // The file name is tempDir plus the target index minus one, so index 3 gives 2.dat.
        IslandSaveManager.getInstance().saveToFile(ReportConfig.tempDir + (app.island.IslandManager.getInstance().getTargetIndex() - 1) + ".dat");
    }

    /**
     * Showing the leave hint and enabling taps go together; disabling also clears the message bar.
     */
    public void setInputEnabled(boolean enabled) {
        if (enabled) {
            MessageBar.getInstance().setSingleText(-2, ISFramework.getString("island_house_out"));
        } else {
            MessageBar.getInstance().reset();
        }
        inputEnabled = enabled;
    }

    public void setupViewport() {
        app.island.IslandManager.getInstance().setAreaBounds(41, 28, 24, 255);
    }

    public void setPendingSave(boolean save) {
        pendingSave = save;
    }
}
