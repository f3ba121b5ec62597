/*
 * Login screen built by AuthFlow.showDialog for types 4, 7 and 12. It holds mail and password
 * fields, a save-password checkbox, an account-update button, and bottom buttons for Q&A, logout
 * and login. AuthFlow sets showLogin, showLogout and clearFields right after construction, and
 * addButtons reads them when it builds the views. With saving enabled, the saved mail is filled in
 * and the password field shows placeholder characters. The login handler sends the saved password
 * unless the user has focused the password field.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;

import app.account.HttpUtil;
import app.auth.AuthManager;

public class LoginDialog extends BaseDialog {

    protected BitmapDrawable updateDrawable = null;
    protected BitmapDrawable secondaryDrawable = null;
    private AppCompatEditText mailField;
    private AppCompatEditText passwordField;
    private AppCompatCheckBox saveCheckbox;
    /**
     * View ids used as RelativeLayout anchors: the credentials table takes 1, the checkbox 2 and
     * the login button 3.
     */
    private final int mailFieldId = 1;
    private final int saveCheckboxId = 2;
    private final int loginButtonId = 3;
    private BitmapDrawable loginButtonDrawable;
    private BitmapDrawable logoutDrawable;
    /**
     * True once the password field holds user input rather than placeholders; decides which
     * password the login button sends.
     */
    private boolean passwordEdited = false;
    private boolean showLogout = false;
    private boolean showLogin = false;
    private boolean clearFields = false;


    LoginDialog(Context context, AuthFlow manager, Bitmap containerImage, Bitmap buttonAImage, Bitmap buttonBImage, Bitmap closeButtonImage,
                Bitmap checkboxOnImage, Bitmap checkboxOffImage) {
        super(context, manager, containerImage, buttonAImage, buttonBImage, closeButtonImage);

        // highlightDrawable comes from BaseDialog and serves the update and Q&A buttons; the
        // logout drawable uses the same image through its own drawable.
        highlightDrawable = new BitmapDrawable(context.getResources(), buttonAImage);
        logoutDrawable = new BitmapDrawable(context.getResources(), buttonAImage);
        loginButtonDrawable = new BitmapDrawable(context.getResources(), buttonBImage);

    }

    @Override
    protected void addButtons(RelativeLayout base) {
        boolean showSavedPassword = AuthManager.getInstance().isSaveEnabled();
        // Without saving there are no placeholders, so the typed field is always the source of the
        // password.
        if(!showSavedPassword) {
            passwordEdited = true;
        }

        mailField = new AppCompatEditText(getOwnerActivity());
        passwordField = new AppCompatEditText(getOwnerActivity());
        mailField.clearFocus();
        View credentials = DialogViews.createCredentialsTable(mailField, passwordField, controller, getOwnerActivity());
        // Focusing the field wipes the placeholders and marks it edited, so placeholder text is
        // never sent as a password.
        passwordField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    passwordEdited = true;
                    passwordField.setText("");
                }
            }
        });
        if(showSavedPassword) {
            String mail = AuthManager.getInstance().getSavedMailAddress();
            mailField.setText(mail);

            StringBuilder stringBuilder = new StringBuilder();
            // Only the saved length is shown, e.g. a saved length of 8 gives "xxxxxxxx".
            int pwLen = AuthManager.getInstance().getSavedPasswordNum();
            for(int i = 0; i < pwLen; i++ ) {
                stringBuilder.append("x");
            }
            passwordField.setText(stringBuilder.toString());
        }
        // Runs after the prefill, so cleared fields win over saved values.
        if (clearFields) {
            mailField.setText("");
            passwordField.setText("");
        }
        base.addView(credentials);
        credentials.setId(mailFieldId);
        credentials.setPadding(0,   controller.scale(10), 0, 0);

        Button rightColumnButton = DialogViews.createButton(MessageKey.MSG_UPDATE_ACCOUNT, highlightDrawable, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // account update options dialog
                controller.showDialog(9);
            }
        }, controller, getOwnerActivity());

        // Sits below the credentials, right-aligned with the login button. alignWithParent makes
        // RelativeLayout use the parent as anchor when no view has the login button's id, as when
        // showLogin is false.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(controller.scale(90), controller.scale(30));
        params.alignWithParent = true;
        params.addRule(RelativeLayout.BELOW, mailFieldId);
        params.addRule(RelativeLayout.ALIGN_RIGHT, loginButtonId);
        params.setMargins(0, controller.scale(2), 0, 0);

        base.addView(rightColumnButton, params);

        saveCheckbox = new AppCompatCheckBox(getOwnerActivity());
        saveCheckbox.setId(saveCheckboxId);
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params3.setMargins(0, controller.scale(5), 0, 0);
        params3.addRule(RelativeLayout.BELOW, mailFieldId);
        params3.addRule(RelativeLayout.ALIGN_LEFT, mailFieldId);

        // The checkbox starts in the same state as AuthManager's save setting.
        if (showSavedPassword) {
            saveCheckbox.setChecked(true);
        } else {
            saveCheckbox.setChecked(false);
        }

        base.addView(saveCheckbox, params3);

        TextView checkboxLabel = new TextView(getOwnerActivity());
        checkboxLabel.setText(controller.getListener().getMessage(MessageKey.MSG_SAVE_PASSWORD));
        checkboxLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,controller.scale(DialogSizes.buttonTextSize));
        checkboxLabel.setTextColor(0xfff0f0f0);

        RelativeLayout.LayoutParams checkboxLabelLayout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        checkboxLabelLayout.addRule(RelativeLayout.RIGHT_OF, saveCheckboxId);
        checkboxLabelLayout.addRule(RelativeLayout.ALIGN_BASELINE, saveCheckboxId);
        base.addView(checkboxLabel, checkboxLabelLayout);

        Button left = DialogViews.createButton(MessageKey.MSG_QA, highlightDrawable, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.showQandA();
            }
        }, controller, getOwnerActivity());
        DialogViews.addBottomLeftButton(base, left, controller);

        if(this.showLogout) {
            Button logoutButton = DialogViews.createButton(MessageKey.MSG_LOGOUT,
                    logoutDrawable, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            HttpUtil.logDebug("SubmitBottunClicked manager.tryLogout();");
                            controller.logout();
                        }

                    }, controller, getOwnerActivity());
            DialogViews.addBottomCenterButton(base, logoutButton, controller);
        }

        if(this.showLogin){
            Button loginButton = DialogViews.createButton(MessageKey.MSG_LOGIN,
                    loginButtonDrawable, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            HttpUtil.logDebug("SubmitBottunClicked manager.tryLogin");
                            // The checkbox state is stored before the password source is chosen.
                            AuthManager.getInstance().setSaveEnabled(saveCheckbox.isChecked());
                            String email = mailField.getText().toString();
                            AuthManager.getInstance().clearSelectedPlatform();
                            String password;
                            boolean save = false;
                            // Typed passwords are sent with save true; the saved password is sent
                            // with save false.
                            if (passwordEdited) {
                                password = passwordField.getText().toString();
                                save = true;
                            }else{
                                password = AuthManager.getInstance().getSavedPassword();
                            }

                            controller.tryLogin(email, password, save);
                        }

                    }, controller, getOwnerActivity());
            DialogViews.addBottomRightButton(base, loginButton, controller);
            // The id is set after adding the view; RelativeLayout resolves rules at layout time,
            // so the update button still finds its anchor.
            loginButton.setId(loginButtonId);
        }
    }

    public void setShowLogin(boolean login){
        this.showLogin = login;
    }

    public void setClearFields() {
        this.clearFields = true;
    }

    public void setShowLogout(boolean logout){
        this.showLogout = logout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

}
