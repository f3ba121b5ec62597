/*
 * One shared id-to-text map: put stores or overwrites the text for an id, and get returns it, or
 * null for an id never stored.
 */
package a0;

import android.util.SparseArray;

/**
 * Texts that the server sends by id during play; the server's display messages name them.
 */
public class TextTable {
    private static final TextTable instance = new TextTable();

    private final SparseArray<String> texts = new SparseArray<>();

    public static TextTable getInstance() {
        return instance;
    }

    public void put(int id, String text) {
        this.texts.put(id, text);
    }

    public String get(int id) {
        return this.texts.get(id);
    }
}
