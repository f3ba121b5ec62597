/*
 * Runs the world selection screen as a frame-driven state machine. First, update has each login
 * server in turn return its server list, which is stored in worldSlots. Then, once
 * FileSizeTable.asyncStatus reads 2, it logs in to one server of each of the first three worlds to
 * count the player's characters. sceneState drives the list phase and importState drives the
 * character-count phase, and the world UI is drawn and accepts touches only once importState
 * reaches 6. While sceneState is 4, update also sizes and colors each world's load gauge from its
 * servers' user counts, and switches to sceneState 7 when the lists hold no server at all. Two
 * layouts share this flow: a fixed three-button screen, and a scrollable list that exists only
 * when the test or unified world option is on. Picking a world sets worldNumber and opens a
 * confirmation dialog; confirming closes the connection and opens ServerSelectScene for that
 * world.
 */
package app.scene;

import android.content.SharedPreferences;
import android.view.MotionEvent;

import app.config.FrameTimer;
import app.config.GameConfig;
import app.config.ReportConfig;
import app.input.TouchInput;
import app.skill.ServerEntry;
import app.ui.ColorPolygon;
import app.ui.GlTextRenderer;
import app.ui.HitSprite;
import app.ui.TextProgressBar;
import app.ui.TitleBackdrop;
import app.ui2.DialogWidget;
import app.ui2.PopupDialog;
import app.ui2.ScrollPanel;
import app.config2.FileSizeTable;
import app.config2.FileSizeTable.ConnectionState;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.SceneManager;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Scene that handles selecting which game world the player plays on.
 *
 * <p>Queries each world's login server for its server list, fetches the player's character
 * count per world, shows each world's load as a gauge and lets the player pick a world, either
 * from the fixed three-world layout or from a scrollable list.
 */
public class WorldSelectScene extends BaseScene {
    /** SSA layout files: [0] main world select UI, [1] maintenance overlay. */
    private static final String[] uiDataFiles = {
            "/ui/world_select2.dat",
            "/ui/version_check.dat",
    };
    /** Parts graphics files loaded as UI material. */
    private static final String[] partsDataFiles = {
            "/ui/parts01.dat",
            "/ui/parts_icon01.dat"
    };
    /** RGB color of a load gauge at no load. */
    private static final int[] gaugeBaseColor = { 200, 30, 30 };
    /** RGB color blended into the load gauge as it approaches full load. */
    private static final int[] gaugeAlertColor = { 255, 0, 0 };
    /** 1-based index of the login server currently being queried. */
    private int serverIndex = 1;
    /** Computed max capacity for load display = list_size * default_timeout. */
    private int itemSpacing = 3000;
    /** Square root of itemSpacing, used to normalize the load percentage. */
    private int scaleRoot = (int) Math.sqrt(itemSpacing);
    /**
     * Load gauge quads, one per world slot.
     * Width proportional to current_load / capacity.
     * Color blends from gaugeBaseColor to gaugeAlertColor as the load rises.
     */
    private ColorPolygon[] gauges;
    /** Base pixel width of each load gauge bar before scaling. */
    private int[] gaugeWidths;
    private HitSprite[] subScenes;
    /**
     * Created only when the test or unified world option is on. Draw and touch test this field for
     * null to pick the scrollable list over the fixed layout.
     */
    private ScrollPanel worldList = null;
    /**
     * Display names indexed by zero-based world index. In unified mode, index 0 holds the unified
     * world's name instead of the first world's.
     */
    private List worldNames;
    /**
     * Open-status lines per world index, parallel to worldNames. The test world entry is a format
     * string filled with GameConfig.dateFormat.
     */
    private List openStatusTexts;
    /**
     * Maps list rows to world indexes, and exists only in unified mode. Row 0 maps to world index
     * 0, and row 1 maps to index 3 when the test world is also on. When null, the row number is
     * the world index.
     */
    private List worldIndexes;
    /**
     * Confirmation dialog for the chosen world. update calls leaveToTitle when the dialog finishes
     * with result 0, and resets the dialog in every case.
     */
    private DialogWidget messageBox;
    /**
     * Loading bar for the character-count phase. Its label is set once all server lists are in,
     * and each abandoned server adds 10000 to its value.
     */
    private TextProgressBar loadingView;
    private Vector fixedSlots;
    private Vector charSlots;
    /** One WorldSlot per world, holding the server entries fetched from its login server. */
    private Vector worldSlots;
    /** Saved character count per world index. -1 = no character created in this world. */
    private int[] characterNumbers;
    /** Active world index (1-based). Set when player selects a world. */
    private int worldNumber;
    /** True if no world has been saved/chosen yet (fresh install or data reset). */
    private boolean noWorldSaved;
    /**
     * Current phase of the server list sequence:
     * 0 = connect, 1 = wait for server list, 2 = next login server, 4 = lists fetched,
     * 7 = no server available
     */
    private int sceneState;
    /**
     * Character count fetch state:
     * 0/2/4 = start world 1/2/3, 1/3/5 = query world 1/2/3, 6 = done
     */
    private int importState;
    /** Number of servers already tried in the world currently being queried. */
    private int slotCursor;
    /** Timeout timer for the server currently being queried. */
    private int slotTimer;
    /** World (1-based) whose character count could not be fetched; 3 marks worlds 1 and 2. */
    private int importStage;
    /** General-purpose frame timer used across scene timeout logic. */
    private int stateTimer;
    /** Timer for the animated dot indicator displayed while reading data. */
    private int dotAnimTimer;
    /**
     * Created on demand when world index 3 is picked. In update, a confirmation with selection 0
     * leaves the scene, and any confirmation dismisses the dialog and sets this field back to
     * null.
     */
    private PopupDialog testWorldDialog;
    /** Countdown in milliseconds to wait before the login server can be queried again (crowded). */
    private int crowdedWaitTimer;
    /** Number of times the client has been told to wait because the server is crowded. */
    private int crowdedRetryCount;
    /** Popup shown while waiting for a slot to open on a crowded login server. */
    private PopupDialog crowdedDialog;
    /** Full-screen semi-transparent overlay drawn behind the crowded dialog. */
    private ColorPolygon overlayPanel;

