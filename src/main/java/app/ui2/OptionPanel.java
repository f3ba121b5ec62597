/*
 * Builds the rows of a scrollable settings screen: a horizontal Slider widget plus several row
 * types that extend BaseScreen, each showing toggle buttons, a three-way choice, check boxes or a
 * slider, and reading and writing integer settings through SettingsManager at keys derived from
 * posY. Every row loads its layout rectangles from a native SSA file in loadResources, then
 * setMode stores the row's vertical offset and, for slider rows, builds the Slider, so setMode
 * must run before draw, update, hide or any touch method on those rows. Each frame calls update
 * then draw; taps go to computeLayoutY, drags to computeLayoutX, and finger-up to reset. The
 * static scrollOffset is added to every drawn and hit-tested y, so all rows scroll together.
 * releaseResources writes the current values back and unloads the layout.
 */
package app.ui2;

import app.config.GameConfig;
import app.config.ReportConfig;
import app.scene.WaitScene;
import app.skill.BattleState;
import app.skill.GuildInfo;
import app.ui.ColorPolygon;
import app.ui.GlTextRenderer;
import app.ui.Sprite;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.SceneManager;
import geometry.TouchPoint;

/**
 * Outer holder for the row classes: it supplies the shared layout path that every row passes as
 * the second path argument of loadSsaFileB, and it owns the static scroll offset that all rows and
 * sliders read.
 */
public class OptionPanel {
    /**
     * Vertical scroll amount shared by every Slider and row instance, because it is static. It is
     * added to each y used for drawing and hit testing, and any row's unloadResources sets it back
     * to 0, so unloading one row returns all rows to the unscrolled position.
     */
    public static int scrollOffset;
    private String partsPath;

    public OptionPanel() {
        this.partsPath = "/ui/parts01.dat";
        // Creating a new panel also resets the shared scroll, so rows built for a fresh panel
        // start unscrolled.
        OptionPanel.scrollOffset = 0;
    }

    /**
     * Static accessor for another panel's layout path; passing null throws a NullPointerException
     * when the field is read.
     */
    static String getPartsPath(final OptionPanel optionPanel) {
        return optionPanel.partsPath;
    }

    // Horizontal slider whose knob maps its x position onto 0..maxValue.
    public class Slider
    {
        /**
         * Track rectangle as [left, top, right, bottom] in the row's own coordinates, before the
         * area offset or the scroll is added. The knob's left x is always clamped into [left,
         * right] by the touch handlers.
         */
        private int[] rangeBounds;
        /**
         * Knob rectangle as [left, top, right, bottom]. Only index 0 moves after construction, and
         * it alone encodes the slider value through scale.
         */
        private int[] knobBounds;
        /**
         * Largest value the slider can report; also the divisor that sets scale, so it must not be
         * zero.
         */
        private int maxValue;
        /**
         * Cache of the last value computed by getValue; it is recomputed from the knob position on
         * every call rather than trusted.
         */
        private int currentValue;
        /**
         * True from a successful onPress or onMove until onRelease. onDrag only moves the knob
         * while this is set, and onPress and onMove refuse to start a second drag while it is set.
         */
        public boolean dragging;
        /**
         * Finger x at the last accepted press, move or drag event; onDrag moves the knob by the
         * difference from this value, so the knob follows the finger relative to where it was
         * grabbed.
         */
        private int pressX;
        private int pressState;
        /**
         * Pixels per value unit, the track width divided by maxValue as a float.
         */
        private float scale;
        /**
         * Knob width and height in pixels; the width also widens the press and drag hit zones to
         * the right of the track.
         */
        private int[] knobSize;
        private ColorPolygon drawable;
        private boolean released;
        /**
         * Knob origin after setPosition added the caller's offset; rows read it each frame to
         * place the knob sprite.
         */
        private int[] hitBounds;
        /**
         * Track origin after setPosition added the caller's offset; the track polygon is drawn
         * there.
         */
        private int[] initialBounds;

        /**
         * Builds a slider over rect ([left, top, right, bottom]) with a knob of size array (width,
         * height), initial value n, four track colours from array2 and the given maximum. The knob
         * starts at left + scale * n. For example, rect left 100, width 200, maxValue 5 and n 2
         * give scale 40 and a knob left edge of 180.
         */
        public Slider(final int[] rect, final int[] array, final int n, final int[] array2, final int maxValue) {
            this.released = false;
            this.rangeBounds = new int[4];
            this.knobBounds = new int[4];
            this.knobSize = new int[2];
            this.initialBounds = new int[2];
            this.hitBounds = new int[2];
            for (int i = 0; i < 4; ++i) {
                this.rangeBounds[i] = rect[i];
            }
            this.knobSize[0] = array[0];
            this.knobSize[1] = array[1];
            this.currentValue = n;
            this.maxValue = maxValue;
            this.dragging = false;
            final int width = rect[2] - rect[0];
            final int height = rect[3] - rect[1];
            // Float division keeps the fractional step. A 200 px track with maxValue 5 gives 40.0
            // px per unit, and with maxValue 7 gives about 28.57 px per unit.
            this.scale = (float) width / maxValue;
            this.initialBounds[0] = this.rangeBounds[0];
            this.initialBounds[1] = this.rangeBounds[1];
            this.knobBounds[0] = rect[0] + (int)(this.scale * n);
            // The knob's top sits at the track's vertical midpoint, so the knob hangs below the
            // track's centre line, and its bottom is that point plus the knob height.
            this.knobBounds[1] = rect[1] + height / 2;
            this.knobBounds[2] = this.knobBounds[0] + array[0];
            this.knobBounds[3] = this.knobBounds[1] + array[1];
            // The track is drawn as one coloured polygon covering the whole rect; setPosition
            // later moves it by the row and scroll offsets.
            this.drawable = new ColorPolygon(rect[0], rect[1], width, height);
            this.drawable.setColors(array2[0], array2[1], array2[2], array2[3]);
            this.pressX = 0;
            this.pressState = 0;
        }

        public void render() {
            this.drawable.draw();
        }

        public int[] getHitBounds() {
            return this.hitBounds;
        }

        public int getMaxValue() {
            return this.maxValue;
        }

        public int getValue() {
            // Converts the knob's distance from the track's left edge back to a value and rounds
            // to nearest by adding 0.5 before truncation. With scale 40, a knob 85 px in gives 85
            // / 40 + 0.5 = 2.625, so 2; a knob 100 px in gives 3.
            this.currentValue = (int)((this.knobBounds[0] - this.rangeBounds[0]) / this.scale + 0.5f);
            return this.currentValue;
        }

        public void setValue(int n) {
            // Only the upper bound is clamped here, so a negative n would put the knob left of the
            // track. Rows in this file reset negative stored values to 0 before calling. Example:
            // scale 40 and n 3 put the knob 120 px right of the track's left edge.
            n = ((this.maxValue < n) ? this.maxValue : n);
            this.knobBounds[0] = this.rangeBounds[0] + (int)(this.scale * n);
        }

        /**
         * Starts a drag when the touch lands between the track's left edge and its right edge plus
         * half a knob width, and between the knob's top and bottom shifted by the scroll. No area
         * offset is applied here, unlike onMove. Returns the new value, or -1 when a drag is
         * already active or the touch misses.
         */
        public int onPress(final TouchPoint touchPoint) {
            final int left = this.rangeBounds[0];
            final int right = this.rangeBounds[2] + this.knobSize[0] / 2;
            final int top = this.knobBounds[1];
            final int bottom = this.knobBounds[3] + OptionPanel.scrollOffset;
            final int x = (int)touchPoint.x;
            final int y = (int)touchPoint.y;
            if (!this.dragging && left <= x && x <= right && top + OptionPanel.scrollOffset <= y && y <= bottom) {
                this.dragging = true;
                // The knob's left edge jumps to the finger x itself rather than centring on it,
                // then is clamped to the track.
                this.knobBounds[0] = x;
                if (x < this.rangeBounds[0]) {
                    this.knobBounds[0] = this.rangeBounds[0];
                }
                if (this.knobBounds[0] > this.rangeBounds[2]) {
                    this.knobBounds[0] = this.rangeBounds[2];
                }
                // Recording the press x lets a following onDrag move the knob by relative finger
                // motion instead of snapping it again.
                this.pressX = x;
                this.pressState = 0;
                return this.getValue();
            }
            return -1;
        }

        /**
         * Tap-start variant used by the rows' computeLayoutY: the hit zone is the onPress zone
         * moved by the area offset in array ([x, y]). It returns the rounded value after the knob
         * jumps, or -1 when already dragging or outside the zone.
         */
        public int onMove(final TouchPoint touchPoint, final int[] array) {
            final int left = this.rangeBounds[0] + array[0];
            final int right = this.rangeBounds[2] + array[0] + this.knobSize[0] / 2;
            final int top = this.knobBounds[1] + OptionPanel.scrollOffset + array[1];
            final int bottom = this.knobBounds[3] + OptionPanel.scrollOffset + array[1];
            final int x = (int)touchPoint.x;
            final int y = (int)touchPoint.y;
            if (!this.dragging && left <= x && x <= right && top <= y && y <= bottom) {
                this.dragging = true;
                // Centres the knob under the finger, taken into rangeBounds' space by the area
                // offset. The clamps that follow keep the result inside [rangeBounds[0],
                // rangeBounds[2]].
                this.knobBounds[0] = x - array[0] - this.knobSize[0] / 2;
                if (this.knobBounds[0] < this.rangeBounds[0]) {
                    this.knobBounds[0] = this.rangeBounds[0];
                }
                if (this.knobBounds[0] > this.rangeBounds[2]) {
                    this.knobBounds[0] = this.rangeBounds[2];
                }
                this.pressX = x;
                this.pressState = 0;
                return this.getValue();
            }
            return -1;
        }

