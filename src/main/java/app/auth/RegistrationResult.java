/*
 * Outcomes of mail account registration; the suffixed constants correspond to result codes that
 * AuthClient maps.
 */
package app.auth;

public enum RegistrationResult {
   SUCCESS,
   ERROR_CHECKMAILERROR,
   ERROR_PASSWORD_CHARS,
   ERROR_PASSWORD_CHARCOUNT,
   NETWORK_ERROR,
   ERROR_PARAM_10001,
   ERROR_REGISTERED_40001,
   ERROR_SAME_ID_40002,
   ERROR_MAIL_40003,
   ERROR_PASSWORD_NOSAME;
}
