/*
 * Singleton stopwatch that adds up frame-clock time while running and shows it as the hint line of
 * ChatLogView. Callers start it and call update repeatedly; each update adds the time since the
 * previous tick. draw pushes the formatted text only after show has made it visible. The area id
 * recorded at start ties a run to one field: once the area changes, update clears the hint and
 * resets everything. Elapsed time never exceeds MAX_MS, whether it comes from update or
 * setElapsed.
 */
package app.renbetra;

import app.config.FrameTimer;
import app.field.MapManager;
import app.ui.ChatLogView;

import com.galnenia.iruna_alpha.ISFramework;

public class GameTimer {
    private static GameTimer instance = new GameTimer();
    private int elapsedMs;
    private boolean running;
    private boolean visible;
    private long lastTick;
    private int lastStage;
    /**
     * 5,999,990 ms formats as 99 minutes, 59 seconds and 99 centiseconds, so the cap keeps the
     * minute field at 99 or below.
     */
    private final int MAX_MS = 5999990;

    private GameTimer() {
        this.reset();
    }

    /**
     * Splits elapsedMs into whole minutes, leftover seconds and centiseconds: 83,456 ms gives 1,
     * 23 and 45, which fill the localized format string.
     */
    private String formatTime() {
        int totalMs = this.elapsedMs;
        int minutes = totalMs / 1000 / 60;
        int seconds = (totalMs / 1000) % 60;
        int centiseconds = (totalMs % 1000) / 10;
        return String.format(ISFramework.getString("script_timer_format"),
                minutes, seconds, centiseconds);
    }

    public static GameTimer getInstance() {
        return instance;
    }

    private void reset() {
        this.elapsedMs = 0;
        this.running = false;
        this.visible = false;
        this.lastTick = 0L;
        this.lastStage = -1; // -1 代表未记录
    }

    public void resetElapsed() {
        this.elapsedMs = 0;
    }

    /**
     * The hint line is cleared only while visible, so a hidden timer leaves the chat log
     * untouched.
     */
    public void close() {
        if (this.visible) {
            ChatLogView.getInstance().clearHintLine();
        }
        this.reset();
    }

    // GameScene lets the timer go with the field
    public void release() {
        this.close();
    }

    public void draw() {
        if (!this.visible) {
            return;
        }
        ChatLogView.getInstance().setHintText(formatTime());
    }

    public void hide() {
        this.visible = false;
        ChatLogView.getInstance().clearHintLine();
    }

    public void show() {
        this.visible = true;
    }

    public void start() {
        if (!this.running) {
            this.running = true;
            // Re-reading the clock on resume means time spent paused is never added, because
            // update measures from this tick.
            this.lastTick = (long) FrameTimer.getCurrentTimeMs();
            this.lastStage = MapManager.getInstance().getAreaId();
        }
    }

    public void pause() {
        this.running = false;
    }

    public void update() {
        // The check applies only after start has stored a positive area id; the -1 left by reset
        // and an area id of 0 never trigger it.
        if (this.lastStage > 0 && this.lastStage != MapManager.getInstance().getAreaId()) {
            if (this.visible) {
                ChatLogView.getInstance().clearHintLine();
            }
            this.reset();
            return;
        }

        if (!this.running) {
            return;
        }

        long now = (long) FrameTimer.getCurrentTimeMs();
        int delta = (int) (now - this.lastTick);
        this.elapsedMs += delta;
        this.elapsedMs = Math.min(this.elapsedMs, MAX_MS);
        // lastTick moves forward on every running update, so each call adds only the interval
        // since the previous one.
        this.lastTick = (long) FrameTimer.getCurrentTimeMs();
    }

    public void setElapsed(int ms) {
        this.elapsedMs = Math.min(ms, MAX_MS);
        this.lastTick = (long) FrameTimer.getCurrentTimeMs();
    }
}
