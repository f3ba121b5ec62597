/*
 * Runs the title screen as a state machine over ResourceState, stepping from storage permission
 * through the app-version and server checks and the resource download to RESOURCE_CHECKEND, where
 * the title buttons become live. load() builds the layouts, the notice panel, the exit dialog and
 * the text positions, authenticates, and sets the first state, so it must run before draw(),
 * update() or onTouch2() touch those objects. update() polls NativeConnection.checkHttpState()
 * each frame and advances updateState() only while that poll reports 0. draw() and onTouch2() then
 * branch on the same state and on the prologue, account-hold, debug-list and menu flags to decide
 * what is shown and which layout gets the touches. Static fields such as firstLaunch, gameMode,
 * selectedServer, serverCount and promoUrl outlive one instance, so a rebuilt title sees the
 * values an earlier one left.
 */
package app.scene;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.util.Log;
import android.view.MotionEvent;

import app.config.CrashReporter;
import app.config.FrameTimer;
import app.config.GameConfig;
import app.config.ResourcePaths;
import app.config2.FileSizeTable;
import app.field.MapManager;
import app.input.KeyInput;
import app.input.TouchInput;
import app.player.MotionManager;
import app.player.PlayerActor;
import app.skill.PermissionHelper;
import app.skill.SkillManager;
import app.ui.ColorPolygon;
import app.ui.GlTextRenderer;
import app.ui.ScreenFade;
import app.ui.Sprite;
import app.ui.TitleBackdrop;
import app.ui2.AccountHoldView;
import app.ui2.DialogWidget;
import app.ui2.MiniMailSettings;
import app.ui2.NewsPanel;
import app.ui2.PopupDialog;
import app.ui2.ResurrectionScreen;
import app.ui2.ScrollPanel;
import audio.BgmPlayer;
import audio.SePlayer;

import com.galnenia.iruna_alpha.Authenticate;
import com.galnenia.iruna_alpha.DownLoadController;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_en.R;

import java.lang.reflect.Array;
import java.util.List;
import java.util.Vector;

/**
 * Title scene - main menu and resource loading
 * Handles: version check, resource download, login buttons
 */
public class TitleScene extends BaseScene {

    // ── UI resource constants ───────────────────────────────────────────────
    private static final String[] sceneFiles = {
            "/ui/title.dat",
            "/ui/version_check.dat",
            "/ui/server_select.dat",
            "/ui/title_menu.dat"
    };

    /**
     * Index 0 is the sprite sheet that every layout is loaded with; the later entries are extra
     * bitmaps added onto a layout, which is why the server-select loader starts its loop at index
     * 1.
     */
    private static final String[] partsFiles = {
            "/ui/parts01.dat",
            "/ui/parts_icon01.dat",
            "/ui/parts02.dat"
    };

    /**
     * Part names on the title layout that are paired by index with labels[0]; indices 1 to 3 are
     * also paired with labels[1][0..2] while the notice panel is open.
     */
    private static final String[] buttonNames = {
            "button_str0", "button_str1", "button_str2", "button_str3"
    };

    /**
     * Text anchors on the version-check layout: 0 and 1 hold message lines, 2 to 4 are button text
     * areas, and 5 to 7 are the centered maintenance lines; load() caches the position of each one
     * in textRects.
     */
    private static final String[] textNames = {
            "text_str0", "text_str1",
            "button_str0", "button_str1", "button_str2",
            "maintenance_text_center0", "maintenance_text_center1", "maintenance_text_center2"
    };

    /**
     * Entries 0 and 1 anchor the two failure-message lines cached in failButtonRects; entries 2
     * and 3 center the left and right button labels on the version-check layout.
     */
    private static final String[] centerNames = {
            "text_str_center0", "text_str_center1",
            "button_center0", "button_center1"
    };

    // ── Static state ────────────────────────────────────────────────────────
    private static boolean firstLaunch = true;
    /**
     * Static, so the value persists across TitleScene instances; a nonzero value is one of the
     * conditions for showing the promotion menu entry.
     */
    private static int gameMode = 1;
    public static int initialStage = 1;

    // ── Enums ───────────────────────────────────────────────────────────────
    private enum ResourceState {
        /**
         * load() enters at RESOURCE_PERMISSION unless initTitle already chose
         * RESOURCE_PERMISSION_EXPLANATION; once storage is granted, the flow runs through
         * CHECK_APP_VERSION, then CHECKSERVER or ALLOW_DIALOG, then DOWNLOAD_FILES, and ends at
         * CHECKEND.
         */
        RESOURCE_CHECK_APP_VERSION,
        RESOURCE_CHECKSERVER,
        RESOURCE_DOWNLOAD_FILES,
        /**
         * Shared by the maintenance screen (authState 1) and the update-required screen (authState
         * 0); draw() and onTouch2() tell the two apart by authState.
         */
        RESOURCE_UNAVAILABLE_APP_VERSION,
        /**
         * Reached after the downloaded data has been loaded; only in this state do the start,
         * notice, menu and hidden debug buttons act.
         */
        RESOURCE_CHECKEND,
        RESOURCE_FAILDOWNLOAD,
        /**
         * Set once control has been handed to a server-select scene; updateState() has no case for
         * it, so this scene idles from then on.
         */
        RESOURCE_CHECK_AGAIN_COMPLETE,
        RESOURCE_PERMISSION,
        RESOURCE_PERMISSION_EXPLANATION,
        /**
         * Waits on the download-size dialog; the download starts only when the dialog is
         * confirmed.
         */
        RESOURCE_ALLOW_DIALOG,
        RESOURCE_CAN_AGAIN_PERMISSION
    }

    // ── Instance fields ─────────────────────────────────────────────────────
    private double frameTimer = 0.0;
    /**
     * Counts from 0 to 3 and then wraps; draw() shows this many dots after the version-checking
     * message.
     */
    private int animFrame = 0;
    /**
     * Reset to 0 by load() and raised each time the skill data fails to initialize.
     */
    private int retryCount;
    /**
     * With a limit of 3, the first and second failures send the state back to CHECK_APP_VERSION,
     * and the third shows the download-failed screen.
     */
    private static final int MAX_RETRIES = 3;

    /**
     * Exit confirmation dialog created in load(); draw(), update() and onTouch2() call it without
     * a null check, so load() must have run first.
     */
    private DialogWidget confirmDialog;
    /**
     * News panel over the title; while it is visible, the start, shop and menu buttons switch to
     * their notice-view meanings or are ignored.
     */
    private NewsPanel noticeButton;
    /**
     * Allocated only when retryOnFailure is 1 and the distribution code is not 2, and read only in
     * the draw branch that checks the same pair of conditions.
     */
    private int[][] failButtonRects;

    private ResourceState state;

    /**
     * For each textNames entry, holds the part's x at [i][0] and y at [i][1] on the version-check
     * layout.
     */
    private int[][] textRects;
    private int[] textWidths;
    private int textHeight;

    /**
     * Set to 1 when the server check finds maintenance; 0 otherwise. Update URIs, back-key
     * handling and the buttons on the unavailable screen all change with this value.
     */
    private int authState = 0;
    /**
     * handleSkipHit() sets this to 1, after which CHECKSERVER forces authState back to 0, so a
     * later pass skips the maintenance screen.
     */
    private int loginStep;

    /**
     * Six icon sprites for the older menu layout; they are created by loadMenuIcons() and freed by
     * removeMenu().
     */
    private Sprite[] iconButtons;

    /**
     * Row 0 holds the four main title buttons and row 1 holds the notice-view buttons; initTitle()
     * rewrites [0][3], [1][1] and [1][2], and load() may replace [0][0].
     */
    private String[][] labels = {
            {
                    ISFramework.getString("title_start"),
                    ISFramework.getString("title_infomation"),
                    ISFramework.getString("title_web"),
                    ISFramework.getString("title_exit")
            },
            {
                    ISFramework.getString("close"),
                    "",
                    ""
            }
    };

    /**
     * True while the icon menu overlay is open; draw() then adds the menu, and onTouch2() sends
     * touches only to the menu.
     */
    private boolean menuOpened;

    /**
     * Progress counters for the hidden button sequences in handleSecretButton(); resetTaps()
     * zeroes all four of them.
     */
    private int topTaps;
    private int bottomTaps;
    private int bottomLeftTaps;
    private int blockTaps;

    /**
     * Indexed by Authenticate.getDateIndex() when the deadline ticker text is built, so that index
     * must be 0, 1 or 2.
     */
    private String[] ticketNames = new String[3];
    private String ticketDeadline = "";
    /**
     * Static and set on every load() according to the distribution code; menu entry 6 opens it.
     */
    private static String promoUrl;

    /**
     * State of the scrolling deadline ticker, drawn only in test mode 4 once load() finds fewer
     * than seven remaining days.
     */
    private String msgText = "";
    private int msgSize;
    private int msgY;
    private int msgX;
    private int msgWidth;
    private int msgAlpha;
    private Boolean msgVisible = false;

    /**
     * Null until setSkipVisible(true); [0] is a left, top, right, bottom hit rectangle, and [1]
     * and [2] are the anchors of the two text lines.
     */
    private int[][] skipRects;
    /**
     * Built only by the hidden bottom-left sequence; the debug branches of draw(), update() and
     * onTouch2() use it.
     */
    private ScrollPanel serverList;
    /**
     * Set from FileSizeTable.checkGmStatus() on the stored AID; it enables the skip button, the
     * pre-release label and the server-toggle tap area.
     */
    private boolean hasResources;
    /**
     * Static selection in the resource-folder list; -1 means nothing is selected, and a second tap
     * on the same row opens the confirmation dialog.
     */
    private static int selectedServer = -1;
    private PopupDialog updateDialog;
    private PopupDialog permissionDialog;
    /**
     * Static row count for the folder list, taken from GameConfig.resourceFolders.length when the
     * list is opened.
     */
    private static int serverCount = 0;
    private PopupDialog allowDialog;
    /**
     * Sum of the pending file sizes; a positive value makes beginDownloadCheck() ask before
     * downloading, and the value is passed to the prologue.
     */
    private int downloadSize;
    /**
     * When true, the next update() switches to StorageCheckScene before doing anything else.
     */
    private boolean shuttingDown;
    /**
     * Full-screen polygon created lazily in draw() and reused on later frames while the resume
     * path covers the title.
     */
    private ColorPolygon overlay;
    /**
     * True only when the scene was built with TitleScene(true); it hides the secondary title
     * buttons and routes start to ServerSelectScene(1, true).
     */
    private boolean firstPlay;
    /**
     * worldId, serverId and avatarId use -1 for "not given"; when set by the constructors, the
     * download-finish step jumps straight to server selection.
     */
    private int worldId;
    private int serverId;
    private int avatarId;
    /**
     * Passed on to ServerSelectScene when only a world and server were given.
     */
    private boolean pendingOpen;
    /**
     * When false, draw() renders only the backdrop; it is cleared when the shop is opened from the
     * maintenance screen.
     */
    private boolean shopEnabled;

    /**
     * Read from the "PROLOGUE" preference; 0 means the prologue has not yet been played, which
     * enables the PrologueManager hooks throughout.
     */
    private int prologue;
    /**
     * Created by migration menu taps in test mode 4 and polled at the end of updateState();
     * cleared once its update() returns nonzero.
     */
    private SceneStub migrationHandler;
    /**
     * Starts equal to prologue; update() sets it to 1 the first time the prologue reaches state 6,
     * so that block runs once.
     */
    private int prevPrologue;
    /**
     * Starts true and is cleared in load() when the saved login values are incomplete; this
     * decides whether tryAutoLogin() may jump ahead and whether the auto-login label is dimmed.
     */
    private boolean autoLogin;
    /**
     * Web page opened from the download-failed screen; in test mode 0, load() appends a source
     * query to it.
     */
    private String baseUrl;
    /**
     * Archive entries returned by FileSizeTable.loadAllArchiveEntries(); they are summed for the
     * size and then handed to NativeConnection.downloadFiles().
     */
    private String[] serverNames;
    /**
     * When non-null, it takes every touch in onTouch2() and is drawn over the title until it
     * reports finished.
     */
    private AccountHoldView accountHoldView;

    // ── Title menu layout ───────────────────────────────────────────────────
    private int buttonTop;
    /**
     * buttonTop, buttonGap, buttonScale and buttonScaleStep are consumed by the constructor to
     * build menuLayouts.
     */
    private int buttonGap;
    private float buttonScale;
    private float buttonScaleStep;
    /**
     * Panel layout per item count: entry k is used when k + 1 menu entries are shown, with lower y
     * and taller scale as k grows.
     */
    private MenuLayout[] menuLayouts;
    /**
     * Fixed at 8 by the constructor; it bounds menuButtonPos, menuLayouts and the
     * "titleMenu_buttonN" part names.
     */
    private int menuCount;
    /**
     * Index of the last visible menu entry, clamped to menuCount - 1; it selects menuLayouts and
     * decides which buttons stay on screen.
     */
    private int focusIndex;
    /**
     * Button offsets relative to the menu panel, in 480 by 320 canvas units, filled by
     * loadTitleMenu().
     */
    private int[][] menuButtonPos;
    /**
     * Vector of MenuItem for the newer layout, in add order; it is null until loadTitleMenu() and
     * again after releaseMenu().
     */
    private Vector menuItems;
    /**
     * Full-screen backdrop drawn beneath the newer menu.
     */
    private ColorPolygon menuPanel;

    /**
     * Modern menu layout data
     */
    private class MenuLayout {
        /**
         * Canvas position of the "titleMenu" part and scale factors for "titleMenu_bg", applied by
         * drawMenuLayout().
         */
        public int x, y;
        public float scaleX, scaleY;

        public MenuLayout(int x, int y, float scaleX, float scaleY) {
            this.x = x;
            this.y = y;
            this.scaleX = scaleX;
            this.scaleY = scaleY;
        }
    }

    /**
     * Menu item with icon and label
     */
    private class MenuItem {
        /**
         * Menu kind from 1 to 8, matching the cases in handleMenuItem(); the item's index in
         * menuItems decides which on-screen button it occupies.
         */
        public int kind;
        public String label;
        public Sprite icon;

        /**
         * The label stays empty until handleMenuItem() runs with action 1 for this item's index.
         */
        public MenuItem(int kind) {
            this.kind = kind;
            this.label = "";
            this.icon = new Sprite();
        }
    }

    /**
     * Initialize modern menu navigation
     */
    private void loadTitleMenu() {
        // Load menu resources
        byte[] layoutData = NativeUImanager.loadRawResource(R.raw.title_menu);
        // If either byte array is empty, the method returns before anything is loaded, so no menu
        // items are built.
        byte[] spriteData = NativeUImanager.loadRawResource(R.drawable.parts01);
        if (layoutData.length == 0 || spriteData.length == 0) {
            return;
        }
        // Loads the menu layout with its sprite sheet at scale 2.0 through the "B" loader variant,
        // which the version-check layout also uses.
        NativeUImanager.loadSSaFromByteB(sceneFiles[3], partsFiles[0], layoutData, spriteData, 2.0F);
        
        byte[] iconSpriteData = NativeUImanager.loadRawResource(R.drawable.parts_icon01);
        if (layoutData.length == 0 || iconSpriteData.length == 0) {
            return;
        }
        // Adds the icon sheet onto the same layout, then frame 1 is selected before part positions
        // are read.
        NativeUImanager.addBmpFromByte(sceneFiles[3], partsFiles[1], iconSpriteData);
        NativeUImanager.gotoFrame(sceneFiles[3], 1);

        // The panel is sized from GlTextRenderer's target dimensions so that it covers the whole
        // view behind the menu.
        int viewportHeight = GlTextRenderer.getTargetWidth();
        int viewportWidth = GlTextRenderer.getTargetHeight();
        menuPanel = new ColorPolygon(0, 0, viewportHeight, viewportWidth);
        // Sets one color on all corners of the panel; the result is drawn before the menu layout
        // so it sits underneath.
        menuPanel.setAllColors(Integer.MIN_VALUE);

        // Calculate button positions
        int[] panelPos = NativeUImanager.getPartsPosition(sceneFiles[3], "titleMenu");
        // The panel origin is subtracted from each button position so that the stored offsets are
        // panel-relative.
        int panelX = panelPos[0];
        int panelY = panelPos[1];

        // Converts screen pixels to a 480 by 320 canvas. For example, on a 1920-wide screen the
        // factor is 0.25, so a button 400 px right of the panel is stored as 100.
        float screenToCanvasX = 480.0f / GlTextRenderer.getScreenWidth();
        float screenToCanvasY = 320.0f / GlTextRenderer.getScreenHeight();

        for (int i = 0; i < menuCount; i++) {
            int[] buttonPos = NativeUImanager.getPartsPosition(sceneFiles[3], "titleMenu_button" + (i + 1));
            int buttonX = buttonPos[0];
            int buttonY = buttonPos[1];

            menuButtonPos[i][0] = (int) ((buttonX - panelX) * screenToCanvasX);
            menuButtonPos[i][1] = (int) ((buttonY - panelY) * screenToCanvasY);
        }

        // Add menu items based on game configuration
        menuItems = new Vector();
        // Action 0 adds a kind only when its feature is enabled, and kinds 7 and 8 are always
        // added. For example, with only the first link disabled, the vector holds kinds 2 to 8,
        // seven items in all.
        handleMenuItem(0, 1); // Twitter
        handleMenuItem(0, 2); // Lobi
        handleMenuItem(0, 3); // Facebook
        handleMenuItem(0, 4); // Blog
        handleMenuItem(0, 5); // Migration
        handleMenuItem(0, 6); // Promotion
        handleMenuItem(0, 7);
        handleMenuItem(0, 8);

        // Action 1 fills in each item's label and icon; here the index is the position in
        // menuItems, not the kind.
        for (int i = 0; i < menuItems.size(); i++) {
            handleMenuItem(1, i);
        }

        // focusIndex points to the last item, capped at menuCount - 1. For example, seven items
        // give 6, so drawMenuLayout() uses menuLayouts[6] and parks button 8 off screen.
        focusIndex = menuItems.size() - 1;
        if (focusIndex >= menuCount) {
            focusIndex = (menuCount - 1);
        }
    }

