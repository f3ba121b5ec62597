/*
 * Builds the mail-update dialog: a message at the top, a mail row and a password row from
 * DialogViews.createCredentialsTable, and send and cancel buttons at the bottom left and right.
 * The buttons are built inline with the same calls that createButton makes. Send passes both
 * fields to controller.updateMailAddress, and cancel asks the controller for dialog 9. The second
 * field is cleared each time it gains focus.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import app.account.ScreenUtils;

public class UpdateMailDialog extends BaseDialog {

	private AppCompatEditText mailField;
	/**
	 * This field is placed in the table's second row, which carries the password label.
	 */
	private AppCompatEditText confirmField;
	private BitmapDrawable cancelBackground;

	/**
	 * The table is given this id.
	 */
	private final int fieldId  = 1;

	UpdateMailDialog(final Context context, final AuthFlow controller, final Bitmap backgroundImage,
			final Bitmap buttonImage, final Bitmap pressButtonImage, final Bitmap closeButtonImage) {
		super(context, controller, backgroundImage, buttonImage, pressButtonImage, closeButtonImage);
		this.highlightDrawable = new BitmapDrawable(context.getResources(), buttonImage);
		// The same bitmap is wrapped separately, so the send and cancel buttons each hold their
		// own drawable object.
		this.cancelBackground = new BitmapDrawable(context.getResources(), buttonImage);
	}

	@Override
	protected void addButtons(final RelativeLayout cl) {
		TextView message = new TextView(getOwnerActivity());
		message.setText(controller.getListener().getMessage(MessageKey.MSG_UPDATE_MAIL_MSG));
		message.setTextSize(TypedValue.COMPLEX_UNIT_PX, controller.scale(DialogSizes.buttonTextSize));
		message.setTextColor(0xfff0f0f0);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				controller.scale(60));
		params.topMargin = controller.scale(5);
		params.leftMargin = controller.scale(0);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		cl.addView(message, params);

		/*Field*/
		this.mailField = new AppCompatEditText(getOwnerActivity());
		this.confirmField = new AppCompatEditText(getOwnerActivity());

		// Both fields must be created before this call, because the table adds them into its rows.
		TableLayout credentials = DialogViews.createCredentialsTable(mailField, confirmField, controller,getOwnerActivity());
		/*Field*/

		confirmField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Any text in the second field is lost whenever focus returns to it. For example,
				// if a user types a password, taps the mail field and comes back, they must type
				// the password again.
				if (hasFocus){
					confirmField.setText("");
				}
			}
		});

		// The table fills the parent's height, starts 90 scaled units down and is centered
		// vertically.
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.topMargin = controller.scale(90);
		params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		cl.addView(credentials, params);
		credentials.setId(fieldId);

		/*送信ボタン*/
		Button submit = new Button(getOwnerActivity());
		submit.setPadding(0, 0, 0, 0);
		submit.setText(controller.getListener().getMessage(MessageKey.MSG_SEND));
		submit.setTextSize(TypedValue.COMPLEX_UNIT_PX, controller.scale(DialogSizes.buttonTextSize));
		submit.setTextColor(0xff0f0f0f);
		submit.setShadowLayer(controller.scale(1), controller.scale(1), controller.scale(1), 0xfff0f0f0);
		ScreenUtils.setBackground(submit, this.highlightDrawable);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// The second field is sent as the password argument to updateMailAddress.
				controller.updateMailAddress(mailField.getText().toString(), confirmField.getText().toString());
			}
		});
		// The send button is 90 by 30 scaled units and inset 30 units from the left edge. The
		// cancel button mirrors it on the right.
		params = new RelativeLayout.LayoutParams(controller.scale(90), controller.scale(30));
		params.alignWithParent = true;
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		params.leftMargin = controller.scale(30);
		params.bottomMargin = controller.scale(5);
		cl.addView(submit, params);
		/*送信ボタンここまで*/

		/*キャンセルボタン*/
		Button cancel = new Button(getOwnerActivity());
		cancel.setPadding(0, 0, 0, 0);
		cancel.setText(controller.getListener().getMessage(MessageKey.MSG_CANCEL));
		cancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, controller.scale(DialogSizes.buttonTextSize));
		cancel.setTextColor(0xff0f0f0f);
		cancel.setShadowLayer(controller.scale(1), controller.scale(1), controller.scale(1), 0xfff0f0f0);
		ScreenUtils.setBackground(cancel, this.cancelBackground);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Cancel does not dismiss this dialog itself; it only requests dialog 9 from the
				// controller, as ResetMailDialog does.
				controller.showDialog(9);
			}
		});
		params = new RelativeLayout.LayoutParams(controller.scale(90), controller.scale(30));
		params.alignWithParent = true;
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		params.rightMargin = controller.scale(30);
		params.bottomMargin = controller.scale(5);
		cl.addView(cancel, params);
		/*キャンセルボタンここまで*/
	}
}
