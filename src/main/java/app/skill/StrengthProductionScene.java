/*
 * Keeps no state, so its five lifecycle methods can be called in any order and any number of
 * times; update always returns 0.
 */
package app.skill;

/**
 * The strength production sub-scene that a script opens through SceneController (MODE_LIST).
 * Its layout and behaviour are not in this build: it shows nothing and reports itself closed
 * with nothing chosen (0, as the number selector's cancel) at once, so the script goes on.
 */
public class StrengthProductionScene {
    public void loadScene() {
    }

    public void unloadAssets() {
    }

    public void draw() {
    }

    public int update() {
        return 0;
    }

    public void handleInput() {
    }
}
