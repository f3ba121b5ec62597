/*
 * Loads a house and the land around it for an island item, then forwards per-frame calls to the
 * two loaded layers. loadHouse must succeed first. It creates both layers and reads the house
 * rectangle into bounds from a binary entry in the pack zip. loadLand and getCenter read that
 * rectangle, and tick and pause call the layers without null checks. release drops the layers and
 * the rectangle.
 */
package game.island;

import android.util.Log;

import app.config.ReportConfig;
import app.island.FieldCharacter;
import app.island.IslandConfig;
import app.island.IslandPet;
import app.skill.ItemCategory;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUnzip;
import geometry.TouchPoint;
import geometry.Vector3;
import terrain.HeightField;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class IslandLandLoader {
    private IslandPet houseLayer = null;
    private FieldCharacter landLayer = null;
    /**
     * House rectangle read by loadHouse: origin x, origin y, width, height. It is null before
     * loadHouse and after release.
     */
    private int[] bounds = null;
    /**
     * Integer division, so bounds {10, 20, 3, 2} give the center (11, 21).
     */
    private int centerX() { return bounds[0] + bounds[2] / 2; }
    private int centerY() { return bounds[1] + bounds[3] / 2; }

    /**
     * Can be called more than once, because the null checks skip layers that are already released.
     */
    public void release() {
        if (houseLayer != null) {
            houseLayer.onIdle();
            houseLayer = null;
        }
        if (landLayer != null) {
            landLayer.onIdle();
            landLayer = null;
        }
        bounds = null;
    }

    /**
     * Requires a successful loadHouse, since both layers are dereferenced without null checks.
     */
    public void tick() {
        houseLayer.onEnd();
        landLayer.onEnd();
    }

    public void pause() {
        houseLayer.onSpawn();
        landLayer.onSpawn();
    }

    public Vector3 getCenter() {
        return new Vector3(centerX(), 0, centerY());
    }

    /**
     * Builds a height field from the item's pack and marks the house footprint, plus a one-cell
     * border, with override value 1. It then hands the field to app.island.IslandManager. Example:
     * bounds {10, 20, 3, 2} mark x 9..13 and y 19..22, which is 20 cells. Needs bounds from
     * loadHouse. Returns false only when the item has no category.
     */
    public boolean loadLand(int itemId) {
        ItemCategory category = NativeConnection.getItemCategory(itemId);
        if (category != null) {
            // Only the low 16 bits of cooldown select the pack, so 0x00010007 gives pack 7 and the
            // zip land/pack_7.zip.
            int packId = category.cooldown & 0xFFFF;
            int mapSlot = category.slot;
            String landZip = "land/pack_" + packId + ".zip";
            String mapPath = "pack_" + packId + "/height_" + mapSlot + ".bmp";
            HeightField field = new HeightField();
            field.reload(landZip, mapPath);
            field.setFallbackBitmap(field.getMainBitmap());
            field.setHeightScaleOffset(0.1f, 0);
            for (int dx = -1; dx < bounds[2] + 1; ++dx) {
                for (int dy = -1; dy < bounds[3] + 1; ++dy) {
                    field.putOverride(bounds[0] + dx, bounds[1] + dy, 1);
                }
            }
            app.island.IslandManager.getInstance().setImages(field);
            return true;
        }
        return false;
    }

    /**
     * Creates both layers from the item's pack and places the house layer at its configured
     * position. Then it reads the house entry: an int header, four bounds ints and a closing byte
     * that must be 255. Returns false for a missing category, a negative pack or house index, a
     * loadAnimation result of 65535, a missing entry, a wrong closing byte or an IOException.
     */
    public boolean loadHouse(int itemId) {
        ItemCategory category = NativeConnection.getItemCategory(itemId);
        if (category != null) {
            int packId = category.cooldown & 0xFFFF;
            int houseIndex = category.slot;
            int floorIndex = category.tier;
            if (packId >= 0 && houseIndex >= 0) {
                String landZip = "land/pack_" + packId + ".zip";
                String d4dPath = "pack_" + packId + "/home_" + houseIndex + ".d4d";
                String floorPath = "pack_" + packId + "/floor_" + houseIndex + ".mbac";
                String floorBmp = "pack_" + packId + "/floor_" + floorIndex + ".bmp";
                houseLayer = new IslandPet();
                if (houseLayer.loadAnimation(landZip, "", floorPath, floorBmp) == 65535) {
                    return false;
                }
                TouchPoint touchPoint = IslandConfig.getHousePosition(itemId);
                houseLayer.setPosition(new Vector3(touchPoint.x, 0, touchPoint.y));
                landLayer = new FieldCharacter();
                landLayer.loadModel(landZip, d4dPath);
                // Declared outside the try so the catch can log it; it stays 0 if the read fails
                // before this point.
                int header = 0;
                try {
                    byte[] zipData = NativeUnzip.getZipedFile(landZip, "pack_" + packId + "/house_" + houseIndex + ".bin");
                    if (zipData == null) {
                        return false;
                    }
                    ByteArrayInputStream inputStream = new ByteArrayInputStream(zipData);
                    DataInputStream dataInputStream = new DataInputStream(inputStream);
                    bounds = new int[4];
                    // leading int of the house file, shown in the error log
                    header = dataInputStream.readInt();
                    for (int i = 0; i < 4; ++i) {
                        bounds[i] = dataInputStream.readInt();
                    }
                    if ((dataInputStream.readByte() & 0xFF) != 255) {
                        return false;
                    } else {
                        // A range of 0 selects the default offset 21, 21. Otherwise the low byte
                        // and bits 16-23 are used, so 0x00140018 gives 24 and 20.
                        if (category.range == 0) {
                            app.island.IslandManager.getInstance().setCameraOffset(21, 21);
                        } else {
                            app.island.IslandManager.getInstance().setCameraOffset(category.range & 0xFF, category.range >> 16 & 0xFF);
                        }
                        return true;
                    }
                } catch (IOException e) {
                    if (ReportConfig.getReleaseMode() == 1) {
                        Log.e("TEST", "家モデル読み込みエラー[" + header + "]");
                    }
                }
            }
        }
        return false;
    }
}