        /**
         * Moves the knob while a drag is active and the finger stays inside a zone looser than the
         * start zone. The zone reaches a quarter knob width left of the track and three quarters
         * of a knob width past its right edge, and 20 px above and below the knob, all moved by
         * the area offset and the scroll. Comparisons are strict, so a finger exactly on the edge
         * counts as outside.
         */
        public boolean onDrag(final TouchPoint touchPoint, final int[] array) {
            final int left = this.rangeBounds[0] + array[0] - this.knobSize[0] / 4;
            final int right = this.rangeBounds[2] + array[0] + this.knobSize[0] / 2 + this.knobSize[0] / 4;
            final int top = this.knobBounds[1] + OptionPanel.scrollOffset + array[1] - 20;
            final int bottom = this.knobBounds[3] + OptionPanel.scrollOffset + array[1] + 20;
            final int x = (int)touchPoint.x;
            final int y = (int)touchPoint.y;
            // When the finger leaves the loose zone this returns false but leaves dragging set, so
            // coming back into the zone resumes the drag from the new finger position.
            if (this.dragging && left < x && x < right && top < y && y < bottom) {
                // Relative move: a knob at 100 with pressX 300 and a finger at 315 moves to 115,
                // then the clamps below keep it within the track.
                this.knobBounds[0] += x - this.pressX;
                if (this.knobBounds[0] < this.rangeBounds[0]) {
                    this.knobBounds[0] = this.rangeBounds[0];
                }
                if (this.knobBounds[0] > this.rangeBounds[2]) {
                    this.knobBounds[0] = this.rangeBounds[2];
                }
                this.pressX = x;
                this.pressState = 0;
                return true;
            }
            return false;
        }

        /**
         * Ends a drag; returns true only if one was active, so calling it when idle is harmless
         * and rows call it unconditionally from reset.
         */
        public boolean onRelease() {
            if (this.dragging) {
                this.pressState = 0;
                this.released = true;
                this.dragging = false;
                return true;
            }
            return false;
        }

        /**
         * Applies the row's offset (the rows pass 0 and the current scroll) to both the knob and
         * the track origin. It is recomputed from the unshifted rectangles on every call, so
         * calling it each frame never accumulates offsets.
         */
        public void setPosition(final int n, final int n2) {
            this.hitBounds[0] = this.knobBounds[0] + n;
            this.hitBounds[1] = this.knobBounds[1] + n2;
            this.initialBounds[0] = this.rangeBounds[0] + n;
            this.initialBounds[1] = this.rangeBounds[1] + n2;
            this.drawable.setPosition(this.initialBounds[0], this.initialBounds[1]);
        }
    }

    /**
     * Row with three settings: a two-way choice stored at posY, a three-way choice stored at posY
     * + 1, and a slider from 0 to 5 stored at posY + 2. The slider readout shows 4, 8, 12, 16 or
     * 20 players, or a no-limit string at 5.
     */
    public class PlayerLimitOptionItem extends BaseScreen
    {
        /**
         * Two-way selector whose index is 0 or 1, matching buttons 0 and 1.
         */
        private OptionSlider selectorA;
        /**
         * Three-way selector that uses layout indices 2 to 4; its stored setting is the index
         * minus 2, so 0 to 2.
         */
        private OptionSlider selectorB;
        private String partsPath;
        private String labelOne;
        private String labelTwo;
        private String labelThree;
        private String labelFour;
        private String labelFive;
        /**
         * Slider value read from the posY + 2 setting; setMode and hide clamp it to 0..5 before
         * placing the knob.
         */
        private int savedValue;
        private Slider slider;
        private Sprite cursorIcon;
        private Sprite iconImage;
        private int[] sliderBounds;
        /**
         * Four colours handed to the Slider for its track polygon.
         */
        private int[] sliderLimits;
        /**
         * Per-button label rectangles from the s_button_str parts; their top y, plus the row
         * offset, is where a selector is placed for that button.
         */
        private int[][] textOffsets;

        public PlayerLimitOptionItem(int n, final String s, final String labelOne, final String labelTwo, final String labelThree, final String labelFour, final String labelFive, final String s2, final int[] sliderLimits) {
            this.partsPath = "/ui/systemoption_sub3.dat";
            this.labelOne = new String();
            this.labelTwo = new String();
            this.labelThree = new String();
            this.labelFour = new String();
            this.labelFive = new String();
            this.selectorA = new OptionSlider();
            this.selectorB = new OptionSlider();
            this.posX = 3;
            this.posY = n;
            this.title = s;
            this.labelOne = labelOne;
            this.labelTwo = labelTwo;
            this.labelThree = labelThree;
            this.labelFour = labelFour;
            this.labelFive = labelFive;
            this.cursorIcon = new Sprite();
            this.cursorIcon.loadFromZip("ui.zip", "ui/icon/cursor.dat");
            // Six layout rectangles: indices 0 to 4 are the choice buttons and index 5 is where
            // the slider readout is drawn.
            this.rects = new int[6][4];
            this.textOffsets = new int[6][4];
            this.sliderLimits = new int[4];
            this.iconImage = new Sprite();
            this.sliderBounds = new int[4];
            this.iconImage.loadFromZip("ui.zip", "ui/icon/icon_b.dat");
            this.iconImage.setMirrored(true);
            final int width = this.iconImage.getWidth();
            final int height = this.iconImage.getHeight();
            // Halves the knob sprite's source size and scales it by the screen scale factors. For
            // example, a 64 px wide source at a 1.5 x scale becomes 48 px wide.
            this.iconImage.setSize((int)(width * GlTextRenderer.getScreenInfo().getScaleX() / 2.0f), (int)(height * GlTextRenderer.getScreenInfo().getScaleY() / 2.0f));
            // Replaces the empty array allocated above with the caller's colour array, stored by
            // reference.
            this.sliderLimits = sliderLimits;
        }

        /**
         * Tests a touch against a named layout part as [left, top, right, bottom], moved
         * horizontally by array[0] and vertically by array[1], the row offset and the shared
         * scroll. Strict comparisons exclude the exact edges. The part position is fetched from
         * the native layout on every call.
         */
        private boolean hitsPart(final TouchPoint touchPoint, final int[] array, final String s) {
            final int[] partsPosition = NativeUImanager.getPartsPosition(this.partsPath, s);
            final int left = partsPosition[0] + array[0];
            final int right = partsPosition[2] + array[0];
            final int top = partsPosition[1] + array[1] + this.offsetX + OptionPanel.scrollOffset;
            final int bottom = partsPosition[3] + array[1] + this.offsetX + OptionPanel.scrollOffset;
            final int x = (int)touchPoint.x;
            final int y = (int)touchPoint.y;
            return left < x && x < right && top < y && y < bottom;
        }

        /**
         * Draws the row background at top + row offset + scroll - offsetY, so the panel is centred
         * on the text line; the background sprite itself is placed without the -offsetY shift.
         */
        private void drawBar(final int width, final int height, final int centerX, final int top) {
            // The panel is drawn as two halves that meet at x = centerX, each width/2 wide.
            this.panelStyles[0].setPosition(centerX - width / 2, top + this.offsetX + OptionPanel.scrollOffset - this.offsetY);
            this.panelStyles[0].setSize(width / 2, height);
            this.panelStyles[1].setPosition(centerX, top + this.offsetX + OptionPanel.scrollOffset - this.offsetY);
            this.panelStyles[1].setSize(width / 2, height);
            this.panelStyles[0].draw();
            this.panelStyles[1].draw();
            this.background.setOffset(centerX, top + this.offsetX + OptionPanel.scrollOffset);
            this.background.draw();
        }

        /**
         * Draws the text twice: first in opaque black (ARGB 0xFF000000), moved by screenWidth and
         * screenHeight as a drop shadow, then in textColor at the real position. Callers pass -1,
         * which is opaque white, for the top copy.
         */
        private void drawText(final String s, final int n, final int n2, final int textColor) {
            GlTextRenderer.setTextColor(-16777216);
            GlTextRenderer.drawTextCentered(s, this.screenWidth + n, this.screenHeight + n2 + this.offsetX + OptionPanel.scrollOffset - this.offsetY);
            GlTextRenderer.setTextColor(textColor);
            GlTextRenderer.drawTextCentered(s, n, n2 + this.offsetX + OptionPanel.scrollOffset - this.offsetY);
        }

        /**
         * Re-syncs all three controls from the stored settings, clamping out-of-range values so
         * the rects and textOffsets index stays valid: the two-way choice accepts 0..1, the
         * three-way choice 2..4 after adding 2, and the slider 0..maxValue.
         */
        @Override
        void hide() {
            int readSetting;
            if ((readSetting = SettingsManager.getInstance().readSetting(this.posY)) > 1 || readSetting < 0) {
                readSetting = 0;
            }
            this.selectorA.setPosition(readSetting, this.rects[readSetting][0], this.textOffsets[readSetting][1] + this.offsetX);
            // The stored value is shifted by 2 into layout indices. Stored 1 becomes index 3;
            // stored 5 gives 7, which is above 4 and falls back to index 2, the first three-way
            // button.
            if ((readSetting = SettingsManager.getInstance().readSetting(this.posY + 1) + 2) > 4 || readSetting < 2) {
                readSetting = 2;
            }
            this.selectorB.setPosition(readSetting, this.rects[readSetting][0], this.textOffsets[readSetting][1] + this.offsetX);
            // A stored slider value above 5 or below 0 resets to 0, the 4-player position, before
            // the knob is moved.
            if ((this.savedValue = SettingsManager.getInstance().readSetting(this.posY + 2)) > this.slider.getMaxValue() || this.savedValue < 0) {
                this.savedValue = 0;
            }
            this.slider.setValue(this.savedValue);
        }

        @Override
        void releaseResources() {
            SettingsManager.getInstance().setSetting(this.posY, this.selectorA.getValue());
            SettingsManager.getInstance().setSetting(this.posY + 1, this.selectorB.getValue() - 2);
            SettingsManager.getInstance().setSetting(this.posY + 2, this.slider.getValue());
            this.background.release();
            this.cursorIcon.release();
            this.unloadResources();
        }

