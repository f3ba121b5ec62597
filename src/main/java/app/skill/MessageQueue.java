/*
 * Keeps the messages in a single shared vector; the private constructor leaves getInstance's
 * object as the only one, and size is the only view of its contents.
 */
package app.skill;

import java.util.Vector;

/**
 * Messages waiting to be shown; screens hold back their row buttons while any is queued.
 */
public class MessageQueue {
    private static final MessageQueue instance = new MessageQueue();
    private final Vector messages = new Vector();

    private MessageQueue() {
    }

    public static MessageQueue getInstance() {
        return instance;
    }

    public int size() {
        return this.messages.size();
    }
}
