// Stand-in: the connection of the native client to the game's servers (login, game and island
// server, all on this machine). It keeps the login state that getLoginState answers (the ordinals
// of FileSizeTable.ConnectionState), moved by the requests that the scenes send, the data pushed
// to the client (the types that GetRecievedDataFromServerListFromNative carries) and the change
// flags that getChangeFlag answers; on each login to a game server (the game entered) the field's
// stand-in sends its lists (FieldAnswers.enter). The launcher's "server drop" cuts the connection.
package standin;

import java.util.ArrayList;
import java.util.List;

public final class Connection {
    /** Login states, as FileSizeTable.ConnectionState numbers them. */
    public static final int NO = 0, CONNECT = 1, ENVIROMENT = 2, AUTHENTICATE = 3, SERVER_STOP = 6, LOGIN = 7, LOGIN_NG = 9, DISCONNECT = 14;

    private static int state = NO;
    private static final List<Integer> pushes = new ArrayList<>();
    private static long pendingFlags, flags;

    private Connection() {}

    public static synchronized int state() {
        return state;
    }

    /** Opens a connection (to the login server, or to a server of the list). */
    static synchronized void open() {
        if (state == NO) state = CONNECT;
    }

    /** Moves from one state to the next; a request sent in another state changes nothing. */
    static synchronized boolean step(int from, int to) {
        if (state != from) return false;
        state = to;
        if (to == LOGIN) FieldAnswers.enter();
        return true;
    }

    static synchronized void close() {
        state = NO;
        pushes.clear();
    }

    /** The server cuts the connection: the client's own connection-lost path runs. */
    public static synchronized void drop() {
        if (state == NO) {
            Listing.event("server", "no connection to drop");
            return;
        }
        state = DISCONNECT;
        Listing.event("server", "the connection is dropped (login state " + DISCONNECT + ")");
    }

    /** Data the server pushes, by its type (see NativeConnection.processReceivedServerData). */
    public static synchronized void push(int type) {
        pushes.add(type);
    }

    /** The pushed types since the last poll, as int count then the int types; null with none. */
    static synchronized byte[] takePushes() {
        if (pushes.isEmpty()) return null;
        Listing.event("push", "data of type " + pushes + " (GetRecievedDataFromServerListFromNative)");
        Packet p = new Packet().i(pushes.size());
        for (int type : pushes) p.i(type);
        pushes.clear();
        return p.bytes();
    }

    /** Change flags (see GameScene's poll) that the next refreshChangeFlag raises. */
    public static synchronized void flag(long bits) {
        pendingFlags |= bits;
    }

    static synchronized void refreshFlags() {
        flags = pendingFlags;
        pendingFlags = 0;
    }

    static synchronized long flags() {
        return flags;
    }

    /** Forgets the connection (a new run). */
    public static synchronized void reset() {
        close();
        pendingFlags = flags = 0;
    }
}
