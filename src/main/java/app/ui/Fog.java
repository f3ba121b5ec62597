/*
 * Static wrappers that write straight into the GL context from GlTextRenderer.getGl, so each
 * setting stays in GL state until it is changed again. setup picks the fog mode and hint, setFog
 * sets colour and range together, and enable or disable switch fog on and off; the Fog-named
 * variants just forward.
 */
package app.ui;

import javax.microedition.khronos.opengles.GL10;

/**
 * The GL fog of the field and the islands: colour (0..255 per channel, RGBA), start and end
 * distance, and whether it is on.
 */
public abstract class Fog {
   public static void setup(int mode, int hint) {
      GL10 gl = GlTextRenderer.getGl();
      gl.glFogf(GL10.GL_FOG_MODE, mode);
      gl.glHint(GL10.GL_FOG_HINT, hint);
   }

   public static void setFogColor(int[] rgba) {
      float[] color = new float[4];
      for (int i = 0; i < 4; i++) {
         // Missing channels become 255, so {128, 0, 0} yields about 0.502, 0, 0 and 1.0.
         color[i] = (i < rgba.length ? rgba[i] : 255) / 255.0F;
      }
      GlTextRenderer.getGl().glFogfv(GL10.GL_FOG_COLOR, color, 0);
   }

   public static void setFogRange(float start, float end) {
      GL10 gl = GlTextRenderer.getGl();
      gl.glFogf(GL10.GL_FOG_START, start);
      gl.glFogf(GL10.GL_FOG_END, end);
   }

   public static void setFog(int[] rgba, float start, float end) {
      setFogColor(rgba);
      setFogRange(start, end);
   }

   public static void setFogParams(int[] rgba, int start, int end) {
      setFog(rgba, start, end);
   }

   public static void enable() {
      GlTextRenderer.getGl().glEnable(GL10.GL_FOG);
   }

   public static void disable() {
      GlTextRenderer.getGl().glDisable(GL10.GL_FOG);
   }

   public static void enableFog() {
      enable();
   }

   public static void disableFog() {
      disable();
   }
}
