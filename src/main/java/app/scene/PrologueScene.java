/*
 * Shows each line of a string array as a TextLabel timed to its own PAGE_TIME window, and a single
 * elapsed time drives both the page shown and the fades. onResume builds the pages and resets the
 * clock. update adds the frame delta to the time, onTouch jumps the time to the next page
 * boundary, and draw renders the backdrop and the labels at that time. mode holds the page index
 * until the last page has passed and PrologueManager is ready; then it becomes STATE_FINISHED and
 * active turns true.
 */
package app.scene;

import android.view.MotionEvent;

import app.config.FrameTimer;
import app.ui.GlTextRenderer;

import com.galnenia.iruna_alpha.ISFramework;

/**
 * The prologue TitleScene plays on a first launch while the resources download: the lines of the
 * "prologue" string array, one page at a time with fades, on a light backdrop. A touch skips to
 * the next page. After the last page it waits for PrologueManager.notifyReady, then reaches state
 * 6 and becomes active, which hands control back to the title.
 */
public class PrologueScene extends SceneBase {
    private static final int STATE_FINISHED = 6;
    /**
     * Length of one page's window, in the same units as the frame delta added in update.
     */
    private static final int PAGE_TIME = 4000;
    /**
     * Fade-in and fade-out length that each label is given in onResume.
     */
    private static final int FADE_TIME = 500;

    private String[] lines = new String[0];
    private Fade backdrop;
    private long time;

    public int getState() {
        return mode;
    }

    public boolean handleBack() {
        return false;
    }

    /**
     * Runs on the outgoing state when PrologueManager finishes it.
     */
    public void init() {
        children.clear();
    }

    public void onDestroy() {
        children.clear();
        active = true;
    }

    public void onKey(int keyCode) {
    }

    /**
     * Starts the pages from the beginning.
     */
    public void onResume() {
        lines = ISFramework.getStringArray("prologue");
        if (lines == null) {
            lines = new String[0];
        }
        time = 0;
        mode = 0;
        active = false;
        // The window from Long.MIN_VALUE to Long.MAX_VALUE keeps the backdrop up at every time
        // value.
        backdrop = new Fade(Long.MIN_VALUE, Long.MAX_VALUE, 0xfff0f0f0, 0, 0);
        children.clear();
        // The text size is a sixteenth of the screen height, and the label is centred on it
        // vertically: on a 1080-high screen the size is 67 and the top is 540 - 33 = 507.
        int size = GlTextRenderer.getScreenHeight() / 16;
        for (int index = 0; index < lines.length; index++) {
            TextLabel label = new TextLabel(lines[index]);
            label.setSize(size);
            label.setPosition(GlTextRenderer.getScreenWidth() / 10, GlTextRenderer.getScreenHeight() / 2 - size / 2);
            // Page n owns the window from n*PAGE_TIME to (n+1)*PAGE_TIME; for example, the third
            // line (index 2) runs from 8000 to 12000. The long casts keep the products from being
            // worked out in int.
            label.setTiming((long) index * PAGE_TIME, (long) (index + 1) * PAGE_TIME, FADE_TIME, FADE_TIME);
            children.add(label);
        }
    }

    public void onTouch(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && !active) {
            // Rounds down to the current page start and then adds a page: a touch at 5300 gives (1
            // + 1) * 4000 = 8000, the start of page 3. A touch on the last page sets the time to
            // the end, where update then finishes or holds.
            time = (time / PAGE_TIME + 1) * PAGE_TIME;
        }
    }

    public void update() {
        if (active) {
            return;
        }
        time += (long) FrameTimer.getFrameDelta();
        long end = (long) lines.length * PAGE_TIME;
        if (time >= end) {
            if (PrologueManager.getInstance().isReady()) {
                mode = STATE_FINISHED;
                active = true;
            } else {
                // The last page stays up until the title is ready.
                time = Math.max(0, end - FADE_TIME - 1);
            }
        } else {
            // The cap at STATE_FINISHED - 1 means a page index never reads as finished; with more
            // than six lines, every page from the sixth on reports 5.
            mode = Math.min((int) (time / PAGE_TIME), STATE_FINISHED - 1);
        }
    }

    /**
     * Once finished it draws nothing, since the title keeps calling draw over its own screen.
     */
    public void draw() {
        if (active) {
            return;
        }
        GlTextRenderer.clearScreen();
        GlTextRenderer.setupOrtho2D();
        if (backdrop != null) {
            backdrop.draw(time);
        }
        for (int index = 0; index < children.size(); index++) {
            ((TextLabel) children.get(index)).draw(time);
        }
    }
}
