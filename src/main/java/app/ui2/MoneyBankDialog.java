/*
 * Draws and handles touches for a money bank dialog built from one native UI layout file, in one
 * of several modes chosen by the show methods. Each show method first calls resetState and then
 * fills in the texts, button flags and mode. draw picks the layout frame from the mode's ordinal
 * and renders the texts that are set, and handleTouch turns touched parts into a result or a
 * change of the counter value. The byte noValue (-1) marks both an unset value and "no result
 * yet". Once result is set, draw and handleTouch return at once until another show call resets it.
 */
package app.ui2;

import app.config.ReportConfig;
import app.input.TextInput;
import app.input.TouchInput;
import app.ui.GlTextRenderer;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

public abstract class MoneyBankDialog {
  private static final String BANK_DIALOG_FILE = "/ui/money_bank_big_dialog.dat";
  /**
   * The first file is passed to loadSsaFile and the other two are added with AddBmpFile to the
   * same layout.
   */
  private final String[] partsFiles = { "/ui/parts01.dat", "/ui/parts_icon01.dat", "/ui/parts02.dat" };

  /**
   * Sentinel for value, maxValue and result; it is not final, but nothing in this class reassigns
   * it.
   */
  private byte noValue = -1;
  /**
   * 0 means the left button, 1 the right and 2 the center; it stays noValue while no choice has
   * been made.
   */
  private byte result;
  /**
   * Upper bound for the counter: plus wraps past it to 0, and minus wraps below 0 back to it.
   */
  private int maxValue;
  /**
   * Multiplier for the second number drawn under the counter.
   */
  private int valueStep;
  private int value;
  /**
   * Its ordinal is used as the layout frame number, so the enum order must match the frames in the
   * layout file.
   */
  private MoneyBankDialog.DialogMode mode;
  private String[] buttonLabels;
  private String leftButtonText;
  private String rightButtonText;
  private String centerButtonText;
  private boolean leftEnabled;
  private boolean rightEnabled;
  private boolean centerEnabled;
  /**
   * These flags decide whether the min and max buttons appear at all; isMinEnabled and
   * isMaxEnabled also depend on value.
   */
  private boolean minEnabled;
  private boolean maxEnabled;
  private String valueText;
  private String topLeftText;
  private String topValueText;
  private String centerLeftText;
  private String centerValueText;
  private String bottomLeftText;
  private String bottomValueText;

  /**
   * Starts in mode NONE with no result; a show method must run before draw, which reads
   * buttonLabels without a null check.
   */
  public MoneyBankDialog() {
    loadResources();
    resetState();
  }

  public static void releaseResources() {
    deleteBankDialog();
  }

  public static void deleteBankDialog() {
    NativeUImanager.deleteSsaFile(BANK_DIALOG_FILE);
  }

  /**
   * Puts value, maxValue and result back to noValue, all texts to null and all flags to false.
   */
  private void resetState() {
    value = maxValue = noValue;
    mode = MoneyBankDialog.DialogMode.NONE;
    result = noValue;
    buttonLabels = null;
    leftButtonText = rightButtonText = centerButtonText = null;
    leftEnabled = rightEnabled = centerEnabled = false;
    minEnabled = maxEnabled = false;
    valueText = topLeftText = topValueText = null;
    centerLeftText = centerValueText = null;
    bottomLeftText = bottomValueText = null;
  }

  private void loadResources() {
    String path = ReportConfig.reportDir;
    // Frame 1 is selected right after loading; draw later switches the frame according to the
    // mode.
    NativeUImanager.loadSsaFile(path, BANK_DIALOG_FILE, partsFiles[0], 2.0f);
    NativeUImanager.AddBmpFile(path, BANK_DIALOG_FILE, partsFiles[1]);
    NativeUImanager.AddBmpFile(path, BANK_DIALOG_FILE, partsFiles[2]);
    NativeUImanager.gotoFrame(BANK_DIALOG_FILE, 1);
  }

  public void release() {
    NativeUImanager.deleteSsaFile(BANK_DIALOG_FILE);
  }

