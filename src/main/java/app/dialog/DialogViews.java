/*
 * Static helpers that the auth dialogs share to build their widgets. createButton styles a button
 * with localized text, and createFormRow pairs a label with a caller-owned edit field.
 * createCredentialsTable stacks a mail row and a password row. The three add*Button methods place
 * a button along the bottom of a RelativeLayout. showProgress and removeProgress add and remove a
 * spinner in the activity's content frame, and they find each other's view through the shared id
 * 12121.
 */
package app.dialog;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import app.account.ScreenUtils;

public abstract class DialogViews {

    /**
     * The label is looked up through the controller's listener by key. The text size is scaled
     * from DialogSizes.buttonTextSize, and padding is zeroed after the background is set.
     */
    static Button createButton(MessageKey messageKey, Drawable drawable, View.OnClickListener listener, AuthFlow controller, Activity context) {
        Button button = new Button(context);

        button.setText(controller.getListener().getMessage(messageKey));
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, controller.scale(DialogSizes.buttonTextSize));
        button.setTextColor(-15790321);
        // The shadow radius and both offsets are one scaled unit each.
        button.setShadowLayer((float) controller.scale(1), (float) controller.scale(1), (float) controller.scale(1), -986896);
        ScreenUtils.setBackground(button, drawable);
        button.setPadding(0, 0, 0, 0);
        button.setOnClickListener(listener);
        return button;
    }

    /**
     * The caller owns both fields and reads them later. Neither field may already have a parent,
     * because each one is added to a new TableRow and addView rejects a child that already has a
     * parent.
     */
    static TableLayout createCredentialsTable(AppCompatEditText mailField, AppCompatEditText confirmField, AuthFlow controller, Activity context) {
        TableLayout credentials = new TableLayout(context);
        credentials.addView(createFormRow(MessageKey.MSG_MAILADDRESS, MessageKey.MSG_MAILADDRESS, mailField, controller, 65569, context));
        // This empty row is at least 8 scaled units tall and spaces the mail row from the password
        // row.
        TableRow separator = new TableRow(context);
        credentials.addView(separator);
        separator.setMinimumHeight(controller.scale(8));
        credentials.addView(createFormRow(MessageKey.MSG_PASSWORD, MessageKey.MSG_KETA, confirmField, controller, 129, context));
        return credentials;
    }

    /**
     * The label cell is fixed at 80 by 26 scaled units and the edit cell is 180 scaled units wide.
     * The label text and the hint text are each resolved separately through the controller's
     * listener.
     */
    static TableRow createFormRow(MessageKey label, MessageKey hint, AppCompatEditText edit, AuthFlow controller, int inputType, Activity context) {
        TableRow row = new TableRow(context);
        TextView labelView = new TextView(context);
        labelView.setGravity(17);
        labelView.setText(controller.getListener().getMessage(label));
        TableRow.LayoutParams labelParams = new TableRow.LayoutParams(controller.scale(80), controller.scale(26));
        labelParams.gravity = 1;
        row.addView(labelView, labelParams);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) controller.scale(DialogSizes.smallTextSize));
        labelView.setTextColor(-986896);
        edit.setTextColor(-986896);
        edit.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) controller.scale(DialogSizes.smallTextSize));
        edit.setInputType(inputType);
        // The cursor, IME option, hint color and hint are set on the field after it has joined the
        // row. These are view properties, so they take effect either way.
        row.addView(edit, controller.scale(180), -1);
        edit.setCursorVisible(true);
        edit.setImeOptions(6);
        edit.setHintTextColor(-1599098961);
        edit.setHint(controller.getListener().getMessage(hint));
        return row;
    }

    /**
     * Each add*Button helper gives the button a new 90 by 30 scaled LayoutParams with
     * alignWithParent set and a 5-unit bottom margin. The helpers differ only in the second rule
     * they add.
     */
    static void addBottomCenterButton(RelativeLayout cl, Button button, AuthFlow controller) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(controller.scale(90), controller.scale(30));
        params.alignWithParent = true;
        params.addRule(12, -1);
        params.addRule(14, -1);
        params.bottomMargin = controller.scale(5);
        cl.addView(button, params);
    }

    /**
     * Finds the spinner by the id that showProgress assigns. If showProgress ran twice, two
     * spinners share that id and each call removes only one of them. With no spinner present, it
     * removes nothing and returns false.
     */
    public static boolean removeProgress(Activity context) {
        // The content view is cast to FrameLayout, and any other type would throw
        // ClassCastException.
        FrameLayout mainFrame = (FrameLayout) context.findViewById(16908290);
        View progress = context.findViewById(12121);
        if (progress != null) {
            mainFrame.removeView(progress);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Adds a large ProgressBar to the activity's content frame, tagged with id 12121 so
     * removeProgress can find it. Its 200 by 200 size is raw pixels and is not passed through
     * controller.scale.
     */
    public static void showProgress(Activity context) {
        ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
                progressBar.setId(12121);
        FrameLayout.LayoutParams bottomParams = new FrameLayout.LayoutParams(200, 200);
        bottomParams.gravity = 1 | 16;
        FrameLayout mainFrame = (FrameLayout) context.findViewById(16908290);
        mainFrame.addView(progressBar, bottomParams);
        progressBar.setVisibility(View.VISIBLE);
    }

    static void addBottomLeftButton(RelativeLayout cl, Button button, AuthFlow controller) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(controller.scale(90), controller.scale(30));
        params.alignWithParent = true;
        params.addRule(12, -1);
        params.addRule(9, -1);
        params.bottomMargin = controller.scale(5);
        cl.addView(button, params);
    }

    static void addBottomRightButton(RelativeLayout cl, Button button, AuthFlow controller) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(controller.scale(90), controller.scale(30));
        params.alignWithParent = true;
        params.addRule(12, -1);
        params.addRule(7, -1);
        params.bottomMargin = controller.scale(5);
        cl.addView(button, params);
    }
}
