/*
 * Drives one reusable modal dialog drawn from the "dialog.dat" layout. The kind of dialog is the
 * frame number that a setup method stores in targetFrame. Each tick, callers run update to switch
 * the layout to that frame and collect finished text input, then processTouch to turn touched
 * parts into changes of phase, number and result, then draw to render items, counters and button
 * labels over the layout. Phase 4 marks the dialog as finished, after which isFinished and
 * getResult tell the caller which button closed it. GameConfig.tapMode picks the touch handler and
 * the matching label drawer: one acts on a single tap, the other first highlights a button by
 * storing a phase value.
 */
package app.ui2;

import app.config.GameConfig;
import app.input.KeyInput;
import app.input.TextInput;
import app.input.TouchInput;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_en.R;
import geometry.TouchPoint;
import app.ui.ColorPolygon;
import app.ui.GlTextRenderer;
import app.ui.Sprite;

/**
 * Frame codes used by the setup methods: 1 is a plain list and 2 a one-button message. 3, 7, 9 and
 * 17 are two-button choices, and 4, 5, 10 and 14 are number pickers. 6 and 15 are text entry, with
 * 15 adding three sliders. 8 has three buttons, 11 four buttons, 12 buttons 0, 1 and 3, and 13
 * buttons 0 and 3. 16 is a gauge picker, and 18 and 19 are three-button layouts with their own
 * part names.
 */
public class DialogWidget extends Screen {
    /**
     * Element 0 is the key under which loadResources registers the layout, the name that every
     * part lookup passes, and the name that onStop deletes. All of these must keep using the same
     * entry.
     */
    protected static final String[] dialogFiles = {"dialog.dat"};
    /**
     * Entry 0 is passed together with the layout data in loadResources, and entry 1 is added
     * afterwards as an extra bitmap under the same layout key.
     */
    protected static final String[] partFiles = {"parts01.dat", "parts_icon01.dat"};

    /**
     * The frame actually on screen, with 0 meaning hidden. Setup methods only write targetFrame,
     * and update copies it across. As a result, draw and processTouch react to a new setup only
     * after the next update.
     */
    private int currentFrame;
    private int targetFrame;
    /**
     * Phase values used here: 0 is idle and 3 is waiting for TextInput. 4 is finished and 7 means
     * the sliders are still to be built. In the two-tap handler, 1, 2, 5 and 6 mark buttons 0, 1,
     * 2 and 3 as highlighted.
     */
    int phase;
    /**
     * Bit 0 locks the dialog. While it is set, the back key does not close it, processTouch does
     * nothing and isInteractive reports false.
     */
    int flags;
    private String[] items;
    private String itemName;
    private String label1;
    private String label2;
    private String label3;
    private String label4;
    private int maxLength;
    /**
     * The index of the button that closed the dialog. Setup methods zero it, and the back key sets
     * it to 1 for most frames.
     */
    protected int result;
    /**
     * The value shown and edited by the number pickers. minValue and maxValue bound it. Most setup
     * methods set minValue to the starting number, so the picker cannot go below where it started.
     */
    private int number;
    private int minValue;
    private int maxValue;
    private String inputText;
    /**
     * Text colors, one per entry of items, read by index when lists are drawn. Its length must
     * cover every item index that draw reaches for the current frame.
     */
    private int[] itemValues;
    /**
     * Set only by reset, to "DOWN". Handlers accept a touched part only when the event name paired
     * with it equals this string.
     */
    private String lastEvent;
    /**
     * When 0, the list lines in frames 1, 2, 3, 8, 11, 12 and 13 are centered in their parts. Any
     * other value draws them at the part's left edge. Every setup method writes 0, so setAlignMode
     * only takes effect when called after the setup.
     */
    private int alignMode;
    /**
     * These three four-entry color arrays are handed to the three slider constructors in update,
     * one array per slider.
     */
    private static final int[] sliderColors1 = {-13172736, -13172736, -65536, -65536};
    private static final int[] sliderColors2 = {-16763136, -16763136, -16711936, -16711936};
    private static final int[] sliderColors3 = {-16777161, -16777161, -16776961, -16776961};
    private OptionPanel.Slider slider1;
    private OptionPanel.Slider slider2;
    private OptionPanel.Slider slider3;
    private Sprite slotIcon1;
    private Sprite slotIcon2;
    private Sprite slotIcon3;
    /**
     * Which field the frame-15 text entry edits. 0 means inputText, and 1 to 3 mean the slider
     * whose value update sets from the parsed reply.
     */
    private int activeSlider;
    /**
     * These are copies of the three slider values, refreshed at the end of every update while
     * frame 15 is shown. They feed the drawn numbers, the text color and the position getters.
     */
    private int sliderValue1;
    private int sliderValue2;
    private int sliderValue3;
    /**
     * Three gauge text colors, used in this order: value above its base, value below its base, and
     * value equal to its base.
     */
    private int[] gaugeColors;
    /**
     * Gauge starting values. value1 and value2 drift from them as number moves: each step above
     * the start lowers value1 by 1 and raises value2 by 5. min_hit restores them.
     */
    private int baseValue1;
    private int baseValue2;
    private int value1;
    private int value2;
    /**
     * Passed as the String.format argument for gauge item 8.
     */
    private int extraCount;
    /**
     * The gauge's last chosen number, kept apart from number. Every gauge change updates it,
     * setupGauge zeroes it, and resetLastValue can clear it.
     */
    private int lastValue;
    /**
     * Set by setupGauge and cleared only when OK closes the gauge in one-tap mode. While it is
     * set, OK is ignored as long as number is 0 or less.
     */
    private boolean firstTap;

    /**
     * Starts hidden with default state. The layout is not loaded here, so loadResources or one of
     * its aliases must run before any setup is shown.
     */
    public DialogWidget() {
        reset();
    }

