/*
 * Draws a fixed background rectangle with a fill rectangle on top whose width shows a percentage.
 * setProgress only stores the target value. The width then changes through updateBarWidth, which
 * jumps straight to the target, or through animate, which moves toward it a little on each call.
 */
package app.ui;

import app.config.FrameTimer;

public class ProgressBar2 {
    private ColorPolygon background;
    private ColorPolygon bar;
    private float progress;

    public ProgressBar2(int x, int y, int width, int height) {
        this.background = new ColorPolygon(x, y, width, height);
        this.background.setAllColors(-7105645);
        this.bar = new ColorPolygon(x, y, 0, height);
        this.bar.setAllColors(-10246974);
        this.progress = 0.0f;
    }

    public void draw() {
        this.background.draw();
        this.bar.draw();
    }

    public void animate() {
        // Zero progress leaves the bar as it is.
        if (!(this.progress > 0.0f)) {
            return;
        }
        float targetProgress = this.progress / 100.0f;
        float currentProgress = (float) this.bar.getWidth() / this.background.getWidth();
        float frameDelta = ((float) FrameTimer.getFrameDelta()) / 1000.0f;
        // Both fractions lie between 0 and 1, so the second term is at most 0.05. The rate is
        // therefore 0.5 of the full width per 1000 units of frame delta.
        float speedMultiplier = Math.max(0.5f, (targetProgress - currentProgress) * 0.05f);
        float newProgress = currentProgress + (frameDelta * speedMultiplier);
        // Growth stops at the target. When the target is below the current width, the step
        // overshoots it and the width drops straight to the target.
        if (newProgress > targetProgress) {
            newProgress = targetProgress;
        }
        this.bar.setSize((int) (this.background.getWidth() * newProgress), this.bar.getHeight());
    }

    public void updateBarWidth() {
        float progressNorm = this.progress / 100.0f;
        this.bar.setSize((int) (this.background.getWidth() * progressNorm), this.bar.getHeight());
    }

    /**
     * 0 and 100 are accepted; any other value throws and the old value is kept.
     */
    public void setProgress(float value) {
        if (value < 0.0f || value > 100.0f) {
            throw new IllegalArgumentException("setProgressValue IllegalValue" + value);
        }
        this.progress = value;
    }
}
