/*
 * Keeps the objects on the open island in a concurrent map keyed by id and drives the editor over
 * them. init rebuilds the map from the server's list: first the anchor, then one placeNewObject
 * per entry. A new object moves through phases 1, 3 and 7 by way of showDialog and answerDialog,
 * and placeSelectedNow commits it. update runs once a frame: it advances the save machine, answers
 * a finished dialog and, in play, selects the nearest object. Footprints written into the height
 * field's cache follow each object onto and off the island. setLandPack must run before
 * placeNewObject, and selectedId, mode, phase and dialogId are state that all these methods share.
 */
package app.island;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUnzip;

import app.config.GameConfig;
import app.player.PlayerActor;
import app.island2.IslandDetailScreen;
import app.ui2.DialogWidget;
import geometry.Vector3;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The objects placed on the open island and the island editor that moves them: which object is
 * selected, the edit mode and step, the object model chosen for the next placement, and the save
 * of the objects to the server (through SaveStateMachine).
 *
 * The object at key 0 is the island's anchor: it marks the island centre, is not drawn and is not
 * saved as an object.
 */
public class IslandManager2 {
    /**
     * Created eagerly, so every caller of getInstance shares one map, one selection and one editor
     * state.
     */
    private static IslandManager2 instance = new IslandManager2();
    /**
     * Static and shared by all islands. placeNewObject compares it with getObjectCount, which
     * leaves out the anchor, so 100 means 100 objects besides the anchor.
     */
    private static int maxObjects = 100;

    /**
     * ConcurrentHashMap iterators do not throw when entries are removed during iteration, so the
     * per-frame loops in drawAll, canPlaceAt and pickNearestObject can run while objects are added
     * or removed.
     */
    private final ConcurrentHashMap<Integer, MapObjectBase> objects = new ConcurrentHashMap<Integer, MapObjectBase>();
    /**
     * The one save machine: saveIsland enables object saving, flushQueue requests a save, update
     * drives it, isBusy reports it and init resumes it.
     */
    private final SaveStateMachine saveMachine = new SaveStateMachine();
    /**
     * -1 means nothing is selected. In play mode pickNearestObject overwrites it every frame, so a
     * selection set from outside lasts only while an editor mode is active.
     */
    private int selectedId = -1;
    // 0 is play, other values are editor modes (1 placing a new object …).
    private int mode;
    /**
     * Set by setSubMode and reset to 0 by init.
     */
    private int subMode;
    // Step of the editor: 1 position, 3 direction, 7 height, 11 and 19 wait on a dialog.
    private int phase;
    // Dialog the editor shows, 0 for none.
    private int dialogId;
    /**
     * One widget serves every dialog: showDialog reloads its resources and resets it before each
     * setup.
     */
    private final DialogWidget dialog = new DialogWidget();
    // Model for the next placeNewObject, set by setLandPack: land pack, model number, item id and
    // variant. A pack of -1 means no model is chosen.
    private int landPack = -1;
    private int landModel = -1;
    private int landItemId = -1;
    private int landVariant = -1;
    /**
     * Next id to try. placeNewObject skips ids already in the map, so with keys 0, 1 and 2 taken a
     * new object gets 3 and nextId becomes 4. init resets it to 1, right after the anchor takes 0.
     */
    private int nextId = 1;

    public static IslandManager2 getInstance() {
        return instance;
    }

    public static int getMaxObjects() {
        return maxObjects;
    }

    public static void setDefaultMaxObjects(int max) {
        maxObjects = max;
    }

    public ConcurrentHashMap<Integer, MapObjectBase> getObjectMap() {
        return objects;
    }

    public MapObjectBase getObjectById(int id) {
        return objects.get(id);
    }

    public MapObjectBase getSelectedObject() {
        // Ids handed out start at 1 and the anchor sits at 0, so with selectedId -1 no entry
        // matches and this returns null.
        return objects.get(selectedId);
    }

    public int getSelectedId() {
        return selectedId;
    }

    public void setSelectedId(int id) {
        selectedId = id;
    }

