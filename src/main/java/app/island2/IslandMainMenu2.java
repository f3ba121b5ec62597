/*
 * Shows the island's entry list and runs the panel of the entry picked, one at a time, tracked by
 * openKind. A press on an entry opens its panel through openPanel, and getNextState reports that
 * entry once. The switches on kind in onHide, getNextState, isFinished and closePanel send
 * drawing, updates, touches and cleanup to that panel. The static panelState (0 closed, 1 list
 * open, 2 panel open) is shared with other screens through the static setters and read back by
 * isReady, isBusy and getResult. onUpdate must run before the list is drawn or touched, because it
 * creates the IslandMenu that lays out the buttons.
 */
package app.island2;

import app.input.TouchInput;
import app.skill.IslandMenu;
import app.ui2.MainMenu;

/**
 * The island's menu list (mode 1 of IslandDetailScreen), opened from the menu button: the island's
 * buttons of IslandMenu in rows of three, and the panel (IslandPanel's) that the entry picked opens.
 * IslandDetailScreen calls onUpdate as it opens the list, onHide as it draws it, getNextState as it
 * updates it, isFinished with a touch, onExit as it closes it, onEnter as it loads and onShow as it
 * releases.
 */
public class IslandMainMenu2 extends IslandPanel {
    // The island's kinds of IslandMenu: its objects (27), its pet storage (33), the harvest (34),
    // fishing (30, shown with the fishing setting on), pet food (57, with the pet food setting on).
    private static final int[] ENTRIES = {27, 33, 34, 30, 57};
    // 0 closed, 1 open, 2 an entry was picked.
    private static int panelState = 0;
    private static int panelMode = 0;
    private static int nextState = -1;
    /**
     * Set by onEnter and cleared by onShow; isReady needs it together with an open list.
     */
    private boolean shown = false;
    private IslandMenu menuList;
    private FishingMenu fishing;
    private PetFeedMenu feeding;
    // The kind whose panel is open; -1 while the list shows.
    private int openKind = -1;

    public static int getNextState2() {
        return panelState;
    }

    public static void resetPanel() {
        panelState = 0;
        nextState = -1;
    }

    public static void setPanelState(int state) {
        panelState = state;
    }

    public static void setPanelMode(int mode) {
        panelMode = mode;
    }

    @Override
    public boolean isReady() {
        return shown && panelState == 1;
    }

    @Override
    public void onShow() {
        shown = false;
        closePanel();
    }

    // The list opens with its entries.
    @Override
    public void onUpdate() {
        if (menuList == null) {
            menuList = new IslandMenu();
        }
        // The layout is rebuilt from ENTRIES each time the list opens, and panelState 1 then marks
        // the list as open.
        menuList.resetLayout(0, ENTRIES);
        panelState = 1;
    }

    @Override
    public void onHide() {
        switch (openKind) {
            case 27:
                panelInput.drawScreen();
                break;
            case 30:
                fishing.drawFrame();
                break;
            case 33:
                panelList.drawScreen();
                break;
            case 34:
                panelMenu.draw();
                break;
            case 57:
                feeding.draw();
                break;
            case -1:
                // Buttons sit in rows of three: button i is drawn at column i % 3 and row i / 3 +
                // 1, one list step each. So button 4 is at column 1, row 2, and row 0 is never
                // used.
                for (int i = 0; i < menuList.getButtonCount(0); i++) {
                    menuList.drawButton(0, i, i % 3 * MainMenu.listStep(2), (i / 3 + 1) * MainMenu.listStep(3));
                }
                break;
        }
    }

    /** Updates the open panel; returns the entry picked, or -1 while none is. */
    @Override
    public int getNextState() {
        switch (openKind) {
            case 27:
                panelInput.updateLogic();
                break;
            case 30:
                // Its states read their touches each frame (a row is picked as the finger lifts).
                fishing.handleInput();
                fishing.update();
                break;
            case 33:
                panelList.beginFrame();
                // A picked pet's message goes once answered; the back row closes the storage
                // (mode 0) and the list shows again.
                if (panelList.isDialogActive()) {
                    panelList.endDialog();
                }
                if (panelList.getMode() == 0) {
                    closePanel();
                    panelState = 1;
                }
                break;
            case 34:
                panelMenu.update();
                panelMenu.refreshList();
                break;
            case 57:
                // As fishing, its list reads its touches each frame (a row is picked as the finger lifts).
                feeding.handleTouch();
                feeding.update();
                break;
        }
        // The picked kind is handed out once and then cleared to -1, so a caller sees each pick on
        // one frame only.
        int next = nextState;
        nextState = -1;
        return next;
    }

