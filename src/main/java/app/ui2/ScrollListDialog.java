/*
 * Shows a vertical list of text buttons in one of two dialog animations, and resizes the frame and
 * buttons to fit the widest entry. load() reads the chosen dialog file and records where the
 * bottom frame edge sits in each of its nine frames, then reset() clears the list. addItem() picks
 * a target frame from the item count and widens the buttons, update() jumps to that frame and lays
 * out every part when needsRefresh is set, and draw() renders the item text over it. handleTouch()
 * and handleInput() move selectedIndex, hoverIndex and scrollOffset, which callers read through
 * the getters.
 */
package app.ui2;

import app.config.GameConfig;
import app.config.ReportConfig;
import app.input.TouchInput;
import app.ui.GlTextRenderer;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import java.util.Vector;

public class ScrollListDialog extends BaseView {
   private static final String[] dialogFiles = new String[]{"/ui/vdialog.dat", "/ui/vdialog_1.dat"};
   private static final String[] partsFiles = new String[]{"/ui/parts01.dat", "/ui/parts_icon01.dat"};
   private int currentFrame;
   private int targetFrame;
   /**
    * 0 means no tap yet, 1 a first tap that selected a row, and 2 a second tap on the row already
    * selected; getClickedIndex reports only state 2.
    */
   int clickState;
   /**
    * Value 1 is the mode set by setSelectMode: it allows up to seven rows, hides the button
    * graphics and changes the text colours.
    */
   int listMode;
   private int selectedIndex;
   private int scrollOffset;
   private int hoverIndex;
   private int buttonWidth;
   private boolean needsRefresh;
   /**
    * Scaled y offset of frame_under for each of the nine dialog frames, filled by load.
    */
   private int[] frameOffsets;
   private int scrollBarX;
   private int dialogIndex;
   /**
    * Drag distance not yet turned into whole scroll rows, kept between MOVE events.
    */
   private int dragRemainder;
   private int lastDragY;
   private boolean scrolling;
   private int markedIndex = -1;
   /**
    * Number of rows the touch and key handlers treat as on screen; it also sizes the scroll thumb.
    */
   private int visibleCount = 4;
   private final int scrollUnit = 24;
   private Vector items = new Vector();

   // Converts part coordinates ({x, y} or {left, top, right, bottom}) to screen scale.
   private int[] scalePosition(int[] position) {
      int[] scaled = new int[]{0, 0, 0, 0};
      if (position.length >= 2) {
         scaled[0] = (int)((float)position[0] * GlTextRenderer.getScreenInfo().getPartsScaleX());
         scaled[1] = (int)((float)position[1] * GlTextRenderer.getScreenInfo().getPartsScaleY());
      }

      if (position.length == 4) {
         scaled[2] = (int)((float)position[2] * GlTextRenderer.getScreenInfo().getPartsScaleX());
         scaled[3] = (int)((float)position[3] * GlTextRenderer.getScreenInfo().getPartsScaleY());
      }

      return scaled;
   }

   @Override
   public void onStop() {
      String[] files = dialogFiles;
      int count = files.length;

      for(int i = 0; i < count; ++i) {
         NativeUImanager.deleteSsaFile(files[i]);
      }

   }