        @Override
        void draw() {
            // Draw order matters for layering: background bar, slider track, knob sprite, the two
            // selectors, then every label on top.
            this.drawBar(this.margins[2] - this.margins[0], this.margins[3] - this.margins[1], this.sizes[0], this.margins[1]);
            this.slider.render();
            this.iconImage.draw();
            this.selectorA.draw(OptionPanel.scrollOffset);
            this.selectorB.draw(OptionPanel.scrollOffset);
            this.drawText(this.title, this.sizes[0], this.sizes[1], -1);
            this.drawText(this.labelFive, this.rects[4][0], this.rects[4][1], -1);
            this.drawText(this.labelFour, this.rects[3][0], this.rects[3][1], -1);
            this.drawText(this.labelThree, this.rects[2][0], this.rects[2][1], -1);
            this.drawText(this.labelTwo, this.rects[1][0], this.rects[1][1], -1);
            this.drawText(this.labelOne, this.rects[0][0], this.rects[0][1], -1);
            final int value = this.slider.getValue();
            String s;
            // Value 5 is the slider's maximum and shows the localised no-limit string instead of a
            // player count.
            if (value == 5) {
                s = ISFramework.getString("system_nolimit");
            }
            else {
                // Integer arithmetic runs left to right before the string joins, so value 2 gives
                // 2 * 4 + 4 = 12, followed by the localised player suffix.
                s = value * 4 + 4 + ISFramework.getString("system_player");
            }
            this.drawText(s, this.rects[5][0], this.rects[5][1], -1);
        }

        @Override
        public int getCount() {
            // Returns the vertical row offset stored by setMode, which every draw and hit test
            // adds to its y.
            return this.offsetX;
        }

        /**
         * Stores the row's vertical offset and builds the slider from the s_button_hit6 part, so
         * it relies on loadResources having already filled offsetY, rects, textOffsets and
         * savedValue. Calling it again replaces the Slider and drops any active drag.
         */
        @Override
        public void setMode(final int offsetX) {
            this.offsetX = offsetX;
            this.sliderBounds = NativeUImanager.getPartsPosition(this.partsPath, "s_button_hit6");
            // Moves the slider's top and bottom by the row offset minus half the text height,
            // matching the vertical shift applied to the bar and labels.
            this.sliderBounds[1] += this.offsetX - this.offsetY;
            this.sliderBounds[3] += this.offsetX - this.offsetY;
            // The knob is half the track's width wide and twice the knob sprite's height tall, and
            // the maximum is fixed at 5, the five player-count steps plus no limit.
            this.slider = new Slider(this.sliderBounds, new int[] { (this.sliderBounds[2] - this.sliderBounds[0]) / 2, this.iconImage.getHeight() * 2 }, this.savedValue, this.sliderLimits, 5);
            if (this.savedValue > this.slider.getMaxValue() || this.savedValue < 0) {
                this.savedValue = 0;
            }
            this.slider.setValue(this.savedValue);
            int readSetting;
            if ((readSetting = SettingsManager.getInstance().readSetting(this.posY)) > 1 || readSetting < 0) {
                readSetting = 0;
            }
            // Same clamping as hide: an out-of-range stored value falls back to the first button
            // of each group.
            this.selectorA.setPosition(readSetting, this.rects[readSetting][0], this.textOffsets[readSetting][1] + this.offsetX);
            if ((readSetting = SettingsManager.getInstance().readSetting(this.posY + 1) + 2) > 4 || readSetting < 2) {
                readSetting = 2;
            }
            this.selectorB.setPosition(readSetting, this.rects[readSetting][0], this.textOffsets[readSetting][1] + this.offsetX);
        }

        @Override
        void update() {
            // Runs each frame so the track and knob sprite follow the current scroll; the knob
            // sprite is placed at the shifted knob origin from getHitBounds.
            this.slider.setPosition(0, OptionPanel.scrollOffset);
            this.iconImage.setOffset(this.slider.getHitBounds()[0], this.slider.getHitBounds()[1]);
            this.selectorA.update();
            this.selectorB.update();
        }

        @Override
        int[] computeLayoutX(final TouchPoint touchPoint, final int[] array) {
            if (this.slider.onDrag(touchPoint, array)) {
                this.offsets[0] = this.posY + 2;
                this.offsets[1] = this.slider.getValue();
                SettingsManager.getInstance().setSetting(this.posY + 2, this.slider.getValue());
            }
            else {
                this.offsets[1] = (this.offsets[0] = -1);
            }
            return this.offsets;
        }

        @Override
        int[] computeLayoutY(final TouchPoint touchPoint, final int[] array) {
            // Tap handler. Both slots start at -1, then each button is checked in turn and reacts
            // only if it is not already the selected one. The checks are independent ifs rather
            // than else-ifs, so a later hit overwrites the reported key and index.
            this.offsets[1] = (this.offsets[0] = -1);
            if (this.selectorA.getValue() != 0 && this.hitsPart(touchPoint, array, "s_button_hit0")) {
                // Every accepted tap is forwarded to ISFramework.moveTo with the touch coordinates
                // before the selector moves.
                ISFramework.moveTo((int)touchPoint.x, (int)touchPoint.y);
                this.selectorA.startDrag(0, this.rects[0][0]);
                this.offsets[0] = this.posY;
                this.offsets[1] = 0;
                SettingsManager.getInstance().setSetting(this.posY, this.selectorA.getValue());
            }
            if (this.selectorA.getValue() != 1 && this.hitsPart(touchPoint, array, "s_button_hit1")) {
                ISFramework.moveTo((int)touchPoint.x, (int)touchPoint.y);
                this.selectorA.startDrag(1, this.rects[1][0]);
                this.offsets[0] = this.posY;
                this.offsets[1] = 1;
                SettingsManager.getInstance().setSetting(this.posY, this.selectorA.getValue());
            }
            // Buttons 2 to 4 drive the three-way selector; the reported index is the button's
            // position within its group (0 to 2), not its layout index.
            if (this.selectorB.getValue() != 2 && this.hitsPart(touchPoint, array, "s_button_hit2")) {
                ISFramework.moveTo((int)touchPoint.x, (int)touchPoint.y);
                this.offsets[1] = 0;
                this.offsets[0] = this.posY + 1;
                this.selectorB.startDrag(2, this.rects[2][0]);
                SettingsManager.getInstance().setSetting(this.posY + 1, this.selectorB.getValue() - 2);
            }
            if (this.selectorB.getValue() != 3 && this.hitsPart(touchPoint, array, "s_button_hit3")) {
                ISFramework.moveTo((int)touchPoint.x, (int)touchPoint.y);
                this.offsets[0] = this.posY + 1;
                this.offsets[1] = 1;
                this.selectorB.startDrag(3, this.rects[3][0]);
                SettingsManager.getInstance().setSetting(this.posY + 1, this.selectorB.getValue() - 2);
            }
            if (this.selectorB.getValue() != 4 && this.hitsPart(touchPoint, array, "s_button_hit4")) {
                ISFramework.moveTo((int)touchPoint.x, (int)touchPoint.y);
                this.selectorB.startDrag(4, this.rects[4][0]);
                this.offsets[0] = this.posY + 1;
                this.offsets[1] = 2;
                SettingsManager.getInstance().setSetting(this.posY + 1, this.selectorB.getValue() - 2);
            }
            // The slider is tried after the buttons, so if a tap hits both a button and the
            // slider's start zone, the slider's key and value are what get reported.
            final int onMove = this.slider.onMove(touchPoint, array);
            if (onMove >= 0) {
                this.offsets[0] = this.posY + 2;
                this.offsets[1] = onMove;
                ISFramework.moveTo((int)touchPoint.x, (int)touchPoint.y);
                SettingsManager.getInstance().setSetting(this.posY + 2, this.slider.getValue());
            }
            return this.offsets;
        }

        @Override
        void reset() {
            this.slider.onRelease();
        }

        void unloadResources() {
            // Returns the shared scroll to 0 for every row and frees this row's native layout;
            // releaseResources calls it only after saving.
            OptionPanel.scrollOffset = 0;
            NativeUImanager.deleteSsaFile(this.partsPath);
        }

        void loadResources() {
            // Loads this row's layout file at 0.8 scale together with the outer panel's parts file
            // and shows frame 1, so that the part positions read below match what is drawn.
            NativeUImanager.loadSsaFileB(ReportConfig.reportDir, this.partsPath, OptionPanel.this.partsPath, 0.8f);
            NativeUImanager.gotoFrame(this.partsPath, 1);
            this.sizes = NativeUImanager.getPartsPosition(this.partsPath, "option_center");
            this.margins = NativeUImanager.getPartsPosition(this.partsPath, "option_str");
            // The y of the "offset" part becomes the provisional row offset; setMode later
            // replaces it with the value given by the list.
            this.offsetX = NativeUImanager.getPartsPosition(this.partsPath, "offset")[1];
            // Six parts are read so that rects index 5, the slider readout position, is filled
            // along with the five buttons.
            for (int i = 0; i < 6; ++i) {
                this.rects[i] = NativeUImanager.getPartsPosition(this.partsPath, "s_button_center" + i);
                this.textOffsets[i] = NativeUImanager.getPartsPosition(this.partsPath, "s_button_str" + i);
            }
            final int[] partsPosition = NativeUImanager.getPartsPosition(this.partsPath, "option_str");
            this.background.setSize(this.margins[2] - this.margins[0], this.margins[3] - this.margins[1]);
            // Half the text box height; drawing subtracts it so the bar and labels centre on the
            // row's line.
            this.offsetY = (partsPosition[3] - partsPosition[1]) / 2;
            // Read here so setMode can put the knob at the stored position when it builds the
            // slider.
            this.savedValue = SettingsManager.getInstance().readSetting(this.posY + 2);
        }
    }

    /**
     * Row with one slider stored at posY. The value text under it depends on displayMode, which
     * chooses between plain numbers with a unit, off or mute words, and scaled numbers.
     */
    public class ValueOptionItem extends BaseScreen
    {
        private String partsPath;
        private String unitLabel;
        /**
         * Passed to the Slider as its maximum value, so it sets both the number of steps and the
         * pixels per step.
         */
        private int minLimit;
        /**
         * Selects how draw formats the value: 1 to 6 have their own branches, and any other value
         * is treated like 3.
         */
        private int displayMode;
        private int savedValue;
        private int[] sliderLimits;
        private Slider slider;
        private Sprite icon;
        private int[] sliderBounds;

