/*
 * Builds the terms-agreement dialog: an info text at the top, a rules button that opens the web
 * view, and disagree and agree buttons at the bottom left and right. Disagree dismisses this
 * dialog and asks the controller for dialog 13. Agree dismisses it, records the agree time and
 * then starts account authentication through AuthManager. The rules button is positioned relative
 * to the agree button through the shared id cancelId.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.auth.AuthManager;

class RuleDialog extends BaseDialog {
	private BitmapDrawable secondaryBackground;

	private final int rowId = 1;
	private BitmapDrawable confirmBackground;
	/**
	 * This id is given to the agree button and used by the rules button's ABOVE and ALIGN_RIGHT
	 * rules. As a result the rules button sits just above the agree button, with their right edges
	 * lined up.
	 */
	private final int cancelId = 3;

	RuleDialog(final Context context, final AuthFlow controller, final Bitmap backgroundImage, final Bitmap buttonImage,
			final Bitmap pressButtonImage, final Bitmap closeButtonImage) {
		super(context, controller, backgroundImage, buttonImage, pressButtonImage, closeButtonImage);
		this.highlightDrawable = new BitmapDrawable(context.getResources(), buttonImage);
		this.secondaryBackground = new BitmapDrawable(context.getResources(), buttonImage);
		this.confirmBackground = new BitmapDrawable(context.getResources(), pressButtonImage);
	}

	@Override
	protected void addButtons(final RelativeLayout cl) {
		/*テキスト*/
		TextView message = new TextView(getOwnerActivity());
		message.setText(controller.getListener().getMessage(MessageKey.MSG_RULEINFO));
		// The text size is a fixed 14 scaled units, not DialogSizes.buttonTextSize as in the other
		// dialogs.
		message.setTextSize(TypedValue.COMPLEX_UNIT_PX, controller.scale(14));
		message.setTextColor(0xfff0f0f0);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

		cl.addView(message, params);
		/*テキストここまで*/

		/*規約ボタン*/
		Button rules = DialogViews.createButton(MessageKey.MSG_RULE, this.highlightDrawable,
				new View.OnClickListener() {

					@Override
					public void onClick(final View v) {
						controller.showWebView();
					}
				}, controller,getOwnerActivity());
		params = new RelativeLayout.LayoutParams(controller.scale(90),
				controller.scale(30));
		params.alignWithParent = true;
		// The id is assigned only at the end of addButtons. This still works because
		// RelativeLayout resolves id references when it lays out, not when the rule is added.
		params.addRule(RelativeLayout.ABOVE, cancelId);
		params.addRule(RelativeLayout.ALIGN_RIGHT, cancelId);
		params.setMargins(0, controller.scale(2), 0, 0);

		cl.addView(rules,params);
		/*規約ボタンここまで*/


		/*「同意しない」ボタン*/
		Button nagree = DialogViews.createButton(MessageKey.MSG_DOUISHINAI, this.highlightDrawable,
				new View.OnClickListener() {

					@Override
					public void onClick(final View v) {
						controller.dismissDialog();
						// This dialog is dismissed before the controller is asked for dialog 13.
						controller.showDialog(13);
					}
				}, controller,getOwnerActivity());
		DialogViews.addBottomLeftButton(cl, nagree, controller);
		/*「同意しない」ボタンここまで*/


		/*「同意する」ボタン*/
		Button agree = DialogViews.createButton(MessageKey.MSG_DOUI, this.confirmBackground,
				new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						controller.dismissDialog();
						// The agree time is saved before account authentication starts.
						AuthManager.getInstance().saveAgreeTime();
						AuthManager.getInstance().startAccountAuth();
					}
				}, controller,getOwnerActivity());
		DialogViews.addBottomRightButton(cl, agree, controller);
		// This must match the id that the rules button's rules name, or those rules find no
		// anchor.
		agree.setId(cancelId);
		/*「同意する」ボタンここまで*/
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Returns false without calling super, so no key release is handled by this dialog or its base
	 * classes, and that includes Back.
	 */
	@Override
	public boolean onKeyUp(final int keyCode, final KeyEvent event) {
		return false;
	}
}
