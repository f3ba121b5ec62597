/*
 * Keeps eight per-character mascot display values, read from the app's shared preferences under
 * keys prefixed with W, the resource index and the player name. They are cached in an array that
 * setValue updates along with the stored value. getMascotState folds the values at indices 5 and 7
 * into a state code, which sendSetting passes to the native connection.
 */
package app.skill;

import android.content.SharedPreferences;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import app.player.PlayerActor;
import app.config2.FileSizeTable;

public class MascotSettings {
    /**
     * Index i of keys names values[i]; getValue and setValue accept only 0 to 7.
     */
    private static final String[] keys = new String[]{"mascot_my_num", "mascot_my_area", "mascot_friend_num", "mascot_friend_area", "mascot_pt_area", "mascot_pt_num", "mascot_no_pt_area", "mascot_no_pt_mum"};
    public static MascotSettings instance = new MascotSettings();
    private int[] values;
    private String prefix = "";

    private MascotSettings() {
        load();
    }

    public static MascotSettings getInstance() {
        return instance == null ? (instance = new MascotSettings()) : instance;
    }

    public void load() {
        this.values = new int[8];
        // The prefix is fixed here, so setValue keeps writing under the player name that was
        // current at the last load.
        this.prefix = "W" + FileSizeTable.getResourceIndex() + PlayerActor.getInstance2().getName();
        SharedPreferences prefs = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0);
        this.values[0] = prefs.getInt(this.prefix + keys[0], 2);
        this.values[1] = prefs.getInt(this.prefix + keys[1], 9);
        this.values[2] = prefs.getInt(this.prefix + keys[2], 2);
        this.values[3] = prefs.getInt(this.prefix + keys[3], 9);
        this.values[4] = prefs.getInt(this.prefix + keys[4], 2);
        this.values[5] = prefs.getInt(this.prefix + keys[5], 1);
        this.values[6] = prefs.getInt(this.prefix + keys[6], 2);
        this.values[7] = prefs.getInt(this.prefix + keys[7], 1);
        // Indices 1, 5 and 7 are capped at 9 only on load; setValue stores any value.
        if (this.values[1] > 9) {
            this.values[1] = 9;
        }
        if (this.values[5] > 9) {
            this.values[5] = 9;
        }
        if (this.values[7] > 9) {
            this.values[7] = 9;
        }
    }

    public void sendSetting() {
        NativeConnection.sendVicinageMascotSetting(getMascotState());
    }

    public int getValue(int key) {
        if (key < 0 || key >= 8) {
            return -1;
        }
        return this.values[key];
    }

    /**
     * Both values positive gives 0, only the value at 5 gives 1, only the one at 7 gives 2, and
     * neither gives 4; for example, 1 and 0 give 1.
     */
    public int getMascotState() {
        int ptValue = getValue(5);
        int noPtValue = getValue(7);
        if (ptValue > 0) {
            if (noPtValue > 0) {
                return 0;
            } else {
                return 1;
            }
        } else if (noPtValue > 0) {
            return 2;
        } else {
            return 4;
        }
    }

    public void setValue(int key, int value) {
        if (key < 0 || key >= 8) {
            return;
        }
        SharedPreferences prefs = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(this.prefix + keys[key], value);
        // The cached value is updated even if commit returns false.
        editor.commit();
        this.values[key] = value;
    }

    public int getMode() {
        return getMascotState();
    }
}
