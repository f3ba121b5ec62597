// Stand-in for the native layout renderer behind NativeUImanager. Its layout files are downloaded
// data that this tree lacks, so a part gets a rect the first time it is named: the next free cell
// of a plain 8x8 grid over the 480x320 layout space (a list's "...viewport" and its touch area
// "...scroll_hit" take the whole space; a numbered part, the cell right of and below the one
// numbered before it), scaled as setResolution says. setPosition,
// changePosition and changeScale move and scale it. Loads and draws go to the listing.
package standin;

import com.galnenia.iruna_alpha.Native.NativeUImanager;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(NativeUImanager.class)
public class ShadowNativeUImanager {
    private static final String[] EVENTS = {"DOWN", "MOVE", "UP"};
    private static final int COLUMNS = 8, ROWS = 8, CELL_W = 480 / COLUMNS, CELL_H = 320 / ROWS;
    private static float scaleX = 1, scaleY = 1;
    private static final Map<String, Map<String, float[]>> layouts = new LinkedHashMap<>();
    private static final Map<String, int[]> offsets = new LinkedHashMap<>();
    private static final Set<String> loaded = new LinkedHashSet<>();

    /** The rect of a part in screen pixels {left, top, right, bottom}; named now if new. */
    public static synchronized int[] rect(String layout, String part) {
        Map<String, float[]> parts = layouts.computeIfAbsent(layout, k -> new LinkedHashMap<>());
        float[] r = parts.get(part);
        if (r == null && (part.endsWith("viewport") || part.endsWith("scroll_hit") || part.endsWith("scrollarea_hit"))) {
            // A list's visible area holds its rows, which are drawn at their own layout's cells;
            // its touch area ("...scroll_hit") is the same, so a touch picks the row under it.
            r = new float[] {0, 0, 480, 320};
            parts.put(part, r);
        } else if (r == null) {
            int cell = parts.size() % (COLUMNS * ROWS);
            // A numbered part (a list's next row or button, "text_str2" after "text_str1") takes
            // the cell right of and below the one before it, so that rows and columns step apart.
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("^(.*?)(\\d+)(\\D*)$").matcher(part);
            float[] before = m.matches() ? parts.get(m.group(1) + (Long.parseLong(m.group(2)) - 1) + m.group(3)) : null;
            if (before != null) {
                int next = (int) (before[0] / CELL_W) % COLUMNS + 1, below = (int) (before[1] / CELL_H) + 1;
                if (next < COLUMNS && below < ROWS && !taken(parts, next + below * COLUMNS)) cell = next + below * COLUMNS;
            }
            while (taken(parts, cell)) cell = (cell + 1) % (COLUMNS * ROWS);
            float left = (cell % COLUMNS) * CELL_W + 2, top = (cell / COLUMNS) * CELL_H + 2;
            r = new float[] {left, top, left + CELL_W - 4, top + CELL_H - 4};
            parts.put(part, r);
        }
        int[] offset = offsets.getOrDefault(layout, new int[2]);
        return new int[] {
            Math.round((r[0] + offset[0]) * scaleX), Math.round((r[1] + offset[1]) * scaleY),
            Math.round((r[2] + offset[0]) * scaleX), Math.round((r[3] + offset[1]) * scaleY)};
    }

    // Whether a part of the layout was placed at the cell (moved parts aside).
    private static boolean taken(Map<String, float[]> parts, int cell) {
        float left = (cell % COLUMNS) * CELL_W + 2, top = (cell / COLUMNS) * CELL_H + 2;
        return parts.size() < COLUMNS * ROWS && parts.values().stream().anyMatch(r -> r[0] == left && r[1] == top);
    }

    /** The named parts of a layout whose rects hold x, y. */
    public static synchronized java.util.List<String> partsAt(String layout, int x, int y) {
        java.util.List<String> found = new java.util.ArrayList<>();
        for (String part : layouts.getOrDefault(layout, new LinkedHashMap<>()).keySet()) {
            int[] r = rect(layout, part);
            if (x >= r[0] && x <= r[2] && y >= r[1] && y <= r[3]) found.add(part);
        }
        return found;
    }

    public static synchronized Set<String> loadedLayouts() {
        return new LinkedHashSet<>(loaded);
    }

