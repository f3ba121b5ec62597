/*
 * Client builder for the internal sign-in API that never returns a client.
 */
package signin;

import android.content.Context;
import android.os.Looper;

import api.Api;
import api.ApiClient;
import common.ClientSettings;

final class UnsupportedClientBuilder extends Api.ClientBuilder {

    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object apiOptions,
                                                    ApiClient.Callbacks connectedCallbacks,
                                                    ApiClient.FailureListener connectionFailedListener) {
        android.support.v4.media.a_2.a(apiOptions);
        int i = com.google.android.gms.signin.internal.a_2.M;
        // throw null raises a NullPointerException, so every call ends in an exception after the
        // two calls above.
        throw null;
    }

}