   public void draw() {
      NativeUImanager.drawSsaOne(dialogFiles[this.dialogIndex]);
      int rowCount;
      // Select mode shows up to seven rows, but falls back to four once the list is long enough to
      // need the scroll bar.
      if (this.listMode == 1) {
         int size = this.items.size();
         rowCount = 7;
         if (size > 7) {
            rowCount = 4;
         }
      } else {
         rowCount = 4;
      }

      for(int row = 0; row < rowCount && this.scrollOffset + row < this.items.size(); ++row) {
         // With inputMode 1 the hover row and the marked row get their own colours, and select
         // mode then forces every row back to the plain colour.
         if (GameConfig.inputMode == 1) {
            if (this.scrollOffset + row == this.hoverIndex) {
               GlTextRenderer.setTextColor(-16711681);
            } else if (this.scrollOffset + row == this.markedIndex) {
               GlTextRenderer.setTextColor(-65536);
            } else {
               GlTextRenderer.setTextColor(-1);
            }

            if (this.listMode == 1) {
               GlTextRenderer.setTextColor(-1);
            }
         } else if (this.scrollOffset + row != this.selectedIndex && this.listMode != 1) {
            if (this.scrollOffset + row == this.markedIndex) {
               GlTextRenderer.setTextColor(-65536);
            } else {
               GlTextRenderer.setTextColor(-6515564);
            }
         } else {
            GlTextRenderer.setTextColor(-1);
         }

         String text = (String)this.items.get(this.scrollOffset + row);
         int[] textPos = NativeUImanager.getPartsPosition(dialogFiles[this.dialogIndex], "button_str" + row);
         // The font size is the height of the row's text part; x centres the string across the
         // full screen width, and y moves to the part's vertical middle.
         GlTextRenderer.setFontSize(textPos[3] - textPos[1]);
         textPos[0] = (int)(((float)GlTextRenderer.getScreenWidth() - GlTextRenderer.measureTextWidth(text)) / 2.0F);
         textPos[1] += (textPos[3] - textPos[1]) / 2;
         GlTextRenderer.drawText(text, textPos[0], textPos[1]);
      }

   }

   public void reset() {
      this.targetFrame = 0;
      this.currentFrame = 0;
      // Going back to frame 0 makes isOpen false until an item is added and update applies its
      // frame.
      NativeUImanager.gotoFrame(dialogFiles[this.dialogIndex], 0);
      this.clickState = 0;
      this.items.clear();
      this.selectedIndex = -1;
      this.scrollOffset = 0;
      this.hoverIndex = -1;
      // Buttons start ten units wide, and addItem only ever widens them.
      this.buttonWidth = 10;
      this.needsRefresh = true;
      this.scrolling = false;
      this.markedIndex = -1;
   }

   public void load(int index) {
      String[] files = dialogFiles;
      NativeUImanager.deleteSsaFile(files[index]);
      this.dialogIndex = index;
      if (ISFramework.hasDisplayCutout()) {
         GlTextRenderer.updateViewport();
      }

      String dir = ReportConfig.reportDir;
      String dialogFile = dialogFiles[this.dialogIndex];
      String[] parts = partsFiles;
      NativeUImanager.loadSsaFileB(dir, dialogFile, parts[0], 1.0F);
      NativeUImanager.AddBmpFile(dir, dialogFiles[this.dialogIndex], parts[1]);
      // Steps through all nine frames to read where frame_under sits in each; update later places
      // frame_under with the entry for the current frame, and reset at the end returns the
      // animation to frame 0.
      this.frameOffsets = new int[9];

      for(int frame = 0; frame < 9; ++frame) {
         String[] frameFiles = dialogFiles;
         NativeUImanager.gotoFrame(frameFiles[this.dialogIndex], frame);
         int[] underPos = NativeUImanager.getPartsPosition(frameFiles[this.dialogIndex], "frame_under");
         this.frameOffsets[frame] = (int)((float)(underPos[1] + 1) * GlTextRenderer.getScreenInfo().getFrameScaleY());
      }

      this.reset();
   }

   public void openDefault() {
      this.load(0);
   }

   public void openAt(int index) {
      this.load(index);
   }

