/*
 * Turns a tagged message string into lines of colored text segments, measures them, and draws them
 * inside a resizable frame sprite placed from the screen scale factors. show() lays out the text,
 * makes the bubble visible and starts its timer. update() should run each frame: once the elapsed
 * time passes a nonzero duration, it clears the lines, hides the bubble and marks it finished.
 * draw() does nothing while the bubble is hidden. The static layout values are read once, when the
 * class loads.
 */
package app.skill;

import com.galnenia.iruna_en.R;

import app.config.FrameTimer;
import app.ui.GlTextRenderer;
import app.ui.Sprite;

import java.util.Vector;

public class MessageBubble {
   private static float marginX = GlTextRenderer.getScreenInfo().getMarginX();
   private static float marginY = GlTextRenderer.getScreenInfo().getMarginY();
   private static float xRatio = GlTextRenderer.getScreenInfo().getScaleX();
   private static float yRatio = GlTextRenderer.getScreenInfo().getScaleY();
   private static int lineHeight;
   private static int[] palette;
   private MessageBubble.TextBlock lines;
   private Sprite frame;
   private int state;
   private Boolean finished;
   private int duration;
   private double startTime;
   private double elapsed;

   static {
      // Used as font size, line spacing and padding; for example, a 480-pixel-high screen gives
      // 20.
      lineHeight = GlTextRenderer.getScreenHeight()/24;
      // Indexed by the number in a "#C<n>," tag; the array has twelve entries.
      palette = new int[]{-1, -986896, -24536, -4944686, -14109446, -14099346, -3966, -10197816, -57716, -8355712, -3966, -354666};
   }

   public MessageBubble() {
      this.lines = null;
      this.frame = null;
      this.state = 0;
      this.finished = Boolean.valueOf(false);
      this.duration = 0;
      this.startTime = 0.0D;
      this.elapsed = 0.0D;
      this.lines = new MessageBubble.TextBlock();
      this.frame = new Sprite();
      this.frame.loadResource(R.drawable.bossmessage_frame);
      // reset() leaves the state at 0, so nothing is drawn until show() is called.
      this.frame.setMirrored(true);
      this.reset();
   }

   private void clearLines() {
      this.lines.clear();
   }

