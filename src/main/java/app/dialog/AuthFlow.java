/*
 * Drives the account dialogs. It holds the activity, the shared bitmaps and one current screen
 * dialog, and switches screens by a numeric type in showDialog. Register, login, mail update and
 * password reset each start an AsyncTask: it shows a progress view, calls AuthManager in
 * doInBackground, and in onPostExecute either builds an AccountDialogs alert or opens the next
 * screen. One locked flag stops a second action, web page or screen change from starting while one
 * is running. Success paths clear the lock before calling showDialog, because showDialog returns
 * early while locked. init must run first, since density, the assets and the screen size all come
 * through the activity it stores.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.Toast;

import app.account.AccountDialogs;
import app.account.HttpUtil;
import app.account.ScreenUtils;
import app.auth.AccountResult;
import app.auth.AuthManager;
import app.auth.MailRevisionResult;
import app.auth.PasswordResetResult;
import app.auth.RegistrationResult;

import java.io.IOException;
import java.io.InputStream;

public class AuthFlow {

    private Activity activity;
    private float density;
    /**
     * Message source that dialogs read through getListener to get their text.
     */
    private StringResources stringResources;
    /**
     * Set by every action starter and checked by showDialog and the web dialogs; init resets it to
     * false.
     */
    private boolean locked;
    /**
     * Width factor from updateScale, multiplied with density in scale(int).
     */
    private float scale;
    /**
     * The one screen dialog open at a time; showDialog dismisses it before making the next, and
     * dismissDialog sets it back to null.
     */
    private BaseDialog currentDialog = null;
    /**
     * Kept apart from currentDialog, so a web page opens over the current screen; a non-null value
     * blocks opening a second one.
     */
    private WebDialog webViewDialog = null;
    /**
     * Last alert built from a task result or a no-login error.
     */
    private AlertDialog alertDialog = null;
    /**
     * Mail passed to register, kept so it can be read back through getMailAddress.
     */
    private String mailAddress = "";

    /**
     * All bitmaps stay null until loadImages runs, and an image whose asset fails to open stays
     * null.
     */
    private Bitmap containerImage = null;
    private Bitmap buttonAImage = null;
    private Bitmap buttonBImage = null;
    private Bitmap closeButtonImage = null;
    private Bitmap turnImage = null;
    private Bitmap checkboxOnImage = null;
    private Bitmap checkboxOffImage = null;
    /**
     * Default page for showQandA, replaceable through setQaUrl.
     */
    private String qaUrl = "http://support.example/";
    private String webUrl = null;
    private String contactUrl = null;
    /**
     * Remembers which login variant was shown last, 4 or 7, so showCurrentDialog and type 12 can
     * restore it; starts at 4.
     */
    private int dialogType = 4;
    /**
     * Divides and truncates toward zero, e.g. 1080 px at density 2.625 gives 411.4, returned as
     * 411 dp.
     */
    private int pxToDp(int px) {

        return ((int)(px/density));//実際のピクセル数/密度
    }
    private boolean isLocked(){
        return locked;
    }
    /**
     * Portrait screens scale to a 330 dp reference width. Landscape uses half the width and boosts
     * it by 1.5. A 360 dp portrait width gives 360 / 330 ≈ 1.09. A 780 dp landscape width gives
     * 780 / 2 / 330 × 1.5 ≈ 1.77.
     */
    private void updateScale(){
        Configuration configuration = activity.getResources().getConfiguration();

        int dpDisplayWidth = pxToDp(ScreenUtils.getScreenSize(activity).x);
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            scale = (float)dpDisplayWidth / 330;
        } else {
            scale = (float) dpDisplayWidth / 2 / 330 * 1.5f;

        }

    }
    /**
     * The lock set here is cleared in LogoutTask.onPostExecute.
     */
    void logout(){
        if(isLocked()) return;

        setLocked(true);

        LogoutTask logoutTask = new LogoutTask();
        logoutTask.execute();
    }
    //メールアドレス更新
    public class UpdateMailTask extends AsyncTask<Void, Void, MailRevisionResult>{
        private String mail;
        private String password;
        UpdateMailTask(String mail, String password) {
            this.mail =mail;
            this.password = password;
        }

        @Override
        protected MailRevisionResult doInBackground(Void... params) {
            AuthManager manager = AuthManager.getInstance();
            return manager.updateMailAddress(mail, password);
        }

        @Override
        protected void onPostExecute(MailRevisionResult result) {
            DialogViews.removeProgress(activity);
            // On success the lock is cleared first so showDialog(12) is not skipped; the login
            // screen then opens with the confirmation alert over it. On failure only the alert for
            // the result is built.
            if (result == MailRevisionResult.SUCCESS) {
                setLocked(false);
                showDialog(12);
                alertDialog = AccountDialogs.createUpdateMailDialog(AuthFlow.this, activity);
            }else{
                alertDialog = AccountDialogs.createReviseMailAccountDialog(result, AuthFlow.this, activity);
            }

        }

        @Override
        protected void onPreExecute() {
            DialogViews.showProgress(activity);
        }

    }

    /**
     * The logout call runs in onPreExecute on the UI thread; doInBackground does nothing, so the
     * task only orders progress, logout, unlock and, as the close button does, the login restart.
     */
    private class LogoutTask extends AsyncTask<Void, Void, Void>{

        @Override
        protected Void doInBackground(Void... params) {

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            DialogViews.removeProgress(activity);
            setLocked(false);
            dismissDialog();
            AuthManager.getInstance().notifyLoginStart();
        }

        @Override
        protected void onPreExecute() {
            DialogViews.showProgress(activity);
            AuthManager.getInstance().logout();
        }
    }

    private class ContactRequestTask extends AsyncTask<Void, Void, PasswordResetResult>{

        private String mail;
        ContactRequestTask(String mail){
            this.mail = mail;
        }
        @Override
        protected PasswordResetResult doInBackground(Void... params) {
            // Sends the password reset for the given mail; the result drives which alert follows.
            AuthManager manager = AuthManager.getInstance();
            return manager.resetPassword(mail);
        }

        @Override
        protected void onPostExecute(PasswordResetResult passwordResetResult) {
            DialogViews.removeProgress(activity);
            // Failure builds an alert from the result. Success unlocks, reopens the login screen,
            // then shows a confirmation that names the mail.
            if (passwordResetResult != PasswordResetResult.SUCCESS) {
                alertDialog = AccountDialogs.createResetPasswordDialog(passwordResetResult, AuthFlow.this, activity);
            }else{
                setLocked(false);
                showDialog(12);
                alertDialog = AccountDialogs.createResetConfirmDialog(mail, AuthFlow.this, activity);
            }
        }

        @Override
        protected void onPreExecute() {
            DialogViews.showProgress(activity);
        }
    }



    private class RegisterTask extends AsyncTask<Void, Void, RegistrationResult>{

        private String mail;
        private String password;
        private String repassword;

        RegisterTask(String mail, String password, String repassword) {
            this.mail = mail;
            this.password = password;
            this.repassword = repassword;
        }

        @Override
        protected RegistrationResult doInBackground(Void... params) {
            // Password and its repeat both go to AuthManager.
            return AuthManager.getInstance().registerAccount(mail, password, repassword);
        }

        @Override
        protected void onPostExecute(RegistrationResult registrationResult) {
            DialogViews.removeProgress(activity);
            // On success the lock is cleared so showDialog(3) can open the mail confirmation
            // screen; on failure only the result alert is built.
            if (registrationResult != RegistrationResult.SUCCESS) {
                alertDialog = AccountDialogs.createRegisterDialog(registrationResult, AuthFlow.this, activity);
            } else {
                setLocked(false);
                showDialog(3);
            }
        }

        @Override
        protected void onPreExecute() {

            DialogViews.showProgress(activity);

        }
    }

    private class TryLoginTask extends AsyncTask<Void, Void, AccountResult>{

        private String mail;
        private String password;
        private Boolean save;

        TryLoginTask(String mail, String password, Boolean save) {
            this.mail = mail;
            this.password = password;
            this.save = save;
        }

        @Override
        protected AccountResult doInBackground(Void... params) {
            return AuthManager.getInstance().loginAccount(mail, password, save);
        }

        @Override
        protected void onPostExecute(AccountResult accountResult) {
            HttpUtil.logDebug("login2 result=" + accountResult.toString() );
            DialogViews.removeProgress(activity);
            // Success and failure both go through createLoginDialog; this task does not call
            // setLocked itself.
            alertDialog = AccountDialogs.createLoginDialog(accountResult, AuthFlow.this, activity);

            // Debug builds also show the SDK version and account id in a long toast.
            if(AuthManager.getInstance().isDebugEnabled()){
                Toast.makeText(activity,
                        "debugauth:Account,version:" + AuthManager.getInstance().getSdkVersion() +
                                ",accountId:" + AuthManager.getInstance().getAccountId(),
                        Toast.LENGTH_LONG).show();
            }

        }

        @Override
        protected void onPreExecute() {
            DialogViews.showProgress(activity);
        }
    }


    void register(String mail, String password, String repassword){
        // The mail is stored before the task starts, so getMailAddress already returns it while
        // the request is running.
        HttpUtil.logDebug("Resister Mail=" + mail);
        if(isLocked()) return;

        setLocked(true);
        mailAddress = mail;
        RegisterTask task = new RegisterTask(mail, password, repassword);
        task.execute();
    }

    void tryLogin(String mail, String password, boolean save){
        HttpUtil.logDebug("TryLogin Mail=" + mail);
        if(isLocked()) return;
        setLocked(true);
        TryLoginTask task = new TryLoginTask(mail, password, save);
        task.execute();
    }

    public void updateMailAddress(String mail, String password){
        if(isLocked()) return;

        setLocked(true);
        UpdateMailTask task = new UpdateMailTask(mail, password);
        task.execute();
    }

    /**
     * Types 1 start menu, 2 register, 3 mail confirmation, 4/7/12 login, 6 reset mail, 9 update
     * options, 10 update mail, 13 rules. Several screens hide the close button so only their own
     * buttons move on.
     */
    public void showDialog(int type){
        if (isLocked()) {
            return;
        }
        // The previous screen is dismissed before a new one is made, so at most one screen stays
        // open.
        if (currentDialog != null) {
            currentDialog.dismiss();
        }
        // Recomputed on every show, so a change in orientation since the last dialog changes the
        // sizes of the next one.
        updateScale();
        switch(type) {
            case 1:
                currentDialog = new StartMenuDialog(activity, this, containerImage, buttonAImage, buttonBImage, closeButtonImage);
                break;
            case 2:
                currentDialog = new RegisterDialog(activity, this, containerImage, buttonAImage, buttonBImage, closeButtonImage);
                break;
            case 3:
                currentDialog = new ConfirmMailDialog(activity, this, containerImage, buttonAImage, buttonBImage, closeButtonImage);
                break;
            case 4:
                currentDialog = new LoginDialog(activity, this, containerImage, buttonAImage, buttonBImage, closeButtonImage, checkboxOnImage, checkboxOffImage);
                // Type 4 shows exactly one of logout or login, depending on whether the session's
                // accountType equals the given literal; that choice also feeds
                // UpdateOptionsDialog.setLoggedIn in type 9.
                dialogType = 4;
                ((LoginDialog) currentDialog).setShowLogout(AuthManager.getInstance().session.accountType.equals("GalneniaAccount"));
                ((LoginDialog) currentDialog).setShowLogin(!AuthManager.getInstance().session.accountType.equals("GalneniaAccount"));
                break;
            case 6:
                currentDialog = new ResetMailDialog(activity, this, containerImage, buttonAImage, buttonBImage, closeButtonImage);
                currentDialog.hideCloseButton();
                break;
            case 7:
                currentDialog = new LoginDialog(activity, this, containerImage, buttonAImage, buttonBImage, closeButtonImage, checkboxOnImage, checkboxOffImage);
                currentDialog.hideCloseButton();
                ((LoginDialog) currentDialog).setClearFields();
                ((LoginDialog) currentDialog).setShowLogout(true);
                ((LoginDialog) currentDialog).setShowLogin(true);
                // Type 7 shows both buttons with empty fields and no close button, and is
                // remembered so later type 12 screens also hide the close button.
                dialogType = 7;
                break;
            case 9:
                currentDialog = new UpdateOptionsDialog(activity, this, containerImage, buttonAImage, buttonBImage, closeButtonImage);
                ((UpdateOptionsDialog) currentDialog).setLoggedIn(AuthManager.getInstance().session.accountType.equals("GalneniaAccount"));
                currentDialog.hideCloseButton();
                break;
            case 10:
                currentDialog = new UpdateMailDialog(activity, this, containerImage, buttonAImage, buttonBImage, closeButtonImage);
                currentDialog.hideCloseButton();
                break;
            case 12:
                currentDialog = new LoginDialog(activity, this, containerImage, buttonAImage, buttonBImage, closeButtonImage, checkboxOnImage, checkboxOffImage);
                // Type 12 reopens login after a success and does not change dialogType; it hides
                // the close button only when the last login variant was 7.
                if (dialogType == 7) {
                    currentDialog.hideCloseButton();
                }
                ((LoginDialog) currentDialog).setClearFields();
                ((LoginDialog) currentDialog).setShowLogout(true);
                ((LoginDialog) currentDialog).setShowLogin(true);
                break;
            case 13:
                currentDialog = new RuleDialog(activity, this, containerImage, buttonAImage, buttonBImage, closeButtonImage);
                currentDialog.hideCloseButton();
                break;
        }
        // Back key and outside touches cannot close the dialog, so only its own buttons leave it.
        currentDialog.setCancelable(false);
        currentDialog.show();
    }

    public void dismissDialog(){
        if(currentDialog == null) return;
        currentDialog.dismiss();
        currentDialog = null;
    }


    /**
     * The density is read once here and used by pxToDp and scale.
     */
    public void init(Activity activity, StringResources listener) {
        this.activity = activity;
        this.stringResources = listener;
        this.density = this.activity.getResources().getDisplayMetrics().density;//密度取得
        locked = false;

    }

    /**
     * The lang prefix is joined to each asset name without a separator, e.g. "en/" gives
     * "en/asoauth_button_a.png". Each image has its own try, so one missing asset leaves only that
     * bitmap null. The outer catch takes IOExceptions thrown by close.
     */
    public void loadImages(String lang){

        // Updated first because the checkbox bitmaps below are resized with the current scale.
        updateScale();

        AssetManager am=activity.getAssets();
        InputStream in = null;
        try {
            try{
                in = am.open(lang + "asoauth_container.png");
                containerImage = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                e.printStackTrace();
            }finally {
                // If open throws, in is still null, or the previous stream, which is then closed
                // again.
                if (in != null) in.close();
            }
            try {
                in = am.open(lang + "asoauth_button_a.png");
                buttonAImage = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                e.printStackTrace();
            }finally {
                if (in != null) in.close();
            }
            try {
                in = am.open(lang + "asoauth_button_b.png");
                buttonBImage = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                e.printStackTrace();
            }finally {
                if (in != null) in.close();
            }
            try {
                in = am.open(lang + "asoauth_closebutton.png");
                closeButtonImage = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                e.printStackTrace();
            }finally {
                if (in != null) in.close();
            }
            try {
                in = am.open(lang + "asoauth_turn.png");
                turnImage = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                e.printStackTrace();
            }finally {
                if (in != null) in.close();
            }
            try {
                in = am.open(lang + "asoauth_checkbox_off.png");
                checkboxOffImage = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                e.printStackTrace();
            }finally {
                if (in != null) in.close();
            }
            // rescale
            if (checkboxOffImage != null) {
                // Checkboxes are made square at scale(40) pixels, e.g. 130 × 130 at density 3 and
                // scale 1.09.
                checkboxOffImage = Bitmap.createScaledBitmap(checkboxOffImage, scale(40), scale(40), true);
            }

            try {
                in = am.open(lang + "asoauth_checkbox.png");
                checkboxOnImage = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                e.printStackTrace();
            }finally {
                if (in != null) in.close();
            }
            // rescale
            if (checkboxOnImage != null) {
                checkboxOnImage = Bitmap.createScaledBitmap(checkboxOnImage, scale(40), scale(40), true);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }


    }


    /**
     * Converts a size in layout units to pixels through both density and width factor: 40 × 3 ×
     * 1.09 = 130.9, truncated to 130.
     */
    public int scale(int px){
        return (int)(px*density*scale);
    }
    
    /**
     * Releases the lock taken by showWebView, showContact or showQandA.
     */
    void dismissWebDialog(){
        if(webViewDialog == null) return;
        webViewDialog.dismiss();
        webViewDialog = null;

        setLocked(false);
    }
    public void requestContact(String mail){
        // The lock is released in ContactRequestTask.onPostExecute only on success.
        if(isLocked()) return;

        setLocked(true);
        ContactRequestTask task = new ContactRequestTask(mail);
        task.execute();
    }

    /**
     * Each web dialog opener needs no open web dialog and no lock; it then locks, so screens and
     * actions wait until dismissWebDialog.
     */
    void showWebView(){
        if(webViewDialog != null) return;
        if(isLocked()) return;

        setLocked(true);
        webViewDialog = new WebDialog(activity, this, containerImage, null, null,closeButtonImage,turnImage, webUrl);
        webViewDialog.show();

    }
    public void showContact() {
        HttpUtil.logDebug("createWebViewContact");
        if(webViewDialog != null) return;
        if(isLocked()) return;
        setLocked(true);
        webViewDialog = new WebDialog(activity, this, containerImage, null, null,closeButtonImage,turnImage, contactUrl);
        webViewDialog.show();

    }
    public void showQandA() {
        HttpUtil.logDebug("createWebViewQandA");
        if(webViewDialog != null) return;
        if(isLocked()) return;
        setLocked(true);
        webViewDialog = new WebDialog(activity, this, containerImage, null, null,closeButtonImage,turnImage, qaUrl);
        webViewDialog.show();
    }

    public void setQaUrl(String qaUrl) {
        this.qaUrl = qaUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    /**
     * Every lock change is logged through AuthManager.
     */
    public void setLocked(boolean locked) {
        AuthManager.getInstance().logDebug("setLock:" + locked);
        this.locked = locked;
    }

    public StringResources getListener() {
        return stringResources;
    }

    public String getMailAddress() {
        return mailAddress;
    }

    public boolean hasContactUrl() {
        return contactUrl != null;
    }

    public boolean hasWebUrl() {
        return webUrl != null;
    }

    /**
     * Reopens the last login variant, 4 or 7.
     */
    public void showCurrentDialog() {
        showDialog(dialogType);
    }

    /**
     * Shows the no-login alert through the same builder as mail update results.
     */
    public void showNoLoginError() {
        alertDialog = AccountDialogs.createReviseMailAccountDialog(MailRevisionResult.ERROR_NOLOGIN, this, activity);
    }
}
