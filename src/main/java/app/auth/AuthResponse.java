/*
 * The result of one login call, fixed at construction: the one-argument constructor is for
 * failures and sets every token and the platform to null, so callers read the strings only after
 * checking result.
 */
package app.auth;

/**
 * Outcome of one integration login: the result and, when the server answered, the master token,
 * the platform it chose and that platform's token (null for a master login).
 */
class AuthResponse {
   final LoginResult result;
   final String masterToken;
   final String platform;
   final String platformToken;

   AuthResponse(LoginResult result) {
      this(result, null, null, null);
   }

   AuthResponse(LoginResult result, String masterToken, String platform, String platformToken) {
      this.result = result;
      this.masterToken = masterToken;
      this.platform = platform;
      this.platformToken = platformToken;
   }
}
