// Stand-in: the launcher's listing. The stand-ins write here what reached them (requests to the
// native stand-ins, HTTP requests answered) and what a frame drew (layouts, text); the launcher
// prints it after each command.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Listing {
    private static final List<String> events = new ArrayList<>();
    private static String lastEvent;
    private static int repeats;
    private static Set<String> frameLayouts = new LinkedHashSet<>();
    private static Map<String, String> frameTexts = new LinkedHashMap<>();
    private static Set<String> shownLayouts = new LinkedHashSet<>();
    private static Map<String, String> shownTexts = new LinkedHashMap<>();

    private Listing() {}

    /** A request that reached a stand-in: the call and its arguments. */
    public static void request(String call, Object... args) {
        StringBuilder line = new StringBuilder(call).append('(');
        for (int i = 0; args != null && i < args.length; i++) {
            if (i > 0) line.append(", ");
            line.append(NativeCalls.describe(args[i]));
        }
        event("request", line.append(')').toString());
    }

    /** One line of the listing, of a kind (request, http, dialog, toast, scene ...). */
    public static synchronized void event(String kind, String line) {
        String entry = kind + ": " + line;
        if (entry.equals(lastEvent)) {
            repeats++;
            return;
        }
        flushRepeats();
        events.add(entry);
        lastEvent = entry;
    }

    private static void flushRepeats() {
        if (repeats > 0) events.add("  (the line above " + repeats + " more time" + (repeats > 1 ? "s" : "") + ")");
        repeats = 0;
    }

    /** Takes the lines listed since the last call. */
    public static synchronized List<String> takeEvents() {
        flushRepeats();
        lastEvent = null;
        List<String> taken = new ArrayList<>(events);
        events.clear();
        return taken;
    }

    public static synchronized void drawLayout(String layout) {
        frameLayouts.add(layout);
    }

    public static synchronized void drawText(String text, int x, int y, int color) {
        frameTexts.put(x + "," + y + " " + text, "\"" + text + "\" at " + x + "," + y + (color == -1 ? "" : String.format(" in #%08x", color)));
    }

    /** Ends a frame: what it drew becomes the current frame. */
    public static synchronized void endFrame() {
        shownLayouts = frameLayouts;
        shownTexts = frameTexts;
        frameLayouts = new LinkedHashSet<>();
        frameTexts = new LinkedHashMap<>();
    }

    public static synchronized Set<String> layouts() {
        return new LinkedHashSet<>(shownLayouts);
    }

    public static synchronized Map<String, String> texts() {
        return new LinkedHashMap<>(shownTexts);
    }
}
