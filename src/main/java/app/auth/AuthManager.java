/*
 * One shared instance holds the session, which initialize loads from private preferences and
 * saveSession writes back, plus the activity and callback that initialize stores; initialize must
 * run before any method that touches preferences, the flow or the callback. autoLogin,
 * verifyStoredToken and startTokenRefresh start a new thread for their network checks and return
 * to the UI thread through runOnUi before opening a dialog. The login, registration, mail and
 * reset methods make their AuthClient call on the caller's thread and map the outcome to a result
 * enum. Callback methods can be called from a worker thread.
 */
package app.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import app.account.AccountDialogs;
import app.account.HttpUtil;
import app.dialog.AuthFlow;
import app.dialog.StringResources;

import org.json.JSONException;

/**
 * Account sign-in: keeps the session, runs the integration requests of AuthClient off the UI
 * thread, opens the account dialogs of AuthFlow and reports each outcome to the AuthCallback given
 * to initialize.
 */
public class AuthManager {
   private static final String PREFS = "GalneniaAccount";
   private static final String SDK_VERSION = "3.6.0";
   private static AuthManager instance;

   public boolean debugMode = false;
   /**
    * autoLogin calls selectServer on it before every check; enableTestServer sets its testMode.
    */
   final ServerSelector config = new ServerSelector();
   public final AccountState session = new AccountState();

   private final AuthClient client = new AuthClient();
   private final AuthFlow flow = new AuthFlow();
   private Activity activity;
   private AuthCallback callback;
   private String language = "";
   private String officialSiteUrl;
   private int lolipopWorkaround = 0;

   private AuthManager() {
   }

   /**
    * Made on the first call; every later call returns the same object.
    */
   public static AuthManager getInstance() {
      if (instance == null) {
         instance = new AuthManager();
      }
      return instance;
   }

   public void enableDebug() {
      this.debugMode = true;
   }

   public boolean isDebugEnabled() {
      return this.debugMode;
   }

   public void enableTestServer() {
      this.config.testMode = true;
   }

   public void enableLolipopWorkaround(int value) {
      this.lolipopWorkaround = value;
   }

   public String getSdkVersion() {
      return SDK_VERSION;
   }

   public void logDebug(String message) {
      if (this.debugMode) {
         Log.d(PREFS, message);
      }
   }

   /**
    * assetDir holds the dialog images and the asoauth_string_&lt;lang&gt;.txt file; siteUrl is the
    * official site opened from the error dialogs, and the page the rules button shows.
    */
   public void initialize(Activity activity, AuthCallback callback, String lang, String siteUrl, String assetDir) {
      this.activity = activity;
      this.callback = callback;
      this.language = lang;
      this.officialSiteUrl = siteUrl;
      // The version stays 0 when the package lookup fails, and HttpUtil still gets the package
      // name.
      long version = 0;
      try {
         version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
      } catch (PackageManager.NameNotFoundException e) {
         logDebug("no package info");
      }
      HttpUtil.setAppInfo(activity.getPackageName(), version);
      // The flow gets its string resources for lang first, then the images from assetDir, then the
      // site URL.
      this.flow.init(activity, new StringResources(activity, assetDir, lang));
      this.flow.loadImages(assetDir);
      this.flow.setWebUrl(siteUrl);
      SharedPreferences prefs = prefs();
      // Missing keys give "None", "none" or "", so on a fresh install accountType is "None", which
      // autoLogin takes as no session.
      this.session.clear();
      this.session.accountType = prefs.getString("account_type", "None");
      this.session.platform = prefs.getString("platform", "none");
      this.session.platformAccount = prefs.getString("platform_account", "");
      this.session.platformToken = prefs.getString("platform_token", "");
      this.session.account = prefs.getString("account", "");
      this.session.token = prefs.getString("token", "");
   }

   private SharedPreferences prefs() {
      return this.activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
   }

   /**
    * Writes all six session fields under the keys that initialize reads; commit writes them before
    * it returns.
    */
   private void saveSession() {
      prefs().edit()
            .putString("account_type", this.session.accountType)
            .putString("platform", this.session.platform)
            .putString("platform_account", this.session.platformAccount)
            .putString("platform_token", this.session.platformToken)
            .putString("account", this.session.account)
            .putString("token", this.session.token)
            .commit();
   }

