/*
 * Reads island settings from text entries in land/land_setting2.zip through NativeUnzip and keeps
 * them in static fields that the lookup methods query. load() must run first. Until it has, or
 * when an entry is missing or empty, the lists stay null and the lookups fall back to defaults:
 * rotation and height adjustment allowed, no special animations, null swim pairs and origin house
 * positions. loadLandSettings also sets values on IslandItemStorage and IslandManager2. House
 * positions load only when GameConfig.houseFloorEnabled is 1.
 */
package app.island;

import android.util.Log;
import android.util.Pair;
import android.util.SparseArray;

import com.galnenia.iruna_alpha.Native.NativeUnzip;

import geometry.TouchPoint;

import app.config.GameConfig;
import app.config.ReportConfig;

import java.util.ArrayList;

public abstract class IslandConfig {

    public static   int[]       adjustHeights;
    /**
     * Integer ids from ISLAND_OBJ_DRAW_LATER; the list is recreated each time that key is seen, so
     * a repeated key keeps only its last line's ids.
     */
    public static   ArrayList   drawLaterIds;
    private static  int[]       specialAnimIds;
    private static  int[]       noRotationIds;
    private static  int[]       noHeightIds;
    /**
     * Keyed by item id; each value is a Pair of two Integers read from land_swim_pos.dat.
     */
    private static  SparseArray swimPositions;
    /**
     * Keyed by item id with TouchPoint values; stays null unless the house floor feature is on and
     * its file has data.
     */
    private static  SparseArray housePositions;

    public static void load() {
        loadLandSettings();
        loadSwimPositions();
        if (GameConfig.houseFloorEnabled == 1) {
            loadHousePositions();
        }
    }

    /**
     * Tokens are parsed one at a time, so a bad token is logged and skipped without losing the
     * rest, and -1 is dropped: "3,x,-1,7" adds 3 and 7. drawLaterIds must already exist.
     */
    private static void parseDrawLaterIds(String s) {
        String[] tokens = s.split(",");
        for (int i = 0; i < tokens.length; i++) {
            try {
                int id = Integer.parseInt(tokens[i]);
                if (id != -1) {
                    drawLaterIds.add(Integer.valueOf(id));
                    if (ReportConfig.getReleaseMode() == 1) {
                        Log.i("mytest", "island object draw later:" + id);
                    }
                }
            } catch (NumberFormatException e) {
                if (ReportConfig.getReleaseMode() == 1) {
                    Log.i("mytest", "island object draw later ERROR!");
                }
            }
        }
    }

    /**
     * Returns a new (0, 0) point when nothing is loaded or the id is unknown, so callers never get
     * null; a hit returns the stored instance itself.
     */
    public static TouchPoint getHousePosition(int itemId) {
        if (housePositions == null) {
            return new TouchPoint(0.0f, 0.0f);
        }
        TouchPoint p = (TouchPoint) housePositions.get(itemId);
        return p == null ? new TouchPoint(0.0f, 0.0f) : p;
    }

    /**
     * Unlike getHousePosition, returns null both when the table was never loaded and when the id
     * is absent.
     */
    public static Pair getSwimPosition(int itemId) {
        if (swimPositions == null) {
            return null;
        }
        return (Pair) swimPositions.get(itemId);
    }

    /**
     * Type codes listed under ISLAND_OBJ_NOT_HEIGHT return false; every other code, or any code
     * when that list was never loaded, returns true.
     */
    public static boolean canAdjustHeight(MapObjectBase obj) {
        if (noHeightIds != null) {
            for (int id : noHeightIds) {
                if (id == obj.getTypeCode()) return false;
            }
        }
        return true;
    }

    public static boolean canRotate(MapObjectBase obj) {
        if (obj.getActionId() == 14) return false;
        if (noRotationIds != null) {
            for (int id : noRotationIds) {
                if (id == obj.getTypeCode()) return false;
            }
        }
        return true;
    }

    public static boolean isSpecialAnimation(int actionId) {
        if (specialAnimIds == null) return false;
        for (int i = 0; i < specialAnimIds.length; i++) {
            if (specialAnimIds[i] == actionId) return true;
        }
        return false;
    }

