/*
 * Overlays a shop login page in an Android WebView on top of the game's root layout, framed by a
 * natively drawn notice frame with a close button. The static initializer picks a test or a
 * production login URL from the release mode. show() resets the state, then on the UI thread
 * builds the container and WebView if needed, loads the URL from buildUrl() and attaches the
 * container. checkCloseButton() polls touches; on release of the close button it tears down the
 * view through hide(), requests the charge item list and marks the view closed, which stops
 * draw().
 */
package app.ui2;

import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import app.config.CrashReporter;
import app.config.ReportConfig;
import app.ui.GlTextRenderer;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

public class LoginWebView extends NoticeView2 {
    /**
     * Chosen once when the class loads; release mode 1 selects the test host.
     */
    protected static String loginUrl;

    static {
        if (ReportConfig.getReleaseMode() == 1) {
            loginUrl = "http://test.game-shop.example/shop.php?act=login";
        } else {
            loginUrl = "https://game-shop.example/shop.php?act=login";
        }
    }

    protected String buildUrl(int i) {
        // Missing preference values come back as empty strings, so every query parameter is still
        // present, only empty.
        SharedPreferences preferences = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0);
        byte distributionCode = ReportConfig.getDistributionCode();
        // Amazon builds identify the user by the Amazon id instead of the Google id
        String string2 = (distributionCode == 2 ? preferences.getString("AMA_ID", "") : preferences.getString("GID", ""));
        String string3 = preferences.getString("IID", "");
        String string4 = preferences.getString("AID", "");
        // Distribution codes 1, 2 and 0 map to fixed labels, and any other code maps to the fourth
        // label.
        String string5 = (ReportConfig.getDistributionCode() == 1 ? "googleplay" : (ReportConfig.getDistributionCode() == 2 ? "amazon" : (ReportConfig.getDistributionCode() == 0 ? "galnenia" : "qme")));
        String string6 = "";
        // Only arguments 1 and 0 add a shop suffix; any other value builds the bare login URL.
        if (i == 1) {
            string6 = "&l=direct_shop&id=3";
        } else if (i == 0) {
            string6 = "&l=direct_shop&id=4";
        }
        // With i == 1 the URL ends in "&p=android&l=direct_shop&id=3", after the a, g, s and d
        // parameters in that order.
        return loginUrl + "&a=" + string4 + "&g=" + string2 + "&s=" + string3 + "&d=" + string5 + "&p=android" + string6;
    }

    @Override
    public void hide() {
        // The flags are cleared at once on the calling thread, while the view teardown is posted
        // and runs later on the UI thread.
        this.active = false;
        this.loading = false;
        ISFramework.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The container is detached before the WebView is destroyed; nulling webView
                    // makes the next show() build a new one and load the URL again.
                    ISFramework.getRootLayout().removeView(LoginWebView.this.container);
                    if (LoginWebView.this.webView != null) {
                        LoginWebView.this.webView.stopLoading();
                        LoginWebView.this.webView.clearCache(true);
                        LoginWebView.this.webView.clearView();
                        ISFramework.getActivity().unregisterForContextMenu(LoginWebView.this.webView);
                        LoginWebView.this.webView.destroy();
                        LoginWebView.this.webView = null;
                    }
                } catch(Exception e) {
                    CrashReporter.report(e);
                    e.printStackTrace();
                }
            }
        });
        unloadNotice();
        // noticeCountdown is set to -1 only when the loading overlay was showing.
        if (ISFramework.isLoadingVisible()) {
            ISFramework.hideLoading();
            noticeCountdown = -1;
        }
    }

    @Override
    public void unloadNotice() {
        NativeUImanager.deleteSsaFile("/ui/NoticeView.dat");
    }

    @Override
    public void draw() {
        if (!this.closed) {
            String dd = "/ui/NoticeView.dat";
            String string = ISFramework.getString("back");
            NativeUImanager.drawSsaOne(dd);
            GlTextRenderer.setTextColor(-1);
            int[] parray = NativeUImanager.getPartsPosition(dd, "close_button_str");
            // The font size equals the height of the close_button_str part.
            GlTextRenderer.setFontSize(parray[3] - parray[1]);
            int f = parray[0];
            // center the label horizontally inside the button
            float centerOffset = (parray[2] - parray[0] - GlTextRenderer.measureTextWidth(string)) / 2.0f;
            // For a button from x 100 to 300 and a label width of 80, the offset is 60, so the
            // text starts at x 160.
            parray[0] = f + ((int) centerOffset);
            GlTextRenderer.drawText(string, parray[0], parray[1]);
        }
    }

    @Override
    public void tickCountdown() {
        LoginWebView.super.tickCountdown();
    }

    @Override
    public void checkCloseButton() {
        int length = NativeUImanager.updateTouchParts("/ui/NoticeView.dat");
        for (int i = 0; i < length; i += 2) {
            String string = NativeUImanager.touchNames[i];
            // Only a release (UP) on close_button_hit closes the view. The order is teardown
            // first, then the item list request, then closed, after which draw() renders nothing.
            if (NativeUImanager.touchNames[i + 1].equals("UP") && string.equals("close_button_hit")) {
                hide();
                NativeConnection.sendChargeItemList();
                this.closed = true;
            }
        }
    }

    public void show(int i) {
        // reset() runs on the calling thread before the view work is posted to the UI thread.
        reset();
        ISFramework.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An existing container and WebView are reused as they are, and only a newly
                    // built WebView loads the URL, so a reused view keeps the page loaded by the
                    // earlier call's argument.
                    if (LoginWebView.this.container == null || LoginWebView.this.webView == null) {
                        LoginWebView.this.container = new LinearLayout(ISFramework.getActivity());
                        // -1 for both sizes makes the container fill its parent.
                        LoginWebView.this.container.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
                        LoginWebView.this.webView = new WebView(ISFramework.getActivity());
                        LoginWebView.this.webView.setBackgroundColor(0);
                        LoginWebView.this.webView.setWebViewClient(new NoticeWebClient());
                        // Size and margins come from the inherited view rectangle fields, which
                        // places the page inside the native frame.
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LoginWebView.this.viewWidth, LoginWebView.this.viewHeight);
                        layoutParams.leftMargin = LoginWebView.this.viewX;
                        layoutParams.topMargin = LoginWebView.this.viewY;
                        LoginWebView.this.webView.setLayoutParams(layoutParams);
                        LoginWebView.this.container.addView(LoginWebView.this.webView);
                        LoginWebView.this.webView.getSettings().setJavaScriptEnabled(true);
                        String fullUrl = LoginWebView.this.buildUrl(i);
                        LoginWebView.this.webView.loadUrl(fullUrl);
                        LoginWebView.this.webView.requestFocus();
                    }
                    // The container is attached on every call, whether it was newly built or
                    // reused.
                    ISFramework.getRootLayout().addView(LoginWebView.this.container);
                } catch(Exception e) {
                    CrashReporter.report(e);
                    e.printStackTrace();
                }
            }
        });
    }
}
