/*
 * Shows numbers and short texts that float above 3D points. Each text is stored in one of three
 * static lists, aged by update and drawn by draw, and its screen position is projected again on
 * every draw. init must run before anything is added, because loadPrefs creates the lists, reads
 * the display level and sets the base character size from the screen height. Number texts and
 * styled texts go to the spreading list, static texts to the pulsing list and experience texts to
 * the plain list. A text leaves its list once its age plus 100 per character drops below zero. The
 * secondary effect manager is drawn and updated in step with these lists.
 */
package app.ui;

import com.galnenia.iruna_alpha.ISFramework;
import app.config.FrameTimer;
import geometry.Geometry;
import geometry.Vector3;

import java.util.ArrayList;
import java.util.List;

public class DamageTextManager {
    static int baseSize;
    static List floatTexts;
    static List hitTexts;
    static List levelTexts;
    /**
     * Display level from 0 to 2, read from preferences. A text is created only when its minimum
     * level is at most this value.
     */
    private static byte drawFlag;

    /**
     * Holds one text's anchor, colours, size and countdown. age starts at 1450 plus any delay and
     * falls by the frame delta on each update, and each draw style bases its motion on that value.
     */
    public static class FloatText {
        private static int baseLife = 1450;
        private static int maxLife = 800;
        /**
         * 800 / 2 = 400, the age at which the arc's vertical offset is zero.
         */
        private static int midLife = 800 / 2;
        /**
         * Also used as a pulse rate: 800 / 8 = 100.0, which gives a colour cycle of about 628 age
         * units (2 pi times 100).
         */
        public static final float SPACING = 800 / 8;
        private Vector3 target;
        private int color;
        private int pulseColor = -16777216;
        private int charSize;
        private String text;
        private int offsetX = 0;
        private int offsetY = 0;
        private int speed = 0;
        private int age;
        private boolean pulsing = false;
        private float pulseRate = 1.0f;

        /**
         * Returns the remaining life including a tail of 100 per character; removeExpired drops
         * the text when this value is negative.
         */
        static int updateAgeOf(FloatText floatText) {
            return floatText.updateAge();
        }

        static void drawPulsingOf(FloatText floatText) {
            floatText.drawPulsing();
        }

        static void drawSpreadingOf(FloatText floatText) {
            floatText.drawSpreading();
        }

        static void drawPlainOf(FloatText floatText) {
            floatText.drawPlain();
        }

        static void setPulseColorOf(FloatText floatText, int color) {
            floatText.setPulseColor(color);
        }

        static void setPulsingOf(FloatText floatText, boolean pulsing) {
            floatText.setPulsing(pulsing);
        }

        static void setPulseRateOf(FloatText floatText, float rate) {
            floatText.setPulseRate(rate);
        }

        private void drawPlain() {
            Vector3 screenPos = Geometry.project(this.target);
            // Points whose projected z is above 1 are skipped for this frame only; the text stays
            // in its list and keeps ageing.
            if (screenPos.z > 1.0f) {
                return;
            }
            screenPos.y += this.speed;
            // level texts only show once their delay has run out
            if (this.age < 0) {
                // Centres the text by assuming each glyph is half of charSize wide, so it starts
                // half of (length times charSize / 2) to the left. For example, 3 characters at
                // size 45 start 33 pixels left of the point.
                int textX = ((int) screenPos.x) - ((this.text.length() * this.charSize) / 4);
                int screenY = GlTextRenderer.limitWidth(GlTextRenderer.getScreenHeight() - ((int) screenPos.y) - (this.charSize * 4));
                // Lines are drawn at two thirds of the base size; with charSize 45, the font and
                // the line spacing are both 30.
                int lineHeight = (int) (this.charSize / 1.5f);
                GlTextRenderer.setFontSize(lineHeight);
                GlTextRenderer.setTextColor(this.color);
                // age is negative here, so riseY grows more negative as time passes. At age -400
                // with size 45 it is -400 * 45 / 800 = -22.
                int riseY = (this.age * this.charSize) / maxLife;
                // Texts that contain "@@" are drawn as several centred lines taken from
                // splitStrings, one lineHeight apart, and the single-line draw is skipped.
                if (this.text.contains("@@")) {
                    String[] lines = ISFramework.splitStrings(this.text);
                    for (int i = 0; i < lines.length; i++) {
                        GlTextRenderer.drawTextCentered(lines[i], (int) screenPos.x, screenY + riseY + (i * lineHeight));
                    }
                    return;
                }
                GlTextRenderer.drawText(this.text, textX, screenY + riseY);
            }
        }

