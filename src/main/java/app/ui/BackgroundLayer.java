/*
 * Loads one full-screen background animation, with an extra bitmap, into the native UI manager and
 * draws it on demand. A single lazily created instance owns that file. drawFrame seeks the
 * animation only when the requested frame changes, then draws it between a viewport reset and a
 * viewport update.
 */
package app.ui;

import app.config.ReportConfig;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

public class BackgroundLayer {
   private int frame;
   private static final String[] bgFileNames = new String[]{"/ui/fulldisplay.dat"};
   private static final String[] bgPartFiles = new String[]{"/ui/parts02.dat", "/ui/parts01.dat"};
   public static int modeNormal = 1;
   public static int modeAlt = 2;
   public static String layerName = "backgroundparts";
   private static BackgroundLayer instance;

   public BackgroundLayer() {
      NativeUImanager.loadSsaFileB(ReportConfig.reportDir, bgFileNames[0], bgPartFiles[0], 1.0F);
      NativeUImanager.AddBmpFile(ReportConfig.reportDir, bgFileNames[0], bgPartFiles[1]);
      this.frame = 0;
   }

   public static BackgroundLayer getInstance() {
      if (instance == null) {
         instance = new BackgroundLayer();
      }

      return instance;
   }

   public void drawFrame(int frame) {
      // frame starts at 0, so a request for frame 0 never seeks until another frame has been
      // shown.
      if (this.frame != frame) {
         this.frame = frame;
         NativeUImanager.gotoFrame(bgFileNames[0], frame);
      }

      GlTextRenderer.resetViewport();
      NativeUImanager.drawSsaOne(bgFileNames[0]);
      GlTextRenderer.updateViewport();
   }
}
