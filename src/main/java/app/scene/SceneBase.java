/*
 * Provides the abstract scene lifecycle (init, update, draw, key, touch, back, resume, destroy)
 * plus timeline helpers that subclasses use to script timed sequences. Camera, Sprite, TextLabel,
 * Fade and Tween each hold a time range or a list of int-array keyframes and are driven by being
 * called with the current time and, for Camera and Sprite, the ticks elapsed since the previous
 * call. Camera and Sprite integrate velocities over the window ending at the current time, firing
 * any keyframe whose time falls inside it and splitting the window at that point. Keyframes with a
 * duration also queue a matching stop marker. Fade, TextLabel and Tween derive alpha, and for
 * labels a slide offset, from how far the time sits into their fade-in or fade-out span.
 */
package app.scene;

import android.opengl.GLU;
import android.view.MotionEvent;

import app.player.D4DAnimation;
import app.ui.ColorPolygon;
import app.ui.GlTextRenderer;
import app.ui.HitSprite;

import com.galnenia.iruna_alpha.Native.NativeUImanager;

import geometry.Vector3;

import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

public abstract class SceneBase
{
    protected int mode;
    protected boolean active = false;
    protected Vector listeners = new Vector();
    protected Vector children = new Vector();
    protected Vector timers = new Vector();
    protected Vector effects = new Vector();
    protected Camera camera = new Camera();
    protected int currentIndex = -1;
    protected int lastIndex = -1;

    public boolean isActive()
    {
        return active;
    }

    public abstract int getState();

    public abstract boolean handleBack();

    public abstract void init();

    public abstract void onDestroy();

    public abstract void onKey(int keyCode);

    public abstract void onResume();

    public abstract void onTouch(MotionEvent event);

    public abstract void update();

    public abstract void draw();

    /**
     * Keyframed camera whose position moves by linearVelocity and whose rotation, held in radians,
     * turns by angularVelocity per tick while flag bits 1 and 2 are set; applyLookAt advances it
     * and loads the view.
     */
    public class Camera
    {

        private Vector3 position;
        private Vector3 forward;
        private Vector3 up;
        private Vector3 rotation;
        private Vector3 axes[];
        private Vector keyframes;
        /**
         * Bit 1 enables linear motion and bit 2 enables rotation; keyframes of type 1 and 2 set
         * them and markers 10 and 20 clear them.
         */
        private int flags;
        private Vector3 linearVelocity;
        private Vector3 angularVelocity;

