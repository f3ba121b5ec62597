package game;

import android.util.SparseArray;

import java.util.Vector;

/**
 * The transform items the player holds, as NativeConnection.loadTransformItems reads them: one
 * entry per usable item, and per item id the count of each kind. The tree holds no table of
 * buffer types or model files per item, so every item has buffer type 0 and no files.
 */
public class TransformItemManager {
    private static final TransformItemManager instance = new TransformItemManager();
    private static final String[] NO_FILES = new String[] { "", "", "", "" };

    private Vector<TransformItem> items = new Vector<TransformItem>();
    private SparseArray<SparseArray<Integer>> countTable = new SparseArray<SparseArray<Integer>>();

    public static TransformItemManager getInstance() {
        return instance;
    }

    public int getBufferType(int itemId) {
        return 0;
    }

    public String[] getFiles(int bufferType) {
        return NO_FILES;
    }

    public void setCountTable(SparseArray<SparseArray<Integer>> countTable) {
        this.countTable = countTable;
    }

    public void setItems(Vector<TransformItem> items) {
        this.items = items;
    }

    /** Nothing in the tree reads a view derived from the items, so there is nothing to rebuild. */
    public void rebuild() {
    }
}