   public void update() {
      // Base y of the list for each height index; in normal mode frames from 5 up share entry 4,
      // while select mode's frames 6 to 8 use entries 5 to 7.
      int[] baseHeights = new int[]{160, 136, 118, 100, 88, 83, 83, 83};
      if (this.targetFrame != this.currentFrame) {
         this.currentFrame = this.targetFrame;
         NativeUImanager.gotoFrame(dialogFiles[this.dialogIndex], this.currentFrame);
      }

      // An empty list never lays out its parts.
      if (this.items.size() == 0) {
         this.needsRefresh = false;
      }

      int heightIndex = this.currentFrame;
      if (heightIndex >= 5) {
         heightIndex = 4;
      }

      // Example: select mode with six items is on frame 7, so heightIndex is 6 and the base y is
      // 83 times the layout scale.
      if (this.listMode == 1 && this.currentFrame >= 6) {
         heightIndex = this.currentFrame - 1;
      }

      int baseY = (int)((float)baseHeights[heightIndex] * GlTextRenderer.getScreenInfo().getLayoutScaleY());
      if (this.needsRefresh) {
         int centerX = GlTextRenderer.getScreenWidth() / 2;

         // Stretch and place every visible button around the screen center.
         for(int row = 0; row < 7 && this.scrollOffset + row < this.items.size(); ++row) {
            String[] files = dialogFiles;
            int[] basePos = this.scalePosition(NativeUImanager.getPartsPosition(files[this.dialogIndex], "base" + row));
            int[] buttonPos = this.scalePosition(new int[]{centerX, baseY});
            // Each unit of buttonWidth + 2 spans 12 units, so the row moves left by half its width
            // plus the base part's x to sit centred; with buttonWidth 10 that half width is 72.
            buttonPos[0] -= (this.buttonWidth + 2) * 12 / 2 + basePos[0];
            NativeUImanager.changeScale(files[this.dialogIndex], "button_center" + row, this.buttonWidth + 2, 1.0F);
            NativeUImanager.changePosition(files[this.dialogIndex], "button_center" + row, buttonPos[0], buttonPos[1]);
            NativeUImanager.changeScale(files[this.dialogIndex], "button_hit" + row, this.buttonWidth + 2, 1.0F);
            NativeUImanager.changePosition(files[this.dialogIndex], "button_hit" + row, buttonPos[0], buttonPos[1]);
            NativeUImanager.changeScale(files[this.dialogIndex], "button_str" + row, this.buttonWidth + 2, 1.0F);
            NativeUImanager.changePosition(files[this.dialogIndex], "button_str" + row, buttonPos[0], buttonPos[1]);
            NativeUImanager.changeScale(files[this.dialogIndex], "shadow" + row, this.buttonWidth + 2, 1.0F);
            // The shadow sits 4 units right of and below the button.
            NativeUImanager.changePosition(files[this.dialogIndex], "shadow" + row, buttonPos[0] + 4, buttonPos[1] + 4);
            // Reads back the stretched centre part, relative to the base part, to place the end
            // caps: the start cap on its left edge and the end cap flush with its right edge.
            int[] centerPos = this.scalePosition(NativeUImanager.getPartsPosition(files[this.dialogIndex], "button_center" + row));
            centerPos[0] -= basePos[0];
            centerPos[1] -= basePos[1];
            centerPos[2] -= basePos[0];
            NativeUImanager.changeScale(files[this.dialogIndex], "button_start" + row, 1.05F, 1.0F);
            int[] edgePos = this.scalePosition(NativeUImanager.getPartsPosition(files[this.dialogIndex], "button_start" + row));
            edgePos[0] = centerPos[0];
            edgePos[1] = centerPos[1];
            NativeUImanager.changePosition(files[this.dialogIndex], "button_start" + row, edgePos[0], edgePos[1]);
            NativeUImanager.changeScale(files[this.dialogIndex], "button_end" + row, 1.0F, 1.0F);
            edgePos = this.scalePosition(NativeUImanager.getPartsPosition(files[this.dialogIndex], "button_end" + row));
            edgePos[0] = centerPos[2] - (edgePos[2] - edgePos[0]) + 1;
            edgePos[1] = centerPos[1];
            NativeUImanager.changePosition(files[this.dialogIndex], "button_end" + row, edgePos[0], edgePos[1]);
         }

         int[] framePos = this.scalePosition(new int[]{centerX, baseY});
         framePos[0] -= (this.buttonWidth + 3) * 12 / 2;
         // Frame 5 shows the scroll bar, which needs one extra column.
         int scrollBarSlot;
         if (this.currentFrame == 5) {
            scrollBarSlot = 1;
         } else {
            scrollBarSlot = 0;
         }

         // The frame art spans 21 units at scale 1, so the scale fits buttonWidth + 3 columns plus
         // the scroll bar column; buttonWidth 10 with no bar gives 13/21, about 0.62.
         float frameScale = (float)(this.buttonWidth + 3 + scrollBarSlot) / 21.0F;
         String[] files = dialogFiles;
         NativeUImanager.changeScale(files[this.dialogIndex], "main_bg", frameScale, 1.0F);
         NativeUImanager.changeScale(files[this.dialogIndex], "scroll_hit", frameScale, 1.0F);
         NativeUImanager.changeScale(files[this.dialogIndex], "frame_over", frameScale, 1.0F);
         NativeUImanager.changeScale(files[this.dialogIndex], "frame_under", frameScale, 1.0F);
         NativeUImanager.changePosition(files[this.dialogIndex], "main_bg", framePos[0], framePos[1]);
         NativeUImanager.changePosition(files[this.dialogIndex], "scroll_hit", framePos[0], framePos[1]);
         NativeUImanager.changePosition(files[this.dialogIndex], "frame_over", framePos[0] + 1, framePos[1]);
         NativeUImanager.changePosition(files[this.dialogIndex], "frame_left", framePos[0], framePos[1]);
         // frame_under drops by the offset that load recorded for the current frame.
         NativeUImanager.changePosition(files[this.dialogIndex], "frame_under", framePos[0] + 1, framePos[1] + this.frameOffsets[this.currentFrame]);
         int[] rightPos = this.scalePosition(new int[]{centerX, baseY});
         this.scalePosition(NativeUImanager.getPartsPosition(files[this.dialogIndex], "frame_over"));
         rightPos[0] += (this.buttonWidth + 3) * 12 / 2 + scrollBarSlot * 12;
         NativeUImanager.changePosition(files[this.dialogIndex], "frame_right", rightPos[0], rightPos[1]);
         if (this.currentFrame == 5) {
            // The thumb height is visibleCount * 10 divided by the item count; with 4 visible out
            // of 8 items it is scaled to 5.
            NativeUImanager.changeScale(files[this.dialogIndex], "ber_pos", 1.0F, (float)(this.visibleCount * 10) / (float)this.items.size());
            int[] barPos = this.scalePosition(NativeUImanager.getPartsPosition(files[this.dialogIndex], "ber_pos"));
            // Stores the thumb's x so it sits against the right frame edge; its y is set on every
            // call below.
            this.scrollBarX = rightPos[0] - (barPos[2] - barPos[0]);
         }

         // Select mode scales the button graphics to zero, so only the text and the hit areas
         // remain.
         if (this.listMode == 1) {
            for(int row = 0; row < 7 && this.scrollOffset + row < this.items.size(); ++row) {
               String[] rowFiles = dialogFiles;
               NativeUImanager.changeScale(rowFiles[this.dialogIndex], "button_center" + row, 0.0F, 0.0F);
               NativeUImanager.changeScale(rowFiles[this.dialogIndex], "button_start" + row, 0.0F, 0.0F);
               NativeUImanager.changeScale(rowFiles[this.dialogIndex], "button_end" + row, 0.0F, 0.0F);
               NativeUImanager.changeScale(rowFiles[this.dialogIndex], "shadow" + row, 0.0F, 0.0F);
            }
         }

         this.needsRefresh = false;
      }

      if (this.currentFrame == 5) {
         // Converts base y to a 320-high space, then moves the thumb down by up to 140 units
         // across the list; with 10 items and offset 5 it sits 4 + 70 below base. Frame 5 only
         // occurs with five or more items, so the size here is never zero.
         int barY = baseY * 320 / GlTextRenderer.getScreenHeight();
         barY = 4 + this.scrollOffset * 140 / this.items.size() + barY;
         NativeUImanager.changePosition(dialogFiles[this.dialogIndex], "ber_pos", this.scrollBarX, barY);
      }

   }

