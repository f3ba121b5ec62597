/*
 * Shows a web shop page in a WebView placed over the NoticeView layout, with a back label and a
 * close button drawn by the game. loadNotice loads the layout and converts the web area's
 * rectangle to screen coordinates. show resets the state and then, on the UI thread, builds a
 * WebView at that rectangle or reuses one, and adds it to the root layout. hide removes and
 * destroys the WebView and deletes the layout. The static noticeCountdown is shared with
 * NoticeWebClient and tickCountdown and drives the loading indicator.
 */
package app.ui2;

import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import app.config.CrashReporter;
import app.config.FrameTimer;
import app.config.ReportConfig;
import app.config2.FileSizeTable;
import app.ui.Graphics;

public class NoticeView2 {
   protected WebView webView;
   protected boolean active;
   protected boolean loading;
   protected LinearLayout container;
   protected boolean closed;
   /**
    * -1 means idle; the first page load after reset sets it to 1000, and tickCountdown lowers it
    * by FrameTimer.getFps() per call.
    */
   public static int noticeCountdown;
   protected static String shopUrl;
   protected int viewX;
   protected int viewY;
   protected int viewWidth;
   protected int viewHeight;
   protected static final String[] noticeParts;

   static {
      // Server type 1 selects the test shop host; any other type gets the other one.
      if (ReportConfig.getServerType() == 1) {
         shopUrl = "http://test.webshop.example/shop.php?act=login";
      } else {
         shopUrl = "https://webshop.example/shop.php?act=login";
      }

      noticeParts = new String[]{"/ui/parts01.dat", "/ui/parts_icon01.dat"};
   }

   public void draw() {
      if (!this.closed) {
         NativeUImanager.drawSsaOne("/ui/NoticeView.dat");
         Graphics.setTextColor(-1);
         String label = ISFramework.getString("back");
         int[] buttonRect = NativeUImanager.getPartsPosition("/ui/NoticeView.dat", "close_button_str");
         // The font height equals the part's height, and the label is centred across it: a
         // 200-wide part with text 80 wide moves the label 60 to the right.
         Graphics.setFontSize(buttonRect[3] - buttonRect[1]);
         buttonRect[0] += (int)((buttonRect[2] - buttonRect[0] - Graphics.measureTextWidth(label)) / 2.0F);
         Graphics.drawText(label, buttonRect[0], buttonRect[1]);
      }
   }

   public boolean isClosed() {
      return this.closed;
   }

   public void checkCloseButton() {
      int touchCount = NativeUImanager.updateTouchParts("/ui/NoticeView.dat");

      for (int index = 0; index < touchCount; index += 2) {
         String partName = NativeUImanager.touchNames[index];
         String touchState = NativeUImanager.touchNames[index + 1];
         // The close button acts on release, not on press.
         if (touchState.equals("UP") && partName.equals("close_button_hit")) {
            this.closed = true;
         }
      }
   }

   public void reset() {
      // Frame 1 is loaded again, and the countdown is set to -1 so the next finished page starts a
      // fresh 1000 countdown.
      this.loadNotice(1);
      this.active = true;
      this.loading = true;
      this.closed = false;
      noticeCountdown = -1;
   }

   public void loadNotice(int frame) {
      NativeUImanager.loadSsaFileB(ReportConfig.reportDir, "/ui/NoticeView.dat", noticeParts[0], 2.0F);
      NativeUImanager.AddBmpFile(ReportConfig.reportDir, "/ui/NoticeView.dat", noticeParts[1]);
      NativeUImanager.gotoFrame("/ui/NoticeView.dat", frame);
      int[] viewRect = NativeUImanager.getPartsPosition("/ui/NoticeView.dat", "novice_view_hit");
      // The layout rectangle is shifted to screen coordinates, down by the base height and, in
      // immersive mode, right by the viewport x, because it becomes the WebView's margins.
      viewRect[1] += Graphics.getBaseHeight();
      viewRect[3] += Graphics.getBaseHeight();
      if (ISFramework.immersiveMode) {
         viewRect[0] += Graphics.getViewportX();
         viewRect[2] += Graphics.getViewportX();
      }

      this.viewX = viewRect[0];
      this.viewY = viewRect[1];
      this.viewWidth = viewRect[2] - viewRect[0];
      this.viewHeight = viewRect[3] - viewRect[1];
   }

   public void tickCountdown() {
      // Runs only while the countdown is positive. With 1000 and getFps returning 30, the 34th
      // call reaches zero or below, hides the loading indicator and returns to idle. Until then
      // the indicator is re-shown if it has been hidden.
      if (noticeCountdown > 0) {
         noticeCountdown -= FrameTimer.getFps();
         if (noticeCountdown <= 0) {
            ISFramework.hideLoading();
            noticeCountdown = -1;
         } else if (!ISFramework.isLoadingVisible()) {
            ISFramework.showLoading();
         }
      }
   }