  /**
   * Nothing is drawn once a result has been chosen.
   */
  public void draw() {
    if (hasResult() == true) {
      return;
    } else {
      // NONE maps to frame 0, TWO_BUTTON to 1, and so on up to FOUR_VALUE_TWO_BUTTON at 5.
      int index = mode.ordinal();
      NativeUImanager.gotoFrame(BANK_DIALOG_FILE, index);
      NativeUImanager.drawSsaOne(BANK_DIALOG_FILE);
      GlTextRenderer.setTextColor(-1);
      // Part positions are used as x and y at indexes 0 and 1 with a bottom edge at index 3, so
      // pos[3] - pos[1] serves as the text height throughout.
      int[] pos = NativeUImanager.getPartsPosition(BANK_DIALOG_FILE, "string_center");
      int lineHeight = pos[3] - pos[1];
      // In test mode 1, text is drawn at 80% of the part height; for example, a 30-pixel part
      // gives font size 24.
      if (ReportConfig.getTestMode() == 1) {
        GlTextRenderer.setFontSize((int)((float)lineHeight * 0.8F));
      } else {
        GlTextRenderer.setFontSize(lineHeight);
      }

      int yOffset = 0;
      // Label lines stack downward from string_center, each one lineHeight below the previous
      // line.
      for (int i = 0; i < buttonLabels.length; ++i) {
        GlTextRenderer.drawTextCentered(buttonLabels[i], pos[0], pos[1] + yOffset);
        yOffset += lineHeight;
      }

      // Enabled buttons are drawn white (-1) and disabled ones gray, so a button can be visible
      // while ignoring touches.
      if (leftButtonText != null) {
        if (this.isLeftEnabled() == true) {
          GlTextRenderer.setTextColor(-1);
        } else {
          GlTextRenderer.setTextColor(-7829368);
        }

        pos = NativeUImanager.getPartsPosition(BANK_DIALOG_FILE, "button_left_center");
        GlTextRenderer.setFontSize(pos[3] - pos[1]);
        GlTextRenderer.drawTextCentered(leftButtonText, pos[0], pos[1]);
      }

      if (rightButtonText != null) {
        if (this.isRightEnabled() == true) {
          GlTextRenderer.setTextColor(-1);
        } else {
          GlTextRenderer.setTextColor(-7829368);
        }

        pos = NativeUImanager.getPartsPosition(BANK_DIALOG_FILE, "button_right_center");
        GlTextRenderer.setFontSize(pos[3] - pos[1]);
        GlTextRenderer.drawTextCentered(rightButtonText, pos[0], pos[1]);
      }

      if (centerButtonText != null) {
        if (this.isCenterEnabled() == true) {
          GlTextRenderer.setTextColor(-1);
        } else {
          GlTextRenderer.setTextColor(-7829368);
        }

        pos = NativeUImanager.getPartsPosition(BANK_DIALOG_FILE, "button_center_center");
        GlTextRenderer.setFontSize(pos[3] - pos[1]);
        GlTextRenderer.drawTextCentered(centerButtonText, pos[0], pos[1]);
      }

      GlTextRenderer.setTextColor(-1);
      // Only the input mode moves value away from noValue, so the counter and its product appear
      // only in that mode.
      if (value != noValue) {
        pos = NativeUImanager.getPartsPosition(BANK_DIALOG_FILE, "input_value_right");
        GlTextRenderer.setFontSize(pos[3] - pos[1]);
        GlTextRenderer.drawTextRightAligned(TextInput.formatNumber(value), pos[0], pos[1]);
        pos = NativeUImanager.getPartsPosition(BANK_DIALOG_FILE, "value1_right");
        GlTextRenderer.setFontSize(pos[3] - pos[1]);
        // The product is computed as a long so that a large count times the step cannot overflow
        // int; for example, value 3 and step 1000 give 3000.
        GlTextRenderer.drawTextRightAligned(TextInput.formatNumber((long)value * (long)valueStep), pos[0], pos[1]);
      }

      // The max label appears whenever maxEnabled is set, but turns gray once value reaches
      // maxValue, matching isMaxEnabled.
      if (maxEnabled == true) {
        if (this.isMaxEnabled() == true) {
          GlTextRenderer.setTextColor(-1);
        } else {
          GlTextRenderer.setTextColor(-7829368);
        }

        pos = NativeUImanager.getPartsPosition(BANK_DIALOG_FILE, "button_max_center");
        GlTextRenderer.setFontSize(pos[3] - pos[1]);
        GlTextRenderer.drawTextCentered(ISFramework.getString("max_button"), pos[0], pos[1]);
      }

      if (minEnabled == true) {
        if (this.isMinEnabled() == true) {
          GlTextRenderer.setTextColor(-1);
        } else {
          GlTextRenderer.setTextColor(-7829368);
        }

        pos = NativeUImanager.getPartsPosition(BANK_DIALOG_FILE, "button_min_center");
        GlTextRenderer.setFontSize(pos[3] - pos[1]);
        GlTextRenderer.drawTextCentered(ISFramework.getString("min_button"), pos[0], pos[1]);
      }

      if (valueText != null) {
        GlTextRenderer.setTextColor(-1);
        pos = NativeUImanager.getPartsPosition(BANK_DIALOG_FILE, "string_value_center");
        if (ReportConfig.getTestMode() == 1) {
          GlTextRenderer.setFontSize((int)((float)(pos[3] - pos[1]) * 0.8F));
        } else {
          GlTextRenderer.setFontSize(pos[3] - pos[1]);
        }

        GlTextRenderer.drawTextCentered(valueText, pos[0], pos[1]);
      }

      // The paired value text is drawn whenever the left text is set, so callers supply both.
      if (topLeftText != null) {
        GlTextRenderer.setTextColor(-1);
        pos = NativeUImanager.getPartsPosition(BANK_DIALOG_FILE, "top_left_str");
        if (ReportConfig.getTestMode() == 1) {
          GlTextRenderer.setFontSize((int)((float)(pos[3] - pos[1]) * 0.8F));
        } else {
          GlTextRenderer.setFontSize(pos[3] - pos[1]);
        }

        GlTextRenderer.drawText(topLeftText, pos[0], pos[1]);
        pos = NativeUImanager.getPartsPosition(BANK_DIALOG_FILE, "top_value_right");
        GlTextRenderer.setFontSize(pos[3] - pos[1]);
        GlTextRenderer.drawTextRightAligned(topValueText, pos[0], pos[1]);
      }

      if (centerLeftText != null) {
        GlTextRenderer.setTextColor(-1);
        pos = NativeUImanager.getPartsPosition(BANK_DIALOG_FILE, "center_left_str");
        if (ReportConfig.getTestMode() == 1) {
          GlTextRenderer.setFontSize((int)((float)(pos[3] - pos[1]) * 0.8F));
        } else {
          GlTextRenderer.setFontSize(pos[3] - pos[1]);
        }

        GlTextRenderer.drawText(centerLeftText, pos[0], pos[1]);
        pos = NativeUImanager.getPartsPosition(BANK_DIALOG_FILE, "center_value_right");
        GlTextRenderer.setFontSize(pos[3] - pos[1]);
        GlTextRenderer.drawTextRightAligned(centerValueText, pos[0], pos[1]);
      }

      if (bottomLeftText != null) {
        GlTextRenderer.setTextColor(-1);
        pos = NativeUImanager.getPartsPosition(BANK_DIALOG_FILE, "bottom_left_str");
        if (ReportConfig.getTestMode() == 1) {
          // The bottom row shrinks to 70% in test mode, unlike the 80% used for the other rows.
          GlTextRenderer.setFontSize((int)((float)(pos[3] - pos[1]) * 0.7F));
        } else {
          GlTextRenderer.setFontSize(pos[3] - pos[1]);
        }

        GlTextRenderer.drawText(bottomLeftText, pos[0], pos[1]);
        pos = NativeUImanager.getPartsPosition(BANK_DIALOG_FILE, "bottom_value_right");
        GlTextRenderer.setFontSize(pos[3] - pos[1]);
        GlTextRenderer.drawTextRightAligned(bottomValueText, pos[0], pos[1]);
      }

      // Leaves the renderer at the string_center size and white, so later text drawing starts from
      // a known state.
      pos = NativeUImanager.getPartsPosition(BANK_DIALOG_FILE, "string_center");
      GlTextRenderer.setFontSize(pos[3] - pos[1]);
      GlTextRenderer.setTextColor(-1);
      return;
    }
  }

