/*
 * refresh only raises a pending flag. update, called each frame, does the read at most once per
 * refresh and only while the map is ready, not loading and not blocked by a script, and it clears
 * the flag before asking the native side to load the requests. Several refreshes before that
 * moment merge into one read, and init drops one that is pending.
 */
package app.ui2;

import app.field.MapManager;
import app.renbetra.ScriptManager;
import com.galnenia.iruna_alpha.Native.NativeConnection;

/**
 * The events that the server asks the field to start. GameScene calls refresh when the change
 * flag says that new requests came; each request names an area, and it is read (and its event
 * started) only once the map is loaded and no script blocks the field, since a request for
 * another area than the current one is dropped when it is read.
 */
public class EventNoticeManager {
    private static EventNoticeManager instance;
    private boolean pending;

    public static EventNoticeManager getInstance() {
        if (instance == null) {
            instance = new EventNoticeManager();
        }
        return instance;
    }

    public void init() {
        this.pending = false;
    }

    public void refresh() {
        this.pending = true;
    }

    public void update() {
        if (this.pending && MapManager.getInstance().isReady() && !MapManager.getInstance().isLoading()
                && !ScriptManager.getInstance().isBlocked()) {
            this.pending = false;
            NativeConnection.loadServerEventRequests();
        }
    }
}