   public void addItem(String item) {
      String text = item;
      // A leading @ is dropped before the text is stored and measured.
      if (item.startsWith("@")) {
         text = item.substring(1);
      }

      this.items.add(text);
      int size = this.items.size();
      // Frames 1 to 4 fit that many rows, and frame 5 is the scrolling layout. In select mode five
      // to seven items use frames 6 to 8 with every row visible, and more than seven fall back to
      // frame 5; in normal mode five items already use frame 5.
      this.targetFrame = size;
      this.visibleCount = 4;
      if (this.listMode == 1) {
         if (size > 4 && size <= 7) {
            this.targetFrame = size + 1;
            this.visibleCount = this.items.size();
         } else if (size > 5) {
            this.targetFrame = 5;
            this.visibleCount = 4;
         }
      } else if (size > 5) {
         this.targetFrame = 5;
         this.visibleCount = 4;
      }

      // The button width grows to half the text length, counted by GlTextRenderer.countCharacters
      // when inputModeAlt is 1; a 30-character item raises it from 10 to 15.
      if (GameConfig.inputModeAlt == 1) {
         int width = GlTextRenderer.countCharacters(text) / 2;
         if (width > this.buttonWidth) {
            this.buttonWidth = width;
         }
      } else if (text.length() / 2 > this.buttonWidth) {
         this.buttonWidth = text.length() / 2;
      }

      this.needsRefresh = true;
   }

