// Stand-in: the phone's screen for the tests that start the program (under PhoneRunner), as
// PhoneRun gives it to the launcher: a GL context and a 960x640 surface for the renderer, frames
// drawn one at a time with the clock and main looper moving on, taps on a layout's part, and the
// showing dialog's buttons and fields.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.config.GameSurfaceView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

public final class Surface {
    private static GL10 gl;

    private Surface() {}

    /** Gives the renderer its context and surface; call after the Activity is set up. */
    public static void open() {
        // each sound a silence, an hour long (a looping one of a second floods the main looper)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        gl = Gl.context();
        // a new context holds no textures: the text textures kept from an earlier one go
        app.ui.GlTextRenderer.clearTextCache();
        ShadowGLSurfaceView.renderer.onSurfaceCreated(gl, null);
        ShadowGLSurfaceView.renderer.onSurfaceChanged(gl, PhoneRun.WIDTH, PhoneRun.HEIGHT);
    }

    public static void frames(int n) {
        for (int i = 0; i < n; i++) {
            ShadowGLSurfaceView.runQueued();
            ShadowGLSurfaceView.renderer.onDrawFrame(gl);
            Listing.endFrame();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(PhoneRun.FRAME_MS));
            try {
                Thread.sleep(5); // lets the program's own threads (HTTP, loading) go on
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** The last shown dialog that still shows, or null; waits up to 300 frames for one. */
    public static Dialog dialog() {
        for (int i = 0; i < 300; i++) {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (int at = shown.size() - 1; at >= 0; at--) if (shown.get(at).isShowing()) return shown.get(at);
            frames(1);
        }
        return null;
    }

    /** Presses the showing dialog's button that reads label (its text, or an AlertDialog's). */
    public static void button(String label) {
        List<View> views = new ArrayList<>();
        collect(dialog().getWindow().getDecorView(), views);
        for (View view : views) {
            if (view.isClickable() && view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
                view.performClick();
                frames(30);
                return;
            }
        }
        throw new AssertionError("no button " + label + " on " + dialog());
    }

    /** Types the words into the showing dialog's fields, in order. */
    public static void type(String... words) {
        List<View> views = new ArrayList<>();
        collect(dialog().getWindow().getDecorView(), views);
        int at = 0;
        for (View view : views) if (view instanceof EditText && at < words.length) ((EditText) view).setText(words[at++]);
    }

    /** The first view of that type that the showing dialog shows. */
    public static <T extends View> T view(Class<T> type) {
        List<View> views = new ArrayList<>();
        collect(dialog().getWindow().getDecorView(), views);
        for (View view : views) if (type.isInstance(view)) return type.cast(view);
        return null;
    }

    /** A key down and up to the showing dialog. */
    public static void key(int keyCode) {
        Dialog dialog = dialog();
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        frames(30);
    }

    private static void collect(View view, List<View> found) {
        if (view.isShown()) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), found);
        }
    }

    /** A touch down and up on the centre of the part, then a few frames. */
    public static void tap(String layout, String part) {
        int[] r = ShadowNativeUImanager.rect(layout, part);
        long down = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, (r[0] + r[2]) / 2, (r[1] + r[3]) / 2, 0);
            GameSurfaceView.instance.onTouchEvent(event);
            event.recycle();
            frames(2);
        }
    }
}
