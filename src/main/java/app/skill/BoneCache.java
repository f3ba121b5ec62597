/*
 * Tracks mascot actors attached to characters and keeps them posed around their owner. boneSets
 * maps a character id to a sparse map from slot index to MascotActor. bonePositions is one shared
 * scratch array of nine world points, which updateBonePositions rewrites from a position, a yaw
 * and the rows of MascotManager.offsets. Callers recompute the points for one character and read
 * them at once, before the next character overwrites them. The two sync passes push points to
 * actors through updateMove or updateFollow and drop characters that VicinageManager no longer
 * returns; drawBones renders one character's actors.
 */
package app.skill;

import android.util.SparseArray;

import app.config.GameConfig;
import app.config2.VicinageManager;
import app.player.FieldCharacter;
import app.player.MascotActor;
import app.player.SceneObject;
import app.ui.DrawQueue;
import geometry.Vector3;

import java.util.Vector;

public class BoneCache {

    private static BoneCache instance;
    /**
     * Scratch output of updateBonePositions, indexed by slot. That method loops over every row of
     * MascotManager.offsets, so the table must hold no more than nine rows.
     */
    private Vector3[] bonePositions = new Vector3[9];
    /**
     * Maps a character id to a SparseArray from slot index to MascotActor; the types are raw, so
     * every read casts.
     */
    private SparseArray boneSets = new SparseArray();

    private BoneCache() {
        for (int i = 0; i < 9; i++) {
            this.bonePositions[i] = new Vector3(0.0f, 0.0f, 0.0f);
        }
    }

    public static BoneCache getInstance() {
        if (instance == null) {
            instance = new BoneCache();
        }
        return instance;
    }

    /**
     * Does nothing if the character isn't present. boneIndex both picks the slot point and becomes
     * the inner key, so it must be 0 to 8 or the array read throws. An actor already in that slot
     * is replaced, not kept.
     */
    public void addBone(int characterId, int boneIndex, int modelType) {
        SceneObject scene = VicinageManager.getInstance().getPlayer(characterId);
        if (scene == null) {
            return;
        }

        updateBonePositions(scene.getPosition(), scene.getDirection());
        MascotActor mascot = new MascotActor(modelType);
        mascot.reset();
        mascot.setTargetId(characterId);
        mascot.setModelType(boneIndex, this.bonePositions[boneIndex]);

        SparseArray slotMap = (SparseArray) this.boneSets.get(characterId);
        if (slotMap == null) {
            slotMap = new SparseArray();
            slotMap.put(boneIndex, mascot);
            this.boneSets.put(characterId, slotMap);
        } else {
            slotMap.put(boneIndex, mascot);
        }
    }

    public void updateBonePositions(Vector3 basePosition, Vector3 rotation) {
        // rotation.y is a yaw in degrees. Only x and z are rotated; the offset's y is added
        // unchanged.
        double angleRadians = Math.toRadians(rotation.y);
        float cosY = (float) Math.cos(angleRadians);
        float sinNegY = (float) Math.sin(-angleRadians);
        int i = 0;
        // Each slot offset is rotated by the yaw angle; slots 0 and 1 use the first and third components in swapped roles.
        while (i < MascotManager.offsets.length) {
            if (i == 0 || i == 1) {
                float[][] offsets = MascotManager.offsets;
                float z = offsets[i][2];
                float x = offsets[i][0];
                // At yaw 0 (cosY 1, sinNegY 0) this gives base plus (x, y, z) as stored. At yaw 90
                // (cosY about 0, sinNegY -1), an offset (1, 0, 0) lands at (base.x, base.y, base.z
                // - 1).
                this.bonePositions[i].x = basePosition.x + -sinNegY * z + x * cosY;
                this.bonePositions[i].y = basePosition.y + offsets[i][1];
                this.bonePositions[i].z = basePosition.z + z * cosY + x * sinNegY;
            } else {
                float[][] row = MascotManager.offsets;
                float x2 = row[i][0];
                float z2 = row[i][2];
                // Slots from 2 on read the row with x and z exchanged: at yaw 0 an offset (1, 0,
                // 2) lands at base plus (2, 0, 1).
                this.bonePositions[i].x = basePosition.x + -sinNegY * x2 + z2 * cosY;
                this.bonePositions[i].y = basePosition.y + row[i][1];
                this.bonePositions[i].z = basePosition.z + x2 * cosY + z2 * sinNegY;
            }
            i++;
        }
    }