  public long getValue() {
    return value;
  }

  public byte getResult() {
    return result;
  }

  /**
   * Reacts only to DOWN events. It stops at the first accepted button, min or max hit, but plus
   * and minus do not return, so one call can apply several of them.
   */
  public void handleTouch() {
    if (hasResult() == true) {
      return;
    } else {
      int count = NativeUImanager.updateTouchParts(BANK_DIALOG_FILE);
      for (int i = 0; i < count; i += 2) {
        // entries alternate between the touched part name and the touch type
        String[] touchResults = NativeUImanager.touchResults;
        String name = touchResults[i];
        // Results come in pairs: the entry at i is the part name and the entry at i + 1 is the
        // touch type.
        if (touchResults[i + 1].equals("DOWN") == true) {
          if (name.equals("button_left_hit") == true && this.isLeftEnabled() == true) {
            ISFramework.moveTo((int)TouchInput.getTouchPoint(i).x, (int)TouchInput.getTouchPoint(i).y);
            // The touch coordinates are passed to ISFramework.moveTo before the choice is
            // recorded.
            result = 0;
            return;
          }

          if (name.equals("button_right_hit") == true && this.isRightEnabled() == true) {
            ISFramework.moveTo((int)TouchInput.getTouchPoint(i).x, (int)TouchInput.getTouchPoint(i).y);
            result = 1;
            return;
          }

          if (name.equals("button_center_hit") == true && this.isCenterEnabled() == true) {
            ISFramework.moveTo((int)TouchInput.getTouchPoint(i).x, (int)TouchInput.getTouchPoint(i).y);
            result = 2;
            return;
          }

          if (name.equals("plus_button_hit") == true && isPlusEnabled() == true) {
            // With maxValue 5, plus from 5 wraps to 0, and minus from 0 wraps to 5.
            ++value;
            if (value > maxValue) {
              value = 0;
            }
          }

          if (name.equals("minus_button_hit") == true && isMinusEnabled() == true) {
            --value;
            if (value < 0) {
              value = maxValue;
            }
          }

          // Min is ignored when value is already 0, and max is ignored when value is already
          // maxValue.
          if (this.isMinEnabled() == true && name.equals("button_min_hit") == true) {
            ISFramework.moveTo((int)TouchInput.getTouchPoint(i).x, (int)TouchInput.getTouchPoint(i).y);
            value = 0;
            return;
          }

          if (this.isMaxEnabled() == true && name.equals("button_max_hit") == true) {
            ISFramework.moveTo((int)TouchInput.getTouchPoint(i).x, (int)TouchInput.getTouchPoint(i).y);
            value = maxValue;
            return;
          }
        }
      }
      return;
    }
  }

