/*
 * Builds the sign-in client for SignInApi.api from the given context, looper, settings and
 * callbacks.
 */
package signin;

import android.content.Context;
import android.os.Looper;

import api.Api;
import api.ApiClient;
import common.ClientSettings;

final class SignInClientBuilder extends Api.ClientBuilder {

    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object apiOptions,
                                                           ApiClient.Callbacks connectedCallbacks, ApiClient.FailureListener connectionFailedListener) {

        // apiOptions must be a SignInOptions or null, or the cast throws ClassCastException. The
        // client is then created as a_2 with true and the result of a_2.j0(clientSettings).
        SignInOptions signInOptions = (SignInOptions) apiOptions;
        return new com.google.android.gms.signin.internal.a_2(context, looper, true, clientSettings, com.google.android.gms.signin.internal.a_2.j0(clientSettings), connectedCallbacks, connectionFailedListener);
    }
}
