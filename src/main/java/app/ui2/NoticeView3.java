/*
 * Shows a web page of notices inside the game's native UI frame, with confirmation prompts before
 * leaving for a shop scene or an outside browser. loadLayout loads the sprite data and works out
 * the WebView's screen rectangle from a named part, and q or r then build the WebView on the UI
 * thread with a URL that carries stored ids, a distribution tag and the app version code. Each
 * frame, u acts on the dialog result, takes the WebView off screen while a dialog shows and
 * rebuilds it afterwards, and counts down the loading-spinner timer. UI-thread code (the posted
 * runnables and NoticeWebClient) and the game loop share webView, container, pendingUrl,
 * dialogAction and waitTimer with no locking.
 */
package app.ui2;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import app.config.CrashReporter;
import app.config.FrameTimer;
import app.config.GameConfig;
import app.config.ReportConfig;
import app.config2.FileSizeTable;
import app.input.KeyInput;
import app.scene.ShopScene;
import app.ui.ChatLogView;
import app.ui.GlTextRenderer;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.SceneManager;
import game.battle.MobCache;

import java.net.URLDecoder;

/**
 * NoticeView - 通知/お知らせページ表示
 */
public class NoticeView3 extends BaseView {
    private boolean opened;
    private boolean suspended;
    /**
     * A value of -1 means no countdown is running; a positive value drops by FrameTimer.getFps()
     * on each update, and the spinner is hidden when it reaches zero.
     */
    public static int waitTimer;
    private boolean loading;
    private boolean finished;
    private WebView webView;
    private LinearLayout container;
    /**
     * While this dialog is shown, u removes the WebView from the root layout so the dialog drawn
     * by p is not hidden behind it.
     */
    private DialogWidget dialog;
    /**
     * Decoded link target saved by NoticeWebClient; u uses it only once the dialog finishes with
     * result 0.
     */
    private String pendingUrl;
    // 確認ダイアログの種類 (1: ショップ, 2: 外部ブラウザ)
    private int dialogAction;
    /**
     * When this is false and no dialog is showing, u calls q to build and attach a new WebView.
     */
    private boolean webViewAttached;
    /**
     * webLeft, webTop, webWidth and webHeight are set by loadLayout and become the WebView's
     * margins and size when it is built.
     */
    private int webLeft;
    private int webTop;
    private int webWidth;
    private int webHeight;

    /**
     * Index 0 is loaded as the layout's sprite file and index 1 is added to it as an extra bitmap.
     */
    private static final String[] partFiles = {
        "/ui/parts01.dat", "/ui/parts_icon01.dat"
    };

    /**
     * Runs on the calling thread before any UI-thread work is posted. warningMode 1 picks frame 4,
     * where p also draws the warning text; any other value picks frame 2. A new dialog is created
     * on every call.
     */
    private void initState() {
        if (GameConfig.warningMode == 1) {
            loadLayout(4);
        } else {
            loadLayout(2);
        }
        opened = true;
        suspended = false;
        loading = true;
        finished = false;
        dialogAction = 0;
        dialog = new DialogWidget();
        pendingUrl = "";
        webViewAttached = false;
        // -1 here makes the next onPageFinished start the 5000 countdown.
        waitTimer = -1;
        dialog.reset();
        dialog.loadResources();
        // Set at once even though the view is added later on the UI thread, so u does not call q
        // again while that runnable is still pending.
        webViewAttached = true;
    }

