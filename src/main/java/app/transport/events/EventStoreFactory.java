/*
 * Supplies an EventStore built by EventStoreModule.eventStore from a context, a recorder, a
 * transport config and a time source, each taken from its provider. Each get resolves all four
 * providers again and calls the module. A null result from the module is rejected by
 * Checks.checkNotNull with a fixed message.
 */
package app.transport.events;

import android.content.Context;

import clock.TimeSource;
import factory.Checks;
import factory.ValueFactory;
import provider.ValueProvider;
import recorder.EventRecorder;
import task.EventStore;
import task.TransportConfig;

public final class EventStoreFactory
  implements ValueFactory
{
  private final ValueProvider contextProvider;
  private final ValueProvider recorderProvider;
  private final ValueProvider configProvider;
  private final ValueProvider clockProvider;

  public EventStoreFactory(ValueProvider contextProvider, ValueProvider recorderProvider, ValueProvider configProvider, ValueProvider clockProvider)
  {
    this.contextProvider = contextProvider;
    this.recorderProvider = recorderProvider;
    this.configProvider = configProvider;
    this.clockProvider = clockProvider;
  }

  public static EventStoreFactory create(ValueProvider contextProvider, ValueProvider recorderProvider, ValueProvider configProvider, ValueProvider clockProvider) {
    return new EventStoreFactory(contextProvider, recorderProvider, configProvider, clockProvider);
  }

  public static EventStore provideEventStore(Context context, EventRecorder recorder, TransportConfig config, TimeSource clock) {
    // A null store from the module is rejected here, so callers never receive null.
    return (EventStore)Checks.checkNotNull(EventStoreModule.eventStore(context, recorder, config, clock), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public EventStore get()
  {
    return provideEventStore((Context)this.contextProvider.get(), (EventRecorder)this.recorderProvider.get(), (TransportConfig)this.configProvider.get(), (TimeSource)this.clockProvider.get());
  }
}