   public int getHoverIndex() {
      return this.hoverIndex;
   }

   public int getSelectedIndex() {
      return this.selectedIndex;
   }

   public int getClickedIndex() {
      return this.clickState == 2 ? this.selectedIndex : -1;
   }

   public void handleTouch() {
      int count = NativeUImanager.updateTouchParts(dialogFiles[this.dialogIndex]);

      // Entries come in pairs: part name, then touch action.
      for(int i = 0; i < count; i += 2) {
         String part = NativeUImanager.touchNames[i];
         int actionIndex = i + 1;
         // DOWN on the scroll area starts a new drag from this y; DOWN on a visible button passes
         // the entry index to ISFramework.moveToPart.
         if (NativeUImanager.touchNames[actionIndex].equals("DOWN")) {
            if (part.equals("scroll_hit")) {
               this.dragRemainder = 0;
               this.lastDragY = NativeUImanager.touchPositions[actionIndex];
            } else {
               for(int button = 0; button < this.visibleCount; ++button) {
                  if (part.equals("button_hit" + button)) {
                     ISFramework.moveToPart(i);
                     break;
                  }
               }
            }
         } else if (NativeUImanager.touchNames[actionIndex].equals("UP")) {
            if (part.equals("scroll_hit")) {
               this.scrolling = false;
            } else if (!this.scrolling) {
               for(int button = 0; button < this.visibleCount; ++button) {
                  if (part.equals("button_hit" + button)) {
                     // The row is turned into a list index by adding scrollOffset.
                     if (this.selectedIndex == this.scrollOffset + button) {
                        this.clickState = 2;
                     } else {
                        this.clickState = 1;
                     }

                     this.selectedIndex = this.scrollOffset + button;
                     break;
                  }
               }
            }
         } else if (NativeUImanager.touchNames[actionIndex].equals("MOVE") && part.equals("scroll_hit")) {
            int touchY = NativeUImanager.touchPositions[actionIndex];
            // Moving the finger up adds to the remainder and scrolls forward: from lastDragY 100
            // to a touch at 50 gives 50, so two rows with 2 left over. Integer division truncates
            // toward zero, so upward and downward drags round the same way.
            int remainder = this.dragRemainder - (touchY - this.lastDragY);
            this.dragRemainder = remainder;
            this.lastDragY = touchY;
            // Scroll one row per 24 pixels of drag.
            int steps = remainder / 24;
            if (steps != 0) {
               this.scrolling = true;
               this.dragRemainder = remainder - steps * 24;
               this.scrollOffset += steps;
               // Clamps the window to the list. When the list is shorter than visibleCount, the
               // offset stays at 0.
               if (this.visibleCount + this.scrollOffset > this.items.size()) {
                  this.scrollOffset = Math.max(0, this.items.size() - this.visibleCount);
                  this.dragRemainder = 0;
               } else if (this.scrollOffset < 0) {
                  this.scrollOffset = 0;
                  this.dragRemainder = 0;
               }
            }
         }
      }

   }

