/*
 * Shows a notice page in an Android WebView laid over a native UI layout, with back, top and
 * older-notice buttons drawn by the game renderer. The constructor loads the layout and derives
 * the WebView's screen rectangle from a hit part; show or showWithPath then builds the WebView on
 * the UI thread and adds it to the root layout. NoticeWebClient intercepts every link and can
 * raise a yes/no DialogWidget, recording in action what to do if it is confirmed. update, called
 * each frame, acts on the dialog result, removes the WebView while the dialog is up, restores it
 * afterwards and sets closed on back; callers poll isClosed.
 */
package app.ui2;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import app.config.CrashReporter;
import app.config.GameConfig;
import app.config.ReportConfig;
import app.config2.FileSizeTable;
import app.input.KeyInput;
import app.player.PlayerActor;
import app.scene.ShopScene;
import app.ui.ChatLogView;
import app.ui.GlTextRenderer;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.SceneManager;
import game.battle.MobCache;

import java.net.URLDecoder;

public class NoticeView extends Screen {
    /**
     * Resolved against ReportConfig.reportDir by loadLayout.
     */
    private static final String[] partFiles = {
            "/ui/parts01.dat",
            "/ui/parts_icon01.dat"};
    private WebView webView;
    private DialogWidget controller;
    private int leftX;
    private int topY;
    private int width;
    private int height;
    /**
     * URL taken from an intercepted link; update uses it once the dialog is confirmed.
     */
    private String pendingUrl;
    private boolean visible;
    private boolean showing;
    /**
     * Set true when show or showWithPath starts a page, and cleared by onPageFinished.
     */
    private boolean pendingHide;
    private boolean closed;
    /**
     * True from show until the WebView is torn down for a dialog; update uses it to decide whether
     * to remove the view or rebuild it.
     */
    private boolean started;
    private LinearLayout container;
    /**
     * Pending dialog action: 0 is none, 1 opens the in-game shop with pendingUrl, and 2 opens
     * pendingUrl in an external app.
     */
    private int action;


    public NoticeView(int frameIndex) {
        loadLayout(frameIndex);
        int[] rect =
                NativeUImanager.getPartsPosition("/ui/NoticeView.dat",
                        "novice_view_hit");
        // The part rectangle is [left, top, right, bottom] in layout space, and only the left edge
        // is shifted by the viewport X offset. For example, a rectangle from 100 to 500 with
        // offset 40 gives a leftMargin of 140 and a width of 400.
        this.leftX = rect[0] + GlTextRenderer.getViewportX();
        this.topY = rect[1];
        this.width = rect[2] - rect[0];
        this.height = rect[3] - rect[1];
        this.showing = false;
        this.pendingHide = false;
        this.closed = false;
        this.controller = new DialogWidget();
        this.pendingUrl = "";
        this.started = false;
        this.action = 0;
    }

    public final class NoticeWebClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            pendingHide = false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // URLs are logged only when the release mode is 1.
            if (ReportConfig.getReleaseMode() == 1) {
                Log.i("DEBUG", url);
            }

            try {
                // During a fight every link is refused with a chat message and nothing loads.
                if (MobCache.getInstance().hasActiveMob()) {
                    ChatLogView.getInstance().addMessage(8, 0,
                            ISFramework.getString("cant_logout_when_fight"));
                    return true;
                } else if (!FileSizeTable.getInstance().isTrialMode()) {
                    if (url.startsWith("gotoshop:")) {
                        // Strips a fixed 11-character prefix and URL-decodes the rest once before
                        // storing it as pendingUrl.
                        String newurl = url.substring(11);
                        if (ReportConfig.getReleaseMode() == 1) {
                            Log.i("DEBUG", newurl);
                        }

                        newurl = URLDecoder.decode(newurl, "utf-8");
                        if (ReportConfig.getReleaseMode() == 1) {
                            Log.i("DEBUG", newurl);
                        }

                        pendingUrl = newurl;
                        // Loading and resetting before setup gives a fresh confirm dialog; on the
                        // next update it is shown, and the WebView is removed.
                        controller.loadResources();
                        controller.reset();
                        String[] text = null;
                        text = new String[]{ISFramework.getString("online_web"),
                                ISFramework.getString("Are_you_sure"), ""};
                        controller
                                .setupChoiceDialogEmpty(text, ISFramework.getString("yes"),
                                        ISFramework.getString("no"));
                        action = 1;
                    } else if (url.startsWith("asobimobrowser://")) {
                        String newurl = url.substring("asobimobrowser://".length());

                        // The target is encoded twice
                        newurl = URLDecoder.decode(newurl, "utf-8");
                        newurl = URLDecoder.decode(newurl, "utf-8");

                        Uri uri = Uri.parse(newurl);

                        if (ReportConfig.getReleaseMode() == 1) {
                            Log.i("DEBUG", newurl);
                        }

                        pendingUrl = newurl;

                        controller.loadResources();
                        controller.reset();

                        String[] text = {ISFramework.getString("menu_button_information_link"),
                                ISFramework.getString("Are_you_sure"), ""};
                        controller.setupChoiceDialogEmpty(text,
                                ISFramework.getString("yes"), ISFramework.getString("no"));

                        action = 2;
                    } else {
                        // Ordinary links are loaded in the same WebView explicitly, because the
                        // true returned below stops the default load.
                        view.loadUrl(url);
                    }
                }
            } catch (Exception e) {
            }

