package app.auth;

/**
 * Outcomes of a social login, covering permission prompts, account errors and maintenance.
 */
public enum SocialLoginResult {
   SUCCESS,
   ERROR_CANT_FIND_GOOGLE_ACCOUNT,
   ERROR_NETWORK,
   ERROR_ACCOUNT_DELETED,
   ERROR_GALNENIA_ID,
   ERROR_GALNENIA_TOKEN,
   INTENT_ACCESS_PERMISSION,
   ERROR_PERMISSION_CANCELLED,
   ERROR_AUTH_UNKNOWN,
   MAINTENANCE;
}
