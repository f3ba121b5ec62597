/*
 * Runs a modal dialog drawn from one sprite sheet, where the sheet's animation frame picks the
 * layout. A show call chooses a frame and a button count, sizes the window to fit the text, and
 * caches where the text, buttons and input field sit. Each tick the caller runs handleTouch and
 * update (process does both), then one of the draw methods. Frame 0 means hidden, and state 4
 * means a button was confirmed or a tap closed the dialog; isConfirmed and its aliases report
 * this, along with getSelection, getResult and getInputText. Number and text entry are handed to
 * TextInput and polled in update, and loadResources must run once before any show call.
 */
package app.ui2;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_en.R;
import app.config.GameConfig;
import app.input.KeyInput;
import app.input.TextInput;
import app.ui.ColorPolygon;
import app.ui.GlTextRenderer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PopupDialog {
   /**
    * DIALOG_FILES[0] is the key of the loaded sheet; every frame, scale and part lookup below goes
    * through it.
    */
   private static final String[] DIALOG_FILES = new String[]{"dialog_ex.dat", "/ui/dialog_ex.dat"};
   /**
    * The first entry names the bitmap loaded with the sheet; the second names an extra bitmap
    * added to it.
    */
   private static final String[] PARTS_FILES = new String[]{"parts01.dat", "parts_icon01.dat"};
   /**
    * Default button labels, looked up once when the class loads; index 0 serves as the lone label
    * or the first of two, index 1 as the second.
    */
   public static final String[] labels = new String[]{
      ISFramework.getString("yes"),
      ISFramework.getString("no")
   };
   /**
    * Full-screen overlay built in loadResources and drawn behind the window only while animated is
    * set.
    */
   private ColorPolygon overlay;
   /**
    * frame is the sheet frame drawn now; nextFrame is the target that update switches to, so
    * closing sets nextFrame to 0 and the window goes on the next update.
    */
   private int frame;
   private int nextFrame;
   private int state; // 0 - idle; 2 - number input pending; 3 - text input pending; 4 - closed by the user
   private int flags; // bit 1 blocks touch input and tap-to-close, bit 2 blocks tap-to-close
   private String[] texts;
   /**
    * Centre x and top y of the first text line; each later line is drawn lineHeight + 2 pixels
    * lower.
    */
   private int[] textPosition;
   private String[] choices;
   /**
    * One row per button: centre x and top y of its buttonN_str part.
    */
   private int[][] buttonPositions;
   private int[] inputPosition;
   /**
    * Per-line text colour handed to setTextColor, with -1 as the default; the draw loops read one
    * entry per shown line, so it must be at least as long as texts, up to 20.
    */
   private int[] itemValues;
   /**
    * Height of the unscaled text_str part, used both as the font size and as the line step.
    */
   private int lineHeight;
   private int textLeftX;
   private int textRightX;
   private float scaleHeight;
   private float scaleWidth;
   /**
    * -1 when nothing is chosen, otherwise a button index; in input mode 1 the value -index-2 marks
    * a button that is drawn dimmed and that a tap does not confirm.
    */
   private int selection;
   /**
    * Value of a number dialog, kept between minValue and maxValue by update and the plus and minus
    * hits.
    */
   private int result;
   /**
    * Result saved when the number keyboard opens, restored if its text cannot be parsed.
    */
   private int defaultValue;
   private String inputText;
   private String hintText;
   private int minValue;
   /**
    * For a text dialog this holds the maximum length passed to TextInput.
    */
   private int maxValue;
   /**
    * Either "UP" or "DOWN"; handleTouch only acts on touch events whose name equals it.
    */
   private String scrollDirection;
   private float scaleOffset;
   private boolean formatNumbers = false;
   private boolean animated = false;
   /**
    * frameSizes[f] holds the width and height of window_scale at scale 1 for frame f, filled for
    * frames 1 to 10 by loadResources; until then every entry is zero.
    */
   private float[][] frameSizes;

   public PopupDialog() {
      // Eleven rows so that frames 1 to 10 index the array directly.
      this.frameSizes = new float[11][2];
      this.reset();
   }

   private void setScrollDirection(int direction) {
      // Only 1 gives UP; 0, which the plain show calls pass, and every other value give DOWN.
      if (direction == 1) {
         this.scrollDirection = "UP";
      } else {
         this.scrollDirection = "DOWN";
      }
   }

   /**
    * Width scale is the widest line plus one full-width space, divided by the frame width, plus
    * scaleOffset, clamped to 1..3; height scale is one line step per line over the frame height,
    * plus 1. For example, 300 + 20 pixels over a 160-wide frame gives 2.0.
    */
   private void fitWindowScale(int frameIndex, String[] texts) {
      // With null texts the previous scale stays in place.
      if (texts != null) {
         float maxWidth = 0.0F;

         for (int i = 0; i < texts.length; i++) {
            float width = GlTextRenderer.measureTextWidth(texts[i]);
            if (maxWidth < width) {
               maxWidth = width;
            }
         }

         // Adds one full-width space of width as padding.
         maxWidth += GlTextRenderer.measureTextWidth("　"); // Full-width space
         // Lines past 20 do not grow the window, in line with the 20-line limit of the draw loops.
         int count = Math.min(20, texts.length);
         float scaleX = Math.min(maxWidth / this.frameSizes[frameIndex][0] + this.scaleOffset, 3.0F);
         scaleX = Math.max(scaleX, 1.0F);
         // frameSizes is float, so this divides as float: 3 lines with lineHeight 20 in a 40-high
         // frame give 3 * 0.5 + 1 = 2.5.
         this.scaleHeight = count * (this.lineHeight / this.frameSizes[frameIndex][1]) + 1.0F;
         this.scaleWidth = scaleX;
         // Scaling the sheet here means later part lookups return positions inside the resized
         // window.
         NativeUImanager.changeScale(DIALOG_FILES[0], "window_scale", scaleX, this.scaleHeight);
      }
   }

   /**
    * Shared opening for every show call. It sets frame and nextFrame together so the window
    * appears at once without waiting for update, clears state and selection, and resets every line
    * colour to -1.
    */
   private void setup(int buttonCount, int targetNextFrame, String[] texts, int direction) {
      this.state = 0;
      this.selection = -1;
      this.frame = this.nextFrame = targetNextFrame;
      this.texts = texts;
      this.itemValues = new int[texts.length];

      for (int i = 0; i < this.itemValues.length; i++) {
         this.itemValues[i] = -1;
      }

      NativeUImanager.gotoFrame(DIALOG_FILES[0], this.nextFrame);
      int[] pos = NativeUImanager.getPartsPosition(DIALOG_FILES[0], "text_str");
      // Read before fitWindowScale, so lineHeight comes from the unscaled part.
      this.lineHeight = pos[3] - pos[1];
      GlTextRenderer.setFontSize(this.lineHeight);
      // The scale must be applied before text_str is read again, because resizing moves the parts.
      this.fitWindowScale(this.nextFrame, this.texts);
      pos = NativeUImanager.getPartsPosition(DIALOG_FILES[0], "text_str");
      this.textLeftX = pos[0];
      this.textRightX = pos[2];
      this.textPosition = new int[]{(this.textRightX + this.textLeftX) / 2, pos[1]};
      // With no buttons (the choices frame 5) the positions are cleared and the method returns at
      // once.
      if (buttonCount <= 0) {
         this.buttonPositions = null;
         return;
      } else {
         this.buttonPositions = new int[buttonCount][2];

         for (int i = 0; i < buttonCount; i++) {
            // Each frame used with buttons must hold parts named button0_str, button1_str and so
            // on, up to buttonCount - 1.
            pos = NativeUImanager.getPartsPosition(DIALOG_FILES[0], "button" + i + "_str");
            int[] buttonPos = this.buttonPositions[i];
            buttonPos[0] = (pos[2] + pos[0]) / 2;
            buttonPos[1] = pos[1];
         }
      }

      this.setScrollDirection(direction);
   }
   // Tagged texts' filter
   private void drawTaggedText(String text, int posX, int posY) {
      if (text.length() != 0) {

         // Left aligned
         Matcher matcher = Pattern.compile("@L(.*?)@L").matcher(text);
         if (matcher.find()) {
            GlTextRenderer.drawTaggedTextLeft(matcher.group(1), this.textLeftX, posY);
            // replace removes every occurrence of the matched text, not just the tagged one, and
            // then all @L markers.
            text = text.replace(matcher.group(1), "").replace("@L", "");
         }
         if (text.length() != 0) {

            // Centered
            Matcher m = Pattern.compile("@C(.*?)@C").matcher(text);
            if (m.find()) {
               GlTextRenderer.drawTaggedTextCenter(m.group(1), posX, posY);
               text = text.replace(m.group(1), "").replace("@C", "");
            }

            if (text.length() != 0) {
               // Right aligned
               m = Pattern.compile("@R(.*?)@R").matcher(text);
               if (m.find()) {
                  GlTextRenderer.drawTaggedTextRight(m.group(1), this.textRightX, posY);
                  text = text.replace(m.group(1), "").replace("@R", "");
               }

               if (text.length() != 0) {
                  // Default
                  GlTextRenderer.drawTaggedTextCenter(text, posX, posY);
               }
            }
         }
      }
   }

   /**
    * One line with a single button labelled labels[0], opened in frame 2 with direction 0.
    */
   public void showText(String text) {
      this.showTextsWithLabel(new String[]{text}, labels[0]);
   }

   public void showTextWithLabel(String text, String label) {
      this.showTextsWithLabel(new String[]{text}, label);
   }

   public void showTextAt(String text, String label, int direction) {
      this.showTextsAt(new String[]{text}, label, direction);
   }

   public void showTexts(String[] texts) {
      this.showTextsWithLabel(texts, labels[0]);
   }

   public void showTextsWithLabel(String[] texts, String label) {
      this.showTextsAt(texts, label, 0);
   }

   /**
    * Frame 2 with one button; frame 2 is among the frames where a tap outside the buttons sets
    * state 4.
    */
   public void showTextsAt(String[] texts, String label, int direction) {
      this.setup(1, 2, texts, direction);
      this.choices = new String[1];
      this.choices[0] = label;
   }

   // region Public API - Operation modifier
   public void setSelection(int s) {
      this.selection = s;
   }

   public void setResult(int value) {
      this.result = value;
   }

   /**
    * Swaps the lines of the open dialog without changing its frame: it rescales the window and
    * recentres the text and buttons. lineHeight, textLeftX and textRightX stay as they were, and
    * every line colour goes back to -1.
    */
   public void setTexts(String[] texts) {
      this.texts = texts;
      this.itemValues = new int[texts.length];

      for (int i = 0; i < this.itemValues.length; i++) {
         this.itemValues[i] = -1;
      }

      NativeUImanager.gotoFrame(DIALOG_FILES[0], this.frame);
      GlTextRenderer.setFontSize(this.lineHeight);
      this.fitWindowScale(this.frame, this.texts);
      int[] pos = NativeUImanager.getPartsPosition(DIALOG_FILES[0], "text_str");
      this.textPosition = new int[]{(pos[2] + pos[0]) / 2, pos[1]};
      if (this.buttonPositions != null) {
         for (int i = 0; i < this.buttonPositions.length; i++) {
            pos = NativeUImanager.getPartsPosition(DIALOG_FILES[0], "button" + i + "_str");
            // Skips a button whose part position comes back null or shorter than two entries.
            if (pos != null && pos.length >= 2) {
               int[] buttonPos = this.buttonPositions[i];
               buttonPos[0] = (pos[2] + pos[0]) / 2;
               buttonPos[1] = pos[1];
            }
         }
      }
   }

   /**
    * Indexes outside the current texts are ignored.
    */
   public void setItemValue(int index, int value) {
      if (index >= 0 && this.itemValues.length > index) {
         this.itemValues[index] = value;
      }
   }

   /**
    * The given array replaces the colours as is; the draw loops index it once per shown line.
    */
   public void setItemValues(int[] values) {
      this.itemValues = values;
   }
   // endregion

   // region Public API - Dialog public interations
   /**
    * Shows the text without any buttons
    */
   public void showChoice(String label) {
      this.showChoices(new String[]{label});
   }

   public void showChoices(String[] labels) {
      this.showChoicesAt(labels, 0);
   }

   /**
    * Frame 5 with no buttons: the labels become the text lines and choices is null, so no button
    * is drawn and handleTouch finds no button hit.
    */
   public void showChoicesAt(String[] labels, int direction) {
      this.setup(0, 5, labels, direction);
      this.choices = null;
   }

   /**
    * Shows a dialog with three buttons
    * @param text - Text to show in dialog
    * @param btnText - Text for first button
    * @param btnTextOffset - Text for second button
    * @param data - Text for third button
    */
   public void showTripleChoice(String text, String btnText, String btnTextOffset,
                                String data) {
      this.showTripleChoices(new String[]{text}, btnText, btnTextOffset, data);
   }

   public void showTripleChoices(String[] texts, String btnText, String btnTextOffset,
                                String data) {
      this.showTripleChoicesAt(texts, btnText, btnTextOffset, data, 0);
   }

   public void showTripleChoicesAt(String[] texts, String btnText,
                          String btnTextOffset, String data, int direction) {
      // Frame 3 with three buttons.
      this.setup(3, 3, texts, direction);
      this.choices = new String[3];
      this.choices[0] = btnText;
      this.choices[1] = btnTextOffset;
      this.choices[2] = data;
   }

   public void showQuadChoices(String[] texts, String btnText,
                          String btnTextOffset, String data, String data2) {
      this.showQuadChoicesAt(texts, btnText, btnTextOffset, data, data2, 0);
   }

   public void showQuadChoicesAt(String[] texts, String btnText,
                          String btnTextOffset, String data, String data2, int direction) {
      // Frame 9 with four buttons.
      this.setup(4, 9, texts, direction);
      this.choices = new String[4];
      this.choices[0] = btnText;
      this.choices[1] = btnTextOffset;
      this.choices[2] = data;
      this.choices[3] = data2;
   }

   /**
    * btnText is passed on as the scroll direction; the two buttons get labels[0] and labels[1].
    */
   public void showInput(String text, int btnText) {
      this.showInputsAt(new String[]{text}, labels[0], labels[1], btnText);
   }

   /**
    *
    * @param text - Dialog text
    * @param btnText - First button text
    * @param btnTextOffset - Second button text
    */
   public void showInputWithLabels(String text, String btnText, String btnTextOffset) {
      this.showInputsWithLabels(new String[]{text}, btnText, btnTextOffset);
   }

   public void showInputs(String[] texts) {
      this.showInputsWithLabels(texts, labels[0], labels[1]);
   }

   public void showInputsAt(String[] texts, int direction) {
      this.showInputsAt(texts, labels[0], labels[1], direction);
   }

   public void showInputsWithLabels(String[] texts, String btnText, String btnTextOffset) {
      this.showInputsAt(texts, btnText, btnTextOffset, 0);
   }

   public void showInputsAt(String[] texts, String btnText, String btnTextOffset, int direction) {

      // Frame 1 with two buttons; frame 1 is among the frames where a tap outside the buttons sets
      // state 4.
      this.setup(2, 1, texts, direction);
      this.choices = new String[2];
      this.choices[0] = btnText;
      this.choices[1] = btnTextOffset;
   }

   public void showInputPair(String[] texts, String btnText, String btnTextOffset,
                          String data) {
      this.showThreeInputsAt(texts, btnText, btnTextOffset, data, 0);
   }

   public void showThreeInputsAt(String[] texts, String btnText,
                             String btnTextOffset, String data, int direction) {
      // Frame 7 with three buttons.
      this.setup(3, 7, texts, direction);
      this.choices = new String[3];
      this.choices[0] = btnText;
      this.choices[1] = btnTextOffset;
      this.choices[2] = data;
   }

   public void dismiss() {
   }

   /**
    * @param texts
    * @param btnText        - First button text
    * @param btnTextOffset  - Second button text
    */
   public void showPairChoices(String[] texts, String btnText, String btnTextOffset) {
      this.showPairChoicesAt(texts, btnText, btnTextOffset, 0);
   }
   
   /**
    * Draws any frame other than 0 with plain text. It also handles a null choices (frame 5), and
    * for the input frames 4, 6 and 10 it draws the entry field.
    */
   public void drawWithInput() {
      if (this.frame != 0) {
         if (this.animated) {
            // The overlay is drawn with the viewport reset so it covers the whole target; the
            // viewport is then restored for the window.
            GlTextRenderer.resetViewport();
            this.overlay.draw();
            GlTextRenderer.updateViewport();
         }

         GlTextRenderer.setFontSize(this.lineHeight);
         NativeUImanager.gotoFrame(DIALOG_FILES[0], this.frame);
         // Re-selects the frame and scale before drawing, so the sheet shows this dialog's layout
         // whatever was selected last.
         NativeUImanager.changeScale(DIALOG_FILES[0], "window_scale", this.scaleWidth, this.scaleHeight);
         NativeUImanager.drawSsaOne(DIALOG_FILES[0]);
         if (this.frame != 0) {
            for (int i = 0; i < this.texts.length && i < 20; i++) {
               GlTextRenderer.setTextColor(this.itemValues[i]);
               String text = this.texts[i];
               GlTextRenderer.drawTextCentered(text, this.textPosition[0], this.textPosition[1] + (this.lineHeight + 2) * i);
            }

            if (this.choices != null && this.buttonPositions != null) {
               for (int i = 0; i < this.choices.length && i < this.buttonPositions.length; i++) {
                  // In input mode 1 every button uses one colour except the one marked -i-2;
                  // otherwise the selected button gets one colour and the rest get the other.
                  if (GameConfig.inputMode == 1) {
                     GlTextRenderer.setTextColor(-1);
                     if (this.selection == -i - 2) {
                        GlTextRenderer.setTextColor(-6515564);
                     }
                  } else if (this.selection == i) {
                     GlTextRenderer.setTextColor(-1);
                  } else {
                     GlTextRenderer.setTextColor(-6515564);
                  }

                  String text = this.choices[i];
                  GlTextRenderer.drawTextCentered(text, this.buttonPositions[i][0], this.buttonPositions[i][1]);
               }
            }

            if (this.frame == 4 || this.frame == 6 || this.frame == 10) {
               GlTextRenderer.setTextColor(-1);
               String text;
               if (this.formatNumbers) {
                  // Digits only, grouped: "12345" becomes "12,345" with the default locale's
                  // separator; the return skips the hint.
                  text = String.format("%,d", Integer.parseInt(this.inputText.replaceAll("[^0-9]", "")));
                  GlTextRenderer.drawTextCentered(text, this.inputPosition[0], this.inputPosition[1]);
                  return;
               }

               // An empty field with a hint shows the hint in the dimmed colour.
               if (this.inputText.length() == 0 && this.hintText.length() != 0) {
                  GlTextRenderer.setTextColor(-6515564);
                  GlTextRenderer.drawTextCentered(this.hintText, this.inputPosition[0], this.inputPosition[1]);
                  return;
               }

               GlTextRenderer.drawTextCentered(this.inputText, this.inputPosition[0], this.inputPosition[1]);
            }
         }
      }
   }
   // endregion

   /**
    * @param texts
    * @param btnText        - First button text
    * @param btnTextOffset  - Second button text
    * @param direction
    */
   public void showPairChoicesAt(String[] texts, String btnText, String btnTextOffset,
                              int direction) {

      // Frame 8 with two buttons.
      this.setup(2, 8, texts, direction);
      this.choices = new String[2];
      this.choices[0] = btnText;
      this.choices[1] = btnTextOffset;
   }
   
   /**
    * Draws texts and buttons without tag handling
    */
   public void drawSimple() {
      if (this.frame != 0) {
         if (this.animated) {
            this.overlay.draw();
         }

         GlTextRenderer.setFontSize(this.lineHeight);
         NativeUImanager.gotoFrame(DIALOG_FILES[0], this.frame);
         NativeUImanager.changeScale(DIALOG_FILES[0], "window_scale", this.scaleWidth, this.scaleHeight);
         NativeUImanager.drawSsaOne(DIALOG_FILES[0]);
         if (this.frame == 2 || this.frame == 1 || this.frame == 3) {
            for (int i = 0; i < this.texts.length && i < 20; i++) {
               GlTextRenderer.setTextColor(this.itemValues[i]);
               String text = this.texts[i];
               GlTextRenderer.drawTaggedTextCenter(text, this.textPosition[0], this.textPosition[1] + (this.lineHeight + 2) * i);
            }

            // Frames 1 to 3 are opened only by show calls that give buttons, so choices and
            // buttonPositions are set here.
            for (int i = 0; i < this.choices.length && i < this.buttonPositions.length; i++) {
               if (GameConfig.inputMode == 1) {
                  GlTextRenderer.setTextColor(-1);
                  if (this.selection == -i - 2) {
                     GlTextRenderer.setTextColor(-6515564);
                  }
               } else if (this.selection == i) {
                  GlTextRenderer.setTextColor(-1);
               } else {
                  GlTextRenderer.setTextColor(-6515564);
               }

               String text = this.choices[i];
               GlTextRenderer.drawTaggedTextCenter(text, this.buttonPositions[i][0], this.buttonPositions[i][1]);
            }
         }
      }
   }

   /**
    * True after a button confirm or a tap close, until reset or the next show call sets state back
    * to 0.
    */
   public boolean isConfirmed() {
      return this.state == 4;
   }

   public void drawRich() {
      if (this.frame != 0) {
         if (this.animated) {
            this.overlay.draw();
         }

         GlTextRenderer.setFontSize(this.lineHeight);
         NativeUImanager.gotoFrame(DIALOG_FILES[0], this.frame);
         NativeUImanager.changeScale(DIALOG_FILES[0], "window_scale", this.scaleWidth, this.scaleHeight);
         NativeUImanager.drawSsaOne(DIALOG_FILES[0]);
         if (this.frame == 2 || this.frame == 1 || this.frame == 3) {
            for (int i = 0; i < this.texts.length && i < 20; i++) {
               GlTextRenderer.setTextColor(this.itemValues[i]);
               String text = this.texts[i];
               this.drawTaggedText(text, this.textPosition[0], this.textPosition[1] + (this.lineHeight + 2) * i);
            }

            for (int i = 0; i < this.choices.length && i < this.buttonPositions.length; i++) {
               if (GameConfig.inputMode == 1) {
                  GlTextRenderer.setTextColor(-1);
                  if (this.selection == -i - 2) {
                     GlTextRenderer.setTextColor(-6515564);
                  }
               } else if (this.selection == i) {
                  GlTextRenderer.setTextColor(-1);
               } else {
                  GlTextRenderer.setTextColor(-6515564);
               }

               String label = this.choices[i];
               GlTextRenderer.drawTaggedTextCenter(label, this.buttonPositions[i][0], this.buttonPositions[i][1]);
            }
         }
      }
   }

   /**
    * Loads the sheet and both bitmaps, measures frames 1 to 10 at scale 1, builds the overlay and
    * hides the dialog. It must run before any show call, because fitWindowScale divides by
    * frameSizes.
    */
   public void loadResources() {
      byte[] dialogSpr = NativeUImanager.loadRawResource(R.raw.dialog_ex);
      byte[] partsBmp = NativeUImanager.loadRawResource(R.drawable.parts01);
      byte[] partsIconBmp = NativeUImanager.loadRawResource(R.drawable.parts_icon01);
      NativeUImanager.loadSSaFromByteB(DIALOG_FILES[0], PARTS_FILES[0], dialogSpr, partsBmp, 1.0F);
      NativeUImanager.addBmpFromByte(DIALOG_FILES[0], PARTS_FILES[1], partsIconBmp);

      // Leaves the sheet on frame 10 at scale 1; nothing here reads that afterwards.
      for (int i = 1; i < 11; i++) {
         NativeUImanager.gotoFrame(DIALOG_FILES[0], i);
         NativeUImanager.changeScale(DIALOG_FILES[0], "window_scale", 1.0F, 1.0F);
         int[] pos = NativeUImanager.getPartsPosition(DIALOG_FILES[0], "window_scale");
         this.frameSizes[i][0] = pos[2] - pos[0];
         this.frameSizes[i][1] = pos[3] - pos[1];
      }

      // The overlay spans the renderer's full target size.
      this.overlay = new ColorPolygon(0, 0, GlTextRenderer.getTargetWidth(), GlTextRenderer.getTargetHeight());
      this.overlay.setAllColors(-2147483648);
      this.reset();
   }

   /**
    * Reset core dialog to initial state
    */
   public void reset() {
      this.state = 0;
      this.flags = 0;
      this.frame = this.nextFrame = 0;
      this.itemValues = new int[]{-1};
      this.result = 0;
      this.inputText = "";
      this.hintText = "";
      this.scrollDirection = "DOWN";
      this.scaleOffset = 0.0F;
   }

   /**
    * False when hidden or when flag bit 1 is set; otherwise false only when state is 4, 6 or 10.
    */
   public boolean isInteractive() {
      if (this.frame != 0 && (this.flags & 1) == 0) {
         int state = this.state;
         return state != 4 && state != 4 && state != 6 && state != 10;
      } else {
         return false;
      }
   }

   /**
    * First handles a tap close, then applies nextFrame, then polls any open keyboard. Because the
    * close comes first, a tap hides the window within the same call.
    */
   public void update() {
      if (this.isShowing() && KeyInput.isTapped()) {
         // The tap is consumed so no later reader sees it.
         KeyInput.clearTapped();
         if ((this.flags & 1) == 0 && (this.flags & 2) == 0) {
            this.nextFrame = 0;
            // Only frames 1, 2 and 10 mark the close as state 4; the other frames hide without it,
            // so isConfirmed stays false.
            if (this.frame == 1 || this.frame == 2 || this.frame == 10) {
               this.state = 4;
            }
         }
      }

      if (this.frame != this.nextFrame) {
         NativeUImanager.gotoFrame(DIALOG_FILES[0], this.nextFrame);
         this.frame = this.nextFrame;
      }
      switch (this.state) {
         case 2:
            // Number input
            if (TextInput.isFinished()) {
               try {
                  // Non-digits are stripped first, so "1,500" with min 1 and max 999 gives 999 and
                  // inputText "999". Text with no digits makes parseInt throw, and the minus sign
                  // is stripped too.
                  this.result = Integer.parseInt(TextInput.getText().replaceAll("[^0-9]", ""));
                  if (this.result < this.minValue) {
                     this.result = this.minValue;
                  } else if (this.result > this.maxValue) {
                     this.result = this.maxValue;
                  }

                  this.inputText = String.valueOf(this.result);
               } catch (Exception ex) {
                  // The field text is not rewritten here, so it keeps its value from before the
                  // keyboard opened.
                  this.result = this.defaultValue;
               }

               this.state = 0;
            }
            break;
         case 3:
            // Text input
            if (TextInput.isFinished()) {
               try {
                  // If reading fails, the previous inputText stays.
                  this.inputText = TextInput.getText();
               } catch (Exception ex) {
               }
               this.state = 0;
            }
      }
   }

   public String getInputText() {
      return this.inputText;
   }

   public int getSelection() {
      return this.selection;
   }

   public int getResult() {
      return this.result;
   }

   public boolean isShowing() {
      return this.frame != 0;
   }

   /**
    * Returns true only when a button was hit. Hits on the input field or on plus and minus change
    * the value but still return false.
    */
   public boolean handleTouch() {
      if (this.frame != 0 && (this.flags & 1) == 0) {
         int state = this.state;
         if (state != 4 && state != 4 && state != 6 && state != 10) {
            if (this.frame == 0) {
               return false;
            } else {
               boolean didSelectAnything = false;
               // touchNames holds pairs of part name then event name, and the count covers both,
               // so the loop steps by 2.
               int touchCount = NativeUImanager.updateTouchParts(DIALOG_FILES[0]); // Number of entries in touchNames

               for (int i = 0; i < touchCount && !didSelectAnything; i += 2) {
                  // Touch event found
                  if (NativeUImanager.touchNames[i + 1].equals(this.scrollDirection)) { // Compare index + 1 to direction

                     // Scan through possible buttons
                     for (int btnIdx = 0; this.choices != null && btnIdx < this.choices.length; btnIdx++) {
                        if (NativeUImanager.touchNames[i].equals("button" + btnIdx + "_hit")) { // Compare index to button id
                           ISFramework.moveToPart(i);

                           // In mode 1 one tap confirms and closes, unless the button is marked
                           // -btnIdx-2; in other modes the first tap only selects.
                           if (GameConfig.inputMode == 1) {
                              if (this.selection != -btnIdx - 2) {
                                 this.nextFrame = 0;
                                 this.state = 4;
                                 this.selection = btnIdx;
                              }
                           } else if (this.selection == btnIdx) { // Second tap on the same button confirms
                              this.nextFrame = 0;
                              this.state = 4;
                           } else { // First tap only selects
                              this.selection = btnIdx;
                           }

                           didSelectAnything = true; // Stops scanning further touches
                           break;
                        }
                     }

                     if (NativeUImanager.touchNames[i].equals("input_hit")) {
                        ISFramework.moveToPart(i);
                        // Frame 6 opens the text keyboard with maxValue as its length limit;
                        // frames 4 and 10 open the number keyboard after saving result for update
                        // to fall back on.
                        if (this.frame == 6) {
                           this.state = 3;
                           TextInput.open(this.inputText, 0, 1, this.maxValue);
                        } else if (this.frame == 4 || this.frame == 10) {
                           this.state = 2;
                           this.defaultValue = this.result;
                           TextInput.open(this.inputText, 0, 2, this.maxValue);
                        }
                     } else if (NativeUImanager.touchNames[i].equals("number_plus_hit")) {
                        ISFramework.moveToPart(i);
                        // inputText must hold a plain integer, which number dialogs keep by
                        // writing String.valueOf(result); with "5" and max 5 the value becomes 6,
                        // then is clamped back to 5.
                        this.result = Integer.valueOf(this.inputText) + 1;
                        if (this.result > this.maxValue) {
                           this.result = this.maxValue;
                        }
                        this.inputText = String.valueOf(this.result);
                     } else if (NativeUImanager.touchNames[i].equals("number_minus_hit")) {
                        ISFramework.moveToPart(i);
                        // With "0" and min 0 the value becomes -1, then is clamped back to 0.
                        this.result = Integer.valueOf(this.inputText) - 1;
                        if (this.result < this.minValue) {
                           this.result = this.minValue;
                        }
                        this.inputText = String.valueOf(this.result);
                     }
                  }
               }

               return didSelectAnything;
            }
         } else {
            return false;
         }
      } else {
         return false;
      }
   }

   // The names other screens call the dialog's members by.
   public void init() {
      this.loadResources();
   }

   public void load() {
      this.loadResources();
   }

   // Hides the dialog until a show call opens it again.
   public void close() {
      this.reset();
   }

   public void hide() {
      this.reset();
   }

   public void draw() {
      this.drawSimple();
   }

   // The title scene draws its update notice (texts and two choices) by this name.
   public void showChoiceText() {
      this.drawWithInput();
   }

   // The jukebox steps its dialog by this name while it shows: its touch, then its frame.
   public void process() {
      this.handleTouch();
      this.update();
   }

   public boolean isOpen() {
      return this.isShowing();
   }

   /**
    * All three aliases below report state 4.
    */
   public boolean hasResult() {
      return this.isConfirmed();
   }

   public boolean isDecided() {
      return this.isConfirmed();
   }

   public boolean isClosed() {
      return this.isConfirmed();
   }

   /**
    * Clears only the selection; state stays, so isConfirmed stays true until reset or the next
    * show.
    */
   public void clearResult() {
      this.clearSelection();
   }

   public void resetSelection() {
      this.clearSelection();
   }

   public void open(String text, String label, int direction) {
      this.showTextAt(text, label, direction);
   }

   public void showMessage(String text, String label) {
      this.showTextWithLabel(text, label);
   }

   public void showMessage(String[] texts, String label) {
      this.showTextsWithLabel(texts, label);
   }

   public void showMessage(String[] texts) {
      this.showTexts(texts);
   }

   public void showMessageLines(String[] texts, String label) {
      this.showTextsWithLabel(texts, label);
   }

   public void showYesNo(String text, String yesLabel, String noLabel) {
      this.showPairChoices(new String[]{text}, yesLabel, noLabel);
   }

   // Yes and no under the given lines, with the dialog's own button labels.
   public void showYesNo(String[] texts) {
      this.showInputs(texts);
   }

   /**
    * Opens the three-button frame 3, not frame 7.
    */
   public void showThreeInputs(String[] texts, String first, String second, String third) {
      this.showTripleChoices(texts, first, second, third);
   }

   public int getSelectedButton() {
      return this.getSelection();
   }

   public boolean isActive() {
      return this.isInteractive();
   }

   // A fixed dialog is not closed by a tap outside its buttons.
   public void setFixed(boolean fixed) {
      // Only bit 2 changes; the other flag bits stay as they are.
      if (fixed) {
         this.flags |= 2;
      } else {
         this.flags &= ~2;
      }
   }

   public void clearSelection() {
      this.selection = -1;
   }

   /**
    * The offset is added to the width ratio before the clamp. It takes effect at the next show or
    * setTexts, and reset sets it back to 0.
    */
   public void setScale(float s) {
      this.scaleOffset = s;
   }

   /**
    * The overlay is built by loadResources, so that must run before an animated draw.
    */
   public void setAnimated(boolean animated) {
      this.animated = animated;
   }

   /**
    * Note the argument order: max comes before min.
    */
   public void showNumberInput(String text, int initialValue, int max, int min, String firstLabel, String secondLabel) {
      this.showNumberInputs(new String[]{text}, initialValue, max, min, firstLabel, secondLabel);
   }

   public void showNumberInputs(String[] strArray, int initialValue, int max, int min, String firstLabel, String secondLabel) {
      this.showNumberInputsAt(strArray, initialValue, max, min, firstLabel, secondLabel, 0);
   }

   /**
    * Frame 4; input_str is read after setup has scaled the window, so the field position matches
    * the resized window; both the field and result start at initialValue.
    */
   public void showNumberInputsAt(String[] texts, int initialValue, int max, int min, String firstLabel, String secondLabel, int direction) {
      this.setup(2, 4, texts, direction);
      this.choices = new String[2];
      this.choices[0] = firstLabel;
      this.choices[1] = secondLabel;
      this.inputText = String.valueOf(initialValue);
      this.minValue = min;
      this.maxValue = max;
      this.result = initialValue;
      this.inputPosition = new int[2];
      int[] pos = NativeUImanager.getPartsPosition(DIALOG_FILES[0], "input_str");
      this.inputPosition[0] = (pos[2] + pos[0]) / 2;
      this.inputPosition[1] = pos[1];
   }

   public void showTextInput(String text, String message, int maxLength, String firstLabel, String secondLabel) {
      this.showTextInputs(new String[]{text}, message, maxLength, firstLabel, secondLabel);
   }

   public void showTextInputs(String[] texts, String message, int maxLength, String firstLabel, String secondLabel) {
      this.showTextInputsAt(texts, message, maxLength, firstLabel, secondLabel, 0);
   }

   /**
    * Frame 6; message is the starting text, maxValue becomes the length limit passed to the
    * keyboard, and minValue is 0.
    */
   public void showTextInputsAt(String[] texts, String message, int maxLength, String firstLabel, String secondLabel, int direction) {
      this.setup(2, 6, texts, direction);
      this.choices = new String[2];
      this.choices[0] = firstLabel;
      this.choices[1] = secondLabel;
      this.inputText = message;
      this.minValue = 0;
      this.maxValue = maxLength;
      this.inputPosition = new int[2];
      int[] pos = NativeUImanager.getPartsPosition(DIALOG_FILES[0], "input_str");
      this.inputPosition[0] = (pos[2] + pos[0]) / 2;
      this.inputPosition[1] = pos[1];
   }

   /**
    * drawWithInput shows the hint only while inputText is empty and formatNumbers is off.
    */
   public void setHintText(String text) {
      this.hintText = text;
   }
}
