/*
 * Carries one TelemetryData to the remote service: accept() casts the client and task source,
 * passes the data to logTelemetry on the service, then sets a null result to complete the task.
 */
package app.telemetry;

import com.google.android.gms.common.internal.TelemetryData;

import app.calls.RemoteCall;
import app.tasks.TaskSource;

public final class TelemetryRemoteCall implements RemoteCall {
    public final TelemetryData data;

    public TelemetryRemoteCall(TelemetryData data) {
        this.data = data;
    }

    @Override
    public final void accept(Object client, Object source) {
        TelemetryServiceClient serviceClient = (TelemetryServiceClient) client;
        TaskSource taskSource = (TaskSource) source;
        int version = TelemetryClient.VERSION;
        ((TelemetryService) serviceClient.C()).logTelemetry(data);
        taskSource.setResult(null);
    }
}
