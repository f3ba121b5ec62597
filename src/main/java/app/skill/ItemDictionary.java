/*
 * Maps display names to numeric ids. getItemCategoryId first matches a name against localized
 * category strings that have fixed ids, then falls back to an equipment dictionary; getEquipId and
 * getStarAbilityId read their dictionaries directly. Each dictionary is loaded once, on first use,
 * from a file inside stall.zip. The file is read as Shift-JIS lines of id,name into a name-to-id
 * map that keeps file order.
 */
package app.skill;

import android.util.Log;
import android.util.SparseArray;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUnzip;

import app.config.ReportConfig;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class ItemDictionary
{
    private static ItemDictionary instance = new ItemDictionary();
    private SparseArray itemIndex = null;
    private HashMap starAbilityIds = null;
    private HashMap equipIds = null;

    private ItemDictionary() {
    }

    /**
     * The map is assigned before reading, so a failed or empty load leaves it empty rather than
     * null and is never retried; later lookups then miss.
     */
    private void loadEquipDictionary() {
        if (this.equipIds == null) {
            this.equipIds = new LinkedHashMap();

            try {
                byte[] data = NativeUnzip.getZipedFile("stall.zip", "stall/EquipDictionary.dat");
                if (data.length != 0) {
                    ByteArrayInputStream stream = new ByteArrayInputStream(data);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "sjis"));
                    while (true) {
                        String line = reader.readLine();
                        if (line == null) {
                            break;
                        }
                        // Each line is "id,name".
                        String[] columns = line.replaceAll("\r", "").split(",");
                        // A line without a comma or with a non-numeric id throws, and the catch
                        // below absorbs it. Reading stops there, and lines already read stay. A
                        // repeated name keeps the id from its last line.
                        String name = columns[1];
                        Integer id = Integer.valueOf(columns[0]);
                        this.equipIds.put(name, id);
                    }
                    reader.close();
                    stream.close();
                    return;
                }
                // Empty data and exceptions are logged only in release mode 1.
                if (ReportConfig.getReleaseMode() == 1) {
                    Log.e("TEST", "data.length==0");
                    return;
                }
            } catch (Exception e) {
                if (ReportConfig.getReleaseMode() == 1) {
                    Log.e("TEST", String.valueOf(e));
                }
            }

        }
    }

    /**
     * Loads the star ability dictionary by the same steps and rules as loadEquipDictionary.
     */
    private void loadStarAbilityDictionary() {
        if (this.starAbilityIds == null) {
            this.starAbilityIds = new LinkedHashMap();

            try {
                byte[] data = NativeUnzip.getZipedFile("stall.zip", "stall/StarAbilityDictionary.dat");
                if (data.length != 0) {
                    ByteArrayInputStream stream = new ByteArrayInputStream(data);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "sjis"));
                    while (true) {
                        String line = reader.readLine();
                        if (line == null) {
                            break;
                        }
                        // Each line is "id,name".
                        String[] columns = line.replaceAll("\r", "").split(",");
                        String name = columns[1];
                        Integer id = Integer.valueOf(columns[0]);
                        this.starAbilityIds.put(name, id);
                    }
                    reader.close();
                    stream.close();
                    return;
                }
                if (ReportConfig.getReleaseMode() == 1) {
                    Log.e("TEST", "data.length==0");
                    return;
                }
            } catch (Exception e) {
                if (ReportConfig.getReleaseMode() == 1) {
                    Log.e("TEST", String.valueOf(e));
                }
            }

        }
    }

    public static ItemDictionary getInstance() {
        return instance;
    }

    /**
     * Fixed names win over the dictionary; for example, the localized item_category_bow string
     * gives 99. Unmatched names consult the equipment dictionary only in test mode 0 and otherwise
     * give -1. A null category throws at the first equals.
     */
    public int getItemCategoryId(String category) {
        if (category.equals(ISFramework.getString("item_category_body"))) {
            return 20;
        } else if (category.equals(ISFramework.getString("item_category_body_island"))) {
            return 132;
        } else if (category.equals(ISFramework.getString("item_category_head"))) {
            return 36;
        } else if (category.equals(ISFramework.getString("item_category_head_island"))) {
            return 148;
        } else if (category.equals(ISFramework.getString("item_category_special"))) {
            return 52;
        } else if (category.equals(ISFramework.getString("item_category_sword"))) {
            return 19;
        } else if (category.equals(ISFramework.getString("item_category_sword_island"))) {
            return 147;
        } else if (category.equals(ISFramework.getString("item_category_bow"))) {
            return 99;
        } else if (category.equals(ISFramework.getString("item_category_nail"))) {
            return 115;
        } else if (category.equals(ISFramework.getString("item_category_rod"))) {
            return 83;
        } else if (category.equals(ISFramework.getString("item_category_throw"))) {
            return 131;
        } else if (category.equals(ISFramework.getString("item_category_island_sword"))) {
            return 24;
        } else if (category.equals(ISFramework.getString("item_category_island_rod"))) {
            return 88;
        } else if (category.equals(ISFramework.getString("item_category_island_bow"))) {
            return 104;
        } else if (category.equals(ISFramework.getString("item_category_island_nail"))) {
            return 120;
        } else if (category.equals(ISFramework.getString("item_category_island_throw"))) {
            return 136;
        } else {
            if (ReportConfig.getTestMode() == 0) {
                this.loadEquipDictionary();
                if (this.equipIds != null && this.equipIds.containsKey(category)) {
                    return ((Integer) this.equipIds.get(category)).intValue();
                }
            }

            return -1;
        }
    }

    /**
     * Loads the dictionary regardless of test mode; an unknown or null name gives -1.
     */
    public int getEquipId(String name) {
        this.loadEquipDictionary();
        return this.equipIds.containsKey(name) ? ((Integer) this.equipIds.get(name)).intValue() : -1;
    }

    /**
     * Null returns 0 without loading, and unknown names also give 0, not -1.
     */
    public int getStarAbilityId(String name) {
        if (name == null) {
            return 0;
        } else {
            this.loadStarAbilityDictionary();
            return this.starAbilityIds.containsKey(name) ? ((Integer) this.starAbilityIds.get(name)).intValue() : 0;
        }
    }
}
