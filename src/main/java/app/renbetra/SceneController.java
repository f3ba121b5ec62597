/*
 * Singleton that runs one script sub-scene at a time, chosen by currentMode. switchMode builds and
 * loads the scene for a mode and marks the script state as held. update draws the scene,
 * handleInput forwards touches and getStatus polls its result. clearCurrentScene releases the
 * scene, sets the mode to -1 and drops the hold. The class also stores values handed over from the
 * connection: a debug status array, server bonus levels and a lazily read table of model files in
 * effect.zip.
 */
package app.renbetra;

import app.config.ReportConfig;
import app.skill.GuildHomeMiniGame;
import app.skill.ObjectMarker;
import app.skill.StrengthProductionScene;
import app.ui.BackgroundLayer;
import app.ui2.JukeboxScreen;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;

import java.util.ArrayList;

public class SceneController {
    private static SceneController instance = new SceneController();

    // 场景实例
    private RenbeTra sceneA;
    /**
     * These fields, with sceneA above, keep the last scene built for each mode. switchMode
     * replaces them, and clearCurrentScene releases a scene without setting its field to null.
     */
    private LabyrinthMenu sceneH;
    private NumberSelector sceneS;
    private RaidInfoScreen sceneK;
    private ResultScreen sceneQ;
    private StrengthProductionScene sceneC;
    private GuildHomeMiniGame sceneF;
    private JukeboxScreen sceneV;
    private RelicCrystaMenu sceneB;

    // 场景模式常量
    public final int MODE_NORMAL = 0;
    /**
     * No constant exists for 7, so that mode builds no scene and getStatus returns -2 for it.
     */
    public final int MODE_ALT = 1;
    public final int MODE_RANK = 2;
    public final int MODE_SELECT = 3;
    public final int MODE_TIMER = 4;
    public final int MODE_RESULT = 5;
    public final int MODE_LIST = 6;
    public final int MODE_FRAME = 8;
    public final int MODE_SHORT = 9;
    public final int MODE_LONG = 10;

    /**
     * -1 means no scene: update, handleInput and clearCurrentScene do nothing for it, and
     * getStatus returns -2.
     */
    private int currentMode = -1;

    public static SceneController getInstance() {
        return instance;
    }

    /**
     * Releases the current scene with the cleanup call its class provides, guarding each field
     * against null. It then resets the mode and the script hold even when nothing was open.
     */
    public void clearCurrentScene() {
        switch (currentMode) {
            case MODE_NORMAL:
            case MODE_ALT:
                if (sceneA != null) {
                    sceneA.clearData();
                    sceneA.deleteFiles();
                }
                break;
            case MODE_RANK:
                if (sceneH != null) sceneH.unload();
                break;
            case MODE_SELECT:
                if (sceneS != null) sceneS.dispose();
                break;
            case MODE_TIMER:
                if (sceneK != null) sceneK.releaseUi();
                break;
            case MODE_RESULT:
                if (sceneQ != null) sceneQ.dispose();
                break;
            case MODE_LIST:
                if (sceneC != null) sceneC.unloadAssets();
                break;
            case MODE_FRAME:
                if (sceneF != null) sceneF.release();
                break;
            case MODE_SHORT:
                if (sceneV != null) sceneV.dispose();
                break;
            case MODE_LONG:
                if (sceneB != null) sceneB.unloadResources();
                break;
        }
        currentMode = -1;
        ScriptManager.getInstance().getState().sceneHeld = false;
    }

    /**
     * Assumes the scene for currentMode was built by switchMode; calling it after a mode change
     * without switchMode would dereference a null field.
     */
    // GameScene closes the open sub-scene when the connection is lost during a script
    public void cancel() {
        clearCurrentScene();
    }

    /**
     * Draws rather than advances: each case calls the scene's draw. In the timer mode the
     * background frame is drawn first when immersive mode is on.
     */
    public void update() {
        switch (currentMode) {
            case MODE_NORMAL:
            case MODE_ALT:
                sceneA.draw();
                return;
            case MODE_RANK:
                sceneH.draw();
                return;
            case MODE_SELECT:
                sceneS.draw();
                return;
            case MODE_TIMER:
                if (ISFramework.immersiveMode) {
                    BackgroundLayer.getInstance().drawFrame(1);
                }
                sceneK.draw();
                return;
            case MODE_RESULT:
                sceneQ.draw();
                return;
            case MODE_LIST:
                sceneC.draw();
                return;
            case MODE_FRAME:
                sceneF.draw();
                return;
            case MODE_SHORT:
                sceneV.draw();
                return;
            case MODE_LONG:
                sceneB.draw();
                return;
        }
    }

