/*
 * First screen of the account flow: a message at the top and three bottom buttons, Q&A, register
 * and login, each calling back into AuthFlow. Register and login replace this dialog through
 * showDialog(2) and showDialog(4), which do nothing while AuthFlow is locked. Q&A opens a web
 * dialog over it without closing it.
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

import app.account.HttpUtil;

public class StartMenuDialog extends BaseDialog {
    private BitmapDrawable registerDrawable;
    private BitmapDrawable loginDrawable;

    StartMenuDialog(Context context, AuthFlow manager, Bitmap containerImage, Bitmap buttonAImage, Bitmap buttonBImage, Bitmap closeButtonImage) {
        super(context, manager, containerImage, buttonAImage, buttonBImage, closeButtonImage);

        // Q&A and login both use buttonAImage, each through its own drawable; register uses
        // buttonBImage, and the container image becomes the background.
        highlightDrawable = new BitmapDrawable(context.getResources(), buttonAImage);
        registerDrawable = new BitmapDrawable(context.getResources(), buttonBImage);
        loginDrawable = new BitmapDrawable(context.getResources(), buttonAImage);

        backgroundDrawable = new BitmapDrawable(context.getResources(), containerImage);

    }


    @Override
    protected void addButtons(RelativeLayout base) {

        TextView text = new TextView(getOwnerActivity());
        text.setText(controller.getListener().getMessage(MessageKey.MSG_FIRST));
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX,controller.scale(DialogSizes.buttonTextSize));
        text.setTextColor(0xfff0f0f0);

        RelativeLayout.LayoutParams textParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
        // The message is pinned to the top edge with a gap that grows with scale.
        textParam.topMargin = controller.scale(15);
        textParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        base.addView(text, textParam);

        Button left = DialogViews.createButton(MessageKey.MSG_QA, highlightDrawable, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the Q&A web page over this dialog, leaving this dialog as currentDialog.
                controller.showQandA();
            }
        }, controller, getOwnerActivity());
        DialogViews.addBottomLeftButton(base, left, controller);

        DialogViews.addBottomCenterButton(base,
                DialogViews.createButton(MessageKey.MSG_REGIST, registerDrawable, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // register dialog
                        controller.showDialog(2);
                    }
                }, controller, getOwnerActivity()), controller);

        DialogViews.addBottomRightButton(base,
                DialogViews.createButton(MessageKey.MSG_LOGIN, loginDrawable, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // login dialog
                        controller.showDialog(4);
                    }
                }, controller, getOwnerActivity()), controller);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        HttpUtil.logDebug("onCreate dialog");

    }


}
