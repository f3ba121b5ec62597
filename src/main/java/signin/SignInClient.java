/*
 * Sign-in client contract: it receives a SignInResponse through handleResult and can be
 * disconnected.
 */
package signin;

import api.Api;
import response.SignInResponse;

/**
 * A client for interacting with the sign-in API.
 */
public interface SignInClient extends Api.Client {

    public void handleResult(SignInResponse response);
    void disconnect();
}
