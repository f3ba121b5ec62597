/*
 * Draws a horizontal gauge from two colored rectangles, a frame and a fill inset by one pixel,
 * both sized from the screen width. setup() sizes, colors and places them for a mode. update()
 * stores the value, total and mode and recomputes the fill width, and drawIfVisible() draws only
 * while the value is positive. The mode, kept in fromValue, decides whether the fill grows or
 * shrinks.
 */
package app.ui;

public class GaugeBar {
   private ColorPolygon barFrame;
   private ColorPolygon fillRect;
   private int value;
   private int toValue;
   private int fromValue;
   private int barWidth;

   public GaugeBar(int mode) {
      this.barFrame = new ColorPolygon(0, 0, 0, 0);
      this.fillRect = new ColorPolygon(0, 0, 0, 0);
      // Screen width × 4/24 minus 2 leaves one pixel on each side inside the frame, e.g. a
      // 960-wide screen gives 158.
      this.barWidth = GlTextRenderer.getScreenWidth() * 4 / 24 - 2;
      this.barFrame.setSize(GlTextRenderer.getScreenWidth() / 5, GlTextRenderer.getScreenWidth() / 80);
      this.fillRect.setSize(this.barWidth, this.barFrame.height - 2);
      // Halving the size difference centers the fill; a 192×12 frame and a 158×10 fill put it at
      // (17, 1).
      this.fillRect.setPosition((this.barFrame.width - this.fillRect.width) / 2, (this.barFrame.height - this.fillRect.height) / 2);
      this.fromValue = 0;
      this.toValue = 0;
      this.setValue(0);
   }

   public void drawIfVisible() {
      if (this.getValue() <= 0) {
         return;
      }

      this.barFrame.draw();
      this.fillRect.draw();
   }

   public void setup(int mode, int total) {
      this.barWidth = GlTextRenderer.getScreenWidth() * 4 / 24 - 2;
      this.barFrame.setSize(GlTextRenderer.getScreenWidth() * 4 / 24, GlTextRenderer.getScreenWidth() / 80);
      this.barFrame.setColors(-16777216, -16777216, -16777216, -16777216);
      this.fillRect.setSize(this.barWidth, this.barFrame.height - 2);
      this.fillRect.setPosition((this.barFrame.width - this.fillRect.width) / 2, (this.barFrame.height - this.fillRect.height) / 2);
      if (mode == 2) {
         this.fillRect.setColors(-32768, -32768, -32768, -32768);
      } else if (mode == 3) {
         this.fillRect.setColors(-65536, -65536, -65536, -65536);
      } else if (mode == 4) {
         this.fillRect.setColors(-16725766, -16725766, -16725766, -16725766);
      } else {
         this.fillRect.setColors(-16736096, -16736096, -16736096, -16736096);
      }

      this.toValue = total;
      this.setValue(total);
      this.fromValue = mode;
      int offsetY = 0;
      if (mode == 2) {
         offsetY = this.barFrame.height + 1;
      }

      int[] origin = new int[2];
      origin[0] = GlTextRenderer.getScreenWidth() / 2;
      // Y is 100 plus half the spare height of an 11-unit row, scaled by the screen Y scale.
      // Java's truncating division makes a 12-high bar give (11−12)/2 = 0, so y = 100 × scaleY.
      origin[1] = (int)((float)(100 + (11 - this.barFrame.height) / 2) * GlTextRenderer.getScreenInfo().getScaleY());
      this.barFrame.setPosition(origin[0] - this.barFrame.width / 2, origin[1] + offsetY);
      this.fillRect.setPosition(this.barFrame.x + 1, this.barFrame.y + 1);
   }

   public float getRatio() {
      return this.barFrame.getWidth();
   }

   public int getValue() {
      return this.value;
   }

   public void setPosition(int x, int y) {
      this.barFrame.setPosition(x, y);
      this.fillRect.setPosition(x, y);
   }

   public void setValue(int value) {
      this.value = value;
   }

   /**
    * A non-positive total zeroes the value, which hides the gauge, and returns true without
    * touching the fill, so updateBarWidth never divides by that total here.
    */
   public boolean update(int mode, int value, int total) {
      this.fromValue = mode;
      this.setValue(value);
      this.toValue = total;
      if (total <= 0) {
         this.setValue(0);
         return true;
      } else {
         this.updateBarWidth();
         return false;
      }
   }

   public void updateBarWidth() {
      if (this.getValue() <= 0) {
         return;
      }

      // Mode 0 shrinks the fill as the value grows; other modes fill up.
      if (this.fromValue == 0) {
         // With barWidth 158, value 40 and total 100, mode 0 gives 158 − 6320/100 = 95 and other
         // modes give 63; multiplying first stops integer division from dropping the fraction
         // early.
         this.fillRect.setSize(this.barWidth - this.getValue() * this.barWidth / this.toValue, this.fillRect.height);
      } else {
         this.fillRect.setSize(this.getValue() * this.barWidth / this.toValue, this.fillRect.height);
      }

   }
}