        /**
         * Integrates motion over the window [time - remaining, time). For each keyframe inside it,
         * motion runs up to the keyframe time with the old velocities, the window shrinks, then
         * the keyframe changes state; leftover ticks use the new state. Example: time 110,
         * remaining 10, keyframe at 104, x velocity 2: x gains 8, then 6 ticks follow at the new
         * velocity. Keyframes fire in list order.
         */
        private void advance(long time, int remaining)
        {
            for(int index = 0; index < keyframes.size(); index++)
            {
                int keyframe[] = (int[])keyframes.get(index);
                long span = remaining;
                // Start is rebuilt from remaining on each pass, so after a keyframe fires the
                // window begins at that keyframe's time.
                long start = time - span;
                int at = keyframe[1];
                // Half-open window: a keyframe exactly at time fires on the next call instead of
                // this one.
                if(start <= at && at < time)
                {
                    int mask = flags;
                    if((mask & 1) != 0)
                    {
                        position.x += (at - start) * linearVelocity.x;
                        position.y += (at - start) * linearVelocity.y;
                        position.z += (at - start) * linearVelocity.z;
                    }
                    if((mask & 2) != 0)
                    {
                        rotateX((at - start) * angularVelocity.x);
                        rotateY((at - start) * angularVelocity.y);
                        rotateZ((at - start) * angularVelocity.z);
                    }
                    // Only the part of the frame after this keyframe is left
                    remaining = (int)(span - (at - start));
                    switch(keyframe[0])
                    {
                    case 1:
                        flags |= 1;
                        // Layout is [1, at, duration, dx, dy, dz]; the total displacement is
                        // spread over duration ticks, e.g. dx 300 over 60 ticks gives 5 per tick.
                        linearVelocity = new Vector3((float)keyframe[3] / keyframe[2], (float)keyframe[4] / keyframe[2], (float)keyframe[5] / keyframe[2]);
                        break;

                    case 2:
                        flags |= 2;
                        // Same layout as type 1, giving degrees per tick that rotateX, rotateY and
                        // rotateZ convert to radians.
                        angularVelocity = new Vector3((float)keyframe[3] / keyframe[2], (float)keyframe[4] / keyframe[2], (float)keyframe[5] / keyframe[2]);
                        break;

                    case 4:
                        // Layout [4, at, x, y, z] jumps the camera to a position.
                        position = new Vector3(keyframe[2], keyframe[3], keyframe[4]);
                        break;

                    case 8:
                        // Layout [8, at, x, y, z] is stored straight into rotation, which holds
                        // radians, without the degree conversion rotateX applies.
                        rotation = new Vector3(keyframe[2], keyframe[3], keyframe[4]);
                        break;

                    // Stop markers queued by addKeyframe at at + duration.
                    case 10:
                        flags &= ~1;
                        linearVelocity = new Vector3(0.0F, 0.0F, 0.0F);
                        break;

                    case 20:
                        flags &= ~2;
                        angularVelocity = new Vector3(0.0F, 0.0F, 0.0F);
                        break;
                    }
                }
            }

            // Leftover ticks after the last fired keyframe, using whatever velocities are now in
            // force.
            int mask = flags;
            if((mask & 1) != 0)
            {
                float span = remaining;
                position.x = position.x + linearVelocity.x * span;
                position.y += linearVelocity.y * span;
                position.z += span * linearVelocity.z;
            }
            if((mask & 2) != 0)
            {
                float span = remaining;
                rotateX(angularVelocity.x * span);
                rotateY(angularVelocity.y * span);
                rotateZ(span * angularVelocity.z);
            }
        }

        /**
         * Turns the unit vector (0, 0, 1) by the stored X, Y and Z angles in that order, returning
         * a new vector each call.
         */
        public Vector3 getForward()
        {
            Vector3 direction = new Vector3(0.0F, 0.0F, 1.0F);
            direction.y = (float)(direction.y * Math.cos(rotation.x) + direction.z * Math.sin(rotation.x));
            direction.z = (float)(direction.y * -Math.sin(rotation.x) + direction.z * Math.cos(rotation.x));
            direction.x = (float)(direction.x * Math.cos(rotation.y) + direction.z * -Math.sin(rotation.y));
            direction.z = (float)(direction.x * Math.sin(rotation.y) + direction.z * Math.cos(rotation.y));
            direction.x = (float)(direction.x * Math.cos(rotation.z) + direction.y * Math.sin(rotation.z));
            direction.y = (float)(direction.x * -Math.sin(rotation.z) + direction.y * Math.cos(rotation.z));
            return direction;
        }

        public Vector3 getPosition()
        {
            return position;
        }

        /**
         * Keeps types 1 and 2 only with six ints and types 4 and 8 only with five; anything
         * shorter than two ints, of another type or of the wrong length is dropped without notice.
         * Index 1 is the start tick.
         */
        public void addKeyframe(int keyframe[])
        {
            if(keyframe.length < 2)
                return;
            switch(keyframe[0])
            {
            default:
                return;

            case 1:
                if(keyframe.length != 6)
                    return;
                // End marker that stops the movement after the duration
                keyframes.add(new int[] {
                    10, keyframe[1] + keyframe[2]
                });
                break;

            case 2:
                if(keyframe.length != 6)
                    return;
                // End marker that stops the rotation after the duration
                keyframes.add(new int[] {
                    20, keyframe[1] + keyframe[2]
                });
                break;

            case 4:
                if(keyframe.length != 5)
                    return;
                break;

            case 8:
                if(keyframe.length != 5)
                    return;
                break;
            }
            // For types 1 and 2 the stop marker is queued ahead of the keyframe it belongs to.
            keyframes.add(keyframe);
        }

