/*
 * Drives the server selection screen. It fetches a server list from the login server, shows it as
 * a scrollable list with load gauges, and turns a tap on a row into a connection to that server. A
 * full server can be redirected to a free one. After connecting it authenticates, compares a
 * resource info file before and after a version check, and then moves on to a character select,
 * title or initial scene. A single integer, connectState, ties the steps together: update()
 * advances it every frame, onTouch2() and handleUiEvents() react to it, and draw() picks the
 * labels it shows. load() must run before update() and draw(), because it loads the UI files and
 * sets the layout sizes that list building relies on. Fields that touch, update and draw all use
 * are read under the serverList monitor or under one of three lock objects.
 */
package app.scene;

import android.content.SharedPreferences;
import android.view.MotionEvent;

import app.config.ReportConfig;
import app.config.GameConfig;
import app.config.FrameTimer;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.Native.NativeUnzip;
import com.galnenia.iruna_alpha.SceneManager;

import app.skill.ServerEntry;

import app.ui.ScreenFade;
import app.ui.HitSprite;
import app.ui.TitleBackdrop;
import app.ui.ColorPolygon;
import app.ui.GlTextRenderer;

import app.ui2.PopupDialog;
import app.ui2.DialogWidget;

import app.input.KeyInput;
import app.input.TouchInput;

import geometry.TouchPoint;

import app.config2.FileSizeTable;
import app.config2.FileSizeTable.ConnectionState;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The screen's sizes are UI coordinates read from three layout files. The list layout is scaled by
 * scaleFactor, which treats a 320-pixel target height as 1.0.
 */
public class ServerSelectScene extends BaseScene {

    /** UI定義ファイル */
    private static final String[] uiFiles = {
            "/ui/server_select.dat",
            "/ui/version_check.dat",
            "/ui/server_button.dat"
    };
    /** UI画像 */
    private static final String[] partsFiles = {
            "/ui/parts01.dat",
            "/ui/parts_icon01.dat",
            "/ui/parts02.dat"
    };
    /** ボタン */
    static private final String[] buttonHitNames = { "button_hit0", "button_hit1", "button_hit2" };
    /** 説明文 */
    static private final String[] textNames = { "text_str0", "button_str0", "button_str1", "button_str2", "button_str3", "dialogtext_str0", "dialogtext_str1", "dialogtext_str2", "left_str0" };
    /** ボタン */
    static private final String[] buttonTextNames = { "text_str0", "text_str1", "button_str0", "button_str1" };
    /** 人の数 */
    private static int maxPlayers = 950;
    /**
     * Integer square root of the capacity, used as the denominator of the load gauge. With the
     * default 950 it is 30. load() recomputes it whenever it recomputes maxPlayers.
     */
    static private int maxPlayersRoot = (int)Math.sqrt(950);
    /** 通常時 */
    private static final int[] colorNormal = { 100, 160, 60 };
    /** 満員時 */
    private static final int[] colorFull = { 255, 0, 0 };
    /** リソース確認の進行状態 */
    private int httpState = 0;
    /** スクロール最大量 */
    private int scrollMax;
    /** リスト左端の位置 */
    private int textSize = 14;
    /** 縦の余白 */
    private int rowGap = 30;
    /** リスト縦サイズ */
    private int itemHeight;
    /** リスト間隔 */
    private int itemSpacing;
    /** リスト開始位置 */
    private int listOffset;
    /** リストスクロール位置 */
    private int scrollPos;
    /** リストスクロール量 */
    private int scrollVelocity;
    /**
     * Guards serverButtons. refreshServerList() replaces the array, dispose() nulls it, and the
     * touch and draw paths read it. Where both are taken, the code takes the serverList monitor
     * first and this lock second.
     */
    private final Object buttonsLock = new Object();
    /** 選んでいるサーバ */
    private int selectedIndex;
    /** 行の高さ */
    private int barHeight;
    /**
     * Forwarded to CharacterSelectScene only on the direct-login path, when a target server id was
     * given.
     */
    private int extraParam = 0;
    /** 倍率 */
    private float scaleFactor;
    /** 状態文字列 */
    private String statusText  = new String();
    /**
     * Declared with a false value.
     */
    private Boolean cachedFlag = Boolean.valueOf(false);
    /**
     * While true, draw() shows only the backdrop, onTouch2() ignores touches, and update() calls
     * updateAfterList() every frame so a server is picked automatically once the list arrives. The
     * failure and error branches clear it.
     */
    private boolean pendingDialog = false;
    /**
     * -1 means no queued request. Any other value means a server should be picked automatically
     * without a tap. With direct login off it is also the list index to use.
     */
    private int pendingServerIndex = -1;
    /**
     * Server id for direct login. When it is not -1, load() shows the loading indicator and the id
     * is passed to the next scene.
     */
    private int targetServerId = -1;
    /**
     * Compared with ServerEntry.serverId in selectAvailableServer() to find the requested server.
     */
    private int targetServerNo = -1;
    /**
     * Copy of info.dat read from app.zip before the resource version request. checkResourceState()
     * compares it with a fresh read afterwards.
     */
    byte[] zipData = null;
    /**
     * Guards messageDialog, which is created lazily in updateWaitDialog() and read by onTouch2()
     * and draw().
     */
    private final Object dialogLock = new Object();
    /**
     * Guards overlayBar, the full-screen polygon drawn behind the wait dialog.
     */
    private final Object overlayLock = new Object();
    /**
     * Every reader that iterates or indexes this list holds its monitor. refreshServerList() also
     * clears and refills it under the same monitor, so no reader sees it half filled.
     */
    private final List serverList = Collections.synchronizedList(new ArrayList()); // サーバリスト一覧
    /**
     * Message box for "server full" and "no free server". When it is dismissed, onTouch2()
     * connects to selectedServer if that index is valid.
     */
    private final DialogWidget menu = new DialogWidget();
    private int worldNumber = 0; // ワールド番号
    /**
     * One load gauge per server. The width starts at zero and updateServerBars() sets it from the
     * user count each frame.
     */
    private ColorPolygon[] serverBars;
    private ColorPolygon overlayBar;
    /**
     * Full gauge width for each server, which is the width of the "ber0" part. This is the width
     * at 100 percent load.
     */
    private int[] barWidths;
    /**
     * Same order as textNames. Only x and y of each part are kept. Entry 8 (left_str0) has its x
     * replaced so the "back" label is centred.
     */
    private final int[][] textPositions = new int[textNames.length][2];
    /**
     * Same order as buttonTextNames. Positions come from the status layout, uiFiles[1].
     */
    private final int[][] statusPositions = new int[buttonTextNames.length][2];
    /** タッチ押下座標 */
    private final int[] dragStart = new int[2];
    /**
     * Tap areas, one per listed server. drawServerList() moves them to the screen position of
     * their row every frame.
     */
    private HitSprite[] serverButtons;
    /**
     * Countdown for the wait dialog, in FrameTimer delta units. buildCrowdedMessage() divides it
     * by 1000 to show whole seconds.
     */
    private int connectTimer;
    /**
     * Number of times the wait countdown has been refilled. load() sets it to -1 so the first
     * refill makes it 0. Reaching GameConfig.maxWaitRetries leaves the scene.
     */
    private int retryCount;
    private PopupDialog messageDialog;
    /**
     * Step of the connection flow. 0 means request the list. 1 waits for the list and 2 means the
     * list is ready. 3 is authenticating and 8 is authenticated. 4 is an authentication timeout. 5
     * means the login server failed. 6 means the game server could not be used. 7 means the server
     * is stopped. 9 is a list timeout or no free server.
     */
    private int connectState;
    /**
     * Index into serverList of the server to connect to, or -1 when none is chosen.
     * connectSelectedServer() and the resource-check step in update() both read it.
     */
    private int selectedServer;
    /**
     * Time since the last list or authentication request. Over 10000 counts as a timeout. draw()
     * also uses it to animate the trailing dots.
     */
    private int waitTimer;
    /**
     * Set to 1 when a game server connection opens, then counted up by update() until it passes
     * 4000 and drops to 0. While it is above 0, onTouch2() ignores all touches.
     */
    private int pauseTimer;
    /**
     * Set once the fade to black has started after authentication. update() runs the resource
     * check only while it is set.
     */
    private boolean needReload;
    /**
     * Tap window. A touch-down inside the list viewport sets it to 500, and update() lowers it by
     * the frame delta. A release counts as a server tap only while it is still above zero. A drag
     * of more than a few pixels zeroes it.
     */
    private float bounceOffset;

