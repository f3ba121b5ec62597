/*
 * Keeps one SceneBase at a time for the prologue and forwards the draw, update, key, touch and
 * back calls to it, so callers never reach the scene directly. setState puts a scene in place and
 * start() then plays it with the ready flag cleared. notifyReady sets the flag that PrologueScene
 * polls before it finishes. finish(), reset() and the active branches of resume() and destroy()
 * all put a fresh DefaultSceneState in place, and reset() also clears the ready flag and the
 * download size.
 */
package app.scene;

import android.view.MotionEvent;

/**
 * Runs the prologue (a SceneBase) over the title screen during the first download; with no
 * prologue it holds DefaultSceneState, which counts as finished.
 */
public class PrologueManager {
    private static PrologueManager instance = null;
    /**
     * Starts as a DefaultSceneState, so the forwarded calls never meet null before setState is
     * first called.
     */
    private SceneBase state = new DefaultSceneState();
    private boolean ready = false;
    private int downloadSize = 0;

    private PrologueManager() {
    }

    public static PrologueManager getInstance() {
        if (instance == null) {
            instance = new PrologueManager();
        }
        return instance;
    }

    /**
     * The state and its methods are forwarded to whichever SceneBase is current.
     */
    public boolean isActive() {
        return this.state.isActive();
    }

    public int getStateId() {
        return this.state.getState();
    }

    /**
     * Plays the state set by setState from its beginning.
     */
    public void start() {
        // The flag is cleared before onResume, so a ready signal left from an earlier run cannot
        // end the new run at once.
        this.ready = false;
        this.state.onResume();
    }

    /**
     * The title has finished its checks (or the download has started), so the prologue may end.
     */
    public void notifyReady() {
        this.ready = true;
    }

    public boolean isReady() {
        return this.ready;
    }

    public void setDownloadSize(int size) {
        this.downloadSize = size;
    }

    public void draw() {
        this.state.draw();
    }

    /**
     * Ends whatever runs and goes back to the default state.
     */
    public void reset() {
        // onDestroy runs on the outgoing state before it is dropped; unlike finish(), this path
        // never calls init() on it.
        this.state.onDestroy();
        this.state = new DefaultSceneState();
        this.ready = false;
        this.downloadSize = 0;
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

    /**
     * The old state is neither destroyed nor resumed here, and the new one does not start until
     * start() or resume() is called.
     */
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
        // The replacement comes after init(), so the outgoing state still gets its call even
        // though nothing keeps it afterwards.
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