        /**
         * The stored value is read once here and again in loadResources, and setMode uses
         * whichever was read last to place the knob.
         */
        public ValueOptionItem(int n, final String s, final String unitLabel, final int[] sliderLimits, final int minLimit, final int displayMode) {
            this.partsPath = "/ui/systemoption_sub1.dat";
            this.unitLabel = new String();
            this.sliderLimits = new int[4];
            this.icon = new Sprite();
            this.icon.loadFromZip("ui.zip", "ui/icon/icon_b.dat");
            this.icon.setMirrored(true);
            final int width = this.icon.getWidth();
            final int height = this.icon.getHeight();
            // Same half-size, screen-scaled knob sprite as the other slider rows.
            this.icon.setSize((int)(width * GlTextRenderer.getScreenInfo().getScaleX() / 2.0f), (int)(height * GlTextRenderer.getScreenInfo().getScaleY() / 2.0f));
            this.posY = n;
            this.title = s;
            this.savedValue = SettingsManager.getInstance().readSetting(n);
            this.unitLabel = unitLabel;
            this.posX = 1;
            this.sliderLimits = sliderLimits;
            this.rects = new int[1][4];
            this.sliderBounds = new int[4];
            this.minLimit = minLimit;
            this.displayMode = displayMode;
        }

        private void drawBar(final int width, final int height, final int centerX, final int top) {
            this.panelStyles[0].setPosition(centerX - width / 2, top + this.offsetX + OptionPanel.scrollOffset - this.offsetY);
            this.panelStyles[0].setSize(width / 2, height);
            this.panelStyles[1].setPosition(centerX, top + this.offsetX + OptionPanel.scrollOffset - this.offsetY);
            this.panelStyles[1].setSize(width / 2, height);
            this.panelStyles[0].draw();
            this.panelStyles[1].draw();
            this.background.setOffset(centerX, top + this.offsetX + OptionPanel.scrollOffset);
            this.background.draw();
        }

        private void drawText(final String s, final int n, final int n2, final int textColor) {
            GlTextRenderer.setTextColor(-16777216);
            GlTextRenderer.drawTextCentered(s, this.screenWidth + n, this.screenHeight + n2 + this.offsetX + OptionPanel.scrollOffset - this.offsetY);
            GlTextRenderer.setTextColor(textColor);
            GlTextRenderer.drawTextCentered(s, n, n2 + this.offsetX + OptionPanel.scrollOffset - this.offsetY);
        }

        @Override
        void hide() {
            // A stored value above the slider maximum or below 0 resets to 0 before the knob is
            // moved.
            if ((this.savedValue = SettingsManager.getInstance().readSetting(this.posY)) > this.slider.getMaxValue()) {
                this.savedValue = 0;
            }
            else if (this.savedValue < 0) {
                this.savedValue = 0;
            }
            this.slider.setValue(this.savedValue);
        }

        @Override
        void releaseResources() {
            // Saves the slider value under posY before freeing resources.
            SettingsManager.getInstance().setSetting(this.posY, this.slider.getValue());
            this.background.release();
            this.unloadResources();
        }

        @Override
        void draw() {
            this.drawBar(this.margins[2] - this.margins[0], this.margins[3] - this.margins[1], this.sizes[0], this.margins[1]);
            this.slider.render();
            this.icon.draw();
            this.drawText(this.title, this.sizes[0], this.sizes[1], -1);
            final int value = this.slider.getValue();
            // Formats the current value by mode. Mode 2 shows value + 1 through a format string;
            // mode 1 shows a mute string at 0 and otherwise the value and unit; modes 4, 5 and 6
            // use localised strings for special values; mode 3 and any unknown mode show the value
            // followed by the unit label.
            switch (this.displayMode) {
                case 2: {
                    // unitLabel is used as a format pattern here, so a value of 0 shows as 1.
                    this.drawText(String.format(this.unitLabel, value + 1), this.rects[0][0], this.rects[0][1], -1);
                    break;
                }
                case 1: {
                    if (value == 0) {
                        this.drawText(ISFramework.getString("mute_setting"), this.rects[0][0], this.rects[0][1], -1);
                        break;
                    }
                    this.drawText(value + this.unitLabel, this.rects[0][0], this.rects[0][1], -1);
                    break;
                }
                case 4: {
                    // Values 1 and 2 draw the extend-line text and then fall through into default,
                    // where the value == 0 test fails, so only one string is drawn. Values above 2
                    // draw nothing in this mode.
                    switch (value) {
                        case 1:
                        case 2: {
                            this.drawText(String.format(ISFramework.getString("shortcut_extend_line"), value), this.rects[0][0], this.rects[0][1], -1);
                        }
                        default: {
                            if (value == 0) {
                                this.drawText(ISFramework.getString("shortcut_extend_noline"), this.rects[0][0], this.rects[0][1], -1);
                                break;
                            }
                            break;
                        }
                    }
                    break;
                }
                case 5: {
                    // Value 0 shows the off string, 4 shows the show-all string, and any other
                    // value is multiplied by 10, so 3 shows "30" followed by the unit label.
                    switch (value) {
                        default: {
                            this.drawText(value * 10 + this.unitLabel, this.rects[0][0], this.rects[0][1], -1);
                            break;
                        }
                        case 0: {
                            this.drawText(ISFramework.getString("log_off"), this.rects[0][0], this.rects[0][1], -1);
                            break;
                        }
                        case 4: {
                            this.drawText(ISFramework.getString("show_monster_abnormal_time_all"), this.rects[0][0], this.rects[0][1], -1);
                            break;
                        }
                    }
                    break;
                }
                case 6: {
                    if (value == 0) {
                        this.drawText(ISFramework.getString("setting_onlinestatus_system_none"), this.rects[0][0], this.rects[0][1], -1);
                        break;
                    }
                    this.drawText(value + this.unitLabel, this.rects[0][0], this.rects[0][1], -1);
                    break;
                }
                // The empty default falls through into case 3, so unknown modes draw the plain
                // value and unit.
                default: {}
                case 3: {
                    this.drawText(value + this.unitLabel, this.rects[0][0], this.rects[0][1], -1);
                    break;
                }
            }
        }

        @Override
        public int getCount() {
            return this.offsetX;
        }

        @Override
        public void setMode(final int offsetX) {
            // Stores the row offset and builds the slider from the s_button_hit1 part; it needs
            // loadResources first for offsetY and savedValue.
            this.offsetX = offsetX;
            this.sliderBounds = new int[4];
            this.sliderBounds = NativeUImanager.getPartsPosition(this.partsPath, "s_button_hit1");
            this.sliderBounds[1] += this.offsetX - this.offsetY;
            this.sliderBounds[3] += this.offsetX - this.offsetY;
            // The slider is created with 100 as its starting value and minLimit as its maximum;
            // the setValue call just below moves the knob to the stored value right away.
            this.slider = new Slider(this.sliderBounds, new int[] { (this.sliderBounds[2] - this.sliderBounds[0]) / 2, this.icon.getHeight() * 2 }, 100, this.sliderLimits, this.minLimit);
            if (this.savedValue > this.slider.getMaxValue()) {
                this.savedValue = 0;
            }
            else if (this.savedValue < 0) {
                this.savedValue = 0;
            }
            this.slider.setValue(this.savedValue);
        }

        @Override
        void update() {
            this.slider.setPosition(0, OptionPanel.scrollOffset);
            this.icon.setOffset(this.slider.getHitBounds()[0], this.slider.getHitBounds()[1]);
        }

        @Override
        int[] computeLayoutX(final TouchPoint touchPoint, final int[] array) {
            final int value = this.slider.getValue();
            if (this.slider.onDrag(touchPoint, array)) {
                this.offsets[0] = this.posY;
                if (value != this.slider.getValue()) {
                    this.offsets[1] = this.slider.getValue();
                    SettingsManager.getInstance().setSetting(this.posY, this.slider.getValue());
                }
                else {
                    this.offsets[1] = -1;
                }
            }
            else {
                this.offsets[1] = (this.offsets[0] = -1);
            }
            return this.offsets;
        }

        @Override
        int[] computeLayoutY(final TouchPoint touchPoint, final int[] array) {
            final int onMove = this.slider.onMove(touchPoint, array);
            if (onMove >= 0) {
                this.offsets[0] = this.posY;
                this.offsets[1] = onMove;
                ISFramework.moveTo((int)touchPoint.x, (int)touchPoint.y);
                SettingsManager.getInstance().setSetting(this.posY, this.slider.getValue());
            }
            else {
                this.offsets[1] = (this.offsets[0] = -1);
            }
            return this.offsets;
        }

        @Override
        void reset() {
            this.slider.onRelease();
        }

        void unloadResources() {
            OptionPanel.scrollOffset = 0;
            NativeUImanager.deleteSsaFile(this.partsPath);
        }

        void loadResources() {
            NativeUImanager.loadSsaFileB(ReportConfig.reportDir, this.partsPath, OptionPanel.this.partsPath, 0.8f);
            NativeUImanager.gotoFrame(this.partsPath, 1);
            this.sizes = NativeUImanager.getPartsPosition(this.partsPath, "option_center");
            this.margins = NativeUImanager.getPartsPosition(this.partsPath, "option_str");
            this.offsetX = NativeUImanager.getPartsPosition(this.partsPath, "offset")[1];
            // Only one button rectangle exists for this row, and it gives the position of the
            // value text.
            this.rects[0] = NativeUImanager.getPartsPosition(this.partsPath, "s_button_center" + 0);
            final int[] partsPosition = NativeUImanager.getPartsPosition(this.partsPath, "option_str");
            this.background.setSize(this.margins[2] - this.margins[0], this.margins[3] - this.margins[1]);
            this.offsetY = (partsPosition[3] - partsPosition[1]) / 2;
            // Refreshes savedValue so a following setMode places the knob at the stored value.
            this.savedValue = SettingsManager.getInstance().readSetting(this.posY);
        }
    }

