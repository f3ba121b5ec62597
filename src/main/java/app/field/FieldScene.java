/*
 * Holds one field scene's display settings and prepares a map for drawing. getBgmFiles parses the
 * BGM index and fills the shared static bgmTracks for the stage's hundred group. It returns the
 * zips the stage needs. draw reads bgmTracks[0] for stages outside the field-id range, so
 * getBgmFiles must have run by then. draw registers the field model files and loads canvas colours
 * and fog from the map zip or the built-in tables. It pushes them to MapManager, Fog and
 * GlTextRenderer, then starts or stops music. release drops the per-scene arrays and frees the
 * bitmap that draw loaded.
 */
package app.field;

import app.config.CrashReporter;
import app.config.GameConfig;
import app.skill.ObjectMarker;
import app.ui.Fog;
import app.ui.GlTextRenderer;
import audio.BgmPlayer;
import audio.SePlayer;
import geometry.Vector3;

import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeGraphics;
import com.galnenia.iruna_alpha.Native.NativeUnzip;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.ArrayList;

public abstract class FieldScene {
    /**
     * Fallback fog start distance per map group, indexed by stageId / 100 - 1 and used only when
     * the map zip has no canvas file. All four tables have 49 entries, so groups 1 to 49 are
     * covered. For stage 2305 the index is 22, giving near 400 and far 450.
     */
    protected static final int[] fogNearTable = {10, 10, 30, 30, 30, 30, 40, 20, 20, 20, 20, 20, 0, 0, 10, 60, 20, 0, 80, 80, 120, 120, 400, 499, 100, 30, 65, 599, 599, 20, 90, 20, 55, 30, 55, 10, 1999, 50, 100, 30, 799, 799, 799, 15, 1, 20, 20, 35, 0};
    protected static final int[] fogFarTable = {900, 700, 100, 160, 80, 80, 130, 80, 170, 160, 160, 160, 200, 200, 400, 200, 80, 160, 100, 160, 160, 160, 450, 500, 500, 120, 350, 600, 600, 700, 680, 500, 260, 1000, 260, 300, 2000, 800, 2000, 500, 800, 800, 800, 800, 700, 300, 2000, 650, 500};
    protected static final int[][] fogColorTable = {{138, 129, 106}, {178, 226, 224}, {214, 252, 251}, {40, 50, 60}, {34, 33, 31},
            {230, 230, 240}, {230, 240, 240}, {20, 20, 20}, {245, 245, 200}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0},
            {0, 0, 0}, {201, 215, 238}, {35, 30, 40}, {220, 255, 190}, {20, 20, 20}, {0, 0, 0}, {10, 10, 10},
            {252, 136, 58}, {252, 136, 58}, {250, 250, 250}, {250, 250, 250}, {0, 0, 0}, {50, 50, 50}, {100, 100, 100},
            {214, 252, 251}, {214, 252, 251}, {155, 226, 255}, {200, 220, 255}, {180, 220, 255}, {235, 240, 245},
            {160, 200, 255}, {235, 240, 245}, {200, 220, 255}, {200, 220, 255}, {180, 200, 230}, {121, 122, 140},
            {20, 100, 90}, {255, 170, 10}, {200, 210, 255}, {255, 90, 0}, {210, 215, 235}, {245, 245, 225},
            {153, 145, 136}, {225, 255, 255}, {215, 225, 235}, {255, 250, 220}};
    protected static final int[][] backColorTable = {{203, 185, 176}, {203, 185, 176}, {214, 252, 251}, {40, 50, 60}, {34, 33, 31},
            {230, 230, 240}, {230, 240, 240}, {0, 0, 0}, {245, 245, 200}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0},
            {0, 0, 0}, {201, 210, 238}, {35, 30, 40}, {220, 255, 190}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}, {252, 136, 58},
            {252, 136, 58}, {250, 250, 250}, {250, 250, 250}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}, {214, 252, 251},
            {214, 252, 251}, {155, 226, 255}, {0, 0, 0}, {255, 255, 255}, {0, 0, 0}, {255, 255, 255}, {0, 0, 0},
            {200, 220, 255}, {200, 220, 255}, {180, 200, 230}, {35, 61, 129}, {0, 0, 0}, {0, 0, 0}, {200, 210, 255},
            {255, 90, 0}, {230, 235, 225}, {245, 245, 225}, {231, 224, 220}, {225, 255, 255}, {235, 235, 235},
            {255, 250, 220}};
    /**
     * Holds up to three track ids written by getBgmFiles. It is static, so every scene shares it
     * and each call overwrites it. A slot that was not set holds -1.
     */
    protected static int[] bgmTracks = null;
    protected String text;
    protected int backColor[] = null;
    protected int fogColor[] = null;
    protected int fogFar = 0;
    protected int fogNear = 0;
    protected Vector3[] positions = null;
    protected String fileNames[] = null;
    protected String infoNames[] = null;
    /**
     * showMin and showMax become GlTextRenderer's near and far planes in draw.
     */
    protected int showMax = 0;
    protected int showMin = 0;
    protected int stageId = 0;
    protected int state = 0;

    /**
     * Returns strArr unchanged and ignores i.
     */
    public static String[] passThrough(int i, String[] strArr) {
        return strArr;
    }

    /**
     * Reads the table left by the latest getBgmFiles call. stageId is not used, and i must be 0 to
     * 2.
     */
    public static int getBgmTrack(int stageId, int i) {
        return bgmTracks[i];
    }

    /**
     * The result lists the map zip, then the info zip of the hundred group, then one bgm/<id>.zip
     * per positive track. For stageId 2305, mapIdEvent is 23 and the info entry is
     * mapinfo/map2300.zip.
     */
    public static String[] getBgmFiles(int stageId) {
        String[] strArr;
        ArrayList arrayList = new ArrayList();
        int mapIdEvent = stageId / 100;
        arrayList.add(MapManager.getMapZipName(stageId));
        arrayList.add("mapinfo/map" + mapIdEvent + "00.zip");
        // The reset comes before parsing, so a stage with no index line ends with all slots at -1
        // and adds no bgm zips.
        bgmTracks = new int[]{-1, -1, -1};
        byte[] zipedFile = NativeConnection.decodeData(NativeUnzip.getZipedFile("bgm/index.zip", "index.bin"));
        try {
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(zipedFile);
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            // index.bin holds an int count followed by that many strings, both read through
            // NativeConnection.
            int count = NativeConnection.readInt(dataInputStream);
            ArrayList arrayList2 = new ArrayList();
            for (int i2 = 0; i2 < count; i2++) {
                arrayList2.add(NativeConnection.readString(dataInputStream));
            }
            strArr = (String[]) arrayList2.toArray(new String[0]);
        } catch (Exception e) {
            strArr = null;
        }
        int i3 = 0;
        while (true) {
            if (i3 >= strArr.length) {
                break;
            }
            String[] parts = strArr[i3].split("=");
            // Each line is key=ids. Only the line whose key is the group plus "00" counts, such as
            // "2300" for stage 2305, and the search stops at the first match.
            if (parts.length != 2 || !(mapIdEvent + "00").equals(parts[0])) {
                i3++;
            } else {
                // Drops anything after a carriage return, removes spaces and splits on commas, so
                // "12, 34\r" gives 12 and 34. Ids past the third are ignored. A non-number is
                // reported and leaves its slot at -1.
                String[] trackIds = parts[1].split("\r")[0].replaceAll(" ", "").split(",");
                for (int i4 = 0; i4 < trackIds.length && i4 < bgmTracks.length; i4++) {
                    try {
                        bgmTracks[i4] = Integer.parseInt(trackIds[i4]);
                    } catch (Exception unused) {
                        CrashReporter.report(new Throwable("bgm:" + stageId + "," + i4 + "," + trackIds[i4]));
                    }
                }
                break;
            }
        }
        for (int i5 = 0; i5 < bgmTracks.length; i5++) {
            // Zero and negative ids are both skipped, so no zip is added for them.
            if (bgmTracks[i5] > 0) {
                arrayList.add("bgm/" + bgmTracks[i5] + ".zip");
            }
        }
        String[] strArr2 = new String[arrayList.size()];
        for (int i6 = 0; i6 < arrayList.size(); i6++) {
            strArr2[i6] = (String) arrayList.get(i6);
        }
        return strArr2;
    }

    /**
     * Sets defaults first: black colours, fog 20 to 80 and show range 1 to 80. It then overrides
     * them from IRUNA_Canvas.dat in the map zip. When that file is missing or empty, it takes the
     * group's row from the static tables, and a group outside 1 to 49 keeps the defaults.
     */
    private void loadCanvasConfig(String str) {
        this.backColor = new int[]{0, 0, 0};
        this.fogColor = new int[]{0, 0, 0};
        this.fogNear = 20;
        this.fogFar = 80;
        this.showMin = 1;
        this.showMax = 80;
        byte[] zipedFile = NativeUnzip.getZipedFile(str, "IRUNA_Canvas.dat");
        if (zipedFile == null || zipedFile.length == 0) {
            int mapIdEvent = (this.stageId / 100) - 1;
            if (mapIdEvent >= 0 && mapIdEvent < fogNearTable.length) {
                // The table rows are assigned by reference, so backColor and fogColor then share
                // arrays with the static tables. Only the file branch writes elements, and it
                // works on the fresh arrays made above.
                this.backColor = backColorTable[mapIdEvent];
                this.fogColor = fogColorTable[mapIdEvent];
                this.showMin = 1;
                this.fogNear = fogNearTable[mapIdEvent];
                // The fallback also uses the far distance as the show maximum, for example 450 for
                // stage 2305.
                int i = fogFarTable[mapIdEvent];
                this.showMax = i;
                this.fogFar = i;
                return;
            }
            return;
        }
        // Lines that do not split into exactly two parts around "=" are skipped. A trailing
        // carriage return is cut from the value.
        for (String line : new String(zipedFile).split(System.getProperty("line.separator"))) {
            String[] parts = line.split("=");
            if (parts.length == 2) {
                parts[1] = parts[1].split("\r")[0];
                // FieldKey.valueOf throws IllegalArgumentException for a key outside FieldKey, and
                // parseInt throws on a non-numeric value. Neither exception is caught in this
                // method.
                switch (FieldKey.valueOf(parts[0])) {
                    case backR:
                        this.backColor[0] = Integer.parseInt(parts[1]);
                        break;
                    case backG:
                        this.backColor[1] = Integer.parseInt(parts[1]);
                        break;
                    case backB:
                        this.backColor[2] = Integer.parseInt(parts[1]);
                        break;
                    case FogR:
                        this.fogColor[0] = Integer.parseInt(parts[1]);
                        break;
                    case FogG:
                        this.fogColor[1] = Integer.parseInt(parts[1]);
                        break;
                    case FogB:
                        this.fogColor[2] = Integer.parseInt(parts[1]);
                        break;
                    case Fog_Near:
                        this.fogNear = Integer.parseInt(parts[1]);
                        break;
                    case Fog_Far:
                        this.fogFar = Integer.parseInt(parts[1]);
                        break;
                    case showMin:
                        this.showMin = Integer.parseInt(parts[1]);
                        break;
                    case showMax:
                        this.showMax = Integer.parseInt(parts[1]);
                        break;
                    // bgm1 and bgm2 are valid keys but are ignored here.
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Lists the keys allowed in IRUNA_Canvas.dat. valueOf is used, so the file text must match
     * these names exactly, case included.
     */
    private enum FieldKey {
        backR,
        backG,
        backB,
        FogR,
        FogG,
        FogB,
        Fog_Near,
        Fog_Far,
        showMin,
        showMax,
        bgm1,
        bgm2
    }

    /**
     * Each array element is nulled before the array is dropped. The bitmap loaded in draw is
     * freed. The static bgmTracks is left as it is.
     */
    public void release() {
        String[] strArr = this.fileNames;
        if (strArr != null) {
            for (int i = 0; i < strArr.length; i++) {
                strArr[i] = null;
            }
            this.fileNames = null;
        }
        String[] strArr2 = this.infoNames;
        if (strArr2 != null) {
            for (int i2 = 0; i2 < strArr2.length; i2++) {
                strArr2[i2] = null;
            }
            this.infoNames = null;
        }
        NativeGraphics.finalizeBMP("field_0_0.bmp");
        this.backColor = null;
        this.fogColor = null;
        Vector3[] vector3Arr = this.positions;
        if (vector3Arr != null) {
            for (int i3 = 0; i3 < vector3Arr.length; i3++) {
                vector3Arr[i3] = null;
            }
            this.positions = null;
        }
        this.text = null;
    }

    public int getState() {
        return this.state;
    }

    /**
     * i picks the start entry in positions, so positions must already be filled and i must be in
     * range.
     */
    public final void draw(MapManager mapManager, int i) {
        // Rounds down to the hundred, so stage 2305 gives 2300. Groups 2800 and 6200 turn sorting
        // off and all others turn it on.
        int mapIdEvent = (this.stageId - (this.stageId % 100));
        if (mapIdEvent == 2800 || mapIdEvent == 6200) {
            NativeGraphics.setUseSort(false);
        } else {
            NativeGraphics.setUseSort(true);
        }
        String mapPath = MapManager.getMapPath(this.stageId);
        // For each index below GameConfig.fieldFileCount, field_N.d4d is added as a static object
        // and field_N_obj.d4d as a dynamic one. Each is added only if the map zip contains it.
        for (int i2 = 0; i2 < GameConfig.fieldFileCount; i2++) {
            String str = "field_" + i2 + ".d4d";
            if (NativeUnzip.checkZipedFile(mapPath, str)) {
                mapManager.addStaticObject(mapPath, str, mapIdEvent);
            }
            String str2 = "field_" + i2 + "_obj.d4d";
            if (NativeUnzip.checkZipedFile(mapPath, str2)) {
                mapManager.addDynamicObject(mapPath, str2, mapIdEvent);
            }
        }
        // This must run before the MapManager calls below, which read backColor, fogColor and the
        // fog range it sets.
        loadCanvasConfig(mapPath);
        mapManager.setViewRect(this.backColor[0], this.backColor[1], this.backColor[2], 255);
        mapManager.setScaledRect(this.fogColor[0], this.fogColor[1], this.fogColor[2], 0);
        mapManager.setViewPos(this.fogNear, this.fogFar);
        // positions[i] gives x and z as the touch point and y as the zoom value.
        mapManager.setTouchPoint(this.positions[i].x, this.positions[i].z);
        mapManager.setZoomValue(this.positions[i].y);
        mapManager.loadField(this.stageId, "field_0_0.bmp");
        mapManager.loadMapImage(this.stageId);
        GlTextRenderer.nearPlane = this.showMin;
        GlTextRenderer.farPlane = this.showMax;
        // Fog reads back the values just handed to MapManager, so the setters above must come
        // first.
        Fog.setFogParams(mapManager.getScaledRect(), mapManager.getViewX(), mapManager.getViewY());
        Fog.setFogColor(mapManager.getScaledRect());
        Fog.setFogRange(mapManager.getViewX(), mapManager.getViewY());
        SePlayer.getInstance().stopLoop();
        // Stages in the field-id range play the object marker's id and stop music when there is no
        // marker. Other stages play the first track from getBgmFiles, or stop music when it is -1.
        if (MapManager.isInFieldIdRange(this.stageId)) {
            ObjectMarker marker = NativeConnection.getObjectMarker();
            if (marker != null) {
                BgmPlayer.getInstance().requestBgm("" + marker.getId(), true);
            } else {
                BgmPlayer.getInstance().stopPlayer();
            }
        } else if (bgmTracks[0] < 0) {
            BgmPlayer.getInstance().stopPlayer();
        } else {
            this.text = String.format("%d", new Object[]{Integer.valueOf(bgmTracks[0])});
            BgmPlayer.getInstance().requestBgm(this.text, true);
        }
    }

    public void setState(int i) {
        this.state = i;
    }

    /**
     * The next draw overwrites these values, because loadCanvasConfig always resets showMin and
     * showMax.
     */
    public void setShowRange(int i, int i2) {
        this.showMin = i;
        this.showMax = i2;
    }
}
