package app.island2;

/**
 * The island's menu list (mode 1 of IslandDetailScreen), opened from the menu button: its state,
 * the entry picked, and the mode it was opened in.
 */
public class IslandMainMenu2 extends IslandPanel {
    // 0 closed, 1 open, 2 an entry was picked.
    private static int panelState = 0;
    private static int panelMode = 0;
    private static int nextState = -1;
    private boolean shown = false;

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

    // IslandDetailScreen calls onShow as it releases the list and onHide as it draws it.
    @Override
    public void onShow() {
        shown = false;
    }

    @Override
    public void onUpdate() {
        if (nextState != -1) {
            panelState = 2;
        }
    }

    /** The entry picked, or -1 while none is; taking it closes the list. */
    @Override
    public int getNextState() {
        int next = nextState;
        if (next != -1) {
            nextState = -1;
            panelState = 0;
        }
        return next;
    }

    @Override
    public void onTouch() {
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
        resetPanel();
        shown = true;
    }

    @Override
    public void onExit() {
        resetPanel();
    }

    @Override
    public void onHide() {
        shown = true;
    }

    @Override
    public boolean isFinished() {
        return panelState == 0;
    }
}
