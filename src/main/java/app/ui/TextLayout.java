/*
 * Draws one or more text strings with a shared font height, colour and alignment mode through the
 * static GlTextRenderer calls. Each string is paired by index with a box whose first two entries
 * are the anchor point. setup and the setters derive the font height from the first box when it
 * holds four entries. The draw methods set the renderer's font size and colour, draw every string,
 * and then reset the colour to -1. Static factories build arrays of layouts from parallel lists.
 */
package app.ui;

import java.util.Vector;

public class TextLayout {
   /**
    * Parallel to boxes: text i is drawn at boxes[i]. Draw loops walk texts.length, so boxes must
    * be at least as long.
    */
   private String[] texts;
   // Each box is {x, y} or {left, top, right, bottom}.
   private int[][] boxes;
   /**
    * 0 calls drawText, 1 calls drawTextRightAligned and 2 calls drawTextCentered. Any other value
    * draws nothing.
    */
   private int mode;
   private int colour;
   /**
    * Kept at 12 only when the first box has just two entries. Otherwise setup and the box setters
    * replace it with bottom minus top.
    */
   private int height = 12;

   public TextLayout() {
      this.setup(new String[]{""}, new int[][]{{0, 0}}, -1, 0);
   }

   public TextLayout(String text, int[] box, int mode, int colour) {
      this.setup(new String[]{text}, new int[][]{box}, colour, mode);
   }

   public TextLayout(String text, int[] box, int mode) {
      this.setup(new String[]{text}, new int[][]{box}, -1, mode);
   }

   public TextLayout(String text, int[] box) {
      this.setup(new String[]{text}, new int[][]{box}, -1, 0);
   }

   public TextLayout(String[] texts, int[][] boxes) {
      this.setup(texts, boxes, -1, 0);
   }

   public TextLayout(String[] texts, int[][] boxes, int mode) {
      this.setup(texts, boxes, -1, mode);
   }

   public TextLayout(int[] box) {
      this.setup(new String[]{""}, new int[][]{box}, -1, 0);
   }

   public TextLayout(int[] box, int mode) {
      this.setup(new String[]{""}, new int[][]{box}, -1, mode);
   }

   /**
    * Pairs elements by index up to the shorter Vector, so extra entries are ignored. Each element
    * must cast to String or int[], and an empty result returns null rather than an empty array.
    */
   public static TextLayout[] fromVectors(Vector texts, Vector boxes) {
      int count = Math.min(texts.size(), boxes.size());
      if(count == 0) {
         return null;
      } else {
         TextLayout[] layouts = new TextLayout[count];

         for(int i = 0; i < count; ++i) {
            layouts[i] = new TextLayout((String)texts.get(i), (int[])boxes.get(i));
         }

         return layouts;
      }
   }

   /**
    * Uses the shortest of the three arrays. For example, 3 texts, 3 boxes and 2 modes give two
    * layouts. A count of zero returns null.
    */
   public static TextLayout[] fromArrays(String[] texts, int[][] boxes, int[] modes) {
      int count = Math.min(Math.min(texts.length, boxes.length), modes.length);
      if(count == 0) {
         return null;
      } else {
         TextLayout[] layouts = new TextLayout[count];

         for(int i = 0; i < count; ++i) {
            layouts[i] = new TextLayout(texts[i], boxes[i], modes[i]);
         }

         return layouts;
      }
   }

   // Lowers the font height so the text fits its box width, moving the box down by the difference.
   public void shrinkToFit(int index) {
      // Needs a four-entry box at index, since it reads box[2] and box[3].
      if(this.boxes != null && this.texts != null && this.boxes[index] != null && this.texts[index] != null) {
         int previousSize = GlTextRenderer.getFontSize();
         // Measuring happens at this layout's height. The caller's font size is restored
         // afterwards, so the shared renderer state is left unchanged.
         GlTextRenderer.setFontSize(this.height);
         int[] box = this.boxes[index];
         float scale = (float)(box[2] - box[0]) / (float)GlTextRenderer.measureTextWidth(this.texts[index]);
         // Only shrinks, never grows. For example, height 12, box width 60 and a text width of 80
         // give scale 0.75. The new height is 9, and top and bottom both move down by 3, which
         // keeps the text on the same bottom line.
         if((double)scale < 1.0D) {
            int newHeight = (int)((float)this.height * scale);
            int[] target = this.boxes[index];
            target[1] += this.height - newHeight;
            target[3] += this.height - newHeight;
            this.height = newHeight;
         }

         GlTextRenderer.setFontSize(previousSize);
      }
   }

