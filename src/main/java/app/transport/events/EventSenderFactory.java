/*
 * Builds BackgroundEventSender instances from five value providers. Each get call reads every
 * provider again and constructs a new sender. The providers are passed in constructor order:
 * executor, registry, store, recorder, writer.
 */
package app.transport.events;

import backend.BackendRegistry;
import factory.ValueFactory;
import provider.ValueProvider;
import recorder.EventRecorder;
import task.EventStore;
import writer.EventWriter;

import java.util.concurrent.Executor;

public final class EventSenderFactory
  implements ValueFactory
{
  private final ValueProvider executorProvider;
  private final ValueProvider registryProvider;
  private final ValueProvider storeProvider;
  private final ValueProvider recorderProvider;
  private final ValueProvider writerProvider;

  public EventSenderFactory(ValueProvider executorProvider, ValueProvider registryProvider, ValueProvider storeProvider, ValueProvider recorderProvider, ValueProvider writerProvider)
  {
    this.executorProvider = executorProvider;
    this.registryProvider = registryProvider;
    this.storeProvider = storeProvider;
    this.recorderProvider = recorderProvider;
    this.writerProvider = writerProvider;
  }

  /**
   * Static equivalent of the constructor.
   */
  public static EventSenderFactory create(ValueProvider executorProvider, ValueProvider registryProvider, ValueProvider storeProvider, ValueProvider recorderProvider, ValueProvider writerProvider) {
    return new EventSenderFactory(executorProvider, registryProvider, storeProvider, recorderProvider, writerProvider);
  }

  /**
   * Builds a sender directly from resolved values, without providers.
   */
  public static BackgroundEventSender createSender(Executor executor, BackendRegistry registry, EventStore store, EventRecorder recorder, EventWriter writer) {
    return new BackgroundEventSender(executor, registry, store, recorder, writer);
  }

  @Override
  public BackgroundEventSender get()
  {
    // Each provider value is cast to the type that the sender's constructor expects.
    return createSender((Executor)this.executorProvider.get(), (BackendRegistry)this.registryProvider.get(), (EventStore)this.storeProvider.get(), (EventRecorder)this.recorderProvider.get(), (EventWriter)this.writerProvider.get());
  }
}