    /** After each test: the stand-ins forget what the test left (layouts, answers, world, connection). */
    @Resetter
    public static synchronized void reset() {
        NativeCalls.clear();
        World.reset();
        Connection.reset();
        ShadowNativeUnzip.root = null;
        layouts.clear();
        offsets.clear();
        loaded.clear();
        scaleX = scaleY = 1;
    }

    private static int load(String layout) {
        if (loaded.add(layout)) Listing.event("layout", "load " + layout);
        return 1;
    }

    @Implementation protected static int init() { return 1; }
    @Implementation protected static int deleteManager() { loaded.clear(); return 1; }

    @Implementation
    protected static synchronized int deleteSsaFile(String layout) {
        loaded.remove(layout);
        return 1;
    }

    @Implementation
    protected static synchronized int setResolution(int width, int height, int screenWidth, int screenHeight) {
        scaleX = screenWidth / (float) width;
        scaleY = screenHeight / (float) height;
        return 1;
    }

    @Implementation
    protected static synchronized int loadSsaFile(String dir, String layout, String icons, float scale) { return load(layout); }

    @Implementation
    protected static synchronized int loadSsaFileB(String dir, String layout, String icons, float scale) { return load(layout); }

    @Implementation
    protected static synchronized int loadSSaFromByte(String layout, String icons, byte[] data, byte[] iconData, float scale) { return load(layout); }

    @Implementation
    protected static synchronized int loadSSaFromByteB(String layout, String icons, byte[] data, byte[] iconData, float scale) { return load(layout); }

    @Implementation protected static int AddBmpFile(String a, String b, String c) { return 1; }
    @Implementation protected static int addBmpFromByte(String a, String b, byte[] data) { return 1; }
    @Implementation protected static int deleteBmpFile(String name) { return 1; }
    @Implementation protected static int animation(String layout, int number) { return 1; }
    @Implementation protected static int addAnimTime(String layout, float time) { return 1; }
    @Implementation protected static int gotoFrame(String layout, int frame) { return 1; }

    @Implementation
    protected static synchronized int drawSsaOne(String layout) {
        Listing.drawLayout(layout);
        return 1;
    }

    @Implementation
    protected static synchronized int drawSsaA() {
        for (String layout : loaded) Listing.drawLayout(layout);
        return 1;
    }

    @Implementation
    protected static synchronized int setPosition(String layout, int x, int y) {
        offsets.put(layout, new int[] {x, y});
        return 1;
    }

    @Implementation
    protected static synchronized int[] getPartsPosition(String layout, String part) {
        return rect(layout, part);
    }

    @Implementation
    protected static synchronized int changePosition(String layout, String part, int x, int y) {
        float[] r = raw(layout, part);
        float w = r[2] - r[0], h = r[3] - r[1];
        r[0] = x; r[1] = y; r[2] = x + w; r[3] = y + h;
        return 1;
    }

    @Implementation
    protected static synchronized int changeScale(String layout, String part, float sx, float sy) {
        float[] r = raw(layout, part);
        r[2] = r[0] + (r[2] - r[0]) * sx;
        r[3] = r[1] + (r[3] - r[1]) * sy;
        return 1;
    }

    private static float[] raw(String layout, String part) {
        rect(layout, part);
        return layouts.get(layout).get(part);
    }

    /**
     * Each touch slot gives three ints (state 0 down, 1 move, 2 up, 3 none; x; y). Each part of the
     * layout under a touch gives its name and event in names, and the touch's x, y at the same
     * index in positions; the names end with "".
     */
    @Implementation
    protected static synchronized int getTouchParts(String layout, int[] touches, int[] positions, String[] names) {
        int n = 0;
        Map<String, float[]> parts = layouts.getOrDefault(layout, new LinkedHashMap<>());
        for (int slot = 0; slot + 2 < touches.length; slot += 3) {
            int state = touches[slot], x = touches[slot + 1], y = touches[slot + 2];
            if (state < 0 || state > 2) continue;
            for (String part : parts.keySet()) {
                int[] r = rect(layout, part);
                if (x < r[0] || x > r[2] || y < r[1] || y > r[3] || n + 2 >= names.length) continue;
                names[n] = part;
                names[n + 1] = EVENTS[state];
                positions[n] = x;
                positions[n + 1] = y;
                n += 2;
            }
        }
        for (int i = n; i < names.length; i++) names[i] = "";
        return n;
    }
}