    // Buttons act on the first tap.
    private void handleTouchEvent() {
        // updateTouchParts fills touchNames and returns how many entries it holds. Entries come in
        // pairs: a part name at an even index and its event name at the next odd index. The loops
        // therefore step by 2; for example, a count of 4 covers the pairs (0,1) and (2,3).
        int updateMax = NativeUImanager.updateTouchParts(dialogFiles[0]);

        // Frame 1 closes on any matching touch. It does not call moveToPart and does not write
        // result, so result keeps the 0 from setupSimpleList.
        if (currentFrame == 1) {
            for (int i = 0; i < updateMax; i += 2) {
                if (NativeUImanager.touchNames[i + 1].equals(lastEvent)) {
                    targetFrame = 0;
                    phase = 4;
                    return;
                }
            }
        } else if (currentFrame == 2) {
            // Frame 2 has a single button. The loop has no return after a match and keeps
            // scanning, but no other name in this branch can change state again.
            for (int i = 0; i < updateMax; i += 2) {
                if (NativeUImanager.touchNames[i + 1].equals(lastEvent)) {
                    if (NativeUImanager.touchNames[i].equals("dialogbutton_hit0")) {
                        ISFramework.moveToPart(i);
                        targetFrame = 0;
                        phase = 4;
                    }
                }
            }
        } else if (currentFrame == 3 || currentFrame == 7 || currentFrame == 9 || currentFrame == 17) {
            // In the two-button choices, number and result both receive the index of the button
            // pressed, so either getter identifies it.
            for (int i = 0; i < updateMax; i += 2) {
                if (NativeUImanager.touchNames[i + 1].equals(lastEvent)) {
                    if (NativeUImanager.touchNames[i].equals("dialogbutton_hit0")) {
                        ISFramework.moveToPart(i);
                        targetFrame = 0;
                        phase = 4;
                        number = 0;
                        result = 0;
                        return;
                    } else if (NativeUImanager.touchNames[i].equals("dialogbutton_hit1")) {
                        ISFramework.moveToPart(i);
                        targetFrame = 0;
                        phase = 4;
                        number = 1;
                        result = 1;
                        return;
                    }
                }
            }
        } else if (currentFrame == 4) {
            // Frame 4 clamps at both ends. For example, with maxValue 5 and number 5, plus leaves
            // 5 and minus gives 4. Plus and minus set phase to 0 so the dialog stays open.
            for (int i = 0; i < updateMax; i += 2) {
                if (NativeUImanager.touchNames[i + 1].equals(lastEvent)) {
                    if (NativeUImanager.touchNames[i].equals("dialogbutton_hit0")) {
                        ISFramework.moveToPart(i);
                        targetFrame = 0;
                        phase = 4;
                        result = 0;
                        return;
                    } else if (NativeUImanager.touchNames[i].equals("dialogbutton_hit1")) {
                        ISFramework.moveToPart(i);
                        targetFrame = 0;
                        phase = 4;
                        result = 1;
                        return;
                    } else if (NativeUImanager.touchNames[i].equals("dialog_item_hit")) {
                        // Opens text entry seeded with the current number and sets phase 3. update
                        // then parses the reply into number once TextInput reports finished.
                        ISFramework.moveToPart(i);
                        phase = 3;
                        TextInput.open(Integer.toString(number), 0, 2, 30);
                        return;
                    } else if (NativeUImanager.touchNames[i].equals("dialog_plus_hit")) {
                        ISFramework.moveToPart(i);
                        phase = 0;
                        number = (number < maxValue) ? (number + 1) : maxValue;
                        return;
                    } else if (NativeUImanager.touchNames[i].equals("dialog_minus_hit")) {
                        ISFramework.moveToPart(i);
                        phase = 0;
                        number = (number > minValue) ? (number - 1) : minValue;
                        return;
                    }
                }
            }
        } else if (currentFrame == 5) {
            // Frame 5 is the frame-4 picker plus a third button that jumps between the two ends.
            for (int i = 0; i < updateMax; i += 2) {
                if (NativeUImanager.touchNames[i + 1].equals(lastEvent)) {
                    if (NativeUImanager.touchNames[i].equals("dialogbutton_hit0")) {
                        ISFramework.moveToPart(i);
                        targetFrame = 0;
                        phase = 4;
                        result = 0;
                        return;
                    } else if (NativeUImanager.touchNames[i].equals("dialogbutton_hit1")) {
                        ISFramework.moveToPart(i);
                        targetFrame = 0;
                        phase = 4;
                        result = 1;
                        return;
                    } else if (NativeUImanager.touchNames[i].equals("dialogbutton_hit2")) {
                        ISFramework.moveToPart(i);
                        // The toggle jumps to maxValue only when number sits exactly at minValue,
                        // and to minValue from anywhere else. For example, with min 1 and max 9:
                        // from 4 it goes to 1, and tapping again goes to 9. draw labels the button
                        // to match.
                        if (number == minValue) {
                            number = maxValue;
                            return;
                        } else {
                            number = minValue;
                            return;
                        }
                    } else if (NativeUImanager.touchNames[i].equals("dialog_item_hit")) {
                        ISFramework.moveToPart(i);
                        phase = 3;
                        TextInput.open(Integer.toString(number), 0, 2, 30);
                        return;
                    } else if (NativeUImanager.touchNames[i].equals("dialog_plus_hit")) {
                        ISFramework.moveToPart(i);
                        phase = 0;
                        number = (number < maxValue) ? (number + 1) : maxValue;
                        return;
                    } else if (NativeUImanager.touchNames[i].equals("dialog_minus_hit")) {
                        ISFramework.moveToPart(i);
                        phase = 0;
                        number = (number > minValue) ? (number - 1) : minValue;
                        return;
                    }
                }
            }
        } else if (currentFrame == 6 || currentFrame == 15) {
            // In frames 6 and 15, a match leaves the name loop with break rather than return.
            // Frame 15 then still runs its slider input below within the same call.
            for (int i = 0; i < updateMax; i += 2) {
                if (NativeUImanager.touchNames[i + 1].equals(lastEvent)) {
                    if (NativeUImanager.touchNames[i].equals("dialogbutton_hit0")) {
                        ISFramework.moveToPart(i);
                        // OK closes only once some text has been entered. With empty text, the tap
                        // is still consumed and the dialog stays open with phase unchanged.
                        if (inputText.length() > 0) {
                            targetFrame = 0;
                            phase = 4;
                            result = 0;
                        }
                        break;
                    } else if (NativeUImanager.touchNames[i].equals("dialogbutton_hit1")) {
                        ISFramework.moveToPart(i);
                        targetFrame = 0;
                        phase = 4;
                        result = 1;
                        break;
                    } else if (NativeUImanager.touchNames[i].equals("dialog_item_hit")) {
                        ISFramework.moveToPart(i);
                        phase = 3;
                        activeSlider = 0;
                        // Text entry is bounded by maxLength. activeSlider 0 tells update to store
                        // the reply in inputText.
                        TextInput.open(inputText, 0, 1, maxLength);
                        break;
                    } else if (NativeUImanager.touchNames[i].equals("bar_value_hit1")) {
                        // Each bar value part opens numeric entry seeded with its slider's current
                        // value. activeSlider records which of the three sliders update hands the
                        // parsed reply to.
                        ISFramework.moveToPart(i);
                        phase = 3;
                        activeSlider = 1;
                        TextInput.open(Integer.valueOf(sliderValue1).toString(), 0, 2, 3);
                        break;
                    } else if (NativeUImanager.touchNames[i].equals("bar_value_hit2")) {
                        ISFramework.moveToPart(i);
                        phase = 3;
                        activeSlider = 2;
                        TextInput.open(Integer.valueOf(sliderValue2).toString(), 0, 2, 3);
                        break;
                    } else if (NativeUImanager.touchNames[i].equals("bar_value_hit3")) {
                        ISFramework.moveToPart(i);
                        phase = 3;
                        activeSlider = 3;
                        TextInput.open(Integer.valueOf(sliderValue3).toString(), 0, 2, 3);
                        break;
                    }
                }
            }

            if (currentFrame == 15) {
                // Pointer slots 0 to 14 are polled on every call. Each DOWN, MOVE and UP is passed
                // to all three sliders, and no hit test is done here.
                for (int i = 0; i < 15; i++) {
                    TouchPoint touch = TouchInput.getPoint(i);
                    // A fresh two-element array is created for each slot, is handed to onDrag, and
                    // is not read back here.
                    int[] pos = {0, 0};

                    if (TouchInput.getAction(i) == TouchInput.TouchAction.DOWN) {
                        ISFramework.moveTo((int) touch.x, (int) touch.y);
                        slider1.onPress(touch);
                        slider2.onPress(touch);
                        slider3.onPress(touch);
                    } else if (TouchInput.getAction(i) == TouchInput.TouchAction.MOVE) {
                        slider1.onDrag(touch, pos);
                        slider2.onDrag(touch, pos);
                        slider3.onDrag(touch, pos);
                    } else if (TouchInput.getAction(i) == TouchInput.TouchAction.UP) {
                        slider1.onRelease();
                        slider2.onRelease();
                        slider3.onRelease();
                    }
                }
            }
        } else if (currentFrame == 8) {
            // Frame 8 has three buttons. The third sets number to 1 like the second does, so only
            // result (2) tells those two apart.
            for (int i = 0; i < updateMax; i += 2) {
                if (NativeUImanager.touchNames[i + 1].equals(lastEvent)) {
                    if (NativeUImanager.touchNames[i].equals("dialogbutton_hit0")) {
                        ISFramework.moveToPart(i);
                        targetFrame = 0;
                        phase = 4;
                        number = 0;
                        result = 0;
                        return;
                    } else if (NativeUImanager.touchNames[i].equals("dialogbutton_hit1")) {
                        ISFramework.moveToPart(i);
                        targetFrame = 0;
                        phase = 4;
                        number = 1;
                        result = 1;
                        return;
                    } else if (NativeUImanager.touchNames[i].equals("dialogbutton_hit2")) {
                        ISFramework.moveToPart(i);
                        targetFrame = 0;
                        phase = 4;
                        number = 1;
                        result = 2;
                        return;
                    }
                }
            }
        } else if (currentFrame == 10) {
            // Frames 10 and 14 wrap instead of clamping. Plus at maxValue gives minValue, and
            // minus at minValue gives maxValue; for example, with min 0 and max 3, plus from 3
            // gives 0. max_hit and min_hit jump straight to the ends without changing phase.
            for (int i = 0; i < updateMax; i += 2) {
                if (NativeUImanager.touchNames[i + 1].equals(lastEvent)) {
                    if (NativeUImanager.touchNames[i].equals("dialogbutton_hit0")) {
                        ISFramework.moveToPart(i);
                        targetFrame = 0;
                        phase = 4;
                        result = 0;
                        return;
                    } else if (NativeUImanager.touchNames[i].equals("dialogbutton_hit1")) {
                        ISFramework.moveToPart(i);
                        targetFrame = 0;
                        phase = 4;
                        result = 1;
                        return;
                    } else if (NativeUImanager.touchNames[i].equals("max_hit")) {
                        ISFramework.moveToPart(i);
                        number = maxValue;
                        return;
                    } else if (NativeUImanager.touchNames[i].equals("min_hit")) {
                        ISFramework.moveToPart(i);
                        number = minValue;
                        return;
                    } else if (NativeUImanager.touchNames[i].equals("dialog_item_hit")) {
                        ISFramework.moveToPart(i);
                        phase = 3;
                        TextInput.open(Integer.toString(number), 0, 2, 30);
                        return;
                    } else if (NativeUImanager.touchNames[i].equals("dialog_plus_hit")) {
                        ISFramework.moveToPart(i);
                        phase = 0;
                        number = (number >= maxValue) ? minValue : (number + 1);
                        return;
                    } else if (NativeUImanager.touchNames[i].equals("dialog_minus_hit")) {
                        ISFramework.moveToPart(i);
                        phase = 0;
                        number = (number <= minValue) ? maxValue : (number - 1);
                        return;
                    }
                }
            }
        } else if (currentFrame == 11) {
            // Frame 11 has four buttons, and number and result both take the button index 0 to 3.
            for (int i = 0; i < updateMax; i += 2) {
                if (NativeUImanager.touchNames[i + 1].equals(lastEvent)) {
                    if (NativeUImanager.touchNames[i].equals("dialogbutton_hit0")) {
                        ISFramework.moveToPart(i);
                        targetFrame = 0;
                        phase = 4;
                        number = 0;
                        result = 0;
                        return;
                    } else if (NativeUImanager.touchNames[i].equals("dialogbutton_hit1")) {
                        ISFramework.moveToPart(i);
                        targetFrame = 0;
                        phase = 4;
                        number = 1;
                        result = 1;
                        return;
                    } else if (NativeUImanager.touchNames[i].equals("dialogbutton_hit2")) {
                        ISFramework.moveToPart(i);
                        targetFrame = 0;
                        phase = 4;
                        number = 2;
                        result = 2;
                        return;
                    } else if (NativeUImanager.touchNames[i].equals("dialogbutton_hit3")) {
                        ISFramework.moveToPart(i);
                        targetFrame = 0;
                        phase = 4;
                        number = 3;
                        result = 3;
                        return;
                    }
                }
            }
        } else if (currentFrame == 12) {
            // Frame 12 offers buttons 0, 1 and 3, and has no hit part for button 2. Button 3 still
            // reports 3.
            for (int i = 0; i < updateMax; i += 2) {
                if (NativeUImanager.touchNames[i + 1].equals(lastEvent)) {
                    if (NativeUImanager.touchNames[i].equals("dialogbutton_hit0")) {
                        ISFramework.moveToPart(i);
                        targetFrame = 0;
                        phase = 4;
                        number = 0;
                        result = 0;
                        return;
                    } else if (NativeUImanager.touchNames[i].equals("dialogbutton_hit1")) {
                        ISFramework.moveToPart(i);
                        targetFrame = 0;
                        phase = 4;
                        number = 1;
                        result = 1;
                        return;
                    } else if (NativeUImanager.touchNames[i].equals("dialogbutton_hit3")) {
                        ISFramework.moveToPart(i);
                        targetFrame = 0;
                        phase = 4;
                        number = 3;
                        result = 3;
                        return;
                    }
                }
            }
        } else if (currentFrame == 13) {
            // Frame 13 offers only buttons 0 and 3, matching the two labels that the drawers show
            // for it.
            for (int i = 0; i < updateMax; i += 2) {
                if (NativeUImanager.touchNames[i + 1].equals(lastEvent)) {
                    if (NativeUImanager.touchNames[i].equals("dialogbutton_hit0")) {
                        ISFramework.moveToPart(i);
                        targetFrame = 0;
                        phase = 4;
                        number = 0;
                        result = 0;
                        return;
                    } else if (NativeUImanager.touchNames[i].equals("dialogbutton_hit3")) {
                        ISFramework.moveToPart(i);
                        targetFrame = 0;
                        phase = 4;
                        number = 3;
                        result = 3;
                        return;
                    }
                }
            }
        } else if (currentFrame == 14) {
            // Frame 14 handles touches exactly as frame 10 does, with wrapping plus and minus and
            // jumps to either end. Only its drawn item lines differ.
            for (int i = 0; i < updateMax; i += 2) {
                if (NativeUImanager.touchNames[i + 1].equals(lastEvent)) {
                    if (NativeUImanager.touchNames[i].equals("dialogbutton_hit0")) {
                        ISFramework.moveToPart(i);
                        targetFrame = 0;
                        phase = 4;
                        result = 0;
                        return;
                    } else if (NativeUImanager.touchNames[i].equals("dialogbutton_hit1")) {
                        ISFramework.moveToPart(i);
                        targetFrame = 0;
                        phase = 4;
                        result = 1;
                        return;
                    } else if (NativeUImanager.touchNames[i].equals("max_hit")) {
                        ISFramework.moveToPart(i);
                        number = maxValue;
                        return;
                    } else if (NativeUImanager.touchNames[i].equals("min_hit")) {
                        ISFramework.moveToPart(i);
                        number = minValue;
                        return;
                    } else if (NativeUImanager.touchNames[i].equals("dialog_item_hit")) {
                        ISFramework.moveToPart(i);
                        phase = 3;
                        TextInput.open(Integer.toString(number), 0, 2, 30);
                        return;
                    } else if (NativeUImanager.touchNames[i].equals("dialog_plus_hit")) {
                        ISFramework.moveToPart(i);
                        phase = 0;
                        number = (number >= maxValue) ? minValue : (number + 1);
                        return;
                    } else if (NativeUImanager.touchNames[i].equals("dialog_minus_hit")) {
                        ISFramework.moveToPart(i);
                        phase = 0;
                        number = (number <= minValue) ? maxValue : (number - 1);
                        return;
                    }
                }
            }
        } else if (currentFrame == 16) {
            for (int i = 0; i < updateMax; i += 2) {
                if (NativeUImanager.touchNames[i + 1].equals(lastEvent)) {
                    if (NativeUImanager.touchNames[i].equals("dialogbutton_hit0")) {
                        // This test reduces to firstTap being set with number at 0 or below. For
                        // example, a gauge started with number 0 ignores OK until plus raises
                        // number to 1. The drawer shades OK while number is 0.
                        if (firstTap && (!firstTap || number <= 0)) {
                            return;
                        }
                        ISFramework.moveToPart(i);
                        targetFrame = 0;
                        phase = 4;
                        result = 0;
                        // firstTap is cleared only here. It therefore stays set for the whole life
                        // of a gauge dialog until OK closes it.
                        firstTap = false;
                        return;
                    } else if (NativeUImanager.touchNames[i].equals("dialogbutton_hit1")) {
                        ISFramework.moveToPart(i);
                        targetFrame = 0;
                        phase = 4;
                        result = 1;
                        return;
                    } else if (NativeUImanager.touchNames[i].equals("max_hit")) {
                        // max_hit applies all remaining steps at once. For example, with number 2
                        // and maxValue 5 it makes 3 steps, so value1 drops by 3 and value2 rises
                        // by 15. When already at max, the values are left alone so repeated taps
                        // do not drift.
                        ISFramework.moveToPart(i);
                        if (number < maxValue) {
                            value1 -= maxValue - number;
                            value2 += 5 * (maxValue - number);
                        }
                        number = lastValue = maxValue;
                        return;
                    } else if (NativeUImanager.touchNames[i].equals("min_hit")) {
                        // min_hit restores the base values directly rather than stepping back.
                        // This matches because setupGauge makes the starting number both minValue
                        // and the point where the base values hold.
                        ISFramework.moveToPart(i);
                        lastValue = number = minValue;
                        value1 = baseValue1;
                        value2 = baseValue2;
                        return;
                    } else if (NativeUImanager.touchNames[i].equals("dialog_item_hit")) {
                        ISFramework.moveToPart(i);
                        phase = 3;
                        TextInput.open(Integer.toString(number), 0, 2, 30);
                        return;
                    } else if (NativeUImanager.touchNames[i].equals("dialog_plus_hit")) {
                        ISFramework.moveToPart(i);
                        phase = 0;
                        // The value changes are gated on the same test as the increment. At
                        // maxValue, plus therefore changes neither number nor value1 and value2.
                        // For example, from 3 with max 5: value1 −1, value2 +5, number 4.
                        if (number < maxValue) {
                            --value1;
                            value2 += 5;
                        }
                        number = (number < maxValue) ? (number + 1) : maxValue;
                        lastValue = number;
                        return;
                    } else if (NativeUImanager.touchNames[i].equals("dialog_minus_hit")) {
                        ISFramework.moveToPart(i);
                        phase = 0;
                        // This mirrors plus. Only a real step down from above minValue gives back
                        // one unit of value1 and takes 5 from value2.
                        if (number > minValue) {
                            ++value1;
                            value2 -= 5;
                        }
                        number = (number > minValue) ? (number - 1) : minValue;
                        lastValue = number;
                        return;
                    }
                }
            }
        } else if (currentFrame == 18) {
            for (int i = 0; i < updateMax; i += 2) {
                if (NativeUImanager.touchNames[i + 1].equals(lastEvent)) {
                    // Frame 18 uses its own part names. As in frame 8, the third button sets
                    // number to 1 and result to 2, so result is the field that tells buttons
                    // apart.
                    if (NativeUImanager.touchNames[i].equals("wepselbtn0_dialogbutton_hit")) {
                        ISFramework.moveToPart(i);
                        targetFrame = 0;
                        phase = 4;
                        number = 0;
                        result = 0;
                        return;
                    } else if (NativeUImanager.touchNames[i].equals("wepselbtn1_dialogbutton_hit")) {
                        ISFramework.moveToPart(i);
                        targetFrame = 0;
                        phase = 4;
                        number = 1;
                        result = 1;
                        return;
                    } else if (NativeUImanager.touchNames[i].equals("wepselbtn2_dialogbutton_hit")) {
                        ISFramework.moveToPart(i);
                        targetFrame = 0;
                        phase = 4;
                        number = 1;
                        result = 2;
                        return;
                    }
                }
            }
        } else if (currentFrame == 19) {
            for (int i = 0; i < updateMax; i += 2) {
                if (NativeUImanager.touchNames[i + 1].equals(lastEvent)) {
                    if (NativeUImanager.touchNames[i].equals("wepsel2btn0_dialogbutton_hit")) {
                        ISFramework.moveToPart(i);
                        targetFrame = 0;
                        phase = 4;
                        number = 0;
                        result = 0;
                        return;
                    } else if (NativeUImanager.touchNames[i].equals("wepsel2btn1_dialogbutton_hit")) {
                        ISFramework.moveToPart(i);
                        targetFrame = 0;
                        phase = 4;
                        number = 1;
                        result = 1;
                        return;
                    } else if (NativeUImanager.touchNames[i].equals("wepsel2btn2_dialogbutton_hit")) {
                        ISFramework.moveToPart(i);
                        targetFrame = 0;
                        phase = 4;
                        number = 1;
                        result = 2;
                        return;
                    }
                }
            }
        }
    }

