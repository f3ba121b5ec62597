/*
 * Sends form-encoded POST requests to the integration base URL read from AuthManager's config and
 * maps each JSON reply onto a result enum. Login replies go through resolveLogin, which checks
 * account status, ban and master status before choosing a platform token. The other requests map
 * the reply's result_code string onto enum constants. A null reply from HttpUtil.httpPost becomes
 * a network error in every method except checkIntegrationAuth, which returns false. Methods that
 * declare JSONException pass missing or mistyped reply fields on to the caller.
 */
package app.auth;

import app.account.HttpUtil;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthClient {
   /**
    * Path appended to the integration base URL for mail login.
    */
   private String integrationAuthPath = "/getIntegrationAuth";

   /**
    * The checks run in order: null reply, top-level status false, ban true, master status false,
    * and each returns an error before any platform is chosen. Android wins when both platforms are
    * enabled. iOS is tried only when allowIos is set, and the master token alone is accepted only
    * when allowMaster is set.
    */
   private AuthResponse resolveLogin(String url, String params, boolean allowIos, boolean allowMaster) throws JSONException {
      JSONObject response = HttpUtil.httpPost(url, params);
      if (response == null) {
         return new AuthResponse(LoginResult.ERROR_NETWORK);
      } else if (!response.getBoolean("status")) {
         return new AuthResponse(LoginResult.ERROR_NOACCOUNT);
      } else if (response.getBoolean("ban")) {
         return new AuthResponse(LoginResult.ERROR_BAN);
      } else {
         // getJSONObject throws JSONException when master is absent, and the exception reaches the
         // caller.
         JSONObject master = response.getJSONObject("master");
         if (!master.getBoolean("status")) {
            return new AuthResponse(LoginResult.ERROR_NOACCOUNT);
         } else {
            String masterToken = master.getString("token");
            HttpUtil.logDebug("loginAccount masterTime = " + master.getInt("remaining_time"));
            String platform;
            if (this.isPlatformEnabled(response, "android")) {
               platform = "android";
            } else if (allowIos && this.isPlatformEnabled(response, "ios")) {
               platform = "ios";
            } else {
               if (!allowMaster) {
                  return new AuthResponse(LoginResult.ERROR_CANNOT_OTHERLOGIN);
               }

               platform = "master";
            }

            // The master platform has no platform token of its own, so null is passed in its
            // place.
            if (!platform.equals("android") && !platform.equals("ios")) {
               return new AuthResponse(LoginResult.SUCCESS, masterToken, platform, (String)null);
            } else {
               JSONObject platformInfo = response.getJSONObject(platform);
               String platformToken = platformInfo.getString("token");
               // Both tokens are returned either way; remaining_time 0 gives ERROR_NOTOKEN_TIME
               // while 1 gives SUCCESS.
               return platformInfo.getInt("remaining_time") <= 0 ? new AuthResponse(LoginResult.ERROR_NOTOKEN_TIME, masterToken, platform, platformToken) : new AuthResponse(LoginResult.SUCCESS, masterToken, platform, platformToken);
            }
         }
      }
   }

   /**
    * A missing key, a status of false, or a value that has no boolean status all give false; the
    * JSON exception is logged, not thrown.
    */
   private boolean isPlatformEnabled(JSONObject response, String platform) {
      if (response.has(platform)) {
         try {
            if (response.getJSONObject(platform).getBoolean("status")) {
               return true;
            }
         } catch (JSONException e) {
            HttpUtil.logDebug("checkJSONStatus exception");
         }
      }

      return false;
   }

   /**
    * String.valueOf turns null into the text "null" before encoding. UTF-8 support is guaranteed
    * by Java, so the catch only rethrows as an unchecked exception.
    */
   private static String encodeParam(String value) {
      try {
         return URLEncoder.encode(String.valueOf(value), "UTF-8");
      } catch (UnsupportedEncodingException e) {
         throw new IllegalStateException(e);
      }
   }

   /**
    * Posts the token with fixed facebook and android codes; a null reply or a missing or
    * non-boolean status gives false.
    */
   public boolean checkIntegrationAuth(String token) {
      JSONObject response = HttpUtil.httpPost(AuthManager.getInstance().config.selectedIntegrationUrl + "/checkIntegrationAuth", "token=" + token + "&auth_type_code=facebook&platform_code=android");
      if (response == null) {
         return false;
      }

      boolean status;
      try {
         status = response.getBoolean("status");
      } catch (JSONException e) {
         status = false;
      }

      return status;
   }

   public AuthResponse loginByMail(String account, String password, boolean allowIos) throws JSONException {
      // Account and password are URL-encoded so characters like & or = stay inside their form
      // fields.
      String params = "account=" + encodeParam(account) + "&password=" + encodeParam(password) + "&auth_type_code=mail&version=1.0.0&platform_code=android";
      // Because allowMaster is false, a reply with neither platform enabled yields
      // ERROR_CANNOT_OTHERLOGIN instead of a master-only success.
      return this.resolveLogin(AuthManager.getInstance().config.selectedIntegrationUrl + this.integrationAuthPath, params, allowIos, false);
   }

   public LegacyAuthResult checkLegacyAuth(String token, String platformCode) throws JSONException {
      String params = "token=" + token + "&platform_code=" + platformCode;
      JSONObject response = HttpUtil.httpPost(AuthManager.getInstance().config.selectedIntegrationUrl + "/getLegacyAuth", params);
      if (response == null) {
         return LegacyAuthResult.ERROR_NETWORK;
      } else {
         // getString throws JSONException when result_code is missing. Any unlisted code falls
         // back to ERROR_DEFAULT_10001, the same result that 10001 itself gets.
         String resultCode = response.getString("result_code");
         if (resultCode.equals("00000")) {
            return LegacyAuthResult.SUCCESS;
         } else if (resultCode.equals("10001")) {
            return LegacyAuthResult.ERROR_DEFAULT_10001;
         } else if (resultCode.equals("10002")) {
            return LegacyAuthResult.ERROR_NOPARAM_10002;
         } else if (resultCode.equals("10003")) {
            return LegacyAuthResult.ERROR_MASTERTOKEN_EXPIRATION_10003;
         } else if (resultCode.equals("20001")) {
            return LegacyAuthResult.ERROR_NOUSER_20001;
         } else if (resultCode.equals("20002")) {
            return LegacyAuthResult.ERROR_UPDATE_MISS_20002;
         } else {
            return resultCode.equals("20003") ? LegacyAuthResult.ERROR_UNNECESSARY_20003 : LegacyAuthResult.ERROR_DEFAULT_10001;
         }
      }
   }

   public RegistrationResult registerAccount(String mailAddress, String password, String accountId, String accountToken, String langCode) throws JSONException {
      String params = "mail_address=" + encodeParam(mailAddress) + "&password=" + encodeParam(password) + "&galnenia_id=" + accountId + "&galnenia_token=" + accountToken + "&platform_code=android" + "&lang_code=" + langCode;
      JSONObject response = HttpUtil.httpPost(AuthManager.getInstance().config.selectedIntegrationUrl + "/registrationPrepareMail", params);
      // Stays NETWORK_ERROR both for a null reply and for any result_code not listed below; for
      // example, 20001 returns NETWORK_ERROR.
      RegistrationResult result = RegistrationResult.NETWORK_ERROR;
      if (response != null) {
         // result is read only for this log line, yet it still throws JSONException if it is
         // missing or not boolean, and it does so before result_code is checked.
         HttpUtil.logDebug("registerAccount　result:" + response.getBoolean("result"));
         String resultCode = response.getString("result_code");
         if (resultCode.equals("00000")) {
            return RegistrationResult.SUCCESS;
         }

         if (resultCode.equals("10001")) {
            return RegistrationResult.ERROR_PARAM_10001;
         }

         if (resultCode.equals("40001")) {
            return RegistrationResult.ERROR_REGISTERED_40001;
         }

         if (resultCode.equals("40002")) {
            return RegistrationResult.ERROR_SAME_ID_40002;
         }

         if (resultCode.equals("40003")) {
            return RegistrationResult.ERROR_MAIL_40003;
         }
      }

      return result;
   }

   public MailRevisionResult reviseMailAccount(String accountId, String langCode, String newMailAddress, String mailAddress, String password, String newPassword, String platformCode) throws JSONException {
      // ERROR_MAIL is the fallback for any unlisted result_code, while a null reply returns
      // NETWORK_ERROR.
      MailRevisionResult result = MailRevisionResult.ERROR_MAIL;
      String params = "after_mail_address=" + encodeParam(newMailAddress) + "&after_password=" + encodeParam(newPassword) + "&mail_address=" + encodeParam(mailAddress) + "&password=" + encodeParam(password) + "&galnenia_id=" + accountId + "&platform_code=" + platformCode + "&lang_code=" + langCode;
      JSONObject response = HttpUtil.httpPost(AuthManager.getInstance().config.selectedIntegrationUrl + "/requestMailAccountRevise", params);
      if (response == null) {
         return MailRevisionResult.NETWORK_ERROR;
      }

      String resultCode = response.getString("result_code");
      if (resultCode.equals("00000")) {
         result = MailRevisionResult.SUCCESS;
      } else if (resultCode.equals("10001")) {
         result = MailRevisionResult.ERROR_NOPARAM_10001;
      } else if (resultCode.equals("20001")) {
         result = MailRevisionResult.ERROR_NOACCOUNT_20001;
      } else if (resultCode.equals("20002")) {
         result = MailRevisionResult.ERROR_SENDMAIL_20002;
      } else if (resultCode.equals("40001")) {
         result = MailRevisionResult.ERROR_REGISTERED_40001;
      } else if (resultCode.equals("40002")) {
         result = MailRevisionResult.ERROR_SAME_ID_40002;
      } else if (resultCode.equals("40003")) {
         result = MailRevisionResult.ERROR_SENDMAIL4_40003;
      } else if (resultCode.equals("40004")) {
         result = MailRevisionResult.ERROR_NOASSOBIMOID_40004;
      } else if (resultCode.equals("40005")) {
         result = MailRevisionResult.ERROR_PASSWORD_40005;
      }

      // The raw code is logged for every non-null reply, including codes that have no mapping.
      StringBuilder message = new StringBuilder();
      message.append("updateMailaddress resultCode=");
      message.append(resultCode);
      HttpUtil.logDebug(message.toString());
      return result;
   }

   public PasswordResetResult resetPassword(String account, String langCode, String accountId) throws JSONException {
      // NETWORK_ERROR is both the null-reply result and the fallback for unknown codes; for
      // example, 40001 returns NETWORK_ERROR here.
      PasswordResetResult result = PasswordResetResult.NETWORK_ERROR;
      String params = "account=" + encodeParam(account) + "&lang_code=" + langCode + "&galnenia_id=" + accountId;
      JSONObject response = HttpUtil.httpPost(AuthManager.getInstance().config.selectedIntegrationUrl + "/requestPasswordReset", params);
      if (response == null) {
         return result;
      }

      String resultCode = response.getString("result_code");
      if (resultCode.equals("00000")) {
         result = PasswordResetResult.SUCCESS;
      } else if (resultCode.equals("20001")) {
         result = PasswordResetResult.ERROR_MAILSERVERTIMEOUT_20001;
      } else if (resultCode.equals("20002")) {
         result = PasswordResetResult.ERROR_NOACCOUNT_20002;
      } else if (resultCode.equals("40003")) {
         result = PasswordResetResult.ERROR_MAIL_COUNT_40003;
      }

      // Logs the mapped enum name, not the raw result code.
      StringBuilder message = new StringBuilder();
      message.append("requestPasswordReset ret = ");
      message.append(result.toString());
      HttpUtil.logDebug(message.toString());
      return result;
   }
}
