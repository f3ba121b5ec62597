/*
 * Holds a rate, a limit and a scale that another class reads, and update changes the rate over
 * time. Each call to update adds the frame delta to elapsed. Once elapsed reaches interval, the
 * rate is pushed by step and elapsed restarts at zero, so any time over the interval is dropped.
 * reset restores every default and turns the timer off.
 */
package app.ui;

import app.config.FrameTimer;

public class StatTimer {

    public float getLimit() {
        return limit;
    }

    public float getScale(){
        return scale;
    }

    public float getRate(){
        return rate;
    }

    public boolean isActive() {
        return active;
    }

    private boolean active = false;
    private float rate = 0.1f, limit = -1.0f, scale = 0.1f, step = 0.0f, elapsed = 0.0f;
    private int interval = 1000;

    public void reset()
    {
        active = false;
        rate = 0.1f;
        limit = -1.0f;
        scale = 0.1f;
        step = 0.0f;
        elapsed = 0.0f;
        interval = 1000;
    }

    public void setStep(float newStep)
    {
        step = newStep;
    }

    public void setInterval(int newInterval)
    {
        interval = newInterval;
    }

    public void setLimit(float newLimit)
    {
        limit = newLimit;
    }

    public void setScale(float newScale)
    {
        scale = newScale;
    }

    public void setRate(float newRate)
    {
        rate = newRate;
    }

    public void setActive(boolean newActive)
    {
        active = newActive;
    }

    public void update()
    {
        elapsed += FrameTimer.getFrameDelta();
        if(elapsed >= interval)
        {
            // A positive rate grows by step, and a zero or negative rate falls by step. Example:
            // with step 0.1, a rate of 0.3 becomes 0.4, while -0.5 becomes -0.6 and 0 becomes
            // -0.1.
            if(step != 0.0F)
                if(rate > 0.0F)
                    rate += step;
                else
                    rate -= step;
            elapsed = 0.0F;
        }
    }

    // The names GameScene reads the timer by: the start value is the limit (-1 once applied),
    // the speed the signed rate, the bias the scale.
    public float getStartValue()
    {
        return limit;
    }

    public void setStartValue(float value)
    {
        limit = value;
    }

    public float getSpeed()
    {
        return rate;
    }

    public void setSpeed(float speed)
    {
        rate = speed;
    }

    public float getBias()
    {
        return scale;
    }
}