  protected boolean isCenterEnabled() {
    return centerEnabled;
  }

  protected boolean isLeftEnabled() {
    return leftEnabled;
  }

  /**
   * Requires both the flag and room left below maxValue.
   */
  protected boolean isMaxEnabled() {
    if (maxEnabled == true && value < maxValue) {
      return true;
    } else {
      return false;
    }
  }

  protected boolean isMinEnabled() {
    if (minEnabled == true && value > 0) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Protected hooks that always return true in this class.
   */
  protected boolean isMinusEnabled() {
    return true;
  }

  protected boolean isPlusEnabled() {
    return true;
  }

  protected boolean isRightEnabled() {
    return rightEnabled;
  }

  /**
   * Enters the ticket-count mode: the counter starts at 0, and the center button plus min and max
   * are active. The left and right buttons stay null, so only result 2 can come from a button.
   */
  public void showInputDialog(String[] buttonLabels, String centerButtonText, int maxValue, int valueStep) {
    resetState();
    this.buttonLabels = buttonLabels;
    this.centerButtonText = centerButtonText;
    centerEnabled = false;
    result = noValue;
    mode = MoneyBankDialog.DialogMode.INPUT_TICKET_NUM;
    value = 0;
    this.maxValue = maxValue;
    centerEnabled = true;
    minEnabled = true;
    maxEnabled = true;
    this.valueStep = valueStep;
  }

  /**
   * Left and right buttons with valueText and three label/value rows; a row is drawn only when its
   * left text is not null.
   */
  public void showFourValueDialog(String[] buttonLabels, String valueText, String topLeftText, String topValueText, String centerLeftText, String centerValueText, String bottomLeftText, String bottomValueText, String leftButtonText, boolean leftEnabled, String rightButtonText, boolean rightEnabled) {
    resetState();
    this.buttonLabels = buttonLabels;
    this.leftButtonText = leftButtonText;
    this.leftEnabled = leftEnabled;
    this.rightButtonText = rightButtonText;
    this.rightEnabled = rightEnabled;
    result = noValue;
    mode = MoneyBankDialog.DialogMode.FOUR_VALUE_TWO_BUTTON;
    this.valueText = valueText;
    this.topLeftText = topLeftText;
    this.topValueText = topValueText;
    this.centerLeftText = centerLeftText;
    this.centerValueText = centerValueText;
    this.bottomLeftText = bottomLeftText;
    this.bottomValueText = bottomValueText;
  }

  /**
   * Same as the four-value form without the center row.
   */
  public void showThreeValueDialog(String[] buttonLabels, String valueText, String topLeftText, String topValueText, String bottomLeftText, String bottomValueText, String leftButtonText, boolean leftEnabled, String rightButtonText, boolean rightEnabled) {
    resetState();
    this.buttonLabels = buttonLabels;
    this.leftButtonText = leftButtonText;
    this.leftEnabled = leftEnabled;
    this.rightButtonText = rightButtonText;
    this.rightEnabled = rightEnabled;
    result = noValue;
    mode = MoneyBankDialog.DialogMode.THREE_VALUE_TWO_BUTTON;
    this.valueText = valueText;
    this.topLeftText = topLeftText;
    this.topValueText = topValueText;
    this.bottomLeftText = bottomLeftText;
    this.bottomValueText = bottomValueText;
  }

  /**
   * Keeps only the top row and valueText alongside the two buttons.
   */
  public void showTwoValueDialog(String[] buttonLabels, String valueText, String topLeftText, String topValueText, String leftButtonText, boolean leftEnabled, String rightButtonText, boolean rightEnabled) {
    resetState();
    this.buttonLabels = buttonLabels;
    this.leftButtonText = leftButtonText;
    this.leftEnabled = leftEnabled;
    this.rightButtonText = rightButtonText;
    this.rightEnabled = rightEnabled;
    result = noValue;
    mode = MoneyBankDialog.DialogMode.TWO_VALUE_TWO_BUTTON;
    this.valueText = valueText;
    this.topLeftText = topLeftText;
    this.topValueText = topValueText;
  }

  /**
   * Only the labels and the two buttons; value stays noValue, so no counter is drawn.
   */
  public void showTwoButtonDialog(String[] buttonLabels, String leftButtonText, boolean leftEnabled, String rightButtonText, boolean rightEnabled) {
    resetState();
    this.buttonLabels = buttonLabels;
    this.leftButtonText = leftButtonText;
    this.leftEnabled = leftEnabled;
    this.rightButtonText = rightButtonText;
    this.rightEnabled = rightEnabled;
    result = noValue;
    mode = MoneyBankDialog.DialogMode.TWO_BUTTON;
  }

  public void onDismiss() {
  }

  /**
   * True from the moment a button sets result until the next show call resets it.
   */
  public boolean hasResult() {
    if (result != noValue) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * The order matters because draw uses the ordinal as the frame index.
   */
  private enum DialogMode {
    NONE,
    TWO_BUTTON,
    INPUT_TICKET_NUM,
    TWO_VALUE_TWO_BUTTON,
    THREE_VALUE_TWO_BUTTON,
    FOUR_VALUE_TWO_BUTTON
  }
}
