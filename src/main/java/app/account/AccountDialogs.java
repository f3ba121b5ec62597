/*
 * Turns the result codes of mail revision, password reset, registration, social login, account and
 * login attempts into alert dialogs that are built, shown and returned in one call. Each public
 * factory creates a builder on the given activity, picks a localized text through the flow's
 * string source and attaches buttons through the private helpers. showAlertDialog then splits an
 * optional bracketed title off the text and shows the dialog. Most helpers release the flow's lock
 * with setLocked(false) when the user answers, while the retry, reset and success paths hand
 * control to AuthManager or to authFlow.showDialog instead.
 */
package app.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.view.Window;

import app.auth.AccountResult;
import app.auth.AuthManager;
import app.auth.MailRevisionResult;
import app.auth.PasswordResetResult;
import app.auth.RegistrationResult;
import app.auth.SocialLoginResult;
import app.dialog.AuthFlow;
import app.dialog.MessageKey;
import app.dialog.StringResources;

/**
 * Holds only static members; being abstract keeps it from being instantiated.
 */
public abstract class AccountDialogs {

    /**
     * Every handled case gets the dismiss OK button; network errors add the official-site button
     * and the no-parameter and missing-id cases add the contact button. A result with no case
     * falls to default, which leaves the message empty and adds no buttons, yet the dialog is
     * still shown.
     */
    public static AlertDialog createReviseMailAccountDialog(final MailRevisionResult result, final AuthFlow authFlow, Activity activity) {
        HttpUtil.logDebug("createRequestMailAccountReviseAlertDialog:"+result.toString());
        String message = "";
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // A builder holds one positive and one negative button, so a helper called later replaces
        // the one set earlier in the same slot; here dismiss always fills the positive slot and
        // the second helper the negative one.
        switch (result) {
        case NETWORK_ERROR:
            message = authFlow.getListener().getString("MSG_ERROR_028");
            addDismissButton(authFlow, builder);
            addOfficialSiteButton(authFlow.getListener(), authFlow, builder);
            break;
        case ERROR_NOPARAM_10001:
            message = authFlow.getListener().getString("MSG_ERROR_029");
            addDismissButton(authFlow, builder);
            // addContactButton adds nothing when the flow has no contact URL, leaving only OK on a
            // dialog that stays cancelable.
            addContactButton(authFlow.getListener(), authFlow, builder);
            break;
        case ERROR_NOLOGIN:
            message = authFlow.getListener().getString("MSG_ERROR_025");
            addDismissButton(authFlow, builder);
            break;
        case ERROR_REGISTERED_40001:
            message = authFlow.getListener().getString("MSG_ERROR_026");
            addDismissButton(authFlow, builder);
            break;
        case ERROR_SAME_ID_40002:
            message = authFlow.getListener().getString("MSG_ERROR_027");
            addDismissButton(authFlow, builder);
            break;
        case ERROR_SENDMAIL4_40003:
            message = authFlow.getListener().getString("MSG_ERROR_032");
            addDismissButton(authFlow, builder);
            break;
        case ERROR_NOASSOBIMOID_40004:
            message = authFlow.getListener().getString("MSG_ERROR_033");
            addDismissButton(authFlow, builder);
            addContactButton(authFlow.getListener(), authFlow, builder);
            break;
        case ERROR_NOACCOUNT_20001:
            message = authFlow.getListener().getString("MSG_ERROR_030");
            addDismissButton(authFlow, builder);
            break;
        case ERROR_SENDMAIL_20002:
            message = authFlow.getListener().getString("MSG_ERROR_031");
            addDismissButton(authFlow, builder);
            break;
        case ERROR_PASSWORD_40005:
            message = authFlow.getListener().getString("MSG_ERROR_034");
            addDismissButton(authFlow, builder);
            break;
        case ERROR_MAIL:
            message = authFlow.getListener().getString("MSG_ERROR_040");
            addDismissButton(authFlow, builder);
            break;
        default:
            break;
        }
        return showAlertDialog(builder, message);
    }

