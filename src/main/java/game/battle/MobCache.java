/*
 * Keeps the client's table of battle mobs, keyed by id, and answers the lookups, target searches,
 * hit tests and drawing passes that run over it. getOrCreateMob builds mobs from monster
 * definitions and adds them to mobsById, update ticks every mob and then rebuilds activeMobs from
 * it, and the searches try activeMobs before falling back to the whole table. Code that walks or
 * changes either map synchronizes on the map object itself, so it never overlaps another locked
 * pass over the same map. The same singleton also holds spawn entry buckets, a skill id remap read
 * from bin.zip, an attack table and per-kind flags set from outside, and resetAll clears most of
 * that state for a new field.
 */
package game.battle;

import android.util.Log;
import android.util.SparseBooleanArray;

import app.config.CrashReporter;
import app.config.GameConfig;
import app.config.ReportConfig;

import app.field.MapManager;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeGraphics;
import com.galnenia.iruna_alpha.Native.NativeUnzip;

import app.skill.SkillData;
import app.skill.GuildInfo;
import app.skill.MobSpawnDef;
import app.skill.MonsterAttack;

import app.ui.DrawQueue;
import app.ui.BalanceDataMenu;
import app.ui.GlTextRenderer;

import app.player.PlayerActor;

import geometry.TouchPoint;
import geometry.Vector3;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.renbetra.ScriptController;
import app.renbetra.ScriptManager;

import app.config2.FileSizeTable;
import app.config2.VicinageManager;

public class MobCache {
    /**
     * The one shared cache; the constructor is private, so every caller reaches it through
     * getInstance.
     */
    private static final MobCache INSTANCE = new MobCache();

    private MobCache() {
    }
    /**
     * Spawn entries grouped by groupIndex; stays null until allocateBuckets or the first
     * addSpawnEntry.
     */
    private EntryBucket[] buckets;
    private int groupCount = 0;
    /**
     * Kind indexes from addFlagged; created on first add and set back to null by clearFlaggedIds,
     * so readers must allow null.
     */
    private List flaggedIds = null;
    /**
     * Per-kind booleans from setFlag, created lazily like flaggedIds; isFlagSet reads a missing
     * array or key as false.
     */
    private SparseBooleanArray flags = null;
    /**
     * Ids from addPending; a mob created or re-keyed to one of them gets applyPending.
     */
    private List pendingIds = new ArrayList();
    public HashMap extraMap = new HashMap();
    /**
     * Every mob the client knows, keyed by its current id; rekeyMob and reassign move entries to a
     * new key.
     */
    private final ConcurrentHashMap mobsById = new ConcurrentHashMap();
    /**
     * Mobs from mobsById that target the player or have hate above zero; rebuilt from scratch by
     * each refreshActiveMobs call.
     */
    private final ConcurrentHashMap activeMobs = new ConcurrentHashMap();
    private final ScriptController tracker = new ScriptController();
    public final HashMap resetMap = new HashMap();
    /**
     * Maps a monster skill id to another id, loaded from mobEff.dat; getSkillId falls back to the
     * id itself.
     */
    private final HashMap skillIdMap = new HashMap();

    // Picks the farthest mob that is still closer than 24 units.
    private BattleCharacter findNearestMobAny(Vector3 origin, int levelLimit) {
        // The player's own slot id; a mob whose getTargetZ() is this value counts as the player's,
        // zero as nobody's.
        int selfId = GuildInfo.getInstance().getInviteList().getDefaultSlotId();
        BattleCharacter result;
        synchronized (this.mobsById) {
            int foundId = -1;
            double foundDistance = -1.0;
            for (BattleCharacter mob : (Collection<BattleCharacter>) this.mobsById.values()) {
                if (mob.isDead()) {
                    continue;
                }
                int ownerId = mob.getTargetZ();
                int mode = GameConfig.targetMode;
                // Skips a mob in mode 0 when its getTargetZ() is nonzero and not the player, in
                // mode 1 when that holds and getLevelL() is also 0, and in any mode when it misses
                // the level limit: 30 skips levels below 30, -30 skips levels above 30, 0 skips
                // none.
                if (mode == 0 && ownerId != 0 && ownerId != selfId || (mode == 1 && mob.getLevelL() == 0 && ownerId != 0 && ownerId != selfId
                        || levelLimit != 0 && (levelLimit > 0 && mob.getLevel() < levelLimit || levelLimit < 0 && mob.getLevel() > -levelLimit))) {
                    continue;
                }
                double distance = Vector3.distance(origin, mob.getPosition());
                if (distance < 24.0 && distance > foundDistance) {
                    foundId = mob.getId();
                    foundDistance = distance;
                }
            }
            // With no hit foundId stays -1 and the lookup gives null unless some mob is stored
            // under -1.
            result = (BattleCharacter) this.mobsById.get(foundId);
        }
        return result;
    }

    public static MobCache getInstance() {
        return INSTANCE;
    }

