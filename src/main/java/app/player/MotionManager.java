/*
 * Keeps one shared instance that loads avatar motion frame sequences and emotion definitions from
 * avatar/motion.zip and answers lookups about them. loadMotionData rebuilds every table: it stores
 * built-in sequences for ids 0 to 6, reads the sequences of the other mtra files through the
 * native loader, and then calls loadEmotionData. loadEmotionData decrypts emotion.dat line by line
 * and fills the MotionEntry list and the id tables. Queries map an animation id to a group and
 * index pair through fileAndIdPairs, then scan the entries for steps whose group and start or end
 * index match. initAllowedIds builds the unlocked id set that isAllowed and getEntryList filter
 * on.
 */
package app.player;

import android.util.Log;

import app.config.AesCipher;
import app.config.ReportConfig;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeGraphics;
import com.galnenia.iruna_alpha.Native.NativeUnzip;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

import app.ui2.MenuConfig;
import app.ui2.ShortcutManager;
import app.renbetra.ScriptManager;

public class MotionManager {
    /**
     * Created by the static initializer, so getInstance normally returns it without building a new
     * one.
     */
    static MotionManager instance;
    /**
     * Stays null until initAllowedIds runs; isAllowed checks for null before using it, so before
     * that call only entries with order -1 pass.
     */
    private ArrayList allowedIds;
    /**
     * lastId, lastSubId and lastResult form a one-slot cache for isWeaponShown, keyed on its two
     * arguments; loadEmotionData sets both keys to -1 so a reload cannot return a stale answer.
     */
    int lastId;
    boolean lastResult;
    int lastSubId;
    /**
     * Maps an avatar or motion id to its int[] of frame values; getMotionFrame and getMotionLength
     * read it.
     */
    Hashtable motionSequences = null;
    /**
     * MotionEntry objects in the order their DATA_END lines appear in emotion.dat; every entry
     * scan below walks them in that order, so the first match wins.
     */
    Vector entries = null;
    /**
     * Filled from emotionFileList; each new list replaces the previous array, and containsId
     * searches it linearly.
     */
    int[] idList = null;
    Vector sitIds = null;
    Vector standIds = null;
    /**
     * Maps an animation id to the KeyPair of group and index that steps are matched against; it
     * must be filled before any animationOrder line is parsed.
     */
    Hashtable fileAndIdPairs = null;
    Hashtable drawEffects = null;
    /**
     * Stays null unless emotion.dat has an emotionShowWeaponList line, in which case isWeaponShown
     * returns false for every input.
     */
    int[] showWeaponIds = null;
    /**
     * Only isAllowed reads this; when true and the scene is ready, it switches isAllowed to its
     * alternative rule.
     */
    boolean forceMode = false;

    /**
     * A group number, compared with MotionStep.stepId, plus an index within that group, compared
     * with a step's start or end index.
     */
    public static class KeyPair {
        public int group;
        public int index;
    }

    /**
     * Parsed from emotionUseSkill; id -1 means the emotion uses no skill, and getUseSkillSettings
     * returns null for that case.
     */
    public static class UseSkillSettings implements Cloneable {
        public Vector allowedTargets = new Vector();
        public int id = -1;
        public int level = 1;
        public int targetKind = -1;

        public UseSkillSettings() {
            this.allowedTargets.clear();
        }

        /**
         * Object.clone makes a shallow copy, so the copy shares its allowedTargets Vector with the
         * original; it returns null only if cloning throws.
         */
        public UseSkillSettings copy() {
            try {
                return (UseSkillSettings) clone();
            } catch (Exception e) {
                return null;
            }
        }
    }

    /** The steps of one emotion, as the shortcut bar reads them: get(0) is its first step. */
    public static abstract class MotionSet {
        public abstract MotionEntry.MotionStep get(int index);
    }

    /**
     * One emotion block from emotion.dat: its id, its ordered steps, display name, comment
     * strings, the sealID value kept in order, and skill settings.
     */
    public static class MotionEntry extends MotionSet implements Cloneable {
        public String[] comments;
        public String fileName;
        int id;
        int order;
        MotionStep[] steps;
        private UseSkillSettings skillSettings;

        public static class MotionStep {
            /**
             * Animation ids from shortcutInterruptID; negative values are dropped when parsing, so
             * every stored value is at least 0.
             */
            public Vector ids;
            /**
             * Group of the step's KeyPair, with startIndex and endIndex the indices of its first
             * and last pair; a single-id step has the same value in both.
             */
            public int stepId = -1;
            public int startIndex = -1;
            public int endIndex = -1;
            public int iconId = -1;
            public boolean loop = false;
            public boolean walk = false;
            /**
             * Defaults to true; only the [CANT_MOVE] tag clears it.
             */
            public boolean canMove = true;
            public boolean ignoreTime = false;
            public boolean forceNearbyEmotion = false;
            public String name = "";