    public void selectObject(int id) {
        selectedId = id;
        // Unlike setSelectedId, this also puts the editor back at the position step.
        phase = 1;
    }

    /** Objects on the island, the anchor at key 0 not counted. */
    public int getObjectCount() {
        // For example, the anchor plus three placed objects gives a size of 4 and a count of 3.
        // After clearAll, with no anchor, every entry counts.
        return objects.containsKey(0) ? objects.size() - 1 : objects.size();
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
        // Returning to play drops the step and any shown dialog, so drawDialog, touchDialog and
        // update stop handling the dialog at once.
        if (mode == 0) {
            phase = 0;
            dialogId = 0;
        }
    }

    public void setSubMode(int subMode) {
        this.subMode = subMode;
    }

    public int getState() {
        return phase;
    }

    public void setPhase(int phase) {
        this.phase = phase;
    }

    /**
     * Shows the editor's dialog: 3, 4 and 8 ask to go on from the position, the direction and the
     * height (see answerDialog), 10 and 11 tell that the object can't stand there.
     */
    public void showDialog(int id) {
        // dialogId is set first, so the next update, drawDialog and touchDialog all see the
        // dialog.
        dialogId = id;
        dialog.loadResources();
        dialog.reset();
        // Only 3, 4 and 8 get a yes/no question. Every other id, including 10 and 11, gets the
        // single-button overlap message.
        String key = id == 3 ? "island_set_obj" : id == 4 ? "island_determined" : id == 8 ? "island_finish" : null;
        if (key != null) {
            dialog.setupInputDialog(new String[] {ISFramework.getString(key), ISFramework.getString("are_you_ok")}, ISFramework.getString("yes"), ISFramework.getString("no"));
        } else {
            dialog.setupMessage(new String[] {"", ISFramework.getString("obj_is_overlap")}, ISFramework.getString("ok"));
        }
    }

    public void drawDialog() {
        if (dialogId != 0) {
            dialog.draw();
        }
    }

    public void touchDialog() {
        if (dialogId != 0) {
            dialog.processTouch();
        }
    }

    // Yes goes on to the next step (position 1, direction 3, height 7, then the placing), no stays.
    private void answerDialog(boolean yes) {
        // dialogId is cleared before acting, so a finished dialog is answered only once, and the
        // steps below may open a new dialog.
        int id = dialogId;
        dialogId = 0;
        if (id == 3 || id == 4) {
            // Traced: dialog 3 gives phase 3 and frame 3 on yes, or phase 1 and frame 2 on no.
            // Dialog 4 gives phase 7 and frame 4 on yes, or phase 3 and frame 3 on no.
            phase = id == 3 ? (yes ? 3 : 1) : (yes ? 7 : 3);
            // The screen's line names the step: frame 2 the position, 3 the direction, 4 the height.
            IslandDetailScreen.gotoDetailFrame(phase == 1 ? 2 : phase == 3 ? 3 : 4);
        } else if (id == 8 && yes) {
            // Dialog 8 on yes commits the placement, which also ends the edit and starts a save.
            placeSelectedNow();
        } else if (id == 8) {
            phase = 7;
        } else {
            // The message dialogs, such as 10 and 11, have only one answer, so either result leads
            // back to an earlier step through dismissDialog.
            dismissDialog();
        }
    }

    public void dismissDialog() {
        dialogId = 0;
        // Phases 11 and 19 go back to the position step and 12 to the direction step. Any other
        // phase is left unchanged.
        if (phase == 11 || phase == 19) {
            phase = 1;
        } else if (phase == 12) {
            phase = 3;
        }
    }

    public boolean isBusy() {
        // The editor counts as busy while a dialog is shown or a save is running.
        return dialogId != 0 || saveMachine.isBusy();
    }

    /** Distance from the player to the selected object. */
    public float getSelectedDistance() {
        MapObjectBase selected = getSelectedObject();
        if (selected == null) {
            // With no selection the distance is the largest float, so any range test against it
            // fails.
            return Float.MAX_VALUE;
        }
        return (float) Vector3.distance(selected.getPosition(), PlayerActor.getInstance2().getPosition());
    }