    /**
     * Among mobs that pass the same filter, picks the nearest whose height differs from the
     * origin's by less than 10 and whose distance is below 24; this is the fallback of
     * findNearestMobInRow.
     */
    private BattleCharacter findNearestMobSameRow(Vector3 origin, int levelLimit) {
        int selfId = GuildInfo.getInstance().getInviteList().getDefaultSlotId();
        BattleCharacter result;
        synchronized (this.mobsById) {
            int foundId = -1;
            // Starting at 24 keeps the cap: a mob only wins by being strictly nearer than both 24
            // and the current best.
            double foundDistance = 24.0;
            for (BattleCharacter mob : (Collection<BattleCharacter>) this.mobsById.values()) {
                if (mob.isDead()) {
                    continue;
                }
                int ownerId = mob.getTargetZ();
                int mode = GameConfig.targetMode;
                if (mode == 0 && ownerId != 0 && ownerId != selfId || (mode == 1 && mob.getLevelL() == 0 && ownerId != 0 && ownerId != selfId
                        || levelLimit != 0 && (levelLimit > 0 && mob.getLevel() < levelLimit || levelLimit < 0 && mob.getLevel() > -levelLimit))) {
                    continue;
                }
                Vector3 position = mob.getPosition();
                if (Math.abs(origin.y - position.y) < 10.0F) {
                    double distance = Vector3.distance(origin, position);
                    if (distance < foundDistance) {
                        foundId = mob.getId();
                        foundDistance = distance;
                    }
                }
            }
            result = (BattleCharacter) this.mobsById.get(foundId);
        }
        return result;
    }

    /**
     * Fills skillIdMap from bin/mobEff.dat in bin.zip, one "from=to" pair per line.
     */
    private void loadMonsterSkillIdMap() {
        this.skillIdMap.clear();
        byte[] data = NativeUnzip.getZipedFile("bin.zip", "bin/mobEff.dat");
        // An empty read leaves the map empty after the clear above, so getSkillId passes every id
        // through.
        if (data.length == 0) {
            Log.e("DEBUG", "data.length==0");
        } else {
            String[] lines = (new String(data)).split(System.getProperty("line.separator"));

            for (int i = 0; i < lines.length; ++i) {
                try {
                    // Lines shorter than 3 characters, such as blank ones, are skipped; "5=7\r"
                    // maps 5 to 7 once the trailing carriage return is cut off.
                    if (lines[i].length() >= 3) {
                        String[] pair = lines[i].split("=");
                        this.skillIdMap.put(Integer.valueOf(pair[0]), Integer.valueOf(pair[1].split("\r")[0]));
                    }
                } catch (Exception e) {
                    if (ReportConfig.getReleaseMode() == 1) {
                        Log.e("DEBUG", "CreateMonsterSkillIdMap " + e);
                    }

                    // The first line that fails to parse ends the load, keeping the pairs read
                    // before it and dropping all that follow.
                    return;
                }
            }
        }

    }

    /**
     * Returns the active mob with the highest hate above zero, or null when none has any.
     */
    public BattleCharacter findMostHurtMob() {
        synchronized (this.activeMobs) {
            BattleCharacter best = null;
            for (Map.Entry entry : (Set<Map.Entry>) this.activeMobs.entrySet()) {
                BattleCharacter mob = (BattleCharacter) entry.getValue();
                if (mob != null && mob.getHate() > 0) {
                    if (best == null || best.getHate() < mob.getHate()) {
                        best = mob;
                    }

                    // Stops scanning as soon as the current leader's hate is past its own limit,
                    // so that mob wins even if a later entry has more hate.
                    if (best.getHate() > best.getHateLimit()) {
                        return best;
                    }
                }
            }

            return best;
        }
    }

    public ConcurrentHashMap getActiveMobs() {
        return this.activeMobs;
    }

    public BattleCharacter getMobById(int id) {
        return (BattleCharacter) this.mobsById.get(id);
    }

    public int getGroupCount() {
        return this.groupCount;
    }

    public SkillData getSpawnEntry(int group, int index) {
        // An out-of-range group or index gets a default entry instead, so callers always receive a
        // SkillData.
        if (this.buckets != null && this.buckets.length > group && this.buckets[group].size() > index) {
            return (SkillData) this.buckets[group].get(index);
        } else {
            // A fresh default object on each miss; changing it does not touch any stored entry.
            SkillData entry = new SkillData();
            entry.soundId = 101;
            entry.soundDelay = 3;
            entry.effectNo = 101;
            entry.effectDelay = 5;
            entry.hitSoundId = 102;
            return entry;
        }
    }

    /**
     * Returns the first mob whose kind equals the argument; with several matches, map iteration
     * order decides which one.
     */
    public BattleCharacter findMobByKind(int kind) {
        synchronized (this.mobsById) {
            Iterator iterator = this.mobsById.values().iterator();

            BattleCharacter mob;
            while (iterator.hasNext()) {
                mob = (BattleCharacter) iterator.next();
                if (mob.getKind() == kind) {
                    return mob;
                }
            }

            mob = null;
            return mob;
        }
    }

    public ConcurrentHashMap getMobs() {
        return this.mobsById;
    }

