// Stand-in: the phone. Run by Phone (the start command) under PhoneRunner, it starts ISFramework,
// gives the renderer a GL context and a 960x640 surface, and draws one frame at a time, advancing
// the clock by a frame's time and idling the main looper. It reads commands from standard input,
// one a line, plays them as the phone's touch screen, keys and keyboard would, and prints after
// each what changed. Its name keeps surefire from taking it for a test.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.config.GameSurfaceView;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.SceneManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(PhoneRunner.class)
@Config(qualifiers = "w960dp-h640dp-land-mdpi")
public class PhoneRun {
    /**
     * The surface size and frame time are fixed: a real phone's surface takes its display's size
     * and its frames come at the display's refresh, while here every frame moves the clock on by
     * exactly 33 ms.
     */
    public static final int WIDTH = 960, HEIGHT = 640, FRAME_MS = 33;
    /** Commands that a stand-in adds (such as "server"), by their first word. */
    public static final Map<String, Consumer<String>> commands = new LinkedHashMap<>();

    private final PrintStream out = System.out;
    private Activity activity;
    private String shownScene = "";
    private Set<String> shownLayouts = Set.of();
    private Map<String, String> shownTexts = Map.of();
    private Dialog shownDialog;
    private int shownToasts;
    private List<String> shownPages = List.of();
    private long downTime;

    /** Starts the program on the phone, as play does; for tests that run under PhoneRunner. */
    public static PhoneRun start() {
        PhoneRun phone = new PhoneRun();
        phone.boot();
        return phone;
    }

    private void boot() {
        HttpStandIn.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = Robolectric.buildActivity(ISFramework.class).setup().get();
        ShadowStatFs.registerStats(activity.getExternalFilesDir(null), 1 << 20, 1 << 19, 1 << 19); // 4 GB, half free
        Surface.open();
        frames(5);
    }