    public boolean isInScreenArea(float x, float y) {
        // Half-open on the far edges: x equal to the screen width is outside.
        return x >= 0 && y >= 0 && x < app.ui.GlTextRenderer.getScreenWidth() && y < app.ui.GlTextRenderer.getScreenHeight();
    }

    /**
     * Starts the island anew: nothing selected, play mode, the anchor at key 0, then the objects
     * from the list the server sent: 8 ints an object, as SaveStateMachine sends them (item id,
     * record id, area, sub state, x, height * 10, z, rotation).
     */
    public void init() {
        objects.clear();
        selectedId = -1;
        // setMode(0) also clears the phase and any dialog.
        setMode(0);
        subMode = 0;
        nextId = 1;
        // The anchor is an IslandPet with no animation loaded. It has groupId 0, which canPlaceAt
        // and pickNearestObject skip.
        MapObjectBase anchor = new IslandPet();
        anchor.groupId = 0;
        // The manager's second offset is used as z, because the island lies in the x-z plane.
        anchor.setPosition(new Vector3(IslandManager.getInstance().getOffsetX(), 0, IslandManager.getInstance().getOffsetY()));
        objects.put(0, anchor);
        saveMachine.resume();
        IslandItemStorage.getInstance().clearStackedLists();
        // Only whole groups of 8 are read. For example, a list of 17 ints gives two objects, and
        // the last int is ignored. A null list leaves just the anchor.
        int[] list = NativeConnection.getislandObj();
        if (list == null) {
            return;
        }
        for (int i = 0; i + 8 <= list.length; i += 8) {
            // The island's received items keep each placed object's item under the object's id,
            // where the pickup reads it back; addItemStack fills it from the item's record.
            IslandItem item = new IslandItem();
            item.setItemId(list[i]);
            // The stack is keyed by nextId, which is the id placeNewObject will hand out, since
            // init has placed only ids below it. A failed placement does not advance nextId, so
            // removeStack below and the next entry use the same key.
            IslandItemStorage.getInstance().addItemStack(item, nextId);
            item = IslandItemStorage.getInstance().findReceivedItem(nextId);
            if (item == null) {
                continue;
            }
            // The item's charges (low 16 bits), rank and duration supply the land pack, the model
            // and the variant.
            setLandPack(item.getCharges() & 0xFFFF, item.getRank(), item.getItemId(), item.getDuration());
            // placeNewObject sets y from the ground. The stored height is applied next: a list
            // value of 25 becomes 2.5.
            int id = placeNewObject(new Vector3(list[i + 4], 0, list[i + 6]));
            if (id == -1) {
                IslandItemStorage.getInstance().removeStack(nextId);
                continue;
            }
            MapObjectBase obj = objects.get(id);
            obj.actionId = item.getLevel();
            obj.label = item.getDisplayName();
            obj.stateCode = list[i + 1];
            obj.phase = list[i + 2];
            obj.subState = list[i + 3];
            obj.updateMovement(list[i + 5] / 10.0f);
            obj.rotation.y = list[i + 7];
            // placedFlag 1 makes the object count for the overlap test in canPlaceAt, and
            // cancelCurrent then leaves it in place.
            obj.placedFlag = 1;
            markFootprint(obj);
        }
        // Clearing the model makes a later placeNewObject without setLandPack return -1. The
        // selection and phase are reset because each placeNewObject call selected its object and
        // set phase 1.
        setLandPack(-1, -1, -1, -1);
        selectedId = -1;
        phase = 0;
    }

    /**
     * Puts back the placements kept in the local save file (edits not yet sent to the server),
     * when local saving is on.
     */
    public void restoreIslandState() {
        if (GameConfig.localSaveFlag == 1) {
            // The file name is the island number minus one. For example, island 1 reads tempDir +
            // "0.dat".
            IslandSaveManager.getInstance().loadFromFile(app.config.ReportConfig.tempDir + (PlayerSession.getInstance().getIslandNumber() - 1) + ".dat", true);
        }
    }