        /**
         * Copies the components, so later changes to the argument do not move the camera.
         */
        public void setPosition(Vector3 vector)
        {
            position.x = vector.x;
            position.y = vector.y;
            position.z = vector.z;
        }

        /**
         * Advances by elapsed ticks ending at time, then sets the GL view to look one unit along
         * the forward direction from the position, with axes[1], set to (0, 1, 0) in the
         * constructor, as up.
         */
        public void applyLookAt(long time, int elapsed)
        {
            advance(time, elapsed);
            Vector3 direction = getForward();
            GL10 gl = GlTextRenderer.getGl();
            float eyeX = position.x;
            float eyeY = position.y;
            float eyeZ = position.z;
            float centerX = eyeX + direction.x;
            float centerY = eyeY + direction.y;
            float centerZ = eyeZ + direction.z;
            Vector3 upAxis = axes[1];
            GLU.gluLookAt(gl, eyeX, eyeY, eyeZ, centerX, centerY, centerZ, upAxis.x, upAxis.y, upAxis.z);
        }

        /**
         * Takes degrees and accumulates radians; 0.01745... is pi/180, so 90 adds about 1.571.
         */
        public void rotateX(float degrees)
        {
            rotation.x = (float)(rotation.x + degrees * 0.017453292519943295D);
        }

        public void rotateY(float degrees)
        {
            rotation.y = (float)(rotation.y + degrees * 0.017453292519943295D);
        }

        public void rotateZ(float degrees)
        {
            rotation.z = (float)(rotation.z + degrees * 0.017453292519943295D);
        }

        /**
         * Both velocities start as the shared Vector3.ZERO; advance replaces them with new vectors
         * instead of writing into them.
         */
        Camera()
        {
            position = new Vector3(0.0F, 0.0F, 0.0F);
            forward = new Vector3(0.0F, 0.0F, 1.0F);
            up = new Vector3(0.0F, 1.0F, 0.0F);
            rotation = new Vector3(0.0F, 0.0F, 0.0F);
            axes = new Vector3[3];
            axes[0] = new Vector3(1.0F, 0.0F, 0.0F);
            axes[1] = new Vector3(0.0F, 1.0F, 0.0F);
            axes[2] = new Vector3(0.0F, 0.0F, 1.0F);
            keyframes = new Vector();
            flags = 0;
            angularVelocity = linearVelocity = Vector3.ZERO;
        }
    }

    /**
     * Full-screen colour overlay shown over [start, end] whose alpha ramps up over fadeInTime and
     * down over fadeOutTime.
     */
    public class Fade
    {

        private long range[];
        private int color;
        private int alpha;
        private long fadeInTime;
        private long fadeOutTime;

        /**
         * Example: argb 0x80FF0000, range 0..1000, fade-in 100: at time 50 the level is 128 * 0.5
         * = 64, so the fill is 0x40FF0000. The fade-out factor multiplies whatever level fade-in
         * left, so overlapping ramps compound.
         */
        void draw(long time)
        {
            long start = range[0];
            if(start <= time)
            {
                long end = range[1];
                if(end >= time)
                {
                    int level = alpha;
                    long fadeIn = fadeInTime;
                    if(fadeIn != 0L)
                    {
                        long elapsed = time - start;
                        if(elapsed <= fadeIn)
                            level = (int)(level * ((float)elapsed / fadeIn));
                    }
                    long fadeOut = fadeOutTime;
                    // In the last fadeOut ticks the level falls linearly toward zero at end.
                    int current = fadeOut != 0L && time > end - fadeOut ? (int)(level * ((float)(end - time) / fadeOut)) : level;
                    // Adding acts as an OR because color has its top byte cleared and current
                    // never exceeds 255.
                    fillScreen(color + (current << 24));
                }
            }
        }