   /**
    * drawAll sets no colour, so this wrapper supplies it. Calling drawAll directly uses whatever
    * colour the renderer already has.
    */
   public void draw() {
      GlTextRenderer.setTextColor(this.colour);
      this.drawAll();
      GlTextRenderer.setTextColor(-1);
   }

   /**
    * Draws the given string rather than the stored ones, and uses only the first box's anchor.
    */
   public void drawText(String text) {
      GlTextRenderer.setFontSize(this.height);
      GlTextRenderer.setTextColor(this.colour);
      switch(this.mode) {
      case 0:
         GlTextRenderer.drawText(text, this.boxes[0][0], this.boxes[0][1]);
         break;
      case 1:
         GlTextRenderer.drawTextRightAligned(text, this.boxes[0][0], this.boxes[0][1]);
         break;
      case 2:
         GlTextRenderer.drawTextCentered(text, this.boxes[0][0], this.boxes[0][1]);
      }

      GlTextRenderer.setTextColor(-1);
   }

   public void drawOffset(int x, int y) {
      GlTextRenderer.setFontSize(this.height);
      GlTextRenderer.setTextColor(this.colour);
      switch(this.mode) {
      case 0:
         for(int i = 0; i < this.texts.length; ++i) {
            String text = this.texts[i];
            GlTextRenderer.drawText(text, x + this.boxes[i][0], y + this.boxes[i][1]);
         }
         break;
      case 1:
         for(int i = 0; i < this.texts.length; ++i) {
            String text = this.texts[i];
            GlTextRenderer.drawTextRightAligned(text, x + this.boxes[i][0], y + this.boxes[i][1]);
         }

         // Returns early but still resets the colour, so it matches the other cases.
         GlTextRenderer.setTextColor(-1);
         return;
      case 2:
         for(int i = 0; i < this.texts.length; ++i) {
            String text = this.texts[i];
            GlTextRenderer.drawTextCentered(text, x + this.boxes[i][0], y + this.boxes[i][1]);
         }
      }

      GlTextRenderer.setTextColor(-1);
   }

   public void drawTextAt(String text, int x, int y) {
      GlTextRenderer.setFontSize(this.height);
      GlTextRenderer.setTextColor(this.colour);
      switch(this.mode) {
      case 0:
         GlTextRenderer.drawText(text, x + this.boxes[0][0], y + this.boxes[0][1]);
         break;
      case 1:
         GlTextRenderer.drawTextRightAligned(text, x + this.boxes[0][0], y + this.boxes[0][1]);
         break;
      case 2:
         GlTextRenderer.drawTextCentered(text, x + this.boxes[0][0], y + this.boxes[0][1]);
      }

      GlTextRenderer.setTextColor(-1);
   }

   /**
    * Draws the caller's lines against this layout's boxes by index. boxes must have at least
    * lines.length entries, or indexing fails.
    */
   public void drawLines(String[] lines, int x, int y) {
      GlTextRenderer.setFontSize(this.height);
      GlTextRenderer.setTextColor(this.colour);
      switch(this.mode) {
      case 0:
         for(int i = 0; i < lines.length; ++i) {
            String line = lines[i];
            GlTextRenderer.drawText(line, x + this.boxes[i][0], y + this.boxes[i][1]);
         }
         break;
      case 1:
         for(int i = 0; i < lines.length; ++i) {
            String line = lines[i];
            GlTextRenderer.drawTextRightAligned(line, x + this.boxes[i][0], y + this.boxes[i][1]);
         }
         break;
      case 2:
         for(int i = 0; i < lines.length; ++i) {
            String line = lines[i];
            GlTextRenderer.drawTextCentered(line, x + this.boxes[i][0], y + this.boxes[i][1]);
         }
      }

      GlTextRenderer.setTextColor(-1);
   }

