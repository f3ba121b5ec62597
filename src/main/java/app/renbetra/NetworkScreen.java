/*
 * Collects event requests in two RequestQueue instances and picks between them by rangeStart: 0
 * selects the main queue and 1 the alternate, while any other value touches neither. queueRequest
 * always adds to the main queue. onPlayEvent marks the chosen queue as pending, and commitQueue
 * sends the main queue's payload only if it is pending, then clears it. A separate vector of
 * Integer values is consumed in first-in, first-out order through pollPending.
 */
package app.renbetra;

import app.config.CrashReporter;
import app.field.MapManager;

import com.galnenia.iruna_alpha.Native.NativeConnection;

import java.util.Vector;

public abstract class NetworkScreen extends BaseUiPanel {
    RequestQueue sendQueue;
    RequestQueue altSendQueue;
    int requestCount;
    Vector pendingRequests;
    public NetworkScreen()
    {
        sendQueue = new RequestQueue();
        altSendQueue = new RequestQueue();
        pendingRequests = new Vector();
    }

    /**
     * Always targets sendQueue, whatever rangeStart is, and resets requestCount to 0.
     */
    public void queueRequest(int i, byte byte0)
    {
        requestCount = 0;
        sendQueue.addRequest(i, byte0);
    }

    /**
     * Discards the chosen queue's requests without sending them, clears its pending flag and
     * restores its state byte to 1.
     */
    public void sendQueued() {
        if (rangeStart == 1) {
            altSendQueue.clearRequests();
            altSendQueue.resetState();
        } else if (rangeStart == 0) {
            requestCount = 0;
            sendQueue.clearRequests();
            sendQueue.resetState();
        }
    }

    public void clearPending()
    {
        if(pendingRequests.size() == 0)
            return;
        else
            pendingRequests.clear();
    }

    /**
     * Returns the oldest value and removes it. An empty vector returns 0, which cannot be told
     * apart from a stored 0. Elements must be Integer.
     */
    public int pollPending()
    {
        if(pendingRequests.size() == 0)
            return 0;
        else
        {
            int k = ((Integer)pendingRequests.get(0)).intValue();
            pendingRequests.remove(0);
            return k;
        }
    }

    public boolean hasPending()
    {
        return pendingRequests.size() > 0;
    }

    public void commitQueue() {
        // With rangeStart 1, the alternate queue is emptied without sending anything.
        if (rangeStart == 1) {
            altSendQueue.clearRequests();
        } else if (rangeStart == 0) {
            sendQueue.sendRequests();
            sendQueue.clearRequests();
        }
    }

    public void resetQueue() {
        if (rangeStart == 0) {
            sendQueue.checkSendData();
        }
    }

    /**
     * Stores the given vector itself, so later changes the caller makes to it are seen by
     * pollPending. A null argument is replaced by an empty vector.
     */
    public void setPending(Vector vector)
    {
        if(vector == null)
            pendingRequests = new Vector();
        else
            pendingRequests = vector;
    }

    @Override
    public void onPlayEvent()
    {
        // When rangeIndex is 2 or 3, neither queue is marked pending.
        if(rangeIndex == 2 || rangeIndex == 3)
            return;
        if (rangeStart == 1) {
            altSendQueue.setPending(true);
        } else if (rangeStart == 0) {
            sendQueue.setPending(true);
        }
    }

    private class RequestQueue {

        Vector requests;
        /**
         * The state byte starts at 1 and becomes the first payload byte. After a send it is 0, so
         * later payloads begin with 0 until resetState is called.
         */
        byte state;
        boolean pending;
        public RequestQueue() {
            requests = new Vector();
            state = 1;
            pending = false;
        }

        /**
         * Builds the same payload as sendRequests but does not send it. Instead it reports the
         * payload length through CrashReporter.
         */
        public void checkSendData() {
            int i;
            if (pending) {
                i = requests.size() + 1;
                byte data[] = new byte[i];
                data[0] = state;
                int j = 0;
                do {
                    if (j >= requests.size()) {
                        break;
                    }
                    data[j + 1] = ((RequestEntry) requests.get(j)).data;
                    j++;
                } while (true);
                if (i != 0) {
                    CrashReporter.reportWithMessage(new Exception(), "ChecksendRequestData senddata.length " + i);
                }
            }
        }

        public void resetState() {
            state = 1;
        }

        /**
         * Removes the first entry with the same id and every entry after it, then appends the new
         * entry. For example, ids [1, 2, 3] plus a new 2 become [1, 2].
         */
        public void addRequest(int id, byte data)
        {
            boolean isOver = false;
            for(int i = 0; i < requests.size(); i++)
            {
                if(!isOver && ((RequestEntry)requests.get(i)).id == id)
                    isOver = true;
                if(isOver)
                {
                    requests.remove(i);
                    // Steps the index back because remove shifts the following entries down by one
                    // place.
                    i--;
                }
            }

            requests.add(new RequestEntry(id, data));
        }

        public void clearRequests()
        {
            requests.clear();
            pending = false;
        }

        /**
         * Payload length is the request count plus one, for example 3 requests make 4 bytes. The
         * call does nothing unless pending is set, and it does not empty the queue itself;
         * commitQueue clears it afterwards.
         */
        public void sendRequests()
        {
            if(pending)
            {
                int length = requests.size() + 1;
                byte data[] = new byte[length];
                data[0] = state;
                for(int i = 0; i < requests.size(); i++)
                    data[i + 1] = ((RequestEntry)requests.get(i)).data;

                //区域事件
                NativeConnection.eventStart(NetworkScreen.this.pendingCount, MapManager.getInstance().getAreaId(), data, length);
                state = 0;
            }
        }

        public void setPending(boolean isPending)
        {
            pending = isPending;
        }
    }

    /**
     * Only the data byte is sent in the payload. The id is used only by addRequest to find an
     * entry to replace.
     */
    class RequestEntry {
        int id;
        byte data;
        public RequestEntry(int i, byte byte0)
        {
            id = i;
            data = byte0;
        }
    }
}
