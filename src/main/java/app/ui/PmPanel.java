/*
 * getInstance creates the single panel on its first call and returns that same panel afterwards;
 * show has an empty body and keeps no state.
 */
package app.ui;

/**
 * The panel that PartyView shows beside StatusPanel's threat bars. The tree holds no layout or
 * data for it, so showing it draws nothing.
 */
public class PmPanel {
    private static PmPanel instance;

    public static PmPanel getInstance() {
        if (instance == null) {
            instance = new PmPanel();
        }
        return instance;
    }

    public void show() {
    }
}