    /**
     * Nearest mob below 24 units and within 10 in height, applying only the ownership filter and
     * no level limit.
     */
    public BattleCharacter findNearestMobWithin(Vector3 origin, double minDistance) {
        int selfId = GuildInfo.getInstance().getInviteList().getDefaultSlotId();
        BattleCharacter result;
        synchronized (this.mobsById) {
            int foundId = -1;
            double foundDistance = 24.0;
            for (BattleCharacter mob : (Collection<BattleCharacter>) this.mobsById.values()) {
                if (mob.isDead()) {
                    continue;
                }
                int ownerId = mob.getTargetZ();
                int mode = GameConfig.targetMode;
                if (mode == 0 && ownerId != 0 && ownerId != selfId || mode == 1 && mob.getLevelL() == 0 && ownerId != 0 && ownerId != selfId) {
                    continue;
                }
                Vector3 position = mob.getPosition();
                // A minDistance of -1 turns off the inner bound; otherwise mobs at or closer than
                // minDistance are skipped, so 5.0 keeps only mobs farther than 5.
                if (minDistance != -1.0 && minDistance >= Vector3.distance(position, origin) || !(Math.abs(origin.y - position.y) < 10.0F)) {
                    continue;
                }
                double distance = Vector3.distance(origin, position);
                if (distance < foundDistance) {
                    foundId = mob.getId();
                    foundDistance = distance;
                }
            }
            result = (BattleCharacter) this.mobsById.get(foundId);
        }
        return result;
    }

    public HashMap getExtraMap() {
        return this.extraMap;
    }

    /**
     * Frees the native model for each name in the script model list before emptying the maps, then
     * reloads the skill id map and clears flags, resetMap and the tracker.
     */
    public void resetAll() {
        for (int i = 0; i < ScriptManager.getInstance().getModelList().count(); i++) {
            NativeGraphics.finalizeMbac(ScriptManager.getInstance().getModelList().getName(i));
        }

        this.mobsById.clear();
        this.activeMobs.clear();
        this.loadMonsterSkillIdMap();
        this.clearFlaggedIds();
        this.clearFlags();
        this.resetMap.clear();
        this.tracker.resetCursor();
        this.tracker.clearMobList();
    }

    /**
     * Linear search of pendingIds for the id.
     */
    public boolean isPending(int id) {
        Iterator iterator = this.pendingIds.iterator();

        Integer pendingId;
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            pendingId = (Integer) iterator.next();
        } while (pendingId.intValue() != id);

