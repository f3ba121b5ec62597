/*
 * Result codes for an account operation: success or one of several failure kinds.
 */
package app.auth;

public enum AccountResult {
   SUCCESS,
   ERROR_NETWORK,
   ERROR_NOACCOUNT,
   ERROR_BAN,
   ERROR_CANNOT_OTHERLOGIN,
   ERROR_MAILADRESS,
   ERROR_OTHER;
}
