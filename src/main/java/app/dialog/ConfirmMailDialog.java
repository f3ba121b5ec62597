/*
 * Builds the mail-confirmation dialog body: a message at the top that embeds the controller's mail
 * address, and one OK button centered at the bottom. Clicking OK closes the dialog through the
 * controller and then signals the start of login through the AuthManager singleton.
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

import app.account.ScreenUtils;
import app.auth.AuthManager;

class ConfirmMailDialog extends BaseDialog {

	ConfirmMailDialog(final Context context, final AuthFlow controller, final Bitmap backgroundImage,
			final Bitmap buttonImage, final Bitmap pressButtonImage, final Bitmap closeButtonImage) {
		super(context, controller, backgroundImage, buttonImage, pressButtonImage, closeButtonImage);
		// The OK button's background is the inherited highlight drawable, wrapped from the plain
		// button bitmap.
		this.highlightDrawable = new BitmapDrawable(context.getResources(), buttonImage);

	}

	@Override
	protected void addButtons(final RelativeLayout cl) {
		TextView message = new TextView(getOwnerActivity());
		message.setTextColor(0xfff0f0f0);
		message.setTextSize(TypedValue.COMPLEX_UNIT_PX, controller.scale(DialogSizes.buttonTextSize));
		// The localized template goes to String.format with the mail address as its only argument.
		// A template with a second argument specifier would throw MissingFormatArgumentException.
		message.setText(String.format(controller.getListener().getMessage(MessageKey.MSG_CONFIRM_MAIL), controller.getMailAddress()));
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		params.topMargin = controller.scale(10);
		cl.addView(message, params);

		Button ok = new Button(getOwnerActivity());
		ok.setText("OK");
		ok.setTextSize(TypedValue.COMPLEX_UNIT_PX, controller.scale(DialogSizes.buttonTextSize));
		ok.setTextColor(0xff0f0f0f);
		ok.setShadowLayer(controller.scale(1), controller.scale(1), controller.scale(1), 0xfff0f0f0);
		ScreenUtils.setBackground(ok, this.highlightDrawable);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The controller dismisses this dialog first, and only then is the login start
				// announced.
				controller.dismissDialog();
				AuthManager.getInstance().notifyLoginStart();
			}
		});
		// The OK button is 90 by 30 scaled units, pinned to the bottom center with a 5-unit bottom
		// margin.
		params = new RelativeLayout.LayoutParams(controller.scale(90), controller.scale(30));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		params.bottomMargin = controller.scale(5);
		cl.addView(ok, params);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
