/*
 * Loads a saved island layout from an encrypted text file, compares it with the objects now on the
 * island, and applies it: objects missing from the save are picked up, saved objects still present
 * are moved, and the rest are placed from stored and inventory items. The singleton keeps two
 * shared lists. savedObjects holds decrypted comma-separated records whose columns follow
 * ObjectField, and pendingIds holds group ids to pick up. initLists must run first, then
 * loadFromFile fills, prunes and capacity-checks the lists, and flushPending applies them.
 * saveToFile writes the same format from the live object map, but does nothing while flushPending
 * runs.
 */
package app.island;

import android.util.Log;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;

import app.config.AesCipher;
import app.config.GameConfig;
import app.config.ReportConfig;
import app.planter.CultivationManager;
import app.skill.ItemCategory;
import app.skill.ItemInventory;
import app.ui.ChatLogView;
import geometry.Vector3;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class IslandSaveManager {
    /**
     * Localized text of the last load or capacity failure. It is not cleared on success, so it
     * only means something right after a false return.
     */
    private String errorMessage = "";
    /**
     * Decrypted records not yet applied, one line per object with fields indexed by ObjectField.
     * Every step that handles a record removes it, so later steps never apply it twice.
     */
    private ArrayList savedObjects;
    /**
     * Group ids of live objects that have no record in the loaded save, filled by syncPendingList
     * and picked up first by flushPending.
     */
    private ArrayList pendingIds;
    private static IslandSaveManager instance = new IslandSaveManager();
    /**
     * True for the whole of flushPending; saveToFile checks it so a half-applied layout is never
     * written.
     */
    private boolean processing = false;
    /**
     * Set when a house object with a nonzero sub-state is picked up and the native save result is
     * not 2; only setHouseFlag clears it.
     */
    private boolean houseFlag = false;

    /**
     * Written as the second encrypted line of every save; loadFromFile rejects files whose second
     * line differs.
     */
    private final String versionTag = "VERSION_2";
    private IslandSaveManager() {
    }

    /**
     * Turns a group id into the item id used to group pickups in checkIslandCapacity, dividing by
     * the island index (number minus one) and then by 200 with integer division; e.g. id 2400 on
     * island 3 gives 2400 / 2 / 200 = 6.
     */
    private int slotOf(int uuid) {
        return uuid / (PlayerSession.getInstance().getIslandNumber() - 1) / 200;
    }

    /**
     * Matches each live object to a record by group id (the stored UUID may be negative, so its
     * absolute value is compared), tentatively applies the saved position and rotation, and keeps
     * the move only if isPlaceable accepts it. Either way the record is consumed, so the later
     * placement steps do not spawn a second copy.
     */
    private void updateExistingObjects() {
        ConcurrentHashMap location = IslandManager2.getInstance().getObjectMap();
        synchronized (location) {
            Iterator iterator = location.entrySet().iterator();

            entries:
            while (iterator.hasNext()) {
                Map.Entry loadedGroupId = (Map.Entry) iterator.next();
                MapObjectBase obj = (MapObjectBase) loadedGroupId.getValue();
                for (int i = 0; i < savedObjects.size(); ++i) {
                    String[] x = ((String) savedObjects.get(i)).split(",");
                    if (obj.getGroupId() == Math.abs(Integer.parseInt(x[ObjectField.UUID.ordinal()]))) {
                        // Kept so the object can be put back exactly if the saved spot is
                        // rejected.
                        Vector3 originalPos = obj.getPosition().clone();
                        float newIslX = obj.getRotation();
                        // Each branch below pairs this with a clearFootprint call once the move is
                        // kept or undone.
                        IslandManager2.getInstance().markFootprint(obj);
                        obj.setPosition(new Vector3(Float.valueOf(x[ObjectField.POS_X.ordinal()]), Float.valueOf(x[ObjectField.POS_Y.ordinal()]), Float.valueOf(x[ObjectField.POS_Z.ordinal()])));
                        obj.rotation.y = Float.valueOf(x[ObjectField.ROT.ordinal()]);
                        if(isPlaceable(obj)){
                            float bounces = PlayerSession.getInstance().getHeightField().getHeightAt(obj.getPosition().x, obj.getPosition().z
                                    );
                            // Ground heights above 25.4 count as zero, so heightOffset becomes the
                            // absolute y; e.g. y 3.0 over a sample of 30.0 gives offset 3.0, while
                            // over 2.0 it gives 1.0.
                            if (bounces > 25.4F) {
                                bounces = 0.0F;
                            }
                            obj.heightOffset = obj.getPosition().y - bounces;
                            obj.saveState();
                            IslandManager2.getInstance().clearFootprint(obj);
                            obj.onSpawn();
                            // The labelled break ends the whole scan once no records remain; the
                            // plain break moves on to the next live object.
                            savedObjects.remove(i);
                            if (savedObjects.size() == 0) {
                                break entries;
                            }
                            break;
                        } else {
                            // Rejected spot: the object returns to its original position and
                            // rotation and the record is dropped.
                            obj.setPosition(originalPos);
                            obj.rotation.y = newIslX;
                            IslandManager2.getInstance().clearFootprint(obj);

                            savedObjects.remove(i);
                            if (savedObjects.size() == 0) {
                                break entries;
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Accepts a position inside the height field bounds, a rotation that is a multiple of 90
     * degrees (270 and -90 pass, 45 fails) and a y of zero or more.
     */
    private boolean isPlaceable(MapObjectBase obj) {
        if (!PlayerSession.getInstance().getHeightField().isInBounds(obj.getPosition().x, obj.getPosition().z)) {
            return false;
        } else if (obj.rotation.y % 90.0f != 0.0f) {
            return false;
        } else {
            return !(obj.getPosition().y < 0.0f);
        }
    }

    /**
     * Runs two passes over the live objects. The first queues in pendingIds every object with no
     * matching record, except group id 0 and house objects (action 50) whose attribute and
     * sub-state are both nonzero and that cannot be put away, which stay and are reported in the
     * chat log. The second drops each record whose position and rotation exactly equal its live
     * object, since there is nothing to change.
     */
    private void syncPendingList() {
        ConcurrentHashMap location = IslandManager2.getInstance().getObjectMap();
        synchronized (location) {
            Iterator iterator = location.entrySet().iterator();

            entries:
            while (true) {
                while (true) {
                    if (!iterator.hasNext()) {
                        break entries;
                    }

                    Map.Entry loadedGroupId = (Map.Entry) iterator.next();
                    MapObjectBase obj = (MapObjectBase) loadedGroupId.getValue();
                    boolean found = false;
                    for (int x = 0; x < savedObjects.size(); ++x) {
                        String[] str = ((String) savedObjects.get(x)).split(",");
                        if (obj.getGroupId() == Math.abs(Integer.valueOf(str[ObjectField.UUID.ordinal()]))) {
                            found = true;
                            break;
                        }
                    }
                    if (found)
                        continue;

                    int groupId = obj.getGroupId();
                    if (groupId != 0) {
                        if (obj.getActionId() == 50) {
                            // Skipped house objects are neither queued nor matched, so they simply
                            // remain where they are.
                            if (obj.getAttribute() != 0 && obj.getSubState() != 0 && !IslandManager2.getInstance().isPutAwayHouse(obj)) {
                                String message = String.format(ISFramework.getString("house_not_pickup"), obj.getLabel());
                                ChatLogView.getInstance().addMessage(8, 0, message);
                                continue;
                            }
                        }
                        pendingIds.add(groupId);
                    }
                }
            }
        }

        synchronized (location) {
            Iterator iterator = location.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry loadedGroupId = (Map.Entry) iterator.next();
                MapObjectBase obj = (MapObjectBase) loadedGroupId.getValue();

                for (int i = 0; i < savedObjects.size(); ++i) {
                    String[] loadedPos = ((String) savedObjects.get(i)).split(",");
                    if (obj.getGroupId() == Math.abs(Integer.parseInt(loadedPos[ObjectField.UUID.ordinal()]))) {
                        Vector3 position = obj.getPosition();
                        // Exact float comparison works for unmoved objects because saveToFile
                        // writes floats as text and parsing that text gives back the same float.
                        if (position.x == Float.parseFloat(loadedPos[ObjectField.POS_X.ordinal()]) && position.y == Float.parseFloat(loadedPos[ObjectField.POS_Y.ordinal()])
                                && position.z == Float.parseFloat(loadedPos[ObjectField.POS_Z.ordinal()])
                                && obj.getRotation() == Float.parseFloat(loadedPos[ObjectField.ROT.ordinal()])) {
                            savedObjects.remove(i);
                            break;
                        }
                    }
                }
            }

        }
    }

    /**
     * Counts records per item id, keeping first-seen order; item ids 5, 7, 5 give {5=2, 7=1}.
     */
    private HashMap countItems() {
        HashMap indexTable = new LinkedHashMap();
        Iterator iterator = savedObjects.iterator();

        while (iterator.hasNext()) {
            Object obj = iterator.next();
            String[] str = ((String) obj).split(",");
            int val = Integer.parseInt(str[ObjectField.ITEM_ID.ordinal()]);
            if (!indexTable.containsKey(val)) {
                indexTable.put(val, 1);
            } else {
                int count = (Integer) indexTable.get(val);
                indexTable.put(val, count + 1);
            }
        }

        return indexTable;
    }

    public static IslandSaveManager getInstance() {
        return instance;
    }

    /**
     * Codes 40, 50, 51 and 52 are left out of both saving and loading when
     * GameConfig.skipSpecialObjects is 1.
     */
    private boolean isSkippedObjectType(int actionType) {
        switch (actionType) {
            case 40:
            case 50:
            case 51:
            case 52:
                return true;
            default:
                return false;
        }
    }

    /**
     * allObj starts at the number of records and loses one for each record that matches a live
     * object, leaving only records that would create new objects. The check is current count + new
     * - pickups <= maximum; e.g. 100 objects, 10 records of which 4 match, and 3 pending ids give
     * 100 + 6 - 3 = 103.
     */
    private boolean hasRoomForObjects() {
        int allObj = savedObjects.size();
        ConcurrentHashMap location = IslandManager2.getInstance().getObjectMap();
        synchronized (location) {
            Iterator iterator = location.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry loadedGroupId = (Map.Entry) iterator.next();
                MapObjectBase usedObj = (MapObjectBase) loadedGroupId.getValue();

                for (int i = 0; i < savedObjects.size(); ++i) {
                    String[] str = ((String) savedObjects.get(i)).split(",");
                    int usedCount = Math.abs(Integer.parseInt(str[ObjectField.UUID.ordinal()]));
                    if (usedObj.getGroupId() == usedCount) {
                        --allObj;
                        break;
                    }
                }
            }

        }
        return IslandManager2.getInstance().getObjectCount() + allObj - pendingIds.size() <= IslandManager2.getMaxObjects();
    }

    /**
     * Estimates how many new inventory slots the pickups need and fails when they would exceed
     * capacity. Pending ids are grouped by slotOf, skipping any for which checkIslandCharge
     * returns 1. A group over 99 takes one slot and 99 is subtracted once, and another slot is
     * needed when none are owned or the owned count plus the rest exceeds 99; e.g. 120 with 90
     * owned becomes 21 left and 1 slot, then 90 + 21 > 99 adds a second.
     */
    private boolean checkIslandCapacity() {
        HashMap slotCounts = new LinkedHashMap<>();
        int slotCount = 0;
        Iterator slotEntry = pendingIds.iterator();

        while (slotEntry.hasNext()) {
            Object loadedGroupId = slotEntry.next();
            int slotNo = slotOf((Integer) loadedGroupId);
            Integer slot = slotNo;
            if (NativeConnection.checkIslandChargeItem(slot) != 1) {
                if (slotCounts.containsKey(slot)) {
                    slotCounts.put(slot, (Integer) slotCounts.get(slot) + 1);
                } else {
                    slotCounts.put(slot, 1);
                }
            }
        }

        Iterator slotEntry2 = slotCounts.keySet().iterator();
        while (slotEntry2.hasNext()) {
            Integer slot = (Integer) slotEntry2.next();
            int slotBagCount = (Integer) slotCounts.get(slot);
            if (slotBagCount > 99) {
                slotBagCount -= 99;
                ++slotCount;
            }

            int owned = ItemInventory.getInstance().countItemsOfId(slot);
            if (owned == 0 || owned + slotBagCount > 99) {
                ++slotCount;
            }
        }

        if (ItemInventory.getInstance().getItems().size() + slotCount > ItemInventory.getInstance().getCapacity()) {
            errorMessage = ISFramework.getString("island_not_pick_obj");
            return false;
        } else {
            return true;
        }
    }

    /**
     * For each pending id still on the map, moves its stored item into the inventory, removes the
     * stack and taps the object. Ids no longer on the map are skipped. With checkHouseSaveResult
     * on, a house object with a nonzero sub-state returns false as soon as the native save result
     * is 2, leaving the later ids unprocessed.
     */
    private boolean pickUpPendingObjects() {
        Iterator entry = pendingIds.iterator();

        while (entry.hasNext()) {
            Object loadedGroupId = entry.next();
            int bHouseObj = (Integer) loadedGroupId;
            MapObjectBase mapObj = IslandManager2.getInstance().getObjectById(bHouseObj);
            if (mapObj == null) {
                continue;
            }

            // Read before the pickup calls below; this earlier value is the one the house check
            // uses.
            int mapObjActionId = mapObj.getSubState();

            IslandManager2.getInstance().markFootprint(mapObj);
            IslandItem found = IslandItemStorage.getInstance().findReceivedItem(bHouseObj);
            IslandItemStorage.getInstance().addInventoryItem(found.clone());
            IslandItemStorage.getInstance().removeStack(bHouseObj);
            IslandManager2.getInstance().onObjectTapped(bHouseObj);

            if (GameConfig.checkHouseSaveResult == 1) {
                if (mapObj.getActionId() == 50) {
                    if (mapObjActionId != 0) {
                        if (NativeConnection.getSaveObjResult() == 2) {
                            return false;
                        } else {
                            houseFlag = true;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Blocks the calling thread, polling native cultivation state 7 every 100 ms while it reports
     * 1, for a 5000 ms budget (about 50 polls). On timeout it returns false without reloading
     * planters; otherwise it reloads them and selects the given planter.
     */
    private boolean waitForNetIdle(int planterId) {
        int remaining = 5000;
        while (NativeConnection.getCultivationNetState(7) == 1) {
            remaining -= 100;
            if (remaining <= 0) {
                return false;
            }

            try {
                Thread.sleep(100L);
            } catch (InterruptedException ignored) {
            }
        }

        CultivationManager.getInstance().loadPlanters();
        CultivationManager.getInstance().setSelectedPlanter(planterId);
        return true;
    }

    /**
     * Calls placeObject once per record counted for each item in ids. Counts are taken once at the
     * start; a call that finds no matching record left does nothing.
     */
    private void placeFromList(Vector ids) {
        HashMap counts = countItems();

        for (int index = 0; index < ids.size(); ++index) {
            IslandItem item = (IslandItem) ids.get(index);
            int itemId = item.getItemId();
            if (counts.containsKey(itemId)) {
                int count = (Integer) counts.get(itemId);

                for (int n = 0; n < count; ++n) {
                    placeObject(item);
                }
            }
        }
    }

    /**
     * Scans the records for this item id and places the first one that succeeds, consuming it and
     * stopping. A record that fails (planter wait timeout, placeNewObject returning -1, no
     * selected object, or a rejected spot) is dropped and the scan goes on, so one call can use up
     * several records with the same id.
     */
    private void placeObject(IslandItem req) {
        int plantReload = 0;

        for (int i = 0; i < savedObjects.size(); ++i) {
            String[] fields = ((String) savedObjects.get(i)).split(",");
            if (req.getItemId() == Integer.parseInt(fields[ObjectField.ITEM_ID.ordinal()])) {
                ItemCategory catInfo = NativeConnection.getItemCategory(req.getItemId());
                if (catInfo != null) {
                    // Category 40 items first wait for the cultivation state to settle with the
                    // MOTHER_UUID column as planter id; plantReload then makes PlantManager reload
                    // once after the loop.
                    if (catInfo.category == 40) {
                        if (!waitForNetIdle(Integer.valueOf(fields[ObjectField.MOTHER_UUID.ordinal()]))) {
                            savedObjects.remove(i);
                            if (savedObjects.size() == 0) {
                                break;
                            }
                            continue;
                        }
                        plantReload = 1;
                    }

                    // Only the low 16 bits of the charges are passed on.
                    int charges = req.getCharges() & 65535;
                    IslandManager2.getInstance().setLandPack(charges, req.getRank(), req.getItemId(), req.getDuration());
                    Vector3 pos = new Vector3();
                    pos.x = Float.valueOf(fields[ObjectField.POS_X.ordinal()]);
                    pos.y = Float.valueOf(fields[ObjectField.POS_Y.ordinal()]);
                    pos.z = Float.valueOf(fields[ObjectField.POS_Z.ordinal()]);
                    // The new object is set up by setLandPack above; -1 means placement failed,
                    // and otherwise the object is read back through getSelectedObject.
                    int mapObjId = IslandManager2.getInstance().placeNewObject(pos);
                    if (mapObjId == -1) {
                        savedObjects.remove(i);
                        if (savedObjects.size() == 0) {
                            break;
                        }
                    } else {
                        MapObjectBase mapObj = IslandManager2.getInstance().getSelectedObject();
                        if (mapObj == null) {
                            savedObjects.remove(i);
                            if (savedObjects.size() == 0) {
                                break;
                            }
                        } else {
                            mapObj.setY(pos.y);
                            mapObj.rotation.y = Float.valueOf(fields[ObjectField.ROT.ordinal()]);
                            // The MOTHER_UUID and CHILD_UUID columns restore phase and subState;
                            // saveToFile writes attribute and sub-state into these two columns.
                            mapObj.phase = Integer.valueOf(fields[ObjectField.MOTHER_UUID.ordinal()]);
                            mapObj.subState = Integer.valueOf(fields[ObjectField.CHILD_UUID.ordinal()]);
                            if(isPlaceable(mapObj)){

                                float collides = PlayerSession.getInstance().getHeightField().getHeightAt(mapObj.getPosition().x, mapObj.getPosition().z);
                                if (collides > 25.4F) {
                                    collides = 0.0F;
                                }
                                mapObj.heightOffset = mapObj.getPosition().y - collides;
                                IslandManager2.getInstance().onObjectPlaced(mapObj);
                                IslandManager2.getInstance().clearFootprint(mapObj);
                                mapObj.saveState();
                                mapObj.onSpawn();
                                savedObjects.remove(i);
                                break;
                            } else {
                                // An unplaceable new object goes through confirmPickup instead of
                                // being kept.
                                IslandManager2.getInstance().confirmPickup();
                                savedObjects.remove(i);
                                if (savedObjects.size() == 0) {
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        if (plantReload != 0) {
            PlantManager.getInstance().reload();
        }

    }

    /**
     * Must run before any other method here, since they all use both lists without null checks.
     */
    public void initLists() {
        savedObjects = new ArrayList();
        pendingIds = new ArrayList();
    }

    /**
     * Applies the loaded layout in order: pickups first, then moves of existing objects, then
     * placement from the stored list, then from the inventory list, each placement step running
     * only while records remain. The lists are cloned so storage changes made during placement do
     * not alter the list being iterated. processing is cleared on both returns.
     */
    public boolean flushPending() {
        processing = true;
        if (pendingIds.size() > 0 && !pickUpPendingObjects()) {
            processing = false;
            return false;
        } else {

            if (savedObjects.size() > 0) {
                updateExistingObjects();
            }

            if (savedObjects.size() > 0) {
                placeFromList((Vector) IslandItemStorage.getInstance().getStoredList().clone());
            }

            if (savedObjects.size() > 0) {
                placeFromList((Vector) IslandItemStorage.getInstance().getInventoryList().clone());
            }

            processing = false;
            return true;
        }
    }

    public void deleteSaveFile() {
        // The path is the temp directory plus the island index and ".dat"; island 2 uses "1.dat".
        File file = new File(ReportConfig.tempDir + (PlayerSession.getInstance().getIslandNumber() - 1) + ".dat");
        if (file.exists()) {
            file.delete();
        }
    }

    public void deleteSaveFileFor(int islandIndex) {
        File file = new File(ReportConfig.tempDir + islandIndex + ".dat");
        if (file.exists()) {
            file.delete();
        }

    }

    public void deleteFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }

    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public boolean isHouseFlag() {
        return houseFlag;
    }

    /**
     * True while any record or pickup is still waiting for flushPending.
     */
    public boolean hasPending() {
        return savedObjects.size() > 0 || pendingIds.size() > 0;
    }

    /**
     * Expects an encrypted save type on the first line matching the session, versionTag on the
     * second, then one encrypted record per line with exactly the ObjectField columns. Any
     * mismatch or exception clears savedObjects, sets errorMessage and, if asked, deletes the
     * current island's save file rather than path. A good file is then synced against the live
     * objects and passes only if both capacity checks do.
     */
    public boolean loadFromFile(String path, boolean deleteOnError) {
        savedObjects.clear();
        pendingIds.clear();
        AesCipher decryptor = new AesCipher();
        File f = new File(path);
        if (!f.exists()) {
            errorMessage = ISFramework.getString("island_dialog_load_file_not_exist_error");
            return false;
        }
        try {

            FileReader readFile = new FileReader(f);
            BufferedReader reader = new BufferedReader(readFile);
            String line = reader.readLine();
            String temp = decryptor.decrypt(line);
            String rawVersion = temp;

            // A non-numeric first line throws here and is handled by the catch below.
            int fileSaveType = Integer.parseInt(rawVersion);
            int currentSaveType = PlayerSession.getInstance().getSaveType();

            if (fileSaveType != currentSaveType) { // if save type has changed
                reader.close();
                readFile.close();

                if (deleteOnError)
                    deleteSaveFile();

                savedObjects.clear();
                errorMessage = ISFramework.getString("island_dialog_load_data_error");
                return false;
            }


            line = reader.readLine();
            temp = decryptor.decrypt(line);
            rawVersion = temp;


            if (!rawVersion.equals(this.versionTag)) {
                reader.close();
                readFile.close();
                if (deleteOnError)
                    deleteSaveFile();

                errorMessage = ISFramework.getString("island_dialog_load_data_error");

                savedObjects.clear();
                return false;
            }

            while ((line = reader.readLine()) != null) { // read each object line
                // Raw blank lines are skipped, but a line that decrypts to an empty string rejects
                // the whole file.
                if (line.equals("")) {
                    continue;
                }
                String cleanDataLine = decryptor.decrypt(line);
                // OBJECT_STATE_MAX's ordinal is 8, the number of columns before it.
                if (cleanDataLine.equals("") || cleanDataLine.split(",").length != ObjectField.OBJECT_STATE_MAX.ordinal()) {
                    reader.close();
                    readFile.close();
                    if (deleteOnError) {
                        deleteSaveFile();
                    }
                    savedObjects.clear();
                    String message = ISFramework.getString("island_dialog_load_data_error");
                    errorMessage = message;
                    return false;
                }

                // Records whose item category is unknown or one of the skipped codes are dropped
                // without failing the load.
                if (GameConfig.skipSpecialObjects == 1) {
                    ItemCategory catInfo = NativeConnection.getItemCategory(Integer.parseInt(cleanDataLine.split(",")[ObjectField.ITEM_ID.ordinal()]));
                    if (catInfo == null || isSkippedObjectType(catInfo.category)) {
                        continue;
                    }
                }

                savedObjects.add(cleanDataLine);
            }
            reader.close();
            readFile.close();

        } catch (Exception e) {
            // The exception is logged only when release mode is 1.
            if (ReportConfig.getReleaseMode() == 1) {
                Log.e("TEST", "" + e + "_データ形式が不正です。");
            }
            if (deleteOnError) {
                deleteSaveFile();
            }
            savedObjects.clear();
            String message = ISFramework.getString("island_dialog_load_data_error");
            errorMessage = message;
            return false;
        }

        syncPendingList();

        // Both checks run before their results are combined; only checkIslandCapacity sets
        // errorMessage.
        boolean islandCap = checkIslandCapacity();
        boolean islandCapacity = hasRoomForObjects();
        if (islandCap && islandCapacity) {
            return true;
        } else {
            if (deleteOnError) {
                deleteSaveFile();
            }

            savedObjects.clear();
            pendingIds.clear();
            return false;
        }
    }

    /**
     * Writes the save type line, versionTag, then one record per object with a nonzero placedFlag
     * in ObjectField column order: group id, x, y, z, rotation, attribute, sub-state and type
     * code. Exceptions are printed and swallowed, so the file may end up partly written.
     */
    public void saveToFile(String path) {
        AesCipher encryptor;
        if (!this.processing) {
            encryptor = new AesCipher();
            File f = new File(path);
            try {

                PrintWriter out = new PrintWriter(f);
                int saveType = PlayerSession.getInstance().getSaveType();
                String saveTypeLine = encryptor.encrypt(String.valueOf(saveType));
                out.println(saveTypeLine);
                String versionLine = encryptor.encrypt(this.versionTag);
                out.println(versionLine);
                ConcurrentHashMap objectMap = IslandManager2.getInstance().getObjectMap();
                synchronized (objectMap) {
                    Iterator iterator = objectMap.entrySet().iterator();

                    while (iterator.hasNext()) {
                        Map.Entry entry = (Map.Entry) iterator.next();
                        MapObjectBase obj = (MapObjectBase) entry.getValue();
                        int placed = obj.placedFlag;
                        if (placed != 0) {
                            if (GameConfig.skipSpecialObjects == 1) {
                                int actionId = obj.getActionId();
                                if (this.isSkippedObjectType(actionId)) {
                                    continue;
                                }
                            }

                            // For instance an object with id 12 at (3.5, 0.0, -4.0) turned 90
                            // degrees with attribute 0, sub-state 0 and type 1001 gives
                            // "12,3.5,0.0,-4.0,90.0,0,0,1001".
                            String record = obj.getGroupId() + "," + obj.getPosition().x + "," + obj.getPosition().y + "," + obj.getPosition().z + "," + obj.getRotation() + "," + obj.getAttribute() + "," + obj.getSubState() + "," + obj.getTypeCode();
                            String encrypted = encryptor.encrypt(record);
                            out.println(encrypted);
                        }
                    }
                }

                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setHouseFlag(boolean flag) {
        houseFlag = flag;
    }

    /**
     * Each ordinal is a column index in a record line; OBJECT_STATE_MAX marks the column count.
     */
    enum ObjectField {
        UUID,
        POS_X,
        POS_Y,
        POS_Z,
        ROT,
        MOTHER_UUID,
        CHILD_UUID,
        ITEM_ID,
        OBJECT_STATE_MAX;

    }
}