    /**
     * Reads AID and IID from shared preferences, which give empty strings when a key is missing.
     * Distribution codes 0, 1 and 2 each select a tag, and any other code keeps the default.
     * Example: aid "A1", iid "S2" and versionCode 42 give base +
     * "&a=A1&s=S2&d=<tag>&world=1&version=42&p=android". Values are appended without URL encoding.
     */
    private String buildPageUrl() {
        SharedPreferences sp = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0);
        String iid = sp.getString("IID", "");
        String aid = sp.getString("AID", "");
        String ref = "qme";
        if (ReportConfig.getDistributionCode() == 1) {
            ref = "googleplay";
        } else if (ReportConfig.getDistributionCode() == 2) {
            ref = "amazon";
        } else if (ReportConfig.getDistributionCode() == 0) {
            ref = "galnenia";
        }
        PackageManager pm = ISFramework.getActivity().getPackageManager();
        String version = "9.9.9";
        // If the package lookup throws, "9.9.9" is sent as the version.
        try {
            version = String.valueOf(pm.getPackageInfo(ISFramework.getActivity().getPackageName(), 0).versionCode);
        } catch (Exception ignored) {}
        // Every parameter is joined with '&', so noticeBaseUrl has to end inside a query string
        // already.
        return GameConfig.noticeBaseUrl + "&a=" + aid + "&s=" + iid + "&d=" + ref + "&world=1&version=" + version + "&p=android";
    }

    /**
     * Clears the flags and frees the layout right away on the game thread; the WebView is removed
     * and destroyed later on the UI thread.
     */
    @Override
    public void a() {
        opened = false;
        loading = false;
        ISFramework.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                try {
                    ISFramework.getRootLayout().removeView(container);
                    // The view may already be null when u destroyed it for an open dialog.
                    if (webView != null) {
                        webView.stopLoading();
                        webView.clearCache(true);
                        webView.clearView();
                        ISFramework.getActivity().unregisterForContextMenu(webView);
                        webView.destroy();
                        // With webView null, the next q or r builds a fresh view and container.
                        webView = null;
                    }
                } catch (Exception e) {
                    CrashReporter.report(e);
                    e.printStackTrace();
                }
            }
        });
        dialog.reset();
        b();
        // Resetting the timer stops a later update from showing the spinner again.
        if (ISFramework.isLoadingVisible()) {
            ISFramework.hideLoading();
            waitTimer = -1;
        }
    }

    @Override
    public void b() {
        // After this, loadLayout has to run again through initState before p can draw the layout.
        NativeUImanager.deleteSsaFile("/ui/NoticeView.dat");
    }

    /**
     * ページ描画
     */
    public void p() {
        // Once finished, nothing is drawn. While a dialog is showing, it takes the place of the
        // whole view.
        if (!finished) {
            if (dialog.isShown()) {
                dialog.draw();
                return;
            }
            NativeUImanager.drawSsaOne("/ui/NoticeView.dat");
            GlTextRenderer.setTextColor(0xFFFFFFFF);
            String closeText = ISFramework.getString("back");
            int[] pos = NativeUImanager.getPartsPosition("/ui/NoticeView.dat", "close_button_str");
            // The part's height is used as the font size.
            GlTextRenderer.setFontSize(pos[3] - pos[1]);
            int left = pos[0];
            // Centres the label between the part's left and right edges: with left 100, right 300
            // and a text width of 80, x = 100 + (200 - 80) / 2 = 160.
            pos[0] = left + (int) ((pos[2] - left - GlTextRenderer.measureTextWidth(closeText)) / 2.0f);
            GlTextRenderer.drawText(closeText, pos[0], pos[1]);
            if (GameConfig.warningMode == 1) {
                GlTextRenderer.drawTextCenteredAtPart(
                    ISFramework.getString("warning_message"), "/ui/NoticeView.dat", "warning_mes_center");
            }
        }
    }

    /**
     * 通知ページ表示
     */
    public void q() {
        // If both container and webView still exist, the runnable only adds the existing container
        // again; otherwise it builds both and loads the notice URL.
        initState();
        ISFramework.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if (container == null || webView == null) {
                        container = new LinearLayout(ISFramework.getActivity());
                        container.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
                        webView = new WebView(ISFramework.getActivity());
                        // A background of 0 is fully transparent, so the GL frame shows wherever
                        // the page draws nothing.
                        webView.setBackgroundColor(0);
                        // Routes every link navigation through
                        // NoticeWebClient.shouldOverrideUrlLoading.
                        webView.setWebViewClient(new NoticeWebClient());
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(webWidth, webHeight);
                        lp.leftMargin = webLeft;
                        lp.topMargin = webTop;
                        webView.setLayoutParams(lp);
                        container.addView(webView);
                        webView.getSettings().setJavaScriptEnabled(true);
                        String url = buildPageUrl();
                        webView.loadUrl(url);
                        webView.requestFocus();
                    }
                    ISFramework.getRootLayout().addView(container);
                } catch (Exception e) {
                    CrashReporter.report(e);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * アイテム交換ページ表示
     */
    public void r() {
        // Same as q except for the extra "&l=item_exchanger" parameter. The rebuild in u calls q,
        // so after a dialog closes the notice page loads instead of this one.
        initState();
        ISFramework.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if (container == null || webView == null) {
                        container = new LinearLayout(ISFramework.getActivity());
                        container.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
                        webView = new WebView(ISFramework.getActivity());
                        webView.setBackgroundColor(0);
                        webView.setWebViewClient(new NoticeWebClient());
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(webWidth, webHeight);
                        lp.leftMargin = webLeft;
                        lp.topMargin = webTop;
                        webView.setLayoutParams(lp);
                        container.addView(webView);
                        webView.getSettings().setJavaScriptEnabled(true);
                        String baseUrl = buildPageUrl();
                        String url = baseUrl + "&l=item_exchanger";
                        webView.loadUrl(url);
                        webView.requestFocus();
                    }
                    ISFramework.getRootLayout().addView(container);
                } catch (Exception e) {
                    CrashReporter.report(e);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Parts are read as [left, top, right, bottom]. Example: bounds {40, 10, 600, 400}, base
     * height 20 and viewport x 8 give left 48, top 30, width 560 and height 390.
     */
    public void loadLayout(int page) {
        String dir = ReportConfig.reportDir;
        NativeUImanager.loadSsaFileB(dir, "/ui/NoticeView.dat", partFiles[0], 2.0f);
        NativeUImanager.AddBmpFile(dir, "/ui/NoticeView.dat", partFiles[1]);
        NativeUImanager.gotoFrame("/ui/NoticeView.dat", page);
        int[] bounds = NativeUImanager.getPartsPosition("/ui/NoticeView.dat", "novice_view_hit");
        bounds[1] += GlTextRenderer.getBaseHeight();
        bounds[3] += GlTextRenderer.getBaseHeight();
        webLeft = bounds[0] + GlTextRenderer.getViewportX();
        webTop = bounds[1];
        webWidth = bounds[2] - bounds[0];
        webHeight = bounds[3] - bounds[1];
    }

    /**
     * Called every frame. It first handles a finished dialog, then keeps the WebView in step with
     * the dialog's visibility, runs the spinner timer and checks for a held key.
     */
    public void u() {
        dialog.update();
        if (dialog.isFinished()) {
            int action = dialogAction;
            // Action 1 switches to ShopScene. Action 2 opens pendingUrl with an ACTION_VIEW intent
            // and then ends the process. In both cases an active fight blocks it and posts a chat
            // message instead.
            if (action != 1) {
                if (action == 2 && dialog.getResult() == 0) {
                    if (MobCache.getInstance().hasActiveMob()) {
                        ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("cant_logout_when_fight"));
                    } else {
                        Uri uri = Uri.parse(pendingUrl);
                        Intent intent = new Intent("android.intent.action.VIEW", uri);
                        try {
                            ISFramework.getActivity().startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                        }
                        System.exit(0);
                        finished = true;
                    }
                }
            } else if (dialog.getResult() == 0) {
                if (MobCache.getInstance().hasActiveMob()) {
                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("cant_logout_when_fight"));
                } else {
                    SceneManager.getInstance().changeScene(new ShopScene(9, pendingUrl));
                    finished = true;
                }
            }
            // Resets the dialog after every outcome, including a declined or blocked one, so the
            // same result is not handled again on the next frame.
            dialog.reset();
        }
        if (!finished) {
            if (!dialog.isShown()) {
                if (!webViewAttached) {
                    q();
                }
            } else if (webViewAttached) {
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
                webViewAttached = false;
            }
        }
        // The spinner is shown again if something hid it while the countdown was still running.
        if (waitTimer > 0) {
            waitTimer -= FrameTimer.getFps();
            if (waitTimer <= 0) {
                ISFramework.hideLoading();
                waitTimer = -1;
            } else if (!ISFramework.isLoadingVisible()) {
                ISFramework.showLoading();
            }
        }
        if (KeyInput.isHeld()) {
            // Consumes the pending tap as well as closing the view.
            KeyInput.clearTapped();
            finished = true;
        }
    }

    public boolean w() {
        return finished;
    }

    public void x() {
        // touchNames holds pairs of part name and event, and count is the number of entries, so
        // the loop steps by two.
        int count = NativeUImanager.updateTouchParts("/ui/NoticeView.dat");
        for (int i = 0; i < count; i += 2) {
            String name = NativeUImanager.touchNames[i];
            if (NativeUImanager.touchNames[i + 1].equals("UP") && name.equals("close_button_hit")) {
                finished = true;
            }
        }
        if (KeyInput.isTapped()) {
            finished = true;
        }
        // Touches reach the dialog only while it accepts input.
        if (dialog.isInteractive()) {
            dialog.processTouch();
        }
    }

    /**
     * WebView用クライアント
     */
    // The names the field scene calls the notice by.
    public void show() {
        q();
    }

    public void update() {
        u();
    }

    public boolean isFinished() {
        return w();
    }

    public void draw() {
        p();
    }

    public void handleTouch() {
        x();
    }

    public void close() {
        a();
    }

    /**
     * Its callbacks run on the UI thread and write fields that u and p read on the game thread.
     */
    public final class NoticeWebClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // The first load after initState (timer -1) starts a 5000 countdown. A later load
            // while the spinner is visible sets 1, so the next update hides the spinner.
            loading = false;
            if (waitTimer == -1) {
                waitTimer = 5000;
            } else if (ISFramework.isLoadingVisible()) {
                waitTimer = 1;
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            try {
                if (MobCache.getInstance().hasActiveMob()) {
                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("cant_logout_when_fight"));
                } else {
                    FileSizeTable.refresh();
                    if (!FileSizeTable.isTrialMode()) {
                        // The spinner is shown before branching and stays up until onPageFinished
                        // or the countdown hides it.
                        ISFramework.showLoading();
                        if (url.startsWith("gotoshop:")) {
                            String shopUrl = URLDecoder.decode(url.substring(11), "utf-8");
                            pendingUrl = shopUrl;
                            dialog.loadResources();
                            dialog.reset();
                            String[] msgs = {
                                ISFramework.getString("online_web"),
                                ISFramework.getString("Are_you_sure"),
                                ""
                            };
                            dialog.setupChoiceDialogEmpty(msgs, ISFramework.getString("yes"), ISFramework.getString("no"));
                            // Tells u to open ShopScene with pendingUrl when this dialog is
                            // confirmed.
                            dialogAction = 1;
                        } else if (url.startsWith("asobimobrowser://")) {
                            String browserUrl = URLDecoder.decode(url.substring("asobimobrowser://".length()), "utf-8");
                            // A second decoding pass unwraps targets that were encoded twice:
                            // "%253A" becomes "%3A" and then ":".
                            browserUrl = URLDecoder.decode(browserUrl, "utf-8");
                            Uri.parse(browserUrl);
                            pendingUrl = browserUrl;
                            dialog.loadResources();
                            dialog.reset();
                            String[] msgs = {
                                ISFramework.getString("menu_button_information_link"),
                                ISFramework.getString("Are_you_sure"),
                                ""
                            };
                            dialog.setupChoiceDialogEmpty(msgs, ISFramework.getString("yes"), ISFramework.getString("no"));
                            // Tells u to open pendingUrl outside the app when this dialog is
                            // confirmed.
                            dialogAction = 2;
                        } else {
                            view.loadUrl(url);
                        }
                    }
                }
            } catch (Exception e) {
            }
            return true;
        }
    }
}