    /**
     * True only in mode 8, the guild home mini game.
     */
    public boolean isResultMode() {
        return currentMode == MODE_FRAME;
    }

    /**
     * Polls the active scene for its result; each value means what that scene defines. For
     * example, the number selector gives -1 while open, and the result screen gives -2 until its
     * button is released.
     */
    public int getStatus() {
        switch (currentMode) {
            case MODE_NORMAL:
            case MODE_ALT:
                return sceneA.update();
            case MODE_RANK:
                return sceneH.update();
            case MODE_SELECT:
                return sceneS.update();
            case MODE_TIMER:
                return sceneK.update();
            case MODE_RESULT:
                return sceneQ.getResult();
            case MODE_LIST:
                return sceneC.update();
            case MODE_FRAME:
                return sceneF.update();
            case MODE_SHORT:
                return sceneV.update();
            case MODE_LONG:
                return sceneB.update();
            default:
                return -2;
        }
    }

    /**
     * Modes 0 and 1 advance through sceneA.tick, and mode 10 takes only back input.
     */
    public void handleInput() {
        switch (currentMode) {
            case MODE_NORMAL:
            case MODE_ALT:
                sceneA.tick();
                return;
            case MODE_RANK:
                sceneH.handleInput();
                return;
            case MODE_SELECT:
                sceneS.handleInput();
                return;
            case MODE_TIMER:
                sceneK.handleInput();
                return;
            case MODE_RESULT:
                sceneQ.handleInput();
                return;
            case MODE_LIST:
                sceneC.handleInput();
                return;
            case MODE_FRAME:
                sceneF.handleInput();
                return;
            case MODE_SHORT:
                sceneV.handleInput();
                return;
            case MODE_LONG:
                sceneB.handleBackInput();
                return;
        }
    }

    /**
     * Only the result screen takes incoming data. Mode 7, the other listed modes and no mode all
     * drop it.
     */
    public void onData(byte[] data) {
        switch (currentMode) {
            case MODE_NORMAL:
            case MODE_ALT:
            case MODE_RANK:
            case MODE_SELECT:
            case MODE_TIMER:
            case 7:
            case MODE_LIST:
            case 8:
            case MODE_SHORT:
            default:
                return;
            case MODE_RESULT:
                sceneQ.setData(data);
                return;
        }
    }

    /**
     * Sets currentMode without building a scene, so the matching scene must already exist from
     * switchMode. Modes 0 and 1 return sceneA's entry for index. Mode 2 returns floor info, or
     * null while the labyrinth menu's result is -1. Other modes return an empty list.
     */
    public ArrayList getItems(int mode, int index) {
        currentMode = mode;
        ArrayList list = new ArrayList();

        switch (currentMode) {
            case MODE_NORMAL:
            case MODE_ALT:
                list = sceneA.getEntry(index, currentMode);
                break;
            case MODE_RANK:
                if (sceneH.getResult() != -1) {
                    list = sceneH.getFloorInfo(index);
                } else {
                    list = null;
                }
                break;
        }
        return list;
    }

    public void setMode(int sceneType) {
        switchMode(sceneType, 0);
    }

    /**
     * Does not release the previous scene, so clearCurrentScene must run first or that scene's
     * cleanup call is skipped. extra is the maximum for the number selector and the room to join
     * for the mini game; other modes ignore it.
     */
    public void switchMode(int sceneType, int extra) {
        currentMode = sceneType;
        // The hold stays set until clearCurrentScene clears it, whichever mode is chosen,
        // including one with no scene.
        ScriptManager.getInstance().getState().sceneHeld = true;
        switch (currentMode) {
            case MODE_NORMAL:
            case MODE_ALT:
                sceneA = new RenbeTra();
                sceneA.loadResources();
                // Test modes 4 and 5 pick the Taiwan and Thai region data; every other mode loads
                // the Japan data. The labyrinth menu below uses the same choice.
                switch (ReportConfig.getTestMode()) {
                    case 4:
                        sceneA.load("region_taiwan", sceneType);
                        break;
                    case 5:
                        sceneA.load("region_thai", sceneType);
                        break;
                    default:
                        sceneA.load("region_japan", sceneType);
                        break;
                }
                break;
            case MODE_RANK:
                sceneH = new LabyrinthMenu();
                sceneH.load();
                switch (ReportConfig.getTestMode()) {
                    case 4:
                        sceneH.loadMazeData("region_taiwan");
                        break;
                    case 5:
                        sceneH.loadMazeData("region_thai");
                        break;
                    default:
                        sceneH.loadMazeData("region_japan");
                        break;
                }
                break;
            case MODE_SELECT:
                sceneS = new NumberSelector();
                // setMax also loads the selector's UI file, so it must come before the first draw.
                sceneS.setMax(extra);
                break;
            case MODE_TIMER:
                sceneK = new RaidInfoScreen();
                sceneK.loadLayout();
                break;
            case MODE_RESULT:
                sceneQ = new ResultScreen();
                break;
            case MODE_LIST:
                sceneC = new StrengthProductionScene();
                sceneC.loadScene();
                break;
            case MODE_FRAME:
                sceneF = new GuildHomeMiniGame();
                sceneF.init();
                sceneF.joinRoom(extra);
                break;
            case MODE_SHORT:
                ObjectMarker marker = NativeConnection.getCurrentMarker();
                // Without a current marker the screen gets -1 as its id.
                sceneV = new GuildHomeScreen(marker == null ? -1 : marker.getId());
                sceneV.open();
                break;
            case MODE_LONG:
                sceneB = new RelicCrystaMenu();
                sceneB.initialize();
                break;
        }
    }