   /**
    * Each task gets a new plain thread, so two tasks have no set order between them.
    */
   private void runInBackground(Runnable task) {
      new Thread(task).start();
   }

   private void runOnUi(Runnable task) {
      this.activity.runOnUiThread(task);
   }

   /**
    * A stored session whose token the server still accepts signs in at once; otherwise the rules
    * (until agreed) or the start menu is shown, and a failed check shows the common error dialog.
    */
   public void autoLogin() {
      runInBackground(new Runnable() {
         public void run() {
            // Server selection comes before the token is read, so the check goes to the server
            // just chosen.
            config.selectServer();
            final String token = getAuthToken();
            // With no account type or an empty token, the UI thread shows dialog 13 while
            // agree_time is still 0, or dialog 1 through startAccountAuth once it is set.
            if (session.accountType.equals("None") || token == null || token.length() == 0) {
               runOnUi(new Runnable() {
                  public void run() {
                     if (prefs().getLong("agree_time", 0) == 0) {
                        flow.showDialog(13);
                     } else {
                        startAccountAuth();
                     }
                  }
               });
            } else if (client.checkIntegrationAuth(token)) {
               // Called on the worker thread, not the UI thread.
               callback.onResult(SocialLoginResult.SUCCESS);
            } else {
               runOnUi(new Runnable() {
                  public void run() {
                     AccountDialogs.createCommonErrorDialog(SocialLoginResult.ERROR_GALNENIA_TOKEN, flow, activity);
                  }
               });
            }
         }
      });
   }

   public void startAccountAuth() {
      this.flow.showDialog(1);
   }

   public void saveAgreeTime() {
      // Stores the current time in ms; any value other than 0 makes autoLogin skip dialog 13.
      prefs().edit().putLong("agree_time", System.currentTimeMillis()).commit();
   }

   /**
    * Reports to the callback, through onProgress, whether the server still accepts the token.
    */
   public void verifyStoredToken() {
      runInBackground(new Runnable() {
         public void run() {
            callback.onProgress(client.checkIntegrationAuth(getAuthToken()));
         }
      });
   }

   /**
    * Signs in again with the saved mail address and password; onComplete tells whether a new
    * token was had.
    */
   public void startTokenRefresh() {
      runInBackground(new Runnable() {
         public void run() {
            String mail = getSavedMailAddress();
            String password = getSavedPassword();
            // loginAccount runs only when both a saved mail and a saved password exist; it is
            // passed save false, so it never rewrites the stored password.
            boolean success = mail.length() > 0 && password.length() > 0
                  && loginAccount(mail, password, false) == AccountResult.SUCCESS;
            callback.onComplete(success);
         }
      });
   }

   /**
    * Runs on a worker thread (TryLoginTask). A saved password is replaced only when save is set
    * and saving is enabled.
    */
   public AccountResult loginAccount(String mail, String password, Boolean save) {
      // The only address check is a "@": "a@" passes, while "abc" returns ERROR_MAILADRESS without
      // a network call.
      if (mail == null || !mail.contains("@")) {
         return AccountResult.ERROR_MAILADRESS;
      }
      AuthResponse response;
      try {
         response = this.client.loginByMail(mail, password, false);
      } catch (JSONException e) {
         logDebug("loginAccount " + e);
         return AccountResult.ERROR_OTHER;
      }
      // Any LoginResult not listed here becomes ERROR_OTHER.
      switch (response.result) {
      case SUCCESS:
         break;
      case ERROR_NETWORK:
         return AccountResult.ERROR_NETWORK;
      case ERROR_NOACCOUNT:
         return AccountResult.ERROR_NOACCOUNT;
      case ERROR_BAN:
         return AccountResult.ERROR_BAN;
      case ERROR_CANNOT_OTHERLOGIN:
         return AccountResult.ERROR_CANNOT_OTHERLOGIN;
      default:
         return AccountResult.ERROR_OTHER;
      }
      // The master token is written to session.token after loginAccount, and the session is saved
      // before the mail is stored.
      this.session.loginAccount(mail, response.platformToken, mail, response.platform);
      this.session.token = response.masterToken;
      saveSession();
      // The mail is stored on every success; with saving off the password is removed, with saving
      // on and save set it is replaced, and otherwise it is left as it was.
      SharedPreferences.Editor editor = prefs().edit().putString("mail", mail);
      if (!isSaveEnabled()) {
         editor.remove("password");
      } else if (save) {
         editor.putString("password", password);
      }
      editor.commit();
      return AccountResult.SUCCESS;
   }

