/*
 * A scene state that does nothing: the constructor marks it active, getState reports 0, handleBack
 * returns false so back presses go unhandled, and every lifecycle, input, update and draw call is
 * empty.
 */
package app.scene;

import android.view.MotionEvent;

/**
 * The state PrologueManager holds when no prologue runs: active (the title has control), state 0,
 * and it ignores every call.
 */
public class DefaultSceneState extends SceneBase {
    public DefaultSceneState() {
        this.active = true;
    }

    public int getState() {
        return 0;
    }

    public boolean handleBack() {
        return false;
    }

    public void init() {
    }

    public void onDestroy() {
    }

    public void onKey(int keyCode) {
    }

    public void onResume() {
    }

    public void onTouch(MotionEvent event) {
    }

    public void update() {
    }

    public void draw() {
    }
}
