package app.ui;

public class EffectRenderer {

    private static PlayerSession primaryChannel;
    private static PlayerSession secondaryChannel;
    private static boolean active;

    // クラス読み込み時にチャンネルを初期化
    static {
        // The instance is discarded. It is built only so the constructor fills the static
        // channels.
        new EffectRenderer();
    }

    private EffectRenderer() {
        primaryChannel = new PlayerSession(0);
        secondaryChannel = new PlayerSession(2);
        primaryChannel.setup(0, 0);
        secondaryChannel.setup(2, 0);
        active = false;
    }

    public static void resetChannels() {
        primaryChannel.reset();
        secondaryChannel.reset();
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
        return primaryChannel.pendingCount() > 0 ||
               secondaryChannel.pendingCount() > 0;
    }

    /**
     * Channels 0 and 1 share the primary session, and only its result updates active. Unknown
     * channels are ignored.
     */
    public static void route(int channel, int field1, int field2) {
        switch (channel) {
            case 0:
            case 1:
                active = primaryChannel.dispatch(channel, field1, field2);
                break;
            case 2:
                secondaryChannel.dispatch(channel, field1, field2);
                break;
            default:
                break;
        }
    }
}
