/*
 * Shows a web page in a full-screen dialog. show() builds the whole view tree itself: an outer
 * layout whose top padding holds the close and back buttons, and an inner background layout into
 * which addButtons places a WebView that loads the stored URL. Back-key releases step back through
 * the WebView's history and dismiss through controller.dismissWebDialog once none is left. The
 * close button always dismisses that way, and the back button only steps back. webView is assigned
 * only by addButtons, which is called from show().
 */
package app.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import app.account.HttpUtil;
import app.account.ScreenUtils;

class WebDialog extends BaseDialog {

    /**
     * The URL is held from the constructor until addButtons loads it.
     */
    private String url;
    private WebView webView;
    private BitmapDrawable backBackground;
    /**
     * The screen size is read once in the constructor, and show() reuses it for every layout size.
     */
    private int screenWidth;
    private int screenHeight;

    WebDialog(final Context context, final AuthFlow controller, final Bitmap backgroundImage, final Bitmap buttonImage,
              final Bitmap pressButtonImage, final Bitmap closeButtonImage, final Bitmap backButtonImage, final String uri) {
        super(context, controller, backgroundImage, buttonImage, pressButtonImage, closeButtonImage);
        Point return_size = ScreenUtils.getScreenSize(getOwnerActivity());
        // 画面のサイズ
        this.screenHeight = return_size.y;
        this.screenWidth = return_size.x;
        // The background and back-button bitmaps are wrapped here. The close button uses the
        // inherited closeDrawable.
        this.backgroundDrawable = new BitmapDrawable(context.getResources(), backgroundImage);
        this.backBackground = new BitmapDrawable(context.getResources(), backButtonImage);
        this.url = uri;
    }

    @Override
    void addButtons(RelativeLayout cl) {
        this.webView = new WebView(getOwnerActivity());
        // Both overloads return false, so every link the page opens loads inside this WebView.
        this.webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

        });
        // With these two settings the page is laid out at its viewport width and zoomed out to fit
        // the view.
        this.webView.getSettings().setUseWideViewPort(true);
        this.webView.getSettings().setLoadWithOverviewMode(true);
        this.webView.loadUrl(this.url);
        cl.addView(this.webView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    }

    @Override
    public boolean onKeyUp(int key, KeyEvent event) {
        // Only key code 4 is consumed. Every other key returns false.
        if (key == 4) {
            // If the page has history, one step back is taken. Otherwise the dialog is dismissed
            // through the controller, the same path the close button takes.
            if (this.webView.canGoBack()) {
                this.webView.goBack();
            } else {
                this.controller.dismissWebDialog();
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void show() {
        // The window settings below are applied after super.show(), so they affect a window that
        // is already showing.
        super.show();
        if (this.getWindow() != null) {
            WindowManager.LayoutParams params = this.getWindow().getAttributes();
            params.gravity = Gravity.BOTTOM; // 表示位置を画面下に設定
            params.y = 0; // 下から0dpの位置に設定
            // リサイズ
            this.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

            // FullScreen設定
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // params is fetched before setLayout and setFlags run and is written back only here,
            // after them.
            this.getWindow().setAttributes(params);
        }

        RelativeLayout relativeLayout = new RelativeLayout(getOwnerActivity());
        RelativeLayout.LayoutParams frameLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The outer layout is the screen height plus 20 scaled units. For example, with a
        // 1920-pixel screen and scale(20) giving 40, the height is 1960.
        frameLayout.height = screenHeight + this.controller.scale(20);
        frameLayout.width = screenWidth;
        frameLayout.bottomMargin = 0;
        relativeLayout.setPadding(0, this.controller.scale(25), 0, this.controller.scale(20));
        // the buttons sit in the top padding with a negative margin, so children must not be clipped
        relativeLayout.setClipChildren(false);
        relativeLayout.setClipToPadding(false);
        // Each call to show() builds a new view tree, and through addButtons a new WebView that
        // reloads the URL.
        this.setContentView(relativeLayout, frameLayout);

        RelativeLayout cl = new RelativeLayout(getOwnerActivity());


        RelativeLayout.LayoutParams rlayouts = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlayouts.height = screenHeight + this.controller.scale(20);
        rlayouts.width = screenWidth;
        // The inner layout has 5 scaled units of padding on every side, inside the background
        // drawable.
        cl.setPadding(this.controller.scale(5), this.controller.scale(5), this.controller.scale(5), this.controller.scale(5));
        ScreenUtils.setBackground(cl, this.backgroundDrawable);

        relativeLayout.addView(cl, rlayouts);
        // webView is first assigned here, so onKeyUp and the back button depend on show() having
        // run.
        this.addButtons(cl);

        /*閉じる・戻るボタン*/
        Button closeButton = new Button(getOwnerActivity());
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HttpUtil.logDebug("CloseBottunClicked");
                controller.dismissWebDialog();
            }
        });

        ScreenUtils.setBackground(closeButton, this.closeDrawable);
        // 閉じるボタン
        RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(this.controller.scale(30), this.controller.scale(30));
        // The -25 top margin cancels the outer layout's 25-unit top padding, which puts the top of
        // the 30-unit button at the outer layout's top edge.
        params4.setMargins(0, this.controller.scale(-25), 0, 0);
        params4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The close button is pinned right and the back button left, and both have the same size
        // and margin.
        relativeLayout.addView(closeButton, params4);


        // 戻るボタン
        Button backButton = new Button(getOwnerActivity());
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the Back key, this button does not check canGoBack and never dismisses
                // the dialog.
                webView.goBack();
            }
        });

        ScreenUtils.setBackground(backButton, this.backBackground);
        RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(this.controller.scale(30), this.controller.scale(30));
        params5.setMargins(0, this.controller.scale(-25), 0, 0);
        params5.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        relativeLayout.addView(backButton, params5);
        /* 戻るボタンここまで */
    }
}