        private void drawPulsing() {
            Vector3 screenPos = Geometry.project(this.target);
            if (screenPos.z > 1.0f) {
                return;
            }
            screenPos.y += this.speed;
            // Drawn only once age falls below 800, so with no delay the first 650 of the 1450
            // count show nothing. The text keeps drawing while age is negative, until its
            // per-character tail runs out.
            if (this.age < maxLife) {
                int textX = ((int) screenPos.x) - ((this.text.length() * this.charSize) / 4);
                int screenY = GlTextRenderer.limitWidth(GlTextRenderer.getScreenHeight() - ((int) screenPos.y) - (this.charSize * 4));
                GlTextRenderer.setFontSize(this.charSize);
                if (!this.pulsing || this.pulseRate == 0.0f) {
                    GlTextRenderer.setTextColor(this.color);
                } else {
                    // blend between the pulse colour and the base colour per ARGB channel
                    float f = (((float) Math.cos(this.age / this.pulseRate)) + 1.0f) / 2.0f;
                    int baseColor = this.color;
                    int blendColor = this.pulseColor;
                    // f runs from 0 to 1: f = 1 gives the base colour and f = 0 the pulse colour.
                    // The channels are passed in red, green, blue, alpha order.
                    GlTextRenderer.setColorArgb((int) ((((baseColor & 16711680) >> 16) - ((blendColor & 16711680) >> 16)) * f + ((16711680 & blendColor) >> 16)), (int) ((((baseColor & 65280) >> 8) - ((blendColor & 65280) >> 8)) * f + ((65280 & blendColor) >> 8)), (int) (((baseColor & 255) - (blendColor & 255)) * f + (blendColor & 255)), (int) ((((baseColor & (-16777216)) >>> 24) - ((blendColor & (-16777216)) >>> 24)) * f + (((-16777216) & blendColor) >>> 24)));
                }
                // Horizontal drift grows from 0 at age 800 to the full offsetX at age 0. The
                // vertical offset is (age - 400) squared times charSize / 150000; it is zero at
                // 400 and, with charSize 45, reaches 48 at ages 0 and 800.
                GlTextRenderer.drawText(this.text, textX + (((maxLife - this.age) * this.offsetX) / maxLife), screenY + (((this.age - midLife) * (this.age - midLife) * this.charSize) / 150000));
            }
        }

        private void drawSpreading() {
            Vector3 screenPos = Geometry.project(this.target);
            if (screenPos.z > 1.0f) {
                return;
            }
            screenPos.y += this.speed;
            // Starts at the same age as the pulsing style, but here the letters are drawn one at a
            // time.
            if (this.age < maxLife) {
                int textX = ((int) screenPos.x) - ((this.text.length() * this.charSize) / 4);
                int screenY = GlTextRenderer.limitWidth(GlTextRenderer.getScreenHeight() - ((int) screenPos.y) - (this.charSize * 4));
                GlTextRenderer.setFontSize(this.charSize);
                if (!this.pulsing || this.pulseRate == 0.0f) {
                    GlTextRenderer.setTextColor(this.color);
                } else {
                    // blend between the pulse colour and the base colour per ARGB channel
                    float f = (((float) Math.cos(this.age / this.pulseRate)) + 1.0f) / 2.0f;
                    int baseColor = this.color;
                    int blendColor = this.pulseColor;
                    GlTextRenderer.setColorArgb((int) ((((baseColor & 16711680) >> 16) - ((blendColor & 16711680) >> 16)) * f + ((16711680 & blendColor) >> 16)), (int) ((((baseColor & 65280) >> 8) - ((blendColor & 65280) >> 8)) * f + ((65280 & blendColor) >> 8)), (int) (((baseColor & 255) - (blendColor & 255)) * f + (blendColor & 255)), (int) ((((baseColor & (-16777216)) >>> 24) - ((blendColor & (-16777216)) >>> 24)) * f + (((-16777216) & blendColor) >>> 24)));
                }
                // each letter follows the arc 100 ms behind the previous one
                int index = 0;
                // The loop stops at the first letter whose age is above 800, so the letters appear
                // one by one as age falls.
                int letterAge = this.age;
                int letterX = textX;
                while (index < this.text.length() && maxLife >= letterAge) {
                    // Clamping at 0 holds a letter that has finished its arc at the end height, so
                    // it does not follow the parabola past it.
                    int clampedAge = Math.max(letterAge, 0);
                    int mid = midLife;
                    // Horizontal drift uses the text's own age, so all letters slide together and
                    // only the vertical arc is staggered. offsetY adds a fixed shift chosen at
                    // construction.
                    GlTextRenderer.drawText(this.text.substring(index, index + 1), letterX + (((maxLife - this.age) * this.offsetX) / maxLife), screenY + (((clampedAge - mid) * (clampedAge - mid) * this.charSize) / 150000) + this.offsetY);
                    // The advance matches the half-charSize glyph width assumed by the centring
                    // above.
                    letterX += this.charSize / 2;
                    letterAge += 100;
                    index++;
                }
            }
        }

