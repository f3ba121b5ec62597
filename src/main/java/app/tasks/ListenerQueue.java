/*
 * Collects completion listeners and runs them in order for a task. A lock guards the queue, and
 * the draining flag lets only one drain loop run at a time. Each listener is polled under the lock
 * but called outside it, so listeners may enqueue more, and the same loop runs those before it
 * stops.
 */
package app.tasks;

import java.util.ArrayDeque;
import java.util.Queue;

final class ListenerQueue {
    private final Object lock = new Object();
    private Queue queue;
    private boolean draining;

    public final void enqueue(OnCompleteListener completeListener) {
        synchronized (this.lock) {
            // Created lazily, so drain returns at once until the first enqueue.
            if (this.queue == null) {
                this.queue = new ArrayDeque();
            }
            this.queue.add(completeListener);
        }
    }

    public final void drain(Task task) {
        OnCompleteListener completeListener;
        synchronized (this.lock) {
            if (this.queue == null || this.draining) {
                return;
            }
            this.draining = true;
        }
        while (true) {
            synchronized (this.lock) {
                completeListener = (OnCompleteListener) this.queue.poll();
                if (completeListener == null) {
                    this.draining = false;
                    return;
                }
            }
            completeListener.onComplete(task);
        }
    }
}