        /**
         * Draws one quad covering the whole screen with all four corners the same colour, building
         * a new polygon on every call.
         */
        private void fillScreen(int argb)
        {
            int rect[] = {
                0, 0, GlTextRenderer.getScreenWidth(), GlTextRenderer.getScreenHeight()
            };
            ColorPolygon polygon = new ColorPolygon(rect[0], rect[1], rect[2] - rect[0], rect[3] - rect[1]);
            polygon.setColors(argb, argb, argb, argb);
            polygon.draw();
        }

        /**
         * Splits argb into a 24-bit colour and an 8-bit alpha, so draw can rescale the alpha
         * alone.
         */
        Fade(long start, long end, int argb, int fadeIn, int fadeOut)
        {
            range = new long[2];
            range[0] = start;
            range[1] = end;
            color = 0xffffff & argb;
            alpha = argb >>> 24;
            fadeInTime = fadeIn;
            fadeOutTime = fadeOut;
        }
    }

    /**
     * Animated model whose frame, alpha (progress), position and rotation are scripted by
     * keyframes and drawn only within timeRange.
     */
    public class Sprite
    {

        /**
         * Bit 1 holds the animation frame still, bit 2 ramps progress, 0x10 moves position and
         * 0x20 turns rotation.
         */
        private int flags;
        private D4DAnimation renderer;
        private long timeRange[];
        private float speed;
        private float progress;
        private int frame;
        private Vector keyframes;
        private float stepDelta;
        private Vector3 velocity;
        private Vector3 scaleStep;
        private Vector3 position;
        private Vector3 rotation;

        /**
         * Same windowed integration as Camera.advance: each keyframe in [time - remaining, time)
         * splits the window, the old state runs up to it, then the keyframe changes state for the
         * remaining ticks. The frame advances at speed frames per tick unless bit 1 is set, and is
         * truncated to int at each split, so fractional frames are dropped.
         */
        private void advance(long time, int remaining)
        {
            for(int index = 0; index < keyframes.size(); index++)
            {
                int keyframe[] = (int[])keyframes.get(index);
                long start = time - remaining;
                int at = keyframe[1];
                if(start <= at && at < time)
                {
                    int step = (int)(at - start);
                    int mask = flags;
                    if((mask & 1) == 0)
                        frame = (int)(frame + step * speed);
                    if((mask & 2) != 0)
                        progress += stepDelta * step;
                    if((mask & 0x10) != 0)
                    {
                        float span = step;
                        position.x = position.x + velocity.x * span;
                        position.y += velocity.y * span;
                        position.z += velocity.z * span;
                    }
                    if((mask & 0x20) != 0)
                    {
                        float span = step;
                        rotation.x = rotation.x + scaleStep.x * span;
                        rotation.y += scaleStep.y * span;
                        rotation.z += scaleStep.z * span;
                    }
                    remaining -= step;
                    switch(keyframe[0])
                    {
                    case 1:
                        flags = mask | 1;
                        break;

                    case 2:
                        flags = mask | 2;
                        // Layout [2, at, duration, target]: slope carrying progress from its
                        // current value to target over duration ticks, e.g. 255 to 0 over 51 ticks
                        // is -5 per tick.
                        stepDelta = (keyframe[3] - progress) / keyframe[2];
                        break;

                    case 4:
                        // Layout [4, at, percent]: 150 gives 1.5 frames per tick.
                        speed = keyframe[2] / 100F;
                        break;

                    case 8:
                        // Layout [8, at, frame] jumps to a frame.
                        frame = keyframe[2];
                        break;

                    case 10:
                        flags = mask & ~1;
                        break;

                    case 16:
                        flags = mask | 0x10;
                        // Layout [16, at, duration, x, y, z]: per-tick velocity toward the target,
                        // measured from where the sprite is when the keyframe fires.
                        velocity.x = (keyframe[3] - position.x) / keyframe[2];
                        velocity.y = (keyframe[4] - position.y) / keyframe[2];
                        velocity.z = (keyframe[5] - position.z) / keyframe[2];
                        break;

                    case 20:
                        flags = mask & ~2;
                        // Marker [20, at + duration, target] snaps progress exactly onto target
                        // and stops the ramp.
                        progress = keyframe[2];
                        stepDelta = 0.0F;
                        break;

                    case 32:
                        flags = mask | 0x20;
                        // Layout [32, at, duration, x, y, z]: the same per-tick approach for
                        // rotation.
                        scaleStep.x = (keyframe[3] - rotation.x) / keyframe[2];
                        scaleStep.y = (keyframe[4] - rotation.y) / keyframe[2];
                        scaleStep.z = (keyframe[5] - rotation.z) / keyframe[2];
                        break;

                    case 160:
                        flags = mask & ~0x10;
                        velocity = new Vector3(0.0F, 0.0F, 0.0F);
                        break;

                    case 320:
                        flags = mask & ~0x140;
                        scaleStep = new Vector3(0.0F, 0.0F, 0.0F);
                        break;
                    }
                }
            }
            // Leftover ticks after the last fired keyframe, using the state now in force.
            int mask = flags;
            if((mask & 0x10) != 0)
            {
                float span = remaining;
                position.x = position.x + velocity.x * span;
                position.y += velocity.y * span;
                position.z += velocity.z * span;
            }
            if((mask & 0x20) != 0)
            {
                float span = remaining;
                rotation.x = rotation.x + scaleStep.x * span;
                rotation.y += scaleStep.y * span;
                rotation.z += scaleStep.z * span;
            }
            if((mask & 1) == 0)
                frame = (int)(frame + remaining * speed);
            if((mask & 2) != 0)
                progress += stepDelta * remaining;
        }