    public void clearAll() {
        Iterator<MapObjectBase> it = objects.values().iterator();
        while (it.hasNext()) {
            MapObjectBase obj = it.next();
            // Objects still active are released through onIdle before the map is emptied. The
            // anchor is not put back, so init must run before the island is used again.
            if (obj.getActiveIndex() != -1) {
                obj.onIdle();
            }
        }
        objects.clear();
        selectedId = -1;
    }

    /** Updates and draws every loaded object. */
    public void drawAll() {
        synchronized (objects) {
            for (MapObjectBase obj : objects.values()) {
                // Inactive objects are neither updated nor drawn. For each active object, onSpawn
                // (transforms and animation) runs before onEnd (final sprite and model position).
                if (obj.getActiveIndex() == -1) {
                    continue;
                }
                obj.onSpawn();
                obj.onEnd();
            }
        }
    }

    public void setLandPack(int pack, int model, int itemId, int variant) {
        landPack = pack;
        landModel = model;
        landItemId = itemId;
        landVariant = variant;
    }

    /**
     * Places an object with the model chosen by setLandPack at pos and selects it. A D4D model is
     * used when the pack holds one, else the MBAC sprite and its bitmap. Returns the new id, or -1
     * when no model is chosen, the model can't be loaded or the island is full.
     */
    public int placeNewObject(Vector3 pos) {
        // Fails before anything is loaded when no model is chosen or the count has reached
        // maxObjects. For example, with a cap of 100 and 100 objects besides the anchor, it
        // returns -1.
        if (landPack < 0 || landModel < 0 || getObjectCount() >= maxObjects) {
            return -1;
        }
        // For example, pack 3 and model 12 read "land/pack_3.zip" and the entries under
        // "pack_3/obj_12".
        String zip = "land/pack_" + landPack + ".zip";
        String name = "pack_" + landPack + "/obj_" + landModel;
        MapObjectBase obj;
        if (NativeUnzip.checkZipedFile(zip, name + ".d4d")) {
            FieldCharacter model = new FieldCharacter();
            model.loadModel(zip, name + ".d4d");
            obj = model;
        } else {
            IslandPet sprite = new IslandPet();
            // loadAnimation returns -1 when neither the frame file nor the bitmap pair is in the
            // zip. The sprite is then dropped and no id is used up.
            if (sprite.loadAnimation(zip, name + ".mtra", name + ".mbac", name + ".bmp") == -1) {
                return -1;
            }
            obj = sprite;
        }
        // Ids taken by objects loaded elsewhere, such as from the local save, are skipped, so no
        // entry is overwritten.
        while (objects.containsKey(nextId)) {
            nextId++;
        }
        int id = nextId++;
        obj.groupId = id;
        obj.typeCode = landItemId;
        obj.variant = landVariant;
        // The item's level is the object's tap action (see IslandItemScreen).
        IslandItem item = IslandItemStorage.getInstance().findItem(landItemId);
        // With no item found, the record, the tap action and the label keep the new object's
        // defaults.
        if (item != null) {
            // The record is the item's unique id, which the save sends with the item id.
            obj.stateCode = item.getSlot();
            obj.actionId = item.getLevel();
            obj.label = item.getDisplayName();
        }
        // The clone leaves the caller's vector unchanged. Only y is replaced, with the ground
        // height at x and z.
        Vector3 place = pos.clone();
        place.y = PlayerSession.getInstance().getHeightField().getHeightForced(place.x, place.z, true);
        obj.setPosition(place);
        objects.put(id, obj);
        selectedId = id;
        // The new object is selected and the editor starts at the position step. It stays unplaced
        // (placedFlag 0) until placeSelectedNow.
        phase = 1;
        return id;
    }