    /**
     * Row with a three-way choice stored at posY; the selector index equals the stored value.
     */
    public class ChoiceOptionItem extends BaseScreen
    {
        private OptionSlider selector;
        private String partsPath;
        private String labelOne;
        private String labelTwo;
        private String labelThree;
        private int[][] textOffsets;

        public ChoiceOptionItem(int n, final String s, final String labelOne, final String labelTwo, final String labelThree) {
            this.partsPath = "/ui/systemoption_sub2.dat";
            this.labelOne = new String();
            this.labelTwo = new String();
            this.labelThree = new String();
            this.selector = new OptionSlider();
            // This row kind sets rowHeight to 3, the same as the check-box row, while the
            // two-choice row sets it to 2.
            this.rowHeight = 3;
            this.posX = 2;
            this.posY = n;
            this.title = s;
            this.labelOne = labelOne;
            this.labelTwo = labelTwo;
            this.labelThree = labelThree;
            this.rects = new int[3][4];
            this.textOffsets = new int[3][4];
        }

        private boolean hitsPart(final TouchPoint touchPoint, final int[] array, final String s) {
            final int[] partsPosition = NativeUImanager.getPartsPosition(this.partsPath, s);
            final int left = partsPosition[0] + array[0];
            final int right = partsPosition[2] + array[0];
            final int top = partsPosition[1] + array[1] + this.offsetX + OptionPanel.scrollOffset;
            final int bottom = partsPosition[3] + array[1] + this.offsetX + OptionPanel.scrollOffset;
            final int x = (int)touchPoint.x;
            final int y = (int)touchPoint.y;
            return left < x && x < right && top < y && y < bottom;
        }

        private void drawBar(final int width, final int height, final int centerX, final int top) {
            this.panelStyles[0].setPosition(centerX - width / 2, top + this.offsetX + OptionPanel.scrollOffset - this.offsetY);
            this.panelStyles[0].setSize(width / 2, height);
            this.panelStyles[1].setPosition(centerX, top + this.offsetX + OptionPanel.scrollOffset - this.offsetY);
            this.panelStyles[1].setSize(width / 2, height);
            this.panelStyles[0].draw();
            this.panelStyles[1].draw();
            this.background.setOffset(centerX, top + this.offsetX + OptionPanel.scrollOffset);
            this.background.draw();
        }

        private void drawText(final String s, final int n, final int n2, final int textColor) {
            GlTextRenderer.setTextColor(-16777216);
            GlTextRenderer.drawTextCentered(s, this.screenWidth + n, this.screenHeight + n2 + this.offsetX + OptionPanel.scrollOffset - this.offsetY);
            GlTextRenderer.setTextColor(textColor);
            GlTextRenderer.drawTextCentered(s, n, n2 + this.offsetX + OptionPanel.scrollOffset - this.offsetY);
        }

        @Override
        void hide() {
            int readSetting;
            // 0..2 is accepted here, matching setMode.
            if ((readSetting = SettingsManager.getInstance().readSetting(this.posY)) > 2 || readSetting < 0) {
                readSetting = 0;
            }
            // For the row whose setting key is 16, hide always shows the third choice whatever is
            // stored; setMode has no such override.
            if (this.posY == 16) {
                readSetting = 2;
            }
            this.selector.setPosition(readSetting, this.rects[readSetting][0], this.textOffsets[readSetting][1] + this.offsetX);
        }

        @Override
        void releaseResources() {
            // Saves the selected index before unloading.
            SettingsManager.getInstance().setSetting(this.posY, this.selector.getValue());
            this.background.release();
            this.unloadResources();
        }

        @Override
        void draw() {
            this.drawBar(this.margins[2] - this.margins[0], this.margins[3] - this.margins[1], this.sizes[0], this.margins[1]);
            // The selector is drawn with the current scroll so it stays aligned with the scrolled
            // labels.
            this.selector.draw(OptionPanel.scrollOffset);
            this.drawText(this.title, this.sizes[0], this.sizes[1], -1);
            this.drawText(this.labelOne, this.rects[0][0], this.rects[0][1], -1);
            this.drawText(this.labelTwo, this.rects[1][0], this.rects[1][1], -1);
            this.drawText(this.labelThree, this.rects[2][0], this.rects[2][1], -1);
        }

        @Override
        public int getCount() {
            return this.offsetX;
        }

        @Override
        public void setMode(final int offsetX) {
            this.offsetX = offsetX;
            int readSetting;
            if ((readSetting = SettingsManager.getInstance().readSetting(this.posY)) > 2 || readSetting < 0) {
                readSetting = 0;
            }
            this.selector.setPosition(readSetting, this.rects[readSetting][0], this.textOffsets[readSetting][1] + this.offsetX);
        }

        @Override
        void update() {
            this.selector.update();
        }

        @Override
        int[] computeLayoutX(final TouchPoint touchPoint, final int[] array) {
            return new int[] { -1, -1 };
        }

        @Override
        int[] computeLayoutY(final TouchPoint touchPoint, final int[] array) {
            // Each of the three buttons reacts only when it is not already selected, and it then
            // stores its index under posY at once. The checks are independent ifs, so a later hit
            // overwrites the reported index.
            this.offsets[1] = (this.offsets[0] = -1);
            if (this.selector.getValue() != 0 && this.hitsPart(touchPoint, array, "s_button_hit0")) {
                ISFramework.moveTo((int)touchPoint.x, (int)touchPoint.y);
                this.selector.startDrag(0, this.rects[0][0]);
                this.offsets[0] = this.posY;
                this.offsets[1] = 0;
                SettingsManager.getInstance().setSetting(this.posY, this.selector.getValue());
            }
            if (this.selector.getValue() != 1 && this.hitsPart(touchPoint, array, "s_button_hit1")) {
                ISFramework.moveTo((int)touchPoint.x, (int)touchPoint.y);
                this.selector.startDrag(1, this.rects[1][0]);
                this.offsets[0] = this.posY;
                this.offsets[1] = 1;
                SettingsManager.getInstance().setSetting(this.posY, this.selector.getValue());
            }
            if (this.selector.getValue() != 2 && this.hitsPart(touchPoint, array, "s_button_hit2")) {
                ISFramework.moveTo((int)touchPoint.x, (int)touchPoint.y);
                this.offsets[0] = this.posY;
                this.offsets[1] = 2;
                this.selector.startDrag(2, this.rects[2][0]);
                SettingsManager.getInstance().setSetting(this.posY, this.selector.getValue());
            }
            return this.offsets;
        }

        @Override
        void reset() {
        }

        void unloadResources() {
            OptionPanel.scrollOffset = 0;
            NativeUImanager.deleteSsaFile(this.partsPath);
        }

        void loadResources() {
            NativeUImanager.loadSsaFileB(ReportConfig.reportDir, this.partsPath, OptionPanel.this.partsPath, 0.8f);
            NativeUImanager.gotoFrame(this.partsPath, 1);
            this.sizes = NativeUImanager.getPartsPosition(this.partsPath, "option_center");
            this.margins = NativeUImanager.getPartsPosition(this.partsPath, "option_str");
            this.offsetX = NativeUImanager.getPartsPosition(this.partsPath, "offset")[1];
            for (int i = 0; i < 3; ++i) {
                this.rects[i] = NativeUImanager.getPartsPosition(this.partsPath, "s_button_center" + i);
                this.textOffsets[i] = NativeUImanager.getPartsPosition(this.partsPath, "s_button_str" + i);
            }
            final int[] partsPosition = NativeUImanager.getPartsPosition(this.partsPath, "option_str");
            this.background.setSize(this.margins[2] - this.margins[0], this.margins[3] - this.margins[1]);
            this.offsetY = (partsPosition[3] - partsPosition[1]) / 2;
        }
    }

    /**
     * Row with three check boxes whose ticked states form a bit mask stored under posY. Tapping a
     * box's button area or its tick icon flips that box's bit.
     */
    public class CheckboxOptionItem extends BaseScreen
    {
        private String partsPath;
        private String labelOne;
        private String labelTwo;
        private String labelThree;
        private int[][] checkBounds;
        /**
         * Two sprites, [0] drawn for a clear bit and [1] for a set bit. They are moved and resized
         * for each box in turn, so all three boxes share them.
         */
        private Sprite[] checkIcons;
        // Bit i is set when check box i is ticked.
        private int selectedMask;
        private final int gap = 10;

        public CheckboxOptionItem(int n, final String s, final String labelOne, final String labelTwo, final String labelThree) {
            this.partsPath = "/ui/systemoption_sub3select.dat";
            this.labelOne = new String();
            this.labelTwo = new String();
            this.labelThree = new String();
            new String();
            this.rowHeight = 3;
            this.posX = 2;
            this.posY = n;
            this.title = s;
            this.labelOne = labelOne;
            this.labelTwo = labelTwo;
            this.labelThree = labelThree;
            this.checkIcons = new Sprite[2];
            this.rects = new int[3][4];
            this.checkBounds = new int[3][4];
        }

        private boolean hitsPart(final TouchPoint touchPoint, final int[] array, final String s) {
            final int[] partsPosition = NativeUImanager.getPartsPosition(this.partsPath, s);
            final int left = partsPosition[0] + array[0];
            final int right = partsPosition[2] + array[0];
            final int top = partsPosition[1] + array[1] + this.offsetX + OptionPanel.scrollOffset;
            final int bottom = partsPosition[3] + array[1] + this.offsetX + OptionPanel.scrollOffset;
            final int x = (int)touchPoint.x;
            final int y = (int)touchPoint.y;
            return left < x && x < right && top < y && y < bottom;
        }

