/*
 * Base for the login-flow dialogs. The constructor sets up a borderless, transparent, full-screen
 * window and keeps the bitmaps. Each call to show() builds the frame: a padded outer layout
 * holding a bitmap-backed inner panel, the subclass's buttons added through addButtons, and an
 * optional close button. The Back key and the close button both dismiss through the shared
 * AuthFlow controller and then notify AuthManager. hideCloseButton only takes effect if it is
 * called before show().
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import app.account.HttpUtil;
import app.account.ScreenUtils;
import app.auth.AuthManager;

public abstract class BaseDialog extends Dialog {
    /**
     * Shared flow object that supplies pixel scaling through scale() and performs dismissal.
     */
    protected AuthFlow controller;
    protected Bitmap backgroundBitmap;
    protected Bitmap buttonBitmap;
    protected Bitmap highlightBitmap;
    protected Bitmap closeBitmap;
    BitmapDrawable backgroundDrawable;
    /**
     * Null until a subclass assigns it; UpdateOptionsDialog sets it from the button bitmap.
     */
    protected BitmapDrawable highlightDrawable = null;
    BitmapDrawable closeDrawable;

    private Boolean showCloseButton = true;

    public BaseDialog(Context context, AuthFlow controller, Bitmap backgroundBitmap, Bitmap buttonBitmap,
                      Bitmap highlightBitmap, Bitmap closeBitmap){
        super(context);
        this.controller = controller;
        // The context must be an Activity, or this cast throws ClassCastException; the owner
        // activity's resources back both drawables built below.
        setOwnerActivity((Activity) context);
        // Window features must be requested before any content is set, so this runs here rather
        // than in show().
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        // A fully transparent window background means only the bitmaps are visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        this.backgroundBitmap = backgroundBitmap;
        this.buttonBitmap = buttonBitmap;
        this.highlightBitmap = highlightBitmap;
        this.closeBitmap = closeBitmap;

        backgroundDrawable = new BitmapDrawable(getOwnerActivity().getResources(), backgroundBitmap);
        closeDrawable = new BitmapDrawable(getOwnerActivity().getResources(), closeBitmap);
    }

    /**
     * Only show() reads this flag, so call it before showing; nothing sets the flag back to true.
     */
    public void hideCloseButton(){
        showCloseButton = false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is handled like the close button and the event is consumed; other keys return false
        // without reaching the superclass.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            controller.dismissDialog();
            AuthManager.getInstance().notifyLoginStart();
            return true;
        }
        return false;
    }

    @Override
    public void show(){
        super.show();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        params.y += controller.scale(15);
        getWindow().setAttributes(params);

        RelativeLayout screen = new RelativeLayout(getOwnerActivity());
        RelativeLayout.LayoutParams screenLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        screenLayoutParams.height = controller.scale(180);
        screenLayoutParams.width = controller.scale(330);

        // 330x180 minus 15 units of padding on each side leaves exactly 300x150, the size given to
        // the inner panel below.
        screen.setPadding(controller.scale(15), controller.scale(15), controller.scale(15), controller.scale(15));
        // Clipping is off so the close button's negative margins can place it past the padding
        // edge without it being cut off.
        screen.setClipChildren(false);
        screen.setClipToPadding(false);
        this.setContentView(screen, screenLayoutParams);

        RelativeLayout topLayout = new RelativeLayout(getOwnerActivity());
        RelativeLayout.LayoutParams topLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        topLayoutParams.height = controller.scale(150);
        topLayoutParams.width = controller.scale(300);
        topLayout.setPadding(controller.scale(15), controller.scale(5), controller.scale(15), 0);
        ScreenUtils.setBackground(topLayout, backgroundDrawable);
        screen.addView(topLayout, topLayoutParams);

        // Subclass buttons are added first, so the close button, added last, draws on top of the
        // panel.
        addButtons(topLayout);
        if(!showCloseButton) return;
        // close button
        Button closeButton = new Button(getOwnerActivity());
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HttpUtil.logDebug("CloseBottunClicked");
                controller.dismissDialog();
                AuthManager.getInstance().notifyLoginStart();
            }
        });
        ScreenUtils.setBackground(closeButton, closeDrawable);
        RelativeLayout.LayoutParams actualCloseButtonLayoutParams = new RelativeLayout.LayoutParams(controller.scale(30), controller.scale(30));
        // Aligned right with -10 margins inside 15 units of padding, the 30x30 button sits 15-10 =
        // 5 units from the outer top and right edges. It therefore overlaps the panel's corner by
        // 20 units and sticks out past it by 10.
        actualCloseButtonLayoutParams.setMargins(controller.scale(-10), controller.scale(-10), controller.scale(-10), controller.scale(-10));
        actualCloseButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        screen.addView(closeButton, actualCloseButtonLayoutParams);
    }

    /**
     * Called on each show() with the inner panel; subclasses add their buttons to it.
     */
    abstract void addButtons(RelativeLayout topLayout);

}
