/*
 * Keeps one avatar's equipment appearance and animation state and draws it through native calls.
 * Item setters fetch item data with NativeConnection.getItemData and turn its tier, slot, index
 * and flags into the display ids and levels that every native avatar draw call receives, so gender
 * must be set before the body and dress setters, as applyItems does. updateFrame grows frameTime
 * each tick and, when MotionManager knows the current actionType, steps through an emotion
 * playback with advanceFrame and syncActionFromState, optionally reporting motion ids to the
 * server. The render methods then draw the avatar and, gated by settings cached on PlayerActor,
 * draw or record UV-animated accessories for the four equipped item ids.
 */
package app.player;

import android.content.SharedPreferences;

import app.config.CrashReporter;
import app.config.FrameTimer;
import app.config.GameConfig;
import app.island.CameraControl;
import app.skill.CreatureHolder;
import app.ui.AvatarData;
import app.ui.CameraManager;
import app.ui.GlTextRenderer;
import app.ui.RenderObject;
import app.ui2.FriendSettings;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeGraphics;
import app.renbetra.ScriptManager;
import geometry.Vector3;
import app.config2.FileSizeTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;
import java.util.Vector;

public class AvatarAnimator extends RenderObject {

    /**
     * Records and draws per-item effects; the constructor makes one per animator, while
     * copyAllFrom makes two animators hold the same instance.
     */
    private AvatarData effectHelper;

    /**
     * Display ids, display keys and levels for head, body, weapon and back, derived by the item
     * setters and passed unchanged to the native draw calls; each level comes from decodeLevel and
     * so lies in 0..7.
     */
    boolean hasShieldAura;int backDisplayId;int backLevel;int headDisplayKey = -1;
    int headDisplayId = -1;int headLevel;int bodyLevel;
    int weaponDisplayId;int weaponLevel;int baseVariant = 1;int hairStyle;
    int faceVariant = 1;int dressId;int faceDisplayId;int effectDisplayId;
    /**
     * Starts at 0; setBodyItem replaces 0 with gender*100+101 when no item is known, and otherwise
     * stores the group found by resolveGroup.
     */
    public int bodyDisplayId;
    /**
     * Item ids of the four pieces that carry accessory effects; recordEffects and renderEffects
     * read these, while the public item getters read itemSlots instead.
     */
    private int headItemId;
    private int bodyItemId;
    private int weaponItemId;
    private int backItemId;

    /**
     * ActionType ordinal; setAction accepts 1..7, and MotionManager uses it together with motion
     * to find frame counts and emotion definitions.
     */
    public int actionType = 1;
    public int motion;
    /**
     * Elapsed time in the current motion, in units where one motion frame spans 15; updateFrame
     * adds a scaled frame delta and subtracts a motion's length once it is exceeded.
     */
    public float frameTime;
    /**
     * Set for every non-NORMAL action chosen through setAction; it also forces the head layer to
     * be drawn and marks walking as roaming.
     */
    boolean looping = false;
    /**
     * Only after enableNetworkSync are motion ids and loop-emotion stops from playback sent to the
     * server.
     */
    private boolean networkSync = false;
    /**
     * -1 means none; otherwise a draw effect id waiting for takeAnimationRequest.
     */
    private int pendingRequest = -1;
    /**
     * -1 means no request; a value of 0 or more asks updateFrame to advance past the current step
     * once its time runs out, even if the step loops.
     */
    private int idleState = -1;
    /**
     * Non-null only while a MotionManager entry is being stepped through.
     */
    private PlaybackState playback = null;
    public int gender;
    int backDisplayKey;
    /**
     * Chosen from the head item's category in setHeadItem; renderScaled passes it as the action.
     */
    int weaponType = ActionType.SWORD.ordinal();

    /**
     * Ordinals are the action numbers stored in actionType; COUNT is the exclusive upper bound
     * checked by setAction.
     */
    public enum ActionType {
        EMOTION, NORMAL, SWORD, ARROW, CLUB, CLOW, THROW, EMOTION2, COUNT;
    }

    /**
     * Ordinals index motions within an action; setAction's range check uses MotionManager's motion
     * count, not COUNT.
     */
    public enum MotionType {
        STOP, WALK, ATTACK, KNOCK_DOWN, CASTING, USE_SKILL,
        _NO_USE0, _NO_USE1, _NO_USE2, _NO_USE3,
        CRITICAL0, CRITICAL1,
        COUNT;
    }

    /**
     * Slots by index: 0 body, 1 weapon, 2 head, 4 back, 5 shield; copy clones the array so copies
     * never share it.
     */
    int[] itemSlots = new int[9];

    /**
     * Each of these tables has eight entries, one per ActionType constant before COUNT, with zeros
     * at the EMOTION, NORMAL and EMOTION2 positions.
     */
    public static final int[] weaponAttackFrames = new int[] {0,0,54*10,66*10,27*10,10*10,48*10,0};
    public static final int[] weaponSoundIds = new int[] { 0,0,10,20, 30,    70,    80,0};
    public static final int[] weaponPowers = new int[] { 0,0,500,100, 200,   100,   300,0};
    public static final int[] weaponEffectIds = new int[] { 0,0,11,21, 31,    71,    81,0};
    public static final int[] weaponDamageScales = new int[] { 0,0,700,800, 400,   200,   600,0};

    /**
     * Display-id groups; a group's position in this array is the value motionMap stores for each
     * of its ids, so the empty groups keep later indices fixed.
     */
    private static final int[][] emotionGroups;
    /**
     * Raw TreeMap from display id to group index, with boxed Integer keys and values; read only
     * through resolveGroup.
     */
    private static final TreeMap motionMap;

    static {
        int[] init0 = new int[0];
        int[] init1 = new int[0];
        int[] init3 = new int[0];
        int[] init4 = new int[0];
        int[] init6 = new int[0];
        int[] init7 = new int[0];
        int[] init8 = new int[0];
        // Example: 206 sits in the group at index 4, so motionMap maps 206 to 4, and 108 sits at
        // index 3, so it maps to 3.
        emotionGroups = new int[][] {
                init0,
                init1,
                init3,
                {106, 108},
                {206, 208},
                {103, 104, 105, 109, 111, 112},
                {203, 204, 205, 209, 211, 212},
                init4,
                init6,
                { 110, 115, 117 },
                { 210, 215, 217 },
                { 114, 118 },
                { 214, 218 },
                { 113, 123, 140 },
                { 213, 223, 240 },
                { 116, 119, 126 },
                { 216, 219, 226 },
                { 132 },
                { 232 },
                { 136 },
                { 236 },
                init7,
                init8,
                { 120, 142 },
                { 220, 242 },
                { 141 },
                { 241 }
        };
        motionMap = new TreeMap();
        // Ids are put group by group, so an id listed in two groups would keep the later group's
        // index.
        for (int g = 0; g < emotionGroups.length; ++g) {
            for (int j = 0; j < emotionGroups[g].length; ++j) {
                motionMap.put(emotionGroups[g][j], Integer.valueOf(g));
            }
        }
        // 199 and 299 belong to no group and map to themselves, so resolveGroup returns them
        // unchanged.
        motionMap.put(Integer.valueOf(199), Integer.valueOf(199));
        motionMap.put(Integer.valueOf(299), Integer.valueOf(299));
    }

    /**
     * Index of the hat range containing the weapon's slot in direct mode, fixed to 1 otherwise;
     * passed to every native draw call.
     */
    int slotIndex;

    /**
     * setAction(1, 0) puts a new animator in NORMAL with looping off and motion 0, so
     * MotionManager must be usable before any animator is built.
     */
    public AvatarAnimator() {
        this.setAction(1, 0);
        this.bodyLevel = 0;
        this.weaponLevel = 0;
        this.slotIndex = 0;
        this.backLevel = 0;
        this.headLevel = 0;
        this.effectHelper = new AvatarData(this);
        if (GameConfig.alphaTestMode == 1) {
            this.setAlphaTestFlag(1);
        }
        this.hasShieldAura = false;
    }