        private void drawBar(final int width, final int height, final int centerX, final int top) {
            this.panelStyles[0].setPosition(centerX - width / 2, top + this.offsetX + OptionPanel.scrollOffset - this.offsetY);
            this.panelStyles[0].setSize(width / 2, height);
            this.panelStyles[1].setPosition(centerX, top + this.offsetX + OptionPanel.scrollOffset - this.offsetY);
            this.panelStyles[1].setSize(width / 2, height);
            this.panelStyles[0].draw();
            this.panelStyles[1].draw();
            this.background.setOffset(centerX, top + this.offsetX + OptionPanel.scrollOffset);
            this.background.draw();
        }

        private void drawText(final String s, final int n, final int n2, final int textColor) {
            GlTextRenderer.setTextColor(-16777216);
            GlTextRenderer.drawTextCentered(s, this.screenWidth + n, this.screenHeight + n2 + this.offsetX + OptionPanel.scrollOffset - this.offsetY);
            GlTextRenderer.setTextColor(textColor);
            GlTextRenderer.drawTextCentered(s, n, n2 + this.offsetX + OptionPanel.scrollOffset - this.offsetY);
        }

        @Override
        void hide() {
            SettingsManager.getInstance().readSetting(this.posY);
        }

        @Override
        void releaseResources() {
            // Saves the current mask before unloading.
            SettingsManager.getInstance().setSetting(this.posY, this.selectedMask);
            this.background.release();
            this.unloadResources();
        }

        @Override
        void draw() {
            this.drawBar(this.margins[2] - this.margins[0], this.margins[3] - this.margins[1], this.sizes[0], this.margins[1]);
            this.drawText(this.title, this.sizes[0], this.sizes[1], -1);
            this.drawText(this.labelOne, this.rects[0][0], this.rects[0][1], -1);
            this.drawText(this.labelTwo, this.rects[1][0], this.rects[1][1], -1);
            this.drawText(this.labelThree, this.rects[2][0], this.rects[2][1], -1);
            // Each box draws the sprite that matches its bit. The icon is raised 10 px above its
            // layout rectangle and moved by the row offset and the scroll like the labels.
            if ((this.selectedMask & 0x1) == 0x0) {
                this.checkIcons[0].setOffset(this.checkBounds[0][0], this.checkBounds[0][1] + this.offsetX + OptionPanel.scrollOffset - 10);
                this.checkIcons[0].setSize(this.checkBounds[0][2] - this.checkBounds[0][0], this.checkBounds[0][3] - this.checkBounds[0][1]);
                this.checkIcons[0].draw();
            }
            else {
                this.checkIcons[1].setOffset(this.checkBounds[0][0], this.checkBounds[0][1] + this.offsetX + OptionPanel.scrollOffset - 10);
                this.checkIcons[1].setSize(this.checkBounds[0][2] - this.checkBounds[0][0], this.checkBounds[0][3] - this.checkBounds[0][1]);
                this.checkIcons[1].draw();
            }
            if ((this.selectedMask & 0x2) == 0x0) {
                this.checkIcons[0].setOffset(this.checkBounds[1][0], this.checkBounds[1][1] + this.offsetX + OptionPanel.scrollOffset - 10);
                this.checkIcons[0].setSize(this.checkBounds[1][2] - this.checkBounds[1][0], this.checkBounds[1][3] - this.checkBounds[1][1]);
                this.checkIcons[0].draw();
            }
            else {
                this.checkIcons[1].setOffset(this.checkBounds[1][0], this.checkBounds[1][1] + this.offsetX + OptionPanel.scrollOffset - 10);
                this.checkIcons[1].setSize(this.checkBounds[1][2] - this.checkBounds[1][0], this.checkBounds[1][3] - this.checkBounds[1][1]);
                this.checkIcons[1].draw();
            }
            if ((this.selectedMask & 0x4) == 0x0) {
                this.checkIcons[0].setOffset(this.checkBounds[2][0], this.checkBounds[2][1] + this.offsetX + OptionPanel.scrollOffset - 10);
                this.checkIcons[0].setSize(this.checkBounds[1][2] - this.checkBounds[1][0], this.checkBounds[1][3] - this.checkBounds[1][1]);
                this.checkIcons[0].draw();
            }
            else {
                this.checkIcons[1].setOffset(this.checkBounds[2][0], this.checkBounds[2][1] + this.offsetX + OptionPanel.scrollOffset - 10);
                this.checkIcons[1].setSize(this.checkBounds[1][2] - this.checkBounds[1][0], this.checkBounds[1][3] - this.checkBounds[1][1]);
                this.checkIcons[1].draw();
            }
        }

        @Override
        public int getCount() {
            return this.offsetX;
        }

        @Override
        public void setMode(final int offsetX) {
            this.offsetX = offsetX;
            SettingsManager.getInstance().readSetting(this.posY);
        }

        @Override
        void update() {
        }

        @Override
        int[] computeLayoutX(final TouchPoint touchPoint, final int[] array) {
            return new int[] { -1, -1 };
        }

        @Override
        int[] computeLayoutY(final TouchPoint touchPoint, final int[] array) {
            this.offsets[1] = (this.offsets[0] = -1);
            // A hit on either the button part or the tick-icon part of box 0 flips bit 0. The bit
            // is tested before adding or subtracting, so the arithmetic only ever sets a clear bit
            // or clears a set one. For example, mask 5 (boxes 0 and 2) with a tap on box 1 becomes
            // 7.
            if (this.hitsPart(touchPoint, array, "s_button_hit0") || this.hitsPart(touchPoint, array, "decide_parts0")) {
                ISFramework.moveTo((int)touchPoint.x, (int)touchPoint.y);
                if ((this.selectedMask & 0x1) > 0) {
                    --this.selectedMask;
                }
                else {
                    ++this.selectedMask;
                }
                this.offsets[0] = this.posY;
                this.offsets[1] = this.selectedMask;
            }
            // The three boxes are checked with independent ifs, so one touch lying inside two
            // boxes' areas would flip both bits.
            if (this.hitsPart(touchPoint, array, "s_button_hit1") || this.hitsPart(touchPoint, array, "decide_parts1")) {
                ISFramework.moveTo((int)touchPoint.x, (int)touchPoint.y);
                if ((this.selectedMask & 0x2) > 0) {
                    this.selectedMask -= 2;
                }
                else {
                    this.selectedMask += 2;
                }
                this.offsets[0] = this.posY;
                this.offsets[1] = this.selectedMask;
            }
            if (this.hitsPart(touchPoint, array, "s_button_hit2") || this.hitsPart(touchPoint, array, "decide_parts2")) {
                ISFramework.moveTo((int)touchPoint.x, (int)touchPoint.y);
                if ((this.selectedMask & 0x4) > 0) {
                    this.selectedMask -= 4;
                }
                else {
                    this.selectedMask += 4;
                }
                this.offsets[0] = this.posY;
                this.offsets[1] = this.selectedMask;
            }
            // The mask is written on every call, even when no box was hit, which then stores it
            // unchanged.
            SettingsManager.getInstance().setSetting(this.posY, this.selectedMask);
            return this.offsets;
        }

        @Override
        void reset() {
        }

        void unloadResources() {
            OptionPanel.scrollOffset = 0;
            NativeUImanager.deleteSsaFile(this.partsPath);
        }

        void loadResources() {
            NativeUImanager.loadSsaFileB(ReportConfig.reportDir, this.partsPath, OptionPanel.this.partsPath, 0.8f);
            NativeUImanager.gotoFrame(this.partsPath, 1);
            this.sizes = NativeUImanager.getPartsPosition(this.partsPath, "option_center");
            this.margins = NativeUImanager.getPartsPosition(this.partsPath, "option_str");
            this.offsetX = NativeUImanager.getPartsPosition(this.partsPath, "offset")[1];
            for (int i = 0; i < 3; ++i) {
                this.rects[i] = NativeUImanager.getPartsPosition(this.partsPath, "s_button_center" + i);
            }
            final int[] partsPosition = NativeUImanager.getPartsPosition(this.partsPath, "option_str");
            this.background.setSize(this.margins[2] - this.margins[0], this.margins[3] - this.margins[1]);
            this.offsetY = (partsPosition[3] - partsPosition[1]) / 2;
            // The tick icons' rectangles come from the decide_parts parts, which are also the
            // second hit area of each box.
            for (int j = 0; j < this.checkBounds.length; ++j) {
                this.checkBounds[j] = NativeUImanager.getPartsPosition(this.partsPath, "decide_parts" + j);
            }
            // Loads icon_check0 and icon_check1 as the clear and ticked images.
            for (int k = 0; k < this.checkIcons.length; ++k) {
                (this.checkIcons[k] = new Sprite()).loadFromZip("ui.zip", "ui/icon/icon_check" + k + ".dat");
            }
            // The initial mask is taken from BattleState's level rather than from the stored
            // setting.
            this.selectedMask = BattleState.getInstance().getLevel();
        }
    }

    /**
     * Row with a two-way choice stored at posY, drawn with two buttons. Its label, selector and
     * hit-test members are protected so ToggleOptionItem can reuse them.
     */
    public class TwoChoiceOptionItem extends BaseScreen
    {
        private String partsPath;
        protected String labelOne;
        protected String labelTwo;
        protected OptionSlider selector;

        public TwoChoiceOptionItem(int n, final String s, final String labelOne, final String labelTwo) {
            this.partsPath = "/ui/systemoption_sub0.dat";
            this.labelOne = new String();
            this.labelTwo = new String();
            this.selector = new OptionSlider();
            this.rowHeight = 2;
            this.posX = 0;
            this.posY = n;
            this.title = s;
            this.labelOne = labelOne;
            this.labelTwo = labelTwo;
            this.rects = new int[2][4];
            // Label rectangles from the s_button_str parts; their top y, plus the row offset,
            // places the selector.
            this.extraRects = new int[2][4];
        }

