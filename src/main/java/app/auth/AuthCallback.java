/*
 * Callbacks for an authentication flow: start, progress, result, failure, completion and
 * cancellation.
 */
package app.auth;

public interface AuthCallback {
   void onStart();

   void onFailure(String message);

   void onComplete(boolean success);

   void onCancel();

   void onResult(SocialLoginResult result);

   void onProgress(boolean active);
}