    /**
     * Follows the same pattern as the mail revision dialog with the reset result codes; only
     * network errors offer the official site, and only the mail-server timeout offers contact.
     */
    public static AlertDialog createResetPasswordDialog(final PasswordResetResult result, final AuthFlow authFlow, Activity activity) {
        HttpUtil.logDebug("createResetPasswordAlertDialog:"+result.toString());
        String message = "";
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        switch (result) {
        case NETWORK_ERROR:
            message = authFlow.getListener().getString("MSG_ERROR_035");
            addDismissButton(authFlow, builder);
            addOfficialSiteButton(authFlow.getListener(), authFlow, builder);
            break;
        case ERROR_NOACCOUNT_20002:
            message = authFlow.getListener().getString("MSG_ERROR_036");
            addDismissButton(authFlow, builder);
            break;
        case ERROR_MAIL_COUNT_40003:
            message = authFlow.getListener().getString("MSG_ERROR_038");
            addDismissButton(authFlow, builder);
            break;
        case ERROR_MAILSERVERTIMEOUT_20001:
            message = authFlow.getListener().getString("MSG_ERROR_037");
            addDismissButton(authFlow, builder);
            addContactButton(authFlow.getListener(), authFlow, builder);
            break;
        case ERROR_MAIL:
            message = authFlow.getListener().getString("MSG_ERROR_041");
            addDismissButton(authFlow, builder);
            break;
        default:
            break;
        }
        return showAlertDialog(builder, message);
    }

    /**
     * Registration results; the two duplicate-registration cases add the Q&A button, which also
     * makes the dialog non-cancelable, so the user must pick OK or Q&A.
     */
    public static AlertDialog createRegisterDialog(final RegistrationResult result, final AuthFlow authFlow, Activity activity) {
        HttpUtil.logDebug("createRegisterAlertDialog:"+result.toString());
    
        String message = "";
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        switch (result) {
        case NETWORK_ERROR:
            message = authFlow.getListener().getString("MSG_ERROR_020");
            addDismissButton(authFlow, builder);
            addOfficialSiteButton(authFlow.getListener(), authFlow, builder);
            break;
        case ERROR_PARAM_10001:
            message = authFlow.getListener().getString("MSG_ERROR_021");
            addDismissButton(authFlow, builder);
            break;
        case ERROR_REGISTERED_40001:
            message = authFlow.getListener().getString("MSG_ERROR_022");
            addDismissButton(authFlow, builder);
            // Because addQaButton turns off cancelling, the cancel listener from addDismissButton
            // cannot fire here; both buttons still unlock the flow.
            addQaButton(authFlow.getListener(), authFlow, builder);
            break;
        case ERROR_SAME_ID_40002:
            message = authFlow.getListener().getString("MSG_ERROR_023");
            addDismissButton(authFlow, builder);
            addQaButton(authFlow.getListener(), authFlow, builder);
            break;
        case ERROR_MAIL_40003:
            message = authFlow.getListener().getString("MSG_ERROR_024");
            addDismissButton(authFlow, builder);
            break;
        case ERROR_PASSWORD_CHARCOUNT:
            message = authFlow.getListener().getString("MSG_ERROR_019");
            addDismissButton(authFlow, builder);
            break;
        case ERROR_PASSWORD_CHARS:
            message = authFlow.getListener().getString("MSG_ERROR_018");
            addDismissButton(authFlow, builder);
            break;
        case ERROR_CHECKMAILERROR:
            message = authFlow.getListener().getString("MSG_ERROR_017");
            addDismissButton(authFlow, builder);
            break;
        case ERROR_PASSWORD_NOSAME:
            message = authFlow.getListener().getString("MSG_ERROR_039");
            addDismissButton(authFlow, builder);
            break;
        default:
            break;
        }
        
        return showAlertDialog(builder, message);
    }

