/*
 * Base for the island sub panels. Subclasses implement the lifecycle and state hooks. The static
 * helpers forward panel state to IslandMainMenu2 and read the current menu from MainMenu. The
 * constructor builds the item, setting, pet storage, harvest list, select and harvest news
 * screens.
 */
package app.island2;

import app.ui2.MainMenu;
import app.ui2.StatusListPanel;

public abstract class IslandPanel {
    private static final String[] panelAssetPaths = {
        "/ui/parts01.dat", "/ui/parts02.dat",
        "/ui/parts_icon01.dat", "/ui/island/islandmenu_icon.dat"
    };

    static int[] panelSlots = new int[2];
    private static int panelCounter = 0;
    static int panelIndex = 0;

    public abstract boolean isReady();
    public abstract void onShow();
    public abstract void onUpdate();
    public abstract int getNextState();
    public abstract void onTouch();
    public abstract int getResult();
    public abstract boolean isBusy();
    public abstract void onEnter();
    public abstract void onExit();
    public abstract void onHide();
    public abstract boolean isFinished();

    // Common static helper methods
    public static void resetPanel() {
        IslandMainMenu2.resetPanel();
    }

    /**
     * Reports MainMenu's current menu, which IslandDetailScreen compares with 82.
     */
    public static int getUiVersion() {
        return MainMenu.getCurrentMenu();
    }

    public static void setPanelState(int state) {
        IslandMainMenu2.setPanelState(state);
    }

    public static void setMode(int mode) {
        setPanelMode(mode);
    }

    /**
     * 2 becomes 0 and 3 becomes 2, while the rest pass unchanged; e.g. setPanelMode(3), as
     * IslandDetailScreen.reset calls it, forwards panel mode 2.
     */
    public static void setPanelMode(int mode) {
        if (mode == 2) {
            mode = 0;
        } else if (mode == 3) {
            mode = 2;
        }
        IslandMainMenu2.setPanelMode(mode);
    }

    // Common instance state
    private int panelX = 0;
    private int panelY = 0;
    private int panelMinAlpha = 0xFFFFFFFF; // -1
    private int panelMaxAlpha = 255;
    int panelFlag = 0;
    private int panelMinState = 0;
    private int panelMaxState = 252;

    // Sub-state helpers
    IslandItemScreen panelInput;
    StatusListPanel panelHelper;
    IslandSettingScreen panelTimer;
    IslandPetStorageScreen panelList;
    HarvestListScreen panelMenu;
    IslandSelectScreen panelStatus;

    private int[][] panelGrid;
    private HarvestNewsPanel panelHandler;

    public IslandPanel() {
        panelInput = new IslandItemScreen();
        panelHelper = new StatusListPanel();
        // The status panel loads its resources here, when the panel is constructed, not in
        // onEnter.
        panelHelper.loadResources();
        panelTimer = new IslandSettingScreen(1);
        panelList = new IslandPetStorageScreen();
        panelMenu = new HarvestListScreen();
        panelStatus = new IslandSelectScreen();
        panelGrid = new int[14][4];
        panelHandler = new HarvestNewsPanel();
    }
    
}