        void reset()
        {
            renderer.release();
        }

        /**
         * Draws only when time lies in timeRange, pushing position, rotation, progress as alpha
         * and frame into the renderer after advancing.
         */
        public void draw(long time, int elapsed)
        {
            long start = timeRange[0];
            if(start <= time && timeRange[1] >= time)
            {
                int step = elapsed;
                // Do not advance past the start of the visible range
                if(step > time - start)
                    step = (int)(time - start);
                // E.g. a range starting at 100, time 105, elapsed 16: step becomes 5, so advance
                // covers 100..105 only.
                advance(time, step);
                renderer.setPosition(position.x, position.y, position.z);
                renderer.setRotation(rotation);
                renderer.setAlpha((int)progress, 64);
                renderer.setFrame(frame);
                renderer.drawFrameRotXYZ();
            }
        }

        /**
         * Reads the raw resource bytes and hands them with name to the renderer.
         */
        public void loadTexture(int resourceId, String name)
        {
            byte data[] = NativeUImanager.loadRawResource(resourceId);
            renderer.loadFromBytes(data, name);
        }

        /**
         * Types 1, 4 and 8 take three ints, type 2 four, types 16 and 32 six; other types or
         * lengths are dropped. Types 1, 2, 16 and 32 also queue a stop marker at start + duration
         * carrying any target values.
         */
        public void addKeyframe(int keyframe[])
        {
            if(keyframe.length < 2)
                return;
            switch(keyframe[0])
            {
            default:
                return;

            case 1:
                if(keyframe.length != 3)
                    return;
                keyframes.add(new int[] {
                    10, keyframe[1] + keyframe[2]
                });
                break;

            case 2:
                if(keyframe.length != 4)
                    return;
                keyframes.add(new int[] {
                    20, keyframe[1] + keyframe[2], keyframe[3]
                });
                break;

            case 4:
                if(keyframe.length != 3)
                    return;
                break;

            case 8:
                if(keyframe.length != 3)
                    return;
                break;

            case 16:
                if(keyframe.length != 6)
                    return;
                keyframes.add(new int[] {
                    160, keyframe[1] + keyframe[2], keyframe[3], keyframe[4], keyframe[5]
                });
                break;

            case 32:
                if(keyframe.length != 6)
                    return;
                keyframes.add(new int[] {
                    320, keyframe[1] + keyframe[2], keyframe[3], keyframe[4], keyframe[5]
                });
                break;
            }
            keyframes.add(keyframe);
        }

        public void setBlend(int value)
        {
            renderer.setLoopEnd(value);
        }

        public void setProgress(float value)
        {
            progress = value;
        }