    /**
     * Network and the two id/token errors share buildMessageWithButtons, which gives a retry
     * button that restarts auto-login and an official-site button, neither of which unlocks the
     * flow. Three other failures show one shared text whose OK button reports the specific result
     * back to AuthManager.
     */
    public static AlertDialog createCommonErrorDialog(final SocialLoginResult result, final AuthFlow authFlow, Activity activity) {
        String message = "";
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        switch (result) {
        case ERROR_NETWORK:
            message = buildMessageWithButtons("MSG_ERROR_001", authFlow, builder);
            break;
        case ERROR_GALNENIA_ID:
            message = buildMessageWithButtons("MSG_ERROR_043", authFlow, builder);
            break;
        case ERROR_GALNENIA_TOKEN:
            message = buildMessageWithButtons("MSG_ERROR_042", authFlow, builder);
            break;
        case ERROR_ACCOUNT_DELETED:
            message = authFlow.getListener().getString("MSG_ERROR_003");
            // No cancel listener is set for these three cases, so only pressing OK reports the
            // failure; the dialog stays cancelable by default.
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AuthManager.getInstance().reportFailure(SocialLoginResult.ERROR_ACCOUNT_DELETED);
                }
            });
            break;
        case ERROR_CANT_FIND_GOOGLE_ACCOUNT:
            message = authFlow.getListener().getString("MSG_ERROR_003");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AuthManager.getInstance().reportFailure(SocialLoginResult.ERROR_CANT_FIND_GOOGLE_ACCOUNT);
                }
            });
            break;
        case ERROR_PERMISSION_CANCELLED:
            message = authFlow.getListener().getString("MSG_ERROR_003");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AuthManager.getInstance().reportFailure(SocialLoginResult.ERROR_PERMISSION_CANCELLED);
                }
            });
            break;
        // Maintenance has its own text but the same retry and official-site buttons as the network
        // case.
        case MAINTENANCE:
            message = authFlow.getListener().getString("MSG_ERROR_002");
            addRetryButton(authFlow.getListener(), authFlow, builder);
            addOfficialSiteButton(authFlow.getListener(), authFlow, builder);
            break;
        default:
            break;
        }

        return showAlertDialog(builder, message);
    }

    /**
     * Logs the raw text, then treats text containing "[" as "[title]body": every "[" is removed
     * and the rest is split on "]", so "[Notice]Try again" becomes title "Notice" and message "Try
     * again". Only the first two pieces are used, so "[A]B]C" yields title "A" and message "B".
     * Returns the shown dialog so that callers can dismiss it later.
     */
    public static AlertDialog showAlertDialog(AlertDialog.Builder builder, String message) {
        AuthManager.getInstance().logDebug("createTitleAlertDialog:"+message);

        if (message.contains("[")) {
            String [] splitMessage = message.replace("[", "").split("]");
            builder.setTitle(splitMessage[0]);
            message = splitMessage[1];
        }
        builder.setMessage(message);
        AlertDialog dialog = builder.create();
        // A window feature has to be requested before the dialog installs its content, which an
        // AlertDialog does when it is first shown, so this call must stay between create() and
        // show().
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
        return dialog;
    }

    /**
     * The localized format receives the mail value as its only argument; the dialog offers only
     * the dismiss button.
     */
    public static AlertDialog createResetConfirmDialog(String mail, final AuthFlow authFlow, Activity activity) {
        String format = authFlow.getListener().getMessage(MessageKey.MSG_RESET_CONFIRM);
        String message = String.format(format, mail);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        addDismissButton(authFlow, builder);
        return showAlertDialog(builder, message);
    }

    /**
     * Offers only the dismiss OK button, so answering or cancelling just unlocks the flow.
     */
    public static AlertDialog createUpdateMailDialog(final AuthFlow authFlow, Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        addDismissButton(authFlow, builder);
        return showAlertDialog(builder, authFlow.getListener().getMessage(MessageKey.MSG_CONFIRM_UPDATE_MAIL));
    }

    /**
     * Most cases use addOkResetButton, whose OK calls authFlow.showDialog(7) instead of unlocking,
     * while cancelling unlocks. Network errors get the retry and official-site buttons instead.
     */
    public static AlertDialog createAccountErrorDialog(final AccountResult result, final AuthFlow authFlow, Activity activity) {
        String message = "";
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        switch (result) {
        case ERROR_NETWORK:
            message = authFlow.getListener().getString("MSG_ERROR_004");
            addRetryButton(authFlow.getListener(), authFlow, builder);
            addOfficialSiteButton(authFlow.getListener(), authFlow, builder);
            break;
        case ERROR_NOACCOUNT:
            message = authFlow.getListener().getString("MSG_ERROR_006");
            addOkResetButton(authFlow, builder);
            break;
        case ERROR_BAN:
            message = authFlow.getListener().getString("MSG_ERROR_007");
            addOkResetButton(authFlow, builder);
            // The contact button is added only when a contact URL exists, and only then does the
            // helper make the dialog non-cancelable.
            addContactAndResetButton(authFlow.getListener(), authFlow, builder);
            break;
        case ERROR_CANNOT_OTHERLOGIN:
            message = authFlow.getListener().getString("MSG_ERROR_008");
            addOkResetButton(authFlow, builder);
            // The Q&A reset button is added regardless of any URL and always makes this dialog
            // non-cancelable.
            addQaResetButton(authFlow.getListener(), authFlow, builder);
            break;
        case ERROR_MAILADRESS:
            message = authFlow.getListener().getString("MSG_ERROR_009");
            addOkResetButton(authFlow, builder);
            break;
        case ERROR_OTHER:
            message = authFlow.getListener().getString("MSG_ERROR_010");
            addOkResetButton(authFlow, builder);
            addContactAndResetButton(authFlow.getListener(), authFlow, builder);
            break;
        default:
            break;
        }

        return showAlertDialog(builder, message);
    }

    /**
     * The error cases mirror createAccountErrorDialog but use the plain dismiss, contact and Q&A
     * helpers, which unlock the flow instead of calling showDialog(7).
     */
    public static AlertDialog createLoginDialog(final AccountResult result, final AuthFlow authFlow, Activity activity) {
        String message = "";
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        switch (result) {
        case SUCCESS:
            // Dismisses the flow's current dialog before the success message is shown.
            authFlow.dismissDialog();
            message = authFlow.getListener().getString("MSG_LOGIN_SUCCESS");
            // OK and cancel run the same three steps in the same order: unlock, report that auth
            // completed, then start login. Both are needed because the success dialog stays
            // cancelable.
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    authFlow.setLocked(false);
                    AuthManager.getInstance().notifyAuthCompleted();
                    AuthManager.getInstance().notifyLoginStart();
                }
            });
            builder.setOnCancelListener(new OnCancelListener() {
                
                @Override
                public void onCancel(DialogInterface dialog) {
                    authFlow.setLocked(false);
                    AuthManager.getInstance().notifyAuthCompleted();
                    AuthManager.getInstance().notifyLoginStart();
                }
            });
            break;
        case ERROR_NETWORK:
            message = authFlow.getListener().getString("MSG_ERROR_011");
            addDismissButton(authFlow, builder);
            addOfficialSiteButton(authFlow.getListener(), authFlow, builder);
            break;
        case ERROR_NOACCOUNT:
            message = authFlow.getListener().getString("MSG_ERROR_012");
            addDismissButton(authFlow, builder);
            break;
        case ERROR_BAN:
            message = authFlow.getListener().getString("MSG_ERROR_013");
            addDismissButton(authFlow, builder);
            addContactButton(authFlow.getListener(), authFlow, builder);
            break;
        case ERROR_CANNOT_OTHERLOGIN:
            message = authFlow.getListener().getString("MSG_ERROR_014");
            addDismissButton(authFlow, builder);
            addQaButton(authFlow.getListener(), authFlow, builder);
            break;
        case ERROR_MAILADRESS:
            message = authFlow.getListener().getString("MSG_ERROR_015");
            addDismissButton(authFlow, builder);
            break;
        case ERROR_OTHER:
            message = authFlow.getListener().getString("MSG_ERROR_016");
            addDismissButton(authFlow, builder);
            addContactButton(authFlow.getListener(), authFlow, builder);
            break;
        default:
            break;
        }

        return showAlertDialog(builder, message);
    }

    /**
     * Reads the text for the key, then adds retry in the positive slot and the official site in
     * the negative slot.
     */
    private static String buildMessageWithButtons(String multiKey, final AuthFlow authFlow,
            AlertDialog.Builder builder) {
        String message = authFlow.getListener().getString(multiKey);
        addRetryButton(authFlow.getListener(), authFlow, builder);
        addOfficialSiteButton(authFlow.getListener(), authFlow, builder);
        return message;
    }

    /**
     * Does nothing without a contact URL. Otherwise the negative button unlocks the flow before
     * opening contact, and the dialog becomes non-cancelable so that a button press is the only
     * way to close it.
     */
    private static void addContactButton(StringResources strings, final AuthFlow authFlow, AlertDialog.Builder builder) {
        if (authFlow.hasContactUrl()) {
            builder.setNegativeButton(strings.getMessage(MessageKey.MSG_CONTACT), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    authFlow.setLocked(false);
                    authFlow.showContact();
                }
            });
            builder.setCancelable(false);
        }
    }

    /**
     * OK hands over to authFlow.showDialog(7) without unlocking; only cancelling unlocks here.
     * This helper and addDismissButton both set the positive slot, so if both run on one builder,
     * the later call wins.
     */
    private static void addOkResetButton(final AuthFlow authFlow, AlertDialog.Builder builder) {
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                authFlow.showDialog(7);
            }
        });
        builder.setOnCancelListener(new OnCancelListener() {
            
            @Override
            public void onCancel(DialogInterface dialog) {
                authFlow.setLocked(false);
            }
        });
    }

    /**
     * Both OK and cancel call setLocked(false), so the flow is released however the dialog closes
     * while it stays cancelable.
     */
    private static void addDismissButton(final AuthFlow authFlow, AlertDialog.Builder builder) {
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                authFlow.setLocked(false);
            }
        });
        builder.setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {
                authFlow.setLocked(false);
            }
        });
    }

    /**
     * Calls showDialog(7) before showContact instead of unlocking; nothing is added without a
     * contact URL.
     */
    private static void addContactAndResetButton(StringResources strings, final AuthFlow authFlow, AlertDialog.Builder builder) {
        if (authFlow.hasContactUrl()) {
            builder.setNegativeButton(strings.getMessage(MessageKey.MSG_CONTACT), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    authFlow.showDialog(7);
                    authFlow.showContact();
                }
            });
            builder.setCancelable(false);
        }
    }
    
    /**
     * Calls showDialog(7) before the Q&A screen instead of unlocking, and is added without any URL
     * check.
     */
    private static void addQaResetButton(StringResources strings, final AuthFlow authFlow, AlertDialog.Builder builder) {
        builder.setNegativeButton(strings.getMessage(MessageKey.MSG_QA), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                authFlow.showDialog(7);
                authFlow.showQandA();
            }
        });
        builder.setCancelable(false);
    }

    /**
     * Unlocks the flow, then asks AuthManager to open the official site. Unlike the other
     * negative-button helpers, it leaves the dialog cancelable, so the positive helper's cancel
     * listener still applies.
     */
    private static void addOfficialSiteButton(StringResources strings, final AuthFlow authFlow, AlertDialog.Builder builder) {
        builder.setNegativeButton(strings.getMessage(MessageKey.MSG_OFFICIALSITE), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                authFlow.setLocked(false);
                AuthManager.getInstance().openOfficialSite();
            }
        });
    }

    /**
     * Unlocks before showing Q&A, and makes the dialog non-cancelable.
     */
    private static void addQaButton(StringResources strings, final AuthFlow authFlow, AlertDialog.Builder builder) {
        builder.setNegativeButton(strings.getMessage(MessageKey.MSG_QA), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                authFlow.setLocked(false);
                authFlow.showQandA();
            }
        });
        builder.setCancelable(false);
    }

    /**
     * Retry calls AuthManager.autoLogin() without unlocking the flow; the dialog becomes
     * non-cancelable, so the user must choose retry or the other button.
     */
    private static void addRetryButton(StringResources strings, final AuthFlow authFlow, AlertDialog.Builder builder) {
        builder.setPositiveButton(strings.getMessage(MessageKey.MSG_NETWORK_RETRY), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                AuthManager.getInstance().autoLogin();
            }
        });
        builder.setCancelable(false);
    }

}
