/*
 * A dialog offering three stacked choices: update mail, update password and cancel. Each is a
 * scaled button with the same background, text color and shadow, added to the panel that
 * BaseDialog passes in. The password button is the anchor with id 1, and the other two are placed
 * above and below it by that id. Clicks hand off to the controller; the mail button first checks
 * the logged-in flag set through setLoggedIn.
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

import app.account.ScreenUtils;

class UpdateOptionsDialog extends BaseDialog{

    private boolean loggedIn;
    UpdateOptionsDialog(Context context, AuthFlow controller, Bitmap backgroundBitmap, Bitmap buttonBitmap,
                               Bitmap highlightBitmap, Bitmap closeBitmap){
        super(context, controller, backgroundBitmap, buttonBitmap, highlightBitmap, closeBitmap);
        // All three buttons share this one drawable, which is built from the button bitmap rather
        // than the highlight bitmap.
        highlightDrawable = new BitmapDrawable(context.getResources(), buttonBitmap);
    }


    @Override
    protected void addButtons(RelativeLayout topLayout){
        Button atButton = new Button(getOwnerActivity());
        atButton.setText(controller.getListener().getMessage(MessageKey.MSG_UPDATE_MAIL));
        // The size is read from DialogSizes when addButtons runs, so any reduction StringResources
        // made earlier applies; for example, 10 becomes 8 before scaling.
        atButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, controller.scale(DialogSizes.buttonTextSize));
        atButton.setTextColor(0xFF0F0F0F);
        atButton.setShadowLayer(controller.scale(1), controller.scale(1), controller.scale(1), 0xFFF0F0F0);
        atButton.setPadding(0, 0, 0, 0);
        RelativeLayout.LayoutParams atButtonLayoutParams =
                new RelativeLayout.LayoutParams(controller.scale(250), controller.scale(30));
        atButtonLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        atButtonLayoutParams.bottomMargin = controller.scale(15);
        // Refers to id 1, which the password button only gets later; RelativeLayout resolves the
        // rule at layout time, so this order still works. The 15-unit bottom margin sets the gap
        // between the two buttons.
        atButtonLayoutParams.addRule(RelativeLayout.ABOVE, 1);
        ScreenUtils.setBackground(atButton, highlightDrawable);
        topLayout.addView(atButton, atButtonLayoutParams);
        atButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // loggedIn is read at click time and defaults to false, so without
                // setLoggedIn(true) this branch always shows the no-login error.
                if(!loggedIn){
                    controller.showNoLoginError();
                }else{
                    controller.showDialog(10);
                }
            }
        });

        Button updatepwButton = new Button(getOwnerActivity());
        updatepwButton.setText(controller.getListener().getMessage(MessageKey.MSG_UPDATE_PASSWORD));
        updatepwButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, controller.scale(DialogSizes.buttonTextSize));
        updatepwButton.setTextColor(0xFF0F0F0F);
        updatepwButton.setShadowLayer(controller.scale(1), controller.scale(1), controller.scale(1), 0xFFF0F0F0);
        updatepwButton.setPadding(0, 0, 0, 0);
        RelativeLayout.LayoutParams updatepwLayoutParams =
            new RelativeLayout.LayoutParams(controller.scale(250), controller.scale(30));
        // Centred in the panel; with 30-unit buttons and 15-unit gaps, the whole stack is
        // 30+15+30+15+30 = 120 units tall.
        updatepwLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        updatepwLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        ScreenUtils.setBackground(updatepwButton, highlightDrawable);
        topLayout.addView(updatepwButton, updatepwLayoutParams);
        // Id 1 is the anchor that both the ABOVE and BELOW rules point to; changing it means
        // changing those rules too.
        updatepwButton.setId(1);
        updatepwButton.setId(1);
        updatepwButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                controller.showDialog(6);
            }
        });

        Button cancelButton = new Button(getOwnerActivity());
        cancelButton.setText(controller.getListener().getMessage(MessageKey.MSG_CANCEL));
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, controller.scale(DialogSizes.buttonTextSize));
        cancelButton.setTextColor(0xFF0F0F0F);
        cancelButton.setShadowLayer(controller.scale(1), controller.scale(1), controller.scale(1), 0xFFF0F0F0);
        cancelButton.setPadding(0, 0, 0, 0);
        RelativeLayout.LayoutParams cancelButtonLayoutParams =
                new RelativeLayout.LayoutParams(controller.scale(250), controller.scale(30));
        cancelButtonLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        cancelButtonLayoutParams.topMargin = controller.scale(15);
        cancelButtonLayoutParams.addRule(RelativeLayout.BELOW , 1);
        ScreenUtils.setBackground(cancelButton, highlightDrawable);
        topLayout.addView(cancelButton, cancelButtonLayoutParams);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel asks the controller to show its current dialog instead of dismissing.
                controller.showCurrentDialog();
            }
        });
    }
    /**
     * Can be called before or after show(), since only the click handler reads the flag.
     */
    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
