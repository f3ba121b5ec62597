/*
 * Lazily built singleton that reads relic crysta shape grids from a zipped text definition into a
 * SparseArray keyed by type number, and offers rotation and scaling helpers for those grids. It
 * also parses a relic's item script to collect the number pairs of its random tables and reports
 * whether a column of them varies. Loading happens once in the constructor. A missing or
 * unparsable file leaves shapes empty or partly filled, with a toast only in release mode 1.
 */
package app.relic;

import android.util.SparseArray;

import app.config.ReportConfig;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUnzip;

import app.skill.ItemCategory;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RelicShapeLoader {
    private static RelicShapeLoader instance = null;
    /**
     * Maps a type number to a Byte[][] indexed [x][y], as built by storeShape.
     */
    private SparseArray shapes;

    public static RelicShapeLoader getInstance() {
        if (instance == null) {
            instance = new RelicShapeLoader();
        }
        return instance;
    }

    private RelicShapeLoader() {
        loadShapes();
    }

    private void loadShapes() {
        shapes = new SparseArray();

        byte[] zippedData = NativeUnzip.getZipedFile(
                "relic.zip",
                "RelicCrystaShapeDefinition.dat"
        );

        // An empty array means nothing was read, so no parsing is attempted.
        if (zippedData.length == 0) {
            if (ReportConfig.getReleaseMode() == 1) {
                ISFramework.showToast("RelicCrystaShapeDefinitionの読み込みに失敗しました。");
            }
        } else {
            ByteArrayInputStream byteStream = null;
            BufferedReader reader = null;
            try {
                byteStream = new ByteArrayInputStream(zippedData);
                reader = new BufferedReader(new InputStreamReader(byteStream));
                parseShapeFile(reader);
            } catch (Exception e) {
                if (ReportConfig.getReleaseMode() == 1) {
                    ISFramework.showToast(
                            "RelicCrystaShapeDefinition Exception:" + e.getMessage()
                    );
                }
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        // Ignored
                    }
                }
                if (byteStream != null) {
                    try {
                        byteStream.close();
                    } catch (IOException e) {
                        // Ignored
                    }
                }
            }
        }
    }

    private void parseShapeFile(BufferedReader reader) throws IOException {
        List shapeRows = new ArrayList();
        int currentType = -1;
        String line;

        while ((line = reader.readLine()) != null) {
            // Drops everything after "//"; element 0 always exists, even for an empty line.
            line = line.split("//", -1)[0];

            // Any line containing "type" starts a new shape, and its digits are joined into the
            // number, so "type 12" gives 12. A line with no digits makes parseInt throw, which
            // loadShapes catches.
            if (line.contains("type")) {
                if (currentType != -1 && shapeRows.size() > 0) {
                    storeShape(currentType, shapeRows);
                }

                line = line.replaceAll("[^0-9]", "");
                currentType = Integer.parseInt(line);
                // The list can be cleared because storeShape has already copied the rows into a
                // new array.
                shapeRows.clear();
            } else if (currentType != -1 && line.length() > 0) {
                // Splits after every digit, so each cell is a single digit: "0110" becomes four
                // cells, and "10" becomes 1 and 0.
                String[] cells = line.split("(?<=[0-9])");
                Byte[] rowData = new Byte[cells.length];

                for (int i = 0; i < cells.length; i++) {
                    rowData[i] = Byte.parseByte(cells[i]);
                }
                shapeRows.add(rowData);
            }
        }

        // Stores the last shape, because no later "type" line triggers it.
        if (currentType != -1 && shapeRows.size() > 0) {
            storeShape(currentType, shapeRows);
        }
    }

    /**
     * The width is taken from the first row. Shorter rows leave null cells and a longer row
     * throws, so every row of a type should have the same length.
     */
    private void storeShape(int type, List rows) {
        int width = ((Byte[]) rows.get(0)).length;
        int height = rows.size();
        Byte[][] shape = new Byte[width][height];

        for (int y = 0; y < rows.size(); y++) {
            for (int x = 0; x < ((Byte[]) rows.get(y)).length; x++) {
                shape[x][y] = ((Byte[]) rows.get(y))[x];
            }
        }
        shapes.put(type, shape);
    }

    /**
     * Returns the cell size that fits the rotated grid in the box, capped at a quarter of the box.
     * A 200x120 box and a 3x2 grid give min(66, 60) = 60, against a cap of min(50, 30) = 30, so 30
     * is returned. The shape must exist.
     */
    public int calcScale(int relicId, int rotationCount, int maxWidth, int maxHeight) {
        int maxScale = Math.min(maxWidth / 4, maxHeight / 4);
        Byte[][] shape = RelicShapeLoader.getInstance().getShape(relicId);
        Byte[][] rotated = RelicShapeLoader.getInstance().rotateTimes(shape, rotationCount);
        int minScale = Math.min(maxWidth / rotated.length, maxHeight / rotated[0].length);
        return Math.min(minScale, maxScale);
    }

    public Byte[][] rotateTimes(Byte[][] original, int times) {
        // The array clone copies only the outer array, and the inner arrays stay shared; with
        // times 0 that copy is returned.
        Byte[][] result = (Byte[][]) original.clone();

        for (int i = 0; i < times; i++) {
            result = rotate90(result);
        }
        return result;
    }

    /**
     * Splits the script on ";". The first entry containing "getRelic " supplies comma fields 1 and
     * 2 as keys. Each "genRandom " entry containing a key then adds its "a/b" fields: "5/20" puts
     * 5 in the first list of its pair and 20 in the second. Null lists are skipped.
     */
    public void parseRandomTable(int relicId, List outBuffer, List out1, List out2, List out3) {
        String table = NativeConnection.getItemScript(relicId);
        String[] entries = table.split(";");
        String keyIds = "";
        String costTable = "";

        for (String entry : entries) {
            if (entry.indexOf("getRelic ") != -1) {
                String[] parts = entry.split(",");
                keyIds = parts[1];
                costTable = parts[2];
                break;
            }
        }

        for (String entry : entries) {
            if (entry.indexOf("genRandom ") != -1) {
                // This is a substring match rather than an exact comparison of fields, so one
                // entry can feed both pairs of lists.
                if (entry.indexOf(keyIds) != -1) {
                    String[] parts = entry.split(",");

                    for (int i = 1; i < parts.length; i++) {
                        if (parts[i].indexOf("/") != -1) {
                            String[] values = parts[i].split("/");

                            if (outBuffer != null) {
                                outBuffer.add(Integer.parseInt(values[0]));
                            }
                            if (out1 != null) {
                                out1.add(Integer.parseInt(values[1]));
                            }
                        }
                    }
                }

                if (entry.indexOf(costTable) != -1) {
                    String[] parts = entry.split(",");

                    for (int i = 1; i < parts.length; i++) {
                        if (parts[i].indexOf("/") != -1) {
                            String[] values = parts[i].split("/");

                            if (out2 != null) {
                                out2.add(Integer.parseInt(values[0]));
                            }
                            if (out3 != null) {
                                out3.add(Integer.parseInt(values[1]));
                            }
                        }
                    }
                }
            }
        }
    }

    public Byte[][] getShape(int relicId) {
        return (Byte[][]) shapes.get(relicId);
    }

    /**
     * True as soon as two values in the third list differ: [3, 3, 5] returns true at 5, while [3,
     * 3] or an empty list returns false. An unknown or invalid category returns false without
     * parsing.
     */
    public boolean hasVariedSecond(int relicId) {
        ItemCategory category = NativeConnection.getItemCategory(relicId);

        if (category == null) {
            return false;
        } else if (!category.isValid()) {
            return false;
        } else {
            List buffer = new ArrayList();
            parseRandomTable(relicId, null, null, buffer, null);
            int first = -1;
            Iterator iterator = buffer.iterator();

            while (iterator.hasNext()) {
                Integer value = (Integer) iterator.next();
                if (first == -1) {
                    first = value;
                }
                if (first != value) {
                    return true;
                }
            }
            return false;
        }
    }

    // the colour-change menu's name: the second table of the relic's script is its colours
    public boolean hasColorVariants(int relicId) {
        // Gives the same answer as hasVariedSecond.
        return hasVariedSecond(relicId);
    }

    /**
     * Same check as hasVariedSecond, applied to the first list filled by parseRandomTable.
     */
    public boolean hasVariedFirst(int relicId) {
        ItemCategory category = NativeConnection.getItemCategory(relicId);

        if (category == null) {
            return false;
        } else if (!category.isValid()) {
            return false;
        } else {
            List buffer = new ArrayList();
            parseRandomTable(relicId, buffer, null, null, null);
            int first = -1;

            Iterator iterator = buffer.iterator();

            while (iterator.hasNext()) {
                Integer value = (Integer) iterator.next();

                if (first == -1) {
                    first = value;
                }
                if (first != value) {
                    return true;
                }
            }
            return false;
        }
    }

    public boolean hasShape(int relicId) {
        if (shapes == null) {
            return false;
        } else {
            // The lookup with a null default makes an unknown type return false.
            return shapes.get(relicId, null) != null;
        }
    }

    /**
     * Swaps the two dimensions and moves original[y][x] to rotated[x][width-1-y]. An array of
     * length 2 with inner length 3 becomes length 3 with inner length 2, and original[0][0] lands
     * at rotated[0][1].
     */
    public Byte[][] rotate90(Byte[][] original) {
        int width = original.length;
        int height = original[0].length;
        Byte[][] rotated = new Byte[height][width];

        for (int y = 0; y < width; y++) {
            for (int x = 0; x < height; x++) {
                rotated[x][width - 1 - y] = original[y][x];
            }
        }
        return rotated;
    }
}