    /**
     * Draws one character's actors, with limits chosen by bit 0 of its display flags. When the bit
     * is set, availability 4 must hold and MascotSettings value 5 caps the count; otherwise
     * availability 6 and value 7 apply. Entries are visited by position, and SparseArray keeps
     * keys ascending, so the lowest slots win the cap. Model types 0, 1 and 2 are hidden while a
     * pet is active and are otherwise passed to drawBone with the motion parameter and 4, 10 or
     * 13. In render mode 1, every actor is queued on DrawQueue with the matching action instead of
     * being drawn now.
     */
    public void drawBones(FieldCharacter fc) {
        int characterId = fc.getCharId();
        if (this.boneSets.get(characterId) == null) {
            return;
        }
        int i = 0;
        if ((fc.getDisplayFlags() & 1) != 0) {
            if (!MascotManager.getInstance().isAvailable(4)) {
                return;
            }
            SparseArray boneSet = (SparseArray) this.boneSets.get(characterId);
            int boneCount = boneSet.size();
            int maxDisplay = MascotSettings.getInstance().getValue(5);
            // Example: slots {0, 3, 5} with a cap of 2 draw slots 0 and 3; the loop never passes
            // nine entries.
            while (i < 9 && i < boneCount && i < maxDisplay) {
                MascotActor mascot = (MascotActor) boneSet.get(boneSet.keyAt(i), null);
                if (mascot != null) {
                    switch (mascot.getModelType()) {
                        case 0:
                            if (fc.isPetActive()) {
                                break;
                            }
                            if (GameConfig.renderMode == 1) {
                                DrawQueue.getInstance().drawAt(mascot, MascotActor.MascotAction.DrawBonePosLeftArm.ordinal());
                                break;
                            }
                            mascot.drawBone(fc.getMotionParam(), 4);
                            break;
                        case 1:
                            if (fc.isPetActive()) {
                                break;
                            }
                            if (GameConfig.renderMode == 1) {
                                DrawQueue.getInstance().drawAt(mascot, MascotActor.MascotAction.DrawBonePosRightArm.ordinal());
                                break;
                            }
                            mascot.drawBone(fc.getMotionParam(), 10);
                            break;
                        case 2:
                            if (fc.isPetActive()) {
                                break;
                            }
                            if (GameConfig.renderMode == 1) {
                                DrawQueue.getInstance().drawAt(mascot, MascotActor.MascotAction.DrawBonePosHead.ordinal());
                                break;
                            }
                            mascot.drawBone(fc.getMotionParam(), 13);
                            break;
                        default:
                            if (GameConfig.renderMode == 1) {
                                DrawQueue.getInstance().drawAt(mascot, MascotActor.MascotAction.Draw.ordinal());
                                break;
                            }
                            mascot.draw();
                            break;
                    }
                }

                i++;
            }
            return;
        }

        // Same drawing as above, under the other availability flag and cap.
        if (!MascotManager.getInstance().isAvailable(6)) {
            return;
        }
        SparseArray boneSet = (SparseArray) this.boneSets.get(characterId);
        int boneCount = boneSet.size();

        int maxDisplay;
        for (maxDisplay = MascotSettings.getInstance().getValue(7); i < 9 && i < boneCount && i < maxDisplay; i++) {
            MascotActor mascot = (MascotActor) boneSet.get(boneSet.keyAt(i), (Object) null);
            if (mascot != null) {
                switch (mascot.getModelType()) {
                    case 0:
                        if (fc.isPetActive()) {
                            break;
                        }

                        if (GameConfig.renderMode == 1) {
                            DrawQueue.getInstance().drawAt(mascot, MascotActor.MascotAction.DrawBonePosLeftArm.ordinal());
                            break;
                        }

                        mascot.drawBone(fc.getMotionParam(), 4);
                        break;
                    case 1:
                        if (fc.isPetActive()) {
                            break;
                        }

                        if (GameConfig.renderMode == 1) {
                            DrawQueue.getInstance().drawAt(mascot, MascotActor.MascotAction.DrawBonePosRightArm.ordinal());
                            break;
                        }

                        mascot.drawBone(fc.getMotionParam(), 10);
                        break;
                    case 2:
                        if (fc.isPetActive()) {
                            break;
                        }

                        if (GameConfig.renderMode == 1) {
                            DrawQueue.getInstance().drawAt(mascot, MascotActor.MascotAction.DrawBonePosHead.ordinal());
                            break;
                        }

                        mascot.drawBone(fc.getMotionParam(), 13);
                        break;
                    default:
                        if (GameConfig.renderMode == 1) {
                            DrawQueue.getInstance().drawAt(mascot, MascotActor.MascotAction.Draw.ordinal());
                            break;
                        }

                        mascot.draw();
                }
            }
        }

    }

    /**
     * Recomputes the points around the origin at yaw 0. Slots 0 and 1 then hold their offset rows
     * as stored, and the rest hold theirs with x and z exchanged. The actor maps are untouched.
     */
    public void resetBones() {
        this.updateBonePositions(new Vector3(0.0F, 0.0F, 0.0F), new Vector3(0.0F, 0.0F, 0.0F));
    }

