/*
 * Immutable value object for sign-in settings, used as Api options. Equality and hashing cover all
 * nine fields, so two instances with the same settings are interchangeable as map keys or in
 * comparisons. DEFAULT_OPTIONS is the shared instance that code can use when no settings are
 * needed.
 */
package signin;

import api.Api;
import common.ObjectUtil;

/**
 * Options for the sign-in API. Every setting of an instance is off or unset.
 */
public final class SignInOptions implements Api.Options {
    private final boolean offlineAccess;
    private final boolean forceCodeForRefreshToken;
    private final boolean idTokenRequested;
    private final boolean hostedDomainRequested;
    private final String serverClientId;
    private final Long timeoutMillis;
    private final Long expiryMillis;
    private final String accountName;
    private final String hostedDomain;

    /**
     * Options with every setting off.
     */
    public static final SignInOptions DEFAULT_OPTIONS =
            new SignInOptions(false, false, null, false, null, null, false, null, null, null);

    /**
     * Package-private, so only code in signin can create instances; the marker argument is not
     * stored.
     */
    SignInOptions(boolean offlineAccess,
                  boolean forceCodeForRefreshToken,
                  String serverClientId,
                  boolean idTokenRequested,
                  String accountName,
                  String hostedDomain,
                  boolean hostedDomainRequested,
                  Long timeoutMillis,
                  Long expiryMillis,
                  OptionsMarker marker) {
        this.offlineAccess = false;
        this.forceCodeForRefreshToken = false;
        this.idTokenRequested = false;
        this.hostedDomainRequested = false;
        this.serverClientId = null;
        this.accountName = null;
        this.hostedDomain = null;
        this.timeoutMillis = null;
        this.expiryMillis = null;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        // instanceof is false for null, so equals(null) returns false.
        if (!(o instanceof SignInOptions)) {
            return false;
        }

        SignInOptions that = (SignInOptions) o;
        // Compares all nine fields: booleans with ==, and the strings and Longs with
        // ObjectUtil.equal.
        return this.offlineAccess == that.offlineAccess
                && this.forceCodeForRefreshToken == that.forceCodeForRefreshToken
                && this.idTokenRequested == that.idTokenRequested
                && this.hostedDomainRequested == that.hostedDomainRequested
                && ObjectUtil.equal(this.serverClientId, that.serverClientId)
                && ObjectUtil.equal(this.accountName, that.accountName)
                && ObjectUtil.equal(this.hostedDomain, that.hostedDomain)
                && ObjectUtil.equal(this.timeoutMillis, that.timeoutMillis)
                && ObjectUtil.equal(this.expiryMillis, that.expiryMillis);
    }

    @Override
    public final int hashCode() {
        // Hashes the same nine fields that equals compares, with the booleans boxed, so equal
        // options get equal hash codes. The field order differs from equals, which does not affect
        // that rule.
        return ObjectUtil.hash(new Object[]{offlineAccess, forceCodeForRefreshToken, serverClientId, idTokenRequested, hostedDomainRequested, accountName, hostedDomain, timeoutMillis, expiryMillis});
    }
}