    /**
     * Direct weapon mode: copies index, tier and slot straight from the item, with no tier folding
     * or id overrides, and picks slotIndex from the hat range holding the slot.
     */
    private void applyItemInfo(CreatureHolder item) {
        this.itemSlots[1] = item.index;
        this.effectDisplayId = item.tier;
        this.faceDisplayId = item.slot;
        this.weaponLevel = this.decodeLevel(item.flags);
        this.slotIndex = this.findSlotIndex(item.slot);
    }

    /**
     * Draws every UV animation registered for itemId at position, facing the active camera, using
     * this avatar's body display id, gender, action, motion and frameTime; an item with no
     * registered list draws nothing.
     */
    private void renderAccessories(Vector3 position, int renderResult, int itemId) {
        Vector3 cameraPosition;
        Vector3 cameraTarget;
        // Scene mode 0 takes position and target from the primary camera rig; any other mode takes
        // them from the CameraControl mode.
        if (NativeConnection.getSceneMode() == 0) {
            cameraPosition = CameraManager.getPrimaryRig().getPosition();
            cameraTarget = CameraManager.getPrimaryRig().getTarget();
        } else {
            cameraPosition = CameraControl.getMode().getPosition();
            cameraTarget = CameraControl.getMode().getTarget();
        }

        ArrayList animations = UvAnimationCache.getInstance().getAnimation(itemId);
        if (animations != null) {
            for (int i = 0; i < animations.size(); ++i) {
                int animationId = (Integer)animations.get(i);
                NativeGraphics.RenderUvAnimation(this.bodyDisplayId, animationId, this.gender,
                        position.x, position.y, position.z, cameraTarget.x, cameraTarget.y, cameraTarget.z,
                        cameraPosition.x, cameraPosition.y, cameraPosition.z, this.actionType, this.motion,
                        FrameTimer.getTotalElapsedMs(), this.frameTime, renderResult);
            }
        }
    }

    /**
     * Treats the loaded map as a list keyed 0..size-1 and returns the key of the first range whose
     * inclusive bounds contain slot; with no match, or an empty map, it returns 0. Example: ranges
     * {0:[1,10], 1:[11,20]} and slot 15 give 1.
     */
    private int findSlotIndex(int slot) {
        HashMap ranges = FileSizeTable.loadHatRanges();

        for (int i = 0; i < ranges.size(); ++i) {
            FileSizeTable.IntRange range = (FileSizeTable.IntRange)ranges.get(i);
            if (slot >= range.min && slot <= range.end) {
                return i;
            }
        }

        return 0;
    }

    // Maps a display id to its shared group; unknown ids fall back to the hundreds of the body id.
    private int resolveGroup(int bodyId, int displayId) {
        Integer group = (Integer)motionMap.get(displayId);
        return group != null ? group.intValue() : bodyId / 100;
    }

    /**
     * Id of the running emotion entry, or -1 without playback; saveEmotion stores this value.
     */
    public int getAnimationIndex() {
        return this.playback == null ? -1 : this.playback.animation.id;
    }

    // Level is stored in bits 9-11; a set sign bit means no level.
    int decodeLevel(int flags) {
        // Example: flags 1536 has bits 9 and 10 set, so (1536 & 3584) >>> 9 gives 3.
        return (flags & Integer.MIN_VALUE) != 0 ? 0 : (flags & 3584) >>> 9;
    }

    /**
     * Like the base, face and dress setters, this only takes effect while AvatarManager reports
     * not ready; later calls are ignored.
     */
    public void setHairStyle(int hairStyle) {
        if (!AvatarManager.getInstance().isReady()) {
            this.hairStyle = hairStyle;
        }
    }

    /**
     * Hands out the pending draw effect once and clears it, so each request reaches one caller; -1
     * means nothing is waiting.
     */
    public int takeAnimationRequest() {
        int request = this.pendingRequest;
        this.pendingRequest = -1;
        return request;
    }

    public void setBaseVariant(int variant) {
        if (!AvatarManager.getInstance().isReady()) {
            this.baseVariant = variant;
        }
    }

    /**
     * True when MotionManager has an emotion definition keyed by the current actionType;
     * updateFrame, setAction and the state helpers use this to tell emotion playback from plain
     * motions.
     */
    public boolean isAnimating() {
        return MotionManager.getInstance().containsId(this.actionType);
    }

    public void setFaceVariant(int variant) {
        if (!AvatarManager.getInstance().isReady()) {
            this.faceVariant = variant;
        }
    }

    /**
     * False without playback or entry; otherwise reports whether the playing entry contains a loop
     * step.
     */
    public boolean isAnimationFinished() {
        return this.playback == null ? false : (this.playback.animation == null ? false : this.playback.animation.hasLoopStep());
    }

    /**
     * Ids above 100 are stored as given; 1..updateVersion become gender*100+id+100; anything else
     * becomes the gender's base dress gender*100+101. Example: gender 1 and id 3 with
     * updateVersion 5 give 203, and id 0 gives 201.
     */
    public void setDressId(int id) {
        if (!AvatarManager.getInstance().isReady()) {
            int updateVersion = FileSizeTable.getUpdateVersion();
            if (id > 100) {
                this.dressId = id;
            } else if (id >= 1 && updateVersion >= id) {
                this.dressId = this.gender * 100 + id + 100;
            } else {
                this.dressId = this.gender * 100 + 101;
            }
        }
    }

    /**
     * SWORD through THROW, ordinals 2 to 6.
     */
    public boolean isCombatAction() {
        return this.actionType >= AvatarAnimator.ActionType.SWORD.ordinal()
                && this.actionType <= AvatarAnimator.ActionType.THROW.ordinal();
    }

    /**
     * Unknown item ids change nothing. Unlike the head, back and shield setters there is no early
     * return for the id already equipped, so every call re-derives the display fields and, when
     * auraCheckEnabled is 1, the aura flag.
     */
    public void setWeaponItem(int itemId) {
        CreatureHolder item = NativeConnection.getItemData(itemId);
        if (item != null) {
            this.weaponItemId = itemId;
            if (GameConfig.directWeaponInfo == 1) {
                this.applyItemInfo(item);
                if (GameConfig.auraCheckEnabled == 1) {
                    this.updateSpecialFlags();
                }
            } else {
                // Non-direct mode always uses slot index 1.
                this.slotIndex = 1;
                this.itemSlots[1] = itemId;
                // Tiers below 2000 keep only their last three digits: 1506 becomes 506, while 2300
                // stays 2300.
                if (item.tier < 2000) {
                    this.effectDisplayId = item.tier % 1000;
                } else {
                    this.effectDisplayId = item.tier;
                }

                // After folding, 501 is drawn as 506.
                if (this.effectDisplayId == 501) {
                    this.effectDisplayId = 506;
                }

                this.faceDisplayId = item.slot;
                this.weaponLevel = this.decodeLevel(item.flags);
                // Unless isFlagged() is true, the checks below run in order and the last match
                // wins: a slot of 555, 557, 562, 566 or 559 is copied into the effect id, and item
                // indices 3076 and 3123 replace it with 578 or 506.
                if (!item.isFlagged()) {
                    if (this.faceDisplayId == 555) {
                        this.effectDisplayId = 555;
                    }

                    if (this.faceDisplayId == 557) {
                        this.effectDisplayId = 557;
                    }

                    if (this.faceDisplayId == 562) {
                        this.effectDisplayId = 562;
                    }

                    if (this.faceDisplayId == 566) {
                        this.effectDisplayId = 566;
                    }

                    if (this.faceDisplayId == 559) {
                        this.effectDisplayId = 559;
                    }

                    if (item.index == 3076) {
                        this.effectDisplayId = 578;
                    }

                    if (item.index == 3123) {
                        this.effectDisplayId = 506;
                    }
                }

                // Runs after itemSlots[1] is written, since updateSpecialFlags reads the weapon
                // from that slot.
                if (GameConfig.auraCheckEnabled == 1) {
                    this.updateSpecialFlags();
                }
            }
        }
    }