   // Lines are separated by "@@"; "#A" followed by L, C or R sets the line alignment,
   // "#C<n>," sets the palette index for the following text.
   private void layoutText(String texts) {
      if(this.lines != null) {
         this.lines.clear();
      }

      GlTextRenderer.setFontSize(lineHeight);
      String[] content = this.splitText(texts, "@@");
      int align = 0;

      // The alignment set by a "#A" tag carries over to later lines, while the color index goes
      // back to 0 at the start of each line.
      for(int i = 0; i < content.length; ++i) {
         Vector segments = new Vector();
         int state = 0;
         int bufStart = 0;
         int bufIdx = 0;
         int colorIdx = 0;
         int xOffset = 0;

         // State 0 starts a new text run at bufIdx, state 1 scans, state 2 means the line has
         // ended and state 3 means a '#' was found. Before state 2 or 3 is handled, any pending
         // run is saved as a segment.
         while(true) {
            if(state == 0) {
               state = 1;
               bufStart = bufIdx;
            }

            if(state == 1) {
               if(bufIdx >= content[i].length()) {
                  state = 2;
               } else if(content[i].charAt(bufIdx) == 35) {
                  state = 3;
               }
            }

            if(state >= 2 && bufStart != bufIdx) {
               MessageBubble.TextSegment seg = this.new TextSegment();
               seg.text = content[i].substring(bufStart, bufIdx);
               seg.colorIndex = colorIdx;
               seg.x = xOffset;
               segments.add(seg);
               // Each segment's x is the summed width of the segments before it. For example,
               // "#C2,Hi" gives one segment "Hi" with color 2 at x 0.
               xOffset += (int)GlTextRenderer.measureTextWidth(seg.text);
            }

            if(state == 2) {
               break;
            }

            if(state == 3) {
               int tagEnd;
               // A '#' not followed by A or C, or at the end of the line, is kept as plain text.
               switch(bufIdx + 1 < content[i].length() ? content[i].charAt(bufIdx + 1) : 0) {
               case 65:
                  // The alignment letter is the character right after "#A". The tag then runs to
                  // the next comma, so "#AC," centers this line and the lines after it.
                  bufIdx += 2;
                  switch(content[i].charAt(bufIdx)) {
                  case 67:
                     align = 1;
                     break;
                  case 76:
                     align = 0;
                     break;
                  case 82:
                     align = 2;
                  }

                  tagEnd = content[i].indexOf(",", bufIdx);
                  bufIdx = tagEnd + 1;
                  break;
               case 67:
                  bufIdx += 2;
                  tagEnd = content[i].indexOf(",", bufIdx);
                  colorIdx = Integer.parseInt(content[i].substring(bufIdx, tagEnd));
                  bufIdx = tagEnd + 1;
                  break;
               default:
                  // The '#' becomes the first character of a new run, and scanning resumes after
                  // it.
                  bufStart = bufIdx;
                  ++bufIdx;
                  state = 1;
                  continue;
               }

               state = 0;
               continue;
            }

            ++bufIdx;
         }

         MessageBubble.TextLine line = this.new TextLine();
         line.segments = segments;
         line.align = align;
         if(this.lines.lines == null) {
            this.lines.lines = new Vector();
         }

         this.lines.lines.add(line);
      }

      // Starting at 1 keeps the block width positive even when every line is empty.
      int maxWidth = 1;

      int lineIdx;
      for(lineIdx = 0; lineIdx < this.lines.lines.size(); ++lineIdx) {
         MessageBubble.TextLine segment = (MessageBubble.TextLine)this.lines.lines.get(lineIdx);
         String convertedString = "";

         for(int idx = 0; idx < segment.segments.size(); ++idx) {
            MessageBubble.TextSegment findString = (MessageBubble.TextSegment)segment.segments.get(idx);
            convertedString = convertedString + findString.text;
         }

         // The whole line is measured as one string, and this width drives the alignment offsets
         // below.
         segment.segmentWidth = (int)GlTextRenderer.measureTextWidth(convertedString);
         maxWidth = Math.max(maxWidth, segment.segmentWidth);
      }

      // There is one lineHeight of padding on each side, and two extra lines of height. For
      // example, with 3 lines and lineHeight 20 the height is 100.
      this.lines.width = maxWidth + 2 * lineHeight;
      this.lines.height = lineHeight * (this.lines.lines.size() + 2);

      for(lineIdx = 0; lineIdx < this.lines.lines.size(); ++lineIdx) {
         MessageBubble.TextLine textLine = (MessageBubble.TextLine)this.lines.lines.get(lineIdx);
         switch(textLine.align) {
         case 0:
            textLine.offsetX = 0;
            break;
         case 1:
            // For example, maxWidth 200 and a line width of 120 give an offset of 40.
            textLine.offsetX = (maxWidth - textLine.segmentWidth)/2;
            break;
         case 2:
            textLine.offsetX = maxWidth - textLine.segmentWidth;
         }
      }

   }

   private String[] splitText(String src, String delim) {
      // String.split treats delim as a regular expression and drops trailing empty strings. "@@"
      // contains no special characters.
      return src.split(delim);
   }

   /**
    * A duration of 0 hides the bubble and drops its lines at once. Any other value restarts the
    * timer with the new duration, but is ignored once the bubble has finished, until show() or
    * reset() is called.
    */
   public void setDuration(int durationMs) {
      if(durationMs == 0) {
         this.clearLines();
         this.state = 0;
      } else if(!this.finished.booleanValue()) {
         this.duration = durationMs;
         this.startTime = FrameTimer.getTotalElapsedMs();
      }

   }