    /**
     * Set up title labels, the permission dialog and login server settings
     */
    private void initTitle() {
        // With SNS links off, the link-dependent flags are forced off here as well as in load(),
        // so both label setup and menu building see them disabled.
        if (GameConfig.snsLinksEnabled == 0) {
            GameConfig.lobiEnabled = 0;
            GameConfig.autoLoginEnabled = 0;
        }
        shuttingDown = false;
        
        // Set blog/login button label based on test mode
        if (ResourcePaths.getTestMode() == 0) {
            if (GameConfig.autoLoginEnabled == 1) {
                labels[0][3] = ISFramework.getString("title_auto_login");
            } else {
                labels[0][3] = ISFramework.getString("title_blog");
            }
        } else if (GameConfig.autoLoginEnabled == 1) {
            labels[0][3] = ISFramework.getString("title_auto_login");
        }
        
        // Set notices button label
        switch (GameConfig.noticeMode) {
            case 1:
                labels[1][1] = ISFramework.getString("notice_top");
                break;
            case 2:
                labels[1][1] = ISFramework.getString("notice_list");
                break;
            default:
                labels[1][1] = "";
                break;
        }
        // The third notice-view label is set only when old notices are on; otherwise it keeps the
        // empty string from the field initializer.
        if (GameConfig.oldNoticeEnabled == 1) {
            labels[1][2] = ISFramework.getString("notice_old");
        }
        
        pendingOpen = false;

        // With the dialog feature on and permissions missing, the explanation dialog is shown and
        // the state set here survives load(), which only moves to RESOURCE_PERMISSION from other
        // states.
        if (GameConfig.permissionDialogEnabled == 1) {
            if (PermissionHelper.getMissingPermissions().size() > 0) {
                permissionDialog = new PopupDialog();
                permissionDialog.loadResources();
                String[] dialogText = ISFramework.getStringArray("permission_dialog");
                String confirmLabel = ISFramework.getString("permission_dialog_end");
                String cancelLabel = ISFramework.getString("permission_dialog_next");
                permissionDialog.showInputsWithLabels(dialogText, confirmLabel, cancelLabel);
                state = ResourceState.RESOURCE_PERMISSION_EXPLANATION;
            }
        } else {
            // Without the dialog feature, the missing permissions are requested at once; the
            // RESOURCE_PERMISSION draw branch then shows its own prompt until storage access is
            // granted.
            PermissionHelper.requestPermissions(PermissionHelper.getMissingPermissions());
        }
        // The constructor calls initTitle() before load() clears firstLaunch, so this runs only
        // for the first TitleScene in the process.
        if (firstLaunch) {
            FileSizeTable.loadLoginServerSettings();
            setSkipVisible(FileSizeTable.checkGmStatus(ISFramework.getActivity()
                    .getSharedPreferences("IRUNA_ALPHA", 0).getString("AID", "")));
        }
        // The version post is sent at most once per install: the "SEND_ANDROID_VERSION" flag is
        // stored right after it, and commit() writes it synchronously.
        if (GameConfig.sendAndroidVersion == 1) {
            SharedPreferences prefs = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0);
            if (!prefs.getBoolean("SEND_ANDROID_VERSION", false)) {
                FileSizeTable.getInstance().postAndroidVersion();
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("SEND_ANDROID_VERSION", true);
                editor.commit();
            }
        }
    }

    /**
     * Process menu item action or initialization
     */
    private void handleMenuItem(int action, int index) {
        // Action 0 treats index as a kind and may add it; action 1 fills in the item at index; any
        // other action performs the item's command. shouldReload then decides whether the menu
        // closes and its resources are released.
        int kind = (action == 0) ? index : ((MenuItem) menuItems.get(index)).kind;
        boolean shouldReload = true;

        switch (kind) {
            // Each kind follows the same pattern: the add and fill actions clear shouldReload, so
            // the menu stays open, while performing an action leaves it true unless a branch
            // clears it.
            case 1:
                if (action == 0) {
                    if (GameConfig.twitterEnabled == 1) {
                        menuItems.add(new MenuItem(1));
                    }
                    shouldReload = false;
                } else if (action == 1) {
                    ((MenuItem) menuItems.get(index)).label = ISFramework.getString("title_menu_1");
                    ((MenuItem) menuItems.get(index)).icon.loadResource(R.drawable.sns_twitter);
                    ((MenuItem) menuItems.get(index)).icon.setVisible(true);
                    shouldReload = false;
                } else {
                    // Opens the configured link with a VIEW intent; if no activity can handle it,
                    // the error is logged and the menu still closes.
                    Uri targetUri = Uri.parse(GameConfig.text1);
                    Intent browserIntent = new Intent("android.intent.action.VIEW", targetUri);
                    try {
                        ISFramework.getActivity().startActivity(browserIntent);
                    } catch (ActivityNotFoundException errorRef) {
                        Log.e("error", "error:" + errorRef.getMessage());
                    }
                }
                break;
            case 2:
                if (action == 0) {
                    if (GameConfig.lobiEnabled == 1) {
                        menuItems.add(new MenuItem(2));
                    }
                    shouldReload = false;
                } else if (action == 1) {
                    ((MenuItem) menuItems.get(index)).label = ISFramework.getString("title_menu_2");
                    ((MenuItem) menuItems.get(index)).icon.loadResource(R.drawable.sns_lobi);
                    ((MenuItem) menuItems.get(index)).icon.setVisible(true);
                    shouldReload = false;
                } else {
                    // The command for this kind goes through the static openLobi(), the same path
                    // the older menu layout uses.
                    openLobi();
                }
                break;
            case 3:
                if (action == 0) {
                    if (GameConfig.facebookEnabled == 1) {
                        menuItems.add(new MenuItem(3));
                    }
                    shouldReload = false;
                } else if (action == 1) {
                    ((MenuItem) menuItems.get(index)).label = ISFramework.getString("title_menu_3");
                    ((MenuItem) menuItems.get(index)).icon.loadResource(R.drawable.sns_fb);
                    ((MenuItem) menuItems.get(index)).icon.setVisible(true);
                    shouldReload = false;
                } else {
                    Uri targetUri = Uri.parse(GameConfig.text2);
                    Intent browserIntent = new Intent("android.intent.action.VIEW", targetUri);
                    try {
                        ISFramework.getActivity().startActivity(browserIntent);
                    } catch (ActivityNotFoundException errorRef) {
                        Log.e("error", "error:" + errorRef.getMessage());
                    }
                }
                break;
            case 4:
                if (action == 0) {
                    // Kind 4 is added only with auto-login on in test mode 0, the same pair of
                    // conditions the older layout uses for its fourth icon.
                    if (GameConfig.autoLoginEnabled == 1 && ResourcePaths.getTestMode() == 0) {
                        menuItems.add(new MenuItem(4));
                    }
                    shouldReload = false;
                } else if (action == 1) {
                    ((MenuItem) menuItems.get(index)).label = ISFramework.getString("title_menu_4");
                    if (ResourcePaths.getTestMode() == 0) {
                        ((MenuItem) menuItems.get(index)).icon.loadResource(R.drawable.blog_icon_jp_en);
                        ((MenuItem) menuItems.get(index)).icon.setVisible(true);
                        shouldReload = false;
                    } else {
                        ((MenuItem) menuItems.get(index)).icon.setVisible(false);
                        shouldReload = false;
                    }
                } else {
                    // The target comes from FileSizeTable.blogUrl; a missing handler is logged and
                    // otherwise ignored.
                    Uri targetUri = Uri.parse(FileSizeTable.blogUrl);
                    Intent browserIntent = new Intent("android.intent.action.VIEW", targetUri);
                    try {
                        ISFramework.getActivity().startActivity(browserIntent);
                    } catch (ActivityNotFoundException errorRef) {
                        Log.e("error", "error:" + errorRef.getMessage());
                    }
                }
                break;
            case 5:
                if (action == 0) {
                    // Migration is listed in test modes 0 and 4; its icon is loaded only in mode 0
                    // and hidden in mode 4.
                    if (ResourcePaths.getTestMode() == 0 || ResourcePaths.getTestMode() == 4) {
                        menuItems.add(new MenuItem(5));
                        shouldReload = false;
                    } else {
                        shouldReload = false;
                    }
                } else if (action == 1) {
                    ((MenuItem) menuItems.get(index)).label = ISFramework.getString("title_menu_5");
                    if (ResourcePaths.getTestMode() == 0) {
                        ((MenuItem) menuItems.get(index)).icon.loadResource(R.drawable.migration_icon);
                        ((MenuItem) menuItems.get(index)).icon.setVisible(true);
                        shouldReload = false;
                    } else {
                        ((MenuItem) menuItems.get(index)).icon.setVisible(false);
                        shouldReload = false;
                    }
                } else if (state == ResourceState.RESOURCE_CHECKEND) {
                    shouldReload = false;
                    if (GameConfig.migrationEnabled != 0) {
                        // With migration enabled, the scene switches to MigrationScreen and the
                        // menu is released.
                        com.galnenia.iruna_alpha.SceneManager.getInstance().setScene(new MigrationScreen());
                        shouldReload = true;
                    }
                    if (ResourcePaths.getTestMode() == 4) {
                        // In test mode 4, a single migrationHandler is created, if none exists,
                        // and updateState() polls it on each pass.
                        if (migrationHandler == null) {
                            migrationHandler = new SceneStub();
                        }
                        shouldReload = true;
                    }
                } else {
                    shouldReload = false;
                }
                break;
            case 6:
                if (action == 0) {
                    // The promotion entry needs both a nonzero game mode and the promotion flag.
                    if (getMode() != 0 && GameConfig.promotionEnabled == 1) {
                        menuItems.add(new MenuItem(6));
                    }
                    shouldReload = false;
                } else if (action == 1) {
                    ((MenuItem) menuItems.get(index)).label = ISFramework.getString("title_menu_6");
                    ((MenuItem) menuItems.get(index)).icon.loadResource(R.drawable.linkicon);
                    ((MenuItem) menuItems.get(index)).icon.setVisible(true);
                    shouldReload = false;
                } else {
                    // promoUrl is set in load(), which runs before any touch can reach the menu; a
                    // failing activity launch is ignored.
                    Uri targetUri = Uri.parse(promoUrl);
                    Intent browserIntent = new Intent("android.intent.action.VIEW", targetUri);
                    try {
                        ISFramework.getActivity().startActivity(browserIntent);
                    } catch (ActivityNotFoundException errorRef) {
                    }
                }
                break;
            case 7:
                if (action == 0) {
                    // Kind 7 is always listed, has no icon, and when chosen fades to ShopScene(12)
                    // while showing the "connecting" text.
                    menuItems.add(new MenuItem(7));
                    shouldReload = false;
                } else if (action == 1) {
                    ((MenuItem) menuItems.get(index)).label = ISFramework.getString("title_menu_7");
                    ((MenuItem) menuItems.get(index)).icon.setVisible(false);
                    shouldReload = false;
                } else {
                    com.galnenia.iruna_alpha.SceneManager.getInstance().fadeToScene(new ShopScene(12), ISFramework.getString("connecting"));
                }
                break;
            // Kind 8 has no command of its own: performing it only leaves shouldReload true, so
            // choosing it just closes the menu.
            case 8:
                if (action == 0) {
                    menuItems.add(new MenuItem(8));
                    shouldReload = false;
                } else if (action == 1) {
                    ((MenuItem) menuItems.get(index)).label = ISFramework.getString("title_menu_8");
                    ((MenuItem) menuItems.get(index)).icon.setVisible(false);
                    shouldReload = false;
                }
                break;
            default:
                shouldReload = false;
                break;
        }
        // Closing clears menuOpened first, so the next draw() skips the menu, and then
        // releaseMenu() frees its layout and icons.
        if (shouldReload) {
            menuOpened = false;
            releaseMenu();
        }
    }

    /**
     * Handle touch input for modern menu items
     */
    private void handleMenuTouch() {
        // updateTouchParts() fills NativeUImanager.touchNames with name and event pairs and
        // returns the number of slots used, which is why the loop steps by two.
        int touchCount = NativeUImanager.updateTouchParts(sceneFiles[3]);
        for (int i = 0; i < touchCount; i += 2) {
            String buttonName = NativeUImanager.touchNames[i];
            // Only release ("UP") events act on this menu, whereas the title and the older menu
            // react on "DOWN".
            if (!NativeUImanager.touchNames[i + 1].equals("DOWN") &&
                    NativeUImanager.touchNames[i + 1].equals("UP")) {
                for (int j = 0; j < menuItems.size(); j++) {
                    // Button j + 1 maps to menuItems index j, so buttons follow the filtered order
                    // of the vector, not the kind. With the first link disabled, button 1 runs
                    // kind 2.
                    if (buttonName.equals("titleMenu_button" + (j + 1) + "_hit")) {
                        handleMenuItem(2, j);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Navigate to appropriate title screen frame based on config
     */
    private void gotoTitleFrame() {
        // Old notices take priority, giving frame 6; any notice mode gives frame 5; otherwise
        // frame 2 is used.
        if (GameConfig.oldNoticeEnabled == 1) {
            NativeUImanager.gotoFrame(sceneFiles[0], 6);
        } else if (GameConfig.noticeMode > 0) {
            NativeUImanager.gotoFrame(sceneFiles[0], 5);
        } else {
            NativeUImanager.gotoFrame(sceneFiles[0], 2);
        }
    }

    /**
     * Start download check or begin immediate download
     */
    private void beginDownloadCheck() {
        // The list is taken first so that closeDbIfNeeded() can close the database before an
        // archive containing it is replaced.
        serverNames = FileSizeTable.loadAllArchiveEntries();
        closeDbIfNeeded(serverNames);

        downloadSize = FileSizeTable.getInstance().sumValues(serverNames);
        // A positive total asks the user before downloading; a total of zero, which includes an
        // empty list, downloads straight away.
        if (downloadSize > 0) {
            allowDialog = new PopupDialog();
            allowDialog.loadResources();
            // Bytes are shown in MB with a floor of 0.01. For example, 2,500,000 bytes shows 2.5,
            // while 3,000 bytes computes 0.003 and is shown as 0.01.
            float sizeInMb = Math.max(0.01f, (float) downloadSize / 1000000.0f);
            String dialogMessage = String.format(
                    ISFramework.getString("resource_download_allow_dialog_message"), sizeInMb);
            String[] messageLines = ISFramework.splitStrings(dialogMessage);
            String okText = ISFramework.getString("ok");
            allowDialog.showTextsWithLabel(messageLines, okText);
            // From here, updateState() waits in RESOURCE_ALLOW_DIALOG until the dialog is
            // confirmed, then calls startDownload().
            state = ResourceState.RESOURCE_ALLOW_DIALOG;
            // The title's checks are done and it waits on the dialog: the prologue may end.
            if (prologue == 0 && GameConfig.prologueEnabled == 1) {
                PrologueManager.getInstance().notifyReady();
            }
        } else {
            startDownload();
        }
    }

    /**
     * Display download failed message
     */
    private void showDownloadFailed() {
        // The frame chosen here must match the draw branch of RESOURCE_FAILDOWNLOAD: frame 1 for
        // the retry layout and frame 3 for the web-page and exit layout.
        state = ResourceState.RESOURCE_FAILDOWNLOAD;
        if (GameConfig.retryOnFailure == 1 && ResourcePaths.getDistributionCode() != 2) {
            NativeUImanager.gotoFrame(sceneFiles[1], 1);
        } else {
            NativeUImanager.gotoFrame(sceneFiles[1], 3);
        }
    }

    /**
     * Proceed to world or server selection
     */
    private void startGame() {
        // With a single world, WORLD_NUMBER is stored as 1, so later start taps take the
        // saved-world branch straight to ServerSelectScene(1).
        if (GameConfig.singleWorld == 1) {
            SharedPreferences prefs = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("WORLD_NUMBER", 1);
            editor.commit();
            com.galnenia.iruna_alpha.SceneManager.getInstance().setScene(new ServerSelectScene(1));
            return;
        }
        com.galnenia.iruna_alpha.SceneManager.getInstance().setScene(new WorldSelectScene());
    }

    /**
     * Display skip button with its two text lines
     */
    private void drawSkipDialog(String[] dialogText) {
        // The hit rectangle is given as left, top, right, bottom; the width and height come from
        // the differences between them.
        int[] touchRect = NativeUImanager.getPartsPosition(sceneFiles[1], "maintenance_skip_hit");
        ColorPolygon background = new ColorPolygon(touchRect[0], touchRect[1],
                touchRect[2] - touchRect[0], touchRect[3] - touchRect[1]);

        // The rectangle is drawn twice to make a 2-pixel border. For example, a 100 by 40 box is
        // filled first, then refilled in the second color at 96 by 36, offset by (2, 2).
        background.setColors(-1, -1, -1, -1);
        background.draw();

        background.setColors(-65536, -65536, -65536, -65536);
        background.setSize(touchRect[2] - touchRect[0] - 4, touchRect[3] - touchRect[1] - 4);
        background.setPosition(touchRect[0] + 2, touchRect[1] + 2);
        background.draw();

        GlTextRenderer.setTextColor(-16777216);
        int[] textPos1 = NativeUImanager.getPartsPosition(sceneFiles[1], "skip_center1");
        // dialogText needs at least two entries, drawn at the skip_center1 and skip_center2
        // anchors.
        GlTextRenderer.drawTextCentered(dialogText[0], textPos1[0], textPos1[1]);

        int[] textPos2 = NativeUImanager.getPartsPosition(sceneFiles[1], "skip_center2");
        GlTextRenderer.drawTextCentered(dialogText[1], textPos2[0], textPos2[1]);
    }

    /**
     * Display pre-release mode indicator
     */
    private void drawPreReleaseLabel(String[] labels) {
        // Returns at once when setSkipVisible() never cached the rectangles, which happens when
        // the account is not flagged.
        if (skipRects == null) {
            return;
        }

        // Uses the same border technique as drawSkipDialog(), but from the cached skipRects, so no
        // part lookups happen per frame.
        int[] touchRect = skipRects[0];
        ColorPolygon background = new ColorPolygon(touchRect[0], touchRect[1],
                touchRect[2] - touchRect[0], touchRect[3] - touchRect[1]);

        background.setColors(-1, -1, -1, -1);
        background.draw();

        background.setColors(-65536, -65536, -65536, -65536);
        background.setSize(touchRect[2] - touchRect[0] - 4, touchRect[3] - touchRect[1] - 4);
        background.setPosition(touchRect[0] + 2, touchRect[1] + 2);
        background.draw();

        GlTextRenderer.setTextColor(-16777216);
        int[] centerPos1 = skipRects[1];
        GlTextRenderer.drawTextCentered(labels[0], centerPos1[0], centerPos1[1]);

        int[] centerPos2 = skipRects[2];
        GlTextRenderer.drawTextCentered(labels[1], centerPos2[0], centerPos2[1]);
    }

    public static int getMode() {
        return gameMode;
    }

    /**
     * Open Lobi community - app deeplink if the app is installed, web page otherwise
     */
    public static void openLobi() {
        String deepLinkUrl;
        // If the community app has no launch intent, its web page is used; otherwise an app deep
        // link is used. Both are opened with a VIEW intent.
        if (ISFramework.getActivity().getPackageManager().getLaunchIntentForPackage("com.kayac.nakamap") == null) {
            deepLinkUrl = String.format("https://web.lobi.co/special/community-lp/%s", "YOUR_LOBI_GAME_ID");
        } else {
            deepLinkUrl = String.format("lobi://game_community?gameId=%s", "YOUR_LOBI_GAME_ID");
        }
        Uri targetUri = Uri.parse(deepLinkUrl);
        Intent browserIntent = new Intent("android.intent.action.VIEW", targetUri);
        // A missing handler is ignored silently, so the tap just has no effect.
        try {
            ISFramework.getActivity().startActivity(browserIntent);
        } catch (ActivityNotFoundException errorRef) {
        }
    }

    /**
     * Load sprites and UI scenes for title screen elements
     */
    private boolean loadResourceSheets() {
        // Returns false as soon as a needed resource is empty; true means both layouts and the
        // icon sheet were loaded.
        byte[] subTitleData = NativeUImanager.loadRawResource(R.raw.title_sub);
        byte[] spriteData = NativeUImanager.loadRawResource(R.drawable.parts01);
        if (subTitleData.length == 0 || spriteData.length == 0) {
            return false;
        }
        // The title layout uses the non-"B" loader variant and the version-check layout uses the
        // "B" variant, both with the parts01 sheet at scale 2.0.
        NativeUImanager.loadSSaFromByte(sceneFiles[0], partsFiles[0], subTitleData, spriteData, 2.0F);
        
        byte[] versionData = NativeUImanager.loadRawResource(R.raw.version_check);
        if (versionData.length == 0 || spriteData.length == 0) {
            return false;
        }
        NativeUImanager.loadSSaFromByteB(sceneFiles[1], partsFiles[0], versionData, spriteData, 2.0F);
        
        byte[] iconData = NativeUImanager.loadRawResource(R.drawable.parts_icon01);
        if (versionData.length == 0 || iconData.length == 0) {
            return false;
        }
        // The icon sheet is attached to both layouts, since both contain icon parts.
        NativeUImanager.addBmpFromByte(sceneFiles[0], partsFiles[1], iconData);
        NativeUImanager.addBmpFromByte(sceneFiles[1], partsFiles[1], iconData);
        return true;
    }

    /**
     * Static, so the next TitleScene and getMode() callers see the change.
     */
    public static void setMode(int newGameMode) {
        gameMode = newGameMode;
    }

    /**
     * The rectangles are read at frame 4 of the version-check layout, where the skip parts are
     * placed; the layout then returns to frame 0 whether or not the skip is visible.
     */
    private void setSkipVisible(boolean visible) {
        hasResources = visible;
        if (hasResources) {
            skipRects = new int[3][];
            NativeUImanager.gotoFrame(sceneFiles[1], 4);
            skipRects[0] = NativeUImanager.getPartsPosition(sceneFiles[1], "maintenance_skip_hit");
            skipRects[1] = NativeUImanager.getPartsPosition(sceneFiles[1], "skip_center1");
            skipRects[2] = NativeUImanager.getPartsPosition(sceneFiles[1], "skip_center2");
        }
        NativeUImanager.gotoFrame(sceneFiles[1], 0);
    }

    /**
     * Builds the login query from the stored IID and AID, plus AMA_ID for distribution code 2 or
     * GID otherwise; missing values become empty strings.
     */
    private void openShop() {
        SharedPreferences prefs = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0);
        String userId;
        if (ResourcePaths.getDistributionCode() == 2) {
            userId = prefs.getString("AMA_ID", "");
        } else {
            userId = prefs.getString("GID", "");
        }
        String queryParams = "act=login&s=" + prefs.getString("IID", "") + "&a=" + prefs.getString("AID", "") + "&g=" + userId + "&l=inquiry";
        Uri targetUri;
        // Release mode 0 selects the first shop host and any other mode selects the second; both
        // get the same query string.
        if (ResourcePaths.getReleaseMode() == 0) {
            targetUri = Uri.parse("https://portal.example/shop.php?" + queryParams);
        } else {
            targetUri = Uri.parse("https://test.portal.example/shop.php?" + queryParams);
        }
        Intent browserIntent = new Intent("android.intent.action.VIEW", targetUri);
        try {
            ISFramework.getActivity().startActivity(browserIntent);
        } catch (ActivityNotFoundException errorRef) {
        }
    }

    /**
     * Clears all four counters at once, ending any partial hidden sequence.
     */
    private void resetTaps() {
        bottomLeftTaps = topTaps = blockTaps = bottomTaps = 0;
    }

    /**
     * Acts only on the unavailable screen, on the skip part, for a flagged account, and only once
     * while loginStep is 0.
     */
    private void handleSkipHit(String buttonName) {
        if (state == ResourceState.RESOURCE_UNAVAILABLE_APP_VERSION &&
                buttonName.equals("maintenance_skip_hit") &&
                hasResources &&
                loginStep == 0) {
            if (ResourcePaths.getReleaseMode() == 1) {
                // Hides the notice panel, marks the skip, and reruns load(); the next CHECKSERVER
                // pass then treats the server as open because loginStep is 1.
                noticeButton.onStart();
                loginStep = 1;
                load();
            } else if (hasResources) {
                noticeButton.onStart();
                loginStep = 1;
                load();
            }
        }
    }

    /**
     * The tap area is live only after resources finish, on the release server, for a flagged
     * account, and while no notice panel is shown.
     */
    private boolean handleServerTap(int touchIndex) {
        if (state == ResourceState.RESOURCE_CHECKEND &&
                GameConfig.preReleaseServer == 0 &&
                hasResources &&
                (noticeButton == null || !noticeButton.isVisible())) {
            // skipRects[0] is used as left, top, right, bottom, which is the argument order Rect
            // expects for contains().
            int touchX = (int) TouchInput.getTouchPoint(touchIndex).x;
            int touchY = (int) TouchInput.getTouchPoint(touchIndex).y;
            int[] debugRect = skipRects[0];
            Rect debugRegion = new Rect(debugRect[0], debugRect[1], debugRect[2], debugRect[3]);
            if (debugRegion.contains(touchX, touchY)) {
                ISFramework.moveToPart(touchIndex);

                // While FileSizeTable reports asyncStatus 1, the switch is refused with a toast
                // and false is returned, so the scan goes on to the next pointer.
                if (FileSizeTable.asyncStatus == 1) {
                    ISFramework.showToast("DB書き込み中です。しばらく待ってからコマンドを再入力してください。");
                    return false;
                }
                // The login flag is cleared and the database is closed before the server changes,
                // so the new connection starts without the old handle.
                FileSizeTable.setLoginRequired(false);
                NativeConnection.closeDB();

                // Toggles the pre-release flag; entering pre-release also applies its domain, and
                // a toast names the target.
                if (GameConfig.preReleaseServer == 1) {
                    GameConfig.preReleaseServer = 0;
                    ISFramework.showToast("Connecting to ReleaseServer");
                } else if (GameConfig.preReleaseServer == 0) {
                    GameConfig.preReleaseServer = 1;
                    ISFramework.showToast("Connecting to PreReleaseServer");
                    FileSizeTable.applyPreReleaseDomain();
                }

                // The scene is reset to StorageCheckScene and load() reruns so that the domain and
                // settings are read again; true stops onTouch2() from checking more pointers.
                com.galnenia.iruna_alpha.SceneManager.getInstance().setScene(new StorageCheckScene());
                load();
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Only active in RESOURCE_CHECKEND. Two sequences exist: top, top, bottom, bottom,
     * bottom-left, bottom-left opens the resource-folder list, and four bottom taps from a clean
     * start reset the resource path.
     */
    private void handleSecretButton(String buttonName) {
        if (state == ResourceState.RESOURCE_CHECKEND) {
            if (buttonName.equals("button_pre_top")) {
                // A top tap counts only while no other counter has started and at most three top
                // taps are recorded; anything else resets all counters.
                if (topTaps > 2 || bottomTaps != 0 || bottomLeftTaps != 0 || blockTaps != 0) {
                    resetTaps();
                } else {
                    topTaps++;
                }
            }

            if (buttonName.equals("button_pre_btm")) {
                // With exactly two top taps, bottom taps just count up. From a clean start they
                // count to 3, and a fourth bottom tap (bottomTaps == 3) triggers the reset branch
                // below.
                if (topTaps > 2 || topTaps != 2 || bottomLeftTaps != 0 || blockTaps != 0) {
                    if (topTaps != 0 || bottomTaps > 2 || bottomLeftTaps != 0 || blockTaps != 0) {
                        if (topTaps != 0 || bottomTaps != 3 || bottomLeftTaps != 0 || blockTaps != 0) {
                            resetTaps();
                        } else {
                            SharedPreferences prefs = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0);
                            // A stored path above 0 means another folder was chosen: the path is
                            // set back to -1, the server-select layouts are deleted, and the title
                            // is rebuilt through load() and initTitle().
                            if (prefs.getInt("RESOURCEPATH", -1) > 0) {
                                ISFramework.showToast("リソースフォルダの接続先を元に戻します。");
                                permissionDialog = null;
                                serverList = null;
                                FileSizeTable.setServerSelected(false);
                                com.galnenia.iruna_alpha.SceneManager.getInstance().setScene(new StorageCheckScene());
                                NativeUImanager.deleteSsaFile(sceneFiles[2]);
                                NativeUImanager.deleteSsaFile("/ui/server_select_scroll.dat");
                                SharedPreferences.Editor editor = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0).edit();
                                editor.putInt("RESOURCEPATH", -1);
                                editor.commit();
                                load();
                                initTitle();
                            } else {
                                ISFramework.showToast("リソースフォルダの接続先が変わっていません。");
                            }
                            resetTaps();
                        }
                    } else {
                        bottomTaps++;
                    }
                } else {
                    bottomTaps++;
                }
            }

            if (buttonName.equals("button_pre_btm_left")) {
                // A bottom-left tap counts only after exactly two top and two bottom taps; on the
                // second bottom-left tap the title layouts are released and the folder list is
                // built.
                if (bottomLeftTaps > 2 || topTaps != 2 || bottomTaps != 2 || blockTaps != 0) {
                    resetTaps();
                } else {
                    bottomLeftTaps++;
                    if (bottomLeftTaps == 2) {
                        releaseTitle();
                        // The folder count is stored in the static serverCount, which update() and
                        // onTouch2() pass to the list.
                        serverCount = GameConfig.resourceFolders.length;
                        // Both server-select layouts are loaded from ResourcePaths.reportDir
                        // rather than from raw resources, with every extra bitmap after index 0
                        // attached.
                        NativeUImanager.loadSsaFileB(ResourcePaths.reportDir, sceneFiles[2], partsFiles[0], 2.0F);
                        NativeUImanager.loadSsaFileB(ResourcePaths.reportDir, "/ui/server_select_scroll.dat", partsFiles[0], 2.0F);
                        for (int partIndex = 1; partIndex < partsFiles.length; partIndex++) {
                            NativeUImanager.AddBmpFile(ResourcePaths.reportDir, sceneFiles[2], partsFiles[partIndex]);
                            NativeUImanager.AddBmpFile(ResourcePaths.reportDir, "/ui/server_select_scroll.dat", partsFiles[partIndex]);
                        }

                        NativeUImanager.gotoFrame(sceneFiles[2], 6);
                        serverList = new ScrollPanel();
                        // Binds the list to its hit, viewport, row-size and scrollbar parts on
                        // frame 6; setup(3, TOUCH_UP) configures it to select on release.
                        serverList.setParts(sceneFiles[2], "sc_hit", "sc_viewport", "sc_singlesize", "sc_bar", "sc_bar_holder", "sc_bar_hit");
                        serverList.setup(3, ScrollPanel.TouchMode.TOUCH_UP);
                        selectedServer = -1;
                        serverList.setInitialSelection(-1);
                        // The selection is cleared and folder mode is switched on before
                        // FileSizeTable is told that server selection is active.
                        GameConfig.resourceFolderMode = 1;
                        FileSizeTable.setServerSelected(true);
                        resetTaps();
                    }
                }
            }
        }
    }

    /**
     * Teardown for the older layout: it assumes loadMenuIcons() created all six iconButtons.
     */
    private void removeMenu() {
        NativeUImanager.deleteSsaFile(sceneFiles[3]);
        for (int iconIndex = 0; iconIndex < 6; iconIndex++) {
            iconButtons[iconIndex].release();
        }
    }

    /**
     * Teardown for the newer layout: the icons are freed, then the vector is emptied and set to
     * null, so menuItems must be rebuilt by loadTitleMenu() before reuse.
     */
    private void releaseMenu() {
        NativeUImanager.deleteSsaFile(sceneFiles[3]);
        for (int menuIndex = 0; menuIndex < menuItems.size(); menuIndex++) {
            ((MenuItem) menuItems.get(menuIndex)).icon.release();
        }
        menuPanel.update();
        menuItems.clear();
        menuItems = null;
    }

    /**
     * Hides the notice panel before deleting the title and version-check layouts.
     */
    private void releaseTitle() {
        noticeButton.onStart();
        deleteTitleFiles();
    }

    /**
     * The pre-release marker is drawn in every mode; the rest of the overlay appears only when the
     * release mode is nonzero.
     */
    private void drawDebugInfo() {
        if (GameConfig.preReleaseServer == 1) {
            GlTextRenderer.drawText("Pre Release", 10, 100);
        }

        if (ResourcePaths.getReleaseMode() != 0) {
            // The rows are spaced by screen height / 16 from a base of 64. For example, a
            // 720-pixel-high screen gives 45, so rows 0 to 3 sit at y = 64, 109, 154 and 199; the
            // values column starts at 28/48 of the width.
            int fontSize = GlTextRenderer.getScreenHeight() / 16;
            int titleX = (GlTextRenderer.getScreenWidth() * 28) / 48;
            int titleSize;
            if (CrashReporter.uploading) {
                GlTextRenderer.setTextColor(-65536);
                GlTextRenderer.setFontSize(GlTextRenderer.getScreenHeight() / 20);
                String uploadText = ISFramework.getString("send_bug_report");
                GlTextRenderer.drawText(uploadText, 0, fontSize * 2);
            } else {
                GlTextRenderer.setTextColor(-65536);
                GlTextRenderer.setFontSize(GlTextRenderer.getScreenHeight() / 20);
                String debugText = ISFramework.getString("debug");
                GlTextRenderer.drawText(debugText, 0, fontSize * 2);
            }
            titleSize = GlTextRenderer.getScreenHeight() / 24;
            GlTextRenderer.setTextColor(-1);
            GlTextRenderer.setFontSize(titleSize);
            GlTextRenderer.drawText("MISSION_CAP_debug   = " + FileSizeTable.debugMissionCap, titleX, 64);
            GlTextRenderer.drawText("MISSION_CAP_release = " + FileSizeTable.regionIndex, titleX, fontSize + 64);
            GlTextRenderer.drawText("AREA_CAP_debug      = " + FileSizeTable.debugAreaCap, titleX, fontSize * 2 + 64);
            GlTextRenderer.drawText("AREA_CAP_release    = " + FileSizeTable.maxFieldCount, titleX, fontSize * 3 + 64);

            int debugRow = 4;

            // Each range list is built as "name a-b, c-d," and drawn right-aligned by subtracting
            // its measured width, padded with three trailing spaces, from the screen width.
            if (FileSizeTable.itemFlags.closeRanges.size() > 0) {
                String rangeText = "closeRange";
                for (int rangeIndex = 0; rangeIndex < FileSizeTable.itemFlags.closeRanges.size(); rangeIndex++) {
                    String rangeValues = rangeText
                            + " " + ((int[]) FileSizeTable.itemFlags.closeRanges.get(rangeIndex))[0]
                            + "-" + ((int[]) FileSizeTable.itemFlags.closeRanges.get(rangeIndex))[1] + ",";
                    rangeText = rangeValues;
                }
                String displayText = rangeText + "   ";
                float textWidth = GlTextRenderer.measureTextWidth(displayText);
                GlTextRenderer.drawText(displayText, GlTextRenderer.getScreenWidth() - (int) textWidth, fontSize * 4 + 64);
                // debugRow starts at 4 and rises only when a line is drawn, so the lines stack
                // with no gaps. If there are no close ranges, the close-id line takes row 4.
                debugRow++;
            }

            if (FileSizeTable.itemFlags.closeIds.size() > 0) {
                String closeText = "close";
                for (int idIndex = 0; idIndex < FileSizeTable.itemFlags.closeIds.size(); idIndex++) {
                    closeText = closeText + " " + FileSizeTable.itemFlags.closeIds.get(idIndex) + ",";
                }
                String displayText = closeText + "   ";
                float textWidth = GlTextRenderer.measureTextWidth(displayText);
                GlTextRenderer.drawText(displayText, GlTextRenderer.getScreenWidth() - (int) textWidth, fontSize * debugRow + 64);
                debugRow++;
            }

            if (FileSizeTable.itemFlags.openRanges.size() > 0) {
                String openRangeText = "openRange";
                for (int rangeIndex = 0; rangeIndex < FileSizeTable.itemFlags.openRanges.size(); rangeIndex++) {
                    String rangeValues = openRangeText
                            + " " + ((int[]) FileSizeTable.itemFlags.openRanges.get(rangeIndex))[0]
                            + "-" + ((int[]) FileSizeTable.itemFlags.openRanges.get(rangeIndex))[1] + ",";
                    openRangeText = rangeValues;
                }
                String displayText = openRangeText + "   ";
                float textWidth = GlTextRenderer.measureTextWidth(displayText);
                GlTextRenderer.drawText(displayText, GlTextRenderer.getScreenWidth() - (int) textWidth, fontSize * debugRow + 64);
                debugRow++;
            }

            if (FileSizeTable.itemFlags.openIds.size() > 0) {
                String openText = "open";
                for (int idIndex = 0; idIndex < FileSizeTable.itemFlags.openIds.size(); idIndex++) {
                    openText = openText + " " + FileSizeTable.itemFlags.openIds.get(idIndex) + ",";
                }
                String displayText = openText + "   ";
                float textWidth = GlTextRenderer.measureTextWidth(displayText);
                GlTextRenderer.drawText(displayText, GlTextRenderer.getScreenWidth() - (int) textWidth, fontSize * debugRow + 64);
            }

            // The update button is drawn on the unavailable screen unless it is the detailed
            // maintenance view.
            if (state == ResourceState.RESOURCE_UNAVAILABLE_APP_VERSION) {
                if (authState != 1 || GameConfig.maintenanceDetail == 0) {
                    ISFramework.drawUpdateButton();
                }
            }

            GlTextRenderer.setFontSize(titleSize);
            // The login-mode tag goes on row 6; its wording and color follow
            // FileSizeTable.debugBuild.
            if (GameConfig.hideLoginMode == 0) {
                if (FileSizeTable.debugBuild == 0) {
                    GlTextRenderer.setTextColor(-65536);
                    GlTextRenderer.drawText("   Login Release ", 0, fontSize * 6 + 64);
                } else {
                    GlTextRenderer.setTextColor(-1);
                    GlTextRenderer.drawText("   Login Debug   ", 0, fontSize * 6 + 64);
                }
            }
        }
    }

    /**
     * Render icons and labels of the icon menu
     */
    private void drawTitleMenu() {
        // Older menu: all eight labels come from "title_menu_1" to "title_menu_8"; icon slots 0 to
        // 5 with a hidden sprite show a question mark in a dimmed color, and slots 6 and 7 never
        // have icons.
        NativeUImanager.drawSsaOne(sceneFiles[3]);
        for (int i = 0; i < 8; i++) {
            String labelText;
            if (i < 6) {
                iconButtons[i].draw();
                if (iconButtons[i].isVisible()) {
                    GlTextRenderer.setTextColor(-1);
                    labelText = ISFramework.getString("title_menu_" + (i + 1));
                } else {
                    GlTextRenderer.setTextColor(-6515564);
                    labelText = ISFramework.getString("question_mark");
                }
            } else {
                GlTextRenderer.setTextColor(-1);
                labelText = ISFramework.getString("title_menu_" + (i + 1));
            }
            // Each label is centered on its "_center" part, so the text follows the layout file
            // rather than fixed coordinates.
            GlTextRenderer.drawTextCenteredAtPart(labelText, sceneFiles[3], "titleMenu_button" + (i + 1) + "_center");
        }

        GlTextRenderer.setTextColor(-1);
        String titleText = ISFramework.getString("title_menu_0");
        GlTextRenderer.drawTextCenteredAtPart(titleText, sceneFiles[3], "titleMenu_title_center");
    }

    /**
     * Draw modern menu with background panel and icons
     */
    private void drawMenuLayout() {

        // The 2D projection is set first, since the title branch of draw() may run this after
        // other rendering.
        GlTextRenderer.setupOrtho2D();

        // The panel geometry comes from the layout for the item count. For example, 5 items give
        // focusIndex 4: y = 15 * 3 + 15 = 60 and scaleY = 0.48 + 0.227 * 4 = 1.388.
        MenuLayout layout = menuLayouts[focusIndex];
        float layoutScaleX = layout.scaleX;
        float layoutScaleY = layout.scaleY;
        int layoutX = layout.x;
        int layoutY = layout.y;

        NativeUImanager.changeScale(sceneFiles[3], "titleMenu_bg", layoutScaleX, layoutScaleY);
        NativeUImanager.changePosition(sceneFiles[3], "titleMenu", layoutX, layoutY);

        // Buttons up to focusIndex take their cached panel offsets, and the rest are parked at
        // (320, 480), which lies off the 480 by 320 canvas.
        for (int i = 0; i < menuCount; i++) {
            if (i <= focusIndex) {
                NativeUImanager.changePosition(sceneFiles[3], "titleMenu_button" + (i + 1), menuButtonPos[i][0], menuButtonPos[i][1]);
            } else {
                NativeUImanager.changePosition(sceneFiles[3], "titleMenu_button" + (i + 1), 320, 480);
            }
        }

        menuPanel.draw();

        NativeUImanager.drawSsaOne(sceneFiles[3]);

        // The font size equals the part height, since the scale is 1.0, so the vertical offset
        // works out to 0; changing the scale would center the smaller text inside the part.
        int[] titleRect = NativeUImanager.getPartsPosition(sceneFiles[3], "titleMenu_title_center");
        int titleHeight = titleRect[3] - titleRect[1];
        float titleFontScale = 1.0f;
        int titleFontSize = (int) (titleFontScale * (float) titleHeight);
        int titleYOffset = (titleHeight - titleFontSize) / 2;

        GlTextRenderer.setFontSize(titleFontSize);
        GlTextRenderer.setTextColor(-1);
        String titleText = ISFramework.getString("title_menu_0");
        GlTextRenderer.drawTextCentered(titleText, (titleRect[0]), (titleRect[1] + titleYOffset));

        // Items are drawn by vector index, so item i uses the "titleMenu_icon(i+1)_hit" and
        // "titleMenu_button(i+1)_center" parts, the same numbering that handleMenuTouch() uses.
        for (int i = 0; i < menuItems.size(); i++) {
            if (((MenuItem) menuItems.get(i)).kind != 0) {
                int[] iconRect = NativeUImanager.getPartsPosition(sceneFiles[3], "titleMenu_icon" + (i + 1) + "_hit");
                int iconSize = iconRect[3] - iconRect[1];

                if (((MenuItem) menuItems.get(i)).icon.isVisible()) {
                    ((MenuItem) menuItems.get(i)).icon.setSize(iconSize, iconSize);
                    ((MenuItem) menuItems.get(i)).icon.setOffset(iconRect[0] + iconSize / 4, (iconRect[1]));
                    ((MenuItem) menuItems.get(i)).icon.draw();
                }

                int[] labelRect = NativeUImanager.getPartsPosition(sceneFiles[3], "titleMenu_button" + (i + 1) + "_center");
                int labelHeight = labelRect[3] - labelRect[1];
                float labelFontScale = 1.0f;
                int labelFontSize = (int) (labelFontScale * (float) labelHeight);
                int labelYOffset = (labelHeight - labelFontSize) / 2;

                GlTextRenderer.setFontSize(labelFontSize);
                GlTextRenderer.setTextColor(-1);
                GlTextRenderer.drawTextCentered(
                        ((MenuItem) menuItems.get(i)).label,
                        (labelRect[0]),
                        (labelRect[1] + labelYOffset)
                );
            }
        }
    }

    /**
     * Only visible rows are drawn: from the scroll index through visibleCount + 1 more, capped at
     * the total. For example, with 10 rows, start 3 and 4 visible, rows 3 to 7 are drawn.
     */
    private void drawServerList() {
        int[] viewRect = serverList.getViewBounds();
        int panelHeight = serverList.getItemSize();
        int totalCount = serverList.getItemCount();
        int scrollFrac = serverList.getScrollOffset();
        int startIndex = serverList.getScrollIndex();
        int endIndex = Math.min(serverList.getVisibleCount() + startIndex + 1, totalCount);

        GlTextRenderer.setupViewportRect(viewRect);
        String scrollPart = "/ui/server_select_scroll.dat";
        NativeUImanager.gotoFrame(scrollPart, 1);

        for (int drawIndex = startIndex; drawIndex < endIndex; drawIndex++) {
            // Each row's offset is (rowSize * index - scrollOffset) / screenScale. For example, a
            // row size of 60, index 3, offset 150 and scale 2 give 15.
            int yOffsetInt = (int) ((panelHeight * drawIndex - scrollFrac) / GlTextRenderer.getScreenInfo().getScale());

            NativeUImanager.setPosition(scrollPart, 0, yOffsetInt);
            NativeUImanager.drawSsaOne(scrollPart);

            int[] itemPos = NativeUImanager.getPartsPosition(scrollPart, "button_center");

            // The selected row is drawn in a different color, so a second tap on it, which opens
            // the confirmation, is visibly the same row.
            if (drawIndex == selectedServer) {
                GlTextRenderer.setTextColor(-10246974);
            } else {
                GlTextRenderer.setTextColor(-1);
            }

            String serverName = GameConfig.resourceFolders[drawIndex];
            GlTextRenderer.drawTextCentered(serverName, (itemPos[0]), (itemPos[1]));
        }

        // The scroll part is moved back to the origin after the loop, so the next frame starts
        // from a known position.
        NativeUImanager.setPosition(scrollPart, 0, 0);
        GlTextRenderer.refreshLayout();
        GlTextRenderer.setTextColor(-1);
    }

    /**
     * Loads the same menu layout as loadTitleMenu() but through the non-"B" loader, then builds
     * exactly six icon sprites sized to their hit parts.
     */
    private void loadMenuIcons() {
        byte[] layoutData = NativeUImanager.loadRawResource(R.raw.title_menu);
        byte[] spriteData = NativeUImanager.loadRawResource(R.drawable.parts01);
        if (layoutData.length == 0 || spriteData.length == 0) {
            return;
        }
        NativeUImanager.loadSSaFromByte(sceneFiles[3], partsFiles[0], layoutData, spriteData, 2.0F);
        
        byte[] iconSpriteData = NativeUImanager.loadRawResource(R.drawable.parts_icon01);
        if (layoutData.length == 0 || iconSpriteData.length == 0) {
            return;
        }
        NativeUImanager.addBmpFromByte(sceneFiles[3], partsFiles[1], iconSpriteData);
        NativeUImanager.gotoFrame(sceneFiles[3], 1);

        int[][] menuRects = new int[6][];
        iconButtons = new Sprite[6];
        for (int initIndex = 0; initIndex < 6; initIndex++) {
            iconButtons[initIndex] = new Sprite();
            menuRects[initIndex] = NativeUImanager.getPartsPosition(sceneFiles[3], "titleMenu_icon" + (initIndex + 1) + "_hit");
        }

        // Each slot either loads its icon or is hidden; drawTitleMenu() later shows a question
        // mark for hidden slots.
        if (GameConfig.twitterEnabled == 1) {
            iconButtons[0].loadResource(R.drawable.sns_twitter);
        } else {
            iconButtons[0].setVisible(false);
        }

        if (GameConfig.lobiEnabled == 1) {
            iconButtons[1].loadResource(R.drawable.sns_lobi);
        } else {
            iconButtons[1].setVisible(false);
        }

        if (GameConfig.facebookEnabled == 1) {
            iconButtons[2].loadResource(R.drawable.sns_fb);
        } else {
            iconButtons[2].setVisible(false);
        }

        if (GameConfig.autoLoginEnabled == 1) {
            if (ResourcePaths.getTestMode() == 0) {
                iconButtons[3].loadResource(R.drawable.blog_icon_jp_en);
                iconButtons[3].setVisible(true);
            } else {
                iconButtons[3].setVisible(false);
            }
        } else {
            iconButtons[3].setVisible(false);
        }

        // The migration icon is loaded only in test mode 0; test mode 4 also forces slot 4
        // visible.
        if (ResourcePaths.getTestMode() == 0) {
            iconButtons[4].loadResource(R.drawable.migration_icon);
        } else {
            iconButtons[4].setVisible(false);
        }
        if (ResourcePaths.getTestMode() == 4) {
            iconButtons[4].setVisible(true);
        }

        if (getMode() != 0 && GameConfig.promotionEnabled == 1) {
            iconButtons[5].loadResource(R.drawable.linkicon);
        } else {
            iconButtons[5].setVisible(false);
        }

        // The size and offset come from each hit rectangle, given as left, top, right, bottom, so
        // every icon fills its tappable area exactly.
        for (int sizeIndex = 0; sizeIndex < 6; sizeIndex++) {
            iconButtons[sizeIndex].setSize(menuRects[sizeIndex][2] - menuRects[sizeIndex][0],
                    menuRects[sizeIndex][3] - menuRects[sizeIndex][1]);
            iconButtons[sizeIndex].setOffset(menuRects[sizeIndex][0], menuRects[sizeIndex][1]);
        }
    }

    public void updateState() {
        // Called by update() only while the HTTP poll reports 0, so each case runs at most once
        // per frame and never during a transfer.
        switch (state) {
            case RESOURCE_CHECK_APP_VERSION:
                // Settings are reloaded before each version check. A result of 2 shows the failure
                // screen; a result of 1, or detailed maintenance, moves on to the server check;
                // anything else goes straight to the download check.
                FileSizeTable.loadSettings();
                int versionCheck = ISFramework.checkAppVersion();
                if (versionCheck == 2) {
                    showDownloadFailed();
                } else if (versionCheck == 1 || GameConfig.maintenanceDetail == 1) {
                    state = ResourceState.RESOURCE_CHECKSERVER;
                } else {
                    beginDownloadCheck();
                }
                break;

            case RESOURCE_CHECKSERVER:
                // Maintenance sets authState to 1, but after a skip (loginStep 1) it is forced
                // back to 0, so the flow continues as if the server were open.
                authState = 0;
                if (Authenticate.isUnderMaintenance()) {
                    authState = 1;
                }
                if (loginStep == 1) {
                    authState = 0;
                }
                // In release mode 0, the update mode is loaded, and -1 ends the flow on the
                // failure screen; the prologue is still notified so it is not left waiting.
                if (ResourcePaths.getReleaseMode() == 0) {
                    ISFramework.loadUpdateMode();
                    if (ISFramework.getUpdateMode() == -1) {
                        showDownloadFailed();
                        if (prologue == 0 && GameConfig.prologueEnabled == 1) {
                            PrologueManager.getInstance().notifyReady();
                        }
                        return;
                    }
                }
                state = ResourceState.RESOURCE_UNAVAILABLE_APP_VERSION;
                if (authState == 1) {
                    // The detailed maintenance view uses frame 5 or 4 depending on old notices,
                    // and opens a NewsPanel over the "information_hit" part.
                    if (GameConfig.maintenanceDetail == 1) {
                        if (GameConfig.oldNoticeEnabled == 1) {
                            NativeUImanager.gotoFrame(sceneFiles[1], 5);
                        } else {
                            NativeUImanager.gotoFrame(sceneFiles[1], 4);
                        }
                        int[] buttonRect = NativeUImanager.getPartsPosition(sceneFiles[1], "information_hit");
                        noticeButton = new NewsPanel(buttonRect[0], buttonRect[1], buttonRect[2] - buttonRect[0], buttonRect[3] - buttonRect[1]);
                        noticeButton.show();
                        noticeButton.gotoFrame(2);
                        String newsText = NativeConnection.m2();
                        if (newsText != null) {
                            noticeButton.wrapText(newsText);
                        }
                    } else if (GameConfig.maintenanceInfoButton == 1) {
                        NativeUImanager.gotoFrame(sceneFiles[1], 3);
                    } else {
                        NativeUImanager.gotoFrame(sceneFiles[1], 2);
                    }
                    if (prologue == 0 && GameConfig.prologueEnabled == 1) {
                        PrologueManager.getInstance().notifyReady();
                    }
                } else if (ISFramework.checkAppVersion() == 0) {
                    beginDownloadCheck();
                } else {
                    // The update dialog uses different text for distribution code 1; the other
                    // codes use another string set and a 0.3 scale.
                    if (GameConfig.updateDialogEnabled == 1) {
                        updateDialog = new PopupDialog();
                        updateDialog.loadResources();
                        if (ResourcePaths.getDistributionCode() == 1) {
                            updateDialog.showInputsWithLabels(
                                    ISFramework.getStringArray("app_update_googleplay_dialog"),
                                    ISFramework.getString("to_aply_updata"),
                                    ISFramework.getString("open_faqpage"));
                        } else {
                            updateDialog.setScale(0.3F);
                            updateDialog.showInputsWithLabels(
                                    ISFramework.getStringArray("app_update_bemmo_dialog"),
                                    ISFramework.getString("to_aply_updata"),
                                    ISFramework.getString("open_faqpage"));
                        }
                        updateDialog.setItemValue(0, -65536);
                        updateDialog.setItemValue(1, -65536);
                    }
                    // Frame 3 of the version-check layout stays under the update screen, and its
                    // button parts remain the touch targets in onTouch2().
                    NativeUImanager.gotoFrame(sceneFiles[1], 3);
                    if (prologue == 0 && GameConfig.prologueEnabled == 1) {
                        PrologueManager.getInstance().notifyReady();
                    }
                }
                break;

            case RESOURCE_PERMISSION:
                // When the pending result matches the value checked here, it is consumed by
                // resetting it to 0, so the denial handling below runs once per result.
                if (GameConfig.permissionDialogEnabled == 1 && ISFramework.pendingResult == 1879436) {
                    ISFramework.pendingResult = 0;
                    List missingPermissions = PermissionHelper.getMissingPermissions();
                    if (missingPermissions.size() > 0) {
                        // Only the first missing permission is checked: if a rationale should be
                        // shown, the explanation is offered again; otherwise the dialog offers the
                        // app settings instead.
                        boolean showShouldExplain = PermissionHelper.shouldShowRationale((String) missingPermissions.get(0));
                        if (showShouldExplain) {
                            permissionDialog.loadResources();
                            permissionDialog.showInputsWithLabels(
                                    ISFramework.getStringArray("permission_dialog_failed"),
                                    ISFramework.getString("permission_dialog_end"),
                                    ISFramework.getString("permission_dialog_next"));
                            state = ResourceState.RESOURCE_PERMISSION_EXPLANATION;
                            break;
                        }
                        permissionDialog.loadResources();
                        permissionDialog.showInputsWithLabels(
                                ISFramework.getStringArray("permission_dialog_can_again_permission"),
                                ISFramework.getString("permission_dialog_end"),
                                ISFramework.getString("move_application_setting"));
                        state = ResourceState.RESOURCE_CAN_AGAIN_PERMISSION;
                        break;
                    }
                }
                // Progress is gated on storage access: once it is granted, frame 0 is restored,
                // the native resource version check starts, and the dot animation resets.
                if (PermissionHelper.hasPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
                    NativeUImanager.gotoFrame(sceneFiles[1], 0);
                    state = ResourceState.RESOURCE_CHECK_APP_VERSION;
                    NativeConnection.checkResourceVersion();
                    frameTimer = 0.0;
                    animFrame = 0;
                }
                break;

            case RESOURCE_DOWNLOAD_FILES:
                // Skill data is downloaded and loaded synchronously here; a load failure retries
                // from the version check until retryCount reaches MAX_RETRIES.
                if (GameConfig.downloadSkillData == 1) {
                    FileSizeTable.downloadFile(FileSizeTable.getHostUrl() + "skill.zip", "/skill.zip");
                    if (!SkillManager.getInstance().loadAll()) {
                        NativeConnection.sendErrorLog("ERR: Initialize Skill Data Failed");
                        if (ResourcePaths.getReleaseMode() == 1) {
                            Log.e("TEST", "skillの初期化に失敗");
                        }
                        retryCount++;
                        if (retryCount < MAX_RETRIES) {
                            state = ResourceState.RESOURCE_CHECK_APP_VERSION;
                        } else {
                            showDownloadFailed();
                        }
                        return;
                    }
                }
                // The remaining data sets are loaded in sequence before CHECKEND is set, so all of
                // them are ready when the title buttons become live.
                SePlayer.getInstance().startLoading();
                FileSizeTable.loadCommonSettings();
                FileSizeTable.getInstance().scheduleDbCheck();

                if (GameConfig.safeAreaDisabled == 0) {
                    MapManager.getInstance().loadSafeAreas();
                }

                FileSizeTable.loadSealFood();
                ResurrectionScreen.loadTips();
                MotionManager.getInstance().loadMotionData();
                MiniMailSettings.loadSettings();
                state = ResourceState.RESOURCE_CHECKEND;
                if (GameConfig.loadingIndicatorEnabled == 1) {
                    ISFramework.hideLoading();
                }

                // Resume: with world, server and avatar all given, selection continues with that
                // avatar; with only world and server, pendingOpen is passed along. Either way the
                // state moves to RESOURCE_CHECK_AGAIN_COMPLETE.
                if (serverId != -1 && worldId != -1 && avatarId != -1) {
                    com.galnenia.iruna_alpha.SceneManager.getInstance().changeScene(
                            new ServerSelectScene(worldId, serverId, avatarId, true));
                    state = ResourceState.RESOURCE_CHECK_AGAIN_COMPLETE;
                    return;
                } else if (serverId != -1 && worldId != -1) {
                    com.galnenia.iruna_alpha.SceneManager.getInstance().changeScene(
                            new ServerSelectScene(worldId, serverId, true, pendingOpen));
                    state = ResourceState.RESOURCE_CHECK_AGAIN_COMPLETE;
                    return;
                } else {
                    // A missing notice time counts as "0". The notice opens on its own only if it
                    // differs from the stored NOTICE_TIME, it is not a first play, the prologue is
                    // active, and autoShowNotice is 1.
                    String fetchedNotice = FileSizeTable.getInstance().fetchNotice();
                    if (fetchedNotice == null) {
                        fetchedNotice = "0";
                    }

                    SharedPreferences prefs = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0);
                    String cachedNotice = prefs.getString("NOTICE_TIME", "0");

                    if (ResourcePaths.getReleaseMode() == 1) {
                        Log.i("DEBUG", fetchedNotice + " " + cachedNotice);
                    }

                    if (!cachedNotice.equals(fetchedNotice) && !firstPlay && PrologueManager.getInstance().isActive() && GameConfig.autoShowNotice == 1) {
                        SharedPreferences.Editor editor = prefs.edit();
                        // The new time is stored before the panel opens, so the same notice does
                        // not open again on the next launch.
                        editor.putString("NOTICE_TIME", fetchedNotice);
                        editor.commit();
                        gotoTitleFrame();
                        int[] menuRect = NativeUImanager.getPartsPosition(sceneFiles[0], "button_hit4");
                        noticeButton = new NewsPanel(menuRect[0], menuRect[1], menuRect[2] - menuRect[0], menuRect[3] - menuRect[1]);
                        noticeButton.show();
                        noticeButton.gotoFrame(2);
                        String menuText = NativeConnection.m2();
                        if (menuText != null) {
                            noticeButton.wrapText(menuText);
                        }
                    } else {
                        gotoMenuFrame();
                    }
                }
                break;

            case RESOURCE_ALLOW_DIALOG:
                allowDialog.update();
                // On confirmation, the download starts and the dialog is dismissed and set to
                // null; draw() and onTouch2() expect it only while this state is active.
                if (allowDialog.isConfirmed()) {
                    startDownload();
                    allowDialog.dismiss();
                    allowDialog = null;
                }
                break;

            case RESOURCE_PERMISSION_EXPLANATION:
                permissionDialog.update();
                if (permissionDialog.isConfirmed()) {
                    permissionDialog.reset();
                    // Selection 0 leaves through WaitScene; any other choice requests the
                    // permissions again and returns to RESOURCE_PERMISSION to await the result.
                    if (permissionDialog.getSelection() == 0) {
                        com.galnenia.iruna_alpha.SceneManager.getInstance().changeScene(new WaitScene());
                    } else {
                        PermissionHelper.requestPermissions(PermissionHelper.getMissingPermissions());
                        state = ResourceState.RESOURCE_PERMISSION;
                    }
                }
                break;

            case RESOURCE_CAN_AGAIN_PERMISSION:
                permissionDialog.update();
                if (permissionDialog.isConfirmed()) {
                    permissionDialog.reset();
                    // Selection 0 leaves through WaitScene and selection 1 opens this app's
                    // details settings page; the state stays the same, so the dialog remains.
                    if (permissionDialog.getSelection() == 0) {
                        com.galnenia.iruna_alpha.SceneManager.getInstance().changeScene(new WaitScene());
                    } else if (permissionDialog.getSelection() == 1) {
                        Intent settingsIntent = new Intent();
                        settingsIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        settingsIntent.setData(Uri.parse("package:" + ISFramework.getActivity().getPackageName()));
                        // A flag is added to the intent before it is launched; a missing settings
                        // screen is ignored.
                        settingsIntent.addFlags(268435456);
                        try {
                            ISFramework.getActivity().startActivity(settingsIntent);
                        } catch (ActivityNotFoundException errorRef) {
                        }
                    }
                }
                break;

            case RESOURCE_UNAVAILABLE_APP_VERSION:
                if (updateDialog != null) {
                    updateDialog.update();
                    if (updateDialog.isConfirmed()) {
                        updateDialog.reset();
                        // Choice 0 is update. In release mode 1, update mode 0 or maintenance
                        // continues to the download instead; otherwise the app is sent by
                        // distribution code to its download controller or store.
                        if (updateDialog.getSelection() == 0) {
                            Intent storeIntent;
                            if (ResourcePaths.getReleaseMode() == 1) {
                                if (ISFramework.getUpdateMode() == 0 || authState == 1) {
                                    beginDownloadCheck();
                                    return;
                                }
                                switch (ResourcePaths.getDistributionCode()) {
                                    case 0:
                                        if (ISFramework.canInstallApks()) {
                                            // Distribution 0 uses the in-app downloader when APK
                                            // installs are allowed, and falls back to the store
                                            // URL when they are not or the activity is missing.
                                            storeIntent = new Intent(ISFramework.getActivity(), DownLoadController.class);
                                            storeIntent.putExtra("DOWNLOAD_URL", FileSizeTable.getDownLoadUrl());
                                            try {
                                                ISFramework.getActivity().startActivityForResult(storeIntent, 1);
                                            } catch (ActivityNotFoundException errorRef) {
                                                ISFramework.openStoreUrl();
                                            }
                                        } else {
                                            ISFramework.openStoreUrl();
                                        }
                                        break;
                                    case 2:
                                        Uri amazonUri = Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + ISFramework.getActivity().getPackageName());
                                        Intent amazonIntent = new Intent("android.intent.action.VIEW", amazonUri);
                                        try {
                                            ISFramework.getActivity().startActivity(amazonIntent);
                                        } catch (ActivityNotFoundException errorRef) {
                                        }
                                        break;
                                    default:
                                        Uri playUri = Uri.parse("market://details?id=" + ISFramework.getActivity().getPackageName());
                                        Intent playIntent = new Intent("android.intent.action.VIEW", playUri);
                                        try {
                                            ISFramework.getActivity().startActivity(playIntent);
                                        } catch (ActivityNotFoundException errorRef) {
                                        }
                                        break;
                                }
                                return;
                            } else {
                                // In release mode 0, the update URI is opened after a one-second
                                // sleep when the update mode is 0, under maintenance, or for
                                // distribution codes other than 0; otherwise the APK download path
                                // is taken.
                                if (ISFramework.getUpdateMode() == 0 || authState == 1 || ResourcePaths.getDistributionCode() != 0) {
                                    Uri updateUri = getUpdateUri();
                                    Intent updateIntent = new Intent("android.intent.action.VIEW", updateUri);
                                    try {
                                        Thread.sleep(1000L);
                                    } catch (Throwable th) {
                                    }
                                    try {
                                        ISFramework.getActivity().startActivity(updateIntent);
                                        break;
                                    } catch (ActivityNotFoundException errorRef) {
                                        break;
                                    }
                                }
                                if (ISFramework.canInstallApks()) {
                                    storeIntent = new Intent(ISFramework.getActivity(), DownLoadController.class);
                                    storeIntent.putExtra("DOWNLOAD_URL", FileSizeTable.getDownLoadUrl());
                                    try {
                                        ISFramework.getActivity().startActivityForResult(storeIntent, 1);
                                    } catch (ActivityNotFoundException errorRef) {
                                        ISFramework.openStoreUrl();
                                    }
                                } else {
                                    ISFramework.openStoreUrl();
                                }
                            }
                        } else if (updateDialog.getSelection() == 1 && authState == 0 && GameConfig.faqUrl.length() > 0) {
                            Uri faqUri = Uri.parse(GameConfig.faqUrl);
                            Intent faqIntent = new Intent("android.intent.action.VIEW", faqUri);
                            try {
                                ISFramework.getActivity().startActivity(faqIntent);
                            } catch (ActivityNotFoundException errorRef) {
                            }
                        }
                    }
                }
                break;
        }

        // Runs after every state case, so a migration handler keeps being polled until its
        // update() returns nonzero.
        if (migrationHandler != null && migrationHandler.update() != 0) {
            migrationHandler = null;
        }
    }

    public void updateTimer() {
        // Accumulates frame time and advances animFrame once per full 1000 units. For example, an
        // accumulator of 2500 gives two steps and keeps 500; the fourth step wraps 3 back to 0.
        for (frameTimer += FrameTimer.getFrameDelta(); frameTimer > 1000.0; frameTimer -= 1000.0) {
            animFrame++;
            if (animFrame > 3) {
                animFrame = 0;
            }
        }
    }

    /**
     * Try to resume with last used settings
     */
    public boolean tryAutoLogin() {
        // With old notices on, the news page is loaded into a visible panel first; the jump below
        // is independent of this.
        if (noticeButton != null && noticeButton.isVisible() && GameConfig.oldNoticeEnabled == 1) {
            noticeButton.loadNewsPage("");
        }
        // The jump uses the stored last-login values and happens only while autoLogin survives the
        // check in load(); true reports that the scene was changed.
        if (autoLogin) {
            SharedPreferences prefs = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0);
            int lastWorld = prefs.getInt("PREV_LOGIN_WORLD", 0);
            int lastServer = prefs.getInt("PREV_LOGIN_SERVER", -1);
            int lastAvatar = prefs.getInt("PREV_LOGIN_AVATAR_UUID", -1);
            if (lastWorld != 0 && lastServer != 0 && lastAvatar != 0) {
                com.galnenia.iruna_alpha.SceneManager.getInstance().changeScene(new ServerSelectScene(lastWorld, lastServer, lastAvatar, true));
                return true;
            }
        }
        return false;
    }

    /**
     * Start downloading the listed resource files
     */
    void startDownload() {
        // The prologue flag passed to the download is true unless the prologue is enabled and has
        // not yet played.
        boolean withoutPrologue = false;
        if (GameConfig.prologueEnabled != 1 || prologue != 0) {
            withoutPrologue = true;
        }
        NativeConnection.downloadFiles(serverNames, withoutPrologue);
        // For a first play, the prologue is given the byte total and told that the title is ready,
        // so it can run while the files download.
        if (prologue == 0 && GameConfig.prologueEnabled == 1) {
            PrologueManager.getInstance().setDownloadSize(downloadSize);
            PrologueManager.getInstance().notifyReady();
        }
        // DOWNLOAD_FILES is handled in updateState() only after checkHttpState() returns to 0,
        // which means after the transfer finishes.
        state = ResourceState.RESOURCE_DOWNLOAD_FILES;
    }

    /**
     * Release title resources and connections
     */
    @Override
    public void dispose() {
        // The notice panel is hidden before the layouts are deleted; then the prologue is reset,
        // the server connection closed, and the account-hold view released.
        noticeButton.onStart();
        deleteTitleFiles();
        if (GameConfig.prologueEnabled == 1) {
            PrologueManager.getInstance().reset();
        }
        NativeConnection.closeConnectServer();
        if (accountHoldView != null) {
            accountHoldView.release();
        }
    }

    /**
     * Draw the title screen for the current resource state
     */
    @Override
    public void draw() {
        // The prologue draws alone while it is enabled, not at state 7, not active, and not yet
        // played; none of the title is drawn then.
        if (GameConfig.prologueEnabled == 1 &&
                PrologueManager.getInstance().getStateId() != 7 &&
                !PrologueManager.getInstance().isActive() &&
                prologue == 0) {
            PrologueManager.getInstance().draw();
        } else if (authState == 0 && serverId != -1 && worldId != -1 && avatarId != -1) {
            if (overlay == null) {
                overlay = new ColorPolygon(0, 0, GlTextRenderer.getScreenWidth(), GlTextRenderer.getScreenHeight());
                overlay.setColors(-16777216, -16777216, -16777216, -16777216);
            }
            overlay.draw();
            if (state == ResourceState.RESOURCE_ALLOW_DIALOG) {
                allowDialog.draw();
            }
        } else {
            GlTextRenderer.clearScreen();
            GlTextRenderer.setupOrtho2D();
            TitleBackdrop.getInstance().draw();
            GlTextRenderer.setTextColor(-1);
            // shopEnabled false leaves just the cleared screen and the backdrop for frames after
            // the shop was opened from maintenance.
            if (shopEnabled) {
                NativeUImanager.redrawScreen();
                noticeButton.reset();
                // textHeight is the part height cached by load(), used as the base font size for
                // this branch.
                GlTextRenderer.setFontSize(textHeight);

                // In the debug branch, the folder list replaces the title: frame 6 is drawn with
                // its rows, the reset label centered on "left_str0", and the confirmation dialog
                // on top when shown.
                if (FileSizeTable.isDebugFlag()) {
                    NativeUImanager.gotoFrame(sceneFiles[2], 6);
                    NativeUImanager.drawSsaOne(sceneFiles[2]);
                    drawServerList();
                    GlTextRenderer.setTextColor(-1);
                    int[] statusRect = NativeUImanager.getPartsPosition(sceneFiles[2], "left_str0");
                    int centerX = statusRect[0] + (statusRect[2] - statusRect[0]) / 2;
                    GlTextRenderer.drawTextCentered("リセット", centerX, statusRect[1]);
                    GlTextRenderer.drawTextAtPart(ISFramework.getString("resource_folder"), sceneFiles[2], "text_str0");
                    GlTextRenderer.drawTextAtPart(ISFramework.getString("resource_folder_touch"), sceneFiles[2], "dialogtext_str0");
                    GlTextRenderer.drawTextAtPart(ISFramework.getString("resource_folder_select"), sceneFiles[2], "dialogtext_str1");
                    GlTextRenderer.drawTextAtPart(ISFramework.getString("import_resource_folder"), sceneFiles[2], "dialogtext_str2");
                    if (permissionDialog != null && permissionDialog.isShowing()) {
                        permissionDialog.draw();
                    }
                } else {
                    switch (state) {
                        case RESOURCE_CHECK_APP_VERSION:
                        case RESOURCE_CHECKSERVER:
                            // Builds animFrame copies of the dot string, from none to three, which
                            // animates the "checking" message once per updateTimer() step.
                            String animDots = "";
                            for (int dotIndex = 0; dotIndex < animFrame; dotIndex++) {
                                animDots = animDots + ISFramework.getString("format_title_scene_dot");
                            }
                            NativeUImanager.drawSsaOne(sceneFiles[1]);
                            GlTextRenderer.setFontSize(GlTextRenderer.getScreenHeight() / 30);
                            String versionHint = String.format(ISFramework.getString("checking_resource_version"), animDots);
                            String[] hintLines = ISFramework.splitStrings(versionHint);
                            // At most two lines are drawn; each is drawn in one color, then again
                            // 2 pixels right and down in a second color, giving a shadowed look.
                            for (int lineIndex = 0; lineIndex < hintLines.length && lineIndex < 2; lineIndex++) {
                                GlTextRenderer.setTextColor(-16777216);
                                GlTextRenderer.drawText(hintLines[lineIndex], textRects[lineIndex][0], textRects[lineIndex][1]);
                                GlTextRenderer.setTextColor(-16513);
                                GlTextRenderer.drawText(hintLines[lineIndex], textRects[lineIndex][0] + 2, textRects[lineIndex][1] + 2);
                            }
                            break;

                        case RESOURCE_UNAVAILABLE_APP_VERSION:
                            if (authState == 1) {
                                String[] maintenanceLines;
                                // Plain maintenance uses four strings and detailed maintenance
                                // uses six; the indexes used below depend on which set was chosen.
                                if (GameConfig.maintenanceDetail == 0) {
                                    maintenanceLines = new String[]{
                                            ISFramework.getString("now_time_is_maintenance"),
                                            ISFramework.getString("confirm_to_newspage"),
                                            ISFramework.getString("open_webpage"),
                                            ISFramework.getString("title_web")
                                    };
                                } else {
                                    maintenanceLines = new String[]{
                                            ISFramework.getString("maintenance_now1"),
                                            ISFramework.getString("maintenance_now2"),
                                            ISFramework.getString("maintenance_now3"),
                                            ISFramework.getString("maintenance_shop"),
                                            ISFramework.getString("maintenance_twitter"),
                                            ISFramework.getString("maintenance_facebook")
                                    };
                                }

                                NativeUImanager.drawSsaOne(sceneFiles[1]);
                                GlTextRenderer.setFontSize(GlTextRenderer.getScreenHeight() / 30);
                                // The detailed view centers three lines on textNames 5 to 7 and
                                // uses the same two-color offset technique as the checking
                                // message.
                                if (GameConfig.maintenanceDetail == 1) {
                                    GlTextRenderer.setTextColor(-16777216);
                                    int[] textPos = NativeUImanager.getPartsPosition(sceneFiles[1], textNames[5]);
                                    GlTextRenderer.drawTextCentered(maintenanceLines[0], textPos[0], textPos[1]);
                                    textPos = NativeUImanager.getPartsPosition(sceneFiles[1], textNames[6]);
                                    GlTextRenderer.drawTextCentered(maintenanceLines[1], textPos[0], textPos[1]);
                                    textPos = NativeUImanager.getPartsPosition(sceneFiles[1], textNames[7]);
                                    GlTextRenderer.drawTextCentered(maintenanceLines[2], textPos[0], textPos[1]);
                                    GlTextRenderer.setTextColor(-65536);
                                    textPos = NativeUImanager.getPartsPosition(sceneFiles[1], textNames[5]);
                                    GlTextRenderer.drawTextCentered(maintenanceLines[0], textPos[0] + 2, textPos[1] + 2);
                                    textPos = NativeUImanager.getPartsPosition(sceneFiles[1], textNames[6]);
                                    GlTextRenderer.drawTextCentered(maintenanceLines[1], textPos[0] + 2, textPos[1] + 2);
                                    textPos = NativeUImanager.getPartsPosition(sceneFiles[1], textNames[7]);
                                    GlTextRenderer.drawTextCentered(maintenanceLines[2], textPos[0] + 2, textPos[1] + 2);
                                    // The skip box appears in release mode 1 or for a flagged
                                    // account; the frame is set again before drawSkipDialog()
                                    // reads the part positions.
                                    if (ResourcePaths.getReleaseMode() == 1 || hasResources) {
                                        if (GameConfig.oldNoticeEnabled == 1) {
                                            NativeUImanager.gotoFrame(sceneFiles[1], 5);
                                        } else {
                                            NativeUImanager.gotoFrame(sceneFiles[1], 4);
                                        }
                                        drawSkipDialog(new String[]{"タッチして", "進む"});
                                    }
                                } else {
                                    GlTextRenderer.setTextColor(-16777216);
                                    int[] textPos = NativeUImanager.getPartsPosition(sceneFiles[1], textNames[0]);
                                    GlTextRenderer.drawText(maintenanceLines[0], textPos[0], textPos[1]);
                                    textPos = NativeUImanager.getPartsPosition(sceneFiles[1], textNames[1]);
                                    GlTextRenderer.drawText(maintenanceLines[1], textPos[0], textPos[1]);
                                    GlTextRenderer.setTextColor(-65536);
                                    textPos = NativeUImanager.getPartsPosition(sceneFiles[1], textNames[0]);
                                    GlTextRenderer.drawText(maintenanceLines[0], textPos[0] + 2, textPos[1] + 2);
                                    textPos = NativeUImanager.getPartsPosition(sceneFiles[1], textNames[1]);
                                    GlTextRenderer.drawText(maintenanceLines[1], textPos[0] + 2, textPos[1] + 2);
                                }

                                GlTextRenderer.setTextColor(-1);
                                int[] buttonPos;
                                float textWidth;
                                // Detailed maintenance labels the shop and two link buttons; the
                                // info-button variant labels two buttons; otherwise one label is
                                // centered on textNames[4].
                                if (GameConfig.maintenanceDetail == 1) {
                                    buttonPos = NativeUImanager.getPartsPosition(sceneFiles[1], "shopbutton_center");
                                    GlTextRenderer.drawTextCentered(maintenanceLines[3], buttonPos[0], buttonPos[1]);
                                    buttonPos = NativeUImanager.getPartsPosition(sceneFiles[1], "button_center1");
                                    GlTextRenderer.drawTextCentered(maintenanceLines[4], buttonPos[0], buttonPos[1]);
                                    buttonPos = NativeUImanager.getPartsPosition(sceneFiles[1], "button_center3");
                                    GlTextRenderer.drawTextCentered(maintenanceLines[5], buttonPos[0], buttonPos[1]);
                                } else if (GameConfig.maintenanceInfoButton == 1) {
                                    buttonPos = NativeUImanager.getPartsPosition(sceneFiles[1], "button_center0");
                                    GlTextRenderer.drawTextCentered(maintenanceLines[2], buttonPos[0], buttonPos[1]);
                                    buttonPos = NativeUImanager.getPartsPosition(sceneFiles[1], "button_center1");
                                    GlTextRenderer.drawTextCentered(maintenanceLines[3], buttonPos[0], buttonPos[1]);
                                } else {
                                    buttonPos = NativeUImanager.getPartsPosition(sceneFiles[1], textNames[4]);
                                    textWidth = GlTextRenderer.measureTextWidth(maintenanceLines[2]);
                                    // Centers text horizontally in its part: x + (width -
                                    // textWidth) / 2. For example, a part from 100 to 300 with
                                    // 80-pixel text starts at 160.
                                    buttonPos[0] = (int) (buttonPos[0] + (buttonPos[2] - buttonPos[0] - textWidth) / 2.0f);
                                    GlTextRenderer.drawText(maintenanceLines[2], buttonPos[0], buttonPos[1]);
                                }
                            } else {
                                // While the update dialog exists, only its choice text is drawn
                                // here and the static update screen below is skipped.
                                if (updateDialog != null) {
                                    if (updateDialog.isShowing()) {
                                        updateDialog.showChoiceText();
                                    }
                                    break;
                                }
                                String[] updateLines;
                                // The fourth button reads "open FAQ" when a FAQ URL is configured
                                // and "open web page" otherwise, matching what onTouch2() does
                                // with button_hit1.
                                if (GameConfig.faqUrl.length() > 0) {
                                    updateLines = new String[]{
                                            ISFramework.getString("not_new_aply"),
                                            ISFramework.getString("please_ch_new_aply"),
                                            ISFramework.getString("to_aply_updata"),
                                            ISFramework.getString("open_faqpage")
                                    };
                                } else {
                                    updateLines = new String[]{
                                            ISFramework.getString("not_new_aply"),
                                            ISFramework.getString("please_ch_new_aply"),
                                            ISFramework.getString("to_aply_updata"),
                                            ISFramework.getString("open_webpage")
                                    };
                                }

                                NativeUImanager.drawSsaOne(sceneFiles[1]);
                                GlTextRenderer.setTextColor(-16777216);
                                GlTextRenderer.setFontSize(GlTextRenderer.getScreenHeight() / 30);
                                int[] updatePos = NativeUImanager.getPartsPosition(sceneFiles[1], textNames[0]);
                                GlTextRenderer.drawText(updateLines[0], updatePos[0], updatePos[1]);
                                updatePos = NativeUImanager.getPartsPosition(sceneFiles[1], textNames[1]);
                                GlTextRenderer.drawText(updateLines[1], updatePos[0], updatePos[1]);
                                GlTextRenderer.setTextColor(-65536);
                                updatePos = NativeUImanager.getPartsPosition(sceneFiles[1], textNames[0]);
                                GlTextRenderer.drawText(updateLines[0], updatePos[0] + 2, updatePos[1] + 2);
                                updatePos = NativeUImanager.getPartsPosition(sceneFiles[1], textNames[1]);
                                GlTextRenderer.drawText(updateLines[1], updatePos[0] + 2, updatePos[1] + 2);
                                GlTextRenderer.setTextColor(-1);
                                updatePos = NativeUImanager.getPartsPosition(sceneFiles[1], textNames[2]);
                                float updateTextWidth = GlTextRenderer.measureTextWidth(updateLines[2]);
                                updatePos[0] = (int) (updatePos[0] + (updatePos[2] - updatePos[0] - updateTextWidth) / 2.0f);
                                GlTextRenderer.drawText(updateLines[2], updatePos[0], updatePos[1]);
                                GlTextRenderer.setTextColor(-1);
                                updatePos = NativeUImanager.getPartsPosition(sceneFiles[1], textNames[3]);
                                updateTextWidth = GlTextRenderer.measureTextWidth(updateLines[3]);
                                updatePos[0] = (int) (updatePos[0] + (updatePos[2] - updatePos[0] - updateTextWidth) / 2.0f);
                                GlTextRenderer.drawText(updateLines[3], updatePos[0], updatePos[1]);
                            }
                            break;

                        case RESOURCE_PERMISSION:
                            // This prompt is only for the no-dialog mode while storage access is
                            // still missing; with the dialog feature on, the popup covers it.
                            if (GameConfig.permissionDialogEnabled == 0 &&
                                    !PermissionHelper.hasPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
                                NativeUImanager.gotoFrame(sceneFiles[1], 1);
                                NativeUImanager.drawSsaOne(sceneFiles[1]);
                                GlTextRenderer.setFontSize(GlTextRenderer.getScreenHeight() / 30);
                                GlTextRenderer.setTextColor(-65536);
                                String permitText = ISFramework.getString("need_permission_access_storage");
                                GlTextRenderer.drawTextAtPart(permitText, sceneFiles[1], centerNames[0]);
                                GlTextRenderer.setTextColor(-1);
                                String confirmText = ISFramework.getString("permit");
                                GlTextRenderer.drawTextCenteredAtPart(confirmText, sceneFiles[1], centerNames[2]);
                                String cancelText = ISFramework.getString("end_aply");
                                GlTextRenderer.drawTextCenteredAtPart(cancelText, sceneFiles[1], centerNames[3]);
                            }
                            break;

                        case RESOURCE_DOWNLOAD_FILES:
                            // Nothing is drawn during the transfer; a status other than 0 or 1 is
                            // only logged.
                            int httpStatus = NativeConnection.checkHttpState();
                            if (httpStatus != 0 && httpStatus != 1) {
                                String errorMsg = ISFramework.getString("dl_rc_pm_error");
                                Log.e("error", errorMsg);
                            }
                            break;

                        case RESOURCE_ALLOW_DIALOG:
                            allowDialog.draw();
                            break;

                        case RESOURCE_PERMISSION_EXPLANATION:
                        case RESOURCE_CAN_AGAIN_PERMISSION:
                            if (permissionDialog != null && permissionDialog.isShowing()) {
                                permissionDialog.draw();
                            }
                            break;

                        case RESOURCE_CHECKEND:
                            GlTextRenderer.setTextColor(-1);
                            GlTextRenderer.setFontSize(GlTextRenderer.getScreenHeight() / 30);
                            // With the notice panel open, frame 5 or 6 shows close, notice-list
                            // and old-notice buttons, labeled from labels[1] according to the
                            // notice flags.
                            if (noticeButton.isVisible()) {
                                gotoTitleFrame();
                                int[] btnPos = NativeUImanager.getPartsPosition(sceneFiles[0], buttonNames[1]);
                                String btnText = labels[1][0];
                                float btnTextWidth = GlTextRenderer.measureTextWidth(btnText);
                                btnPos[0] = btnPos[0] + (int) ((btnPos[2] - btnPos[0] - btnTextWidth) / 2.0f);
                                GlTextRenderer.drawText(btnText, btnPos[0], btnPos[1]);
                                if (GameConfig.noticeMode > 0) {
                                    btnPos = NativeUImanager.getPartsPosition(sceneFiles[0], buttonNames[2]);
                                    btnText = labels[1][1];
                                    btnTextWidth = GlTextRenderer.measureTextWidth(btnText);
                                    btnPos[0] = btnPos[0] + (int) ((btnPos[2] - btnPos[0] - btnTextWidth) / 2.0f);
                                    GlTextRenderer.drawText(btnText, btnPos[0], btnPos[1]);
                                    if (GameConfig.oldNoticeEnabled == 1) {
                                        btnPos = NativeUImanager.getPartsPosition(sceneFiles[0], buttonNames[3]);
                                        btnText = labels[1][2];
                                        btnTextWidth = GlTextRenderer.measureTextWidth(btnText);
                                        btnPos[0] = btnPos[0] + (int) ((btnPos[2] - btnPos[0] - btnTextWidth) / 2.0f);
                                        GlTextRenderer.drawText(btnText, btnPos[0], btnPos[1]);
                                    }
                                }
                                int[] announceMessagePos = NativeUImanager.getPartsPosition(sceneFiles[0], "text_center1");
                                GlTextRenderer.drawTextCentered(
                                        ISFramework.getString("title_scene_receiving_latest_information"),
                                        announceMessagePos[0], announceMessagePos[1]);
                            } else {
                                // The start label is drawn in its own color; for returning
                                // players, labels[0][1..3], master mode and the menu title follow.
                                int[] btnPos = NativeUImanager.getPartsPosition(sceneFiles[0], buttonNames[0]);
                                String btnText = labels[0][0];
                                float btnTextWidth = GlTextRenderer.measureTextWidth(btnText);
                                btnPos[0] = btnPos[0] + (int) ((btnPos[2] - btnPos[0] - btnTextWidth) / 2.0f);
                                GlTextRenderer.setTextColor(-256);
                                GlTextRenderer.drawText(btnText, btnPos[0], btnPos[1]);
                                GlTextRenderer.setTextColor(-1);
                                if (!firstPlay) {
                                    for (int btnIndex = 1; btnIndex < buttonNames.length; btnIndex++) {
                                        btnPos = NativeUImanager.getPartsPosition(sceneFiles[0], buttonNames[btnIndex]);
                                        btnText = labels[0][btnIndex];
                                        btnTextWidth = GlTextRenderer.measureTextWidth(btnText);
                                        btnPos[0] = btnPos[0] + (int) ((btnPos[2] - btnPos[0] - btnTextWidth) / 2.0f);
                                        // The fourth button is dimmed only when auto-login is on
                                        // but load() found no usable saved login.
                                        if (btnIndex != 3 || autoLogin || GameConfig.autoLoginEnabled != 1) {
                                            GlTextRenderer.drawText(btnText, btnPos[0], btnPos[1]);
                                        } else {
                                            GlTextRenderer.setTextColor(-6515564);
                                            GlTextRenderer.drawText(btnText, btnPos[0], btnPos[1]);
                                            GlTextRenderer.setTextColor(-1);
                                        }
                                    }
                                    if (GameConfig.masterModeEnabled == 1) {
                                        GlTextRenderer.setTextColor(-256);
                                        int[] masterPos = NativeUImanager.getPartsPosition(sceneFiles[0], "button_center5");
                                        GlTextRenderer.drawTextCentered("Master Mode", masterPos[0], masterPos[1]);
                                    }
                                    GlTextRenderer.setTextColor(-1);
                                    int[] menuPos = NativeUImanager.getPartsPosition(sceneFiles[0], "menu_center");
                                    GlTextRenderer.drawTextCentered(ISFramework.getString("title_menu_0"), menuPos[0], menuPos[1]);
                                }
                            }
                            if (confirmDialog.isShown()) {
                                confirmDialog.draw();
                            }
                            // The pre-release box shows only on the release server for a flagged
                            // account, with no notice open, in RESOURCE_CHECKEND.
                            if (GameConfig.preReleaseServer != 0 || !hasResources ||
                                    (noticeButton != null && noticeButton.isVisible()) ||
                                    state != ResourceState.RESOURCE_CHECKEND) {
                                break;
                            }
                            String[] prereleaseLabel = new String[]{"pre", "release"};
                            drawPreReleaseLabel(prereleaseLabel);
                            break;

                        case RESOURCE_FAILDOWNLOAD:
                            NativeUImanager.drawSsaOne(sceneFiles[1]);
                            // The retry layout uses the cached failButtonRects for its two lines
                            // and labels the retry and link buttons; the other layout uses
                            // textNames positions with "open web page" and "exit".
                            if (GameConfig.retryOnFailure == 1 && ResourcePaths.getDistributionCode() != 2) {
                                GlTextRenderer.setTextColor(-16777216);
                                GlTextRenderer.setFontSize(GlTextRenderer.getScreenHeight() / 30);
                                String downloadErrorText = ISFramework.getString("miss_download_resource");
                                GlTextRenderer.drawTextCentered(downloadErrorText, failButtonRects[0][0], failButtonRects[0][1]);
                                downloadErrorText = ISFramework.getString("good_radio_waves_onece");
                                GlTextRenderer.drawTextCentered(downloadErrorText, failButtonRects[1][0], failButtonRects[1][1]);
                                GlTextRenderer.setTextColor(-65536);
                                downloadErrorText = ISFramework.getString("miss_download_resource");
                                GlTextRenderer.drawTextCentered(downloadErrorText, failButtonRects[0][0] + 2, failButtonRects[0][1]);
                                downloadErrorText = ISFramework.getString("good_radio_waves_onece");
                                GlTextRenderer.drawTextCentered(downloadErrorText, failButtonRects[1][0] + 2, failButtonRects[1][1]);
                                GlTextRenderer.setTextColor(-1);
                                int[] retryPos = NativeUImanager.getPartsPosition(sceneFiles[1], centerNames[2]);
                                String retryText = ISFramework.getString("retry");
                                GlTextRenderer.drawTextCentered(retryText, retryPos[0], retryPos[1]);

                                retryPos = NativeUImanager.getPartsPosition(sceneFiles[1], centerNames[3]);
                                retryText = ISFramework.getString("maintenance_twitter");
                                GlTextRenderer.drawTextCentered(retryText, retryPos[0], retryPos[1]);
                            } else {
                                GlTextRenderer.setTextColor(-16777216);
                                GlTextRenderer.setFontSize(GlTextRenderer.getScreenHeight() / 30);
                                int[] errorPos = NativeUImanager.getPartsPosition(sceneFiles[1], textNames[0]);
                                GlTextRenderer.drawText(ISFramework.getString("miss_download_resource"), errorPos[0], errorPos[1]);
                                errorPos = NativeUImanager.getPartsPosition(sceneFiles[1], textNames[1]);
                                GlTextRenderer.drawText(ISFramework.getString("good_radio_waves_onece"), errorPos[0], errorPos[1]);
                                GlTextRenderer.setTextColor(-65536);
                                errorPos = NativeUImanager.getPartsPosition(sceneFiles[1], textNames[0]);
                                GlTextRenderer.drawText(ISFramework.getString("miss_download_resource"), errorPos[0] + 2, errorPos[1] + 2);
                                errorPos = NativeUImanager.getPartsPosition(sceneFiles[1], textNames[1]);
                                GlTextRenderer.drawText(ISFramework.getString("good_radio_waves_onece"), errorPos[0] + 2, errorPos[1] + 2);
                                GlTextRenderer.setTextColor(-1);
                                errorPos = NativeUImanager.getPartsPosition(sceneFiles[1], textNames[2]);
                                float openWidth = GlTextRenderer.measureTextWidth(ISFramework.getString("open_webpage"));
                                errorPos[0] = (int) (errorPos[0] + (errorPos[2] - errorPos[0] - openWidth) / 2.0f);
                                GlTextRenderer.drawText(ISFramework.getString("open_webpage"), errorPos[0], errorPos[1]);
                                errorPos = NativeUImanager.getPartsPosition(sceneFiles[1], textNames[3]);
                                float endWidth = GlTextRenderer.measureTextWidth(ISFramework.getString("end_aply"));
                                errorPos[0] = (int) (errorPos[0] + (errorPos[2] - errorPos[0] - endWidth) / 2.0f);
                                GlTextRenderer.drawText(ISFramework.getString("end_aply"), errorPos[0], errorPos[1]);
                            }
                            break;
                    }
                    // Ticker: alpha rises by 4 per frame while x is right of -width/4, then falls;
                    // x drops by 2 per frame. For example, a 400-pixel text fades out after x
                    // passes -100 and restarts at screenWidth - 200 once x < -200.
                    if (ResourcePaths.getTestMode() == 4 && msgVisible) {
                        if (msgX > (-msgWidth / 4)) {
                            msgAlpha += 4;
                            if (msgAlpha > 255) {
                                msgAlpha = 255;
                            }
                        } else {
                            msgAlpha -= 4;
                            if (msgAlpha < 0) {
                                msgAlpha = 0;
                            }
                        }
                        msgX -= 2;
                        if (msgX < (-msgWidth / 2)) {
                            msgX = GlTextRenderer.getScreenWidth() - msgWidth / 2;
                            msgAlpha = 0;
                        }
                        GlTextRenderer.setColorArgb(255, 255, 255, msgAlpha);
                        GlTextRenderer.setFontSize(msgSize);
                        GlTextRenderer.drawText(msgText, msgX, msgY);
                    }
                    // The account-hold view, debug info, prologue and menu are drawn after the
                    // state content, so the menu ends up on top.
                    if (accountHoldView != null) {
                        accountHoldView.draw();
                    }
                    drawDebugInfo();
                    PrologueManager.getInstance().draw();
                    if (menuOpened) {
                        if (GameConfig.newMenuLayout == 1) {
                            drawMenuLayout();
                        } else {
                            drawTitleMenu();
                        }
                    }
                }
            }
        }
    }

    /**
     * Initialize title scene resources and state
     */
    @Override
    public void load() {
        // Failures while loading game settings are ignored, so loading continues with whatever
        // values GameConfig already holds.
        try {
            FileSizeTable.loadGameSettings();
        } catch (Exception errorRef) {
        }

        if (GameConfig.snsLinksEnabled == 0) {
            GameConfig.lobiEnabled = 0;
            GameConfig.autoLoginEnabled = 0;
        }

        if (GameConfig.preReleaseServer == 1) {
            ISFramework.showToast("Logging in PreRelease Server");
        }

        SharedPreferences prefs = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0);
        // The prologue is started only for players who have not seen it; prevPrologue starts equal
        // so that update() can detect the end once.
        prologue = prefs.getInt("PROLOGUE", 0);
        prevPrologue = prologue;

        if (prologue == 0 && GameConfig.prologueEnabled == 1) {
            PrologueManager.getInstance().setState(new PrologueScene());
            PrologueManager.getInstance().start();
        }

        BgmPlayer.getInstance().play("0", true);
        // The native layer gets its root path and domain before any layout or download call uses
        // them.
        NativeConnection.setRootPath(ResourcePaths.reportDir, FileSizeTable.buildFolder2D());
        NativeConnection.setDomainPort(FileSizeTable.getDomainHost(), FileSizeTable.getDomainPort());

        if (ResourcePaths.getReleaseMode() == 1) {
            Log.i("DEBUG", "Resource: " + FileSizeTable.getDomainHost() + ":" + FileSizeTable.getDomainPort());
        }

        // The return value is not checked; shopEnabled is set true so draw() renders the title
        // content.
        loadResourceSheets();
        shopEnabled = true;

        // The two failure-message anchors are read at frame 6 of the version-check layout, and
        // only when the retry layout is in use.
        if (GameConfig.retryOnFailure == 1 && ResourcePaths.getDistributionCode() != 2) {
            failButtonRects = new int[2][2];
            NativeUImanager.gotoFrame(sceneFiles[1], 6);
            for (int partIndex = 0; partIndex < 2; partIndex++) {
                int[] centerRect = NativeUImanager.getPartsPosition(sceneFiles[1], centerNames[partIndex]);
                failButtonRects[partIndex][0] = centerRect[0];
                failButtonRects[partIndex][1] = centerRect[1];
            }
        }

        NativeUImanager.gotoFrame(sceneFiles[1], 0);
        gotoTitleFrame();

        // The notice panel rectangle is shifted down by the renderer's base height before the
        // panel is created hidden.
        int[] menuBounds = NativeUImanager.getPartsPosition(sceneFiles[0], "button_hit4");
        menuBounds[1] += GlTextRenderer.getBaseHeight();
        menuBounds[3] += GlTextRenderer.getBaseHeight();
        noticeButton = new NewsPanel(menuBounds[0], menuBounds[1], menuBounds[2] - menuBounds[0], menuBounds[3] - menuBounds[1]);

        // Part positions are cached once per load, so the checking message does not look them up
        // every frame.
        textRects = new int[textNames.length][2];
        for (int nameIndex = 0; nameIndex < textNames.length; nameIndex++) {
            int[] partRect = NativeUImanager.getPartsPosition(sceneFiles[1], textNames[nameIndex]);
            textRects[nameIndex][0] = partRect[0];
            textRects[nameIndex][1] = partRect[1];
        }

        // textHeight ends up as the height of the textNames[0] part, the value used as the font
        // size in draw().
        menuBounds = NativeUImanager.getPartsPosition(sceneFiles[1], textNames[1]);
        textHeight = menuBounds[3] - menuBounds[1];
        menuBounds = NativeUImanager.getPartsPosition(sceneFiles[1], textNames[0]);
        textHeight = menuBounds[3] - menuBounds[1];

        textWidths = new int[2];
        textWidths[0] = (int) GlTextRenderer.measureTextWidth(ISFramework.getString("next"));
        textWidths[1] = (int) GlTextRenderer.measureTextWidth(ISFramework.getString("back"));

        // Both layouts return to frame 0; the state machine chooses the real frames later.
        NativeUImanager.gotoFrame(sceneFiles[0], 0);
        NativeUImanager.gotoFrame(sceneFiles[1], 0);

        if (ResourcePaths.getDistributionCode() == 0) {
            promoUrl = "https://vendor.example/m/promotion/jp/android_vendor";
        } else {
            promoUrl = "https://vendor.example/m/promotion/jp/android_googleplay";
        }

        ticketNames[0] = ISFramework.getString("ticket_bronze");
        ticketNames[1] = ISFramework.getString("ticket_silver");
        ticketNames[2] = ISFramework.getString("ticket_gold");
        ticketDeadline = ISFramework.getString("ticket_deadline");
        baseUrl = FileSizeTable.baseUrl2;

        if (ResourcePaths.getTestMode() == 0) {
            baseUrl = baseUrl + "?from=googleplay";
        }

        ScreenFade.fadeOut(15);

        // The explanation state set by initTitle() is kept; any other state restarts at the
        // permission check.
        if (state != ResourceState.RESOURCE_PERMISSION_EXPLANATION) {
            state = ResourceState.RESOURCE_PERMISSION;
        }
        int authResult;
        // Test mode 4 authenticates with defaults and the other modes use stored preferences; the
        // result chooses the branch below.
        if (ResourcePaths.getTestMode() == 4) {
            authResult = FileSizeTable.getInstance().authenticateDefault();
        } else {
            authResult = FileSizeTable.getInstance().authenticateFromPrefs();
        }

        // -1 shows the failure screen; 0 is recorded as result code 110000; results from 110000 up
        // may start the deadline ticker; other results open ShopScene(1) on the first launch when
        // the in-app shop is on.
        if (authResult == -1) {
            showDownloadFailed();
        } else if (110000 <= authResult) {
            if (ResourcePaths.getTestMode() == 4 && 110001 <= authResult) {
                if (Authenticate.remainingDays() < 7) {
                    msgVisible = true;
                    // The ticker is sized by screen scale. For example, a scale of 2 gives a
                    // 24-pixel font placed 48 pixels above the bottom, starting half its width
                    // left of the right edge.
                    msgY = GlTextRenderer.getScreenHeight() - (int) (24.0F * GlTextRenderer.getScreenInfo().getScale());
                    msgSize = (int) (12.0F * GlTextRenderer.getScreenInfo().getScale());
                    msgText = String.format(ticketDeadline, ticketNames[Authenticate.getDateIndex()], Authenticate.getEarliestDate());
                    msgWidth = (int) GlTextRenderer.measureTextWidth(msgText);
                    msgX = GlTextRenderer.getScreenWidth() - msgWidth / 2;
                    msgAlpha = 0;
                }
            }
        } else if (authResult == 0) {
            FileSizeTable.getInstance().setResultCode(110000);
        } else if (GameConfig.inAppShop == 1 && firstLaunch) {
            com.galnenia.iruna_alpha.SceneManager.getInstance().setScene(new ShopScene(1));
        }

        // An account-hold view is shown only if pending courses exist and it did not finish on
        // construction.
        if (Authenticate.getPendingCourses() != 0) {
            accountHoldView = new AccountHoldView(Authenticate.getPendingCourses());
            if (accountHoldView.isFinished()) {
                accountHoldView = null;
            }
        }

        // The first-launch KPI is sent once per process; clearing the static flag here also stops
        // initTitle() from reloading login settings for later instances.
        if (firstLaunch) {
            firstLaunch = false;
            Authenticate.sendKpi(1);
        }
        if (GameConfig.updateStringsEnabled == 1) {
            ISFramework.downloadUpdateStrings();
        } else {
            ISFramework.showToast("ただいまフラグを封印しているためUpdateStrは読み込んでいません。");
        }

        // A failure to load the login server settings shows the failure screen, but the rest of
        // load() still runs.
        if (!FileSizeTable.loadLoginServerSettings()) {
            showDownloadFailed();
        }

        confirmDialog = new DialogWidget();
        confirmDialog.loadResources();
        // retryCount resets to 0 each time load() runs.
        retryCount = 0;
        PlayerActor.getInstance2().setAutoAttack(false);

        // With world select, auto-login needs a stored world, server and avatar; without it, only
        // a server and an avatar. Otherwise autoLogin is cleared.
        int lastWorld = prefs.getInt("PREV_LOGIN_WORLD", 0);
        int lastServer = prefs.getInt("PREV_LOGIN_SERVER", -1);
        int lastAvatar = prefs.getInt("PREV_LOGIN_AVATAR_UUID", -1);
        if (GameConfig.worldSelectEnabled == 1) {
            if (lastWorld == 0 || lastServer == -1 || lastAvatar == -1) {
                autoLogin = false;
                Log.d("AUTO_LOGIN", "NO_AUTO_LOGIN");
            }
        } else if (lastServer == -1 || lastAvatar == -1) {
            autoLogin = false;
            Log.d("AUTO_LOGIN", "NO_AUTO_LOGIN");
        }

        // Counts slots with no stored character (-1 or below 1). For example, with a limit of 3
        // and one slot in use, 2 is less than 3, so the start label becomes "select server".
        if (GameConfig.autoLoginEnabled == 1 && GameConfig.worldSelectEnabled == 1) {
            int emptySlots = 0;
            for (int slotIndex = 0; slotIndex < FileSizeTable.loginRetryLimit; slotIndex++) {

                if (prefs.getInt("CHARACTER_NUMBER" + (slotIndex + 1), -1) <= 0) {
                    emptySlots++;
                }
            }
            if (emptySlots < FileSizeTable.loginRetryLimit) {
                labels[0][0] = ISFramework.getString("title_select_server");
            }
        }

        if (GameConfig.loadingIndicatorEnabled == 1) {
            ISFramework.showLoading();
        }

        // The skip rectangles are refreshed at the end of every load(), since earlier steps reset
        // the version-check frame.
        setSkipVisible(FileSizeTable.checkGmStatus(ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0).getString("AID", "")));

    }

    @Override
    public boolean onBackPressed() {
        // Returns true only while maintenance is active.
        return authState == 1;
    }

    /**
     * Reload sprites for title scene elements
     */
    @Override
    public void onHide() {
        // The title and version-check layouts are reloaded from raw resources after the base class
        // handles hiding.
        super.onHide();
        loadResourceSheets();
    }

    /**
     * Handle touch and gesture input for title menu
     */
    @Override
    public void onTouch2(MotionEvent event) {
        int selectedIndex;

        // TouchInput gets the event first, so later getTouchPoint() and getAction() calls see this
        // event.
        TouchInput.handleEvent(event);
        // In folder-list mode, touches go only to the folder dialog, the list, and the reset
        // button and hidden sequence on the server-select layout; the method returns afterwards.
        if (FileSizeTable.isDebugFlag()) {

            if (permissionDialog != null && permissionDialog.isShowing()) {
                permissionDialog.handleTouch();
            } else {
                serverList.handleTouch(serverCount);
                if (serverList.isChanged()) {
                    selectedIndex = serverList.getSelectedIndex();
                    // The first tap on a row only selects it; a second tap on the same row opens
                    // the confirmation naming that folder, and update() applies it on choice 0.
                    if (selectedServer == selectedIndex) {
                        if (permissionDialog == null) {
                            permissionDialog = new PopupDialog();
                        }
                        permissionDialog.loadResources();
                        String dialogMessage = String.format(ISFramework.getString("resource_folder_dialog"), GameConfig.resourceFolders[selectedServer]);
                        String[] messageLines = {dialogMessage};
                        String okText = ISFramework.getString("ok");
                        String cancelText = ISFramework.getString("cancel");
                        permissionDialog.showInputsWithLabels(messageLines, okText, cancelText);
                    } else if (selectedIndex != selectedServer) {
                        selectedServer = serverList.getSelectedIndex();
                    }
                }
            }
            int touchCount = NativeUImanager.updateTouchParts(sceneFiles[2]);
            for (int touchIndex = 0; touchIndex < touchCount; touchIndex += 2) {
                String buttonName = NativeUImanager.touchNames[touchIndex];
                if (NativeUImanager.touchNames[touchIndex + 1].equals("DOWN")) {
                    // "left_hit0" leaves the list: the folder path is cleared to -1, the list
                    // layouts are deleted, and the title is rebuilt by load() and initTitle().
                    if (buttonName.equals("left_hit0")) {
                        permissionDialog = null;
                        serverList = null;
                        FileSizeTable.setServerSelected(false);
                        com.galnenia.iruna_alpha.SceneManager.getInstance().setScene(new StorageCheckScene());
                        NativeUImanager.deleteSsaFile(sceneFiles[2]);
                        NativeUImanager.deleteSsaFile("/ui/server_select_scroll.dat");
                        SharedPreferences.Editor editor = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0).edit();
                        editor.putInt("RESOURCEPATH", -1);
                        editor.commit();
                        load();
                        initTitle();
                    }

                    if (ResourcePaths.getTestMode() == 0 ||
                            ResourcePaths.getTestMode() == 1 ||
                            ResourcePaths.getTestMode() == 5 ||
                            ResourcePaths.getTestMode() == 4) {
                        if (ResourcePaths.getReleaseMode() == 1) {
                            handleSecretButton(buttonName);
                        }
                    }
                }
            }
            return;
        } else if (accountHoldView != null) {
            accountHoldView.handleInput();
            if (accountHoldView.isFinished()) {
                accountHoldView = null;
                return;
            }
            return;
        } else if (!PrologueManager.getInstance().isActive()) {
            PrologueManager.getInstance().onTouch(event);
            return;
        } else {
            int touchCount;
            // Dialogs come first, in order: permission, exit confirmation, download size and
            // update. The download dialog does not end the method, so title parts still receive
            // the touch.
            if (permissionDialog != null && permissionDialog.isShowing()) {
                permissionDialog.handleTouch();
                return;
            }
            if (confirmDialog.isShown()) {
                confirmDialog.processTouch();
                return;
            }
            if (allowDialog != null && allowDialog.isShowing()) {
                allowDialog.handleTouch();
            }
            if (updateDialog != null && updateDialog.isShowing() && state == ResourceState.RESOURCE_UNAVAILABLE_APP_VERSION) {
                updateDialog.handleTouch();
                return;
            }
            if (GameConfig.newMenuLayout == 1) {
                if (menuOpened) {
                    handleMenuTouch();
                    return;
                }
            } else if (menuOpened) {
                touchCount = NativeUImanager.updateTouchParts(sceneFiles[3]);
                boolean shouldCloseMenu = false;
                for (int i = 0; i < touchCount; i += 2) {
                    String buttonName;
                    String touchName = NativeUImanager.touchNames[i];

                    if (!NativeUImanager.touchNames[i + 1].equals("DOWN")) {
                        continue;
                    } else {
                        if (touchName.equals("titleMenu_button1_hit")) {
                            if (GameConfig.twitterEnabled == 1) {
                                buttonName = GameConfig.text1;
                                Uri targetUri = Uri.parse(buttonName);
                                Intent browserIntent = new Intent("android.intent.action.VIEW", targetUri);
                                try {
                                    ISFramework.getActivity().startActivity(browserIntent);
                                } catch (ActivityNotFoundException errorRef) {
                                    Log.e("error", "error:" + errorRef.getMessage());
                                }
                                shouldCloseMenu = true;
                            }
                        } else if (touchName.equals("titleMenu_button2_hit")) {
                            if (GameConfig.lobiEnabled == 1) {
                                openLobi();
                                shouldCloseMenu = true;
                            }
                        } else if (touchName.equals("titleMenu_button3_hit")) {
                            if (GameConfig.facebookEnabled == 1) {
                                buttonName = GameConfig.text2;
                                Uri targetUri = Uri.parse(buttonName);
                                Intent browserIntent = new Intent("android.intent.action.VIEW", targetUri);
                                try {
                                    ISFramework.getActivity().startActivity(browserIntent);
                                } catch (ActivityNotFoundException errorRef) {
                                    Log.e("error", "error:" + errorRef.getMessage());
                                }
                                shouldCloseMenu = true;
                            }
                        } else if (touchName.equals("titleMenu_button4_hit")) {
                            if (GameConfig.autoLoginEnabled == 1 && ResourcePaths.getTestMode() == 0) {
                                Uri targetUri = Uri.parse(FileSizeTable.blogUrl);
                                Intent browserIntent = new Intent("android.intent.action.VIEW", targetUri);
                                try {
                                    ISFramework.getActivity().startActivity(browserIntent);
                                } catch (ActivityNotFoundException errorRef) {
                                    Log.e("error", "error:" + errorRef.getMessage());
                                }
                                shouldCloseMenu = true;
                            }
                        } else if (touchName.equals("titleMenu_button5_hit")) {
                            // Migration needs RESOURCE_CHECKEND; outside that state the tap
                            // neither acts nor closes the menu.
                            if (state == ResourceState.RESOURCE_CHECKEND) {
                                if (GameConfig.migrationEnabled != 0) {
                                    com.galnenia.iruna_alpha.SceneManager.getInstance().setScene(new MigrationScreen());
                                    shouldCloseMenu = true;
                                }
                                if (ResourcePaths.getTestMode() == 4) {
                                    if (migrationHandler == null) {
                                        migrationHandler = new SceneStub();
                                    }
                                    shouldCloseMenu = true;
                                }
                            }
                        } else if (touchName.equals("titleMenu_button6_hit")) {
                            if (getMode() != 0 && GameConfig.promotionEnabled == 1) {
                                Uri targetUri = Uri.parse(promoUrl);
                                Intent browserIntent = new Intent("android.intent.action.VIEW", targetUri);
                                try {
                                    ISFramework.getActivity().startActivity(browserIntent);
                                } catch (ActivityNotFoundException errorRef) {
                                }
                                shouldCloseMenu = true;
                            }
                        } else if (touchName.equals("titleMenu_button7_hit")) {
                            com.galnenia.iruna_alpha.SceneManager.getInstance().fadeToScene(new ShopScene(12), ISFramework.getString("connecting"));
                            shouldCloseMenu = true;
                        } else if (touchName.equals("titleMenu_button8_hit")) {
                            shouldCloseMenu = true;
                        }
                        if (shouldCloseMenu) {
                            menuOpened = false;
                            removeMenu();
                        }
                    }
                }
                return;
            }
            // Title-layout buttons act on "DOWN"; the hidden sequence sees each pressed part
            // first.
            touchCount = NativeUImanager.updateTouchParts(sceneFiles[0]);
            for (int i = 0; i < touchCount; i += 2) {
                String touchName = NativeUImanager.touchNames[i];

                if (!NativeUImanager.touchNames[i + 1].equals("DOWN")) {
                    continue;
                } else {
                    if (ResourcePaths.getTestMode() == 0 ||
                            ResourcePaths.getTestMode() == 1 ||
                            ResourcePaths.getTestMode() == 5 ||
                            ResourcePaths.getTestMode() == 4) {
                        if (ResourcePaths.getReleaseMode() == 1) {
                            handleSecretButton(touchName);
                        }
                    }

                    // Start is ignored while the notice panel is open and acts only in
                    // RESOURCE_CHECKEND.
                    if (touchName.equals("button_hit0")) {
                        if (noticeButton.isVisible()) {
                            continue;
                        } else if (state == ResourceState.RESOURCE_CHECKEND) {
                            ISFramework.moveToPart(i);
                            // A first play clears FIRST_PLAY_FLAG and goes to ServerSelectScene(1,
                            // true); world-select mode uses the saved WORLD_NUMBER, and 0 falls
                            // through to startGame().
                            if (firstPlay) {
                                SharedPreferences.Editor editor = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0).edit();
                                editor.putBoolean("FIRST_PLAY_FLAG", false);
                                editor.commit();
                                com.galnenia.iruna_alpha.SceneManager.getInstance().setScene(new ServerSelectScene(1, true));
                                return;
                            } else if (GameConfig.worldSelectEnabled == 1) {
                                int lastWorld = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0).getInt("WORLD_NUMBER", 0);
                                if (ResourcePaths.getTestMode() == 4) {
                                    com.galnenia.iruna_alpha.SceneManager.getInstance().setScene(new ServerSelectScene2());
                                } else if (lastWorld == 0) {
                                    startGame();
                                } else {
                                    com.galnenia.iruna_alpha.SceneManager.getInstance().setScene(new ServerSelectScene(lastWorld));
                                }
                            } else if (ResourcePaths.getTestMode() == 4 || ResourcePaths.getTestMode() == 1 || ResourcePaths.getTestMode() == 5) {
                                com.galnenia.iruna_alpha.SceneManager.getInstance().setScene(new ServerSelectScene(1));
                            } else {
                                com.galnenia.iruna_alpha.SceneManager.getInstance().setScene(new ServerSelectScene());
                            }
                        }
                    } else if (touchName.equals("button_hit1")) {
                        if (state == ResourceState.RESOURCE_CHECKEND) {
                            // While the panel is loading without old notices, this break stops
                            // scanning the remaining touch entries.
                            if (noticeButton.isLoading() && GameConfig.oldNoticeEnabled != 1) {
                                break;
                            }
                            ISFramework.moveToPart(i);
                            // Toggles the notice panel: closing restores the menu frame, opening
                            // shows the panel and fills it when text is available.
                            if (noticeButton.isVisible()) {
                                noticeButton.onStart();
                                gotoMenuFrame();
                            } else {
                                noticeButton.show();
                                noticeButton.gotoFrame(2);
                                gotoTitleFrame();
                                String fetchedNotice = NativeConnection.m2();
                                if (fetchedNotice != null) {
                                    noticeButton.wrapText(fetchedNotice);
                                }
                            }
                        }
                    } else if (touchName.equals("button_hit2")) {
                        // With the in-app shop, an open panel turns this button into "latest
                        // page"; otherwise it opens ShopScene(0). Without the in-app shop,
                        // openShop() launches the browser.
                        if (GameConfig.inAppShop == 1) {
                            if (noticeButton.isVisible()) {
                                if (GameConfig.noticeMode > 0) {
                                    noticeButton.loadLatestPage("");
                                    ISFramework.moveToPart(i);
                                }
                                continue;
                            }
                            ISFramework.moveToPart(i);
                            com.galnenia.iruna_alpha.SceneManager.getInstance().changeScene(new ShopScene(0));
                        } else {
                            openShop();
                        }
                    } else if (touchName.equals("button_hit3")) {
                        // With the panel open, this button loads the old-news page; otherwise it
                        // tries auto-login, opens the blog (test mode 0), or leaves through
                        // WaitScene.
                        if (noticeButton.isVisible()) {
                            if (GameConfig.oldNoticeEnabled == 1) {
                                noticeButton.loadNewsPage("");
                                ISFramework.moveToPart(i);
                            }
                            continue;
                        } else if (GameConfig.autoLoginEnabled == 1) {
                            ISFramework.moveToPart(i);
                            tryAutoLogin();
                        } else {
                            if (ResourcePaths.getTestMode() == 0) {
                                Uri targetUri = Uri.parse(FileSizeTable.blogUrl);
                                Intent browserIntent = new Intent("android.intent.action.VIEW", targetUri);
                                try {
                                    ISFramework.getActivity().startActivity(browserIntent);
                                } catch (ActivityNotFoundException errorRef) {
                                }
                            } else {
                                ISFramework.moveToPart(i);
                                com.galnenia.iruna_alpha.SceneManager.getInstance().changeScene(new WaitScene());
                            }
                        }
                    } else if (touchName.equals("menu_hit")) {
                        // menuOpened is set before loading, so the menu draws and takes touches
                        // from the next frame; the layout flag picks the loader.
                        menuOpened = true;
                        if (GameConfig.newMenuLayout == 1) {
                            loadTitleMenu();
                        } else {
                            loadMenuIcons();
                        }
                    }

                    // Master mode sets a global flag and then follows the same world routing as
                    // the start button.
                    if (GameConfig.masterModeEnabled == 1 && touchName.equals("button_hit5") && !noticeButton.isVisible() && state == ResourceState.RESOURCE_CHECKEND) {
                        GameConfig.masterMode = true;
                        ISFramework.moveToPart(i);
                        if (GameConfig.worldSelectEnabled == 1) {
                            int lastWorld = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0).getInt("WORLD_NUMBER", 0);
                            if (lastWorld == 0) {
                                startGame();
                            } else {
                                com.galnenia.iruna_alpha.SceneManager.getInstance().setScene(new ServerSelectScene(lastWorld));
                            }
                        } else {
                            com.galnenia.iruna_alpha.SceneManager.getInstance().setScene(new ServerSelectScene());
                        }
                    }
                }
            }
            // Up to 15 pointers are checked against the server-toggle rectangle, and the first hit
            // ends the method.
            if (hasResources) {
                for (int i = 0; i < 15; i++) {
                    if (handleServerTap(i)) {
                        return;
                    }
                }
            }

            // Version-check layout buttons act on "DOWN". The same part names mean different
            // things in the permission, failure, unavailable and maintenance states.
            touchCount = NativeUImanager.updateTouchParts(sceneFiles[1]);
            for (int touchIndex = 0; touchIndex < touchCount; touchIndex += 2) {
                String touchName = NativeUImanager.touchNames[touchIndex];
                if (!NativeUImanager.touchNames[touchIndex + 1].equals("DOWN")) {
                    continue;
                } else {
                    handleSkipHit(touchName);
                    if (touchName.equals("button_hit0") || touchName.equals("button_hit2")) {
                        ISFramework.moveToPart(touchIndex);
                        // In the permission state, the button re-requests whatever is still
                        // missing and ends touch handling.
                        if (state == ResourceState.RESOURCE_PERMISSION) {
                            List missingPermissions = PermissionHelper.getMissingPermissions();
                            if (missingPermissions.size() > 0) {
                                PermissionHelper.requestPermissions(missingPermissions);
                            }
                            return;
                        } else if (ResourcePaths.getReleaseMode() == 1) {
                            if (state == ResourceState.RESOURCE_FAILDOWNLOAD) {
                                if (GameConfig.retryOnFailure == 1 && ResourcePaths.getDistributionCode() != 2) {
                                    com.galnenia.iruna_alpha.SceneManager.getInstance().setScene(new LoadingScene());
                                } else {
                                    com.galnenia.iruna_alpha.SceneManager.getInstance().changeScene(new WaitScene());
                                    Uri targetUri = Uri.parse(baseUrl);
                                    Intent browserIntent = new Intent("android.intent.action.VIEW", targetUri);
                                    try {
                                        ISFramework.getActivity().startActivity(browserIntent);
                                    } catch (ActivityNotFoundException errorRef) {
                                    }
                                }
                            } else if (ISFramework.getUpdateMode() == 0 || authState == 1) {
                                beginDownloadCheck();
                            } else if (ResourcePaths.getDistributionCode() == 0) {
                                if (ISFramework.canInstallApks()) {
                                    Intent downloadIntent = new Intent(ISFramework.getActivity(), DownLoadController.class);
                                    downloadIntent.putExtra("DOWNLOAD_URL", FileSizeTable.getDownLoadUrl());
                                    try {
                                        ISFramework.getActivity().startActivityForResult(downloadIntent, 1);
                                    } catch (ActivityNotFoundException errorRef) {
                                        ISFramework.openStoreUrl();
                                    }
                                } else {
                                    ISFramework.openStoreUrl();
                                }
                            } else if (ResourcePaths.getDistributionCode() == 2) {
                                Uri targetUri = Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + ISFramework.getActivity().getPackageName());
                                Intent browserIntent = new Intent("android.intent.action.VIEW", targetUri);
                                try {
                                    ISFramework.getActivity().startActivity(browserIntent);
                                } catch (ActivityNotFoundException errorRef) {
                                }
                            } else {
                                Uri targetUri = Uri.parse("market://details?id=" + ISFramework.getActivity().getPackageName());
                                Intent browserIntent = new Intent("android.intent.action.VIEW", targetUri);
                                try {
                                    ISFramework.getActivity().startActivity(browserIntent);
                                } catch (ActivityNotFoundException errorRef) {
                                }
                            }
                            return;
                        } else if (state == ResourceState.RESOURCE_UNAVAILABLE_APP_VERSION) {
                            if (ISFramework.getUpdateMode() == 0 || authState == 1 || ResourcePaths.getDistributionCode() != 0) {
                                Uri targetUri = getUpdateUri();
                                Intent browserIntent = new Intent("android.intent.action.VIEW", targetUri);
                                try {
                                    Thread.sleep(1000L);
                                } catch (Throwable th) {
                                }
                                try {
                                    ISFramework.getActivity().startActivity(browserIntent);
                                } catch (ActivityNotFoundException errorRef) {
                                }
                            } else if (ISFramework.canInstallApks()) {
                                Intent downloadIntent = new Intent(ISFramework.getActivity(), DownLoadController.class);
                                downloadIntent.putExtra("DOWNLOAD_URL", FileSizeTable.getDownLoadUrl());
                                try {
                                    ISFramework.getActivity().startActivityForResult(downloadIntent, 1);
                                } catch (ActivityNotFoundException errorRef) {
                                    ISFramework.openStoreUrl();
                                }
                            } else {
                                ISFramework.openStoreUrl();
                            }
                        } else if (state == ResourceState.RESOURCE_FAILDOWNLOAD) {
                            if (GameConfig.retryOnFailure == 1 && ResourcePaths.getDistributionCode() != 2) {
                                com.galnenia.iruna_alpha.SceneManager.getInstance().setScene(new LoadingScene());
                            } else {
                                com.galnenia.iruna_alpha.SceneManager.getInstance().changeScene(new WaitScene());
                                Uri targetUri = Uri.parse(baseUrl);
                                Intent browserIntent = new Intent("android.intent.action.VIEW", targetUri);
                                try {
                                    ISFramework.getActivity().startActivity(browserIntent);
                                } catch (ActivityNotFoundException errorRef) {
                                }
                            }
                        }
                    } else if (touchName.equals("shopbutton_hit")) {
                        // The shop button works only during maintenance; it hides the notice panel
                        // and clears shopEnabled so draw() shows only the backdrop.
                        if (authState == 1) {
                            ISFramework.moveToPart(touchIndex);
                            noticeButton.onStart();
                            shopEnabled = false;
                            com.galnenia.iruna_alpha.SceneManager.getInstance().changeScene(new ShopScene(0));
                        }
                    } else if (touchName.equals("button_hit1")) {
                        ISFramework.moveToPart(touchIndex);
                        if (state == ResourceState.RESOURCE_FAILDOWNLOAD) {
                            if (GameConfig.retryOnFailure == 1 && ResourcePaths.getDistributionCode() != 2) {
                                ISFramework.moveToPart(touchIndex);
                                Uri targetUri = Uri.parse("https://twitter.com/game_pr");
                                Intent browserIntent = new Intent("android.intent.action.VIEW", targetUri);
                                try {
                                    ISFramework.getActivity().startActivity(browserIntent);
                                } catch (ActivityNotFoundException errorRef) {
                                }
                            } else {
                                com.galnenia.iruna_alpha.SceneManager.getInstance().changeScene(new WaitScene());
                            }
                        } else if (state == ResourceState.RESOURCE_UNAVAILABLE_APP_VERSION &&
                                authState == 0 &&
                                GameConfig.faqUrl.length() > 0) {
                            Uri targetUri = Uri.parse(GameConfig.faqUrl);
                            Intent browserIntent = new Intent("android.intent.action.VIEW", targetUri);
                            try {
                                ISFramework.getActivity().startActivity(browserIntent);
                            } catch (ActivityNotFoundException errorRef) {
                            }
                        } else if (state == ResourceState.RESOURCE_UNAVAILABLE_APP_VERSION && authState == 1 && GameConfig.maintenanceDetail == 1) {
                            String communityLabel = GameConfig.text1;
                            Uri targetUri = Uri.parse(communityLabel);
                            Intent browserIntent = new Intent("android.intent.action.VIEW", targetUri);
                            try {
                                ISFramework.getActivity().startActivity(browserIntent);
                            } catch (ActivityNotFoundException errorRef) {
                            }
                        } else if (state == ResourceState.RESOURCE_PERMISSION) {
                            com.galnenia.iruna_alpha.SceneManager.getInstance().changeScene(new WaitScene());
                            return;
                        } else {
                            com.galnenia.iruna_alpha.SceneManager.getInstance().changeScene(new ShopScene(0));
                        }
                    } else if (touchName.equals("button_hit3") && GameConfig.maintenanceDetail == 1) {
                        ISFramework.moveToPart(touchIndex);
                        if (state == ResourceState.RESOURCE_FAILDOWNLOAD) {
                            com.galnenia.iruna_alpha.SceneManager.getInstance().changeScene(new WaitScene());
                        } else if (state == ResourceState.RESOURCE_PERMISSION) {
                            return;
                        } else {
                            String facebookLabel = GameConfig.text2;
                            Uri targetUri = Uri.parse(facebookLabel);
                            Intent browserIntent = new Intent("android.intent.action.VIEW", targetUri);
                            try {
                                ISFramework.getActivity().startActivity(browserIntent);
                            } catch (ActivityNotFoundException errorRef) {
                            }
                        }
                    }
                }
            }
            // In release mode 1, after the parts are handled, the update overlay gets the touch
            // and a hot zone is checked.
            if (ResourcePaths.getReleaseMode() == 1) {
                if (state == ResourceState.RESOURCE_UNAVAILABLE_APP_VERSION &&
                        (authState != 1 || GameConfig.maintenanceDetail == 0)) {
                    ISFramework.handleUpdateTouch();
                }

                // Hot zone: pointer 0 released between 3/8 and 4/8 of the height, within the left
                // quarter. For example, on a 720 by 1280 screen that means y from 270 to 360 and x
                // below 320.
                if (TouchInput.getAction(0) == TouchInput.TouchAction.UP &&
                        GlTextRenderer.getScreenHeight() * 3 / 8 < TouchInput.getTouchPoint(0).y &&
                        TouchInput.getTouchPoint(0).y < GlTextRenderer.getScreenHeight() * 4 / 8 &&
                        TouchInput.getTouchPoint(0).x < GlTextRenderer.getScreenWidth() / 4) {
                    ISFramework.moveTo((int) TouchInput.getTouchPoint(0).x, (int) TouchInput.getTouchPoint(0).y);
                    return;
                }
            }
            return;
        }
    }

    /**
     * Per-frame update and state transitions
     */
    @Override
    public void update() {
        int downloadResult;
        // When shutting down, the scene goes to StorageCheckScene and nothing else runs this
        // frame.
        if (shuttingDown) {
            com.galnenia.iruna_alpha.SceneManager.getInstance().setScene(new StorageCheckScene());
            return;
        }

        TitleBackdrop.getInstance().update();
        // In folder-list mode, only the list and its dialog update. Choice 0 stores the selected
        // folder, resets the root path and rebuilds the title.
        if (FileSizeTable.isDebugFlag()) {
            serverList.update(serverCount);
            if (permissionDialog != null) {
                permissionDialog.update();
                if (permissionDialog.isConfirmed() && permissionDialog.getSelection() == 0) {
                    SharedPreferences prefs = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("RESOURCEPATH", selectedServer);
                    editor.commit();
                    FileSizeTable.setServerSelected(false);
                    NativeConnection.setRootPath(ResourcePaths.reportDir, FileSizeTable.buildFolder2D());
                    com.galnenia.iruna_alpha.SceneManager.getInstance().setScene(new StorageCheckScene());
                    NativeUImanager.deleteSsaFile(sceneFiles[2]);
                    NativeUImanager.deleteSsaFile("/ui/server_select_scroll.dat");
                    load();
                    initTitle();
                    return;
                }
            }
        } else {
            // HTTP status 0 runs the timer and the state machine; 1 only animates the dots; 2
            // shows the failure screen once; other values do nothing this frame.
            downloadResult = NativeConnection.checkHttpState();
            if (downloadResult != 0) {
                if (downloadResult != 1) {
                    if (downloadResult == 2 && state != ResourceState.RESOURCE_FAILDOWNLOAD) {
                        showDownloadFailed();
                    }
                } else {
                    updateTimer();
                }
            } else {
                updateTimer();
                updateState();
            }
            // The panel's text is filled in once it becomes available, after which the server
            // connection is closed.
            if (noticeButton.isVisible() && !noticeButton.isTextReady()) {
                String noticeText = NativeConnection.m2();
                if (noticeText != null) {
                    noticeButton.wrapText(noticeText);
                    NativeConnection.closeConnectServer();
                }
            }
            // In RESOURCE_CHECKEND, a stored migration-progress flag of 1 sends the player to
            // MigrationScreen.
            if (state == ResourceState.RESOURCE_CHECKEND) {
                if (GameConfig.migrationEnabled != 0) {
                    SharedPreferences prefs = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0);
                    if (prefs.getInt("PROGRESS_MIGRATION_KEY", 0) == 1) {
                        com.galnenia.iruna_alpha.SceneManager.getInstance().setScene(new MigrationScreen());
                    }
                }
                if (confirmDialog.isShown()) {
                    confirmDialog.update();
                    // Confirm result 0 leaves through WaitScene; any other result just resets the
                    // dialog.
                    if (confirmDialog.isFinished()) {
                        if (confirmDialog.getResult() == 0) {
                            com.galnenia.iruna_alpha.SceneManager.getInstance().setScene(new WaitScene());
                        }
                        confirmDialog.reset();
                    }
                }

                // A key tap closes the notice panel first, then the menu, and otherwise opens the
                // exit confirmation.
                if (KeyInput.isTapped()) {
                    KeyInput.clearTapped();
                    if (noticeButton.isVisible()) {
                        noticeButton.onStart();
                        gotoMenuFrame();
                    } else if (menuOpened) {
                        menuOpened = false;
                        if (GameConfig.newMenuLayout == 1) {
                            releaseMenu();
                        } else {
                            removeMenu();
                        }
                    } else {
                        confirmDialog.reset();
                        confirmDialog.show(ISFramework.getStringArray("end_app"), ISFramework.getString("yes"), ISFramework.getString("no"));
                        confirmDialog.update();
                    }
                }
            }
            // The prologue updates each frame. Its first arrival at state 6 while active writes
            // PROLOGUE = 1, and may open a new notice with the same rule as updateState().
            if (GameConfig.prologueEnabled == 1) {
                PrologueManager.getInstance().update();
                if (prevPrologue == 0 &&
                        PrologueManager.getInstance().isActive() &&
                        PrologueManager.getInstance().getStateId() == 6 &&
                        state != ResourceState.RESOURCE_FAILDOWNLOAD) {
                    prevPrologue = 1;
                    String fetchedNotice = FileSizeTable.getInstance().fetchNotice();
                    if (fetchedNotice == null) {
                        fetchedNotice = "0";
                    }

                    SharedPreferences prefs = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0);
                    String cachedNotice = prefs.getString("NOTICE_TIME", "0");
                    // The prologue has played: later launches skip it.
                    prefs.edit().putInt("PROLOGUE", 1).commit();

                    if (ResourcePaths.getReleaseMode() == 1) {
                        Log.i("DEBUG", fetchedNotice + " " + cachedNotice);
                    }

                    if (!cachedNotice.equals(fetchedNotice) && !firstPlay && PrologueManager.getInstance().isActive() && GameConfig.autoShowNotice == 1) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("NOTICE_TIME", fetchedNotice);
                        editor.commit();
                        gotoTitleFrame();
                        int[] menuRect = NativeUImanager.getPartsPosition(sceneFiles[0], "button_hit4");
                        noticeButton = new NewsPanel(menuRect[0], menuRect[1], menuRect[2] - menuRect[0], menuRect[3] - menuRect[1]);
                        noticeButton.show();
                        noticeButton.gotoFrame(2);
                        String menuText = NativeConnection.m2();
                        if (menuText != null) {
                            noticeButton.wrapText(menuText);
                        }
                    }
                }
            }
        }
    }

    /**
     * First play uses frame 4, master mode frame 3, and other cases frame 1; each frame carries a
     * different set of title buttons.
     */
    void gotoMenuFrame() {
        if (firstPlay) {
            NativeUImanager.gotoFrame(sceneFiles[0], 4);
        } else if (GameConfig.masterModeEnabled == 1) {
            NativeUImanager.gotoFrame(sceneFiles[0], 3);
        } else {
            NativeUImanager.gotoFrame(sceneFiles[0], 1);
        }
    }

    /**
     * Stops at the first entry containing "binSQL.zip", clearing the login flag and closing the
     * database; null entries are skipped.
     */
    void closeDbIfNeeded(String[] fileList) {
        for (int fileIndex = 0; fileIndex < fileList.length; fileIndex++) {
            if (fileList[fileIndex] != null && fileList[fileIndex].contains("binSQL.zip")) {
                FileSizeTable.setLoginRequired(false);
                NativeConnection.closeDB();
                return;
            }
        }
    }

    /**
     * Deletes both layouts loaded by loadResourceSheets(); the menu and server-select layouts are
     * freed elsewhere.
     */
    public void deleteTitleFiles() {
        NativeUImanager.deleteSsaFile(sceneFiles[0]);
        NativeUImanager.deleteSsaFile(sceneFiles[1]);
    }

    /**
     * Test mode 0 picks by distribution: under maintenance, codes 1 and 2 open a web page and
     * otherwise their store; other codes use a fixed web page.
     */
    public Uri getUpdateUri() {
        if (ResourcePaths.getTestMode() == 0) {
            switch (ResourcePaths.getDistributionCode()) {
                default:
                    return Uri.parse("http://mobile.example/?from=vendor");
                case 1:
                    if (authState == 1) {
                        return Uri.parse("http://mobile.example/?from=googleplay");
                    }
                    return Uri.parse("market://details?id=" + ISFramework.getActivity().getPackageName());
                case 2:
                    if (authState == 1) {
                        return Uri.parse("http://mobile.example/?from=amazon");
                    }
                    return Uri.parse("amzn://apps/android?p=" + ISFramework.getActivity().getPackageName());
            }
        } else if (ResourcePaths.getDistributionCode() == 1) {
            if (authState == 1) {
                return Uri.parse("http://portal.example/?from=googleplay");
            }
            String packageLabel = ISFramework.getActivity().getPackageName();
            if (ResourcePaths.getTestMode() == 1) {
                String targetUri = FileSizeTable.downloadTarget;
                if (targetUri.length() > 0) {
                    return Uri.parse(targetUri);
                }
                return Uri.parse("market://details?id=" + packageLabel);
            } else if (ResourcePaths.getTestMode() == 4) {
                return Uri.parse(FileSizeTable.baseUrl);
            } else {
                return Uri.parse("market://details?id=" + packageLabel);
            }
        } else {
            return Uri.parse("http://portal.example/?from=vendor");
        }
    }

    public TitleScene() {
        this.menuCount = 8;
        this.shopEnabled = true;
        this.autoLogin = true;
        this.loginStep = 0;
        this.allowDialog = null;
        this.prevPrologue = 0;
        this.migrationHandler = null;
        this.pendingOpen = false;
        this.hasResources = false;
        this.skipRects = null;
        this.firstPlay = false;
        this.worldId = -1;
        this.serverId = -1;
        this.avatarId = -1;

        this.accountHoldView = null;
        this.serverNames = null;
        this.topTaps = 0;
        this.bottomTaps = 0;
        this.bottomLeftTaps = 0;
        this.blockTaps = 0;
        this.buttonTop = 15;
        this.buttonGap = 15;
        this.buttonScale = 0.48f;
        this.buttonScaleStep = 0.227f;
        // Entry k has y = buttonTop + buttonGap * (7 - k) and scaleY = 0.48 + 0.227 * k. For
        // example, k = 0 gives y 120 and scale 0.48, and k = 7 gives y 15 and scale 2.069.
        this.menuLayouts = new MenuLayout[]{
                new MenuLayout(142, 15 + 15 * 7, 1.313f, 0.48f + 0.227f * 0.0f),
                new MenuLayout(142, this.buttonGap * 6 + this.buttonTop, 1.313f, this.buttonScale + (this.buttonScaleStep * 1.0f)),
                new MenuLayout(142, this.buttonGap * 5 + this.buttonTop, 1.313f, this.buttonScale + (this.buttonScaleStep * 2.0f)),
                new MenuLayout(142, this.buttonGap * 4 + this.buttonTop, 1.313f, this.buttonScale + (this.buttonScaleStep * 3.0f)),
                new MenuLayout(142, this.buttonGap * 3 + this.buttonTop, 1.313f, this.buttonScale + (this.buttonScaleStep * 4.0f)),
                new MenuLayout(142, this.buttonGap * 2 + this.buttonTop, 1.313f, this.buttonScale + (this.buttonScaleStep * 5.0f)),
                new MenuLayout(142, this.buttonGap + this.buttonTop, 1.313f, this.buttonScale + (this.buttonScaleStep * 6.0f)),
                new MenuLayout(142, this.buttonTop, 1.313f, this.buttonScale + (this.buttonScaleStep * 7.0f))
        };
        this.focusIndex = 0;
        // An 8 by 2 int array of button offsets, filled by loadTitleMenu().
        this.menuButtonPos = (int[][]) Array.newInstance(Integer.TYPE, 8, 2);
        this.menuItems = null;
        this.menuPanel = null;
        // initTitle() runs during construction, before load(), so its permission dialog state and
        // first-launch setup already exist when load() starts.
        initTitle();
    }

    /**
     * Giving a world and server without an avatar makes the download finish hand over to
     * ServerSelectScene with pendingOpen false.
     */
    public TitleScene(int world, int server) {
        this();
        this.worldId = world;
        this.serverId = server;
    }

    /**
     * With all three ids set, draw() shows the black overlay and the download finish resumes with
     * this avatar.
     */
    public TitleScene(int world, int server, int avatarId2) {
        this();
        this.worldId = world;
        this.serverId = server;
        this.avatarId = avatarId2;
    }

    /**
     * A first play hides the secondary buttons and routes start to ServerSelectScene(1, true),
     * which clears the stored first-play flag.
     */
    public TitleScene(boolean isFirstPlay) {
        this();
        this.firstPlay = isFirstPlay;
    }

    /**
     * Like the world and server form, but pendingOpen is passed to ServerSelectScene when the
     * download finishes.
     */
    public TitleScene(int world, int server, boolean open) {
        this();
        this.worldId = world;
        this.serverId = server;
        this.pendingOpen = open;
    }
}