        public void setSpeed(float value)
        {
            speed = value;
        }

        public void setPosition(float x, float y, float z)
        {
            position.x = x;
            position.y = y;
            position.z = z;
        }

        public void copyPosition(Vector3 vector)
        {
            position.x = vector.x;
            position.y = vector.y;
            position.z = vector.z;
        }

        public void setRotation(Vector3 vector)
        {
            rotation.x = vector.x;
            rotation.y = vector.y;
            rotation.z = vector.z;
        }

        public void setScale(Vector3 vector)
        {
            renderer.setScale2(vector);
        }

        /**
         * Both ends are inclusive in draw.
         */
        public void setTimeRange(long start, long end)
        {
            timeRange[0] = start;
            timeRange[1] = end;
        }

        /**
         * Loads the resource first, then defaults to a range spanning the int range, 1 frame per
         * tick and progress 255.
         */
        public Sprite(int resourceId, String name)
        {
            renderer = new D4DAnimation();
            renderer.markDirty();
            loadTexture(resourceId, name);
            timeRange = new long[2];
            timeRange[0] = -2147483648L;
            timeRange[1] = 2147483647L;
            speed = 1.0F;
            progress = 255F;
            frame = 0;
            keyframes = new Vector();
            stepDelta = 0.0F;
            velocity = new Vector3(0.0F, 0.0F, 0.0F);
            scaleStep = new Vector3(0.0F, 0.0F, 0.0F);
            position = new Vector3(0.0F, 0.0F, 0.0F);
            rotation = new Vector3(0.0F, 0.0F, 0.0F);
        }
    }

    /**
     * Text drawn in black within timeRange, fading in while sliding from offset (shades[0],
     * shades[1]) to its position and fading out while sliding toward (shades[2], shades[3]).
     */
    public class TextLabel
    {

        String text;
        int size;
        long timeRange[];
        int position[];
        int shades[];
        long fadeInTime;
        long fadeOutTime;

        /**
         * Example: fade-in 100, shades[0] 40, 25 ticks in: alpha 63 and x offset 40 * 75 / 100 =
         * 30. While elapsed is within fade-in the fade-out branch is not checked, so the two ramps
         * never combine.
         */
        public void draw(long time)
        {
            int offset[] = {
                0, 0
            };
            long start = timeRange[0];
            long elapsed = time - start;
            if(start <= time && timeRange[1] >= time)
            {
                GlTextRenderer.setTextColor(0xff000000);
                GlTextRenderer.setAlpha(255);
                long fadeIn = fadeInTime;
                if(elapsed <= fadeIn)
                {
                    if(fadeIn != 0L)
                    {
                        // At elapsed 0 the label is transparent at the full start offset.
                        if(elapsed == 0L)
                        {
                            GlTextRenderer.setAlpha(0);
                            offset[0] = shades[0];
                            offset[1] = shades[1];
                        } else
                        {
                            GlTextRenderer.setAlpha((int)(elapsed * 255F / fadeIn));
                            offset[0] = (int)((float)shades[0] * (fadeInTime - elapsed) / fadeInTime);
                            offset[1] = (int)((float)shades[1] * (fadeInTime - elapsed) / fadeInTime);
                        }
                    }
                } else
                {
                    long end = timeRange[1];
                    long fadeOut = fadeOutTime;
                    if(time > end - fadeOut && fadeOut != 0L)
                    {
                        // Alpha falls and the offset grows from zero to shades[2] and shades[3]
                        // over the last fadeOut ticks.
                        GlTextRenderer.setAlpha((int)((float)(end - time) / fadeOut * 255F));
                        offset[0] = (int)((float)shades[2] * (time - (end - fadeOut)) / fadeOut);
                        offset[1] = (int)((float)shades[3] * (time - (end - fadeOut)) / fadeOut);
                    }
                }
                GlTextRenderer.setFontSize(size);
                GlTextRenderer.drawText(text, position[0] + offset[0], position[1] + offset[1]);
            }
        }

        public void setPosition(int x, int y)
        {
            position[0] = x;
            position[1] = y;
        }

