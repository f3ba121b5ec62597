/*
 * Creates BatchRunner instances from four providers, fetching a fresh executor, source, sink and
 * scheduler from them on each get call.
 */
package task;

import java.util.concurrent.Executor;

import inject.Factory;
import provider.Item2;
import store.BaseView;
import sync.PetData;

public final class BatchRunnerFactory implements Factory {
    private final Item2 executorProvider;
    private final Item2 sourceProvider;
    private final Item2 sinkProvider;
    private final Item2 schedulerProvider;

    /**
     * The providers are only stored here; nothing is fetched from them until get.
     */
    public BatchRunnerFactory(Item2 executorProvider, Item2 sourceProvider, Item2 sinkProvider, Item2 schedulerProvider) {
        this.executorProvider = executorProvider;
        this.sourceProvider = sourceProvider;
        this.sinkProvider = sinkProvider;
        this.schedulerProvider = schedulerProvider;
    }

    public static BatchRunnerFactory create(Item2 executorProvider,
            Item2 sourceProvider, Item2 sinkProvider, Item2 schedulerProvider) {
        return new BatchRunnerFactory(executorProvider, sourceProvider, sinkProvider, schedulerProvider);
    }

    /**
     * Builds a runner straight from ready objects, bypassing the providers.
     */
    public static BatchRunner newInstance(Executor executor, BaseView source, ItemSink sink, PetData scheduler) {
        return new BatchRunner(executor, source, sink, scheduler);
    }

    @Override
    public BatchRunner get() {
        // Each provider's value is cast to the type BatchRunner needs, so a provider returning
        // another type makes get throw ClassCastException. Every call returns a new runner.
        return newInstance((Executor) executorProvider.get(), (BaseView) sourceProvider.get(), (ItemSink) sinkProvider.get(), (PetData) schedulerProvider.get());
    }
}
