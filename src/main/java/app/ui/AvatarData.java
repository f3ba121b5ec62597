/*
 * Holds the bone-attached effect animations for one avatar, tied to an AvatarAnimator owner, in
 * two maps. Per-bone lists are reset by setDataPath or resetBoneLists and filled by addEffect.
 * Per-pattern lists are built lazily by playPattern from PartKeys and then cached. Each
 * EffectEntry loads its animation when constructed, and play advances it and draws it on its bone
 * of the owner's body, using focusId as a temporary draw target when one is set. addEffect,
 * resetBoneLists, setDataPath and playAll do nothing unless ReportConfig.getReleaseMode() returns
 * 1.
 */
package app.ui;

import android.util.Pair;
import android.util.SparseArray;

import app.config.FrameTimer;
import app.config.ReportConfig;

import com.galnenia.iruna_alpha.Native.NativeGraphics;

import game.battle.MobCache;
import app.player.AvatarAnimator;
import app.player.MbacAnimation;
import app.player.PlayerActor;

import java.util.ArrayList;
import java.util.Vector;

public class AvatarData {

    private AvatarAnimator owner;
    /**
     * Pattern id to a cached ArrayList of EffectEntry; filled only by playPattern and emptied by
     * disposeAll.
     */
    private SparseArray effectsByPattern = new SparseArray();
    /**
     * Bone index (0 to boneNames.length - 1) to an ArrayList of EffectEntry, kept in the order the
     * entries were added.
     */
    private SparseArray effectsByBone = new SparseArray();
    /**
     * -1 means EffectEntry.play draws without changing its draw target.
     */
    private int focusId = -1;
    private String dataPath;

    /**
     * Static accessors through which the inner EffectEntry reads this instance's fields.
     */
    static int getFocusId(AvatarData ad) { return ad.focusId; }
    static AvatarAnimator getOwner(AvatarData ad) { return ad.owner; }

    private AvatarData() {}

    public AvatarData(AvatarAnimator owner) {
        this();
        this.owner = owner;
    }

    public void addEffect(Pair pair) {
        if (ReportConfig.getReleaseMode() != 1)
            return;
        // The three-argument constructor tries the archive stored by the last setDataPath first,
        // then falls back to the bundled archive.
        EffectEntry entry = new EffectEntry(
                ((Integer) pair.first).intValue(),
                ((Integer) pair.second).intValue(),
                dataPath
        );
        // An entry whose animation loaded from neither archive is dropped and never reaches a bone
        // list.
        if (!EffectEntry.isLoaded(entry))
            return;

        // Creates the bone's list on first use; after setDataPath or resetBoneLists every bone
        // already has one.
        if (effectsByBone.get(((Integer) pair.first).intValue()) == null) {
            ArrayList<EffectEntry> effects = new ArrayList<>();
            effects.add(entry);
            effectsByBone.put(((Integer) pair.first).intValue(), effects);
        } else {
            ((ArrayList) effectsByBone.get(((Integer) pair.first).intValue())).add(entry);
        }
    }

    public void resetBoneLists() {
        if (ReportConfig.getReleaseMode() != 1)
            return;
        effectsByBone.clear();
        // Puts one empty list for each of the 21 PartKeys.boneNames, so later lookups by bone
        // index find a list rather than null.
        for (int i = 0; i < PartKeys.getInstance().boneNames.length; i++) {
            ArrayList<EffectEntry> effects = new ArrayList<>();
            effectsByBone.put(i, effects);
        }
    }

    public void removeEffect(int boneIndex, int entryIndex) {
        ArrayList effects = (ArrayList) effectsByBone.get(boneIndex);
        // An index at or past the list's size is ignored; a removed entry has its animation
        // released.
        if (effects != null && effects.size() > entryIndex) {
            ((EffectEntry) effects.remove(entryIndex)).dispose();
        }
    }

    /**
     * Releases every animation in both maps and leaves both maps empty, so getEffectCount returns
     * 0 and serialize writes only "00," markers until the lists are rebuilt.
     */
    public void disposeAll() {
        if (effectsByPattern != null) {
            for (int i = 0; i < effectsByPattern.size(); i++) {
                ArrayList list = (ArrayList) effectsByPattern.valueAt(i);
                for (EffectEntry entry : (ArrayList<EffectEntry>) list) {
                    entry.dispose();
                }
                list.clear();
            }
            effectsByPattern.clear();
        }
        if (effectsByBone != null) {
            for (int i = 0; i < effectsByBone.size(); i++) {
                ArrayList list = (ArrayList) effectsByBone.valueAt(i);
                for (EffectEntry entry : (ArrayList<EffectEntry>) list) {
                    entry.dispose();
                }
                list.clear();
            }
            effectsByBone.clear();
        }
    }

