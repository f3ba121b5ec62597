/*
 * Outcomes of a password reset request; the suffixed constants mirror server result codes.
 */
package app.auth;

public enum PasswordResetResult {
   SUCCESS,
   NETWORK_ERROR,
   ERROR_MAILSERVERTIMEOUT_20001,
   ERROR_NOACCOUNT_20002,
   ERROR_MAIL_COUNT_40003,
   ERROR_MAIL;
}
