/*
 * Drives two gauge bars from one set of timer values. The private constructor, run once by the
 * static initializer, creates the primary and secondary GaugeBar, and every other method is static
 * and works on those bars. dispatch chooses the cast or reuse values for the primary bar and sends
 * the delay values to the secondary bar; update and draw forward to both bars.
 */
package app.ui;

public class EffectRenderer {

    private static GaugeBar primaryChannel;
    private static GaugeBar secondaryChannel;
    /**
     * Holds the primary bar's result from its last update.
     */
    private static boolean active;

    private static EffectRenderer instance;

    // クラス読み込み時にチャンネルを初期化
    static {
        // The instance is built so the constructor fills the static channels; GameScene reaches
        // the channels through it.
        instance = new EffectRenderer();
    }

    public static EffectRenderer getInstance() {
        return instance;
    }

    // The cast (primary) and delay (secondary) gauges as GameScene runs them.
    public static void init() {
        resetChannels();
    }

    public static void release() {
        resetChannels();
    }

    public static void update() {
        primaryChannel.updateBarWidth();
        secondaryChannel.updateBarWidth();
    }

    public static void draw() {
        primaryChannel.drawIfVisible();
        secondaryChannel.drawIfVisible();
    }

    public static boolean isActive() {
        return active;
    }

    public static void playEffect(int castLeft, int castTotal, int reuseLeft,
                                  int reuseTotal, int delayLeft, int delayTotal) {
        dispatch(castLeft, castTotal, reuseLeft, reuseTotal, delayLeft, delayTotal);
    }

    private EffectRenderer() {
        primaryChannel = new GaugeBar(0);
        secondaryChannel = new GaugeBar(2);
        primaryChannel.setup(0, 0);
        secondaryChannel.setup(2, 0);
        active = false;
    }

    public static void resetChannels() {
        // Zeroes both bars' values, so hasPending turns false; active keeps its last value.
        primaryChannel.setValue(0);
        secondaryChannel.setValue(0);
    }

    /**
     * Channel 0 gets (castLeft, castTotal) when castLeft is positive, and otherwise channel 1 gets
     * (reuseLeft, reuseTotal). Channel 2 is always sent.
     */
    public static void dispatch(int castLeft, int castTotal, int reuseLeft,
                                int reuseTotal, int delayLeft, int delayTotal) {
        if (castLeft > 0) {
            route(0, castLeft, castTotal);
        } else {
            route(1, reuseLeft, reuseTotal);
        }
        route(2, delayLeft, delayTotal);
    }

    public static boolean hasPending() {
        // True while either bar holds a positive value.
        return primaryChannel.getValue() > 0 ||
               secondaryChannel.getValue() > 0;
    }

    public static void route(int channel, int value, int total) {
        switch (channel) {
            case 0:
            case 1:
                // Channels 0 and 1 share the primary bar, which receives the channel number so it
                // can tell them apart. Example: dispatch(0, 100, 30, 60, 5, 10) sends (1, 30, 60)
                // here and (2, 5, 10) to the secondary bar.
                active = primaryChannel.update(channel, value, total);
                break;
            case 2:
                // The secondary bar's result is discarded, so isActive reflects only the primary
                // bar.
                secondaryChannel.update(channel, value, total);
                break;
            // Any other channel number is ignored.
            default:
                break;
        }
    }
}