    /** Places the selected object where it stands and ends the edit. */
    public void placeSelectedNow() {
        MapObjectBase selected = getSelectedObject();
        if (selected != null) {
            // A new object takes its item from the storage's unplaced list into the placed ones.
            if (selected.placedFlag == 0) {
                IslandItemStorage.getInstance().consumeItem(selected.typeCode, selected.groupId);
            }
            selected.placedFlag = 1;
            markFootprint(selected);
        }
        selectedId = -1;
        setMode(0);
        // Object saving is enabled first, so the save requested next includes the objects.
        saveIsland(true);
        flushQueue();
    }

    /** Puts the object back into storage: it leaves the island. */
    public void onObjectTapped(int id) {
        // Removal comes first, so a second call with the same id, or an id not in the map, does
        // nothing.
        MapObjectBase obj = objects.remove(id);
        if (obj == null) {
            return;
        }
        unmarkFootprint(obj);
        if (obj.getActiveIndex() != -1) {
            obj.onIdle();
        }
        if (selectedId == id) {
            selectedId = -1;
        }
    }

    /** An object loaded from the local save now stands on the island. */
    public void onObjectPlaced(MapObjectBase obj) {
        obj.placedFlag = 1;
        markFootprint(obj);
    }

    public void releaseEntry(int id) {
        onObjectTapped(id);
    }

    /** Puts the selected object away after the player confirmed it. */
    public void confirmPickup() {
        // The test above 0 skips both "no selection" (-1) and the anchor (0).
        if (selectedId > 0) {
            onObjectTapped(selectedId);
        }
        setMode(0);
    }

    /** Drops the edit of the selected object: a new object is removed, a placed one stays. */
    public void cancelCurrent() {
        MapObjectBase selected = getSelectedObject();
        // Only an unplaced object is removed. A placed one keeps whatever position and rotation
        // the edit gave it, since nothing here restores them.
        if (selected != null && selected.placedFlag == 0) {
            onObjectTapped(selectedId);
        }
        selectedId = -1;
        setMode(0);
    }

    /** A house can be put away only while nobody is inside it. */
    public boolean isPutAwayHouse(MapObjectBase obj) {
        // The answer depends only on the house state of the island manager.
        return !game.island.IslandManager.getInstance().isHouseState();
    }

    public void addRotation(float angle) {
        MapObjectBase selected = getSelectedObject();
        if (selected != null) {
            selected.addRotation(angle);
        }
    }

    public boolean isMovable(MapObjectBase obj) {
        return obj != null && IslandConfig.canAdjustHeight(obj);
    }

    /** Items that sit in the ground rather than on it. */
    public boolean isAllowedItem(int typeCode) {
        // With no list configured, no item counts as allowed.
        if (IslandConfig.adjustHeights != null) {
            for (int id : IslandConfig.adjustHeights) {
                if (id == typeCode) return true;
            }
        }
        return false;
    }

    public boolean isPlacementValid() {
        return canPlaceAt(getSelectedObject());
    }

    /** The object must stand on the island's ground and overlap no other placed object. */
    public boolean canPlaceAt(MapObjectBase obj) {
        if (obj == null) {
            return false;
        }
        // The ground bounds are checked first. Then only placed objects other than this one and
        // the anchor can block. Rect.intersects is strict, so bounds that only touch, such as
        // [0,2) and [2,4), do not overlap.
        if (!PlayerSession.getInstance().getHeightField().isInBounds(obj.getPosition().x, obj.getPosition().z)) {
            return false;
        }
        android.graphics.Rect bounds = obj.getBounds();
        for (MapObjectBase other : objects.values()) {
            if (other == obj || other.groupId == 0 || other.placedFlag == 0) {
                continue;
            }
            if (android.graphics.Rect.intersects(bounds, other.getBounds())) {
                return false;
            }
        }
        return true;
    }

    public boolean hasMatchingObject(int typeCode, int groupId, float x, float y, float z, float rotation) {
        for (MapObjectBase other : objects.values()) {
            // True only for another id with the same item type at exactly the same coordinates and
            // rotation, using exact float equality.
            if (other.groupId != groupId && other.typeCode == typeCode && other.getPosition().x == x
                    && other.getPosition().y == y && other.getPosition().z == z && other.getRotation() == rotation) {
                return true;
            }
        }
        return false;
    }