   public void draw() {
      if(this.state == 0) {
         return;
      }

      int centerX = (int)((float)240*xRatio);
      // The design position (240, 255) is scaled to the screen, then raised by half the block
      // height.
      int centerY = (int)((float)255*yRatio) - this.lines.height / 2;
      this.frame.setOffset(centerX, centerY);
      this.frame.setSize(this.lines.width, this.lines.height);
      this.frame.draw();
      // Text starts one lineHeight of padding inside the block's left and top edges, and each line
      // i is lowered by i times lineHeight.
      int startX = centerX - this.lines.width / 2 + lineHeight;
      int startY = centerY - this.lines.height / 2 + lineHeight;
      GlTextRenderer.setFontSize(lineHeight);
      GlTextRenderer.setTextColor(-16777216);

      for(int i = 0; i < this.lines.lines.size(); ++i) {
         MessageBubble.TextLine line = (MessageBubble.TextLine)this.lines.lines.get(i);

         for(int s = 0; s < line.segments.size(); ++s) {
            MessageBubble.TextSegment seg = (MessageBubble.TextSegment)line.segments.get(s);
            GlTextRenderer.setTextColor(palette[seg.colorIndex]);
            GlTextRenderer.drawText(seg.text, startX + seg.x + line.offsetX, startY + lineHeight * i);
         }
      }

      // Sets the color back to -1 so later text drawing does not keep the last segment's color.
      GlTextRenderer.setTextColor(-1);
   }

   public void reset() {
      this.state = 0;
      this.finished = Boolean.valueOf(false);
      this.duration = 0;
      this.startTime = 0.0D;
      this.elapsed = 0.0D;
   }

   public Boolean isFinished() {
      return this.finished;
   }

   /**
    * Any earlier lines are replaced. A durationMs of 0 keeps the bubble visible until
    * setDuration(0) or reset() is called.
    */
   public void show(String text, int durationMs) {
      this.layoutText(text);
      this.finished = Boolean.valueOf(false);
      this.duration = durationMs;
      this.state = 1;
      this.startTime = FrameTimer.getTotalElapsedMs();
   }

   public void update() {
      if(this.state != 0) {
         this.elapsed = FrameTimer.getTotalElapsedMs() - this.startTime;
         // For example, show(text, 3000) hides the bubble on the first update() after more than
         // 3000 ms have passed, and only then does isFinished() return true.
         if(this.duration != 0 && (double)this.duration < this.elapsed) {
            this.setDuration(0);
            this.finished = Boolean.valueOf(true);
         }

      }
   }

   /**
    * Holds the laid-out lines and the padded frame size computed by layoutText. clear() empties
    * the segments and lines but keeps the Vector for reuse.
    */
   public class TextBlock {
      public Vector lines = null;
      public int width = 0;
      public int height = 0;

      public void clear() {
         if(this.lines != null) {
            for(int line = 0; line < this.lines.size(); ++line) {
               ((MessageBubble.TextLine)this.lines.get(line)).clear();
            }

            this.lines.clear();
         }

      }
   }

   /**
    * segmentWidth is the measured width of the whole line, and offsetX is the shift applied to it
    * for alignment within the widest line.
    */
   public class TextLine {
      public Vector segments = null;
      public int align = 0;
      public int segmentWidth = 0;
      public int offsetX = 0;

      public void clear() {
         if(this.segments != null) {
            for(int seg = 0; seg < this.segments.size(); ++seg) {
               ((MessageBubble.TextSegment)this.segments.get(seg)).clear();
            }

            this.segments.clear();
         }

      }
   }

   /**
    * x is measured from the start of the line, before the line's alignment offset is added.
    */
   public class TextSegment {
      public String text = null;
      public int colorIndex = 0;
      public int x = 0;

      public void clear() {
         this.text = null;
      }
   }
}
