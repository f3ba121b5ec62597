package app.scene;

import android.view.MotionEvent;

public class SceneManager {
    private static SceneManager instance = null;
    private SceneBase state = new DefaultSceneState();

    private SceneManager() {
    }

    public static SceneManager getInstance() {
        if (instance == null) {
            instance = new SceneManager();
        }
        return instance;
    }

    /**
     * The state and its methods are forwarded to whichever SceneBase is current.
     */
    public boolean isActive() {
        return this.state.isActive();
    }

    public int getState() {
        return this.state.getState();
    }

    public void onKey(int i) {
        this.state.onKey(i);
    }

    public void update() {
        this.state.update();
    }

    public boolean handleBack() {
        return this.state.handleBack();
    }

    public void setState(SceneBase sceneBase) {
        this.state = sceneBase;
    }

    /**
     * An inactive state is resumed. An active one is ended and replaced by the default state.
     */
    public void resume() {
        if (!this.state.isActive()) {
            this.state.onResume();
        } else {
            finish();
        }
    }

    // Hands the current state its last call and falls back to the default state
    public void finish() {
        // init() runs on the outgoing state before it is dropped.
        this.state.init();
        this.state = new DefaultSceneState();
    }

    public void onTouch(MotionEvent motionEvent) {
        this.state.onTouch(motionEvent);
    }

    /**
     * Same rule as resume(): an inactive state gets onDestroy(), while an active one is finished
     * through finish() instead.
     */
    public void destroy() {
        if (!this.state.isActive()) {
            this.state.onDestroy();
        } else {
            finish();
        }
    }
}