        return true;
    }

    /**
     * A null list, before any addFlagged or after clearFlaggedIds, means nothing is flagged.
     */
    public boolean isFlagged(int id) {
        if (this.flaggedIds == null) {
            return false;
        } else {
            Iterator iterator = this.flaggedIds.iterator();

            Integer flaggedId;
            do {
                if (!iterator.hasNext()) {
                    return false;
                }

                flaggedId = (Integer) iterator.next();
            } while (flaggedId.intValue() != id);

            return true;
        }
    }

    public boolean isFlagSet(int id) {
        return this.flags == null ? false : this.flags.get(id);
    }

    /**
     * Returns the id of the mob whose hitTestRange value for the touch is lowest and below 1.0, or
     * -1 when none is below it.
     */
    public int getMobAtPoint(float x, float y) {
        float touchX = x;
        if (ISFramework.hasDisplayCutout()) {
            // With a display cutout the touch x is shifted by the viewport x before hit testing.
            touchX = x + (float) GlTextRenderer.getViewportX();
        }

        synchronized (this.mobsById) {
            float bestDistance = 1.0F;
            int foundId = -1;
            Iterator iterator = this.mobsById.values().iterator();

            while (iterator.hasNext()) {
                BattleCharacter mob = (BattleCharacter) iterator.next();
                float distance = mob.hitTestRange(touchX, y);
                if (distance < bestDistance) {
                    foundId = mob.getId();
                    bestDistance = distance;
                }
            }

            return foundId;
        }
    }

    public int getMobAtTouch(TouchPoint t) {
        return getMobAtPoint(t.x, t.y);
    }

    /**
     * Removes at most one mob per call: the first non-persistent mob more than 1200 from the
     * player; the loop stops right after that removal.
     */
    public void removeDistantMob() {
        synchronized (this.mobsById) {
            for (Map.Entry entry : (Set<Map.Entry>) this.mobsById.entrySet()) {
                BattleCharacter mob = (BattleCharacter) entry.getValue();
                if (!mob.isPersistent() && mob.getDistanceFromPlayer() > 1200.0F) {
                    this.mobsById.remove(entry.getKey());
                    break;
                }
            }
        }
    }

    /**
     * Must run after the mobs change state, since it reads hate and target only after refreshState
     * and refreshTarget.
     */
    public void refreshActiveMobs() {
        // Cleared before the lock on mobsById is taken, so a reader of activeMobs may briefly see
        // it empty.
        this.activeMobs.clear();
        int selfId = GuildInfo.getInstance().getInviteList().getDefaultSlotId();
        synchronized (this.mobsById) {
            for (BattleCharacter mob : (Collection<BattleCharacter>) this.mobsById.values()) {
                if (mob == null) {
                    continue;
                }

                mob.refreshState();
                mob.refreshTarget();
                // Kept when the mob targets the player or has hate above zero; each kept mob is
                // also reported to BalanceDataMenu.onStep.
                if (mob.getTargetZ() != selfId && mob.getHate() <= 0) {
                    continue;
                }

                this.activeMobs.put(mob.getId(), mob);
                BalanceDataMenu.getInstance().onStep(mob.getId());
            }
        }
    }

    /**
     * Moves a mob from oldId to newId, setting its hp and clearing its target id; nothing happens
     * when oldId is unknown.
     */
    public void rekeyMob(int oldId, int newId, int hp) {
        BattleCharacter mob = this.lookupMob(oldId);
        if (mob != null) {
            mob.setId(newId);
            mob.setHp(hp);
            mob.setTargetId(0);
            // A pending mark recorded under the new id is applied now, as getOrCreateMob does for
            // new mobs.
            if (getInstance().isPending(newId)) {
                mob.applyPending();
            }

            if (GameConfig.targetMode == 1) {
                mob.setPreviousId(oldId);
            }

            ConcurrentHashMap mobs = this.mobsById;
            // Removal and insert happen under one lock, so a locked pass never sees the mob under
            // both ids or neither.
            synchronized (mobs) {
                this.mobsById.remove(oldId);
                this.mobsById.put(newId, mob);
            }
        }
    }

    public void removePending(Integer id) {
        this.pendingIds.remove(id);
    }

    /**
     * Replaces any existing buckets, so entries added before this call are dropped.
     */
    public void allocateBuckets(int count) {
        this.buckets = new EntryBucket[count];

        for (int i = 0; i < count; ++i) {
            this.buckets[i] = new EntryBucket();
        }
    }

    public void setGroupCount(int count) {
        this.groupCount = count;
    }

    /**
     * 将一个数据条目添加到相应的索引容器中。
     *
     * @param entry 数据条目对象，包含groupIndex字段作为索引。
     */
    public void addSpawnEntry(SkillData entry) {
        // 检查索引容器是否已初始化，若未初始化则根据默认大小进行分配。
        if (this.buckets == null) {
            // Ten groups by default; larger group indexes grow the array below.
            this.allocateBuckets(10);
        }

        // 检查索引是否在当前容器大小范围内，如果是，则直接添加数据。
        if (this.buckets.length > entry.groupIndex) {
            this.buckets[entry.groupIndex].add(entry);
        } else {
            // 如果索引超出当前容器大小，则重新分配容器大小以容纳新索引。
            EntryBucket[] grown = new EntryBucket[entry.groupIndex + 1];

            // 将旧容器中的数据复制到新容器中。
            for (int i = 0; i < this.buckets.length; ++i) {
                grown[i] = this.buckets[i];
            }

            // 初始化新容器中尚未使用过的索引位置。
            for (int i = this.buckets.length; i < entry.groupIndex + 1; ++i) {
                // With 10 old buckets and groupIndex 12, slots 10 to 12 get new buckets, leaving
                // 13 in all.
                grown[i] = new EntryBucket();
            }

            // 将数据条目添加到正确的索引位置。
            grown[entry.groupIndex].add(entry);
            // 更新容器引用在为新容器分配完毕后。
            this.buckets = grown;
        }

    }

    /**
     * Returns the mob with this id, creating it from the monster definition the first time; x and
     * y arrive in 1/256 units.
     */
    public BattleCharacter getOrCreateMob(int id, int mobId, int x, int y, int hp) {
        BattleCharacter mob = (BattleCharacter) this.mobsById.get(id);
        float x2 = x / 256;
        float y2 = y / 256;
        // mobId packs group and kind: 1234 gives group 12 and kind index 34.
        int groupId = mobId / 100;
        if (mob == null) {
            int kindIndex = mobId % 100;
            MobSpawnDef def = NativeConnection.getMonsterDef(kindIndex, groupId);
            if (def == null) {
                // An unknown definition is reported and yields null; nothing is added to the map.
                CrashReporter.reportWithMessage(new Exception(), "monsterDB null " + mobId);
                return null;
            } else {
                mob = new BattleCharacter();
                mob.init();
                // Only the text before the first "#" in the definition name is shown as the mob's
                // name.
                String[] nameParts = def.name.split("#");
                mob.setName(nameParts[0]);
                mob.setStrength(def.strength);
                mob.setMaxHp(def.maxHp);
                mob.setSize(def.size);
                String skeleton = "mob_" + def.modelId + ".d4d";
                // Loads the model file from the map path of the mob's group; the name is built
                // from the definition's model id.
                mob.loadMbacZip(MapManager.getMapPath(groupId), skeleton, 0, 2.0F);
                if (GameConfig.batchRendering == 1) {
                    mob.setAlphaBlend(NativeGraphics.mbacUsedAlphaBlend(skeleton));
                }

                mob.setPosition(new Vector3(x2, MapManager.getInstance().getHeight(x2, y2), y2));
                mob.setHomePosition(new Vector3(x2, MapManager.getInstance().getHeight(x2, y2), y2));
                mob.setAction(BattleCharacter.Action.STOP.ordinal());
                mob.setHp(hp);
                mob.setId(id);
                mob.setKind(mobId);
                mob.setActive(true);
                mob.setMoveSpeed(def.moveSpeed);
                mob.setElement(def.element);
                mob.setScale(def.scale);
                // Flags are keyed by kind index, so all mobs of one kind share them.
                mob.setSpecial(getInstance().isFlagged(kindIndex));
                if (getInstance().isFlagSet(kindIndex)) {
                    mob.setFlagEnabled(true);
                }

                if (GameConfig.mobScriptMode == 1) {
                    try {
                        for (int i = 0; i < extraMap.size(); ++i) {
                            this.tracker.registerMob(mob, kindIndex);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (getInstance().isPending(id)) {
                    mob.applyPending();
                }

                // The big-mob list is keyed by mob id, so an id marked before the mob exists still
                // doubles its scale here.
                if (this.isBigMob(id)) {
                    mob.doubleScale();
                }

                this.mobsById.put(id, mob);
            }
        } else {
            // On maps that FileSizeTable marks fixed, an existing mob keeps its position and only
            // hp is refreshed.
            if (!FileSizeTable.isFixedMap(MapManager.getInstance().getMapId())) {
                mob.setPosition(new Vector3(x2, MapManager.getInstance().getHeight(x2, y2), y2));
                mob.setHomePosition(new Vector3(x2, MapManager.getInstance().getHeight(x2, y2), y2));
            }
            mob.setHp(hp);
        }

        return mob;
    }

    public boolean hasMobs() {
        return this.getMobs().size() != 0;
    }


    public void pruneMobs() {
        this.removeDistantMob();
    }

    /**
     * Frees the models named mob_0 to mob_9 and disposes each mob before emptying mobsById;
     * activeMobs is left as it is.
     */
    public void releaseAll() {
        for (int i = 0; i < 10; i++) {
            NativeGraphics.finalizeMbac("mob_" + i + ".d4d");
        }

        synchronized (this.mobsById) {
            for (BattleCharacter mob : (Collection<BattleCharacter>) this.mobsById.values()) {
                mob.dispose();
            }
            this.mobsById.clear();
        }
    }

    /**
     * The matrix push and pop wrap the whole pass, so a mob's draw cannot leave transforms behind.
     */
    public void drawMobs() {
        int px = (int) PlayerActor.getInstance2().getPosition().x;
        int py = (int) PlayerActor.getInstance2().getPosition().z;
        GlTextRenderer.getGl().glPushMatrix();
        synchronized (mobsById) {
            for (BattleCharacter mob : (Collection<BattleCharacter>) mobsById.values()) {
                // A mob is drawn when everything is shown or when isVisibleTo accepts the player's
                // channel and slot id.
                if (VicinageManager.getInstance().isShowAll() || mob.isVisibleTo(PlayerActor.getInstance2().getChannelId(), GuildInfo.getInstance().getInviteList().getDefaultSlotId())) {
                    // With batch rendering the mob is queued on DrawQueue, otherwise it is drawn
                    // now relative to the player's x and z.
                    if (GameConfig.batchRendering == 1) {
                        DrawQueue.getInstance().add(mob);
                    } else {
                        mob.draw(px, py, VicinageManager.getInstance().getMode());
                    }
                }
            }
        }
        GlTextRenderer.getGl().glPopMatrix();
    }

    public void updateMobs() {
        // Overlays are drawn only while the player's overlay is visible, with the same visibility
        // test as drawMobs.
        if (PlayerActor.getInstance2().isOverlayVisible()) {
            synchronized (this.mobsById) {
                Iterator iterator = this.mobsById.values().iterator();

                while (iterator.hasNext()) {
                    BattleCharacter mob = (BattleCharacter) iterator.next();
                    if (VicinageManager.getInstance().isShowAll() || mob.isVisibleTo(PlayerActor.getInstance2().getChannelId(), GuildInfo.getInstance().getInviteList().getDefaultSlotId())) {
                        mob.drawOverlay();
                    }
                }
            }
        }
    }

    public void updateAllMobs() {
        synchronized (this.mobsById) {
            Iterator iterator = this.mobsById.values().iterator();

            while (iterator.hasNext()) {
                BattleCharacter mob = (BattleCharacter) iterator.next();
                mob.tick();
            }
        }
    }

    public void stopMobs() {
        synchronized (this.mobsById) {
            Iterator iterator = this.mobsById.values().iterator();

            while (iterator.hasNext()) {
                BattleCharacter mob = (BattleCharacter) iterator.next();
                if (mob != null) {
                    mob.setFading(false);
                }
            }
        }
    }

    /**
     * Ids without an entry in skillIdMap are returned unchanged.
     */
    public int getSkillId(int id) {
        return !this.skillIdMap.containsKey(id) ? id : (Integer) this.skillIdMap.get(id);
    }

    /**
     * Same test as refreshActiveMobs, read from the whole table and without refreshing state
     * first.
     */
    public boolean hasLiveMobs() {
        int selfId = GuildInfo.getInstance().getInviteList().getDefaultSlotId();
        synchronized (this.mobsById) {
            Iterator iterator = this.mobsById.values().iterator();

            BattleCharacter mob;
            do {
                if (!iterator.hasNext()) {
                    return false;
                }

                mob = (BattleCharacter) iterator.next();
            } while (mob == null || mob.getTargetZ() != selfId && mob.getHate() <= 0);

            return true;
        }
    }

    /**
     * True when some active mob has hate above zero; a mob kept only for targeting the player does
     * not count.
     */
    public boolean hasActiveMob() {
        synchronized (this.activeMobs) {
            Iterator iterator = this.activeMobs.entrySet().iterator();

            BattleCharacter mob;
            do {
                if (!iterator.hasNext()) {
                    return false;
                }

                mob = (BattleCharacter) ((Map.Entry) iterator.next()).getValue();
            } while (mob == null || mob.getHate() <= 0);

            return true;
        }
    }

    public boolean hasActiveMobWithId(int id) {
        synchronized (this.activeMobs) {
            Iterator iterator = this.activeMobs.entrySet().iterator();

            BattleCharacter mob;
            do {
                if (!iterator.hasNext()) {
                    return false;
                }

                mob = (BattleCharacter) ((Map.Entry) iterator.next()).getValue();
            } while (mob == null || mob.getId() != id);

            return true;
        }
    }

    public void addPending(int id) {
        this.pendingIds.add(id);
    }

    public void addFlagged(int id) {
        if (this.flaggedIds == null) {
            this.flaggedIds = new ArrayList();
        }

        this.flaggedIds.add(id);
    }

    /**
     * Creates the array on first use; isFlagSet reads false for ids never set.
     */
    public void setFlag(int id, boolean value) {
        if (this.flags == null) {
            this.flags = new SparseBooleanArray();
        }

        this.flags.append(id, value);
    }

    /**
     * Returns receiveAttack's result, or 0 when no mob has this id; the lock keeps the mob from
     * being removed between the check and the call.
     */
    public int attackMob(int attackerId, int mobId, int damage, int effect, int attackFlags) {
        ConcurrentHashMap mobs = this.mobsById;
        synchronized (mobs) {
            return this.mobsById.get(mobId) == null ? 0 : lookupMob(mobId).receiveAttack(attackerId, damage, effect, attackFlags);
        }
    }

    /**
     * Clears the target id of the mob with this id, then deactivates only the first mob whose
     * linked id matches and drops this id from pendingIds.
     */
    public void releaseMob(int targetId) {
        synchronized (this.mobsById) {
            BattleCharacter target = (BattleCharacter) this.mobsById.get(targetId);
            if (target != null) {
                target.setTargetId(0);
            }

            for (BattleCharacter mob : (Collection<BattleCharacter>) this.mobsById.values()) {
                if (mob.getLinkedId() == targetId) {
                    mob.setActive(false);
                    this.removePending(targetId);
                    break;
                }
            }
        }
    }

    public void setMobFlagById(int mobId, boolean enable) {
        synchronized (this.mobsById) {
            Iterator iterator = this.mobsById.values().iterator();

            while (iterator.hasNext()) {
                BattleCharacter mob = (BattleCharacter) iterator.next();

                if (mob.getKind() == mobId) {
                    mob.setFlagEnabled(enable);
                }
            }
        }
    }

    public void clearFlaggedIds() {
        if (this.flaggedIds != null) {
            this.flaggedIds.clear();
            this.flaggedIds = null;
        }
    }

    public void clearFlags() {
        if (this.flags != null) {
            this.flags.clear();
            this.flags = null;
        }
    }

    /**
     * Deactivates the mob itself, lets it fade on maps FileSizeTable marks as fade maps, and also
     * deactivates the first mob linked to this id.
     */
    public void releaseMobs(int id) {
        synchronized (this.mobsById) {
            BattleCharacter target = (BattleCharacter) this.mobsById.get(id);
            if (target != null) {
                target.setActive(false);
                if (FileSizeTable.isFadeMap(MapManager.getInstance().getMapId())) {
                    target.setFading(true);
                }

                this.removePending(id);
            }

            for (BattleCharacter mob : (Collection<BattleCharacter>) this.mobsById.values()) {
                if (mob.getLinkedId() == id) {
                    mob.setActive(false);
                    this.removePending(id);
                    break;
                }
            }
        }
    }

    /**
     * Only a mob that reports itself releasable is deactivated, and its pending mark dropped.
     */
    public void dropMob(int id) {
        BattleCharacter mob = (BattleCharacter) this.mobsById.get(id);
        if (mob != null && mob.isReleasable()) {
            mob.setActive(false);
            this.removePending(id);
        }

    }

    // Without a match this returns null.
    public BattleCharacter findMobByState(int state) {
        synchronized (this.mobsById) {
            Iterator iterator = this.mobsById.values().iterator();
            BattleCharacter mob = null;
            while (iterator.hasNext()) {
                mob = (BattleCharacter) iterator.next();
                // The first mob whose getLevelL() equals the argument wins.
                if (mob.getLevelL() == state) {
                    return mob;
                }
            }
            return null;
        }
    }

    public BattleCharacter lookupMob(int index) {
        return (BattleCharacter) this.mobsById.get(index);
    }

    public BattleCharacter findActor(int id) {
        return lookupMob(id);
    }

    /**
     * Same farthest-under-24 rule and filter as findNearestMobAny, tried first among active mobs.
     */
    public BattleCharacter findNearestActiveMob(Vector3 vector3, int levelLimit) {
        int selfId = GuildInfo.getInstance().getInviteList().getDefaultSlotId();
        synchronized (this.activeMobs) {
            double foundDistance = -1.0;
            int foundId = -1;
            for (Map.Entry entry : (Set<Map.Entry>) this.activeMobs.entrySet()) {
                BattleCharacter mob = (BattleCharacter) entry.getValue();
                if (mob.isDead()) {
                    continue;
                }
                int ownerId = mob.getTargetZ();
                int mode = GameConfig.targetMode;
                if (mode == 0 && ownerId != 0 && ownerId != selfId || (mode == 1 && mob.getLevelL() == 0 && ownerId != 0 && ownerId != selfId
                        || levelLimit != 0 && (levelLimit > 0 && mob.getLevel() < levelLimit || levelLimit < 0 && mob.getLevel() > -levelLimit))) {
                    continue;
                }
                double distance = Vector3.distance(vector3, mob.getPosition());
                if (distance < 24.0 && distance > foundDistance) {
                    foundId = mob.getId();
                    foundDistance = distance;
                }
            }
            // Falls back to the whole table only when no active mob qualifies, and the lock on
            // activeMobs is released before that call.
            if (foundId != -1) {
                return (BattleCharacter) this.activeMobs.get(foundId);
            }
        }
        return this.findNearestMobAny(vector3, levelLimit);
    }

    public BattleCharacter findNearestMob(Vector3 origin) {
        // A level limit of 0 turns the level filter off.
        return this.findNearestMobInRow(origin, 0);
    }

    /**
     * Tries active mobs first with the same-row rule, nearest below 24 with a height gap under 10,
     * then falls back to findNearestMobSameRow over every mob.
     */
    public BattleCharacter findNearestMobInRow(Vector3 origin, int levelLimit) {
        int selfId = GuildInfo.getInstance().getInviteList().getDefaultSlotId();
        synchronized (this.activeMobs) {
            double foundDistance = 24.0;
            int foundId = -1;
            for (Map.Entry entry : (Set<Map.Entry>) this.activeMobs.entrySet()) {
                BattleCharacter mob = (BattleCharacter) entry.getValue();
                if (mob.isDead()) {
                    continue;
                }
                int ownerId = mob.getTargetZ();
                int mode = GameConfig.targetMode;
                if (mode == 0 && ownerId != 0 && ownerId != selfId || (mode == 1 && mob.getLevelL() == 0 && ownerId != 0 && ownerId != selfId
                        || levelLimit != 0 && (levelLimit > 0 && mob.getLevel() < levelLimit || levelLimit < 0 && mob.getLevel() > -levelLimit))) {
                    continue;
                }
                Vector3 position = mob.getPosition();
                if (Math.abs(origin.y - position.y) < 10.0F) {
                    double distance = Vector3.distance(origin, position);
                    if (distance < foundDistance) {
                        foundId = mob.getId();
                        foundDistance = distance;
                    }
                }
            }
            if (foundId != -1) {
                return (BattleCharacter) this.activeMobs.get(foundId);
            }
        }
        return this.findNearestMobSameRow(origin, levelLimit);
    }

    class EntryBucket extends ArrayList {
    }

    abstract class Slot {
        int value;
    }

    // ---- Lookups under the names the readers use ----
    public BattleCharacter find(int id) {
        return lookupMob(id);
    }

    public BattleCharacter findMonster(int id) {
        return lookupMob(id);
    }


    public BattleCharacter getActor(int id) {
        return lookupMob(id);
    }

    public BattleCharacter get(int id) {
        return lookupMob(id);
    }

    public BattleCharacter E(int id) {
        return lookupMob(id);
    }


    public int findIndexAt(TouchPoint t) {
        return getMobAtTouch(t);
    }

    /**
     * Removes the mob from both maps and pendingIds, so later lookups and activity checks miss it.
     */
    public void remove(int id) {
        synchronized (this.mobsById) {
            this.mobsById.remove(id);
        }
        this.activeMobs.remove(id);
        this.removePending(id);
    }

    /** Moves a mob to a new id under a new owner. */
    public void reassign(int oldId, int newId, int ownerId) {
        // Moves the mob from oldId to newId under one lock and sets its getTargetZ() value to
        // ownerId; an unknown oldId does nothing.
        synchronized (this.mobsById) {
            BattleCharacter mob = (BattleCharacter) this.mobsById.remove(oldId);
            if (mob != null) {
                mob.setId(newId);
                mob.setTargetZ(ownerId);
                this.mobsById.put(newId, mob);
            }
        }
    }

    /** The mob no longer belongs to anyone. */
    public void detach(int id) {
        BattleCharacter mob = lookupMob(id);
        if (mob != null) {
            mob.setTargetZ(0);
        }
    }

    /**
     * A server position update for the mob with this setting id: it walks from the locator to the
     * target (both in 1/256 units).
     */
    public BattleCharacter updateMonster(int locatorX, int locatorY, int targetX, int targetY, int settingId) {
        BattleCharacter mob = lookupMob(settingId);
        if (mob != null) {
            // Dividing by 256.0F keeps fractions: 640 becomes 2.5 units.
            mob.moveToward(locatorX / 256.0F, locatorY / 256.0F, targetX / 256.0F, targetY / 256.0F, 1000.0F);
        }
        return mob;
    }

    /** Damage dealt to a mob by another character. */
    public void onOtherDamage(int targetId, int attackerId, int damage, int extraValue, int flags) {
        BattleCharacter mob = lookupMob(targetId);
        if (mob != null) {
            mob.receiveAttack(attackerId, damage, extraValue, flags);
        }
    }

    /** Damage text starts above the target's body; 500 when the target is not a known mob. */
    public int getDamageTextY(int targetId, int sourceId, int damage, int region, int flags) {
        BattleCharacter mob = lookupMob(targetId);
        // The offset is the mob's height times 100: a height of 1.5 gives 150.
        return mob == null ? 500 : (int) (mob.getHeight() * 100.0F);
    }

    // ---- Monster attack table ----
    private int attackBase;
    private final List attacks = new ArrayList();
    private final HashMap typeMap = new HashMap();

    public void setAttackBase(int attackBase) {
        this.attackBase = attackBase;
    }

    public int getAttackBase() {
        return this.attackBase;
    }

    public void addAttack(MonsterAttack attack) {
        this.attacks.add(attack);
    }

    /** The attack row with this id; null when the table has none. */
    public MonsterAttack getAttack(int id) {
        // Linear scan; with duplicate ids the first row added wins.
        for (int i = 0; i < this.attacks.size(); i++) {
            MonsterAttack attack = (MonsterAttack) this.attacks.get(i);
            if (attack.id == id) {
                return attack;
            }
        }
        return null;
    }


    public void registerType(int key, int type) {
        this.typeMap.put(key, type);
    }

    public int getType(int key) {
        Integer type = (Integer) this.typeMap.get(key);
        // Unregistered keys read as type 0.
        return type == null ? 0 : type;
    }

    // ---- Mob kinds the server marks ----
    private final SparseBooleanArray friendly = new SparseBooleanArray();
    private final SparseBooleanArray nonHostile = new SparseBooleanArray();
    private final List bigMobs = new ArrayList();
    private boolean specialArea;

    public void setFriendly(int mobId, boolean value) {
        this.friendly.put(mobId, value);
    }

    public boolean isFriendly(int mobId) {
        // Kinds never set read as false; the same holds for isNonHostile.
        return this.friendly.get(mobId);
    }

    public void setNonHostile(int mobId, boolean value) {
        this.nonHostile.put(mobId, value);
    }

    public boolean isNonHostile(int mobId) {
        return this.nonHostile.get(mobId);
    }

    /** Big mobs are remembered so that a mob created later is marked too. */
    public void addBigMob(int id) {
        // Keeps the list free of duplicates, so one id is stored once however often it is added.
        if (!this.bigMobs.contains(id)) {
            this.bigMobs.add(id);
        }
    }

    public boolean isBigMob(int id) {
        return this.bigMobs.contains(id);
    }

    public boolean isSpecialArea() {
        return this.specialArea;
    }

    public void setSpecialArea(boolean specialArea) {
        this.specialArea = specialArea;
    }


    /** Invitations wait while the player is fighting. */
    public boolean isLocked() {
        return hasActiveMob();
    }

    // ---- Skill log (debug) ----
    public final HashMap skillEntries = new HashMap();

    /** A logged skill: the mob's target and the skill it used. */
    public static class SkillEntry {
        public int targetId;
        public int skillId;
    }

    // ---- Searches for familiars ----
    /** The farthest living mob within the distance. */
    public BattleCharacter findFarMob(Vector3 origin, int distance) {
        // Over all mobs without the ownership filter: the farthest living mob at or within the
        // distance, or null.
        BattleCharacter result = null;
        double best = -1.0;
        synchronized (this.mobsById) {
            for (BattleCharacter mob : (Collection<BattleCharacter>) this.mobsById.values()) {
                double d = Vector3.distance(origin, mob.getPosition());
                if (!mob.isDead() && d <= distance && d > best) {
                    best = d;
                    result = mob;
                }
            }
        }
        return result;
    }

    /** The nearest living mob within the distance. */
    public BattleCharacter findNearMob(Vector3 origin, int distance) {
        BattleCharacter result = null;
        // Starting at the limit with <= lets a mob exactly at the distance qualify; on equal
        // distances the later mob in iteration order wins.
        double best = distance;
        synchronized (this.mobsById) {
            for (BattleCharacter mob : (Collection<BattleCharacter>) this.mobsById.values()) {
                double d = Vector3.distance(origin, mob.getPosition());
                if (!mob.isDead() && d <= best) {
                    best = d;
                    result = mob;
                }
            }
        }
        return result;
    }

    // ---- The game scene's calls ----
    public void init() {
        // Same as resetAll; it frees the script's models, empties both maps and clears the flags.
        resetAll();
    }

    /**
     * Unlike resetAll, also clears pendingIds, while the flags, the skill id map and the tracker
     * are kept.
     */
    public void clearAll() {
        releaseAll();
        this.activeMobs.clear();
        this.pendingIds.clear();
    }

    public void release() {
        releaseAll();
    }

    /**
     * Ticks every mob before rebuilding the active set, so the set reflects the new state.
     */
    public void update() {
        updateAllMobs();
        refreshActiveMobs();
    }


    public void draw() {
        drawMobs();
    }

    /**
     * Draws every mob's nameplate with no visibility test.
     */
    public void drawLabels() {
        synchronized (this.mobsById) {
            for (BattleCharacter mob : (Collection<BattleCharacter>) this.mobsById.values()) {
                mob.drawNameplate();
            }
        }
    }

    /**
     * Draws every mob's range indicator with no visibility test.
     */
    public void drawDebug() {
        synchronized (this.mobsById) {
            for (BattleCharacter mob : (Collection<BattleCharacter>) this.mobsById.values()) {
                mob.drawRangeIndicator();
            }
        }
    }
}