    /**
     * Draws button labels for one-tap mode, all in one color. The pos argument is overwritten by
     * every part lookup before use. Frames 2 to 17 use the shared dialogbutton_str parts, 18 and
     * 19 use their own parts, and any other frame (such as 1) draws no labels.
     */
    private void drawButtonLabelsCentered(int[] pos) {
        if (currentFrame != 2 && currentFrame != 3 && currentFrame != 4 && currentFrame != 5 && currentFrame != 6 && currentFrame != 7 && currentFrame != 8 && currentFrame != 9 && currentFrame != 10 && currentFrame != 11 && currentFrame != 12 && currentFrame != 13 && currentFrame != 14 && currentFrame != 15 && currentFrame != 16 && currentFrame != 17) {
            if (currentFrame == 18) {
                GlTextRenderer.setTextColor(-1);
                pos = NativeUImanager.getPartsPosition(dialogFiles[0], "wepselbtn0_dialogbutton_str");
                // Font size is taken from the first label part's height and is not set again for
                // the later labels in the group, so they share that size. The centering puts x at
                // left + (width − textWidth) / 2; for example, a part from 100 to 300 with text
                // width 80 draws at 160.
                GlTextRenderer.setFontSize(pos[3] - pos[1]);
                pos[0] = (int) ((pos[0] + ((pos[2] - pos[0]) - GlTextRenderer.measureTextWidth(label1)) / 2.0f));
                GlTextRenderer.drawText(label1, pos[0], pos[1]);
                GlTextRenderer.setTextColor(-1);
                pos = NativeUImanager.getPartsPosition(dialogFiles[0], "wepselbtn1_dialogbutton_str");
                pos[0] = (int) ((pos[0] + ((pos[2] - pos[0]) - GlTextRenderer.measureTextWidth(label2)) / 2.0f));
                GlTextRenderer.drawText(label2, pos[0], pos[1]);
                GlTextRenderer.setTextColor(-1);
                pos = NativeUImanager.getPartsPosition(dialogFiles[0], "wepselbtn2_dialogbutton_str");
                pos[0] = (int) ((pos[0] + ((pos[2] - pos[0]) - GlTextRenderer.measureTextWidth(label3)) / 2.0f));
                GlTextRenderer.drawText(label3, pos[0], pos[1]);
            } else if (currentFrame == 19) {
                GlTextRenderer.setTextColor(-1);
                pos = NativeUImanager.getPartsPosition(dialogFiles[0], "wepsel2btn0_dialogbutton_str");
                GlTextRenderer.setFontSize(pos[3] - pos[1]);
                pos[0] = (int) ((pos[0] + ((pos[2] - pos[0]) - GlTextRenderer.measureTextWidth(label1)) / 2.0f));
                GlTextRenderer.drawText(label1, pos[0], pos[1]);
                GlTextRenderer.setTextColor(-1);
                pos = NativeUImanager.getPartsPosition(dialogFiles[0], "wepsel2btn1_dialogbutton_str");
                pos[0] = (int) ((pos[0] + ((pos[2] - pos[0]) - GlTextRenderer.measureTextWidth(label2)) / 2.0f));
                GlTextRenderer.drawText(label2, pos[0], pos[1]);
                GlTextRenderer.setTextColor(-1);
                pos = NativeUImanager.getPartsPosition(dialogFiles[0], "wepsel2btn2_dialogbutton_str");
                pos[0] = (int) ((pos[0] + ((pos[2] - pos[0]) - GlTextRenderer.measureTextWidth(label3)) / 2.0f));
                GlTextRenderer.drawText(label3, pos[0], pos[1]);
            }
        } else {
            GlTextRenderer.setTextColor(-1);
            pos = NativeUImanager.getPartsPosition(dialogFiles[0], "dialogbutton_str0");
            GlTextRenderer.setFontSize(pos[3] - pos[1]);
            pos[0] = (int) ((pos[0] + ((pos[2] - pos[0]) - GlTextRenderer.measureTextWidth(label1)) / 2.0f));
            GlTextRenderer.drawText(label1, pos[0], pos[1]);
            // Frames 2 and 13 skip the second label. The third label appears only in frames 8 and
            // 11, and the fourth only in 11, 12 and 13. Frame 13 thus shows labels 1 and 4,
            // matching its buttons 0 and 3.
            if (currentFrame != 2 && currentFrame != 13) {
                GlTextRenderer.setTextColor(-1);
                pos = NativeUImanager.getPartsPosition(dialogFiles[0], "dialogbutton_str1");
                pos[0] = (int) ((pos[0] + ((pos[2] - pos[0]) - GlTextRenderer.measureTextWidth(label2)) / 2.0f));
                GlTextRenderer.drawText(label2, pos[0], pos[1]);
            }
            if (currentFrame == 8 || currentFrame == 11) {
                GlTextRenderer.setTextColor(-1);
                pos = NativeUImanager.getPartsPosition(dialogFiles[0], "dialogbutton_str2");
                pos[0] = (int) ((pos[0] + ((pos[2] - pos[0]) - GlTextRenderer.measureTextWidth(label3)) / 2.0f));
                GlTextRenderer.drawText(label3, pos[0], pos[1]);
            }
            if (currentFrame == 11 || currentFrame == 12 || currentFrame == 13) {
                GlTextRenderer.setTextColor(-1);
                pos = NativeUImanager.getPartsPosition(dialogFiles[0], "dialogbutton_str3");
                pos[0] = (int) ((pos[0] + ((pos[2] - pos[0]) - GlTextRenderer.measureTextWidth(label4)) / 2.0f));
                GlTextRenderer.drawText(label4, pos[0], pos[1]);
            }
            if (currentFrame == 16 && number == 0) {
                // Darken the OK button while nothing is chosen.
                pos = NativeUImanager.getPartsPosition(dialogFiles[0], "dialogbutton_hit0");
                ColorPolygon poly = new ColorPolygon(pos[0], pos[1], pos[2] - pos[0], pos[3] - pos[1]);
                poly.setColors(Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
                poly.setSize(pos[2] - pos[0], pos[3] - pos[1]);
                poly.setPosition(pos[0], pos[1]);
                poly.draw();
            }
        }
    }

    /**
     * Returns the layout key. With the one-entry array above, this is always the first entry, and
     * the empty-string branch is not reached.
     */
    public static String getFileName() {
        return dialogFiles.length > 0 ? dialogFiles[0] : "";
    }

    // Buttons are highlighted on the first tap and act on the second.
    private void handleTouchEventLegacy() {
        // Uses the same part pairs and frame branches as the one-tap handler. The difference is
        // that each closing button needs two taps, with the first stored in phase and shown by
        // drawButtonLabelsColored.
        int updateMax = NativeUImanager.updateTouchParts(dialogFiles[0]);

        if (currentFrame == 1) {
            for (int i = 0; i < updateMax; i += 2) {
                if (NativeUImanager.touchNames[i + 1].equals(lastEvent)) {
                    targetFrame = 0;
                    phase = 4;
                    return;
                }
            }
        } else if (currentFrame == 2) {
            for (int i = 0; i < updateMax; i += 2) {
                if (NativeUImanager.touchNames[i + 1].equals(lastEvent)) {
                    if (NativeUImanager.touchNames[i].equals("dialogbutton_hit0")) {
                        ISFramework.moveToPart(i);
                        // The first tap stores this button's highlight phase, and a second tap
                        // while phase still holds it closes the dialog. Tapping another button
                        // moves the highlight. For example: OK gives phase 1, Cancel gives phase
                        // 2, and Cancel again closes with result 1.
                        if (1 == phase) {
                            targetFrame = 0;
                            phase = 4;
                        } else {
                            phase = 1;
                        }
                        return;
                    }
                }
            }
        } else if (currentFrame == 3 || currentFrame == 7 || currentFrame == 9 || currentFrame == 17) {
            for (int i = 0; i < updateMax; i += 2) {
                if (NativeUImanager.touchNames[i + 1].equals(lastEvent)) {
                    if (NativeUImanager.touchNames[i].equals("dialogbutton_hit0")) {
                        ISFramework.moveToPart(i);
                        if (1 == phase) {
                            targetFrame = 0;
                            phase = 4;
                            number = 0;
                            result = 0;
                        } else {
                            phase = 1;
                        }
                        return;
                    }
                    if (NativeUImanager.touchNames[i].equals("dialogbutton_hit1")) {
                        ISFramework.moveToPart(i);
                        if (2 == phase) {
                            targetFrame = 0;
                            phase = 4;
                            number = 1;
                            result = 1;
                        } else {
                            phase = 2;
                        }
                        return;
                    }
                }
            }
        } else if (currentFrame == 4) {
            for (int i = 0; i < updateMax; i += 2) {
                if (NativeUImanager.touchNames[i + 1].equals(lastEvent)) {
                    if (NativeUImanager.touchNames[i].equals("dialogbutton_hit0")) {
                        ISFramework.moveToPart(i);
                        if (1 == phase) {
                            targetFrame = 0;
                            phase = 4;
                            result = 0;
                        } else {
                            phase = 1;
                        }
                        return;
                    } else if (NativeUImanager.touchNames[i].equals("dialogbutton_hit1")) {
                        ISFramework.moveToPart(i);
                        if (2 == phase) {
                            targetFrame = 0;
                            phase = 4;
                            result = 1;
                        } else {
                            phase = 2;
                        }
                        return;
                    } else if (NativeUImanager.touchNames[i].equals("dialog_item_hit")) {
                        ISFramework.moveToPart(i);
                        phase = 3;
                        TextInput.open(Integer.toString(number), 0, 2, 30);
                        return;
                    } else if (NativeUImanager.touchNames[i].equals("dialog_plus_hit")) {
                        ISFramework.moveToPart(i);
                        // Plus and minus set phase 0, clearing any highlight. A closing button
                        // therefore needs two fresh taps after the value changes.
                        phase = 0;
                        number = (number < maxValue) ? (number + 1) : maxValue;
                        return;
                    } else if (NativeUImanager.touchNames[i].equals("dialog_minus_hit")) {
                        ISFramework.moveToPart(i);
                        phase = 0;
                        number = (number > minValue) ? (number - 1) : minValue;
                        return;
                    }
                }
            }
        } else if (currentFrame == 5) {
            for (int i = 0; i < updateMax; i += 2) {
                if (NativeUImanager.touchNames[i + 1].equals(lastEvent)) {
                    if (NativeUImanager.touchNames[i].equals("dialogbutton_hit0")) {
                        ISFramework.moveToPart(i);
                        if (1 == phase) {
                            targetFrame = 0;
                            phase = 4;
                            result = 0;
                        } else {
                            phase = 1;
                        }
                        return;
                    } else if (NativeUImanager.touchNames[i].equals("dialogbutton_hit1")) {
                        ISFramework.moveToPart(i);
                        if (2 == phase) {
                            targetFrame = 0;
                            phase = 4;
                            result = 1;
                        } else {
                            phase = 2;
                        }
                        return;
                    } else if (NativeUImanager.touchNames[i].equals("dialogbutton_hit2")) {
                        // The toggle acts on a single tap even here, because it only moves number
                        // and never closes the dialog.
                        ISFramework.moveToPart(i);
                        if (number == minValue) {
                            number = maxValue;
                            return;
                        } else {
                            number = minValue;
                            return;
                        }
                    } else if (NativeUImanager.touchNames[i].equals("dialog_item_hit")) {
                        ISFramework.moveToPart(i);
                        phase = 3;
                        TextInput.open(Integer.toString(number), 0, 2, 30);
                        return;
                    } else if (NativeUImanager.touchNames[i].equals("dialog_plus_hit")) {
                        ISFramework.moveToPart(i);
                        phase = 0;
                        number = (number < maxValue) ? (number + 1) : maxValue;
                        return;
                    } else if (NativeUImanager.touchNames[i].equals("dialog_minus_hit")) {
                        ISFramework.moveToPart(i);
                        phase = 0;
                        number = (number > minValue) ? (number - 1) : minValue;
                        return;
                    }
                }
            }
        } else if (currentFrame == 6 || currentFrame == 15) {
            for (int i = 0; i < updateMax; i += 2) {
                if (NativeUImanager.touchNames[i + 1].equals(lastEvent)) {
                    if (NativeUImanager.touchNames[i].equals("dialogbutton_hit0")) {
                        ISFramework.moveToPart(i);
                        // With empty text, the highlighted OK stays highlighted and the dialog
                        // remains open. Once text exists, the next OK tap closes it with result 0.
                        if (1 == phase) {
                            if (inputText.length() > 0) {
                                targetFrame = 0;
                                phase = 4;
                                result = 0;
                            }
                            return;
                        } else {
                            phase = 1;
                        }
                        return;
                    } else if (NativeUImanager.touchNames[i].equals("dialogbutton_hit1")) {
                        ISFramework.moveToPart(i);
                        if (2 == phase) {
                            targetFrame = 0;
                            phase = 4;
                            result = 1;
                        } else {
                            phase = 2;
                        }
                        return;
                    } else if (NativeUImanager.touchNames[i].equals("dialog_item_hit")) {
                        ISFramework.moveToPart(i);
                        phase = 3;
                        // This branch covers only the two buttons and the text part. The frame-15
                        // sliders get no touch input from this handler.
                        TextInput.open(inputText, 0, 1, maxLength);
                        return;
                    }
                }
            }
        } else if (currentFrame == 8) {
            for (int i = 0; i < updateMax; i += 2) {
                if (NativeUImanager.touchNames[i + 1].equals(lastEvent)) {
                    if (NativeUImanager.touchNames[i].equals("dialogbutton_hit0")) {
                        ISFramework.moveToPart(i);
                        if (1 == phase) {
                            targetFrame = 0;
                            phase = 4;
                            number = 0;
                            result = 0;
                        } else {
                            phase = 1;
                        }
                        return;
                    } else if (NativeUImanager.touchNames[i].equals("dialogbutton_hit1")) {
                        ISFramework.moveToPart(i);
                        if (2 == phase) {
                            targetFrame = 0;
                            phase = 4;
                            number = 1;
                            result = 1;
                        } else {
                            phase = 2;
                        }
                        return;
                    } else if (NativeUImanager.touchNames[i].equals("dialogbutton_hit2")) {
                        ISFramework.moveToPart(i);
                        // The third button's highlight uses phase 5 and the fourth's uses phase 6,
                        // because 3 and 4 already mean text entry and finished.
                        if (5 == phase) {
                            targetFrame = 0;
                            phase = 4;
                            number = 1;
                            result = 2;
                        } else {
                            phase = 5;
                        }
                        return;
                    }
                }
            }
        } else if (currentFrame == 10) {
            for (int i = 0; i < updateMax; i += 2) {
                if (NativeUImanager.touchNames[i + 1].equals(lastEvent)) {
                    if (NativeUImanager.touchNames[i].equals("dialogbutton_hit0")) {
                        ISFramework.moveToPart(i);
                        if (1 == phase) {
                            targetFrame = 0;
                            phase = 4;
                            result = 0;
                        } else {
                            phase = 1;
                        }
                        return;
                    } else if (NativeUImanager.touchNames[i].equals("dialogbutton_hit1")) {
                        ISFramework.moveToPart(i);
                        if (2 == phase) {
                            targetFrame = 0;
                            phase = 4;
                            result = 1;
                        } else {
                            phase = 2;
                        }
                        return;
                    } else if (NativeUImanager.touchNames[i].equals("max_hit")) {
                        ISFramework.moveToPart(i);
                        number = maxValue;
                        return;
                    } else if (NativeUImanager.touchNames[i].equals("min_hit")) {
                        ISFramework.moveToPart(i);
                        number = minValue;
                        return;
                    } else if (NativeUImanager.touchNames[i].equals("dialog_item_hit")) {
                        ISFramework.moveToPart(i);
                        phase = 3;
                        TextInput.open(Integer.toString(number), 0, 2, 30);
                        return;
                    } else if (NativeUImanager.touchNames[i].equals("dialog_plus_hit")) {
                        ISFramework.moveToPart(i);
                        phase = 0;
                        number = (number >= maxValue) ? minValue : (number + 1);
                        return;
                    } else if (NativeUImanager.touchNames[i].equals("dialog_minus_hit")) {
                        ISFramework.moveToPart(i);
                        phase = 0;
                        number = (number <= minValue) ? maxValue : (number - 1);
                        return;
                    }
                }
            }
        } else if (currentFrame == 11) {
            for (int i = 0; i < updateMax; i += 2) {
                if (NativeUImanager.touchNames[i + 1].equals(lastEvent)) {
                    if (NativeUImanager.touchNames[i].equals("dialogbutton_hit0")) {
                        ISFramework.moveToPart(i);
                        if (1 == phase) {
                            targetFrame = 0;
                            phase = 4;
                            number = 0;
                            result = 0;
                        } else {
                            phase = 1;
                        }
                        return;
                    } else if (NativeUImanager.touchNames[i].equals("dialogbutton_hit1")) {
                        ISFramework.moveToPart(i);
                        if (2 == phase) {
                            targetFrame = 0;
                            phase = 4;
                            number = 1;
                            result = 1;
                        } else {
                            phase = 2;
                        }
                        return;
                    } else if (NativeUImanager.touchNames[i].equals("dialogbutton_hit2")) {
                        ISFramework.moveToPart(i);
                        if (5 == phase) {
                            targetFrame = 0;
                            phase = 4;
                            number = 2;
                            result = 2;
                        } else {
                            phase = 5;
                        }
                        return;
                    } else if (NativeUImanager.touchNames[i].equals("dialogbutton_hit3")) {
                        ISFramework.moveToPart(i);
                        if (6 == phase) {
                            targetFrame = 0;
                            phase = 4;
                            number = 3;
                            result = 3;
                        } else {
                            phase = 6;
                        }
                        return;
                    }
                }
            }
        } else if (currentFrame == 12) {
            for (int i = 0; i < updateMax; i += 2) {
                if (NativeUImanager.touchNames[i + 1].equals(lastEvent)) {
                    if (NativeUImanager.touchNames[i].equals("dialogbutton_hit0")) {
                        ISFramework.moveToPart(i);
                        if (1 == phase) {
                            targetFrame = 0;
                            phase = 4;
                            number = 0;
                            result = 0;
                        } else {
                            phase = 1;
                        }
                        return;
                    } else if (NativeUImanager.touchNames[i].equals("dialogbutton_hit1")) {
                        ISFramework.moveToPart(i);
                        if (2 == phase) {
                            targetFrame = 0;
                            phase = 4;
                            number = 1;
                            result = 1;
                        } else {
                            phase = 2;
                        }
                        return;
                    } else if (NativeUImanager.touchNames[i].equals("dialogbutton_hit3")) {
                        ISFramework.moveToPart(i);
                        if (6 == phase) {
                            targetFrame = 0;
                            phase = 4;
                            number = 3;
                            result = 3;
                        } else {
                            phase = 6;
                        }
                        return;
                    }
                }
            }
        } else if (currentFrame == 13) {
            for (int i = 0; i < updateMax; i += 2) {
                if (NativeUImanager.touchNames[i + 1].equals(lastEvent)) {
                    if (NativeUImanager.touchNames[i].equals("dialogbutton_hit0")) {
                        ISFramework.moveToPart(i);
                        if (1 == phase) {
                            targetFrame = 0;
                            phase = 4;
                            number = 0;
                            result = 0;
                        } else {
                            phase = 1;
                        }
                        return;
                    } else if (NativeUImanager.touchNames[i].equals("dialogbutton_hit3")) {
                        ISFramework.moveToPart(i);
                        if (6 == phase) {
                            targetFrame = 0;
                            phase = 4;
                            number = 3;
                            result = 3;
                        } else {
                            phase = 6;
                        }
                        return;
                    }
                }
            }
        } else if (currentFrame == 14) {
            for (int i = 0; i < updateMax; i += 2) {
                if (NativeUImanager.touchNames[i + 1].equals(lastEvent)) {
                    if (NativeUImanager.touchNames[i].equals("dialogbutton_hit0")) {
                        ISFramework.moveToPart(i);
                        if (1 == phase) {
                            targetFrame = 0;
                            phase = 4;
                            result = 0;
                        } else {
                            phase = 1;
                        }
                        return;
                    } else if (NativeUImanager.touchNames[i].equals("dialogbutton_hit1")) {
                        ISFramework.moveToPart(i);
                        if (2 == phase) {
                            targetFrame = 0;
                            phase = 4;
                            result = 1;
                        } else {
                            phase = 2;
                        }
                        return;
                    } else if (NativeUImanager.touchNames[i].equals("max_hit")) {
                        ISFramework.moveToPart(i);
                        number = maxValue;
                        return;
                    } else if (NativeUImanager.touchNames[i].equals("min_hit")) {
                        ISFramework.moveToPart(i);
                        number = minValue;
                        return;
                    } else if (NativeUImanager.touchNames[i].equals("dialog_item_hit")) {
                        ISFramework.moveToPart(i);
                        phase = 3;
                        TextInput.open(Integer.toString(number), 0, 2, 30);
                        return;
                    } else if (NativeUImanager.touchNames[i].equals("dialog_plus_hit")) {
                        ISFramework.moveToPart(i);
                        phase = 0;
                        number = (number >= maxValue) ? minValue : (number + 1);
                        return;
                    } else if (NativeUImanager.touchNames[i].equals("dialog_minus_hit")) {
                        ISFramework.moveToPart(i);
                        phase = 0;
                        number = (number <= minValue) ? maxValue : (number - 1);
                        return;
                    }
                }
            }
        } else if (currentFrame == 16) {
            // The gauge in this mode closes on the first tap of either button. There is neither a
            // highlight step nor a firstTap guard, so OK works even with number 0.
            for (int i = 0; i < updateMax; i += 2) {
                if (NativeUImanager.touchNames[i + 1].equals(lastEvent)) {
                    if (NativeUImanager.touchNames[i].equals("dialogbutton_hit0")) {
                        ISFramework.moveToPart(i);
                        targetFrame = 0;
                        phase = 4;
                        result = 0;
                        return;
                    } else if (NativeUImanager.touchNames[i].equals("dialogbutton_hit1")) {
                        ISFramework.moveToPart(i);
                        targetFrame = 0;
                        phase = 4;
                        result = 1;
                        return;
                    } else if (NativeUImanager.touchNames[i].equals("max_hit")) {
                        ISFramework.moveToPart(i);
                        // The stepping rules are the same as in the one-tap handler. For example,
                        // with number 1 and maxValue 4, max_hit lowers value1 by 3 and raises
                        // value2 by 15.
                        if (number < maxValue) {
                            value1 -= maxValue - number;
                            value2 += 5 * (maxValue - number);
                        }
                        number = lastValue = maxValue;
                        return;
                    } else if (NativeUImanager.touchNames[i].equals("min_hit")) {
                        ISFramework.moveToPart(i);
                        lastValue = number = minValue;
                        value1 = baseValue1;
                        value2 = baseValue2;
                        return;
                    } else if (NativeUImanager.touchNames[i].equals("dialog_item_hit")) {
                        ISFramework.moveToPart(i);
                        phase = 3;
                        TextInput.open(Integer.toString(number), 0, 2, 30);
                        return;
                    } else if (NativeUImanager.touchNames[i].equals("dialog_plus_hit")) {
                        ISFramework.moveToPart(i);
                        phase = 0;
                        if (number < maxValue) {
                            --value1;
                            value2 += 5;
                        }
                        number = (number < maxValue) ? (number + 1) : maxValue;
                        lastValue = number;
                        return;
                    } else if (NativeUImanager.touchNames[i].equals("dialog_minus_hit")) {
                        ISFramework.moveToPart(i);
                        phase = 0;
                        if (number > minValue) {
                            ++value1;
                            value2 -= 5;
                        }
                        number = (number > minValue) ? (number - 1) : minValue;
                        lastValue = number;
                        return;
                    }
                }
            }
        } else if (currentFrame == 18) {
            for (int i = 0; i < updateMax; i += 2) {
                if (NativeUImanager.touchNames[i + 1].equals(lastEvent)) {
                    // Frame 18 follows the same two-tap pattern as frame 8, with highlight phases
                    // 1, 2 and 5 on its own part names.
                    if (NativeUImanager.touchNames[i].equals("wepselbtn0_dialogbutton_hit")) {
                        ISFramework.moveToPart(i);
                        if (1 == phase) {
                            targetFrame = 0;
                            phase = 4;
                            number = 0;
                            result = 0;
                        } else {
                            phase = 1;
                        }
                        return;
                    } else if (NativeUImanager.touchNames[i].equals("wepselbtn1_dialogbutton_hit")) {
                        ISFramework.moveToPart(i);
                        if (2 == phase) {
                            targetFrame = 0;
                            phase = 4;
                            number = 1;
                            result = 1;
                        } else {
                            phase = 2;
                        }
                        return;
                    } else if (NativeUImanager.touchNames[i].equals("wepselbtn2_dialogbutton_hit")) {
                        ISFramework.moveToPart(i);
                        if (5 == phase) {
                            targetFrame = 0;
                            phase = 4;
                            number = 1;
                            result = 2;
                        } else {
                            phase = 5;
                        }
                        return;
                    }
                }
            }
        } else if (currentFrame == 19) {
            for (int i = 0; i < updateMax; i += 2) {
                if (NativeUImanager.touchNames[i + 1].equals(lastEvent)) {
                    if (NativeUImanager.touchNames[i].equals("wepsel2btn0_dialogbutton_hit")) {
                        ISFramework.moveToPart(i);
                        if (1 == phase) {
                            targetFrame = 0;
                            phase = 4;
                            number = 0;
                            result = 0;
                        } else {
                            phase = 1;
                        }
                        return;
                    } else if (NativeUImanager.touchNames[i].equals("wepsel2btn1_dialogbutton_hit")) {
                        ISFramework.moveToPart(i);
                        if (2 == phase) {
                            targetFrame = 0;
                            phase = 4;
                            number = 1;
                            result = 1;
                        } else {
                            phase = 2;
                        }
                        return;
                    } else if (NativeUImanager.touchNames[i].equals("wepsel2btn2_dialogbutton_hit")) {
                        ISFramework.moveToPart(i);
                        if (5 == phase) {
                            targetFrame = 0;
                            phase = 4;
                            number = 1;
                            result = 2;
                        } else {
                            phase = 5;
                        }
                        return;
                    }
                }
            }
        }
    }

    /**
     * Draws the same labels at the same parts as drawButtonLabelsCentered. Each label's color
     * follows phase: white when phase equals that button's highlight value (1, 2, 5 or 6),
     * otherwise a second color. The pos argument is overwritten before use.
     */
    private void drawButtonLabelsColored(int[] pos) {
        if (currentFrame != 2 && currentFrame != 3 && currentFrame != 4 && currentFrame != 5 && currentFrame != 6 && currentFrame != 7 && currentFrame != 8 && currentFrame != 9 && currentFrame != 10 && currentFrame != 11 && currentFrame != 12 && currentFrame != 13 && currentFrame != 14 && currentFrame != 15 && currentFrame != 16 && currentFrame != 17) {
            if (currentFrame == 18) {
                if (phase == 1) {
                    GlTextRenderer.setTextColor(-1);
                } else {
                    GlTextRenderer.setTextColor(-6515564);
                }
                pos = NativeUImanager.getPartsPosition(dialogFiles[0], "wepselbtn0_dialogbutton_str");
                GlTextRenderer.setFontSize(pos[3] - pos[1]);
                pos[0] = (int) ((pos[0] + ((pos[2] - pos[0]) - GlTextRenderer.measureTextWidth(label1)) / 2.0f));
                GlTextRenderer.drawText(label1, pos[0], pos[1]);
                if (phase == 2) {
                    GlTextRenderer.setTextColor(-1);
                } else {
                    GlTextRenderer.setTextColor(-6515564);
                }
                pos = NativeUImanager.getPartsPosition(dialogFiles[0], "wepselbtn1_dialogbutton_str");
                pos[0] = (int) ((pos[0] + ((pos[2] - pos[0]) - GlTextRenderer.measureTextWidth(label2)) / 2.0f));
                GlTextRenderer.drawText(label2, pos[0], pos[1]);
                if (phase == 5) {
                    GlTextRenderer.setTextColor(-1);
                } else {
                    GlTextRenderer.setTextColor(-6515564);
                }
                pos = NativeUImanager.getPartsPosition(dialogFiles[0], "wepselbtn2_dialogbutton_str");
                pos[0] = (int) ((pos[0] + ((pos[2] - pos[0]) - GlTextRenderer.measureTextWidth(label3)) / 2.0f));
                GlTextRenderer.drawText(label3, pos[0], pos[1]);
            } else if (currentFrame == 19) {
                if (phase == 1) {
                    GlTextRenderer.setTextColor(-1);
                } else {
                    GlTextRenderer.setTextColor(-6515564);
                }
                pos = NativeUImanager.getPartsPosition(dialogFiles[0], "wepsel2btn0_dialogbutton_str");
                GlTextRenderer.setFontSize(pos[3] - pos[1]);
                pos[0] = (int) ((pos[0] + ((pos[2] - pos[0]) - GlTextRenderer.measureTextWidth(label1)) / 2.0f));
                GlTextRenderer.drawText(label1, pos[0], pos[1]);
                if (phase == 2) {
                    GlTextRenderer.setTextColor(-1);
                } else {
                    GlTextRenderer.setTextColor(-6515564);
                }
                pos = NativeUImanager.getPartsPosition(dialogFiles[0], "wepsel2btn1_dialogbutton_str");
                pos[0] = (int) ((pos[0] + ((pos[2] - pos[0]) - GlTextRenderer.measureTextWidth(label2)) / 2.0f));
                GlTextRenderer.drawText(label2, pos[0], pos[1]);
                if (phase == 5) {
                    GlTextRenderer.setTextColor(-1);
                } else {
                    GlTextRenderer.setTextColor(-6515564);
                }
                pos = NativeUImanager.getPartsPosition(dialogFiles[0], "wepsel2btn2_dialogbutton_str");
                pos[0] = (int) ((pos[0] + ((pos[2] - pos[0]) - GlTextRenderer.measureTextWidth(label3)) / 2.0f));
                GlTextRenderer.drawText(label3, pos[0], pos[1]);
            }
        } else {
            // Label 1 pairs with phase 1. In frames where setupActiveMessage or
            // setupMessageWithColors started at phase 1, the OK label is already drawn
            // highlighted.
            if (phase == 1) {
                GlTextRenderer.setTextColor(-1);
            } else {
                GlTextRenderer.setTextColor(-6515564);
            }
            pos = NativeUImanager.getPartsPosition(dialogFiles[0], "dialogbutton_str0");
            GlTextRenderer.setFontSize(pos[3] - pos[1]);
            pos[0] = (int) ((pos[0] + ((pos[2] - pos[0]) - GlTextRenderer.measureTextWidth(label1)) / 2.0f));
            GlTextRenderer.drawText(label1, pos[0], pos[1]);
            if (currentFrame != 2 && currentFrame != 13) {
                if (phase == 2) {
                    GlTextRenderer.setTextColor(-1);
                } else {
                    GlTextRenderer.setTextColor(-6515564);
                }
                pos = NativeUImanager.getPartsPosition(dialogFiles[0], "dialogbutton_str1");
                pos[0] = (int) ((pos[0] + ((pos[2] - pos[0]) - GlTextRenderer.measureTextWidth(label2)) / 2.0f));
                GlTextRenderer.drawText(label2, pos[0], pos[1]);
            }
            if (currentFrame == 8 || currentFrame == 11) {
                if (phase == 5) {
                    GlTextRenderer.setTextColor(-1);
                } else {
                    GlTextRenderer.setTextColor(-6515564);
                }
                pos = NativeUImanager.getPartsPosition(dialogFiles[0], "dialogbutton_str2");
                pos[0] = (int) ((pos[0] + ((pos[2] - pos[0]) - GlTextRenderer.measureTextWidth(label3)) / 2.0f));
                GlTextRenderer.drawText(label3, pos[0], pos[1]);
            }
            if (currentFrame == 11 || currentFrame == 12 || currentFrame == 13) {
                if (phase == 6) {
                    GlTextRenderer.setTextColor(-1);
                } else {
                    GlTextRenderer.setTextColor(-6515564);
                }
                pos = NativeUImanager.getPartsPosition(dialogFiles[0], "dialogbutton_str3");
                pos[0] = (int) ((pos[0] + ((pos[2] - pos[0]) - GlTextRenderer.measureTextWidth(label4)) / 2.0f));
                GlTextRenderer.drawText(label4, pos[0], pos[1]);
            }
        }
    }

    /**
     * Shows the gauge picker (frame 16) and sets minValue to the starting number. Starting in
     * phase 3 sends update straight into its text-input branch, so number is read back as soon as
     * TextInput reports finished. Items 6 and 8 are used as String.format patterns with one int
     * argument.
     */
    public void setupGauge(String[] items, String label1, String label2, int number, int maxValue, int baseValue1, int baseValue2, int extraCount) {
        phase = 3;
        targetFrame = 16;
        firstTap = true;
        result = 0;
        this.items = items;
        this.number = number;
        minValue = number;
        this.maxValue = maxValue;
        this.label1 = label1;
        this.label2 = label2;
        this.baseValue1 = baseValue1;
        this.baseValue2 = baseValue2;
        value1 = baseValue1;
        value2 = baseValue2;
        this.extraCount = extraCount;
        lastValue = 0;
        // The gauge draws no colored list, so three default entries suffice here.
        itemValues = new int[]{-1, -1, -1};
        alignMode = 0;
        gaugeColors = new int[]{-16711681, -65536, -1};
    }

    /**
     * Shows frame 17, a two-button choice whose item lines are drawn in up to eight centered
     * parts, each in its own color.
     */
    public void setupSelectionList(String[] items, String label1, String label2, int[] values) {
        phase = 0;
        targetFrame = 17;
        this.items = items;
        this.label1 = label1;
        this.label2 = label2;
        result = 0;
        number = 0;

        // Colors are sized to items. Missing entries from values become -1, and extras are
        // dropped. For example, with 3 items and values {a}, the result is {a, -1, -1}.
        int[] colors = new int[items.length];
        for (int i = 0; i < items.length; i++) {
            colors[i] = i < values.length ? values[i] : -1;
        }
        itemValues = colors;
        alignMode = 0;
    }

    /**
     * Shows frame 15. Phase 7 defers building the sliders to update, which first switches the
     * layout to frame 15 in the same call. setupSliders runs here because that build reads
     * slotIcon1's height.
     */
    public void setupTextInput(String itemName, String label1, String label2) {
        phase = 7;
        targetFrame = 15;
        result = 0;
        this.itemName = itemName;
        this.label1 = label1;
        this.label2 = label2;
        maxLength = 16;
        inputText = "";
        itemValues = new int[]{-1, -1, -1};
        alignMode = 0;
        setupSliders();
    }

    /**
     * Shows frame 10, a wrapping number picker with min and max buttons. The starting number
     * becomes the lower bound.
     */
    public void setupSlider(String itemName, String label1, String label2, int number, int maxValue) {
        phase = 0;
        targetFrame = 10;
        result = 0;
        this.number = number;
        minValue = number;
        this.maxValue = maxValue;
        this.itemName = itemName;
        this.label1 = label1;
        this.label2 = label2;
        itemValues = new int[]{-1, -1, -1};
        alignMode = 0;
    }

    /**
     * Shows frame 14, the wrapping picker plus up to two centered comment lines from items. It
     * starts in phase 3, so update's text-input branch is active from the first call.
     */
    public void setupItemSlider(String itemName, String[] items, String label1, String label2, int number, int maxValue) {
        phase = 3;
        targetFrame = 14;
        result = 0;
        this.items = items;
        this.number = number;
        minValue = number;
        this.maxValue = maxValue;
        this.itemName = itemName;
        this.label1 = label1;
        this.label2 = label2;
        itemValues = new int[]{-1, -1, -1};
        alignMode = 0;
    }

    /**
     * Shows frame 5, a clamped picker whose third button jumps between the start value and
     * maxValue.
     */
    public void setupCounter(String itemName, String label1, String label2, int number, int maxValue) {
        phase = 0;
        targetFrame = 5;
        result = 0;
        this.number = number;
        minValue = number;
        this.maxValue = maxValue;
        this.itemName = itemName;
        this.label1 = label1;
        this.label2 = label2;
        itemValues = new int[]{-1, -1, -1};
        alignMode = 0;
    }

    /**
     * Shows frame 4, a clamped plus and minus picker. The starting number doubles as the lower
     * bound.
     */
    public void setupCounterAlt(String itemName, String label1, String label2, int number, int maxValue) {
        phase = 0;
        targetFrame = 4;
        result = 0;
        this.number = number;
        minValue = number;
        this.maxValue = maxValue;
        this.itemName = itemName;
        this.label1 = label1;
        this.label2 = label2;
        itemValues = new int[]{-1, -1, -1};
        alignMode = 0;
    }

    /**
     * Like setupCounterAlt, but with an explicit lower bound. number is not clamped here; for
     * example, with min 1 and number 0, the first plus or minus brings it to 1.
     */
    public void setupCounterWithValue(String itemName, String label1, String label2, int minValue, int maxValue, int number) {
        phase = 0;
        targetFrame = 4;
        result = 0;
        this.number = number;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.itemName = itemName;
        this.label1 = label1;
        this.label2 = label2;
        itemValues = new int[]{-1, -1, -1};
        alignMode = 0;
    }

    /**
     * Shows frame 6 with an empty text field. OK cannot close the dialog until text has been
     * entered, and maxLength caps the entry.
     */
    public void setupTextDialog(String itemName, String label1, String label2, int maxLength) {
        phase = 0;
        targetFrame = 6;
        result = 0;
        this.itemName = itemName;
        this.label1 = label1;
        this.label2 = label2;
        this.maxLength = maxLength;
        inputText = "";
        itemValues = new int[]{-1, -1, -1};
        alignMode = 0;
    }

    /**
     * Shows frame 6 with the default length cap of 16.
     */
    public void setupTextDialogDefault(String itemName, String label1, String label2) {
        phase = 0;
        targetFrame = 6;
        result = 0;
        this.itemName = itemName;
        this.label1 = label1;
        this.label2 = label2;
        maxLength = 16;
        inputText = "";
        itemValues = new int[]{-1, -1, -1};
        alignMode = 0;
    }

    /**
     * Shows frame 19, whose up to four item lines use their own parts and colors and whose three
     * buttons use the wepsel2 parts.
     */
    public void setupWeaponSelect2(String[] items, String label1, String label2, String label3, int[] values) {
        phase = 0;
        targetFrame = 19;
        this.items = items;
        this.label1 = label1;
        this.label2 = label2;
        this.label3 = label3;
        result = 0;
        number = 0;

        // Same padding rule as setupSelectionList: the colors follow items in length, and -1 fills
        // any gap.
        int[] colors = new int[items.length];
        for (int i = 0; i < items.length; i++) {
            colors[i] = i < values.length ? values[i] : -1;
        }
        itemValues = colors;
        alignMode = 0;
    }

    public void setupSelectList(String[] items, String label1, String label2, int[] values) {
        phase = 0;
        targetFrame = 9;
        this.items = items;
        this.label1 = label1;
        this.label2 = label2;
        result = 0;
        number = 0;

        int[] colors = new int[items.length];
        for (int i = 0; i < items.length; i++) {
            colors[i] = i < values.length ? values[i] : -1;
        }
        itemValues = colors;
        alignMode = 0;
    }

    /**
     * Shows the one-button message (frame 2) at phase 0, with every line colored -1.
     */
    public void setupMessage(String[] items, String label1) {
        phase = 0;
        targetFrame = 2;
        this.items = items;
        this.label1 = label1;
        result = 0;
        number = 0;
        itemValues = new int[items.length];
        for (int i = 0; i < items.length; i++) {
            itemValues[i] = -1;
        }
        alignMode = 0;
    }

    /**
     * Same as setupMessage but starts at phase 1. In two-tap mode, OK is already highlighted, so a
     * single tap closes the message.
     */
    public void setupActiveMessage(String[] items, String label1) {
        phase = 1;
        targetFrame = 2;
        this.items = items;
        this.label1 = label1;
        result = 0;
        number = 0;
        itemValues = new int[items.length];
        for (int i = 0; i < items.length; i++) {
            itemValues[i] = -1;
        }
        alignMode = 0;
    }

    /**
     * Starts at phase 1 like setupActiveMessage, with per-line colors padded to the item count.
     */
    public void setupMessageWithColors(String[] items, String label1, int[] values) {
        phase = 1;
        targetFrame = 2;
        this.items = items;
        this.label1 = label1;
        result = 0;
        number = 0;

        int[] colors = new int[items.length];
        for (int i = 0; i < items.length; i++) {
            colors[i] = i < values.length ? values[i] : -1;
        }
        itemValues = colors;
        alignMode = 0;
    }

    /**
     * Moves the whole layout, and with it every part position later read for drawing.
     */
    public void setPosition(int x, int y) {
        NativeUImanager.setPosition(dialogFiles[0], x, y);
    }

    /**
     * Stores the value without clamping it to the bounds. The gauge's value1 and value2 are not
     * recalculated either.
     */
    public void setNumber(int value) {
        number = value;
    }

    /**
     * Shows frame 18, whose up to four item lines and three buttons use the wepsel parts.
     */
    public void setupWeaponSelect(String[] items, String label1, String label2, String label3) {
        phase = 0;
        targetFrame = 18;
        this.items = items;
        this.label1 = label1;
        this.label2 = label2;
        this.label3 = label3;
        result = 0;
        number = 0;
        itemValues = new int[items.length];
        for (int i = 0; i < items.length; i++) {
            itemValues[i] = -1;
        }
        alignMode = 0;
    }

    /**
     * Replaces only the item texts and keeps itemValues. The new array must not reach item indexes
     * beyond what itemValues covers.
     */
    public void setItems(String[] items) {
        this.items = items;
    }

    /**
     * Shows frame 1. Labels are left as they were, and result stays 0, because frame 1 taps never
     * write it.
     */
    public void setupSimpleList(String[] items) {
        phase = 0;
        targetFrame = 1;
        result = 0;
        this.items = items;
        itemValues = new int[items.length];
        for (int i = 0; i < items.length; i++) {
            itemValues[i] = -1;
        }
        alignMode = 0;
    }

    /**
     * Any value other than 0 left-aligns the list lines. Every setup method resets it, so call
     * this after the setup.
     */
    public void setAlignMode(int mode) {
        alignMode = mode;
    }

    /**
     * Shows frame 3, a two-button choice with up to four lines colored -1.
     */
    public void setupInputDialog(String[] items, String label1, String label2) {
        phase = 0;
        targetFrame = 3;
        this.items = items;
        this.label1 = label1;
        this.label2 = label2;
        result = 0;
        number = 0;
        itemValues = new int[items.length];
        for (int i = 0; i < items.length; i++) {
            itemValues[i] = -1;
        }
        alignMode = 0;
    }

    public void setupInputDialogWithValues(String[] items, String label1, String label2, int[] values) {
        phase = 0;
        targetFrame = 3;
        this.items = items;
        this.label1 = label1;
        this.label2 = label2;
        result = 0;
        number = 0;

        int[] colors = new int[items.length];
        for (int i = 0; i < items.length; i++) {
            colors[i] = i < values.length ? values[i] : -1;
        }
        itemValues = colors;
        alignMode = 0;
    }

    /**
     * Shows frame 7, which the layout draws on its frame 3. draw colors its first line differently
     * from the rest.
     */
    public void setupChoiceDialog(String[] items, String label1, String label2, int[] values) {
        phase = 0;
        targetFrame = 7;
        this.items = items;
        this.label1 = label1;
        this.label2 = label2;
        result = 0;
        number = 0;

        int[] colors = new int[items.length];
        for (int i = 0; i < items.length; i++) {
            colors[i] = i < values.length ? values[i] : -1;
        }
        itemValues = colors;
        alignMode = 0;
    }

    /**
     * True once a button or the back key has closed the dialog. The frame stays on screen until
     * update applies targetFrame 0.
     */
    public boolean isFinished() {
        return phase == 4;
    }

    @Override
    public void onStop() {
        // Drops the layout that loadResources registered under the same key.
        NativeUImanager.deleteSsaFile(dialogFiles[0]);
    }

    /**
     * Does nothing while hidden. Otherwise it draws, in order: the layout, the frame's item lines,
     * the button labels, then numbers, text and sliders on top. The text color is reset to white
     * between groups, because several groups leave a different color behind.
     */
    public void draw() {
        if (currentFrame != 0) {
            int count;
            int[] pos;

            NativeUImanager.drawSsaOne(dialogFiles[0]);
            pos = new int[4];

            GlTextRenderer.setTextColor(-1);
            if (currentFrame == 1 || currentFrame == 2 || currentFrame == 3 || currentFrame == 8 || currentFrame == 11 || currentFrame == 12 || currentFrame == 13) {
                // At most four lines are drawn, or fewer when items is shorter.
                for (count = 0; count < items.length && count < 4; count++) {
                    GlTextRenderer.setTextColor(itemValues[count]);
                    pos = NativeUImanager.getPartsPosition(dialogFiles[0], "dialogtext_str" + count);
                    GlTextRenderer.setFontSize(pos[3] - pos[1]);
                    if (alignMode == 0) {
                        pos[0] = (int) ((pos[0] + ((pos[2] - pos[0]) - GlTextRenderer.measureTextWidth(items[count])) / 2.0f));
                    }
                    GlTextRenderer.drawText(items[count], pos[0], pos[1]);
                }
            }

            GlTextRenderer.setTextColor(-1);
            if (currentFrame == 7) {
                for (count = 0; count < items.length && count < 4; count++) {
                    pos = NativeUImanager.getPartsPosition(dialogFiles[0], "dialogtext_str" + count);
                    GlTextRenderer.setFontSize(pos[3] - pos[1]);
                    // Frame 7 uses a separate color for its first line and white for the rest. It
                    // places text at the part's bottom edge pos[3], not at its top.
                    if (count == 0) {
                        GlTextRenderer.setTextColor(-3966);
                    } else {
                        GlTextRenderer.setTextColor(-1);
                    }
                    pos[0] = (int) ((pos[0] + ((pos[2] - pos[0]) - GlTextRenderer.measureTextWidth(items[count])) / 2.0f));
                    GlTextRenderer.drawText(items[count], pos[0], pos[3]);
                }
            } else if (currentFrame == 14) {
                for (count = 0; count < items.length && count < 2; count++) {
                    pos = NativeUImanager.getPartsPosition(dialogFiles[0], "dialog_comment_center" + count);
                    GlTextRenderer.setFontSize(pos[3] - pos[1]);
                    // Frame 14 uses at most two centered comment lines.
                    GlTextRenderer.drawTextCentered(items[count], pos[0], pos[1]);
                }
            } else if (currentFrame == 16) {
                for (count = 0; count < items.length && count < 10; count++) {
                    pos = NativeUImanager.getPartsPosition(dialogFiles[0], "dialogtext_center" + count);
                    GlTextRenderer.setFontSize(pos[3] - pos[1]);
                    // Items 0 to 5 and 9 are drawn plain in white. Item 6 is formatted with
                    // value1, item 7 is replaced by value2 as a number, and item 8 is formatted
                    // with extraCount.
                    if (count < 6 || count > 8) {
                        GlTextRenderer.setTextColor(-1);
                        GlTextRenderer.drawTextCentered(items[count], pos[0], pos[1]);
                    } else if (count == 6) {
                        // The color compares each value with its base. For example, with
                        // baseValue1 10 and value1 8, the line is drawn in gaugeColors[1].
                        if (value1 > baseValue1) {
                            GlTextRenderer.setTextColor(gaugeColors[0]);
                        } else if (value1 < baseValue1) {
                            GlTextRenderer.setTextColor(gaugeColors[1]);
                        } else {
                            GlTextRenderer.setTextColor(gaugeColors[2]);
                        }
                        GlTextRenderer.drawTextCentered(String.format(items[count], value1), pos[0], pos[1]);
                    } else if (count == 7) {
                        if (value2 > baseValue2) {
                            GlTextRenderer.setTextColor(gaugeColors[0]);
                        } else if (value2 < baseValue2) {
                            GlTextRenderer.setTextColor(gaugeColors[1]);
                        } else {
                            GlTextRenderer.setTextColor(gaugeColors[2]);
                        }
                        GlTextRenderer.drawTextCentered(Integer.toString(value2), pos[0], pos[1]);
                    } else {
                        GlTextRenderer.setTextColor(gaugeColors[2]);
                        GlTextRenderer.drawTextCentered(String.format(items[count], extraCount), pos[0], pos[1]);
                    }
                }
            }

            GlTextRenderer.setTextColor(-1);
            if (currentFrame == 9) {
                // Frame 9 shows up to six colored lines and frame 17 up to eight, using different
                // part names.
                for (count = 0; count < items.length && count < 6; count++) {
                    GlTextRenderer.setTextColor(itemValues[count]);
                    pos = NativeUImanager.getPartsPosition(dialogFiles[0], "dialogtext_str" + count);
                    GlTextRenderer.setFontSize(pos[3] - pos[1]);
                    pos[0] = (int) ((pos[0] + ((pos[2] - pos[0]) - GlTextRenderer.measureTextWidth(items[count])) / 2.0f));
                    GlTextRenderer.drawText(items[count], pos[0], pos[1]);
                }
            } else if (currentFrame == 17) {
                for (count = 0; count < items.length && count < 8; count++) {
                    GlTextRenderer.setTextColor(itemValues[count]);
                    pos = NativeUImanager.getPartsPosition(dialogFiles[0], "dialogtext_center" + count);
                    GlTextRenderer.setFontSize(pos[3] - pos[1]);
                    pos[0] = (int) ((pos[0] + ((pos[2] - pos[0]) - GlTextRenderer.measureTextWidth(items[count])) / 2.0f));
                    GlTextRenderer.drawText(items[count], pos[0], pos[1]);
                }
            }

            GlTextRenderer.setTextColor(-1);
            if (currentFrame == 18) {
                for (count = 0; count < items.length && count < 4; count++) {
                    GlTextRenderer.setTextColor(itemValues[count]);
                    pos = NativeUImanager.getPartsPosition(dialogFiles[0], "wepseltext_str" + count);
                    GlTextRenderer.setFontSize(pos[3] - pos[1]);
                    pos[0] = (int) ((pos[0] + ((pos[2] - pos[0]) - GlTextRenderer.measureTextWidth(items[count])) / 2.0f));
                    GlTextRenderer.drawText(items[count], pos[0], pos[1]);
                }
            }

            GlTextRenderer.setTextColor(-1);
            if (currentFrame == 19) {
                for (count = 0; count < items.length && count < 4; count++) {
                    GlTextRenderer.setTextColor(itemValues[count]);
                    pos = NativeUImanager.getPartsPosition(dialogFiles[0], "wepsel2text_str" + count);
                    GlTextRenderer.setFontSize(pos[3] - pos[1]);
                    pos[0] = (int) ((pos[0] + ((pos[2] - pos[0]) - GlTextRenderer.measureTextWidth(items[count])) / 2.0f));
                    GlTextRenderer.drawText(items[count], pos[0], pos[1]);
                }
            }

            // This follows the same setting that processTouch uses to pick its handler, so the
            // labels match the way taps behave.
            if (GameConfig.tapMode == 1) {
                drawButtonLabelsCentered(pos);
            } else {
                drawButtonLabelsColored(pos);
            }

            GlTextRenderer.setTextColor(-1);
            if (currentFrame == 4 || currentFrame == 5 || currentFrame == 10 || currentFrame == 14) {
                pos = NativeUImanager.getPartsPosition(dialogFiles[0], "dialog_item_name_str");
                GlTextRenderer.setFontSize(pos[3] - pos[1]);
                pos[0] = (int) ((pos[0] + ((pos[2] - pos[0]) - GlTextRenderer.measureTextWidth(itemName)) / 2.0f));
                GlTextRenderer.drawText(itemName, pos[0], pos[1]);
                pos = NativeUImanager.getPartsPosition(dialogFiles[0], "dialog_item_number_str");
                pos[0] = (int) ((pos[0] + ((pos[2] - pos[0]) - GlTextRenderer.measureTextWidth(Integer.toString(number))) / 2.0f));
                GlTextRenderer.drawText(Integer.toString(number), pos[0], pos[1]);
                // The toggle button's caption names the end it will jump to. It shows the max
                // caption only while number equals minValue, mirroring the handler's toggle test.
                if (currentFrame == 5) {
                    pos = NativeUImanager.getPartsPosition(dialogFiles[0], "dialogbutton_str2");
                    GlTextRenderer.setFontSize(pos[3] - pos[1]);
                    pos[0] = (int) ((pos[0] + ((pos[2] - pos[0]) - GlTextRenderer.measureTextWidth(ISFramework.getString("selectct_max"))) / 2.0f));
                    if (number == minValue) {
                        GlTextRenderer.drawText(ISFramework.getString("selectct_max"), pos[0], pos[1]);
                    } else {
                        GlTextRenderer.drawText(ISFramework.getString("selectct_min"), pos[0], pos[1]);
                    }
                } else if (currentFrame == 10 || currentFrame == 14) {
                    // Each min and max box is a white rectangle covered by a black one inset by 2
                    // pixels on every side, leaving a 2-pixel border. For example, a 40×20 part
                    // gets a 36×16 inner box. Only min_hit's size is used, so both parts are
                    // assumed to match in size.
                    pos = NativeUImanager.getPartsPosition(dialogFiles[0], "min_hit");
                    int[] maxPos = NativeUImanager.getPartsPosition(dialogFiles[0], "max_hit");
                    ColorPolygon poly = new ColorPolygon(pos[0], pos[1], pos[2] - pos[0], pos[3] - pos[1]);
                    poly.setColors(-1, -1, -1, -1);
                    poly.draw();
                    poly.setPosition(maxPos[0], maxPos[1]);
                    poly.draw();
                    poly.setColors(-16777216, -16777216, -16777216, -16777216);
                    poly.setSize(pos[2] - pos[0] - 4, pos[3] - pos[1] - 4);
                    poly.setPosition(pos[0] + 2, pos[1] + 2);
                    poly.draw();
                    poly.setPosition(maxPos[0] + 2, maxPos[1] + 2);
                    poly.draw();
                    pos = NativeUImanager.getPartsPosition(dialogFiles[0], "min_center");
                    GlTextRenderer.drawTextCentered(ISFramework.getString("selectct_min"), pos[0], pos[1]);
                    pos = NativeUImanager.getPartsPosition(dialogFiles[0], "max_center");
                    GlTextRenderer.drawTextCentered(ISFramework.getString("selectct_max"), pos[0], pos[1]);
                }
            } else if (currentFrame == 6 || currentFrame == 15) {
                pos = NativeUImanager.getPartsPosition(dialogFiles[0], "dialog_item_name_str");
                GlTextRenderer.setFontSize(pos[3] - pos[1]);
                pos[0] = (int) ((pos[0] + ((pos[2] - pos[0]) - GlTextRenderer.measureTextWidth(itemName)) / 2.0f));
                GlTextRenderer.drawText(itemName, pos[0], pos[1]);
                pos = NativeUImanager.getPartsPosition(dialogFiles[0], "dialog_item_number_str");
                // An empty field shows the input prompt in a separate color in place of the text.
                if ("".equals(inputText)) {
                    GlTextRenderer.setTextColor(-8947849);
                    pos[0] = (int) ((pos[0] + ((pos[2] - pos[0]) - GlTextRenderer.measureTextWidth(ISFramework.getString("touch_and_input_txt"))) / 2.0f));
                    GlTextRenderer.drawText(ISFramework.getString("touch_and_input_txt"), pos[0], pos[1]);
                    GlTextRenderer.setTextColor(-1);
                } else if (currentFrame == 15) {
                    // In frame 15, each color channel is a slider value plus 55. For example, 0
                    // gives 55 and 200 gives 255.
                    GlTextRenderer.setColorRgb(sliderValue1 + 55, sliderValue2 + 55, sliderValue3 + 55);
                    pos[0] = (int) ((pos[0] + ((pos[2] - pos[0]) - GlTextRenderer.measureTextWidth(inputText)) / 2.0f));
                    GlTextRenderer.drawText(inputText, pos[0], pos[1]);
                    GlTextRenderer.setTextColor(-1);
                } else {
                    pos[0] = (int) ((pos[0] + ((pos[2] - pos[0]) - GlTextRenderer.measureTextWidth(inputText)) / 2.0f));
                    GlTextRenderer.drawText(inputText, pos[0], pos[1]);
                    GlTextRenderer.setTextColor(-1);
                }

                if (currentFrame == 15) {
                    slider1.render();
                    slider2.render();
                    slider3.render();
                    slotIcon1.draw();
                    slotIcon2.draw();
                    slotIcon3.draw();

                    pos = NativeUImanager.getPartsPosition(dialogFiles[0], "bar_str_center1");
                    GlTextRenderer.drawTextCentered(String.valueOf(sliderValue1), pos[0], pos[1]);
                    pos = NativeUImanager.getPartsPosition(dialogFiles[0], "bar_str_center2");
                    GlTextRenderer.drawTextCentered(String.valueOf(sliderValue2), pos[0], pos[1]);
                    pos = NativeUImanager.getPartsPosition(dialogFiles[0], "bar_str_center3");
                    GlTextRenderer.drawTextCentered(String.valueOf(sliderValue3), pos[0], pos[1]);
                }
            } else if (currentFrame == 16) {
                pos = NativeUImanager.getPartsPosition(dialogFiles[0], "dialog_item_number_str");
                pos[0] = (int) ((pos[0] + ((pos[2] - pos[0]) - GlTextRenderer.measureTextWidth(Integer.toString(number))) / 2.0f));
                GlTextRenderer.drawText(Integer.toString(number), pos[0], pos[1]);
                pos = NativeUImanager.getPartsPosition(dialogFiles[0], "min_hit");
                int[] maxPos = NativeUImanager.getPartsPosition(dialogFiles[0], "max_hit");
                ColorPolygon poly = new ColorPolygon(pos[0], pos[1], pos[2] - pos[0], pos[3] - pos[1]);
                poly.setColors(-1, -1, -1, -1);
                poly.draw();
                poly.setPosition(maxPos[0], maxPos[1]);
                poly.draw();
                poly.setColors(-16777216, -16777216, -16777216, -16777216);
                poly.setSize(pos[2] - pos[0] - 4, pos[3] - pos[1] - 4);
                poly.setPosition(pos[0] + 2, pos[1] + 2);
                poly.draw();
                poly.setPosition(maxPos[0] + 2, maxPos[1] + 2);
                poly.draw();
                pos = NativeUImanager.getPartsPosition(dialogFiles[0], "min_center");
                GlTextRenderer.drawTextCentered(ISFramework.getString("selectct_min"), pos[0], pos[1]);
                pos = NativeUImanager.getPartsPosition(dialogFiles[0], "max_center");
                GlTextRenderer.drawTextCentered(ISFramework.getString("selectct_max"), pos[0], pos[1]);
            }
        }
    }

    /**
     * Hides the dialog and clears its state. It does not unload the layout.
     */
    public void reset() {
        phase = 0;
        flags = 0;
        currentFrame = 0;
        targetFrame = 0;
        itemValues = new int[]{-1, -1, -1};
        number = 0;
        lastEvent = "DOWN";
        alignMode = 0;
    }

    /**
     * Reads the layout and two images from app resources and registers them under the dialogFiles
     * key. It starts on layout frame 0 at the origin. Part lookups in update and draw rely on this
     * having run.
     */
    public void loadResources() {
        byte[] ssaData = NativeUImanager.loadRawResource(R.raw.dialog);
        byte[] image1 = NativeUImanager.loadRawResource(R.drawable.parts01);
        byte[] image2 = NativeUImanager.loadRawResource(R.drawable.parts_icon01);

        NativeUImanager.loadSSaFromByteB(dialogFiles[0], partFiles[0], ssaData, image1, 1.0f);
        NativeUImanager.addBmpFromByte(dialogFiles[0], partFiles[1], image2);
        NativeUImanager.gotoFrame(dialogFiles[0], 0);
        NativeUImanager.setPosition(dialogFiles[0], 0, 0);
    }

    /**
     * Uses the same test as processTouch: shown, not locked by flags bit 0, and not finished.
     */
    public boolean isInteractive() {
        return currentFrame != 0 && (flags & 1) == 0 && phase != 4;
    }

    /**
     * The order matters. The back key first, then the frame switch, then phase work, then slider
     * sync. Frame 15 builds its sliders under phase 7 after the switch in the same call, and they
     * exist before the sync reads them.
     */
    public void update() {
        // The back key closes the dialog whatever its type, unless bit 0 of flags is set. Most
        // types report result 1, the same as pressing the second button. Types 1, 2 and 13
        // leave result as it was.
        if (isShown() && KeyInput.isTapped()) {
            // The tap is consumed whenever the dialog is shown, even if flags bit 0 then blocks
            // closing.
            KeyInput.clearTapped();
            if ((flags & 1) == 0) {
                targetFrame = 0;
                switch (currentFrame) {
                    case 1:
                    case 2:
                    case 13:
                        phase = 4;
                        break;
                    case 3:
                    case 7:
                    case 9:
                    case 17:
                        phase = 4;
                        result = 1;
                        break;
                    case 4:
                    case 5:
                    case 10:
                    case 14:
                        phase = 4;
                        result = 1;
                        break;
                    case 6:
                    case 15:
                    case 16:
                        phase = 4;
                        result = 1;
                        break;
                    case 8:
                        phase = 4;
                        result = 1;
                        break;
                    case 11:
                    case 12:
                        phase = 4;
                        result = 1;
                        break;
                    case 18:
                        phase = 4;
                        result = 1;
                        break;
                    case 19:
                        phase = 4;
                        result = 1;
                        break;
                }
            }
        }

        if (currentFrame != targetFrame) {
            // Dialog type 7 shares frame 3; types from 8 on sit one frame lower.
            int frameIdx = targetFrame;
            // For example, targetFrame 16 shows layout frame 15, 8 shows 7, 7 shows 3, 6 shows 6,
            // and 0 shows frame 0, the hidden state.
            if (targetFrame >= 8) {
                frameIdx--;
            }
            if (targetFrame != 7) {
                NativeUImanager.gotoFrame(dialogFiles[0], frameIdx);
            } else {
                NativeUImanager.gotoFrame(dialogFiles[0], 3);
            }
            currentFrame = targetFrame;
        }

        if (phase != 3) {
            if (phase == 7) {
                // The three sliders are built from the bar_button_hit parts of the now-current
                // frame. Their values start at 0, and phase returns to 0 so this runs once per
                // setupTextInput.
                OptionPanel panel = new OptionPanel();
                int[] pos1 = NativeUImanager.getPartsPosition(dialogFiles[0], "bar_button_hit1");
                // Each slider's width is a fifth of its part's width, and its height is the icon's
                // height. For example, a part 300 wide gives 60.
                int[] size1 = {(pos1[2] - pos1[0]) / 5, slotIcon1.getHeight()};
                slider1 = panel.new Slider(pos1, size1, 200, sliderColors1, 200);
                sliderValue1 = 0;

                int[] pos2 = NativeUImanager.getPartsPosition(dialogFiles[0], "bar_button_hit2");
                int[] size2 = {(pos2[2] - pos2[0]) / 5, slotIcon1.getHeight()};
                slider2 = panel.new Slider(pos2, size2, 200, sliderColors2, 200);
                sliderValue2 = 0;

                int[] pos3 = NativeUImanager.getPartsPosition(dialogFiles[0], "bar_button_hit3");
                int[] size3 = {(pos3[2] - pos3[0]) / 5, slotIcon1.getHeight()};
                slider3 = panel.new Slider(pos3, size3, 200, sliderColors3, 200);
                sliderValue3 = 0;

                phase = 0;
            }
        } else if (TextInput.isFinished()) {
            // For frames 6 and 15, phase stays 3 after this. The text is therefore read from
            // TextInput again on every later update while it reports finished.
            if (currentFrame == 6) {
                inputText = TextInput.getText();
            } else if (currentFrame == 15) {
                switch (activeSlider) {
                    case 0 -> inputText = TextInput.getText();
                    case 1 -> {
                        try {
                            // Frame-15 replies are not stripped of other characters. Any text that
                            // does not parse as an integer sets the chosen slider to 0.
                            slider1.setValue(Integer.valueOf(TextInput.getText()));
                        } catch (Exception e) {
                            slider1.setValue(0);
                        }
                    }
                    case 2 -> {
                        try {
                            slider2.setValue(Integer.valueOf(TextInput.getText()));
                        } catch (Exception e) {
                            slider2.setValue(0);
                        }
                    }
                    case 3 -> {
                        try {
                            slider3.setValue(Integer.valueOf(TextInput.getText()));
                        } catch (Exception e) {
                            slider3.setValue(0);
                        }
                    }
                }
            } else {
                try {
                    // Every non-digit, including a minus sign, is removed before parsing, and the
                    // result is then clamped. For example, "1a2" gives 12, and with bounds 1 to 10
                    // it becomes 10.
                    number = Integer.parseInt(TextInput.getText().replaceAll("[^0-9]", ""));
                    if (number < minValue) {
                        number = minValue;
                    } else if (number > maxValue) {
                        number = maxValue;
                    }
                } catch (Exception e) {
                    // This catches input with no digits left and numbers beyond int range. For
                    // example, both "" and "99999999999" give minValue.
                    number = minValue;
                }

                // The gauge values are rebuilt from the base values, one step per unit of number.
                // For example, number 3 gives value1 = base1 − 3 and value2 = base2 + 15. Reaching
                // the top uses maxValue steps directly.
                if (currentFrame == 16) {
                    if (number >= maxValue) {
                        number = maxValue;
                        value1 = baseValue1 - maxValue;
                        value2 = baseValue2 + 5 * maxValue;
                        lastValue = maxValue;
                    } else if (number > minValue) {
                        value1 = baseValue1;
                        value2 = baseValue2;
                        for (int i = 0; i < number; i++) {
                            --value1;
                            value2 += 5;
                        }
                        lastValue = number;
                    } else {
                        value1 = baseValue1;
                        value2 = baseValue2;
                        lastValue = minValue;
                    }
                }
                phase = 0;
            }
        }

        // Runs on every update while frame 15 is shown. It pins each slider at offset 0,0, moves
        // its icon to the slider's hit bounds, and copies the slider values for draw and the
        // getters.
        if (currentFrame == 15) {
            slider1.setPosition(0, 0);
            slider2.setPosition(0, 0);
            slider3.setPosition(0, 0);

            int[] pos1 = slider1.getHitBounds();
            slotIcon1.setOffset(pos1[0], pos1[1]);
            int[] pos2 = slider2.getHitBounds();
            slotIcon2.setOffset(pos2[0], pos2[1]);
            int[] pos3 = slider3.getHitBounds();
            slotIcon3.setOffset(pos3[0], pos3[1]);

            sliderValue1 = slider1.getValue();
            sliderValue2 = slider2.getValue();
            sliderValue3 = slider3.getValue();
        }
    }

    public int getFlags() {
        return flags;
    }

    /**
     * Returns the third slider value offset by 55. For example, 0 gives 55, the same value draw
     * uses as the text color channel.
     */
    public int getSlider3Pos() {
        return sliderValue3 + 55;
    }

    public int getSlider2Pos() {
        return sliderValue2 + 55;
    }

    public int getSlider1Pos() {
        return sliderValue1 + 55;
    }

    public String getInputText() {
        return inputText;
    }

    /**
     * The gauge's chosen count. Unlike number, it is zeroed by setupGauge and resetLastValue.
     */
    public int getLastValue() {
        return lastValue;
    }

    public int getResult() {
        return result;
    }

    public int getNumber() {
        return number;
    }

    /**
     * Loads three separate mirrored copies of the same icon, each scaled to half the screen scale.
     * For example, a 64-wide image at scaleX 2 becomes 64 wide. update needs slotIcon1 for slider
     * heights, and draw and update need all three in frame 15.
     */
    void setupSliders() {
        slotIcon1 = new Sprite();
        slotIcon1.loadFromZip("ui.zip", "ui/icon/icon_b.dat");
        slotIcon1.setMirrored(true);
        int w = slotIcon1.getWidth();
        int h = slotIcon1.getHeight();
        slotIcon1.setSize((int)((float)w * GlTextRenderer.getScreenInfo().getScaleX() / 2.0f),
                (int)((float)h * GlTextRenderer.getScreenInfo().getScaleY() / 2.0f));

        slotIcon2 = new Sprite();
        slotIcon2.loadFromZip("ui.zip", "ui/icon/icon_b.dat");
        slotIcon2.setMirrored(true);
        w = slotIcon2.getWidth();
        h = slotIcon2.getHeight();
        slotIcon2.setSize((int)((float)w * GlTextRenderer.getScreenInfo().getScaleX() / 2.0f),
                (int)((float)h * GlTextRenderer.getScreenInfo().getScaleY() / 2.0f));

        slotIcon3 = new Sprite();
        slotIcon3.loadFromZip("ui.zip", "ui/icon/icon_b.dat");
        slotIcon3.setMirrored(true);
        w = slotIcon3.getWidth();
        h = slotIcon3.getHeight();
        slotIcon3.setSize((int)((float)w * GlTextRenderer.getScreenInfo().getScaleX() / 2.0f),
                (int)((float)h * GlTextRenderer.getScreenInfo().getScaleY() / 2.0f));
    }

    /**
     * True as soon as a setup method has run, even before update has shown the dialog.
     */
    public boolean isTargetSet() {
        return targetFrame != 0;
    }

    public boolean isShown() {
        return currentFrame != 0;
    }

    public void processTouch() {
        // Uses the same guard as isInteractive. Hidden, locked or finished dialogs ignore touches.
        if (currentFrame != 0 && (flags & 1) == 0 && phase != 4) {
            if (GameConfig.tapMode == 1) {
                handleTouchEvent();
            } else {
                handleTouchEventLegacy();
            }
        }
    }

    // The names other screens call the dialog's setup and state members by.
    public void init() {
        loadResources();
    }

    public void initialize() {
        loadResources();
    }

    public void load() {
        loadResources();
    }

    // Releases the loaded layout.
    public void release() {
        onStop();
    }

    public void dispose() {
        onStop();
    }

    // Hides the dialog until a setup call shows it again.
    public void hide() {
        reset();
    }

    public void close() {
        reset();
    }

    public void clear() {
        reset();
    }

    public void dismiss() {
        reset();
    }

    /**
     * Also only calls reset, so the dialog stays hidden until a setup call shows it.
     */
    public void open() {
        reset();
    }

    public boolean isShowing() {
        return isShown();
    }

    public boolean isOpen() {
        return isShown();
    }

    /**
     * True once phase reaches 4, which means the dialog was closed, not merely hidden.
     */
    public boolean isClosed() {
        return isFinished();
    }

    /**
     * Returns result, which is the field that tells apart buttons that set the same number, such
     * as buttons 1 and 2 in frames 8, 18 and 19.
     */
    public int getSelectedIndex() {
        return getResult();
    }


    public void handleTouch() {
        processTouch();
    }

    public void handleInput() {
        processTouch();
    }

    public void onTouch() {
        processTouch();
    }

    public void show(String[] items) {
        // A list of strings alone gives the plain frame-1 list. Adding two labels gives the
        // frame-3 two-button choice.
        setupSimpleList(items);
    }

    public void show(String[] items, String label1, String label2) {
        setupInputDialog(items, label1, label2);
    }

    public void showMessage(String[] items, String label1) {
        setupMessage(items, label1);
    }

    public void setMessage(String text, String label1) {
        // Wraps a single line into a one-item message dialog (frame 2).
        setupMessage(new String[]{text}, label1);
    }

    public void setMessage(String[] items, String label1, String label2) {
        setupInputDialog(items, label1, label2);
    }

    public void showInput(String itemName, String label1, String label2, int maxLength) {
        setupTextDialog(itemName, label1, label2, maxLength);
    }


    /**
     * Clears the gauge's last chosen value without touching number or the dialog state.
     */
    public void resetLastValue() {
        lastValue = 0;
    }

    public void resetResult() {
        result = 0;
    }

    /**
     * Same as setupChoiceDialog, but every line's color is set to -1 instead of being taken from a
     * values array.
     */
    public void setupChoiceDialogEmpty(String[] items, String label1, String label2) {
        phase = 0;
        targetFrame = 7;
        this.items = items;
        this.label1 = label1;
        this.label2 = label2;
        result = 0;
        number = 0;
        itemValues = new int[items.length];
        for (int i = 0; i < items.length; i++) {
            itemValues[i] = -1;
        }
        alignMode = 0;
    }

    /**
     * Within this class, only bit 0 is tested. Setting it locks the dialog against touches and the
     * back key until cleared.
     */
    public void setFlags(int value) {
        flags = value;
    }
}
