/*
 * Owns at most one NoticeView at a time: open releases any current view before building a new one,
 * and release detaches it and nulls the field, so every per-frame method does nothing while no
 * view is open. Subclasses choose the starting pages through showPages, which both open and reset
 * call.
 */
package app.ui2;

/**
 * A news view that a script or the island detail screen opens over the field: the information
 * pages in a NoticeView. Opening (open or load) shows the view; update runs it and handleTouch
 * (or process) takes its touches each frame; getResult turns -1 once its close button was
 * pressed, and close or release takes it off the screen.
 */
public abstract class SubView {
    private NoticeView notice;

    // Shows the pages this view starts on.
    protected abstract void showPages(NoticeView notice);

    public void open() {
        // Releasing first keeps a second open from leaving the previous layout on screen.
        release();
        this.notice = new NoticeView(1);
        showPages(this.notice);
    }

    public void load() {
        open();
    }

    public void update() {
        if (this.notice != null) {
            this.notice.update();
        }
    }

    // The script's view runs its frame here: its step, its drawing, its touches.
    public void process() {
        update();
        draw();
        handleTouch();
    }

    public void handleTouch() {
        // Touches stop once the view is closed, but update and draw still run until release.
        if (this.notice != null && !this.notice.isClosed()) {
            this.notice.handleInput();
        }
    }

    public void draw() {
        if (this.notice != null) {
            this.notice.draw();
        }
    }

    // -1 once the view is closed, 0 while it is open.
    public int getResult() {
        return this.notice == null || this.notice.isClosed() ? -1 : 0;
    }

    public void reset() {
        if (this.notice != null) {
            showPages(this.notice);
        }
    }

    public void close() {
        release();
    }

    public void release() {
        if (this.notice != null) {
            // onStart takes the web view off the screen and deletes the layout.
            this.notice.onStart();
            this.notice = null;
        }
    }
}
