/*
 * Fades the screen by drawing a full-screen coloured quad whose alpha ramps between 0 and 65536,
 * which is 1.0 in the 16.16 fixed-point form glColor4x takes. init must run first to take the GL
 * context and build the buffers. fadeIn or fadeOut then sets colour and direction, update advances
 * alpha once per frame, and draw overlays the quad. All state is static, so one fade is shared by
 * the whole program.
 */
package app.renbetra;

import app.config.FrameTimer;
import app.ui.GlTextRenderer;
import app.ui.TextureCache;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

public abstract class ScreenFader {
   private static int textureId;
   private static int alpha;
   private static int maxAlpha = 65536;
   private static int minAlpha = 0;
   private static int fadeStep;
   private static IntBuffer vertices;
   private static IntBuffer texCoords;
   private static int red;
   private static int green;
   private static int blue;
   private static int active;
   private static GL10 gl;

   public static void reset() {
      alpha = 0;
      fadeStep = 0;
   }

   public static void draw() {
      // Skips drawing when fully transparent or when no fade has started since init.
      if (alpha != 0 && active == 1) {
         gl.glPushMatrix();
         gl.glMatrixMode(5889);
         gl.glLoadIdentity();
         gl.glMatrixMode(5888);
         gl.glLoadIdentity();
         gl.glDisable(2929);
         gl.glBlendFunc(770, 771);
         gl.glEnable(3042);
         gl.glAlphaFunc(519, 1.0F);
         // Converts each 0 to 255 channel to fixed point; for example, 255 gives 65536.
         gl.glColor4x((int)((float)(red * 65536) / 255.0F), (int)((float)(green * 65536) / 255.0F), (int)((float)(blue * 65536) / 255.0F), alpha);
         gl.glVertexPointer(2, 5132, 0, vertices);
         gl.glEnableClientState(32884);
         gl.glScalex(GlTextRenderer.getScreenWidth() * 65536, GlTextRenderer.getScreenHeight() * 65536, 65536);
         gl.glDrawArrays(5, 0, 4);
         gl.glDisable(3042);
         gl.glPopMatrix();
      }
   }

   public static void fadeOut(int step, int r, int g, int b) {
      red = r;
      green = g;
      blue = b;
      fadeStep = -step;
      // A negative step makes update lower alpha from here.
      if (alpha >= maxAlpha) {
         alpha = maxAlpha - 1;
      }

      active = 1;
   }

   public static void fadeIn(int step, int r, int g, int b) {
      red = r;
      green = g;
      blue = b;
      fadeStep = step;
      // Lifting alpha off 0 lets draw start at once and keeps isMinAlpha false until the fade
      // moves.
      if (alpha <= minAlpha) {
         alpha = minAlpha + 1;
      }

      active = 1;
   }

   public static void init() {
      gl = GlTextRenderer.getGl();
      gl.glEnable(3553);
      textureId = TextureCache.getInstance().acquire();
      gl.glBindTexture(3553, textureId);
      gl.glTexParameterf(3553, 10241, 9728.0F);
      gl.glTexParameterf(3553, 10240, 9729.0F);
      gl.glTexParameterf(3553, 10242, 33071.0F);
      gl.glTexParameterf(3553, 10243, 33071.0F);
      gl.glTexEnvf(8960, 8704, 7681.0F);
      initVertices();
      initTexCoords();
      active = 0;
   }

   public static void update() {
      if (fadeStep != 0 && active == 1) {
         // For example, step 10 with a frame delta of 15 gives 10 * 15 / 150 * 256, so alpha rises
         // by 256 per frame. Reaching either bound clamps alpha and stops the fade.
         alpha = (int)((double)alpha + (double)(fadeStep * FrameTimer.getFrameDelta()) / 150.0D * 65536.0D / 256.0D);
         if (alpha <= minAlpha) {
            alpha = minAlpha;
            fadeStep = 0;
         } else if (alpha >= maxAlpha) {
            alpha = maxAlpha;
            fadeStep = 0;
         }

      }
   }

   public static int getAlpha() {
      return alpha;
   }

   private static IntBuffer toIntBuffer(int[] a) {
      ByteBuffer bb = ByteBuffer.allocateDirect(4 * a.length);
      bb.order(ByteOrder.nativeOrder());
      IntBuffer fb = bb.asIntBuffer();
      fb.put(a);
      ((Buffer) fb).position(0);
      return fb;
   }

   /**
    * Reaching the bound also clears fadeStep, so the fade stops.
    */
   public static boolean isMinAlpha() {
      if (alpha == minAlpha) {
         fadeStep = 0;
         return true;
      } else {
         return false;
      }
   }

   public static boolean isMaxAlpha() {
      if (alpha == maxAlpha) {
         fadeStep = 0;
         return true;
      } else {
         return false;
      }
   }

   public static void setAlpha(int a) {
      // Maps 0 to 255 onto the fixed-point range, so 128 gives 32768, then clamps to the bounds.
      alpha = a * maxAlpha / 255;
      alpha = Math.max(alpha, minAlpha);
      alpha = Math.min(alpha, maxAlpha);
   }

   private static void initTexCoords() {
      int u = 0;
      int v = 0;
      int U = 65536;
      int V = 65536;
      int[] coords = new int[]{u, v, u, V, U, v, U, V};
      texCoords = toIntBuffer(coords);
      ((Buffer) texCoords).position(0);
   }

   private static void initVertices() {
      int x = -65536;
      int y = -65536;
      int width = 131072;
      int height = 131072;
      // Four corners of a square from -1 to 1 in fixed point, ordered for a triangle strip.
      int[] coords = new int[]{x, y + height, x, y, x + width, y + height, x + width, y};
      vertices = toIntBuffer(coords);
      ((Buffer) vertices).position(0);
   }
}
