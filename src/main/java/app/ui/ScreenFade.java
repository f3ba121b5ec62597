/*
 * Keeps one fade state for the whole app in static fields. The fade calls set a signed speed,
 * update moves alpha by it each frame and stops at either end, and draw paints a full-screen black
 * quad at that alpha with the optional text on top. init must run before the first draw because it
 * builds the vertex buffer.
 */
package app.ui;

import app.config.FrameTimer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * The black fade that SceneManager runs between scenes, drawn over everything else, with an
 * optional line of text in the middle. alpha is GL 16.16 fixed point, 65536 fully black.
 * fadeIn covers the screen (alpha up to the maximum), fadeOut uncovers it (down to the minimum).
 */
public abstract class ScreenFade {
   private static final int MIN_ALPHA = 0;
   private static final int MAX_ALPHA = 65536;
   private static int alpha;
   /**
    * A signed speed that is positive while covering, negative while uncovering and 0 when no fade
    * runs.
    */
   private static int fadeStep;
   private static String text;
   private static IntBuffer vertices;

   public static void init() {
      alpha = MIN_ALPHA;
      fadeStep = 0;
      text = null;
      // the unit quad from -1 to 1 in 16.16 fixed point, in triangle-strip order
      int[] coords = new int[]{-65536, 65536, -65536, -65536, 65536, 65536, 65536, -65536};
      // The buffer is direct and in native byte order, because GL reads client vertex arrays from
      // native memory.
      ByteBuffer bb = ByteBuffer.allocateDirect(4 * coords.length);
      bb.order(ByteOrder.nativeOrder());
      vertices = bb.asIntBuffer();
      vertices.put(coords);
      vertices.position(0);
   }

   public static void fadeIn(int step) {
      fadeInWithText(step, null);
   }

   public static void fadeInWithText(int step, String label) {
      text = label;
      fadeStep = step;
      // nudged off the limit so that update moves it and isMinReached is not true at once
      if (alpha <= MIN_ALPHA) {
         alpha = MIN_ALPHA + 1;
      }
   }

   public static void fadeOut(int step) {
      fadeOutWithText(step, null);
   }

   public static void fadeOutWithText(int step, String label) {
      text = label;
      // Stored negative so that update lowers alpha; the caller passes a positive step.
      fadeStep = -step;
      if (alpha >= MAX_ALPHA) {
         alpha = MAX_ALPHA - 1;
      }
   }

   public static void fadeToBlack(int step) {
      fadeIn(step);
   }

   // covers the screen while a download runs; isMaxReached tells when it is covered
   public static void showDownload(int step) {
      fadeIn(step);
   }

   public static void setFadeAlpha(int value) {
      // Clamps to 0..65536, so 70000 becomes 65536; it leaves fadeStep alone, so a running fade
      // carries on from the new value.
      alpha = Math.max(MIN_ALPHA, Math.min(MAX_ALPHA, value));
   }

   public static boolean isIdle() {
      return fadeStep == 0;
   }

   public static boolean isMaxReached() {
      return alpha >= MAX_ALPHA;
   }

   public static boolean isMinReached() {
      return alpha <= MIN_ALPHA;
   }

   public static void disableGl(int capability) {
      GlTextRenderer.getGl().glDisable(capability);
   }

   /**
    * step 256 over a frame delta of 150 moves the whole range, as in ScreenFader.
    */
   public static void update() {
      if (fadeStep != 0) {
         // With step 16 and a 30 ms frame the change is 16*30/150*256 = 819.2, truncated to 819,
         // so covering from 1 takes 81 frames.
         alpha = (int)((double)alpha + (double)(fadeStep * FrameTimer.getFrameDelta()) / 150.0D * 65536.0D / 256.0D);
         // Reaching either end clamps alpha and sets fadeStep to 0, which is what isIdle reports.
         if (alpha <= MIN_ALPHA) {
            alpha = MIN_ALPHA;
            fadeStep = 0;
         } else if (alpha >= MAX_ALPHA) {
            alpha = MAX_ALPHA;
            fadeStep = 0;
         }
      }
   }

   public static void draw() {
      if (alpha == MIN_ALPHA) {
         return;
      }
      GL10 gl = GlTextRenderer.getGl();
      gl.glPushMatrix();
      gl.glMatrixMode(GL10.GL_PROJECTION);
      // With identity projection and modelview, the -1..1 quad spans the whole viewport.
      gl.glLoadIdentity();
      gl.glMatrixMode(GL10.GL_MODELVIEW);
      gl.glLoadIdentity();
      gl.glDisable(GL10.GL_DEPTH_TEST);
      gl.glDisable(GL10.GL_TEXTURE_2D);
      gl.glEnable(GL10.GL_BLEND);
      gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
      gl.glColor4x(0, 0, 0, alpha);
      gl.glVertexPointer(2, GL10.GL_FIXED, 0, vertices);
      gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
      gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
      gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
      // Resets the colour to opaque white so that later draws are not tinted black.
      gl.glColor4x(65536, 65536, 65536, 65536);
      gl.glPopMatrix();
      if (text != null && text.length() > 0) {
         int saved = GlTextRenderer.getTextColor();
         // The text's alpha follows the fade: an alpha of 32768 gives 32768*255/65536 = 127 in the
         // top byte, over white.
         GlTextRenderer.setTextColor(((alpha * 255 / MAX_ALPHA) << 24) | 0xFFFFFF);
         GlTextRenderer.drawTextCentered(text, GlTextRenderer.getScreenWidth() / 2, GlTextRenderer.getScreenHeight() / 2);
         GlTextRenderer.setTextColor(saved);
      }
   }
}