   public void drawAll() {
      GlTextRenderer.setFontSize(this.height);
      switch(this.mode) {
      case 0:
         for(int i = 0; i < this.texts.length; ++i) {
            String text = this.texts[i];
            GlTextRenderer.drawText(text, this.boxes[i][0], this.boxes[i][1]);
         }
         break;
      case 1:
         for(int i = 0; i < this.texts.length; ++i) {
            String text = this.texts[i];
            GlTextRenderer.drawTextRightAligned(text, this.boxes[i][0], this.boxes[i][1]);
         }
         break;
      case 2:
         for(int i = 0; i < this.texts.length; ++i) {
            String text = this.texts[i];
            GlTextRenderer.drawTextCentered(text, this.boxes[i][0], this.boxes[i][1]);
         }
      }

   }

   /**
    * Parameter order is colour then mode. This differs from the four-argument constructor, which
    * passes them swapped back into place. When boxes is non-null it must have at least one entry,
    * because boxes[0] is read. A box {10, 20, 110, 32} gives height 12.
    */
   public void setup(String[] texts, int[][] boxes, int colour, int mode) {
      this.texts = texts;
      this.boxes = boxes;
      this.colour = colour;
      this.mode = mode;
      if(boxes != null && boxes[0].length >= 4) {
         this.height = boxes[0][3] - boxes[0][1];
      }

   }

   public String getText() {
      return this.texts[0];
   }

   public void setColour(int colour) {
      this.colour = colour;
   }

   public void setBox(int[] box) {
      // Replaces every box with this single box, while texts stays unchanged. Multi-text layouts
      // then index past the end while drawing.
      this.boxes = new int[][]{box};
      if(this.boxes[0].length >= 4) {
         this.height = this.boxes[0][3] - this.boxes[0][1];
      }

   }

   public void setBoxes(int[][] boxes) {
      this.boxes = boxes;
      if(boxes != null && boxes[0].length >= 4) {
         this.height = boxes[0][3] - boxes[0][1];
      }

   }

   public void setText(String text) {
      // Leaves boxes untouched, so it relies on at least one existing box.
      this.texts = new String[]{text};
   }

   /**
    * Grows boxes to match texts by padding with {0, 0} anchors while keeping the existing entries.
    * For example, 2 boxes and 4 texts give new boxes at indexes 2 and 3. A longer boxes array is
    * kept as it is. Height is not recomputed here.
    */
   public void setTexts(String[] texts) {
      this.texts = texts;
      if(this.boxes == null) {
         this.boxes = new int[texts.length][];

         for(int i = 0; i < this.boxes.length; ++i) {
            this.boxes[i] = new int[]{0, 0};
         }
      } else if(this.boxes.length < texts.length) {
         int[][] grown = new int[texts.length][];

         int i;
         for(i = 0; i < this.boxes.length; ++i) {
            grown[i] = this.boxes[i];
         }

         for(; i < this.texts.length; ++i) {
            grown[i] = new int[]{0, 0};
         }

         this.boxes = grown;
      }

   }

   public void setMode(int mode) {
      this.mode = mode;
   }

   // Other names the menus use for the members above.
   public static TextLayout[] create(String[] texts, int[][] boxes, int[] modes) {
      return fromArrays(texts, boxes, modes);
   }

   /**
    * Same as setBoxes, including the height update from the first box.
    */
   public void setPositions(int[][] boxes) {
      this.setBoxes(boxes);
   }

   /**
    * Adds x and y to every anchor, so the stored boxes are not moved.
    */
   public void drawAt(int x, int y) {
      this.drawOffset(x, y);
   }

   public void drawTextOffset(String text, int x, int y) {
      this.drawTextAt(text, x, y);
   }
}