    // Footprints: the cells an object covers are raised in the ground's cache, so that nothing
    // else is placed on them and the player walks around them.
    public void markFootprint(MapObjectBase obj) {
        setFootprint(obj, true);
    }

    public void unmarkFootprint(MapObjectBase obj) {
        setFootprint(obj, false);
    }

    public void clearFootprint(MapObjectBase obj) {
        setFootprint(obj, false);
    }

    public void updateFootprint(MapObjectBase obj) {
        setFootprint(obj, false);
        setFootprint(obj, true);
    }

    /**
     * The bounds are half-open, so a rect from (2,5) to (4,8) covers x 2..3 and z 5..7: six cells.
     * Marking writes 0 into each cell's cache entry, and unmarking removes the entry.
     */
    private void setFootprint(MapObjectBase obj, boolean mark) {
        terrain.HeightField field = PlayerSession.getInstance().getHeightField();
        android.graphics.Rect r = obj.getBounds();
        for (int x = r.left; x < r.right; x++) {
            for (int z = r.top; z < r.bottom; z++) {
                if (mark) {
                    field.putCachedValue(x, z, 0);
                } else {
                    field.removeCache(x, z);
                }
            }
        }
    }

    public void refresh() {
        NativeConnection.syncIslandObjects();
    }

    public void refreshSelected() {
        MapObjectBase selected = getSelectedObject();
        if (selected != null) {
            selected.onHitBack();
        }
    }

    public void refreshSelectedView() {
        MapObjectBase selected = getSelectedObject();
        if (selected != null && selected.getActiveIndex() != -1) {
            selected.onSpawn();
        }
    }

    /** Asks the server for the item list again, which the island item windows show. */
    public void showItemInfo() {
        NativeConnection.getItemListinIsland();
    }

    /** Planters show their crop: the plants are rebuilt from the planter records. */
    public void showCultivationState() {
        PlantManager.getInstance().reload();
    }

    public void saveIsland(boolean enabled) {
        saveMachine.setObjectSaveEnabled(enabled);
    }

    /** Sends the objects to the server, at once or as soon as the running save ends. */
    public void flushQueue() {
        saveMachine.requestSave();
    }

    /** Drives the save and, in play, the selection; called once a frame with the island. */
    public void update() {
        // The save is advanced first, then a finished dialog is answered (result 0 is yes), then
        // the play-mode selection is made.
        saveMachine.update();
        if (dialogId != 0) {
            dialog.update();
            if (dialog.isFinished()) {
                answerDialog(dialog.getResult() == 0);
            }
        }
        pickNearestObject();
    }

    /**
     * In play the object nearest the player, within 2 units (a squared distance of 4, as the
     * island pets use), is the selected one: a tap acts on it and the message bar names it.
     */
    private void pickNearestObject() {
        // In editor modes the selection is left alone, so the object being edited stays selected.
        if (mode != 0) {
            return;
        }
        Vector3 player = PlayerActor.getInstance2().getPosition();
        // The best squared distance starts at the threshold, so only objects closer than 2 units
        // can win. For example, an offset of (1, 1.5) gives 3.25 and qualifies.
        float best = 4.0f;
        int nearest = -1;
        for (MapObjectBase obj : objects.values()) {
            float dx = player.x - obj.getPosition().x;
            float dz = player.z - obj.getPosition().z;
            // groupId above 0 keeps the anchor out. Only x and z count, so height differences are
            // ignored.
            if (obj.groupId > 0 && dx * dx + dz * dz < best) {
                best = dx * dx + dz * dz;
                nearest = obj.groupId;
            }
        }
        // The bar is updated only when a different object comes into range. Leaving range clears
        // the selection but leaves the bar's text as it was.
        if (nearest != selectedId && nearest != -1) {
            MessageBar.getInstance().setDoubleText(nearest, objects.get(nearest).label, objects.get(nearest).detail);
        }
        selectedId = nearest;
    }
}