    /**
     * Sets the world count for the chosen mode, builds the name tables for list mode, and restores
     * the saved character counts and world from shared preferences. The connection sequence starts
     * from login server 1 and sceneState 0.
     */
    public WorldSelectScene() {
        if (GameConfig.testWorldEnabled == 1 || GameConfig.unifiedWorldEnabled == 1) {
            // Every per-world array below is sized by loginRetryLimit, and so are the gauges built
            // in load. In list mode, all of them therefore hold four worlds.
            FileSizeTable.loginRetryLimit = 4;
            // The login server rows were read for the default limit: read them for four worlds.
            FileSizeTable.loadLoginServerSettings();
            worldList = new ScrollPanel();
            worldNames = new ArrayList();
            worldNames.add(ISFramework.getString("world_name_1"));
            worldNames.add(ISFramework.getString("world_name_2"));
            worldNames.add(ISFramework.getString("world_name_3"));
            if (GameConfig.testWorldEnabled == 1) {
                worldNames.add(ISFramework.getString("world_name_test"));
            }
            openStatusTexts = new ArrayList();
            openStatusTexts.add(ISFramework.getString("import_open_world1"));
            openStatusTexts.add(ISFramework.getString("import_open_world2"));
            openStatusTexts.add(ISFramework.getString("import_open_world3"));
            if (GameConfig.testWorldEnabled == 1) {
                openStatusTexts.add(
                        String.format(ISFramework.getString("import_test_world_test"), GameConfig.dateFormat));
            }
        }
        // Unified mode shows world index 0 as the unified world in place of the first world.
        // worldNames and openStatusTexts must already exist here, and the check above guarantees
        // this because unifiedWorldEnabled == 1 passes that check too.
        if (GameConfig.unifiedWorldEnabled == 1) {
            worldIndexes = new ArrayList();
            worldIndexes.add(0);
            if (GameConfig.testWorldEnabled == 1) {
                worldIndexes.add(3);
            }
            worldNames.set(0, ISFramework.getString("world_name_4"));
            openStatusTexts.set(0, ISFramework.getString("import_open_world4"));
        }
        messageBox = new DialogWidget();
        loadingView = new TextProgressBar();
        fixedSlots = new Vector();
        charSlots = new Vector();
        worldSlots = new Vector();
        // One saved count per world under keys CHARACTER_NUMBER1, CHARACTER_NUMBER2 and so on. A
        // missing key reads as -1, which updateImport takes to mean the world still needs
        // querying.
        characterNumbers = new int[FileSizeTable.loginRetryLimit];
        SharedPreferences sharedPrefs = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0);
        for (int i = 0; i < FileSizeTable.loginRetryLimit; i++) {
            worldSlots.add(new WorldSlot());
            characterNumbers[i] = sharedPrefs.getInt("CHARACTER_NUMBER" + (i + 1), -1);
        }
        // A saved WORLD_NUMBER of 0 means no world was ever chosen. In that case the picking
        // dialogs ask "play on this world?" instead of "change world?".
        worldNumber = sharedPrefs.getInt("WORLD_NUMBER", 0);
        if (worldNumber == 0) {
            noWorldSaved = true;
        } else {
            noWorldSaved = false;
        }
        sceneState = 0;
        importState = 0;
        slotCursor = 0;
        slotTimer = 0;
        importStage = 0;
        // Points FileSizeTable at login server row 1, matching serverIndex, before the first
        // connect in updateConnect.
        FileSizeTable.setLoginState(1);
        serverIndex = 1;
        CharacterSelectScene.resetSelection();
        // Drops any connection left open by the previous scene, so the first getLoginState check
        // starts fresh.
        NativeConnection.closeConnectServer();
    }

    /**
     * Queries each login server in turn for its server list and stores the result in
     * worldSlots. When no server is available at all, waits in the crowded queue if enabled.
     */
    private void updateConnect() {
        // This snapshot is taken before state 0 connects, so case 0 reads getLoginState again to
        // see the state after connectTo.
        int connectionState = NativeConnection.getLoginState();
        PopupDialog popupDialog;
        switch (sceneState) {
            case 0:
                // Selects login server row serverIndex so the IP and port read next belong to that
                // server.
                FileSizeTable.setLoginState(serverIndex);
                NativeConnection.connectTo(FileSizeTable.getLoginServerIp(), FileSizeTable.getLoginServerPort());
                // The server list is requested only when the connection already reads as connected
                // right after connectTo. Either way, the sequence moves to the waiting state.
                if (NativeConnection.getLoginState() == ConnectionState.CONNECTION_CONNECT.ordinal()) {
                    NativeConnection.serverList();
                    sceneState = 1;
                    break;
                } else {
                    sceneState = 1;
                    break;
                }
            case 1:
                // Ten-second timeout per login server, in the milliseconds that FrameTimer deltas
                // use. A timeout only schedules the move to state 2, so a list that arrives in the
                // same frame is still stored below.
                stateTimer += FrameTimer.getFrameDelta();
                if (stateTimer > 10000) {
                    sceneState = 2;
                    stateTimer = 0;
                }
                // A connection state of CONNECTION_NO is taken as the list having arrived. The
                // list is stored in the slot for serverIndex - 1, because serverIndex is 1-based.
                if (connectionState == ConnectionState.CONNECTION_NO.ordinal()) {
                    ((WorldSlot) worldSlots.get(serverIndex - 1)).entries = NativeConnection.receiveServerList();
                    sceneState = 2;
                    break;
                } else if (connectionState == ConnectionState.CONNECTION_DISCONNECT.ordinal()) {
                    sceneState = 2;
                    break;
                }
                break;
            case 2:
                // Closes the current login connection and advances to the next server. For
                // example, with loginRetryLimit 3, serverIndex runs 1, 2, 3, and reaching 4 ends
                // the phase in state 4.
                NativeConnection.closeConnectServer();
                serverIndex++;
                stateTimer = 0;
                if (serverIndex > FileSizeTable.loginRetryLimit) {
                    sceneState = 4;
                    // Sums the entries of all worlds and uses the total as the loading bar's label
                    // count. A world whose list never arrived contributes 0 because its Vector
                    // starts empty.
                    int total = 0;
                    for (int j = 0; j < FileSizeTable.loginRetryLimit; j++) {
                        total += ((WorldSlot) worldSlots.get(j)).entries.size();
                    }
                    loadingView.setLabel(ISFramework.getString("channel_scene_server_connect"), total);
                    break;
                } else if (GameConfig.deferredServerList == 1) {
                    sceneState = 1;
                    break;
                } else {
                    sceneState = 0;
                    break;
                }
            case 7: // No server available: queue wait when enabled
                // Without the queue option this state does nothing here. draw then shows the
                // maintenance layout, and any touch returns to the initial scene.
                if (GameConfig.crowdedQueueEnabled == 1) {
                    // Once the queue has been re-armed crowdedRetryLimit times, the scene is
                    // replaced by the initial scene.
                    if (crowdedRetryCount >= GameConfig.crowdedRetryLimit) {
                        SceneManager.getInstance().setScene(SceneManager.getInstance().createInitialScene());
                    }
                    if (crowdedWaitTimer > 0) {
                        crowdedWaitTimer = (int) (crowdedWaitTimer - FrameTimer.getFrameDelta());
                        // The dialog and its full-screen backing panel are built the first time a
                        // wait runs, and stay built for later waits.
                        if (crowdedDialog == null) {
                            crowdedDialog = new PopupDialog();
                            crowdedDialog.loadResources();
                            overlayPanel = new ColorPolygon(0, 0, GlTextRenderer.getScreenWidth(),
                                    GlTextRenderer.getScreenHeight());
                            overlayPanel.setColors(Integer.MIN_VALUE,
                                    Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
                        }
                        // The message is rebuilt every frame so the seconds left in it count down
                        // while the dialog is showing.
                        String[] message = crowdedMessage();
                        if (crowdedDialog.isShowing()) {
                            popupDialog = crowdedDialog;
                            popupDialog.setTexts(message);
                        } else {
                            crowdedDialog.showTextsWithLabel(message, ISFramework.getString("return_to_title"));
                            crowdedDialog.setSelection(0);
                        }
                        crowdedDialog.update();
                        // When the wait runs out, the whole server list sequence restarts from
                        // login server 1. update moves back to state 7 if the lists come back
                        // empty again.
                        if (crowdedWaitTimer <= 0) {
                            serverIndex = 1;
                            importStage = 0;
                            sceneState = 0;
                        }
                    } else {
                        // Re-arms the wait. Because load sets crowdedRetryCount to -1, the first
                        // wait brings it to 0. For example, with a limit of 3, waits run at counts
                        // 0, 1 and 2, and the next arming makes the count 3, so the check above
                        // leaves the scene.
                        crowdedRetryCount++;
                        crowdedWaitTimer = GameConfig.crowdedWaitTime;
                    }
                    if (crowdedDialog != null) {
                        popupDialog = crowdedDialog;
                        // A confirmed crowded dialog leaves to the initial scene at any point of
                        // the wait.
                        if (popupDialog.isConfirmed()) {
                            SceneManager.getInstance().setScene(SceneManager.getInstance().createInitialScene());
                            break;
                        }
                    }
                }
                break;
        }
    }

    /**
     * Fetches the player's character count for each world in turn, trying that world's
     * servers from the last entry backwards until one answers.
     */
    private void updateImport() {
        // Whole-phase watchdog. stateTimer grows in states 0, 2, 4 and 5, and after 10 seconds the
        // phase is marked done, the bar is filled and the connection is closed. States 1 and 3
        // rely on the per-server slotTimer instead, and a connected server in state 5 keeps
        // resetting stateTimer.
        if (importState != 1 && importState != 3 && importState != 6) {
            stateTimer = (int) (stateTimer + FrameTimer.getFrameDelta());
            if (stateTimer > 10000) {
                importState = 6;
                loadingView.setTargetToMax();
                NativeConnection.closeConnectServer();
                stateTimer = 0;
            }
        }
        // Snapshot used for the failure checks. The connected check below calls getLoginState
        // afresh.
        int connectionState = NativeConnection.getLoginState();
        switch (importState) {
            case 0:
                stateTimer = 0;
                importStage = 0;
                // World 1 has no servers, so importStage 1 marks its count as unavailable. State 1
                // is still entered; with an empty list, its first slot timeout finds no server
                // left and moves on to world 2.
                if (worldSlots.get(0) == null || ((WorldSlot) worldSlots.get(0)).entries.size() <= 0) {
                    importStage = 1;
                    importState = 1;
                    break;
                } else if (characterNumbers[0] != -1) {
                    importState = 2;
                    break;
                } else {
                    // Servers are tried from the last list entry backwards. For example, with 3
                    // entries this connects to index 2 first, then 1, then 0, and slotCursor
                    // counts the tries.
                    slotCursor = 0;
                    ServerEntry se = (ServerEntry) ((WorldSlot) worldSlots.get(0)).entries.get(
                            ((WorldSlot) worldSlots.get(0)).entries.size() - slotCursor - 1);
                    NativeConnection.connectTo(se.host, se.port);
                    slotCursor++;
                    slotTimer = 0;
                    importState = 1;
                    break;
                }
            case 1:
                slotTimer = (int) (slotTimer + FrameTimer.getFrameDelta());
                // After 10 seconds on one server, closes it, connects to the next one back in the
                // list and adds 10000 to the loading bar. Once every entry has been tried, world 1
                // is marked unavailable through importStage 1 and the phase moves to world 2.
                if (slotTimer > 10000) {
                    int i = ((WorldSlot) worldSlots.get(0)).entries.size() - slotCursor - 1;
                    if (i >= 0) {
                        ServerEntry se = (ServerEntry) ((WorldSlot) worldSlots.get(0)).entries.get(i);
                        NativeConnection.closeConnectServer();
                        NativeConnection.connectTo(se.host, se.port);
                        slotCursor++;
                        slotTimer = 0;
                        loadingView.addValue(10000);
                    } else {
                        importStage = 1;
                        importState = 2;
                        NativeConnection.closeConnectServer();
                    }
                    slotTimer = 0;
                }
                // As long as the connection reads as connected, logs in with the GID and IID
                // stored in preferences, which default to empty strings. Each such frame also
                // resets the watchdog timer.
                if (NativeConnection.getLoginState() == ConnectionState.CONNECTION_CONNECT.ordinal()) {
                    SharedPreferences sharedPrefs = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0);
                    String strUserID = sharedPrefs.getString("GID", "");
                    String strDeviceUniqueID = sharedPrefs.getString("IID", "");
                    NativeConnection.login(strUserID, strDeviceUniqueID);
                    stateTimer = 0;
                } else if (connectionState == ConnectionState.CONNECTION_AUTHENTICATE_FAIL.ordinal()) {
                    slotTimer = 10000;
                } else if (connectionState == ConnectionState.CONNECTION_SERVER_STOP.ordinal()) {
                    importStage = 1;
                    importState = 2;
                    NativeConnection.closeConnectServer();
                }
                // When getAreaChangeState returns 16, the character list is read and its size
                // becomes world 1's count. The count is kept in memory only; it is not written
                // back to preferences here.
                if (NativeConnection.getAreaChangeState() == 16) {
                    Vector ms = NativeConnection.getCharacterList();
                    characterNumbers[0] = ms.size();
                    importState = 2;
                    NativeConnection.closeConnectServer();
                    break;
                }
                break;
            case 2:
                // Same start as world 1, but for world 2. importStage becomes 3 when world 1 had
                // already failed, and 2 otherwise. The loading bar target covers the servers of
                // world 1, so for 3 entries the target is 30000.
                if (worldSlots.get(1) == null || ((WorldSlot) worldSlots.get(1)).entries.size() <= 0) {
                    if (importStage == 1) {
                        importStage = 3;
                    } else {
                        importStage = 2;
                    }
                    importState = 3;
                    loadingView.setTargetValue(((WorldSlot) worldSlots.get(0)).entries.size() * 10000);
                    break;
                } else if (characterNumbers[1] != -1) {
                    importState = 4;
                    break;
                } else {
                    // World 2 starts from its last server entry, and the loading target is set as
                    // in the empty-list branch.
                    slotCursor = 0;
                    ServerEntry se = (ServerEntry) ((WorldSlot) worldSlots.get(1)).entries.get(
                            ((WorldSlot) worldSlots.get(1)).entries.size() - slotCursor - 1);
                    NativeConnection.connectTo(se.host, se.port);
                    slotCursor++;
                    slotTimer = 0;
                    importState = 3;
                    loadingView.setTargetValue(((WorldSlot) worldSlots.get(0)).entries.size() * 10000);
                    break;
                }
            case 3:
                slotTimer = (int) (slotTimer + FrameTimer.getFrameDelta());
                // Same per-server timeout as world 1: step back through world 2's list, or mark
                // the world as failed once it runs out.
                if (slotTimer > 10000) {
                    int i = ((WorldSlot) worldSlots.get(1)).entries.size() - slotCursor - 1;
                    if (i >= 0) {
                        ServerEntry se = (ServerEntry) ((WorldSlot) worldSlots.get(1)).entries.get(i);
                        NativeConnection.closeConnectServer();
                        NativeConnection.connectTo(se.host, se.port);
                        slotCursor++;
                        slotTimer = 0;
                        loadingView.addValue(10000);
                    } else {
                        // Keeps the world 1 failure in the mark. 3 means both worlds failed, and 2
                        // means only world 2 failed.
                        if (importStage == 1) {
                            importStage = 3;
                        } else {
                            importStage = 2;
                        }
                        importState = 4;
                        NativeConnection.closeConnectServer();
                    }
                    slotTimer = 0;
                }
                // Same login step as world 1, using the stored GID and IID.
                if (NativeConnection.getLoginState() == ConnectionState.CONNECTION_CONNECT.ordinal()) {
                    SharedPreferences sharedPrefs = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0);
                    String strUserID = sharedPrefs.getString("GID", "");
                    String strDeviceUniqueID = sharedPrefs.getString("IID", "");
                    NativeConnection.login(strUserID, strDeviceUniqueID);
                    stateTimer = 0;
                } else if (connectionState == ConnectionState.CONNECTION_AUTHENTICATE_FAIL.ordinal()) {
                    slotTimer = 10000;
                } else if (connectionState == ConnectionState.CONNECTION_SERVER_STOP.ordinal()) {
                    importState = 4;
                    NativeConnection.closeConnectServer();
                }
                // When getAreaChangeState returns 16, world 2's count is taken from the size of
                // the character list.
                if (NativeConnection.getAreaChangeState() == 16) {
                    Vector ms = NativeConnection.getCharacterList();
                    characterNumbers[1] = ms.size();
                    importState = 4;
                    NativeConnection.closeConnectServer();
                    break;
                }
                break;
            case 4:
                // World 3 start. For an empty list, importStage is not changed. The loading target
                // covers the servers of worlds 1 and 2 together; for example, 3 and 2 entries give
                // 50000.
                if (worldSlots.get(2) == null || ((WorldSlot) worldSlots.get(2)).entries.size() <= 0) {
                    importState = 5;
                    loadingView.setTargetValue(((WorldSlot) worldSlots.get(0)).entries.size() * 10000 +
                            ((WorldSlot) worldSlots.get(1)).entries.size() * 10000);
                    break;
                } else if (characterNumbers[2] != -1) {
                    importState = 6;
                    loadingView.setTargetToMax();
                    break;
                } else {
                    // World 3 starts from its last server entry, the same as the earlier worlds.
                    slotCursor = 0;
                    ServerEntry se = (ServerEntry) ((WorldSlot) worldSlots.get(2)).entries.get(
                            ((WorldSlot) worldSlots.get(2)).entries.size() - slotCursor - 1);
                    NativeConnection.connectTo(se.host, se.port);
                    slotCursor++;
                    slotTimer = 0;
                    importState = 5;
                    loadingView.setTargetValue(((WorldSlot) worldSlots.get(0)).entries.size() * 10000 +
                            ((WorldSlot) worldSlots.get(1)).entries.size() * 10000);
                    break;
                }
            case 5:
                slotTimer = (int) (slotTimer + FrameTimer.getFrameDelta());
                // Per-server timeout for world 3. When no entry is left, the phase ends with the
                // bar filled.
                if (slotTimer > 10000) {
                    int i = ((WorldSlot) worldSlots.get(2)).entries.size() - slotCursor - 1;
                    if (i >= 0) {
                        ServerEntry se = (ServerEntry) ((WorldSlot) worldSlots.get(2)).entries.get(i);
                        NativeConnection.closeConnectServer();
                        NativeConnection.connectTo(se.host, se.port);
                        slotCursor++;
                        slotTimer = 0;
                        loadingView.addValue(10000);
                    } else {
                        NativeConnection.closeConnectServer();
                        importState = 6;
                        loadingView.setTargetToMax();
                    }
                    slotTimer = 0;
                }
                // Same login step as the earlier worlds.
                if (NativeConnection.getLoginState() == ConnectionState.CONNECTION_CONNECT.ordinal()) {
                    SharedPreferences sharedPrefs = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0);
                    String strUserID = sharedPrefs.getString("GID", "");
                    String strDeviceUniqueID = sharedPrefs.getString("IID", "");
                    NativeConnection.login(strUserID, strDeviceUniqueID);
                    stateTimer = 0;
                } else if (connectionState == ConnectionState.CONNECTION_AUTHENTICATE_FAIL.ordinal()) {
                    slotTimer = 10000;
                } else if (connectionState == ConnectionState.CONNECTION_SERVER_STOP.ordinal()) {
                    NativeConnection.closeConnectServer();
                    importState = 6;
                    loadingView.setTargetToMax();
                }
                // World 3's count comes from the character list. This ends the phase, so the world
                // UI becomes active.
                if (NativeConnection.getAreaChangeState() == 16) {
                    Vector ms = NativeConnection.getCharacterList();
                    characterNumbers[2] = ms.size();
                    importState = 6;
                    loadingView.setTargetToMax();
                    NativeConnection.closeConnectServer();
                    break;
                }
                break;
        }
    }

    /**
     * Fills the crowded message template with the seconds left, the retry count and the retry
     * limit, then splits the result into dialog lines. For example, 4500 ms left shows as 4, and a
     * negative remainder shows as 0.
     */
    private String[] crowdedMessage() {
        String msgTemplate = ISFramework.getString("channel_scene_server_crowded");
        Object[] args = {
                Integer.valueOf(Math.max(0, crowdedWaitTimer / 1000)),
                Integer.valueOf(crowdedRetryCount),
                Integer.valueOf(GameConfig.crowdedRetryLimit),
        };
        String msg = String.format(msgTemplate, args);
        return ISFramework.splitStrings(msg);
    }

    /**
     * Draws the fixed three-world layout with each world's load gauge, open text and
     * character count.
     */
    private void drawImportInfo() {
        // Fixed layout, used when worldList is null. Each gauge is moved to its part, ber0, ber1
        // and so on, every frame before drawing, because the sizes and colors set in update do not
        // place it.
        NativeUImanager.drawSsaOne(uiDataFiles[0]);
        for (int i = 0; i < FileSizeTable.loginRetryLimit; i++) {
            int[] partPos = NativeUImanager.getPartsPosition(uiDataFiles[0], "ber" + i);
            gauges[i].setPosition(partPos[0], partPos[1]);
            gauges[i].draw();
        }
        // Part positions are read as left, top, right, bottom. The font size is taken from the
        // height of dialogtext_str0 and used for all the text on this layout.
        int[] partPos = NativeUImanager.getPartsPosition(uiDataFiles[0], "dialogtext_str0");
        GlTextRenderer.setFontSize(partPos[3] - partPos[1]);
        GlTextRenderer.setTextColor(-1);
        partPos = NativeUImanager.getPartsPosition(uiDataFiles[0], "text_str0");
        GlTextRenderer.drawText(ISFramework.getString("import_info1"), partPos[0], partPos[1]);
        partPos = NativeUImanager.getPartsPosition(uiDataFiles[0], "dialogtext_str0");
        GlTextRenderer.drawText(" " + ISFramework.getString("import_info2"), partPos[0], partPos[1]);
        partPos = NativeUImanager.getPartsPosition(uiDataFiles[0], "dialogtext_str1");
        GlTextRenderer.drawText(ISFramework.getString("import_info3"), partPos[0], partPos[1]);
        partPos = NativeUImanager.getPartsPosition(uiDataFiles[0], "left_center0");
        GlTextRenderer.drawTextCentered(ISFramework.getString("back"), partPos[0], partPos[1]);
        partPos = NativeUImanager.getPartsPosition(uiDataFiles[0], "button_center0");
        GlTextRenderer.drawTextCentered(ISFramework.getString("import_world1"), partPos[0], partPos[1]);
        partPos = NativeUImanager.getPartsPosition(uiDataFiles[0], "button_center1");
        GlTextRenderer.drawTextCentered(ISFramework.getString("import_world2"), partPos[0], partPos[1]);
        partPos = NativeUImanager.getPartsPosition(uiDataFiles[0], "button_center2");
        // While the third world is closed, its button label and open line are drawn in the dimmed
        // color. Its open line is replaced by a fixed notice, and its character count is left out.
        if (GameConfig.thirdWorldOpen == 0) {
            GlTextRenderer.setTextColor(-6515564);
        }
        GlTextRenderer.drawTextCentered(ISFramework.getString("import_world3"), partPos[0], partPos[1]);
        GlTextRenderer.setTextColor(-1);
        partPos = NativeUImanager.getPartsPosition(uiDataFiles[0], "open_str0");
        GlTextRenderer.drawText(ISFramework.getString("import_open_world1"), partPos[0], partPos[1]);
        partPos = NativeUImanager.getPartsPosition(uiDataFiles[0], "open_str1");
        GlTextRenderer.drawText(ISFramework.getString("import_open_world2"), partPos[0], partPos[1]);
        if (GameConfig.thirdWorldOpen == 1) {
            partPos = NativeUImanager.getPartsPosition(uiDataFiles[0], "open_str2");
            GlTextRenderer.drawText(ISFramework.getString("import_open_world3"), partPos[0], partPos[1]);
        } else {
            GlTextRenderer.setTextColor(-6515564);
            GlTextRenderer.drawTextCenteredAtPart("近日オープン予定", uiDataFiles[0], "open_center2");
            GlTextRenderer.setTextColor(-1);
        }
        partPos = NativeUImanager.getPartsPosition(uiDataFiles[0], "character_str0");
        GlTextRenderer.drawText(ISFramework.getString("import_create_chara"), partPos[0], partPos[1]);
        partPos = NativeUImanager.getPartsPosition(uiDataFiles[0], "character_str1");
        GlTextRenderer.drawText(ISFramework.getString("import_create_chara"), partPos[0], partPos[1]);
        partPos = NativeUImanager.getPartsPosition(uiDataFiles[0], "character_str2");
        if (GameConfig.thirdWorldOpen == 1) {
            GlTextRenderer.drawText(ISFramework.getString("import_create_chara"), partPos[0], partPos[1]);
        }
        // Character counts are drawn right-aligned to the right edge of each character part, in a
        // separate color.
        GlTextRenderer.setTextColor(-3966);
        partPos = NativeUImanager.getPartsPosition(uiDataFiles[0], "character_str0");
        // Shows --- when world 1's count is unknown (-1) or when importStage marks world 1 as
        // failed.
        if (importStage == 1 || characterNumbers[0] == -1) {
            GlTextRenderer.drawTextRightAligned("---", partPos[2], partPos[1]);
        } else {
            GlTextRenderer.drawTextRightAligned(characterNumbers[0] +
                    ISFramework.getString("system_player"), partPos[2], partPos[1]);
        }
        partPos = NativeUImanager.getPartsPosition(uiDataFiles[0], "character_str1");
        // Shows --- when world 2's count is unknown or when importStage is 2.
        if (importStage == 2 || characterNumbers[1] == -1) {
            GlTextRenderer.drawTextRightAligned("---", partPos[2], partPos[1]);
        } else {
            GlTextRenderer.drawTextRightAligned(characterNumbers[1] +
                    ISFramework.getString("system_player"), partPos[2], partPos[1]);
        }
        partPos = NativeUImanager.getPartsPosition(uiDataFiles[0], "character_str2");
        if (GameConfig.thirdWorldOpen == 1) {
            if (characterNumbers[2] != -1) {
                GlTextRenderer.drawTextRightAligned(characterNumbers[2] +
                        ISFramework.getString("system_player"), partPos[2], partPos[1]);
            } else {
                GlTextRenderer.drawTextRightAligned("---", partPos[2], partPos[1]);
            }
        }
    }

    /**
     * Draws the scrollable world list with world name, open text, load gauge and
     * character count per row.
     */
    private void drawWorldList() {
        // List layout. Each visible row is drawn from the world_select_parts template moved down
        // to that row, then the fixed texts are drawn outside the list.
        NativeUImanager.drawSsaOne(uiDataFiles[0]);
        GlTextRenderer.setTextColor(-1);
        int[] viewBounds = worldList.getViewBounds();
        int itemHeight = worldList.getItemSize();
        // Row count is every world slot, or only the mapped rows in unified mode. This matches the
        // count given to the scroll panel in update and in touch handling.
        int itemCount = worldSlots.size();
        if (worldIndexes != null) {
            itemCount = worldIndexes.size();
        }
        int scrollPos = worldList.getScrollOffset();
        int startItem = worldList.getScrollIndex();
        // At most four rows are drawn, starting at the first visible index.
        int endItem = Math.min(startItem + 4, itemCount);
        float scale = GlTextRenderer.getScreenInfo().getScale();

        // The template is placed at the origin so the text sizes read from its parts do not depend
        // on any row offset.
        NativeUImanager.setPosition("ui/world_select_parts.dat", 0, 0);
        int[] partPos = NativeUImanager.getPartsPosition("ui/world_select_parts.dat", "button_center");
        int size1 = partPos[3] - partPos[1];
        partPos = NativeUImanager.getPartsPosition("ui/world_select_parts.dat", "open_str");
        int size2 = partPos[3] - partPos[1];
        // Clips drawing to the scroll view bounds, so rows that are partly scrolled out are cut at
        // the edge of the list. refreshLayout below ends this clip before the fixed texts are
        // drawn.
        GlTextRenderer.setupViewportRect(viewBounds);
        int rowNum = startItem;
        for (int i = startItem; i < endItem; i++) {
            int idx = i;
            if (worldIndexes != null) {
                idx = ((Integer) worldIndexes.get(i)).intValue();
            }
            GlTextRenderer.setTextColor(-1);
            // Row offset is the row's pixel position minus the scroll offset, divided by the
            // screen scale. For example, row 1 with item height 120, scroll 60 and scale 2 is
            // placed at (120 - 60) / 2 = 30.
            NativeUImanager.setPosition("ui/world_select_parts.dat", 0, (int) ((rowNum * itemHeight - scrollPos) / scale));
            NativeUImanager.drawSsaOne("ui/world_select_parts.dat");
            int[] rowPos = NativeUImanager.getPartsPosition("ui/world_select_parts.dat", "button_center");
            GlTextRenderer.setFontSize(size1);
            GlTextRenderer.drawTextCentered(String.format
                            (ISFramework.getString("import_world_format"),
                                    worldNames.get(idx)),
                    rowPos[0], rowPos[1]);
            rowPos = NativeUImanager.getPartsPosition("ui/world_select_parts.dat", "open_str");
            GlTextRenderer.setFontSize(size2);
            GlTextRenderer.drawText((String) openStatusTexts.get(idx),
                    rowPos[0], rowPos[1]);
            rowPos = NativeUImanager.getPartsPosition("ui/world_select_parts.dat", "character_str");
            GlTextRenderer.drawText(ISFramework.getString("import_create_chara"), rowPos[0], rowPos[1]);
            GlTextRenderer.setTextColor(-3966);
            // importStage == idx + 1 matches a failed world 1 (stage 1) or world 2 (stage 2). An
            // unknown count also shows ---.
            if (importStage == idx + 1 || characterNumbers[idx] == -1) {
                GlTextRenderer.drawTextRightAligned("---", rowPos[2], rowPos[1]);
            } else {
                GlTextRenderer.drawTextRightAligned(characterNumbers[idx] +
                        ISFramework.getString("system_player"), rowPos[2], rowPos[1]);
            }
            GlTextRenderer.setTextColor(-1);
            rowPos = NativeUImanager.getPartsPosition("ui/world_select_parts.dat", "ber");
            // Gauges are indexed by world index, not by row, so a mapped row shows the load of its
            // own world.
            gauges[idx].setPosition(rowPos[0], rowPos[1]);
            gauges[idx].draw();
            rowNum++;
        }
        GlTextRenderer.refreshLayout();
        GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("back"), uiDataFiles[0], "left_center0");
        GlTextRenderer.drawTextAtPart(ISFramework.getString("import_info1"), uiDataFiles[0], "text_str0");
        GlTextRenderer.drawTextAtPart(" " + ISFramework.getString("import_info2"), uiDataFiles[0], "dialogtext_str0");
        GlTextRenderer.drawTextAtPart(ISFramework.getString("import_info3"), uiDataFiles[0], "dialogtext_str1");
    }

    /**
     * Closes any pending connection and moves on to the scene for the selected world.
     */
    private void leaveToTitle() {
        // Goes on to the ServerSelectScene for the chosen worldNumber; it does not go to the
        // title. Callers set worldNumber before the confirmation that leads here.
        NativeConnection.closeConnectServer();
        if (worldNumber == 4) {
            SceneManager.getInstance().changeScene(new ServerSelectScene(worldNumber));
        } else {
            SceneManager.getInstance().changeScene(new ServerSelectScene(worldNumber));
        }
    }

    /**
     * Processes touch input for the scrollable world list.
     */
    private void handleWorldListTouch() {
        // updateTouchParts fills touchNames with part-name and touch-state pairs, and its return
        // value counts both entries of each pair, which is why the loop steps by 2.
        int touchCount = NativeUImanager.updateTouchParts(uiDataFiles[0]);
        for (int i = 0; i < touchCount; i += 2) {
            String partName = NativeUImanager.touchNames[i];
            String touchState = NativeUImanager.touchNames[i + 1];
            if (touchState.equals("DOWN")) {
                // In the no-server state without the queue, any touch-down closes the connection
                // and returns to the initial scene. With the queue, the touch goes to the crowded
                // dialog.
                if (sceneState == 7) {
                    if (GameConfig.crowdedQueueEnabled != 1) {
                        NativeConnection.closeConnectServer();
                        SceneManager.getInstance().changeScene(SceneManager.getInstance().createInitialScene());
                        return;
                    }
                    PopupDialog popupDialog = crowdedDialog;
                    if (popupDialog != null) {
                        popupDialog.handleTouch();
                    }
                } else if (importState == 6) {
                    if (partName.equals("left_hit0")) {
                        ISFramework.moveToPart(i);
                        NativeConnection.closeConnectServer();
                        SceneManager.getInstance().changeScene(
                                SceneManager.getInstance().createInitialScene());
                        return;
                    }
                }
            }
        }

        // After the part touches, the scroll panel handles the touch for all rows. A changed
        // selection is then mapped to a world index.
        int itemCount = worldIndexes != null ? worldIndexes.size() : worldSlots.size();
        worldList.handleTouchFull(itemCount);
        if (worldList.isChanged()) {
            int selectedWorld = worldList.getSelectedIndex();
            int worldIdx = selectedWorld;
            if (worldIndexes != null) {
                worldIdx = ((Integer) worldIndexes.get(selectedWorld)).intValue();
            }
            // worldNumber is 1-based, so world index 0 becomes worldNumber 1. It is set before
            // confirmation so that leaveToTitle picks it up on yes.
            worldNumber = worldIdx + 1;
            // First choice ever: worlds 0 to 2 get a yes/no "play on this world" dialog. Index 3,
            // the test world, gets its own multi-line popup with per-line item values.
            if (noWorldSaved) {
                if (worldIdx <= 2) {
                    String[] dialogLines = new String[2];
                    dialogLines[0] = "";
                    dialogLines[1] = String.format(
                            ISFramework.getString("import_world_select_format"),
                            worldNames.get(worldIdx));
                    messageBox.setupInputDialog(dialogLines,
                            ISFramework.getString("yes"),
                            ISFramework.getString("no"));
                    return;
                } else if (worldIdx == 3) {
                    if (testWorldDialog == null) {
                        testWorldDialog = new PopupDialog();
                        testWorldDialog.loadResources();
                    }
                    int[] iItemValues = new int[5];
                    iItemValues[0] = -1;
                    iItemValues[1] = -1;
                    iItemValues[2] = -3966;
                    iItemValues[3] = -3966;
                    iItemValues[4] = -3966;
                    testWorldDialog.showInputsWithLabels(ISFramework.splitStrings(
                                    String.format(ISFramework.getString("import_world_select_format_test"),
                                            worldNames.get(worldIdx))),
                            ISFramework.getString("change"),
                            ISFramework.getString("not_change"));
                    testWorldDialog.setItemValues(iItemValues);
                    return;
                }
                return;
            }
            // A world was saved before, so the dialog asks whether to change world. The test world
            // again uses its own popup with a multi-line string array.
            if (worldIdx <= 2) {
                messageBox.setupInputDialog(new String[] { "",
                        ISFramework.getString("is_change_world"), },
                        ISFramework.getString("change"),
                        ISFramework.getString("not_change"));
            } else if (worldIdx == 3) {
                if (testWorldDialog == null) {
                    testWorldDialog = new PopupDialog();
                    testWorldDialog.loadResources();
                }
                int[] iItemValues = new int[5];
                iItemValues[0] = -1;
                iItemValues[1] = -1;
                iItemValues[2] = -3966;
                iItemValues[3] = -3966;
                iItemValues[4] = -3966;
                testWorldDialog.showInputsWithLabels(ISFramework.getStringArray("is_change_world_test"),
                        ISFramework.getString("change"),
                        ISFramework.getString("not_change"));
                testWorldDialog.setItemValues(iItemValues);
            }
        }
    }

    /**
     * Processes touch input for the fixed three-world layout.
     */
    private void handleImportTouch() {
        // Fixed-layout touch handling. It reads the same name and state pairs as the list handler,
        // and buttons button_hit0, button_hit1 and so on map to worldNumber 1, 2 and so on.
        int touchCount = NativeUImanager.updateTouchParts(uiDataFiles[0]);
        for (int i = 0; i < touchCount; i += 2) {
            String partName = NativeUImanager.touchNames[i];
            String touchState = NativeUImanager.touchNames[i + 1];
            if (touchState.equals("DOWN")) {
                // In the no-server state, each touch-down is consumed here. It goes to the crowded
                // dialog when the queue is on, and otherwise returns to the initial scene.
                if (sceneState == 7) {
                    if (GameConfig.crowdedQueueEnabled == 1) {
                        PopupDialog popupDialog = crowdedDialog;
                        if (popupDialog != null) {
                            popupDialog.handleTouch();
                        }
                        continue;
                    } else {
                        NativeConnection.closeConnectServer();
                        SceneManager.getInstance().changeScene(SceneManager.getInstance().createInitialScene());
                        continue;
                    }
                }
                if (importState == 6) {
                    if (partName.equals("left_hit0")) {
                        ISFramework.moveToPart(i);
                        NativeConnection.closeConnectServer();
                        SceneManager.getInstance().changeScene(
                                SceneManager.getInstance().createInitialScene());
                        return;
                    }
                    for (int j = 0; j < FileSizeTable.loginRetryLimit; j++) {
                        if (partName.equals("button_hit" + j)) {
                            // The third world's button does nothing while that world is closed.
                            if (j == 2 && GameConfig.thirdWorldOpen == 0) {
                                return;
                            } else {
                                ISFramework.moveToPart(i);
                                worldNumber = j + 1;
                                // The dialog text depends on whether a world was saved before: a
                                // yes/no question naming the world for a first choice, and a
                                // change/don't-change question otherwise.
                                if (noWorldSaved) {
                                    new String();
                                    String msg;
                                    if (worldNumber == 1) {
                                        msg = "ワールド「パルル」で遊びますか？";
                                    } else if (worldNumber == 2) {
                                        msg = "ワールド「ミスルナ」で遊びますか？";
                                    } else {
                                        msg = "ワールド「ダルカン」で遊びますか？";
                                    }
                                    messageBox.setupInputDialog(new String[] { "",
                                            msg, }, "はい", "いいえ");
                                } else {
                                    messageBox.setupInputDialog(new String[] { "",
                                            "遊ぶワールドを変更しますか？", }, "変更する", "変更しない");
                                }
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Releases the loading bar, the SSA layouts, any sprites, the message box and any test world
     * popup.
     */
    @Override
    public void dispose() {
        loadingView.release();
        deleteSsaFiles();
        if (subScenes != null) {
            for (HitSprite la : subScenes) {
                la.release();
            }
            subScenes = null;
        }
        messageBox.onStop();
        if (testWorldDialog != null) {
            testWorldDialog.dismiss();
            testWorldDialog = null;
        }
    }

    /**
     * Draws the title backdrop, then one of three screens: the crowded queue or maintenance screen
     * in state 7, the world UI once the counts are done, or only the loading bar before that. The
     * loading bar and the dialogs are drawn last so they sit on top.
     */
    @Override
    public void draw() {
        GlTextRenderer.clearScreen();
        GlTextRenderer.setupOrtho2D();
        TitleBackdrop.getInstance().draw();
        GlTextRenderer.setupOrtho2D();
        if (sceneState == 7) {
            // The queue screen dims everything with the full-screen panel before drawing the
            // dialog. It draws nothing until updateConnect has built the dialog.
            if (GameConfig.crowdedQueueEnabled == 1) {
                if (crowdedDialog != null) {
                    GlTextRenderer.resetViewport();
                    overlayPanel.draw();
                    GlTextRenderer.updateViewport();
                    crowdedDialog.drawWithInput();
                }
            } else {
                NativeUImanager.drawSsaOne(uiDataFiles[1]);
                int[] partPos = NativeUImanager.getPartsPosition(uiDataFiles[1], "text_str0");
                GlTextRenderer.setFontSize(partPos[3] - partPos[1]);
                GlTextRenderer.setTextColor(-1);
                GlTextRenderer.drawText(ISFramework.getString("channel_scene_server_mente"), partPos[0], partPos[1]);
            }
        } else if (importState == 6) {
            if (worldList != null) {
                drawWorldList();
            } else {
                drawImportInfo();
            }
        }
        loadingView.draw();
        messageBox.draw();
        if (testWorldDialog != null) {
            testWorldDialog.drawWithInput();
        }
    }

    /**
     * Loads both layouts with the first parts file and adds each further parts file to both. It
     * then prepares the list or fixed layout and builds one gauge per world.
     */
    @Override
    public void load() {
        String basePath = ReportConfig.reportDir;
        NativeUImanager.loadSsaFile(basePath, uiDataFiles[0], partsDataFiles[0], 2.0f);
        NativeUImanager.loadSsaFile(basePath, uiDataFiles[1], partsDataFiles[0], 2.0f);
        for (int i = 1; i < partsDataFiles.length; i++) {
            NativeUImanager.AddBmpFile(basePath, uiDataFiles[0], partsDataFiles[i]);
            NativeUImanager.AddBmpFile(basePath, uiDataFiles[1], partsDataFiles[i]);
        }
        // List mode shows frame 2 of the main layout, loads the row template and binds the scroll
        // panel to its parts. The fixed layout shows frame 1.
        if (GameConfig.testWorldEnabled == 1 || GameConfig.unifiedWorldEnabled == 1) {
            NativeUImanager.gotoFrame(uiDataFiles[0], 2);
            NativeUImanager.loadSsaFile(
                    ReportConfig.reportDir, "ui/world_select_parts.dat", partsDataFiles[0], 2.0f);
            for (int i = 1; i < partsDataFiles.length; i++) {
                NativeUImanager.AddBmpFile(
                        ReportConfig.reportDir, "ui/world_select_parts.dat", partsDataFiles[i]);
            }
            NativeUImanager.gotoFrame("ui/world_select_parts.dat", 1);
            worldList.setParts(uiDataFiles[0],
                    "scroll_hit", "scroll_viewport", "scroll_singlesize",
                    "scroll_bar", "scroll_holder", "scroll_bar_hit");
            worldList.setup(3, ScrollPanel.TouchMode.TOUCH_UP);
            worldList.setForwardInput(true);
        } else {
            NativeUImanager.gotoFrame(uiDataFiles[0], 1);
        }
        sceneState = 0;
        importState = 0;
        // Gauges start with zero width and take their height from the ber part. gaugeWidths keeps
        // the full part width, which update scales by the load. In list mode all gauges come from
        // the one template part.
        gauges = new ColorPolygon[FileSizeTable.loginRetryLimit];
        gaugeWidths = new int[FileSizeTable.loginRetryLimit];

        for (int i = 0; i < FileSizeTable.loginRetryLimit; i++) {
            int[] partPos;
            if (GameConfig.testWorldEnabled == 1 || GameConfig.unifiedWorldEnabled == 1) {
                partPos = NativeUImanager.getPartsPosition("ui/world_select_parts.dat", "ber");
            } else {
                partPos = NativeUImanager.getPartsPosition(uiDataFiles[0], "ber" + i);
            }
            gauges[i] = new ColorPolygon(partPos[0], partPos[1], 0, partPos[3] - partPos[1]);
            gaugeWidths[i] = partPos[2] - partPos[0];
            // Only the top corners get the base color here. update sets the bottom corners to the
            // blended load color, so each bar shades from top to bottom.
            gauges[i].setTopLeftColor(255, gaugeBaseColor[0], gaugeBaseColor[1], gaugeBaseColor[2]);
            gauges[i].setTopRightColor(255, gaugeBaseColor[0], gaugeBaseColor[1], gaugeBaseColor[2]);
        }

        stateTimer = 0;
        slotCursor = 0;
        slotTimer = 0;
        importStage = 0;
        messageBox.reset();
        messageBox.loadResources();
        // Starting at -1 makes the first arming of the crowded wait bring the retry count to 0.
        crowdedRetryCount = -1;
        crowdedWaitTimer = 0;
        crowdedDialog = null;
        overlayPanel = null;
        testWorldDialog = null;
    }

    /**
     * Touches go to the first active receiver in order: the message box, then the test world
     * popup, then the layout once the counts are done.
     */
    @Override
    public void onTouch2(MotionEvent event) {
        TouchInput.process(event);
        if (messageBox.isShown()) {
            messageBox.processTouch();
        } else if (testWorldDialog != null && testWorldDialog.isShowing()) {
            testWorldDialog.handleTouch();
        } else if (importState == 6) {
            if (worldList != null) {
                handleWorldListTouch();
            } else {
                handleImportTouch();
            }
        }
    }

    /**
     * Per frame, in this order: advances the dialogs, runs the server list phase until sceneState
     * 4, then runs the character-count phase, updates the load gauges and checks for an empty
     * server set. A finished message box with result 0 leaves the scene.
     */
    @Override
    public void update() {
        loadingView.animate();
        messageBox.update();
        if (messageBox.isFinished()) {
            if (messageBox.getResult() == 0) {
                leaveToTitle();
            }
            messageBox.reset();
        }
        if (sceneState != 4) {
            updateConnect();
        } else {
            // The character counts are fetched only once FileSizeTable.asyncStatus is 2. Until
            // then, with deferred server lists, the label shows a waiting animation.
            if (FileSizeTable.asyncStatus == 2) {
                updateImport();
            } else if (GameConfig.deferredServerList == 1) {
                // The dot count cycles 0 to 3, one step per second, and the label is rebuilt only
                // when the count changes. For example, going from 2999 to 3015 ms changes 2 dots
                // to 3.
                int oldDotCount = dotAnimTimer / 1000 % 4;
                dotAnimTimer = (int) (dotAnimTimer + FrameTimer.getFrameDelta());
                int newDotCount = dotAnimTimer / 1000 % 4;
                if (oldDotCount != newDotCount) {
                    String dots = "";
                    for (int j = 0; j < newDotCount; j++) {
                        dots = dots + ".";
                    }
                    loadingView.setLabel(dots + ISFramework.getString("world_select_read_data") + dots, 1);
                }
            }
            // For each world, the user counts of its servers are summed and compared with the
            // capacity, which is the entry count times defaultTimeout. Width and color follow the
            // square root of the capped load, so small loads still show clearly.
            for (int i = 0; i < FileSizeTable.loginRetryLimit; i++) {
                int total = 0;
                Vector entries = ((WorldSlot) worldSlots.get(i)).entries;
                int k = 0;
                int vSize = entries.size();
                while (k < vSize) {
                    ServerEntry se = (ServerEntry) entries.get(k);
                    total += se.userCount;
                    k++;
                }
                itemSpacing = ((WorldSlot) worldSlots.get(i)).entries.size() *
                        FileSizeTable.defaultTimeout;
                scaleRoot = (int) Math.sqrt(itemSpacing);
                // A world with no servers has capacity 0. Forcing the root to 1 avoids dividing by
                // zero below.
                if (scaleRoot == 0) {
                    scaleRoot = 1;
                }
                if (total > 0) {
                    // Worked example, capacity 3000 with root 54 and 750 users: the square root
                    // gives 27, so the width is half of gaugeWidths. The color is r = (255*27 +
                    // 200*27) / 54 = 227 and g = b = 30*27 / 54 = 15.
                    int scaled = (int) Math.sqrt(Math.min(total, itemSpacing));
                    gauges[i].setSize(gaugeWidths[i] * scaled / scaleRoot, gauges[i].getHeight());
                    int r = (gaugeAlertColor[0] * scaled +
                            gaugeBaseColor[0] * (scaleRoot - scaled)) / scaleRoot;
                    int g = (gaugeAlertColor[1] * scaled +
                            gaugeBaseColor[1] * (scaleRoot - scaled)) / scaleRoot;
                    int b = (gaugeAlertColor[2] * scaled +
                            gaugeBaseColor[2] * (scaleRoot - scaled)) / scaleRoot;
                    gauges[i].setBottomLeftColor(255, r, g, b);
                    gauges[i].setBottomRightColor(255, r, g, b);
                } else {
                    gauges[i].setSize(0, gauges[i].getHeight());
                }
            }
            // If no world has any server entry, the scene moves to the no-server state 7. This is
            // checked every frame while sceneState is 4.
            int i = 0;
            for (int j = 1; j <= FileSizeTable.loginRetryLimit; j++) {
                i += ((WorldSlot) worldSlots.get(j - 1)).entries.size();
            }
            if (i == 0) {
                sceneState = 7;
            }
        }
        TitleBackdrop.getInstance().update();
        // Keeps the scroll panel's row count in step with the mapped rows or the world slots.
        if (worldList != null) {
            int itemCount = worldIndexes != null ? worldIndexes.size() : worldSlots.size();
            worldList.updateItemCount(itemCount);
        }
        if (testWorldDialog != null) {
            testWorldDialog.update();
            // Selection 0 on the test world popup is the change choice and leaves to that world.
            // Any confirmation dismisses the popup.
            if (testWorldDialog.isConfirmed()) {
                if (testWorldDialog.getSelection() == 0) {
                    leaveToTitle();
                }
                testWorldDialog.dismiss();
                testWorldDialog = null;
            }
        }
    }

    /**
     * Deletes every layout loaded in load, including the row template when list mode loaded it.
     */
    public void deleteSsaFiles() {
        for (String str : uiDataFiles) {
            NativeUImanager.deleteSsaFile(str);
        }
        if (GameConfig.testWorldEnabled == 1 || GameConfig.unifiedWorldEnabled == 1) {
            NativeUImanager.deleteSsaFile("ui/world_select_parts.dat");
        }
    }

    /**
     * Container holding the list of {@link ServerEntry} entries for one world.
     */
    private class WorldSlot {
        /**
         * Starts empty, so size() is 0 for a world whose server list never arrived. updateConnect
         * replaces the whole Vector with the received list.
         */
        Vector entries = new Vector();

        public WorldSlot() {
        }
    }
}