        private void setPulseColor(int color) {
            this.pulseColor = color;
        }

        private void setPulsing(boolean pulsing) {
            this.pulsing = pulsing;
        }

        /**
         * A rate of 0 is ignored and the earlier rate stays. The draw methods also fall back to
         * the plain colour when the rate is 0.
         */
        private void setPulseRate(float rate) {
            if (rate != 0.0f) {
                this.pulseRate = rate;
            }
        }

        private int updateAge() {
            this.age -= FrameTimer.getFrameDelta();
            // For example, "123" stays in its list until age falls below -300.
            return this.age + (this.text.length() * 100);
        }

        private FloatText(Vector3 target, int color, String text, int delay, boolean spreadX) {
            this.target = target;
            this.color = color;
            this.text = text;
            this.age = baseLife + delay;
            // Random horizontal drift between -2 and 2 times baseSize, fixed for the text's whole
            // life.
            this.offsetX = (int) ((Math.random() - 0.5d) * DamageTextManager.baseSize * 4.0d);
            if (spreadX) {
                // Vertical shift between -1.5 and 3.5 times baseSize; only the spreading draw uses
                // it.
                this.offsetY = (int) ((Math.random() - 0.3d) * DamageTextManager.baseSize * 5.0d);
            } else {
                this.offsetY = 0;
            }
            // The size is copied at creation, so a later loadPrefs with a different screen height
            // does not resize texts already showing.
            this.charSize = DamageTextManager.baseSize;
        }
    }

    private static FloatText createText(Vector3 target, int color, String text, boolean floating, int delay, byte minFlag, boolean spreadX) {
        // Returns null when the text is filtered out, so callers of the add methods must check for
        // null.
        if (drawFlag < minFlag) {
            return null;
        }
        FloatText floatText = new FloatText(target, color, text, delay, spreadX);
        // Floating texts go to the list drawn in the spreading style; the rest go to the list
        // drawn in the pulsing style.
        if (floating) {
            floatTexts.add(floatText);
        } else {
            hitTexts.add(floatText);
        }
        return floatText;
    }

    public static FloatText addStyledText(Vector3 pos, int color, int value, int baseTime, byte minFlag, boolean spreadX, int pulseColor, float pulseRate) {
        FloatText txt = createText(pos, color, String.valueOf(value), true, baseTime, minFlag, spreadX);
        // Pulsing is switched on only for texts that passed the display-level filter.
        if (txt != null) {
            FloatText.setPulsingOf(txt, true);
            FloatText.setPulseColorOf(txt, pulseColor);
            FloatText.setPulseRateOf(txt, pulseRate);
        }
        return txt;
    }

    public static FloatText addLevelText(Vector3 target, int color, int exp, int delay, boolean notMaxLevel) {
        // Level texts skip the display-level filter and never get the random vertical shift.
        String text = notMaxLevel ? "EXP " + exp : "Lv MAX@@EXP " + exp;
        FloatText floatText = new FloatText(target, color, text, delay, false);
        levelTexts.add(floatText);
        return floatText;
    }

    /**
     * Only draws; the ageing happens in removeExpired. Each list is drawn with its own style.
     */
    public static void updateAll() {
        for (int i = 0; i < floatTexts.size(); i++) {
            FloatText.drawSpreadingOf((FloatText) floatTexts.get(i));
        }
        for (int i2 = 0; i2 < hitTexts.size(); i2++) {
            FloatText.drawPulsingOf((FloatText) hitTexts.get(i2));
        }
        for (int i3 = 0; i3 < levelTexts.size(); i3++) {
            FloatText.drawPlainOf((FloatText) levelTexts.get(i3));
        }
        EffectManager2.getInstance().drawAll();
    }

    /**
     * The manager keeps no instance state and every member is static, so this instance only gives
     * callers an object to call through.
     */
    private static DamageTextManager instance = new DamageTextManager();

    public static DamageTextManager getInstance() {
        return instance;
    }

    // The per-scene calls GameScene makes: init loads the prefs and empties the lists, update
    // ages the texts, draw draws them, release drops them.
    public static void init() {
        loadPrefs();
    }

