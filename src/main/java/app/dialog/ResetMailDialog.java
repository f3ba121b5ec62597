/*
 * Builds the reset dialog: an info message at the top, a single mail-address row above the
 * buttons, and send and cancel buttons at the bottom left and right. Send reads the mail field at
 * click time and passes it to controller.requestContact. Cancel asks the controller for dialog 9
 * instead of dismissing this one directly.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import app.account.HttpUtil;

public class ResetMailDialog extends BaseDialog {

	private AppCompatEditText mailField;
	private BitmapDrawable cancelBackground;

	private final int mode = 1;

	ResetMailDialog(final Context context, final AuthFlow controller, final Bitmap backgroundImage,
			final Bitmap buttonImage, final Bitmap pressButtonImage, final Bitmap closeButtonImage) {
		super(context, controller, backgroundImage, buttonImage, pressButtonImage, closeButtonImage);
		this.highlightDrawable = new BitmapDrawable(context.getResources(), buttonImage);
		// The same bitmap is wrapped a second time, so the send and cancel buttons each hold their
		// own drawable object.
		this.cancelBackground = new BitmapDrawable(context.getResources(), buttonImage);
	}

	@Override
	protected void addButtons(final RelativeLayout cl) {
		TextView message = new TextView(getOwnerActivity());
		message.setText(controller.getListener().getMessage(MessageKey.MSG_RESET_INFO));
		message.setTextSize(TypedValue.COMPLEX_UNIT_PX, controller.scale(DialogSizes.buttonTextSize));
		message.setTextColor(0xfff0f0f0);

		// The message height is fixed at 60 scaled units, so longer text does not make the view
		// grow.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				controller.scale(60));
		params.topMargin = controller.scale(10);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		cl.addView(message, params);


		/* メールアドレス欄 */
		TableLayout credentials = new TableLayout(getOwnerActivity());
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.alignWithParent = true;
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
				RelativeLayout.TRUE);
		// A bottom margin of 65 clears the buttons, which are 30 tall with a 5 margin and so reach
		// 35 units up. That leaves a 30-unit gap above them.
		params.bottomMargin = controller.scale(65);
		cl.addView(credentials, params);
		credentials.setId(1);

		//メールアドレス入力欄
		this.mailField = new AppCompatEditText(getOwnerActivity());
		credentials.addView(DialogViews.createFormRow(
				MessageKey.MSG_MAILADDRESS, MessageKey.MSG_MAILADDRESS,
				mailField, controller,
				InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE + InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,getOwnerActivity()));

		/* メールアドレス欄ここまで */


		/*確認メール送信ボタン*/
		Button sendMailButton = DialogViews.createButton(MessageKey.MSG_SEND, highlightDrawable,
				new View.OnClickListener() {

					@Override
					public void onClick(final View v) {
						// The mail text is passed as typed, with no check made here.
						controller.requestContact(mailField.getText().toString());
					}
				}, controller,getOwnerActivity());
		// The send button is 90 by 30 scaled units and inset 30 units from the left edge. The
		// cancel button mirrors it on the right.
		params = new RelativeLayout.LayoutParams(controller.scale(90), controller.scale(30));
		params.alignWithParent = true;
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
				RelativeLayout.TRUE);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
				RelativeLayout.TRUE);

		params.leftMargin = controller.scale(30);
		params.bottomMargin = controller.scale(5);
		cl.addView(sendMailButton, params);
		/*確認メール送信ボタンここまで*/


		/*キャンセルボタン*/
		Button cancel = DialogViews.createButton(MessageKey.MSG_CANCEL, cancelBackground, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HttpUtil.logDebug("SubmitBottunClicked");
				// The same dialog number 9 is what UpdateMailDialog's cancel button requests.
				controller.showDialog(9);
			}
		}, controller,getOwnerActivity());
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