    public void playPattern(int patternId) {
        ArrayList effects = (ArrayList) effectsByPattern.get(patternId);
        // On the first call for a pattern its entries are built from PartKeys. An id that PartKeys
        // does not know returns here without caching anything, so the lookup repeats on each call.
        if (effects == null) {
            ArrayList<Pair> patternEntries = PartKeys.getInstance().getPattern(patternId);
            if (patternEntries == null)
                return;
            int count = patternEntries.size();
            effects = new ArrayList();
            for (int i = 0; i < count; i++) {
                Pair p = (Pair) patternEntries.get(i);
                // The two-argument constructor reads the bundled archive, trying the
                // gender-specific file first. Its load result is not checked here, so every built
                // entry is cached and played.
                EffectEntry entry = new EffectEntry(
                        ((Integer) p.first).intValue(),
                        ((Integer) p.second).intValue()
                );
                effects.add(entry);
            }
            effectsByPattern.put(patternId, effects);
        }
        // The weight is refreshed just before each play so that it follows the owner's current
        // motion.
        for (EffectEntry entry : (ArrayList<EffectEntry>) effects) {
            updateMotionMode(entry);
            entry.play();
        }
    }

    public void playAll() {
        if (ReportConfig.getReleaseMode() != 1)
            return;
        for (int i = 0; i < PartKeys.getInstance().boneNames.length; i++) {
            ArrayList effects = (ArrayList) effectsByBone.get(i);
            if (effects != null) {
                for (EffectEntry entry : (ArrayList<EffectEntry>) effects) {
                    updateMotionMode(entry);
                    entry.play();
                }
            }
        }
    }

    private void updateMotionMode(EffectEntry entry) {
        int type = owner.getMotion();
        int weight = 0;

        // An active mob outranks walking: the weight is 2 whenever MobCache reports one, 1 when
        // walking with none, and 0 otherwise.
        if (MobCache.getInstance().hasActiveMob())
            weight = 2;
        else if (type == AvatarAnimator.MotionType.WALK.ordinal())
            weight = 1;

        // The weight is applied only while isReady reports the animation at its end; otherwise the
        // previous setting stays.
        if (entry.isReady())
            entry.setWeight(weight);
    }

    public int getEffectCount(int boneIndex) {
        ArrayList effects = (ArrayList) effectsByBone.get(boneIndex);
        if (effects == null)
            return 0;
        return effects.size();
    }

    public Vector getEffectIds(int boneIndex) {
        ArrayList list = (ArrayList) effectsByBone.get(boneIndex);
        Vector ids = new Vector();
        if (list == null)
            return ids;
        int count = list.size();
        if (count == 0)
            return ids;
        for (int i = 0; i < count; i++) {
            int variant = ((EffectEntry) list.get(i)).getVariant();
            ids.add(Integer.valueOf(variant));
        }
        return ids;
    }

    public String serialize() {
        // Each bone adds its variant ids and then a "00," terminator; a missing list adds just the
        // terminator. Example: bone 0 holding variants 3 and 5, with all other lists empty, gives
        // "3,5,00," followed by "00," for each of the remaining 20 bones.
        String result = "";
        for (int i = 0; i < PartKeys.getInstance().boneNames.length; i++) {
            ArrayList list = (ArrayList) effectsByBone.get(i);
            if (list == null) {
                result = result + "00,";
                continue;
            }
            int count = list.size();
            for (int j = 0; j < count; j++) {
                EffectEntry entry = (EffectEntry) list.get(j);
                result = result + String.valueOf(entry.getVariant());
                result = result + ",";
            }
            result = result + "00,";
        }
        return result;
    }

    public void setDataPath(String path) {
        if (ReportConfig.getReleaseMode() != 1)
            return;
        dataPath = path;
        // Stores the archive path that addEffect's entries try first, then gives every bone an
        // empty list, as resetBoneLists does.
        effectsByBone.clear();
        for (int i = 0; i < PartKeys.getInstance().boneNames.length; i++) {
            ArrayList<EffectEntry> effects = new ArrayList<>();
            effectsByBone.put(i, effects);
        }
    }

    public void setFocusId(int id) {
        focusId = id;
    }

    // The names the avatar editor and AvatarAnimator use for the members above.
    public void load(String path) {
        setDataPath(path);
    }

    public void addItem(Pair pair) {
        addEffect(pair);
    }

    public void reorder(int boneIndex, int entryIndex) {
        removeEffect(boneIndex, entryIndex);
    }

    public int getCount(int boneIndex) {
        return getEffectCount(boneIndex);
    }

    public Vector getItems(int boneIndex) {
        return getEffectIds(boneIndex);
    }

    // drops every effect and leaves an empty list for each bone
    public void clear() {
        disposeAll();
        resetBoneLists();
    }

    public void commit() {
        playAll();
    }

    public void setRecordKey(int id) {
        setFocusId(id);
    }

    public void recordItem(int patternId) {
        playPattern(patternId);
    }


    // ボーンに付くエフェクト
    private class EffectEntry {
        private MbacAnimation animation;
        private String path;
        /**
         * Index into PartKeys.boneNames, used both to build the file name and as the bone the
         * effect is drawn on.
         */
        private int boneIndex;
        private int variant;
        /**
         * Timer reading at the last frame step.
         */
        private int lastStamp;
        /**
         * Set only by loadFromPath; the two-argument constructor's load path leaves it false.
         */
        private boolean loaded;