        public void setSize(int value)
        {
            size = value;
        }

        public void setTiming(long start, long end, long fadeIn, long fadeOut)
        {
            timeRange[0] = start;
            timeRange[1] = end;
            // Fades longer than the range are split evenly
            if(fadeIn + fadeOut > end - start)
            {
                // E.g. range 0..100 with fade-in 80 and fade-out 40 sums to 120, so both become
                // 50.
                fadeIn = (end - start) / 2L;
                fadeOut = fadeIn;
            }
            fadeInTime = fadeIn;
            fadeOutTime = fadeOut;
        }

        /**
         * The zero range means the label draws only at time 0 until setTiming is called.
         */
        public TextLabel(String value)
        {
            text = new String();
            text = value;
            timeRange = new long[2];
            timeRange[0] = 0L;
            timeRange[1] = 0L;
            fadeInTime = 0L;
            fadeOutTime = 0L;
            position = new int[2];
            position[0] = 0;
            position[1] = 0;
            shades = new int[4];
            shades[0] = 0;
            shades[1] = 0;
            shades[2] = 0;
            shades[3] = 0;
        }
    }

    /**
     * Drives a HitSprite's alpha over a time range with linear fade-in and fade-out, and marks it
     * opaque or translucent from the base alpha.
     */
    public class Tween
    {

        int alpha;
        HitSprite blend;
        long timeRange[];
        long fadeInTime;
        long fadeOutTime;

        void release()
        {
            blend.release();
        }

        /**
         * Does nothing outside timeRange, so the sprite keeps its last alpha. Fade-out overwrites
         * the fade-in value instead of multiplying it; e.g. alpha 200, fade-out 50, 10 ticks
         * before end gives 200 * 10 / 50 = 40.
         */
        public void update(long time)
        {
            if(timeRange[0] <= time && timeRange[1] >= time)
            {
                blend.setAlpha(alpha);
                long fadeIn = fadeInTime;
                if(fadeIn != 0L)
                {
                    long elapsed = time - timeRange[0];
                    if(elapsed <= fadeIn)
                    {
                        if(elapsed == 0L)
                            blend.setAlpha(0);
                        else
                            blend.setAlpha((int)((float)alpha * elapsed / fadeIn));
                    }
                }
                long fadeOut = fadeOutTime;
                if(fadeOut != 0L)
                {
                    long end = timeRange[1];
                    if(time > end - fadeOut)
                        blend.setAlpha((int)(alpha * ((float)(end - time) / fadeOut)));
                }
                // The choice uses the base alpha, so a tween at 255 stays marked opaque even while
                // fading.
                if(alpha == 255)
                {
                    blend.markOpaque();
                    return;
                }
                blend.markTranslucent();
            }
        }

        public void setAlpha(int value)
        {
            alpha = value;
        }

        public void setBlendFunc(int src, int dst)
        {
            blend.setBlendFunc(src, dst);
        }

        public void setColorBlend(int first, int second)
        {
            blend.setColorBlend(first, second);
        }

        public void setMode(int value)
        {
            blend.setMode(value);
        }

        public void setTiming(long start, long end, long fadeIn, long fadeOut)
        {
            timeRange[0] = start;
            timeRange[1] = end;
            // Fades longer than the range are split evenly
            if(fadeIn + fadeOut > end - start)
            {
                fadeIn = (end - start) / 2L;
                fadeOut = fadeIn;
            }
            fadeInTime = fadeIn;
            fadeOutTime = fadeOut;
        }

        public int getSrcFactor()
        {
            return blend.getSrcFactor();
        }

        public int getDstFactor()
        {
            return blend.getDstFactor();
        }

        /**
         * The mode is applied to the new HitSprite before the timing fields are set; the zero
         * range limits update to time 0 until setTiming is called.
         */
        public Tween(int value)
        {
            blend = new HitSprite();
            setMode(value);
            timeRange = new long[2];
            timeRange[0] = 0L;
            timeRange[1] = 0L;
            fadeInTime = 0L;
            fadeOutTime = 0L;
        }
    }

}
