/*
 * getInstance creates the single bar on its first call and returns it afterwards; init, release,
 * update and draw have empty bodies, so neither their order nor the onField flag changes anything.
 */
package app.ui;

/**
 * The quick menu bar that GameScene drives while GameConfig.quickMenuEnabled is 1. The tree holds
 * no layout, parts or entries for it, so there is nothing to load, update or draw.
 */
public class QuickMenuBar {
    private static QuickMenuBar instance;

    public static QuickMenuBar getInstance() {
        if (instance == null) {
            instance = new QuickMenuBar();
        }
        return instance;
    }

    public void init() {
    }

    public void release() {
    }

    public void update(boolean onField) {
    }

    public void draw() {
    }
}