        public EffectEntry(int boneIdx, int variantId) {
            boneIndex = boneIdx;
            variant = variantId;
            loaded = false;
            load();
        }

        public EffectEntry(int boneIdx, int variantId, String filePath) {
            boneIndex = boneIdx;
            variant = variantId;
            loaded = false;
            loadFromPath(filePath);
        }

        static boolean isLoaded(EffectEntry entry) { return entry.loaded; }

        private void load() {
            animation = new MbacAnimation();
            animation.markDirty();
            // 65535 is both the starting value and the failed-load result that is tested below, so
            // the default file is tried when no gender file was attempted or when that attempt
            // failed.
            int objType = 65535;

            // 性別別エフェクトを優先ロード
            if (AvatarData.getOwner(AvatarData.this).gender == 1) {
                // Gender 1 tries the variant offset by 20000 first: bone Head with variant 3 gives
                // effect/Head_20003.d4d.
                path = "effect/" + PartKeys.getInstance().boneNames[boneIndex] + "_" + (variant + 20000) + ".d4d";
                objType = animation.loadMbacZip("avatar/bone_effect.zip", path, 0, 4f);
            }
            // 性別エフェクトが存在しなければ既定を使用
            if (objType == 65535) {
                path = "effect/" + PartKeys.getInstance().boneNames[boneIndex] + "_" + variant + ".d4d";
                objType = animation.loadMbacZip("avatar/bone_effect.zip", path, 0, 4f);
            }
            if (objType == 65535) {
                // The failure is posted to the chat log only once the scene is ready; the frame
                // setup below runs either way.
                if (PlayerActor.getInstance2().isSceneReady()) {
                    ChatLogView.getInstance().addMessage(8, 0,
                            "エフェクトの読み込みに失敗しました。【" +
                            PartKeys.getInstance().boneNames[boneIndex] + "_" + variant + ".d4d】");
                }
            }
            int totalFrames = NativeGraphics.getMaxFrame(animation.getObjectId(), 0);
            totalFrames = (totalFrames * 100) / 100;
            // The max frame is (frames - 1) * 15: a 31-frame animation gives 450.
            animation.setMaxFrame((totalFrames - 1) * 15);
        }

        private void loadFromPath(String filePath) {
            animation = new MbacAnimation();
            animation.markDirty();
            int objType = 65535;

            // ファイルパスから直接読み込み
            path = PartKeys.getInstance().boneNames[boneIndex] + "_" + variant + ".d4d";
            // The supplied archive is read without the effect/ prefix. path keeps whichever name
            // was tried last, and play draws with that name.
            objType = animation.loadMbacZipNotPass(filePath, path, 0, 4f);
            // 失敗したらデフォルト格納庫から再試行
            if (objType == 65535) {
                path = "effect/" + PartKeys.getInstance().boneNames[boneIndex] + "_" + variant + ".d4d";
                objType = animation.loadMbacZip("avatar/bone_effect.zip", path, 0, 4f);
            }
            if (objType == 65535) {
                if (PlayerActor.getInstance2().isSceneReady()) {
                    ChatLogView.getInstance().addMessage(8, 0,
                            "エフェクトの読み込みに失敗しました。【" +
                            PartKeys.getInstance().boneNames[boneIndex] + "_" + variant + ".d4d】");
                }
                loaded = false;
            } else {
                loaded = true;
            }
            int totalFrames = NativeGraphics.getMaxFrame(animation.getObjectId(), 0);
            totalFrames = (totalFrames * 100) / 100;
            animation.setMaxFrame((totalFrames - 1) * 15);
        }

        public void dispose() { animation.release(); }

        public void play() {
            // Stepping once per distinct timer reading keeps an entry from advancing twice when it
            // is played more than once at the same reading.
            int elapsed = FrameTimer.getTotalElapsedMs();
            if (elapsed != lastStamp) {
                animation.stepFrame();
                lastStamp = elapsed;
            }
            // The draw target is switched to focusId only for this draw and restored afterwards,
            // so other drawing keeps its target.
            int prevObj = animation.getDrawTarget();
            if (AvatarData.getFocusId(AvatarData.this) != -1)
                animation.setDrawTarget(AvatarData.getFocusId(AvatarData.this));

            // A result of 2 triggers a reload through load(), which reads the bundled archive no
            // matter which constructor built the entry.
            int rc = animation.drawOnBone(path,
                    AvatarData.getOwner(AvatarData.this).bodyDisplayId,
                    boneIndex, 0, true);
            animation.setDrawTarget(prevObj);

            // 2 が返ったらエフェクトを読み直す
            if (rc == 2)
                load();
        }

        public int getVariant() { return variant; }
        public boolean isReady() { return animation.isAtEnd(); }
        public void setWeight(int n) { animation.setBoneCount(n); }
    }
}