            // Always true, so the WebView never follows a link on its own; an exception, such as a
            // decoding failure, leaves the link unfollowed.
            return true;
        }
    }

    @Override
    public void onStart() {
        this.showing = false;
        this.pendingHide = false;

        // runOnUiThread runs the teardown at once on the UI thread and otherwise posts it, so it
        // may finish after onStart returns.
        ISFramework.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                try {
                    ISFramework.getRootLayout().removeView(container);
                    if (webView != null) {
                        webView.stopLoading();
                        webView.clearCache(true);
                        webView.clearView();
                        ISFramework.getActivity().unregisterForContextMenu(webView);
                        webView.destroy();
                        webView = null;
                    }
                } catch (Exception e) {
                    CrashReporter.report(e);
                    e.printStackTrace();
                }

            }
        });
        // onStop unloads the native layout, so a later draw needs loadLayout to run again first.
        this.onStop();
        this.controller.reset();
    }

    @Override
    public void onStop() {
        NativeUImanager.deleteSsaFile("/ui/NoticeView.dat");
    }

    public void loadPage(final String suffix) {
        ISFramework.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // Needs a live webView; when it has been destroyed, the null access is caught
                    // and reported.
                    webView.loadUrl(baseUrl() + suffix);
                } catch (Exception e) {
                    CrashReporter.report(e);
                    e.printStackTrace();
                }

            }
        });
    }

    public void draw() {
        if (!this.closed) {
            // While the dialog is up it replaces the whole view; otherwise the layout and button
            // labels are drawn.
            if (this.controller.isShown()) {
                this.controller.draw();
            } else {
                NativeUImanager.drawSsaOne("/ui/NoticeView.dat");
                // -1 has all bits set, which is opaque white as an ARGB int.
                GlTextRenderer.setTextColor(-1);
                GlTextRenderer
                        .drawTextCenteredAtPart(ISFramework.getString("back"),
                                "/ui/NoticeView.dat",
                                "close_button_center");
                if (GameConfig.noticeMenuEnabled == 1) {
                    // Mode 1 labels the top button notice_top and mode 2 notice_list; any other
                    // value leaves it without a label.
                    switch (GameConfig.noticeTopButtonMode) {
                        case 1:
                            GlTextRenderer
                                    .drawTextCenteredAtPart(ISFramework.getString("notice_top"),
                                            "/ui/NoticeView.dat",
                                            "top_button_center");
                            break;
                        case 2:
                            GlTextRenderer
                                    .drawTextCenteredAtPart(ISFramework.getString("notice_list"),
                                            "/ui/NoticeView.dat",
                                            "top_button_center");
                    }

                    GlTextRenderer.drawTextCenteredAtPart(ISFramework.getString("notice_old"),
                            "/ui/NoticeView.dat", "old_button_center");
                }

            }
        }
    }

    public void show() {
        this.showing = true;
        this.visible = false;
        this.pendingHide = true;
        this.closed = false;
        // Clearing action stops an earlier pending choice from being applied.
        this.action = 0;

        ISFramework.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // An existing WebView and container are reused with their current page; only
                    // when one is missing is a new pair built and the default notice page loaded.
                    if (container == null || webView == null) {
                        container = new LinearLayout(ISFramework.getActivity());
                        // -1 is MATCH_PARENT for both dimensions.
                        container.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
                        webView = new WebView(ISFramework.getActivity());
                        // Colour 0 is fully transparent, so the native layout shows around and
                        // behind the page.
                        webView.setBackgroundColor(0);
                        webView.setWebViewClient(new NoticeWebClient());

                        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(width, height);
                        lparams.leftMargin = leftX;
                        lparams.topMargin = topY;

                        webView.setLayoutParams(lparams);
                        container.addView(webView);
                        webView.getSettings().setJavaScriptEnabled(true);
                        webView.loadUrl("https://notice-portal.example/information_app?dist=googleplay&num=5");
                        webView.requestFocus();
                    }

                    ISFramework.getRootLayout().addView(container);
                } catch (Exception e) {
                    CrashReporter.report(e);
                    e.printStackTrace();
                }

            }
        });
        this.controller.reset();
        this.controller.loadResources();
        // started is true at once, although the view is attached later on the UI thread.
        this.started = true;
    }

    public void loadLayout(int frameIndex) {
        NativeUImanager.loadSsaFileB(ReportConfig.reportDir, "/ui/NoticeView.dat", partFiles[0], 2.0F);
        NativeUImanager.AddBmpFile(ReportConfig.reportDir, "/ui/NoticeView.dat", partFiles[1]);
        NativeUImanager.gotoFrame("/ui/NoticeView.dat", frameIndex);
    }

    public void update() {
        this.controller.update();
        if (this.controller.isFinished()) {
            // Only result 0 triggers an action; any other result just resets the dialog below.
            switch (this.action) {
                case 1:
                    if (controller.getResult() == 0) {
                        // The fight check is repeated because a fight may begin while the dialog
                        // is open.
                        if (MobCache.getInstance().hasActiveMob()) {
                            ChatLogView.getInstance().addMessage(8, 0,
                                    ISFramework.getString("cant_logout_when_fight"));
                        } else {
                            // The login state is saved before switching to a ShopScene in mode 3
                            // with pendingUrl, and closed tells the caller to drop this view.
                            PlayerActor.getInstance2().saveLoginState();
                            SceneManager.getInstance()
                                    .changeScene(new ShopScene(3, pendingUrl));
                            closed = true;
                        }
                    }
                    break;
                case 2:
                    if (controller.getResult() == 0) {
                        if (MobCache.getInstance().hasActiveMob()) {
                            ChatLogView.getInstance().addMessage(8, 0,
                                    ISFramework.getString("cant_logout_when_fight"));
                        } else {
                            Uri uri = Uri.parse(this.pendingUrl);
                            Intent intent = new Intent("android.intent.action.VIEW", uri);
                            try {
                                ISFramework.getActivity().startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                            }

                            // After handing the URL to another app, the process exits through
                            // System.exit(0).
                            System.exit(0);
                            this.closed = true;
                        }
                    }
            }

            // Reset after handling so that the same finished dialog is not acted on again next
            // frame.
            this.controller.reset();
        }

        if (!this.closed) {
            if (this.controller.isShown()) {
                // The web view is removed while the dialog is shown
                if (this.started) {
                    ISFramework.getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                ISFramework.getRootLayout().removeView(container);
                                if (webView != null) {
                                    webView.stopLoading();
                                    webView.clearCache(true);
                                    webView.clearView();
                                    ISFramework.getActivity().unregisterForContextMenu(webView);
                                    webView.destroy();
                                    webView = null;
                                }
                            } catch (Exception e) {
                                CrashReporter.report(e);
                                e.printStackTrace();
                            }

                        }
                    });
                    this.started = false;
                }
            } else if (!this.started) {
                // Because the teardown nulled webView, show builds a new one, so after a declined
                // link the view returns on the default notice page, not the page that was open.
                this.show();
            }
        }

        // The back key closes the view; while the confirm dialog shows, its update takes the key first.
        if (KeyInput.isTapped()) {
            KeyInput.clearTapped();
            closed = true;
        }
    }

    /**
     * Base to which loadPage appends its suffix.
     */
    private String baseUrl() {
        String url = new String();
        url = url + "https://notice-portal.example/information_app?dist=googleplay";
        return url;
    }

    /**
     * Base to which showWithPath appends its path.
     */
    public String getUrl() {
        return "https://notice-portal.example/";
    }

    public boolean isClosed() {
        return this.closed;
    }

    public boolean isShown() {
        // Reports started, not whether the WebView is actually on screen yet.
        return this.started;
    }

    public void handleInput() {
        // Reacts on UP rather than DOWN, and handles every hit in one call because there is no
        // break.
        int totalParts = NativeUImanager.updateTouchParts("/ui/NoticeView.dat");
        for (int i = 0; i < totalParts; i += 2) {
            String name = NativeUImanager.touchNames[i];
            if (NativeUImanager.touchNames[i + 1].equals("UP")) {
                if (name.equals("close_button_hit")) {
                    this.closed = true;
                } else if (name.equals("top_button_hit")) {
                    // The top button appends one query parameter; the old button loads the base
                    // URL alone.
                    this.loadPage("&num=5");
                } else if (name.equals("old_button_hit")) {
                    this.loadPage("");
                }
            }
        }
        // Touches reach the dialog only while it is interactive.
        if (controller.isInteractive()) {
            controller.processTouch();
        }
    }

    public void showWithPath(final String path) {
        this.showing = true;
        this.visible = false;
        this.pendingHide = true;
        this.closed = false;
        this.action = 0;
        // Clearing both references forces the UI-thread block to build a new WebView and container
        // and load getUrl() plus path, whatever was shown before.
        this.webView = null;
        this.container = null;

        ISFramework.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if (container == null || webView == null) {
                        container = new LinearLayout(ISFramework.getActivity());
                        container.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
                        webView = new WebView(ISFramework.getActivity());
                        webView.setBackgroundColor(0);
                        webView.setWebViewClient(new NoticeWebClient());

                        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(width, height);
                        lparams.leftMargin = leftX;
                        lparams.topMargin = topY;


                        webView.setLayoutParams(lparams);
                        container.addView(webView);
                        webView.getSettings().setJavaScriptEnabled(true);
                        String baseUrl = NoticeView.this.getUrl();
                        webView.loadUrl(baseUrl + path);
                        webView.requestFocus();
                    }

                    ISFramework.getRootLayout().addView(container);
                } catch (Exception e) {
                    CrashReporter.report(e);
                    e.printStackTrace();
                }

            }
        });
        this.controller.reset();
        this.controller.loadResources();
        this.started = true;
    }
}