        private void drawBar(final int width, final int height, final int centerX, final int top) {
            this.panelStyles[0].setPosition(centerX - width / 2, top + this.offsetX + OptionPanel.scrollOffset - this.offsetY);
            this.panelStyles[0].setSize(width / 2, height);
            this.panelStyles[1].setPosition(centerX, top + this.offsetX + OptionPanel.scrollOffset - this.offsetY);
            this.panelStyles[1].setSize(width / 2, height);
            this.panelStyles[0].draw();
            this.panelStyles[1].draw();
            this.background.setOffset(centerX, top + this.offsetX + OptionPanel.scrollOffset);
            this.background.draw();
        }

        private void drawText(final String s, final int n, final int n2, final int textColor) {
            GlTextRenderer.setTextColor(-16777216);
            GlTextRenderer.drawTextCentered(s, this.screenWidth + n, this.screenHeight + n2 + this.offsetX + OptionPanel.scrollOffset - this.offsetY);
            GlTextRenderer.setTextColor(textColor);
            GlTextRenderer.drawTextCentered(s, n, n2 + this.offsetX + OptionPanel.scrollOffset - this.offsetY);
        }

        @Override
        void hide() {
            int readSetting;
            if ((readSetting = SettingsManager.getInstance().readSetting(this.posY)) > 1 || readSetting < 0) {
                readSetting = 0;
            }
            // An out-of-range stored value falls back to choice 0 before the selector is placed.
            this.selector.setPosition(readSetting, this.rects[readSetting][0], this.extraRects[readSetting][1] + this.offsetX);
        }

        @Override
        void releaseResources() {
            // Saves the selected index before unloading.
            SettingsManager.getInstance().setSetting(this.posY, this.selector.getValue());
            this.background.release();
            this.unloadResources();
        }

        @Override
        void draw() {
            this.drawBar(this.margins[2] - this.margins[0], this.margins[3] - this.margins[1], this.sizes[0], this.margins[1]);
            this.selector.draw(OptionPanel.scrollOffset);
            this.drawText(this.title, this.sizes[0], this.sizes[1], -1);
            this.drawText(this.labelOne, this.rects[0][0], this.rects[0][1], -1);
            this.drawText(this.labelTwo, this.rects[1][0], this.rects[1][1], -1);
        }

        @Override
        public int getCount() {
            return this.offsetX;
        }

        @Override
        public void setMode(final int offsetX) {
            this.offsetX = offsetX;
            int readSetting;
            if ((readSetting = SettingsManager.getInstance().readSetting(this.posY)) > 1 || readSetting < 0) {
                readSetting = 0;
            }
            this.selector.setPosition(readSetting, this.rects[readSetting][0], this.extraRects[readSetting][1] + this.offsetX);
        }

        @Override
        void update() {
            this.selector.update();
        }

        @Override
        int[] computeLayoutX(final TouchPoint touchPoint, final int[] array) {
            return new int[] { -1, -1 };
        }

        @Override
        int[] computeLayoutY(final TouchPoint touchPoint, final int[] array) {
            this.offsets[1] = (this.offsets[0] = -1);
            // Only the button that is not currently selected can be tapped: with choice 1 selected
            // only button 0 is tested, and with choice 0 selected only button 1 is tested.
            if (this.selector.getValue() != 0) {
                if (this.hitsPart(touchPoint, array, "s_button_hit0")) {
                    ISFramework.moveTo((int)touchPoint.x, (int)touchPoint.y);
                    this.selector.startDrag(0, this.rects[0][0]);
                    this.offsets[0] = this.posY;
                    this.offsets[1] = 0;
                    SettingsManager.getInstance().setSetting(this.posY, this.selector.getValue());
                }
            }
            else if (this.selector.getValue() != 1 && this.hitsPart(touchPoint, array, "s_button_hit1")) {
                ISFramework.moveTo((int)touchPoint.x, (int)touchPoint.y);
                this.selector.startDrag(1, this.rects[1][0]);
                this.offsets[0] = this.posY;
                this.offsets[1] = 1;
                SettingsManager.getInstance().setSetting(this.posY, this.selector.getValue());
            }
            return this.offsets;
        }

        @Override
        void reset() {
        }

        void unloadResources() {
            OptionPanel.scrollOffset = 0;
            NativeUImanager.deleteSsaFile(this.partsPath);
        }

        /**
         * Same strict, scroll-aware part hit test as the other rows, made protected so the
         * subclass's tap handler can call it.
         */
        protected boolean hitsPart(final TouchPoint touchPoint, final int[] array, final String s) {
            final int[] partsPosition = NativeUImanager.getPartsPosition(this.partsPath, s);
            final int left = partsPosition[0] + array[0];
            final int right = partsPosition[2] + array[0];
            final int top = partsPosition[1] + array[1] + this.offsetX + OptionPanel.scrollOffset;
            final int bottom = partsPosition[3] + array[1] + this.offsetX + OptionPanel.scrollOffset;
            final int x = (int)touchPoint.x;
            final int y = (int)touchPoint.y;
            return left < x && x < right && top < y && y < bottom;
        }

        void loadResources() {
            NativeUImanager.loadSsaFileB(ReportConfig.reportDir, this.partsPath, OptionPanel.this.partsPath, 0.8f);
            NativeUImanager.gotoFrame(this.partsPath, 1);
            this.sizes = NativeUImanager.getPartsPosition(this.partsPath, "option_center");
            this.margins = NativeUImanager.getPartsPosition(this.partsPath, "option_str");
            this.offsetX = NativeUImanager.getPartsPosition(this.partsPath, "offset")[1];
            // Two buttons, so two centre rectangles and two label rectangles are read.
            for (int i = 0; i < 2; ++i) {
                this.rects[i] = NativeUImanager.getPartsPosition(this.partsPath, "s_button_center" + i);
                this.extraRects[i] = NativeUImanager.getPartsPosition(this.partsPath, "s_button_str" + i);
            }
            final int[] partsPosition = NativeUImanager.getPartsPosition(this.partsPath, "option_str");
            this.background.setSize(this.margins[2] - this.margins[0], this.margins[3] - this.margins[1]);
            this.offsetY = (partsPosition[3] - partsPosition[1]) / 2;
        }
    }

    /**
     * Two-choice row whose taps move the selector but do not save anything. The chosen index is
     * kept in toggleIndex until confirmAndLeaveGroup stores it.
     */
    public class ToggleOptionItem extends TwoChoiceOptionItem
    {
        /**
         * Set to true on any accepted tap; nothing in this class sets it back to false.
         */
        public boolean toggled;
        /**
         * Pending choice, 0 or 1, that toggle flips and confirmAndLeaveGroup stores.
         */
        public int toggleIndex;

        public ToggleOptionItem(final int n, final String s, final String s2, final String s3) {
            super(n, s, s2, s3);
            this.toggled = false;
            this.toggleIndex = 0;
        }

        /**
         * Same button rules as the parent (only the unselected button reacts), but the tap records
         * the pending index and sets toggled instead of writing the setting. The early return
         * after button 0 skips the rest.
         */
        @Override
        int[] computeLayoutY(final TouchPoint touchPoint, final int[] array) {
            this.offsets[1] = (this.offsets[0] = -1);
            if (this.selector.getValue() != 0) {
                if (this.hitsPart(touchPoint, array, "s_button_hit0")) {
                    ISFramework.moveTo((int)touchPoint.x, (int)touchPoint.y);
                    this.selector.startDrag(0, this.rects[0][0]);
                    this.offsets[0] = this.posY;
                    this.offsets[1] = 0;
                    this.toggled = true;
                    this.toggleIndex = 0;
                    return this.offsets;
                }
            }
            else if (this.selector.getValue() != 1 && this.hitsPart(touchPoint, array, "s_button_hit1")) {
                ISFramework.moveTo((int)touchPoint.x, (int)touchPoint.y);
                this.selector.startDrag(1, this.rects[1][0]);
                this.offsets[0] = this.posY;
                this.offsets[1] = 1;
                this.toggled = true;
                this.toggleIndex = 1;
            }
            return this.offsets;
        }

        public void toggle() {
            // Flips 0 to 1 and 1 to 0 with modulo 2, then moves the selector to the matching
            // button.
            this.toggleIndex = (this.toggleIndex + 1) % 2;
            this.selector.startDrag(this.toggleIndex, this.rects[this.toggleIndex][0]);
        }

        /**
         * Stores the pending choice, sends a group-remove request if GuildInfo's render parameter
         * is above 0, choosing between the two request calls by GameConfig.groupRemoveMode, and
         * then always switches to a WaitScene.
         */
        public void confirmAndLeaveGroup() {
            SettingsManager.getInstance().setSetting(this.posY, this.toggleIndex);
            if (GuildInfo.getInstance().getRenderParamA() > 0) {
                if (GameConfig.groupRemoveMode == 1) {
                    NativeConnection.requestGroupRemoveNew();
                }
                else {
                    NativeConnection.requestGroupRemove();
                }
            }
            SceneManager.getInstance().changeScene(new WaitScene());
        }
    }

    /**
     * Row with a two-way choice stored at posY and a slider from 0 to 7 stored under a separate
     * key, settingIndex. The slider's value is shown plus one through a format string.
     */
    public class SystemOptionItem extends BaseScreen
    {
        private OptionSlider selector;
        /**
         * Key under which the slider value is read and written, separate from posY used by the
         * two-way choice.
         */
        private int settingIndex;
        private int savedValue;
        /**
         * Slider value read from settingIndex; setMode and hide clamp it to 0..7 before placing
         * the knob.
         */
        private int sliderValue;
        private String partsPath;
        private String choiceLabelOne;
        private String choiceLabelTwo;
        private Slider slider;
        private Sprite cursorIcon;
        private Sprite iconImage;
        private int[] sliderBounds;
        private int[] sliderLimits;
        private int[][] textOffsets;

