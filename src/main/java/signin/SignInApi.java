/*
 * Defines the public and internal sign-in Api descriptors, each pairing a name with a client
 * builder and a key. It also defines the profile and email scopes callers may request. The
 * internal descriptor uses UnsupportedClientBuilder, so building a client from it always throws.
 */
package signin;

import com.google.android.gms.common.api.Scope;

import api.Api;

/**
 * The keys and builders are declared above api and internalApi because static fields initialise in
 * order; moving them below would pass nulls to the Api constructors.
 */
public abstract class SignInApi {
    /** A key for an API client. */
    public static final Api.ClientKey clientKey =
            new Api.ClientKey();

    /** A key for an internal API client. */
    public static final Api.ClientKey internalClientKey =
            new Api.ClientKey();

    /** A builder for an API client. */
    public static final Api.ClientBuilder clientBuilder =
            new SignInClientBuilder();

    /** A builder for an internal API client. */
    static final Api.ClientBuilder internalClientBuilder =
            new UnsupportedClientBuilder();

    /** A scope for accessing a users basic profile information. */
    public static final Scope profileScope = new Scope("profile");

    /** A scope for accessing a users email address. */
    public static final Scope emailScope = new Scope("email");


    /**
     * The sign-in API.
     */
    public static final Api api = new Api("SignIn.API", clientBuilder, clientKey);

    /**
     * The internal sign-in API.
     */
    public static final Api internalApi = new Api("SignIn.INTERNAL_API", internalClientBuilder, internalClientKey);
}