    /**
     * Returns -1 when nothing has been saved.
     */
    public int loadSavedEmotion() {
        SharedPreferences prefs = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0);
        return prefs.getInt("pre_emotion_key", -1);
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    /**
     * commit writes synchronously, so a following loadSavedEmotion already returns -1.
     */
    public void clearSavedEmotion() {
        SharedPreferences.Editor editor = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0).edit();
        editor.remove("pre_emotion_key");
        editor.commit();
    }

    /**
     * Actions 1..7 are taken, with looping on for all but NORMAL. Any other action ends a running
     * emotion (reset, loop emotion 0 sent to the server, NORMAL with motion 0) and otherwise
     * leaves the action alone; finishAction and setChasing pass -1 to reach this path.
     */
    public void setAction(int action, int motionIndex) {
        if (action > 0 && action < AvatarAnimator.ActionType.COUNT.ordinal()) {
            this.actionType = action;
            if (action == AvatarAnimator.ActionType.NORMAL.ordinal()) {
                this.looping = false;
            } else {
                this.looping = true;
            }
        } else if (this.isAnimating()) {
            this.reset();
            NativeConnection.SendLoopEmotionIDToServer(0);
            this.actionType = AvatarAnimator.ActionType.NORMAL.ordinal();
            this.looping = false;
            this.motion = 0;
        }

        // The motion is then checked against the resulting action's motion count: a valid
        // motionIndex is taken, otherwise the current motion stays if still in range, else it
        // falls back to STOP. Example: with 5 motions, motionIndex -1 and motion 7 give 0.
        int motionCount = MotionManager.getInstance().getMotionLength(this.actionType);
        if (motionIndex >= 0 && motionIndex < motionCount) {
            this.motion = motionIndex;
        } else if (this.motion < 0 || this.motion >= motionCount) {
            this.motion = AvatarAnimator.MotionType.STOP.ordinal();
        }
    }

    /**
     * Stores -1 when no emotion is playing, which loadSavedEmotion returns for nothing saved as
     * well.
     */
    public void saveEmotion() {
        SharedPreferences.Editor editor = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0).edit();
        editor.putInt("pre_emotion_key", this.getAnimationIndex());
        editor.commit();
    }

    /**
     * Starts with server notification, still subject to networkSync.
     */
    public boolean startAnimation(int emotionId) {
        return this.startEmotion(emotionId, true);
    }

    /**
     * Only itemSlots[5] changes: 0 clears it, an id without item data is ignored, and no display
     * field or aura flag is touched.
     */
    public void setShieldItem(int itemId) {
        if (this.itemSlots[5] != itemId) {
            if (itemId == 0) {
                this.itemSlots[5] = 0;
            } else if (NativeConnection.getItemData(itemId) != null) {
                this.itemSlots[5] = itemId;
            }
        }
    }

    public boolean startEmotion(int emotionId, boolean notify) {
        // With playback already running nothing new starts: idleState 1 asks updateFrame to
        // advance past the current step once its time runs out, resetTimeline jumps to that point
        // when the step has ignoreTime set, and false is returned.
        if (this.playback != null) {
            this.idleState = 1;
            this.resetTimeline();
            return false;
        } else {
            MotionManager.MotionEntry entry = MotionManager.getInstance().findEntry(emotionId);
            if (entry == null) {
                return false;
            } else {
                this.playback = new PlaybackState();
                this.playback.animation = entry.copy();
                this.playback.frameIndex = 0;
                // Gender 0 takes the step's startIndex as motion, gender 1 its endIndex; any other
                // gender keeps the current motion. syncActionFromState and getCurrentMotionIndex
                // use the same rule.
                switch (this.gender) {
                    case 0:
                        this.motion = this.currentFrameData().startIndex;
                        break;
                    case 1:
                        this.motion = this.currentFrameData().endIndex;
                }

                this.actionType = this.currentFrameData().stepId;
                this.frameTime = 0.0F;
                this.looping = false;
                // Only synced animators report, and only with notify set; queueInput passes false.
                if (this.networkSync && notify) {
                    NativeConnection.sendMotionIdToServer(this.getCurrentMotionIndex());
                }

                // A step whose motion has a draw effect leaves it in pendingRequest for
                // takeAnimationRequest.
                int motionId = MotionManager.getInstance().findIdByPair(this.actionType, this.motion);
                int effect = MotionManager.getInstance().getDrawEffect(motionId);
                if (effect != -1) {
                    this.pendingRequest = effect;
                }

                return true;
            }
        }
    }

    /**
     * Re-equipping the same id, or an id without item data, does nothing. The head item's category
     * also decides weaponType: 83 or 88 give CLUB, 99 or 104 ARROW, 115 or 120 CLOW, 131 or 136
     * THROW, anything else SWORD.
     */
    public void setHeadItem(int itemId) {
        if (this.itemSlots[2] != itemId) {
            CreatureHolder item = NativeConnection.getItemData(itemId);
            if (item != null) {
                this.headItemId = itemId;
                this.headDisplayId = item.tier;
                this.headDisplayKey = item.slot;
                this.headLevel = this.decodeLevel(item.flags);
                this.itemSlots[2] = itemId;
                // Unless isFlagged() is true, items 4019, 4514 and 4584 take display id and key
                // 219, items 4515, 4528 and 4567 take 219 with key 1001, and 4541 takes 219 with
                // key 1002.
                if (!item.isFlagged()) {
                    if (item.index != 4019 && item.index != 4514 && item.index != 4584) {
                        if (item.index == 4515 || item.index == 4528 || item.index == 4567) {
                            this.headDisplayId = 219;
                            this.headDisplayKey = 1001;
                        }

                        if (item.index == 4541) {
                            this.headDisplayId = 219;
                            this.headDisplayKey = 1002;
                        }
                    } else {
                        this.headDisplayId = 219;
                        this.headDisplayKey = 219;
                    }
                }

                switch (item.category) {
                    case 83:
                    case 88:
                        this.weaponType = ActionType.CLUB.ordinal();
                        break;
                    case 99:
                    case 104:
                        this.weaponType = ActionType.ARROW.ordinal();
                        break;
                    case 115:
                    case 120:
                        this.weaponType = ActionType.CLOW.ordinal();
                        break;
                    case 131:
                    case 136:
                        this.weaponType = ActionType.THROW.ordinal();
                        break;
                    default:
                        this.weaponType = ActionType.SWORD.ordinal();
                }
            }
        }
    }

    /**
     * Requests an advance only when none is pending, so repeated calls do not re-apply
     * resetTimeline.
     */
    public void restartIfIdle() {
        if (this.idleState == -1) {
            this.idleState = 1;
            this.resetTimeline();
        }
    }

    public void setLoop(boolean loop) {
        this.looping = loop;
    }

    /**
     * Moves to the next step and re-derives action and motion from it; past the last step, or
     * without playback, it calls reset, returning to NORMAL motion 0, and answers false. Example:
     * a three-step entry at index 2 resets instead of advancing.
     */
    public boolean advanceFrame(boolean notify) {
        if (this.playback != null && this.playback.frameIndex + 1 < this.playback.animation.steps.length) {
            ++this.playback.frameIndex;
            if (notify && this.networkSync) {
                NativeConnection.sendMotionIdToServer(this.getCurrentMotionIndex());
            }

            this.syncActionFromState();
            return true;
        } else {
            this.reset();
            return false;
        }
    }

    /**
     * There is no call that turns this off again; from here on playback changes and stops are sent
     * to the server.
     */
    public void enableNetworkSync() {
        this.networkSync = true;
    }

    /**
     * Reacts to a motion key: keys below 0, or keys without emotion entries, are ignored, and a
     * first step with forceNearbyEmotion drops current playback before anything else.
     */
    public void onActionChanged(int key) {
        if (key >= 0) {
            Vector entries = MotionManager.getInstance().getEntriesForKey(key);
            if (entries.size() != 0) {
                MotionManager.MotionEntry entry = (MotionManager.MotionEntry)entries.get(0);
                if (entry.steps[0].forceNearbyEmotion) {
                    this.reset();
                }

                // While playback remains, a key with no key pair or matching the current action
                // and motion changes nothing; a different entry replaces the animation but keeps
                // frameIndex, the same entry only jumps its timeline, and idleState 1 makes
                // updateFrame advance.
                if (this.playback != null) {
                    MotionManager.KeyPair pair = MotionManager.getInstance().getKeyPair(key);
                    if (pair == null || pair.index == this.motion && pair.group == this.actionType) {
                        return;
                    }

                    if (this.playback.animation.id != entry.id) {
                        this.playback.animation = entry.copy();
                    } else {
                        this.resetTimeline();
                    }

                    this.idleState = 1;
                    return;
                }

                // Without playback the entry starts from its first step, unless MotionManager
                // marks the key as a final step.
                if (!MotionManager.getInstance().isFinalStep(key)) {
                    this.startAnimation(entry.id);
                }
            }

        }
    }

    /**
     * Only steps with ignoreTime jump: frameTime becomes the full length, so 20 frames give 300,
     * and the next updateFrame delta pushes it past the length so the step ends.
     */
    public void resetTimeline() {
        if (this.playback != null && this.currentFrameData().ignoreTime) {
            this.frameTime = (float)(this.getMotionLength() * 15);
        }

    }

    /**
     * Copies stepId into actionType and picks the gender's motion index, then queues the motion's
     * draw effect; without playback nothing changes.
     */
    public void syncActionFromState() {
        MotionManager.MotionEntry.MotionStep step = this.currentFrameData();
        if (step != null) {
            this.actionType = step.stepId;
            switch (this.gender) {
                case 0:
                    this.motion = step.startIndex;
                    break;
                case 1:
                    this.motion = step.endIndex;
            }

            int motionId = MotionManager.getInstance().findIdByPair(this.actionType, this.motion);
            int effect = MotionManager.getInstance().getDrawEffect(motionId);
            if (effect != -1) {
                this.pendingRequest = effect;
            }

        }
    }

    /**
     * Adds 0.3 of the frame delta, slower than the 0.45 updateFrame uses for ordinary actions.
     */
    public void accumulateTime() {
        this.frameTime += (float)(FrameTimer.getFrameDelta() * 0.3);
    }

    /**
     * Reads weapon (slot 1) and back (slot 4) item data, skipping empty slots. The four checks run
     * in order and all set the same flag, so hasShieldAura ends true when either item has the
     * 16777216 flag bit, whatever its category, and false otherwise, including when both slots are
     * empty.
     */
    public void updateSpecialFlags() {
        CreatureHolder weaponItem = null;
        if (this.itemSlots[1] != 0) {
            weaponItem = NativeConnection.getItemData(this.itemSlots[1]);
        }

        CreatureHolder backItem = null;
        if (this.itemSlots[4] != 0) {
            backItem = NativeConnection.getItemData(this.itemSlots[4]);
        }

        boolean found = false;
        // Cleared first so removing an item can turn the aura off.
        this.hasShieldAura = false;
        if (weaponItem != null && (weaponItem.category & 148) == 148 && (weaponItem.flags & 16777216) != 0) {
            this.hasShieldAura = true;
            found = true;
        }

        if (!found && backItem != null && (backItem.category & 148) == 148 && (backItem.flags & 16777216) != 0) {
            this.hasShieldAura = true;
            found = true;
        }

        if (!found && weaponItem != null && (weaponItem.category & 148) != 148 && (weaponItem.flags & 16777216) != 0) {
            this.hasShieldAura = true;
            found = true;
        }

        if (!found && backItem != null && (backItem.category & 148) != 148 && (backItem.flags & 16777216) != 0) {
            this.hasShieldAura = true;
        }

    }

    /**
     * Copies only the four accessory item ids; display fields, slots and animation state stay as
     * they are.
     */
    public void copyItemsFrom(AvatarAnimator other) {
        this.headItemId = other.headItemId;
        this.bodyItemId = other.bodyItemId;
        this.weaponItemId = other.weaponItemId;
        this.backItemId = other.backItemId;
    }

    /**
     * Also makes this animator hold the other one's effect helper, so both refer to the same
     * AvatarData instance.
     */
    public void copyAllFrom(AvatarAnimator other) {
        this.headItemId = other.headItemId;
        this.bodyItemId = other.bodyItemId;
        this.weaponItemId = other.weaponItemId;
        this.backItemId = other.backItemId;
        this.effectHelper = other.effectHelper;
    }

    /**
     * nextTargetId -1 means the setting is not loaded yet; it is filled once from FriendSettings
     * setting 23, and a value of 1 turns recording off. Items are recorded body, back, weapon,
     * then head when asked, all under key, which callers pass as their emissive color; the key
     * goes back to -1 afterwards so later records carry no key.
     */
    public void recordEffects(boolean withHead, int key) {
        if (PlayerActor.getInstance2().nextTargetId == -1) {
            PlayerActor.getInstance2().nextTargetId = FriendSettings.getInstance().readSetting(23);
        }

        if (PlayerActor.getInstance2().nextTargetId != 1) {
            this.effectHelper.setRecordKey(key);
            this.effectHelper.recordItem(this.bodyItemId);
            this.effectHelper.recordItem(this.backItemId);
            this.effectHelper.recordItem(this.weaponItemId);
            if (withHead) {
                this.effectHelper.recordItem(this.headItemId);
            }

            this.effectHelper.setRecordKey(-1);
        }
    }

    /**
     * lastEventId works like nextTargetId in recordEffects but with setting 24; a value of 1 skips
     * drawing. An emissive color of -1 leaves emission as it is, and the flag is cleared at the
     * end so emission does not carry into later draws.
     */
    public void renderEffects(Vector3 position, int renderResult, boolean withHead, int emissiveColor) {
        if (PlayerActor.getInstance2().lastEventId == -1) {
            PlayerActor.getInstance2().lastEventId = FriendSettings.getInstance().readSetting(24);
        }

        if (PlayerActor.getInstance2().lastEventId != 1) {
            if (emissiveColor != -1) {
                NativeGraphics.setD4DEmissiveColor(emissiveColor);
                NativeGraphics.setD4DEmissiveFlg(true);
            }

            this.renderAccessories(position, renderResult, this.bodyItemId);
            this.renderAccessories(position, renderResult, this.backItemId);
            this.renderAccessories(position, renderResult, this.weaponItemId);
            if (withHead) {
                this.renderAccessories(position, renderResult, this.headItemId);
            }

            NativeGraphics.setD4DEmissiveFlg(false);
        }
    }

    public int getMotion() {
        return this.motion;
    }

    public float getFrameTime() {
        return this.frameTime;
    }

    public int getBodyItemId() {
        return this.itemSlots[0];
    }

    public int getBackItemId() {
        return this.itemSlots[4];
    }

    public int getWeaponItemId() {
        return this.itemSlots[1];
    }

    public int getMotionLength() {
        return MotionManager.getInstance().getMotionFrame(this.actionType, this.motion);
    }

    public int getMotionLengthFor(int motionIndex) {
        return MotionManager.getInstance().getMotionFrame(this.actionType, motionIndex);
    }

    public int getActionType() {
        return this.actionType;
    }

    /**
     * Twelve values in fixed order: body, weapon, face and effect display ids, head key and id,
     * back key and id, base variant, hair, dress, face variant; levels and slot index are not
     * included.
     */
    public int[] getSnapshot() {
        return new int[] {
                this.bodyDisplayId, this.weaponDisplayId, this.faceDisplayId, this.effectDisplayId,
                this.headDisplayKey, this.headDisplayId, this.backDisplayKey, this.backDisplayId,
                this.baseVariant, this.hairStyle, this.dressId, this.faceVariant
        };
    }

    public int getHeadItemId() {
        return this.itemSlots[2];
    }

    public int getWeaponType() {
        return this.weaponType;
    }

    /**
     * Called once per tick. It first drops playback whose actionType MotionManager no longer
     * knows, then grows frameTime, then either steps emotion playback or handles casting and
     * attack motions. Any exception is reported with the action and motion, and the animator falls
     * back to NORMAL, STOP and time 0.
     */
    public void updateFrame() {
        try {
            // Synced animators tell the server the loop emotion stopped.
            if (this.playback != null && !this.isAnimating()) {
                if (this.networkSync) {
                    NativeConnection.SendLoopEmotionIDToServer(0);
                }

                this.playback = null;
                this.idleState = -1;
            }

            // EMOTION2 and above run at the full frame delta; every other action at 0.45 of it, so
            // a delta of 20 adds 9.
            if (this.actionType >= AvatarAnimator.ActionType.EMOTION2.ordinal()) {
                this.frameTime += (float)FrameTimer.getFrameDelta();
            } else {
                this.frameTime += (float)(FrameTimer.getFrameDelta() * 0.45);
            }

            if (this.isAnimating()) {
                // A looping step still advances when a synced playback has to catch up with its start state.
                boolean forceAdvance = false;
                if (this.playback != null && ScriptManager.getInstance().isAutoMode()
                        && this.networkSync && !this.playback.started) {
                    forceAdvance = true;
                }

                // With synced playback this alone decides: in auto mode a playback not yet started
                // is forced on, otherwise a started one is.
                if (this.playback != null && this.networkSync) {
                    forceAdvance = ScriptManager.getInstance().isAutoMode()
                            ? !this.playback.started : this.playback.started;
                }

                // Length is 15 time units per motion frame; the test below is strict, so time must
                // pass the length, not just reach it.
                int frameLength = 15 * MotionManager.getInstance().getMotionFrame(this.actionType, this.motion);
                if ((float)frameLength < this.frameTime) {
                    // Advances when there is no playback, the step does not loop, an advance was
                    // requested, or it is forced; a looping step otherwise just wraps. Without
                    // playback advanceFrame resets to NORMAL, so a plain emotion plays once and
                    // ends.
                    if (this.playback == null || !this.currentFrameData().loop
                            || this.idleState >= 0 || forceAdvance) {
                        if (this.idleState >= 0) {
                            this.advanceFrame(true);
                            this.idleState = -1;
                        } else {
                            this.advanceFrame(true);
                        }

                        // Subtracting rather than zeroing keeps the overshoot: 20 frames give 300,
                        // so a time of 307 leaves 7.
                        this.frameTime -= (float)frameLength;
                    } else {
                        this.frameTime -= (float)frameLength;
                    }
                }
            } else if (this.motion == AvatarAnimator.MotionType.CASTING.ordinal()) {
                // CASTING wraps by a fixed 450 units, 30 frames, whatever its own length, once
                // that length is passed.
                int castLength = 15 * MotionManager.getInstance().getMotionFrame(this.actionType, this.motion);
                if ((float)castLength < this.frameTime) {
                    this.frameTime -= 450.0F;
                }
            } else if (this.motion >= AvatarAnimator.MotionType.ATTACK.ordinal()) {
                // CASTING is caught by the branch above, so only the other motions from ATTACK on
                // reach here.
                int attackLength = 15 * MotionManager.getInstance().getMotionFrame(this.actionType, this.motion);
                if ((float)attackLength < this.frameTime) {
                    // These motions hold on their last unit instead of wrapping; a 300-unit motion
                    // stays at 299.
                    this.frameTime = attackLength - 1;
                }
            }
        } catch (Exception ex) {
            CrashReporter.reportWithMessage(ex, "ani=" + this.actionType + "," + this.motion);
            this.actionType = ActionType.NORMAL.ordinal();
            this.motion = AvatarAnimator.MotionType.STOP.ordinal();
            this.frameTime = 0.0F;
        }
    }

    /**
     * Only outside emotion playback: ATTACK, CRITICAL0 or CRITICAL1.
     */
    boolean isAttackMotion() {
        if (!this.isAnimating()) {
            if (this.motion == AvatarAnimator.MotionType.ATTACK.ordinal()) {
                return true;
            }

            if (this.motion == AvatarAnimator.MotionType.CRITICAL0.ordinal()) {
                return true;
            }

            if (this.motion == AvatarAnimator.MotionType.CRITICAL1.ordinal()) {
                return true;
            }
        }

        return false;
    }

    public boolean isLoopFinished() {
        // True without playback; otherwise the current step's canMove.
        MotionManager.MotionEntry.MotionStep step = this.currentFrameData();
        return step == null ? true : step.canMove;
    }

    /**
     * EMOTION motions 20 and 21 only.
     */
    boolean isEmotionWaving() {
        if (this.actionType == ActionType.EMOTION.ordinal()) {
            if (this.motion == 20) {
                return true;
            }

            if (this.motion == 21) {
                return true;
            }
        }

        return false;
    }

    public boolean isHoldingPose() {
        // False without playback; otherwise the current step's walk flag.
        MotionManager.MotionEntry.MotionStep step = this.currentFrameData();
        return step == null ? false : step.walk;
    }

    /**
     * Uses the same 15-units-per-frame scale as updateFrame and is true from the last unit on, so
     * 20 frames give 299 or more.
     */
    public boolean isNearEnd() {
        int frames = MotionManager.getInstance().getMotionFrame(this.actionType, this.motion);
        return this.frameTime >= (float)(frames * 15 - 1);
    }

    /**
     * Builds a fresh animator and copies appearance, levels, action, motion, time, looping, gender
     * and a cloned itemSlots. Playback, pending request, network sync, aura flag, lock, stat
     * fields, the four accessory item ids and the effect helper keep the values a new animator
     * starts with.
     */
    public AvatarAnimator copy() {
        AvatarAnimator result = new AvatarAnimator();
        result.actionType = this.actionType;
        result.motion = this.motion;
        result.frameTime = this.frameTime;
        result.bodyDisplayId = this.bodyDisplayId;
        result.weaponDisplayId = this.weaponDisplayId;
        result.bodyLevel = this.bodyLevel;
        result.baseVariant = this.baseVariant;
        result.hairStyle = this.hairStyle;
        result.dressId = this.dressId;
        result.faceVariant = this.faceVariant;
        result.faceDisplayId = this.faceDisplayId;
        result.effectDisplayId = this.effectDisplayId;
        result.weaponLevel = this.weaponLevel;
        result.slotIndex = this.slotIndex;
        result.backDisplayKey = this.backDisplayKey;
        result.backDisplayId = this.backDisplayId;
        result.backLevel = this.backLevel;
        result.headDisplayKey = this.headDisplayKey;
        result.headDisplayId = this.headDisplayId;
        result.weaponType = this.weaponType;
        result.headLevel = this.headLevel;
        result.looping = this.looping;
        result.gender = this.gender;
        result.itemSlots = (int[])this.itemSlots.clone();
        return result;
    }

    /**
     * For EMOTION2 only: motions 22, 23 and 24 give 1, 2 and 3; everything else gives 0.
     */
    public int getEmotionIndex() {
        if (this.actionType == ActionType.EMOTION2.ordinal()) {
            if (this.motion == 22) {
                return 1;
            }

            if (this.motion == 23) {
                return 2;
            }

            if (this.motion == 24) {
                return 3;
            }
        }

        return 0;
    }

    /**
     * EMOTION motions 0, 14 and 17 only.
     */
    boolean isEmotionIdle() {
        if (this.actionType == ActionType.EMOTION.ordinal()) {
            if (this.motion == 0) {
                return true;
            }

            if (this.motion == 14) {
                return true;
            }

            if (this.motion == 17) {
                return true;
            }
        }

        return false;
    }

    /**
     * Full draw with accessories, the same as renderWith with bodyOnly false.
     */
    public int render(Vector3 rotation, Vector3 scale, Vector3 position, int emissiveColor, int defaultResult) {
        return this.renderWith(rotation, scale, position, emissiveColor, defaultResult, false);
    }

    /**
     * EMOTION motions 2, 16 and 19 only.
     */
    boolean isEmotionTalking() {
        if (this.actionType == ActionType.EMOTION.ordinal()) {
            if (this.motion == 2) {
                return true;
            }

            if (this.motion == 16) {
                return true;
            }

            if (this.motion == 19) {
                return true;
            }
        }

        return false;
    }

    /**
     * bodyOnly goes straight to renderBody, which draws no accessories. A dressId of 0 draws
     * nothing and hands back defaultResult.
     */
    public int renderWith(Vector3 rotation, Vector3 scale, Vector3 position, int emissiveColor, int defaultResult, boolean bodyOnly) {
        if (bodyOnly) {
            return this.renderBody(rotation, scale, position, emissiveColor, defaultResult);
        } else if (this.dressId == 0) {
            return defaultResult;
        } else {
            // Push and pop bracket the native call so its matrix changes do not leak into later
            // drawing.
            GlTextRenderer.getGl().glPushMatrix();
            int result = defaultResult;
            // Bitwise | evaluates both sides, and looping alone is enough to make it true. When
            // false, the head key, id and level are sent as zeros so the head layer is left out.
            boolean showWeapon = MotionManager.getInstance().isWeaponShown(this.actionType, this.motion) | this.looping;
            if (showWeapon) {
                result = NativeGraphics.RenderIrunaAvatar(this.bodyDisplayId, this.weaponDisplayId,
                        this.bodyLevel, this.baseVariant, this.hairStyle, this.dressId,
                        this.faceVariant, this.faceDisplayId, this.effectDisplayId, this.weaponLevel,
                        this.slotIndex, this.backDisplayKey, this.backDisplayId, this.backLevel,
                        this.headDisplayKey, this.headDisplayId, this.headLevel, rotation.x, rotation.y, rotation.z,
                        scale.x, scale.y, scale.z, position.x, position.y, position.z, emissiveColor, this.actionType,
                        this.motion, this.frameTime, defaultResult, this.hasShieldAura);
            } else {
                result = NativeGraphics.RenderIrunaAvatar(this.bodyDisplayId, this.weaponDisplayId,
                        this.bodyLevel, this.baseVariant, this.hairStyle, this.dressId,
                        this.faceVariant, this.faceDisplayId, this.effectDisplayId, this.weaponLevel,
                        this.slotIndex, this.backDisplayKey, this.backDisplayId, this.backLevel, 0, 0, 0,
                        rotation.x, rotation.y, rotation.z, scale.x, scale.y, scale.z, position.x, position.y, position.z,
                        emissiveColor, this.actionType, this.motion, this.frameTime, defaultResult, this.hasShieldAura);
            }

            GlTextRenderer.getGl().glPopMatrix();
            // Accessories are drawn and recorded only while AvatarManager is not ready; drawing
            // also needs equipUvAnimeLevel above 0 and receives the native result.
            if (!AvatarManager.getInstance().isReady()) {
                if (GameConfig.equipUvAnimeLevel > 0) {
                    this.renderEffects(position, result, showWeapon, emissiveColor);
                }

                this.recordEffects(showWeapon, emissiveColor);
            }

            return result;
        }
    }

    /**
     * EMOTION motions 1, 15 and 18 only.
     */
    boolean isEmotionGreeting() {
        if (this.actionType == ActionType.EMOTION.ordinal()) {
            if (this.motion == 1) {
                return true;
            }

            if (this.motion == 15) {
                return true;
            }

            if (this.motion == 18) {
                return true;
            }
        }

        return false;
    }

    /**
     * Draws at an explicit frame with weaponType as the action and motion 0, always with the head
     * layer, then draws and records accessories with result 0. Unlike renderWith it ignores
     * dressId and AvatarManager readiness.
     */
    public void renderScaled(Vector3 rotation, Vector3 scale, Vector3 position, int emissiveColor, float frame) {
        GlTextRenderer.getGl().glPushMatrix();
        NativeGraphics.RenderIrunaAvatar(this.bodyDisplayId, this.weaponDisplayId,
                this.bodyLevel, this.baseVariant, this.hairStyle, this.dressId,
                this.faceVariant, this.faceDisplayId, this.effectDisplayId, this.weaponLevel,
                this.slotIndex, this.backDisplayKey, this.backDisplayId, this.backLevel,
                this.headDisplayKey, this.headDisplayId, this.headLevel, rotation.x, rotation.y, rotation.z,
                scale.x, scale.y, scale.z, position.x, position.y, position.z, emissiveColor, this.weaponType, 0,
                frame, 0, this.hasShieldAura);
        GlTextRenderer.getGl().glPopMatrix();
        if (GameConfig.equipUvAnimeLevel > 0) {
            this.renderEffects(position, 0, true, emissiveColor);
        }

        this.recordEffects(true, emissiveColor);
    }

    public boolean isLooping() {
        return this.looping;
    }

    /**
     * Like renderScaled but with a caller-chosen action and the head layer left out, so the head
     * item's accessories are skipped too.
     */
    public void renderWithItem(Vector3 rotation, Vector3 scale, Vector3 position, int emissiveColor, float frame, int action) {
        GlTextRenderer.getGl().glPushMatrix();
        NativeGraphics.RenderIrunaAvatar(this.bodyDisplayId, this.weaponDisplayId,
                this.bodyLevel, this.baseVariant, this.hairStyle, this.dressId,
                this.faceVariant, this.faceDisplayId, this.effectDisplayId, this.weaponLevel,
                this.slotIndex, this.backDisplayKey, this.backDisplayId, this.backLevel, 0, 0, 0,
                rotation.x, rotation.y, rotation.z, scale.x, scale.y, scale.z, position.x, position.y, position.z,
                emissiveColor, action, 0, frame, 0, this.hasShieldAura);
        GlTextRenderer.getGl().glPopMatrix();
        if (GameConfig.equipUvAnimeLevel > 0) {
            this.renderEffects(position, 0, false, emissiveColor);
        }

        this.recordEffects(false, emissiveColor);
    }

    /**
     * Sets appearance in dependency order: gender first, taking only 0 or 1, then a base dress
     * gender*100+101 when none is set, then the setters that add gender*100. Base variant becomes
     * gender+1. Hair, base, dress and face only change while AvatarManager is not ready; the item
     * setters always run.
     */
    public void applyItems(int gender, int dress, int face, int headItem, int bodyItem,
                           int weaponItem, int backItem, int hair) {
        if (gender == 0 || gender == 1) {
            this.gender = gender;
        }

        if (this.dressId == 0) {
            this.dressId = this.gender * 100 + 101;
        }

        this.setHairStyle(hair);
        this.setBaseVariant(this.gender + 1);
        this.setDressId(dress);
        this.setFaceVariant(face);
        this.setHeadItem(headItem);
        this.setBodyItem(bodyItem);
        this.setWeaponItem(weaponItem);
        this.setBackItem(backItem);
    }

    /**
     * Temporarily stores 0 in both PlayerActor settings, a value that is neither -1 nor 1, so the
     * FriendSettings lookup is skipped and the gates in renderEffects and recordEffects pass; the
     * caller's values are put back afterwards.
     */
    public void renderWithoutEffects(Vector3 rotation, Vector3 scale, Vector3 position, int emissiveColor, float frame) {
        int savedEventId = PlayerActor.getInstance2().lastEventId;
        int savedTargetId = PlayerActor.getInstance2().nextTargetId;
        PlayerActor.getInstance2().lastEventId = 0;
        PlayerActor.getInstance2().nextTargetId = 0;
        this.renderScaled(rotation, scale, position, emissiveColor, frame);
        PlayerActor.getInstance2().lastEventId = savedEventId;
        PlayerActor.getInstance2().nextTargetId = savedTargetId;
    }

    /**
     * Clears the effect helper, which copyAllFrom may have made shared with another animator.
     */
    public void release() {
        if (this.effectHelper != null) {
            this.effectHelper.clear();
        }

    }

    /**
     * Same save, zero and restore of the PlayerActor settings as renderWithoutEffects, around
     * renderWithItem.
     */
    public void renderWithoutEffectsItem(Vector3 rotation, Vector3 scale, Vector3 position, int emissiveColor, float frame, int action) {
        int savedEventId = PlayerActor.getInstance2().lastEventId;
        int savedTargetId = PlayerActor.getInstance2().nextTargetId;
        PlayerActor.getInstance2().lastEventId = 0;
        PlayerActor.getInstance2().nextTargetId = 0;
        this.renderWithItem(rotation, scale, position, emissiveColor, frame, action);
        PlayerActor.getInstance2().lastEventId = savedEventId;
        PlayerActor.getInstance2().nextTargetId = savedTargetId;
    }

    public void onIdle() {
    }

    /**
     * Same dressId check and head zeros as renderWith, but through the body native call and with
     * no accessory drawing or recording.
     */
    public int renderBody(Vector3 rotation, Vector3 scale, Vector3 position, int emissiveColor, int defaultResult) {
        if (this.dressId == 0) {
            return defaultResult;
        } else {
            GlTextRenderer.getGl().glPushMatrix();
            int result = defaultResult;
            boolean showWeapon = MotionManager.getInstance().isWeaponShown(this.actionType, this.motion) | this.looping;
            if (showWeapon) {
                result = NativeGraphics.RenderIrunaAvatarBody(this.bodyDisplayId, this.weaponDisplayId,
                        this.bodyLevel, this.baseVariant, this.hairStyle, this.dressId,
                        this.faceVariant, this.faceDisplayId, this.effectDisplayId, this.weaponLevel,
                        this.slotIndex, this.backDisplayKey, this.backDisplayId, this.backLevel,
                        this.headDisplayKey, this.headDisplayId, this.headLevel,
                        rotation.x, rotation.y, rotation.z, scale.x, scale.y, scale.z,
                        position.x, position.y, position.z, emissiveColor, this.actionType, this.motion,
                        this.frameTime, defaultResult, this.hasShieldAura);
            } else {
                result = NativeGraphics.RenderIrunaAvatarBody(this.bodyDisplayId, this.weaponDisplayId,
                        this.bodyLevel, this.baseVariant, this.hairStyle, this.dressId,
                        this.faceVariant, this.faceDisplayId, this.effectDisplayId, this.weaponLevel,
                        this.slotIndex, this.backDisplayKey, this.backDisplayId, this.backLevel, 0, 0, 0,
                        rotation.x, rotation.y, rotation.z, scale.x, scale.y, scale.z,
                        position.x, position.y, position.z, emissiveColor, this.actionType, this.motion,
                        this.frameTime, defaultResult, this.hasShieldAura);
            }

            GlTextRenderer.getGl().glPopMatrix();
            return result;
        }
    }

    public void setMotion(int motion) {
        this.motion = motion;
    }

    /**
     * Like renderWith through the deco native call, except accessories are drawn and recorded
     * whatever AvatarManager's readiness.
     */
    public int renderDeco(Vector3 rotation, Vector3 scale, Vector3 position, int emissiveColor, int defaultResult) {
        if (this.dressId == 0) {
            return defaultResult;
        } else {
            GlTextRenderer.getGl().glPushMatrix();
            int result = defaultResult;
            boolean showWeapon = MotionManager.getInstance().isWeaponShown(this.actionType, this.motion) | this.looping;
            if (showWeapon) {
                result = NativeGraphics.RenderIrunaAvatarDeco(this.bodyDisplayId, this.weaponDisplayId,
                        this.bodyLevel, this.baseVariant, this.hairStyle, this.dressId,
                        this.faceVariant, this.faceDisplayId, this.effectDisplayId, this.weaponLevel,
                        this.slotIndex, this.backDisplayKey, this.backDisplayId, this.backLevel,
                        this.headDisplayKey, this.headDisplayId, this.headLevel, rotation.x, rotation.y, rotation.z,
                        scale.x, scale.y, scale.z, position.x, position.y, position.z, emissiveColor, this.actionType,
                        this.motion, this.frameTime, defaultResult, this.hasShieldAura);
            } else {
                result = NativeGraphics.RenderIrunaAvatarDeco(this.bodyDisplayId, this.weaponDisplayId,
                        this.bodyLevel, this.baseVariant, this.hairStyle, this.dressId,
                        this.faceVariant, this.faceDisplayId, this.effectDisplayId, this.weaponLevel,
                        this.slotIndex, this.backDisplayKey, this.backDisplayId, this.backLevel, 0, 0, 0,
                        rotation.x, rotation.y, rotation.z, scale.x, scale.y, scale.z, position.x, position.y, position.z,
                        emissiveColor, this.actionType, this.motion, this.frameTime, defaultResult, this.hasShieldAura);
            }

            GlTextRenderer.getGl().glPopMatrix();
            if (GameConfig.equipUvAnimeLevel > 0) {
                this.renderEffects(position, result, showWeapon, emissiveColor);
            }

            this.recordEffects(showWeapon, emissiveColor);
            return result;
        }
    }

    public void setFrameTime(float time) {
        this.frameTime = time;
    }

    /**
     * Back to NORMAL, motion 0, no playback and no pending advance; frameTime, looping and
     * pendingRequest are left alone.
     */
    public void reset() {
        this.actionType = 1;
        this.motion = 0;
        this.playback = null;
        this.idleState = -1;
    }

    public void setBodyItem(int itemId) {
        // Id 0 or an unknown id only fills defaults when no body is set yet: gender*100+101 for
        // both the body and weapon display ids.
        CreatureHolder item = itemId != 0 ? NativeConnection.getItemData(itemId) : null;
        if (item == null) {
            if (this.bodyDisplayId == 0) {
                this.bodyDisplayId = this.gender * 100 + 101;
                this.weaponDisplayId = this.gender * 100 + 101;
            }
        } else {
            this.bodyItemId = itemId;
            this.itemSlots[0] = itemId;
            // Example: gender 1, slot 5 and tier 6 give 105 and 106; 106 is in group 3, so
            // bodyDisplayId becomes 3. With tier 2, 102 has no group and the body id becomes
            // 105/100 = 1.
            this.bodyDisplayId = this.gender * 100 + item.slot;
            this.weaponDisplayId = this.gender * 100 + item.tier;
            this.bodyDisplayId = this.resolveGroup(this.bodyDisplayId, this.weaponDisplayId);
            this.bodyLevel = this.decodeLevel(item.flags);
        }
    }

    /**
     * Server motion id for the current step, using the gender rule from startEmotion; -1 without
     * playback, and motion index 0 for a gender other than 0 or 1.
     */
    public int getCurrentMotionIndex() {
        MotionManager.MotionEntry.MotionStep step = this.currentFrameData();
        if (step == null) {
            return -1;
        } else {
            int motionIndex = 0;
            switch (this.gender) {
                case 0:
                    motionIndex = step.startIndex;
                    break;
                case 1:
                    motionIndex = step.endIndex;
            }

            return MotionManager.getInstance().findIdByPair(step.stepId, motionIndex);
        }
    }

    /**
     * The same id does nothing. 0 clears the back slot, its display fields and its accessory id,
     * then refreshes the aura. Other ids follow the weapon rules: tier folding below 2000, 501
     * shown as 506, and the slot and index overrides unless flagged; unknown ids change nothing.
     */
    public void setBackItem(int itemId) {
        if (this.itemSlots[4] != itemId) {
            if (itemId == 0) {
                this.itemSlots[4] = 0;
                this.backDisplayId = 0;
                this.backDisplayKey = 0;
                this.backItemId = 0;
                if (GameConfig.auraCheckEnabled == 1) {
                    this.updateSpecialFlags();
                }
            } else {
                CreatureHolder item = NativeConnection.getItemData(itemId);
                if (item != null) {
                    this.backItemId = itemId;
                    this.itemSlots[4] = itemId;
                    if (item.tier < 2000) {
                        this.backDisplayId = item.tier % 1000;
                    } else {
                        this.backDisplayId = item.tier;
                    }

                    if (this.backDisplayId == 501) {
                        this.backDisplayId = 506;
                    }

                    this.backDisplayKey = item.slot;
                    this.backLevel = this.decodeLevel(item.flags);
                    if (!item.isFlagged()) {
                        if (this.backDisplayKey == 555) {
                            this.backDisplayId = 555;
                        }

                        if (this.backDisplayKey == 557) {
                            this.backDisplayId = 557;
                        }

                        if (this.backDisplayKey == 562) {
                            this.backDisplayId = 562;
                        }

                        if (this.backDisplayKey == 566) {
                            this.backDisplayId = 566;
                        }

                        if (this.backDisplayKey == 559) {
                            this.backDisplayId = 559;
                        }

                        if (item.index == 3076) {
                            this.backDisplayId = 578;
                        }

                        if (item.index == 3123) {
                            this.backDisplayId = 506;
                        }
                    }

                    if (GameConfig.auraCheckEnabled == 1) {
                        this.updateSpecialFlags();
                    }
                }
            }
        }
    }

    /**
     * Null only without playback; a missing step at frameIndex is replaced by a default
     * MotionStep, so callers never see null during playback.
     */
    public MotionManager.MotionEntry.MotionStep currentFrameData() {
        if (this.playback == null) {
            return null;
        } else {
            MotionManager.MotionEntry.MotionStep step = this.playback.animation.getStep(this.playback.frameIndex);
            if (step == null) {
                step = new MotionManager.MotionEntry.MotionStep();
            }

            return step;
        }
    }

    /**
     * With emotion entries for key, enters the first entry at the step matching the key;
     * otherwise, with a key pair, plays that plain action and motion from time 0; with neither it
     * returns false.
     */
    public boolean playEmotionAction(int key) {
        Vector entries = MotionManager.getInstance().getEntriesForKey(key);
        MotionManager.KeyPair pair = MotionManager.getInstance().getKeyPair(key);
        int count = entries.size();
        if (count > 0) {
            MotionManager.MotionEntry entry = (MotionManager.MotionEntry)entries.get(0);
            MotionManager.MotionEntry.MotionStep targetStep = MotionManager.getInstance().findStep(key);
            if (targetStep != null) {
                // Starts at the matching step, or at the first one when none matches.
                int stepIndex = 0;
                for (int i = 0; i < entry.steps.length; ++i) {
                    MotionManager.MotionEntry.MotionStep candidate = entry.steps[i];
                    if (candidate.stepId == targetStep.stepId && candidate.startIndex == targetStep.startIndex) {
                        stepIndex = i;
                        break;
                    }
                }

                // reset is needed because startEmotion refuses to start while playback exists;
                // started marks the playback for updateFrame's forced advance, and
                // syncActionFromState re-derives action and motion from the chosen step.
                this.reset();
                this.startAnimation(entry.id);
                this.playback.frameIndex = stepIndex;
                this.playback.started = true;
                this.syncActionFromState();
            }

            // When findStep gives no step nothing is started, yet the call still turns looping off
            // and reports true.
            this.looping = false;
            return true;
        } else if (pair == null) {
            return false;
        } else {
            // The plain path queues the motion's draw effect the same way emotion playback does.
            this.reset();
            this.actionType = pair.group;
            this.motion = pair.index;
            this.frameTime = 0.0F;
            int motionId = MotionManager.getInstance().findIdByPair(this.actionType, this.motion);
            int effect = MotionManager.getInstance().getDrawEffect(motionId);
            if (effect != -1) {
                this.pendingRequest = effect;
            }

            return true;
        }
    }

    /**
     * frameIndex indexes animation.steps; started is set only by playEmotionAction and read by
     * updateFrame when synced.
     */
    private class PlaybackState {
        public MotionManager.MotionEntry animation;
        public int frameIndex;
        public boolean started;

        private PlaybackState() {
            this.animation = null;
            this.frameIndex = 0;
            this.started = false;
        }

    }

    // Names the player and battle code read the animator state under.

    private boolean locked;

    /** Weapon kind (ActionType ordinal) the avatar is posed for. */
    public int getWeaponKind() {
        return this.actionType;
    }

    public int getDefaultActionType() {
        return AvatarAnimator.ActionType.NORMAL.ordinal();
    }

    /** Current motion (MotionType ordinal). */
    public int getAction() {
        return this.motion;
    }

    public int getMotionId() {
        return this.motion;
    }

    public int getFrameCount(int motionIndex) {
        return getMotionLengthFor(motionIndex);
    }

    public boolean isMoving() {
        return this.motion == AvatarAnimator.MotionType.WALK.ordinal();
    }


    /**
     * Done when not locked and the current step allows movement, or when there is no playback.
     */
    public boolean isActionDone() {
        return !this.locked && isLoopFinished();
    }

    /** Ends a running emotion and returns to the plain stance. */
    public void finishAction() {
        // setAction(-1, STOP) takes setAction's end-emotion path; the lock is cleared either way.
        if (this.isAnimating()) {
            this.setAction(-1, AvatarAnimator.MotionType.STOP.ordinal());
        }
        this.locked = false;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isBusy() {
        // Busy while locked or while the actionType has an emotion definition.
        return this.locked || this.isAnimating();
    }

    public boolean isEmotionFinished() {
        return !this.isAnimating();
    }

    public boolean isPlaying() {
        return this.isShowing();
    }

    /** A chase plays the walk motion until the next stop. */
    public void setChasing(boolean chasing) {
        // setAction(-1, WALK) ends any running emotion, then takes WALK if the resulting action
        // has that many motions; false does nothing.
        if (chasing) {
            this.setAction(-1, AvatarAnimator.MotionType.WALK.ordinal());
        }
    }

    public void setFrame(float time) {
        this.setFrameTime(time);
    }



    public void copyFrom(AvatarAnimator other) {
        // Same as copyAllFrom, so the effect helper is shared as well.
        this.copyAllFrom(other);
    }


    // State of another player's avatar as FieldCharacter keeps and draws it.

    /** Equipment state sent back with applyEquipState: move mode, two origin values and stats. */
    public int moveMode;
    /**
     * Filled by setStatsFull from its first two arguments.
     */
    public int originX;
    public int originY;
    public int[] statValues = new int[5];
    public int statFlags;
    private int attackSpeed;
    private int skillSpeed;
    private int moveSpeed;
    private int skillLevel;
    private int chargeCount;

    public void setAttackMotion(short speed) {
        this.skillSpeed = speed;
    }

    public void setSecondaryMotion(short speed) {
        this.attackSpeed = speed;
    }

    public void setMoveSpeed(int speed) {
        this.moveSpeed = speed;
    }

    public void setSkillLevel(int level) {
        this.skillLevel = level;
    }

    public void setStatA(int value) {
        this.statValues[0] = value;
    }

    public void setStatB(int value) {
        this.statValues[1] = value;
    }

    public void setStatC(int value) {
        this.statValues[2] = value;
    }

    public void setStatD(int value) {
        this.statValues[3] = value;
    }

    /**
     * Fills statValues in order maxHp, hp, maxSp, sp, drama, the same slots setStatA to setStatD
     * write one by one; the first two shorts go to originX and originY.
     */
    public void setStatsFull(short stat1, short stat2, short flags, int maxHp, int hp, int maxSp, int sp, int drama) {
        this.originX = stat1;
        this.originY = stat2;
        this.statFlags = flags;
        this.statValues[0] = maxHp;
        this.statValues[1] = hp;
        this.statValues[2] = maxSp;
        this.statValues[3] = sp;
        this.statValues[4] = drama;
    }

    /** Length of the current motion in motion frames. */
    public int getDuration() {
        return this.getMotionLength();
    }

    /**
     * Maps an unset effect display id of 0 to -1.
     */
    public int getEffectId() {
        return this.effectDisplayId == 0 ? -1 : this.effectDisplayId;
    }

    public int getCurrentState() {
        return this.actionType;
    }

    public boolean isRoaming() {
        // Walking under a looping action.
        return this.isMoving() && this.looping;
    }

    public void queueInput(int emotionId) {
        // Starts an emotion without telling the server; a running playback is pushed to its next
        // step instead.
        this.startEmotion(emotionId, false);
    }

    public void accumulateCharge() {
        this.chargeCount++;
    }

    /**
     * Also zeroes chargeCount, which accumulateCharge raises by one per call.
     */
    public void resetState() {
        this.reset();
        this.chargeCount = 0;
    }

    public void updateMotion() {
        this.updateFrame();
    }

    /**
     * Takes position first and passes it on in renderBody's rotation, scale, position order.
     */
    public int renderBase(Vector3 position, Vector3 rotation, Vector3 scale, int emissiveColor, int defaultResult) {
        return this.renderBody(rotation, scale, position, emissiveColor, defaultResult);
    }

    /**
     * Takes position first and passes it on in renderDeco's rotation, scale, position order.
     */
    public int renderLayer(Vector3 position, Vector3 rotation, Vector3 scale, int emissiveColor, int defaultResult) {
        return this.renderDeco(rotation, scale, position, emissiveColor, defaultResult);
    }

    /**
     * Takes position first and passes it on in renderWith's rotation, scale, position order.
     */
    public int renderLayerEx(Vector3 position, Vector3 rotation, Vector3 scale, int emissiveColor, int defaultResult, boolean bodyOnly) {
        return this.renderWith(rotation, scale, position, emissiveColor, defaultResult, bodyOnly);
    }

    /** Emotion (skill motion) playing now, or -1. */
    public int getCurrentSkillId() {
        // The actionType while MotionManager has an emotion for it, otherwise -1.
        return this.isAnimating() ? this.actionType : -1;
    }

    public MotionManager.MotionEntry.MotionStep getCurrentSkill() {
        return this.currentFrameData();
    }
}