   public void handleInput(VirtualKeypad keypad) {
      // Checks each of 15 touch slots; inputMode 1 moves hoverIndex and other modes move
      // selectedIndex, both with wrap-around.
      for(int i = 0; i < 15; ++i) {
         if (GameConfig.inputMode == 1) {
            if (TouchInput.getTouchAction(i) == TouchInput.TouchAction.DOWN && TouchInput.getTouchAction(i) == TouchInput.TouchAction.DOWN) {
               if (keypad.checkLowerKeyHit(i)) {
                  ISFramework.moveTo((int)TouchInput.getTouchPoint(i).x, (int)TouchInput.getTouchPoint(i).y);
                  ++this.hoverIndex;
                  // Going past the last item wraps to the top; otherwise the window scrolls just
                  // enough to keep the row in view, so with visibleCount 4 and offset 0 an index
                  // of 4 moves the offset to 1.
                  if (this.items.size() <= this.hoverIndex) {
                     this.scrollOffset = 0;
                     this.hoverIndex = 0;
                  } else {
                     if (this.visibleCount <= this.hoverIndex - this.scrollOffset) {
                        this.scrollOffset = this.hoverIndex - this.visibleCount + 1;
                     }
                  }
               } else if (keypad.checkUpperKeyHit(i)) {
                  ISFramework.moveTo((int)TouchInput.getTouchPoint(i).x, (int)TouchInput.getTouchPoint(i).y);
                  this.hoverIndex--;
                  // Going above the first item wraps to the last one and scrolls so it is the
                  // bottom visible row; with 6 items and 4 visible the offset becomes 2.
                  if (this.hoverIndex < 0) {
                     this.hoverIndex = this.items.size() - 1;
                     this.scrollOffset = Math.max(0, this.hoverIndex - this.visibleCount + 1);
                  } else if (this.hoverIndex < this.scrollOffset) {
                     this.scrollOffset = this.hoverIndex;
                  }
               }
            }
         } else if (TouchInput.getTouchAction(i) == TouchInput.TouchAction.DOWN) {
            if (keypad.checkLowerKeyHit(i)) {
               ISFramework.moveTo((int)TouchInput.getTouchPoint(i).x, (int)TouchInput.getTouchPoint(i).y);
               ++this.selectedIndex;
               if (this.items.size() <= this.selectedIndex) {
                  this.scrollOffset = 0;
                  this.selectedIndex = 0;
               } else {
                  if (this.visibleCount <= this.selectedIndex - this.scrollOffset) {
                     this.scrollOffset = this.selectedIndex - this.visibleCount + 1;
                  }
               }
            } else if (keypad.checkUpperKeyHit(i)) {
               ISFramework.moveTo((int)TouchInput.getTouchPoint(i).x, (int)TouchInput.getTouchPoint(i).y);
               this.selectedIndex--;
               // Same wrap and window rules as for hoverIndex above.
               if (this.selectedIndex < 0) {
                  this.selectedIndex = this.items.size() - 1;
                  this.scrollOffset = Math.max(0, this.selectedIndex - this.visibleCount + 1);
               } else if (this.selectedIndex < this.scrollOffset) {
                  this.scrollOffset = this.selectedIndex;
               }
            }
         }
      }

   }

   public boolean isOpen() {
      return this.currentFrame != 0;
   }

   public void setMarkedIndex(int index) {
      this.markedIndex = index;
   }

   public void setNormalMode() {
      // With no selection, draw dims every row that is not marked.
      this.selectedIndex = -1;
      this.listMode = 0;
   }

   public void setSelectMode() {
      // With inputMode 1 the hover cursor starts on the first row and nothing is selected;
      // otherwise the selection itself starts on the first row.
      if (GameConfig.inputMode == 1) {
         this.selectedIndex = -1;
         this.hoverIndex = 0;
         this.listMode = 1;
      } else {
         this.selectedIndex = 0;
         this.listMode = 1;
      }

   }
}
