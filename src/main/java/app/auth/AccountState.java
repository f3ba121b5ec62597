/*
 * Holds the credentials of one login and decides which token and account to report from the
 * platform field. loginAccount and loginMobile fill the fields, and clear puts every field back to
 * its initial default.
 */
package app.auth;

public class AccountState {
   public String platformToken = "";
   public String platformAccount = "";
   public String token = "";
   public String account = "";
   public String sessionKey = null;
   public String sessionSecret = null;
   public String accountType = "None";
   public String platform = "none";

   public String getToken() {
      // For platform "android" or "ios" the platform pair is used; any other value, including the
      // default "none", falls back to token/account.
      return !this.platform.equals("android") && !this.platform.equals("ios") ? this.token : this.platformToken;
   }

   public String getAccount() {
      return !this.platform.equals("android") && !this.platform.equals("ios") ? this.account : this.platformAccount;
   }

   public boolean isTokenShort() {
      // A null token or one of nine characters or fewer counts as short, so the empty default is
      // short.
      return this.platformToken == null || this.platformToken.length() <= 9;
   }

   public boolean isAppLogin() {
      // A Mobile login sets platform to android, yet this still returns false for it.
      return !this.accountType.equals("Mobile") ? this.platform.equals("android") || this.platform.equals("ios") : false;
   }

   public void loginAccount(String platformAccount, String platformToken, String account, String platform) {
      this.accountType = "GalneniaAccount";
      this.platformAccount = platformAccount;
      this.platformToken = platformToken;
      this.account = account;
      this.platform = platform;
   }

   public void loginMobile(String platformAccount, String platformToken) {
      this.accountType = "Mobile";
      this.platformAccount = platformAccount;
      this.platformToken = platformToken;
      // Fixing the platform to android makes getToken and getAccount return the platform pair.
      this.platform = "android";
   }

   public void clear() {
      this.platformToken = "";
      this.platformAccount = "";
      this.token = "";
      this.account = "";
      this.accountType = "None";
      this.platform = "none";
      this.sessionKey = null;
      this.sessionSecret = null;
   }
}
