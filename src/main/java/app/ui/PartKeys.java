/*
 * Loads the bone effect patterns from boneEffect.bin inside avatar/bone_effect.zip and serves them
 * by pattern id. boneNames fixes the bone order used by pattern entries, by AvatarData's bone
 * lists and by effect file names. getPattern finds nothing until load has run, and each pattern is
 * an ArrayList of Pair(bone index, variant).
 */
package app.ui;

import android.util.Log;
import android.util.Pair;
import android.util.SparseArray;

import app.config.ReportConfig;

import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUnzip;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.ArrayList;

// シングルトン: スレッドアンセーフ（複数スレッドからの同時初期化でインスタンスが二重生成される可能性があるため要同期化）
public class PartKeys {

    public static final String[] boneNames = {
            "Origin", "Hips", "Spine", "LeftShoulder",
            "LeftArm", "LeftForeArm", "LeftHand", "bow_lower",
            "bow_upper", "RightShoulder", "RightArm", "RightForeArm",
            "RightHand", "Head", "LeftUpLeg", "RightUpLeg",
            "LeftLeg", "LeftFoot", "RightLeg", "RightFoot",
            "throw"
    };

    // the name the avatar editor reads the same keys by
    public static final String[] names = boneNames;

    private static PartKeys instance;
    /**
     * Pattern id to an ArrayList of Pair(Integer bone index, Integer variant).
     */
    private SparseArray patternLists = null;

    private PartKeys() { patternLists = new SparseArray(); }

    public static PartKeys getInstance() {
        if (instance == null)
            instance = new PartKeys();
        return instance;
    }

    public void load() {
        try {
            byte[] data = NativeUnzip.getZipedFile("avatar/bone_effect.zip", "boneEffect.bin");
            if (data.length != 0) {
                byte[] decompressed = NativeConnection.h3(data);
                ByteArrayInputStream bais = new ByteArrayInputStream(decompressed);
                DataInputStream stream = new DataInputStream(bais);
                // The record count is read first, then one comma-separated text record for each
                // pattern.
                int count = NativeConnection.o0(stream);
                for (int i = 0; i < count; i++) {
                    String line = NativeConnection.r0(stream);
                    line = line.replaceAll("\r", "");
                    // A record reads id,bone,variant,bone,variant...: "12,Head,3,LeftHand,7"
                    // stores pattern 12 as [(13, 3), (6, 7)].
                    String[] tokens = line.split(",");
                    int pid = Integer.valueOf(tokens[0]).intValue();
                    ArrayList bones = new ArrayList();
                    for (int j = 1; j < tokens.length; j += 2) {
                        String boneName = tokens[j];
                        // A bone name not found in boneNames falls back to index 0, Origin.
                        int boneIdx = 0;
                        for (int b = 0; b < boneNames.length; b++) {
                            if (boneNames[b].equals(boneName)) {
                                boneIdx = b;
                                break;
                            }
                        }
                        // A record whose last bone name has no variant throws here; the catch then
                        // ends the whole load, and only the patterns appended before that record
                        // are kept.
                        Integer variant = Integer.valueOf(tokens[j + 1]);
                        variant.intValue();
                        bones.add(new Pair(boneIdx, variant));
                    }
                    // SparseArray.append is fastest with ascending ids, and a repeated id replaces
                    // the earlier list.
                    patternLists.append(pid, bones);
                }
                stream.close();
                bais.close();
            } else {
                if (ReportConfig.getReleaseMode() == 1)
                    Log.e("TEST", "data.length==0");
            }
        } catch (Exception e) {
            // Any failure, including an unparsable number, is swallowed, and it is logged only in
            // release mode 1.
            if (ReportConfig.getReleaseMode() == 1)
                Log.e("TEST", String.valueOf(e));
        }
    }

    public ArrayList getPattern(int pid) {
        // Returns null for an id that was not loaded, which playPattern treats as nothing to play.
        return (ArrayList) patternLists.get(pid);
    }
}
