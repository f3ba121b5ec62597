/*
 * Feeds every SessionManager loaded from a BaseView into an ItemSink, on an executor thread and
 * inside the scheduler's runCritical section.
 */
package task;

import core.SessionManager;
import store.BaseView;
import sync.PetData;

import java.util.concurrent.Executor;

public class BatchRunner {

    private final Executor executor;
    private final BaseView source;
    private final ItemSink sink;
    private final PetData scheduler;

    BatchRunner(Executor executor, BaseView source, ItemSink sink, PetData scheduler) {
        this.executor = executor;
        this.source = source;
        this.sink = sink;
        this.scheduler = scheduler;
    }

    public void run() {
        // run returns at once; loading and delivery happen later on the executor.
        executor.execute(() -> {
            scheduler.runCritical(() -> {
                // The result of loadAll is cast unchecked, and each item goes to the sink with the
                // value 1. The lambda returns null because runCritical takes a value-returning
                // task.
                Iterable<SessionManager> registrations = (Iterable<SessionManager>) source.loadAll();
                for (SessionManager registration : registrations) {
                    sink.accept(registration, 1);
                }
                return null;
            });
        });
    }
}
