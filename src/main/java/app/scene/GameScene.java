/*
 * Runs the in-field game scene. load builds every field subsystem, waits for the native client
 * data, enters the area and sets the camera. update then advances all systems each frame, polls
 * server change flags every 100 ms and checks the login state every 500 ms. draw renders either
 * the full 3D world with its HUD or only the UI layers, and dispose releases the subsystems again.
 * Touches and keys are routed by priority to dialogs, menus, the virtual keypad, shortcuts, camera
 * drags and tap targeting. Per-pointer gesture state is shared through static arrays in
 * VirtualKeypad, and the sceneState field, rebuilt every update, selects the draw path and gates
 * input.
 */
package app.scene;

import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import app.config.CrashReporter;
import app.config.DownloadManager;
import app.config.FeedbackController;
import app.config.FrameTimer;
import app.config.GameConfig;
import app.config.GameSurfaceView;
import app.config.ReportConfig;

import com.galnenia.iruna_alpha.GameRenderer;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.SceneManager;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeGraphics;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.Native.NativeUnzip;

import app.skill.AchievementManager;
import app.skill.AreaEffect;
import app.skill.ChatHistory;
import app.skill.CollectionManager;
import app.skill.CompanionManager;
import app.skill.DailyNotice;
import app.skill.DialogController;
import app.skill.GuildInfo;
import app.skill.IconLoader;
import app.skill.ItemBoxManager;
import app.skill.ObjectMarker;
import app.skill.OnlineStatusManager;
import app.skill.PromptRegistry;
import app.skill.QuestTracker;
import app.skill.ResourceUpdateThread;
import app.skill.RideManager;
import app.skill.ServerEntry;
import app.skill.SkillCooldownManager;
import app.skill.TreasureManager;
import app.skill.WeatherEffect;

import app.ui.BalanceDataMenu;
import app.ui.CameraManager;
import app.ui.ChatLogView;
import app.ui.ColorPolygon;
import app.ui.DamageTextManager;
import app.ui.DisplayScaler;
import app.ui.EffectManager;
import app.ui.EffectRenderer;
import app.ui.FloatingLabels;
import app.ui.FogRenderer;
import app.ui.GlTextRenderer;
import app.ui.HudManager;
import app.ui.MarkerRenderer;
import app.ui.MiniWindow;
import app.ui.QuickMenuBar;
import app.ui.RenderQueue;
import app.ui.SpriteManager;
import app.ui.StampScreen;
import app.ui.StatTimer;
import app.ui.SummonStatusBar;
import app.ui.SystemDialog;
import app.ui.TutorialManager;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import app.ui2.BlacklistScreen;
import app.ui2.ChatPanel;
import app.ui2.ChatSender;
import app.ui2.ConnectionSettings;
import app.ui2.EventBanner;
import app.ui2.EventNoticeManager;
import app.ui2.GroupMenu;
import app.ui2.InfoBoard;
import app.ui2.MailNotifier;
import app.ui2.MainMenu;
import app.ui2.NoticeView3;
import app.ui2.PartyRecruitManager;
import app.ui2.RecycleScreen;
import app.ui2.ResurrectionScreen;
import app.ui2.ShortcutManager;
import app.ui2.StatusIconManager;
import app.ui2.VirtualKeypad;

import app.renbetra.GameTimer;
import app.renbetra.SceneController;
import app.renbetra.ScreenFader;
import app.renbetra.ScriptManager;
import app.renbetra.ScriptState;

import app.input.InputBlocker;
import app.input.KeyInput;
import app.input.TouchInput;

import app.player.DebugPlayer;
import app.player.EffectTarget;
import app.player.FieldCharacter;
import app.player.MapTouchArea;
import app.player.PlayerActor;

import app.field.MapManager;

import app.config2.FileSizeTable;
import app.config2.VicinageManager;

import app.effect.StageEffects;

import game.battle.MobCache;

import geometry.Vector3;

import audio.BgmPlayer;

/**
 * The scene relies on call order: load must run before draw, because draw uses the overlayLayer
 * that load creates. update assumes load has initialised the managers it ticks, and dispose
 * releases them under the same GameConfig switches that load checked.
 */
public class GameScene extends BaseScene {

    /**
     * Read only by drawGame. When true, MobCache draws its debug view after the 2D projection has
     * been set up, on top of the world and under the HUD.
     */
    public static boolean showDebugOverlay;
    /**
     * When true, drawGame draws the mob labels, nearby player names, markers and companion label
     * in one sprite batch. When false, all of them are hidden together.
     */
    public static boolean drawWorld  = true;
    /**
     * Index 0 is the parts file and index 1 the bitmap file that load attaches to the idle-logout
     * countdown dialog.
     */
    private static final String[] uiPartFiles = {"/ui/parts01.dat", "/ui/parts_icon01.dat"};


    public static boolean showIconLayer = true;

    /**
     * Milliseconds since the last login-state check. update adds each frame's delta and resets it
     * to 0 once it reaches 500.
     */
    private double loginCheckTimer;
    /**
     * Milliseconds since the last server poll. It is reset to 0 once it reaches 100, so change
     * flags are read at most about ten times per second.
     */
    private double serverPollTimer;
    /**
     * Wall-clock time of the last accepted input, taken from System.currentTimeMillis. update
     * measures idleness against it.
     */
    private long idleStartTime;
    /**
     * Last measured idle span in ms, updated only while idle logout is enabled. Above 1800000 the
     * countdown dialog appears. At 1830000 update leaves the scene, and from 1831000 touches are
     * ignored.
     */
    private long idleTime;
    private final int timeoutMs = 30000;
    /**
     * Milliseconds of play spent at or above the temperature limit. A warning is posted each time
     * it reaches 3000000, after which it restarts from 0.
     */
    int temperatureTimer;
    /**
     * Set by load when the stored login-bonus date key differs from today's. update clears it once
     * the notice dialog is shown, so the dialog appears at most once per load.
     */
    private boolean loginBonusPending = false;
    /**
     * Set only by the two-argument constructor. It enables the server-change chat notice in load.
     */
    private boolean serverSelectPending = false;
    /**
     * Non-zero values become the script area target at the end of load. Set only by the
     * two-argument constructor.
     */
    private int startMode = 0;
    /**
     * When false, drawGame skips the player's shadow, the player model and the script draw pass,
     * but still draws the after-image.
     */
    public static boolean drawSceneEnabled = true;
    /**
     * Only the bit 1L << 32 is used. It marks a guild-home BGM download started by this scene,
     * which keeps the guild-home block in update running on later polls.
     */
    private long guildBgmFlags;
    /**
     * Time in ms gathered while the guild-home BGM download is busy. Past 30000 the pending mark
     * in guildBgmFlags is dropped.
     */
    private double guildBgmTimeout;

    /**
     * Per-frame scene state. update rebuilds it from actionController.getState(), ORs in the
     * script tick, and may force it to 1. Bit 0 selects UI-only drawing and stops field touches,
     * bit 8 (256) hides the action controller in UI-only drawing, and bit 12 (4096) forces menu 0.
     */
    public int sceneState  = 0;
    /**
     * Set when the 500 ms check finds the login lost. It blocks keys and field touches, hides the
     * HUD, and leads to TitleScene once system dialog 15 is closed.
     */
    boolean connectionLost  = false;
    /**
     * Login-bonus notice while it is open. Non-null means touches go only to it, drawUiOnly draws
     * it alone, and update keeps sceneState at 1.
     */
    private NoticeView3 pendingDialog = null;
    /**
     * Full-screen dimming polygon created in load and drawn while InputBlocker is active. It is
     * null until load runs.
     */
    private ColorPolygon overlayLayer  =null;
    private byte[] flagBytes = { 1, 1, 1, 1, 1, 1, 1, 1 };
    /**
     * Fog blend factor from 0 to 1000, where 0 leaves the map's fog and clear colours unchanged
     * and 1000 applies the full shift. updateFog advances it and uses the value from the previous
     * frame.
     */
    private double fadeProgress = 0.0;

    /**
     * On-screen keypad. It handles button presses, recentres its stick on reset, and owns the
     * static touchState, touchX and touchY arrays used per pointer.
     */
    private final VirtualKeypad touchHandler = new VirtualKeypad();
    /**
     * Declared as ChatSender but built as a MainMenu. processEvents casts it back to MainMenu to
     * read shortcuts, so the two types must stay compatible.
     */
    private final ChatSender actionController = new MainMenu();
    private final ChatPanel moveController = new ChatPanel();
    /**
     * Shown while the player cannot act or while it reports isShowing. In those cases it takes
     * touches before any field handling.
     */
    private final ResurrectionScreen chatController = new ResurrectionScreen();
    private final SummonStatusBar itemController = new SummonStatusBar();
    private final MailNotifier messageController = new MailNotifier();
    private final DialogController menuController = new DialogController();

    /**
     * Posts the party lottery outcome to the chat log. A result of 2 posts only the cancel text.
     * Any other value first announces the winning numbers, then formats the winner text for 0 or
     * the loser text otherwise with the player's application number. update calls this when
     * change-flag bit 0x800000000 is set.
     */
    private void showPartyLotteryResult() {
        int lotteryResult = NativeConnection.GetPartyLotteryNoticeResult();
        if (lotteryResult == 2) {
            ChatLogView.getInstance().addMessage(0, 0, ISFramework.getString("party_recruitment_chat_cancel"));
        } else {
            PartyRecruitManager.announceWinningNumbers();
            if (lotteryResult == 0) {
                String winnerText = ISFramework.getString("party_recruitment_chat_winner");
                ChatLogView.getInstance().addMessage(0, 0, String.format(winnerText, NativeConnection.GetPartyApplicationNumber()));
            } else {
                String loserText = ISFramework.getString("party_recruitment_chat_loser");
                ChatLogView.getInstance().addMessage(0, 0, String.format(loserText, NativeConnection.GetPartyApplicationNumber()));
            }
        }
    }

    /**
     * Names the player the lottery points at. If the id equals the local player's getJobId value,
     * the local name is used. Otherwise the nearby player list is searched, and nothing is posted
     * when that player is not found. Triggered by change-flag bit 0x400000000.
     */
    private void showPartyLotteryTarget() {
        int targetId = NativeConnection.GetPartyLotteryUserId();
        String targetName;
        if (targetId == PlayerActor.getInstance2().getJobId()) {
            targetName = PlayerActor.getInstance2().getName();
        } else {
            FieldCharacter other = VicinageManager.getInstance().getPlayer(targetId);
            if (other == null) {
                return;
            }
            targetName = other.getName();
        }
        ChatLogView.getInstance().appendMessage(19, 0, ISFramework.getString("party_recruitment_chat_target"), targetName, 0);
    }

    /**
     * Mirrors the native channel mode into the recruit manager. Mode 1 marks it ready and every
     * other value marks it not ready. Triggered by change-flag bit 0x1000000000.
     */
    private void updateBeemoChannelMode() {
        int mode = NativeConnection.GetBeemoChannelMode();
        PartyRecruitManager.getInstance().setReady(mode == 1);
    }

    /**
     * Tap targeting against MobCache. It returns false when no mob is under the touch, or, in a
     * restricted area, when the mob is not targetable for the player's job id and guild id. A
     * first tap, on a different mob or while no target is active, selects the mob with mode 1. A
     * repeat tap on the active target uses the current shortcut slot: no slot or a type above 2
     * drops the target, type 0 or a zero id calls changeTransform(1, 1), and otherwise
     * changeTransform(id, count) is called.
     */
    private boolean handleShortcutTap(int touchIndex) {
        int mobIndex = MobCache.getInstance().findIndexAt(TouchInput.getPoint(touchIndex));
        if (!VicinageManager.getInstance().isUnrestricted()) {
            if (MobCache.getInstance().get(mobIndex) == null || !MobCache.getInstance().get(mobIndex).isTargetIn(PlayerActor.getInstance2().getJobId(), GuildInfo.getInstance().getGuild().getId())) {
                return false;
            }
        }
        if (mobIndex < 0) {
            return false;
        }
        if (mobIndex != EffectTarget.getInstance3().getTargetId() || !EffectTarget.getInstance3().isActive()) {
            EffectTarget.getInstance3().setTarget(mobIndex, 1);
            return true;
        }
        ShortcutManager.ShortcutRow.ShortcutSlot slot = ShortcutManager.getInstance().getCurrentSlot();
        if (slot == null || slot.type > 2) {
            EffectTarget.getInstance3().setActive(false);
            return true;
        } else if (slot.type == 0) {
            PlayerActor.getInstance2().changeTransform(1, 1);
            return true;
        } else {
            int skillId = slot.id;
            int skillLevel = slot.count;
            if (skillId == 0) {
                PlayerActor.getInstance2().changeTransform(1, 1);
                return true;
            } else {
                PlayerActor.getInstance2().changeTransform(skillId, skillLevel);
                return true;
            }
        }
    }

