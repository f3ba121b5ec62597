package app.ui;

public class EffectRenderer {

    private static GaugeBar primaryChannel;
    private static GaugeBar secondaryChannel;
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

    public static void playEffect(int hasEntry, int field1, int field2,
                                  int fallback1, int field4, int field5) {
        dispatch(hasEntry, field1, field2, fallback1, field4, field5);
    }

    private EffectRenderer() {
        primaryChannel = new GaugeBar(0);
        secondaryChannel = new GaugeBar(2);
        primaryChannel.setup(0, 0);
        secondaryChannel.setup(2, 0);
        active = false;
    }

    public static void resetChannels() {
        primaryChannel.setValue(0);
        secondaryChannel.setValue(0);
    }

    /**
     * Channel 0 gets (hasEntry, field1) when hasEntry is positive, and otherwise channel 1 gets
     * (field2, fallback1). Channel 2 is always sent.
     */
    public static void dispatch(int hasEntry, int field1, int field2,
                                int fallback1, int field4, int field5) {
        if (hasEntry > 0) {
            route(0, hasEntry, field1);
        } else {
            route(1, field2, fallback1);
        }
        route(2, field4, field5);
    }

    public static boolean hasPending() {
        return primaryChannel.getValue() > 0 ||
               secondaryChannel.getValue() > 0;
    }

    /**
     * Channels 0 and 1 share the primary session, and only its result updates active. Unknown
     * channels are ignored.
     */
    public static void route(int channel, int field1, int field2) {
        switch (channel) {
            case 0:
            case 1:
                active = primaryChannel.update(channel, field1, field2);
                break;
            case 2:
                secondaryChannel.update(channel, field1, field2);
                break;
            default:
                break;
        }
    }
}
