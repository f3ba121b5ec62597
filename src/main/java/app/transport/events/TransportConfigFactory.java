/*
 * Supplies a TransportConfig from TransportConfigModule.config, using the time source from its
 * single provider on each get call. A null result from the module is rejected by
 * Checks.checkNotNull.
 */
package app.transport.events;

import clock.TimeSource;
import factory.Checks;
import factory.ValueFactory;
import provider.ValueProvider;
import task.TransportConfig;

public final class TransportConfigFactory
  implements ValueFactory
{
  private final ValueProvider clockProvider;

  public TransportConfigFactory(ValueProvider clockProvider)
  {
    this.clockProvider = clockProvider;
  }

  /**
   * Wraps the module call so that a null config is rejected.
   */
  public static TransportConfig provideConfig(TimeSource clock) {
    return (TransportConfig)Checks.checkNotNull(TransportConfigModule.config(clock), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static TransportConfigFactory create(ValueProvider clockProvider) {
    return new TransportConfigFactory(clockProvider);
  }

  @Override
  public TransportConfig get()
  {
    return provideConfig((TimeSource)this.clockProvider.get());
  }
}
