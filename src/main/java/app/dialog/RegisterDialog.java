/*
 * Builds the registration form: three stacked rows for mail, password and repeated password, a QA
 * button at the bottom left and a register button at the bottom center. The fields are created in
 * addButtons and read only when register is clicked. At that point all three strings go to
 * controller.register, and this dialog makes no check of its own, such as whether the two
 * passwords match.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import androidx.appcompat.widget.AppCompatEditText;

import app.account.HttpUtil;

class RegisterDialog extends BaseDialog {


	/**
	 * These three fields stay null until addButtons runs, and the register click listener
	 * dereferences all of them.
	 */
	private AppCompatEditText mailField;
	private AppCompatEditText passwordField;
	private AppCompatEditText repasswordField;
	/**
	 * The register button's background is wrapped from the pressed-button bitmap, so it looks
	 * different from the QA button, which uses the plain one.
	 */
	private BitmapDrawable registerBackground;

	RegisterDialog(final Context context, final AuthFlow controller, final Bitmap backgroundImage, final Bitmap buttonImage,
			final Bitmap pressButtonImage, final Bitmap closeButtonImage) {
		super(context, controller, backgroundImage, buttonImage, pressButtonImage, closeButtonImage);
		this.highlightDrawable = new BitmapDrawable(context.getResources(), buttonImage);
		this.registerBackground = new BitmapDrawable(context.getResources(), pressButtonImage);
	}

	@Override
	protected void addButtons(final RelativeLayout cl) {
		/* input field */
		this.mailField = new AppCompatEditText(getOwnerActivity());
		this.passwordField = new AppCompatEditText(getOwnerActivity());

		TableLayout credentials;

		credentials = new TableLayout(getOwnerActivity());

		// mail address
		credentials.addView(DialogViews.createFormRow(
				MessageKey.MSG_MAILADDRESS, MessageKey.MSG_MAILADDRESS,
				this.mailField, this.controller,
				InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE + InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,getOwnerActivity()));

		// separator
		TableRow separator = new TableRow(getOwnerActivity());
		// This empty row is 8 scaled units tall and spaces the mail and password rows. The same is
		// done again before the repeat row.
		credentials.addView(separator);
		separator.setMinimumHeight(this.controller.scale(8));

		// password
		credentials.addView(DialogViews.createFormRow(
				MessageKey.MSG_PASSWORD, MessageKey.MSG_KETA, this.passwordField,
				this.controller,
				InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_PASSWORD,getOwnerActivity()));

		separator = new TableRow(getOwnerActivity());
		credentials.addView(separator);
		separator.setMinimumHeight(this.controller.scale(8));

		repasswordField = new AppCompatEditText(getOwnerActivity());
		// The input-type constants are combined with +, which gives the same result as a bitwise
		// OR because each named constant sets a different bit.
		credentials.addView(DialogViews.createFormRow(
				MessageKey.MSG_REPASSWORD, MessageKey.MSG_KETA,
				this.repasswordField, this.controller,
				InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_PASSWORD,getOwnerActivity()));

		cl.addView(credentials);

		// The 5-unit top padding is applied after the table joins the layout and takes effect on
		// the next layout pass.
		credentials.setPadding(0,controller.scale(5),0,0);

		/*ボタン*/
		//QAボタン
		Button qa = DialogViews.createButton(MessageKey.MSG_QA, this.highlightDrawable,
				new View.OnClickListener() {

					@Override
					public void onClick(final View v) {
						// The QA click only forwards to the controller and leaves this dialog
						// open.
						controller.showQandA();
					}


				}, this.controller,getOwnerActivity());

		// The QA button sits at the bottom left and the register button at the bottom center, both
		// 90 by 30 scaled units.
		DialogViews.addBottomLeftButton(cl, qa, controller);

		// 登録ボタン
		Button register = DialogViews.createButton(MessageKey.MSG_REGIST, registerBackground, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HttpUtil.logDebug("SubmitBottunClicked");
				// The text is read at click time, so it reflects whatever is in the fields when
				// the button is pressed.
				controller.register(mailField.getText().toString(), passwordField.getText().toString(),repasswordField.getText().toString());
			}
		}, controller,getOwnerActivity());

		DialogViews.addBottomCenterButton(cl, register, controller);
	}
        /**
         * Only delegates to the superclass.
         */
        @Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}
}