            public MotionStep() {
                Vector vector = new Vector();
                this.ids = vector;
                vector.clear();
            }
        }

        /**
         * Every field first gets a default and then the given value, so the resulting entry holds
         * exactly the constructor's arguments.
         */
        public MotionEntry(int id, MotionStep[] ms, String fName, String[] comments, int order, UseSkillSettings useSkill) {
            this.id = -1;
            this.order = -1;
            this.fileName = "";
            this.comments = new String[]{""};
            new UseSkillSettings();
            this.id = id;
            this.steps = ms;
            this.fileName = fName;
            this.comments = comments;
            this.order = order;
            this.skillSettings = useSkill;
        }

        /**
         * Shallow clone: the copy shares the steps array and MotionStep objects with the stored
         * entry, so changing a step through a copy changes the stored one.
         */
        public MotionEntry copy() {
            try {
                return (MotionEntry) clone();
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * An index past the end gives null; a negative index throws
         * ArrayIndexOutOfBoundsException, and null steps throw NullPointerException.
         */
        public MotionStep getStep(int index) {
            MotionStep[] motionStepArr = this.steps;
            if (index < motionStepArr.length) {
                return motionStepArr[index];
            }
            return null;
        }

        public MotionStep get(int index) {
            return getStep(index);
        }

        /**
         * Each call returns a new shallow clone, so callers can change id, level or targetKind
         * without touching the stored settings.
         */
        public UseSkillSettings getSkillSettings() {
            return this.skillSettings.copy();
        }

        /**
         * Holds the sealID value, -1 when the block had none; isAllowed treats -1 as open to
         * everyone and -2 as blocked in force mode.
         */
        public int getOrder() {
            return this.order;
        }

        public int getId() {
            return this.id;
        }

        /**
         * A null steps array, which a block without animationOrder leaves, counts as having no
         * loop step.
         */
        public boolean hasLoopStep() {
            MotionStep[] motionStepArr = this.steps;
            if (motionStepArr == null) {
                return false;
            }
            for (MotionStep motionStep : motionStepArr) {
                if (motionStep.loop) {
                    return true;
                }
            }
            return false;
        }
    }

    static {
        instance = new MotionManager();
    }

    MotionManager() {
        initCollections();
    }

    // Maps a key of emotion.dat to the code handled in loadEmotionData
    private int keyToCode(String key) {
        if (key.equals("shortcutEmotionID")) {
            return 0;
        }
        if (key.equals("animationOrder")) {
            return 1;
        }
        if (key.equals("shortcutInterruptID")) {
            return 2;
        }
        if (key.equals("shortcutIconID")) {
            return 3;
        }
        if (key.equals("shortcutEmotionName")) {
            return 4;
        }
        if (key.equals("emotionComment")) {
            return 5;
        }
        if (key.equals("sealID")) {
            return 6;
        }
        if (key.equals("shortcutName")) {
            return 9;
        }
        if (key.equals("emotionUseSkill")) {
            return 13;
        }
        if (key.equals("DATA_END")) {
            return 99;
        }
        if (key.equals("emotionFileList")) {
            return 7;
        }
        if (key.equals("emotionFileAndIDPairList")) {
            return 8;
        }
        if (key.equals("emotionSitList")) {
            return 10;
        }
        if (key.equals("emotionStandList")) {
            return 11;
        }
        if (key.equals("emotionDrawEffectList")) {
            return 12;
        }
        return key.equals("emotionShowWeaponList") ? 14 : -1;
    }

    /**
     * The null check only matters if instance has been set back to null, because the static
     * initializer has already created one.
     */
    public static MotionManager getInstance() {
        MotionManager motionManager = instance;
        if (motionManager == null) {
            instance = new MotionManager();
        }
        return instance;
    }

    /**
     * Reads the entry list of avatar/motion.zip: an int count followed by that many strings,
     * keeping only names that contain "mtra". On any failure it returns the names collected so
     * far, possibly none, and logs only in release mode 1.
     */
    private Vector GetMotionFileList() {
        Vector esV = new Vector();
        ByteArrayInputStream InBAS = null;
        DataInputStream DIS = null;
        esV.clear();
        try {
            byte[] data = NativeUnzip.getZipFilesName("avatar/motion.zip");
            InBAS = new ByteArrayInputStream(data);
            DIS = new DataInputStream(InBAS);
            int num = NativeConnection.readInt(DIS);
            for (int i = 0; i < num; i++) {
                String fileName = NativeConnection.readString(DIS);
                if (fileName.contains("mtra")) {
                    esV.add(fileName);
                }
            }
            DIS.close();
            InBAS.close();
        } catch (Exception e) {
            if (ReportConfig.getReleaseMode() == 1) {
                ISFramework.showToast("MotionManager GetMotionFileList Err");
                Log.i("Motion", "MotionManager GetMotionFileList Err: " + e);
            }
        }
        return esV;
    }

    /**
     * Resets every table that loadMotionData and loadEmotionData fill, leaving idList an empty
     * array and showWeaponIds null. The allowed ids and the isWeaponShown cache are kept.
     */
    private void initCollections() {
        Hashtable hashtable = new Hashtable();
        this.motionSequences = hashtable;
        hashtable.clear();
        Vector vector = new Vector();
        this.entries = vector;
        vector.clear();
        this.idList = new int[0];
        Hashtable hashtable2 = new Hashtable();
        this.fileAndIdPairs = hashtable2;
        hashtable2.clear();
        Vector vector2 = new Vector();
        this.sitIds = vector2;
        vector2.clear();
        Vector vector3 = new Vector();
        this.standIds = vector3;
        vector3.clear();
        Hashtable hashtable3 = new Hashtable();
        this.drawEffects = hashtable3;
        hashtable3.clear();
        this.showWeaponIds = null;
    }

    /**
     * Returns null when use-skill is disabled, when the entry's skill id is -1, or when targetType
     * is not among allowedTargets. An id with no entry gets a new default object with id -1, not
     * null. Example: allowedTargets [2, 4] with targetType 4 returns the copied settings, while
     * targetType 3 returns null.
     */
    public UseSkillSettings getUseSkillSettings(int avatarId, int targetType) {
        if (!NativeConnection.isUseSkillEnabled()) {
            return null;
        }
        UseSkillSettings useSkillSettings = new UseSkillSettings();
        MotionManager GetInstance = getInstance();
        MotionEntry findEntry = GetInstance.findEntry(avatarId);
        if (findEntry != null) {
            UseSkillSettings skillSettings = findEntry.getSkillSettings();
            if (skillSettings == null) {
                if (ReportConfig.getReleaseMode() == 1) {
                    Log.e("motion", "useSkillSettings is null");
                }
                return null;
            } else if (skillSettings.id == -1) {
                return null;
            } else {
                boolean exist = false;
                for (int i = 0; i < skillSettings.allowedTargets.size(); i++) {
                    if (((Integer) skillSettings.allowedTargets.get(i)).intValue() == targetType) {
                        exist = true;
                    }
                }
                if (!exist) {
                    return null;
                }
                useSkillSettings = skillSettings;
            }
        }
        return useSkillSettings;
    }

    /**
     * Linear scan of the emotionFileList ids; before any list is loaded the array is empty and
     * every id gives false.
     */
    public boolean containsId(int id) {
        for (int i = 0; i < this.idList.length; i++) {
            if (this.idList[i] == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the first step whose group and start or end index match the id's KeyPair, so an
     * unmapped id or a step with no match gives false.
     */
    public boolean isLooping(int id) {
        MotionEntry.MotionStep motionStep = findStep(id);
        if (motionStep == null) {
            return false;
        }
        return motionStep.loop;
    }

    /**
     * Result is cached for the last argument pair, so repeated calls with the same frame skip the
     * pair search. Example: when (imNum, dir) maps through fileAndIdPairs to id 40 and 40 is in
     * showWeaponIds, the result is true and is cached until the arguments change.
     */
    public boolean isWeaponShown(int imNum, int dir) {
        if (this.lastId == imNum && this.lastSubId == dir) {
            return this.lastResult;
        }
        this.lastId = imNum;
        this.lastSubId = dir;
        if (this.showWeaponIds == null) {
            this.lastResult = false;
            return false;
        }
        int pairId = findIdByPair(imNum, dir);
        if (pairId < 0) {
            this.lastResult = false;
            return false;
        }
        for (int i = 0; i < this.showWeaponIds.length; i++) {
            if (pairId == this.showWeaponIds[i]) {
                this.lastResult = true;
                return true;
            }
        }
        this.lastResult = false;
        return false;
    }

    /**
     * Linear scan of the emotionSitList ids; isStandId below does the same with emotionStandList,
     * and an id may be in both lists.
     */
    public boolean isSitId(int id) {
        for (int i = 0; i < this.sitIds.size(); i++) {
            if (((Integer) this.sitIds.get(i)).intValue() == id) {
                return true;
            }
        }
        return false;
    }

    public boolean isStandId(int id) {
        for (int i = 0; i < this.standIds.size(); i++) {
            if (((Integer) this.standIds.get(i)).intValue() == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * In force mode with the scene ready, every id is allowed except one whose entry has order -2,
     * and an id with no entry is allowed too. Otherwise an unlocked id passes, and a locked one
     * passes only if its first entry has order -1, the value used when sealID is missing. An id
     * with no entry is refused.
     */
    public boolean isAllowed(int emotionId) {
        if (this.forceMode && PlayerActor.getInstance2().isSceneReady()) {
            for (int i = 0; i < this.entries.size(); i++) {
                if (((MotionEntry) this.entries.get(i)).id == emotionId && ((MotionEntry) this.entries.get(i)).getOrder() == -2) {
                    return false;
                }
            }
            return true;
        }
        ArrayList arrayList = this.allowedIds;
        // The int is boxed to Integer before contains, so it matches the Integer values that
        // initAllowedIds stores.
        if (arrayList != null && arrayList.contains(emotionId)) {
            return true;
        }
        for (int i2 = 0; i2 < this.entries.size(); i2++) {
            if (((MotionEntry) this.entries.get(i2)).getId() == emotionId) {
                return ((MotionEntry) this.entries.get(i2)).getOrder() == -1;
            }
        }
        return false;
    }

    /**
     * Builds a new menu item for each allowed entry, in file order, with the entry's id, file name
     * and comments; the first argument 6 and the 0 are passed unchanged.
     */
    public Vector getEntryList() {
        Vector vector = new Vector();
        vector.clear();
        for (int i = 0; i < this.entries.size(); i++) {
            if (isAllowed(((MotionEntry) this.entries.get(i)).getId())) {
                vector.add(new MenuConfig.MenuItem(6, ((MotionEntry) this.entries.get(i)).id, 0, ((MotionEntry) this.entries.get(i)).fileName, ((MotionEntry) this.entries.get(i)).comments));
            }
        }
        return vector;
    }

    /**
     * Ids 0 to 13 are always unlocked; the script values then add up to 320 more ids, 0 to 319, so
     * an id can be listed twice without changing what contains returns. Example: bit 3 set in
     * value 8501 unlocks id 16 + 3 = 19. This needs the script state to exist, and it ends by
     * refreshing the shortcut slots so they follow the new set.
     */
    public void initAllowedIds() {
        this.allowedIds = new ArrayList();
        this.allowedIds.clear();
        for (int iLoop = 0; iLoop <= 13; iLoop++) {
            this.allowedIds.add(Integer.valueOf(iLoop));
        }
        // Each of the values 8500..8519 holds 16 unlock bits, one per emotion id
        int i = 0;
        for (int iLoop6 = 8500; iLoop6 <= 8519; iLoop6++) {
            short eff = ScriptManager.getInstance().getState().getShortVar(iLoop6);
            for (int iLoop8 = 0; iLoop8 < 16; iLoop8++) {
                // Bit 15 makes a negative short, but the AND with eff still tests only that bit.
                short n = (short) (1 << iLoop8);
                if ((eff & n) != 0) {
                    this.allowedIds.add(Integer.valueOf(i));
                }
                i++;
            }
        }
        ShortcutManager.getInstance().refreshSlotState();
    }

    /**
     * Returns a shallow copy of the first entry with this id, or null; getMotionSet hands out the
     * same copy as a MotionSet.
     */
    public MotionEntry findEntry(int id) {
        for (int i = 0; i < this.entries.size(); i++) {
            if (((MotionEntry) this.entries.get(i)).id == id) {
                return ((MotionEntry) this.entries.get(i)).copy();
            }
        }
        return null;
    }

    public MotionSet getMotionSet(int id) {
        return findEntry(id);
    }

    /**
     * Matches the display name set from shortcutName, which is "" when the block used NONE, so
     * several entries can share one name and the first in file order wins.
     */
    public MotionEntry findEntryByName(String name) {
        for (int i = 0; i < this.entries.size(); i++) {
            if (((MotionEntry) this.entries.get(i)).fileName.equals(name)) {
                return ((MotionEntry) this.entries.get(i)).copy();
            }
        }
        return null;
    }

    /**
     * -1 means the id had no pair in emotionDrawEffectList.
     */
    public int getDrawEffect(int id) {
        if (this.drawEffects.containsKey(Integer.valueOf(id))) {
            return ((Integer) this.drawEffects.get(Integer.valueOf(id))).intValue();
        }
        return -1;
    }

    /**
     * Reverse lookup over the Hashtable keys, whose iteration order is not fixed, so if two ids
     * share a group and index either one may be returned; -1 if none matches.
     */
    public int findIdByPair(int imNum, int index) {
        for (Integer num : (Set<Integer>) this.fileAndIdPairs.keySet()) {
            int k = num.intValue();
            KeyPair v = (KeyPair) this.fileAndIdPairs.get(num);
            if (v.group == imNum && v.index == index) {
                return k;
            }
        }
        return -1;
    }

    /**
     * moveDirection 1 selects the step's last pair and any other value its first. Example: a step
     * with group 3, start 2 and end 5 looks up pair (3, 5) when moveDirection is 1 and pair (3, 2)
     * otherwise.
     */
    public int getStepId(MotionEntry.MotionStep step, int moveDirection) {
        return findIdByPair(step.stepId, moveDirection == 1 ? step.endIndex : step.startIndex);
    }

    public KeyPair getKeyPair(int id) {
        if (this.fileAndIdPairs.containsKey(Integer.valueOf(id))) {
            return (KeyPair) this.fileAndIdPairs.get(Integer.valueOf(id));
        }
        return null;
    }

    /**
     * Only the start and end indices count, so an id whose index lies strictly between them does
     * not match that step.
     */
    public MotionEntry.MotionStep findStep(int id) {
        KeyPair pair = getKeyPair(id);
        if (pair == null) {
            return null;
        }
        for (int i = 0; i < this.entries.size(); i++) {
            MotionEntry e = (MotionEntry) this.entries.get(i);
            for (int j = 0; j < e.steps.length; j++) {
                MotionEntry.MotionStep s = e.steps[j];
                if (s.stepId == pair.group && (s.startIndex == pair.index || s.endIndex == pair.index)) {
                    return s;
                }
            }
        }
        return null;
    }

    public int getMotionFrame(int id, int frameIndex) {
        if (this.motionSequences.containsKey(Integer.valueOf(id))) {
            int[] o = (int[]) this.motionSequences.get(Integer.valueOf(id));
            if (frameIndex < o.length) {
                return o[frameIndex];
            }
            return -1;
        }
        return -1;
    }

    public int getMotionLength(int id) {
        if (this.motionSequences.containsKey(Integer.valueOf(id))) {
            return ((int[]) this.motionSequences.get(Integer.valueOf(id))).length;
        }
        return -1;
    }

    /**
     * An entry is added once for each matching step, so an entry with two matching steps appears
     * twice; each element is a separate shallow copy.
     */
    public Vector getEntriesForKey(int id) {
        KeyPair pair = getKeyPair(id);
        Vector vector = new Vector();
        vector.clear();
        if (pair != null) {
            for (int i = 0; i < this.entries.size(); i++) {
                MotionEntry e = (MotionEntry) this.entries.get(i);
                for (int j = 0; j < e.steps.length; j++) {
                    MotionEntry.MotionStep s = e.steps[j];
                    if (s.stepId == pair.group && (s.startIndex == pair.index || s.endIndex == pair.index)) {
                        vector.add(e.copy());
                    }
                }
            }
        }
        return vector;
    }

    /**
     * Single-step entries are skipped, so true means the id is the first or last pair of the final
     * step of a multi-step entry. Example: in a three-step entry, a match on steps[2] gives true,
     * and a match only on steps[0] or steps[1] leaves the scan running.
     */
    public boolean isFinalStep(int id) {
        KeyPair pair = getKeyPair(id);
        if (pair == null) {
            return false;
        }
        for (int i = 0; i < this.entries.size(); i++) {
            MotionEntry e = (MotionEntry) this.entries.get(i);
            for (int j = 0; j < e.steps.length; j++) {
                if (e.steps.length != 1) {
                    MotionEntry.MotionStep s = e.steps[j];
                    if (s.stepId == pair.group && (s.startIndex == pair.index || s.endIndex == pair.index)) {
                        if (j == e.steps.length - 1) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * The cache reset comes first, so even an empty or missing emotion.dat clears stale
     * isWeaponShown answers.
     */
    public void loadEmotionData() {
        this.lastId = -1;
        this.lastSubId = -1;
        this.lastResult = false;
        byte[] EmotionDat = NativeUnzip.getZipedFile("avatar/motion.zip", "emotion.dat");
        // Without emotion.dat the tables stay as initCollections left them, apart from the
        // sequences already loaded.
        if (EmotionDat.length == 0) {
            return;
        }
        try {
            ByteArrayInputStream BAS = new ByteArrayInputStream(EmotionDat);
            BufferedReader BR = new BufferedReader(new InputStreamReader(BAS, "UTF-8"));
            // These locals hold the block being built; lines before DATA_END fill them, and
            // DATA_END turns them into one MotionEntry.
            String[] strComments = {""};
            UseSkillSettings useSkill = new UseSkillSettings();
            AesCipher crypt = new AesCipher();
            String str = "";
            MotionEntry.MotionStep[] steps = null;
            String motionFileName = "";
            int motionId = -1;
            int order = -1;
            while (true) {
                String line = BR.readLine();
                if (line == null) {
                    return;
                }
                try {
                    // Each line is decrypted on its own; a line that fails to decrypt, like any
                    // failing line, goes to the per-line handler below.
                    line = crypt.decrypt(line);
                    String data;
                    // Text after "//" is a comment; a line that is only "//" splits to an empty
                    // array and is skipped.
                    if (line.contains("//")) {
                        String[] arData = line.split("//");
                        if (arData.length == 0) {
                            continue;
                        }
                        data = arData[0];
                    } else {
                        data = line;
                    }
                    // All tabs and spaces are removed before splitting, so values can hold no
                    // spaces and "a = 1" reads as key a with value 1.
                    data = data.replace("\t", "").replace(" ", "");
                    String key;
                    if (data.contains("DATA_END")) {
                        key = "DATA_END";
                    } else {
                        String[] arKey = data.split("=");
                        // Lines with no "=" or with more than one are skipped, so values cannot
                        // contain "=".
                        if (arKey.length != 2) {
                            continue;
                        }
                        key = arKey[0];
                        str = arKey[1];
                    }
                    int code = keyToCode(key);
                    if (code == 99) {
                        // End of one emotion block
                        if (motionId != -1) {
                            // A block whose id was never set, or was reset to -1 by a failing
                            // line, is dropped here without an entry.
                            this.entries.add(new MotionEntry(motionId, steps, motionFileName, strComments, order, useSkill));
                            useSkill = new UseSkillSettings();
                            motionId = -1;
                            order = -1;
                            steps = null;
                            // Comments become null here, so a following block without an
                            // emotionComment line gets null comments.
                            strComments = null;
                        }
                        continue;
                    }
                    switch (code) {
                        case 0:
                            motionId = Integer.parseInt(str);
                            break;
                        case 1:
                            // Each comma-separated token is one step, with optional tags anywhere
                            // in it and then either one animation id or "first-last". Example:
                            // "12-15[LOOP],20" gives a looping step with group and start from the
                            // pair of 12 and end from the pair of 15, then a step whose start and
                            // end both come from the pair of 20.
                            String[] startBtnIds = str.split(",");
                            steps = new MotionEntry.MotionStep[startBtnIds.length];
                            for (int i = 0; i < startBtnIds.length; i++) {
                                steps[i] = new MotionEntry.MotionStep();
                                String startEnd = startBtnIds[i];
                                if (startEnd.contains("[LOOP]")) {
                                    steps[i].loop = true;
                                    startEnd = startEnd.replace("[LOOP]", "");
                                }
                                if (startEnd.contains("[WALK]")) {
                                    steps[i].walk = true;
                                    startEnd = startEnd.replace("[WALK]", "");
                                }
                                if (startEnd.contains("[CANT_MOVE]")) {
                                    steps[i].canMove = false;
                                    startEnd = startEnd.replace("[CANT_MOVE]", "");
                                }
                                if (startEnd.contains("[IGNORE_TIME]")) {
                                    steps[i].ignoreTime = true;
                                    startEnd = startEnd.replace("[IGNORE_TIME]", "");
                                }
                                if (startEnd.contains("[VICINAGE_FORCE_EMOTION]")) {
                                    steps[i].forceNearbyEmotion = true;
                                    startEnd = startEnd.replace("[VICINAGE_FORCE_EMOTION]", "");
                                }
                                if (startEnd.contains("-")) {
                                    String[] startEndStr = startEnd.split("-");
                                    // getKeyPair returns null for an unmapped id, and reading its
                                    // group then throws, which drops the whole block through the
                                    // catch below; so emotionFileAndIDPairList must come before
                                    // this line.
                                    KeyPair keyPair = getKeyPair(Integer.parseInt(startEndStr[0]));
                                    steps[i].stepId = keyPair.group;
                                    steps[i].startIndex = keyPair.index;
                                    steps[i].endIndex = getKeyPair(Integer.parseInt(startEndStr[1])).index;
                                } else {
                                    KeyPair keyPair2 = getKeyPair(Integer.parseInt(startEnd));
                                    steps[i].stepId = keyPair2.group;
                                    steps[i].endIndex = steps[i].startIndex = keyPair2.index;
                                }
                            }
                            break;
                        case 2:
                            // Items match steps by position and each item holds ids separated by
                            // ":". Example: "3:5,-1" gives step 0 the ids 3 and 5 and gives step 1
                            // none. More items than steps, or no animationOrder line before this
                            // one, throws and drops the block.
                            String[] countStr = str.split(",");
                            for (int i = 0; i < countStr.length; i++) {
                                String[] streamId = countStr[i].split(":");
                                for (int j = 0; j < streamId.length; j++) {
                                    int b = Integer.parseInt(streamId[j]);
                                    if (b >= 0) {
                                        steps[i].ids.add(Integer.valueOf(b));
                                    }
                                }
                            }
                            break;
                        case 3:
                            // Positional like the interrupt list; icon ids are stored as parsed,
                            // negatives included.
                            String[] iconIds = str.split(",");
                            for (int i = 0; i < iconIds.length; i++) {
                                steps[i].iconId = Integer.parseInt(iconIds[i]);
                            }
                            break;
                        case 4:
                            String[] names = str.split(",");
                            for (int i = 0; i < names.length; i++) {
                                // Each name token is used as a key to a localized string, not
                                // shown as written.
                                steps[i].name = ISFramework.getString(names[i]);
                            }
                            break;
                        case 5:
                            // NONE gives a single empty comment; any other value is looked up as a
                            // string array.
                            strComments = str.contains("NONE") ? new String[]{""} : ISFramework.getStringArray(str);
                            break;
                        case 6:
                            order = Integer.parseInt(str);
                            break;
                        case 7:
                            String[] fileIds = str.split(",");
                            // A later emotionFileList line replaces this array instead of
                            // extending it.
                            this.idList = new int[fileIds.length];
                            for (int i = 0; i < fileIds.length; i++) {
                                this.idList[i] = Integer.parseInt(fileIds[i]);
                            }
                            break;
                        case 8:
                            // Each item is "id:group:index". Example: "100:3:7" maps id 100 to
                            // group 3, index 7; an item with fewer than three parts throws and
                            // stops the rest of that line.
                            String[] pairs = str.split(",");
                            for (int i = 0; i < pairs.length; i++) {
                                String[] pairParts = pairs[i].split(":");
                                KeyPair keyPair3 = new KeyPair();
                                keyPair3.group = Integer.parseInt(pairParts[1]);
                                keyPair3.index = Integer.parseInt(pairParts[2]);
                                this.fileAndIdPairs.put(Integer.parseInt(pairParts[0]), keyPair3);
                            }
                            break;
                        case 9:
                            // The name is not reset at DATA_END, so a block without shortcutName
                            // keeps the previous block's name.
                            motionFileName = str.contains("NONE") ? "" : ISFramework.getString(str);
                            break;
                        case 10:
                            String[] sitList = str.split(",");
                            for (int i = 0; i < sitList.length; i++) {
                                this.sitIds.add(Integer.valueOf(Integer.parseInt(sitList[i])));
                            }
                            break;
                        case 11:
                            String[] standList = str.split(",");
                            for (int i = 0; i < standList.length; i++) {
                                this.standIds.add(Integer.valueOf(Integer.parseInt(standList[i])));
                            }
                            break;
                        case 12:
                            // Each item is "id:effect"; items without exactly two parts are
                            // skipped, and a repeated id keeps its last value.
                            String[] effects = str.split(",");
                            for (int i = 0; i < effects.length; i++) {
                                String[] s = effects[i].split(":");
                                if (s.length == 2) {
                                    this.drawEffects.put(Integer.parseInt(s[0]), Integer.parseInt(s[1]));
                                }
                            }
                            break;
                        case 13:
                            // Each item is a tag followed by a number. Example: "[LEVEL]3" splits
                            // on "]" into "[LEVEL" and "3", so level becomes 3. A [DEBUG_ONLY]
                            // item in release mode 0 replaces the whole settings with defaults
                            // after the loop, so that block uses no skill.
                            String[] settings = str.split(",");
                            boolean isTest = false;
                            for (int i = 0; i < settings.length; i++) {
                                String role = settings[i];
                                String[] useSkillArr = role.split("]");
                                if (role.contains("[DEBUG_ONLY]")) {
                                    if (ReportConfig.getReleaseMode() == 0) {
                                        isTest = true;
                                    }
                                } else {
                                    int argInt = Integer.parseInt(useSkillArr[1]);
                                    if (role.contains("[ID]")) {
                                        useSkill.id = argInt;
                                    } else if (role.contains("[TARGET_KIND]")) {
                                        useSkill.targetKind = argInt;
                                    } else if (role.contains("[LEVEL]")) {
                                        useSkill.level = argInt;
                                    } else if (role.contains("[ALLOW_TARGET]")) {
                                        useSkill.allowedTargets.add(Integer.valueOf(argInt));
                                    }
                                }
                            }
                            // Because the reset runs after every item is read, [DEBUG_ONLY]
                            // discards the other items whatever their position in the list.
                            if (isTest) {
                                useSkill = new UseSkillSettings();
                            }
                            break;
                        case 14:
                            String[] ids = str.split(",");
                            if (ids.length > 0) {
                                // A later list replaces the earlier array, and every value must
                                // parse or the line fails.
                                this.showWeaponIds = new int[ids.length];
                                for (int i = 0; i < ids.length; i++) {
                                    this.showWeaponIds[i] = Integer.parseInt(ids[i]);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    if (ReportConfig.getReleaseMode() == 1) {
                        Log.e("EmotionManager", "ReadEmotionData Error line: " + line + " " + e);
                    }
                    // Any failing line drops its block, because DATA_END then sees id -1 unless a
                    // later shortcutEmotionID line sets it again. The fields already filled for
                    // the block stay and carry into the next one.
                    motionId = -1;
                }
            }
        } catch (Exception e) {
            // A read failure ends loading silently
        }
    }

    /**
     * Clears every table, stores the built-in sequences for ids 0 to 6, then loads the sequences
     * of each body_N.mtra file with N above 6. Whatever happens, it finishes by running
     * loadEmotionData, so emotion parsing always sees the KeyPair table freshly cleared.
     */
    public void loadMotionData() {
        try {
            initCollections();
            int[][] motionData = {new int[]{30, 30, 30, 30, 60, 30, 60, 60, 60, 60, 45, 30, 60, 75, 30, 30, 30, 30, 30, 30, 60, 60}, new int[]{60, 24, 60, 30, 40, 30}, new int[]{30, 24, 30, 30, 40, 30, 30, 30, 30, 30, 30, 30}, new int[]{30, 24, 30, 30, 40, 30, 30, 30, 30, 30, 30, 30}, new int[]{30, 24, 30, 30, 40, 30, 30, 30, 30, 30, 30, 30}, new int[]{30, 24, 24, 30, 40, 30, 30, 30, 30, 30, 30, 30}, new int[]{30, 24, 30, 30, 40, 30, 30, 30, 30, 30, 30, 30}};
            for (int i = 0; i <= 6; i++) {
                this.motionSequences.put(Integer.valueOf(i), motionData[i]);
            }
            Vector esV = GetMotionFileList();
            Vector IdList = new Vector();
            for (int i2 = 0; i2 < esV.size(); i2++) {
                // Only names of the form body_N.mtra parse; any other name containing "mtra"
                // throws and skips loading every remaining sequence, though the emotion data still
                // loads.
                int Id = Integer.parseInt(((String) esV.get(i2)).replace("body_", "").replace(".mtra", ""));
                // Ids 0 to 6 already have sequences from the built-in table, so they are not
                // requested.
                if (Id > 6) {
                    IdList.add(Integer.valueOf(Id));
                }
            }
            int[] iIds = new int[IdList.size()];
            for (int i3 = 0; i3 < iIds.length; i3++) {
                iIds[i3] = ((Integer) IdList.get(i3)).intValue();
            }
            byte[] AvatarImData = NativeGraphics.loadAvatarMtraData(iIds);
            ByteArrayInputStream InBAS = new ByteArrayInputStream(AvatarImData);
            DataInputStream DIS = new DataInputStream(InBAS);
            // The native data is an int count, then for each file an id, a frame count and that
            // many ints, read in this order.
            int fileNum = NativeConnection.readInt(DIS);
            Log.i("Motion", "fileNum: " + fileNum);
            for (int i4 = 0; i4 < fileNum; i4++) {
                int AvatarId = NativeConnection.readInt(DIS);
                int ImNum = NativeConnection.readInt(DIS);
                int[] data = new int[ImNum];
                for (int j = 0; j < ImNum; j++) {
                    int datanum = NativeConnection.readInt(DIS);
                    // Each stored value is one less than the value read, so a value of 0 becomes
                    // -1, the same number getMotionFrame returns for a missing frame.
                    data[j] = datanum - 1;
                }
                // A native id equal to an existing key replaces that sequence.
                this.motionSequences.put(Integer.valueOf(AvatarId), data);
            }
        } catch (Exception e) {
            if (ReportConfig.getReleaseMode() == 1) {
                ISFramework.showToast("ReadPlayerMotionData Error");
                Log.i("Motion", "ReadPlayerMotionData Err: " + e);
            }
        }
        // Runs after the try block, so emotion data loads even when reading the motion sequences
        // fails.
        loadEmotionData();
    }
}
