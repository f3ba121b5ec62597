/*
 * Service connection for the telemetry service, built from the given settings and listeners and
 * holding options that are passed on as a Bundle. r() turns the binder into a TelemetryService.
 * The string overrides return the interface descriptor and the start action.
 */
package app.telemetry;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.Feature;

import app.calls.ConnectionFailureListener;
import app.calls.ConnectionListener;
import app.common.ConnectionSettings;
import app.common.TelemetryOptions;
import app.features.Features;

public final class TelemetryServiceClient extends com.google.android.gms.common.internal.c_2 {
    private final TelemetryOptions options;

    public TelemetryServiceClient(Context context, Looper looper, ConnectionSettings settings, TelemetryOptions options, ConnectionListener connectionListener, ConnectionFailureListener failureListener) {
        super(context, looper, 270, settings, connectionListener, failureListener);
        this.options = options;
    }

    @Override
    protected final String D() {
        // Same descriptor that r() queries on the binder.
        return "com.google.android.gms.common.internal.service.IClientTelemetryService";
    }

    @Override
    protected final String E() {
        return "com.google.android.gms.common.telemetry.service.START";
    }

    @Override
    protected final boolean H() {
        return true;
    }

    @Override
    public final int p() {
        return 203400000;
    }

    /**
     * A null binder gives null. An in-process interface found under the descriptor is used as it
     * is; otherwise the binder is wrapped in a new TelemetryService.
     */
    @Override
    protected final IInterface r(IBinder binder) {
        if (binder == null) return null;

        IInterface iface = binder.queryLocalInterface("com.google.android.gms.common.internal.service.IClientTelemetryService");
        return (iface instanceof TelemetryService) ? (TelemetryService) iface : new TelemetryService(binder);
    }

    @Override
    public final Feature[] u() {
        return Features.ALL;
    }

    @Override
    protected final Bundle z() {
        // Converts the options given to the constructor into a Bundle each time it is called.
        return options.toBundle();
    }
}