    // --- what NativeConnection hands over: the GM's debug values, the server's bonus statuses
    // and the model files that a monster's hyper mode names by number ---

    // the debug values VAL0 to VAL19, written by index as the server sends them
    private final int[] debugStatus = new int[20];

    // the level of each bonus status the server grants, sent again whole each time
    private final android.util.SparseIntArray serverBonus = new android.util.SparseIntArray();

    // the models effect.zip holds: effect_<n>.d4d under n, and mob_<n>.d4d under
    // getExtraModelBase() + n; read from the archive's list on first use
    private android.util.SparseArray<String> modelFiles;

    /**
     * Returned without copying, so callers write the debug values straight into this array.
     */
    public int[] getDebugStatus() {
        return debugStatus;
    }

    /**
     * The server resends the full set, so clearing first stops statuses it no longer grants from
     * lingering among the new puts.
     */
    public void clearServerBonus() {
        serverBonus.clear();
    }

    /**
     * put replaces any level already stored for the same statusId.
     */
    public void setServerBonus(int statusId, int level) {
        serverBonus.put(statusId, level);
    }

    /**
     * Added to mob numbers so they share one table with effect numbers: mob_5.d4d is stored under
     * 1005. An effect_1005.d4d would take the same key, and the name read later wins.
     */
    public int getExtraModelBase() {
        return 1000;
    }

    /**
     * The file of model id in effect.zip, or null when the archive has no such model.
     */
    public String getModelFile(int id) {
        loadModelFiles();
        return modelFiles.get(id);
    }

    // the table's files one by one, as MobCache finalizes them on a reset
    public int count() {
        loadModelFiles();
        return modelFiles.size();
    }

    /**
     * Indexes entries in ascending key order, the order SparseArray keeps. index must lie between
     * 0 and count() - 1.
     */
    public String getName(int index) {
        loadModelFiles();
        return modelFiles.valueAt(index);
    }

    /**
     * Builds the table once. modelFiles is assigned before reading, so a null list or an
     * IOException leaves it empty or partly filled, and it is not read again.
     */
    private void loadModelFiles() {
        if (modelFiles == null) {
            modelFiles = new android.util.SparseArray<String>();
            try {
                byte[] list = com.galnenia.iruna_alpha.Native.NativeUnzip.getZipFilesName("effect.zip");
                if (list != null) {
                    java.io.DataInputStream dis = new java.io.DataInputStream(new java.io.ByteArrayInputStream(list));
                    // The name list is a count followed by that many strings, both read with
                    // NativeConnection's decoders.
                    int count = NativeConnection.readInt(dis);
                    for (int i = 0; i < count; i++) {
                        String name = NativeConnection.readString(dis);
                        if (name.matches("effect_\\d+\\.d4d")) {
                            // substring drops the 7-character "effect_" prefix and the ".d4d"
                            // suffix, so "effect_12.d4d" gives key 12. Names matching neither
                            // pattern are skipped.
                            modelFiles.put(Integer.parseInt(name.substring(7, name.length() - 4)), name);
                        } else if (name.matches("mob_\\d+\\.d4d")) {
                            // The 4-character "mob_" prefix is dropped the same way, so
                            // "mob_5.d4d" gives 5 and is stored under 1005.
                            modelFiles.put(getExtraModelBase() + Integer.parseInt(name.substring(4, name.length() - 4)), name);
                        }
                    }
                }
            } catch (java.io.IOException e) {
                app.config.CrashReporter.report(e);
            }
        }
    }
}