    /**
     * For each tracked character, recomputes its points from the current pose and passes each
     * in-range slot's point to that actor's updateMove. The availability flag that gates the work
     * follows the same display-flag bit as in drawBones.
     */
    public void syncBonePositions() {
        Vector stale = new Vector();
        boolean hasMascot = MascotManager.getInstance().isAvailable(4);
        boolean hasMascot2 = MascotManager.getInstance().isAvailable(6);

        for (int i = 0; i < this.boneSets.size(); i++) {
            int characterId = this.boneSets.keyAt(i);
            FieldCharacter fc = VicinageManager.getInstance().getPlayer(characterId);
            if (fc == null) {
                // Removal waits until the loop ends, because deleting from boneSets while walking
                // it by position would shift later entries and skip one.
                stale.add(Integer.valueOf(characterId));
            } else if ((fc.getDisplayFlags() & 1) != 0) {
                if (hasMascot && this.boneSets.get(characterId) != null) {
                    this.updateBonePositions(fc.getPosition(), fc.getDirection());
                    SparseArray mascots = (SparseArray) this.boneSets.get(characterId);
                    for (int j = 0; j < mascots.size(); j++) {
                        int boneIndex = mascots.keyAt(j);
                        // Keys outside 0 to 8 are skipped, so the array read can't fail.
                        if (mascots.get(boneIndex) != null && boneIndex < 9 && boneIndex >= 0) {
                            ((MascotActor) mascots.get(boneIndex)).updateMove(this.bonePositions[boneIndex]);
                        }
                    }
                }
            } else if (hasMascot2 && this.boneSets.get(characterId) != null) {
                this.updateBonePositions(fc.getPosition(), fc.getDirection());
                SparseArray mascots = (SparseArray) this.boneSets.get(characterId);
                for (int j = 0; j < mascots.size(); j++) {
                    int boneIndex = mascots.keyAt(j);
                    if (mascots.get(boneIndex) != null && boneIndex < 9 && boneIndex >= 0) {
                        ((MascotActor) mascots.get(boneIndex)).updateMove(this.bonePositions[boneIndex]);
                    }
                }
            }
        }

        int i = 0;
        while (i < stale.size()) {
            // The cast to Integer unboxes to the int key that SparseArray.remove takes.
            this.boneSets.remove((Integer) stale.get(i));
            i++;
        }

    }

    /**
     * Removes one slot. The inner map stays even when it becomes empty, so drawBones still passes
     * its null check for that character and simply draws nothing.
     */
    public void removeBone(int characterId, int boneIndex, int damageType) {
        if (this.boneSets.get(characterId) != null) {
            ((SparseArray) this.boneSets.get(characterId)).remove(boneIndex);
        }
    }

    /**
     * Same walk and pruning as syncBonePositions, but each actor receives its point through
     * updateFollow.
     */
    public void applyBoneOffsets() {
        Vector stale = new Vector();
        boolean hasMascot = MascotManager.getInstance().isAvailable(4);
        boolean hasMascot2 = MascotManager.getInstance().isAvailable(6);

        for (int i = 0; i < this.boneSets.size(); i++) {
            int characterId = this.boneSets.keyAt(i);
            FieldCharacter fc = VicinageManager.getInstance().getPlayer(characterId);
            if (fc == null) {
                stale.add(Integer.valueOf(characterId));
            } else if ((fc.getDisplayFlags() & 1) != 0) {
                if (hasMascot && this.boneSets.get(characterId) != null) {
                    this.updateBonePositions(fc.getPosition(), fc.getDirection());
                    SparseArray mascots = (SparseArray) this.boneSets.get(characterId);
                    for (int j = 0; j < mascots.size(); j++) {
                        int boneIndex = mascots.keyAt(j);
                        if (mascots.get(boneIndex) != null && boneIndex < 9 && boneIndex >= 0) {
                            ((MascotActor) mascots.get(boneIndex)).updateFollow(this.bonePositions[boneIndex]);
                        }
                    }
                }
            } else if (hasMascot2 && this.boneSets.get(characterId) != null) {
                this.updateBonePositions(fc.getPosition(), fc.getDirection());
                SparseArray mascots = (SparseArray) this.boneSets.get(characterId);
                for (int j = 0; j < mascots.size(); j++) {
                    int boneIndex = mascots.keyAt(j);
                    if (mascots.get(boneIndex) != null && boneIndex < 9 && boneIndex >= 0) {
                        ((MascotActor) mascots.get(boneIndex)).updateFollow(this.bonePositions[boneIndex]);
                    }
                }
            }
        }

        int i = 0;
        while (i < stale.size()) {
            this.boneSets.remove((Integer) stale.get(i));
            i++;
        }

    }
}
