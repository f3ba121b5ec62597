/*
 * Holds the island main screen's sub-screens and forwards its static session and window calls to
 * IslandMainMenu. The constructor builds one instance of each sub-screen, takes GuildQuestMenu
 * from its shared instance, and loads the party view and both helper panels straight away, so
 * construction already loads their resources. The static setters translate mode numbers before
 * passing them on, except the window openers, which pass the id unchanged.
 */
package app.island2;

import app.ui2.ArucristaStatusScreen;
import app.ui2.BlacklistScreen;
import app.ui2.EquipMenu;
import app.ui2.FilterOptionView;
import app.ui2.FriendListScreen;
import app.ui2.GroupMenu;
import app.ui2.GuildQuestMenu;
import app.ui2.GuildScreen;
import app.ui2.InviteHandler;
import app.ui2.IslandOldLogPanel;
import app.ui2.ItemSwapScreen;
import app.ui2.JobSkillPanel;
import app.ui2.MailScreen;
import app.ui2.MenuConfig;
import app.ui2.PartyMenu;
import app.ui2.PartyView;
import app.ui2.RecycleScreen;
import app.ui2.StatusListPanel;
import app.ui2.SystemOptionScreen;
import app.ui2.TargetMenu;
import app.ui2.TradeWindow;

public abstract class IslandMainScreen {
    private static int lastSessionMode = 0;
    private static int pendingSessionMode = -1;
    
    private int sessionMode = 2;
    private int bannerColor = 0xFFFFFF; // Color.WHITE
    private int sessionFlags = 0;
    
    // Sub-panels for various island features
    private ArucristaStatusScreen drawState;
    private JobSkillPanel newsPanelState;
    private MailScreen effectState;
    private GuildQuestMenu renderState;
    private EquipMenu menuState;
    private PartyMenu resourceState;
    private TargetMenu inputState;
    private SystemOptionScreen touchState;
    private BlacklistScreen layoutState;
    private MenuConfig soundState;
    private FilterOptionView viewState;
    private ItemMenuScreen eventState;
    private ItemSwapScreen cacheState;
    private TradeWindow scrollState;
    private FriendListScreen animState;
    private InviteHandler fontState;
    private GuildScreen timerState;
    private GroupMenu colorState;
    private PartyView mapState;
    
    private StatusListPanel screenHelper;
    private IslandOldLogPanel panelHelper;

    private int[][] regionRects;

    private RecycleScreen iconState;
    
    private static final String[] uiAssetPaths = {
            "/ui/parts01.dat", "/ui/parts02.dat", "/ui/parts_icon01.dat", "/ui/island/islandmenu_icon.dat"
    };

	public IslandMainScreen() {
        // 23 rectangles of four ints, all zero until something fills them.
        regionRects = new int[23][4];

        // Initialize sub-components
        drawState = new ArucristaStatusScreen();
        newsPanelState = new JobSkillPanel();
        effectState = new MailScreen();
        renderState = GuildQuestMenu.getInstance();
        menuState = new EquipMenu();
        resourceState = new PartyMenu();
        inputState = new TargetMenu();
        touchState = new SystemOptionScreen();
        layoutState = new BlacklistScreen();
        soundState = new MenuConfig();
        viewState = new FilterOptionView();
        eventState = new ItemMenuScreen();
        cacheState = new ItemSwapScreen();
        scrollState = new TradeWindow();
        animState = new FriendListScreen();
        fontState = new InviteHandler();
        timerState = new GuildScreen();
        colorState = new GroupMenu();
        mapState = new PartyView();

        mapState.load();

        screenHelper = new StatusListPanel();
        screenHelper.loadResources();
        
        panelHelper = new IslandOldLogPanel();
        panelHelper.loadResources();
        
        iconState = new RecycleScreen();
	}
    
    public static void clearSession() {
        IslandMainMenu.clearSession();
    }
    
    public static int getSessionMode() {
        return IslandMainMenu.getSessionMode();
    }
    
    public static boolean isSessionActive() {
        return IslandMainMenu.isSessionActive();
    }
    
    public static void setSessionFlag(int flag) {
        IslandMainMenu.setSessionFlag(flag);
    }
    
    /**
     * Maps 2 to 0 and 3 to 2 before forwarding, while 1 and every other value pass unchanged; e.g.
     * setOverlayMode(2) reaches IslandMainMenu as 0.
     */
    public static void setOverlayMode(int mode) {
        if (mode == 1) mode = 1;
        else if (mode == 2) mode = 0;
        else if (mode == 3) mode = 2;
        IslandMainMenu.setOverlayMode(mode);
    }
    
    /**
     * Uses the same mapping as setOverlayMode: setBannerMode(3) forwards 2.
     */
    public static void setBannerMode(int mode) {
        if (mode == 1) mode = 1;
        else if (mode == 2) mode = 0;
        else if (mode == 3) mode = 2;
        IslandMainMenu.setBannerMode(mode);
    }

    /** Opens the menu window with this id (as MainMenu.setPage does on the field). */
    public static void openWindow(int windowId) {
        // There is no mapping here, so openWindow(3) forwards 3 while setBannerMode(3) forwards 2;
        // callers have to use the method that matches the numbering they hold.
        IslandMainMenu.setBannerMode(windowId);
    }

    /**
     * open and changeScene are aliases of openWindow, and setMode is an alias of setOverlayMode,
     * so each takes the same numbering as its target.
     */
    public static void open(int windowId) {
        openWindow(windowId);
    }

    public static void changeScene(int windowId) {
        openWindow(windowId);
    }

    public static void setMode(int mode) {
        setOverlayMode(mode);
    }
}
