/*
 * Client for logging telemetry data through a remote service. The static block defines the API
 * from a fixed name, a TelemetryCallbacks builder and a new key, and the constructor binds that
 * API with default settings. log() wraps the data in a TelemetryRemoteCall, builds a call with
 * Features.TELEMETRY and the flag false, submits it, and returns the task that the remote call
 * later completes.
 */
package app.telemetry;

import android.content.Context;

import com.google.android.gms.common.internal.TelemetryData;

import app.api.Api;
import app.api.ApiClient;
import app.common.TelemetryLogger;
import app.common.TelemetryOptions;
import app.features.Features;
import app.tasks.Task;

public final class TelemetryClient extends ApiClient implements TelemetryLogger {
    private static final Api.ClientBuilder CLIENT_BUILDER;
    private static final Api.ClientKey CLIENT_KEY;
    private static final Api API;
    public static final int VERSION;

    static {
        VERSION = 0;
        CLIENT_KEY = new Api.ClientKey();
        CLIENT_BUILDER = new TelemetryCallbacks();
        API = new Api("ClientTelemetry.API", CLIENT_BUILDER, CLIENT_KEY);
    }

    public TelemetryClient(Context context, TelemetryOptions config) {
        super(context, API, config, ApiClient.Settings.DEFAULT);
    }

    @Override
    public final Task log(TelemetryData data) {
        com.google.android.gms.common.api.internal.c_2.a_2 builder = com.google.android.gms.common.api.internal.c_2.a();
        builder.d(Features.TELEMETRY);
        builder.c(false);
        builder.b(new TelemetryRemoteCall(data));
        return submit(builder.a());
    }
}
