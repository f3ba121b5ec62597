// Stand-in: the web pages on the phone's screen, a shadow of Robolectric's WebView, which fetches
// and draws nothing. Each page that the program asks to load finishes as a page that loaded does
// on a phone: started, progress 100, finished, on the WebView's own clients. The launcher lists the
// address that each shown WebView was asked to load ("page: URL"), and the command "link URL"
// plays a tap on a link of the page on top: the address goes to that WebView's client
// (shouldOverrideUrlLoading), as a tapped link would, and is loaded when the client lets it.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class WebPages extends ShadowWebView {
    @RealObject private WebView view;
    private int progress;

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> headers) {
        super.loadUrl(url, headers);
        progress = 0;
        // Unlike a real WebView, which fetches and draws the page and reports its start, progress
        // and finish as it loads, this shadow fetches nothing and, on the next main-looper turn,
        // reports started, 100 and finished at once.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (wasDestroyCalled()) return;
            if (getWebViewClient() != null) getWebViewClient().onPageStarted(view, url, null);
            progress = 100;
            if (getWebChromeClient() != null) getWebChromeClient().onProgressChanged(view, 100);
            if (getWebViewClient() != null) getWebViewClient().onPageFinished(view, url);
        });
    }

    /**
     * Only 0 or 100 here, where a real WebView also reports values in between while loading.
     */
    @Implementation
    protected int getProgress() {
        return progress;
    }

    static void install() {
        PhoneRun.commands.put("link", WebPages::link);
    }

    /** The shown WebViews, the one on top last. */
    static List<WebView> shown(Activity activity) {
        List<WebView> views = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), views);
        return views;
    }

    /** One "page: URL" line for each shown WebView. */
    static List<String> pages(Activity activity) {
        List<String> lines = new ArrayList<>();
        for (WebView view : shown(activity)) lines.add("page: " + shadowOf(view).getLastLoadedUrl());
        return lines;
    }

    private static void collect(View view, List<WebView> found) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof WebView) found.add((WebView) view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), found);
        }
    }

    private static void link(String url) {
        List<WebView> views = shown(com.galnenia.iruna_alpha.ISFramework.getActivity());
        if (views.isEmpty()) {
            System.out.println("no page shows");
            return;
        }
        WebView view = views.get(views.size() - 1);
        WebViewClient client = shadowOf(view).getWebViewClient();
        if (client == null || !client.shouldOverrideUrlLoading(view, url)) view.loadUrl(url);
    }
}