    /**
     * Static bridge used by the Runnables that onKeyDown and onKeyUp queue on GameSurfaceView. The
     * key is handled where those queued events run, not on the thread that received it.
     */
    static void dispatchKeyAction(GameScene scene, int keyCode, boolean isUp) {
        scene.handleKeyAction(keyCode, isUp);
    }

    /**
     * Handles one key press or release. Nothing happens after the connection is lost or once
     * idleTime reaches 1800000 ms, when the logout countdown shows. Any other key restarts the
     * idle clock. While a script or the tutorial blocks input without pass-through, movement and
     * camera stop and windows close. The shortcut check at the end still runs if its own
     * conditions hold.
     */
    private void handleKeyAction(int keyCode, boolean isUp) {
        if (this.connectionLost || this.idleTime >= 1800000) {
            return;
        }
        resetIdleTimer();
        int pressedSlot = 1;
        if ((!ScriptManager.getInstance().isBlocked() && !TutorialManager.getInstance().isRunning()) || ScriptManager.getInstance().isPassThrough()) {
            // Releasing key code 82 acts on menus. On the main menu (id 1) it opens the sub-menu
            // if the player can act and the action controller is not busy. It is ignored on menu
            // 35 with locked chat input or on menu 44 with active text input. On any other menu it
            // returns to the main menu.
            if (isUp && keyCode == 82) {
                if (MainMenu.getCurrentMenu() == 1) {
                    if (PlayerActor.getInstance2().isControllable() && !this.actionController.isBusy()) {
                        MainMenu.showSubMenu();
                    }
                    return;
                }
                if ((MainMenu.getCurrentMenu() == 35 && ChatSender.getActiveWindow().isInputLocked()) || (MainMenu.getCurrentMenu() == 44 && this.actionController.getCurrentWindow().isTextInputActive())) {
                    return;
                }
                MainMenu.goToMain();
                return;
            }
            // dpadActive starts as "the main menu is showing". Off the main menu without a modal
            // window, or while the chat panel takes input, the panel is hidden and dpadActive
            // keeps that value. Otherwise the panel's handleKey result decides. A false result or
            // a modal window stops the player and camera and ends handling.
            boolean dpadActive = MainMenu.getCurrentMenu() == 1;
            if ((!dpadActive && !this.actionController.isModal()) || this.moveController.isInputActive()) {
                this.moveController.hide();
            } else {
                dpadActive = this.moveController.handleKey();
            }
            if (!dpadActive || this.actionController.isModal()) {
                PlayerActor.getInstance2().moveTo(0.0f, 0.0f);
                this.touchHandler.reset();
                CameraManager.CameraRig.elevationSpeed = 0.0f;
                CameraManager.CameraRig.yawSpeed = 0.0f;
                return;
            }
        } else {
            PlayerActor.getInstance2().moveTo(0.0f, 0.0f);
            this.touchHandler.reset();
            CameraManager.CameraRig.elevationSpeed = 0.0f;
            CameraManager.CameraRig.yawSpeed = 0.0f;
            this.actionController.closeAll();
            this.moveController.hide();
            ShortcutManager.ShortcutRow.markAllRowsVisible();
        }
        // Key-driven movement works only outside the UI-only state, with no blocking script and no
        // script wait. Yaw speed is twice the shoulder difference: leftShoulder 1 and
        // rightShoulder 0 give 2. The move vector is the left-minus-right and up-minus-down d-pad
        // difference.
        if (this.sceneState != 1 && !ScriptManager.getInstance().isBlocked() && ScriptManager.getInstance().getWaitTime() <= 0) {
            CameraManager.CameraRig.yawSpeed = (KeyInput.leftShoulder - KeyInput.rightShoulder) * 2;
            PlayerActor.getInstance2().moveTo(KeyInput.dpadLeft - KeyInput.dpadRight, KeyInput.dpadUp - KeyInput.dpadDown);
            // Key code 23 maps to slot 0, 99 to slot 2, and 100 keeps the initial slot 1. Any
            // other key returns after the movement update. A release uses the slot, while a press
            // only selects it.
            if (keyCode != 23) {
                if (keyCode != 99) {
                    if (keyCode != 100) {
                        return;
                    }
                } else {
                    pressedSlot = 2;
                }
            } else {
                pressedSlot = 0;
            }
            if (pressedSlot >= 0) {
                if (isUp) {
                    ShortcutManager.getInstance().useSlot(pressedSlot, 0);
                } else {
                    ShortcutManager.getInstance().selectSlot(pressedSlot, 0);
                }
            }
        }
    }

    /**
     * Ends the gesture a lifted pointer was driving, according to its touchState. State 1 stops
     * the player and recentres the keypad. States 2, 21 and 22 stop camera rotation. State 3 ends
     * a shortcut drag, and state 4 clears the chat selection. The state is zeroed for every value,
     * so the next DOWN on this pointer starts fresh.
     */
    private void resetTouchState(int index) {
        int[] iArr = VirtualKeypad.touchState;
        switch (iArr[index]) {
            case 1:
                PlayerActor.getInstance2().moveTo(0.0f, 0.0f);
                this.touchHandler.reset();
                break;
            case 2:
                CameraManager.CameraRig.elevationSpeed = 0.0f;
                CameraManager.CameraRig.yawSpeed = 0.0f;
                break;
            case 3:
                ShortcutManager.getInstance().onTouchUp2(index);
                break;
            case 4:
                ChatLogView.getInstance().clearSelection();
                break;
            case 21:
            case 22:
                CameraManager.CameraRig.elevationSpeed = 0.0f;
                CameraManager.CameraRig.yawSpeed = 0.0f;
                break;
        }
        iArr[index] = 0;
    }

    /**
     * Runs the native queue processing. update calls it every frame, right after flushSend.
     */
    public static void disconnectNative() {
        NativeConnection.processQueue();
    }

    /**
     * Tap targeting against nearby players from VicinageManager. In a restricted area a player
     * counts only if the guild has a slot for that index, and a negative index means nothing was
     * hit. A first tap selects the player with mode 2 and records the selected id. A repeat tap on
     * the active target calls changeTransform(id, count) for a type 1 or 2 slot with a non-zero
     * id. A type 1 or 2 slot with id 0 does nothing, and anything else drops the target. It
     * returns true whenever a player was hit.
     */
    private boolean tryHandleTapTarget(int touchIndex) {
        int mobIndex = VicinageManager.getInstance().findIndexAt(TouchInput.getPoint(touchIndex));
        if (!VicinageManager.getInstance().isUnrestricted() && GuildInfo.getInstance().getGuild().findSlot(mobIndex) == null) {
            return false;
        }
        if (mobIndex < 0) {
            return false;
        }
        if (mobIndex != EffectTarget.getInstance3().getTargetId() || !EffectTarget.getInstance3().isActive()) {
            EffectTarget.getInstance3().setTarget(mobIndex, 2);
            VicinageManager.getInstance().setSelectedId(mobIndex);
            return true;
        }
        ShortcutManager.ShortcutRow.ShortcutSlot slot = ShortcutManager.getInstance().getCurrentSlot();
        if (slot == null || (slot.type != 1 && slot.type != 2)) {
            EffectTarget.getInstance3().setActive(false);
        } else {
            int skillId = slot.id;
            int skillLevel = slot.count;
            if (skillId != 0) {
                PlayerActor.getInstance2().changeTransform(skillId, skillLevel);
            }
        }
        return true;
    }

    /**
     * Acts on the prompts the registry reports as active. The shortcut read runs only while the
     * action controller reports being on the field; otherwise it is not decremented on that frame.
     * The cast holds because actionController is constructed as a MainMenu. END_GAME switches the
     * scene to WaitScene.
     */
    private void processEvents() {
        List<PromptRegistry.Prompt> events = PromptRegistry.getInstance().getActivePrompts();
        if (events != null) {
            for (PromptRegistry.Prompt event : events) {
                switch (event) {
                    case READ_SHORTCUT_FROM_SERVER:
                        if (actionController.isOnField()) {
                            ((MainMenu) actionController).handleShortcutRead();
                            event.decrement();
                            break;
                        }
                        break;
                    case END_GAME:
                        SceneManager.getInstance().changeScene(new WaitScene());
                        event.decrement();
                        break;
                }
            }
        }
    }

    /**
     * Closes and drops the login-bonus notice. After this, update stops forcing sceneState to 1,
     * and touches return to normal routing.
     */
    private void releaseHandler() {
        if (pendingDialog != null) {
            pendingDialog.close();
            pendingDialog = null;
        }
    }

    /**
     * Restarts idle measurement. Because drawGame shows the countdown only while idleTime is above
     * 1800000, zeroing it removes the countdown at once.
     */
    private void resetIdleTimer() {
        this.idleStartTime = System.currentTimeMillis();
        this.idleTime = 0;
    }

    @Override
    public void dispose() {
        if (this.overlayLayer != null) {
            this.overlayLayer.release();
        }
        if (GameConfig.onlineStatusEnabled == 1) {
            OnlineStatusManager.getInstance().closePopup();
            OnlineStatusManager.getInstance().release();
        }
        BalanceDataMenu.getInstance().release();
        if (this.itemController != null) {
            this.itemController.release();
        }
        if (this.touchHandler != null) {
            this.touchHandler.release();
        }
        MapManager.getInstance().release();
        NativeGraphics.finalizeAvatarALL();
        VicinageManager.getInstance().releaseAll();
        AreaEffect.getInstance().release();
        HudManager.getInstance().release();
        app.pet2.PetManager.getInstance().reset();
        if (GameConfig.quickMenuEnabled == 1) {
            QuickMenuBar.getInstance().release();
        }
        NativeConnection.clientDataBinInitialize();
        NativeConnection.closeConnectServer();
        EffectRenderer.getInstance().release();
        if (MobCache.getInstance() != null) {
            MobCache.getInstance().release();
        }
        StageEffects.getInstance().release();
        if (this.actionController != null) {
            this.actionController.release();
        }
        if (this.moveController != null) {
            this.moveController.release();
        }
        ChatLogView.getInstance().release();
        ScriptManager.getInstance().release();
        SpriteManager.getInstance().release();
        TutorialManager.getInstance().release();
        DamageTextManager.getInstance().release();
        StampScreen.getInstance().release();
        if (EffectTarget.getInstance3() != null) {
            EffectTarget.getInstance3().release();
        }
        if (this.messageController != null) {
            this.messageController.release();
        }
        BgmPlayer.getInstance().release();
        IconLoader.getInstance().release();
        ShortcutManager.getInstance().release();
        MapManager.getInstance().releaseResources();
        EffectManager.getInstance().release();
        if (GameConfig.idleLogoutEnabled == 1) {
            NativeUImanager.deleteSsaFile("/ui/count_down_dialog.dat");
        }
        FeedbackController.getInstance().release();
        PlayerActor.getInstance2().clearTargets();
        PlayerActor.getInstance2().clearEffects();
        PlayerActor.getInstance2().setSelectedIndex(-1);
        if (ReportConfig.getDebugLevel() == 1) {
            DebugPlayer.getInstance().release();
        }
        if (this.pendingDialog != null) {
            this.pendingDialog.close();
            this.pendingDialog = null;
        }
        if (GameConfig.eventBannerEnabled == 1) {
            EventBanner.getInstance().release();
        }
        GameTimer.getInstance().release();
        if (this.chatController != null) {
            this.chatController.release();
        }
        if (GameConfig.guildHomeEnabled == 1) {
            NativeConnection.ReleaseGuildHomeData();
        }
    }