    private static void loadHousePositions() {
        byte[] data = NativeUnzip.getZipedFile("land/land_setting2.zip", "house_floor_pos.dat");
        if (data == null) return;
        if (data.length == 0) return;

        housePositions = new SparseArray();
        String text = new String(data);
        // Carriage returns are removed before splitting on the line separator, and anything after
        // // on a line is dropped.
        text = text.replaceAll("\r", "");
        String[] lines = text.split(System.getProperty("line.separator"));
        for (int i = 0; i < lines.length; i++) {
            lines[i] = lines[i].split("//")[0];
        }
        for (int i = 0; i < lines.length; i++) {
            String[] tokens = null;
            // Blank and comment-only lines are skipped. Each other line is id,x,y; a malformed
            // line is logged and skipped, and a repeated id replaces the earlier point.
            if (lines[i].length() == 0) continue;
            tokens = lines[i].split(",");
            try {
                int itemId = Integer.parseInt(tokens[0]);
                TouchPoint p = new TouchPoint(Float.parseFloat(tokens[1]),
                                               Float.parseFloat(tokens[2]));
                housePositions.put(itemId, p);
            } catch (Exception ex) {
                if (ReportConfig.getReleaseMode() == 1) {
                    Log.e("TEST", "ERROR readHouseFloorPos " + ex);
                }
            }
        }
    }

    private static void loadLandSettings() {
        byte[] data = NativeUnzip.getZipedFile("land/land_setting2.zip", "land_setting.txt");
        if (data == null) return;
        if (data.length == 0) return;

        String text = new String(data);
        // Like the other loaders, carriage returns are stripped first so CRLF files parse.
        text = text.replaceAll("\r", "");
        String[] lines = text.split(System.getProperty("line.separator"));
        for (int i = 0; i < lines.length; i++) {
            // Keys are matched by substring, not equality. This loop has no try block, so a
            // non-numeric value throws NumberFormatException out of load(), and a matching line
            // without = throws ArrayIndexOutOfBoundsException.
            String[] tokens = lines[i].split("=");

            if (tokens[0].indexOf("ADJUST_HEIGHT_LIST") >= 0) {
                String[] parts = tokens[1].split(",");
                adjustHeights = new int[parts.length];
                for (int j = 0; j < parts.length; j++) {
                    adjustHeights[j] = Integer.parseInt(parts[j]);
                }
            }
            if (tokens[0].indexOf("EGG_MAX_ID") >= 0) {
                IslandItemStorage.maxIslandItemId = Integer.parseInt(tokens[1]);
            }
            if (tokens[0].indexOf("ISLAND_SET_ABLE_MAX") >= 0) {
                IslandManager2.setDefaultMaxObjects(Integer.parseInt(tokens[1]));
            }
            if (tokens[0].indexOf("ISLAND_OBJ_DRAW_LATER") >= 0) {
                drawLaterIds = new ArrayList();
                parseDrawLaterIds(tokens[1]);
            }
            if (tokens[0].indexOf("ISLAND_SPECIAL_ANIMATION") >= 0) {
                String[] parts = tokens[1].split(",");
                specialAnimIds = new int[parts.length];
                for (int j = 0; j < parts.length; j++) {
                    specialAnimIds[j] = Integer.parseInt(parts[j]);
                }
            }
            if (tokens[0].indexOf("ISLAND_OBJ_NOT_ROTATION") >= 0) {
                String[] parts = tokens[1].split(",");
                noRotationIds = new int[parts.length];
                for (int j = 0; j < parts.length; j++) {
                    noRotationIds[j] = Integer.parseInt(parts[j]);
                }
            }
            if (tokens[0].indexOf("ISLAND_OBJ_NOT_HEIGHT") >= 0) {
                String[] parts = tokens[1].split(",");
                noHeightIds = new int[parts.length];
                for (int j = 0; j < parts.length; j++) {
                    noHeightIds[j] = Integer.parseInt(parts[j]);
                }
            }
        }
    }

    private static void loadSwimPositions() {
        byte[] data = NativeUnzip.getZipedFile("land/land_setting2.zip", "land_swim_pos.dat");
        if (data == null) return;
        if (data.length == 0) return;

        swimPositions = new SparseArray();
        String text = new String(data);
        text = text.replaceAll("\r", "");
        String[] lines = text.split(System.getProperty("line.separator"));
        for (int i = 0; i < lines.length; i++) {
            // Each line is three space-separated integers, so "12 3 -4" maps 12 to (3, -4). Lines
            // that fail to parse, including a trailing empty line, are logged and skipped.
            String[] tokens = lines[i].split(" ");
            try {
                int key = Integer.parseInt(tokens[0]);
                Pair p = new Pair(Integer.parseInt(tokens[1]), Integer.parseInt(tokens[2]));
                // append acts like put, but it is cheapest when keys arrive in ascending order; a
                // repeated key overwrites.
                swimPositions.append(key, p);
            } catch (Exception ex) {
                if (ReportConfig.getReleaseMode() == 1) {
                    Log.e("TEST", "ERROR readSwimPos " + ex);
                }
            }
        }
    }
}
