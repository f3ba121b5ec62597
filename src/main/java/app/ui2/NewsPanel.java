/*
 * Shows a news page in an Android WebView laid over the game's native UI. show loads the news_log
 * layout from app resources, records the nine log text positions and the row height, then on the
 * UI thread builds a LinearLayout holding a WebView sized to the panel and attaches it to the root
 * layout. showUrl and showUrlWithColor do the same for a given address. View work is posted with
 * runOnUiThread, while the visible and loading flags are set on the calling thread, and
 * NewsWebViewClient clears loading when a page finishes. onStart detaches and destroys the
 * WebView, then unloads the layout through onStop.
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
import app.config.ReportConfig;
import app.scene.ShopScene;
import app.ui.GlTextRenderer;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.SceneManager;
import com.galnenia.iruna_en.R;

import java.net.URLDecoder;
import java.util.Vector;

public class NewsPanel extends BaseView {
  private static final String[] assetPaths = { "/ui/parts01.dat", "/ui/parts_icon01.dat" };
  private WebView webView;
  private LinearLayout container;
  /**
   * The x and y of each of the nine log_str parts, copied in show.
   */
  private int[][] partPositions = new int[9][2];
  private Vector lines = new Vector();
  /**
   * Panel rectangle in layout pixels; only the x origin is shifted by the renderer's viewport
   * offset.
   */
  private int originX, originY, width, height;
  private boolean visible, textReady;
  private int rowHeight;
  /**
   * True from a show call until the WebView reports a finished page.
   */
  private boolean loading;
  /**
   * Address last given to showUrl or showUrlWithColor; it is loaded only when a new WebView is
   * built.
   */
  private String url;

  public NewsPanel(int x, int y, int w, int h) {
    originX = (x + GlTextRenderer.getViewportX());
    originY = (y);
    width = w;
    height = h;
    visible = false;
    loading = false;
  }

  private String buildLatestNewsUrl() {
    String baseUrl = new String();
    baseUrl = "http://game-news.example/information_app?dist=googleplay&num=5";
    return baseUrl;
  }

  private String buildNewsUrl() {
    String baseUrl = new String();
    baseUrl = "http://game-news.example/information_app?dist=googleplay";
    return baseUrl;
  }

  /**
   * Cuts the text into 18-character lines and scales the sw_point part vertically by 9 over the
   * line count: 40 characters give lines of 18, 18 and 4, so the scale is 3.0. An empty string
   * still adds one empty line, so the divisor is never zero.
   */
  public void wrapText(String text) {
    int chunk;
    lines.clear();
    textReady = true;
    while (true) {
      chunk = 18;
      if (chunk > text.length())
        chunk = text.length();
      lines.add(text.substring(0, chunk));
      text = text.substring(chunk);
      if (text.length() <= 0)
        break;
    }
    NativeUImanager.changeScale("/ui/news_log.dat", "sw_point", 1.0f, 9.0f / lines.size());
  }

  @Override
  public void onStart() {
    visible = false;
    loading = false;
    // Teardown runs on the UI thread, and errors there are reported to CrashReporter instead of
    // being thrown.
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
            // Clearing the field makes the next show call build a fresh WebView.
            webView = null;
          }
        } catch (Exception ex) {
          CrashReporter.report(ex);
          ex.printStackTrace();
        }
      }
    });
    // The layout is unloaded on the calling thread right away, which may happen before the posted
    // teardown has run.
    onStop();
  }

  @Override
  public void onStop() {
    NativeUImanager.deleteSsaFile("/ui/news_log.dat");
  }

  public void gotoFrame(int frame) {
    NativeUImanager.gotoFrame("/ui/news_log.dat", frame);
  }

  /**
   * Appends the given string to the latest-news address. If show hasn't built the WebView yet, the
   * call fails inside the try, and the error is only reported.
   */
  public void loadLatestPage(final String offset) {
    ISFramework.getActivity().runOnUiThread(new Runnable() {
      private String page = offset;
      public void run() {
        String pageUrl = buildLatestNewsUrl();
        try {
          webView.loadUrl(pageUrl + page);
        } catch (Exception ex) {
          CrashReporter.report(ex);
          ex.printStackTrace();
        }
      }
    });
  }

  /**
   * Same as loadLatestPage, but uses the full news address.
   */
  public void loadNewsPage(final String offset) {
    ISFramework.getActivity().runOnUiThread(new Runnable() {
      private String page = offset;
      public void run() {
        try {
          String pageUrl = buildNewsUrl();
          webView.loadUrl(pageUrl + page);
        } catch (Exception ex) {
          CrashReporter.report(ex);
          ex.printStackTrace();
        }
      }
    });
  }

  public void reset() {
  }
  public void show() {
    byte[] ssaData = NativeUImanager.loadRawResource(R.raw.news_log);
    byte[] bmpData = NativeUImanager.loadRawResource(R.drawable.parts01);
    // The layout is built only when both resources are non-empty, but the icon bitmap is added
    // either way.
    if ((ssaData.length != 0) && (bmpData.length != 0))
      NativeUImanager.loadSSaFromByte("/ui/news_log.dat", assetPaths[0], ssaData, bmpData, 2.0f);
    byte[] iconData = NativeUImanager.loadRawResource(R.drawable.parts_icon01);
    NativeUImanager.addBmpFromByte("/ui/news_log.dat", assetPaths[1], iconData);
    int[][] positions = new int[9][4];
    positions[0] = NativeUImanager.getPartsPosition("/ui/news_log.dat", "log_str0");
    positions[1] = NativeUImanager.getPartsPosition("/ui/news_log.dat", "log_str1");
    positions[2] = NativeUImanager.getPartsPosition("/ui/news_log.dat", "log_str2");
    positions[3] = NativeUImanager.getPartsPosition("/ui/news_log.dat", "log_str3");
    positions[4] = NativeUImanager.getPartsPosition("/ui/news_log.dat", "log_str4");
    positions[5] = NativeUImanager.getPartsPosition("/ui/news_log.dat", "log_str5");
    positions[6] = NativeUImanager.getPartsPosition("/ui/news_log.dat", "log_str6");
    positions[7] = NativeUImanager.getPartsPosition("/ui/news_log.dat", "log_str7");
    positions[8] = NativeUImanager.getPartsPosition("/ui/news_log.dat", "log_str8");
    for (int i = 0; i < partPositions.length; i++) {
      partPositions[i][0] = positions[i][0];
      partPositions[i][1] = positions[i][1];
    }
    // Row height is the difference between entries 3 and 1 of the first part, scaled by 10/9: a
    // difference of 27 gives 30.
    rowHeight = (positions[0][3] - positions[0][1]) * 10 / 9;
    visible = true;
    textReady = false;
    loading = true;
    ISFramework.getActivity().runOnUiThread(new Runnable() {
      public void run() {
        try {
          // An existing WebView is reused and not reloaded, but the container is added to the root
          // layout on every call.
          if (container == null || webView == null) {
            container = new LinearLayout(ISFramework.getActivity());
            container.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));

            webView = new WebView(ISFramework.getActivity());
            // Colour 0 makes the view's background transparent over the game.
            webView.setBackgroundColor(0);
            webView.setWebViewClient(new NewsWebViewClient());

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
            layoutParams.leftMargin = originX;
            layoutParams.topMargin = originY;
            webView.setLayoutParams(layoutParams);
            container.addView(webView);

            // JavaScript is enabled so pages can run scripts. The first page is the latest-news
            // address with no offset.
            webView.getSettings().setJavaScriptEnabled(true);
            String pageUrl = buildLatestNewsUrl();
            webView.loadUrl(pageUrl);
            webView.requestFocus();
          }
          ISFramework.getRootLayout().addView(container);
        } catch (Exception ex) {
          CrashReporter.report(ex);
          ex.printStackTrace();
        }
      }
    });
  }

  public void showUrl(final String pageUrl) {
    visible = true;
    textReady = false;
    loading = true;
    url = pageUrl;
    ISFramework.getActivity().runOnUiThread(new Runnable() {
      public void run() {
        try {
          // If a WebView already exists, url is stored but not loaded, so the old page stays on
          // screen.
          if (container == null || webView == null) {
            container = new LinearLayout(ISFramework.getActivity());
            container.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));

            webView = new WebView(ISFramework.getActivity());
            webView.setBackgroundColor(0);
            webView.setWebViewClient(new NewsWebViewClient());

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
            layoutParams.leftMargin = originX;
            layoutParams.topMargin = originY;
            webView.setLayoutParams(layoutParams);
            container.addView(webView);

            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl(url);
            webView.requestFocus();
          }
          ISFramework.getRootLayout().addView(container);
        } catch (Exception ex) {
          CrashReporter.report(ex);
          ex.printStackTrace();
        }
      }
    });
  }

  public void showUrlWithColor(final String pageUrl, final int bgColor) {
    visible = true;
    textReady = false;
    loading = true;
    url = pageUrl;
    ISFramework.getActivity().runOnUiThread(new Runnable() {
      public void run() {
        try {
          if (container == null || webView == null) {
            container = new LinearLayout(ISFramework.getActivity());
            container.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));

            webView = new WebView(ISFramework.getActivity());
            // The colour applies only to a newly built WebView.
            webView.setBackgroundColor(bgColor);
            webView.setWebViewClient(new NewsWebViewClient());

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
            layoutParams.leftMargin = originX;
            layoutParams.topMargin = originY;
            webView.setLayoutParams(layoutParams);
            container.addView(webView);

            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl(url);
            webView.requestFocus();
          }
          ISFramework.getRootLayout().addView(container);
        } catch (Exception ex) {
          CrashReporter.report(ex);
          ex.printStackTrace();
        }
      }
    });
  }

  public boolean isLoading() {
    return loading;
  }

  public boolean isTextReady() {
    return textReady;
  }

  public boolean isVisible() {
    return visible;
  }

  public final class NewsWebViewClient
    extends WebViewClient {
    @Override
    public void onPageFinished(WebView view, String url) {
      // Clears loading for every finished page, including pages opened from links.
      NewsPanel.this.loading = false;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      // Always returns true, so the WebView never navigates on its own; other addresses are loaded
      // explicitly through view.loadUrl. Any exception, such as a malformed escape in decoding, is
      // swallowed.
      if (ReportConfig.getReleaseMode() == 1)
        Log.i("DEBUG", url);
      try {
        if (url.startsWith("gotoshop:")) {
          // Everything from index 11 onward is URL-decoded and used as the shop id for ShopScene.
          String shopName = url.substring(11);
          if (ReportConfig.getReleaseMode() == 1)
            Log.i("DEBUG", shopName);
          String shopId = URLDecoder.decode(shopName, "utf-8");
          if (ReportConfig.getReleaseMode() == 1)
            Log.i("DEBUG", shopId);
          SceneManager.getInstance().changeScene(new ShopScene(9, shopId));
        } else if (url.startsWith("asobimobrowser://")) {
          // The remainder after the 17-character prefix is decoded twice before parsing, so an
          // address encoded twice comes out plain.
          String encodedUrl = url.substring(17);
          String decodedUrl = URLDecoder.decode(URLDecoder.decode(encodedUrl, "utf-8"), "utf-8");
          Uri uri = Uri.parse(decodedUrl);
          if (ReportConfig.getReleaseMode() == 1)
            Log.i("DEBUG", decodedUrl);
          Intent intent = new Intent("android.intent.action.VIEW", uri);
          try {
            ISFramework.getActivity().startActivity(intent);
          } catch (ActivityNotFoundException ex) {
            // ignore, fall through to exit
          }
          // The process exits after the launch attempt, whether or not an activity handled the
          // intent.
          System.exit(0);
        } else {
          view.loadUrl(url);
        }
      } catch (Exception ex) {
        // ignore
      }
      return true;
    }
  }
}
