/*
 * Checks that StatTimer changes its rate by the step once per interval of frame time, where frame
 * time comes from FrameTimer ticks under Robolectric's clock. frame() lets the given milliseconds
 * pass, ticks the frame and then updates the timer, in that order, so update sees the elapsed
 * time.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;

import app.config.FrameTimer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatTimerTest {
    private static void frame(StatTimer timer, long ms) {
        SystemClock.sleep(ms);
        FrameTimer.tickFrame();
        timer.update();
    }

    @Test
    public void stepsTheRateOncePerIntervalOfFrameTime() {
        StatTimer timer = new StatTimer();
        timer.setRate(100.0f);
        timer.setStep(500.0f);
        timer.setInterval(1700);
        // A first tick before any frame sets the point the slept time counts from, so 1000 ms and
        // then 700 ms together reach the 1700 ms interval.
        FrameTimer.tickFrame();
        frame(timer, 1000);
        assertEquals(100.0f, timer.getRate(), 0.0f);
        frame(timer, 700);
        assertEquals(600.0f, timer.getRate(), 0.0f);
        // The overshoot is dropped: the next step needs a whole interval again.
        frame(timer, 1000);
        assertEquals(600.0f, timer.getRate(), 0.0f);
    }

    @Test
    public void aNegativeRateStepsAwayFromZero() {
        StatTimer timer = new StatTimer();
        timer.setRate(-100.0f);
        timer.setStep(50.0f);
        timer.setInterval(500);
        FrameTimer.tickFrame();
        frame(timer, 500);
        // The step grows the rate's size and keeps its sign: 100 + 50 = 150, so -100 becomes -150.
        assertEquals(-150.0f, timer.getRate(), 0.0f);
    }
}