        public SystemOptionItem(int n, final int settingIndex, final String s, final String choiceLabelOne, final String choiceLabelTwo, final int[] sliderLimits) {
            this.partsPath = "/ui/systemoption_sub3.dat";
            this.choiceLabelOne = new String();
            this.choiceLabelTwo = new String();
            this.selector = new OptionSlider();
            this.posX = 3;
            this.posY = n;
            this.settingIndex = settingIndex;
            this.title = s;
            this.choiceLabelOne = choiceLabelOne;
            this.choiceLabelTwo = choiceLabelTwo;
            this.cursorIcon = new Sprite();
            this.cursorIcon.loadFromZip("ui.zip", "ui/icon/cursor.dat");
            this.rects = new int[3][4];
            this.textOffsets = new int[3][4];
            this.sliderLimits = new int[4];
            this.iconImage = new Sprite();
            this.sliderBounds = new int[4];
            this.iconImage.loadFromZip("ui.zip", "ui/icon/icon_b.dat");
            this.iconImage.setMirrored(true);
            this.sliderLimits = sliderLimits;
            final int width = this.iconImage.getWidth();
            final int height = this.iconImage.getHeight();
            this.iconImage.setSize((int)(width * GlTextRenderer.getScreenInfo().getScaleX() / 2.0f), (int)(height * GlTextRenderer.getScreenInfo().getScaleY() / 2.0f));
        }

        private boolean hitsPart(final TouchPoint touchPoint, final int[] array, final String s) {
            final int[] partsPosition = NativeUImanager.getPartsPosition(this.partsPath, s);
            final int left = partsPosition[0] + array[0];
            final int right = partsPosition[2] + array[0];
            final int top = partsPosition[1] + array[1] + this.offsetX + OptionPanel.scrollOffset;
            final int bottom = partsPosition[3] + array[1] + this.offsetX + OptionPanel.scrollOffset;
            final int x = (int)touchPoint.x;
            final int y = (int)touchPoint.y;
            return left < x && x < right && top < y && y < bottom;
        }

        private void drawBar(final int width, final int height, final int centerX, final int top) {
            this.panelStyles[0].setPosition(centerX - width / 2, top + this.offsetX + OptionPanel.scrollOffset - this.offsetY);
            this.panelStyles[0].setSize(width / 2, height);
            this.panelStyles[1].setPosition(centerX, top + this.offsetX + OptionPanel.scrollOffset - this.offsetY);
            this.panelStyles[1].setSize(width / 2, height);
            this.panelStyles[0].draw();
            this.panelStyles[1].draw();
            this.background.setOffset(centerX, top + this.offsetX + OptionPanel.scrollOffset);
            this.background.draw();
        }

        private void drawText(final String s, final int n, final int n2, final int textColor) {
            GlTextRenderer.setTextColor(-16777216);
            GlTextRenderer.drawTextCentered(s, this.screenWidth + n, this.screenHeight + n2 + this.offsetX + OptionPanel.scrollOffset - this.offsetY);
            GlTextRenderer.setTextColor(textColor);
            GlTextRenderer.drawTextCentered(s, n, n2 + this.offsetX + OptionPanel.scrollOffset - this.offsetY);
        }

        @Override
        void hide() {
            int savedValue;
            if ((savedValue = SettingsManager.getInstance().readSetting(this.posY)) > 1 || savedValue < 0) {
                savedValue = 0;
            }
            // The two-way choice falls back to 0 when the stored value is outside 0..1, keeping
            // the rects index valid.
            this.selector.setPosition(savedValue, this.rects[savedValue][0], this.textOffsets[savedValue][1] + this.offsetX);
            SettingsManager.getInstance().readSetting(this.posY);
            // A stored slider value above 7 or below 0 resets to 0.
            if ((this.sliderValue = SettingsManager.getInstance().readSetting(this.settingIndex)) > this.slider.getMaxValue() || this.sliderValue < 0) {
                this.sliderValue = 0;
            }
            this.slider.setValue(this.sliderValue);
        }

        @Override
        void releaseResources() {
            // Saves both controls under their own keys before unloading.
            SettingsManager.getInstance().setSetting(this.posY, this.selector.getValue());
            SettingsManager.getInstance().setSetting(this.settingIndex, this.slider.getValue());
            this.background.release();
            this.cursorIcon.release();
            this.unloadResources();
        }

        @Override
        void draw() {
            this.drawBar(this.margins[2] - this.margins[0], this.margins[3] - this.margins[1], this.sizes[0], this.margins[1]);
            this.slider.render();
            this.iconImage.draw();
            this.selector.draw(OptionPanel.scrollOffset);
            this.drawText(this.title, this.sizes[0], this.sizes[1], -1);
            this.drawText(this.choiceLabelTwo, this.rects[1][0], this.rects[1][1], -1);
            this.drawText(this.choiceLabelOne, this.rects[0][0], this.rects[0][1], -1);
            // The slider value is shown plus one, so 0..7 reads as 1..8. The text is drawn 30 px
            // left of the third rectangle's centre.
            this.drawText(String.format(ISFramework.getString("option_lines"), this.slider.getValue() + 1), this.rects[2][0] - 30, this.rects[2][1], -1);
        }

        @Override
        public int getCount() {
            return this.offsetX;
        }

        @Override
        public void setMode(final int offsetX) {
            this.offsetX = offsetX;
            this.sliderBounds = NativeUImanager.getPartsPosition(this.partsPath, "s_button_hit6");
            // This slider is moved 65 px further up than the row offset minus half the text
            // height, unlike the player-limit row's slider built from the same part.
            this.sliderBounds[1] += this.offsetX - this.offsetY - 65;
            this.sliderBounds[3] += this.offsetX - this.offsetY - 65;
            // The maximum is 7, giving eight positions.
            this.slider = new Slider(this.sliderBounds, new int[] { (this.sliderBounds[2] - this.sliderBounds[0]) / 2, this.iconImage.getHeight() * 2 }, this.sliderValue, this.sliderLimits, 7);
            if (this.sliderValue > this.slider.getMaxValue() || this.sliderValue < 0) {
                this.sliderValue = 0;
            }
            this.slider.setValue(this.sliderValue);
            int savedValue;
            if ((savedValue = SettingsManager.getInstance().readSetting(this.posY)) > 1 || savedValue < 0) {
                savedValue = 0;
            }
            this.selector.setPosition(savedValue, this.rects[savedValue][0], this.textOffsets[savedValue][1] + this.offsetX);
        }

        @Override
        void update() {
            this.slider.setPosition(0, OptionPanel.scrollOffset);
            this.iconImage.setOffset(this.slider.getHitBounds()[0], this.slider.getHitBounds()[1]);
            this.selector.update();
        }

        @Override
        int[] computeLayoutX(final TouchPoint touchPoint, final int[] array) {
            // While dragging, the change is reported under posY + 1 and the value is stored under
            // settingIndex at once.
            if (this.slider.onDrag(touchPoint, array)) {
                this.offsets[0] = this.posY + 1;
                this.offsets[1] = this.slider.getValue();
                SettingsManager.getInstance().setSetting(this.settingIndex, this.slider.getValue());
            }
            else {
                this.offsets[1] = (this.offsets[0] = -1);
            }
            return this.offsets;
        }

        @Override
        int[] computeLayoutY(final TouchPoint touchPoint, final int[] array) {
            this.offsets[1] = (this.offsets[0] = -1);
            // Same rule as the other selectors: only the button that is not already selected
            // reacts, and it stores its index under posY at once.
            if (this.selector.getValue() != 0 && this.hitsPart(touchPoint, array, "s_button_hit0")) {
                ISFramework.moveTo((int)touchPoint.x, (int)touchPoint.y);
                this.selector.startDrag(0, this.rects[0][0]);
                this.offsets[0] = this.posY;
                this.offsets[1] = 0;
                SettingsManager.getInstance().setSetting(this.posY, this.selector.getValue());
            }
            if (this.selector.getValue() != 1 && this.hitsPart(touchPoint, array, "s_button_hit1")) {
                ISFramework.moveTo((int)touchPoint.x, (int)touchPoint.y);
                this.selector.startDrag(1, this.rects[1][0]);
                this.offsets[0] = this.posY;
                this.offsets[1] = 1;
                SettingsManager.getInstance().setSetting(this.posY, this.selector.getValue());
            }
            // A tap that starts a slider drag is reported under settingIndex and stored there at
            // once; tested after the buttons, it overrides their report when both are hit.
            final int onMove = this.slider.onMove(touchPoint, array);
            if (onMove >= 0) {
                this.offsets[0] = this.settingIndex;
                this.offsets[1] = onMove;
                ISFramework.moveTo((int)touchPoint.x, (int)touchPoint.y);
                SettingsManager.getInstance().setSetting(this.settingIndex, this.slider.getValue());
            }
            return this.offsets;
        }

        @Override
        void reset() {
            // Finger-up ends any slider drag.
            this.slider.onRelease();
        }

        void unloadResources() {
            OptionPanel.scrollOffset = 0;
            NativeUImanager.deleteSsaFile(this.partsPath);
        }

        /**
         * Loads the layout at 0.8 scale, shows frame 1 and reads the part positions; the two
         * stored values are read last so setMode can place both controls.
         */
        void loadResources() {
            NativeUImanager.loadSsaFileB(ReportConfig.reportDir, this.partsPath, OptionPanel.this.partsPath, 0.8f);
            NativeUImanager.gotoFrame(this.partsPath, 1);
            this.sizes = NativeUImanager.getPartsPosition(this.partsPath, "option_center");
            this.margins = NativeUImanager.getPartsPosition(this.partsPath, "option_str");
            this.offsetX = NativeUImanager.getPartsPosition(this.partsPath, "offset")[1];
            for (int i = 0; i < 3; ++i) {
                this.rects[i] = NativeUImanager.getPartsPosition(this.partsPath, "s_button_center" + i);
                this.textOffsets[i] = NativeUImanager.getPartsPosition(this.partsPath, "s_button_str" + i);
            }
            final int[] partsPosition = NativeUImanager.getPartsPosition(this.partsPath, "option_str");
            this.background.setSize(this.margins[2] - this.margins[0], this.margins[3] - this.margins[1]);
            this.offsetY = (partsPosition[3] - partsPosition[1]) / 2;
            this.savedValue = SettingsManager.getInstance().readSetting(this.posY);
            this.sliderValue = SettingsManager.getInstance().readSetting(this.settingIndex);
        }
    }
}