    // A touch on an entry opens its panel; on the menu button it closes the list.
    @Override
    public boolean isFinished() {
        switch (openKind) {
            case 27:
                panelInput.dispatchTouch();
                // It closes by the menu button, as the harvest list.
                closeOnHit("/ui/island/island_detail.dat", "menu_hit");
                return false;
            case 30:
                // Its close button (which its states only sound) closes it.
                closeOnHit(FishingMenu.menuFiles[0], "fish_menu_close_hit");
                return false;
            case 34:
            case 57:
                // The harvest list and the pet food have no close of their own: the menu button
                // closes them.
                closeOnHit("/ui/island/island_detail.dat", "menu_hit");
                return false;
            case 33:
                panelList.updateScreen();
                return false;
            case -1:
                break;
            default:
                return false;
        }
        // The list acts on the press; the rest of the touch goes to the open panel's lists.
        if (TouchInput.getAction(0) != TouchInput.TouchAction.DOWN) {
            return false;
        }
        int x = (int) TouchInput.getTouch(0).x, y = (int) TouchInput.getTouch(0).y;
        for (int i = 0; i < menuList.getButtonCount(0); i++) {
            // The touch is shifted by the same offsets drawButton used, so it is tested in the
            // button's own frame; a negative result means the button was missed.
            int kind = menuList.findTouchedButton(0, i, x - i % 3 * MainMenu.listStep(2), y - (i / 3 + 1) * MainMenu.listStep(3));
            if (kind >= 0) {
                // nextState is set before openPanel, so getNextState reports the kind even when
                // openPanel has no panel for it.
                nextState = kind;
                openPanel(kind);
                return false;
            }
        }
        // A press that hits no entry closes the list only if it lands on the menu button.
        closeOnHit("/ui/island/island_detail.dat", "menu_hit");
        return false;
    }

    /**
     * openKind only becomes 30 or 57 after its FishingMenu or PetFeedMenu has been created here,
     * so the switches that call them always have an object. Any other kind returns early and
     * leaves openKind and panelState as they were.
     */
    private void openPanel(int kind) {
        switch (kind) {
            case 27:
                panelInput.initLayout();
                break;
            case 30:
                fishing = new FishingMenu();
                fishing.enter();
                break;
            case 33:
                panelList.enter();
                break;
            case 34:
                panelMenu.load();
                break;
            case 57:
                feeding = new PetFeedMenu();
                break;
            default:
                return;
        }
        openKind = kind;
        // 2 marks a panel as open, which isBusy reports.
        panelState = 2;
    }

    /**
     * Frees the open panel's resources and returns to the list. panelState is not changed here, so
     * callers set it when the list should count as open again.
     */
    private void closePanel() {
        switch (openKind) {
            case 27:
                panelInput.onStop();
                break;
            case 30:
                fishing.onStop();
                break;
            case 33:
                panelList.deleteAnimFiles();
                break;
            case 34:
                panelMenu.unload();
                break;
            case 57:
                feeding.unload();
                break;
        }
        openKind = -1;
    }

    private static void closeOnHit(String layout, String part) {
        // Tests touch 0 against the named hit part of the layout. A hit asks IslandDetailScreen
        // for mode 0, and that screen then closes the list.
        if (IslandMenu.hitTest(layout, part, (int) TouchInput.getTouch(0).x, (int) TouchInput.getTouch(0).y)) {
            IslandDetailScreen.setPendingMode(0);
        }
    }

    @Override
    public void onTouch() {
        // With panel mode 0 the list is marked open again; any other mode keeps the current state.
        panelState = panelMode == 0 ? 1 : panelState;
    }

    @Override
    public int getResult() {
        return panelState;
    }

    @Override
    public boolean isBusy() {
        return panelState == 2;
    }

    @Override
    public void onEnter() {
        // Clears any pick left over from an earlier opening before the list can be shown.
        resetPanel();
        shown = true;
    }

    // The list closes (IslandDetailScreen goes back to mode 0) with its open panel.
    @Override
    public void onExit() {
        resetPanel();
        closePanel();
    }
}
