/*
 * Holds UV animation number lists keyed by id, read from uvAnimation.bin inside the avatar index
 * archive. The decoded file is a count followed by comma-separated lines whose first value is the
 * id and whose remaining values form the list, so "5,1,2,3" maps 5 to [1, 2, 3].
 */
package app.player;

import android.util.Log;
import android.util.SparseArray;

import app.config.ReportConfig;

import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUnzip;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.ArrayList;

public class UvAnimationCache {
    private static UvAnimationCache instance;
    private SparseArray entries = new SparseArray();

    private UvAnimationCache() {
    }

    /**
     * The instance is created on the first call.
     */
    public static UvAnimationCache getInstance() {
        if (instance == null) {
            instance = new UvAnimationCache();
        }
        return instance;
    }

    public void load() {
        try {
            byte[] zipedFile = NativeUnzip.getZipedFile("avatar/avatar_index.zip", "uvAnimation.bin");
            // An empty result is logged only in release mode 1 and leaves entries unchanged.
            if (zipedFile.length != 0) {
                byte[] decoded = NativeConnection.decode(zipedFile);
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(decoded);
                DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
                int count = NativeConnection.readInt(dataInputStream);
                for (int i = 0; i < count; i++) {
                    // Carriage returns are removed so that the last number on a line parses.
                    String[] split = NativeConnection.readString(dataInputStream).replaceAll("\r", "").split(",");
                    int intValue = Integer.valueOf(split[0]).intValue();
                    ArrayList<Integer> arrayList = new ArrayList<>();
                    for (int j = 1; j < split.length; j++) {
                        arrayList.add(Integer.valueOf(Integer.parseInt(split[j])));
                    }
                    // Entries added before a later parse failure stay in place, because the catch
                    // only logs.
                    this.entries.append(intValue, arrayList);
                }
                dataInputStream.close();
                byteArrayInputStream.close();
                return;
            }
            if (ReportConfig.getReleaseMode() == 1) {
                Log.e("TEST", "AUAdata.length==0");
            }
        } catch (Exception e) {
            if (ReportConfig.getReleaseMode() == 1) {
                Log.e("TEST", "AUA" + e);
            }
        }
    }

    /**
     * Returns null for an id that load never added.
     */
    public ArrayList getAnimation(int i) {
        return (ArrayList) this.entries.get(i);
    }
}
