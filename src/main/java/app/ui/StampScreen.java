/*
 * Keeps the stamp card's state in one shared instance: whether it was requested, whether the
 * answer came, the stamp numbers and how long the card has been shown. setStamps opens the card.
 * draw then shows a dim panel with one centred number per row, and adds the frame delta after each
 * draw until the time reaches SHOW_TIME.
 */
package app.ui;

import app.config.FrameTimer;

/**
 * The stamp card of the field. GameScene asks the server for it once (requestStamp, then
 * setRequested); the answer sets the stamps (seed island and survival counts) or just marks the
 * card loaded. A card with stamps stays open while it is shown for SHOW_TIME frame-delta units;
 * frames where the field is blocked skip it without counting.
 */
public class StampScreen {
    private static final float SHOW_TIME = 3000.0F;
    private static StampScreen instance = new StampScreen();
    private Boolean requested;
    private boolean loaded;
    private int[] stamps;
    private float shownTime;
    /**
     * Built on the first open draw from the screen size and reused after that; release drops it so
     * that the next draw rebuilds it.
     */
    private ColorPolygon panel;

    private StampScreen() {
        init();
    }

    public static StampScreen getInstance() {
        return instance;
    }

    /**
     * Resets only the request and card state; the panel is kept for reuse.
     */
    public void init() {
        this.requested = Boolean.FALSE;
        this.loaded = false;
        this.stamps = null;
        this.shownTime = 0.0F;
    }

    public void release() {
        init();
        this.panel = null;
    }

    public boolean isRequested() {
        return this.requested.booleanValue();
    }

    public void setRequested(Boolean requested) {
        this.requested = requested;
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    /**
     * Each answer restarts the showing time, so new stamps open the card again. A null array marks
     * the card loaded but keeps it closed.
     */
    public void setStamps(int[] stamps) {
        this.stamps = stamps;
        this.loaded = true;
        this.shownTime = 0.0F;
    }

    public boolean isOpen() {
        return this.stamps != null && this.shownTime < SHOW_TIME;
    }

    public boolean isIdle() {
        return !isOpen();
    }

    // blocked frames leave the card waiting
    public void skipDraw() {
    }

    public void draw() {
        if (!isOpen()) {
            return;
        }
        int width = GlTextRenderer.getScreenWidth();
        int height = GlTextRenderer.getScreenHeight();
        if (this.panel == null) {
            this.panel = new ColorPolygon(width / 4, height / 3, width / 2, height / 3);
            this.panel.setAllColors(0x90000000);
        }
        this.panel.draw();
        GlTextRenderer.setTextColor(-1);
        // Rows start one ninth of the screen below the panel top; on a 540-high screen, three
        // stamps land at 240, 300 and 360.
        for (int i = 0; i < this.stamps.length; i++) {
            GlTextRenderer.drawTextCentered(String.valueOf(this.stamps[i]), width / 2, height / 3 + (i + 1) * height / 9);
        }
        // Time is added after drawing, so the card is still drawn on the frame that reaches
        // SHOW_TIME and is closed from the next one.
        this.shownTime += FrameTimer.getFrameDelta();
    }
}
