/*
 * Collects combat statistics while a debug preference is on, and shows them in a scrollable
 * in-game log panel. Callers report hits, received damage, MP costs, item uses, deaths and target
 * removals through the public record and on methods. Every recording entry point except
 * onSummonDodged checks enabled before forwarding to the stats object, which keeps one TargetLog
 * per mob plus battle-wide tallies. A battle starts when the first known mob is registered and
 * ends when the last tracked target is removed or found gone; at each of these points, formatted
 * text is appended to a report file and to logLines. Each frame, update tracks player values,
 * resizes the scroll view and draws logLines, so load must run once before any drawing.
 */
package app.ui;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import app.config.FrameTimer;
import app.config.ReportConfig;
import app.player.PlayerActor;
import app.skill.BattleState;
import app.skill.CharacterStats;
import app.skill.ItemCategory;
import app.ui2.DialogWidget;
import app.ui2.ScrollPanel;
import game.battle.MobCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class MascotRecord {
    /**
     * Created as soon as the class loads, and getInstance returns this same object; its UI objects
     * stay null until load runs.
     */
    private static MascotRecord sMascotRecord = new MascotRecord();
    /**
     * Screen-scaled origin of the debug value overlay, read by drawDebug as x then y. load
     * rewrites it from defaultSizes each time, so repeated loads never compound the scaling.
     */
    private static float[] baseSizes = {10.0f, 40.0f};
    private static final float[] defaultSizes = {10.0f, 40.0f};
    /**
     * drawMenu draws up to maxVisibleLines + 1 rows, so a row that is partly scrolled in at the
     * bottom still appears.
     */
    private static int maxVisibleLines = 25;
    /**
     * Set in load to twelve vertical screen units; drawDebug uses it as the font size, the row
     * step and the basis of the backdrop size.
     */
    private float lH;
    private DialogWidget sScrollPanel;
    private boolean debugDraw = false;
    /**
     * Copied from the debug preference at the end of load; while false, per-frame tracking,
     * drawing and every gated recording call do nothing.
     */
    private boolean enabled = false;
    ColorPolygon cp = null;
    ScrollPanel menuView = null;
    /**
     * Layout file and part names looked up through NativeUImanager; each must match the name
     * stored in the layout file exactly, or position lookups fail.
     */
    String menuFilePath = "ui/balanceDataMenu.dat";
    String[] partsFilePaths = {"ui/parts01.dat", "ui/parts_icon01.dat"};
    String backgroundViewportName = "background_viewport";
    String drawStrName = "draw_str";
    String scrollBarName = "scroll_bar";
    String scrollBarBgName = "scroll_bar_bg";
    String scrollBarHitName = "scoll_bar_hit";
    String button0HitName = "button_0_hit";
    String button0TextName = "button_0_str_center";
    String button1HitName = "button_1_hit";
    String button1TextName = "button_1_str_center";
    String button2HitName = "button_2_hit";
    String button2TextName = "button_2_str_center";
    String button3HitName = "button_3_hit";
    String button3TextName = "button_3_str_center";
    /**
     * Chooses between the collapsed frame, which has one button, and the expanded frame, which has
     * four buttons and the log text.
     */
    private boolean expanded = false;
    /**
     * Font size for log rows. load measures it from the draw_str part so that text fits the row
     * height the layout defines.
     */
    int textHeight = 0;
    BattleStats stats = new BattleStats();
    /**
     * Each element is one String[] block produced by splitStrings: a battle start, a target
     * report, a summary or a battle end. drawMenu and updateScroll flatten the blocks into a
     * single list of rows.
     */
    Vector logLines = new Vector<>();
    /**
     * Timestamped lines from addLogLine, held until the next writeLogFiles call appends them to
     * HateLog.txt and clears the list.
     */
    private ArrayList hateLines;

    /**
     * Holds the running battle: per-target logs keyed by mob id, battle-wide lists of heals,
     * recovery records, item uses and received ailment damage, and the extremes of player
     * readings. active separates a battle in progress from idle time. startBattle clears most
     * lists and counters but not targetLogs, so targets carry over from one battle to the next
     * until they are removed.
     */
    class BattleStats {
        private int mpRecovered;
        private boolean active = false;
        private long startTime = 0;
        private long endTime = 0;
        private Vector damageRecords = new Vector();
        private Vector itemRecords = new Vector();
        private int deathCount = 0;
        /**
         * Maps an Integer mob id to its TargetLog. ensureTarget is the only method that adds
         * entries, and removeTarget the only one that removes them.
         */
        private Hashtable targetLogs = new Hashtable();
        private Vector ailmentRecords = new Vector();
        private int mpConsumed;
        private int minHp;
        private int maxHp;
        private int maxMp;
        private int minMp;
        private int monsterCount;
        private long totalDealt;
        private long totalReceived;
        private boolean deathCounted;
        /**
         * Cost seen by addHealing while no mob is active, for skill states 1 and 3. Only the
         * latest such cost is kept. startBattle seeds mpConsumed with it and then zeroes it.
         */
        private int lastMpCost = 0;
        private Vector healRecords = new Vector();
        /**
         * lastMaxHpRef holds the last getTargetCount reading and lastMaxMp the last getHp reading;
         * trackBattleStats compares against them to find rises worth adding to mpRecovered.
         */
        private int lastMaxHpRef;
        private int lastMaxMp;
        private int minCombo;
        private int maxCombo;
        /**
         * Counted by onSummonDodged whether or not recording is enabled, reset only by
         * startBattle, and printed in the summary only when positive.
         */
        private int summonDodges;

        /**
         * minHp starts at Integer.MAX_VALUE so the first positive reading in updateHpRange always
         * replaces it; the other counters wait for startBattle to reseed them from live readings.
         */
        BattleStats() {
            this.mpConsumed = 0;
            this.minHp = Integer.MAX_VALUE;
            this.maxHp = 0;
            this.maxMp = 0;
            this.minMp = 0;
            this.monsterCount = 0;
            this.totalDealt = 0L;
            this.totalReceived = 0L;
            this.deathCounted = false;
            this.lastMaxHpRef = 0;
            this.lastMaxMp = 0;
            this.minCombo = 0;
            this.maxCombo = 0;
            this.summonDodges = 0;
        }

        /**
         * Registers the target lazily through ensureTarget; an id that MobCache does not know is
         * dropped before any total changes. A zero value still reaches the target record, which
         * counts it as a miss.
         */
        void addTargetDamage(int id, DamageKind kind, int subId, int level, boolean critical, int value) {
            if (!this.targetLogs.containsKey(Integer.valueOf(id)) && !ensureTarget(id)) {
                return;
            }
            ((TargetLog) this.targetLogs.get(Integer.valueOf(id))).addDamage(kind, subId, level, critical, value, false);
            // The running total is a long because an int would wrap: three hits of 1,000,000,000
            // give 3,000,000,000, which is above Integer.MAX_VALUE.
            this.totalDealt += (long) value;
            updateHpRange();
        }

        /**
         * Looks for the record with the same skillCode and targetId and adds the amount to it.
         * Otherwise it inserts a new record before the first one with a larger skillCode, which
         * keeps healRecords ordered by skill. Example: with codes [10, 30], a new 20 goes to index
         * 1, giving [10, 20, 30]; a 30 for another target goes after the existing 30.
         */
        public void recordSkillHeal(int skillCode, int targetId, int amount, int extra) {
            int j = -1;
            for (int i = 0; i < this.healRecords.size(); i++) {
                if (((SkillHealLog) this.healRecords.get(i)).skillCode == skillCode && ((SkillHealLog) this.healRecords.get(i)).targetId == targetId) {
                    j = i;
                    break;
                }
            }
            if (j != -1) {
                ((SkillHealLog) this.healRecords.get(j)).addValue(amount);
            } else if (this.healRecords.size() == 0) {
                this.healRecords.add(new SkillHealLog(skillCode, targetId, amount));
            } else {
                SkillHealLog t = new SkillHealLog(skillCode, targetId, amount);
                boolean inserted = false;
                int i2 = 0;
                while (true) {
                    if (i2 >= this.healRecords.size()) {
                        break;
                    } else if (((SkillHealLog) this.healRecords.get(i2)).skillCode > t.skillCode) {
                        this.healRecords.add(i2, t);
                        inserted = true;
                        break;
                    } else {
                        i2++;
                    }
                }
                if (!inserted) {
                    this.healRecords.add(t);
                }
            }
            updateHpRange();
        }

        /**
         * Returns true only when it creates a new log. That needs the id to be absent and
         * MobCache.getMobById to find the mob, because the TargetLog constructor reads the mob's
         * name. When idle, startBattle runs before the log is added; it zeroes monsterCount, and
         * the increment below then makes it 1.
         */
        boolean ensureTarget(int id) {
            if (!this.targetLogs.containsKey(Integer.valueOf(id)) && MobCache.getInstance().getMobById(id) != null) {
                if (!this.active) {
                    startBattle();
                }
                this.targetLogs.put(Integer.valueOf(id), new TargetLog((long) FrameTimer.getCurrentTimeMs(), id));
                this.monsterCount++;
                return true;
            }
            return false;
        }

        /**
         * Battle-wide recovery and support entries, matched on kind and id, and for
         * SUMMONS_SKILL_RECOVERY also on the skill argument stored as skillLevel. With addOnly
         * true, a missing record is created empty and an existing one is left as it is; addHealing
         * relies on this to make sure a record exists before it charges MP to it.
         */
        public void addDamageRecord(DamageKind type, int id, int skill, int amount, boolean addOnly) {
            int j = -1;
            for (int i = 0; i < this.damageRecords.size(); i++) {
                if (((SkillRecoveryRecord) this.damageRecords.get(i)).kind == type && ((SkillRecoveryRecord) this.damageRecords.get(i)).id == id && (((SkillRecoveryRecord) this.damageRecords.get(i)).kind != DamageKind.SUMMONS_SKILL_RECOVERY || ((SkillRecoveryRecord) this.damageRecords.get(i)).skillLevel == skill)) {
                    j = i;
                    break;
                }
            }
            if (j != -1) {
                if (!addOnly) {
                    ((SkillRecoveryRecord) this.damageRecords.get(j)).addValue(amount);
                }
            } else if (this.damageRecords.size() == 0) {
                this.damageRecords.add(new SkillRecoveryRecord(type, id, skill, amount, addOnly));
            } else {
                SkillRecoveryRecord t = new SkillRecoveryRecord(type, id, skill, amount, addOnly);
                int i2 = 0;
                while (true) {
                    if (i2 >= this.damageRecords.size()) {
                        break;
                    } else if (((SkillRecoveryRecord) this.damageRecords.get(i2)).kind.ordinal() * 1000000 + ((SkillRecoveryRecord) this.damageRecords.get(i2)).id > t.kind.ordinal() * 1000000 + t.id) {
                        this.damageRecords.add(i2, t);
                        // Returns right after a mid-list insert, so this path does not reach the
                        // updateHpRange call at the end.
                        return;
                    } else {
                        i2++;
                    }
                }
                this.damageRecords.add(t);
            }
            updateHpRange();
        }

        /**
         * amount is treated as an MP cost. With a mob active, it is added to mpConsumed and a
         * battle is started if none is running. With no mob active, a state 1 or 3 skill stores it
         * in lastMpCost instead. Zero or negative amounts, and skill codes without skill data, are
         * ignored.
         */
        void addHealing(int targetId, int amount, int skillCode) {
            if (amount > 0) {
                CharacterStats skill = NativeConnection.getSkillData(skillCode);
                if (skill != null) {
                    if (MobCache.getInstance().hasActiveMob()) {
                        if (!this.active) {
                            startBattle();
                        }
                        this.mpConsumed += amount;
                    } else if (skill.getState() == 3 || skill.getState() == 1) {
                        this.lastMpCost = amount;
                    }
                    // States 1 and 3 charge the cost to the target's SKILL_DAMAGE record. Every
                    // other state charges it to a battle-wide SKILL_RECOVERY record.
                    switch (skill.getState()) {
                        // States 1 and 3 are logged against the target; targets that are not
                        // known mobs are skipped.
                        case 1:
                        case 3:
                            if (!this.targetLogs.containsKey(Integer.valueOf(targetId)) && !ensureTarget(targetId)) {
                                return;
                            }
                            ((TargetLog) this.targetLogs.get(Integer.valueOf(targetId))).addSkillDamage(skillCode, amount);
                            return;
                        default:
                            // Makes sure a SKILL_RECOVERY record exists without adding a value.
                            // The loop then charges the cost to the first record whose id equals
                            // skillCode, whatever that record's kind.
                            addDamageRecord(DamageKind.SKILL_RECOVERY, skillCode, 0, 0, true);
                            for (int i = 0; i < this.damageRecords.size(); i++) {
                                SkillRecoveryRecord t = (SkillRecoveryRecord) this.damageRecords.get(i);
                                if (t.id == skillCode) {
                                    t.addMpCost(amount);
                                    return;
                                }
                            }
                            return;
                    }
                }
            }
        }

        /**
         * Keeps one received record per kind, because records match on kind alone; a later call
         * with another ailmentId adds to the first record and keeps that record's id. Example:
         * STATUS_AILMENT_DAMAGE with id 0 and 50, then with id 2 and 30, gives one record with id
         * 0, two values and a total of 80.
         */
        void addAilmentDamage(DamageKind damageKind, int ailmentId, int amount) {
            boolean destFound = false;
            int i = 0;
            while (true) {
                if (i >= this.ailmentRecords.size()) {
                    break;
                } else if (((TargetDamageRecord) this.ailmentRecords.get(i)).kind == damageKind) {
                    destFound = true;
                    break;
                } else {
                    i++;
                }
            }
            if (!destFound) {
                this.ailmentRecords.add(new TargetDamageRecord(damageKind, ailmentId, false, amount, false));
            } else {
                ((TargetDamageRecord) this.ailmentRecords.get(i)).addValue(false, amount);
            }
            this.totalReceived += (long) amount;
            updateHpRange();
        }

        /**
         * Received damage is attributed to the mob that dealt it, which must be known to MobCache;
         * unknown ids are dropped before totalReceived changes.
         */
        void addReceivedDamage(int targetId, DamageKind damageKind, int subId, boolean critical, int amount) {
            if (!this.targetLogs.containsKey(Integer.valueOf(targetId)) && !ensureTarget(targetId)) {
                return;
            }
            ((TargetLog) this.targetLogs.get(Integer.valueOf(targetId))).addReceived(damageKind, subId, critical, amount);
            this.totalReceived += (long) amount;
            updateHpRange();
        }

        /**
         * Runs after recorded events and at battle end. It lowers minHp only while getMp() reads
         * above zero, and clears deathCounted at that point too. Example: at a reading of 0 a
         * death is counted once; a later event that reads 120 lets countDeath count again.
         */
        void updateHpRange() {
            if (PlayerActor.getInstance2().getMp() > 0) {
                if (this.minHp > PlayerActor.getInstance2().getMp()) {
                    this.minHp = PlayerActor.getInstance2().getMp();
                }
                this.deathCounted = false;
            }
        }

        /**
         * Rebuilds monsterCount from scratch. It counts the targets that have not ended, then
         * marks ended, and uncounts, any whose mob MobCache no longer finds or no longer reports
         * as active. Ended targets stay in the map until removeTarget takes them out.
         */
        void checkMonstersAlive() {
            this.monsterCount = 0;
            if (this.targetLogs.size() != 0) {
                Enumeration keys = this.targetLogs.keys();
                while (keys.hasMoreElements()) {
                    Integer id = (Integer) keys.nextElement();
                    if (!((TargetLog) this.targetLogs.get(id)).isEnded()) {
                        this.monsterCount++;
                        if (MobCache.getInstance().lookupMob(id) == null || !MobCache.getInstance().hasActiveMobWithId(id.intValue())) {
                            ((TargetLog) this.targetLogs.get(id)).markEnded();
                            this.monsterCount--;
                        }
                    }
                }
            }
        }

        /**
         * endTime must be stamped before buildSummary, which computes the duration from it. The
         * summary is logged ahead of the end banner, and active is cleared last so that the next
         * registered target opens a new battle.
         */
        void endBattle() {
            updateHpRange();
            this.endTime = (long) FrameTimer.getCurrentTimeMs();
            buildSummary();
            String s = "" + "---------戦闘終了-----------";
            MascotRecord.this.writeLogFiles(ISFramework.splitStrings(s));
            MascotRecord.this.logLines.add(ISFramework.splitStrings(s));
            this.active = false;
        }

        /**
         * Builds battle-wide text with @@ markers between lines, writes it to the report file,
         * appends it to logLines and returns it. The sections for ailment damage, recovery records
         * and items appear only when their lists are non-empty; heal records follow the recovery
         * section without a heading of their own.
         */
        String buildSummary() {
            String s = ("" + "---------総合情報-----------") + "@@";
            // Whole seconds, truncated: a span of 65,900 ms shows as 65.
            long totalSeconds = (this.endTime - this.startTime) / 1000;
            String s2 = s + "総合戦闘時間: " + totalSeconds + "秒";
            String s3 = s2 + "@@";
            if (this.ailmentRecords.size() != 0) {
                String s4 = s3 + "状態異常ダメージ等";
                String s5 = s4 + "@@";
                for (int i = 0; i < this.ailmentRecords.size(); i++) {
                    s5 = s5 + ((TargetDamageRecord) this.ailmentRecords.get(i)).toReceivedReport();
                }
                s3 = s5;
            }
            String s6 = s3 + "与えた総ダメージ: " + this.totalDealt;
            String s7 = s6 + "@@";
            String s8 = s7 + "受けた総ダメージ: " + this.totalReceived;
            String s9 = s8 + "@@";
            if (this.damageRecords.size() > 0) {
                String s10 = s9 + "---------------------------";
                String s11 = s10 + "@@";
                String s12 = s11 + "回復・支援スキル情報";
                String s13 = s12 + "@@";
                if (this.damageRecords.size() != 0) {
                    for (int i2 = 0; i2 < this.damageRecords.size(); i2++) {
                        s13 = s13 + ((SkillRecoveryRecord) this.damageRecords.get(i2)).toReport();
                    }
                } else {
                    s13 = s13 + "なし";
                    s13 = s13 + "@@";
                }
                s9 = s13 + "---------------------------";
                s9 = s9 + "@@";
            }
            if (this.healRecords.size() != 0) {
                for (int i3 = 0; i3 < this.healRecords.size(); i3++) {
                    s9 = s9 + ((SkillHealLog) this.healRecords.get(i3)).toReport();
                }
            }
            if (this.itemRecords.size() > 0) {
                String s14 = s9 + "---------------------------";
                String s15 = s14 + "@@";
                String s16 = s15 + "使用アイテム情報";
                String s17 = s16 + "@@";
                if (this.itemRecords.size() != 0) {
                    for (int i4 = 0; i4 < this.itemRecords.size(); i4++) {
                        s17 = s17 + ((ItemUseLog) this.itemRecords.get(i4)).toReport();
                    }
                } else {
                    s17 = s17 + "なし";
                    s17 = s17 + "@@";
                }
                s9 = s17 + "---------------------------";
                s9 = s9 + "@@";
            }
            String s18 = s9 + "消費MP:" + this.mpConsumed;
            String s19 = s18 + "@@";
            String s20 = s19 + "MP回復: " + this.mpRecovered;
            String s21 = s20 + "@@";
            String s22 = s21 + "最大体力： " + this.maxHp;
            String s23 = s22 + "@@";
            String s24 = s23 + "最小体力: " + this.minHp;
            String s25 = s24 + "@@";
            String s26 = s25 + "最大MP: " + this.maxMp;
            String s27 = s26 + "@@";
            String s28 = s27 + "最小MP: " + this.minMp;
            String s29 = s28 + "@@";
            String s30 = s29 + "死亡回数: " + this.deathCount;
            String s31 = s30 + "@@";
            // The same positive getSkillPower(7387) check also controls whether startBattle and
            // trackBattleStats track combo values, so the printed values are only meaningful under
            // it.
            if (BattleState.getInstance().getSkillPower(7387) > 0) {
                String s32 = s31 + "最小コンボ: " + this.minCombo;
                String s33 = s32 + "@@";
                String s34 = s33 + "最大コンボ: " + this.maxCombo;
                s31 = s34 + "@@";
            }
            if (this.summonDodges > 0) {
                String s35 = s31 + "召喚ユニット回避回数:" + this.summonDodges;
                s31 = s35 + "@@";
            }
            String s36 = s31 + "---------------------------";
            String s37 = s36 + "@@";
            MascotRecord.this.writeLogFiles(ISFramework.splitStrings(s37));
            MascotRecord.this.logLines.add(ISFramework.splitStrings(s37));
            return s37;
        }

        /**
         * Builds the report once, when the target is removed, even if it was already marked
         * ended. When the last live target is gone, the battle ends.
         */
        void removeTarget(int targetId) {
            if (this.targetLogs.containsKey(Integer.valueOf(targetId))) {
                if (((TargetLog) this.targetLogs.get(Integer.valueOf(targetId))).markEnded() || ((TargetLog) this.targetLogs.get(Integer.valueOf(targetId))).isEnded()) {
                    ((TargetLog) this.targetLogs.get(Integer.valueOf(targetId))).buildReport();
                    this.targetLogs.remove(Integer.valueOf(targetId));
                    // Recounts before deciding, because other targets may have left MobCache in
                    // the meantime; checkMonstersAlive marks those ended so they no longer keep
                    // the battle open.
                    checkMonstersAlive();
                    if (this.monsterCount == 0) {
                        endBattle();
                    }
                }
            }
        }

        /**
         * Counts at most once until updateHpRange sees a positive getMp() reading again, so
         * repeated notices of the same death add one.
         */
        void countDeath() {
            if (!this.deathCounted) {
                this.deathCount++;
                this.deathCounted = true;
            }
        }

        /**
         * Resets the per-battle tallies and seeds the extremes from the current readings: minHp
         * and maxHp from getMp(), minMp and maxMp from getHp(). The first frames therefore compare
         * against real values rather than the constructor's defaults. The start banner is written
         * to the file and to logLines.
         */
        void startBattle() {
            this.active = true;
            this.startTime = (long) FrameTimer.getCurrentTimeMs();
            this.endTime = this.startTime;
            this.damageRecords.clear();
            this.itemRecords.clear();
            this.deathCount = 0;
            this.ailmentRecords.clear();
            // Carries over a cost that addHealing recorded while no mob was active.
            this.mpConsumed = this.lastMpCost;
            this.lastMpCost = 0;
            this.minHp = PlayerActor.getInstance2().getMp();
            this.maxHp = PlayerActor.getInstance2().getMp();
            this.maxMp = PlayerActor.getInstance2().getHp();
            this.minMp = PlayerActor.getInstance2().getHp();
            this.monsterCount = 0;
            this.totalDealt = 0;
            this.totalReceived = 0;
            this.deathCounted = false;
            this.healRecords.clear();
            this.mpRecovered = 0;
            // Baselines are taken now so that trackBattleStats does not count the first frame's
            // reading as recovery.
            this.lastMaxMp = PlayerActor.getInstance2().getHp();
            this.lastMaxHpRef = PlayerActor.getInstance2().getTargetCount();
            if (BattleState.getInstance().getSkillPower(7387) > 0) {
                this.minCombo = this.maxCombo = BattleState.getInstance().getDuration();
            }
            this.summonDodges = 0;
            String s = "" + "---------戦闘開始-----------";
            MascotRecord.this.writeLogFiles(ISFramework.splitStrings(s));
            MascotRecord.this.logLines.add(ISFramework.splitStrings(s));
        }

        /**
         * Called each frame from updateScroll while enabled, and does nothing between battles. It
         * widens the recorded ranges and sums rises in getHp() into mpRecovered.
         */
        void trackBattleStats() {
            if (this.active) {
                if (this.maxHp < PlayerActor.getInstance2().getMp()) {
                    this.maxHp = PlayerActor.getInstance2().getMp();
                }
                if (this.maxMp < PlayerActor.getInstance2().getHp()) {
                    this.maxMp = PlayerActor.getInstance2().getHp();
                }
                if (this.minMp > PlayerActor.getInstance2().getHp()) {
                    this.minMp = PlayerActor.getInstance2().getHp();
                }
                // When getTargetCount changes, the baseline moves to the current getHp() first, so
                // a jump at that moment is never added to mpRecovered.
                if (this.lastMaxHpRef != PlayerActor.getInstance2().getTargetCount()) {
                    this.lastMaxHpRef = PlayerActor.getInstance2().getTargetCount();
                    this.lastMaxMp = PlayerActor.getInstance2().getHp();
                }
                // Only rises count. From a baseline of 50, a reading of 80 adds 30; a drop to 60
                // adds nothing but moves the baseline to 60, so climbing back to 80 adds another
                // 20.
                if (this.lastMaxMp != PlayerActor.getInstance2().getHp()) {
                    int gained = PlayerActor.getInstance2().getHp() - this.lastMaxMp;
                    if (gained > 0) {
                        this.mpRecovered += gained;
                    }
                    this.lastMaxMp = PlayerActor.getInstance2().getHp();
                }
                if (BattleState.getInstance().getSkillPower(7387) > 0) {
                    int currentCombo = BattleState.getInstance().getDuration();
                    if (this.minCombo > currentCombo) {
                        this.minCombo = currentCombo;
                    }
                    if (this.maxCombo < currentCombo) {
                        this.maxCombo = currentCombo;
                    }
                }
            }
        }

        /**
         * Ignored between battles. Otherwise each item code gets one ItemUseLog in first-use
         * order, and later uses raise its count.
         */
        public void addItemUse(int itemCode) {
            if (!this.active) {
                return;
            }
            int j = -1;
            for (int i = 0; i < this.itemRecords.size(); i++) {
                if (((ItemUseLog) this.itemRecords.get(i)).itemCode == itemCode) {
                    j = i;
                    break;
                }
            }
            if (j != -1) {
                ((ItemUseLog) this.itemRecords.get(j)).increment();
                return;
            }
            this.itemRecords.add(new ItemUseLog(itemCode));
        }

        /**
         * Recounts only when MobCache reports no active mob while targets are still counted, and
         * ends the battle if none survive the recount.
         */
        void endBattleIfCleared() {
            if (!MobCache.getInstance().hasActiveMob() && this.monsterCount != 0) {
                checkMonstersAlive();
                if (this.monsterCount == 0) {
                    endBattle();
                }
            }
        }
    }

    /**
     * Ordinals are the first part of the sort key in addDamageRecord, addDamage and addReceived,
     * so reordering the constants changes the order records appear in reports. NOT_SET only seeds
     * the heading tracker in buildReport.
     */
    public enum DamageKind {
        NOT_SET,
        NORMAL_DAMAGE,
        STATUS_AILMENT_DAMAGE,
        AUTO_SKILL_DAMAGE,
        SKILL_DAMAGE,
        NORMAL_RECOVERY,
        STATUS_AILMENT_RECOVERY,
        AUTO_SKILL_RECOVERY,
        SKILL_RECOVERY,
        SUMMONS_NORMAL_DAMAGE,
        SUMMONS_SKILL_DAMAGE,
        SUMMONS_SKILL_RECOVERY,
        REFLECTION_DAMAGE
    }

    class ItemUseLog {
        int itemCode;
        int count;

        /**
         * Starts at one because a log is created on the first use.
         */
        public ItemUseLog(int itemCode) {
            this.itemCode = itemCode;
            this.count = 1;
        }

        String toReport() {
            String s = "" + "[" + this.itemCode + ":" + NativeConnection.getItemData(this.itemCode).name + "]";
            String s2 = s + "@@";
            String s3 = s2 + "使用個数：" + this.count;
            String s4 = s3 + "個";
            return s4 + "@@";
        }

        void increment() {
            this.count++;
        }
    }

    /**
     * Collects amounts for one skill and target. toReport prints only the skill and how many calls
     * were made, not the amounts; a skill code without data prints a placeholder line.
     */
    class SkillHealLog {
        int skillCode = 0;
        int targetId = 0;
        Vector values = new Vector();
        int total = 0;
        int max = 0;
        int min = Integer.MAX_VALUE;

        public SkillHealLog(int skillCode, int targetId, int amount) {
            this.skillCode = skillCode;
            addValue(amount);
            this.targetId = targetId;
        }

        void addValue(int amount) {
            this.values.add(Integer.valueOf(amount));
            this.total += amount;
            if (this.max < amount) {
                this.max = amount;
            }
            if (this.min > amount) {
                this.min = amount;
            }
        }

        String toReport() {
            CharacterStats character = NativeConnection.getSkillData(this.skillCode);
            if (character == null) {
                return ("" + "[" + this.skillCode + " 未実装]") + "@@";
            }
            String s = "" + "[" + this.skillCode + " " + character.getName() + "]";
            String s2 = s + "@@";
            String s3 = s2 + "\t┗\t回数: " + this.values.size();
            return s3 + "@@";
        }
    }

    /**
     * Battle-wide entry for one kind and id, and for summon recovery also one skill level, holding
     * amounts and an MP charge. min stays at Integer.MAX_VALUE until a value arrives, and toReport
     * uses that to decide whether to print the minimum.
     */
    class SkillRecoveryRecord {
        DamageKind kind = DamageKind.NORMAL_RECOVERY;
        int id = 0;
        int skillLevel = 0;
        Vector values = new Vector();
        int total = 0;
        int max = 0;
        int min = Integer.MAX_VALUE;
        int mpCost = 0;

        public SkillRecoveryRecord(DamageKind type, int id, int skill, int amount, boolean addOnly) {
            this.kind = type;
            this.id = id;
            if (!addOnly) {
                addValue(amount);
            }
            this.skillLevel = skill;
        }

        void addMpCost(int cost) {
            this.mpCost += cost;
        }

        void addValue(int amount) {
            this.values.add(Integer.valueOf(amount));
            this.total += amount;
            if (this.max < amount) {
                this.max = amount;
            }
            if (this.min > amount) {
                this.min = amount;
            }
        }

        /**
         * The header depends on kind; a skill with no data leaves it empty. The average uses
         * integer division, so a total of 250 over 3 values prints 83. Without a positive total,
         * the total line and the blank line after it are left out.
         */
        String toReport() {
            String s = "";
            switch (this.kind) {
                case STATUS_AILMENT_RECOVERY:
                    s = ("" + "[その他]") + "@@";
                    break;
                case SKILL_RECOVERY:
                    CharacterStats character = NativeConnection.getSkillData(this.id);
                    if (character != null) {
                        s = "" + "[" + this.id + " " + character.getName() + "]";
                        s = s + "@@";
                        break;
                    } else {
                        s = "";
                        break;
                    }
                case SUMMONS_SKILL_RECOVERY:
                    CharacterStats character2 = NativeConnection.getSkillData(this.id);
                    s = "[ 召喚ユニット ]";
                    s = s + "@@";
                    if (character2 != null) {
                        s = ("" + "[ 召喚ユニット ]") + "@@";
                        s = s + "[" + this.id + " " + character2.getName() + " スキルレベル " + this.skillLevel + "]";
                        s = s + "@@";
                        break;
                    }
                    break;
                default:
                    break;
            }
            if (this.mpCost > 0) {
                String s2 = s + "\t┃   ┣\t消費MP: " + this.mpCost;
                s = s2 + "@@";
            }
            if (this.max > 0) {
                String s3 = s + "\t┃   ┣\t最大: " + this.max;
                s = s3 + "@@";
            }
            if (this.min != Integer.MAX_VALUE) {
                String s4 = s + "\t┃   ┣\t最小: " + this.min;
                s = s4 + "@@";
            }
            if (this.values.size() > 0) {
                String s5 = s + "\t┃   ┣\t平均: " + (this.total / this.values.size());
                s = s5 + "@@";
            }
            if (this.values.size() > 0) {
                String s6 = s + "\t┃   ┗\t回数: " + this.values.size();
                s = s6 + "@@";
            }
            if (this.total <= 0) {
                return s;
            }
            String s7 = s + "\t┗ 合計回復量: " + this.total;
            String s8 = s7 + "@@";
            return s8 + "@@";
        }
    }

    /**
     * Tallies one kind and id, split into normal hits, critical hits and misses, each with its own
     * long total and extremes, plus an MP charge. The same type serves dealt and received damage
     * per target, and battle-wide ailment damage.
     */
    class TargetDamageRecord {
        long normalTotal = 0;
        long criticalTotal = 0;
        int normalMax = 0;
        int normalMin = 0;
        int criticalMax = 0;
        int criticalMin = 0;
        int missCount = 0;
        int mpCost = 0;
        Vector normalValues = new Vector();
        Vector criticalValues = new Vector();
        DamageKind kind;
        int id;
        int skillLevel;

        public TargetDamageRecord(DamageKind type, int id2, boolean critical, int amount, boolean addOnly) {
            this.kind = type;
            this.id = id2;
            if (!addOnly) {
                addValue(critical, amount);
            }
            this.skillLevel = 0;
        }

        void addMpCost(int cost) {
            this.mpCost += cost;
        }

        /**
         * Normal and critical values each seed their max and min from their first value, so once a
         * value is seen, min no longer shows the initial zero.
         */
        void addValue(boolean critical, int amount) {
            // A zero amount counts as a miss
            if (amount == 0) {
                this.missCount++;
            } else if (!critical) {
                if (this.normalValues.size() == 0) {
                    this.normalMax = amount;
                    this.normalMin = amount;
                } else {
                    if (amount > this.normalMax) {
                        this.normalMax = amount;
                    }
                    if (amount < this.normalMin) {
                        this.normalMin = amount;
                    }
                }
                this.normalValues.add(Integer.valueOf(amount));
                this.normalTotal += (long) amount;
            } else {
                if (this.criticalValues.size() == 0) {
                    this.criticalMax = amount;
                    this.criticalMin = amount;
                } else {
                    if (amount > this.criticalMax) {
                        this.criticalMax = amount;
                    }
                    if (amount < this.criticalMin) {
                        this.criticalMin = amount;
                    }
                }
                this.criticalValues.add(Integer.valueOf(amount));
                this.criticalTotal += (long) amount;
            }
        }

        /**
         * s starts as the summon banner. It stays for SUMMONS_NORMAL_DAMAGE and for a summon skill
         * with no data; other kinds, or failed lookups, leave an empty header. Ailment ids 0 to 4
         * are the compact indices produced by addDamage.
         */
        String toDealtReport() {
            String s = ("" + "[ 召喚ユニット ]") + "@@";
            switch (this.kind) {
                case SUMMONS_NORMAL_DAMAGE:
                    break;
                case STATUS_AILMENT_DAMAGE:
                    switch (this.id) {
                        case 0:
                            s = ("" + "[毒]") + "@@";
                            break;
                        case 1:
                            s = ("" + "[ドレイン]") + "@@";
                            break;
                        case 2:
                            s = ("" + "[発火]") + "@@";
                            break;
                        case 3:
                            s = ("" + "[エリアレイン]") + "@@";
                            break;
                        case 4:
                            s = ("" + "[出血]") + "@@";
                            break;
                        default:
                            CharacterStats character = NativeConnection.getSkillData(this.id);
                            if (character != null) {
                                s = "" + "[" + character.getName() + "]";
                                s = s + "@@";
                                break;
                            } else {
                                s = "";
                                break;
                            }
                    }
                    break;
                case AUTO_SKILL_DAMAGE:
                    ItemCategory item = NativeConnection.getItemData(this.id);
                    if (item != null) {
                        s = "" + "[" + this.id + " " + item.name + "]";
                        s = s + "@@";
                        break;
                    } else {
                        s = "";
                        break;
                    }
                case SKILL_DAMAGE:
                    CharacterStats character2 = NativeConnection.getSkillData(this.id);
                    if (character2 != null) {
                        s = "" + "[" + this.id + " " + character2.getName() + "]";
                        s = s + "@@";
                        break;
                    } else {
                        s = "";
                        break;
                    }
                case SUMMONS_SKILL_DAMAGE:
                    CharacterStats character3 = NativeConnection.getSkillData(this.id);
                    if (character3 != null) {
                        s = ("" + "[ 召喚ユニット ]") + "@@";
                        s = s + "[" + this.id + " " + character3.getName() + " スキルレベル " + this.skillLevel + "]";
                        s = s + "@@";
                        break;
                    }
                    break;
                case REFLECTION_DAMAGE:
                    s = ("" + "反射ダメージ") + "@@";
                    break;
                default:
                    s = "";
                    break;
            }
            if (this.normalValues.size() > 0) {
                String s2 = s + "\t┣ [通常]";
                String s3 = s2 + "@@";
                String s4 = s3 + "\t┃   ┣\t最大: " + this.normalMax;
                String s5 = s4 + "@@";
                String s6 = s5 + "\t┃   ┣\t最小: " + this.normalMin;
                String s7 = s6 + "@@";
                String s8 = s7 + "\t┃   ┣\t平均: " + averageNormal();
                String s9 = s8 + "@@";
                String s10 = s9 + "\t┃   ┗\t回数: " + this.normalValues.size();
                String s11 = s10 + "@@";
                s = s11 + "\t┃";
                s = s + "@@";
            }
            if (this.criticalValues.size() > 0) {
                String s12 = s + "\t┣ [クリティカル]";
                String s13 = s12 + "@@";
                String s14 = s13 + "\t┃   ┣\t最大: " + this.criticalMax;
                String s15 = s14 + "@@";
                String s16 = s15 + "\t┃   ┣\t最小: " + this.criticalMin;
                String s17 = s16 + "@@";
                String s18 = s17 + "\t┃   ┣\t平均: " + averageCritical();
                String s19 = s18 + "@@";
                String s20 = s19 + "\t┃   ┗\t回数: " + this.criticalValues.size();
                String s21 = s20 + "@@";
                s = s21 + "\t┃";
                s = s + "@@";
            }
            String s22 = s + "\t┣ MISS: " + this.missCount;
            String s23 = s22 + "@@";
            String s24 = s23 + "\t┣ 合計攻撃回数: " + (this.normalValues.size() + this.criticalValues.size() + this.missCount);
            String s25 = s24 + "@@";
            if (this.mpCost > 0) {
                String s26 = s25 + "\t┣ 消費MP: " + this.mpCost;
                s25 = s26 + "@@";
            }
            if (this.normalValues.size() + this.criticalValues.size() + this.missCount > 0) {
                // The average divides by every attempt, misses included: hits of 100 and 200 plus
                // one miss give 300 / 3 = 100.
                String s27 = s25 + "\t┣ 平均ダメージ: " + ((this.normalTotal + this.criticalTotal) / ((long) (this.normalValues.size() + this.criticalValues.size() + this.missCount)));
                s25 = s27 + "@@";
            }
            String s28 = s25 + "\t┗ 合計ダメージ: " + (this.normalTotal + this.criticalTotal);
            String s29 = s28 + "@@";
            return s29 + "@@";
        }

        /**
         * Same layout as toDealtReport but without the MP line. The header defaults to empty, and
         * s is used only when a summon skill has no data.
         */
        String toReceivedReport() {
            String s = ("" + "[ 召喚ユニット ]") + "@@";
            String s2 = "";
            switch (this.kind) {
                case NORMAL_DAMAGE:
                    s2 = ("" + "[攻撃種別\u3000" + this.id + "]") + "@@";
                    break;
                case STATUS_AILMENT_DAMAGE:
                    switch (this.id) {
                        case 0:
                            s2 = ("" + "[毒]") + "@@";
                            break;
                        case 1:
                            s2 = ("" + "[ドレイン]") + "@@";
                            break;
                        case 2:
                            s2 = ("" + "[発火]") + "@@";
                            break;
                        case 3:
                            s2 = ("" + "[エリアレイン]") + "@@";
                            break;
                        case 4:
                            s2 = ("" + "[出血]") + "@@";
                            break;
                        default:
                            break;
                    }
                    break;
                case AUTO_SKILL_DAMAGE:
                    ItemCategory item = NativeConnection.getItemData(this.id);
                    if (item != null) {
                        s2 = "" + "[" + this.id + " " + item.name + "]";
                        s2 = s2 + "@@";
                        break;
                    }
                    break;
                case SKILL_DAMAGE:
                    CharacterStats character = NativeConnection.getSkillData(this.id);
                    if (character != null) {
                        s2 = "" + "[" + this.id + " " + character.getName() + "]";
                        s2 = s2 + "@@";
                        break;
                    }
                    break;
                case SUMMONS_NORMAL_DAMAGE:
                    String s3 = ("" + "[ 召喚ユニット ]") + "@@";
                    s2 = s3 + "[攻撃種別\u3000" + this.id + "]";
                    s2 = s2 + "@@";
                    break;
                case SUMMONS_SKILL_DAMAGE:
                    CharacterStats character2 = NativeConnection.getSkillData(this.id);
                    if (character2 != null) {
                        String s4 = ("" + "[ 召喚ユニット ]") + "@@";
                        s2 = s4 + "[" + this.id + " " + character2.getName() + "]";
                        s2 = s2 + "@@";
                        break;
                    } else {
                        s2 = s;
                        break;
                    }
                default:
                    break;
            }
            if (this.normalValues.size() > 0) {
                String s5 = s2 + "\t┣ [通常]";
                String s6 = s5 + "@@";
                String s7 = s6 + "\t┃   ┣\t最大: " + this.normalMax;
                String s8 = s7 + "@@";
                String s9 = s8 + "\t┃   ┣\t最小: " + this.normalMin;
                String s10 = s9 + "@@";
                String s11 = s10 + "\t┃   ┣\t平均: " + averageNormal();
                String s12 = s11 + "@@";
                String s13 = s12 + "\t┃   ┗\t回数: " + this.normalValues.size();
                String s14 = s13 + "@@";
                s2 = s14 + "\t┃";
                s2 = s2 + "@@";
            }
            if (this.criticalValues.size() > 0) {
                String s15 = s2 + "\t┣ [クリティカル]";
                String s16 = s15 + "@@";
                String s17 = s16 + "\t┃   ┣\t最大: " + this.criticalMax;
                String s18 = s17 + "@@";
                String s19 = s18 + "\t┃   ┣\t最小: " + this.criticalMin;
                String s20 = s19 + "@@";
                String s21 = s20 + "\t┃   ┣\t平均: " + averageCritical();
                String s22 = s21 + "@@";
                String s23 = s22 + "\t┃   ┗\t回数: " + this.criticalValues.size();
                String s24 = s23 + "@@";
                s2 = s24 + "\t┃";
                s2 = s2 + "@@";
            }
            String s25 = s2 + "\t┣ MISS: " + this.missCount;
            String s26 = s25 + "@@";
            String s27 = s26 + "\t┣ 合計攻撃回数: " + (this.normalValues.size() + this.criticalValues.size() + this.missCount);
            String s28 = s27 + "@@";
            if (this.normalValues.size() + this.criticalValues.size() + this.missCount > 0) {
                String s29 = s28 + "\t┣ 平均ダメージ: " + ((this.normalTotal + this.criticalTotal) / ((long) (this.normalValues.size() + this.criticalValues.size() + this.missCount)));
                s28 = s29 + "@@";
            }
            String s30 = s28 + "\t┗ 合計ダメージ: " + (this.normalTotal + this.criticalTotal);
            String s31 = s30 + "@@";
            return s31 + "@@";
        }

        /**
         * The division happens on longs before the cast, so the fraction is lost: a total of 10
         * over 3 values returns 3.0.
         */
        float averageCritical() {
            if (this.criticalValues.size() > 0) {
                return (float) (this.criticalTotal / ((long) this.criticalValues.size()));
            }
            return 0.0f;
        }

        float averageNormal() {
            if (this.normalValues.size() > 0) {
                return (float) (this.normalTotal / ((long) this.normalValues.size()));
            }
            return 0.0f;
        }

        /**
         * Stores the skill level that addDamage uses to keep separate records for the same summon
         * skill at different levels.
         */
        public TargetDamageRecord(DamageKind type, int id2, int skill, boolean critical, int amount, boolean addOnly) {
            this.kind = type;
            this.id = id2;
            if (!addOnly) {
                addValue(critical, amount);
            }
            this.skillLevel = skill;
        }
    }

    /**
     * One mob's history from registration to removal: dealt and received records, each kept sorted
     * by kind and then id, plus start and end times. New damage clears ended, so a target marked
     * ended by checkMonstersAlive counts as live again if it is hit before removal.
     */
    class TargetLog {
        private long startTime;
        private long endTime;
        private Vector damageRecords;
        private Vector receivedRecords;
        private boolean ended;
        private int targetId;
        private String targetName;

        /**
         * Requires that MobCache knows targetId2; ensureTarget checks this before constructing.
         */
        TargetLog(long now, int targetId2) {
            this.startTime = now;
            this.endTime = now;
            this.damageRecords = new Vector();
            this.receivedRecords = new Vector();
            this.ended = false;
            this.targetId = targetId2;
            this.targetName = MobCache.getInstance().getMobById(this.targetId).getName();
        }

        /**
         * Makes sure a SKILL_DAMAGE record exists for the skill without recording a hit, then
         * charges the MP cost to the first dealt record whose id matches, whatever its kind.
         */
        void addSkillDamage(int skillId, int amount) {
            addDamage(DamageKind.SKILL_DAMAGE, skillId, 0, false, 0, true);
            for (int i = 0; i < this.damageRecords.size(); i++) {
                TargetDamageRecord t = (TargetDamageRecord) this.damageRecords.get(i);
                if (t.id == skillId) {
                    t.addMpCost(amount);
                    return;
                }
            }
        }

        /**
         * Matches on kind and id, and for SUMMONS_SKILL_DAMAGE also on the level, so each summon
         * skill level gets its own report block. With addOnly true, an existing record is left as
         * it is.
         */
        void addDamage(DamageKind damageKind, int subId, int skill, boolean critical, int amount, boolean addOnly) {
            boolean destFound = false;
            int i = 0;
            while (true) {
                if (i >= this.damageRecords.size()) {
                    break;
                } else if (((TargetDamageRecord) this.damageRecords.get(i)).kind == damageKind && ((TargetDamageRecord) this.damageRecords.get(i)).id == subId && (((TargetDamageRecord) this.damageRecords.get(i)).kind != DamageKind.SUMMONS_SKILL_DAMAGE || ((TargetDamageRecord) this.damageRecords.get(i)).skillLevel == skill)) {
                    destFound = true;
                    break;
                } else {
                    i++;
                }
            }
            if (!destFound) {
                if (this.damageRecords.size() == 0) {
                    this.damageRecords.add(new TargetDamageRecord(damageKind, subId, skill, critical, amount, addOnly));
                } else {
                    // Keep records sorted by kind, then by id
                    TargetDamageRecord t = new TargetDamageRecord(damageKind, subId, skill, critical, amount, addOnly);
                    int i2 = 0;
                    while (true) {
                        if (i2 >= this.damageRecords.size()) {
                            break;
                        } else if (((TargetDamageRecord) this.damageRecords.get(i2)).kind.ordinal() * 1000000 + ((TargetDamageRecord) this.damageRecords.get(i2)).id > t.kind.ordinal() * 1000000 + t.id) {
                            this.damageRecords.add(i2, t);
                            destFound = true;
                            break;
                        } else {
                            i2++;
                        }
                    }
                    if (!destFound) {
                        this.damageRecords.add(t);
                    }
                }
            } else if (!addOnly) {
                ((TargetDamageRecord) this.damageRecords.get(i)).addValue(critical, amount);
            }
            this.ended = false;
        }

        /**
         * Matches on kind and id only. A mid-list insert returns right away, so that path leaves
         * ended as it was.
         */
        void addReceived(DamageKind kind, int id, boolean critical, int value) {
            boolean found = false;
            int i = 0;
            while (true) {
                if (i >= this.receivedRecords.size()) {
                    break;
                } else if (((TargetDamageRecord) this.receivedRecords.get(i)).kind == kind && ((TargetDamageRecord) this.receivedRecords.get(i)).id == id) {
                    found = true;
                    break;
                } else {
                    i++;
                }
            }
            if (!found) {
                if (this.receivedRecords.size() == 0) {
                    this.receivedRecords.add(new TargetDamageRecord(kind, id, critical, value, false));
                } else {
                    TargetDamageRecord t = new TargetDamageRecord(kind, id, critical, value, false);
                    int i2 = 0;
                    while (true) {
                        if (i2 >= this.receivedRecords.size()) {
                            break;
                        } else if (((TargetDamageRecord) this.receivedRecords.get(i2)).kind.ordinal() * 1000000 + ((TargetDamageRecord) this.receivedRecords.get(i2)).id > t.kind.ordinal() * 1000000 + t.id) {
                            this.receivedRecords.add(i2, t);
                            return;
                        } else {
                            i2++;
                        }
                    }
                    this.receivedRecords.add(t);
                }
            } else {
                ((TargetDamageRecord) this.receivedRecords.get(i)).addValue(critical, value);
            }
            this.ended = false;
        }

        /**
         * Returns true only on the first transition, and stamps endTime then. Later calls keep
         * that end time until new damage clears the flag.
         */
        boolean markEnded() {
            if (this.ended) {
                return false;
            }
            this.ended = true;
            this.endTime = (long) FrameTimer.getCurrentTimeMs();
            return true;
        }

        /**
         * Writes the target header, the duration and both record lists to the report file and to
         * logLines. A heading is added whenever the kind differs from the previous record; among
         * NORMAL_DAMAGE records, only ids 0, 7007, 7010 and 7266 get one.
         */
        String buildReport() {
            String s = "" + "---- " + this.targetId + " " + this.targetName + " ----";
            String s2 = s + "@@";
            // endTime comes from the markEnded call that first ended the target. Example: 12,400
            // ms after registration prints 12 seconds.
            long totalSeconds = (this.endTime - this.startTime) / 1000;
            String s3 = s2 + "戦闘時間: " + totalSeconds + "秒";
            String s4 = s3 + "@@";
            String s5 = s4 + "与えたダメージ";
            String s6 = s5 + "@@";
            DamageKind previousKind = DamageKind.NOT_SET;
            if (this.damageRecords.size() != 0) {
                for (int i = 0; i < this.damageRecords.size(); i++) {
                    TargetDamageRecord t = (TargetDamageRecord) this.damageRecords.get(i);
                    if (previousKind != t.kind) {
                        switch (t.kind) {
                            case NORMAL_DAMAGE:
                                switch (t.id) {
                                    case 0:
                                        s6 = s6 + "@@■通常攻撃ダメージ";
                                        s6 = s6 + "@@";
                                        break;
                                    case 7007:
                                        s6 = s6 + "@@■ダブルアタックダメージ";
                                        s6 = s6 + "@@";
                                        break;
                                    case 7010:
                                        s6 = s6 + "@@■ベノムアタックダメージ";
                                        s6 = s6 + "@@";
                                        break;
                                    case 7266:
                                        s6 = s6 + "@@■バイトアタックダメージ";
                                        s6 = s6 + "@@";
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case AUTO_SKILL_DAMAGE:
                                s6 = s6 + "@@■オートスキルダメージ";
                                s6 = s6 + "@@";
                                break;
                            case STATUS_AILMENT_DAMAGE:
                                s6 = s6 + "@@■状態異常ダメージ";
                                s6 = s6 + "@@";
                                break;
                            case SKILL_DAMAGE:
                                s6 = s6 + "@@■スキルダメージ";
                                s6 = s6 + "@@";
                                break;
                            default:
                                break;
                        }
                    }
                    previousKind = t.kind;
                    s6 = s6 + ((TargetDamageRecord) this.damageRecords.get(i)).toDealtReport();
                }
            } else {
                s6 = s6 + "なし";
                s6 = s6 + "@@";
            }
            String s7 = s6 + "受けたダメージ";
            String s8 = s7 + "@@";
            if (this.receivedRecords.size() != 0) {
                for (int i2 = 0; i2 < this.receivedRecords.size(); i2++) {
                    TargetDamageRecord t2 = (TargetDamageRecord) this.receivedRecords.get(i2);
                    if (previousKind != t2.kind) {
                        switch (t2.kind) {
                            case NORMAL_DAMAGE:
                                s8 = s8 + "@@■通常攻撃ダメージ";
                                s8 = s8 + "@@";
                                break;
                            case AUTO_SKILL_DAMAGE:
                                s8 = s8 + "@@■オートスキルダメージ";
                                s8 = s8 + "@@";
                                break;
                            case STATUS_AILMENT_DAMAGE:
                                s8 = s8 + "@@■状態異常ダメージ";
                                s8 = s8 + "@@";
                                break;
                            case SKILL_DAMAGE:
                                s8 = s8 + "@@■スキルダメージ";
                                s8 = s8 + "@@";
                                break;
                            default:
                                break;
                        }
                    }
                    previousKind = t2.kind;
                    s8 = s8 + ((TargetDamageRecord) this.receivedRecords.get(i2)).toReceivedReport();
                }
            } else {
                s8 = s8 + "なし";
                s8 = s8 + "@@";
            }
            String s9 = s8 + "---------------------------";
            MascotRecord.this.writeLogFiles(ISFramework.splitStrings(s9));
            MascotRecord.this.logLines.add(ISFramework.splitStrings(s9));
            return s9;
        }

        boolean isEnded() {
            return this.ended;
        }
    }

    /**
     * Creates only the hate buffer here; the UI objects wait for load.
     */
    MascotRecord() {
        this.debugDraw = false;
        this.enabled = false;
        this.hateLines = new ArrayList<>();
        this.hateLines.clear();
    }

    /**
     * Collapsed, it draws frame 3 with a single button. Expanded, it draws frame 5 with four
     * buttons, flattens every logLines block into one array of rows, and draws the rows that fall
     * in the scroll view's visible window.
     */
    private void drawMenu() {
        if (this.enabled) {
            if (!this.expanded) {
                NativeUImanager.gotoFrame(this.menuFilePath, 3);
                NativeUImanager.drawSsaOne(this.menuFilePath);
                int[] pos = NativeUImanager.getPartsPosition(this.menuFilePath, this.button0TextName);
                GlTextRenderer.drawTextCentered("開", pos[0], pos[1]);
                return;
            }
            NativeUImanager.gotoFrame(this.menuFilePath, 5);
            NativeUImanager.drawSsaOne(this.menuFilePath);
            int[] snl = NativeUImanager.getPartsPosition(this.menuFilePath, this.button0TextName);
            int[] pos2 = NativeUImanager.getPartsPosition(this.menuFilePath, this.button1TextName);
            int[] clr = NativeUImanager.getPartsPosition(this.menuFilePath, this.button2TextName);
            int[] rd = NativeUImanager.getPartsPosition(this.menuFilePath, this.button3TextName);
            GlTextRenderer.drawTextCentered("閉", snl[0], snl[1]);
            GlTextRenderer.drawTextCentered("保存", pos2[0], pos2[1]);
            GlTextRenderer.drawTextCentered("消去", clr[0], clr[1]);
            GlTextRenderer.drawTextCentered("読込", rd[0], rd[1]);
            int totalLines = 0;
            for (int i = 0; i < this.logLines.size(); i++) {
                totalLines += ((String[]) this.logLines.get(i)).length;
            }
            String[] flat = new String[totalLines];
            int flatIdx = 0;
            for (int i2 = 0; i2 < this.logLines.size(); i2++) {
                for (int j = 0; j < ((String[]) this.logLines.get(i2)).length; j++) {
                    flat[flatIdx] = ((String[]) this.logLines.get(i2))[j];
                    flatIdx++;
                }
            }
            int[] bounds = this.menuView.getViewBounds();
            int scrollY = this.menuView.getScrollOffset();
            int lineH = this.menuView.getItemSize();
            int first = this.menuView.getScrollIndex();
            // Example: with scroll index 40, maxVisibleLines 25 and 50 rows, rows 40 to 49 are
            // drawn; with 200 rows, rows 40 to 65.
            int last = Math.min(first + maxVisibleLines + 1, totalLines);
            NativeUImanager.gotoFrame(this.menuFilePath, 1);
            NativeUImanager.drawSsaOne(this.menuFilePath);
            if (totalLines > 0) {
                GlTextRenderer.setTextColor(-1);
                GlTextRenderer.setFontSize(this.textHeight);
                NativeUImanager.gotoFrame(this.menuFilePath, 2);
                GlTextRenderer.setupViewportRect(bounds);
                for (int i3 = first; i3 < last && i3 < first + totalLines; i3++) {
                    // Each row is placed by its offset from the scroll position. Row 10, with an
                    // item size of 30 and a scroll offset of 250, sits at 50 before scaleY is
                    // applied.
                    NativeUImanager.setPosition(this.menuFilePath, (int) (((float) 0) * GlTextRenderer.getScreenInfo().getScaleX()), (int) (((float) ((i3 * lineH) - scrollY)) * GlTextRenderer.getScreenInfo().getScaleY()));
                    int[] txtPos = NativeUImanager.getPartsPosition(this.menuFilePath, this.drawStrName);
                    GlTextRenderer.drawText(flat[i3], txtPos[0], txtPos[1]);
                }
                // Frame 1 and a zero position are restored afterwards, so later draws of the
                // layout start from its base state.
                GlTextRenderer.refreshLayout();
                NativeUImanager.gotoFrame(this.menuFilePath, 1);
                NativeUImanager.setPosition(this.menuFilePath, 0, 0);
            }
        }
    }

    public static MascotRecord getInstance() {
        return sMascotRecord;
    }

    /**
     * Runs each frame while enabled. Battle tracking comes first; then the scroll view gets the
     * total row count so its bounds follow the growing log. With no rows, the view is left
     * untouched.
     */
    private void updateScroll() {
        if (this.enabled) {
            this.stats.trackBattleStats();
            int totalLines = 0;
            for (int i = 0; i < this.logLines.size(); i++) {
                totalLines += ((String[]) this.logLines.get(i)).length;
            }
            if (totalLines > 0) {
                this.menuView.onItemCountChanged(totalLines);
            }
        }
    }

    /**
     * Entry for damage dealt to a target. Ailment ids are converted first so the report can label
     * them.
     */
    public void addDamage(int targetId, DamageKind kind, int id, int level, boolean isCritical, int damage) {
        if (this.enabled) {
            // Map status ailment flags to compact indices 0-4
            if (kind == DamageKind.STATUS_AILMENT_DAMAGE) {
                // Ids outside the five listed pass through unchanged, since this switch has no
                // default.
                switch (id) {
                    case 1:
                        id = 0;
                        break;
                    case 4:
                        id = 1;
                        break;
                    case 32:
                        id = 2;
                        break;
                    case 512:
                        id = 3;
                        break;
                    case 16384:
                        id = 4;
                        break;
                }
            }
            this.stats.addTargetDamage(targetId, kind, id, level, isCritical, damage);
        }
    }

    /**
     * Same as addDamage, but with the level fixed at zero.
     */
    public void addDamageSimple(int targetId, DamageKind kind, int id, boolean isCritical, int damage) {
        if (this.enabled) {
            if (kind == DamageKind.STATUS_AILMENT_DAMAGE) {
                switch (id) {
                    case 1:
                        id = 0;
                        break;
                    case 4:
                        id = 1;
                        break;
                    case 32:
                        id = 2;
                        break;
                    case 512:
                        id = 3;
                        break;
                    case 16384:
                        id = 4;
                        break;
                }
            }
            this.stats.addTargetDamage(targetId, kind, id, 0, isCritical, damage);
        }
    }

    /**
     * Not gated by enabled, unlike the other recording calls.
     */
    public void onSummonDodged() {
        this.stats.summonDodges++;
    }

    /**
     * Adds a timestamp and a comma to the front. The line waits in hateLines until writeLogFiles
     * runs at the next battle start, target report, summary or battle end.
     */
    public void addLogLine(String line) {
        if (this.enabled) {
            String s = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
            this.hateLines.add(s + "," + line);
        }
    }

    /**
     * Logs a zero value under target 0 for the skill; the heal report then shows how many calls
     * were made.
     */
    public void recordSkillHit(int skillCode, int amount) {
        if (this.enabled) {
            this.stats.recordSkillHeal(skillCode, 0, 0, amount);
        }
    }

    public void onStep(int step) {
    }

    /**
     * Adds the amount to the battle-wide record for kind and id, creating it if needed, with skill
     * level 0.
     */
    public void recordAilmentDamage(DamageKind kind, int ailmentId, int amount) {
        if (this.enabled) {
            this.stats.addDamageRecord(kind, ailmentId, 0, amount, false);
        }
    }

    /**
     * The third argument fills the skill level slot that keeps SUMMONS_SKILL_RECOVERY records
     * apart; the fourth is the recorded amount.
     */
    public void recordDamageFrom(DamageKind kind, int id, int amount, int extra) {
        if (this.enabled) {
            this.stats.addDamageRecord(kind, id, amount, extra, false);
        }
    }

    /**
     * Ailment and skill damage go to the battle-wide records by kind, with ailment ids converted
     * for their labels. Every other kind is attributed to the target that dealt it, which must be
     * a known mob.
     */
    public void recordTypedDamage(int targetId, DamageKind kind, int id, boolean isCritical, int damage) {
        if (this.enabled) {
            if (kind == DamageKind.STATUS_AILMENT_DAMAGE || kind == DamageKind.SKILL_DAMAGE) {
                int ailmentId = 0;
                switch (id) {
                    case 1:
                        ailmentId = 0;
                        break;
                    case 4:
                        ailmentId = 1;
                        break;
                    case 32:
                        ailmentId = 2;
                        break;
                    case 512:
                        ailmentId = 3;
                        break;
                    case 16384:
                        ailmentId = 4;
                        break;
                    default:
                        ailmentId = id;
                        break;
                }
                this.stats.addAilmentDamage(kind, ailmentId, damage);
                return;
            }
            this.stats.addReceivedDamage(targetId, kind, id, isCritical, damage);
        }
    }

    /**
     * Appends the block to the report file, then flushes hateLines to a second file. The two try
     * blocks are independent, so a failure in one still lets the other run and shows its own
     * toast. hateLines is cleared only after its file was written, so unwritten lines wait for the
     * next call.
     */
    public void writeLogFiles(String[] lines) {
        try {
            String path = ReportConfig.reportDir + "/BalanceDataLog/";
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // The true argument opens the file in append mode, so blocks from every battle and
            // session build up in the same file.
            PrintWriter pw = new PrintWriter(new FileOutputStream(new File(path + "BalanceDataLog_Auto.txt"), true));
            for (String line : lines) {
                pw.println(line);
            }
            pw.close();
        } catch (Exception e) {
            ISFramework.showToast("logの出力に失敗");
        }
        try {
            String path2 = ReportConfig.reportDir + "/BalanceDataLog/";
            File dir2 = new File(path2);
            if (!dir2.exists()) {
                dir2.mkdirs();
            }
            new SimpleDateFormat("yyyyMMddHHmmss");
            new Date();
            PrintWriter pw2 = new PrintWriter(new FileOutputStream(new File(path2 + "HateLog.txt"), true));
            for (int i = 0; i < this.hateLines.size(); i++) {
                pw2.println(this.hateLines.get(i));
            }
            pw2.close();
            this.hateLines.clear();
        } catch (Exception e2) {
            ISFramework.showToast("HateLogの出力に失敗");
        }
    }

    public void checkBattleEnd() {
        if (this.enabled) {
            this.stats.endBattleIfCleared();
        }
    }

    public void recordHeal(int targetId, int amount, int skillCode) {
        if (this.enabled) {
            this.stats.addHealing(targetId, amount, skillCode);
        }
    }

    /**
     * Releases the menu layout file; load has to run again before the panel can be drawn.
     */
    public void dispose() {
        if (this.cp != null) {
            this.cp.update();
        }
        NativeUImanager.deleteSsaFile(this.menuFilePath);
    }

    /**
     * load must have run first, because sScrollPanel is used without a null check. The order is
     * debug overlay, dialog, stat tracking with the log panel, and finally the dialog's own
     * update.
     */
    public void update(int[] values) {
        if (this.debugDraw) {
            drawDebug(values);
        }
        if (this.sScrollPanel.isShown()) {
            this.sScrollPanel.draw();
        }
        if (this.enabled) {
            updateScroll();
            drawMenu();
        }
        this.sScrollPanel.update();
    }

    // GameScene's calls: load on entering the field, draw with the script's debug values, close
    // finished battles with the server polls, unload on leaving.
    public void init() {
        load();
    }

    public void release() {
        dispose();
    }

    public void drawInfo(int[] values) {
        update(values);
    }

    public void update() {
        checkBattleEnd();
    }

    // a MISS against a party member or summon counts as a dodge
    public void reset() {
        onSummonDodged();
    }

    // a prepared skill's message goes into the hate log
    public void show(int actorId, String message, int skillId) {
        addLogLine(message);
    }

    public void recordHeal(DamageKind kind, int id, int amount) {
        recordAilmentDamage(kind, id, amount);
    }

    /**
     * Reads a boolean from private Android shared preferences and defaults to false, so the
     * recorder stays off unless the key was stored as true.
     */
    public boolean isDebugDrawEnabled() {
        return ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0).getBoolean("DebugDrawBalanceDataKey", false);
    }

    /**
     * Scales the overlay metrics to the screen, creates the dialog and scroll view, loads the menu
     * layout and its bitmap from the report directory, and measures the row height.
     */
    public void load() {
        this.lH = GlTextRenderer.getScreenInfo().getUnitY() * 12.0f;
        baseSizes[0] = defaultSizes[0] * GlTextRenderer.getScreenInfo().getUnitX();
        baseSizes[1] = defaultSizes[1] * GlTextRenderer.getScreenInfo().getUnitY();
        this.cp = new ColorPolygon(0, 0, 0, 0);
        this.cp.setColors(2130706568, 2130706568, 2130706568, 2130706568);
        this.sScrollPanel = new DialogWidget();
        this.sScrollPanel.loadResources();
        this.sScrollPanel.reset();
        String pathWeapon = ReportConfig.reportDir;
        NativeUImanager.loadSsaFileB(pathWeapon, this.menuFilePath, this.partsFilePaths[0], 1.0f);
        NativeUImanager.AddBmpFile(pathWeapon, this.menuFilePath, this.partsFilePaths[1]);
        NativeUImanager.gotoFrame(this.menuFilePath, 2);
        int[] stPos = NativeUImanager.getPartsPosition(this.menuFilePath, this.drawStrName);
        // Row font size is element 3 minus element 1 of the draw_str part position, read while
        // frame 2 is shown.
        this.textHeight = stPos[3] - stPos[1];
        NativeUImanager.gotoFrame(this.menuFilePath, 1);
        this.menuView = new ScrollPanel();
        this.menuView.setParts(this.menuFilePath, this.backgroundViewportName, this.backgroundViewportName, this.drawStrName, this.scrollBarName, this.scrollBarBgName, this.scrollBarHitName);
        this.menuView.setup(24, ScrollPanel.TouchMode.TOUCH_UP);
        // enabled is set last, so recording and drawing start only after every UI object exists.
        this.enabled = isDebugDrawEnabled();
    }

    /**
     * Builds the target's report and can end the battle; see removeTarget.
     */
    public void onTargetRemoved(int targetId) {
        if (this.enabled) {
            this.stats.removeTarget(targetId);
        }
    }

    /**
     * Counts at most one death until a positive reading rearms the counter.
     */
    public void onPlayerDeath() {
        if (this.enabled) {
            this.stats.countDeath();
        }
    }

    /**
     * Ignored between battles, even while enabled.
     */
    public void recordItemUse(int itemCode) {
        if (this.enabled) {
            this.stats.addItemUse(itemCode);
        }
    }

    /**
     * Reads values[0] to values[19], so callers must pass at least 20 entries. Rows step down by
     * lH from the baseSizes origin.
     */
    void drawDebug(int[] values) {
        this.cp.setPosition((int) baseSizes[0], (int) baseSizes[1]);
        this.cp.setSize((int) (8.0f * this.lH), (int) (this.lH * 20.0f));
        this.cp.draw();
        GlTextRenderer.setFontSize((int) this.lH);
        GlTextRenderer.setTextColor(-1);
        for (int i = 0; i < 20; i++) {
            String s = "VAL" + i + " = " + values[i];
            GlTextRenderer.drawText(s, (int) baseSizes[0], ((int) baseSizes[1]) + ((int) (this.lH * ((float) i))));
        }
    }
}
