/*
 * Outcomes of resolving a mail login, including an expired platform token time.
 */
package app.auth;

public enum LoginResult {
   SUCCESS,
   ERROR_NOACCOUNT,
   ERROR_BAN,
   ERROR_CANNOT_OTHERLOGIN,
   ERROR_NETWORK,
   ERROR_NOTOKEN_TIME,
   ERROR_OTHER;
}