    @Override
    public void draw() {
        // Bit 0 of sceneState picks the path. When it is set, only the UI layers are drawn (menus,
        // the pending dialog). When it is clear, the world and HUD are drawn. For example, a
        // sceneState of 4097 draws the UI only, while 4096 draws the world.
        if ((this.sceneState & 1) == 1) {
            drawUiOnly();
        } else {
            drawGame();
        }
        // The balance debug info is drawn for GM players only, and only on the main menu, on top
        // of either path.
        if (PlayerActor.getInstance2().isGm() && MainMenu.getCurrentMenu() == 1) {
            BalanceDataMenu.getInstance().drawInfo(ScriptManager.getInstance().getDebugInfo());
        }
        // The translucent full-screen layer from load dims everything drawn so far while
        // InputBlocker is active.
        if (InputBlocker.isActive()) {
            overlayLayer.draw();
        }
    }

    @Override
    public void load() {
        // Hides a visible loading indicator before the long setup. hideLoading is also called
        // unconditionally as the last step of load.
        if (ISFramework.isLoadingVisible()) {
            ISFramework.hideLoading();
        }
        NativeConnection.setSceneMode(0);
        // Start of the client-data wait, in uptime milliseconds, so wall-clock changes cannot
        // stretch or cut the 20000 ms limit.
        double startTime = SystemClock.uptimeMillis();
        if (GameConfig.mapPreloadEnabled == 1) {
            MapManager.getInstance().loadMarkerImages();
        }
        HudManager.getInstance().init();
        app.pet2.PetManager.getInstance().loadResources();
        if (GameConfig.quickMenuEnabled == 1) {
            QuickMenuBar.getInstance().init();
        }
        BalanceDataMenu.getInstance().init();
        InputBlocker.reset();
        // Covers the whole screen, with the same colour at all four corners so the dimming is
        // uniform.
        this.overlayLayer = new ColorPolygon(0, 0, GlTextRenderer.getScreenWidth(), GlTextRenderer.getScreenHeight());
        this.overlayLayer.setColors(0x90000000, 0x90000000, 0x90000000, 0x90000000);
        ScriptManager.getInstance();
        ScriptManager.reset();
        // Client data is reset and requested before the wait loop below polls
        // clientDataBinChecknet.
        NativeConnection.clientDataBinInitialize();
        NativeConnection.clientDataBinLoad();
        PlayerActor.getInstance2().setAvatarUuid(NativeConnection.getAvatarUUID());
        EffectTarget.getInstance3().init();
        DamageTextManager.getInstance().init();
        StampScreen.getInstance().init();
        this.touchHandler.init();
        this.touchHandler.load();
        IconLoader.getInstance().load();
        StatusIconManager.getInstance().setPage((short) 0);
        GuildInfo.getInstance().clear();
        if (GameConfig.guildDataEnabled == 1) {
            GuildInfo.getInstance().loadHome();
        }
        ChatHistory.getInstance().setCapacity(50);
        ChatHistory.getInstance().getEntries().clear();
        RideManager.getInstance().reset();
        // wait up to 20 seconds for the client data to arrive
        double now = startTime;
        // Each pass sleeps 1 ms and rereads uptime. A non-zero checknet result ends the wait. On
        // timeout, the current state is reported together with a fresh Exception for its stack
        // trace, and loading continues either way. The loop blocks the thread that called load for
        // up to 20 s.
        while (true) {
            double waited = now - startTime;
            if (NativeConnection.clientDataBinChecknet() != 0) {
                break;
            }
            if (waited > 20000.0d) {
                CrashReporter.reportWithMessage(new Exception(), "GameScene Shortcut comstate = " + NativeConnection.clientDataBinChecknet());
                break;
            }
            SystemClock.sleep(1);
            now = SystemClock.uptimeMillis();
        }
        ShortcutManager.getInstance().load();
        TreasureManager.getInstance().init();
        // Environment values are indexed by the ordinal of the EnvironmentFlag constant, so
        // reordering that enum changes which value is read. An exception while setting the item
        // event is swallowed, so load goes on.
        ScriptManager.getInstance().setSeasonEvent(NativeConnection.getEnviromentValue(FileSizeTable.EnvironmentFlag.ENV_SEASONEVENT.ordinal()));
        try {
            ScriptManager.getInstance().setItemEvent(NativeConnection.getEnviromentValue(FileSizeTable.EnvironmentFlag.ENV_ITEM_EVENT.ordinal()));
        } catch (Exception e) {
        }
        NativeConnection.ItemSetInOrder();
        NativeConnection.loadItemData();
        NativeConnection.loadEquipData();
        NativeConnection.loadSkillData();
        NativeConnection.loadStateAddData();
        NativeConnection.loadStatusData();
        NativeConnection.syncPlayerState();
        NativeConnection.loadStatusData();
        ScriptManager.getInstance().reloadQuests();
        ScriptManager.getInstance().getMarkers().clear();
        ScriptState.setPhase(0);
        NativeConnection.loadQuestFlags();
        // With shortcut sync on, shortcuts are refreshed and marked not updated before sync. The
        // mount-change handler in update refreshes them the same way but marks them updated.
        if (GameConfig.shortcutSyncEnabled == 1) {
            ShortcutManager.getInstance().refresh();
            ShortcutManager.getInstance().setUpdated(false);
        }
        if (GameConfig.shortcutSyncEnabled == 1) {
            ShortcutManager.getInstance().sync();
        }
        MapManager.getInstance().prepare();
        // Flag 260 decides how the area is entered. Without it, the server's warp area is loaded
        // and its position applied. With it, the current map is announced to the server here, and
        // the area-entry hooks run further down.
        boolean areaFlag = FileSizeTable.hasFlag(260);
        // A fresh login enters the area the server holds the character in, at its position.
        if (!areaFlag && FileSizeTable.loadWorldData(NativeConnection.getWarpArea()[0])) {
            NativeConnection.applyWarpPosition();
        }
        if (areaFlag) {
            // The cast binds before the multiplication, so positions are truncated to whole units
            // before being scaled by 256. For example, x = 12.7 sends 3072, not 3251. Party-only
            // maps use a separate call that also passes the area id.
            int mapId = MapManager.getInstance().getMapId();
            if (MapManager.isPartyOnly(mapId)) {
                NativeConnection.partyOnlyAreaChange(mapId, (int) (PlayerActor.getInstance2().getPosition().x) * 256, (int) (PlayerActor.getInstance2().getPosition().z) * 256, MapManager.getInstance().getAreaId());
            } else {
                NativeConnection.areaChange(mapId, (int) (PlayerActor.getInstance2().getPosition().x) * 256, (int) (PlayerActor.getInstance2().getPosition().z) * 256);
            }
        }
        // The camera is reset to follow the player's position, with a fixed offset and the yaw
        // taken from the player's y rotation.
        CameraManager.getPrimaryRig().reset();
        CameraManager.getPrimaryRig().setTarget(PlayerActor.getInstance2().getPosition());
        CameraManager.getPrimaryRig().setOffset(new Vector3(32.0F, 10.3F, 165.7F));
        CameraManager.getPrimaryRig().setYaw(PlayerActor.getInstance2().getRotation().y);
        this.actionController.init();
        this.moveController.init();
        this.chatController.init();
        this.itemController.init();
        FogRenderer.setup(9729, 4353);
        MobCache.getInstance().init();
        VicinageManager.getInstance().init();
        // Both poll timers restart, so the first server poll comes about 100 ms after load and the
        // first login check about 500 ms after.
        loginCheckTimer = 0.0;
        serverPollTimer = 0.0;
        EffectRenderer.getInstance().init();
        if (GameConfig.shortcutSyncEnabled == 1) {
            SkillCooldownManager.getInstance().reset();
        }
        ChatLogView.getInstance().init();
        TutorialManager.getInstance().init();
        // Only when the area was entered by flag 260: scripts start for the current map, HUD and
        // scripts get their area-entry calls, and system dialog 15 is closed.
        if (areaFlag) {
            ScriptManager.getInstance().start(MapManager.getInstance().getMapId(), 1);
            HudManager.getInstance().onAreaEntered();
            ScriptManager.getInstance().onAreaEntered();
            SystemDialog.close(15);
        }
        this.actionController.refreshStatus();
        // Preset to the warning threshold, so the first frame at or above the temperature limit
        // posts the warning immediately.
        temperatureTimer = 3000000;
        this.messageController.init();
        if (ReportConfig.getDebugLevel() == 1) {
            DebugPlayer.getInstance().init();
        }
        // Leaves the load state at STATE_NONE, which the first server poll in update moves to
        // STATE_CHECKED.
        FileSizeTable.getInstance().setFlags((short) 0, (short) 0);
        FileSizeTable.getInstance().setState(FileSizeTable.LoadState.STATE_NONE);
        NativeConnection.sendInquiryNewMail();
        if (GameConfig.eventBannerEnabled == 1) {
            EventBanner.getInstance().load();
        }
        NativeConnection.clientDataBinInitialize();
        MapManager.getInstance().refreshMarkers();
        StageEffects.getInstance().init();
        // Loads the countdown dialog and its icon file from uiPartFiles and shows frame 1. dispose
        // deletes the dialog again under the same switch.
        if (GameConfig.idleLogoutEnabled == 1) {
            NativeUImanager.loadSsaFileB(ReportConfig.reportDir, "/ui/count_down_dialog.dat", uiPartFiles[0], 2.0F);
            NativeUImanager.AddBmpFile(ReportConfig.reportDir, "/ui/count_down_dialog.dat", uiPartFiles[1]);
            NativeUImanager.gotoFrame("/ui/count_down_dialog.dat", 1);
        }
        resetIdleTimer();
        // Area type 0 is sent for unrestricted areas and 1 for all others. The same restriction
        // decides tap targeting in onTouch2.
        if (VicinageManager.getInstance().isUnrestricted()) {
            NativeConnection.setAreaType(0);
        } else {
            NativeConnection.setAreaType(1);
        }
        NativeConnection.SetFixCramItemUseFlag(1);
        PlayerActor.getInstance2().setAction(-1);
        PlayerActor.getInstance2().setMotion(-2, 0);
        PlayerActor.getInstance2().setEmotion(0, 0);
        PlayerActor.getInstance2().setWeaponState(0);
        NativeConnection.RequestBonusStatusFromServer();
        GuildInfo.getInstance().getNotices().reset();
        StatusIconManager.getInstance().reset();
        QuestTracker.reset();
        InfoBoard.getInstance().reset();
        FileSizeTable.getInstance();
        // The date key is year*10000 + zero-based month*100 + day of month from Calendar, so it
        // changes on each new day. Any difference from the stored key, including the default 0
        // when none is stored, marks the bonus pending. Trial mode never sets it.
        if (!FileSizeTable.isTrialMode()) {
            SharedPreferences pref = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0);
            int savedDate = pref.getInt("LOGIN_BONUS", 0);
            int currentDate = (Calendar.getInstance().get(1) * 10000) + (Calendar.getInstance().get(2) * 100) + Calendar.getInstance().get(5);
            if (savedDate != currentDate) {
                this.loginBonusPending = true;
            }
        }
        if (GameConfig.dailyNoticeEnabled == 1) {
            DailyNotice.getInstance().init();
        }
        ItemBoxManager.getInstance().init();
        CompanionManager.getInstance().init();
        if (GameConfig.companionEnabled == 1) {
            ItemBoxManager.getInstance().loadExtra();
        }
        CollectionManager.getInstance().load();
        CollectionManager.getInstance().refresh();
        if (GameConfig.achievementEnabled == 1) {
            AchievementManager.getInstance().load();
        }
        PlayerActor.getInstance2().setVisible(true);
        // A mission maximum of -1 means it was not received yet, so it is requested from the
        // server.
        if (GameConfig.useMission == 1 && PlayerActor.getMissionMax() == -1) {
            NativeConnection.sendMissionMaxNumber();
        }
        if (GameConfig.eventBannerEnabled == 1) {
            EventBanner.getInstance().start();
        }
        // Compares the stored selected-server name with the server in use. On a difference, a chat
        // notice names both, and the stored name is updated so the notice shows once per change.
        if (GameConfig.serverChangeNoticeEnabled == 1 && this.serverSelectPending && !FileSizeTable.isTrialMode()) {
            SharedPreferences pref2 = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0);
            String savedServerName = pref2.getString("SELECT_SERVER_NAME", "");
            String currentServerName = MapManager.getInstance().getServerName();
            if (!savedServerName.equals(currentServerName)) {
                String changeMsg = String.format(ISFramework.getString("change_connect_server"), savedServerName, currentServerName);
                ChatLogView.getInstance().addMessage(7, 0, changeMsg);
                SharedPreferences.Editor editor = pref2.edit();
                editor.putString("SELECT_SERVER_NAME", currentServerName);
                editor.commit();
            }
        }
        this.menuController.init();
        if (GameConfig.onlineStatusEnabled == 1) {
            OnlineStatusManager.getInstance().init();
        }
        ResourceUpdateThread resourceUpdateThread = new ResourceUpdateThread();
        resourceUpdateThread.start();
        // -1 means no saved direction. Otherwise the saved direction is applied once and then
        // cleared.
        float savedDirection = PlayerActor.getInstance2().getSavedDirection();
        if (savedDirection != -1.0f) {
            PlayerActor.getInstance2().setDirection(savedDirection);
            PlayerActor.getInstance2().clearSavedDirection();
        }
        if (this.startMode != 0) {
            ScriptManager.getInstance().setAreaTarget(this.startMode, 0, 0);
        }
        // Clears the guild BGM download mark, so no download appears pending in the new scene.
        guildBgmFlags = 0;
        EventNoticeManager.getInstance().init();
        if (GameConfig.loginCheckEnabled == 1) {
            FileSizeTable.getInstance().scheduleDbCheck();
        }
        ISFramework.hideLoading();
    }

    @Override
    public void onShow() {
        if (this.actionController != null) {
            this.actionController.pause();
        }
    }

    @Override
    public void onTouch2(MotionEvent event) {
        // Pointer data is stored first, so every check below reads this event's actions and
        // points.
        TouchInput.onTouch(event);
        if (GameConfig.onlineStatusEnabled == 1) {
            OnlineStatusManager.getInstance().closePopup();
        }
        // An open login-bonus notice takes the touch exclusively. It is released once the action
        // controller reports a consumed close.
        if (this.pendingDialog != null) {
            this.pendingDialog.handleTouch();
            if (this.actionController.consumeClose()) {
                releaseHandler();
                return;
            }
            return;
        }
        // An open dialog controller only closes on this touch; nothing behind it reacts.
        if (this.menuController != null && this.menuController.isOpen()) {
            this.menuController.close();
            return;
        }
        // From 1831000 ms of idleness all touches are ignored. Between 1800000 and that point,
        // only the countdown button counts. Below it, any touch restarts the idle clock.
        if (GameConfig.idleLogoutEnabled == 1) {
            if (this.idleTime >= 1831000) {
                return;
            }
            // while the logout countdown is shown only its button is accepted
            if (this.idleTime > 1800000) {
                // events holds pairs of part name and action, so i steps by 2. An UP on
                // dialogbutton_hit0 passes the pair index to moveToPart and restarts the idle
                // clock; any other touch is dropped.
                int eventCount = NativeUImanager.getEventCount("/ui/count_down_dialog.dat");
                for (int i = 0; i < eventCount; i += 2) {
                    String partName = NativeUImanager.events[i];
                    if (NativeUImanager.events[i + 1].equals("UP") && partName.equals("dialogbutton_hit0")) {
                        ISFramework.moveToPart(i);
                        resetIdleTimer();
                        return;
                    }
                }
                return;
            }
            resetIdleTimer();
        }
        // Stage effects see the touch before the connection-lost check, so they still react after
        // a disconnect.
        StageEffects.getInstance().onTouch();
        if (this.connectionLost) {
            return;
        }
        // While the player cannot act, only the resurrection screen and, if it is not taking text
        // input, the chat panel get the touch.
        if (!PlayerActor.getInstance2().isControllable()) {
            this.chatController.handleTouch();
            if (!this.moveController.isInputActive()) {
                this.moveController.handleTouch();
                return;
            }
            return;
        }
        if (this.chatController.isShowing()) {
            this.chatController.handleTouch();
            if (!this.moveController.isInputActive()) {
                this.moveController.handleTouch();
                return;
            }
            return;
        }
        boolean moveHandled;
        // moveHandled ends up true only when the field may react to this touch. It comes from the
        // action controller, then the chat panel, and is forced true while the panel takes text
        // input. A false result or a modal window stops movement and camera and ends handling.
        if ((!ScriptManager.getInstance().isBlocked() && !TutorialManager.getInstance().isRunning()) || ScriptManager.getInstance().isPassThrough()) {
            moveHandled = this.actionController.handleTouch();
            if (!moveHandled && !this.actionController.isModal()) {
                ChatLogView.getInstance().clearSelection();
                this.moveController.hide();
            } else if (!this.moveController.isInputActive()) {
                moveHandled = this.moveController.handleTouch();
            } else {
                moveHandled = true;
            }
            if (!moveHandled || this.actionController.isModal()) {
                PlayerActor.getInstance2().moveTo(0.0f, 0.0f);
                ChatLogView.getInstance().clearSelection();
                this.touchHandler.reset();
                CameraManager.CameraRig.elevationSpeed = 0.0f;
                CameraManager.CameraRig.yawSpeed = 0.0f;
                return;
            }
            // In debug builds on the field, the debug player may consume the touch before any
            // field gesture.
            if (ReportConfig.getDebugLevel() == 1 && this.actionController.isOnField() && DebugPlayer.getInstance().handleTouch()) {
                return;
            }
        } else {
            // A blocking script without pass-through is skipped ahead on touch, and movement,
            // camera and windows are reset. The chat panel still handles the touch while the
            // script runs.
            ScriptManager.getInstance().skip();
            PlayerActor.getInstance2().moveTo(0.0f, 0.0f);
            this.touchHandler.reset();
            CameraManager.CameraRig.elevationSpeed = 0.0f;
            CameraManager.CameraRig.yawSpeed = 0.0f;
            this.actionController.closeAll();
            if (ScriptManager.getInstance().isRunning()) {
                moveHandled = this.moveController.handleTouch();
            } else {
                this.moveController.hide();
                moveHandled = false;
            }
            ShortcutManager.ShortcutRow.markAllRowsVisible();
        }
        // In the UI-only state no per-pointer field gestures run.
        if (this.sceneState == 1) {
            return;
        }
        // Walks all 15 pointer slots. A lifted pointer first ends its gesture, then scripts get
        // the first chance to consume it, and only then do the camera, keypad, shortcut and
        // targeting gestures below run.
        for (int i2 = 0; i2 < 15; i2++) {
            if (TouchInput.getAction(i2) != TouchInput.TouchAction.NON) {
                if (TouchInput.getAction(i2) == TouchInput.TouchAction.UP) {
                    resetTouchState(i2);
                }
                if (ScriptManager.getInstance().handleTouch(TouchInput.getPoint(i2), this.touchHandler)) {
                    continue;
                } else if (!ScriptManager.getInstance().isBlocked() && !ScriptManager.getInstance().isCutscene()) {
                    // During a script wait, any gesture on this pointer is cancelled.
                    if (ScriptManager.getInstance().getWaitTime() > 0) {
                        VirtualKeypad.touchState[i2] = 0;
                    } else if (TouchInput.getAction(i2) == TouchInput.TouchAction.MOVE) {
                        switch (VirtualKeypad.touchState[i2]) {
                            case 1:
                                // The move stick (state 1) ends when the finger crosses into the
                                // right half of the screen. Otherwise the move vector runs from
                                // the finger back to the anchor: anchor (100, 400) and finger
                                // (130, 380) give moveTo(-30, 20).
                                if (TouchInput.getPoint(i2).x > ((float) (GlTextRenderer.getScreenWidth() / 2))) {
                                    PlayerActor.getInstance2().moveTo(0.0f, 0.0f);
                                    VirtualKeypad.touchState[i2] = 0;
                                    this.touchHandler.reset();
                                } else if (moveHandled) {
                                    PlayerActor.getInstance2().moveTo(VirtualKeypad.touchX[i2] - TouchInput.getPoint(i2).x, VirtualKeypad.touchY[i2] - TouchInput.getPoint(i2).y);
                                    this.touchHandler.moveStick(TouchInput.getPoint(i2).x, TouchInput.getPoint(i2).y);
                                    FeedbackController.getInstance().setStrength(3);
                                    FeedbackController.getInstance().startContinuous();
                                    if (GameConfig.cameraFollowEnabled == 1) {
                                        CameraManager.getPrimaryRig().checkAutoRotate();
                                    }
                                }
                                ChatLogView.getInstance().setInputMode(2);
                                PlayerActor.getInstance2().getMoveMarker().reset();
                                break;
                            case 2:
                                // Camera drags (state 2) end when the finger crosses into the left
                                // half of the screen, the mirror of the stick rule.
                                if (TouchInput.getPoint(i2).x < ((float) (GlTextRenderer.getScreenWidth() / 2))) {
                                    CameraManager.CameraRig.elevationSpeed = 0.0f;
                                    CameraManager.CameraRig.yawSpeed = 0.0f;
                                    VirtualKeypad.touchState[i2] = 0;
                                } else if (moveHandled) {
                                    // lock the drag to one axis once it moved far enough
                                    if (Math.abs(TouchInput.getPoint(i2).x - VirtualKeypad.touchX[i2]) / 20.0f > 1.0f) {
                                        // More than 20 px of horizontal travel locks the drag to
                                        // yaw (state 21) at -dx/24. For example, dx = 30 gives 1.5
                                        // > 1 and a yaw speed of -1.25.
                                        VirtualKeypad.touchState[i2] = 21;
                                        CameraManager.CameraRig.yawSpeed = -((TouchInput.getPoint(i2).x - VirtualKeypad.touchX[i2]) / 24.0f);
                                        CameraManager.CameraRig.elevationSpeed = 0.0f;
                                    } else {
                                        // Otherwise, more than 24 px of vertical travel locks the
                                        // drag to elevation (state 22) at dy/48. For example, dy =
                                        // 60 gives 2.5 > 1 and 1.25. Smaller drags only turn the
                                        // yaw.
                                        float proposedElevation = Math.abs(TouchInput.getPoint(i2).y - VirtualKeypad.touchY[i2]) / 24.0f;
                                        if (proposedElevation > 1.0f) {
                                            VirtualKeypad.touchState[i2] = 22;
                                            CameraManager.CameraRig.elevationSpeed = (TouchInput.getPoint(i2).y - VirtualKeypad.touchY[i2]) / 48.0f;
                                            CameraManager.CameraRig.yawSpeed = 0.0f;
                                        } else {
                                            CameraManager.CameraRig.yawSpeed = -((TouchInput.getPoint(i2).x - VirtualKeypad.touchX[i2]) / 24.0f);
                                        }
                                    }
                                }
                                ChatLogView.getInstance().setInputMode(2);
                                break;
                            case 3:
                                // Shortcut drags are ignored while the camera is transitioning.
                                if (!CameraManager.getPrimaryRig().isTransitioning()) {
                                    ShortcutManager.getInstance().drag(i2);
                                    ChatLogView.getInstance().setInputMode(2);
                                    break;
                                }
                                break;
                            case 4:
                                ChatLogView.getInstance().handleDrag(i2);
                                break;
                            case 5:
                                // pinch zoom with the first two touches
                                if (VirtualKeypad.touchState[0] == 5 && i2 == 1) {
                                    // The previous squared distance between pointers 0 and 1 is
                                    // taken before their stored points are updated, and the zoom
                                    // gets old minus new. For example, going from (0,0)-(100,0) to
                                    // (0,0)-(120,0) gives 10000 - 14400 = -4400, so spreading the
                                    // fingers passes a negative value.
                                    float curDiffXSq = ((VirtualKeypad.touchX[1] - VirtualKeypad.touchX[0]) * (VirtualKeypad.touchX[1] - VirtualKeypad.touchX[0])) + ((VirtualKeypad.touchY[1] - VirtualKeypad.touchY[0]) * (VirtualKeypad.touchY[1] - VirtualKeypad.touchY[0]));
                                    VirtualKeypad.touchX[0] = TouchInput.getPoint(0).x;
                                    VirtualKeypad.touchY[0] = TouchInput.getPoint(0).y;
                                    VirtualKeypad.touchX[1] = TouchInput.getPoint(1).x;
                                    VirtualKeypad.touchY[1] = TouchInput.getPoint(1).y;
                                    CameraManager.getPrimaryRig().zoom(curDiffXSq - (((VirtualKeypad.touchX[1] - VirtualKeypad.touchX[0]) * (VirtualKeypad.touchX[1] - VirtualKeypad.touchX[0])) + ((VirtualKeypad.touchY[1] - VirtualKeypad.touchY[0]) * (VirtualKeypad.touchY[1] - VirtualKeypad.touchY[0]))));
                                    break;
                                }
                                break;
                            case 21:
                                // Locked yaw and elevation drags keep only their own axis,
                                // measured from the original anchor, until the finger crosses into
                                // the left half.
                                if (TouchInput.getPoint(i2).x < ((float) (GlTextRenderer.getScreenWidth() / 2))) {
                                    CameraManager.CameraRig.elevationSpeed = 0.0f;
                                    CameraManager.CameraRig.yawSpeed = 0.0f;
                                    VirtualKeypad.touchState[i2] = 0;
                                } else if (moveHandled) {
                                    CameraManager.CameraRig.yawSpeed = -((TouchInput.getPoint(i2).x - VirtualKeypad.touchX[i2]) / 24.0f);
                                }
                                ChatLogView.getInstance().setInputMode(2);
                                break;
                            case 22:
                                if (TouchInput.getPoint(i2).x < ((float) (GlTextRenderer.getScreenWidth() / 2))) {
                                    CameraManager.CameraRig.elevationSpeed = 0.0f;
                                    CameraManager.CameraRig.yawSpeed = 0.0f;
                                    VirtualKeypad.touchState[i2] = 0;
                                } else if (moveHandled) {
                                    CameraManager.CameraRig.elevationSpeed = (TouchInput.getPoint(i2).y - VirtualKeypad.touchY[i2]) / 48.0f;
                                }
                                ChatLogView.getInstance().setInputMode(2);
                                break;
                        }
                    } else if (TouchInput.getAction(i2) == TouchInput.TouchAction.UP) {
                        // A lift of the first pointer selects a chat mode from the chat log,
                        // unless the chat panel is taking text input.
                        if (i2 == 0 && !this.moveController.isInputActive()) {
                            this.moveController.selectEntry(ChatLogView.getInstance().handleChatModeSelect(i2));
                        }
                    } else if (TouchInput.getAction(i2) == TouchInput.TouchAction.DOWN && !ChatLogView.getInstance().isChatModeHit(i2) && !CameraManager.getPrimaryRig().isTransitioning()) {
                        if (ShortcutManager.getInstance().handleTouchDown(i2)) {
                            ChatLogView.getInstance().clearSelection();
                            ChatLogView.getInstance().setInputMode(2);
                        } else if (!ChatLogView.getInstance().handleTouchDown(i2)) {
                            if (this.touchHandler.handleButton(i2)) {
                                FeedbackController.getInstance().setStrength(30);
                                FeedbackController.getInstance().startPulse();
                                ChatLogView.getInstance().setInputMode(2);
                            } else {
                                // Field taps need moveHandled and a press that treasure handling
                                // did not consume. Script screen areas, summon status, and action
                                // controller field taps then take precedence over targeting.
                                if (moveHandled && (GameConfig.treasureEnabled != 1 || !TreasureManager.getInstance().handleTouch(TouchInput.getPoint(i2)))) {
                                    if (ScriptManager.getInstance().isInsideScreenTouch(TouchInput.getPoint(i2))) {
                                        ChatLogView.getInstance().setInputMode(2);
                                    } else if (!this.moveController.isLocked() && this.itemController.handleTouch(i2)) {
                                        ChatLogView.getInstance().setInputMode(2);
                                    } else if (this.actionController.handleFieldTap()) {
                                        ChatLogView.getInstance().setInputMode(2);
                                    } else {
                                        // A press inside the map touch area opens menu 46 and
                                        // returns, skipping the remaining pointers and the state-5
                                        // setup below.
                                        if (GameConfig.mapTouchEnabled == 1 && MapTouchArea.getInstance().contains(TouchInput.getPoint(i2))) {
                                            MainMenu.openMenu(46);
                                            return;
                                        }
                                        // Tap mode 1 tries mobs before players; any other mode
                                        // tries players first. If neither is hit, the current
                                        // target is cleared.
                                        if (EffectTarget.getInstance3().getTapMode() == 1) {
                                            if (handleShortcutTap(i2)) {
                                                ChatLogView.getInstance().setInputMode(2);
                                            } else if (tryHandleTapTarget(i2)) {
                                                ChatLogView.getInstance().setInputMode(2);
                                            } else {
                                                EffectTarget.getInstance3().clear();
                                            }
                                        } else if (tryHandleTapTarget(i2)) {
                                            ChatLogView.getInstance().setInputMode(2);
                                        } else if (handleShortcutTap(i2)) {
                                            ChatLogView.getInstance().setInputMode(2);
                                        } else {
                                            EffectTarget.getInstance3().clear();
                                        }
                                    }
                                }
                                // Any press that did not hit a keypad button becomes state 5 with
                                // its start point stored. Two such pointers form the pinch zoom
                                // handled on MOVE.
                                VirtualKeypad.touchState[i2] = 5;
                                VirtualKeypad.touchX[i2] = TouchInput.getPoint(i2).x;
                                VirtualKeypad.touchY[i2] = TouchInput.getPoint(i2).y;
                            }
                        }
                    }
                } else if (MapManager.getInstance().getMapId() != 71860) {
                    VirtualKeypad.touchState[i2] = 0;
                }
            }
        }
    }

    @Override
    public void update() {
        // The login-bonus notice waits for a ready map, no cutscene and script flag 36. It stores
        // today's date key first, so the notice is not shown again on the same day, then switches
        // to UI-only drawing.
        if (this.loginBonusPending && MapManager.getInstance().isReady() && !ScriptManager.getInstance().isCutscene() && ScriptManager.getInstance().isFlagSet(36)) {
            SharedPreferences pref = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0);
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt("LOGIN_BONUS", (Calendar.getInstance().get(1) * 10000) + (Calendar.getInstance().get(2) * 100) + Calendar.getInstance().get(5));
            editor.commit();
            this.sceneState = 1;
            this.pendingDialog = new NoticeView3();
            this.pendingDialog.show();
            this.loginBonusPending = false;
        }
        if (GameConfig.dailyNoticeEnabled == 1 && DailyNotice.getInstance().hasPending() && MapManager.getInstance().isReady() && !ScriptManager.getInstance().isCutscene()) {
            DailyNotice.getInstance().show();
        }
        FeedbackController.getInstance().update();
        // Idle time comes from the wall clock. The idleTime < 1830000 guard makes the scene change
        // fire only on the frame that crosses 1830000 ms, not every frame after it.
        if (GameConfig.idleLogoutEnabled == 1) {
            long currentIdle = System.currentTimeMillis() - this.idleStartTime;
            if (this.idleTime < 1830000 && currentIdle >= 1830000) {
                SceneManager.getInstance().changeScene(SceneManager.getInstance().getReturnScene());
            }
            this.idleTime = currentIdle;
        }
        // A blocking script forces menu 0 and drops any active target. Otherwise, once the map is
        // ready and loading has reached STATE_END, the stamp is requested once and the notice is
        // opened.
        if (ScriptManager.getInstance().isBlocked() && !ScriptManager.getInstance().isPassThrough()) {
            if (ChatSender.getCurrentMenu() != 1) {
                ChatSender.openMenu(0);
            }
            if (EffectTarget.getInstance3().isActive()) {
                EffectTarget.getInstance3().clear();
            }
        } else if (MapManager.getInstance().isReady() && !ScriptManager.getInstance().isCutscene() && FileSizeTable.getInstance().getState() == FileSizeTable.LoadState.STATE_END) {
            if (GameConfig.stampRequestLevel > 0 && !StampScreen.getInstance().isRequested()) {
                NativeConnection.requestStamp();
                StampScreen.getInstance().setRequested(Boolean.TRUE);
            }
            if (!StampScreen.getInstance().isOpen()) {
                ChatSender.openNotice();
            }
        }
        if (GameConfig.treasureEnabled == 1) {
            TreasureManager.getInstance().update();
        }
        if (GameConfig.shortcutSyncEnabled == 1) {
            SkillCooldownManager.getInstance().update();
        }
        MobCache.getInstance().update();
        app.pet2.PetManager.getInstance().update();
        EffectTarget.getInstance3().update();
        PlayerActor.getInstance2().updateActor();
        if (GameConfig.weatherEnabled == 1) {
            WeatherEffect.getInstance().update();
        }
        if (GameConfig.companionEnabled == 1) {
            PlayerActor.getInstance2().updateCompanion();
            if (GameConfig.companionUpdateEnabled == 1) {
                CompanionManager.getInstance().update();
            }
        }
        if (GameConfig.mapTouchEnabled == 1) {
            MapTouchArea.getInstance().update();
        }
        CameraManager.getPrimaryRig().update();
        StageEffects.getInstance().update();
        DamageTextManager.getInstance().update();
        MapManager.getInstance().update();
        this.itemController.update();
        ShortcutManager.getInstance().update();
        VicinageManager.getInstance().update();
        MobCache.getInstance().pruneMobs();
        // sceneState is rebuilt here from the action controller, dropping the previous frame's
        // value. The script tick, the pending dialog and the low-HP lock add to it later in this
        // method.
        this.sceneState = this.actionController.getState();
        this.moveController.update();
        this.chatController.update(this.actionController);
        this.touchHandler.update();
        this.messageController.update();
        FloatingLabels.update();
        EffectManager.getInstance().update();
        SpriteManager.getInstance().update();
        ScreenFader.update();
        BgmPlayer.getInstance().update();
        // Both poll timers grow by the frame delta in milliseconds.
        loginCheckTimer += FrameTimer.getDelta();
        serverPollTimer += FrameTimer.getDelta();
        PlayerActor player = PlayerActor.getInstance2();
        // server change flags are polled every 100 ms
        if (serverPollTimer >= 100.0d) {
            serverPollTimer = 0.0d;
            // During a cutscene without pass-through, no server data is processed. Changes wait
            // until the cutscene ends.
            if (!ScriptManager.getInstance().isCutscene() || ScriptManager.getInstance().isPassThrough()) {
                NativeConnection.processIncoming();
                ChatLogView.getInstance().updateHateBar();
                BalanceDataMenu.getInstance().update();
                NativeConnection.processNotices();
                NativeConnection.refreshChangeFlag();
                // Each set bit in the change flag reloads one kind of server data. GM players also
                // get a chat line for most reloads. Several bits can be handled in one poll.
                long changeFlag = NativeConnection.getChangeFlag();
                if ((changeFlag & 2) != 0) {
                    if (player.isGm()) {
                        ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("server_up_skill"));
                    }
                    NativeConnection.loadSkillData();
                }
                if ((changeFlag & 4) != 0) {
                    if (player.isGm()) {
                        ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("server_up_item"));
                    }
                    NativeConnection.loadItemData();
                }
                // Quest changes (bit 16) reload quests, quest flags and map markers. Flag-only
                // changes (bit 1024) skip the quest reload.
                if ((changeFlag & 16) != 0) {
                    if (player.isGm()) {
                        ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("server_up_quest"));
                    }
                    ScriptManager.getInstance().reloadQuests();
                    NativeConnection.loadQuestFlags();
                    MapManager.getInstance().refreshMarkers();
                }
                if ((changeFlag & 1024) != 0) {
                    if (player.isGm()) {
                        ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("server_up_flg"));
                    }
                    NativeConnection.loadQuestFlags();
                    MapManager.getInstance().refreshMarkers();
                }
                if ((changeFlag & 32) != 0) {
                    if (player.isGm()) {
                        ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("server_up_monster"));
                    }
                    NativeConnection.loadMonsterData();
                }
                if ((changeFlag & 128) != 0) {
                    if (player.isGm()) {
                        ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("server_up_friend"));
                    }
                    NativeConnection.loadFriendData();
                }
                if ((changeFlag & 256) != 0) {
                    if (player.isGm()) {
                        ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("server_up_party"));
                    }
                    NativeConnection.loadPartyData();
                }
                if ((changeFlag & 4096) != 0) {
                    if (player.isGm()) {
                        ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("server_up_equip"));
                    }
                    // Equipment is not reloaded while menu 33 is open. The bit is not stored, so a
                    // change that arrives during that menu is not applied in this pass.
                    if (MainMenu.getCurrentMenu() != 33) {
                        NativeConnection.loadEquipData();
                        PlayerActor.getInstance2().reloadEquip(true);
                    }
                }
                if ((changeFlag & 8192) != 0) {
                    if (player.isGm()) {
                        ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("server_up_guild"));
                    }
                    NativeConnection.loadGuildData();
                }
                // The guild message is posted as a header line followed by the message, and only
                // when it is non-empty.
                if ((changeFlag & 16384) != 0) {
                    NativeConnection.loadGuildMessage();
                    String msg = GuildInfo.getInstance().getMessage();
                    if (msg != null && !"".equals(msg)) {
                        ChatLogView.getInstance().addMessage(5, 0, ISFramework.getString("guild_mes"));
                        ChatLogView.getInstance().addMessage(5, 0, GuildInfo.getInstance().getMessage());
                    }
                }
                if ((changeFlag & 32768) != 0) {
                    ChatLogView.getInstance().addMessage(7, 0, ISFramework.getString("new_mes_recevied"));
                    this.messageController.onNewMail();
                }
                if ((131072 & changeFlag) != 0) {
                    if (player.isGm()) {
                        ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("server_up_black_list"));
                    }
                    BlacklistScreen.reloadBlacklist();
                }
                if ((changeFlag & 1073741824) != 0) {
                    BlacklistScreen.reloadIgnoreList();
                }
                NativeConnection.pollChat();
                NativeConnection.pollTrade();
                NativeConnection.pollMail();
                if ((changeFlag & 512) != 0) {
                    if (player.isGm()) {
                        ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("server_up_state_add"));
                    }
                    NativeConnection.loadStateAddData();
                }
                if ((changeFlag & 1) != 0) {
                    if (player.isGm()) {
                        ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("server_up_status"));
                    }
                    NativeConnection.loadStatusData();
                    this.actionController.refreshStatus();
                    StageEffects.getInstance().refresh();
                }
                if ((changeFlag & 1048576) != 0) {
                    ScriptManager.getInstance().refreshObjects();
                }
                if ((changeFlag & 64) != 0) {
                    if (player.isGm()) {
                        ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("server_sc_request"));
                    }
                    NativeConnection.loadShortcutData();
                }
                // The first poll pass always moves the load state from STATE_NONE to
                // STATE_CHECKED, whether or not bit 65536 is set. With that bit set, ban data is
                // also reloaded.
                if ((changeFlag & 65536) != 0) {
                    if (player.isGm()) {
                        ChatLogView.getInstance().addMessage(8, 0, "[サーバ]BAN更新");
                    }
                    if (FileSizeTable.getInstance().getState() == FileSizeTable.LoadState.STATE_NONE) {
                        FileSizeTable.getInstance().setState(FileSizeTable.LoadState.STATE_CHECKED);
                    }
                    NativeConnection.loadBanData();
                } else if (FileSizeTable.getInstance().getState() == FileSizeTable.LoadState.STATE_NONE) {
                    FileSizeTable.getInstance().setState(FileSizeTable.LoadState.STATE_CHECKED);
                }
                NativeConnection.updateClientState();
                if ((262144 & changeFlag) != 0) {
                    if (player.isGm()) {
                        ChatLogView.getInstance().addMessage(8, 0, "[サーバ]ログアウト時間更新");
                    }
                    NativeConnection.loadLogoutTime();
                }
                // A forced notice opens only on a ready map, when no script blocks input or
                // pass-through is on.
                if ((524288 & changeFlag) != 0 && NativeConnection.isForcedNotice() && MapManager.getInstance().isReady() && (!ScriptManager.getInstance().isBlocked() || ScriptManager.getInstance().isPassThrough())) {
                    ChatSender.openNotice();
                }
                if ((4194304 & changeFlag) != 0) {
                    PlayerActor.getInstance2().reloadAppearance();
                }
                if ((8388608 & changeFlag) != 0) {
                    PlayerActor.getInstance2().reloadEquip(false);
                }
                if (GameConfig.onlineStatusEnabled == 1) {
                    // Online status is refreshed on bit 31, using a long literal. Its countdown
                    // ticks on every poll while the remaining value is not negative, and its popup
                    // closes once it has expired.
                    if ((0x80000000L & changeFlag) != 0) {
                        OnlineStatusManager.getInstance().refresh();
                        if (OnlineStatusManager.getInstance().hasChanged()) {
                            OnlineStatusManager.getInstance().notifyChange();
                        }
                    }
                    if (OnlineStatusManager.getInstance().getRemaining() >= 0.0f) {
                        OnlineStatusManager.getInstance().tick();
                    }
                    if (OnlineStatusManager.getInstance().isExpired()) {
                        OnlineStatusManager.getInstance().closePopup();
                    }
                }
                // guild home: download its BGM if missing, then play it or move there
                if ((4294967296L & changeFlag) != 0 || (this.guildBgmFlags & 4294967296L) != 0) {
                    // Outside the guild-home area the mark is cleared. While the downloader is
                    // busy with this scene's download, each poll adds the current frame delta to
                    // the timeout, and the mark is dropped past 30000. A missing file starts a
                    // download when no mark is set. If the mark is set and the file is still
                    // missing, the mark is dropped without a retry.
                    if (MapManager.getInstance().isGuildHomeArea()) {
                        ObjectMarker guildHomeInfo = NativeConnection.getGuildHomeInfo();
                        if (guildHomeInfo != null) {
                            String baseUrl = "http://" + FileSizeTable.buildServerBase() + FileSizeTable.buildFolder2D();
                            String bgmFileName = BgmPlayer.getBgmFileName(guildHomeInfo.getBgmId());
                            if (DownloadManager.getInstance().isBusy() && (this.guildBgmFlags & 4294967296L) != 0) {
                                this.guildBgmFlags |= 4294967296L;
                                this.guildBgmTimeout += FrameTimer.getDelta();
                                if (this.guildBgmTimeout > 30000.0d) {
                                    if (ReportConfig.getDebugLevel() == 1) {
                                        ISFramework.log("TIMEOUT:GUILDHOME_BGM");
                                    }
                                    this.guildBgmFlags &= -4294967297L;
                                }
                            } else if (!NativeUnzip.exists(bgmFileName)) {
                                if ((this.guildBgmFlags & 4294967296L) != 0) {
                                    if (ReportConfig.getDebugLevel() == 1) {
                                        ISFramework.log("ERROR:GUILDHOME_BGM");
                                    }
                                    this.guildBgmFlags &= -4294967297L;
                                } else {
                                    DownloadManager.getInstance().download(baseUrl + bgmFileName, bgmFileName);
                                    this.guildBgmFlags |= 4294967296L;
                                    this.guildBgmTimeout = 0.0d;
                                }
                            } else {
                                // Once the file exists, the same server and map plays the BGM. A
                                // different server is looked up by name in the server list and, if
                                // found, stored in preferences (not in trial mode) before
                                // switching to ServerSelectScene. The same server on a different
                                // map sets an area target instead. The mark is cleared in all
                                // three cases.
                                boolean isMatch = MapManager.getInstance().getServerName().equals(guildHomeInfo.getServerName());
                                if (MapManager.getInstance().getMapId() == guildHomeInfo.getMapId() && isMatch) {
                                    BgmPlayer.getInstance().play("" + guildHomeInfo.getBgmId(), 1, 1, 0);
                                } else if (!isMatch) {
                                    ServerEntry nextServer = null;
                                    Iterator<ServerEntry> it = NativeConnection.parseServerList().iterator();
                                    while (it.hasNext()) {
                                        ServerEntry serverInfo = it.next();
                                        if (serverInfo.name.equals(guildHomeInfo.getServerName())) {
                                            nextServer = serverInfo;
                                            break;
                                        }
                                    }
                                    if (nextServer != null) {
                                        SharedPreferences prevLoginServerPref = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0);
                                        int prevLoginServer = prevLoginServerPref.getInt("PREV_LOGIN_WORLD", 0);
                                        int nextLoginServer = nextServer.id;
                                        int nextLoginCharUUID = prevLoginServerPref.getInt("PREV_LOGIN_AVATAR_UUID", -1);
                                        if (!FileSizeTable.isTrialMode()) {
                                            SharedPreferences.Editor editor2 = prevLoginServerPref.edit();
                                            editor2.putInt("PREV_LOGIN_SERVER", nextLoginServer);
                                            editor2.putInt("SELECT_SERVER", nextServer.id);
                                            editor2.putString("SELECT_SERVER_NAME", nextServer.name);
                                            editor2.putBoolean("IS_PREV_LOGIN_ISLAND", false);
                                            editor2.commit();
                                        }
                                        SceneManager.getInstance().changeScene(new ServerSelectScene(prevLoginServer, nextLoginServer, nextLoginCharUUID, true, guildHomeInfo.getMapId()));
                                    }
                                } else {
                                    ScriptManager.getInstance().setAreaTarget(guildHomeInfo.getMapId(), 0, 0);
                                }
                                this.guildBgmFlags &= -4294967297L;
                            }
                        }
                    } else {
                        this.guildBgmFlags &= -4294967297L;
                    }
                }
                if ((8589934592L & changeFlag) != 0) {
                    EventNoticeManager.getInstance().refresh();
                }
                int fortuneId = NativeConnection.getFortuneState();
                // A fortune is shown only when no script blocks input and script events, messages
                // and queue are all empty. Loading must also have reached STATE_END, with the
                // stamp screen idle or the area safe.
                if (fortuneId != -1 && !ScriptManager.getInstance().isBlocked() && ScriptManager.getInstance().getEventCount() == 0 && ScriptManager.getInstance().getMessageCount() == 0 && ScriptManager.getInstance().getQueueCount() == 0 && FileSizeTable.getInstance().getState() == FileSizeTable.LoadState.STATE_END && (StampScreen.getInstance().isIdle() || MapManager.getInstance().isSafeArea())) {
                    this.actionController.showFortune(fortuneId);
                }
                // For each group chat channel, native state 2 triggers its load and is then set to
                // 3, so each result is acted on once. Channel 11 also requests group info when
                // enabled.
                if ((16777216 & changeFlag) != 0) {
                    if (NativeConnection.getGroupChatState(2) == 2) {
                        NativeConnection.loadChatChannel2();
                        NativeConnection.setGroupChatState(2, 3);
                    }
                    if (NativeConnection.getGroupChatState(9) == 2) {
                        NativeConnection.loadChatChannel9();
                        NativeConnection.setGroupChatState(9, 3);
                    }
                    if (NativeConnection.getGroupChatState(10) == 2) {
                        NativeConnection.loadChatChannel10();
                        NativeConnection.setGroupChatState(10, 3);
                    }
                    if (NativeConnection.getGroupChatState(11) == 2) {
                        NativeConnection.loadChatChannel11();
                        NativeConnection.setGroupChatState(11, 3);
                        if (GameConfig.groupInfoEnabled == 1) {
                            NativeConnection.requestGroupInfoNew();
                            GroupMenu.isDebugMode = true;
                        }
                    }
                    if (NativeConnection.getGroupChatState(12) == 2) {
                        NativeConnection.loadChatChannel12();
                        NativeConnection.setGroupChatState(12, 3);
                    }
                    if (NativeConnection.getGroupChatState(13) == 2) {
                        NativeConnection.loadChatChannel13();
                        NativeConnection.setGroupChatState(13, 3);
                    }
                    // The group join result is reported only while menu 44 is closed. Until then,
                    // state 2 is left as it is and the result is reported on a later poll.
                    if (NativeConnection.getGroupChatState(3) == 2 && MainMenu.getCurrentMenu() != 44) {
                        if (NativeConnection.getGroupJoinResult() == 0) {
                            ChatLogView.getInstance().addMessage(7, 0, ISFramework.getString("group_join_success"));
                        } else {
                            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("group_not_join2"));
                        }
                        NativeConnection.setGroupChatState(3, 3);
                    }
                    // Invite results above 0 are errors: 1 posts the already-joined text and any
                    // other positive value the generic invite error. Result 0 posts nothing, and
                    // the state moves to 3 in every case.
                    if (GameConfig.groupInviteEnabled == 1) {
                        boolean isGroupInviteResult = NativeConnection.getGroupChatState(7) == 2;
                        if (isGroupInviteResult) {
                            int groupInviteResult = NativeConnection.getGroupInviteResult();
                            if (groupInviteResult > 0) {
                                if (groupInviteResult == 1) {
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("group_already_join"));
                                } else {
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("group_err_invite"));
                                }
                            }
                            NativeConnection.setGroupChatState(7, 3);
                        }
                    }
                }
                if ((134217728 & changeFlag) != 0) {
                    StatusIconManager.getInstance().refresh();
                    this.actionController.refreshStatus();
                }
                if ((33554432 & changeFlag) != 0) {
                    NativeConnection.loadObjectData();
                    ScriptManager.getInstance().refreshObjects();
                }
                // Mount changes reload mount data and mark shortcuts as updated. With riding and
                // auto-dismount enabled, a riding player that also has equip data is dismounted.
                if ((67108864 & changeFlag) != 0) {
                    NativeConnection.loadMountData();
                    if (GameConfig.shortcutSyncEnabled == 1) {
                        ShortcutManager.getInstance().refresh();
                        ShortcutManager.getInstance().setUpdated(true);
                    }
                    if (GameConfig.rideEnabled != 0) {
                        boolean playerRideOn = RideManager.getInstance().isRiding(player.getRideId());
                        boolean playerEquipDataExists = RideManager.getInstance().hasEquipData();
                        if (playerRideOn && playerEquipDataExists && GameConfig.autoDismountEnabled != 0) {
                            player.dismount();
                        }
                    }
                }
                if ((0x20000000 & changeFlag) != 0) {
                    RecycleScreen.RecycleManager.instance.finishRecycle();
                }
                // Area updates are sent only when no script blocks input and the map is not
                // loading. The standby check is sent while loading is in STATE_STANDBY.
                if (!ScriptManager.getInstance().isBlocked() && !MapManager.getInstance().isLoading()) {
                    NativeConnection.updateArea();
                    if (FileSizeTable.getInstance().getState() == FileSizeTable.LoadState.STATE_STANDBY) {
                        NativeConnection.sendStandbyCheck();
                    }
                }
                if ((0x400000000L & changeFlag) != 0) {
                    showPartyLotteryTarget();
                }
                if ((0x800000000L & changeFlag) != 0) {
                    showPartyLotteryResult();
                }
                if ((0x1000000000L & changeFlag) != 0) {
                    updateBeemoChannelMode();
                }
            }
        }
        // Network traffic runs every frame, outside the 100 ms poll: receive, optional keep-alive,
        // flushing sends, then queue processing.
        NativeConnection.receive();
        if (ConnectionSettings.keepAlive == 1) {
            NativeConnection.sendKeepAlive();
        }
        EffectRenderer.getInstance().update();
        NativeConnection.flushSend();
        disconnectNative();
        // connection state is checked every 500 ms
        if (loginCheckTimer >= 500.0d) {
            loginCheckTimer = 0.0d;
            // While the debug player records, it is stopped once the login is lost. In both cases
            // update returns here, so the rest of the frame's update is skipped on each 500 ms
            // check.
            if (DebugPlayer.getInstance().isRecording()) {
                if (NativeConnection.getLoginState() != FileSizeTable.ConnectionState.CONNECTION_LOGIN.ordinal()) {
                    DebugPlayer.getInstance().stop();
                    return;
                }
                return;
            }
            // An offline player reconnects when not logged in. As with recording, update returns
            // here on these checks.
            if (PlayerActor.getInstance2().isOffline()) {
                if (NativeConnection.getLoginState() != FileSizeTable.ConnectionState.CONNECTION_LOGIN.ordinal()) {
                    PlayerActor.getInstance2().reconnect();
                    return;
                }
                return;
            }
            // Any state other than CONNECTION_LOGIN counts as lost. A failed connection also
            // cancels a running script. While logged in, position and state are sent to the server
            // outside non-pass-through cutscenes.
            int loginState = NativeConnection.getLoginState();
            if (loginState == FileSizeTable.ConnectionState.CONNECTION_FAILED.ordinal()) {
                this.connectionLost = true;
                SystemDialog.show(15, ISFramework.getString("conect_is_cuted"));
                if (ScriptManager.getInstance().isRunning()) {
                    SceneController.getInstance().cancel();
                }
            } else if (loginState == FileSizeTable.ConnectionState.CONNECTION_LOGIN.ordinal()) {
                if (!ScriptManager.getInstance().isCutscene() || ScriptManager.getInstance().isPassThrough()) {
                    NativeConnection.playerMove(player.getPosition().x, player.getPosition().z);
                    NativeConnection.syncPlayerState();
                    if (GameConfig.companionUpdateEnabled == 1) {
                        NativeConnection.syncCompanion();
                    }
                }
            } else {
                this.connectionLost = true;
                SystemDialog.show(15, ISFramework.getString("conect_is_cuted"));
            }
        }
        ChatLogView.getInstance().update();
        // The script tick ORs its bits into sceneState. Bit 4096 forces menu 0 whenever another
        // menu is open.
        this.sceneState |= ScriptManager.getInstance().tick();
        if ((this.sceneState & 4096) > 0 && MainMenu.getCurrentMenu() != 1) {
            ChatSender.openMenu(0);
        }
        HudManager.getInstance().update(this.sceneState, this.actionController.isOnField(), ScriptManager.getInstance().isBlocked());
        if (GameConfig.quickMenuEnabled == 1) {
            QuickMenuBar.getInstance().update(this.actionController.isOnField());
        }
        AreaEffect.getInstance().update();
        GameTimer.getInstance().update();
        EventNoticeManager.getInstance().update();
        // Hot time accumulates only while the battery reading is at or above 44.0. Because the
        // timer starts at 3000000, the first hot frame warns at once, and later warnings need
        // another 3000000 ms of hot frames.
        if (((double) ISFramework.BatteryReceiver.getTemperature()) >= 44.0d) {
            this.temperatureTimer += (int) FrameTimer.getDelta();
            if (this.temperatureTimer >= 3000000) {
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("temper_of_body_is_lower"));
                this.temperatureTimer = 0;
            }
        }
        // The scene leaves for TitleScene only after the disconnect dialog has been closed.
        if (this.connectionLost && SystemDialog.isClosed()) {
            SceneManager.getInstance().replaceScene(new TitleScene());
        }
        // Repeated every frame while a script or the tutorial blocks input without pass-through,
        // so movement, camera and windows stay reset for the whole block.
        if ((ScriptManager.getInstance().isBlocked() || TutorialManager.getInstance().isRunning()) && !ScriptManager.getInstance().isPassThrough()) {
            PlayerActor.getInstance2().moveTo(0.0f, 0.0f);
            this.touchHandler.reset();
            CameraManager.CameraRig.elevationSpeed = 0.0f;
            CameraManager.CameraRig.yawSpeed = 0.0f;
            this.actionController.closeAll();
            if (!ScriptManager.getInstance().isRunning()) {
                this.moveController.hide();
            }
            ShortcutManager.ShortcutRow.markAllRowsVisible();
        }
        if (ReportConfig.getDebugLevel() == 1) {
            DebugPlayer.getInstance().update();
        }
        // The delta is truncated to whole milliseconds before it is passed to the native side and
        // the ride manager.
        int dt = (int) FrameTimer.getDelta();
        NativeConnection.AdvanceTime(dt);
        RideManager.getInstance().advance(dt);
        // While the notice is open it forces UI-only drawing. Once it reports finished, it is
        // released.
        if (this.pendingDialog != null) {
            this.pendingDialog.update();
            if (this.pendingDialog.isFinished()) {
                releaseHandler();
            } else {
                this.sceneState = 1;
            }
        }
        // In script overlay mode, with the low-HP lock enabled and HP at 0, the scene draws only
        // the UI.
        if (ScriptManager.getInstance().isOverlayMode() && GameConfig.lowHpLockEnabled == 1 && PlayerActor.getInstance2().getHp() == 0) {
            this.sceneState = 1;
        }
        NativeConnection.updateTimers();
        processEvents();
        this.menuController.update();
        // An exit request shows the end-game prompt and is cleared, so the prompt opens once per
        // request.
        if (KeyInput.isExitRequested()) {
            PromptRegistry.getInstance().getPrompt(PromptRegistry.Prompt.END_GAME_DIALOG).show();
            KeyInput.clearExitRequest();
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, KeyEvent event) {
        GameSurfaceView.instance.queueEvent(new Runnable() {
            @Override
            public void run() {
                dispatchKeyAction(GameScene.this, keyCode, false);
            }
        });
        return false;
    }

    @Override
    public boolean onKeyUp(final int keyCode, KeyEvent event) {
        GameSurfaceView.instance.queueEvent(new Runnable() {
            @Override
            public void run() {
                dispatchKeyAction(GameScene.this, keyCode, true);
            }
        });
        return false;
    }

    /**
     * Draws the 3D pass, then the 2D pass. Fog is on for static objects and shadows, off for
     * script markers, target and script drawing, then on again for dynamic objects, effects, alpha
     * sprites and the player.
     */
    public void drawGame() {
        // updateFog sets the clear colour again with its blended value, so the colour set here is
        // replaced before clearScreen runs.
        GlTextRenderer.clearScreenColor(MapManager.getInstance().getClearColor());
        MapManager.getInstance().getMapId();
        updateFog();
        GlTextRenderer.clearScreen();
        GlTextRenderer.setupPerspective();
        FogRenderer.enable();
        MapManager.getInstance().drawStaticObject();
        VicinageManager.getInstance().drawShadows();
        if (drawSceneEnabled) {
            PlayerActor.getInstance2().drawShadow();
        }
        if (ReportConfig.getDebugLevel() == 1) {
            DebugPlayer.getInstance().drawWorld();
            DebugPlayer.getInstance().drawEffects();
        }
        SpriteManager.getInstance().draw(SpriteManager.Layer.Normal);
        if (GameConfig.mapTouchEnabled == 1) {
            MapTouchArea.getInstance().draw();
        }
        if (GameConfig.companionEnabled == 1) {
            PlayerActor.getInstance2().drawCompanion();
        }
        MobCache.getInstance().draw();
        VicinageManager.getInstance().draw();
        FogRenderer.disable();
        ScriptManager.getInstance().getMarkers().draw();
        EffectTarget.getInstance3().draw();
        if (drawSceneEnabled) {
            ScriptManager.getInstance().draw();
        }
        FogRenderer.enable();
        MapManager.getInstance().drawDynamicObject();
        if (GameConfig.treasureEnabled == 1) {
            TreasureManager.getInstance().drawWorld();
        }
        StageEffects.getInstance().drawWorld();
        if (GameConfig.weatherEnabled == 1) {
            WeatherEffect.getInstance().draw();
        }
        EffectManager.getInstance().drawWorld();
        SpriteManager.getInstance().draw(SpriteManager.Layer.Alpha);
        VicinageManager.getInstance().drawSummonUnits();
        if (drawSceneEnabled) {
            // With the render queue on, the player and its after-image are queued and drawn at
            // flush. Otherwise they are drawn in place.
            if (GameConfig.renderQueueEnabled == 1) {
                RenderQueue.getInstance().add(PlayerActor.getInstance2(), PlayerActor.DrawStep.Draw_Separation.ordinal());
            } else {
                PlayerActor.getInstance2().draw();
            }
        }
        if (GameConfig.renderQueueEnabled == 1) {
            RenderQueue.getInstance().add(PlayerActor.getInstance2(), PlayerActor.DrawStep.DrawAfterImage.ordinal());
        } else {
            PlayerActor.getInstance2().drawAfterImage();
        }
        SpriteManager.getInstance().draw(SpriteManager.Layer.Last);
        FogRenderer.disable();
        if (GameConfig.renderQueueEnabled == 1) {
            RenderQueue.getInstance().flush();
        }
        EffectRenderer.getInstance().draw();
        ScreenFader.draw();
        // The 2D pass runs between this push and the pop near the end, under an orthographic
        // projection.
        GlTextRenderer.getGl().glPushMatrix();
        GlTextRenderer.setupOrtho2D();
        // pendingMenu 2 requests an extra label pass that is flushed early and then reset to 0.
        // pendingMenu 1 is handled after the pop instead.
        if (GameConfig.labelPassEnabled == 1 && ShortcutManager.ShortcutRow.ShortcutSlot.pendingMenu == 2) {
            GlTextRenderer.beginSprites();
            FloatingLabels.draw();
            if (GameConfig.companionEnabled == 1) {
                PlayerActor.getInstance2().drawCompanionLabel();
            }
            GlTextRenderer.endSprites();
            GlTextRenderer.flush();
            ShortcutManager.ShortcutRow.ShortcutSlot.pendingMenu = 0;
        }
        if (showDebugOverlay) {
            MobCache.getInstance().drawDebug();
        }
        if (drawWorld) {
            GlTextRenderer.beginSprites();
            MobCache.getInstance().drawLabels();
            VicinageManager.getInstance().drawNames();
            MarkerRenderer.drawAll();
            if (GameConfig.companionEnabled == 1) {
                PlayerActor.getInstance2().drawCompanionLabel();
            }
            GlTextRenderer.endSprites();
        }
        if (GameConfig.treasureEnabled == 1 && MainMenu.getCurrentMenu() == 1) {
            TreasureManager.getInstance().draw();
        }
        EffectManager.getInstance().draw();
        StageEffects.getInstance().draw();
        GlTextRenderer.beginSprites();
        FloatingLabels.draw();
        GlTextRenderer.endSprites();
        // Map markers and shortcuts are hidden during the tutorial, blocking scripts and
        // cutscenes. Markers and keypad are also hidden on menu 35 when chat hiding is on.
        if (!TutorialManager.getInstance().isRunning() && !ScriptManager.getInstance().isBlocked() && !ScriptManager.getInstance().isCutscene()) {
            if (GameConfig.chatHideEnabled == 0 || ChatSender.getCurrentMenu() != 35) {
                MapManager.getInstance().drawMarkers();
            }
            if (this.actionController.isOnField()) {
                ShortcutManager.getInstance().draw();
            }
        }
        if (GameConfig.chatHideEnabled == 0 || ChatSender.getCurrentMenu() != 35) {
            this.touchHandler.draw();
        }
        this.messageController.draw();
        NativeUImanager.drawAll();
        if (!ScriptManager.getInstance().isBlocked()) {
            MiniWindow.getInstance().draw();
        }
        this.itemController.draw();
        this.itemController.drawIcons();
        this.actionController.drawBackground();
        if (GameConfig.tutorialHintEnabled == 1 && PlayerActor.getInstance2().getTutorialStep() == 0 && NativeConnection.isHintAvailable() && MainMenu.getCurrentMenu() == 1) {
            this.itemController.drawHint();
        }
        this.moveController.draw();
        this.actionController.draw();
        if (GameConfig.mapTouchEnabled == 1 && this.actionController.isOnField()) {
            MapTouchArea.getInstance().drawLabel();
        }
        // With overlay ordering on, overlay mode draws the panel overlay before the script update.
        // Otherwise scripts update first, running scripts redraw the native UI and summon status,
        // and the overlay draws last.
        if (GameConfig.overlayOrderEnabled == 1) {
            if (ScriptManager.getInstance().isOverlayMode()) {
                this.moveController.drawOverlay();
                ScriptManager.getInstance().updateScripts();
            } else {
                ScriptManager.getInstance().updateScripts();
                if (ScriptManager.getInstance().isRunning()) {
                    NativeUImanager.drawAll();
                    this.itemController.draw();
                }
                this.moveController.drawOverlay();
            }
        } else {
            ScriptManager.getInstance().updateScripts();
            this.moveController.drawOverlay();
        }
        this.chatController.draw();
        if (!this.connectionLost) {
            HudManager.getInstance().draw();
            app.pet2.PetManager.getInstance().drawIfAvailable();
        }
        if (GameConfig.quickMenuEnabled == 1) {
            QuickMenuBar.getInstance().draw();
        }
        AreaEffect.getInstance().draw();
        GameTimer.getInstance().draw();
        DamageTextManager.getInstance().draw();
        GlTextRenderer.getGl().glClear(256);
        // The stamp screen skips drawing until the map is ready and while a blocking script or
        // cutscene runs.
        if (!MapManager.getInstance().isReady() || ScriptManager.getInstance().isBlocked() && !ScriptManager.getInstance().isPassThrough() || ScriptManager.getInstance().isCutscene()) {
            StampScreen.getInstance().skipDraw();
        } else {
            StampScreen.getInstance().draw();
        }
        this.menuController.draw();
        if (GameConfig.idleLogoutEnabled == 1) {
            if (this.idleTime > 1800000) {
                NativeUImanager.drawSsaOne("/ui/count_down_dialog.dat");
                int[] dialogPosition = NativeUImanager.getPartsPosition("/ui/count_down_dialog.dat", "dialogtext_center1");
                // Font size is the height of the text part, taken as the fourth minus the second
                // position value. The countdown shows whole seconds left: an idleTime of 1805000
                // shows (1831000 - 1805000) / 1000 = 26.
                GlTextRenderer.setFontSize(dialogPosition[3] - dialogPosition[1]);
                GlTextRenderer.setColor(-1);
                GlTextRenderer.drawText(String.format(ISFramework.getString("logout_info1"), Long.valueOf((1831000 - this.idleTime) / 1000)), dialogPosition[0], dialogPosition[1]);
                int[] dialogPosition2 = NativeUImanager.getPartsPosition("/ui/count_down_dialog.dat", "dialogtext_center2");
                GlTextRenderer.drawText(ISFramework.getString("logout_info2"), dialogPosition2[0], dialogPosition2[1]);
                int[] dialogPosition3 = NativeUImanager.getPartsPosition("/ui/count_down_dialog.dat", "dialogbutton_center0");
                GlTextRenderer.drawText(ISFramework.getString("logout_info3"), dialogPosition3[0], dialogPosition3[1]);
            }
        }
        if (ReportConfig.getDebugLevel() == 1) {
            DebugPlayer.getInstance().draw();
            if (!this.actionController.isOnField()) {
                DebugPlayer.getInstance().drawMenu();
                DebugPlayer.getInstance().drawInfo();
            } else {
                DebugPlayer.getInstance().drawCompact();
            }
        }
        GlTextRenderer.getGl().glPopMatrix();
        // A pending flush request is handled after the 2D matrix is popped and then reset.
        if (ShortcutManager.ShortcutRow.ShortcutSlot.pendingMenu == 1) {
            GlTextRenderer.flush();
            ShortcutManager.ShortcutRow.ShortcutSlot.pendingMenu = 0;
        }
    }

    /**
     * UI-only drawing, used while bit 0 of sceneState is set. Menu 38 uses display scale 2 when
     * scaling is enabled.
     */
    public void drawUiOnly() {
        GlTextRenderer.beginFrame();
        GlTextRenderer.getGl().glPushMatrix();
        if (GameConfig.displayScaleEnabled == 1) {
            if (MainMenu.getCurrentMenu() == 38) {
                DisplayScaler.getInstance().setScale(2);
            } else {
                DisplayScaler.getInstance().setScale(1);
            }
        }
        // On low memory with reduced quality, scale 1 overrides the menu-based choice above.
        if (ISFramework.isLowMemory() && ISFramework.reduceQuality) {
            DisplayScaler.getInstance().setScale(1);
        }
        // A pending notice draws alone with the native UI, summon status and the action controller
        // foreground, and the method returns early after popping its matrix.
        if (this.pendingDialog != null) {
            this.pendingDialog.draw();
            NativeUImanager.drawAll();
            this.itemController.draw();
            this.actionController.drawForeground();
            GlTextRenderer.getGl().glPopMatrix();
            return;
        }
        // Menu 42 draws only its own native layer and hides the chat log.
        if (MainMenu.getCurrentMenu() == 42) {
            NativeUImanager.drawSsaA();
        } else {
            NativeUImanager.drawAll();
            this.itemController.draw();
        }
        if (MainMenu.getCurrentMenu() != 42) {
            ChatLogView.getInstance().draw();
        }
        // Bit 256 of sceneState hides the action controller in this path.
        if ((this.sceneState & 256) != 256) {
            this.actionController.draw();
        }
        if (GameConfig.overlayOrderEnabled != 1 || !this.actionController.isChatOpen()) {
            this.moveController.drawOverlay();
        }
        ScriptManager.getInstance().getMarkers().draw();
        if (MainMenu.getCurrentMenu() == 1) {
            ScriptManager.getInstance().updateScripts();
        }
        DamageTextManager.getInstance().draw();
        GlTextRenderer.getGl().glPopMatrix();
    }

    /**
     * Blends the map's fog and clear colours by fadeProgress / 1000, using the progress left from
     * the previous frame, and then advances the progress for the next frame.
     */
    public void updateFog() {
        int[] initialColor = MapManager.getInstance().getFogColor();
        int[] targetColor = MapManager.getInstance().getClearColor();
        float targetYMax = MapManager.getInstance().getFogNear();
        float targetXMax = MapManager.getInstance().getFogFar();
        int[] colorTranstion = new int[4];
        int[] targetColorTranstion = new int[4];
        double elapsedTime = FrameTimer.getDelta();
        // The far distance moves toward 10 and the near distance toward -5. For example, far 100
        // at progress 500 gives 100 - 90 * 0.5 = 55.
        float xMax = targetXMax - ((float) ((targetXMax - 10.0f) * (this.fadeProgress / 1000.0d)));
        float yMax = targetYMax - ((float) ((targetYMax - -5.0f) * (this.fadeProgress / 1000.0d)));
        for (int i = 0; i < 4; i++) {
            // Fog colour components move toward 255 and clear colour components toward 0. At
            // progress 500, fog 55 becomes 155 and clear 200 becomes 100.
            colorTranstion[i] = initialColor[i] - ((int) (((float) (initialColor[i] - 255)) * (this.fadeProgress / 1000.0d)));
            targetColorTranstion[i] = targetColor[i] - ((int) (((float) targetColor[i]) * (this.fadeProgress / 1000.0d)));
        }
        GlTextRenderer.clearScreenColor(targetColorTranstion);
        // Both fog distances are offset by the camera's current distance, so zooming does not move
        // the fog relative to the player.
        FogRenderer.setFog(colorTranstion, yMax + CameraManager.getPrimaryRig().getCurrentDistance(), xMax + CameraManager.getPrimaryRig().getCurrentDistance());
        StatTimer statusAnimationTimer = PlayerActor.getInstance2().getStatTimer();
        // A ride fade-out raises progress by the elapsed ms, capped at 1000. An active status
        // timer drives an eased rise and fall. Otherwise progress decays by the elapsed ms down to
        // 1, except during a cutscene.
        if (RideManager.getInstance().isFadingOut()) {
            this.fadeProgress += elapsedTime;
            if (this.fadeProgress > 1000.0d) {
                this.fadeProgress = 1000.0d;
            }
        } else if (statusAnimationTimer != null && statusAnimationTimer.isActive()) {
            // A start value other than -1 seeds the progress once and is then reset to -1.
            if (statusAnimationTimer.getStartValue() != -1.0f) {
                this.fadeProgress = statusAnimationTimer.getStartValue();
                statusAnimationTimer.setStartValue(-1.0f);
            }
            // The step is (1 - p/1000 + bias)^2 * speed * elapsed / frameTime. With bias 0 and
            // speed 10 at one frame's time, the step is 10 at p = 0 and 2.5 at p = 500. At 1000
            // the speed flips sign, and reaching 0 deactivates the timer.
            double velocity = statusAnimationTimer.getSpeed();
            double fatigueRate = 1.0d - (this.fadeProgress / 1000.0d) + statusAnimationTimer.getBias();
            double progress = fatigueRate * fatigueRate * velocity * (elapsedTime / GameRenderer.getFrameTime());
            this.fadeProgress += progress;
            if (progress >= 0.0d) {
                if (this.fadeProgress > 1000.0d) {
                    this.fadeProgress = 1000.0d;
                    statusAnimationTimer.setSpeed(-statusAnimationTimer.getSpeed());
                }
            } else if (this.fadeProgress <= 0.0d) {
                this.fadeProgress = 0.0d;
                statusAnimationTimer.setActive(false);
            }
        } else if (!ScriptManager.getInstance().isCutscene()) {
            this.fadeProgress -= elapsedTime;
            if (this.fadeProgress < 1.0d) {
                this.fadeProgress = 1.0d;
            }
        }
    }

    /**
     * Default scene: no server-change notice and no start target.
     */
    public GameScene() {
    }

    /**
     * serverSelect enables the server-change notice in load. A non-zero mode becomes the script
     * area target at the end of load.
     */
    public GameScene(boolean serverSelect, int mode) {
        this();
        this.serverSelectPending = serverSelect;
        this.startMode = mode;
    }
}