    public static void update() {
        removeExpired();
    }

    public static void draw() {
        updateAll();
    }

    /**
     * The lists are emptied but kept, so adding texts after release still works. init replaces
     * them with new lists.
     */
    public static void release() {
        floatTexts.clear();
        hitTexts.clear();
        levelTexts.clear();
    }

    public static byte getDrawFlag() {
        return drawFlag;
    }

    static void loadPrefs() {
        // The default of 2 lets through every minimum level up to 2. Stored values outside 0 to 2
        // are reset to 0.
        drawFlag = (byte) ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0).getInt("DAMAGE_DRAW_FLAG", 2);
        if (drawFlag < 0 || drawFlag > 2) {
            drawFlag = (byte) 0;
        }
        // For example, a screen height of 720 gives a base size of 45.
        baseSize = GlTextRenderer.getScreenHeight() / 16;
        // Fresh lists drop any texts still showing, so calling init again also clears the screen.
        floatTexts = new ArrayList();
        hitTexts = new ArrayList();
        levelTexts = new ArrayList();
    }

    /**
     * No range check is done here, unlike in loadPrefs.
     */
    public static void setDrawFlag(byte flag) {
        drawFlag = flag;
    }

    public static FloatText addText(Vector3 target, int color, int value, byte minFlag) {
        return createText(target, color, String.valueOf(value), true, 0, minFlag, false);
    }

    public static FloatText addTextAt(Vector3 target, int color, int value, int delay, byte minFlag) {
        return createText(target, color, String.valueOf(value), true, delay, minFlag, false);
    }

    public static FloatText addTextWithFlag(Vector3 target, int color, int value, int delay, byte minFlag, boolean spreadX) {
        return createText(target, color, String.valueOf(value), true, delay, minFlag, spreadX);
    }

    public static FloatText addStaticText(Vector3 target, int color, String text, byte minFlag) {
        return createText(target, color, text, false, 0, minFlag, false);
    }

    public static FloatText addCenteredText(Vector3 target, int value, int delay, byte minFlag, boolean critical, boolean boosted) {
        return addTextOfKind(target, value, delay, minFlag, critical, boosted, false);
    }

    /**
     * Chooses the colour from the two flags. Critical and boosted gives a pulsing text in -32768
     * that blends to -256 at rate 100; critical alone gives -32768; boosted alone gives -256;
     * neither gives -1.
     */
    public static FloatText addTextOfKind(Vector3 pos, int value, int baseTime, byte minFlag, boolean critical, boolean boosted, boolean spreadX) {
        if (critical) {
            if (boosted) {
                return addStyledText(pos, -32768, value, baseTime, minFlag, spreadX, -256, FloatText.SPACING);
            }
            return addTextWithFlag(pos, -32768, value, baseTime, minFlag, spreadX);
        }
        if (boosted) {
            return addTextWithFlag(pos, -256, value, baseTime, minFlag, spreadX);
        }
        return addTextWithFlag(pos, -1, value, baseTime, minFlag, spreadX);
    }

    public static FloatText showValue(Vector3 target, int color, int exp, int delay, boolean notMaxLevel) {
        return addLevelText(target, color, exp, delay, notMaxLevel);
    }

    public static FloatText showFlaggedDamage(Vector3 target, int value, int delay, byte minFlag, boolean critical, boolean boosted) {
        return addCenteredText(target, value, delay, minFlag, critical, boosted);
    }

    /**
     * The same as a critical, boosted text, except the random vertical shift is always on.
     */
    public static FloatText addBigText(Vector3 target, int value, int delay, byte minFlag) {
        return addStyledText(target, -32768, value, delay, minFlag, true, -256, FloatText.SPACING);
    }

    public static void removeExpired() {
        for (int i = 0; i < floatTexts.size(); i++) {
            if (FloatText.updateAgeOf((FloatText) floatTexts.get(i)) < 0) {
                floatTexts.remove(i);
                // Stepping back after a removal makes sure the element that shifted into this
                // index is checked as well.
                i--;
            }
        }
        for (int i2 = 0; i2 < hitTexts.size(); i2++) {
            if (FloatText.updateAgeOf((FloatText) hitTexts.get(i2)) < 0) {
                hitTexts.remove(i2);
                i2--;
            }
        }
        for (int i3 = 0; i3 < levelTexts.size(); i3++) {
            if (FloatText.updateAgeOf((FloatText) levelTexts.get(i3)) < 0) {
                levelTexts.remove(i3);
                i3--;
            }
        }
        EffectManager2.getInstance().updateAll();
    }
}