    @Test
    public void play() throws Exception {
        boot();
        report();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            out.println("> " + line);
            if (line.equals("quit")) break;
            try {
                run(line);
            } catch (RuntimeException | Error e) {
                out.println("! " + e);
                for (StackTraceElement at : e.getStackTrace()) {
                    if (at.getClassName().startsWith("org.junit") || at.getClassName().startsWith("standin.PhoneRun")) break;
                    out.println("!   at " + at);
                }
            }
            report();
        }
        out.flush();
    }

    private void run(String line) {
        String[] word = line.split("\\s+");
        String rest = line.substring(word[0].length()).trim();
        switch (word[0]) {
            case "frames":
                frames(Integer.parseInt(word[1]));
                return;
            case "tap":
                if (word.length == 3 && word[1].endsWith(".dat")) {
                    tapPart(word[1], word[2]);
                } else {
                    tap(Integer.parseInt(word[1]), Integer.parseInt(word[2]));
                }
                return;
            case "drag":
                drag(Integer.parseInt(word[1]), Integer.parseInt(word[2]), Integer.parseInt(word[3]), Integer.parseInt(word[4]));
                return;
            case "pinch":
                pinch(Integer.parseInt(word[1]), Integer.parseInt(word[2]), Integer.parseInt(word[3]), Integer.parseInt(word[4]));
                return;
            case "key":
                key(word[1]);
                return;
            case "text":
                text(rest);
                return;
            case "button":
                button(rest);
                return;
            case "screen":
                screen();
                return;
            default:
                Consumer<String> command = commands.get(word[0]);
                if (command == null) {
                    out.println("unknown command: " + word[0]);
                    return;
                }
                command.accept(rest);
                frames(30);
        }
    }

    /** Draws n frames: queued touch events first, then the frame, then a frame's time passes. */
    public void frames(int n) {
        Surface.frames(n);
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) downTime = now;
        // This obtain gives every touch a pressure and size of 1, while a real touch screen
        // reports readings that vary from touch to touch.
        MotionEvent event = MotionEvent.obtain(downTime, now, action, x, y, 0);
        GameSurfaceView.instance.onTouchEvent(event);
        event.recycle();
    }

    private void tap(int x, int y) {
        List<String> hit = new ArrayList<>();
        for (String layout : Listing.layouts()) {
            for (String part : ShadowNativeUImanager.partsAt(layout, x, y)) hit.add(layout + " " + part);
        }
        out.println(hit.isEmpty() ? "nothing was hit at " + x + "," + y : "hit: " + String.join(", ", hit));
        touch(MotionEvent.ACTION_DOWN, x, y);
        // A real tap stays down for as long as the finger does. Here down and up are two frames,
        // 66 ms, apart, and then 30 frames pass so the game can react.
        frames(2);
        touch(MotionEvent.ACTION_UP, x, y);
        frames(30);
    }

    private void tapPart(String layout, String part) {
        if (!Listing.layouts().contains(layout)) {
            out.println("nothing was hit: " + layout + " is not shown");
            return;
        }
        int[] r = ShadowNativeUImanager.rect(layout, part);
        tap((r[0] + r[2]) / 2, (r[1] + r[3]) / 2);
    }

    private void drag(int x1, int y1, int x2, int y2) {
        touch(MotionEvent.ACTION_DOWN, x1, y1);
        frames(1);
        for (int step = 1; step <= 5; step++) {
            // A real drag reports many moves at the screen's sampling rate. Here there are five
            // evenly spaced moves, one per frame: for example, 0,0 to 100,0 gives x = 20, 40, 60,
            // 80 and 100.
            touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * step / 5f, y1 + (y2 - y1) * step / 5f);
            frames(1);
        }
        touch(MotionEvent.ACTION_UP, x2, y2);
        frames(30);
    }

    /** Two fingers around x,y, side by side and from pixels apart, that move until to apart. */
    private void pinch(int x, int y, int from, int to) {
        downTime = SystemClock.uptimeMillis();
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        fingers(MotionEvent.ACTION_DOWN, 1, x, y, from);
        frames(1);
        fingers(MotionEvent.ACTION_POINTER_DOWN | second, 2, x, y, from);
        frames(1);
        for (int step = 1; step <= 5; step++) {
            fingers(MotionEvent.ACTION_MOVE, 2, x, y, from + (to - from) * step / 5f);
            frames(1);
        }
        fingers(MotionEvent.ACTION_POINTER_UP | second, 2, x, y, to);
        frames(1);
        fingers(MotionEvent.ACTION_UP, 1, x, y, to);
        frames(30);
    }

    private void fingers(int action, int count, int x, int y, float apart) {
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            // The two fingers sit on one row, at x minus and plus half the gap. For example, x 480
            // with apart 200 puts them at 380 and 580, both at the same y, which real fingers
            // seldom keep.
            at[i].x = x + (i == 0 ? -apart : apart) / 2;
            at[i].y = y;
        }
        // The source argument of 0 and the tool type left at 0 mark these events as coming from an
        // unknown source and tool, whereas a real touch screen reports SOURCE_TOUCHSCREEN and
        // TOOL_TYPE_FINGER.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, count, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
        GameSurfaceView.instance.onTouchEvent(event);
        event.recycle();
    }

    private void key(String name) {
        String code = name.toUpperCase();
        if (code.equals("UP") || code.equals("DOWN") || code.equals("LEFT") || code.equals("RIGHT") || code.equals("CENTER")) code = "DPAD_" + code;
        int keyCode = KeyEvent.keyCodeFromString("KEYCODE_" + code);
        if (keyCode == KeyEvent.KEYCODE_UNKNOWN) {
            out.println("unknown key: " + name);
            return;
        }
        Dialog dialog = showingDialog();
        if (dialog != null) {
            // KeyEvent(action, code) leaves the down and event times at 0, unlike a real key,
            // which carries uptime stamps. When a dialog shows, down and up reach it with no frame
            // between them.
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        } else {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
            frames(2);
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        }
        frames(30);
    }

    /** Types into the focused field of the showing dialog, then moves on to its next field. */
    private void text(String words) {
        Dialog dialog = showingDialog();
        List<EditText> fields = new ArrayList<>();
        if (dialog != null) collect(dialog.getWindow().getDecorView(), EditText.class, fields);
        if (fields.isEmpty()) {
            out.println("no field to type into");
            return;
        }
        View focused = dialog.getWindow().getDecorView().findFocus();
        int at = Math.max(0, fields.indexOf(focused));
        EditText field = fields.get(at);
        // setText puts all the words in at once, with no key events and no input method, unlike a
        // keyboard that types them one by one. The text goes to the focused field, or to the first
        // field if none has focus.
        field.setText(words);
        if (at + 1 < fields.size()) fields.get(at + 1).requestFocus();
        frames(2);
    }

    /** Presses the showing dialog's button (or any clickable view) that reads label. */
    private void button(String label) {
        Dialog dialog = showingDialog();
        List<View> clickable = new ArrayList<>();
        if (dialog != null) collect(dialog.getWindow().getDecorView(), View.class, clickable);
        clickable.removeIf(view -> !view.isClickable() || view instanceof EditText);
        for (int i = 0; i < clickable.size(); i++) {
            View view = clickable.get(i);
            boolean named = view instanceof TextView && label.contentEquals(((TextView) view).getText());
            if (named || label.equals("#" + (i + 1))) {
                // performClick runs the click with no touch event at all, unlike a finger pressing
                // the button.
                view.performClick();
                frames(30);
                return;
            }
        }
        out.println("no button \"" + label + "\" shows");
    }

    private Dialog showingDialog() {
        // The latest dialog that still shows: an alert's OK can leave the dialog under it showing.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) if (shown.get(i).isShowing()) return shown.get(i);
        return null;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view) && view.isShown()) found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), type, found);
        }
    }

    private void printDialog(Dialog dialog) {
        out.println("dialog " + dialog.getClass().getSimpleName() + ":");
        List<View> views = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), View.class, views);
        int buttons = 0;
        for (View view : views) {
            if (view.isClickable() && !(view instanceof EditText)) buttons++;
            if (view instanceof WebView) out.println("  web page " + ((WebView) view).getUrl());
            if (view instanceof EditText) {
                EditText field = (EditText) view;
                out.println("  field [" + field.getText() + "]" + (field.getHint() != null ? " (" + field.getHint() + ")" : "") + (field.hasFocus() ? " *" : ""));
            } else if (view instanceof CheckBox) {
                out.println("  check " + (((CheckBox) view).isChecked() ? "[x] " : "[ ] ") + ((CheckBox) view).getText());
            } else if (view.isClickable()) {
                out.println("  button #" + buttons + (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : ""));
            } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                out.println("  text " + ((TextView) view).getText());
            }
        }
    }

    private void report() {
        for (String event : Listing.takeEvents()) out.println(event);
        Object scene = SceneManager.getInstance().getCurrentScene();
        String sceneName = scene == null ? "none" : scene.getClass().getName();
        if (!sceneName.equals(shownScene)) out.println("scene: " + sceneName);
        shownScene = sceneName;
        Set<String> layouts = Listing.layouts();
        if (!layouts.equals(shownLayouts)) out.println("layouts: " + String.join(", ", layouts));
        shownLayouts = layouts;
        Map<String, String> texts = Listing.texts();
        for (Map.Entry<String, String> text : texts.entrySet()) {
            if (!shownTexts.containsKey(text.getKey())) out.println("text: " + text.getValue());
        }
        shownTexts = texts;
        Dialog dialog = showingDialog();
        if (dialog != null && dialog != shownDialog) printDialog(dialog);
        if (dialog == null && shownDialog != null) out.println("dialog closed");
        shownDialog = dialog;
        List<String> pages = WebPages.pages(activity);
        for (String page : pages) if (!shownPages.contains(page)) out.println(page);
        shownPages = pages;
        List<Toast> toasts = shadowOf(activity.getApplication()).getShownToasts();
        if (toasts.size() > shownToasts) out.println("toast: " + ShadowToast.getTextOfLatestToast());
        shownToasts = toasts.size();
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            out.println("activity: " + (started.getAction() != null ? started.getAction() : started.getComponent().getClassName())
                    + (started.getData() != null ? " " + started.getData() : ""));
        }
        out.flush();
    }

    private void screen() {
        Object scene = SceneManager.getInstance().getCurrentScene();
        out.println("scene: " + (scene == null ? "none" : scene.getClass().getName()));
        out.println("layouts: " + String.join(", ", Listing.layouts()));
        for (String text : Listing.texts().values()) out.println("text: " + text);
        Dialog dialog = showingDialog();
        if (dialog != null) printDialog(dialog);
    }
}
