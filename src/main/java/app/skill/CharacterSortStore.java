/*
 * Persists a character display order as comma-separated integers in the app's shared preferences.
 * saveCharacterSortOrder joins a list, loadCharacterSortOrder splits and parses it back, and
 * isValidSortOrder checks the loaded list against a character count.
 */
package app.skill;

import android.content.Context;
import android.content.SharedPreferences;

import com.galnenia.iruna_alpha.ISFramework;

import app.config.ReportConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class CharacterSortStore {
    /**
     * True only if the saved list has exactly count entries and each lies in [0, count).
     * Duplicates pass, so 0,0 is valid for count 2. Saved 2,0,1 is valid for 3 but not for 2.
     */
    public static boolean isValidSortOrder(int count) {
        List order;
        if ((order = loadCharacterSortOrder()).size() != count) {
            return false;
        } else {
            Iterator iterator = order.iterator();

            int index;
            do {
                if (!iterator.hasNext()) {
                    return true;
                }

                index = ((Integer) iterator.next()).intValue();
            } while (index >= 0 && index < count);

            return false;
        }
    }

    public static List loadCharacterSortOrder() {
        ArrayList order = new ArrayList();
        Context context = ISFramework.getActivity();
        SharedPreferences preferences = context.getSharedPreferences("IRUNA_ALPHA", 0);
        String saved = preferences.getString("CHARACTER_SORT_KEY", "");
        // Nothing saved yields an empty list, which isValidSortOrder accepts only for count 0.
        if (!saved.equals("")) {
            String[] parts = saved.split(",");
            int length = parts.length;

            for (int i = 0; i < length; ++i) {
                try {
                    order.add(Integer.valueOf(Integer.parseInt(parts[i])));
                } catch (Exception e) {
                    // A part that isn't a number is dropped, which shortens the list and makes the
                    // size check fail. The toast appears only in release mode 1.
                    if (ReportConfig.getReleaseMode() == 1) {
                        ISFramework.showToast(e.toString());
                    }
                }
            }
        }

        return order;
    }

    /**
     * Null is ignored. The list [2, 0, 1] is built as 2,0,1, and then the trailing comma is cut;
     * an empty list stores an empty string. commit writes synchronously.
     */
    public static void saveCharacterSortOrder(List order) {
        if (order != null) {
            Iterator iterator = order.iterator();

            String joined;
            for (joined = ""; iterator.hasNext(); joined = joined + (Integer) iterator.next() + ",") {
            }

            int end;
            if (joined.endsWith(",") && (end = joined.length() - ",".length()) >= 0) {
                joined = joined.substring(0, end);
            }

            SharedPreferences.Editor editor = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0).edit();
            editor.putString("CHARACTER_SORT_KEY", joined);
            editor.commit();
        }
    }
}