    /**
     * Every other constructor chains here; the fields keep their declared defaults until load()
     * resets them.
     */
    public ServerSelectScene() {
    }

    /**
     * タッチボタン判定
     */
    private void checkServerTouch() {
        // Scans the touch slots for taps on the list. A touch-down opens the tap window, and a
        // later release inside the viewport selects the row whose tap area contains the point.
        TouchPoint touchPoint;
        int[] rect;
        // Checks up to 15 touch slots from TouchInput each call.
        for (int i = 0; i < 15; i++) {
            if (TouchInput.getAction(i) == TouchInput.TouchAction.DOWN) {
                touchPoint = TouchInput.getPoint(i);
                rect = NativeUImanager.getPartsPosition(ServerSelectScene.uiFiles[0], "viewport"); // 範囲内
                if (rect[0] < touchPoint.x && touchPoint.x < rect[2]) {
                    if (rect[1] < touchPoint.y && touchPoint.y < rect[3]) {
                        // Returning here stops the scan, so an up event in a later slot of the
                        // same pass is not treated as a tap.
                        bounceOffset = 500f;
                        return;
                    }
                }
            } else if (TouchInput.getAction(i) == TouchInput.TouchAction.UP) {
                // A release only selects a server while the tap window from the touch-down is
                // still open. A drag or a slow press has closed it by then.
                if (bounceOffset > 0) {
                    touchPoint = TouchInput.getPoint(i);
                    rect = NativeUImanager.getPartsPosition(ServerSelectScene.uiFiles[0], "viewport"); // 領域内あたり判定
                    if (rect[0] < touchPoint.x && touchPoint.x < rect[2]) {
                        if (rect[1] < touchPoint.y && touchPoint.y < rect[3]) {
                            // Lock order is serverList, then buttonsLock, the same order
                            // drawServerList() uses.
                            synchronized(this.serverList) {
                                for (int i2 = 0; i2 < this.serverList.size(); i2++) {
                                    synchronized(this.buttonsLock) {
                                        if (this.serverButtons == null || !this.serverButtons[i2].containsPoint(touchPoint)) {
                                            continue;
                                        }
                                    }
                                    ISFramework.moveTo((int)touchPoint.x, (int)touchPoint.y);
                                    this.selectedServer = i2;
                                    selectedIndex = i2;
                                    // In trial mode the choice is not written to preferences.
                                    if (!FileSizeTable.isTrialMode()) {
                                        SharedPreferences sp = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0);
                                        SharedPreferences.Editor editor = sp.edit();
                                        editor.putInt("SELECT_SERVER", ((ServerEntry) this.serverList.get(i2)).serverId); // id
                                        editor.putString("SELECT_SERVER_NAME", ((ServerEntry) this.serverList.get(i2)).name); // name
                                        editor.commit();
                                    }
                                    // With the capacity check turned off, the tapped server is
                                    // connected at once. The loop then continues with the
                                    // remaining rows.
                                    if (GameConfig.skipCapacityCheck) {

                                        connectSelectedServer();
                                        continue;
                                    }
                                    FileSizeTable.getInstance().shouldSkipCheck();
                                    // Only servers whose status is 0 are checked and connected.
                                    if (((ServerEntry) this.serverList.get(i2)).status == 0 && this.selectedServer == i2) {
                                        // A server is full when userCount is at least maxPlayers.
                                        // For example, 950 users with the default capacity of 950
                                        // counts as full.
                                        if (((ServerEntry) this.serverList.get(i2)).userCount >= ServerSelectScene.maxPlayers) {
                                            // Redirects to a free server when allowFullRedirect is
                                            // 1, or when shouldSkipCheck() is false and the tapped
                                            // row was the first one. Otherwise the "server full"
                                            // message is shown and nothing is selected.
                                            if (GameConfig.allowFullRedirect == 1 || (!FileSizeTable.getInstance().shouldSkipCheck() && this.selectedServer == 0)) {
                                                // 満員のサーバの代わりに空いているサーバを探す
                                                int fullServer = this.selectedServer;
                                                // Linear search for the first server below capacity.
                                                // With counts [960, 950, 400] and capacity 950, it
                                                // stops at index 2.
                                                this.selectedServer = 0;
                                                while (this.selectedServer < this.serverList.size()) {
                                                    if (((ServerEntry) this.serverList.get(this.selectedServer)).userCount < ServerSelectScene.maxPlayers) {
                                                        break;
                                                    }
                                                    this.selectedServer++;
                                                }
                                                // A free server was found. The menu names both
                                                // servers, and dismissing it makes onTouch2()
                                                // connect to the one found.
                                                if (this.selectedServer < this.serverList.size()) {
                                                    this.menu.setFlags(0);
                                                    this.menu.setupActiveMessage(new String[] { ((ServerEntry) this.serverList.get(fullServer)).name + ISFramework.getString("channel_scene_server_full"), ((ServerEntry) this.serverList.get(this.selectedServer)).name + ISFramework.getString("channel_scene_server_connect2") }, ISFramework.getString("close"));
                                                } else {
                                                    // -1 makes the menu's dismissal connect nothing.
                                                    this.selectedServer = -1;
                                                    this.menu.setFlags(0);
                                                    this.menu.setupActiveMessage(new String[] { ISFramework.getString("channel_scene_server_max"), ISFramework.getString("channel_scene_server_re_connnect") }, ISFramework.getString("close"));
                                                }
                                            } else {
                                                this.selectedServer = -1;
                                                this.menu.setFlags(0);
                                                this.menu.setupActiveMessage(new String[] { ISFramework.getString("channel_scene_server_max"), ISFramework.getString("channel_scene_server_re_connnect") }, ISFramework.getString("close"));
                                            }
                                        } else {
                                            connectSelectedServer();
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // A release outside the tap window only moves the drag anchor to the current
                    // touch y.
                    dragStart[1] = NativeUImanager.touchPositions[1];
                }
            }
        }
    }

    /**
     * サーバー満員ゲージ更新
     */
    private void updateServerBars() {
        // The gauges do not exist until createServerButtons() has run.
        if (this.serverBars == null) {
            return;
        }
        synchronized(this.serverList) {
            if (this.serverList.size() > 0) {
                for (int i = 0; i < this.serverList.size(); i++) {
                    if (((ServerEntry) this.serverList.get(i)).userCount > 0) {
                        // The count is capped at capacity and square-rooted, so the gauge fills
                        // faster at low counts. With capacity 950 (root 30), 225 users gives t =
                        // 15, which is half width.
                        int t = Math.min(((ServerEntry) this.serverList.get(i)).userCount, ServerSelectScene.maxPlayers);
                        t = (int) Math.sqrt(t);
                        this.serverBars[i].setSize((this.barWidths[i] * t) / ServerSelectScene.maxPlayersRoot, this.serverBars[i].getHeight());
                        // Each channel blends linearly from colorNormal to colorFull by t / root.
                        // With t = 15 of 30 the colour is (177, 80, 30).
                        int red = ((ServerSelectScene.colorFull[0] * t) + (ServerSelectScene.colorNormal[0] * (ServerSelectScene.maxPlayersRoot - t))) / ServerSelectScene.maxPlayersRoot;
                        int green = ((ServerSelectScene.colorFull[1] * t) + (ServerSelectScene.colorNormal[1] * (ServerSelectScene.maxPlayersRoot - t))) / ServerSelectScene.maxPlayersRoot;
                        int blue = ((ServerSelectScene.colorFull[2] * t) + (ServerSelectScene.colorNormal[2] * (ServerSelectScene.maxPlayersRoot - t))) / ServerSelectScene.maxPlayersRoot;
                        // Only the bottom corners change. The top corners keep the normal colour
                        // set in createServerButtons(), so a busy server shows a vertical
                        // gradient.
                        this.serverBars[i].setBottomLeftColor(255, red, green, blue);
                        this.serverBars[i].setBottomRightColor(255, red, green, blue);
                    } else {
                        // A server with no users shows a zero-width gauge.
                        this.serverBars[i].setSize(0, this.serverBars[i].getHeight());
                    }
                }
            }
        }
    }

    /**
     * Runs every update when GameConfig.waitDialogEnabled is 1. In states 4, 5, 6, 7 and 9 it
     * shows a countdown dialog. When the countdown ends it retries, and after
     * GameConfig.maxWaitRetries refills it sends the player back to the initial scene. Confirming
     * the dialog also leaves the scene.
     */
    private void updateWaitDialog() {
        if (isConnectingState()) {
            // Once the retry limit is reached, the scene switches to the initial scene.
            if (retryCount >= GameConfig.maxWaitRetries) {
                gotoSceneFromState();
            }
            if (connectTimer > 0) {
                connectTimer = (int) (connectTimer - FrameTimer.getFrameDelta());
                synchronized (this.dialogLock) {
                    // Created on first use, together with a full-screen overlay sized to the
                    // current screen.
                    if (messageDialog == null) {
                        messageDialog = new PopupDialog();
                        messageDialog.loadResources();
                        messageDialog.reset();
                        synchronized (this.overlayLock) {
                            this.overlayBar = new ColorPolygon(0, 0, GlTextRenderer.getScreenWidth(), GlTextRenderer.getScreenHeight());
                            this.overlayBar.setColors(Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
                        }
                    }
                }
                // The text is rebuilt every frame so the seconds shown count down.
                String[] message = buildCrowdedMessage();
                synchronized (this.dialogLock) {
                    // The first show sets the return button label and selection. Later frames only
                    // replace the text.
                    if (messageDialog.isShowing()) {
                        messageDialog.setTexts(message);
                    } else {
                        messageDialog.showTextsWithLabel(message, ISFramework.getString("return_to_title"));
                        messageDialog.setSelection(0);
                    }
                    messageDialog.update();
                }
                // When the countdown runs out with no chosen server, the list fetch restarts from
                // state 0. If a request is queued, the loading cover comes back too. With a chosen
                // server, that server is reconnected.
                if (connectTimer <= 0) {
                    if (this.selectedIndex == -1) {
                        this.connectState = 0;
                        if (this.pendingServerIndex != -1) {
                            this.pendingDialog = true;
                            ISFramework.showLoading();
                        }
                    } else {
                        this.selectedServer = this.selectedIndex;
                        connectSelectedServer();
                    }
                }
            } else {
                // The timer has run out or was never started. Count one retry and refill the
                // countdown. After load() the first frame here changes retryCount from -1 to 0.
                this.retryCount++;
                this.connectTimer = GameConfig.waitRetryInterval;
            }
        }
        synchronized(this.dialogLock) {
            if (messageDialog != null) {
                // The dialog's only button returns to the initial scene.
                if (this.messageDialog.isConfirmed()) {
                    gotoSceneFromState();
                }
            }
        }
    }

    /**
     * ログインサーバとの接続状態を進める
     */
    private void updateConnection() {
        // Advances the connection flow one step per frame, using the native login state. In state
        // 0 it opens the login server and requests the list. In state 1 it waits for the list. In
        // state 3 it waits for the authentication result. In state 8 it waits for the async
        // status. Timeouts are 10000 delta units.
        int loginState = NativeConnection.getLoginState();
        if (this.connectState == 0) {
            // If the login server connection cannot be opened at once, the flow moves to state 5,
            // the list fetch failure.
            if (loginState == ConnectionState.CONNECTION_NO.ordinal()) {
                NativeConnection.openServerConnection(FileSizeTable.getLoginServerIp(), FileSizeTable.getLoginServerPort());
                if (NativeConnection.getLoginState() == ConnectionState.CONNECTION_CONNECT.ordinal()) {
                    this.waitTimer = 0;
                    NativeConnection.serverList();
                    this.connectState = 1;
                } else {
                    this.connectState = 5;
                }
            } else {
                // A connection already exists. The list is copied, and if it has entries the
                // connection is closed and the gauges are rebuilt.
                refreshServerList(NativeConnection.getServerEntries(), this.serverList);
                if (this.serverList.size() > 0) {
                    NativeConnection.closeConnectServer();
                    createServerButtons();
                }
            }
        } else if (this.connectState == 1) {
            // Once the login state returns to CONNECTION_NO, the list has been delivered. It is
            // copied, the gauges are rebuilt and the flow reaches state 2.
            if (loginState == ConnectionState.CONNECTION_NO.ordinal()) {
                refreshServerList(NativeConnection.getServerEntries(), this.serverList);
                createServerButtons();
                this.connectState = 2;
                if (this.pendingServerIndex == -1) {
                    // Without a queued request the wait-dialog retry count goes back to -1.
                    this.retryCount = -1;
                }
            } else if (loginState == ConnectionState.CONNECTION_DISCONNECT.ordinal()) {
                this.connectState = 5;
            } else if ((this.waitTimer = (int) (this.waitTimer + FrameTimer.getFrameDelta())) > 10000) {
                this.connectState = 9;
                this.pauseTimer = 0;
            }
        } else if (this.connectState == 3) {
            if (loginState == ConnectionState.CONNECTION_AUTHENTICATE.ordinal()) {
                this.connectState = 8;
            } else if (loginState == ConnectionState.CONNECTION_SERVER_STOP.ordinal()) {
                this.connectState = 7;
                NativeConnection.closeConnectServer();
            } else if (loginState == ConnectionState.CONNECTION_AUTHENTICATE_FAIL.ordinal()) {
                // A failed authentication returns to the list. handleUiEvents() then sees the
                // AUTHENTICATE_FAIL login state on the next tap.
                this.connectState = 2;
            } else if ((this.waitTimer = (int) (this.waitTimer + FrameTimer.getFrameDelta())) > 10000) {
                this.connectState = 4;
                this.pauseTimer = 0;
            }
        } else if (this.connectState == 8) {
            int status = FileSizeTable.asyncStatus;
            if (status == 2) {
                // Status 2 starts a single fade to black; the isIdle check stops it restarting
                // each frame. update() runs the resource check once the fade has finished.
                if (ScreenFade.isIdle()) {
                    ScreenFade.fadeToBlack(15);
                    this.needReload = true;
                }
            } else if (status == 3) {
                this.connectState = 6;
            }
        }
        // In the error states the loading indicator is hidden, so the error text and dialog can be
        // seen.
        if (isConnectingState() && ISFramework.isLoadingVisible()) {
            ISFramework.hideLoading();
        }
    }

    /**
     * Returns the next httpState. 1 means the check is still running. 2 means info.dat did not
     * change. 3 means it changed. 4 means an error or a missing file. Call it first with state 0
     * to take the snapshot and send the request, then with state 1 to poll.
     */
    private int checkResourceState() {
        switch (this.httpState) {
            case 0:
                // The native root path and resource host are set only when
                // GameConfig.useResourceHost is 1.
                if (GameConfig.useResourceHost == 1) {
                    NativeConnection.setRootPath(ReportConfig.rootPath, FileSizeTable.buildFolder2D());
                    NativeConnection.setDomainPort(FileSizeTable.getDomainHost(), FileSizeTable.getDomainPort());
                }
                zipData = NativeUnzip.getZipedFile("app.zip", "info.dat");
                NativeConnection.checkResourceVersion();
                return 1;
            case 1:
                switch (NativeConnection.checkHttpState()) {
                    case 0:
                        // The file is read again after the check. Arrays.equals compares contents,
                        // so identical bytes mean the local resources are current.
                        byte[] data = NativeUnzip.getZipedFile("app.zip", "info.dat");
                        if (zipData == null || data == null) {
                            return 4;
                        }
                        if (Arrays.equals(zipData, data)) {
                            return 2;
                        }
                        return 3;
                    case 1:
                        return 1;
                }
        }
        // Any other HTTP state, or an httpState other than 0 or 1, ends as 4. update() treats 4 as
        // "go to the initial scene".
        return 4;
    }

    /**
     * Opens the game server at selectedServer, but only when no connection is open; otherwise it
     * does nothing. Success sets pauseTimer and asks for the server environment. update() then
     * sees CONNECTION_ENVIROMENT and starts authentication. An index at or past the list size, or
     * a failed open, sets state 6.
     */
    private void connectSelectedServer() {
        if (NativeConnection.getLoginState() == ConnectionState.CONNECTION_NO.ordinal()) {
            synchronized (this.serverList) {
                if (this.serverList.size() > this.selectedServer) {
                    NativeConnection.openServerConnection(((ServerEntry) this.serverList.get(this.selectedServer)).domain, ((ServerEntry) this.serverList.get(this.selectedServer)).port);
                    if (NativeConnection.getLoginState() == ConnectionState.CONNECTION_CONNECT.ordinal()) {
                        this.pauseTimer = 1;
                        NativeConnection.serverEnviromentValue();
                    } else {
                        this.connectState = 6;
                    }
                } else {
                    this.connectState = 6;
                }
            }
        }
    }

    /**
     * Builds the wait-dialog text from a localized format. The seconds are connectTimer / 1000,
     * floored and clamped at 0, so 2500 shows 2. With a chosen server, its name is added, or "???"
     * if the index is outside the list. The result is split into lines for the dialog.
     */
    private String[] buildCrowdedMessage() {
        String text;
        if (this.selectedIndex == -1) {
            text = String.format(ISFramework.getString("channel_scene_server_crowded"), Integer.valueOf(Math.max(0, this.connectTimer / 1000)), Integer.valueOf(this.retryCount), Integer.valueOf(GameConfig.maxWaitRetries));
        } else {
            String format = ISFramework.getString("channel_scene_server_crowded_select_server");
            String name = "???";
            synchronized (this.serverList) {
                if (this.serverList.size() > this.selectedIndex) {
                    name = ((ServerEntry) this.serverList.get(this.selectedIndex)).name;
                }
            }
            text = String.format(format, Integer.valueOf(Math.max(0, this.connectTimer / 1000)), name, Integer.valueOf(this.retryCount), Integer.valueOf(GameConfig.maxWaitRetries));
        }
        return ISFramework.splitLines(text);
    }

    /**
     * List taps are handled before the UI button events in the same touch.
     */
    private void updateInput() {
        checkServerTouch();
        handleUiEvents();
    }

    /**
     * Builds one gauge per server. Every gauge starts at the "ber0" rectangle, and
     * drawServerList() moves each to its row. load() calls this before any list exists, which
     * gives empty arrays, and updateConnection() calls it again once the list arrives.
     */
    private void createServerButtons() {
        int size = this.serverList.size();
        this.serverBars = new ColorPolygon[size];
        this.barWidths = new int[size];
        for (int i = 0; i < size; i++) {
            int[] rect = NativeUImanager.getPartsPosition(ServerSelectScene.uiFiles[2], "ber0");
            this.serverBars[i] = new ColorPolygon(rect[0], rect[1], 0, rect[3] - rect[1]);
            this.barWidths[i] = rect[2] - rect[0];
            this.serverBars[i].setTopLeftColor(255, ServerSelectScene.colorNormal[0], ServerSelectScene.colorNormal[1], ServerSelectScene.colorNormal[2]);
            this.serverBars[i].setTopRightColor(255, ServerSelectScene.colorNormal[0], ServerSelectScene.colorNormal[1], ServerSelectScene.colorNormal[2]);
        }
    }

    /**
     * Copies the list into toList and recomputes the list layout. Rows are 1.6 item heights apart.
     * Up to three servers do not scroll. With more, scrollMax covers the rows past the third. For
     * example, itemHeight 50 and six servers at scaleFactor 1 give a spacing of 80 and a scrollMax
     * of 240. The tap areas are also rebuilt at the "button_hit" size.
     */
    private void refreshServerList(List fromList, List toList) {
        synchronized (toList) {
            toList.clear();
            Iterator it = fromList.iterator();
            while (it.hasNext()) {
                toList.add((ServerEntry) it.next());
            }
            int[] rect = NativeUImanager.getPartsPosition(ServerSelectScene.uiFiles[2], "button_hit");
            // Needs itemHeight from load(), so it must not run before load().
            this.itemSpacing = (int) (1.6f * this.itemHeight);
            if (toList.size() < 4) {
                this.scrollMax = 0;
                this.listOffset = this.itemHeight;
            } else {
                this.scrollMax = (int) ((this.itemSpacing * (toList.size() - 3)) / this.scaleFactor);
                this.listOffset = this.itemHeight / 2;
            }
            synchronized(this.buttonsLock) {
                this.serverButtons = new HitSprite[toList.size()];
                for (int i = 0; i < toList.size(); i++) {
                    this.serverButtons[i] = new HitSprite();
                    this.serverButtons[i].setSize(rect[2] - rect[0], rect[3] - rect[1]);
                }
            }
        }
    }

    /**
     * NativeUImanager.touchNames holds pairs of part name and action, so the loop steps by two. A
     * touch-down anywhere dismisses an error state or handles the back and scroll parts. A move
     * scrolls the list. Other actions move the drag anchor.
     */
    private void handleUiEvents() {
        String str;
        int y;
        int[] pos;
        int i;
        int count = NativeUImanager.updateTouchParts(ServerSelectScene.uiFiles[0]);
        for (i = 0; i < count; i += 2) {
            str = NativeUImanager.touchNames[i];
            if (NativeUImanager.touchNames[i + 1].equals("DOWN")) {
                int loginState = NativeConnection.getLoginState();

                // When the list is empty or failed to load, a tap leaves for the initial scene. A
                // failed authentication sends the player to the authentication scene.
                if ((this.connectState == 2 && this.serverList.size() == 0) || this.connectState == 5) {
                    NativeConnection.closeConnectServer();
                    gotoSceneFromState();
                } else if (loginState == ConnectionState.CONNECTION_AUTHENTICATE_FAIL.ordinal()) {
                    NativeConnection.closeConnectServer();
                    gotoStartScene();
                    return;
                }
                // State 7 (maintenance) and state 6 without async status 3 go back to the list.
                // States 4 and 9 go to the authentication scene. State 6 with async status 3 goes
                // to the wait scene.
                if (this.connectState == 7) {
                    this.connectState = 2;
                    return;
                } else if (this.connectState == 4 || this.connectState == 9) {
                    gotoStartScene();
                    return;
                } else if (this.connectState == 6) {
                    if (FileSizeTable.asyncStatus == 3) {
                        SceneManager.getInstance().changeScene(new WaitScene());
                        return;
                    } else {
                        this.connectState = 2;
                        return;
                    }
                }
                // The back part works only in state 2. draw() dims its label in every other state.
                if (this.connectState == 2 && str.equals("left_hit0")) {
                    ISFramework.moveToPart(i);
                    NativeConnection.closeConnectServer();
                    gotoSceneFromState();
                    return;
                }
                if (str.equals("scroll_hit")) {
                    this.dragStart[1] = NativeUImanager.touchPositions[1];
                    return;
                }
            } else if (NativeUImanager.touchNames[i + 1].equals("MOVE")) {
                // Scroll speed is half the finger movement since the last event, at least 3 in
                // either direction. A larger move closes the tap window, so the release does not
                // select a row. For example, 10 pixels down gives 5 and closes the window. 4
                // pixels gives 2, which is raised to 3, and the window stays open.
                if (str.equals("scroll_hit")) {
                    y = NativeUImanager.touchPositions[1];
                    pos = this.dragStart;
                    if (y - pos[1] > 0) {
                        this.scrollVelocity = (y - pos[1]) / 2;
                        if (this.scrollVelocity < 3) {
                            this.scrollVelocity = 3;
                        } else {
                            this.bounceOffset = 0f;
                        }
                    } else if (y - pos[1] < 0) {
                        this.scrollVelocity = (y - pos[1]) / 2;
                        if (this.scrollVelocity > -3) {
                            this.scrollVelocity = -3;
                        } else {
                            this.bounceOffset = 0f;
                        }
                    }
                    // The list moves at once. update() then slows the speed and keeps the position
                    // within range.
                    this.scrollPos += this.scrollVelocity;
                    pos[1] = y;
                }
                // Only the first move entry is handled per call.
                return;
            } else {
                this.dragStart[1] = NativeUImanager.touchPositions[1];
            }
        }
    }

    /**
     * Releases the main UI file, the tap areas (under their lock) and the shared title backdrop.
     */
    @Override
    public void dispose() {
        releaseResources();
        synchronized(this.buttonsLock) {
            if (this.serverButtons != null) {
                for (HitSprite s : this.serverButtons) {
                    s.release();
                }
                this.serverButtons = null;
            }
        }
        TitleBackdrop.getInstance().release();
    }

    /**
     * Draws a full-screen quad with OpenGL ES fixed-point calls. The vertices are a unit square in
     * 16.16 fixed point, where 65536 is 1.0. glScalex then stretches it to the screen width and
     * target height.
     */
    private void drawFadeQuad() {
        int[] vecs = { -65536, 65536, -65536, -65536, 65536, 65536, 65536, -65536 };
        // On a screen with a display cutout, the viewport is reset before drawing and the layout
        // is refreshed afterwards.
        if (ISFramework.hasDisplayCutout()) {
            GlTextRenderer.resetViewport();
        }
        // 32 bytes is eight 4-byte ints. The buffer is direct and in native byte order because GL
        // reads its memory directly.
        ByteBuffer vbb = ByteBuffer.allocateDirect(32);
        vbb.order(ByteOrder.nativeOrder());
        IntBuffer buff_vertices = vbb.asIntBuffer();
        buff_vertices.put(vecs);
        buff_vertices.position(0);
        // Push and pop keep the scale from affecting later drawing.
        GlTextRenderer.getGl().glPushMatrix();
        GlTextRenderer.getGl().glDisable(2929);
        GlTextRenderer.getGl().glMatrixMode(5888);
        GlTextRenderer.getGl().glLoadIdentity();
        GlTextRenderer.getGl().glBlendFunc(770, 771);
        GlTextRenderer.getGl().glEnable(3042);
        GlTextRenderer.getGl().glAlphaFunc(519, 1.0f);
        GlTextRenderer.getGl().glColor4x((int) 255.0f, (int) 255.0f, (int) 255.0f, 65536);
        GlTextRenderer.getGl().glDisable(3008);
        GlTextRenderer.getGl().glVertexPointer(2, 5132, 0, buff_vertices);
        GlTextRenderer.getGl().glEnableClientState(32884);
        GlTextRenderer.getGl().glScalex(GlTextRenderer.getScreenWidth() * 65536, GlTextRenderer.getTargetHeight() * 65536, 65536);
        GlTextRenderer.getGl().glDrawArrays(5, 0, 4);
        GlTextRenderer.getGl().glDisable(3553);
        GlTextRenderer.getGl().glPopMatrix();
        if (ISFramework.hasDisplayCutout()) {
            GlTextRenderer.refreshLayout();
        }
    }

    /**
     * Draws the rows inside a viewport clipped to the "viewport" part. uiFiles[2] is a single row
     * template. For each server it is moved to the row's position and drawn, and then its parts
     * are read back for that row's text, gauge and tap area. So the setPosition call must come
     * before those reads.
     */
    private void drawServerList() {
        NativeUImanager.redrawScreen();
        int[] rect = new int[4];
        int[] bounds = NativeUImanager.getPartsPosition(ServerSelectScene.uiFiles[0], "viewport");
        rect[0] = bounds[0];
        // UI coordinates run down from the top, GL viewport coordinates up from the bottom. For
        // example, screen height 640 and a viewport from y 100 to 500 give a GL rectangle at y 140
        // with height 400.
        rect[1] = GlTextRenderer.getScreenHeight() - bounds[3];
        rect[2] = bounds[2] - rect[0];
        rect[3] = (GlTextRenderer.getScreenHeight() - bounds[1]) - rect[1];
        GlTextRenderer.setupViewportRect(rect);
        synchronized(this.serverList) {
            for (int i = 0; i < this.serverList.size(); i++) {

                int x = (int) (this.textSize * GlTextRenderer.getScreenInfo().getScale());
                int y;
                // Up to three rows ignore scrollPos. For example, listOffset 25, spacing 80, row 2
                // and scaleFactor 2 give y = 92, plus scrollPos when scrolling.
                if (this.serverList.size() < 4) {
                    y = this.listOffset + (this.itemSpacing * i);
                    y = (int) (y / this.scaleFactor);
                } else {
                    y = this.listOffset + (this.itemSpacing * i);
                    y = ((int) (y / this.scaleFactor)) + this.scrollPos;
                }
                NativeUImanager.setPosition(ServerSelectScene.uiFiles[2], x, y);
                NativeUImanager.drawSsaOne(ServerSelectScene.uiFiles[2]);
                GlTextRenderer.setTextColor(-1);
                String name = ((ServerEntry) this.serverList.get(i)).name;
                int[] textRect = NativeUImanager.getPartsPosition(ServerSelectScene.uiFiles[2], "button_str");
                // World 3 shows names with a "3-" prefix. After unifiedWorldEnabled folds 3 into 1, this
                // never applies.
                if (this.worldNumber == 3) {
                    name = "3-" + name;
                }

                GlTextRenderer.drawText(name, textRect[0], textRect[1]);
                // The gauges are rebuilt after the list, so they can be fewer than the rows for a
                // while. Rows without a gauge are skipped.
                if (!(this.serverBars == null || this.serverBars.length <= i || this.serverBars[i] == null)) {
                    int[] berPos = NativeUImanager.getPartsPosition(ServerSelectScene.uiFiles[2], "ber0");
                    this.serverBars[i].setPosition(berPos[0], berPos[1]);
                    this.serverBars[i].draw();
                }
                int[] r = NativeUImanager.getPartsPosition(ServerSelectScene.uiFiles[0], "viewport");
                int[] r2 = NativeUImanager.getPartsPosition(ServerSelectScene.uiFiles[2], "button_hit");
                synchronized(this.buttonsLock) {
                    if (this.serverButtons != null) {
                        // Rows are drawn inside the viewport, so the tap area is offset by the
                        // viewport origin to put it in screen coordinates for checkServerTouch().
                        this.serverButtons[i].setPosition(r2[0] + r[0], r2[1] + r[1]);
                    }
                }
            }
        }
        // Returns to the normal full-screen layout after the clipped list.
        GlTextRenderer.refreshLayout();
    }

    /**
     * Runs every update while pendingDialog is true. It picks a server automatically once the list
     * is ready and the login connection is closed. It clears pendingDialog on an empty list, an
     * error state, a failed authentication or a stopped server. A successful pick leaves
     * pendingDialog set, so the cover stays until the scene changes.
     */
    private void updateAfterList() {
        if (this.serverList.size() <= 0) {
            if (this.connectState == 2) {
                this.pendingDialog = false;
            } else if (this.connectState == 5) {
                this.pendingDialog = false;
            }
        } else {
            if (this.connectState == 2 && NativeConnection.getLoginState() == ConnectionState.CONNECTION_NO.ordinal()) {
                selectAvailableServer();
            } else if (this.connectState == 6 || this.connectState == 4 || this.connectState == 9 || this.connectState == 7) {
                this.pendingDialog = false;
            }
            if (NativeConnection.getLoginState() == ConnectionState.CONNECTION_AUTHENTICATE_FAIL.ordinal() || NativeConnection.getLoginState() == ConnectionState.CONNECTION_SERVER_STOP.ordinal()) {
                this.pendingDialog = false;
            }
        }
    }

    /**
     * Resets the scene for a fresh visit and loads the three UI layouts with their extra images.
     * It reads part positions at fixed animation frames and sets itemHeight, scaleFactor and the
     * text positions used later. The order matters: layouts load before positions are read, and
     * itemHeight is set before createServerButtons() and refreshServerList() use it.
     */
    @Override
    public void load() {
        if (this.targetServerId != -1) {
            ISFramework.showLoading();
        }
        this.httpState = 0;
        // Capacity is a base value times a percentage, and the percentage depends on
        // isPremiumOrVerified(). For example, a base of 1000 at 80 percent gives 800 and a root of
        // 28. The fields are static, so the value applies to every instance.
        if (GameConfig.dynamicCapacity == 1) {
            if (FileSizeTable.getInstance().isPremiumOrVerified()) {
                ServerSelectScene.maxPlayers = (int) (FileSizeTable.defaultTimeout * (FileSizeTable.displayMode * 0.01f));
            } else {
                ServerSelectScene.maxPlayers = (int) (FileSizeTable.defaultTimeout * (FileSizeTable.connectTimeout * 0.01f));
            }
            ServerSelectScene.maxPlayersRoot = (int) Math.sqrt((double) ServerSelectScene.maxPlayers);
        }

        waitTimer = 0;
        pauseTimer = 0;
        /** APP基本UI読み込み */
        NativeUImanager.loadSsaFile(ReportConfig.rootPath, ServerSelectScene.uiFiles[0], ServerSelectScene.partsFiles[0], 2.0f);
        NativeUImanager.loadSsaFileB(ReportConfig.rootPath, ServerSelectScene.uiFiles[1], ServerSelectScene.partsFiles[0], 2.0f);
        NativeUImanager.loadSsaFileB(ReportConfig.rootPath, ServerSelectScene.uiFiles[2], ServerSelectScene.partsFiles[0], 2.0f);
        /** 追加画像 */
        for (int i = 1; i < ServerSelectScene.partsFiles.length; i++) {
            NativeUImanager.AddBmpFile(ReportConfig.rootPath, ServerSelectScene.uiFiles[0], ServerSelectScene.partsFiles[i]);
            NativeUImanager.AddBmpFile(ReportConfig.rootPath, ServerSelectScene.uiFiles[1], ServerSelectScene.partsFiles[i]);
            NativeUImanager.AddBmpFile(ReportConfig.rootPath, ServerSelectScene.uiFiles[2], ServerSelectScene.partsFiles[i]);
        }
        /** 座標取得 */
        NativeUImanager.gotoFrame(ServerSelectScene.uiFiles[0], 4);
        // After the loop, rect holds the last part, left_str0. barHeight and the centred "back"
        // label are both taken from that rectangle.
        int[] rect = new int[textNames.length];
        for (int i = 0; i < textNames.length; i++) {
            rect = NativeUImanager.getPartsPosition(ServerSelectScene.uiFiles[0], textNames[i]);
            this.textPositions[i][0] = rect[0];
            this.textPositions[i][1] = rect[1];
        }
        this.barHeight = rect[3] - rect[1];
        this.textPositions[8][0] = GlTextRenderer.centerTextX(rect[0], rect[2], this.barHeight, ISFramework.getString("back"));
        NativeUImanager.gotoFrame(ServerSelectScene.uiFiles[2], 1);
        // Row height comes from the tap part at frame 1 of the row template.
        int[] r2 = NativeUImanager.getPartsPosition(ServerSelectScene.uiFiles[2], "button_hit");
        this.itemHeight = r2[3] - r2[1];
        createServerButtons();
        for (int i = 0; i < buttonTextNames.length; i++) {
            int[] ipos = NativeUImanager.getPartsPosition(ServerSelectScene.uiFiles[1], buttonTextNames[i]);
            this.statusPositions[i][0] = ipos[0];
            this.statusPositions[i][1] = ipos[1];
        }
        showServerFrame();
        NativeUImanager.gotoFrame(ServerSelectScene.uiFiles[1], 0);
        this.needReload = false;
        this.selectedServer = -1;
        ScreenFade.fadeOut(15);
        this.connectState = 0;
        this.menu.reset();
        this.menu.loadResources();
        this.scrollPos = 0;
        this.scrollVelocity = 0;
        for (int i = 0; i < this.dragStart.length; i++) {
            this.dragStart[i] = 0;
        }
        this.bounceOffset = 0f;
        // A target height of 640 gives 2.0.
        this.scaleFactor = ((float) GlTextRenderer.getTargetHeight()) / 320.0f;
        int[] bounds = NativeUImanager.getPartsPosition(ServerSelectScene.uiFiles[0], "viewport");
        // The viewport height left after three rows, split into four gaps. For example, 400 minus
        // 150 gives 62.
        this.rowGap = ((bounds[3] - bounds[1]) - (this.itemHeight * 3)) / 4;
        // These values make the first wait-dialog frame start counting at retry 0.
        this.retryCount = -1;
        this.connectTimer = 0;
        // Cleared under their locks because draw() and onTouch2() read them.
        synchronized(this.dialogLock) {
            this.messageDialog = null;
        }
        synchronized(this.overlayLock) {
            this.overlayBar = null;
        }
        this.selectedIndex = -1;
    }

    /**
     * All touches are ignored while a request is queued, while pauseTimer runs after connecting,
     * and while authenticating (states 3 and 8). The message box gets the touch first, then the
     * wait dialog. The list and UI buttons get it only when the native HTTP check reports 0.
     */
    @Override
    public void onTouch2(MotionEvent me) {
        if (!this.pendingDialog && 0 >= this.pauseTimer && this.connectState != 3 && this.connectState != 8) {
            TouchInput.onTouchEvent(me);
            if (this.menu.isShown()) {
                this.menu.processTouch();
                if (this.menu.isFinished()) {
                    // Set by the full-server redirect. -1 connects nothing.
                    if (this.selectedServer >= 0 && this.selectedServer < this.serverList.size()) {
                        connectSelectedServer();
                    }
                    this.menu.reset();
                    return;
                }
                return;
            }
            if (GameConfig.waitDialogEnabled == 1 && isConnectingState()) {
                synchronized(this.dialogLock) {
                    if (this.messageDialog != null) {
                        if (this.messageDialog.isShowing()) {
                            this.messageDialog.handleTouch();
                            return;
                        }
                    }
                }
            }
            if (NativeConnection.checkHttpState() == 0) {
                updateInput();
            }
            if (ReportConfig.getUpdateUiMode() == 1) {
                ISFramework.handleUpdateTouch();
            }
        }
    }

    /**
     * Frame 4 of the main layout is the frame load() reads its text positions from. update()
     * selects it again before reading the scroll bar parts.
     */
    private void showServerFrame() {
        NativeUImanager.gotoFrame(ServerSelectScene.uiFiles[0], 4);
    }

    /**
     * In trial mode the forced update is turned off before going to the authentication scene.
     */
    private void gotoStartScene() {
        if (FileSizeTable.isTrialMode()) {
            FileSizeTable.getInstance();
            FileSizeTable.setForceUpdate(false);
        }
        SceneManager.getInstance().setScene(new AuthScene());
    }

    /**
     * In trial mode the forced update is turned off before switching to the scene
     * SceneManager.createInitialScene() returns.
     */
    private void gotoSceneFromState() {
        if (FileSizeTable.isTrialMode()) {
            FileSizeTable.getInstance();
            FileSizeTable.setForceUpdate(false);
        }
        SceneManager.getInstance().setScene(SceneManager.getInstance().createInitialScene());
    }

    /**
     * Per frame, in this order: the tap window, scrolling and the scroll bar, the connect pause,
     * the connection step, the gauges, the resource check, starting authentication, the menu and
     * pending auto-selection, the key tap, the backdrop and the wait dialog.
     */
    @Override
    public void update() {
        if (this.bounceOffset > 0f) {
            this.bounceOffset = (float)(this.bounceOffset - FrameTimer.getFrameDelta());
            if (this.bounceOffset < 0f) {
                this.bounceOffset = 0f;
            }
        }
        // With more than three servers, the speed moves one step toward 0 each frame, so 5 becomes
        // 4 and then the position moves by 4. The position stays between -scrollMax and 0.
        if (this.serverList.size() > 3) {
            if (this.scrollVelocity < 0) {
                this.scrollVelocity++;
                if (this.scrollVelocity > 0) {
                    this.scrollVelocity = 0;
                }
            } else {
                this.scrollVelocity--;
                if (this.scrollVelocity < 0) {
                    this.scrollVelocity = 0;
                }
            }
            this.scrollPos += this.scrollVelocity;
            if (this.scrollPos > 0) {
                this.scrollPos = 0;
            }
            if (this.scrollPos < -this.scrollMax) {
                this.scrollPos = -this.scrollMax;
            }
            showServerFrame();
            int[] pos1 = NativeUImanager.getPartsPosition(ServerSelectScene.uiFiles[0], "iw_scroll_back");
            // Thumb size is the track height over the scrolled length, capped at 1 and cut to
            // steps of 9.4. For example, a 200 track with scrollMax 240 at scaleFactor 1 gives
            // 200/360 = 0.56, then 5.2, floored to 5. Any scrollable list keeps a step of at least
            // 1.
            float maxScale = ((float) (pos1[3] - pos1[1])) / ((this.scrollMax + 120) * this.scaleFactor);
            if (maxScale > 1.0f) {
                maxScale = 1.0f;
            }
            float scale = (float) Math.floor((double) (maxScale * 9.4f));
            if (this.scrollMax != 0 && scale <= 0.0f) {
                scale = 1.0f;
            }
            NativeUImanager.changeScale(ServerSelectScene.uiFiles[0], "iw_scroll_ber", 1.0f, scale);
            int[] bounds = NativeUImanager.getPartsPosition(ServerSelectScene.uiFiles[0], "iw_scroll_ber");
            // Maps the scroll position onto the free track length. For example, track 200, thumb
            // 100 and scrollMax 240 give 100/240, so scrollPos -120 puts the thumb 50 down.
            float delta = ((float) ((pos1[3] - pos1[1]) - (bounds[3] - bounds[1]))) / (this.scrollMax * this.scaleFactor);
            NativeUImanager.changePosition(ServerSelectScene.uiFiles[0], "iw_scroll_ber", 0, (int) ((-this.scrollPos) * delta));
        }

        // Counts up from 1 after a connection opens. Past 4000 it stops, which lets touches
        // through again.
        if (this.pauseTimer > 0) {
            if (this.pauseTimer > 4000) {
                this.pauseTimer = 0;
            } else {
                this.pauseTimer = (int)(this.pauseTimer + FrameTimer.getFrameDelta());
            }
        }
        updateConnection();
        updateServerBars();

        // The resource check starts only after the fade to black has finished, after
        // authentication set needReload, and when a server is chosen.
        if (ScreenFade.isMaxReached() && this.needReload && this.selectedServer != -1) {
            switch (this.httpState) {
                case 0:
                case 1:
                    this.httpState = checkResourceState();
                    break;
                // The resources are unchanged. CharacterSelectScene opens with the server name
                // when the app version check returns 0 or the update mode is not 1. Otherwise the
                // scene goes to a new initial scene.
                case 2:
                    if (ReportConfig.getUpdateUiMode() == 0) {
                        ISFramework.loadUpdateMode();
                    }
                    if (ISFramework.checkAppVersion() == 0 || ISFramework.getUpdateMode() != 1) {
                        String s = ((ServerEntry) this.serverList.get(this.selectedServer)).name;
                        // With direct login and a target id, the id and extraParam are passed on.
                        if (GameConfig.directLogin != 1 || this.targetServerId == -1) {
                            SceneManager.getInstance().setScene(new CharacterSelectScene(s));
                        } else {
                            SceneManager.getInstance().setScene(new CharacterSelectScene(s, this.targetServerId, this.extraParam));
                        }
                    } else {
                        SceneManager.getInstance().setScene(new SceneManager().createInitialScene());
                    }
                    break;
                // The resources changed. The title scene opens with the world and server, a toast
                // is shown, and state 5 stops any further handling.
                case 3:
                    if (GameConfig.directLogin != 1 || this.targetServerId == -1) {
                        SceneManager.getInstance().setScene(new TitleScene(this.worldNumber, this.selectedServer));
                    } else {
                        SceneManager.getInstance().setScene(new TitleScene(this.worldNumber, this.targetServerNo, this.targetServerId));
                    }
                    ISFramework.showToast(ISFramework.getString("channel_scene_download_latest_resources"));
                    this.httpState = 5;
                    break;
                case 5:
                    break;
                // State 4 (error) or any other value leaves for the initial scene once, and then
                // stays at 5.
                default:
                    gotoSceneFromState();
                    this.httpState = 5;
                    break;
            }
        }
        // The game server has sent its environment. The server's domain and port are saved.
        // Authentication starts with the stored GID and IID, which default to empty strings.
        // waitTimer restarts for the state 3 timeout.
        if (NativeConnection.getLoginState() == ConnectionState.CONNECTION_ENVIROMENT.ordinal() && this.selectedServer != -1) {
            SharedPreferences sp = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0);
            String gid = sp.getString("GID", "");
            String iid = sp.getString("IID", "");
            SharedPreferences.Editor editor = sp.edit();
            synchronized(this.serverList) {
                if (this.serverList.size() > this.selectedServer) {
                    editor.putString("SERVER_DOMAIN", ((ServerEntry) this.serverList.get(this.selectedServer)).domain);
                    editor.putInt("SERVER_PORT", ((ServerEntry) this.serverList.get(this.selectedServer)).port);
                }
            }
            editor.commit();
            NativeConnection.startAuthentication(gid, iid);
            this.connectState = 3;
            this.waitTimer = 0;
        }
        this.menu.update();
        if (this.pendingDialog) {
            updateAfterList();
        }
        // A key tap closes the connection and leaves at once. The return skips the backdrop and
        // wait-dialog updates for this frame.
        if (KeyInput.isTapped()) {
            KeyInput.clearTapped();
            NativeConnection.closeConnectServer();
            gotoSceneFromState();
            return;
        }
        TitleBackdrop.getInstance().update();
        if (GameConfig.waitDialogEnabled == 1) {
            updateWaitDialog();
        }
    }

    /**
     * True for states 4, 5, 6, 7 and 9: the timeout, failure, maintenance and no-free-server
     * states. These are the states the wait dialog covers and the loading indicator is hidden in.
     */
    private boolean isConnectingState() {
        return this.connectState == 4 || this.connectState == 5 || this.connectState == 6 || this.connectState == 7 || this.connectState == 9;
    }

    /**
     * Draws the backdrop, then the list, then the title and status text for the current state,
     * then the menu and update button. The wait dialog comes last so it stays on top.
     */
    @Override
    public void draw() {
        GlTextRenderer.clearScreen();
        GlTextRenderer.setupOrtho2D();
        TitleBackdrop.getInstance().draw();
        // While a request is queued only the backdrop is drawn. A fade quad is added when the
        // loading indicator is up for a direct-login target.
        if (this.pendingDialog) {
            if (ISFramework.isLoadingVisible() && this.targetServerId != -1) {
                drawFadeQuad();
                return;
            }
            return;
        }
        drawServerList();
        GlTextRenderer.setFontSize(this.barHeight);
        GlTextRenderer.setTextColor(-1);
        String str;
        // The labels and status text are skipped when the wait dialog will cover them.
        if (GameConfig.waitDialogEnabled == 1 && isConnectingState()) {
            // 待機ダイアログは後で描画する
        } else {
            if (this.serverList.size() > 0) {
                str = ISFramework.getString("channel_scene_server");
                GlTextRenderer.drawText(str, this.textPositions[0][0], this.textPositions[0][1]);
                // The back label is bright only in state 2, the only state where handleUiEvents()
                // acts on it.
                if (this.connectState == 2) {
                    GlTextRenderer.setTextColor(-1);
                } else {
                    GlTextRenderer.setTextColor(-6515564);
                }
                str = ISFramework.getString("back");
                GlTextRenderer.drawText(str, this.textPositions[8][0], this.textPositions[8][1]);
                GlTextRenderer.setTextColor(-1);
                str = ISFramework.getString("channel_scene_server_touch");
                GlTextRenderer.drawText(str, this.textPositions[5][0], this.textPositions[5][1]);
                str = ISFramework.getString("channel_scene_server_select");
                GlTextRenderer.drawText(str, this.textPositions[6][0], this.textPositions[6][1]);
                // The first match wins. Scene states 6, 4 and 7 come first, then native login
                // states.
                if (this.connectState == 6) {
                    NativeUImanager.drawSsaOne(ServerSelectScene.uiFiles[1]);
                    GlTextRenderer.setTextColor(-65536);
                    str = ISFramework.getString("channel_scene_server_no");
                    GlTextRenderer.drawText(str, this.statusPositions[0][0], this.statusPositions[0][1]);
                } else if (this.connectState == 4) {
                    NativeUImanager.drawSsaOne(ServerSelectScene.uiFiles[1]);
                    GlTextRenderer.setTextColor(-65536);
                    str = ISFramework.getString("channel_scene_server_timeout");
                    GlTextRenderer.drawText(str, this.statusPositions[0][0], this.statusPositions[0][1]);
                } else if (this.connectState == 7) {
                    NativeUImanager.drawSsaOne(ServerSelectScene.uiFiles[1]);
                    GlTextRenderer.setTextColor(-65536);
                    str = ISFramework.getString("channel_scene_server_mente");
                    GlTextRenderer.drawText(str, this.statusPositions[0][0], this.statusPositions[0][1]);
                } else if (NativeConnection.getLoginState() == ConnectionState.CONNECTION_LOGIN_WAIT.ordinal()) {
                    NativeUImanager.drawSsaOne(ServerSelectScene.uiFiles[1]);
                    GlTextRenderer.setTextColor(-1);
                    // The substring grows from one to three dots every 1000 units of waitTimer and
                    // repeats every four. For example, 0 gives " ", 2500 gives ".. " and 3000
                    // gives "... ".
                    GlTextRenderer.drawText(ISFramework.getString("channel_scene_server_connect") + "... ".substring(3 - ((this.waitTimer / 1000) % 4)), this.statusPositions[0][0], this.statusPositions[0][1]);
                } else if (NativeConnection.getLoginState() == ConnectionState.CONNECTION_AUTHENTICATE.ordinal() && FileSizeTable.asyncStatus == 1) {
                    NativeUImanager.drawSsaOne(ServerSelectScene.uiFiles[1]);
                    GlTextRenderer.setTextColor(-1);
                    GlTextRenderer.drawText(ISFramework.getString("channel_scene_server_connect") + "... ".substring(3 - ((this.waitTimer / 1000) % 4)), this.statusPositions[0][0], this.statusPositions[0][1]);
                } else if (NativeConnection.getLoginState() == ConnectionState.CONNECTION_AUTHENTICATE_WAIT.ordinal()) {
                    NativeUImanager.drawSsaOne(ServerSelectScene.uiFiles[1]);
                    GlTextRenderer.setTextColor(-1);
                    GlTextRenderer.drawText(ISFramework.getString("channel_scene_server_check") + "... ".substring(3 - ((this.waitTimer / 1000) % 4)), this.statusPositions[0][0], this.statusPositions[0][1]);
                } else if (NativeConnection.getLoginState() == ConnectionState.CONNECTION_AUTHENTICATE_FAIL.ordinal()) {
                    NativeUImanager.drawSsaOne(ServerSelectScene.uiFiles[1]);
                    GlTextRenderer.setTextColor(-65536);
                    str = ISFramework.getString("channel_scene_server_check_miss1");
                    GlTextRenderer.drawText(str, this.statusPositions[0][0], this.statusPositions[0][1]);
                    str = ISFramework.getString("channel_scene_server_check_miss2");
                    GlTextRenderer.drawText(str, this.statusPositions[1][0], this.statusPositions[1][1]);
                }
            } else if (this.connectState == 2) {
                NativeUImanager.drawSsaOne(ServerSelectScene.uiFiles[1]);
                GlTextRenderer.setTextColor(-65536);
                str = ISFramework.getString("channel_scene_server_nonserver");
                GlTextRenderer.drawText(str, this.statusPositions[0][0], this.statusPositions[0][1]);
            } else {
                str = ISFramework.getString("channel_scene_server_getserver");
                GlTextRenderer.drawText(str, this.textPositions[0][0], this.textPositions[0][1]);
                if (this.connectState == 5) {
                    NativeUImanager.drawSsaOne(ServerSelectScene.uiFiles[1]);
                    GlTextRenderer.setTextColor(-65536);
                    str = ISFramework.getString("channel_scene_server_getserver_miss");
                    GlTextRenderer.drawText(str, this.statusPositions[0][0], this.statusPositions[0][1]);
                }
            }
        }
        this.menu.draw();
        if (ReportConfig.getUpdateUiMode() == 1) {
            ISFramework.drawUpdateButton();
        }
        if (GameConfig.waitDialogEnabled == 1 && isConnectingState()) {
            synchronized (this.dialogLock) {
                if (this.messageDialog != null && this.messageDialog.isShowing()) {
                    // The dialog is drawn over the full screen. With no queued request it sits on
                    // the overlay polygon, otherwise on the fade quad. The viewport is then
                    // restored.
                    GlTextRenderer.resetViewport();
                    if (this.pendingServerIndex == -1) {
                        synchronized(this.overlayLock) {
                            this.overlayBar.draw();
                        }
                    } else {
                        drawFadeQuad();
                    }
                    GlTextRenderer.updateViewport();
                    this.messageDialog.drawWithInput();
                }
            }
        }
    }

    /**
     * Deletes only the main UI layout, uiFiles[0].
     */
    public void releaseResources() {
        NativeUImanager.deleteSsaFile(ServerSelectScene.uiFiles[0]);
    }

    /**
     * Auto-selects a server. Without a pending request it takes the first non-full one. With
     * direct login it takes the target server if its count is at most capacity, else the first under
     * capacity. Otherwise it takes the pending index as given.
     */
    private void selectAvailableServer() {
        // The first-free search stops at the list size when every server is full, and that sends
        // it to the failure branch below.
        if (this.pendingServerIndex == -1) {
            synchronized (this.serverList) {
                this.selectedServer = 0;
                while (this.selectedServer < this.serverList.size()) {
                    if (((ServerEntry) this.serverList.get(this.selectedServer)).userCount < ServerSelectScene.maxPlayers) {
                        break;
                    }
                    this.selectedServer++;
                }
            }
        } else if (GameConfig.directLogin == 1) {
            synchronized (this.serverList) {
                for (int i = 0; i < this.serverList.size(); i++) {
                    // The requested server is matched by serverId and connected at once.
                    if (this.targetServerNo == ((ServerEntry) this.serverList.get(i)).serverId && ((ServerEntry) this.serverList.get(i)).userCount <= ServerSelectScene.maxPlayers) {
                        this.selectedServer = i;
                        connectSelectedServer();
                        return;
                    }
                }
                for (int i = 0; i < this.serverList.size(); i++) {
                    if (((ServerEntry) this.serverList.get(i)).userCount < ServerSelectScene.maxPlayers) {
                        this.selectedServer = i;
                        break;
                    }
                }
                // No server is under capacity. Using the list size sends the flow to the failure
                // branch.
                if (this.selectedServer == -1) {
                    this.selectedServer = this.serverList.size();
                }
            }
        } else {
            // The queued index is used once and then cleared, so the next list refresh does not
            // repeat it.
            this.selectedServer = this.pendingServerIndex;
            this.pendingServerIndex = -1;
        }
        // An index past the list leaves no server chosen. The "no free server" message is shown,
        // the cover and loading indicator are cleared, and the flow enters state 9, where the next
        // tap goes to the authentication scene.
        if (this.selectedServer < this.serverList.size()) {
            connectSelectedServer();
            return;
        }
        this.selectedServer = -1;
        this.menu.setFlags(0);
        this.menu.setupActiveMessage(new String[] { ISFramework.getString("channel_scene_server_max"), ISFramework.getString("channel_scene_server_re_connnect") }, ISFramework.getString("close"));
        this.pendingDialog = false;
        if (ISFramework.isLoadingVisible()) {
            ISFramework.hideLoading();
        }
        this.connectState = 9;
    }

    /**
     * With GameConfig.unifiedWorldEnabled set, worlds 2 and 3 are stored as world 1. World 4 turns
     * on the forced update and every other world turns it off. The world goes to
     * FileSizeTable.setLoginState and, outside trial mode, is saved to preferences.
     */
    public ServerSelectScene(int worldNo) {
        this();
        this.worldNumber = worldNo;
        if (GameConfig.unifiedWorldEnabled == 1) {
            if(worldNo == 2 || worldNo == 3){
                worldNo = 1;
            }
        }
        this.worldNumber = worldNo;
        if (this.worldNumber == 4) {
            FileSizeTable.getInstance();
            FileSizeTable.setForceUpdate(true);
        } else {
            FileSizeTable.getInstance();
            FileSizeTable.setForceUpdate(false);
        }
        FileSizeTable.setLoginState(this.worldNumber);
        FileSizeTable.getInstance();
        if (!FileSizeTable.isTrialMode()) {
            SharedPreferences sp = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0);
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("WORLD_NUMBER", this.worldNumber);
            editor.commit();
        }
    }
    /**
     * A true waitDialog starts the scene in pending mode. No list is drawn, touches are ignored,
     * and a server is picked automatically once the list arrives.
     */
    public ServerSelectScene(int worldNo, boolean waitDialog) {
        this(worldNo);
        this.pendingDialog = waitDialog;
    }
    /**
     * Queues a direct-login request for server number serverNo with id serverId. The number
     * selects the row, and the id goes to the next scene.
     */
    public ServerSelectScene(int worldNo, int serverNo, int serverId, boolean waitDialog) {
        this(worldNo, waitDialog);
        // An index of 0 only marks a pending request. The real target is found by server id
        // through targetServerNo.
        this.pendingServerIndex = 0;
        this.targetServerNo = serverNo;
        this.targetServerId = serverId;
    }
    /**
     * extraValue reaches CharacterSelectScene only through the direct-login path in update().
     */
    public ServerSelectScene(int worldNo, int serverNo, int serverId, boolean waitDialog, int extraValue) {
        this(worldNo, serverNo, serverId, waitDialog);
        this.extraParam = extraValue;
    }
    /**
     * When not coming from the title screen, serverIndex is queued as a list index.
     * selectAvailableServer() uses it directly when direct login is off.
     */
    public ServerSelectScene(int worldNo, int serverIndex, boolean waitDialog, boolean fromTitle) {
        this(worldNo, waitDialog);
        this.pendingServerIndex = serverIndex;
        // From the title screen, serverIndex is taken as a server id to match, not as a list
        // index.
        if (fromTitle) {
            this.pendingServerIndex = 0;
            this.targetServerNo = serverIndex;
        }
    }
}
