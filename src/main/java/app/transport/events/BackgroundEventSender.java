/*
 * Sends an event on a background executor. send only schedules the work and returns. The task
 * looks up the backend named by the request and prepares the payload with it. Inside a single
 * EventWriter run, it then records the request with the prepared payload and enqueues the request
 * in the EventStore with the value 1. After that it reports success to the callback with null. An
 * unregistered backend or any exception is reported to the callback instead of being thrown.
 */
package app.transport.events;

import app.event.CompletionCallback;
import backend.BackendRegistry;
import backend.TransportBackend;
import recorder.EventRecorder;
import task.EventStore;
import transport.EventPayload;
import transport.EventRequest;
import transport.EventTransport;
import writer.EventWriter;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

public class BackgroundEventSender
  implements EventSender
{
  /**
   * The logger is named after EventTransport, so warnings appear under that name rather than under
   * this class.
   */
  private static final Logger logger = Logger.getLogger(EventTransport.class.getName());
  private final BackendRegistry backendRegistry;
  private final Executor executor;
  private final EventStore eventStore;
  private final EventRecorder eventRecorder;
  private final EventWriter eventWriter;

  public BackgroundEventSender(Executor executor, BackendRegistry backendRegistry, EventStore eventStore, EventRecorder eventRecorder, EventWriter eventWriter)
  {
    this.executor = executor;
    this.backendRegistry = backendRegistry;
    this.eventStore = eventStore;
    this.eventRecorder = eventRecorder;
    this.eventWriter = eventWriter;
  }

  @Override
  public void send(final EventRequest eventRequest, final EventPayload eventPayload, final CompletionCallback completionCallback) {
    this.executor.execute(new Runnable()
    {
      public void run()
      {
        try {
          TransportBackend backend = BackgroundEventSender.this.backendRegistry.get(eventRequest.getBackendName());

          if (backend != null) {
            final EventPayload sentEventPayload = backend.prepare(eventPayload);

            // Recording and enqueueing are handed to the writer as one unit. The recorder gets the
            // prepared payload, not the caller's payload. The callback runs only after writer.run
            // returns.
            BackgroundEventSender.this.eventWriter.run(() -> {
              BackgroundEventSender.this.eventRecorder.record(eventRequest, sentEventPayload);
              BackgroundEventSender.this.eventStore.enqueue(eventRequest, 1);
              return null;
            });
            completionCallback.onComplete(null);
          } else {
            String description = String.format("Transport backend '%s' is not registered", new Object[] { eventRequest.getBackendName() });
            BackgroundEventSender.logger.warning(description);
            completionCallback.onComplete(new IllegalArgumentException(description));
          }
        } catch (Exception e) {
          BackgroundEventSender.logger.warning("Error scheduling event " + e.getMessage());
          completionCallback.onComplete(e);
        }
      }
    });
  }
}