   public RegistrationResult registerAccount(String mail, String password, String repassword) {
      if (mail == null || !mail.contains("@")) {
         return RegistrationResult.ERROR_CHECKMAILERROR;
      }
      // The checks run in this order, and the first to fail is returned; an empty password passes
      // the character check, because the pattern allows zero characters, and "abc!" fails it.
      if (!password.equals(repassword)) {
         return RegistrationResult.ERROR_PASSWORD_NOSAME;
      }
      if (!password.matches("[0-9A-Za-z]*")) {
         return RegistrationResult.ERROR_PASSWORD_CHARS;
      }
      try {
         // The current account id and token go with the request; a JSONException is reported as
         // NETWORK_ERROR.
         return this.client.registerAccount(mail, password, getAccountId(), getAuthToken(), this.language);
      } catch (JSONException e) {
         logDebug("registerAccount " + e);
         return RegistrationResult.NETWORK_ERROR;
      }
   }

   /**
    * Moves the signed-in mail account to a new address; password is the new password.
    */
   public MailRevisionResult updateMailAddress(String mail, String password) {
      // Only a session whose accountType is "GalneniaAccount" may move its address.
      if (!this.session.accountType.equals("GalneniaAccount")) {
         return MailRevisionResult.ERROR_NOLOGIN;
      }
      try {
         // The saved mail and password go along as the current credentials, next to the new
         // address and password.
         return this.client.reviseMailAccount(getAccountId(), this.language, mail, getSavedMailAddress(), getSavedPassword(), password, "android");
      } catch (JSONException e) {
         logDebug("updateMailAddress " + e);
         return MailRevisionResult.NETWORK_ERROR;
      }
   }

   public PasswordResetResult resetPassword(String mail) {
      if (mail == null || !mail.contains("@")) {
         return PasswordResetResult.ERROR_MAIL;
      }
      try {
         return this.client.resetPassword(mail, this.language, getAccountId());
      } catch (JSONException e) {
         logDebug("resetPassword " + e);
         return PasswordResetResult.NETWORK_ERROR;
      }
   }

   public void logout() {
      // The cleared session is saved, so the next initialize starts signed out; the saved mail,
      // password and agree time stay.
      this.session.clear();
      saveSession();
      this.callback.onCancel();
   }

   public void clearSelectedPlatform() {
      // The change stays in memory until the next saveSession.
      this.session.platform = "none";
   }

   public String getAccountId() {
      return this.session.getAccount();
   }

   public String getUserId() {
      return getAccountId();
   }

   public String getAuthToken() {
      return this.session.getToken();
   }

   public boolean isSaveEnabled() {
      // Off until setSaveEnabled stores true.
      return prefs().getBoolean("save", false);
   }

   public void setSaveEnabled(boolean enabled) {
      prefs().edit().putBoolean("save", enabled).commit();
   }

   public String getSavedMailAddress() {
      return prefs().getString("mail", "");
   }

   public String getSavedPassword() {
      return prefs().getString("password", "");
   }

   public int getSavedPasswordNum() {
      // 0 when no password is saved.
      return getSavedPassword().length();
   }

   public void notifyLoginStart() {
      this.callback.onStart();
   }

   public void notifyAuthCompleted() {
      this.callback.onResult(SocialLoginResult.SUCCESS);
   }

   public void reportFailure(SocialLoginResult result) {
      this.callback.onResult(result);
   }

   public void openOfficialSite() {
      // The site opens through a VIEW intent, and the callback then gets onFailure with
      // "WebSiteOpened:official".
      this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(this.officialSiteUrl)));
      this.callback.onFailure("WebSiteOpened:official");
   }
}
