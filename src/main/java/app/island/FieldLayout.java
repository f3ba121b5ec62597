/*
 * Describes the files of one land pack for field n, taking every path from the pack directory
 * chosen by n2.
 */
package app.island;

import geometry.Vector3;

public class FieldLayout
extends LandPack {
    /**
     * Each array holds one path; for n = 5 and n2 = 2 the first base path is pack_2/field_5_a.d4d.
     * Only sprites[0] is set, so sprites[1] stays null.
     */
    public FieldLayout(int n, int n2) {
        this.landId = n;
        this.bmpNames = new String[1];
        this.bmpNames[0] = "pack_" + n2 + "/field_" + n + "_a.d4d";
        this.bmpFiles = new String[1];
        this.bmpFiles[0] = "pack_" + n2 + "/field_" + n + "_b.d4d";
        this.pointNames = new String[1];
        this.pointNames[0] = "pack_" + n2 + "/sub_" + n + ".d4d";
        this.pointFiles = new String[1];
        this.pointFiles[0] = "pack_" + n2 + "/sub_" + n + ".bin";
        this.textNames = new String[1];
        this.textNames[0] = "pack_" + n2 + "/sub_" + n + ".mbac";
        this.textFiles = new String[1];
        this.textFiles[0] = "pack_" + n2 + "/sub_" + n + ".bmp";
        this.bmpFile = "pack_" + n2 + "/height_" + n + ".bmp";
        this.colorFile = "pack_" + n2 + "/f_height_" + n + ".bmp";
        this.sprites = new Vector3[2];
        this.sprites[0] = new Vector3(40.0f, 0.0f, 40.0f);
    }
}