   public void show() {
      // reset runs on the calling thread before the UI task is posted, so the view rectangle is
      // already filled when the Runnable reads it.
      this.reset();
      ISFramework.getActivity().runOnUiThread(new Runnable() {
         @Override
         public void run() {
            try {
               // A new container and WebView are built only when one of them is missing; after
               // hide has cleared webView, the next show rebuilds both.
               if (NoticeView2.this.container == null || NoticeView2.this.webView == null) {
                  NoticeView2.this.container = new LinearLayout(ISFramework.getActivity());
                  NoticeView2.this.container.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
                  NoticeView2.this.webView = new WebView(ISFramework.getActivity());
                  NoticeView2.this.webView.setBackgroundColor(0);
                  NoticeView2.this.webView.setWebViewClient(new NoticeView2.NoticeWebClient());
                  android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
                     NoticeView2.this.viewWidth, NoticeView2.this.viewHeight
                  );
                  params.leftMargin = NoticeView2.this.viewX;
                  params.topMargin = NoticeView2.this.viewY;
                  NoticeView2.this.webView.setLayoutParams(params);
                  NoticeView2.this.container.addView(NoticeView2.this.webView);
                  // JavaScript is enabled before loadUrl so the shop page's scripts run on its
                  // first load.
                  NoticeView2.this.webView.getSettings().setJavaScriptEnabled(true);
                  String url = NoticeView2.this.buildShopUrl();
                  NoticeView2.this.webView.loadUrl(url);
                  NoticeView2.this.webView.requestFocus();
               }

               ISFramework.getRootLayout().addView(NoticeView2.this.container);
            } catch (Exception e) {
               CrashReporter.report(e);
               e.printStackTrace();
            }
         }
      });
   }

   protected String buildShopUrl() {
      // The ids come from the IRUNA_ALPHA preferences, and a missing key contributes an empty
      // string. Distribution code 2 reads its user id from a different key.
      SharedPreferences prefs = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0);
      String userId;
      if (ReportConfig.getDistributionCode() == 2) {
         userId = prefs.getString("AMA_ID", "");
      } else {
         userId = prefs.getString("GID", "");
      }

      String sessionId = prefs.getString("IID", "");
      String accountId = prefs.getString("AID", "");
      String distribution;
      // Distribution codes 0, 1 and 2 each map to their own d value; every other code gets one
      // shared default.
      if (ReportConfig.getDistributionCode() == 1) {
         distribution = "googleplay";
      } else if (ReportConfig.getDistributionCode() == 2) {
         distribution = "amazon";
      } else if (ReportConfig.getDistributionCode() == 0) {
         distribution = "galnenia";
      } else {
         distribution = "qme";
      }

      return shopUrl + "&a=" + accountId + "&g=" + userId + "&s=" + sessionId + "&d=" + distribution + "&p=android&l=" + "direct_shop";
   }

   // The names the bank's shop page is driven by: open shows the page, isFinished is its close
   // button, close takes the page down.
   public void open() {
      this.show();
   }

   public boolean isFinished() {
      return this.isClosed();
   }

   public void close() {
      this.hide();
   }

   public void unloadNotice() {
      NativeUImanager.deleteSsaFile("/ui/NoticeView.dat");
   }

   public void hide() {
      // The flags are cleared at once, while the view removal waits for the UI thread.
      // unloadNotice below runs before it, on the calling thread.
      this.active = false;
      this.loading = false;
      ISFramework.getActivity().runOnUiThread(new Runnable() {
         @Override
         public void run() {
            try {
               ISFramework.getRootLayout().removeView(NoticeView2.this.container);
               if (NoticeView2.this.webView != null) {
                  NoticeView2.this.webView.stopLoading();
                  NoticeView2.this.webView.clearCache(true);
                  NoticeView2.this.webView.clearView();
                  ISFramework.getActivity().unregisterForContextMenu(NoticeView2.this.webView);
                  NoticeView2.this.webView.destroy();
                  NoticeView2.this.webView = null;
               }
            } catch (Exception e) {
               CrashReporter.report(e);
               e.printStackTrace();
            }
         }
      });
      this.unloadNotice();
      // The indicator is hidden and the countdown reset only when the indicator is visible;
      // otherwise the countdown keeps its value.
      if (ISFramework.isLoadingVisible()) {
         ISFramework.hideLoading();
         noticeCountdown = -1;
      }
   }

   public final class NoticeWebClient extends WebViewClient {
      @Override
      public void onPageFinished(WebView view, String url) {
         // The first finished page after reset starts the 1000 countdown. A later page that
         // finishes while the indicator is visible sets it to 1, so the next tickCountdown hides
         // the indicator.
         NoticeView2.this.loading = false;
         if (NoticeView2.noticeCountdown == -1) {
            NoticeView2.noticeCountdown = 1000;
         } else if (ISFramework.isLoadingVisible()) {
            NoticeView2.noticeCountdown = 1;
         }
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
         // Always returns true, so the WebView never navigates on its own. Outside trial mode the
         // link loads in the same view with the indicator shown; in trial mode it is dropped, and
         // exceptions are ignored.
         try {
            if (!FileSizeTable.getInstance().isTrialMode()) {
               ISFramework.showLoading();
               view.loadUrl(url);
            }
         } catch (Exception ignored) {
         }

         return true;
      }
   }
}
