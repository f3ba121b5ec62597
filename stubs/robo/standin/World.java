// Stand-in: the game's world, read from the plain data file stubs/world.txt. The file holds
// sections ("[name]"), each with rows of fields split by "|" (or "key = value" lines); the
// stand-ins' getters answer from it in the formats that the client's parsers read, and the
// requests that change what a later getter answers change it here (plain state, no game rules).
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class World {
    public static final Path FILE = Paths.get(System.getProperty("standin.world", "stubs/world.txt"));
    private static final Map<String, List<String[]>> sections = new LinkedHashMap<>();
    private static final Map<String, String> values = new LinkedHashMap<>();
    private static boolean loaded;

    private World() {}

    private static synchronized void load() {
        if (loaded) return;
        loaded = true;
        List<String> lines;
        try {
            lines = Files.readAllLines(FILE, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("the world file " + FILE.toAbsolutePath() + " can't be read", e);
        }
        String section = "";
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.startsWith("[") && line.endsWith("]")) {
                section = line.substring(1, line.length() - 1).trim();
                sections.computeIfAbsent(section, k -> new ArrayList<>());
            } else if (line.contains("=") && !line.contains("|")) {
                int eq = line.indexOf('=');
                values.put(qualified(section, line.substring(0, eq).trim()), line.substring(eq + 1).trim());
            } else {
                String[] fields = line.split("\\|", -1);
                for (int i = 0; i < fields.length; i++) fields[i] = fields[i].trim();
                sections.computeIfAbsent(section, k -> new ArrayList<>()).add(fields);
            }
        }
    }

    private static String qualified(String section, String key) {
        return section.isEmpty() ? key : section + "." + key;
    }

    /** The rows of a section, live: a request that changes the world changes this list. */
    public static synchronized List<String[]> rows(String section) {
        load();
        return sections.computeIfAbsent(section, k -> new ArrayList<>());
    }

    /** A "key = value" of a section, as "section.key". */
    public static synchronized String value(String key, String otherwise) {
        load();
        return values.getOrDefault(key, otherwise);
    }

    public static int number(String key, int otherwise) {
        return Integer.parseInt(value(key, Integer.toString(otherwise)));
    }

    public static synchronized void set(String key, String value) {
        load();
        values.put(key, value);
    }

    /** Forgets what requests changed: the next read takes the file again. */
    public static synchronized void reset() {
        sections.clear();
        values.clear();
        loaded = false;
    }
}
