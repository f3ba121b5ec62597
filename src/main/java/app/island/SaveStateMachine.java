/*
 * Runs an asynchronous save of island or house objects through the native layer, advanced by calls
 * to update. startSaveIfReady either starts the house save or packs the island's objects into an
 * int array for islandSaveObj, then beginSave enters state 1. State 1 polls the save status and,
 * once it reads 0, requests the item list and enters state 2, which ends on status 0 or 2 or after
 * 1 lasts over 10 seconds. A request made while busy is queued and started when the current save
 * finishes.
 */
package app.island;

import android.os.SystemClock;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;

import app.config.GameConfig;
import game.island.IslandManager;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 島オブジェクト保存などの非同期処理を中断・再開しながら進めるステートマシン。
 */
public class SaveStateMachine {
    private int state = 0;
    private boolean objectSaveEnabled = false;
    private boolean paused = false;
    private boolean saving = false;
    /**
     * SystemClock.uptimeMillis at the last request, used for the 10-second timeouts.
     */
    private double lastActionTime;
    private SaveType saveType;
    private boolean queued = false;

    /** ポーズを解除する。 */
    public void resume() {
        paused = false;
    }

    /** 処理実行中か（state>=1）。 */
    public boolean isBusy() {
        return state >= 1;
    }

    /** 保存処理を開始要求する。 */
    public void requestSave() {
        if (isBusy()) {
            queued = true;
            return;
        }
        startSaveIfReady();
    }

    /** オブジェクト保存の有効/無効を設定する。 */
    public void setObjectSaveEnabled(boolean enabled) {
        objectSaveEnabled = enabled;
    }

    /** ポーズする。 */
    public void pause() {
        paused = true;
    }

    /** ステートマシンを進める。 */
    public void update() {
        if (!saving) {
            return;
        }
        if (state == 1) {
            pollSaveState();
        } else if (state == 2) {
            pollItemListState();
        }
    }

    private void pollItemListState() {
        int itemState = NativeConnection.getItemListinIslandState();
        // Status 0 or 2 ends the save; 1 keeps waiting until 10 s after the item-list request;
        // other values keep waiting.
        if (itemState != 0) {
            if (itemState != 1) {
                if (itemState == 2) {
                    finishSave();
                    return;
                }
                return;
            }
            if (SystemClock.uptimeMillis() - lastActionTime > 10000.0d) {
                finishSave();
            }
            return;
        }
        state = 2;
        finishSave();
    }

    private void pollSaveState() {
        int saveState = 0;
        switch (saveType) {
            case SAVE_TYPE_ISLAND:
                saveState = NativeConnection.getIslandObjectSaveState();
                break;
            case SAVE_TYPE_HOUSE:
                saveState = NativeConnection.getHouseComState();
                break;
        }
        // Status 0 moves on to the item-list step; 1 ends the save without it once 10 s pass from
        // beginSave; 2 ends it at once.
        if (saveState != 0) {
            if (saveState == 1) {
                if (SystemClock.uptimeMillis() - lastActionTime > 10000.0d) {
                    finishSave();
                }
            } else if (saveState == 2) {
                finishSave();
            }
            return;
        }
        state = 2;
        NativeConnection.getItemListinIsland();
        lastActionTime = (double) SystemClock.uptimeMillis();
    }

    private void finishSave() {
        ISFramework.hideLoading();
        saving = false;
        // A save asked for while busy runs as soon as this one ends. If it cannot start (paused,
        // or object saving off), the machine is left idle.
        if (queued) {
            queued = false;
            state = 0;
            startSaveIfReady();
            return;
        }
        state = 0;
    }

    private void startSaveIfReady() {
        if (paused || saving) {
            return;
        }
        // The house save starts whether or not object saving is enabled.
        if (IslandManager.getInstance().isHouseState()) {
            IslandManager.getInstance().saveHouseObjects();
            beginSave(SaveType.SAVE_TYPE_HOUSE);
            return;
        }
        if (!objectSaveEnabled) {
            return;
        }
        ConcurrentHashMap location = IslandManager2.getInstance().getObjectMap();
        synchronized (location) {
            int objNum = location.size();
            // Ten header ints (island index, object count, save type, island index, then a
            // position triple taken from the entry with key 0), followed by eight ints for each
            // object with a nonzero stateCode, starting at index 10.
            int[] opt = new int[(objNum * 8) + 2];
            int slot = PlayerSession.getInstance().getIslandNumber() - 1;
            opt[0] = slot;
            opt[1] = objNum;
            opt[2] = PlayerSession.getInstance().getSaveType();
            opt[3] = slot;
            MapObjectBase island = (MapObjectBase) location.get(0);
            opt[4] = 0;
            opt[5] = 0;
            opt[6] = (int) island.getPosition().x;
            opt[7] = 0;
            opt[8] = (int) island.getPosition().z;
            opt[9] = 0;
            int index = 10;
            for (Map.Entry entry : (Set<Map.Entry>) location.entrySet()) {
                MapObjectBase obj = (MapObjectBase) entry.getValue();
                int type = obj.stateCode;
                if (type != 0) {
                    opt[index] = obj.typeCode;
                    opt[index + 1] = type;
                    opt[index + 2] = obj.phase;
                    opt[index + 3] = obj.subState;
                    // Special-action objects send their last position and saved speed instead of
                    // the current position and height offset; both heights are scaled by 10 and
                    // truncated, so 1.25 becomes 12.
                    if (obj.isSpecialAction()) {
                        opt[index + 4] = (int) obj.lastPos.x;
                        opt[index + 5] = (int) (obj.savedSpeed * 10.0f);
                        opt[index + 6] = (int) obj.lastPos.z;
                    } else {
                        opt[index + 4] = (int) obj.getPosition().x;
                        opt[index + 5] = (int) (obj.heightOffset * 10.0f);
                        opt[index + 6] = (int) obj.getPosition().z;
                    }
                    opt[index + 7] = (int) obj.rotation.y;
                    index += 8;
                }
            }
            NativeConnection.islandSaveObj(opt);
        }
        beginSave(SaveType.SAVE_TYPE_ISLAND);
        // Once the upload starts, the local save for this island is deleted when
        // deleteLocalSaveOnUpload is 1.
        if (GameConfig.deleteLocalSaveOnUpload == 1) {
            IslandSaveManager.getInstance().deleteSaveFile();
        }
    }

    private void beginSave(SaveType type) {
        ISFramework.showLoading();
        saving = true;
        lastActionTime = (double) SystemClock.uptimeMillis();
        state = 1;
        saveType = type;
    }

    private enum SaveType {
        SAVE_TYPE_ISLAND,
        SAVE_TYPE_HOUSE
    }
}
